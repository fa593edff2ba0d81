package util.gridwriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provides a convenience utility to facilitate the preparation of grid data
 * formatted as an Object[][] array.
 * 
 */
public class GridBuilder {

    private final List<List<Object>> rows;

    public GridBuilder() {
        rows = new ArrayList<>();
    }

    /**
     * Add a row and populate cells for each of the items contained in the array
     * passed
     *
     * @param items the items to populate each column in this new row with.
     */
    public void addRow(Object... items) {
        // Add a new row
        ArrayList<Object> row = new ArrayList<>();
        // The items are copied into a new ArrayList so that append can later add to the row.
        row.addAll(Arrays.asList(items)); // Add the cells in from left to right
        rows.add(row); // Add the row to the rows list
    }
    
    /**
     * Add the list of objects passed as a new row
     * @param row 
     */
    public void addRow(List<Object> row) {
        // The list is stored as given rather than copied, so later changes made by the caller show
        // in the grid. An immutable list here makes a later append to this row throw.
        rows.add(row); // Add the row to the rows list
    }
    
    /**
     * Add a new empty row
     */
    public void addRow() {
        rows.add(new ArrayList<Object>()); // Add the row to the rows list
    }    
    
    /**
     * Add a list of items as cells to the last row added. If no rows have yet
     * been added, a new one is created
     * @param objects 
     */
    public void append(Object ...objects) {
        if (rows.isEmpty()) {
            addRow();
        }
        // Passing a null array throws NullPointerException when the loop runs.
        for (Object o : objects) {
            rows.get(rows.size() - 1).add(o);
        }
    }
    
    /**
     * Add a string to the last row
     * @param format
     * @param args 
     */
    public void appendString(String format, Object... args) {
        append(String.format(format, args));
    }
    
    /**
     * Prepare the currently held data as a two-dimensional array suitable
     * for use with the GridWriter functions.
     * @return 
     */
    public Object[][] getDataArray() {

        // Prepare the columns of data
        Object[][] dataArray = new Object[rows.size()][];
        // Copy the rows into the dataArray
        for (int i = 0; i < rows.size(); i++) {
            List<Object> row = rows.get(i);
            // Rows may differ in length; the result is ragged rather than padded.
            dataArray[i] = row.toArray(new Object[row.size()]);
        }
        return dataArray;
    }
}
