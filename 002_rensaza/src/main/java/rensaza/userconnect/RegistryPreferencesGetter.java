/*
 * Stores and reads per-user settings in the Java Preferences store, under a child node named after
 * the licensed version, so each version keeps its own set of values. Every accessor fetches that
 * node fresh through getPreferences and then reads or writes one key, using a default when the key
 * is missing. Proxy settings are saved as a group. Host and port are written whenever settings are
 * given, while login and password are written only for a non-blank user. The password goes through
 * SB.crypt with a first argument of true when written and false when read back.
 */
package rensaza.userconnect;

import java.util.prefs.Preferences;

import rensaza.FrameRensaza;

import org.apache.commons.lang3.StringUtils;

import util.SB;

public class RegistryPreferencesGetter {
    
    /**
     * These key strings are part of the stored data, so renaming one leaves values saved under the
     * old name unreadable.
     */
    public static final String PREFKEY_GUIRESIZE = "resizegui";
    public static final String PREFKEY_HELPPATH = "help_path";
    public static final String PREFKEY_SILENT = "silent";
    public static final String PREFKEY_SILENTSBLOGIN = "silentsblogin";
    
    private static final String PREFKEY_PROXYHOST = "proxyhost";
    private static final String PREFKEY_PROXYPORT = "proxyport";
    private static final String PREFKEY_PROXYLOGIN = "proxylogin";
    private static final String PREFKEY_PROXYPWD = "proxypwd";    
    /**
     * The same constant is passed to SB.crypt by both putProxySettings and getProxySettings.
     */
    private static final String CRYPTKEY_PROXY = "PROXY_CRYPT_KEY_PLACEHOLDER";

    public static Preferences getPreferences() {
        // For example version 2.1 gives the child node "v2.1" under the FrameRensaza package node.
        return Preferences.userNodeForPackage(FrameRensaza.class).node("v" + SbugsLicense.getVersion());
    }

    public static boolean getGuiResizePreference(boolean def) {
        return getPreferences().getBoolean(PREFKEY_GUIRESIZE, def);
    }
    
    public static void putGuiResizePreference(boolean resizegui) {
        getPreferences().putBoolean(PREFKEY_GUIRESIZE, resizegui);
    }
    
    public static String getHelpPathPreference() {
        // Returns the empty string, not null, when no help path has been saved.
        return getPreferences().get(PREFKEY_HELPPATH, "");
    }

    public static void putHelpPathPreference(String helpPath) {
        getPreferences().put(PREFKEY_HELPPATH, helpPath);
    }
    
    static void  putSilent(boolean silent) {
        getPreferences().putBoolean(RegistryPreferencesGetter.PREFKEY_SILENT,silent);
    }
    
    /**
     * Reads the key written by putSilent and gives false when it was never set.
     */
    static boolean getSilentLogin() {
        return getPreferences().getBoolean(RegistryPreferencesGetter.PREFKEY_SILENT,false);
    }
    
    static void  putSilentSBLogin(boolean silent) {
        getPreferences().putBoolean(RegistryPreferencesGetter.PREFKEY_SILENTSBLOGIN,silent);
    }
    
    static boolean getSilentSBLogin() {
        return getPreferences().getBoolean(RegistryPreferencesGetter.PREFKEY_SILENTSBLOGIN,false);
    }    
    
    /**
     * Passing null removes all four proxy keys, so a later getProxySettings returns null.
     */
    public static void putProxySettings(ProxySettings settings) {
        Preferences pref = getPreferences();
        if (settings != null) {
            pref.put(RegistryPreferencesGetter.PREFKEY_PROXYHOST,settings.getProxyHost());
            pref.put(RegistryPreferencesGetter.PREFKEY_PROXYPORT,settings.getProxyPort());	
            // A blank user removes any earlier login and password, so old credentials do not
            // remain after switching to a proxy without a login.
            if (!StringUtils.isBlank(settings.getProxyUser())) {
                pref.put(RegistryPreferencesGetter.PREFKEY_PROXYLOGIN,settings.getProxyUser());	
                pref.put(RegistryPreferencesGetter.PREFKEY_PROXYPWD,SB.crypt(true,RegistryPreferencesGetter.CRYPTKEY_PROXY,settings.getProxyPassword()));
            }
            else {
                pref.remove(RegistryPreferencesGetter.PREFKEY_PROXYLOGIN);
                pref.remove(RegistryPreferencesGetter.PREFKEY_PROXYPWD);
            }
        }
        else {
            pref.remove(RegistryPreferencesGetter.PREFKEY_PROXYHOST);
            pref.remove(RegistryPreferencesGetter.PREFKEY_PROXYPORT);
            pref.remove(RegistryPreferencesGetter.PREFKEY_PROXYLOGIN);
            pref.remove(RegistryPreferencesGetter.PREFKEY_PROXYPWD);
        }
    }
    
     /**
      * Returns null unless both host and port are non-blank; for example, a stored host with no
      * port gives null. The user may come back null when no login was saved. An empty or
      * whitespace-only password result is turned into null by stripToNull.
      */
     public static ProxySettings getProxySettings() {
         Preferences pref = getPreferences();
         String host = pref.get(RegistryPreferencesGetter.PREFKEY_PROXYHOST,null);
         String port = pref.get(RegistryPreferencesGetter.PREFKEY_PROXYPORT,null);
         ProxySettings settings = null;
         if (!StringUtils.isBlank(host) && !StringUtils.isBlank(port)) {
             settings = new ProxySettings();
             settings.setProxyHost(host);
             settings.setProxyPort(port);
             settings.setProxyUser(pref.get(RegistryPreferencesGetter.PREFKEY_PROXYLOGIN,null));
             settings.setProxyPassword(StringUtils.stripToNull(SB.crypt(false,RegistryPreferencesGetter.CRYPTKEY_PROXY,
                     pref.get(RegistryPreferencesGetter.PREFKEY_PROXYPWD,null))));
         }
         return settings;
     }
}
