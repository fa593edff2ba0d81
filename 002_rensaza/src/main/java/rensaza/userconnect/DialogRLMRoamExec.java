package rensaza.userconnect;

import com.reprisesoftware.rlm.RlmException;
import com.reprisesoftware.rlm.RlmHandle;
import com.reprisesoftware.rlm.RlmLicense;

import javax.swing.JOptionPane;

/**
 * The separate process that SbugsLicense.roamLicense starts once the session's licence is checked
 * in: it checks the licence out again with the roam time that the licence client reads from the
 * RLM_ROAM environment variable, reports the result and ends.
 */
public class DialogRLMRoamExec {

    public static void main(String[] args) {
        // This is read only for the failure message. The licence client reads RLM_ROAM itself when
        // the licence below is checked out.
        String days = System.getenv("RLM_ROAM");
        try {
            RlmHandle handle = new RlmHandle(".", "", "");
            RlmLicense license = new RlmLicense(handle, SbugsLicense.getProduct(), SbugsLicense.getVersion(), 1);
            String msg = license.isRoaming()
                    ? "Licence checked out from the server until: " + license.getExpiration()
                    : "Roaming licence returned to the server.";
            // The licence is checked in and the handle closed before the message, so nothing is
            // held while the dialog waits.
            license.checkin();
            handle.close();
            JOptionPane.showMessageDialog(null, msg, "Licence", JOptionPane.INFORMATION_MESSAGE);
        } catch (RlmException e) {
            JOptionPane.showMessageDialog(null, "Licence roaming (" + days + " days) failed: " + e.getMessage(),
                    "Licence", JOptionPane.ERROR_MESSAGE);
        }
        // Showing a dialog starts the AWT event thread, which would keep the JVM alive without an
        // explicit exit.
        System.exit(0);
    }
}
