package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import rensaza.refresh.RefreshHelper;
import rensaza.userconnect.SbugsLicense;
import rensaza.userconnect.SbugsSession;
import rensaza.userconnect.TestSession;

import ixtenix.core.ChartTemplate;
import ixtenix.panel.PanelType;

import model2_1.AnalystHeader;
import model2_1.Genus;
import model2_1.IGDScheme;
import model2_1.IGDUnit;
import model2_1.Overlay;
import model2_1.Project;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.SampleType;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.TestDb;
import model2_1.Well;
import model2_1.WellHeader;
import model2_1.api.Discipline;

import util.exception.SqlCache;

/**
 * Test helper for the windows' smoke tests: a session on a new test database with the control
 * panel, and a driver that runs menu items, tabs and buttons of a window through their own
 * listeners while a robot cancels or closes every dialog they open. Faults collected: an exception
 * thrown on any thread, printed or logged, a stack-error report, an item that does not return.
 */
class MenuSmoke implements AutoCloseable {

    /** Exceptions that the jobs print by design when a host is not here. */
    private static final List<String> EXPECTED = Arrays.asList("RlmException", "UnknownHost", "ConnectException", "WebServiceException",
            "BROWSE action");

    /** Buttons that cancel or close a dialog, in order of choice. */
    private static final List<String> CANCEL = Arrays.asList("Cancel", "Decline", "Close", "No", "Done");

    /**
     * These lists are filled from several threads (uncaught handler, logger, wrapped System.err,
     * the event thread) while the test thread reads them.
     */
    final List<String> faults = Collections.synchronizedList(new ArrayList<>());
    final List<String> dialogs = Collections.synchronizedList(new ArrayList<>());
    FrameRensaza controlPanel;
    /** Answers a dialog the test wants answered otherwise; true when it did. */
    Predicate<JDialog> answer = d -> false;
    /** Items that check the licence again: on an unserved licence each must be refused. */
    final Set<String> licensed = new HashSet<>();
    /**
     * Faults and dialogs are tagged with this name. "opening" covers everything done in the
     * constructor.
     */
    private String item = "opening";
    private final Set<Window> before = new HashSet<>();
    /**
     * Volatile, so the robot thread sees close() setting it false.
     */
    private volatile boolean running = true;
    private final Thread robot;
    /**
     * This is the original stream. It is wrapped below and put back in close().
     */
    private final PrintStream err = System.err;
    private final Handler logged = new Handler() {
        @Override
        public void publish(LogRecord r) {
            // A record counts if it is SEVERE or above, or if it carries a throwable at any level.
            if (r.getLevel().intValue() >= Level.SEVERE.intValue() || r.getThrown() != null) {
                fault(r.getMessage(), r.getThrown());
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    SBdb db;
    Project project;
    Well well;
    Taxon taxon;
    IGDScheme scheme;
    ChartTemplate template;

    MenuSmoke() throws Exception {
        this(true);
    }

    /**
     * The session (web services declined) and the control panel, the licence put in place a
     * served one if served is true; project North with well W1, its two samples and an analysis with an occurrence, a
     * chronostratigraphic scheme with a stage, an overlay and the project's well chart template.
     */
    MenuSmoke(boolean served) throws Exception {
        // The hooks go in before the session and the control panel start, so faults while opening
        // are caught too.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> fault("uncaught on " + t.getName(), e));
        Logger.getLogger("").addHandler(logged);
        // Only println of a Throwable is taken as a fault. All text is still passed on, with
        // autoflush.
        System.setErr(new PrintStream(err, true) {
            @Override
            public void println(Object x) {
                if (x instanceof Throwable) {
                    fault("printed", (Throwable) x);
                }
                super.println(x);
            }
        });
        // The robot starts before the control panel, so dialogs opened while it is built are
        // dismissed. As a daemon it never keeps the JVM alive.
        robot = new Thread(this::poll);
        robot.setDaemon(true);
        robot.start();
        TestSession.start();
        // This private flag sets whether the licence counts as served. With false, each item in
        // licensed must show the refusal.
        java.lang.reflect.Field field = SbugsLicense.class.getDeclaredField("licenseIsServed");
        field.setAccessible(true);
        field.set(SbugsLicense.getInstance(), served);
        // Swing components are built on the event thread.
        SwingUtilities.invokeAndWait(() -> controlPanel = new FrameRensaza());
        db = SbugsSession.getDb();
        project = db.addProject("North");
        well = db.addWell("W1", new WellHeader("Well One", "W1", 'W', 'M'));
        db.addWellToProject(well, project.getID());
        Sample sample = well.addSampleCopy(null, new Sample(db, 'W', 100d, 110d, SampleType.CU, "", null));
        // The second sample has a top of 250 and no base.
        well.addSampleCopy(null, new Sample(db, 'W', 250d, null, SampleType.SC, "", null));
        AnalystHeader hdr = well.addAnalystHeader(TestDb.USER, 'M', 1, null, null, null, null, "", 0, 0, null);
        db.addCategory("MF", Discipline.MICRO, "Forams", Color.black);
        taxon = db.addTaxon(new Taxon.Builder().genus(db.addGenus(new Genus.Builder().category(db.getCategory("MF"))
                .genusName("Globigerina"))).species("bulloides"));
        sample.addDtl(well.getWellID(), hdr, Smpdtl.AnalysisType.ANALYSED, "", "", "", 0, 0, 0, 0, 0, 0, 0)
                .insertOccurrence(new TaxonOcc.Builder(db, taxon, false, false, 0).count(5), well.getWellID());
        Overlay.insert(db, "Forams", 1, 1).setSpecID(0, 0, taxon.getSpecID());
        scheme = new IGDScheme(db, 3, "Chrono", null, null, 0);
        scheme.storeDetails();
        scheme.addUnit(new IGDUnit.Builder(db).abr("N").age(0, 20).name("Neogene").hier(2));
        db.addIGDScheme(scheme);
        db.commit();
        // The chart template is made after the commit, against the committed project.
        template = ChartGenTest.wellChart(db, controlPanel.getChartManager(), project.getID(), PanelType.SCALE, PanelType.SAMPLES);
    }

    private void fault(String msg, Throwable t) {
        String trace = "";
        // The whole cause chain is walked. Each trace stops at the first EventQueue or MenuSmoke
        // frame, so only the job's own frames are listed.
        for (Throwable c = t; c != null; c = c.getCause()) {
            trace += "\n  " + c;
            for (StackTraceElement e : c.getStackTrace()) {
                if (e.getClassName().startsWith("java.awt.EventQueue") || e.getClassName().startsWith(MenuSmoke.class.getName())) {
                    break;
                }
                trace += "\n    at " + e;
            }
        }
        String text = item + ": " + msg + trace;
        // A fault without a throwable is always kept. EXPECTED is matched against the top
        // throwable's text only, not its causes.
        if (t == null || EXPECTED.stream().noneMatch(String.valueOf(t)::contains)) {
            faults.add(text);
        }
    }

    /** Every dialog shown is dismissed once its shown event is dispatched, and again while it stays. */
    private void poll() {
        Set<Window> seen = new HashSet<>();
        while (running) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && WellsWindowTest.ready(w)) {
                    // This is true only the first time a window is seen, so a dialog is recorded
                    // and offered to answer once.
                    boolean first = seen.add(w);
                    // Dismissing runs on the event thread, where Swing components must be touched.
                    SwingUtilities.invokeLater(() -> dismiss((JDialog) w, first));
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Answers a message box with its cancelling option or its close value, cancels a file chooser, else cancels or closes. */
    private void dismiss(JDialog d, boolean first) {
        // The dialog may have closed between the poll and this run.
        if (!d.isShowing()) {
            return;
        }
        Container c = d.getContentPane();
        List<JOptionPane> panes = SharedDialogsTest.find(c, JOptionPane.class);
        List<JFileChooser> choosers = SharedDialogsTest.find(c, JFileChooser.class);
        if (first) {
            dialogs.add(item + " -> " + d.getClass().getSimpleName() + " '" + d.getTitle() + "'"
                    + (panes.isEmpty() ? "" : ": " + panes.get(0).getMessage()));
        }
        // The test's answer is tried only on the first sighting. Later sightings of the same
        // dialog are cancelled.
        if (first && answer.test(d)) {
            return;
        }
        if (!panes.isEmpty()) {
            Object[] options = panes.get(0).getOptions();
            // The option chosen is the first of the pane's own options, in the pane's order, that
            // appears in CANCEL. It is not CANCEL's order. Without a match, or with no options,
            // the value is CLOSED_OPTION.
            panes.get(0).setValue(options == null ? JOptionPane.CLOSED_OPTION : Arrays.stream(options)
                    .filter(o -> CANCEL.contains(o)).findFirst().orElse(JOptionPane.CLOSED_OPTION));
        } else if (!choosers.isEmpty()) {
            choosers.get(0).cancelSelection();
        } else if (first) {
            // Buttons are tried in CANCEL order. The isShowing check stops further clicks once one
            // has closed the dialog.
            for (String text : CANCEL) {
                for (AbstractButton b : SharedDialogsTest.find(c, AbstractButton.class)) {
                    if (text.equals(b.getText()) && b.isEnabled() && d.isShowing()) {
                        b.doClick();
                    }
                }
            }
            if (d.isShowing()) {
                // A closing event runs the dialog's own close handling, which dispose would
                // bypass.
                d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
            }
        } else {
            // A dialog still open on a later sighting is disposed outright.
            d.dispose();
        }
    }

    /**
     * Disposes every window on the event thread: the shared owner frame disposes itself there when
     * its last dialog closes, and a dispose from another thread at that moment waits for ever.
     */
    static void disposeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /** Answers a message box whose message starts with the text with the value. */
    static Predicate<JDialog> reply(String message, Object value) {
        return d -> {
            for (JOptionPane p : SharedDialogsTest.find(d.getContentPane(), JOptionPane.class)) {
                // String.valueOf lets a message that is not a string match. A null message becomes
                // "null".
                if (String.valueOf(p.getMessage()).startsWith(message)) {
                    p.setValue(value);
                    return true;
                }
            }
            return false;
        };
    }

    /** Answers Yes to a message box without options of its own (one with options is left to the robot). */
    static boolean yes(JDialog d) {
        for (JOptionPane p : SharedDialogsTest.find(d.getContentPane(), JOptionPane.class)) {
            // A pane with options of its own returns false, and the robot picks its cancelling
            // option.
            if (p.getOptions() == null) {
                p.setValue(JOptionPane.YES_OPTION);
                return true;
            }
        }
        return false;
    }

    /** Menu items of a menu bar, in menu order, submenus' items included. */
    static List<JMenuItem> items(JMenuBar bar) {
        List<JMenuItem> items = new ArrayList<>();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            addItems(bar.getMenu(i), items);
        }
        return items;
    }

    private static void addItems(JMenu menu, List<JMenuItem> items) {
        for (Component c : menu.getMenuComponents()) {
            // JMenu is itself a JMenuItem, so it must be tested first. Otherwise a submenu would
            // be collected instead of its items. Separators are skipped.
            if (c instanceof JMenu) {
                addItems((JMenu) c, items);
            } else if (c instanceof JMenuItem) {
                items.add((JMenuItem) c);
            }
        }
    }

    /** Selects the first row of each showing table and list without a selection. */
    static void select(Container root) {
        for (JTable t : SharedDialogsTest.find(root, JTable.class)) {
            // Tables and lists with a selection already are left as they are, and so are empty
            // ones.
            if (t.isShowing() && t.getRowCount() > 0 && t.getSelectedRow() < 0) {
                t.setRowSelectionInterval(0, 0);
            }
        }
        for (JList<?> l : SharedDialogsTest.find(root, JList.class)) {
            if (l.isShowing() && l.getModel().getSize() > 0 && l.getSelectedIndex() < 0) {
                l.setSelectedIndex(0);
            }
        }
    }

    /** A button and the tabs shown beside it (buttons shared by the tabs of a panel are run on each). */
    private static List<Object> key(AbstractButton b) {
        List<Object> key = new ArrayList<>(Collections.singletonList(b));
        // The button's grandparent is searched for tabbed panes. The selected tab of each showing
        // pane goes into the key, so a shared button is run once per tab.
        Container up = b.getParent() == null ? null : b.getParent().getParent();
        for (JTabbedPane t : up == null ? Collections.<JTabbedPane>emptyList() : SharedDialogsTest.find(up, JTabbedPane.class)) {
            if (t.isShowing()) {
                key.add(t.getSelectedComponent());
            }
        }
        return key;
    }

    /** Runs an action on the event thread as the given item; new frames it leaves open are closed. */
    void run(String name, Runnable action) throws Exception {
        // The item name is set before the action, so its faults and dialogs carry its name.
        item = name;
        System.out.println("RUN " + name);
        before.clear();
        // The windows are snapshotted before the action, so only frames it opens are closed
        // afterwards.
        before.addAll(Arrays.asList(Window.getWindows()));
        CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                fault("thrown", t);
            } finally {
                done.countDown();
            }
        });
        // After 60 seconds without return the walk stops with the faults gathered so far.
        if (!done.await(60, TimeUnit.SECONDS)) {
            throw new AssertionError(name + " does not return; faults so far: " + faults);
        }
        Thread.sleep(20);
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                // Only new frames are closed here. Dialogs are left to the robot.
                if (w instanceof Frame && !before.contains(w) && w.isShowing()) {
                    w.dispose();
                }
            }
        });
    }

    private static String label(AbstractButton b) {
        // The label is the text, else the tooltip, else the icon's string form. Skip lists are
        // matched against this label.
        return b.getText() != null && !b.getText().isEmpty() ? b.getText()
                : b.getToolTipText() != null ? b.getToolTipText() : String.valueOf(b.getIcon());
    }

    /** Clicks each enabled button (menu items too) whose text isn't to be skipped, in turn. */
    void click(List<? extends AbstractButton> buttons, String... skip) throws Exception {
        click(buttons, () -> {
        }, skip);
    }

    /** Clicks each enabled button whose text isn't to be skipped, in turn, first running first; a licensed one must be refused. */
    void click(List<? extends AbstractButton> buttons, Runnable first, String... skip) throws Exception {
        for (AbstractButton b : buttons) {
            String text = label(b);
            if (b.isEnabled() && !Arrays.asList(skip).contains(text)) {
                // Only dialogs shown after this count are searched for the refusal message.
                int shown = dialogs.size();
                run(text, () -> {
                    first.run();
                    b.doClick();
                });
                // The list is copied because the robot may add to it during the stream.
                if (licensed.contains(text) && new ArrayList<>(dialogs).stream().skip(shown)
                        .noneMatch(m -> m.contains("licence no longer available"))) {
                    faults.add(text + ": not refused");
                }
            }
        }
    }

    /**
     * Clicks every showing button of the window once (menu items aside), the first row of each
     * table and list selected if none is, then clicks each tab not yet seen with the mouse and does
     * the same there.
     */
    void explore(Container root, Set<Object> done, String... skip) throws Exception {
        // This size is compared at the end to see whether the pass found anything new.
        int count = done.size();
        for (AbstractButton b : SharedDialogsTest.find(root, AbstractButton.class)) {
            // not the arrows of combo boxes, scroll bars and spinners, nor a button closing its window or tab
            if (b.isShowing() && !(b instanceof JMenuItem) && !label(b).matches("(?i).*close.*") && !(b.getParent() instanceof JComboBox)
                    && !(b.getParent() instanceof JScrollBar) && !(b.getParent() instanceof JSpinner) && done.add(key(b))) {
                // The first rows are selected before each click, so buttons that act on a
                // selection have one.
                click(Collections.singletonList(b), () -> select(root), skip);
            }
        }
        // inner tabs first, before an outer tab hides them
        List<JTabbedPane> panes = SharedDialogsTest.find(root, JTabbedPane.class);
        Collections.reverse(panes);
        for (JTabbedPane tabs : panes) {
            for (int i = 0; i < tabs.getTabCount(); i++) {
                // The tab count is rechecked because a click may change the tabs. Each tab's
                // component is entered only once.
                if (tabs.isShowing() && i < tabs.getTabCount() && done.add(tabs.getComponentAt(i))) {
                    int index = i;
                    run("tab " + tabs.getTitleAt(i), () -> {
                        Rectangle r = tabs.getBoundsAt(index);
                        for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                            // Press, release and click 5 pixels inside the tab's bounds, so the
                            // tab's own mouse handling runs.
                            tabs.dispatchEvent(new MouseEvent(tabs, id, 0, InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + 5, 1, false,
                                    MouseEvent.BUTTON1));
                        }
                    });
                    // After each newly opened tab the whole window is walked again.
                    explore(root, done, skip);
                }
            }
        }
        if (done.size() > count) {
            // for the buttons of windows opened in the pass
            explore(root, done, skip);
        }
    }

    @Override
    public void close() throws Exception {
        // The robot is stopped and joined first, so it cannot touch dialogs while windows are
        // disposed.
        running = false;
        robot.join();
        System.setErr(err);
        Logger.getLogger("").removeHandler(logged);
        // The handlers and streams are removed, so later tests run without these fault hooks.
        Thread.setDefaultUncaughtExceptionHandler(null);
        disposeWindows();
        RefreshHelper.stopRefresh();
        // Tools > Show SQL is left on by a walk.
        SqlCache.setShowSql(false);
        SbugsSession.endSession();
    }
}
