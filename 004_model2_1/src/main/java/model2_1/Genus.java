/*
 * Holds one genus of a category with an optional sub-genus and four qualifier slots, and its
 * Builder carries the same values for creating, storing (bind), reading (read) and looking up a
 * genus. The constructor and set fill the genus from a builder; bind writes a builder into a
 * prepared statement, and read turns a result row back into a builder. Listeners get detail,
 * species-list and delete events through the fire methods. A link to a matched genus sets the
 * status, and every string form, the sort entry and compareTo build on nameString.
 */
package model2_1;

import java.awt.font.TextAttribute;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import model2_1.taxa.GenusListener;
import util.InvalidFieldException;
import util.SortEntry;
import util.SbugsLink;
import util.status.SbugsStatus;

/**
 * A genus (GENUS) of a category, with an optional sub-genus and the qualifiers around both names
 * (fields 0 to 3).
 */
public class Genus implements SortEntry, SbugsLink, SbugsStatus, Comparable<Genus> {

    private final SBdb db;
    private final int genID;
    private Category category;
    private String genus;
    private String subGenus;
    /**
     * Slots 0 and 1 sit before and after the genus name, and slots 2 and 3 before and after the
     * sub-genus, as nameString lays them out.
     */
    private final Qualifier[] quals = new Qualifier[4];
    private String url = "";
    /**
     * The genus this one is matched to; while it is null, getStatus gives NOTSTORED.
     */
    private Genus link;
    private final List<GenusListener> listeners = new ArrayList<>();

    Genus(SBdb db, int genID, Builder b) {
        this.db = db;
        this.genID = genID;
        set(b);
    }

    void set(Builder b) {
        category = b.category;
        genus = b.genusName;
        subGenus = b.subGenus == null ? "" : b.subGenus;
        for (int i = 0; i < 4; i++) {
            // A slot the builder leaves null gets a new Qualifier of that index, so the getters,
            // equalsBuilder and nameString never meet a null slot.
            quals[i] = b.quals[i] == null ? new Qualifier(i) : b.quals[i].copy();
        }
    }

    /**
     * A genus row as a builder (for the database's cache).
     */
    static Builder read(SBdb db, ResultSet rs) throws SQLException {
        Builder b = new Builder().category(db.getCategory(rs.getString("cat_mnem"))).genusName(rs.getString("genus"))
                .subGenus(rs.getString("subgenus"));
        for (int i = 0; i < 4; i++) {
            // Columns q1 to q4 go to slots 0 to 3.
            b.qual(i, Qualifier.parse(i, rs.getString("q" + (i + 1))));
        }
        return b;
    }

    /**
     * Fills seven parameters from position i: category mnemonic, genus, sub-genus, then slots 0 to
     * 3. A null sub-genus or qualifier is written as an empty string, and a builder without a
     * category throws NullPointerException.
     */
    static void bind(PreparedStatement ps, int i, Builder b) throws SQLException {
        ps.setString(i, b.category.getMnem());
        ps.setString(i + 1, b.genusName);
        ps.setString(i + 2, b.subGenus == null ? "" : b.subGenus);
        for (int q = 0; q < 4; q++) {
            ps.setString(i + 3 + q, b.quals[q] == null ? "" : b.quals[q].toString());
        }
    }

    /**
     * The number of genera in the database.
     */
    public static int getNGenera(SBdb db) throws SQLException {
        try (PreparedStatement ps = db.getDatabase().prepareStatement("SELECT COUNT(*) FROM " + db.DBTableName("GENUS"));
                ResultSet rs = ps.executeQuery()) {
            // COUNT(*) gives one row; the 0 is only a fallback when no row comes back.
            return rs.next() ? rs.getInt(1) : 0;
        }
    }

    /**
     * The number of species of the genus in the database.
     */
    public int checkNSpecies(SBdb db) throws SQLException {
        try (PreparedStatement ps = db.getDatabase().prepareStatement("SELECT COUNT(*) FROM " + db.DBTableName("SPECIES")
                + " WHERE gen_id=?")) {
            ps.setInt(1, genID);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    /**
     * A genus name as written: capital first letter, the rest lower case.
     */
    public static String toGenusCase(String name) {
        String s = name == null ? "" : name.trim();
        // For example " gLOBOrotalia " becomes "Globorotalia"; null or blank gives "".
        return s.isEmpty() ? s : s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }

    public int getGenID() {
        return genID;
    }

    public Category getCategory() {
        return category;
    }

    /** Sets the category of a workspace genus (its category matched to a database one); not stored. */
    public void setCategory(Category category) {
        this.category = category;
    }

    public String getGenus() {
        return genus;
    }

    public String getSubGenus() {
        return subGenus;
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

    Qualifier getQualifier(int i) {
        return quals[i];
    }

    public SBdb getDatabase() {
        return db;
    }

    String getURL() {
        return url;
    }

    void setURL(String url) {
        this.url = url == null ? "" : url;
    }

    /**
     * Whether the builder names this genus: same category and names (any case), and with the qualifiers
     * unless only names are compared.
     */
    public boolean equalsBuilder(Builder b, boolean namesOnly) {
        // The category is compared by identity, so a builder holding a different Category object
        // with the same mnemonic does not match. The builder's names are trimmed before comparing;
        // this genus's names are not.
        if (b.category != category || !genus.equalsIgnoreCase(b.genusName == null ? "" : b.genusName.trim())
                || !subGenus.equalsIgnoreCase(b.subGenus == null ? "" : b.subGenus.trim())) {
            return false;
        }
        if (!namesOnly) {
            for (int i = 0; i < 4; i++) {
                // A null builder slot counts as an empty qualifier of that index, matching how set
                // fills it.
                if (!quals[i].equals(b.quals[i] == null ? new Qualifier(i) : b.quals[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    // ---- listeners

    public void registerListener(GenusListener l) {
        // A listener registered twice is notified only once.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void deleteListener(GenusListener l) {
        listeners.remove(l);
    }

    void fireDetailsUpdated() {
        // Iterates over a copy, so a listener may register or delete listeners during its callback
        // without breaking the loop.
        for (GenusListener l : new ArrayList<>(listeners)) {
            l.onGenusDetailsUpdated(this);
        }
    }

    void fireSpeciesListUpdated(Collection<Integer> added, Collection<Integer> removed) {
        for (GenusListener l : new ArrayList<>(listeners)) {
            l.onGenusSpeciesListUpdated(this, added, removed);
        }
    }

    void fireDelete() {
        for (GenusListener l : new ArrayList<>(listeners)) {
            l.onGenusDelete(this);
        }
    }

    // ---- matching

    @Override
    public Genus getLink() {
        return link;
    }

    public void setLink(Genus link) {
        this.link = link;
    }

    @Override
    public java.awt.Color getStatus() {
        // A matched genus shows as stored, an unmatched one as not stored.
        return link != null ? STORED : NOTSTORED;
    }

    @Override
    public String statusString() {
        return toString(true);
    }

    @Override
    public String getSortEntry() {
        // Upper-cased and with the category, so two genera that differ only in case get the same
        // entry.
        return toString(true).toUpperCase();
    }

    /** Any entry with the same sort entry, also one that wraps a genus (the group match's rows). */
    @Override
    public boolean isFuncEquivalent(SortEntry second) {
        return getSortEntry().equals(second.getSortEntry());
    }

    /**
     * Category, then genus and sub-genus (any case).
     */
    @Override
    public int compareTo(Genus o) {
        // Qualifiers are part of the compared strings, so "cf. X" and "X" order differently. When
        // the category is null, only the name is compared.
        return toString(true).compareToIgnoreCase(o.toString(true));
    }

    // ---- strings

    private static void part(StringBuilder sb, Qualifier before, String name, Qualifier after) {
        if (before.hasQuals()) {
            sb.append(before).append(' ');
        }
        sb.append(name);
        if (after.hasQuals()) {
            // When the after-qualifier holds Q and getSingle is not null, it is written with no
            // space, as in "Globorotalia?". Any other qualifier is written after a space.
            sb.append(after.hasQual(TaxonQual.Q) && after.getSingle() != null ? "" : " ").append(after);
        }
    }

    /**
     * e.g. "cf. Globorotalia (Menardella)?" .
     */
    String nameString() {
        StringBuilder sb = new StringBuilder();
        part(sb, quals[0], genus, quals[1]);
        if (!subGenus.isEmpty()) {
            sb.append(" (");
            part(sb, quals[2], subGenus, quals[3]);
            sb.append(')');
        }
        return sb.toString();
    }

    public String toString(boolean withCategory) {
        // The category is left out when it is null, even when it is asked for.
        return (withCategory && category != null ? category.getMnem() + " " : "") + nameString();
    }

    @Override
    public String toString() {
        // Whether the category is shown depends on the shared flag Taxon.includeCategoryInString.
        return toString(Taxon.includeCategoryInString);
    }

    /**
     * The name, in italics if asked, after the category unless it is left out.
     */
    public AttributedString toAttributedString(boolean italics, boolean overrideCat) {
        // overrideCat drops the category even while the shared flag is on.
        String cat = Taxon.includeCategoryInString && !overrideCat && category != null ? category.getMnem() + " " : "";
        AttributedString as = new AttributedString(cat + nameString());
        if (italics) {
            // Only the name part is slanted. For example, with category "ABC" and name
            // "Globorotalia", the prefix "ABC " has length 4, so positions 4 to 16 are set
            // oblique.
            as.addAttribute(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE, cat.length(), cat.length() + nameString().length());
        }
        return as;
    }

    /**
     * The values a genus is stored or looked up with.
     */
    public static class Builder {
        private Category category;
        private String genusName;
        /**
         * Starts as "", but subGenus(null) can set it to null; set, bind and equalsBuilder each
         * treat null as "".
         */
        private String subGenus = "";
        private final Qualifier[] quals = new Qualifier[4];

        public static Builder copyOf(Genus g) {
            Builder b = new Builder().category(g.category).genusName(g.genus).subGenus(g.subGenus);
            for (int i = 0; i < 4; i++) {
                // copyOf fills every slot, because set has already made each slot of a genus
                // non-null.
                b.qual(i, g.quals[i].copy());
            }
            return b;
        }

        public Builder category(Category c) {
            category = c;
            return this;
        }

        public Builder genusName(String name) {
            genusName = name;
            return this;
        }

        public Builder subGenus(String name) {
            subGenus = name;
            return this;
        }

        public Builder qual(int i, Qualifier q) {
            quals[i] = q;
            return this;
        }

        public String getName() {
            return genusName;
        }

        public String getSubGenus() {
            return subGenus;
        }

        Category getCategory() {
            return category;
        }

        Qualifier getQual(int i) {
            // Returns a new empty qualifier for an unset slot without storing it in the slot.
            return quals[i] == null ? new Qualifier(i) : quals[i];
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
         * A genus needs a category and a name without qualifiers in it.
         */
        public void verify() throws InvalidFieldException {
            // Checks run in order, so the first missing or invalid field is the one reported.
            if (category == null) {
                throw new InvalidFieldException("No category for the genus");
            }
            if (genusName == null || genusName.trim().isEmpty()) {
                throw new InvalidFieldException("The genus name is empty");
            }
            if (!TaxonQual.allowName(genusName) || !TaxonQual.allowName(subGenus)) {
                throw new InvalidFieldException("Qualifiers belong in the qualifier fields: " + genusName + " " + subGenus);
            }
            // The names are trimmed only after every check passes, so a builder that fails keeps
            // its values as given.
            genusName = genusName.trim();
            subGenus = subGenus == null ? "" : subGenus.trim();
        }
    }
}
