/*
 * Button-style renderer that shows a collection of spec sub-type IDs as names, with "<all>" given
 * to the base renderer. Each Integer is looked up in SBdb, and a failed lookup shows the ID's text
 * instead. Values that are not collections pass through unchanged.
 */
package rensaza.table;

import java.awt.Component;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JTable;

import model2_1.SBdb;

public class SpecTypeRenderer extends ButtonRenderer {

    private final SBdb sbdb;

    public SpecTypeRenderer(SBdb sbdb) {
        super("<all>");
        this.sbdb = sbdb;
    }

    //override to convert sub-type IDs to names
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        if (value != null && value instanceof Collection) {
            HashSet specTypes = new HashSet();
            for (Object o : (Collection) value) {
                try {
                    // Elements are cast to Integer, so the collection must hold IDs, not names.
                    specTypes.add(sbdb.getSpecType((Integer) o));
                } catch (SQLException sql) {
                    sql.printStackTrace();
                    specTypes.add(o.toString());
                }
            }
            // An empty collection is passed on as null, so it renders the same as having no value.
            if (specTypes.isEmpty()) {
                specTypes = null;
            }
            value = specTypes;
        }
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
