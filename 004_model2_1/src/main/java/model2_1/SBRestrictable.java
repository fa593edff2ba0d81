package model2_1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * A stored object whose editing can be restricted. Its row carries an access control mode (acm
 * column): 0 leaves it open to every user who may write; any other value locks it to the users
 * listed for it in the table's "_ACL" table (key column plus user_id), to super users and, where
 * the subclass allows it, to key users. Objects in a workspace (not connected) are always
 * writable.
 */
public abstract class SBRestrictable extends util.SBObservable {

    private final String table;
    private final String idField;
    private final boolean superUserOnly;
    private final boolean keyUserOverride;
    private int acm;

    /**
     * @param table table of the object's row, whose ACL table is table + "_ACL"
     * @param idField the key column in both
     * @param superUserOnly only super users may write these objects
     */
    protected SBRestrictable(String table, String idField, boolean superUserOnly) {
        this(table, idField, superUserOnly, false);
    }

    /** As above; with keyUserOverride, key users may also write locked objects. */
    protected SBRestrictable(String table, String idField, boolean superUserOnly, boolean keyUserOverride) {
        this.table = table;
        this.idField = idField;
        this.superUserOnly = superUserOnly;
        this.keyUserOverride = keyUserOverride;
    }

    /** The key of the object's row. */
    public abstract int getID();

    public int getAcm() {
        return acm;
    }

    public void setAcm(int acm) {
        this.acm = acm;
    }

    /** Whether the session's user may add or change data at all (user privilege); a workspace may. */
    public static boolean canWrite(SBdb db) {
        return !db.isConnected() || (db.getUser() != null && Userdef.isStandardUser(db.getUser().getPriv()));
    }

    /** Why canWrite(SBdb) refused; full adds what to do about it. */
    public static String getDeniedReason(boolean full) {
        return "You have read-only access to this database." + (full ? " Ask a super user to change your privileges." : "");
    }

    /**
     * Whether the session's user may change this object. The ACL table is read through stmt, or a
     * statement of its own when stmt is null.
     */
    public boolean canWrite(SBdb db, Statement stmt) throws SQLException {
        if (!db.isConnected()) {
            return true;
        }
        if (!canWrite(db)) {
            return false;
        }
        int priv = db.getUser().getPriv();
        if (Userdef.isSuperUser(priv)) {
            return true;
        }
        if (superUserOnly) {
            return false;
        }
        if (acm == 0 || (keyUserOverride && Userdef.isKeyUser(priv))) {
            return true;
        }
        String sql = "SELECT count(*) FROM " + db.DBTableName(table + "_ACL") + " WHERE " + idField + "=? AND user_id=?";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setInt(1, getID());
            pStmt.setInt(2, db.getUserID());
            try (ResultSet rs = pStmt.executeQuery()) {
                return rs.next() && rs.getInt(1) > 0;
            }
        }
    }

    /** Why canWrite(SBdb, Statement) refuses, e.g. "You cannot edit this template: it is locked." */
    public String getDeniedReason(SBdb db, String what, boolean full) {
        return getDeniedReason(db, "edit", what, full);
    }

    public String getDeniedReason(SBdb db, String action, String what, boolean full) {
        if (!canWrite(db)) {
            return getDeniedReason(full);
        }
        String msg = superUserOnly ? "Only a super user can " + action + " this " + what + "."
                : "You cannot " + action + " this " + what + ": it is locked.";
        return msg + (full && !superUserOnly ? " Ask its owner or a super user to give you access." : "");
    }

    /** Icon name for lists showing the object: a lock when it is restricted, else none. */
    public String getIconString() {
        return acm != 0 ? "linked.png" : null;
    }

    /** The IDs of the users listed in the object's ACL table. */
    public Set<Integer> getACL(SBdb db) throws SQLException {
        Set<Integer> users = new HashSet<>();
        String sql = "SELECT user_id FROM " + db.DBTableName(table + "_ACL") + " WHERE " + idField + "=?";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setInt(1, getID());
            try (ResultSet rs = pStmt.executeQuery()) {
                while (rs.next()) {
                    users.add(rs.getInt(1));
                }
            }
        }
        return users;
    }

    /**
     * Stores the access control mode in the object's row and replaces its ACL users with those
     * given; the caller commits.
     */
    public void setPermissions(SBdb db, int acm, Collection<Integer> userIDs) throws SQLException {
        String acl = db.DBTableName(table + "_ACL");
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(
                "UPDATE " + db.DBTableName(table) + " SET acm=? WHERE " + idField + "=?"))) {
            pStmt.setInt(1, acm);
            pStmt.setInt(2, getID());
            pStmt.executeUpdate();
        }
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(
                "DELETE FROM " + acl + " WHERE " + idField + "=?"))) {
            pStmt.setInt(1, getID());
            pStmt.executeUpdate();
        }
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(
                "INSERT INTO " + acl + " (" + idField + ", user_id) VALUES (?, ?)"))) {
            for (Integer userID : userIDs) {
                pStmt.setInt(1, getID());
                pStmt.setInt(2, userID);
                pStmt.executeUpdate();
            }
        }
        this.acm = acm;
    }
}
