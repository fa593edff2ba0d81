package rensaza;

import javax.swing.table.AbstractTableModel;

/**
 * The grid of a file being imported: column 0 numbers the rows from 1, and the file's columns
 * follow it. setValueAt and data address the file's own cells (row and column from 0).
 */
class TableModelCSVImport extends AbstractTableModel {

    /**
     * setSize replaces this array, and every cell starts as null.
     */
    Object[][] data = new CellBackground[0][0];
    int rowCount = 0;
    int columnCount = 0;

    void setSize(int rows, int columns) {
        rowCount = rows;
        columnCount = columns;
        data = new CellBackground[rows][columns];
        fireTableStructureChanged();
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public int getColumnCount() {
        // One more than the file's columns, for the row numbers in column 0.
        return columnCount + 1;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Table column col shows the file's column col - 1, e.g. table column 3 shows file column
        // 2; rows are shown numbered from 1.
        return col == 0 ? Integer.valueOf(row + 1) : data[row][col - 1];
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // col here is the file's own column, as in data, so it is not shifted by the row number
        // column.
        data[row][col] = value;
    }

    @Override
    public Class<?> getColumnClass(int col) {
        return col == 0 ? Integer.class : CellBackground.class;
    }
}
