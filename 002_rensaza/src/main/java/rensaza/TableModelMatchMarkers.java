/*
 * Backs a read-only table of workspace/database seismic marker pairs. init fills the MatchData
 * from the two marker lists, and the database side may be absent. Workspace depth cells carry
 * status and database ones do not. units has no initializer, so it must be assigned before rows
 * are shown.
 */
package rensaza;

import java.awt.Color;
import java.sql.SQLException;

import javax.swing.table.AbstractTableModel;

import model2_1.Markers;
import model2_1.SeismicMarker;

import util.DepthUtils;
import util.MatchData;
import util.SBException;
import util.status.DoubleStatus;
import util.status.SbugsStatus;
import util.status.StringStatus;

/** Markers model for match dialog */

class TableModelMatchMarkers extends AbstractTableModel
{
	
	static final int COL_WS_DEPTH = 0;
	static final int COL_WS_NAME = 1;
	static final int COL_WS_COLOUR = 2;
	static final int COL_ARROW = 3;
	static final int COL_DB_DEPTH = 4;
	static final int COL_DB_NAME = 5;
	static final int COL_DB_COLOUR = 6;

	static final String[] COL_TITLES = {"Depth","Name","Colour","","Depth","Name","Colour"};
	/**
	 * One width per column in COL_* order.
	 */
	static final int [] COL_WIDTHS   = {30,40,20,16,30,40,20};
	
	
	MatchData data = new MatchData(); //Actual data is held in this class
	char units;
	
	
	/**
	 * ws must be non-null. A null db passes a null second list, so pairs have only workspace
	 * entries.
	 */
	void init(Markers ws, Markers db) throws SBException, SQLException
	{
		data.init(ws.getList(), db!= null ?  db.getList() : null);
	}
	
	
	
	public int getRowCount() 
	{ return data.size();}
	public int getColumnCount() 
	{ return COL_TITLES.length;}
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		MatchData.MatchPair pair = data.get(rowIndex);

		if (pair == null)
			return "";
		
		SeismicMarker ws = (SeismicMarker)pair.getWs();
		SeismicMarker db = (SeismicMarker)pair.getDb();
		
		
		switch (columnIndex)
		{
			case COL_WS_DEPTH:
			{
				return ws!=null ? new DoubleStatus( DepthUtils.convFromM(ws.getDepth(),units), ws.getStatus() ) : null;
			}
			
			case COL_WS_NAME:
			{
				// The marker object itself is the cell value; no name string is taken from it
				// here.
				return ws != null ? ws : null;
			}
			
			case COL_WS_COLOUR:
			{
				return ws != null ? ws.getColour() : null;
			}
			
			case COL_ARROW:
			{
				// A new Boolean each call, true only when both markers exist and the workspace one
				// is STORED.
				return new Boolean(ws!= null && db != null && ws.getStatus() == SbugsStatus.STORED);
			}
			
			case COL_DB_DEPTH:
			{
				// Plain Double with no status, converted without a well type.
				return db!=null ? DepthUtils.convFromM(db.getDepth(),units) : null;
			}
			
			case COL_DB_NAME:
			{
				return db != null ? db : null;
			}
			
			case COL_DB_COLOUR:
			{
				return db != null ? db.getColour() : null;
			}
		
		}
		
		return "";
	}
	
	/**
	 * Columns outside the switch report SeismicMarker.class, not String.
	 */
	public Class getColumnClass(int c)
	{
		switch (c)
		{
			case COL_WS_DEPTH:
			{
				return DoubleStatus.class;
			}
			case COL_WS_NAME:
			{
				return StringStatus.class;
			}
			case COL_WS_COLOUR:
			{
				return Color.class;
			}
			
			case COL_ARROW:
			{
				return Boolean.class;
			}
			
			case COL_DB_DEPTH:
			{
				return Double.class;
			}
			
			case COL_DB_NAME:
			{
				return String.class;
			}
			
			case COL_DB_COLOUR:
			{
				return Color.class;
			}
		}
		
		return SeismicMarker.class;
	}	
}
