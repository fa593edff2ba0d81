/*
 * Lists the composite-standard query results for an event in a three-column, sortable table. The
 * caller assigns events directly; a null list gives zero rows and empty cells. setupTable labels
 * and sizes the columns from the static arrays, left-aligns the age column, installs a
 * TableRowSorter on this model and attaches a ColumnSortResetHandler.
 */
package rensaza;

import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableRowSorter;

import rensaza.table.ColumnSortResetHandler;

import model2_1.CompositeStandardEvent;
import model2_1.SBEvent;

import util.SB;

class EventStdOccTableModel extends AbstractTableModel {

    List<SBEvent.CmpstdEventQueryResult> events;
    /**
     * Titles and widths are indexed by the COL_ constants, so the two arrays must stay the same
     * length and in the same order.
     */
    private static final String[] columnTitles =
    {
        "Composite",
        "Age/CSU",
        "Type"

    };
    private static final int[] columnWidths =
    {
        50, // "Composite",
        50, // "Age/CSU",
        50 //  "Type"

    };

    private static final int COL_INTERP = 0;
    private static final int COL_AGE = 1;
    private static final int COL_TYPE = 2;

    public int getColumnCount() {
        return columnTitles.length;
    }

    public Object getValueAt(int row, int col) {
        if (events == null) {
            return "";
        }
        SBEvent.CmpstdEventQueryResult event = events.get(row);

        switch (col) {
            case COL_INTERP:
                return event.stdName;
            case COL_AGE:
                return event.csu;
            case COL_TYPE:
                // The stored type code is turned into display text by CompositeStandardEvent.
                return CompositeStandardEvent.getEvTypeString(event.type);
        }

        // Any column outside the three known ones shows an empty string.
        return "";

    }

    public int getRowCount() {
        if (events == null) {
            return 0;
        }
        return events.size();
    }

    /**
     * Because age is declared Double, the row sorter compares the values in their natural numeric
     * order instead of as text, which holds only if csu actually contains Double values.
     */
    public Class getColumnClass(int col) {
        switch (col) {
            case COL_AGE:
                return Double.class;
            default:
                return String.class;
        }
    }

    void setupTable(final JTable jTableCmpstds) {

        // set columns names and widths
        for (int i = 0; i < getColumnCount(); i++) {
            jTableCmpstds.getColumnModel().getColumn(i).setHeaderValue(columnTitles[i]);
            jTableCmpstds.getColumnModel().getColumn(i).setPreferredWidth(columnWidths[i]);
        }

        // set header format
        SB.setTableHeaderBold(jTableCmpstds);

        // left justify age column
        DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
        // Replaces the right-aligned number renderer that a Double column gets by default.
        rightRenderer.setHorizontalAlignment(SwingConstants.LEFT);
        jTableCmpstds.getColumnModel().getColumn(COL_AGE).setCellRenderer(rightRenderer);

        // set sorter for table
        jTableCmpstds.setRowSorter(new TableRowSorter(this));
        new ColumnSortResetHandler(jTableCmpstds).attach();       
    }
}
