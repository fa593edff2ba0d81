package rensaza.table;

import javax.swing.table.DefaultTableCellRenderer;

import ixtenix.panel.PanelType;

/**
 * A panel type shown with its icon and name.
 */
public class PanelTypeRenderer extends DefaultTableCellRenderer {

    @Override
    public void setValue(Object value) {
        super.setValue(value);
        // The label is shared, so any other value must clear the previous icon.
        setIcon(value instanceof PanelType ? ((PanelType) value).getIcon() : null);
    }
}
