/*
 * Loads, edits and stores lithology translation schemes, each a row of LITH_TRN_SCH with a list of
 * LITH_TRN entries that map outside codes or descriptions to dictionary codes. load reads every
 * scheme in name order and then the entries of each scheme in turn. Callers edit a scheme through
 * its setters, addEntry and the live list from getEntries. storeAll then writes the scheme row and
 * replaces all its stored entries with the current list, without committing.
 */
package model2_1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import util.SBException;

/**
 * A lithology translation scheme (LITH_TRN_SCH with its entries in LITH_TRN): how the lithology
 * codes, or descriptions, of another source map to dictionary lithologies.
 */
public class LithTrnScheme {

    private final SBdb db;
    /**
     * Stays 0 until the scheme is stored, and storeAll reads 0 as the sign to insert rather than
     * update.
     */
    private int schemeID;
    private String name;
    private boolean useCodes;
    private final List<LithTrnEntry> entries = new ArrayList<>();

    /** A new, unnamed and unstored scheme. */
    public LithTrnScheme(SBdb db) {
        this.db = db;
    }

    /** The stored schemes by name, with their entries. */
    public static List<LithTrnScheme> load(SBdb db) throws SQLException {
        List<LithTrnScheme> list = new ArrayList<>();
        try (Statement stmt = db.getDatabase().createStatement()) {
            try (ResultSet rs = stmt.executeQuery(db.modQuery("SELECT scheme_id,name,use_codes FROM " + db.DBTableName("LITH_TRN_SCH")
                    + " ORDER BY name"))) {
                while (rs.next()) {
                    LithTrnScheme s = new LithTrnScheme(db);
                    s.schemeID = rs.getInt(1);
                    s.name = rs.getString(2);
                    // Only "Y" turns code matching on; "N", any other value and null all mean
                    // matching by description.
                    s.useCodes = "Y".equals(rs.getString(3));
                    list.add(s);
                }
            }
            // The entries are read only after the scheme query has been fully read, with one entry
            // query per scheme, so three schemes take four queries in all.
            for (LithTrnScheme s : list) {
                try (PreparedStatement p = db.prepare("SELECT code,descr,sbugs_code FROM " + db.DBTableName("LITH_TRN")
                        + " WHERE scheme_id=? ORDER BY code,descr", s.schemeID); ResultSet rs = p.executeQuery()) {
                    while (rs.next()) {
                        s.entries.add(new LithTrnEntry(rs.getInt(1), rs.getString(2), rs.getInt(3)));
                    }
                }
            }
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Whether entries are matched by code (else by description). */
    public boolean isUseCodes() {
        return useCodes;
    }

    public void setUseCodes(boolean useCodes) {
        this.useCodes = useCodes;
    }

    /** The entries (the list itself: entries are edited through it). */
    public List<LithTrnEntry> getEntries() {
        // Returns the list itself, so additions, removals and edits made by the caller are what
        // storeAll writes.
        return entries;
    }

    /** Adds an entry, at the top when first. */
    public void addEntry(LithTrnEntry entry, boolean first) {
        if (first) {
            // Index 0 puts the entry ahead of all others in the list and in the order storeAll
            // inserts them.
            entries.add(0, entry);
        } else {
            entries.add(entry);
        }
    }

    /** Stores the scheme and all its entries (replacing the stored ones). Not committed. */
    public void storeAll() throws SQLException, SBException {
        // A null, empty or blank name is refused before any SQL runs.
        if (name == null || name.trim().isEmpty()) {
            throw new SBException("A lithology match scheme needs a name");
        }
        try (Statement stmt = db.getDatabase().createStatement()) {
            String sql;
            if (schemeID == 0) {
                // The new id is taken from the control table before the insert, so the scheme row
                // and its entries share it.
                schemeID = db.nextControl("LITH_TRN_SCH", "scheme_id", stmt);
                sql = "INSERT INTO " + db.DBTableName("LITH_TRN_SCH") + " (name,use_codes,scheme_id) VALUES (?,?,?)";
            } else {
                sql = "UPDATE " + db.DBTableName("LITH_TRN_SCH") + " SET name=?,use_codes=? WHERE scheme_id=?";
                // Removes the old entries first, so the insert loop below replaces the stored list
                // rather than adding to it.
                IGDScheme.update(db, "DELETE FROM " + db.DBTableName("LITH_TRN") + " WHERE scheme_id=?", schemeID);
            }
            // Both statements take name, use_codes and scheme_id in that order, which is why
            // scheme_id comes last in the insert's column list.
            try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                p.setString(1, name);
                p.setString(2, useCodes ? "Y" : "N");
                p.setInt(3, schemeID);
                p.executeUpdate();
            }
            sql = "INSERT INTO " + db.DBTableName("LITH_TRN") + " (scheme_id,code,descr,sbugs_code) VALUES (?,?,?,?)";
            // One prepared insert is reused for every entry; with an empty list the scheme is left
            // with no stored entries.
            try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                for (LithTrnEntry e : entries) {
                    p.setInt(1, schemeID);
                    p.setInt(2, e.getCode());
                    p.setString(3, e.getDescr());
                    p.setInt(4, e.getSbugsCode());
                    p.executeUpdate();
                }
            }
        }
    }

    @Override
    public String toString() {
        // Gives null for a new scheme whose name has not been set.
        return name;
    }
}
