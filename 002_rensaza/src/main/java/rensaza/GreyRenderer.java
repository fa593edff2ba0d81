/*
 * Renders each cell of the columns it is set on as a centred label on light grey.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a table's row-number column in grey, like a header, optionally with a raised border.
 */
class GreyRenderer extends DefaultTableCellRenderer {

    private final boolean isBordered;

    GreyRenderer(boolean isBordered) {
        this.isBordered = isBordered;
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // Passing false for selection and focus means the cell never shows the selection colour or
        // the focus border.
        super.getTableCellRendererComponent(table, value, false, false, row, column);
        setBackground(Color.lightGray);
        // Without a border flag the border left by the superclass call stays in place.
        if (isBordered) {
            setBorder(BorderFactory.createRaisedBevelBorder());
        }
        return this;
    }
}
