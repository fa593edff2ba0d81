/*
 * Each test that needs data logs in through TestDb.login, builds its dialog with no owner window,
 * drives it directly or through helpers from the other test classes, and checks rows read back
 * over JDBC or cells of the dialog's table. The refresh test reaches the private singleton and
 * timer of RefreshHelper by reflection. The text size test runs one menu item through MenuSmoke
 * and reads the message texts it recorded.
 */
package rensaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Test;

import rensaza.refresh.RefreshHelper;
import rensaza.userconnect.RegistryPreferencesGetter;

import model2_1.SBdb;
import model2_1.TestDb;
import model2_1.Userdef;
import model2_1.api.Discipline;

import util.SBPermissionException;

/**
 * Control panel Config and Tools jobs: the refresh rate, text sizes, copying a database, and the audit trail.
 */
public class ControlPanelToolsTest {

    @Test
    public void copyDatabaseReplacesTheTemplateRows() throws Exception {
        SBdb db = TestDb.login();
        db.addProject("North Sea");
        db.addUser("AB", "A Biostratigrapher", "", Discipline.PALY, Color.blue, "", 0);
        db.commit();
        // A second login supplies the target session the dialog copies into.
        SBdb newDB = TestDb.login();
        DialogCopyDatabase dialog = new DialogCopyDatabase(null, true, db, newDB);
        // The template's first user and settings are there already.
        assertTrue(dialog.getFilledTables().contains("USERDEF"));
        // The listener discards progress; afterwards the target must hold the source's project and
        // exactly two users.
        dialog.copyTables(l -> { }, true);
        try (ResultSet rs = newDB.getDatabase().createStatement().executeQuery("SELECT name FROM SBWLLST")) {
            assertTrue(rs.next());
            assertEquals("North Sea", rs.getString(1));
        }
        // Sorted by abbreviation, the two rows expected are AB and then the test user, with
        // nothing further.
        try (ResultSet rs = newDB.getDatabase().createStatement().executeQuery("SELECT abr FROM USERDEF ORDER BY abr")) {
            assertTrue(rs.next());
            assertEquals("AB", rs.getString(1));
            assertTrue(rs.next());
            assertEquals(TestDb.USER, rs.getString(1));
            assertFalse(rs.next());
        }
        db.close();
        newDB.close();
    }

    @Test
    public void auditTrailListsRecordedChanges() throws Exception {
        SBdb db = TestDb.login();
        // One audit entry is committed so a Search in a fresh dialog can read it back.
        db.updateAuditTrail("ANALYSES", new String[]{"DELETE 3 from Well A [12]"});
        db.commit();
        DialogAuditTrail dialog = new DialogAuditTrail(null, true, db);
        JTable[] table = new JTable[1];
        // The row count is read straight after this task, so clicking Search must fill the table
        // within this one event-thread run.
        SwingUtilities.invokeAndWait(() -> {
            for (java.awt.Component c : SharedDialogsTest.find(dialog.getContentPane(), java.awt.Component.class)) {
                if (c instanceof JButton && "Search".equals(((JButton) c).getText())) {
                    ((JButton) c).doClick();
                } else if (c instanceof JTable) {
                    table[0] = (JTable) c;
                }
            }
        });
        assertEquals(1, table[0].getRowCount());
        // Column 1 holds the user abbreviation and column 3 the recorded text.
        assertEquals(TestDb.USER, table[0].getValueAt(0, 1));
        assertEquals("DELETE 3 from Well A [12]", table[0].getValueAt(0, 3));
        db.close();
    }

    @Test
    public void savedQueryResultsKeepEachTitleOverItsColumnAfterAColumnIsDragged() throws Exception {
        SBdb db = TestDb.login();
        DialogSQLResults dialog = new DialogSQLResults(null, false, db, "SELECT 1 AS ONE, 2 AS TWO", 30);
        // Moving view column 0 to position 1 shows TWO before ONE, while the model keeps ONE, TWO.
        SharedDialogsTest.find(dialog.getContentPane(), JTable.class).get(0).moveColumn(0, 1);
        File file = new File(Files.createTempDirectory("sql").toFile(), "results.txt");
        // While Save as runs, a file chooser is given the temp file and approved, and any other
        // window is answered OK.
        WellsWindowTest.robot(w -> {
            List<JFileChooser> chooser = SharedDialogsTest.find(WellsWindowTest.content(w), JFileChooser.class);
            if (!chooser.isEmpty()) {
                chooser.get(0).setSelectedFile(file);
                chooser.get(0).approveSelection();
            } else {
                WellsWindowTest.answer(w, JOptionPane.OK_OPTION, new ArrayList<>());
            }
        }, () -> DialogListTest.click(dialog.getContentPane(), "Save as..."));
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals("TWO\tONE\t", lines.get(2));
        assertEquals("2\t1", lines.get(4));
        dialog.dispose();
        db.close();
    }

    /** A user who is not a super user may query, but no other statement runs, whatever its keyword. */
    @Test
    public void onlyQueriesRunForAUserWhoIsNotASuperUser() throws Exception {
        SBdb db = TestDb.login();
        Userdef user = db.getUser();
        // The final argument 3 is the level written back; the rest of the test expects it to leave
        // the user without super user rights.
        user.update(user.getAbr(), user.getName(), user.getSysName(), user.getDiscipline(), user.getColour(), user.getPwd(), 3);
        db.commit();
        DialogSQLResults query = new DialogSQLResults(null, false, db, "SELECT 1 AS ONE", 30);
        assertEquals(1, SharedDialogsTest.find(query.getContentPane(), JTable.class).get(0).getRowCount());
        query.dispose();
        try {
            // Building the dialog runs the statement, so a refused statement throws from the
            // constructor.
            new DialogSQLResults(null, false, db, "CREATE TABLE NOTES (ID INT)", 30);
            fail("the statement ran");
        } catch (SBPermissionException e) {
            assertEquals("You must be a super user to use the expression 'create'.", e.getMessage());
        }
        // No NOTES table may exist afterwards, proving the refused statement did not run.
        try (ResultSet rs = db.getDatabase().getMetaData().getTables(null, null, "NOTES", null)) {
            assertFalse(rs.next());
        }
        db.close();
    }

    @Test
    public void newRefreshRateStopsTheOldTimer() throws Exception {
        JLabel label = new JLabel();
        // The timer is only reachable through the private singleton, so both fields are opened by
        // reflection.
        Field helper = RefreshHelper.class.getDeclaredField("helperInstance");
        Field timer = RefreshHelper.class.getDeclaredField("timer");
        helper.setAccessible(true);
        timer.setAccessible(true);
        RefreshHelper.setRefreshInterval(60000);
        SwingUtilities.invokeAndWait(() -> RefreshHelper.startRefresh(label));
        Timer old = (Timer) timer.get(helper.get(null));
        // A second start with the same label must replace the timer and stop the one captured
        // before.
        SwingUtilities.invokeAndWait(() -> RefreshHelper.startRefresh(label));
        assertFalse(old.isRunning());
        RefreshHelper.stopRefresh();
    }

    @Test(timeout = 300000)
    public void systemTextSizesAreKeptForTheNextStart() throws Exception {
        try (MenuSmoke smoke = new MenuSmoke()) {
            smoke.click(MenuSmoke.items(smoke.controlPanel.getJMenuBar()).stream()
                    .filter(i -> "Use system sizes".equals(i.getText())).collect(Collectors.toList()));
            // The recorded texts are joined into the failure message so a miss shows what
            // appeared.
            assertTrue(String.join("\n", smoke.dialogs), smoke.dialogs.stream().anyMatch(d -> d.endsWith("Restart StrataBugs to see changes.")));
            // Read with a default of true, the stored preference must now be false.
            assertFalse(RegistryPreferencesGetter.getGuiResizePreference(true));
        }
    }
}
