package model2_1;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.SBException;
import util.status.MergeStatus;
import util.status.SbugsStatus;

/**
 * An entry of the event dictionary (table EVENTDIC): a named event, usually the first or last
 * occurrence of a taxon (then it is "paired": it occurs as a top and as a base), or a single event
 * such as an ash bed. Wells (WellEvent) and composite standards (CompositeStandardEvent) use it
 * with an event type. "Generate" events are made from taxon ranges by event generation.
 */
public class SBEvent implements Comparable<SBEvent>, SbugsStatus {

    /** How an event is used: the top (highest occurrence) or base of a range, or a single event. */
    public enum EventType {
        TOP('T'), BASE('B'), SINGLE('S');

        private final char c;
        /** Prefixes shown before event names: [0] in wells, [1] in composite standards. */
        private final String[] prefix = new String[2];

        /**
         * Until setPrefix is called, both wells and composite standards use "Top", "Base" and no
         * prefix for single events.
         */
        EventType(char c) {
            this.c = c;
            String def = c == 'T' ? "Top" : c == 'B' ? "Base" : "";
            prefix[0] = def;
            prefix[1] = def;
        }

        public char getChar() {
            return c;
        }

        /** The type of a stored code or name ('T', "TOP", "Base"...), or null. */
        public static EventType parseType(String s) {
            // Accepts the constant name or its one-letter code, in any case, trimmed. " top " and
            // "b" give TOP and BASE.
            if (s == null || s.trim().isEmpty()) {
                return null;
            }
            for (EventType t : values()) {
                if (t.name().equalsIgnoreCase(s.trim()) || (s.trim().length() == 1 && Character.toUpperCase(s.trim().charAt(0)) == t.c)) {
                    return t;
                }
            }
            return null;
        }

        /**
         * Sets the prefixes of well (well true) or composite standard events; useSingle gives
         * single events the prefix "Event", else none.
         */
        public static void setPrefix(boolean well, String top, String base, boolean useSingle) {
            // The prefixes live in the enum constants, so this changes them for every database in
            // the JVM.
            int i = well ? 0 : 1;
            TOP.prefix[i] = top;
            BASE.prefix[i] = base;
            SINGLE.prefix[i] = useSingle ? "Event" : "";
        }

        /** Reads the prefixes kept in the database's preferences. */
        static void loadPrefixes(SBdb db) throws SQLException {
            // When EVENTPRXWT is not set, the current prefixes stay. The other preferences are not
            // checked and may be null.
            String wt = db.getDatabasePref("EVENTPRXWT");
            if (wt == null) {
                return;
            }
            // Only "true", in any case, turns on the "Event" prefix. A missing preference gives
            // false.
            boolean single = Boolean.parseBoolean(db.getDatabasePref("EVENTPRSGL"));
            setPrefix(true, wt, db.getDatabasePref("EVENTPRXWB"), single);
            setPrefix(false, db.getDatabasePref("EVENTPRXCT"), db.getDatabasePref("EVENTPRXCB"), single);
        }

        /** The prefix of the type in wells (well true) or composite standards. */
        public String toString(boolean well) {
            return prefix[well ? 0 : 1];
        }

        /** As toString(boolean); with includeSingle false a single event has no prefix. */
        public String toString(boolean well, boolean includeSingle) {
            // Only SINGLE is affected by includeSingle. TOP and BASE always keep their prefix.
            return this == SINGLE && !includeSingle ? "" : toString(well);
        }

        @Override
        public String toString() {
            return toString(true);
        }
    }

    /** An occurrence of the event in a well, as found by getWellOccs. */
    public static class WellEventQueryResult {
        public int wellID;
        public int interpID;
        public String wellName;
        public String interpName;
        public Sample sample;
        public EventType type;
    }

    /** An occurrence of the event in a composite standard, as found by getCmpstdOccs. */
    public static class CmpstdEventQueryResult {
        public int stdID;
        public String stdName;
        public double csu;
        public EventType type;
    }

    private final SBdb db;
    private int evID;
    private String name;
    private Taxon taxon;
    private String abr;
    private String evDesc;
    private boolean single;
    private boolean generate;

    private SBEvent link;
    private Color status = SbugsStatus.NOTSTORED;
    /**
     * -1 means not counted yet; see getNoccs.
     */
    private int noccs = -1;

    SBEvent(SBdb db, int evID, Builder b) {
        this.db = db;
        this.evID = evID;
        this.name = b.name;
        this.taxon = b.taxon;
        this.abr = b.abr;
        this.evDesc = b.desc;
        this.single = b.single;
        this.generate = b.generate;
        // Events of an unconnected workspace start as not stored.
        this.status = db.isConnected() ? SbugsStatus.STORED : SbugsStatus.NOTSTORED;
    }

    public int getEvID() {
        return evID;
    }

    public String getName() {
        return name;
    }

    /** The name as in the dictionary, with the taxon when it differs. */
    public String getDictionaryName() {
        return toString(false, true);
    }

    public Taxon getTaxon() {
        return taxon;
    }

    /** The taxon's ID, or 0 for an event without a taxon. */
    public int getSpecID() {
        return taxon != null ? taxon.getSpecID() : 0;
    }

    /** The category of the event's taxon, or null. */
    public String getCatMnem() {
        return taxon != null ? taxon.getCatMnem() : null;
    }

    public String getAbr() {
        return abr;
    }

    public String getEvDesc() {
        return evDesc;
    }

    public boolean isSingle() {
        return single;
    }

    public boolean isGenerate() {
        return generate;
    }

    void setName(String name) {
        this.name = name;
    }

    // ---- storing

    /** Loads the dictionary. */
    static List<SBEvent> loadAll(SBdb db) throws SQLException {
        List<SBEvent> list = new ArrayList<>();
        String sql = "SELECT ev_id,name,spec_id,abr,ev_desc,single,generate FROM " + db.DBTableName("EVENTDIC")
                + " ORDER BY name";
        try (Statement stmt = db.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(db.modQuery(sql))) {
            while (rs.next()) {
                Builder b = new Builder().name(rs.getString("name")).abr(rs.getString("abr")).desc(rs.getString("ev_desc"))
                        .isSingle("Y".equals(rs.getString("single"))).isGenerate("Y".equals(rs.getString("generate")));
                int specID = rs.getInt("spec_id");
                // A NULL spec_id reads as 0, so the event gets no taxon.
                if (specID > 0) {
                    b.taxon(db.getTaxon(specID));
                }
                list.add(new SBEvent(db, rs.getInt("ev_id"), b));
            }
        }
        return list;
    }

    /** Stores a new event (not committed) and returns it. */
    static SBEvent store(SBdb db, Builder b) throws SQLException {
        // The ID is taken even when not connected, so workspace events get IDs too. The row is
        // written only when connected.
        int id = IGDScheme.nextID(db, "EVENTDIC", "ev_id", null);
        if (db.isConnected()) {
            IGDScheme.update(db, "INSERT INTO " + db.DBTableName("EVENTDIC")
                    + " (ev_id,name,spec_id,abr,ev_desc,single,generate) VALUES (?,?,?,?,?,?,?)", id, b.name,
                    b.taxon != null ? b.taxon.getSpecID() : null, b.abr, b.desc, b.single ? "Y" : "N", b.generate ? "Y" : "N");
        }
        return new SBEvent(db, id, b);
    }

    /** Changes this stored event to the values of a builder (not committed). */
    void update(Builder b) throws SQLException {
        if (db.isConnected()) {
            IGDScheme.update(db, "UPDATE " + db.DBTableName("EVENTDIC")
                    + " SET name=?,spec_id=?,abr=?,ev_desc=?,single=?,generate=? WHERE ev_id=?", b.name,
                    b.taxon != null ? b.taxon.getSpecID() : null, b.abr, b.desc, b.single ? "Y" : "N", b.generate ? "Y" : "N", evID);
        }
        // The fields change even when nothing is written, as for workspace events.
        name = b.name;
        taxon = b.taxon;
        abr = b.abr;
        evDesc = b.desc;
        single = b.single;
        generate = b.generate;
    }

    /** A workspace copy of a database event, keeping its ID. */
    static SBEvent copy(SBdb ws, int evID, Builder b) {
        return new SBEvent(ws, evID, b);
    }

    /** The ID of the dictionary event of a name, or 0. */
    public static int getSBEventSQL(SBdb db, String eventName) throws SQLException {
        String sql = "SELECT ev_id FROM " + db.DBTableName("EVENTDIC") + " WHERE name=?";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setString(1, eventName);
            try (ResultSet rs = pStmt.executeQuery()) {
                // If several events share the name, the first row returned is used.
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    /**
     * Merges dictionary events with the same name and taxon into the first of them: wells,
     * composite standards and correlation lines are moved to it and the others deleted (not
     * committed). Returns the number of events merged away.
     */
    public static int autoMerge(SBdb db) throws SQLException {
        // Pairs each event with the lowest ev_id of the same name and taxon, with NULL taxon
        // counted as 0. IDs 4, 7 and 9 give the pairs (7,4) and (9,4).
        String sql = "SELECT e.ev_id, k.ev_id FROM " + db.DBTableName("EVENTDIC") + " e, " + db.DBTableName("EVENTDIC")
                + " k WHERE e.name=k.name AND COALESCE(e.spec_id,0)=COALESCE(k.spec_id,0) AND k.ev_id<e.ev_id"
                + " AND k.ev_id=(SELECT MIN(m.ev_id) FROM " + db.DBTableName("EVENTDIC") + " m WHERE m.name=e.name"
                + " AND COALESCE(m.spec_id,0)=COALESCE(e.spec_id,0))";
        // All pairs are read before any change, so the query does not run over rows being updated.
        List<int[]> pairs = new ArrayList<>();
        try (Statement stmt = db.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(db.modQuery(sql))) {
            while (rs.next()) {
                pairs.add(new int[]{rs.getInt(1), rs.getInt(2)});
            }
        }
        for (int[] p : pairs) {
            // References in all three tables are moved before the dictionary row is deleted.
            for (String table : new String[]{"EVENTS", "CMPSTDEV", "CHTLN_EV"}) {
                IGDScheme.update(db, "UPDATE " + db.DBTableName(table) + " SET ev_id=? WHERE ev_id=?", p[1], p[0]);
            }
            IGDScheme.update(db, "DELETE FROM " + db.DBTableName("EVENTDIC") + " WHERE ev_id=?", p[0]);
        }
        // This is the number of dictionary rows deleted.
        return pairs.size();
    }

    // ---- use

    /** Number of wells where the event occurs; counted once, or again when refresh is set. */
    public int getNoccs(boolean refresh) throws SQLException {
        // Counted at most once unless refresh is set. Unconnected, the cached count or 0 is
        // returned.
        if ((noccs < 0 || refresh) && db.isConnected()) {
            String sql = "SELECT COUNT(DISTINCT well_id) FROM " + db.DBTableName("EVENTS") + " WHERE ev_id=?";
            try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                pStmt.setInt(1, evID);
                try (ResultSet rs = pStmt.executeQuery()) {
                    noccs = rs.next() ? rs.getInt(1) : 0;
                }
            }
        }
        // Hides the -1 of a count never taken.
        return Math.max(noccs, 0);
    }

    /** Number of composite standards holding the event. */
    public int getNcmpStdOccs() throws SQLException {
        return db.isConnected() ? IGDScheme.count(db, "CMPSTDEV", "ev_id=?", evID) : 0;
    }

    /** Number of chart correlation lines drawn through the event. */
    public int getNcorrOccs() throws SQLException {
        return db.isConnected() ? IGDScheme.count(db, "CHTLN_EV", "ev_id=?", evID) : 0;
    }

    /** The event's occurrences in wells. */
    public List<WellEventQueryResult> getWellOccs() throws SQLException, SBException {
        return getWellOccs(null, null);
    }

    /** The event's occurrences in one version of the wells of a project (null for any). */
    public List<WellEventQueryResult> getWellOccs(Integer interpID, Integer projID) throws SQLException, SBException {
        List<WellEventQueryResult> list = new ArrayList<>();
        String sql = "SELECT e.well_id,e.interp_id,e.samp_id,e.ev_type,w.well_name,i.descrip FROM "
                + db.DBTableName("EVENTS") + " e, " + db.DBTableName("WELL_IDENT") + " v, " + db.DBTableName("WELLS")
                + " w, " + db.DBTableName("INTERP") + " i WHERE e.ev_id=? AND v.well_id=e.well_id AND w.well_code=v.well_code"
                + " AND i.interp_id=e.interp_id" + (interpID != null ? " AND e.interp_id=?" : "")
                + (projID != null ? " AND e.well_id IN (SELECT well_id FROM " + db.DBTableName("SBWLMB") + " WHERE id=?)" : "")
                + " ORDER BY w.well_name";
        // Parameters follow the SQL order: ev_id, then interp_id, then project id, each only if
        // given.
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            int i = 1;
            pStmt.setInt(i++, evID);
            if (interpID != null) {
                pStmt.setInt(i++, interpID);
            }
            if (projID != null) {
                pStmt.setInt(i, projID);
            }
            try (ResultSet rs = pStmt.executeQuery()) {
                while (rs.next()) {
                    WellEventQueryResult r = new WellEventQueryResult();
                    r.wellID = rs.getInt("well_id");
                    r.interpID = rs.getInt("interp_id");
                    r.wellName = rs.getString("well_name");
                    r.interpName = rs.getString("descrip");
                    // valueOf needs ev_type to hold the full constant name (TOP, BASE or SINGLE).
                    // Any other text throws IllegalArgumentException.
                    r.type = EventType.valueOf(rs.getString("ev_type"));
                    Well well = db.getWell(r.wellID);
                    // The sample is null when the well is not found. getAgeStats skips such
                    // occurrences.
                    r.sample = well != null ? IGDInterval.findSample(well.getSamples(), rs.getInt("samp_id")) : null;
                    list.add(r);
                }
            }
        }
        return list;
    }

    /** The event's occurrences in composite standards. */
    public List<CmpstdEventQueryResult> getCmpstdOccs() throws SQLException {
        List<CmpstdEventQueryResult> list = new ArrayList<>();
        String sql = "SELECT c.std_id,c.csu,c.ev_type,s.name FROM " + db.DBTableName("CMPSTDEV") + " c, "
                + db.DBTableName("CMPSTD") + " s WHERE c.ev_id=? AND s.std_id=c.std_id ORDER BY s.name";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setInt(1, evID);
            try (ResultSet rs = pStmt.executeQuery()) {
                while (rs.next()) {
                    CmpstdEventQueryResult r = new CmpstdEventQueryResult();
                    r.stdID = rs.getInt("std_id");
                    r.stdName = rs.getString("name");
                    r.csu = rs.getDouble("csu");
                    r.type = EventType.valueOf(rs.getString("ev_type"));
                    list.add(r);
                }
            }
        }
        return list;
    }

    /**
     * Mean and median age of the occurrences of a type, from each version's depth-age line
     * (LOC), and the number of occurrences dated: {mean, median, n}; zeros when none is dated.
     */
    public static double[] getAgeStats(SBdb db, EventType type, List<WellEventQueryResult> occs)
            throws SQLException, SBException {
        List<Double> ages = new ArrayList<>();
        if (occs != null) {
            for (WellEventQueryResult r : occs) {
                // Only occurrences of the requested type that have a sample are dated.
                if (r.type != type || r.sample == null) {
                    continue;
                }
                Well well = db.getWell(r.wellID);
                WellInterp interp = well.getAddInterp(db.getInterp(r.interpID));
                interp.loadLOC(r.wellID);
                LOC loc = interp.getLOC();
                // A depth-age line needs more than one point to give an age.
                if (loc != null && loc.getSize() > 1) {
                    // Depth is taken in metres.
                    double age = loc.getAge(r.sample.getDepth('M'), false);
                    // Negative ages are not counted.
                    if (age >= 0) {
                        ages.add(age);
                    }
                }
            }
        }
        if (ages.isEmpty()) {
            return new double[]{0, 0, 0};
        }
        Collections.sort(ages);
        double sum = 0;
        for (double a : ages) {
            sum += a;
        }
        int n = ages.size();
        // For ages 10, 20, 30, 40 the median is (20 + 30) / 2 = 25. For 10, 20, 30 it is 20.
        double median = n % 2 == 1 ? ages.get(n / 2) : (ages.get(n / 2 - 1) + ages.get(n / 2)) / 2;
        // n is returned as a double in the third slot.
        return new double[]{sum / n, median, n};
    }

    // ---- workspace

    public SBEvent getLink() {
        return link;
    }

    public void setLink(SBEvent link) {
        this.link = link;
        // Unlinking always makes the event not stored.
        if (link == null) {
            status = SbugsStatus.NOTSTORED;
            return;
        }
        // The status is what comparing name and kind (paired or single) gives, starting from
        // STORED.
        MergeStatus ms = new MergeStatus(SbugsStatus.STORED);
        ms.compareStringField("Name", name, link.name, false);
        ms.compareStringField("Type", single ? "Single" : "Paired", link.single ? "Single" : "Paired", false);
        status = ms.getStatus();
    }

    /** Links to the database event of the same name and kind (paired or single). */
    public void findLink(SBdb dbase) throws SQLException {
        for (SBEvent e : dbase.getSBEvents(false)) {
            // Names match in any case, and the first match in getSBEvents order wins. Without a
            // match the link is left unchanged.
            if (e.name.equalsIgnoreCase(name) && e.single == single) {
                setLink(e);
                return;
            }
        }
    }

    /**
     * Links to the database event of the same name of the other kind; true when found, so the
     * workspace wells' event types must be changed to suit.
     */
    public boolean findLinkAnyType(SBdb dbase) throws SQLException {
        for (SBEvent e : dbase.getSBEvents(false)) {
            if (e.name.equalsIgnoreCase(name)) {
                setLink(e);
                // The event takes the linked kind. STORED then replaces the status setLink gave,
                // since the kinds now agree.
                single = e.single;
                status = SbugsStatus.STORED;
                return true;
            }
        }
        return false;
    }

    /** Takes the linked event's ID and values. */
    void copyLink() {
        if (link != null) {
            // The taxon is not taken from the link; only ID, name, abbreviation, description and
            // flags are.
            evID = link.evID;
            name = link.name;
            abr = link.abr;
            evDesc = link.evDesc;
            single = link.single;
            generate = link.generate;
            status = SbugsStatus.STORED;
        }
    }

    @Override
    public Color getStatus() {
        return status;
    }

    @Override
    public String statusString() {
        // Every status other than STORED or CONFLICT shows as "Not stored".
        return status == SbugsStatus.STORED ? "Stored" : status == SbugsStatus.CONFLICT ? "Conflict" : "Not stored";
    }

    @Override
    public int compareTo(SBEvent o) {
        // String.valueOf lets a null name sort as "null" instead of throwing. Case is ignored.
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(o.name));
    }

    /**
     * The event's name, or its abbreviation when abr is set and there is one; withTaxon adds the
     * taxon when its name differs.
     */
    public String toString(boolean abr, boolean withTaxon) {
        // An empty abbreviation falls back to the name.
        String s = abr && this.abr != null && !this.abr.isEmpty() ? this.abr : name;
        // The taxon is added only when its text differs from the name, e.g. "LAD X" with taxon "X
        // y" gives "LAD X [X y]".
        if (withTaxon && taxon != null && !taxon.toString().equals(name)) {
            s += " [" + taxon + "]";
        }
        return s;
    }

    public String toString(boolean abr) {
        return toString(abr, false);
    }

    @Override
    public String toString() {
        return name;
    }

    /** The values of a new dictionary event. */
    public static class Builder {
        /**
         * Unset fields stay null or false, and SBEvent reads them directly.
         */
        String name;
        Taxon taxon;
        String abr;
        String desc;
        boolean single;
        boolean generate;

        public Builder() {
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder taxon(Taxon taxon) {
            this.taxon = taxon;
            return this;
        }

        public Builder abr(String abr) {
            this.abr = abr;
            return this;
        }

        public Builder desc(String desc) {
            this.desc = desc;
            return this;
        }

        public Builder isSingle(boolean single) {
            this.single = single;
            return this;
        }

        public Builder isGenerate(boolean generate) {
            this.generate = generate;
            return this;
        }

        public String getName() {
            return name;
        }

        public Taxon getTaxon() {
            return taxon;
        }
    }
}
