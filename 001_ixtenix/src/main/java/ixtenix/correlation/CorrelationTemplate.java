/*
 * Keeps a named, typed set of correlation lines and stores it in the CHARTCORR table plus one
 * member table chosen by the type: events, surfaces, lithostrat units, or chrono and biozone
 * units. Static methods create, load, parse from XML, or copy templates between a workspace SBdb
 * and a connected database SBdb. Line edits go into a separate editing set, so the saved lines
 * stay unchanged until storeLines writes the edits and adopts them. The deleteLinesLinkedTo
 * methods return a ModelProcess whose database step must run before its model step. refresh pulls
 * in a newer copy with the same ID and marks the template refreshed.
 */
package ixtenix.correlation;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import ixtenix.core.ChartManager;
import ixtenix.core.TemplateDescr;
import ixtenix.core.TemplateNotifierService;

import model2_1.Audit;
import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.IGDUnitBase;
import model2_1.LithostratUnit;
import model2_1.SBEvent;
import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.Surface;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.Element;
import org.jdom2.filter.ElementFilter;
import org.jdom2.util.IteratorIterable;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.process.ModelProcess;

/**
 * Sorts in descending order of name. Duplicate lines are judged by CorrelationLine equality, which
 * does not compare the style.
 */
public class CorrelationTemplate extends SBRestrictable implements TemplateDescr, Comparable<CorrelationTemplate> {

	private final int ID;
	private final CorrelationType type;
	private Audit audit;
	private String descr, comments;
	private int proj_id;
	/**
	 * Saved lines, matching what was last loaded or stored. Because this is a HashSet, adding a
	 * line equal to one already present keeps the existing element and its style.
	 */
	private final Set<CorrelationLine> lines = new HashSet<CorrelationLine>();

	// the following is maintained only while editing
	private Set<CorrelationLine> editing;

	/**
	 * The super arguments give the table and key column that SBRestrictable uses. A null audit is
	 * replaced by a new Audit, so audit is never null after construction.
	 */
	private CorrelationTemplate(int ID, CorrelationType type, String descr, String comments, int proj_id, Audit audit) {
		super("CHARTCORR", "CORRSCH_ID", false);
		this.ID = ID;
		this.type = type;
		this.descr = descr;
		this.comments = comments;
		this.proj_id = proj_id;
		if (audit != null) {
			this.audit = audit;
		} else {
			this.audit = new Audit();
		}
	}

	/**
	 * Create a new stored correlation template with the given name on the given SBdb
	 * 
	 * @param sbdb
	 * @param type
	 * @param descr
	 * @param comments
	 * @param proj_id  - 0 for global
	 * @return
	 * @throws SQLException
	 * @throws InvalidFieldException
	 */
	public static CorrelationTemplate newStoredInstance(SBdb sbdb, CorrelationType type, String descr, String comments,
			int proj_id) throws SQLException, InvalidFieldException {
		// The name is checked before an ID is taken, so a rejected name does not use up a control
		// number. A proj_id of 0 or less is stored as NULL. The new template has no lines, and its
		// acm starts at 0.
		try (Statement stmt = sbdb.getDatabase().createStatement()) {
			ChartManager.checkNewTemplateName(sbdb, descr, type, proj_id);
			Audit audit = new Audit();
			int ID = sbdb.nextControl("CHARTCORR", "corrsch_id", stmt);
			String sql = "INSERT INTO " + sbdb.DBTableName("CHARTCORR") + " (corrsch_id,corr_type,descr,comments,"
					+ "proj_id," + Audit.sqlFieldString() + ") VALUES (" + ID + "," + SB.DBString(type.name()) + ",?,?,"
					+ (proj_id > 0 ? proj_id : "NULL") + "," + audit.sqlInsert(sbdb, stmt) + ")";
			try (PreparedStatement pStmt = sbdb.getDatabase().prepareStatement(sbdb.modQuery(sql))) {
				pStmt.setString(1, descr);
				pStmt.setString(2, comments);
				pStmt.executeUpdate();
			}
			CorrelationTemplate template = new CorrelationTemplate(ID, type, descr, comments, proj_id, audit);
			template.setAcm(0);
			return template;
		}
	}

	/**
	 * Load a correlation template with the given ID
	 * 
	 * @param sbdb
	 * @param ID
	 * @return template with the given ID or null
	 * @throws SQLException
	 */
	public static CorrelationTemplate load(SBdb sbdb, int ID) throws SQLException {

		// Returns null when no row matches. Every column is read before loadLines runs, because
		// loadLines runs new queries on the same Statement, and that closes this ResultSet.
		try (Statement stmt = sbdb.getDatabase().createStatement()) {

			String sql = "SELECT corr_type,descr,comments,proj_id," + Audit.sqlFieldString() + ",acm FROM "
					+ sbdb.DBTableName("CHARTCORR") + " WHERE corrsch_id=" + ID;
			ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
			if (!rs.next()) {
				return null;
			}
			CorrelationType type = CorrelationType.valueOf(rs.getString("corr_type"));
			String descr = rs.getString("descr");
			String comments = rs.getString("comments");
			// A NULL proj_id comes back from getInt as 0, which is the global value that
			// newStoredInstance writes as NULL.
			int proj_id = rs.getInt("proj_id");
			Audit audit = new Audit(rs);

			CorrelationTemplate templ = new CorrelationTemplate(ID, type, descr, comments, proj_id, audit);
			templ.setAcm(rs.getInt("acm"));
			loadLines(templ, stmt, sbdb);
			return templ;
		}
	}

	public static List<CorrelationTemplate> load(SBdb sbdb, CorrelationType type) throws SQLException {
		// The list is filled completely before any lines are loaded, because loadLines reuses stmt
		// and would close rs in the middle of the loop.
		List<CorrelationTemplate> templates = new LinkedList<CorrelationTemplate>();
		try (Statement stmt = sbdb.getDatabase().createStatement()) {

			String sql = "SELECT corrsch_id,descr,comments,proj_id," + Audit.sqlFieldString() + ",acm FROM "
					+ sbdb.DBTableName("CHARTCORR") + " WHERE corr_type=" + SB.DBString(type.name());
			ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
			while (rs.next()) {
				int ID = rs.getInt("corrsch_id");
				String descr = rs.getString("descr");
				String comments = rs.getString("comments");
				int proj_id = rs.getInt("proj_id");
				Audit audit = new Audit(rs);
				CorrelationTemplate templ = new CorrelationTemplate(ID, type, descr, comments, proj_id, audit);
				templ.setAcm(rs.getInt("acm"));
				templates.add(templ);
			}
			for (CorrelationTemplate cs : templates) {
				loadLines(cs, stmt, sbdb);
			}
		}
		return templates;
	}

	/**
	 * Creates a new database row with a new ID and the given name, then replaces its audit with
	 * one built from the workspace audit. Lines go through addCorrelationLine so the new template
	 * is dirty and storeLines writes them. If the workspace template has no lines, the editing set
	 * is never created and storeLines stores nothing.
	 */
	public static CorrelationTemplate copyToDB(SBdb ws, SBdb db, CorrelationTemplate wsCorr, String name, int dbProjID)
			throws SQLException, SBException, InvalidFieldException, SBPermissionException {
		CorrelationTemplate dbCorr = newStoredInstance(db, wsCorr.getType(), name, wsCorr.getComments(), dbProjID);
		// override auditing
		dbCorr.audit = new Audit(db, ws, wsCorr.audit);
		wsCorr.setLink(dbCorr);
		for (CorrelationLine wsLine : wsCorr.getLineList()) {
			dbCorr.addCorrelationLine(wsLine.copyLink());
		}
		dbCorr.storeLines(db);
		return dbCorr;
	}

	/**
	 * Fills the saved set of a template whose set is empty and throws if lines are already
	 * present. It queries the member table chosen by the type and turns each row into a model
	 * object through the SBdb caches.
	 */
	private static void loadLines(CorrelationTemplate t, Statement stmt, SBdb sbdb) throws SQLException {

		if (!t.lines.isEmpty()) {
			throw new IllegalStateException("Attempt to re-load correlation lines");
		}
		String sql;
		ResultSet rs2 = null;
		synchronized (t) {
			switch (t.type) {
			case EVENT:
				sql = "SELECT ev_id,ev_type,style FROM " + sbdb.DBTableName("CHTLN_EV") + " where corrsch_id=" + t.ID;
				rs2 = stmt.executeQuery(sbdb.modQuery(sql));
				while (rs2.next()) {
					int ev_id = rs2.getInt("ev_id");
					SBEvent event = sbdb.getSBEvent(ev_id);
					SBEvent.EventType ev_type = SBEvent.EventType.valueOf(rs2.getString("ev_type"));
					String style = rs2.getString("style");
					t.lines.add(new EventLine(event, ev_type, style));
				}
				break;

			case SURFACE:

				sql = "SELECT l.surface_id,l.style,s.sch_id FROM " + sbdb.DBTableName("CHTLN_SURFACE") + " l, "
						+ sbdb.DBTableName("SURFACE") + " s where l.corrsch_id=" + t.ID
						+ " AND l.surface_id=s.surface_id";
				rs2 = stmt.executeQuery(sbdb.modQuery(sql));
				while (rs2.next()) {
					int surfaceID = rs2.getInt("surface_id");
					String style = rs2.getString("style");
					int schID = rs2.getInt("sch_id");
					// The surface's scheme ID comes from the join with SURFACE. A surface that
					// cannot be found in that scheme stops the load with an exception.
					Surface surface = sbdb.getIGDScheme(schID).getSurface(surfaceID);
					if (surface == null) {
						throw new IllegalStateException("Surface null, you messed up");
					}
					t.lines.add(new SurfaceLine(surface, style));
				}
				break;

			// LITHO has no break, so it falls into the shared unit loop below with rs2 already set
			// from the lithostrat tables. For CHRONO and BIOZONE, rs2 is still null, so the
			// CHTLN_UNIT query runs instead.
			case LITHO: {
				// try to get lithostrat
				sql = "SELECT l.unit_id,l.style,l.bnd_type,d.sch_id FROM " + sbdb.DBTableName("CHTLN_UNIT_LSTRAT")
						+ " l, " + sbdb.DBTableName("IGD_DICT_LSTRAT") + " d where l.corrsch_id=" + t.ID
						+ " AND l.unit_id=d.unit_id";
				rs2 = stmt.executeQuery(sbdb.modQuery(sql));

			}
			case CHRONO:
			case BIOZONE:
				if (rs2 == null) {
					// chrono and biozone lines are stored in CHTLN_UNIT

					sql = "SELECT l.igd_id,l.style,l.bnd_type,d.sch_id FROM " + sbdb.DBTableName("CHTLN_UNIT") + " l, "
							+ sbdb.DBTableName("IGD_DICT") + " d where l.corrsch_id=" + t.ID + " AND l.igd_id=d.igd_id";
					rs2 = stmt.executeQuery(sbdb.modQuery(sql));
				}

				while (rs2.next()) {
					// The ID column is named differently in the two unit tables: unit_id for
					// lithostrat and igd_id for the others.
					int unitID = rs2.getInt(t.type == CorrelationType.LITHO ? "unit_id" : "igd_id");
					String style = rs2.getString("style");
					IGDIntervalZone.BoundaryType bndType = IGDIntervalZone.BoundaryType.valueOf(rs2.getString("bnd_type"));
					int schID = rs2.getInt("sch_id");
					IGDUnitBase unit = sbdb.getIGDScheme(schID).findUnitBase(unitID);
					if (unit == null) {
						throw new IllegalStateException("Unit null, you messed up");
					}
					t.lines.add(new IGDUnitLine(t.type, unit, bndType, style));
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Requires a disconnected workspace and a connected database. The copy keeps the database ID
	 * and audit, but proj_id is 0. The creator and modifier users are filled into the workspace
	 * first. Each line is rebuilt around the workspace copy of its event, surface or unit, looked
	 * up by ID. A line whose object is none of these three kinds is dropped.
	 */
	public static CorrelationTemplate copyToWorkspace(SBdb ws, SBdb db, CorrelationTemplate dbTempl)
			throws SQLException, SBException {
		if (ws.isConnected() || !db.isConnected()) {
			throw new IllegalArgumentException("Illegal attempt to copy to workspace");
		}
		ws.fillUser(db, dbTempl.getCreator());
		ws.fillUser(db, dbTempl.getModifier());

		CorrelationTemplate wsTempl = new CorrelationTemplate(dbTempl.ID, dbTempl.type, dbTempl.descr, dbTempl.comments,
				0, new Audit(dbTempl.audit));

		for (CorrelationLine line : dbTempl.getLineList()) {
			Object o = line.getObject();
			// The style is passed on as its properties string, so every workspace line gets its
			// own style object built from that string.
			String lineStyle = line.getStyle() != null ? line.getStyle().getProperties() : null;
			if (o instanceof SBEvent) {
				SBEvent wsEvent = ws.fillEvent(db, (SBEvent) o);
				wsTempl.lines.add(new EventLine(wsEvent, ((EventLine) line).getEventType(), lineStyle));
				continue;
			}
			if (o instanceof Surface) {
				IGDScheme wsScheme = ws.fillIGDScheme(db, ((Surface) o).getSchID());
				Surface wsSurface = wsScheme.getSurface(((Surface) o).getSurfaceID());
				wsTempl.lines.add(new SurfaceLine(wsSurface, lineStyle));
				continue;
			}
			if (o instanceof IGDUnitBase) {
				IGDScheme wsScheme = ws.fillIGDScheme(db, ((IGDUnitBase) o).getSchID());
				IGDUnitBase wsUnit = wsScheme.findUnitBase(((IGDUnitBase) o).getUnitID());
				wsTempl.lines.add(new IGDUnitLine(line.getCorrelationType(), wsUnit,
						(IGDIntervalZone.BoundaryType) line.getObjectType(), lineStyle));
				continue;
			}
		}
		return wsTempl;
	}

	@Override
	public synchronized int getProjID() {
		return proj_id;
	}
		
	@Override
	public synchronized String getComments() {
		return comments;
	}

	public int getID() {
		return ID;
	}

	@Override
	public CorrelationType getType() {
		return type;
	}

	// compare in descending order
	@Override
	public synchronized int compareTo(CorrelationTemplate o) {
		// The operands are swapped to reverse the natural order. For this="B" and o="A",
		// "A".compareTo("B") is negative, so "B" sorts before "A".
		return o.descr.compareTo(descr);
	}

	@Override
	public String toString() {
		return descr;
	}

	@Override
	public synchronized String getName() {
		return descr;
	}

	@Override
	public String toParentString() {
		return toString();
	}

	/**
	 * Returns a sorted copy of the editing set while edits are pending, otherwise of the saved
	 * set. Changing the returned list does not change the template.
	 */
	public synchronized List<CorrelationLine> getLineList() {
		List<CorrelationLine> list;
		if (editing != null) {
			list = new LinkedList<CorrelationLine>(editing);
		} else {
			list = new LinkedList<CorrelationLine>(lines);
		}
		Collections.sort(list);
		return list;
	}
	
	public boolean isDirty() {
		return editing != null;
	}

	/**
	 * Add new CorrelationLine
	 * 
	 * @param line
	 * @return false if line is a duplicate
	 */
	public boolean addCorrelationLine(CorrelationLine line) {

		boolean includeStyle = true;
		if (editing == null) {
			editing = new HashSet<CorrelationLine>(lines);
			includeStyle = false;
		}
		boolean added = editing.add(line);
		checkDirty(includeStyle);
		return added;
	}
	
	public boolean addCorrelationLines(Collection<CorrelationLine> newLines) {
		boolean includeStyle = true;
		if (editing == null) {
			editing = new HashSet<CorrelationLine>(lines);
			includeStyle = false;
		}
		boolean added = false;
		for (CorrelationLine newLine : newLines) {
			// add is called first so it runs for every line. Written the other way round, the ||
			// would skip every add after the first one that succeeds.
			added = editing.add(newLine) || added;
		}
		checkDirty(includeStyle);
		return added;
	}

	public boolean deleteCorrelationLine(CorrelationLine line) {

		boolean includeStyle = true;
		if (editing == null) {
			editing = new HashSet<CorrelationLine>(lines);
			includeStyle = false;
		}
		boolean removed = editing.remove(line);
		checkDirty(includeStyle);
		return removed;
	}

	/**
	 * @param units
	 * @param sbdb
	 * @param stmt
	 * @return Process to remove line(s) linked to units
	 */
	public ModelProcess deleteLinesLinkedToUnits(Collection<IGDUnitBase> units, SBdb sbdb, Statement stmt) {

		if (units.isEmpty()) {
			return ModelProcess.emptyProcess();
		}
		return new ModelProcess() {

			private Audit.AuditUpdate auditUpdate;

			@Override
			public void doDatabaseProcess() throws SQLException {
				String sql;
				List<Integer> unitIDs = new LinkedList<>();
				List<Integer> lstratUnitIDs = new LinkedList<>();
				for (IGDUnitBase unit : units) {
					// Lithostrat units are stored in CHTLN_UNIT_LSTRAT and all other units in
					// CHTLN_UNIT, so their IDs are collected into two lists, one for each DELETE.
					if (unit instanceof LithostratUnit) {
						lstratUnitIDs.add(unit.getUnitID());
					} else {
						unitIDs.add(unit.getUnitID());
					}
				}
				if (!unitIDs.isEmpty()) {
					// The WHERE clause filters only by unit ID, with no corrsch_id condition.
					sql = "DELETE FROM " + sbdb.DBTableName("CHTLN_UNIT") + " l WHERE l.igd_id in("
							+ StringUtils.join(unitIDs, ",") + ")";
					stmt.executeUpdate(sbdb.modQuery(sql));
				}
				if (!lstratUnitIDs.isEmpty()) {
					sql = "DELETE FROM " + sbdb.DBTableName("CHTLN_UNIT_LSTRAT") + " l WHERE l.unit_id in("
							+ StringUtils.join(lstratUnitIDs, ",") + ")";
					stmt.executeUpdate(sbdb.modQuery(sql));
				}
				// The audit update is built here but applied in doModelProcess. That step
				// dereferences auditUpdate, so it must run after this one.
				auditUpdate = audit.createUpdate(sbdb, stmt, false);
				sql = "UPDATE " + sbdb.DBTableName("CHARTCORR") + " SET " + auditUpdate.getSql() + " WHERE corrsch_id="
						+ ID;
				stmt.executeUpdate(sbdb.modQuery(sql));
			}

			@Override
			public void doModelProcess() {
				List<CorrelationLine> toRemove = new LinkedList<CorrelationLine>();
				// Only the saved set is filtered; a pending editing set still holds its lines.
				// Matching uses contains on the caller's collection.
				for (CorrelationLine l : lines) {
					if (l.getObject() instanceof IGDUnitBase) {
						if (units.contains((IGDUnitBase) l.getObject())) {
							toRemove.add(l);
						}
					}
				}
				lines.removeAll(toRemove);
				auditUpdate.doUpdate();
			}
		};
	}

	/**
	 * @param surfaces
	 * @param sbdb
	 * @param stmt
	 * @return Process to remove line(s) linked to surfaces
	 */
	public ModelProcess deleteLinesLinkedToSurfaces(Collection<Surface> surfaces, SBdb sbdb, Statement stmt) {
		if (surfaces.isEmpty()) {
			return ModelProcess.emptyProcess();
		}
		// Works like the unit variant, but with a single table. The DELETE matches on surface_id
		// alone.
		return new ModelProcess() {

			private Audit.AuditUpdate auditUpdate;

			@Override
			public void doDatabaseProcess() throws SQLException {
				String sql;
				List<Integer> surfaceIDs = new LinkedList<>();
				for (Surface surface : surfaces) {
					surfaceIDs.add(surface.getSurfaceID());
				}
				sql = "DELETE FROM " + sbdb.DBTableName("CHTLN_SURFACE") + " l WHERE l.surface_id in("
						+ StringUtils.join(surfaceIDs, ",") + ")";
				stmt.executeUpdate(sbdb.modQuery(sql));
				// auditUpdate is set here and used in doModelProcess, so the same order of the two
				// steps applies.
				auditUpdate = audit.createUpdate(sbdb, stmt, false);
				sql = "UPDATE " + sbdb.DBTableName("CHARTCORR") + " SET " + auditUpdate.getSql() + " WHERE corrsch_id="
						+ ID;
				stmt.executeUpdate(sbdb.modQuery(sql));
			}

			@Override
			public void doModelProcess() {
				List<CorrelationLine> toRemove = new LinkedList<CorrelationLine>();
				for (CorrelationLine l : lines) {
					if (l.getObject() instanceof Surface) {
						if (surfaces.contains((Surface) l.getObject())) {
							toRemove.add(l);
						}
					}
				}
				lines.removeAll(toRemove);
				auditUpdate.doUpdate();
			}
		};
	}

	/**
	 * Drops the editing set when it matches the saved lines in both objects and styles. If the
	 * sets are equal and includeStyle is false, it clears at once. Otherwise each saved line is
	 * paired with its equal edit line. If exactly one of them has a style, or the two styles
	 * differ, editing stays. For example, saved {A with style s1} and editing {A with style s2}
	 * stays dirty.
	 */
	private synchronized void checkDirty(boolean includeStyle) {
		if (editing == null) {
			return;
		}
		// lines.equals only compares the line objects, and not the style.
		if (editing.equals(lines)) {
			if (!includeStyle) {
				clearEditing();
				return;
			}
			for (CorrelationLine l : lines) {
				// lines contains equals object, so style is being edited or different
				for (CorrelationLine e : editing) {
					if (l.equals(e)) {
						if (l.getStyle() == null ^ e.getStyle() == null) {
							return;
						}
						// at this point, l and e are objects and styles are equal, or both are null
						if (l.getStyle() == null || e.getStyle() == null || l.getStyle().equals(e.getStyle())) {
							break;
						}
						return;
					}
				}
			}
			clearEditing();
		}
	}

	/**
	 * Updates the style and type.
	 * 
	 * @param line
	 * @param type
	 * @param style
	 * @return {@code true} if anything actually changes, else false
	 */
	public boolean updateCorrelationLine(CorrelationLine line, Object type, CorrLineStyle style) {

		if (!getLineList().contains(line))
			return false;

		CorrelationLine copyLine = line.copy();

		boolean change = false;
		// The XOR catches the case where exactly one style is null before the styles are compared.
		if ((copyLine.getStyle() == null ^ style == null) || !SB.equal(copyLine.getStyle(), style)) {
			copyLine.setStyle(style);
			change = true;
		}
		if (copyLine.updateObjectType(type)) {
			change = true;
		}
		if (change) {
			if (editing == null) {
				editing = new HashSet<CorrelationLine>(lines);
			}
			// Remove comes before add because equality ignores style. add alone would find the old
			// equal line and leave it in place.
			editing.remove(line);
			editing.add(copyLine);
			return true;
		}
		return false;
	}

	/**
	 * Stores this template back into the database, overwriting the existing lines.
	 * Correlation type cannot be changed by this method.
	 * 
	 * @throws SQLException
	 * @throws SBPermissionException
	 *             if not modifiable
	 */
	public synchronized void storeLines(SBdb sbdb) throws SQLException, SBPermissionException {
		if (!isDirty()) {
			return;
		}
		try (Statement stmt = sbdb.getDatabase().createStatement()) {
			if (!canWrite(sbdb, stmt)) {
				throw new SBPermissionException("Correlation line template is ready-only");
			}
			String sql = "DELETE FROM " + sbdb.DBTableName(getMbrTableName()) + " WHERE corrsch_id=" + ID;
			stmt.executeUpdate(sbdb.modQuery(sql));

			for (CorrelationLine line : editing) {
				line.store(ID, sbdb, stmt);
			}
			sql = "UPDATE " + sbdb.DBTableName("CHARTCORR") + " SET " + audit.sqlUpdate(sbdb, stmt, false)
					+ " WHERE corrsch_id=" + ID;
			stmt.executeUpdate(sbdb.modQuery(sql));
		}
		lines.clear();
		lines.addAll(editing);
		clearEditing();

		setChanged();
		notifyObservers();
	}

	/**
	 * Create the set of CorrelationLines to be used in a {@link CorrelationChart}.
	 * The style of each line is set to the given default style if the line has no
	 * particular style, and each line is added to the given interpretation.
	 * 
	 * @return
	 */
	synchronized Set<CorrelationLine> getImplementedLines(CorrLineStyle defaultStyle, int interpID) {
		Set<CorrelationLine> cLines = new HashSet<>();
		for (Iterator<CorrelationLine> it = lines.iterator(); it.hasNext();) {
			switch (type) {
			case EVENT:
				EventLine l = (EventLine) it.next();
				cLines.add(EventLine.createImplementedCopy(l, defaultStyle, interpID));
				break;
			case SURFACE:
				SurfaceLine sl = (SurfaceLine) it.next();
				cLines.add(SurfaceLine.createImplementedCopy(sl, defaultStyle, interpID));
				break;
			case LITHO:
			case CHRONO:
			case BIOZONE:
				IGDUnitLine ul = (IGDUnitLine) it.next();
				cLines.add(IGDUnitLine.createImplementedCopy(ul, defaultStyle, interpID));
				break;
			}
		}
		return cLines;
	}

	/**
	 * Update the name, comments and project
	 * 
	 * @param sbdb
	 * @param descr
	 * @param comments
	 * @param proj_id
	 * @throws InvalidFieldException
	 * @throws SQLException
	 * @throws SBPermissionException
	 */
	public synchronized void updateDescr(SBdb sbdb, String descr, String comments, int proj_id)
			throws InvalidFieldException, SQLException, SBPermissionException {
		
		// Nothing is checked or written when all three values are unchanged.
		if (descr.equals(this.descr) && comments.equals(this.comments) && proj_id == this.proj_id) {
			return;
		}
		try (Statement stmt = sbdb.getDatabase().createStatement()) {
			if (!canWrite(sbdb, stmt)) {
				throw new SBPermissionException("Correlation line template is ready-only");
			}
			// The name check runs only when the name changes. It looks for an exact match among
			// templates of the same type across all projects, so keeping the current name never
			// conflicts with itself.
			if (!this.descr.equals(descr)) {
				// check that no template of the same type already uses the name
				String sql = "SELECT corrsch_id FROM " + sbdb.DBTableName("CHARTCORR") + " WHERE descr=? AND corr_type="
						+ SB.DBString(type.name());
				try (PreparedStatement pStmt = sbdb.getDatabase().prepareStatement(sbdb.modQuery(sql))) {
					pStmt.setString(1, descr);
					ResultSet rs = pStmt.executeQuery();
					if (rs.next()) {
						throw new InvalidFieldException("Name is already in use");
					}
				}
			}
			
			// Only a move to a non-global project is checked. A chart with project 0 never blocks
			// the move. For example, if the template is used in a chart of project 5, moving it to
			// project 7 throws, while moving it to 5 or to 0 is allowed.
			if (proj_id != this.proj_id && proj_id != 0) {
				/*
				 * If this is template is a member of a non-global chart, we can't assign it to a different project. 
				 */
				String sql = "SELECT DISTINCT c.proj_id as proj_id from " + sbdb.DBTableName("CHART") + " c, "
						+ sbdb.DBTableName("CHTCORROCC") + " m WHERE m.corrsch_id=" + ID + " AND c.chart_id=m.chart_id";
				ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
				while (rs.next()) {
					int pID = rs.getInt("proj_id");
					if (pID != 0 && pID != proj_id) {
						throw new InvalidFieldException(
								"Can't update project: this correaltion template is a member of non-global charts");
					}
				}
			}

			// Unique name, or edit name of this

			String sql = "UPDATE " + sbdb.DBTableName("CHARTCORR") + " SET descr=?,comments=?,proj_id="
					+ (proj_id > 0 ? proj_id : "NULL") + "," + audit.sqlUpdate(sbdb, stmt, false) + " WHERE corrsch_id="
					+ ID;
			try (PreparedStatement pStmt = sbdb.getDatabase().prepareStatement(sbdb.modQuery(sql))) {
				pStmt.setString(1, descr);
				pStmt.setString(2, comments);
				pStmt.executeUpdate();
			}
		}
		// The fields change only after the UPDATE succeeds.
		this.descr = descr;
		this.comments = comments;
		this.proj_id = proj_id;
	}

	/**
	 * Gives the same member table that loadLines reads for each type, so storeLines and delete
	 * clear the right rows.
	 */
	private String getMbrTableName() {
		switch (type) {

		case EVENT:
			return "CHTLN_EV";
		case SURFACE:
			return "CHTLN_SURFACE";
		case LITHO:
			return "CHTLN_UNIT_LSTRAT";
		case CHRONO:
		case BIOZONE:
			return "CHTLN_UNIT";
		default:
			assert (false);
			return "";
		}
	}

	/**
	 * Delete the template, its member lines and its ACL records
	 * 
	 * @param sbdb
	 * @throws SQLException
	 * @throws SBException
	 * @throws SBPermissionException 
	 */
	public void delete(SBdb sbdb) throws SQLException, SBException, SBPermissionException {
		
		// Rows are deleted in this order: member lines, ACL rows, then the main row. The in-memory
		// template is left unchanged. Any count other than exactly one deleted main row throws.
		try (Statement stmt = sbdb.getDatabase().createStatement()) {
			if (!canWrite(sbdb, stmt)) {
				throw new SBPermissionException("Correlation line template is ready-only");
			}
			// delete records from members tables
			String sql = "DELETE FROM " + sbdb.DBTableName(getMbrTableName()) + " WHERE corrsch_id=" + ID;
			stmt.executeUpdate(sbdb.modQuery(sql));
			
			// Delete ACL table records
			sql = "DELETE FROM " + sbdb.DBTableName("CHARTCORR_ACL") + " WHERE corrsch_id=" + ID;
			stmt.executeUpdate(sbdb.modQuery(sql));
			
			// Delete this template's record from CHARTCORR
			sql = "DELETE FROM " + sbdb.DBTableName("CHARTCORR") + " WHERE corrsch_id=" + ID;
			int nRows = stmt.executeUpdate(sbdb.modQuery(sql));
			if (nRows != 1) {
				throw new SBException("Rows updated when deleting correlation template " + ID + ": " + nRows);
			}
		}
	}

	/**
	 * Also resets refreshed, so hasBeenRefreshed stays true only until edits are stored or
	 * discarded.
	 */
	private void clearEditing() {
		editing = null;
		refreshed = false;
	}
	
	/**
	 * Discards pending edits. Observers are notified only if there were edits to discard.
	 */
	public void restoreSavedProperties() {
		if (editing == null) {
			return;
		}
		clearEditing();
		setChanged();
		notifyObservers();
	}
	
	/**
	 * Make this template global.
	 */
	public void setGlobal() {
		// Changes only the in-memory value; nothing is written to the database.
		proj_id = 0;
	}

	@Override
	public synchronized Date getModified() {
		return audit.getModified();
	}

	@Override
	public synchronized Date getCreated() {
		return audit.getCreated();
	}

	@Override
	public synchronized int getModifier() {
		return audit.getModifier();
	}

	@Override
	public synchronized int getCreator() {
		return audit.getCreator();
	}

	public synchronized Date getUpdated() {
		return audit.getUpdated();
	}

	private boolean refreshed = false;
	/**
	 * The template on the other side of a workspace and database copy, set by copyToDB.
	 */
	private CorrelationTemplate link; // used for workspace <--> database

	/**
	 * @return true if this template has been refreshed and store has not yet been
	 *         called
	 */
	public boolean hasBeenRefreshed() {
		return refreshed;
	}

	/**
	 * Copies the name, comments, project and the audit reference from a template with the same ID.
	 * The saved lines are replaced when the sets differ, or when any equal pair has different
	 * styles. Only then is a notification submitted and refreshed set. The editing set is never
	 * touched.
	 */
	public synchronized void refresh(CorrelationTemplate updated) {

		if (updated.getID() != ID) {
			throw new IllegalArgumentException("Attempt to update correlation template " + this + " from different template");
		}
		assert (updated.type == type);
		descr = updated.descr;
		comments = updated.comments;
		proj_id = updated.proj_id;
		audit = updated.audit;
		if (!lines.equals(updated.lines)) {
			lines.clear();
			lines.addAll(updated.lines);
			setChanged();
			TemplateNotifierService.submitNotify(this, null);
			refreshed = true;
			return;
		}
		boolean update = false;
		for (CorrelationLine line : lines) {
			for (CorrelationLine comp : updated.lines) {
				if (comp.equals(line)) {
					if (!SB.equal(line.getStyle(), comp.getStyle())) {
						update = true;
						break;
					}
				}
			}
			if (update) {
				break;
			}
		}
		if (update) {
			lines.clear();
			lines.addAll(updated.lines);
			setChanged();
			TemplateNotifierService.submitNotify(this, null);
			refreshed = true;
		}
	}

	/**
	 * Replace each line of the donor event with a line of the target event, in the
	 * saved lines and, while editing, in the editing lines as well.
	 * 
	 * @param donorEvent
	 * @param targetEvent
	 */
	public void mergeEvents(SBEvent donorEvent, SBEvent targetEvent) {
		// Runs two passes: first over the saved lines, then over the editing set if one exists.
		// Matching uses object identity. Replacements are collected in toAdd and added after the
		// loop, so the set is not changed while it is being iterated. If an equal target line
		// already exists, addAll keeps that line and its style.
		Set<CorrelationLine> lineSet = lines;
		while (lineSet != null) {
			List<CorrelationLine> toAdd = new ArrayList<>();
			for (Iterator<CorrelationLine> it = lineSet.iterator(); it.hasNext();) {
				CorrelationLine line = it.next();
				if (line.getObject() == donorEvent) {
					it.remove();
					toAdd.add(new EventLine(targetEvent, ((EventLine) line).getEventType(),
							line.getStyle() == null ? null : line.getStyle().getProperties()));
					setChanged();
				}
			}
			lineSet.addAll(toAdd);
			if (lineSet == lines && editing != null) {
				lineSet = editing;
			} else {
				lineSet = null;
			}
		}
		notifyObservers();
	}

	/**
	 * Uses the same two-pass loop as mergeEvents but only removes lines, so toAdd stays empty.
	 * notifyObservers is always called, but it has an effect only after setChanged.
	 */
	public void unloadEvent(SBEvent event) {
		Set<CorrelationLine> lineSet = lines;
		while (lineSet != null) {
			List<CorrelationLine> toAdd = new ArrayList<>();
			for (Iterator<CorrelationLine> it = lineSet.iterator(); it.hasNext();) {
				CorrelationLine line = it.next();
				if (line.getObject() == event) {
					it.remove();
					setChanged();
				}
			}
			lineSet.addAll(toAdd);
			if (lineSet == lines && editing != null) {
				lineSet = editing;
			} else {
				lineSet = null;
			}
		}
		notifyObservers();
	}

	/**
	 * Writes the saved lines, not pending edits. The comments are trimmed and left out when blank.
	 * parseXML reads the CorrelationID attribute from the enclosing element, which this method
	 * does not write.
	 */
	public void writeXML(BufferedWriter out, int indent, int singleUserID) throws IOException {
		String ind = SB.getXMLIndent(indent);
		out.write(ind + "<Description>" + SB.getXMLstring(getName()) + "</Description>\n");
		if (getComments() != null && !getComments().trim().isEmpty()) {
			out.write(ind + "<Comments>" + SB.getXMLstring(getComments().trim()) + "</Comments>\n");
		}
		audit.writeXML(out, indent, singleUserID);
		for (CorrelationLine line : lines) {
			line.writeXML(out, indent);
		}
	}

	/**
	 * Works out the type from the kinds of line elements present and throws if two kinds are
	 * mixed. With no lines, the type defaults to CHRONO. The template takes the ID from the
	 * CorrelationID attribute, the given projID, and an audit read from the Audit child. Parsed
	 * lines go straight into the saved set, so the result is not dirty.
	 */
	public static CorrelationTemplate parseXML(ChartManager wsCM, SBdb ws, Element xml, int projID) throws SQLException, ParseException, SBException {
		
		CorrelationType type = null;
		Set<CorrelationLine> lines = new HashSet<>();
		IteratorIterable<Element> it;
		it = xml.getDescendants(new ElementFilter("EventCorrelationLine"));
		while (it.hasNext()) {
			if (type == null) {
				type = CorrelationType.EVENT;
			} else if (type != CorrelationType.EVENT) {
				throw new IllegalStateException("Element contains more than one type of line!");
			}
			Element evEl = it.next();
			lines.add(new EventLine(ws.getSBEvent(Integer.parseInt(evEl.getChildText("EventID"))),
					SBEvent.EventType.parseType(evEl.getChildText("EventType")), evEl.getChildText("Properties")));
		}
		it = xml.getDescendants(new ElementFilter("SurfaceCorrelationLine"));
		while (it.hasNext()) {
			if (type == null) {
				type = CorrelationType.SURFACE;
			} else if (type != CorrelationType.SURFACE) {
				throw new IllegalStateException("Element contains more than one type of line!");
			}
			Element surfaceEl = it.next();
			int surfaceID = Integer.parseInt(surfaceEl.getChildText("SurfaceID"));
			// because surfaceID is unique, it doesn't matter which scheme we find it in
			Surface surface = null;
			// The first scheme containing the surface ID wins. A missing surface throws.
			for (IGDScheme scheme : ws.getIGDSchemes(10)) {
				surface = scheme.findSurface(surfaceID);
				if (surface != null) {
					break;
				}
			}
			if (surface == null) {
				throw new IllegalStateException("No surface in file for surface correlation line");
			}
			lines.add(new SurfaceLine(surface, surfaceEl.getChildText("Properties")));
		}
		it = xml.getDescendants(new ElementFilter("IGDUnitCorrelationLine"));
		while (it.hasNext()) {

			Element unitEl = it.next();
			int unitID = Integer.parseInt(unitEl.getChildText("UnitID"));
			// because unitID is unique, it doesn't matter which scheme we find it in
			IGDUnitBase unit = null;
			IGDScheme scheme = null;
			for (IGDScheme sch : ws.getIGDSchemes()) {
				unit = sch.findUnitBase(unitID);
				if (unit != null) {
					scheme = sch;
					break;
				}
			}
			if (unit == null || scheme == null) {
				throw new IllegalStateException("No unit in file for unit correlation line");
			}
			// Unlike events and surfaces, a unit's type is known only after the unit is found,
			// because it comes from its scheme's IGD type.
			if (type == null) {
				type = CorrelationType.getType(scheme.getIGDType());
			} else if (type != CorrelationType.getType(scheme.getIGDType())) {
				throw new IllegalStateException("Element contains more than one type of line!");
			}
			lines.add(new IGDUnitLine(type, unit, IGDIntervalZone.BoundaryType.valueOf(unitEl.getChildText("BoundaryType")), unitEl.getChildText("Properties")));
		}
		if (type == null) {
			assert (lines.isEmpty());
			type = CorrelationType.CHRONO;
		}
		CorrelationTemplate templ = new CorrelationTemplate(Integer.parseInt(xml.getAttributeValue("CorrelationID")), type, xml.getChildText("Description"),
				xml.getChildText("Comments"), projID, new Audit(ws, xml.getChild("Audit")));
		templ.setAcm(0);
		// The lines skip the editing set, so the template is not dirty and storeLines writes
		// nothing until an edit is made.
		templ.lines.addAll(lines);
		return templ;
	}

	public CorrelationTemplate getLink() {
		return link;
	}

	public void setLink(CorrelationTemplate link) {
		this.link = link;
	}

}
