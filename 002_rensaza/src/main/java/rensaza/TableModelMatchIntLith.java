/*
 * Backs a read-only table of workspace/database lithology pairs held in a MatchData, one pair per
 * row: workspace values on the left, a link arrow, then database values. Depths are kept in metres
 * and converted for display using units and the well's type, so well must be set before depth
 * cells are drawn. Qualifiers have no base depth, so their base cells carry no value.
 */
package rensaza;

import javax.swing.table.AbstractTableModel;

import model2_1.LithBase;
import model2_1.LithInterval;
import model2_1.LithQualifier;
import model2_1.WsWell;

import util.DepthUtils;
import util.MatchData;
import util.status.DoubleStatus;
import util.status.StringStatus;

/** Represents lith intervals */


class TableModelMatchIntLith extends AbstractTableModel
{
	
	/**
	 * Column indices, matching the order of colTitles and colWidths.
	 */
	static final int COL_DONOR_TOP = 0;
	static final int COL_DONOR_BASE = 1;
	static final int COL_DONOR_LITH = 2;
	static final int COL_ARROW = 3;
	static final int COL_HOST_TOP = 4;
	static final int COL_HOST_BASE = 5;
	static final int COL_HOST_LITH = 6;

	static final String[] colTitles = {"Top","Base","Lithology","","Top","Base","Lithology"};
	static final int [] colWidths   = {40,40,60,16,40,40,60};
		
	/**
	 * Target unit passed to DepthUtils.convFromM; 'M' keeps depths in metres.
	 */
	char units = 'M';
	/**
	 * Without it, depth cells throw inside the try and show the exception message as text.
	 */
	WsWell well; //workspace well for which intervals are being linked.
	MatchData data = new MatchData(); //Actual data is held in this class
	
	public int getRowCount() 
	{ return data.size();}
	
	public int getColumnCount() 
	{ return colTitles.length;}
	
	/**
	 * A null pair renders as an empty string. Workspace cells carry that entry's status for the
	 * status renderer, and database cells are plain values.
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		MatchData.MatchPair pair = data.get(rowIndex);

		if (pair == null)
			return "";
		
		LithBase ws = (LithBase)pair.getWs();
		LithBase db = (LithBase)pair.getDb();
		
		try {
			switch (columnIndex)
			{
				case COL_DONOR_TOP:
				{
					return ws==null? null : 
						new DoubleStatus(DepthUtils.convFromM(ws.getTopDepth(),units,well.getType()), ws.getStatus());
				}
				case COL_DONOR_BASE:
				{
					if (ws == null)
						return null;
					
					// A qualifier has no base, so only its status is carried, with a null value.
					if (ws instanceof LithQualifier)
						return new DoubleStatus(null,ws.getStatus());
					else
						return new DoubleStatus(DepthUtils.convFromM(((LithInterval)ws).getBaseDepth(),units,well.getType()), ws.getStatus());
				}
				case COL_DONOR_LITH:
				{
					return ws==null? null : 
						new StringStatus(ws.getLithology().toString(),ws.getStatus());
				}
				case COL_ARROW:
				{
					return db != null ? TableModelSB.linked : TableModelSB.unlinked; //Linked if there's a db member.
				}
				case COL_HOST_TOP:
				{
					return db != null ? DepthUtils.convFromM(db.getTopDepth(), units, well.getType()) : null;
				}
				case COL_HOST_BASE:
				{
					if (db == null || db instanceof LithQualifier)
						return null;
					
					return db != null ? DepthUtils.convFromM(((LithInterval)db).getBaseDepth(),units,well.getType()) : null;
				}
				case COL_HOST_LITH:
				{
					// The host column uses the entry's own toString, while the donor column uses
					// its lithology's text.
					return db != null ? db.toString() : null;
				}
			}
		}
		catch(Exception e){e.printStackTrace(); return e.getMessage();}
		
		return "";
	}
	
	/**
	 * The host lithology column falls through to String.class.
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
			case COL_DONOR_LITH:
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
	
	
}//----------------END class TableModelMatchIntLith----------------
