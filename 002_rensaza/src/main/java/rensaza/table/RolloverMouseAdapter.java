package rensaza.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * Tracks the table cell under the mouse, so that a renderer (which gets no mouse events) can draw
 * a rollover state. Add it to the table as mouse and mouse motion listener.
 */
public class RolloverMouseAdapter extends MouseAdapter {

    private final JTable table;
    /**
     * -1 means no cell, the value rowAtPoint and columnAtPoint return outside the table.
     */
    private int row = -1;
    private int column = -1;

    public RolloverMouseAdapter(JTable table) {
        this.table = table;
    }

    public boolean isRolloverCell(int row, int column) {
        return this.row == row && this.column == column;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        int r = table.rowAtPoint(e.getPoint());
        int c = table.columnAtPoint(e.getPoint());
        // Repaints only when the cell under the mouse changes, not on every move.
        if (r != row || c != column) {
            row = r;
            column = c;
            table.repaint();
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        row = -1;
        column = -1;
        table.repaint();
    }
}
