/*
 * Backs a read-only table of workspace/database interval comment pairs held in a MatchData.
 * Workspace cells carry the entry's status for the status renderers, and database cells are plain
 * values. The arrow shows linked only when both entries exist and the workspace one is STORED.
 * Type text comes from IGDInterval.getIGDName for positive IGD types and is blank otherwise.
 */
package rensaza;

import javax.swing.table.AbstractTableModel;

import model2_1.IGDInterval;
import model2_1.Intcom;
import model2_1.Sample;

import util.DepthUtils;
import util.MatchData;
import util.status.DoubleStatus;
import util.status.StringStatus;

/** Represents interval comments */

class TableModelMatchIntcom extends AbstractTableModel
{
	
	static final int COL_WS_TOP = 0;
	static final int COL_WS_BASE = 1;
	static final int COL_WS_TYPE = 2;
	static final int COL_WS_TEXT = 3;
	static final int COL_ARROW = 4;
	static final int COL_DB_TOP = 5;
	static final int COL_DB_BASE = 6;
	static final int COL_DB_TYPE = 7;
	static final int COL_DB_TEXT = 8;

	static final String[] colTitles = {"From","To","Type","Text","","From","To","Type","Text"};
	static final int [] colWidths   = {30, 30,  30,  70,    16,  30,  30, 30,   70};
		
	MatchData data = new MatchData(); //Actual data is held in this class
	char units = 'M';
	/**
	 * Used with units only for workspace depths; database depths are converted without a well
	 * type.
	 */
	char wellType = 'W';
	
	
	public int getRowCount() 
	{ return data.size();}
	public int getColumnCount() 
	{ return colTitles.length;}
	/**
	 * Unlike the sibling models, this has no try block, so an exception from a getter propagates
	 * to the caller.
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		MatchData.MatchPair pair = data.get(rowIndex);

		if (pair == null)
			return "";
		
		Intcom ws = (Intcom)pair.getWs();
		Intcom db = (Intcom)pair.getDb();
		
		
		switch (columnIndex)
		{
			case COL_WS_TOP:
			{
				return ws==null? null : 
					new DoubleStatus(DepthUtils.convFromM(ws.getTopDepth(),units,wellType), ws.getStatus());
			}
			case COL_WS_BASE:
			{
				return ws==null? null : 
					new DoubleStatus(DepthUtils.convFromM(ws.getBaseDepth(),units,wellType), ws.getStatus());
			}
			case COL_WS_TYPE:
			{
				if (ws!=null)
				{
					// IGD types of zero or below have no name and show as blank text.
					String text = ws.getIGDType()>0? IGDInterval.getIGDName(ws.getIGDType()) : "";
					return  new StringStatus(text,ws.getStatus());
				}
				
				return null;
			}
			case COL_WS_TEXT:
			{
				// A missing workspace comment gives an empty string here rather than null.
				return ws==null ? "" : new StringStatus(ws.getComments(),ws.getStatus());
			}
			
			case COL_ARROW:
			{
				// Example: both entries present but the workspace status not STORED still gives
				// unlinked.
				return ws != null && db != null && ws.getStatus() == Sample.STORED
					? TableModelSB.linked : TableModelSB.unlinked; //Linked if there's a db member.
			}
			case COL_DB_TOP:
			{
				// Plain Double with no status, converted by the two-argument convFromM.
				return db != null ? DepthUtils.convFromM(db.getTopDepth(), units) : null;
			}
			case COL_DB_BASE:
			{
				return db != null ? DepthUtils.convFromM(db.getBaseDepth(),units) : null;
			}
			case COL_DB_TYPE:
			{
				// Null when there is no database entry; otherwise the type name, or "" for types
				// of zero or below.
				return db != null ? db.getIGDType()>0? IGDInterval.getIGDName(db.getIGDType()) : ""  : null;
			}
			case COL_DB_TEXT:
			{
				return db != null ? db.getComments() : null;
			}
		}
		
		return "";
	}
	
	/**
	 * Type and text columns on the database side fall through to String.class.
	 */
	public Class getColumnClass(int c)
	{
		switch (c)
		{
			case COL_WS_TOP:
			{
				return DoubleStatus.class;
			}
			case COL_WS_BASE:
			{
				return DoubleStatus.class;
			}
			case COL_WS_TYPE:
			{
				return StringStatus.class;
			}
			case COL_WS_TEXT:
			{
				return StringStatus.class;
			}
			case COL_ARROW:
			{
				return Boolean.class;
			}
			case COL_DB_TOP:
			{
				return Double.class;
			}
			case COL_DB_BASE:
			{
				return Double.class;
			}
		}
		return String.class;
	}
	
}
