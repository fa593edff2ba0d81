package model2_1;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;

import util.status.SbugsStatus;

/**
 * A palaeoenvironment scheme (table ENV_SCH, its classes in ENVSCHMBR): an ordered list of
 * environment terms (classes, numbered from 1, e.g. from land to deep sea), each with a colour and
 * a comment. Well intervals (IGDIntervalEnv) and sample analyses use the class numbers. A
 * workspace scheme may be linked to a database scheme with each term matched to one of the
 * database scheme's terms.
 */
public class EnvScheme implements Comparable<EnvScheme>, SbugsStatus {

    private final SBdb db;
    private int schID;
    private String name;
    private final List<String> terms = new ArrayList<>();
    private final List<Color> colours = new ArrayList<>();
    private final List<String> comments = new ArrayList<>();

    private EnvScheme link;
    /** For each class, the matching class of the linked scheme (0 for none). */
    private int[] linkTerms;
    /**
     * Use counts indexed by class number. Entry 0 is unused, and the array stays null until
     * counted.
     */
    private int[] noccs;

    public EnvScheme(SBdb db, int schID, String name) {
        this.db = db;
        this.schID = schID;
        this.name = name;
    }

    /** Adds a class at the end of the scheme. */
    public void addClass(String term, Color colour, String comment) {
        terms.add(term);
        colours.add(colour);
        comments.add(comment);
        // The counts are sized by the class count, so adding a class discards them.
        noccs = null;
    }

    public int getID() {
        return schID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SBdb getDatabase() {
        return db;
    }

    public int getNClasses() {
        return terms.size();
    }

    /** The term of a class (1-based), or "" outside the scheme. */
    public String getTerm(int i) {
        return i >= 1 && i <= terms.size() ? terms.get(i - 1) : "";
    }

    public Color getColour(int i) {
        return i >= 1 && i <= colours.size() ? colours.get(i - 1) : null;
    }

    public String getComment(int i) {
        return i >= 1 && i <= comments.size() ? comments.get(i - 1) : null;
    }

    /** The class of a term (ignoring case), or 0. */
    public int getIndex(String term) {
        for (int i = 0; i < terms.size(); i++) {
            if (terms.get(i).equalsIgnoreCase(term)) {
                return i + 1;
            }
        }
        return 0;
    }

    /** Fills a combo with the terms, from a class (1-based; 0 from the first), optionally with a blank first item. */
    public void fillCombo(JComboBox combo, int from, boolean blank) {
        combo.removeAllItems();
        if (blank) {
            combo.addItem("");
        }
        // A from below 1 starts at the first class.
        for (int i = Math.max(from, 1); i <= terms.size(); i++) {
            combo.addItem(getTerm(i));
        }
    }

    // ---- loading and storing

    static List<EnvScheme> loadAll(SBdb db) throws SQLException {
        Map<Integer, EnvScheme> map = new LinkedHashMap<>();
        try (Statement stmt = db.getDatabase().createStatement()) {
            try (ResultSet rs = stmt.executeQuery(db.modQuery("SELECT envsch_id,name FROM " + db.DBTableName("ENV_SCH")
                    + " ORDER BY name"))) {
                while (rs.next()) {
                    // The LinkedHashMap keeps the name order of the first query for the returned
                    // list.
                    map.put(rs.getInt(1), new EnvScheme(db, rs.getInt(1), rs.getString(2)));
                }
            }
            try (ResultSet rs = stmt.executeQuery(db.modQuery("SELECT envsch_id,term,colour,comments FROM "
                    + db.DBTableName("ENVSCHMBR") + " ORDER BY envsch_id,class_no"))) {
                while (rs.next()) {
                    EnvScheme s = map.get(rs.getInt(1));
                    // Members of a scheme that was not read are skipped.
                    if (s != null) {
                        // The colour is stored as an int RGB value.
                        s.addClass(rs.getString(2), new Color(rs.getInt(3)), rs.getString(4));
                    }
                }
            }
        }
        return new ArrayList<>(map.values());
    }

    /** A copy of a scheme for another database (to be added with SBdb.addEnvScheme). */
    public static EnvScheme createCopy(EnvScheme from, SBdb to) {
        EnvScheme s = new EnvScheme(to, 0, from.name);
        for (int i = 1; i <= from.getNClasses(); i++) {
            s.addClass(from.getTerm(i), from.getColour(i), from.getComment(i));
        }
        return s;
    }

    /** Stores the scheme as a new one (not committed), giving it its ID. */
    void store() throws SQLException {
        // The ID is taken even without a connection, so a workspace scheme still gets one.
        schID = IGDScheme.nextID(db, "ENV_SCH", "envsch_id", null);
        if (!db.isConnected()) {
            return;
        }
        IGDScheme.update(db, "INSERT INTO " + db.DBTableName("ENV_SCH") + " (envsch_id,name) VALUES (?,?)", schID, name);
        for (int i = 1; i <= terms.size(); i++) {
            IGDScheme.update(db, "INSERT INTO " + db.DBTableName("ENVSCHMBR") + " (envsch_id,class_no,term,colour,comments)"
                    + " VALUES (?,?,?,?,?)", schID, i, getTerm(i), getColour(i) != null ? getColour(i).getRGB() : 0, getComment(i));
        }
    }

    /** Deletes the scheme (not committed). */
    void delete() throws SQLException {
        if (db.isConnected()) {
            // Classes are deleted before the scheme row.
            IGDScheme.update(db, "DELETE FROM " + db.DBTableName("ENVSCHMBR") + " WHERE envsch_id=?", schID);
            IGDScheme.update(db, "DELETE FROM " + db.DBTableName("ENV_SCH") + " WHERE envsch_id=?", schID);
        }
    }

    // ---- occurrences

    public void resetNoccs() {
        noccs = new int[terms.size() + 1];
    }

    /** Number of uses of a class counted so far. */
    public int getNoccs(int i) {
        // Classes out of range, or not yet counted, give 0.
        return noccs != null && i >= 1 && i < noccs.length ? noccs[i] : 0;
    }

    public void setNoccs(int i, int n) {
        // i must be from 0 to the class count, the size of the array that was allocated.
        if (noccs == null) {
            resetNoccs();
        }
        noccs[i] = n;
    }

    /**
     * Counts each class's uses in the database: in well intervals (once per interval) and in the
     * analyses of headers recorded with the scheme.
     */
    public void setDBOccs() throws SQLException {
        resetNoccs();
        if (!db.isConnected()) {
            return;
        }
        for (int i = 1; i <= terms.size(); i++) {
            // Each interval or analysis row counts once, even when the class is in several of its
            // columns. Only analyses whose header uses this scheme are counted.
            noccs[i] = IGDScheme.count(db, "IGD_ENV", "envsch_id=? AND (up=? OR ud=? OR lp=? OR ld=? OR qual=?)",
                    schID, i, i, i, i, i)
                    + IGDScheme.count(db, "SMPDTL", "(proximal=? OR distal=?) AND analy_id IN (SELECT analy_id FROM "
                            + db.DBTableName("ANALY_HDR") + " WHERE envsch_id=?)", i, i, schID);
        }
    }

    /** Names of the wells whose intervals use a class. */
    public List<String> getOccs(int i) throws SQLException {
        List<String> list = new ArrayList<>();
        String sql = "SELECT DISTINCT w.well_name FROM " + db.DBTableName("IGD_ENV") + " e, " + db.DBTableName("WELL_IDENT")
                + " v, " + db.DBTableName("WELLS") + " w WHERE e.envsch_id=? AND (e.up=? OR e.ud=? OR e.lp=? OR e.ld=? OR e.qual=?)"
                + " AND v.well_id=e.well_id AND w.well_code=v.well_code ORDER BY w.well_name";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setInt(1, schID);
            for (int p = 2; p <= 6; p++) {
                pStmt.setInt(p, i);
            }
            try (ResultSet rs = pStmt.executeQuery()) {
                while (rs.next()) {
                    list.add(rs.getString(1));
                }
            }
        }
        return list;
    }

    // ---- link

    public EnvScheme getLink() {
        return link;
    }

    /** Links to another scheme, matching each term to the other's term of the same name. */
    public void setLink(EnvScheme link) {
        this.link = link;
        // This is indexed by class, with entry 0 unused. With no link, every class stays 0
        // (unmatched).
        linkTerms = new int[terms.size() + 1];
        if (link != null) {
            for (int i = 1; i <= terms.size(); i++) {
                linkTerms[i] = link.getIndex(getTerm(i));
            }
        }
    }

    /** The linked scheme's class matched to a class, or null. */
    public Integer getLinkTermIndex(int i) {
        // Class numbers beyond the classes present when linking give null.
        return link != null && linkTerms != null && i < linkTerms.length && linkTerms[i] > 0 ? linkTerms[i] : null;
    }

    public String getLinkTerm(int i) {
        Integer j = getLinkTermIndex(i);
        return j != null ? link.getTerm(j) : null;
    }

    public Color getLinkColour(int i) {
        Integer j = getLinkTermIndex(i);
        return j != null ? link.getColour(j) : null;
    }

    public String getLinkComment(int i) {
        Integer j = getLinkTermIndex(i);
        return j != null ? link.getComment(j) : null;
    }

    /** Matches a class to the linked scheme's term of a name. */
    public void setLinkTerm(int i, String term) {
        if (link != null) {
            // A term that is not found gives 0, meaning unmatched. This relies on setLink having
            // sized linkTerms.
            linkTerms[i] = link.getIndex(term);
        }
    }

    /**
     * Moves every use of the scheme in the database to the linked scheme, each class to its
     * matched class (not committed).
     */
    public void reassignFromLink() throws SQLException {
        // Classes with no match are set to 0, meaning no class.
        if (link == null || !db.isConnected()) {
            return;
        }
        // class numbers are first moved out of the way (negative), so a class mapped onto a number
        // still to be mapped is not mapped twice
        for (String col : new String[]{"up", "ud", "lp", "ld", "qual"}) {
            for (int i = 1; i <= terms.size(); i++) {
                IGDScheme.update(db, "UPDATE " + db.DBTableName("IGD_ENV") + " SET " + col + "=? WHERE envsch_id=? AND " + col + "=?",
                        -(getLinkTermIndex(i) != null ? getLinkTermIndex(i) : 0), schID, i);
            }
            // This flips the moved values back to positive.
            IGDScheme.update(db, "UPDATE " + db.DBTableName("IGD_ENV") + " SET " + col + "=-" + col + " WHERE envsch_id=? AND "
                    + col + "<0", schID);
        }
        for (String col : new String[]{"proximal", "distal"}) {
            String hdrs = " AND analy_id IN (SELECT analy_id FROM " + db.DBTableName("ANALY_HDR") + " WHERE envsch_id=?)";
            for (int i = 1; i <= terms.size(); i++) {
                IGDScheme.update(db, "UPDATE " + db.DBTableName("SMPDTL") + " SET " + col + "=? WHERE " + col + "=?" + hdrs,
                        -(getLinkTermIndex(i) != null ? getLinkTermIndex(i) : 0), i, schID);
            }
            IGDScheme.update(db, "UPDATE " + db.DBTableName("SMPDTL") + " SET " + col + "=-" + col + " WHERE " + col + "<0"
                    + hdrs, schID);
        }
        // The scheme IDs change last, because every update above selects rows by this scheme's ID.
        IGDScheme.update(db, "UPDATE " + db.DBTableName("IGD_ENV") + " SET envsch_id=? WHERE envsch_id=?", link.schID, schID);
        IGDScheme.update(db, "UPDATE " + db.DBTableName("ANALY_HDR") + " SET envsch_id=? WHERE envsch_id=?", link.schID, schID);
    }

    /** Makes this workspace scheme the linked one: its ID, name and classes. */
    public void updateSchemeFromLink() {
        if (link == null || link == this) {
            return;
        }
        // The ID is taken over so that uses and stores refer to the database scheme.
        schID = link.schID;
        name = link.name;
        terms.clear();
        colours.clear();
        comments.clear();
        for (int i = 1; i <= link.getNClasses(); i++) {
            addClass(link.getTerm(i), link.getColour(i), link.getComment(i));
        }
        // Relinking rebuilds linkTerms for the new classes, which now match the linked scheme's
        // terms one for one.
        setLink(link);
    }

    @Override
    public Color getStatus() {
        // A linked workspace scheme counts as stored, like any scheme of a connected database.
        return link != null ? SbugsStatus.STORED : db.isConnected() ? SbugsStatus.STORED : SbugsStatus.NOTSTORED;
    }

    @Override
    public String statusString() {
        return getStatus() == SbugsStatus.STORED ? "Stored" : "Not stored";
    }

    @Override
    public int compareTo(EnvScheme o) {
        // String.valueOf lets a null name compare as "null" instead of throwing.
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(o.name));
    }

    @Override
    public String toString() {
        return name;
    }
}
