package ixtenix.core;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ixtenix.correlation.CorrStdOcc;
import ixtenix.correlation.CorrTemplateOcc;
import ixtenix.correlation.CorrelationTemplate;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelTaxonGroupProperties;
import ixtenix.panel.PanelTaxonOcc;
import ixtenix.panel.PanelTaxonProperties;
import model2_1.Category;
import model2_1.EnvScheme;
import model2_1.IGDScheme;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Taxon;
import model2_1.TxGroup;
import model2_1.Userdef;
import model2_1.Well;
import model2_1.WsWell;
import util.SB;
import util.SBException;
import util.SBPermissionException;

public class ChartManager {
    final SBdb sbdb;

    private final HashMap<Integer, PanelTemplate> panelsByID;
    private final HashMap<Integer, BlockTemplate> blocksByID;
    private final HashMap<Integer, ChartTemplate> charts;

    private final HashMap<Integer, CorrelationTemplate> corrTemplates;

    private static final boolean $assertionsOff = !ChartManager.class.desiredAssertionStatus();

    public static class TaxonMerge
    {
        HashSet<Integer> panelSet;
        HashSet<Integer> corrTemplIDs;
        HashMap<SBEvent, SBEvent> eventMatches = new HashMap<>();
    }

    public TaxonMerge mergeTaxa(Taxon donor, Taxon target, TaxonMerge taxonMerge) throws SQLException, SBException, SBPermissionException
    {
        if (taxonMerge == null)
            taxonMerge = new TaxonMerge();

        String sql;
        ResultSet rs;

        // mergeTaxa runs in two passes that share one TaxonMerge. On the first pass panelSet is
        // null, so the database rows are rewritten and the affected panel IDs are recorded. On a
        // later pass the recorded IDs are reused to update only the templates already loaded in
        // memory.
        if (taxonMerge.panelSet == null)
        {
            try (Statement stmt = sbdb.getDatabase().createStatement())
            {
                // The affected panels must be read before the UPDATE below. Once spec_id has been
                // rewritten to the target, the donor's panels can no longer be found.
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
            for (Integer panelID : taxonMerge.panelSet)
            {
                // Only cached panels are merged in memory. Calling getPanelTemplate here could
                // load a panel from the database that has already been updated, and merging it
                // again would be redundant.
                if (panelsByID.get(panelID) != null) //loaded in memory
                {
                    PanelTemplate templ = getPanelTemplate(panelID);
                    templ.mergeTaxa(donor, target);
                }
            }
        }

        // corrTemplIDs follows the same two-pass pattern as panelSet. The database work and the
        // building of eventMatches happen only on the first pass. The second pass replays
        // eventMatches against the loaded correlation templates.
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

                for (SBEvent donorEvent : donorEvents)
                {
                    SBEvent foundTarget = null;

                    boolean donorNameIsTaxonName = false;
                    // If the donor event is named after the donor taxon itself, it may also match
                    // the event named after the target taxon, even though the two names differ.
                    if (donor.toString(false, false).equalsIgnoreCase(donorEvent.getName()))
                        donorNameIsTaxonName = true;

                    for (SBEvent targetEvent : targetEvents)
                    {
                        // An exact name match, ignoring case, takes priority over the taxon-name
                        // fallback only within a single target event. The first target event in
                        // list order that satisfies either test wins.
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
                        rs = stmt.executeQuery(sbdb.modQuery(sql));

                        // This map is keyed by template ID alone, so if one template has several
                        // ev_types with count greater than 1, only the last one read is kept for
                        // deletion.
                        HashMap<Integer, SBEvent.EventType> deletions = new HashMap<>();

                        while (rs.next())
                        {
                            int count = rs.getInt("count");
                            if (count > 1)
                            {
                                int templID = rs.getInt("corrsch_id");
                                SBEvent.EventType evType = SBEvent.EventType.valueOf(rs.getString("ev_type"));
                                deletions.put(templID, evType);
                            }
                        }

                        if (!deletions.isEmpty())
                        {
                            // delete entries in CHTLN_EV - original line
                            for ( Map.Entry<Integer, SBEvent.EventType> entry : deletions.entrySet() )
                            {
                                sql = "DELETE FROM " + sbdb.DBTableName("CHTLN_EV") +
                                        " WHERE ev_id=" + donorEvent.getEvID() + " AND corrsch_id=" + entry.getKey() + " AND ev_type=" + SB.DBString(entry.getValue().name());
                                stmt.executeUpdate(sbdb.modQuery(sql));
                                System.out.println("deleted correlation line co-occurrence: " + donorEvent + " " + entry.getValue() + "/" + entry.getKey());
                            }
                        }

                        // merge donor event to target
                        sql = "UPDATE " + sbdb.DBTableName("CHTLN_EV") + " SET ev_id=" + foundTarget.getEvID() + " WHERE ev_id=" + donorEvent.getEvID();
                        stmt.executeUpdate(sbdb.modQuery(sql));

                        taxonMerge.eventMatches.put(donorEvent, foundTarget);
                    }
                }
            }

            return taxonMerge;
        }
        else
        {
            // Templates that are not loaded in corrTemplates are skipped. Their database rows were
            // already rewritten on the first pass.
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
        // Both copy paths require the source manager to be connected to a database and the
        // destination to be an unconnected workspace; copying in the wrong direction would fail
        // these checks when assertions are enabled.
        if (!$assertionsOff && !dbCM.sbdb.isConnected())
            throw new AssertionError();
        if (!$assertionsOff && wsCM.sbdb.isConnected())
            throw new AssertionError();

        for (ChartBlock block : chart.getBlocks()) {
            for (Well dbWell : block.getWells()) {
                WsWell wsWell = wsCM.sbdb.addWellToWorkspace(dbWell);
                // The cores are filled when either depth correction or cuttings correction is
                // enabled on the chart.
                if (chart.getProperties().correctDepths || chart.getProperties().correctCuttings)
                    wsWell.fillCores(null, null, true);
                switch (block.getProp().getScaleType())
                {
                    // TVD and SUBSIDENCE scales need TVD data in the workspace. Data type 25 is
                    // added to dataTypes so that it is included when the workspace is written out.
                    case TVD:
                    case SUBSIDENCE:
                        wsWell.fillTVD(false);
                        dataTypes.add(25);
                        break;
                    default:break;
                }
                wsWell.getHeader().fillAuditWorkspace(dbCM.sbdb, wsCM.sbdb);
            }
            block.fillWorkspaceWellData(wsCM.sbdb, dataTypes);
            // The block's interpretation is copied only once, even when several blocks share it.
            if (wsCM.sbdb.getInterp(block.getInterpID()) == null)
                wsCM.sbdb.fillInterp(dbCM.sbdb.getInterp(block.getInterpID()));
        }

        if (chart.getTemplate() != null)
        {
            ChartTemplate dbChartTempl = dbCM.getChartTemplate(chart.getTemplate().getID());
            // A scheme ID of 0 or less means the chart template has no IGD scheme, so nothing is
            // copied.
            if (dbChartTempl.getSchID() > 0 && wsCM.sbdb.getIGDScheme(dbChartTempl.getSchID()) == null)
            {
                wsCM.sbdb.addIGDScheme( IGDScheme.copyToWorkspace(wsCM.sbdb, dbCM.sbdb.getIGDScheme(dbChartTempl.getSchID())));
            }
            // The copied chart template keeps the same ID as the database template. This lets the
            // block and correlation occurrences, which refer to database IDs, resolve inside the
            // workspace.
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
            for (ChartBlock block : chart.getBlocks())
                copyToWs(dbCM, wsCM, block.getTemplate().getID());
        }
    }

    public static void copyToWs( ChartManager dbCM, ChartManager wsCM, int blockTemplateID ) throws SQLException, SBException
    {
        if (!$assertionsOff && !dbCM.sbdb.isConnected())
            throw new AssertionError();
        if (!$assertionsOff && wsCM.sbdb.isConnected())
            throw new AssertionError();

        // An early return makes the copy idempotent. It also stops recursion when a panel's
        // block-member template refers back to a block that is already being copied.
        if (wsCM.blocksByID.get(blockTemplateID) != null)
            return;

        BlockTemplate blockTemplate = dbCM.getBlockTemplate(blockTemplateID);
        // putBlockTemplate is called only after all panels are copied. A recursive call that
        // reaches this same block before then will not find it in blocksByID and will copy it
        // again.
        BlockTemplate copy = TemplateFactory.newBlockTemplateForWorkspace(wsCM, blockTemplate);
        wsCM.sbdb.fillUser(dbCM.sbdb,blockTemplate.getCreator());
        wsCM.sbdb.fillUser(dbCM.sbdb,blockTemplate.getModifier());

        for (PanelOcc occ : blockTemplate.getPanels())
        {
            // A panel is copied before its occurrence is added, so the workspace block never
            // refers to a panel that is missing.
            if (wsCM.panelsByID.get(occ.getPanelID()) == null)
                copyToWs(dbCM, wsCM, dbCM.getPanelTemplate(occ.getPanelID()));
            if (occ.getSchID() > 0)
                wsCM.sbdb.fillIGDScheme(dbCM.sbdb, occ.getSchID());
            if (occ.getInterpID() != null)
                wsCM.sbdb.fillInterp(dbCM.sbdb.getInterp(occ.getInterpID()));

            copy.addPanel(new PanelOcc(occ.getPanelID(), occ.getInterpID(),
                    occ.getCaption(), occ.getSubCaption(), occ.getCapOrient(), occ.getSchID()));
        }

        wsCM.putBlockTemplate(copy);
    }

    public static void copyToWs( ChartManager dbCM, ChartManager wsCM, PanelTemplate panelTemplate ) throws SQLException, SBException
    {
        if (wsCM.panelsByID.get(panelTemplate.getID()) != null)
            return;
        // The panel must be the exact instance cached by the database manager. A panel from
        // another manager is rejected.
        if (dbCM.getPanelTemplate(panelTemplate.getID()) != panelTemplate)
            throw new IllegalArgumentException("Panel to copy to workspace does not belong to db chart manager");

        PanelProperties p = panelTemplate.getProperties();

        if (p.getAgeCurveID() > 0) wsCM.sbdb.fillAgeCurve(dbCM.sbdb, p.getAgeCurveID());
        if (p.getAnalystList() != null)
        {
            for (Object o : p.getAnalystList())
            {
                // Analyst entries are either abbreviation strings or Userdef objects. A String is
                // resolved to a user ID through the database manager before the user is copied.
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
                // The permission exception from copying the scheme is rethrown as unchecked,
                // because this method does not declare SBPermissionException.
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

        if (p.getBlockMbrTemplateID() > 0 && wsCM.blocksByID.get(p.getBlockMbrTemplateID()) == null)
        {
            copyToWs(dbCM, wsCM, p.getBlockMbrTemplateID());
        }

        HashMap<String, String> logDefs = p.getLogDefs();
        if (logDefs != null)
        {
            for (Map.Entry<String,String> e : logDefs.entrySet())
            {
                // Only log definitions with a null value are copied from the database. Entries
                // that already hold a value are left as they are.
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
            // This statement is shared by every fillTaxon call in the loop and closed afterwards.
            // It is not in try-with-resources, so an exception inside the loop leaves it open.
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
                    // Property 47 holds an IGDScheme and property 44 holds a TxGroup. The casts
                    // below depend on those types.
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

        // The properties are copied through the workspace manager so that the workspace template
        // does not share a properties object with the database template.
        PanelProperties propCopy = wsCM.copyPanelProperties(panelTemplate.getProperties());

        PanelTemplate copy =
                new PanelTemplate(p.getPanelType(), panelTemplate.getID(),panelTemplate.isVisible(), panelTemplate.getName(), panelTemplate.getComments(),
                        false, propCopy, 0, panelTemplate.getAuditCopy(),0);
        // A creator or modifier ID of 0 means no audit user is recorded. That is only logged, and
        // the copy goes ahead.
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
        if (!$assertionsOff && !db.isConnected())
            throw new AssertionError();
        if (!$assertionsOff && wsCM.sbdb.isConnected())
            throw new AssertionError();

        //write the workspace data ahead of the chart templates
        wsCM.sbdb.writeXML(out,dataTypes,db,files,false);

        int singleUserID = 0;
        // When single-user export applies and the abbreviation matches a workspace user, that
        // user's ID is passed to every writer. Otherwise singleUserID stays 0.
        if (db.getExportSingleUser(false) && !db.getExportSingleUserAbr(false).isEmpty())
        {
            String abr = db.getExportSingleUserAbr(false);
            if (abr != null && !abr.isEmpty() && wsCM.sbdb.getUser(abr) != null)
                singleUserID = wsCM.sbdb.getUser(abr).getUsrID();
        }

        // Each nesting level adds 3 to the indent. ChartTemplates is at level 3, each template
        // element at 6, and template contents at 9.
        int ind = 3;
        String indent1 = SB.getXMLIndent(ind);
        out.write(indent1 + "<ChartTemplates>\n");
        ind += 3;
        String indent = SB.getXMLIndent(ind);

        // Panels are written before blocks, and blocks before correlations and charts, so each
        // element follows the templates it refers to. Order within each group follows HashMap
        // iteration order.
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

        // This closes the root element and then the writer itself. Nothing can be written to out
        // after this call.
        out.write("</StrataBugs>\n");
        out.flush();
        out.close();
    }
}
