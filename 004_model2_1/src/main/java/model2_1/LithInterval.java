/*
 * Reads, inserts and deletes the main-lithology intervals of a well in table SBILITH, one row per
 * interval with its top depth, base depth and dictionary lithology code. load returns a well's
 * intervals in ascending top depth, already marked STORED. A new interval keeps the NOTSTORED
 * status it gets from LithBase until store succeeds. Within a well, an interval's row is found by
 * its top depth alone.
 */
package model2_1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import util.SBException;

/** An interval of interpreted lithology between two depths (SBILITH). */
public class LithInterval extends LithBase {

    private double baseDepth;

    /** An interval of database (or workspace) db. */
    public LithInterval(SBdb db, double topDepth, double baseDepth, Lithology lithology) {
        super(topDepth, lithology);
        this.baseDepth = baseDepth;
    }

    /**
     * Turns each row's lith_id into a Lithology through the dictionary; Lithdesc.getLithology
     * returns null for an unknown code, and such an interval then shows as "" in toString.
     */
    static List<LithInterval> load(Well well) throws SQLException, SBException {
        SBdb db = well.db;
        List<LithInterval> list = new ArrayList<>();
        String sql = "SELECT top_depth,base_depth,lith_id FROM " + db.DBTableName("SBILITH") + " WHERE well_id=? ORDER BY top_depth";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            p.setInt(1, well.wellID);
            try (ResultSet rs = p.executeQuery()) {
                while (rs.next()) {
                    LithInterval li = new LithInterval(db, rs.getDouble(1), rs.getDouble(2), db.getLithdesc().getLithology(rs.getInt(3)));
                    // Marks rows read from the database as STORED, so they are told apart from
                    // intervals made in memory.
                    li.status = STORED;
                    list.add(li);
                }
            }
        }
        return list;
    }

    public double getBaseDepth() {
        return baseDepth;
    }

    public void setBaseDepth(double baseDepth) {
        this.baseDepth = baseDepth;
    }

    @Override
    void store(Well well) throws SQLException {
        // lithology must not be null here, because its code is read for the insert.
        SBdb db = well.db;
        String sql = "INSERT INTO " + db.DBTableName("SBILITH") + " (well_id,top_depth,base_depth,lith_id," + Audit.sqlFieldString()
                + ") VALUES (?,?,?,?," + Audit.INSERT_PARAMS + ")";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            p.setInt(1, well.wellID);
            p.setDouble(2, topDepth);
            p.setDouble(3, baseDepth);
            p.setInt(4, lithology.getLithID());
            // The audit values are bound from parameter 5 on, because the audit columns follow
            // lith_id in the column list.
            new Audit().setInsert(db, p, 5);
            p.executeUpdate();
        }
        // Only reached after the insert succeeds; an SQLException leaves the status as it was.
        status = STORED;
    }

    @Override
    void delete(Well well) throws SQLException {
        SBdb db = well.db;
        // The row is matched on well and top depth only, so the base depth and lithology play no
        // part in finding it.
        String sql = "DELETE FROM " + db.DBTableName("SBILITH") + " WHERE well_id=? AND top_depth=?";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            p.setInt(1, well.wellID);
            p.setDouble(2, topDepth);
            p.executeUpdate();
        }
    }

    @Override
    LithBase copy() {
        // The copy has no database and keeps its default NOTSTORED status, so storing it in
        // another well inserts a new row.
        return new LithInterval(null, topDepth, baseDepth, lithology);
    }
}
