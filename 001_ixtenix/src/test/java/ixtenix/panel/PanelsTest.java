/*
 * Draws panels of every PanelType from stored panel templates and checks where ink lands. It also
 * checks that panel properties survive storing and reading back. data() runs once and fills the
 * static fields with schemes, a well with samples at 100 to 250 m, zones, an event, comments,
 * casing, a core, TVD points, foram counts, a composite standard and an age curve, then commits.
 * Each test gets a block suited to the panel type from blockFor or wellBlock, makes the panel with
 * PanelFactory.createPanel and a template from template(), and draws it with draw(). ink and
 * rowHas then look for non-white or exact-colour pixels at millimetre positions worked out from
 * the block's scale, with y counted from the image top. Tests that need other data make their own
 * wells (W3 to W7), so the shared well stays as data() left it.
 */
package ixtenix.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedList;

import org.apache.batik.svggen.SVGGraphics2D;
import org.junit.BeforeClass;
import org.junit.Test;

import ixtenix.core.BlockProperties;
import ixtenix.core.BlockTemplate;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.ProjectBlock;
import ixtenix.core.SBGraphics;
import ixtenix.core.SchemeBlock;
import ixtenix.core.WellBlock;
import ixtenix.correlation.CorrelationType;

import model2_1.AgeCurve;
import model2_1.AnalystHeader;
import model2_1.Biocom;
import model2_1.Audit;
import model2_1.CasingPoint;
import model2_1.CompositeStandard;
import model2_1.CompositeStandardEvent;
import model2_1.CoredInterval;
import model2_1.Genus;
import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.IGDUnit;
import model2_1.ImageSet;
import model2_1.LithostratUnit;
import model2_1.Project;
import model2_1.InterpHdr;
import model2_1.Intcom;
import model2_1.LithQualifier;
import model2_1.Lithdesc;
import model2_1.Lithology;
import model2_1.SBEvent;
import model2_1.SBImage;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.SampleType;
import model2_1.SeismicMarker;
import model2_1.Smpdtl;
import model2_1.Surface;
import model2_1.TVDepth;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.TestDb;
import model2_1.Well;
import model2_1.WellEvent;
import model2_1.WellHeader;
import model2_1.WellInterp;
import model2_1.api.Discipline;

/**
 * Panels made through PanelFactory from stored panel templates, for a well (and schemes) with
 * data, drawn onto an image at 4 pixels per mm; and panel properties stored in the template
 * tables and read back.
 */
public class PanelsTest {

    /**
     * The scale at which draw() renders. ink and rowHas multiply millimetre coordinates by this to
     * find pixels, so 100 mm is pixel 400.
     */
    private static final float PX_PER_MM = 4;
    /** types the well and schemes have no data for */
    private static final java.util.Set<PanelType> NO_DATA = java.util.EnumSet.of(PanelType.NANNO, PanelType.PALY,
            PanelType.MACRO, PanelType.NANNOZONE, PanelType.PALYZONE, PanelType.MACROZONE, PanelType.LITHOZONE,
            PanelType.WLOG, PanelType.CHROMALOG, PanelType.COREIMAGES, PanelType.SAMPLELITH, PanelType.BIOCOMS,
            PanelType.ENV, PanelType.SQPICK, PanelType.INTLITH);
    /**
     * These are shared by all tests and set only in data(). Tests that add templates or wells add
     * to this same database.
     */
    private static SBdb db;
    private static ChartManager cm;
    private static Well well;
    private static IGDScheme chrono, bio, seq, magneto, litho;
    private static CompositeStandard std;
    private static AgeCurve curve;
    private static Project project;

    @BeforeClass
    public static void data() throws Exception {
        db = TestDb.login();
        cm = new ChartManager(db);
        chrono = scheme(3, "Chrono", null, 0);
        bio = scheme(4, "Forams", Discipline.MICRO, 0);
        // The sequence scheme has chrono as its parent and holds one surface, SB1, at age 5.
        seq = scheme(10, "Sequences", null, chrono.getID());
        seq.addSurface(new Surface.Builder(db).name("SB1").type(Surface.SurfaceType.SB).age(5));
        magneto = scheme(26, "Polarity", null, 0);
        // The lithostratigraphic scheme is built by hand rather than with scheme(), because its
        // unit is a LithostratUnit with a four-value age array.
        litho = new IGDScheme(db, 2, "Formations", null, null, 0);
        litho.storeDetails();
        litho.addUnit(new LithostratUnit.Builder(db).name("Alpha Formation").abr("AF").hier(2).age(new double[]{5, 5, 15, 15})
                .colour(Color.GREEN));
        db.addIGDScheme(litho);
        well = db.addWell("W1", new WellHeader("Well 1", "W1", 'W', 'M'));
        // TD is 300 m, which matches the 0 to 300 limits of every well block here.
        well.getHeader().setTD(db, 300);
        project = db.addProject("North");
        db.addWellToProject(well, project.getID());
        well.getSamples();
        Sample[] s = new Sample[4];
        for (int i = 0; i < s.length; i++) {
            // Four cuttings samples at 100 + 50·i m: 100, 150, 200 and 250 m.
            s[i] = well.addSampleCopy(null, new Sample(db, 'W', 100d + 50 * i, null, SampleType.CU, "", null));
        }
        // Interpretation 0 is reused if the database has one; otherwise a "Default" one is made.
        InterpHdr version = db.getInterp(0) != null ? db.getInterp(0) : db.addInterp("Default", 0);
        WellInterp interp = well.getAddInterp(version);
        // Both zones run from s[0] to s[2], 100 to 200 m. The chrono zone's upper unit is Neogene
        // and the bio zone's is N1; the scale test checks the chrono boundaries at 100 and 200 m.
        interp.addZone(well, new IGDIntervalZone.Builder(db, 3, s[0], s[2], 2, chrono.getID())
                .uppZone(chrono.findUnitBase("Neogene").getUnitID()));
        interp.addZone(well, new IGDIntervalZone.Builder(db, 4, s[0], s[2], 1, bio.getID())
                .uppZone(bio.findUnitBase("N1").getUnitID()));
        SBEvent a = db.addSBEvent(new SBEvent.Builder().name("Taxon A"));
        // Taxon A's top is at s[1], 150 m.
        interp.addEvent(well, new WellEvent.Builder(a, SBEvent.EventType.TOP, s[1]));
        interp.addLOCNode(100, 5, 3, well.getWellID());
        interp.addLOCNode(250, 25, 3, well.getWellID());
        interp.addIntcom(new Intcom.Builder(db, 0, 110).baseDepth(140).comments("Grey shale"));
        interp.addIntcom(new Intcom.Builder(db, 3, 110).baseDepth(140).comments("Reworked"));
        well.getCasing().add(new CasingPoint(120, "9 5/8\"", null));
        well.getMarkers().add(new SeismicMarker(130, "Top A", Color.BLUE));
        well.getCores().add(new CoredInterval(110, 130, "1", true, new Audit()));
        // The TVD list maps MD 150 to 140 and MD 300 to 250, so a VS panel, drawn on a TVD block,
        // has depths to convert.
        well.getTVDlist(false).setList(Arrays.asList(new TVDepth(0, 0d), new TVDepth(150, 140d), new TVDepth(300, 250d)), false);
        db.addCategory("MF", Discipline.MICRO, "Forams", Color.black);
        Genus genus = db.addGenus(new Genus.Builder().category(db.getCategory("MF")).genusName("Globigerina"));
        AnalystHeader hdr = well.addAnalystHeader("SYS", 'M', 1, null, null, null, null, "", 0, 1, Color.RED);
        for (int i = 0; i < s.length; i++) {
            Smpdtl dtl = s[i].addDtl(well.getWellID(), hdr, Smpdtl.AnalysisType.PREPARED, "", "", "", 0f, 1f, 1f, 1f, 0, 0, 0);
            // Sample i gets one taxon when i is even and two when it is odd, each counted 3 + i +
            // t. For example, sample 1 gets sp10 with 4 and sp11 with 5.
            for (int t = 0; t <= i % 2; t++) {
                Taxon taxon = db.addTaxon(new Taxon.Builder().genus(genus).species("sp" + i + t));
                dtl.insertOccurrence(new TaxonOcc.Builder(db, taxon, false, false, 0).count(0, 3 + i + t, 0), well.getWellID());
            }
        }
        // CS1 holds Taxon A's top at CSU 20 and its base at CSU 60; the range test draws that
        // range on a scheme block.
        std = db.addCompositeStandard("CS1", 10, 20, 0, 100, false, Arrays.asList(
                new CompositeStandardEvent.Builder().event(a).type(SBEvent.EventType.TOP).csu(20.0),
                new CompositeStandardEvent.Builder().event(a).type(SBEvent.EventType.BASE).csu(60.0)), null, 0);
        curve = new AgeCurve(db, 0, "Sea level", "m", 0);
        curve.addPoint(2, 10);
        curve.addPoint(15, 80);
        curve.store();
        // The curve is fetched again after store(), so templates are given the listed object.
        curve = db.getAgeCurve(curve.getCurveID());   // the listed one, as templates load it
        db.commit();
    }

    /**
     * Every scheme gets one unit "N" for ages 0 to 20, coloured yellow. It is named Neogene for
     * type 3 and N1 otherwise, and only type 10 gets a sequence type.
     */
    private static IGDScheme scheme(int type, String name, Discipline disc, int parent) throws Exception {
        IGDScheme scheme = new IGDScheme(db, type, name, disc, type == 10 ? IGDScheme.SequenceType.DEPOSITIONAL : null, parent);
        scheme.storeDetails();
        scheme.addUnit(new IGDUnit.Builder(db).abr("N").age(0, 20).name(type == 3 ? "Neogene" : "N1").hier(1).colour(Color.YELLOW));
        db.addIGDScheme(scheme);
        return scheme;
    }

    /** @return the scheme (or standard or curve) a panel type shows */
    private static Object schemeFor(PanelType type) {
        // Panel types not listed need no scheme, standard or curve, and get null.
        switch (type) {
            case CHRONOSCHEME: return chrono;
            case MAGNETOSCHEME: return magneto;
            case LITHOSCHEME: return litho;
            case BIOSCHEME: return bio;
            case SEQUENCE: case SURFACE: case SQPICK: return seq;
            case CMPSTD: case RANGE: return std;
            default: return null;
        }
    }

    /**
     * The first block kind that can plot the type is used. Well blocks run 0 to 300 m at 1:1000,
     * so 1 m is 1 mm; VS uses a TVD scale and everything else MD. Scheme blocks run over ages 0 to
     * 30 at scale 10, so one age unit is 10 mm. Any other type goes on a subsidence project block.
     */
    private static ChartBlock blockFor(PanelType type) throws Exception {
        if (type.canPlot(ixtenix.core.BlockType.WELL)) {
            BlockProperties bp = new BlockProperties(type == PanelType.VS ? BlockProperties.ScaleType.TVD : BlockProperties.ScaleType.MD);
            bp.setLimits(0, 300);
            bp.setScale(1000);
            return new WellBlock(well, db, bp);
        }
        if (type.canPlot(ixtenix.core.BlockType.SCHEME)) {
            BlockProperties bp = new BlockProperties(BlockProperties.ScaleType.AGE);
            bp.setLimits(0, 30);
            bp.setScale(10);
            return new SchemeBlock(bp);
        }
        BlockProperties bp = new BlockProperties(BlockProperties.ScaleType.SUBSIDENCE);
        bp.setLimits(0, 300);
        bp.setScale(1000);
        return new ProjectBlock(null, project, db, bp);
    }

    private static PanelTemplate template(PanelType type, PanelProperties p) throws Exception {
        // The name joins the type with System.nanoTime() so that repeated calls for one type never
        // clash, since template names must be unique per kind.
        return cm.addPanelTemplate(type, type.name() + System.nanoTime(), null, 0, p, schemeFor(type), true);
    }

    /** Makes the panel of the template on the block through the factory, loads its data and draws it at x 0. */
    private static BufferedImage draw(SBPanel panel, ChartBlock block, ChartProperties cp) throws Exception {
        return draw(panel, block, cp, Chart.Mode.NORMAL);
    }

    private static BufferedImage draw(SBPanel panel, ChartBlock block, ChartProperties cp, Chart.Mode mode) throws Exception {
        // The panel joins its block before setData loads the data for the block's properties.
        block.addPanel(panel);
        panel.setData(cp, null);
        // Width and height are the panel width and the header plus block height at PX_PER_MM, plus
        // an 8-pixel margin. Math.max keeps a zero-width panel 1 mm wide.
        BufferedImage image = new BufferedImage(Math.round(Math.max(panel.getWidth(block.getProp()), 1) * PX_PER_MM) + 8,
                Math.round((block.getPanelHeaderHeight(cp, Chart.Mode.NORMAL) + block.getHeight()) * PX_PER_MM) + 8,
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        g2.setColor(Color.WHITE);
        // The image is filled white first, so ink treats any other pixel as drawn.
        g2.fillRect(0, 0, image.getWidth(), image.getHeight());
        // The scale makes one SBGraphics unit (1/SCALE mm) come out at PX_PER_MM pixels per
        // millimetre.
        g2.scale(PX_PER_MM / SBGraphics.SCALE, PX_PER_MM / SBGraphics.SCALE);
        SBGraphics g = new SBGraphics(g2, null, false, false);
        panel.drawBackground(g, 0, 0, cp, block.getProp(), mode);
        // The panel is drawn with an empty correlation map, so no correlation lines are passed in.
        panel.draw(g, 0, 0, cp, block.getProp(), mode, new EnumMap<>(CorrelationType.class));
        return image;
    }

    /** @return whether any pixel is not white between the mm limits */
    private static boolean ink(BufferedImage image, float x1, float y1, float x2, float y2) {
        // Both limits are inclusive and clamped to the image. The alpha byte is masked off before
        // comparing with white.
        for (int x = Math.max(0, (int) (x1 * PX_PER_MM)); x <= Math.min(image.getWidth() - 1, (int) (x2 * PX_PER_MM)); x++) {
            for (int y = Math.max(0, (int) (y1 * PX_PER_MM)); y <= Math.min(image.getHeight() - 1, (int) (y2 * PX_PER_MM)); y++) {
                if ((image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF) return true;
            }
        }
        return false;
    }

    @Test
    public void everyPanelTypeDrawsTheDataOfItsBlock() throws Exception {
        ChartProperties cp = new ChartProperties();
        for (PanelType type : PanelType.values()) {
            // AGECURVE templates need the curve in their properties; every other type starts from
            // null, the template's own default.
            PanelProperties p = type == PanelType.AGECURVE ? new PanelAgeCurveProperties(curve, null) : null;
            ChartBlock block = blockFor(type);
            SBPanel panel = PanelFactory.createPanel(block, template(type, p), null);
            assertEquals(type.toString(), type, panel.getPanelType());
            BufferedImage image = draw(panel, block, cp);
            float top = block.getPanelHeaderHeight(cp, Chart.Mode.NORMAL);
            // a panel with data draws in its column (a blank one never has any to draw)
            if (panel.hasData(block.getProp()) && type != PanelType.BLANK) {
                assertTrue(type + " drew nothing", ink(image, 0, top, panel.getWidth(block.getProp()), top + block.getHeight()));
            }
            // Every type must have data unless NO_DATA lists it.
            assertTrue(type + " has no data", panel.hasData(block.getProp()) || NO_DATA.contains(type));
        }
    }

    @Test
    public void scaleTicksZoneBoundariesAndRangesAreDrawnWhereTheyBelong() throws Exception {
        ChartProperties cp = new ChartProperties();
        ChartBlock wb = blockFor(PanelType.SCALE);
        float top = wb.getPanelHeaderHeight(cp, Chart.Mode.NORMAL);
        // a tick of the depth scale at 100 m, at the left of the column
        BufferedImage scale = draw(PanelFactory.createPanel(wb, template(PanelType.SCALE, null), null), wb, cp);
        // At 1:1000 the tick for 100 m lies 100 mm below the header. A band of ±0.1 mm in the
        // first 0.6 mm of the column is checked.
        assertTrue(ink(scale, 0, top + 99.9f, 0.6f, top + 100.1f));

        // the chronostratigraphic zone from 100 to 200 m: boundaries across the column, its colour between them
        wb = blockFor(PanelType.CHRONOZONE);
        BufferedImage zones = draw(PanelFactory.createPanel(wb, template(PanelType.CHRONOZONE, null), null), wb, cp);
        assertTrue(ink(zones, 1, top + 99.8f, 1.5f, top + 100.2f));
        assertTrue(ink(zones, 1, top + 199.8f, 1.5f, top + 200.2f));
        // At 120 m, inside the zone, the pixel 1.2 mm across is exactly the unit's yellow.
        assertEquals(Color.YELLOW.getRGB(), zones.getRGB((int) (1.2f * PX_PER_MM), (int) ((top + 120) * PX_PER_MM)));
        // From 220 to 280 m, below the zone's base, that strip is empty.
        assertFalse(ink(zones, 1, top + 220, 1.5f, top + 280));

        // the range of Taxon A from its top (CSU 20, 12 Ma) to its base (CSU 60, 16 Ma) in the first column
        ChartBlock sb = blockFor(PanelType.RANGE);
        float stop = sb.getPanelHeaderHeight(cp, Chart.Mode.NORMAL);
        PanelRange range = (PanelRange) PanelFactory.createPanel(sb, template(PanelType.RANGE, null), null);
        BufferedImage ranges = draw(range, sb, cp);
        // The range is drawn in the middle of the first column.
        float cx = range.getProperties().columnWidth / 2;
        // At 10 mm per age unit, 12.5 to 15.5 lies inside the range from 12 to 16 and must be
        // inked; 17 to 25 lies below it and must be empty.
        assertTrue(ink(ranges, cx - 0.1f, stop + 10 * 12.5f, cx + 0.1f, stop + 10 * 15.5f));
        assertFalse(ink(ranges, cx - 0.1f, stop + 10 * 17, cx + 0.1f, stop + 10 * 25));
        // 140 mm down the scheme block is age 14, since 140 / 10 = 14.
        assertEquals(14, range.getAge(140f), 1e-4);
        // Clicking at the column centre 140 mm down finds the drawn event range.
        assertTrue(range.getObject(cx, 10 * 14, cp, sb.getProp(), 1) instanceof PanelRange.EventRange);
    }

    @Test
    public void wellBlockTemplateWithNoWellPreviewsTaxonCounts() throws Exception {
        ChartProperties cp = new ChartProperties();
        // the block of a well block template opened with no well draws its template samples
        WellBlock block = new WellBlock(db, null, null, null);
        SBPanel panel = PanelFactory.createPanel(block, template(PanelType.MICRO, null), null);
        BufferedImage image = draw(panel, block, cp);
        float top = block.getPanelHeaderHeight(cp, Chart.Mode.NORMAL);
        boolean red = false;
        // The whole image below the header is searched for pure red pixels.
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = (int) (top * PX_PER_MM); y < image.getHeight(); y++) {
                red |= image.getRGB(x, y) == Color.RED.getRGB();
            }
        }
        assertTrue("no counts drawn", red);
    }

    @Test
    public void zonePanelCaptionIsWrappedAtItsBreakMarkerWhenAWellIsPlotted() throws Exception {
        ChartProperties cp = new ChartProperties();
        // and a palaeoenvironments caption, too long for the panel at its font size, is shrunk until it fits
        model2_1.EnvScheme bathy = new model2_1.EnvScheme(db, 0, "Bathymetry");
        bathy.addClass("Inner shelf", null, null);
        bathy.addClass("Outer shelf", null, null);
        db.addEnvScheme(bathy);
        // Each of the two templates is drawn once for every caption orientation.
        for (PanelTemplate zones : new PanelTemplate[]{template(PanelType.CHRONOZONE, null), template(PanelType.ENV, new PanelEnvProperties(null, bathy, null))})
        for (BlockTemplate.CaptionOrientation orient : BlockTemplate.CaptionOrientation.values()) {
            ChartBlock block = blockFor(zones.getType());
            SBPanel panel = PanelFactory.createPanel(block, zones, new PanelOcc(zones.getID(), null, null, null, orient, 0));
            block.addPanel(panel);
            panel.setData(cp, null);
            // The frame is drawn into SVG, so the caption text can be searched as a string.
            SVGGraphics2D svg = new SVGGraphics2D(javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
            panel.drawFrame(new SBGraphics(svg, null, false, false), 0, 0, cp, block, panel.getTemplatedCaption(cp, block.getProp()), null);
            java.io.StringWriter text = new java.io.StringWriter();
            svg.stream(text, false);
            // The chrono-zone caption contains "stratigraphy" and the palaeoenvironment caption
            // contains the scheme name.
            assertTrue(text.toString(), text.toString().contains(zones.getType() == PanelType.ENV ? "Bathymetry" : "stratigraphy"));
            // No backslash reaches the drawn text in any orientation, so the break marker is never
            // shown.
            assertFalse(orient + text.toString(), text.toString().contains("\\"));
        }
    }

    @Test
    public void stackedPalaeoenvironmentsKeepTheirCommentsColumnToTheRightWithoutHeaders() throws Exception {
        ChartProperties cp = new ChartProperties();
        PanelEnvProperties p = new PanelEnvProperties(null, null, null);
        p.stackColumns = true;
        // Columns are stacked, and the comments column is 30 wide and visible.
        p.commentsCol = new PanelProperties.ColumnWidth(30f, true);
        // a template preview (no well) shows a placeholder comment
        WellBlock block = new WellBlock(db, null, null, null);
        // NO_HEADER mode draws with no panel header, so block depths start at the image top.
        BufferedImage image = draw(PanelFactory.createPanel(block, template(PanelType.ENV, p), null), block, cp, Chart.Mode.NO_HEADER);
        // the comments column's divider right of the stacked column, down to the block's base
        assertTrue(ink(image, p.columnWidth - 0.2f, block.getHeight() - 2, p.columnWidth + 0.2f, block.getHeight() - 1));
    }

    @Test
    public void panelPropertiesAreStoredInTheTemplateTablesAndReadBack() throws Exception {
        for (PanelType type : PanelType.values()) {
            PanelProperties p = template(type, type == PanelType.AGECURVE ? new PanelAgeCurveProperties(curve, null) : null)
                    .getProperties().copy();
            String before = p.getPropertiesString();
            // change every yes/no row and widen the panel
            for (int i = 0; i < p.getnProps(); i++) {
                if (p.getProperty(i) instanceof Boolean) p.setProperty(i, !(Boolean) p.getProperty(i));
                if (PanelProperties.PROP_NAME_PANEL_WIDTH.equals(p.getPropertyName(i))) p.setProperty(i, p.getPropertyClass(i) == Integer.class ? (Object) 33 : (Object) 33f);
            }
            // For field-based properties the string must change, which proves the changes reached
            // the stored form.
            if (p instanceof FieldPanelProperties) assertNotEquals(type.toString(), before, p.getPropertiesString());
            PanelTemplate stored = template(type, p);
            db.commit();
            // The properties are read through a new manager after commit, so they come from the
            // template tables.
            PanelProperties read = new ChartManager(db).getPanelTemplate(stored.getID()).getProperties();
            assertEquals(type.toString(), p.getPropertiesString(), read.getPropertiesString());
            // equal, so the refresh task does not report the template as changed by another user
            assertEquals(type.toString(), stored.getProperties(), read);
            // and the schemes, standards and curves they show, kept in their own columns
            assertEquals(type.toString(), Arrays.asList(p.getIGDSchemeID(), p.getCmpStdID(), p.getEnvSchID(), p.getAgeCurveID()),
                    Arrays.asList(read.getIGDSchemeID(), read.getCmpStdID(), read.getEnvSchID(), read.getAgeCurveID()));
        }
    }

    @Test
    public void dendrogramJoinsOnlyNeighbouringSamplesWhenConstrained() {
        // The three one-value samples are 0, 10 and 0.5.
        double[][] data = {{0}, {10}, {0.5}};
        // the first and last samples are alike: they join first, unless only neighbours may join
        assertEquals(Arrays.asList(0, 2), PanelDendrogram.cluster(data, false).left.members);
        PanelDendrogram.Cluster constrained = PanelDendrogram.cluster(data, true);
        // With the constraint only neighbours may join. Sample 1 is nearer sample 2 (9.5) than
        // sample 0 (10), so 1 and 2 join first.
        assertEquals(Arrays.asList(1, 2), constrained.right.members);
        // the last join is at the total sum of squares
        assertEquals(63.5, constrained.dispersion, 1e-9);
        // Splitting the tree into two clusters gives two groups.
        assertEquals(2, PanelDendrogram.split(constrained, 2).size());
    }

    @Test
    public void samplePositionsAreMovedApartWithinTheirLimits() {
        float[] pos = {10, 10.5f, 11, 40};
        // 10, 10.5 and 11 are pushed down to a gap of 2, giving 10, 12 and 14. 40 is already clear
        // and stays.
        SBPanel.moveSamplePositions(4, pos, 2, 0, 41);
        assertEquals(Arrays.toString(new float[]{10, 12, 14, 40}), Arrays.toString(pos));
        pos = new float[]{38, 39, 39.5f};
        // Near the upper limit of 40 the positions are pushed upwards only to 40, so the others
        // move up: 36, 38, 40.
        SBPanel.moveSamplePositions(3, pos, 2, 0, 40);
        assertEquals(Arrays.toString(new float[]{36, 38, 40}), Arrays.toString(pos));
    }

    /** @return a new well with one sample at 150 m and the default interpretation */
    private static Well wellWithSample(String name) throws Exception {
        Well w = db.addWell(name, new WellHeader(name, name, 'W', 'M'));
        w.getSamples();
        w.addSampleCopy(null, new Sample(db, 'W', 150d, null, SampleType.CU, "", null));
        // getAddInterp gives the well an interpretation 0, which the callers then fetch with
        // getInterp.
        w.getAddInterp(db.getInterp(0));
        return w;
    }

    private static WellBlock wellBlock(Well w) throws Exception {
        BlockProperties bp = new BlockProperties(BlockProperties.ScaleType.MD);
        bp.setLimits(0, 300);
        bp.setScale(1000);
        return new WellBlock(w, db, bp);
    }

    @Test
    public void htmlRowOfEventsListsATopAndBaseCombinedAtOneSample() throws Exception {
        ChartProperties cp = new ChartProperties();
        Well w = wellWithSample("W3");
        Sample s = w.getSamples().get(0);
        SBEvent b = db.addSBEvent(new SBEvent.Builder().name("Taxon B"));
        WellInterp interp = w.getInterp(db.getInterp(0).getInterpID());
        // Both the top and the base of Taxon B are at the well's only sample.
        interp.addEvent(w, new WellEvent.Builder(b, SBEvent.EventType.TOP, s));
        interp.addEvent(w, new WellEvent.Builder(b, SBEvent.EventType.BASE, s));
        WellBlock block = wellBlock(w);
        SBPanelHTML panel = (SBPanelHTML) PanelFactory.createPanel(block, template(PanelType.EVENT, null), null);
        // Drawing loads the panel's data before its row is asked for.
        draw(panel, block, cp);
        // the row of the sample, as when another panel of the table lists it
        LinkedList<Sample> samples = new LinkedList<>(Arrays.asList(s));
        // The event panel's row for that sample, at index 0, names Taxon B.
        assertTrue(panel.getRowString(samples, 0, cp).contains("Taxon B"));
    }

    @Test
    public void occurrenceCommentsAreListedWithTheCommentTheyJoinWhichIsExported() throws Exception {
        ChartProperties cp = new ChartProperties();
        Well w = wellWithSample("W4");
        AnalystHeader hdr = w.addAnalystHeader("SYS", 'M', 1, null, null, null, null, "", 0, 1, Color.RED);
        Smpdtl dtl = w.getSamples().get(0).addDtl(w.getWellID(), hdr, Smpdtl.AnalysisType.PREPARED, "", "", "", 0f, 1f, 1f, 1f, 0, 0, 0);
        Taxon taxon = db.addTaxon(new Taxon.Builder().genus(db.addGenus(new Genus.Builder().category(db.getCategory("MF")).genusName("Orbulina"))).species("universa"));
        // The occurrence carries the comment "Pyritised", and the same sample also gets the biocom
        // "Rich fauna".
        dtl.insertOccurrence(new TaxonOcc.Builder(db, taxon, false, false, 0).count(0, 3, 0).comment("Pyritised"), w.getWellID());
        w.getInterp(db.getInterp(0).getInterpID()).addBiocom(new Biocom.Builder(db, Discipline.MICRO, db.getUserID("SYS"), dtl.getSample(), "Rich fauna"), w.getWellID());
        PanelBiocomsProperties p = new PanelBiocomsProperties();
        // Occurrence comments are listed only when occComments is on.
        p.occComments = true;
        WellBlock block = wellBlock(w);
        SBPanelHTML panel = (SBPanelHTML) PanelFactory.createPanel(block, template(PanelType.BIOCOMS, p), null);
        draw(panel, block, cp);
        LinkedList<Sample> samples = new LinkedList<>(Arrays.asList(dtl.getSample()));
        String row = panel.getRowString(samples, 0, cp);
        assertTrue(row, row.contains("Rich fauna") && row.contains("Pyritised"));
        // a chart's workspace holds the stored comment
        SBdb ws = new SBdb(db);
        ws.addWellToWorkspace(w);
        // Filling the workspace copies the biocom into the workspace well's interpretation. Its
        // comments list shows "Rich fauna" alone, without the occurrence comment.
        panel.fillWorkspaceWellData(ws, new java.util.HashSet<>());
        assertEquals("[Rich fauna]", ws.getWell(w.getWellID()).getInterp(db.getInterp(0).getInterpID()).getComments().toString());
    }

    @Test
    public void qualifierIsStoredAtItsPlaceInTheLithologyColumnBesideGrainSize() throws Exception {
        PanelIntLithProperties p = new PanelIntLithProperties(null);
        // A visible grain-size column of width 20 sits beside the lithology column.
        p.grainSizeColumn = new PanelProperties.ColumnWidth(20f, true);
        Well w = wellWithSample("W5");
        WellBlock block = wellBlock(w);
        PanelIntLith panel = (PanelIntLith) PanelFactory.createPanel(block, template(PanelType.INTLITH, p), null);
        block.addPanel(panel);
        // The first accessory lithology in the list is used as the qualifier.
        Lithology accessory = db.getLithdesc().getList(Lithdesc.LithType.ACCESSORY).get(0);
        // dropped half way across the lithology column: drawn there, at 50 percent of it
        panel.insertQualifier(accessory, p.width / 2, block.scaleDepth(150f));
        assertEquals(50f, ((LithQualifier) w.getLithIntervals().get(0)).getXpos(), 0.01f);
    }

    /** @return a taxon panel template whose taxon column has the properties p and the filter */
    private static PanelTemplate taxonTemplate(PanelTaxonProperties p, Object filter) throws Exception {
        // A default MICRO group template is copied. Each inner TAXON panel gets the properties p,
        // stops being default, and is filtered by the given object.
        PanelTaxonGroupProperties gp = (PanelTaxonGroupProperties) template(PanelType.MICRO, null).getProperties().copy();
        for (PanelTaxonOcc occ : gp.getInnerPanels()) {
            if (occ.getType() == PanelTaxonType.TAXON) {
                occ.setPropertiesObj(p);
                occ.setIsDefault(false);
                occ.setFilter(new PanelTaxonOcc.Filter(filter, false));
            }
        }
        return template(PanelType.MICRO, gp);
    }

    /** @return whether the row of pixels at the depth (mm below the image top) has the colour */
    private static boolean rowHas(BufferedImage image, float y, Color c) {
        // The row at y mm is scanned across the whole image for an exact colour match.
        for (int x = 0; x < image.getWidth(); x++) {
            if (image.getRGB(x, (int) (y * PX_PER_MM)) == c.getRGB()) return true;
        }
        return false;
    }

    @Test
    public void eventColumnsInAgeOrderLightenSamplesBelowThePickAndKeepTheStandardWhole() throws Exception {
        ChartProperties cp = new ChartProperties();
        Well w = db.addWell("W6", new WellHeader("Well 6", "W6", 'W', 'M'));
        w.getSamples();
        AnalystHeader hdr = w.addAnalystHeader("SYS", 'M', 1, null, null, null, null, "", 0, 1, Color.RED);
        Genus genus = db.addGenus(new Genus.Builder().category(db.getCategory("MF")).genusName("Hastigerina"));
        Taxon found = db.addTaxon(new Taxon.Builder().genus(genus).species("pelagica"));
        Taxon absent = db.addTaxon(new Taxon.Builder().genus(genus).species("siphonifera"));
        Sample[] s = new Sample[3];
        for (int i = 0; i < s.length; i++) {
            // Samples are at 100, 150 and 200 m, each with 5 of the found taxon.
            s[i] = w.addSampleCopy(null, new Sample(db, 'W', 100d + 50 * i, null, SampleType.CU, "", null));
            Smpdtl dtl = s[i].addDtl(w.getWellID(), hdr, Smpdtl.AnalysisType.PREPARED, "", "", "", 0f, 1f, 1f, 1f, 0, 0, 0);
            dtl.insertOccurrence(new TaxonOcc.Builder(db, found, false, false, 0).count(0, 5, 0), w.getWellID());
        }
        SBEvent top = db.addSBEvent(new SBEvent.Builder().name("T pelagica").taxon(found));
        SBEvent other = db.addSBEvent(new SBEvent.Builder().name("T siphonifera").taxon(absent));
        // The found taxon's top is picked at s[1], 150 m.
        w.getAddInterp(db.getInterp(0)).addEvent(w, new WellEvent.Builder(top, SBEvent.EventType.TOP, s[1]));
        // The standard has a top for each taxon, and the second taxon has no occurrence in the
        // well.
        CompositeStandard cs = db.addCompositeStandard("CS2", 10, 20, 0, 100, false, Arrays.asList(
                new CompositeStandardEvent.Builder().event(top).type(SBEvent.EventType.TOP).csu(20.0),
                new CompositeStandardEvent.Builder().event(other).type(SBEvent.EventType.TOP).csu(30.0)), null, 0);
        PanelTaxonProperties p = new PanelTaxonProperties(null, null);
        // The taxon column is sorted by age, draws events, and is coloured blue.
        p.sortType = PanelTaxonProperties.Sort.SORTAGE;
        p.drawEvents = true;
        p.colour = Color.BLUE;
        WellBlock block = wellBlock(w);
        BufferedImage image = draw(PanelFactory.createPanel(block, taxonTemplate(p, cs), null), block, cp);
        float top0 = block.getPanelHeaderHeight(cp, Chart.Mode.NORMAL);
        // Samples below a pick are drawn in blue lightened by 0.2.
        Color lighter = util.ColourUtils.getLighterColour(Color.BLUE, 0.2f);
        // the top is picked at 150 m: the sample above it in full colour, the one below it lightened
        assertTrue(rowHas(image, top0 + 100, Color.BLUE));
        assertFalse(rowHas(image, top0 + 100, lighter));
        // At 200 m, below the pick, only the lightened blue appears; the sample at the pick is not
        // checked.
        assertTrue(rowHas(image, top0 + 200, lighter));
        assertFalse(rowHas(image, top0 + 200, Color.BLUE));
        // the standard keeps the event of the taxon the well lacks
        assertEquals(2, cs.getEvents().size());
    }

    @Test
    public void imageRemovedFromAnOccurrenceLeavesTheTaxonPanel() throws Exception {
        ChartProperties cp = new ChartProperties();
        Well w = wellWithSample("W7");
        AnalystHeader hdr = w.addAnalystHeader("SYS", 'M', 1, null, null, null, null, "", 0, 1, Color.RED);
        Smpdtl dtl = w.getSamples().get(0).addDtl(w.getWellID(), hdr, Smpdtl.AnalysisType.PREPARED, "", "", "", 0f, 1f, 1f, 1f, 0, 0, 0);
        ImageSet set = new ImageSet(db);
        set.insert(0, new SBImage(db, new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB)));
        Taxon taxon = db.addTaxon(new Taxon.Builder().genus(db.addGenus(new Genus.Builder().category(db.getCategory("MF")).genusName("Globorotalia"))).species("menardii"));
        // The occurrence is a marker with a set holding one 40 × 40 image, which makes the panel
        // wider.
        dtl.insertOccurrence(new TaxonOcc.Builder(db, taxon, false, false, 0).count(0, 3, 0).marker(true).imageSet(set), w.getWellID());
        WellBlock block = wellBlock(w);
        SBPanel panel = PanelFactory.createPanel(block, template(PanelType.MICRO, null), null);
        draw(panel, block, cp);
        float withImage = panel.getWidth(block.getProp());
        // its only image deleted in the occurrence's edit dialog, which then reports the new set
        TaxonOcc occ = dtl.getOccur(0);
        ImageSet edited = occ.getImageSet();
        edited.removeImage(0);
        // This is what the occurrence's edit dialog does: store the occurrence with the edited
        // set, mark it changed and notify observers with the set.
        dtl.updateOcc(w.getWellID(), occ, false, false, 0, false, true, 0, 3, 0, "", "", "", "", edited);
        occ.setDataChanged();
        occ.notifyObservers(edited);
        // The panel reacts to the notice and narrows once the image is gone.
        assertTrue(panel.getWidth(block.getProp()) < withImage);
    }

    @Test
    public void taxonColumnScaleIsKeptWhenPropertiesAreReadBack() {
        PanelTaxonProperties p = new PanelTaxonProperties(null, null);
        p.setProperty(PanelTaxonProperties.PROP_CUTOFF, 50f);
        p.setProperty(PanelTaxonProperties.PROP_MAX_WIDTH, 60f);
        // A cutoff of 50 and a maximum width of 60 give a horizontal scale of 60 / 50 = 1.2, and
        // the value is kept when the properties are read back from their string.
        assertEquals(1.2f, new PanelTaxonProperties(p.getPropertiesString(), null).horzScale, 1e-6f);
    }
}
