package util.gridwriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class GridSheet implements IGridBuilder {

    private final List<GridRow> rows;
    private CellFormat format = null;

    public GridSheet() {
        rows = new ArrayList<GridRow>();
    }

    public void setFormat(CellFormat format) {
        this.format = format;
    }

    public void clearFormat() {
        this.format = null;
    }

    @Override
    public void addRow(Object ...items) {
        // A lone CellFormat is not taken as a format; it is added as the cell's value.
        if ((items != null)
                && (items.length > 1)
                && (items[0] instanceof CellFormat)) {
            
            // If the first item is a format object, then treat the following 
            // items as the real cells we want to add, and use the specified format
            addRowFormatted((CellFormat)items[0], Arrays.copyOfRange(items, 1, items.length));
        } else {
            
            // If not then just use the default format when adding the cells
            addRowFormatted(this.format, items);
        }
    }

    /**
     * The height factor is set after the row is added, so it always lands on the new row.
     */
    public void addRowFormatted(short heightFactor, CellFormat format, Object ...items) {
        addRowFormatted(format, items);
        rows.get(rows.size() - 1).setHeightFactor(heightFactor);

    }

    public void addRowFormatted(CellFormat format, Object ...items) {
        addRow();
        appendFormatted(format, items);
    }

    @Override
    public void addRow() {
        rows.add(new GridRow());
    }

    public List<GridRow> getRows() {
        // Returns a copy of the list, but the GridRow objects are shared, so changing them changes
        // this sheet.
        return new ArrayList<GridRow>(rows);
    }

    @Override
    public void append(Object ...objects) {
        if (objects == null) {
            append();
            return;
        }
        // An empty non-null array reaches objects[0] here and throws
        // ArrayIndexOutOfBoundsException.
        if ((objects[0] instanceof CellFormat)
                && (objects.length > 1)) {
            
            // If the first item is a format object, then treat the following 
            // items as the real cells we want to add, and use the specified format
            appendFormatted((CellFormat)objects[0], Arrays.copyOfRange(objects, 1, objects.length));
        } else {
            
            // If not then just use the default format when adding the cells
            appendFormatted(this.format, objects);
        }
    }

    @Override
    public void append() {
        // The cast makes varargs hold a single null element, so one null cell is added rather than
        // null being passed as the array.
        appendFormatted(this.format, (Object)null);
    }

    @Override
    public void appendEmpty(int numCells) {
        for (int i = 0; i < numCells; i++) {
            this.append();
        }
    }

    @Override
    public void appendFormatted(CellFormat format, Object ...objects) {
        if (rows.isEmpty()) {
            addRow();
        }
        
        // In the case where the array object is NULL, add a single NULL cell
        // to the row
        if (objects == null) {
            rows.get(rows.size() - 1).add(new GridCell(null, format));
            return;
        }
        
        // A single Collection argument is spread into one cell for each element rather than added
        // as one cell.
        if ((objects.length == 1)
                && (objects[0] instanceof Collection)) {
            
            // If the objects passed an array containing a single collection, 
            // convert the collection to an array
            objects = ((Collection) objects[0]).toArray();
        }

        for (Object o : objects) {
            GridCell cell;

            // If the object is already a GridCell then just use it.
            // Otherwise we'll add it using the specified formatting.
            if ((o instanceof GridCell)) {
                // A GridCell passed in keeps its own format, and the format argument is ignored
                // for it.
                cell = (GridCell) o;
            } else {
                cell = new GridCell(o, format);
            }
            rows.get(rows.size() - 1).add(cell);
        }
    }

    public void appendString(String cellText, Object... args) {
        append(String.format(cellText, args));
    }

    public void appendString(CellFormat format, String cellText, Object... args) {
        append(format, String.format(cellText, args));
    }

    public Object[][] getObjectArray() {

        // Create the combined output array
        Object[][] dataArray = new Object[rows.size()][];
        // Copy the data from the data lists into the dataArray
        for (int i = 0; i < rows.size(); i++) {
            List<GridCell> row = rows.get(i).cells;
            dataArray[i] = row.toArray(new Object[row.size()]);
        }
        return dataArray;
    }

    /**
     * The data that this sheet contains, stripped of all formatting so that it
     * can be processed by most of the basic export functions
     * @return 
     */
    public Object[][] getDataArray() {        
        // Cells keep their values but lose formats, so CSV export of this output ignores fixed and
        // date formats.
        return clearFormatting(getObjectArray());
    }

    /**
     * Determine how many columns we'd need when writing the data out
     * @return 
     */
    public int countColumns() {
        int numColumns = 0;
        for (GridRow row : rows) {
            if (row.cells.size() > numColumns) {
                numColumns = row.cells.size();
            }
        }
        return numColumns;
    }

    public static Object[][] clearFormatting(Object[][] inputArray) {
        GridBuilder gb = new GridBuilder();
        for (Object[] row : inputArray) {
            gb.addRow();
            for (Object cell : row) {
                if (cell instanceof GridCell) {
                    gb.append(((GridCell) cell).getValue());
                } else {
                    gb.append(cell);
                }
            }
        }
        return gb.getDataArray();
    }

    /**
     * Function to return the number of data rows already added.
     * @return The index value to which the next data row should be added
     */
    public int getNumRows() {
        return this.rows.size();
    }

    /**
     * Missing rows and cells are padded with null cells in the sheet's current format, so setting
     * (2, 3) on an empty sheet creates 3 rows and 4 cells in row 2. Negative indices throw
     * IndexOutOfBoundsException.
     */
    public void setValueOfCell(int row, int col, Object value) {
        while (row > this.rows.size() - 1) {
            this.addRow();
        }
        while (col > this.rows.get(row).cells.size() - 1) {
            this.rows.get(row).add(new GridCell(null, this.format));
        }
        this.rows.get(row).cells.set(col, new GridCell(value, this.format));
    }
    
    public Object getValueOfCell(int row, int col) {
        // Negative indices pass these checks and then fail with IndexOutOfBoundsException from the
        // list.
        if (row > this.rows.size() - 1) {
            throw new IllegalArgumentException("row number " + row + " doesn't exist in current grid.");
        }
        if (col > this.rows.get(row).cells.size() - 1) {
            throw new IllegalArgumentException("column number " + col + " doesn't exists for row " + row + " in current grid.");
        }
        GridCell cell = this.rows.get(row).get(col);
        return cell.getValue();
    }
}
