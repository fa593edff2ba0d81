/*
 * Swing table model that shows a list of panel templates, one row per template, in seven columns.
 * The columns are the template itself, its type, its project (or "Global"), comments, modified
 * date, the modifier's abbreviation and a usage count. Project and user lookups go through SBdb
 * and the usage count through ChartManager, and any failed lookup leaves the cell null. The table
 * stays empty until setTemplates supplies a list, and setupTable then installs the headers, widths
 * and renderers.
 */
package rensaza;

import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import ixtenix.core.ChartManager;
import ixtenix.core.PanelTemplate;

import rensaza.table.DateRenderer;
import rensaza.table.PanelTypeRenderer;
import rensaza.table.RestrictableRenderer;

import model2_1.SBdb;

import util.SB;

class TableModelPanelTemplates extends AbstractTableModel {
    private final SBdb sbdb;
    private final ChartManager chartManager;
    /**
     * These indices must follow the order of colNames and colWidths, because setupTable uses one
     * index for a column's header, width and renderer.
     */
    private static final int COL_DESCR = 0, COL_TYPE = 1, COL_PROJECT = 2, COL_COMMENTS = 3, COL_MODIFIED = 4,
	    COL_MODIFIER = 5, COL_USAGES = 6;
    private static final String[] colNames = { "Name", "Type", "Project", "Comments", "Modified", "By", "Usages" };
    private static final int[] colWidths = { 50, 40, 20, 30, 20, 5, 5 };
    private List<PanelTemplate> templs;

    /**
     * The model keeps the caller's list itself, not a copy, and calls resetNusages on each
     * template before the Usages column is read.
     */
    void setTemplates(List<PanelTemplate> templs) {
	this.templs = templs;
	for (PanelTemplate t : templs)
	    t.resetNusages();
    }

    List<PanelTemplate> getTemplates() { return templs; }

    TableModelPanelTemplates(SBdb sbdb, ChartManager chartManager) {

	this.sbdb = sbdb;
	this.chartManager = chartManager;
    }

    @Override
    public int getRowCount() {
	if (templs == null)
	    return 0;
	return templs.size();
    }

    @Override
    public int getColumnCount() {
	return colNames.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
	if (templs == null)
	    return null;
	switch (columnIndex) {
	case COL_DESCR:
	    // The Name column holds the template object itself, which the RestrictableRenderer
	    // installed in setupTable draws.
	    return templs.get(rowIndex);
	case COL_TYPE:
	    return templs.get(rowIndex).getType();
	case COL_PROJECT:
	    try {
		int projID = templs.get(rowIndex).getProjID();
		// A project ID of zero or below means no project, so projID 0 shows "Global" without a
		// database lookup.
		if (projID <= 0)
		    return "Global";
		return sbdb.getProject(projID);
	    } catch (Exception e) {
		e.printStackTrace();
		return null;
	    }
	case COL_COMMENTS:
	    return templs.get(rowIndex).getComments();
	case COL_MODIFIED:
	    return templs.get(rowIndex).getModified();
	case COL_MODIFIER:
		int userID = templs.get(rowIndex).getModifier();
		// A user ID of zero or below leaves the cell empty, and a failed user lookup also gives
		// null but prints no stack trace.
		if (userID > 0) {
		    try {
			return sbdb.getUser(userID).getAbr();
		    } catch (Exception e) {
			return null;
		    }
		}
		return null;
	case COL_USAGES:
	    try {
		return templs.get(rowIndex).getNusages(chartManager);
	    } catch (Exception e) {
		e.printStackTrace();
	    	return null;
	    }
	}
	return null;
    }

    @Override
    public Class<?> getColumnClass(int col) {
	// Reporting Date and Integer lets JTable render and sort these columns by type; every other
	// column falls back to the superclass default.
	switch (col) {
	case COL_MODIFIED:
	    return Date.class;
	case COL_USAGES:
	    return Integer.class;
	default:
	    return super.getColumnClass(col);
	}
    }

    void setupTable(JTable table) {
	// Columns are addressed by view index, so this assumes the table still shows its columns in
	// model order.
	for (int i = 0; i < colNames.length; i++) {
	    table.getColumnModel().getColumn(i).setHeaderValue(colNames[i]);
	    table.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
	}
	SB.setTableHeaderBold(table);
	table.getColumnModel().getColumn(COL_MODIFIED).setCellRenderer(new DateRenderer());
	table.getColumnModel().getColumn(COL_DESCR).setCellRenderer(new RestrictableRenderer());
	table.getColumnModel().getColumn(COL_TYPE).setCellRenderer(new PanelTypeRenderer());
    }
}
