/*
 * Combo box cell editor listing the composite standards read from SBdb, optionally with a leading
 * null entry. fill reloads the list from the database, and filter narrows it to a single standard.
 * allowNullValue adds or removes the null at index 0 and records this in hasNull.
 */
package rensaza.table;

import java.sql.SQLException;

import javax.swing.JComboBox;

import rensaza.FrameRensaza;

import model2_1.CompositeStandard;
import model2_1.SBdb;

/**
 * DefaultCellEditor for an editable combo box
 */
public class CompositeStandardEditor extends ComboEditor implements FillableEditor, AllowNullEditor {

    /**
     * True exactly when index 0 holds a null entry; allowNullValue relies on this before removing
     * index 0.
     */
    private boolean hasNull = false;

    public CompositeStandardEditor(SBdb sbdb) {
        super(new JComboBox());
        fill(sbdb);
    }

    public final void fill(SBdb sbdb) {
        JComboBox combo = (JComboBox) this.editorComponent;
        combo.removeAllItems();
        try {
            for (CompositeStandard std : sbdb.getCompositeStandards()) {
                combo.addItem(std);
            }
        } catch (SQLException sql) {
            // After a SQL error the combo holds only what was loaded before the failure, plus the
            // null if enabled.
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
        if (hasNull) {
            // The null goes in after loading so that it sits at index 0, where allowNullValue
            // expects it.
            combo.insertItemAt(null, 0);
        }
    }

    /**
     * Filter the combo box by adding one item to the list.
     */
    public final void filter(CompositeStandard std) {
        JComboBox combo = (JComboBox) this.editorComponent;
        combo.removeAllItems();
        if (hasNull) {
            combo.addItem(null);
        }
        combo.addItem(std);
    }

    @Override
    public void allowNullValue(boolean includeNull) {
        // A repeated call with the same flag does nothing, so a second null is never inserted and
        // a real entry is never removed.
        if (includeNull == hasNull) {
            return;
        }
        if (includeNull) {
            ((JComboBox) this.editorComponent).insertItemAt(null, 0);
        } else {
            ((JComboBox) this.editorComponent).removeItemAt(0);
        }
        hasNull = includeNull;
    }

    @Override
    public Object getCellEditorValue() {
        return ((JComboBox) getComponent()).getSelectedItem();
    }
}
