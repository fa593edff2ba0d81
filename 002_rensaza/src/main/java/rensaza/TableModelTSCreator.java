package rensaza;

import java.util.HashSet;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import model2_1.IGDIntervalZone;
import model2_1.TSCreatorReader;

import util.SB;

/**
 * Table for editing TSCreator schemes; allows selection of header values from
 * combobox, corresponding to items for enhanced strat on IGD online
 */
class TableModelTSCreator extends AbstractTableModel {

    TSCreatorReader.TSCScheme scheme;
    JComboBox comboBox = new JComboBox();
    static String[] titles = {"Block", "Scheme column type"};
    static int[] widths = {200, 30};
    static final int COL_BLOCK = 0;
    static final int COL_TYPE = 1;
    /**
     * Zero means no IGD type is selected; the type column is then blank and the combo box holds
     * only NO_SELECTION.
     */
    int igdType = 0;
    static String NO_SELECTION = "<not selected>";

    @Override
    public int getColumnCount() {
        return titles.length;
    }

    @Override
    public int getRowCount() {
        if (scheme == null) {
            return 0;
        }
        return scheme.getBlockCount();
    }

    @Override
    public Object getValueAt(int row, int col) {
        switch (col) {
            case COL_BLOCK:
                // Assumes a scheme is loaded; there are no rows until load() is called.
                return scheme.getBlock(row).toString();
            case COL_TYPE:
                if (igdType > 0) {
                    int hier = scheme.getBlock(row).getHier();
                    if (hier > 0) {
                        return IGDIntervalZone.getHierName(igdType, hier);
                    } else {
                        return NO_SELECTION;
                    }
                }
        }
        return "";
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        switch (col) {
            case COL_TYPE:
                // The type column is read-only when igdType is 26.
                return igdType != 26;
            default:
                return false;
        }
    }

    @Override
    public void setValueAt(Object obj, int row, int col) {
        switch (col) {
            case COL_TYPE:
                TSCreatorReader.TSCBlockBase block = scheme.getBlock(row);
                // The value comes from the combo box; NO_SELECTION stores hier 0, which reads back
                // as NO_SELECTION.
                String hierString = obj.toString();
                if (hierString.equals(NO_SELECTION)) {
                    block.setHier(0);
                } else {
                    block.setHier(IGDIntervalZone.getHierNumber(igdType, hierString, true));
                }
        }
    }

    @Override
    public Class getColumnClass(int c) {
        switch (c) {
            case COL_BLOCK:
            default:
                return String.class;
        }
    }

    // When loading a TSCScheme, specify which IGD type the scheme represents (for enhanced
    // strat working) - this defaults to 'Not selected'. Attempts to automatically determine
    // whether a block matches an allowable value
    public void load(TSCreatorReader.TSCScheme scheme, int igdType) {
        this.scheme = scheme;
        this.igdType = igdType;
        // The combo box is filled again on each load; hier names start at 1, because 0 means not
        // selected.
        comboBox.removeAllItems();
        comboBox.addItem(NO_SELECTION);
        if (igdType > 0) {
            int nHier = IGDIntervalZone.getNHier(igdType, true);

            for (int i = 1; i<=nHier; i++) {
                comboBox.addItem(IGDIntervalZone.getHierName(igdType, i));
            }

            // Find possible matches: searching from the highest hier down, set the
            // first hier whose name the block contains, unless this level is already taken.

            HashSet<Integer> set = new HashSet<Integer>();
            for (int i = 0; i < scheme.getBlockCount(); i++) {
                TSCreatorReader.TSCBlockBase block = scheme.getBlock(i);
                for (int hier = IGDIntervalZone.getNHier(igdType, true); hier > 0; hier--) {
                    if (!set.contains(hier)) {
                        // For type 4, any block whose name contains " subzone" is set to hier 3
                        // without looking at other levels and without marking 3 as used.
                        if (igdType == 4 && block.toString().toLowerCase().contains(" subzone")) {
                            // a special case for subzones
                            block.setHier(3);
                            break;
                        } else if (block.toString().toLowerCase().contains(IGDIntervalZone.getHierName(igdType, hier).toLowerCase())) {
                            block.setHier(hier);
                            set.add(hier);
                            break;
                        }
                    }
                }
            }
        }


    }

    void setupTable(JTable jTable) {
        for (int i = 0; i < getColumnCount(); i++) {
            jTable.getColumnModel().getColumn(i).setHeaderValue(titles[i]);
            jTable.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
        }

        // set the column editor - make sure the combo box is populated before
        // calling this
        jTable.getColumnModel().getColumn(COL_TYPE).setCellEditor(new DefaultCellEditor(comboBox));

        SB.setTableHeaderBold(jTable);
    }
}
