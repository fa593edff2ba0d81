/*
 * Shows a non-modal window with the maximum, allocated and used Java heap in KB, read from
 * Runtime. A Swing timer refreshes the labels once a second, but only while the window is visible,
 * because the component listener starts and stops it. A button asks for garbage collection and
 * then refreshes at once. getInstance builds the one dialog lazily and returns it on every later
 * call.
 */
package rensaza.tools;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A small window, one per program, showing the Java memory use once a second.
 */
public class DialogMemoryMonitor extends JDialog {

    /**
     * Created by the first getInstance call, whose parent stays the owner; later calls ignore
     * their parent argument.
     */
    private static DialogMemoryMonitor instance;
    private final JLabel jLabelMax = new JLabel();
    private final JLabel jLabelTotal = new JLabel();
    private final JLabel jLabelUsed = new JLabel();
    /**
     * Fires on the event thread, so update may touch the labels directly.
     */
    private final Timer timer = new Timer(1000, evt -> update());

    private DialogMemoryMonitor(Frame parent) {
        // false makes the dialog non-modal, so the rest of the program stays usable while it is
        // open.
        super(parent, false);
        setTitle("Memory");
        // Hiding instead of disposing keeps the shared instance reusable, and it fires
        // componentHidden, which stops the timer.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        JPanel panel = new JPanel(new GridLayout(0, 1, 4, 4));
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        panel.add(jLabelMax);
        panel.add(jLabelTotal);
        panel.add(jLabelUsed);
        JButton jButtonGC = new JButton("Free memory");
        jButtonGC.addActionListener(evt -> {
            System.gc();
            update();
        });
        panel.add(jButtonGC);
        getContentPane().add(panel);
        // The labels are filled before pack so the dialog is sized to fit real text rather than
        // empty labels.
        update();
        pack();
        addComponentListener(new java.awt.event.ComponentAdapter() {
            @Override
            public void componentShown(java.awt.event.ComponentEvent e) {
                timer.start();
            }

            @Override
            public void componentHidden(java.awt.event.ComponentEvent e) {
                timer.stop();
            }
        });
    }

    public static DialogMemoryMonitor getInstance(Frame parent) {
        if (instance == null) {
            instance = new DialogMemoryMonitor(parent);
        }
        return instance;
    }

    private void update() {
        Runtime rt = Runtime.getRuntime();
        jLabelMax.setText("Maximum: " + String.format("%,d", rt.maxMemory() / 1024) + " KB");
        jLabelTotal.setText("Allocated: " + String.format("%,d", rt.totalMemory() / 1024) + " KB");
        // Used is allocated minus free; e.g. 262,144 KB allocated with 200,000 KB free shows
        // 62,144 KB, with the byte counts truncated by the division by 1024.
        jLabelUsed.setText("Used: " + String.format("%,d", (rt.totalMemory() - rt.freeMemory()) / 1024) + " KB");
    }
}
