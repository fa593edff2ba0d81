package rensaza.table.cell.renderer;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

import rensaza.uiutil.UIColours;

/**
 * Marks editable cells with a fixed background, and shows selection as a border in the selection
 * colour rather than as a fill.
 */
public class EditableCellRenderer extends DefaultTableCellRenderer {

    /**
     * Renders the cell with the editable cell background, adding a border
     * in the selection colour when the cell is selected
     */
    @Override
    public Component getTableCellRendererComponent(JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {

        /* Call the super method to get the component it would normally draw. 
         * That way, we get number/object formatting done for us 
         */
        Component cellComponent = super.getTableCellRendererComponent(table,
                value, isSelected, hasFocus, row, column);

        /*Now customise the component, highlighting it as editable. */

        /* If the cell isn't selected, set the background colour to a colour 
         * to distinguish the editable cells from the non-editable ones */
        if (!isSelected) {
            // The renderer is shared across cells, so both colours must be set on every call or
            // the last cell's values would remain.
            cellComponent.setBackground(UIColours.EDITABLE_CELL_BACKGROUND);
            
            /* also set the foreground colour, to override any colour the
                 * previous table editor has set */
            cellComponent.setForeground(table.getForeground());

        } else if (isSelected) {
            /* keep the editable background and show the selection as a border */
            cellComponent.setBackground(UIColours.EDITABLE_CELL_BACKGROUND);
            cellComponent.setForeground(table.getForeground());
            if (cellComponent instanceof JComponent) {
                JComponent jComponent = (JComponent) cellComponent;
                // Starts from an empty compound border, which the later steps wrap around.
                CompoundBorder b = BorderFactory.createCompoundBorder();
                // An empty border gets a 2-pixel top and bottom line; any other border, such as
                // the focus border, is kept and wrapped in a 1-pixel line.
                if (jComponent.getBorder() instanceof EmptyBorder) {
                    b = BorderFactory.createCompoundBorder(b, BorderFactory.createMatteBorder(2, 0, 2, 0, table.getSelectionBackground()));
                } else {
                    b = BorderFactory.createCompoundBorder(b, jComponent.getBorder());
                    b = BorderFactory.createCompoundBorder(b, BorderFactory.createMatteBorder(1, 0, 1, 0, table.getSelectionBackground()));
                }
                jComponent.setBorder(b);
            }
        }
        
        return cellComponent;
    }   
}
