/*
 * Lists taxa alongside an integer code that is looked up for one dictionary number. setData
 * gathers the taxa of the given groups from the database, merges duplicates in a HashSet, sorts
 * them and wraps each one in a TableItem whose code is read with Taxon.getSipmCode for that
 * dictionary. The list is rebuilt only on the first call or when the dictionary number changes.
 * Only the Code column is editable, and an edit changes just the in-memory TableItem. initTable
 * then sets headers and widths on a JTable that uses this model.
 */
package rensaza;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import model2_1.SBdb;
import model2_1.Taxon;
import model2_1.TxGroup;

import util.SB;
import util.SBException;

// This class builds table of taxa and their codes
class TableModelCodes extends AbstractTableModel {

    /**
     * Holds a taxon together with its code. The code is read once, in the constructor, so a
     * different dictionary needs new items, which setData creates.
     */
    class TableItem {
        Taxon taxon;
        Integer code;

        // constructors
        TableItem(Taxon taxon, int dict) throws SQLException {
            this.taxon = taxon;
            code = taxon.getSipmCode(dict);
        }
    }

    static final String[] titles = {"Taxon", "Code"};
    static final int[] widths = {120, 20};
    List<TableItem> taxa;
    /**
     * Starts at 0, but a first setData call with dict 0 still builds the list because taxa is null
     * at that point.
     */
    int dict = 0;

    @Override
    public int getColumnCount() {
        return titles.length;
    }

    public int getRowCount() {
        if (taxa == null)
            return 0;
        else
            return taxa.size();
    }

    /**
     * Rows past the end of the list give an empty string instead of throwing.
     */
    public Object getValueAt(int row, int col) {
        if (row < taxa.size())
            switch (col) {
                case 0:
                    return taxa.get(row).taxon.toString(false);
                case 1:
                    return taxa.get(row).code;
                default:
                    return "";
            }
        else
            return "";
    }

    /**
     * A null value is ignored, so the cell keeps its previous code; column 1 stores the value as
     * the item's code.
     */
    public void setValueAt(Object obj, int row, int col) {
        if (obj == null)
            return;
        switch (col) {
            case 1:
                TableItem item = taxa.get(row);
                try {
                    item.code = (Integer) obj;
                } catch (NumberFormatException e) {
                    System.out.println("number format exception caught");
                }
            default:
                break;
        }
    }

    /**
     * Declaring Integer for column 1 makes JTable use its number editor, so edited values reach
     * setValueAt as Integer.
     */
    public Class getColumnClass(int c) {
        switch (c) {
            case 0:
                return String.class;
            case 1:
                return Integer.class;
        }
        return Object.class;
    }

    public boolean isCellEditable(int row, int col) {
        switch (col) {
            case 1:
                return true;
            default:
                return false;
        }
    }

    /**
     * Loops over the table's own columns, so the table must have no more columns than titles and
     * widths, in the same order.
     */
    void initTable(JTable table) {
        SB.setTableHeaderBold(table);
        TableColumnModel columnModel = table.getTableHeader().getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            columnModel.getColumn(i).setHeaderValue(titles[i]);
            columnModel.getColumn(i).setPreferredWidth(widths[i]);
        }
    }

    void setData(int dict, LinkedList<TxGroup> groups, SBdb sbdb) throws SQLException, SBException {
        // A call with the same dict but different groups keeps the existing rows.
        if (taxa == null || this.dict != dict) {			// ONLY DO IF DICT CHANGED OR FIRST!
            this.dict = dict;
            taxa = new LinkedList<>();
            // A taxon in several groups is kept once, by Taxon equality.
            HashSet<Taxon> uniqueSet = new HashSet<>();
            // build set of unique taxa from each group
            for (TxGroup group : groups)
                uniqueSet.addAll(sbdb.getTxGroupTaxa(group));
            // turn into list
            LinkedList<Taxon> uniqueList = new LinkedList<>();
            uniqueList.addAll(uniqueSet);
            // sort alphabetically
            Collections.sort(uniqueList);
            // now build table & add
            for (Taxon taxon : uniqueList) {
                TableItem item = new TableItem(taxon, dict);
                taxa.add(item);
            }
        }
    }
}
