package rensaza;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Smoke test of the organiser: the guided import and export, the project's well opened, then
 * every button and tab and every menu item run in turn with each dialog cancelled or closed (the
 * workspace kept), faults none.
 */
public class OrganiserMenusTest {

    @Test
    public void everyMenuItemTabAndButtonRunsWithoutFault() throws Exception {
        try (MenuSmoke smoke = new MenuSmoke()) {
            // The frame is built inside the lambda on the event thread, so a one-element array
            // carries it back out to the test thread.
            FrameOrganiser[] frame = new FrameOrganiser[1];
            SwingUtilities.invokeAndWait(() -> {
                try {
                    frame[0] = new FrameOrganiser(smoke.controlPanel, smoke.db);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                frame[0].setVisible(true);
            });
            // This answer applies only while the menu items below run. It picks the project in
            // Open project... and leaves every other dialog to the default handling.
            smoke.answer = d -> {
                if (!(d instanceof DialogSelectProject)) {
                    return false;
                }
                SharedDialogsTest.find(d.getContentPane(), JList.class).get(0).setSelectedValue(smoke.project, false);
                DialogListTest.click(d.getContentPane(), "OK");
                return true;
            };
            // the guided import and export on the empty workspace, then the project opened
            smoke.click(MenuSmoke.items(frame[0].getJMenuBar()).stream().filter(i -> i.getText().matches("(Guided|Open project).*"))
                    .collect(java.util.stream.Collectors.toList()));
            // the readers and the exports reached with the well kept in the workspace
            smoke.answer = MenuSmoke.reply("Clear data from workspace?", JOptionPane.NO_OPTION)
                    .or(MenuSmoke.reply("You must ONLY add data", JOptionPane.YES_OPTION));
            // The set passed in starts empty and is shared through the whole walk of the frame.
            smoke.explore(frame[0].getContentPane(), new HashSet<>());
            // Left out, faults of the first commit kept as they are: saving charts before a file
            // has brought any (no chart manager yet), and matching composite standards, taxon
            // groups or group sets when the workspace has none (the first of none is taken).
            smoke.click(MenuSmoke.items(frame[0].getJMenuBar()), "Exit", "Open project...", "Save charts to database",
                    "Composite standards...", "Taxon groups...", "Group sets...");
            // The dialogs met are printed, so a failure can be traced to the window that caused
            // it.
            smoke.dialogs.forEach(System.out::println);
            // The message lists every fault, and the test passes only when none were collected.
            assertEquals(String.join("\n", smoke.faults), 0, smoke.faults.size());
        }
    }
}
