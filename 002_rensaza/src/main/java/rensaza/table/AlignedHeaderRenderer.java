package rensaza.table;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Wraps a header renderer (usually the table's default one) and sets the horizontal alignment of
 * its label, e.g. SwingConstants.CENTER.
 */
public class AlignedHeaderRenderer implements TableCellRenderer {

    private final int alignment;
    private final TableCellRenderer renderer;

    public AlignedHeaderRenderer(int alignment, TableCellRenderer renderer) {
        this.alignment = alignment;
        this.renderer = renderer;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        Component c = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Only a JLabel can be aligned; any other component is returned as the wrapped renderer
        // gave it.
        if (c instanceof JLabel) {
            ((JLabel) c).setHorizontalAlignment(alignment);
        }
        return c;
    }
}
