package ixtenix.core;

import java.awt.Point;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;
import ixtenix.correlation.CorrelationScope;
import ixtenix.correlation.CorrelationStandard;
import ixtenix.correlation.CorrelationTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.panel.PanelPropertiesBuilder;
import ixtenix.panel.PanelType;
import ixtenix.panel.SBPanel;
import model2_1.SBdb;

import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;

/**
 * handles database insertions for chart components.
 *
 */
public class ChartManager {
	public static final EnumMap<CorrelationType, CorrelationStandard[]> corrStds;
	final SBdb sbdb;

	/** lookup templates from their IDs */
	private final HashMap<Integer, PanelTemplate>         panelsByID;
	/** lookup visible panel templates by type */
	private final EnumMap<PanelType, List<PanelTemplate>> panelsByType;
	private final HashMap<Integer, BlockTemplate>         blocksByID;
	private final EnumMap<BlockType, List<BlockTemplate>> blocksByType;
	private final HashMap<Integer, ChartTemplate>         charts;
	private final HashMap<Integer, CorrelationTemplate>   corrTemplates;
	private final EnumMap<CorrelationType, List<CorrelationTemplate>>   corrByType;

	private final WeakHashMap<PanelIsDefaultListener, Object> panelDefaultListeners =
			new WeakHashMap<PanelIsDefaultListener, Object>();
	private final static Object object;

	public PanelTemplate getDefaultPanelTemplate(PanelType type) throws SQLException, SBException, SBPermissionException {
		for (PanelTemplate t : getPanels(type)) {
			if (t.isDefaultTemplate())
				return t;
		}
		// we could possibly be here if the database is incomplete, but
		// the application should continue and complete the database.
		System.out.println("Creating missing default template for: "+type);
		// The new template is stored as default, and updateDescr writes the default flag to the
		// database.
		PanelTemplate templ = addPanelTemplate(type, type.toString(), null, 0,
				new PanelPropertiesBuilder(type, null).build(sbdb), null, true);
		templ.updateDescr(sbdb, true);
		return templ;
	}

	/**
	 * Only used for defined templates
	 * @param panelID
	 * @return if the template is a default one and that no other templates are flagged
	 * as default.
	 * @throws SQLException
	 * @throws SBException
	 */
	public boolean isUniquelyDefaultPanelTemplate(int panelID) throws SQLException, SBException {
		// Throws NullPointerException for an ID that is not loaded; callers must pass a known
		// template ID.
		PanelTemplate p = panelsByID.get(panelID);
		if (!p.isDefaultTemplate())
			throw new IllegalArgumentException("Panel '"+p+"' is not the default!");
		// Only visible templates are listed by type, so a hidden second default is not counted.
		for (PanelTemplate t : getPanels(p.getType())) {
			if (t.isDefaultTemplate() && t!=p)
				return false;
		}
		return true;
	}

	/**
	 * updates the database that a new default panel-template has been defined.
	 * @param template the new default template
	 * @return the previous default template. null if
	 * 		- template is already default
	 * 		- template is equal to previous default
	 * @throws SQLException
	 * @throws SBException
	 * @throws SBPermissionException
	 */
	public PanelTemplate setDefaultPanelTemplate(PanelTemplate template) throws SQLException, SBException, SBPermissionException {
		if (template.isDefaultTemplate())
			return null;
		// This call never returns null; if no default exists it creates and stores one, which is
		// then demoted below.
		PanelTemplate existingDefault = getDefaultPanelTemplate(template.getType());
		if (existingDefault==template)
			return null;
		// The rollback in finally runs after a successful commit too, where it has nothing left to
		// undo; on failure it drops both flag updates together.
		try {
			if (existingDefault!=null) {
				existingDefault.updateDescr(sbdb, false);
			}
			template.updateDescr(sbdb, true);
			sbdb.commit();
		} finally {
			sbdb.doRollback();
		}
		// In-memory flags change only after the commit, so an exception leaves the cache
		// unchanged.
		if (existingDefault!=null)
			existingDefault.setDefaultTemplate(false);
		template.setDefaultTemplate(true);
		// The listener map is weak, so listeners that are no longer referenced elsewhere drop out
		// without being removed.
		for (PanelIsDefaultListener l : panelDefaultListeners.keySet()) {
			l.defaultTemplateChanged(template);
		}
		return existingDefault;
	}

	public void addPanelDefaultListener(PanelIsDefaultListener l) {
		panelDefaultListeners.put(l, object);
	}

	/** convert ID to a String for a database query */
	static String getIDString(int ID) {
		// IDs of 0 or less become SQL NULL, e.g. 7 gives "7" and 0 gives "NULL".
		if (ID > 0)
			return ""+ID;
		return "NULL";
	}

	public CorrelationTemplate getCorrTemplate(int templID) throws SQLException {
		synchronized(corrTemplates) {
			// A template is loaded only on a cache miss; if loading finds nothing, the second get
			// still returns null.
			if (corrTemplates.get(templID)==null)
				loadCorrTemplate(templID);
			return corrTemplates.get(templID);
		}
	}

	private void putCorrTemplate(CorrelationTemplate templ) {
		synchronized(corrTemplates) {
			// A duplicate ID means the cache is out of sync with the database, so it fails instead
			// of overwriting.
			if (corrTemplates.put(templ.getID(), templ)!=null)
				throw new IllegalStateException("Corrupt correlation scheme mapping");
		}
		// The type list is updated only if one is already cached for that type; otherwise it is
		// left to be built later.
		if (corrByType.get(templ.getType())!=null) {
			corrByType.get(templ.getType()).add(templ);
			// The list is re-sorted on every insert to keep it in the templates' natural order.
			Collections.sort(corrByType.get(templ.getType()));
		}
	}

	private void putBlockTemplate(BlockTemplate templ) {
		if (templ.getID()==0)
			throw new IllegalArgumentException("Attempt to put template with ID 0: "+templ.getName());
		// Child templates are never cached here; only parent templates are registered.
		if (templ.getParentID()!=null)
			return;
		synchronized(blocksByID) {
			if (blocksByID.put(templ.getID(), templ)!=null)
				throw new IllegalStateException("Corrupt block template mapping");
		}
		if (blocksByType.get(templ.getType())!=null) {
			blocksByType.get(templ.getType()).add(templ);
			Collections.sort(blocksByType.get(templ.getType()));
		}
	}

	private void putPanelTemplate(PanelTemplate templ) {
		if (templ.getID()==0)
			throw new IllegalArgumentException("Attempt to put panel template with ID 0: "+templ.getName());
		synchronized(panelsByID) {
			if (panelsByID.put(templ.getID(), templ)!=null)
				throw new IllegalStateException("Corrupt panel template mapping");
		}
		// Hidden templates are kept by ID but left out of the type lists used for lookups.
		if (templ.isVisible() && panelsByType.get(templ.getType())!=null)
			panelsByType.get(templ.getType()).add(templ);
	}

	private void putChartTemplate(ChartTemplate templ) {
		if (templ.getID()==0)
			throw new IllegalArgumentException("Attempt to put template with ID 0: "+templ.getName());
		synchronized(charts) {
			if (charts.put(templ.getID(), templ)!=null)
				throw new IllegalStateException("Corrupt chart template mapping");
		}
	}

	/**
	 *
	 * @param type the type
	 * @param descr a description/name for the template
	 * @param comments comments (optional)
	 * @param projID the project ID
	 * @throws SQLException on db error
	 * @throws InvalidFieldException on invalid fields
	 */
	public CorrelationTemplate addCorrTemplate(CorrelationType type, String descr, String comments, int projID)
			throws SQLException, InvalidFieldException {
		CorrelationTemplate cTempl =
				CorrelationTemplate.newStoredInstance(sbdb, type, descr, comments, projID);
		// The commit comes before caching, so the cache never holds a template whose insert was
		// lost.
		sbdb.commit();
		putCorrTemplate(cTempl);
		return cTempl;
	}

	/** saves a new block template to the database */
	public void addBlockTemplate(BlockTemplate template) throws SQLException, InvalidFieldException, SBException {
		// Only unsaved templates with ID 0 are accepted; store assigns the ID that put then needs.
		if (template.getID()!=0)
			throw new IllegalArgumentException("Attempt to add stored block template");
		template.store(sbdb);
		putBlockTemplate(template);
	}

	/** saves a new chart template to the database */
	public void addChartTemplate(ChartTemplate template) throws SQLException, InvalidFieldException, SBException {
		if (template.getID()!=0)
			throw new IllegalArgumentException("Attempt to add stored chart template");
		template.store(sbdb);
		putChartTemplate(template);
	}

	/** saves a changed chart template to the database */
	public void updateChartTemplate(ixtenix.core.Chart chart) throws SQLException, SBException, IOException, SBPermissionException {
		// check the template's well blocks for instances in the chart; stops at the first one found
		CHECKTEMPL:
			for (ChartTemplate.BlockOcc bOcc : chart.getTemplate().getBlocks()) {
				// Only well blocks of the template that are not bound to a well are checked.
				if (bOcc.getWellID()!=0 || getBlockTemplate(bOcc.getBlockID()).getType()!=BlockType.WELL)
					continue;
				for (ChartBlock b : chart.getBlocks()) {
					if (!(b instanceof WellBlock) || b.getTemplate().getID()!=bOcc.getBlockID())
						continue;
					// A well block in the chart with no well assigned means the block is still in
					// use, so the check ends.
					if (b.getWell()==null)
						break CHECKTEMPL;
				}
				// the well block was removed from the template - force removal from
				// all charts
				for (ChartContainer c : chartContainers.keySet()) {
					c.templateWellBlockRemovedFromChart(chart.getTemplate().getID());
				}
				String sql = "DELETE FROM "+sbdb.DBTableName("CHTPREF_CHT")
					+" WHERE chart_id="+chart.getTemplate().getID();
				try (Statement stmt = sbdb.getDatabase().createStatement();) {
					stmt.executeUpdate(sbdb.modQuery(sql));
				}
			}
		for (ChartBlock block : chart.getBlocks()) {
			if (!block.hasLocalChanges())
				continue;
			// Blocks that already have a child template are updated in place; others first get a
			// child template created.
			if (block.getTemplate().getParentID()!=null)
				updateBlockTemplate(block);
			else
				TemplateFactory.createChildTemplate(block, this, block.getWellID());
		}
		chart.updateTemplate(sbdb);
	}

	/** saves a changed child block template to the database. The child block must be built to match
	 * an updated version of the parent template. This method takes on extra (local) changes
	 * @param block the updated block
	 * @throws SQLException db errors
	 * @throws SBException db schema inconsistency
	 * @throws SBPermissionException on missing permissions
	 */
	public void updateBlockTemplate(ChartBlock block)
			throws SQLException, SBException, SBPermissionException {
		if (!(block.getTemplate() instanceof BlockTemplateChild))
			throw new IllegalArgumentException("This method is for updating child blocks");
		BlockTemplateChild childTemplate = (BlockTemplateChild) block.getTemplate();
		BlockTemplate parentBlockTemplate =
				childTemplate.getBlockTemplate(childTemplate.getParentID());
		List<SBPanel> panels = block.getPanels();
		List<PanelOcc> parentTemplatePanelOccs = parentBlockTemplate.getPanels();
		// Panels are matched to the parent's panel list by position, so both lists must share the
		// same order and length.
		for (int i=0; i<panels.size(); i++) {
			SBPanel panel = panels.get(i);
			PanelTemplate t =
					block.getTemplate().getPanelTemplate(panel.getTemplateID());
			if (panel.getProperties().equals(t.getProperties()))
				continue; // no changes
			// just update if t belonged only to the child block template.
			// Else create new local panel
			if (parentTemplatePanelOccs.get(i).getPanelID()==t.getID()) {
				// we have to make a new template
				String descr = "Local to "+childTemplate.getType().getShortDescr()+" block template ["
						+childTemplate.getName()+"]";
				PanelTemplate newChildPanelTemplate = addPanelTemplate(panel.getPanelType(),
						descr, null, childTemplate.getProjID(), panel.getProperties(), null, false);
				block.replacePanel(panel, newChildPanelTemplate);
			}
			else {
				t.setEditableProp(panel.getProperties());
				t.update(sbdb);
			}
		}
		block.updateTemplate(sbdb, false);
		// Commit before notifying, so observers see saved state.
		sbdb.commit();
		block.getTemplate().notifyObservers();
	}

	/**
	 * saves a chart or block template with a new name
	 * @param templ template to copy
	 * @param newName the new name
	 * @param newComments comments for the copy
	 * @param projID the new project ID
	 * @return the stored copy
	 * @throws SQLException db errors
	 * @throws InvalidFieldException invalid name
	 * @throws SBException invalid copy for some other reason (passed down the stack)
	 */
	public ChartTemplateBase copyTemplate(ChartTemplateBase templ,
			String newName, String newComments, int projID) throws SQLException, InvalidFieldException, SBException {
		// Moving to another project is checked before copying, and checkProjectChange throws if
		// the move is not allowed.
		if (templ.getProjID()!=projID) {
			try (Statement stmt = sbdb.getDatabase().createStatement()) {
				templ.checkProjectChange(sbdb, stmt, projID, true);
			}
		}
		ChartTemplateBase copy = templ.copy(this, newName, newComments, projID);
		if (copy instanceof BlockTemplate)
			addBlockTemplate((BlockTemplate)copy);
		else
			addChartTemplate((ChartTemplate)copy);
		return copy;
	}

	/**
	 * get a standard for a correlation type and scope.
	 * @param type
	 * @param scope
	 * @return the matching standard, or null if there is none
	 */
	public static CorrelationStandard getCorrStd(CorrelationType type, CorrelationScope scope) {
		// Throws NullPointerException if no standards are registered for the type.
		for (CorrelationStandard std : corrStds.get(type)) {
			if (std.scope==scope)
				return std;
		}
		return null;
	}
	/**
	 * @param tableName the table name (without 'bbn.ul_' prefix!!). Must be uniquely defined by
	 * idField
	 * @param idField must be a level1 identifier (dbConversion will not work for level2).
	 * @param projID the project ID
	 * @return the number of elements in tableName for project projID
	 * @throws SQLException on SQL error
	 */
	public int getnElements(String tableName, String idField, int projID) throws SQLException {
		// A projID of 0 or less counts rows with no project, e.g. projID 0 gives "proj_id IS
		// NULL".
		final String sql = "SELECT count("+idField+") AS n FROM "+sbdb.DBTableName(tableName)+
			" WHERE proj_id"+(projID>0 ? "="+projID : " IS NULL");
		try (Statement stmt = sbdb.getDatabase().createStatement();) {
			ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
			if (!rs.next())
				return 0;
			return rs.getInt("n");
		}
	}
	/** checks whether it is possible to delete a user project: this is not possible
	 * if blocks of the project occur in charts.
	 * @param projID the project ID
	 * @throws SQLException on SQL error
	 * @throws InvalidFieldException if the project is linked to blocks in charts, listing those charts
	 */
	public void checkProjectDelete(int projID) throws SQLException, InvalidFieldException {
		String sql = "SELECT count(*) AS n FROM "+sbdb.DBTableName("CHTMBR") +
			" WHERE proj_id="+projID;
		try (Statement stmt = sbdb.getDatabase().createStatement();) {
			ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
			if (rs.next()) {
				int n = rs.getInt("n");
				// Deleting is allowed only when no chart member rows refer to the project.
				if (n==0)
					return;
			}
			sql = "SELECT c.descr as descr FROM "+sbdb.DBTableName("CHART") +" c, "+
				sbdb.DBTableName("CHTMBR")+" m WHERE c.chart_id=m.chart_id AND m.proj_id="+projID;
			String msg = "Project is linked to blocks in these charts:";
			rs = stmt.executeQuery(sbdb.modQuery(sql));
			while (rs.next()) {
				msg += "\n"+rs.getString("descr");
			}
			// This is always thrown once any member row exists, listing each linked chart's
			// description.
			throw new InvalidFieldException(msg);
		}
	}
	/**
	 * check if a template is currently open for one or more users. here, 'open' includes
	 * a user currently having interacted with the UI (a) to open the template or (b) to edit
	 * a template, but there is no check whether the template has been modified by the user!
	 *
	 * @param templ one of BlockTemplate/ChartTemplate
	 * @return null for project blocks, else a point (nUsers, nWells); nWells is only counted
	 * for chart templates and well block templates
	 * @throws SQLException error in query
	 */
	public Point isChartOpen(ChartTemplateBase templ) throws SQLException {
		String usersql = "SELECT COUNT(user_id) as nusers from ";
		String wellsql = null;
		if (templ instanceof ChartTemplate) {
			usersql += sbdb.DBTableName("CHTPREF_CHT")+" WHERE chart_id=";
			wellsql = sbdb.DBTableName("CHTPREF_CHT")+" WHERE chart_id=";
		}
		else if (templ instanceof BlockTemplate) {
			switch (((BlockTemplate)templ).getType()) {
			case WELL:
				usersql += sbdb.DBTableName("CHTPREF_BLK")+" WHERE block_id=";
				wellsql = sbdb.DBTableName("CHTPREF_BLK")+" WHERE block_id=";
				break;
			case SCHEME:
				usersql += sbdb.DBTableName("CHTPREF_SCH")+" WHERE block_id=";
				break;
			case PROJECT:
				return null; // project blocks can't be marked as temporarily 'open'
			default:
				assert(false);
				return null;
			}
		}
		else {assert(false); // unknown arg
			return null;
		}
		// The ID is added to both queries, so each count is limited to this one template.
		usersql += templ.getID();
		if (wellsql!=null)
			wellsql = "SELECT COUNT(well_id) as nwells from "+wellsql+templ.getID();
		// The statement is closed in finally, so both queries share it and it is released on
		// errors.
		Statement stmt = sbdb.getDatabase().createStatement();
		int nUsers = 0;
		int nWells = 0;
		try {
			ResultSet rs = stmt.executeQuery(sbdb.modQuery(usersql));
			if (rs.next())
				nUsers = rs.getInt("nusers");
			if (wellsql!=null) {
				rs = stmt.executeQuery(sbdb.modQuery(wellsql));
				if (rs.next())
					nWells = rs.getInt("nwells");
			}
		}
		finally {
			stmt.close();
		}
		// nWells stays 0 for scheme blocks, since no well query is built for them.
		return new Point(nUsers, nWells);
	}

	private final WeakHashMap<ChartContainer, Object> chartContainers = new WeakHashMap<ChartContainer, Object>();
	public void addChartListener(ChartContainer listener) {
		chartContainers.put(listener, object);
	}

	/**
	 * deletes data from a user project with merging options
	 * (i.e. for this function the project 'owns' the data).
	 * n.b. theres is no way to revert a delete made by this function!
	 * @param projID the database ID for the project. Not 0
	 * @param deletePanels true to get rid of panels, false to re-assign project to point to null
	 * @param deleteBlocks true to get rid of blocks, false to re-assign project to point to null
	 * @param deleteCharts true to delete charts, false re-assign project to point to null
	 * @param deleteCorr true to delete correlations, false re-assign project to point to null
	 * @throws SQLException in case of database errors
	 * @throws InvalidFieldException if data to delete is still in use
	 */
	public void deleteProjectDB(int projID, Boolean deletePanels, Boolean deleteBlocks,
			Boolean deleteCharts, Boolean deleteCorr) throws SQLException, InvalidFieldException {
		assert(projID>0);
		Statement stmt = sbdb.getDatabase().createStatement();
		// Statements are collected here and run only at the end, so a failed in-use check throws
		// before any delete or update runs.
		ArrayList<String> sql = new ArrayList<String>();
		// Order matters: member, correlation-occurrence and preference rows that point to a chart
		// are deleted before the CHART rows themselves.
		if (deleteCharts!=null && deleteCharts) {
			sql.add("DELETE FROM "+sbdb.DBTableName("CHTMBR")
					+" WHERE chart_id IN(SELECT chart_id FROM "+sbdb.DBTableName("CHART")
					+" WHERE proj_id="+projID+")");
			sql.add("DELETE FROM "+sbdb.DBTableName("CHTCORROCC_STD")
					+" WHERE chart_id IN(SELECT chart_id FROM "+sbdb.DBTableName("CHART")
					+" WHERE proj_id="+projID+")");
			sql.add("DELETE FROM "+sbdb.DBTableName("CHTCORROCC_STD_UNIT")
					+" WHERE chart_id IN(SELECT chart_id FROM "+sbdb.DBTableName("CHART")
					+" WHERE proj_id="+projID+")");
			sql.add("DELETE FROM "+sbdb.DBTableName("CHTCORROCC")
					+" WHERE chart_id IN(SELECT chart_id FROM "+sbdb.DBTableName("CHART")
					+" WHERE proj_id="+projID+")");

			sql.add("DELETE FROM "+sbdb.DBTableName("CHTPREF_CHT") +
					" WHERE chart_id IN(SELECT chart_id FROM "+sbdb.DBTableName("CHART")
					+" WHERE proj_id="+projID+")");
			sql.add("DELETE FROM " +  sbdb.DBTableName("CHART") +" WHERE proj_id="+projID);
		}
		if (deleteCorr!=null && deleteCorr) {
			// The in-use check runs only when charts are explicitly kept; with deleteCharts null
			// it is skipped, and with true the chart rows go first in the list.
			if (deleteCharts!=null && !deleteCharts) {
				String query = "SELECT COUNT(b.block_id) as count FROM "+
				sbdb.DBTableName("CHARTCORR")+" b, "+sbdb.DBTableName("CHTCORROCC")+
				" m WHERE b.corrsch_id=m.corrsch_id AND b.proj_id="+projID;
				ResultSet rs = stmt.executeQuery(sbdb.modQuery(query));
				if (rs.next() && rs.getInt("count")>0)
					throw new InvalidFieldException("Can't delete correlations which occur in charts");
			}
			// Line, surface and unit rows and occurrences that reference a correlation scheme go
			// before the CHARTCORR rows.
			sql.add("DELETE FROM "+sbdb.DBTableName("CHTLN_EV")
					+" WHERE corrsch_id IN(SELECT corrsch_id FROM "+sbdb.DBTableName("CHARTCORR")
					+" WHERE proj_id="+projID+")");
			sql.add("DELETE FROM "+sbdb.DBTableName("CHTLN_SURFACE")
					+" WHERE corrsch_id IN(SELECT corrsch_id FROM "+sbdb.DBTableName("CHARTCORR")
					+" WHERE proj_id="+projID+")");
			sql.add("DELETE FROM "+sbdb.DBTableName("CHTLN_UNIT")
					+" WHERE corrsch_id IN(SELECT corrsch_id FROM "+sbdb.DBTableName("CHARTCORR")
					+" WHERE proj_id="+projID+")");
			sql.add("DELETE FROM "+sbdb.DBTableName("CHTCORROCC") +
					" WHERE corrsch_id IN(SELECT corrsch_id FROM "+sbdb.DBTableName("CHARTCORR")
					+" WHERE proj_id="+projID+")");
			sql.add("DELETE FROM "+sbdb.DBTableName("CHARTCORR")
					+" WHERE proj_id="+projID);
		}
		if (deleteBlocks!=null && deleteBlocks) {
			// Only when charts are kept (false) can a block still be referenced by chart members,
			// so the count is checked only then.
			if (deleteCharts!=null && !deleteCharts) {
				String query = "SELECT COUNT(b.block_id) as count FROM "+sbdb.DBTableName("CHTBLOCK")+" b, "+
				sbdb.DBTableName("CHTMBR")+" m WHERE b.block_id=m.block_id AND b.proj_id="+projID;
				ResultSet rs = stmt.executeQuery(sbdb.modQuery(query));
				if (rs.next() && rs.getInt("count")>0)
					throw new InvalidFieldException("Can't delete blocks which occur in charts");
			}
			// Block members and block preferences go before the CHTBLOCK rows they reference.
			sql.add("DELETE FROM "+sbdb.DBTableName("CHTBLOCKMBR")
					+" WHERE block_id IN(SELECT block_id FROM "+sbdb.DBTableName("CHTBLOCK")
					+" WHERE proj_id="+projID+")");
			sql.add("DELETE FROM "+sbdb.DBTableName("CHTPREF_BLK") +
					" WHERE block_id IN(SELECT block_id FROM "+sbdb.DBTableName("CHTBLOCK")
					+" WHERE proj_id="+projID+")");
			sql.add("DELETE FROM "+sbdb.DBTableName("CHTBLOCK")
					+" WHERE proj_id="+projID);
		}
		if (deletePanels!=null && deletePanels) {
			// Panels may still sit in kept blocks only when deleteBlocks is false; null or true
			// skips the check.
			if (deleteBlocks!=null && !deleteBlocks) {
				String query = "SELECT COUNT(panel_id) as count FROM "+sbdb.DBTableName("CHTPANL")
					+" p,"+sbdb.DBTableName("CHTBLOCKMBR")+" m WHERE m.panel_id=p.ID AND p.proj_id="+projID;
				ResultSet rs = stmt.executeQuery(sbdb.modQuery(query));
				if (rs.next() && rs.getInt("count")>0)
					throw new InvalidFieldException("Can't delete panels which occur in blocks");
			}
			// Panel member rows go before the CHTPANL rows they reference.
			sql.add("DELETE FROM "+sbdb.DBTableName("CHTPANLMBR")
					+" WHERE panel_id IN(SELECT panel_id FROM "+sbdb.DBTableName("CHTPANL")
					+" WHERE proj_id="+projID+")");
			sql.add("DELETE FROM "+sbdb.DBTableName("CHTPANL_BLKMBR")
					+" WHERE panel_id IN(SELECT panel_id FROM "+sbdb.DBTableName("CHTPANL")
					+" WHERE proj_id="+projID+")");
			sql.add("DELETE FROM "+sbdb.DBTableName("CHTPANL") +" WHERE proj_id="+projID);
		}
		// A null flag means neither delete nor detach, so that kind of data keeps its project ID.
		if (deletePanels!=null && !deletePanels) {
			// detach from the project
			sql.add("UPDATE "+sbdb.DBTableName("CHTPANL")
					+" SET proj_id=NULL WHERE panel_id IN(SELECT panel_id FROM "+sbdb.DBTableName("CHTPANL")
					+" WHERE proj_id="+projID+")");
		}
		if (deleteBlocks!=null && !deleteBlocks) {
			// detach from the project
			sql.add("UPDATE "+sbdb.DBTableName("CHTBLOCK")
					+" SET proj_id=NULL WHERE block_id IN(SELECT block_id FROM "+sbdb.DBTableName("CHTBLOCK")
					+" WHERE proj_id="+projID+")");
		}
		if (deleteCorr!=null && !deleteCorr) {
			// detach from the project
			sql.add("UPDATE "+sbdb.DBTableName("CHARTCORR")
					+" SET proj_id=NULL WHERE proj_id="+projID);
		}
		if (deleteCharts!=null && !deleteCharts) {
			// detach from the project
			sql.add("UPDATE "+sbdb.DBTableName("CHART")
					+" SET proj_id=NULL WHERE chart_id IN(SELECT chart_id FROM "+sbdb.DBTableName("CHART")
					+" WHERE proj_id="+projID+")");
		}
		// Each statement is sent on its own with no commit here, so any later commit or rollback
		// is up to the caller.
		try {
			for (String s : sql)
				stmt.executeUpdate(sbdb.modQuery(s));
		}
		finally {
			stmt.close();
		}
	}
}
