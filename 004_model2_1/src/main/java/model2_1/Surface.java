package model2_1;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import util.status.MergeStatus;
import util.status.SbugsStatus;

/**
 * A dated surface of a sequence stratigraphic scheme (type 10, table SURFACE): a sequence
 * boundary, maximum flooding surface (with a magnitude), transgressive surface or correlative
 * conformity. Wells pick surfaces at samples (SQPick).
 */
public class Surface implements Comparable<Surface>, SbugsStatus, util.SortEntry {

    public enum SurfaceType {
        SB("Sequence boundary"), MFS("Maximum flooding surface"), TS("Transgressive surface"),
        CC("Correlative conformity");

        private final String descr;

        SurfaceType(String descr) {
            this.descr = descr;
        }

        public String getDescr() {
            return descr;
        }

        /** Sequence boundaries and correlative conformities both bound sequences. */
        public static boolean isSBorCC(SurfaceType type) {
            return type == SB || type == CC;
        }

        /**
         * The type named in a text, as its abbreviation standing as a word (e.g. "K10 MFS",
         * "SB-2") or its full name; def when it names none.
         */
        public static SurfaceType parseType(String text, SurfaceType def) {
            if (text == null) {
                return def;
            }
            String upper = text.toUpperCase();
            for (SurfaceType t : values()) {
                // The abbreviation must stand between non-letters, so "SB-2" and "SB2" give SB,
                // but "SBX" does not. Types are tried in declaration order, and the first that
                // matches wins.
                if (upper.matches("(.*[^A-Z])?" + t.name() + "([^A-Z].*)?") || upper.contains(t.descr.toUpperCase())) {
                    return t;
                }
            }
            return def;
        }
    }

    /** Magnitude (order) of a maximum flooding surface: 1 the most important. */
    public enum Magnitude {
        FIRST(1), SECOND(2), THIRD(3), FOURTH(4);

        private final int value;

        Magnitude(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The magnitude of a stored value, or null for none. */
        public static Magnitude getMagnitude(int value) {
            // A value of 0, or any value outside 1 to 4, gives null.
            for (Magnitude m : values()) {
                if (m.value == value) {
                    return m;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return "" + value;
        }
    }

    private final SBdb db;
    private final int surfaceID;
    private final int schID;
    private String name;
    private SurfaceType type;
    private int magnitude;
    private double age;
    private AgeConfidence confidence;
    private Audit audit;

    private Surface link;
    /**
     * A surface counts as not stored until it is linked to a database surface.
     */
    private Color status = SbugsStatus.NOTSTORED;
    /**
     * -1 means not counted yet. getNoccs and getNCorrLines return 0 for it.
     */
    private int noccs = -1;
    private int nCorrLines = -1;

    Surface(SBdb db, int surfaceID, int schID, Builder b, Audit audit) {
        this.db = db;
        this.surfaceID = surfaceID;
        this.schID = schID;
        this.name = b.name;
        this.type = b.type;
        this.magnitude = b.magnitude;
        this.age = b.age;
        this.confidence = b.confidence;
        // A null audit gets a fresh one, so getAudit never returns null.
        this.audit = audit != null ? audit : new Audit();
    }

    public int getSurfaceID() {
        return surfaceID;
    }

    public int getSchID() {
        return schID;
    }

    public String getName() {
        return name;
    }

    public SurfaceType getType() {
        return type;
    }

    public void setType(SurfaceType type) {
        this.type = type;
    }

    public String getTypeString() {
        return type != null ? type.name() : "";
    }

    public int getMagnitude() {
        return magnitude;
    }

    public double getAge() {
        return age;
    }

    public AgeConfidence getConfidence() {
        return confidence;
    }

    public Audit getAudit() {
        return audit;
    }

    public IGDScheme getScheme() throws SQLException {
        return db.getIGDScheme(schID);
    }

    /** Number of picks of the surface in wells; counted once, or again when refresh is set. */
    public int getNoccs(boolean refresh) throws SQLException {
        // With no connection, the cached count is kept, even when refresh is asked for.
        if ((noccs < 0 || refresh) && db.isConnected()) {
            noccs = IGDScheme.count(db, "SQPICK", "surface_id=?", surfaceID);
        }
        return Math.max(noccs, 0);
    }

    public void setNoccs(int noccs) {
        this.noccs = noccs;
    }

    /** Number of chart correlation lines drawn through the surface. */
    public int getNCorrLines(boolean refresh) throws SQLException {
        if ((nCorrLines < 0 || refresh) && db.isConnected()) {
            nCorrLines = IGDScheme.count(db, "CHTLN_SURFACE", "surface_id=?", surfaceID);
        }
        return Math.max(nCorrLines, 0);
    }

    /** Names of the wells (and versions) where the surface is picked. */
    public List<String> getOccs(SBdb sbdb) throws SQLException {
        List<String> list = new LinkedList<>();
        // These are inner joins, so picks without a matching well or interpretation are left out.
        // A well picked in several interpretations is listed once for each.
        String sql = "SELECT w.well_name, i.descrip FROM " + sbdb.DBTableName("SQPICK") + " p, "
                + sbdb.DBTableName("WELL_IDENT") + " v, " + sbdb.DBTableName("WELLS") + " w, "
                + sbdb.DBTableName("INTERP") + " i WHERE p.surface_id=? AND v.well_id=p.well_id"
                + " AND w.well_code=v.well_code AND i.interp_id=p.interp_id ORDER BY w.well_name";
        try (PreparedStatement pStmt = sbdb.getDatabase().prepareStatement(sbdb.modQuery(sql))) {
            pStmt.setInt(1, surfaceID);
            try (ResultSet rs = pStmt.executeQuery()) {
                while (rs.next()) {
                    list.add(rs.getString(1) + " (" + rs.getString(2) + ")");
                }
            }
        }
        return list;
    }

    public Surface getLink() {
        return link;
    }

    /** Links a workspace surface to a database surface and works out how they compare. */
    public void setLink(Surface link) {
        this.link = link;
        // Unlinking puts the status back to not stored.
        if (link == null) {
            status = SbugsStatus.NOTSTORED;
            return;
        }
        MergeStatus ms = new MergeStatus(SbugsStatus.STORED);
        ms.compareStringField("Name", name, link.name, false);
        ms.compareStringField("Type", getTypeString(), link.getTypeString(), false);
        // Ages within MergeStatus.SMALL count as equal. Magnitude and confidence are not compared.
        if (Math.abs(age - link.age) > MergeStatus.SMALL) {
            ms.compareStringField("Age", "" + age, "" + link.age, false);
        }
        status = ms.getStatus();
    }

    /** Takes the linked database surface's values into this workspace surface. */
    public void copyLink() {
        // Without a link this does nothing. With one, the values now match it, so the status
        // becomes STORED.
        if (link != null) {
            name = link.name;
            type = link.type;
            magnitude = link.magnitude;
            age = link.age;
            confidence = link.confidence;
            status = SbugsStatus.STORED;
        }
    }

    @Override
    public Color getStatus() {
        return status;
    }

    @Override
    public String statusString() {
        return status == SbugsStatus.STORED ? "Stored" : status == SbugsStatus.CONFLICT ? "Conflict" : "Not stored";
    }

    @Override
    public String getSortEntry() {
        // The offset keeps the number positive so the zero-padded text sorts in age order. For
        // example, age 5.5 gives "0100005.500000". This holds for ages from -100000 until the
        // integer part outgrows 7 digits.
        return String.format("%014.6f %s %s", age + 100000, name, getTypeString());
    }

    /** Whether another surface is this one's link (or it this one's), or has its name and type. */
    @Override
    public boolean isFuncEquivalent(util.SortEntry second) {
        if (!(second instanceof Surface)) {
            return false;
        }
        Surface o = (Surface) second;
        // String.valueOf keeps a null name on this side from throwing.
        return o == link || o.link == this || (String.valueOf(name).equalsIgnoreCase(o.name) && type == o.type);
    }

    /** Surfaces sort by age, youngest first. */
    @Override
    public int compareTo(Surface o) {
        int c = Double.compare(age, o.age);
        // Surfaces of the same age are ordered by name, so different surfaces rarely compare as 0.
        return c != 0 ? c : String.valueOf(name).compareTo(String.valueOf(o.name));
    }

    @Override
    public String toString() {
        return name;
    }

    /** The name; withType adds the type when the name does not already name it, e.g. "K10 MFS". */
    public String toString(boolean withType) {
        // Name "K10" with type MFS gives "K10 MFS". Name "K10 MFS" is left as it is, since it
        // already parses to MFS.
        return withType && SurfaceType.parseType(name, null) != type ? name + " " + getTypeString() : name;
    }

    /** The values of a surface being made or edited. */
    public static class Builder {

        final SBdb db;
        int originalID;
        String name;
        /**
         * A new builder starts as a confident sequence boundary.
         */
        SurfaceType type = SurfaceType.SB;
        int magnitude;
        double age;
        AgeConfidence confidence = AgeConfidence.CONFIDENT;
        int nOccs;

        public Builder(SBdb db) {
            this.db = db;
        }

        public static Builder copyOf(SBdb db, Surface s) throws SQLException {
            Builder b = new Builder(db);
            // originalID stays 0 for a builder not copied from a surface.
            b.originalID = s.surfaceID;
            b.name = s.name;
            b.type = s.type;
            b.magnitude = s.magnitude;
            b.age = s.age;
            b.confidence = s.confidence;
            // This may query the database to count picks.
            b.nOccs = s.getNoccs(false);
            return b;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder type(SurfaceType type) {
            this.type = type;
            return this;
        }

        public Builder magnitude(int magnitude) {
            this.magnitude = magnitude;
            return this;
        }

        public Builder age(double age) {
            this.age = age;
            return this;
        }

        public Builder age(Double age) {
            // A null age is stored as 0.
            this.age = age != null ? age : 0;
            return this;
        }

        public Builder confidence(AgeConfidence confidence) {
            this.confidence = confidence != null ? confidence : AgeConfidence.CONFIDENT;
            return this;
        }

        public int getOriginalID() {
            return originalID;
        }

        public String getName() {
            return name;
        }

        public SurfaceType getType() {
            return type;
        }

        public String getTypeString() {
            return type != null ? type.name() : "";
        }

        public int getMagnitude() {
            return magnitude;
        }

        public double getAge() {
            return age;
        }

        public AgeConfidence getConfidence() {
            return confidence;
        }

        public void setNOccs(int nOccs) {
            this.nOccs = nOccs;
        }

        public int getNOccs() {
            return nOccs;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
