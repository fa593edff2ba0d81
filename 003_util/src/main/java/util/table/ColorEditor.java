/*
 * The table calls getTableCellEditorComponent to start an edit; it records the cell's colour and
 * schedules a click on the editor button, whose listener in turn schedules chooseColour, so the
 * dialog opens after the button is in the table. chooseColour ends the edit with
 * fireEditingStopped or fireEditingCanceled, and on a stop the table reads the result back through
 * getCellEditorValue from the shared colour field.
 */
package util.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor for Color cells: a double click opens a colour chooser; OK stores the chosen colour,
 * Cancel keeps the old one. When null is allowed, the chooser also offers "No colour".
 */
public class ColorEditor extends AbstractCellEditor implements TableCellEditor {

    private final JButton button = new JButton();
    private final boolean allowNull;
    private Color colour;

    public ColorEditor(boolean allowNull) {
        this.allowNull = allowNull;
        button.setBorderPainted(false);
        button.addActionListener(e -> SwingUtilities.invokeLater(this::chooseColour));
    }

    /**
     * Installs the editor for the table's Color cells, allowing a cell to be cleared.
     */
    public static void setUpColorEditor(JTable table) {
        setUpColorEditor(table, true);
    }

    public static void setUpColorEditor(JTable table, boolean allowNull) {
        table.setDefaultEditor(Color.class, new ColorEditor(allowNull));
    }

    private void chooseColour() {
        // A cell without a colour opens the chooser on white.
        JColorChooser chooser = new JColorChooser(colour != null ? colour : Color.WHITE);
        // Choice indexes follow this array: with null allowed 0 is OK, 1 No colour and 2 Cancel;
        // without it 1 is Cancel, which the allowNull check sends to the cancel branch. Closing
        // the dialog returns -1, also a cancel.
        Object[] options = allowNull ? new Object[]{"OK", "No colour", "Cancel"} : new Object[]{"OK", "Cancel"};
        int choice = javax.swing.JOptionPane.showOptionDialog(button, chooser, "Pick a colour",
                javax.swing.JOptionPane.DEFAULT_OPTION, javax.swing.JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
        if (choice == 0) {
            colour = chooser.getColor();
            fireEditingStopped();
        } else if (allowNull && choice == 1) {
            colour = null;
            fireEditingStopped();
        } else {
            fireEditingCanceled();
        }
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        // Mouse edits need a double click, while key presses and other events start editing at
        // once.
        return !(e instanceof MouseEvent) || ((MouseEvent) e).getClickCount() >= 2;
    }

    @Override
    public Object getCellEditorValue() {
        return colour;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        colour = (Color) value;
        button.setBackground(colour);
        SwingUtilities.invokeLater(button::doClick);
        return button;
    }
}
