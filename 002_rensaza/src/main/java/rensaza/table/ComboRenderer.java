/*
 * Draws a table cell as text plus a drop-down arrow button taken from a throwaway editable
 * JComboBox, so the cell looks like a combo whether or not it has focus. Each call takes the label
 * prepared by DefaultTableCellRenderer and may replace a null value with NULL_STRING. It then
 * widens the label to the column width minus the arrow width and lays out the label, glue and
 * arrow in one horizontal panel. setEnabled only changes whether the arrow is drawn enabled on the
 * next render.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A combo box renderer that should look the same with or without focus.
 * Useful for user input and ok in conjunction with ComboEditor only if it does 
 * not contain any rogue JTextFields
 *
 * AbledRenderer allows renderer to be disabled when combo is disabled
 */
public class ComboRenderer extends DefaultTableCellRenderer implements AbledRenderer {

    /**
     * One panel and one button are reused for every cell, so their state is reset on each render.
     */
    private final JPanel panel;
    private final JButton button;
    private boolean enabled = true;
    /**
     * When null, null cells render just as DefaultTableCellRenderer leaves them.
     */
    private final String NULL_STRING;

    public ComboRenderer() {
        super();
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        JComboBox box = new JComboBox();
        box.setEditable(true);
        // The cast needs the combo's first child to be its arrow button; the combo itself is then
        // discarded.
        button = (JButton) box.getComponent(0);
        // Setting a preferred width of 15 and a maximum of 15 keeps the arrow narrow while letting
        // it grow in height.
        button.setPreferredSize(new Dimension(15, 10));
        button.setMaximumSize(new Dimension(15, 100));
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);

        NULL_STRING = null;
    }

    public ComboRenderer(String nullString) {
        super();
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        JComboBox box = new JComboBox();
        box.setEditable(true);
        button = (JButton) box.getComponent(0);
        button.setPreferredSize(new Dimension(15, 10));
        button.setMaximumSize(new Dimension(15, 100));
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);

        //text shown in place of a null value
        NULL_STRING = nullString;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        // DefaultTableCellRenderer returns itself, a JLabel, already coloured for selection.
        JLabel oLabel = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (value == null && NULL_STRING != null) {
            oLabel.setText(NULL_STRING);
        }

        // The line is drawn in the label's own background colour, so it adds spacing without a
        // visible edge.
        oLabel.setBorder(new CompoundBorder(new LineBorder(oLabel.getBackground()), TableCellUtils.getEmptyBorder()));

        // For example, a 120 px column with a 15 px arrow gives the label a preferred width of
        // 105, leaving room for the button.
        Dimension d = new Dimension(table.getColumnModel().getColumn(column).getWidth() - button.getPreferredSize().width, 100);
        oLabel.setPreferredSize(d);
        // The tiny minimum lets the label shrink in narrow columns instead of holding its width.
        oLabel.setMinimumSize(new Dimension(5, 5));

        panel.removeAll();
        panel.add(oLabel);
        panel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        panel.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        panel.add(Box.createHorizontalGlue());
        panel.add(button);
        // Reapplied on every render because the single button is shared by all cells.
        button.setEnabled(enabled);
        return panel;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
