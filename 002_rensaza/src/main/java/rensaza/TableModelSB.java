package rensaza;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.StringTokenizer;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import model2_1.Lastval;
import model2_1.SBdb;

import util.SB;

public abstract class TableModelSB extends AbstractTableModel {

    // the column widths for viewing
    private int[] columnWidths;
    // the column viewing order
    private int[] columnOrder;

    static Boolean linked = true, unlinked = false;

    // these are required by abstract class
    abstract public String getPrefString(); // for column widths

    abstract public String getPrefOrderString(); // for column order

    abstract public String getAutoResizeString(); // for auto resize preferences

    abstract public int[] getDefaultColumnWidths(); // default column widths

    public int[] getColumnWidths() {
	return columnWidths;
    }

    abstract public String[] getColumnTitles();

    String[] getColumnTitles(JTable table) {
	return getColumnTitles();
    }

    @Override
    public String getColumnName(int col) {
	return getColumnTitles()[col];
    }

    void setUnits(char units) {
    }

    /**
     * Starts from the default widths, then overrides widths and order from saved preferences where
     * present; a database error keeps the defaults.
     */
    public void init(JTable table, SBdb sbdb) { // call to set defaults

	columnWidths = new int[getDefaultColumnWidths().length];
	columnOrder = new int[getDefaultColumnWidths().length];
	SB.setTableHeaderBold(table);
	setDefaultColumnWidths();

	int autoResize = -1;
	if (sbdb != null) {
	    // Order is read into columnOrder here but only applied when restoreColumnOrder is called.
	    try {// gets widths for table from preferences - also gets any column order
		setColumnValues(columnWidths, sbdb, getPrefString());
		setColumnValues(columnOrder, sbdb, getPrefOrderString());
		// -1 means no saved mode, and the table's own mode is kept.
		autoResize = Lastval.getInt(sbdb, getAutoResizeString(), -1);
	    } catch (SQLException sql) {
		System.out.println("Error getting preferences: " + getPrefString());
	    }
	}

	setupColumns(table);

	if (autoResize >= 0) table.setAutoResizeMode(autoResize); // otherwise leave the table's mode unchanged
    }

    /**
     * Widths are stored by model index, so each view column is matched to its model index before
     * applying them.
     */
    void setupColumns(JTable table) {
	for (int i = 0; i < getColumnCount(); i++) { // set all visible column widths etc

	    // the index has to be converted from the view index to the model index for the
	    // case
	    // where the view is no longer the same as defaults. This happens when loading
	    // last table widths etc.
	    int modelIndex = table.convertColumnIndexToModel(i); // no-op if not changed order

	    TableColumn column = table.getColumnModel().getColumn(i);
	    column.setHeaderValue(getColumnName(modelIndex));
	    int prefWidth = columnWidths[modelIndex];

	    // A saved width of zero hides the column by pinning both min and max width to zero.
	    if (prefWidth == 0) {
		column.setMinWidth(0);
		column.setMaxWidth(0);
	    } else {
		int maxwidth = Integer.MAX_VALUE;
		// Visible columns cannot be dragged narrower than 15 pixels.
		int minWidth = 15;
		column.setMaxWidth(maxwidth);
		column.setMinWidth(minWidth);
		column.setPreferredWidth(columnWidths[modelIndex]);
	    }
	}
    }

    /**
     * The identity order 0, 1, 2... restores model order.
     */
    public void resetColumnOrder(JTable table) { // Set to default
	int[] defaultOrder = new int[table.getColumnCount()];
	for (int i = 0; i < defaultOrder.length; i++)
	    defaultOrder[i] = i;
	setColumnOrder(table, defaultOrder);
    }

    /**
     * Refuses an order with repeated indices or the wrong length, since either would build the
     * column model wrongly.
     */
    public void restoreColumnOrder(JTable table) { // called only after model columns exist
	// safety first
	HashSet<Integer> h = new HashSet<Integer>();
	for (int order : columnOrder) {
	    if (!h.add(order)) {
		System.out.println("Table column mis-match in order - quitting");
		return;
	    }
	}
	if (columnOrder.length != getColumnCount()) {
	    System.out.println("Table column order no longer the same size as table, column order unset");
	    return;
	}
	setColumnOrder(table, columnOrder);
    }

    /**
     * Removes every column and re-adds them in the given order; order[i] is the model index to
     * show at view position i.
     */
    private void setColumnOrder(JTable table, int[] order) {
	// safety first
	TableColumnModel columnModel = table.getColumnModel();
	TableColumn[] columnsModelOrder = new TableColumn[table.getColumnCount()];
	if (columnsModelOrder.length != order.length) return; // got rid of a column or the like

	// collect the columns indexed by model index
	for (int i = 0; i < columnsModelOrder.length; i++)
	    columnsModelOrder[columnModel.getColumn(i).getModelIndex()] = columnModel.getColumn(i);
	while (columnModel.getColumnCount() > 0)
	    columnModel.removeColumn(columnModel.getColumn(0));
	for (int i = 0; i < order.length; i++) {
	    columnModel.addColumn(columnsModelOrder[order[i]]);
	}
    }

    void setDefaultColumnWidths() {
	columnWidths = new int[getDefaultColumnWidths().length];
	System.arraycopy(getDefaultColumnWidths(), 0, columnWidths, 0, getDefaultColumnWidths().length);
    }

    /**
     * Width i belongs to model column i, saved as space-separated integers, e.g. "80 40 120 ".
     */
    public void putTableColumnWidths(SBdb sbdb, JTable table) throws SQLException {
	// widths are stored in model order
	String widths = "";
	for (int i = 0; i < table.getColumnCount(); i++) {
	    int columnWidth = table.getColumnModel().getColumn(table.convertColumnIndexToView(i)).getWidth();
	    widths = widths + columnWidth + " ";
	}
	Lastval.putString(sbdb, getPrefString(), widths);
	Lastval.putInt(sbdb, getAutoResizeString(), table.getAutoResizeMode());
    }

    /**
     * Entry i is the model index shown at view position i, the form setColumnOrder expects.
     */
    public void putTableColumnOrder(SBdb sbdb, JTable table) throws SQLException {
	String order = "";
	for (int i = 0; i < table.getColumnCount(); i++) {
	    int columnOrder = table.convertColumnIndexToModel(i);
	    order = order + columnOrder + " ";
	}
	Lastval.putString(sbdb, getPrefOrderString(), order);
    }

    // gets widths/order from preferences
    private void setColumnValues(int[] values, SBdb sbdb, String prefString) throws SQLException {
	String widths = Lastval.getString(sbdb, prefString);
	if (widths == null || widths.length() <= 0) return;
	StringTokenizer tok = new StringTokenizer(widths);
	if (tok.countTokens() != getColumnCount()) return; // got rid of a column or the like
	int i = 0;
	while (tok.hasMoreTokens()) {
	    values[i++] = Integer.parseInt(tok.nextToken());
	}
    }

    abstract public void setupTable(JTable table, SBdb sbdb); // do all the jtable stuff here if more specialized
}
