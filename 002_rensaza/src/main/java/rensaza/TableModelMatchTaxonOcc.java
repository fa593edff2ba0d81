/*
 * Backs a read-only table of workspace/database taxon occurrence pairs. Each side shows the
 * taxon's category mnemonic, the occurrence text without category, and a camera icon where an
 * image exists. Workspace cells carry status, and database cells are plain. hasImages scans every
 * pair and reports whether either side holds an image.
 */
package rensaza;

import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import model2_1.Sample;
import model2_1.TaxonOcc;

import util.MatchData;
import util.status.StringStatus;

/** Represents taxon occ */


class TableModelMatchTaxonOcc extends AbstractTableModel
{
	
	static final int COL_DONOR_CAT = 0;
	static final int COL_DONOR_OCC = 1;
	static final int COL_DONOR_IMAGE = 2;

	static final int COL_ARROW = 3;
	static final int COL_HOST_CAT = 4;
	static final int COL_HOST_OCC = 5;
	static final int COL_HOST_IMAGE = 6;

	static final String[] colTitles = {"Cat.","Taxon","Image","","Cat.","Taxon","Image"};
	static final int [] colWidths   = {40,   250,     20,      16,  40,   250,     20};
		
	char units = 'M';
	
	int rowHeight = -1;
	
	/**
	 * The raw MatchData is assigned to a typed field, so get still needs the cast in getValueAt.
	 */
	MatchData<TaxonOcc> data = new MatchData(); //Actual data is held in this class
	/**
	 * Loaded once per model from a classpath resource resolved through FrameRensaza, and shared by
	 * both image columns.
	 */
	ImageIcon camera = new ImageIcon(Toolkit.getDefaultToolkit().createImage
			(FrameRensaza.class.getResource("/resources/icon/cameraSmall.png")));
	/**
	 * Per-instance flags returned by the arrow column.
	 */
	Boolean linked = true;
	Boolean unlinked = false;
	
	
	public int getRowCount() 
	{ return data.size();}
	public int getColumnCount() 
	{ return colTitles.length;}
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		MatchData.MatchPair pair = (MatchData.MatchPair) data.get(rowIndex);

		if (pair == null)
			return "";
		
		TaxonOcc ws = (TaxonOcc)pair.getWs();
		TaxonOcc db = (TaxonOcc)pair.getDb();
		
		try 
		{
			switch (columnIndex)
			{
				case COL_DONOR_CAT:
				{
					return ws==null? null : new StringStatus(ws.getTaxon().getCatMnem(),ws.getStatus());
				}
				case COL_DONOR_OCC:
				{
					return ws==null? null : new StringStatus(ws.toStringNoCat(),ws.getStatus());
				}
				case COL_DONOR_IMAGE:
				{
					// The workspace side asks hasImageSet, while the host side and hasImages call
					// getImage.
					try {
						//Without a workspace occ this gives the same value as the arrow column.
						return ws == null ? unlinked : (ws.hasImageSet() ? camera : null);
					}
					catch (Exception e) {return e.getMessage();}
				}
				
				
				
				case COL_HOST_CAT:
				{
					// Host cells give "" rather than null when there is no database entry.
					return db != null ? db.getTaxon().getCatMnem() : "";
				}
				case COL_HOST_OCC:
				{
					return db != null ? db.toStringNoCat() : "";
				}
				case COL_HOST_IMAGE:
				{
					try {
						// No database entry gives "", and an entry without an image gives null.
						return db != null ? (db.getImage() != null ? camera : null) : "";
					}
					catch (Exception e) {return e.getMessage();}
				}
				
				case COL_ARROW:
				{
					return ws != null && db != null && ws.getStatus() == Sample.STORED
						? linked : unlinked; //Linked if there's a db member.
				}
			}
		}
		catch (Exception e)
		{e.printStackTrace(); return e.getMessage();}

		return "";
	}//--end getValueAt--
	
	/**
	 * Category and occurrence host columns fall through to String.class.
	 */
	public Class getColumnClass(int c)
	{
		switch (c)
		{
			case COL_DONOR_CAT:
			{
				return StringStatus.class;
			}
			case COL_DONOR_OCC:
			{
				return StringStatus.class;
			}
			case COL_DONOR_IMAGE:
			{
				return ImageIcon.class; 
			}
			
			
			case COL_HOST_IMAGE:
			{
				return ImageIcon.class;
			}
			
			case COL_ARROW:
			{
				return Boolean.class;
			}
		}
		return String.class;
	}
	
	//To determine if any images are in the data.
	boolean hasImages()
	{
		// Returns on the first pair with an image on either side. An exception from getImage is
		// printed and the scan moves on to the next pair.
		for (int i=0; i<data.size(); ++i)
		{
			MatchData.MatchPair pair = data.get(i);
			TaxonOcc ws = (TaxonOcc)pair.getWs();
			TaxonOcc db = (TaxonOcc)pair.getDb();
			
			try {
				if (ws != null && ws.getImage() != null)
					return true;
				
				if (db != null && db.getImage() != null)
					return true;
			}
			catch (Exception e)
			{System.out.println("Exception from image getting in DialogMatchTaxonOcc: " + e.getMessage());}
		}
		
		return false; 
	}
}//----------------END class TableModelMatchTaxonOcc----------------
