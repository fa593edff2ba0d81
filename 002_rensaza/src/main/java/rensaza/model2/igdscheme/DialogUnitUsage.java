/*
 * Builds a read-only table showing where a scheme unit is used. The constructor runs one grouped
 * SQL query over the interval, well identity, well and interpretation tables. It adds a row for
 * each well name and interpretation description, with the count of matching intervals. All of this
 * happens in the constructor, so the table is filled before the dialog is shown and SQL errors
 * propagate to the caller.
 */
package rensaza.model2.igdscheme;

import java.awt.Frame;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.table.DefaultTableModel;

import rensaza.DialogTable;

import model2_1.IGDUnitBase;
import model2_1.LithostratUnit;
import model2_1.SBdb;

import util.SB;
import util.SBException;

/**
 * Lists the wells and interpretation versions whose intervals name a unit (as their upper or lower
 * unit), with the number of intervals in each.
 */
public class DialogUnitUsage extends DialogTable {

    public DialogUnitUsage(Frame parent, boolean modal, IGDUnitBase unit, SBdb db) throws SQLException, SBException {
        // isCellEditable returning false stops the report rows from being edited in place.
        super(parent, modal, new DefaultTableModel(new Object[]{"Well", "Version", "Intervals"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        }, "Unit Usage : " + unit, false);
        DefaultTableModel model = (DefaultTableModel) getTable().getModel();
        // Lithostratigraphic units are looked up in IGD_LSTRAT and all other units in IGD, with
        // DBTableName resolving each table name. Because of the OR, an interval row that names the
        // unit as both its upper and its lower unit still matches once.
        String sql = "SELECT w.well_name, i.descrip, COUNT(*) FROM " + db.DBTableName(unit instanceof LithostratUnit ? "IGD_LSTRAT" : "IGD")
                + " z, " + db.DBTableName("WELL_IDENT") + " v, " + db.DBTableName("WELLS") + " w, " + db.DBTableName("INTERP")
                + " i WHERE (z.upp_zone=? OR z.low_zone=?) AND z.sch_id=? AND v.well_id=z.well_id AND w.well_code=v.well_code"
                + " AND i.interp_id=z.interp_id GROUP BY w.well_name, i.descrip ORDER BY w.well_name, i.descrip";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            // The unit ID fills both zone placeholders, and the scheme ID keeps out intervals of
            // other schemes that share that unit ID.
            pStmt.setInt(1, unit.getUnitID());
            pStmt.setInt(2, unit.getUnitID());
            pStmt.setInt(3, unit.getSchID());
            try (ResultSet rs = pStmt.executeQuery()) {
                while (rs.next()) {
                    model.addRow(new Object[]{rs.getString(1), rs.getString(2), rs.getInt(3)});
                }
            }
        }
        SB.setTableHeaderBold(getTable());
    }
}
