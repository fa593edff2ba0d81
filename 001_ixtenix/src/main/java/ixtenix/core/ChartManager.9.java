package ixtenix.core;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import ixtenix.correlation.CorrStdOcc;
import ixtenix.correlation.CorrTemplateOcc;
import ixtenix.correlation.CorrelationTemplate;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelPropertiesBuilder;
import ixtenix.panel.PanelTaxonGroupProperties;
import ixtenix.panel.PanelTaxonOcc;
import ixtenix.panel.PanelType;
import model2_1.Audit;
import model2_1.LogDef;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Userdef;
import model2_1.Well;
import model2_1.WsWell;

import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;

public class ChartManager
{
    final SBdb sbdb;
    private final HashMap<Integer,ChartTemplate> charts;
    private final HashMap<Integer,CorrelationTemplate> corrTemplates;
    
//<editor-fold defaultstate="collapsed" desc="Panel Copy Methods">
    private static PanelTemplate copyToDBpanel(ChartManager wsCM, ChartManager dbCM, int dbProjID, PANEL_STORE_OPTION panelStoreOption, int panelID) throws SQLException, SBException
    {
        PanelTemplate wsPanel = wsCM.getPanelTemplate(panelID);
        // A workspace panel already copied keeps a link to its database copy. Returning it means
        // shared panels are copied once per session and repeated calls are cheap.
        if (wsPanel.getLink() != null)
            return wsPanel.getLink();
        // construct properties for database (link valued properties)
        PanelPropertiesBuilder builder = new PanelPropertiesBuilder(wsPanel.getType(), wsPanel.getProperties().getPropertiesString());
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
            // The member block must exist in the database before the panel can refer to it.
            // Copying it first also sets the workspace block's link, which is read on the next
            // line.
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
                    // stored value does not already start with it, the value is rewritten with the
                    // database abbreviation and title so key and value stay consistent.
                    key = wsCM.sbdb.getLogDef(key).getLink().getAbr();
                    if (e.getValue() != null && !e.getValue().startsWith(key))
                    {
                        LogDef wsLD = new LogDef(e.getValue());
                        LogDef dbLD = wsCM.sbdb.getLogDef(key).getLink();
                        wsLD.update(dbLD.getAbr(), dbLD.getTitle());
                        e.setValue(wsLD.getProperties());
                    }
                }
                // Keys with no workspace log definition are passed through unchanged.
                builder.logDef(key, e.getValue());
            }
        if (PanelType.isTaxonPanel(wsProperties.getPanelType()))
        {
            // Taxon panel types always carry PanelTaxonGroupProperties, so this cast depends on
            // PanelType.isTaxonPanel staying in step with the properties class.
            PanelTaxonGroupProperties pProps = (PanelTaxonGroupProperties)wsProperties;
            for (PanelTaxonOcc wsOcc : pProps.getInnerPanels())
                builder.innerPanel(PanelTaxonOcc.copyToDb(wsOcc, wsCM.sbdb, dbCM.sbdb));
        }
        // All workspace IDs above have been swapped for their linked database IDs before the
        // properties are built against the database.
        PanelProperties newDbProperties = builder.build(dbCM.sbdb);
        PanelTemplate dbPanel = null;
        switch (panelStoreOption)
        {
            case SIMILAR:
                // SIMILAR deliberately has no break: when no similar panel is found, dbPanel stays
                // null and control falls through to the DECOUPLE/ASIS branch, which creates a new
                // panel.
                if (wsPanel.isVisible())// do not look for similar panels when a non-visible (automatic) panel is being copied
                {
                    List<PanelTemplate> similar = dbCM.findSimilar(newDbProperties, dbProjID);
                    if (!similar.isEmpty())
                    {
                        // A similar panel already in the target project wins over one from another
                        // project. Otherwise the first candidate returned is used.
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
                // Only reached with dbPanel set when SIMILAR matched, in which case no new panel
                // is created.
                if (dbPanel == null)
                {
                    String name = wsPanel.getName();
                    // DECOUPLE always stores the copy as non-visible, so it also skips the name
                    // uniquifying below.
                    boolean isVisible = panelStoreOption.equals(PANEL_STORE_OPTION.DECOUPLE) ? false : wsPanel.isVisible();
                    if (isVisible)// do not uniquify name when a non-visible (automatic) panel is being copied
                    {
                        // Retries until the name is free in the target project, e.g. "Gamma", then
                        // "Gamma (2)", then "Gamma (3)". The suffix is always built from the
                        // original name, so suffixes never stack.
                        for (int i = 2; !dbCM.checkNewTemplateName(name, wsPanel.getType(), dbProjID);
                                name = wsPanel.getName() + " (" + (i++) + ")")
                            ;
                    }
                    int ID = dbCM.sbdb.nextControl("CHTPANL", "PANEL_ID");
                    dbPanel = new PanelTemplate(wsPanel.getType(), ID, isVisible, name, wsPanel.getComments(), false, newDbProperties, dbProjID, new Audit(dbCM.sbdb, wsCM.sbdb, wsPanel.getAuditCopy()), 0);
                    // Each new panel is committed on its own, so panels copied earlier stay stored
                    // even if a later step in the same copy throws.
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
        // Setting the link last records the copy only after it has succeeded.
        wsPanel.setLink(dbPanel);
        return dbPanel;
    }

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Block Copy Methods">
    private static void copyToDBblock(ChartManager wsCM, ChartManager dbCM, int dbProjID, PANEL_STORE_OPTION panelStoreOption, int blockID) throws SQLException, SBException
    {
        BlockTemplate wsBlock = wsCM.getBlockTemplate(blockID);
        if (wsBlock.getLink() != null)
            return;
        BlockTemplate dbBlock = TemplateFactory.newBlockTemplateForDatabase(dbCM, wsCM, wsBlock, dbProjID);
        // Panels are copied before the block that holds them, because each member is stored by the
        // database panel ID taken from the link.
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
            dbBlock.store(dbCM.sbdb);
            dbCM.sbdb.commit();
            // The block is registered and linked only after the store and commit succeed, so a
            // failed store leaves no link and it can be tried again.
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
        // The suffix starts at 1 here, e.g. "Corr", then "Corr (1)", then "Corr (2)", unlike
        // panels, which start at 2.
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
        // A null type makes the name check cover charts. The suffix numbering starts at 1, as for
        // correlations.
        for (int i = 1; !dbCM.checkNewTemplateName(name, null, dbProjID); name = ws.getName() + " (" + (i++) + ")")
        {
        }
        int schID = 0;
        if (ws.getSchID() > 0)
            schID = wsCM.sbdb.getIGDScheme(ws.getSchID()).getLink().getID();
        ChartTemplate dbChart = new ChartTemplate(dbCM, 0, name, ws.getComments(), dbProjID, ws.getProperties(), schID, ws.getHeaderProperties(), ws.getKeyProperties(),
                                                  new Audit(dbCM.sbdb, wsCM.sbdb, ws.getAuditCopy()), 0);
        try
        {
            // The chart row is stored first and its members are added by the update below, so
            // every block, correlation and interpretation referenced must already be linked to a
            // database copy.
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
        dbCM.sbdb.commit();
        ws.setLink(dbChart);
        dbCM.putChartTemplate(dbChart);
        // With a target project, wells used by the copied chart's blocks are added to that project
        // if they are not members yet, and this is committed separately after the chart itself.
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

    public static final class ChartOcc
    {
        public final Object type,what;
        public final String where;
        ChartOcc(Object type, Object what, String where) {this.type = type; this.what = what; this.where = where;}
    }
    
    public static void repairLocalPanels(ChartManager dbCM)
    {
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
                    // Of the blocks sharing the panel, the one with the highest ID is chosen. That
                    // block gets a private copy of the panel and the others keep the original.
                    if (bID > blockID)
                    {
                        blockID = bID;
                        blockDescr = bDescr;
                    }
                }
                String comments = "Local to well block template [" + blockDescr + "]";
                
                // copy panel
                PanelTemplate pt = dbCM.getPanelTemplate(panelID);
                // The copy keeps the name and project, and its comment names the block it now
                // belongs to.
                PanelTemplate ptCopy = dbCM.addPanelTemplate(pt.getName(), comments, pt.getProjID(), pt, false);
                
                // now update reference in block
                sql = "UPDATE CHTBLOCKMBR SET panel_id=" + ptCopy.getID() + " WHERE panel_id=" + panelID + " AND block_id=" + blockID;
                int nRows = stmt2.executeUpdate(sql);
                if (nRows != 1)
                {
                    System.out.println("Error updating: " + sql);
                    dbCM.sbdb.doRollback();
                }
                nUpdated++;
            }
            int opt; 
            // All changes in the loop stay uncommitted until the user confirms. Any answer other
            // than Yes rolls everything back.
            if ((opt = JOptionPane.showConfirmDialog(null, "Number updated: " + nUpdated + ", Commit?")) == JOptionPane.YES_OPTION)
                dbCM.sbdb.commit();
            else
                dbCM.sbdb.doRollback();
            stmt2.close();
            stmt.close();
        } catch ( Exception ex )
        {
            // On any exception the whole repair is rolled back.
            ex.printStackTrace();
            dbCM.sbdb.doRollback();
        }
    }
    public static class TemplateComparator implements Comparator<TemplateDescr>
    {
        public enum Sort
        {

            ALPHA,
            MODIFIED;
        }

        private Sort sort = Sort.ALPHA;

        public void setSort(Sort sort)
        {
            this.sort = sort;
        }

        @Override
        public int compare(TemplateDescr o1, TemplateDescr o2)
        {
            // Panels of different types are grouped by type first, before any other ordering.
            if (o1 instanceof PanelTemplate && o2 instanceof PanelTemplate && (((PanelTemplate) o1).getType() != ((PanelTemplate) o2).getType()))
            {
                return ((PanelTemplate) o1).getType().compareTo(((PanelTemplate) o2).getType());
            }
            // Default panel templates sort ahead of everything else within the same type.
            if (o1 instanceof PanelTemplate && ((PanelTemplate) o1).isDefaultTemplate())
            {
                return -1;
            }
            else if (o2 instanceof PanelTemplate && ((PanelTemplate) o2).isDefaultTemplate())
            {
                return 1;
            }
            // Next comes ordering by project ID, ascending.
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
                    // In MODIFIED mode the older templates come first. A template with no
                    // modification date sorts before one that has a date.
                    if (o1.getModified() != null && o2.getModified() != null)
                    {
                        return o1.getModified().compareTo(o2.getModified());
                    }
                    if (o1.getModified() == null ^ o2.getModified() == null)
                    {
                        return o1.getModified() != null ? 1 : -1;
                    }
                // Reached when sorting by name, and also in MODIFIED mode when both dates are
                // null, because the case above falls through.
                default:
                    return o1.getName().compareTo(o2.getName());
            }

        }
    }
    public static class TaxonMerge
    {
        HashSet<Integer> panelSet;
        HashSet<Integer> corrTemplIDs;
        HashMap<SBEvent,SBEvent> eventMatches = new HashMap<>();
    }
    /**
     * Selects how panels are stored when templates are copied into the database. toString gives
     * the text shown to the user.
     */
    public enum PANEL_STORE_OPTION
    {
        ASIS("Import all panel templates as-is"),
        SIMILAR("Use similar panel templates where possible"),
        DECOUPLE("Save all panels as decoupled templates");
        final private String descrip;
        private PANEL_STORE_OPTION(String descrip) {this.descrip = descrip;}
        @Override
        public String toString() {return descrip;}
    }
}
