/*
 * Pairs Biocom records from the ws side with db-side records, row by row from a MatchData, and
 * shows sample range, analyst and text on each side of an arrow. Before any cell is built,
 * getValueAt copies the model's units onto displayUnits of every present top and base Sample, so
 * depths appear in the chosen unit. Left-side text cells are wrapped in StringStatus to carry the
 * record status. The arrow is true only when both sides exist and the ws record is stored.
 */
package rensaza;

import javax.swing.table.AbstractTableModel;

import model2_1.Biocom;
import model2_1.Sample;

import util.MatchData;
import util.status.StringStatus;

class TableModelMatchBiocom extends AbstractTableModel	{
	static final int COL_WS_SAMPLE_FROM=0;
	static final int COL_WS_SAMPLE_TO=1;
	static final int COL_WS_ANALYST=2;
	static final int COL_WS_TEXT=3;
	static final int COL_ARROW=4;
	static final int COL_DB_SAMPLE_FROM=5;
	static final int COL_DB_SAMPLE_TO=6;
	static final int COL_DB_ANALYST=7;
	static final int COL_DB_TEXT=8;
	
	static final String[] colTitles={"From","To","Analyst","Text",
									"",
									"From","To","Analyst","Text"};
	static final int[] colWidths={30,30,20,70,
						16,
						30,30,20,70};
	
	/**
	 * Because getValueAt reapplies this to the samples on every call, a change takes effect the
	 * next time cells are fetched.
	 */
	char units='M';
	MatchData data=new MatchData();
	
	public int getRowCount() { return data.size(); }
	public int getColumnCount() { return colTitles.length; }

	public Object getValueAt(int rowIndex,int columnIndex)	{
		
			
			MatchData.MatchPair m=data.get(rowIndex);
			if(m==null) return "";
			Biocom ws=(Biocom)m.getWs();
			Biocom db=(Biocom)m.getDb();

			// The base sample may be null and is checked; the top sample is used without a check.
			if(ws!=null)	{
				ws.getTopSample().displayUnits=units;
				if(ws.getBaseSample()!=null)	ws.getBaseSample().displayUnits=units;
			}
			if(db!=null)	{
				db.getTopSample().displayUnits=units;
				if(db.getBaseSample()!=null)	db.getBaseSample().displayUnits=units;
			}

			try	{
			switch(columnIndex)	{
			case COL_ARROW:
				// For example, a pair with both records present but a ws status other than
				// Sample.STORED shows no arrow.
				return new Boolean(ws!=null && db!=null && ws.getStatus()==Sample.STORED);
				
			case COL_WS_ANALYST:
				return ws==null?null:new StringStatus(ws.getAnalystString(),ws.getStatus());
				
			case COL_WS_TEXT:
				return ws==null?null:new StringStatus(ws.getText(),ws.getStatus());
				
			case COL_WS_SAMPLE_FROM:
				return ws==null ?null: ws.getTopSample();
				
			case COL_WS_SAMPLE_TO:
				return ws==null?null:  ws.getBaseSample();

			case COL_DB_ANALYST:
				return db!=null?db.getAnalystString():null;

			case COL_DB_TEXT:
				return db!=null?db.getText():null;

			case COL_DB_SAMPLE_FROM:
				return db!=null?db.getTopSample().toString():null;

			case COL_DB_SAMPLE_TO:
				// Gives null when there is no db record or when it has no base sample; otherwise
				// gives the base sample's text.
				return db==null?null: db.getBaseSample()==null ?null : db.getBaseSample().toString();

			}
			} catch(Exception e)	{
				// A failure prints the trace and shows the exception message in the cell.
				e.printStackTrace();
				return e.getMessage();
			}
			return "";
	
	}

	public Class getColumnClass(int c)	{
		switch(c)	{
		case COL_ARROW:
			return Boolean.class;
			
		case COL_WS_ANALYST:
		case COL_WS_TEXT:
			return StringStatus.class;

		case COL_WS_SAMPLE_FROM:
		case COL_WS_SAMPLE_TO:
		case COL_DB_SAMPLE_FROM:
		case COL_DB_SAMPLE_TO:
			return Sample.class;

		// The default case covers the db analyst and text columns.
		default: return String.class;
		}
	}
	
	
}
