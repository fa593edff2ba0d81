/*
 * Keeps one stratigraphic scheme with its units and surfaces in memory, and writes edits to the
 * scheme, unit, surface and well-interval tables without committing. loadAll reads every scheme
 * row, then the unit, lithostratigraphic-unit and surface rows, and hangs each row on its scheme
 * by sch_id. Edits go through builders: copyUnits gives editable copies, the check methods vet
 * them, and update deletes, updates and adds units in hierarchy order, remapping age references to
 * the stored units as it goes. When the database is not connected most writes are skipped and new
 * keys come from a shared workspace counter. Workspace schemes can be linked to a database scheme,
 * and a status colour is merged from the scheme's name and its units' and surfaces' statuses.
 */
package model2_1;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import model2_1.api.Discipline;

import util.InvalidFieldException;
import util.SBException;
import util.status.MergeStatus;
import util.status.SbugsStatus;

/**
 * A stratigraphic scheme (table IGD_SCH) of one interpretation type: lithostratigraphy (2,
 * lithostratigraphic units), chronostratigraphy (3), biozones of a discipline (4), sequence
 * stratigraphy (10, units and dated surfaces) or magnetostratigraphy (26, chrons). A scheme other
 * than a chrono- or lithostratigraphic one hangs from a parent chronostratigraphic scheme, whose
 * units its unit ages may be derived from. Well intervals and picks refer to its units and
 * surfaces. In a workspace a scheme may be linked to the database scheme it matches.
 */
public class IGDScheme extends SBRestrictable implements Comparable<IGDScheme>, SbugsStatus {

    /**
     * Stored by its constant name in the sq_type column, which is written with name() and read
     * back with valueOf, so renaming a constant stops stored rows from loading.
     */
    public enum SequenceType {
        /** Sequences bounded by sequence boundaries. */
        DEPOSITIONAL,
        /** Sequences bounded by maximum flooding surfaces. */
        GENETIC
    }

    /**
     * The database or workspace the scheme belongs to; its isConnected result decides whether
     * edits run SQL or only change the in-memory lists.
     */
    private final SBdb db;
    /**
     * Not final because it is set after construction: from the row in loadAll and parseXML, from
     * the key source in storeDetails, or from the source scheme in the copy methods. It is zero
     * until then.
     */
    private int schID;
    /**
     * Type code that chooses the unit classes and tables: 26 reads units as chrons, 2 reads
     * workspace units as lithostratigraphic units and counts intervals in IGD_LSTRAT, and 10 uses
     * surfaces and SQPICK picks.
     */
    private final int igdType;
    private String name;
    private Discipline disc;
    private SequenceType sqType;
    /**
     * Parent scheme ID; setDetails writes a value of zero or less as SQL NULL.
     */
    private int parentID;
    /**
     * Replaced by the row's audit values when a scheme is loaded, and copied when a scheme is
     * copied.
     */
    private Audit audit;

    /**
     * Holds units of several classes side by side. After loadAll they are in query order, with the
     * IGD_DICT rows before the IGD_DICT_LSTRAT rows; every add, update and parseXML re-sorts them
     * by their natural order.
     */
    private final List<IGDUnitBase> units = new ArrayList<>();
    /**
     * Surfaces in age order as loaded; re-sorted after adds and after update.
     */
    private final List<Surface> surfaces = new ArrayList<>();

    /**
     * The database scheme a workspace scheme matches. While it is null, updateStatus derives the
     * status from the connection state alone.
     */
    private IGDScheme link;
    /**
     * Starts as NOTSTORED. It becomes STORED when the scheme is loaded or stored, and is merged
     * from the units and surfaces once the scheme is linked.
     */
    private Color status = SbugsStatus.NOTSTORED;

    /** A new scheme, not yet stored (see storeDetails). */
    public IGDScheme(SBdb db, int igdType, String name, Discipline disc, SequenceType sqType, int parentID) {
        // Passes the scheme table and its key column to the superclass.
        super("IGD_SCH", "SCH_ID", false);
        this.db = db;
        this.igdType = igdType;
        this.name = name;
        this.disc = disc;
        this.sqType = sqType;
        this.parentID = parentID;
        // A fresh audit for a new scheme; loadAll and the copy methods replace it.
        this.audit = new Audit();
    }

    // ---- identity and details

    @Override
    public int getID() {
        // Zero for a scheme that has been neither loaded nor stored.
        return schID;
    }

    public int getIGDType() {
        return igdType;
    }

    public String getName() {
        return name;
    }

    public Discipline getDiscipline() {
        return disc;
    }

    public SequenceType getSqType() {
        return sqType;
    }

    public int getParentSchID() {
        return parentID;
    }

    /**
     * Type 10 is sequence stratigraphy, the only type with surfaces and well picks.
     */
    public boolean isSequence() {
        return igdType == 10;
    }

    public SBdb getDatabase() {
        return db;
    }

    public Date getCreated() {
        // The audit getters all read the current audit object, which is swapped when a scheme is
        // loaded or copied.
        return audit.getCreated();
    }

    public int getCreator() {
        return audit.getCreator();
    }

    public Date getModified() {
        return audit.getModified();
    }

    public int getModifier() {
        return audit.getModifier();
    }

    /** Youngest age of the scheme's units (and surfaces). */
    public double getMinAge() {
        // Starting from MAX_VALUE lets the first age always win. If there are no units or surfaces
        // the value is left untouched and 0 is returned. For example, unit tops of 5 and 12 and a
        // surface at 3 give 3.
        double min = Double.MAX_VALUE;
        for (IGDUnitBase u : units) {
            min = Math.min(min, u.getUage());
        }
        for (Surface s : surfaces) {
            min = Math.min(min, s.getAge());
        }
        return min == Double.MAX_VALUE ? 0 : min;
    }

    /** Oldest age of the scheme's units (and surfaces). */
    public double getMaxAge() {
        // Starts at 0, so an empty scheme gives 0 and negative ages never win. For example, unit
        // bases of 20 and 35 and a surface at 40 give 40.
        double max = 0;
        for (IGDUnitBase u : units) {
            max = Math.max(max, u.getLage());
        }
        for (Surface s : surfaces) {
            max = Math.max(max, s.getAge());
        }
        return max;
    }

    @Override
    public void notifyObservers(Object arg) {
        // setChanged is called first so that every call reaches the observers, without callers
        // having to mark the change themselves.
        setChanged();
        super.notifyObservers(arg);
    }

    @Override
    public int compareTo(IGDScheme o) {
        // String.valueOf turns a null name into "null", so the comparison never dereferences a
        // null and sorts such a scheme as that word. Case is ignored.
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(o.name));
    }

    @Override
    public String toString() {
        // Returns null for a scheme without a name.
        return name;
    }

    // ---- loading

    /** Loads every scheme of a database with its units and surfaces, by type. */
    static Map<Integer, List<IGDScheme>> loadAll(SBdb db) throws SQLException {
        // A LinkedHashMap keeps the types in the order they are first met; the rows come by name,
        // so each type's list is in name order.
        Map<Integer, List<IGDScheme>> byType = new LinkedHashMap<>();
        // Lets the later passes attach unit and surface rows to their schemes. Rows whose sch_id
        // matches no scheme are skipped.
        Map<Integer, IGDScheme> byID = new HashMap<>();
        // One Statement serves all four queries in turn. Each ResultSet is closed by its try block
        // before the next query runs, so only one result set is open on the statement at a time.
        try (Statement stmt = db.getDatabase().createStatement()) {
            String sql = "SELECT sch_id,name,igd_type,disc_id,sq_type,parent,acm," + Audit.sqlFieldString()
                    + " FROM " + db.DBTableName("IGD_SCH") + " ORDER BY name";
            try (ResultSet rs = stmt.executeQuery(db.modQuery(sql))) {
                while (rs.next()) {
                    // A null sq_type gives a null SequenceType. Text that is not a constant name
                    // makes valueOf throw IllegalArgumentException.
                    String sq = rs.getString("sq_type");
                    IGDScheme s = new IGDScheme(db, rs.getInt("igd_type"), rs.getString("name"),
                            Discipline.getDisc(rs.getString("disc_id")), sq != null ? SequenceType.valueOf(sq) : null,
                            rs.getInt("parent"));
                    // Key, access value, audit and status are set after construction because the
                    // constructor is built for new, unstored schemes.
                    s.schID = rs.getInt("sch_id");
                    s.setAcm(rs.getInt("acm"));
                    s.audit = new Audit(rs);
                    s.status = SbugsStatus.STORED;
                    byID.put(s.schID, s);
                    // Creates the list for a type the first time that type is met.
                    byType.computeIfAbsent(s.igdType, t -> new ArrayList<>()).add(s);
                }
            }
            // These columns must cover everything readUnit reads. The audit columns from
            // Audit.sqlFieldString are the ones new Audit(rs) reads back.
            String cols = "igd_id,sch_id,name,abr,hier,u_age,l_age,u_ref,l_ref,u_pc,l_pc,u_conf,l_conf,colour,polarity,comments,"
                    + Audit.sqlFieldString();
            // Ordered by top age, then by hierarchy level, so within each scheme units are added
            // youngest first.
            try (ResultSet rs = stmt.executeQuery(db.modQuery("SELECT " + cols + " FROM " + db.DBTableName("IGD_DICT")
                    + " ORDER BY u_age,hier"))) {
                while (rs.next()) {
                    IGDScheme s = byID.get(rs.getInt("sch_id"));
                    if (s != null) {
                        s.units.add(readUnit(db, s, rs));
                    }
                }
            }
            // Lithostratigraphic rows carry four ages with four x values, boundary codes and an
            // optional lithology, instead of the single top and base ages of IGD_DICT.
            cols = "unit_id,sch_id,name,abr,hier,age1,age2,age3,age4,x1,x2,x3,x4,u_bnd,l_bnd,lith_id,colour,"
                    + Audit.sqlFieldString();
            try (ResultSet rs = stmt.executeQuery(db.modQuery("SELECT " + cols + " FROM "
                    + db.DBTableName("IGD_DICT_LSTRAT") + " ORDER BY age1,hier"))) {
                while (rs.next()) {
                    IGDScheme s = byID.get(rs.getInt("sch_id"));
                    if (s != null) {
                        s.units.add(readLithostratUnit(db, s, rs));
                    }
                }
            }
            // Surfaces are read for every scheme type and added in age order.
            try (ResultSet rs = stmt.executeQuery(db.modQuery("SELECT surface_id,sch_id,name,surf_type,magnitude,age,conf,"
                    + Audit.sqlFieldString() + " FROM " + db.DBTableName("SURFACE") + " ORDER BY age"))) {
                while (rs.next()) {
                    IGDScheme s = byID.get(rs.getInt("sch_id"));
                    if (s != null) {
                        s.surfaces.add(readSurface(db, s, rs));
                    }
                }
            }
        }
        // A type with no scheme rows has no entry in the map.
        return byType;
    }

    /**
     * Type 26 gets a chron builder with only polarity and the two ages. Every other type gets a
     * unit builder that also carries abbreviation, comments, the age reference IDs and percents,
     * the confidences and the colour. Name and hierarchy level are then set on whichever builder
     * was chosen.
     */
    private static IGDUnitBase readUnit(SBdb db, IGDScheme s, ResultSet rs) throws SQLException {
        IGDUnitBase.Builder b;
        if (s.igdType == 26) {
            b = new Chron.Builder(db).polarity(Chron.Polarity.getPolarity(rs.getString("polarity")))
                    .uAge(rs.getDouble("u_age")).lAge(rs.getDouble("l_age"));
        } else {
            IGDUnit.Builder ub = new IGDUnit.Builder(db).abr(rs.getString("abr")).comments(rs.getString("comments"))
                    .age(rs.getDouble("u_age"), rs.getDouble("l_age"))
                    .ageRef(true, rs.getInt("u_ref")).ageRef(false, rs.getInt("l_ref"))
                    .ageVal(true, rs.getInt("u_pc")).ageVal(false, rs.getInt("l_pc"))
                    .confidence(true, AgeConfidence.getConfidence(rs.getInt("u_conf")))
                    .confidence(false, AgeConfidence.getConfidence(rs.getInt("l_conf")));
            // The stored integer is read as a packed RGB value.
            ub.colour(new Color(rs.getInt("colour")));
            b = ub;
        }
        b.name(rs.getString("name")).hier(rs.getInt("hier"));
        int id = rs.getInt("igd_id");
        Audit audit = new Audit(rs);
        // The cast matches the builder chosen above, because both are picked by the same test on
        // igdType.
        IGDUnitBase unit = s.igdType == 26 ? new Chron(db, id, s.schID, (Chron.Builder) b, audit)
                : new IGDUnit(db, id, s.schID, (IGDUnit.Builder) b, audit);
        return unit;
    }

    private static LithostratUnit readLithostratUnit(SBdb db, IGDScheme s, ResultSet rs) throws SQLException {
        LithostratUnit.Builder b = new LithostratUnit.Builder(db).abr(rs.getString("abr"))
                .colour(new Color(rs.getInt("colour")));
        b.name(rs.getString("name")).hier(rs.getInt("hier"));
        // The index i (0 to 3) fills age and x slot i from columns age1..age4 and x1..x4; for
        // example, i = 2 reads age3 and x3.
        for (int i = 0; i < 4; i++) {
            b.age(i, rs.getDouble("age" + (i + 1))).x(i, rs.getFloat("x" + (i + 1)));
        }
        // Boundary codes are turned back into Boundary values by getBnd; setUnitValues writes them
        // with getBndInt.
        b.bnd(true, IGDIntervalZone.Boundary.getBnd(rs.getInt("u_bnd")))
                .bnd(false, IGDIntervalZone.Boundary.getBnd(rs.getInt("l_bnd")));
        int lithID = rs.getInt("lith_id");
        // getInt returns 0 for SQL NULL, so a missing lithology and an ID of 0 are both skipped.
        if (lithID > 0) {
            try {
                b.lithology(db.getLithdesc().getLithology(lithID));
            } catch (SBException e) {
                // The SBException from the lithology lookup is wrapped so that loading throws only
                // SQLException, keeping both its message and its cause.
                throw new SQLException(e.getMessage(), e);
            }
        }
        return new LithostratUnit(db, rs.getInt("unit_id"), s.schID, b, new Audit(rs));
    }

    private static Surface readSurface(SBdb db, IGDScheme s, ResultSet rs) throws SQLException {
        // A null surf_type gives a null surface type; other text must name a SurfaceType constant.
        String type = rs.getString("surf_type");
        Surface.Builder b = new Surface.Builder(db).name(rs.getString("name"))
                .type(type != null ? Surface.SurfaceType.valueOf(type) : null).magnitude(rs.getInt("magnitude"))
                .age(rs.getDouble("age")).confidence(AgeConfidence.getConfidence(rs.getInt("conf")));
        return new Surface(db, rs.getInt("surface_id"), s.schID, b, new Audit(rs));
    }

    /**
     * A workspace scheme read back from a workspace file (SBdb.parseXMLDocument): the scheme's row
     * and its unit and surface rows, with the columns loadAll reads; IDs are kept.
     */
    static IGDScheme parseXML(SBdb ws, ResultSet rs, List<ResultSet> units, List<ResultSet> surfaces) throws SQLException {
        // Builds the same way as loadAll, but only from the rows given.
        String sq = rs.getString("sq_type");
        IGDScheme s = new IGDScheme(ws, rs.getInt("igd_type"), rs.getString("name"), Discipline.getDisc(rs.getString("disc_id")),
                sq != null ? SequenceType.valueOf(sq) : null, rs.getInt("parent"));
        s.schID = rs.getInt("sch_id");
        // Status is left as NOTSTORED and the access value is not read here; setLink or
        // updateStatus sets the status later.
        s.audit = new Audit(rs);
        for (ResultSet u : units) {
            // Here the unit class comes from the scheme type: type 2 reads lithostratigraphic
            // columns and the rest go through readUnit.
            s.units.add(s.igdType == 2 ? readLithostratUnit(ws, s, u) : readUnit(ws, s, u));
        }
        for (ResultSet f : surfaces) {
            s.surfaces.add(readSurface(ws, s, f));
        }
        // Sorted here because the workspace rows carry no order, whereas loadAll relies on its
        // ORDER BY clauses.
        Collections.sort(s.units);
        Collections.sort(s.surfaces);
        return s;
    }

    /**
     * Makes sure the units are read. They are read with the schemes (SBdb.getIGDSchemes), and a
     * new or workspace scheme holds its own, so there is nothing left to read.
     */
    public void loadUnits() throws SQLException {
    }

    /**
     * Delegates to loadUnits, which has nothing left to read, so this also does nothing.
     */
    public void loadSurfaces() throws SQLException {
        loadUnits();
    }

    // ---- units and surfaces

    /** The scheme's units of every kind, in age order; a copy the caller may sort. */
    public List<IGDUnitBase> getUnitBases() {
        // A new list, so sorting or removing from it leaves the scheme's own list alone; the unit
        // objects themselves are shared.
        return new ArrayList<>(units);
    }

    /** Number of units of the scheme. */
    public int getnUnits() {
        return units.size();
    }

    /** Checks a unit before it is added: its values, and that no unit has its name. */
    public void checkNewUnit(IGDUnitBase.Builder b) throws InvalidFieldException, SQLException {
        // The builder's own validation runs first, then the name check. That check ignores case,
        // so "Danian" is rejected if "DANIAN" already exists.
        b.validate();
        if (findUnitBase(b.getName()) != null) {
            throw new InvalidFieldException("A unit named '" + b.getName() + "' is already in the scheme '" + name + "'.");
        }
    }

    /** The scheme's chronostratigraphic units, biozones or sequences. */
    public List<IGDUnit> getUnits() {
        // Keeps the elements of the units list that are IGDUnit instances, in the order of that
        // list.
        List<IGDUnit> list = new ArrayList<>();
        for (IGDUnitBase u : units) {
            if (u instanceof IGDUnit) {
                list.add((IGDUnit) u);
            }
        }
        return list;
    }

    public List<IGDUnit> getUnitsX() {
        return getUnits();
    }

    public List<LithostratUnit> getLithostratUnits() {
        List<LithostratUnit> list = new ArrayList<>();
        for (IGDUnitBase u : units) {
            if (u instanceof LithostratUnit) {
                list.add((LithostratUnit) u);
            }
        }
        return list;
    }

    /**
     * A copy; update walks this copy while deleteSurface removes from the real list, which avoids
     * changing a list during its own iteration.
     */
    public List<Surface> getSurfaces() {
        return new ArrayList<>(surfaces);
    }

    public List<Surface> getSurfacesX() {
        return getSurfaces();
    }

    /**
     * Linear search that returns the first unit with that ID, or null.
     */
    public IGDUnitBase findUnitBase(int unitID) throws SQLException {
        loadUnits();
        for (IGDUnitBase u : units) {
            if (u.getUnitID() == unitID) {
                return u;
            }
        }
        return null;
    }

    /** The unit of a name (ignoring case), or null. */
    public IGDUnitBase findUnitBase(String unitName) throws SQLException {
        loadUnits();
        for (IGDUnitBase u : units) {
            // Units without a name are skipped, and a null unitName matches nothing because
            // equalsIgnoreCase(null) is false.
            if (u.getName() != null && u.getName().equalsIgnoreCase(unitName)) {
                return u;
            }
        }
        return null;
    }

    public IGDUnitBase findUnit(int unitID) throws SQLException {
        return findUnitBase(unitID);
    }

    public IGDUnit findUnit(String unitName) throws SQLException {
        IGDUnitBase u = findUnitBase(unitName);
        // Also returns null when the named unit exists but is not an IGDUnit.
        return u instanceof IGDUnit ? (IGDUnit) u : null;
    }

    /** The finest unit containing an age, or null. */
    public IGDUnit findUnit(double age) throws SQLException {
        // Treats the age as a top and picks the deepest hierarchy level.
        return findUnit(age, true, true);
    }

    /**
     * The unit containing an age: finest gives the unit of the deepest hierarchy level, otherwise
     * the highest level. An age on a boundary belongs to the unit below it when top is set (the
     * age is a top), else to the unit above.
     */
    public IGDUnit findUnit(Double age, boolean top, boolean finest) throws SQLException {
        if (age == null) {
            return null;
        }
        loadUnits();
        IGDUnit found = null;
        for (IGDUnit u : getUnits()) {
            // Each unit covers a half-open range. With units 0–10 and 10–20, age 10 falls in 10–20
            // when top is set (10 ≥ 10 and 10 < 20) and in 0–10 otherwise (10 > 0 and 10 ≤ 10).
            boolean inside = top ? age >= u.getUage() && age < u.getLage() : age > u.getUage() && age <= u.getLage();
            // Among units of equal level that both hold the age, the one met first in list order
            // is kept, since only a strictly deeper or shallower level replaces it.
            if (inside && (found == null || (finest ? u.getHier() > found.getHier() : u.getHier() < found.getHier()))) {
                found = u;
            }
        }
        return found;
    }

    /** The stored units matching a unit of another scheme at a boundary: same name, or same age. */
    public List<IGDUnit> findMatchingUnits(IGDUnitBase unit, IGDIntervalZone.BoundaryType type) {
        List<IGDUnit> list = new ArrayList<>();
        // At a TOP boundary the tops are compared, otherwise the bases.
        double age = type == IGDIntervalZone.BoundaryType.TOP ? unit.getUage() : unit.getLage();
        for (IGDUnit u : getUnits()) {
            double uAge = type == IGDIntervalZone.BoundaryType.TOP ? u.getUage() : u.getLage();
            // The unit itself is left out by identity. A name match ignores case, and the ages
            // count as the same when they differ by less than MergeStatus.SMALL.
            if (u != unit && (u.getName().equalsIgnoreCase(unit.getName()) || Math.abs(uAge - age) < MergeStatus.SMALL)) {
                list.add(u);
            }
        }
        return list;
    }

    public Surface getSurface(int surfaceID) {
        return findSurface(surfaceID);
    }

    /**
     * Linear search that returns the first surface with that ID, or null.
     */
    public Surface findSurface(int surfaceID) {
        for (Surface s : surfaces) {
            if (s.getSurfaceID() == surfaceID) {
                return s;
            }
        }
        return null;
    }

    /** The surface of a name and type (a null type matches any), or null. */
    public Surface getSurface(String surfaceName, Surface.SurfaceType type) {
        for (Surface s : surfaces) {
            // Names are compared ignoring case, and surfaces without a name are skipped.
            if (s.getName() != null && s.getName().equalsIgnoreCase(surfaceName) && (type == null || s.getType() == type)) {
                return s;
            }
        }
        return null;
    }

    /** The surface of a name of any type, or null. */
    public Surface getSurface(String surfaceName) {
        return getSurface(surfaceName, null);
    }

    /** The surface of a type at an age, or null. */
    public Surface findSurface(double age, Surface.SurfaceType type) {
        for (Surface s : surfaces) {
            // The type is compared by identity, so a null type only finds surfaces whose type is
            // null. Ages count as equal within 1e-6.
            if (s.getType() == type && Math.abs(s.getAge() - age) < 1e-6) {
                return s;
            }
        }
        return null;
    }

    /** Names of the surfaces whose ages lie in a unit being edited, for a scheme table. */
    public static String getSurfaces(List<Surface.Builder> surfaces, IGDUnitBase.Builder unit) {
        StringBuilder sb = new StringBuilder();
        for (Surface.Builder s : surfaces) {
            // Both ends are inclusive, so a surface on the boundary between two units is listed
            // for both.
            if (s.getAge() >= unit.getUage() && s.getAge() <= unit.getLage()) {
                // The names are joined with ", ", for example "A, B"; the result is empty when no
                // surface lies in the unit.
                sb.append(sb.length() > 0 ? ", " : "").append(s.getName());
            }
        }
        return sb.toString();
    }

    /** The unit being edited whose age range holds an age (at its top when top), or null. */
    public static IGDUnitBase.Builder findUnit(List<IGDUnitBase.Builder> units, double age, boolean top) {
        IGDUnitBase.Builder found = null;
        for (IGDUnitBase.Builder u : units) {
            // Uses the same half-open rule as findUnit(Double, boolean, boolean) and always
            // prefers the deepest hierarchy level.
            boolean inside = top ? age >= u.getUage() && age < u.getLage() : age > u.getUage() && age <= u.getLage();
            if (inside && (found == null || u.getHier() > found.getHier())) {
                found = u;
            }
        }
        return found;
    }

    /** Whether a unit being edited overlaps another of the same level. */
    public static boolean isOverlap(List<IGDUnitBase.Builder> units, IGDUnit.Builder unit) {
        return unit.overlaps(units);
    }

    /** Builders holding copies of a scheme's units, for editing. */
    public static List<IGDUnitBase.Builder> copyUnits(IGDScheme scheme, SBdb db) throws SQLException, SBException {
        // Each unit is copied through IGDUnitBase.Builder.copyOf into the target database's
        // builders, in the scheme's unit order.
        List<IGDUnitBase.Builder> list = new ArrayList<>();
        for (IGDUnitBase u : scheme.units) {
            list.add(IGDUnitBase.Builder.copyOf(u, db));
        }
        // age references to units of the same scheme point at their builders, so that edits of
        // a referenced unit follow through
        for (IGDUnitBase.Builder b : list) {
            if (b instanceof IGDUnit.Builder) {
                IGDUnit.Builder ub = (IGDUnit.Builder) b;
                // Only references to units of this scheme are swapped for their builders.
                // References to units elsewhere, such as a parent scheme, are kept as they are.
                ub.u_age_ref = builderOf(list, ub.u_age_ref);
                ub.l_age_ref = builderOf(list, ub.l_age_ref);
            }
        }
        return list;
    }

    private static IGDUnitClass builderOf(List<IGDUnitBase.Builder> list, IGDUnitClass ref) {
        // A reference is replaced only when it is a stored unit and some builder was copied from a
        // unit with its ID. Anything else, including null and existing builders, comes back
        // unchanged.
        if (ref instanceof IGDUnitBase) {
            for (IGDUnitBase.Builder b : list) {
                if (b.getOriginalID() == ((IGDUnitBase) ref).getUnitID()) {
                    return b;
                }
            }
        }
        return ref;
    }

    // ---- checks

    /** Checks units before they are stored: names, ages and unique names. */
    public static void checkSchemeUnits(List<IGDUnitBase.Builder> units) throws InvalidFieldException {
        // Names are trimmed and upper-cased before the duplicate test, so "Ypresian " and
        // "ypresian" clash. Each builder is validated before its name is tested.
        Set<String> names = new HashSet<>();
        for (IGDUnitBase.Builder b : units) {
            b.validate();
            if (!names.add(b.getName().trim().toUpperCase())) {
                throw new InvalidFieldException("The unit name '" + b.getName() + "' is used more than once.");
            }
        }
    }

    public static void checkSchemeSurfaces(List<Surface.Builder> surfaces) throws InvalidFieldException {
        Set<String> names = new HashSet<>();
        for (Surface.Builder b : surfaces) {
            // A blank or missing name is rejected before the type is checked.
            if (b.getName() == null || b.getName().trim().isEmpty()) {
                throw new InvalidFieldException("A surface has no name.");
            }
            if (b.getType() == null) {
                throw new InvalidFieldException("The surface '" + b.getName() + "' has no type.");
            }
            // The key joins name and type, so one name may be used once per surface type.
            if (!names.add(b.getName().trim().toUpperCase() + "|" + b.getType())) {
                throw new InvalidFieldException("The surface '" + b.getName() + "' is used more than once.");
            }
        }
    }

    /**
     * Checks that no unit about to be deleted gives the age of a unit of a child scheme (a scheme
     * whose parent this is).
     */
    public void checkChildSchemes(List<IGDUnitBase.Builder> newUnits) throws InvalidFieldException, SQLException {
        // No child scheme is read when nothing is being deleted.
        Set<Integer> deleted = deletedUnitIDs(newUnits);
        if (deleted.isEmpty()) {
            return;
        }
        for (IGDScheme child : db.getIGDSchemes()) {
            // Only schemes whose parent is this scheme are checked, and never the scheme itself.
            if (child.parentID != schID || child == this) {
                continue;
            }
            for (IGDUnit u : child.getUnits()) {
                // Both the upper and lower age reference of each child unit are tested.
                for (boolean upper : new boolean[]{true, false}) {
                    if (deleted.contains(u.getAgeRef(upper))) {
                        throw new InvalidFieldException("A deleted unit gives the age of '" + u + "' in the scheme '"
                                + child + "'.");
                    }
                }
            }
        }
    }

    /** Whether none of the units about to be deleted is named by an interval in a well. */
    public boolean checkDeletedUnits(List<IGDUnitBase.Builder> newUnits) throws SQLException {
        // Stops at the first deleted unit for which getNoccs(true) is positive.
        for (int id : deletedUnitIDs(newUnits)) {
            IGDUnitBase u = findUnitBase(id);
            if (u != null && u.getNoccs(true) > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts from the IDs of all current units and removes the original ID of each builder; what
     * is left are the units that have no builder.
     */
    private Set<Integer> deletedUnitIDs(List<IGDUnitBase.Builder> newUnits) {
        Set<Integer> ids = new HashSet<>();
        for (IGDUnitBase u : units) {
            ids.add(u.getUnitID());
        }
        for (IGDUnitBase.Builder b : newUnits) {
            ids.remove(b.getOriginalID());
        }
        return ids;
    }

    // ---- storing

    /** Stores a new scheme's row (not committed). */
    public void storeDetails() throws SQLException {
        // Offline, the scheme only takes a workspace key. No row is written and the status stays
        // as it was.
        if (!db.isConnected()) {
            schID = nextID(db, "IGD_SCH", "sch_id", null);
            return;
        }
        try (Statement stmt = db.getDatabase().createStatement()) {
            // The new key is taken before the insert, so setDetails can bind it as parameter 1.
            schID = db.nextControl("IGD_SCH", "sch_id", stmt);
            String sql = "INSERT INTO " + db.DBTableName("IGD_SCH") + " (sch_id,name,igd_type,disc_id,sq_type,parent,acm,"
                    + Audit.sqlFieldString() + ") VALUES (?,?,?,?,?,?,0," + Audit.INSERT_PARAMS + ")";
            try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                setDetails(pStmt);
                audit.setInsert(db, pStmt, 7);
                pStmt.executeUpdate();
            }
        }
        status = SbugsStatus.STORED;
    }

    /**
     * Parameters 1 to 6 serve both insert and update. The discipline is written as its single
     * character, the sequence type by constant name, and a parent of zero or less as NULL.
     */
    private void setDetails(PreparedStatement pStmt) throws SQLException {
        pStmt.setInt(1, schID);
        pStmt.setString(2, name);
        pStmt.setInt(3, igdType);
        pStmt.setString(4, disc != null ? String.valueOf(disc.getChar()) : null);
        pStmt.setString(5, sqType != null ? sqType.name() : null);
        if (parentID > 0) {
            pStmt.setInt(6, parentID);
        } else {
            pStmt.setNull(6, java.sql.Types.INTEGER);
        }
    }

    /**
     * Stores the scheme's new details, units and surfaces (not committed): builders of existing
     * units update them, new builders add units, and units with no builder are deleted, their
     * well intervals keeping the unit name as an informal term.
     */
    public void update(List<IGDUnitBase.Builder> newUnits, List<Surface.Builder> newSurfaces, String newName,
            Discipline newDisc, SequenceType newSqType, int newParentID) throws SQLException, SBException {
        // The in-memory details change first, whether or not the database is connected.
        this.name = newName;
        this.disc = newDisc;
        this.sqType = newSqType;
        this.parentID = newParentID;
        if (db.isConnected()) {
            String sql = "UPDATE " + db.DBTableName("IGD_SCH") + " SET sch_id=?,name=?,igd_type=?,disc_id=?,sq_type=?,"
                    + "parent=?," + Audit.UPDATE_PARAMS + " WHERE sch_id=?";
            try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                setDetails(pStmt);
                // setUpdate binds the audit values from index 7 onward and returns the next free
                // index, which is then used for the WHERE sch_id parameter.
                pStmt.setInt(audit.setUpdate(db, pStmt, 7), schID);
                pStmt.executeUpdate();
            }
        }
        try {
            // Deletions come first so their names are free. Otherwise the name checks in addUnit
            // and updateUnit would reject a builder that reuses a deleted unit's name.
            for (int id : deletedUnitIDs(newUnits)) {
                deleteUnit(findUnitBase(id));
            }
            List<IGDUnitBase.Builder> sorted = new ArrayList<>(newUnits);
            // Sorting by hierarchy level, then top age, stores the lower-level units first. When a
            // later builder's age reference points at an earlier builder, the map below can then
            // swap it for the stored unit.
            Collections.sort(sorted, new UnitHierComparator());
            // Maps each builder to the unit it was stored as. Lookups use the builder objects
            // themselves as keys.
            Map<IGDUnitBase.Builder, IGDUnitBase> stored = new HashMap<>();
            for (IGDUnitBase.Builder b : sorted) {
                if (b instanceof IGDUnit.Builder) {
                    IGDUnit.Builder ub = (IGDUnit.Builder) b;
                    if (stored.containsKey(ub.u_age_ref)) {
                        ub.u_age_ref = stored.get(ub.u_age_ref);
                    }
                    if (stored.containsKey(ub.l_age_ref)) {
                        ub.l_age_ref = stored.get(ub.l_age_ref);
                    }
                }
                // A builder whose original unit is still in the scheme updates that unit; any
                // other builder adds a new one.
                stored.put(b, findUnitBase(b.getOriginalID()) != null ? updateUnit(b) : addUnit(b));
            }
            // A null list leaves the surfaces untouched, while an empty list deletes them all.
            if (newSurfaces != null) {
                Set<Integer> keep = new HashSet<>();
                for (Surface.Builder b : newSurfaces) {
                    // Every surface whose ID is not the original ID of some builder is deleted
                    // below.
                    keep.add(b.getOriginalID());
                }
                for (Surface s : getSurfaces()) {
                    if (!keep.contains(s.getSurfaceID())) {
                        deleteSurface(s);
                    }
                }
                for (Surface.Builder b : newSurfaces) {
                    if (findSurface(b.getOriginalID()) != null) {
                        updateSurface(b);
                    } else {
                        addSurface(b);
                    }
                }
            }
        } catch (InvalidFieldException e) {
            // Name and value errors surface as SBException, keeping the message and the cause.
            throw new SBException(e.getMessage(), e);
        }
        // Sorted again because the deletes, updates and adds above can change the order.
        Collections.sort(units);
        Collections.sort(surfaces);
    }

    /** Adds a unit from a builder: stored (not committed) and added to the scheme. */
    public IGDUnitBase addUnit(IGDUnitBase.Builder b) throws SQLException, SBException, InvalidFieldException {
        b.validate();
        if (findUnitBase(b.getName()) != null) {
            throw new InvalidFieldException("A unit named '" + b.getName() + "' is already in the scheme.");
        }
        Audit unitAudit = new Audit();
        int id;
        // Lithostratigraphic builders go to IGD_DICT_LSTRAT keyed by unit_id; all others go to
        // IGD_DICT keyed by igd_id.
        String table = b instanceof LithostratUnit.Builder ? "IGD_DICT_LSTRAT" : "IGD_DICT";
        String idField = b instanceof LithostratUnit.Builder ? "unit_id" : "igd_id";
        if (db.isConnected()) {
            try (Statement stmt = db.getDatabase().createStatement()) {
                id = db.nextControl(table, idField, stmt);
                // One "?," is written for each column name. The lithostratigraphic list has 15
                // columns and the other list 14, so the audit parameters start at index 18 or 17.
                String sql = "INSERT INTO " + db.DBTableName(table) + " (" + idField + ",sch_id," + unitColumns(b) + ","
                        + Audit.sqlFieldString() + ") VALUES (?,?," + "?,".repeat(unitColumns(b).split(",").length)
                        + Audit.INSERT_PARAMS + ")";
                try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                    pStmt.setInt(1, id);
                    pStmt.setInt(2, schID);
                    setUnitValues(pStmt, 3, b);
                    // The audit values follow the two key parameters and the unit columns.
                    unitAudit.setInsert(db, pStmt, 3 + unitColumns(b).split(",").length);
                    pStmt.executeUpdate();
                }
            }
        } else {
            // Offline, the key comes from the workspace counter and no row is written.
            id = nextID(db, table, idField, null);
        }
        // The unit class follows the builder class, with chron builders tested before the general
        // IGDUnit case.
        IGDUnitBase unit = b instanceof LithostratUnit.Builder ? new LithostratUnit(db, id, schID, (LithostratUnit.Builder) b, unitAudit)
                : b instanceof Chron.Builder ? new Chron(db, id, schID, (Chron.Builder) b, unitAudit)
                : new IGDUnit(db, id, schID, (IGDUnit.Builder) b, unitAudit);
        units.add(unit);
        Collections.sort(units);
        return unit;
    }

    /**
     * Changes the unit a builder was copied from (stored, not committed). Units whose ages are
     * derived from it get their ages worked out again.
     */
    public IGDUnitBase updateUnit(IGDUnitBase.Builder b) throws SQLException, SBException, InvalidFieldException {
        b.validate();
        // The builder's original ID finds the unit it was copied from; a builder with no such unit
        // is rejected.
        IGDUnitBase unit = findUnitBase(b.getOriginalID());
        if (unit == null) {
            throw new InvalidFieldException("The unit '" + b.getName() + "' is not in the scheme.");
        }
        // The name clash check skips the unit itself, so a unit may keep its name or change only
        // its case.
        IGDUnitBase other = findUnitBase(b.getName());
        if (other != null && other != unit) {
            throw new InvalidFieldException("A unit named '" + b.getName() + "' is already in the scheme.");
        }
        // The row is written before the in-memory unit is changed, so a failed SQL update leaves
        // the object as it was.
        storeUnitValues(unit, b);
        unit.setValues(b);
        for (IGDUnit u : getUnits()) {
            // Finds the other units of this scheme whose upper or lower age reference is this
            // unit's ID.
            if (u != unit && (u.getAgeRef(true) == unit.getUnitID() || u.getAgeRef(false) == unit.getUnitID())) {
                IGDUnit.Builder ub = IGDUnit.Builder.copyOf(u, db);
                // Each matching reference is pointed at the updated unit object, so calcAge works
                // from its new values.
                ub.u_age_ref = u.getAgeRef(true) == unit.getUnitID() ? unit : ub.u_age_ref;
                ub.l_age_ref = u.getAgeRef(false) == unit.getUnitID() ? unit : ub.l_age_ref;
                // Only ends marked as derived are recalculated; ends with their own ages keep
                // them.
                if (ub.u_age_ref != null && u.isAgeDerived(true)) {
                    ub.getigdAge(true).calcAge(ub.u_age_ref);
                }
                if (ub.l_age_ref != null && u.isAgeDerived(false)) {
                    ub.getigdAge(false).calcAge(ub.l_age_ref);
                }
                // Only units that refer directly to the changed unit are reworked here.
                storeUnitValues(u, ub);
                u.setValues(ub);
            }
        }
        Collections.sort(units);
        return unit;
    }

    /**
     * Offline, only the in-memory values change, and the caller does that.
     */
    private void storeUnitValues(IGDUnitBase unit, IGDUnitBase.Builder b) throws SQLException {
        if (!db.isConnected()) {
            return;
        }
        boolean lstrat = b instanceof LithostratUnit.Builder;
        // Turns the column list into the SET clause: "name,abr,hier" becomes
        // "name=?,abr=?,hier=?,", followed by the audit parameters and the key condition.
        String sql = "UPDATE " + db.DBTableName(lstrat ? "IGD_DICT_LSTRAT" : "IGD_DICT") + " SET "
                + unitColumns(b).replace(",", "=?,") + "=?," + Audit.UPDATE_PARAMS + " WHERE " + (lstrat ? "unit_id" : "igd_id") + "=?";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            setUnitValues(pStmt, 1, b);
            // The audit parameters start after the unit columns; the index that setUpdate returns
            // then binds the unit's ID for the WHERE clause.
            pStmt.setInt(unit.getAudit().setUpdate(db, pStmt, 1 + unitColumns(b).split(",").length), unit.getUnitID());
            pStmt.executeUpdate();
        }
    }

    /**
     * The column order must match the order in which setUnitValues binds values, because
     * parameters are bound by position.
     */
    private static String unitColumns(IGDUnitBase.Builder b) {
        return b instanceof LithostratUnit.Builder
                ? "name,abr,hier,age1,age2,age3,age4,x1,x2,x3,x4,u_bnd,l_bnd,lith_id,colour"
                : "name,abr,hier,u_age,l_age,u_ref,l_ref,u_pc,l_pc,u_conf,l_conf,colour,polarity,comments";
    }

    /**
     * Binds values from index i onward, advancing i after each one, in the column order of
     * unitColumns.
     */
    private static void setUnitValues(PreparedStatement pStmt, int i, IGDUnitBase.Builder b) throws SQLException {
        pStmt.setString(i++, b.getName());
        pStmt.setString(i++, b.getAbr());
        pStmt.setInt(i++, b.getHier());
        if (b instanceof LithostratUnit.Builder) {
            LithostratUnit.Builder lb = (LithostratUnit.Builder) b;
            // The four ages are bound first and then the four x values, to match age1..age4 and
            // x1..x4.
            for (int j = 0; j < 4; j++) {
                pStmt.setDouble(i++, lb.getAge(j));
            }
            for (int j = 0; j < 4; j++) {
                pStmt.setFloat(i++, lb.getX(j));
            }
            pStmt.setInt(i++, lb.getUBnd().getBndInt());
            pStmt.setInt(i++, lb.getLBnd().getBndInt());
            // A unit without a lithology gets null for lith_id.
            pStmt.setObject(i++, lb.getLithology() != null ? lb.getLithology().getLithID() : null);
            // A missing colour is written as white.
            pStmt.setInt(i, lb.getColour() != null ? lb.getColour().getRGB() : Color.white.getRGB());
            return;
        }
        pStmt.setDouble(i++, b.getUage());
        pStmt.setDouble(i++, b.getLage());
        // Builders that are not IGDUnit builders get fixed values: references 0, upper percent 0,
        // lower percent 100, and confidence code 0 at both ends.
        IGDUnit.Builder ub = b instanceof IGDUnit.Builder ? (IGDUnit.Builder) b : null;
        pStmt.setInt(i++, ub != null ? ub.refID(true) : 0);
        pStmt.setInt(i++, ub != null ? ub.refID(false) : 0);
        pStmt.setInt(i++, ub != null ? ub.getigdAge(true).getPercent() : 0);
        pStmt.setInt(i++, ub != null ? ub.getigdAge(false).getPercent() : 100);
        pStmt.setInt(i++, ub != null ? ub.getigdAge(true).getConfidence().getDBint() : 0);
        pStmt.setInt(i++, ub != null ? ub.getigdAge(false).getConfidence().getDBint() : 0);
        pStmt.setInt(i++, b.getColour() != null ? b.getColour().getRGB() : Color.white.getRGB());
        // Only chron builders write a polarity code; every other unit writes null.
        pStmt.setString(i++, b instanceof Chron.Builder ? String.valueOf(((Chron.Builder) b).getPolarity().getCode()) : null);
        pStmt.setString(i, ub != null ? ub.getComments() : null);
    }

    /**
     * Deletes a unit (not committed). Well intervals naming it keep its name as their informal
     * term.
     */
    public void deleteUnit(IGDUnitBase unit) throws SQLException {
        // A null unit is ignored, so callers may pass a lookup that found nothing.
        if (unit == null) {
            return;
        }
        if (db.isConnected()) {
            // Well intervals of lithostratigraphic units are in IGD_LSTRAT, all others in IGD.
            String table = unit instanceof LithostratUnit ? "IGD_LSTRAT" : "IGD";
            for (String end : new String[]{"upp", "low"}) {
                // COALESCE keeps an existing informal term. An interval with upp_zone equal to the
                // unit's ID and no upp_inf gets upp_inf set to the unit name and upp_zone set to
                // 0, which is the shape getUnlinkedIntervals looks for.
                String sql = "UPDATE " + db.DBTableName(table) + " SET " + end + "_inf=COALESCE(" + end + "_inf,?),"
                        + end + "_zone=0 WHERE " + end + "_zone=?";
                update(db, sql, unit.getName(), unit.getUnitID());
            }
            // The dictionary row is deleted only after the intervals at both ends have been
            // detached from it.
            update(db, "DELETE FROM " + db.DBTableName(unit instanceof LithostratUnit ? "IGD_DICT_LSTRAT" : "IGD_DICT")
                    + " WHERE " + (unit instanceof LithostratUnit ? "unit_id" : "igd_id") + "=?", unit.getUnitID());
        }
        units.remove(unit);
    }

    public Surface addSurface(Surface.Builder b) throws SQLException, InvalidFieldException {
        // Reuses the list check for one builder: a name, a type and no duplicate within that list.
        checkSchemeSurfaces(Collections.singletonList(b));
        // A surface with the same name (case ignored) and the same type already in the scheme is
        // rejected.
        if (getSurface(b.getName(), b.getType()) != null) {
            throw new InvalidFieldException("The surface '" + b.getName() + "' is already in the scheme.");
        }
        Audit sAudit = new Audit();
        int id;
        if (db.isConnected()) {
            try (Statement stmt = db.getDatabase().createStatement()) {
                id = db.nextControl("SURFACE", "surface_id", stmt);
                String sql = "INSERT INTO " + db.DBTableName("SURFACE") + " (surface_id,sch_id,name,surf_type,magnitude,age,conf,"
                        + Audit.sqlFieldString() + ") VALUES (?,?,?,?,?,?,?," + Audit.INSERT_PARAMS + ")";
                try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                    pStmt.setInt(1, id);
                    pStmt.setInt(2, schID);
                    setSurfaceValues(pStmt, 3, b);
                    // The audit values follow the seven parameters above: two keys and five
                    // surface values.
                    sAudit.setInsert(db, pStmt, 8);
                    pStmt.executeUpdate();
                }
            }
        } else {
            // Offline, the key comes from the workspace counter.
            id = nextID(db, "SURFACE", "surface_id", null);
        }
        Surface s = new Surface(db, id, schID, b, sAudit);
        surfaces.add(s);
        Collections.sort(surfaces);
        return s;
    }

    /** Changes a stored surface to a builder's values (stored, not committed). */
    public void updateSurface(Surface.Builder b) throws SQLException {
        Surface old = findSurface(b.getOriginalID());
        if (db.isConnected()) {
            String sql = "UPDATE " + db.DBTableName("SURFACE") + " SET name=?,surf_type=?,magnitude=?,age=?,conf=?,"
                    + Audit.UPDATE_PARAMS + " WHERE surface_id=?";
            try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                setSurfaceValues(pStmt, 1, b);
                // Index 6 follows the five surface values, and the index that setUpdate returns
                // binds the surface ID.
                pStmt.setInt(old.getAudit().setUpdate(db, pStmt, 6), old.getSurfaceID());
                pStmt.executeUpdate();
            }
        }
        // The surface is replaced at its old position by a new object that keeps its ID and audit.
        // The list is not re-sorted here; update does that afterwards.
        surfaces.set(surfaces.indexOf(old), new Surface(db, old.getSurfaceID(), schID, b, old.getAudit()));
    }

    private static void setSurfaceValues(PreparedStatement pStmt, int i, Surface.Builder b) throws SQLException {
        pStmt.setString(i++, b.getName());
        // The type is written by constant name, which readSurface turns back with valueOf.
        pStmt.setString(i++, b.getType().name());
        pStmt.setInt(i++, b.getMagnitude());
        pStmt.setDouble(i++, b.getAge());
        pStmt.setInt(i, b.getConfidence().getDBint());
    }

    /** Deletes a surface and its picks in wells (not committed). */
    public void deleteSurface(Surface s) throws SQLException {
        if (db.isConnected()) {
            // Picks in wells go before the surface row itself.
            update(db, "DELETE FROM " + db.DBTableName("SQPICK") + " WHERE surface_id=?", s.getSurfaceID());
            update(db, "DELETE FROM " + db.DBTableName("SURFACE") + " WHERE surface_id=?", s.getSurfaceID());
        }
        surfaces.remove(s);
    }

    // ---- use in wells

    /** Number of well intervals (or picks) of the scheme. */
    public int getNoccs() throws SQLException {
        // Offline, no well data is counted and the result is 0.
        if (!db.isConnected()) {
            return 0;
        }
        // A sequence scheme counts the picks on its surfaces plus its IGD intervals.
        if (igdType == 10) {
            return count(db, "SQPICK", "surface_id IN (SELECT surface_id FROM " + db.DBTableName("SURFACE")
                    + " WHERE sch_id=?)", schID) + count(db, "IGD", "sch_id=?", schID);
        }
        return count(db, igdType == 2 ? "IGD_LSTRAT" : "IGD", "sch_id=?", schID);
    }

    /** Well names with the number of intervals (or picks) of the scheme in each. */
    public List<String> getOccs() throws SQLException, SBException {
        List<String> list = new ArrayList<>();
        if (!db.isConnected()) {
            return list;
        }
        // Sequence schemes reach wells through picks joined to the scheme's surfaces; others use
        // the interval table of their type.
        String from = igdType == 10 ? db.DBTableName("SQPICK") + " i, " + db.DBTableName("SURFACE") + " s"
                : db.DBTableName(igdType == 2 ? "IGD_LSTRAT" : "IGD") + " i";
        String where = igdType == 10 ? "s.surface_id=i.surface_id AND s.sch_id=?" : "i.sch_id=?";
        // Intervals are joined through WELL_IDENT to WELLS to get well names, with one row per
        // well name.
        String sql = "SELECT w.well_name, COUNT(*) FROM " + from + ", " + db.DBTableName("WELL_IDENT") + " v, "
                + db.DBTableName("WELLS") + " w WHERE " + where + " AND v.well_id=i.well_id AND w.well_code=v.well_code"
                + " GROUP BY w.well_name ORDER BY w.well_name";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setInt(1, schID);
            try (ResultSet rs = pStmt.executeQuery()) {
                while (rs.next()) {
                    // Each entry reads as the well name followed by its count in brackets, for
                    // example "Alpha (3)".
                    list.add(rs.getString(1) + " (" + rs.getInt(2) + ")");
                }
            }
        }
        return list;
    }

    /** The wells where the scheme is used. */
    public List<Well> getWellOccs() throws SQLException, SBException {
        List<Well> wells = new ArrayList<>();
        // Wells that getWell cannot find are left out.
        for (int wellID : ids("well_id", null)) {
            Well w = db.getWell(wellID);
            if (w != null) {
                wells.add(w);
            }
        }
        return wells;
    }

    /** The interpretation versions of a well that use the scheme. */
    public List<WellInterp> getWellInterps(Well well) throws SQLException, SBException {
        List<WellInterp> list = new ArrayList<>();
        // Each interpretation ID is turned into the well's interpretation through getAddInterp.
        for (int interpID : ids("interp_id", well.getWellID())) {
            list.add(well.getAddInterp(db.getInterp(interpID)));
        }
        return list;
    }

    private Set<Integer> ids(String column, Integer wellID) throws SQLException {
        // A TreeSet gives distinct IDs in ascending order; offline the set stays empty.
        Set<Integer> ids = new TreeSet<>();
        if (!db.isConnected()) {
            return ids;
        }
        // The table choice by type matches getNoccs, with the alias p in both forms so the well
        // filter can be appended to either.
        String sql = igdType == 10
                ? "SELECT DISTINCT p." + column + " FROM " + db.DBTableName("SQPICK") + " p, " + db.DBTableName("SURFACE")
                        + " s WHERE s.surface_id=p.surface_id AND s.sch_id=?"
                : "SELECT DISTINCT p." + column + " FROM " + db.DBTableName(igdType == 2 ? "IGD_LSTRAT" : "IGD") + " p WHERE p.sch_id=?";
        // The optional well filter binds as parameter 2 after the scheme ID.
        if (wellID != null) {
            sql += " AND p.well_id=?";
        }
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setInt(1, schID);
            if (wellID != null) {
                pStmt.setInt(2, wellID);
            }
            try (ResultSet rs = pStmt.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getInt(1));
                }
            }
        }
        return ids;
    }

    /**
     * What hangs from this scheme: [0] IDs of schemes whose parent it is, [1] composite standards
     * and [2] age curves based on it.
     */
    @SuppressWarnings("unchecked")
    public Collection<Integer>[] getParentOccs() throws SQLException {
        // Slots 0, 1 and 2 hold child schemes, composite standards and age curves.
        Collection<Integer>[] occs = new Collection[]{new ArrayList<Integer>(), new ArrayList<Integer>(), new ArrayList<Integer>()};
        // Each row names the table, the ID column returned and the column compared with this
        // scheme's ID. For example, row 2 selects curve_id from AGE_CURVE where sch_id matches.
        String[][] queries = {{"IGD_SCH", "sch_id", "parent"}, {"CMPSTD", "std_id", "parent"}, {"AGE_CURVE", "curve_id", "sch_id"}};
        for (int i = 0; i < 3; i++) {
            String sql = "SELECT " + queries[i][1] + " FROM " + db.DBTableName(queries[i][0]) + " WHERE " + queries[i][2] + "=?";
            try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                pStmt.setInt(1, schID);
                try (ResultSet rs = pStmt.executeQuery()) {
                    while (rs.next()) {
                        occs[i].add(rs.getInt(1));
                    }
                }
            }
        }
        return occs;
    }

    /** Number of well interpretation headers naming the scheme. */
    public int getNHdrOccs() throws SQLException {
        // Offline the result is 0.
        return db.isConnected() ? count(db, "IGD_HDR", "sch_id=?", schID) : 0;
    }

    /** A term used in wells' intervals of the scheme that is not linked to a unit. */
    public static class UnlinkedInterval {
        /**
         * The informal term as stored in the intervals' _inf column.
         */
        public final String informalName;
        private final int occs;
        /**
         * Null when no unit of the scheme has the term as its name, in which case linkInformal
         * does nothing.
         */
        private final Integer matchingUnitID;

        UnlinkedInterval(String informalName, int occs, Integer matchingUnitID) {
            this.informalName = informalName;
            this.occs = occs;
            this.matchingUnitID = matchingUnitID;
        }

        public int getOccs() {
            return occs;
        }

        /** The unit of the same name, or null. */
        public Integer getMatchingUnitID() {
            return matchingUnitID;
        }

        @Override
        public String toString() {
            return informalName + " (" + occs + ")";
        }
    }

    /** The informal terms of the scheme's well intervals with no unit, with how often they occur. */
    public List<UnlinkedInterval> getUnlinkedIntervals() throws SQLException {
        // Counts from the upper and lower ends are summed per term. A term used 3 times as a top
        // and 2 times as a base counts 5. Terms keep the order in which they are first met.
        Map<String, Integer> counts = new LinkedHashMap<>();
        // Sequence schemes and offline databases give an empty list.
        if (db.isConnected() && igdType != 10) {
            String table = db.DBTableName(igdType == 2 ? "IGD_LSTRAT" : "IGD");
            for (String end : new String[]{"upp", "low"}) {
                String sql = "SELECT " + end + "_inf, COUNT(*) FROM " + table + " WHERE sch_id=? AND " + end
                        + "_zone=0 AND " + end + "_inf IS NOT NULL GROUP BY " + end + "_inf";
                try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                    pStmt.setInt(1, schID);
                    try (ResultSet rs = pStmt.executeQuery()) {
                        while (rs.next()) {
                            counts.merge(rs.getString(1), rs.getInt(2), Integer::sum);
                        }
                    }
                }
            }
        }
        List<UnlinkedInterval> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            // The matching unit is found by name, ignoring case.
            IGDUnitBase u = findUnitBase(e.getKey());
            list.add(new UnlinkedInterval(e.getKey(), e.getValue(), u != null ? u.getUnitID() : null));
        }
        return list;
    }

    /** Links the well intervals using an informal term to the unit of that name (not committed). */
    public void linkInformal(UnlinkedInterval interval) throws SQLException {
        if (interval.matchingUnitID == null) {
            return;
        }
        String table = db.DBTableName(igdType == 2 ? "IGD_LSTRAT" : "IGD");
        for (String end : new String[]{"upp", "low"}) {
            // At each end, intervals of this scheme with zone 0 and this exact term get the unit's
            // ID as their zone; the term itself is left in place.
            update(db, "UPDATE " + table + " SET " + end + "_zone=? WHERE sch_id=? AND " + end + "_zone=0 AND " + end + "_inf=?",
                    interval.matchingUnitID, schID, interval.informalName);
        }
    }

    // ---- shading

    /** A slice of age with the colour of the finest unit covering it. */
    public static class ShadeInterval {
        private final double uAge;
        private final double lAge;
        private final Color colour;

        ShadeInterval(double uAge, double lAge, Color colour) {
            this.uAge = uAge;
            this.lAge = lAge;
            this.colour = colour;
        }

        public double getUage() {
            return uAge;
        }

        public double getLage() {
            return lAge;
        }

        public Color getColour() {
            return colour;
        }
    }

    /** The age range cut at every unit limit, each slice shaded by the finest unit covering it. */
    public List<ShadeInterval> getShadingIntervals(double minAge, double maxAge) {
        // A TreeSet sorts the cut points and drops repeats. Only unit limits strictly inside the
        // range are added to its two ends.
        TreeSet<Double> ages = new TreeSet<>();
        ages.add(minAge);
        ages.add(maxAge);
        for (IGDUnitBase u : units) {
            for (double a : new double[]{u.getUage(), u.getLage()}) {
                if (a > minAge && a < maxAge) {
                    ages.add(a);
                }
            }
        }
        List<ShadeInterval> list = new ArrayList<>();
        Double prev = null;
        for (double a : ages) {
            if (prev != null) {
                IGDUnitBase finest = null;
                // Testing the midpoint of each slice, strictly inside a unit, avoids the question
                // of which unit owns a boundary. With range 0–20, unit A 0–20 at level 1 and unit
                // B 5–10 at level 2, the slices are 0–5 A, 5–10 B and 10–20 A.
                double mid = (prev + a) / 2;
                for (IGDUnitBase u : units) {
                    // The deepest hierarchy level wins; among equal levels the first unit met is
                    // kept.
                    if (mid > u.getUage() && mid < u.getLage() && (finest == null || u.getHier() > finest.getHier())) {
                        finest = u;
                    }
                }
                // Slices covered by no unit, or whose unit has no colour, are left out, so the
                // list can have gaps.
                if (finest != null && finest.getColour() != null) {
                    list.add(new ShadeInterval(prev, a, finest.getColour()));
                }
            }
            prev = a;
        }
        return list;
    }

    // ---- comparators

    /** Orders units (or their builders) by hierarchy level, then by age. */
    public static class UnitHierComparator implements Comparator<IGDUnitClass> {
        @Override
        public int compare(IGDUnitClass a, IGDUnitClass b) {
            int c = Integer.compare(a.getHier(), b.getHier());
            // Units on the same level are ordered by top age.
            return c != 0 ? c : Double.compare(a.getUage(), b.getUage());
        }
    }

    /** Orders units by youngest age, ties by the given comparator (by hierarchy level when null). */
    public static class UnitAgeComparator implements Comparator<IGDUnitClass> {
        private final Comparator<IGDUnitClass> tie;

        public UnitAgeComparator(Comparator<IGDUnitClass> tie) {
            this.tie = tie;
        }

        @Override
        public int compare(IGDUnitClass a, IGDUnitClass b) {
            // Youngest top comes first; the tie-breaker is used only for equal tops.
            int c = Double.compare(a.getUage(), b.getUage());
            if (c != 0) {
                return c;
            }
            return tie != null ? tie.compare(a, b) : Integer.compare(a.getHier(), b.getHier());
        }
    }

    // ---- workspace

    public IGDScheme getLink() {
        return link;
    }

    /** Links a workspace scheme to the database scheme it matches, and its units to the same-name units, and compares them. */
    public void setLink(IGDScheme link) throws SQLException {
        // The order matters: linkUnits sets the unit links that updateStatus then reads through
        // the units' statuses.
        this.link = link;
        linkUnits();
        updateStatus();
    }

    /** Works out the scheme's status from its link and its units' and surfaces' statuses. */
    public void updateStatus() {
        if (link == null) {
            // An unlinked scheme is STORED in a connected database and NOTSTORED otherwise.
            status = db.isConnected() ? SbugsStatus.STORED : SbugsStatus.NOTSTORED;
            return;
        }
        Color s = SbugsStatus.UNKNOWN;
        // The merge starts from UNKNOWN and first adds STORED or CONFLICT, depending on whether
        // the names match ignoring case.
        s = MergeStatus.merge(s, String.valueOf(name).equalsIgnoreCase(link.name) ? SbugsStatus.STORED : SbugsStatus.CONFLICT);
        for (IGDUnitBase u : units) {
            s = MergeStatus.merge(s, u.getStatus());
        }
        for (Surface sf : surfaces) {
            s = MergeStatus.merge(s, sf.getStatus());
        }
        status = s;
    }

    /** Links each unit to the linked scheme's unit of the same name. */
    public void linkUnits() throws SQLException {
        if (link == null) {
            return;
        }
        List<IGDUnitBase> linkUnits = link.getUnitBases();
        for (IGDUnitBase u : units) {
            // Each unit is linked to the same-name unit of the linked scheme, or to null when
            // there is none; the full list of linked units is passed along too.
            u.setLink(link.findUnitBase(u.getName()), linkUnits);
        }
    }

    /** Links each surface to the linked scheme's surface of the same name and type. */
    public void linkSurfaces() {
        if (link == null) {
            return;
        }
        for (Surface s : surfaces) {
            // A surface matches on name, ignoring case, and on type.
            s.setLink(link.getSurface(s.getName(), s.getType()));
        }
    }

    @Override
    public Color getStatus() {
        return status;
    }

    @Override
    public String statusString() {
        // Any colour other than the three named ones reads as "Not stored".
        return status == SbugsStatus.STORED ? "Stored" : status == SbugsStatus.CONFLICT ? "Conflict"
                : status == SbugsStatus.PARTSTORED ? "Part stored" : "Not stored";
    }

    /** How well a database scheme matches a workspace scheme's units and its wells' informal terms. */
    public static class MatchSchemes implements Comparable<MatchSchemes> {
        private final IGDScheme scheme;
        /**
         * Number of this scheme's units whose names exist in the candidate scheme.
         */
        private final int nMatches;
        /**
         * Number of informal term uses that name one of the candidate's units.
         */
        private final int nInformal;
        /**
         * Distinct such terms, compared in upper case.
         */
        private final int nUniqueInformal;

        MatchSchemes(IGDScheme scheme, int nMatches, int nInformal, int nUniqueInformal) {
            this.scheme = scheme;
            this.nMatches = nMatches;
            this.nInformal = nInformal;
            this.nUniqueInformal = nUniqueInformal;
        }

        public IGDScheme getScheme() {
            return scheme;
        }

        public int getNMatches() {
            return nMatches;
        }

        public int getNInformal() {
            return nInformal;
        }

        public int getnUniqueInformal() {
            return nUniqueInformal;
        }

        @Override
        public int compareTo(MatchSchemes o) {
            // The arguments are swapped so the largest sum of matches and informal uses comes
            // first; equal sums fall back to scheme name order.
            int c = Integer.compare(o.nMatches + o.nInformal, nMatches + nInformal);
            return c != 0 ? c : scheme.compareTo(o.scheme);
        }
    }

    /** The database's schemes of this type with units of the same names as this scheme's, best first. */
    public List<MatchSchemes> findMatches(SBdb dbase) throws SQLException {
        // With no intervals given, only unit names count.
        return findMatches(dbase, Collections.<IGDIntervalZone>emptyList());
    }

    /**
     * As findMatches(SBdb), also counting the informal terms of the given intervals that name a
     * unit of each database scheme.
     */
    public List<MatchSchemes> findMatches(SBdb dbase, List<IGDIntervalZone> informals) throws SQLException {
        List<MatchSchemes> list = new ArrayList<>();
        // Only database schemes of the same type are candidates.
        for (IGDScheme s : dbase.getIGDSchemes(igdType)) {
            int n = 0;
            for (IGDUnitBase u : units) {
                if (s.findUnitBase(u.getName()) != null) {
                    n++;
                }
            }
            int nInf = 0;
            Set<String> unique = new HashSet<>();
            for (IGDIntervalZone z : informals) {
                // Both ends of each interval are tried. nInf counts every use, while the set
                // counts each term once; "X" at both ends of two intervals gives nInf 4 and one
                // unique term.
                for (String term : new String[]{z.getUppInf(), z.getLowInf()}) {
                    if (term != null && s.findUnitBase(term) != null) {
                        nInf++;
                        unique.add(term.toUpperCase());
                    }
                }
            }
            // Schemes with no match of either kind are left out.
            if (n > 0 || nInf > 0) {
                list.add(new MatchSchemes(s, n, nInf, unique.size()));
            }
        }
        Collections.sort(list);
        return list;
    }

    /** A workspace copy of a database scheme, keeping its IDs and linked to it. */
    public static IGDScheme copyToWorkspace(SBdb ws, IGDScheme dbScheme) throws SQLException {
        // The copy keeps the database scheme's key and the unit and surface IDs, so the link can
        // match them.
        IGDScheme s = copy(ws, dbScheme, dbScheme.name, dbScheme.igdType);
        s.schID = dbScheme.schID;
        for (IGDUnitBase u : dbScheme.units) {
            s.units.add(copyUnit(ws, u, u.getUnitID(), s.schID));
        }
        for (Surface sf : dbScheme.surfaces) {
            s.surfaces.add(new Surface(ws, sf.getSurfaceID(), s.schID, Surface.Builder.copyOf(ws, sf), sf.getAudit()));
        }
        // setLink already links units and updates the status; linkSurfaces comes after it, so
        // updateStatus runs again to take in the surfaces' statuses too.
        s.setLink(dbScheme);
        s.linkUnits();
        s.linkSurfaces();
        s.updateStatus();
        return s;
    }

    /** Stores a workspace scheme in a database as a new scheme (not committed), units and all. */
    public static IGDScheme copyToDatabase(SBdb dbase, IGDScheme wsScheme) throws SQLException, SBException, InvalidFieldException {
        // The new database scheme takes its parent from the scheme the workspace copy is linked
        // to, when there is one.
        IGDScheme s = copy(dbase, wsScheme, wsScheme.name, wsScheme.igdType);
        if (wsScheme.link != null) {
            s.parentID = wsScheme.link.parentID;
        }
        // The scheme row is stored first so the units and surfaces written by update get its new
        // key.
        s.storeDetails();
        // The new scheme has no units yet, so none are deleted and every unit builder is added.
        // The surface builders have original ID 0 and are added as new surfaces too.
        s.update(copyUnits(wsScheme, dbase), builders(dbase, wsScheme.surfaces), s.name, s.disc, s.sqType, s.parentID);
        return s;
    }

    /**
     * A sequence scheme (type 10) in the workspace made from another scheme: it keeps the
     * scheme's ID, name and units, and is given surfaces as its wells' intervals are turned into
     * picks.
     */
    public static IGDScheme copyToSequence(SBdb ws, IGDScheme old) throws SQLException {
        // The type is forced to 10 while the key and name are kept, and a missing sequence type
        // defaults to DEPOSITIONAL.
        IGDScheme s = copy(ws, old, old.name, 10);
        s.schID = old.schID;
        if (s.sqType == null) {
            s.sqType = SequenceType.DEPOSITIONAL;
        }
        for (IGDUnitBase u : old.units) {
            s.units.add(copyUnit(ws, u, u.getUnitID(), s.schID));
        }
        // No surfaces are copied here and the scheme is not linked, so the status depends on the
        // connection state.
        s.updateStatus();
        return s;
    }

    private static IGDScheme copy(SBdb to, IGDScheme from, String name, int igdType) {
        IGDScheme s = new IGDScheme(to, igdType, name, from.disc, from.sqType, from.parentID);
        // The audit and access value are copied; the key is left for the caller to set.
        s.audit = new Audit(from.audit);
        s.setAcm(from.getAcm());
        return s;
    }

    private static IGDUnitBase copyUnit(SBdb to, IGDUnitBase u, int id, int schID) throws SQLException {
        try {
            IGDUnitBase.Builder b = IGDUnitBase.Builder.copyOf(u, to);
            return u instanceof LithostratUnit ? new LithostratUnit(to, id, schID, (LithostratUnit.Builder) b, u.getAudit())
                    : u instanceof Chron ? new Chron(to, id, schID, (Chron.Builder) b, u.getAudit())
                    : new IGDUnit(to, id, schID, (IGDUnit.Builder) b, u.getAudit());
        } catch (SBException e) {
            // The builder copy's SBException is rethrown unchecked, so the copy methods declare
            // only SQLException.
            throw new IllegalStateException(e);
        }
    }

    private static List<Surface.Builder> builders(SBdb to, List<Surface> list) throws SQLException {
        List<Surface.Builder> builders = new LinkedList<>();
        for (Surface s : list) {
            Surface.Builder b = Surface.Builder.copyOf(to, s);
            // Clearing the original ID makes update treat each surface as new instead of updating
            // a surface of that ID.
            b.originalID = 0;
            builders.add(b);
        }
        return builders;
    }

    // ---- helpers shared by the interpretation classes

    private static int wsNextID = SBdb.FIRST_WS_ID;

    /** The next key of a table: from the database, or a workspace ID (see SBdb.FIRST_WS_ID). */
    static synchronized int nextID(SBdb db, String table, String idField, Statement stmt) throws SQLException {
        if (!db.isConnected()) {
            // Offline keys come from one counter shared by all tables and schemes, and each call
            // moves it on by one. The method is synchronized, so two threads never get the same
            // key.
            return wsNextID++;
        }
        // Uses the caller's statement when one is given, and otherwise lets the database open its
        // own.
        return stmt != null ? db.nextControl(table, idField, stmt) : db.nextControl(table, idField);
    }

    /** Counts a table's rows matching a condition with parameters. */
    static int count(SBdb db, String table, String where, Object... params) throws SQLException {
        try (PreparedStatement pStmt = db.prepare("SELECT COUNT(*) FROM " + db.DBTableName(table) + " WHERE " + where, params);
                ResultSet rs = pStmt.executeQuery()) {
            // Returns 0 if the count query gives no row.
            return rs.next() ? rs.getInt(1) : 0;
        }
    }

    /** Runs an update or delete with parameters; returns the number of rows changed. */
    static int update(SBdb db, String sql, Object... params) throws SQLException {
        // Delegates to the database's parameterised update and returns its count of changed rows.
        return db.update(sql, params);
    }
}
