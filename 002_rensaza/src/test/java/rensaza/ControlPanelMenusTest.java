package rensaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static rensaza.TaxaDialogsTest.all;
import static rensaza.TaxaDialogsTest.click;
import static rensaza.TaxaDialogsTest.first;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

import rensaza.TaxaDialogsTest.Answerer;
import rensaza.refresh.RefreshHelper;
import rensaza.userconnect.DialogConnect;
import rensaza.userconnect.DialogSBLogin;
import rensaza.userconnect.SbugsSession;
import rensaza.userconnect.TestSession;

import model2_1.TestDb;

import util.exception.SqlCache;

/**
 * Every menu item of the control panel but Exit, clicked in turn on a session to a test database
 * while a stand-in user answers or closes whatever each opens: none may meet a fault. The taxonomic
 * database and wells windows are walked the same way.
 */
public class ControlPanelMenusTest {

    @After
    public void closeWindows() throws Exception {
        closeAll();
    }

    static void closeAll() throws Exception {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
        RefreshHelper.stopRefresh();
        // Tools > Show SQL is left on by the walk.
        SqlCache.setShowSql(false);
        if (SbugsSession.getSession() != null) {
            SbugsSession.endSession();
        }
    }

    /** The control panel on a session to a new test database. */
    static FrameRensaza controlPanel() throws Exception {
        FrameRensaza[] frame = new FrameRensaza[1];
        try (Answerer user = new Answerer()) {
            TestSession.start();
            SwingUtilities.invokeAndWait(() -> frame[0] = new FrameRensaza());
        }
        return frame[0];
    }

    /** The items of a window's menus, in menu order. */
    static List<AbstractButton> menuItems(JFrame frame) {
        List<AbstractButton> items = new ArrayList<>();
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            addItems(frame.getJMenuBar().getMenu(i), items);
        }
        return items;
    }

    private static void addItems(JMenu menu, List<AbstractButton> items) {
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenu) {
                addItems((JMenu) c, items);
            } else if (c instanceof JMenuItem) {
                items.add((JMenuItem) c);
            }
        }
    }

    /** "Menu > item" for a menu item; a button's text, or its tool tip when it has none. */
    static String name(AbstractButton item) {
        String name = item.getText() == null || item.getText().isEmpty() ? item.getToolTipText() : item.getText();
        return item.getParent() instanceof JPopupMenu
                ? ((JMenuItem) ((JPopupMenu) item.getParent()).getInvoker()).getText() + " > " + name : name;
    }

    /**
     * Clicks each item in turn, after select (which puts the window's selection back), while the
     * stand-in user answers every message box (Yes or OK) and the handler, or else a close or cancel,
     * takes every other dialog. Fails on any fault the code meets: an exception thrown or uncaught
     * on the event thread, or an error that it reports (StackError logs each at SEVERE). Offline
     * items, which end at a host that is not here, may report that; licensed items, which check
     * the licence again, must be refused.
     */
    static void clickEach(List<AbstractButton> items, Runnable select, Predicate<JDialog> handler, Set<String> offline,
            Set<String> licensed) throws Exception {
        List<String> faults = Collections.synchronizedList(new ArrayList<>());
        String[] current = {""};
        Thread.UncaughtExceptionHandler uncaught = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> faults.add(current[0] + ": " + e));
        Handler reported = new Handler() {
            @Override
            public void publish(LogRecord r) {
                if (r.getLevel() == Level.SEVERE && offline.stream().noneMatch(current[0]::endsWith)) {
                    faults.add(current[0] + ": reported " + r.getThrown());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger.getLogger("").addHandler(reported);
        try (Answerer user = new Answerer(d -> {
            if (!handler.test(d)) {
                JFileChooser chooser = first(d.getContentPane(), JFileChooser.class);
                if (chooser != null) {
                    chooser.cancelSelection();
                } else {
                    d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
                }
            }
        })) {
            for (AbstractButton item : items) {
                current[0] = name(item);
                int shown = user.messages.size();
                try {
                    SwingUtilities.invokeAndWait(select);
                    SwingUtilities.invokeAndWait(item::doClick);
                } catch (InvocationTargetException e) {
                    faults.add(current[0] + ": " + e.getCause());
                }
                // Windows left open are closed before the next item.
                Thread.sleep(150);
                if (licensed.contains(current[0])) {
                    assertTrue(current[0], new ArrayList<>(user.messages).subList(shown, user.messages.size()).stream()
                            .anyMatch(m -> m.contains("licence no longer available")));
                }
            }
        } finally {
            Logger.getLogger("").removeHandler(reported);
            Thread.setDefaultUncaughtExceptionHandler(uncaught);
        }
        assertEquals(Collections.emptyList(), faults);
    }

    @Test(timeout = 300000)
    public void everyMenuItemRunsWithoutFault() throws Exception {
        List<AbstractButton> items = menuItems(controlPanel());
        items.removeIf(i -> i.getText().equals("Exit"));
        clickEach(items, () -> { }, d -> {
            // Change database connects again to the same database (copying to it is refused).
            if (d instanceof DialogSBLogin) {
                all(d.getContentPane(), JTextComponent.class).get(1).setText(TestDb.PASSWORD);
            } else if (!(d instanceof DialogConnect)) {
                return false;
            }
            click(d.getContentPane(), "OK");
            return true;
        }, new HashSet<>(Arrays.asList("Config > Look for updates...", " web services... > About...",
                "Help > Contents...", "Help > Control Panel help...")), Collections.emptySet());
        assertEquals(TestDb.USER, SbugsSession.getDb().getUser().getAbr());
    }
}
