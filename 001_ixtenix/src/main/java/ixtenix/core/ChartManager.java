/*
 * Keeps in-memory caches of panel, block, chart and correlation templates read from the chart
 * tables. Each kind is held by ID, and panels, blocks and correlations are also held in per-type
 * lists that stay null until that type is first listed. Public getters and searches run SQL and
 * pass each row through the private get*FromResultSet helpers, which hand back the cached object
 * for a known ID and otherwise build one and cache it. Deletions check for references, remove
 * rows, drop cache entries and call back the registered ChartContainer objects, while refresh
 * reconciles every non-empty cache with the tables' update stamps. The static copyToWs, writeXML,
 * parseXMLDocument and copyToDb methods move templates between a connected manager and a
 * disconnected workspace manager, and copyToDb depends on each workspace object's link to its
 * database counterpart.
 */
package ixtenix.core;
import java.awt.Point;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipFile;
import ixtenix.correlation.CorrStdOcc;
import ixtenix.correlation.CorrTemplateOcc;
import ixtenix.correlation.CorrelationLine;
import ixtenix.correlation.CorrelationScope;
import ixtenix.correlation.CorrelationStandard;
import ixtenix.correlation.CorrelationTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.legacy.LegacyChart;
import ixtenix.legacy.LegacyChartCache;
import ixtenix.legacy.LegacyChartConverter;
import ixtenix.legacy.LegacyChartPanelOption;
import ixtenix.legacy.LegacyChartType;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelPropertiesBuilder;
import ixtenix.panel.PanelTaxonGroupProperties;
import ixtenix.panel.PanelTaxonOcc;
import ixtenix.panel.PanelTaxonProperties;
import ixtenix.panel.PanelTaxonType;
import ixtenix.panel.PanelType;
import ixtenix.panel.SBPanel;
import model2_1.AgeCurve;
import model2_1.Audit;
import model2_1.Category;
import model2_1.CompositeStandard;
import model2_1.EnvScheme;
import model2_1.IGDScheme;
import model2_1.IGDUnitBase;
import model2_1.LithostratUnit;
import model2_1.LogDef;
import model2_1.SBEvent;
import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.Surface;
import model2_1.Taxon;
import model2_1.TxGroup;
import model2_1.TxGroupSet;
import model2_1.Userdef;
import model2_1.Well;
import model2_1.WsWell;
import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.UnmatchedException;
import util.process.ModelProcess;
import org.apache.commons.lang3.StringUtils;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.ElementFilter;
import org.jdom2.filter.Filters;
import org.jdom2.util.IteratorIterable;
import org.jdom2.xpath.XPathBuilder;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;
import javax.swing.JOptionPane;

/**
 * Central store for chart, block, panel and correlation templates. It keeps in-memory lookups in
 * step with the database and notifies every registered ChartContainer of deletions and additions.
 * handles database insertions for chart components.
 *
 */
public class ChartManager {

    /**
     * Each correlation type listed in the static block maps to a three-element array with one
     * standard per scope, in the order ALL, OCCTWO, OCCALL. getCorrStd walks the array stored for
     * the type it is given, so every type it is called with needs an entry here.
     */
    public static final EnumMap<CorrelationType, CorrelationStandard[]> corrStds;
    /**
     * Set in the static block to one less than the number of CorrelationScope constants, so it
     * follows the enum: with four scope constants it would be 3.
     */
    public static final int CORR_STD_LENGTH;
    /**
     * The same "INTS" and "TXDB" values appear as literals in the location switches of
     * getIGDSchemeUsages and getTabs, which turn them into display names. Changing a constant here
     * does not change those switches.
     */
    public static final String INT_CHART_LOC_STRING = "INTS";
    public static final String TXDB_CHART_LOC_STRING = "TXDB";
    public static final String DIALOGIGDSCH_CHART_LOC_STRING_PREFIX = "DSC";
    /**
     * Takes a database to which the parsed data should be persisted
     */
    // For access to other sql tables.
    final SBdb sbdb;

    // Templates indexed by IDs and type.
    // caches of the loaded templates
    /** lookup templates from their IDs */
    /**
     * All parsed panel templates
     */
    private final HashMap<Integer, PanelTemplate> panelsByID;
    /** lookup visible panel templates by type */
    private final EnumMap<PanelType, List<PanelTemplate>> panelsByType;
    /**
     * All parsed block templates
     */
    private final HashMap<Integer, BlockTemplate> blocksByID;
    /**
     * Top-level block templates of each type. A null entry means the type has not been listed yet,
     * and getBlockTemplates then loads it on demand. putBlockTemplate appends (and re-sorts) only
     * when the list already exists, so blocks loaded one at a time before listing never leave a
     * partial list that would stand in for a full load.
     */
    private final EnumMap<BlockType, List<BlockTemplate>> blocksByType;
    /**
     * All parsed chart templates
     */
    private final HashMap<Integer, ChartTemplate> charts;
    /**
     * All parsed correlation templates
     */
    private final HashMap<Integer, CorrelationTemplate> corrTemplates;
    /**
     * Correlation templates of each type, null until loadCorrTemplates runs for that type.
     * loadCorrTemplates swaps loaded objects for those already in corrTemplates, so the lists and
     * the ID map share instances and any removal has to be applied to both.
     */
    private final EnumMap<CorrelationType, List<CorrelationTemplate>> corrByType;
    /** The legacy chart cache manages a list of legacy charts, which can be converted
     * into actual charts. */
    private final LegacyChartCache legacyChartCache = new LegacyChartCache();
    /** User interfaces which need to monitor templates marked as default should add
     * themselves as listener of this class. */
    private final WeakHashMap<PanelIsDefaultListener, Object> panelDefaultListeners = new WeakHashMap<>();
    /**
     * One shared dummy value stored under every key of panelDefaultListeners and chartContainers.
     * Only the keys matter, and because those maps are WeakHashMaps, a listener drops out once
     * nothing else holds a strong reference to it.
     */
    private static final Object object;
    /** Collection of user interfaces which need to be updated if ChartManager
     * content changes. */
    private final WeakHashMap<ChartContainer, Object> chartContainers = new WeakHashMap<>();

    /**
     * True when assertions are disabled for this class. copyToWs and writeXML test it before
     * throwing AssertionError, so their connection checks behave like assert statements and run
     * only with assertions enabled.
     */
    private static final boolean $assertionsOff = !ChartManager.class.desiredAssertionStatus();

    static {
        CORR_STD_LENGTH = CorrelationScope.values().length - 1;
        corrStds = new EnumMap<>(CorrelationType.class);
        // The three standards per type are created once at class load and shared by every
        // ChartManager, because corrStds is static.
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
        // Every panel type starts with a null list meaning "not loaded yet". getPanels(type) loads
        // on null and putPanelTemplate skips null lists, so putting an empty list here would make
        // every type look loaded and empty.
        for (PanelType type : PanelType.values()) {
            panelsByType.put(type, null);
        }
        // The same null-means-unloaded marker for block types, read by getBlockTemplates and
        // putBlockTemplate.
        blocksByType = new EnumMap<>(BlockType.class);
        for (BlockType type : BlockType.values()) {
            blocksByType.put(type, null);
        }
        // The ID maps start empty. refreshPanels, refreshBlocks, refreshCorrelations and
        // refreshCharts each return at once while their map is empty.
        panelsByID = new HashMap<>();
        blocksByID = new HashMap<>();
        charts = new HashMap<>();
        corrTemplates = new HashMap<>();
        corrByType = new EnumMap<>(CorrelationType.class);
        // The null-means-unloaded marker for correlation types, read by getCorrelationTemplates
        // and putCorrTemplate.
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
        // Returns the live cached list itself, not a copy, so a caller that adds or removes
        // entries changes the cache; the public overload copies it first. loadPanels fills the
        // list with visible panels only.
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
        // A null type copies whatever panelsByID holds at this moment and triggers no database
        // load. That can include invisible panels and panels loaded one at a time. A given type
        // goes through the lazily loaded visible list instead.
        if(type == null) {
            list = new LinkedList<>(panelsByID.values());
        }else {
            list = new LinkedList<>(this.getPanels(type));
        }

        // With no project given there is no filtering, and the copy is returned as it is.
        if(projID == null) {
            return list;
        }
        Iterator<PanelTemplate> it = list.iterator();
        while(it.hasNext()) {
            PanelTemplate pTemp = it.next();
            // Filtering has three cases. A request for project 0 keeps only global templates
            // (project ID 0 or less). For any other project, a global template stays only when
            // includeGlobal is set, and a project template stays only if its project equals the
            // request. With projID 7 and includeGlobal false, templates in projects 0, 7 and 3
            // leave only the one in 7.
            if(projID == 0) {
                if(pTemp.getProjID() > 0) {
                    it.remove(); //remove project charts if only global charts are wanted
                }
            } else if(pTemp.getProjID() == 0) {
                if(!includeGlobal) {
                    it.remove(); //remove global charts if includeGlobal is false
                }
            } else {
                if(pTemp.getProjID() != projID) {
                    it.remove(); //remove local charts in projects other than the one specified
                }
            }
        }
        return list;
    }

    /**
     * Sorts the fresh copy made by the overload above, so the cached list keeps its own order.
     */
    public List<PanelTemplate> getPanels(PanelType type, Integer projID, boolean includeGlobal, Comparator<TemplateDescr> comparator) throws SQLException, SBException {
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
        // A null type copies blocksByID, which holds only top-level blocks because
        // putBlockTemplate ignores children, and nothing is loaded from the database for it.
        if(type != null) {
            list = new LinkedList<>(this.getBlockTemplates(type));
        }else {
            list = new LinkedList<>(blocksByID.values());
        }

        if(projID == null) {
            return list;
        }
        // The same three-way project filter as getPanels: 0 keeps globals only, and another
        // project keeps its own blocks plus globals when includeGlobal is set.
        Iterator<BlockTemplate> it = list.iterator();
        while(it.hasNext()) {
            BlockTemplate bTemp = it.next();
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

    /**
     * Sorting works on the copy returned by getBlocks and leaves the cached type list in its
     * order.
     */
    public List<BlockTemplate> getBlocks(BlockType type, Integer projID, boolean includeGlobal, Comparator<TemplateDescr> comparator) throws SQLException {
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
        // Like the panel version, this hands out the live cached list; getBlocks copies it before
        // filtering.
        List<BlockTemplate> list = blocksByType.get(type);
        if(list == null){
            loadBlocks(type);
            list = blocksByType.get(type);
        }
        return list;
    }

    public PanelTemplate getPanelTemplate(int panelID) throws SQLException, SBException {
        // The check, the load and the final lookup all run under the panelsByID lock. The nested
        // synchronized block in getPanelTemplateFromResultSet takes the same lock again, which
        // Java allows because monitors are reentrant. When no row exists the ID stays uncached and
        // null is returned, and the query is repeated on the next call.
        synchronized(panelsByID){
            if(panelsByID.get(panelID) == null) {
                this.loadPanelTemplate(panelID);
            }
            return panelsByID.get(panelID);
        }
    }

    public BlockTemplate getBlockTemplate(int ID) throws SQLException, BlockTemplateChildException {
        // Returns null when no row has this ID. Asking for the ID of a child block reaches
        // loadBlockTemplate, which throws BlockTemplateChildException. Children are never kept in
        // blocksByID, so every such request goes back to the database.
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
        // The parent_id column exists only in databases where hasChartBlockWellID is true, hence
        // the early check.
        if(!sbdb.hasChartBlockWellID()) {
            throw new IllegalStateException("Parent block field does not exist in database");
        }
        String sql = "SELECT parent_id FROM "+sbdb.DBTableName("CHTBLOCK")+ " where block_id="+childID;
        try(Statement stmt = sbdb.getDatabase().createStatement()){
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            if(rs.next()) {
                // getInt returns 0 for an SQL NULL. A top-level block, whose parent_id is NULL, is
                // therefore reported with the same "not found" exception as a missing row.
                int parentID = rs.getInt("parent_id");
                if(parentID == 0) {
                    throw new IllegalStateException("Parent ID not found");
                }
                return getBlockTemplate(parentID);
            } else {
                throw new IllegalStateException("Parent ID not found");
            }
        }
    }

    /**
     * Loads one panel by ID through the shared row converter. On failure it logs the panel's type
     * and raw property string and rethrows, whereas loadPanels logs and carries on with the next
     * row.
     */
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
                    // These start as empty strings so the warning can still be built if reading
                    // the columns fails as well.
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
                    throw ex;
                }
            } else {
                // No row means nothing is cached, so getPanelTemplate returns null for this ID.
                System.out.println("NO PANEL FOUND");
            }
        }
    }

    private PanelTemplate getPanelTemplateFromResultSet(ResultSet rs) throws SQLException, SBException {
        int panelID = rs.getInt("panel_id");
        // The first check runs without the lock, so a cached panel comes back without building
        // anything. Building runs outside the lock because it issues further queries. The second
        // check under the lock keeps putPanelTemplate, which throws on a duplicate ID, from seeing
        // an ID that is already stored.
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
        // The type column is trimmed before valueOf, so padded text such as "WLOG  " still
        // resolves. An unknown name becomes UnknownPanelTypeException carrying the raw string.
        String panelTypeString = rs.getString("type").trim();
        PanelType type;
        try {
            type = PanelType.valueOf(panelTypeString);
        }catch(IllegalArgumentException e){
            throw new UnknownPanelTypeException(panelTypeString);
        }
        // Only a first character of 'Y' counts as true, for both isvisible and isdefault.
        boolean isVisible = rs.getString("isvisible").charAt(0) == 'Y';
        String descr = rs.getString("descr");
        String comments = rs.getString("comments");
        char defaultChar = rs.getString("isdefault").charAt(0);
        boolean defaultTemplate = defaultChar == 'Y';
        String prop = rs.getString("prop");
        // The builder starts from the type and the raw prop string and then takes the ID columns.
        // getInt yields 0 for NULL, so an absent reference reaches the builder as 0.
        PanelPropertiesBuilder builder = new PanelPropertiesBuilder(type, prop);

        builder.schID(rs.getInt("sch_id"));
        builder.cmpStdID(rs.getInt("std_id"));
        builder.envSchID(rs.getInt("envsch_id"));
        builder.synSchID(rs.getInt("synsch_id"));
        builder.grpSetID(rs.getInt("grpset_id"));
        int projID = rs.getInt("proj_id");
        builder.ageCurveID(rs.getInt("agecurve_id"));
        // Audit reads its own columns from this row, so every SELECT feeding this method has to
        // include Audit.sqlFieldString(), as loadPanelTemplate, loadPanels, searchPanels and
        // refreshPanelTemplate do.
        Audit audit = new Audit(rs);
        int acm = rs.getInt("acm");
        // One Statement is created on first need, shared by all member queries below, and closed
        // in the finally block. A new executeQuery on a Statement closes its previous ResultSet,
        // so each member ResultSet is read to the end before the next query runs. The caller's rs
        // belongs to another Statement and stays open.
        Statement stmt = null;
        try {
            // Depth-age and subsidence panels carry one member block. Only the first
            // CHTPANL_BLKMBR row is read, and its template is turned into a block through
            // ChartFactory.createBlock.
            if(type == PanelType.DEPTHAGE||
               type == PanelType.SUBSIDENCE){

                String sql = "SELECT block_id FROM "+sbdb.DBTableName("CHTPANL_BLKMBR")+" WHERE panel_id="+panelID;
                stmt = sbdb.getDatabase().createStatement();
                    ResultSet rs2 = stmt.executeQuery(sbdb.modQuery(sql));
                    if(rs2.next()){
                        int blockID = rs2.getInt("block_id");
                        BlockTemplate templ = this.getBlockTemplate(blockID);
                        builder.mbrBlock(ChartFactory.createBlock(sbdb,templ));
                    }
            }
            //Taxon panels hold inner panels
            if(PanelType.isTaxonPanel(type)) {
                // Inner panels are read in panel_no order, so their list positions follow
                // panel_no; the subtype query further down depends on that.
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
                        // Overplot is true whenever the column is not NULL, whatever it contains.
                        boolean overplot = rs3.getString("overplot")!=null;
                        String props = rs3.getString("prop");
                        String occProps = null;
                        // The prop column may hold several parts separated by '^'. The last part
                        // is the inner panel's own properties and, when there is more than one
                        // part, the first is the occurrence properties. "a^b" gives occProps "a"
                        // and panelProps "b"; "b" alone gives null occProps; in "a^m^b" the middle
                        // part is not used.
                        String [] splits = props.split("\\^");
                        String panelProps = splits[splits.length-1];
                        if(splits.length > 1) {
                            occProps = splits[0];
                        }
                        int stdID = rs3.getInt("std_id");
                        CompositeStandard std;
                        // A std_id of 0, which is also what NULL reads as, means no composite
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
                        // setOccProps runs after the other setters and receives the same standard
                        // that was passed to the constructor.
                        ptOcc.setOccProps(occProps, std);
                        occList.add(ptOcc);
                    }
                //Add the sub types of each inner panel
                    sql = "SELECT panel_no,spec_type_id FROM "+sbdb.DBTableName("CHTSPECTYPE")+ " WHERE panel_id="+panelID;
                    // The subtype query runs on the same Statement, which closes rs3. rs3 has
                    // already been read to its end above, so nothing is lost.
                    ResultSet rs4 = stmt.executeQuery(sbdb.modQuery(sql));
                    while(rs4.next()){
                        int occNo = rs4.getInt("panel_no");
                        // panel_no is used directly as a list index. This holds when a panel's
                        // inner panels are numbered 0, 1, 2 and so on in the ordered list read
                        // above: panel_no 2 selects the third occurrence read.
                        PanelTaxonOcc ptOcc = occList.get(occNo);
                        ptOcc.getProperties().addSubType(rs4.getInt("spec_type_id"));
                    }
                    // Inner panels reach the builder only after all subtypes have been attached.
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
                        // Analyst IDs for which getUser returns null are left out of the
                        // properties.
                        Userdef user = sbdb.getUser(rs5.getInt("analyst_id"));
                        if(user != null) {
                            builder.analyst(user);
                        }
                    }
            }
            if(type == PanelType.WLOG
                || type == PanelType.VS) {
                // Log definitions are read in abbreviation order and handed to the builder as
                // abbreviation and property-string pairs.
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
            // build may consult sbdb. The finished properties go into a new PanelTemplate, which
            // is returned to the caller and not cached here.
            PanelProperties panelProperties = builder.build(sbdb);
            return new PanelTemplate(type, panelID, isVisible, descr, comments, defaultTemplate, panelProperties, projID, audit, acm);
        }finally {
            // The shared Statement exists only if at least one member query ran, hence the null
            // test.
            if(stmt != null)
                stmt.close();
        }
    }

    /**
     * Lists only the visible panels of the type. Each row goes through
     * getPanelTemplateFromResultSet, so a panel cached earlier is reused rather than rebuilt.
     */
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
                // A panel that fails to build is logged and left out, so one bad row does not stop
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
        // The list is stored only at the end. While rows were read the type's entry was still
        // null, so putPanelTemplate did not also append each new panel, which would have listed
        // them twice.
        panelsByType.put(type, list);
    }

    private void loadBlocks(BlockType type) throws SQLException {
        // All blocks of the type are read, children included when the database has the parent
        // columns. Parents go into blocksByID through getBlockTemplateFromResultSet, while
        // children are built but not stored there.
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
                // rs has been read to its end by now, so reusing stmt for the panel queries, which
                // closes rs, loses nothing. Panels are loaded for every template in the list,
                // cached ones included.
                t.loadPanels(sbdb, stmt);
                // A child is attached to its parent from blocksByID unless the parent already has
                // a child for the same well, and it is then taken out of the list so only
                // top-level blocks remain. This needs the parent to be in blocksByID already,
                // either read by the same query or cached earlier.
                if(t.getParentID() != null) {
                    BlockTemplateParent parent = (BlockTemplateParent) blocksByID.get(t.getParentID());
                    BlockTemplateChild child = (BlockTemplateChild) t;
                    if(parent.getChild(child.getWellID()) == null) {
                        parent.addChild((BlockTemplateChild) t);
                    }
                    it.remove();
                }
            }
        }
        // Stored after the children are removed, so the type list holds only top-level templates.
        blocksByType.put(type, results);
    }

    /**
     * parent_id and well_id are added only when the database has them.
     * createBlockTemplateFromResultSet and refreshBlocks read those columns under the same test.
     */
    private static String getBlockSelectString(SBdb sbdb) {
        String sql = "SELECT block_id,type,descr,comments,proj_id,"+Audit.sqlFieldString()+",acm";
        if(sbdb.hasChartBlockWellID()) {
            sql += ",parent_id,well_id";
        }
        sql += " FROM "+sbdb.DBTableName("CHTBLOCK");
        return sql;
    }

    private void loadBlockTemplate(int ID) throws SQLException, BlockTemplateChildException {
        // The query fetches the block and, where the parent column exists, its children in one
        // pass. ID 12 gives "WHERE block_id=12 OR parent_id=12".
        String sql = getBlockSelectString(sbdb)+" WHERE block_id="+ID;
        if(sbdb.hasChartBlockWellID()) {
            sql += " OR parent_id="+ID;
        }
        List<BlockTemplateChild> children = new LinkedList<>();
        try(Statement stmt = sbdb.getDatabase().createStatement();) {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            while(rs.next()) {
                BlockTemplate template = this.getBlockTemplateFromResultSet(rs);
                // The row with the requested ID must be a parent; a child here throws
                // BlockTemplateChildException with its well ID. For a parent, the assert checks
                // that the cache now holds the very object that was returned.
                if(template.getID() == ID) {
                    if(!(template instanceof BlockTemplateParent)) {
                        throw new BlockTemplateChildException("Tried to load a child block", ID, template.getWellID());
                    }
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
                            child.loadPanels(sbdb, stmt);
                            parent.addChild(child);
                        }
                    }
                }
            }
        }
    }

    private BlockTemplate getBlockTemplateFromResultSet(ResultSet rs) throws SQLException {
        // Cached parents come back as they are. A child is never found in blocksByID, so each call
        // for a child row builds a new object, which putBlockTemplate then ignores.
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
        // The type string is passed to valueOf untrimmed, unlike the panel type; an unknown name
        // throws IllegalArgumentException.
        BlockType type = BlockType.valueOf(rsType);
        String descr = rs.getString("descr");
        String comments = rs.getString("comments");
        int projID = rs.getInt("proj_id");
        Audit audit = new Audit(rs);
        int acm = rs.getInt("acm");
        // parentID and wellID stay 0 when the columns are absent; TemplateFactory receives them
        // together with the other fields.
        int parentID = 0;
        int wellID = 0;
        if(sbdb.hasChartBlockWellID()) {
            parentID = rs.getInt("parent_id");
            wellID = rs.getInt("well_id");
        }
        return TemplateFactory.newBlockTemplateFromResults(this, ID, type, descr, comments, projID, audit, acm, parentID, wellID);
    }

    private void loadCorrTemplate(int ID) throws SQLException {
        // putCorrTemplate throws if the ID is already cached, so callers reach this only for IDs
        // they have found absent, as getCorrTemplate and refreshCorrelations do.
        CorrelationTemplate t = CorrelationTemplate.load(sbdb, ID);
        this.putCorrTemplate(t);
    }

/**
 * Load the correlation templates of the given type.
 * Loaded templates are added to the cache if not already there; templates already cached replace the loaded ones.
 * The resulting list is kept as the type-specific cache.
 * @param type 
 */
    private void loadCorrTemplates(CorrelationType type) throws SQLException {
        // A template that is already cached replaces the loaded copy in the list, keeping one
        // instance per ID; new ones are added to corrTemplates. putCorrTemplate does not append to
        // the type list here because that list is still null, which avoids a duplicate.
        List<CorrelationTemplate> list = CorrelationTemplate.load(sbdb, type); // the results
        ListIterator<CorrelationTemplate> it = list.listIterator();
        synchronized(corrTemplates) {
            while(it.hasNext()) {
                CorrelationTemplate t = it.next();
                if(corrTemplates.get(t.getID()) != null) {
                    it.set(corrTemplates.get(t.getID())); // replace with existing template
                } else {
                    putCorrTemplate(t);
                }
            }
        }

        // The list is stored after the lock is released; until then getCorrelationTemplates still
        // sees null for the type.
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
        // A non-null type gives the live cached list, loading it first if needed. A null type
        // gives a copy of every cached template and loads nothing.
        if(type != null) {
            list = corrByType.get(type);
            if(list == null) {
                loadCorrTemplates(type);
                list = corrByType.get(type);
            }
        } else {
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
        // Copied before filtering so the cached list is not changed. The same three-way rule as
        // for panels applies: projID 0 keeps globals, and another project keeps its own templates
        // plus globals when includeGlobal is true.
        List<CorrelationTemplate> list = new LinkedList(getCorrelationTemplates(type));
        if(projID == null) return list;
        Iterator<CorrelationTemplate> it = list.iterator();
        while(it.hasNext()) {
            CorrelationTemplate cTemp = it.next();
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
        // Sorting touches only the filtered copy.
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
        // The WHERE clause grows one condition at a time: the first gets " WHERE " and the rest "
        // AND ". Type WELL with modifier 5 gives " WHERE type='WELL' AND modifier=5", before any
        // parent_id condition. A project ID of 0 or less becomes "proj_id IS NULL", and dateTo is
        // used only together with dateFrom.
        String sql = "";
        if(type != null) sql = " WHERE type='" + type.name() + "'";
        if(projID != null) {
            sql += (sql.isEmpty() ? " WHERE " : " AND ");
            sql += "proj_id" + (projID > 0 ? "=" + projID : " IS NULL");
        }
        if(name != null && !name.isEmpty()) {
            sql += (sql.isEmpty() ? " WHERE " : " AND ");
            sql += "ucase(descr) like " + SB.DBString(name.toUpperCase());
        }
        if(dateFrom != null) {
            sql += (sql.isEmpty() ? " WHERE " : " AND ");
            if(dateTo != null) sql += "modified BETWEEN " + sbdb.DBDate(dateFrom) + " AND " + sbdb.DBDate(dateTo);
            else sql += "modified > " + sbdb.DBDate(dateFrom);
        }
        if(modifier != null) {
            sql += (sql.isEmpty() ? " WHERE " : " AND ");
            sql += "modifier=" + modifier;
        }
        // Children are excluded whenever the parent column exists, so only top-level templates are
        // returned.
        if(sbdb.hasChartBlockWellID()) sql += (sql.isEmpty() ? " WHERE " : " AND ") + "parent_id IS NULL";
        // This select list has no parent_id or well_id, which is why new templates are built with
        // the TemplateFactory overload that takes neither.
        sql = "SELECT block_id,type,descr,comments,proj_id," + Audit.sqlFieldString() + ",acm FROM " + sbdb.DBTableName("CHTBLOCK") + sql;
        List<BlockTemplate> results = new LinkedList();
        List<BlockTemplate> freshlyLoadedresults = new LinkedList();
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            while(rs.next()) {
                int ID = rs.getInt("block_id");
                // A cached block is returned as it is, without reloading its panels; only blocks
                // built here are passed to loadBlockMembers.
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
                        assert(t instanceof BlockTemplateParent);
                        blocksByID.put(ID, t);
                    }
                }
            }
            // rs has been read to its end, so loadBlockMembers may reuse stmt.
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
        // Finds top-level blocks that have a CHTBLOCKMBR row for the panel. Every result, cached
        // or not, then has its members reloaded.
        String sql = getBlockSelectString(sbdb) + " WHERE block_id IN(SELECT DISTINCT block_id FROM "
                   + sbdb.DBTableName("CHTBLOCKMBR") + " WHERE panel_id=" + withPanelID + ")";
        if(sbdb.hasChartBlockWellID()) sql += " AND parent_id IS NULL";
        List<BlockTemplate> results = new LinkedList();
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            while (rs.next()) results.add(getBlockTemplateFromResultSet(rs));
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
        // Every query here goes through the caller's Statement, so the caller's ResultSet must be
        // fully read before this runs. loadedChildren is declared once for the whole loop.
        List<BlockTemplate> loadedChildren = new LinkedList<>();
        for(BlockTemplate t : parentBlocks) {
        // load members
            t.loadPanels(sbdb,stmt);
            // Children are fetched only for a parent that has none yet, so calling this again for
            // a block whose children are attached does not add them twice.
            if(sbdb.hasChartBlockWellID() && t instanceof BlockTemplateParent && ((BlockTemplateParent)t).getChildWellIDs().isEmpty()) {
                ResultSet childRs = stmt.executeQuery(sbdb.modQuery(getBlockSelectString(sbdb) + " WHERE parent_id=" + t.getID()));
                while(childRs.next()) {
                    BlockTemplate child = getBlockTemplateFromResultSet(childRs);
                    ((BlockTemplateParent)t).addChild((BlockTemplateChild)child);
                    loadedChildren.add(child);
                }
                // Child panels are loaded only after childRs has been read to its end, because
                // loadPanels reuses the same Statement.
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
        // With block true the search goes through the chart member table by block ID; with block
        // false it goes through the correlation occurrence table by correlation scheme ID.
        String sql = "SELECT chart_id,descr,comments,proj_id,props,sch_id,header,cht_key,acm," + Audit.sqlFieldString()
                    + " FROM " + sbdb.DBTableName("CHART");
        if(block)
            sql += " WHERE chart_id IN(SELECT DISTINCT chart_id FROM " + sbdb.DBTableName("CHTMBR") + " WHERE block_id=" + withMbrID + ")";
        else
            sql += " WHERE chart_id IN(SELECT DISTINCT chart_id FROM " + sbdb.DBTableName("CHTCORROCC") + " WHERE corrsch_id=" + withMbrID + ")";
         Statement stmt = sbdb.getDatabase().createStatement();
         List<ChartTemplate> list = new LinkedList<>();
         try {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            while(rs.next()) list.add(getChartTemplateFromResultSet(rs));
            // Members are loaded for every chart found, cached ones included, after rs has been
            // read.
            for(ChartTemplate templ : list) templ.loadMbrs(sbdb,stmt);
        } finally {
            stmt.close();
        }
        return list;
    }

    public List<PanelTemplate> searchPanels(int withBlockMbrID) throws SQLException, SBException {
        // Each panel is fetched through getPanelTemplate, which opens its own Statement, so rs
        // here stays open while the loop runs.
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
        // Only visible panels of the same type are compared, because getPanels(type) lists visible
        // ones, and the input template is skipped by identity. With projID 4, panels in project 4
        // and global ones (project 0 or less) are compared, and a panel in project 9 is not.
        for(PanelTemplate comp : getPanels(templ.getType())) {
            if(comp == templ) continue;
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
        // Nothing is excluded by identity here, so a stored panel whose properties match prop is
        // part of the result. copyToDBpanel uses this to reuse an existing database panel.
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
        // Every check runs before anything changes: the target must be in the collection, and
        // every other panel must share its type and be writable. A failed check therefore leaves
        // the database as it was.
        if(!panels.contains(target)) throw new IllegalArgumentException("No target");
        for(PanelTemplate panel: panels) {
            if(panel == target) continue;
            if(panel.getType() != target.getType()) throw new IllegalArgumentException("Panel type mismatch in mergePanels");
            if(!panel.canWrite(sbdb, null)) throw new SBPermissionException("Locked panel '" + panel.getName() + "' cannot be deleted. Merge aborted.");
        }
    // panels are ok, start merge process
        Map<PanelTemplate,List<Exception>> exceptions = new HashMap();
        // Keyed by block ID so that a block that used several of the merged panels is notified
        // once, after all replacements.
        HashMap<Integer,BlockTemplate> blocksToNotify = new HashMap();
        for(PanelTemplate panel : panels) {
            if(panel == target) continue;
            List<Exception> exceptionsForPanel = new ArrayList();
            for(BlockTemplate block : searchBlocks(panel.getID())) {
                try {
                    // A block is refused when the panel and target projects differ, the target
                    // belongs to a project, and the block belongs to another one. Panel project 0,
                    // target project 3 and block project 5 is refused; block project 3 is allowed;
                    // a global target is allowed everywhere.
                    if(panel.getProjID() != target.getProjID() && target.getProjID() > 0 && target.getProjID() != block.getProjID())
                        throw new InvalidFieldException("project mismatch: target panel cannot be used in block '" + block.getName() + "'");
                    block.replacePanel(sbdb, panel.getID(), target.getID() );
                    // Commits after each block, so replacements made before a later failure stay
                    // in the database.
                    sbdb.commit();
                    blocksToNotify.put(block.getID(), block);   // notify at the end
                } catch(Exception e) {
                    exceptionsForPanel.add(e);
                }
            }
            // A panel is deleted only when every block using it was switched; otherwise it stays
            // and its exceptions are kept for the report.
            if(exceptionsForPanel.isEmpty()) deletePanelTemplate(panel.getID());
            else exceptions.put(panel, exceptionsForPanel);
        }
        for(BlockTemplate template : blocksToNotify.values()) template.notifyObservers();
        if(!exceptions.isEmpty()) {
            // The message counts the panels that were not merged: two failures give "2 panels were
            // not merged". The per-panel exception lists travel in setData.
            SBException sbeException = new SBException("Errors in merge. " + exceptions.size() + " panel" + (exceptions.size() > 1 ? "s were" : " was") +" not merged.");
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
        // No date, modifier, well or well-count filter and no template-block check are applied.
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
        // An empty or null name becomes "%", which the LIKE comparison below matches against every
        // description.
        if(name == null || name.isEmpty()) name = "%";
        String sql = "SELECT c.chart_id,c.descr,c.comments,c.proj_id,c.props,c.sch_id,c.header,c.cht_key," + Audit.sqlFieldString() + ",acm FROM " + sbdb.DBTableName("CHART")
                + " c WHERE ucase(descr) like " + SB.DBString(name.toUpperCase()) ;
        // Project 0 or less means global charts, selected as proj_id IS NULL.
        if(projID != null) sql += " AND proj_id" + (projID > 0 ? "=" + projID : " IS NULL");
        if(dateFrom != null) {
            if(dateTo != null) sql += " AND modified BETWEEN " + sbdb.DBDate(dateFrom) + " AND "  + sbdb.DBDate(dateTo);
            else sql += " AND modified > " + sbdb.DBDate(dateFrom);
        }
        if(modifier != null) sql += " AND modifier=" + modifier;
        if(wellID != null) sql += " AND chart_id IN(SELECT DISTINCT chart_id FROM "
                                + sbdb.DBTableName("CHTMBR") + " WHERE well_id=" + wellID + ")";
        if(multiWell != null) {
            // A correlated subquery counts the member rows that have a well, per chart. A chart
            // with two well blocks and one free block counts 2, so multiWell true keeps it and
            // multiWell false drops it. COUNT(well_id) skips NULL well IDs.
            String inner = "(SELECT count(well_id) from " + sbdb.DBTableName("CHTMBR") + " m WHERE m.chart_id=c.chart_id)";
            sql += " AND " + inner + (multiWell.booleanValue() ? ">1" : "=1");
        System.out.println("sql: " + sql);
        }
        Statement stmt = sbdb.getDatabase().createStatement();
        List<ChartTemplate> list = new LinkedList<>();
        try {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            while(rs.next()) list.add(getChartTemplateFromResultSet(rs));
            // Members are loaded before the template-block filter because that filter reads
            // getBlocks.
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
                    if(bOcc.getWellID() == 0) {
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
        // A connected manager queries the member table; a disconnected workspace manager scans its
        // cached charts instead and ignores projID there.
        if(sbdb.isConnected()) {
            String sql;
            if(projID != null) {
                // With a project, the join keeps only charts of that project. DISTINCT lists a
                // chart once even if the well occurs in several of its blocks.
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
                        // The break stops after the first matching block, so each chart is listed
                        // once.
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
        // The database is asked only when connected and the parent column exists. Otherwise every
        // cached block is cast to BlockTemplateParent and asked for a child for the well.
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
        // Lists visible panels only, ordered by type. Unlike loadPanels, a row that fails to build
        // ends the search with its exception.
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
        // A cached chart comes back without reloading. Otherwise the database is asked only when
        // connected, so an uncached ID on a workspace manager gives null. Members are not loaded
        // here; getLoadChartTemplate does that.
        synchronized(charts) {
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
        // Lists only charts already cached. A null project lists all of them; any other value
        // keeps charts whose project equals it exactly.
        for(ChartTemplate templ : charts.values()) {
            if(projID != null && templ.getProjID() != projID) continue;
            list.add(templ);
        }
        return list;
    }

    public ChartTemplate getLoadChartTemplate(int ID) throws SQLException {
        ChartTemplate templ = getChartTemplate(ID);
        // getChartTemplate returns null for an unknown ID (or an uncached one with no connection);
        // so does this.
        if(templ == null) return null;
        // Members are reloaded on every call, whether or not the chart was cached.
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            templ.loadMbrs(sbdb,stmt);
        }
        return templ;
    }

    private ChartTemplate getChartTemplateFromResultSet(ResultSet rs) throws SQLException {
        int ID = rs.getInt("chart_id");
        // Building and storing run together under the charts lock, so two threads reading the same
        // chart row end up with a single cached object.
        synchronized(charts) {
            if(charts.get(ID) != null) return charts.get(ID);
            else {
                ChartTemplate t = createChartTemplateFromResultSet(ID,rs);
                charts.put(ID,t);
                return t;
            }
        }
    }

    private ChartTemplate createChartTemplateFromResultSet(int ID, ResultSet rs) throws SQLException {

        // The select feeding this must provide every column read here plus the Audit fields.
        // refreshChart omits chart_id because the ID is passed in.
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
        // Indices into the three-slot result arrays, used both for the totals and for each
        // template's own result: deleted blocks, updated scheme blocks, deleted charts. A chart
        // whose third slot is above 0 is deleted below.
        final int deletedBlocks = 0;
        final int updatedSchemeBlocks = 1;
        final int deletedCharts = 2;

        int[]   results = new int[3];
        // Both lists are gathered before any change, so later deletions do not affect which charts
        // and parents are visited.
        List<Integer>   chartIDs = searchChartMember(wellID, projID);
        List<Integer> parentBlocks = searchBlockTemplateChildren(wellID);
        // A workspace manager has no Statement, so templ.deleteWell receives null there.
        Statement stmt = sbdb.isConnected() ? sbdb.getDatabase().createStatement() : null;
        try {
            for(Integer id : chartIDs) {
                ChartTemplate templ = getChartTemplate(id);
                if(projID != null) assert(templ.getProjID() == projID);
                int[] templRes = templ.deleteWell(sbdb, wellID, stmt);
                results[deletedBlocks] += templRes[deletedBlocks];
                results[updatedSchemeBlocks] += templRes[updatedSchemeBlocks];
                // When connected, each chart's changes are committed on their own. An emptied
                // chart then goes through deleteTemplate, which also notifies containers and drops
                // it from the cache, and is committed again. When disconnected, only the cache
                // entry is removed and no container is called.
                if(sbdb.isConnected()) {
                    sbdb.commit();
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
                // A parent may be missing from the cache, in which case it is loaded. When
                // connected, deleteBlockChild removes the child from the database and notifies
                // containers; when disconnected, the child is only detached in memory.
                BlockTemplateParent parent = (BlockTemplateParent)blocksByID.get(parentId);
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

    public void fireWellWillBeDeleted(int wellID) {
        // Only notifies. deleteWell does not call this, so callers choose whether to warn
        // containers before deleting.
        for (ChartContainer c : chartContainers.keySet()) {
            c.wellWillBeDeleted(wellID);
        }
    }

    void fireTemplateAdded(TemplateDescr template) {
        // Package-private hook that lets classes in this package announce a new template to every
        // registered container.
        for (ChartContainer c : chartContainers.keySet()) {
            c.templateAdded(template);
        }
    }

    public void deleteTemplate(ChartTemplateBase templ) throws SQLException, SBException, SBPermissionException {
        if (templ == null) {
            throw new IllegalArgumentException("Can't delete: template is null");
        }

        // Only block and chart templates are handled here; correlation templates go through
        // deleteCorrTemplate and panels through deletePanelTemplate.
        if (!(templ instanceof BlockTemplate || templ instanceof ChartTemplate)) {
            throw new IllegalArgumentException("Unrecognised template type");
        }

        if (templ.countObservers() > 0) {
        }

        //check object is not used by other entities or is read-only
        if (templ instanceof BlockTemplate) {
            try (Statement stmt = sbdb.getDatabase().createStatement()) {
                // For blocks, write permission and two usage counts are checked before anything is
                // removed. A block used by any chart member row, or by any panel's block member
                // row, is refused with the count in the message.
                if (!(templ.canWrite(sbdb, stmt))) {
                    throw new SBPermissionException("Can't delete read-only template: " + templ.getName());
                }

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
                // The preference rows are removed on the same Statement before templ.delete runs.
                stmt.executeUpdate(sbdb.modQuery(sql));

                sql = "DELETE FROM " + sbdb.DBTableName("CHTPREF_SCH") + " WHERE block_id=" + templ.getID();
                stmt.executeUpdate(sbdb.modQuery(sql));
            }
        }
        // Chart templates reach this point without the checks above and go straight to their own
        // delete.
        templ.delete(sbdb);

        // Containers are told after the database delete. Blocks are reported with false as the
        // second argument, whereas refreshBlocks passes true for deletions it finds in the
        // database.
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
            // Cache removal runs last. A child block is never in blocksByID, so for a child these
            // removals change nothing.
            synchronized (blocksByID) {
                blocksByID.remove(templ.getID());
            }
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

    public void deleteBlockChild(BlockTemplateParent parent, int wellID) throws SQLException, SBException, SBPermissionException {
        // The child is detached in memory before its database delete runs. A missing child throws
        // NullPointerException naming the well ID.
        BlockTemplateChild child = parent.removeChild(wellID);
        if (child == null) {
            throw new NullPointerException("No child block for wellID " + wellID);
        }
        child.delete(sbdb);
        for (ChartContainer c : chartContainers.keySet()) {
            c.blockWillBeDeleted(child.getID(), false);
        }
    }

    public void deleteRedundantBlockChildren(BlockTemplateParent parent) throws SQLException, SBException, SBPermissionException {
        // A child whose panel list equals the parent's adds nothing, and it is deleted through
        // deleteBlockChild, which also notifies containers.
        for (Integer wellID : parent.getChildWellIDs()) {
            BlockTemplateChild child = parent.getChild(wellID);
            if (child.getPanels().equals(parent.getPanels())) {
                Logger.getLogger(ChartManager.class.getName()).log(Level.INFO, "Deleting redundant child block template for well {0}", wellID);
                deleteBlockChild(parent, wellID);
            }
        }
    }

    public void resetBlockChildPanel(BlockTemplateParent parent, int wellID, int panelIndex) throws SQLException, SBException, SBPermissionException {
        // Puts the parent's occurrence at panelIndex into the list returned by child.getPanels().
        // For parent [A, B, C], child [A, X, C] and index 1, the list becomes [A, B, C], equals
        // the parent's, and the child is deleted. Otherwise only that one position is updated.
        PanelOcc parentPanelOcc = parent.getPanels().get(panelIndex);
        BlockTemplateChild child = parent.getChild(wellID);

        List<PanelOcc> childPanels = child.getPanels();
        PanelOcc realChildOcc = childPanels.get(panelIndex);
        childPanels.remove(panelIndex);
        childPanels.add(panelIndex, parentPanelOcc);

        if (parent.getPanels().equals(childPanels)) {
            deleteBlockChild(parent, wellID); //no changes after replacement - can delete block
        } else {
            //update child with new panel occurrences

            List<PanelOccUpdate> updates = BlockTemplate.createPanelOccUpdates(childPanels);
            // The update list is built from the child's list, and its entry at panelIndex is
            // swapped for one that maps the child's real occurrence to the parent's, so the
            // database change goes to the existing occurrence. updateRealPanelOcc runs only after
            // updatePanels returns.
            updates.remove(panelIndex);
            PanelOccUpdate toUpdate = new PanelOccUpdate(realChildOcc, parentPanelOcc);
            updates.add(panelIndex, toUpdate);
            child.updatePanels(sbdb, updates);
            toUpdate.updateRealPanelOcc();
        }

    }

    public void deleteCorrTemplate(CorrelationTemplate cTempl) throws SQLException, SBException, SBPermissionException {
        // Refuses while any chart still uses the template through a correlation occurrence. No
        // ChartContainer is called here; refreshCorrelations is the path that sends
        // corrTemplateWillBeDeleted.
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

        // Removed from both the ID map and the type list, because the two share instances.
        synchronized (corrTemplates) {
            corrTemplates.remove(cTempl.getID());
        }
        List list = corrByType.get(cTempl.getType());
        if (list != null) {
            list.remove(cTempl);
        }
    }

    public void deletePanelTemplate(int panelID) throws SQLException, SBException, SBPermissionException {
        // The whole deletion runs under the panelsByID lock. When connected, the template deletes
        // itself from the database; when disconnected, each cached block excludes the panel
        // instead. Containers are told before the cache entries are removed.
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

    public ModelProcess deleteCorrelationLinesLinkedToUnits(final List<IGDUnitBase> units) {
        // An empty list gives ModelProcess.emptyProcess(), which also keeps the SQL below from
        // getting an empty IN list.
        if (units.isEmpty()) {
            return ModelProcess.emptyProcess();
        }

        // The work is split into two phases. doDatabaseProcess finds the templates, runs each
        // template's database part at once and keeps the returned processes; doModelProcess later
        // runs their in-memory parts. doModelProcess finds nothing to do unless doDatabaseProcess
        // ran first.
        return new ModelProcess() {
            private final List<ModelProcess> affectedTemplateProcesses = new LinkedList<>();

            @Override
            @SuppressWarnings("ConvertToTryWithResources")
            public void doDatabaseProcess() throws SQLException {

                List<Integer> unitIDs = new LinkedList<>();
                List<Integer> lstratUnitIDs = new LinkedList<>();

                for (IGDUnitBase unit : units) {
                    // Lithostratigraphic units have their own line table, so their IDs are
                    // collected separately.
                    if (unit instanceof LithostratUnit) {
                        lstratUnitIDs.add(unit.getUnitID());
                    } else {
                        unitIDs.add(unit.getUnitID());
                    }
                }
                List<CorrelationTemplate> affectedCorrTemplates = new LinkedList<>(); //get list of correlation schemes with unit lines linked to these units
                Statement stmt = sbdb.getDatabase().createStatement();
                try {
                    // Each query runs only when its list has IDs, so no empty IN clause is sent.
                    // GROUP BY returns each template once per query.
                    if (!unitIDs.isEmpty()) {
                        String sql = "SELECT corrsch_id from " + sbdb.DBTableName("CHTLN_UNIT") + " l " + "WHERE l.igd_id in("
                                + StringUtils.join(unitIDs, ",") + ") " + "GROUP BY corrsch_id";
                        ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
                        while (rs.next()) {
                            // getCorrTemplate loads templates that are not yet cached, so every
                            // affected template is in memory before its process is built.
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
                        // The per-template processes reuse stmt, which is free because both
                        // ResultSets have been read by this point.
                        ModelProcess templProcess = templ.deleteLinesLinkedToUnits(units, sbdb, stmt);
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

    public ModelProcess deleteCorrelationLinesLinkedToSurfaces(final List<Surface> surfaces) {
        // The same two-phase pattern as for units, with a single line table for surfaces.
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
     * Deletable only when no inner panel uses the group as its group, highlight group or exclusion
     * group. A COUNT query yields one row, so the exception at the end marks a result the query is
     * not expected to produce.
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
     * Collects panels whose inner panels use the group in any of the three roles. GROUP BY and the
     * set each keep a panel once, and the panels are fetched after the Statement is closed.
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
     * Merges panels that use the set in an inner panel with panels that use it at panel level; the
     * set removes IDs found by both queries.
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

    /**
     * Lists groups that no inner panel uses directly or as highlight group, and that are not
     * members of any set used by a panel or an inner panel. The IS NOT NULL filters matter because
     * in SQL a NOT IN list containing a NULL matches no row. The result is sorted in TxGroup's
     * natural order.
     */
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
     * Each ID goes through getPanelTemplate, so an ID with no row adds null to the list.
     */
    private List<PanelTemplate> getPanelTemplates(Collection<Integer> panelIDs) throws SQLException, SBException {
        List<PanelTemplate> panels = new LinkedList<>();
        for (Integer id : panelIDs) {
            panels.add(getPanelTemplate(id));
        }
        return panels;
    }

    /**
     * Two checks are made, inner panels first and then panel-level references; a missing count row
     * counts as unused.
     */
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

    /**
     * Counts inner panels that use the group while their panel belongs to another project. Global
     * panels are stored with proj_id NULL, as the IS NULL filters elsewhere here show, and "NULL
     * <> n" is not true in SQL, so global panels never block the change. Group 12 used in a
     * project 3 panel with newProjID 5 gives a count of 1 and false.
     */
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

    /**
     * The same rule for a group set, checked on inner panels and then on panels that use the set
     * directly; either count above 0 refuses the change.
     */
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
     * Checks nine tables that can refer to the scheme and stops at the first positive count. Only
     * when all nine counts are 0 is the scheme deletable.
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

	/**
	 * One usage entry built by the get*Usages methods. type is a panel or correlation type, or a
	 * label string; what is the template or a description string; where says in which role the
	 * object is used.
	 */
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
	 * Runs one query per kind of reference and turns each row into a ChartOcc. The array index
	 * chooses the switch case, so the order of sql has to match the cases. Templates are fetched
	 * through their own getters, which use other Statements, so rs stays open.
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
				rs = stmt.executeQuery(sbdb.modQuery(sql[i]));
				while (rs.next()) {
					switch (i) {
					case 0:
					case 1:
						PanelTemplate panel = getPanelTemplate(rs.getInt("panel_id"));
						// Index 0 is a panel-level use and index 1 a header scheme on an inner
						// panel; only the where text differs.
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
						// Rows from the scheme preference table carry a location code. The two
						// known codes are shown as names, and any other value is shown as stored.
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
						// An overridden child block is reported under its parent's template. A
						// parent_id of 0 (NULL) means the row's own block is top-level.
						int blockID = parentID > 0 ? parentID : rs.getInt("block_id");
						BlockTemplate block = getBlockTemplate(blockID);
						String name = block.toString();
						if (block.getProjID() > 0) {
							name += " (" + sbdb.getProject(block.getProjID()) + ")";
						}
						// panel_no counts from 0 and is shown counting from 1: a stored 0 reads as
						// "panel number: 1".
						list.add(new ChartOcc("Well Block", name, "" + (parentID>0?"Overridden ":"") + "panel number: " + (rs.getInt("panel_no") + 1)));
					}
				}
			}
		}
		return list;
	}

	/**
	 * Only panels and inner panels refer to a composite standard here; the first positive count
	 * makes it undeletable.
	 */
	public static boolean checkDeleteCmpStd(SBdb sbdb, int stdID) throws SQLException {
		String[] sql = new String[2];
		sql[0] = "SELECT COUNT(panel_id) as c from " + sbdb.DBTableName("CHTPANL") + " WHERE std_id=" + stdID;
		sql[1] = "SELECT COUNT(panel_id) as c from " + sbdb.DBTableName("CHTPANLMBR") + " WHERE std_id=" + stdID;

		try (Statement stmt = sbdb.getDatabase().createStatement();) {
			ResultSet rs;
			for (String s : sql) {
				rs = stmt.executeQuery(sbdb.modQuery(s));
				if (rs.next() && rs.getInt("c") > 0) { // there are still chart
														// templates using the
														// comp standard
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Runs the same two queries as checkDeleteCmpStd but lists each referring panel instead of
	 * counting.
	 */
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
		// An empty unit list leaves both query slots null and the loop skips them, so the result
		// is empty.
		ArrayList<ChartOcc> list = new ArrayList<ChartOcc>();

		List<Integer> unitIDs = new LinkedList<Integer>();
		List<Integer> lstratUnitIDs = new LinkedList<Integer>();
		for (IGDUnitBase unit : units) {
			if (unit instanceof LithostratUnit) {
				lstratUnitIDs.add(unit.getUnitID());
			} else {
				unitIDs.add(unit.getUnitID());
			}
		}
		String queries[] = new String[2];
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
			// A null slot stands for a kind with no IDs and is skipped. A correlation template
			// that belongs to a project gets the project in brackets after its role.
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
		// Each correlation template that uses any of the surfaces is listed once because of the
		// GROUP BY.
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
		// Lists open tabs for a template as [name, user abbreviation] pairs. For charts and well
		// blocks the name is the well's name from the preference table; for scheme blocks it is
		// the tab's location. Any other template gives an empty list.
		List<String[]> list = new ArrayList<String[]>();
		String sql = null;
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
		// Charts and well blocks return here; only a scheme block goes on to the next query.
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
					// The same two location codes as in getIGDSchemeUsages are turned into names;
					// other values pass through unchanged.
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
		// Lists block tabs and then chart tabs opened on the well, limited to templates of projID,
		// each as [template description, user abbreviation].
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

	public int deleteTabs(int wellID, int projID) throws SQLException {
		// Containers are told before the rows are deleted. The result adds up the rows deleted by
		// both statements: two block tabs and one chart tab give 3.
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
			// The cut-off is exactly one day before now: run at noon, it takes panels created
			// before noon of the previous day.
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_YEAR, -1);
			Date oneDayAgo = cal.getTime();

			// check through invisible panels and delete them if nothing is using them
			String sql = "SELECT panel_id FROM " + sbdb.DBTableName("CHTPANL") + " WHERE isvisible='N' AND created < " + sbdb.DBDate(oneDayAgo) + " AND panel_id NOT IN (select panel_id from " + sbdb.DBTableName("CHTBLOCKMBR") + ")";
			// Selects invisible panels older than the cut-off that no block member row refers to.
			ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
			while (rs.next()) {
				// Each panel goes through deletePanelTemplate, which fetches it with its own
				// Statement, so the loop's rs is not closed by it.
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
		// Copies the editable properties of toCopy into new objects and stores a new template from
		// them. Unlike the other overload, there is no write check here.
		PanelProperties p = copyPanelProperties(toCopy.getEditableProp());
		return newPanelTemplate(name, comments, projID, p, visible);
	}

	public PanelTemplate addPanelTemplate(
			PanelType type,
			String name,
			String descr,
			int projID,
			PanelProperties properties, Object scheme,
			boolean visible)
			throws SQLException, SBException, SBPermissionException {
		// Write permission is checked before anything is built or stored.
		if (!SBRestrictable.canWrite(sbdb)) {
			throw new SBPermissionException(SBRestrictable.getDeniedReason(true));
		}
		PanelProperties p;
		if (properties != null) {
			// Given properties are used as they are, not copied, so the new template keeps the
			// caller's object.
			p = properties;
		} else {
			// there's danger of hogging the panel properties between multiple calls,
			// make a deep copy to leave the default as a template
			p = getDefaultPanelProperties(type);
			if (p == null) {
				// With no default template, a fresh builder is used; it takes the scheme object
				// only when the type needs one and scheme is not null.
				if (PanelType.requiresScheme(type) && scheme != null) {
					p = new PanelPropertiesBuilder(type, null)
					.schemeObject(scheme)
					.build(sbdb);
				} else {
					p = new PanelPropertiesBuilder(type, null)
					.build(sbdb);
				}
			}
			p = copyPanelProperties(p);
		}
		return newPanelTemplate(name, descr, projID, p, visible);
	}

	/**
	 * Check name of new template to see if one already exists with that name
	 */
	public boolean checkNewTemplateName(String name, TemplateType type, int projID) throws SQLException {
		try {
			// True when the name is free; the static overload reports a clash by throwing
			// InvalidFieldException.
			checkNewTemplateName(sbdb, name, type, projID);
			return true;
		} catch (InvalidFieldException ife) {
			return false;
		}
	}

	public static void checkNewTemplateName(SBdb sbdb, String name, TemplateType type, int projID) throws SQLException, InvalidFieldException {
		// The name is trimmed and compared upper-cased with the upper-cased descriptions, so "
		// Main " clashes with "MAIN". A null type means chart templates; the other types use their
		// own tables, filtered by type name.
		name = name.trim();
		String sql = "SELECT descr from ";
		if (type == null) {
			sql += sbdb.DBTableName("CHART") + " WHERE ";
		} else if (type instanceof PanelType) {
			sql += sbdb.DBTableName("CHTPANL") + " WHERE type=" + SB.DBString(((PanelType)type).name()) + " AND ";
		} else if (type instanceof BlockType) {
			sql += sbdb.DBTableName("CHTBLOCK") + " WHERE type=" + SB.DBString(((BlockType)type).name()) + " AND ";
		} else if (type instanceof CorrelationType) {
			sql += sbdb.DBTableName("CHARTCORR") + " WHERE corr_type=" + SB.DBString(((CorrelationType)type).name()) + " AND ";
		}
		// For a project, only names in that project or in global templates clash, so "Main" in
		// project 2 does not block "Main" in project 5. For project 0 or less, every template of
		// the kind is checked.
		sql += projID > 0 ? "(proj_id=" + projID + " OR proj_id IS NULL) AND " : "";
		sql += "ucase(descr)=?";
		// The name is bound as a parameter, so quotes inside it need no special handling.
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
		// The ID comes from sbdb.nextControl before storing. The template is stored and committed,
		// then cached and announced to containers. It starts as non-default, with a null audit and
		// acm 0.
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
		// Builds new objects from p's values. Analysts stored as names are resolved through this
		// manager's sbdb, a member block is rebuilt from its template, and each inner panel gets
		// copied properties and a copied filter.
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
		// Returns the properties of the first default among the visible panels of the type, or
		// null. That properties object is shared with the template, which is why addPanelTemplate
		// copies it.
		for (PanelTemplate t : getPanels(type)) {
			if (t.isDefaultTemplate()) {
				return t.getProperties();
			}
		}
		return null;
	}

	public PanelTemplate getDefaultPanelTemplate(PanelType type) throws SQLException, SBException, SBPermissionException {
		// When no default exists, one is created as a global, visible template named after the
		// type and marked default through updateDescr.
		for (PanelTemplate t : getPanels(type)) {
			if (t.isDefaultTemplate())
				return t;
		}
		// we could possibly be here if the database is incomplete, but
		// the application should continue and complete the database.
		System.out.println("Creating missing default template for: "+type);
		// Because this goes through addPanelTemplate, a user without write permission gets
		// SBPermissionException instead of a new default.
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
		// Reads panelsByID directly, so the panel must already be cached and must be a default;
		// the other panels of its type are checked in the visible list.
		PanelTemplate p = panelsByID.get(panelID);
		if (!p.isDefaultTemplate())
			throw new IllegalArgumentException("Panel '"+p+"' is not the default!");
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
		// Returns null when the template is already the default or is the current default.
		// getDefaultPanelTemplate creates a default when none exists.
		if (template.isDefaultTemplate())
			return null;
		PanelTemplate existingDefault = getDefaultPanelTemplate(template.getType());
		if (existingDefault==template)
			return null;
		// The finally block calls doRollback on every path: after the commit when both updates
		// succeed, and in place of it when one fails.
		try {
			if (existingDefault!=null) {
				existingDefault.updateDescr(sbdb, false);
			}
			template.updateDescr(sbdb, true);
			sbdb.commit();
		} finally {
			sbdb.doRollback();
		}
		// In-memory flags change only after the database work has succeeded; listeners are then
		// told about the new default.
		if (existingDefault!=null)
			existingDefault.setDefaultTemplate(false);
		template.setDefaultTemplate(true);
		for (PanelIsDefaultListener l : panelDefaultListeners.keySet()) {
			l.defaultTemplateChanged(template);
		}
		return existingDefault;
	}

	public void addPanelDefaultListener(PanelIsDefaultListener l) {
		// Held weakly, so a listener must stay strongly referenced elsewhere to keep receiving
		// calls.
		panelDefaultListeners.put(l, object);
	}

	/** convert ID to a String for a database query */
	static String getIDString(int ID) {
		// A positive ID gives its digits and anything else gives the SQL keyword NULL: 5 becomes
		// "5" and 0 becomes "NULL".
		if (ID > 0)
			return ""+ID;
		return "NULL";
	}

	public CorrelationTemplate getCorrTemplate(int templID) throws SQLException {
		// Lookup and load share the corrTemplates lock, so two threads asking for the same
		// uncached ID cause a single load.
		synchronized(corrTemplates) {
			if (corrTemplates.get(templID)==null)
				loadCorrTemplate(templID);
			return corrTemplates.get(templID);
		}
	}

	/**
	 * Throws on a duplicate ID. When the type list is loaded, it receives the template and is
	 * re-sorted so it keeps its order.
	 */
	private void putCorrTemplate(CorrelationTemplate templ) {
		synchronized(corrTemplates) {
			if (corrTemplates.put(templ.getID(), templ)!=null)
				throw new IllegalStateException("Corrupt correlation scheme mapping");
		}
		if (corrByType.get(templ.getType())!=null) {
			corrByType.get(templ.getType()).add(templ);
			Collections.sort(corrByType.get(templ.getType()));
		}
	}

	/**
	 * ID 0 marks an unstored template and is refused. Children return without being stored,
	 * because they live only inside their parent. A loaded type list receives the template and is
	 * re-sorted.
	 */
	private void putBlockTemplate(BlockTemplate templ) {
		if (templ.getID()==0)
			throw new IllegalArgumentException("Attempt to put template with ID 0: "+templ.getName());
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
		// Only visible panels join the type list, matching loadPanels' query. Unlike blocks and
		// correlations, the list is not re-sorted.
		if (templ.isVisible() && panelsByType.get(templ.getType())!=null)
			panelsByType.get(templ.getType()).add(templ);
	}

	private void putChartTemplate(ChartTemplate templ) {
		// Charts have no per-type list, so the ID map is the only cache to update.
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
		// newStoredInstance stores the template, and the commit follows before it is cached.
		CorrelationTemplate cTempl =
				CorrelationTemplate.newStoredInstance(sbdb, type, descr, comments, projID);
		sbdb.commit();
		putCorrTemplate(cTempl);
		return cTempl;
	}

	/** saves a new block template to the database */
	public void addBlockTemplate(BlockTemplate template) throws SQLException, InvalidFieldException, SBException {
		// Only unstored templates are accepted. putBlockTemplate rejects ID 0, so this depends on
		// store giving the template its ID. Nothing is committed here.
		if (template.getID()!=0)
			throw new IllegalArgumentException("Attempt to add stored block template");
		template.store(sbdb);
		putBlockTemplate(template);
	}

	/** saves a new chart template to the database */
	public void addChartTemplate(ChartTemplate template) throws SQLException, InvalidFieldException, SBException {
		// The same rule applies to charts: store must assign the ID before putChartTemplate sees
		// the template.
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
				// Only free occurrences (well ID 0) of WELL templates are checked. The chart's
				// blocks built from that template are scanned, and one without a well ends the
				// whole check at once, skipping any remaining occurrences.
				if (bOcc.getWellID()!=0 || getBlockTemplate(bOcc.getBlockID()).getType()!=BlockType.WELL)
					continue;
				for (ChartBlock b : chart.getBlocks()) {
					if (!(b instanceof WellBlock) || b.getTemplate().getID()!=bOcc.getBlockID())
						continue;
					if (b.getWell()==null)
						break CHECKTEMPL;
				}
				// the well block was removed from the template - force removal from
				// all charts
				for (ChartContainer c : chartContainers.keySet()) {
					c.templateWellBlockRemovedFromChart(chart.getTemplate().getID());
				}
				// The chart's tab preference rows are deleted right after the containers are told.
				String sql = "DELETE FROM "+sbdb.DBTableName("CHTPREF_CHT")
					+" WHERE chart_id="+chart.getTemplate().getID();
				try (Statement stmt = sbdb.getDatabase().createStatement();) {
					stmt.executeUpdate(sbdb.modQuery(sql));
				}
			}
		for (ChartBlock block : chart.getBlocks()) {
			if (!block.hasLocalChanges())
				continue;
			// For each block with local changes, a template that already has a parent goes to
			// updateBlockTemplate; otherwise TemplateFactory.createChildTemplate makes a child
			// template for the block's well. The chart template itself is updated last.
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
		// Only child block templates are accepted.
		if (!(block.getTemplate() instanceof BlockTemplateChild))
			throw new IllegalArgumentException("This method is for updating child blocks");
		BlockTemplateChild childTemplate = (BlockTemplateChild) block.getTemplate();
		BlockTemplate parentBlockTemplate =
				childTemplate.getBlockTemplate(childTemplate.getParentID());
		List<SBPanel> panels = block.getPanels();
		List<PanelOcc> parentTemplatePanelOccs = parentBlockTemplate.getPanels();
		for (int i=0; i<panels.size(); i++) {
			SBPanel panel = panels.get(i);
			PanelTemplate t =
					block.getTemplate().getPanelTemplate(panel.getTemplateID());
			// Each panel is compared with its template by properties, and unchanged panels are
			// skipped.
			if (panel.getProperties().equals(t.getProperties()))
				continue; // no changes
			// just update if t belonged only to the child block template.
			// Else create new local panel
			if (parentTemplatePanelOccs.get(i).getPanelID()==t.getID()) {
				// we have to make a new template
				String descr = "Local to "+childTemplate.getType().getShortDescr()+" block template ["
						+childTemplate.getName()+"]";
				// Panels are matched to parent occurrences by index. When the child still uses the
				// parent's panel template at that position, a new invisible template named "Local
				// to ..." is created in the child's project and swapped in. With parent
				// occurrences [P10, P11], a changed panel 1 still on template 11 gets its own
				// copy, while a panel already on a template of its own, such as 25, is updated in
				// place instead.
				PanelTemplate newChildPanelTemplate = addPanelTemplate(panel.getPanelType(),
						descr, null, childTemplate.getProjID(), panel.getProperties(), null, false);
				block.replacePanel(panel, newChildPanelTemplate);
			}
			else {
				t.setEditableProp(panel.getProperties());
				t.update(sbdb);
			}
		}
		// The block template is written, committed, and its observers notified only after all
		// panels have been handled.
		block.updateTemplate(sbdb, false);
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
		// Moving to another project first asks the template whether that is allowed. copy then
		// creates an unstored copy, which is stored through addBlockTemplate or addChartTemplate
		// depending on its class.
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
		// A linear scan over the three standards of the type; returns null when none has the
		// scope.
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
		// Counts the table's rows for a project; project 0 or less counts global rows, selected as
		// proj_id IS NULL. ("CHTPANL", "panel_id", 3) counts the panels of project 3.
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
		// Returns quietly when no chart member row belongs to the project. Otherwise it lists the
		// chart names, one per line, and always throws.
		String sql = "SELECT count(*) AS n FROM "+sbdb.DBTableName("CHTMBR") +
			" WHERE proj_id="+projID;
		try (Statement stmt = sbdb.getDatabase().createStatement();) {
			ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
			if (rs.next()) {
				int n = rs.getInt("n");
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
		// Builds one or two counts from the tab preference tables: charts and well blocks give
		// users and wells, scheme blocks give users only (wells stay 0), and project blocks give
		// null. Both figures are row counts, not distinct counts, so three tab rows for two users
		// give the point (3, 3).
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
		usersql += templ.getID();
		if (wellsql!=null)
			wellsql = "SELECT COUNT(well_id) as nwells from "+wellsql+templ.getID();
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
		return new Point(nUsers, nWells);
	}

	public void addChartListener(ChartContainer listener) {
		// Held weakly, like the default listeners.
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
		// Each Boolean picks one of three actions for its kind: null leaves it alone, true deletes
		// its rows, and false detaches them by setting proj_id to NULL. All SQL is collected
		// first, and the checks that may throw run before any of it executes. Nothing is committed
		// here.
		assert(projID>0);
		Statement stmt = sbdb.getDatabase().createStatement();
		ArrayList<String> sql = new ArrayList<String>();
		// Rows that point at the project's charts are removed before the charts themselves.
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
			// The in-use check runs only when charts are kept (false). When charts are deleted
			// their occurrence rows go anyway, and when charts is null no check is made.
			if (deleteCharts!=null && !deleteCharts) {
				String query = "SELECT COUNT(b.block_id) as count FROM "+
				sbdb.DBTableName("CHARTCORR")+" b, "+sbdb.DBTableName("CHTCORROCC")+
				" m WHERE b.corrsch_id=m.corrsch_id AND b.proj_id="+projID;
				ResultSet rs = stmt.executeQuery(sbdb.modQuery(query));
				if (rs.next() && rs.getInt("count")>0)
					throw new InvalidFieldException("Can't delete correlations which occur in charts");
			}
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
			// Project blocks that occur in kept charts stop the whole operation before anything is
			// executed.
			if (deleteCharts!=null && !deleteCharts) {
				String query = "SELECT COUNT(b.block_id) as count FROM "+sbdb.DBTableName("CHTBLOCK")+" b, "+
				sbdb.DBTableName("CHTMBR")+" m WHERE b.block_id=m.block_id AND b.proj_id="+projID;
				ResultSet rs = stmt.executeQuery(sbdb.modQuery(query));
				if (rs.next() && rs.getInt("count")>0)
					throw new InvalidFieldException("Can't delete blocks which occur in charts");
			}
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
			// Panels still used by blocks are refused only when blocks are kept (false).
			if (deleteBlocks!=null && !deleteBlocks) {
				String query = "SELECT COUNT(p.panel_id) as count FROM "+sbdb.DBTableName("CHTPANL")
					+" p,"+sbdb.DBTableName("CHTBLOCKMBR")+" m WHERE m.panel_id=p.panel_id AND p.proj_id="+projID;
				ResultSet rs = stmt.executeQuery(sbdb.modQuery(query));
				if (rs.next() && rs.getInt("count")>0)
					throw new InvalidFieldException("Can't delete panels which occur in blocks");
			}
			sql.add("DELETE FROM "+sbdb.DBTableName("CHTPANLMBR")
					+" WHERE panel_id IN(SELECT panel_id FROM "+sbdb.DBTableName("CHTPANL")
					+" WHERE proj_id="+projID+")");
			sql.add("DELETE FROM "+sbdb.DBTableName("CHTPANL_BLKMBR")
					+" WHERE panel_id IN(SELECT panel_id FROM "+sbdb.DBTableName("CHTPANL")
					+" WHERE proj_id="+projID+")");
			sql.add("DELETE FROM "+sbdb.DBTableName("CHTPANL") +" WHERE proj_id="+projID);
		}
		// Detaching rewrites proj_id to NULL for every row of the kind in the project.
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
		try {
			// Statements run in the order they were added, so member rows go before the rows they
			// point at.
			for (String s : sql)
				stmt.executeUpdate(sbdb.modQuery(s));
		}
		finally {
			stmt.close();
		}
	}

    public void deleteProjectModel(int projID, Boolean deletePanels,
            Boolean deleteBlocks, Boolean deleteCharts, Boolean deleteCorr) {

        assert (projID > 0);

        // Applies the same flags to the caches: true drops matching templates, false makes them
        // global with setGlobal, and null leaves that kind alone. Removals are collected during
        // the scan and applied afterwards, because removing from a HashMap while iterating its
        // values throws ConcurrentModificationException.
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
                        // Blocks and charts are announced to containers before removal; panels and
                        // correlation templates are removed without a callback.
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

    public ChartTemplateBase[] getRecentTemplates() throws SQLException {

        // Takes up to five charts and five top-level blocks most recently updated by the current
        // user, merges them, sorts them with AuditComparator and returns the first five in an
        // array of length five. Two charts and one block give three entries followed by two nulls.
        String[] tables = new String[]{"CHART", "CHTBLOCK"};
        String[] idFields = new String[]{"chart_id", "block_id"};
        List<ChartTemplateBase> templates = new LinkedList<ChartTemplateBase>();
        Statement stmt = sbdb.getDatabase().createStatement();
        // A second Statement is needed because loadMbrs runs queries while rs from stmt is still
        // being read, and using stmt would close rs.
        Statement chtstmt = sbdb.getDatabase().createStatement();

        final int n = 5;
        try {
            for (int j = 0; j < tables.length; j++) {
                String sql = "SELECT " + idFields[j] + ",updated FROM " + sbdb.DBTableName(tables[j]) + " WHERE updated IS NOT NULL AND updater="
                        + sbdb.getUser().getId()
                        + ((j == 1 && sbdb.hasChartBlockWellID()) ? " AND parent_id IS NULL" : "")
                        + " ORDER BY updated DESC";
                ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
                for (int i = 0; rs.next() && i < n; i++) {
                    if (j == 0) {
                        ChartTemplate chartTemplate = getChartTemplate(rs.getInt(idFields[j]));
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

    public String getCanWrite(ChartTemplateBase templ) throws SQLException {
        // For a chart template, collects the names of writable member blocks and correlation
        // templates joined by ", "; any other template gives "". The last two characters are cut
        // off to drop the final separator, so "Block A, Corr B, " becomes "Block A, Corr B".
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
        // Searches go through the legacy cache held by this manager.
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
        // A converter is built per call from this manager and its database.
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

        // The four refresh steps share one Statement and run in this order: panels, blocks,
        // correlations, charts. Each step returns at once if its cache is empty.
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

        if (panelsByID.isEmpty()) {
            return;
        }

        List<PanelTemplate> templatesToBeUpdated = new LinkedList<PanelTemplate>();

        synchronized (panelsByID) {
            // The scan runs under the panelsByID lock and reads every panel's ID, type, default
            // flag and update stamp. Changed templates are only collected here and are refreshed
            // after the lock is released.
            String sql = "SELECT panel_id,type,isdefault,updated FROM "
                    + sbdb.DBTableName("CHTPANL");
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));

            HashSet<Integer> keys = new HashSet<Integer>();

            while (rs.next()) {
                int key = rs.getInt("panel_id");

                keys.add(key);

                PanelType type = PanelType.valueOf(rs.getString("type").trim());
                boolean isdefault = rs.getString("isdefault").charAt(0) == 'Y';
                if (isdefault && panelsByID.get(key) != null && !panelsByID.get(key).isDefaultTemplate()) {

                }
                Date time = rs.getTimestamp("updated");

                PanelTemplate panelForKey = panelsByID.get(key);

                if (panelForKey != null) { // We already have this template
                    // A cached panel is refreshed when its stamp is later than the cached one or
                    // its default flag differs. When it has just become default, the default
                    // listeners are told before the refresh.
                    if ((time != null && time.after(panelForKey.getUpdated()))
                            || (isdefault != panelForKey.isDefaultTemplate())) {

                        if (isdefault && !panelForKey.isDefaultTemplate()) {
                            for (PanelIsDefaultListener l : panelDefaultListeners.keySet()) {
                                l.defaultTemplateChanged(panelForKey);
                            }
                        }

                        // Add to the temporary collection of templates to be updated.
                        templatesToBeUpdated.add(panelForKey);
                    }
                } else { // We don't have this template yet
                    // An uncached panel is loaded only when its type list is already loaded, so
                    // types nobody has listed gain no entries. Containers hear of a loaded panel
                    // even if it is invisible.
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
            // Cached IDs missing from the table are the deleted ones; containers are told before
            // the entries are removed.
            deletedIDs.removeAll(keys);

            for (Integer panelID : deletedIDs) {
                for (ChartContainer c : chartContainers.keySet()) {
                    c.panelTemplateWillBeDeleted(panelID);
                }

                PanelTemplate deleted = panelsByID.get(panelID);
                panelsByID.remove(panelID);

                if (panelsByType.get(deleted.getType()) != null) {
                    panelsByType.get(deleted.getType()).remove(deleted);
                }
            }
        }

        // Update the templates that have to be updated:

        for (PanelTemplate panelTemplate : templatesToBeUpdated) {
            // refreshPanelTemplate may replace the cached object, so the notification uses
            // whatever panelsByID holds afterwards and is skipped if the ID is gone.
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
        // The panel is rebuilt from its row, and the cached object takes the new content through
        // refresh. If refresh throws IllegalArgumentException, the rebuilt object replaces the
        // cached one in panelsByID.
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
                    panel.refresh(temp);
                } catch(IllegalArgumentException ex) {
                    ex.printStackTrace();
                    synchronized (panelsByID) {
                        panelsByID.remove(panel.getID());
                        panelsByID.put(panelID, temp);
                    }
                }


            }
        }
    }

    private void refreshBlocks(Statement stmt) throws SQLException, SBException {
        // With nothing cached there is nothing to reconcile.
        if (blocksByID.isEmpty()) {
            return;
        }

        List<BlockTemplate> blockTemplatesToBeUpdated = new LinkedList<BlockTemplate>();

        // The scan runs under the blocksByID lock; updates are collected here and applied after
        // it.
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

                int parentID = 0;
                int wellID = 0;
                if (sbdb.hasChartBlockWellID()) {
                    parentID = rs.getInt("parent_id");
                    wellID = rs.getInt("well_id");
                }

                // Top-level IDs go to keys and child IDs to childKeys, because children are not in
                // blocksByID and are checked separately below.
                if (parentID == 0) {
                    keys.add(key);
                } else {
                    childKeys.add(key);
                }

                BlockTemplate blockTemplateForKey = blocksByID.get(key);

                // A child is looked up through its cached parent by well ID.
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
                        // An unknown top-level block is loaded only if its type list is loaded.
                        if (blocksByType.get(type) != null && parentID == 0) {
                            loadBlockTemplate(key);
                            newTemplate = blocksByID.get(key);
                        }
                    } else { // a child block, possibly of a parent not loaded yet

                        // For a child whose parent is not cached, the parent is loaded first,
                        // which also attaches its children. If the child is still missing, it is
                        // read on a separate Statement, because a query on stmt would close rs,
                        // which is still being read.
                        BlockTemplateParent parent = (BlockTemplateParent) blocksByID.get(parentID);
                        if (parent == null) {
                            loadBlockTemplate(parentID);
                            parent = (BlockTemplateParent) blocksByID.get(parentID);
                        }
                        newTemplate = parent.getChild(true, key);
                        if (newTemplate == null) {
                            String childSelectString = getBlockSelectString(sbdb)
                                    + " WHERE block_id="
                                    + key;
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
            // Cached top-level IDs missing from the table are removed from both caches, with
            // containers told first and true as the second argument.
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

            // Children are checked only when the table still has child rows. A cached child whose
            // ID is not among them is detached from its parent and announced as deleted.
            if (!childKeys.isEmpty()) {
                // Remove the children that have been deleted
                for (BlockTemplate blockTemplate : blocksByID.values()) {
                    BlockTemplateParent parent = (BlockTemplateParent) blockTemplate;
                    for (Integer wellID : parent.getChildWellIDs()) {
                        BlockTemplateChild child = parent.getChild(wellID.intValue());
                        if (!childKeys.contains(child.getID())) {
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
            // Updated templates are refreshed after the lock is released, and containers are told
            // that the template content has changed.
            refreshBlockTemplate(blockTemplate);

            // The blockTemplate might have updated content.

            for (ChartContainer c : chartContainers.keySet()) {
                c.templateDescrUpdated(blockTemplate);
            }
        }

    }

    private void refreshBlockTemplate(BlockTemplate block) throws SQLException, SBException {

        // The block is rebuilt from its own row and given its panels, and the cached object takes
        // the new content through refresh.
        int blockID = block.getID();
        String sql = getBlockSelectString(sbdb)
                + " WHERE block_id="
                + blockID;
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
        // With nothing cached there is nothing to reconcile.
        if (corrTemplates.isEmpty()) {
            return;
        }

        List<CorrelationTemplate> templatesToRefresh = new LinkedList<CorrelationTemplate>();

        // The same pattern as refreshPanels, under the corrTemplates lock: newer stamps are
        // collected, unknown templates of loaded types are loaded and announced, and vanished IDs
        // are announced through corrTemplateWillBeDeleted and removed.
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

        // Refreshing runs after the lock is released. Unlike panels and blocks, no
        // templateDescrUpdated call follows.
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
        // Loads a separate copy by ID and passes it to the cached template's refresh; the entry in
        // corrTemplates stays the same object.
        CorrelationTemplate updated = CorrelationTemplate.load(sbdb, primaryKey);
        template.refresh(updated);
    }

    /** Reloads updated chart templates and drops deleted ones.
     *
     * @param stmt Statement object to be used for the SQL query.
     */
    private void refreshCharts(Statement stmt) throws SQLException, SBException, IOException {
        // With nothing cached there is nothing to reconcile. Unlike the other kinds, charts
        // unknown to the cache are not loaded here; cached charts are only updated or dropped.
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

                // Only cached charts with a later update stamp are refreshed.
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
        // The select lacks chart_id because the ID is passed to createChartTemplateFromResultSet.
        // Members are loaded into the temporary copy before refresh hands its content to the
        // cached chart.
        int chartID = chart.getID();

        String sql = "SELECT descr,comments,proj_id,props,sch_id,header,"
                + "cht_key," + Audit.sqlFieldString() + ",acm FROM "
                + sbdb.DBTableName("CHART")
                + " WHERE chart_id=" + chartID;

        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));

            if (rs.next()) {
                ChartTemplate temp = createChartTemplateFromResultSet(chartID, rs);
                temp.loadMbrs(sbdb, stmt);

                chart.refresh(temp, sbdb);
            }
        }
    }

    /**
     * State carried between two calls of mergeTaxa. A first call with empty fields does the
     * database work and fills panelSet, corrTemplIDs and eventMatches; a second call with the
     * returned object applies the same merge to cached templates. The null tests decide which
     * phase runs, for panels and for correlation lines separately.
     */
    public static class TaxonMerge
    {
        HashSet<Integer> panelSet;
        HashSet<Integer> corrTemplIDs;
        HashMap<SBEvent, SBEvent> eventMatches = new HashMap<>();
    }

    public TaxonMerge mergeTaxa(Taxon donor, Taxon target, TaxonMerge taxonMerge) throws SQLException, SBException, SBPermissionException
    {
        // A null argument starts the database phase with fresh state.
        if (taxonMerge == null)
            taxonMerge = new TaxonMerge();

        String sql;
        ResultSet rs;

        if (taxonMerge.panelSet == null)
        {
            // Database phase for panels: records which panels have inner panels filtered on the
            // donor, then points those inner panels at the target. The in-memory phase below uses
            // the recorded IDs.
            try (Statement stmt = sbdb.getDatabase().createStatement())
            {
                sql = "SELECT DISTINCT panel_id FROM " + sbdb.DBTableName("CHTPANLMBR") + " WHERE spec_id=" + donor.getSpecID();
                rs = stmt.executeQuery(sbdb.modQuery(sql));
                taxonMerge.panelSet = new HashSet<>();
                while (rs.next())
                {
                    taxonMerge.panelSet.add(rs.getInt("panel_id"));
                }

                sql = "UPDATE " + sbdb.DBTableName("CHTPANLMBR") + " SET spec_id=" + target.getSpecID() + " WHERE spec_id=" + donor.getSpecID();
                stmt.executeUpdate(sbdb.modQuery(sql));
            }
        }
        else
        {
            // In-memory phase: only panels already cached are changed; uncached ones are not
            // touched.
            for (Integer panelID : taxonMerge.panelSet)
            {
                if (panelsByID.get(panelID) != null) //loaded in memory
                {
                    PanelTemplate templ = getPanelTemplate(panelID);
                    templ.mergeTaxa(donor, target);
                }
            }
        }

        // Correlation lines follow the same rule: null means the database phase.
        if (taxonMerge.corrTemplIDs == null)
        {
            taxonMerge.corrTemplIDs = new HashSet<>();

            try (Statement stmt = sbdb.getDatabase().createStatement())
            {
                //get templates containing taxon-derived events
                sql = "SELECT corrsch_id FROM " + sbdb.DBTableName("CHTLN_EV") + " WHERE ev_id IN" +
                        "(SELECT ev_id FROM " + sbdb.DBTableName("EVENTDIC") + " WHERE spec_id=" + donor.getSpecID() + ")";
                rs = stmt.executeQuery(sbdb.modQuery(sql));
                while (rs.next())
                {
                    taxonMerge.corrTemplIDs.add(rs.getInt("corrsch_id"));
                }

                //if no correlation templates with taxon/event
                if (taxonMerge.corrTemplIDs.isEmpty())
                    return taxonMerge;

                //get template events from both donor and target taxon
                List<SBEvent> donorEvents = sbdb.getSBEvents(donor.getSpecID());
                List<SBEvent> targetEvents = sbdb.getSBEvents(target.getSpecID());

                // Each donor event is matched with the first target event of the same name,
                // ignoring case. When the donor event is named after the donor taxon, a target
                // event named after the target taxon also matches.
                for (SBEvent donorEvent : donorEvents)
                {
                    SBEvent foundTarget = null;

                    boolean donorNameIsTaxonName = false;
                    if (donor.toString(false, false).equalsIgnoreCase(donorEvent.getName()))
                        donorNameIsTaxonName = true;

                    for (SBEvent targetEvent : targetEvents)
                    {
                        if (targetEvent.getName().equalsIgnoreCase(donorEvent.getName()))
                        {
                            foundTarget = targetEvent;
                            break;
                        }
                        else if (donorNameIsTaxonName && target.toString(false, false).equalsIgnoreCase(targetEvent.getName()))
                        {
                            foundTarget = targetEvent;
                            break;
                        }
                    }

                    if (foundTarget != null)
                    {
                        // if corr templates (co-occurrences/original lines) using both events and event type
                        sql = "SELECT count(1) as count, corrsch_id, ev_type FROM " + sbdb.DBTableName("CHTLN_EV") +
                                " WHERE ev_id=" + donorEvent.getEvID() + " or ev_id=" + foundTarget.getEvID() + " GROUP BY corrsch_id, ev_type";
                        // Counts, per template and event type, the line rows holding either event;
                        // a count above 1 means both events share that template and type. In
                        // template 8, with rows for both events under one type, the donor's row is
                        // deleted; in template 9, with only the donor's row, that row is pointed
                        // at the target by the update that follows.
                        rs = stmt.executeQuery(sbdb.modQuery(sql));

                        // One entry per template and ev_type with count greater than 1, so the
                        // donor's row goes under every ev_type that also holds the target.
                        List<Map.Entry<Integer, SBEvent.EventType>> deletions = new ArrayList<>();

                        while (rs.next())
                        {
                            int count = rs.getInt("count");
                            if (count > 1)
                            {
                                int templID = rs.getInt("corrsch_id");
                                SBEvent.EventType evType = SBEvent.EventType.valueOf(rs.getString("ev_type"));
                                deletions.add(new java.util.AbstractMap.SimpleEntry<>(templID, evType));
                            }
                        }

                        if (!deletions.isEmpty())
                        {
                            // delete entries in CHTLN_EV - original line
                            for ( Map.Entry<Integer, SBEvent.EventType> entry : deletions )
                            {
                                sql = "DELETE FROM " + sbdb.DBTableName("CHTLN_EV") +
                                        " WHERE ev_id=" + donorEvent.getEvID() + " AND corrsch_id=" + entry.getKey() + " AND ev_type=" + SB.DBString(entry.getValue().name());
                                stmt.executeUpdate(sbdb.modQuery(sql));
                                System.out.println("deleted correlation line co-occurrence: " + donorEvent + " " + entry.getValue() + "/" + entry.getKey());
                            }
                        }

                        // merge donor event to target
                        sql = "UPDATE " + sbdb.DBTableName("CHTLN_EV") + " SET ev_id=" + foundTarget.getEvID() + " WHERE ev_id=" + donorEvent.getEvID();
                        // Runs after the deletions, so only donor rows without a target twin
                        // remain to be repointed.
                        stmt.executeUpdate(sbdb.modQuery(sql));

                        // The pair is recorded for the in-memory phase.
                        taxonMerge.eventMatches.put(donorEvent, foundTarget);
                    }
                }
            }

            return taxonMerge;
        }
        else
        {
            // In-memory phase: each recorded donor and target pair is merged into every recorded
            // template that is cached.
            for (SBEvent donorEvent : taxonMerge.eventMatches.keySet())
            {
                for (Integer corrTemplID : taxonMerge.corrTemplIDs)
                {
                    CorrelationTemplate templ = corrTemplates.get(corrTemplID);
                    if (templ != null)
                        templ.mergeEvents(donorEvent, taxonMerge.eventMatches.get(donorEvent));
                }
            }
            return taxonMerge;
        }
    }

    /**
     * make modifications to correlation lines due to event correlation merge/split
     * NOTE: this is ONLY for in-memory corr templates
     * @param donor event merged away
     * @param target event that replaces the donor
     */
    public void mergeEventCorrelationLines( SBEvent donor, SBEvent target )
    {
        // Walks every cached correlation template; templates that are not cached are not touched.
        for (CorrelationTemplate templ : corrTemplates.values())
        {
            if (templ != null)
            {
                templ.mergeEvents(donor,target);
            }
        }
    }

    public void unloadEventCorrelationLines( SBEvent event )
    {
        for (CorrelationTemplate templ : corrTemplates.values())
        {
            if (templ != null)
            {
                // Each cached correlation template drops what it holds for the event through
                // unloadEvent.
                templ.unloadEvent(event);
            }
        }
    }

    boolean isConnected()
    {
        return sbdb.isConnected();
    }

    public static void copyToWs(ChartManager dbCM, ChartManager wsCM, Chart chart,
                                 Set<Integer> dataTypes) throws SQLException, SBException {
        // The first manager must be connected and the second not; these checks run only with
        // assertions enabled.
        if (!$assertionsOff && !dbCM.sbdb.isConnected())
            throw new AssertionError();
        if (!$assertionsOff && wsCM.sbdb.isConnected())
            throw new AssertionError();

        for (ChartBlock block : chart.getBlocks()) {
            for (Well dbWell : block.getWells()) {
                // Each well of each block is copied into the workspace. Cores are filled when
                // depth or cuttings correction is on, and TVD data is filled for TVD and
                // subsidence scales, which also adds a code to the caller's dataTypes set that
                // writeXML later receives.
                WsWell wsWell = wsCM.sbdb.addWellToWorkspace(dbWell);
                if (chart.getProperties().correctDepths || chart.getProperties().correctCuttings)
                    wsWell.fillCores(null, null, true);
                switch (block.getProp().getScaleType())
                {
                    case TVD:
                    case SUBSIDENCE:
                        wsWell.fillTVD(false);
                        dataTypes.add(25);
                        break;
                    default:break;
                }
                wsWell.getHeader().fillAuditWorkspace(dbCM.sbdb, wsCM.sbdb);
            }
            // Well data is filled for each block, and the block's interpretation is copied only if
            // the workspace lacks it.
            block.fillWorkspaceWellData(wsCM.sbdb, dataTypes);
            if (wsCM.sbdb.getInterp(block.getInterpID()) == null)
                wsCM.sbdb.fillInterp(dbCM.sbdb.getInterp(block.getInterpID()));
        }

        if (chart.getTemplate() != null)
        {
            // The workspace chart is built from the database template but with project 0 and acm
            // 0, keeping the database ID. Its scheme, users, blocks and correlation templates are
            // copied into the workspace first.
            ChartTemplate dbChartTempl = dbCM.getChartTemplate(chart.getTemplate().getID());
            if (dbChartTempl.getSchID() > 0 && wsCM.sbdb.getIGDScheme(dbChartTempl.getSchID()) == null)
            {
                wsCM.sbdb.addIGDScheme( IGDScheme.copyToWorkspace(wsCM.sbdb, dbCM.sbdb.getIGDScheme(dbChartTempl.getSchID())));
            }
            ChartTemplate wsChartTempl = new ChartTemplate(wsCM, dbChartTempl.getID(), dbChartTempl.getName(), dbChartTempl.getComments(), 0, dbChartTempl.getProperties(), dbChartTempl.getSchID(), dbChartTempl.getHeaderProperties(), dbChartTempl.getKeyProperties(), dbChartTempl.getAuditCopy(), 0);
            wsCM.sbdb.fillUser(dbCM.sbdb, dbChartTempl.getCreator());
            wsCM.sbdb.fillUser(dbCM.sbdb, dbChartTempl.getModifier());
            for (ChartTemplate.BlockOcc occ : dbChartTempl.getBlocks())
            {
                copyToWs(dbCM, wsCM, occ.getBlockID());
                wsChartTempl.addOcc(new ChartTemplate.BlockOcc(occ.getBlockID(), occ.getWellID(), occ.getProjID(),
                        occ.getInterpID(), occ.getProps(), occ.getCaption()));
            }
            for (CorrTemplateOcc occ : dbChartTempl.getCorrOccs())
            {
                // A correlation template already in the workspace is reused; others are copied and
                // cached there.
                if (wsCM.corrTemplates.get(occ.getCorrschID()) == null)
                    wsCM.putCorrTemplate(CorrelationTemplate.copyToWorkspace(wsCM.sbdb, dbCM.sbdb, dbCM.getCorrTemplate(occ.getCorrschID())));
                wsChartTempl.addOcc(occ.copy());
            }
            for (CorrStdOcc occ : dbChartTempl.getCorrStdOccs())
            {
                if (occ.getSchID() > 0)
                    wsCM.sbdb.fillIGDScheme(dbCM.sbdb, occ.getSchID());
                wsChartTempl.addOcc(occ.copy());
            }

            wsCM.putChartTemplate(wsChartTempl);
        }
        else
        {
            // Without a chart template, only the block templates of the chart's blocks are copied.
            for (ChartBlock block : chart.getBlocks())
                if (block.getTemplate() != null)
                    copyToWs(dbCM, wsCM, block.getTemplate().getID());
        }
    }

    public static void copyToWs( ChartManager dbCM, ChartManager wsCM, int blockTemplateID ) throws SQLException, SBException
    {
        if (!$assertionsOff && !dbCM.sbdb.isConnected())
            throw new AssertionError();
        if (!$assertionsOff && wsCM.sbdb.isConnected())
            throw new AssertionError();

        // Templates already copied are skipped, which also avoids repeated copies when several
        // charts share a block.
        if (wsCM.blocksByID.get(blockTemplateID) != null)
            return;

        BlockTemplate blockTemplate = dbCM.getBlockTemplate(blockTemplateID);
        BlockTemplate copy = TemplateFactory.newBlockTemplateForWorkspace(wsCM, blockTemplate);
        wsCM.sbdb.fillUser(dbCM.sbdb,blockTemplate.getCreator());
        wsCM.sbdb.fillUser(dbCM.sbdb,blockTemplate.getModifier());

        // Each panel occurrence brings its panel template, scheme and interpretation into the
        // workspace before the occurrence itself is copied.
        for (PanelOcc occ : blockTemplate.getPanels())
        {
            if (wsCM.panelsByID.get(occ.getPanelID()) == null)
                copyToWs(dbCM, wsCM, dbCM.getPanelTemplate(occ.getPanelID()));
            if (occ.getSchID() > 0)
                wsCM.sbdb.fillIGDScheme(dbCM.sbdb, occ.getSchID());
            if (occ.getInterpID() != null)
                wsCM.sbdb.fillInterp(dbCM.sbdb.getInterp(occ.getInterpID()));

            copy.addPanel(new PanelOcc(occ.getPanelID(), occ.getInterpID(),
                    occ.getCaption(), occ.getSubCaption(), occ.getCapOrient(), occ.getSchID()));
        }

        // The copy is cached only after all its panels are in place.
        wsCM.putBlockTemplate(copy);
    }

    public static void copyToWs( ChartManager dbCM, ChartManager wsCM, PanelTemplate panelTemplate ) throws SQLException, SBException
    {
        // Requires the template to be the instance cached by dbCM; a template from anywhere else
        // is refused.
        if (wsCM.panelsByID.get(panelTemplate.getID()) != null)
            return;
        if (dbCM.getPanelTemplate(panelTemplate.getID()) != panelTemplate)
            throw new IllegalArgumentException("Panel to copy to workspace does not belong to db chart manager");

        PanelProperties p = panelTemplate.getProperties();

        // Every object the properties point at is copied first: age curve, analysts, composite
        // standard, environment scheme, scheme, group set, member block and log definitions.
        if (p.getAgeCurveID() > 0) wsCM.sbdb.fillAgeCurve(dbCM.sbdb, p.getAgeCurveID());
        if (p.getAnalystList() != null)
        {
            for (Object o : p.getAnalystList())
            {
                if (o instanceof String)
                    wsCM.sbdb.fillUser(dbCM.sbdb, dbCM.sbdb.getUser((String)o).getUsrID());
                //any other entry is expected to be a Userdef
                else
                    wsCM.sbdb.fillUser(dbCM.sbdb,((Userdef)o).getUsrID());
            }
        }
        if (p.getCmpStdID() > 0 && wsCM.sbdb.getCompositeStandard(p.getCmpStdID()) == null)
        {
            wsCM.sbdb.fillCompositeStandard(dbCM.sbdb.getCompositeStandard(p.getCmpStdID()));
        }
        if (p.getEnvSchID() > 0 && wsCM.sbdb.getEnvScheme(p.getEnvSchID()) == null)
        {
            try {
                wsCM.sbdb.addEnvScheme(EnvScheme.createCopy(dbCM.sbdb.getEnvScheme(p.getEnvSchID()), wsCM.sbdb));
            } catch (SBPermissionException e) {
                // A permission failure while copying the environment scheme is rethrown as an
                // unchecked exception.
                throw new RuntimeException("Unexpected Permission Exception",e);
            }
        }
        if (p.getIGDSchemeID() > 0 && wsCM.sbdb.getIGDScheme(p.getIGDSchemeID()) == null)
        {
            wsCM.sbdb.addIGDScheme( IGDScheme.copyToWorkspace(wsCM.sbdb, dbCM.sbdb.getIGDScheme(p.getIGDSchemeID())));
        }
        if (p.getGrpSetID() > 0 && wsCM.sbdb.getTxGroupSet(p.getGrpSetID()) == null)
        {
            wsCM.sbdb.fillTxGroupSet(dbCM.sbdb, p.getGrpSetID());
        }
        //synSchID is not copied to the workspace
        if (p.getSynSchID() > 0)
        {
        }

        // The member block must be in the workspace before copyPanelProperties runs below, because
        // that call looks the block up through wsCM.
        if (p.getBlockMbrTemplateID() > 0 && wsCM.blocksByID.get(p.getBlockMbrTemplateID()) == null)
        {
            copyToWs(dbCM, wsCM, p.getBlockMbrTemplateID());
        }

        HashMap<String, String> logDefs = p.getLogDefs();
        if (logDefs != null)
        {
            for (Map.Entry<String,String> e : logDefs.entrySet())
            {
                // Only entries with a null value make the workspace fetch the log definition named
                // by the key.
                if (e.getValue() == null)
                    wsCM.sbdb.fillLogDef(dbCM.sbdb.getLogDef(e.getKey()));
            }
        }

        if (panelTemplate.isTaxonPanelTemplate())
        {

            PanelTaxonGroupProperties txProp = (PanelTaxonGroupProperties)p;
            if (txProp.getFilterCat() != null)
                for (Category category : txProp.getFilterCat())
                    wsCM.sbdb.fillCategory(dbCM.sbdb, category);

            PanelTaxonOcc pOcc;

            assert dbCM.sbdb.getDatabase() != null;
            // One database Statement is shared by the taxon copies of all inner panels and is
            // closed after the loop.
            Statement dbStmt = dbCM.sbdb.getDatabase().createStatement();

            for ( Iterator<PanelTaxonOcc> txIt = txProp.getInnerPanels().iterator(); txIt.hasNext(); )
            {
                pOcc = txIt.next();
                if ( pOcc.getFilterSpec() != null && wsCM.sbdb.getTaxon(pOcc.getFilterSpec().getSpecID()) == null)
                {
                    wsCM.sbdb.fillTaxon(dbCM.sbdb, dbStmt, pOcc.getFilterSpec());
                }
                if (pOcc.getFilterGroup() != null && wsCM.sbdb.getTxGroup(pOcc.getFilterGroup().getID()) == null)
                    wsCM.sbdb.fillTxGroup(dbCM.sbdb, pOcc.getFilterGroup().getID());
                if (pOcc.getFilterSet() != null && wsCM.sbdb.getTxGroupSet(pOcc.getFilterSet().getID()) == null)
                    wsCM.sbdb.fillTxGroupSet(dbCM.sbdb, pOcc.getFilterSet().getID());
                if (pOcc.getStdID() != null && wsCM.sbdb.getCompositeStandard(pOcc.getStdID()) == null)
                {
                    wsCM.sbdb.fillCompositeStandard(dbCM.sbdb.getCompositeStandard(pOcc.getStdID()));
                }

                if (pOcc.getProperties() instanceof PanelTaxonProperties)
                {
                    PanelTaxonProperties prop = (PanelTaxonProperties)pOcc.getProperties();
                    IGDScheme hdrScheme = (IGDScheme)prop.getProperty(47);
                    if (hdrScheme != null && wsCM.sbdb.getIGDScheme(hdrScheme.getID()) == null)
                    {
                        wsCM.sbdb.addIGDScheme( IGDScheme.copyToWorkspace(wsCM.sbdb, hdrScheme));
                    }
                    if (prop.getExclGrpID() != null && wsCM.sbdb.getTxGroup(prop.getExclGrpID()) == null)
                        wsCM.sbdb.fillTxGroup(dbCM.sbdb, prop.getExclGrpID());
                    TxGroup highlightGroup = (TxGroup)prop.getProperty(44);
                    if (highlightGroup != null && wsCM.sbdb.getTxGroup(highlightGroup.getID()) == null)
                        wsCM.sbdb.fillTxGroup(dbCM.sbdb, highlightGroup.getID());
                    if (prop.getSubTypes() != null)
                        for (Integer subType : prop.getSubTypes())
                            wsCM.sbdb.fillSpecType(dbCM.sbdb, subType);
                }
            }
            dbStmt.close();
        }

        // Properties are copied through the workspace manager, which resolves analyst names
        // against the workspace database; that is why the users were filled in above.
        PanelProperties propCopy = wsCM.copyPanelProperties(panelTemplate.getProperties());

        // The copy keeps the database ID, name and visibility, but it is global, non-default and
        // has acm 0.
        PanelTemplate copy =
                new PanelTemplate(p.getPanelType(), panelTemplate.getID(),panelTemplate.isVisible(), panelTemplate.getName(), panelTemplate.getComments(),
                        false, propCopy, 0, panelTemplate.getAuditCopy(),0);
        // Creator and modifier are copied only when set; a zero is only reported on the console.
        if (panelTemplate.getCreator() > 0)
            wsCM.sbdb.fillUser(dbCM.sbdb,panelTemplate.getCreator());
        else
            System.out.println("Template creator audit record is zero in ChartManager.copyToWs");
        if (panelTemplate.getModifier() > 0)
            wsCM.sbdb.fillUser(dbCM.sbdb,panelTemplate.getModifier());
        else
            System.out.println("Template modifier audit record is zero in ChartManager.copyToWs");

        wsCM.putPanelTemplate(copy);
    }

    public static void writeXML(java.io.BufferedWriter out, SBdb db, ChartManager wsCM, java.util.List<File> files,
                                Set<Integer> dataTypes) throws IOException, SQLException, SBException {
        // The database manager must be connected and the workspace manager not; this is checked
        // only with assertions on.
        if (!$assertionsOff && !db.isConnected())
            throw new AssertionError();
        if (!$assertionsOff && wsCM.sbdb.isConnected())
            throw new AssertionError();

        //write the workspace data ahead of the chart templates
        wsCM.sbdb.writeXML(out,dataTypes,db,files,false);

        // When the export is limited to one user whose abbreviation exists in the workspace, that
        // user's ID is passed to every writeXML call; otherwise 0 is passed.
        int singleUserID = 0;
        if (db.getExportSingleUser(false) && !db.getExportSingleUserAbr(false).isEmpty())
        {
            String abr = db.getExportSingleUserAbr(false);
            if (abr != null && !abr.isEmpty() && wsCM.sbdb.getUser(abr) != null)
                singleUserID = wsCM.sbdb.getUser(abr).getUsrID();
        }

        // The section element is indented by 3, each template element by 6, and its content by 9.
        int ind = 3;
        String indent1 = SB.getXMLIndent(ind);
        out.write(indent1 + "<ChartTemplates>\n");
        ind += 3;
        String indent = SB.getXMLIndent(ind);

        // Panels, blocks, correlation templates and charts are written in that order, each wrapped
        // in an element carrying its ID.
        for (PanelTemplate panel : wsCM.panelsByID.values())
        {
            out.write(indent + "<PanelTemplate PanelID=\"" + panel.getID() + "\" Type=\"" + panel.getType().name() + "\">\n");
            panel.writeXML(out, ind+3, wsCM.sbdb, singleUserID);
            out.write(indent + "</PanelTemplate>\n");
        }
        for (BlockTemplate block : wsCM.blocksByID.values())
        {
            out.write(indent + "<BlockTemplate BlockID=\"" + block.getID() + "\" Type=\"" + block.getType().name() + "\">\n");
            block.writeXML(out, ind+3, wsCM.sbdb, singleUserID);
            out.write(indent + "</BlockTemplate>\n");
        }
        for (CorrelationTemplate corr : wsCM.corrTemplates.values())
        {
            out.write(indent + "<CorrelationTemplate CorrelationID=\"" + corr.getID() + "\">\n");
            corr.writeXML(out, ind+3, singleUserID);
            out.write(indent + "</CorrelationTemplate>\n");
        }
        for (ChartTemplate chart : wsCM.charts.values())
        {
            out.write(indent + "<Chart ChartID=\"" + chart.getID() + "\">\n");
            chart.writeXML(out, ind+3, wsCM.sbdb, singleUserID);
            out.write(indent + "</Chart>\n");
        }
        out.write(indent1 + "</ChartTemplates>\n");

        // Writes the document's closing root tag and closes the writer, so nothing can be added to
        // out afterwards.
        out.write("</StrataBugs>\n");
        out.flush();
        out.close();
    }

    /**
     * Chooses how copyToDBpanel stores panels. ASIS keeps each panel's visibility, SIMILAR reuses
     * a matching database panel where one exists and otherwise stores like ASIS, and DECOUPLE
     * stores every panel invisible. toString gives the text to show.
     */
    public enum PANEL_STORE_OPTION {

        ASIS("Import all panel templates as-is"),
        SIMILAR("Use similar panel templates where possible"),
        DECOUPLE("Save all panels as decoupled templates");

        private final String descrip;

        PANEL_STORE_OPTION(String descrip) {this.descrip = descrip;}

        @Override
        public String toString() {return descrip;}

    };

    public void parseXMLDocument(Document xmlDocument, Set<Integer> dataTypes, ZipFile zip, String forceplotimagedir, int projID, List<SBException> warnings) throws SBException, SQLException, ParseException, FileNotFoundException, IOException {

        // Workspace data is parsed first, with project 0, before any template.
        sbdb.parseXMLDocument(xmlDocument, dataTypes, zip, forceplotimagedir, 0, warnings);

        Iterator<?> i;
        Element el;

        i = xmlDocument.getDescendants(new ElementFilter("BlockTemplate"));
        while (i.hasNext()) {
            el = (Element)i.next();
            // Block templates are parsed with project 0, while panels, correlation templates and
            // charts receive projID.
            BlockTemplate templ = BlockTemplate.parseXML(this, sbdb, el, 0);
            putBlockTemplate(templ);
        }

        // Parse any panels belonging to clusters first

        for (BlockTemplate bTempl : blocksByID.values()) {

            // Panels of scheme blocks are parsed before the remaining panels. Each is found by an
            // XPath query on its ID, such as "//PanelTemplate[@PanelID='42']", and skipped if
            // already cached.
            if (bTempl.getType() != BlockType.SCHEME) continue;

            for (int panelID : bTempl.getPanelIDs()) {

                if (panelsByID.get(panelID) != null) continue;

                String query
                    = "//PanelTemplate[" + "@PanelID"
                    + "='" + panelID + "']";

                XPathBuilder<Element> xpb;
                xpb = new XPathBuilder<>(query, Filters.element());
                XPathExpression<Element> xpe; xpe = xpb.compileWith(XPathFactory.instance());

                for (Element panelEl : xpe.evaluate(xmlDocument.getRootElement())) {
                    putPanelTemplate(PanelTemplate.parseXML(this, sbdb, panelEl, projID));
                }

            }        

        }

        // Parse any panels that haven't been parsed already

        i = xmlDocument.getDescendants(new ElementFilter("PanelTemplate"));

        while (i.hasNext()) {
            el = (Element)i.next();
            // A missing PanelID attribute makes parseInt throw NumberFormatException. Panels
            // parsed in the scheme pass are skipped here.
            int panelID = Integer.parseInt(el.getAttributeValue("PanelID"));
            if (panelsByID.get(panelID) != null) continue;
            putPanelTemplate(PanelTemplate.parseXML(this, sbdb, el, projID));
        }

        i = xmlDocument.getDescendants(new ElementFilter("CorrelationTemplate"));
        // Correlation templates and then charts go through putCorrTemplate and putChartTemplate,
        // which throw on a duplicate ID.
        while (i.hasNext()) {
            el = (Element)i.next();
            putCorrTemplate(CorrelationTemplate.parseXML(this, sbdb, el, projID));
        }

        i = xmlDocument.getDescendants(new ElementFilter("Chart"));
        while (i.hasNext()) {
            el = (Element)i.next();
            putChartTemplate(ChartTemplate.parseXML(this, sbdb, el, projID));
        }

    }

    static int parseInterpIDelement(SBdb ws, Element el) throws SQLException, SBException {

        // Reads the ID attribute and adds an interpretation with the element's description only if
        // the workspace lacks that ID; a name clash becomes SBException.
        int interpID = Integer.parseInt(el.getAttributeValue("ID"));

        if (ws.getInterp(interpID) == null) {
            try {
                ws.addInterp(el.getAttributeValue("Description"), interpID);
            }
            catch (InvalidFieldException ife) {
                throw new SBException(ife.getMessage());
            }
        }

        return interpID;

    }

    public boolean hasDataLoaded() {

        // For workspace managers only (asserted); returns true as soon as any of the four caches
        // holds something.
        assert !sbdb.isConnected();

        if (!panelsByID.isEmpty()) return true;
        if (!blocksByID.isEmpty()) return true;
        if (!corrTemplates.isEmpty()) return true;
        return !charts.isEmpty();

    }

    public boolean hasInterpOccs(Integer interpID) {

        assert !sbdb.isConnected();

        // Block panel occurrences without an interpretation are skipped, and with interpID null
        // any occurrence that has an interpretation counts. Chart block occurrences hold plain int
        // interp IDs, so with interpID null any of them counts.
        for (BlockTemplate block : blocksByID.values()) for (PanelOcc occ : block.getPanels()) {
            if (occ.getInterpID() == null) continue;
            if (interpID == null || Objects.equals(occ.getInterpID(), interpID)) return true;
        }
        for (ChartTemplate chart : charts.values()) for (ChartTemplate.BlockOcc occ : chart.getBlocks()) {
            if (interpID == null || occ.getInterpID() == interpID.intValue()) return true;
        }

        return false;

    }

    public boolean hasOccurrences(Object scheme) {

        assert !sbdb.isConnected();
        assert scheme != null;
        assert scheme instanceof IGDScheme
            || scheme instanceof CompositeStandard
            || scheme instanceof EnvScheme
            || scheme instanceof TxGroup
            || scheme instanceof TxGroupSet
            || scheme instanceof AgeCurve
            || scheme instanceof Taxon;

        // Schemes are matched on block panel occurrences first; then every cached panel is checked
        // for the object in the matching kind of reference.
        if (scheme instanceof IGDScheme) for (BlockTemplate block : blocksByID.values()) {
            for (PanelOcc occ : block.getPanels()) {
                if (occ.getSchID() > 0 && ((IGDScheme)scheme).getID() == occ.getSchID()) return true;
            }
        }

        for (PanelTemplate panel : panelsByID.values()) {

            if (scheme instanceof IGDScheme && panel.getProperties().getIGDSchemeID() == ((IGDScheme)scheme).getID()) return true;
            if (scheme instanceof CompositeStandard && panel.getProperties().getCmpStdID() == ((CompositeStandard)scheme).getID()) return true;
            if (scheme instanceof EnvScheme && panel.getProperties().getEnvSchID() == ((EnvScheme)scheme).getID()) return true;
            if (scheme instanceof TxGroupSet && panel.getProperties().getGrpSetID() == ((TxGroupSet)scheme).getID()) return true;
            if (scheme instanceof AgeCurve && panel.getProperties().getAgeCurveID() == ((AgeCurve)scheme).getCurveID()) return true;

            if (panel.isTaxonPanelTemplate()) {

                PanelTaxonGroupProperties txProp = (PanelTaxonGroupProperties)panel.getProperties();

                for (PanelTaxonOcc pOcc : txProp.getInnerPanels()) {
                    if (scheme instanceof CompositeStandard && pOcc.getFilterCmpStd() != null && pOcc.getFilterCmpStd().getID() == ((CompositeStandard)scheme).getID()) return true;
                    if (scheme instanceof TxGroup  && pOcc.getFilterGroup()  != null && pOcc.getFilterGroup() .getID() == ((TxGroup )scheme).getID()) return true;
                    if (scheme instanceof TxGroupSet   && pOcc.getFilterSet()    != null && pOcc.getFilterSet()   .getID() == ((TxGroupSet  )scheme).getID()) return true;
                    if (scheme instanceof Taxon        && pOcc.getFilterSpec()   != null && pOcc.getFilterSpec().getSpecID()== ((Taxon       )scheme).getSpecID()) return true;
                    if (pOcc.getProperties() instanceof PanelTaxonProperties) {
                        PanelTaxonProperties prop = (PanelTaxonProperties)pOcc.getProperties();
                        // Property values are compared with the scheme by identity, so only the
                        // same object counts, not an equal one.
                        if (prop.getProperty(47) == scheme) return true;
                        if (prop.getProperty(46) == scheme) return true;
                        if (prop.getProperty(3) == scheme) return true;
                    }
                }

            }

        }

        return false;

    }

    private void checkMatches(SBdb db) throws UnmatchedException, SQLException, SBException {

        // Must run on the workspace manager with a connected target. Every referenced object
        // without a link is collected into one exception thrown at the end, so the caller sees all
        // unmatched objects at once.
        if (sbdb.isConnected()) throw new IllegalStateException("Attempt to check matches in connected database");
        assert db.isConnected();

        UnmatchedException ex = new UnmatchedException();

        for (PanelTemplate panel : panelsByID.values()) {

            HashSet<Userdef> users = new HashSet<>();

            // Users come from the creator, the modifier and the analyst list, and the set keeps
            // each user once.
            if (panel.getCreator() > 0) users.add(sbdb.getUser(panel.getCreator()));
            if (panel.getModifier() > 0) users.add(sbdb.getUser(panel.getModifier()));

            PanelProperties p = panel.getProperties();

            if (p.getAnalystList() != null) for (Object o : p.getAnalystList()) {
                if (o instanceof String) users.add(sbdb.getUser((String)o));
                else users.add((Userdef)o);
            }

            for (Userdef user : users) if (user.getLink() == null) ex.addUnmatched(user);

            if (p.getAgeCurveID() > 0) if (sbdb.getAgeCurve(p.getAgeCurveID()).getLink() == null) ex.addUnmatched(sbdb.getAgeCurve(p.getAgeCurveID()));
            if (p.getCmpStdID()   > 0) if (sbdb.getCompositeStandard(p.getCmpStdID()).getLink() == null) ex.addUnmatched(sbdb.getCompositeStandard(p.getCmpStdID()));
            if (p.getEnvSchID()   > 0) if (sbdb.getEnvScheme(p.getEnvSchID()).getLink() == null) ex.addUnmatched(sbdb.getEnvScheme(p.getEnvSchID()));
            if (p.getIGDSchemeID() > 0) if (sbdb.getIGDScheme(p.getIGDSchemeID()).getLink() == null) ex.addUnmatched(sbdb.getIGDScheme(p.getIGDSchemeID()));
            if (p.getGrpSetID()   > 0) if (sbdb.getTxGroupSet(p.getGrpSetID()).getLink() == null) ex.addUnmatched(sbdb.getTxGroupSet(p.getGrpSetID()));
            if (p.getSynSchID()   > 0);

            HashMap<String, String> logDefs = p.getLogDefs();

            if (logDefs != null) for (Map.Entry<String, String> e : logDefs.entrySet()) {
                if (e.getValue() == null) if (sbdb.getLogDef(e.getKey()).getLink() == null) ex.addUnmatched(sbdb.getLogDef(e.getKey()));
            }

            if (panel.isTaxonPanelTemplate()) {

                PanelTaxonGroupProperties txProp = (PanelTaxonGroupProperties)p;

                for (PanelTaxonOcc pOcc : txProp.getInnerPanels()) {
                    if (pOcc.getFilterSpec()  != null) if (sbdb.getTaxon(pOcc.getFilterSpec().getSpecID()).getLink() == null) ex.addUnmatched(sbdb.getTaxon(pOcc.getFilterSpec().getSpecID()));
                    if (pOcc.getFilterGroup() != null) if (pOcc.getFilterGroup().getLink() == null) ex.addUnmatched(pOcc.getFilterGroup());
                    if (pOcc.getFilterSet()   != null) if (pOcc.getFilterSet().getLink()   == null) ex.addUnmatched(pOcc.getFilterSet());
                    if (pOcc.getStdID()       != null) if (sbdb.getCompositeStandard(pOcc.getStdID()).getLink() == null) ex.addUnmatched(sbdb.getCompositeStandard(pOcc.getStdID()));
                    if (pOcc.getProperties() instanceof PanelTaxonProperties) {
                        PanelTaxonProperties prop = (PanelTaxonProperties)pOcc.getProperties();
                        IGDScheme hdrScheme = (IGDScheme)prop.getProperty(47);
                        if (hdrScheme != null && hdrScheme.getLink() == null) ex.addUnmatched(hdrScheme);
                        TxGroup exclGroup = (TxGroup)prop.getProperty(3);
                        if (exclGroup != null && exclGroup.getLink() == null) ex.addUnmatched(exclGroup);
                    }
                }

            }
        }

        // Block creators and modifiers, and the interpretation and scheme of each panel
        // occurrence, must also be linked.
        for (BlockTemplate block : blocksByID.values()) {
            if (sbdb.getUser(block.getCreator()).getLink()  == null) ex.addUnmatched(sbdb.getUser(block.getCreator()));
            if (sbdb.getUser(block.getModifier()).getLink() == null) ex.addUnmatched(sbdb.getUser(block.getModifier()));
            for (PanelOcc pOcc : block.getPanels()) {
                if (pOcc.getInterpID() != null) { if (sbdb.getInterp(pOcc.getInterpID()).getLink() == null) ex.addUnmatched(sbdb.getInterp(pOcc.getInterpID())); }
                if (pOcc.getSchID()    >  0)    { if (sbdb.getIGDScheme(pOcc.getSchID()).getLink() == null)  ex.addUnmatched(sbdb.getIGDScheme(pOcc.getSchID())); }
            }
        }

        // Each correlation line reports its own object when it has no link.
        for (CorrelationTemplate corr : corrTemplates.values()) {
            for (CorrelationLine line : corr.getLineList()) {
                if (!line.hasLink()) ex.addUnmatched(line.getObject());
            }
        }

        for (ChartTemplate chart : charts.values()) {

            if (chart.getSchID() > 0) {
                IGDScheme sch = sbdb.getIGDScheme(chart.getSchID());
                if (sch.getLink() == null) ex.addUnmatched(sch);
            }

            for (CorrStdOcc csOcc : chart.getCorrStdOccs()) {
                if (csOcc.getSchID() > 0) {
                    IGDScheme sch = sbdb.getIGDScheme(csOcc.getSchID());
                    if (sch.getLink() == null) ex.addUnmatched(sch);
                }
            }

            for (ChartTemplate.BlockOcc bOcc : chart.getBlocks()) {
                // Wells used by chart block occurrences must be linked to database wells.
                if (bOcc.getWellID() > 0) {
                    WsWell wsWell = (WsWell)(Object)sbdb.getWell(bOcc.getWellID());
                    if (wsWell.getLink() == null) ex.addUnmatched(wsWell);
                }
            }
        }

        if (ex.hasUnmatched()) throw ex;

    }

    public static void copyToDb(ChartManager wsCM, ChartManager dbCM, int dbProjID, PANEL_STORE_OPTION panelStoreOption) throws SQLException, SBException, UnmatchedException {

        assert panelStoreOption != null;

        // checkMatches runs before anything is written, so unmatched objects abort the copy
        // without changing the database.
        wsCM.checkMatches(dbCM.sbdb);

        // Blocks go first and pull in their panels; remaining panels follow, then correlation
        // templates, then charts, which need the links made by the earlier steps. Each copy method
        // returns at once for an object that is already linked.
        try {

            // Store block templates

            for (BlockTemplate block : wsCM.blocksByID.values()) copyToDBblock(wsCM, dbCM, dbProjID, panelStoreOption, block.getID());

            // Store panel templates

            for (PanelTemplate panel : wsCM.panelsByID.values()) {
                copyToDBpanel(wsCM, dbCM, dbProjID, panelStoreOption, panel.getID());
            }

            // Store correlation templates

            for (CorrelationTemplate corr : wsCM.corrTemplates.values()) copyToDBcorr(wsCM, dbCM, dbProjID, corr.getID());

            // Store chart templates

            for (ChartTemplate chartTemplate : wsCM.charts.values()) copyToDBchart(wsCM, dbCM, dbProjID, chartTemplate.getID());

        }

        finally {

            // Links are cleared whether or not the copy succeeded, and orphaned invisible panels
            // are then removed from the database.
            wsCM.clearLinks();

            try {
                dbCM.deleteOrphanedInvisiblePanels();
            }
            catch (SBPermissionException pe) {
                // A permission failure during that cleanup is turned into SBException.
                throw new SBException("Unexpected permission exception deleting ophaned invisible panels", pe);
            }

        }

   }

    private void clearLinks() {

        // Only the workspace manager's links are cleared; a connected manager refuses.
        if (sbdb.isConnected()) throw new IllegalStateException("Attempt to clear links in database");

        for (BlockTemplate block : blocksByID.values()) block.setLink(null);

        for (PanelTemplate panel : panelsByID.values()) panel.setLink(null);

        for (CorrelationTemplate corr : corrTemplates.values()) corr.setLink(null);

        for (ChartTemplate chartTemplate : charts.values()) chartTemplate.setLink(null);

    }
    
//<editor-fold defaultstate="collapsed" desc="Panel Copy Methods">
    private static PanelTemplate copyToDBpanel(ChartManager wsCM, ChartManager dbCM, int dbProjID, PANEL_STORE_OPTION panelStoreOption, int panelID) throws SQLException, SBException
    {
        // An already linked panel returns its database copy, so panels shared by several blocks
        // are stored once.
        PanelTemplate wsPanel = wsCM.getPanelTemplate(panelID);
        if (wsPanel.getLink() != null)
            return wsPanel.getLink();
        // construct properties for database (link valued properties)
        PanelPropertiesBuilder builder = new PanelPropertiesBuilder(wsPanel.getType(), wsPanel.getProperties().getPropertiesString());
        // The builder starts from the workspace property string and receives database IDs for each
        // reference, looked up through the links that checkMatches verified.
        PanelProperties wsProperties = wsPanel.getProperties();
        if (wsProperties.getAgeCurveID() > 0)
            builder.ageCurveID(wsCM.sbdb.getAgeCurve(wsProperties.getAgeCurveID()).getLink().getCurveID());
        if (wsProperties.getAnalystList() != null)
            for (Object o : wsProperties.getAnalystList())
                if (o instanceof String)
                    builder.analyst(wsCM.sbdb.getUser((String) o).getLink());
                else
                    builder.analyst(((Userdef) o).getLink());
        if (wsProperties.getCmpStdID() > 0)
            builder.cmpStdID(wsCM.sbdb.getCompositeStandard(wsProperties.getCmpStdID()).getLink().getID());
        if (wsProperties.getEnvSchID() > 0)
            builder.envSchID(wsCM.sbdb.getEnvScheme(wsProperties.getEnvSchID()).getLink().getID());
        if (wsProperties.getIGDSchemeID() > 0)
            builder.schID(wsCM.sbdb.getIGDScheme(wsProperties.getIGDSchemeID()).getLink().getID());
        if (wsProperties.getGrpSetID() > 0)
            builder.grpSetID(wsCM.sbdb.getTxGroupSet(wsProperties.getGrpSetID()).getLink().getID());
        if (wsProperties.getSynSchID() > 0)
            assert false;
        if (wsProperties.getBlockMbrTemplateID() > 0)
        {
            // A member block not yet copied is stored first, and the database block is rebuilt
            // from its linked template.
            if (wsCM.getBlockTemplate(wsProperties.getBlockMbrTemplateID()).getLink() == null)
                copyToDBblock(wsCM, dbCM, dbProjID, panelStoreOption, wsProperties.getBlockMbrTemplateID());
            builder.mbrBlock(ChartFactory.createBlock(dbCM.sbdb, dbCM.getBlockTemplate(wsCM.getBlockTemplate(wsProperties.getBlockMbrTemplateID()).getLink().getID())));
        }
        HashMap<String, String> logDefs = wsProperties.getLogDefs();
        if (logDefs != null)
            for (Map.Entry<String, String> e : logDefs.entrySet())
            {
                String key = e.getKey();
                // map logdef for ws ID to db ID
                if (wsCM.sbdb.getLogDef(key) != null)
                {
                    // The key is replaced by the database log definition's abbreviation. When the
                    // stored value does not already start with it as its abbreviation field, the
                    // value is rewritten with the database abbreviation and title so key and value
                    // stay consistent.
                    key = wsCM.sbdb.getLogDef(key).getLink().getAbr();
                    // For a key whose linked abbreviation is "GRX", a value "GR;..." does not
                    // start with "GRX;" and is rewritten, while "GRX;..." is kept as it is.
                    if (e.getValue() != null && !e.getValue().startsWith(key + ";"))
                    {
                        LogDef wsLD = new LogDef(e.getValue());
                        LogDef dbLD = wsCM.sbdb.getLogDef(e.getKey()).getLink();
                        wsLD.update(dbLD.getAbr(), dbLD.getTitle());
                        e.setValue(wsLD.getProperties());
                    }
                }
                builder.logDef(key, e.getValue());
            }
        if (PanelType.isTaxonPanel(wsProperties.getPanelType()))
        {
            PanelTaxonGroupProperties pProps = (PanelTaxonGroupProperties)wsProperties;
            for (PanelTaxonOcc wsOcc : pProps.getInnerPanels())
                builder.innerPanel(PanelTaxonOcc.copyToDb(wsOcc, wsCM.sbdb, dbCM.sbdb));
        }
        PanelProperties newDbProperties = builder.build(dbCM.sbdb);
        PanelTemplate dbPanel = null;
        // SIMILAR has no break, so when no similar panel is found it falls through to the ASIS and
        // DECOUPLE branch, which stores a new panel because dbPanel is still null. Among similar
        // panels, one in dbProjID is preferred; otherwise the first one found is used.
        switch (panelStoreOption)
        {
            case SIMILAR:
                if (wsPanel.isVisible())// do not look for similar panels when a non-visible (automatic) panel is being copied
                {
                    List<PanelTemplate> similar = dbCM.findSimilar(newDbProperties, dbProjID);
                    if (!similar.isEmpty())
                    {
                        for (PanelTemplate s : similar)
                            if (s.getProjID() == dbProjID)
                            {
                                dbPanel = s;
                                System.out.println("Used similar panel: " + dbPanel.getName());
                                break;
                            }
                        if (dbPanel == null)
                        {
                            dbPanel = similar.get(0);
                            System.out.println("Used similar panel: " + dbPanel.getName());
                        }
                    }
                }
            case DECOUPLE:
            case ASIS:
                if (dbPanel == null)
                {
                    String name = wsPanel.getName();
                    // DECOUPLE stores the panel invisible; the other options keep the workspace
                    // visibility.
                    boolean isVisible = panelStoreOption.equals(PANEL_STORE_OPTION.DECOUPLE) ? false : wsPanel.isVisible();
                    if (isVisible)// do not uniquify name when a non-visible (automatic) panel is being copied
                    {
                        // Visible panels get a free name by trying "Name", then "Name (2)", "Name
                        // (3)" and so on until checkNewTemplateName accepts one.
                        for (int i = 2; !dbCM.checkNewTemplateName(name, wsPanel.getType(), dbProjID);
                                name = wsPanel.getName() + " (" + (i++) + ")")
                            ;
                    }
                    // Takes a new ID from nextControl; the panel is then stored, committed and
                    // cached in the database manager.
                    int ID = dbCM.sbdb.nextControl("CHTPANL", "PANEL_ID");
                    dbPanel = new PanelTemplate(wsPanel.getType(), ID, isVisible, name, wsPanel.getComments(), false, newDbProperties, dbProjID, new Audit(dbCM.sbdb, wsCM.sbdb, wsPanel.getAuditCopy()), 0);
                    dbPanel.store(dbCM.sbdb);
                    dbCM.sbdb.commit();
                    dbCM.putPanelTemplate(dbPanel);
                    System.out.println("Copied panel: " + dbPanel.getName());
                }
                break;
            default:
                assert false;
        }
        if (dbPanel == null)
            throw new SBException("Panel copy failed: " + wsPanel.getName());
        // Linking the workspace panel makes later references reuse this database panel.
        wsPanel.setLink(dbPanel);
        return dbPanel;
    }

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Block Copy Methods">
    private static void copyToDBblock(ChartManager wsCM, ChartManager dbCM, int dbProjID, PANEL_STORE_OPTION panelStoreOption, int blockID) throws SQLException, SBException
    {
        BlockTemplate wsBlock = wsCM.getBlockTemplate(blockID);
        // Already linked blocks are skipped. Each panel occurrence is rebuilt with database IDs:
        // the panel template (copied if needed), the interpretation and the scheme, all through
        // their links.
        if (wsBlock.getLink() != null)
            return;
        BlockTemplate dbBlock = TemplateFactory.newBlockTemplateForDatabase(dbCM, wsCM, wsBlock, dbProjID);
        for (PanelOcc wspOcc : wsBlock.getPanels())
        {
            PanelTemplate wsPanel = wsCM.getPanelTemplate(wspOcc.getPanelID());
            if (wsPanel.getLink() == null)
                copyToDBpanel(wsCM, dbCM, dbProjID, panelStoreOption, wsPanel.getID());
            int panelID = wsPanel.getLink().getID();
            Integer interpID = null;
            if (wspOcc.getInterpID() != null)
                interpID = wsCM.sbdb.getInterp(wspOcc.getInterpID()).getLink().getInterpID();
            int schID = 0;
            if (wspOcc.getSchID() > 0)
                schID = wsCM.sbdb.getIGDScheme(wspOcc.getSchID()).getLink().getID();
            dbBlock.addPanel(new PanelOcc(panelID, interpID, wspOcc.getCaption(), wspOcc.getSubCaption(), wspOcc.getCapOrient(), schID));
        }
        try
        {
            // The link is set only after store and commit succeed; an InvalidFieldException
            // becomes SBException.
            dbBlock.store(dbCM.sbdb);
            dbCM.sbdb.commit();
            dbCM.putBlockTemplate(dbBlock);
            wsBlock.setLink(dbBlock);
            System.out.println("Copied block: " + dbBlock.getName());
        } catch (InvalidFieldException ex)
        {
            throw new SBException(ex.getMessage(), ex);
        }
    }

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Correlation Copy Methods">
    private static void copyToDBcorr(ChartManager wsCM, ChartManager dbCM, int dbProjID, int corrID) throws SQLException, SBException
    {
        CorrelationTemplate wsCorr = wsCM.corrTemplates.get(corrID);
        if (wsCorr.getLink() != null)
            return;
        String name = wsCorr.getName();
        // Free names are tried as "Name", then "Name (1)", "Name (2)", and so on, counting from 1,
        // unlike panels.
        for (int i = 1; !dbCM.checkNewTemplateName(name, wsCorr.getType(), dbProjID); name = wsCorr.getName() + " (" + (i++) + ")")
        {
        }
        try
        {
            CorrelationTemplate dbCorr = CorrelationTemplate.copyToDB(wsCM.sbdb, dbCM.sbdb, wsCorr, name, dbProjID);
            dbCM.sbdb.commit();
            dbCM.putCorrTemplate(dbCorr);
        } catch ( InvalidFieldException | SBPermissionException ex )
        {
            throw new SBException(ex.getMessage(), ex);
        }
    }

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Chart Copy Methods">
    private static void copyToDBchart(ChartManager wsCM, ChartManager dbCM, int dbProjID, int chartID) throws SQLException, SBException
    {
        ChartTemplate ws = wsCM.charts.get(chartID);
        if (ws.getLink() != null)
            return;
        String name = ws.getName();
        // A null type checks chart names; a free name is found the same way as for correlation
        // templates.
        for (int i = 1; !dbCM.checkNewTemplateName(name, null, dbProjID); name = ws.getName() + " (" + (i++) + ")")
        {
        }
        int schID = 0;
        if (ws.getSchID() > 0)
            schID = wsCM.sbdb.getIGDScheme(ws.getSchID()).getLink().getID();
        // Stored first with ID 0 and an audit carried over from the workspace. It is then updated
        // with member occurrences whose IDs are all mapped through links: blocks, wells,
        // interpretations, correlation templates and standard schemes. A block occurrence with a
        // project gets dbProjID.
        ChartTemplate dbChart = new ChartTemplate(dbCM, 0, name, ws.getComments(), dbProjID, ws.getProperties(), schID, ws.getHeaderProperties(), ws.getKeyProperties(),
                                                  new Audit(dbCM.sbdb, wsCM.sbdb, ws.getAuditCopy()), 0);
        try
        {
            dbChart.store(dbCM.sbdb);
        } catch ( InvalidFieldException ex )
        {
            throw new SBException(ex.getMessage(), ex);
        }
        try
        {
            LinkedList<ChartTemplate.BlockOcc> blockOccCopies = new LinkedList<>();
            for (ChartTemplate.BlockOcc bOcc : ws.getBlocks())
            {
                blockOccCopies.add(new ChartTemplate.BlockOcc(wsCM.getBlockTemplate(bOcc.getBlockID()).getLink().getID(), 
                                        (bOcc.getWellID() > 0) ? ((WsWell) wsCM.sbdb.getWell(bOcc.getWellID())).getLink().getWellID() : 0, 
                                        (bOcc.getProjID() > 0) ? dbProjID : 0,
                                        wsCM.sbdb.getInterp(bOcc.getInterpID()).getLink().getInterpID(), bOcc.getProps(), bOcc.getCaption()));
            }
            Set<CorrTemplateOcc> corrOccCopies = new HashSet<>();
            for (CorrTemplateOcc cOcc : ws.getCorrOccs())
                corrOccCopies.add(cOcc.copy(wsCM.corrTemplates.get(cOcc.getCorrschID()).getLink().getID(), wsCM.sbdb.getInterp(cOcc.getInterpID()).getLink().getInterpID()));
            Set<CorrStdOcc> corrStdOccCopies = new HashSet<>();
            for (CorrStdOcc csOcc : ws.getCorrStdOccs())
            {
                int csOccSchID = (csOcc.getSchID() > 0) ? wsCM.sbdb.getIGDScheme(csOcc.getSchID()).getLink().getID() : 0;
                corrStdOccCopies.add(csOcc.copy(wsCM.sbdb.getInterp(csOcc.getInterpID()).getLink().getInterpID(), csOccSchID));
            }
            dbChart.update(dbCM.sbdb, blockOccCopies, corrOccCopies, corrStdOccCopies, dbChart.getProperties(), dbChart.getHeaderProperties(), dbChart.getKeyProperties(), schID);
        } catch ( IOException | SBPermissionException ioe )
        {
            throw new SBException("Unexpected exception storing charts", ioe);
        }
        // Committed, linked and cached only after the members are written.
        dbCM.sbdb.commit();
        ws.setLink(dbChart);
        dbCM.putChartTemplate(dbChart);
        // For a project target, each well used by a block occurrence joins the project if it is
        // not yet a member, and the change is committed.
        if (dbProjID > 0)
        {
            try
            {
                // add well members
                for (ChartTemplate.BlockOcc bOcc : dbChart.getBlocks())
                {
                    if (bOcc.getWellID() > 0)
                    {
                        Well well = dbCM.sbdb.getWell(bOcc.getWellID());
                        if (!well.getHeader().isProjectMember(dbProjID))
                            dbCM.sbdb.addWellToProject(well, dbProjID);
                    }
                    else if (bOcc.getProjID() > 0)
                    {
                        //TODO: finish for P2P type charts
                    }
                }
            } catch ( SBPermissionException pe )
            {
                throw new IllegalStateException("Unexpected permission excepting adding wells to project", pe);
            }
            dbCM.sbdb.commit();// commit changes
        }
    }

//</editor-fold>

    
    public static void repairLocalPanels(ChartManager dbCM)
    {
        // Finds invisible panels referred to by more than one block member row. For each, the
        // block with the highest ID gets a new invisible copy of the panel, with comments naming
        // that block, and its member row is pointed at the copy. Panel 40 used by blocks 7 and 12
        // gives block 12 a copy while block 7 keeps 40. Table names here are written directly, not
        // through DBTableName.
        try
        {
            // find Local panels (such as those created from wells replicate data)
            String sql = "select p.PANEL_ID from chtpanl p, CHTBLOCKMBR m, CHTBLOCK b where p.ISVISIBLE='N' and p.PANEL_ID=m.PANEL_ID and m.BLOCK_ID=b.BLOCK_ID group by  p.PANEL_ID having count(p.panel_id) > 1";
            Statement stmt = dbCM.sbdb.getDatabase().createStatement();
            Statement stmt2 = dbCM.sbdb.getDatabase().createStatement();

            ResultSet rs = stmt.executeQuery(sql);
            int nUpdated = 0;
            while (rs.next())
            {
                int panelID = rs.getInt("panel_id");
                sql = "SELECT b.block_id,b.descr FROM CHTBLOCKMBR m, CHTBLOCK b WHERE m.block_id=b.block_id AND m.panel_id=" + panelID;
                int blockID = 0;
                String blockDescr = "";
                ResultSet rs2 = stmt2.executeQuery(sql);
                while (rs2.next())
                {
                    int bID = rs2.getInt("block_id");
                    String bDescr = rs2.getString("descr");
                    if (bID > blockID)
                    {
                        blockID = bID;
                        blockDescr = bDescr;
                    }
                }
                String comments = "Local to well block template [" + blockDescr + "]";
                
                // copy panel
                PanelTemplate pt = dbCM.getPanelTemplate(panelID);
                PanelTemplate ptCopy = dbCM.addPanelTemplate(pt.getName(), comments, pt.getProjID(), pt, false);
                
                // now update reference in block
                sql = "UPDATE CHTBLOCKMBR SET panel_id=" + ptCopy.getID() + " WHERE panel_id=" + panelID + " AND block_id=" + blockID;
                int nRows = stmt2.executeUpdate(sql);
                // A row count other than 1 is reported and doRollback is called; the loop carries
                // on and still counts the panel as updated.
                if (nRows != 1)
                {
                    System.out.println("Error updating: " + sql);
                    dbCM.sbdb.doRollback();
                }
                nUpdated++;
            }
            int opt; 
            // A dialog shows the count and asks whether to commit or roll back. An exception
            // anywhere prints its stack trace and calls doRollback.
            if ((opt = JOptionPane.showConfirmDialog(null, "Number updated: " + nUpdated + ", Commit?")) == JOptionPane.YES_OPTION)
                dbCM.sbdb.commit();
            else
                dbCM.sbdb.doRollback();
            stmt2.close();
            stmt.close();
        } catch ( Exception ex )
        {
            ex.printStackTrace();
            dbCM.sbdb.doRollback();
        }
    }

    /**
     * Orders templates as follows: panels of different types by type; a default panel first; a
     * lower project ID first, so globals come before project templates; then by modification date
     * (MODIFIED) or by name (ALPHA). A global "Beta" therefore comes before project 3's "Alpha".
     */
    public static class TemplateComparator implements Comparator<TemplateDescr>
    {
        public enum Sort
        {

            ALPHA,
            MODIFIED;
        }

        /**
         * ALPHA is the default; setSort changes the order used by later comparisons.
         */
        private Sort sort = Sort.ALPHA;

        public void setSort(Sort sort)
        {
            this.sort = sort;
        }

        @Override
        public int compare(TemplateDescr o1, TemplateDescr o2)
        {
            if (o1 instanceof PanelTemplate && o2 instanceof PanelTemplate && (((PanelTemplate) o1).getType() != ((PanelTemplate) o2).getType()))
            {
                return ((PanelTemplate) o1).getType().compareTo(((PanelTemplate) o2).getType());
            }
            if (o1 instanceof PanelTemplate && ((PanelTemplate) o1).isDefaultTemplate())
            {
                return -1;
            }
            else if (o2 instanceof PanelTemplate && ((PanelTemplate) o2).isDefaultTemplate())
            {
                return 1;
            }
            if (o1.getProjID() < o2.getProjID())
            {
                return -1;
            }
            if (o1.getProjID() > o2.getProjID())
            {
                return 1;
            }
            switch (sort)
            {
                case MODIFIED:
                    // Under MODIFIED, earlier dates come first. When only one template has a date,
                    // the dated one sorts after the undated one, and when neither has a date the
                    // switch falls through to the name comparison.
                    if (o1.getModified() != null && o2.getModified() != null)
                    {
                        return o1.getModified().compareTo(o2.getModified());
                    }
                    if (o1.getModified() == null ^ o2.getModified() == null)
                    {
                        return o1.getModified() != null ? 1 : -1;
                    }
                default:
                    // String.compareTo is case-sensitive, so "beta" sorts after "Zeta".
                    return o1.getName().compareTo(o2.getName());
            }

        }
    }

}
