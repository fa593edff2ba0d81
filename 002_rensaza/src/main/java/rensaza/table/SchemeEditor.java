/*
 * Combo cell editor for choosing an IGDScheme of one data type, optionally led by an "all" entry
 * that maps to null. fill remembers its last dataType and includeNull, so repeating the same
 * arguments keeps the current list; any change rebuilds it.
 */
package rensaza.table;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;

import rensaza.FrameRensaza;

import model2_1.DataType;
import model2_1.IGDScheme;
import model2_1.SBdb;

public class SchemeEditor extends ComboEditor {

    private DataType lastDataType;
    private Boolean lastNull;

    public SchemeEditor() {
        super(new JComboBox<IGDScheme>());
    }

    public void fill(DataType dataType, boolean includeNull, SBdb sbdb) {
        JComboBox combo = (JComboBox) editorComponent;

        //check that not the same as what is already in combo
        if (lastDataType != null && lastNull != null && lastDataType == dataType && lastNull == includeNull) {
            return;
        }

        //clear combo
        combo.removeAllItems();

        //add 'all' option
        if (includeNull) {
            combo.addItem("all");
        }

        //add schemes (sorted)
        try {
            // The schemes are copied into a new list before sorting, so the sort uses IGDScheme's
            // natural order without touching the collection sbdb returned.
            List<IGDScheme> schemes = new ArrayList<>(sbdb.getIGDSchemes(dataType));
            Collections.sort(schemes);
            for (IGDScheme scheme : schemes) {
                combo.addItem(scheme);
            }
        } catch (SQLException sql) {
            // On an SQL error the combo keeps only "all" if it was requested. The arguments are
            // still recorded below, so an identical later call will not retry.
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }

        //store to check against next time
        lastDataType = dataType;
        lastNull = includeNull;
    }

    @Override
    public Object getCellEditorValue() {
        Object o = ((JComboBox) getComponent()).getSelectedItem();
        // "all" is the only String item, so it maps to null.
        if (o instanceof String) {
            return null;
        } else {
            return o;
        }
    }
}
