package model2_1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import util.SBException;

/**
 * The core shifts of a well (CORESHIFT): the depth correction (shift, metres) to add to drilled
 * depths, given at depths and interpolated linearly between them; above the first and below the
 * last point the end shift applies. Two shifts at one depth make a step there.
 */
public class Coreshift {

    /** One shift point. */
    public static class CoreShiftDepth {
        private final int shiftID;
        private double depth;
        private float shift;

        CoreShiftDepth(int shiftID, double depth, float shift) {
            this.shiftID = shiftID;
            this.depth = depth;
            this.shift = shift;
        }

        public double getDepth() {
            return depth;
        }

        public float getShift() {
            return shift;
        }

        @Override
        public String toString() {
            return depth + " : " + shift;
        }
    }

    private final List<CoreShiftDepth> list = new ArrayList<>();

    public Coreshift() {
    }

    /** A copy, for editing. */
    public Coreshift(Coreshift from) {
        // Each point is copied, so editing the copy leaves the original's points unchanged.
        for (CoreShiftDepth d : from.list) {
            list.add(new CoreShiftDepth(d.shiftID, d.depth, d.shift));
        }
    }

    void load(SBdb db, int wellID) throws SQLException {
        list.clear();
        // The shift_id order keeps the two points of a step in their stored order.
        String sql = "SELECT shift_id,depth,shift FROM " + db.DBTableName("CORESHIFT") + " WHERE well_id=? ORDER BY depth,shift_id";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            p.setInt(1, wellID);
            try (ResultSet rs = p.executeQuery()) {
                while (rs.next()) {
                    list.add(new CoreShiftDepth(rs.getInt(1), rs.getDouble(2), rs.getFloat(3)));
                }
            }
        }
    }

    /** Adds a shift point after any at the same depth. */
    public void add(int shiftID, double depth, float shift) {
        int i = 0;
        // The "<=" puts a new point after any points at the same depth. This makes it the shift
        // below a step.
        while (i < list.size() && list.get(i).depth <= depth) {
            i++;
        }
        list.add(i, new CoreShiftDepth(shiftID, depth, shift));
    }

    public void remove(int i) {
        list.remove(i);
    }

    public CoreShiftDepth get(int i) {
        return list.get(i);
    }

    public int getSize() {
        return list.size();
    }

    /** Moves a point to a new depth, keeping the depth order. */
    public void setDepth(int i, double depth) {
        CoreShiftDepth d = list.remove(i);
        // Re-adding keeps the order, and puts the moved point after any points already at the new
        // depth.
        add(d.shiftID, depth, d.shift);
    }

    public void setShift(int i, float shift) {
        list.get(i).shift = shift;
    }

    public double getMinShift() {
        // With no points, both the minimum and the maximum are 0.
        double min = list.isEmpty() ? 0 : Double.MAX_VALUE;
        for (CoreShiftDepth d : list) {
            min = Math.min(min, d.shift);
        }
        return min;
    }

    public double getMaxShift() {
        double max = list.isEmpty() ? 0 : -Double.MAX_VALUE;
        for (CoreShiftDepth d : list) {
            max = Math.max(max, d.shift);
        }
        return max;
    }

    /** The shift at a depth (0 without points). */
    public double getShift(double depth) {
        if (list.isEmpty()) {
            return 0;
        }
        for (int i = 0; i < list.size(); i++) {
            CoreShiftDepth d = list.get(i);
            if (depth < d.depth) {
                if (i == 0) {
                    return d.shift;
                }
                CoreShiftDepth prev = list.get(i - 1);
                // Linear between neighbours. For example, points (100, 1.0) and (200, 3.0) give
                // 2.0 at 150. The divisor is never zero, because a point at the same depth earlier
                // in the list would already have matched.
                return prev.shift + (depth - prev.depth) * (d.shift - prev.shift) / (d.depth - prev.depth);
            }
            if (depth == d.depth) {
                // At a step depth, the first point's shift applies; just below it, the second one
                // does.
                return d.shift;
            }
        }
        return list.get(list.size() - 1).shift;
    }

    /**
     * Stores these shifts as the well's (replacing its stored ones; not committed) and makes
     * them the well's core shifts.
     */
    public void store(Well well) throws SQLException, SBException {
        well.checkWrite();
        if (well.isStored()) {
            SBdb db = well.db;
            // The stored shifts are deleted and all rewritten, instead of being updated one by
            // one.
            IGDScheme.update(db, "DELETE FROM " + db.DBTableName("CORESHIFT") + " WHERE well_id=?", well.wellID);
            String sql = "INSERT INTO " + db.DBTableName("CORESHIFT") + " (well_id,shift_id,depth,shift) VALUES (?,?,?,?)";
            try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                int n = 0;
                for (CoreShiftDepth d : list) {
                    p.setInt(1, well.wellID);
                    // Shift ids are renumbered 1, 2, … in list order, so the loaded ids are not
                    // kept.
                    p.setInt(2, ++n);
                    p.setDouble(3, d.depth);
                    p.setFloat(4, d.shift);
                    p.executeUpdate();
                }
            }
        }
        // The well gets a copy, so later edits to this object do not change the well's shifts.
        // This happens for unstored wells too.
        well.coreShift = new Coreshift(this);
        well.changed(well.coreShift);
    }
}
