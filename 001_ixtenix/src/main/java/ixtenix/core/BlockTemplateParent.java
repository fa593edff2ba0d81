package ixtenix.core;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import ixtenix.panel.PanelType;

import model2_1.Audit;
import model2_1.SBdb;

import util.SB;
import util.SBException;
import util.SBPermissionException;

/**
 * Template that owns one child template per well; a parent has no parent ID and a well ID of 0,
 * and its panel edits propagate to every child.
 */
public class BlockTemplateParent extends BlockTemplate {
    /**
     * Keyed by the child's well ID, so at most one child per well.
     */
    private final HashMap<Integer,BlockTemplateChild> children = new HashMap<Integer,BlockTemplateChild>();
    private static final Logger LOGGER = Logger.getLogger(BlockTemplateParent.class.getName());

    public BlockTemplateParent(ChartManager manager,int ID, BlockType type, String descr, String comments,
        int projID, Audit audit, int acm) {
        super(manager, ID, type, descr, comments, projID, audit, acm);
    }

    @Override
    public Integer getParentID() {
        return null;
    }
    
    public BlockTemplateChild getChild(int wellID) {
        return children.get(wellID);
    }

    /**
     * The boolean is ignored; this is a linear scan matching the child's own ID rather than its
     * well ID.
     */
    public BlockTemplateChild getChild(boolean useTemplateID, int childID) {
        for (BlockTemplateChild child : children.values()) {
            if (child.getID() == childID) {
                return child;
            }
        }
        return null;
    }

    public Set<Integer> getChildWellIDs() {
        // Returns a copy, so callers may iterate or modify it while children are added or removed.
        return new HashSet<Integer>(children.keySet());
    }
    
    /**
     * Both templates must already have database IDs, the well must not already have a child, and
     * the child must point back at this parent; any violation throws before the map is touched.
     */
    void addChild(BlockTemplateChild child) {
        if (this.getID() == 0) {
            throw new IllegalStateException("Cannot add child before parent is saved");
        }
        if (child.getID() == 0) {
            throw new IllegalStateException("Cannot add child before child is saved");
        }
        if (getChild(child.getWellID()) != null) {
            throw new IllegalArgumentException("Block: "+this.getID()+
                    " already has child panel for this well ("+child.getWellID()+")");
        }
        if (child.getParentID() != this.getID()) {
            throw new IllegalArgumentException("Tried to add child ("+
                    child.getID()+") for wrong parent ("+this.getID());
        }
        children.put(child.getWellID(), child);
    }
    
    BlockTemplateChild removeChild(int wellID) {
        return children.remove(wellID);
    }

    /**
     * The column list is left unclosed; getInsertValues supplies the matching values, and descr
     * and comments are bound as parameters.
     */
    @Override
    String getInsertFields(SBdb sbdb, int ID) {
        return "INSERT INTO "+sbdb.DBTableName(getTableName())+"("+
            getTableIDField()+",type,descr,comments,proj_id";
    }
    
    @Override
    String getInsertValues(SBdb sbdb, int ID) {
        // A project ID of 0 or below is stored as NULL.
        return ID+","+SB.DBString(getType().name())+",?,?,"+
            (getProjID() > 0 ? getProjID() : "NULL");
    }
    
    @Override
    public synchronized void updatePanels(SBdb sbdb, List<PanelOccUpdate> newPanelList) 
        throws SQLException, SBPermissionException, SBException 
    {
        // sanity check -- all children should have the same panels as the parent, same order
        verifyChildren();
        
        // first, determine which parent panels were overridden in the children. We need to copy
        // these into the updated child versions...
        // ... if the panel template in the parent is different from the one in the updates list, we
        // can just copy it again, since we'll be getting rid of the child override anyway
        PanelOcc[] originalParentPanels = getPanels().toArray(new PanelOcc[getPanels().size()]);
        // Children are updated before the parent's own panels, because the override detection
        // below compares against the parent's panels as they were before this update.
        for (BlockTemplateChild childTemplate : children.values()) {
            List<PanelOcc> originalChildPanels = childTemplate.getPanels();
            assert originalParentPanels.length == originalChildPanels.size();

            // find overridden panels
            class PanelOverride {
                // where in the list of panels was this panel overridden?
                final int indexInOriginalPanelList;
                final PanelOcc overridingPanelOcc;
                public PanelOverride(int indexInOriginalPanelList, PanelOcc overridingPanelOcc) {
                    this.indexInOriginalPanelList = indexInOriginalPanelList;
                    this.overridingPanelOcc = overridingPanelOcc;
                }
            }
            List<PanelOverride> panelOverrides = new LinkedList<PanelOverride>();
            for (int i = 0; i < originalParentPanels.length; i++) {
                PanelOcc orig = originalParentPanels[i];
                PanelOcc child = originalChildPanels.get(i);
                assert orig.getPanelNo().equals(child.getPanelNo());
                // A child panel that differs from the parent panel at the same position counts as
                // a child override and is preserved where possible.
                if (!orig.equals(child)) {
                    panelOverrides.add(new PanelOverride(i, child));
                }
            }
            
            // OK, we have updates for the parent and the overrides in the child -- combine these
            // into a single updates list for the child
            
            // FIXME What happens if the child panel was removed but the parent panel wasn't
            // FIXME What happens if the parent panel was removed but the child panel wasn't
            ArrayList<PanelOccUpdate> childPanelUpdates = new ArrayList<PanelOccUpdate>();
            parentUpdateLoop:
                for (PanelOccUpdate parentUpdate : newPanelList) {
                
                // A null panel number marks a panel newly added in the parent; a non-null one is
                // its index in the original parent and child lists.
                Integer originalParentIndex = parentUpdate.getRealPanelOcc().getPanelNo();// may be null
                if (originalParentIndex != null) {
                    PanelOcc originalChild = originalChildPanels.get(originalParentIndex);
                    boolean wasOverridden = false;
                    for (PanelOverride panelOverride : panelOverrides) {
                        if (panelOverride.indexInOriginalPanelList == originalParentIndex) {
                            // OK, the panel in the update was overridden in the child... If the
                            // parent panel template is different from the original, then we can
                            // just copy the new one over into the child
                            if (parentUpdate.getActivePanelOcc().getPanelID() !=
                                originalParentPanels[originalParentIndex].getPanelID()) 
                            {
                                // see if the template is the same. If so, we can keep what is in the child
                                PanelTemplate originalPanelTemplate =
                                    getPanelTemplate(originalParentPanels[originalParentIndex].getPanelID());
                                PanelTemplate activePanelTemplate =
                                    getPanelTemplate(parentUpdate.getActivePanelOcc().getPanelID());
                                assert originalPanelTemplate.getType() == activePanelTemplate.getType();

                                if (!originalPanelTemplate.getProperties().equals(
                                    activePanelTemplate.getProperties())) 
                                {
                                    // put the parent update in the list as a whole new object
                                    childPanelUpdates.add(
                                        new PanelOccUpdate(
                                            PanelOcc.copy(parentUpdate.getActivePanelOcc()), null));
                                    // The override is dropped; the child receives a fresh copy of
                                    // the new parent panel.
                                    continue parentUpdateLoop;
                                }
                            }
                            
                            // if we got here, the panel template hasn't changed -- just
                            // replace the active panel coming in with the original
                            // overridden panel
                            originalChild = panelOverride.overridingPanelOcc;

                            wasOverridden = true;
                            break;                                
                        }
                    }
                    
                    // create the update object for the original child panel and the (possibly
                    // modified) new parent
                    PanelOcc updatedPanelOcc = null;
                    // An overridden panel is kept unchanged; otherwise the child only gets the
                    // parent's new panel if it actually differs from what the child has.
                    if (!wasOverridden && !originalChild.equals(parentUpdate.getActivePanelOcc())) {
                        updatedPanelOcc = parentUpdate.getActivePanelOcc();
                    }
                    childPanelUpdates.add(new PanelOccUpdate(originalChild, updatedPanelOcc));
                    
                } else {
                    // Allow panels added in the parent to be added in the children, but don't
                    // allow panels to be deleted
                    childPanelUpdates.add(new PanelOccUpdate(
                        PanelOcc.copy(parentUpdate.getRealPanelOcc()), null));
                }
            }

            // OK, now send the updates to the child
            childTemplate.updatePanels(sbdb, childPanelUpdates);
            
            // reset the original object in the childPanelUpdates -- that way the calling object
            // will see the updates as well
            for (PanelOccUpdate u : childPanelUpdates) {
                // Pushes each active panel back into its original object so callers holding the
                // old PanelOcc see the change.
                u.updateRealPanelOcc();
            }
        }
        super.updatePanels(sbdb, newPanelList);
    }

    /**
     * Children must have the same number of panels as the parent, with matching panel types at
     * each position, or a BlockTemplateChildException is thrown; updatePanels relies on this index
     * alignment.
     */
    private void verifyChildren() throws SQLException, SBException {
        PanelOcc[] panelArr = getPanels().toArray(new PanelOcc[getPanels().size()]);
        for (BlockTemplateChild childTemplate : children.values()) {
            List<PanelOcc> childPanels = childTemplate.getPanels();
            if (panelArr.length != childPanels.size()) {
                throw new BlockTemplateChildException("Child has wrong number of panels", 
                    childTemplate.getID(), childTemplate.getWellID());
            }
            PanelOcc[] childPanelArr = childPanels.toArray(new PanelOcc[childPanels.size()]);
            for (int i = 0; i < childPanelArr.length; i++) {
                PanelType parentType = getPanelTemplate(panelArr[i].panelID).getType();
                PanelType childType = getPanelTemplate(childPanelArr[i].panelID).getType();
                if (parentType != childType) {
                    throw new BlockTemplateChildException("Child panel order is incorrect", 
                        childTemplate.getID(), childTemplate.getWellID());
                }
            }
        }
    }

    @Override
    public void notifyObservers() {
        super.notifyObservers();
        for (BlockTemplate child : children.values()) {
            child.notifyObservers();
        }
    }

    @Override
    public void notifyObservers(Object arg) {
        super.notifyObservers(arg);
        // Children are notified without the argument.
        for (BlockTemplate child : children.values()) {
            child.notifyObservers();
        }
    }

    @Override
    public int getWellID() {
        return 0;
    }

    @Override
    void preDelete(SBdb sbdb, Statement stmt) throws SQLException {
        super.preDelete(sbdb, stmt);
        // Children exist only in databases with the chart block well ID column; member rows go
        // first, while the child block rows they select still exist.
        if (sbdb.hasChartBlockWellID()) {
            // we need to delete all the children too
            String sql = "DELETE FROM "+sbdb.DBTableName("CHTBLOCKMBR")+" WHERE block_id IN("+
                "SELECT block_id FROM "+sbdb.DBTableName("CHTBLOCK")+" WHERE parent_id="+getID()+")";
            stmt.executeUpdate(sbdb.modQuery(sql));
            sql = "DELETE FROM "+sbdb.DBTableName(getTableName())+
                " WHERE parent_id="+getID();
            stmt.executeUpdate(sbdb.modQuery(sql));
        }
    }

}
