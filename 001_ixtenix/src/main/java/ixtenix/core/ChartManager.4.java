package ixtenix.core;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import ixtenix.correlation.CorrelationTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelPropertiesBuilder;
import ixtenix.panel.PanelTaxonGroupProperties;
import ixtenix.panel.PanelTaxonOcc;
import ixtenix.panel.PanelType;
import model2_1.IGDUnitBase;
import model2_1.LithostratUnit;
import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.Surface;
import model2_1.Userdef;

import org.apache.commons.lang3.StringUtils;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;

public class ChartManager {

	final SBdb sbdb;
	private final WeakHashMap<ChartContainer, Object> chartContainers = new WeakHashMap<ChartContainer, Object>();

	public static final class ChartOcc {
		public final Object type;
		public final Object what;
		public final String where;

		ChartOcc(Object type, Object what, String where) {
			this.type = type;
			this.what = what;
			this.where = where;
		}
	}

	/**
	 * Each ChartOcc holds a type, the object that uses the scheme, and the role in which it is
	 * used.
	 */
	public List<ChartOcc> getIGDSchemeUsages(int schID) throws SQLException, SBException {
		ArrayList<ChartOcc> list = new ArrayList<ChartOcc>();
		String sql[] = new String[9];
		sql[0] = "SELECT panel_id from " + sbdb.DBTableName("CHTPANL") + " WHERE sch_id=" + schID;
		sql[1] = "SELECT panel_id, panel_no from " + sbdb.DBTableName("CHTPANLMBR") + " WHERE sch_id=" + schID;
		sql[2] = "SELECT chart_id from " + sbdb.DBTableName("CHART") + " WHERE sch_id=" + schID;
		sql[3] = "SELECT chart_id from " + sbdb.DBTableName("CHTCORROCC_STD_UNIT") + " WHERE sch_id=" + schID;
		sql[4] = "SELECT corrsch_id from "
				+ sbdb.DBTableName("CHTLN_UNIT") + " l, " + sbdb.DBTableName("IGD_DICT") + " d WHERE d.sch_id= "
				+ schID + " AND l.igd_id=d.igd_id GROUP BY corrsch_id";
		sql[5] = "SELECT corrsch_id from "
				+ sbdb.DBTableName("CHTLN_SURFACE") + " l, " + sbdb.DBTableName("SURFACE") + " s WHERE s.sch_id= "
				+ schID + " AND l.surface_id=s.surface_id GROUP BY corrsch_id";
		sql[6] = "SELECT p.block_id,u.abr as userAbr,i.well_name as well FROM " + sbdb.DBTableName("CHTPREF_BLK")
				+ " p, " + sbdb.DBTableName("WELL_IDENT")
				+ " j," + sbdb.DBTableName("WELLS") + " i," + sbdb.DBTableName("USERDEF") + " u "
				+ "WHERE p.sch_id=" + schID
				+ " AND p.well_id=j.well_id AND j.well_code=i.well_code AND u.user_id=p.user_id";
		sql[7] = "SELECT p.block_id,u.abr as userAbr,p.location from "
				+ sbdb.DBTableName("CHTPREF_SCH") + " p,"
				+ sbdb.DBTableName("USERDEF") + " u  WHERE p.sch_id=" + schID + " AND u.user_id=p.user_id";
		sql[8] = "SELECT b.block_id, b.parent_id, m.panel_no from " + sbdb.DBTableName("CHTBLOCKMBR")
				+ " m, " + sbdb.DBTableName("CHTBLOCK") + " b WHERE b.block_id=m.block_id and m.sch_id="
				+ schID;

		try (Statement stmt = sbdb.getDatabase().createStatement();) {
			ResultSet rs;
			for (int i = 0; i < sql.length; i++) {
				// Each query index selects its own branch in the switch below, so the order of the
				// sql array must match the case numbers.
				rs = stmt.executeQuery(sbdb.modQuery(sql[i]));
				while (rs.next()) {
					switch (i) {
					case 0:
					case 1:
						PanelTemplate panel = getPanelTemplate(rs.getInt("panel_id"));
						list.add(new ChartOcc(panel.getType(), panel, i == 0 ? "panel template" : "Header for inner panel"));
						break;
					case 2:
						ChartTemplate chart = getChartTemplate(rs.getInt("chart_id"));
						list.add(new ChartOcc("Chart", chart, "background colour scheme"));
						break;
					case 3:
						ChartTemplate chart2 = getChartTemplate(rs.getInt("chart_id"));
						list.add(new ChartOcc("Chart", chart2, "standard correlation"));
						break;
					case 4:
					case 5:
						CorrelationTemplate templ = getCorrTemplate(rs.getInt("corrsch_id"));
						list.add(new ChartOcc(
								templ.getType(),
								templ,
								"correlation template"
										+ (templ.getProjID() > 0 ? " (" + sbdb.getProject(templ.getProjID()) + ")" : "")));
						break;
					case 6:
						list.add(new ChartOcc(rs.getString("well"), "Chart tab for user " + rs.getString("userAbr"), "background colour scheme"));
						break;
					case 7:
						String location = rs.getString("location");
						// Locations other than these two codes are shown as stored; a null
						// location would throw in the string switch.
						switch (location) {
						case "INTS":
							location = "Schemes & Interpreations";
							break;
						case "TXDB":
							location = "Taxonomic Database";
							break;
						}
						list.add(new ChartOcc(location, "Scheme chart tab for user " + rs.getString("userAbr"), "background colour scheme"));
						break;
					case 8:
						int parentID = rs.getInt("parent_id");
						// A positive parent_id means this block member overrides one in a parent
						// block, so the usage is reported against the parent block rather than the
						// overriding child.
						int blockID = parentID > 0 ? parentID : rs.getInt("block_id");
						BlockTemplate block = getBlockTemplate(blockID);
						String name = block.toString();
						if (block.getProjID() > 0) {
							name += " (" + sbdb.getProject(block.getProjID()) + ")";
						}
						// panel_no is stored zero-based; the text shows it one-based, so stored 0
						// reads "panel number: 1".
						list.add(new ChartOcc("Well Block", name, "" + (parentID>0?"Overridden ":"") + "panel number: " + (rs.getInt("panel_no") + 1)));
					}
				}
			}
		}
		return list;
	}

	/**
	 * Returns false while any panel template or inner panel header still refers to the comparison
	 * standard.
	 */
	public static boolean checkDeleteCmpStd(SBdb sbdb, int stdID) throws SQLException {
		String[] sql = new String[2];
		sql[0] = "SELECT COUNT(panel_id) as c from " + sbdb.DBTableName("CHTPANL") + " WHERE std_id=" + stdID;
		sql[1] = "SELECT COUNT(panel_id) as c from " + sbdb.DBTableName("CHTPANLMBR") + " WHERE std_id=" + stdID;

		try (Statement stmt = sbdb.getDatabase().createStatement();) {
			ResultSet rs;
			for (String s : sql) {
				rs = stmt.executeQuery(sbdb.modQuery(s));
				// Returns at the first table that still has a reference, so the second query may
				// not run.
				if (rs.next() && rs.getInt("c") > 0) { // there are still chart
														// templates using the
														// comp standard
					return false;
				}
			}
		}
		return true;
	}

	public List<ChartOcc> getCmpStdUsages(int stdID) throws SQLException, SBException {
		ArrayList<ChartOcc> list = new ArrayList<ChartOcc>();
		String sql[] = new String[2];
		sql[0] = "SELECT panel_id from " + sbdb.DBTableName("CHTPANL") + " WHERE std_id=" + stdID;
		sql[1] = "SELECT panel_id, panel_no from " + sbdb.DBTableName("CHTPANLMBR") + " WHERE std_id=" + stdID;

		try (Statement stmt = sbdb.getDatabase().createStatement();) {
			ResultSet rs;
			for (int i = 0; i < sql.length; i++) {
				rs = stmt.executeQuery(sbdb.modQuery(sql[i]));
				while (rs.next()) {
					switch (i) {
					case 0:
					case 1:
						PanelTemplate panel = getPanelTemplate(rs.getInt("panel_id"));
						list.add(new ChartOcc(panel.getType(), panel, i == 0 ? "panel template" : "Header for inner panel"));
						break;
					}
				}
			}
		}
		return list;
	}

	public List<ChartOcc> getIGDUnitUsages(List<IGDUnitBase> units) throws SQLException {
		ArrayList<ChartOcc> list = new ArrayList<ChartOcc>();

		List<Integer> unitIDs = new LinkedList<Integer>();
		List<Integer> lstratUnitIDs = new LinkedList<Integer>();
		for (IGDUnitBase unit : units) {
			// Lithostratigraphic units are stored in a separate link table from the other unit
			// kinds, so their ids are kept apart.
			if (unit instanceof LithostratUnit) {
				lstratUnitIDs.add(unit.getUnitID());
			} else {
				unitIDs.add(unit.getUnitID());
			}
		}
		String queries[] = new String[2];
		// Each query is built only when its id list is non-empty, because an empty "in()" clause
		// is invalid SQL; null entries are skipped below.
		if (!unitIDs.isEmpty()) {
			queries[0] = "SELECT corrsch_id from "
					+ sbdb.DBTableName("CHTLN_UNIT") + " l WHERE l.igd_id in("
					+ StringUtils.join(unitIDs, ",") + ") GROUP BY corrsch_id";
		}
		if (!lstratUnitIDs.isEmpty()) {
			queries[1] = "SELECT corrsch_id from "
					+ sbdb.DBTableName("CHTLN_UNIT_LSTRAT") + " l WHERE l.unit_id in("
					+ StringUtils.join(lstratUnitIDs, ",") + ") GROUP BY corrsch_id";
		}

		try (Statement stmt = sbdb.getDatabase().createStatement();) {
			ResultSet rs;
			for (String sql : queries) {
				if (sql != null) {
					rs = stmt.executeQuery(sbdb.modQuery(sql));
					while (rs.next()) {
						CorrelationTemplate templ = getCorrTemplate(rs.getInt("corrsch_id"));
						list.add(new ChartOcc(templ.getType(), templ, "correlation template" + (templ.getProjID() > 0 ? " (" + sbdb.getProject(templ.getProjID()) + ")" : "")));
					}
				}
			}
		}
		return list;
	}

	public List<ChartOcc> getSurfaceUsages(List<Surface> surfaces) throws SQLException {
		List<Integer> surfaceIDs = new LinkedList<Integer>();
		for (Surface surface : surfaces) {
			surfaceIDs.add(surface.getSurfaceID());
		}
		ArrayList<ChartOcc> occs = new ArrayList<ChartOcc>();
		// an empty id list would make an invalid "in()" clause
		if (surfaceIDs.isEmpty()) {
			return occs;
		}
		String sql = "SELECT corrsch_id from "
				+ sbdb.DBTableName("CHTLN_SURFACE") + " l WHERE l.surface_id in("
				+ StringUtils.join(surfaceIDs, ",") + ") GROUP BY corrsch_id";
		try (Statement stmt = sbdb.getDatabase().createStatement();) {
			ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
			while (rs.next()) {
				CorrelationTemplate templ = getCorrTemplate(rs.getInt("corrsch_id"));
				occs.add(new ChartOcc(templ.getType(), templ, "correlation template" + (templ.getProjID() > 0 ? " (" + sbdb.getProject(templ.getProjID()) + ")" : "")));
			}
		}
		return occs;
	}

	/**
	 * gets the name of each tab and the abr code of the tab's user.
	 */
	public List<String[]> getTabs(ChartTemplateBase templ) throws SQLException {
		List<String[]> list = new ArrayList<String[]>();
		String sql = null;
		// Chart templates and well blocks share this query shape and return at once; scheme blocks
		// use a different table below, and any other template type gives an empty list.
		if (templ instanceof ChartTemplate) {
			sql = "SELECT i.well_name as well, u.abr as userAbr, j.well_id as wellid FROM "
					+ sbdb.DBTableName("CHTPREF_CHT") + " p, " + sbdb.DBTableName("WELL_IDENT")
					+ " j," + sbdb.DBTableName("WELLS") + " i," + sbdb.DBTableName("USERDEF") + " u "
					+ "WHERE p.chart_id=" + templ.getID()
					+ " AND p.well_id=j.well_id AND j.well_code=i.well_code AND u.user_id=p.user_id";
		} else if (templ instanceof BlockTemplate && ((BlockTemplate) templ).getType() == BlockType.WELL) {
			sql = "SELECT i.well_name as well, u.abr as userAbr FROM "
					+ sbdb.DBTableName("CHTPREF_BLK") + " p, " + sbdb.DBTableName("WELL_IDENT")
					+ " j," + sbdb.DBTableName("WELLS") + " i," + sbdb.DBTableName("USERDEF") + " u "
					+ "WHERE p.block_id=" + templ.getID()
					+ " AND p.well_id=j.well_id AND j.well_code=i.well_code AND u.user_id=p.user_id";
		}
		if (sql != null) {
			try (Statement stmt = sbdb.getDatabase().createStatement();) {
				ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
				while (rs.next()) {
					String[] arr = { rs.getString("well"), rs.getString("userAbr") };
					list.add(arr);
				}
			}
			return list;
		}
		if (templ instanceof BlockTemplate && ((BlockTemplate) templ).getType() == BlockType.SCHEME) {
			sql = "SELECT u.abr as userAbr,p.location as location from " + sbdb.DBTableName("CHTPREF_SCH") + " p,"
					+ sbdb.DBTableName("USERDEF") + " u  WHERE p.block_id=" + templ.getID()
					+ " AND u.user_id=p.user_id";
			try (Statement stmt = sbdb.getDatabase().createStatement();) {
				ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
				while (rs.next()) {
					String location = rs.getString("location");
					// Locations other than these two codes are shown as stored; a null location
					// would throw in the string switch.
					switch (location) {
					case "INTS":
						location = "Schemes & Interpreations";
						break;
					case "TXDB":
						location = "Taxonomic Database";
						break;
					}
					String[] arr = { location, rs.getString("userAbr") };
					list.add(arr);
				}
			}
			return list;
		}
		return list;
	}

	/**
	 * gets the name of each tab and the abr code of the tab's user.
	 */
	public List<String[]> getTabs(int wellID, int projID) throws SQLException {
		List<String[]> list = new ArrayList<String[]>();
		String sql = "SELECT b.descr as block, u.abr as userAbr FROM " + sbdb.DBTableName("CHTPREF_BLK") + " p, "
				+ sbdb.DBTableName("CHTBLOCK") + " b, " + sbdb.DBTableName("USERDEF")
				+ " u WHERE p.well_id=" + wellID + " AND b.proj_id=" + projID
				+ " AND p.block_id=b.block_id AND p.user_id=u.user_id";
		try (Statement stmt = sbdb.getDatabase().createStatement();) {
			ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
			while (rs.next()) {
				String[] arr = { rs.getString("block"), rs.getString("userAbr") };
				list.add(arr);
			}
		}
		sql = "SELECT b.descr as chart, u.abr as userAbr FROM " + sbdb.DBTableName("CHTPREF_CHT") + " p, "
				+ sbdb.DBTableName("CHART") + " b, " + sbdb.DBTableName("USERDEF")
				+ " u WHERE p.well_id=" + wellID + " AND b.proj_id=" + projID
				+ " AND p.chart_id=b.chart_id AND p.user_id=u.user_id";
		try (Statement stmt = sbdb.getDatabase().createStatement();) {
			ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
			while (rs.next()) {
				String[] arr = { rs.getString("chart"), rs.getString("userAbr") };
				list.add(arr);
			}
		}
		return list;
	}

	/**
	 * Returns the total number of rows deleted from both preference tables.
	 */
	public int deleteTabs(int wellID, int projID) throws SQLException {
		// Open chart containers are told before the rows are deleted, so they can still read the
		// tabs being removed.
		for (ChartContainer c : chartContainers.keySet()) {
			c.wellWillbeRemovedFromProject(wellID, projID);
		}
		String[] sql = new String[2];
		sql[0] = "DELETE from " + sbdb.DBTableName("CHTPREF_BLK") + " WHERE well_id=" + wellID
				+ " AND block_id IN(SELECT block_id FROM " + sbdb.DBTableName("CHTBLOCK")
				+ " WHERE proj_id=" + projID + ")";
		sql[1] = "DELETE from " + sbdb.DBTableName("CHTPREF_CHT") + " WHERE well_id=" + wellID
				+ " AND chart_id IN(SELECT chart_id FROM " + sbdb.DBTableName("CHART")
				+ " WHERE proj_id=" + projID + ")";

		int rows = 0;
		try (Statement stmt = sbdb.getDatabase().createStatement();) {
			for (String isql : sql) {
				rows += stmt.executeUpdate(sbdb.modQuery(isql));
			}
		}
		return rows;
	}

	/**
	 * Will delete any panels which were temporary and are now orphaned.
	 */
	public void deleteOrphanedInvisiblePanels() throws SQLException, SBException, SBPermissionException {
		try (Statement stmt = sbdb.getDatabase().createStatement();) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_YEAR, -1);
			Date oneDayAgo = cal.getTime();

			// check through invisible panels and delete them if nothing is using them
			String sql = "SELECT panel_id FROM " + sbdb.DBTableName("CHTPANL") + " WHERE isvisible='N' AND created < " + sbdb.DBDate(oneDayAgo) + " AND panel_id NOT IN (select panel_id from " + sbdb.DBTableName("CHTBLOCKMBR") + ")";
			ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
			while (rs.next()) {
				deletePanelTemplate(rs.getInt("panel_id"));
			}
		}
	}

	public PanelTemplate addPanelTemplate(
			String name,
			String comments,
			int projID,
			PanelTemplate toCopy,
			boolean visible) throws SQLException, SBException {
		PanelProperties p = copyPanelProperties(toCopy.getEditableProp());
		PanelTemplate template = newPanelTemplate(name, comments, projID, p, visible);
		return template;
	}

	public PanelTemplate addPanelTemplate(
			PanelType type,
			String name,
			String descr,
			int projID,
			PanelProperties properties, Object scheme,
			boolean visible)
			throws SQLException, SBException, SBPermissionException {
		if (!SBRestrictable.canWrite(sbdb)) {
			throw new SBPermissionException(SBRestrictable.getDeniedReason(true));
		}
		PanelProperties p;
		if (properties != null) {
			p = properties;
		} else {
			// there's danger of hogging the panel properties between multiple calls,
			// make a deep copy to leave the default as a template
			p = getDefaultPanelProperties(type);
			if (p == null) {
				// A scheme object is passed to the builder only for panel types that require one;
				// otherwise it is ignored.
				if (PanelType.requiresScheme(type) && scheme != null) {
					p = new PanelPropertiesBuilder(type, null)
					.schemeObject(scheme)
					.build(sbdb);
				} else {
					p = new PanelPropertiesBuilder(type, null)
					.build(sbdb);
				}
			}
			// The stored default template's properties are copied, so later edits to the new panel
			// cannot change the default shared by later calls.
			p = copyPanelProperties(p);
		}
		return newPanelTemplate(name, descr, projID, p, visible);
	}

	/**
	 * Check name of new template to see if one already exists with that name
	 */
	public boolean checkNewTemplateName(String name, TemplateType type, int projID) throws SQLException {
		try {
			checkNewTemplateName(sbdb, name, type, projID);
			return true;
		} catch (InvalidFieldException ife) {
			return false;
		}
	}

	public static void checkNewTemplateName(SBdb sbdb, String name, TemplateType type, int projID) throws SQLException, InvalidFieldException {
		// Leading and trailing spaces are ignored, so " A " clashes with an existing "a".
		name = name.trim();
		String sql = "SELECT descr from ";
		// A null type checks chart names; a type matching none of these branches leaves "WHERE"
		// out of the query.
		if (type == null) {
			sql += sbdb.DBTableName("CHART") + " WHERE ";
		} else if (type instanceof PanelType) {
			sql += sbdb.DBTableName("CHTPANL") + " WHERE type=" + SB.DBString(((PanelType)type).name()) + " AND ";
		} else if (type instanceof BlockType) {
			sql += sbdb.DBTableName("CHTBLOCK") + " WHERE type=" + SB.DBString(((BlockType)type).name()) + " AND ";
		} else if (type instanceof CorrelationType) {
			sql += sbdb.DBTableName("CHARTCORR") + " WHERE corr_type=" + SB.DBString(((CorrelationType)type).name()) + " AND ";
		}
		// With a project id, names clash with templates in that project and with those having no
		// project; with projID of zero or less, every template of the type is checked.
		sql += projID > 0 ? "(proj_id=" + projID + " OR proj_id IS NULL) AND " : "";
		// The match is case-insensitive: both the stored description and the trimmed new name are
		// compared in upper case.
		sql += "ucase(descr)=?";
		try (PreparedStatement pStmt = sbdb.getDatabase().prepareStatement(sbdb.modQuery(sql));) {
			pStmt.setString(1, name.toUpperCase());
			ResultSet rs = pStmt.executeQuery();
			if (rs.next()) {
				throw new InvalidFieldException("That name is in use");
			}
		}
	}

	private PanelTemplate newPanelTemplate(
			String name,
			String descr,
			int projID,
			PanelProperties p, boolean visible) throws SQLException {
		// The id is taken before the template is stored; the template is committed and cached
		// before containers are notified, so listeners can look it up.
		int ID = sbdb.nextControl("CHTPANL", "PANEL_ID");
		PanelTemplate template = new PanelTemplate(p.getPanelType(), ID, visible, name, descr, false, p, projID, null, 0);
		template.store(sbdb);
		sbdb.commit();
		putPanelTemplate(template);
		for (ChartContainer c : chartContainers.keySet()) {
			c.templateAdded(template);
		}
		return template;
	}

	/**
	 * @return a copy of p with (almost) entirely new objects for the logdefs, analyst list, etc.
	 */
	private PanelProperties copyPanelProperties(PanelProperties p) throws SQLException, SBException {
		PanelPropertiesBuilder builder = new PanelPropertiesBuilder(p.getPanelType(), p.getPropertiesString());
		builder.ageCurveID(p.getAgeCurveID());
		if (p.getAnalystList() != null) {
			for (Object o : p.getAnalystList()) {
				if (o instanceof String) {
					builder.analyst(sbdb.getUser((String) o));
				} else {
					builder.analyst((Userdef) o);
				}
			}
		}
		builder.cmpStdID(p.getCmpStdID());
		builder.envSchID(p.getEnvSchID());
		builder.grpSetID(p.getGrpSetID());
		builder.schID(p.getIGDSchemeID());
		builder.synSchID(p.getSynSchID());
		if (p.getBlockMbrTemplateID() > 0) {
			// deep-copy the block if there is one
			builder.mbrBlock(ChartFactory.createBlock(sbdb, getBlockTemplate(p.getBlockMbrTemplateID())));
		}
		HashMap<String, String> logDefs = p.getLogDefs();
		if (logDefs != null) {
			for (Map.Entry<String, String> e : logDefs.entrySet()) {
				builder.logDef(e.getKey(), e.getValue());
			}
		}
		if (PanelType.isTaxonPanel(p.getPanelType())) {
			// Every inner panel gets a copy of its properties and filter, so editing the copy
			// leaves the source panel unchanged.
			for (PanelTaxonOcc occ : ((PanelTaxonGroupProperties) p).getInnerPanels()) {
				// create copy of filter if it exists
				PanelTaxonOcc copiedOcc = new PanelTaxonOcc(occ.getType(), occ.getProperties().createCopy(), occ.isDefault(), occ.isOverplot());
				copiedOcc.setCaption(occ.getCaption());
				copiedOcc.setFilter(occ.getFilterObj() != null ? PanelTaxonOcc.Filter.createCopy(occ.getFilterObj()) : null);
				builder.innerPanel(copiedOcc);
			}
		}
		return builder.build(sbdb);
	}

	private PanelProperties getDefaultPanelProperties(PanelType type) throws SQLException, SBException {
		// Returns the properties of the first template of this type marked as default, or null if
		// there is none.
		for (PanelTemplate t : getPanels(type)) {
			if (t.isDefaultTemplate()) {
				return t.getProperties();
			}
		}
		return null;
	}
}
