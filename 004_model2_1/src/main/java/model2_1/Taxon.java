package model2_1;

import java.awt.font.TextAttribute;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import model2_1.api.Discipline;
import model2_1.taxa.TaxonListener;
import util.InvalidFieldException;
import util.SBException;
import util.SortEntry;
import util.SbugsLink;
import util.status.SbugsStatus;

/**
 * A taxon (SPECIES): a species, with an optional sub-species, of a genus, with the qualifiers around both
 * names (fields 4 to 7), author and year, and an alphanumeric code.
 */
public class Taxon implements SortEntry, SbugsLink, SbugsStatus, Comparable<Taxon> {

    /** Whether a taxon's plain string shows its category, author and alphanumeric code. */
    public static boolean includeCategoryInString = false;
    /**
     * These flags are global and read by every toString() and toAttributedString, so changing them
     * changes the display of all taxa.
     */
    public static boolean includeAuthorInString = false;
    public static boolean includeAlphaInString = false;

    /** The orders taxa are sorted in. */
    public enum SortOrder {
        SORT_GENUS, SORT_SPECIES, SORT_CATEGORY
    }

    /** The kinds of occurrence a count may be restricted to. */
    public enum OccType {
        INSITU, REWORKED, CAVED, QUESTIONABLE
    }

    private final SBdb db;
    private final int specID;
    private Genus genus;
    private String species;
    private String subSpecies;
    /**
     * Fields 4 to 7 of the whole name: quals[0] comes before the species, [1] after it, [2] before
     * the sub-species and [3] after it. None is null after set.
     */
    private final Qualifier[] quals = new Qualifier[4];
    private String author;
    private int year;
    private String alphaCode;
    private String url;
    private Audit audit;
    private String reference;
    private Taxon link;
    private String donorString;
    /**
     * setFssOccType switches on this value, so it must never be null.
     */
    private String donorOccType = "In-situ";
    private final List<ImageSet> wsImageSets = new ArrayList<>();
    /**
     * Cached count, null until first asked for.
     */
    private Integer imageSetCount;
    private final List<TaxonListener> listeners = new ArrayList<>();

    Taxon(SBdb db, int specID, Builder b) {
        this.db = db;
        this.specID = specID;
        set(b);
    }

    void set(Builder b) {
        genus = b.genus;
        species = b.species;
        // Nulls become empty strings and empty qualifiers, so the getters and nameString never see
        // them. The species is kept as given.
        subSpecies = b.subSpecies == null ? "" : b.subSpecies;
        for (int i = 0; i < 4; i++) {
            // i + 4 is the field number. The taxon keeps what copy() returns, not the builder's
            // own qualifier.
            quals[i] = b.quals[i] == null ? new Qualifier(i + 4) : b.quals[i].copy();
        }
        author = b.author == null ? "" : b.author;
        year = b.year;
        alphaCode = b.alphaCode == null ? "" : b.alphaCode;
        // A builder without an audit, such as one from copyOf, gets a new Audit.
        audit = b.audit != null ? b.audit : new Audit();
    }

    /** The species columns {@link #read} reads and {@link #bind} sets, after spec_id. */
    static final String COLUMNS = "gen_id,species,subspecies,q1,q2,q3,q4,author,yr,alpha_code";

    static Builder read(ResultSet rs, Genus genus) throws SQLException {
        // Columns are read by name, so their order in the query does not matter. A null
        // sub-species, author or code becomes "" in set.
        Builder b = new Builder().genus(genus).species(rs.getString("species")).subSpecies(rs.getString("subspecies"))
                .author(rs.getString("author")).year(rs.getInt("yr")).alphaCode(rs.getString("alpha_code"))
                .audit(new Audit(rs));
        for (int i = 0; i < 4; i++) {
            // Columns q1 to q4 hold fields 4 to 7, read back with Qualifier.parse.
            b.qual(i + 4, Qualifier.parse(i + 4, rs.getString("q" + (i + 1))));
        }
        return b;
    }

    static void bind(PreparedStatement ps, int i, Builder b) throws SQLException {
        // Parameters i to i + 9 follow COLUMNS in order, and the builder's genus must be set.
        // Nulls are written as "".
        ps.setInt(i, b.genus.getGenID());
        ps.setString(i + 1, b.species);
        ps.setString(i + 2, b.subSpecies == null ? "" : b.subSpecies);
        for (int q = 0; q < 4; q++) {
            ps.setString(i + 3 + q, b.quals[q] == null ? "" : b.quals[q].toString());
        }
        ps.setString(i + 7, b.author == null ? "" : b.author);
        ps.setInt(i + 8, b.year);
        ps.setString(i + 9, b.alphaCode == null ? "" : b.alphaCode);
    }

    void setURL(String url) {
        this.url = url;
    }

    // ---- static lookups

    public static int getNSpecies(SBdb db) throws SQLException {
        try (PreparedStatement ps = db.getDatabase().prepareStatement("SELECT COUNT(*) FROM " + db.DBTableName("SPECIES"));
                ResultSet rs = ps.executeQuery()) {
            // 0 if the count returns no row.
            return rs.next() ? rs.getInt(1) : 0;
        }
    }

    /**
     * The species names (with " subsp. " and the sub-species) of the category's genera starting with the
     * genus text and species starting with the species text.
     */
    public static List<String> lookupSpecies(SBdb db, String catMnem, String genusStart, String speciesStart)
            throws SQLException {
        List<String> list = new ArrayList<>();
        // Filtered over the taxa in memory, with no query. genusStart must not be null; a null
        // speciesStart matches any species.
        for (Taxon t : db.getTaxa()) {
            if (t.getCatMnem().equals(catMnem) && t.getGenusName().toLowerCase().startsWith(genusStart.trim().toLowerCase())
                    && t.species.toLowerCase().startsWith(speciesStart == null ? "" : speciesStart.trim().toLowerCase())) {
                String name = t.species + (t.subSpecies.isEmpty() ? "" : " subsp. " + t.subSpecies);
                // Species of different genera can share a name, so each name is listed once.
                if (!list.contains(name)) {
                    list.add(name);
                }
            }
        }
        list.sort(String.CASE_INSENSITIVE_ORDER);
        return list;
    }

    private static boolean like(String value, String pattern, boolean wildcards) {
        // A null pattern matches anything.
        if (pattern == null) {
            return true;
        }
        String v = value == null ? "" : value.toLowerCase();
        String p = pattern.trim().toLowerCase();
        if (!wildcards) {
            // Without wildcards this is an exact, case-insensitive match. The value is not
            // trimmed, but the pattern is, and an empty pattern matches only an empty value.
            return v.equals(p);
        }
        StringBuilder regex = new StringBuilder();
        for (char c : p.toCharArray()) {
            // Every other character is quoted, so regex characters in names match literally. E.g.
            // "glob%" becomes glob.* and matches "globigerina"; matches needs the whole value to
            // fit.
            regex.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        return v.matches(regex.toString());
    }

    /**
     * The taxa whose names match: with wildcards the texts are patterns ('%' any text, '_' one character),
     * else exact names (any case). A null or empty category or discipline matches any; a null qualifier
     * matches any, else the qualifier field must read the same.
     */
    public static List<Taxon> search(SBdb db, Discipline disc, String catMnem, boolean wildcards, String genus,
            String subGenus, String species, String subSpecies, String alphaCode, String q1, String q2, String q3, String q4,
            String q5, String q6, String q7, String q8) throws SQLException, SBException {
        String[] qs = {q1, q2, q3, q4, q5, q6, q7, q8};
        List<Taxon> list = new ArrayList<>();
        for (Taxon t : db.getTaxa()) {
            // && binds before ||: a taxon is skipped on a different discipline, or on a given,
            // non-empty category that differs.
            if (disc != null && t.getDisc() != disc || catMnem != null && !catMnem.isEmpty() && !t.getCatMnem().equals(catMnem)) {
                continue;
            }
            // An empty alpha code matches any taxon only without wildcards. With wildcards it is a
            // pattern that matches only an empty code.
            boolean ok = like(t.getGenusName(), genus, wildcards) && like(t.getSubGenus(), subGenus, wildcards)
                    && like(t.species, species, wildcards) && like(t.subSpecies, subSpecies, wildcards)
                    && (alphaCode == null || alphaCode.isEmpty() && !wildcards || like(t.alphaCode, alphaCode, wildcards));
            for (int i = 0; ok && i < 8; i++) {
                // Compared with the qualifier's string, in any case; fields 0 to 7 as getQualifier
                // numbers them.
                ok = qs[i] == null || qs[i].equalsIgnoreCase(t.getQualifier(i).toString());
            }
            if (ok) {
                list.add(t);
            }
        }
        sort(list, SortOrder.SORT_GENUS);
        return list;
    }

    /**
     * The taxa whose names sound like the names given (empty or wildcard names match any).
     */
    public static List<Taxon> searchSoundex(SBdb db, String genus, String subGenus, String species, String subSpecies)
            throws SQLException {
        StringBuilder sql = new StringBuilder("SELECT s.spec_id FROM " + db.DBTableName("SPECIES") + " s, "
                + db.DBTableName("GENUS") + " g WHERE g.gen_id=s.gen_id");
        List<String> args = new ArrayList<>();
        String[][] parts = {{"g.genus", genus}, {"g.subgenus", subGenus}, {"s.species", species}, {"s.subspecies", subSpecies}};
        for (String[] part : parts) {
            // '%' is removed, so a name made only of wildcards adds no condition; with no names at
            // all, every species is returned.
            String text = part[1] == null ? "" : part[1].replace("%", "").trim();
            if (!text.isEmpty()) {
                // Names are bound as parameters, in the order the conditions are appended.
                sql.append(" AND SOUNDEX(").append(part[0]).append(")=SOUNDEX(?)");
                args.add(text);
            }
        }
        List<Taxon> list = new ArrayList<>();
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql.toString())) {
            for (int i = 0; i < args.size(); i++) {
                ps.setString(i + 1, args.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Taxon t = db.getTaxon(rs.getInt(1));
                    // Ids the cache does not know are skipped.
                    if (t != null) {
                        list.add(t);
                    }
                }
            }
        }
        sort(list, SortOrder.SORT_GENUS);
        return list;
    }

    /**
     * Sorts taxa by genus then species, by species then genus, or by category then genus and species.
     */
    public static void sort(List<Taxon> taxa, SortOrder order) {
        // Upper-case keys make the order case-insensitive. The full genus key also settles ties
        // for the other two orders.
        Comparator<Taxon> byGenus = Comparator.comparing((Taxon t) -> t.getGenusName().toUpperCase())
                .thenComparing(t -> t.getSubGenus().toUpperCase()).thenComparing(t -> t.species.toUpperCase())
                .thenComparing(t -> t.subSpecies.toUpperCase());
        switch (order) {
            case SORT_SPECIES:
                taxa.sort(Comparator.comparing((Taxon t) -> t.species.toUpperCase()).thenComparing(t -> t.subSpecies.toUpperCase())
                        .thenComparing(byGenus));
                break;
            case SORT_CATEGORY:
                taxa.sort(Comparator.comparing(Taxon::getCatMnem).thenComparing(byGenus));
                break;
            default:
                taxa.sort(byGenus);
        }
    }

    /**
     * A species name as written: lower case.
     */
    public static String toSpeciesCase(String name) {
        // Null becomes "".
        return name == null ? "" : name.trim().toLowerCase();
    }

    // ---- properties

    public int getSpecID() {
        return specID;
    }

    public SBdb getDatabase() {
        return db;
    }

    public Genus getGenus() {
        return genus;
    }

    public int getGenID() {
        return genus.getGenID();
    }

    public String getGenusName() {
        return genus.getGenus();
    }

    public String getSubGenus() {
        return genus.getSubGenus();
    }

    public String getCatMnem() {
        return genus.getCategory() == null ? "" : genus.getCategory().getMnem();
    }

    public Discipline getDisc() {
        return genus.getCategory() == null ? null : genus.getCategory().getDisc();
    }

    public String getSpecies() {
        return species;
    }

    public String getSubSpecies() {
        return subSpecies;
    }

    public Qualifier getQ1() {
        return quals[0];
    }

    public Qualifier getQ2() {
        return quals[1];
    }

    public Qualifier getQ3() {
        return quals[2];
    }

    public Qualifier getQ4() {
        return quals[3];
    }

    /**
     * The qualifier of a field of the whole name: 0 to 3 the genus's, 4 to 7 the taxon's.
     */
    public Qualifier getQualifier(int i) {
        // i runs from 0 to 7; fields 4 to 7 are at quals[i - 4].
        return i < 4 ? genus.getQualifier(i) : quals[i - 4];
    }

    public String getAuthor() {
        return author;
    }

    public int getYear() {
        return year;
    }

    /**
     * The author and year, in brackets when asked.
     */
    public String getAuthorString(boolean brackets) {
        // The year is added only when above 0, and a blank string is never bracketed.
        String s = author + (year > 0 ? " " + year : "");
        return brackets && !s.trim().isEmpty() ? "(" + s.trim() + ")" : s;
    }

    public String getAlphaCode() {
        return alphaCode;
    }

    public Audit getAudit() {
        return audit;
    }

    public Date getModified() {
        return audit.getModified();
    }

    /**
     * The abbreviation of the user who last changed the taxon.
     */
    public String getModifier() {
        try {
            // An id of 0 or less means no modifier. SQLException is wrapped because the method
            // declares no checked exception.
            Userdef user = audit.getModifier() > 0 ? db.getUser(audit.getModifier()) : null;
            return user == null ? "" : user.getAbr();
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot read the users", e);
        }
    }

    /**
     * The reference found by a web service lookup (as an HTML label), or null.
     */
    public String getReference(boolean load) throws SQLException {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * The taxon's stored web address; for the genus's too when the taxon has none and asked.
     */
    public String getURL(boolean orGenus) throws SQLException {
        // Null is turned into "" and kept, so later calls skip this check.
        if (url == null) {
            url = "";
        }
        if (url.isEmpty() && orGenus) {
            return genus.getURL();
        }
        return url;
    }

    /**
     * Stores a new web address of the taxon ("" for none).
     */
    public void setURL(SBdb db, String url) throws SQLException {
        try (PreparedStatement ps = db.getDatabase().prepareStatement("UPDATE " + db.DBTableName("SPECIES")
                + " SET url=? WHERE spec_id=?")) {
            ps.setString(1, url);
            ps.setInt(2, specID);
            ps.executeUpdate();
        }
        // The field changes only after the update has succeeded.
        this.url = url;
    }

    /**
     * Stores a new author (and year, unless 0).
     */
    public void setAuthor(SBdb db, String author, int year) throws SQLException {
        try (PreparedStatement ps = db.getDatabase().prepareStatement("UPDATE " + db.DBTableName("SPECIES")
                + " SET author=?" + (year > 0 ? ",yr=?" : "") + " WHERE spec_id=?")) {
            // Parameter numbers shift depending on whether yr is set.
            int i = 1;
            ps.setString(i++, author);
            if (year > 0) {
                ps.setInt(i++, year);
            }
            ps.setInt(i, specID);
            ps.executeUpdate();
        }
        this.author = author;
        // A year of 0 or less leaves the stored year, and the one held here, as they were.
        if (year > 0) {
            this.year = year;
        }
    }

    /**
     * Stores a new alphanumeric code.
     */
    public void setAlphaCode(String code) throws SQLException {
        try (PreparedStatement ps = db.getDatabase().prepareStatement("UPDATE " + db.DBTableName("SPECIES")
                + " SET alpha_code=? WHERE spec_id=?")) {
            ps.setString(1, code);
            ps.setInt(2, specID);
            ps.executeUpdate();
        }
        alphaCode = code;
    }

    /**
     * The taxon's code in a code dictionary, or null.
     */
    public Integer getSipmCode(int dict) throws SQLException {
        try (PreparedStatement ps = db.getDatabase().prepareStatement("SELECT code FROM " + db.DBTableName("SIPMCODE")
                + " WHERE dict_id=? AND spec_id=?")) {
            ps.setInt(1, dict);
            ps.setInt(2, specID);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : null;
            }
        }
    }

    /**
     * Stores the taxon's code in a code dictionary (none when null).
     */
    public void storeSipmCode(int dictID, Integer code) throws SQLException {
        // Delete, then insert, so this method leaves at most one code per dictionary and taxon. A
        // null code only deletes.
        try (PreparedStatement ps = db.getDatabase().prepareStatement("DELETE FROM " + db.DBTableName("SIPMCODE")
                + " WHERE dict_id=? AND spec_id=?")) {
            ps.setInt(1, dictID);
            ps.setInt(2, specID);
            ps.executeUpdate();
        }
        if (code != null) {
            try (PreparedStatement ps = db.getDatabase().prepareStatement("INSERT INTO " + db.DBTableName("SIPMCODE")
                    + " (dict_id,code,spec_id) VALUES (?,?,?)")) {
                ps.setInt(1, dictID);
                ps.setInt(2, code);
                ps.setInt(3, specID);
                ps.executeUpdate();
            }
        }
    }

    // ---- use

    private int count(String sql) throws SQLException {
        // The query must have exactly one parameter, the spec_id. No row counts as 0.
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, specID);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    /**
     * The number of occurrences of the taxon in samples, or of wells it occurs in when asked.
     */
    public int checkOcc(boolean wells) throws SQLException {
        // DISTINCT well_id counts wells rather than occurrences.
        return count("SELECT COUNT(" + (wells ? "DISTINCT well_id" : "*") + ") FROM " + db.DBTableName("TAXONOCC")
                + " WHERE spec_id=?");
    }

    /**
     * The number of taxon groups the taxon is a member of.
     */
    public int checkGroupOcc() throws SQLException {
        return count("SELECT COUNT(*) FROM " + db.DBTableName("GROUPMBR") + " WHERE spec_id=?");
    }

    /**
     * Whether an event of the event dictionary is of the taxon.
     */
    public boolean hasEvents() throws SQLException {
        return count("SELECT COUNT(*) FROM " + db.DBTableName("EVENTDIC") + " WHERE spec_id=?") > 0;
    }

    /**
     * The groups the taxon is a member of.
     */
    public List<TxGroup> getGroups() throws SQLException, SBException {
        List<TxGroup> list = new ArrayList<>();
        for (TxGroup group : db.getTxGroups()) {
            if (group.isMember(specID, 0)) {
                list.add(group);
            }
        }
        return list;
    }

    // ---- images

    /**
     * The number of image sets of the taxon (its own and its occurrences'), counted again when asked.
     */
    public int getImageSetCount(boolean recount) throws SQLException {
        if (imageSetCount == null || recount) {
            // Own image sets plus occurrences that carry one (image_set_id > 0). Cached until a
            // recount is asked for.
            imageSetCount = count("SELECT COUNT(*) FROM " + db.DBTableName("SPECIMAGE") + " WHERE spec_id=?")
                    + count("SELECT COUNT(*) FROM " + db.DBTableName("TAXONOCC") + " WHERE spec_id=? AND image_set_id>0");
        }
        return imageSetCount;
    }

    /**
     * The taxon's type image set, or null.
     */
    public ImageSet getImageType() throws SQLException, SBException {
        try (PreparedStatement ps = db.getDatabase().prepareStatement("SELECT image_set_id FROM " + db.DBTableName("SPECIMAGE")
                + " WHERE spec_id=? AND is_type='Y'")) {
            ps.setInt(1, specID);
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first type row is used.
                return rs.next() ? new ImageSet(db, rs.getInt(1)) : null;
            }
        }
    }

    public boolean hasTypeImage() throws SQLException {
        return count("SELECT COUNT(*) FROM " + db.DBTableName("SPECIMAGE") + " WHERE spec_id=? AND is_type='Y'") > 0;
    }

    /**
     * The image sets that came with a workspace taxon.
     */
    public List<ImageSet> getWsImageSets() {
        return wsImageSets;
    }

    /**
     * The number of a workspace taxon's image sets, or null if it has none.
     */
    public Integer getNwsImages() {
        // Null rather than 0.
        return wsImageSets.isEmpty() ? null : wsImageSets.size();
    }

    // ---- synonymy

    /**
     * The preferred term of the taxon in the synonymy scheme, or null.
     */
    public Taxon getPreferred(int synSchID) throws SQLException, SBException {
        // A scheme id of 0 or less means none, with no lookup.
        return synSchID > 0 ? db.getPreferredTerm(synSchID, specID) : null;
    }

    public String getPrefString(int synSchID) throws SQLException, SBException {
        Taxon pref = getPreferred(synSchID);
        return pref == null ? "" : pref.toString(false, false);
    }

    /**
     * The name, or the name of its preferred term in the scheme when asked.
     */
    public String toStringWithSynonym(boolean author, boolean useSynonym, SynonymScheme scheme) throws SQLException, SBException {
        Taxon pref = useSynonym && scheme != null ? getPreferred(scheme.getSchID()) : null;
        return (pref != null ? pref : this).toString(author, false);
    }

    // ---- listeners

    public void registerListener(TaxonListener l) {
        // No duplicates, so each listener is called once per notification.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void deleteListener(TaxonListener l) {
        listeners.remove(l);
    }

    public void notifyListeners() {
        // Iterating over a copy lets a listener register or remove itself during the callback.
        for (TaxonListener l : new ArrayList<>(listeners)) {
            l.onTaxonDetailsUpdated(this);
        }
    }

    void notifyDelete() {
        for (TaxonListener l : new ArrayList<>(listeners)) {
            l.onTaxonDelete(this);
        }
    }

    // ---- workspace matching

    @Override
    public Taxon getLink() {
        return link;
    }

    /** Links the taxon, and its genus to the linked taxon's genus of the same names if that isn't linked yet (as storing it does). */
    public void setLink(Taxon link) {
        this.link = link;
        // The genus is linked only if it has no link yet and its name string equals the linked
        // genus's, ignoring case.
        if (link != null && genus.getLink() == null && genus.nameString().equalsIgnoreCase(link.getGenus().nameString())) {
            genus.setLink(link.getGenus());
        }
    }

    @Override
    public java.awt.Color getStatus() {
        // Linked means stored.
        return link != null ? STORED : NOTSTORED;
    }

    @Override
    public String statusString() {
        return toString(false, false, true);
    }

    /**
     * The name the taxon was imported under.
     */
    public String getDonorString() {
        // Falls back to the current name, without author or code.
        return donorString != null ? donorString : toString(false, false);
    }

    /**
     * How the occurrences of an imported taxon are recorded: "In-situ", "Reworked", "Caved", "Questionable"
     * or a species type.
     */
    public String getDonorOccType() {
        return donorOccType;
    }

    public void setDonorOccType(String type) {
        donorOccType = type;
    }

    /**
     * Gives a workspace occurrence of the taxon the taxon's donor occurrence type.
     */
    public void setFssOccType(TaxonOcc occ) throws SQLException {
        // A switch on a String throws NullPointerException on null. Every value but these three,
        // "In-situ" included, is looked up with getSpecType.
        switch (donorOccType) {
            case "Reworked":
                occ.setSubjAbund(occ.getSubAbund(), true, false, false);
                break;
            case "Caved":
                occ.setSubjAbund(occ.getSubAbund(), false, true, false);
                break;
            case "Questionable":
                occ.setSubjAbund(occ.getSubAbund(), false, false, true);
                break;
            default:
                // Every other argument passes the occurrence's current value back.
                occ.set(occ.getReworked(), occ.getIdentType(), db.getSpecType(donorOccType), occ.getCaved(), occ.isMarker(),
                        occ.getCoarse(), occ.getMedium(), occ.getFine(), occ.getSubAbund(), occ.getPreservation(),
                        occ.getColour(), occ.getComment());
        }
    }

    @Override
    public String getSortEntry() {
        // Includes the category and ignores case, but leaves out the author and code, whatever the
        // global flags say.
        return toString(false, false, true).toUpperCase();
    }

    /** Any entry with the same sort entry, also one that wraps a taxon (the group match's rows). */
    @Override
    public boolean isFuncEquivalent(SortEntry second) {
        // Equal sort entries mean taxa of one name in one category are equivalent.
        return getSortEntry().equals(second.getSortEntry());
    }

    /**
     * Whether the builder holds the taxon's values (names, qualifiers, author, year and code), or only its
     * names and qualifiers when asked.
     */
    public boolean equalsBuilder(Builder b, boolean namesOnly) {
        // A builder without a genus matches any genus; otherwise the genus must be the same
        // object.
        boolean same = b.genus == null || b.genus == genus;
        // Names ignore case. Builder values are trimmed and nulls read as "".
        same = same && species.equalsIgnoreCase(nz(b.species)) && subSpecies.equalsIgnoreCase(nz(b.subSpecies));
        for (int i = 0; same && i < 4; i++) {
            same = quals[i].equals(b.quals[i] == null ? new Qualifier(i + 4) : b.quals[i]);
        }
        // Author and code compare case-sensitively.
        return same && (namesOnly || author.equals(nz(b.author)) && year == b.year && alphaCode.equals(nz(b.alphaCode)));
    }

    public boolean equalsBuilder(Builder b) {
        return equalsBuilder(b, false);
    }

    private static String nz(String s) {
        return s == null ? "" : s.trim();
    }

    /**
     * Genus, sub-genus, species, sub-species (any case), then qualifiers.
     */
    @Override
    public int compareTo(Taxon o) {
        // Names are compared first, ignoring case. Ties go to the full name with qualifiers,
        // case-sensitive, so taxa that differ only in qualifiers do not compare as equal.
        int c = (getGenusName() + " " + getSubGenus() + " " + species + " " + subSpecies)
                .compareToIgnoreCase(o.getGenusName() + " " + o.getSubGenus() + " " + o.species + " " + o.subSpecies);
        return c != 0 ? c : nameString().compareTo(o.nameString());
    }

    // ---- strings

    private String nameString() {
        StringBuilder sb = new StringBuilder(genus.nameString()).append(' ');
        // The order is: genus, q0, species, q1, then q2, sub-species, q3. The last two qualifiers
        // are shown only with a sub-species.
        if (quals[0].hasQuals()) {
            sb.append(quals[0]).append(' ');
        }
        sb.append(species);
        if (quals[1].hasQuals()) {
            sb.append(' ').append(quals[1]);
        }
        if (!subSpecies.isEmpty()) {
            sb.append(' ');
            if (quals[2].hasQuals()) {
                sb.append(quals[2]).append(' ');
            }
            sb.append(subSpecies);
            if (quals[3].hasQuals()) {
                sb.append(' ').append(quals[3]);
            }
        }
        return sb.toString();
    }

    /**
     * The name with the author (in brackets) and the alphanumeric code after it, and the category before it, as
     * asked.
     */
    public String toString(boolean author, boolean alpha, boolean category) {
        return (category ? getCatMnem() + " " : "") + nameString()
                + (author && !getAuthorString(false).trim().isEmpty() ? " " + getAuthorString(true).trim() : "")
                + (alpha && !alphaCode.isEmpty() ? " [" + alphaCode + "]" : "");
    }

    public String toString(boolean author, boolean alpha) {
        return toString(author, alpha, false);
    }

    public String toString(boolean author) {
        return toString(author, includeAlphaInString, includeCategoryInString);
    }

    @Override
    public String toString() {
        return toString(includeAuthorInString, includeAlphaInString, includeCategoryInString);
    }

    /**
     * The name with the genus abbreviated to its first letter when asked.
     */
    public String toGenString(boolean abbreviate, boolean category) {
        String name = nameString();
        // Replaces the first occurrence of the genus name in the full name; a one-letter genus
        // stays as it is. E.g. "Globigerina bulloides" gives "G. bulloides".
        if (abbreviate && genus.getGenus().length() > 1) {
            int at = name.indexOf(genus.getGenus());
            name = name.substring(0, at) + genus.getGenus().charAt(0) + "." + name.substring(at + genus.getGenus().length());
        }
        return (category ? getCatMnem() + " " : "") + name;
    }

    public AttributedString toAttributedString(boolean italics, boolean author, boolean overrideCat, Integer synSchID) {
        return toAttributedString(italics, author, overrideCat, "", synSchID);
    }

    /**
     * The name (that of the preferred term when a synonymy scheme is given), in italics if asked, with the
     * category unless it is left out, the author if asked and the suffix.
     */
    public AttributedString toAttributedString(boolean italics, boolean author, boolean overrideCat, String suffix,
            Integer synSchID) {
        Taxon t;
        try {
            // Without a preferred term this taxon is used. Lookup errors are rethrown unchecked
            // because the method declares none.
            t = synSchID != null && getPreferred(synSchID) != null ? getPreferred(synSchID) : this;
        } catch (SQLException | SBException e) {
            throw new IllegalStateException("Cannot read the synonymy of " + this, e);
        }
        // The category follows the global flag unless overrideCat is set.
        String cat = includeCategoryInString && !overrideCat ? t.getCatMnem() + " " : "";
        String name = t.nameString();
        // The author is given here without brackets.
        String auth = author && !t.getAuthorString(false).trim().isEmpty() ? " " + t.getAuthorString(false).trim() : "";
        AttributedString as = new AttributedString(cat + name + auth + (suffix == null ? "" : suffix));
        if (italics) {
            // Italics cover only the name, not the category, author or suffix.
            as.addAttribute(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE, cat.length(), cat.length() + name.length());
        }
        return as;
    }

    /**
     * The values a taxon is stored or looked up with.
     */
    public static class Builder {
        private Genus genus;
        private String species;
        /**
         * Defaults of "" let an unset builder bind and compare as empty.
         */
        private String subSpecies = "";
        private final Qualifier[] quals = new Qualifier[4];
        private String author = "";
        private int year;
        private String alphaCode = "";
        private Audit audit;

        /**
         * A builder with the taxon's values (without its audit).
         */
        static Builder copyOf(Taxon t) {
            // The audit is left out, so a taxon built from the copy gets a new Audit.
            Builder b = new Builder().genus(t.genus).species(t.species).subSpecies(t.subSpecies).author(t.author).year(t.year)
                    .alphaCode(t.alphaCode);
            for (int i = 0; i < 4; i++) {
                b.qual(i + 4, t.quals[i].copy());
            }
            return b;
        }

        public Builder genus(Genus g) {
            genus = g;
            return this;
        }

        public Builder species(String s) {
            species = s;
            return this;
        }

        public Builder subSpecies(String s) {
            subSpecies = s;
            return this;
        }

        /**
         * Sets the qualifier of a field of the taxon (4 to 7).
         */
        public Builder qual(int i, Qualifier q) {
            // i is the field number, 4 to 7.
            quals[i - 4] = q;
            return this;
        }

        public Builder author(String s) {
            author = s;
            return this;
        }

        public Builder year(int y) {
            year = y;
            return this;
        }

        public Builder alphaCode(String s) {
            alphaCode = s;
            return this;
        }

        public Builder audit(Audit a) {
            audit = a;
            return this;
        }

        public String getName() {
            return species;
        }

        Audit getAudit() {
            return audit;
        }

        public String getSubSpecies() {
            return subSpecies;
        }

        public String getAlphaCode() {
            return alphaCode;
        }

        Genus getGenus() {
            return genus;
        }

        Qualifier getQual(int i) {
            // An unset field gives an empty qualifier with that field number.
            return quals[i - 4] == null ? new Qualifier(i) : quals[i - 4];
        }

        public boolean hasQual(TaxonQual q) {
            for (Qualifier qual : quals) {
                if (qual != null && qual.hasQual(q)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * A taxon needs a species name without qualifiers in it.
         */
        public void verify() throws InvalidFieldException {
            // Checked before trimming, so a blank name is rejected.
            if (species == null || species.trim().isEmpty()) {
                throw new InvalidFieldException("The species name is empty");
            }
            if (!TaxonQual.allowName(species) || !TaxonQual.allowName(subSpecies)) {
                throw new InvalidFieldException("Qualifiers belong in the qualifier fields: " + species + " " + subSpecies);
            }
            // Trimmed only after both checks pass, so a rejected builder stays as given.
            species = species.trim();
            subSpecies = subSpecies == null ? "" : subSpecies.trim();
        }
    }
}
