/*
 * Lists CoOccurrence entries one per row: a text description, then the taxon, sub-abundance and
 * total count for the donor side and then for the target side. coOccs is assigned from outside,
 * and while it is null the table has no rows and cells read as empty.
 */
package rensaza;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import model2_1.CoOccurrence;

class TableModelMergeOcc extends AbstractTableModel {
	final static int 
	COL_TEXT = 0, 
	COL_DONOR_TAXON = 1, 
	COL_DONOR_SUBJ = 2,
	COL_DONOR_COUNTS = 3, 
	COL_TARGET_TAXON = 4,
	COL_TARGET_SUBJ = 5,
	COL_TARGET_COUNTS = 6;
	
	static String[] colTitles = {"Well/Sample/Analyst", "Donor taxon", "Abundance", "Counts", "Target taxon", "Abundance", "Counts"};
	static int[] colWidths = {150, 90, 30, 30, 90, 30, 30};

	/**
	 * Raw list whose elements getValueAt casts to CoOccurrence.
	 */
	List coOccs = null;

	@Override
	public int getColumnCount() {
		// Fixed at 7, so it must match colTitles and colWidths if columns change.
		return 7;
	}


	@Override
	public int getRowCount() {
		if (coOccs == null)
			return 0;
		return coOccs.size();
	}


	@Override
	public Object getValueAt(int row, int col) {
		
		if (coOccs == null)
			return "";
			
		CoOccurrence coOcc = (CoOccurrence) coOccs.get(row);
								
		switch (col) {								
		case COL_TEXT:	return coOcc.toString();
		case COL_DONOR_TAXON: return coOcc.donor.getTaxon();
		case COL_DONOR_SUBJ: 
			// A null sub-abundance is shown as an empty cell on both sides.
			if (coOcc.donor.getSubAbund() == null)
				return "";
			return coOcc.donor.getSubAbund();
		case COL_DONOR_COUNTS: return "" + coOcc.donor.getTotalCount();
		case COL_TARGET_TAXON: return coOcc.target.getTaxon();
		case COL_TARGET_SUBJ: 
			if (coOcc.target.getSubAbund() == null)
				return "";			
			return coOcc.target.getSubAbund();
		case COL_TARGET_COUNTS: return "" + coOcc.target.getTotalCount();			
		// Unknown column indices show the text "Error".
		default: return "Error";
		}
	}

	public Class getColumnClass(int c) {
			return String.class;
	}
	
}
