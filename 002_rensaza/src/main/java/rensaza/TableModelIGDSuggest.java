/*
 * Shows scheme-matching results in a read-only three-column table, one IGDScheme.MatchSchemes per
 * row: the scheme, its unit matches and its informal-term matches. nInformal is assigned from
 * outside and is added to every informal cell as the zone count. setUpTable labels and sizes the
 * columns from the parallel colTitles and colWidths arrays and stops column reordering.
 */
package rensaza;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import model2_1.IGDScheme;

import util.SB;

/**
 * This table model is used with the suggestion screen
 */
class TableModelIGDSuggest extends AbstractTableModel {
	
	static final int COL_SCHEME = 0;
	static final int COL_UNIT_MATCHES = 1;
	static final int COL_INFORMAL_MATCHES = 2;
	/**
	 * colTitles and colWidths are indexed by the COL_ constants, so all three must stay the same
	 * length and order.
	 */
	static final String colTitles[] = { "Scheme", "Number of unit matches", "Number of matching informal terms"};
	static final int colWidths[] = { 100, 40,40};
	
	int nInformal = 0;
	int nUnits = 0;
	
	List<IGDScheme.MatchSchemes> list;
	
	@Override
	public int getRowCount() {
		// A null list means an empty table; getValueAt reads list without a check and depends on
		// this.
		if (list == null) {
			return 0;
		}
		return list.size();
	}

	@Override
	public int getColumnCount() {
		return colTitles.length;
	}
	
	@Override
    public Object getValueAt(int rowIndex, int columnIndex) {
		IGDScheme.MatchSchemes match = list.get(rowIndex);
		try {

			switch (columnIndex) {
				// Get matching scheme
				case COL_SCHEME: return match.getScheme().toString();
				case COL_UNIT_MATCHES: 
					// For example, 3 matches in a scheme with 8 units shows "3/8".
					return match.getNMatches() + "/" + match.getScheme().getnUnits();
				case COL_INFORMAL_MATCHES: 
					// For example, getNInformal 4, getnUniqueInformal 6 and nInformal 10 give
					// "4/6(10 zones)".
					return match.getNInformal() + "/" 
							+ match.getnUniqueInformal() + "(" + nInformal + " zones)";

			}
		} catch (Exception ex) {
			// Any failure while building a cell prints its stack trace and shows the exception
			// message as the cell text.
			ex.printStackTrace();
			return ex.getMessage();
		}
		
		return "";		
	}
	
	public Class getColumnClass(int c) {
		switch (c) {
		case COL_SCHEME:
		default:
			return String.class;
		}
	}
	
	public boolean isCellEditable(int row, int column) {
		return false;
	}	

	void setUpTable(javax.swing.JTable table) {
		SB.setTableHeaderBold(table);
		TableColumnModel columnModel = table.getTableHeader().getColumnModel();
		// The loop runs over the table's own column count and indexes the arrays with it, so the
		// table must have no more than three columns.
		for (int i=0; i < columnModel.getColumnCount(); ++i) {
			columnModel.getColumn(i).setHeaderValue(colTitles[i]);
			columnModel.getColumn(i).setPreferredWidth(colWidths[i]); 
		}
		// Fixed column order keeps view columns at the same indices as the model columns.
		table.getTableHeader().setReorderingAllowed(false);
		
	}	
}
