package model2_1;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jdom2.Element;

import util.SB;
import util.SBException;

/**
 * Who created and last modified a stored object, and when; updater/updated mark the last write of
 * the row (also by refreshes that are no modification), so other sessions can see what changed.
 * The columns are those of sqlFieldString(). User IDs of 0 mean unknown.
 */
public class Audit implements Comparable<Audit> {

    /**
     * Second precision; shared by writeXML, the XML reader and toString, so a date written and
     * read back keeps only its seconds.
     */
    private static final String XML_DATE = "yyyy-MM-dd HH:mm:ss";

    private int creator;
    private Date created;
    private int modifier;
    private Date modified;
    private int updater;
    private Date updated;

    /** A new, unstored object's audit: all unknown until stored. */
    public Audit() {
    }

    public Audit(int creator, Date created, int modifier, Date modified) {
        this.creator = creator;
        this.created = created;
        this.modifier = modifier;
        this.modified = modified;
    }

    /**
     * The Date objects are shared with audit, not copied; this class only ever replaces its dates,
     * never changes them.
     */
    public Audit(Audit audit) {
        this(audit.creator, audit.created, audit.modifier, audit.modified);
        this.updater = audit.updater;
        this.updated = audit.updated;
    }

    /** Reads the sqlFieldString() columns of the current row. */
    public Audit(ResultSet rs) throws SQLException {
        creator = rs.getInt("creator");
        created = rs.getTimestamp("created");
        modifier = rs.getInt("modifier");
        modified = rs.getTimestamp("modified");
        updater = rs.getInt("updater");
        updated = rs.getTimestamp("updated");
    }

    /**
     * The audit of a workspace object as it goes into database db: each workspace user becomes
     * the database user it is linked to, or else the one with the same abbreviation, or else the
     * logged-in user.
     */
    public Audit(SBdb db, SBdb ws, Audit wsAudit) throws SQLException, SBException {
        // The created and modified dates are kept as they are; updater and updated stay unknown
        // until stored.
        this(dbUserID(db, ws, wsAudit.creator), wsAudit.created, dbUserID(db, ws, wsAudit.modifier), wsAudit.modified);
    }

    private static int dbUserID(SBdb db, SBdb ws, int wsUserID) throws SQLException {
        Userdef wsUser = ws.getUser(wsUserID);
        // The order is the workspace user's link, then the database user with the same
        // abbreviation, then (below) the logged-in user. An unknown workspace user also ends with
        // the logged-in user.
        Userdef dbUser = wsUser == null ? null : wsUser.getLink() != null ? wsUser.getLink() : db.getUser(wsUser.getAbr());
        return dbUser != null ? dbUser.getUsrID() : db.getUserID();
    }

    /** Reads the Audit element written by writeXML; user IDs are those of the workspace ws. */
    public Audit(SBdb ws, Element xml) throws ParseException {
        // A null element leaves every value unknown. Updater and updated are never read from XML.
        if (xml != null) {
            creator = xmlInt(xml, "Creator");
            created = xmlDate(xml, "Created");
            modifier = xmlInt(xml, "Modifier");
            modified = xmlDate(xml, "Modified");
        }
    }

    private static int xmlInt(Element xml, String name) {
        String s = xml.getChildText(name);
        // An absent or empty child gives 0, the unknown user; other non-numeric text throws
        // NumberFormatException.
        return s == null || s.isEmpty() ? 0 : Integer.parseInt(s.trim());
    }

    private static Date xmlDate(Element xml, String name) throws ParseException {
        String s = xml.getChildText(name);
        // A new formatter each call, as SimpleDateFormat must not be shared between threads.
        return s == null || s.isEmpty() ? null : new SimpleDateFormat(XML_DATE).parse(s.trim());
    }

    /** The audit columns, in the order of sqlInsert's values. */
    public static String sqlFieldString() {
        return "creator,created,modifier,modified,updater,updated";
    }

    /**
     * Values for sqlFieldString() of a new row: the logged-in user and now (the database's clock
     * when stmt is given) as creator, modifier and updater. This audit takes the same values.
     */
    public String sqlInsert(SBdb sbdb, Statement stmt) throws SQLException {
        // Taken once, so created, modified and updated of a new object are equal.
        Date now = now(sbdb, stmt);
        int userID = sbdb.getUserID();
        // Created values copied from elsewhere are kept; a new object is created now.
        if (created == null) {
            creator = userID;
            created = now;
        }
        modifier = userID;
        modified = now;
        updater = userID;
        updated = now;
        return creator + "," + sbdb.DBDate(created) + "," + modifier + "," + sbdb.DBDate(modified) + "," + updater + ","
                + sbdb.DBDate(updated);
    }

    /** Placeholders for sqlInsert's values, set by setInsert. */
    public static final String INSERT_PARAMS = "?,?,?,?,?,?";
    /** Placeholders for the SET clause of sqlUpdate's modification, set by setUpdate. */
    public static final String UPDATE_PARAMS = "modifier=?,modified=?,updater=?,updated=?";

    /** As sqlInsert, with its values set as parameters of ps from index i on; returns the index after them. */
    public int setInsert(SBdb sbdb, PreparedStatement ps, int i) throws SQLException {
        // Called only to set the fields, with ps as the statement so the database clock is used.
        // The SQL text is dropped. Parameters follow sqlFieldString: creator and created, then
        // setModified's four.
        sqlInsert(sbdb, ps);
        ps.setInt(i++, creator);
        // Never null here, as sqlInsert has just set it.
        ps.setTimestamp(i++, new Timestamp(created.getTime()));
        return setModified(ps, i);
    }

    /** As sqlUpdate of a modification, with its values set as parameters of ps from index i on; returns the index after them. */
    public int setUpdate(SBdb sbdb, PreparedStatement ps, int i) throws SQLException {
        // Sets the four fields; their order matches UPDATE_PARAMS.
        sqlUpdate(sbdb, ps, false);
        return setModified(ps, i);
    }

    /**
     * Four parameters in sqlFieldString order. From i = 1, setInsert fills 1 to 6 and returns 7.
     */
    private int setModified(PreparedStatement ps, int i) throws SQLException {
        ps.setInt(i++, modifier);
        ps.setTimestamp(i++, new Timestamp(modified.getTime()));
        ps.setInt(i++, updater);
        ps.setTimestamp(i++, new Timestamp(updated.getTime()));
        return i;
    }

    /**
     * The SET clause marking a row as written now by the logged-in user; a modification unless
     * updateOnly (then only updater/updated change). This audit takes the new values at once.
     */
    public String sqlUpdate(SBdb sbdb, Statement stmt, boolean updateOnly) throws SQLException {
        // The fields change before the SQL has run. Use createUpdate when the write may fail.
        AuditUpdate update = createUpdate(sbdb, stmt, updateOnly);
        update.doUpdate();
        return update.getSql();
    }

    /** As sqlUpdate, but this audit takes the new values only when doUpdate is called. */
    public AuditUpdate createUpdate(SBdb sbdb, Statement stmt, boolean updateOnly) throws SQLException {
        return new AuditUpdate(sbdb, now(sbdb, stmt), updateOnly);
    }

    private static Date now(SBdb sbdb, Statement stmt) throws SQLException {
        // With no statement or no connection, the local clock is used.
        if (stmt != null && sbdb.isConnected()) {
            String sql = switch (sbdb.getDBType()) {
                case ORACLE -> "SELECT CURRENT_TIMESTAMP FROM DUAL";
                case ACCESS -> "SELECT Now()";
                default -> "SELECT CURRENT_TIMESTAMP";
            };
            // A statement of its own, so a result set open on stmt stays open.
            try (Statement own = stmt.getConnection().createStatement(); ResultSet rs = own.executeQuery(sbdb.modQuery(sql))) {
                if (rs.next()) {
                    // Second precision, as the date literals written back have.
                    return new Date(rs.getTimestamp(1).getTime() / 1000 * 1000);
                }
            }
        }
        // Also reached when the query returns no row.
        return new Date(System.currentTimeMillis() / 1000 * 1000);
    }

    /** A pending audit change: its SQL first, then doUpdate once the database work succeeded. */
    public class AuditUpdate {
        private final int userID;
        private final Date now;
        private final boolean updateOnly;
        private final String sql;

        /**
         * The user and time are fixed here, so getSql and a later doUpdate agree.
         */
        private AuditUpdate(SBdb sbdb, Date now, boolean updateOnly) {
            this.userID = sbdb.getUserID();
            this.now = now;
            this.updateOnly = updateOnly;
            // E.g. "updater=5,updated=..." for updateOnly; otherwise the modifier clause is put in
            // front.
            String s = "updater=" + userID + ",updated=" + sbdb.DBDate(now);
            if (!updateOnly) {
                s = "modifier=" + userID + ",modified=" + sbdb.DBDate(now) + "," + s;
            }
            this.sql = s;
        }

        public String getSql() {
            return sql;
        }

        /**
         * Writes the enclosing Audit's fields. Calling it twice gives the same result.
         */
        public void doUpdate() {
            if (!updateOnly) {
                modifier = userID;
                modified = now;
            }
            updater = userID;
            updated = now;
        }
    }

    public int getCreator() {
        return creator;
    }

    public Date getCreated() {
        return created;
    }

    public int getModifier() {
        return modifier;
    }

    public Date getModified() {
        return modified;
    }

    public Date getUpdated() {
        return updated;
    }

    /** E.g. "Created by AB 2024-01-02 10:00:00, modified by CD 2024-02-03 11:00:00". */
    public String toString(SBdb sbdb, boolean includeCreated) {
        String s = "modified by " + abr(sbdb, modifier) + " " + format(modified);
        if (includeCreated) {
            return "Created by " + abr(sbdb, creator) + " " + format(created) + ", " + s;
        }
        // Without the created part the sentence starts with "Modified by".
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * A failed lookup is printed and shown as "?", so toString never throws.
     */
    private static String abr(SBdb sbdb, int userID) {
        try {
            Userdef u = sbdb.getUser(userID);
            return u == null ? "?" : u.getAbr();
        } catch (SQLException e) {
            e.printStackTrace();
            return "?";
        }
    }

    private static String format(Date date) {
        return date == null ? "<unknown>" : new SimpleDateFormat(XML_DATE).format(date);
    }

    /** Writes the Audit element; a singleUserID above 0 is written as creator and modifier. */
    public void writeXML(BufferedWriter out, int indent, int singleUserID) throws IOException {
        String ind = SB.getXMLIndent(indent);
        String ind2 = SB.getXMLIndent(indent + 3);
        out.write(ind + "<Audit>\n");
        // Updater and updated are not written; the reader leaves them unknown.
        out.write(ind2 + "<Creator>" + (singleUserID > 0 ? singleUserID : creator) + "</Creator>\n");
        if (created != null) {
            out.write(ind2 + "<Created>" + format(created) + "</Created>\n");
        }
        out.write(ind2 + "<Modifier>" + (singleUserID > 0 ? singleUserID : modifier) + "</Modifier>\n");
        if (modified != null) {
            out.write(ind2 + "<Modified>" + format(modified) + "</Modified>\n");
        }
        out.write(ind + "</Audit>\n");
    }

    /** Most recently updated first; never updated last. */
    @Override
    public int compareTo(Audit o) {
        // A null updated sorts after any date, and two nulls are equal.
        if (updated == null || o.updated == null) {
            return updated == null ? (o.updated == null ? 0 : 1) : -1;
        }
        // The operands are reversed to sort the latest first.
        return o.updated.compareTo(updated);
    }
}
