package model2_1;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import util.SBException;
import util.SBObservable;
import util.SortEntry;
import util.status.SbugsStatus;

/**
 * An occurrence of a taxon in an analysis (TAXONOCC): in situ or reworked, positive or questionable ('?'),
 * of a species type, caved or not, a marker or not, counted in coarse, medium and fine size fractions or
 * given a semi-quantitative abundance (an abbreviation of the analysis's abundance scheme). An occurrence
 * with neither is present outside the count.
 */
public class TaxonOcc extends SBObservable implements SbugsStatus, SortEntry {

    /** A size fraction of a count. */
    public enum SizeFraction {
        COARSE, MEDIUM, FINE
    }

    /** Occurrence filters by situation, identification and caving: the qualified value is the flagged one. */
    public enum Situation {
        INSITU, RW;

        public boolean isQualified() {
            return this == RW;
        }
    }

    public enum Identification {
        POSITIVE, Q;

        public boolean isQualified() {
            return this == Q;
        }
    }

    public enum Caving {
        NOTCAVED, CAVED;

        public boolean isQualified() {
            return this == CAVED;
        }
    }

    private final SBdb db;
    private Smpdtl smpdtl;
    private final Taxon taxon;
    private boolean reworked;
    private char identType;
    private int specType;
    private boolean caved;
    private boolean marker;
    private int coarse;
    private int medium;
    private int fine;
    private String subAbund = "";
    private String preservation = "";
    private String colour = "";
    private String comment = "";
    private int imageSetID;
    private ImageSet imageSet;
    private java.awt.Color status = NOTSTORED;

    TaxonOcc(Smpdtl smpdtl, Builder b) {
        this.db = smpdtl.getDatabase();
        this.smpdtl = smpdtl;
        this.taxon = b.taxon;
        set(b.reworked, b.questionable ? '?' : 'P', b.specType, b.caved, b.marker, b.coarse, b.medium, b.fine, b.subjAbund,
                b.preservation, b.colour, b.comment);
        this.imageSet = b.imageSet;
        // ID 0 stands for no image set, the same value hasImageSet tests.
        this.imageSetID = b.imageSet == null ? 0 : b.imageSet.getID();
    }

    private TaxonOcc(SBdb db, Smpdtl smpdtl, Taxon taxon, ResultSet rs) throws SQLException {
        this.db = db;
        this.smpdtl = smpdtl;
        this.taxon = taxon;
        set("Y".equals(rs.getString("reworked")), charOf(rs.getString("ident_type"), 'P'), rs.getInt("spectype_id"),
                "Y".equals(rs.getString("caved")), "Y".equals(rs.getString("marker")), rs.getInt("coarse"), rs.getInt("medium"),
                rs.getInt("fine"), rs.getString("subj_abund"), rs.getString("preservation"), rs.getString("colour"),
                rs.getString("comments"));
        this.imageSetID = rs.getInt("image_set_id");
        // A loaded occurrence already has its row.
        this.status = STORED;
    }

    static char charOf(String s, char dflt) {
        // Only the first character is kept, e.g. "?x" gives '?'; null or "" gives dflt.
        return s == null || s.isEmpty() ? dflt : s.charAt(0);
    }

    private static String yn(boolean b) {
        return b ? "Y" : "N";
    }

    /**
     * The string fields are never null, so isEmpty checks on them are always safe.
     */
    private static String nz(String s) {
        return s == null ? "" : s;
    }

    void set(boolean reworked, char identType, int specType, boolean caved, boolean marker, int coarse, int medium, int fine,
            String subAbund, String preservation, String colour, String comment) {
        this.reworked = reworked;
        this.identType = identType;
        this.specType = specType;
        this.caved = caved;
        this.marker = marker;
        this.coarse = coarse;
        this.medium = medium;
        this.fine = fine;
        this.subAbund = nz(subAbund);
        this.preservation = nz(preservation);
        this.colour = nz(colour);
        this.comment = nz(comment);
    }

    /** The occurrence columns in the order {@link #bind} sets them from the 5th parameter on. */
    static final String COLUMNS = "reworked,ident_type,spectype_id,caved,marker,coarse,medium,fine,subj_abund,preservation,"
            + "colour,comments,image_set_id";

    static TaxonOcc load(SBdb db, Smpdtl smpdtl, ResultSet rs) throws SQLException, SBException {
        // An occurrence whose spec_id has no taxon is not loaded; the whole load fails instead.
        Taxon taxon = db.getTaxon(rs.getInt("spec_id"));
        if (taxon == null) {
            throw new SBException("Unknown taxon " + rs.getInt("spec_id") + " in analysis " + smpdtl);
        }
        return new TaxonOcc(db, smpdtl, taxon, rs);
    }

    /**
     * Stores the occurrence as a new row of the analysis.
     */
    void insert(int wellID) throws SQLException {
        // The 17 placeholders are the 4 key columns plus the 13 of COLUMNS, so they must change
        // together with COLUMNS.
        if (db.isConnected()) try (PreparedStatement ps = db.getDatabase().prepareStatement("INSERT INTO " + db.DBTableName("TAXONOCC")
                + " (well_id,samp_id,analy_id,spec_id," + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
            ps.setInt(1, wellID);
            ps.setInt(2, smpdtl.getSample().getSampID());
            ps.setInt(3, smpdtl.getAnalyID());
            ps.setInt(4, taxon.getSpecID());
            bind(ps, 5);
            ps.executeUpdate();
        }
        // The status becomes STORED even when the database is not connected and nothing was
        // written.
        status = STORED;
    }

    /**
     * The order must follow COLUMNS exactly, since insert and update build their column lists from
     * it. The last index is not incremented; image_set_id is the 13th value.
     */
    private void bind(PreparedStatement ps, int i) throws SQLException {
        ps.setString(i++, yn(reworked));
        ps.setString(i++, String.valueOf(identType));
        ps.setInt(i++, specType);
        ps.setString(i++, yn(caved));
        ps.setString(i++, yn(marker));
        ps.setInt(i++, coarse);
        ps.setInt(i++, medium);
        ps.setInt(i++, fine);
        ps.setString(i++, subAbund);
        ps.setString(i++, preservation);
        ps.setString(i++, colour);
        ps.setString(i++, comment);
        ps.setInt(i, imageSetID);
    }

    /**
     * Stores the values over the stored row, found by the values it was stored with.
     */
    void update(int wellID, boolean oldReworked, char oldIdentType, int oldSpecType) throws SQLException {
        if (db.isConnected()) try (PreparedStatement ps = db.getDatabase().prepareStatement("UPDATE " + db.DBTableName("TAXONOCC") + " SET "
                + COLUMNS.replace(",", "=?,") + "=? WHERE well_id=? AND samp_id=? AND analy_id=? AND spec_id=? AND reworked=?"
                + " AND ident_type=? AND spectype_id=?")) {
            // COLUMNS.replace(",", "=?,") + "=?" gives 13 SET placeholders, which bind fills as 1
            // to 13; the key therefore starts at 14. Adding a column to COLUMNS shifts every index
            // below by one.
            bind(ps, 1);
            ps.setInt(14, wellID);
            ps.setInt(15, smpdtl.getSample().getSampID());
            ps.setInt(16, smpdtl.getAnalyID());
            ps.setInt(17, taxon.getSpecID());
            ps.setString(18, yn(oldReworked));
            ps.setString(19, String.valueOf(oldIdentType));
            ps.setInt(20, oldSpecType);
            ps.executeUpdate();
        }
    }

    /**
     * The row is found by the current flags and species type, so this must run before those fields
     * change, or after update has stored them.
     */
    void delete(int wellID) throws SQLException {
        if (db.isConnected()) try (PreparedStatement ps = db.getDatabase().prepareStatement("DELETE FROM " + db.DBTableName("TAXONOCC")
                + " WHERE well_id=? AND samp_id=? AND analy_id=? AND spec_id=? AND reworked=? AND ident_type=? AND spectype_id=?")) {
            ps.setInt(1, wellID);
            ps.setInt(2, smpdtl.getSample().getSampID());
            ps.setInt(3, smpdtl.getAnalyID());
            ps.setInt(4, taxon.getSpecID());
            ps.setString(5, yn(reworked));
            ps.setString(6, String.valueOf(identType));
            ps.setInt(7, specType);
            ps.executeUpdate();
        }
        // As in insert, the status becomes NOTSTORED whether or not a row was deleted.
        status = NOTSTORED;
    }

    // ---- properties

    public Taxon getTaxon() {
        return taxon;
    }

    public int getSpecID() {
        return taxon.getSpecID();
    }

    public Smpdtl getSmpdtl() {
        return smpdtl;
    }

    public boolean getReworked() {
        return reworked;
    }

    public boolean getQuestionable() {
        // Any identType other than '?' counts as positive.
        return identType == '?';
    }

    /**
     * 'P' for a positive identification, '?' for a questionable one.
     */
    public char getIdentType() {
        return identType;
    }

    public int getSpecType() {
        return specType;
    }

    /**
     * The name of the occurrence's species type.
     */
    public String getSpecTypeString() throws SQLException {
        return db.getSpecType(specType);
    }

    public boolean getCaved() {
        return caved;
    }

    public boolean isMarker() {
        return marker;
    }

    public int getCoarse() {
        return coarse;
    }

    public int getMedium() {
        return medium;
    }

    public int getFine() {
        return fine;
    }

    public String getPreservation() {
        return preservation;
    }

    public String getColour() {
        return colour;
    }

    public String getComment() {
        return comment;
    }

    // ---- abundance

    /**
     * The semi-quantitative abundance ("" if none).
     */
    public String getSubAbund() {
        return subAbund;
    }

    /**
     * The semi-quantitative abundance, or "+" for an occurrence outside the count when asked.
     */
    public String getSubAbund(boolean plusIfOutsideCount) {
        return plusIfOutsideCount && isOutsideCount() ? "+" : subAbund;
    }

    /**
     * The semi-quantitative abundance, or for a counted occurrence the scheme's class of its count.
     */
    public String getSubAbund(AbnScheme scheme) {
        // A given abundance wins over the count. A count that the scheme places in no class (index
        // < 0) gives "".
        if (subAbund.isEmpty() && scheme != null && getTotalCount() > 0) {
            int i = scheme.getIndex(getTotalCount());
            return i < 0 ? "" : scheme.getEntry(i);
        }
        return subAbund;
    }

    /**
     * Present without a count or an abundance.
     */
    public boolean isOutsideCount() {
        // Both conditions are needed: a count of 0 with an abundance class is still inside the
        // count.
        return getTotalCount() == 0 && subAbund.isEmpty();
    }

    /**
     * Not part of the sample's own assemblage: caved or reworked specimens.
     */
    public boolean isCountingArtifact() {
        return caved || reworked;
    }

    public int getTotalCount() {
        return coarse + medium + fine;
    }

    /**
     * The count with each size fraction multiplied by the analysis's split factor; with no factors, the plain
     * total.
     */
    public double getTotalCount(float coarseFactor, float mediumFactor, float fineFactor) {
        // All three factors 0 means no split factors. For counts 2/3/5 that gives 10, while
        // factors 1, 2 and 0.5 give 2 + 6 + 2.5 = 10.5. If only some factors are 0, those
        // fractions add nothing.
        if (coarseFactor == 0 && mediumFactor == 0 && fineFactor == 0) {
            return getTotalCount();
        }
        return coarse * coarseFactor + medium * mediumFactor + fine * fineFactor;
    }

    /**
     * The count, or for a semi-quantitative abundance the value of its class in the scheme.
     */
    public int getDerivedCount(AbnScheme scheme) {
        // Zero factors give the plain total; the cast truncates a fractional scheme value.
        return (int) getDerivedCount(scheme, 0, 0, 0);
    }

    public double getDerivedCount(AbnScheme scheme, float coarseFactor, float mediumFactor, float fineFactor) {
        if (getTotalCount() > 0) {
            return getTotalCount(coarseFactor, mediumFactor, fineFactor);
        }
        // With no count, a missing scheme or a missing abundance gives 0.
        return scheme == null || subAbund.isEmpty() ? 0 : scheme.getCount(subAbund);
    }

    /**
     * The count of one size fraction times its factor (when given); a semi-quantitative abundance counts in
     * the medium fraction.
     */
    public double getDerivedCount(AbnScheme scheme, SizeFraction fraction, float factor) {
        int count;
        switch (fraction) {
            case COARSE:
                count = coarse;
                break;
            case FINE:
                count = fine;
                break;
            default:
                // The abundance class stands in for the medium fraction only when all three
                // fractions are 0 and there is a scheme and an abundance.
                count = getTotalCount() == 0 && scheme != null && !subAbund.isEmpty() ? scheme.getCount(subAbund) : medium;
        }
        // A factor of 0 or less leaves the count unscaled.
        return factor > 0 ? count * factor : count;
    }

    /**
     * "coarse/medium/fine".
     */
    public String getSplitCountString() {
        return coarse + "/" + medium + "/" + fine;
    }

    /**
     * The abundance as shown with the taxon: the abundance class, the count or "+".
     */
    public String toAbnString() {
        if (!subAbund.isEmpty()) {
            return subAbund;
        }
        // An abundance class wins over a count; with neither, the occurrence shows as "+".
        return getTotalCount() > 0 ? String.valueOf(getTotalCount()) : "+";
    }

    /**
     * Sets the abundance and flags of a workspace occurrence (no database).
     */
    public void setSubjAbund(String subAbund, boolean reworked, boolean caved, boolean questionable) {
        this.subAbund = nz(subAbund);
        // The flags can only be set here, never cleared, and questionable can only turn the
        // identification to '?'.
        this.reworked = this.reworked || reworked;
        this.caved = this.caved || caved;
        if (questionable) {
            this.identType = '?';
        }
    }

    /**
     * This neither changes the status nor marks the occurrence as changed.
     */
    void setCounts(int coarse, int medium, int fine, String subAbund) {
        this.coarse = coarse;
        this.medium = medium;
        this.fine = fine;
        this.subAbund = nz(subAbund);
    }

    // ---- images

    public boolean hasImageSet() {
        return imageSetID > 0;
    }

    /**
     * The occurrence's image set, loaded when first asked; an empty unstored set if it has none.
     */
    public ImageSet getImageSet() throws SQLException {
        // The set is cached after the first load. An SBException is rethrown as SQLException, so
        // callers handle one exception type.
        if (imageSet == null) {
            try {
                imageSet = new ImageSet(db, imageSetID);
            } catch (SBException e) {
                throw new SQLException("Cannot load image set " + imageSetID + " of " + this, e);
            }
        }
        return imageSet;
    }

    /**
     * The image set, or null if the occurrence has none and none is loaded (when not asked to load).
     */
    public ImageSet getImageSet(boolean load) throws SQLException {
        // Without load and with no stored set, this returns whatever is cached, which may be null.
        return load || imageSetID > 0 ? getImageSet() : imageSet;
    }

    /**
     * Sets the image set (null for none), to be stored by {@link #updateImageSet}.
     */
    public void setImageSet(ImageSet set, boolean changed) {
        imageSet = set;
        imageSetID = set == null ? 0 : set.getID();
        if (changed) {
            // Observers are marked only when the caller says the set changed.
            setChanged();
        }
    }

    /**
     * Frees the loaded images.
     */
    public void clearImageSet() {
        imageSet = null;
    }

    /**
     * The first image of the set, or null.
     */
    public SBImage getImage() throws SQLException {
        // hasImageSet is checked first, so an occurrence without a set never loads one.
        if (!hasImageSet() || getImageSet().getSize() == 0) {
            return null;
        }
        return getImageSet().getImage(0);
    }

    /**
     * Stores the image set and puts its ID on the occurrence's row.
     */
    public void updateImageSet(int wellID, int analyID, int sampID) throws SQLException, SBException, IOException {
        if (imageSet != null) {
            imageSet.store();
            // An empty set, even after storing, leaves ID 0 on the row, so hasImageSet then
            // reports none.
            imageSetID = imageSet.getSize() > 0 ? imageSet.getID() : 0;
        }
        // This key uses the given well, sample and analysis IDs rather than those of smpdtl, with
        // the current reworked, ident_type and species type.
        try (PreparedStatement ps = db.getDatabase().prepareStatement("UPDATE " + db.DBTableName("TAXONOCC")
                + " SET image_set_id=? WHERE well_id=? AND samp_id=? AND analy_id=? AND spec_id=? AND reworked=?"
                + " AND ident_type=? AND spectype_id=?")) {
            ps.setInt(1, imageSetID);
            ps.setInt(2, wellID);
            ps.setInt(3, sampID);
            ps.setInt(4, analyID);
            ps.setInt(5, taxon.getSpecID());
            ps.setString(6, yn(reworked));
            ps.setString(7, String.valueOf(identType));
            ps.setInt(8, specType);
            ps.executeUpdate();
        }
    }

    public void setDataChanged() {
        setChanged();
    }

    // ---- workspace

    @Override
    public java.awt.Color getStatus() {
        return status;
    }

    public void setStatus(java.awt.Color status) {
        this.status = status;
    }

    @Override
    public String statusString() {
        return toString();
    }

    /**
     * The taxon's name with the flags and species type.
     */
    @Override
    public String getSortEntry() {
        // Upper case makes the sort ignore case. The species type is appended as its number, not
        // its name.
        return (taxon.toString(false, false, true) + flags() + " " + specType).toUpperCase();
    }

    /**
     * Whether the other occurrence is of the same (or linked) taxon with the same flags and species type.
     */
    @Override
    public boolean isFuncEquivalent(SortEntry second) {
        if (!(second instanceof TaxonOcc)) {
            return false;
        }
        TaxonOcc o = (TaxonOcc) second;
        // Taxa are compared by reference; a link counts in either direction, but only one step.
        boolean sameTaxon = o.taxon == taxon || o.taxon == taxon.getLink() || o.taxon.getLink() == taxon;
        // Marker, counts, abundance and descriptive fields are not compared.
        return sameTaxon && o.reworked == reworked && o.identType == identType && o.caved == caved && o.specType == specType;
    }

    // ---- strings

    private String flags() {
        return (reworked ? " (Rw)" : "") + (identType == '?' ? " ?" : "") + (caved ? " (Cv)" : "");
    }

    /**
     * The taxon without its category, with the occurrence's flags.
     */
    public String toStringNoCat() {
        return taxon.toString(false, false) + flags();
    }

    @Override
    public String toString() {
        return taxon.toString() + flags();
    }

    /**
     * The values an occurrence is stored with: taxon, reworked, questionable and species type name it; the
     * rest are its data.
     */
    public static class Builder {
        private final SBdb db;
        private final Taxon taxon;
        private final boolean reworked;
        private final boolean questionable;
        private final int specType;
        private boolean caved;
        private boolean marker;
        private int coarse;
        private int medium;
        private int fine;
        private String subjAbund = "";
        private String preservation = "";
        private String colour = "";
        private String comment = "";
        private ImageSet imageSet;

        public Builder(SBdb db, Taxon taxon, boolean reworked, boolean questionable, int specType) {
            this.db = db;
            this.taxon = taxon;
            this.reworked = reworked;
            this.questionable = questionable;
            this.specType = specType;
        }

        /**
         * A builder with all values of the occurrence.
         */
        public static Builder copyOf(TaxonOcc occ) throws SQLException {
            Builder b = new Builder(occ.db, occ.taxon, occ.reworked, occ.getQuestionable(), occ.specType);
            b.caved = occ.caved;
            b.marker = occ.marker;
            b.coarse = occ.coarse;
            b.medium = occ.medium;
            b.fine = occ.fine;
            b.subjAbund = occ.subAbund;
            b.preservation = occ.preservation;
            b.colour = occ.colour;
            b.comment = occ.comment;
            // A stored set is loaded from the database here, which is why copyOf can throw
            // SQLException.
            b.imageSet = occ.imageSetID > 0 ? occ.getImageSet() : null;
            return b;
        }

        /**
         * The same values (but no image set) for another taxon, e.g. the one a workspace taxon is linked to.
         */
        Builder taxon(Taxon t) {
            // The image set is not carried over, so the new occurrence starts without one.
            Builder b = new Builder(db, t, reworked, questionable, specType);
            b.caved = caved;
            b.marker = marker;
            b.coarse = coarse;
            b.medium = medium;
            b.fine = fine;
            b.subjAbund = subjAbund;
            b.preservation = preservation;
            b.colour = colour;
            b.comment = comment;
            return b;
        }

        public Builder count(int coarse, int medium, int fine) {
            this.coarse = coarse;
            this.medium = medium;
            this.fine = fine;
            return this;
        }

        /**
         * A single count: the medium fraction.
         */
        public Builder count(int medium) {
            // Coarse and fine keep their earlier values.
            this.medium = medium;
            return this;
        }

        public Builder coarse(int coarse) {
            this.coarse = coarse;
            return this;
        }

        public Builder fine(int fine) {
            this.fine = fine;
            return this;
        }

        public Builder subjAbund(String subjAbund) {
            this.subjAbund = nz(subjAbund);
            return this;
        }

        public Builder caved(boolean caved) {
            this.caved = caved;
            return this;
        }

        public Builder marker(boolean marker) {
            this.marker = marker;
            return this;
        }

        public Builder preservation(String preservation) {
            this.preservation = nz(preservation);
            return this;
        }

        public Builder colour(String colour) {
            this.colour = nz(colour);
            return this;
        }

        public Builder comment(String comment) {
            this.comment = nz(comment);
            return this;
        }

        public Builder imageSet(ImageSet imageSet) {
            this.imageSet = imageSet;
            return this;
        }

        public Taxon getTaxon() {
            return taxon;
        }

        public boolean isReworked() {
            return reworked;
        }

        public boolean isQuestionable() {
            return questionable;
        }

        public int getSpecType() {
            return specType;
        }

        public String getSpecTypeString() throws SQLException {
            return db.getSpecType(specType);
        }

        public boolean isCaved() {
            return caved;
        }

        public boolean isMarker() {
            return marker;
        }

        public int getCoarse() {
            return coarse;
        }

        public int getMedium() {
            return medium;
        }

        public int getFine() {
            return fine;
        }

        public String getSubAbund() {
            return subjAbund;
        }

        public String getPreservation() {
            return preservation;
        }

        public String getColour() {
            return colour;
        }

        public String getComment() {
            return comment;
        }

        ImageSet getImageSet() {
            return imageSet;
        }
    }
}
