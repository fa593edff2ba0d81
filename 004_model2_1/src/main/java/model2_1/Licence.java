package model2_1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The company and location the database is licensed to: the one row of the LICENCE table, kept
 * in step with the licence checked out at start-up.
 */
public class Licence {

    private final SBdb db;
    private String company = "";
    private String location = "";

    /** Reads the licence row; with none, company and location are "". */
    Licence(SBdb db) throws SQLException {
        this.db = db;
        try (Statement stmt = db.getDatabase().createStatement();
                ResultSet rs = stmt.executeQuery(db.modQuery("SELECT company,location FROM " + db.DBTableName("LICENCE")))) {
            // Only the first row is read; the table is kept to one row by setLicence.
            if (rs.next()) {
                // NULL columns become "", so the getters never return null.
                company = rs.getString("company") == null ? "" : rs.getString("company");
                location = rs.getString("location") == null ? "" : rs.getString("location");
            }
        }
    }

    public String getCompany() {
        return company;
    }

    public String getLocation() {
        return location;
    }

    /** Whether the licence is the software maker's own (which unlocks in-house file formats). */
    public boolean isStrataData() {
        // A case-insensitive prefix match on the company name. company must not be null, or this
        // throws.
        return company.toUpperCase().startsWith("STRATADATA");
    }

    /** Replaces the licence row (not committed). */
    public void setLicence(String company, String location) throws SQLException {
        try (Statement stmt = db.getDatabase().createStatement()) {
            // All rows go before the insert, so the table keeps a single row.
            stmt.executeUpdate(db.modQuery("DELETE FROM " + db.DBTableName("LICENCE")));
        }
        String sql = "INSERT INTO " + db.DBTableName("LICENCE") + " (company,location) VALUES (?,?)";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setString(1, company);
            pStmt.setString(2, location);
            pStmt.executeUpdate();
        }
        // The fields change only after both statements succeed. On an SQLException the old values
        // stay in memory, though the uncommitted delete may already have run.
        this.company = company;
        this.location = location;
    }
}
