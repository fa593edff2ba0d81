package rensaza;

import static org.junit.Assert.assertEquals;

import javax.swing.text.JTextComponent;

import org.junit.Test;

import rensaza.userconnect.DialogConnect;
import rensaza.userconnect.DialogSBLogin;
import rensaza.userconnect.SbugsSession;

import model2_1.TestDb;

/**
 * Every menu item of the control panel but Exit, clicked in turn on a session to a test database
 * while a stand-in user answers Yes to every message box and cancels or closes whatever else each
 * opens: none may meet a fault, and after Change database the user is still logged in.
 */
public class ControlPanelMenusTest {

    @Test(timeout = 300000)
    public void everyMenuItemRunsWithoutFault() throws Exception {
        try (MenuSmoke smoke = new MenuSmoke(false)) {
            smoke.answer = d -> {
                // Change database connects again to the same database (copying to it is refused).
                if (d instanceof DialogSBLogin) {
                    // The password goes into the second text component of the login dialog, and
                    // the first is left as it is.
                    SharedDialogsTest.find(d.getContentPane(), JTextComponent.class).get(1).setText(TestDb.PASSWORD);
                } else if (!(d instanceof DialogConnect)) {
                    // Any dialog other than the login and connect dialogs gets Yes on a message
                    // box without options of its own; anything else is left to the robot.
                    return MenuSmoke.yes(d);
                }
                TaxaDialogsTest.click(d.getContentPane(), "OK");
                return true;
            };
            // Exit is skipped. Every other item is clicked in menu order, and one item's fault
            // does not stop the walk.
            smoke.click(MenuSmoke.items(smoke.controlPanel.getJMenuBar()), "Exit");
            assertEquals(String.join("\n", smoke.faults), 0, smoke.faults.size());
            // The test user is still the session's user after Change database.
            assertEquals(TestDb.USER, SbugsSession.getDb().getUser().getAbr());
        }
    }
}
