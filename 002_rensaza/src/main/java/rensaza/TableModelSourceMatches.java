/*
 * Supplies a table model of candidate source donors with one row per taxon. The donor text for
 * each row sits at the same index in the parallel donor list. Rows are counted from taxa, so both
 * lists must grow together or getValueAt can run past the end of donor. setupTable sets titles,
 * widths and a bold header on a JTable that has at least four columns.
 */
package rensaza;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import model2_1.Taxon;

import util.SB;

/**
 * used to display possible matches for source donors
 */
class TableModelSourceMatches extends AbstractTableModel {
    static String[] colTitles = {"Donor", "Category", "Host", "Type"};
    static int[] colWidths = {100, 20, 80, 20};
    
    List<Taxon> taxa = new ArrayList<Taxon>();
    List<String> donor = new ArrayList<String>();
    
    static final int COL_DONOR = 0;
    static final int COL_CAT = 1;
    static final int COL_HOST = 2;
    static final int COL_TYPE = 3;

    @Override
    public int getColumnCount() {
        return colTitles.length;
    }

    @Override
    public int getRowCount() {
        return taxa.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        // With no taxa every cell reads as "", so the donor list is not touched.
        if (taxa.size() == 0) return "";
        switch(col) {
            case COL_DONOR: return donor.get(row);
            case COL_CAT: return taxa.get(row).getCatMnem();
            case COL_HOST: return taxa.get(row).toString(false, false);
            case COL_TYPE: return taxa.get(row).getDonorOccType();
            default: return "";
        }
    }

    @Override
    public Class getColumnClass(int c) {
        switch(c) {
            case COL_DONOR: 
            case COL_CAT: 
            case COL_HOST: return String.class;
            // COL_TYPE is typed Object, so the table uses its generic renderer for the occurrence
            // type value.
            default: return Object.class;
        }
    }

    void setupTable(JTable jTable) {
        SB.setTableHeaderBold(jTable);
        for (int i = 0; i < colTitles.length; i++) {
            jTable.getColumnModel().getColumn(i).setHeaderValue(colTitles[i]);
            jTable.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
        }
        
    }
}
