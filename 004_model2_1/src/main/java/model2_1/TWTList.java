/*
 * Holds a well's time-depth points in memory. load fills them from the WELLTWT table, and setList
 * replaces them after sorting and checking, rewriting the table rows when the well is stored and
 * then telling observers and the well. Queries work only on the in-memory list: xy turns it into
 * parallel depth and time arrays, which getTWT and getDepths pass to TVDList for lookups in each
 * direction. Since load and setList both keep the list in depth order, its first and last entries
 * give the top and base values.
 */
package model2_1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.SBException;
import util.SBObservable;

/**
 * The time-depth list of a well (WELLTWT): two-way times (msec) at drilled depths, in depth
 * order, interpolated linearly between points and extended with the end gradients beyond them
 * (a single point is extended through time 0 at depth 0).
 */
public class TWTList extends SBObservable {

    /**
     * The owning well supplies the database, the well id used in every query and the write check.
     */
    private final Well well;
    /**
     * Kept in ascending depth order by load and setList; getList hands out only a read-only view
     * of it.
     */
    private final List<TWTDepth> list = new ArrayList<>();

    TWTList(Well well) {
        this.well = well;
    }

    /**
     * The points are shared rather than copied; TWTDepth has only final fields, so neither list
     * can change them.
     */
    TWTList(Well well, TWTList from) {
        this(well);
        list.addAll(from.list);
    }

    void load() throws SQLException {
        SBdb db = well.db;
        // Clearing first makes a reload replace the points instead of appending to them.
        list.clear();
        String sql = "SELECT depth,twt FROM " + db.DBTableName("WELLTWT") + " WHERE well_id=? ORDER BY depth";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            p.setInt(1, well.wellID);
            try (ResultSet rs = p.executeQuery()) {
                while (rs.next()) {
                    list.add(new TWTDepth(rs.getDouble(1), rs.getDouble(2)));
                }
            }
        }
    }

    /** Replaces the list with these points (stored for a database well; not committed). */
    public void setList(List<TWTDepth> points) throws SQLException, SBException {
        // Sorting a copy leaves the caller's list in its own order.
        List<TWTDepth> sorted = new ArrayList<>(points);
        Collections.sort(sorted);
        for (int i = 1; i < sorted.size(); i++) {
            // Neighbouring depths less than 1e-6 apart count as one depth, so 1200.0 and
            // 1200.0000005 throw; this runs before any write, so a rejected list changes nothing.
            if (sorted.get(i).getDepth() - sorted.get(i - 1).getDepth() < 1e-6) {
                throw new SBException("Two times at depth " + sorted.get(i).getDepth());
            }
        }
        well.checkWrite();
        if (well.isStored()) {
            SBdb db = well.db;
            // All old rows of the well are deleted and every point is inserted again; for a well
            // that is not stored only memory changes.
            IGDScheme.update(db, "DELETE FROM " + db.DBTableName("WELLTWT") + " WHERE well_id=?", well.wellID);
            String sql = "INSERT INTO " + db.DBTableName("WELLTWT") + " (well_id,depth,twt) VALUES (?,?,?)";
            try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                for (TWTDepth d : sorted) {
                    p.setInt(1, well.wellID);
                    p.setDouble(2, d.getDepth());
                    p.setDouble(3, d.getTWT());
                    p.executeUpdate();
                }
            }
        }
        // Memory is updated only after the database writes succeed, so an SQLException leaves the
        // old points in place.
        list.clear();
        list.addAll(sorted);
        setChanged();
        notifyObservers(this);
        well.changed(this);
    }

    public List<TWTDepth> getList() {
        return Collections.unmodifiableList(list);
    }

    public int getSize() {
        return list.size();
    }

    private double[][] xy() {
        boolean single = list.size() == 1;
        // A single point gets an extra slot at index 0, left at 0 and 0, so the line runs through
        // the origin: point (1000, 800) gives depths [0, 1000] and times [0, 800].
        double[][] a = new double[2][list.size() + (single ? 1 : 0)];
        int i = 0;
        if (single) {
            i = 1; // through the origin
        }
        for (TWTDepth d : list) {
            a[0][i] = d.getDepth();
            a[1][i++] = d.getTWT();
        }
        return a;
    }

    /** The two-way time at a drilled depth; null without points. */
    public TWTDepth getTWT(double depth) {
        if (list.isEmpty()) {
            return null;
        }
        double[][] a = xy();
        // The returned point keeps the asked depth and carries the time TVDList.value finds in the
        // arrays.
        return new TWTDepth(depth, TVDList.value(a[0], a[1], depth, Double.NaN));
    }

    /** All drilled depths within the list with this two-way time, shallowest first. */
    public TWTDepth[] getDepths(double twt) {
        if (list.isEmpty()) {
            return new TWTDepth[0];
        }
        double[][] a = xy();
        // A list comes back because a time can be met at several depths.
        List<Double> mds = TVDList.depths(a[0], a[1], twt, false, Double.NaN);
        TWTDepth[] d = new TWTDepth[mds.size()];
        for (int i = 0; i < d.length; i++) {
            d[i] = new TWTDepth(mds.get(i), twt);
        }
        return d;
    }

    /** Smallest and largest two-way time over the drilled depths top to base. */
    public float[] getTWTlimits(float top, float base, boolean extrapolate) {
        if (list.isEmpty()) {
            // Without points, the asked depths are returned unchanged.
            return new float[]{top, base};
        }
        // Without extrapolation, the ends are clamped to the listed depths: top 500 and base 1500
        // over points from 800 to 1200 use the times at 800 and 1200.
        double t1 = extrapolate ? getTWT(top).getTWT() : getTWT(Math.max(top, (float) getTopDD())).getTWT();
        double t2 = extrapolate ? getTWT(base).getTWT() : getTWT(Math.min(base, (float) getBaseDD())).getTWT();
        double min = Math.min(t1, t2), max = Math.max(t1, t2);
        for (TWTDepth d : list) {
            // Points strictly inside the interval widen the range, since times between the ends
            // may lie outside the end times.
            if (d.getDepth() > Math.min(top, base) && d.getDepth() < Math.max(top, base)) {
                min = Math.min(min, d.getTWT());
                max = Math.max(max, d.getTWT());
            }
        }
        return new float[]{(float) min, (float) max};
    }

    public double getTopDD() {
        // An empty list gives 0 for this and the other three end values.
        return list.isEmpty() ? 0 : list.get(0).getDepth();
    }

    public double getBaseDD() {
        return list.isEmpty() ? 0 : list.get(list.size() - 1).getDepth();
    }

    public double getTopTWT() {
        return list.isEmpty() ? 0 : list.get(0).getTWT();
    }

    public double getBaseTWT() {
        return list.isEmpty() ? 0 : list.get(list.size() - 1).getTWT();
    }
}
