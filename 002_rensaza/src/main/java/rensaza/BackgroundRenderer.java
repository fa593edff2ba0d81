/*
 * Renders a table cell by letting DefaultTableCellRenderer set the text and the selection look,
 * then replacing the background of unselected cells with the cell's colour and, when asked, adding
 * a line border.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a CellBackground's text on its colour (white for an empty cell), optionally with a line
 * border.
 */
class BackgroundRenderer extends DefaultTableCellRenderer {

    private final boolean isBordered;

    BackgroundRenderer(boolean isBordered) {
        this.isBordered = isBordered;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Selected cells keep the selection colour; any value that is not a CellBackground gets
        // white, so no colour carries over from the previous cell painted with this shared
        // renderer.
        if (!isSelected) {
            setBackground(value instanceof CellBackground ? ((CellBackground) value).colour : Color.white);
        }
        if (isBordered) {
            // The border uses the table's grid colour so bordered cells match the grid lines.
            setBorder(BorderFactory.createLineBorder(table.getGridColor()));
        }
        return this;
    }
}
