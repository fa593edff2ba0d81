package rensaza.table;

import java.sql.SQLException;

import javax.swing.JComboBox;

import rensaza.FrameRensaza;

import model2_1.SBdb;
import model2_1.SynonymScheme;

/**
 * Combo editor for synonym schemes, returning the chosen scheme's ID.
 */
public class SynonymSchemeEditor extends ComboEditor implements FillableEditor {

    public SynonymSchemeEditor() {
        super(new JComboBox<SynonymScheme>());
    }

    @Override
    public void fill(SBdb sbdb) {
        JComboBox combo = (JComboBox) editorComponent;
        combo.removeAllItems();
        combo.addItem("<none>");

        try {
            // The list is rebuilt on every fill, unlike SchemeEditor, which caches its last fill.
            for (SynonymScheme scheme : sbdb.getSynSchemes()) {
                combo.addItem(scheme);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }

    @Override
    public Object getCellEditorValue() {
        Object o = ((JComboBox) getComponent()).getSelectedItem();
        if (!(o instanceof SynonymScheme)) {
            return null;
        } else {
            return ((SynonymScheme) o).getSchID();
        }
    }
}
