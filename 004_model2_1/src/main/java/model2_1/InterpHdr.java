package model2_1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * An interpretation version (table INTERP). Every interpretation of a well (zones, events, picks,
 * depth-age line and the like) belongs to a version; version 0 is the default version.
 */
public class InterpHdr implements Comparable<InterpHdr> {

    /**
     * This is static, so the flag applies to every version at once.
     */
    private static boolean displayDefault;

    private final SBdb db;
    private final int interpID;
    private String description;
    private InterpHdr link;

    public InterpHdr(SBdb db, int interpID, String description) {
        this.db = db;
        this.interpID = interpID;
        this.description = description;
    }

    /** While set, the default version shows as such in lists. */
    public static void setDisplayDefault(boolean display) {
        displayDefault = display;
    }

    public int getInterpID() {
        return interpID;
    }

    public String getDescription() {
        return description;
    }

    public SBdb getDatabase() {
        return db;
    }

    /** Changes the description (stored, not committed, in a database). */
    public void update(String description) throws SQLException {
        if (db.isConnected()) {
            // The description is changed in memory even without a connection. If the update
            // throws, memory keeps the old text.
            IGDScheme.update(db, "UPDATE " + db.DBTableName("INTERP") + " SET descrip=? WHERE interp_id=?", description, interpID);
        }
        this.description = description;
    }

    public InterpHdr getLink() {
        return link;
    }

    public void setLink(InterpHdr link) {
        this.link = link;
    }

    /** Tables holding a version's data against wells. */
    static final String[] DATA_TABLES = {"IGD", "IGD_LSTRAT", "IGD_ENV", "IGD_HDR", "IGD_COLMAP", "EVENTS", "SQPICK",
        "BCMMNTS", "INTCMMNTS", "LOCNODE", "LOC", "FAULTS"};

    /** Names of the wells holding data of the version, sorted. */
    public List<String> findWells() throws SQLException {
        StringBuilder union = new StringBuilder();
        for (String t : DATA_TABLES) {
            // Each table adds one SELECT with its own placeholder for the version ID.
            union.append(union.length() > 0 ? " UNION " : "").append("SELECT well_id FROM ").append(db.DBTableName(t))
                    .append(" WHERE interp_id=?");
        }
        String sql = "SELECT DISTINCT w.well_name FROM " + db.DBTableName("WELL_IDENT") + " v, " + db.DBTableName("WELLS")
                + " w WHERE w.well_code=v.well_code AND v.well_id IN (" + union + ") ORDER BY w.well_name";
        // nCopies supplies the version ID once for each placeholder, so the argument count follows
        // DATA_TABLES. DISTINCT lists a well found in several tables only once.
        return strings(sql, java.util.Collections.nCopies(DATA_TABLES.length, interpID).toArray());
    }

    /** Descriptions of the chart templates and charts that show the version. */
    public List<String> findChartComponents() throws SQLException {
        // Chart and template descriptions are appended without merging, so a name used by both
        // appears twice.
        List<String> list = strings("SELECT DISTINCT c.descr FROM " + db.DBTableName("CHART") + " c, " + db.DBTableName("CHTMBR")
                + " m WHERE m.chart_id=c.chart_id AND m.interp_id=?", interpID);
        list.addAll(strings("SELECT DISTINCT b.descr FROM " + db.DBTableName("CHTBLOCK") + " b, "
                + db.DBTableName("CHTBLOCKMBR") + " m WHERE m.block_id=b.block_id AND m.interp_id=?", interpID));
        return list;
    }

    private List<String> strings(String sql, Object... args) throws SQLException {
        List<String> list = new ArrayList<>();
        try (PreparedStatement pStmt = db.prepare(sql, args); ResultSet rs = pStmt.executeQuery()) {
            while (rs.next()) {
                list.add(rs.getString(1));
            }
        }
        return list;
    }

    @Override
    public int compareTo(InterpHdr o) {
        // Versions are ordered by ID alone. The description plays no part.
        return Integer.compare(interpID, o.interpID);
    }

    @Override
    public String toString() {
        // The suffix appears only on version 0, and only while the flag is set.
        return interpID == 0 && displayDefault ? description + " (default)" : description;
    }
}
