/*
 * Table cell renderer that shows a single arrow character for Boolean.TRUE and nothing for any
 * other value, always in fixed colors.
 */
package rensaza.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ArrowCellRenderer extends DefaultTableCellRenderer {

    private static final char ARROW_CHAR = '\u2794';

    public ArrowCellRenderer() {
        init();
    }

    private void init() {
        setBackground(new Color(240, 240, 240));
        setForeground(new Color(51, 102, 204));
    }

    /**
     * The superclass method is not called and the same instance is returned, so selection and
     * focus do not change the colors.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object object,
            boolean isSelected, boolean hasFocus, int row, int column) {
        if (Boolean.TRUE.equals(object)) {
            setText(Character.toString(ARROW_CHAR));
        } else {
            setText("");
        }
        return this;
    }
}
