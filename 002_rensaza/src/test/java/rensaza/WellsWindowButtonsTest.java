package rensaza;

import static org.junit.Assert.assertEquals;
import static rensaza.ControlPanelMenusTest.clickEach;
import static rensaza.TaxaDialogsTest.all;
import static rensaza.TaxaDialogsTest.first;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollBar;

import org.junit.After;
import org.junit.Test;

import rensaza.userconnect.SbugsSession;

import model2_1.Project;
import model2_1.SBdb;
import model2_1.Well;
import model2_1.WellHeader;

/**
 * Every button of the wells window, clicked in turn with a well of a project selected, as
 * ControlPanelMenusTest walks the control panel.
 */
public class WellsWindowButtonsTest {

    @After
    public void closeWindows() throws Exception {
        ControlPanelMenusTest.closeAll();
    }

    @Test(timeout = 300000)
    public void everyButtonRunsWithoutFault() throws Exception {
        FrameRensaza controlPanel = ControlPanelMenusTest.controlPanel();
        SBdb db = SbugsSession.getDb();
        Well well = db.addWell("W1", new WellHeader("Well One", "W1", 'W', 'M'));
        well.getHeader().setLat(db, 60.5);
        well.getHeader().setLong(db, 2.25);
        Project project = db.addProject("North");
        db.addWellToProject(well, project.getID());
        db.addWellToProject(db.addWell("W2", new WellHeader("Well Two", "W2", 'W', 'M')), project.getID());
        db.commit();
        FrameWells frame = new FrameWells(controlPanel, db);
        frame.setVisible(true);
        first(frame.getContentPane(), JComboBox.class).setSelectedItem(project);
        JList<?> wells = first(frame.getContentPane(), JList.class);
        List<AbstractButton> items = all(frame.getContentPane(), AbstractButton.class);
        items.removeIf(b -> !(b instanceof JButton) || b.getParent() instanceof JComboBox || b.getParent() instanceof JScrollBar);
        // Closing, then taking one well out of the project and deleting the other, come last.
        items.sort(Comparator.comparing(b -> Arrays.asList("Delete", "Remove", "Close").contains(b.getText())));
        clickEach(items, () -> {
            if (wells.getSelectedIndex() < 0 && wells.getModel().getSize() > 0) {
                wells.setSelectedIndex(0);
            }
        }, d -> false, Collections.singleton("Help..."), new HashSet<>(Arrays.asList("Add...", "Select...")));
        // Remove took the first well out of the project; the question of deleting the other was closed.
        assertEquals(1, db.getnWells(project.getID()));
    }
}
