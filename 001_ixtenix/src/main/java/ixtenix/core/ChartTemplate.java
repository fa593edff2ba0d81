package ixtenix.core;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import ixtenix.correlation.CorrStdOcc;
import ixtenix.correlation.CorrTemplateOcc;
import ixtenix.correlation.CorrelationScope;
import ixtenix.correlation.CorrelationType;

import model2_1.AgeConfidence;
import model2_1.Audit;
import model2_1.DataType;
import model2_1.IGDIntervalZone;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Well;

import org.jdom2.Element;

import util.DepthUnits;
import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;

/**
 * A template for a chart. Allows the generation of multiple charts using the common template.
 *
 */
public class ChartTemplate extends ChartTemplateBase{
    private static String TABLE_NAME = "CHART";
    private static String TABLE_NAME_MBR = "CHTMBR";
    private static String TABLE_ID_FIELD = "chart_id";
    
    private String props; //style string for the chart
    private String headerProps; //style for the header
    private String keyProps; //style string for the key
    private int schID; //ID of a base stratigraphic scheme for use with templates that don't 
        //reference a specific scheme
    
    private LinkedList<BlockOcc> blocks;
    private Set<CorrTemplateOcc> corrTemplates;
    private Set<CorrStdOcc> corrStds;
    
    /**
     * Only a new template (ID 0) starts with empty member collections; a stored template leaves
     * them null until loadMbrs reads them on demand.
     */
    public ChartTemplate(ChartManager manager, int ID, String descr, String comments, int projID, String props, int schID,
            String header, String key, Audit audit, int acm) {
        super(manager, ID, descr, comments, projID, audit, TABLE_NAME, TABLE_ID_FIELD, acm);
        if (ID == 0) {
            blocks = new LinkedList<>();
            corrTemplates = new HashSet<>();
            corrStds = new HashSet<>();
        }
        this.props = props;
        this.schID = schID;
        this.headerProps = header;
        this.keyProps = key;
    }
    
    @Override
    String getTableName() { return TABLE_NAME;}

    @Override
    public String getTypeDescr() { return "chart"; }
    
    @Override
    String getTableNameMbr() { return TABLE_NAME_MBR; }

    @Override
    String getTableIDField() { return TABLE_ID_FIELD; }

    @Override
    public Enum getType() { return null; }

    @Override
    String getInsertFields(SBdb sbdb, int ID) {
        return "INSERT INTO " + sbdb.DBTableName(getTableName()) + " (chart_id,descr,comments,props,header,cht_key,proj_id";
    }

    @Override
    String getInsertValues(SBdb sbdb, int ID) {
        return ID + ",?," + "?," + SB.DBString(props) + "," + SB.DBString(headerProps) + "," + SB.DBString(keyProps) + "," +
            ChartManager.getIDString(getProjID());
    }
    
    /**
     * Update the chart in the database. Applies changes to props, header, key, scheme
     * or any of the components. Any updated chart occurrences replace all those currently held by
     * the template.
     * @throws util.SBException Unexpected database error
     * @throws java.io.IOException I/O error while updating the charts
     * @throws util.SBPermissionException insufficient permissions
     * @param sbdb Database connection.
     * @param newbOccs List of new block occurrences in the chart.
     * @param newcTempOccs Set of new correlation template occurrences.
     * @param newcsTempOccs Set of new standard correlation occurrences.
     * @param properties New style properties string for the chart.
     * @param header New style properties string for the header.
     * @param key New style properties string for the key.
     * @param bgSchID ID of new default scheme for the chart.
     * @throws SQLException Unexpected database error.
     */
    public synchronized void update(SBdb sbdb, LinkedList<BlockOcc> newbOccs, Set<CorrTemplateOcc> newcTempOccs,
            Set<CorrStdOcc> newcsTempOccs,
            String properties, String header, String key, int bgSchID) throws SQLException, SBException, IOException, SBPermissionException {
        // The statement is created lazily and doubles as a marker: non-null after the try means at
        // least one table was written, which drives the audit update and the listener notification
        // below.
        Statement stmt = null;
        try {
            //update main chart table
            if (props == null || !props.equals(properties) ||
                    schID != bgSchID ||
                    !SB.equal(header,headerProps) ||
                    !SB.equal(key,keyProps)) {
                String sql = "UPDATE " + sbdb.DBTableName("CHART") + " set " + 
                    "props=" + SB.DBString(properties) + ",sch_id=" + (bgSchID > 0 ? bgSchID : "NULL") + 
                    ",header=" + (header != null ? SB.DBString(header) : "NULL") +
                    ",cht_key=" + (key != null ? SB.DBString(key) : "NULL" )  +
                    " WHERE chart_id=" + getID();
                if (stmt == null)
                    stmt = sbdb.getDatabase().createStatement();
                // The permission check happens only once something differs, so an unchanged update
                // never needs write access.
                if (!this.canWrite(sbdb, stmt))
                    throw new SBPermissionException(this.getDeniedReason(sbdb, "update", "chart template", true));
                stmt.executeUpdate(sbdb.modQuery(sql));
            }
            
            //repopulate block table
            if (!newbOccs.equals(blocks)) {
                if (stmt == null)
                    stmt = sbdb.getDatabase().createStatement();
                if (!this.canWrite(sbdb, stmt))
                    throw new SBPermissionException(this.getDeniedReason(sbdb, "update", "chart template", true));
                // Block rows are replaced wholesale: delete all, then reinsert with block_no from
                // 0 in list order, which loadMbrs uses to restore the order.
                String sql = "DELETE FROM " + sbdb.DBTableName("CHTMBR") + " WHERE chart_id=" + getID();
                stmt.executeUpdate(sbdb.modQuery(sql));
                int blockNo=0;
                for (BlockOcc occ : newbOccs) {
                    sql = "INSERT INTO " + sbdb.DBTableName("CHTMBR") + " " +
                        "(chart_id,block_id,block_no,well_id,proj_id,interp_id,props,caption) VALUES (" + getID() + "," + occ.getBlockID() + "," + 
                        blockNo + ",";
                    // IDs of 0 or less are written as NULL; loadMbrs reads NULL back as 0 via
                    // getInt, so the two round-trip.
                    sql +=  (occ.getWellID() > 0 ? occ.getWellID() : "NULL") + ",";
                    sql +=  (occ.getProjID() > 0 ? occ.getProjID() : "NULL") + ",";
                    sql +=  (occ.getInterpID() > 0 ? occ.getInterpID() : "NULL") + ",";
                    sql +=  SB.DBString(occ.getProps()) + ",";
                    sql +=  SB.DBString(CaptionTemplate.getDbString(occ.getCaption())) + ")";
                    stmt.executeUpdate(sbdb.modQuery(sql));
                    blockNo++;
                }
                // The caller's list is kept by reference, so later changes to it by the caller
                // change the template's state.
                blocks = newbOccs;
            }

            //repopulate correlation template occurrence table
            if (!newcTempOccs.equals(corrTemplates)) {
                if (stmt == null)
                    stmt = sbdb.getDatabase().createStatement();
                if (!this.canWrite(sbdb, stmt))
                    throw new SBPermissionException(this.getDeniedReason(sbdb, "update", "chart template", true));
                String sql = "DELETE FROM " + sbdb.DBTableName("CHTCORROCC") + " where chart_id=" + getID();
                stmt.executeUpdate(sbdb.modQuery(sql));
                for (CorrTemplateOcc occ : newcTempOccs) {
                    sql = occ.getDbInsertString(sbdb, getID());
                    stmt.executeUpdate(sbdb.modQuery(sql));
                }
                corrTemplates = newcTempOccs;
            }
            
            //repopulate standard correlation occurrence table
            if (!newcsTempOccs.equals(corrStds)) {
                if (stmt == null)
                    stmt = sbdb.getDatabase().createStatement();
                if (!this.canWrite(sbdb, stmt))
                    throw new SBPermissionException(this.getDeniedReason(sbdb, "update", "chart template", true));
                // Standard occurrences span two tables, global and unit, and both are cleared
                // before any occurrence is reinserted.
                String sql = "DELETE FROM " + sbdb.DBTableName("CHTCORROCC_STD") + " where chart_id=" + getID();
                stmt.executeUpdate(sbdb.modQuery(sql));
                sql = "DELETE FROM " + sbdb.DBTableName("CHTCORROCC_STD_UNIT") + " where chart_id=" + getID();
                stmt.executeUpdate(sbdb.modQuery(sql));
                for (CorrStdOcc occ : newcsTempOccs) {
                    sql = occ.getDbInsertString(sbdb, getID());
                    stmt.executeUpdate(sbdb.modQuery(sql));
                }
                corrStds = newcsTempOccs;
            }
            if (stmt != null) //updated something - update audit information
                this.updateAudit(sbdb, stmt);
        } finally {
            if (stmt != null)  
                stmt.close();
        }
            
        //if we get to here, the changes must have been made we might as well keep the data we just
        // stored in the chart for later use (if properties, scheme and header haven't changed, then
        // the bits and pieces of the chart template are up to date)
        props = properties;
        headerProps = header;
        keyProps = key;
        schID = bgSchID;
        // Charts are refreshed only when a database write happened, not when all inputs matched
        // the held state.
        if (stmt != null) //Actually changed something in the database
            fireTemplateUpdated(sbdb);
    }

    /**
     * Remove a well from the chart template.
     * Well blocks for the well are removed; scheme blocks for the well are
     * changed so that no well is specified.
     * @param wellID ID of the well to be removed.
     * @param sbdb Database connection.
     * @param stmt a statement with a database connection.
     * @return int array: first element is the number of well block memberships deleted,
     *  second element is the number of scheme block memberships cleared, third element is 1
     *  if the chart is now empty (and in need of deletion), 0 otherwise.
     * @throws java.sql.SQLException Database error.
     */
    synchronized int[] deleteWell(SBdb sbdb, int wellID, Statement stmt) throws SQLException {
        final int deletedBlocks = 0;
        final int updatedSchemeBlocks = 1;
        final int deleteChart = 2;
        // Indexed by the three constants above; all zero means the well was not in this template.
        int[] results = new int[3]; //numbers of deleted and updated scheme block composite keys

        //Launch SQL to delete from the database, even if the members are loaded
        if (sbdb.isConnected()) {
            String sql = "SELECT count(block_id) as n FROM " + sbdb.DBTableName("CHTMBR") +
                " WHERE chart_id=" + getID() + " AND well_id=" + wellID;
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            int nMbrs=0;
            if (rs.next()) {
                nMbrs = rs.getInt("n");
            }
            // Returns before touching memory, so a well absent from the database rows is also left
            // in the loaded blocks.
            if (nMbrs < 1)
                return results; //no change - not a well in this template
            
            
            //Delete template membership for well blocks
            sql = "DELETE FROM " + sbdb.DBTableName("CHTMBR") + " WHERE chart_id=" + getID() +
                " AND well_id=" + wellID + " AND block_id IN(SELECT block_id FROM " + sbdb.DBTableName("CHTBLOCK") + 
                " WHERE type=" + SB.DBString(BlockType.WELL.name()) + ")";
            results[deletedBlocks] = stmt.executeUpdate(sbdb.modQuery(sql));
                    
            // Fewer deletions than memberships means some rows belong to scheme blocks; those keep
            // their row but lose their well and interpretation.
            if (results[deletedBlocks] < nMbrs){
                //some blocks must have been (partial scheme) so we need an update rather than a delete
                sql = "UPDATE " + sbdb.DBTableName("CHTMBR") + " set well_id=NULL, interp_id=NULL WHERE chart_id=" + getID() +
                    " AND well_id=" + wellID + " AND block_id IN(SELECT block_id FROM " + sbdb.DBTableName("CHTBLOCK") + 
                    " WHERE type=" + SB.DBString(BlockType.SCHEME.name()) + ")";
                // This statement is not passed through modQuery, unlike the others here.
                results[updatedSchemeBlocks] = stmt.executeUpdate(sql);
            }
            // Assumes each membership is either a well or a scheme block type.
            assert results[deletedBlocks] + results[updatedSchemeBlocks] == nMbrs;
        }
        
        //now change the block template in memory
        if (blocks == null && sbdb.isConnected()) {
            //we are not loading the block members. Check to see whether there are any remaining members.
            ResultSet rs = stmt.executeQuery(sbdb.modQuery("SELECT count(block_id) as n FROM " +
                    sbdb.DBTableName("CHTMBR") + " WHERE chart_id=" + getID()));
            if (rs.next()) {
                int n = rs.getInt("n");
                if (n < 1)
                    results[deleteChart] = 1;
            }
        } else {
            boolean changed = false;
            ListIterator<BlockOcc> it = blocks.listIterator();
            while (it.hasNext()) {
                BlockOcc occ = it.next();
                if (occ.getWellID() == wellID) {
                    // Uses the block template's type, so the block ID must resolve to a known
                    // block template.
                    switch (this.getBlockTemplate(occ.getBlockID()).getType()) {
                        case WELL:
                            it.remove();
                            changed = true;
                            break;
                        case SCHEME:
                            it.remove();
                            // Replacing through the iterator keeps the scheme block at the same
                            // position, with no well or interpretation but the same project, props
                            // and caption.
                            it.add(new BlockOcc(occ.getBlockID(),0,occ.getProjID(),0,occ.getProps(),occ.caption));
                            changed = true;
                            break;
                        default: 
                            break;
                    }
                }
            }
            // A chart left with no blocks at all, not even a scheme block, is flagged for deletion
            // by the caller.
            if (blocks.isEmpty()) //no blocks left, even no scheme block. Chart needs deleting
                results[deleteChart] = 1;
            
            //refresh template
            if (changed)
                fireWellDeleted(wellID);
        }
        return results;
    }
    
    /**
     * Honour lazy loading: load members if this is required at this point.
     * @param sbdb Database connection
     * @param stmt SQL statement
     * @throws java.sql.SQLException Database error.
     */
    synchronized void loadMbrs(SBdb sbdb, Statement stmt) throws SQLException {
        // Loads only if some collection is still null; once all three exist this is a no-op, so a
        // partly loaded state reloads everything.
        if (blocks != null && corrTemplates != null && corrStds != null)
            return;
        //blocks
        String sql = "SELECT block_id,block_no,well_id,proj_id,interp_id,props,caption FROM " +
            sbdb.DBTableName("CHTMBR") + " WHERE chart_id=" + getID() +
            " ORDER BY block_no";
        ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
        blocks = new LinkedList<BlockOcc>();
        while (rs.next()) {
            BlockOcc bo = new BlockOcc(rs.getInt("block_id"));
            bo.wellID = rs.getInt("well_id");
            bo.projID = rs.getInt("proj_id");
            bo.interpID = rs.getInt("interp_id");
            bo.props = rs.getString("props");
            // Captions are stored in a database form and converted for display here; update
            // converts them back with getDbString.
            bo.caption = CaptionTemplate.getDisplayString(rs.getString("caption"));
            blocks.add(bo);
        }
        rs.close();
        
        //correlation template occurrences
        corrTemplates = new HashSet<CorrTemplateOcc> ();
        sql = "SELECT corrsch_id,interp_id,prop,style,datum from " + sbdb.DBTableName("CHTCORROCC") +
            " WHERE chart_id=" + getID();
        rs = stmt.executeQuery(sbdb.modQuery(sql));
        while (rs.next()) {
            int cSchID = rs.getInt("corrsch_id");
            int interpID = rs.getInt("interp_id");
            CorrelationPropParser prop = new CorrelationPropParser(rs.getString("prop"));
            String style = rs.getString("style");
            String datum = rs.getString("datum");
            corrTemplates.add(new CorrTemplateOcc(cSchID,interpID,prop.visible,style,datum,prop.maxUnconfidence, 
                    prop.correlateRangedIntervals));
        }
        rs.close();
        
        //standard correlation occurrences - global only
        corrStds = new HashSet<CorrStdOcc> ();
        sql = "SELECT type,scope,data_types,interp_id,prop,style from " + sbdb.DBTableName("CHTCORROCC_STD") +
            " WHERE chart_id=" + getID();
        rs = stmt.executeQuery(sbdb.modQuery(sql));
        while (rs.next()) {
            // valueOf throws if a stored type or scope name no longer matches an enum constant.
            CorrelationType type = CorrelationType.valueOf(rs.getString("type"));
            CorrelationScope scope = CorrelationScope.valueOf(rs.getString("scope"));
            String dataTypes = rs.getString("data_types");
            int interpID = rs.getInt("interp_id");
            CorrelationPropParser prop = new CorrelationPropParser(rs.getString("prop"));
            String style = rs.getString("style");
            corrStds.add(new CorrStdOcc(type, scope, CorrelationType.getDataTypes(type, dataTypes),
                    prop.visible,style,interpID,prop.maxUnconfidence, prop.correlateRangedIntervals));
        }
        rs.close();
        
        //standard correlation occurrences - unit only
        sql = "SELECT type,scope,data_types,interp_id,sch_id,hier,prop,style from " + sbdb.DBTableName("CHTCORROCC_STD_UNIT") +
            " WHERE chart_id=" + getID();
        rs = stmt.executeQuery(sbdb.modQuery(sql));
        while (rs.next()) {
            CorrelationType type = CorrelationType.valueOf(rs.getString("type"));
            CorrelationScope scope = CorrelationScope.valueOf(rs.getString("scope"));
            String dataTypes = rs.getString("data_types");
            int interpID = rs.getInt("interp_id");
            int schemeID = rs.getInt("sch_id");
            int hier = rs.getInt("hier");
            CorrelationPropParser prop = new CorrelationPropParser(rs.getString("prop"));
            String style = rs.getString("style");
            corrStds.add(new CorrStdOcc(type, scope, CorrelationType.getDataTypes(type, dataTypes),
                    prop.visible,style,interpID,schemeID, hier, prop.maxUnconfidence, prop.correlateRangedIntervals));
        }
        rs.close();
    }
    
    /**
     * Store all occurrence members and properties of the template in the database.
     * @param sbdb    Database connection
     * @throws java.sql.SQLException Database error.
     */
    @Override
    void storeMembers(SBdb sbdb) throws SQLException, SBPermissionException, SBException {
        //clear the held state so that update() writes everything:
        LinkedList<BlockOcc> blocks2 = new LinkedList<BlockOcc>(blocks);
        blocks.clear();
        Set corrTemplates2 = new HashSet<> (corrTemplates);
        corrTemplates.clear();
        Set corrStds2 = new HashSet<>(corrStds);
        corrStds.clear();
        String props2 = props;
        props = null;
        String headerProps2 = headerProps;
        headerProps = null;
        String keyProps2 = keyProps;
        keyProps = null;
        int schID2 = schID;
        schID = 0;
        try {
            // update() resets props, header, key and scheme from these saved copies, so the nulls
            // set above never outlive the call.
            update(sbdb,blocks2,corrTemplates2,corrStds2,props2,headerProps2,keyProps2,schID2);
        } catch (IOException io) {
            throw new SBException(io.getMessage(),io);
        }
    }
    
    /**
     * Parses a correlation "prop" string of up to three '|'-separated fields: visible flag,
     * maximum unconfidence, correlate-ranged-intervals flag. A null string gives not visible, 100
     * and true; e.g. "Y|50|N" gives visible, 50 and false. Fields past the third are ignored.
     */
    private static class CorrelationPropParser {
        final boolean visible;
        final int maxUnconfidence;
        final boolean correlateRangedIntervals;
        
        CorrelationPropParser(String prop) {
            boolean vis = false;
            int maxUnconf = 100;
            boolean correlateRangedInts = true;
            if (prop != null) {
                String[] s = prop.split("\\|");
                for (int i=0;i<s.length;i++) {
                    switch(i) {
                        // Only the first character counts, so "Yes" reads as true; an empty field
                        // makes charAt throw.
                        case 0: vis = (s[i].charAt(0) == 'Y');
                            break;
                        // A non-numeric second field throws NumberFormatException out of loadMbrs.
                        case 1: maxUnconf = Integer.parseInt(s[i]);
                            break;
                        case 2: correlateRangedInts = (s[i].charAt(0) == 'Y');
                    }
                }
            }
            this.visible = vis;
            this.maxUnconfidence = maxUnconf;
            this.correlateRangedIntervals = correlateRangedInts;
        }
    }
    /**
     * Get the number of blocks in the template
     * @return number of blocks
     */
    @Override
    public synchronized int getnMbrs() { return blocks.size();}

    /**
     * Type name of this template
     * @return "Chart"
     */
    @Override
    public String getTypeString() {
        return "Chart";
    }    
    
    
    /**
     * Returns the first occurrence with that block ID, or null; the public getters below
     * dereference it and so throw for an unknown ID.
     */
    private synchronized BlockOcc getOcc(int blockTemplID) {
        for (BlockOcc occ : blocks) {
            if (occ.getBlockID() == blockTemplID)
                return occ;
        }
        return null;
    }

    /**
     * Return list of blocks in the chart.
     * @return List of blocks
     */
    public synchronized List<BlockOcc> getBlocks() {
        // Copies returned so callers cannot alter the template's collections; the elements
        // themselves are shared.
        return new LinkedList(blocks);
    }
    
    /**
     * Return list of global correlation occurrences in the template
     * @return List of correlation occurrences
     */
    public synchronized Set<CorrTemplateOcc> getCorrOccs() {
        return new HashSet(corrTemplates);
    }

    /**
     * Return list of global correlation standard occurrences in the template
     * @return List of standard correlation occurrences
     */
    public synchronized Set<CorrStdOcc> getCorrStdOccs() {
        return new HashSet(corrStds);
    }

    
    /**
     * Get wellID for an occurrence of this template
     * @param blockTempID ID of occurrence to be queried
     * @return Well ID to be queried
     */
    public int getWellID(int blockTempID) {
        return this.getOcc(blockTempID).getWellID();
    }

    /**
     * Get interpID for an occurrence of this template
     * @param blockID ID of occurrence to be queried
     * @return interpretation ID for this occurrence
     */
    public int getInterpID(int blockID) {
        return this.getOcc(blockID).getInterpID();
    }
    
    /**
     * Get the properties of a block occurrence
     * @param blockID ID of block occurrence to be queried
     * @return Properties string of the occurrence
     */
    public String getProps(int blockID) {
        return this.getOcc(blockID).getProps();
    }
    
    synchronized String getProperties() {return props;}
    String getHeaderProperties() {return headerProps;}
    String getKeyProperties() {return keyProps;}
    
    /**
     * Return ID of scheme (0 if none)
     * @return Scheme ID
     */
    public int getSchID() { return schID; }
    
    
    /**
     * Check that this template will be valid if the 
     * project of the template is updated to newProjID.
     * i.e. no non-global block templates
     *      no individual wells (other than those in the project)
     * @param sbdb Database being checked
     * @param newProjID ID of new project to which this will be assigned
     * @param stmt an SQL statement from a database connection
     * @throws SQLException Database error
     * @throws InvalidFieldException If the template can't be moved to the new project
     */
    @Override
    void checkProjectChange(SBdb sbdb, java.sql.Statement stmt, int newProjID, boolean forCopy) throws SQLException, util.InvalidFieldException {
        String sql = "SELECT max(b.proj_id) as max from " + sbdb.DBTableName("CHTBLOCK") + " b, " + 
                sbdb.DBTableName("CHTMBR") + " m WHERE m.chart_id=" + getID() + " AND b.block_id=m.block_id";
        ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
        if (rs.next()) {
            int max = rs.getInt("max");
            // max() over no rows gives NULL, which getInt reads as 0, so a chart without blocks
            // passes.
            if (max > 0)
                throw new InvalidFieldException("Cannot update project: this chart uses non-global block templates");
        }
        //check that there are no wells in this template that are not 
        //included in the new project
        //(this also takes care of the well occurrences of entire-project scheme occurrences)
        if (newProjID > 0) {
            sql = "SELECT count(well_id) as n FROM " + sbdb.DBTableName("CHTMBR") +
                " WHERE chart_id=" + getID() + " AND well_id IS NOT NULL AND well_ID NOT IN " +
                "(SELECT well_id FROM " + sbdb.DBTableName("SBWLMB") + " where id= " + newProjID + ")";
            rs=stmt.executeQuery(sbdb.modQuery(sql));
            if (rs.next()) {
                int n=rs.getInt("n");
                if (n>0)
                    throw new InvalidFieldException("Cannot update project: chart contains wells not in new project");
            }
        }
    }

    @Override
    void preDelete(SBdb sbdb, Statement stmt) throws SQLException {
        // Clears dependent rows the base delete does not cover; block membership rows are not
        // deleted here.
        String[] sql = new String[4];
        //clear correlation template occurrences
        sql[0] = "DELETE FROM " + sbdb.DBTableName("CHTCORROCC") + " WHERE chart_id=" + getID();
        sql[1] = "DELETE FROM " + sbdb.DBTableName("CHTCORROCC_STD") + " WHERE chart_id=" + getID();
        sql[2] = "DELETE FROM " + sbdb.DBTableName("CHTCORROCC_STD_UNIT") + " WHERE chart_id=" + getID();
        sql[3] = "DELETE FROM " + sbdb.DBTableName("CHTPREF_CHT") + " WHERE chart_id=" + getID();
        for (String q : sql) {
            stmt.executeUpdate(sbdb.modQuery(q));
        }
    }    

    /**
     * Weak keys let charts be garbage collected without removing themselves; the value is an
     * unused placeholder.
     */
    private WeakHashMap<Chart,Object> charts = new WeakHashMap();
    private static final Object obj = new Object();
    void registerChartListener(Chart chart) {
        charts.put(chart,obj);
    }
    void removeChartListener(Chart chart) {
        charts.remove(chart);
    }
    private void fireWellDeleted(int wellID) {
        for (Chart chart : charts.keySet()) {
            chart.wellDeleted(wellID);
        }
    }
    private void fireTemplateUpdated(SBdb sbdb) throws SQLException, SBException, IOException {
        for (Chart chart : charts.keySet()) {
            chart.updateFromTemplate(sbdb);
        }        
    }


    /**
     * Adopts the other template's collections by reference rather than copying, then refreshes
     * every registered chart.
     */
    synchronized void refresh(ChartTemplate updated, SBdb sbdb) throws SQLException, SBException, IOException {
        if (updated.getID() != getID())
            throw new IllegalArgumentException("Attempt to update chart template " + this + " from different template");
        super.refreshDescr(updated);
        this.props = updated.props;
        this.headerProps = updated.headerProps;
        this.keyProps =updated.keyProps;
        this.schID = updated.schID;
        this.blocks = updated.blocks;
        this.corrTemplates = updated.corrTemplates;
        this.corrStds = updated.corrStds;
        fireTemplateUpdated(sbdb);
    }
    
    /**
     * The copy gets ID 0 and so empty member collections; occurrences are not copied, and the
     * projID argument is not used.
     */
    @Override
    ChartTemplateBase copy(ChartManager chartManager, String descr, String comments, int projID) {
        return new ChartTemplate(chartManager, 0, descr, comments, getProjID(), 
                this.props, this.schID, this.headerProps, this.keyProps, new Audit(), 0);
    }
    
    public static class BlockOcc {
        private final int blockID;
        private int wellID;
        private int projID;
        private int interpID;
        private String props;
        private String caption;
        
        public BlockOcc(int blockID) {
            this.blockID = blockID;
        }
        public BlockOcc(int blockID, int wellID, int projID, int interpID, String props, String caption) {
            this.blockID = blockID;
            this.wellID = wellID;
            this.projID = projID;
            this.interpID = interpID;
            this.props = props;
            this.caption = caption;
        }
        /**
         * Equality covers all fields, including nullable props and caption, and agrees with
         * hashCode below.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof BlockOcc) {
                BlockOcc rhs = (BlockOcc) obj;
                if (rhs.getBlockID() != getBlockID())
                    return false;
                if (rhs.getWellID() != getWellID())
                    return false;
                if (rhs.getProjID() != getProjID())
                    return false;
                if (rhs.getInterpID() != getInterpID())
                    return false;
                if (!Objects.equals(rhs.getProps(), getProps()))
                    return false;
                if (rhs.caption == null ^ this.caption == null)
                    return false;
                if (caption != null && rhs.caption != null) {
                    if (!caption.equals(rhs.caption))
                        return false;
                }
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            hash = 47 * hash + getBlockID();
            hash = 47 * hash + getWellID();
            hash = 47 * hash + getProjID();
            hash = 47 * hash + getInterpID();
            hash = 47 * hash + (getProps() != null ? getProps().hashCode() : 0);
            hash = 47 * hash + (caption != null ? caption.hashCode() : 0);
             
            return hash;
        }
        
        public int getBlockID() { return blockID; }
        public int getWellID() { return wellID; }
        public int getProjID() { return projID; }
        public int getInterpID() { return interpID; }
        public String getProps() { return props; }
        public String getCaption() { return caption; }
    }

    ChartTemplate getLink() {
        return link;
    }

    void setLink(ChartTemplate link) {
        this.link = link;
    }
    
    /**
     * Only allowed while the template is unstored or disconnected, such as during XML import;
     * stored templates change through update().
     */
    void addOcc(Object occ) {
        if (getID() > 0 && isConnected())
            throw new IllegalStateException("Attempt to add ?Occ to stored ChartTemplate");
        if (occ instanceof BlockOcc) {
            if (blocks == null)
                blocks = new LinkedList();
            blocks.add((BlockOcc) occ); 
            return;
        }
        if (occ instanceof CorrTemplateOcc) {
            if (corrTemplates == null)
                corrTemplates = new HashSet();
            corrTemplates.add((CorrTemplateOcc) occ); 
            return;
        }
        if (occ instanceof CorrStdOcc) {
            if (corrStds == null)
                corrStds = new HashSet();
            corrStds.add((CorrStdOcc) occ); 
            return;
        }
        // A null occ makes this line throw NullPointerException instead.
        throw new IllegalArgumentException("Illegal element to add to chart template: " + occ.getClass());
    }
    

    void writeXML(BufferedWriter out, int indent, SBdb ws, int singleUserID) throws IOException, SQLException, SBException {
        String ind = SB.getXMLIndent(indent);
        out.write(ind + "<Description>" + SB.getXMLstring(getName()) + "</Description>\n");
        if (this.getComments() != null && !this.getComments().trim().isEmpty())
            out.write(ind + "<Comments>" + SB.getXMLstring(this.getComments().trim()) + "</Comments>\n");
        // Properties and key properties are written without XML escaping, unlike the description,
        // header and caption.
        out.write(ind + "<Properties>" + props + "</Properties>\n");
        if (headerProps != null)
            out.write(ind + "<HeaderProperties>" + SB.getXMLstring(headerProps) + "</HeaderProperties>\n");
        if (keyProps != null)
            out.write(ind + "<KeyProperties>" + keyProps + "</KeyProperties>\n");
        if (schID > 0)
            out.write(ind + "<StratigraphicSchemeID>" + schID + "</StratigraphicSchemeID>\n");
        this.writeAuditXML(out, indent, singleUserID);
        String ind2 = SB.getXMLIndent(indent + 3);
        for (BlockOcc blockOcc : blocks) {
            out.write(ind + "<Block BlockTemplateID=\"" + blockOcc.blockID + "\">\n");
            List<Well> wells = new ArrayList<Well>();
            // A block names either one well or a project; for a project every well in it is listed
            // by code.
            if (blockOcc.wellID > 0)
                wells.add(ws.getWell(blockOcc.getWellID()));
            else if (blockOcc.projID > 0) { 
                Iterator<Well> it = ws.getWellIterator(blockOcc.projID);
                while (it.hasNext())
                    wells.add(it.next());
            }
            for (Well well : wells)
                out.write(ind2 + "<WellCode>" + well.getWellCode() + "</WellCode>\n");
            // The interpretation is written only for blocks with wells.
            if (!wells.isEmpty())
                try {
                    if (ws.getInterp(blockOcc.interpID) != null)
                        out.write(ind2 + "<WellInterpretationID ID=\"" + blockOcc.interpID + "\" Description=\"" + 
                            ws.getInterp(blockOcc.interpID).getDescription() + "\"/>\n");
                    else
                        System.out.println("Interp null in blockOcc");
                } catch (SQLException sql) {
                    throw new RuntimeException("Unexpected SQL error",sql);
                }
            if (blockOcc.caption != null)
                out.write(ind2 + "<Caption>" + SB.getXMLstring(blockOcc.caption) + "</Caption>\n");
            BlockProperties bp = new BlockProperties(blockOcc.props);
            out.write(ind2 + "<Units>" + DepthUnits.getUnits(bp.units) + "</Units>\n");
            out.write(ind2 + "<ScaleType>" + bp.scaleType.name() + "</ScaleType>\n");
            String ind3 = SB.getXMLIndent(indent + 3 + 3);
            for (int i=0;i<bp.getnScaleSections();i++) {
                out.write(ind2 + "<ScaleSection>\n");
                out.write(ind3 + "<ScaleMinimum>" + bp.getMin(i) + "</ScaleMinimum>\n");
                out.write(ind3 + "<ScaleMaximum>" + bp.getMax(i) + "</ScaleMaximum>\n");
                out.write(ind3 + "<Scale>" + bp.getScale(i) + "</Scale>\n");
                out.write(ind2 + "</ScaleSection>\n");
            }
            out.write(ind + "</Block>\n");
        }
        if (corrStds != null) {
            for (CorrStdOcc occ : corrStds) 
                occ.writeXML(out,ws,indent);
        }
        if (corrTemplates != null) {
            for (CorrTemplateOcc occ : corrTemplates) { 
                occ.writeXML(out,ws,indent,this.getCorrelationTemplate(occ.getCorrschID()).getType());
            }
        }
    }
    
    /**
     * Block wells are matched by well code; unknown codes are dropped. Exactly one match binds the
     * block to that well; otherwise the matched wells are added to project 1 and the block uses
     * project 1.
     */
    static ChartTemplate parseXML(ChartManager wsCM, SBdb ws, Element xml, int projID) throws SQLException, ParseException, SBException {
        ChartTemplate templ = new ChartTemplate(wsCM, 
            Integer.parseInt(xml.getAttributeValue("ChartID")),
            xml.getChildText("Description"),xml.getChildText("Comments"),
            projID,
            xml.getChildText("Properties"),  
            xml.getChildText("StratigraphicSchemeID") != null ?
                Integer.parseInt(xml.getChildText("StratigraphicSchemeID")) : 0,
            xml.getChildText("HeaderProperties"),
            xml.getChildText("KeyProperties"),
            new Audit(ws,xml.getChild("Audit")),0);
        templ.blocks = new LinkedList<BlockOcc>();
        for (Element blockChild : xml.getChildren("Block")) {
            int wellID = 0;
            int blockOccProjID=0;
            List<Well> wells = new ArrayList<Well>();
            for (Element wellEl : blockChild.getChildren("WellCode")) {
                String wellCode = wellEl.getText();
                Well well = ws.getWell(wellCode);
                if (well != null)
                    wells.add(well);
            }
            // Zero matches also take this branch, so a block without known wells still gets
            // project 1.
            if (wells.size() == 1)
                wellID = wells.get(0).getWellID();
            else {
                for (Well well : wells) {
                    try {
                        ws.addWellToProject(well,1);
                    } catch (SBPermissionException pe) {
                        throw new SBException("Unexpected Permission Exception in workspace",pe);
                    }
                }
                blockOccProjID = 1;
            }
            int interpID = 0;
            Element el;
            if ((el = blockChild.getChild("WellInterpretationID")) != null)
                interpID = ChartManager.parseInterpIDelement(ws,el);
            else
                assert wells.isEmpty();

            BlockProperties bp = new BlockProperties();
            // Only the first character of Units is used.
            bp.units = DepthUnits.getUnits(blockChild.getChildText("Units").charAt(0)).getChar();
            bp.scaleType = BlockProperties.ScaleType.valueOf(blockChild.getChildText("ScaleType"));
            // A single ScaleMinimum directly under the block sets one scale; otherwise each
            // ScaleSection element adds a section.
            if (blockChild.getChildText("ScaleMinimum") != null) {
                bp.setMin(Float.parseFloat(blockChild.getChildText("ScaleMinimum")));
                bp.setMax(Float.parseFloat(blockChild.getChildText("ScaleMaximum")));
                bp.setScale(Float.parseFloat(blockChild.getChildText("Scale")));
            } else {
                for (Element scaleEl : blockChild.getChildren("ScaleSection")) {
                    float min = Float.parseFloat(scaleEl.getChildText("ScaleMinimum"));
                    float max = Float.parseFloat(scaleEl.getChildText("ScaleMaximum"));
                    float scale = Float.parseFloat(scaleEl.getChildText("Scale"));                
                    bp.addScaleSection(min, max, scale);
                }
            }
            templ.blocks.add(new BlockOcc(Integer.parseInt(blockChild.getAttributeValue("BlockTemplateID")),
                    wellID,blockOccProjID,interpID,bp.getProperties(),blockChild.getChildText("Caption")));
        }
        templ.corrStds = new HashSet<CorrStdOcc> ();
        for (Element corrEl : xml.getChildren("StandardCorrelation")) {
            CorrelationType corrType = CorrelationType.valueOf(corrEl.getChildText("CorrelationType"));
            // Stays null when no EventType or BoundaryType elements are given, or for other
            // correlation types.
            EnumSet dataTypes = null;
            switch (corrType) {
                case EVENT:
                    for (Element e : corrEl.getChildren("EventType")) {
                        SBEvent.EventType type = SBEvent.EventType.valueOf(e.getText());
                        if (dataTypes == null)
                            dataTypes = EnumSet.of(type);
                        else
                            dataTypes.add(type);
                    }
                    break;
                case CHRONO:
                case LITHO:
                case BIOZONE:
                    for (Element e : corrEl.getChildren("BoundaryType")) {
                        IGDIntervalZone.BoundaryType type = IGDIntervalZone.BoundaryType.valueOf(e.getText());
                        if (dataTypes == null)
                            dataTypes = EnumSet.of(type);
                        else
                            dataTypes.add(type);
                    }
                    break;
            }
            
            Element el;
            int schID=0, hier=0;
            if ((el = corrEl.getChild("StratigraphicSchemeID")) != null)
                schID = Integer.parseInt(el.getText());
            if ((el = corrEl.getChild("HierarchyLevel")) != null) {
                hier = IGDIntervalZone.getHierNumber(DataType.getIGDType(corrType.getDataType()), el.getText(), true);
            }
            // Defaults to 0 when MinimumConfidence is absent, whereas a null prop string in
            // loadMbrs gives 100.
            int maxUnconfidence=0;
            if ((el = corrEl.getChild("MinimumConfidence")) != null)
                maxUnconfidence = AgeConfidence.valueOf(el.getText()).getDBint();
            boolean correlateRangedIntervals = true;
            if ((el = corrEl.getChild("CorrelateRangedIntervals")) != null)
                correlateRangedIntervals = Boolean.valueOf(el.getText());

            templ.corrStds.add(new CorrStdOcc(corrType,
                    CorrelationScope.valueOf(corrEl.getChildText("CorrelationScope")),
                    dataTypes,
                    Boolean.valueOf(corrEl.getChildText("VisibleOnly")),
                    corrEl.getChildText("Properties"),
                    ChartManager.parseInterpIDelement(ws, corrEl.getChild("WellInterpretationID")),schID,hier, maxUnconfidence, correlateRangedIntervals));
        }
        templ.corrTemplates = new HashSet<CorrTemplateOcc> ();
        for (Element corrEl : xml.getChildren("Correlation")) {
            Element el;
            int maxUnconfidence=0;
            if ((el = corrEl.getChild("MinimumConfidence")) != null)
                maxUnconfidence = AgeConfidence.valueOf(el.getText()).getDBint();
            boolean correlateRangedIntervals = true;
            if ((el = corrEl.getChild("CorrelateRangedIntervals")) != null)
                correlateRangedIntervals = Boolean.valueOf(el.getText());

            templ.corrTemplates.add(new CorrTemplateOcc(
                    Integer.parseInt(corrEl.getAttributeValue("CorrelationID")),
                    ChartManager.parseInterpIDelement(ws, corrEl.getChild("WellInterpretationID")),
                    Boolean.valueOf(corrEl.getChildText("VisibleOnly")),
                    corrEl.getChildText("Properties"),
                    corrEl.getChildText("Datum"),
                    maxUnconfidence,correlateRangedIntervals));
        }        
        return templ;
    }

    private ChartTemplate link;
}
