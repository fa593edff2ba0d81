/*
 * Table cell editor for Color values that shows a ColourRenderer and opens the standard Swing
 * colour chooser from its button. Button listeners are attached lazily on first use. Picking a new
 * colour commits it, clear commits null, and anything else cancels.
 */
package rensaza.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ColourChooserEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

    private final ColourRenderer renderer;
    private Color colour;
    /**
     * Guards init so the listeners are added only once, whichever entry point runs first.
     */
    private boolean isInit = false;

    public ColourChooserEditor() {
        this(false);
    }

    public ColourChooserEditor(boolean canClear) {
        renderer = new ColourRenderer(canClear);
    }

    /**
     * Both buttons report to actionPerformed, which tells them apart by event source.
     */
    private void init() {
        renderer.getButton().addActionListener(this);
        renderer.getClearButton().addActionListener(this);
        isInit = true;
    }

    public Object getCellEditorValue() {
        return colour;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        colour = (Color) value;

        if (!isInit) {
            init();
        }

        return renderer.getTableCellRendererComponent(table, value, isSelected, isSelected, row, column);
    }

    public void actionPerformed(ActionEvent e) {
        if (!isInit) {
            init();
        }

        if (e.getSource() == renderer.getButton()) {
            // showDialog returns null when the user cancels the chooser.
            Color c = JColorChooser.showDialog(renderer, "Colour : Select", colour);

            // Cancelling, or choosing the colour already set, cancels the edit instead of
            // committing an unchanged value.
            if (c != null && !c.equals(colour)) {
                colour = c;
                fireEditingStopped();
            } else {
                fireEditingCanceled();
            }
        } else if (e.getSource() == renderer.getClearButton()) {
            colour = null;
            fireEditingStopped();
        }

    }
}
