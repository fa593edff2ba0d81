/*
 * Holds the one application-wide database session. startSession creates it once and runs the login
 * flow in connect; getDb, getSession and the other static helpers then hand the same SBdb and
 * connection parameters to the rest of the program until endSession commits, closes and clears it.
 * Connecting opens the database with parameters from the connect dialog, checks the schema, may
 * force an Oracle password change, logs the application user in, syncs the licence row and loads
 * stored preferences. The web-services flag is a three-state Boolean kept through Lastval: it is
 * asked for once while unset and changed through setWjsbugs. Static helpers such as getDb,
 * endSession and getConnectionName read the session field, so they need startSession to have run
 * first.
 */
package rensaza.userconnect;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import ixtenix.core.ChartManager;

import rensaza.DialogPasswordChange;
import rensaza.refresh.RefreshHelper;
import rensaza.tools.SBLogger;
import rensaza.util.HelpUtils;

import model2_1.Lastval;
import model2_1.Licence;
import model2_1.SBdb;
import model2_1.SampleType;

import org.h2.jdbc.JdbcSQLException;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.exception.SqlCache;

public class SbugsSession implements ISBSession {

    private static Logger LOGGER = Logger.getLogger(SbugsSession.class.getName());

    private static final String MESSAGE_TITLE = "StrataBugs";
    private static final String WJSBUGS_PREF = "WJSBUGS";

    /**
     * Oracle accounts with fewer than this many days before password expiry get the
     * password-change dialog: 2 days left shows it, 3 does not.
     */
    private static final int DAYS_TO_PASSWORD_EXPIRY = 3;

    /**
     * The single live session; null before startSession and after endSession.
     */
    private static SbugsSession session;

    private SBdb sbdb;
    private ChartManager chartManager;
    private ConnectionParameters parms;
    /**
     * Null means no web-services choice is stored yet, and useWjsbugs asks the user; true or false
     * is the stored choice.
     */
    private Boolean wjsbugs;

    /**
     * Private, so instances come only from startSession.
     */
    private SbugsSession() {
    }

    public static SbugsSession getSession() {
        return session;
    }

    /**
     * Throws NullPointerException if called before startSession or after endSession.
     */
    public static SBdb getDb() {
        return session.sbdb;
    }

    public ChartManager getChartManager() {
        return chartManager;
    }

    public ConnectionParameters getParameters() {
        return parms;
    }

    /**
     * A second call without endSession in between throws IllegalStateException. The field is set
     * before connect runs, so code called during login, such as WebUserUtils using getDb, already
     * sees this session.
     */
    public static void startSession(boolean alwaysShowLoginDialog) {
        if (session != null) {
            throw new IllegalStateException("Session has already started!");
        }
        session = new SbugsSession();
        session.connect(alwaysShowLoginDialog);
    }

    /**
     * Commits pending work before closing. If commit or close throws, the field is not cleared and
     * a later startSession will fail.
     */
    public static void endSession() throws SQLException {
        session.sbdb.commit();
        session.sbdb.close();
        session = null;
    }

    /**
     * Loops until both the database connection and the application login succeed; every way out
     * either breaks after success or exits the JVM. attempts counts database failures: failures
     * with attempts at 0, 1 and 2 are reported and retried, and the fourth failure, with attempts
     * at 3, exits with status 1.
     */
    private void connect(boolean alwaysShowLoginDialog) {
        int attempts = 0;
        boolean silent = false;
        String tablePrefix = null;
        String UID = null;
        String pwd = null;
        boolean saveUID = false;
        Preferences prefRoot = RegistryPreferencesGetter.getPreferences();

        // Silent login needs a caller that does not force the dialog and a set silent-login
        // preference, which the assignment in the condition records in silent. With no stored DSN
        // there is nothing to connect to silently, so the dialog is shown.
        if (!alwaysShowLoginDialog && (silent = RegistryPreferencesGetter.getSilentLogin())) {
            String DSN = prefRoot.get("sbdsn", null);
            if (DSN != null) {
                Preferences pref = prefRoot.node(DSN);
                UID = pref.get("uid", null);
                pwd = pref.get("pwd", null);
            } else {
                silent = false;
            }
        }

        while (true) {
            // A new dialog is built on each pass; when silent it is never shown and only its
            // parameters are used. A null getParms from a shown dialog means cancel, which exits
            // with status 0.
            DialogConnect dialog = new DialogConnect(null, true);
            if (!silent) {
                SB.centreDialog(dialog);
                dialog.setVisible(true);
                if (dialog.getParms() == null) {
                    System.exit(0);
                }
            }
            parms = dialog.getParms();
            try {
                // Rebuilt on each pass, so the objects kept after the loop belong to the
                // successful attempt.
                sbdb = new SBdb();
                chartManager = new ChartManager(sbdb);
                sbdb.connect(parms.getDriverName(), parms.getHostServerName(),
                        parms.getInstanceNameWithSec(), parms.getUID(), parms.getPWD());
                // A connection that cannot read the preferences table is handled like a failed
                // connection, in the retry branch below.
                if (!sbdb.validSchema()) {
                    throw new SBException("Connection successful but schema invalid. (Cannot access PREF_SYSTEM table)");
                }
                if ((sbdb.getDBType() == SBdb.DBType.ORACLE) && (sbdb.getDaysToPwExpiry() < DAYS_TO_PASSWORD_EXPIRY)) {
                    DialogPasswordChange pwdialog = new DialogPasswordChange(null, true, sbdb);
                    pwdialog.setLocationRelativeTo(null);
                    pwdialog.setVisible(true);
                }
            } catch (Exception e) {
                // Any failure turns silent off, so the next pass shows the dialog and the user can
                // correct the settings.
                if (attempts < 3) {
                    silent = false;
                    e.printStackTrace();
                    // An H2 error when a login name was given gets a hint that H2 usually needs no
                    // credentials; a null or empty UID gets the generic message.
                    if (((e) instanceof JdbcSQLException)
                            && !(parms.getUID() == null || parms.getUID().isEmpty())) {
                        JOptionPane.showMessageDialog(null,
                                "Can't connect. A connection login name & password is not usually required for H2\n(Connection error message is: " + " " + e.getMessage() + ")",
                                MESSAGE_TITLE, JOptionPane.ERROR_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(null,
                                "Error getting database connection: " + e.getMessage(),
                                MESSAGE_TITLE, JOptionPane.ERROR_MESSAGE);
                    }
                    attempts++;
                    continue;
                } else {
                    JOptionPane.showMessageDialog(null,
                            "Error getting database connection: " + e.getMessage()
                                    + "\nStrataBugs will exit",
                            MESSAGE_TITLE, JOptionPane.INFORMATION_MESSAGE);
                    System.exit(1);
                }
            }
            // From here on any failure is fatal. SQL errors show the last statement from SqlCache,
            // other exceptions show their message, and then the program exits with status 1.
            try {
                // If a default application user is mapped to the database UID, it logs in
                // automatically even when the dialog was forced, and the silentsblogin preference
                // is removed.
                String abr = sbdb.getDefaultUser(parms.getUID());
                boolean silentsblogon = false;
                if (abr != null) {
                    alwaysShowLoginDialog = false;
                    silentsblogon = true;
                    parms.setSbUID(abr);
                    prefRoot.remove("silentsblogin");
                }
                if (!silentsblogon) {
                    // Otherwise automatic login depends on the stored silent-login preference.
                    silentsblogon = RegistryPreferencesGetter.getSilentSBLogin();
                }
                boolean loggedIn = false;
                // A failed or throwing automatic login falls through to the login dialog; closing
                // that dialog without OK exits with status 0.
                if (!alwaysShowLoginDialog && silentsblogon) {
                    try {
                        loggedIn = sbdb.login(parms.getSbUID(), parms.getSbPwd());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        loggedIn = false;
                    }
                }
                if (!loggedIn) {
                    DialogSBLogin dialog1 = new DialogSBLogin(null, true, parms, sbdb);
                    SB.centreDialog(dialog1);
                    dialog1.setVisible(true);
                    if (!dialog1.isOK()) {
                        System.exit(0);
                    }
                }
                // These run only after login. initSystemProperties must come before useWjsbugs
                // because it loads the stored web-services choice into wjsbugs.
                checkLicenceTable();

                SBLogger.setup();
                initSystemProperties();
                // Passing true shows the prompt when no choice is stored. If the user lookup
                // throws, setWjsbugs(false) switches web services off and stores that in Lastval.
                if (useWjsbugs(true)) {
                    try {
                        WebUserUtils.queryUser(sbdb.getUser(), null);
                    } catch (Exception e) {
                        JOptionPane.showMessageDialog(null,
                                "Error while getting connection: " + e.getMessage()
                                        + "\n" + "Web services are disabled for now. "
                                        + "Check proxy settings and re-enable from the control panel Config menu.",
                                "Error", JOptionPane.ERROR_MESSAGE);
                        e.printStackTrace();
                        this.setWjsbugs(false);
                    }
                }
                Logger logger = Logger.getLogger(SbugsSession.class.getName());
                logger.log(Level.CONFIG, "Database updates for v2.1.1: {0}", sbdb.hasChartBlockWellID());
            } catch (SQLException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null,
                        "Error getting database connection: " + e.getMessage()
                                + "\nSQL: " + SqlCache.getSql(),
                        MESSAGE_TITLE, JOptionPane.ERROR_MESSAGE);
                System.exit(1);
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null,
                        "Error getting database connection: " + e.getMessage(),
                        MESSAGE_TITLE, JOptionPane.ERROR_MESSAGE);
                System.exit(1);
            }
            break;
        }
    }

    /**
     * Splits the customer licence string at its first slash into company and location, and writes
     * both to the database licence row, with a commit, when either differs. "X/Y/Z" gives company
     * X and location "Y/Z". A null or empty string, one with no slash, or one starting with a
     * slash (breakIndex 0) changes nothing.
     */
    private void checkLicenceTable() throws SQLException {
        if (SbugsLicense.getCustomer() != null) {
            String licenseText = SbugsLicense.getCustomer();
            if (licenseText.length() > 0) {
                Licence SBlicence = sbdb.licence;
                int breakIndex = licenseText.indexOf('/');
                if (breakIndex > 0) {
                    String rlmCompany = licenseText.substring(0, breakIndex);
                    String rlmLocation = licenseText.substring(breakIndex + 1);
                    if (!SBlicence.getCompany().equals(rlmCompany)
                            || !SBlicence.getLocation().equals(rlmLocation)) {
                        SBlicence.setLicence(rlmCompany, rlmLocation);
                        sbdb.commit();
                    }
                }
            }
        }
    }

    public static String getConnectionName() {
        return session.parms.getName();
    }

    /**
     * Launches the external chart program only on Windows and only when sbchart.exe exists in the
     * sbchart folder under the working directory; otherwise it tells the user and returns.
     * parentForMessages supplies the dialog title, so it must not be null.
     */
    public static void startSBChart(Frame parentForMessages) throws IOException, SQLException {
        if (!System.getProperty("os.name").toUpperCase().startsWith("WINDOWS")) {
            JOptionPane.showMessageDialog(parentForMessages, "This option is only available on Windows x86 + odbc.",
                    parentForMessages.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        } else if (!new File("./sbchart/sbchart.exe").exists()) {
            JOptionPane.showMessageDialog(parentForMessages, "SBChart module not found in StrataBugs/sbchart folder: " + System.getProperty("user.dir"),
                    parentForMessages.getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        session.openSBChart(parentForMessages);
    }

    private void openSBChart(Frame parentForMessages) throws IOException, SQLException {
        String chartHostName;
        // Chooses the host for the chart program. With no chart-specific name, an odbc connection
        // reuses its own host name; other drivers need a chart name set, or an error is shown and
        // nothing is launched.
        if ((parms.getSbchartODBC() == null) && parms.getDriverName().equals("odbc")) {
            chartHostName = parms.getHostName();
        } else if ((parms.getSbchartODBC() == null) || (parms.getSbchartODBC().length() <= 0)) {
            JOptionPane.showMessageDialog(parentForMessages, "SBChart driver name not specified in connection settings",
                    parentForMessages.getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        } else {
            chartHostName = parms.getSbchartODBC();
        }
        // Builds a space-separated line of KEY=value pairs. A null value leaves the key with an
        // empty value, for example " UID=" when no UID is set.
        String cmd = "./sbchart/sbchart.exe " + SBdb.getHostName(chartHostName);
        cmd += " UID=";
        if (parms.getUID() != null) {
            cmd += parms.getUID();
        }
        cmd += " PWD=";
        if (parms.getPWD() != null) {
            cmd += parms.getPWD();
        }
        cmd += " PFX=";
        // PFX takes the part after the last dot of the instance name, so "db.schema" yields
        // "schema". Without a dot the whole name is used, except for sqlserver, where PFX stays
        // empty.
        if ((parms.getInstanceName() != null) && (parms.getInstanceName().length() > 0)) {
            if (parms.getInstanceName().contains(".")) {
                cmd += parms.getInstanceName().substring(parms.getInstanceName().lastIndexOf('.') + 1);
            } else if (!parms.getDriverName().equalsIgnoreCase("sqlserver")) {
                cmd += parms.getInstanceName();
            }
        }
        cmd += " SID=" + parms.getSbUID();
        cmd += " SPD=" + parms.getSbPwd();
        // startPgServer is called only for H2 connections whose host name lacks the tcp: prefix.
        if ((sbdb.getDBType() == SBdb.DBType.H2) && !parms.getHostName().startsWith("tcp:")) {
            sbdb.startPgServer();
        }
        // The process runs inside the sbchart folder, which is why getLicenceEnv prefixes licence
        // paths with "..". A null environment from getLicenceEnv makes exec inherit the current
        // one.
        Runtime.getRuntime().exec(cmd, getLicenceEnv(), new File("./sbchart"));
    }

    /**
     * When the licence variable is unset, joins every .lic file in the working directory into one
     * RLM_LICENSE entry with the path separator, so a.lic and b.lic on Windows give
     * RLM_LICENSE=..\a.lic;..\b.lic. That entry is returned first, followed by a copy of the
     * current environment. Returns null if the variable is already set or there is no .lic file.
     */
    private String[] getLicenceEnv() {
        String[] env = null;
        if (System.getenv("RLM_LICENSE") == null) {
            String rlmLicEnv = null;
            File dir = new File(".");
            for (File f : dir.listFiles()) {
                if (f.isFile() && f.getName().endsWith(".lic")) {
                    if (rlmLicEnv == null) {
                        rlmLicEnv = "RLM_LICENSE=";
                    } else {
                        rlmLicEnv += File.pathSeparator;
                    }
                    rlmLicEnv += ".." + File.separator + f.getName();
                }
            }
            if (rlmLicEnv != null) {
                Map<String, String> envmap = System.getenv();
                // One extra slot holds the licence entry ahead of the inherited variables.
                env = new String[envmap.size() + 1];
                int nEnv = 0;
                env[nEnv++] = rlmLicEnv;
                for (String envName : envmap.keySet()) {
                    env[nEnv++] = envName + "=" + envmap.get(envName);
                }
            }
        }
        return env;
    }

    /**
     * Reconnects the existing SBdb with the stored parameters; failures are printed and reported
     * as false instead of thrown.
     */
    public static boolean attemptReconnection() {
        try {
            ConnectionParameters parms = session.parms;
            return session.sbdb.connect(parms.getDriverName(), parms.getHostServerName(),
                    parms.getInstanceNameWithSec(), parms.getUID(), parms.getPWD());
        } catch (SQLException | IllegalAccessException | ClassNotFoundException | InstantiationException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static boolean isNetworkError(SQLException ex) {
        return session.sbdb.isNetworkError(ex);
    }

    /**
     * An empty stored web-services value leaves wjsbugs null, so useWjsbugs will ask. DMONITOR is
     * in seconds and is turned into milliseconds, so 30 becomes 30000. A LOGPREC value that
     * SampleType rejects only logs a warning.
     */
    private void initSystemProperties() throws SQLException {
        String wjsbugsPref = Lastval.getString(sbdb, WJSBUGS_PREF);
        if (!wjsbugsPref.isEmpty()) {
            wjsbugs = Boolean.valueOf(wjsbugsPref);
        }

        RefreshHelper.setRefreshInterval(Lastval.getInt(sbdb, "DMONITOR") * 1000);

        try {
            SampleType.setLogDp(Lastval.getInt(sbdb, "LOGPREC"));
        } catch (InvalidFieldException e) {
            LOGGER.warning("Could not set log sample precision");
        }
    }

    public boolean useWjsbugs() {
        return useWjsbugs(false);
    }

    /**
     * Returns the stored choice. If none is stored, it repeats a four-button prompt until Allow,
     * Decline or an accepted proxy dialog decides it; About opens a help page and closing the
     * prompt both loop back. The answer is written to Lastval and committed, and it stays in
     * memory for the session even if storing fails.
     */
    public boolean useWjsbugs(boolean showMessage) {
        if (wjsbugs == null) {
            Boolean useWjsbugs = null;
            while (useWjsbugs == null) {
                Object[] buttons = new String[]{"Allow", "Decline", "About...", "Proxy Settings..."};
                int opt = JOptionPane.showOptionDialog(null,
                        "StrataBugs would like to access StrataData Web Services.",
                        MESSAGE_TITLE,
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        buttons,
                        null);
                switch (opt) {
                    case 0:
                        useWjsbugs = true;
                        break;
                    case 1:
                        useWjsbugs = false;
                        break;
                    case 2:
                        HelpUtils.openBlog("2016/11/14/wjsbugs-user/");
                        break;
                    case 3:
                        DialogProxySettings dialog = new DialogProxySettings(null, RegistryPreferencesGetter.getProxySettings());
                        SB.centreDialog(dialog);
                        dialog.setVisible(true);
                        if (dialog.isOK()) {
                            RegistryPreferencesGetter.putProxySettings(dialog.getProxySettings());
                            useWjsbugs = true;
                        }
                        break;
                }
            }
            try {
                Lastval.putString(getDb(), WJSBUGS_PREF, Boolean.toString(useWjsbugs));
                getDb().commit();
            } catch (SQLException e) {
                wjsbugs = false;
            }
            wjsbugs = useWjsbugs;
        }
        return Boolean.TRUE.equals(wjsbugs);
    }

    /**
     * Enabling web services from a different value needs a live service client, or
     * UserServiceNotAvailableException is thrown. Otherwise the value is stored in memory and in
     * Lastval, then committed.
     */
    public void setWjsbugs(boolean useWjsbugs) throws SQLException, UserServiceNotAvailableException {
        if (wjsbugs != useWjsbugs && useWjsbugs && !WebUserUtils.hasConnection()) {
            throw new UserServiceNotAvailableException();
        }
        wjsbugs = useWjsbugs;
        Lastval.putString(sbdb, WJSBUGS_PREF, Boolean.toString(useWjsbugs));
        sbdb.commit();
    }

    /**
     * Wraps setWjsbugs(false) for callers without checked exceptions. The service exception cannot
     * arise when disabling, so it is rethrown unchecked; a database failure is only printed.
     */
    public void disableWjsbugs() {
        try {
            setWjsbugs(false);
        } catch (UserServiceNotAvailableException ex) {
            throw new IllegalStateException(ex);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * SampleType is updated before the value is stored, so a value it rejects with
     * InvalidFieldException is never saved. No commit is made here.
     */
    public void setLogDp(int dp) throws SQLException, InvalidFieldException {
        SampleType.setLogDp(dp);
        Lastval.putInt(sbdb, "LOGPREC", dp);
    }

    @Override
    public SBdb getDB() {
        return sbdb;
    }
}
