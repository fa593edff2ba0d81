package ixtenix.core;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;
import ixtenix.correlation.CorrTemplateOcc;
import ixtenix.correlation.CorrelationTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.legacy.LegacyChart;
import ixtenix.legacy.LegacyChartCache;
import ixtenix.legacy.LegacyChartConverter;
import ixtenix.legacy.LegacyChartPanelOption;
import ixtenix.legacy.LegacyChartType;
import ixtenix.panel.PanelType;
import model2_1.Audit;
import model2_1.SBdb;

import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;

public class ChartManager {

    final SBdb sbdb; // For access to other sql tables.

    // Templates indexed by IDs and type.
    private final HashMap<Integer, PanelTemplate> panelsByID;
    private final EnumMap<PanelType, List<PanelTemplate>> panelsByType;
    private final HashMap<Integer, BlockTemplate> blocksByID;
    private final EnumMap<BlockType, List<BlockTemplate>> blocksByType;
    private final HashMap<Integer, ChartTemplate> charts;
    private final HashMap<Integer, CorrelationTemplate> corrTemplates;
    private final EnumMap<CorrelationType, List<CorrelationTemplate>> corrByType;

    /** The legacy chart cache manages a list of legacy charts, which can be converted
     * into actual charts. */
    private final LegacyChartCache legacyChartCache = new LegacyChartCache();

    /** User interfaces which need to monitor templates marked as default should add
     * themselves as listener of this class. */
    private final WeakHashMap<PanelIsDefaultListener, Object> panelDefaultListeners = new WeakHashMap<>();

    /** Collection of user interfaces which need to be updated if ChartManager
     * content changes. */
    private final WeakHashMap<ChartContainer, Object> chartContainers = new WeakHashMap<>();

    /**
     * Each Boolean has three states: null leaves that kind untouched, true removes the project's
     * templates from the cache, and false keeps them but makes them global. Only the in-memory
     * cache changes; the database is not touched.
     */
    public void deleteProjectModel(int projID, Boolean deletePanels,
            Boolean deleteBlocks, Boolean deleteCharts, Boolean deleteCorr) {

        // IDs of 0 or below are never valid project IDs; the comparisons below rely on this.
        assert (projID > 0);

        if (deletePanels != null) {
            LinkedList<PanelTemplate> panelsToRemove = null;

            synchronized (panelsByID) {
                for (PanelTemplate pTempl : panelsByID.values()) {
                    if (pTempl.getProjID() == projID) { // Always: projID > 0
                        if (deletePanels) {
                            if (panelsToRemove == null) {
                                panelsToRemove = new LinkedList<PanelTemplate>();
                            }
                            panelsToRemove.add(pTempl);
                        } else {
                            pTempl.setGlobal();
                        }
                    }
                }
                // Removal happens after the scan because removing from panelsByID while iterating
                // its values would throw ConcurrentModificationException.
                if (panelsToRemove != null) {
                    for (PanelTemplate pTempl : panelsToRemove) {
                        panelsByID.remove(pTempl.getID());
                        if (panelsByType.get(pTempl.getType()) != null) {
                            panelsByType.get(pTempl.getType()).remove(pTempl);
                        }
                    }
                }
            }
        }

        if (deleteBlocks != null) {
            LinkedList<BlockTemplate> blocksToRemove = null;

            synchronized (blocksByID) {
                for (BlockTemplate bTempl : blocksByID.values()) {
                    if (bTempl.getProjID() == projID) { // Always: projID > 0
                        if (deleteBlocks) {
                            if (blocksToRemove == null) {
                                blocksToRemove = new LinkedList<BlockTemplate>();
                            }
                            blocksToRemove.add(bTempl);
                        } else {
                            bTempl.setGlobal();
                        }
                    }
                }
                if (blocksToRemove != null) {
                    for (BlockTemplate bTempl : blocksToRemove) {
                        // Containers are told before the block leaves the map, so they can still
                        // look it up by ID.
                        for (ChartContainer l : chartContainers.keySet()) {
                            l.blockWillBeDeleted(bTempl.getID(), false);
                        }

                        blocksByID.remove(bTempl.getID());
                        if (blocksByType.get(bTempl.getType()) != null) {
                            blocksByType.get(bTempl.getType()).remove(bTempl);
                        }
                    }
                }
            }
        }
        if (deleteCorr != null) {
            LinkedList<CorrelationTemplate> corrToRemove = null;

            synchronized (corrTemplates) {
                for (CorrelationTemplate corrTempl : corrTemplates.values()) {
                    if (corrTempl.getProjID() == projID) { // Always: projID > 0
                        if (deleteCorr) {
                            if (corrToRemove == null) {
                                corrToRemove = new LinkedList<CorrelationTemplate>();
                            }
                            corrToRemove.add(corrTempl);
                        } else {
                            corrTempl.setGlobal();
                        }
                    }
                }
                if (corrToRemove != null) {
                    for (CorrelationTemplate corrTempl : corrToRemove) {
                        corrTemplates.remove(corrTempl.getID());
                        if (corrByType.get(corrTempl.getType()) != null) {
                            corrByType.get(corrTempl.getType()).remove(corrTempl);
                        }
                    }
                }
            }
        }
        if (deleteCharts != null) {
            LinkedList<ChartTemplate> chartsToRemove = null;

            synchronized (charts) {
                for (ChartTemplate cTempl : charts.values()) {
                    if (cTempl.getProjID() == projID) { // Always: projID > 0
                        if (deleteCharts) {
                            if (chartsToRemove == null) {
                                chartsToRemove = new LinkedList<ChartTemplate>();
                            }
                            chartsToRemove.add(cTempl);
                        } else {
                            cTempl.setGlobal();
                        }
                    }
                }
                if (chartsToRemove != null) {
                    for (ChartTemplate cTempl : chartsToRemove) {
                        for (ChartContainer l : chartContainers.keySet()) {
                            l.chartWillBeDeleted(cTempl.getID());
                        }

                        charts.remove(cTempl.getID());
                    }
                }
            }
        }
    }

    /**
     * Returns the current user's five most recently updated charts and top-level blocks, merged
     * and sorted. The array always has length 5, with trailing nulls when fewer exist.
     */
    public ChartTemplateBase[] getRecentTemplates() throws SQLException {

        String[] tables = new String[]{"CHART", "CHTBLOCK"};
        String[] idFields = new String[]{"chart_id", "block_id"};
        List<ChartTemplateBase> templates = new LinkedList<ChartTemplateBase>();
        Statement stmt = sbdb.getDatabase().createStatement();
        Statement chtstmt = sbdb.getDatabase().createStatement();

        final int n = 5;
        try {
            for (int j = 0; j < tables.length; j++) {
                String sql = "SELECT " + idFields[j] + ",updated FROM " + sbdb.DBTableName(tables[j]) + " WHERE updated IS NOT NULL AND updater="
                        + sbdb.getUser().getId()
                        + ((j == 1 && sbdb.hasChartBlockWellID()) ? " AND parent_id IS NULL" : "")
                        + " ORDER BY updated DESC";
                ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
                // Up to five rows per table are read, so at most ten candidates go into the sort,
                // which then keeps five.
                for (int i = 0; rs.next() && i < n; i++) {
                    if (j == 0) {
                        ChartTemplate chartTemplate = getChartTemplate(rs.getInt(idFields[j]));
                        // Members are loaded on a second statement because rs is still open on
                        // stmt.
                        chartTemplate.loadMbrs(sbdb, chtstmt);
                        templates.add(chartTemplate);
                    } else if (j == 1) {
                        templates.add(getBlockTemplate(rs.getInt(idFields[j])));
                    }
                }
            }
        } finally {
            stmt.close();
            chtstmt.close();
        }

        Collections.sort(templates, new ChartTemplateBase.AuditComparator());

        ChartTemplateBase[] arr = new ChartTemplateBase[n];
        for (int i = 0; i < n && i < templates.size(); i++) {
            arr[i] = templates.get(i);
        }
        return arr;
    }

    /**
     * Returns the names of member blocks and correlations the current user can write, separated by
     * ", ", or an empty string when there are none or templ is not a chart.
     */
    public String getCanWrite(ChartTemplateBase templ) throws SQLException {
        String unlockedObjects = "";

        if (templ instanceof ChartTemplate) {
            ChartTemplate t = (ChartTemplate) templ;
            for (ChartTemplate.BlockOcc block : t.getBlocks()) {
                BlockTemplate blockTemplate = getBlockTemplate(block.getBlockID());
                if (blockTemplate.canWrite(sbdb, null)) {
                    unlockedObjects += blockTemplate.getName();
                    unlockedObjects += ", ";
                }
            }
            for (CorrTemplateOcc occ : t.getCorrOccs()) {
                CorrelationTemplate corrTemplate = getCorrTemplate(occ.getCorrschID());
                if (corrTemplate.canWrite(sbdb, null)) {
                    unlockedObjects += corrTemplate.getName();
                    unlockedObjects += ", ";
                }
            }
        }

        if (!unlockedObjects.isEmpty()) {
            // Drops the trailing ", " left by the last name.
            unlockedObjects = unlockedObjects.substring(0,
                    unlockedObjects.length() - 2);
        }

        return unlockedObjects;

    }

    /** This method uses the legacy chart cache to perform searches.
     *
     * @param chart_name The partial name of the chart.
     * @param well_name The partial name of the well.
     * @param type The type of the legacy chart.
     * @return The list of legacy charts to convert.
     * @throws SQLException If anything goes wrong.
     * @throws SBException If anything goes wrong.
     */
    public List<LegacyChart> searchLegacyCharts(String chart_name,
            String well_name, LegacyChartType type) throws SQLException, SBException {
        return legacyChartCache.searchLegacyCharts(this.sbdb, chart_name, well_name, type);
    }

    /**
     * This method converts a legacy chart into an actual ixtenix.
     *
     * @param legChart The legacy chart to convert.
     * @param panelOption The option on what to do with the content of the destination chart panel.
     * @param destinationProjectID The numeric id of the destination project.
     * @throws SQLException If anything goes wrong.
     * @throws SBException If anything goes wrong.
     * @throws SBPermissionException
     * @throws InvalidFieldException
     * @return The result of the conversion process.
     */
    public Object convertLegacyChart(LegacyChart legChart, LegacyChartPanelOption panelOption, int destinationProjectID)
            throws SQLException, SBException, SBPermissionException, InvalidFieldException {
        LegacyChartConverter converter =
                new LegacyChartConverter(this.sbdb, this, legChart, panelOption, destinationProjectID);
        return converter.convertLegacyChart();
    }

    /**
     * Refresh objects in the ChartManager lists.
     * 
     * This method refreshes objects in the ChartManager lists,
     * reloading them from database if they have been
     * updated more recently. It also checks if we have to
     * delete any template from the lists because it has 
     * been deleted from the database.
     */
    public void refresh() throws SQLException, SBException, IOException {

        // The order is panels, blocks, correlations, charts, so that charts refresh after the
        // templates they refer to are current.
        try (Statement stmt = sbdb.getDatabase(true).createStatement()) {

            refreshPanels(stmt);
            refreshBlocks(stmt);
            refreshCorrelations(stmt);
            refreshCharts(stmt);
        }
    }

    /** Reloads updated panel templates, adds new ones of loaded types
     * and drops deleted ones.
     *
     * @param stmt Statement object to be used for the SQL query.
     */
    private void refreshPanels(Statement stmt)
            throws SQLException, SBException {

        // An empty cache has nothing to refresh or drop, and panels of unloaded types are not
        // fetched here either.
        if (panelsByID.isEmpty()) {
            return;
        }

        List<PanelTemplate> templatesToBeUpdated = new LinkedList<PanelTemplate>();

        synchronized (panelsByID) {
            String sql = "SELECT panel_id,type,isdefault,updated FROM "
                    + sbdb.DBTableName("CHTPANL");
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));

            HashSet<Integer> keys = new HashSet<Integer>();

            while (rs.next()) {
                int key = rs.getInt("panel_id");

                keys.add(key);

                // The type column is trimmed before valueOf, since it may come back padded; an
                // unknown name throws IllegalArgumentException and aborts the refresh.
                PanelType type = PanelType.valueOf(rs.getString("type").trim());
                // Fails with an exception on a null or empty isdefault value; only a leading 'Y'
                // counts as default.
                boolean isdefault = rs.getString("isdefault").charAt(0) == 'Y';
                if (isdefault && !getPanelTemplate(key).isDefaultTemplate()) {

                }
                Date time = rs.getTimestamp("updated");

                PanelTemplate panelForKey = panelsByID.get(key);

                if (panelForKey != null) { // We already have this template
                    // A template is refreshed when its row is newer or when only the default flag
                    // changed, since a flag change may leave the timestamp alone.
                    if ((time != null && time.after(panelForKey.getUpdated()))
                            || (isdefault != panelForKey.isDefaultTemplate())) {

                        // Listeners hear only when a template becomes default, not when it stops
                        // being one.
                        if (isdefault && !panelForKey.isDefaultTemplate()) {
                            for (PanelIsDefaultListener l : panelDefaultListeners.keySet()) {
                                l.defaultTemplateChanged(panelForKey);
                            }
                        }

                        // Add to the temporary collection of templates to be updated.
                        templatesToBeUpdated.add(panelForKey);
                    }
                } else { // We don't have this template yet
                    // Only panels of a type already loaded are picked up; types never asked for
                    // stay unloaded until first requested.
                    if (panelsByType.get(type) != null) {
                        loadPanelTemplate(key);

                        for (ChartContainer c : chartContainers.keySet()) {
                            c.templateAdded(panelsByID.get(key));
                        }
                    }
                }

            }

            // Are some templates to be deleted from the cache?
            HashSet<Integer> deletedIDs =
                    new HashSet<Integer>(panelsByID.keySet());
            deletedIDs.removeAll(keys);

            for (Integer panelID : deletedIDs) {
                for (ChartContainer c : chartContainers.keySet()) {
                    c.panelTemplateWillBeDeleted(panelID);
                }

                // Fetch the template before removing it, since the type lookup below needs it;
                // containers are told first so they can still resolve the ID.
                PanelTemplate deleted = panelsByID.get(panelID);
                panelsByID.remove(panelID);

                if (panelsByType.get(deleted.getType()) != null) {
                    panelsByType.get(deleted.getType()).remove(deleted);
                }
            }
        }

        // Update the templates that have to be updated:

        for (PanelTemplate panelTemplate : templatesToBeUpdated) {
            // Runs outside the panelsByID lock, so the database reload does not hold the cache
            // lock; the candidates were collected under the lock above.
            refreshPanelTemplate(panelTemplate);

            // The refresh may have replaced the template in panelsByID.
            if (panelsByID.get(panelTemplate.getID()) != panelTemplate) {
                panelTemplate = panelsByID.get(panelTemplate.getID());
                if (panelTemplate == null) {
                    continue;
                }
            }
            for (ChartContainer c : chartContainers.keySet()) {
                c.templateDescrUpdated(panelTemplate);
            }

        }

    }

    private void refreshPanelTemplate(PanelTemplate panel) throws SQLException, SBException {
        int panelID = panel.getID();
        System.out.println("Refreshing panel: " + panel);
        String sql = "SELECT panel_id,type,isvisible,descr,comments,"
                + "isdefault,prop,sch_id,std_id,envsch_id,synsch_id,"
                + "grpset_id,proj_id,agecurve_id,"
                + Audit.sqlFieldString() + ",acm FROM " +
                sbdb.DBTableName("CHTPANL") + " WHERE panel_id=" + panelID;

        try (Statement stmt =  sbdb.getDatabase(true).createStatement()) {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));

            if (rs.next()) {
                PanelTemplate temp = createPanelTemplateFromResultSet(panelID, rs);
                try {
                    // An IllegalArgumentException means the existing object cannot absorb the new
                    // row; the freshly built template replaces it under the same ID, so outside
                    // holders of the old object keep a stale copy.
                    panel.refresh(temp);
                } catch(IllegalArgumentException ex) {
                    ex.printStackTrace();
                    // Runs outside the caller's lock, so the map is locked again for the swap.
                    synchronized (panelsByID) {
                        panelsByID.remove(panel.getID());
                        panelsByID.put(panelID, temp);
                    }
                }


            }
        }
    }

    private void refreshBlocks(Statement stmt) throws SQLException, SBException {
        if (blocksByID.isEmpty()) {
            return;
        }

        List<BlockTemplate> blockTemplatesToBeUpdated = new LinkedList<BlockTemplate>();

        synchronized (blocksByID) {

            String sql = "SELECT block_id,type,updated";
            if (sbdb.hasChartBlockWellID()) {
                sql += ",parent_id,well_id";
            }
            sql += " FROM "
                    + sbdb.DBTableName("CHTBLOCK");
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));

            HashSet<Integer> keys = new HashSet<Integer>();
            HashSet<Integer> childKeys = new HashSet<Integer>();

            while (rs.next()) {

                int key = rs.getInt("block_id");
                BlockType type = BlockType.valueOf(rs.getString("type"));
                Date time = rs.getTimestamp("updated");

                // Without the well-ID columns every block counts as top-level, with parentID 0.
                int parentID = 0;
                int wellID = 0;
                if (sbdb.hasChartBlockWellID()) {
                    parentID = rs.getInt("parent_id");
                    wellID = rs.getInt("well_id");
                }

                // Only top-level blocks live in blocksByID; children are reached through their
                // parent, so only top-level keys take part in the deletion check below.
                if (parentID == 0) {
                    keys.add(key);
                } else {
                    childKeys.add(key);
                }

                BlockTemplate blockTemplateForKey = blocksByID.get(key);

                // A child is looked up under its parent by well ID, since children are not keyed
                // in blocksByID.
                if (blockTemplateForKey == null && parentID > 0 && blocksByID.get(parentID) != null) {
                    BlockTemplate parent = blocksByID.get(parentID);
                    blockTemplateForKey = ((BlockTemplateParent) parent).getChild(wellID);
                }

                if (blockTemplateForKey != null) { // We already have this template
                    if (time != null && time.after(blockTemplateForKey.getUpdated())) {
                        blockTemplatesToBeUpdated.add(blockTemplateForKey);
                    }
                } else { // We don't have this template yet

                    BlockTemplate newTemplate = null;

                    if (parentID == 0) {
                        // The repeated parentID check is always true inside this branch.
                        if (blocksByType.get(type) != null && parentID == 0) {
                            loadBlockTemplate(key);
                            newTemplate = blocksByID.get(key);
                        }
                    } else { // a child block, possibly of a parent not loaded yet

                        // A child's parent is loaded regardless of its type, so a new child always
                        // has a parent to attach to; the cast assumes every parent row loads as a
                        // BlockTemplateParent.
                        BlockTemplateParent parent = (BlockTemplateParent) blocksByID.get(parentID);
                        if (parent == null) {
                            loadBlockTemplate(parentID);
                            parent = (BlockTemplateParent) blocksByID.get(parentID);
                        }
                        newTemplate = parent.getChild(true, key);
                        // The child is missing from the parent's list, so it is read on its own,
                        // has its panels loaded, and is attached.
                        if (newTemplate == null) {
                            String childSelectString = getBlockSelectString(sbdb)
                                    + " WHERE block_id="
                                    + key;
                            // A separate statement is used because the outer ResultSet, still open
                            // on stmt, would be closed if stmt ran another query.
                            try (Statement innerStmt = sbdb.getDatabase().createStatement()) {
                                ResultSet childRs = innerStmt.executeQuery(sbdb.modQuery(childSelectString));
                                if (childRs.next()) {
                                    BlockTemplateChild child = (BlockTemplateChild) getBlockTemplateFromResultSet(childRs);

                                    child.loadPanels(sbdb, innerStmt);

                                    parent.addChild(child);
                                    newTemplate = child;
                                }
                            }
                        }
                    }

                    if (newTemplate != null) {
                        for (ChartContainer c : chartContainers.keySet()) {
                            c.templateAdded(newTemplate);
                        }
                    }
                }
            }

            // Are some templates to be deleted from the cache?
            HashSet<Integer> deletedIDs =
                    new HashSet<Integer>(blocksByID.keySet());
            deletedIDs.removeAll(keys);

            for (Integer blockID : deletedIDs) {

                BlockTemplate deleted = blocksByID.get(blockID);

                for (ChartContainer c : chartContainers.keySet()) {
                    c.blockWillBeDeleted(blockID, true);
                }

                blocksByID.remove(blockID);

                if (blocksByType.get(deleted.getType()) != null) {
                    blocksByType.get(deleted.getType()).remove(deleted);
                }
            }

            // If the table held no child rows at all, this sweep is skipped, so previously loaded
            // children stay cached.
            if (!childKeys.isEmpty()) {
                // Remove the children that have been deleted
                for (BlockTemplate blockTemplate : blocksByID.values()) {
                    // Every cached block is cast to BlockTemplateParent here, so this relies on
                    // all top-level blocks being parents.
                    BlockTemplateParent parent = (BlockTemplateParent) blockTemplate;
                    for (Integer wellID : parent.getChildWellIDs()) {
                        BlockTemplateChild child = parent.getChild(wellID.intValue());
                        if (!childKeys.contains(child.getID())) {
                            // The child is removed from its parent before containers are told, the
                            // reverse of the order used for top-level blocks.
                            parent.removeChild(wellID);
                            for (ChartContainer c : chartContainers.keySet()) {
                                c.blockWillBeDeleted(child.getID(), true);
                            }
                        }
                    }
                }
            }

        }

        for (BlockTemplate blockTemplate : blockTemplatesToBeUpdated) {
            // Blocks are refreshed in place, so the same instance is passed to containers
            // afterwards.
            refreshBlockTemplate(blockTemplate);

            // The blockTemplate might have updated content.

            for (ChartContainer c : chartContainers.keySet()) {
                c.templateDescrUpdated(blockTemplate);
            }
        }

    }

    private void refreshBlockTemplate(BlockTemplate block) throws SQLException, SBException {

        int blockID = block.getID();
        String sql = getBlockSelectString(sbdb)
                + " WHERE block_id="
                + blockID;
        // Uses its own statement so panel loading does not disturb the caller's open ResultSet.
        try (Statement stmt = sbdb.getDatabase(true).createStatement()) {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));

            if (rs.next()) {
                BlockTemplate temp = createBlockTemplateFromResultSet(blockID, rs);
                temp.loadPanels(sbdb, stmt);
                block.refresh(temp);
            }
        }
    }

    private void refreshCorrelations(Statement stmt) throws SQLException {
        if (corrTemplates.isEmpty()) {
            return;
        }

        List<CorrelationTemplate> templatesToRefresh = new LinkedList<CorrelationTemplate>();

        synchronized (corrTemplates) {

            String sql = "SELECT corrsch_id,corr_type,updated FROM "
                    + sbdb.DBTableName("CHARTCORR");
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));

            HashSet<Integer> keys = new HashSet<Integer>();
            while (rs.next()) {
                int key = rs.getInt("corrsch_id");

                keys.add(key);

                CorrelationType type = CorrelationType.valueOf(rs.getString("corr_type"));
                Date time = rs.getTimestamp("updated");

                CorrelationTemplate corrTemplForKey = corrTemplates.get(key);

                if (corrTemplForKey != null) {

                    // We already have this template
                    // update the existing one

                    if (time != null && time.after(corrTemplForKey.getUpdated())) {
                        templatesToRefresh.add(corrTemplForKey);
                    }
                } else {
                    // We don't have this template yet

                    if (corrByType.get(type) != null) {

                        loadCorrTemplate(key);

                        for (ChartContainer c : chartContainers.keySet()) {
                            c.templateAdded(corrTemplates.get(key));
                        }
                    }
                }
            }

            // Are some templates to be deleted from the cache?
            HashSet<Integer> deletedIDs =
                    new HashSet<Integer>(corrTemplates.keySet());
            deletedIDs.removeAll(keys);

            for (Integer corrID : deletedIDs) {

                CorrelationTemplate deleted = corrTemplates.get(corrID);

                for (ChartContainer l : chartContainers.keySet()) {
                    l.corrTemplateWillBeDeleted(corrID);
                }

                corrTemplates.remove(corrID);

                if (corrByType.get(deleted.getType()) != null) {
                    corrByType.get(deleted.getType()).remove(deleted);
                }
            }
        }

        // Correlation refreshes send no templateDescrUpdated notice, unlike panels, blocks and
        // charts.
        for (CorrelationTemplate key : templatesToRefresh) {
            refreshCorrTemplate(key);
        }
    }

    /**
     * Reloads the correlation template from the database and refreshes it in place.
     * @param template the template to refresh
     */
    private void refreshCorrTemplate(CorrelationTemplate template) throws SQLException {

        int primaryKey = template.getID();
        CorrelationTemplate updated = CorrelationTemplate.load(sbdb, primaryKey);
        template.refresh(updated);
    }

    /** Reloads updated chart templates and drops deleted ones.
     *
     * @param stmt Statement object to be used for the SQL query.
     */
    private void refreshCharts(Statement stmt) throws SQLException, SBException, IOException {
        if (charts.isEmpty()) {
            return;
        }

        List<ChartTemplate> chartTemplatesToBeUpdated = new LinkedList<ChartTemplate>();

        synchronized (charts) {

            String sql = "SELECT chart_id,updated FROM "
                    + sbdb.DBTableName("CHART");
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));

            HashSet<Integer> keys = new HashSet<Integer>();

            while (rs.next()) {
                int key = rs.getInt("chart_id");
                keys.add(key);

                Date time = rs.getTimestamp("updated");

                ChartTemplate chartForKey = charts.get(key);

                // New chart rows are never loaded here; charts enter the cache only on request.
                if (chartForKey != null && time != null && time.after(chartForKey.getUpdated())) {
                    chartTemplatesToBeUpdated.add(chartForKey);
                }
            }

            // Are some templates to be deleted from the cache?
            HashSet<Integer> deletedIDs =
                    new HashSet<Integer>(charts.keySet());
            deletedIDs.removeAll(keys);

            for (Integer chartID : deletedIDs) {
                for (ChartContainer l : chartContainers.keySet()) {
                    l.chartWillBeDeleted(chartID);
                }

                charts.remove(chartID);
            }

        }

        for (ChartTemplate chartTemplate : chartTemplatesToBeUpdated) {
            refreshChart(chartTemplate);

            for (ChartContainer c : chartContainers.keySet()) {
                c.templateDescrUpdated(chartTemplate);
            }
        }
    }

    private void refreshChart(ChartTemplate chart) throws SQLException, SBException, IOException {
        int chartID = chart.getID();

        String sql = "SELECT descr,comments,proj_id,props,sch_id,header,"
                + "cht_key," + Audit.sqlFieldString() + ",acm FROM "
                + sbdb.DBTableName("CHART")
                + " WHERE chart_id=" + chartID;

        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));

            if (rs.next()) {
                // The reloaded chart needs its members loaded before refresh merges it into the
                // cached instance.
                ChartTemplate temp = createChartTemplateFromResultSet(chartID, rs);
                temp.loadMbrs(sbdb, stmt);

                chart.refresh(temp, sbdb);
            }
        }
    }
}
