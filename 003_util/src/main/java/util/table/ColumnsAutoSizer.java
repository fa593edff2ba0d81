/*
 * Sizes every column of a table to its content. The header value is rendered with the column's own
 * header renderer, or else the header's default renderer. Each row is then rendered with the
 * table's cell renderer. The widest preferred width plus a fixed margin becomes the column's
 * preferred width. Rows added after the call are not measured.
 */
package util.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sets each column's preferred width to fit its header and its widest cell.
 */
public class ColumnsAutoSizer {

    /**
     * Pixels added to the widest measured width, so a column whose widest cell wants 60 pixels is
     * set to 68.
     */
    private static final int MARGIN = 8;

    private ColumnsAutoSizer() {
    }

    public static void sizeColumnsToFit(JTable table) {
        for (int col = 0; col < table.getColumnCount(); col++) {
            TableColumn column = table.getColumnModel().getColumn(col);
            TableCellRenderer headerRenderer = column.getHeaderRenderer() != null ? column.getHeaderRenderer()
                    : table.getTableHeader().getDefaultRenderer();
            Component c = headerRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col);
            int width = c.getPreferredSize().width;
            for (int row = 0; row < table.getRowCount(); row++) {
                // prepareRenderer configures the renderer with this cell's value and state, so the
                // width measured is that of what the table actually draws.
                c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
                width = Math.max(width, c.getPreferredSize().width);
            }
            column.setPreferredWidth(width + MARGIN);
        }
    }
}
