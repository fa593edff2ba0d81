/*
 * A JTable with a pale tinted background that starts editing as soon as a cell is selected, so
 * moving to an editable cell puts keyboard focus straight into its combo box or text editor.
 */
package util.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * Sbugs standard JTable
 */

public class SbugsTable extends JTable {

    private static final Color BACKGROUND_COLOUR = new Color(235, 255, 255);

    public SbugsTable() {
        init();
    }

    public SbugsTable(TableSorter sorter) {
        super(sorter);
        init();
    }

    public SbugsTable(TableModel model) {
        super(model);
        init();
    }

    private void init() {
        setBackground(BACKGROUND_COLOUR);
    }

    @Override
    public void changeSelection(int row, int column, boolean toggle, boolean extend) {
        super.changeSelection(row, column, toggle, extend);
        // For cells that cannot be edited, editCellAt returns false and only the selection
        // changes; a text editor also has all its content selected.
        if (editCellAt(row, column)) {
            Component editor = getEditorComponent();
            if (editor instanceof JComboBox || editor instanceof JTextComponent) {
                editor.requestFocusInWindow();
            }
            if (editor instanceof JTextComponent) {
                ((JTextComponent) editor).selectAll();
            }
        }
    }
}
