/*
 * Base for persisted chart templates: it holds the ID, description, comments, owning project and
 * audit record, and runs the shared database steps for storing, updating and deleting. Subclasses
 * supply the table names, the insert SQL fragments, member storage and project-change checks. A
 * template starts with ID 0, and store gives it a new ID; store rejects any template whose ID is
 * already positive. updateDescr writes to the database first and changes its fields and notifies
 * observers only after that work succeeds. Panel, block and correlation lookups are handed to the
 * shared ChartManager.
 */
package ixtenix.core;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Comparator;
import java.util.Date;

import ixtenix.correlation.CorrelationTemplate;
import ixtenix.panel.PanelType;

import model2_1.Audit;
import model2_1.SBRestrictable;
import model2_1.SBdb;

import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;

public abstract class ChartTemplateBase extends SBRestrictable implements Comparable<ChartTemplateBase>,TemplateDescr {
	private final ChartManager manager;
	private int ID;
	private String descr;
	private String comments;
	/** Owning project; 0 for global templates */
	private int projID;
	private Audit audit;

	ChartTemplateBase(ChartManager manager,int ID,String descr,String comments,
			int projID,Audit audit,String table,String IDfield,int acm) {
		super(table, IDfield, false, true);
		this.manager = manager;
		this.ID = ID;
		this.descr = descr;
		this.comments = comments;
		this.projID = projID;
		if (audit==null)
			this.audit = new Audit();
		else this.audit = audit;
		// A new, unstored template (ID 0) is expected to carry an acm of 0; this is checked only
		// when assertions are enabled.
		if (ID==0)
			assert acm==0;
		setAcm(acm);
	}

	public int getID() {
		return ID;
	}

	public String getName() {
		return descr;
	}

	public String toString() {
		return descr;
	}

	public abstract String getTypeDescr();

	public String toParentString() {
		return toString();
	}

	public String getComments() {
		return comments;
	}

	public int getProjID() {
		return projID;
	}

	/**
	 * Orders by description, treating a null description as the empty string on either side, so
	 * two nulls compare equal and a null sorts before any non-empty name.
	 */
	public int compareTo(ChartTemplateBase o) {
		if (descr==null) {
			if (o!=null && o.descr!=null)
				return "".compareTo(o.descr);
			return 0;
		}
		return descr.compareTo(o.descr==null ? "" : o.descr);
	}

	abstract String getTableName();

	abstract String getTableNameMbr();

	abstract String getTableIDField();

	abstract String getInsertFields(SBdb sbdb,int id);

	abstract String getInsertValues(SBdb sbdb,int id);

	abstract void preDelete(SBdb sbdb,Statement stmt) throws SQLException;

	/**
	 * Deletes in a fixed order: subclass cleanup, then member rows, then a block's local panel
	 * templates, then ACL rows, and last the main row, which must match exactly one row or an
	 * SBException is thrown.
	 */
	void delete(SBdb sbdb) throws SQLException,SBException,SBPermissionException {
		try (Statement stmt = sbdb.getDatabase().createStatement()) {

			// Permission is checked before any row is removed.
			if (!canWrite(sbdb,stmt))
				throw new SBPermissionException(getDeniedReason(sbdb, "template", true));

			preDelete(sbdb,stmt);

			String sql = "DELETE FROM "+sbdb.DBTableName(getTableNameMbr())+" WHERE "+getTableIDField()+"="+ID;
			stmt.executeUpdate(sbdb.modQuery(sql));

			// Panels not marked visible belong only to this block, so they are deleted with it;
			// visible panels are global and are kept.
			if (this instanceof BlockTemplateParent) {
				for (PanelOcc panelOcc : ((BlockTemplate) this).getPanels()) {
					if (!manager.getPanelTemplate(panelOcc.getPanelID()).isVisible()) //for panels, "visible"=global
						manager.deletePanelTemplate(panelOcc.getPanelID());
				}
			}

			// The ACL table name is the main table name with an _ACL suffix.
			sql = "DELETE FROM "+sbdb.DBTableName(getTableName()+"_ACL")+" WHERE "+getTableIDField()+"="+ID;
			stmt.executeUpdate(sbdb.modQuery(sql));

			sql = "DELETE FROM "+sbdb.DBTableName(getTableName())+" WHERE "+getTableIDField()+"="+ID;
			int nRows = stmt.executeUpdate(sbdb.modQuery(sql));

			if (nRows!=1)
				throw new SBException("Rows updated when deleting template "+ID+": "+nRows);
		}
	}

	/**
	 * The subclass supplies the INSERT prefix with its column list and the values. Its first two
	 * placeholders must be descr and comments, which are bound here, and the audit columns are
	 * appended to both lists. The name is checked before an ID is drawn, using the block type when
	 * this is a BlockTemplate.
	 */
	public void store(SBdb sbdb) throws SQLException,SBException,InvalidFieldException {
		if (ID>0)
			throw new IllegalArgumentException("Attempt to store template with ID");
		try (Statement stmt = sbdb.getDatabase().createStatement()) {
			ChartManager.checkNewTemplateName(sbdb, descr, this instanceof BlockTemplate ? ((BlockTemplate)this).getType():null, projID);
			int id = sbdb.nextControl(getTableName(), getTableIDField(), stmt);
			String sql = getInsertFields(sbdb,id)+","+Audit.sqlFieldString()+") VALUES ("+
			getInsertValues(sbdb,id)+","+audit.sqlInsert(sbdb,stmt)+")";
			try (PreparedStatement pStmt = sbdb.getDatabase().prepareStatement(sbdb.modQuery(sql))) {
				pStmt.setString(1, descr);
				pStmt.setString(2, comments);
				pStmt.executeUpdate();
			}
			// ID is set only after the row insert succeeds, so storeMembers sees the new key and
			// can write members added before storing. A permission failure there is rethrown as
			// IllegalStateException.
			ID = id;
			if (getnMbrs()>0) //BlockTemplateParent objects may have members at the point we store
				try {
					storeMembers(sbdb);
				} catch (SBPermissionException pe) {
					throw new IllegalStateException("Something went wrong",pe);
				}
		}
	}

	abstract void storeMembers(SBdb sbdb) throws SQLException,SBPermissionException,SBException ;

	public synchronized boolean updateDescr(SBdb sbdb,String descr,String comments, int projID)
	throws SQLException,InvalidFieldException,SBPermissionException,SBException {
		// Returns false without touching the database when nothing differs; descr and comments
		// must be non-null here.
		if (descr.equals(this.descr) && comments.equals(this.comments) && projID==this.projID)
			return false;

		try (Statement stmt = sbdb.getDatabase().createStatement()) {

			if (!canWrite(sbdb,stmt))
				throw new SBPermissionException(getDeniedReason(sbdb, "template", true));

			if (!descr.equals(this.descr)) {
				ChartManager.checkNewTemplateName(sbdb, descr, this instanceof BlockTemplate ? ((BlockTemplate)this).getType():null, projID);
			}	

			if (projID!=this.projID) 
				checkProjectChange(sbdb,stmt,projID,false); //may throw InvalidFieldException

			// An unstored template (ID 0) skips the database write, but its fields are still
			// updated below.
			if (ID>0) {
				String sql = "UPDATE "+sbdb.DBTableName(getTableName())+" set descr=?,comments=?,proj_id="+ChartManager.getIDString(projID)+","+audit.sqlUpdate(sbdb, stmt,false)+" WHERE "+getTableIDField()+"="+ID;
				try (PreparedStatement pStmt = sbdb.getDatabase().prepareStatement(sbdb.modQuery(sql))) {
					pStmt.setString(1, descr);
					pStmt.setString(2, comments);
					pStmt.executeUpdate();
				}
				// this.projID still holds the old value here, so this test detects a project
				// change. Local panels are moved to the new project, with a console warning if a
				// panel was not in the old project.
				if (this instanceof BlockTemplate && projID!=this.projID) {
					//Pass this project change on to any local panel templates
					for (PanelOcc occ : ((BlockTemplate)this).getPanels()) {
						PanelTemplate templ = manager.getPanelTemplate(occ.getPanelID());
						if (!templ.isVisible()) { //local template
							if (templ.getProjID()!=this.projID)
								System.out.println("WARNING: local panel property project does not match. ProjID="+templ.getProjID());

							templ.updateDescr(sbdb,templ.getName(),templ.getComments(),projID);
						}
					}
				}
			}

			// Example: renaming a block to X sets each local panel's comments to "Local to <type
			// short descr> block template [X]" and keeps the panel name and the new projID.
			if (this instanceof BlockTemplate && !descr.equals(this.descr)) {
				/** If the combined block name has changed we should update the 
				 * comments on the local panels
				 */
				String newComments = "Local to "+
				((BlockTemplate) this).getType().getShortDescr()+" block template ["+descr+"]";

				for (PanelOcc occ : ((BlockTemplate)this).getPanels()) {
					PanelTemplate templ = manager.getPanelTemplate(occ.getPanelID());
					if (templ!=null && !templ.isVisible()) {
						templ.updateDescr(sbdb,templ.getName(), newComments, projID);
					}
				}
			}
		} //end update data source

		//Now local update
		this.descr = descr;
		// Fields change only after all database work has succeeded; observers then receive
		// String.class as the argument.
		this.comments = comments;
		this.projID = projID;
		setChanged();
		notifyObservers(String.class);
		return true;
	}

	public abstract int getnMbrs();

	public abstract String getTypeString();

	abstract void checkProjectChange(SBdb sbdb,Statement stmt,int projID, boolean checkAll) 
	throws SQLException,InvalidFieldException;

	public PanelTemplate getPanelTemplate(int panelTemplID) throws SQLException,SBException {
		return manager.getPanelTemplate(panelTemplID);
	}

	/** Get the default panel template for a given type of panel object */
	public PanelTemplate getPanelTemplate(PanelType type) throws SQLException,SBException {
		// A permission failure from the default lookup becomes an SBException, so callers handle
		// only SQL and SB errors.
		try {
			return manager.getDefaultPanelTemplate(type);
		} catch (SBPermissionException pe) {
			throw new SBException("Unexpected PermissionException",pe);
		}
	}

	void deletePanelTemplate(int panelID) 
	throws SQLException, SBException,SBPermissionException {
		manager.deletePanelTemplate(panelID);
	}

	CorrelationTemplate getCorrelationTemplate(int ID) throws SQLException {
		return manager.getCorrTemplate(ID);
	}

	BlockTemplate getBlockTemplate(int ID) throws SQLException {
		return manager.getBlockTemplate(ID);
	}

	/**
	 * Clears the project link in memory only; no database row is written.
	 */
	void setGlobal() {
		projID = 0;
	}

	//Audit methods
	public @Override
	Date getModified() {
		return audit.getModified();
	}

	public @Override
	Date getCreated() {
		return audit.getCreated();
	}

	public @Override
	int getModifier() {
		return audit.getModifier();
	}

	public @Override
	int getCreator() {
		return audit.getCreator();
	}

	public Date getUpdated() {
		return audit.getUpdated();
	}

	/**
	 * Returns a new Audit built from the current one, so the caller does not hold this template's
	 * own audit object.
	 */
	Audit getAuditCopy() {
		return new Audit(audit);
	}

	public String getAuditString(boolean includeCreated) {
		return audit.toString(manager.sbdb, includeCreated);
	}

	/**
	 * Updates only the audit columns of this template's main row, using the caller's statement.
	 */
	void updateAudit(SBdb sbdb,Statement stmt) throws SQLException {
		String sql = "UPDATE "+sbdb.DBTableName(getTableName())+
		" SET "+audit.sqlUpdate(sbdb,stmt,false)+" WHERE "+getTableIDField()+"="+getID();
		stmt.executeUpdate(sbdb.modQuery(sql));
	}

	/**
	 * Sorts templates by their audit records instead of by name.
	 */
	static class AuditComparator implements Comparator<ChartTemplateBase> {
		@Override
		public int compare(ChartTemplateBase o1, ChartTemplateBase o2) {
			return o1.audit.compareTo(o2.audit);
		}
	}

	/**
	 * Takes the description, comments, project and audit reference from another instance of the
	 * same template, without notifying observers or touching the database. The audit object is
	 * shared afterwards.
	 */
	void refreshDescr(ChartTemplateBase updated) {
		descr = updated.descr;
		comments = updated.comments;
		projID = updated.projID;
		audit = updated.audit;
	}

	abstract ChartTemplateBase copy(ChartManager manager, String descr, String comments, int projID);

	boolean isConnected() {
		return manager.isConnected();
	}

	void writeAuditXML(BufferedWriter out, int indent, int singleUserID) throws IOException {
		audit.writeXML(out, indent, singleUserID);
	}
}
