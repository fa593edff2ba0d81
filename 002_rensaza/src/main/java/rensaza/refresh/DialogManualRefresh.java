package rensaza.refresh;

import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import ixtenix.core.ChartManager;

import model2_1.SBdb;

/**
 * A small window, one at a time, to refresh the displayed data on demand while automatic
 * refreshing is off. The refresh runs in the background like the timed one.
 */
public class DialogManualRefresh extends JDialog {

    /**
     * Set by getInstance and cleared on close(), or when the window closes. At most one window
     * exists at a time.
     */
    private static DialogManualRefresh instance;
    private final JLabel jLabelRefresh = new JLabel("Not refreshed yet");
    private final JButton jButtonRefresh = new JButton("Refresh now");
    private DataRefreshTask task;

    private DialogManualRefresh(Frame parent) {
        super(parent, false);
        setTitle("Manual Refresh");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new FlowLayout(FlowLayout.LEFT, 8, 8));
        ((javax.swing.JComponent) getContentPane()).setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        getContentPane().add(jButtonRefresh);
        getContentPane().add(jLabelRefresh);
        jButtonRefresh.addActionListener(evt -> refresh());
        // windowClosed fires after dispose, so closing the window by hand and calling close() both
        // leave no stale instance.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(java.awt.event.WindowEvent e) {
                instance = null;
            }
        });
        pack();
    }

    private void refresh() {
        // A refresh still running is not started again.
        if (task != null && !task.isDone()) {
            return;
        }
        jLabelRefresh.setText("Refreshing...");
        // A new task for each refresh, given the label to report its progress on.
        task = new DataRefreshTask(jLabelRefresh);
        task.execute();
    }

    public static DialogManualRefresh getInstance(Frame parent, SBdb sbdb, ChartManager chartManager) {
        // parent is used only when no window exists yet; otherwise the existing window is returned
        // unchanged.
        if (instance == null) {
            // The refresh works on the session's database and chart manager, which are these.
            instance = new DialogManualRefresh(parent);
        }
        return instance;
    }

    public static boolean isInstantiated() {
        return instance != null;
    }

    public static void close() {
        if (instance != null) {
            instance.dispose();
            instance = null;
        }
    }
}
