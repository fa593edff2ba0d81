/*
 * Button-style renderer for collections of analysts. It shows each distinct abbreviation once, and
 * shows "<all>" when the collection is null or empty.
 */
package rensaza.table;

import java.awt.Component;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JTable;

import model2_1.Userdef;

public class AnalystRenderer extends ButtonRenderer {

    public AnalystRenderer() {
        super("<all>");
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        if (value != null && value instanceof Collection) {
            // A HashSet removes duplicate abbreviations, so their display order follows the set's
            // iteration order rather than the original order.
            HashSet<String> analysts = new HashSet<>();
            for (Object o : (Collection) value) {
                if (o instanceof Userdef) {
                    analysts.add(((Userdef) o).getAbr());
                } else {
                    analysts.add(o.toString());
                }
            }
            // Turning an empty set into null makes the superclass show its "<all>" text instead of
            // an empty label.
            if (analysts.isEmpty()) {
                analysts = null;
            }
            value = analysts;
        }
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
