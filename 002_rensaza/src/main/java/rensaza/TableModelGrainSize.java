/*
 * Presents a GrainSizeList as a two-column Swing table of depth and grain size, and both columns
 * can be edited. Each cell read or write fetches the row's GrainSizeDepth. Depths are converted
 * through DepthUtils with the units code, and every accepted edit marks the list dirty. setupTable
 * labels the columns and puts the depth renderer on column 0, so it must be called on a JTable
 * that already uses this model.
 */
package rensaza;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import rensaza.table.DepthRenderer;

import model2_1.GrainSizeDepth;
import model2_1.GrainSizeList;

import util.DepthUtils;
import util.SB;

/**
 * The datamodel for the grain size uptake table
 */
class TableModelGrainSize extends AbstractTableModel {

	/**
	 * Null until assigned from outside, and getRowCount then reports 0 rows; getValueAt and
	 * setValueAt dereference it without a check, so they depend on the table asking for no rows
	 * while it is null.
	 */
	GrainSizeList grainSize = null;
	char units;

	final String[] colTitles = {"Depth", "Grain size"};
	
	final int COL_DEPTH = 0;
	final int COL_GRAINSIZE = 1;

	@Override
	public int getColumnCount() {
		return colTitles.length;
	}

	@Override
	public int getRowCount() {
		if (grainSize == null) {
			return 0;
		} else {
			return grainSize.size();
		}
	}

	public void setSize(int i) {
	}

	public Object getValueAt(int row, int col) {
		GrainSizeDepth gsDepth = grainSize.get(row);
		// A null entry in the list shows as an empty cell instead of throwing.
		if (gsDepth == null) {
			return "";
		}
		switch (col) {
			case COL_DEPTH: 
				// The stored depth is converted with the units code before display, and the edit
				// path at setDepth applies the reverse conversion.
				return DepthUtils.convFromM(gsDepth.getDepth(), units);
			case COL_GRAINSIZE:
				return new Float(gsDepth.getGrainSize());
		}
		return "";
		
	}
	
	public void setValueAt(Object obj, int row, int col) {
		GrainSizeDepth gsDepth = grainSize.get(row);
		if (gsDepth == null) {
			return;
		}
		switch (col) {
			case COL_DEPTH:
				if (obj == null) {
					gsDepth.setDepth(0d);
				} else {
					// Parsing the text of the value accepts either a Double or a String from the
					// editor; a NumberFormatException is not caught here and goes back to the
					// table.
					gsDepth.setDepth(DepthUtils.convToM(Double.parseDouble(obj.toString()), units));
				}
				grainSize.setDirty();
				break;
			case COL_GRAINSIZE:
				if (obj == null) {
					gsDepth.setGrainSize(0f);
				} else {
					// The cast requires the editor to hand over a Float, which matches
					// getColumnClass for this column; any other type throws ClassCastException.
					gsDepth.setGrainSize((Float) obj);
				}
				grainSize.setDirty();
				break;
		}

	}
	public boolean isCellEditable(int row, int col) {
		if (col == COL_GRAINSIZE) {
			return true;
		}
		if (col == COL_DEPTH) {
			return true;
		}
		return false;
	}
	
	/** Return the type of data in each column **/
	public Class getColumnClass(int c) {
		switch (c) {
			case COL_DEPTH : return Double.class;
			case COL_GRAINSIZE : return Float.class;
		}
		
		return String.class;
	}	

	void setupTable( javax.swing.JTable jTable) {
		SB.setTableHeaderBold(jTable);

		// Copy the table column titles from the text strings in this class
		//   to the columns of the table
		for (int i=0; i < getColumnCount(); ++i) {
			jTable.getColumnModel().getColumn(i).setHeaderValue(colTitles[i]);
		}
		// The hard-coded index 0 is COL_DEPTH, so only depths get the DepthRenderer.
		jTable.getColumnModel().getColumn(0).setCellRenderer( new DepthRenderer(3));

		
	}
}
