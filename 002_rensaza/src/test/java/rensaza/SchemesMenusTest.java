package rensaza;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Smoke test of the schemes window: every menu item, then every button and tab of the windows
 * they open (schemes, their plot chart), run in turn with each dialog cancelled or closed, faults
 * none.
 */
public class SchemesMenusTest {

    @Test
    public void everyMenuItemTabAndButtonRunsWithoutFault() throws Exception {
        try (MenuSmoke smoke = new MenuSmoke()) {
            // A one-element array lets the lambda hand the frame built on the event thread back to
            // the test.
            FrameInterpretations[] frame = new FrameInterpretations[1];
            SwingUtilities.invokeAndWait(() -> {
                frame[0] = new FrameInterpretations(smoke.controlPanel, smoke.db, smoke.project);
                frame[0].setVisible(true);
            });
            smoke.click(MenuSmoke.items(frame[0].getJMenuBar()), "Exit", "Close active window");
            // the schemes of all types listed
            InternalFrameIGDSchemes schemes = SharedDialogsTest.find(frame[0].getContentPane(), InternalFrameIGDSchemes.class).get(0);
            smoke.run("all types", () -> SharedDialogsTest.find(schemes, JComboBox.class).get(0).setSelectedIndex(1));
            // the scheme plotted on a new panel template
            smoke.answer = MenuSmoke.reply("No global panel template", JOptionPane.YES_OPTION);
            smoke.explore(frame[0].getContentPane(), new HashSet<>(), "Close");
            smoke.dialogs.forEach(System.out::println);
            // The faults, one per line, are the failure message, so a failing run lists every one
            // of them.
            assertEquals(String.join("\n", smoke.faults), 0, smoke.faults.size());
        }
    }
}
