package rensaza.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.RowSorter;

/**
 * Add this to a sortable JTable to allow the user to reset the sort order
 * with ctrl + click.
 */
public class ColumnSortResetHandler extends MouseAdapter {

    private final JTable table;

    public ColumnSortResetHandler(JTable table) {
        this.table = table;
    }

    public void attach() {
        table.getTableHeader().addMouseListener(this);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.isControlDown()) {
            RowSorter s = table.getRowSorter();
            if (s != null) {
                s.setSortKeys(null);
            }
        }
    }
}
