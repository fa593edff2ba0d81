/*
 * Backs a four-column Swing table in which each row pairs a minimum value, an abbreviation and an
 * occurrence count with a target description picked from a combo box. Callers call setSize to
 * allocate the four parallel arrays, fill them directly by index, and call setupTable on the
 * JTable to label the columns and install the combo editor. Until setSize runs, nRows stays 0, so
 * the table shows no rows. Only the last column is editable, and each edit is stored in
 * targetDesc.
 */
package rensaza;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import util.SB;

class EditAbnTableModel extends AbstractTableModel {

    /**
     * The four arrays are parallel: index i in each array holds row i, and after setSize each has
     * length nRows.
     */
    int donorMin[] = null;
    String donorAbr[] = null;
    int occs[] = null;
    String targetDesc[] = null;
    int nRows = 0;

    public int getColumnCount() {
        return 4;
    }

    public int getRowCount() {
        return nRows;
    }

    /**
     * Replaces every array with a fresh one, so earlier contents are lost: ints start at 0 and
     * strings at null. No table-changed event is fired here.
     */
    public void setSize(int size) {
        nRows = size;
        donorMin = new int[size];
        donorAbr = new String[size];
        occs = new int[size];
        targetDesc = new String[size];
    }

    public Object getValueAt(int row, int col) {
        switch (col) {
            case 0:
                return new Integer(donorMin[row]);
            case 1:
                return donorAbr[row];
            case 2:
                // An occurrence count of 0 is shown as the text "n/a" instead of a number, even
                // though getColumnClass declares Integer for this column.
                if (occs[row] == 0) {
                    return "n/a";
                }
                return new Integer(occs[row]);
            case 3:
                return targetDesc[row];
            default:
                assert (false);
                return null;
        }
    }

    /**
     * Writes to columns 0 to 2 are dropped; isCellEditable already keeps the table from offering
     * those cells for editing.
     */
    public void setValueAt(Object value, int row, int col) {
        try {
            switch (col) {
                case 0:
                case 1:
                case 2:
                    // only the target column is editable
                    break;
                case 3:
                    targetDesc[row] = (String) value;
                    break;
            }
        } catch (NumberFormatException e) {
            // shouldn't happen
        }
    }

    public Class getColumnClass(int col) {
        switch (col) {
            case 0:
                return Integer.class;
            case 1:
                return String.class;
            case 2:
                return Integer.class;
            case 3:
                return String.class;
            default:
                return Object.class;
        }
    }

    public boolean isCellEditable(int row, int col) {
        switch (col) {
            case 3:
                return true;
            default:
                return false;
        }
    }

    /**
     * Columns are set up by position, with col counting up from 0. Column reordering is switched
     * off below, so these positions stay fixed. The caller's combo box is the editor for every row
     * of the last column, and ComboCellRenderer draws that column.
     */
    void setupTable(final JTable jTableAb, JComboBox comboBox) {

        int col = 0;
        TableColumnModel tcm = jTableAb.getColumnModel();

        tcm.getColumn(col).setHeaderValue("Min.");
        tcm.getColumn(col++).setPreferredWidth(20);

        tcm.getColumn(col).setHeaderValue("Abbreviation");
        tcm.getColumn(col++).setPreferredWidth(20);

        tcm.getColumn(col).setHeaderValue("Occs.");
        tcm.getColumn(col++).setPreferredWidth(10);

        tcm.getColumn(col).setHeaderValue("Change to");
        tcm.getColumn(col).setCellEditor(new DefaultCellEditor(comboBox));
        tcm.getColumn(col).setCellRenderer(new ComboCellRenderer());
        tcm.getColumn(col++).setPreferredWidth(160);

        // disable column reordering
        jTableAb.getTableHeader().setReorderingAllowed(false);

        // set header format
        SB.setTableHeaderBold(jTableAb);

    }

}
