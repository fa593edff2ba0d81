package util.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Color cell as a swatch of that colour (the table's background for null), optionally
 * inside a border in the table's background or selection colour, with the RGB values as tooltip.
 */
public class ColorRenderer extends JLabel implements TableCellRenderer {

    private final boolean isBordered;
    private Border unselectedBorder;
    private Border selectedBorder;

    public ColorRenderer(boolean isBordered) {
        this.isBordered = isBordered;
        // A JLabel paints its background colour only when opaque.
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // Only Color or null is expected; other values throw ClassCastException.
        Color colour = (Color) value;
        setBackground(colour != null ? colour : table.getBackground());
        if (isBordered) {
            if (isSelected) {
                if (selectedBorder == null) {
                    // Each border is built on first use and reused, so it keeps the table colour
                    // from that first call: 2 pixels top and bottom, 5 left and right.
                    selectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getSelectionBackground());
                }
                setBorder(selectedBorder);
            } else {
                if (unselectedBorder == null) {
                    unselectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getBackground());
                }
                setBorder(unselectedBorder);
            }
        }
        setToolTipText(colour == null ? null
                : "RGB value: " + colour.getRed() + ", " + colour.getGreen() + ", " + colour.getBlue());
        return this;
    }
}
