package ixtenix.core;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;
import java.util.Observer;

import model2_1.Audit;
import model2_1.SBdb;

import org.jdom2.Element;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;

/**
 * Template for a block: an ordered list of panel occurrences stored as rows of CHTBLOCKMBR keyed
 * by block_id. It observes each occurrence and re-flags itself as changed when one changes.
 */
public abstract class BlockTemplate extends ChartTemplateBase implements Observer
{
	private static final String TABLE_NAME    = "CHTBLOCK";
	private static final String TABLE_NAME_MBR= "CHTBLOCKMBR";
	private static final String TABLE_ID_FIELD= "block_id";

	private final BlockType type;
	private LinkedList<PanelOcc> panels;	//Master list of panel occurrences.
	private BlockTemplate link;

	BlockTemplate(ChartManager manager,
			int ID, BlockType type, String descr, String comments,
			int projID, Audit audit, int acm)
	{
		super(manager, ID, descr, comments, projID, audit, TABLE_NAME, TABLE_ID_FIELD, acm);
		this.type = type;
		// Only an unsaved template (ID 0) gets an empty list at construction; a stored one keeps
		// panels null until loadPanels fills it, so calls that walk panels before loading fail.
		if (ID == 0)
		{
			panels = new LinkedList<PanelOcc>();
			setAcm(0);
		}
	}

	public abstract Integer getParentID();
	public abstract int getWellID();
	
	public String getParentName() throws SQLException
	{
		if (getParentID() == null) return null;
		BlockTemplate parentTemplate = getBlockTemplate(getParentID());
		return parentTemplate.getName();
	}

	@Override
	public BlockType getType()
	{
		return type;
	}

	@Override
	public String getTypeDescr()
	{
		return "template";
	}

	public synchronized List<PanelOcc> getPanels()
	{
		//Call only from read only contexts (display/report).
		return new LinkedList<PanelOcc>(panels);	//Return a shallow copy.
	}

	public synchronized List<Integer> getPanelIDs()
	{
		List<Integer> l = new LinkedList<Integer>();
		for (PanelOcc o : panels)
		{
			l.add(o.getPanelID());
		}
		return l;
	}

	//Calls from list.
	void loadPanels(SBdb sbdb, Statement stmt) throws SQLException
	{
		// This check sits outside the lock, so two threads can both pass it and each query the
		// rows; the last one to assign panels wins.
		if (panels != null) return;	//already populated.
		synchronized(this)
		{
			String sql = "SELECT panel_id, panel_no,interp_id,caption,subcaption,sch_id,overplot FROM "+sbdb.DBTableName(TABLE_NAME_MBR)+" WHERE "+
					TABLE_ID_FIELD+"="+getID()+
					" ORDER BY panel_no";
			ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
			panels = new LinkedList<PanelOcc>();
			while (rs.next())
			{
				int panelID = rs.getInt("panel_id");
				int panelNo = rs.getInt("panel_no");
				Integer interpID = rs.getInt("interp_id");
				// getInt returns 0 for SQL NULL, so wasNull is what tells "no interpretation"
				// (null) apart from ID 0.
				if (rs.wasNull()) interpID = null;
				String caption = CaptionTemplate.getDisplayString(rs.getString("caption"));
				String subcaption = CaptionTemplate.getDisplayString(rs.getString("subcaption"));
				PanelOcc occ = new PanelOcc(panelID, interpID, caption, subcaption, panelNo);
				int schID = rs.getInt("sch_id");
				// A NULL sch_id leaves whatever scheme the occurrence was built with; only a
				// stored value replaces it.
				if (!rs.wasNull()) occ.setProperty(5, schID); //scheme ID; reset only if loaded.
				// A null or unknown overplot string still yields TOP, so the orientation is always
				// set.
				occ.setProperty(2, CaptionOrientation.parseDBstring(rs.getString("overplot"))); //caption orientation; always overwrite any default.
				occ.addObserver(this);
				panels.add(occ);
			}
		}
	}

	public void addPanel(PanelOcc occ)
	{
		//Call when a PanelOcc is added to a new template (new not copy)
		//It will be stored with calls to storeMembers later.
		if (getID() > 0 && isConnected()) throw new IllegalStateException("Attempt to add PanelOcc to stored BlockTemplate");
		if (panels == null)
		{
			panels = new LinkedList<>();
		}
		panels.add(occ);
	}

	public synchronized void updatePanels(SBdb sbdb, List<PanelOccUpdate> panelOccs)
			throws SQLException, SBPermissionException, SBException
	{
		// Stored template: every member row is deleted and rewritten, so panel_no is renumbered
		// from 0 in list order and no gaps survive.
		if (getID() > 0)
		{
			try(Statement stmt = sbdb.getDatabase().createStatement())
			{
				if (!canWrite(sbdb, stmt))
				{
					throw new SBPermissionException(getDeniedReason(sbdb, "template", true));
				}
				String sql = "DELETE FROM "+sbdb.DBTableName(TABLE_NAME_MBR)+" WHERE "+TABLE_ID_FIELD+"="+getID();
				stmt.executeUpdate(sbdb.modQuery(sql));
				for (PanelOcc occ : panels)
				{
					PanelTemplate panelTemplate = getPanelTemplate(occ.getPanelID());
					if (panelTemplate == null)
					{
						// A block inside a chart (with a parent) skips a panel template it can't
						// find; a standalone block treats it as an error.
						if (getParentID() != null) continue;
						throw new SBException("Could not find panel template for ID " + occ.getPanelID());
					}
					// A hidden panel template is owned by a standalone block, so it is deleted
					// when it no longer appears in the new list. For a block in a chart this waits
					// until the chart is deleted.
					if (!panelTemplate.isVisible() && getParentID() == null)
					{
						//If this is a block template only, then we delete the panel
						//If it is a block in a chart it is not deleted until the chart is deleted.
						boolean isInNewList = false;
						for (PanelOccUpdate occUpdate : panelOccs)
						{
							PanelOcc newOcc = occUpdate.getActivePanelOcc();
							if (newOcc.getPanelID() == panelTemplate.getID())
							{
								isInNewList = true;
								break;
							}
						}
						if (!isInNewList)
						{
							//Delete the template from the DB and flush cache
							deletePanelTemplate(panelTemplate.getID());
						}
					}
				}
				//Add new panel occurrences
				clearPanelList();
				// Positions are counted from zero: three updates get panel_no 0, 1 and 2.
				int panelNo = 0;
				sql = "INSERT INTO "+sbdb.DBTableName(TABLE_NAME_MBR)+" ("+TABLE_ID_FIELD+",panel_id"+
					",panel_no"+
					",interp_id"+
					",caption,subcaption,sch_id,overplot) VALUES ("+
					getID()+",";
				for (PanelOccUpdate u : panelOccs)
				{
					PanelOcc activeOcc = u.getActivePanelOcc();
					// The row is written from the active occurrence, but the real occurrence is
					// what joins the list. A scheme ID of 0 or less is stored as NULL.
					stmt.executeUpdate(sbdb.modQuery(sql+
							activeOcc.getPanelID()+","+
							panelNo+","+
							activeOcc.getInterpID()+","+
							SB.DBString(CaptionTemplate.getDbString(activeOcc.getCaption()))+","+
							SB.DBString(CaptionTemplate.getDbString(activeOcc.getSubCaption()))+","+
							(activeOcc.getSchID() > 0 ? activeOcc.getSchID() : "NULL") + "," +
							SB.DBString(activeOcc.getCapOrient().getDBstring()) +
							")"));
					PanelOcc realOcc = u.getRealPanelOcc();
					realOcc.setPanelNo(panelNo);
					realOcc.addObserver(this);
					panels.add(realOcc);
					panelNo++;
				}
				//update audit data
				updateAudit(sbdb, stmt);			
			}
			
		}
		else
		{
			//We are creating a new template, so we just update the panels list
			for (PanelOcc occ : panels)
			{
				// Observers are detached before clearing so the dropped occurrences no longer
				// notify this template.
				occ.deleteObserver(this);
			}
			panels.clear();
			int panelNo = 0;
			for (PanelOccUpdate u : panelOccs)
			{
				u.getRealPanelOcc().addObserver(this);
				PanelOcc realPanelOcc = u.getRealPanelOcc();
				realPanelOcc.setPanelNo(panelNo++);
				panels.add(realPanelOcc);
			}
		}

		// Runs on both paths but only sets the flag; observers are notified only by
		// notifyObservers.
		setChanged();					//Flag that we have changed.
	}

	public static List<PanelOccUpdate> createPanelOccUpdates(List<PanelOcc> occs)
	{
		//Prepares a list for call to updatePanels.
		List<PanelOccUpdate> l = new LinkedList<PanelOccUpdate>();
		// Each update carries the occurrence with a null second argument, so one object serves as
		// both the active and the real occurrence.
		for (PanelOcc o : occs) l.add(new PanelOccUpdate(o, null));
		return l;
	}

	//----------------

	void replacePanel(SBdb sbdb, int panelToReplaceID, int newPanelID)
			throws SQLException, SBPermissionException, SBException
	{
		//This method replaces all occurrences of one panel with another
		//at any time. Thread-safe and updates DB.
		if (panelToReplaceID == newPanelID) return;

		synchronized(this)	//Lock resources used here.
		{
			List<PanelOcc> newPanels = new LinkedList<PanelOcc>();
			for (PanelOcc occ : panels)
			{
				if (occ.panelID == panelToReplaceID)
				{
					// Replaced occurrences keep their interpretation, captions, orientation and
					// scheme; only the panel ID changes.
					newPanels.add(new PanelOcc(newPanelID,
							occ.getInterpID(),
							occ.getCaption(),
							occ.getSubCaption(),
							occ.getCapOrient(),
							occ.getSchID()));
				}
				else
				{
					newPanels.add(occ);
				}
			}
			// List equality compares the elements in order, so updatePanels runs only if some
			// element differs.
			if (!newPanels.equals(panels))
			{
				updatePanels(sbdb, BlockTemplate.createPanelOccUpdates(newPanels));
			}
		}
	}

	void replacePanelAt(int index, PanelOcc replacement)
	{
		// Only an unsaved template may have an occurrence replaced; index must lie in range or
		// remove throws.
		if (getID() > 0) throw new IllegalStateException("Cannot replace panelOccs after saving");
		//this method replaces the indexed panel occurrence at index n
		//with the new one.
		panels.remove(index);
		panels.add(index, replacement);
	}

	void excludePanel(int panelID)
	{
		if (isConnected())
			throw new IllegalStateException("Attempt to exclude panel from stored block template");

		//Excludes the panel by ID from our list.
		ListIterator<PanelOcc> it = panels.listIterator();
		while (it.hasNext())
		{
			PanelOcc pOcc = it.next();
			// Every occurrence with this panel ID is removed, not just the first one.
			if (pOcc.panelID == panelID) it.remove();
		}
	}

	//Check before calling updatePanels
	synchronized boolean shouldUpdatePanels(List<PanelOcc> panelOccs)
	{
		//Need to check if list is different. Note that equals on list
		//compares elements 1-1 in order.
		return !panelOccs.equals(panels);
	}
	
	private synchronized void clearPanelList()
	{
		//Clear the list - delete observers
		for (PanelOcc o : panels)
		{
			o.deleteObserver(this);
		}
		panels.clear();		//Then clear.
	}

	@Override
	String getTableName()
	{
		return TABLE_NAME;
	}
	
	@Override
	String getTableNameMbr()
	{
		return TABLE_NAME_MBR;
	}
	
	@Override
	String getTableIDField()
	{
		return TABLE_ID_FIELD;
	}

	@Override
	public synchronized int getnMbrs()
	{
		return panels.size();
	}

	@Override
	public String getTypeString()
	{
		return type.toString();
	}

	@Override
	public void update(Observable o, Object arg)
	{
		if (o instanceof PanelOcc)
		{
			// An occurrence that isn't in the list is only reported; the change is still passed
			// on.
			if (!panels.contains((PanelOcc)o))
			{
				System.out.println("something bad has happened");
			}
			System.out.println("PanelOcc changed in "+this);
			setChanged();				//Flag that we have changed
			notifyObservers(o);
		}
	}

	//Used for Update AND again for the copy.
	@Override
	void checkProjectChange(SBdb sbdb, Statement stmt, int newProjID, boolean forCopy) throws SQLException, InvalidFieldException
	{
		//Checks.
		//If moving the block to a project it cannot contain visible panel templates
		//from another project, nor panels using non-global groups or group sets.

		String sql = "SELECT max(p.proj_id) as max from "+sbdb.DBTableName("CHTPANL")+" p, "+sbdb.DBTableName("CHTBLOCKMBR")+" b WHERE b.block_id="+getID()+
				" AND p.panel_id=b.panel_id AND p.isvisible='Y'";
		ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
		// max over no rows is NULL, which getInt reads as 0, so a block with no visible panels
		// passes this check.
		if (rs.next())
		{
			int max = rs.getInt("max");
			if (max > 0)
				throw new InvalidFieldException("Cannot update project: this block uses non-global panel templates");
		}
		//Check if it uses panels with new groups...
		sql = "SELECT g.name from "+sbdb.DBTableName("CHTPANL")+" p, "+sbdb.DBTableName("CHTBLOCKMBR")+" b, "+sbdb.DBTableName("CHTPANLMBR")+" m, "+sbdb.DBTableName("TXGROUP")
				+" g WHERE b.block_id="+getID()+" AND p.panel_id=b.panel_id  AND p.panel_id=m.panel_id AND m.grp_id=g.grp_id AND g.proj_id > 0";
		rs = stmt.executeQuery(sbdb.modQuery(sql));
		if (rs.next())
		{
			String name = rs.getString("name");
			throw new InvalidFieldException("Cannot update project: this block uses panels that contain non-global groups (e.g. '"+name+"') ");
		}
		//ditto group set...
		sql = "SELECT g.name from "+sbdb.DBTableName("CHTPANL")+" p, "+sbdb.DBTableName("CHTBLOCKMBR")+" b, "+sbdb.DBTableName("CHTPANLMBR")+" m, "+sbdb.DBTableName("GROUPSET")
				+" g WHERE b.block_id="+getID()+" AND p.panel_id=b.panel_id  AND p.panel_id=m.panel_id AND m.grpset_id=g.grpset_id AND g.proj_id > 0";
		rs = stmt.executeQuery(sbdb.modQuery(sql));
		if (rs.next())
		{
			String name = rs.getString("name");
			throw new InvalidFieldException("Cannot update project: this block uses inner panels that contain non-global group sets (e.g. '"+name+"') ");
		}
		//or its OUTER panel....
		sql = "SELECT g.name from "+sbdb.DBTableName("CHTPANL")+" p, "+sbdb.DBTableName("CHTBLOCKMBR")+" b, "+sbdb.DBTableName("GROUPSET")
				+" g WHERE b.block_id="+getID()+" AND p.panel_id=b.panel_id  AND p.grpset_id=g.grpset_id AND g.proj_id > 0 ";
		rs = stmt.executeQuery(sbdb.modQuery(sql));
		if (rs.next())
		{
			String name = rs.getString("name");
			throw new InvalidFieldException("Cannot update project: this block uses outer panels that contain non-global group sets (e.g. '"+name+"')");
		}
		//Now check to see it is not an existing member of a chart in another project.
		
		if (!forCopy && newProjID > 0) {
			sql = "SELECT DISTINCT c.proj_id as proj_id from "+sbdb.DBTableName("CHART")+" c, "+sbdb.DBTableName("CHTMBR")+" m WHERE "
				+ "m.block_id="+getID()+" AND c.chart_id=m.chart_id";
			rs = stmt.executeQuery(sbdb.modQuery(sql));
			while (rs.next())
			{
				int projID = rs.getInt("proj_id");
				if (projID != 0 && projID != newProjID)
					throw new InvalidFieldException("Can't update project: this block is a member of charts in a different project.");
			}
		}
	}

	//Used for Delete
	@Override
	void preDelete(SBdb sbdb, Statement stmt) throws SQLException
	{
		//Remove any dependent entries in preferences that we know of.
		String sql = "DELETE FROM "+sbdb.DBTableName("CHTPREF_BLK")+" WHERE "+BlockTemplate.TABLE_ID_FIELD+"="+getID();
		stmt.executeUpdate(sbdb.modQuery(sql));
		sql = "DELETE FROM "+sbdb.DBTableName("CHTPREF_SCH")+" WHERE "+BlockTemplate.TABLE_ID_FIELD+"="+getID();
		stmt.executeUpdate(sbdb.modQuery(sql));
	}

	synchronized void refresh(BlockTemplate updated)
	{
		if (updated.getID() != getID())
			throw new IllegalArgumentException("Attempt to update block template "+this+" from different template");

		super.refreshDescr(updated);

		// The occurrences are adopted from updated, not copied, so both templates share them
		// afterwards. The old list is passed to the notifier along with this template.
		if (!panels.equals(updated.panels))
		{
			List<PanelOcc> orig = panels;

			//Panels list has changed as a result of editing the panels.
			for (PanelOcc p : panels)
			{
				p.deleteObserver(this);
			}
			panels = updated.panels;
			for (PanelOcc p : panels)
			{
				p.addObserver(this);	//do we need to keep these observers up to date?  YES.
			}
			setChanged();
			TemplateNotifierService.submitNotify(this, orig);
		}
	}


	@Override
	synchronized BlockTemplate copy(ChartManager chartManager, String descr, String comments, int projID)
	{
		// Only the type, description, comments and project carry over; the panel list is left to
		// the new template.
		return TemplateFactory.newBlockTemplate(chartManager, type, descr, comments, projID);
	}
		
	@Override
	void storeMembers(SBdb sbdb) throws SQLException, SBPermissionException, SBException
	{
		//new PanelOccs must be stored in the DB.
		List<PanelOcc> panelOccs = new ArrayList<PanelOcc>(panels);	//Copy the occurrences
		panels.clear();														//because the old list gets cleared..
		updatePanels(sbdb, BlockTemplate.createPanelOccUpdates(panelOccs));
	}

	//--------------XML write
	//Can be called from other classes.
	synchronized void writeXML(BufferedWriter out, int indent, SBdb ws, int singleUserID) throws IOException
	{
		//NB indent = position at which we write new lines....put out start of element outside this.
		String ind = SB.getXMLIndent(indent);
		out.write(ind+"<Description>"+SB.getXMLstring(getName())+"</Description>"+"\n");
		if (getComments() != null && !getComments().trim().isEmpty())
		{
			out.write(ind+"<Comments>"+SB.getXMLstring(getComments().trim())+"</Comments>"+"\n");
		}
		writeAuditXML(out, indent, singleUserID);
		String ind2 = SB.getXMLIndent(indent+3);	//one more per level
		for (PanelOcc panelOcc : panels)
		{
			out.write(ind+"<Panel PanelTemplateID=\""+panelOcc.panelID+"\">");
			// Occurrences with nothing but defaults are written as an empty <Panel ...></Panel> on
			// one line.
			if (panelOcc.getCaption() != null ||
				panelOcc.getSubCaption() != null ||
				panelOcc.getSchID() > 0 ||
				(panelOcc.getInterpID() != null) ||
				(panelOcc.getCapOrient() != CaptionOrientation.getDefault()))
			{
				//We have something to write.
				out.write("\n");
				if (panelOcc.getCaption() != null)
                {
                    out.write(ind2+"<Caption>"+SB.getXMLstring(panelOcc.getCaption())+"</Caption>"+"\n");
                }
				if (panelOcc.getSubCaption() != null)
				{
					out.write(ind2+"<SubCaption>"+SB.getXMLstring(panelOcc.getSubCaption())+"</SubCaption>"+"\n");
				}
				//always write
				out.write(ind2+"<CaptionOrientation>"+panelOcc.getCapOrient().name()+"</CaptionOrientation>"+"\n");
                                
				if (panelOcc.getInterpID() != null)
				{
					try
					{
						out.write(ind2+"<WellInterpretationID"+
								" ID=\""+panelOcc.getInterpID()+"\""+
								" Description=\""+SB.getXMLstring(ws.getInterp(panelOcc.getInterpID().intValue()).getDescription())+"\""+
								"/>"+"\n");	//no content
					}
					catch (SQLException sql)
					{
						throw new RuntimeException("Unexpected SQL error", sql);	//should be impossible
					}
				}
				if (panelOcc.getSchID() > 0)
				{
					out.write(ind2+"<StratigraphicSchemeID>"+panelOcc.getSchID()+"</StratigraphicSchemeID>"+"\n");
				}
				// Indents the closing tag to line up with the opening tag after the nested
				// children.
				out.write(ind);
			}
			out.write("</Panel>"+"\n");
		}
	}

	//--------------XML parse
	static BlockTemplate parseXML(ChartManager wsCM, SBdb ws, Element xml, int projID)
			throws SQLException, ParseException, SBException
	{
		BlockTemplate templ = TemplateFactory.newBlockTemplateFromResults(wsCM,
			Integer.parseInt(xml.getAttributeValue("BlockID")), BlockType.valueOf(xml.getAttributeValue("Type")),
			xml.getChildText("Description"), xml.getChildText("Comments"), projID,
			new Audit(ws, xml.getChild("Audit")), 0);

		// Parsed templates start with their own empty list, whatever the constructor set up.
		templ.panels = new LinkedList<PanelOcc>();

		for (Object o : xml.getChildren("Panel"))
		{
			Element panelChild = (Element)o;
			Integer interpID = null;
			Element wellInterpElement;
			if ((wellInterpElement = panelChild.getChild("WellInterpretationID")) != null)
			{
				// A panel element without a scheme child gets schID 0, and 0 is never written out
				// as a scheme.
				interpID = ChartManager.parseInterpIDelement(ws, wellInterpElement);
			}
			int schID = 0;
			String schIDString;
			if ((schIDString = panelChild.getChildText("StratigraphicSchemeID")) != null) schID = Integer.parseInt(schIDString);
			// If CaptionOrientation is missing, null is passed, not the default. An unknown name
			// makes valueOf throw IllegalArgumentException.
			templ.panels.add(new PanelOcc(Integer.parseInt(panelChild.getAttributeValue("PanelTemplateID")),
					interpID,
					panelChild.getChildText("Caption"),
					panelChild.getChildText("SubCaption"),
					(panelChild.getChildText("CaptionOrientation") != null ?
						BlockTemplate.CaptionOrientation.valueOf(panelChild.getChildText("CaptionOrientation")) :
						null),
					schID));
		}
		return templ;
	}

	BlockTemplate getLink()
	{
		return link;
	}

	void setLink(BlockTemplate link)
	{
		this.link = link;
	}

	public enum CaptionOrientation
	{
		/**
		 * The display name and the DB string differ: TOP is stored as "LEFT" and VERT as "RIGHT".
		 */
		TOP		("Top", "LEFT"),
		VERT	("Vertical", "RIGHT"),
		CENTRE	("Centre", "CENTRE");

		private final String dbString;
		private final String displayString;

		private CaptionOrientation(String displayString, String dbString)
		{
			this.displayString = displayString;
			this.dbString = dbString;
		}

		String getDBstring()
		{
			return dbString;
		}

		@Override
		public String toString()
		{
			return displayString;
		}

		static CaptionOrientation parseDBstring(String dbString)
		{
			//Reverse of the DB strings above; anything unknown maps to TOP.
			if (dbString == null) return TOP;
			switch (dbString)
			{
				case "LEFT":
				// An empty string is read as TOP, the same as "LEFT", null or any unknown value.
				case "":
					return TOP;
				case "CENTRE":
					return CENTRE;
				case "RIGHT":
					return VERT;
				default:
					return TOP;
			}
		}
		
		public static CaptionOrientation getDefault()
		{
			return CaptionOrientation.TOP; //TOP is default...!
		}
		
		public static CaptionOrientation getNotDefault()
		{
			return CaptionOrientation.CENTRE;
		}
	}
}
