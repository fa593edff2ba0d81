/*
 * Holds one lithology of a sample with its percentage, and moves a sample's list of them to and
 * from the SBSLITH table, keyed by well ID and sample ID. load reads the rows in seq order and
 * turns each lith_id into a Lithology through the database's lithology descriptions. store
 * replaces the sample's rows by deleting them all and inserting the list again with seq numbered
 * from 1 in list order, so a list read back after storing comes in the order it was stored.
 */
package model2_1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import util.SBException;

/**
 * One lithology of a sample and its percentage, stored in SBSLITH.
 */
public class SampleLithologyUnit {

    private Lithology description;
    private int percent;

    public SampleLithologyUnit(Lithology description, int percent) {
        this.description = description;
        this.percent = percent;
    }

    public Lithology getDescription() {
        return description;
    }

    public void setDescription(Lithology description) {
        this.description = description;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    static List<SampleLithologyUnit> load(SBdb db, int wellID, int sampID) throws SQLException, SBException {
        List<SampleLithologyUnit> list = new ArrayList<>();
        // With no database or a disconnected one, load runs no query and gives an empty list.
        if (db == null || !db.isConnected()) {
            return list;
        }
        try (PreparedStatement ps = db.getDatabase().prepareStatement("SELECT lith_id,pct FROM " + db.DBTableName("SBSLITH")
                + " WHERE well_id=? AND samp_id=? ORDER BY seq")) {
            ps.setInt(1, wellID);
            ps.setInt(2, sampID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Columns are read by position: 1 is lith_id, resolved through
                    // db.getLithdesc(), and 2 is pct.
                    list.add(new SampleLithologyUnit(db.getLithdesc().getLithology(rs.getInt(1)), rs.getInt(2)));
                }
            }
        }
        return list;
    }

    /**
     * The delete comes first so that no row of the previous list stays behind; an empty list
     * leaves the sample with no rows. Unlike load, it makes no connection check, so it expects a
     * connected database.
     */
    static void store(SBdb db, int wellID, int sampID, List<SampleLithologyUnit> units) throws SQLException {
        try (PreparedStatement ps = db.getDatabase().prepareStatement("DELETE FROM " + db.DBTableName("SBSLITH")
                + " WHERE well_id=? AND samp_id=?")) {
            ps.setInt(1, wellID);
            ps.setInt(2, sampID);
            ps.executeUpdate();
        }
        try (PreparedStatement ps = db.getDatabase().prepareStatement("INSERT INTO " + db.DBTableName("SBSLITH")
                + " (well_id,samp_id,seq,lith_id,pct) VALUES (?,?,?,?,?)")) {
            // seq starts at 0 and is incremented before use, so a list of three units is stored as
            // seq 1, 2 and 3.
            int seq = 0;
            for (SampleLithologyUnit unit : units) {
                ps.setInt(1, wellID);
                ps.setInt(2, sampID);
                ps.setInt(3, ++seq);
                ps.setInt(4, unit.description.getLithID());
                ps.setInt(5, unit.percent);
                ps.executeUpdate();
            }
        }
    }

    @Override
    public String toString() {
        // The lithology's own text, a space, then the percentage with a percent sign, e.g. a
        // lithology at 40 ends in "40%".
        return description + " " + percent + "%";
    }
}
