/*
 * Right-aligns cell text and adds the padding border inside whatever border the default renderer
 * sets.
 */
package rensaza.table;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Right-aligned text kept clear of the cell edges by the cell padding border.
 */
public class PaddingCellRenderer extends DefaultTableCellRenderer {

    public PaddingCellRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        JComponent c = (JComponent) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The default renderer sets a new border on every call, so the padding is wrapped around
        // that border once per call and does not pile up. The cell's own border stays outside and
        // the padding sits inside it.
        c.setBorder(new CompoundBorder(c.getBorder(), TableCellUtils.getEmptyBorder()));
        return c;
    }
}
