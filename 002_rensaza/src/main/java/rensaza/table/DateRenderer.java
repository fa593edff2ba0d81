/*
 * Renders Date values left-aligned as a two-digit day, abbreviated month and four-digit year.
 */
package rensaza.table;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * TableCellRenderer for a date; non-date values are shown as an empty cell.
 */
public class DateRenderer extends DefaultTableCellRenderer {

    /**
     * SimpleDateFormat is not thread-safe and this one is shared by all instances, so formatting
     * should stay on the Swing event thread.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy");

    public DateRenderer() {
        super();
        init();
    }

    private void init() {
        setHorizontalAlignment(SwingConstants.LEFT);
    }

    @Override
    public void setValue(Object value) {
        // instanceof is already false for null, so null and non-dates both fall to the empty text.
        if (value != null && value instanceof Date) {
            setText(DATE_FORMAT.format((Date) value));
        } else {
            setText("");
        }
    }
}
