/*
 * Holds an analysis row of SMPDTL, keyed by well, sample and analyst header, with its TAXONOCC
 * occurrences in a list. loadAnalyses builds every analysis of a well in two queries and joins
 * occurrences to them by a "sampID/analyID" key; load refreshes one analysis. Setters store first
 * when connected, then change the fields and mark the observable changed. Occurrence changes are
 * stored at once and returned as undoable edits whose undo and redo store again and commit, or
 * roll back and throw.
 */
package model2_1;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

import model2_1.api.Discipline;
import util.SBException;
import util.SBObservable;
import util.SBPrivilegeException;
import util.status.SbugsStatus;

/**
 * The analysis of a sample under an analyst header (SMPDTL, "sample detail") and its occurrences. The coarse,
 * medium and fine values are the split factors that counts of those size fractions are multiplied by.
 * Changes of occurrences are stored at once and returned as undoable edits that store their undo and redo.
 */
public class Smpdtl extends SBObservable implements SbugsStatus, util.SortEntry {

    /** The order occurrences are listed in. */
    public enum SortOrder {
        /**
         * getOccurSorted has no branch of its own for SORT_GENUS; it falls to the default and
         * sorts by taxon name.
         */
        SORT_GENUS, SORT_CATEGORY, SORT_ALPHACODE, SORT_ABUND
    }

    /** What has been done with the sample in the analysis. */
    public enum AnalysisType {
        /**
         * The code character is what the analy_type column stores.
         */
        PREPARED("Prepared", 'P'), ANALYSED("Analysed", 'A');

        private final String string;
        private final char code;

        AnalysisType(String string, char code) {
            this.string = string;
            this.code = code;
        }

        public String getString() {
            return string;
        }

        /**
         * Only the first character is compared; null, empty or unknown codes give ANALYSED, so "P"
         * and "Px" give PREPARED and "X" gives ANALYSED.
         */
        static AnalysisType of(String code) {
            for (AnalysisType t : values()) {
                if (code != null && !code.isEmpty() && t.code == code.charAt(0)) {
                    return t;
                }
            }
            return ANALYSED;
        }
    }

    /**
     * sample and header supply two of the three key values bindKey binds, so setSample and
     * setHeader change which row later statements reach.
     */
    private final SBdb db;
    private Sample sample;
    private AnalystHeader header;
    private AnalysisType analysisType;
    private boolean barren;
    private float weight;
    private float coarse;
    private float medium;
    private float fine;
    private int fov;
    private int proximal;
    private int distal;
    private String notes;
    private String source;
    private String reference;
    /**
     * Null until insert or read fills it; getCreated, getModified, touch and update use it.
     */
    private Audit audit;
    /**
     * Kept in the order added or loaded, which is the "unsorted" order the index methods use.
     */
    private final List<TaxonOcc> occurrences = new ArrayList<>();
    /**
     * NOTSTORED until insert on a connected database or read marks it STORED.
     */
    private java.awt.Color status = NOTSTORED;

    /**
     * Leaves every value at its default; insert or read fills them in.
     */
    Smpdtl(SBdb db, Sample sample, AnalystHeader header) {
        this.db = db;
        this.sample = sample;
        this.header = header;
    }

    static Smpdtl insert(SBdb db, int wellID, Sample sample, AnalystHeader hdr, AnalysisType type, String notes, String source,
            String reference, float weight, float coarse, float medium, float fine, int fov, int proximal, int distal)
            throws SQLException {
        // The fields are set before the connection check, so a disconnected workspace still gets a
        // complete analysis, only not stored.
        Smpdtl dtl = new Smpdtl(db, sample, hdr);
        dtl.analysisType = type;
        dtl.notes = notes;
        dtl.source = source;
        dtl.reference = reference;
        dtl.weight = weight;
        dtl.coarse = coarse;
        dtl.medium = medium;
        dtl.fine = fine;
        dtl.fov = fov;
        dtl.proximal = proximal;
        dtl.distal = distal;
        dtl.audit = new Audit();
        if (!db.isConnected()) {
            // Returning here leaves status NOTSTORED.
            return dtl;
        }
        try (PreparedStatement ps = db.getDatabase().prepareStatement("INSERT INTO " + db.DBTableName("SMPDTL")
                + " (well_id,samp_id,analy_id,analy_type,barren,weight,coarse,medium,fine,fov,proximal,distal,notes,"
                + "source,reference," + Audit.sqlFieldString() + ") VALUES (?,?,?,?,'N',?,?,?,?,?,?,?,?,?,?," + Audit.INSERT_PARAMS + ")")) {
            ps.setInt(1, wellID);
            ps.setInt(2, sample.getSampID());
            ps.setInt(3, hdr.getAnalyID());
            ps.setString(4, String.valueOf(type.code));
            ps.setFloat(5, weight);
            ps.setFloat(6, coarse);
            ps.setFloat(7, medium);
            ps.setFloat(8, fine);
            ps.setInt(9, fov);
            ps.setInt(10, proximal);
            ps.setInt(11, distal);
            ps.setString(12, notes);
            ps.setString(13, source);
            ps.setString(14, reference);
            // The audit columns are bound from parameter 15, after the 14 fixed values; barren is
            // the literal 'N' in the statement and takes no parameter.
            dtl.audit.setInsert(db, ps, 15);
            ps.executeUpdate();
        }
        dtl.status = STORED;
        return dtl;
    }

    /**
     * Loads the analyses of a well with their occurrences into its samples, replacing what they held.
     */
    public static void loadAnalyses(SBdb db, int wellID, Collection<Sample> samples, Collection<AnalystHeader> headers)
            throws SQLException, SBException {
        Map<Integer, Sample> sampleMap = new HashMap<>();
        for (Sample s : samples) {
            // Clearing each sample's analyses first is what makes the load replace what the
            // samples held.
            s.getAnalyses().clear();
            sampleMap.put(s.getSampID(), s);
        }
        Map<Integer, AnalystHeader> hdrMap = new HashMap<>();
        for (AnalystHeader h : headers) {
            hdrMap.put(h.getAnalyID(), h);
        }
        // Key "sampID/analyID", e.g. "17/3", joins each TAXONOCC row to the analysis read by the
        // first query; the slash keeps 1/23 and 12/3 apart.
        Map<String, Smpdtl> dtls = new HashMap<>();
        try (PreparedStatement ps = db.getDatabase().prepareStatement("SELECT samp_id,analy_id,analy_type,barren,weight,coarse,"
                + "medium,fine,fov,proximal,distal,notes,source,reference," + Audit.sqlFieldString() + " FROM "
                + db.DBTableName("SMPDTL") + " WHERE well_id=?")) {
            ps.setInt(1, wellID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Sample sample = sampleMap.get(rs.getInt("samp_id"));
                    AnalystHeader hdr = hdrMap.get(rs.getInt("analy_id"));
                    // Rows of samples or headers not in the given collections are skipped, and
                    // their occurrences then find no key in the second query.
                    if (sample == null || hdr == null) {
                        continue;
                    }
                    Smpdtl dtl = new Smpdtl(db, sample, hdr);
                    dtl.read(rs);
                    sample.addAnalysis(dtl);
                    dtls.put(sample.getSampID() + "/" + hdr.getAnalyID(), dtl);
                }
            }
        }
        try (PreparedStatement ps = db.getDatabase().prepareStatement("SELECT samp_id,analy_id,spec_id," + TaxonOcc.COLUMNS
                + " FROM " + db.DBTableName("TAXONOCC") + " WHERE well_id=?")) {
            ps.setInt(1, wellID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Smpdtl dtl = dtls.get(rs.getInt("samp_id") + "/" + rs.getInt("analy_id"));
                    if (dtl != null) {
                        dtl.occurrences.add(TaxonOcc.load(db, dtl, rs));
                    }
                }
            }
        }
    }

    private void read(ResultSet rs) throws SQLException {
        // Only "Y" makes an analysis barren; any other value, null included, reads as false.
        analysisType = AnalysisType.of(rs.getString("analy_type"));
        barren = "Y".equals(rs.getString("barren"));
        weight = rs.getFloat("weight");
        coarse = rs.getFloat("coarse");
        medium = rs.getFloat("medium");
        fine = rs.getFloat("fine");
        fov = rs.getInt("fov");
        proximal = rs.getInt("proximal");
        distal = rs.getInt("distal");
        notes = rs.getString("notes");
        source = rs.getString("source");
        reference = rs.getString("reference");
        audit = new Audit(rs);
        status = STORED;
    }

    /**
     * Loads the analysis's values and occurrences again from the database.
     */
    public void load(int wellID) throws SQLException, SBException {
        try (PreparedStatement ps = db.getDatabase().prepareStatement("SELECT analy_type,barren,weight,coarse,medium,fine,fov,"
                + "proximal,distal,notes,source,reference," + Audit.sqlFieldString() + " FROM " + db.DBTableName("SMPDTL")
                + " WHERE well_id=? AND samp_id=? AND analy_id=?")) {
            // bindKey fills parameters 1 to 3 with well, sample and analyst IDs, the order the
            // WHERE clause names them.
            bindKey(ps, 1, wellID);
            try (ResultSet rs = ps.executeQuery()) {
                // If no row is found the values stay as they were, but the occurrences are still
                // cleared and read again below.
                if (rs.next()) {
                    read(rs);
                }
            }
        }
        occurrences.clear();
        try (PreparedStatement ps = db.getDatabase().prepareStatement("SELECT spec_id," + TaxonOcc.COLUMNS + " FROM "
                + db.DBTableName("TAXONOCC") + " WHERE well_id=? AND samp_id=? AND analy_id=?")) {
            bindKey(ps, 1, wellID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    occurrences.add(TaxonOcc.load(db, this, rs));
                }
            }
        }
    }

    /**
     * Any statement using it must end with the three placeholders well_id, samp_id, analy_id in
     * that order, starting at index i.
     */
    private void bindKey(PreparedStatement ps, int i, int wellID) throws SQLException {
        ps.setInt(i, wellID);
        ps.setInt(i + 1, sample.getSampID());
        ps.setInt(i + 2, header.getAnalyID());
    }

    private void touch(int wellID) throws SQLException {
        // Touches only the audit columns, and does nothing on a disconnected database.
        if (db.isConnected()) try (PreparedStatement ps = db.getDatabase().prepareStatement("UPDATE " + db.DBTableName("SMPDTL")
                + " SET " + Audit.UPDATE_PARAMS + " WHERE well_id=? AND samp_id=? AND analy_id=?")) {
            // The index returned by audit.setUpdate is where the key parameters start, after the
            // audit values.
            bindKey(ps, audit.setUpdate(db, ps, 1), wellID);
            ps.executeUpdate();
        }
    }

    // ---- properties

    public SBdb getDatabase() {
        return db;
    }

    public Sample getSample() {
        return sample;
    }

    /** The sample's sort entry, the analyst and the analysis number, for match tables. */
    @Override
    public String getSortEntry() {
        // The sample's entry, a space, the analyst, a slash and the analysis number.
        return getSample().getSortEntry() + " " + header.getAnalyst() + "/" + getAnalyNo();
    }

    /** The same analysis: by the same analyst, discipline and number, of the same sample. */
    @Override
    public boolean isFuncEquivalent(util.SortEntry second) {
        if (!(second instanceof Smpdtl)) {
            return false;
        }
        Smpdtl o = (Smpdtl) second;
        // Database IDs are not compared, so analyses held under different IDs can still match.
        return header.getAnalyst().equals(o.header.getAnalyst()) && getDiscID() == o.getDiscID() && getAnalyNo() == o.getAnalyNo()
                && getSample().isFuncEquivalent(o.getSample());
    }

    public AnalystHeader getHeader() {
        return header;
    }

    void setSample(Sample sample) {
        this.sample = sample;
    }

    void setHeader(AnalystHeader header) {
        this.header = header;
    }

    public int getAnalyID() {
        return header.getAnalyID();
    }

    public int getAnalyNo() {
        return header.getAnalyNumber();
    }

    public String getAnalyst() throws SQLException {
        return header.getAnalyst();
    }

    public char getDiscID() {
        return header.getDiscID();
    }

    public Discipline getDiscipline() {
        return header.getDiscipline();
    }

    public AnalysisType getAnalysisType() {
        return analysisType;
    }

    /**
     * Analysed, or holding occurrences; a barren analysis found nothing.
     */
    public boolean isAnalysed() {
        // A PREPARED analysis that holds occurrences counts as analysed.
        return analysisType == AnalysisType.ANALYSED || !occurrences.isEmpty();
    }

    String getReference() {
        return reference;
    }

    public boolean getBarren() {
        return barren;
    }

    public float getWeight() {
        return weight;
    }

    public float getCoarse() {
        return coarse;
    }

    public float getMedium() {
        return medium;
    }

    public float getFine() {
        return fine;
    }

    public int getFOV() {
        return fov;
    }

    public int getProximal() {
        return proximal;
    }

    public int getDistal() {
        return distal;
    }

    public void setProximal(int proximal) throws SBException {
        this.proximal = proximal;
    }

    public void setDistal(int distal) {
        this.distal = distal;
    }

    public String getNotes() {
        return notes;
    }

    public String getSource() throws SBException {
        return source;
    }

    public Date getCreated() {
        return audit.getCreated();
    }

    public Date getModified() {
        return audit.getModified();
    }

    /**
     * The latest change of the analysis or of its sample.
     */
    public Date getUpdatedCascaded() {
        Date d = audit.getUpdated();
        Date s = sample.getModified();
        // The later of the two dates: with no analysis date the sample's (which may also be null),
        // and the sample's when it is after the analysis's.
        return d == null || s != null && s.after(d) ? s : d;
    }

    /**
     * Stores the weight of the sample analysed.
     */
    public void setWeight(SBdb db, int wellID, float weight) throws SQLException, SBException {
        // The privilege check runs before anything is stored, so a refused user leaves the row and
        // the fields as they were.
        checkDiscipline();
        if (db.isConnected()) try (PreparedStatement ps = db.getDatabase().prepareStatement("UPDATE " + db.DBTableName("SMPDTL")
                + " SET weight=? WHERE well_id=? AND samp_id=? AND analy_id=?")) {
            ps.setFloat(1, weight);
            bindKey(ps, 2, wellID);
            ps.executeUpdate();
        }
        // The field changes only after the update ran, so a failing statement leaves the old
        // weight.
        this.weight = weight;
        setChanged();
    }

    /**
     * Stores what was done with the sample, the notes, source, weights and the counts of fields of
     * view and of proximal and distal specimens of the analysis.
     */
    public void update(int wellID, AnalysisType analysisType, String notes, String source, float weight, float coarse,
            float medium, float fine, int fov, int proximal, int distal) throws SQLException, SBException {
        checkDiscipline();
        if (db.isConnected()) try (PreparedStatement ps = db.getDatabase().prepareStatement("UPDATE " + db.DBTableName("SMPDTL")
                + " SET analy_type=?,weight=?,coarse=?,medium=?,fine=?,fov=?,proximal=?,distal=?,notes=?,source=?,"
                + Audit.UPDATE_PARAMS + " WHERE well_id=? AND samp_id=? AND analy_id=?")) {
            ps.setString(1, String.valueOf(analysisType.code));
            ps.setFloat(2, weight);
            ps.setFloat(3, coarse);
            ps.setFloat(4, medium);
            ps.setFloat(5, fine);
            ps.setInt(6, fov);
            ps.setInt(7, proximal);
            ps.setInt(8, distal);
            ps.setString(9, notes);
            ps.setString(10, source);
            bindKey(ps, audit.setUpdate(db, ps, 11), wellID);
            ps.executeUpdate();
        }
        // The fields change only once the statement has run, so an SQLException leaves them as
        // they were; barren is not among them and changes only through setBarren.
        this.analysisType = analysisType;
        this.notes = notes;
        this.source = source;
        this.weight = weight;
        this.coarse = coarse;
        this.medium = medium;
        this.fine = fine;
        this.fov = fov;
        this.proximal = proximal;
        this.distal = distal;
        setChanged();
    }

    /**
     * Stores the barren flag; a barren analysis may have its occurrences deleted with it. Returns the undoable
     * edit, or null when nothing changed.
     */
    public UndoableEdit setBarren(int wellID, boolean barren, boolean clearOcc) throws SQLException, SBException {
        checkDiscipline();
        // Nothing to do only when the flag is unchanged and no occurrences are to be cleared: an
        // analysis already barren with two occurrences and clearOcc true still gets an edit that
        // deletes them.
        if (barren == this.barren && !(barren && clearOcc && !occurrences.isEmpty())) {
            return null;
        }
        CompoundEdit edit = new CompoundEdit();
        if (barren && clearOcc && !occurrences.isEmpty()) {
            // A copy is passed because each delete removes the occurrence from this list.
            edit.addEdit(deleteOccs(wellID, new ArrayList<>(occurrences)));
        }
        // BarrenEdit's constructor stores the flag, so it is written after the occurrences are
        // deleted; as a CompoundEdit undoes in reverse, undo clears the flag first and then adds
        // the occurrences back.
        edit.addEdit(new BarrenEdit(wellID, barren));
        edit.end();
        return edit;
    }

    private void storeBarren(int wellID, boolean b) throws SQLException {
        // Stores 'Y' or 'N', then sets the field and marks the analysis changed; BarrenEdit is its
        // only caller.
        if (db.isConnected()) try (PreparedStatement ps = db.getDatabase().prepareStatement("UPDATE " + db.DBTableName("SMPDTL")
                + " SET barren=? WHERE well_id=? AND samp_id=? AND analy_id=?")) {
            ps.setString(1, b ? "Y" : "N");
            bindKey(ps, 2, wellID);
            ps.executeUpdate();
        }
        barren = b;
        setChanged();
    }

    /**
     * A user restricted to another discipline may not change the analysis.
     */
    private void checkDiscipline() throws SBPrivilegeException {
        // restrictedToDiscID decides whether the user may change this analysis's discipline; a
        // refusal is an SBPrivilegeException.
        if (db.restrictedToDiscID(getDiscID())) {
            throw new SBPrivilegeException("You can only change data of your own discipline");
        }
    }

    // ---- occurrences

    public int getNOccs() {
        return occurrences.size();
    }

    /**
     * The number of occurrences, of in situ ones only (not reworked or caved) when asked.
     */
    public int getNOccs(boolean inSitu) {
        int n = 0;
        for (TaxonOcc occ : occurrences) {
            // && binds tighter than ||, so with inSitu false every occurrence counts, and with it
            // true only those neither reworked nor caved.
            if (!inSitu || !occ.getReworked() && !occ.getCaved()) {
                n++;
            }
        }
        return n;
    }

    /**
     * The position of the occurrence in the unsorted list (-1 if not there).
     */
    public int getIndexOfOccur(TaxonOcc occ) {
        return occurrences.indexOf(occ);
    }

    /**
     * The occurrence at the position in the unsorted list.
     */
    public TaxonOcc getOccur(int i) {
        return occurrences.get(i);
    }

    public List<TaxonOcc> getOccurUnsorted() {
        // The list itself, not a copy: changes through it change the analysis.
        return occurrences;
    }

    public Iterator<TaxonOcc> getOccurIterator() {
        return occurrences.iterator();
    }

    public List<TaxonOcc> getOccurSorted() {
        return getOccurSorted(SortOrder.SORT_CATEGORY);
    }

    public List<TaxonOcc> getOccurSorted(SortOrder order) {
        List<TaxonOcc> list = new ArrayList<>(occurrences);
        // Names are upper-cased so sorting ignores case; it also breaks ties in the other orders.
        Comparator<TaxonOcc> byName = Comparator.comparing(o -> o.getTaxon().toString(false, false).toUpperCase());
        switch (order) {
            case SORT_CATEGORY:
                list.sort(Comparator.comparing((TaxonOcc o) -> o.getTaxon().getCatMnem()).thenComparing(byName));
                break;
            case SORT_ALPHACODE:
                // A null alpha code sorts as "", ahead of every other code.
                list.sort(Comparator.comparing((TaxonOcc o) -> o.getTaxon().getAlphaCode() == null ? "" : o.getTaxon().getAlphaCode())
                        .thenComparing(byName));
                break;
            case SORT_ABUND:
                AbnScheme scheme;
                try {
                    scheme = db.getAbnScheme(header.getAbnSchID(), false);
                } catch (SQLException e) {
                    // getOccurSorted declares no checked exceptions, so a failing scheme lookup
                    // becomes an IllegalStateException.
                    throw new IllegalStateException("Cannot read the abundance schemes", e);
                }
                // Negating the derived count sorts the largest first: counts 5, 30 and 12 come out
                // as 30, 12, 5.
                list.sort(Comparator.comparing((TaxonOcc o) -> -o.getDerivedCount(scheme)).thenComparing(byName));
                break;
            default:
                list.sort(byName);
        }
        return list;
    }

    /**
     * The occurrence of the taxon with the flags and species type, or null.
     */
    public TaxonOcc getFss(Taxon taxon, boolean reworked, char identType, int specType) {
        for (TaxonOcc occ : occurrences) {
            // Taxa are compared by identity, so only the same Taxon object matches.
            if (occ.getTaxon() == taxon && occ.getReworked() == reworked && occ.getIdentType() == identType
                    && occ.getSpecType() == specType) {
                return occ;
            }
        }
        return null;
    }

    /**
     * The abundances of the taxon's occurrences in the analysis, e.g. "12, R (Rw)".
     */
    public String getOccurString(Taxon taxon) {
        StringBuilder sb = new StringBuilder();
        for (TaxonOcc occ : occurrences) {
            if (occ.getTaxon() == taxon) {
                // Occurrences of the taxon are joined with ", "; " (Rw)" marks reworked ones and "
                // ?" questionable ones, after the abundance.
                sb.append(sb.length() > 0 ? ", " : "").append(occ.toAbnString()).append(occ.getReworked() ? " (Rw)" : "")
                        .append(occ.getQuestionable() ? " ?" : "");
            }
        }
        return sb.toString();
    }

    public boolean hasSplitCountData() {
        for (TaxonOcc occ : occurrences) {
            // Only coarse or fine counts count as split data; medium counts alone do not.
            if (occ.getCoarse() > 0 || occ.getFine() > 0) {
                return true;
            }
        }
        return false;
    }

    public int getTotalCount() {
        return getTotalCount(false);
    }

    /**
     * The sum of the counts, without reworked and caved occurrences when asked.
     */
    public int getTotalCount(boolean excludeRwCv) {
        int total = 0;
        for (TaxonOcc occ : occurrences) {
            // As in getNOccs, && binds tighter than ||, so with excludeRwCv false every occurrence
            // is summed.
            if (!excludeRwCv || !occ.getReworked() && !occ.getCaved()) {
                total += occ.getTotalCount();
            }
        }
        return total;
    }

    /**
     * Whether two occurrences have the same taxon, flags and species type (as an import may bring).
     */
    public boolean hasDuplicateOccurrences() {
        // Compares each pair once and stops at the first duplicate found.
        for (int i = 0; i < occurrences.size(); i++) {
            for (int j = i + 1; j < occurrences.size(); j++) {
                if (same(occurrences.get(i), occurrences.get(j))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean same(TaxonOcc a, TaxonOcc b) {
        return a.getTaxon() == b.getTaxon() && a.getReworked() == b.getReworked() && a.getIdentType() == b.getIdentType()
                && a.getSpecType() == b.getSpecType();
    }

    /**
     * Merges duplicate occurrences of a workspace analysis: counts are added; abundances are combined as the
     * scheme's class of the summed derived counts.
     */
    public void mergeDuplicateOccurrences(AbnScheme scheme) throws SBException {
        for (int i = 0; i < occurrences.size(); i++) {
            TaxonOcc a = occurrences.get(i);
            // The iterator starts after a, so a is compared only with later occurrences, and
            // removing b through the iterator keeps a at index i and the scan going.
            for (Iterator<TaxonOcc> it = occurrences.listIterator(i + 1); it.hasNext();) {
                TaxonOcc b = it.next();
                if (!same(a, b)) {
                    continue;
                }
                String abund = a.getSubAbund();
                // Two abundances cannot be combined without a scheme, so that case fails; one
                // alone needs no scheme.
                if (!a.getSubAbund().isEmpty() && !b.getSubAbund().isEmpty() && scheme == null) {
                    throw new SBException("No abundance scheme to combine the abundances of " + a + " in " + this);
                }
                if (!b.getSubAbund().isEmpty() && scheme != null) {
                    // The derived counts are added and mapped back to a class: a at 10 and b at 25
                    // take the scheme's class of 35; an index below 0 keeps b's abundance.
                    int index = scheme.getIndex(a.getDerivedCount(scheme) + b.getDerivedCount(scheme));
                    abund = index < 0 ? b.getSubAbund() : scheme.getEntry(index);
                } else if (abund.isEmpty()) {
                    abund = b.getSubAbund();
                }
                // Counts are summed fraction by fraction into a, then b is dropped.
                a.setCounts(a.getCoarse() + b.getCoarse(), a.getMedium() + b.getMedium(), a.getFine() + b.getFine(), abund);
                it.remove();
            }
        }
    }

    /**
     * Drops the workspace analysis's occurrences whose taxa are not matched to the database.
     */
    public void excludeUnmatchedTaxa() {
        // A taxon with a null link is one not matched to the database.
        occurrences.removeIf(occ -> occ.getTaxon().getLink() == null);
    }

    /**
     * Stores a new occurrence in the analysis.
     */
    public OccAddDelete insertOccurrence(TaxonOcc.Builder builder, int wellID) throws SQLException, SBException {
        checkDiscipline();
        // The key is the one getFss uses, with '?' for questionable and 'P' otherwise, so a second
        // occurrence of the same taxon, flags and species type is refused.
        TaxonOcc existing = getFss(builder.getTaxon(), builder.isReworked(), builder.isQuestionable() ? '?' : 'P',
                builder.getSpecType());
        if (existing != null) {
            throw new SBException("Occurrence already recorded: " + existing);
        }
        TaxonOcc occ = new TaxonOcc(this, builder);
        // The images are stored before the occurrence row; if that fails nothing is inserted.
        if (builder.getImageSet() != null) {
            try {
                builder.getImageSet().store();
            } catch (IOException e) {
                throw new SBException("Cannot store the images of " + occ, e);
            }
            occ.setImageSet(builder.getImageSet(), false);
        }
        // The row is inserted before the list or the audit changes, so an SQLException leaves the
        // analysis as it was.
        occ.insert(wellID);
        occurrences.add(occ);
        touch(wellID);
        setChanged();
        // The edit is returned already done; its undo deletes the occurrence.
        return new OccAddDelete(wellID, occ, true);
    }

    /**
     * Deletes an occurrence from the analysis.
     */
    public OccAddDelete deleteOcc(int wellID, TaxonOcc occ) throws SQLException {
        // The row is deleted first, then the list entry, then the analysis's audit columns are
        // updated.
        occ.delete(wellID);
        occurrences.remove(occ);
        touch(wellID);
        setChanged();
        return new OccAddDelete(wellID, occ, false);
    }

    /**
     * Deletes occurrences from the analysis as one undoable edit.
     */
    public UndoableEdit deleteOccs(int wellID, List<TaxonOcc> occs) throws SQLException, SBPrivilegeException {
        checkDiscipline();
        CompoundEdit edit = new CompoundEdit();
        // Iterates a copy, so a caller may pass getOccurUnsorted() itself even though each delete
        // removes from it.
        for (TaxonOcc occ : new ArrayList<>(occs)) {
            edit.addEdit(deleteOcc(wellID, occ));
        }
        edit.end();
        return edit;
    }

    /**
     * Stores new values of an occurrence (its flags and species type too).
     */
    public UndoableEdit updateOcc(int wellID, TaxonOcc occ, boolean reworked, boolean questionable, int specType,
            boolean caved, boolean marker, int coarse, int medium, int fine, String subAbund, String preservation,
            String colour, String comment, ImageSet imageSet) throws SQLException, SBException, IOException {
        // The old values are taken when the edit is made, before anything changes; the image set
        // is not among them, so undo and redo leave it as set here.
        OccUpdate edit = new OccUpdate(wellID, occ);
        if (imageSet != null) {
            imageSet.store();
        }
        occ.setImageSet(imageSet, false);
        edit.apply(reworked, questionable ? '?' : 'P', specType, caved, marker, coarse, medium, fine, subAbund, preservation,
                colour, comment);
        // The new values are taken after they are stored, for redo.
        edit.after = edit.snapshot();
        return edit;
    }

    /**
     * Adds to a count of an occurrence (size class 1 coarse, 2 medium, 3 fine, 0 the single count); with
     * numeric false, steps its abundance class in the analysis's scheme instead and drops its counts.
     */
    public UndoableEdit incrementOcc(int wellID, int sampID, TaxonOcc occ, int sizeClass, int increment, boolean numeric)
            throws SQLException, SBException {
        checkDiscipline();
        int c = occ.getCoarse();
        int m = occ.getMedium();
        int f = occ.getFine();
        String abund = occ.getSubAbund();
        if (numeric) {
            switch (sizeClass) {
                case 1:
                    // Counts stop at 0: coarse 2 with increment -5 gives 0. A size class other
                    // than 1 or 3 changes the medium count.
                    c = Math.max(0, c + increment);
                    break;
                case 3:
                    f = Math.max(0, f + increment);
                    break;
                default:
                    m = Math.max(0, m + increment);
            }
        } else {
            AbnScheme scheme = db.getAbnScheme(header.getAbnSchID(), false);
            if (scheme == null || scheme.getNClasses() == 0) {
                throw new SBException("No abundance scheme set for " + header);
            }
            // The new class is held inside the scheme: with 5 classes, index 3 plus 2 gives 4, the
            // last.
            int index = Math.max(0, Math.min(scheme.getNClasses() - 1, scheme.getIndex(abund) + increment));
            abund = scheme.getEntry(index);
            // Counts are zeroed so the occurrence holds only the abundance class.
            c = 0;
            m = 0;
            f = 0;
        }
        OccUpdate edit = new OccUpdate(wellID, occ);
        // Every other value is passed as it stands, so only counts and abundance change.
        edit.apply(occ.getReworked(), occ.getIdentType(), occ.getSpecType(), occ.getCaved(), occ.isMarker(), c, m, f, abund,
                occ.getPreservation(), occ.getColour(), occ.getComment());
        edit.after = edit.snapshot();
        return edit;
    }

    /**
     * Stores a semi-quantitative abundance of an occurrence.
     */
    public UndoableEdit setSubjAbund(int wellID, TaxonOcc occ, String abund) throws SQLException {
        OccUpdate edit = new OccUpdate(wellID, occ);
        // Only the abundance changes; flags, counts and the rest are passed as they stand.
        edit.apply(occ.getReworked(), occ.getIdentType(), occ.getSpecType(), occ.getCaved(), occ.isMarker(), occ.getCoarse(),
                occ.getMedium(), occ.getFine(), abund, occ.getPreservation(), occ.getColour(), occ.getComment());
        edit.after = edit.snapshot();
        return edit;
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

    @Override
    public void notifyObservers() {
        // Sets the changed flag first, so observers are told even after no setter has flagged a
        // change.
        setChanged();
        super.notifyObservers();
    }

    @Override
    public String toString() {
        return sample + " " + header;
    }

    /**
     * Rolls back open work and throws CannotUndoException for an undo or CannotRedoException for a
     * redo, the exceptions undo managers expect.
     */
    private void commitOrFail(SQLException e, boolean undo) {
        db.doRollback();
        throw undo ? new CannotUndoException() : new CannotRedoException();
    }

    /**
     * The adding (or deleting) of an occurrence; undo deletes (adds) it again.
     */
    public class OccAddDelete extends AbstractUndoableEdit {
        private final int wellID;
        private final TaxonOcc occ;
        private final boolean added;

        OccAddDelete(int wellID, TaxonOcc occ, boolean added) {
            this.wellID = wellID;
            this.occ = occ;
            this.added = added;
        }

        public TaxonOcc getOccurrence() {
            return occ;
        }

        /**
         * undo runs the opposite of what was done (run(!added)), redo repeats it; each run commits
         * on success.
         */
        private void run(boolean add, boolean undo) {
            try {
                if (add) {
                    occ.insert(wellID);
                    occurrences.add(occ);
                } else {
                    occ.delete(wellID);
                    occurrences.remove(occ);
                }
                db.commit();
                // This is the enclosing Smpdtl's setChanged, marking the analysis changed.
                setChanged();
            } catch (SQLException e) {
                commitOrFail(e, undo);
            }
        }

        @Override
        public void undo() {
            // super.undo() throws CannotUndoException when the edit may not be undone, before
            // anything is stored.
            super.undo();
            run(!added, true);
        }

        @Override
        public void redo() {
            super.redo();
            run(added, false);
        }

        @Override
        public String getPresentationName() {
            return (added ? "add " : "delete ") + occ;
        }
    }

    /**
     * A change of an occurrence's values; undo stores the old values again.
     */
    private class OccUpdate extends AbstractUndoableEdit {
        private final int wellID;
        private final TaxonOcc occ;
        private final Object[] before;
        /**
         * Set by the method that made the edit, right after the change is applied.
         */
        private Object[] after;

        OccUpdate(int wellID, TaxonOcc occ) {
            this.wellID = wellID;
            this.occ = occ;
            this.before = snapshot();
        }

        /**
         * The positions must match the casts in apply(Object[], boolean): 0 reworked, 1 ident
         * type, 2 species type, through 11 comment.
         */
        Object[] snapshot() {
            return new Object[]{occ.getReworked(), occ.getIdentType(), occ.getSpecType(), occ.getCaved(), occ.isMarker(),
                occ.getCoarse(), occ.getMedium(), occ.getFine(), occ.getSubAbund(), occ.getPreservation(), occ.getColour(),
                occ.getComment()};
        }

        void apply(boolean reworked, char identType, int specType, boolean caved, boolean marker, int coarse, int medium,
                int fine, String subAbund, String preservation, String colour, String comment) throws SQLException {
            // The three old values are taken before occ.set changes them, since occ.update is
            // given them alongside the new ones.
            boolean oldReworked = occ.getReworked();
            char oldIdentType = occ.getIdentType();
            int oldSpecType = occ.getSpecType();
            occ.set(reworked, identType, specType, caved, marker, coarse, medium, fine, subAbund, preservation, colour, comment);
            occ.update(wellID, oldReworked, oldIdentType, oldSpecType);
            touch(wellID);
            occ.setDataChanged();
            Smpdtl.this.setChanged();
        }

        private void apply(Object[] v, boolean undo) {
            try {
                // Unboxes the snapshot values in the order snapshot() puts them.
                apply((Boolean) v[0], (Character) v[1], (Integer) v[2], (Boolean) v[3], (Boolean) v[4], (Integer) v[5],
                        (Integer) v[6], (Integer) v[7], (String) v[8], (String) v[9], (String) v[10], (String) v[11]);
                db.commit();
            } catch (SQLException e) {
                commitOrFail(e, undo);
            }
        }

        @Override
        public void undo() {
            super.undo();
            apply(before, true);
        }

        @Override
        public void redo() {
            super.redo();
            apply(after, false);
        }

        @Override
        public String getPresentationName() {
            return "change " + occ;
        }
    }

    /**
     * A change of the barren flag.
     */
    private class BarrenEdit extends AbstractUndoableEdit {
        private final int wellID;
        private final boolean barrenAfter;

        BarrenEdit(int wellID, boolean barrenAfter) throws SQLException {
            this.wellID = wellID;
            this.barrenAfter = barrenAfter;
            // Making the edit stores the new flag, so an SQLException here means no edit and no
            // change of the field.
            storeBarren(wellID, barrenAfter);
        }

        private void run(boolean b, boolean undo) {
            try {
                // Each undo or redo stores and then commits, or rolls back and throws.
                storeBarren(wellID, b);
                db.commit();
            } catch (SQLException e) {
                commitOrFail(e, undo);
            }
        }

        @Override
        public void undo() {
            super.undo();
            run(!barrenAfter, true);
        }

        @Override
        public void redo() {
            super.redo();
            run(barrenAfter, false);
        }

        @Override
        public String getPresentationName() {
            // undo and redo menus show this name.
            return barrenAfter ? "set barren" : "clear barren";
        }
    }
}
