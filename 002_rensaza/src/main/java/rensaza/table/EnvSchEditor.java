/*
 * Combo box cell editor listing the environment schemes read from SBdb, optionally led by a null
 * entry. fill reloads the list, allowNullValue adds or removes the null at index 0, and hasNull
 * tracks which of these holds.
 */
package rensaza.table;

import java.sql.SQLException;

import javax.swing.JComboBox;

import rensaza.FrameRensaza;

import model2_1.EnvScheme;
import model2_1.SBdb;

public class EnvSchEditor extends ComboEditor implements FillableEditor,
        AllowNullEditor {

    /**
     * True exactly when index 0 holds a null entry, which is what removeItemAt(0) depends on.
     */
    private boolean hasNull = false;

    public EnvSchEditor(SBdb sbdb) {
        super(new JComboBox());
        fill(sbdb);
    }

    @Override
    public final void fill(SBdb sbdb) {
        JComboBox combo = (JComboBox) editorComponent;
        combo.removeAllItems();

        // The null is inserted before loading, so it stays at index 0 even when the query fails
        // partway.
        if (hasNull) {
            combo.insertItemAt(null, 0);
        }

        try {
            for (EnvScheme sch : sbdb.getEnvSchemes()) {
                combo.addItem(sch);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }

    @Override
    public void allowNullValue(boolean includeNull) {
        // Repeated calls with the same flag change nothing.
        if (includeNull == hasNull) {
            return;
        }
        if (includeNull) {
            ((JComboBox) editorComponent).insertItemAt(null, 0);
        } else {
            ((JComboBox) editorComponent).removeItemAt(0);
        }
        hasNull = includeNull;
    }

    @Override
    public Object getCellEditorValue() {
        // Returns null when the null entry is the one selected.
        return ((JComboBox) getComponent()).getSelectedItem();
    }
}
