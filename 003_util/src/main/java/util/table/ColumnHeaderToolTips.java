package util.table;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * Shows a tooltip for the column header under the mouse. Tips are given per model column; columns
 * beyond the array get none.
 */
public class ColumnHeaderToolTips extends MouseMotionAdapter {

    private final String[] tips;
    private final JTable table;

    private ColumnHeaderToolTips(String[] tips, JTable table) {
        this.tips = tips;
        this.table = table;
    }

    /**
     * The listener to add to the table header's mouse motion listeners.
     */
    public static MouseMotionListener createColumnHeaderToolTips(String[] tips, JTable table) {
        return new ColumnHeaderToolTips(tips, table);
    }

    @Override
    public void mouseMoved(MouseEvent evt) {
        JTableHeader header = table.getTableHeader();
        int viewColumn = header.columnAtPoint(evt.getPoint());
        // columnAtPoint gives -1 outside any column. Converting to the model index keeps each tip
        // with its column after the user moves columns.
        int column = viewColumn < 0 ? -1 : table.convertColumnIndexToModel(viewColumn);
        // Null removes the tooltip for columns that have no tip.
        header.setToolTipText(column >= 0 && column < tips.length ? tips[column] : null);
    }
}
