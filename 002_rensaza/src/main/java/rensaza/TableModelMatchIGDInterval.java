/*
 * Pairs IGD interval zones from the ws side with db-side zones, row by row from a MatchData,
 * across twelve columns split by an arrow. Before building any cell, getValueAt sets displayUnits
 * on the top and base samples of each present zone to units, so depths render in the chosen unit.
 * Left-side text columns, including the conflict reason, are wrapped in StringStatus with the zone
 * status, while the right side returns plain values. setUpTable gives the left depth columns a
 * status-aware sample renderer and the right depth columns a plain one, both built with the
 * current units.
 */
package rensaza;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;
import rensaza.table.SampleRenderer;
import rensaza.table.SampleStatusRenderer;

import model2_1.IGDIntervalZone;
import model2_1.Sample;
import model2_1.WellInterp;
import model2_1.WsWell;

import util.MatchData;
import util.SB;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

class TableModelMatchIGDInterval extends AbstractTableModel	{

	static final int COL_WS_SAMPLE=0;
	static final int COL_DONOR_BASE=1;
	static final int COL_DONOR_SCHEME=2;
	static final int COL_DONOR_LEVEL=3;
	static final int COL_DONOR_ZONE=4;
	static final int COL_CONFLICT=5;
	static final int COL_ARROW=6;
	static final int COL_HOST_TOP=7;
	static final int COL_HOST_BASE=8;
	static final int COL_HOST_SCHEME=9;
	static final int COL_HOST_LEVEL=10;
	static final int COL_HOST_ZONE=11;
	
	static final String[] colTitles={
		"Top",
		"Base",
		"Scheme",
		"Level",
		"Interval",
		"Conflict",
		"",
		"Top",
		"Base",
		"Scheme",
		"Level",
		"Interval",
	};

	static final int[] colWidths={
		30,
		30,
		40,
		30,
		80,	//interval
		80,	//conflicts
		16,
		30,//depth top
		30,//depth base
		40,//scheme
		30,//level
		80,//interval
	};

	/**
	 * setUpTable passes the value held at that moment to the renderer constructors, while
	 * getValueAt reapplies it to the samples on every call.
	 */
	char units='M';
	WsWell wsWell;
	WellInterp wsInterp,dbInterp;
	int igdType;
	MatchData<IGDIntervalZone> data=new MatchData();

	public int getRowCount() { return data.size(); }
	public int getColumnCount() { return colTitles.length; }

	public Object getValueAt(int rowIndex,int columnIndex)	{
		
			
			MatchData.MatchPair m=data.get(rowIndex);
			if(m==null) return "";
			IGDIntervalZone ws=(IGDIntervalZone)m.getWs();
			IGDIntervalZone db=(IGDIntervalZone)m.getDb();

			// Both samples are dereferenced without a check, so every zone must have a top and a
			// base sample.
			if(ws!=null)	{
				ws.getTopSample().displayUnits=units;
				ws.getBaseSample().displayUnits=units;
			}
			if(db!=null)	{
				db.getTopSample().displayUnits=units;
				db.getBaseSample().displayUnits=units;
			}

				try	{
				switch(columnIndex)	{
				case COL_ARROW:
					// The arrow appears only when both zones exist and the ws zone is stored.
					return ws!=null && db!=null && ws.getStatus()==Sample.STORED;
					
				case COL_WS_SAMPLE:
					return ws==null?null:ws.getTopSample();
					
				case COL_DONOR_BASE:
					return ws==null?null:ws.getBaseSample();

				case COL_DONOR_SCHEME:
					return ws==null?null:new StringStatus(ws.getSchemeName(true),ws.getStatus());

				case COL_DONOR_LEVEL:
					return ws==null?null:new StringStatus(ws.getHierString(),ws.getStatus());
					
				case COL_DONOR_ZONE:
					return ws==null?null:ws;
					
				case COL_CONFLICT:
					// The conflict column shows the ws zone's conflict reason, drawn with its
					// status.
					return ws==null?null:new StringStatus(ws.getConflictReason(),ws.getStatus());
				
				case COL_HOST_TOP:
					return db!=null?db.getTopSample():null;

				case COL_HOST_BASE:
					return db!=null?db.getBaseSample():null;

				case COL_HOST_SCHEME:
					return db!=null?db.getSchemeName():null;

				case COL_HOST_LEVEL:
					return db!=null?db.getHierString():null;

				case COL_HOST_ZONE:
					return db==null?null:db;
				}
				} catch(Exception e)	{
					// A failure prints the trace and shows the exception message in the cell.
					e.printStackTrace();
					return e.getMessage();
				}
			return "";
	
	}

	/**
	 * These classes choose the default renderers; the four depth columns also get per-column
	 * renderers in setUpTable, which JTable uses before any class default.
	 */
	public Class getColumnClass(int c)	{
		switch(c)	{
		case COL_WS_SAMPLE:
		case COL_DONOR_BASE:
			return Sample.class;
			
		case COL_DONOR_SCHEME:
		case COL_DONOR_LEVEL:
		case COL_DONOR_ZONE:
		case COL_CONFLICT:
			return StringStatus.class;
		
		case COL_ARROW:
			return Boolean.class;
			
		case COL_HOST_TOP:
		case COL_HOST_BASE:
			return Sample.class;
			
		default:
			return String.class;
		}
	}

	/**
	 * No column is editable.
	 */
	public boolean isCellEditable(int row,int col)	{
		switch(col)	{
		default:
			return false;
		}
	}
	
	void setUpTable(JTable table)	{

			SB.setTableHeaderBold(table);
		
		TableColumnModel tcm=table.getTableHeader().getColumnModel();

		//set the table headers and the preferred widths
		for(int i=0; i<tcm.getColumnCount(); ++i)	{
			// The loop is bounded by the column model's count, which must not exceed the twelve
			// titles and widths.
			tcm.getColumn(i).setHeaderValue(colTitles[i]);
			tcm.getColumn(i).setPreferredWidth(colWidths[i]);
		}
		
		tcm.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);

		// One renderer instance, showing units and labels, is shared by both ws depth columns.
		SampleStatusRenderer ssr=new SampleStatusRenderer(units);
		ssr.setShowUnits(true);
		ssr.setShowLabels(true);
		tcm.getColumn(COL_WS_SAMPLE).setCellRenderer(ssr);
		tcm.getColumn(COL_DONOR_BASE).setCellRenderer(ssr);
		// The db depth columns get a separate renderer with the same unit and label settings.
		SampleRenderer sr=new SampleRenderer(units);
		sr.setShowUnits(true);
		sr.setShowLabels(true);
		tcm.getColumn(COL_HOST_TOP).setCellRenderer(sr);
		tcm.getColumn(COL_HOST_BASE).setCellRenderer(sr);
		table.setDefaultRenderer(StringStatus.class,new SbugsStatusRenderer());
		table.setDefaultRenderer(Boolean.class,new ArrowCellRenderer());
		// Reordering is disabled so the per-column renderers stay on the columns the constants
		// name.
		table.getTableHeader().setReorderingAllowed(false);
	
	}
	
}
