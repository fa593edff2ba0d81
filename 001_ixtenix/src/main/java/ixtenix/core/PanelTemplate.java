/*
 * Holds one chart panel template: its fixed type, ID and visibility, its editable name, comments,
 * default flag and project, and a saved PanelProperties object with an optional edited copy.
 * Editing methods lazily copy the saved properties into tempProp, change the copy, and notify
 * observers with either the copy or the saved properties, depending on whether the copy still
 * differs. update() writes the copy to CHTPANL and its related tables through storeRelated and
 * then copies it into the saved object, while store() inserts a new row from the saved properties.
 * updateDescr changes the name, comments or project after permission, name and project checks.
 * writeXML and parseXML convert the template to and from XML elements, and refresh pulls in state
 * from a template reloaded from the database.
 */
package ixtenix.core;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelPropertiesBuilder;
import ixtenix.panel.PanelTaxonGroupProperties;
import ixtenix.panel.PanelTaxonOcc;
import ixtenix.panel.PanelTaxonProperties;
import ixtenix.panel.PanelTaxonType;
import ixtenix.panel.PanelType;

import model2_1.Audit;
import model2_1.CompositeStandard;
import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.Taxon;
import model2_1.Userdef;

import org.jdom2.Element;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;

public class PanelTemplate
			extends SBRestrictable
            implements TemplateDescr {
    private final int ID;
    private final PanelType type;
    private final boolean isVisible;
    private String descr;
    private String comments;
    private boolean defaultTemplate;
    private int projID;
    private Audit audit;
    /**
     * Block usage count cache: -1 means not counted yet. getNusages fills it on first call and
     * resetNusages sets it back to -1.
     */
    private int nUsages = -1;

    /**
     * The object reference never changes. update() and refresh() copy new values into it in place,
     * so holders of this reference see the new values.
     */
    private final PanelProperties properties;
	/**
	 * Null means no edit is in progress, which is what isEditing() tests. Every edit method
	 * creates this copy before changing anything, so the saved properties stay untouched until
	 * update().
	 */
	private PanelProperties tempProp = null;      //when editing
	public static final Object INNER_PANEL_MOVED = new Object();  //signal for panel reader to redraw

	/**
	 * Set by refresh() only when the saved properties change while a copy is being edited.
	 * clearTempProp() resets it, so it applies to a single edit session and is reported by
	 * hasBeenRefreshed().
	 */
	private boolean externallyReloaded = false;   //templates are reloaded from central DB while open in editor

    private PanelTemplate link;

    public PanelTemplate(PanelType type, int ID, boolean isVisible, String descr, String comments,
            boolean defaultTemplate, PanelProperties properties, int projID, Audit audit,
            int acm) {
		// Passes the panel table name and its key column to the parent; the SQL in this class
		// writes to the same table and column.
		super("CHTPANL", "PANEL_ID", false);

        this.type = type;
        this.ID = ID;
        this.isVisible = isVisible;
        this.descr = descr;
        this.comments = comments;
        this.defaultTemplate = defaultTemplate;
        this.properties = properties;
        this.projID = projID;
        // A missing audit is replaced with a fresh one, so later audit.sqlInsert/sqlUpdate and the
        // date getters always have an object to call.
        if (audit == null)
            this.audit = new Audit();
        else
            this.audit = audit;

        setAcm(acm);
	}

    @Override
    public PanelType getType(){
		return type;
	}

    @Override
    public String getName() {
        return descr;
    }

    @Override
    public String getComments() {
        return comments;
    }

    public boolean isDefaultTemplate() {
        return defaultTemplate;
    }

	public int getID(){
		return ID;
	}

    @Override
    public int getProjID() {
        return projID;
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Uses toString(), so a default template shows with the " (default)" suffix here as well.
     */
    @Override
    public String toParentString() {
        return toString();
    }
	
	/**
	 * Returns the saved properties, never the ones being edited.
	 * DON'T change what is returned by this - pass updates through
	 * updateProperty() or setEditableProp
	 */
	synchronized public PanelProperties getProperties(){
		return properties;
	}

    //use with caution only in panel editor!
	public PanelProperties getEditableProp(){
		// Returns the edited copy when one exists, otherwise the saved object itself. A caller who
		// mutates the result while no edit is active is changing the saved properties directly.
		return (tempProp != null) ? tempProp : getProperties();
	}
	
	/**
	 * set editable properties for this (not the real properties) - only valid for
	 * panel templates that are not visible.  The properties must be the same type
	 * as the normal panel properties.
	 * @param newProp
	 */
	void setEditableProp(PanelProperties newProp) {
		// Only templates that are private to a block (not visible) may have their whole property
		// set replaced.
		if(isVisible)
			throw new IllegalStateException("You can't update all the properties at once for standard panel templates");
		// The runtime classes must match exactly; a subclass of the saved properties' class is
		// rejected as well.
		if(newProp.getClass() != properties.getClass())
			throw new IllegalArgumentException("Wrong type of properties for panel template");
		if(tempProp == properties)   //don't allow caching real properties
			throw new IllegalArgumentException("This is just silly");
		// No setChanged or notify happens here, so observers learn of the new copy only on the
		// next edit notification.
		tempProp = newProp;          //replace even if non-null
	}
	
	/**
	 * Applies one property change to the edited copy. The first call copies the saved properties
	 * and marks the object changed. setProperty reports whether the value actually changed. If the
	 * copy now equals the saved properties, the edit state is dropped and observers receive the
	 * saved object. For example, setting property 3 to a new value and then back to its old value
	 * leaves no edit in progress after the second call.
	 */
	public void updateProperty(Object o, int nProp){
		if (tempProp == null) {
			tempProp = properties.copy();
            setChanged();
		}
        if (tempProp.setProperty(nProp, o)) {
            setChanged();
        }

        // The comparison and the clearing run under this object's lock, the same lock that
        // getProperties, update and refresh use.
        synchronized (this) {
            if (tempProp.equals(properties)) {
                clearTempProp();
                setChanged();
                notifyObservers(properties);
                return;
            }
        }

        notifyObservers(tempProp);
	}



	public boolean isEditing(){
		return tempProp != null;
	}
	/**
	 * Discards the current edit. Observers receive the discarded copy as the argument, not the
	 * saved properties.
	 */
	public void restoreSavedProperties(){
    	if(tempProp == null)
    		return;
		PanelProperties arg = tempProp;
		clearTempProp();
		setChanged();
		notifyObservers(arg);
	}

    @Override
    public String toString() {
        String s = descr;
        if (defaultTemplate) s += " (default)";
        return s;
    }

    /**
     * Inserts a new CHTPANL row from the saved properties; the ID must already be assigned and
     * positive. Name and comments are bound as parameters 1 and 2, while every other value is
     * concatenated into the SQL. Any referenced ID that is 0 or less is written as NULL, so projID
     * 0 stores a global template with a NULL proj_id.
     */
    synchronized void store(SBdb sbdb) throws SQLException {
        if (ID < 1)
            throw new IllegalStateException("Attempt to store panel template with ID: " + ID);

		try(Statement stmt = sbdb.getDatabase().createStatement()) {
			String sql = "INSERT INTO " + sbdb.DBTableName("CHTPANL")
					+ " (panel_id,type,isvisible,descr,comments,isdefault,prop,proj_id,sch_id,std_id,envsch_id,synsch_id,grpset_id,agecurve_id," + Audit.sqlFieldString() + ") VALUES ("
					+ ID + "," + SB.DBString(type.name()) + "," + SB.DBChar(isVisible ?
					'Y' : 'N') + ",?,?," + SB.DBChar(isDefaultTemplate() ?
					'Y' : 'N') + "," + SB.DBString(properties.getPropertiesString()) +
					"," + (projID > 0 ? projID : "NULL") +
					"," + (properties.getIGDSchemeID() > 0 ? properties.getIGDSchemeID() : "NULL") +
					"," + (properties.getCmpStdID() > 0 ? properties.getCmpStdID() : "NULL") +
					"," + (properties.getEnvSchID() > 0 ? properties.getEnvSchID() : "NULL") +
					"," + (properties.getSynSchID() > 0 ? properties.getSynSchID() : "NULL") +
					"," + (properties.getGrpSetID() > 0 ? properties.getGrpSetID() : "NULL") +
					"," + (properties.getAgeCurveID() > 0 ? properties.getAgeCurveID() : "NULL") +
					"," + audit.sqlInsert(sbdb, null) + ")";
			try(PreparedStatement pStmt = sbdb.getDatabase().prepareStatement(sbdb.modQuery(sql))) {
				pStmt.setString(1, descr);
				pStmt.setString(2, comments);
				pStmt.executeUpdate();
			}
			// Related rows go through the same Statement once the main row exists, and they also
			// come from the saved properties.
			storeRelated(sbdb, stmt, properties);
        }
    }

    //Check group sets, inner panel groups and block templates for all non-global. Can only
    //move to a different project if everything is global or new project is global
    private void checkProjectChange(SBdb sbdb, Statement stmt, int newProjID) throws SQLException, InvalidFieldException {
        if (properties.getGrpSetID() > 0) {    //can't use a non-global group set in a global panel!
            String sql = "SELECT proj_id FROM " + sbdb.DBTableName("GROUPSET") +
                    " WHERE grpset_id=" + properties.getGrpSetID();
			ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            while (rs.next()) {
                int grpSetProjID = rs.getInt("proj_id");
                if (grpSetProjID > 0 && grpSetProjID != newProjID)
                    throw new InvalidFieldException("Can't update project: panel uses a non-global group set");
            }
        }

        // For taxon panels, member rows are counted whose filter group, exclude group or highlight
        // group belongs to a different non-global project. A count above zero fails, and the
        // message names a local template or the visible panel.
        if (PanelType.isTaxonPanel(type)) {
            String sql = "SELECT count(panel_id) as c FROM " + sbdb.DBTableName("CHTPANLMBR") + " m, " + sbdb.DBTableName("TXGROUP") +
                   " g WHERE g.proj_id > 0 AND g.proj_id <> " + newProjID + " AND m.panel_id=" + ID +
                   " AND (g.grp_id=m.grp_id OR g.grp_id=m.exclude_grp_id OR g.grp_id=m.highlight_grp_id)";

			ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            if (rs.next()) {
                int count = rs.getInt("c");
                if (count > 0) {
                    String msg = "Can't update project: ";
                    if (!isVisible) msg += "a local " + type.getNoun().toLowerCase() + " panel template";
                    else msg += "panel " + descr;
                    msg += " is using a non-global group";

                    throw new InvalidFieldException(msg);
                }
            }

            // The same count is then made for group sets used by member rows.
            sql = "SELECT count(panel_id) as c FROM " + sbdb.DBTableName("CHTPANLMBR") + " m, " + sbdb.DBTableName("GROUPSET") +
                   " g WHERE g.proj_id > 0 AND g.proj_id <> " + newProjID + " AND m.panel_id=" + ID +
                   " AND m.grpset_id=g.grpset_id";

            rs = stmt.executeQuery(sbdb.modQuery(sql));
            if (rs.next()) {
                int count = rs.getInt("c");
                if (count > 0) {
                    String msg = "Can't update project: ";
                    if (!isVisible) msg += "a local " + type.getNoun().toLowerCase() + " panel template";
                    else msg += "panel " + descr;
                    msg += " is using a non-global group set";

                    throw new InvalidFieldException(msg);
                }
            }
        }

        // Block templates are only checked when the target is a project. A global panel may sit in
        // blocks of any project, but a project panel may only sit in global blocks or blocks of
        // that same project.
        if (newProjID == 0) return;  //don't care about block templates if this becomes global

        String sql = "SELECT DISTINCT c.proj_id as proj_id from " + sbdb.DBTableName("CHTBLOCK") + " c, " + sbdb.DBTableName("CHTBLOCKMBR") +
                " m WHERE m.panel_id=" + ID + " AND c.block_id=m.block_id";
		ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
        while (rs.next()) {
            int pID = rs.getInt("proj_id");
            if (pID != 0 && pID != newProjID)
                throw new InvalidFieldException("Can't update project: panel is a member of non-global block templates");
        }
    }
		
	/**
	 * Returns false without touching the database when nothing differs once nulls are turned into
	 * empty strings. The permission check runs first. The name is then checked against the target
	 * project, and the project change is checked, each only when that value changed. The in-memory
	 * fields are assigned only after the UPDATE succeeds, so a thrown exception leaves this object
	 * unchanged.
	 */
	public synchronized boolean updateDescr(SBdb sbdb, String descr, String comments, int projID)
            throws SQLException, InvalidFieldException, SBPermissionException {
        if (ID < 1)
            throw new IllegalStateException("Attempt to store panel template with ID: " + ID);

        if (descr == null) descr = "";
        if (comments == null) comments = "";

        if (descr.equals(this.descr) && comments.equals(this.comments) && projID == this.projID) return false;

        try(Statement stmt = sbdb.getDatabase().createStatement()) {
			if (!canWrite(sbdb, stmt))
				throw new SBPermissionException("Can't update read-only panel template: " + getName());
						
			if (!descr.equals(this.descr))
				ChartManager.checkNewTemplateName(sbdb, descr, type, projID);

            if (projID != this.projID)
                checkProjectChange(sbdb, stmt, projID);

			String sql = "UPDATE " + sbdb.DBTableName("CHTPANL") + " set descr=?,comments=?" +
					",proj_id=" + (projID > 0 ? projID : "NULL") + "," + audit.sqlUpdate(sbdb, stmt, false) + " WHERE PANEL_ID=" + ID;
			try(PreparedStatement pStmt = sbdb.getDatabase().prepareStatement(sbdb.modQuery(sql))) {
				pStmt.setString(1, descr);
				pStmt.setString(2, comments);
				pStmt.executeUpdate();
			}
        }
		
		this.descr = descr;
		this.comments = comments;
        this.projID = projID;
        return true;
	}

	/**
	 * Only writes the database flag and does not change the in-memory defaultTemplate field, which
	 * setDefaultTemplate sets separately.
	 */
	synchronized void updateDescr(SBdb sbdb, boolean isDefaultTemplate) throws SQLException {
        if (ID < 1)
			throw new IllegalStateException("Attempt to store panel template with ID: " + ID);

        if (defaultTemplate == isDefaultTemplate) return;

		try(Statement stmt = sbdb.getDatabase().createStatement()) {
			String sql;
			// Setting the flag marks just this row as default. Clearing it sets isdefault to 'N'
			// on every row of this panel type, not only this one.
			if (isDefaultTemplate) {
				sql = "UPDATE " + sbdb.DBTableName("CHTPANL") + " set isdefault=" + SB.DBChar(isDefaultTemplate ?
						'Y' : 'N') + " WHERE PANEL_ID=" + ID;
			} else {
				sql = "UPDATE " + sbdb.DBTableName("CHTPANL") + " set isdefault=" + SB.DBChar('N') + " WHERE TYPE=" +
						SB.DBString(type.name());
			}
			stmt.executeUpdate(sbdb.modQuery(sql));
		}
	}

    void setDefaultTemplate(boolean isDefaultTemplate) {
        defaultTemplate = isDefaultTemplate;
    }

    /**
     * Changes only the in-memory project to global (0); nothing is written to the database here.
     */
    void setGlobal() {
        projID = 0;
    }

	//updates the properties string
	public synchronized void update(SBdb sbdb) throws SQLException, SBPermissionException {
		if (tempProp == null) return;
		
		try(Statement stmt = sbdb.getDatabase().createStatement()) {
			if (!canWrite(sbdb, stmt)) {
				throw new SBPermissionException(getDeniedReason(sbdb, "panel template", true));
			}

			String sql = "UPDATE " + sbdb.DBTableName("CHTPANL") + " set prop=" + SB.DBString(tempProp.getPropertiesString()) +
					",sch_id=" + (tempProp.getIGDSchemeID() > 0 ? tempProp.getIGDSchemeID() : "NULL") +
					",std_id=" + (tempProp.getCmpStdID() > 0 ? tempProp.getCmpStdID() : "NULL") +
					",envsch_id=" + (tempProp.getEnvSchID() > 0 ? tempProp.getEnvSchID() : "NULL") +
					",synsch_id=" + (tempProp.getSynSchID() > 0 ? tempProp.getSynSchID() : "NULL") +
					",grpset_id=" + (tempProp.getGrpSetID() > 0 ? tempProp.getGrpSetID() : "NULL") +
					",agecurve_id=" + (tempProp.getAgeCurveID() > 0 ? tempProp.getAgeCurveID() : "NULL") +
					"," + audit.sqlUpdate(sbdb, stmt, false) + " WHERE PANEL_ID=" + ID;
			stmt.executeUpdate(sbdb.modQuery(sql));
			storeRelated(sbdb, stmt, tempProp);
		}

        properties.copy(tempProp);
        clearTempProp();
        setChanged();
        notifyObservers(properties);
	}

	/**
	 * Each related table follows the same pattern of deleting this panel's rows and inserting them
	 * again, so the method serves both a first insert and later updates.
	 */
	private void storeRelated(SBdb sbdb, Statement stmt, PanelProperties prop) throws SQLException {
		String sql = "DELETE FROM " + sbdb.DBTableName("CHTANALYST") + " WHERE panel_id=" + ID;
		stmt.executeUpdate(sbdb.modQuery(sql));
		if (prop.getAnalystList() != null) {
			sql = "INSERT INTO " + sbdb.DBTableName("CHTANALYST") + " (panel_id,analyst_id) VALUES (" + ID + ",";
			for (Object o : prop.getAnalystList()) {
				// An analyst entry given as a user name is looked up by name, and a Userdef
				// supplies its own ID. Any other type keeps ID 0 and is rejected. The DELETE above
				// has already run by the time that exception is thrown.
				int analystID = 0;
				if (o instanceof String)
					analystID = sbdb.getUserID((String) o);
				else if (o instanceof Userdef)
					analystID = ((Userdef) o).getUsrID();

				if (analystID < 1)
					throw new IllegalStateException("Panel properties contains illegal analyst: " + o);
				stmt.executeUpdate(sbdb.modQuery(sql + analystID + ")"));
			}
		}

		sql = "DELETE FROM " + sbdb.DBTableName("CHTPANL_BLKMBR") + " WHERE panel_id=" + ID;
		stmt.executeUpdate(sbdb.modQuery(sql));
		// At most one block member row is kept, and only when the properties name a positive block
		// ID.
		if (prop.getBlockMbrTemplateID() > 0) {
			sql = "INSERT INTO " + sbdb.DBTableName("CHTPANL_BLKMBR") + " (panel_id,block_id) VALUES (" + ID +
					"," + prop.getBlockMbrTemplateID() + ")";
			stmt.executeUpdate(sbdb.modQuery(sql));
		}

		if (PanelType.isTaxonPanel(type)) {
			sql = "DELETE FROM " + sbdb.DBTableName("CHTSPECTYPE") + " WHERE panel_id=" + ID;
			stmt.executeUpdate(sbdb.modQuery(sql));

			sql = "DELETE FROM " + sbdb.DBTableName("CHTPANLMBR") + " WHERE panel_id=" + ID;
			stmt.executeUpdate(sbdb.modQuery(sql));

			// Taxon panel types are expected to carry PanelTaxonGroupProperties; any other
			// properties class fails this cast.
			PanelTaxonGroupProperties ptgTempProp = (PanelTaxonGroupProperties) prop;  //could be curr props or temp
			LinkedList<PanelTaxonOcc> innerPanels = ptgTempProp.getInnerPanels();
			if (!innerPanels.isEmpty()) {
				sql = "INSERT INTO " + sbdb.DBTableName("CHTPANLMBR") + " (panel_id,panel_no,type,caption,prop,spec_id," +
						"grp_id,grpset_id,cat_mnem,isdefault,foreach,highlight_grp_id,std_id,sch_id,exclude_grp_id,overplot) " +
						"VALUES (" +
						+ ID + ",";
				String sqlSpecType = "INSERT INTO " + sbdb.DBTableName("CHTSPECTYPE") + " (panel_id,panel_no,spec_type_id) " +
						"VALUES (" + ID + ",";
				// panel_no is the position in the inner panel list, starting at 0, so the list
				// order is the stored order. Three inner panels become rows 0, 1 and 2, and each
				// occurrence's sub-types are linked to the same number in CHTSPECTYPE.
				int i = 0;
				for (PanelTaxonOcc inner : innerPanels) {
					// Columns that are absent become NULL; the default flag is stored as 1 or 0,
					// and overplot as "LEFT" or NULL.
					String sqlPlus = sql + i + "," + SB.DBString(
							inner.getType().name()) + "," + SB.DBString(CaptionTemplate.getDbString(inner.getCaption())) + "," +
							SB.DBString(
									inner.getPropertiesString()) + "," +
							(inner.getFilterSpec() != null ?
									inner.getFilterSpec().getSpecID() :
									"NULL") +
							"," + (inner.getFilterGroup() != null ?
							inner.getFilterGroup().getID() :
							"NULL") + "," +
							(inner.getFilterSet() != null ?
									inner.getFilterSet().getID() :
									"NULL") + "," +
							(inner.getFilterCat() != null ? SB.DBString(inner.getFilterCat().getMnem()) : "NULL") + "," +
							(inner.isDefault() ? 1 : 0) + "," + (inner.getForEachInt() != null ? inner.getForEachInt() : "NULL")
							+ "," + (inner.getProperties().getFilterGrpID() != null ? inner.getProperties().getFilterGrpID()
							: "NULL") + "," + (inner.getStdID() != null ? inner.getStdID() : "NULL") + "," +
							(inner.getProperties().getSchID() != null ? inner.getProperties().getSchID() : "NULL") + "," +
							(inner.getProperties().getExclGrpID() != null ? inner.getProperties().getExclGrpID() :
									"NULL") + "," + (inner.isOverplot() ? SB.DBString("LEFT") : "NULL") + ")";
					stmt.executeUpdate(sbdb.modQuery(sqlPlus));

					if (inner.getProperties().getSubTypes() != null) {
						for (Integer specType : inner.getProperties().getSubTypes()) {
							String sqlSpecTypePlus = sqlSpecType + i + "," + specType + ")";
							stmt.executeUpdate(sqlSpecTypePlus);
						}
					}
					i++;
				}
			}
		} else if (type == PanelType.WLOG || type == PanelType.VS) {
			sql = "DELETE FROM " + sbdb.DBTableName("CHTLOG") + " WHERE panel_id=" + ID;
			stmt.executeUpdate(sbdb.modQuery(sql));

			HashMap<String, String> pLogDefs = prop.getLogDefs();
			if (pLogDefs != null) {
				sql = "INSERT INTO " + sbdb.DBTableName("CHTLOG") + " (panel_id,abr,prop) VALUES (" + ID + ",";
				for (String s : pLogDefs.keySet()) {
					String sqli = sql + SB.DBString(s) + "," + (pLogDefs.get(s) != null ? SB.DBString(pLogDefs.get(s)) :
							"NULL") + ")";
					stmt.executeUpdate(sbdb.modQuery(sqli));
				}
			}
		}
	}

	/**
	 * Refuses with SBException while the panel is a member of any block. When the database records
	 * block well IDs, only blocks with no parent are counted. Otherwise every child table row that
	 * refers to this panel_id is removed, and the CHTPANL row goes last.
	 */
	void delete(SBdb sbdb) throws SQLException, SBException, SBPermissionException {
        if (ID < 1)
			throw new IllegalStateException("Attempt to delete panel template with ID: " + ID);

		try(Statement stmt = sbdb.getDatabase().createStatement()) {
			if (!canWrite(sbdb, stmt))
				throw new SBPermissionException("Can't delete read-only panel template: " + getName());

			String sql1;
			if (sbdb.hasChartBlockWellID())
				sql1 = "SELECT count(*) as count from " + sbdb.DBTableName("CHTBLOCKMBR") + " m," + sbdb.DBTableName("CHTBLOCK") +
						" b where m.block_id=b.block_id AND b.parent_id is NULL AND m.panel_id=" + ID;
			else
				sql1 = "SELECT count(*) as count from " + sbdb.DBTableName("CHTBLOCKMBR") + " where panel_id=" + ID;
			ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql1));
			if (rs.next()) {
				int count = rs.getInt("count");
				if (count > 0) {
					throw new SBException("This panel (" + getType() + "/" + comments + "/ID=" + ID + ") occurs " + count + " times in blocks");
				}
			}

			List<String> updates = new ArrayList<>();
			updates.add("DELETE from " + sbdb.DBTableName("CHTBLOCKMBR") + " where panel_id=" + ID);
			updates.add("DELETE from " + sbdb.DBTableName("CHTPANL_BLKMBR") + " where panel_id=" + ID);
			updates.add("DELETE from " + sbdb.DBTableName("CHTANALYST") + " where panel_id=" + ID);

			if (PanelType.isTaxonPanel(type)) {
				updates.add("DELETE from " + sbdb.DBTableName("CHTSPECTYPE") + " where panel_id=" + ID);
				updates.add("DELETE from " + sbdb.DBTableName("CHTPANLMBR") + " where panel_id=" + ID);
			}
			updates.add("DELETE from " + sbdb.DBTableName("CHTLOG") + " where panel_id=" + ID);
			updates.add("DELETE from " + sbdb.DBTableName("CHTPANL_ACL") + " where PANEL_ID=" + ID);
			updates.add("DELETE from " + sbdb.DBTableName("CHTPANL") + " where PANEL_ID=" + ID);

			for (String sql : updates) {
				stmt.executeUpdate(sbdb.modQuery(sql));
			}
		}
	}
	
	//-------taxon panel stuff--------------------------------------------
	
	public boolean isTaxonPanelTemplate() {
		return PanelType.isTaxonPanel(type);
	}

	//edits go to a copy of the properties; observers are only notified while the copy differs
	public PanelTaxonOcc addInnerPanel(PanelTaxonType ptType) {
		if (!isTaxonPanelTemplate())
			throw new IllegalArgumentException("Attempt to add taxon panel to type " + type);
				
		if (!getTempProp())
			tempProp = tempProp.copy();
		
		PanelTaxonGroupProperties ptgp = (PanelTaxonGroupProperties) tempProp;
		PanelTaxonOcc newOcc = ptgp.addInnerPanel(ptType);
		setChanged();
		// If checkTempProp finds the copy equal to the saved properties, it has already notified
		// observers with the saved object and returns false, so this method does not notify a
		// second time.
		if (checkTempProp()) notifyObservers(tempProp);
		return newOcc;
	}

    //adds a copy of an existing occurrence
    public PanelTaxonOcc addTaxonPanelCopy(PanelTaxonOcc toCopy) {
        if (toCopy == null) return null;

        if (!isTaxonPanelTemplate())
			throw new IllegalArgumentException("Attempt to add taxon panel to type " + type);
				
		if (!getTempProp())
			tempProp = tempProp.copy();

		PanelTaxonGroupProperties ptgp = (PanelTaxonGroupProperties) tempProp;
		PanelTaxonOcc copied = new PanelTaxonOcc(toCopy);
        copied.setIsDefault(false);                //added occurrences should never be defaults
		ptgp.addInnerPanel(copied);
		setChanged();
		if (checkTempProp()) notifyObservers(tempProp);
		return copied;
	}

	/**
	 * A panel must keep at least one inner panel; that count is taken from the editable properties
	 * before any copy is made.
	 */
	public void deleteInnerPanel(PanelTaxonOcc occ) throws InvalidFieldException {
		if (!isTaxonPanelTemplate())
			throw new IllegalArgumentException("Attempt to delete inner panel to from " + type);

        if(((PanelTaxonGroupProperties)getEditableProp()).getInnerPanels().size() == 1)
            throw new InvalidFieldException("You can't remove the last inner panel!");

		if (!getTempProp())
			tempProp = tempProp.copy();

		// The occurrence is matched with wasCopiedFrom rather than by identity, because the list
		// searched here belongs to a freshly made copy.
		PanelTaxonOcc toEdit = null;
		for(PanelTaxonOcc pto : ((PanelTaxonGroupProperties)tempProp).getInnerPanels()) {
			if(pto.wasCopiedFrom(occ)) {
				toEdit = pto;
				break;
			}
		}
		assert(toEdit != null);

        ((PanelTaxonGroupProperties)tempProp).removeInnerPanel(toEdit);
        setChanged();
		if (checkTempProp()) notifyObservers(tempProp);
	}

	/**
	 * Moves an occurrence one step left or right inside the edited copy.
	 */
	public void moveInnerPanel(PanelTaxonOcc occ, boolean left) {
		if (!isTaxonPanelTemplate())
			throw new IllegalArgumentException("Attempt to move inner panel in " + type);

		// Must be read before getInnerPanelToEdit creates the copy. On a first edit, observers
		// need the whole new properties object; on later moves, the INNER_PANEL_MOVED signal is
		// enough.
		boolean firstEdit = tempProp == null;  //keep this!

		PanelTaxonOcc toEdit = getInnerPanelToEdit(occ);
		if(((PanelTaxonGroupProperties)tempProp).moveInnerPanel(toEdit, left))
			setChanged();
		if (checkTempProp()) notifyObservers(firstEdit ? tempProp : INNER_PANEL_MOVED);
	}

	/**
	 * If this template is not yet being edited, an editable copy of the properties is made
	 * and the copy of occ in it is returned.
	 * If the template is already being edited, occ is looked up in the edited properties.
	 * @param occ - occurrence you're interested in
	 * @return - editable version of occ
	 */
	private PanelTaxonOcc getInnerPanelToEdit(PanelTaxonOcc occ) {
		PanelTaxonOcc toEdit = null;
		if(getTempProp()) {
			for (PanelTaxonOcc pto : ((PanelTaxonGroupProperties) tempProp).getInnerPanels()) {
				if(pto.wasCopiedFrom(occ)) {
					toEdit = pto;
					break;
				}
			}
		} else {                                                   //already editing: occ belongs to the edited properties
			for(PanelTaxonOcc pto : ((PanelTaxonGroupProperties)tempProp).getInnerPanels()) {
				if(pto == occ)
					toEdit = pto;
			}
		}
		assert(toEdit != null);
		return toEdit;
	}

	/**
	 * With panelOcc true, nProp selects an occurrence-level setting: 0 caption, 1 filter, 2
	 * include sub-categories, 3 default, 4 overplot. With panelOcc false, nProp indexes the
	 * occurrence's own properties. Changes made to an overplot base are passed on to the
	 * occurrences overplotted on it.
	 */
	public void updateInnerPanelProperty(PanelTaxonOcc occ, boolean panelOcc, int nProp, Object prop) {
		if (!isTaxonPanelTemplate())
			throw new IllegalArgumentException("Illegal attempt to edit inner panel: panel type is " + type);

		boolean firstEdit = tempProp == null;  //keep this!

		PanelTaxonOcc toEdit = getInnerPanelToEdit(occ);
		// On a first edit the target must be the copy's occurrence and not the caller's object, so
		// the saved properties stay unchanged.
		assert(!firstEdit || toEdit != occ);
		boolean didEdit = false;
				
		if (panelOcc) {
			switch (nProp) {
				case 0:    //caption
					didEdit = toEdit.setCaption((String) prop);
					break;
				case 1:    //filter
					//a for-each filter is not allowed on an overplot base
					boolean isOverplotBase = PanelTaxonGroupProperties.isOverplotBase(((PanelTaxonGroupProperties)tempProp).getInnerPanels(), toEdit);
					PanelTaxonOcc.Filter filter = (PanelTaxonOcc.Filter) prop;
					
					// A for-each filter on an overplot base is dropped without any change, which
					// leaves didEdit false.
					if(isOverplotBase && filter != null && filter.isForEach())
					   break;

					didEdit = toEdit.setFilter(filter);
					
					if(didEdit && isOverplotBase)
						for(PanelTaxonOcc overplotted : PanelTaxonGroupProperties.getOverplotted(((PanelTaxonGroupProperties)tempProp).getInnerPanels(), toEdit))
							overplotted.setFilter(filter);

					break;
				case 2:    //include sub-categories
					didEdit = toEdit.setIncludeSubCats((Boolean) prop);
					if(didEdit && PanelTaxonGroupProperties.isOverplotBase(((PanelTaxonGroupProperties)tempProp).getInnerPanels(), toEdit))
						for(PanelTaxonOcc overplotted : PanelTaxonGroupProperties.getOverplotted(((PanelTaxonGroupProperties)tempProp).getInnerPanels(), toEdit))
							overplotted.setIncludeSubCats((Boolean) prop);
					break;
				// Turning the flag on looks for the first other default occurrence of the same
				// type. If every one of its property values passes verifyInnerPanelProperty for
				// toEdit, toEdit shares that same properties object, so an edit to one later shows
				// in all of them. If any value fails, the flag is turned back off and the change
				// is not counted. When no other default exists, toEdit keeps its own properties.
				case 3:    //is default
					didEdit = toEdit.setIsDefault((Boolean) prop);
					if (didEdit) {
						boolean isNowDefault = (Boolean) prop;
						if (isNowDefault) {
							for (PanelTaxonOcc pto : ((PanelTaxonGroupProperties) tempProp).getInnerPanels()) {
								if (pto == toEdit || pto.getType() != toEdit.getType() || !pto.isDefault()) continue;

								String invalidString = null;
								for (int i = 0; i < pto.getProperties().getnProps(); i++) {
									invalidString = ((PanelTaxonGroupProperties) tempProp).verifyInnerPanelProperty(toEdit, i,
											pto.getProperties().getProperty(i));
									if (invalidString != null) {
										System.out.println("New inner panel property was invalid: " + invalidString);
										break;
									}
								}

								if (invalidString == null)
									toEdit.setPropertiesObj(pto.getProperties());   //share the same object
								else {
									toEdit.setIsDefault(false);
									didEdit = false;
								}
								break;
							}
						} else {
							// Turning the flag off gives the occurrence a private copy, so it
							// stops sharing properties with the remaining defaults.
							toEdit.setPropertiesObj(toEdit.getProperties().createCopy()); //set unique props for occurrence
						}
					}
					break;
				case 4:    //overplot
					boolean overplot = ((Boolean) prop).booleanValue();
					// Turning overplot off is always attempted. Turning it on is attempted only
					// when canOverplot allows it.
					if(!overplot || PanelTaxonGroupProperties.canOverplot(((PanelTaxonGroupProperties)tempProp).getInnerPanels(), toEdit)) {
						didEdit = toEdit.setOverplot(overplot);
					}
					if(didEdit && overplot) {
						// The default flag is cleared first so that toEdit has private properties
						// before the overplot rows are copied into them. Otherwise the copied rows
						// would reach every default that shares the object. The recursive calls
						// run with tempProp already set, so there the occurrence is found by
						// identity and firstEdit is false.
						if(toEdit.isDefault())
							updateInnerPanelProperty(toEdit, true, 3, false);
						PanelTaxonOcc overplotBase = PanelTaxonGroupProperties.getOverplotBase(((PanelTaxonGroupProperties)tempProp).getInnerPanels(), toEdit);
						// When the base has a for-each filter, the base's filter is cleared and
						// toEdit keeps its own. Otherwise toEdit gets a new Filter with the base's
						// filter and sub-category flag, or no filter when the base has none.
						if(overplotBase.getFilterObj() != null) {
							if(overplotBase.getFilterObj().isForEach())                       //do not copy FOR EACH filters
								overplotBase.setFilter(null);
							else
								toEdit.setFilter(new PanelTaxonOcc.Filter(overplotBase.getFilterObj().getFilter(), overplotBase.getFilterObj().includeSubCats()));
						} else 
							toEdit.setFilter(null);
						
						PanelTaxonProperties overplotBaseProp = (PanelTaxonProperties) overplotBase.getProperties();
						for(int iProp=0;iProp<((PanelTaxonProperties)toEdit.getProperties()).getnProps(); iProp++) {
							if(PanelTaxonProperties.isOverplotRow(iProp))
								toEdit.getProperties().setProperty(iProp, overplotBaseProp.getProperty(iProp));
						}
						if(overplotBase.isDefault()) {
							updateInnerPanelProperty(overplotBase, true, 3, false);
						}
					}
					break;
				default:
					assert(false);
			}
		} else {
			// Changes one property of the occurrence. If the occurrence is an overplot base and
			// the property is an overplot row, the same value is written to every occurrence
			// overplotted on it.
			didEdit = toEdit.getProperties().setProperty(nProp, prop);

			if (didEdit && PanelTaxonGroupProperties.isOverplotBase(((PanelTaxonGroupProperties) tempProp).getInnerPanels(), toEdit)
					&&
					PanelTaxonProperties.isOverplotRow(nProp)) {
				for (PanelTaxonOcc overplotted : PanelTaxonGroupProperties.getOverplotted(
						((PanelTaxonGroupProperties) tempProp).getInnerPanels(), toEdit))
					overplotted.getProperties().setProperty(nProp, prop);
                
                if((((PanelTaxonProperties)toEdit.getProperties()).getProperty(10) !=
                        PanelTaxonProperties.Group.TOTAL)){
                    //For a multiple panel, it doesn't matter what filter the individual occurrences have.  However
                    //to be consistent we have to distribute the filter that the base takes to the overplotted occurrences
                    PanelTaxonOcc.Filter filter = toEdit.getFilterObj();
                    for(PanelTaxonOcc overplotted : PanelTaxonGroupProperties.getOverplotted(
						((PanelTaxonGroupProperties) tempProp).getInnerPanels(), toEdit))
                        overplotted.setFilter(filter);
                }
					
			}
		}
        
		// On a first edit that changed nothing, the new copy is thrown away without notifying
		// anyone. A later edit that changed nothing still goes through checkTempProp.
		if(didEdit) 
			setChanged();
        else if (firstEdit) {
            clearTempProp(); //nothing changed, so remove state flag
            return;
        }

        if (checkTempProp())
            notifyObservers(tempProp);
	}

	/**
	 * Also resets the external-reload flag, so that flag never carries over into the next edit
	 * session.
	 */
	private void clearTempProp() {
		assert(tempProp != null);
        tempProp = null;
        externallyReloaded = false;
	}

	//true if created a temp prop object
	private synchronized boolean getTempProp() {
		if (tempProp == null) {
			tempProp = properties.copy();
            setChanged();
			return true;
		}
		
		return false;
	}

	//false if the edited properties equal the saved ones (edit state is then dropped)
	private synchronized boolean checkTempProp() {
		if (tempProp.equals(properties)) {     //no changes
			tempProp = null;
			setChanged();
			notifyObservers(properties);
            return false;
		}
        return true;
	}

	@Override
	public Date getModified() {
		return audit.getModified();
	}

	@Override
	public Date getCreated() {
		return audit.getCreated();
	}

	@Override
	public int getModifier() {
		return audit.getModifier();
	}

	@Override
	public int getCreator() {
		return audit.getCreator();
	}

    public Date getUpdated() {
		return audit.getUpdated();
	}

    /**
     * Returns a separate Audit object built from this template's audit.
     */
    Audit getAuditCopy() {
        return new Audit(audit);
    }

    public boolean hasBeenRefreshed() {
        return externallyReloaded;
    }

    /**
     * Counts the blocks found by searchBlocks for this panel's ID. The number stays cached until
     * resetNusages(), even if block membership changes in the meantime.
     */
    public int getNusages(ChartManager chartManager) throws SQLException {
        if(nUsages < 0) {
            List<BlockTemplate> blocks = chartManager.searchBlocks(getID());
            nUsages = blocks.size();
        }
        return nUsages;
    }

    public void resetNusages() {
        nUsages = -1;
    }

    /**
     * Copies name, comments, project, default flag and audit from a template reloaded with the
     * same ID; type and visibility are final and are not copied. The saved properties are
     * overwritten in place only when they differ, and the notice goes through
     * TemplateNotifierService. An edit in progress is left as it is and is only flagged through
     * externallyReloaded.
     */
    synchronized void refresh(PanelTemplate updated) {
        if (updated.getID() != ID)
			throw new IllegalArgumentException("Attempt to update panel template " + this + " from different template");
        assert(updated.type == type);

        descr = updated.descr;
		comments = updated.comments;
        projID = updated.projID;
        defaultTemplate = updated.defaultTemplate;
        audit = updated.audit;
		
		if (!properties.equals(updated.properties)) {
            properties.copy(updated.properties);
			setChanged();
			TemplateNotifierService.submitNotify(this, properties);
            if (tempProp != null)
                externallyReloaded = true;
        }
    }

	/**
	 * DEPTHAGE and SUBSIDENCE map to the AGE scale and VS maps to TVD; every other type returns
	 * null.
	 */
	BlockProperties.ScaleType getAltPropType() {
		switch(type) {
			case DEPTHAGE:
			case SUBSIDENCE:
				return BlockProperties.ScaleType.AGE;
			case VS:
				return BlockProperties.ScaleType.TVD;
		}

		return null;
	}

	//replaces donor filters by target in the saved properties and, if editing, in the edited ones
	public void mergeTaxa(Taxon donor, Taxon target)  throws SQLException, SBException, SBPermissionException {
		if(!PanelType.isTaxonPanel(type)) {
			assert(false);
			return;
		}
		
		// Filters are compared by object identity with the donor. The object is marked changed
		// only when at least one occurrence matches.
		PanelTaxonGroupProperties ptp = (PanelTaxonGroupProperties)properties; //curr props first, then temp
		while(ptp != null) {
			for (PanelTaxonOcc occ : ptp.getInnerPanels()) {
				if (occ.getFilter() == donor) {
					setChanged();
					// The new filter keeps the include-sub-categories flag of the old one.
					occ.setFilter(new PanelTaxonOcc.Filter(target, occ.getFilterObj().includeSubCats()));
				}
			}

			// Moves from the saved properties to the edited copy when an edit is in progress, and
			// otherwise stops. After the copy has been processed, the loop always ends.
			ptp = (ptp == properties && isEditing()) ? (PanelTaxonGroupProperties) tempProp : null;
		}

		//notify observers only; nothing is stored to the database here
		notifyObservers(properties);
	}

    /**
     * Writes the template as child elements. Comments are written only when they are not blank,
     * and PrivateToBlock only appears for templates that are not visible, always with the text
     * true. Referenced IDs are written only when positive, and inner panels are written only for
     * taxon panel types.
     */
    void writeXML(BufferedWriter out, int indent, SBdb ws, int singleUserID) throws IOException{
		String ind = SB.getXMLIndent(indent);
        out.write(ind+"<Description>" + SB.getXMLstring(descr) + "</Description>\n");
		if(comments != null && !comments.trim().isEmpty()) {
			out.write(ind + "<Comments>" + SB.getXMLstring(comments.trim()) + "</Comments>\n");
		}
        if (!isVisible) {
            out.write(ind + "<PrivateToBlock>" + !isVisible + "</PrivateToBlock>\n");
        }
		out.write(ind+"<Properties>"+SB.getXMLstring(properties.getPropertiesString())+"</Properties>\n");
		audit.writeXML(out, indent, singleUserID);
		if(properties.getAnalystList() != null)
			for(Object o: properties.getAnalystList()) {
				// A user name that cannot be looked up is written as 0. An entry that is neither a
				// String nor a Userdef is cast to Integer.
				int userID;
				if (o instanceof String) {
					try {
						userID = ws.getUserID((String) o);
					} catch (SQLException e) {
						userID = 0;
					}
				} else if (o instanceof Userdef)
					userID = ((Userdef) o).getUsrID();
				else
					userID = (Integer) o;

				out.write(ind + "<UserID>" + userID + "</UserID>\n");
            }
		if(properties.getCmpStdID() > 0)
			out.write(ind+"<CompositeStandardID>"+properties.getCmpStdID()+"</CompositeStandardID>\n");			
		if(properties.getEnvSchID() > 0)			
			out.write(ind+"<EnvironmentSchemeID>"+properties.getEnvSchID()+"</EnvironmentSchemeID>\n");
		if(properties.getAgeCurveID() > 0)
			out.write(ind+"<AgeCurveID>"+properties.getAgeCurveID()+"</AgeCurveID>\n");
		if(properties.getIGDSchemeID() > 0)
			out.write(ind+"<StratigraphicSchemeID>"+properties.getIGDSchemeID()+"</StratigraphicSchemeID>\n");			
		if(properties.getGrpSetID() > 0)
			out.write(ind+"<GroupSetID>"+properties.getGrpSetID()+"</GroupSetID>\n");
		if(properties.getSynSchID() > 0){
		}
		if(properties.getBlockMbrTemplateID() > 0)
			out.write(ind+"<SchemeBlockHeader>"+properties.getBlockMbrTemplateID()+"</SchemeBlockHeader>\n");			
		// Log entries without a value are written by abbreviation alone. Entries with a value
		// write only the value, and parseXML takes the abbreviation back from the text before the
		// first '|', so "GR|x" is read back under key "GR".
		HashMap<String, String> logDefs = properties.getLogDefs();
		if(logDefs != null){
			for(Map.Entry<String, String> e : logDefs.entrySet())
				if(e.getValue()==null)
					out.write(ind+"<WirelineLogAbr>"+e.getKey()+"</WirelineLogAbr>\n");
			for(Map.Entry<String, String> e : logDefs.entrySet())				
				if(e.getValue() != null)
					out.write(ind+"<WirelineLogProperties>"+e.getValue()+"</WirelineLogProperties>\n");
		}
		
		if (PanelType.isTaxonPanel(type)) {
			((PanelTaxonGroupProperties) properties).writeInnerPanelsXML(out, indent, ws);
        } 
	}

    /**
     * Builds a template from an element written by writeXML. The panel type and ID come from the
     * Type and PanelID attributes. The result is never the default template, its acm is 0, and its
     * project is the one passed in rather than any value stored in the XML.
     */
    static PanelTemplate parseXML(ChartManager wsCM, SBdb ws, Element xml, int projID)
                throws SQLException, ParseException, SBException {
        PanelType type = PanelType.valueOf(xml.getAttributeValue("Type"));

        String propString = xml.getChildTextNormalize("Properties");
		PanelPropertiesBuilder b = new PanelPropertiesBuilder(type, propString);

        String strg;

		if((strg = xml.getChildTextNormalize("CompositeStandardID")) != null)
			b.cmpStdID(Integer.parseInt(strg));

		if((strg = xml.getChildTextNormalize("StratigraphicSchemeID")) != null)
			b.schID(Integer.parseInt(strg));

		if((strg = xml.getChildTextNormalize("EnvironmentSchemeID")) != null)
			b.envSchID(Integer.parseInt(strg));

		if((strg = xml.getChildTextNormalize("AgeCurveID")) != null)
			b.ageCurveID(Integer.parseInt(strg));

		if((strg = xml.getChildTextNormalize("GroupSetID")) != null)
			b.grpSetID(Integer.parseInt(strg));

		for(Object child : xml.getChildren("UserID"))
            b.analyst(ws.getUser(Integer.parseInt(((Element)child).getText())));

		// A block member reference is resolved to a block template through the chart manager, and
		// a block is created from it for the properties.
		if((strg = xml.getChildTextNormalize("SchemeBlockHeader")) != null){
			int blockID = Integer.parseInt(strg);
			BlockTemplate blockTemplate = wsCM.getBlockTemplate(blockID);
			b.mbrBlock(ChartFactory.createBlock(ws, blockTemplate, null));
		}

		for(Element child : xml.getChildren("WirelineLogAbr"))
			b.logDef(child.getText(), null);
		
		for(Element child : xml.getChildren("WirelineLogProperties"))
			b.logDef(child.getText().substring(0, child.getText().indexOf('|')), child.getText());
		
		for(Object o : xml.getChildren("InnerPanel")) {
            Element child = (Element)o;
			
			String occProps = null;
            String props = child.getChildText("Properties");
			// The inner panel properties text is split on '^'. The last part holds the panel
			// properties and the first part the occurrence properties. "a^b" gives occurrence "a"
			// and panel "b", "b" alone gives no occurrence part, and "a^b^c" ignores "b".
			String[] splits = props.split("\\^");
			String panelProps = splits[splits.length-1];
			if(splits.length > 1)
				occProps = splits[0];
			
			CompositeStandard std = null;
            Integer cmpStdID = null;
            // A filter composite standard takes precedence over a header composite standard.
            if ((strg = child.getChildTextNormalize("FilterCompositeStandard")) != null)
                cmpStdID = Integer.parseInt(strg);
            else if ((strg = child.getChildTextNormalize("HeaderCompositeStandard")) != null)
                cmpStdID = Integer.parseInt(strg);
            if (cmpStdID != null)
                std = ws.getCompositeStandard(cmpStdID);

			boolean isOverplot = false;
			// Only the presence of the element counts; its text is never read.
			if(child.getChildTextNormalize("Overplot") != null)    //If it exists, it is a TRUE!
                isOverplot = true;

			PanelTaxonOcc ptOcc = new PanelTaxonOcc(PanelTaxonType.valueOf(child.getAttributeValue("Type")), Boolean.valueOf(
                    child.getChildText("IsDefault")), panelProps, std, isOverplot);

			if((strg = child.getChildTextNormalize("Caption")) != null)
                ptOcc.setCaption(strg);

            if ((strg = child.getChildTextNormalize("FilterSpecies")) != null)
                ptOcc.specID(Integer.parseInt(strg), ws);

            if ((strg = child.getChildTextNormalize("FilterTaxonGroup")) != null)
                ptOcc.groupID(Integer.parseInt(strg), ws);

            if ((strg = child.getChildTextNormalize("FilterGroupSet")) != null)
                ptOcc.setID(Integer.parseInt(strg), ws);

			// A category that is not in the database yet is created first, with black as its
			// colour and the panel type's discipline, so that catMnem can resolve it.
			if ((strg = child.getChildTextNormalize("FilterCategory")) != null) {
				if (ws.getCategory(strg) == null)
					ws.addCategory(strg, type.getDiscipline(), strg, Color.BLACK);
                ptOcc.catMnem(strg, ws);
            }

            if ((strg = child.getChildTextNormalize("ForEachFilter")) != null)
                ptOcc.forEach(PanelTaxonOcc.Filter.parseForEachString(strg));

			if ((strg = child.getChildTextNormalize("ExcludeTaxonGroup")) != null)
                ptOcc.exclGrp(Integer.parseInt(strg), ws);

            if ((strg = child.getChildTextNormalize("HighlightTaxonGroup")) != null)
                ptOcc.highlightGroup(Integer.parseInt(strg), ws);

            if ((strg = child.getChildTextNormalize("HeaderStratigraphicScheme")) != null)
                ptOcc.hdrScheme(Integer.parseInt(strg), ws);

			// The occurrence properties are applied after all filters are set, using the same
			// composite standard as the constructor.
			ptOcc.setOccProps(occProps, std);
			
			b.innerPanel(ptOcc);
		}

        boolean isVisible = true;
        if (xml.getChildTextNormalize("PrivateToBlock") != null)
            isVisible = false;

        return new PanelTemplate(type, Integer.parseInt(xml.getAttributeValue("PanelID")), isVisible,
				xml.getChildText("Description"), xml.getChildText("Comments"), false, b.build(ws),
				projID, new Audit(ws, xml.getChild("Audit")), 0);
	}

    PanelTemplate getLink() {
        return link;
    }

    /**
     * The link is only stored here; nothing in this class reads it.
     */
    void setLink(PanelTemplate link) {
        this.link = link;
    }
}
