/*
 * Read-only model of well search results, one row per WellSearchResult. It shows either the first
 * four columns (name, code, country, field) or all seven, adding operator, county and access; the
 * choice is fixed at construction. Preference key strings and default widths are supplied to the
 * TableModelSB base. The three-argument setupTable runs the base init, then attaches a row sorter
 * and a ColumnSortResetHandler.
 */
package rensaza;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableRowSorter;

import rensaza.table.ColumnSortResetHandler;

import model2_1.SBdb;
import model2_1.WellSearchResult;

class TableModelWells extends TableModelSB {

    /**
     * The constructor body runs after field initialisers, so the 6 given to maxColumn is always
     * replaced, by either 7 or 4.
     */
    TableModelWells(boolean showAllFields) {
        if (showAllFields) {
            // 7 matches the length of columnHeaders; 4 hides Operator, County and Access, because
            // getColumnCount then limits the table to indices 0 to 3.
            maxColumn = 7;
        } else {
            maxColumn = 4;
        }
    }

    int maxColumn = 6;

    List<WellSearchResult> results;

    static final int
            COLWELLNAME = 0,
            COLWELLCODE = 1,
            COLCOUNTRY = 2,
            COLFIELD = 3,
            COLOPER = 4,
            COLCOUNTY = 5,
            COLPERM = 6;

    static String[] columnHeaders = {"Well Name", "Well Code", "Country", "Field", "Operator", "County", "Access"};

    static int[] columnWidths = {90, 90, 90, 90, 90, 90, 90};

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount() {
        return maxColumn;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
    public int getRowCount() {
        if (results == null) {
            return 0;
        } else {
            return results.size();
        }
    }

    public void setSize(int s) {
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int rowIndex, int col) {

        // With no results getRowCount is already 0; the empty string covers any call made anyway.
        if (results == null) {
            return "";
        }
        switch (col) {
            case COLWELLNAME:
                return results.get(rowIndex).getWellName();
            case COLWELLCODE:
                return results.get(rowIndex).getWellCode();
            case COLCOUNTRY:
                return results.get(rowIndex).getCountry();
            case COLFIELD:
                return results.get(rowIndex).getField();
            case COLOPER:
                return results.get(rowIndex).getOperator();
            case COLCOUNTY:
                return results.get(rowIndex).getCounty();
            // Access text comes from the result's permission value.
            case COLPERM:
                return results.get(rowIndex).getPermission();
            default:
                return "";
        }
    }

    /**
     * Every column, including Access, is typed String, so all columns sort and render as text.
     */
    @Override
    public Class getColumnClass(int c) {
        return String.class;
    }

    @Override
    public boolean isCellEditable(int r, int c) {
        return false;
    }

    @Override
    public String getPrefString() {
        return "TABLESW";
    }

    @Override
    public String getPrefOrderString() {
        return "TABLESWO";
    }

    @Override
    public String getAutoResizeString() {
        return "TABLESWRZ";
    }

    @Override
    public int[] getDefaultColumnWidths() {
        return columnWidths;
    }

    @Override
    public String[] getColumnTitles() {
        return columnHeaders;
    }

    @Override
    public void setupTable(JTable table, SBdb sbdb) {
        // Fails only when assertions are enabled and otherwise does nothing; setup happens through
        // the three-argument overload below.
        assert(false);
    }

    void setupTable(JTable jTableWells, boolean tips, SBdb sbdb) {

        init(jTableWells, sbdb);
        // The sorter works in view order over this model; the reset handler is attached after it
        // so later data changes keep the user's column order.
        jTableWells.setRowSorter(new TableRowSorter<TableModelWells>(this));
        // use special sorter to prevent reset of order when new data added to table model
        new ColumnSortResetHandler(jTableWells).attach();
    }


}
