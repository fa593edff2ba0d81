package model2_1;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import util.ColourUtils;

/**
 * The logged-in user's remembered values (last files, folders, settings), one LASTVAL row per user
 * and key. Keys are at most 10 characters. Paired keys (e.g. WINIMG/UNXIMG) keep a Windows and a
 * Unix value of the same setting; the pair methods use the one for this platform. A workspace has
 * no stored values: gets give the default and puts are not kept.
 */
public class Lastval {

    /**
     * Read once at class load; any os.name starting "Windows" in any case selects the Windows key
     * of each pair.
     */
    private static final boolean WINDOWS = System.getProperty("os.name").toUpperCase().startsWith("WINDOWS");

    private Lastval() {
    }

    /** The stored value, or "" when there is none. */
    public static String getString(SBdb db, String key) throws SQLException {
        // Without a connection, as in a workspace, every key reads as unset, so callers fall back
        // to their defaults.
        if (!db.isConnected()) {
            return "";
        }
        String sql = "SELECT val FROM " + db.DBTableName("LASTVAL") + " WHERE user_id=? AND name=?";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setInt(1, db.getUserID());
            pStmt.setString(2, key);
            try (ResultSet rs = pStmt.executeQuery()) {
                // A row whose val is NULL reads the same as a missing row.
                String val = rs.next() ? rs.getString(1) : null;
                return val == null ? "" : val;
            }
        }
    }

    public static String getString(SBdb db, String winKey, String unxKey) throws SQLException {
        return getString(db, WINDOWS ? winKey : unxKey);
    }

    /** Stores the value (not committed). */
    public static void putString(SBdb db, String key, String value) throws SQLException {
        if (!db.isConnected()) {
            return;
        }
        String sql = "UPDATE " + db.DBTableName("LASTVAL") + " SET val=? WHERE user_id=? AND name=?";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setString(1, value);
            pStmt.setInt(2, db.getUserID());
            pStmt.setString(3, key);
            // executeUpdate gives the number of rows changed; 0 means this user has no row for the
            // key yet.
            if (pStmt.executeUpdate() > 0) {
                return;
            }
        }
        // Insert runs only when the update touched nothing, which keeps one row per user and key.
        sql = "INSERT INTO " + db.DBTableName("LASTVAL") + " (val,user_id,name) VALUES (?,?,?)";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setString(1, value);
            pStmt.setInt(2, db.getUserID());
            pStmt.setString(3, key);
            pStmt.executeUpdate();
        }
    }

    public static void putString(SBdb db, String winKey, String unxKey, String value) throws SQLException {
        putString(db, WINDOWS ? winKey : unxKey, value);
    }

    /** As getString, but an SQL error is printed and gives null. */
    public static String tryGetString(SBdb db, String key) {
        try {
            return getString(db, key);
        } catch (SQLException e) {
            e.printStackTrace();
            // Null rather than "", so callers can tell a failed read from an unset value.
            return null;
        }
    }

    public static String tryGetString(SBdb db, String winKey, String unxKey) {
        return tryGetString(db, WINDOWS ? winKey : unxKey);
    }

    /** As putString, but an SQL error is only printed. */
    public static void tryPutString(SBdb db, String key, String value) {
        try {
            putString(db, key, value);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void tryPutString(SBdb db, String winKey, String unxKey, String value) {
        tryPutString(db, WINDOWS ? winKey : unxKey, value);
    }

    /** The stored integer, or 0 when there is none or it is not a number. */
    public static int getInt(SBdb db, String key) throws SQLException {
        return getInt(db, key, 0);
    }

    /** The stored integer, or defaultValue when there is none or it is not a number. */
    public static int getInt(SBdb db, String key, int defaultValue) throws SQLException {
        try {
            // Trim lets stored padding through; an unset key gives "", which fails to parse and so
            // gives the default.
            return Integer.parseInt(getString(db, key).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void putInt(SBdb db, String key, int value) throws SQLException {
        putString(db, key, Integer.toString(value));
    }

    /** The first character stored, or '\0' when there is none. */
    public static char getChar(SBdb db, String key) throws SQLException {
        String s = getString(db, key);
        // '\0' stands for no value, since an empty string has no first character.
        return s.isEmpty() ? '\0' : s.charAt(0);
    }

    public static void putChar(SBdb db, String key, char value) throws SQLException {
        putString(db, key, String.valueOf(value));
    }

    /** The stored colour, or null when there is none. */
    public static Color getColour(SBdb db, String key) throws SQLException {
        return SBdb.colour(getString(db, key));
    }

    public static void putColour(SBdb db, String key, Color colour) throws SQLException {
        putString(db, key, ColourUtils.getColourString(colour));
    }

    /** Removes the user's values whose keys start with prefix (not committed). */
    public static void deleteLike(SBdb db, String prefix) throws SQLException {
        if (!db.isConnected()) {
            return;
        }
        String sql = "DELETE FROM " + db.DBTableName("LASTVAL") + " WHERE user_id=? AND name LIKE ?";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setInt(1, db.getUserID());
            // Only keys starting with prefix are removed, e.g. "WIN" removes WINIMG but not
            // UNXIMG. A '%' or '_' inside prefix also acts as a LIKE wildcard.
            pStmt.setString(2, prefix + "%");
            pStmt.executeUpdate();
        }
    }
}
