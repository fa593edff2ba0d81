package ixtenix.core;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.zip.ZipFile;

import ixtenix.correlation.CorrStdOcc;
import ixtenix.correlation.CorrelationLine;
import ixtenix.correlation.CorrelationTemplate;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelTaxonGroupProperties;
import ixtenix.panel.PanelTaxonOcc;
import ixtenix.panel.PanelTaxonProperties;

import model2_1.AgeCurve;
import model2_1.CompositeStandard;
import model2_1.EnvScheme;
import model2_1.IGDScheme;
import model2_1.SBdb;
import model2_1.Taxon;
import model2_1.TxGroup;
import model2_1.TxGroupSet;
import model2_1.Userdef;
import model2_1.WsWell;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.ElementFilter;
import org.jdom2.filter.Filters;
import org.jdom2.util.IteratorIterable;
import org.jdom2.xpath.XPathBuilder;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;
import util.UnmatchedException;

public class ChartManager {

    /**
     * Takes a database to which the parsed data should be persisted
     */
    final SBdb sbdb;

    /**
     * All parsed panel templates
     */
    private final HashMap<Integer, PanelTemplate> panelsByID;

    /**
     * All parsed block templates
     */
    private final HashMap<Integer, BlockTemplate> blocksByID;

    /**
     * All parsed chart templates
     */
    private final  HashMap<Integer, ChartTemplate> charts;

    /**
     * All parsed correlation templates
     */
    private final HashMap<Integer, CorrelationTemplate> corrTemplates;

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

        // The shared database content is parsed before any template, because block, panel,
        // correlation and chart parsing below look up objects in sbdb. It is always given project
        // 0 here, not projID.
        sbdb.parseXMLDocument(xmlDocument, dataTypes, zip, forceplotimagedir, 0, warnings);

        Iterator<?> i;
        Element el;

        i = xmlDocument.getDescendants(new ElementFilter("BlockTemplate"));
        while (i.hasNext()) {
            el = (Element)i.next();
            BlockTemplate templ = BlockTemplate.parseXML(this, sbdb, el, 0);
            putBlockTemplate(templ);
        }

        // Parse any panels belonging to clusters first

        for (BlockTemplate bTempl : blocksByID.values()) {

            // Panels referenced by SCHEME blocks are parsed before the general pass; the general
            // pass then skips them by PanelID, so each panel is parsed and stored once.
            if (bTempl.getType() != BlockType.SCHEME) continue;

            for (int panelID : bTempl.getPanelIDs()) {

                // A panel ID listed by more than one SCHEME block, or already parsed, is skipped
                // here.
                if (panelsByID.get(panelID) != null) continue;

                // Builds an XPath such as //PanelTemplate[@PanelID='12'] that matches every
                // PanelTemplate element with that ID anywhere in the document.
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
            // PanelID must be present and numeric; otherwise Integer.parseInt throws
            // NumberFormatException and the parse stops.
            int panelID = Integer.parseInt(el.getAttributeValue("PanelID"));
            if (panelsByID.get(panelID) != null) continue;
            putPanelTemplate(PanelTemplate.parseXML(this, sbdb, el, projID));
        }

        // Correlation templates and charts are parsed after all blocks and panels, so the
        // templates they refer to are already present in this manager.
        i = xmlDocument.getDescendants(new ElementFilter("CorrelationTemplate"));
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

    /**
     * Returns the interpretation ID from the element's ID attribute, adding an interpretation with
     * that ID and the element's Description when sbdb does not yet have one. A field validation
     * failure is rethrown as SBException.
     */
    static int parseInterpIDelement(SBdb ws, Element el) throws SQLException, SBException {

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

    /**
     * Intended only for a manager over an unconnected database. True if any template map holds at
     * least one entry.
     */
    public boolean hasDataLoaded() {

        assert !sbdb.isConnected();

        if (!panelsByID.isEmpty()) return true;
        if (!blocksByID.isEmpty()) return true;
        if (!corrTemplates.isEmpty()) return true;
        return !charts.isEmpty();

    }

    /**
     * With a null interpID, true if any block panel has an interpretation or if any chart has a
     * block. Panel occurrences with no interpretation never match.
     */
    public boolean hasInterpOccs(Integer interpID) {

        assert !sbdb.isConnected();

        for (BlockTemplate block : blocksByID.values()) for (PanelOcc occ : block.getPanels()) {
            if (occ.getInterpID() == null) continue;
            if (interpID == null || Objects.equals(occ.getInterpID(), interpID)) return true;
        }
        for (ChartTemplate chart : charts.values()) for (ChartTemplate.BlockOcc occ : chart.getBlocks()) {
            // BlockOcc.getInterpID() is compared as an int, so unboxing interpID is needed here;
            // the null case is handled first.
            if (interpID == null || occ.getInterpID() == interpID.intValue()) return true;
        }

        return false;

    }

    /**
     * True if any parsed template refers to the given scheme. Only the listed model types are
     * accepted, and the scheme must not be null.
     */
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

        if (scheme instanceof IGDScheme) for (BlockTemplate block : blocksByID.values()) {
            for (PanelOcc occ : block.getPanels()) {
                // Scheme IDs of 0 or below mean no scheme on the occurrence and are never matched.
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
                        // These inner-panel properties are compared by identity, so only the same
                        // object instance counts as an occurrence, not an equal one.
                        if (prop.getProperty(47) == scheme) return true;
                        if (prop.getProperty(46) == scheme) return true;
                        if (prop.getProperty(3) == scheme) return true;
                    }
                }

            }

        }

        return false;

    }

    /**
     * Collects every referenced object in this unconnected workspace that has no link to an object
     * in the target database, and throws them together in one UnmatchedException rather than
     * stopping at the first. Must run on the unconnected manager with a connected target.
     */
    private void checkMatches(SBdb db) throws UnmatchedException, SQLException, SBException {

        if (sbdb.isConnected()) throw new IllegalStateException("Attempt to check matches in connected database");
        assert db.isConnected();

        UnmatchedException ex = new UnmatchedException();

        for (PanelTemplate panel : panelsByID.values()) {

            HashSet<Userdef> users = new HashSet<>();

            // IDs of 0 or below mean no creator or modifier is recorded.
            if (panel.getCreator() > 0) users.add(sbdb.getUser(panel.getCreator()));
            if (panel.getModifier() > 0) users.add(sbdb.getUser(panel.getModifier()));

            PanelProperties p = panel.getProperties();

            // The analyst list can hold user names or Userdef objects; names are resolved through
            // sbdb.
            if (p.getAnalystList() != null) for (Object o : p.getAnalystList()) {
                if (o instanceof String) users.add(sbdb.getUser((String)o));
                else users.add((Userdef)o);
            }

            // The HashSet keeps a user who appears as creator, modifier and analyst from being
            // reported more than once for the same panel.
            for (Userdef user : users) if (user.getLink() == null) ex.addUnmatched(user);

            if (p.getAgeCurveID() > 0) if (sbdb.getAgeCurve(p.getAgeCurveID()).getLink() == null) ex.addUnmatched(sbdb.getAgeCurve(p.getAgeCurveID()));
            if (p.getCmpStdID()   > 0) if (sbdb.getCompositeStandard(p.getCmpStdID()).getLink() == null) ex.addUnmatched(sbdb.getCompositeStandard(p.getCmpStdID()));
            if (p.getEnvSchID()   > 0) if (sbdb.getEnvScheme(p.getEnvSchID()).getLink() == null) ex.addUnmatched(sbdb.getEnvScheme(p.getEnvSchID()));
            if (p.getIGDSchemeID() > 0) if (sbdb.getIGDScheme(p.getIGDSchemeID()).getLink() == null) ex.addUnmatched(sbdb.getIGDScheme(p.getIGDSchemeID()));
            if (p.getGrpSetID()   > 0) if (sbdb.getTxGroupSet(p.getGrpSetID()).getLink() == null) ex.addUnmatched(sbdb.getTxGroupSet(p.getGrpSetID()));
            if (p.getSynSchID()   > 0);

            HashMap<String, String> logDefs = p.getLogDefs();

            if (logDefs != null) for (Map.Entry<String, String> e : logDefs.entrySet()) {
                // Only log definitions whose mapped value is null are checked for a link.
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

        for (BlockTemplate block : blocksByID.values()) {
            // Block creators and modifiers are looked up without a positive-ID guard, unlike
            // panels.
            if (sbdb.getUser(block.getCreator()).getLink()  == null) ex.addUnmatched(sbdb.getUser(block.getCreator()));
            if (sbdb.getUser(block.getModifier()).getLink() == null) ex.addUnmatched(sbdb.getUser(block.getModifier()));
            for (PanelOcc pOcc : block.getPanels()) {
                if (pOcc.getInterpID() != null) { if (sbdb.getInterp(pOcc.getInterpID()).getLink() == null) ex.addUnmatched(sbdb.getInterp(pOcc.getInterpID())); }
                if (pOcc.getSchID()    >  0)    { if (sbdb.getIGDScheme(pOcc.getSchID()).getLink() == null)  ex.addUnmatched(sbdb.getIGDScheme(pOcc.getSchID())); }
            }
        }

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
                if (bOcc.getWellID() > 0) {
                    // The result of getWell is cast through Object so it can be treated as a
                    // WsWell.
                    WsWell wsWell = (WsWell)(Object)sbdb.getWell(bOcc.getWellID());
                    if (wsWell.getLink() == null) ex.addUnmatched(wsWell);
                }
            }
        }

        if (ex.hasUnmatched()) throw ex;

    }

    /**
     * Copies every template from the workspace manager into the database manager under dbProjID.
     * Matching is checked first, so nothing is stored while any referenced object is still
     * unlinked.
     */
    public static void copyToDb(ChartManager wsCM, ChartManager dbCM, int dbProjID, PANEL_STORE_OPTION panelStoreOption) throws SQLException, SBException, UnmatchedException {

        assert panelStoreOption != null;

        wsCM.checkMatches(dbCM.sbdb);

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

            // Runs whether copying succeeded or failed, so links set during this copy do not carry
            // into a later one.
            wsCM.clearLinks();

            try {
                // Cleanup of orphaned invisible panels also always runs. A permission error there
                // is wrapped in SBException; any exception thrown from this block replaces one
                // already thrown by the copy.
                dbCM.deleteOrphanedInvisiblePanels();
            }
            catch (SBPermissionException pe) {
                throw new SBException("Unexpected permission exception deleting ophaned invisible panels", pe);
            }

        }

   }

    /**
     * Resets the link on every template in this manager. Only allowed on an unconnected database.
     */
    private void clearLinks() {

        if (sbdb.isConnected()) throw new IllegalStateException("Attempt to clear links in database");

        for (BlockTemplate block : blocksByID.values()) block.setLink(null);

        for (PanelTemplate panel : panelsByID.values()) panel.setLink(null);

        for (CorrelationTemplate corr : corrTemplates.values()) corr.setLink(null);

        for (ChartTemplate chartTemplate : charts.values()) chartTemplate.setLink(null);

    }

}
