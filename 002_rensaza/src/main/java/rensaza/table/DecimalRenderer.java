/*
 * Formats numeric cells through one DecimalFormat built per renderer, and uses the background of
 * EditableCellRenderer only for editable columns.
 */
package rensaza.table;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.JTable;

import rensaza.table.cell.renderer.EditableCellRenderer;

/**
 * Numbers shown with a DecimalFormat pattern ("0.###" unless given), e.g. 12.3456 with "0.00"
 * gives "12.35"; null is empty. Editable cells get the editable background of
 * EditableCellRenderer.
 */
public class DecimalRenderer extends EditableCellRenderer {

    private final boolean editable;
    /**
     * US symbols keep '.' as the decimal point whatever the default locale is, so "0.###" formats
     * 2.5 as "2.5" and 2.0 as "2".
     */
    private final DecimalFormat format;

    public DecimalRenderer(boolean editable) {
        this(editable, "0.###");
    }

    public DecimalRenderer(boolean editable, String pattern) {
        this.editable = editable;
        format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // A read-only column replaces the background set by super with the table's own colours.
        if (!editable) {
            c.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        }
        return c;
    }

    @Override
    public void setValue(Object value) {
        // A value that is not a Number shows its toString, and null shows as empty.
        setText(value instanceof Number ? format.format(value) : value == null ? "" : value.toString());
    }
}
