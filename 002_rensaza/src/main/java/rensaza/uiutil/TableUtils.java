package rensaza.uiutil;

import java.util.Enumeration;
import java.util.function.IntConsumer;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Helpers for table columns.
 */
public class TableUtils {

    private TableUtils() {
    }

    /**
     * Hides a column by making it zero wide; it stays in the column model.
     */
    public static void hideColumn(TableColumn column) {
        // Min and max are set before the widths because TableColumn keeps the preferred and actual
        // width between them; with max at zero the column cannot be dragged wider.
        column.setMinWidth(0);
        column.setMaxWidth(0);
        column.setPreferredWidth(0);
        column.setWidth(0);
    }

    /**
     * Sets every column header again from the model's column names, e.g. after the names changed
     * with the depth units.
     */
    public static void updateTableColumnNames(JTable table) {
        for (Enumeration<TableColumn> e = table.getColumnModel().getColumns(); e.hasMoreElements();) {
            TableColumn column = e.nextElement();
            // Looked up by model index, so each header stays right after columns were moved or
            // hidden.
            column.setHeaderValue(table.getModel().getColumnName(column.getModelIndex()));
        }
        table.getTableHeader().repaint();
    }

    /**
     * Ends an edit in progress, so that the value being typed reaches the model.
     */
    public static void stopEditing(JTable table) {
        if (table.isEditing()) {
            // stopCellEditing can refuse an invalid value and return false, and then the edit
            // stays open.
            table.getCellEditor().stopCellEditing();
        }
    }

    /**
     * Removes the table's selected rows, given to remove from the bottom up so that the earlier
     * indices stay valid.
     */
    public static void removeSelectedRows(JTable table, IntConsumer remove) {
        int[] rows = table.getSelectedRows();
        // These are view indices. With rows 1 and 3 selected, removing 3 first leaves row 1 where
        // it was.
        for (int i = rows.length - 1; i >= 0; i--) {
            remove.accept(rows[i]);
        }
    }
}
