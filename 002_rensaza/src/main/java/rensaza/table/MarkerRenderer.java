package rensaza.table;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Marker column of occurrence tables: a centred bullet for a marker occurrence (true), empty
 * otherwise.
 */
public class MarkerRenderer extends DefaultTableCellRenderer {

    public MarkerRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public void setValue(Object value) {
        // Null, false and values that are not Booleans all leave the cell empty.
        setText(Boolean.TRUE.equals(value) ? "\u25CF" : "");
    }
}
