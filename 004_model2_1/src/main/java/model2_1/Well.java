package model2_1;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import model2_1.api.Discipline;

import util.DepthUtils;
import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;
import util.SbugsCompoundEdit;

/**
 * A well or outcrop section: its identity (WELL_IDENT), its header (WELLS) and the data held
 * against it, each loaded from the database when first asked for. Observers are told of changes
 * with the changed object (or its class) as argument.
 */
public class Well extends SBRestrictable implements Comparable<Well> {

    /**
     * Tables holding data against a well (well_id), deleted with it, children first; LOG_TRACE and
     * SBIMAGE rows go through the curves and core images of the well.
     */
    private static final String[] WELL_TABLES = {"LOG_TRACE", "SBIMAGE", "TAXONOCC", "SMPDTL", "ANALY_HDR", "SBSLITH", "SBSSR",
        "BCMMNTS", "EVENTS", "FAULTS", "IGD_COLMAP", "IGD_ENV", "IGD_LSTRAT", "IGD", "IGD_HDR", "LOCNODE", "LOC", "SQPICK",
        "INTCMMNTS", "SAMPLES", "LOG_CURVE", "CASING", "CORES", "CORESHIFT", "COREIMAGE", "SBGS", "SBILITH", "SBQLITH", "TVDHDR",
        "WELLTVD", "WELLTWT", "WELLSMARK", "SBWLMB", "WELL_IDENT_ACL"};

    /**
     * Lazily loaded fields: null means not read yet, and unload sets them back to null.
     */
    final SBdb db;
    int wellID;
    final WellHeader header;

    private List<Sample> samples;
    private List<AnalystHeader> analystHeaders;
    /**
     * Keyed by interpretation ID; insertion order is the order they were added.
     */
    private final Map<Integer, WellInterp> interps = new LinkedHashMap<>();
    private IPSBathy ipsBathy;
    Casing casing;
    Cores cores;
    Coreshift coreShift;
    List<CoreImage> coreImages;
    TVDList tvdList;
    TWTList twtList;
    Markers markers;
    Curves curves;
    List<LithBase> lithIntervals;
    GrainSizeList grainSize;

    Well(SBdb db, int wellID, WellHeader header) {
        super("WELL_IDENT", "WELL_ID", false);
        this.db = db;
        this.wellID = wellID;
        this.header = header;
    }

    /** Loads the well with this ID from the database, or null if there is none. */
    static Well load(SBdb db, int wellID) throws SQLException, SBException {
        // WELL_IDENT and WELLS are joined on well_code. acm comes from the identity row.
        String sql = "SELECT w.*,i.acm FROM " + db.DBTableName("WELL_IDENT") + " i," + db.DBTableName("WELLS")
                + " w WHERE i.well_id=? AND w.well_code=i.well_code";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setInt(1, wellID);
            try (ResultSet rs = pStmt.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                Well well = new Well(db, wellID, new WellHeader(rs));
                well.setAcm(rs.getInt("acm"));
                // The back link is set before loadProjIDs runs.
                well.header.well = well;
                well.header.loadProjIDs(db, wellID);
                return well;
            }
        }
    }

    /**
     * Stores a new well: its identity and header row. The code must be new; the header's code is
     * set to it. Not committed.
     */
    static Well create(SBdb db, String wellCode, WellHeader header) throws SQLException, SBException {
        // A code that is blank after trimming is refused, but the code is stored untrimmed.
        if (wellCode == null || wellCode.trim().isEmpty()) {
            throw new SBException("A well needs a code");
        }
        if (header.getWellName() == null || header.getWellName().trim().isEmpty()) {
            throw new SBException("A well needs a name");
        }
        if (!SBRestrictable.canWrite(db)) {
            throw new SBException(SBRestrictable.getDeniedReason(true));
        }
        try (Statement stmt = db.getDatabase().createStatement()) {
            // Checked before nextControl, so a used code uses up no well ID.
            String sql = "SELECT count(*) FROM " + db.DBTableName("WELL_IDENT") + " WHERE well_code=?";
            try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                pStmt.setString(1, wellCode);
                try (ResultSet rs = pStmt.executeQuery()) {
                    rs.next();
                    if (rs.getInt(1) > 0) {
                        throw new SBException("Well code " + wellCode + " is already used");
                    }
                }
            }
            int id = db.nextControl("WELL_IDENT", "well_id", stmt);
            // The header stored is a new WellHeader built from the one given; that one, not the
            // argument, gets the code and is linked to the well.
            WellHeader h = new WellHeader(header);
            h.wellCode = wellCode;
            h.store(db);
            // A new identity starts with acm 0.
            sql = "INSERT INTO " + db.DBTableName("WELL_IDENT") + " (well_id,well_code,acm) VALUES (?,?,0)";
            try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                pStmt.setInt(1, id);
                pStmt.setString(2, wellCode);
                pStmt.executeUpdate();
            }
            Well well = new Well(db, id, h);
            h.well = well;
            return well;
        }
    }

    /** Deletes the well's rows and all the data held against it. Not committed. */
    void delete() throws SQLException, SBPermissionException {
        if (!canWrite(db, null)) {
            throw new SBPermissionException(getDeniedReason(db, "delete", "well", true));
        }
        // Order matters. LOG_TRACE and SBIMAGE find their rows through LOG_CURVE and COREIMAGE, so
        // deleting those parents first would leave the traces and images unreachable.
        for (String table : WELL_TABLES) {
            String where;
            switch (table) {
                case "LOG_TRACE":
                    where = "curve_id IN (SELECT curve_id FROM " + db.DBTableName("LOG_CURVE") + " WHERE well_id=?)";
                    break;
                case "SBIMAGE":
                    where = "image_id IN (SELECT image_id FROM " + db.DBTableName("COREIMAGE") + " WHERE well_id=?)";
                    break;
                default:
                    where = "well_id=?";
            }
            IGDScheme.update(db, "DELETE FROM " + db.DBTableName(table) + " WHERE " + where, wellID);
        }
        // The identity goes first so that the NOT IN subquery below no longer finds this well's
        // own code.
        IGDScheme.update(db, "DELETE FROM " + db.DBTableName("WELL_IDENT") + " WHERE well_id=?", wellID);
        // The header row goes too unless another identity still uses its code.
        IGDScheme.update(db, "DELETE FROM " + db.DBTableName("WELLS") + " WHERE well_code=? AND well_code NOT IN (SELECT well_code FROM "
                + db.DBTableName("WELL_IDENT") + ")", getWellCode());
    }

    /** IDs of the wells in a project (SBWLMB). */
    static List<Integer> getProjectWellIDs(SBdb db, int projID) throws SQLException {
        List<Integer> ids = new ArrayList<>();
        // In SBWLMB, id holds the project ID.
        String sql = "SELECT well_id FROM " + db.DBTableName("SBWLMB") + " WHERE id=? ORDER BY well_id";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setInt(1, projID);
            try (ResultSet rs = pStmt.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getInt(1));
                }
            }
        }
        return ids;
    }

    static List<Integer> getAllWellIDs(SBdb db) throws SQLException {
        List<Integer> ids = new ArrayList<>();
        try (Statement stmt = db.getDatabase().createStatement();
                ResultSet rs = stmt.executeQuery(db.modQuery("SELECT well_id FROM " + db.DBTableName("WELL_IDENT") + " ORDER BY well_id"))) {
            while (rs.next()) {
                ids.add(rs.getInt(1));
            }
        }
        return ids;
    }

    /** A well code made from a name: upper case letters and digits, other characters as '_', at most 20. */
    public static String makeCode(String name) {
        // E.g. "North Sea-1" gives "NORTH_SEA_1". Non-ASCII letters also become '_', and null
        // gives "". The result may be empty, which create refuses.
        String code = name == null ? "" : name.trim().toUpperCase().replaceAll("[^A-Z0-9]", "_");
        return code.length() > 20 ? code.substring(0, 20) : code;
    }

    /** A sort key ordering depths (also negative ones) as strings. */
    static String depthKey(double depth) {
        // 1e6 is added so that depths above -1e6 turn positive. Each is then zero-padded to 16
        // characters, so string order matches numeric order. For example, -12.5 gives
        // "00000999987.5000" and 100 gives "00001000100.0000".
        return String.format(java.util.Locale.ROOT, "%016.4f", depth + 1e6);
    }

    @Override
    public int getID() {
        return wellID;
    }

    public int getWellID() {
        return wellID;
    }

    public String getWellName() {
        return header.getWellName();
    }

    public String getWellCode() {
        return header.getWellCode();
    }

    /** 'M' metres or 'F' feet. */
    public char getWellUnits() {
        return header.getWellUnits();
    }

    /** 'W' well or 'O' outcrop. */
    public char getType() {
        return header.getType();
    }

    public WellHeader.SectionType getSectionType() {
        return WellHeader.SectionType.get(header.getType());
    }

    public WellHeader getHeader() {
        return header;
    }

    public double getTD() {
        return header.getTD();
    }

    /** The database (or workspace) the well belongs to. */
    public SBdb getDataModel() {
        return db;
    }

    /** Marks the well changed, so that the next notifyObservers reaches its observers. */
    public void setDataChanged() {
        setChanged();
    }

    /** Sets the changed flag and tells the observers, with arg as the changed object. */
    void changed(Object arg) {
        setChanged();
        notifyObservers(arg);
    }

    @Override
    public String toString() {
        return getWellName();
    }

    /** Wells sort by name, then code. */
    @Override
    public int compareTo(Well o) {
        // Name ignores case; the code tie-break does not.
        int c = String.CASE_INSENSITIVE_ORDER.compare(getWellName(), o.getWellName());
        return c != 0 ? c : getWellCode().compareTo(o.getWellCode());
    }

    /** A statement of the well's database, or null in a workspace. */
    boolean isStored() {
        // True only for a connected database and a positive ID. Other wells live in memory only
        // and skip all database writes.
        return db.isConnected() && wellID > 0;
    }

    /** Refuses a change to a database well that the user may not change. */
    void checkPermission() throws SQLException, SBPermissionException {
        // In-memory wells are never refused.
        if (isStored() && !canWrite(db, null)) {
            throw new SBPermissionException(getDeniedReason(db, "well", true));
        }
    }

    /** As checkPermission, for changes whose callers take the refusal as an SBException. */
    void checkWrite() throws SQLException, SBException {
        try {
            checkPermission();
        } catch (SBPermissionException e) {
            throw new SBException(e.getMessage(), e);
        }
    }

    // ---------------------------------------------------------------- casing, cores, depths

    public Casing getCasing() throws SQLException {
        return getCasing(false);
    }

    /** The casing points; reload reads them from the database again. */
    public Casing getCasing(boolean reload) throws SQLException {
        // reload is ignored for an in-memory well, since a new Casing would drop its unsaved
        // points.
        if (casing == null || (reload && isStored())) {
            casing = new Casing(this);
            if (isStored()) {
                casing.load();
            }
        }
        return casing;
    }

    public Cores getCores() throws SQLException, SBException {
        if (cores == null) {
            cores = new Cores(this);
            if (isStored()) {
                cores.load();
            }
        }
        return cores;
    }

    /** Deletes cored intervals from the well (and database, committed). */
    public void deleteCoredIntervals(List<CoredInterval> list) throws SQLException, SBException, SBPermissionException {
        getCores().delete(list);
        // Unlike the other edits here, this one commits.
        if (isStored()) {
            db.commit();
        }
    }

    public Coreshift getCoreShift() throws SQLException {
        if (coreShift == null) {
            coreShift = new Coreshift();
            if (isStored()) {
                coreShift.load(db, wellID);
            }
        }
        return coreShift;
    }

    /** Whether the well has core shifts. */
    public boolean hasShifts() throws SQLException {
        return getCoreShift().getSize() > 0;
    }

    /** A depth corrected by the well's core shift there (unchanged without shifts). */
    public double getCorrectedDepth(double depth) throws SQLException {
        Coreshift shift = getCoreShift();
        return shift.getSize() == 0 ? depth : depth + shift.getShift(depth);
    }

    /** Number of the cored interval holding the depth, or "" when no core holds it. */
    public String getCoreNumber(double depth) {
        try {
            for (CoredInterval core : getCores().getList()) {
                // Both ends are inclusive within tolerance; at a shared boundary the first core
                // listed wins. A load failure is printed and gives "".
                if (DepthUtils.gtOrEqWithinTolerance(depth, core.getTopDepth())
                        && DepthUtils.ltOrEqWithinTolerance(depth, core.getBaseDepth())) {
                    return core.getCorenum();
                }
            }
        } catch (SQLException | SBException e) {
            e.printStackTrace();
        }
        return "";
    }

    public List<CoreImage> getCoreImages() throws SQLException, SBException {
        if (coreImages == null) {
            coreImages = isStored() ? CoreImage.load(this) : new ArrayList<>();
        }
        return coreImages;
    }

    /** Stores an image of the core between two depths. Not committed. */
    public CoreImage addCoreImage(float topDepth, float baseDepth, SBImage image) throws SQLException, SBException {
        checkWrite();
        CoreImage ci = new CoreImage(this, topDepth, baseDepth, image);
        // Fetched before storing, so a first load cannot read the new row and then list it twice.
        List<CoreImage> images = getCoreImages();
        if (isStored()) {
            ci.store();
        }
        images.add(ci);
        getCoreImages().sort(null);
        changed(ci);
        return ci;
    }

    public void deleteCoreImage(CoreImage image) throws SQLException, SBException {
        checkWrite();
        if (isStored()) {
            // Removed from the database before the list; if that throws, the list keeps the image.
            image.delete();
        }
        getCoreImages().remove(image);
        changed(image);
    }

    /** The deviation survey; reload reads it from the database again. */
    public TVDList getTVDlist(boolean reload) throws SQLException {
        if (tvdList == null || (reload && isStored())) {
            tvdList = new TVDList(this);
            if (isStored()) {
                tvdList.load();
            }
        }
        return tvdList;
    }

    /** The two-way time list. */
    public TWTList getTWTlist() throws SQLException {
        if (twtList == null) {
            twtList = new TWTList(this);
            if (isStored()) {
                twtList.load();
            }
        }
        return twtList;
    }

    public Markers getMarkers() throws SQLException {
        if (markers == null) {
            markers = new Markers(this);
            if (isStored()) {
                markers.load();
            }
        }
        return markers;
    }

    // ---------------------------------------------------------------- logs

    public Curves getCurves() throws SQLException {
        if (curves == null) {
            curves = new Curves(this);
            if (isStored()) {
                curves.load();
            }
        }
        return curves;
    }

    /** Adds a curve (stored with its trace in a database). Not committed. */
    public void addCurve(Curve curve) throws SQLException, SBException, SBPermissionException {
        checkPermission();
        getCurves().add(curve);
    }

    /** Deletes curves and their traces. Not committed. */
    public void deleteCurves(Collection<Curve> list) throws SQLException, SBPermissionException {
        checkPermission();
        getCurves().delete(list);
    }

    // ---------------------------------------------------------------- interpreted lithology

    /** Intervals and qualifiers of the interpreted lithology, by top depth. */
    public List<LithBase> getLithIntervals() throws SQLException {
        if (lithIntervals == null) {
            lithIntervals = new ArrayList<>();
            if (isStored()) {
                try {
                    lithIntervals.addAll(LithInterval.load(this));
                    lithIntervals.addAll(LithQualifier.load(this));
                } catch (SBException e) {
                    // Reset so the next call loads again rather than returning a partial list.
                    lithIntervals = null;
                    throw new SQLException(e.getMessage(), e);
                }
                // Intervals and qualifiers are merged into one list in their natural order.
                sortLith();
            }
        }
        return lithIntervals;
    }

    void sortLith() {
        lithIntervals.sort(null);
    }

    public GrainSizeList getGrainSize() {
        if (grainSize == null) {
            grainSize = new GrainSizeList();
        }
        return grainSize;
    }

    /** Whether any sample has a lithology description. */
    public boolean hasSampleLithology() throws SQLException, SBException {
        for (Sample s : getSamples()) {
            if (!s.getLithology().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** The intervals only, by top depth. */
    private List<LithInterval> intervals() throws SQLException, SBException {
        List<LithInterval> list = new ArrayList<>();
        for (LithBase b : getLithIntervals()) {
            if (b instanceof LithInterval) {
                list.add((LithInterval) b);
            }
        }
        return list;
    }

    /**
     * An edit adding the qualifier (or interval) that the builder describes; the caller applies
     * it with doEdits.
     */
    public SbugsCompoundEdit addLithInterval(LithQualifier.Builder builder) throws SQLException, SBException {
        checkWrite();
        SbugsCompoundEdit edit = new SbugsCompoundEdit("Add Lithology");
        edit.addEdit(new LithBase.LithEdit(this, null, builder.build(this)));
        return edit;
    }

    /**
     * Adds (and applies) an interval of the lithology between two depths, cutting back or
     * splitting the intervals it overlaps.
     */
    public SbugsCompoundEdit addLithInterval(Lithology lith, double depth1, double depth2) throws SQLException, SBException {
        checkWrite();
        // The depths may be given in either order.
        double top = Math.min(depth1, depth2);
        double base = Math.max(depth1, depth2);
        SbugsCompoundEdit edit = new SbugsCompoundEdit("Add Lithology Interval");
        // A thinner interval returns an ended, empty edit, and nothing changes.
        if (base - top < DepthUtils.TOLERANCE) {
            edit.end();
            return edit;
        }
        for (LithInterval li : intervals()) {
            // Exact comparison: an interval that only touches the new one (base equal to its top)
            // is left alone.
            if (li.getBaseDepth() <= top || li.getTopDepth() >= base) {
                continue;
            }
            // E.g. for an old interval 100-200 and a new one 120-150, the old becomes 100-120 and
            // a copy takes 150-200.
            if (li.getTopDepth() < top && li.getBaseDepth() > base) {
                // split: the old interval keeps the upper part, a copy takes the lower part
                edit.addEdit(new LithBase.LithEdit(this, li, new LithInterval(db, li.getTopDepth(), top, li.getLithology())));
                edit.addEdit(new LithBase.LithEdit(this, null, new LithInterval(db, base, li.getBaseDepth(), li.getLithology())));
            } else if (li.getTopDepth() < top) {
                // Overlapping the new top only, it is cut back to end there.
                edit.addEdit(new LithBase.LithEdit(this, li, new LithInterval(db, li.getTopDepth(), top, li.getLithology())));
            } else if (li.getBaseDepth() > base) {
                // Overlapping the new base only, it now starts there.
                edit.addEdit(new LithBase.LithEdit(this, li, new LithInterval(db, base, li.getBaseDepth(), li.getLithology())));
            } else {
                // Fully covered, it is removed.
                edit.addEdit(new LithBase.LithEdit(this, li, null));
            }
        }
        // Added after the overlaps are cut, so the applied result has no overlap.
        edit.addEdit(new LithBase.LithEdit(this, null, new LithInterval(db, top, base, lith)));
        edit.doEdits();
        return edit;
    }

    /**
     * An edit moving the interval boundary at depth from to depth to: the interval ending there
     * and the one starting there move with it (bounded by their other ends). The caller applies it.
     */
    public SbugsCompoundEdit updateLithInterval(double from, double to) throws SQLException, SBException {
        checkWrite();
        SbugsCompoundEdit edit = new SbugsCompoundEdit("Move Lithology Boundary");
        for (LithInterval li : intervals()) {
            // Boundaries match within TOLERANCE. The base is bounded by the interval's own top,
            // and an interval left thinner than tolerance is removed. E.g. moving 120 to 90
            // removes 100-120, and 120-150 becomes 90-150.
            if (Math.abs(li.getBaseDepth() - from) < DepthUtils.TOLERANCE) {
                double base = Math.max(to, li.getTopDepth());
                edit.addEdit(new LithBase.LithEdit(this, li, base - li.getTopDepth() < DepthUtils.TOLERANCE ? null
                        : new LithInterval(db, li.getTopDepth(), base, li.getLithology())));
            } else if (Math.abs(li.getTopDepth() - from) < DepthUtils.TOLERANCE) {
                double top = Math.min(to, li.getBaseDepth());
                edit.addEdit(new LithBase.LithEdit(this, li, li.getBaseDepth() - top < DepthUtils.TOLERANCE ? null
                        : new LithInterval(db, top, li.getBaseDepth(), li.getLithology())));
            }
        }
        return edit;
    }

    /**
     * Adds (and applies) an interval of the lithology filling the gap around the depth between
     * the intervals above and below it.
     */
    public SbugsCompoundEdit insertInterval(Lithology lith, double depth) throws SQLException, SBException {
        // With no interval above, the gap starts at depth 0.
        double top = 0;
        Double base = null;
        // E.g. with intervals 0-50 and 80-100, depth 60 fills 50-80. An interval across the depth,
        // or none below it, is refused.
        for (LithInterval li : intervals()) {
            if (li.getBaseDepth() <= depth) {
                top = Math.max(top, li.getBaseDepth());
            } else if (li.getTopDepth() >= depth) {
                base = base == null ? li.getTopDepth() : Math.min(base, li.getTopDepth());
            } else {
                throw new SBException("There is already an interval at this depth");
            }
        }
        if (base == null) {
            throw new SBException("An interval can only be inserted between two intervals");
        }
        // The write check is made in addLithInterval.
        return addLithInterval(lith, top, base);
    }

    /**
     * Replaces the interpreted lithology with these intervals and qualifiers (each with a
     * lithology), stored for a database well. Not committed.
     */
    public void setLithIntervals(List<LithBase> list) throws SQLException, SBException {
        checkWrite();
        SbugsCompoundEdit edit = new SbugsCompoundEdit("Edit Lithology");
        // Iterates a copy, because applying the edits changes the loaded list.
        for (LithBase b : new ArrayList<>(getLithIntervals())) {
            edit.addEdit(new LithBase.LithEdit(this, b, null));
        }
        for (LithBase b : list) {
            edit.addEdit(new LithBase.LithEdit(this, null, b));
        }
        edit.doEdits();
    }

    /** Changes the depths of all lithology intervals to drilled (true) or logged depths. Not committed. */
    public void updateLithologyDepths(SBdb sbdb, boolean drilled) throws SQLException, SBException {
        header.updateLithologyDepths(sbdb, drilled);
    }

    // ---------------------------------------------------------------- samples and analyses

    /** The samples in depth order (loaded once). */
    public List<Sample> getSamples() throws SQLException {
        if (samples == null) {
            // db.currentWell is set only when samples are first loaded.
            samples = isStored() ? Sample.load(this) : new ArrayList<>();
            db.currentWell = this;
        }
        return samples;
    }

    /** The samples in order of their depths corrected as the flags say. */
    public List<Sample> getSamples(boolean coreCorrections, boolean cuttingCorrections) throws SQLException {
        // A copy, so the loaded list keeps its depth order. Depths are worked out once per sample
        // rather than on every comparison.
        List<Sample> list = new ArrayList<>(getSamples());
        Map<Sample, Double> depths = new java.util.HashMap<>();
        for (Sample s : list) {
            depths.put(s, getDepth(s, coreCorrections, cuttingCorrections));
        }
        list.sort((a, b) -> Double.compare(depths.get(a), depths.get(b)));
        return list;
    }

    /** Number of samples loaded (0 before getSamples). */
    public int getnSamples() {
        // Does not load; a well whose samples were never asked for reports 0.
        return samples == null ? 0 : samples.size();
    }

    /** The i-th sample loaded. */
    public Sample getnthSample(int i) {
        // Needs getSamples first; before that the list is null.
        return samples.get(i);
    }

    /** The sample with this ID. */
    public Sample getSample(int sampID) throws SQLException, SBException {
        for (Sample s : getSamples()) {
            if (s.getSampID() == sampID) {
                return s;
            }
        }
        throw new SBException("No sample " + sampID + " in well " + this);
    }

    /** The sample matching the builder's depths, type and label, or null. */
    public Sample getSample(Sample.Builder builder) {
        try {
            for (Sample s : getSamples()) {
                if (builder.matches(s)) {
                    return s;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Changes a sample to the builder's values (stored; not committed) and keeps the depth order. */
    public void updateSample(Sample sample, Sample.Builder builder) throws SQLException, SBException {
        checkWrite();
        try {
            sample.update(builder);
        } catch (InvalidFieldException e) {
            throw new SBException(e.getMessage(), e);
        }
        // Sorted again because the update may have changed the sample's depths.
        getSamples().sort(null);
        changed(sample);
    }

    private double[] sampleRange() throws SQLException {
        double[] range = null;
        // Before the samples are loaded, asks the database for the range rather than loading them
        // all. COALESCE lets a sample with one depth count at that depth on both ends.
        if (samples == null && isStored()) {
            String sql = "SELECT MIN(COALESCE(top_depth,base_depth)),MAX(COALESCE(base_depth,top_depth)) FROM "
                    + db.DBTableName("SAMPLES") + " WHERE well_id=?";
            try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                pStmt.setInt(1, wellID);
                try (ResultSet rs = pStmt.executeQuery()) {
                    // MIN is NULL when the well has no samples, which leaves the range at 0, 0.
                    if (rs.next() && rs.getObject(1) != null) {
                        range = new double[]{rs.getDouble(1), rs.getDouble(2)};
                    }
                }
            }
        } else if (samples != null) {
            for (Sample s : samples) {
                double top = s.getTopDepth() != null ? s.getTopDepth() : s.getBaseDepth();
                double base = s.getBaseDepth() != null ? s.getBaseDepth() : s.getTopDepth();
                range = range == null ? new double[]{top, base} : new double[]{Math.min(range[0], top), Math.max(range[1], base)};
            }
        }
        return range == null ? new double[]{0, 0} : range;
    }

    /** Depth of the shallowest sample (0 without samples). */
    public double getTopSampleDepth() throws SQLException {
        return sampleRange()[0];
    }

    /** Depth of the deepest sample (0 without samples). */
    public double getBaseSampleDepth() throws SQLException {
        return sampleRange()[1];
    }

    /**
     * The sample's depth, core-shift corrected where its type takes the correction: cores with
     * coreCorrections, cuttings with cuttingCorrections.
     */
    public double getDepth(Sample sample, boolean coreCorrections, boolean cuttingCorrections) throws SQLException {
        return correct(sample, sample.getDepth(), coreCorrections, cuttingCorrections);
    }

    /** As getDepth, in the units given ('M' or 'F'). */
    public double getDepth(Sample sample, char units, boolean coreCorrections, boolean cuttingCorrections) throws SQLException {
        // The corrected depth is in metres here and is converted to units for the well's type.
        return DepthUtils.convFromM(getDepth(sample, coreCorrections, cuttingCorrections), units, getType());
    }

    public Double getSampleTopDepth(Sample sample, char units, boolean coreCorrections, boolean cuttingCorrections) throws SQLException {
        return sample.getTopDepth() == null ? null
                : DepthUtils.convFromM(correct(sample, sample.getTopDepth(), coreCorrections, cuttingCorrections), units, getType());
    }

    public Double getSampleBaseDepth(Sample sample, char units, boolean coreCorrections, boolean cuttingCorrections) throws SQLException {
        return sample.getBaseDepth() == null ? null
                : DepthUtils.convFromM(correct(sample, sample.getBaseDepth(), coreCorrections, cuttingCorrections), units, getType());
    }

    private double correct(Sample sample, double depth, boolean coreCorrections, boolean cuttingCorrections) throws SQLException {
        // The sample type decides which flag, if any, applies to it.
        return sample.getType().correctDepth(coreCorrections, cuttingCorrections) ? getCorrectedDepth(depth) : depth;
    }

    /** The sample with these depths and type, or null. */
    public Sample getSample(Double topDepth, Double baseDepth, SampleType type) {
        return getSample(new Sample.Builder().topDepth(topDepth).baseDepth(baseDepth).type(type));
    }

    /** Stores a new sample with the depths, type and label of another (e.g. workspace) sample. Not committed. */
    public Sample addSampleCopy(Statement stmt, Sample sample) throws SQLException, SBException, SBPermissionException {
        checkPermission();
        try {
            // Fetched before the insert, for the same reason as in addCoreImage.
            List<Sample> samples = getSamples();
            Sample s = Sample.insert(db, wellID, getType(), new Sample.Builder().topDepth(sample.getTopDepth())
                    .baseDepth(sample.getBaseDepth()).type(sample.getType()).label(sample.getLabel()));
            samples.add(s);
            samples.sort(null);
            return s;
        } catch (InvalidFieldException e) {
            throw new SBException(e.getMessage(), e);
        }
    }

    /** Deletes samples with their analyses. Not committed. */
    public void deleteSamples(List<Sample> list) throws SQLException, SBException, SBPermissionException {
        checkPermission();
        for (Sample s : list) {
            // Deleted one by one: if one fails, the earlier ones are already gone from the
            // database and the list.
            s.delete();
            getSamples().remove(s);
        }
    }

    /**
     * The data type (SBdb.dTypeNames) of interpretation data placed at the sample, 0 when there is
     * none.
     */
    public int hasSampleIGD(Sample sample) throws SQLException, SBException {
        // Every interpretation is loaded until one has data there. The first non-zero type wins,
        // in map order.
        loadInterps();
        for (WellInterp interp : interps.values()) {
            loadInterp(interp);
            int type = interp.getSampleDataType(sample);
            if (type != 0) {
                return type;
            }
        }
        return 0;
    }

    /** Why the two samples cannot be merged without conflicting data, or null when they can. */
    public String mergeSampleCheckConflicts(int sampID1, int sampID2) throws SQLException, SBException {
        return Sample.mergeConflicts(this, sampID1, sampID2);
    }

    /** Moves the data of one sample to another and deletes it. Not committed. */
    public void mergeSamples(Sample from, Sample into) throws SQLException, SBException, SBPermissionException {
        checkPermission();
        Sample.merge(this, from, into);
        // Moves data only in interpretations already in the map; others are read from the database
        // later.
        for (WellInterp interp : interps.values()) {
            interp.moveSampleData(from, into);
        }
        getSamples().remove(from);
        setChanged();
    }

    /**
     * The sample nearest to a depth within bracket of it, comparing depths corrected as the
     * flags say; null when none is that close.
     */
    public Sample getSampleNearest(float depth, float bracket, boolean coreCorrections, boolean cuttingCorrections) throws SQLException, SBException {
        // Both ends of the bracket are inclusive.
        return nearest(depth, coreCorrections, cuttingCorrections, depth - bracket, depth + bracket);
    }

    /** The sample nearest to a depth among those with (corrected) depths from min to max, or null. */
    public Sample getSampleNearestWithinRange(float depth, boolean coreCorrections, boolean cuttingCorrections, float min, float max)
            throws SQLException, SBException {
        return nearest(depth, coreCorrections, cuttingCorrections, min, max);
    }

    private Sample nearest(double depth, boolean core, boolean cuttings, double min, double max) throws SQLException, SBException {
        Sample found = null;
        double best = Double.MAX_VALUE;
        for (Sample s : getSamples()) {
            double d = getDepth(s, core, cuttings);
            // Strictly closer only, so on a tie the earlier sample in depth order is kept.
            if (d >= min && d <= max && Math.abs(d - depth) < best) {
                best = Math.abs(d - depth);
                found = s;
            }
        }
        return found;
    }

    /**
     * Puts the taxa found in the well's analyses of a discipline (all with '\0') into the map by
     * taxon ID, from the sample with ID fromSampID to that with toSampID (0: no limit).
     */
    public void fillTaxonList(Map<Integer, Taxon> map, char discID, int fromSampID, int toSampID) throws SQLException, SBException {
        // Samples are taken from fromSampID to toSampID, both included. If fromSampID is never
        // met, nothing is added. A taxon met twice is put again under the same key.
        boolean in = fromSampID == 0;
        for (Sample s : getSamples()) {
            in |= s.getSampID() == fromSampID;
            if (in) {
                for (Smpdtl dtl : s.getAnalyses()) {
                    // The discipline character is upper-cased before comparing.
                    if (discID == '\0' || dtl.getDiscipline().getChar() == Character.toUpperCase(discID)) {
                        for (TaxonOcc occ : dtl.getOccurUnsorted()) {
                            map.put(occ.getSpecID(), occ.getTaxon());
                        }
                    }
                }
            }
            if (toSampID != 0 && s.getSampID() == toSampID) {
                break;
            }
        }
    }

    /**
     * Depth of the shallowest (sort 0) or deepest sample at which the taxon occurs in analyses of
     * the discipline; -1 when it does not occur.
     */
    public double getEndSampleDepth(int specID, Discipline disc, int sort) throws SQLException, SBException {
        double found = -1;
        for (Sample s : getSamples()) {
            for (Smpdtl dtl : s.getAnalyses()) {
                if (disc != null && dtl.getDiscipline() != disc) {
                    continue;
                }
                for (TaxonOcc occ : dtl.getOccurUnsorted()) {
                    if (occ.getSpecID() == specID) {
                        // -1 marks "not found yet". Depths are uncorrected, and any sort other
                        // than 0 finds the deepest.
                        if (found < 0 || (sort == 0 ? s.getDepth() < found : s.getDepth() > found)) {
                            found = s.getDepth();
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Sorts taxa by genus and then by their end samples in the well: downhole by first
     * occurrence (sort 0), uphole by last occurrence (sort 1); other sorts keep the genus order.
     */
    public void sortTaxonList(List<Taxon> taxa, Discipline disc, int sort) throws SQLException, SBException {
        // List.sort is stable, so taxa at the same depth keep this genus order.
        Taxon.sort(taxa, Taxon.SortOrder.SORT_GENUS);
        if (sort != 0 && sort != 1) {
            return;
        }
        Map<Taxon, Double> depths = new java.util.HashMap<>();
        for (Taxon t : taxa) {
            depths.put(t, getEndSampleDepth(t.getSpecID(), disc, sort));
        }
        // Taxa absent from the well have -1: they come first with sort 0 and last with sort 1.
        taxa.sort((a, b) -> sort == 0 ? Double.compare(depths.get(a), depths.get(b)) : Double.compare(depths.get(b), depths.get(a)));
    }

    /**
     * An analyst header of the well, or null; with create, a missing one is added (stored; not
     * committed).
     */
    public AnalystHeader getAnalystHeader(String analyst, char discID, int analyNo, boolean create) throws SQLException, SBException {
        for (AnalystHeader hdr : getAnalystHeaders()) {
            // The analyst must match exactly, while the discipline character is upper-cased.
            if (hdr.getAnalyst().equals(analyst) && hdr.getDiscID() == Character.toUpperCase(discID) && hdr.getAnalyNumber() == analyNo) {
                return hdr;
            }
        }
        // A created header has empty comments, no depths or dates, and scheme IDs 0.
        return create ? addAnalystHeader(analyst, discID, analyNo, null, null, null, null, "", 0, 0, null) : null;
    }

    /** Stores a new analyst header. Not committed. */
    public AnalystHeader addAnalystHeader(String analyst, char discID, int analyNo, Double top, Double base, Date from, Date to, String comments,
            int envSchID, int abnSchID, Color colour) throws SQLException, SBException {
        checkWrite();
        if (!isStored()) {
            throw new SBException("Analyst headers can only be added to a database well");
        }
        // Fetched before the insert, so a first load cannot list the new header twice.
        List<AnalystHeader> headers = getAnalystHeaders();
        AnalystHeader hdr = AnalystHeader.insert(this, analyst, discID, analyNo, top, base, from, to, comments, envSchID, abnSchID, colour);
        headers.add(hdr);
        setChanged();
        return hdr;
    }

    /** Loads the samples with their analyses and the analyst headers. */
    public void loadAnalyses() throws SQLException, SBException {
        getSamples();
        getAnalystHeaders();
    }

    public List<AnalystHeader> getAnalystHeaders() throws SQLException {
        if (analystHeaders == null) {
            analystHeaders = isStored() ? AnalystHeader.load(this) : new ArrayList<>();
        }
        return analystHeaders;
    }

    public Iterator<AnalystHeader> getAnalystHeaderIterator() throws SQLException {
        return getAnalystHeaders().iterator();
    }

    /**
     * The analyses of the well in sample order, of one discipline (null, '\0' or ' ': all), one analyst
     * (null or "": all) and one analysis number (0: all).
     */
    public List<Smpdtl> getAnalyses(char discID, String analyst, int analyNo) throws SQLException, SBException {
        List<Smpdtl> list = new ArrayList<>();
        for (Sample s : getSamples()) {
            for (Smpdtl dtl : s.getAnalyses()) {
                // '\0' and ' ' both mean every discipline.
                if ((discID == '\0' || discID == ' ' || dtl.getDiscipline().getChar() == Character.toUpperCase(discID))
                        && (analyst == null || analyst.isEmpty() || analyst.equals(dtl.getAnalyst()))
                        && (analyNo == 0 || analyNo == dtl.getAnalyNo())) {
                    list.add(dtl);
                }
            }
        }
        return list;
    }

    public List<Smpdtl> getAnalyses(Discipline disc, String analyst, int analyNo) throws SQLException, SBException {
        return getAnalyses(disc == null ? '\0' : disc.getChar(), analyst, analyNo);
    }

    /** The analysts of the discipline (all when null) with analyses in the well, in name order. */
    public List<String> getAnalysts(Discipline disc) throws SQLException, SBException {
        // A TreeSet drops repeats and orders names case-sensitively.
        TreeSet<String> set = new TreeSet<>();
        for (Smpdtl dtl : getAnalyses(disc, null, 0)) {
            set.add(dtl.getAnalyst());
        }
        return new ArrayList<>(set);
    }

    /** Changes the details of an analyst header (stored; not committed). */
    public void setAnalystHeader(AnalystHeader hdr, Double top, Double base, Date from, Date to, String comments, int envSchID,
            int abnSchID, Color colour) throws SQLException, SBException {
        checkWrite();
        hdr.update(this, top, base, from, to, comments, envSchID, abnSchID, colour);
        changed(hdr);
    }

    /** Changes the analyst, discipline and analysis number of an analyst header and of its analyses (stored; not committed). */
    public void setAnalystHeader(AnalystHeader hdr, String analyst, char discID, int analyNumber) throws SQLException, SBException {
        checkWrite();
        hdr.update(this, analyst, discID, analyNumber);
        changed(hdr);
    }

    /** Whether analyses of the header carry palaeoenvironment data. */
    public boolean hasSampleEnvData(AnalystHeader hdr) throws SQLException, SBException {
        return hdr.hasSampleEnvData(this);
    }

    /** Description of the semi-quantitative data of the header's analyses, or null when there are none. */
    public String hasSemiQuantData(AnalystHeader hdr) throws SQLException, SBException {
        return hdr.hasSemiQuantData(this);
    }

    // ---------------------------------------------------------------- interpretations

    /** Makes sure the well has an interpretation for every version of the database. */
    public void loadInterps() throws SQLException, SBException {
        // Interpretations already present are kept; in a workspace none are added.
        if (db.isConnected()) {
            for (InterpHdr hdr : db.getInterps()) {
                getAddInterp(hdr);
            }
        }
    }

    /** Loads the data of an interpretation of the well (nothing when null). */
    public void loadInterp(WellInterp interp) throws SQLException, SBException {
        if (interp != null) {
            interp.load();
        }
    }

    public boolean hasInterpLoaded(int interpID) {
        return interps.containsKey(interpID);
    }

    /** The well's interpretation of a version, or null when it has not been loaded or added. */
    public WellInterp getInterp(int interpID) throws SBException {
        return interps.get(interpID);
    }

    public WellInterp getInterp(Integer interpID) throws SBException {
        return interpID == null ? null : getInterp(interpID.intValue());
    }

    /** The well's interpretation of the version, added when it has none yet. */
    public WellInterp getAddInterp(InterpHdr hdr) throws SQLException {
        WellInterp interp = interps.get(hdr.getInterpID());
        if (interp == null) {
            interp = new WellInterp(this, hdr);
            interps.put(hdr.getInterpID(), interp);
        }
        return interp;
    }

    public Iterator<WellInterp> getInterpIterator() {
        // A snapshot, so callers may add interpretations while iterating.
        return new ArrayList<>(interps.values()).iterator();
    }

    /** The palaeobathymetry curve derived for the well. */
    public IPSBathy getIPSBathy() throws SQLException, SBException {
        if (ipsBathy == null) {
            ipsBathy = IPSBathy.load(this);
        }
        return ipsBathy;
    }

    /**
     * Reads the header of a database well again and forgets its loaded data, which is read again
     * when next asked for.
     */
    public void refresh(Statement stmt) throws SQLException, SBException {
        if (!isStored()) {
            return;
        }
        // Only the header and acm are taken from the new copy, so references to this Well stay
        // valid. The name is copied explicitly as well.
        Well fresh = load(db, wellID);
        if (fresh != null) {
            header.copy(fresh.header);
            header.wellName = fresh.getWellName();
            setAcm(fresh.getAcm());
        }
        // Unloads before notifying, so observers that ask for data get it read again.
        unload();
        setChanged();
        notifyObservers();
    }

    /** Forgets loaded data so that it is read again when next asked for. */
    void unload() {
        // The interpretations and the header are kept.
        samples = null;
        analystHeaders = null;
        casing = null;
        cores = null;
        coreShift = null;
        coreImages = null;
        tvdList = null;
        twtList = null;
        markers = null;
        curves = null;
        lithIntervals = null;
        grainSize = null;
        ipsBathy = null;
    }
}
