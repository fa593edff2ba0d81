/*
 * Presents a list of genera as table rows showing category mnemonic, genus, display name and
 * species count. Only the Genus objects are kept in the list; the species count is fetched from
 * the SBdb given to the constructor each time that cell is read. The column titles, default widths
 * and preference keys are handed to TableModelSB, whose init is run by setupTable.
 */
package rensaza;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JTable;

import model2_1.Genus;
import model2_1.SBdb;

class GenusTableModel extends TableModelSB
    {
    final private static String[] columnTitles = 
	{ "Category", "Genus", "Name", "No. Species"};
    final private static int[] defaultColumnWidths = { 40, 60, 60 , 30 };
    /**
     * Row order is list order, so getGenus(index) and getValueAt(row, …) refer to the same genus
     * for a given row number.
     */
    final List<Genus> genera = new LinkedList<>();
    private final static int COL_CAT = 0, COL_GENUS = 1, COL_NAME = 2, COL_NSPECIES = 3;
    private final SBdb sbdb;

    GenusTableModel(SBdb sbdb)
	{
	this.sbdb = sbdb;
	}

    public int getRowCount() 
	{ 
	return genera.size(); 
	}

    public int getColumnCount() 
	{ 
	return columnTitles.length; 
	}

    public Object getValueAt(int row, int col)
	{
	Genus taxon = genera.get(row);
	switch (col)
	    {
	    case COL_CAT:
		return taxon.getCategory().getMnem();
	    case COL_GENUS:
		return taxon.getGenus();
	    case COL_NAME:
		return taxon.toString();
	    case COL_NSPECIES:
		// Counts of zero or less come back as null so the cell shows blank rather than 0.
		// getColumnClass reports Integer for this column, so it renders and sorts as a number.
		int n = sbdb.getNTaxa(taxon.getGenID());
		return ((n > 0)? n: null);
	    }
	return null;
	}

    @Override
    public Class<?> getColumnClass(int col)
	{
	switch (col)
	    {
	    case COL_NSPECIES:
		return Integer.class;
	    default: return String.class;
	    }
	}
	
    @Override
    public String getPrefString() 
	{ 
	return "TMGENUS"; 
	}
    
    @Override
    public String getPrefOrderString()
	{
	return "TOGENUS";
	}

    @Override
    public String getAutoResizeString()
	{
	return "TARGENUS";
	}
    
    @Override
    public int[] getDefaultColumnWidths() 
	{ 
	return defaultColumnWidths; 
	}

    @Override
    public String[] getColumnTitles() 
	{ 
	return columnTitles; 
	}

    @Override
    public void setupTable(JTable table, SBdb sbdb)
	{
	init(table, sbdb);
	}
	
    Genus getGenus(int index)
	{
	return genera.get(index);
	}
    }
