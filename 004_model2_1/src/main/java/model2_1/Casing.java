/*
 * Keeps a well's casing points in memory, sorted by depth and loaded from the CASING table by
 * load(), which must run before the list reflects the database. add and delete first check that
 * the well may be written. For a stored well they write the change to the database without
 * committing. They then update the list and notify both this object's observers and the well.
 */
package model2_1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.DepthUtils;
import util.SBException;
import util.SBObservable;

/** The casing points of a well (CASING), in depth order. */
public class Casing extends SBObservable {

    private final Well well;
    private final List<CasingPoint> list = new ArrayList<>();

    Casing(Well well) {
        this.well = well;
    }

    /**
     * Clears the list before reading, so calling it again replaces the contents rather than adding
     * to them. The rows come back ordered by depth, which keeps the list sorted without a sort
     * call. Each loaded point is marked STORED.
     */
    void load() throws SQLException {
        SBdb db = well.db;
        list.clear();
        String sql = "SELECT depth,diam," + Audit.sqlFieldString() + " FROM " + db.DBTableName("CASING") + " WHERE well_id=? ORDER BY depth";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            p.setInt(1, well.wellID);
            try (ResultSet rs = p.executeQuery()) {
                while (rs.next()) {
                    CasingPoint cp = new CasingPoint(rs.getDouble("depth"), rs.getString("diam"), new Audit(rs));
                    cp.status = CasingPoint.STORED;
                    list.add(cp);
                }
            }
        }
    }

    public List<CasingPoint> getList() {
        // The view is read-only, so callers must change the list through add and delete, which
        // keep the order and send the notifications.
        return Collections.unmodifiableList(list);
    }

    /** Adds a casing point (stored for a database well; not committed); one point per depth. */
    public void add(CasingPoint point) throws SQLException, SBException {
        for (CasingPoint cp : list) {
            // Depths closer than DepthUtils.TOLERANCE count as the same. The check runs before the
            // write check and the insert, so a duplicate leaves the database untouched.
            if (Math.abs(cp.getDepth() - point.getDepth()) < DepthUtils.TOLERANCE) {
                throw new SBException("There is already a casing point at depth " + cp.getDepth());
            }
        }
        well.checkWrite();
        // For a well that is not stored, the point goes only into memory and keeps its NOTSTORED
        // status.
        if (well.isStored()) {
            SBdb db = well.db;
            String sql = "INSERT INTO " + db.DBTableName("CASING") + " (well_id,depth,diam," + Audit.sqlFieldString() + ") VALUES (?,?,?,"
                    + Audit.INSERT_PARAMS + ")";
            try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                p.setInt(1, well.wellID);
                p.setDouble(2, point.getDepth());
                p.setString(3, point.getDiam());
                // The audit values are bound from parameter 4 onward, after well_id, depth and
                // diam.
                point.audit.setInsert(db, p, 4);
                p.executeUpdate();
            }
            point.status = CasingPoint.STORED;
        }
        list.add(point);
        // The new point is appended, so the list is sorted again to keep it in depth order.
        Collections.sort(list);
        setChanged();
        notifyObservers(point);
        well.changed(point);
    }

    /** Deletes a casing point (from the database too; not committed). */
    public void delete(CasingPoint point) throws SQLException, SBException {
        well.checkWrite();
        if (well.isStored()) {
            SBdb db = well.db;
            // Deletes by exact depth, which matches because stored depths come from the same
            // double values that were loaded or inserted.
            String sql = "DELETE FROM " + db.DBTableName("CASING") + " WHERE well_id=? AND depth=?";
            try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                p.setInt(1, well.wellID);
                p.setDouble(2, point.getDepth());
                p.executeUpdate();
            }
        }
        // CasingPoint does not override equals, so this removes this very object, and a point not
        // in the list is ignored.
        list.remove(point);
        setChanged();
        notifyObservers(point);
        well.changed(point);
    }
}
