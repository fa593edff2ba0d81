package rensaza.table;

import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.table.TableCellEditor;

/**
 * Base of the editors that show a ButtonRenderer while editing: the renderer's "..." and clear
 * buttons both report to actionPerformed, which subclasses implement to pick or clear the value
 * and then fire editing stopped or cancelled.
 */
public abstract class ButtonEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

    public final ButtonRenderer renderer;

    public ButtonEditor() {
        // No null text is given here; ButtonRenderer's own default applies.
        this(null);
    }

    /**
     * @param nullString text shown for a null value, see ButtonRenderer
     */
    public ButtonEditor(String nullString) {
        renderer = new ButtonRenderer(nullString);
        // Both buttons report to the same listener. Subclasses tell them apart by comparing the
        // event source with getClearButton().
        renderer.getButton().addActionListener(this);
        renderer.getClearButton().addActionListener(this);
    }
}
