/*
 * Swing cell editor whose combo box lists the database's age curves and returns the selected
 * AgeCurve object. Calling fill again reloads the list.
 */
package rensaza.table;

import java.sql.SQLException;

import javax.swing.JComboBox;

import rensaza.FrameRensaza;

import model2_1.AgeCurve;
import model2_1.SBdb;

public class AgeCurveEditor extends ComboEditor implements FillableEditor {

    public AgeCurveEditor(JComboBox combo, SBdb sbdb) {
        super(combo);
        fill(sbdb);
    }

    /**
     * Because fill is final, the call in the constructor always runs this version. On an SQL
     * error, an error dialog is shown and any curves added before the failure stay in the list.
     */
    @Override
    public final void fill(SBdb sbdb) {
        JComboBox combo = (JComboBox) editorComponent;
        combo.removeAllItems();
        try {
            for (AgeCurve curve : sbdb.getAgeCurves()) {
                combo.addItem(curve);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }

    @Override
    public Object getCellEditorValue() {
        return ((JComboBox) getComponent()).getSelectedItem();
    }
}
