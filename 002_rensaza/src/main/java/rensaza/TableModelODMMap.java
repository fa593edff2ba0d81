/*
 * Shows each metadata entry of an ODMReader as one row, with its table and column descriptions and
 * the program data it maps to. The last column is edited with a combo box of Choice objects. The
 * constructor builds the fixed choices once. setOdmReader, which needs db set first because it
 * reads Lastval, applies the saved mappings to the reader's entries. setValueAt writes the picked
 * Choice straight into the entry, so the entries themselves hold the mapping and this model keeps
 * no copy.
 */
package rensaza;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import model2_1.IGDInterval;
import model2_1.IGDIntervalZone;
import model2_1.Lastval;
import model2_1.ODMReader;
import model2_1.ODMReader.ODMMetadataEntry;
import model2_1.SBdb;

import util.SB;

/**
 * The ODM import's map from each kind of ODM data (a data type of a table) to the program's data
 * it is read as, chosen in the last column. The ODM data types that DialogODM can load are offered:
 * comments of each discipline, well events, interpreted lithology, and intervals of each
 * lithostratigraphic, chronostratigraphic and biozone level. A reader's map starts as it was last
 * saved (Lastval ODM2SB1..ODM2SBNN).
 */
class TableModelODMMap extends AbstractTableModel {

    /**
     * Parallel arrays indexed by the COL_ constants; setupTable also uses colTitles as the header
     * texts.
     */
    static final String[] colTitles = {"ODM Table", "ODM Data", "Data"};
    static final int[] colWidths = {120, 120, 150};
    static final int COL_TABLE = 0, COL_DATA = 1, COL_SBUGS = 2;

    /** A kind of data a row can be mapped to. */
    private static class Choice {

        /**
         * name is what the combo box shows, through toString. find matches choices only on dtype,
         * igdType and hier, never on name.
         */
        final String name;
        final int dtype, igdType, hier;

        Choice(String name, int dtype, int igdType, int hier) {
            this.name = name;
            this.dtype = dtype;
            this.igdType = igdType;
            this.hier = hier;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    SBdb db;
    ODMReader odmReader;
    private final List<Choice> choices = new ArrayList<>();

    TableModelODMMap() {
        // Blank first item with all numbers zero. Picking it goes through setSbugs like any other
        // choice, not through clearSBugs.
        choices.add(new Choice("", 0, 0, 0));
        // Each number is an index into SBdb.dTypeNames, giving a choice with no interval type or
        // level.
        for (int dtype : new int[]{3, 5, 7, 9, 16, 21}) {
            choices.add(new Choice(SBdb.dTypeNames[dtype], dtype, 0, 0));
        }
        for (int dtype : new int[]{10, 11, 12}) {
            int igdType = IGDInterval.dType2IGDtype(dtype);
            // Adds one choice for each hierarchy level, from 1 up to getNHier, named "type:
            // level". If getNHier gives 3, the choices get hier 1, 2 and 3.
            for (int hier = 1; hier <= IGDIntervalZone.getNHier(igdType, true); hier++) {
                choices.add(new Choice(SBdb.dTypeNames[dtype] + ": " + IGDIntervalZone.getHierName(igdType, hier), dtype, igdType, hier));
            }
        }
    }

    /** Uses the reader's metadata, mapped as saved at the last import. */
    void setOdmReader(ODMReader reader) throws SQLException {
        odmReader = reader;
        // ODM2SBNN holds the count of saved records. ODM2SB1 to ODM2SBn each hold "data type|table
        // ID|dtype|igdType|hier".
        int n = Lastval.getInt(db, "ODM2SBNN");
        for (int i = 1; i <= n; i++) {
            String saved = Lastval.getString(db, "ODM2SB" + i);
            // The pipe is escaped because split takes a regular expression. A missing record, or
            // one with fewer than five fields, is skipped.
            String[] f = saved == null ? new String[0] : saved.split("\\|");
            if (f.length < 5) {
                continue;
            }
            for (ODMMetadataEntry entry : reader.metadata) {
                // An entry matches on both its ODM data type and its table ID, compared as text.
                // Every matching entry gets the saved mapping.
                if (entry.getODMDataType().equals(f[0]) && String.valueOf(entry.getODMTableID()).equals(f[1])) {
                    // Fields that are not numbers make parseInt throw NumberFormatException, which
                    // is not caught here.
                    Choice c = find(Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]));
                    // A saved mapping that matches no current choice is ignored, and the entry
                    // keeps whatever mapping it already had.
                    if (c != null) {
                        entry.setSbugs(c.name, c.dtype, c.igdType, c.hier);
                    }
                }
            }
        }
        // A single change event is fired once all entries are updated.
        fireTableDataChanged();
    }

    private Choice find(int dtype, int igdType, int hier) {
        for (Choice c : choices) {
            if (c.dtype == dtype && c.igdType == igdType && c.hier == hier) {
                return c;
            }
        }
        return null;
    }

    void setupTable(JTable table) {
        SB.setTableHeaderBold(table);
        for (int i = 0; i < colTitles.length; i++) {
            table.getColumnModel().getColumn(i).setHeaderValue(colTitles[i]);
            table.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
        }
        // The editor's items are the Choice objects themselves, so setValueAt receives a Choice,
        // while the cell shows the entry's stored name.
        table.getColumnModel().getColumn(COL_SBUGS).setCellEditor(new DefaultCellEditor(new JComboBox(choices.toArray())));
    }

    @Override
    public int getRowCount() {
        // With no reader yet the table has no rows, so getValueAt and setValueAt, which assume a
        // reader, are not reached.
        return odmReader == null ? 0 : odmReader.metadata.size();
    }

    @Override
    public int getColumnCount() {
        return colTitles.length;
    }

    @Override
    public Object getValueAt(int row, int col) {
        ODMMetadataEntry entry = odmReader.metadata.get(row);
        switch (col) {
            case COL_TABLE:
                return entry.getODMTableDescrip();
            case COL_DATA:
                return entry.getODMColumnDescrip();
            default:
                // The default branch covers COL_SBUGS.
                return entry.getSbugsName();
        }
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return col == COL_SBUGS;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        ODMMetadataEntry entry = odmReader.metadata.get(row);
        // Any value that is not a Choice, such as null, clears the entry's mapping.
        if (value instanceof Choice) {
            Choice c = (Choice) value;
            entry.setSbugs(c.name, c.dtype, c.igdType, c.hier);
        } else {
            entry.clearSBugs();
        }
        // Only the edited row is redrawn.
        fireTableRowsUpdated(row, row);
    }
}
