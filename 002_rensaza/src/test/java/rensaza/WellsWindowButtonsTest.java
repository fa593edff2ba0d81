package rensaza;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollBar;

import org.junit.Test;

import model2_1.SBdb;
import model2_1.WellHeader;

/**
 * Every button of the wells window, clicked in turn with a well of a project selected, as
 * ControlPanelMenusTest walks the control panel; the buttons that check the licence again are
 * refused.
 */
public class WellsWindowButtonsTest {

    /**
     * Passes only if every remaining button runs without adding a fault and the project keeps
     * exactly one well.
     */
    @Test(timeout = 300000)
    public void everyButtonRunsWithoutFault() throws Exception {
        try (MenuSmoke smoke = new MenuSmoke(false)) {
            SBdb db = smoke.db;
            smoke.well.getHeader().setLat(db, 60.5);
            smoke.well.getHeader().setLong(db, 2.25);
            db.addWellToProject(db.addWell("W2", new WellHeader("Well Two", "W2", 'W', 'M')), smoke.project.getID());
            db.commit();
            FrameWells frame = new FrameWells(smoke.controlPanel, db);
            frame.setVisible(true);
            SharedDialogsTest.find(frame.getContentPane(), JComboBox.class).get(0).setSelectedItem(smoke.project);
            List<AbstractButton> items = SharedDialogsTest.find(frame.getContentPane(), AbstractButton.class);
            // The arrow buttons inside combo boxes and scroll bars are JButtons too; they are
            // dropped so only the window's own buttons are clicked.
            items.removeIf(b -> !(b instanceof JButton) || b.getParent() instanceof JComboBox || b.getParent() instanceof JScrollBar);
            // Closing, then taking one well out of the project and deleting the other, come last.
            items.sort(Comparator.comparing(b -> Arrays.asList("Delete", "Remove", "Close").contains(b.getText())));
            // Every question the buttons raise is answered yes.
            smoke.answer = MenuSmoke::yes;
            smoke.licensed.addAll(Arrays.asList("Add...", "Select..."));
            // The project's well is selected again before each click, since a button may leave it
            // unselected.
            smoke.click(items, () -> MenuSmoke.select(frame.getContentPane()));
            assertEquals(String.join("\n", smoke.faults), 0, smoke.faults.size());
            // Remove took the first well out of the project; the question of deleting the other was closed.
            assertEquals(1, db.getnWells(smoke.project.getID()));
        }
    }
}
