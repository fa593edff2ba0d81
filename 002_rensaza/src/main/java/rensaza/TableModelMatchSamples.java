/*
 * Backs a read-only table of workspace/database sample pairs held in a MatchData. Workspace cells
 * wrap values with the sample's status, while database cells are plain values, with depths
 * converted by the sample itself. Missing depths give empty cells instead of errors. Exceptions
 * are printed and their message becomes the cell text.
 */
package rensaza;

import javax.swing.table.AbstractTableModel;

import model2_1.Sample;

import util.DepthUtils;
import util.MatchData;
import util.status.DoubleStatus;
import util.status.StringStatus;

class TableModelMatchSamples extends AbstractTableModel
{
	
	static final int COL_DONOR_TOP = 0;
	static final int COL_DONOR_BASE = 1;
	static final int COL_DONOR_TYPE = 2;
	static final int COL_DONOR_LABEL = 3;
	static final int COL_ARROW = 4;
	static final int COL_HOST_TOP = 5;
	static final int COL_HOST_BASE = 6;
	static final int COL_HOST_TYPE = 7;
	static final int COL_HOST_LABEL = 8;

	static final String[] colTitles = {"Top","Base","Type","Label","","Top","Base","Type","Label"};
	static final int [] colWidths   = {30, 30,  30,  40,   16,  30,  30, 30,   40};
		
	char units = 'M';
	/**
	 * Used only when converting workspace depths.
	 */
	char wellType = 'W';
	MatchData data = new MatchData(); //Actual data is held in this class
	/**
	 * Shared Boolean values for the arrow column, which getColumnClass reports as Boolean so the
	 * Boolean renderer draws it.
	 */
	static final Boolean linked = true;
	static final Boolean unlinked = false;
	
	
	public int getRowCount() 
	{ return data.size();}
	public int getColumnCount() 
	{ return colTitles.length;}
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		MatchData.MatchPair pair = data.get(rowIndex);

		if (pair == null)
			return "";
		
		Sample ws = (Sample)pair.getWs();
		Sample db = (Sample)pair.getDb();
		
		try {
			switch (columnIndex)
			{
				case COL_DONOR_TOP:
				{
					// The null check runs before conversion, so a sample without a top depth shows
					// blank.
					if (ws == null || ws.getTopDepth() == null)
						return null;
					
					return new DoubleStatus(DepthUtils.convFromM(ws.getTopDepth(),units,wellType), ws.getStatus());
				}
				case COL_DONOR_BASE:
				{
					if (ws == null || ws.getBaseDepth() == null)
						return null;
					
					return new DoubleStatus(DepthUtils.convFromM(ws.getBaseDepth(),units,wellType), ws.getStatus());
				}
				case COL_DONOR_TYPE:
				{
					// A sample with a null type throws; the catch shows the message as text.
					return ws==null ? null : new StringStatus(ws.getType().getAbr(),ws.getStatus());
				}
				case COL_DONOR_LABEL:
				{
					return ws==null ? null : new StringStatus(ws.getLabel(),ws.getStatus());
				}
				case COL_ARROW:
				{
					// Linked needs both samples and a STORED workspace status. A pair with a db
					// sample but an unsaved workspace sample shows unlinked.
					return ws != null && db != null && ws.getStatus() == Sample.STORED
						? linked : unlinked; //Linked if there's a db member.
				}
				case COL_HOST_TOP:
				{
					// hasTopDepth guards the call; the sample converts to units itself, with no
					// well type.
					return db != null && db.hasTopDepth() ? db.getTopDepth(units): null;
				}
				case COL_HOST_BASE:
				{
					return db != null && db.hasBaseDepth() ? db.getBaseDepth(units): null;
				}
				case COL_HOST_TYPE:
				{
					return db == null ? null : db.getType().getAbr();
				}
				case COL_HOST_LABEL:
				{
					return db == null ? null : db.getLabel();
				}
			}
		}
		catch(Exception e){e.printStackTrace(); return e.getMessage();}
		
		return "";
	}
	
	/**
	 * Both label columns and the host type column fall through to String.class.
	 */
	public Class getColumnClass(int c)
	{
		switch (c)
		{
			case COL_DONOR_TOP:
			{
				return DoubleStatus.class;
			}
			case COL_DONOR_BASE:
			{
				return DoubleStatus.class;
			}
			case COL_DONOR_TYPE:
			{
				return StringStatus.class;
			}
			case COL_DONOR_LABEL:
			{
				return StringStatus.class;
			}
			case COL_ARROW:
			{
				return Boolean.class;
			}
			case COL_HOST_TOP:
			{
				return Double.class;
			}
			case COL_HOST_BASE:
			{
				return Double.class;
			}
		}
		return String.class;
	}
	
}
