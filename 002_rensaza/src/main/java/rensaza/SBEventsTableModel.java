/*
 * Serves a JTable the event list given to setEvents, with one row for each SBEvent and five
 * columns. The titles, widths and COL_ indices work as parallel arrays. setupTable applies the
 * widths to a table already using this model. Cells are read from the event each time they are
 * drawn. The well count comes from getNoccs, and a SQLException there leaves the cell empty.
 */
package rensaza;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import model2_1.SBEvent;

import util.SB;

/**
 * Rows of the event dictionary: one per event, with the number of wells it is picked in.
 */
public class SBEventsTableModel extends AbstractTableModel {

    /**
     * columnTitles and columnWidths are read at the same index, and the COL_ constants index both.
     * Adding a column means extending both arrays and getValueAt together.
     */
    static final String[] columnTitles = {"Event", "Abr.", "Type", "Description", "Wells"};
    static final int[] columnWidths = {250, 50, 50, 150, 30};
    static final int COL_NAME = 0, COL_ABR = 1, COL_TYPE = 2, COL_DESC = 3, COL_WELLS = 4;

    /**
     * Starts empty, so the model reports 0 rows until setEvents is called.
     */
    private List<SBEvent> events = new LinkedList<>();

    List<SBEvent> getEvents() {
        return events;
    }

    void setEvents(List<SBEvent> events) {
        // Keeps the caller's list itself, so the table shows later changes to it only after
        // another change event.
        this.events = events;
        fireTableDataChanged();
    }

    void setupTable(JTable table) {
        SB.setTableHeaderBold(table);
        // Loops over columnTitles, so the table's column model must already hold at least these
        // five columns.
        for (int i = 0; i < columnTitles.length; i++) {
            table.getColumnModel().getColumn(i).setPreferredWidth(columnWidths[i]);
        }
    }

    @Override
    public int getRowCount() {
        return events.size();
    }

    @Override
    public int getColumnCount() {
        return columnTitles.length;
    }

    @Override
    public String getColumnName(int col) {
        return columnTitles[col];
    }

    @Override
    public Class<?> getColumnClass(int col) {
        // Declaring Integer for the well count lets JTable use its number renderer for that
        // column; every other column is text.
        return col == COL_WELLS ? Integer.class : String.class;
    }

    @Override
    public Object getValueAt(int row, int col) {
        SBEvent event = events.get(row);
        switch (col) {
            case COL_NAME:
                return event.getName();
            case COL_ABR:
                return event.getAbr();
            case COL_TYPE:
                return event.isSingle() ? "Single" : "Top/Base";
            case COL_DESC:
                return event.getEvDesc();
            case COL_WELLS:
                try {
                    // A failing count query yields null, so the cell is drawn blank and the error
                    // is not reported.
                    return event.getNoccs(false);
                } catch (SQLException sql) {
                    return null;
                }
            default:
                return null;
        }
    }
}
