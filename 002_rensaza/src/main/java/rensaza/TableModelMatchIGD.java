/*
 * Lists IGD schemes, one per row, showing each scheme's type and name beside the scheme it is
 * linked to. The donor cells are wrapped in StringStatus so that the SbugsStatusRenderer installed
 * by setUpTable can show the scheme status. The host column returns the linked IGDScheme itself.
 * The arrow column is true only when such a link exists. No cell is editable, so the model only
 * reads links from the schemes.
 */
package rensaza;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;

import model2_1.IGDInterval;
import model2_1.IGDScheme;

import util.SB;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

class TableModelMatchIGD extends AbstractTableModel	{

	static final int COL_DONOR_TYPE=0;
	static final int COL_DONOR_SCHEME=1;
	static final int COL_ARROW=2;
	static final int COL_HOST_SCHEME=3;
	
	static final String[] colTitles={
		"Type",
		"Scheme",
		"",
		" Matching Scheme"
	};

	static final int[] colWidths={
		60,
		100,
		16,
		100
	};

	/**
	 * get walks the linked list, so the cost of each cell lookup grows with the row index.
	 */
	List<IGDScheme> list=new LinkedList();

	public int getRowCount() { return list.size(); }
	public int getColumnCount() { return colTitles.length; }

	public Object getValueAt(int rowIndex,int columnIndex)	{
		
			
			// Rows come straight from the list, with no match pairing as in the other match
			// models.
			IGDScheme scheme=list.get(rowIndex);
			
				try	{
				switch(columnIndex)	{
				case COL_DONOR_TYPE:
					return new StringStatus(IGDInterval.getIGDName(scheme.getIGDType()),scheme.getStatus());

				case COL_DONOR_SCHEME:
					return new StringStatus(scheme.toString(),scheme.getStatus());

				case COL_HOST_SCHEME:
					// Null when the scheme has no link.
					return scheme.getLink();

				case COL_ARROW:
					return scheme.getLink()==null?false:true;

				}
				} catch(Exception e)	{
					// A failure prints the trace and shows the exception message in the cell.
					e.printStackTrace();
					return e.getMessage();
				}
			return "";
	
	}

	public void setValueAt(Object object,int rowIndex,int columnIndex)	{
		
			IGDScheme scheme=list.get(rowIndex);
			
				try	{
				switch(columnIndex)	{

				}
				} catch(Exception e)	{
					e.printStackTrace();
				}
		
	}

	public Class getColumnClass(int c)	{
		switch(c)	{
		case COL_DONOR_SCHEME:
		case COL_DONOR_TYPE:
			return StringStatus.class;
			
		case COL_HOST_SCHEME:
			return IGDScheme.class;
			
		case COL_ARROW:
			return Boolean.class;
			
		default:
			return String.class;
		}
	}

	public boolean isCellEditable(int row,int column)	{
		return false;
	}
	
	void setUpTable(JTable table)	{

			SB.setTableHeaderBold(table);
		
		TableColumnModel tcm=table.getTableHeader().getColumnModel();

		// Index 2 is COL_ARROW, so this caps the arrow column.
		tcm.getColumn(2).setMaxWidth(colWidths[2]);
		
		//set the table headers and the preferred widths
		for(int i=0; i<tcm.getColumnCount(); ++i)	{
			// The loop runs over the column model's count, which must not exceed the four titles
			// and widths.
			tcm.getColumn(i).setHeaderValue(colTitles[i]);
			tcm.getColumn(i).setPreferredWidth(colWidths[i]);
		}

		table.setDefaultRenderer(StringStatus.class,new SbugsStatusRenderer());
		table.setDefaultRenderer(Boolean.class,new ArrowCellRenderer());
		// Reordering is disabled so view indexes keep matching the column constants.
		table.getTableHeader().setReorderingAllowed(false);
	}
	
}
