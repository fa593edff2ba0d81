package ixtenix.core;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import ixtenix.correlation.CorrelationTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.panel.PanelType;
import model2_1.IGDUnitBase;
import model2_1.LithostratUnit;
import model2_1.SBdb;
import model2_1.Surface;
import model2_1.TxGroup;

import org.apache.commons.lang3.StringUtils;
import util.SBException;
import util.SBPermissionException;
import util.process.ModelProcess;

/**
 * Central store for chart, block, panel and correlation templates. It keeps in-memory lookups in
 * step with the database and notifies every registered ChartContainer of deletions and additions.
 */
public class ChartManager {
    final SBdb sbdb;
    private final HashMap<Integer, PanelTemplate> panelsByID;
    private final EnumMap<PanelType, List<PanelTemplate>> panelsByType;
    private final HashMap<Integer, BlockTemplate> blocksByID;
    private final EnumMap<BlockType, List<BlockTemplate>> blocksByType;
    private final HashMap<Integer, ChartTemplate> charts;
    private final HashMap<Integer, CorrelationTemplate> corrTemplates;
    private final EnumMap<CorrelationType, List<CorrelationTemplate>> corrByType;
    /**
     * Containers are held as weak keys, so a container that is no longer referenced elsewhere
     * drops out of every notification loop. The values are never read.
     */
    private final WeakHashMap<ChartContainer, Object> chartContainers = new WeakHashMap<>();

    public void fireWellWillBeDeleted(int wellID) {
        for (ChartContainer c : chartContainers.keySet()) {
            c.wellWillBeDeleted(wellID);
        }
    }

    void fireTemplateAdded(TemplateDescr template) {
        for (ChartContainer c : chartContainers.keySet()) {
            c.templateAdded(template);
        }
    }

    /**
     * Only block and chart templates are accepted. The order is permission and usage checks, then
     * removal of preferences, then the database delete, then container notification, then cache
     * removal. If any step throws, the later steps do not run, so containers are not told and the
     * caches still hold the template.
     */
    public void deleteTemplate(ChartTemplateBase templ) throws SQLException, SBException, SBPermissionException {
        if (templ == null) {
            throw new IllegalArgumentException("Can't delete: template is null");
        }

        if (!(templ instanceof BlockTemplate || templ instanceof ChartTemplate)) {
            throw new IllegalArgumentException("Unrecognised template type");
        }

        if (templ.countObservers() > 0) {
        }

        //check object is not used by other entities or is read-only
        if (templ instanceof BlockTemplate) {
            // One Statement runs all the block queries. Under JDBC, each new execute closes the
            // ResultSet of the previous one, so each rs must be read before the next query.
            try (Statement stmt = sbdb.getDatabase().createStatement()) {
                if (!(templ.canWrite(sbdb, stmt))) {
                    throw new SBPermissionException("Can't delete read-only template: " + templ.getName());
                }

                // A block still placed in a chart or a panel must not be deleted. Either count
                // being above zero aborts the delete before anything is removed.
                String sql = "SELECT COUNT(*) as n FROM " + sbdb.DBTableName("CHTMBR") + " WHERE block_id=" + templ.getID();
                ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
                if (rs.next()) {
                    int nRows = rs.getInt("n");
                    if (nRows > 0) {
                        throw new SBException("Can't delete '" + templ.getName() + "': block is used in " + nRows + " charts");
                    }
                }

                sql = "SELECT COUNT(*) as n from " + sbdb.DBTableName("CHTPANL_BLKMBR") + " WHERE block_id=" + templ.getID();
                rs = stmt.executeQuery(sbdb.modQuery(sql));
                if (rs.next()) {
                    int nRows = rs.getInt("n");
                    if (nRows > 0) {
                        throw new SBException("Can't delete '" + templ.getName() + "': block is used in " + nRows + " panels");
                    }
                }

                //remove any prefs and schemes referencing this template
                sql = "DELETE FROM " + sbdb.DBTableName("CHTPREF_BLK") + " WHERE block_id=" + templ.getID();
                stmt.executeUpdate(sbdb.modQuery(sql));

                sql = "DELETE FROM " + sbdb.DBTableName("CHTPREF_SCH") + " WHERE block_id=" + templ.getID();
                stmt.executeUpdate(sbdb.modQuery(sql));
            }
        }
        // Containers are told only after the database delete succeeds, so they never drop a block
        // or chart that still exists.
        templ.delete(sbdb);

        if (templ instanceof BlockTemplate) {
            for (ChartContainer c : chartContainers.keySet()) {
                c.blockWillBeDeleted(templ.getID(), false);
            }
        } else if (templ instanceof ChartTemplate) {
            for (ChartContainer c : chartContainers.keySet()) {
                c.chartWillBeDeleted(templ.getID());
            }
        }
        if (templ instanceof BlockTemplate) {
            synchronized (blocksByID) {
                blocksByID.remove(templ.getID());
            }
            // The type list is absent for types never loaded, hence the null check. Removal relies
            // on the template's equality with the cached entry.
            List list = blocksByType.get(((BlockTemplate) templ).getType());
            if (list != null) {
                list.remove(templ);
            }
        } else {
            synchronized (charts) {
                charts.remove(templ.getID());
            }
        }
    }

    /**
     * Removes the per-well override of a parent block. The child is detached from the parent
     * before its database delete, and containers are notified last. If no child exists for the
     * well, nothing is changed and a NullPointerException is thrown.
     */
    public void deleteBlockChild(BlockTemplateParent parent, int wellID) throws SQLException, SBException, SBPermissionException {
        BlockTemplateChild child = parent.removeChild(wellID);
        if (child == null) {
            throw new NullPointerException("No child block for wellID " + wellID);
        }
        child.delete(sbdb);
        for (ChartContainer c : chartContainers.keySet()) {
            c.blockWillBeDeleted(child.getID(), false);
        }
    }

    /**
     * A child whose panel list equals the parent's adds nothing, so it is deleted. Each well is
     * checked independently.
     */
    public void deleteRedundantBlockChildren(BlockTemplateParent parent) throws SQLException, SBException, SBPermissionException {
        for (Integer wellID : parent.getChildWellIDs()) {
            BlockTemplateChild child = parent.getChild(wellID);
            if (child.getPanels().equals(parent.getPanels())) {
                Logger.getLogger(ChartManager.class.getName()).log(Level.INFO, "Deleting redundant child block template for well {0}", wellID);
                deleteBlockChild(parent, wellID);
            }
        }
    }

    /**
     * Reverts one panel of a well's child block to the parent's occurrence. panelIndex must be
     * valid for both panel lists. The child list is edited in place, so the child's in-memory
     * panels already hold the parent occurrence before the database update.
     */
    public void resetBlockChildPanel(BlockTemplateParent parent, int wellID, int panelIndex) throws SQLException, SBException, SBPermissionException {
        PanelOcc parentPanelOcc = parent.getPanels().get(panelIndex);
        BlockTemplateChild child = parent.getChild(wellID);

        List<PanelOcc> childPanels = child.getPanels();
        PanelOcc realChildOcc = childPanels.get(panelIndex);
        childPanels.remove(panelIndex);
        childPanels.add(panelIndex, parentPanelOcc);

        // If the swap makes the child identical to the parent, the child is redundant and is
        // removed entirely instead of updated.
        if (parent.getPanels().equals(childPanels)) {
            deleteBlockChild(parent, wellID); //no changes after replacement - can delete block
        } else {
            //update child with new panel occurrences

            List<PanelOccUpdate> updates = BlockTemplate.createPanelOccUpdates(childPanels);
            // The generated update for this index is replaced by one that maps the child's
            // original occurrence to the parent's, so the database row of the real occurrence is
            // rewritten rather than a new one created.
            updates.remove(panelIndex);
            PanelOccUpdate toUpdate = new PanelOccUpdate(realChildOcc, parentPanelOcc);
            updates.add(panelIndex, toUpdate);
            child.updatePanels(sbdb, updates);
            // The in-memory occurrence is changed only after updatePanels returns without
            // throwing.
            toUpdate.updateRealPanelOcc();
        }

    }

    /**
     * A correlation template is deletable only when no chart occurrence in CHTCORROCC refers to
     * it. The caches are cleared after the database delete.
     */
    public void deleteCorrTemplate(CorrelationTemplate cTempl) throws SQLException, SBException, SBPermissionException {
        if (cTempl == null) {
            throw new IllegalArgumentException("Can't delete correlation: template is null");
        }

        Statement stmt = sbdb.getDatabase().createStatement();
        String sql = "SELECT COUNT(*) as n FROM " + sbdb.DBTableName("CHTCORROCC") + " WHERE corrsch_id=" + cTempl.getID();
        try {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            if (rs.next()) {
                int nRows = rs.getInt("n");
                if (nRows > 0) {
                    throw new SBException("Can't delete '" + cTempl.getName() + "': in use in " + nRows + " charts");
                }
            }
        } finally {
            stmt.close();
        }

        cTempl.delete(sbdb);

        synchronized (corrTemplates) {
            corrTemplates.remove(cTempl.getID());
        }
        List list = corrByType.get(cTempl.getType());
        if (list != null) {
            list.remove(cTempl);
        }
    }

    /**
     * The whole operation holds the panelsByID lock, so no reader sees the template half removed.
     * With no database connection, nothing is deleted from the database. The panel is only
     * excluded from every cached block, and the in-memory entries are still removed.
     */
    public void deletePanelTemplate(int panelID) throws SQLException, SBException, SBPermissionException {
        synchronized (panelsByID) {
            PanelTemplate template = getPanelTemplate(panelID);
            if (sbdb.isConnected()) {
                template.delete(sbdb);
            } else {
                for (BlockTemplate block : blocksByID.values()) {
                    block.excludePanel(panelID);
                }
            }
            for (ChartContainer c : chartContainers.keySet()) {
                c.panelTemplateWillBeDeleted(template.getID());
            }
            panelsByID.remove(panelID);
            if (panelsByType.get(template.getType()) != null) {
                panelsByType.get(template.getType()).remove(template);
            }
        }
    }

    /**
     * Returns a two-phase process. doDatabaseProcess runs every template's database deletions and
     * records their processes, and doModelProcess later applies the matching in-memory changes.
     * doModelProcess therefore only acts on templates found by a completed doDatabaseProcess. An
     * empty list yields the empty process without touching the database.
     */
    public ModelProcess deleteCorrelationLinesLinkedToUnits(final List<IGDUnitBase> units) {
        if (units.isEmpty()) {
            return ModelProcess.emptyProcess();
        }

        return new ModelProcess() {
            private final List<ModelProcess> affectedTemplateProcesses = new LinkedList<>();

            @Override
            @SuppressWarnings("ConvertToTryWithResources")
            public void doDatabaseProcess() throws SQLException {

                List<Integer> unitIDs = new LinkedList<>();
                List<Integer> lstratUnitIDs = new LinkedList<>();

                // Lithostratigraphic units have their own line table keyed by unit_id, and other
                // units are matched on igd_id, so the IDs are split by class.
                for (IGDUnitBase unit : units) {
                    if (unit instanceof LithostratUnit) {
                        lstratUnitIDs.add(unit.getUnitID());
                    } else {
                        unitIDs.add(unit.getUnitID());
                    }
                }
                List<CorrelationTemplate> affectedCorrTemplates = new LinkedList<>(); //get list of correlation schemes with unit lines linked to these units
                Statement stmt = sbdb.getDatabase().createStatement();
                try {
                    // Each query runs only for a non-empty ID list, since "in()" with nothing
                    // inside is not valid SQL.
                    if (!unitIDs.isEmpty()) {
                        String sql = "SELECT corrsch_id from " + sbdb.DBTableName("CHTLN_UNIT") + " l " + "WHERE l.igd_id in("
                                + StringUtils.join(unitIDs, ",") + ") " + "GROUP BY corrsch_id";
                        ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
                        while (rs.next()) {
                            affectedCorrTemplates.add(getCorrTemplate(rs.getInt("corrsch_id")));
                        }
                    }
                    if (!lstratUnitIDs.isEmpty()) {
                        String sql = "SELECT corrsch_id from " + sbdb.DBTableName("CHTLN_UNIT_LSTRAT") + " l " + "WHERE l.unit_id in("
                                + StringUtils.join(lstratUnitIDs, ",") + ") " + "GROUP BY corrsch_id";
                        ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
                        while (rs.next()) {
                            affectedCorrTemplates.add(getCorrTemplate(rs.getInt("corrsch_id")));
                        }
                    }

                    for (CorrelationTemplate templ : affectedCorrTemplates) {
                        ModelProcess templProcess = templ.deleteLinesLinkedToUnits(units, sbdb, stmt);
                        // Each template's database deletion runs here, while the shared statement
                        // is still open. Its model step is deferred to doModelProcess.
                        templProcess.doDatabaseProcess(); //do database deletions first
                        affectedTemplateProcesses.add(templProcess);
                    }
                } finally {
                    stmt.close();
                }
            }

            @Override
            public void doModelProcess() {
                for (ModelProcess p : affectedTemplateProcesses) {
                    p.doModelProcess();
                }
            }
        };
    }

    /**
     * Same two-phase pattern as for units, keyed on surface_id in CHTLN_SURFACE. An empty list
     * returns the empty process.
     */
    public ModelProcess deleteCorrelationLinesLinkedToSurfaces(final List<Surface> surfaces) {
        if (surfaces.isEmpty()) {
            return ModelProcess.emptyProcess();
        }

        return new ModelProcess() {
            private final List<ModelProcess> affectedTemplateProcesses = new LinkedList<>();

            @Override
            @SuppressWarnings("ConvertToTryWithResources")
            public void doDatabaseProcess() throws SQLException {

                List<Integer> surfaceIDs = new LinkedList<>();

                for (Surface surface : surfaces) {
                    surfaceIDs.add(surface.getSurfaceID());
                }


                List<CorrelationTemplate> affectedCorrTemplates = new LinkedList<>(); //get list of correlation schemes with surface lines linked to these surfaces
                Statement stmt = sbdb.getDatabase().createStatement();
                try {
                    String sql = "SELECT corrsch_id from " + sbdb.DBTableName("CHTLN_SURFACE") + " l " + "WHERE l.surface_id in("
                            + StringUtils.join(surfaceIDs, ",") + ") " + "GROUP BY corrsch_id";
                    ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
                    while (rs.next()) {
                        affectedCorrTemplates.add(getCorrTemplate(rs.getInt("corrsch_id")));
                    }

                    for (CorrelationTemplate templ : affectedCorrTemplates) {
                        ModelProcess templProcess = templ.deleteLinesLinkedToSurfaces(surfaces, sbdb, stmt);
                        templProcess.doDatabaseProcess(); //do database deletions first
                        affectedTemplateProcesses.add(templProcess);
                    }
                } finally {
                    stmt.close();
                }
            }

            @Override
            public void doModelProcess() {
                for (ModelProcess p : affectedTemplateProcesses) {
                    p.doModelProcess();
                }
            }
        };
    }

    /**
     * Returns true only when no panel member row uses the group as its group, highlight group or
     * exclude group. COUNT always yields one row, so the exception is reached only if the driver
     * returns none.
     */
    @SuppressWarnings("ConvertToTryWithResources")
    public boolean checkDeleteTxGroup(int groupID) throws SQLException {
        String sql = "SELECT COUNT(panel_id) as c from " + sbdb.DBTableName("CHTPANLMBR") + " WHERE " + "grp_id=" + groupID
                + " OR highlight_grp_id=" + groupID + " OR exclude_grp_id=" + groupID;
        Statement stmt = sbdb.getDatabase().createStatement();
        try {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            if (rs.next()) {
                int nInnerPanels = rs.getInt("c");
                return (nInnerPanels <= 0); //Deletable only if there are no inner panels assigned to this group.
            }
        } finally {
            stmt.close();
        }
        throw new IllegalStateException("No result set");
    }

    /**
     * Panels that use the group in any of the three member roles. GROUP BY and the set both keep
     * each panel ID once.
     */
    @SuppressWarnings("ConvertToTryWithResources")
    public List<PanelTemplate> getTxGroupPanels(int groupID) throws SQLException, SBException {
        String sql = "SELECT panel_id from " + sbdb.DBTableName("CHTPANLMBR") + " WHERE " + "grp_id=" + groupID + " OR highlight_grp_id="
                + groupID + " OR exclude_grp_id=" + groupID + " GROUP BY panel_id";
        HashSet<Integer> ids = new HashSet<>();
        Statement stmt = sbdb.getDatabase().createStatement();
        try {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            while (rs.next()) {
                ids.add(rs.getInt("panel_id"));
            }
        } finally {
            stmt.close();
        }
        return getPanelTemplates(ids);
    }

    /**
     * Combines panels whose members use the group set with panels that use it directly. The
     * HashSet merges IDs found by both queries.
     */
    @SuppressWarnings("ConvertToTryWithResources")
    public List<PanelTemplate> getTxGroupSetPanels(int groupSetID) throws SQLException, SBException {
        String sql = "SELECT panel_id from " + sbdb.DBTableName("CHTPANLMBR") + " WHERE " + "grpset_id=" + groupSetID
                + " GROUP BY panel_id";
        HashSet<Integer> ids = new HashSet<>();
        Statement stmt = sbdb.getDatabase().createStatement();
        try {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            while (rs.next()) {
                ids.add(rs.getInt("panel_id"));
            }
            sql = "SELECT panel_id from " + sbdb.DBTableName("CHTPANL") + " WHERE " + "grpset_id=" + groupSetID
                    + " GROUP BY panel_id";
            ResultSet rs2 = stmt.executeQuery(sbdb.modQuery(sql));
            while (rs2.next()) {
                ids.add(rs2.getInt("panel_id"));
            }
        } finally {
            stmt.close();
        }
        return getPanelTemplates(ids);
    }

    @SuppressWarnings("ConvertToTryWithResources")
    public List<TxGroup> getTxGroupsNotInCharts() throws SQLException {
        String sql = "SELECT grp_id" + " FROM " + sbdb.DBTableName("TXGROUP") + " WHERE grp_id NOT IN (SELECT grp_id FROM "
                + sbdb.DBTableName("CHTPANLMBR") + " WHERE grp_id IS NOT NULL) AND grp_id NOT IN (SELECT highlight_grp_id FROM "
                + sbdb.DBTableName("CHTPANLMBR") + " WHERE highlight_grp_id IS NOT NULL) AND grp_id NOT IN (SELECT grp_id from "
                + sbdb.DBTableName("SETMBR") + " WHERE grpset_id IN (SELECT grpset_id FROM " + sbdb.DBTableName("CHTPANL") + ")) "
                + "AND grp_id NOT IN (SELECT grp_id from " + sbdb.DBTableName("SETMBR")
                + " WHERE grpset_id IN (SELECT grpset_id FROM " + sbdb.DBTableName("CHTPANLMBR") + "))";
        HashSet<Integer> ids = new HashSet<>();
        Statement stmt = sbdb.getDatabase().createStatement();
        try {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            while (rs.next()) {
                ids.add(rs.getInt("grp_id"));
            }
        } finally {
            stmt.close();
        }
        List<TxGroup> list = new LinkedList<>();
        for (Integer i : ids) {
            list.add(sbdb.getTxGroup(i));
        }
        Collections.sort(list);
        return list;
    }

    /**
     * Resolves IDs in the collection's iteration order. For a HashSet that order is unspecified.
     */
    private List<PanelTemplate> getPanelTemplates(Collection<Integer> panelIDs) throws SQLException, SBException {
        List<PanelTemplate> panels = new LinkedList<>();
        for (Integer id : panelIDs) {
            panels.add(getPanelTemplate(id));
        }
        return panels;
    }

    @SuppressWarnings("ConvertToTryWithResources")
    public boolean checkDeleteTxGroupSet(int groupSetID) throws SQLException {
        String sql = "SELECT COUNT(panel_id) as c from " + sbdb.DBTableName("CHTPANLMBR") + " WHERE " + "grpset_id=" + groupSetID;
        Statement stmt = sbdb.getDatabase().createStatement();
        try {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            if (rs.next()) {
                int nInnerPanels = rs.getInt("c");
                if (nInnerPanels > 0) {
                    return false; //Not Deletable if there are inner panels assigned to this group
                }
            }
            sql = "SELECT COUNT(panel_id) as c from " + sbdb.DBTableName("CHTPANL") + " WHERE " + "grpset_id=" + groupSetID;
            ResultSet rs2 = stmt.executeQuery(sbdb.modQuery(sql));
            if (rs2.next()) {
                int nPanels = rs2.getInt("c");
                return (nPanels <= 0); //Deletable only if there are no panels assigned to this group set.
            } else {
                return true;
            }
        } finally {
            stmt.close();
        }
    }

    @SuppressWarnings("ConvertToTryWithResources")
    public boolean checkTxGroupProjChange(int groupID, int newProjID) throws SQLException {
        assert newProjID != 0;
        String sql = "SELECT COUNT(p.panel_id) as c from " + sbdb.DBTableName("CHTPANLMBR") + " m, " + sbdb.DBTableName("CHTPANL") + " p "
                + "WHERE (m.grp_id=" + groupID + " OR m.highlight_grp_id=" + groupID + ") "
                + " AND p.panel_id=m.panel_id AND p.proj_id<>" + newProjID;
        Statement stmt = sbdb.getDatabase().createStatement();
        try {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            if (rs.next()) {
                int nInnerPanels = rs.getInt("c");
                return (nInnerPanels <= 0); //Editable only if no inner panels with different project IDs are referenced to this group.
            }
        } finally {
            stmt.close();
        }
        throw new IllegalStateException("No result set");
    }

    @SuppressWarnings("ConvertToTryWithResources")
    public boolean checkTxGroupSetProjChange(int groupSetID, int newProjID) throws SQLException {
        assert newProjID != 0;
        String sql = "SELECT COUNT(m.panel_id) as c from " + sbdb.DBTableName("CHTPANLMBR") + " m, " + sbdb.DBTableName("CHTPANL") + " p "
                + "WHERE m.grpset_id=" + groupSetID + " " + " AND p.panel_id=m.panel_id AND p.proj_id<>" + newProjID;
        Statement stmt = sbdb.getDatabase().createStatement();
        try {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            if (rs.next()) {
                if (rs.getInt("c") > 0) {
                    return false;
                }
            }

            //additionally check panel projectIDs
            sql = "SELECT COUNT(panel_id) as c FROM " + sbdb.DBTableName("CHTPANL") + " WHERE grpset_id=" + groupSetID
                    + " AND proj_id<>" + newProjID;
            ResultSet rs2 = stmt.executeQuery(sbdb.modQuery(sql));
            if (rs2.next()) {
                return (rs2.getInt("c") <= 0); //Editable only if no inner panels with different project IDs are referenced to this groupSet.
            } else {
                return true;
            }
        } finally {
            stmt.close();
        }
    }

    /**
     * Static so it can run without a ChartManager. The scheme is deletable only if all nine
     * reference counts are zero. The loop stops at the first non-zero count.
     */
    @SuppressWarnings("ConvertToTryWithResources")
    public static boolean checkDeleteIGDScheme(SBdb sbdb, int schID) throws SQLException {

        String sql[] = new String[9];

        sql[0] = "SELECT COUNT(panel_id) as c from " + sbdb.DBTableName("CHTPANL") + " WHERE " + "sch_id=" + schID;
        sql[1] = "SELECT COUNT(panel_id) as c from " + sbdb.DBTableName("CHTPANLMBR") + " WHERE " + "sch_id=" + schID;
        sql[2] = "SELECT COUNT(chart_id) as c from " + sbdb.DBTableName("CHART") + " WHERE " + "sch_id=" + schID;
        sql[3] = "SELECT COUNT (chart_id) as c from " + sbdb.DBTableName("CHTCORROCC_STD_UNIT") + " WHERE sch_id=" + schID;
        sql[4] = "SELECT COUNT(corrsch_id) as c from " + sbdb.DBTableName("CHTLN_UNIT") + " l, " + sbdb.DBTableName("IGD_DICT") + " d "
                + "WHERE d.sch_id= " + schID + " AND l.igd_id=d.igd_id";
        sql[5] = "SELECT COUNT(corrsch_id) as c from " + sbdb.DBTableName("CHTLN_SURFACE") + " l, " + sbdb.DBTableName("SURFACE") + " s "
                + "WHERE s.sch_id= " + schID + " AND l.surface_id=s.surface_id";
        sql[6] = "SELECT COUNT(block_id) as c from " + sbdb.DBTableName("CHTPREF_BLK") + " WHERE sch_id=" + schID;
        sql[7] = "SELECT COUNT(block_id) as c from " + sbdb.DBTableName("CHTPREF_SCH") + " WHERE sch_id=" + schID;
        sql[8] = "SELECT COUNT(corrsch_id) as c from " + sbdb.DBTableName("CHTLN_UNIT_LSTRAT") + " l, "
                + sbdb.DBTableName("IGD_DICT_LSTRAT") + " d " + "WHERE d.sch_id= " + schID + " AND l.unit_id=d.unit_id";

        Statement stmt = sbdb.getDatabase().createStatement();
        try {
            for (String s : sql) {
                ResultSet rs = stmt.executeQuery(sbdb.modQuery(s));
                if (rs.next()) {
                    int refd = rs.getInt("c");
                    if (refd > 0) {
                        return false;
                    }
                }
            }
            return true;
        } finally {
            stmt.close();
        }
    }
}
