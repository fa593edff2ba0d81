/*
 * Holds one fault or unconformity pick from FAULTS and moves it to and from the database. load
 * reads the rows of one well and interpretation, matches each samp_id to the well's samples and
 * turns the stored boundary code back into a Boundary. It marks each pick STORED and sorts the
 * list by sample. store inserts the fields with audit values, and delete removes rows by well,
 * interpretation and sample ID; neither commits, so the caller owns the transaction.
 */
package model2_1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import util.SBException;
import java.util.ArrayList;
import java.util.List;

import model2_1.wellinterp.InterpItem;

/**
 * A fault or unconformity picked at a sample in an interpretation of a well (FAULTS): the
 * boundary type, the throw (metres) of a fault and a label.
 */
public class Fault extends InterpItem implements SbugsSampleObject {

    /**
     * When loaded, this is the well's sample with the stored samp_id, or null if the well has no
     * such sample.
     */
    private final Sample sample;
    private final IGDIntervalZone.Boundary bnd;
    private final double thrw;
    private final String label;

    public Fault(SBdb db, int wellID, int interpID, Sample sample, IGDIntervalZone.Boundary bnd, double thrw, String label, Audit audit) {
        super(db, wellID, interpID, audit);
        this.sample = sample;
        this.bnd = bnd;
        this.thrw = thrw;
        this.label = label;
    }

    /** The faults of a well's interpretation, in sample order. */
    public static List<Fault> load(Well well, int interpID) throws SQLException, SBException {
        SBdb db = well.getDataModel();
        List<Fault> list = new ArrayList<>();
        String sql = "SELECT samp_id,bnd,throw_m,label," + Audit.sqlFieldString() + " FROM " + db.DBTableName("FAULTS")
                + " WHERE well_id=? AND interp_id=?";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            p.setInt(1, well.getWellID());
            p.setInt(2, interpID);
            try (ResultSet rs = p.executeQuery()) {
                while (rs.next()) {
                    Sample sample = null;
                    // Every sample is scanned for each row, and the last sample with a matching ID
                    // wins.
                    for (Sample s : well.getSamples()) {
                        if (s.getSampID() == rs.getInt("samp_id")) {
                            sample = s;
                        }
                    }
                    // The audit fields are read from this same row, since the query selects them
                    // through Audit.sqlFieldString.
                    Fault f = new Fault(db, well.getWellID(), interpID, sample, boundary(rs.getInt("bnd")), rs.getDouble("throw_m"),
                            rs.getString("label"), new Audit(rs));
                    f.setStatus(STORED);
                    list.add(f);
                }
            }
        }
        // A pick without a sample compares equal to any other pick; the rest follow Sample's own
        // ordering.
        list.sort((a, b) -> a.sample == null || b.sample == null ? 0 : a.sample.compareTo(b.sample));
        return list;
    }

    /**
     * Returns the Boundary whose getBndInt equals the stored code; a code that no Boundary has
     * comes back as FAULT instead of failing.
     */
    private static IGDIntervalZone.Boundary boundary(int bnd) {
        for (IGDIntervalZone.Boundary b : IGDIntervalZone.Boundary.values()) {
            if (b.getBndInt() == bnd) {
                return b;
            }
        }
        return IGDIntervalZone.Boundary.FAULT;
    }

    /** Stores the fault. Not committed. */
    public void store() throws SQLException {
        // The six fixed placeholders must match the column order, so the audit values are bound
        // from index 7 onward.
        String sql = "INSERT INTO " + db.DBTableName("FAULTS") + " (well_id,interp_id,samp_id,bnd,throw_m,label," + Audit.sqlFieldString()
                + ") VALUES (?,?,?,?,?,?," + Audit.INSERT_PARAMS + ")";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            p.setInt(1, wellID);
            p.setInt(2, interpID);
            p.setInt(3, sample.getSampID());
            p.setInt(4, bnd.getBndInt());
            p.setDouble(5, thrw);
            p.setString(6, label);
            audit.setInsert(db, p, 7);
            p.executeUpdate();
        }
        // The status changes only after the insert succeeds; an SQLException leaves it as it was.
        setStatus(STORED);
    }

    /** Deletes the fault. Not committed. */
    public void delete() throws SQLException {
        // Removes every row at this sample in the interpretation, whatever its boundary type; the
        // status is left untouched.
        String sql = "DELETE FROM " + db.DBTableName("FAULTS") + " WHERE well_id=? AND interp_id=? AND samp_id=?";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            p.setInt(1, wellID);
            p.setInt(2, interpID);
            p.setInt(3, sample.getSampID());
            p.executeUpdate();
        }
    }

    public Sample getSample() {
        return sample;
    }

    public IGDIntervalZone.Boundary getBnd() {
        return bnd;
    }

    /** Throw of a fault (metres). */
    public double getThrow() {
        return thrw;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        // The boundary's own text, followed by a space and the label only when the label is
        // non-empty.
        return bnd + (label != null && !label.isEmpty() ? " " + label : "");
    }
}
