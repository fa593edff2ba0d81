package rensaza.table;

import java.awt.Component;

import javax.swing.JTable;

import rensaza.uiutil.UIColours;

/**
 * A ComboRenderer that marks an editable cell with the editable cell background.
 */
public class EditableComboCellRenderer extends ComboRenderer {

    /**
     * Fixed at construction; a non-editable renderer keeps whatever colours super gives it.
     */
    private final boolean editable;

    public EditableComboCellRenderer(boolean editable) {
        this.editable = editable;
        if (editable) {
            // Used by DefaultTableCellRenderer as the unselected label background.
            setBackground(UIColours.EDITABLE_CELL_BACKGROUND);
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        Component panel = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Set again for every unselected cell; a selected cell keeps the selection background from
        // super.
        if (editable && !isSelected) {
            panel.setBackground(UIColours.EDITABLE_CELL_BACKGROUND);
        }
        return panel;
    }
}
