package rensaza.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import rensaza.DialogList;

/**
 * Edits a set of items chosen from getFullList() in a multiple selection DialogList. The value is
 * a set in the order of the full list; null (shown by the renderer as the null text, "all" by
 * default) opens the dialog with every item selected. When allowNone() is false an empty choice is
 * refused.
 */
public abstract class CollectionEditor extends ButtonEditor {

    private final JFrame parent;
    /**
     * Null stands for every item; otherwise it holds this editor's own set.
     */
    Collection collection;

    public CollectionEditor(JFrame parent) {
        this(parent, null);
    }

    public CollectionEditor(JFrame parent, String nullString) {
        super(nullString);
        this.parent = parent;
    }

    /**
     * The items to choose from, or null when they cannot be read (the edit is then cancelled).
     */
    abstract Object[] getFullList();

    /**
     * Plural noun of the items, used in the dialog title and messages.
     */
    abstract String getSelectionType();

    /**
     * True lets an empty set be stored; false refuses it with a warning.
     */
    abstract boolean allowNone();

    @Override
    public Object getCellEditorValue() {
        return collection;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Copied into a new LinkedHashSet, so the cell's collection is not changed by the edit.
        // Order is kept and duplicates are dropped.
        collection = value == null ? null : new LinkedHashSet((Collection) value);
        return renderer.getTableCellRendererComponent(table, value, isSelected, isSelected, row, column);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == renderer.getClearButton()) {
            // Clearing gives null, which means every item, not an empty set.
            collection = null;
            fireEditingStopped();
            return;
        }
        Object[] fullList = getFullList();
        // A list that cannot be read cancels the edit, leaving the value unchanged.
        if (fullList == null) {
            fireEditingCanceled();
            return;
        }
        DialogList dialog = new DialogList(parent, true, "Select " + getSelectionType(), null,
                Arrays.asList(fullList), true, true, new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                // Null items read "none", as in ButtonRenderer.
                return super.getListCellRendererComponent(list, value == null ? "none" : value, index,
                        isSelected, cellHasFocus);
            }
        });
        // Null preselects the whole list, matching its meaning of every item.
        dialog.setSelectedItems(collection == null ? Arrays.asList(fullList) : Arrays.asList(collection.toArray()));
        dialog.setLocationRelativeTo(renderer);
        dialog.setVisible(true);
        // A null selection cancels the edit. An empty one is kept only if allowNone() allows it.
        if (dialog.selected == null) {
            fireEditingCanceled();
        } else if (dialog.selected.isEmpty() && !allowNone()) {
            JOptionPane.showMessageDialog(parent, "Select at least one of the " + getSelectionType() + ".",
                    "Select " + getSelectionType(), JOptionPane.WARNING_MESSAGE);
            fireEditingCanceled();
        } else {
            // Duplicates are dropped, and the order of dialog.selected is kept.
            collection = new LinkedHashSet(dialog.selected);
            fireEditingStopped();
        }
    }
}
