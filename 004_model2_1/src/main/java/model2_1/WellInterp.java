/*
 * Holds one well's interpretation in one version as in-memory lists of zones, palaeoenvironment
 * intervals, events, picks, comments, scheme headers, column maps, faults and a depth-age line.
 * For a connected database, load reads the lists from the tables. Each add, update and delete
 * writes or removes the table row at once when the database is connected, then changes the list
 * and re-sorts it by depth. The undoable edits (BoundaryEdit, LOCEdit, ItemEdit, BiocomEdit) undo
 * and redo through the same private insert and delete helpers. On a workspace well, the fill
 * methods copy items from the linked database interpretation, store and deleteLinkData write back
 * to it, and the update*Status methods compare items with it through sample, scheme, unit and
 * event links; all of them reach it through getLinkInterp.
 */
package model2_1;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import model2_1.api.Discipline;
import model2_1.wellinterp.InterpEdit;
import model2_1.wellinterp.InterpItem;
import model2_1.wellinterp.InterpListViewer;

import util.DepthUtils;
import util.InvalidFieldException;
import util.SBException;
import util.SBObservable;
import util.SBPermissionException;
import util.status.DTMonitor;
import util.status.MergeStatus;
import util.status.SbugsStatus;

/**
 * The interpretation of one well in one version (InterpHdr): its zones of stratigraphic schemes,
 * palaeoenvironment intervals, events, sequence stratigraphic picks, biostratigraphic and
 * interpretation comments, faults, scheme headers and depth-age line (LOC). The data of a database
 * well are read by load; changes are stored at once (not committed) and the caller tells the
 * observers. A workspace well's interpretation holds copies, linked to the database well's
 * interpretation of the linked version, from which it is filled and into which it is stored.
 *
 * Observers are told with the changed item, or an Integer: an IGD type (2, 3, 4, 5, 10, 26) for
 * zones, 19 biocoms, 20 events, 21 picks, 22 interpretation comments.
 */
public class WellInterp extends SBObservable {

    /**
     * The well whose samples every item refers to; for a workspace interpretation, its link leads
     * to the database well used by getLinkInterp.
     */
    private final Well well;
    private final InterpHdr hdr;
    /**
     * The data model of the well, taken once at construction; every table name, ID and insert goes
     * through it.
     */
    private final SBdb db;
    /**
     * True once load has read the tables. It starts true when the database is not connected, so
     * load never queries a disconnected model.
     */
    private boolean loaded;

    /**
     * Zones of every IGD type in one list, including rows read from IGD_LSTRAT. The list is kept
     * sorted by top-sample depth after each change, and the getIGDList methods filter it.
     */
    private final List<IGDIntervalZone> zones = new ArrayList<>();
    /**
     * Palaeoenvironment intervals, sorted by top depth. getEnvs hands out this live list, so
     * deleteEnvs iterates over a copy when it is given this list.
     */
    private final List<IGDIntervalEnv> envs = new ArrayList<>();
    private final List<WellEvent> events = new ArrayList<>();
    private final List<SQPick> picks = new ArrayList<>();
    private final List<Biocom> biocoms = new ArrayList<>();
    private final List<Intcom> intcoms = new ArrayList<>();
    private final List<IGDHdr> igdHdrs = new ArrayList<>();
    /**
     * Column maps keyed by IGD type; a type with no rows falls back to IGDColMap.defaultMap in
     * getColMap.
     */
    private final Map<Integer, IGDColMap> colMaps = new HashMap<>();
    /**
     * Read lazily by getFaults. null means "not read yet", so load and moveSampleData reset it to
     * force a fresh read.
     */
    private List<Fault> faults;
    /**
     * The depth-age line; null when the version has none. addLOC creates it, and unloadData(17)
     * drops it.
     */
    private LOC loc;

    public WellInterp(Well well, InterpHdr hdr) {
        this.well = well;
        this.hdr = hdr;
        this.db = well.getDataModel();
        // A disconnected model has nothing to read, so the interpretation counts as loaded from
        // the start and its lists are filled only by the add and fill methods.
        this.loaded = !db.isConnected();
    }

    public InterpHdr getHeader() {
        return hdr;
    }

    public int getInterpId() {
        return hdr.getInterpID();
    }

    public int getInterpID() {
        return hdr.getInterpID();
    }

    public Well getWell() {
        return well;
    }

    public SBdb getDatabase() {
        return db;
    }

    /**
     * Marks the object changed before passing the argument on, so callers can notify without
     * calling setChanged first.
     */
    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }

    /** Marks the interpretation as changed by an item, so the next notification goes out. */
    public void setChanged(Object item) {
        // The item is not used; any call just marks the object changed for the next notification.
        setChanged();
    }

    @Override
    public String toString() {
        return hdr.toString();
    }

    // ================================================================ loading

    /** Reads the interpretation of a database well, once. */
    public void load() throws SQLException, SBException {
        // Repeated calls are cheap: after one successful load, or for a disconnected model,
        // nothing is read again.
        if (loaded) {
            return;
        }
        int wellID = well.getWellID();
        int interpID = hdr.getInterpID();
        // Rows hold sample IDs. findSample turns each ID into the Sample object of this list, so
        // items share identity with the well's samples; the == comparisons elsewhere in this class
        // rely on that.
        List<Sample> samples = well.getSamples();
        // The lists are cleared because loaded is set only at the end. A load that failed part way
        // leaves partial lists, and a retry would otherwise add the same rows twice.
        zones.clear();
        envs.clear();
        events.clear();
        picks.clear();
        biocoms.clear();
        intcoms.clear();
        igdHdrs.clear();
        colMaps.clear();
        // Both tables have the same columns and feed the one zones list; insertZone and
        // deleteZoneRow later pick IGD_LSTRAT for type 2 and IGD for every other type.
        for (String table : new String[]{"IGD", "IGD_LSTRAT"}) {
            String sql = "SELECT zone_id,igd_type,sch_id,top_id,base_id,upp_zone,low_zone,upp_inf,low_inf,qu,ql,top_bnd,base_bnd,"
                    + "hier,comments," + Audit.sqlFieldString() + " FROM " + db.DBTableName(table) + " WHERE well_id=? AND interp_id=?";
            rows(sql, wellID, interpID, rs -> {
                IGDIntervalZone.Builder b = new IGDIntervalZone.Builder(db, rs.getInt("igd_type"),
                        IGDInterval.findSample(samples, rs.getInt("top_id")), IGDInterval.findSample(samples, rs.getInt("base_id")),
                        rs.getInt("hier"), rs.getInt("sch_id")).uppZone(rs.getInt("upp_zone")).lowZone(rs.getInt("low_zone"))
                        .uppInf(rs.getString("upp_inf")).lowInf(rs.getString("low_inf"))
                        .questionable(true, "Y".equals(rs.getString("qu"))).questionable(false, "Y".equals(rs.getString("ql")))
                        .bnd(true, rs.getInt("top_bnd")).bnd(false, rs.getInt("base_bnd")).comments(rs.getString("comments"));
                // The zone keeps its zone_id from the row, which deleteZoneRow later uses, and
                // STORED marks it as present in the database.
                IGDIntervalZone z = new IGDIntervalZone(db, wellID, interpID, rs.getInt("zone_id"), b, new Audit(rs));
                z.setStatus(SbugsStatus.STORED);
                zones.add(z);
            });
        }
        // The four class columns up, ud, lp and ld become classes[0..3]; insertEnv writes them
        // back in the same order.
        rows("SELECT env_id,envsch_id,top_id,base_id,up,ud,lp,ld,qual,comments," + Audit.sqlFieldString()
                + " FROM " + db.DBTableName("IGD_ENV") + " WHERE well_id=? AND interp_id=?", wellID, interpID, rs -> {
            IGDIntervalEnv e = new IGDIntervalEnv(db, wellID, interpID, rs.getInt("env_id"),
                    IGDInterval.findSample(samples, rs.getInt("top_id")), IGDInterval.findSample(samples, rs.getInt("base_id")),
                    db.getEnvScheme(rs.getInt("envsch_id")), new int[]{rs.getInt("up"), rs.getInt("ud"), rs.getInt("lp"), rs.getInt("ld")},
                    rs.getInt("qual"), rs.getString("comments"), new Audit(rs));
            e.setStatus(SbugsStatus.STORED);
            envs.add(e);
        });
        // Events have no ID column of their own. deleteEvents identifies a row by well, version,
        // ev_id and ev_type.
        rows("SELECT ev_id,ev_type,samp_id,conf,qualifier,comments,err_minus,err_plus,disc_id,analyst,"
                + Audit.sqlFieldString() + " FROM " + db.DBTableName("EVENTS") + " WHERE well_id=? AND interp_id=?", wellID, interpID, rs -> {
            String disc = rs.getString("disc_id");
            // getObject is used for the error columns so that a NULL stays null; getDouble would
            // give 0. A null or empty disc_id becomes the char 0.
            WellEvent.Builder b = new WellEvent.Builder(db.getSBEvent(rs.getInt("ev_id")),
                    SBEvent.EventType.valueOf(rs.getString("ev_type")), IGDInterval.findSample(samples, rs.getInt("samp_id")))
                    .confidence(AgeConfidence.getConfidence(rs.getInt("conf"))).qualifier(rs.getString("qualifier"))
                    .comments(rs.getString("comments")).errors((Double) rs.getObject("err_minus"), (Double) rs.getObject("err_plus"))
                    .disc(disc != null && !disc.isEmpty() ? disc.charAt(0) : 0).analyst(rs.getInt("analyst"));
            b.audit = new Audit(rs);
            events.add(new WellEvent(db, wellID, interpID, b));
        });
        rows("SELECT pick_id,surface_id,samp_id,bnd,questionable,observed,inf_name,qualifier,"
                + Audit.sqlFieldString() + " FROM " + db.DBTableName("SQPICK") + " WHERE well_id=? AND interp_id=?", wellID, interpID, rs -> {
            // The surface is looked up among every type-10 scheme. When none has it, return ends
            // only this row's lambda, so the pick is skipped and the other rows are still read.
            Surface surface = findSurface(rs.getInt("surface_id"));
            if (surface == null) {
                return;
            }
            // questionable is true only for "Y", while observed is true for anything but "N", so a
            // NULL observed column reads as observed.
            SQPick.Builder b = new SQPick.Builder(db, surface, IGDInterval.findSample(samples, rs.getInt("samp_id")),
                    rs.getInt("bnd")).questionable("Y".equals(rs.getString("questionable")))
                    .observed(!"N".equals(rs.getString("observed"))).informalName(rs.getString("inf_name"))
                    .qualifier(rs.getString("qualifier")).audit(new Audit(rs));
            picks.add(new SQPick(db, wellID, interpID, rs.getInt("pick_id"), b));
        });
        rows("SELECT com_id,disc_id,analyst,top_id,base_id,comments,source," + Audit.sqlFieldString()
                + " FROM " + db.DBTableName("BCMMNTS") + " WHERE well_id=? AND interp_id=?", wellID, interpID, rs -> {
            Biocom.Builder b = new Biocom.Builder(db, Discipline.getDisc(rs.getString("disc_id")), rs.getInt("analyst"),
                    IGDInterval.findSample(samples, rs.getInt("top_id")), rs.getString("comments"))
                    .baseSample(IGDInterval.findSample(samples, rs.getInt("base_id"))).source(rs.getString("source"));
            biocoms.add(new Biocom(db, wellID, interpID, rs.getInt("com_id"), b, new Audit(rs)));
        });
        rows("SELECT com_id,igd_type,top_depth,base_depth,comments," + Audit.sqlFieldString() + " FROM "
                + db.DBTableName("INTCMMNTS") + " WHERE well_id=? AND interp_id=?", wellID, interpID, rs -> {
            // Interpretation comments hold top and base depths rather than samples, so
            // moveSampleData leaves them unchanged.
            Intcom.Builder b = new Intcom.Builder(db, rs.getInt("igd_type"), rs.getDouble("top_depth"))
                    .baseDepth(rs.getDouble("base_depth")).comments(rs.getString("comments"));
            intcoms.add(new Intcom(db, wellID, interpID, rs.getInt("com_id"), b, new Audit(rs)));
        });
        rows("SELECT sch_id,comments,source,authorised FROM " + db.DBTableName("IGD_HDR")
                + " WHERE well_id=? AND interp_id=?", wellID, interpID, rs -> {
            // Columns are read by position, in the order of the SELECT: scheme ID, comments,
            // source, authorised.
            igdHdrs.add(new IGDHdr(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4)));
        });
        // Ordering by igd_type then col_no adds each map's columns in column order, since
        // addColumn appends.
        rows("SELECT igd_type,min_hier,max_hier,title FROM " + db.DBTableName("IGD_COLMAP")
                + " WHERE well_id=? AND interp_id=? ORDER BY igd_type,col_no", wellID, interpID, rs -> {
            colMaps.computeIfAbsent(rs.getInt(1), t -> new IGDColMap()).addColumn(rs.getInt(2), rs.getInt(3), rs.getString(4));
        });
        // Faults are not read here. Clearing them makes the next getFaults read them for the
        // reloaded version.
        faults = null;
        loadLOC(wellID);
        // None of the item queries has an ORDER BY, so the lists are put into depth order in
        // memory.
        sortAll();
        // Set only after every query has succeeded, so a failed load is retried in full on the
        // next call.
        loaded = true;
    }

    /**
     * A lambda type whose method may throw SQLException, which the standard Consumer does not
     * allow; the row readers call ResultSet getters that throw it.
     */
    @FunctionalInterface
    private interface RowReader {
        void read(ResultSet rs) throws SQLException;
    }

    /** Reads each row of a query on a well and version (the first two parameters). */
    private void rows(String sql, int wellID, int interpID, RowReader reader) throws SQLException {
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setInt(1, wellID);
            pStmt.setInt(2, interpID);
            try (ResultSet rs = pStmt.executeQuery()) {
                while (rs.next()) {
                    reader.read(rs);
                }
            }
        }
    }

    /**
     * The type-10 schemes are searched in the order the model returns them, and the first scheme
     * holding the ID wins.
     */
    private Surface findSurface(int surfaceID) throws SQLException {
        for (IGDScheme s : db.getIGDSchemes(10)) {
            Surface surface = s.findSurface(surfaceID);
            if (surface != null) {
                return surface;
            }
        }
        return null;
    }

    /**
     * An interval with no top sample sorts as depth 0, before every sampled interval.
     */
    private static final Comparator<IGDInterval> BY_TOP = Comparator.comparingDouble(i -> depth(i.getTopSample()));

    /** The items of a list that are kept by the test, in their order. */
    private static <T> List<T> select(List<T> items, Predicate<T> keep) {
        List<T> list = new ArrayList<>();
        for (T item : items) {
            if (keep.test(item)) {
                list.add(item);
            }
        }
        return list;
    }

    private static double depth(Sample s) {
        // A missing sample counts as depth 0 for sorting and comparisons.
        return s != null ? s.getDepth() : 0;
    }

    /**
     * Each list is sorted by its own key. Intervals and comments sort by top sample, events and
     * picks by their one sample, and interpretation comments by stored top depth.
     */
    private void sortAll() {
        zones.sort(BY_TOP);
        envs.sort(BY_TOP);
        biocoms.sort(BY_TOP);
        events.sort(Comparator.comparingDouble(e -> depth(e.getSample())));
        picks.sort(Comparator.comparingDouble(p -> depth(p.getSample())));
        intcoms.sort(Comparator.comparingDouble(Intcom::getTopDepth));
    }

    /** Reads the depth-age line of the well in this version; null when it has none. */
    public void loadLOC(int wellID) throws SQLException {
        // When disconnected, loc is left as it is, whether null or filled by fillLOC.
        if (!db.isConnected()) {
            return;
        }
        int interpID = hdr.getInterpID();
        // A one-element array lets the row lambda set the line, since a lambda may only capture
        // effectively final locals. With several LOC rows the last one read wins.
        LOC[] l = new LOC[1];
        rows("SELECT std_id,colour,line_width FROM " + db.DBTableName("LOC")
                + " WHERE well_id=? AND interp_id=?", wellID, interpID, rs -> {
            l[0] = new LOC(db, wellID, interpID, rs.getInt(1), new Color(rs.getInt(2)), rs.getFloat(3));
        });
        List<LOCNode> nodes = new ArrayList<>();
        // Nodes come sorted by depth and then node_no, the order in which LOCEdit.apply numbers
        // them.
        rows("SELECT depth,age,bnd FROM " + db.DBTableName("LOCNODE")
                + " WHERE well_id=? AND interp_id=? ORDER BY depth,node_no", wellID, interpID, rs -> {
            nodes.add(new LOCNode(rs.getDouble(1), rs.getDouble(2), rs.getInt(3)));
        });
        // Nodes without a header row still make a line, with standard 0, black and width 1, the
        // same defaults addLOCNode uses.
        if (l[0] == null && !nodes.isEmpty()) {
            l[0] = new LOC(db, wellID, interpID, 0, Color.black, 1f);
        }
        if (l[0] != null) {
            l[0].setNodes(nodes);
        }
        loc = l[0];
    }

    // ================================================================ zones

    /**
     * The zones of an IGD type, in top depth order; a zone removed from the list (e.g. through its
     * iterator) is removed from this interpretation too.
     */
    public List<IGDIntervalZone> getIGDList(int igdType) {
        // Only remove(int) is overridden. An iterator's remove ends in that method, so it reaches
        // zones too, while remove(Object), removeIf or clear change only the copy.
        return new ArrayList<IGDIntervalZone>(getIGDList(igdType, 0)) {
            @Override
            public IGDIntervalZone remove(int index) {
                zones.remove(get(index));
                return super.remove(index);
            }
        };
    }

    /** The zones of an IGD type in a scheme (0: any scheme). */
    public List<IGDIntervalZone> getIGDList(int igdType, int schID) {
        // schID 0 or below means any scheme. Example: (4, 0) gives every biozone, and (4, 7) only
        // the biozones of scheme 7.
        return select(zones, z -> z.getIGDType() == igdType && (schID <= 0 || z.getSchID() == schID));
    }

    /** As getIGDList(int, int); with linkedOnly, only zones whose upper unit is in the scheme. */
    public List<IGDIntervalZone> getIGDList(int igdType, int schID, boolean linkedOnly) {
        List<IGDIntervalZone> list = getIGDList(igdType, schID);
        if (linkedOnly) {
            // A zone whose upper unit ID is 0 or below is not tied to a unit of its scheme and is
            // dropped.
            list.removeIf(z -> z.getUppZone() <= 0);
        }
        return list;
    }

    /** The zones of an IGD type (and scheme, 0: any) at hierarchy levels minHier to maxHier. */
    public List<IGDIntervalZone> getIGDList(int igdType, int schID, int minHier, int maxHier) {
        List<IGDIntervalZone> list = getIGDList(igdType, schID);
        // Both bounds are inclusive: with minHier 1 and maxHier 2, zones at levels 1 and 2 are
        // kept.
        list.removeIf(z -> z.getHier() < minHier || z.getHier() > maxHier);
        return list;
    }

    /** The biozones of a scheme, or (schID 0) of every biozone scheme of a discipline. */
    public List<IGDIntervalZone> getBiozones(int schID, Discipline disc) throws SQLException {
        List<IGDIntervalZone> list = new ArrayList<>();
        // With a scheme given, every biozone of it is kept. With no scheme and no discipline,
        // every biozone is kept. Otherwise a zone is kept only if its scheme exists and has the
        // discipline.
        for (IGDIntervalZone z : getIGDList(4, schID)) {
            IGDScheme s = z.getScheme();
            if (schID > 0 || disc == null || (s != null && s.getDiscipline() == disc)) {
                list.add(z);
            }
        }
        return list;
    }

    public List<IGDIntervalZone> getBiozones(int schID, Discipline disc, int minHier, int maxHier) throws SQLException {
        List<IGDIntervalZone> list = getBiozones(schID, disc);
        list.removeIf(z -> z.getHier() < minHier || z.getHier() > maxHier);
        return list;
    }

    /** The biozone schemes of a discipline used by the interpretation. */
    public Set<Integer> getBiozoneSchemes(Discipline disc) throws SQLException {
        // A TreeSet gives each scheme ID once, in ascending order.
        Set<Integer> ids = new TreeSet<>();
        for (IGDIntervalZone z : getBiozones(0, disc)) {
            ids.add(z.getSchID());
        }
        return ids;
    }

    /** The schemes of an IGD type used by the interpretation's zones (and, for type 10, picks). */
    public List<IGDScheme> getIGDSchemes(int igdType) throws SQLException {
        // A LinkedHashSet keeps each ID once, in first-seen order, so zones' schemes come before
        // those found only through picks; IDs the model has no scheme for are dropped.
        Set<Integer> ids = new LinkedHashSet<>();
        for (IGDIntervalZone z : getIGDList(igdType)) {
            ids.add(z.getSchID());
        }
        if (igdType == 10) {
            for (SQPick p : picks) {
                ids.add(p.getSurface().getSchID());
            }
        }
        List<IGDScheme> list = new ArrayList<>();
        for (int id : ids) {
            IGDScheme s = db.getIGDScheme(id);
            if (s != null) {
                list.add(s);
            }
        }
        return list;
    }

    /** The sequence stratigraphic schemes of the interpretation's picks. */
    public List<IGDScheme> getSequenceSchemes() throws SQLException {
        return getIGDSchemes(10);
    }

    /** How a zone panel of an IGD type spreads hierarchy levels over columns. */
    public IGDColMap getColMap(int wellID, int igdType) {
        // A type with no stored columns uses the default map for that type.
        IGDColMap map = colMaps.get(igdType);
        return map != null ? map : IGDColMap.defaultMap(igdType);
    }

    /** Adds a zone (stored, not committed). */
    public IGDIntervalZone addZone(Well w, IGDIntervalZone.Builder b) throws SQLException, SBException, InvalidFieldException {
        // Validation comes first, so a bad builder throws before any ID is drawn or any row is
        // written.
        b.validate(w);
        // ID 0 is a placeholder; insertZone gives the zone its real zone_id.
        IGDIntervalZone z = new IGDIntervalZone(db, w.getWellID(), hdr.getInterpID(), 0, b, b.audit);
        insertZone(z);
        zones.add(z);
        zones.sort(BY_TOP);
        return z;
    }

    private void insertZone(IGDIntervalZone z) throws SQLException {
        // The table must match the one load and deleteZoneRow use for the type: IGD_LSTRAT for
        // type 2 and IGD for all others.
        String table = z.getIGDType() == 2 ? "IGD_LSTRAT" : "IGD";
        // An ID is drawn even when disconnected, so zones kept only in memory still get distinct
        // IDs; STORED is set only when the row is written.
        z.zoneID = IGDScheme.nextID(db, table, "zone_id", null);
        if (db.isConnected()) {
            insert(table, "zone_id,well_id,interp_id,igd_type,sch_id,top_id,base_id,upp_zone,low_zone,upp_inf,low_inf,qu,ql,top_bnd,"
                    + "base_bnd,hier,comments", z.getAudit(), z.zoneID, z.getWellID(), z.getInterpID(), z.getIGDType(), z.getSchID(),
                    IGDInterval.sampID(z.getTopSample()), IGDInterval.sampID(z.getBaseSample()), z.getUppZone(), z.getLowZone(),
                    z.getUppInf(), z.getLowInf(), yn(z.isQUzone()), yn(z.isQLzone()), z.getTopBnd(), z.getBaseBnd(), z.getHier(),
                    z.getComments());
            z.setStatus(SbugsStatus.STORED);
        }
    }

    private void deleteZoneRow(IGDIntervalZone z) throws SQLException {
        if (db.isConnected()) {
            IGDScheme.update(db, "DELETE FROM " + db.DBTableName(z.getIGDType() == 2 ? "IGD_LSTRAT" : "IGD") + " WHERE zone_id=?",
                    z.zoneID);
        }
    }

    /**
     * Changes a zone to a builder's values (stored, not committed). The zone keeps its identity;
     * notify tells the observers with the zone, and checkSamples checks the samples first.
     */
    public void updateZone(IGDIntervalZone zone, IGDIntervalZone.Builder b, Well w, boolean notify, boolean keepSamples)
            throws SQLException, SBException, InvalidFieldException {
        // keepSamples skips the builder's sample checks, for callers that leave the samples as
        // they are.
        if (!keepSamples) {
            b.validate(w);
        }
        zone.setValues(b);
        // The row is rewritten as a delete and an insert, so the zone keeps its object identity
        // but gets a new zone_id.
        deleteZoneRow(zone);
        insertZone(zone);
        zones.sort(BY_TOP);
        if (notify) {
            notifyObservers(zone);
        }
    }

    /** Deletes zones (not committed). */
    public void deleteZones(Well w, List<IGDIntervalZone> list) throws SQLException, SBException {
        // Iterating over a copy lets the caller pass a list that the removals change.
        for (IGDIntervalZone z : new ArrayList<>(list)) {
            deleteZoneRow(z);
            zones.remove(z);
        }
    }

    /**
     * Moves the ends of the zones of a type (and scheme, for biozones) at one sample to another
     * sample (stored, not committed); undoing moves them back. A move that would put a zone's top
     * below its base is refused.
     */
    public UndoableEdit updateIntervalBoundary(Sample from, Sample to, int wellID, int igdType, int schID)
            throws SQLException, SBException, SBPermissionException, InvalidFieldException {
        // The write check comes before any change, so a refused user alters nothing.
        checkWrite();
        List<IGDIntervalZone> affected = new ArrayList<>();
        // Only biozones (type 4) are limited to the given scheme; for every other type, zones of
        // all schemes at the sample move together.
        for (IGDIntervalZone z : getIGDList(igdType, igdType == 4 ? schID : 0)) {
            if (z.getTopSample() == from || z.getBaseSample() == from) {
                // Each affected zone is validated with its new ends before anything moves, so one
                // invalid zone throws and leaves every row unchanged.
                IGDIntervalZone.Builder.copyOf(z, z.getSchID()).topSample(z.getTopSample() == from ? to : z.getTopSample())
                        .baseSample(z.getBaseSample() == from ? to : z.getBaseSample()).validate(well);
                affected.add(z);
            }
        }
        // The edit records which ends sit at from before the move, and then performs it, so the
        // returned edit is already done.
        BoundaryEdit edit = new BoundaryEdit(affected, from, to);
        edit.move(from, to);
        return edit;
    }

    /** Moves interval ends from one sample to another; undo moves them back. */
    private class BoundaryEdit extends AbstractUndoableEdit {
        private final List<? extends IGDInterval> items;
        /**
         * Per item, a top and a base flag telling which ends were at from when the edit was made.
         * After the move those ends point at to, so the flags, not a sample comparison, decide
         * what undo moves back.
         */
        private final boolean[][] ends;
        private final Sample from;
        private final Sample to;

        BoundaryEdit(List<? extends IGDInterval> items, Sample from, Sample to) {
            this.items = items;
            this.from = from;
            this.to = to;
            ends = new boolean[items.size()][];
            for (int i = 0; i < items.size(); i++) {
                ends[i] = new boolean[]{items.get(i).getTopSample() == from, items.get(i).getBaseSample() == from};
            }
        }

        /**
         * Only flagged ends change, and they are set to the second sample; redo passes to and undo
         * passes from. Example: a zone whose base was at from gets its base set to to on redo and
         * back to from on undo, while its top is never touched.
         */
        void move(Sample a, Sample b) throws SQLException {
            for (int i = 0; i < items.size(); i++) {
                IGDInterval item = items.get(i);
                Sample top = ends[i][0] ? b : item.getTopSample();
                Sample base = ends[i][1] ? b : item.getBaseSample();
                if (item instanceof IGDIntervalZone) {
                    IGDIntervalZone z = (IGDIntervalZone) item;
                    IGDIntervalZone.Builder builder;
                    try {
                        // copyOf's SBException is wrapped as SQLException so move has one checked
                        // exception, which undo and redo turn into their Swing exceptions.
                        builder = IGDIntervalZone.Builder.copyOf(z, z.getSchID()).topSample(top).baseSample(base);
                    } catch (SBException e) {
                        throw new SQLException(e.getMessage(), e);
                    }
                    z.setValues(builder);
                    // Each move rewrites the row, delete then insert, so the zone gets a new
                    // zone_id on every move, undo and redo.
                    deleteZoneRow(z);
                    insertZone(z);
                } else {
                    // The items are either zones or palaeoenvironment intervals, since only
                    // updateIntervalBoundary and updateEnvBoundary create this edit.
                    IGDIntervalEnv e = (IGDIntervalEnv) item;
                    e.setSamples(top, base);
                    deleteEnvRow(e);
                    insertEnv(e);
                }
            }
            // Both lists are re-sorted because moved ends change the top depths.
            zones.sort(BY_TOP);
            envs.sort(BY_TOP);
        }

        @Override
        public void undo() throws CannotUndoException {
            // The superclass checks that the edit can be undone and throws CannotUndoException
            // otherwise, before any row is touched.
            super.undo();
            try {
                move(to, from);
            } catch (SQLException e) {
                // A database failure part way through leaves the items already moved; it is
                // reported as CannotUndoException.
                throw new CannotUndoException();
            }
        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();
            try {
                move(from, to);
            } catch (SQLException e) {
                throw new CannotRedoException();
            }
        }

        @Override
        public String getPresentationName() {
            return "Move boundary";
        }
    }

    // ================================================================ palaeoenvironments

    public List<IGDIntervalEnv> getEnvs() {
        return envs;
    }

    /** The environment scheme of the intervals (of the first), or null. */
    public EnvScheme getEnvScheme() throws SQLException {
        // Only the first interval's scheme is returned, with no look at the others.
        return envs.isEmpty() ? null : envs.get(0).getScheme();
    }

    /** Adds an interval (stored, not committed). */
    public IGDIntervalEnv addEnv(Sample top, Sample base, int envSchID, int[] classes, int qual, String comments)
            throws SQLException {
        // The interval is built with ID 0 and a new Audit; insertEnv assigns env_id and writes the
        // row.
        IGDIntervalEnv e = new IGDIntervalEnv(db, well.getWellID(), hdr.getInterpID(), 0, top, base, db.getEnvScheme(envSchID), classes, qual,
                comments, new Audit());
        insertEnv(e);
        envs.add(e);
        envs.sort(BY_TOP);
        return e;
    }

    private void insertEnv(IGDIntervalEnv e) throws SQLException {
        // As with zones, an ID is drawn even when disconnected, and STORED is set only after the
        // row is written.
        e.envID = IGDScheme.nextID(db, "IGD_ENV", "env_id", null);
        if (db.isConnected()) {
            int[] c = e.getClasses();
            insert("IGD_ENV", "env_id,well_id,interp_id,envsch_id,top_id,base_id,up,ud,lp,ld,qual,comments", e.getAudit(), e.envID,
                    e.getWellID(), e.getInterpID(), e.getSchID(), IGDInterval.sampID(e.getTopSample()),
                    IGDInterval.sampID(e.getBaseSample()), c[0], c[1], c[2], c[3], e.getQual(), e.getComments());
            e.setStatus(SbugsStatus.STORED);
        }
    }

    private void deleteEnvRow(IGDIntervalEnv e) throws SQLException {
        if (db.isConnected()) {
            IGDScheme.update(db, "DELETE FROM " + db.DBTableName("IGD_ENV") + " WHERE env_id=?", e.envID);
        }
    }

    /**
     * Iterating over a copy allows passing getEnvs() itself, as deleteLinkData does.
     */
    public void deleteEnvs(List<IGDIntervalEnv> list, int wellID) throws SQLException {
        for (IGDIntervalEnv e : new ArrayList<>(list)) {
            deleteEnvRow(e);
            envs.remove(e);
        }
    }

    /**
     * Stores workspace intervals in this (database) interpretation (not committed): samples and
     * scheme are taken through their links to the database.
     */
    public void storeEnvs(List<IGDIntervalEnv> wsEnvs, int wellID) throws SQLException, SBException {
        for (IGDIntervalEnv ws : wsEnvs) {
            EnvScheme scheme = ws.getScheme();
            // The database scheme's ID comes from the workspace scheme's link; without a link the
            // interval's own scheme ID is used.
            int schID = scheme != null && scheme.getLink() != null ? scheme.getLink().getID() : ws.getSchID();
            int[] c = ws.getClasses();
            // Class indices are translated only when the link is a different scheme object. An
            // index with no mapped term keeps its value, so the four classes keep their positions.
            if (scheme != null && scheme.getLink() != null && scheme.getLink() != scheme) {
                for (int i = 0; i < 4; i++) {
                    Integer j = scheme.getLinkTermIndex(c[i]);
                    c[i] = j != null ? j : c[i];
                }
            }
            // Both samples go through dbSample, which throws SBException when a workspace sample
            // has neither a link nor a database sample of the same type and depth; intervals
            // before that one are already stored.
            IGDIntervalEnv e = addEnv(dbSample(ws.getTopSample()), dbSample(ws.getBaseSample()), schID, c, ws.getQual(),
                    ws.getComments());
            // Linking the workspace interval to the new database one lets updateEnvStatus find it
            // later.
            ws.setLink(e);
        }
    }

    /** Moves the ends of the intervals at one sample to another (stored, not committed). */
    public UndoableEdit updateEnvBoundary(Sample from, Sample to, int wellID) throws SQLException, SBPermissionException {
        // Unlike zones, intervals are not filtered by scheme or checked before the move: every
        // interval with an end at from moves.
        checkWrite();
        List<IGDIntervalEnv> affected = select(envs, e -> e.getTopSample() == from || e.getBaseSample() == from);
        BoundaryEdit edit = new BoundaryEdit(affected, from, to);
        edit.move(from, to);
        return edit;
    }

    // ================================================================ events

    public List<WellEvent> getEvents() {
        return events;
    }

    /** The events by sample depth, tops before bases at one depth. */
    public List<WellEvent> getEventsByDepth() {
        List<WellEvent> list = new ArrayList<>(events);
        // Ties at one depth are ordered by the event type's enum order.
        list.sort(Comparator.comparingDouble((WellEvent e) -> depth(e.getSample())).thenComparing(WellEvent::getTypeObj));
        return list;
    }

    /** Adds an event (stored, not committed); an event of the same type is not added twice. */
    public WellEvent addEvent(Well w, WellEvent.Builder b) throws SQLException, InvalidFieldException {
        // Validation runs first, and the duplicate test follows, so neither writes anything on
        // failure.
        b.validate();
        for (WellEvent e : events) {
            // The same dictionary event may be in the well once as a top and once as a base; only
            // the same event with the same type is refused. Events are compared by object
            // identity.
            if (e.getEvent() == b.getEvent() && e.getTypeObj() == b.getType()) {
                throw new InvalidFieldException("'" + b.getType() + " " + b.getEvent() + "' is already in the well.");
            }
        }
        // Builders without an audit get a new one, so the insert always has audit values.
        if (b.audit == null) {
            b.audit = new Audit();
        }
        WellEvent e = new WellEvent(db, w.getWellID(), hdr.getInterpID(), b);
        if (db.isConnected()) {
            // Column names and values are given in the same order, since insert binds them by
            // position; a discipline of char 0 is stored as NULL.
            insert("EVENTS", "well_id,interp_id,ev_id,ev_type,samp_id,conf,qualifier,comments,err_minus,err_plus,disc_id,analyst",
                    e.getAudit(), e.getWellID(), e.getInterpID(), e.getEvent().getEvID(), e.getTypeObj().name(), e.getSampID(),
                    e.getConfidence().getDBint(), b.qualifier, e.getComments(), e.getErrMinus(), e.getErrPlus(),
                    e.getDiscID() != 0 ? String.valueOf(e.getDiscID()) : null, e.getAnalyst());
        }
        events.add(e);
        events.sort(Comparator.comparingDouble(x -> depth(x.getSample())));
        return e;
    }

    /** Deletes events (not committed). */
    public void deleteEvents(List<WellEvent> list) throws SQLException {
        for (WellEvent e : new ArrayList<>(list)) {
            if (db.isConnected()) {
                // Events have no ID of their own, so the row is found by well, version, dictionary
                // event and type together.
                IGDScheme.update(db, "DELETE FROM " + db.DBTableName("EVENTS") + " WHERE well_id=? AND interp_id=? AND ev_id=?"
                        + " AND ev_type=?", e.getWellID(), e.getInterpID(), e.getEvent().getEvID(), e.getTypeObj().name());
            }
            events.remove(e);
        }
    }

    /**
     * Generates events from the occurrences of taxa in the analyses of the given analyst headers:
     * the highest occurrence of a taxon gives a top (fdo), its lowest a base (ldo). Occurrences
     * are limited to sample types, a depth range and disciplines, and reworked, caved or
     * questionable ones may be left out. With a composite standard only taxa with events in it
     * are used; with synonyms, junior synonyms count as their senior (preferred) taxon in the
     * synonym scheme. Dictionary events are made for taxa without one (their builders are added
     * to nonInserts when a differently based event of the name is in the way); events the well
     * already has are kept. Returns the number of events added (stored, not committed).
     */
    public int generateEvents(Well w, List<AnalystHeader> headers, boolean fdo, boolean ldo, EnumSet<SampleType> sampleTypes,
            Double depthFrom, Double depthTo, EnumSet<Discipline> discs, boolean reworked, boolean caved, boolean questionable,
            CompositeStandard std, boolean synonyms, int synSchID, List<SBEvent.Builder> nonInserts, boolean comments)
            throws SQLException, SBException, util.SBPermissionException {
        // A LinkedHashMap keeps taxa in first-seen order, which is the order their events are
        // added. Each value holds the shallowest sample at [0] and the deepest at [1].
        Map<Taxon, Sample[]> ranges = new LinkedHashMap<>();
        Map<Taxon, String> notes = new HashMap<>();
        for (Sample sample : w.getSamples()) {
            // An empty sampleTypes set admits every type, and a null depth bound leaves that side
            // open.
            if (!sampleTypes.isEmpty() && !sampleTypes.contains(sample.getType())) {
                continue;
            }
            double d = sample.getDepth();
            if ((depthFrom != null && d < depthFrom) || (depthTo != null && d > depthTo)) {
                continue;
            }
            for (Smpdtl dtl : sample.getAnalyses()) {
                // Analyses outside the given analyst headers are skipped, and a null or empty
                // discipline set admits every discipline.
                if (!headers.contains(dtl.getHeader()) || (discs != null && !discs.isEmpty() && !discs.contains(dtl.getDiscipline()))) {
                    continue;
                }
                for (TaxonOcc occ : dtl.getOccurUnsorted()) {
                    if ((!reworked && occ.getReworked()) || (!caved && occ.getCaved()) || (!questionable && occ.getQuestionable())) {
                        continue;
                    }
                    // With synonyms, occurrences of every junior taxon are pooled under the
                    // preferred taxon of synSchID, so one range covers them all.
                    Taxon t = synonyms ? occ.getTaxon().getPreferred(synSchID) : occ.getTaxon();
                    Sample[] r = ranges.computeIfAbsent(t, k -> new Sample[2]);
                    // Strict comparisons keep the first sample seen at an equal depth. Example:
                    // occurrences at 1350, 1200 and 1500 m give [0] at 1200 and [1] at 1500.
                    if (r[0] == null || d < r[0].getDepth()) {
                        r[0] = sample;
                    }
                    if (r[1] == null || d > r[1].getDepth()) {
                        r[1] = sample;
                    }
                    if (comments && occ.getComment() != null && !occ.getComment().isEmpty()) {
                        // A comment is appended after "; " unless it is already contained in the
                        // text so far. Example: "rare", then "common" gives "rare; common", and a
                        // further "rare" leaves it unchanged.
                        notes.merge(t, occ.getComment(), (a, b) -> a.contains(b) ? a : a + "; " + b);
                    }
                }
            }
        }
        if (std != null) {
            // The standard's events are loaded once here, not for each taxon in the loop.
            std.loadEvents();
        }
        int nAdded = 0;
        for (Map.Entry<Taxon, Sample[]> entry : ranges.entrySet()) {
            Taxon taxon = entry.getKey();
            // A taxon is used only if some event of the standard has its species ID.
            if (std != null && std.getEvents().stream().noneMatch(e -> e.getEvent().getSpecID() == taxon.getSpecID())) {
                continue;
            }
            SBEvent event = db.getSBEventGenerate(taxon.getSpecID());
            if (event == null) {
                SBEvent.Builder b = new SBEvent.Builder().name(taxon.toString(false, false, false)).taxon(taxon).isGenerate(true);
                // When a dictionary event of that name already exists with another basis, the
                // builder goes to nonInserts and the whole taxon is skipped, top and base alike.
                int id = SBEvent.getSBEventSQL(db, b.getName());
                if (id > 0) {
                    nonInserts.add(b);
                    continue;
                }
                event = db.addSBEvent(b);
            }
            // The top is handled before the base. fdo and ldo switch each one on, and an event the
            // well already has is skipped without error.
            for (SBEvent.EventType type : new SBEvent.EventType[]{SBEvent.EventType.TOP, SBEvent.EventType.BASE}) {
                if ((type == SBEvent.EventType.TOP && !fdo) || (type == SBEvent.EventType.BASE && !ldo)) {
                    continue;
                }
                final SBEvent ev = event;
                if (events.stream().anyMatch(e -> e.getEvent() == ev && e.getTypeObj() == type)) {
                    continue;
                }
                // A top is placed at the shallowest sample of the range and a base at the deepest.
                Sample s = entry.getValue()[type == SBEvent.EventType.TOP ? 0 : 1];
                try {
                    addEvent(w, new WellEvent.Builder(event, type, s).comments(notes.get(taxon)).disc(taxon.getDisc() != null
                            ? taxon.getDisc().getChar() : 0));
                    nAdded++;
                } catch (InvalidFieldException e) {
                    nonInserts.add(new SBEvent.Builder().name(event.getName()));
                }
            }
        }
        return nAdded;
    }

    // ================================================================ sequence stratigraphic picks

    public List<SQPick> getSQPicks() {
        return picks;
    }

    /** The picks of the surfaces of a scheme. */
    public List<SQPick> getSQPicks(int schID) {
        // Picks are matched by their surface's scheme ID; 0 matches only surfaces whose scheme ID
        // is 0.
        return select(picks, p -> p.getSurface().getSchID() == schID);
    }

    /** A view of the picks (type 21) of a scheme (0: all), for tables. */
    public InterpListViewer<SQPick> getInterpListViewer(int type, int schID) {
        // With schID above 0 the viewer gets a filtered copy; otherwise it gets the live picks
        // list.
        return new InterpListViewer<>(schID > 0 ? getSQPicks(schID) : picks);
    }

    /** Adds a pick (stored, not committed); a surface is picked once in a well. */
    public SQPick addSQPick(Well w, SQPick.Builder b) throws SQLException, InvalidFieldException {
        b.validate();
        for (SQPick p : picks) {
            // Surfaces are compared by identity: the same surface may be picked only once,
            // whatever the sample.
            if (p.getSurface() == b.getSurface()) {
                throw new InvalidFieldException("'" + b.getSurface() + "' is already picked in the well.");
            }
        }
        if (b.audit == null) {
            b.audit = new Audit();
        }
        // The pick is built with ID 0; insertPick assigns pick_id and adds it to the list.
        SQPick p = new SQPick(db, w.getWellID(), hdr.getInterpID(), 0, b);
        insertPick(p, b);
        return p;
    }

    public SQPick addSQPick(Well w, Sample sample, Surface surface, String infName, boolean questionable, int bnd)
            throws SQLException, InvalidFieldException, SBPermissionException {
        return addSQPick(w, new SQPick.Builder(db, surface, sample, bnd).informalName(infName).questionable(questionable));
    }

    /** Stores a new pick (not committed) and adds it to the picks in depth order. */
    private void insertPick(SQPick p, SQPick.Builder b) throws SQLException {
        // Unlike addZone and addEnv, the new pick is added to the list and sorted inside this
        // helper, so swapPick gets that too.
        p.pickID = IGDScheme.nextID(db, "SQPICK", "pick_id", null);
        if (db.isConnected()) {
            insert("SQPICK", "pick_id,well_id,interp_id,surface_id,samp_id,bnd,questionable,observed,inf_name,qualifier", p.getAudit(),
                    p.pickID, p.getWellID(), p.getInterpID(), p.getSurfaceID(), IGDInterval.sampID(p.getSample()), p.getBndInt(),
                    yn(p.isQuestionable()), yn(p.isObserved()), p.getInfName(), b.qualifier);
        }
        picks.add(p);
        picks.sort(Comparator.comparingDouble(x -> depth(x.getSample())));
    }

    /** Deletes a pick's row (not committed) and removes it from the picks. */
    private void deletePick(SQPick p) throws SQLException {
        // The row is found by pick_id, so a pick that was never inserted has nothing to delete; it
        // is still dropped from the list.
        if (db.isConnected()) {
            IGDScheme.update(db, "DELETE FROM " + db.DBTableName("SQPICK") + " WHERE pick_id=?", p.pickID);
        }
        picks.remove(p);
    }

    /** Deletes picks (not committed). */
    public void delete(List<SQPick> list, int wellID) throws SQLException, SBPermissionException {
        checkWrite();
        for (SQPick p : new ArrayList<>(list)) {
            deletePick(p);
        }
    }

    /** Moves the picks at one sample to another (stored, not committed), as an undoable edit. */
    public InterpEdit<SQPick> updateSQPick(Well w, Sample from, Sample to) throws SQLException, SBException, SBPermissionException {
        checkWrite();
        SQPick old = null;
        for (SQPick p : picks) {
            // The picks are in depth order, so the first pick at from is taken; a second pick at
            // the same sample stays where it is.
            if (p.getSample() == from) {
                old = p;
                break;
            }
        }
        if (old == null) {
            throw new SBException("No pick at sample " + from);
        }
        // The edit starts with after set to null. swapPick then deletes the old pick and stores a
        // copy at to, and the pick it returns becomes the edit's after.
        ItemEdit<SQPick> edit = new ItemEdit<>("Move pick", old, null, this::swapPick);
        // The pick passed in only carries the values; swapPick stores its own copy with a new
        // pick_id, and that copy is the one kept.
        edit.setAfter(swapPick(old, new SQPick(db, old.getWellID(), old.getInterpID(), 0, copy(old).sample(to))));
        return edit;
    }

    private SQPick.Builder copy(SQPick p) {
        // The builder takes the surface, sample, boundary, flags, informal name and audit; the
        // caller changes the sample when it moves the pick.
        return new SQPick.Builder(db, p.getSurface(), p.getSample(), p.getBndInt()).questionable(p.isQuestionable())
                .observed(p.isObserved()).informalName(p.getInfName()).audit(p.getAudit());
    }

    /**
     * Either argument may be null: only remove means a delete, only insert means an add. The pick
     * returned is a new object, not the one passed in.
     */
    private SQPick swapPick(SQPick remove, SQPick insert) throws SQLException {
        if (remove != null) {
            deletePick(remove);
        }
        if (insert != null) {
            SQPick.Builder b = copy(insert);
            SQPick p = new SQPick(db, insert.getWellID(), insert.getInterpID(), 0, b);
            insertPick(p, b);
            return p;
        }
        return null;
    }

    // ================================================================ biostratigraphic comments

    /** All biostratigraphic comments. */
    public List<Biocom> getComments() {
        return biocoms;
    }

    /** The comments of a discipline. */
    public List<Biocom> getComments(char discID) {
        // Comments are selected by discipline character, so comments whose discipline character is
        // 0 are found only with 0.
        return select(biocoms, b -> b.getDiscID() == discID);
    }

    /** An undoable change of a comment; getBiocom gives the comment after the change. */
    public class BiocomEdit extends InterpEdit<Biocom> {
        BiocomEdit(String name, Biocom before, Biocom after) {
            super(WellInterp.this, name, before, after);
        }

        @Override
        protected Biocom swap(Biocom current, Biocom replacement) throws SQLException {
            // Undo and redo reach swapBiocom through this method, which rewrites the row for every
            // swap.
            return swapBiocom(current, replacement);
        }

        public Biocom getBiocom() {
            return after;
        }
    }

    public BiocomEdit addBiocom(Biocom.Builder b, int wellID) throws SQLException, InvalidFieldException {
        b.validate();
        // The edit has no before item, so undoing it only removes the new comment.
        return new BiocomEdit("Add comment", null, insertBiocom(b, wellID, new Audit()));
    }

    public BiocomEdit updateBiocom(Biocom old, Biocom.Builder b, int wellID) throws SQLException, SBException {
        // Validation errors are rethrown as SBException, whose message is the same.
        try {
            b.validate();
        } catch (InvalidFieldException e) {
            throw new SBException(e.getMessage(), e);
        }
        // The old row goes before the new one is written. The new comment gets a new com_id and
        // keeps the old audit.
        deleteBiocoms(Collections.singletonList(old), wellID);
        return new BiocomEdit("Change comment", old, insertBiocom(b, wellID, old.getAudit()));
    }

    public BiocomEdit deleteBiocom(Biocom old, int wellID) throws SQLException {
        deleteBiocoms(Collections.singletonList(old), wellID);
        return new BiocomEdit("Delete comment", old, null);
    }

    /** Deletes comments (not committed). */
    public void deleteBiocoms(List<Biocom> list, int wellID) throws SQLException {
        // Iterating over a copy allows passing getComments() itself, since each pass removes from
        // biocoms.
        for (Biocom b : new ArrayList<>(list)) {
            if (db.isConnected()) {
                IGDScheme.update(db, "DELETE FROM " + db.DBTableName("BCMMNTS") + " WHERE com_id=?", b.comID);
            }
            biocoms.remove(b);
        }
    }

    private Biocom insertBiocom(Biocom.Builder b, int wellID, Audit audit) throws SQLException {
        // The ID is drawn before the comment is built, even when disconnected; the discipline is
        // written as a one-character string.
        Biocom c = new Biocom(db, wellID, hdr.getInterpID(), IGDScheme.nextID(db, "BCMMNTS", "com_id", null), b, audit);
        if (db.isConnected()) {
            insert("BCMMNTS", "com_id,well_id,interp_id,disc_id,analyst,top_id,base_id,comments,source", c.getAudit(), c.comID, wellID,
                    hdr.getInterpID(), String.valueOf(c.getDiscID()), c.getAnalyst(), IGDInterval.sampID(c.getTopSample()),
                    IGDInterval.sampID(c.getBaseSample()), c.getText(), c.getSource());
        }
        biocoms.add(c);
        biocoms.sort(BY_TOP);
        return c;
    }

    private Biocom swapBiocom(Biocom remove, Biocom insert) throws SQLException {
        if (remove != null) {
            deleteBiocoms(Collections.singletonList(remove), remove.getWellID());
        }
        // The comment is rebuilt through Builder.copyOf, so a new object with a new com_id goes
        // into the list, and the old audit goes with it.
        return insert != null ? insertBiocom(Biocom.Builder.copyOf(insert, db), insert.getWellID(), insert.getAudit()) : null;
    }

    /**
     * Stores a workspace interpretation's comments of a discipline in this (database)
     * interpretation (not committed), with samples and analysts taken through their links.
     */
    public void storeComments(WellInterp ws, int wellID, char discID) throws SQLException, SBException {
        // Here this is the database interpretation and ws the workspace one; comments already
        // STORED are skipped, so calling twice stores nothing twice.
        for (Biocom c : ws.getComments(discID)) {
            if (c.getStatus() == SbugsStatus.STORED) {
                continue;
            }
            // The analyst is taken through the workspace user's link; with no user or no link it
            // becomes 0.
            Userdef analyst = c.getAnalyst() != 0 ? ws.db.getUser(c.getAnalyst()) : null;
            int analystID = analyst != null && analyst.getLink() != null ? analyst.getLink().getUsrID() : 0;
            Biocom.Builder b = new Biocom.Builder(db, c.getDiscipline(), analystID, dbSample(c.getTopSample()), c.getText())
                    .baseSample(dbSample(c.getBaseSample())).source(c.getSource());
            // The audit is converted from the workspace model to this one, and the workspace
            // comment is then marked STORED, since comments have no link.
            insertBiocom(b, wellID, new Audit(db, ws.db, c.getAudit()));
            c.setStatus(SbugsStatus.STORED);
        }
    }

    // ================================================================ interpretation comments, headers, faults

    public List<Intcom> getIntcoms() {
        return intcoms;
    }

    /** The interpretation comments of an IGD type's column. */
    public List<Intcom> getIntcoms(int igdType) {
        return select(intcoms, c -> c.getIGDType() == igdType);
    }

    /** Adds an interpretation comment (stored, not committed). */
    public Intcom addIntcom(Intcom.Builder b) throws SQLException {
        // Comments are added under this interpretation's well, and their ID is drawn even when
        // disconnected.
        Intcom c = new Intcom(db, well.getWellID(), hdr.getInterpID(), IGDScheme.nextID(db, "INTCMMNTS", "com_id", null), b,
                new Audit());
        if (db.isConnected()) {
            insert("INTCMMNTS", "com_id,well_id,interp_id,igd_type,top_depth,base_depth,comments", c.getAudit(), c.comID,
                    c.getWellID(), c.getInterpID(), c.getIGDType(), c.getTopDepth(), c.getBaseDepth(), c.getComments());
        }
        intcoms.add(c);
        intcoms.sort(Comparator.comparingDouble(Intcom::getTopDepth));
        return c;
    }

    /** Deletes interpretation comments (not committed). */
    public void deleteIntcoms(List<Intcom> list) throws SQLException {
        // Iterating over a copy allows passing getIntcoms() itself.
        for (Intcom c : new ArrayList<>(list)) {
            if (db.isConnected()) {
                IGDScheme.update(db, "DELETE FROM " + db.DBTableName("INTCMMNTS") + " WHERE com_id=?", c.comID);
            }
            intcoms.remove(c);
        }
    }

    /** The headers of the schemes used in the well in this version. */
    public List<IGDHdr> getHeaders(int wellID) {
        // The live list is returned; callers' changes reach the interpretation directly.
        return igdHdrs;
    }

    public IGDHdr addIGDHdr(int wellID, int schID, String comments, String source, String authorised) throws SQLException {
        // A header is added without checking for one of the same scheme, so one scheme can get two
        // headers.
        if (db.isConnected()) {
            IGDScheme.update(db, "INSERT INTO " + db.DBTableName("IGD_HDR") + " (well_id,interp_id,sch_id,comments,source,authorised)"
                    + " VALUES (?,?,?,?,?,?)", wellID, hdr.getInterpID(), schID, comments, source, authorised);
        }
        IGDHdr h = new IGDHdr(schID, comments, source, authorised);
        igdHdrs.add(h);
        return h;
    }

    public void updateIGDHdr(int wellID, IGDHdr h, String comments, String source, String authorised) throws SQLException {
        if (db.isConnected()) {
            // The row is keyed by well, version and scheme; the header object changes after the
            // database does.
            IGDScheme.update(db, "UPDATE " + db.DBTableName("IGD_HDR") + " SET comments=?,source=?,authorised=? WHERE well_id=?"
                    + " AND interp_id=? AND sch_id=?", comments, source, authorised, wellID, hdr.getInterpID(), h.getSchID());
        }
        h.set(comments, source, authorised);
    }

    /** The faults picked in the well in this version. */
    public List<Fault> getFaults() throws SQLException, SBException {
        // When disconnected, an empty list is kept, so faults are never read for such an
        // interpretation.
        if (faults == null) {
            faults = db.isConnected() ? Fault.load(well, hdr.getInterpID()) : new ArrayList<>();
        }
        return faults;
    }

    // ================================================================ depth-age line

    /** The depth-age line, or null when the well has none in this version. */
    public LOC getLOC() {
        return loc;
    }

    /** Gives the well a depth-age line (stored, not committed) when it has none, and returns it. */
    public LOC addLOC(int stdID, Color colour, float lineWidth) throws SQLException {
        // An existing line is returned unchanged and the arguments are ignored; store relies on
        // this to reuse the database line.
        if (loc == null) {
            if (db.isConnected()) {
                // A standard ID of 0 or below is stored as NULL, and the colour as its RGB int,
                // which loadLOC reads back with new Color(int).
                IGDScheme.update(db, "INSERT INTO " + db.DBTableName("LOC") + " (well_id,interp_id,std_id,colour,line_width)"
                        + " VALUES (?,?,?,?,?)", well.getWellID(), hdr.getInterpID(), stdID > 0 ? stdID : null,
                        colour.getRGB(), lineWidth);
            }
            loc = new LOC(db, well.getWellID(), hdr.getInterpID(), stdID, colour, lineWidth);
        }
        return loc;
    }

    /** Adds a node to the depth-age line (stored, not committed), as an undoable edit. */
    public UndoableEdit addLOCNode(double depth, double age, int bnd, int wellID) throws SQLException, InvalidFieldException {
        checkNode(depth, age);
        // A well without a line gets one with standard 0, black and width 1 before the node is
        // added.
        LOC l = addLOC(0, Color.black, 1f);
        List<LOCNode> nodes = new ArrayList<>(l.getNodes());
        // The new node is appended to a copy of the nodes; LOCEdit applies the copy at
        // construction, so the node is stored when this returns.
        nodes.add(new LOCNode(depth, age, bnd));
        return new LOCEdit(l, nodes, wellID);
    }

    /** Changes a node of the depth-age line (stored, not committed), as an undoable edit. */
    public UndoableEdit updateLOCNode(LOCNode node, double depth, double age, int bnd, int wellID)
            throws SQLException, SBException, InvalidFieldException {
        checkNode(depth, age);
        // contains uses the node's equals, so the node must be on the line as it is now.
        if (loc == null || !loc.getNodes().contains(node)) {
            throw new SBException("The node is not on the depth-age line.");
        }
        List<LOCNode> nodes = new ArrayList<>(loc.getNodes());
        // The node is replaced at its position, keeping the other nodes in their order.
        nodes.set(nodes.indexOf(node), new LOCNode(depth, age, bnd));
        return new LOCEdit(loc, nodes, wellID);
    }

    /** Moves both nodes of the disconformity at a depth to another depth. */
    public UndoableEdit updateLOCDisconf(float oldDepth, float newDepth, int wellID)
            throws SQLException, SBException, InvalidFieldException {
        if (loc == null) {
            throw new SBException("The well has no depth-age line.");
        }
        List<LOCNode> nodes = new ArrayList<>();
        boolean found = false;
        for (LOCNode n : loc.getNodes()) {
            // Every node within 0.01 of the old depth moves, so both nodes of a disconformity,
            // which share a depth, move together. Example: nodes at 1500.004 and 1500.0 with
            // oldDepth 1500 both move to newDepth.
            if (Math.abs(n.getDepth() - oldDepth) < 0.01) {
                // Each moved node is checked with its own age, so a bad depth throws before the
                // edit is made.
                checkNode(newDepth, n.getAge());
                nodes.add(new LOCNode(newDepth, n.getAge(), n.getBnd()));
                found = true;
            } else {
                nodes.add(n);
            }
        }
        if (!found) {
            throw new SBException("No disconformity at " + oldDepth + " m.");
        }
        return new LOCEdit(loc, nodes, wellID);
    }

    private static void checkNode(double depth, double age) throws InvalidFieldException {
        // A negative age or a NaN depth is refused; an age of 0 and any finite depth pass.
        if (age < 0) {
            throw new InvalidFieldException("A node cannot have a negative age.");
        }
        if (Double.isNaN(depth)) {
            throw new InvalidFieldException("A node needs a depth.");
        }
    }

    /** Replaces the nodes of a depth-age line; undo puts the old ones back. */
    private class LOCEdit extends AbstractUndoableEdit {
        private final LOC line;
        /**
         * A snapshot of the nodes taken before apply runs, so undo can restore them.
         */
        private final List<LOCNode> before;
        private final List<LOCNode> after;
        private final int wellID;

        /**
         * The constructor applies the change. Creating the edit is the change, and store relies on
         * this without keeping the edit.
         */
        LOCEdit(LOC line, List<LOCNode> after, int wellID) throws SQLException {
            this.line = line;
            this.before = new ArrayList<>(line.getNodes());
            this.after = after;
            this.wellID = wellID;
            apply(after);
        }

        private void apply(List<LOCNode> nodes) throws SQLException {
            // Memory is changed first and then the node rows are rewritten from it, so the stored
            // order is the line's order after setNodes.
            line.setNodes(nodes);
            if (db.isConnected()) {
                // All node rows of the well and version are deleted and written again, numbered
                // from 0, which keeps node_no in step with the order load reads.
                IGDScheme.update(db, "DELETE FROM " + db.DBTableName("LOCNODE") + " WHERE well_id=? AND interp_id=?", wellID,
                        hdr.getInterpID());
                int i = 0;
                for (LOCNode n : line.getNodes()) {
                    IGDScheme.update(db, "INSERT INTO " + db.DBTableName("LOCNODE") + " (well_id,interp_id,node_no,depth,age,bnd)"
                            + " VALUES (?,?,?,?,?,?)", wellID, hdr.getInterpID(), i++, n.getDepth(), n.getAge(), n.getBnd());
                }
            }
        }

        @Override
        public void undo() throws CannotUndoException {
            super.undo();
            try {
                // Undo re-applies the earlier snapshot, rewriting every node row.
                apply(before);
            } catch (SQLException e) {
                throw new CannotUndoException();
            }
        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();
            try {
                apply(after);
            } catch (SQLException e) {
                throw new CannotRedoException();
            }
        }

        @Override
        public String getPresentationName() {
            return "Change depth-age line";
        }
    }

    /** Copies a database interpretation's depth-age line into this workspace interpretation. */
    public void fillLOC(WellInterp dbInterp) {
        LOC dbLoc = dbInterp != null ? dbInterp.getLOC() : null;
        // With no database line, the workspace line is left as it is.
        if (dbLoc != null) {
            // The copy belongs to this well and version but keeps the database line's standard,
            // colour and width.
            loc = new LOC(db, well.getWellID(), hdr.getInterpID(), dbLoc.getStdID(), dbLoc.getColour(), dbLoc.getLineWidth());
            loc.setNodes(dbLoc.getNodes());
        }
    }

    // ================================================================ data present

    /**
     * The organiser data type of interpretation data placed at a sample (zone or interval ends,
     * events, picks, comments), 0 when there is none.
     */
    public int getSampleDataType(Sample sample) {
        // The first match wins, in this order: zone ends, interval ends, events, picks and
        // comments. A sample with both a zone end and an event reports the zone type.
        for (IGDIntervalZone z : zones) {
            if (z.getTopSample() == sample || z.getBaseSample() == sample) {
                return IGDInterval.igdType2dType(z.getIGDType());
            }
        }
        for (IGDIntervalEnv e : envs) {
            if (e.getTopSample() == sample || e.getBaseSample() == sample) {
                // 15, 16 and 14 are the same codes fillData and unloadData use for intervals,
                // events and picks.
                return 15;
            }
        }
        for (WellEvent e : events) {
            if (e.getSample() == sample) {
                return 16;
            }
        }
        for (SQPick p : picks) {
            if (p.getSample() == sample) {
                return 14;
            }
        }
        for (Biocom b : biocoms) {
            if (b.getTopSample() == sample || b.getBaseSample() == sample) {
                // A comment with no discipline reports 3.
                return b.getDiscipline() != null ? SBdb.getBSint(b.getDiscipline()) : 3;
            }
        }
        return 0;
    }

    /**
     * Puts the items at a sample merged into another at that sample, in memory (Sample.merge
     * re-points the rows); the faults are read again.
     */
    void moveSampleData(Sample from, Sample to) {
        // Intervals and both kinds of comment share the topSample and baseSample fields, so one
        // pass covers them. No row is written here.
        for (List<? extends IGDInterval> list : List.<List<? extends IGDInterval>>of(zones, envs, biocoms)) {
            for (IGDInterval i : list) {
                i.topSample = i.topSample == from ? to : i.topSample;
                i.baseSample = i.baseSample == from ? to : i.baseSample;
            }
        }
        events.stream().filter(e -> e.getSample() == from).forEach(e -> e.setSample(to));
        picks.stream().filter(p -> p.getSample() == from).forEach(p -> p.setSample(to));
        // Faults are not re-pointed; clearing them makes getFaults read them again.
        faults = null;
        // The moved items may now sit at another depth, so every list is sorted again.
        sortAll();
    }

    /**
     * Whether the interpretation has data of a kind: an IGD type (2, 3, 4, 5 environments, 10,
     * 26), 19 biocoms, 20 events, 21 picks or 22 interpretation comments.
     */
    public boolean hasData(int type) {
        switch (type) {
            // Type 5 is answered from the intervals list, not from zones of IGD type 5.
            case 5:
                return !envs.isEmpty();
            case 19:
                return !biocoms.isEmpty();
            case 20:
                return !events.isEmpty();
            case 21:
                return !picks.isEmpty();
            case 22:
                return !intcoms.isEmpty();
            default:
                // Any other number is taken as an IGD type and looked up among the zones; a number
                // no zone has gives false.
                return !getIGDList(type).isEmpty();
        }
    }

    /** Whether the interpretation has any data. */
    public boolean hasData() {
        // A line counts only when it has nodes; scheme headers and faults are not counted.
        return !zones.isEmpty() || !envs.isEmpty() || !events.isEmpty() || !picks.isEmpty() || !biocoms.isEmpty()
                || !intcoms.isEmpty() || (loc != null && loc.getSize() > 0);
    }

    // ================================================================ undoable edits of items

    @FunctionalInterface
    private interface Swapper<T> {
        /**
         * Returns the item that was inserted, which may be a new object rather than the one
         * passed.
         */
        T swap(T remove, T insert) throws SQLException;
    }

    /**
     * Delegates swap to a method reference, so one edit class serves any item type whose swap
     * helper has the Swapper shape.
     */
    private class ItemEdit<T extends InterpItem> extends InterpEdit<T> {
        private final Swapper<T> swapper;

        ItemEdit(String name, T before, T after, Swapper<T> swapper) {
            super(WellInterp.this, name, before, after);
            this.swapper = swapper;
        }

        /**
         * Lets the edit be made before the item after it exists, as updateSQPick does.
         */
        void setAfter(T item) {
            after = item;
        }

        @Override
        protected T swap(T current, T replacement) throws SQLException {
            return swapper.swap(current, replacement);
        }
    }

    // ================================================================ workspace

    /** The database sample of a workspace sample: its link, or a sample of the same depths and type. */
    private Sample dbSample(Sample ws) throws SQLException, SBException {
        // A null sample or one already of this model is returned as it is. This method is called
        // on the database interpretation, so well here is the database well.
        if (ws == null || db == ws.getDatabase()) {
            return ws;
        }
        if (ws.getLink() != null) {
            return ws.getLink();
        }
        for (Sample s : well.getSamples()) {
            // Without a link, the first sample of the same type within DepthUtils.TOLERANCE of the
            // workspace depth is taken.
            if (s.getType() == ws.getType() && Math.abs(s.getDepth() - ws.getDepth()) < DepthUtils.TOLERANCE) {
                return s;
            }
        }
        throw new SBException("Sample " + ws + " is not in well " + well);
    }

    /** The workspace well's sample of a database sample, made if missing (null for none). */
    private static Sample wsSample(Well wsWell, Sample dbSample) throws SQLException, SBException {
        // A null database sample stays null, and the callers skip items whose required sample is
        // null.
        if (dbSample == null) {
            return null;
        }
        for (Sample s : wsWell.getSamples()) {
            // A linked sample is preferred. The type-and-depth match comes next, and only when
            // both fail is a workspace sample created from the database one.
            if (s.getLink() == dbSample) {
                return s;
            }
        }
        for (Sample s : wsWell.getSamples()) {
            if (s.getType() == dbSample.getType() && Math.abs(s.getDepth() - dbSample.getDepth()) < DepthUtils.TOLERANCE) {
                return s;
            }
        }
        return Sample.wsSample((WsWell) wsWell, dbSample);
    }

    /** The database interpretation this workspace interpretation is linked to, loaded; or null. */
    private WellInterp getLinkInterp() throws SQLException, SBException {
        // Only a workspace well with a database link, in a version that has a linked version, has
        // a linked interpretation; every other case gives null.
        Well dbWell = well instanceof WsWell ? ((WsWell) well).getLink() : null;
        if (dbWell == null || hdr.getLink() == null) {
            return null;
        }
        // The database interpretation is fetched or added for the linked version and loaded on
        // each call, so callers get filled lists.
        WellInterp dbInterp = dbWell.getAddInterp(hdr.getLink());
        dbWell.loadInterp(dbInterp);
        return dbInterp;
    }

    /** Copies database events into this workspace interpretation (link: linked to them). */
    public void fillEvents(Well wsWell, boolean link, WellEvent[] dbEvents) throws SQLException, SBException {
        for (WellEvent e : dbEvents) {
            Sample s = wsSample(wsWell, e.getSample());
            // An event whose database sample is null is skipped, and so is one that already has a
            // copy linked to the same database event.
            if (s == null || events.stream().anyMatch(x -> x.getLink() == e)) {
                continue;
            }
            WellEvent.Builder b = WellEvent.Builder.copyOf(e).sample(s);
            // The dictionary event is filled into the workspace model, so the copy refers to a
            // workspace event; the audit is copied too.
            b.event = db.fillEvent(e.getDatabase(), e.getEvent());
            b.audit = new Audit(e.getAudit());
            WellEvent we = new WellEvent(db, wsWell.getWellID(), hdr.getInterpID(), b);
            if (link) {
                we.setLink(e);
            }
            events.add(we);
        }
        events.sort(Comparator.comparingDouble(x -> depth(x.getSample())));
    }

    /** Copies database zones into this workspace interpretation (link: linked to them). */
    public void fillIntervals(Well wsWell, boolean link, IGDIntervalZone[] dbZones) throws SQLException, SBException {
        for (IGDIntervalZone z : dbZones) {
            // An already linked copy is skipped first, before any sample work.
            if (zones.stream().anyMatch(x -> x.getLink() == z)) {
                continue;
            }
            Sample top = wsSample(wsWell, z.getTopSample());
            Sample base = wsSample(wsWell, z.getBaseSample());
            if (top == null || base == null) {
                continue;
            }
            // The scheme is filled into the workspace model before the copy is built, so the
            // copy's scheme ID resolves there.
            db.fillIGDScheme(z.getDatabase(), z.getSchID());
            IGDIntervalZone.Builder b = IGDIntervalZone.Builder.copyOf(z, z.getSchID()).topSample(top).baseSample(base);
            // The copy gets ID 0 and is not written anywhere; it lives only in this workspace
            // interpretation.
            IGDIntervalZone wz = new IGDIntervalZone(db, wsWell.getWellID(), hdr.getInterpID(), 0, b, new Audit(z.getAudit()));
            if (link) {
                wz.setLink(z);
            }
            zones.add(wz);
        }
        zones.sort(BY_TOP);
    }

    /** Copies database picks (and other items) into this workspace interpretation. */
    public void fillWorkspace(Well wsWell, boolean link, InterpItem[] items) throws SQLException, SBException {
        for (InterpItem item : items) {
            // Picks are copied here. Every other item type goes to its own fill method, which
            // sorts its own list.
            if (item instanceof SQPick) {
                SQPick p = (SQPick) item;
                Sample s = wsSample(wsWell, p.getSample());
                // A pick is skipped when a workspace pick of the same surface ID is already at the
                // mapped sample.
                if (s == null || picks.stream().anyMatch(x -> x.getSample() == s && x.getSurfaceID() == p.getSurfaceID())) {
                    continue;
                }
                IGDScheme scheme = db.fillIGDScheme(p.getDatabase(), p.getSurface().getSchID());
                SQPick.Builder b = copy(p).sample(s);
                // The surface is looked up by the database pick's surface ID in the filled
                // workspace scheme.
                b.surface = scheme.findSurface(p.getSurfaceID());
                b.audit = new Audit(p.getAudit());
                picks.add(new SQPick(db, wsWell.getWellID(), hdr.getInterpID(), 0, b));
            } else if (item instanceof WellEvent) {
                fillEvents(wsWell, link, new WellEvent[]{(WellEvent) item});
            } else if (item instanceof IGDIntervalZone) {
                fillIntervals(wsWell, link, new IGDIntervalZone[]{(IGDIntervalZone) item});
            } else if (item instanceof IGDIntervalEnv) {
                fillEnvs(wsWell, Collections.singletonList((IGDIntervalEnv) item), link);
            } else if (item instanceof Biocom) {
                fillBiocoms(wsWell, Collections.singletonList((Biocom) item), link);
            } else if (item instanceof Intcom) {
                fillIntcoms(wsWell, Collections.singletonList((Intcom) item));
            }
        }
        // The inline pick copies are not sorted as they are added, so the picks are sorted once
        // here.
        picks.sort(Comparator.comparingDouble(x -> depth(x.getSample())));
    }

    public void fillBiocoms(Well wsWell, List<Biocom> dbBiocoms, boolean link) throws SQLException, SBException {
        for (Biocom c : dbBiocoms) {
            Sample top = wsSample(wsWell, c.getTopSample());
            if (top == null) {
                continue;
            }
            // The analyst's user is filled into the workspace model, so the copied analyst ID
            // resolves there.
            Userdef u = c.getAnalyst() != 0 ? c.getDatabase().getUser(c.getAnalyst()) : null;
            if (u != null) {
                db.fillUser(c.getDatabase(), u.getUsrID());
            }
            Biocom.Builder b = Biocom.Builder.copyOf(c, db);
            b.topSample = top;
            b.baseSample = wsSample(wsWell, c.getBaseSample());
            Biocom wc = new Biocom(db, wsWell.getWellID(), hdr.getInterpID(), 0, b, new Audit(c.getAudit()));
            // Comments have no link, so their status tells whether the copy is in the database;
            // store skips comments marked STORED.
            wc.setStatus(link ? SbugsStatus.STORED : SbugsStatus.NOTSTORED);
            biocoms.add(wc);
        }
        biocoms.sort(BY_TOP);
    }

    public void fillIntcoms(Well wsWell, List<Intcom> dbIntcoms) {
        for (Intcom c : dbIntcoms) {
            // Depths are copied as they are, without checking for an existing copy and without
            // setting a status.
            Intcom.Builder b = new Intcom.Builder(db, c.getIGDType(), c.getTopDepth()).baseDepth(c.getBaseDepth())
                    .comments(c.getComments());
            intcoms.add(new Intcom(db, wsWell.getWellID(), hdr.getInterpID(), 0, b, new Audit(c.getAudit())));
        }
        intcoms.sort(Comparator.comparingDouble(Intcom::getTopDepth));
    }

    public void fillEnvs(Well wsWell, List<IGDIntervalEnv> dbEnvs, boolean link) throws SQLException, SBException {
        for (IGDIntervalEnv e : dbEnvs) {
            Sample top = wsSample(wsWell, e.getTopSample());
            Sample base = wsSample(wsWell, e.getBaseSample());
            if (top == null || base == null) {
                continue;
            }
            EnvScheme wsScheme = null;
            // The workspace scheme linked to the database scheme is looked for; with several, the
            // last one found wins.
            for (EnvScheme s : db.getEnvSchemes()) {
                if (s.getLink() == e.getScheme()) {
                    wsScheme = s;
                }
            }
            if (wsScheme == null) {
                // With no linked scheme, a copy of the database scheme is added to the workspace
                // model and linked back to the original.
                wsScheme = EnvScheme.createCopy(e.getScheme(), db);
                try {
                    // A permission refusal is rethrown as SBException with the same message, so
                    // callers see one exception type.
                    db.addEnvScheme(wsScheme);
                } catch (SBPermissionException pe) {
                    throw new SBException(pe.getMessage(), pe);
                }
                wsScheme.setLink(e.getScheme());
            }
            IGDIntervalEnv we = new IGDIntervalEnv(db, wsWell.getWellID(), hdr.getInterpID(), 0, top, base, wsScheme,
                    e.getClasses(), e.getQual(), e.getComments(), new Audit(e.getAudit()));
            if (link) {
                we.setLink(e);
            }
            envs.add(we);
        }
        envs.sort(BY_TOP);
    }

    /** Copies the linked database interpretation's data of the organiser data types into this workspace one. */
    public void fillData(Set<Integer> dataTypes) throws SQLException, SBException {
        WellInterp dbInterp = getLinkInterp();
        if (dbInterp == null) {
            return;
        }
        for (int type : dataTypes) {
            // Data types 10 to 13 map to IGD types through dType2IGDtype; IGD type 3 also brings
            // in the type-26 zones, the same pairing used by items and unloadData.
            if (type >= 10 && type <= 13) {
                int igdType = IGDInterval.dType2IGDtype(type);
                fillIntervals(well, true, dbInterp.getIGDList(igdType).toArray(new IGDIntervalZone[0]));
                if (igdType == 3) {
                    fillIntervals(well, true, dbInterp.getIGDList(26).toArray(new IGDIntervalZone[0]));
                }
            } else if (type == 14) {
                fillWorkspace(well, true, dbInterp.getSQPicks().toArray(new InterpItem[0]));
            } else if (type == 15) {
                fillEnvs(well, dbInterp.getEnvs(), true);
            } else if (type == 16) {
                fillEvents(well, true, dbInterp.getEvents().toArray(new WellEvent[0]));
            } else if (type == 17) {
                fillLOC(dbInterp);
            } else if (type == 18) {
                fillIntcoms(well, dbInterp.getIntcoms());
            } else if (type == 3 || type == 5 || type == 7 || type == 9) {
                // Types 3, 5, 7 and 9 are comment columns; the discipline comes from dt2discID of
                // the type minus one.
                fillBiocoms(well, dbInterp.getComments(SBdb.dt2discID(type - 1)), true);
            }
        }
        // Statuses are worked out again after filling, so the new copies show against the
        // database.
        updateStatus(well.getWellUnits());
    }

    /** Drops this workspace interpretation's data of an organiser data type. */
    public void unloadData(int dataType) {
        if (dataType >= 10 && dataType <= 13) {
            int igdType = IGDInterval.dType2IGDtype(dataType);
            // Memory only: nothing is written to either model, and the same type pairing as
            // fillData applies.
            zones.removeIf(z -> z.getIGDType() == igdType || (igdType == 3 && z.getIGDType() == 26));
        } else if (dataType == 14) {
            picks.clear();
        } else if (dataType == 15) {
            envs.clear();
        } else if (dataType == 16) {
            events.clear();
        } else if (dataType == 17) {
            loc = null;
        } else if (dataType == 18) {
            intcoms.clear();
        } else if (dataType == 3 || dataType == 5 || dataType == 7 || dataType == 9) {
            char disc = SBdb.dt2discID(dataType - 1);
            biocoms.removeIf(b -> b.getDiscID() == disc);
        }
    }

    /** Deletes the linked database interpretation's data of the data types (not committed). */
    public void deleteLinkData(Set<Integer> dataTypes) throws SQLException, SBException {
        // This works on the linked database interpretation, not on this one, and does nothing
        // without a link.
        WellInterp dbInterp = getLinkInterp();
        if (dbInterp == null) {
            return;
        }
        for (int type : dataTypes) {
            if (type >= 10 && type <= 13) {
                int igdType = IGDInterval.dType2IGDtype(type);
                // Only zones of the mapped IGD type are deleted here, without the type-26 pairing
                // used when filling.
                dbInterp.deleteZones(dbInterp.well, dbInterp.getIGDList(igdType));
            } else if (type == 14) {
                try {
                    dbInterp.delete(dbInterp.getSQPicks(), dbInterp.well.getWellID());
                } catch (SBPermissionException e) {
                    throw new SBException(e.getMessage(), e);
                }
            } else if (type == 15) {
                dbInterp.deleteEnvs(dbInterp.getEnvs(), dbInterp.well.getWellID());
            } else if (type == 16) {
                dbInterp.deleteEvents(dbInterp.getEvents());
            } else if (type == 3 || type == 5 || type == 7 || type == 9) {
                dbInterp.deleteBiocoms(dbInterp.getComments(SBdb.dt2discID(type - 1)), dbInterp.well.getWellID());
            }
        }
        updateStatus(well.getWellUnits());
    }

    /**
     * Stores the items of the data types not yet in the linked database interpretation there (not
     * committed): samples, schemes, units, surfaces and events through their links.
     */
    public void store(Set<Integer> dataTypes) throws SQLException, SBException {
        WellInterp dbInterp = getLinkInterp();
        if (dbInterp == null) {
            return;
        }
        // Statuses are brought up to date first, so items already in the database are not
        // NOTSTORED and are not stored again.
        updateStatus(well.getWellUnits());
        Well dbWell = dbInterp.well;
        try {
            for (int type : dataTypes) {
                if (type >= 10 && type <= 13) {
                    int igdType = IGDInterval.dType2IGDtype(type);
                    for (IGDIntervalZone z : zones) {
                        // Only NOTSTORED zones of the type, or of type 26 with type 3, are stored.
                        if ((z.getIGDType() != igdType && !(igdType == 3 && z.getIGDType() == 26)) || z.getStatus() != SbugsStatus.NOTSTORED) {
                            continue;
                        }
                        IGDScheme scheme = z.getScheme();
                        IGDScheme dbScheme = scheme != null ? scheme.getLink() : null;
                        if (dbScheme == null) {
                            throw new SBException("Scheme of " + z + " is not matched to a database scheme");
                        }
                        // The copy is moved to the database scheme, the database samples and the
                        // database units. addZone then validates it against the database well, so
                        // an unmatched sample or unit throws before its row is written.
                        IGDIntervalZone.Builder b = IGDIntervalZone.Builder.copyOf(z, dbScheme.getID())
                                .topSample(dbInterp.dbSample(z.getTopSample())).baseSample(dbInterp.dbSample(z.getBaseSample()))
                                .uppZone(linkUnit(scheme, z.getUppZone())).lowZone(linkUnit(scheme, z.getLowZone()));
                        // Linking the workspace zone to the stored one marks it as in the
                        // database.
                        z.setLink(dbInterp.addZone(dbWell, b));
                    }
                } else if (type == 14) {
                    for (SQPick p : picks) {
                        if (p.getStatus() != SbugsStatus.NOTSTORED) {
                            continue;
                        }
                        // A pick's surface is matched in the linked scheme by name and surface
                        // type, not by ID.
                        IGDScheme dbScheme = db.getIGDScheme(p.getSurface().getSchID()).getLink();
                        Surface dbSurface = dbScheme != null ? dbScheme.getSurface(p.getName(), p.getSurfaceType()) : null;
                        if (dbSurface == null) {
                            throw new SBException("Surface " + p.getSurface() + " is not matched to a database surface");
                        }
                        SQPick stored = dbInterp.addSQPick(dbWell, new SQPick.Builder(dbInterp.db, dbSurface,
                                dbInterp.dbSample(p.getSample()), p.getBndInt()).questionable(p.isQuestionable()).observed(p.isObserved()).informalName(p.getInfName())
                                .audit(new Audit(dbInterp.db, db, p.getAudit())));
                        p.setStatus(stored != null ? SbugsStatus.STORED : p.getStatus());
                    }
                } else if (type == 15) {
                    List<IGDIntervalEnv> toStore = new ArrayList<>();
                    for (IGDIntervalEnv e : envs) {
                        if (e.getStatus() == SbugsStatus.NOTSTORED) {
                            toStore.add(e);
                        }
                    }
                    // Intervals are collected first and stored in one call, which links each
                    // workspace interval to its new row.
                    dbInterp.storeEnvs(toStore, dbWell.getWellID());
                } else if (type == 16) {
                    for (WellEvent e : events) {
                        if (e.getStatus() != SbugsStatus.NOTSTORED) {
                            continue;
                        }
                        // An event whose dictionary event has no link cannot be stored and stops
                        // the whole store with an exception; earlier items stay stored but not
                        // committed.
                        if (e.getEvent().getLink() == null) {
                            throw new SBException("Event " + e.getEvent() + " is not matched to a database event");
                        }
                        WellEvent.Builder b = WellEvent.Builder.copyOf(e).sample(dbInterp.dbSample(e.getSample()));
                        b.event = e.getEvent().getLink();
                        b.audit = new Audit(dbInterp.db, db, e.getAudit());
                        e.setLink(dbInterp.addEvent(dbWell, b));
                    }
                } else if (type == 17 && loc != null) {
                    LOC dbLoc = dbInterp.addLOC(loc.getStdID(), loc.getColour(), loc.getLineWidth());
                    // addLOC returns the database line if one exists, and the edit replaces its
                    // nodes with the workspace nodes; the edit is not kept, so this change has no
                    // undo.
                    dbInterp.new LOCEdit(dbLoc, loc.getNodes(), dbWell.getWellID());
                } else if (type == 18) {
                    for (Intcom c : intcoms) {
                        if (c.getStatus() == SbugsStatus.NOTSTORED) {
                            dbInterp.addIntcom(new Intcom.Builder(dbInterp.db, c.getIGDType(), c.getTopDepth())
                                    .baseDepth(c.getBaseDepth()).comments(c.getComments()));
                            // Interpretation comments have no link, so STORED is set directly
                            // after the insert.
                            c.setStatus(SbugsStatus.STORED);
                        }
                    }
                } else if (type == 3 || type == 5 || type == 7 || type == 9) {
                    dbInterp.storeComments(this, dbWell.getWellID(), SBdb.dt2discID(type - 1));
                }
            }
        } catch (InvalidFieldException e) {
            throw new SBException(e.getMessage(), e);
        }
        // Statuses are worked out again after the inserts, so the monitors show what now matches.
        updateStatus(well.getWellUnits());
    }

    /** The database unit linked to a workspace unit, by ID; 0 for none. */
    private static int linkUnit(IGDScheme wsScheme, int unitID) throws SQLException, SBException {
        // 0 or below means no unit and stays 0.
        if (unitID <= 0) {
            return 0;
        }
        IGDUnitBase u = wsScheme.findUnitBase(unitID);
        if (u == null || (u.getLink() == null && wsScheme.getLink().findUnitBase(u.getName()) == null)) {
            throw new SBException("Unit " + (u != null ? u.getName() : unitID) + " is not matched to a database unit");
        }
        // The unit's own link wins; otherwise the database unit of the same name in the linked
        // scheme is used. Example: a workspace unit 57 with no link whose name is found as
        // database unit 12 gives 12.
        return u.getLink() != null ? u.getLink().getUnitID() : wsScheme.getLink().findUnitBase(u.getName()).getUnitID();
    }

    // ---- status against the linked database interpretation

    public void updateZoneStatus(InterpHdr dbHdr, int igdType, char units, boolean notify) throws SQLException, SBException {
        WellInterp dbInterp = getLinkInterp();
        for (IGDIntervalZone z : getIGDList(igdType)) {
            IGDIntervalZone match = null;
            if (dbInterp != null) {
                for (IGDIntervalZone d : dbInterp.getIGDList(igdType)) {
                    // A match needs the same linked top and base samples and the same text
                    // ignoring case; with several matches the last wins, and with none the link is
                    // cleared.
                    if (d.getTopSample() == dbSampleOrNull(z.getTopSample()) && d.getBaseSample() == dbSampleOrNull(z.getBaseSample())
                            && d.toString().equalsIgnoreCase(z.toString())) {
                        match = d;
                    }
                }
            }
            z.setLink(match);
        }
        done(notify, igdType);
    }

    public void updateAllZonesStatus(InterpHdr dbHdr, char units, boolean notify) throws SQLException, SBException {
        // Each zone type is matched without notifying, and observers are told once afterwards with
        // IGDInterval.class.
        for (int t : new int[]{2, 3, 4, 10, 26}) {
            updateZoneStatus(dbHdr, t, units, false);
        }
        done(notify, IGDInterval.class);
    }

    public void updateEnvStatus(InterpHdr dbHdr, char units, boolean notify) throws SQLException, SBException {
        WellInterp dbInterp = getLinkInterp();
        for (IGDIntervalEnv e : envs) {
            IGDIntervalEnv match = null;
            if (dbInterp != null) {
                for (IGDIntervalEnv d : dbInterp.getEnvs()) {
                    // Intervals are matched by their linked samples alone; the scheme and classes
                    // are not compared.
                    if (d.getTopSample() == dbSampleOrNull(e.getTopSample()) && d.getBaseSample() == dbSampleOrNull(e.getBaseSample())) {
                        match = d;
                    }
                }
            }
            e.setLink(match);
        }
        done(notify, 5);
    }

    public void updateAllBCMStatus(InterpHdr dbHdr, char units, boolean notify) throws SQLException, SBException {
        WellInterp dbInterp = getLinkInterp();
        for (Biocom c : biocoms) {
            boolean stored = false;
            if (dbInterp != null) {
                for (Biocom d : dbInterp.getComments(c.getDiscID())) {
                    // A comment is STORED when any database comment of its discipline has the
                    // linked top sample and equal text. String.valueOf turns a null database text
                    // into "null", so equals is never called on null.
                    stored |= d.getTopSample() == dbSampleOrNull(c.getTopSample()) && String.valueOf(d.getText()).equals(c.getText());
                }
            }
            c.setStatus(stored ? SbugsStatus.STORED : SbugsStatus.NOTSTORED);
        }
        done(notify, 19);
    }

    public void updateEventsStatus(InterpHdr dbHdr, char units, boolean notify) throws SQLException, SBException {
        WellInterp dbInterp = getLinkInterp();
        for (WellEvent e : events) {
            WellEvent match = null;
            // A match needs the linked dictionary event and the same type; an event whose
            // dictionary event has no link stays unlinked.
            if (dbInterp != null && e.getEvent().getLink() != null) {
                for (WellEvent d : dbInterp.getEvents()) {
                    if (d.getEvent() == e.getEvent().getLink() && d.getTypeObj() == e.getTypeObj()) {
                        match = d;
                    }
                }
            }
            e.setLink(match);
            // A matched event at another sample is marked CONFLICT after setLink, so the conflict
            // is what stays.
            if (match != null && match.getSample() != dbSampleOrNull(e.getSample())) {
                e.setStatus(SbugsStatus.CONFLICT);
            }
        }
        done(notify, 20);
    }

    /** Updates the picks' statuses against the linked version, and the well's monitor of picks (data type 14) from them. */
    public void updateSQPickStatus(DTMonitor monitor, Well well, char units) throws SQLException, SBException {
        // Statuses are worked out against the interpretation's own linked version without
        // notifying, and the monitor gets the resulting status of picks.
        updateSQPickStatus(hdr.getLink(), units, false);
        monitor.setStatus(getDataMonitor(14, units).getStatus());
    }

    public void updateSQPickStatus(InterpHdr dbHdr, char units, boolean notify) throws SQLException, SBException {
        WellInterp dbInterp = getLinkInterp();
        for (SQPick p : picks) {
            Color status = SbugsStatus.NOTSTORED;
            if (dbInterp != null) {
                for (SQPick d : dbInterp.getSQPicks()) {
                    // A pick is matched by surface name ignoring case and by surface type. It is
                    // STORED at the same linked sample and CONFLICT elsewhere; a later match
                    // overwrites an earlier one.
                    if (d.getName().equalsIgnoreCase(p.getName()) && d.getSurfaceType() == p.getSurfaceType()) {
                        status = d.getSample() == dbSampleOrNull(p.getSample()) ? SbugsStatus.STORED : SbugsStatus.CONFLICT;
                    }
                }
            }
            p.setStatus(status);
        }
        done(notify, 21);
    }

    public void updateIntcomStatus(InterpHdr dbHdr, char units, boolean notify) throws SQLException, SBException {
        WellInterp dbInterp = getLinkInterp();
        for (Intcom c : intcoms) {
            // A comment is STORED when a database comment of the same IGD type has a top depth
            // within DepthUtils.TOLERANCE and equal text.
            boolean stored = dbInterp != null && dbInterp.getIntcoms(c.getIGDType()).stream()
                    .anyMatch(d -> Math.abs(d.getTopDepth() - c.getTopDepth()) < DepthUtils.TOLERANCE
                            && String.valueOf(d.getComments()).equals(c.getComments()));
            c.setStatus(stored ? SbugsStatus.STORED : SbugsStatus.NOTSTORED);
        }
        done(notify, 22);
    }

    public void updateLOCStatus(InterpHdr dbHdr, char units, boolean notify) throws SQLException, SBException {
        if (loc != null) {
            WellInterp dbInterp = getLinkInterp();
            LOC dbLoc = dbInterp != null ? dbInterp.getLOC() : null;
            // The conflict reason is cleared when the database has no line or the nodes agree, and
            // set only when both lines exist and differ.
            loc.setConflictReason(dbLoc != null && !sameNodes(loc, dbLoc) ? "Depth-age line differs from the database's" : null);
        }
        done(notify, LOC.class);
    }

    /** Works out the status of every item against the linked database interpretation. */
    public void updateStatus(char units) throws SQLException, SBException {
        // Every kind is updated without notifying. The line is updated last, and nothing here
        // tells the observers.
        updateAllZonesStatus(hdr.getLink(), units, false);
        updateEnvStatus(hdr.getLink(), units, false);
        updateAllBCMStatus(hdr.getLink(), units, false);
        updateEventsStatus(hdr.getLink(), units, false);
        updateSQPickStatus(hdr.getLink(), units, false);
        updateIntcomStatus(hdr.getLink(), units, false);
        updateLOCStatus(hdr.getLink(), units, false);
    }

    private static boolean sameNodes(LOC a, LOC b) {
        if (a.getSize() != b.getSize()) {
            return false;
        }
        for (int i = 0; i < a.getSize(); i++) {
            // Nodes are compared in order on depth and age within MergeStatus.SMALL; the boundary
            // value is not compared.
            if (Math.abs(a.getNode(i).getDepth() - b.getNode(i).getDepth()) > MergeStatus.SMALL
                    || Math.abs(a.getNode(i).getAge() - b.getNode(i).getAge()) > MergeStatus.SMALL) {
                return false;
            }
        }
        return true;
    }

    private Sample dbSampleOrNull(Sample ws) {
        // Unlike dbSample, there is no depth search and no exception: an unlinked sample gives
        // null.
        return ws != null ? ws.getLink() : null;
    }

    private void done(boolean notify, Object arg) {
        // The argument tells observers which kind of data changed, as described for the class.
        if (notify) {
            notifyObservers(arg);
        }
    }

    /** The items of an organiser data type (none for LOC). */
    private List<? extends InterpItem> items(int dataType) {
        List<? extends InterpItem> items;
        // Data types 10 to 13 give zones, and IGD type 3 also takes the type-26 zones; LOC and any
        // unlisted type give an empty list.
        if (dataType >= 10 && dataType <= 13) {
            int igdType = IGDInterval.dType2IGDtype(dataType);
            List<IGDIntervalZone> list = new ArrayList<>(getIGDList(igdType));
            if (igdType == 3) {
                list.addAll(getIGDList(26));
            }
            items = list;
        } else if (dataType == 14) {
            items = picks;
        } else if (dataType == 15) {
            items = envs;
        } else if (dataType == 16) {
            items = events;
        } else if (dataType == 18) {
            items = intcoms;
        } else if (dataType == 3 || dataType == 5 || dataType == 7 || dataType == 9) {
            items = getComments(SBdb.dt2discID(dataType - 1));
        } else {
            items = Collections.emptyList();
        }
        return items;
    }

    /**
     * What this workspace interpretation holds of an organiser data type: count, depth range and
     * status, with a link monitor telling how many the linked database version holds.
     */
    public DTMonitor getDataMonitor(int dataType, char units) throws SQLException, SBException {
        List<double[]> ranges = new ArrayList<>();
        List<Color> statuses = new ArrayList<>();
        // Every item adds a status, but a range only when it has a top sample or is an
        // interpretation comment.
        for (InterpItem item : items(dataType)) {
            double[] r = range(item);
            if (r != null) {
                ranges.add(r);
            }
            statuses.add(item.getStatus());
        }
        if (dataType == 17 && loc != null && loc.getSize() > 0) {
            ranges.add(new double[]{loc.getMinDepth(), loc.getMaxDepth()});
            // The line's status is CONFLICT when it has a conflict reason, STORED when the version
            // has a linked version, and NOTSTORED otherwise.
            statuses.add(loc.getConflictReason() != null ? SbugsStatus.CONFLICT : hdr.getLink() != null ? SbugsStatus.STORED
                    : SbugsStatus.NOTSTORED);
        }
        WellInterp dbInterp = getLinkInterp();
        // The database count is the size of the same kind of list there; for the line it is 1 when
        // the database line has nodes and 0 otherwise.
        int nLink = dbInterp == null ? 0 : dataType == 17 ? (dbInterp.loc != null && dbInterp.loc.getSize() > 0 ? 1 : 0)
                : dbInterp.items(dataType).size();
        return WsWell.fillMonitor(WsWell.linkedMonitor(dbInterp == null ? null : dbInterp.well, nLink), ranges, statuses,
                depth -> Sample.roundSampleDepth(DepthUtils.convFromM(depth, units, well.getType()), null));
    }

    private static double[] range(InterpItem item) {
        if (item instanceof Intcom) {
            // Interpretation comments give their stored depths; sample-based items give sample
            // depths.
            return new double[]{((Intcom) item).getTopDepth(), ((Intcom) item).getBaseDepth()};
        }
        Sample top = item instanceof IGDInterval ? ((IGDInterval) item).getTopSample()
                : item instanceof WellEvent ? ((WellEvent) item).getSample() : item instanceof SQPick ? ((SQPick) item).getSample() : null;
        // Events and picks have one sample, so both ends of their range are that depth; an
        // interval or comment with no base uses its top depth for both.
        Sample base = item instanceof IGDInterval ? ((IGDInterval) item).getBaseSample() : top;
        return top != null ? new double[]{top.getDepth(), base != null ? base.getDepth() : top.getDepth()} : null;
    }

    // ================================================================ helpers

    /** Refuses changes to a well the user may not write to. */
    private void checkWrite() throws SQLException, SBPermissionException {
        // The denial reason comes from the well, so the message tells why this user may not write.
        if (!well.canWrite(db, null)) {
            throw new SBPermissionException(well.getDeniedReason(db, "well", true));
        }
    }

    private void insert(String table, String cols, Audit audit, Object... values) throws SQLException {
        // The caller's columns are followed by the audit fields, with one placeholder for each
        // value and then the audit placeholders. Example: three values give "?,?,?," followed by
        // Audit.INSERT_PARAMS, and the audit values are bound from index 4.
        String sql = "INSERT INTO " + db.DBTableName(table) + " (" + cols + "," + Audit.sqlFieldString() + ") VALUES ("
                + "?,".repeat(values.length) + Audit.INSERT_PARAMS + ")";
        // The caller's columns and values must match in number and order, since prepare binds the
        // values by position.
        try (PreparedStatement ps = db.prepare(sql, values)) {
            audit.setInsert(db, ps, values.length + 1);
            ps.executeUpdate();
        }
    }

    private static String yn(boolean b) {
        // Flags are stored as "Y" or "N"; load reads them back by comparing with these letters.
        return b ? "Y" : "N";
    }
}
