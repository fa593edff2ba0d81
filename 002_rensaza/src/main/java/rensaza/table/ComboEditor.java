package rensaza.table;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Base of the combo box cell editors; subclasses fill the combo held in editorComponent and
 * convert the selected item back to the cell value. Used with ComboRenderer so that the cell looks
 * the same while editing.
 */
public class ComboEditor extends DefaultCellEditor {

    public ComboEditor(JComboBox combo) {
        // DefaultCellEditor stops the edit when the combo fires an action, e.g. when an item is
        // chosen.
        super(combo);
    }
}
