package ixtenix.core;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import ixtenix.correlation.CorrelationScope;
import ixtenix.correlation.CorrelationStandard;
import ixtenix.correlation.CorrelationTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.legacy.LegacyChartCache;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelPropertiesBuilder;
import ixtenix.panel.PanelTaxonOcc;
import ixtenix.panel.PanelTaxonType;
import ixtenix.panel.PanelType;
import model2_1.Audit;
import model2_1.CompositeStandard;
import model2_1.SBdb;
import model2_1.Userdef;
import util.SBException;

public class ChartManager {

    public static final EnumMap<CorrelationType, CorrelationStandard[]> corrStds;
    public static final int CORR_STD_LENGTH;
    public static final String INT_CHART_LOC_STRING = "INTS";
    public static final String TXDB_CHART_LOC_STRING = "TXDB";
    public static final String DIALOGIGDSCH_CHART_LOC_STRING_PREFIX = "DSC";
    final SBdb sbdb;
    private final HashMap<Integer, PanelTemplate> panelsByID;
    private final EnumMap<PanelType, List<PanelTemplate>> panelsByType;
    private final HashMap<Integer, BlockTemplate> blocksByID;
    private final EnumMap<BlockType, List<BlockTemplate>> blocksByType;
    private final HashMap<Integer, ChartTemplate> charts;
    private final HashMap<Integer, CorrelationTemplate> corrTemplates;
    private final EnumMap<CorrelationType, List<CorrelationTemplate>> corrByType;
    private final LegacyChartCache legacyChartCache = new LegacyChartCache();
    private final WeakHashMap<PanelIsDefaultListener, Object> panelDefaultListeners = new WeakHashMap<>();
    private static final Object object;
    private final WeakHashMap<ChartContainer, Object> chartContainers = new WeakHashMap<>();

    static {
        // One fewer than the number of correlation scopes; each array below holds three standards,
        // for ALL, OCCTWO and OCCALL.
        CORR_STD_LENGTH = CorrelationScope.values().length - 1;
        corrStds = new EnumMap<>(CorrelationType.class);
        corrStds.put(CorrelationType.EVENT, new CorrelationStandard[]{
                new CorrelationStandard(CorrelationScope.ALL, CorrelationType.EVENT),
                new CorrelationStandard(CorrelationScope.OCCTWO, CorrelationType.EVENT),
                new CorrelationStandard(CorrelationScope.OCCALL, CorrelationType.EVENT)});
        corrStds.put(CorrelationType.SURFACE, new CorrelationStandard[]{
                new CorrelationStandard(CorrelationScope.ALL, CorrelationType.SURFACE),
                new CorrelationStandard(CorrelationScope.OCCTWO, CorrelationType.SURFACE),
                new CorrelationStandard(CorrelationScope.OCCALL, CorrelationType.SURFACE)});
        corrStds.put(CorrelationType.CHRONO, new CorrelationStandard[]{
                new CorrelationStandard(CorrelationScope.ALL, CorrelationType.CHRONO),
                new CorrelationStandard(CorrelationScope.OCCTWO, CorrelationType.CHRONO),
                new CorrelationStandard(CorrelationScope.OCCALL, CorrelationType.CHRONO)});
        corrStds.put(CorrelationType.LITHO, new CorrelationStandard[]{
                new CorrelationStandard(CorrelationScope.ALL, CorrelationType.LITHO),
                new CorrelationStandard(CorrelationScope.OCCTWO, CorrelationType.LITHO),
                new CorrelationStandard(CorrelationScope.OCCALL, CorrelationType.LITHO)});
        corrStds.put(CorrelationType.BIOZONE, new CorrelationStandard[]{
                new CorrelationStandard(CorrelationScope.ALL, CorrelationType.BIOZONE),
                new CorrelationStandard(CorrelationScope.OCCTWO, CorrelationType.BIOZONE),
                new CorrelationStandard(CorrelationScope.OCCALL, CorrelationType.BIOZONE)});
        object = new Object();
    }

    /**
     * Creates a new instance of ChartManager
     * @param sbdb The database to associate this ChartManager with
     */
    public ChartManager(SBdb sbdb) {
        this.sbdb = sbdb;
        panelsByType = new EnumMap<>(PanelType.class);
        for (PanelType type : PanelType.values()) {
            panelsByType.put(type, null);
        }
        blocksByType = new EnumMap<>(BlockType.class);
        for (BlockType type : BlockType.values()) {
            blocksByType.put(type, null);
        }
        panelsByID = new HashMap<>();
        blocksByID = new HashMap<>();
        charts = new HashMap<>();
        // Sentinel pattern: every type key is pre-filled with null, so a null list in
        // panelsByType, blocksByType or corrByType means "not loaded yet", while an empty list
        // means "loaded and nothing found".
        corrTemplates = new HashMap<>();
        corrByType = new EnumMap<>(CorrelationType.class);
        for (CorrelationType type : CorrelationType.values()) {
            corrByType.put(type, null);
        }
    }

    @Override
    public String toString() {
        return "Chart Manager";
    }

    /**
     * Gets all the visible panel templates of a given type. If the templates are not already in the cache, they are loaded.
     * @param type The type of chart to retrieve, must not be null
     * @return An list of the visible <tt>PanelTemplate</tt> of the specified type
     * @throws java.sql.SQLException
     * @throws util.SBException
     */
    private List<PanelTemplate> getPanels(PanelType type) throws SQLException, SBException {
        List<PanelTemplate> list = panelsByType.get(type);
        if (list == null) {
            loadPanels(type);
            list = panelsByType.get(type);
        }
        return list;
    }

    /**
     * Gets all the visible panel templates of a given type and project. If the templates are not already in the cache, they are loaded.
     * @param type The type of chart to retrieve, <code>null</code> will retrieve all types
     * @param projID  The project to filter the retrieved panels by, <code>null</code> will ignore the project, must have a value for non-global filters
     * @param includeGlobal If true, include global charts in the return
     * @return An list of the visible <tt>PanelTemplate</tt> of the specified type
     * @throws java.sql.SQLException
     * @throws util.SBException
     */
    public List<PanelTemplate> getPanels(PanelType type, Integer projID, boolean includeGlobal) throws SQLException, SBException {
        List<PanelTemplate> list;
        if(type == null) {
            // With no type, only panels already in panelsByID are returned; nothing is loaded
            // here.
            list = new LinkedList<>(panelsByID.values());
        }else {
            list = new LinkedList<>(this.getPanels(type));
        }

        if(projID == null) {
            return list;
        }
        Iterator<PanelTemplate> it = list.iterator();
        while(it.hasNext()) {
            PanelTemplate pTemp = it.next();
            // projID 0 means "global only": every panel with a positive project ID is dropped.
            // Otherwise globals (project 0) are kept only when includeGlobal is true, and other
            // projects' panels are dropped.
            if(projID == 0) {
                if(pTemp.getProjID() > 0) {
                    it.remove(); //remove project charts if only global charts are wanted
                }
            } else if(pTemp.getProjID() == 0) {
                if(!includeGlobal) {
                    it.remove(); //remove global charts if includeGlobal is false
                }
            } else {
                // projID is an Integer, but comparing it with the int from getProjID unboxes it,
                // so this is a value comparison.
                if(pTemp.getProjID() != projID) {
                    it.remove(); //remove local charts in projects other than the one specified
                }
            }
        }
        return list;
    }

    public List<PanelTemplate> getPanels(PanelType type, Integer projID, boolean includeGlobal, Comparator<TemplateDescr> comparator) throws SQLException, SBException {
        // The returned list is a fresh copy, so sorting it in place leaves the cache untouched.
        List<PanelTemplate> panels = this.getPanels(type, projID, includeGlobal);
        Collections.sort(panels, comparator);
        return panels;
    }
    /**
     * Gets all the block templates of a given type. If the templates are not already in the cache, they are loaded.
     * @param type The type of blocks to retrieve, <code>null</code> will retrieve all types
     * @param projID  The project to filter the retrieved block by, <code>null</code> will ignore the project, must have a value for non-global filters
     * @param includeGlobal If true, include global blocks in the return
     * @return An list of the <tt>BlockTemplate</tt> of the specified type
     * @throws java.sql.SQLException
     */
    public List<BlockTemplate> getBlocks(BlockType type, Integer projID, boolean includeGlobal) throws SQLException {
        List<BlockTemplate> list;
        if(type != null) {
            list = new LinkedList<>(this.getBlockTemplates(type));
        }else {
            // With no type, only blocks already cached in blocksByID are returned, children
            // included.
            list = new LinkedList<>(blocksByID.values());
        }

        if(projID == null) {
            return list;
        }
        Iterator<BlockTemplate> it = list.iterator();
        while(it.hasNext()) {
            BlockTemplate bTemp = it.next();
            // Same filter as for panels: 0 keeps only global blocks, any other ID keeps that
            // project's blocks plus globals when includeGlobal is true.
            if(projID == 0){
                if(bTemp.getProjID() > 0) {
                    it.remove(); //remove project blocks if only global blocks are wanted
                }
            } else if(bTemp.getProjID() == 0) {
                if(!includeGlobal) {
                    it.remove(); //remove global blocks if includeGlobal is false
                }
            } else {
                if(bTemp.getProjID() != projID) {
                    it.remove(); //remove local blocks in projects other than the one specified
                }
            }
        }
        return list;
    }

    public List<BlockTemplate> getBlocks(BlockType type, Integer projID, boolean includeGlobal, Comparator<TemplateDescr> comparator) throws SQLException {
        // The list is a fresh copy, so sorting it does not reorder the cached list.
        List<BlockTemplate> blocks  = this.getBlocks(type, projID, includeGlobal);
        Collections.sort(blocks, comparator);
        return blocks;
    }
    /**
     * Gets all the block templates of a given type. If the templates are not already in the cache, they are loaded.
     * @param type The type of block to retrieve, must not be null
     * @return An list of the <tt>Block</tt>s of the specified type
     * @throws java.sql.SQLException
     */
    private List<BlockTemplate> getBlockTemplates(BlockType type) throws SQLException {
        List<BlockTemplate> list = blocksByType.get(type);
        if(list == null){
            loadBlocks(type);
            list = blocksByType.get(type);
        }
        return list;
    }

    public PanelTemplate getPanelTemplate(int panelID) throws SQLException, SBException {
        // The lock spans the check, the load and the second read, so callers of this method never
        // load the same panel twice.
        synchronized(panelsByID){
            if(panelsByID.get(panelID) == null) {
                this.loadPanelTemplate(panelID);
            }
            return panelsByID.get(panelID);
        }
    }

    public BlockTemplate getBlockTemplate(int ID) throws SQLException, BlockTemplateChildException {
        // Same check-load-read pattern as getPanelTemplate, under the lock on blocksByID.
        synchronized(blocksByID) {
            if(blocksByID.get(ID) == null) {
                loadBlockTemplate(ID);
            }
            return blocksByID.get(ID);
        }
    }

    /**
     * Returns the parent of block ID. Only works for child blocks and only if the parent ID field is in the database.
     * @param childID The ID of the child block
     * @return The parent block of child block ID
     * @throws java.sql.SQLException
     * @throws IllegalStateException If no parentID was found
     */
    public BlockTemplate getParentBlockTemplate(int childID) throws SQLException {
        // The parent_id column exists only when the database has the well-ID fields; without them
        // there is no way to find a parent.
        if(!sbdb.hasChartBlockWellID()) {
            throw new IllegalStateException("Parent block field does not exist in database");
        }
        String sql = "SELECT parent_id FROM "+sbdb.DBTableName("CHTBLOCK")+ " where block_id="+childID;
        try(Statement stmt = sbdb.getDatabase().createStatement()){
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            if(rs.next()) {
                int parentID = rs.getInt("parent_id");
                // getInt returns 0 for SQL NULL, so 0 is taken to mean the block has no parent.
                if(parentID == 0) {
                    throw new IllegalStateException("Parent ID not found");
                }
                return getBlockTemplate(parentID);
            } else {
                throw new IllegalStateException("Parent ID not found");
            }
        }
    }

    private void loadPanelTemplate(int panelID) throws SQLException, SBException{
        String sql = "SELECT panel_id,type,isvisible,descr,comments,isdefault,prop,"
                + "sch_id,std_id,envsch_id,synsch_id,grpset_id,proj_id,agecurve_id,"+Audit.sqlFieldString()+",acm"
                + " FROM "+sbdb.DBTableName("CHTPANL")+ " WHERE panel_id="+panelID;
        try(Statement s = sbdb.getDatabase().createStatement()) {
            ResultSet rs = s.executeQuery(sbdb.modQuery(sql));
            if(rs.next()){
                try {
                    this.getPanelTemplateFromResultSet(rs);
                } catch(Exception ex) {
                    String panelType = "";
                    String props = "";
                    try {
                        panelType = rs.getString("type");
                        props = rs.getString("prop");
                    }catch(Exception ex2){
                        // Do nothing if this fails - this is used only for logging
                    }
                    Logger.getLogger(ChartManager.class.getName()).log(Level.WARNING,
                            "Exception occurred while opening panel template. Panel type:"+panelType+", Props: "+props, ex);
                    // The failure is logged with the raw type and prop text to help locate the bad
                    // row, then rethrown, so a single-panel load fails loudly, unlike loadPanels
                    // which skips the row.
                    throw ex;
                }
            } else {
                // A missing panel only prints a message; getPanelTemplate then returns null.
                System.out.println("NO PANEL FOUND");
            }
        }
    }

    /**
     * Returns the cached instance when present. The new template is built outside the lock, so two
     * threads may both build one; the second check under the lock keeps only the first and the
     * loser's object is returned but not cached.
     */
    private PanelTemplate getPanelTemplateFromResultSet(ResultSet rs) throws SQLException, SBException {
        int panelID = rs.getInt("panel_id");
        // Reading panelsByID without the lock is only a fast path; the synchronized re-check below
        // decides what is cached.
        if(panelsByID.get(panelID) != null) {
            return panelsByID.get(panelID);
        } else {
            PanelTemplate sbPanelTemplate = this.createPanelTemplateFromResultSet(panelID, rs);
            synchronized(panelsByID){
                if(panelsByID.get(panelID) == null) {
                    this.putPanelTemplate(sbPanelTemplate);
                }else {
                    System.out.println(sbPanelTemplate+" was already loaded.");
                }
            }
            return sbPanelTemplate;
        }
    }

    private PanelTemplate createPanelTemplateFromResultSet(int panelID, ResultSet rs) throws SQLException, SBException {
        // An unknown type string is reported as UnknownPanelTypeException instead of the
        // IllegalArgumentException from valueOf.
        String panelTypeString = rs.getString("type").trim();
        PanelType type;
        try {
            type = PanelType.valueOf(panelTypeString);
        }catch(IllegalArgumentException e){
            throw new UnknownPanelTypeException(panelTypeString);
        }
        // Only a leading 'Y' counts as true; an empty string here throws
        // StringIndexOutOfBoundsException.
        boolean isVisible = rs.getString("isvisible").charAt(0) == 'Y';
        String descr = rs.getString("descr");
        String comments = rs.getString("comments");
        char defaultChar = rs.getString("isdefault").charAt(0);
        boolean defaultTemplate = defaultChar == 'Y';
        String prop = rs.getString("prop");
        PanelPropertiesBuilder builder = new PanelPropertiesBuilder(type, prop);

        builder.schID(rs.getInt("sch_id"));
        builder.cmpStdID(rs.getInt("std_id"));
        builder.envSchID(rs.getInt("envsch_id"));
        builder.synSchID(rs.getInt("synsch_id"));
        builder.grpSetID(rs.getInt("grpset_id"));
        int projID = rs.getInt("proj_id");
        builder.ageCurveID(rs.getInt("agecurve_id"));
        Audit audit = new Audit(rs);
        int acm = rs.getInt("acm");
        // One statement is created lazily and shared by every sub-query below; each new query
        // closes the previous ResultSet, so each result is read fully before the next query runs,
        // and the finally block closes the statement.
        Statement stmt = null;
        try {
            if(type == PanelType.DEPTHAGE||
               type == PanelType.SUBSIDENCE){

                String sql = "SELECT block_id FROM "+sbdb.DBTableName("CHTPANL_BLKMBR")+" WHERE panel_id="+panelID;
                stmt = sbdb.getDatabase().createStatement();
                    ResultSet rs2 = stmt.executeQuery(sbdb.modQuery(sql));
                    // Only the first member block is used for depth-age and subsidence panels.
                    if(rs2.next()){
                        int blockID = rs2.getInt("block_id");
                        BlockTemplate templ = this.getBlockTemplate(blockID);
                        builder.mbrBlock(ChartFactory.createBlock(sbdb,templ));
                    }
            }
            //Taxon panels hold inner panels
            if(PanelType.isTaxonPanel(type)) {
                String sql = "SELECT panel_no,type,isdefault,overplot,prop,std_id,caption,spec_id,"
                        + "grp_id,grpset_id,cat_mnem,foreach,highlight_grp_id,sch_id,exclude_grp_id "
                        + "FROM "+sbdb.DBTableName("CHTPANLMBR")+" WHERE panel_id="+panelID+" ORDER BY panel_no";
                if(stmt == null) {
                    stmt = sbdb.getDatabase().createStatement();
                }
                    ResultSet rs3 = stmt.executeQuery(sbdb.modQuery(sql));
                    List<PanelTaxonOcc> occList = new LinkedList<>();
                    while(rs3.next()){
                        PanelTaxonType taxonType = PanelTaxonType.valueOf(rs3.getString("type"));
                        boolean isDefault = rs3.getBoolean("isdefault");
                        // Any non-null overplot value, whatever its content, turns overplotting
                        // on.
                        boolean overplot = rs3.getString("overplot")!=null;
                        String props = rs3.getString("prop");
                        String occProps = null;
                        // The prop column may hold "occProps^panelProps". The last piece is always
                        // the panel properties and the first is the occurrence properties only
                        // when there are two or more pieces, e.g. "a^b" gives occProps "a",
                        // panelProps "b", while "b" gives occProps null, panelProps "b".
                        String [] splits = props.split("\\^");
                        String panelProps = splits[splits.length-1];
                        if(splits.length > 1) {
                            occProps = splits[0];
                        }
                        int stdID = rs3.getInt("std_id");
                        CompositeStandard std;
                        // A std_id of 0 or less, including SQL NULL read as 0, means no composite
                        // standard.
                        if(stdID>0) {
                            std = sbdb.getCompositeStandard(stdID);
                        } else {
                            std = null;
                        }
                        PanelTaxonOcc ptOcc = new PanelTaxonOcc(taxonType,isDefault,panelProps,std,overplot);
                        ptOcc.setCaption(CaptionTemplate.getDisplayString(rs3.getString("caption")));
                        ptOcc.specID(rs3.getInt("spec_id"),sbdb);
                        ptOcc.groupID(rs3.getInt("grp_id"),sbdb);
                        ptOcc.setID(rs3.getInt("grpset_id"),sbdb);
                        ptOcc.catMnem(rs3.getString("cat_mnem"),sbdb);
                        ptOcc.forEach(rs3.getInt("foreach"));
                        ptOcc.highlightGroup(rs3.getInt("highlight_grp_id"),sbdb);
                        ptOcc.hdrScheme(rs3.getInt("sch_id"), sbdb);
                        ptOcc.exclGrp(rs3.getInt("exclude_grp_id"), sbdb);
                        ptOcc.setOccProps(occProps, std);
                        occList.add(ptOcc);
                    }
                //Add the sub types of each inner panel
                    sql = "SELECT panel_no,spec_type_id FROM "+sbdb.DBTableName("CHTSPECTYPE")+ " WHERE panel_id="+panelID;
                    ResultSet rs4 = stmt.executeQuery(sbdb.modQuery(sql));
                    while(rs4.next()){
                        int occNo = rs4.getInt("panel_no");
                        // panel_no is used directly as an index into occList, which was filled in
                        // panel_no order, so the numbers must run 0, 1, 2... without gaps; a gap
                        // or a 1-based number attaches the sub type to the wrong inner panel or
                        // throws IndexOutOfBoundsException.
                        PanelTaxonOcc ptOcc = occList.get(occNo);
                        ptOcc.getProperties().addSubType(rs4.getInt("spec_type_id"));
                    }
                    for(PanelTaxonOcc occ: occList){
                        builder.innerPanel(occ);
                    }
            }
            //Analyst panels hold a list of analysts
            if(PanelType.isAnalystPanel(type)) {
                String sql = "SELECT analyst_id FROM "+sbdb.DBTableName("CHTANALYST")+ " WHERE panel_id="+panelID;
                if(stmt == null) {
                    stmt = sbdb.getDatabase().createStatement();
                }
                    ResultSet rs5 = stmt.executeQuery(sbdb.modQuery(sql));
                    while(rs5.next()){
                        Userdef user = sbdb.getUser(rs5.getInt("analyst_id"));
                        // Analysts that getUser cannot resolve are silently dropped.
                        if(user != null) {
                            builder.analyst(user);
                        }
                    }
            }
            if(type == PanelType.WLOG
                || type == PanelType.VS) {
                String sql = "SELECT abr,prop FROM "+sbdb.DBTableName("CHTLOG")+" WHERE panel_id="+panelID+" ORDER BY abr";
                if(stmt == null) {
                    stmt = sbdb.getDatabase().createStatement();
                }
                    ResultSet rs6 = stmt.executeQuery(sbdb.modQuery(sql));
                    while(rs6.next()){
                        String abr = rs6.getString("abr");
                        String defString = rs6.getString("prop");
                        builder.logDef(abr, defString);
                    }
            }
            PanelProperties panelProperties = builder.build(sbdb);
            return new PanelTemplate(type, panelID, isVisible, descr, comments, defaultTemplate, panelProperties, projID, audit, acm);
        }finally {
            if(stmt != null)
                stmt.close();
        }
    }

    private void loadPanels(PanelType type) throws SQLException, SBException {
        String sql = "SELECT panel_id,type,isvisible,descr,comments,isdefault,prop,"
                + "sch_id,std_id,envsch_id,synsch_id,grpset_id,proj_id,agecurve_id,"+Audit.sqlFieldString()+",acm"
                + " FROM "+sbdb.DBTableName("CHTPANL")+ " WHERE type='"+type.name()+"' AND isvisible='Y'";
        Statement stmt = sbdb.getDatabase().createStatement();
        List<PanelTemplate> list = new LinkedList<>();
        try {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            while(rs.next()){
                //If the panel was not loaded we skip it
                PanelTemplate sbPanelTemplate = null;
                // A panel that fails to build is logged and skipped, so one bad row does not stop
                // the rest of the type from loading.
                try {
                    sbPanelTemplate = this.getPanelTemplateFromResultSet(rs);
                } catch(Exception ex) {
                    String panelType = "";
                    String props = "";
                    try {
                        panelType = rs.getString("type");
                        props = rs.getString("prop");
                    }catch(Exception ex2){
                        // Do nothing if this fails - this is used only for logging
                    }
                    Logger.getLogger(ChartManager.class.getName()).log(Level.WARNING,
                            "Exception occurred while opening panel template. Panel type:"+panelType+", Props: "+props, ex);
                }
                if ( sbPanelTemplate != null) {
                    list.add(sbPanelTemplate);
                }
            }
        }finally {
            stmt.close();
        }
        // The list is cached even if some rows failed, so those panels are not retried for this
        // type until the cache entry is reset.
        panelsByType.put(type, list);
    }

    private void loadBlocks(BlockType type) throws SQLException {
        String sql = getBlockSelectString(sbdb)+" WHERE type='"+type.name()+"'";
        List<BlockTemplate> results = new LinkedList<>();
        try(Statement stmt = sbdb.getDatabase().createStatement();) {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            while(rs.next()) {
                BlockTemplate t = this.getBlockTemplateFromResultSet(rs);
                results.add(t);
            }
            //Put children into parents
            ListIterator<BlockTemplate> it = results.listIterator();
            while(it.hasNext()) {
                BlockTemplate t = it.next();
                // Panels are loaded through the same statement that produced rs; rs has been fully
                // read by now, since a new query on this statement would close it.
                t.loadPanels(sbdb, stmt);
                if(t.getParentID() != null) {
                    // The parent is looked up only in blocksByID, so it must already be cached,
                    // normally because it came back in the same query; if it is absent, parent is
                    // null and getChild throws.
                    BlockTemplateParent parent = (BlockTemplateParent) blocksByID.get(t.getParentID());
                    BlockTemplateChild child = (BlockTemplateChild) t;
                    // The well ID is the key among a parent's children; a child whose well already
                    // has an entry is not added again, so reloading never duplicates it.
                    if(parent.getChild(child.getWellID()) == null) {
                        parent.addChild((BlockTemplateChild) t);
                    }
                    it.remove();
                }
            }
        }
        blocksByType.put(type, results);
    }

    private static String getBlockSelectString(SBdb sbdb) {
        String sql = "SELECT block_id,type,descr,comments,proj_id,"+Audit.sqlFieldString()+",acm";
        // The parent_id and well_id columns are selected only when the database has them;
        // createBlockTemplateFromResultSet reads them under the same check.
        if(sbdb.hasChartBlockWellID()) {
            sql += ",parent_id,well_id";
        }
        sql += " FROM "+sbdb.DBTableName("CHTBLOCK");
        return sql;
    }

    private void loadBlockTemplate(int ID) throws SQLException, BlockTemplateChildException {
        String sql = getBlockSelectString(sbdb)+" WHERE block_id="+ID;
        if(sbdb.hasChartBlockWellID()) {
            // With the parent_id column present, one query returns the block and all its children,
            // so a parent is always loaded complete.
            sql += " OR parent_id="+ID;
        }
        List<BlockTemplateChild> children = new LinkedList<>();
        try(Statement stmt = sbdb.getDatabase().createStatement();) {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            while(rs.next()) {
                BlockTemplate template = this.getBlockTemplateFromResultSet(rs);
                // The row for the requested ID must be a parent; asking for a child by its own ID
                // throws BlockTemplateChildException, and children are reached via
                // getParentBlockTemplate.
                if(template.getID() == ID) {
                    if(!(template instanceof BlockTemplateParent)) {
                        throw new BlockTemplateChildException("Tried to load a child block", ID, template.getWellID());
                    }
                    // getBlockTemplateFromResultSet caches every template it builds, so the
                    // returned object and the cached one are the same instance.
                    assert blocksByID.get(ID) == template;
                } else {
                    children.add((BlockTemplateChild) template);
                }
            }
            //Add the children to the parent block
            BlockTemplateParent parent = (BlockTemplateParent) blocksByID.get(ID);
            if(parent != null) {
                parent.loadPanels(sbdb, stmt);
                if(!children.isEmpty()) {
                    for(BlockTemplateChild child : children) {
                        if(parent.getChild(child.getWellID()) == null) {
                            // Panels are loaded only for children not already attached, so a child
                            // already held by the parent is not reloaded.
                            child.loadPanels(sbdb, stmt);
                            parent.addChild(child);
                        }
                    }
                }
            }
        }
    }

    private BlockTemplate getBlockTemplateFromResultSet(ResultSet rs) throws SQLException {
        int ID = rs.getInt("block_id");
        if(blocksByID.get(ID) != null) {
            return blocksByID.get(ID);
        } else{
            BlockTemplate t = this.createBlockTemplateFromResultSet(ID, rs);
            this.putBlockTemplate(t);
            return t;
        }
    }

    private BlockTemplate createBlockTemplateFromResultSet(int ID, ResultSet rs) throws SQLException {
        String rsType = rs.getString("type");
        BlockType type = BlockType.valueOf(rsType);
        String descr = rs.getString("descr");
        String comments = rs.getString("comments");
        int projID = rs.getInt("proj_id");
        Audit audit = new Audit(rs);
        int acm = rs.getInt("acm");
        // Without the well-ID columns every block gets parent 0 and well 0.
        int parentID = 0;
        int wellID = 0;
        if(sbdb.hasChartBlockWellID()) {
            parentID = rs.getInt("parent_id");
            wellID = rs.getInt("well_id");
        }
        return TemplateFactory.newBlockTemplateFromResults(this, ID, type, descr, comments, projID, audit, acm, parentID, wellID);
    }

    private void loadCorrTemplate(int ID) throws SQLException {
        CorrelationTemplate t = CorrelationTemplate.load(sbdb, ID);
        this.putCorrTemplate(t);
    }

}
