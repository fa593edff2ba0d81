/*
 * Checks that TableSorter's view rows map back to model rows after two sorts. The first is
 * ascending on a numeric column holding a null, the second descending on a text column, ignoring
 * case. A row added to the model is shown once the row map is rebuilt and sorted again.
 */
package util.table;

import static org.junit.Assert.assertEquals;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class TableSorterTest {

    @Test
    public void viewRowsMapToModelRowsAfterSorting() {
        DefaultTableModel model = new DefaultTableModel(new Object[][]{{"b", 2.0}, {"C", null}, {"a", 10.0}}, new Object[]{"name", "value"});
        TableSorter sorter = new TableSorter(model);
        sorter.sortByColumn(1, true);
        assertEquals("[1, 0, 2]", viewOrder(sorter));   // null first, then by number
        sorter.sortByColumn(0, false);
        assertEquals("[1, 0, 2]", viewOrder(sorter));   // C, b, a ignoring case
        assertEquals("a", sorter.getValueAt(2, 0));
        // Model row 2, holding "a", is last in the descending order, so its view row is 2.
        assertEquals(2, sorter.getRowOf(2));

        model.addRow(new Object[]{"d", 1.0});
        // Until reallocateIndexes the row map still has three entries. Rebuilt in model order and
        // sorted again by the last column and direction, it puts d first: d, C, b, a.
        sorter.reallocateIndexes();
        sorter.sort(null);
        assertEquals("[3, 1, 0, 2]", viewOrder(sorter));
    }

    private static String viewOrder(TableSorter sorter) {
        int[] order = new int[sorter.getRowCount()];
        for (int i = 0; i < order.length; i++) {
            order[i] = sorter.getIndexOf(i);
        }
        return java.util.Arrays.toString(order);
    }
}
