package rensaza;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;
import rensaza.table.SampleRenderer;
import rensaza.table.SampleStatusRenderer;

import model2_1.SBdb;
import model2_1.Sample;
import model2_1.WellEvent;

import util.MatchData;
import util.SB;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

/**
 * Table model to display matched workspace and database WellEvents.
 * 
 * Each side shows the columns sample, event, type, disc and analyst,
 * separated by an arrow column.
 */
class TableModelMatchWellEvents extends AbstractTableModel  {
	/**
	 * Column indices must stay in step with colTitles and colWidths, which are indexed by them.
	 */
	final static int
	COL_WS_SAMPLE = 0,
	COL_WS_EVENT = 1,
	COL_WS_TYPE = 2,
	COL_WS_DISC = 3,
	COL_WS_ANALYST = 4,
	COL_ARROW = 5,
	COL_DB_SAMPLE = 6,
	COL_DB_EVENT = 7,
	COL_DB_TYPE = 8,
	COL_DB_DISC = 9,
	COL_DB_ANALYST = 10;
	
	final static String [] colTitles = {"Sample", "Event", "Type", "Disc.", "Analyst", "", 
		"Sample", "Event", "Type", "Disc.", "Analyst"};
	final static int[] colWidths = {30, 60, 20, 20, 20, 16, 
		30, 60, 20, 20, 20};
	char units = 'M';
	MatchData<WellEvent> data = new MatchData<WellEvent>();
	
	@Override
	public int getRowCount() {
        return data.size();
    }

	@Override
    public int getColumnCount() {
        return colTitles.length;
    }

    @SuppressWarnings("unchecked")
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// A row with no pair renders as an empty string in every column.
		MatchData.MatchPair pair = data.get(rowIndex);
		if(pair == null) {
			return "";
		}
		WellEvent ws = (WellEvent) pair.getWs();
		WellEvent db = (WellEvent) pair.getDb();
		if(ws != null) {
			// Units are written onto the shared Sample before it is returned, so the sample
			// renderers show depths in this model's units.
			ws.getSample().displayUnits = units;
		}
		if(db != null) {
			db.getSample().displayUnits = units;
		}
		try {
			switch(columnIndex) {
				case COL_WS_SAMPLE:
					return ws == null ? null : ws.getSample();
				case COL_WS_EVENT:
					return ws == null ? null : new StringStatus(ws.getEvent().toString(), ws.getStatus());
				case COL_WS_TYPE:
					return ws == null ? null : new StringStatus(ws.getType(), ws.getStatus());
				case COL_WS_DISC:
					return ws == null ? null : new StringStatus(ws.getDiscID() > 0 ? SBdb.getDiscAbr(ws.getDiscID()) : "", ws.getStatus());
				case COL_WS_ANALYST:
					return ws == null ? null : new StringStatus(ws.getAnalystString(), ws.getStatus());
				case COL_ARROW:
					// The arrow only points from a workspace event already stored in the database
					// to its database match; any missing side gives false.
					return new Boolean(ws != null && db != null && ws.getStatus() == Sample.STORED);
				case COL_DB_SAMPLE:
					return db != null ? db.getSample() : null;
				case COL_DB_EVENT:
					return db != null ? db.getEvent().toString() : null;
				case COL_DB_TYPE:
					return db != null ? db.getType() : "";
				case COL_DB_DISC:
					return db != null ? (db.getDiscID() > 0 ? SBdb.getDiscAbr(db.getDiscID()) : "") : null;
				case COL_DB_ANALYST:
					return db != null ? db.getAnalystString() : null;
				default:
					return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}

	@Override
	public Class getColumnClass(int c) {
		// These classes pick the renderers set in setUpTable: Boolean draws arrows, StringStatus
		// gets warning colors; database text columns fall back to String.
		switch(c) {
		case COL_ARROW:
			return Boolean.class;
		case COL_WS_SAMPLE:
		case COL_DB_SAMPLE:
			return Sample.class;
		case COL_WS_EVENT:
		case COL_WS_TYPE:
		case COL_WS_DISC:
		case COL_WS_ANALYST:
			return StringStatus.class;
		default :
			return String.class;
		}
	}

	/**
	 * Sets up special renderers for cells in table, adjusts column sizes and sets headers.
	 * @param table JTable used to display the data of this model.
	 */
	void setUpTable(JTable table) {
    	SB.setTableHeaderBold(table);
    	    	
    	TableColumnModel columnModel = table.getTableHeader().getColumnModel();
    	// Titles and widths are indexed by view position, so this assumes the columns are still in
    	// model order, which disabling reordering keeps true.
    	for(int i = 0; i < columnModel.getColumnCount(); i++) {
    		columnModel.getColumn(i).setHeaderValue(colTitles[i]);
    		columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
    	}
    	// Caps the arrow column so extra width goes to the data columns.
    	columnModel.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);
    	
    	// Reformat samples and their sample status per preferred units
    	SampleStatusRenderer ssr = new SampleStatusRenderer(units);
    	ssr.setShowUnits(true);
    	ssr.setShowLabels(true);
    	columnModel.getColumn(COL_WS_SAMPLE).setCellRenderer(ssr);
    	
    	SampleRenderer sr = new SampleRenderer(units);
    	sr.setShowUnits(true);
    	sr.setShowLabels(true);
    	columnModel.getColumn(COL_DB_SAMPLE).setCellRenderer(sr);
    	
    	// Renders all string status fields with warning colors.
    	table.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
    	
    	// Draws arrows between workspace and database columns depending on the workspace status
    	table.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
    	
    	// The column headers are linked to the workspace or database data so user can not
    	// move the columns.
    	table.getTableHeader().setReorderingAllowed(false);
    }
}
