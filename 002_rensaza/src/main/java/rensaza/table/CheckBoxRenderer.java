/*
 * Draws Boolean cells as a centred check box that takes the table's selection colours and looks
 * disabled when the cell cannot be edited.
 */
package rensaza.table;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * A centred check box for Boolean cells; null shows unticked.
 */
public class CheckBoxRenderer extends JCheckBox implements TableCellRenderer {

    public CheckBoxRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
        // The border is left unpainted and the box made opaque so that the background set for each
        // cell fills the whole cell.
        setBorderPainted(false);
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // Boolean.TRUE.equals leaves null and any non-Boolean value unticked.
        setSelected(Boolean.TRUE.equals(value));
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        // A greyed box tells the user that the cell is read-only.
        setEnabled(table.isCellEditable(row, column));
        return this;
    }
}
