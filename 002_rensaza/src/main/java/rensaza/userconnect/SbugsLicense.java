/*
 * Holds one RLM licence checkout for the running application and answers questions about it.
 * initLicense must run before any accessor that reads the licence or handle, because getInstance
 * returns null until it does. getRlmLicence opens the handle and checks out the product licence
 * and a "support" licence, whose customers must match. It exits the process on any failure.
 * checkRLMlicense is the health check: for a served licence it tolerates missed server heartbeats
 * for up to an hour, then checks the licence in and checks it out again.
 */
package rensaza.userconnect;

import com.reprisesoftware.rlm.RlmAvailableProduct;
import com.reprisesoftware.rlm.RlmException;
import com.reprisesoftware.rlm.RlmHandle;
import com.reprisesoftware.rlm.RlmLicense;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

import rensaza.DialogLicenceCheck;
import rensaza.FrameRensaza;

import util.SB;
import util.SBException;

public class SbugsLicense {

    public static final String LIC_FAIL_STRING = "StrataBugs licence no longer available.";
    // seconds
    private static final long LICENSE_MAX_TIMEOUT = 60 * 60;
    private static final String PRODUCT = "stratabugs";
    private static final String VERSION = "2.1";
    private static final int COUNT = 1;

    /**
     * Set by initLicense and replaced each time it is called.
     */
    private static SbugsLicense sbugsLicense;
    private RlmHandle handle = null;
    private RlmLicense license = null;
    /**
     * Becomes true once the licence reports a non-empty server, and nothing resets it to false.
     */
    private boolean licenseIsServed = false;
    /**
     * Time of the first missed heartbeat in the current run of misses; it is null whenever the
     * last check was healthy.
     */
    private Date licenseBeatfailure = null;

    private SbugsLicense() {
    }

    public static SbugsLicense getInstance() {
        return sbugsLicense;
    }

    public static String getVersion() {
        return VERSION;
    }

    static String getProduct() {
        return PRODUCT;
    }

    static void initLicense() {
        sbugsLicense =  new SbugsLicense();
        sbugsLicense.getRlmLicence();
    }

    private void getRlmLicence() {
        String licFileMsg = "";

        try {
            // On Windows, when the command line names the application jar, the code only checks
            // that the DLL file exists in the working directory. Otherwise it loads the native
            // library from the library path, and a failure ends in the UnsatisfiedLinkError
            // branch.
            if (FrameRensaza.isWindowsPlatform()) {
                final String cmd = System.getProperty("sun.java.command");
                if (cmd.contains("rensaza2_1.jar")) {
                    File fxx = new File("sx32w.dll");
                    if (!fxx.exists()) {
                        System.out.println("Warning: no sx32w.dll - Sentinel disabled");
                    }
                } else {
                    System.loadLibrary("sx32w");
                }
            } 

            handle = new RlmHandle(".", "", "");
            if (handle == null) {
                System.out.println("Null handle returned from RLMHandle");
                System.exit(1);
            }

        } catch (UnsatisfiedLinkError e) {
            JOptionPane.showMessageDialog(null, "Cannot load RLM library: " + e.getMessage(), "StrataBugs", JOptionPane.ERROR_MESSAGE);
            System.out.println(e.getMessage());
            System.exit(1);
        } catch (RlmException e) {
            JOptionPane.showMessageDialog(null, "Error fetching licence handle: " + e.getMessage(), "StrataBugs", JOptionPane.ERROR_MESSAGE);
            System.out.println(e.getMessage());
            System.exit(1);
        }

        try {
            license = new RlmLicense(handle, PRODUCT, VERSION, COUNT);

            // This second checkout is for the "support" product. Its customer must equal the main
            // licence's customer, or the process exits.
            RlmLicense maintenanceLevel = new RlmLicense(handle, "support", "2020", COUNT);
            if (!license.getCustomer().equals(maintenanceLevel.getCustomer())) {
                String msg = "Error in licence file: 'support' customer does not match 'stratabugs' customer";
                JOptionPane.showMessageDialog(null, msg, "StrataBugs", JOptionPane.ERROR_MESSAGE);
                System.exit(1);
            }
            System.out.println("License expiration date: " + license.getExpiration());
            System.out.println("Maximum share: " + license.getMaxShare());

            System.out.println("License is roaming: " + license.isRoaming());
            System.out.println("Licence host: " + license.getHostID());

        } catch (RlmException e) {
            // On checkout failure, the two host ID lists are joined for the dialog as "a b / c d
            // ". For example, lists {"x"} and {"y","z"} give "x / y z "; the slash is added only
            // when the first list produced text.
            String hostID = "";
            String[] hostIDs = handle.getAllHostIDs(1);
            for (String s : hostIDs) {
                hostID += s;
                hostID += " ";
            }
            hostIDs = handle.getAllHostIDs(3);
            if (hostID.length() > 0) {
                hostID += "/ ";
            }
            for (String s : hostIDs) {
                hostID += s;
                hostID += " ";
            }

            e.printStackTrace();
            DialogLicenceCheck dialog = new DialogLicenceCheck(null, true, e.getMessage(), hostID);
            SB.centreDialog(dialog);
            dialog.setVisible(true);
            System.out.println(e.getMessage());
            System.exit(1);
        }
    }

    public static boolean checkRLMlicense() {
        return getInstance().checkInstanceRLMlicence();
    }

    /**
     * Health 0 clears any recorded miss and returns true. For a licence that is not served, any
     * other health returns false. For a served licence, the first miss records its time and still
     * returns true. Later misses also return true, and only once more than LICENSE_MAX_TIMEOUT has
     * passed since that first miss is the licence re-checked out. For example, misses at t, t+30
     * min and t+61 min log, log, then re-check out.
     */
    private boolean checkInstanceRLMlicence() {
        try {
            if (license.getServer() != null && !license.getServer().isEmpty()) {
                System.out.println("License server: " + license.getServer());
                licenseIsServed = true;
            }

            if (license.getAttrHealth() == 0) {
                licenseBeatfailure = null;
                return true;
            } else if (!licenseIsServed) {
                return false;
            } else {
                if (licenseBeatfailure == null) {
                    licenseBeatfailure = new Date();
                    System.out.println("Missed licence check from server at: " + licenseBeatfailure);
                } else {
                    // The timeout is in seconds, so it is scaled by 1000 to compare against
                    // millisecond clock times.
                    if (licenseBeatfailure.getTime() < System.currentTimeMillis() - 1000 * LICENSE_MAX_TIMEOUT) {
                        licenseBeatfailure = null;
                        license.checkin();
                        // Reuses this instance and replaces its handle and license fields. A
                        // failed checkout here exits the process, just as it does at startup.
                        getRlmLicence();
                    } else {
                        System.out.println("Missed further licence check from server at: " + new Date());
                    }
                }
                return true;
            }
        } catch (RlmException rlmx) {
            JOptionPane.showMessageDialog(null, "Exception when checking RLM licence: " +
                    rlmx.toString(), "StrataBugs", JOptionPane.INFORMATION_MESSAGE);

            rlmx.printStackTrace();
            return false;
        }
    }

    public static void checkExit() {
        getInstance().license.checkin();
        getInstance().handle.close();
    }

    /**
     * Counts only 1 to 29 days remaining as close to expiry; zero or a negative count returns
     * false.
     */
    public static boolean isCloseToExpiry() {
        return (getInstance().license.daysToExpiration() > 0 && getInstance().license.daysToExpiration() < 30);
    }

    public static int getDaysToExpiration() {
        return getInstance().license.daysToExpiration();
    }

    public static String getExpiration() {
        return getInstance().license.getExpiration();
    }

    public static boolean isRoaming() {
        return getInstance().license.isRoaming();
    }

    /**
     * Roaming requires positive maximum roam days, a positive roam count, and the issuer
     * "user_roam" compared ignoring case.
     */
    public static boolean canRoam() {
        return (getInstance().license.getMaxRoam() > 0 &&
                getInstance().license.getMaxRoamCount() > 0 &&
                getInstance().license.getIssuer().equalsIgnoreCase("user_roam"));
    }

    /**
     * Takes the first available product that matches the name and version. A null or empty list
     * throws SBException.
     */
    public static int getMaxRoamDays() throws SBException {
        Vector vec = getInstance().handle.getAvailableProducts(PRODUCT, VERSION);
        RlmAvailableProduct rlmProduct;
        if (vec != null && !vec.isEmpty()) {
            rlmProduct = (RlmAvailableProduct) vec.get(0);
            return rlmProduct.getMaxRoam();
        } else {
            throw new SBException("Cannot find roaming license in DialogRLMRoam");
        }
    }

    public static String getCustomer() {
        return getInstance().license.getCustomer();
    }

    /**
     * Licence types 2 and 4 count as demo; every other type does not.
     */
    public static boolean isDemoLicense() {
        int type = getInstance().license.getType();
        switch (type) {
            case 2:
            case 4:
                return true;
            default:
                return false;
        }
    }

    /**
     * A host ID with the prefix tested below becomes "dongle", and a null or empty one becomes
     * "server". Any other value is returned unchanged.
     */
    public static String getHostType() {
        String hostID = getInstance().license.getHostID();
        if (hostID != null && hostID.startsWith("SENTINEL")) {
            hostID = "dongle";
        } else {
            if (hostID == null || hostID.isEmpty()) {
                hostID = "server";
            }
        } 
        return hostID;
    }

    /**
     * Checks the licence in, then starts a separate Java process from the application jar, with
     * RLM_ROAM set to the requested day count. The child inherits a copy of this process's
     * environment plus that variable. It is not waited on, and its failures are not seen here.
     */
    public static void roamLicense(String nDays) throws IOException {
        getInstance().license.checkin();

        String[] commands = new String[]{
            "java", "-cp", "rensaza2_1.jar", "rensaza.userconnect.DialogRLMRoamExec"};

        ProcessBuilder pb = new ProcessBuilder(commands);

        Map<String, String> env = pb.environment();
        env.put("RLM_ROAM", nDays);
        pb.start();

    }
}
