/*
 * Combo box editor listing the hierarchy names for an IGD type; its value is the 1-based position
 * of the chosen name.
 */
package rensaza.table;

import javax.swing.JComboBox;

import model2_1.IGDIntervalZone;

public class HierarchyEditor extends ComboEditor {

    /**
     * Starts at 0, so fill(0) on a new editor loads nothing.
     */
    private int igdType;

    public HierarchyEditor(JComboBox combo) {
        super(combo);
        combo.setFocusable(false);

    }

    public void fill(int igdType) {
        // The list is reloaded only when the type changes, which keeps the current selection
        // across repeated calls.
        if (igdType != this.igdType) {
            ((JComboBox) editorComponent).removeAllItems();
            for (String name : IGDIntervalZone.getHierNames(igdType)) {
                ((JComboBox) editorComponent).addItem(name);
            }
            this.igdType = igdType;
        }
    }

    @Override
    public Object getCellEditorValue() {
        // The selected index is turned into a 1-based position, so the first name gives 1 and no
        // selection (-1) gives 0.
        return ((JComboBox) editorComponent).getSelectedIndex() + 1;
    }
}
