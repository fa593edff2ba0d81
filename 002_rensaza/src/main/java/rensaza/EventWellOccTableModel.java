/*
 * Shows each well occurrence of an event found by a query: well, interpretation version, sample,
 * event type, an age in Ma and a stratigraphy string. The well, version, sample and type cells
 * come straight from the events list. The age and stratigraphy cells are worked out on every
 * getValueAt call by looking up the well and its interpretation in the SBdb saved by setupTable.
 * Until setupTable has stored that database, both computed columns are blank. loadStratigraphy
 * loads the interpretation of every listed event in one pass.
 */
package rensaza;

import java.sql.SQLException;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import rensaza.table.ColumnSortResetHandler;

import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Well;
import model2_1.WellEvent;
import model2_1.WellInterp;

import util.SB;
import util.SBException;
import util.table.ColumnHeaderToolTips;

class EventWellOccTableModel extends AbstractTableModel {

    private static final String[] columnTitles =
    {
        "Well",
        "Version",
        "Sample",
        "Type",
        "Age (Ma)",
        "Stratigraphy"
    };
    /**
     * Holds one tooltip per column, and only the age column has text. The tooltips are shown
     * through the header mouse-motion listener added in setupTable.
     */
    private static final String[] columnTooltips =
    {
        null,
        null,
        null,
        null,
        "Derived from well/version LOC if present",
        null,};
    private static final int[] columnWidths =
    {
        80, // "Well",
        50, // "Version",
        50, // "Sample",
        50, //"Type",
        50, //"Age",
        70

    };
    private static final int COL_WELL = 0;
    private static final int COL_INTERP = 1;
    private static final int COL_SAMP = 2;
    private static final int COL_TYPE = 3;
    private static final int COL_AGE = 4;
    private static final int COL_STRAT = 5;
    /**
     * Stays null until setupTable runs; each of the three database-backed methods returns early
     * while it is null.
     */
    private SBdb db; // model
    List<SBEvent.WellEventQueryResult> events;

    public int getColumnCount() {
        return columnTitles.length;
    }

    // return the string for age
    String getAgeString(SBEvent.WellEventQueryResult event) throws SQLException, SBException {

        if (db == null) {
            return "";
        }

        WellInterp interp = null;
        try {
            Well well = db.getWell(event.wellID);
            interp = well.getInterp(event.interpID);
        }
        catch (SBException ex)
        {
            System.out.println("Exception: "+ex);
        }

        if (interp != null) {
            interp.loadLOC(event.wellID);    // load LOC if it exists
            if (interp.getLOC() != null) {
                // get the age associated from sample depth.
                double age = interp.getLOC().getAge(event.sample.getDepth(), false);

                if (age > 0.0) {  // no age shown for zero or negative ages
                    return (SB.floatString(age, 3));
                }
            }
        }
        return "";
    }

    // load stratigraphy for the events
    void loadStratigraphy()
    {
        if (db == null) {
            return;
        }
        System.out.println("Loading Stratigraphy ....");
        // Unlike the other methods, this one does not check events for null, so the list must be
        // set before it is called.
        for (SBEvent.WellEventQueryResult event : events)
        {
            WellInterp interp = null;
            try
            {
                Well well = db.getWell(event.wellID);
                interp = well.getInterp(event.interpID);
                db.getWell(event.wellID).loadInterp(interp);
            } catch (SQLException | SBException ex)
            {
                System.out.println("Exception: "+ex);
            }
        }
        System.out.println("Loading Stratigraphy .... done");

    }

    
    // get string for stratigraphy
    String getStratigraphy(SBEvent.WellEventQueryResult event) throws SQLException, SBException {

        if (db == null) {
            return "";
        }

        WellInterp interp = null;
        try {
            Well well = db.getWell(event.wellID);
            interp = well.getInterp(event.interpID);
        }
        catch (SBException ex)
        {
            System.out.println("Exception: "+ex);
        }
        
        if (interp != null) {
            return event.sample.getStratigraphy(interp, true);
        }
        return "";
    }

    public Object getValueAt(int row, int col) {
        if (events == null) {
            return "";
        }
        SBEvent.WellEventQueryResult event = events.get(row);

        // Lookup exceptions from the age and stratigraphy columns are printed and turned into a
        // blank cell, so one failing row does not stop the rest of the table from painting.
        try {

            switch (col) {
                case COL_WELL:    // well name
                    return event.wellName;
                case COL_INTERP:
                    return event.interpName;
                case COL_SAMP:
                    return event.sample;
                case COL_TYPE:
                    return WellEvent.getType(event.type);
                case COL_AGE:
                    return getAgeString(event);
                case COL_STRAT:
                    return getStratigraphy(event);
            }

        } catch (SQLException | SBException e)
        {
            e.printStackTrace();
            return "";
        }

        return "";

    }

    public int getRowCount() {
        if (events == null) {
            return 0;
        }
        return events.size();
    }

    /**
     * Only the sample column is typed as Sample. Age is a formatted String, so the sorter orders
     * it as text: a value starting with "10" sorts before one starting with "9".
     */
    public Class getColumnClass(int col) {
        switch (col) {
            case COL_SAMP:
                return Sample.class;
            default:
                return String.class;
        }
    }

    /**
     * The database is stored before anything else, so the age and stratigraphy cells can be
     * computed once the table starts painting.
     */
    void setupTable(final JTable jTableWells, SBdb model) {

        db = model;

        // set columns names and widths
        for (int i = 0; i < getColumnCount(); i++) {
            jTableWells.getColumnModel().getColumn(i).setHeaderValue(columnTitles[i]);
            jTableWells.getColumnModel().getColumn(i).setPreferredWidth(columnWidths[i]);
        }
        // set header format
        SB.setTableHeaderBold(jTableWells);

        // set sorter for table
        jTableWells.setRowSorter(new TableRowSorter(this));
        new ColumnSortResetHandler(jTableWells).attach();

        // Attaches the header tooltips, matched to the columns by index.
        jTableWells.getTableHeader().addMouseMotionListener(ColumnHeaderToolTips.createColumnHeaderToolTips(columnTooltips, jTableWells));

    }

}
