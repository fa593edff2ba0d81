/*
 * A single JLabel renders every cell of a table, painted with one background colour, alignment and
 * optional bold font fixed at construction. Each render call only resets the text and the border,
 * because the same label is reused for every cell.
 */
package util.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

public class ColouredRenderer extends JLabel implements TableCellRenderer {

    public static final Color GREY = new Color(220, 220, 220);
    private final boolean isBordered;
    /**
     * Built on the first selected cell, because it needs the table's selection colour, then reused
     * for every later selected cell.
     */
    private Border selectedBorder = null;

    public ColouredRenderer(boolean isBordered, Color colour) {
        this(isBordered, colour, JLabel.LEADING);
    }

    public ColouredRenderer(boolean isBordered, Color colour, int alignment) {
        this(isBordered, colour, alignment, false);
    }

    public ColouredRenderer(boolean isBordered, Color colour, int alignment, boolean boldText) {
        this.isBordered = isBordered;
        init(colour, alignment, boldText);
    }

    private void init(Color colour, int alignment, boolean boldText) {
        setBackground(colour);
        // A JLabel is not opaque by default, so without this the background colour would not be
        // painted.
        setOpaque(true);
        setHorizontalAlignment(alignment);
        if (boldText) {
            setFont(getFont().deriveFont(Font.BOLD));
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // A null value clears the text, because one label is reused for
        // every cell.
        if (value != null) {
            setText(value.toString());
        } else {
            setText("");
        }

        // Selection wins over the grey frame: selected cells get only top and bottom lines in the
        // selection colour.
        if (isBordered && !isSelected) {
            setBorder(new LineBorder(GREY, 3));
        } else if (isSelected) {
            if (selectedBorder == null) {
                selectedBorder = BorderFactory.createMatteBorder(2, 0, 2, 0, table.getSelectionBackground());
            }
            setBorder(selectedBorder);
        } else {
            setBorder(null);
        }

        return this;
    }
}
