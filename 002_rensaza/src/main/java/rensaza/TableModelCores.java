/*
 * Read-only table model listing a well's cored intervals: top and base depth, the interval itself
 * as the number, a recovery flag, and the top and base deltas computed against the well. Data
 * comes from setWell, which takes the cores and units from the well, or from load, which replaces
 * cores and units but keeps the well set earlier. The delta columns always need that well.
 * setValueAt ignores every column.
 */
package rensaza;

import java.sql.SQLException;

import javax.swing.table.AbstractTableModel;

import model2_1.CoredInterval;
import model2_1.Cores;
import model2_1.Well;

import util.SB;
import util.SBException;

/**
 * This class builds table of cores for a well
 */
class TableModelCores extends AbstractTableModel {

    char units;
    Cores cores;
    Well well;

    /**
     * Shared Boolean values returned for the recovery column; its Boolean class makes JTable draw
     * a checkbox.
     */
    static Boolean recovered = true;
    static Boolean notRecovered = false;

    static String titles[] = {"Top", "Base", "Number", "Recovered?", "+/- top", "+/- base"};
    static int[] widths = {30, 30, 30, 15, 20, 20};

    public int getColumnCount() {
        return titles.length;
    }


    public int getRowCount() {
        if (cores == null)
            return 0;
        else
            return cores.getSize();
    }

    /**
     * Sets all three fields in one call, so it is the way to point the table at a new well.
     */
    void setWell(Well well) throws SQLException, SBException {
        this.well = well;
        cores = well.getCores();
        units = well.getWellUnits();
    }

    public Object getValueAt(int row, int col) {
        CoredInterval core = cores.getCore(row);
        switch (col) {
            case 0:                            // top depth
                return SB.getDepthString(core.getTopDepth(), units, 2);
            case 1:                            // base depth
                return SB.getDepthString(core.getBaseDepth(), units, 2);
            case 2:                            // number
                // Returns the CoredInterval itself. Its column class has no dedicated renderer, so
                // JTable falls back to the Object renderer, which shows the interval's toString.
                return core;
            case 3:                            // recovery
                return core.getRecovered() ? recovered : notRecovered;
            case 4:                            // delta top
                // A null delta means no value and gives an empty cell. An exception is printed and
                // its message shown, so one bad row does not stop the table painting.
                try {
                    Float deltaTop = core.getDeltaTop(well);
                    if (deltaTop == null)
                        return "";
                    else
                        return SB.getDepthString(deltaTop, units, 2);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return e.getMessage();
                }
            case 5:                            // delta base
                try {
                    Float deltaBase = core.getDeltaBase(well);
                    if (deltaBase == null)
                        return "";
                    else
                        return SB.getDepthString(deltaBase, units, 2);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return e.getMessage();
                }
            default:
                return "";
        }
    }

    /**
     * setValueAt
     */
    public void setValueAt(Object obj, int row, int col) {
        // set the value of object
        switch (col) {
            case 0:
                return;
            case 1:

            default:
                return;
        }
    }

    /**
     * getColumnClass
     */
    public Class getColumnClass(int c) {
        switch (c) {
            case 0:
            case 1:
            case 4:
            case 5:
                return String.class;
            case 2:
                return CoredInterval.class;
            case 3:
            case 6:
                return Boolean.class;
            default:
                return Object.class;
        }
    }

    /**
     * Leaves well unchanged, so the delta columns keep using the well from the last setWell call.
     */
    public void load(Cores cores, char units) {
        this.cores = cores;
        this.units = units;
    }

}
