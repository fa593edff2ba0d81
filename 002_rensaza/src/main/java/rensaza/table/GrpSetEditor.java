package rensaza.table;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;

import rensaza.FrameRensaza;

import model2_1.SBdb;
import model2_1.TxGroupSet;

public class GrpSetEditor extends ComboEditor {

    public GrpSetEditor() {
        super(new JComboBox());
    }

    /**
     * Warning this won't automatically sync as is currently working on a copy 
     * of the list. Consider something speaking to a docmanager to get updates?
     */
    public void fill(SBdb sbdb, int projID) {
        JComboBox combo = (JComboBox) editorComponent;
        combo.removeAllItems();
        
        combo.addItem("<none>");
        try {
            List<TxGroupSet> list = sbdb.getTxGroupSets(projID, true);
            Collections.sort(list);
            for (TxGroupSet set : list) {
                combo.addItem(set);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }

    @Override
    public Object getCellEditorValue() {
        Object o = ((JComboBox) getComponent()).getSelectedItem();
        if (o instanceof TxGroupSet) {
            return o;
        } else {
            return null;
        }
    }
}
