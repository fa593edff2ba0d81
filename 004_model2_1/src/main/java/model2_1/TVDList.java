package model2_1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.SB;
import util.SBException;
import util.SBObservable;

/**
 * The deviation survey of a well (WELLTVD, with its TVDHDR row): true vertical depths at drilled
 * depths, in drilled depth order. Between survey points the TVD is interpolated linearly; above
 * the first point the hole is taken as vertical, and below the last it keeps the gradient of the
 * last interval. A TVD that decreases with depth (a reversal) gives several drilled depths for
 * one TVD.
 */
public class TVDList extends SBObservable {

    private final Well well;
    /**
     * Points in increasing drilled depth, no two within 1e-6 of each other, each with a TVD. value
     * and depths rely on this order and divide by the depth gaps.
     */
    private final List<TVDepth> list = new ArrayList<>();
    private boolean isTVDSS;

    TVDList(Well well) {
        this.well = well;
    }

    /** A copy of a list's points (for a workspace well). */
    TVDList(Well well, TVDList from) {
        this(well);
        // TVDepth has only final fields, so the two lists can share the points.
        list.addAll(from.list);
        isTVDSS = from.isTVDSS;
    }

    void load() throws SQLException {
        SBdb db = well.db;
        // Cleared first, so a reload replaces the points rather than appending to them.
        list.clear();
        String sql = "SELECT tvdss FROM " + db.DBTableName("TVDHDR") + " WHERE well_id=?";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            p.setInt(1, well.wellID);
            try (ResultSet rs = p.executeQuery()) {
                // Only "Y" means subsea; no header row, or any other value, means below the datum.
                isTVDSS = rs.next() && "Y".equals(rs.getString(1));
            }
        }
        sql = "SELECT depth,tvd FROM " + db.DBTableName("WELLTVD") + " WHERE well_id=? ORDER BY depth";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            p.setInt(1, well.wellID);
            try (ResultSet rs = p.executeQuery()) {
                while (rs.next()) {
                    list.add(new TVDepth(rs.getDouble(1), rs.getDouble(2)));
                }
            }
        }
    }

    /**
     * Replaces the survey with these points (stored for a database well; not committed). Drilled
     * depths must differ and each point needs a TVD.
     */
    public void setList(List<TVDepth> points, boolean tvdss) throws SQLException, SBException {
        // A sorted copy, so the caller's list is neither reordered nor kept.
        List<TVDepth> sorted = new ArrayList<>(points);
        Collections.sort(sorted);
        // All checks run before checkWrite and any database change, so rejected input leaves both
        // the database and the list as they were.
        for (int i = 0; i < sorted.size(); i++) {
            if (sorted.get(i).getTVDepth() == null) {
                throw new SBException("No TVD at depth " + SB.getDepthString(sorted.get(i).getDDepth(), well.getWellUnits(), 2));
            }
            // On the sorted list, a gap under 1e-6 means a repeated depth. That would make an
            // interval of zero length and a division by zero in value.
            if (i > 0 && sorted.get(i).getDDepth() - sorted.get(i - 1).getDDepth() < 1e-6) {
                throw new SBException("Two survey points at depth " + SB.getDepthString(sorted.get(i).getDDepth(), well.getWellUnits(), 2));
            }
        }
        well.checkWrite();
        if (well.isStored()) {
            SBdb db = well.db;
            // The old rows of both tables go first, so the survey is replaced, not merged.
            IGDScheme.update(db, "DELETE FROM " + db.DBTableName("WELLTVD") + " WHERE well_id=?", well.wellID);
            IGDScheme.update(db, "DELETE FROM " + db.DBTableName("TVDHDR") + " WHERE well_id=?", well.wellID);
            String sql = "INSERT INTO " + db.DBTableName("TVDHDR") + " (well_id,tvdss," + Audit.sqlFieldString() + ") VALUES (?,?,"
                    + Audit.INSERT_PARAMS + ")";
            try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                p.setInt(1, well.wellID);
                p.setString(2, tvdss ? "Y" : "N");
                // The audit fields take the parameters from 3 on, after well_id and tvdss.
                new Audit().setInsert(db, p, 3);
                p.executeUpdate();
            }
            sql = "INSERT INTO " + db.DBTableName("WELLTVD") + " (well_id,depth,tvd) VALUES (?,?,?)";
            try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                for (TVDepth d : sorted) {
                    p.setInt(1, well.wellID);
                    p.setDouble(2, d.getDDepth());
                    p.setDouble(3, d.getTVDepth());
                    p.executeUpdate();
                }
            }
        }
        // Memory changes only after every statement has succeeded. A well that is not stored
        // changes only here.
        list.clear();
        list.addAll(sorted);
        isTVDSS = tvdss;
        setChanged();
        notifyObservers(this);
        well.changed(this);
    }

    public List<TVDepth> getList() {
        // A read-only view: it shows later setList changes but cannot be changed by callers.
        return Collections.unmodifiableList(list);
    }

    public int getSize() {
        return list.size();
    }

    /** Whether the TVDs are below sea level (else below the well's datum). */
    public boolean isIsTVDSS() {
        return isTVDSS;
    }

    private double[] mds() {
        double[] a = new double[list.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = list.get(i).getDDepth();
        }
        return a;
    }

    private double[] tvds() {
        double[] a = new double[list.size()];
        for (int i = 0; i < a.length; i++) {
            // Unboxing is safe because the list holds no point without a TVD.
            a[i] = list.get(i).getTVDepth();
        }
        return a;
    }

    /** The TVD at a drilled depth, null (in the point) outside the survey. */
    public TVDepth getTVD(double depth) {
        // The 1e-6 margin lets the end depths, as typed or rounded, still get a TVD.
        if (list.isEmpty() || depth < list.get(0).getDDepth() - 1e-6 || depth > list.get(list.size() - 1).getDDepth() + 1e-6) {
            return new TVDepth(depth, null);
        }
        // Gradient 1 above the first point means a vertical hole, which also covers a depth just
        // inside the margin above it.
        return new TVDepth(depth, value(mds(), tvds(), depth, 1));
    }

    /** The TVD at a drilled depth, extrapolated outside the survey (the depth itself without one). */
    public TVDepth getTVDwithExtrapolation(double depth) {
        if (list.isEmpty()) {
            // Without a survey the hole is vertical from the datum, so the TVD equals the drilled
            // depth.
            return new TVDepth(depth, depth);
        }
        return new TVDepth(depth, value(mds(), tvds(), depth, 1));
    }

    /** All drilled depths with this TVD within the survey, shallowest first. */
    public TVDepth[] getDepths(double tvd) {
        // Not extrapolated, so a TVD outside the survey's range gives an empty array, as does an
        // empty survey.
        return toPoints(depths(mds(), tvds(), tvd, false, 1), tvd);
    }

    /** All drilled depths with this TVD, the survey extrapolated at both ends. */
    public TVDepth[] getDepthsWithExtrapolation(double tvd) {
        if (list.isEmpty()) {
            return new TVDepth[]{new TVDepth(tvd, tvd)};
        }
        return toPoints(depths(mds(), tvds(), tvd, true, 1), tvd);
    }

    /**
     * The shallowest (first) or deepest drilled depth with this TVD within the survey, limited to
     * drilled depths min to max when given; null when there is none.
     */
    public TVDepth getDepth(double tvd, boolean first, Double min, Double max) {
        TVDepth found = null;
        for (TVDepth d : getDepths(tvd)) {
            if ((min != null && d.getDDepth() < min - 1e-6) || (max != null && d.getDDepth() > max + 1e-6)) {
                continue;
            }
            // The depths come shallowest first. first keeps the first accepted one; otherwise each
            // later one overwrites, leaving the deepest.
            if (found == null || !first) {
                found = d;
            }
        }
        return found;
    }

    /** As getDepth without limits, the survey extrapolated at both ends. */
    public TVDepth getDepthWithExtrapolation(double tvd, boolean first) {
        TVDepth[] d = getDepthsWithExtrapolation(tvd);
        return d.length == 0 ? null : first ? d[0] : d[d.length - 1];
    }

    private static TVDepth[] toPoints(List<Double> mds, double tvd) {
        TVDepth[] a = new TVDepth[mds.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = new TVDepth(mds.get(i), tvd);
        }
        return a;
    }

    /** Smallest TVD of the survey. */
    public double getTopTVD() {
        // Starts at MAX_VALUE so any TVD lowers it. An empty survey gives 0, not the sentinel.
        double min = Double.MAX_VALUE;
        for (TVDepth d : list) {
            min = Math.min(min, d.getTVDepth());
        }
        return list.isEmpty() ? 0 : min;
    }

    /** Largest TVD of the survey. */
    public double getBaseTVD() {
        double max = -Double.MAX_VALUE;
        for (TVDepth d : list) {
            max = Math.max(max, d.getTVDepth());
        }
        return list.isEmpty() ? 0 : max;
    }

    /** Drilled depth of the first point. */
    public double getTopDD() {
        return list.isEmpty() ? 0 : list.get(0).getDDepth();
    }

    /** Drilled depth of the last point. */
    public double getBaseDD() {
        return list.isEmpty() ? 0 : list.get(list.size() - 1).getDDepth();
    }

    /** The first and last points of the survey. */
    public TVDepth[] getDeviationSurveyLimits() {
        // An empty survey gives two points at depth 0 without a TVD, rather than null.
        return list.isEmpty() ? new TVDepth[]{new TVDepth(0, null), new TVDepth(0, null)}
                : new TVDepth[]{list.get(0), list.get(list.size() - 1)};
    }

    /** Smallest and largest TVD over the drilled depths from top to base (extrapolated). */
    public float[] getTVDlimits(float top, float base) {
        // The curve is piecewise linear, so its extremes over the range lie at the two ends or at
        // survey points between them. top and base may come in either order.
        double min = getTVDwithExtrapolation(top).getTVDepth();
        double max = min;
        double t2 = getTVDwithExtrapolation(base).getTVDepth();
        min = Math.min(min, t2);
        max = Math.max(max, t2);
        for (TVDepth d : list) {
            // Strictly between, since the ends are already covered by the extrapolated values.
            if (d.getDDepth() > Math.min(top, base) && d.getDDepth() < Math.max(top, base)) {
                min = Math.min(min, d.getTVDepth());
                max = Math.max(max, d.getTVDepth());
            }
        }
        return new float[]{(float) min, (float) max};
    }

    /**
     * The drilled depth ranges {top, base} over which the TVD decreases, in depth order; null when
     * there are none.
     */
    public double[][] getReversals() {
        List<double[]> revs = new ArrayList<>();
        double[] current = null;
        // Consecutive falling intervals merge into one range, and an equal TVD ends it. E.g. TVDs
        // 100, 120, 115, 110, 130 at depths 100 to 180 in steps of 20 give one range {120,160}.
        for (int i = 1; i < list.size(); i++) {
            boolean reversed = list.get(i).getTVDepth() < list.get(i - 1).getTVDepth();
            if (reversed && current == null) {
                current = new double[]{list.get(i - 1).getDDepth(), list.get(i).getDDepth()};
                revs.add(current);
            } else if (reversed) {
                current[1] = list.get(i).getDDepth();
            } else {
                current = null;
            }
        }
        // Null, not an empty array, when the TVD never falls.
        return revs.isEmpty() ? null : revs.toArray(new double[revs.size()][]);
    }

    // Piecewise linear curves y(x) over increasing x, shared with TWTList.

    /**
     * y at x: interpolated between points; outside them the end gradient continues below the
     * last point, and topGradient above the first (NaN: the first interval's gradient). With
     * one point the value is extended with gradient 1 (or topGradient).
     */
    static double value(double[] x, double[] y, double at, double topGradient) {
        // E.g. x {100,200}, y {100,180}: at 150 gives 140, at 250 gives 220 (gradient 0.8
        // continued), and at 50 with topGradient 1 gives 50. x must not be empty; the callers
        // check first.
        int n = x.length;
        if (n == 1) {
            return y[0] + (at - x[0]) * (Double.isNaN(topGradient) ? 1 : topGradient);
        }
        if (at <= x[0]) {
            double g = Double.isNaN(topGradient) ? (y[1] - y[0]) / (x[1] - x[0]) : topGradient;
            return y[0] + (at - x[0]) * g;
        }
        for (int i = 1; i < n; i++) {
            // The first i with at <= x[i] picks the interval, so a point exactly at x[i] takes
            // y[i].
            if (at <= x[i]) {
                return y[i - 1] + (at - x[i - 1]) * (y[i] - y[i - 1]) / (x[i] - x[i - 1]);
            }
        }
        // Below the last point. This needs n >= 2, which the n == 1 branch ensures.
        return y[n - 1] + (at - x[n - 1]) * (y[n - 1] - y[n - 2]) / (x[n - 1] - x[n - 2]);
    }

    /**
     * All x where the curve has the value, in increasing x; with extrapolate, the extensions
     * beyond the ends (as in value) are searched too.
     */
    static List<Double> depths(double[] x, double[] y, double value, boolean extrapolate, double topGradient) {
        List<Double> found = new ArrayList<>();
        int n = x.length;
        if (n == 0) {
            return found;
        }
        if (extrapolate) {
            // The top gradient as in value: topGradient, or 1 for a single point when it is NaN,
            // else the first interval's gradient.
            double g = n == 1 || !Double.isNaN(topGradient) ? (Double.isNaN(topGradient) ? 1 : topGradient) : (y[1] - y[0]) / (x[1] - x[0]);
            // A flat extension never reaches another value, so it adds nothing; the check also
            // avoids dividing by zero.
            if (g != 0) {
                double at = x[0] + (value - y[0]) / g;
                // Kept only strictly above the first point; a hit on the point itself comes from
                // the loop.
                if (at < x[0] - 1e-9) {
                    found.add(at);
                }
            }
        }
        // Finds exact hits on points and crossings inside intervals. A product of exactly zero is
        // an end point, left to the exact-hit test. For x {0,100,200}, y {0,100,90} and value 95
        // this gives 95 and 150.
        for (int i = 0; i < n; i++) {
            if (Math.abs(y[i] - value) < 1e-9) {
                add(found, x[i]);
            }
            if (i > 0 && (y[i - 1] - value) * (y[i] - value) < 0) {
                add(found, x[i - 1] + (value - y[i - 1]) * (x[i] - x[i - 1]) / (y[i] - y[i - 1]));
            }
        }
        if (extrapolate) {
            double g = n == 1 ? (Double.isNaN(topGradient) ? 1 : topGradient) : (y[n - 1] - y[n - 2]) / (x[n - 1] - x[n - 2]);
            if (g != 0) {
                double at = x[n - 1] + (value - y[n - 1]) / g;
                if (at > x[n - 1] + 1e-9) {
                    found.add(at);
                }
            }
        }
        // At point i the exact hit x[i] is added before the crossing in the interval before it, so
        // the result needs sorting.
        Collections.sort(found);
        return found;
    }

    private static void add(List<Double> found, double x) {
        // Skips an x within 1e-9 of the last one added, so a point that is hit exactly and also
        // reached by a near crossing appears once.
        if (found.isEmpty() || Math.abs(found.get(found.size() - 1) - x) > 1e-9) {
            found.add(x);
        }
    }
}
