package model2_1;

import java.awt.Color;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import util.SBException;
import util.status.MergeStatus;
import util.status.SbugsStatus;

/**
 * A zone of a well interpretation (table IGD; lithostratigraphic zones in IGD_LSTRAT): the
 * interval between a top and a base sample assigned to an upper and a lower unit of a scheme (the
 * same unit for a zone of one unit), or to informal terms where no unit is linked. Its top and
 * base have a boundary style and each end may be questionable. Also the hierarchy level names of
 * the scheme types, which a database can rename (table IGD_DEF).
 */
public class IGDIntervalZone extends IGDInterval {

    /** Boundary styles, with the integer the database and the drawing code use. */
    public enum Boundary {
        /**
         * The database stores these integers, so they must not change; 6 to 8 have no style.
         */
        POSS(1, "Possible"), PROB(2, "Probable"), CONF(3, "Confident"), UNCF(4, "Unconformity"),
        QUNCF(5, "Questionable unconformity"), FAULT(9, "Fault"), RFAULT(10, "Reverse fault"),
        QFAULT(11, "Questionable fault");

        private final int bnd;
        private final String text;

        Boundary(int bnd, String text) {
            this.bnd = bnd;
            this.text = text;
        }

        public int getBndInt() {
            return bnd;
        }

        public boolean isUnconformable() {
            return this == UNCF || this == QUNCF;
        }

        public boolean isFault() {
            return this == FAULT || this == RFAULT || this == QFAULT;
        }

        /** The boundary of a stored integer; confident for any other value. */
        public static Boundary getBnd(int bnd) {
            // Any integer without a constant, including 0 and 6 to 8, reads as CONF, so storing
            // the result back writes 3.
            for (Boundary b : values()) {
                if (b.bnd == bnd) {
                    return b;
                }
            }
            return CONF;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /** Which end of a unit or zone: its top or its base. */
    public enum BoundaryType {
        TOP, BASE
    }

    /** Names of the boundary integers 0-5 for depth-age (LOC) nodes. */
    public static final String[] bnds = {"None", "Possible", "Probable", "Sharp", "Unconformity", "Questionable unconformity"};

    private static final Map<Integer, String[]> DEFAULT_HIER = new HashMap<>();
    private static final Map<Integer, Integer> DEFAULT_LEVEL = new HashMap<>();
    /**
     * customHier is static, so the names loaded from one database serve every database until the
     * next loadHierNames.
     */
    private static final Map<Integer, String[]> customHier = new HashMap<>();

    static {
        DEFAULT_HIER.put(2, new String[]{"Group", "Formation", "Member", "Bed"});
        DEFAULT_HIER.put(3, new String[]{"Eon", "Era", "Period", "Sub Period", "Epoch", "Sub Epoch", "Age", "Sub Age"});
        DEFAULT_HIER.put(4, new String[]{"Superzone", "Zone", "Subzone"});
        DEFAULT_HIER.put(10, new String[]{"Supersequence", "Sequence", "Subsequence"});
        DEFAULT_HIER.put(26, new String[]{"Superchron", "Chron", "Subchron"});
        DEFAULT_LEVEL.put(2, 2);
        // Default levels index the names from 1: type 3 gets 7, "Age", and types 2, 4, 10 and 26
        // get their second name, such as "Formation".
        DEFAULT_LEVEL.put(3, 7);
        DEFAULT_LEVEL.put(4, 2);
        DEFAULT_LEVEL.put(10, 2);
        DEFAULT_LEVEL.put(26, 2);
    }

    private final int igdType;
    private int schID;
    private int uppZone;
    private int lowZone;
    private String uppInf;
    private String lowInf;
    private boolean qUzone;
    private boolean qLzone;
    private int topBnd;
    private int baseBnd;
    private int hier;
    int zoneID;

    private IGDIntervalZone link;

    IGDIntervalZone(SBdb db, int wellID, int interpID, int zoneID, Builder b, Audit audit) {
        super(db, wellID, interpID, b.topSample, b.baseSample, b.comments, audit);
        this.zoneID = zoneID;
        this.igdType = b.igdType;
        setValues(b);
    }

    /**
     * Every value is copied but igdType, zoneID and the builder's audit, so a builder cannot
     * change a zone's type.
     */
    void setValues(Builder b) {
        topSample = b.topSample;
        baseSample = b.baseSample;
        comments = b.comments;
        schID = b.schID;
        uppZone = b.uppZone;
        lowZone = b.lowZone;
        uppInf = b.uppInf;
        lowInf = b.lowInf;
        qUzone = b.qUzone;
        qLzone = b.qLzone;
        topBnd = b.topBnd;
        baseBnd = b.baseBnd;
        hier = b.hier;
    }

    @Override
    public int getIGDType() {
        return igdType;
    }

    public int getSchID() {
        return schID;
    }

    /** The unit of the zone's top, or 0 when it has only an informal term. */
    public int getUppZone() {
        return uppZone;
    }

    /** The unit of the zone's base, or 0. */
    public int getLowZone() {
        return lowZone;
    }

    public void setUppZone(int uppZone) {
        this.uppZone = uppZone;
    }

    public void setLowZone(int lowZone) {
        this.lowZone = lowZone;
    }

    public void setUppInf(String uppInf) {
        this.uppInf = uppInf;
    }

    public void setLowInf(String lowInf) {
        this.lowInf = lowInf;
    }

    public void setHier(int hier) {
        this.hier = hier;
    }

    public String getUppInf() {
        return uppInf;
    }

    public String getLowInf() {
        return lowInf;
    }

    public boolean isQUzone() {
        return qUzone;
    }

    public boolean isQLzone() {
        return qLzone;
    }

    public boolean getQUzone() {
        return qUzone;
    }

    public boolean getQLzone() {
        return qLzone;
    }

    public int getTopBnd() {
        return topBnd;
    }

    public int getBaseBnd() {
        return baseBnd;
    }

    public int getTopBndInt() {
        return topBnd;
    }

    public int getBaseBndInt() {
        return baseBnd;
    }

    public int getHier() {
        return hier;
    }

    public String getHierString() {
        return getHierName(igdType, hier);
    }

    /** Whether the zone is at one sample. */
    public boolean isSpotZone() {
        // References are compared, so a zone whose top and base are different Sample objects at
        // one depth is not a spot zone. A null top never is.
        return topSample != null && topSample == baseSample;
    }

    public IGDScheme getScheme() throws SQLException {
        return db.getIGDScheme(schID);
    }

    public String getSchemeName() throws SQLException {
        IGDScheme s = getScheme();
        return s != null ? s.getName() : "";
    }

    /** The scheme's name; withStatus adds "(not stored)" for a workspace scheme with no link. */
    public String getSchemeName(boolean withStatus) throws SQLException {
        IGDScheme s = getScheme();
        if (s == null) {
            return "";
        }
        return s.getName() + (withStatus && !db.isConnected() && s.getLink() == null ? " (not stored)" : "");
    }

    /** Colour of the zone's upper (or lower) unit, or null for an informal term. */
    public Color getUnitColour(boolean upper) throws SQLException {
        IGDScheme s = getScheme();
        // A zone with no lower unit takes the upper unit's colour for its lower end, even when it
        // has a lower informal term.
        IGDUnitBase u = s != null ? s.findUnitBase(upper ? uppZone : (lowZone > 0 ? lowZone : uppZone)) : null;
        return u != null ? u.getColour() : null;
    }

    /** "Yes" when the zone's units are linked to the scheme, "Part" when one end is, else "No". */
    public String getLinkString() {
        // The lower end counts as linked when it has a unit or has no informal term at all (a
        // one-unit zone). Units 5 and 0 with no lower term give "Yes". Unit 5 with lower term "X"
        // gives "Part", and units 0 and 7 give "Part".
        boolean upp = uppZone > 0;
        boolean low = lowZone > 0 || (lowInf == null || lowInf.isEmpty());
        return upp && low ? "Yes" : upp || lowZone > 0 ? "Part" : "No";
    }

    /** Whether the zone's top (upper) or base is unconformable. */
    public boolean isUnconformable(boolean upper) {
        return isUnconformableBnd(upper ? topBnd : baseBnd);
    }

    public IGDIntervalZone getLink() {
        return link;
    }

    /** Links a workspace zone to a database zone and compares them. */
    public void setLink(IGDIntervalZone link) {
        // Only the first conflicting field is kept as the reason. Unit names are compared through
        // each zone's own scheme via toString().
        this.link = link;
        if (link == null) {
            status = SbugsStatus.NOTSTORED;
            conflictReason = null;
            return;
        }
        MergeStatus ms = new MergeStatus(SbugsStatus.STORED);
        ms.compareStringField("Unit", toString(), link.toString(), false);
        ms.compareIntField("Top boundary", topBnd, link.topBnd);
        ms.compareIntField("Base boundary", baseBnd, link.baseBnd);
        status = ms.getStatus();
        conflictReason = ms.getConflicts().isEmpty() ? null : ((MergeStatus.Conflict) ms.getConflicts().get(0)).getField();
    }

    @Override
    public String getSortEntry() {
        // The entry is sorted as text, so the order follows the text depthKey gives for the top,
        // then the base, then the name.
        return depthKey(topSample) + depthKey(baseSample) + " " + toString();
    }

    /** The name of the zone: its upper unit (or term), and its lower one when different. */
    @Override
    public String toString() {
        return toString(false);
    }

    /** As toString(), with the units' abbreviations (where they have one) when abrs is set. */
    public String toString(boolean abrs) {
        String upp = unitName(uppZone, uppInf, abrs);
        String low = unitName(lowZone, lowInf, abrs);
        // A missing, empty or repeated lower name gives the upper name alone. An upper end with
        // neither a found unit nor a term prints as "null". Otherwise the form is "A - B".
        return low == null || low.isEmpty() || low.equals(upp) ? String.valueOf(upp) : upp + " - " + low;
    }

    /** The name for vertical text: as toString(boolean), without spaces around the dash. */
    public String toVertString(boolean abrs) {
        return toString(abrs).replace(" - ", "-");
    }

    /**
     * Unit 0, a unit not in the scheme and a failed scheme lookup all fall back to the informal
     * term, so a database error shows as the term rather than being raised. The abbreviation is
     * used only when it is non-empty.
     */
    String unitName(int unitID, String informal, boolean abrs) {
        if (unitID != 0) {
            try {
                IGDScheme s = getScheme();
                IGDUnitBase u = s != null ? s.findUnitBase(unitID) : null;
                if (u != null) {
                    return abrs && u.getAbr() != null && !u.getAbr().isEmpty() ? u.getAbr() : u.getName();
                }
            } catch (SQLException e) {
                return informal;
            }
        }
        return informal;
    }

    // ---- boundaries and hierarchy levels

    public static boolean isUnconformableBnd(int bnd) {
        // The values 4 and 5 are UNCF and QUNCF in Boundary and "Unconformity" and "Questionable
        // unconformity" in bnds, so this check serves either set.
        return bnd == 4 || bnd == 5;
    }

    /** Whether a boundary marks a gap in time (a disconformity). */
    public static boolean isDisconformableBnd(int bnd) {
        return isUnconformableBnd(bnd);
    }

    public static boolean isQuestionableBnd(int bnd) {
        return bnd == 5;
    }

    /** The name of a LOC node boundary integer, or "". */
    public static String getBoundary(int bnd) {
        return bnd >= 0 && bnd < bnds.length ? bnds[bnd] : "";
    }

    /** The integer of a LOC node boundary name, or 0. */
    public static int getBoundaryTypeFromString(String name) {
        // Names must match exactly, case included; an unknown or null name gives 0, "None".
        int i = Arrays.asList(bnds).indexOf(name);
        return Math.max(i, 0);
    }

    /** Reads the database's own names of hierarchy levels (table IGD_DEF). */
    public static void loadHierNames(SBdb db) throws SQLException {
        Map<Integer, Map<Integer, String>> names = new HashMap<>();
        String sql = "SELECT igd_type,hier,name FROM " + db.DBTableName("IGD_DEF") + " ORDER BY igd_type,hier";
        try (Statement stmt = db.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(db.modQuery(sql))) {
            while (rs.next()) {
                names.computeIfAbsent(rs.getInt(1), t -> new HashMap<>()).put(rs.getInt(2), rs.getString(3));
            }
        }
        customHier.clear();
        for (Map.Entry<Integer, Map<Integer, String>> e : names.entrySet()) {
            String[] def = DEFAULT_HIER.getOrDefault(e.getKey(), new String[0]);
            int n = Math.max(def.length, e.getValue().keySet().stream().max(Integer::compare).orElse(0));
            String[] custom = new String[n];
            for (int i = 0; i < n; i++) {
                String name = e.getValue().get(i + 1);
                custom[i] = name != null && !name.trim().isEmpty() ? name : i < def.length ? def[i] : "Level " + (i + 1);
            }
            customHier.put(e.getKey(), custom);
        }
    }

    /** Stores a database's own names of a type's hierarchy levels (not committed; see loadHierNames). */
    public static void setHierNames(SBdb db, int igdType, String[] names) throws SQLException {
        // All of the type's rows are replaced by levels 1 to n in array order, and customHier is
        // not changed here. After the next loadHierNames, an empty array leaves the type on its
        // defaults.
        IGDScheme.update(db, "DELETE FROM " + db.DBTableName("IGD_DEF") + " WHERE igd_type=?", igdType);
        for (int i = 0; i < names.length; i++) {
            IGDScheme.update(db, "INSERT INTO " + db.DBTableName("IGD_DEF") + " (igd_type,hier,name) VALUES (?,?,?)", igdType, i + 1,
                    names[i]);
        }
    }

    /**
     * This returns the shared array itself; getHierNames clones it so callers cannot alter the
     * stored names. With custom false the defaults are always used.
     */
    private static String[] names(int igdType, boolean custom) {
        String[] names = custom ? customHier.get(igdType) : null;
        return names != null ? names : DEFAULT_HIER.getOrDefault(igdType, new String[0]);
    }

    /** The level names of a scheme type, highest level first. */
    public static String[] getHierNames(int igdType) {
        return names(igdType, true).clone();
    }

    /** Number of hierarchy levels of a type, of the database's names (custom) or the defaults. */
    public static int getNHier(int igdType, boolean custom) {
        return names(igdType, custom).length;
    }

    /** The name of a level (1 highest), or "" when the type has no such level. */
    public static String getHierName(int igdType, int hier) {
        return getDefaultHierName(igdType, hier, true);
    }

    /** The name of a level from the database's names (custom) or the built-in defaults. */
    public static String getDefaultHierName(int igdType, int hier, boolean custom) {
        String[] names = names(igdType, custom);
        return hier >= 1 && hier <= names.length ? names[hier - 1] : "";
    }

    /** The level (1 highest) of a level name, ignoring case, or 0. */
    public static int getHierNumber(int igdType, String name, boolean custom) {
        // A null name matches nothing and gives 0.
        String[] names = names(igdType, custom);
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return i + 1;
            }
        }
        return 0;
    }

    /** The level new units of a type are given; a type without unit levels fails. */
    public static int getDefaultHier(int igdType) throws SBException {
        if (!DEFAULT_LEVEL.containsKey(igdType)) {
            throw new SBException("Interpretation type " + igdType + " has no unit levels");
        }
        // The level is capped by the number of names in use and kept at 1 or more: type 3 with
        // five stored level names gives min(7, 5) = 5. The fallback of 1 is never used, as the key
        // was checked above.
        return Math.min(DEFAULT_LEVEL.getOrDefault(igdType, 1), Math.max(getNHier(igdType, true), 1));
    }

    public static String getIGDName(int igdType) {
        return IGDInterval.getIGDName(igdType);
    }

    /** The values of a zone being made or changed. */
    public static class Builder {
        final SBdb db;
        final int igdType;
        Sample topSample;
        Sample baseSample;
        int hier;
        int schID;
        int uppZone;
        int lowZone;
        String uppInf;
        String lowInf;
        boolean qUzone;
        boolean qLzone;
        /**
         * New zones default to confident boundaries (3) at both ends.
         */
        int topBnd = Boundary.CONF.getBndInt();
        int baseBnd = Boundary.CONF.getBndInt();
        String comments;
        /** The audit of a zone read back (null: a new zone). */
        Audit audit;

        public Builder(SBdb db, int igdType, Sample topSample, Sample baseSample, int hier, int schID) {
            this.db = db;
            this.igdType = igdType;
            this.topSample = topSample;
            this.baseSample = baseSample;
            this.hier = hier;
            this.schID = schID;
        }

        /** A copy of a zone's values, moved to another scheme. */
        public static Builder copyOf(IGDIntervalZone z, int schID) throws SBException {
            if (z == null) {
                throw new SBException("No zone to copy");
            }
            Builder b = new Builder(z.db, z.igdType, z.topSample, z.baseSample, z.hier, schID);
            b.uppZone = z.uppZone;
            b.lowZone = z.lowZone;
            b.uppInf = z.uppInf;
            b.lowInf = z.lowInf;
            b.qUzone = z.qUzone;
            b.qLzone = z.qLzone;
            b.topBnd = z.topBnd;
            b.baseBnd = z.baseBnd;
            b.comments = z.comments;
            return b;
        }

        public Builder topSample(Sample s) {
            topSample = s;
            return this;
        }

        public Builder baseSample(Sample s) {
            baseSample = s;
            return this;
        }

        public Builder uppZone(int unitID) {
            uppZone = unitID;
            return this;
        }

        public Builder lowZone(int unitID) {
            lowZone = unitID;
            return this;
        }

        public Builder uppInf(String term) {
            uppInf = term;
            return this;
        }

        public Builder lowInf(String term) {
            lowInf = term;
            return this;
        }

        public Builder questionable(boolean upper, boolean q) {
            if (upper) {
                qUzone = q;
            } else {
                qLzone = q;
            }
            return this;
        }

        public Builder bnd(boolean top, int bnd) {
            if (top) {
                topBnd = bnd;
            } else {
                baseBnd = bnd;
            }
            return this;
        }

        public Builder hier(int hier) {
            this.hier = hier;
            return this;
        }

        public Builder comments(String comments) {
            this.comments = comments;
            return this;
        }

        public int getIGDType() {
            return igdType;
        }

        public Sample getTopSample() {
            return topSample;
        }

        public Sample getBaseSample() {
            return baseSample;
        }

        public int getSchID() {
            return schID;
        }

        public int getUppZone() {
            return uppZone;
        }

        public int getLowZone() {
            return lowZone;
        }

        /** Checks the zone has samples in order and a unit or term. */
        void validate(Well well) throws util.InvalidFieldException, SQLException {
            // Equal depths pass, allowing a zone at one sample. Only the upper end needs a unit or
            // term; the lower end, boundaries and level are not checked.
            if (topSample == null || baseSample == null) {
                throw new util.InvalidFieldException("A zone needs a top and a base sample.");
            }
            if (well.getDepth(topSample, false, false) > well.getDepth(baseSample, false, false)) {
                throw new util.InvalidFieldException("The top sample of a zone is below its base sample.");
            }
            if (uppZone == 0 && (uppInf == null || uppInf.trim().isEmpty())) {
                throw new util.InvalidFieldException("A zone needs a unit or an informal term.");
            }
        }
    }
}
