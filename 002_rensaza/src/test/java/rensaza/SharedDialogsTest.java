/*
 * Tests for the shared well, permission and event dialogs. Each test logs into a test database,
 * adds and commits rows, and builds a dialog with no owner window. It then finds the dialog's
 * components with find, drives them by setting values and clicking buttons, and checks the
 * dialog's result fields and the stored state.
 */
package rensaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.TestDb;
import model2_1.Userdef;
import model2_1.Well;
import model2_1.WellHeader;
import model2_1.api.Discipline;

import util.SBException;

/**
 * The shared selection and editing dialogs on a database: what they find, return and store.
 */
public class SharedDialogsTest {

    /** The components of a type in c, in layout order. */
    static <T extends Component> List<T> find(Container c, Class<T> type) {
        // The walk is depth first, and each child is added before its own descendants, so the list
        // follows layout order. That is why the tests can pick components by index, as with get(0)
        // or get(1).
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            // JComponent extends Container, so panels, scroll panes and viewports are searched
            // into. A matching component is still searched for matches nested inside it.
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    @Test
    public void wellSearchMatchesPatternsAndReturnsTheChosenWells() throws Exception {
        SBdb db = TestDb.login();
        Well alpha = db.addWell("A1", new WellHeader("Alpha 1", "A1", 'W', 'M'));
        db.addWell("B2", new WellHeader("Beta 2", "B2", 'W', 'M'));
        db.commit();

        // The last argument is a search pattern applied when the dialog is built. Of the two
        // wells, only one row is left, so no Search click is needed.
        DialogSelectWell dialog = new DialogSelectWell((Window) null, false, db, true, "a%");
        JTable table = find(dialog.getContentPane(), JTable.class).get(0);
        assertEquals(1, table.getRowCount());
        // With one row, selecting all selects Alpha. OK then fills both the selection list and
        // getSelected with it.
        table.selectAll();
        DialogListTest.click(dialog.getContentPane(), "OK");
        assertEquals(Collections.singletonList(alpha), dialog.selection);
        assertEquals(alpha, dialog.getSelected());
    }

    @Test
    public void firstWellSearchOnANewDatabaseFindsEveryWell() throws Exception {
        SBdb db = TestDb.login();
        db.addWell("A1", new WellHeader("Alpha 1", "A1", 'W', 'M'));
        db.commit();
        // No pattern is given here, so the table starts empty until a search is run.
        DialogSelectWell dialog = new DialogSelectWell((Window) null, false, db, true);
        // The robot answers the window that the Search click brings up with OK and an empty list.
        // After that, the table must hold the one committed well.
        WellsWindowTest.robot(w -> WellsWindowTest.answer(w, JOptionPane.OK_OPTION, new ArrayList<>()),
                () -> DialogListTest.click(dialog.getContentPane(), "Search"));
        assertEquals(1, find(dialog.getContentPane(), JTable.class).get(0).getRowCount());
    }

    @Test
    public void permissionsLockAnObjectToTheSelectedUsers() throws Exception {
        SBdb db = TestDb.login();
        Userdef user = db.addUser("US", "User", "", Discipline.MICRO, Color.black, "US", 3);
        db.addUser("RO", "Reader", "", Discipline.MICRO, Color.black, "RO", 1);
        Well well = db.addWell("W1", new WellHeader("Well 1", "W1", 'W', 'M'));
        db.commit();

        DialogPermissions dialog = new DialogPermissions((Window) null, false, db, well, null);
        // The second radio button locks the object and the first opens it, as the acm values of 1
        // and 0 asserted below show.
        find(dialog.getContentPane(), JRadioButton.class).get(1).doClick();
        JList<?> users = find(dialog.getContentPane(), JList.class).get(0);
        // The user is found by abbreviation, not by a fixed index, so the test does not depend on
        // how the list is ordered.
        for (int i = 0; i < users.getModel().getSize(); i++) {
            if (((Userdef) users.getModel().getElementAt(i)).getAbr().equals("US")) {
                users.setSelectedIndex(i);
            }
        }
        DialogListTest.click(dialog.getContentPane(), "OK");
        assertTrue(dialog.isOK());
        // Locking sets acm to 1, and the ACL holds only the id of the selected user, not the
        // reader's.
        assertEquals(1, well.getAcm());
        assertEquals(Collections.singleton(user.getUsrID()), well.getACL(db));

        // Opening it again as open drops the list.
        dialog = new DialogPermissions((Window) null, false, db, well, null);
        find(dialog.getContentPane(), JRadioButton.class).get(0).doClick();
        DialogListTest.click(dialog.getContentPane(), "OK");
        assertEquals(0, well.getAcm());
        assertTrue(well.getACL(db).isEmpty());

        // A user who may not change the object may not change its permissions.
        SBdb reader = new SBdb();
        // A second session opens the same H2 database. The "jdbc:h2:" prefix is cut from the JDBC
        // URL because connect takes the rest of it.
        reader.connect("h2", db.getDatabase().getMetaData().getURL().substring("jdbc:h2:".length()), "", "", "");
        reader.login("RO", "RO");
        // The reader was added at level 1 against the user's 3. Building the dialog for this
        // session must throw SBException before any change is made.
        try {
            new DialogPermissions((Window) null, false, reader, well, null);
            fail("a reader changed permissions");
        } catch (SBException expected) {
        }
    }

    @Test
    public void eventDialogAddsAndEditsDictionaryEvents() throws Exception {
        SBdb db = TestDb.login();
        // A null event makes the dialog add a new dictionary event, named from its first text
        // field.
        DialogEvent add = new DialogEvent((Window) null, false, db, null, null);
        find(add.getContentPane(), JTextField.class).get(0).setText("LO Alpha");
        DialogListTest.click(add.getContentPane(), "OK");
        SBEvent event = add.sbEvent;
        assertTrue(db.getSBEvents(true).stream().anyMatch(e -> e.getName().equals("LO Alpha")));
        // An event added without the Single button is not single.
        assertFalse(event.isSingle());

        DialogEvent edit = new DialogEvent((Window) null, false, db, event, null);
        find(edit.getContentPane(), JTextField.class).get(0).setText("Ash");
        // Single is clicked before OK, so the renamed event is stored as single.
        DialogListTest.click(edit.getContentPane(), "Single");
        DialogListTest.click(edit.getContentPane(), "OK");
        assertTrue(edit.isOK());
        assertEquals("Ash", event.getName());
        assertTrue(db.getSBEvents(true).stream().anyMatch(e -> e.getName().equals("Ash") && e.isSingle()));
    }

    @Test
    public void eventSearchMatchesNamesWithWildcardsIgnoringCase() throws Exception {
        SBdb db = TestDb.login();
        for (String name : Arrays.asList("LO Alpha", "FO alphina", "Beta")) {
            db.addSBEvent(new SBEvent.Builder().name(name));
        }
        db.commit();
        // In the LIKE pattern, % is any run of characters and _ is exactly one. Ignoring case, "LO
        // Alpha" matches with the trailing 'a' and "FO alphina" with the 'i', while "Beta" has no
        // "alph" and is left out.
        DialogSelectEvent dialog = new DialogSelectEvent((Window) null, false, db, null, "%ALPH_%");
        JList<?> list = find(dialog.getContentPane(), JList.class).get(0);
        assertEquals(2, list.getModel().getSize());
        // "LO Alpha" is the second of the two listed events, so index 1 selects it.
        list.setSelectedIndex(1);
        DialogListTest.click(dialog.getContentPane(), "OK");
        assertEquals("LO Alpha", dialog.selection.getName());
    }
}
