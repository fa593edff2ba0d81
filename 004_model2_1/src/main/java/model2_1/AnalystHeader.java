/*
 * Loads, inserts and updates rows of ANALY_HDR for one well and derives facts from the analyses of
 * the well's samples that carry this header's analy_id. In a workspace (not connected) no SQL
 * runs: a new header takes its ID from the static counter, and both update methods just set the
 * fields. insert writes the key columns first and then calls the longer update for the rest, so
 * one UPDATE statement sets depths, dates, comments, schemes and colour. status starts as
 * NOTSTORED and becomes STORED after load, or after a connected insert succeeds.
 */
package model2_1;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import model2_1.api.Discipline;
import util.SBException;
import util.status.SbugsStatus;

/**
 * An analyst header (ANALY_HDR): one analyst's suite of analyses of a well in a discipline, numbered per
 * analyst and discipline, with the abundance and environment schemes its analyses are recorded in.
 */
public class AnalystHeader implements SbugsStatus, util.SortEntry {

    /** Next ID of an analyst header made in a workspace. */
    private static int nextWsID = SBdb.FIRST_WS_ID;

    private final SBdb db;
    private final int wellID;
    private int analyID;
    private int analystUsrid;
    private String analyst;
    private char discID;
    /**
     * discID is '\0' when the stored disc_id is null or empty.
     */
    private int analyNumber;
    private Double depthFrom;
    private Double depthTo;
    private Date dateFrom;
    private Date dateTo;
    private String comments;
    private int envSchID;
    private int abnSchID;
    /**
     * Null when the header has no colour of its own; getColour then gives black.
     */
    private Color colour;
    private Color status = NOTSTORED;

    /**
     * Only load and insert create headers, so every instance has db and wellID set.
     */
    private AnalystHeader(SBdb db, int wellID) {
        this.db = db;
        this.wellID = wellID;
    }

    /**
     * The analyst headers of a stored well, by discipline, analyst and number.
     */
    public static List<AnalystHeader> load(Well well) throws SQLException {
        SBdb db = well.getDataModel();
        int wellID = well.getWellID();
        List<AnalystHeader> list = new ArrayList<>();
        try (PreparedStatement ps = db.getDatabase().prepareStatement("SELECT analy_id,analyst_id,disc_id,analy_no,depth_from,"
                + "depth_to,date_from,date_to,comments,envsch_id,abnsch_id,colour FROM " + db.DBTableName("ANALY_HDR")
                + " WHERE well_id=? ORDER BY disc_id,analyst_id,analy_no")) {
            ps.setInt(1, wellID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    AnalystHeader hdr = new AnalystHeader(db, wellID);
                    hdr.analyID = rs.getInt(1);
                    hdr.analystUsrid = rs.getInt(2);
                    Userdef user = db.getUser(hdr.analystUsrid);
                    // A user ID that matches no user gives an empty abbreviation rather than null.
                    hdr.analyst = user == null ? "" : user.getAbr();
                    String disc = rs.getString(3);
                    hdr.discID = disc == null || disc.isEmpty() ? '\0' : disc.charAt(0);
                    hdr.analyNumber = rs.getInt(4);
                    hdr.depthFrom = Sample.getDouble(rs, "depth_from");
                    hdr.depthTo = Sample.getDouble(rs, "depth_to");
                    hdr.dateFrom = rs.getDate(7);
                    hdr.dateTo = rs.getDate(8);
                    hdr.comments = rs.getString(9);
                    hdr.envSchID = rs.getInt(10);
                    hdr.abnSchID = rs.getInt(11);
                    // getInt returns 0 for SQL NULL, so wasNull must be checked right after it to
                    // tell no colour from black (0).
                    int c = rs.getInt(12);
                    hdr.colour = rs.wasNull() ? null : new Color(c);
                    hdr.status = STORED;
                    list.add(hdr);
                }
            }
        }
        return list;
    }

    /**
     * Stores a new analyst header of a well.
     */
    public static AnalystHeader insert(Well well, String analyst, char discID, int analyNumber, Double depthFrom,
            Double depthTo, Date dateFrom, Date dateTo, String comments, int envSchID, int abnSchID, Color colour)
            throws SQLException {
        SBdb db = well.getDataModel();
        int wellID = well.getWellID();
        AnalystHeader hdr = new AnalystHeader(db, wellID);
        // The analyst is stored by user ID, looked up from the abbreviation, while the
        // abbreviation itself is kept for display.
        hdr.analystUsrid = db.getUserID(analyst);
        hdr.analyst = analyst;
        hdr.discID = discID;
        hdr.analyNumber = analyNumber;
        // Workspace IDs start at SBdb.FIRST_WS_ID and are shared by all workspace headers, so no
        // two headers made in one run get the same ID; status stays NOTSTORED.
        if (!db.isConnected()) {
            hdr.analyID = nextWsID++;
            hdr.update(well, depthFrom, depthTo, dateFrom, dateTo, comments, envSchID, abnSchID, colour);
            return hdr;
        }
        try (Statement stmt = db.getDatabase().createStatement()) {
            // The ID is taken before the INSERT because analy_id is part of the row's key for
            // every later UPDATE.
            hdr.analyID = db.nextControl("ANALY_HDR", "ANALY_ID", stmt);
        }
        // Only the key and identity columns go in here; update at the next step fills the rest
        // using the ID just assigned.
        try (PreparedStatement ps = db.getDatabase().prepareStatement("INSERT INTO " + db.DBTableName("ANALY_HDR")
                + " (well_id,analy_id,analyst_id,disc_id,analy_no) VALUES (?,?,?,?,?)")) {
            ps.setInt(1, wellID);
            ps.setInt(2, hdr.analyID);
            ps.setInt(3, hdr.analystUsrid);
            ps.setString(4, String.valueOf(discID));
            ps.setInt(5, analyNumber);
            ps.executeUpdate();
        }
        hdr.update(well, depthFrom, depthTo, dateFrom, dateTo, comments, envSchID, abnSchID, colour);
        // Reached only if both the INSERT and the UPDATE succeeded; if either throws, no header is
        // returned.
        hdr.status = STORED;
        return hdr;
    }

    /**
     * Stores the header's depth and date range, comments, schemes and colour.
     */
    public void update(Well well, Double depthFrom, Double depthTo, Date dateFrom, Date dateTo, String comments, int envSchID,
            int abnSchID, Color colour) throws SQLException {
        // Without a connection the SQL is skipped, but the fields below are still set, so
        // workspace edits live only in memory.
        if (db.isConnected()) try (PreparedStatement ps = db.getDatabase().prepareStatement("UPDATE " + db.DBTableName("ANALY_HDR")
                + " SET depth_from=?,depth_to=?,date_from=?,date_to=?,comments=?,envsch_id=?,abnsch_id=?,colour=?"
                + " WHERE well_id=? AND analy_id=?")) {
            Sample.setDouble(ps, 1, depthFrom);
            Sample.setDouble(ps, 2, depthTo);
            // java.util.Date is converted through its milliseconds to the java.sql.Date that
            // setDate needs; null stays null.
            ps.setDate(3, dateFrom == null ? null : new java.sql.Date(dateFrom.getTime()));
            ps.setDate(4, dateTo == null ? null : new java.sql.Date(dateTo.getTime()));
            ps.setString(5, comments);
            ps.setInt(6, envSchID);
            ps.setInt(7, abnSchID);
            // A null colour is written as SQL NULL so load reads it back as null. getRGB packs
            // alpha too, e.g. opaque red gives 0xFFFF0000, and new Color(int) on load drops the
            // alpha byte.
            if (colour == null) {
                ps.setNull(8, java.sql.Types.INTEGER);
            } else {
                ps.setInt(8, colour.getRGB());
            }
            ps.setInt(9, wellID);
            ps.setInt(10, analyID);
            ps.executeUpdate();
        }
        this.depthFrom = depthFrom;
        this.depthTo = depthTo;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.comments = comments;
        this.envSchID = envSchID;
        this.abnSchID = abnSchID;
        this.colour = colour;
    }

    /**
     * Stores the header's analyst, discipline and number.
     */
    public void update(Well well, String analyst, char discID, int analyNumber) throws SQLException {
        // The user ID is looked up whether or not connected, so the in-memory analystUsrid matches
        // what would be stored.
        int usrid = db.getUserID(analyst);
        if (db.isConnected()) try (PreparedStatement ps = db.getDatabase().prepareStatement("UPDATE " + db.DBTableName("ANALY_HDR")
                + " SET analyst_id=?,disc_id=?,analy_no=? WHERE well_id=? AND analy_id=?")) {
            ps.setInt(1, usrid);
            ps.setString(2, String.valueOf(discID));
            ps.setInt(3, analyNumber);
            ps.setInt(4, wellID);
            ps.setInt(5, analyID);
            ps.executeUpdate();
        }
        this.analystUsrid = usrid;
        this.analyst = analyst;
        this.discID = discID;
        this.analyNumber = analyNumber;
    }

    /**
     * Collects, in the order of well.getSamples(), each sample's analysis with this header's ID;
     * samples without one are skipped.
     */
    private List<Smpdtl> analyses(Well well) throws SQLException, SBException {
        List<Smpdtl> list = new ArrayList<>();
        for (Sample s : well.getSamples()) {
            Smpdtl dtl = s.getAnalysis(analyID);
            if (dtl != null) {
                list.add(dtl);
            }
        }
        return list;
    }

    /**
     * Whether an analysis under the header has a palaeoenvironment (proximal or distal term).
     */
    public boolean hasSampleEnvData(Well well) throws SQLException, SBException {
        for (Smpdtl dtl : analyses(well)) {
            // A proximal or distal value above 0 counts as present; 0 means unset.
            if (dtl.getProximal() > 0 || dtl.getDistal() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The abundance classes used by occurrences under the header, comma separated ("+" for occurrences
     * outside the count), or null when none has an abundance class.
     */
    public String hasSemiQuantData(Well well) throws SQLException, SBException {
        // The LinkedHashSet drops duplicates and keeps first-seen order. E.g. sub-abundances "C",
        // "R", "C" plus one outside-count occurrence with none give "C,R,+".
        Set<String> classes = new LinkedHashSet<>();
        boolean semiQuant = false;
        for (Smpdtl dtl : analyses(well)) {
            for (TaxonOcc occ : dtl.getOccurUnsorted()) {
                if (!occ.getSubAbund().isEmpty()) {
                    semiQuant = true;
                    classes.add(occ.getSubAbund());
                } else if (occ.isOutsideCount()) {
                    // "+" alone does not set semiQuant, so headers whose only entries are
                    // outside-count occurrences give null.
                    classes.add("+");
                }
            }
        }
        return semiQuant ? String.join(",", classes) : null;
    }

    /** Analyst, discipline and number, for match tables. */
    @Override
    public String getSortEntry() {
        // E.g. analyst "ABC", discipline 'M', number 2 gives "ABC M 2".
        return getAnalyst() + " " + getDiscID() + " " + getAnalyNumber();
    }

    /** The same suite: of the same analyst, discipline and number. */
    @Override
    public boolean isFuncEquivalent(util.SortEntry second) {
        // Equivalence compares only this text, so headers of different wells or with different IDs
        // still match when analyst, discipline and number agree.
        return second instanceof AnalystHeader && getSortEntry().equals(second.getSortEntry());
    }

    public int getAnalyID() {
        return analyID;
    }

    public int getWellID() {
        return wellID;
    }

    public int getAnalystUsrid() {
        return analystUsrid;
    }

    /**
     * The analyst's abbreviation.
     */
    public String getAnalyst() {
        return analyst;
    }

    /** The analyst's abbreviation in the database: a workspace analyst's through its match link. */
    String getLinkAnalyst() throws SQLException {
        Userdef user = db.getUser(analystUsrid);
        // Falls back to the header's own abbreviation when the user is unknown or has no link.
        return user != null && user.getLink() != null ? user.getLink().getAbr() : analyst;
    }

    public char getDiscID() {
        return discID;
    }

    public Discipline getDiscipline() {
        // '\0' marks a header with no discipline, which gives null here and no suffix in toString.
        return discID == '\0' ? null : Discipline.getDisc(discID);
    }

    public int getAnalyNumber() {
        return analyNumber;
    }

    public Double getDepthFrom() {
        return depthFrom;
    }

    public Double getDepthTo() {
        return depthTo;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public String getComments() {
        return comments;
    }

    public int getEnvSchID() {
        return envSchID;
    }

    public int getAbnSchID() {
        return abnSchID;
    }

    /** The header's colour; black when it has none of its own. */
    public Color getColour() {
        return colour == null ? Color.black : colour;
    }

    @Override
    public Color getStatus() {
        return status;
    }

    public void setStatus(Color status) {
        this.status = status;
    }

    @Override
    public String statusString() {
        return toString();
    }

    /**
     * e.g. "ABC/2 micro".
     */
    @Override
    public String toString() {
        Discipline disc = getDiscipline();
        // With no discipline, only analyst and number remain, e.g. "ABC/2".
        return getAnalyst() + "/" + analyNumber + (disc != null ? " " + disc.getAbr(false) : "");
    }
}
