/*
 * Creates wells in a fresh test database, opens the wells window with a well listed and selected,
 * clicks its buttons and fills in the dialogs they open, then counts the rows committed to the
 * database. A modal dialog blocks the click that shows it, so robot runs the click while a
 * background thread passes each newly showing, ready window to a handler on the event thread.
 * ready depends on SHOWN, kept by an AWT listener from class load, and on the stacks of every
 * thread; answer reads and closes message boxes and keeps their text in messages. rows rolls back
 * before counting, so only committed rows count, and closeWindows disposes what each test left
 * open.
 */
package rensaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import model2_1.Project;
import model2_1.SBdb;
import model2_1.TVDepth;
import model2_1.TestDb;
import model2_1.Well;
import model2_1.WellHeader;

/**
 * The wells window's jobs on a database: its buttons open the dialogs that enter a well's data,
 * and what those store and refuse.
 */
public class WellsWindowTest {

    /**
     * Like Runnable, but may throw checked exceptions, so a robot action can run SQL or wait.
     */
    interface Action {
        void run() throws Exception;
    }

    /** Texts of the message boxes answered by the robot. */
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    /**
     * Disposes every window the test left open, so the next test's robot and shown do not meet it.
     */
    @After
    public void closeWindows() throws Exception {
        MenuSmoke.disposeWindows();
    }

    /**
     * Runs the action while a robot hands each window that it shows, once, to the handler on the
     * event thread (modal dialogs wait for it there).
     */
    static void robot(Consumer<Window> handler, Action action) throws Exception {
        // Polled by the robot thread and set false in the finally below, which ends its loop.
        AtomicBoolean running = new AtomicBoolean(true);
        Thread robot = new Thread(() -> {
            // Each window goes to the handler at most once per robot call; windows already showing
            // when the call starts go to it too, which is why handlers check the window's type or
            // content.
            Set<Window> seen = new HashSet<>();
            while (running.get()) {
                for (Window w : Window.getWindows()) {
                    // A window that is not ready yet is not marked seen, so the next poll tries it
                    // again.
                    if (!seen.contains(w) && ready(w)) {
                        seen.add(w);
                        // The handler runs on the event thread, which is pumping inside the modal
                        // dialog's loop; the robot thread does not wait for it.
                        SwingUtilities.invokeLater(() -> handler.accept(w));
                    }
                }
                try {
                    // Polls every 20 ms; an interrupt ends the robot.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        // A daemon thread cannot keep the JVM alive if the test stops.
        robot.setDaemon(true);
        robot.start();
        try {
            // The action runs on the calling thread; when it shows a modal dialog it returns only
            // after a handler has closed it.
            action.run();
        } finally {
            // The flag is cleared and the thread joined, which waits for at most one more poll;
            // handlers already queued with invokeLater may still run after robot returns.
            running.set(false);
            robot.join();
        }
    }

    /** Windows whose shown event has been dispatched since they last showed. */
    private static final Set<Window> SHOWN = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    static {
        // Windows already showing when the class loads had their shown event before the listener
        // below existed, so they are counted as shown here.
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                SHOWN.add(w);
            }
        }
        // COMPONENT_SHOWN adds a window and COMPONENT_HIDDEN removes it, so a window hidden and
        // shown again must dispatch its shown event again before it counts as ready.
        Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
            if (e.getSource() instanceof Window && e.getID() == ComponentEvent.COMPONENT_SHOWN) {
                SHOWN.add((Window) e.getSource());
            } else if (e.getSource() instanceof Window && e.getID() == ComponentEvent.COMPONENT_HIDDEN) {
                SHOWN.remove(e.getSource());
            }
        }, AWTEvent.COMPONENT_EVENT_MASK);
    }

    /**
     * Whether a window can be answered: it shows, its shown event has been dispatched (a message box
     * resets its value then), and every thread inside a dialog's show is in its loop: the event
     * thread pumping there, another thread waiting there. Answered sooner, a modal dialog hides
     * before its loop can end, or its loop nests above the answer, and the thread waits for ever.
     */
    public static boolean ready(Window w) {
        // A window that is hidden, or whose shown event is still queued, is never ready.
        if (!w.isShowing() || !SHOWN.contains(w)) {
            return false;
        }
        // Every thread's stack is checked, so while any thread is inside any dialog's show without
        // being in its loop, no window at all is ready.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            List<String> frames = new ArrayList<>();
            for (StackTraceElement f : stack) {
                frames.add(f.getClassName() + "." + f.getMethodName());
            }
            // Frames run from the innermost at index 0. waiting is true when the thread is inside
            // WaitDispatchSupport.enter and only Object.wait frames lie above it, as for a test
            // thread that clicked a button and now waits in a modal dialog's loop.
            int loop = frames.indexOf("java.awt.WaitDispatchSupport.enter");
            boolean waiting = loop > 0 && frames.subList(0, loop).stream().allMatch(f -> f.equals("java.lang.Object.wait"));
            // Inside Dialog.show without reaching enter means the dialog is still opening; having
            // reached enter, only a thread parked there or the event thread pumping there is in
            // the loop.
            if (frames.contains("java.awt.Dialog.show")
                    && (loop < 0 || !waiting && !frames.contains("java.awt.EventDispatchThread.run"))) {
                return false;
            }
        }
        return true;
    }

    /** If the window is a message box, notes its text in messages and answers it with the value. */
    static boolean answer(Window w, Object value, List<String> messages) {
        // Only a JDialog is searched, and only its first option pane is answered; String.valueOf
        // turns a null or non-string message into text.
        List<JOptionPane> panes = w instanceof JDialog ? find(w, JOptionPane.class) : Collections.emptyList();
        if (!panes.isEmpty()) {
            messages.add(String.valueOf(panes.get(0).getMessage()));
            // Setting the value fires the property change that the option pane's own dialog closes
            // on.
            panes.get(0).setValue(value);
        }
        // Tells whether the window was a message box; the handlers here ignore it.
        return !panes.isEmpty();
    }

    /** A dialog's content pane, or the window itself. */
    static Container content(Window w) {
        // A dialog is searched through its content pane, any other window as a whole.
        return w instanceof JDialog ? ((JDialog) w).getContentPane() : w;
    }

    private static <T extends java.awt.Component> List<T> find(Window w, Class<T> type) {
        return SharedDialogsTest.find(content(w), type);
    }

    private static void click(Window w, String text) {
        DialogListTest.click(content(w), text);
    }

    private static void type(Window w, int field, String text) {
        // field indexes the text fields in the order find returns them.
        find(w, JTextField.class).get(field).setText(text);
    }

    /** The showing window of a type. */
    private static <T extends Window> T shown(Class<T> type) {
        // The first showing window of the type in Window.getWindows order; AssertionError when
        // there is none.
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** A well, W1 ("Well One", metres), in a new database. */
    private static Well newWell(SBdb db) throws Exception {
        Well well = db.addWell("W1", new WellHeader("Well One", "W1", 'W', 'M'));
        db.commit();
        return well;
    }

    /** The wells window with the well listed and selected, as after choosing its project. */
    private static FrameWells frameWith(SBdb db, Well well) throws Exception {
        // Built with no control panel; the list is filled by hand instead of by choosing a
        // project.
        FrameWells frame = new FrameWells(null, db);
        JList list = SharedDialogsTest.find(frame.getContentPane(), JList.class).get(0);
        ((DefaultListModel) list.getModel()).addElement(well);
        list.setSelectedIndex(0);
        return frame;
    }

    /** Committed rows of a table: anything not committed is rolled back first. */
    static int rows(SBdb db, String table) throws Exception {
        // The rollback throws away uncommitted changes of this database, so call it only after the
        // dialog has committed what the test checks; the table name is put into the SQL as given.
        db.doRollback();
        try (ResultSet rs = db.getDatabase().createStatement().executeQuery("SELECT count(*) FROM " + table)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void casingPointsAreAddedOnePerDepthAndDeleted() throws Exception {
        SBdb db = TestDb.login();
        Well well = newWell(db);
        FrameWells frame = frameWith(db, well);
        // The click returns with the casing dialog showing, so it is found with shown and driven
        // directly, without the robot.
        click(frame, "Casing...");
        DialogCasing dialog = shown(DialogCasing.class);
        type(dialog, 0, "1500");
        type(dialog, 1, "9 5/8\"");
        click(dialog, "Add");
        type(dialog, 0, "800");
        click(dialog, "Add");
        type(dialog, 0, "1500");
        // The third Add repeats 1500 m; the message box is modal, so the robot answers it while
        // the click waits.
        robot(w -> answer(w, JOptionPane.OK_OPTION, messages), () -> click(dialog, "Add"));
        assertTrue(messages.get(0).contains("already a casing point"));
        JTable table = find(dialog, JTable.class).get(0);
        assertEquals(2, table.getRowCount());
        // Rows come in order of depth: 800, added second, is row 0, shown with two decimals.
        assertEquals("800.00", table.getValueAt(0, 0));
        // Two adds stored, the refused duplicate not.
        assertEquals(2, rows(db, "CASING"));

        table.setRowSelectionInterval(0, 0);
        // Row 0 is the 800 m point; its delete is confirmed yes, leaving the 1500 m point typed
        // first with its size.
        robot(w -> answer(w, JOptionPane.YES_OPTION, messages), () -> click(dialog, "Delete"));
        assertEquals(1, rows(db, "CASING"));
        // Opened again, the same dialog shows the casing read again from the database.
        dialog.setVisible(false);
        click(frame, "Casing...");
        // The window keeps one casing dialog and shows it again.
        assertSame(dialog, shown(DialogCasing.class));
        assertEquals(1, table.getRowCount());
        assertEquals("9 5/8\"", table.getValueAt(0, 1));
    }

    @Test
    public void coredIntervalsAreAddedWithoutOverlapAndShifted() throws Exception {
        SBdb db = TestDb.login();
        Well well = newWell(db);
        click(frameWith(db, well), "Cores...");
        DialogCores cores = shown(DialogCores.class);
        JTable table = find(cores, JTable.class).get(0);
        // The interval dialog is modal, so the robot fills top 1000, base 1010 and 1 and clicks
        // OK.
        robot(w -> {
            if (w instanceof DialogCoredInterval) {
                type(w, 0, "1000");
                type(w, 1, "1010");
                type(w, 2, "1");
                click(w, "OK");
            }
        }, () -> click(cores, "Add..."));
        assertEquals(1, table.getRowCount());
        assertEquals(1, rows(db, "CORES"));

        // An overlapping interval is refused and the dialog stays open; an edit may overlap the
        // interval it replaces.
        DialogCoredInterval overlap = new DialogCoredInterval(cores, true, well, null, 'M');
        type(overlap, 0, "1005");
        type(overlap, 1, "1020");
        robot(w -> answer(w, JOptionPane.OK_OPTION, messages), () -> click(overlap, "OK"));
        assertTrue(messages.get(0).contains("overlap"));
        assertFalse(overlap.isOK());
        table.setRowSelectionInterval(0, 0);
        // Edit changes the base to 1018; the new 1000 to 1018 overlaps only the interval it
        // replaces, so it is stored.
        robot(w -> {
            if (w instanceof DialogCoredInterval) {
                type(w, 1, "1018");
                click(w, "OK");
            }
        }, () -> click(cores, "Edit..."));
        assertEquals("1018.00", table.getValueAt(0, 1));

        // A shift of 2.5 at 1000 m is stored and shown against the core in column 4.
        robot(w -> {
            if (w instanceof DialogCoreShifts) {
                type(w, 0, "1000");
                type(w, 1, "2.5");
                click(w, "Add");
                click(w, "OK");
            }
        }, () -> click(cores, "Shifts..."));
        assertEquals(1, rows(db, "CORESHIFT"));
        assertEquals("2.50", table.getValueAt(0, 4));

        // A deleted core stays deleted (committed).
        table.setRowSelectionInterval(0, 0);
        robot(w -> answer(w, JOptionPane.YES_OPTION, messages), () -> click(cores, "Delete"));
        assertEquals(0, rows(db, "CORES"));
    }

    @Test
    public void matchedCoresAreReadFromAFileAndSaved() throws Exception {
        SBdb db = TestDb.login();
        Well well = newWell(db);
        File csv = Files.createTempFile("cores", ".csv").toFile();
        // The first file has a title row and a number written as "Core 3"; the second has no title
        // row. Row 1, the 2200 to 2215.5 core, shows 3 in column 2, and the two files give four
        // cores.
        Files.write(csv.toPath(), Arrays.asList("TOP,BASE,NUMBER", "2100,2110,2", "2200,2215.5,Core 3"));
        File noTitle = Files.createTempFile("cores", ".csv").toFile();
        Files.write(noTitle.toPath(), Arrays.asList("2800,2810,10", "2820,2830,11"));
        click(frameWith(db, well), "Cores...");
        click(shown(DialogCores.class), "Match...");
        DialogMatchCores match = shown(DialogMatchCores.class);
        // One robot call per file, each answering only the file chooser.
        for (File f : Arrays.asList(csv, noTitle)) robot(w -> {
            if (!find(w, JFileChooser.class).isEmpty()) {
                find(w, JFileChooser.class).get(0).setSelectedFile(f);
                find(w, JFileChooser.class).get(0).approveSelection();
            }
        }, () -> click(match, "Read file..."));
        assertEquals("3", String.valueOf(find(match, JTable.class).get(0).getValueAt(1, 2)));
        click(match, "Save");
        assertEquals(4, rows(db, "CORES"));
    }

    @Test
    public void aCoreShiftDepthEditedInAnOutcropIsStoredAsShown() throws Exception {
        SBdb db = TestDb.login();
        // an outcrop's depths are stored negated and shown as typed
        Well outcrop = db.addWell("O1", new WellHeader("Outcrop One", "O1", 'O', 'M'));
        db.commit();
        // Built directly and not modal; OK commits the shifts.
        DialogCoreShifts dialog = new DialogCoreShifts(null, false, outcrop, 'M');
        type(dialog, 0, "100");
        type(dialog, 1, "2.5");
        click(dialog, "Add");
        JTable table = find(dialog, JTable.class).get(0);
        assertEquals("100.00", table.getValueAt(0, TableModelCoreShift.COL_DEPTH));
        // Edited through the table, 100 becomes 120, shown as typed and stored as -120.
        table.setValueAt("120", 0, TableModelCoreShift.COL_DEPTH);
        assertEquals("120.00", table.getValueAt(0, TableModelCoreShift.COL_DEPTH));
        click(dialog, "OK");
        assertEquals(1, rows(db, "CORESHIFT"));
        try (ResultSet rs = db.getDatabase().createStatement().executeQuery("SELECT depth FROM CORESHIFT")) {
            rs.next();
            assertEquals(-120, rs.getDouble(1), 0);
        }
    }

    @Test
    public void deviationSurveyNeedsATvdForEachDepth() throws Exception {
        SBdb db = TestDb.login();
        Well well = newWell(db);
        // On the event thread, the first OK shows a modal message box; the robot answers it from
        // the else branch while that OK waits, and the handler then gives row 1 its TVD and clicks
        // OK again.
        robot(w -> {
            if (w instanceof DialogTVD) {
                JTable table = find(w, JTable.class).get(0);
                click(w, "Add row");
                click(w, "Add row");
                table.setValueAt(1000.0, 0, 0);
                table.setValueAt(1000.0, 0, 1);
                table.setValueAt(2000.0, 1, 0);
                click(w, "OK");
                table.setValueAt(1900.0, 1, 1);
                click(w, "OK");
            } else {
                answer(w, JOptionPane.OK_OPTION, messages);
            }
        }, () -> click(frameWith(db, well), "Dev.Surv..."));
        assertTrue(messages.get(0).contains("No TVD"));
        assertEquals(2, rows(db, "WELLTVD"));
        // Depth 2000 reads back TVD 1900.
        assertEquals(1900, well.getTVDlist(true).getTVD(2000).getTVDepth(), 1e-6);
    }

    @Test
    public void twoWayTimesAreStoredByDepth() throws Exception {
        SBdb db = TestDb.login();
        Well well = newWell(db);
        // One row, 1500 m at 1200, is stored.
        robot(w -> {
            if (w instanceof DialogTWT) {
                JTable table = find(w, JTable.class).get(0);
                click(w, "Add row");
                table.setValueAt(1500.0, 0, 0);
                table.setValueAt(1200.0, 0, 1);
                click(w, "OK");
            }
        }, () -> click(frameWith(db, well), "TWT..."));
        assertEquals(1, rows(db, "WELLTWT"));
        assertEquals(1200, well.getTWTlist().getTWT(1500).getTWT(), 1e-6);
    }

    @Test
    public void seismicMarkersHaveUniqueNames() throws Exception {
        SBdb db = TestDb.login();
        Well well = newWell(db);
        click(frameWith(db, well), "Markers...");
        DialogMarkers dialog = shown(DialogMarkers.class);
        type(dialog, 0, "1200");
        type(dialog, 1, "Top Chalk");
        click(dialog, "Add");
        type(dialog, 0, "1300");
        type(dialog, 1, "top chalk");
        // "top chalk" differs from "Top Chalk" only in case and is refused, so the first name
        // stays.
        robot(w -> answer(w, JOptionPane.OK_OPTION, messages), () -> click(dialog, "Add"));
        assertTrue(messages.get(0).contains("already has a marker"));
        assertEquals(1, rows(db, "WELLSMARK"));
        assertEquals("Top Chalk", find(dialog, JTable.class).get(0).getValueAt(0, 1));
    }

    @Test
    public void interpretedLithologyIsSavedWhenEveryRowHasALithology() throws Exception {
        SBdb db = TestDb.login();
        Well well = newWell(db);
        click(frameWith(db, well), "Lithology...");
        DialogIntLith dialog = shown(DialogIntLith.class);
        JTable table = find(dialog, JTable.class).get(0);
        click(dialog, "Add interval");
        // The interval has a base but no lithology; rows are numbered from 1 in the message, and
        // nothing is stored.
        table.setValueAt("100", 0, TableModelIntLith.COL_BASE);
        robot(w -> answer(w, JOptionPane.OK_OPTION, messages), () -> click(dialog, "Save"));
        assertTrue(messages.get(0).contains("Select a lithology in row 1"));
        assertEquals(0, rows(db, "SBILITH"));

        table.setValueAt("Sandstone", 0, TableModelIntLith.COL_LITH);
        click(dialog, "Add interval");
        // The new interval starts at the previous base, 100.0, given as a Double.
        assertEquals(100.0, table.getValueAt(1, TableModelIntLith.COL_TOP));
        table.setValueAt("150", 1, TableModelIntLith.COL_BASE);
        table.setValueAt("Shale", 1, TableModelIntLith.COL_LITH);
        click(dialog, "Save");
        assertEquals(2, rows(db, "SBILITH"));
        assertEquals("Shale", well.getLithIntervals().get(1).getLithology().getDescr());

        // Deleting a row and saving replaces the stored lithology.
        table.setRowSelectionInterval(0, 0);
        click(dialog, "Delete");
        click(dialog, "Save");
        assertEquals(1, rows(db, "SBILITH"));
        assertEquals(1, well.getLithIntervals().size());
    }

    @Test
    public void wirelineLogIsReadFromAFileWithItsLogDefinition() throws Exception {
        SBdb db = TestDb.login();
        Well well = newWell(db);
        File las = Files.createTempFile("log", ".las").toFile();
        // Three curves, DEPT, GR and TENS, over three depths; the second file is empty.
        Files.write(las.toPath(), Arrays.asList("~Curve", "DEPT.M : depth", "GR.GAPI : gamma", "TENS.LBF : tension", "~A",
                "1000 50 8.5", "1001 60 8.5", "1002 70 8.6"));
        File empty = Files.createTempFile("empty", ".las").toFile();
        click(frameWith(db, well), "Wirelines...");
        DialogCurves curves = shown(DialogCurves.class);
        // A file that cannot be read is shown as it is.
        List<Window> previews = new ArrayList<>();
        // Reading the empty file shows the file preview once; any message box is answered, and the
        // messages are cleared for the next read.
        robot(w -> {
            if (!find(w, JFileChooser.class).isEmpty()) {
                find(w, JFileChooser.class).get(0).setSelectedFile(empty);
                find(w, JFileChooser.class).get(0).approveSelection();
            } else if (w instanceof DialogFilePreview) {
                previews.add(w);
                click(w, "Close");
            } else {
                answer(w, JOptionPane.OK_OPTION, messages);
            }
        }, () -> click(curves, "Read..."));
        assertEquals(1, previews.size());
        messages.clear();

        robot(w -> {
            if (!find(w, JFileChooser.class).isEmpty()) {
                find(w, JFileChooser.class).get(0).setSelectedFile(las);
                find(w, JFileChooser.class).get(0).approveSelection();
            } else if (w instanceof DialogCurveReader) {
                // GR is chosen by its log definition (a new database has it); TENS has none, so choosing it is refused.
                JTable table = find(w, JTable.class).get(0);
                // Ticking row 1 makes the first OK fail with the message about TENS; the row is
                // unticked and only 1001 to 1002 is read.
                table.setValueAt(Boolean.TRUE, 1, 0);
                click(w, "OK");
                table.setValueAt(Boolean.FALSE, 1, 0);
                type(w, 0, "1001");
                type(w, 1, "1002");
                click(w, "OK");
                w.dispose(); // if refused
            } else {
                answer(w, JOptionPane.OK_OPTION, messages);
            }
        }, () -> click(curves, "Read..."));
        assertTrue(messages.get(0).contains("Select a log definition for TENS"));
        // One curve, GR, is stored with the two depths in the range.
        assertEquals(1, rows(db, "LOG_CURVE"));
        // Only the depths in the range are read.
        assertEquals(2, rows(db, "LOG_TRACE"));
        JTable table = find(curves, JTable.class).get(0);
        assertEquals("Gamma ray", table.getValueAt(0, 1));
        assertEquals("1001.00", table.getValueAt(0, 3));
        // Edit shows the curve's values.
        table.setRowSelectionInterval(0, 0);
        List<Integer> values = new ArrayList<>();
        robot(w -> {
            if (w instanceof DialogCurve) {
                // The curve dialog lists the two values read.
                values.add(find(w, JTable.class).get(0).getRowCount());
                click(w, "Close");
            }
        }, () -> click(curves, "Edit..."));
        assertEquals(Arrays.asList(2), values);
    }

    @Test
    public void projectMapOpensOnlyForAProjectWithDeviationSurveys() throws Exception {
        SBdb db = TestDb.login();
        Well well = newWell(db);
        well.getHeader().setLat(db, 60.5);
        well.getHeader().setLong(db, 2.25);
        Project project = db.addProject("North");
        db.addWellToProject(well, project.getID());
        db.commit();
        FrameWells frame = frameWith(db, well);
        // The project chosen, with no control panel to be told.
        javax.swing.JComboBox<?> projects = find(frame, javax.swing.JComboBox.class).get(0);
        // With every action listener removed, choosing the project only changes the selection.
        Arrays.stream(projects.getActionListeners()).forEach(projects::removeActionListener);
        projects.setSelectedItem(project);
        // The well has no TVD list yet, so the map is refused with a message.
        robot(w -> answer(w, JOptionPane.OK_OPTION, messages), () -> click(frame, "Project Map"));
        assertEquals(Arrays.asList("There are no deviation surveys in this project."), messages);

        // TVD 0 at 0 and 990 at 1000 give the project a deviation survey, so the map now opens.
        well.getTVDlist(false).setList(Arrays.asList(new TVDepth(0, 0.0), new TVDepth(1000, 990.0)), false);
        db.commit();
        click(frame, "Project Map");
        FrameProjectLocation map = shown(FrameProjectLocation.class);
        assertNotNull(map.getChart().getLocationBlock());
        assertEquals(well, map.getChart().getLocationBlock().getPanel().getObject(
                map.getChart().getLocationBlock().scale(2000), map.getChart().getLocationBlock().scale(2000), null, null, 1));
        // Painting into an image runs the map's painting once without a screen.
        BufferedImage image = new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_RGB);
        map.getContentPane().paint(image.getGraphics());
    }

    @Test
    public void wellHeaderIsEditedInTheWellsUnits() throws Exception {
        SBdb db = TestDb.login();
        Well well = newWell(db);
        well.getHeader().setTD(db, 3000);
        well.getHeader().setLat(db, 60.5);
        db.commit();
        // Text fields are picked by index: 0 the name, 10 the latitude (cleared), 11 the
        // longitude, 14 the RTE. The finally clicks OK and disposes the dialog even when a step
        // fails, so the action's click does not wait for ever.
        robot(w -> {
            if (w instanceof DialogWell) {
                try {
                    type(w, 0, "Well One A");
                    type(w, 10, "");
                    type(w, 11, "-2.25");
                    // The depths are re-shown in the type and units chosen: TD is kept, RTE typed in feet.
                    find(w, javax.swing.JComboBox.class).get(0).setSelectedItem("Outcrop");
                    find(w, javax.swing.JComboBox.class).get(1).setSelectedItem("Feet");
                    type(w, 14, "-100");
                } finally {
                    click(w, "OK");
                    w.dispose();
                }
            } else {
                answer(w, JOptionPane.OK_OPTION, messages);
            }
        }, () -> click(frameWith(db, well), "Edit.."));
        // Rolled back first, so only what the dialog committed is read.
        db.doRollback();
        try (ResultSet rs = db.getDatabase().createStatement().executeQuery("SELECT well_name, units, td, lat_dec, long_dec, type, rte FROM WELLS")) {
            rs.next();
            assertEquals("Well One A", rs.getString(1));
            assertEquals("F", rs.getString(2));
            assertEquals(3000, rs.getDouble(3), 1e-3);
            assertEquals(null, rs.getObject(4));
            assertEquals(-2.25, rs.getDouble(5), 1e-9);
            assertEquals("O", rs.getString(6));
            // -100 typed in feet is stored as 30.48, that is 100 × 0.3048 with its sign turned,
            // while units are stored as F.
            assertEquals(30.48, rs.getDouble(7), 1e-6);
        }
    }

    @Test
    public void createDatabaseCopiesTheProjectsWells() throws Exception {
        SBdb db = TestDb.login();
        Well well = newWell(db);
        Project project = db.addProject("North");
        db.addWellToProject(well, project.getID());
        well.getCasing().add(new model2_1.CasingPoint(1500, "9 5/8\"", null));
        db.commit();
        // A new empty database; its path gets ".h2.db" added for the file chooser.
        String path = TestDb.create();
        DialogCreateDatabase dialog = new DialogCreateDatabase(null, false, db, new ixtenix.core.ChartManager(db), project);
        JTextPane progress = find(dialog, JTextPane.class).get(0);
        // The progress is shown on the event thread only: written from the export's thread, the
        // pane's views broke under their painting (NullPointerException) and wells were left out.
        AtomicBoolean offEventThread = new AtomicBoolean();
        // compareAndSet(false, ...) turns the flag true at the first edit made off the event
        // thread, and nothing turns it back.
        progress.getDocument().addUndoableEditListener(e -> offEventThread.compareAndSet(false, !SwingUtilities.isEventDispatchThread()));
        dialog.setVisible(true);
        robot(w -> {
            if (!find(w, JFileChooser.class).isEmpty()) {
                find(w, JFileChooser.class).get(0).setSelectedFile(new File(path + ".h2.db"));
                find(w, JFileChooser.class).get(0).approveSelection();
            } else {
                // The first message box is answered "Exclude all" and any later one No; messages
                // is checked before answer adds to it.
                answer(w, messages.isEmpty() ? "Exclude all" : JOptionPane.NO_OPTION, messages);
            }
        }, () -> {
            // The File... click runs on the event thread; then the test polls up to 3000 times at
            // 20 ms, about 60 s, until the progress ends in "...done" or "...did not finish", (?s)
            // letting the pattern span lines.
            SwingUtilities.invokeAndWait(() -> click(dialog, "File..."));
            for (int i = 0; i < 3000 && !progress.getText().matches("(?s).*\\.\\.\\.(done|did not finish).*"); i++) {
                Thread.sleep(20);
            }
        });
        assertTrue(progress.getText().contains("...done"));
        assertFalse(offEventThread.get());
        SBdb copy = new SBdb();
        // The copy is opened as its own H2 database with empty credentials; rows rolls it back
        // before counting.
        copy.connect("h2", path, "", "", "");
        assertEquals(1, rows(copy, "WELLS"));
        assertEquals(1, rows(copy, "CASING"));
    }
}
