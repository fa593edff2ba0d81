package ixtenix.core;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import ixtenix.correlation.CorrelationTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelType;
import model2_1.Audit;
import model2_1.SBdb;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;

public class ChartManager {
    final SBdb sbdb;
    
    // caches of the loaded templates
    private final HashMap<Integer, BlockTemplate> blocksByID;
    private final HashMap<Integer, ChartTemplate> charts;
    private final HashMap<Integer, CorrelationTemplate> corrTemplates;
    private final EnumMap<CorrelationType, List<CorrelationTemplate>> corrByType;
/**
 * Load the correlation templates of the given type.
 * Loaded templates are added to the cache if not already there; templates already cached replace the loaded ones.
 * The resulting list is kept as the type-specific cache.
 * @param type 
 */
    private void loadCorrTemplates(CorrelationType type) throws SQLException {
        List<CorrelationTemplate> list = CorrelationTemplate.load(sbdb, type); // the results
        ListIterator<CorrelationTemplate> it = list.listIterator();
        synchronized(corrTemplates) {
            while(it.hasNext()) {
                CorrelationTemplate t = it.next();
                // Cached instances win over freshly loaded ones, so every caller shares one object
                // per template ID. The list slot is swapped in place through the ListIterator,
                // which keeps the order of the loaded list.
                if(corrTemplates.get(t.getID()) != null) {
                    it.set(corrTemplates.get(t.getID())); // replace with existing template
                } else {
                    putCorrTemplate(t);
                }
            }
        }

        // The type cache is stored outside the corrTemplates lock, and it holds the list with
        // cached instances already swapped in, so later lookups by type return the same objects as
        // lookups by ID.
        corrByType.put(type, list);
    }
/**
 * Get the (cached) correlation templates
 * @param type the type, or null for all types
 * @return
 * @throws SQLException 
 */
    private List<CorrelationTemplate> getCorrelationTemplates(CorrelationType type) throws SQLException {
        List<CorrelationTemplate> list;
        if(type != null) {
            list = corrByType.get(type);
            if(list == null) {
                loadCorrTemplates(type);
                list = corrByType.get(type);
            }
        } else {
            // With a null type only the templates already cached are returned. Nothing is loaded
            // from the database here, so a type that was never requested does not appear in the
            // result.
            list = new ArrayList(corrTemplates.values());
        }
        return list;
    }
/**
 * Get the correlation templates that are accessible by the project.
 * If the projID is null, all templates are returned. If it is 0, only global templates are returned.
 * Otherwise the project's own templates are returned, plus the global ones if includeGlobal=true.
 * @param type
 * @param projID
 * @param includeGlobal
 * @return
 * @throws SQLException 
 */
    public List<CorrelationTemplate> getCorrTemplates( CorrelationType type,
                                                       Integer projID,
                                                       boolean includeGlobal) throws SQLException
    {
        // Copied into a LinkedList so that the removals below neither change the cached per-type
        // list nor cost a shift per removal.
        List<CorrelationTemplate> list = new LinkedList(getCorrelationTemplates(type));
        // A null projID means no filtering at all: the copy holds every template of the type, from
        // every project.
        if(projID == null) return list;
        Iterator<CorrelationTemplate> it = list.iterator();
        while(it.hasNext()) {
            CorrelationTemplate cTemp = it.next();
            // projID 0 asks for global templates only. Global templates have a project ID of 0,
            // and any positive project ID marks a project's own template, which is dropped.
            if(projID == 0) {
                if(cTemp.getProjID() > 0) it.remove();
            } else if(cTemp.getProjID() == 0){
                if(!includeGlobal) it.remove();
            } else if(cTemp.getProjID() != projID) {
                it.remove();
            }
        }
        return list;
    }
/**
 * Get the correlation templates that are accessible by the project, sorted by the given comparator.
 * @param type
 * @param projID
 * @param includeGlobal
 * @return
 * @throws SQLException 
 * @see ChartManager.getCorrTemplates(CorrelationType, Integer, boolean) for details.
 */
    public List<CorrelationTemplate> getCorrTemplates( CorrelationType type,
                                                       Integer projID,
                                                       boolean includeGlobal,
                                                       Comparator<TemplateDescr> comparator) throws SQLException
    {
        List<CorrelationTemplate> corrs = getCorrTemplates(type, projID, includeGlobal);
        // The sort works on the fresh copy returned above, so the cached list keeps its order.
        Collections.sort(corrs, comparator);
        return corrs;
    }
/**
 * Get a list of all top-level block templates matching the given criteria
 * @param type the block type, or null if all types are accepted
 * @param name a completion for the name, or null if all names are accepted
 * @param projID a project ID, or null of all templates are accepted
 * @param dateFrom only return templates last modified after this date, or null if no such limit exists 
 * @param dateTo only return templates modified before this date, or null if there should be no such restriction (only used together with dateFrom)
 * @param modifier only return this user's templates, or null if any modificator is accepted
 * @return the list of matching templates, possibly empty.
 * @throws SQLException 
 */
    public List<BlockTemplate> searchBlocks(BlockType type, String name, Integer projID, Date dateFrom, Date dateTo, Integer modifier) throws SQLException {
        String sql = "";
        // The enum name is placed in quotes directly. Only the name string then goes through
        // SB.DBString, and numeric IDs are concatenated as they are.
        if(type != null) sql = " WHERE type='" + type.name() + "'";
        if(projID != null) {
            sql += (sql.isEmpty() ? " WHERE " : " AND ");
            // A positive projID selects that project. Zero or a negative value selects the global
            // rows, which are stored with a NULL proj_id.
            sql += "proj_id" + (projID > 0 ? "=" + projID : " IS NULL");
        }
        if(name != null && !name.isEmpty()) {
            sql += (sql.isEmpty() ? " WHERE " : " AND ");
            sql += "ucase(descr) like " + SB.DBString(name.toUpperCase());
        }
        if(dateFrom != null) {
            sql += (sql.isEmpty() ? " WHERE " : " AND ");
            // dateTo only has an effect when dateFrom is set. BETWEEN includes both ends, while
            // the single bound uses a strict '>'.
            if(dateTo != null) sql += "modified BETWEEN " + sbdb.DBDate(dateFrom) + " AND " + sbdb.DBDate(dateTo);
            else sql += "modified > " + sbdb.DBDate(dateFrom);
        }
        if(modifier != null) {
            sql += (sql.isEmpty() ? " WHERE " : " AND ");
            sql += "modifier=" + modifier;
        }
        // When the schema has well-specific child blocks, those children have a parent_id and are
        // left out, so only top-level templates are listed.
        if(sbdb.hasChartBlockWellID()) sql += (sql.isEmpty() ? " WHERE " : " AND ") + "parent_id IS NULL";
        sql = "SELECT block_id,type,descr,comments,proj_id," + Audit.sqlFieldString() + ",acm FROM " + sbdb.DBTableName("CHTBLOCK") + sql;
        List<BlockTemplate> results = new LinkedList();
        List<BlockTemplate> freshlyLoadedresults = new LinkedList();
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            while(rs.next()) {
                int ID = rs.getInt("block_id");
                // A block that is already cached is returned as it is and is not loaded again.
                // Only blocks that are new to the cache get their members loaded below.
                if(blocksByID.get(ID) != null) {
                    results.add(blocksByID.get(ID));
                } else {
                    String rstype = rs.getString("type");
                    String descr = rs.getString("descr");
                    String comments = rs.getString("comments");
                    int pID = rs.getInt("proj_id");
                    Audit audit = new Audit(rs);
                    int acm = rs.getInt("acm");
    // create new object (using TemplateFactory to allow for subclasses)
                    BlockTemplate t = TemplateFactory.newBlockTemplateFromResults(this, ID, BlockType.valueOf(rstype), descr, comments, pID, audit, acm);
                    results.add(t);
                    freshlyLoadedresults.add(t);
    // place in cache
                    synchronized(blocksByID) {     // place in blocksByID, must be called synchronized
                        // Every top-level block is expected to be a BlockTemplateParent, because
                        // loadBlockMembers and searchBlockTemplateChildren cast to that type.
                        assert(t instanceof BlockTemplateParent);
                        blocksByID.put(ID, t);
                    }
                }
            }
            // This runs inside the try block while stmt is still open, because loadPanels and the
            // child queries reuse the same Statement. The loop above has already read rs to the
            // end, so a new query on stmt does not cut it short.
            loadBlockMembers(freshlyLoadedresults,stmt);
        }
        
        return results;
    }
/**
 * Get all block templates that contain the given panel
 * @param withPanelID
 * @return
 * @throws SQLException 
 */
    public List<BlockTemplate> searchBlocks(int withPanelID) throws SQLException {
        String sql = getBlockSelectString(sbdb) + " WHERE block_id IN(SELECT DISTINCT block_id FROM "
                   + sbdb.DBTableName("CHTBLOCKMBR") + " WHERE panel_id=" + withPanelID + ")";
        if(sbdb.hasChartBlockWellID()) sql += " AND parent_id IS NULL";
        List<BlockTemplate> results = new LinkedList();
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            while (rs.next()) results.add(getBlockTemplateFromResultSet(rs));
            // Unlike the other searchBlocks, this loads members for every result, cached ones
            // included.
            loadBlockMembers(results,stmt);
        } 
        return results;
    }
/**
 * Load the panels of the given blocks and, where needed, their child blocks
 * @param parentBlocks
 * @param stmt a Statement that should be open anyway
 * @throws SQLException 
 */
    private void loadBlockMembers(List<BlockTemplate> parentBlocks, Statement stmt) throws SQLException {
        List<BlockTemplate> loadedChildren = new LinkedList<>();
        for(BlockTemplate t : parentBlocks) {
        // load members
            t.loadPanels(sbdb,stmt);
            // Children are queried only when the parent has none attached yet, so repeated
            // searches do not add the same child twice.
            if(sbdb.hasChartBlockWellID() && t instanceof BlockTemplateParent && ((BlockTemplateParent)t).getChildWellIDs().isEmpty()) {
                // Executing on the shared Statement closes any ResultSet it had open before. That
                // is why loadPanels for the children runs only after this loop has finished with
                // childRs.
                ResultSet childRs = stmt.executeQuery(sbdb.modQuery(getBlockSelectString(sbdb) + " WHERE parent_id=" + t.getID()));
                while(childRs.next()) {
                    BlockTemplate child = getBlockTemplateFromResultSet(childRs);
                    ((BlockTemplateParent)t).addChild((BlockTemplateChild)child);
                    loadedChildren.add(child);
                }
                // loadedChildren is never cleared between parents, so children collected for
                // earlier parents are passed to loadPanels again each time another parent loads
                // its children.
                for(BlockTemplate child : loadedChildren) child.loadPanels(sbdb,stmt);
            }
        }
    }
    /**
     * Search for the charts that contain a specific block (if block is true) or correlation schedule (if block is false)
     * @param withMbrID the ID of the block or correlation schedule
     * @param block
     * @return 
     */
    public List<ChartTemplate> searchCharts(int withMbrID, boolean block)  throws SQLException{
        String sql = "SELECT chart_id,descr,comments,proj_id,props,sch_id,header,cht_key,acm," + Audit.sqlFieldString()
                    + " FROM " + sbdb.DBTableName("CHART");
        if(block)
            sql += " WHERE chart_id IN(SELECT DISTINCT chart_id FROM " + sbdb.DBTableName("CHTMBR") + " WHERE block_id=" + withMbrID + ")";
        else
            sql += " WHERE chart_id IN(SELECT DISTINCT chart_id FROM " + sbdb.DBTableName("CHTCORROCC") + " WHERE corrsch_id=" + withMbrID + ")";
         // The Statement must stay open for loadMbrs, so it is closed in the finally block only
         // after the members have been loaded.
         Statement stmt = sbdb.getDatabase().createStatement();
         List<ChartTemplate> list = new LinkedList<>();
         try {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            while(rs.next()) list.add(getChartTemplateFromResultSet(rs));
            for(ChartTemplate templ : list) templ.loadMbrs(sbdb,stmt);
        } finally {
            stmt.close();
        }
        return list;
    }
    public List<PanelTemplate> searchPanels(int withBlockMbrID) throws SQLException, SBException {
        String sql = "SELECT panel_id FROM " + sbdb.DBTableName("CHTPANL_BLKMBR") + " WHERE block_id=" + withBlockMbrID;
        List<PanelTemplate> list = new LinkedList();
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            while(rs.next()) list.add(getPanelTemplate(rs.getInt("panel_id")));
        }
        return list;
    }
/**
 * Find all panels that are similar to the input.
 * The input panel itself is excluded from the result.
 * @param templ
 * @param projID
 * @return
 * @throws SQLException
 * @throws SBException 
 */
    public List<PanelTemplate> findSimilar(PanelTemplate templ, Integer projID) throws SQLException, SBException {
        List<PanelTemplate> list = new ArrayList();
        for(PanelTemplate comp : getPanels(templ.getType())) {
            // The check compares references, so only the very same instance is skipped. This
            // relies on the cache handing out one object per ID.
            if(comp == templ) continue;
            // Global panels, with a project ID of 0 or less, are always accepted together with the
            // given project's own panels. The Integer projID is unboxed for the comparison.
            if(projID == null || comp.getProjID() <= 0 || comp.getProjID() == projID)
                if(comp.getProperties().isSimilarTo(templ.getProperties())) list.add(comp);
        }

        return list;
    }
/**
 * Find any panels of type prop.getPanelType() that match the properties.
 * Ignore any panels that belong to a project other than the given project
 * @param prop
 * @param projID
 * @return
 * @throws SQLException
 * @throws SBException 
 */
    public List<PanelTemplate> findSimilar(PanelProperties prop, Integer projID) throws SQLException, SBException {
        List<PanelTemplate> list = new ArrayList();
        for(PanelTemplate comp : getPanels(prop.getPanelType())) {
            if(projID == null || (comp.getProjID() <= 0 || comp.getProjID() == projID))
                if(comp.getProperties().isSimilarTo(prop)) list.add(comp);
        }

        return list;
    }
/**
 * Merge the panels into the target: blocks using a panel are switched to the target, then the panel is deleted.
 * @param panels
 * @param target
 * @throws SQLException
 * @throws SBException
 * @throws SBPermissionException 
 */
    public void mergePanels(Collection<PanelTemplate> panels, PanelTemplate target) throws SQLException, SBException, SBPermissionException {
    // perform sanity checks
        if(panels.size() < 2) return;
        // The target must be one of the panels in the collection. Every other panel must have the
        // same type as the target and be writable, and each of them is deleted after the merge. A
        // single failing check aborts before anything is changed.
        if(!panels.contains(target)) throw new IllegalArgumentException("No target");
        for(PanelTemplate panel: panels) {
            if(panel == target) continue;
            if(panel.getType() != target.getType()) throw new IllegalArgumentException("Panel type mismatch in mergePanels");
            if(!panel.canWrite(sbdb, null)) throw new SBPermissionException("Locked panel '" + panel.getName() + "' cannot be deleted. Merge aborted.");
        }
    // panels are ok, start merge process
        Map<PanelTemplate,List<Exception>> exceptions = new HashMap();
        HashMap<Integer,BlockTemplate> blocksToNotify = new HashMap();
        for(PanelTemplate panel : panels) {
            if(panel == target) continue;
            List<Exception> exceptionsForPanel = new ArrayList();
            for(BlockTemplate block : searchBlocks(panel.getID())) {
                try {
                    // A target that belongs to a project can only be used in blocks of that same
                    // project, unless the source panel already belonged to the target's project.
                    if(panel.getProjID() != target.getProjID() && target.getProjID() > 0 && target.getProjID() != block.getProjID())
                        throw new InvalidFieldException("project mismatch: target panel cannot be used in block '" + block.getName() + "'");
                    block.replacePanel(sbdb, panel.getID(), target.getID() );
                    // Each block is committed on its own, so blocks that were already switched
                    // stay switched even when a later block fails.
                    sbdb.commit();
                    blocksToNotify.put(block.getID(), block);   // notify at the end
                } catch(Exception e) {
                    exceptionsForPanel.add(e);
                }
            }
            // A panel is deleted only when every block that used it was switched. Otherwise the
            // panel is kept and its errors are collected.
            if(exceptionsForPanel.isEmpty()) deletePanelTemplate(panel.getID());
            else exceptions.put(panel, exceptionsForPanel);
        }
        // Observers are notified only after all blocks have been processed. The map is keyed by
        // ID, so a block that used several merged panels is notified once.
        for(BlockTemplate template : blocksToNotify.values()) template.notifyObservers();
        if(!exceptions.isEmpty()) {
            SBException sbeException = new SBException("Errors in merge. " + exceptions.size() + " panel" + (exceptions.size() > 1 ? "s were" : " was") +" not merged.");
            // The data of the thrown exception maps each panel that was not merged to the list of
            // its errors.
            sbeException.setData(exceptions);
            throw sbeException;
        }
    }
    /**
     * Search the database (not cache) for charts matching the name
     * @param name
     * @param projID
     * @return
     * @throws SQLException 
     */
    public List<ChartTemplate> searchCharts(String name, Integer projID) throws SQLException{
        return searchCharts(name, projID, false,null, null, null, null, null);
    }
/**
 * Search the database (not cache) for charts matching the name
 * @param name a name, possibly containing the '%' wild card character
 * @param projID a project ID
 * @param dateFrom only return charts last modified after this date, or null if no such limit exists
 * @param dateTo only return charts modified before this date, or null if there should be no such restriction
 * @param modifier only return this user's charts, or null if any modifier is accepted
 * @return
 * @throws SQLException 
 */
    public List<ChartTemplate> searchCharts(String name,
                                              Integer projID,
                                              boolean onlyWithTemplateBlock,
                                              Date dateFrom,
                                              Date dateTo,
                                              Integer modifier,
                                              Integer wellID,
                                              Boolean multiWell
                                              ) throws SQLException
    {
        // An empty name becomes '%', so the LIKE clause matches every description.
        if(name == null || name.isEmpty()) name = "%";
        String sql = "SELECT c.chart_id,c.descr,c.comments,c.proj_id,c.props,c.sch_id,c.header,c.cht_key," + Audit.sqlFieldString() + ",acm FROM " + sbdb.DBTableName("CHART")
                + " c WHERE ucase(descr) like " + SB.DBString(name.toUpperCase()) ;
        if(projID != null) sql += " AND proj_id" + (projID > 0 ? "=" + projID : " IS NULL");
        if(dateFrom != null) {
            if(dateTo != null) sql += " AND modified BETWEEN " + sbdb.DBDate(dateFrom) + " AND "  + sbdb.DBDate(dateTo);
            else sql += " AND modified > " + sbdb.DBDate(dateFrom);
        }
        if(modifier != null) sql += " AND modifier=" + modifier;
        if(wellID != null) sql += " AND chart_id IN(SELECT DISTINCT chart_id FROM "
                                + sbdb.DBTableName("CHTMBR") + " WHERE well_id=" + wellID + ")";
        if(multiWell != null) {
            // The count is of member rows with a well in this chart: more than one means
            // multi-well, exactly one means single-well. Charts with no well members fit neither
            // case.
            String inner = "(SELECT count(well_id) from " + sbdb.DBTableName("CHTMBR") + " m WHERE m.chart_id=c.chart_id)";
            sql += " AND " + inner + (multiWell.booleanValue() ? ">1" : "=1");
        System.out.println("sql: " + sql);
        }
        Statement stmt = sbdb.getDatabase().createStatement();
        List<ChartTemplate> list = new LinkedList<>();
        try {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            while(rs.next()) list.add(getChartTemplateFromResultSet(rs));
            for(ChartTemplate t : list) t.loadMbrs(sbdb,stmt);
        } finally {
            stmt.close();
        }
    // very bad: we have to load free blocks for *every* loaded chart, just to find out if one of the blocks is a well
        if(onlyWithTemplateBlock) {
            ListIterator<ChartTemplate> it = list.listIterator();
            scan: while(it.hasNext()) {
                ChartTemplate t = it.next();
                for(ChartTemplate.BlockOcc bOcc : t.getBlocks()) {
                    // A block occurrence with well ID 0 is a free template block. The chart is
                    // kept as soon as one of those blocks has the WELL type.
                    if(bOcc.getWellID() == 0) {
                        // This loads the block into blocksByID, which the lookup on the next line
                        // depends on.
                        loadBlockTemplate(bOcc.getBlockID());
                        if(blocksByID.get(bOcc.getBlockID()).getType() == BlockType.WELL) continue scan;
                    }
                }
                it.remove();
            }
        }
        return list;
    }
/**
 * Search for charts containing the well with the given ID
 * @param wellID
 * @param projID
 * @return
 * @throws SQLException 
 */
    public List<Integer> searchChartMember(int wellID, Integer projID) throws SQLException {
        List<Integer> list = new LinkedList<>();
        // Without a connection only the cached charts are searched, and projID is not applied
        // there.
        if(sbdb.isConnected()) {
            String sql;
            if(projID != null) {
                sql = "SELECT DISTINCT c.chart_id as cid FROM " + sbdb.DBTableName("CHTMBR") + " m,"
                            + sbdb.DBTableName("CHART") + " c WHERE m.well_id=" + wellID + " AND c.proj_id=" + projID
                            + " AND m.chart_id=c.chart_id";
            } else {
                sql = "SELECT DISTINCT chart_id as cid FROM " + sbdb.DBTableName("CHTMBR") + " WHERE well_id=" + wellID;
            }
            try(Statement stmt = sbdb.getDatabase().createStatement()) {
               ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
               while(rs.next()) {
                   list.add(rs.getInt("cid"));
               }
            }
        } else {
            for(ChartTemplate templ : charts.values()) {
                for(ChartTemplate.BlockOcc block : templ.getBlocks()) {
                    if(block.getWellID() == wellID) {
                        list.add(templ.getID());
                        break;
                    }
                }
            }
        }
        return list;
    }

/**
 * search for block template parents that contain the well as a child
 * @param wellID The well to search for
 * @return list of parent IDs that contain this well
 * @throws SQLException 
 */
    public List<Integer> searchBlockTemplateChildren(int wellID) throws SQLException {
        List<Integer> list = new LinkedList<>();
        // The cache fallback is also used when connected but the schema has no well-specific child
        // blocks. It casts every cached block to BlockTemplateParent.
        if(sbdb.isConnected() && sbdb.hasChartBlockWellID()) {
            String sql = "SELECT DISTINCT parent_id as parent FROM " + sbdb.DBTableName("CHTBLOCK") + " WHERE well_id=" + wellID;
            try(Statement stmt = sbdb.getDatabase().createStatement()) {
                ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
                while(rs.next()) list.add(rs.getInt("parent"));
            }
        } else {
            for(BlockTemplate parent : blocksByID.values()) {
                if(((BlockTemplateParent)parent).getChild(wellID) != null) list.add(parent.getID());
            }
        }
        return list;
    }

    public List<PanelTemplate> searchPanels(PanelType type, String name, Integer projID) throws SQLException, SBException {
        if(name == null || name.isEmpty()) name = "%";
        String sql = "SELECT panel_id,type,isvisible,descr,comments,isdefault,prop,sch_id,std_id,envsch_id,synsch_id,grpset_id,proj_id,agecurve_id,"
                + Audit.sqlFieldString() + ",acm FROM " + sbdb.DBTableName("CHTPANL") + " WHERE ucase(descr) like " + SB.DBString(name.toUpperCase());
        if(projID != null) sql += " AND proj_id" + (projID > 0 ? "=" + projID : " IS NULL");
        if(type != null) sql +=  " AND type='" + type.name() + "'";
        sql += " AND isvisible='Y' ORDER BY type";
        Statement stmt = sbdb.getDatabase().createStatement();
        List<PanelTemplate> list = new LinkedList();
        try {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            while(rs.next()) list.add(getPanelTemplateFromResultSet(rs));
        } finally {
            stmt.close();
        }
        return list;
    }
    public ChartTemplate getChartTemplate(int ID) throws SQLException {
        synchronized(charts) {
            // A cache hit is returned without loading members. A chart read from the database is
            // cached by getChartTemplateFromResultSet, and null is returned when the chart is not
            // found or there is no connection.
            if(charts.get(ID) != null) return charts.get(ID);
        }
        if(sbdb.isConnected()) {
            String sql = "SELECT chart_id,descr,comments,proj_id,props,sch_id,header,cht_key," + Audit.sqlFieldString()
                    + ",acm FROM " + sbdb.DBTableName("CHART") + " WHERE chart_id=" + ID;
           try(Statement stmt = sbdb.getDatabase().createStatement()) {
               ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
               if(rs.next()) return getChartTemplateFromResultSet(rs);
           }
        }
        return null;
    }
/**
 * fetch all cached (loaded) charts for the given project
 */
    public List<ChartTemplate> getCharts(Integer projID) throws SQLException {
        List<ChartTemplate> list = new ArrayList();
        for(ChartTemplate templ : charts.values()) {
            // The Integer projID is unboxed here because getProjID is compared as a value. Only
            // charts that are already cached are considered.
            if(projID != null && templ.getProjID() != projID) continue;
            list.add(templ);
        }
        return list;
    }
    public ChartTemplate getLoadChartTemplate(int ID) throws SQLException {
        ChartTemplate templ = getChartTemplate(ID);
        // getChartTemplate returns null for an unknown ID, so templ is dereferenced on a null in
        // that case.
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            templ.loadMbrs(sbdb,stmt);
        }
        return templ;
    }

    private ChartTemplate getChartTemplateFromResultSet(ResultSet rs) throws SQLException {
        int ID = rs.getInt("chart_id");
        synchronized(charts) {
            // The check and the insert happen under the same lock, so two threads reading the same
            // row end up with one shared instance.
            if(charts.get(ID) != null) return charts.get(ID);
            else {
                ChartTemplate t = createChartTemplateFromResultSet(ID,rs);
                charts.put(ID,t);
                return t;
            }
        }
    }

    private ChartTemplate createChartTemplateFromResultSet(int ID, ResultSet rs) throws SQLException {

        String descr    = rs.getString("descr");
        String comments = rs.getString("comments");
        int pID         = rs.getInt("proj_id");
        String props    = rs.getString("props");
        int schID       = rs.getInt("sch_id");
        String header   = rs.getString("header");
        String key      = rs.getString("cht_key");
        Audit audit     = new Audit(rs);
        int acm         = rs.getInt("acm");
        return new ChartTemplate(this,ID, descr, comments, pID, props, schID, header, key, audit, acm);

    }
    /**
     * delete a well from all charts or block templates and delete charts if empty
     * @param wellID The ID of the well to delete
     * @param projID The projectID of the well
     * @throws SQLException
     * @throws SBException
     * @throws SBPermissionException 
     */
    public int[] deleteWell(int wellID, Integer projID) throws SQLException, SBException, SBPermissionException {
        // These constants are the indexes into the returned array and into the array that
        // ChartTemplate.deleteWell returns.
        final int deletedBlocks = 0;
        final int updatedSchemeBlocks = 1;
        final int deletedCharts = 2;

        int[]   results = new int[3];
        List<Integer>   chartIDs = searchChartMember(wellID, projID);
        List<Integer> parentBlocks = searchBlockTemplateChildren(wellID);
        // There is no Statement when there is no connection. In that case only the cached objects
        // are changed and nothing is committed.
        Statement stmt = sbdb.isConnected() ? sbdb.getDatabase().createStatement() : null;
        try {
            for(Integer id : chartIDs) {
                ChartTemplate templ = getChartTemplate(id);
                if(projID != null) assert(templ.getProjID() == projID);
                int[] templRes = templ.deleteWell(sbdb, wellID, stmt);
                results[deletedBlocks] += templRes[deletedBlocks];
                results[updatedSchemeBlocks] += templRes[updatedSchemeBlocks];
                if(sbdb.isConnected()) {
                    sbdb.commit();
                    // A chart that deleteWell reports as empty is deleted, and the deletion is
                    // committed separately after its well removal.
                    if(templRes[deletedCharts] > 0) {
                        deleteTemplate(templ);
                        ++results[deletedCharts];
                        sbdb.commit();
                    }
                } else {
                    if(templRes[deletedCharts] > 0) charts.remove(templ.getID());
                }
            }
            for(Integer parentId : parentBlocks) {
                BlockTemplateParent parent = (BlockTemplateParent)blocksByID.get(parentId);
                // A parent that is not cached is loaded on demand. Each child removal is then
                // committed on its own.
                if(parent == null) parent = (BlockTemplateParent)getBlockTemplate(parentId);
                if(sbdb.isConnected()) {
                    deleteBlockChild(parent, wellID);
                    sbdb.commit();
                } else {
                    parent.removeChild(wellID);
                }
            }
        } finally {
            if(stmt != null) stmt.close();
        }
        return results;
    }
}
