/*
 * Table model with one row per workspace well: column 0 holds the well's header and each further
 * column holds that well's data monitor for one data type. With no interpretation header, only
 * non-interpretation data types get columns; with one, only interpretation types do. setDataTypes
 * builds the JTable columns by that rule, and getColumnType maps a column back to a data type by
 * the same rule, so setInterp must come before setDataTypes for the two to agree.
 */
package rensaza;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import model2_1.InterpHdr;
import model2_1.SBdb;
import model2_1.WsWell;

import util.SB;
import util.SBException;
import util.status.DTMonitor;
import util.status.DTMonitorRenderer;
import util.status.SbugsStatus;
import util.status.SbugsStatusRenderer;

public class TableModelOrganiser extends AbstractTableModel {

    private static final int ROW_HEIGHT = 20;
    List<WsWell> wsWells = null;
    char units = 'D';
    private InterpHdr interpHdr = null;
    private Set<Integer> dataTypes = null;

    @Override
    public int getColumnCount() {
        if (dataTypes == null) {
            return (1);
        }
        return (dataTypes.size() + 1);
    }

    @Override
    public int getRowCount() {
        if (wsWells == null) {
            return (0);
        }
        return (wsWells.size());
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (wsWells == null) {
            return ("");
        }
        try {
            switch (col) {
                case 0:
                    return (wsWells.get(row).getHeader());
                default:
                    // Interpretation ID 0 is passed when no interpretation header is set.
                    return (wsWells.get(row).getDataMonitor(getColumnType(col), units, interpHdr != null ? interpHdr.getInterpID() : 0));
            }

        } catch (SQLException | SBException e) {
            e.printStackTrace();
            return (e.getMessage());
        } 
    }

    /**
     * Counts the data types that pass the interpretation filter, in the set's iteration order, and
     * returns the one at the requested position. For example, with no interpretation header and
     * types iterated as 3 (plain), 5 (interp), 7 (plain), column 2 gives 7. Returns 0 when no type
     * matches.
     */
    int getColumnType(int column) throws SBException {
        int columnType = 0;
        int nColumn = 0;
        for (int dataType : dataTypes) {
            if (interpHdr == null && !SBdb.isInterpDataType(dataType)) {
                if (column == ++nColumn) {
                    columnType = dataType;

                    break;
                }
            } else {
                if (interpHdr != null && SBdb.isInterpDataType(dataType)) {
                    if (column == ++nColumn) {
                        columnType = dataType;
                        break;
                    }
                }
            }
        }
        return (columnType);
    }

    @Override
    public Class getColumnClass(int col) {
        if (col == 0) {
            return (SbugsStatus.class);
        }
        return (DTMonitor.class);
    }

    void setupTable(JTable jTableOrg) {
        SB.setTableHeaderBold(jTableOrg);
        jTableOrg.setDefaultRenderer(DTMonitor.class, new DTMonitorRenderer());
        jTableOrg.setDefaultRenderer(SbugsStatus.class, new SbugsStatusRenderer());
        jTableOrg.setRowHeight(ROW_HEIGHT);
        jTableOrg.getTableHeader().setReorderingAllowed(false);
    }

    void setInterp(InterpHdr hdr) {
        this.interpHdr = hdr;
    }

    /**
     * Removes every column except the first, then adds one per data type passing the same filter
     * as getColumnType. Model indices start at 1 so they line up with getColumnType. Types above
     * 27 are reported and skipped.
     */
    void setDataTypes(JTable jTableOrg, Set<Integer> dataTypes) {
        this.dataTypes = dataTypes;
        jTableOrg.getColumnModel().getColumn(0).setHeaderValue("Well/Outcrop");
        while (jTableOrg.getColumnCount() > 1) {
            TableColumn column = jTableOrg.getColumnModel().getColumn(1);
            jTableOrg.removeColumn(column);
        }
        if (dataTypes == null) {
            return;
        }
        int nColumns = 1;
        for (int dataType : dataTypes) {
            try {
                if (dataType <= 27) {
                    if ((interpHdr == null && !SBdb.isInterpDataType(dataType)) || (interpHdr != null && (SBdb.isInterpDataType(dataType)))) {
                        TableColumn column = new TableColumn(nColumns++);  // N.B. Numbering starts at 1
                        ((column)).setHeaderValue(SBdb.dTypeNames[dataType]);
                        ((column)).setPreferredWidth(90);
                        jTableOrg.addColumn(column);
                    }
                } else {
                    System.out.println("Can't add data type in OrganiserTableModel: " + dataTypes);
                }
            } catch (SBException ex) {
                ex.printStackTrace();
                System.out.println("Can't add data type in OrganiserTableModel: " + dataTypes);
            } 
        }
    }

}
