/*
 * Renders a cell as a word-wrapping text area in the table's colours and font. With resizeRows
 * set, each render measures the wrapped text at the column's width and grows the row to fit. Rows
 * are only ever made taller here, so a row stays as tall as the tallest text rendered in it.
 */
package util.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Shows cell text over several lines, wrapped at word boundaries. When resizeRows is set, each
 * row is made tall enough for its text.
 */
public class TextAreaRenderer extends JTextArea implements TableCellRenderer {

    private final boolean resizeRows;

    public TextAreaRenderer(boolean resizeRows) {
        this.resizeRows = resizeRows;
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setFont(table.getFont());
        setText(value == null ? "" : value.toString());
        if (resizeRows) {
            // Fixing the width to the column's and leaving the height open makes getPreferredSize
            // report the height the wrapped text needs at that width.
            setSize(table.getColumnModel().getColumn(column).getWidth(), Short.MAX_VALUE);
            int height = getPreferredSize().height;
            // The height is only raised, never lowered, so a short cell cannot undo the height a
            // longer cell in the same row needed.
            if (table.getRowHeight(row) < height) {
                table.setRowHeight(row, height);
            }
        }
        return this;
    }
}
