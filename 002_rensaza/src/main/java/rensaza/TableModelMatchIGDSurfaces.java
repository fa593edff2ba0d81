/*
 * Serves a Swing table that lists the workspace surfaces picked in wells that belong to a sequence
 * IGD scheme, each beside the surface it is linked to. setSurfaces must run first. It stores the
 * scheme, resets occurrence counts, walks every well's interpretations and their picks, and
 * collects each distinct scheme surface while counting its picks. linkSurfaces then pairs unit
 * bases and surfaces with those of the scheme's linked scheme by name. setUpTable puts a combo
 * editor in the host-name column, and setValueAt uses it to change a link and then refresh the
 * scheme's status and observers.
 */
package rensaza;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;

import model2_1.IGDScheme;
import model2_1.IGDUnitBase;
import model2_1.SBdb;
import model2_1.SQPick;
import model2_1.Surface;
import model2_1.Well;
import model2_1.WellInterp;

import util.SB;
import util.SBException;
import util.status.DoubleStatus;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

public class TableModelMatchIGDSurfaces extends AbstractTableModel
{	
	
	
	/**
	 * Model column indices: 0 to 3 describe the workspace surface, 4 shows the link state and 5 to
	 * 7 describe the linked surface. They also index colTitles and colWidths.
	 */
	static final int COL_DONOR_NAME = 0;
	static final int COL_DONOR_TYPE = 1;
	static final int COL_DONOR_AGE = 2;
	static final int COL_DONOR_OCCS = 3;
	static final int COL_ARROW = 4;
	static final int COL_HOST_NAME = 5;
	static final int COL_HOST_TYPE = 6;
	static final int COL_HOST_AGE = 7;

	/**
	 * setUpTable reads both arrays by column number, and getColumnCount returns colTitles.length,
	 * so both arrays need one entry per column in COL_* order.
	 */
	String[] colTitles = {"Surface","Type","Age","Occs","","Surface","Type","Age"};
	int [] colWidths   = {100,30,30,10,16,100,30,30};

	
	char units = 'M';
	/**
	 * Stays null until setSurfaces accepts a scheme, and setValueAt dereferences it.
	 */
	IGDScheme wsScheme = null;
	/**
	 * Replaced by a new list on each setSurfaces call, so rows follow the order in which each
	 * surface is first met among the picks.
	 */
	LinkedList<Surface> surfaces = new LinkedList<Surface>(); //Holds the unique surfaces from the ws picks
	

	public int getRowCount() 
	{ return surfaces.size();}
	public int getColumnCount() 
	{ return colTitles.length;}
	/**
	 * Donor cells wrap their value with the surface status so the status renderer can colour them.
	 * Host cells are null when there is no link. Any exception is printed and its message becomes
	 * the cell text.
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Surface surface = surfaces.get(rowIndex);
		
		try {
			switch (columnIndex)
			{
				case COL_DONOR_NAME:
				{
					return new StringStatus(surface.getName(), surface.getStatus());
				}
				case COL_DONOR_TYPE:
				{
					return new StringStatus(surface.getTypeString(), surface.getStatus());
				}
				case COL_DONOR_AGE:
				{
					return new DoubleStatus(surface.getAge(), surface.getStatus());
				}
				case COL_DONOR_OCCS:
				{
					// Count set by setSurfaces: the total picks of this surface across the whole
					// workspace.
					return surface.getNoccs(false);
				}
				case COL_ARROW:
				{
					// The shared Boolean constants are drawn by the ArrowCellRenderer that
					// setUpTable registers for Boolean.class.
					return surface.getLink() != null? TableModelSB.linked : TableModelSB.unlinked;
				}
				case COL_HOST_NAME:
				{
					// Returns the linked Surface object itself, so the value matches the combo
					// editor's items and is drawn by ComboCellRenderer.
					return surface.getLink() != null ? surface.getLink() : null;
				}
				case COL_HOST_TYPE:
				{
					return surface.getLink() != null ? surface.getLink().getTypeString() : null;
				}
				case COL_HOST_AGE:
				{
					return surface.getLink() != null ? surface.getLink().getAge() : null;
				}
				
			}
		}
		catch(Exception e){e.printStackTrace(); return e.getMessage();}
		
		return "";
	}
	
	/**
	 * The class picks the table's default renderer: StringStatus and DoubleStatus columns get
	 * SbugsStatusRenderer, and Boolean gets the arrow renderer.
	 */
	public Class getColumnClass(int c)
	{
		switch (c)
		{
			case COL_DONOR_NAME:
			{
				return StringStatus.class;
			}
			case COL_DONOR_TYPE:
			{
				return StringStatus.class;
			}
			case COL_DONOR_AGE:
			{
				return DoubleStatus.class;
			}
			case COL_DONOR_OCCS:
			{
				return String.class;
			}
			case COL_ARROW:
			{
				return Boolean.class;
			}
			case COL_HOST_NAME:
			{
				return Surface.class;
			}
			case COL_HOST_TYPE:
			{
				return String.class;
			}
			case COL_HOST_AGE:
			{
				return Double.class;
			}
		}
		return String.class;
	}

	/**
	 * Only the host surface can be edited, through the combo editor set in setUpTable.
	 */
	public boolean isCellEditable(int row, int col)
	{
		switch (col)
		{
			case COL_HOST_NAME:
			{
				return true;
			}
			default:
			{
				return false;
			}
		}
	}
	
	
	/**
	 * The combo's chosen Surface, or null to unlink, becomes the row's link. The scheme then
	 * recomputes status and notifies observers. Any exception, such as obj not being a Surface, is
	 * printed and the edit is dropped.
	 */
	public void setValueAt(Object obj, int row, int col)
	{
		Surface selected;
		
		switch (col)
		{
			case COL_HOST_NAME:
			{
				try {
					selected =  surfaces.get(row);
					selected.setLink(obj!=null? (Surface)obj : null);
					wsScheme.updateStatus();
					wsScheme.notifyObservers();
				}
				catch(Exception e){e.printStackTrace(); return;}
			}
		}
	}
	
	
	/**
	 * Titles and widths are set for every column in the header's model, so the table must not have
	 * more columns than colTitles. Disabling reordering keeps view positions equal to the COL_*
	 * indices used here.
	 */
	void setUpTable(JTable table, JComboBox combo)
	{
		SB.setTableHeaderBold(table);
		
		TableColumnModel columnModel = table.getTableHeader().getColumnModel();
		for (int i=0; i<columnModel.getColumnCount(); ++i)
		{
			columnModel.getColumn(i).setHeaderValue(colTitles[i]);
			columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
		}
		columnModel.getColumn(TableModelMatchIGDSurfaces.COL_ARROW).setMaxWidth(colWidths[TableModelMatchIGDSurfaces.COL_ARROW]);
		columnModel.getColumn(TableModelMatchIGDSurfaces.COL_HOST_NAME).setCellEditor(new DefaultCellEditor(combo));			
		columnModel.getColumn(TableModelMatchIGDSurfaces.COL_HOST_NAME).setCellRenderer(new ComboCellRenderer());
			
		table.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
		table.setDefaultRenderer(DoubleStatus.class, new SbugsStatusRenderer());
		table.setDefaultRenderer(  Boolean.class, new ArrowCellRenderer());	
		table.getTableHeader().setReorderingAllowed(false); //Prevent dragging.
	}

	
	
	/**
	 * Throws SBException unless the scheme's IGD type is 10. Example: a scheme surface picked in
	 * two interpretations of one well and in one interpretation of another ends with noccs 3 and
	 * appears as a single row.
	 */
	void setSurfaces(IGDScheme scheme, SBdb ws ) throws SBException, SQLException
	{			
		int igdType = scheme.getIGDType();
	
		
		//Only sequence schemes (type 10) are handled here.
		if (igdType == 10)
		{
			
			if (scheme != null)
			 this.wsScheme = scheme;
			else
			 throw new SBException("No workspace scheme available for this data type: " + igdType);
		}
		else
		{
			throw new SBException("IGD type not sequence in TableModelMatchSurfaces.setSurfaces");
				
		}
		
		
		// Clears earlier rows before the rescan.
		surfaces = new LinkedList<Surface>();
		
		//Zero occurance count in the scheme's surface objects
		for (Surface surface : scheme.getSurfaces())
			surface.setNoccs(0);
		
		//Loop through all the pick objects, search for surfaces in the given scheme
		//Store them in member list and increment their occurance count (ttl for entire workspace)
		Iterator<Well> it = ws.getWellIterator();
		Well well;
		WellInterp interp;
		List<SQPick> picks;
		
		while (it.hasNext())
		{
			well = it.next();
			
			Iterator<WellInterp> iit = well.getInterpIterator();
			
			while(iit.hasNext())
			{
				interp = iit.next();
				picks = interp.getSQPicks();
				
				for (SQPick pick : picks)
				{
					Surface s = pick.getSurface();
					// Picks whose surface is not in this scheme are neither counted nor listed.
					if (scheme.getSurfaces().contains(s))
					{
						s.setNoccs( s.getNoccs(false) + 1 );
						// Each surface is listed once however many picks refer to it.
						if (!surfaces.contains(s))
							surfaces.add(s);	
					}
				}
			}
		}
		
		scheme.updateStatus();  	//Force an update here to include the status of this table as well
		
	}
	
	
	/**
	 * Returns at once when the scheme has no linked scheme. A unit base keeps its link only if the
	 * link points into the linked scheme and that scheme still holds the unit id. Otherwise it is
	 * relinked by name, which may give null.
	 */
	void linkSurfaces(IGDScheme wsScheme) throws SQLException,SBException
	{	
		if (wsScheme.getLink() == null)
			return;
		
		//Link unit bases - stored in list in IGD master.
		for (IGDUnitBase unit : wsScheme.getUnitBases())
		{			
			//If there's no link, a link to another scheme, or we can't redirect to the given id, pair by name
			if (unit.getLink() == null || unit.getLink().getSchID() != wsScheme.getLink().getID() || wsScheme.getLink().findUnitBase(unit.getLink().getUnitID()) == null)
				unit.setLink(wsScheme.getLink().findUnitBase(unit.getName()), null);
		}
		
		//Link surfaces from the pick file.
		Surface dbSurface;
		
		// Each surface tries three lookups in turn: name and type, then name with underscores as
		// spaces and type (for example "Top_Chalk" becomes "Top Chalk"), then name alone.
		for (Surface surface : surfaces)
		{		
			String surfaceName = surface.getName();
			dbSurface = wsScheme.getLink().getSurface(surfaceName, surface.getType());
			
			//Try again with spaces instead of underscores
			if (dbSurface == null && surfaceName.contains("_"))
				dbSurface = wsScheme.getLink().getSurface(surfaceName.replace("_", " "), surface.getType());
			
			//Try again with no type
			if (dbSurface == null)
			{
				dbSurface = wsScheme.getLink().getSurface(surfaceName);
				//Change type if required.
				if (dbSurface != null && dbSurface.getType() != surface.getType())
				{
					// Adopts the host's type so the pair agree when the match came from a
					// name-only lookup.
					surface.setType(dbSurface.getType());
				}
			}
				
			// Overwrites any earlier link, with null when all three lookups fail.
			surface.setLink(dbSurface);
		}
		
		wsScheme.updateStatus(); //May have got some links, must update status.
	}	
	
}
