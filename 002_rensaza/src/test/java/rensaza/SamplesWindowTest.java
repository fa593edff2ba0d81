/*
 * Drives the samples window's panels and dialogs as a user would, then checks the database tables
 * and model objects they change. Each test runs an action through WellsWindowTest.robot, whose
 * callback handles every window the action shows. The callback fills and clicks the window, or
 * calls answer(), which records the option pane's text in messages and answers it. Before each
 * test, openSession installs a licence, marks it served, stores the connection, starts the session
 * with the web-services question declined and adds a committed well W1. endSession tears all of
 * this down afterwards.
 */
package rensaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static rensaza.WellsWindowTest.answer;
import static rensaza.WellsWindowTest.content;
import static rensaza.WellsWindowTest.rows;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import rensaza.refresh.RefreshHelper;
import rensaza.userconnect.SbugsLicense;
import rensaza.userconnect.SbugsSession;
import rensaza.userconnect.StartTest;

import model2_1.AbnScheme;
import model2_1.AnalystHeader;
import model2_1.Genus;
import model2_1.IGDInterval;
import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.IGDUnit;
import model2_1.IGDUnitBase;
import model2_1.ImageSet;
import model2_1.Lastval;
import model2_1.Overlay;
import model2_1.SBEvent;
import model2_1.SBImage;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.SampleType;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.TaxonQual;
import model2_1.Qualifier;
import model2_1.TestDb;
import model2_1.Well;
import model2_1.WellEvent;
import model2_1.WellHeader;
import model2_1.api.Discipline;

/**
 * The samples window's jobs behind the licence check, on a session on a new database: samples,
 * analyses and occurrences of a well, its interpretation data, and the exports and tools of the
 * window.
 */
public class SamplesWindowTest {

    /**
     * Texts of the option panes answered through answer(), in the order they came. Assertions
     * index into it, so the first pane a test answers is index 0. JUnit 4 makes a new instance for
     * each test, so the list starts empty every time. It is synchronized because the window
     * callbacks fill it while the test thread reads it.
     */
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    /**
     * Built in openSession on the event thread. It is the parent the samples window is opened
     * with.
     */
    private FrameRensaza controlPanel;
    /**
     * The session's database. Tests commit their setup on it, and some call doRollback later to
     * drop uncommitted edits.
     */
    private SBdb db;
    /**
     * The well W1, committed in openSession so that a test's doRollback leaves it in place.
     */
    private Well well;

    @BeforeClass
    public static void preferencesInTempFolder() throws Exception {
        StartTest.preferencesInTempFolder();
    }

    /** A licence in place (test code only), a session on a new database and the control panel. */
    @Before
    public void openSession() throws Exception {
        // This must come before the reflective set below, which writes to the SbugsLicense
        // instance.
        new StartTest().installLicence();
        // The samples window checks the licence's health on every tab change: the licence put in
        // place is a served one, which passes within its grace period.
        java.lang.reflect.Field served = SbugsLicense.class.getDeclaredField("licenseIsServed");
        // getDeclaredField finds the field whatever its access; setAccessible lets set() write it
        // even when it is not public.
        served.setAccessible(true);
        served.set(SbugsLicense.getInstance(), true);
        // the connection as the start test stores it
        java.lang.reflect.Method store = StartTest.class.getDeclaredMethod("storeConnection", String.class, String.class);
        store.setAccessible(true);
        // invoke with a null target works only because storeConnection is static; an instance
        // method would throw NullPointerException here. The connection is stored before
        // startSession below.
        store.invoke(null, "TEST", TestDb.PASSWORD);
        // the first start asks about web services: declined
        WellsWindowTest.robot(w -> click(w, "Decline"), () -> {
            SbugsSession.startSession(false);
            // invokeAndWait builds the frame on the event thread and waits, so controlPanel is set
            // before robot returns.
            SwingUtilities.invokeAndWait(() -> controlPanel = new FrameRensaza());
        });
        db = SbugsSession.getDb();
        // The well is added with code W1, the same code its header carries.
        well = db.addWell("W1", new WellHeader("Well One", "W1", 'W', 'M'));
        db.commit();
    }

    @After
    public void endSession() throws Exception {
        // Windows are disposed first, before refreshing stops and the session that backs them
        // ends.
        MenuSmoke.disposeWindows();
        RefreshHelper.stopRefresh();
        SbugsSession.endSession();
    }

    /** The samples window on the well, opened as the control panel opens it. */
    private FrameSamples samplesWindow() throws Exception {
        // A one-element array, because a lambda cannot assign a local variable. invokeAndWait
        // makes frame[0] set when it returns.
        FrameSamples[] frame = new FrameSamples[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                frame[0] = new FrameSamples(controlPanel, db, well, false);
            } catch (Exception e) {
                // Runnable.run cannot throw checked exceptions. The wrapper reaches the caller
                // inside the InvocationTargetException that invokeAndWait throws.
                throw new IllegalStateException(e);
            }
        });
        return frame[0];
    }

    private static void click(Window w, String text) {
        // Clicks the button with this text in the window's content, as DialogListTest.click finds
        // it.
        DialogListTest.click(content(w), text);
    }

    /** Clicks the button with a tooltip (buttons of the well panel share their texts). */
    private static void clickTip(Container c, String tooltip) {
        // The first button whose tooltip matches is clicked. Failing to find one is an
        // AssertionError, not a silent no-op.
        for (AbstractButton b : SharedDialogsTest.find(c, AbstractButton.class)) {
            if (tooltip.equals(b.getToolTipText())) {
                b.doClick();
                return;
            }
        }
        throw new AssertionError("no button " + tooltip);
    }

    private static void type(Window w, int field, String text) {
        // field is the index among the JTextFields in the order SharedDialogsTest.find returns
        // them, so tests depend on the dialogs' layout order.
        SharedDialogsTest.find(content(w), JTextField.class).get(field).setText(text);
    }

    /** A foraminifer of a new genus. */
    private Taxon taxon(String genus, String species) throws Exception {
        // The category is added only when absent, so several taxa in one test share it. A new
        // genus is added on every call.
        if (db.getCategory("MF") == null) {
            db.addCategory("MF", Discipline.MICRO, "Forams", Color.black);
        }
        return db.addTaxon(new Taxon.Builder().genus(db.addGenus(new Genus.Builder().category(db.getCategory("MF"))
                .genusName(genus))).species(species));
    }

    private Sample sample(Double top, Double base) throws Exception {
        // A CU sample of the well. Either depth may be null, and tests use both sample(1000d,
        // null) and sample(null, 1000d). Later tests compare the returned object with assertSame
        // against what the panels hold.
        return well.addSampleCopy(null, new Sample(db, 'W', top, base, SampleType.CU, null, null));
    }

    /** Selects rows of the table with a model of the type in the panel. */
    private static void select(Container panel, Class<?> modelType, int from, int to) {
        // Only the first table whose model is of modelType is used. Rows from to to are selected
        // inclusive, so (0, 1) selects two rows.
        for (JTable table : SharedDialogsTest.find(panel, JTable.class)) {
            if (modelType.isInstance(table.getModel())) {
                table.setRowSelectionInterval(from, to);
                return;
            }
        }
        throw new AssertionError("no table of " + modelType.getSimpleName());
    }

    @Test
    public void samplesAreAddedWithTheirDepthRulesAndGenerated() throws Exception {
        FrameSamples frame = samplesWindow();
        JPanelWell panel = frame.getWellPanel();
        WellsWindowTest.robot(w -> {
            // Only a DialogSample that answer() does not take is filled in; every other window is
            // answered with OK.
            if (w instanceof DialogSample && !answer(w, JOptionPane.OK_OPTION, messages)) {
                // Top 1200 and base 1190, so the top lies below the base.
                type(w, 0, "1200");
                type(w, 1, "1190");
                // a top below the base is refused, then the sample is stored as a range
                click(w, "OK");
                // With the base at 1210 the sample is a 1200–1210 range, which the assertions
                // below check.
                type(w, 1, "1210");
                click(w, "OK");
            } else {
                answer(w, JOptionPane.OK_OPTION, messages);
            }
        }, () -> clickTip(panel, "Add a new sample"));
        // The refusal is the first message answered, so it sits at index 0.
        assertTrue(messages.toString(), messages.get(0).contains("top depth is below its base"));
        // rows counts the rows of the SAMPLES table, showing the refused OK stored nothing.
        assertEquals(1, rows(db, "SAMPLES"));
        Sample sample = well.getSamples().get(0);
        assertEquals(1200, sample.getTopDepth(), 0);
        assertEquals(1210, sample.getBaseDepth(), 0);

        // single depths (sample bases) generated every 10 m from 1200 to 1240
        WellsWindowTest.robot(w -> {
            if (w instanceof DialogSampleGenerate) {
                // From 1200 to 1240 by 10 gives 1200, 1210, 1220, 1230 and 1240: five samples,
                // plus the range sample, makes the 6 rows expected.
                type(w, 0, "1200");
                type(w, 1, "1240");
                type(w, 2, "10");
                click(w, "Generate");
            } else {
                answer(w, JOptionPane.OK_OPTION, messages);
            }
        }, panel::sampleGenerate);
        assertEquals(6, rows(db, "SAMPLES"));
        // The test takes the sixth entry to be a generated sample: of type CU with no top depth.
        assertEquals(SampleType.CU, well.getSamples().get(5).getType());
        assertNull(well.getSamples().get(5).getTopDepth());
    }

    @Test
    public void changingTheTypeOfTwoSamplesAtTheSameDepthsIsRefused() throws Exception {
        // A CU sample and an SC sample at the same 100–110 m depths, both committed.
        sample(100d, 110d);
        well.addSampleCopy(null, new Sample(db, 'W', 100d, 110d, SampleType.SC, null, null));
        db.commit();
        JPanelWell panel = samplesWindow().getWellPanel();
        // Rows 0 and 1, both samples, are selected for the edit.
        select(panel, TableModelSamples.class, 0, 1);
        // both to cores would make two cores at 100-110 m
        WellsWindowTest.robot(w -> {
            if (w instanceof DialogEditSamples) {
                click(w, "Change sample type to:");
                SharedDialogsTest.find(content(w), JComboBox.class).get(0).setSelectedItem(SampleType.CO);
                click(w, "OK");
                // A refused OK leaves the dialog showing. It is cancelled so that the action ends.
                if (w.isShowing()) {
                    click(w, "Cancel");
                }
            } else {
                answer(w, JOptionPane.OK_OPTION, messages);
            }
        }, () -> clickTip(panel, "Edit the currently selected samples"));
        // The refusal message answered with OK is the first in the list.
        assertTrue(messages.toString(), messages.get(0).contains("sample already exists"));
        // doRollback drops any uncommitted change, so the query reads what is stored. Sorted by
        // type, the unchanged samples give CU then SC.
        db.doRollback();
        try (ResultSet rs = db.getDatabase().createStatement().executeQuery("SELECT samp_type FROM SAMPLES ORDER BY samp_type")) {
            List<String> types = new ArrayList<>();
            while (rs.next()) {
                types.add(rs.getString(1));
            }
            assertEquals(java.util.Arrays.asList("CU", "SC"), types);
        }
    }

    @Test
    public void analysesAreAddedToASuiteAndCountedOnTheOverlay() throws Exception {
        // A single-depth sample at 1000 m, the only row the analysis is added to.
        sample(1000d, null);
        AnalystHeader hdr = well.addAnalystHeader(TestDb.USER, 'M', 1, null, null, null, null, "", 0, 0, null);
        Taxon taxon = taxon("Globigerina", "bulloides");
        Taxon other = taxon("Orbulina", "universa");
        Overlay overlay = Overlay.insert(db, "Forams", 2, 2);
        // Cell 0,0 of the overlay holds the taxon that the clicks below count.
        overlay.setSpecID(0, 0, taxon.getSpecID());
        // a count limit of 3 per analysis
        Lastval.putInt(db, "PICKTOTAL", 3);
        db.commit();
        FrameSamples frame = samplesWindow();
        JPanelWell panel = frame.getWellPanel();
        select(panel, TableModelSamples.class, 0, 0);
        // A one-element array carries addAnalysis's result out of the lambda.
        boolean[] added = new boolean[1];
        WellsWindowTest.robot(w -> {
            if (w instanceof DialogAnalystHeaders) {
                // The first analyst header is selected, the one made above, so the analysis is
                // filed under hdr.
                SharedDialogsTest.find(content(w), JTable.class).get(0).setRowSelectionInterval(0, 0);
                click(w, "Select");
            } else if (w instanceof DialogAnalysis) {
                // The first text field takes the weight checked below as 2.5.
                type(w, 0, "2.5");
                click(w, "OK");
            }
        }, () -> added[0] = panel.addAnalysis(true));
        assertTrue(added[0]);
        assertEquals(1, rows(db, "SMPDTL"));
        Smpdtl smpdtl = well.getSamples().get(0).getAnalysis(hdr.getAnalyID());
        assertEquals(2.5, smpdtl.getWeight(), 0);

        // opened as the overlay menu opens it, counting in the analysis; its counts can be undone
        FrameOverlay overlayFrame = new FrameOverlay(null, controlPanel, db, well, smpdtl, overlay, false, frame);
        // The overlay's undoable edits go to the panel's undo manager, so
        // panel.undoManagerOccs.undo() below reverses a count.
        overlayFrame.getUndoSupport().addUndoableEditListener(panel.undoManagerOccs);
        frame.setOverlayTotaliser();
        for (int i = 0; i < 4; i++) {
            // true adds a count. Four clicks against the limit of 3 leave a total of 3.
            overlayFrame.taxonClicked(taxon, true);
        }
        // the fourth count is refused at the limit
        assertEquals(3, smpdtl.getTotalCount());
        // false removes a count: 3 becomes 2.
        overlayFrame.taxonClicked(taxon, false);
        assertEquals(2, smpdtl.getTotalCount());
        // Undoing the removal brings the total back to 3.
        panel.undoManagerOccs.undo();
        assertEquals(3, smpdtl.getTotalCount());
        // After doRollback, both the model and the TAXONOCC row still show a medium of 3. The test
        // thus expects the counts and the undo to have been stored.
        db.doRollback();
        assertEquals(3, smpdtl.getFss(taxon, false, 'P', 0).getMedium());
        try (ResultSet rs = db.getDatabase().createStatement().executeQuery("SELECT medium FROM TAXONOCC")) {
            rs.next();
            assertEquals(3, rs.getInt(1));
        }
        // a taxon not counted in the analysis: removing a count from it adds no occurrence
        overlayFrame.taxonClicked(other, false);
        assertNull(smpdtl.getFss(other, false, 'P', 0));
        // Still one TAXONOCC row, the counted taxon's.
        assertEquals(1, rows(db, "TAXONOCC"));
    }

    /** The unit Neogene of a new chronostratigraphic scheme. */
    private IGDUnitBase neogene() throws Exception {
        // Scheme 3, named Chrono. The details are stored before its unit is added.
        IGDScheme chrono = new IGDScheme(db, 3, "Chrono", null, null, 0);
        chrono.storeDetails();
        // The unit's abbreviation is N, its age 0–20 and its hierarchy level 2.
        IGDUnitBase neogene = chrono.addUnit(new IGDUnit.Builder(db).abr("N").age(0, 20).name("Neogene").hier(2));
        // The scheme is added to the database after its unit, and the unit is returned for the
        // tests to place.
        db.addIGDScheme(chrono);
        return neogene;
    }

    @Test
    public void aWellEventAndAZoneAreAddedToTheVersion() throws Exception {
        IGDUnitBase neogene = neogene();
        IGDScheme chrono = db.getIGDScheme(neogene.getSchID());
        SBEvent lo = db.addSBEvent(new SBEvent.Builder().name("LO Globigerina"));
        // The 100 m sample is the top one and the 200 m sample the base one, in the assertions
        // below.
        Sample top = sample(100d, null);
        Sample base = sample(200d, null);
        db.commit();
        JPanelWell panel = samplesWindow().getWellPanel();
        // Both samples are selected; the event goes to the top one and the zone spans both.
        select(panel, TableModelSamples.class, 0, 1);
        // the event at the sample selected; the same event again is refused
        for (int i = 0; i < 2; i++) {
            WellsWindowTest.robot(w -> {
                if (w instanceof DialogWellEvent) {
                    click(w, "OK");
                    // A refused OK leaves the dialog open. It is cancelled so robot can finish.
                    if (w.isShowing()) {
                        click(w, "Cancel");
                    }
                } else {
                    answer(w, JOptionPane.OK_OPTION, messages);
                }
            }, () -> panel.addEvent(lo, SBEvent.EventType.TOP));
        }
        // The second pass's refusal is the only message, at index 0.
        assertTrue(messages.toString(), messages.get(0).contains("is already in the well"));
        assertEquals(1, rows(db, "EVENTS"));
        WellEvent event = panel.getInterp().getEvents().get(0);
        assertSame(top, event.getSample());
        assertSame(SBEvent.EventType.TOP, event.getTypeObj());

        // a zone of the unit clicked in the scheme, between the samples selected
        WellsWindowTest.robot(w -> click(w, "OK"), () -> panel.addZone(3, neogene, chrono));
        assertEquals(1, rows(db, "IGD"));
        IGDIntervalZone zone = panel.getInterp().getIGDList(3).get(0);
        assertSame(top, zone.getTopSample());
        assertSame(base, zone.getBaseSample());
        // The zone's upper zone is the Neogene unit's id.
        assertEquals(neogene.getUnitID(), zone.getUppZone());
    }

    @Test
    public void aZoneDeletedWithTheTaxaChartShownLeavesTheZonesList() throws Exception {
        IGDUnitBase neogene = neogene();
        Sample top = sample(100d, null);
        AnalystHeader hdr = well.addAnalystHeader(TestDb.USER, 'M', 1, null, null, null, null, "", 0, 0, null);
        // An analysis with a count of 5, so the well has a taxon for the taxa chart.
        top.addDtl(well.getWellID(), hdr, Smpdtl.AnalysisType.ANALYSED, "", "", "", 0, 0, 0, 0, 0, 0, 0).insertOccurrence(
                new TaxonOcc.Builder(db, taxon("Globigerina", "bulloides"), false, false, 0).count(5), well.getWellID());
        // A zone of scheme type 3 from the 100 m sample to a new 200 m sample, upper zone Neogene,
        // is added to interpretation version 0.
        well.getAddInterp(db.getInterp(0)).addZone(well, new IGDIntervalZone.Builder(db, 3, top, sample(200d, null), 2,
                neogene.getSchID()).uppZone(neogene.getUnitID()));
        db.commit();
        JPanelWell panel = samplesWindow().getWellPanel();
        // the well's chart, with its taxa panel observing the version, shown first
        JTabbedPane tabs = SharedDialogsTest.find(panel, JTabbedPane.class).stream()
                .filter(t -> t.indexOfTab("Charts") >= 0).findFirst().get();
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tabs.indexOfTab("Charts")));
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tabs.indexOfTab("Interpretations")));
        // The second combo box picks the zone type 3 by its name, so the zones table lists the
        // zone just added.
        SharedDialogsTest.find(panel.jPanelInterpretations, JComboBox.class).get(1)
                .setSelectedItem(IGDInterval.getIGDName(3));
        // The only zone row is selected for Delete.
        select(panel, ZonesTableModelWithCorrected.class, 0, 0);
        // The deletion question is answered Yes.
        WellsWindowTest.robot(w -> answer(w, JOptionPane.YES_OPTION, messages),
                () -> DialogListTest.click(panel.jPanelInterpretations, "Delete"));
        assertEquals(0, rows(db, "IGD"));
        // The table's row count shows the list was refreshed along with the database.
        assertEquals(0, SharedDialogsTest.find(panel, JTable.class).stream()
                .filter(t -> t.getModel() instanceof ZonesTableModelWithCorrected).findFirst().get().getRowCount());
    }

    @Test
    public void wellChartPropertiesWithABlankDepthAreRefusedWithAWarning() throws Exception {
        // Two samples at 100 and 200 m, so the chart has depths to show.
        sample(100d, null);
        sample(200d, null);
        db.commit();
        JPanelWell panel = samplesWindow().getWellPanel();
        JTabbedPane tabs = SharedDialogsTest.find(panel, JTabbedPane.class).stream()
                .filter(t -> t.indexOfTab("Charts") >= 0).findFirst().get();
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tabs.indexOfTab("Charts")));
        JPanelCharts charts = SharedDialogsTest.find(panel, JPanelCharts.class).get(0);
        // The top depth field is read through reflection, since the dialog gives no accessor to
        // it.
        java.lang.reflect.Field top = DialogAHDchart.class.getDeclaredField("jTextFieldTopDepth");
        top.setAccessible(true);
        List<Window> dialogs = new ArrayList<>();
        WellsWindowTest.robot(w -> {
            if (w instanceof DialogAHDchart) {
                dialogs.add(w);
                try {
                    ((JTextField) top.get(w)).setText("");
                    click(w, "OK");
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                } finally {
                    // In finally, so the dialog is closed even when filling it fails. Otherwise
                    // robot would wait on a dialog still open.
                    if (w.isShowing()) {
                        click(w, "Cancel");
                    }
                }
            } else {
                answer(w, JOptionPane.OK_OPTION, messages);
            }
        }, charts::chartProperties);
        // The properties dialog opened once: the refusal does not reopen it.
        assertEquals(1, dialogs.size());
        // The warning is the only message answered.
        assertEquals(Collections.singletonList("Enter numeric depths and scale"), messages);
    }

    @Test
    public void contiguousSamplesAreMergedAndGivenALithologyOfAtMostAHundredPercent() throws Exception {
        // The 100–110 and 110–120 samples touch at 110. The 130–140 sample is kept apart by a 10 m
        // gap.
        sample(100d, 110d);
        sample(110d, 120d);
        sample(130d, 140d);
        db.commit();
        FrameSamples frame = samplesWindow();
        JPanelWell panel = frame.getWellPanel();
        // The first two rows, the touching samples, are selected.
        select(panel, TableModelSamples.class, 0, 1);
        // Merge is clicked on each window shown. The three samples become two, with the first
        // spanning 100 to 120.
        WellsWindowTest.robot(w -> click(w, "Merge"), panel::mergeSamples);
        assertEquals(2, rows(db, "SAMPLES"));
        Sample merged = well.getSamples().get(0);
        assertEquals(100, merged.getTopDepth(), 0);
        assertEquals(120, merged.getBaseDepth(), 0);
        // samples that are not next to each other are not merged
        select(panel, TableModelSamples.class, 0, 0);
        WellsWindowTest.robot(w -> answer(w, JOptionPane.OK_OPTION, messages), panel::mergeSamples);
        assertTrue(messages.toString(), messages.get(0).contains("Select two contiguous samples"));

        // 60% and 50% are refused, 60% and 40% stored
        WellsWindowTest.robot(w -> {
            if (w instanceof DialogSampleLithology) {
                JTable table = SharedDialogsTest.find(content(w), JTable.class).get(0);
                // Each Add adds a row. Its percentage goes in column 1.
                click(w, "Add");
                table.setValueAt("60", 0, 1);
                click(w, "Add");
                table.setValueAt("50", 1, 1);
                // 60 + 50 = 110, so this OK is refused.
                click(w, "OK");
                // Changing the second row to 40 makes 60 + 40 = 100, which is stored.
                table.setValueAt("40", 1, 1);
                click(w, "OK");
            } else {
                answer(w, JOptionPane.OK_OPTION, messages);
            }
        }, () -> new DialogSampleLithology(frame, true, db, well, merged).setVisible(true));
        // Index 1, because the merge warning took index 0.
        assertTrue(messages.toString(), messages.get(1).contains("add up to 110"));
        // One SBSLITH row for each of the two lithology rows.
        assertEquals(2, rows(db, "SBSLITH"));
        assertEquals(40, merged.getLithology().get(1).getPercent());
    }

    @Test
    public void anOccurrenceWithCountsAndAnIgnoredClassIsStoredWithTheCountsOnly() throws Exception {
        AbnScheme rare = new AbnScheme(db, 1, "Rare");
        // A class R, named Rare, is added to the abundance scheme.
        rare.addClass("R", "Rare", 1, 2);
        rare.store();
        // The header carries the scheme's id, so the occurrence dialog offers its classes.
        AnalystHeader hdr = well.addAnalystHeader(TestDb.USER, 'M', 1, null, null, null, null, "", 0, rare.getID(), null);
        Smpdtl dtl = sample(100d, null).addDtl(well.getWellID(), hdr, Smpdtl.AnalysisType.ANALYSED, "", "", "", 0, 0, 0, 0, 0, 0, 0);
        Taxon taxon = taxon("Globigerina", "bulloides");
        db.commit();
        // a count of 1 and the class Rare, then Yes to ignoring the class
        WellsWindowTest.robot(w -> {
            if (w instanceof DialogOccurrence) {
                // The class box is found as the combo box whose last item is Rare. Index 1 is
                // chosen in it.
                SharedDialogsTest.find(content(w), JComboBox.class).stream()
                        .filter(c -> "Rare".equals(c.getItemAt(c.getItemCount() - 1))).findFirst().get().setSelectedIndex(1);
                click(w, "OK");
            } else {
                // Yes answers the question about ignoring the class.
                answer(w, JOptionPane.YES_OPTION, messages);
            }
        }, () -> new DialogOccurrence(null, true, db, well, dtl, null, taxon, false, false, false, false, false).setVisible(true));
        assertTrue(messages.toString(), messages.get(0).contains("Ignore semi-quantitative data?"));
        try (ResultSet rs = db.getDatabase().createStatement().executeQuery("SELECT medium, subj_abund FROM TAXONOCC")) {
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
            // A null subj_abund and an empty one are both taken as no class stored.
            assertEquals("", rs.getString(2) == null ? "" : rs.getString(2));
        }
    }

    /** Occurrences of two samples' analyses, the first one shown and the other selected on the analyses tab. */
    private JPanelWell occurrencesShownWithAnotherAnalysisSelected(Taxon shown, Taxon other) throws Exception {
        // One analyst header serves both analyses.
        AnalystHeader hdr = well.addAnalystHeader(TestDb.USER, 'M', 1, null, null, null, null, "", 0, 0, null);
        Smpdtl dtl = sample(100d, null).addDtl(well.getWellID(), hdr, Smpdtl.AnalysisType.ANALYSED, "", "", "", 0, 0, 0, 0, 0, 0, 0);
        // The shown analysis at 100 m holds the shown taxon with a count of 5. The other analysis
        // at 200 m holds the other taxon with a count of 2.
        dtl.insertOccurrence(new TaxonOcc.Builder(db, shown, false, false, 0).count(5), well.getWellID());
        Smpdtl otherDtl = sample(200d, null).addDtl(well.getWellID(), hdr, Smpdtl.AnalysisType.ANALYSED, "", "", "", 0, 0, 0, 0, 0, 0, 0);
        otherDtl.insertOccurrence(new TaxonOcc.Builder(db, other, false, false, 0).count(2), well.getWellID());
        db.commit();
        FrameSamples frame = samplesWindow();
        // The window is made visible before the panel's selections are set.
        SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
        JPanelWell panel = frame.getWellPanel();
        // The occurrence table shows the 100 m analysis.
        panel.setSmpdtl(dtl);
        // The other analysis's row is looked up, since the tests assume no order for the analyses
        // table.
        int row = panel.tableModelAnalyses.getSmpdtls().indexOf(otherDtl);
        select(panel, TableModelAnalyses.class, row, row);
        // The shown analysis's only occurrence row is selected, for the Event... and Image
        // buttons.
        select(panel, TableModelOccurence.class, 0, 0);
        return panel;
    }

    @Test
    public void anEventFromAnOccurrenceIsForTheOccurrenceShownWhicheverAnalysisIsSelected() throws Exception {
        Taxon shown = taxon("Globigerina", "bulloides");
        Taxon other = taxon("Orbulina", "universa");
        // The event linked to the shown taxon, the only one the test checks for.
        SBEvent lo = db.addSBEvent(new SBEvent.Builder().name("LO Globigerina bulloides").taxon(shown));
        db.addSBEvent(new SBEvent.Builder().name("LO Orbulina universa").taxon(other));
        JPanelWell panel = occurrencesShownWithAnotherAnalysisSelected(shown, other);
        WellsWindowTest.robot(w -> {
            if (w instanceof DialogSelectEvent) {
                // The first event listed is chosen. The assertions expect it to be lo.
                SharedDialogsTest.find(content(w), JList.class).get(0).setSelectedIndex(0);
                click(w, "OK");
            } else if (w instanceof DialogWellEvent) {
                click(w, "OK");
            } else {
                answer(w, JOptionPane.OK_OPTION, messages);
            }
        }, () -> DialogListTest.click(panel, "Event..."));
        assertEquals(messages.toString(), 1, rows(db, "EVENTS"));
        WellEvent event = panel.getInterp().getEvents().get(0);
        assertEquals(lo.getName(), event.getEvent().getName());
        // A depth of 100 m shows the event is placed at the shown analysis's sample, not at the
        // 200 m one selected on the analyses tab.
        assertEquals(100d, event.getSample().getTopDepth(), 0);
    }

    @Test
    public void theImagesRemovedFromAnOccurrenceAreStoredForTheOccurrenceShownWhicheverAnalysisIsSelected() throws Exception {
        Taxon shown = taxon("Globigerina", "bulloides");
        JPanelWell panel = occurrencesShownWithAnotherAnalysisSelected(shown, taxon("Orbulina", "universa"));
        // The shown analysis's first occurrence, the one for the shown taxon.
        TaxonOcc occ = panel.tableModelOcc.smpdtl.getOccur(0);
        ImageSet set = new ImageSet(db);
        // One 4×4 image makes up the set.
        set.insert(0, new SBImage(db, new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB)));
        occ.setImageSet(set, true);
        // The set is stored for the occurrence under the shown analysis's well, analysis and
        // sample ids, then committed.
        occ.updateImageSet(well.getWellID(), panel.tableModelOcc.smpdtl.getAnalyID(), panel.tableModelOcc.smpdtl.getSample().getSampID());
        db.commit();
        WellsWindowTest.robot(w -> {
            if (w instanceof DialogImageSet) {
                click(w, "Remove");
                click(w, "OK");
            } else if (w instanceof DialogTaxonImageConf) {
                // No is chosen in the taxon image dialog; every other question is answered Yes.
                click(w, "No");
            } else {
                answer(w, JOptionPane.YES_OPTION, messages);
            }
        }, () -> DialogListTest.click(panel, "Image"));
        // The set is gone from IMAGE_SET, and the shown taxon's occurrence refers to set 0.
        assertEquals(0, rows(db, "IMAGE_SET"));
        try (ResultSet rs = db.getDatabase().createStatement().executeQuery("SELECT image_set_id FROM TAXONOCC WHERE spec_id="
                + shown.getSpecID())) {
            assertTrue(rs.next());
            assertEquals(0, rs.getInt(1));
        }
    }

    /** An image gallery PDF export cancelled at the gallery dialog leaves no file behind. */
    @Test
    public void imageGalleryPdfCancelledAtTheGalleryLeavesNoFile() throws Exception {
        JPanelWell panel = occurrencesShownWithAnotherAnalysisSelected(taxon("Globigerina", "bulloides"), taxon("Orbulina", "universa"));
        // The analysis the occurrence table shows, whose first occurrence gets an image set.
        Smpdtl dtl = panel.tableModelOcc.smpdtl;
        ImageSet set = new ImageSet(db);
        set.insert(0, new SBImage(db, new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB)));
        dtl.getOccur(0).setImageSet(set, true);
        dtl.getOccur(0).updateImageSet(well.getWellID(), dtl.getAnalyID(), dtl.getSample().getSampID());
        db.commit();
        int row = panel.tableModelAnalyses.getSmpdtls().indexOf(dtl);
        // This time the analyses tab selects the shown analysis too.
        select(panel, TableModelAnalyses.class, row, row);
        // A path in a new temporary directory, so pdf.exists() is false unless the export writes
        // the file.
        File pdf = new File(Files.createTempDirectory("gallery").toFile(), "gallery.pdf");
        WellsWindowTest.robot(w -> {
            // A window holding a file chooser is given the path and approved before any other
            // check.
            List<javax.swing.JFileChooser> choosers = SharedDialogsTest.find(content(w), javax.swing.JFileChooser.class);
            if (!choosers.isEmpty()) {
                choosers.get(0).setSelectedFile(pdf);
                choosers.get(0).approveSelection();
            } else if (w instanceof DialogPrintImageGallery) {
                click(w, "Cancel");
            } else {
                answer(w, JOptionPane.OK_OPTION, messages);
            }
        }, () -> SwingUtilities.invokeAndWait(() -> {
            try {
                panel.exportImageGallery((FrameSamples) SwingUtilities.getWindowAncestor(panel), true);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }));
        // No message was shown, and the chosen path has no file.
        assertEquals(Collections.emptyList(), messages);
        assertTrue("no file left", !pdf.exists());
    }

    @Test
    public void filteredMarkerOccurrencesSortByTheMarkerColumn() throws Exception {
        AnalystHeader hdr = well.addAnalystHeader(TestDb.USER, 'M', 1, null, null, null, null, "", 0, 0, null);
        Smpdtl dtl = sample(100d, null).addDtl(well.getWellID(), hdr, Smpdtl.AnalysisType.ANALYSED, "", "", "", 0, 0, 0, 0, 0, 0, 0);
        // Both occurrences are markers, so the filtered dialog lists both rows.
        dtl.insertOccurrence(new TaxonOcc.Builder(db, taxon("Globigerina", "bulloides"), false, false, 0).count(5).marker(true),
                well.getWellID());
        dtl.insertOccurrence(new TaxonOcc.Builder(db, taxon("Orbulina", "universa"), false, false, 0).count(2).marker(true),
                well.getWellID());
        db.commit();
        // The dialog is built but never shown. Its content pane alone gives the table.
        JTable table = SharedDialogsTest.find(new DialogTaxonWellOccFiltered(null, false, well, 'M').getContentPane(), JTable.class).get(0);
        assertEquals(2, table.getRowCount());
        // The Mkr column's model index is the one toggled. Exactly one sort key means the sorter
        // took that column.
        table.getRowSorter().toggleSortOrder(table.getColumn("Mkr").getModelIndex());
        assertEquals(1, table.getRowSorter().getSortKeys().size());
    }

    @Test
    public void analysesAndSamplesAreExportedAsCSV() throws Exception {
        // A sample with no top and a base at 1000 m.
        Sample sample = sample(null, 1000d);
        AnalystHeader hdr = well.addAnalystHeader(TestDb.USER, 'M', 1, null, null, null, null, "", 0, 0, null);
        Smpdtl dtl = sample.addDtl(well.getWellID(), hdr, Smpdtl.AnalysisType.ANALYSED, "", "", "", 0, 0, 0, 0, 0, 0, 0);
        dtl.insertOccurrence(new TaxonOcc.Builder(db, taxon("Globigerina", "bulloides"), false, false, 0).count(5),
                well.getWellID());
        // Counts of 5 and 2. The CSV's total column below is 5 + 2 = 7.
        dtl.insertOccurrence(new TaxonOcc.Builder(db, taxon("Orbulina", "universa"), false, true, 0).count(2), well.getWellID());
        db.commit();
        FrameSamples frame = samplesWindow();
        File dir = Files.createTempDirectory("csv").toFile();
        File analyses = new File(dir, "analyses.csv");
        File samples = new File(dir, "samples.csv");
        WellsWindowTest.robot(w -> {
            // Every window that answer() does not take gets Save clicked.
            if (!answer(w, JOptionPane.OK_OPTION, messages)) {
                click(w, "Save");
            }
        }, () -> {
            // The export dialogs are given the file paths directly, so no file chooser comes up.
            new DialogCSVExport(frame, true, db, Collections.singletonList(dtl), well, 'M', Discipline.MICRO, 0, 1,
                    analyses.getPath()).setVisible(true);
            new DialogSampleReport(frame, true, well, samples.getPath(), db, well.getSamples()).setVisible(true);
        });
        List<String> lines = Files.readAllLines(analyses.toPath());
        assertTrue(lines.get(0), lines.get(0).startsWith("Well,Well One,Discipline,Micro"));
        // The taxa columns are named by genus and species and followed by Total.
        assertTrue(lines.get(1), lines.get(1).endsWith("Analysis,Status,Globigerina bulloides,Orbulina universa,Total"));
        assertTrue(lines.get(2), lines.get(2).endsWith(TestDb.USER + ",Analysed,5,2,7"));
        lines = Files.readAllLines(samples.toPath());
        assertEquals("Top Depth (m),Base Depth (m),Type,Label,No. Analyses,Analyses", lines.get(0));
        // The sample row ends with its one analysis and the header's string form.
        assertTrue(lines.get(1), lines.get(1).endsWith(",1," + hdr));
    }


    /**
     * The 60-second timeout fails the test if drawing the pages does not finish.
     */
    @Test(timeout = 60000)
    public void anOccurrenceWithACommentLongerThanAPageIsPrintedOnTheLoggingSheet() throws Exception {
        Sample sample = sample(1000d, null);
        AnalystHeader hdr = well.addAnalystHeader(TestDb.USER, 'M', 1, null, null, null, null, "", 0, 0, null);
        Smpdtl dtl = sample.addDtl(well.getWellID(), hdr, Smpdtl.AnalysisType.ANALYSED, "", "", "", 0, 0, 0, 0, 0, 0, 0);
        // 550 words of 6 letters joined by 549 spaces give a comment of 3849 characters.
        String comment = String.join(" ", Collections.nCopies(550, "keeled"));
        dtl.insertOccurrence(new TaxonOcc.Builder(db, taxon("Globigerina", "bulloides"), false, false, 0).count(5)
                .comment(comment), well.getWellID());
        db.commit();
        LoggingSheet sheet = new LoggingSheet(well, dtl, db.getUser(), 'M');
        // The page count is taken for the same sizes that draw receives below.
        int pages = sheet.getnPages(300, 500);
        BufferedImage image = new BufferedImage(500, 300, BufferedImage.TYPE_INT_RGB);
        // Each page is drawn into the same image with a new Graphics2D, disposed after each page.
        // The test passes when no page throws.
        for (int page = 0; page < pages; page++) {
            Graphics2D g = image.createGraphics();
            sheet.draw(g, 0, 0, 500, 300, page);
            g.dispose();
        }
    }

    @Test
    public void aQualifiedFormPickedIsFoundWhateverTheSubGenusQualifier() throws Exception {
        // the genus carries a qualifier before its sub-genus (field 2) and none after it (field 3)
        db.addCategory("MF", Discipline.MICRO, "Forams", Color.black);
        Genus genus = db.addGenus(new Genus.Builder().category(db.getCategory("MF")).genusName("Globigerina")
                .subGenus("Beella").qual(2, new Qualifier(2, TaxonQual.CF)));
        Taxon plain = db.addTaxon(new Taxon.Builder().genus(genus).species("digitata"));
        // The same species with an aff. qualifier in field 4. This is the taxon the pick is
        // expected to find.
        Taxon aff = db.addTaxon(new Taxon.Builder().genus(genus).species("digitata").qual(4, new Qualifier(4, TaxonQual.AFF)));
        AnalystHeader hdr = well.addAnalystHeader(TestDb.USER, 'M', 1, null, null, null, null, "", 0, 0, null);
        sample(1000d, null).addDtl(well.getWellID(), hdr, Smpdtl.AnalysisType.ANALYSED, "", "", "", 0, 0, 0, 0, 0, 0, 0);
        db.commit();
        FrameSamples frame = samplesWindow();
        JPanelWell panel = frame.getWellPanel();
        JTabbedPane tabs = SharedDialogsTest.find(panel, JTabbedPane.class).stream()
                .filter(t -> t.indexOfTab("Analyses") >= 0).findFirst().get();
        // The Analyses tab is shown, and its only analysis selected, so a pick is added to it.
        tabs.setSelectedIndex(tabs.indexOfTab("Analyses"));
        select(panel, TableModelAnalyses.class, 0, 0);
        JPanelPicklist picklist = frame.getPicklists().get(0);
        // The picklist holds only the plain taxon, with the aff. option set on it before adding.
        picklist.setTaxa(Collections.singletonList(plain));
        SharedDialogsTest.find(picklist, JList.class).get(0).setSelectedIndex(0);
        DialogListTest.click(picklist, "aff.");
        // the aff. form is taken as it is: no new-taxon dialog
        WellsWindowTest.robot(w -> {
            if (w instanceof DialogTaxon) {
                // A new-taxon dialog is recorded as a message and closed. The count check below
                // then fails.
                messages.add("new taxon asked for");
                w.dispose();
            } else {
                answer(w, JOptionPane.YES_OPTION, messages);
            }
        }, () -> clickTip(picklist, "<html>Add selected taxon to analysis<br>and restore default settings</html>"));
        // Only the add question was asked, answered Yes.
        assertEquals(1, messages.size());
        assertTrue(messages.get(0), messages.get(0).startsWith("Add 'Globigerina"));
        // The occurrence uses the existing aff. taxon.
        assertSame(aff, well.getSamples().get(0).getAnalysis(hdr.getAnalyID()).getOccurUnsorted().get(0).getTaxon());
    }

    @Test
    public void plottedSchemesWidenTheAgeRangeAndAreNotDroppedUnaskedForATemplate() throws Exception {
        IGDScheme[] schemes = new IGDScheme[2];
        // The first scheme's unit spans 10–50 and the second's 5–40.
        int[][] ages = {{10, 50}, {5, 40}};
        for (int i = 0; i < 2; i++) {
            schemes[i] = new IGDScheme(db, 3, "Chrono " + i, null, null, 0);
            schemes[i].storeDetails();
            schemes[i].addUnit(new IGDUnit.Builder(db).abr("U" + i).age(ages[i][0], ages[i][1]).name("Unit " + i).hier(2));
            db.addIGDScheme(schemes[i]);
        }
        db.commit();
        FrameSamples frame = samplesWindow();
        // panel templates created and each range expanded: 10-50, then 5-40 keeps 50
        WellsWindowTest.robot(w -> answer(w, JOptionPane.YES_OPTION, messages), () -> {
            frame.addChartScheme(schemes[0]);
            frame.addChartScheme(schemes[1]);
        });
        ixtenix.core.SchemeBlock block = frame.getSchemeChart().chart.getSchemeBlock();
        // The range after both schemes: the lower bound is min(10, 5) = 5 and the upper is max(50,
        // 40) = 50.
        assertTrue(messages.toString(), messages.contains("Expand age range to 5.0 - 50.0 Ma?"));
        assertEquals(5f, block.getProp().getMin(), 0f);
        assertEquals(50f, block.getProp().getMax(), 0f);
        // a template picked for the chart of plotted schemes is asked about first; No keeps them
        messages.clear();
        WellsWindowTest.robot(w -> {
            // No answers the question; any other window is closed.
            if (!answer(w, JOptionPane.NO_OPTION, messages)) {
                click(w, "Close");
            }
        }, () -> clickTip(frame.getContentPane(), "Open template..."));
        assertEquals(Collections.singletonList("Panels not belonging to scheme template will be lost. Continue?"), messages);
        // The same scheme block, still with two panels: declining left the plotted schemes in
        // place.
        assertSame(block, frame.getSchemeChart().chart.getSchemeBlock());
        assertEquals(2, block.getPanels().size());
    }

    @Test
    public void newBlockTemplatePropertiesReachItsOpenWellChartsOnTheEventThread() throws Exception {
        ixtenix.core.ChartManager cm = controlPanel.getChartManager();
        // A well chart template is built with the control panel's chart manager, giving the block
        // found by name below.
        ChartGenTest.wellChart(db, cm, 0, ixtenix.panel.PanelType.SCALE);
        ixtenix.core.BlockTemplate block = cm.searchBlocks(ixtenix.core.BlockType.WELL, "Well block", null, null, null, null).get(0);
        FrameSamples frame = samplesWindow();
        JPanelCharts charts = SharedDialogsTest.find(frame.getWellPanel(), JPanelCharts.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            try {
                // The tab is added on the event thread; checked exceptions are wrapped since the
                // Runnable cannot throw them.
                charts.addChartTemplateTab(block, null, null, null, 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The chart whose single block has a template is the tab just added.
        ixtenix.core.Chart chart = SharedDialogsTest.find(charts, JScrollPaneChart.class).stream()
                .map(JScrollPaneChart::getChart).filter(c -> c.getBlockSingle() != null && c.getBlockSingle().getTemplate() != null).findFirst().get();
        java.util.concurrent.CompletableFuture<Boolean> onEventThread = new java.util.concurrent.CompletableFuture<>();
        // The observer completes the future with whether it was called on the event thread.
        chart.addObserver((o, arg) -> onEventThread.complete(SwingUtilities.isEventDispatchThread()));
        ixtenix.core.ChartProperties properties = new ixtenix.core.ChartProperties();
        // The update is made on the event thread. The observer may be called then or later, so the
        // future is awaited.
        SwingUtilities.invokeAndWait(() -> frame.updateChartProperties(block.getID(), properties));
        // Waits up to 30 seconds for the observer, then requires it to have run on the event
        // thread.
        assertTrue(onEventThread.get(30, java.util.concurrent.TimeUnit.SECONDS));
        // The properties are read on the event thread and must be the same object passed in.
        SwingUtilities.invokeAndWait(() -> assertSame(properties, chart.getProperties()));
    }

    @Test
    public void theOverlayIsServedToBrowsersOnThisAndOtherComputers() throws Exception {
        Taxon taxon = taxon("Globigerina", "bulloides");
        // A one-cell overlay holding the taxon, so the page shows its name.
        Overlay overlay = Overlay.insert(db, "Forams", 1, 1);
        overlay.setSpecID(0, 0, taxon.getSpecID());
        db.commit();
        JPanelWell panel = samplesWindow().getWellPanel();
        int port;
        // A free port is found by binding to port 0. The socket is closed at once so that the
        // overlay server can take the port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        WellsWindowTest.robot(w -> {
            if (w instanceof DialogOverlays) {
                SharedDialogsTest.find(content(w), JList.class).get(0).setSelectedIndex(0);
                click(w, "OK");
            } else if (w instanceof DialogOverlayWeb) {
                SharedDialogsTest.find(content(w), JSpinner.class).get(0).setValue(port);
                click(w, "Start");
            } else {
                answer(w, JOptionPane.OK_OPTION, messages);
            }
        }, panel::openOverlayBrowser);
        try {
            // the address shown, as a tablet reaches it: this computer's network address when it has one
            String shown = messages.get(0).substring(messages.get(0).indexOf("http://") + 7);
            assertTrue(shown, shown.endsWith(":" + port));
            InetAddress address = InetAddress.getByName(shown.substring(0, shown.lastIndexOf(':')));
            // Requires a non-loopback address to be shown exactly when some interface has a
            // non-loopback IPv4 address.
            assertEquals(Collections.list(NetworkInterface.getNetworkInterfaces()).stream()
                    .flatMap(nic -> Collections.list(nic.getInetAddresses()).stream())
                    .anyMatch(a -> a instanceof Inet4Address && !a.isLoopbackAddress()), !address.isLoopbackAddress());
            // The port chosen is stored as OVLWEBPORT.
            assertEquals(port, Lastval.getInt(db, "OVLWEBPORT"));
            String page = null;
            // Up to 50 tries with 100 ms pauses, about 5 seconds, while the server starts.
            for (int i = 0; page == null && i < 50; i++) {
                try (Socket socket = new Socket(address, port)) {
                    // An HTTP/1.0 request, so readAllBytes returns once the server closes the
                    // connection.
                    socket.getOutputStream().write("GET / HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    page = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                } catch (ConnectException notYet) {
                    Thread.sleep(100);
                }
            }
            assertTrue(page, page.startsWith("HTTP/1.1 200 OK") && page.contains("<h3>Forams</h3>"));
        } finally {
            // In finally, so the server is stopped even when an assertion fails.
            panel.closeOverlayServer();
        }
    }
}
