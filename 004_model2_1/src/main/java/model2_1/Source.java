package model2_1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import util.InvalidFieldException;
import util.SBException;

/**
 * A source of imported data, e.g. a laboratory or a consultant (SOURCE row). The matches made
 * between its taxon and event names and the database's are kept (SOURCE_TAXON, SOURCE_EVENT
 * rows), so later imports from the same source match by themselves.
 */
public class Source {

    private final String id;
    private final String name;

    private Source(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** All sources, in ID order. */
    public static List<Source> getSources(SBdb db) throws SQLException {
        List<Source> sources = new ArrayList<>();
        String sql = "SELECT source_id,name FROM " + db.DBTableName("SOURCE") + " ORDER BY source_id";
        try (Statement stmt = db.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(db.modQuery(sql))) {
            while (rs.next()) {
                sources.add(new Source(rs.getString("source_id"), rs.getString("name")));
            }
        }
        return sources;
    }

    /** Adds a source (not committed); IDs are unique regardless of case. */
    public static Source add(SBdb db, String id, String name) throws SQLException, InvalidFieldException {
        // Sources are read back in full and compared here rather than in SQL, so "ABC" and "abc"
        // count as the same ID. The check and the insert are separate statements.
        for (Source s : getSources(db)) {
            if (s.id.equalsIgnoreCase(id)) {
                throw new InvalidFieldException("A source with ID " + id + " already exists");
            }
        }
        String sql = "INSERT INTO " + db.DBTableName("SOURCE") + " (source_id,name) VALUES (?,?)";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setString(1, id);
            pStmt.setString(2, name);
            pStmt.executeUpdate();
        }
        return new Source(id, name);
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The name a workspace taxon is matched by. */
    private static String key(Taxon taxon) {
        // Lookups and stored matches must use the same key, or a stored match is never found
        // again.
        return taxon.toString(false, false);
    }

    /**
     * Links a workspace taxon to the database taxon this source's name for it was matched to
     * before, if any. Runs on stmt's connection.
     */
    public void getTaxon(SBdb db, Statement stmt, Taxon wsTaxon) throws SQLException, SBException {
        String sql = "SELECT spec_id FROM " + db.DBTableName("SOURCE_TAXON") + " WHERE source_id=? AND name=?";
        // This is prepared on the caller's connection, not db.getDatabase(), so the lookup runs
        // wherever the caller's statement runs.
        try (PreparedStatement pStmt = stmt.getConnection().prepareStatement(db.modQuery(sql))) {
            pStmt.setString(1, id);
            pStmt.setString(2, key(wsTaxon));
            try (ResultSet rs = pStmt.executeQuery()) {
                // Only the first matching row is used. If getTaxon returns null, the workspace
                // taxon is left unlinked.
                Taxon dbTaxon = rs.next() ? db.getTaxon(rs.getInt(1)) : null;
                if (dbTaxon != null) {
                    wsTaxon.setLink(dbTaxon);
                }
            }
        }
    }

    /** Links the unlinked events to the database events this source's names were matched to before. */
    public void matchEvents(SBdb db, Collection<SBEvent> events) throws SQLException {
        String sql = "SELECT ev_id FROM " + db.DBTableName("SOURCE_EVENT") + " WHERE source_id=? AND name=?";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            for (SBEvent event : events) {
                // A link that is already set is kept; a stored match never replaces it.
                if (event.getLink() != null) {
                    continue;
                }
                // The one prepared statement is reused for every event, so both parameters are set
                // again each time.
                pStmt.setString(1, id);
                pStmt.setString(2, event.getName());
                try (ResultSet rs = pStmt.executeQuery()) {
                    SBEvent dbEvent = rs.next() ? db.getSBEvent(rs.getInt(1)) : null;
                    if (dbEvent != null) {
                        event.setLink(dbEvent);
                    }
                }
            }
        }
    }

    /** Keeps the match of a linked workspace taxon (not committed). */
    public void storeMatch(SBdb db, Taxon wsTaxon) throws SQLException {
        // The taxon must already be linked; an unlinked one throws NullPointerException here.
        storeMatch(db, "SOURCE_TAXON", "spec_id", key(wsTaxon), wsTaxon.getLink().getSpecID());
    }

    /** Keeps the match of a linked workspace event (not committed). */
    public void storeMatch(SBdb db, SBEvent event) throws SQLException {
        storeMatch(db, "SOURCE_EVENT", "ev_id", event.getName(), event.getLink().getEvID());
    }

    private void storeMatch(SBdb db, String table, String idField, String name, int dbID) throws SQLException {
        // Deleting before inserting replaces an earlier match for the same name, leaving one row
        // per source and name. Both steps belong in the caller's transaction.
        String sql = "DELETE FROM " + db.DBTableName(table) + " WHERE source_id=? AND name=?";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setString(1, id);
            pStmt.setString(2, name);
            pStmt.executeUpdate();
        }
        // idField is joined into the SQL text; the callers pass only fixed column names.
        sql = "INSERT INTO " + db.DBTableName(table) + " (source_id,name," + idField + ") VALUES (?,?,?)";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setString(1, id);
            pStmt.setString(2, name);
            pStmt.setInt(3, dbID);
            pStmt.executeUpdate();
        }
    }

    @Override
    public String toString() {
        return id + " - " + name;
    }
}
