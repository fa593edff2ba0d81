/*
 * Maps each donor Category to a host Category chosen by the user, using parallel arrays indexed by
 * row. setSize allocates all four arrays at once and discards earlier mappings, after which the
 * caller fills donorCat and occs. Until that happens the table reports no rows. Only the host ID
 * column is editable: the combo box editor installed by setupTable hands back a mnemonic, which
 * setValueAt resolves through db. The arrow and name columns follow from whether a host is set.
 */
package rensaza;

import java.sql.SQLException;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;

import model2_1.Category;
import model2_1.SBdb;

class TableModelMatchCategories
	extends AbstractTableModel	{
	/**
	 * All four arrays share the row index, and donorCat's length is the row count.
	 */
	Category[] donorCat,hostCat;
	String[] hostDescription;
	int[] occs;
	static String[] colTitles={"Donor Cat.","Occs","","Host Cat.","Name"};
	static int[] colWidths={40,30,16,40,80};
	
	final static int COL_DONORID=0;
	final static int COL_OCCS=1;
	final static int COL_ARROW=2;
	final static int COL_HOSTID=3;
	final static int COL_NAME=4;
	JComboBox categoryComboBox=new JComboBox();
	SBdb db;

	public int getColumnCount() { return colTitles.length; }
	/**
	 * Before setSize runs, donorCat is null and the table is empty.
	 */
	public int getRowCount() { if(donorCat==null) return 0; return donorCat.length; }

	/**
	 * New arrays start with null categories and zero occurrence counts, so every host mapping is
	 * cleared.
	 */
	public void setSize(int i){
		donorCat=new Category[i];
		occs=new int[i];
		hostCat=new Category[i];
		hostDescription=new String[i];
	}

	public Object getValueAt(int row,int col)	{
		switch(col)	{
		case COL_DONORID:
			// Every donorCat entry must be filled before display, because its mnemonic is read
			// directly.
			return donorCat[row].getMnem();

		case COL_OCCS:
			return new Integer(occs[row]);
			
		case COL_ARROW:
			// The arrow shows once a host category has been chosen for the row.
			return new Boolean(hostCat[row]!=null);
			
		case COL_HOSTID:
			return hostCat[row];
			
		case COL_NAME:
			return hostCat[row]!=null?hostCat[row].getName():null;

		}
		return "";
	}

	public void setValueAt(Object obj,int row,int col)	{
		switch(col)	{
		case COL_HOSTID:
			try	{
				// A null selection clears the mapping; otherwise the category is looked up by
				// mnemonic, and on an SQL error the error is shown and the old host stays.
				String mnem=(String)obj;
				if(mnem==null) hostCat[row]=null;
				else hostCat[row]=db.getCategory(mnem);
			} catch(SQLException sql)	{
				FrameRensaza.showStackError("SQL Error",sql,db);
			}
		}
	}

	public Class getColumnClass(int c)					{
		switch(c)	{
		case COL_DONORID: return String.class;
		case COL_OCCS: return Integer.class;
		case COL_ARROW: return Boolean.class;
		case COL_HOSTID: return String.class;
		case COL_NAME: return String.class;
		}
		return Object.class;
	}
	public boolean isCellEditable(int row,int col)					{
		switch(col)	{
		case COL_HOSTID:
			return true;
		}
		return false;
	}
	public void setupTable(JTable table){
		TableColumnModel tcm=table.getColumnModel();
		for(int i=0; i<colTitles.length; ++i)	{
			tcm.getColumn(i).setHeaderValue(colTitles[i]);
			tcm.getColumn(i).setPreferredWidth(colWidths[i]);
		}

		// The editor uses the shared categoryComboBox, which is not filled with items here.
		TableColumn hostIDColumn = table.getColumnModel().getColumn(COL_HOSTID);

		//Set up the editor for the Host ID column.
		hostIDColumn.setCellEditor(
			new DefaultCellEditor(categoryComboBox));

		// The host column holds a Category object, and its drawing comes from ComboCellRenderer.
		hostIDColumn.setCellRenderer(new ComboCellRenderer());

		tcm.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);
		//use the arrow cell renderer for the arrows
		tcm.getColumn(COL_ARROW).setCellRenderer(new ArrowCellRenderer());
		// Disabling reordering keeps view column i equal to model column i, which the index-based
		// setup and the COL_ constants rely on.
		table.getTableHeader().setReorderingAllowed(false);
	}
}
