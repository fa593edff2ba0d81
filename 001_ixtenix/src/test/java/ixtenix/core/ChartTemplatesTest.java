/*
 * Checks that ChartManager stores chart, block, panel and correlation templates and that they can
 * be read back. Each test logs in to its own database with TestDb.login and builds every object it
 * needs, so no state is shared between tests. Objects are added through one manager and committed.
 * They are then read back through a second ChartManager, through CorrelationTemplates, or by SQL
 * on the template tables (CHTMBR, CHTBLOCK, CHTPANL, CHTLN_EV). Other tests cover name clashes,
 * deletion, refresh notices to ChartContainer listeners, rewriting correlation lines when taxa are
 * merged, and copying a panel template to a workspace and back.
 */
package ixtenix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import ixtenix.correlation.CorrelationTemplate;
import ixtenix.correlation.CorrelationTemplates;
import ixtenix.correlation.CorrelationType;
import ixtenix.panel.PanelPropertiesBuilder;
import ixtenix.panel.PanelType;

import model2_1.Genus;
import model2_1.LogDef;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Taxon;
import model2_1.TestDb;
import model2_1.api.Discipline;

import util.InvalidFieldException;

/**
 * Chart, block and panel templates stored through the chart manager and read back by another one,
 * on a database made from the shipped schema.
 */
public class ChartTemplatesTest {

    @Test
    public void chartBlockAndPanelTemplatesAreStoredAndReloaded() throws Exception {
        SBdb db = TestDb.login();
        ChartManager cm = new ChartManager(db);
        // The panel templates are stored first because the block's PanelOcc entries refer to them
        // by getID().
        PanelTemplate scale = cm.addPanelTemplate(PanelType.SCALE, "Depth scale", "metres", 0, null, null, true);
        PanelTemplate blank = cm.addPanelTemplate(PanelType.BLANK, "Gap", null, 0, null, null, true);

        BlockTemplate block = TemplateFactory.newBlockTemplate(cm, BlockType.WELL, "Well block", "two panels", 0);
        // The first occurrence has a caption with a placeholder in display form and a vertical
        // caption. The second only names its template, and on reload it must come back with panel
        // number 1.
        block.addPanel(new PanelOcc(scale.getID(), null, "<Well name> depths", null, BlockTemplate.CaptionOrientation.VERT, 0));
        block.addPanel(new PanelOcc(blank.getID()));
        cm.addBlockTemplate(block);

        ChartProperties cp = new ChartProperties();
        cp.setFontSize(10);
        cp.setChartDatum(ChartProperties.ChartDatum.RT);
        cp.header = new PanelWellHeader();
        cp.header.title = "Correlation";
        // Author and enclosure hold '|', '%' and brackets; the read-back asserts show these
        // characters survive storing and loading the header properties.
        cp.header.author = "J. Smith | K. Jones";
        cp.header.enclosure = "Fig. 3|b (50%)";
        // The chart is added before its block list is set. The list goes in through update below,
        // and the CHTMBR query finds those rows by chart.getID().
        ChartTemplate chart = new ChartTemplate(cm, 0, "Chart", "one well block", 0, cp.getProperties(), 0,
                cp.getHeader(), null, null, 0);
        cm.addChartTemplate(chart);
        LinkedList<ChartTemplate.BlockOcc> blocks = new LinkedList<>();
        blocks.add(new ChartTemplate.BlockOcc(block.getID(), 0, 0, 0, null, "<Well name> (<Units>)"));
        chart.update(db, blocks, new HashSet<>(), new HashSet<>(), cp.getProperties(), cp.getHeader(), null, 0);
        // Commit so that the raw query and the second manager read what was written.
        db.commit();

        // captions are stored with their placeholders in database form
        try (PreparedStatement ps = db.prepare("SELECT caption FROM CHTMBR WHERE chart_id=?", chart.getID());
                ResultSet rs = ps.executeQuery()) {
            rs.next();
            // The display placeholders "<Well name>" and "<Units>" are stored upper-cased with the
            // space removed, giving "<WELLNAME> (<UNITS>)".
            assertEquals("<WELLNAME> (<UNITS>)", rs.getString(1));
        }

        // The read-back goes through a separate ChartManager, not cm, so the chart is fetched by
        // its ID rather than taken from the objects built above.
        ChartManager other = new ChartManager(db);
        ChartTemplate chart2 = other.getLoadChartTemplate(chart.getID());
        assertEquals("Chart", chart2.getName());
        // BlockOcc lists compare equal, so the caption stored as "<WELLNAME> (<UNITS>)" is turned
        // back into "<Well name> (<Units>)".
        assertEquals(blocks, chart2.getBlocks());
        ChartProperties cp2 = new ChartProperties(chart2.getProperties(), chart2.getSchID());
        assertEquals(cp.getProperties(), cp2.getProperties());
        assertEquals(ChartProperties.ChartDatum.RT, cp2.getChartDatum());
        // setFontSize took 10 points, but the reloaded value is in millimetres: 10 × MM_PER_POINT,
        // checked to within 0.0001.
        assertEquals(10 * ChartProperties.MM_PER_POINT, cp2.getFontSize(), 0.0001f);
        PanelWellHeader header2 = new PanelWellHeader(chart2.getHeaderProperties());
        assertEquals("Correlation", header2.title);
        assertEquals("J. Smith | K. Jones", header2.author);
        assertEquals("Fig. 3|b (50%)", header2.enclosure);
        // templName and depthInterval were never set, so they are compared with whatever defaults
        // the new PanelWellHeader had.
        assertEquals(cp.header.templName, header2.templName);
        assertEquals(cp.header.depthInterval, header2.depthInterval);
        // Key properties were passed as null, and null is what loads back.
        assertNull(chart2.getKeyProperties());
        // The ID one past the stored chart has no template; the lookup returns null rather than
        // throwing.
        assertNull(other.getLoadChartTemplate(chart.getID() + 1));

        BlockTemplate block2 = other.getBlockTemplate(block.getID());
        assertEquals(BlockType.WELL, block2.getType());
        List<PanelOcc> panels = block2.getPanels();
        assertEquals(block.getPanels(), panels);
        // The panel occurrence's caption also comes back in display form, with its orientation
        // kept.
        assertEquals("<Well name> depths", panels.get(0).getCaption());
        assertEquals(BlockTemplate.CaptionOrientation.VERT, panels.get(0).getCapOrient());
        assertEquals(Integer.valueOf(1), panels.get(1).getPanelNo());

        PanelTemplate scale2 = other.getPanelTemplate(scale.getID());
        assertEquals(PanelType.SCALE, scale2.getType());
        assertEquals("Depth scale", scale2.getName());
        // Panel properties are compared through their string form, which is what gets stored.
        assertEquals(scale.getProperties().getPropertiesString(), scale2.getProperties().getPropertiesString());
    }

    @Test
    public void sharedCorrelationTemplatesAreLoadedById() throws Exception {
        SBdb db = TestDb.login();
        // The template is added through a manager that is then dropped, so the shared
        // CorrelationTemplates must load it from the database by ID.
        CorrelationTemplate tops = new ChartManager(db).addCorrTemplate(CorrelationType.EVENT, "Tops", null, 0);

        CorrelationTemplates shared = new CorrelationTemplates(db);
        assertEquals("Tops", shared.get(tops.getID()).getName());
        assertEquals(CorrelationType.EVENT, shared.get(tops.getID()).getType());
        // An ID with no template gives null.
        assertNull(shared.get(tops.getID() + 1));
    }

    @Test
    public void templateNamesAreUniquePerKindAndDeletedTemplatesGo() throws Exception {
        SBdb db = TestDb.login();
        ChartManager cm = new ChartManager(db);
        cm.addChartTemplate(new ChartTemplate(cm, 0, "Wells", null, 0, null, 0, null, null, null, 0));
        try {
            // " wells " differs from "Wells" only in case and surrounding spaces, yet it is
            // rejected with InvalidFieldException. If the add succeeds, fail's AssertionError is
            // not caught by this catch.
            cm.addChartTemplate(new ChartTemplate(cm, 0, " wells ", null, 0, null, 0, null, null, null, 0));
            fail("two charts named Wells");
        } catch (InvalidFieldException expected) {
        }
        // a block may take a chart's name
        BlockTemplate block = TemplateFactory.newBlockTemplate(cm, BlockType.SCHEME, "Wells", null, 0);
        cm.addBlockTemplate(block);
        // A free name for a block kind is accepted by checkNewTemplateName.
        assertTrue(cm.checkNewTemplateName("Scheme", BlockType.SCHEME, 0));
        db.commit();

        // After deletion and commit the count covers the whole CHTBLOCK table. The check therefore
        // relies on the newly logged-in database holding no other block templates.
        cm.deleteTemplate(block);
        db.commit();
        try (Statement stmt = db.getDatabase().createStatement();
                ResultSet rs = stmt.executeQuery("SELECT count(*) FROM CHTBLOCK")) {
            rs.next();
            assertEquals(0, rs.getInt(1));
        }
    }
    @Test
    public void refreshAddsANewDefaultPanelOfALoadedTypeAndTellsContainers() throws Exception {
        SBdb db = TestDb.login();
        ChartManager cm = new ChartManager(db);
        cm.addPanelTemplate(PanelType.SCALE, "Depth scale", null, 0, null, null, true);
        List<Object> added = new ArrayList<>();
        // A dynamic proxy stands in for a ChartContainer. It records the argument of every
        // templateAdded call and answers hashCode and equals by identity, so it acts as one
        // distinct object wherever the manager keeps listeners. Every other method returns null,
        // which suits void methods.
        ChartContainer container = (ChartContainer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ChartContainer.class}, (proxy, method, args) -> {
                    if (method.getName().equals("templateAdded")) {
                        added.add(args[0]);
                    }
                    return method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                            : method.getName().equals("equals") ? (Object) (proxy == args[0]) : null;
                });
        cm.addChartListener(container);
        // The new template is added by a different manager and then marked default directly in
        // CHTPANL, so cm learns of it only through refresh.
        PanelTemplate other = new ChartManager(db).addPanelTemplate(PanelType.SCALE, "TVD scale", null, 0, null, null, true);
        db.update("UPDATE CHTPANL SET isdefault='Y' WHERE panel_id=?", other.getID());
        db.commit();

        cm.refresh();
        // Refresh reports exactly one added template.
        assertEquals(1, added.size());
        // The object given to the listener is the same instance cm then returns for that ID.
        assertSame(cm.getPanelTemplate(other.getID()), added.get(0));
    }

    @Test
    public void mergingTaxaDropsTheDonorsLineUnderEveryEventTypeTheTargetHas() throws Exception {
        SBdb db = TestDb.login();
        db.addCategory("MF", Discipline.MICRO, "Forams", Color.black);
        Genus genus = db.addGenus(new Genus.Builder().category(db.getCategory("MF")).genusName("Globigerina"));
        Taxon target = db.addTaxon(new Taxon.Builder().genus(genus).species("bulloides"));
        // Target and donor are two taxa with the same genus and species, each with its own LO
        // event.
        Taxon donor = db.addTaxon(new Taxon.Builder().genus(genus).species("bulloides"));
        SBEvent targetLO = db.addSBEvent(new SBEvent.Builder().name("LO G. bulloides").taxon(target));
        SBEvent donorLO = db.addSBEvent(new SBEvent.Builder().name("LO G. bulloides").taxon(donor));
        ChartManager cm = new ChartManager(db);
        CorrelationTemplate tops = cm.addCorrTemplate(CorrelationType.EVENT, "Tops", null, 0);
        // Each event has a TOP line and a BASE line under the same correlation template, so the
        // target already has every event type the donor has.
        db.update("INSERT INTO CHTLN_EV (corrsch_id,ev_id,ev_type) VALUES (?,?,'TOP'),(?,?,'BASE'),(?,?,'TOP'),(?,?,'BASE')",
                tops.getID(), targetLO.getEvID(), tops.getID(), targetLO.getEvID(),
                tops.getID(), donorLO.getEvID(), tops.getID(), donorLO.getEvID());
        db.commit();

        // After the merge only the target event's two rows remain. Ordered by ev_type, the list
        // reads, for a target event ID of 7, "[7,BASE, 7,TOP]".
        cm.mergeTaxa(donor, target, null);
        List<String> lines = new ArrayList<>();
        try (PreparedStatement ps = db.prepare("SELECT ev_id,ev_type FROM CHTLN_EV ORDER BY ev_type");
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                lines.add(rs.getInt(1) + "," + rs.getString(2));
            }
        }
        assertEquals("[" + targetLO.getEvID() + ",BASE, " + targetLO.getEvID() + ",TOP]", lines.toString());
    }

    @Test
    public void workspaceLogDefinitionMatchedUnderAnotherAbbreviationIsStoredUnderTheDatabases() throws Exception {
        SBdb db = TestDb.login();
        LogDef gamma = new LogDef("GAM;Gamma");
        LogDef sp = new LogDef("SPX;Self potential");
        PanelPropertiesBuilder builder = new PanelPropertiesBuilder(PanelType.WLOG, null);
        // The panel's log definitions are keyed by the abbreviations GAM and SPX, which the
        // database is expected to know as GR and SP.
        builder.logDef("GAM", gamma.getProperties());
        builder.logDef("SPX", sp.getProperties());
        ChartManager dbCM = new ChartManager(db);
        PanelTemplate logs = dbCM.addPanelTemplate(PanelType.WLOG, "Logs", null, 0, builder.build(db), null, true);
        // a workspace whose GAM and SPX log definitions the user matched to the database's GR and SP
        SBdb ws = new SBdb(db);
        ws.updateLogDef(gamma);
        gamma.setLink(db.getLogDef("GR"));
        ws.updateLogDef(sp);
        sp.setLink(db.getLogDef("SP"));
        ChartManager wsCM = new ChartManager(ws);
        // The panel template is copied into the workspace and then back to the database with the
        // ASIS store option.
        ChartManager.copyToWs(dbCM, wsCM, logs);

        ChartManager.copyToDb(wsCM, dbCM, 0, ChartManager.PANEL_STORE_OPTION.ASIS);
        db.commit();
        try (Statement stmt = db.getDatabase().createStatement();
                ResultSet rs = stmt.executeQuery("SELECT max(panel_id) FROM CHTPANL WHERE type='WLOG'")) {
            rs.next();
            Map<String, String> defs = new ChartManager(db).getPanelTemplate(rs.getInt(1)).getProperties().getLogDefs();
            // The copy keys its definitions by the database abbreviations and carries the
            // database's names. startsWith is used because more fields follow the name.
            assertTrue(defs.toString(), defs.get("GR").startsWith("GR;Gamma ray;"));
            assertTrue(defs.toString(), defs.get("SP").startsWith("SP;Spontaneous potential;"));
        }
    }

    @Test
    public void blockMadeWithoutATemplateTakesOne() throws Exception {
        SBdb db = TestDb.login();
        // The block is made with its no-argument constructor, and the template it is given is the
        // very instance it then returns.
        BlockTemplate template = TemplateFactory.newBlockTemplate(new ChartManager(db), BlockType.SCHEME, "Ages", null, 0);
        ChartBlock block = new SchemeBlock();
        block.setTemplate(template);
        assertSame(template, block.getTemplate());
    }
}
