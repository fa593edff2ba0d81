package rensaza.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Title rows of a property table: fixed colours that do not change on selection.
 */
public class TitleRenderer extends DefaultTableCellRenderer {

    private final Color background;
    private final Color foreground;

    /**
     * Both colours are applied on every call, whatever the selection.
     */
    public TitleRenderer(Color background, Color foreground) {
        this.background = background;
        this.foreground = foreground;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // Passing false for selection and focus keeps super from using selection colours or a
        // focus border.
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, false, false, row, column);
        label.setBackground(background);
        label.setForeground(foreground);
        // The label is shared, so an icon or bold font from the previous title must not stay.
        label.setIcon(null);
        label.setFont(table.getFont());
        return label;
    }
}
