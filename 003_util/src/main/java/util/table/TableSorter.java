package util.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model in sorted order, without changing it.
 * Clicking a column header (once installed with addMouseListenerToHeaderInTable) sorts by that
 * column, ascending, or descending with Shift held. View rows map to model rows with getIndexOf,
 * and back with getRowOf. When the model's rows change, reallocateIndexes must be called before
 * the table is refreshed.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

    private TableModel model;
    private int[] indexes = new int[0];
    private int sortColumn = -1;
    private boolean ascending = true;

    public TableSorter() {
    }

    public TableSorter(TableModel model) {
        setModel(model);
    }

    public TableModel getModel() {
        return model;
    }

    public void setModel(TableModel model) {
        // Detaching stops the old model's events from reaching this sorter.
        if (this.model != null) {
            this.model.removeTableModelListener(this);
        }
        this.model = model;
        model.addTableModelListener(this);
        // Any sort order is dropped; the view shows model order until sort is called again.
        reallocateIndexes();
    }

    /**
     * Resets the row map to the model's order and size.
     */
    public void reallocateIndexes() {
        int rows = model.getRowCount();
        // Identity map, e.g. 3 rows give [0, 1, 2].
        indexes = new int[rows];
        for (int i = 0; i < rows; i++) {
            indexes[i] = i;
        }
    }

    /**
     * Rebuilds the row map when the model's row count no longer matches it.
     */
    public void checkModel() {
        // Only a change in row count is noticed; edited values with the same count keep the old
        // map.
        if (indexes.length != model.getRowCount()) {
            reallocateIndexes();
        }
    }

    /**
     * Sorts again by the last column chosen (nothing to do before one is chosen).
     */
    public void sort(Object sender) {
        checkModel();
        // A column no longer in the model is ignored.
        if (sortColumn < 0 || sortColumn >= model.getColumnCount()) {
            return;
        }
        // stable insertion sort keeps the earlier order among equal values
        for (int i = 1; i < indexes.length; i++) {
            int row = indexes[i];
            int j = i - 1;
            // Descending order negates only the comparison, so equal values still give 0 and keep
            // their order.
            while (j >= 0 && compareRows(indexes[j], row) > 0) {
                indexes[j + 1] = indexes[j];
                j--;
            }
            indexes[j + 1] = row;
        }
    }

    public void sortByColumn(int column, boolean ascending) {
        this.sortColumn = column;
        this.ascending = ascending;
        sort(this);
        // A full change event, since every view row may now show a different model row.
        fireTableChanged(new TableModelEvent(this));
    }

    private int compareRows(int row1, int row2) {
        int result = compareValues(model.getValueAt(row1, sortColumn), model.getValueAt(row2, sortColumn));
        return ascending ? result : -result;
    }

    /**
     * Nulls sort first; numbers, dates and booleans by value, anything else by its text.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object o1, Object o2) {
        if (o1 == null || o2 == null) {
            // Null against null gives 0, and null against a value gives -1, so nulls come first
            // ascending and last descending.
            return o1 == null ? (o2 == null ? 0 : -1) : 1;
        }
        if (o1 instanceof Number && o2 instanceof Number) {
            // Mixed number types compare as doubles, e.g. Integer 2 against Double 2.5 gives -1.
            return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
        }
        // Dates and booleans compare only with their own type; false sorts before true.
        if ((o1 instanceof Date && o2 instanceof Date) || (o1 instanceof Boolean && o2 instanceof Boolean)) {
            return ((Comparable) o1).compareTo(o2);
        }
        // Everything else, including mixed types, compares as text, so "10" sorts before "9".
        return o1.toString().compareToIgnoreCase(o2.toString());
    }

    /**
     * The model row shown at the view row.
     */
    public int getIndexOf(int row) {
        // A view row outside the map throws ArrayIndexOutOfBoundsException.
        return indexes[row];
    }

    /**
     * The view row showing the model row, or -1 when it is not shown.
     */
    public int getRowOf(int index) {
        // Linear search, so each call walks the whole map.
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i] == index) {
                return i;
            }
        }
        return -1;
    }

    public void addMouseListenerToHeaderInTable(final JTable table) {
        table.setColumnSelectionAllowed(false);
        final JTableHeader header = table.getTableHeader();
        header.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = table.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                // Only single clicks sort; the second event of a double click has count 2 and is
                // ignored.
                if (e.getClickCount() == 1 && viewColumn >= 0) {
                    int column = table.convertColumnIndexToModel(viewColumn);
                    sortByColumn(column, !e.isShiftDown());
                }
            }
        });
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // the event's rows are model rows, so the whole view is refreshed
        checkModel();
        // A HEADER_ROW event means the columns themselves changed.
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            fireTableStructureChanged();
        } else {
            fireTableDataChanged();
        }
    }

    /**
     * The rows in the row map, which may lag the model until reallocateIndexes is called.
     */
    @Override
    public int getRowCount() {
        return indexes.length;
    }

    @Override
    public int getColumnCount() {
        return model == null ? 0 : model.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // The row is a view row; the map gives the model row.
        return model.isCellEditable(indexes[row], column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return model.getValueAt(indexes[row], column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, indexes[row], column);
    }
}
