/*
 * Holds one sample of a well or section: its depths in metres, type and label, its analyses under
 * analyst headers, and its lithology and per-interpretation ages, which are loaded on first use.
 * Each change is written to SAMPLES and the tables keyed by well and sample ID when the database
 * is connected; otherwise it stays in memory. A well's samples are loaded together and kept in
 * compareTo order, which follows the depth chosen by the sample-tops preference. Merging checks
 * mergeConflicts and then moves one sample's rows and loaded items onto another. The static
 * workspace methods match a WsWell's samples to its linked well by depths and type through
 * Builder.matches, set status colours with updateStatus, and copy missing items in either
 * direction.
 */
package model2_1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import util.DepthUnits;
import util.DepthUtils;
import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBObservable;
import util.SbugsLink;
import util.status.DTMonitor;
import util.status.SbugsStatus;

/**
 * A sample of a well or outcrop section, stored in SAMPLES. A sample has a top depth, a base depth or both
 * (metres); its single depth is the top or the base of the range as the database's sample-tops preference
 * says. Its analyses (Smpdtl) are filled by {@link Smpdtl#loadAnalyses}.
 */
public class Sample extends SBObservable implements SbugsStatus, SbugsLink, ISampleProps, Comparable<Sample>, util.SortEntry {

    /** Selects and builds the sample rows of a well, in depth order. */
    static final String SELECT = "SELECT well_id,samp_id,top_depth,base_depth,samp_type,label,";

    /** Next ID of a sample made in a workspace. */
    private static int nextWsID = SBdb.FIRST_WS_ID;

    /**
     * The database the sample belongs to; when it is not connected, every write below stays in
     * memory. getDepth and getAgeRow allow it to be null.
     */
    private final SBdb db;
    /**
     * Set after construction by insert and wsSample, so a sample made with the public constructor
     * keeps 0.
     */
    private int wellID;
    /**
     * Together with wellID, the key of every row the sample owns. getAgeRow and setAge touch SBSSR
     * only when it is above 0.
     */
    private int sampID;
    /**
     * Passed to DepthUtils.convFromM with the units on every depth conversion.
     */
    private final char wellType;
    /**
     * Metres, or null when not given; samples that pass Builder.verify have at least one of the
     * two depths.
     */
    private Double topDepth;
    private Double baseDepth;
    private SampleType type;
    private String label;
    private Audit audit;
    /**
     * Final, so the list returned by getAnalyses is the one the sample edits; merge, unloadData
     * and wsSample change it in place.
     */
    private final List<Smpdtl> analyses = new ArrayList<>();
    /**
     * Null until getLithology reads SBSLITH; the public constructor sets a list at once, so such
     * samples never load one.
     */
    private List<SampleLithologyUnit> lithology;
    /**
     * Age rows by interpretation ID: indexes 0 to 4 hold age, age below, plus and minus errors and
     * ratio, with NaN for a missing value, and index 6 holds the age type.
     */
    private final Map<Integer, double[]> ages = new HashMap<>();
    /**
     * Set once the SBSSR rows have been read, so they are read at most once per sample unless the
     * read fails.
     */
    private boolean agesLoaded;
    /**
     * The cached result of getStratigraphy, valid for stratInterp only.
     */
    private String stratigraphy;
    private WellInterp stratInterp;
    /**
     * The linked well's matching sample, set by updateStatus for data type 1, by wsSample and by
     * setLink.
     */
    private Sample link;
    /**
     * STORED for a sample read from or written to the database; for a workspace sample, whether
     * the linked well holds it.
     */
    private java.awt.Color status = NOTSTORED;
    /**
     * Status of the lithology alone, set by updateStatus for data type 22.
     */
    private java.awt.Color lithStatus = NOTSTORED;
    /** The units the sample's plain toString shows depths in. */
    public char displayUnits = 'M';

    /**
     * A sample that is not stored, e.g. for a chart template or a workspace; it has one analysis
     * without a header, as chart templates draw (stored and workspace samples drop it).
     */
    public Sample(SBdb db, char wellType, Double topDepth, Double baseDepth, SampleType type, String label,
            SampleLithologyUnit[] lithology) {
        this.db = db;
        this.wellType = wellType;
        this.topDepth = topDepth;
        this.baseDepth = baseDepth;
        this.type = type;
        this.label = label;
        this.audit = new Audit();
        // The array is copied into a new list, so later lithology edits do not reach the caller's
        // array; a null array gives an empty list, which also keeps getLithology from loading.
        this.lithology = lithology == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(lithology));
        // This header-less analysis is the one that insert and wsSample clear again.
        analyses.add(new Smpdtl(db, this, null));
    }

    /**
     * Builds a sample from the current row of a result set whose columns are named by SELECT and
     * Audit.sqlFieldString.
     */
    private Sample(SBdb db, char wellType, ResultSet rs) throws SQLException {
        this.db = db;
        this.wellType = wellType;
        this.wellID = rs.getInt("well_id");
        this.sampID = rs.getInt("samp_id");
        // getDouble keeps a NULL depth as null instead of the 0 that ResultSet gives.
        this.topDepth = getDouble(rs, "top_depth");
        this.baseDepth = getDouble(rs, "base_depth");
        this.type = SampleType.getType(rs.getString("samp_type"));
        this.label = rs.getString("label");
        this.audit = new Audit(rs);
        // Lithology stays null here, so it is read from SBSLITH on first use.
        this.status = STORED;
    }

    static Double getDouble(ResultSet rs, String column) throws SQLException {
        // ResultSet.getDouble returns 0 for SQL NULL, so wasNull must be checked right after the
        // read to tell a stored 0 from a missing value.
        double d = rs.getDouble(column);
        return rs.wasNull() ? null : d;
    }

    /**
     * The samples of a stored well in depth order, with their analyses and occurrences.
     */
    public static List<Sample> load(Well well) throws SQLException {
        List<Sample> list = load(well.getDataModel(), well.getWellID(), well.getType());
        try {
            // An SBException from loading the analyses is rethrown as an SQLException with the
            // same message, so callers handle one checked type.
            Smpdtl.loadAnalyses(well.getDataModel(), well.getWellID(), list, well.getAnalystHeaders());
        } catch (SBException e) {
            throw new SQLException(e.getMessage(), e);
        }
        return list;
    }

    static List<Sample> load(SBdb db, int wellID, char wellType) throws SQLException {
        List<Sample> list = new ArrayList<>();
        // The rows come back in no set order; the sort below puts them in compareTo order.
        String sql = SELECT + Audit.sqlFieldString() + " FROM " + db.DBTableName("SAMPLES") + " WHERE well_id=?";
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, wellID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(new Sample(db, wellType, rs));
                }
            }
        }
        // Orders the list by the sample-tops depth, with ties broken by top depth and then by
        // type.
        Collections.sort(list);
        return list;
    }

    /**
     * Stores a new sample of a well. The builder must pass {@link Builder#verify()}.
     */
    public static Sample insert(SBdb db, int wellID, char wellType, Builder builder) throws SQLException, InvalidFieldException {
        // Throws before anything is stored when the type or both depths are missing, or when the
        // top lies below the base.
        builder.verify();
        Sample sample = new Sample(db, wellType, builder.topDepth, builder.baseDepth, builder.type, builder.label, null);
        // Drops the header-less analysis the constructor adds, so a stored or workspace sample
        // starts with no analyses.
        sample.analyses.clear();
        sample.wellID = wellID;
        if (!db.isConnected()) {
            // Not connected: the sample takes the next value of a counter shared by every
            // workspace in the running program, is not written, and is not marked STORED.
            sample.sampID = nextWsID++;
            return sample;
        }
        try (Statement stmt = db.getDatabase().createStatement()) {
            // The new ID comes from the database's control counter for SAMPLES.SAMP_ID, read
            // through the same statement.
            sample.sampID = db.nextControl("SAMPLES", "SAMP_ID", stmt);
            String sql = "INSERT INTO " + db.DBTableName("SAMPLES") + " (well_id,samp_id,top_depth,base_depth,samp_type,label,"
                    + Audit.sqlFieldString() + ") VALUES (?,?,?,?,?,?," + Audit.INSERT_PARAMS + ")";
            try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
                ps.setInt(1, wellID);
                ps.setInt(2, sample.sampID);
                setDouble(ps, 3, builder.topDepth);
                setDouble(ps, 4, builder.baseDepth);
                ps.setString(5, builder.type.getAbr());
                ps.setString(6, builder.label);
                // The audit columns take their parameters from index 7 on, after the six sample
                // columns, to match INSERT_PARAMS.
                sample.audit.setInsert(db, ps, 7);
                ps.executeUpdate();
            }
        }
        // Marked STORED only after executeUpdate succeeded; an exception leaves the caller with no
        // sample.
        sample.status = STORED;
        return sample;
    }

    /**
     * Binds a null Double as an SQL NULL of type DOUBLE, since PreparedStatement.setDouble takes
     * only a primitive.
     */
    static void setDouble(PreparedStatement ps, int i, Double d) throws SQLException {
        if (d == null) {
            ps.setNull(i, java.sql.Types.DOUBLE);
        } else {
            ps.setDouble(i, d);
        }
    }

    /**
     * Stores new depths, type and label of this sample.
     */
    public void update(Builder builder) throws SQLException, InvalidFieldException {
        // Validates before the table or the fields change, so a bad builder leaves the sample as
        // it was.
        builder.verify();
        if (db.isConnected()) {
            String sql = "UPDATE " + db.DBTableName("SAMPLES") + " SET top_depth=?,base_depth=?,samp_type=?,label=?,"
                    + Audit.UPDATE_PARAMS + " WHERE well_id=? AND samp_id=?";
            try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
                setDouble(ps, 1, builder.topDepth);
                setDouble(ps, 2, builder.baseDepth);
                ps.setString(3, builder.type.getAbr());
                ps.setString(4, builder.label);
                // setUpdate binds the audit columns from index 5 and returns the next free index,
                // where the two WHERE keys go.
                int i = audit.setUpdate(db, ps, 5);
                ps.setInt(i++, wellID);
                ps.setInt(i, sampID);
                ps.executeUpdate();
            }
        }
        // The fields change even without a connection, so a workspace sample is edited in memory
        // only.
        topDepth = builder.topDepth;
        baseDepth = builder.baseDepth;
        type = builder.type;
        label = builder.label;
        // Only marks the sample as changed; observers hear of it when notifyObservers is called.
        setChanged();
    }

    /**
     * Deletes this sample with its analyses, occurrences, lithology and ages.
     */
    public void delete() throws SQLException {
        // The dependent rows (occurrences, analyses, lithology, ages) are deleted before the
        // SAMPLES row, each selected by well and sample ID.
        if (db.isConnected()) for (String table : new String[]{"TAXONOCC", "SMPDTL", "SBSLITH", "SBSSR", "SAMPLES"}) {
            try (PreparedStatement ps = db.getDatabase().prepareStatement("DELETE FROM " + db.DBTableName(table)
                    + " WHERE well_id=? AND samp_id=?")) {
                ps.setInt(1, wellID);
                ps.setInt(2, sampID);
                ps.executeUpdate();
            }
        }
        // Only the analysis list is cleared in memory; lithology and ages stay on the object.
        analyses.clear();
        setChanged();
    }

    // ---- depths

    /**
     * The depth (metres) that stands for the sample: the top of the range when the database uses sample tops,
     * else the base; a sample with one depth gives that one.
     */
    public double getDepth() {
        // Without a database the base is preferred, as when sample tops are off.
        boolean tops = db != null && db.useSampleTops();
        // Example: top 1200 and base 1210 give 1200 with sample tops and 1210 without; top null
        // and base 1210 give 1210 either way.
        Double d = tops ? (topDepth != null ? topDepth : baseDepth) : (baseDepth != null ? baseDepth : topDepth);
        // A sample with no depth gives 0 here; hasDepth tells such a sample apart from one at 0 m.
        return d == null ? 0 : d;
    }

    public double getDepth(char units) {
        return DepthUtils.convFromM(getDepth(), units, wellType);
    }

    @Override
    public Double getTopDepth() {
        return topDepth;
    }

    @Override
    public Double getBaseDepth() {
        return baseDepth;
    }

    public Double getTopDepth(char units) throws SBException {
        // A missing top stays null instead of being converted as 0.
        return topDepth == null ? null : DepthUtils.convFromM(topDepth, units, wellType);
    }

    public Double getBaseDepth(char units) throws SBException {
        return baseDepth == null ? null : DepthUtils.convFromM(baseDepth, units, wellType);
    }

    public boolean hasTopDepth() {
        return topDepth != null;
    }

    public boolean hasBaseDepth() {
        return baseDepth != null;
    }

    @Override
    public boolean hasDepth() {
        return topDepth != null || baseDepth != null;
    }

    public boolean hasDepthRange() {
        // Both depths must be set and more than DepthUtils.TOLERANCE apart; a top and base within
        // the tolerance count as one depth.
        return topDepth != null && baseDepth != null && Math.abs(baseDepth - topDepth) > DepthUtils.TOLERANCE;
    }

    /**
     * The depth in the units, rounded to the precision of the sample's type.
     */
    public static String roundSampleDepth(double depth, SampleType type) {
        // A null type rounds to 2 decimals; the result is trimmed of leading and trailing spaces.
        return SB.floatString(depth, type == null ? 2 : type.getPrecision()).trim();
    }

    public static String roundSampleDepth(Sample sample) {
        // Uses the sample's displayUnits, the same units its plain toString shows.
        return roundSampleDepth(sample.getDepth(sample.displayUnits), sample.getType());
    }

    /**
     * Puts the sample into a depth-ordered list unless it holds it already.
     */
    public static void insert(LinkedList<Sample> samples, Sample sample, char units) throws SBException {
        // A null sample is refused with an SBException rather than added.
        if (sample == null) {
            throw new SBException("No sample to insert");
        }
        // The duplicate check uses the list's equality test, so adding the same sample twice keeps
        // one entry.
        if (samples.contains(sample)) {
            return;
        }
        int i = 0;
        // Walks past every sample whose depth is at or above the new one, so the new sample goes
        // after samples of equal depth: depths 100, 200, 200, 300 and a new 200 give index 3.
        while (i < samples.size() && samples.get(i).getDepth(units) <= sample.getDepth(units)) {
            i++;
        }
        samples.add(i, sample);
    }

    // ---- properties

    @Override
    public SampleType getType() {
        return type;
    }

    public String getTypeString() {
        // Empty string when the type is null.
        return type == null ? "" : type.getAbr();
    }

    @Override
    public String getLabel() {
        return label;
    }

    public int getSampID() {
        return sampID;
    }

    public int getWellID() {
        return wellID;
    }

    public char getWellType() {
        return wellType;
    }

    public SBdb getDatabase() {
        return db;
    }

    public Date getCreated() {
        return audit.getCreated();
    }

    public Date getModified() {
        return audit.getModified();
    }

    // ---- analyses

    public List<Smpdtl> getAnalyses() {
        return analyses;
    }

    /**
     * A snapshot that callers can iterate while analyses are added to or removed from the sample.
     */
    public List<Smpdtl> getAnalysesCopy() {
        return new ArrayList<>(analyses);
    }

    /**
     * The analysis of the sample under the analyst header, or null.
     */
    public Smpdtl getAnalysis(int analyID) {
        // Linear search by analyst header ID; the first match is returned.
        for (Smpdtl dtl : analyses) {
            if (dtl.getAnalyID() == analyID) {
                return dtl;
            }
        }
        return null;
    }

    /**
     * Whether the sample has an analysis of the discipline.
     */
    public boolean hasDisciplineData(char discID) {
        for (Smpdtl dtl : analyses) {
            if (dtl.getDiscID() == discID) {
                return true;
            }
        }
        return false;
    }

    void addAnalysis(Smpdtl dtl) {
        analyses.add(dtl);
    }

    /**
     * Stores a new analysis of the sample under the analyst header.
     */
    public Smpdtl addDtl(int wellID, AnalystHeader hdr, Smpdtl.AnalysisType analysisType, String notes, String source,
            String reference, float weight, float coarse, float medium, float fine, int fov, int proximal, int distal)
            throws SQLException, SBException {
        // Refuses a second analysis under the same analyst header before anything is stored.
        if (getAnalysis(hdr.getAnalyID()) != null) {
            throw new SBException("Sample " + this + " already has an analysis for " + hdr);
        }
        Smpdtl dtl = Smpdtl.insert(db, wellID, this, hdr, analysisType, notes, source, reference, weight, coarse, medium,
                fine, fov, proximal, distal);
        // Added to the list only after Smpdtl.insert has returned without an exception.
        analyses.add(dtl);
        setChanged();
        return dtl;
    }

    /**
     * Deletes an analysis of the sample with its occurrences.
     */
    public void deleteDtl(int wellID, int analyID, Smpdtl smpdtl) throws SQLException {
        // Occurrences are deleted before the analysis row; the in-memory removal below happens
        // even without a connection.
        if (db.isConnected()) for (String table : new String[]{"TAXONOCC", "SMPDTL"}) {
            try (PreparedStatement ps = db.getDatabase().prepareStatement("DELETE FROM " + db.DBTableName(table)
                    + " WHERE well_id=? AND samp_id=? AND analy_id=?")) {
                ps.setInt(1, wellID);
                ps.setInt(2, sampID);
                ps.setInt(3, analyID);
                ps.executeUpdate();
            }
        }
        // The table rows are chosen by analyID and the list entry by the object, so both must name
        // the same analysis.
        analyses.remove(smpdtl);
        setChanged();
    }

    /**
     * Moves the analysis of the sample under one analyst header to another.
     */
    public void moveDtl(int wellID, AnalystHeader hdr, AnalystHeader newHdr) throws SQLException, SBException {
        Smpdtl dtl = getAnalysis(hdr.getAnalyID());
        // No analysis under the old header: nothing is moved and no error is raised.
        if (dtl == null) {
            return;
        }
        // The new header must be free, else the sample would hold two analyses under one header.
        if (getAnalysis(newHdr.getAnalyID()) != null) {
            throw new SBException("Sample " + this + " already has an analysis for " + newHdr);
        }
        // The analysis and occurrence rows take the new analyst ID; the Smpdtl then takes the new
        // header object.
        if (db.isConnected()) for (String table : new String[]{"SMPDTL", "TAXONOCC"}) {
            try (PreparedStatement ps = db.getDatabase().prepareStatement("UPDATE " + db.DBTableName(table)
                    + " SET analy_id=? WHERE well_id=? AND samp_id=? AND analy_id=?")) {
                ps.setInt(1, newHdr.getAnalyID());
                ps.setInt(2, wellID);
                ps.setInt(3, sampID);
                ps.setInt(4, hdr.getAnalyID());
                ps.executeUpdate();
            }
        }
        dtl.setHeader(newHdr);
        setChanged();
    }

    /**
     * Merges the occurrences of an analysis into the sample's analysis under another header (made if missing),
     * then deletes the merged analysis.
     */
    public void mergeDtl(int wellID, Smpdtl smpdtl, AnalystHeader newHdr) throws SQLException, SBException {
        Smpdtl target = getAnalysis(newHdr.getAnalyID());
        if (target == null) {
            // With no analysis under the target header, the merge is a move of the whole analysis
            // to that header.
            moveDtl(wellID, smpdtl.getHeader(), newHdr);
            return;
        }
        // Merging an analysis into itself does nothing.
        if (target == smpdtl) {
            return;
        }
        // Iterates a copy of the source occurrences, so changes to the source list during the loop
        // do not break the iteration.
        for (TaxonOcc occ : new ArrayList<>(smpdtl.getOccurUnsorted())) {
            // Occurrences match when taxon, reworked flag, identification type and specimen type
            // all agree.
            TaxonOcc existing = target.getFss(occ.getTaxon(), occ.getReworked(), occ.getIdentType(), occ.getSpecType());
            if (existing == null) {
                // No match: a copy of the occurrence is stored in the target.
                target.insertOccurrence(TaxonOcc.Builder.copyOf(occ), wellID);
            } else {
                try {
                    // Match: the coarse, medium and fine counts add up (coarse 3 and 2 give 5),
                    // marker is set if either occurrence is a marker, the target's sub-abundance
                    // stays unless it is empty, and every other value stays the target's.
                    target.updateOcc(wellID, existing, existing.getReworked(), existing.getQuestionable(), existing.getSpecType(),
                            existing.getCaved(), existing.isMarker() || occ.isMarker(), existing.getCoarse() + occ.getCoarse(),
                            existing.getMedium() + occ.getMedium(), existing.getFine() + occ.getFine(),
                            existing.getSubAbund().isEmpty() ? occ.getSubAbund() : existing.getSubAbund(),
                            existing.getPreservation(), existing.getColour(), existing.getComment(), existing.getImageSet(false));
                } catch (java.io.IOException e) {
                    throw new SBException("Cannot store the images of " + existing, e);
                }
            }
        }
        // The emptied source analysis and its occurrence rows are deleted last.
        deleteDtl(wellID, smpdtl.getAnalyID(), smpdtl);
    }

    // ---- merging

    private static Sample find(Well well, int sampID) throws SQLException, SBException {
        // Searches the well's loaded samples by ID; a missing ID throws rather than returning
        // null.
        for (Sample s : well.getSamples()) {
            if (s.sampID == sampID) {
                return s;
            }
        }
        throw new SBException("No sample " + sampID + " in well " + well);
    }

    /**
     * Why the data of two samples of the well cannot be put together: analyses under the same analyst
     * header, lithologies or ages of the same interpretation in both, or faults of one interpretation at both
     * (a sample holds one fault per interpretation); null when they can.
     */
    public static String mergeConflicts(Well well, int sampID1, int sampID2) throws SQLException, SBException {
        Sample s1 = find(well, sampID1);
        Sample s2 = find(well, sampID2);
        // Checks run in the order analyses, lithology, ages, faults, and the first conflict found
        // is returned.
        for (Smpdtl dtl : s1.analyses) {
            if (s2.getAnalysis(dtl.getAnalyID()) != null) {
                return "both samples have an analysis of " + dtl.getHeader();
            }
        }
        // A lithology in only one of the two samples is allowed: merge keeps into's if it has one
        // and otherwise takes from's.
        if (!s1.getLithology().isEmpty() && !s2.getLithology().isEmpty()) {
            return "both samples have a lithology";
        }
        // Reading interpretation 0 only triggers the one-time SBSSR load, so both ages maps are
        // filled before their keys are compared.
        s1.getAgeRow(0);
        s2.getAgeRow(0);
        for (Integer interpID : s1.ages.keySet()) {
            if (s2.ages.containsKey(interpID)) {
                return "both samples have an age in interpretation " + interpID;
            }
        }
        // The interpretations are loaded so that their faults can be checked.
        well.loadInterps();
        for (Iterator<WellInterp> it = well.getInterpIterator(); it.hasNext(); ) {
            WellInterp interp = it.next();
            // More than one fault of an interpretation across the two samples is a conflict; a
            // single fault at either sample is not.
            if (interp.getFaults().stream().filter(f -> f.getSample() == s1 || f.getSample() == s2).count() > 1) {
                return "both samples have a fault in interpretation " + interp;
            }
        }
        return null;
    }

    /**
     * Moves the analyses, lithology and ages of one sample of the well to another and deletes it, with the
     * rows of the interpretation data at it (Well.mergeSamples moves the loaded items). Not committed.
     */
    public static void merge(Well well, Sample from, Sample into) throws SQLException, SBException {
        // Runs the same checks as mergeConflicts and throws an error naming both samples.
        String reason = mergeConflicts(well, from.sampID, into.sampID);
        if (reason != null) {
            throw new SBException("Cannot merge " + from + " into " + into + ": " + reason);
        }
        SBdb db = from.db;
        if (db.isConnected()) {
            // Every row in these tables keyed by from's sample ID is pointed at into's ID, so
            // from.delete afterwards finds only from's SAMPLES row to remove.
            for (String table : new String[]{"SMPDTL", "TAXONOCC", "SBSLITH", "SBSSR", "EVENTS", "SQPICK", "FAULTS"}) {
                try (PreparedStatement ps = db.getDatabase().prepareStatement("UPDATE " + db.DBTableName(table)
                        + " SET samp_id=? WHERE well_id=? AND samp_id=?")) {
                    ps.setInt(1, into.sampID);
                    ps.setInt(2, from.wellID);
                    ps.setInt(3, from.sampID);
                    ps.executeUpdate();
                }
            }
            // These interval tables name samples as top and base, so both columns are remapped,
            // one statement each through IGDScheme.update.
            for (String table : new String[]{"IGD", "IGD_LSTRAT", "IGD_ENV", "BCMMNTS"}) {
                for (String column : new String[]{"top_id", "base_id"}) {
                    IGDScheme.update(db, "UPDATE " + db.DBTableName(table) + " SET " + column + "=? WHERE well_id=? AND " + column
                            + "=?", into.sampID, from.wellID, from.sampID);
                }
            }
        }
        for (Smpdtl dtl : from.analyses) {
            // In memory, each analysis is pointed at its new sample before it joins into's list.
            dtl.setSample(into);
            into.analyses.add(dtl);
        }
        from.analyses.clear();
        if (into.getLithology().isEmpty()) {
            // into takes from's list only when its own list is empty; mergeConflicts has checked
            // that at most one of them has a lithology.
            into.lithology = from.getLithology();
        }
        // Ages of different interpretations are combined; mergeConflicts has ruled out shared
        // interpretation IDs.
        into.ages.putAll(from.ages);
        // Deletes from's remaining rows and clears its analysis list, which is already empty here.
        from.delete();
        into.setChanged();
    }

    // ---- lithology

    /**
     * The lithologies of the sample with their percentages (SBSLITH).
     */
    public List<SampleLithologyUnit> getLithology() throws SQLException, SBException {
        if (lithology == null) {
            // Read from SBSLITH on the first call only; later calls return the same list until
            // setLithology replaces it.
            lithology = SampleLithologyUnit.load(db, wellID, sampID);
        }
        return lithology;
    }

    /** The status of the sample's lithology against its linked sample's (set by updateStatus for data type 22). */
    public java.awt.Color getLithStatus() {
        return lithStatus;
    }

    /**
     * Stores the lithologies of the sample.
     */
    public void setLithology(List<SampleLithologyUnit> units) throws SQLException {
        if (db.isConnected()) {
            // Without a connection the units are kept in memory only.
            SampleLithologyUnit.store(db, wellID, sampID, units);
        }
        // A copy, so later changes to the caller's list do not alter the sample.
        lithology = new ArrayList<>(units);
        setChanged();
    }

    // ---- ages by interpretation (SBSSR)

    private double[] getAgeRow(int interpID) {
        // Reads SBSSR once, and only for a stored sample (sampID above 0) of a connected database;
        // on failure the flag is reset so that the next call tries again.
        if (!agesLoaded && db != null && db.isConnected() && sampID > 0) {
            agesLoaded = true;
            try (PreparedStatement ps = db.getDatabase().prepareStatement("SELECT interp_id,age,age_below,err_plus,err_minus,"
                    + "ratio,age_type FROM " + db.DBTableName("SBSSR") + " WHERE well_id=? AND samp_id=?")) {
                ps.setInt(1, wellID);
                ps.setInt(2, sampID);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        double[] row = new double[7];
                        // Reads result columns 2 to 7 into the row and turns SQL NULL into NaN, so
                        // ageValue can return null for it.
                        for (int i = 0; i < 6; i++) {
                            row[i] = rs.getDouble(i + 2);
                            if (rs.wasNull()) {
                                row[i] = Double.NaN;
                            }
                        }
                        // Entry 6 holds the age type as a number.
                        row[6] = rs.getInt(7);
                        ages.put(rs.getInt(1), row);
                    }
                }
            } catch (SQLException e) {
                agesLoaded = false;
                // The SQLException is wrapped in an unchecked exception, so every age getter can
                // throw IllegalStateException.
                throw new IllegalStateException(e);
            }
        }
        // Null when the sample has no age row for the interpretation.
        return ages.get(interpID);
    }

    private Double ageValue(int interpID, int i) {
        double[] row = getAgeRow(interpID);
        // A missing row or a NaN entry comes back as null.
        return row == null || Double.isNaN(row[i]) ? null : row[i];
    }

    private Float ageError(int interpID, int i) {
        Double d = ageValue(interpID, i);
        return d == null ? null : d.floatValue();
    }

    public boolean hasAgeData(int interpID) {
        // An age row counts only when the age itself is set.
        return ageValue(interpID, 0) != null;
    }

    public Double getAge(int interpID) {
        return ageValue(interpID, 0);
    }

    public Double getAgeBelow(int interpID) {
        return ageValue(interpID, 1);
    }

    public Float getAgeErrorPlus(int interpID) {
        return ageError(interpID, 2);
    }

    public Float getAgeErrorMinus(int interpID) {
        return ageError(interpID, 3);
    }

    public Double getRatio(int interpID) {
        return ageValue(interpID, 4);
    }

    /**
     * Sets the sample's age (Ma) of an interpretation, stored when the sample is; a null age removes it.
     */
    public void setAge(int interpID, Double age, Double ageBelow, Float errorPlus, Float errorMinus, Double ratio,
            int ageType) throws SQLException {
        // Makes sure the stored rows are read before the map changes, so the map is not filled
        // from SBSSR after this edit.
        getAgeRow(interpID);
        if (age == null) {
            ages.remove(interpID);
        } else {
            // Index 5 is left as NaN; the age type goes to index 6, where getAgeRow also puts it.
            ages.put(interpID, new double[]{age, nan(ageBelow), nan(errorPlus), nan(errorMinus), nan(ratio), Double.NaN, ageType});
        }
        // The table is written only for a stored sample with a connection; otherwise the change
        // lives only in the map.
        if (sampID > 0 && db != null && db.isConnected()) {
            // Replaces the row: the old row is always deleted, and a new one is inserted only when
            // an age is given.
            try (PreparedStatement ps = db.getDatabase().prepareStatement("DELETE FROM " + db.DBTableName("SBSSR")
                    + " WHERE well_id=? AND samp_id=? AND interp_id=?")) {
                ps.setInt(1, wellID);
                ps.setInt(2, sampID);
                ps.setInt(3, interpID);
                ps.executeUpdate();
            }
            if (age != null) {
                try (PreparedStatement ps = db.getDatabase().prepareStatement("INSERT INTO " + db.DBTableName("SBSSR")
                        + " (well_id,samp_id,interp_id,age,age_below,err_plus,err_minus,ratio,age_type) VALUES (?,?,?,?,?,?,?,?,?)")) {
                    ps.setInt(1, wellID);
                    ps.setInt(2, sampID);
                    ps.setInt(3, interpID);
                    ps.setDouble(4, age);
                    setDouble(ps, 5, ageBelow);
                    // The Float errors are widened to double for setDouble.
                    setDouble(ps, 6, errorPlus == null ? null : errorPlus.doubleValue());
                    setDouble(ps, 7, errorMinus == null ? null : errorMinus.doubleValue());
                    setDouble(ps, 8, ratio);
                    ps.setInt(9, ageType);
                    ps.executeUpdate();
                }
            }
        }
        setChanged();
    }

    private static double nan(Number n) {
        // A null value becomes NaN, the map's mark for a missing value.
        return n == null ? Double.NaN : n.doubleValue();
    }

    // ---- stratigraphy

    /**
     * The names of the interpretation's intervals whose top and base samples enclose the sample's depth,
     * worked out again when asked to reload or for another interpretation.
     */
    public String getStratigraphy(WellInterp wellInterp, boolean reload) throws SQLException {
        if (wellInterp == null) {
            // No interpretation gives an empty string, and nothing is cached.
            return "";
        }
        // The cache is used only for the same interpretation object and only when no reload is
        // asked for.
        if (!reload && stratigraphy != null && stratInterp == wellInterp) {
            return stratigraphy;
        }
        // The sample's depth in SQL, chosen as getDepth chooses it; with sample tops this is
        // COALESCE(s.top_depth,s.base_depth).
        String depthCol = db.useSampleTops() ? "COALESCE(s.top_depth,s.base_depth)" : "COALESCE(s.base_depth,s.top_depth)";
        // Selects the interpretation's intervals whose top sample lies at or above the sample and
        // whose base sample lies at or below it; replacing "s." with "t." or "b." applies the same
        // depth expression to the top and base samples.
        String sql = "SELECT d.name, i.upp_inf FROM " + db.DBTableName("IGD") + " i LEFT OUTER JOIN " + db.DBTableName("IGD_DICT")
                + " d ON i.upp_zone=d.igd_id, " + db.DBTableName("SAMPLES") + " t, " + db.DBTableName("SAMPLES") + " b, "
                + db.DBTableName("SAMPLES") + " s WHERE i.well_id=? AND i.interp_id=? AND t.well_id=i.well_id AND t.samp_id=i.top_id"
                + " AND b.well_id=i.well_id AND b.samp_id=i.base_id AND s.well_id=i.well_id AND s.samp_id=?"
                + " AND " + depthCol.replace("s.", "t.") + "<=" + depthCol + " AND " + depthCol.replace("s.", "b.") + ">=" + depthCol
                + " ORDER BY i.igd_type";
        StringBuilder sb = new StringBuilder();
        // Not connected: no SQL is run, and the interpretation's zones in memory are checked with
        // getDepth instead.
        if (!db.isConnected()) {
            // a workspace: the zones (not lithostratigraphic ones) of the interpretation in memory
            for (int igdType : new int[]{3, 4, 10, 26}) {
                for (IGDIntervalZone z : wellInterp.getIGDList(igdType)) {
                    String name = z.unitName(z.getUppZone(), z.getUppInf(), false);
                    // Bounds are inclusive, so a sample at an interval's top or base depth counts
                    // as inside it.
                    if (z.getTopSample().getDepth() <= getDepth() && z.getBaseSample().getDepth() >= getDepth() && name != null
                            && !name.isEmpty()) {
                        sb.append(sb.length() > 0 ? "; " : "").append(name);
                    }
                }
            }
        } else try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, wellID);
            ps.setInt(2, wellInterp.getInterpId());
            ps.setInt(3, sampID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // The dictionary name when the outer join found one, else the informal name
                    // from upp_inf.
                    String name = rs.getString(1) != null ? rs.getString(1) : rs.getString(2);
                    if (name != null && !name.isEmpty()) {
                        // Names are joined with "; " in igd_type order, and null or empty names
                        // are skipped.
                        sb.append(sb.length() > 0 ? "; " : "").append(name);
                    }
                }
            }
        }
        // The result is cached with its interpretation, even when it is empty.
        stratigraphy = sb.toString();
        stratInterp = wellInterp;
        return stratigraphy;
    }

    // ---- samples and analyses of workspace wells: data types 1 (samples), 2, 4, 6, 8 (analyses of a
    // discipline) and 22 (sample lithology), compared with and stored into the well they are linked to

    private static boolean isAnalysisType(int dataType) {
        // The analysis data types; SBdb.dt2discID gives the discipline of each.
        return dataType == 2 || dataType == 4 || dataType == 6 || dataType == 8;
    }

    /** The linked well's sample with the sample's depths and type, or null. */
    private static Sample findLink(Well link, Sample s) throws SQLException, SBException {
        if (link != null) {
            // Matches by top, base and type within the depth tolerance, without comparing labels;
            // the first match in the linked well's list is returned.
            Builder b = new Builder().topDepth(s.topDepth).baseDepth(s.baseDepth).type(s.type);
            for (Sample d : link.getSamples()) {
                if (b.matches(d)) {
                    return d;
                }
            }
        }
        return null;
    }

    /** The well's analyst header of the same analyst, discipline and number as the header, or null. */
    private static AnalystHeader findHeader(Well well, AnalystHeader hdr) throws SQLException, SBException {
        for (AnalystHeader h : well.getAnalystHeaders()) {
            // A header matches when its analyst equals this header's link analyst and its
            // discipline and analysis number are the same.
            if (h.getAnalyst().equals(hdr.getLinkAnalyst()) && h.getDiscID() == hdr.getDiscID() && h.getAnalyNumber() == hdr.getAnalyNumber()) {
                return h;
            }
        }
        return null;
    }

    private static List<Smpdtl> analyses(Well well, int dataType) throws SQLException, SBException {
        return well.getAnalyses(SBdb.dt2discID(dataType), null, 0);
    }

    /**
     * Works out the statuses of a workspace well's items of a data type against the linked well: a sample,
     * lithology or occurrence is stored when the linked well holds it (an occurrence with other counts is in
     * conflict), an analysis when all its occurrences are.
     */
    public static void updateStatus(WsWell ws, int dataType) throws SQLException, SBException {
        Well link = ws.getLink();
        for (Sample s : ws.getSamples()) {
            // The match is looked up for every data type but used here only for types 1 and 22.
            Sample d = findLink(link, s);
            if (dataType == 1) {
                s.link = d;
                // Data type 1: a sample is STORED when the linked well has a sample with the same
                // depths and type.
                s.status = d == null ? NOTSTORED : STORED;
            } else if (dataType == 22) {
                // Data type 22 compares the lithologies by their string form: equal gives STORED,
                // an empty linked lithology gives NOTSTORED, any other difference gives CONFLICT,
                // and no linked sample gives NOTSTORED.
                s.lithStatus = d == null ? NOTSTORED : d.getLithology().toString().equals(s.getLithology().toString()) ? STORED
                        : d.getLithology().isEmpty() ? NOTSTORED : CONFLICT;
            }
        }
        if (isAnalysisType(dataType)) {
            for (AnalystHeader hdr : ws.getAnalystHeaders()) {
                if (hdr.getDiscID() == SBdb.dt2discID(dataType)) {
                    // Headers of the discipline are STORED when the linked well has a matching
                    // header.
                    hdr.setStatus(link != null && findHeader(link, hdr) != null ? STORED : NOTSTORED);
                }
            }
            for (Smpdtl dtl : analyses(ws, dataType)) {
                Sample d = findLink(link, dtl.getSample());
                AnalystHeader dbHdr = d == null ? null : findHeader(link, dtl.getHeader());
                Smpdtl dbDtl = dbHdr == null ? null : d.getAnalysis(dbHdr.getAnalyID());
                // No linked analysis gives NOTSTORED, and a linked analysis with no workspace
                // occurrences gives STORED; otherwise the status stays null until the first
                // occurrence sets it.
                java.awt.Color status = dbDtl == null ? NOTSTORED : dtl.getOccurUnsorted().isEmpty() ? STORED : null;
                for (TaxonOcc occ : dtl.getOccurUnsorted()) {
                    Taxon t = occ.getTaxon().getLink();
                    // An occurrence is looked up by its taxon's link, so a taxon with no link
                    // cannot match and stays NOTSTORED.
                    TaxonOcc dbOcc = dbDtl == null || t == null ? null : dbDtl.getFss(t, occ.getReworked(), occ.getIdentType(), occ.getSpecType());
                    // The same split counts and sub-abundance give STORED; any difference gives
                    // CONFLICT.
                    occ.setStatus(dbOcc == null ? NOTSTORED : dbOcc.getSplitCountString().equals(occ.getSplitCountString())
                            && dbOcc.getSubAbund().equals(occ.getSubAbund()) ? STORED : CONFLICT);
                    // Folds the occurrence statuses: if all are the same the analysis takes that
                    // status, and any difference gives PARTSTORED; STORED, STORED, CONFLICT gives
                    // PARTSTORED.
                    status = status == null ? occ.getStatus() : status == occ.getStatus() ? status : PARTSTORED;
                }
                dtl.setStatus(dbDtl == null ? NOTSTORED : status);
            }
        }
    }

    /**
     * Stores the workspace well's items of the data types that the linked well does not hold yet (those in
     * conflict, and occurrences of taxa not matched, are left out). Not committed.
     */
    public static void storeWorkspace(WsWell ws, Set<Integer> dataTypes) throws SQLException, SBException {
        Well link = ws.getLink();
        SBdb db = link.getDataModel();
        // A sorted copy, so samples (type 1) are handled before the analysis types and lithology
        // (22).
        for (int type : new java.util.TreeSet<>(dataTypes)) {
            // Other data types are skipped.
            if (type != 1 && type != 22 && !isAnalysisType(type)) {
                continue;
            }
            // Statuses are worked out first because the steps below pick items by them, and again
            // at the end to cover what was stored.
            updateStatus(ws, type);
            if (type == 1) {
                for (Sample s : ws.getSamples()) {
                    // Only samples the linked well lacks are inserted.
                    if (findLink(link, s) == null) {
                        storeLink(link, s);
                    }
                }
            } else if (type == 22) {
                for (Sample s : ws.getSamples()) {
                    Sample d = findLink(link, s);
                    // Lithology is written only where the linked sample exists and has none
                    // (NOTSTORED); lithologies in CONFLICT are left as they are.
                    if (d != null && s.lithStatus == NOTSTORED && !s.getLithology().isEmpty()) {
                        d.setLithology(s.getLithology());
                    }
                }
            } else {
                for (Smpdtl dtl : analyses(ws, type)) {
                    // Fully stored analyses are skipped; partly stored or conflicting ones still
                    // run and add only their missing occurrences.
                    if (dtl.getStatus() == STORED) {
                        continue;
                    }
                    Sample d = findLink(link, dtl.getSample());
                    if (d == null) {
                        // If the linked well lacks the analysis's sample, that sample is stored
                        // first.
                        d = storeLink(link, dtl.getSample());
                    }
                    AnalystHeader h = dtl.getHeader();
                    AnalystHeader dbHdr = findHeader(link, h);
                    if (dbHdr == null) {
                        // The new header takes the database ID of the abundance scheme when the
                        // workspace scheme is linked, else the workspace scheme's own ID.
                        AbnScheme abn = ws.getDataModel().getAbnScheme(h.getAbnSchID(), false);
                        dbHdr = AnalystHeader.insert(link, h.getLinkAnalyst(), h.getDiscID(), h.getAnalyNumber(), h.getDepthFrom(),
                                h.getDepthTo(), h.getDateFrom(), h.getDateTo(), h.getComments(), h.getEnvSchID(),
                                abn != null && abn.getLink() != null ? abn.getLink().getID() : h.getAbnSchID(), h.getColour());
                        // Added to the loaded header list so that findHeader finds it for the next
                        // analysis.
                        link.getAnalystHeaders().add(dbHdr);
                    }
                    Smpdtl dbDtl = d.getAnalysis(dbHdr.getAnalyID());
                    if (dbDtl == null) {
                        dbDtl = d.addDtl(link.getWellID(), dbHdr, dtl.getAnalysisType(), dtl.getNotes(), dtl.getSource(), null,
                                dtl.getWeight(), dtl.getCoarse(), dtl.getMedium(), dtl.getFine(), dtl.getFOV(), dtl.getProximal(),
                                dtl.getDistal());
                    }
                    for (TaxonOcc occ : dtl.getOccurUnsorted()) {
                        Taxon t = occ.getTaxon().getLink();
                        // An occurrence already in the linked analysis, conflicting or not, is
                        // left unchanged, and one whose taxon has no link is skipped.
                        if (t != null && dbDtl.getFss(t, occ.getReworked(), occ.getIdentType(), occ.getSpecType()) == null) {
                            // The copy takes the database taxon in place of the workspace one.
                            dbDtl.insertOccurrence(TaxonOcc.Builder.copyOf(occ).taxon(t), link.getWellID());
                        }
                    }
                }
            }
            updateStatus(ws, type);
        }
    }

    /**
     * Stores a new sample in the linked well with the workspace sample's depths, type and label.
     */
    private static Sample storeLink(Well link, Sample s) throws SQLException, SBException {
        try {
            Sample d = insert(link.getDataModel(), link.getWellID(), link.getType(),
                    new Builder().topDepth(s.topDepth).baseDepth(s.baseDepth).type(s.type).label(s.label));
            // Added to the linked well's loaded list and re-sorted by compareTo, so findLink sees
            // it and the list stays in depth order.
            link.getSamples().add(d);
            link.getSamples().sort(null);
            return d;
        } catch (InvalidFieldException e) {
            // An invalid builder is rethrown as an SBException.
            throw new SBException(e.getMessage(), e);
        }
    }

    /** Deletes the linked well's items of the data types; no samples are deleted. Not committed. */
    public static void deleteLinkData(WsWell ws, Set<Integer> dataTypes) throws SQLException, SBException {
        Well link = ws.getLink();
        for (int type : dataTypes) {
            if (type == 22) {
                // Lithology is removed by giving every linked sample an empty list through
                // setLithology.
                for (Sample s : link.getSamples()) {
                    s.setLithology(new ArrayList<>());
                }
            } else if (isAnalysisType(type)) {
                // Each analysis of the discipline is deleted with its occurrences; data type 1
                // deletes nothing here.
                for (Smpdtl dtl : analyses(link, type)) {
                    dtl.getSample().deleteDtl(link.getWellID(), dtl.getAnalyID(), dtl);
                }
            }
        }
    }

    /** Copies the linked well's items of the data types into the workspace well. */
    public static void fillWorkspace(WsWell ws, Set<Integer> dataTypes) throws SQLException, SBException {
        Well link = ws.getLink();
        // No linked well: there is nothing to copy.
        if (link == null) {
            return;
        }
        if (dataTypes.contains(1)) {
            for (Sample d : link.getSamples()) {
                // Copies of all linked samples come first; wsSample reuses a workspace sample that
                // matches.
                wsSample(ws, d);
            }
        }
        for (int type : dataTypes) {
            if (isAnalysisType(type)) {
                // Analyses are copied together with their occurrences.
                fillAnalyses(ws, analyses(link, type), true);
            }
        }
        if (dataTypes.contains(22)) {
            for (Sample d : link.getSamples()) {
                // The lithology is copied as a new list onto the workspace sample, which is made
                // if missing.
                wsSample(ws, d).lithology = new ArrayList<>(d.getLithology());
            }
        }
    }

    /** The workspace well's copy of a database sample, made if missing. */
    static Sample wsSample(WsWell ws, Sample d) throws SQLException, SBException {
        Sample s = null;
        for (Sample w : ws.getSamples()) {
            // The loop does not stop at a match, so the last matching workspace sample is used.
            if (new Builder().topDepth(d.topDepth).baseDepth(d.baseDepth).type(d.type).matches(w)) {
                s = w;
            }
        }
        if (s == null) {
            s = new Sample(ws.getDataModel(), ws.getType(), d.topDepth, d.baseDepth, d.type, d.label, null);
            // Drops the header-less analysis the constructor adds.
            s.analyses.clear();
            s.wellID = ws.getWellID();
            // The copy takes the database sample's ID, not one from the workspace counter.
            s.sampID = d.sampID;
            s.audit = new Audit(d.audit);
            ws.getSamples().add(s);
            // Re-sorted to keep the workspace list in compareTo order.
            ws.getSamples().sort(null);
        }
        // The sample is linked and marked STORED whether it was found or made.
        s.link = d;
        s.status = STORED;
        return s;
    }

    /** Copies database analyses (with their samples and headers, and occurrences if asked) into the workspace well. */
    public static void fillAnalyses(WsWell ws, List<Smpdtl> dtls, boolean occurrences) throws SQLException, SBException {
        SBdb wsDb = ws.getDataModel();
        for (Smpdtl d : dtls) {
            Sample s = wsSample(ws, d.getSample());
            AnalystHeader h = d.getHeader();
            // Looks for a workspace header that matches the database header.
            AnalystHeader hdr = findHeader(ws, h);
            if (hdr == null) {
                // the header's analyst and abundance scheme come too, linked, so that files of the workspace name them
                wsDb.fillUser(d.getDatabase(), h.getAnalystUsrid());
                AbnScheme abn = d.getDatabase().getAbnScheme(h.getAbnSchID(), false);
                // The scheme is copied under the same ID only when the workspace has none with
                // that ID; the copy is then filled from its link.
                if (abn != null && wsDb.getAbnScheme(abn.getID(), false) == null) {
                    AbnScheme copy = new AbnScheme(wsDb, abn.getID(), abn.getName());
                    copy.setLink(abn);
                    copy.updateFromLink();
                    wsDb.getAbnSchemes().add(copy);
                }
                hdr = AnalystHeader.insert(ws, h.getAnalyst(), h.getDiscID(), h.getAnalyNumber(), h.getDepthFrom(), h.getDepthTo(),
                        h.getDateFrom(), h.getDateTo(), h.getComments(), h.getEnvSchID(), h.getAbnSchID(), h.getColour());
                ws.getAnalystHeaders().add(hdr);
            }
            // An analysis already under the header is reused, so copying twice does not duplicate
            // it.
            Smpdtl dtl = s.getAnalysis(hdr.getAnalyID());
            if (dtl == null) {
                dtl = s.addDtl(ws.getWellID(), hdr, d.getAnalysisType(), d.getNotes(), d.getSource(), null, d.getWeight(),
                        d.getCoarse(), d.getMedium(), d.getFine(), d.getFOV(), d.getProximal(), d.getDistal());
            }
            if (occurrences) {
                for (TaxonOcc occ : d.getOccurUnsorted()) {
                    // The database taxon is brought into the workspace through fillTaxon;
                    // occurrences already present are not added again.
                    Taxon t = wsDb.fillTaxon(d.getDatabase(), null, occ.getTaxon());
                    if (dtl.getFss(t, occ.getReworked(), occ.getIdentType(), occ.getSpecType()) == null) {
                        dtl.insertOccurrence(TaxonOcc.Builder.copyOf(occ).taxon(t), ws.getWellID());
                    }
                }
            }
        }
    }

    /** Drops the workspace well's items of a data type. */
    public static void unloadData(WsWell ws, int dataType) throws SQLException, SBException {
        if (dataType == 1) {
            // Data type 1 drops every sample, which leaves the loop below nothing to do.
            ws.getSamples().clear();
        }
        for (Sample s : ws.getSamples()) {
            if (dataType == 22) {
                s.lithology = new ArrayList<>();
            } else if (isAnalysisType(dataType)) {
                // Analyses of the discipline are removed from every sample, and after that their
                // headers are removed from the well.
                s.analyses.removeIf(dtl -> dtl.getDiscID() == SBdb.dt2discID(dataType));
            }
        }
        if (isAnalysisType(dataType)) {
            ws.getAnalystHeaders().removeIf(h -> h.getDiscID() == SBdb.dt2discID(dataType));
        }
    }

    /** The workspace well's items of a data type: how many, their depth range and their merged status. */
    public static DTMonitor getDataMonitor(WsWell ws, int dataType, char units) throws SQLException, SBException {
        Well link = ws.getLink();
        List<double[]> ranges = new ArrayList<>();
        List<java.awt.Color> statuses = new ArrayList<>();
        int nLink = 0;
        if (dataType == 1 || dataType == 22) {
            for (Sample s : ws.getSamples()) {
                // Every sample counts for type 1, but for lithology only samples that have one.
                if (dataType == 1 || !s.getLithology().isEmpty()) {
                    ranges.add(s.depthRange());
                    statuses.add(dataType == 1 ? s.status : s.lithStatus);
                }
            }
            if (link != null) {
                for (Sample s : link.getSamples()) {
                    // The linked well's samples are counted by the same rule.
                    nLink += dataType == 1 || !s.getLithology().isEmpty() ? 1 : 0;
                }
            }
        } else if (isAnalysisType(dataType)) {
            for (Smpdtl dtl : analyses(ws, dataType)) {
                ranges.add(dtl.getSample().depthRange());
                statuses.add(dtl.getStatus());
            }
            // For analyses, the count is the number of the linked well's analyses of the
            // discipline.
            nLink = link == null ? 0 : analyses(link, dataType).size();
        }
        // Depth labels are converted to the units and rounded to 2 decimals, as for a null type.
        return WsWell.fillMonitor(WsWell.linkedMonitor(link, nLink), ranges, statuses,
                depth -> roundSampleDepth(DepthUtils.convFromM(depth, units, ws.getType()), null));
    }

    /** The sample's top and base depths (its depth where one is not given). */
    private double[] depthRange() {
        // A missing end takes the sample's depth: top null and base 1210 give [1210, 1210].
        return new double[]{topDepth != null ? topDepth : getDepth(), baseDepth != null ? baseDepth : getDepth()};
    }

    // ---- workspace matching

    @Override
    public Sample getLink() {
        return link;
    }

    /** The depth (fixed width, so that entries sort by depth) and type, for match tables. */
    @Override
    public String getSortEntry() {
        // Adding 100000 makes depths above -100000 format as positive numbers, and %012.3f pads
        // them to 12 characters, so string order follows depth: 1234.5 gives 00101234.500 and -50
        // gives 00099950.000.
        return String.format("%012.3f", getDepth() + 100000) + " " + type;
    }

    /** The same sample: of the same depths (within the depth tolerance) and type. */
    @Override
    public boolean isFuncEquivalent(util.SortEntry second) {
        // Compares through Builder.matches, so labels are ignored; an argument that is not a
        // Sample is never equivalent.
        return second instanceof Sample && new Builder().topDepth(topDepth).baseDepth(baseDepth).type(type).matches((Sample) second);
    }

    public void setLink(Sample link) {
        this.link = link;
        // Setting a link also sets the status: STORED with a link, NOTSTORED without one.
        status = link != null ? STORED : NOTSTORED;
    }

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
        // Marks the sample changed before notifying, so a call notifies even without an earlier
        // setChanged.
        setChanged();
        super.notifyObservers();
    }

    // ---- strings

    public String toString(char units) {
        return toString(units, false, true, true);
    }

    public String toString(char units, boolean showUnits, boolean showLabel) {
        return toString(units, showUnits, showLabel, true);
    }

    public String toString(char units, boolean showUnits, boolean showLabel, boolean showType) {
        return toString(units, showUnits, showLabel, showType, true, null, null);
    }

    /**
     * The sample's depths in the units (top-base, or its one depth unless the range is asked for), with the
     * units, type and label as asked. Corrected depths (metres), when given, stand for the stored ones.
     */
    public String toString(char units, boolean showUnits, boolean showLabel, boolean showType, boolean showRange,
            Double correctedTop, Double correctedBase) {
        Double top = correctedTop != null ? correctedTop : topDepth;
        Double base = correctedBase != null ? correctedBase : baseDepth;
        StringBuilder sb = new StringBuilder();
        // A range is shown only when asked for and when the stored depths differ by more than the
        // tolerance; otherwise one depth is shown by the sample-tops rule.
        if (showRange && top != null && base != null && hasDepthRange()) {
            sb.append(roundSampleDepth(DepthUtils.convFromM(top, units, wellType), type)).append('-')
                    .append(roundSampleDepth(DepthUtils.convFromM(base, units, wellType), type));
        } else {
            boolean tops = db != null && db.useSampleTops();
            // The same choice as getDepth, made on the corrected depths where they are given; no
            // depth gives an empty string.
            Double d = tops ? (top != null ? top : base) : (base != null ? base : top);
            sb.append(d == null ? "" : roundSampleDepth(DepthUtils.convFromM(d, units, wellType), type));
        }
        if (showUnits) {
            // The units abbreviation follows the number with no space.
            sb.append(DepthUnits.getUnits(units).getAbr());
        }
        if (showType) {
            sb.append(' ').append(getTypeString());
        }
        if (showLabel && label != null && !label.isEmpty()) {
            sb.append(' ').append(label);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return toString(displayUnits);
    }

    /**
     * Depth order; at the same depth, the sample with a top sorts before the one without, then by type.
     */
    @Override
    public int compareTo(Sample o) {
        int c = Double.compare(getDepth(), o.getDepth());
        if (c == 0) {
            // At equal depths the top depth decides, a missing top counting as the depth. Without
            // sample tops, A (top 100, base 110) and B (base 110 only) both have depth 110; A's
            // top 100 is below B's 110, so A sorts first.
            c = Double.compare(topDepth == null ? getDepth() : topDepth, o.topDepth == null ? o.getDepth() : o.topDepth);
        }
        // Type breaks the last tie only when both types are set; otherwise the result stays 0.
        if (c == 0 && type != null && o.type != null) {
            c = type.compareTo(o.type);
        }
        return c;
    }

    /**
     * The values a sample is stored or updated with.
     */
    public static class Builder implements ISampleProps {
        private Double topDepth;
        private Double baseDepth;
        /**
         * The type is CU unless set, so verify's type check fails only after an explicit
         * type(null).
         */
        private SampleType type = SampleType.CU;
        private String label;

        public Builder topDepth(Double d) {
            topDepth = d;
            return this;
        }

        public Builder baseDepth(Double d) {
            baseDepth = d;
            return this;
        }

        public Builder type(SampleType t) {
            type = t;
            return this;
        }

        public Builder label(String s) {
            label = s;
            return this;
        }

        @Override
        public Double getTopDepth() {
            return topDepth;
        }

        @Override
        public Double getBaseDepth() {
            return baseDepth;
        }

        @Override
        public SampleType getType() {
            return type;
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public boolean hasDepth() {
            return topDepth != null || baseDepth != null;
        }

        /**
         * Whether the sample has the builder's depths (within the depth tolerance) and type.
         */
        public boolean matches(Sample s) {
            // Labels are not compared, and types are compared by identity.
            return same(topDepth, s.getTopDepth()) && same(baseDepth, s.getBaseDepth()) && type == s.getType();
        }

        private static boolean same(Double a, Double b) {
            // Null matches only null; two given depths match when they differ by at most
            // DepthUtils.TOLERANCE.
            return a == null ? b == null : b != null && Math.abs(a - b) <= DepthUtils.TOLERANCE;
        }

        /**
         * A sample needs a type and a depth, and its top may not be below its base.
         */
        public void verify() throws InvalidFieldException {
            if (type == null) {
                throw new InvalidFieldException("No sample type");
            }
            if (!hasDepth()) {
                throw new InvalidFieldException("A sample needs a top or a base depth");
            }
            // The top may exceed the base by up to the tolerance, so a small rounding difference
            // is not refused.
            if (topDepth != null && baseDepth != null && topDepth > baseDepth + DepthUtils.TOLERANCE) {
                throw new InvalidFieldException("Sample top depth is below its base depth");
            }
        }
    }
}
