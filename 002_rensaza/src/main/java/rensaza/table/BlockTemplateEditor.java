package rensaza.table;

import java.sql.SQLException;

import javax.swing.JComboBox;

import ixtenix.core.BlockTemplate;
import ixtenix.core.BlockType;
import ixtenix.core.ChartManager;

public class BlockTemplateEditor extends ComboEditor {
    private static final String NULL_STRING = "<none>";

    public BlockTemplateEditor(JComboBox combo) {
        super(combo);
    }
    
    /**
     * If an SQL error occurs, its message is added as an extra choice, so selecting it returns the
     * message string as the value.
     */
    public void fill(ChartManager chartManager, BlockType blockType, int projID){
        JComboBox combo = (JComboBox) editorComponent;
        combo.removeAllItems();
        combo.addItem(NULL_STRING);
        try {
            for(BlockTemplate template: chartManager.getBlocks(blockType, projID, true)){
                combo.addItem(template);
            }
        } catch(SQLException e){
            combo.addItem(e.getMessage());
        }
    }
    
    @Override
    public Object getCellEditorValue() {
        Object o = ((JComboBox) getComponent()).getSelectedItem();
        // Comparing by identity works because the exact constant instance was added as the first
        // item.
        if (o == NULL_STRING) {
            return null;
        } else {
            return o;
        }
    }
}
