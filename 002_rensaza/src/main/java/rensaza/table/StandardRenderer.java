package rensaza.table;

import java.awt.Color;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * A plain text renderer on a fixed background colour (the selection colour when selected).
 */
public class StandardRenderer extends DefaultTableCellRenderer {

    public StandardRenderer(Color background) {
        // Sets the unselected background; selected cells still take the table's selection colour.
        setBackground(background);
    }
}
