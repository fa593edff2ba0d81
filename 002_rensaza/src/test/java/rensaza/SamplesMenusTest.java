package rensaza;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Smoke test of the samples window: every menu item, tab and button of the window on a well with
 * samples and an analysis, run in turn with each dialog cancelled or closed, faults none.
 */
public class SamplesMenusTest {

    @Test
    public void everyMenuItemTabAndButtonRunsWithoutFault() throws Exception {
        try (MenuSmoke smoke = new MenuSmoke()) {
            // A local captured by the lambda must be effectively final, so the frame built on the
            // event thread comes back through this one-element array.
            FrameSamples[] frame = new FrameSamples[1];
            SwingUtilities.invokeAndWait(() -> {
                try {
                    frame[0] = new FrameSamples(smoke.controlPanel, smoke.db, smoke.well, false);
                    frame[0].setVisible(true);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            smoke.explore(frame[0].getContentPane(), new HashSet<>());
            // Exit is clicked last because it closes the window the exploring walked through.
            smoke.click(MenuSmoke.items(frame[0].getJMenuBar()), "Exit");
            smoke.dialogs.forEach(System.out::println);
            // The faults, one per line, form the failure message, so a failing run lists every
            // one.
            assertEquals(String.join("\n", smoke.faults), 0, smoke.faults.size());
        }
    }
}
