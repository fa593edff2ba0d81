package rensaza.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * Edits a set of integers (e.g. analysis numbers) typed as a list separated by commas or spaces,
 * e.g. "3, 1 2" gives {1, 2, 3}. Text that is not a list of whole numbers is refused; an empty
 * list gives an empty set, and the clear button null.
 */
public class IntegerCollectionEditor extends ButtonEditor {

    private final JFrame parent;
    private Set<Integer> set;

    public IntegerCollectionEditor(JFrame parent) {
        this.parent = parent;
    }

    @Override
    public Object getCellEditorValue() {
        return set;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // A copy, so the dialog never changes the collection the model holds; the TreeSet also
        // sorts it for display.
        set = value == null ? null : new TreeSet<Integer>((Collection<Integer>) value);
        return renderer.getTableCellRendererComponent(table, value, isSelected, isSelected, row, column);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == renderer.getClearButton()) {
            set = null;
            fireEditingStopped();
            return;
        }
        // e.g. {1, 2, 3} prints as "[1, 2, 3]" and is offered as "1, 2, 3".
        String current = set == null ? "" : set.toString().replaceAll("[\\[\\]]", "");
        String text = JOptionPane.showInputDialog(parent, "Numbers (separated by commas):", current);
        // A null text means the dialog was cancelled. Bad text gets a warning. Both cancel the
        // edit.
        Set<Integer> newSet = text == null ? null : parse(text);
        if (text != null && newSet == null) {
            JOptionPane.showMessageDialog(parent, "Enter whole numbers separated by commas.", "Numbers",
                    JOptionPane.WARNING_MESSAGE);
        }
        if (newSet == null) {
            fireEditingCanceled();
        } else {
            set = newSet;
            fireEditingStopped();
        }
    }

    /**
     * The sorted numbers of the text, or null when a part is not a whole number.
     */
    static Set<Integer> parse(String text) {
        Set<Integer> numbers = new TreeSet<>();
        // Trimmed first so leading spaces give no empty part; a leading comma still does and is
        // skipped. Duplicates collapse, e.g. "2,2" gives {2}.
        for (String s : text.trim().split("[,\\s]+")) {
            if (s.isEmpty()) {
                continue;
            }
            try {
                numbers.add(Integer.valueOf(s));
            } catch (NumberFormatException e) {
                // A number outside the int range also fails here, e.g. "3000000000".
                return null;
            }
        }
        return numbers;
    }
}
