package rensaza;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Shown while a background task runs: a message and a busy bar. The task calls setComplete when
 * it succeeds and the caller disposes the dialog when the task ends; the dialog cannot be closed
 * by the user meanwhile. Afterwards isTaskComplete tells whether the task succeeded.
 */
public class DialogProcessing extends JDialog {

    private final JLabel jLabelMessage = new JLabel("Processing...");
    /**
     * Volatile because the task thread sets it while another thread reads it.
     */
    private volatile boolean complete = false;

    public DialogProcessing(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle("Processing");
        // The user cannot close it; only the caller's dispose ends it.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        jLabelMessage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(jLabelMessage, BorderLayout.CENTER);
        getContentPane().add(bar, BorderLayout.SOUTH);
        setSize(320, 100);
    }

    /** May be called from any thread. */
    public void setMessage(String message) {
        // The label is changed on the event dispatch thread, as Swing components require.
        SwingUtilities.invokeLater(() -> jLabelMessage.setText(message));
    }

    public void setComplete() {
        complete = true;
    }

    public boolean isTaskComplete() {
        return complete;
    }
}
