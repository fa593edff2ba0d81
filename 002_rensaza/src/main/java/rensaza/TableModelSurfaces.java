/*
 * Supplies a table model of the surfaces in an IGD scheme, one row per entry in
 * scheme.getSurfaces(). setScheme loads the scheme's units and surfaces before storing it, so the
 * unit lookups in the Unit column can work. getIndexOf maps a surface back to its row. With no
 * scheme the table is empty, and SQL errors while reading cells are reported through
 * FrameRensaza.showStackError.
 */
package rensaza;

import java.sql.SQLException;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import model2_1.IGDScheme;
import model2_1.IGDUnit;
import model2_1.Surface;

import util.SB;
import util.SBException;

// used to display surfaces from the IGD online
class TableModelSurfaces extends AbstractTableModel {

    /**
     * The scheme may be null, which gives an empty table until setScheme is called.
     */
    public TableModelSurfaces(IGDScheme scheme) {
        this.scheme = scheme;
    }
    IGDScheme scheme = null;
    static String[] colTitles = {"Surface Name", "Type", "Magnitude", "Age", "Occs", "Unit"};
    static int[] colWidths = {90, 20, 20, 30, 20, 30};
    static final int COL_NAME = 0;
    static final int COL_TYPE = 1;
    static final int COL_MAG = 2;
    static final int COL_AGE = 3;
    static final int COL_OCCS = 4;
    static final int COL_UNIT = 5;

    @Override
    public int getColumnCount() {
        return colTitles.length;
    }

    @Override
    public int getRowCount() {
        if (scheme == null) {
            return 0;
        }
        return scheme.getSurfaces().size();
    }

    IGDScheme getScheme() {
        return scheme;
    }

    void setScheme(IGDScheme scheme) throws SQLException, SBException {
        // Loading happens before the field is assigned, so if either call throws, the previous
        // scheme stays in place.
        scheme.loadUnits(); // used to determine unit number if required
        scheme.getSurfaces(); // populate unit number is required for lookups
        this.scheme = scheme;
    }

    int getIndexOf(Surface surface) throws SQLException {
        if (scheme == null) {
            return -1;
        }
        // -1 when there is no scheme or the surface is not in its list, following List.indexOf.
        return scheme.getSurfaces().indexOf(surface);
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (scheme == null) {
            return "";
        }

        try {
            Surface surface = scheme.getSurfaces().get(row);
            switch (col) {
                case COL_NAME:
                    return surface.getName();
                case COL_TYPE:
                    return surface.getTypeString();
                case COL_MAG:
                    // Magnitude is shown only for MFS surfaces; every other type gives null.
                    return (surface.getType() == Surface.SurfaceType.MFS) ? Surface.Magnitude.getMagnitude(surface.getMagnitude()) : null;
                case COL_AGE:
                    return surface.getAge();
                case COL_OCCS:
                    return surface.getNoccs(false);
                case COL_UNIT:
                    try {
                        // look up the unit by age, then by name
                        IGDUnit unit = scheme.findUnit(surface.getAge());
                        if (unit == null) {
                            unit = scheme.findUnit(surface.getName());
                        }
                        if (unit != null) {
                            return unit;
                        }
                    } catch (Exception e) {
                        // A lookup failure prints the stack trace and shows "Error" in the cell
                        // rather than stopping the table.
                        e.printStackTrace();
                        return "Error";
                    }
            }
        } catch (java.sql.SQLException sql) {
            FrameRensaza.showStackError("Error getting surfaces", sql, scheme.getDatabase());
            return "";
        }
        return "";
    }

    void setupTable(JTable table) {
        SB.setTableHeaderBold(table);
        // Column reordering is turned off, so view positions stay the same as the COL indices.
        table.getTableHeader().setReorderingAllowed(false);
        for (int i = 0; i < colTitles.length; i++) {
            table.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
            table.getColumnModel().getColumn(i).setHeaderValue(colTitles[i]);
        }
    }
}
