package model2_1;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.DepthUtils;
import util.DoubleRange;
import util.SB;
import util.SortEntry;
import util.status.SbugsStatus;

/**
 * A wireline log curve of a well (LOG_CURVE, its values in LOG_TRACE): the log definition it is
 * drawn with (by abbreviation), the file column (mnemonic) it came from and its values at
 * depths (metres), loaded when first asked for.
 */
public class Curve implements SbugsStatus, SortEntry, Comparable<Curve> {

    /** A value at a depth. */
    public static class CurveValue {
        /**
         * Depth in metres, as the constructors and the database rows give it.
         */
        private final double depth;
        private final double value;

        public CurveValue(double depth, double value) {
            this.depth = depth;
            this.value = value;
        }

        public double getDepth() {
            return depth;
        }

        public double getValue() {
            return value;
        }
    }

    private final SBdb db;
    int curveID;
    private final String abr, mnem, filename, comments;
    private Double topDepth, baseDepth;
    private List<CurveValue> trace;
    Color status = NOTSTORED;

    /**
     * A curve read from column i of a log file: depths in units ('M' or 'F', of a section of
     * type wellType) are converted to metres and kept only within depthFilter (metres; null:
     * all). Without values its top depth is null.
     */
    public Curve(SBdb db, LogFile file, char units, LogDef logDef, int i, DoubleRange depthFilter, char wellType, String comments) {
        this.db = db;
        this.abr = logDef.getAbr();
        this.mnem = file.getColumns().get(i);
        this.filename = new java.io.File(file.getPath()).getName();
        this.comments = comments;
        trace = new ArrayList<>();
        for (int r = 0; r < file.getnRows(); r++) {
            Float v = file.getValue(r, i);
            double depth = DepthUtils.convToM(file.getDepth(r), units, wellType);
            // Rows without a value are dropped. The depth filter is inclusive at both ends and is
            // applied after conversion to metres.
            if (v != null && (depthFilter == null || (depth >= depthFilter.getMin() && depth <= depthFilter.getMax()))) {
                trace.add(new CurveValue(depth, v));
            }
        }
        // The file rows need not be in depth order. setRange takes the first and last values as
        // top and base, so it relies on this sort.
        trace.sort((a, b) -> Double.compare(a.depth, b.depth));
        setRange();
    }

    /** A copy of a curve with its values, for another database or workspace. */
    Curve(SBdb db, Curve c) throws SQLException {
        this.db = db;
        abr = c.abr;
        mnem = c.mnem;
        filename = c.filename;
        comments = c.comments;
        // getTrace on the source may first load its values from the source's own database. This
        // curve then keeps a list of its own, with no ID yet.
        trace = new ArrayList<>(c.getTrace());
        setRange();
    }

    /**
     * The trace is left null, so the values are read from LOG_TRACE on the first getTrace call.
     */
    private Curve(SBdb db, ResultSet rs) throws SQLException {
        this.db = db;
        curveID = rs.getInt("curve_id");
        abr = rs.getString("abr");
        mnem = rs.getString("mnem");
        filename = rs.getString("filename");
        comments = rs.getString("comments");
        // A null column gives a null depth, as for a curve stored without values.
        topDepth = (Double) rs.getObject("top_depth");
        baseDepth = (Double) rs.getObject("base_depth");
        status = STORED;
    }

    /** A workspace curve read from a workspace file: a row as load reads it, and its values. */
    Curve(SBdb db, ResultSet rs, List<CurveValue> trace) throws SQLException {
        this(db, rs);
        this.trace = trace;
        // These values are not yet in this database, so the curve counts as not stored even though
        // its row came from a table.
        status = NOTSTORED;
    }

    private void setRange() {
        // Top and base are both null or both set. Only an empty trace gives null.
        topDepth = trace.isEmpty() ? null : trace.get(0).depth;
        baseDepth = trace.isEmpty() ? null : trace.get(trace.size() - 1).depth;
    }

    static List<Curve> load(SBdb db, int wellID) throws SQLException {
        List<Curve> list = new ArrayList<>();
        // Rows come back in the order of compareTo: abbreviation, then top depth.
        String sql = "SELECT * FROM " + db.DBTableName("LOG_CURVE") + " WHERE well_id=? ORDER BY abr,top_depth";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            p.setInt(1, wellID);
            try (ResultSet rs = p.executeQuery()) {
                while (rs.next()) {
                    list.add(new Curve(db, rs));
                }
            }
        }
        return list;
    }

    /** Stores the curve and its values for the well. Not committed. */
    void store(int wellID) throws SQLException {
        // The values must be read before curveID is replaced below. For a curve loaded from a
        // database, getTrace reads by the old ID.
        List<CurveValue> values = getTrace();
        try (Statement stmt = db.getDatabase().createStatement()) {
            curveID = db.nextControl("LOG_CURVE", "curve_id", stmt);
            String sql = "INSERT INTO " + db.DBTableName("LOG_CURVE")
                    + " (curve_id,well_id,abr,mnem,top_depth,base_depth,filename,comments," + Audit.sqlFieldString()
                    + ") VALUES (?,?,?,?,?,?,?,?," + Audit.INSERT_PARAMS + ")";
            try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                p.setInt(1, curveID);
                p.setInt(2, wellID);
                p.setString(3, abr);
                p.setString(4, mnem);
                p.setObject(5, topDepth);
                p.setObject(6, baseDepth);
                p.setString(7, filename);
                p.setString(8, comments);
                new Audit().setInsert(db, p, 9);
                p.executeUpdate();
            }
        }
        // One row per value, sent as one batch. A curve without values still gets its LOG_CURVE
        // row.
        String sql = "INSERT INTO " + db.DBTableName("LOG_TRACE") + " (curve_id,depth,val) VALUES (?,?,?)";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            for (CurveValue v : values) {
                p.setInt(1, curveID);
                p.setDouble(2, v.depth);
                p.setDouble(3, v.value);
                p.addBatch();
            }
            p.executeBatch();
        }
        status = STORED;
    }

    /** Deletes the curve and its values. Not committed. */
    void delete() throws SQLException {
        // Values are deleted before the curve row that they refer to.
        IGDScheme.update(db, "DELETE FROM " + db.DBTableName("LOG_TRACE") + " WHERE curve_id=?", curveID);
        IGDScheme.update(db, "DELETE FROM " + db.DBTableName("LOG_CURVE") + " WHERE curve_id=?", curveID);
    }

    /** The values in depth order. */
    public List<CurveValue> getTrace() throws SQLException {
        if (trace == null) {
            List<CurveValue> list = new ArrayList<>();
            String sql = "SELECT depth,val FROM " + db.DBTableName("LOG_TRACE") + " WHERE curve_id=? ORDER BY depth";
            try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                p.setInt(1, curveID);
                try (ResultSet rs = p.executeQuery()) {
                    while (rs.next()) {
                        list.add(new CurveValue(rs.getDouble(1), rs.getDouble(2)));
                    }
                }
            }
            trace = list;
        }
        // A read-only view, so callers cannot change the values or their order.
        return Collections.unmodifiableList(trace);
    }

    public String getAbr() {
        return abr;
    }

    public String getMnem() {
        return mnem;
    }

    public Double getTopDepth() {
        return topDepth;
    }

    public Double getBaseDepth() {
        return baseDepth;
    }

    public String getFilename() {
        return filename;
    }

    public String getComments() {
        return comments;
    }

    @Override
    public Color getStatus() {
        return status;
    }

    @Override
    public String statusString() {
        return WsWell.statusText(status);
    }

    @Override
    public String getSortEntry() {
        // A curve without values sorts as if its top were at 0.
        return abr + " " + Well.depthKey(topDepth == null ? 0 : topDepth);
    }

    /** The same curve: the same log definition and depth range. */
    @Override
    public boolean isFuncEquivalent(SortEntry second) {
        if (!(second instanceof Curve)) {
            return false;
        }
        Curve o = (Curve) second;
        // Mnemonic, file and comments are not compared. The same log over the same range from
        // another file counts as the same curve.
        return abr.equals(o.abr) && java.util.Objects.equals(topDepth, o.topDepth) && java.util.Objects.equals(baseDepth, o.baseDepth);
    }

    /** The abbreviation and depth range in the units given, e.g. "GR 1000.00 - 1500.00". */
    public String toString(char units, char wellType) {
        // A curve without values shows only its abbreviation.
        return abr + (topDepth == null ? "" : " " + SB.getDepthString(topDepth, units, 2, wellType) + " - "
                + SB.getDepthString(baseDepth, units, 2, wellType));
    }

    @Override
    public int compareTo(Curve o) {
        int c = abr.compareTo(o.abr);
        // Missing top depths compare as 0, as in getSortEntry.
        return c != 0 ? c : Double.compare(topDepth == null ? 0 : topDepth, o.topDepth == null ? 0 : o.topDepth);
    }

    @Override
    public String toString() {
        return abr + (mnem != null ? " (" + mnem + ")" : "");
    }
}
