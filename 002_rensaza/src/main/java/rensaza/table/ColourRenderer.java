/*
 * Renders a Color cell as a small swatch, followed by the inherited select button and, when
 * clearing is allowed and a colour is set, a clear button. A null value shows the text "Inherited"
 * in place of the swatch. The shared panel is rebuilt on every call.
 */
package rensaza.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JTable;
import javax.swing.JTextField;

public class ColourRenderer extends ButtonRenderer {

    private final JTextField colourField;

    public ColourRenderer() {
        super();
        colourField = new JTextField();
        // Giving minimum, preferred and maximum sizes the same value pins the swatch at 12 by 12
        // pixels.
        Dimension d = new Dimension(12, 12);
        colourField.setMaximumSize(d);
        colourField.setMinimumSize(d);
        colourField.setPreferredSize(d);

        canClear(false);
    }

    public ColourRenderer(boolean canClear) {
        super();
        colourField = new JTextField();
        Dimension d = new Dimension(12, 12);
        colourField.setMaximumSize(d);
        colourField.setMinimumSize(d);
        colourField.setPreferredSize(d);

        canClear(canClear);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        getPanel().setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());

        if (value != null) {
            // A non-null value must be a Color, or the cast throws ClassCastException.
            colourField.setBackground((Color) value);
        }

        // One panel serves every cell, so its children are removed before each rebuild.
        getPanel().removeAll();
        getPanel().add(Box.createHorizontalStrut(3));

        if (value != null) {
            getPanel().add(colourField);
        } else {
            getPanel().add(super.getSuperLabel(table, "Inherited", isSelected, hasFocus, row, column));
        }

        getPanel().add(Box.createHorizontalGlue());
        getPanel().add(getButton());

        // The clear button is left out when there is nothing to clear.
        if (canClear() && value != null) {
            getPanel().add(getClearButton());
        }

        return getPanel();
    }
}
