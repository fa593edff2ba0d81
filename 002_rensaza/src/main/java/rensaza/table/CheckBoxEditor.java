package rensaza.table;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/**
 * Editor for Boolean cells matching CheckBoxRenderer: one click toggles the box and ends the edit.
 */
public class CheckBoxEditor extends DefaultCellEditor {

    public CheckBoxEditor() {
        super(new JCheckBox());
        JCheckBox box = (JCheckBox) getComponent();
        box.setHorizontalAlignment(SwingConstants.CENTER);
        box.addItemListener(e -> stopCellEditing());
    }
}
