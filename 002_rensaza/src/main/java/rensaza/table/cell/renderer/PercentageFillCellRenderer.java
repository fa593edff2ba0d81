package rensaza.table.cell.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a fraction (0 to 1) as a percentage with the cell filled to that width, using a
 * PercentagePanel.
 */
public class PercentageFillCellRenderer implements TableCellRenderer {

    /**
     * One panel serves every cell.
     */
    private final PercentagePanel panel = new PercentagePanel();

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // Selection changes both colours, so both are set each time a cell is painted.
        panel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        panel.setTextColour(isSelected ? table.getSelectionForeground() : table.getForeground());
        panel.setValue(value);
        return panel;
    }
}
