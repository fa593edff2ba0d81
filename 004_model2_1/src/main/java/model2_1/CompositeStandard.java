/*
 * Represents a composite standard row and its events, and keeps the in-memory state and the
 * database in step. A standard is built from a query row by loadAll or created by store. Its
 * events are read lazily by loadEvents and then changed through addEvent(s), updateCsu,
 * updateEventComment and deleteEvents, each of which checks write permission, writes to the
 * database only when it is connected, and then changes the list in memory. Positions convert
 * between the standard's scale and ages through getAge and getCSU. In a workspace, a standard can
 * be linked to a database standard, and updateStatus colours it and its events by comparing them
 * against that link.
 */
package model2_1;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;
import util.status.MergeStatus;
import util.status.SbugsStatus;

/**
 * A composite standard (table CMPSTD): events placed on a scale of composite standard units (CSU)
 * or directly on an age scale. A CSU scale runs from a top CSU (at the minimum age) to a base CSU
 * (at the maximum age), and CSUs convert to ages linearly between them. A standard may hang from
 * a parent chronostratigraphic scheme.
 */
public class CompositeStandard extends SBRestrictable implements Comparable<CompositeStandard>, SbugsStatus {

    /** The age range of a taxon's events in a standard. */
    public static class AgeRange {
        private final Double minAge;
        private final Double maxAge;

        /**
         * Package-private, so ranges come only from getAgeRange; either bound may be passed as
         * null by a caller here, though getAgeRange always sets both.
         */
        AgeRange(Double minAge, Double maxAge) {
            this.minAge = minAge;
            this.maxAge = maxAge;
        }

        public Double getMinAge() {
            return minAge;
        }

        public Double getMaxAge() {
            return maxAge;
        }
    }

    private final SBdb db;
    /**
     * Set once in the constructor; it keys every CMPSTDEV query and statement issued by this
     * object.
     */
    private int stdID;
    private String name;
    /**
     * Ages at the top and base of the scale, used as the two anchors of the linear CSU to age
     * conversion.
     */
    private double minAge;
    private double maxAge;
    private double topCSU;
    private double baseCSU;
    /**
     * When true, positions are ages already, and the CSU anchors are ignored by getAge and getCSU.
     */
    private boolean ageScale;
    /**
     * Values of zero or below are written as SQL NULL by setValues.
     */
    private int parentID;
    private Audit audit;
    /**
     * Holds the standard's events only after loadEvents, store, or a constructor with a
     * disconnected database; otherwise it is empty until loaded.
     */
    private final List<CompositeStandardEvent> events = new ArrayList<>();
    /**
     * Guards loadEvents so a second call neither re-queries nor clears events added since.
     */
    private boolean loaded;

    /**
     * The matching standard in the other database, compared against by updateStatus; null when
     * unmatched.
     */
    private CompositeStandard link;
    private Color status = SbugsStatus.NOTSTORED;

    CompositeStandard(SBdb db, int stdID, String name, double minAge, double maxAge, double topCSU, double baseCSU,
            boolean ageScale, int parentID, Audit audit) {
        // Registers the table and key column with the restriction base class, which canWrite and
        // getDeniedReason rely on.
        super("CMPSTD", "STD_ID", false);
        this.db = db;
        this.stdID = stdID;
        setDetails(name, minAge, maxAge, topCSU, baseCSU, ageScale, parentID);
        // A missing audit is replaced so later setInsert and setUpdate calls never see null.
        this.audit = audit != null ? audit : new Audit();
        // Without a connection there is nothing to read, so the empty event list counts as loaded.
        this.loaded = !db.isConnected();
        // A standard made against a connected database is taken as already stored; a disconnected
        // one starts as not stored.
        this.status = db.isConnected() ? SbugsStatus.STORED : SbugsStatus.NOTSTORED;
    }

    private void setDetails(String name, double minAge, double maxAge, double topCSU, double baseCSU, boolean ageScale,
            int parentID) {
        this.name = name;
        this.minAge = minAge;
        this.maxAge = maxAge;
        this.topCSU = topCSU;
        this.baseCSU = baseCSU;
        this.ageScale = ageScale;
        this.parentID = parentID;
    }

    @Override
    public int getID() {
        return stdID;
    }

    public int getStdID() {
        return stdID;
    }

    public String getName() {
        return name;
    }

    public double getMinAge() {
        return minAge;
    }

    public double getMaxAge() {
        return maxAge;
    }

    public double getTopCSU() {
        return topCSU;
    }

    public double getBaseCSU() {
        return baseCSU;
    }

    public boolean isAgeScale() {
        return ageScale;
    }

    public int getParentSchID() {
        return parentID;
    }

    public Audit getAudit() {
        return audit;
    }

    public SBdb getDatabase() {
        return db;
    }

    /** The age of a position on this standard's scale. */
    public double getAge(double csu) {
        return getAge(csu, ageScale, minAge, maxAge, topCSU, baseCSU);
    }

    /**
     * The age of a position on a standard's scale: on an age scale the position is the age; on a
     * CSU scale the age is interpolated linearly between (topCSU, minAge) and (baseCSU, maxAge).
     */
    public static double getAge(double csu, boolean isAgeScale, double minAge, double maxAge, double topCSU,
            double baseCSU) {
        // Equal anchors would divide by zero below, so the position is then returned unchanged.
        if (isAgeScale || baseCSU == topCSU) {
            return csu;
        }
        // E.g. topCSU 0, baseCSU 100, minAge 10, maxAge 30: csu 25 gives 10 + 25/100 * 20 = 15.
        return minAge + (csu - topCSU) / (baseCSU - topCSU) * (maxAge - minAge);
    }

    /** The position on this standard's scale of an age (the inverse of getAge). */
    public double getCSU(double age) {
        // Mirrors getAge, and guards the zero span on the age side instead.
        if (ageScale || maxAge == minAge) {
            return age;
        }
        // With the anchors of the getAge example, age 15 gives 0 + 5/20 * 100 = 25, recovering the
        // original position.
        return topCSU + (age - minAge) / (maxAge - minAge) * (baseCSU - topCSU);
    }

    @Override
    public void notifyObservers(Object arg) {
        // Marks the object as changed before handing on, so the inherited notification sees a
        // change on every call.
        setChanged();
        super.notifyObservers(arg);
    }

    // ---- loading and storing

    static List<CompositeStandard> loadAll(SBdb db) throws SQLException {
        List<CompositeStandard> list = new ArrayList<>();
        // Reads the acm column alongside the details, and the audit columns after them, so that
        // new Audit(rs) and setAcm can read the same row.
        String sql = "SELECT std_id,name,min_age,max_age,top_csu,base_csu,age_scale,parent,acm," + Audit.sqlFieldString()
                + " FROM " + db.DBTableName("CMPSTD") + " ORDER BY name";
        // Both the statement and the result set close when the loop ends or a read fails.
        try (Statement stmt = db.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(db.modQuery(sql))) {
            while (rs.next()) {
                // Standards built here come from a connected database, so they start as stored
                // with their events not yet loaded.
                CompositeStandard s = new CompositeStandard(db, rs.getInt("std_id"), rs.getString("name"),
                        rs.getDouble("min_age"), rs.getDouble("max_age"), rs.getDouble("top_csu"), rs.getDouble("base_csu"),
                        "Y".equals(rs.getString("age_scale")), rs.getInt("parent"), new Audit(rs));
                s.setAcm(rs.getInt("acm"));
                list.add(s);
            }
        }
        return list;
    }

    /** Stores a new standard with its events (not committed) and returns it. */
    static CompositeStandard store(SBdb db, String name, double minAge, double maxAge, double topCSU, double baseCSU,
            boolean ageScale, List<CompositeStandardEvent.Builder> builders, Audit audit, int parentID)
            throws SQLException, InvalidFieldException, SBPermissionException {
        // A blank or null name is refused before an ID is taken or anything is written.
        if (name == null || name.trim().isEmpty()) {
            throw new InvalidFieldException("The composite standard has no name.");
        }
        // Validation comes before nextID and the insert, so bad builders leave no standard row
        // behind.
        validateBuilders(builders, db);
        int id = IGDScheme.nextID(db, "CMPSTD", "std_id", null);
        CompositeStandard std = new CompositeStandard(db, id, name, minAge, maxAge, topCSU, baseCSU, ageScale, parentID,
                audit);
        if (db.isConnected()) {
            String sql = "INSERT INTO " + db.DBTableName("CMPSTD") + " (std_id,name,min_age,max_age,top_csu,base_csu,"
                    + "age_scale,parent,acm," + Audit.sqlFieldString() + ") VALUES (?,?,?,?,?,?,?,?,0," + Audit.INSERT_PARAMS + ")";
            try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                pStmt.setInt(1, id);
                std.setValues(pStmt, 2);
                std.audit.setInsert(db, pStmt, 9);
                pStmt.executeUpdate();
            }
        }
        // Set before addEvents, so a later loadEvents keeps the events added here instead of
        // clearing them.
        std.loaded = true;
        // addEvents validates the builders again and checks write permission; a denial there
        // leaves the standard row already inserted.
        std.addEvents(builders);
        return std;
    }

    /**
     * Fills seven consecutive parameters from i: name, the four scale values, the age-scale flag
     * and the parent.
     */
    private void setValues(PreparedStatement pStmt, int i) throws SQLException {
        pStmt.setString(i++, name);
        pStmt.setDouble(i++, minAge);
        pStmt.setDouble(i++, maxAge);
        pStmt.setDouble(i++, topCSU);
        pStmt.setDouble(i++, baseCSU);
        pStmt.setString(i++, ageScale ? "Y" : "N");
        if (parentID > 0) {
            pStmt.setInt(i, parentID);
        } else {
            pStmt.setNull(i, java.sql.Types.INTEGER);
        }
    }

    /** Loads the standard's events, once. */
    public void loadEvents() throws SQLException {
        // Once loaded, the in-memory list is the working copy, even if the table has changed
        // since.
        if (loaded) {
            return;
        }
        events.clear();
        String sql = "SELECT ev_id,ev_type,csu,err_minus,err_plus,conf,comments," + Audit.sqlFieldString() + " FROM "
                + db.DBTableName("CMPSTDEV") + " WHERE std_id=?";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setInt(1, stdID);
            try (ResultSet rs = pStmt.executeQuery()) {
                while (rs.next()) {
                    // getObject keeps a null error as null, where getDouble would turn it into 0.
                    CompositeStandardEvent.Builder b = new CompositeStandardEvent.Builder()
                            .event(db.getSBEvent(rs.getInt("ev_id"))).type(SBEvent.EventType.valueOf(rs.getString("ev_type")))
                            .csu(rs.getDouble("csu")).errMinus((Double) rs.getObject("err_minus"))
                            .errPlus((Double) rs.getObject("err_plus"))
                            .confidence(AgeConfidence.getConfidence(rs.getInt("conf"))).comment(rs.getString("comments"))
                            .audit(new Audit(rs));
                    events.add(new CompositeStandardEvent(stdID, b));
                }
            }
        }
        loaded = true;
    }

    /**
     * Stores new details and events (not committed): events of the builders replace the
     * standard's events.
     */
    public void update(String newName, double newMinAge, double newMaxAge, double newTopCSU, double newBaseCSU,
            boolean newAgeScale, List<CompositeStandardEvent.Builder> builders, int newParentID)
            throws SQLException, InvalidFieldException, SBPermissionException {
        // Permission is checked before any field or row changes.
        if (!canWrite(db, null)) {
            throw new SBPermissionException(getDeniedReason(db, "composite standard", false));
        }
        // Builders are validated before setDetails, so invalid input leaves the details unchanged.
        validateBuilders(builders, db);
        // The stored events must be in memory so that the full list can be deleted below.
        loadEvents();
        // Fields are set first because setValues reads them when binding the UPDATE.
        setDetails(newName, newMinAge, newMaxAge, newTopCSU, newBaseCSU, newAgeScale, newParentID);
        if (db.isConnected()) {
            String sql = "UPDATE " + db.DBTableName("CMPSTD") + " SET name=?,min_age=?,max_age=?,top_csu=?,base_csu=?,"
                    + "age_scale=?,parent=?," + Audit.UPDATE_PARAMS + " WHERE std_id=?";
            try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                setValues(pStmt, 1);
                // setValues fills 1 to 7, the audit takes 8 onward, and setUpdate returns the next
                // free index for the key.
                pStmt.setInt(audit.setUpdate(db, pStmt, 8), stdID);
                pStmt.executeUpdate();
            }
        }
        // A copy is passed because deleteEvents removes from events as it iterates its argument.
        deleteEvents(new ArrayList<>(events));
        addEvents(builders);
    }

    /** Checks events before they are stored: each has an event, and none is given twice. */
    public static void validateBuilders(List<CompositeStandardEvent.Builder> builders, SBdb db)
            throws InvalidFieldException {
        // Keys are the event ID followed by the type name, e.g. event 12 as a top gives "12TOP".
        Set<String> keys = new LinkedHashSet<>();
        for (CompositeStandardEvent.Builder b : builders) {
            if (b.getEvent() == null || b.getType() == null) {
                throw new InvalidFieldException("A composite standard event has no event or type.");
            }
            // add returns false for a key already seen, so a repeated event and type pair is
            // refused.
            if (!keys.add(b.getEvent().getEvID() + b.getType().name())) {
                throw new InvalidFieldException("'" + b + "' is in the composite standard more than once.");
            }
            // Evaluated as (type is SINGLE) != isSingle(), so a single type must go with a single
            // event and a top or base with a paired one.
            if (b.getType() == SBEvent.EventType.SINGLE != b.getEvent().isSingle()) {
                throw new InvalidFieldException("'" + b + "' does not suit a " + (b.getEvent().isSingle() ? "single" : "paired")
                        + " event.");
            }
        }
    }

    // ---- events

    public List<CompositeStandardEvent> getEvents() {
        return events;
    }

    /** The events in CSU order (oldest last when ascending). */
    public List<CompositeStandardEvent> getEventsByCSU(boolean ascending) {
        // Sorts a copy, so the standard's own order of events is left as it is.
        List<CompositeStandardEvent> list = new ArrayList<>(events);
        Comparator<CompositeStandardEvent> c = Comparator.comparingDouble(CompositeStandardEvent::getCSU);
        Collections.sort(list, ascending ? c : c.reversed());
        return list;
    }

    /**
     * Linear search over the events; null when the pair is absent, which callers use as "not
     * present".
     */
    public CompositeStandardEvent getEvent(int evID, SBEvent.EventType type) {
        for (CompositeStandardEvent e : events) {
            if (e.getEvID() == evID && e.getType() == type) {
                return e;
            }
        }
        return null;
    }

    /** Adds an event (stored, not committed). */
    public CompositeStandardEvent addEvent(CompositeStandardEvent.Builder b) throws SQLException, InvalidFieldException,
            SBPermissionException {
        if (!canWrite(db, null)) {
            throw new SBPermissionException(getDeniedReason(db, "composite standard", false));
        }
        // Passing null as the exception means any existing match counts as a duplicate.
        if (hasEvent(b, null)) {
            throw new InvalidFieldException("'" + b + "' is already in the composite standard.");
        }
        return insertEvent(b);
    }

    /** Adds events (stored, not committed). */
    public void addEvents(List<CompositeStandardEvent.Builder> builders) throws SQLException, InvalidFieldException,
            SBPermissionException {
        if (!canWrite(db, null)) {
            throw new SBPermissionException(getDeniedReason(db, "composite standard", false));
        }
        // The whole list is validated before the first insert, though a failing insert part way
        // leaves the earlier events added.
        validateBuilders(builders, db);
        for (CompositeStandardEvent.Builder b : builders) {
            insertEvent(b);
        }
    }

    private CompositeStandardEvent insertEvent(CompositeStandardEvent.Builder b) throws SQLException {
        // Writes the audit back into the builder so that the new event below shares the same audit
        // object that was inserted.
        Audit evAudit = b.audit != null ? b.audit : new Audit();
        b.audit(evAudit);
        if (db.isConnected()) {
            String sql = "INSERT INTO " + db.DBTableName("CMPSTDEV") + " (std_id,ev_id,ev_type,csu,err_minus,err_plus,conf,"
                    + "comments," + Audit.sqlFieldString() + ") VALUES (?,?,?,?,?,?,?,?," + Audit.INSERT_PARAMS + ")";
            // prepare binds these eight values as parameters 1 to 8, and the audit fields follow
            // from 9.
            try (PreparedStatement pStmt = db.prepare(sql, stdID, b.getEvent().getEvID(), b.getType().name(), b.getCSU(),
                    b.getErrMinus(), b.getErrPlus(), b.getConfidence().getDBint(), b.getComments())) {
                evAudit.setInsert(db, pStmt, 9);
                pStmt.executeUpdate();
            }
        }
        // Added to memory only after a successful insert, so a failed statement leaves the list
        // unchanged.
        CompositeStandardEvent e = new CompositeStandardEvent(stdID, b);
        events.add(e);
        return e;
    }

    /** Changes an event's position, errors and confidence (stored, not committed). */
    public void updateCsu(CompositeStandardEvent e, double csu, Double errPlus, Double errMinus, AgeConfidence conf)
            throws SQLException, SBPermissionException {
        if (!canWrite(db, null)) {
            throw new SBPermissionException(getDeniedReason(db, "composite standard", false));
        }
        if (db.isConnected()) {
            // The four new values take parameters 1 to 4; the audit fields start at 5, followed by
            // the three key columns.
            try (PreparedStatement pStmt = db.prepare("UPDATE " + db.DBTableName("CMPSTDEV") + " SET csu=?,err_plus=?,err_minus=?,"
                    + "conf=?," + Audit.UPDATE_PARAMS + " WHERE std_id=? AND ev_id=? AND ev_type=?", csu, errPlus, errMinus, conf.getDBint())) {
                int i = e.getAudit().setUpdate(db, pStmt, 5);
                pStmt.setInt(i++, stdID);
                pStmt.setInt(i++, e.getEvID());
                pStmt.setString(i, e.getType().name());
                pStmt.executeUpdate();
            }
        }
        // The event changes in memory only after the update has run, or when there is no
        // connection.
        e.setCsu(csu, errPlus, errMinus, conf);
    }

    /**
     * Moves an event to a new position, keeping its errors at the same distances (stored, not
     * committed), as an undoable edit. A top may not move below its base, nor a base above its
     * top.
     */
    public UndoableEdit updateEventCsu(CompositeStandardEvent e, double csu)
            throws SQLException, SBException, InvalidFieldException {
        // The copy holds the new position, so checkCSU compares it with the other end of the same
        // event pair.
        CompositeStandardEvent.Builder b = CompositeStandardEvent.Builder.copyOf(e).csu(csu);
        if (!checkCSU(b)) {
            throw new SBException("Can't update event: " + e + (e.getType() == SBEvent.EventType.TOP
                    ? " would be below its base" : " would be above its top"));
        }
        try {
            // Constructing the edit performs the move, so the returned edit has already taken
            // effect.
            return new CsuEdit(e, csu);
        } catch (SBPermissionException pe) {
            throw new SBException(pe.getMessage(), pe);
        }
    }

    /** Moves an event; undo moves it back. */
    private class CsuEdit extends AbstractUndoableEdit {
        /**
         * Each array holds a position and a shift to add to the errors when moving to the other
         * position.
         */
        private final CompositeStandardEvent event;
        private final double[] before;
        private final double[] after;

        CsuEdit(CompositeStandardEvent e, double csu) throws SQLException, SBPermissionException {
            this.event = e;
            // E.g. an event at 10 moved to 14: shift 4, before is {10, 4} and after is {14, -4};
            // errors of 8 and 12 become 12 and 16.
            double shift = csu - e.getCSU();
            before = new double[]{e.getCSU(), shift};
            after = new double[]{csu, -shift};
            move(after[0], shift);
        }

        /**
         * Shifts both error limits by the same amount as the position, keeping them at the same
         * distance; null errors stay null.
         */
        private void move(double csu, double shift) throws SQLException, SBPermissionException {
            updateCsu(event, csu, event.getErrPlus() != null ? event.getErrPlus() + shift : null,
                    event.getErrMinus() != null ? event.getErrMinus() + shift : null, event.getConfidence());
        }

        @Override
        public void undo() throws CannotUndoException {
            // The superclass call checks that undo is allowed at this point and flips the edit's
            // state.
            super.undo();
            try {
                // Returns to the old position and subtracts the shift: in the example, 14 goes
                // back to 10 and the errors drop by 4.
                move(before[0], after[1]);
            } catch (SQLException | SBPermissionException e) {
                throw new CannotUndoException();
            }
        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();
            try {
                // Re-applies the forward move and its shift of the errors.
                move(after[0], before[1]);
            } catch (SQLException | SBPermissionException e) {
                throw new CannotRedoException();
            }
        }

        @Override
        public String getPresentationName() {
            return "Move event";
        }
    }

    public void updateEventComment(CompositeStandardEvent e, String comments) throws SQLException {
        if (db.isConnected()) {
            // Only the comment column changes; the audit fields are not touched here.
            IGDScheme.update(db, "UPDATE " + db.DBTableName("CMPSTDEV") + " SET comments=? WHERE std_id=? AND ev_id=?"
                    + " AND ev_type=?", comments, stdID, e.getEvID(), e.getType().name());
        }
        // The in-memory comment is also set without a connection, so a workspace keeps the edit.
        e.setComments(comments);
    }

    /** Deletes events from the standard (not committed). */
    public void deleteEvents(List<CompositeStandardEvent> toDelete) throws SQLException, SBPermissionException {
        // Permission is checked once for the whole list, before the first deletion.
        if (!canWrite(db, null)) {
            throw new SBPermissionException(getDeniedReason(db, "composite standard", false));
        }
        for (CompositeStandardEvent e : toDelete) {
            if (db.isConnected()) {
                IGDScheme.update(db, "DELETE FROM " + db.DBTableName("CMPSTDEV") + " WHERE std_id=? AND ev_id=? AND ev_type=?",
                        stdID, e.getEvID(), e.getType().name());
            }
            // Removal relies on identity or equals on the event object, not on the key columns.
            events.remove(e);
        }
    }

    /**
     * Whether the standard has the given details and exactly the builders' events (compared by
     * equalsCompositeEvents).
     */
    public boolean equals(String otherName, double otherMinAge, double otherMaxAge, double otherTopCSU, double otherBaseCSU,
            boolean otherAgeScale, List<CompositeStandardEvent.Builder> builders) {
        // String.valueOf turns a null name into "null", so the comparison never throws on a null
        // name; doubles are compared exactly.
        return String.valueOf(name).equals(otherName) && minAge == otherMinAge && maxAge == otherMaxAge && topCSU == otherTopCSU
                && baseCSU == otherBaseCSU && ageScale == otherAgeScale && equalsCompositeEvents(builders);
    }

    /** Whether the standard has the builder's event and type, other than the event except. */
    public boolean hasEvent(CompositeStandardEvent.Builder b, CompositeStandardEvent except) {
        // The except argument lets an event being edited skip a match with itself.
        CompositeStandardEvent e = getEvent(b.getEvent().getEvID(), b.getType());
        return e != null && e != except;
    }

    /**
     * Whether a top or base keeps its range the right way up: a top may not lie below its base
     * and a base not above its top.
     */
    public boolean checkCSU(CompositeStandardEvent.Builder b) {
        if (b.getType() == SBEvent.EventType.SINGLE) {
            return true;
        }
        // A top is checked against the base of the same dictionary event, and a base against its
        // top.
        SBEvent.EventType other = b.getType() == SBEvent.EventType.TOP ? SBEvent.EventType.BASE : SBEvent.EventType.TOP;
        CompositeStandardEvent e = getEvent(b.getEvent().getEvID(), other);
        if (e == null) {
            return true;
        }
        // E.g. with a base at 30, a top at 20 passes and a top at 35 fails; positions are equal at
        // the limit.
        return b.getType() == SBEvent.EventType.TOP ? b.getCSU() <= e.getCSU() : b.getCSU() >= e.getCSU();
    }

    /** Whether the builders hold exactly the standard's events with the same values. */
    public boolean equalsCompositeEvents(List<CompositeStandardEvent.Builder> builders) {
        // Matching sizes together with every builder finding its event means the two sets agree
        // one for one, provided the builders hold no duplicates.
        if (builders.size() != events.size()) {
            return false;
        }
        for (CompositeStandardEvent.Builder b : builders) {
            CompositeStandardEvent e = getEvent(b.getEvent().getEvID(), b.getType());
            // Positions are compared exactly, and nullable errors and comments with
            // Objects.equals; confidences by identity.
            if (e == null || e.getCSU() != b.getCSU() || !java.util.Objects.equals(e.getErrMinus(), b.getErrMinus())
                    || !java.util.Objects.equals(e.getErrPlus(), b.getErrPlus()) || e.getConfidence() != b.getConfidence()
                    || !java.util.Objects.equals(e.getComments(), b.getComments())) {
                return false;
            }
        }
        return true;
    }

    /** The age of a taxon's event of a type (top or base) in the standard, 0 when it has none. */
    public double getSpecAge(int specID, SBEvent.EventType type) {
        // Returns the first match in list order, so a taxon with several events of the type gives
        // the age of whichever comes first.
        for (CompositeStandardEvent e : events) {
            if (e.getEvent().getSpecID() == specID && e.getType() == type) {
                return getAge(e.getCSU());
            }
        }
        // 0 is returned both for "no event" and for a real age of 0; callers cannot tell the two
        // apart.
        return 0;
    }

    /** The age of a dictionary event's event of a type in the standard, 0 when it has none. */
    public double getAge(int evID, SBEvent.EventType type) {
        CompositeStandardEvent e = getEvent(evID, type);
        return e != null ? getAge(e.getCSU()) : 0;
    }

    /** Whether the standard has an event of a taxon. */
    public boolean hasTaxon(int specID) {
        for (CompositeStandardEvent e : events) {
            if (e.getEvent().getSpecID() == specID) {
                return true;
            }
        }
        return false;
    }

    /** The ages of the top and base of a taxon's events, or null when it has none. */
    public AgeRange getAgeRange(Taxon taxon) {
        // Nulls mark that no event has been seen yet, so the first age seeds both bounds.
        Double min = null;
        Double max = null;
        for (CompositeStandardEvent e : events) {
            if (e.getEvent().getSpecID() == taxon.getSpecID()) {
                double age = getAge(e.getCSU());
                min = min == null ? age : Math.min(min, age);
                max = max == null ? age : Math.max(max, age);
            }
        }
        // Here "min" and "max" are ages, not CSUs, so on a scale where CSU grows with age the
        // oldest event gives max.
        return min != null ? new AgeRange(min, max) : null;
    }

    /** Names of the wells whose depth-age lines (LOC) use the standard. */
    public List<String> getOccs() throws SQLException {
        List<String> list = new ArrayList<>();
        // Without a connection there are no depth-age lines to search.
        if (!db.isConnected()) {
            return list;
        }
        // Joins LOC to WELLS through WELL_IDENT, and DISTINCT lists a well once even if several of
        // its lines use the standard.
        String sql = "SELECT DISTINCT w.well_name FROM " + db.DBTableName("LOC") + " l, " + db.DBTableName("WELL_IDENT")
                + " v, " + db.DBTableName("WELLS") + " w WHERE l.std_id=? AND v.well_id=l.well_id AND w.well_code=v.well_code"
                + " ORDER BY w.well_name";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setInt(1, stdID);
            try (ResultSet rs = pStmt.executeQuery()) {
                while (rs.next()) {
                    list.add(rs.getString(1));
                }
            }
        }
        return list;
    }

    // ---- workspace

    /** Drops the events whose dictionary event is no longer in the workspace. */
    public void excludeEvents(SBdb ws) throws SQLException {
        List<SBEvent> wsEvents = ws.getSBEvents(false);
        // Works in memory only; no rows are deleted from CMPSTDEV.
        events.removeIf(e -> !wsEvents.contains(e.getEvent()));
    }

    public CompositeStandard getLink() {
        return link;
    }

    public void setLink(CompositeStandard link) {
        this.link = link;
        // Statuses are recomputed on every relink, including when the link is set to null.
        updateStatus();
    }

    /**
     * Works out the events' and the standard's statuses against the linked standard: an event is
     * stored when the link has it with the same position, part stored when only its comment
     * differs, and not stored otherwise.
     */
    public void updateStatus() {
        // Without a link, nothing can match, so the standard and every event count as not stored.
        if (link == null) {
            for (CompositeStandardEvent e : events) {
                e.status = SbugsStatus.NOTSTORED;
            }
            status = SbugsStatus.NOTSTORED;
            return;
        }
        // UNKNOWN seeds the merge so that the first event's status can set it.
        Color s = SbugsStatus.UNKNOWN;
        for (CompositeStandardEvent e : events) {
            SBEvent dbEvent = e.getEvent().getLink();
            // The event is looked up through its own dictionary event's link, since IDs may differ
            // between the two databases.
            CompositeStandardEvent dbE = dbEvent != null ? link.getEvent(dbEvent.getEvID(), e.getType()) : null;
            // Positions within MergeStatus.SMALL count as equal, so rounding does not mark an
            // event as changed.
            if (dbE == null || Math.abs(dbE.getCSU() - e.getCSU()) > MergeStatus.SMALL) {
                e.status = SbugsStatus.NOTSTORED;
            } else {
                e.status = java.util.Objects.equals(dbE.getComments(), e.getComments()) ? SbugsStatus.STORED
                        : SbugsStatus.PARTSTORED;
            }
            s = MergeStatus.merge(s, e.status);
        }
        // A standard with no events leaves UNKNOWN and is shown as stored.
        status = s == SbugsStatus.UNKNOWN ? SbugsStatus.STORED : s;
    }

    @Override
    public Color getStatus() {
        return status;
    }

    @Override
    public String statusString() {
        // Any status other than stored or part stored, UNKNOWN included, reads as "Not stored".
        return status == SbugsStatus.STORED ? "Stored" : status == SbugsStatus.PARTSTORED ? "Part stored" : "Not stored";
    }

    @Override
    public int compareTo(CompositeStandard o) {
        // Case-insensitive, with a null name treated as the text "null", so sorting never throws
        // on a null name.
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(o.name));
    }

    @Override
    public String toString() {
        return name;
    }
}
