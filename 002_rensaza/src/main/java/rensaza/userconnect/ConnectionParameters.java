package rensaza.userconnect;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import util.SB;

/**
 * One named database connection. Each is kept as a child node, named after the connection, of
 * the user preferences (RegistryPreferencesGetter.getPreferences()); the root key "sbdsn" names
 * the connection used last.
 */
public class ConnectionParameters {

    static final String PREFKEY_LASTDSN = "sbdsn";
    /**
     * get, put and putSbLogin must all pass this same key to SB.crypt, or stored passwords no
     * longer read back.
     */
    private static final String CRYPTKEY_PWD = "CONN_CRYPT_KEY_PLACEHOLDER";

    private String name;
    private String hostName;
    private String instanceName;
    private String driverName;
    private String sbchartODBC;
    private String UID;
    private String PWD;
    private String sbUID;
    private String sbPwd;
    /** Name under which the connection was stored before an edit, so a rename drops the old node. */
    String oldName;
    /** True when the connection itself holds the database login, false when it is asked at connect. */
    boolean isSingle;
    boolean SQLServerIntegratedSecurity;
    boolean autoServer;
    int autoServerPort;
    boolean backupPrompt;

    /**
     * All stored connections, sorted by name.
     */
    public static List<ConnectionParameters> getConnections() throws BackingStoreException {
        Preferences root = RegistryPreferencesGetter.getPreferences();
        List<ConnectionParameters> list = new ArrayList<>();
        String[] names = root.childrenNames();
        // Case-insensitive, like the name comparisons in put and the sorting in the dialogs.
        java.util.Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
        for (String n : names) {
            list.add(get(n));
        }
        return list;
    }

    /**
     * Reads the stored connection of that name; a name with no node gives empty fields.
     */
    static ConnectionParameters get(String name) {
        // Preferences.node creates a missing node, so reading an unknown name adds an empty node.
        Preferences pref = RegistryPreferencesGetter.getPreferences().node(name);
        ConnectionParameters p = new ConnectionParameters();
        p.name = name;
        p.hostName = pref.get("host", "");
        p.instanceName = pref.get("instance", "");
        // Defaults when a key is absent are driver h2, flags false and port 0; pwd, sbchartodbc,
        // sbuid and sbpwd stay null.
        p.driverName = pref.get("driver", "h2");
        p.sbchartODBC = pref.get("sbchartodbc", null);
        p.UID = pref.get("uid", "");
        p.PWD = decrypt(pref.get("pwd", null));
        p.isSingle = pref.getBoolean("single", false);
        p.sbUID = pref.get("sbuid", null);
        p.sbPwd = decrypt(pref.get("sbpwd", null));
        p.SQLServerIntegratedSecurity = pref.getBoolean("intsec", false);
        p.autoServer = pref.getBoolean("autoserver", false);
        p.autoServerPort = pref.getInt("autoserverport", 0);
        p.backupPrompt = pref.getBoolean("backup", false);
        return p;
    }

    private static String decrypt(String s) {
        // null passes through, so an absent password stays null rather than becoming a string.
        return s == null ? null : SB.crypt(false, CRYPTKEY_PWD, s);
    }

    /**
     * Writes the connection to the backing store; the login is kept only when single is set. A
     * connection renamed since it was read is removed under its old name.
     */
    public void put(boolean single) throws BackingStoreException {
        Preferences root = RegistryPreferencesGetter.getPreferences();
        // A rename that differs only in case keeps the node, since names compare
        // case-insensitively here.
        if (oldName != null && !oldName.equalsIgnoreCase(name) && root.nodeExists(oldName)) {
            root.node(oldName).removeNode();
        }
        Preferences pref = root.node(name);
        // hostName and driverName must not be null, because Preferences.put refuses a null value.
        // instance falls back to "" instead.
        pref.put("host", hostName);
        pref.put("instance", instanceName == null ? "" : instanceName);
        pref.put("driver", driverName);
        // The key is removed rather than stored as empty, so that get reads it back as null.
        if (sbchartODBC != null) {
            pref.put("sbchartodbc", sbchartODBC);
        } else {
            pref.remove("sbchartodbc");
        }
        pref.putBoolean("single", single);
        // Without single, uid and pwd are removed, so get later gives an empty uid and a null
        // password.
        if (single) {
            pref.put("uid", UID == null ? "" : UID);
            pref.put("pwd", SB.crypt(true, CRYPTKEY_PWD, PWD == null ? "" : PWD));
        } else {
            pref.remove("uid");
            pref.remove("pwd");
        }
        pref.putBoolean("intsec", SQLServerIntegratedSecurity);
        pref.putBoolean("autoserver", autoServer);
        pref.putInt("autoserverport", autoServerPort);
        pref.putBoolean("backup", backupPrompt);
        // flush, like nodeExists and removeNode, is where BackingStoreException comes from.
        pref.flush();
        // From now on the current name counts as the stored one, so a later rename removes the
        // right node.
        oldName = name;
    }

    /**
     * Stores the program login with the connection, for the silent login of the next start.
     */
    void putSbLogin() throws BackingStoreException {
        Preferences pref = RegistryPreferencesGetter.getPreferences().node(name);
        pref.put("sbuid", sbUID == null ? "" : sbUID);
        pref.put("sbpwd", SB.crypt(true, CRYPTKEY_PWD, sbPwd == null ? "" : sbPwd));
        pref.flush();
    }

    /**
     * Removes the stored connection.
     */
    void remove() throws BackingStoreException {
        Preferences root = RegistryPreferencesGetter.getPreferences();
        // Checked first so that a missing node is not created only to be removed.
        if (root.nodeExists(name)) {
            root.node(name).removeNode();
            root.flush();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * The host string handed to the driver: for an h2 autoserver connection it carries the
     * AUTO_SERVER settings, e.g. "C:/db/sbugs;AUTO_SERVER=TRUE;AUTO_SERVER_PORT=9090".
     */
    public String getHostServerName() {
        if (autoServer && "h2".equalsIgnoreCase(driverName)) {
            // A port of zero or less leaves AUTO_SERVER_PORT out: "C:/db/sbugs;AUTO_SERVER=TRUE".
            return hostName + ";AUTO_SERVER=TRUE" + (autoServerPort > 0 ? ";AUTO_SERVER_PORT=" + autoServerPort : "");
        }
        return hostName;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    /**
     * The instance (database) name handed to the driver, with integrated security for SQL Server
     * when chosen.
     */
    public String getInstanceNameWithSec() {
        // The flag is ignored for every driver but sqlserver.
        if (SQLServerIntegratedSecurity && "sqlserver".equalsIgnoreCase(driverName)) {
            return instanceName + ";integratedSecurity=true";
        }
        return instanceName;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getSbchartODBC() {
        return sbchartODBC;
    }

    public void setSbchartODBC(String sbchartODBC) {
        this.sbchartODBC = sbchartODBC;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getPWD() {
        return PWD;
    }

    public void setPwd(String PWD) {
        this.PWD = PWD;
    }

    public String getSbUID() {
        return sbUID;
    }

    public void setSbUID(String sbUID) {
        this.sbUID = sbUID;
    }

    public String getSbPwd() {
        return sbPwd;
    }

    public void setSbPwd(String sbPwd) {
        this.sbPwd = sbPwd;
    }

    /**
     * True when the user asked to be prompted for a backup of this (h2) database on exit.
     */
    public boolean doBackup() {
        return backupPrompt && "h2".equalsIgnoreCase(driverName);
    }

    @Override
    public String toString() {
        return name;
    }
}
