/*
 * Pairs the points of a ws casing with those of an optional db casing and shows depth and diameter
 * on each side of an arrow column. init must run before the table is shown, because it loads both
 * point lists into the MatchData that supplies every row. Depths are converted by
 * DepthUtils.convFromM into the units character for display. The left depth also carries the point
 * status in a DoubleStatus.
 */
package rensaza;

import java.sql.SQLException;

import javax.swing.table.AbstractTableModel;

import model2_1.Casing;
import model2_1.CasingPoint;

import util.DepthUtils;
import util.MatchData;
import util.SBException;
import util.status.DoubleStatus;
import util.status.SbugsStatus;
import util.status.StringStatus;

class TableModelMatchCasing extends AbstractTableModel	{
	static final int COL_DONOR_DEPTH=0;
	static final int COL_DONOR_DIAM=1;
	static final int COL_ARROW=2;
	static final int COL_HOST_DEPTH=3;
	static final int COL_HOST_DIAM=4;
	
	static final String[] colTitles={"Depth","Diam","",
									"Depth","Diam"};
	static final int[] colWidths={30,40,16,
									30,40};
	/**
	 * units has no initial value here, so the caller sets it before rows are displayed.
	 */
	char units;
	MatchData data=new MatchData();
	
	void init(Casing ws,Casing db) throws SBException, SQLException	{
			// Without a db casing, null is passed as its list, so rows hold only ws points.
			data.init(ws.getList(),db!=null?db.getList():null);
	}

	public int getRowCount() { return data.size(); }
	public int getColumnCount() { return colTitles.length; }

	public Object getValueAt(int rowIndex,int columnIndex)	{
		
			
			MatchData.MatchPair m=data.get(rowIndex);
			if(m==null) return "";
			CasingPoint ws=(CasingPoint)m.getWs();
			CasingPoint db=(CasingPoint)m.getDb();

			switch(columnIndex)	{
			case COL_DONOR_DEPTH:
				return ws!=null?new DoubleStatus(Double.valueOf(DepthUtils.convFromM(ws.getDepth(),units)),ws.getStatus()):null;
			
			case COL_DONOR_DIAM:
				// The diameter cells return the whole point, so what appears depends on the
				// renderer chosen for the column class.
				return ws!=null?ws:null;
			
			case COL_HOST_DEPTH:
				return db!=null?Double.valueOf(DepthUtils.convFromM(db.getDepth(),units)):null;
			
			case COL_HOST_DIAM:
				return db!=null?db:null;
			
			case COL_ARROW:
				// The arrow appears only when both points exist and the ws point is stored.
				return new Boolean(ws!=null && db!=null && ws.getStatus()==SbugsStatus.STORED);
			
			}
			return "";
	
	}

	public Class getColumnClass(int c)	{
		switch(c)	{
		case COL_ARROW:
			return Boolean.class;
		case COL_DONOR_DEPTH:
			return DoubleStatus.class;
		case COL_DONOR_DIAM:
			return StringStatus.class;
		case COL_HOST_DEPTH:
			return Double.class;
			
		case COL_HOST_DIAM:
			return String.class;

		default:
			return CasingPoint.class;
		}
	}
	
	
}
