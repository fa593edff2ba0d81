package model2_1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import util.DepthUtils;
import util.SBException;
import util.SBPermissionException;
import util.SBObservable;

/**
 * The cored intervals of a well (CORES), in depth order; intervals may not overlap. A database
 * may also have a master cores table (CORES_MASTER, by well code) that cores are checked against.
 */
public class Cores extends SBObservable {

    private final Well well;
    private final List<CoredInterval> list = new ArrayList<>();

    /** Cores of a well; a null well holds cores that are only shown (chart templates). */
    public Cores(Well well) {
        this.well = well;
    }

    void load() throws SQLException {
        list.clear();
        // The read keeps only top_depth order; the list is not re-sorted or checked for overlaps
        // here.
        list.addAll(read(well.db, "CORES", "well_id", well.wellID));
        for (CoredInterval ci : list) {
            ci.status = CoredInterval.STORED;
        }
    }

    private static List<CoredInterval> read(SBdb db, String table, String key, Object value) throws SQLException {
        List<CoredInterval> read = new ArrayList<>();
        String sql = "SELECT * FROM " + db.DBTableName(table) + " WHERE " + key + "=? ORDER BY top_depth";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            p.setObject(1, value);
            try (ResultSet rs = p.executeQuery()) {
                while (rs.next()) {
                    // Any recovered value other than "N", null included, counts as recovered. Only
                    // CORES rows carry audit columns; master rows get a new Audit.
                    read.add(new CoredInterval(rs.getDouble("top_depth"), rs.getDouble("base_depth"), rs.getString("corenum"),
                            !"N".equals(rs.getString("recovered")), table.equals("CORES") ? new Audit(rs) : new Audit()));
                }
            }
        }
        return read;
    }

    public List<CoredInterval> getList() {
        return Collections.unmodifiableList(list);
    }

    public int getSize() {
        return list.size();
    }

    public CoredInterval getCore(int i) {
        return list.get(i);
    }

    /** Adds a cored interval (stored for a database well; not committed). */
    public void add(CoredInterval core) throws SBException {
        // A zero-length interval, with base equal to top, is allowed.
        if (core.getBaseDepth() < core.getTopDepth()) {
            throw new SBException("Core base is above its top: " + core);
        }
        for (CoredInterval ci : list) {
            // Overlaps up to DepthUtils.TOLERANCE are accepted. For example, 110–120 may follow
            // 100–110, since they only touch.
            if (core.getTopDepth() < ci.getBaseDepth() - DepthUtils.TOLERANCE && core.getBaseDepth() > ci.getTopDepth() + DepthUtils.TOLERANCE) {
                throw new SBException(core + " overlaps " + ci);
            }
        }
        if (well != null) {
            try {
                well.checkWrite();
                if (well.isStored()) {
                    insert(core);
                }
            } catch (SQLException e) {
                throw new SBException("Error storing " + core + ": " + e.getMessage(), e);
            }
        }
        // The list changes only after the checks and the insert succeed, so a failed insert leaves
        // it as it was.
        list.add(core);
        // The list is re-sorted because add appends at the end and the list must stay in depth
        // order.
        Collections.sort(list);
        // Observers are only marked changed here; notifying them is left to the caller.
        setChanged();
    }

    private void insert(CoredInterval core) throws SQLException {
        SBdb db = well.db;
        String sql = "INSERT INTO " + db.DBTableName("CORES") + " (well_id,top_depth,base_depth,corenum,recovered," + Audit.sqlFieldString()
                + ") VALUES (?,?,?,?,?," + Audit.INSERT_PARAMS + ")";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            p.setInt(1, well.wellID);
            p.setDouble(2, core.getTopDepth());
            p.setDouble(3, core.getBaseDepth());
            p.setString(4, core.getCorenum());
            p.setString(5, core.getRecovered() ? "Y" : "N");
            core.audit.setInsert(db, p, 6);
            p.executeUpdate();
        }
        core.status = CoredInterval.STORED;
    }

    /** Deletes cored intervals (from the database too; not committed). */
    public void delete(Collection<CoredInterval> cores) throws SQLException, SBPermissionException {
        well.checkPermission();
        if (well.isStored()) {
            SBdb db = well.db;
            // Rows are matched by exact top depth, with no tolerance.
            String sql = "DELETE FROM " + db.DBTableName("CORES") + " WHERE well_id=? AND top_depth=?";
            try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                for (CoredInterval ci : cores) {
                    p.setInt(1, well.wellID);
                    p.setDouble(2, ci.getTopDepth());
                    p.executeUpdate();
                }
            }
        }
        // CoredInterval keeps Object's equals, so only the very objects held in the list are
        // removed.
        list.removeAll(cores);
        setChanged();
    }

    /** Replaces this (workspace) list with the master cores of a well code in database db. */
    public void loadFromView(SBdb db, String wellCode) throws SQLException, SBException {
        if (!db.hasCoresMaster()) {
            throw new SBException("The database has no master cores table");
        }
        list.clear();
        // Master rows are kept as not stored and are not written to the well's CORES table.
        list.addAll(read(db, "CORES_MASTER", "well_code", wellCode));
        setChanged();
    }

    /**
     * Checks the cores against the master cores of the well code (if it has any): a well without
     * cores takes the master's (stored; not committed). Returns false when the well's cores differ
     * from them.
     */
    public boolean updateFromMaster(int wellID, String wellCode) throws SQLException, SBException, SBPermissionException {
        List<CoredInterval> master = read(well.db, "CORES_MASTER", "well_code", wellCode);
        if (master.isEmpty()) {
            return true;
        }
        if (list.isEmpty()) {
            well.checkPermission();
            for (CoredInterval ci : master) {
                // The master objects themselves are added, so they become stored rows of this
                // well.
                add(ci);
            }
            if (!master.isEmpty()) {
                notifyObservers(this);
            }
            return true;
        }
        if (master.size() != list.size()) {
            return false;
        }
        // Both lists are in top-depth order, so cores are compared pairwise by position.
        for (int i = 0; i < master.size(); i++) {
            if (!master.get(i).same(list.get(i))) {
                return false;
            }
        }
        return true;
    }
}
