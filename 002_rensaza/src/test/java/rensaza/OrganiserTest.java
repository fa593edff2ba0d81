/*
 * Tests the organiser frame and its dialogs on a fresh test database from TestDb.login, with each
 * test building its own wells, schemes, users and files. Dialogs opened by the code under test are
 * answered through WellsWindowTest.robot, which takes a handler for each window and an action to
 * run. The handlers press buttons via click, pick files with choose, or record message-box texts
 * into messages via answer or close. Private fields and methods of FrameOrganiser and SbugsSession
 * are reached by reflection, and session installs a session over the test database. After each
 * test, closeWindows disposes every window and clears the session, so no test inherits another's
 * state.
 */
package rensaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static rensaza.WellsWindowTest.answer;
import static rensaza.WellsWindowTest.rows;

import java.awt.Color;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ixtenix.core.BlockTemplate;
import ixtenix.core.BlockType;
import ixtenix.core.ChartManager;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.TemplateFactory;
import ixtenix.panel.PanelType;

import rensaza.io.GridBuilderIGDZones;
import rensaza.io.GridBuilderSampleDetails;
import rensaza.io.OrganiserExportHelper;
import rensaza.userconnect.SbugsSession;

import model2_1.AbnScheme;
import model2_1.AccessReadersTest;
import model2_1.AnalystHeader;
import model2_1.DEXFile;
import model2_1.EnvScheme;
import model2_1.Genus;
import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.IGDUnit;
import model2_1.IGDXLSReader;
import model2_1.InterpHdr;
import model2_1.Lastval;
import model2_1.Project;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.SampleType;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.TestDb;
import model2_1.TxGroup;
import model2_1.TxGroupSet;
import model2_1.Userdef;
import model2_1.Well;
import model2_1.WellEvent;
import model2_1.WellHeader;
import model2_1.WellInterp;
import model2_1.WsWell;
import model2_1.api.Discipline;

import util.gridwriter.GridWriter;
import util.status.DTMonitor;

/**
 * The organiser's jobs on a database: a project's wells opened for matching, the guided import of
 * a CSV file through the match dialogs into the database, the text export and the interpreted data
 * workbook of a version (read back and matched), and the match dialogs' store and exclude of a
 * well's data.
 */
public class OrganiserTest {

    /**
     * Filled from the robot's handlers and read by the test thread, so the list is synchronized.
     * Tests assert on its exact content, so unexpected message boxes show up as failures.
     */
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    /** Keeps the event thread from shutting down while a test's dialogs come and go. */
    @Before
    public void keepEventThread() {
        // A packed frame is displayable even though it is never shown, and AWT keeps its event
        // dispatch thread alive while any displayable window exists.
        new JFrame().pack();
    }

    @After
    public void closeWindows() throws Exception {
        // Runs on the event thread, because the listeners of a frame must not be changed while
        // that thread may be dispatching to them.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof FrameOrganiser) {
                    // it would tell the control panel, which these tests do not open, that it closed
                    for (WindowListener l : w.getWindowListeners()) {
                        w.removeWindowListener(l);
                    }
                }
            }
        });
        // Disposal goes through MenuSmoke.disposeWindows so that every dispose happens on the
        // event thread.
        MenuSmoke.disposeWindows();
        // Clearing the static session field undoes what session() installed, so the next test
        // starts without a session.
        Field f = SbugsSession.class.getDeclaredField("session");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * The program's session on the test database, as after the start, with the web services
     * declined (test code alone may do this).
     */
    private static void session(SBdb db) throws Exception {
        // The no-argument constructor of SbugsSession is private, so the session is built
        // reflectively. It is then given the test database, a chart manager over it, and false for
        // wjsbugs.
        java.lang.reflect.Constructor<SbugsSession> c = SbugsSession.class.getDeclaredConstructor();
        c.setAccessible(true);
        SbugsSession session = c.newInstance();
        Object[][] fields = {{"sbdb", db}, {"chartManager", new ChartManager(db)}, {"wjsbugs", false}};
        for (Object[] f : fields) {
            Field field = SbugsSession.class.getDeclaredField((String) f[0]);
            field.setAccessible(true);
            field.set(session, f[1]);
        }
        // Storing the object in the static session field is what makes it the session that the
        // program's code looks up.
        Field f = SbugsSession.class.getDeclaredField("session");
        f.setAccessible(true);
        f.set(null, session);
    }

    /** If the window is a file chooser's, chooses the file (with the filter of its extension). */
    private static boolean choose(Window w, File file) {
        // Only the content pane of a JDialog is searched. For any other window the result is
        // false, so callers can fall back to treating the window as a message box.
        List<JFileChooser> choosers = w instanceof JDialog ? SharedDialogsTest.find(((JDialog) w).getContentPane(), JFileChooser.class)
                : Collections.emptyList();
        if (!choosers.isEmpty()) {
            JFileChooser chooser = choosers.get(0);
            for (FileFilter filter : chooser.getChoosableFileFilters()) {
                // The file's suffix is everything after the last dot, because the greedy pattern
                // removes up to that dot: igd.xlsx gives xlsx. Every filter listing the suffix is
                // set in turn, so if several match, the last one stays.
                if (filter instanceof FileNameExtensionFilter
                        && Arrays.asList(((FileNameExtensionFilter) filter).getExtensions()).contains(file.getName().replaceFirst(".*\\.", ""))) {
                    chooser.setFileFilter(filter);
                }
            }
            // Setting the file and then approving makes the chooser end as if the user had chosen
            // that file and pressed the approve button.
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        }
        // True means a chooser was found and approved.
        return !choosers.isEmpty();
    }

    /**
     * The window must be a JDialog; the cast fails for a frame.
     */
    private static void click(Window w, String text) {
        DialogListTest.click(((JDialog) w).getContentPane(), text);
    }

    /** Clicks the frame's menu item of the text. */
    private static void menu(JFrame frame, String text) {
        // Breadth-first walk. The list grows by each element's sub-elements while it is read by
        // index, so menus, their popups and their items are visited level by level until an item
        // with exactly that text is clicked.
        List<MenuElement> elements = new ArrayList<>(Arrays.asList(frame.getJMenuBar().getSubElements()));
        for (int i = 0; i < elements.size(); i++) {
            MenuElement e = elements.get(i);
            if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) {
                ((JMenuItem) e).doClick();
                return;
            }
            elements.addAll(Arrays.asList(e.getSubElements()));
        }
        // Reached only when no item at any depth has that text.
        throw new AssertionError("no menu item " + text);
    }

    static Sample sample(Well well, double depth) throws Exception {
        // A cuttings sample at the depth, with no base depth, added through addSampleCopy.
        return well.addSampleCopy(null, new Sample(well.getDataModel(), 'W', depth, null, SampleType.CU, "", null));
    }

    /**
     * Well W1 with, in the default version, an Aptian zone of scheme GTS from 1000 to 1100 m and the
     * top of LO Globigerina at 1000 m.
     */
    private static Well interpretedWell(SBdb db) throws Exception {
        db.getIGDSchemes();
        // The scheme type 3 given here is the one later read back through getIGDList(3) and
        // exported with the version's zones.
        IGDScheme gts = new IGDScheme(db, 3, "GTS", null, null, 0);
        gts.storeDetails();
        // The Aptian unit has ages 113 to 125 and level 4. Its unit ID becomes the zone's upper
        // unit below, and the read-back test expects the level 4 again.
        IGDUnit aptian = (IGDUnit) gts.addUnit(new IGDUnit.Builder(db).name("Aptian").age(113, 125).hier(4));
        db.addIGDScheme(gts);
        Well well = db.addWell("W1", new WellHeader("Well 1", "W1", 'W', 'M'));
        // The 1000 m sample is both the zone's top and the event's position. Later tests expect
        // 1000 and 1100 back, and 1000 m shown in feet is 3280.84 (1000 / 0.3048, rounded to two
        // places).
        Sample top = sample(well, 1000), base = sample(well, 1100);
        // Version 0 from the database is the default version that the zone and the event are
        // written into.
        WellInterp interp = well.getAddInterp(db.getInterp(0));
        interp.addZone(well, new IGDIntervalZone.Builder(db, 3, top, base, 4, gts.getID()).uppZone(aptian.getUnitID()));
        SBEvent lo = db.addSBEvent(new SBEvent.Builder().name("LO Globigerina"));
        interp.addEvent(well, new WellEvent.Builder(lo, SBEvent.EventType.TOP, top));
        // Committed so that other connections and the database-side counts see the well.
        db.commit();
        return well;
    }

    /** A new organiser with the project's wells opened (through Open project...). */
    private static FrameOrganiser openProject(SBdb db, Project project) throws Exception {
        // Made without a control panel as owner.
        FrameOrganiser frame = new FrameOrganiser(null, db);
        // The handler picks the project in the first list of the project dialog and presses OK.
        // Other windows get no handling here. The menu item is clicked from the robot's action.
        WellsWindowTest.robot(w -> {
            if (w instanceof DialogSelectProject) {
                SharedDialogsTest.find(((JDialog) w).getContentPane(), JList.class).get(0).setSelectedValue(project, false);
                click(w, "OK");
            }
        }, () -> menu(frame, "Open project..."));
        return frame;
    }

    @Test
    public void projectWellsAreOpenedInTheOrganiserLinkedToTheDatabase() throws Exception {
        SBdb db = TestDb.login();
        Project project = db.addProject("North Sea");
        Well a = db.addWell("A1", new WellHeader("Alpha 1", "A1", 'W', 'M'));
        Well b = db.addWell("B2", new WellHeader("Beta 2", "B2", 'W', 'F'));
        // C3 is outside the project, so it must not be opened.
        db.addWell("C3", new WellHeader("Gamma 3", "C3", 'W', 'M'));
        db.addWellsToProject(Arrays.asList(a, b), project.getID());
        db.commit();
        FrameOrganiser frame = openProject(db, project);
        JPanelOrganiser panel = SharedDialogsTest.find(frame.getContentPane(), JPanelOrganiser.class).get(0);
        // Only A1 and B2 reach the workspace, each linked back to its own database well.
        assertEquals(2, panel.model.wsWells.size());
        Set<Well> links = new HashSet<>();
        for (WsWell well : panel.model.wsWells) {
            links.add(well.getLink());
        }
        assertEquals(new HashSet<>(Arrays.asList(a, b)), links);
        JTable grid = panel.getJtableOrg();
        assertEquals(2, grid.getRowCount());
        // The renderer of row 0, column 0 is asked for its label, which must show the well's name
        // rather than its code.
        assertEquals("the well column names the well", "Alpha 1", ((JLabel) grid.prepareRenderer(grid.getCellRenderer(0, 0), 0, 0)).getText());
    }

    @Test
    public void deletedProjectLeavesTheDestinationCombo() throws Exception {
        SBdb db = TestDb.login();
        Project project = db.addProject("North Sea");
        db.commit();
        // The first combo of a new organiser is the destination; it lists Global and the project.
        JComboBox combo = SharedDialogsTest.find(new FrameOrganiser(null, db).getContentPane(), JComboBox.class).get(0);
        combo.setSelectedItem(project);
        // Deleting the project while the frame is open must remove it from the combo and fall back
        // to Global, leaving one item.
        db.deleteProject(project.getID(), false, false);
        assertEquals(1, combo.getItemCount());
        assertEquals("Global", combo.getSelectedItem());
    }

    @Test
    public void viewRefreshesRunOnTheEventThreadOneAtATime() throws Exception {
        SBdb db = TestDb.login();
        // The session is needed here, as refreshes of the view reach it.
        session(db);
        Lastval.putString(db, "JSDT", "1 2 ");
        Project project = db.addProject("North Sea");
        db.addWellsToProject(Arrays.asList(db.addWell("A1", new WellHeader("Alpha 1", "A1", 'W', 'M')),
                db.addWell("B2", new WellHeader("Beta 2", "B2", 'W', 'F'))), project.getID());
        db.commit();
        FrameOrganiser frame = openProject(db, project);
        List<Thread> offEventThread = Collections.synchronizedList(new ArrayList<>());
        // Records every thread other than the event thread on which the organiser's table model
        // fires a change.
        SharedDialogsTest.find(frame.getContentPane(), JPanelOrganiser.class).get(0).model.addTableModelListener(e -> {
            if (!SwingUtilities.isEventDispatchThread()) {
                offEventThread.add(Thread.currentThread());
            }
        });
        // refreshView is private and takes a Class argument, so it is invoked reflectively with
        // the three kinds at once.
        Method refreshView = FrameOrganiser.class.getDeclaredMethod("refreshView", Class.class);
        refreshView.setAccessible(true);
        WellsWindowTest.robot(w -> answer(w, JOptionPane.OK_OPTION, messages), () -> {
            // Twenty rounds, 50 ms apart, then 500 ms more for queued work to end. Any message box
            // is recorded and answered OK, so an empty list means none appeared.
            for (int i = 0; i < 20; i++) {
                // three at once, as the auto match after a file is opened starts them
                for (Class<?> type : Arrays.asList(Userdef.class, Taxon.class, SBEvent.class)) {
                    refreshView.invoke(frame, type);
                }
                Thread.sleep(50);
            }
            Thread.sleep(500);
        });
        // Any message here would be one raised while overlapping refreshes ran.
        assertEquals(Collections.emptyList(), messages);
        assertEquals("grid rebuilds off the event thread", 0, offEventThread.size());
    }

    @Test
    public void droppedCsvFileIsImportedThroughTheMatchDialogsIntoTheDatabase() throws Exception {
        SBdb db = TestDb.login();
        session(db);
        db.addCategory("F", Discipline.MICRO, "Foraminifera", Color.red);
        // The scheme has classes F (5 to 8) and R (1 to 2). The file's letters F and R, and its
        // counts, must be read against it.
        AbnScheme few = new AbnScheme(db, 1, "Few-rare");
        few.addClass("F", "Few", 5, 8);
        few.addClass("R", "Rare", 1, 2);
        few.store();
        // Added to the list that getAbnSchemes returns so that the import's match sees this
        // scheme.
        db.getAbnSchemes().add(few);
        db.commit();
        // A header row, then a row giving the category F to both taxon columns, then two data
        // rows. The second data row has the type Chips and the abundances 5 and R.
        File csv = new File(Files.createTempDirectory("org").toFile(), "W7.csv");
        Files.write(csv.toPath(), Arrays.asList("Top,Base,Type,Globigerina bulloides,Orbulina universa", ",,,F,F",
                "1000,1010,CU,12,3", "1020,1030,Chips,5,R"));
        FrameOrganiser frame = new FrameOrganiser(null, db);
        JTabbedPane tabs = SharedDialogsTest.find(frame.getContentPane(), JTabbedPane.class).get(0);
        // A file-list transferable lets the tabs' transfer handler be driven as if a file were
        // dropped, with no real drag.
        Transferable files = new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{DataFlavor.javaFileListFlavor};
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return flavor.equals(DataFlavor.javaFileListFlavor);
            }

            @Override
            public Object getTransferData(DataFlavor flavor) {
                return Collections.singletonList(csv);
            }
        };
        // Each step of the import is answered in turn. Plain dialogs get OK, analysts are matched
        // in full, taxa are added in full, the well is added through Add/Edit..., and anything
        // else is answered Yes as a message box.
        WellsWindowTest.robot(w -> {
            if (w instanceof DialogCSVImport || w instanceof DialogImportAnalyses || w instanceof DialogDataTypes || w instanceof DialogWell
                    || w instanceof DialogMatchAbundance) {
                click(w, "OK");
            } else if (w instanceof DialogMatchAnalysts) {
                click(w, "Match all");
                click(w, "Continue");
            } else if (w instanceof DialogMatchTaxa) {
                click(w, "Add all");
                click(w, "Continue");
            } else if (w instanceof DialogMatchSampleTypes) {
                ((DialogMatchSampleTypes) w).jTableMatch.setValueAt(SampleType.SC, 0, 1);
                // Before OK, row 0 column 1 of the match table was set to SC, which is what the
                // Chips sample must end up with.
                click(w, "OK");
            } else if (w instanceof DialogMatchWells) {
                SharedDialogsTest.find(((JDialog) w).getContentPane(), JTable.class).get(0).setRowSelectionInterval(0, 0);
                click(w, "Add/Edit...");
                click(w, "OK");
            } else {
                answer(w, JOptionPane.YES_OPTION, messages);
            }
        }, () -> {
            assertTrue(tabs.getTransferHandler().importData(new TransferHandler.TransferSupport(tabs, files)));
            // Waits up to 500 × 20 ms, that is 10 s, for Data Saved, since the save's message may
            // come after importData has returned.
            for (int i = 0; i < 500 && !messages.contains("Data Saved"); i++) {
                Thread.sleep(20);
            }
        });
        assertTrue(messages.toString(), messages.contains("Data Saved"));
        Well well = db.getWell("W7");
        assertNotNull(well);
        // Two samples, two species, and four occurrences, because each data row has a value for
        // both taxa.
        assertEquals(2, rows(db, "SAMPLES"));
        assertEquals(2, rows(db, "SPECIES"));
        assertEquals(4, rows(db, "TAXONOCC"));
        assertEquals("the semi-quantitative abundance's scheme matched to the database's", few.getID(),
                well.getAnalystHeaders().get(0).getAbnSchID());
        // Each sample's depth is expected to be the row's base, 1010 and 1030, not its top.
        assertEquals(Arrays.asList(1010.0, 1030.0), Arrays.asList(well.getSamples().get(0).getDepth(), well.getSamples().get(1).getDepth()));
        assertEquals("the type matched to the file's Chips", SampleType.SC, well.getSamples().get(1).getType());
    }

    @Test
    public void csvImportTaxaEndStopsAtTheLastColumn() throws Exception {
        SBdb db = TestDb.login();
        File csv = new File(Files.createTempDirectory("org").toFile(), "W7.csv");
        Files.write(csv.toPath(), Arrays.asList("Top,Base,Type,Globigerina bulloides,Orbulina universa",
                "1000,1010,CU,12,3", "1020,1030,CU,5,1"));
        // Opened directly on the file, without the organiser.
        DialogCSVImport dialog = new DialogCSVImport(null, false, db, csv.getPath(), false);
        Field f = DialogCSVImport.class.getDeclaredField("jSpinnerTaxaEnd");
        f.setAccessible(true);
        JSpinner taxaEnd = (JSpinner) f.get(dialog);
        // The spinner starts at 5, the file's fifth and last column counted from one.
        assertEquals(5, taxaEnd.getValue());
        // one step past the fifth and last column
        SwingUtilities.invokeAndWait(() -> taxaEnd.setValue(6));
        // Setting 6 is refused and the value stays 5. colTaxaEnd holds the same column counted
        // from zero, 4.
        assertEquals(5, taxaEnd.getValue());
        assertEquals(4, dialog.colTaxaEnd);
        dialog.dispose();
    }

    /** The well in a workspace, its data of the data types loaded (in the default version) as the organiser loads them. */
    private static WsWell loaded(Well well, Integer... dataTypes) throws Exception {
        // A workspace database over the well's data model.
        SBdb ws = new SBdb(well.getDataModel());
        WsWell wsWell = ws.addWellToWorkspace(well);
        // Filled twice: first the well's data of the types, then the same types together with the
        // workspace interpretation of version 0, so that both plain and version data are loaded.
        wsWell.fillData(new HashSet<>(Arrays.asList(dataTypes)));
        wsWell.fillData(new HashSet<>(Arrays.asList(dataTypes)), ws.fillInterp(well.getDataModel().getInterp(0)));
        return wsWell;
    }

    @Test
    public void versionColumnsRoundTheirDepthsAndTellTheDatabaseVersionsCount() throws Exception {
        // Types 10 and 16 are the zone and the event that interpretedWell writes.
        WsWell well = loaded(interpretedWell(TestDb.login()), 10, 16);
        DTMonitor events = well.getDataMonitor(16, 'F', 0);
        // The one event at 1000 m, shown in feet, gives 3280.84 for both ends of the range.
        assertEquals("1: 3280.84 - 3280.84", events.getStatusString());
        assertEquals("1 in database", events.dbStatusString());
    }

    @Test
    public void dictionaryNamesPaintOnTheirStatusColour() throws Exception {
        SBdb ws = new SBdb(TestDb.login());
        File dex = new File(Files.createTempDirectory("org").toFile(), "a.dex");
        // A minimal DEX file with one well, one sample at 1000 and one occurrence of Globigerina
        // bulloides. It is read into the workspace only to obtain a taxon there.
        Files.write(dex.toPath(), Arrays.asList("DEX|1|", "WELL|Alpha|AL1|W|M|UK|||", "SMP||1000|CU|",
                "OCC|M|AB|FOR|Globigerina bulloides|7||"));
        new DEXFile(ws, null, dex.getPath(), new HashSet<>(), null, 0);
        Taxon taxon = ws.getTaxa().get(0);
        JPanelOrganiserDict panel = new JPanelOrganiserDict(null, false);
        JTree tree = SharedDialogsTest.find(panel, JTree.class).get(0);
        List<DefaultTreeCellRenderer> painted = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                panel.initTreeData(null, ws);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Every row of the built tree is scanned, and the renderer paints the taxon's node as
            // an unselected, unfocused leaf.
            for (int row = 0; row < tree.getRowCount(); row++) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent();
                if (node.getUserObject() == taxon) {
                    painted.add((DefaultTreeCellRenderer) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false,
                            false, true, row, false));
                }
            }
        });
        DefaultTreeCellRenderer label = painted.get(0);
        assertEquals("Globigerina bulloides", label.getText());
        // The foreground stays the renderer's normal text colour, while the background takes the
        // taxon's status colour.
        assertEquals("the name in the text colour", label.getTextNonSelectionColor(), label.getForeground());
        assertEquals("on the status colour", taxon.getStatus(), label.getBackgroundNonSelectionColor());
    }

    @Test
    public void sampleDetailsOfWorkspaceWellsHaveTheirDatesAndStratigraphy() throws Exception {
        // Data types 1 and 10 in metres and version 0. Row 1 is the first data row, column 6 is
        // the created date and column 9 is the zone, Aptian.
        Object[][] grid = new GridBuilderSampleDetails().buildSampleDetailsGrid(
                Collections.singletonList(loaded(interpretedWell(TestDb.login()), 1, 10)), 'M', 0);
        assertNotNull("created", grid[1][6]);
        assertEquals("Aptian", grid[1][9]);
    }

    @Test
    public void versionDataIsExportedAsText() throws Exception {
        SBdb db = TestDb.login();
        Well well = interpretedWell(db);
        File out = new File(Files.createTempDirectory("org").toFile(), "interp.csv");
        // Exports types 10 and 16 of version 0 in metres for the one well.
        DialogExportText dialog = new DialogExportText(null, false, db, new HashSet<>(Arrays.asList(10, 16)),
                Collections.singletonList(well), db.getInterp(0), 'M', Collections.singleton(db.getInterp(0)));
        // The chooser gets the out file, and any other window is answered OK as a message box.
        WellsWindowTest.robot(w -> {
            if (!choose(w, out)) {
                answer(w, JOptionPane.OK_OPTION, messages);
            }
        }, () -> click(dialog, "Export..."));
        List<String> lines = Files.readAllLines(out.toPath());
        // A header line, then one line for the zone and one for the event. Depths may be written
        // with or without trailing zeros.
        assertEquals(3, lines.size());
        assertTrue(lines.get(1), lines.get(1).matches("Well 1,Chronostratigraphy,1000(\\.0+)?,1100(\\.0+)?,Aptian,GTS"));
        assertTrue(lines.get(2), lines.get(2).matches("Well 1,Well events,1000(\\.0+)?,,LO Globigerina,Top"));
        // For type 16 in feet, the first value of the first row is 3280.84, rounded as the grid
        // rounds it.
        assertEquals("the Word report's rows, in feet, rounded as the grid's", 3280.84,
                DialogExportText.interpRows(well, well.getInterp(0), 16, 'F').get(0)[0]);
    }

    @Test
    public void projectEventsAreExportedInANewSession() throws Exception {
        SBdb db = TestDb.login();
        Project project = db.addProject("North Sea");
        db.addWellsToProject(Collections.singletonList(interpretedWell(db)), project.getID());
        db.commit();
        // A second SBdb connects to the same H2 database by removing the jdbc:h2: prefix from the
        // URL and logs in again, so the export reads only committed data.
        SBdb session = new SBdb();
        session.connect("h2", db.getDatabase().getMetaData().getURL().substring("jdbc:h2:".length()), "", "", "");
        session.login(TestDb.USER, TestDb.PASSWORD);
        String base = new File(Files.createTempDirectory("org").toFile(), "ns").getPath();
        // One well is written. The .dat file is compared verbatim with a single expected line.
        assertEquals(1, DialogExportProjectEvents.write(session, project.getID(), 0, base, true));
        assertEquals(Arrays.asList("1 2 1 -1000.00 1 1"), Files.readAllLines(new File(base + ".dat").toPath()));
    }

    @Test
    public void interpretedDataWorkbookIsWrittenAndReadBack() throws Exception {
        SBdb db = TestDb.login();
        session(db);
        Well dbWell = interpretedWell(db);
        WsWell well = loaded(dbWell, 10, 16);
        File out = new File(Files.createTempDirectory("org").toFile(), "igd.xlsx");
        // The export helper is built over a new organiser. In each run the depth units dialog is
        // accepted with OK and the chooser gets the target file.
        OrganiserExportHelper exporter = new OrganiserExportHelper(new FrameOrganiser(null, db));
        WellsWindowTest.robot(w -> {
            if (w instanceof DialogDepthUnits) {
                click(w, "OK");
            } else if (!choose(w, out)) {
                answer(w, JOptionPane.OK_OPTION, messages);
            }
        }, () -> exporter.writeIGDXLSWorkbook(Collections.singletonList(well), 0));
        // The success message names the file that was written.
        assertTrue(messages.toString(), messages.contains("File igd.xlsx written."));

        // with a biozone too, the Events/Chrono/Biozones summary (its data types 16, 11, 10) has a sheet of each
        IGDScheme nsb = new IGDScheme(db, 4, "NSB", Discipline.MICRO, null, 0);
        nsb.storeDetails();
        IGDUnit nsb5 = (IGDUnit) nsb.addUnit(new IGDUnit.Builder(db).name("NSB 5").age(113, 120).hier(2));
        db.addIGDScheme(nsb);
        // A type 4 zone over the well's first and second samples, at level 2, so that the summary
        // of types 16, 11 and 10 has data for a biozone sheet too.
        dbWell.getInterp(0).addZone(dbWell, new IGDIntervalZone.Builder(db, 4, dbWell.getSamples().get(0),
                dbWell.getSamples().get(1), 2, nsb.getID()).uppZone(nsb5.getUnitID()));
        db.commit();
        List<Well> summaryWells = Collections.singletonList(loaded(dbWell, 16, 11, 10));
        File summary = new File(out.getParentFile(), "summary.xlsx");
        WellsWindowTest.robot(w -> {
            if (w instanceof DialogDepthUnits) {
                click(w, "OK");
            } else if (!choose(w, summary)) {
                answer(w, JOptionPane.OK_OPTION, messages);
            }
        }, () -> exporter.writeBHPSummaryWorkbook(summaryWells, 0, new HashSet<>(Arrays.asList(16, 11, 10))));
        try (XSSFWorkbook book = new XSSFWorkbook(summary)) {
            // One sheet for each of the three types, one of them named Biozone.
            assertEquals(3, book.getNumberOfSheets());
            assertNotNull(book.getSheet("Biozone"));
        }

        SBdb ws = new SBdb(db);
        // Reads the first workbook into a new workspace. The zone must keep its name, scheme,
        // level 4 and depths, and the event must come back as a top, T.
        new IGDXLSReader(ws, out, new HashSet<>(), 'M');
        WellInterp read = ws.getWellIterator().next().getInterp(0);
        IGDIntervalZone zone = read.getIGDList(3).get(0);
        assertEquals("Aptian", zone.toString());
        assertEquals("GTS", zone.getSchemeName());
        assertEquals(4, zone.getHier());
        assertEquals(1000, zone.getTopSample().getDepth(), 1e-6);
        assertEquals(1100, zone.getBaseSample().getDepth(), 1e-6);
        WellEvent event = read.getEvents().get(0);
        assertEquals("LO Globigerina", event.getEvent().getName());
        assertEquals('T', event.getCharType());

        // matched in the IGD match dialog, the read zone takes the level of its unit's database unit
        zone.setHier(3);
        // The read zone's level was set to 3 so that the match can be seen to restore 4, the level
        // of the linked database unit.
        DialogMatchIGD match = new DialogMatchIGD(null, false, ws, db);
        click(match, "Match all");
        assertNotNull("Match all links the same-name unit", ws.getIGDScheme(zone.getSchID()).getUnitBases().get(0).getLink());
        // OK shows a summary that must begin with the linked-interval count, and the robot answers
        // it Yes.
        WellsWindowTest.robot(w -> answer(w, JOptionPane.YES_OPTION, messages), () -> click(match, "OK"));
        assertTrue(messages.toString(), messages.stream().anyMatch(m -> m.startsWith("There are 1( out of 0 ) linked intervals")));
        assertEquals(4, zone.getHier());

        // excluded in the dialog, the scheme's zones leave the workspace with it
        SharedDialogsTest.find(match.getContentPane(), JTable.class).stream().filter(t -> t.getRowCount() > 0)
                .forEach(t -> t.setRowSelectionInterval(0, 0));
        // Row 0 is selected in each non-empty table, and Exclude then removes the scheme. The
        // version's type 3 zones must go with it.
        WellsWindowTest.robot(w -> answer(w, JOptionPane.YES_OPTION, messages), () -> click(match, "Exclude"));
        assertTrue(read.getIGDList(3).isEmpty());
    }

    @Test
    public void openWorksPicksAreReadAsZonesFromTheirTopAndBasePicks() throws Exception {
        SBdb db = TestDb.login();
        Well well = interpretedWell(db);
        File picks = new File(Files.createTempDirectory("org").toFile(), "picks.xlsx");
        // Writes the version's type 3 zones for the well as an extended OpenWorks-style grid to
        // xlsx, so that this reader can read them back.
        new GridWriter().write(picks, new GridBuilderIGDZones().exportZonesToExtendedOpenWorksStyleGrid(well,
                well.getInterp(0).getIGDList(3), 'M'));
        SBdb ws = new SBdb(db);
        Set<Integer> types = new HashSet<>();
        DialogOWXLSReader dialog = new DialogOWXLSReader(null, false, db, ws, picks, types);
        // The first combo is set to its second entry and the first text field to GTS, the scheme
        // name that the read zones must carry.
        SharedDialogsTest.find(dialog.getContentPane(), JComboBox.class).get(0).setSelectedIndex(1);
        SharedDialogsTest.find(dialog.getContentPane(), JTextField.class).get(0).setText("GTS");
        click(dialog, "OK");
        assertTrue(dialog.isOK());
        List<IGDIntervalZone> zones = ws.getWellIterator().next().getInterp(0).getIGDList(3);
        assertEquals(1, zones.size());
        assertEquals("Aptian", zones.get(0).toString());
        assertEquals("GTS", zones.get(0).getSchemeName());
        assertEquals(1000, zones.get(0).getTopSample().getDepth(), 1e-6);
        assertEquals(1100, zones.get(0).getBaseSample().getDepth(), 1e-6);
        // The reader adds type 10 to the set passed in.
        assertTrue(types.contains(10));
    }

    @Test
    public void wellDataDialogSavesToTheDatabaseWellAndExcludesFromTheWorkspace() throws Exception {
        SBdb db = TestDb.login();
        Well dbWell = db.addWell("W1", new WellHeader("Well 1", "W1", 'W', 'M'));
        sample(dbWell, 1000);
        db.commit();
        SBdb ws = new SBdb(db);
        WsWell wsWell = ws.addWellToWorkspace(dbWell);
        // Three workspace samples, one of them at the stored sample's 1000 m. The table pairs
        // those two in one row, giving three rows.
        wsWell.getSamples().add(new Sample(ws, 'W', 1000.0, null, SampleType.CU, "", null));
        wsWell.getSamples().add(new Sample(ws, 'W', 1200.0, null, SampleType.CU, "", null));
        wsWell.getSamples().add(new Sample(ws, 'W', 1300.0, null, SampleType.CU, "", null));
        DialogMatchSamples dialog = new DialogMatchSamples(null, false, wsWell, 'M');
        assertEquals("the stored sample pairs with its workspace sample", 3, dialog.jTableMatch.getRowCount());

        // Excluding row 2 removes one workspace sample, 3 down to 2, and writes nothing to the
        // database.
        dialog.jTableMatch.setRowSelectionInterval(2, 2);
        click(dialog, "Exclude");
        assertEquals(2, wsWell.getSamples().size());
        assertEquals(1, rows(db, "SAMPLES"));

        // Save stores the unstored sample, so SAMPLES goes from 1 to 2. The second workspace
        // sample becomes linked to the same object as the database well's second sample.
        click(dialog, "Save");
        assertEquals(2, rows(db, "SAMPLES"));
        assertEquals(2, dialog.jTableMatch.getRowCount());
        assertSame(wsWell.getSamples().get(1).getLink(), dbWell.getSamples().get(1));

        // Delete with nothing selected must only show No rows selected.
        dialog.jTableMatch.clearSelection();
        WellsWindowTest.robot(w -> answer(w, JOptionPane.OK_OPTION, messages), () -> click(dialog, "Delete"));
        assertEquals(Collections.singletonList("No rows selected"), messages);
    }

    /** A user denied export is told so by each organiser export, and no file is chosen. */
    @Test
    public void exportsRefuseAUserDeniedExport() throws Exception {
        SBdb db = TestDb.login();
        Userdef user = db.getUser();
        // The user's privileges are rewritten with bit 0x4000 set and committed before the frame
        // is made.
        user.update(user.getAbr(), user.getName(), user.getSysName(), user.getDiscipline(), user.getColour(), user.getPwd(),
                user.getPriv() | 0x4000);
        db.commit();
        FrameOrganiser frame = new FrameOrganiser(null, db);
        List<String> others = new ArrayList<>();
        for (String item : Arrays.asList("as summary file of well data ranges for selected data types", "Sample summary",
                "Export project events to CONOP/RASC ...")) {
            messages.clear();
            // Each item must show exactly the refusal and nothing else. A window that answer does
            // not handle is recorded in others and disposed, so a file chooser opening there fails
            // the last assertion.
            WellsWindowTest.robot(w -> {
                if (!answer(w, JOptionPane.OK_OPTION, messages)) {
                    others.add(w.getClass().getSimpleName());
                    w.dispose();
                }
            }, () -> SwingUtilities.invokeAndWait(() -> menu(frame, item)));
            assertEquals(item, Collections.singletonList("You are not allowed to export data.\n(See config | Personnel for privilege options)"),
                    messages);
        }
        assertEquals(Collections.emptyList(), others);
    }

    /** Cancelling the version asked for by a DEX export of several versions leaves the chosen file as it was. */
    @Test
    public void dexExportCancelledAtTheVersionKeepsTheFile() throws Exception {
        SBdb db = TestDb.login();
        // A second version, so that the workspace can hold two organiser tabs, one for each
        // version.
        InterpHdr second = db.addInterp("Second", db.nextControl("INTERP", "interp_id"));
        db.commit();
        FrameOrganiser frame = new FrameOrganiser(null, db);
        Field wsField = FrameOrganiser.class.getDeclaredField("ws");
        wsField.setAccessible(true);
        SBdb ws = (SBdb) wsField.get(frame);
        JTabbedPane tabs = SharedDialogsTest.find(frame.getContentPane(), JTabbedPane.class).get(0);
        tabs.add(new JPanelOrganiser(frame, ws, db, db.getInterp(0)));
        tabs.add(new JPanelOrganiser(frame, ws, db, second));
        Field inWizard = FrameOrganiser.class.getDeclaredField("inWizard");
        inWizard.setAccessible(true);
        inWizard.set(frame, true);
        File dex = new File(Files.createTempDirectory("org").toFile(), "old.dex");
        // The file holds one line, which must be unchanged after the version choice is cancelled.
        Files.write(dex.toPath(), Arrays.asList("DEX|1|"));
        Method exportDEX = FrameOrganiser.class.getDeclaredMethod("exportDEX", File.class);
        exportDEX.setAccessible(true);
        WellsWindowTest.robot(w -> {
            // Cancelling the version dialog must end the export before anything is written. The
            // message box asking for a version is answered Yes and recorded.
            if (w instanceof DialogSelectVersion) {
                click(w, "Cancel");
            } else {
                answer(w, JOptionPane.YES_OPTION, messages);
            }
        }, () -> SwingUtilities.invokeAndWait(() -> {
            try {
                exportDEX.invoke(frame, dex);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }));
        assertTrue(messages.toString(), messages.contains("DEX file can only write one version. Please select a version to export."));
        assertEquals(Arrays.asList("DEX|1|"), Files.readAllLines(dex.toPath()));
    }

    /** A foraminifer of a new genus. */
    private static Taxon taxon(SBdb db, String genus, String species) throws Exception {
        // The MF category is added only when it is missing, so one test can call this more than
        // once.
        if (db.getCategory("MF") == null) {
            db.addCategory("MF", Discipline.MICRO, "Forams", Color.black);
        }
        return db.addTaxon(new Taxon.Builder().genus(db.addGenus(new Genus.Builder().category(db.getCategory("MF"))
                .genusName(genus))).species(species));
    }

    /** The auto match links a workspace group of a genus, the genus matched, to the database group of the same genus. */
    @Test
    public void autoMatchLinksAGroupOfAGenus() throws Exception {
        SBdb db = TestDb.login();
        Taxon bulloides = taxon(db, "Globigerina", "bulloides");
        TxGroup dbGroup = db.addTxGroup("Planktics", null, 0, 0);
        dbGroup.addGenera(Collections.singletonList(bulloides.getGenus()));
        db.commit();
        FrameOrganiser frame = new FrameOrganiser(null, db);
        Field wsField = FrameOrganiser.class.getDeclaredField("ws");
        wsField.setAccessible(true);
        SBdb ws = (SBdb) wsField.get(frame);
        TxGroup wsGroup = ws.addTxGroup("Planktics", null, 0, 0);
        // The workspace group holds the genus of the workspace copy of the taxon, made by
        // fillTaxon.
        wsGroup.addGenera(Collections.singletonList(ws.fillTaxon(db, null, bulloides).getGenus()));
        Field autoMatch = FrameOrganiser.class.getDeclaredField("jCheckBoxMenuItemAutoMatch");
        autoMatch.setAccessible(true);
        ((JMenuItem) autoMatch.get(frame)).setSelected(true);
        // The auto-match check box is ticked before the private autoMatch is invoked on the event
        // thread.
        Method match = FrameOrganiser.class.getDeclaredMethod("autoMatch");
        match.setAccessible(true);
        WellsWindowTest.robot(w -> answer(w, JOptionPane.OK_OPTION, messages), () -> SwingUtilities.invokeAndWait(() -> {
            try {
                match.invoke(frame);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }));
        assertEquals(Collections.emptyList(), messages);
        // No message, and the workspace group is linked to the very same database group object.
        assertSame(dbGroup, wsGroup.getLink());
    }

    /** Save in the set match dialog adds the set's new group, its taxa matched, to the database and to the database set. */
    @Test
    public void setSaveAddsANewGroupToTheDatabaseSet() throws Exception {
        SBdb db = TestDb.login();
        Taxon bulloides = taxon(db, "Globigerina", "bulloides");
        TxGroupSet dbSet = db.addTxGroupSet("Forams", null, 0);
        db.commit();
        SBdb ws = new SBdb(db);
        TxGroup wsGroup = ws.addTxGroup("Planktics", null, 0, 0);
        wsGroup.addTaxa(Collections.singletonList(ws.fillTaxon(db, null, bulloides)));
        // The database set is copied into the workspace and then given the new group, which has no
        // database counterpart yet.
        ws.fillTxGroupSet(db, dbSet.getID());
        TxGroupSet wsSet = ws.getTxGroupSets().get(0);
        wsSet.update("Forams", 0, Collections.singletonList(wsGroup), false, null);
        DialogMatchTxGroupSet dialog = new DialogMatchTxGroupSet(null, false, false, ws, db, wsSet, 0);
        WellsWindowTest.robot(w -> answer(w, JOptionPane.OK_OPTION, messages), () -> click(dialog, "Save"));
        assertEquals(Collections.emptyList(), messages);
        assertNotNull(wsGroup.getLink());
        assertEquals(Collections.singletonList(wsGroup.getLink()), dbSet.getGroups());
        // One row each in TXGROUP, GROUPMBR and SETMBR.
        assertEquals("the group, its taxon and its set membership stored", Arrays.asList(1, 1, 1),
                Arrays.asList(rows(db, "TXGROUP"), rows(db, "GROUPMBR"), rows(db, "SETMBR")));
    }

    /** A palaeoenvironment term that only an analysis uses must be matched too: left unmatched, the scheme is unmatched and the analysis kept. */
    @Test
    public void envTermUsedOnlyByAnAnalysisMustBeMatched() throws Exception {
        SBdb db = TestDb.login();
        // The database scheme Shelf has only the term Inner. The workspace scheme adds Outer,
        // which has no database term to match.
        EnvScheme host = new EnvScheme(db, 0, "Shelf");
        host.addClass("Inner", Color.GREEN, null);
        db.addEnvScheme(host);
        Well dbWell = db.addWell("W1", new WellHeader("Well 1", "W1", 'W', 'M'));
        db.commit();
        SBdb ws = new SBdb(db);
        EnvScheme scheme = new EnvScheme(ws, 5, "Shelf");
        scheme.addClass("Inner", Color.GREEN, null);
        scheme.addClass("Outer", Color.BLUE, null);
        ws.addEnvScheme(scheme);
        WsWell wsWell = ws.addWellToWorkspace(dbWell);
        AnalystHeader hdr = AnalystHeader.insert(wsWell, TestDb.USER, 'M', 1, null, null, null, null, "", 5, 0, null);
        wsWell.getAnalystHeaders().add(hdr);
        Sample sample = Sample.insert(ws, wsWell.getWellID(), 'W', new Sample.Builder().topDepth(1000.0));
        wsWell.getSamples().add(sample);
        // The analysis is given the value 2 that getProximal returns, and it must still be 2 at
        // the end.
        Smpdtl dtl = sample.addDtl(wsWell.getWellID(), hdr, Smpdtl.AnalysisType.ANALYSED, "", "", null, 0, 0, 0, 0, 0, 2, 0);
        DialogMatchEnvScheme dialog = new DialogMatchEnvScheme(null, false, scheme, ws, db, false);
        // Building the dialog links the scheme to the database scheme of the same name straight
        // away.
        assertSame(host, scheme.getLink());
        WellsWindowTest.robot(w -> answer(w, JOptionPane.YES_OPTION, messages), () -> click(dialog, "OK"));
        assertEquals(Collections.singletonList("Not all terms are matched - scheme will be unmatched. Continue?"), messages);
        // Answering Yes to the warning leaves the scheme unlinked, while the analysis keeps its
        // value.
        assertEquals(null, scheme.getLink());
        assertEquals(2, dtl.getProximal());
    }

    /** An ODM database's well events, opened and matched by hand (no Match | Versions), are saved in the default version. */
    @Test
    public void odmEventsMatchedByHandAreStoredInTheDefaultVersion() throws Exception {
        SBdb db = TestDb.login();
        session(db);
        db.addWell("N1", new WellHeader("North 1", "N1", 'W', 'M'));
        db.addSBEvent(new SBEvent.Builder().name("Orbulina universa"));
        db.commit();
        // An Access database built from these statements holds well N1, project 7 containing it,
        // metadata naming STRAT as event data, and one event row at 1200.
        File odm = new File(AccessReadersTest.accdb("CREATE TABLE WELL (WELL_ID INTEGER, WELL_NAME VARCHAR(40), WELL_CODE VARCHAR(20),"
                + " COUNTRY VARCHAR(20), FIELD VARCHAR(20), LOCATION VARCHAR(20), DEPTH_UNITS VARCHAR(1))",
                "INSERT INTO WELL VALUES (1, 'North 1', 'N1', 'Norway', 'Troll', 'Block 31', 'M')",
                "CREATE TABLE PROJECT (PROJECT_ID INTEGER, PROJECT_NAME VARCHAR(40))", "INSERT INTO PROJECT VALUES (7, 'Northern')",
                "CREATE TABLE PROJECT_WELL (PROJECT_ID INTEGER, WELL_ID INTEGER)", "INSERT INTO PROJECT_WELL VALUES (7, 1)",
                "CREATE TABLE ODM_METADATA (TABLE_ID INTEGER, TABLE_NAME VARCHAR(40), TABLE_DESCRIP VARCHAR(40), DATA_TYPE VARCHAR(20),"
                        + " COLUMN_DESCRIP VARCHAR(40))",
                "INSERT INTO ODM_METADATA VALUES (1, 'STRAT', 'Client zonation', 'EVENT', 'Events')",
                "CREATE TABLE STRAT (WELL_ID INTEGER, DATA_TYPE VARCHAR(20), TOP_DEPTH DOUBLE, BASE_DEPTH DOUBLE, NAME VARCHAR(60),"
                        + " VALUE VARCHAR(20))",
                "INSERT INTO STRAT VALUES (1, 'EVENT', 1200, NULL, 'Orbulina universa', 'T')"));
        FrameOrganiser frame = new FrameOrganiser(null, db);
        WellsWindowTest.robot(w -> {
            // In the ODM dialog, ... is pressed and the file is chosen. Column 2 of the first
            // mapping row is then set to the Well events choice, and Project... and OK are
            // pressed.
            if (w instanceof DialogODM) {
                click(w, "...");
                JTable map = SharedDialogsTest.find(((JDialog) w).getContentPane(), JTable.class).get(0);
                JComboBox choices = (JComboBox) ((DefaultCellEditor) map.getColumnModel().getColumn(2).getCellEditor()).getComponent();
                for (int i = 0; i < choices.getItemCount(); i++) {
                    if (choices.getItemAt(i).toString().equals("Well events")) {
                        map.setValueAt(choices.getItemAt(i), 0, 2);
                    }
                }
                click(w, "Project...");
                click(w, "OK");
            } else if (w instanceof DialogList) {
                SharedDialogsTest.find(((JDialog) w).getContentPane(), JList.class).get(0).setSelectedIndex(0);
                click(w, "OK");
            } else if (w instanceof DialogMatchEvents || w instanceof DialogMatchWells) {
                click(w, "Match all");
                click(w, w instanceof DialogMatchWells ? "OK" : "Close");
            } else if (!choose(w, odm)) {
                // The first message box, met before any is recorded, is answered No, and later
                // ones are answered OK.
                answer(w, messages.isEmpty() ? JOptionPane.NO_OPTION : JOptionPane.OK_OPTION, messages);
            }
        }, () -> {
            // Menu items run in order, each on the event thread: open the ODM file, match events,
            // match wells, save.
            for (String item : Arrays.asList("ODM Database ...", "Events...", "Wells...", "Save wells to database")) {
                SwingUtilities.invokeAndWait(() -> menu(frame, item));
            }
            for (int i = 0; i < 500 && !messages.contains("Data Saved"); i++) {
                Thread.sleep(20);
            }
        });
        assertTrue(messages.toString(), messages.contains("Data Saved"));
        // One stored event, written in the default version.
        assertEquals(1, rows(db, "EVENTS"));
    }

    /** Closes an option pane's dialog with the window button, telling its message. */
    private boolean close(Window w) {
        // Only a JDialog's content pane is searched. Another window returns false and is left as
        // it is.
        List<JOptionPane> panes = w instanceof JDialog ? SharedDialogsTest.find(((JDialog) w).getContentPane(), JOptionPane.class)
                : Collections.<JOptionPane>emptyList();
        if (!panes.isEmpty()) {
            messages.add(String.valueOf(panes.get(0).getMessage()));
            // WINDOW_CLOSING acts as the title-bar close, so the pane ends with no button's value.
            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
        }
        return !panes.isEmpty();
    }

    /** Runs a private method of the organiser on the event thread. */
    private static void call(FrameOrganiser frame, String name, Class<?>[] types, Object... args) throws Exception {
        // A failure inside the method is wrapped in a RuntimeException on the event thread and
        // comes back out of invokeAndWait.
        Method m = FrameOrganiser.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        SwingUtilities.invokeAndWait(() -> {
            try {
                m.invoke(frame, args);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Closing the save's warning about a well's depth units, as No does, saves nothing and leaves the units. */
    @Test
    public void closedDepthUnitsWarningStopsTheSave() throws Exception {
        SBdb db = TestDb.login();
        Well dbWell = db.addWell("W1", new WellHeader("Well 1", "W1", 'W', 'M'));
        db.commit();
        FrameOrganiser frame = new FrameOrganiser(null, db);
        Field wsField = FrameOrganiser.class.getDeclaredField("ws");
        wsField.setAccessible(true);
        WsWell well = ((SBdb) wsField.get(frame)).addWellToWorkspace(dbWell);
        // The workspace units are set to F while the database well is in M, so the save warns of
        // conflicting units.
        well.getHeader().setWellUnits('F');
        well.updateHeaderStatus();
        WellsWindowTest.robot(this::close, () -> call(frame, "saveInDatabase", new Class<?>[]{boolean.class}, false));
        assertEquals(1, messages.size());
        assertTrue(messages.get(0), messages.get(0).contains("Conflicting well header depth units"));
        // Closing the warning counts as No, so the units stay F.
        assertEquals('F', well.getWellUnits());
    }

    /** Closing the panel import options (the default option selected) shows them again rather than saving the charts. */
    @Test
    public void closedPanelImportOptionsAreShownAgain() throws Exception {
        SBdb db = TestDb.login();
        ChartManager dbCM = new ChartManager(db);
        // A block template with one scale panel, copied into a workspace chart manager that is
        // installed as wsCM, gives the save a chart to import.
        PanelTemplate scale = dbCM.addPanelTemplate(PanelType.SCALE, "Depth scale", null, 0, null, null, true);
        BlockTemplate block = TemplateFactory.newBlockTemplate(dbCM, BlockType.WELL, "Well block", null, 0);
        block.addPanel(new PanelOcc(scale.getID()));
        dbCM.addBlockTemplate(block);
        db.commit();
        FrameOrganiser frame = new FrameOrganiser(null, db);
        Field wsField = FrameOrganiser.class.getDeclaredField("ws");
        wsField.setAccessible(true);
        ChartManager wsCM = new ChartManager((SBdb) wsField.get(frame));
        ChartManager.copyToWs(dbCM, wsCM, block.getID());
        Field cmField = FrameOrganiser.class.getDeclaredField("wsCM");
        cmField.setAccessible(true);
        cmField.set(frame, wsCM);
        List<String> options = new ArrayList<>();
        WellsWindowTest.robot(w -> {
            if (!(w instanceof JDialog && "Panel Import Options".equals(((JDialog) w).getTitle()))) {
                answer(w, JOptionPane.YES_OPTION, messages);
            } else if (options.add("shown") && options.size() == 1) {
                close(w);
            } else {
                answer(w, JOptionPane.CANCEL_OPTION, messages);
            }
        }, () -> call(frame, "saveChartsInDatabase", new Class<?>[0]));
        assertEquals("shown again after the close, then cancelled", 2, options.size());
        // The global project's confirmation, then the options twice, with no error message in
        // between.
        assertEquals("the global project's confirmation and the options twice, no error", 3, messages.size());
    }

    /**
     * A replace save whose delete fails partway for a well the user may not write to (after its analyses, at its
     * sequence picks) rolls that delete back, tells of it, and saves the other well.
     */
    @Test
    public void replaceSaveRollsBackAWellsFailedDelete() throws Exception {
        SBdb sys = TestDb.login();
        // User US, privilege 3, password US. W1 gets an analysis at 1000 and then permissions that
        // leave US unable to write it. W2 has no data.
        sys.addUser("US", "User", "", Discipline.MICRO, Color.black, "US", 3);
        Well locked = sys.addWell("W1", new WellHeader("Well 1", "W1", 'W', 'M'));
        TaxaDialogsTest.analysis(locked, 1000);
        locked.setPermissions(sys, 1, Collections.emptyList());
        sys.addWell("W2", new WellHeader("Well 2", "W2", 'W', 'M'));
        sys.commit();
        SBdb db = new SBdb();
        // US logs into the same H2 database in its own SBdb, and that SBdb becomes the session.
        db.connect("h2", sys.getDatabase().getMetaData().getURL().substring("jdbc:h2:".length()), "", "", "");
        db.login("US", "US");
        session(db);
        FrameOrganiser frame = new FrameOrganiser(null, db);
        Field wsField = FrameOrganiser.class.getDeclaredField("ws");
        wsField.setAccessible(true);
        SBdb ws = (SBdb) wsField.get(frame);
        for (String code : Arrays.asList("W1", "W2")) {
            // Both wells are put into the workspace with version 0's interpretation, so the
            // replace save deletes and rewrites each.
            ws.addWellToWorkspace(db.getWell(code)).getAddInterp(ws.fillInterp(db.getInterp(0)));
        }
        frame.dataTypes.clear();
        // The save covers only data types 2 and 14.
        frame.dataTypes.addAll(Arrays.asList(2, 14));
        WellsWindowTest.robot(w -> answer(w, JOptionPane.YES_OPTION, messages), () -> {
            call(frame, "saveInDatabase", new Class<?>[]{boolean.class}, true);
            for (int i = 0; i < 500 && !messages.contains("Data Saved"); i++) {
                Thread.sleep(20);
            }
        });
        // W1's one SMPDTL row remains because its failed delete was rolled back.
        assertEquals("the locked well's analysis kept", 1, rows(sys, "SMPDTL"));
        assertTrue(messages.toString(), messages.contains("Data Saved"));
        assertTrue(messages.toString(), messages.toString().contains("Error deleting data for well: Well 1"));
    }

    /** Closing the question whether to discard the workspace for a BugWare dictionary keeps the workspace. */
    @Test
    public void closedDiscardQuestionKeepsTheWorkspace() throws Exception {
        SBdb db = TestDb.login();
        Taxon bulloides = taxon(db, "Globigerina", "bulloides");
        db.commit();
        File mas = new File(Files.createTempDirectory("org").toFile(), "dict.mas");
        // A .mas file holding one empty line.
        Files.write(mas.toPath(), Collections.singletonList(""));
        FrameOrganiser frame = new FrameOrganiser(null, db);
        Field wsField = FrameOrganiser.class.getDeclaredField("ws");
        wsField.setAccessible(true);
        SBdb ws = (SBdb) wsField.get(frame);
        ws.fillTaxon(db, null, bulloides);
        WellsWindowTest.robot(w -> {
            if (w instanceof DialogList) {
                click(w, "Cancel");
            } else if (!choose(w, mas)) {
                // The chooser gets the file, and any message box is closed with the window button,
                // its text recorded.
                close(w);
            }
        }, () -> SwingUtilities.invokeAndWait(() -> menu(frame, "BugWare dictionary ...")));
        assertTrue(messages.toString(), messages.get(0).startsWith("There are data in the workspace which will be discarded."));
        // The frame's ws field still holds the same workspace object, so it was not replaced.
        assertSame(ws, wsField.get(frame));
    }
}
