package rensaza;

import javax.swing.JTable;

/**
 * A table of the samples window with its model, as handed to the table options and defaults.
 */
public class TablePair {

    /**
     * The model and its table are kept together, so the options can reach the model behind the
     * table.
     */
    final TableModelSB model;
    final JTable table;

    public TablePair(TableModelSB model, JTable table) {
        this.model = model;
        this.table = table;
    }
}
