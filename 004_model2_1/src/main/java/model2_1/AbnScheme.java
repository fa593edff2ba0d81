package model2_1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

import util.SBException;
import util.SBObservable;
import util.SbugsLink;
import util.status.SbugsStatus;

/**
 * An abundance scheme (ABNSCHME) and its classes (ABNSCHMBR): each class has an abbreviation entered for
 * semi-quantitative abundance, a description, the lowest count that falls in it and the value it stands for
 * as a count.
 */
public class AbnScheme extends SBObservable implements SbugsLink, SbugsStatus {

    /** The description that marks an imported abundance as outside the count. */
    public static final String OTC_STRG = "Outside count";

    private final SBdb db;
    private final int id;
    private String name;
    /**
     * Four parallel lists where one index is one class. addClass and removeClass keep their
     * lengths equal.
     */
    private final List<String> abrs = new ArrayList<>();
    private final List<String> classNames = new ArrayList<>();
    private final List<Integer> lowBounds = new ArrayList<>();
    private final List<Integer> outputValues = new ArrayList<>();
    private AbnScheme link;
    /**
     * Stays NOTSTORED until the scheme is loaded, stored or linked to a matching scheme.
     */
    private java.awt.Color status = NOTSTORED;

    public AbnScheme(SBdb db, int id, String name) {
        this.db = db;
        this.id = id;
        this.name = name;
    }

    /**
     * The database's schemes with their classes, in ID order.
     */
    static List<AbnScheme> loadAll(SBdb db) throws SQLException {
        List<AbnScheme> list = new ArrayList<>();
        try (PreparedStatement ps = db.getDatabase().prepareStatement("SELECT scheme_id,name FROM " + db.DBTableName("ABNSCHME")
                + " ORDER BY scheme_id");
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                AbnScheme scheme = new AbnScheme(db, rs.getInt(1), rs.getString(2));
                scheme.status = STORED;
                list.add(scheme);
            }
        }
        // Class rows are matched to the loaded schemes by ID, in seq order. A row whose scheme_id
        // is not in ABNSCHME is dropped.
        try (PreparedStatement ps = db.getDatabase().prepareStatement("SELECT scheme_id,abr,descr,low_bound,output_val FROM "
                + db.DBTableName("ABNSCHMBR") + " ORDER BY scheme_id,seq");
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                for (AbnScheme scheme : list) {
                    if (scheme.id == rs.getInt(1)) {
                        scheme.addClass(rs.getString(2), rs.getString(3), rs.getInt(4), rs.getInt(5));
                    }
                }
            }
        }
        return list;
    }

    /**
     * Adds a class at the end of the scheme.
     */
    public void addClass(String abr, String className, int lowBound, int outputValue) {
        abrs.add(abr);
        classNames.add(className);
        lowBounds.add(lowBound);
        outputValues.add(outputValue);
    }

    public void removeClass(int i) {
        abrs.remove(i);
        classNames.remove(i);
        lowBounds.remove(i);
        outputValues.remove(i);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores the name and the classes (not committed), inserting the scheme when it is not stored yet.
     */
    public void store() throws SQLException {
        // The existence check picks UPDATE or INSERT for the scheme row.
        boolean stored;
        try (PreparedStatement ps = db.getDatabase().prepareStatement("SELECT COUNT(*) FROM " + db.DBTableName("ABNSCHME")
                + " WHERE scheme_id=?")) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                stored = rs.next() && rs.getInt(1) > 0;
            }
        }
        try (PreparedStatement ps = db.getDatabase().prepareStatement(stored ? "UPDATE " + db.DBTableName("ABNSCHME")
                + " SET name=? WHERE scheme_id=?" : "INSERT INTO " + db.DBTableName("ABNSCHME") + " (name,scheme_id) VALUES (?,?)")) {
            ps.setString(1, name);
            ps.setInt(2, id);
            ps.executeUpdate();
        }
        // All classes are deleted and reinserted with seq 1, 2, ... so the stored order always
        // follows the list order.
        try (PreparedStatement ps = db.getDatabase().prepareStatement("DELETE FROM " + db.DBTableName("ABNSCHMBR")
                + " WHERE scheme_id=?")) {
            ps.setInt(1, id);
            ps.executeUpdate();
        }
        try (PreparedStatement ps = db.getDatabase().prepareStatement("INSERT INTO " + db.DBTableName("ABNSCHMBR")
                + " (scheme_id,seq,abr,descr,low_bound,output_val) VALUES (?,?,?,?,?,?)")) {
            for (int i = 0; i < abrs.size(); i++) {
                ps.setInt(1, id);
                ps.setInt(2, i + 1);
                ps.setString(3, abrs.get(i));
                ps.setString(4, classNames.get(i));
                ps.setInt(5, lowBounds.get(i));
                ps.setInt(6, outputValues.get(i));
                ps.executeUpdate();
            }
        }
        status = STORED;
    }

    void delete() throws SQLException {
        // Class rows go first, so no ABNSCHMBR row is left for a scheme row already deleted.
        for (String table : new String[]{"ABNSCHMBR", "ABNSCHME"}) {
            try (PreparedStatement ps = db.getDatabase().prepareStatement("DELETE FROM " + db.DBTableName(table)
                    + " WHERE scheme_id=?")) {
                ps.setInt(1, id);
                ps.executeUpdate();
            }
        }
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNClasses() {
        return abrs.size();
    }

    public String getEntry(int i) {
        return abrs.get(i);
    }

    public String getClassName(int i) {
        return classNames.get(i);
    }

    public int getLowBound(int i) {
        return lowBounds.get(i);
    }

    public int getOutputValue(int i) {
        return outputValues.get(i);
    }

    /**
     * Sets the abbreviation of a class; abbreviations are unique in a scheme.
     */
    public void setEntry(String abr, int i) throws SBException {
        // getIndex trims and ignores case, so "r " clashes with "R". The class's own index is
        // allowed, so an entry can be re-entered unchanged.
        int other = getIndex(abr);
        if (other >= 0 && other != i) {
            throw new SBException("Abbreviation " + abr + " is already used in the scheme");
        }
        abrs.set(i, abr);
    }

    public void setClassName(String className, int i) {
        classNames.set(i, className);
    }

    /**
     * Sets the lowest count of a class; the bounds rise from class to class.
     */
    public void setLowBound(int lowBound, int i) throws SBException {
        // The bound must lie strictly between its neighbours. With bounds 1, 5, 10, class 1
        // accepts 2 to 9.
        if ((i > 0 && lowBound <= lowBounds.get(i - 1)) || (i < getNClasses() - 1 && lowBound >= lowBounds.get(i + 1))) {
            throw new SBException("The lowest counts of the classes must rise from class to class");
        }
        lowBounds.set(i, lowBound);
    }

    public void setOutputValue(int outputValue, int i) {
        outputValues.set(i, outputValue);
    }

    /**
     * The class with the abbreviation (any case), or -1.
     */
    public int getIndex(String abr) {
        for (int i = 0; i < abrs.size(); i++) {
            // A null or blank abbreviation matches a class whose abbreviation is "".
            if (abrs.get(i).equalsIgnoreCase(abr == null ? "" : abr.trim())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The class a count falls in (the last whose lowest count it reaches), or -1.
     */
    public int getIndex(int count) {
        // Every class is scanned and the last one reached wins. With bounds 1, 5, 10, a count of 7
        // gives 1 and a count of 0 gives -1.
        int index = -1;
        for (int i = 0; i < lowBounds.size(); i++) {
            if (count >= lowBounds.get(i)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * The class with the description (any case), or -1.
     */
    public int getIndexDescr(String className) {
        for (int i = 0; i < classNames.size(); i++) {
            if (classNames.get(i).equalsIgnoreCase(className == null ? "" : className.trim())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first class whose abbreviation starts with the text (any case), or -1.
     */
    public int getIndexStartsWith(String start) {
        for (int i = 0; i < abrs.size(); i++) {
            // Not trimmed, unlike getIndex. An empty start matches the first class, and a null
            // start throws.
            if (abrs.get(i).toUpperCase().startsWith(start.toUpperCase())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The count an abbreviation stands for, 0 if it is not in the scheme.
     */
    public int getCount(String abr) {
        int i = getIndex(abr);
        // An unknown abbreviation and a class valued 0 both give 0.
        return i < 0 ? 0 : outputValues.get(i);
    }

    /**
     * The description of the class with the abbreviation, or null.
     */
    public String getClassName(String abr) {
        int i = getIndex(abr);
        return i < 0 ? null : classNames.get(i);
    }

    /**
     * The abbreviation of a class given by its description or abbreviation (any case), "" if none.
     */
    public String getAbr(String item) {
        if (item == null) {
            return "";
        }
        for (int i = 0; i < abrs.size(); i++) {
            // Matches text exactly apart from case. Unlike getIndex, nothing is trimmed.
            if (item.equalsIgnoreCase(classNames.get(i)) || item.equalsIgnoreCase(abrs.get(i))) {
                return abrs.get(i);
            }
        }
        return "";
    }

    /**
     * Adds the class descriptions to the combo, after a blank entry if asked.
     */
    public void fillCombo(JComboBox combo, boolean addBlank) {
        if (addBlank) {
            combo.addItem("");
        }
        for (String className : classNames) {
            combo.addItem(className);
        }
    }

    /**
     * Whether the other scheme has the same classes (abbreviation, lowest count, value), in any order.
     */
    public boolean match(AbnScheme other) {
        // Equal size plus every abbreviation found means the same set, since abbreviations are
        // unique within a scheme. Descriptions are not compared.
        if (other.getNClasses() != getNClasses()) {
            return false;
        }
        for (int i = 0; i < getNClasses(); i++) {
            int j = other.getIndex(abrs.get(i));
            if (j < 0 || other.getLowBound(j) != getLowBound(i) || other.getOutputValue(j) != getOutputValue(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The number of analyst headers that use the scheme.
     */
    public int getNoccs() throws SQLException {
        try (PreparedStatement ps = db.getDatabase().prepareStatement("SELECT COUNT(*) FROM " + db.DBTableName("ANALY_HDR")
                + " WHERE abnsch_id=?")) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    /**
     * The names of the wells with semi-quantitative abundances recorded under the scheme.
     */
    public List<String> getWellUsage() throws SQLException {
        List<String> list = new ArrayList<>();
        // Only occurrences with a non-empty subj_abund count as usage.
        try (PreparedStatement ps = db.getDatabase().prepareStatement("SELECT DISTINCT w.well_name FROM "
                + db.DBTableName("ANALY_HDR") + " h, " + db.DBTableName("TAXONOCC") + " o, " + db.DBTableName("WELL_IDENT")
                + " v, " + db.DBTableName("WELLS") + " w WHERE h.abnsch_id=? AND o.well_id=h.well_id AND o.analy_id=h.analy_id"
                + " AND o.subj_abund IS NOT NULL AND o.subj_abund<>'' AND v.well_id=h.well_id AND w.well_code=v.well_code"
                + " ORDER BY w.well_name")) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(rs.getString(1));
                }
            }
        }
        return list;
    }

    // ---- workspace matching

    @Override
    public AbnScheme getLink() {
        return link;
    }

    public void setLink(AbnScheme link) {
        this.link = link;
        // No link gives NOTSTORED, a matching link gives STORED, and any difference gives
        // PARTSTORED.
        status = link == null ? NOTSTORED : match(link) ? STORED : PARTSTORED;
    }

    /**
     * Takes the name and classes of the linked scheme.
     */
    public void updateFromLink() {
        if (link == null) {
            return;
        }
        // Copies into memory only; store() writes it. STORED here means the scheme now matches its
        // link.
        name = link.name;
        abrs.clear();
        classNames.clear();
        lowBounds.clear();
        outputValues.clear();
        for (int i = 0; i < link.getNClasses(); i++) {
            addClass(link.getEntry(i), link.getClassName(i), link.getLowBound(i), link.getOutputValue(i));
        }
        status = STORED;
    }

    @Override
    public java.awt.Color getStatus() {
        return status;
    }

    @Override
    public String statusString() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
