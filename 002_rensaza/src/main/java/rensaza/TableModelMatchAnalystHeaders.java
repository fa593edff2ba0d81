/*
 * Builds a Swing table that lines up analyst headers from the ws side against their db-side
 * counterparts, one MatchData pair per row, with an arrow column between the two halves.
 * getValueAt turns each side's AnalystHeader into analyst/number text and scheme names. It looks
 * the scheme names up through wssbdb for the left columns and dbsbdb for the right. Both must be
 * set, and data filled, before the table asks for values. The left-side cells carry the header
 * status in a StringStatus, and setupTable registers SbugsStatusRenderer to draw that status and
 * ArrowCellRenderer to draw the Boolean arrow column.
 */
package rensaza;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;

import model2_1.AnalystHeader;
import model2_1.EnvScheme;
import model2_1.SBdb;
import model2_1.Well;

import util.MatchData;
import util.SB;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

class TableModelMatchAnalystHeaders
	extends AbstractTableModel	{
	Well well;
	int rowCount=0;
	/**
	 * Titles are indexed by the COL_ constants, so their order must match; index 3 is the blank
	 * header over the arrow.
	 */
	static String[] colTitle={"Analyst/No.","Environment Scheme","Abundance Scheme","","Analyst/No.","Environment Scheme","Abundance Scheme"};
	static final int COL_WS_ANALYST=0;
	static final int COL_WS_ENVSCH=1;
	static final int COL_WS_ABNSCH=2;
	static final int COL_ARROW=3;
	static final int COL_DB_ANALYST=4;
	static final int COL_DB_ENVSCH=5;
	static final int COL_DB_ABNSCH=6;

	/**
	 * Widths use the same indexes; the arrow width of 16 is also used as a hard maximum in
	 * setupTable.
	 */
	static int colWidths[]={25,30,30,16,25,30,30};
	MatchData data=new MatchData();

	/**
	 * dbsbdb resolves scheme ids for the right-hand columns and wssbdb for the left; neither is
	 * assigned here.
	 */
	SBdb dbsbdb,wssbdb;

	public int getColumnCount() { return colTitle.length; }

	public int getRowCount() { return data.size(); }
	
	public Object getValueAt(int rowIndex,int columnIndex)	{
		
			
			MatchData.MatchPair m=data.get(rowIndex);
			// A row without a pair renders as an empty cell instead of failing.
			if(m==null) return "";
			AnalystHeader ws=(AnalystHeader)m.getWs();
			AnalystHeader db=(AnalystHeader)m.getDb();
			
				try	{
				switch(columnIndex)	{
				case COL_WS_ENVSCH:
					if(ws==null) return "";
					// A scheme id of zero or less means no scheme: the cell stays blank but still
					// carries the header status.
					if(ws.getEnvSchID()<=0) return new StringStatus("",ws.getStatus());
					return new StringStatus(wssbdb.getEnvScheme(ws.getEnvSchID()).getLink().toString(),ws.getStatus());

				case COL_WS_ABNSCH:
					if(ws==null) return null;
					if(ws.getAbnSchID()<=0) return new StringStatus("",ws.getStatus());
					return new StringStatus(wssbdb.getAbnScheme(ws.getAbnSchID(),false).getLink().toString(),ws.getStatus());

				case COL_WS_ANALYST:
					return ws==null?null:new StringStatus(ws.getAnalyst()+"/"+ws.getAnalyNumber(),ws.getStatus());

				case COL_DB_ANALYST:
					return db==null?"":db.getAnalyst()+"/"+db.getAnalyNumber();

				case COL_DB_ENVSCH:
					if(db==null) return "";
					if(db.getEnvSchID()<=0) return "";
					// A null lookup is shown as an error text with the id, for example id 7 gives
					// "Error getting scheme: 7".
					EnvScheme s=dbsbdb.getEnvScheme(db.getEnvSchID());
					if(s!=null) return s.toString();
					return "Error getting scheme: "+db.getEnvSchID();

				case COL_DB_ABNSCH:
					return db==null?"":dbsbdb.getAbnScheme(db.getAbnSchID(),false);

				case COL_ARROW:
					// The arrow depends only on the ws side being present, not on whether a db
					// match exists.
					if(ws==null) return false;
					return true;

				}
				} catch(Exception e)	{
					// Any lookup failure is printed and its message becomes the cell text, so one
					// bad row does not stop the table painting.
					e.printStackTrace();
					return e.getMessage();
				}
			return "";
	
	}

	/**
	 * These classes choose the renderers registered in setupTable: StringStatus cells get the
	 * status renderer and Boolean cells get the arrow.
	 */
	public Class getColumnClass				(int c)						{
		switch(c)	{
		case COL_ARROW:  return Boolean.class;
		case COL_DB_ENVSCH:
		case COL_DB_ABNSCH:
		case COL_DB_ANALYST: return String.class;
		case COL_WS_ANALYST:
		case COL_WS_ENVSCH:
		case COL_WS_ABNSCH: return StringStatus.class;
		}
		return Object.class;
	}



	public void setupTable(JTable table)	
	{
			SB.setTableHeaderBold(table);
		
		TableColumnModel tcm=table.getTableHeader().getColumnModel();

		// Capping the arrow column keeps it narrow when the table is resized.
		tcm.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);
		
		for(int i=0; i<getColumnCount(); ++i)	{
			tcm.getColumn(i).setHeaderValue(colTitle[i]);
			tcm.getColumn(i).setPreferredWidth(colWidths[i]);
		}

		table.setDefaultRenderer(StringStatus.class,new SbugsStatusRenderer());
		table.setDefaultRenderer(Boolean.class,new ArrowCellRenderer());

	}


}
