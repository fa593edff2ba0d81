/*
 * Holds one well's header row and keeps an in-memory copy in step with the database. A header is
 * built new, copied from another header, or read from a WELLS result set. store inserts the whole
 * row, and each stored setter writes a single column through update before changing its field.
 * loadProjIDs fills the project set separately from the row. The rotary table, sea level and sea
 * bed depths are worked out from datum, rte and sb. status becomes STORED after a load or a
 * successful insert; the in-memory setters never touch it.
 */
package model2_1;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import util.SB;
import util.SBException;
import util.SBObservable;
import util.status.SbugsStatus;

/**
 * The header of a well (a row of WELLS, keyed by well code): names, location, elevations and
 * depth units. Depths and elevations are held in metres. Setters taking an SBdb store the value
 * at once (not committed); the others only change this copy (workspace headers).
 */
public class WellHeader extends SBObservable implements SbugsStatus {

    /** What the section is: a well (depths downwards) or an outcrop (elevations). */
    public enum SectionType {
        WELL('W'), OUTCROP('O');

        private final char type;

        SectionType(char type) {
            this.type = type;
        }

        public char getCharType() {
            return type;
        }

        /**
         * Any code other than 'O', including 0 or an unknown letter, reads as WELL, so a missing
         * type never fails.
         */
        public static SectionType get(char type) {
            return type == 'O' ? OUTCROP : WELL;
        }
    }

    /** Depth datum codes: depths are measured below the rotary table, sea level or sea bed. */
    public static final int DATUM_RT = 1, DATUM_SL = 2, DATUM_SB = 3;

    /**
     * Null for a header that is not attached to a well; when it is set, update asks it for write
     * permission before changing the database.
     */
    Well well;
    String wellCode;
    String wellName;
    /**
     * These text fields are kept non-null: they default to "", and the result set constructor and
     * every setter pass values through str, so callers can compare them without null checks.
     */
    private String oper = "", ocs = "", country = "", county = "", field = "", geoDatum = "";
    private char type = 'W';
    private char units = 'M';
    private Date spud, comp;
    /**
     * Boxed so that null can mean an unknown position; the degree, minute and second getters then
     * give 0, and the string getters give "".
     */
    private Double lat, lon;
    private double gridX, gridY;
    private double rte, sl, sb, kicko, td;
    /**
     * Defaults to the rotary table datum; the result set constructor also maps a stored 0 or NULL
     * to DATUM_RT.
     */
    private int datum = DATUM_RT;
    private boolean lithDrilled = true;
    private Color colour = Color.BLACK;
    private String descrip = "";
    private Audit audit = new Audit();
    /**
     * Kept sorted by the TreeSet and final, so getProjIDs always hands out the same live set.
     */
    private final Set<Integer> projIDs = new TreeSet<>();
    /** Match status of a workspace header against its database header. */
    Color status = NOTSTORED;

    /** A header of a new well. */
    public WellHeader(String wellName, String wellCode, char type, char units) {
        this.wellName = wellName;
        this.wellCode = wellCode;
        this.type = type;
        this.units = units;
    }

    /** A copy (without well, projects or status). */
    public WellHeader(WellHeader h) {
        this(h.wellName, h.wellCode, h.type, h.units);
        copy(h);
        // The audit is copied here because copy() leaves it alone; well, projects and status keep
        // their defaults, so the copy starts as NOTSTORED.
        audit = new Audit(h.audit);
    }

    WellHeader(ResultSet rs) throws SQLException {
        wellCode = rs.getString("well_code");
        wellName = rs.getString("well_name");
        oper = str(rs.getString("oper"));
        ocs = str(rs.getString("ocs"));
        // A NULL or empty type or units column falls back to 'W' or 'M' through chr, which takes
        // only the first character.
        type = chr(rs.getString("type"), 'W');
        spud = rs.getDate("spud");
        comp = rs.getDate("comp");
        country = str(rs.getString("country"));
        county = str(rs.getString("county"));
        field = str(rs.getString("field"));
        geoDatum = str(rs.getString("geo_datum"));
        // getObject keeps a SQL NULL as null; getDouble would turn it into 0, which is a real
        // position. The cast expects the driver to return a Double for this column.
        lat = (Double) rs.getObject("lat_dec");
        lon = (Double) rs.getObject("long_dec");
        gridX = rs.getDouble("grid_x");
        gridY = rs.getDouble("grid_y");
        units = chr(rs.getString("units"), 'M');
        rte = rs.getDouble("rte");
        sl = rs.getDouble("sl");
        sb = rs.getDouble("sb");
        kicko = rs.getDouble("kicko");
        td = rs.getDouble("td");
        // getInt returns 0 for NULL, so both NULL and 0 become DATUM_RT.
        datum = rs.getInt("datum") == 0 ? DATUM_RT : rs.getInt("datum");
        // Only an exact "N" marks logged depths; NULL or any other value counts as drilled.
        lithDrilled = !"N".equals(rs.getString("lith_drilled"));
        // The colour is stored as the int from getRGB in store, and new Color(int) reads it back
        // as an opaque colour.
        colour = new Color(rs.getInt("colour"));
        descrip = str(rs.getString("descrip"));
        audit = new Audit(rs);
        status = STORED;
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static char chr(String s, char dflt) {
        return s == null || s.isEmpty() ? dflt : s.charAt(0);
    }

    /** Inserts the header row. */
    void store(SBdb db) throws SQLException {
        // Column order must match parameter indexes 1 to 25 below; the audit fields then start at
        // index 26, which is why setInsert is given 26.
        String sql = "INSERT INTO " + db.DBTableName("WELLS") + " (well_code,well_name,oper,ocs,type,spud,comp,country,county,field,"
                + "geo_datum,lat_dec,long_dec,grid_x,grid_y,units,rte,sl,sb,kicko,td,datum,lith_drilled,colour,descrip," + Audit.sqlFieldString()
                + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?," + Audit.INSERT_PARAMS + ")";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            p.setString(1, wellCode);
            p.setString(2, wellName);
            p.setString(3, oper);
            p.setString(4, ocs);
            p.setString(5, "" + type);
            // A null date is passed as a typed null through setObject; otherwise the date is sent
            // as a java.sql.Date for the DATE column.
            p.setObject(6, spud == null ? null : new java.sql.Date(spud.getTime()));
            p.setObject(7, comp == null ? null : new java.sql.Date(comp.getTime()));
            p.setString(8, country);
            p.setString(9, county);
            p.setString(10, field);
            p.setString(11, geoDatum);
            p.setObject(12, lat);
            p.setObject(13, lon);
            p.setDouble(14, gridX);
            p.setDouble(15, gridY);
            p.setString(16, "" + units);
            p.setDouble(17, rte);
            p.setDouble(18, sl);
            p.setDouble(19, sb);
            p.setDouble(20, kicko);
            p.setDouble(21, td);
            p.setInt(22, datum);
            p.setString(23, lithDrilled ? "Y" : "N");
            p.setInt(24, colour.getRGB());
            p.setString(25, descrip);
            audit.setInsert(db, p, 26);
            p.executeUpdate();
        }
        // Set only after executeUpdate returns, so a failed insert leaves the status as it was.
        status = STORED;
    }

    /** Stores one column of the header row and stamps its audit. Not committed. */
    private void update(SBdb db, String column, Object value) throws SQLException, SBException {
        if (well != null) {
            well.checkWrite();
        }
        String sql = "UPDATE " + db.DBTableName("WELLS") + " SET " + column + "=?," + Audit.UPDATE_PARAMS + " WHERE well_code=?";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            // Date values are sent as a Timestamp and all other values as given, so the stored
            // setters can share this one statement.
            p.setObject(1, value instanceof Date ? new Timestamp(((Date) value).getTime()) : value);
            // setUpdate fills the audit parameters from index 2 and returns the next free index,
            // which then takes the well_code key of the WHERE clause.
            p.setString(audit.setUpdate(db, p, 2), wellCode);
            p.executeUpdate();
        }
        // Marks the observable as changed; the caller's field assignment comes after this write.
        setChanged();
    }

    /** Reads the projects the well belongs to. */
    void loadProjIDs(SBdb db, int wellID) throws SQLException {
        // Cleared first so that a repeated load replaces the membership instead of adding to it.
        projIDs.clear();
        String sql = "SELECT id FROM " + db.DBTableName("SBWLMB") + " WHERE well_id=?";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            p.setInt(1, wellID);
            try (ResultSet rs = p.executeQuery()) {
                while (rs.next()) {
                    projIDs.add(rs.getInt(1));
                }
            }
        }
    }

    /** IDs of the projects the well belongs to (the set itself: membership changes go through it). */
    public Set<Integer> getProjIDs() {
        return projIDs;
    }

    public boolean isProjectMember(int projID) {
        return projIDs.contains(projID);
    }

    /** Takes the values of another header (not its name, code or audit). */
    public void copy(WellHeader h) {
        oper = h.oper;
        ocs = h.ocs;
        type = h.type;
        spud = h.spud;
        comp = h.comp;
        country = h.country;
        county = h.county;
        field = h.field;
        geoDatum = h.geoDatum;
        lat = h.lat;
        lon = h.lon;
        gridX = h.gridX;
        gridY = h.gridY;
        units = h.units;
        rte = h.rte;
        sl = h.sl;
        sb = h.sb;
        kicko = h.kicko;
        td = h.td;
        datum = h.datum;
        lithDrilled = h.lithDrilled;
        colour = h.colour;
        descrip = h.descrip;
        // The copied values leave the stored row untouched, so the header is only flagged as
        // changed.
        setChanged();
    }

    /** Brings the creator and modifier users of the header into workspace ws from db. */
    public void fillAuditWorkspace(SBdb db, SBdb ws) throws SQLException {
        // Zero means no user was recorded, so there is nothing to bring across.
        if (audit.getCreator() > 0) {
            ws.fillUser(db, audit.getCreator());
        }
        if (audit.getModifier() > 0) {
            ws.fillUser(db, audit.getModifier());
        }
    }

    public String getWellName() {
        return wellName;
    }

    public String getWellCode() {
        return wellCode;
    }

    public String getOper() {
        return oper;
    }

    public String getOCS() {
        return ocs;
    }

    public char getType() {
        return type;
    }

    public Date getSpud() {
        return spud;
    }

    public Date getComp() {
        return comp;
    }

    public String getCountry() {
        return country;
    }

    public String getCounty() {
        return county;
    }

    public String getField() {
        return field;
    }

    public String getGeoDatum() {
        return geoDatum;
    }

    public Double getLat_dec() {
        return lat;
    }

    public Double getLong_dec() {
        return lon;
    }

    public int getLat_deg() {
        return deg(lat);
    }

    public int getLat_min() {
        return min(lat);
    }

    public double getLat_sec() {
        return sec(lat);
    }

    public char getLat_ind() {
        // A null or non-negative latitude reads as 'N'.
        return lat != null && lat < 0 ? 'S' : 'N';
    }

    public int getLong_deg() {
        return deg(lon);
    }

    public int getLong_min() {
        return min(lon);
    }

    public double getLong_sec() {
        return sec(lon);
    }

    public char getLong_ind() {
        return lon != null && lon < 0 ? 'W' : 'E';
    }

    /**
     * Works on the absolute value, so the sign shows only through the N/S or E/W indicator. For
     * example, 51.5125 gives 51 degrees, then 0.5125 × 60 = 30.75 gives 30 minutes, then (30.75 −
     * 30) × 60 = 45 seconds. The small epsilons stop a value such as 51.9999999999 from flooring
     * down to 51 degrees and 59 minutes.
     */
    private static int deg(Double d) {
        return d == null ? 0 : (int) Math.floor(Math.abs(d) + 1e-9);
    }

    private static int min(Double d) {
        return d == null ? 0 : (int) Math.floor((Math.abs(d) - deg(d)) * 60 + 1e-7);
    }

    private static double sec(Double d) {
        // Not floored, so fractional seconds stay in the value for the string getters to format.
        return d == null ? 0 : ((Math.abs(d) - deg(d)) * 60 - min(d)) * 60;
    }

    /** Latitude as decimal degrees or as degrees, minutes, seconds and N/S; "" when unknown. */
    public String getLatString(boolean decimal) {
        // For lat −51.5125 the non-decimal form joins 51°, 30' and about 45 seconds, ending with
        // the indicator S. The decimal form is Double's own text.
        return lat == null ? "" : decimal ? "" + lat : getLat_deg() + "\u00b0" + getLat_min() + "'" + SB.floatString(getLat_sec(), 1).trim() + "\"" + getLat_ind();
    }

    public String getLongString(boolean decimal) {
        return lon == null ? "" : decimal ? "" + lon : getLong_deg() + "\u00b0" + getLong_min() + "'" + SB.floatString(getLong_sec(), 1).trim() + "\"" + getLong_ind();
    }

    public double getGridX() {
        return gridX;
    }

    public double getGridY() {
        return gridY;
    }

    public char getWellUnits() {
        return units;
    }

    /** Rotary table elevation above sea level. */
    public double getRTE() {
        return rte;
    }

    /** Rig (outcrop datum) elevation. */
    public double getSL() {
        return sl;
    }

    /** Sea bed depth below sea level (0 or less: onshore). */
    public double getSB() {
        return sb;
    }

    public double getKicko() {
        return kicko;
    }

    public double getTD() {
        return td;
    }

    /** The datum depths are measured from: DATUM_RT, DATUM_SL or DATUM_SB. */
    public int getDatum() {
        return datum;
    }

    /** Depth of the rotary table below the well's datum (0 for an RT datum, negative below it). */
    public float getRTDepth() {
        // Worked example with rte 25 and sb 100. For DATUM_SB the rotary table is at −125, sea
        // level at −100 and the sea bed at 0. For DATUM_SL they are −25, 0 and 100. Any other
        // datum code is treated as a rotary table datum and gives 0.
        switch (datum) {
            case DATUM_SL:
                return (float) -rte;
            case DATUM_SB:
                // An onshore well (sb of 0 or less) counts no water depth, so its sea bed
                // coincides with sea level.
                return (float) -(rte + Math.max(sb, 0));
            default:
                return 0f;
        }
    }

    /** Depth of sea level below the well's datum. */
    public float getSLDepth() {
        return getRTDepth() + (float) rte;
    }

    /** Depth of the sea bed below the well's datum. */
    public float getSBDepth() {
        return getSLDepth() + (float) Math.max(sb, 0);
    }

    /** Whether the interpreted lithology depths are drilled (else logged) depths. */
    public boolean lithologyDepthsAreDrilled() {
        return lithDrilled;
    }

    public void updateLithologyDepths(SBdb db, boolean drilled) throws SQLException, SBException {
        // The column is written first; the field changes only if the write does not throw.
        update(db, "lith_drilled", drilled ? "Y" : "N");
        lithDrilled = drilled;
    }

    /** Colour of the well where several wells are drawn together. */
    public Color getColour() {
        return colour;
    }

    /** Description of the well. */
    public String getDescrip() {
        return descrip;
    }

    public int getCreator() {
        return audit.getCreator();
    }

    public Date getCreated() {
        return audit.getCreated();
    }

    public int getModifier() {
        return audit.getModifier();
    }

    public Date getModified() {
        return audit.getModified();
    }

    @Override
    public Color getStatus() {
        return status;
    }

    @Override
    public String statusString() {
        return wellName;
    }

    @Override
    public String toString() {
        return wellName + " (" + wellCode + ")";
    }

    // in-memory setters (workspace)

    public void setOper(String oper) {
        // The in-memory setters neither write to the database nor call setChanged; they are meant
        // for workspace headers and for values that are stored later through store.
        this.oper = str(oper);
    }

    public void setOCS(String ocs) {
        this.ocs = str(ocs);
    }

    public void setType(char type) {
        this.type = type;
    }

    public void setSpud(Date spud) {
        this.spud = spud;
    }

    public void setComp(Date comp) {
        this.comp = comp;
    }

    public void setCountry(String country) {
        this.country = str(country);
    }

    public void setCounty(String county) {
        this.county = str(county);
    }

    public void setField(String field) {
        this.field = str(field);
    }

    public void setGeoDatum(String geoDatum) {
        this.geoDatum = str(geoDatum);
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLong(Double lon) {
        this.lon = lon;
    }

    public void setGrid(double x, double y) {
        gridX = x;
        gridY = y;
    }

    public void setWellUnits(char units) {
        this.units = units;
    }

    public void setRTE(double rte) {
        this.rte = rte;
    }

    public void setSL(double sl) {
        this.sl = sl;
    }

    public void setSB(double sb) {
        this.sb = sb;
    }

    public void setKicko(double kicko) {
        this.kicko = kicko;
    }

    public void setTD(double td) {
        this.td = td;
    }

    /**
     * No check is made on the code; an unknown value acts as DATUM_RT in the depth getters.
     */
    public void setDatum(int datum) {
        this.datum = datum;
    }

    // stored setters

    public void setWellName(SBdb db, String wellName) throws SQLException, SBException {
        // In every stored setter the update comes before the field change, so a failed or refused
        // write leaves this copy matching the database.
        update(db, "well_name", wellName);
        this.wellName = wellName;
    }

    public void setOper(SBdb db, String oper) throws SQLException, SBException {
        // The same str-normalised value goes to the database and, through the in-memory setter, to
        // the field.
        update(db, "oper", str(oper));
        setOper(oper);
    }

    public void setOCS(SBdb db, String ocs) throws SQLException, SBException {
        update(db, "ocs", str(ocs));
        setOCS(ocs);
    }

    public void setType(SBdb db, char type) throws SQLException, SBException {
        update(db, "type", "" + type);
        this.type = type;
    }

    public void setSpud(SBdb db, Date spud) throws SQLException, SBException {
        update(db, "spud", spud);
        this.spud = spud;
    }

    public void setComp(SBdb db, Date comp) throws SQLException, SBException {
        update(db, "comp", comp);
        this.comp = comp;
    }

    /** Countries are kept in upper case unless the database allows mixed case. */
    public void setCountry(SBdb db, String country) throws SQLException, SBException {
        // Only this stored setter applies the case rule; the in-memory setCountry keeps the text
        // as given.
        String c = db.allowCountryCase() ? str(country) : str(country).toUpperCase();
        update(db, "country", c);
        this.country = c;
    }

    public void setCounty(SBdb db, String county) throws SQLException, SBException {
        update(db, "county", str(county));
        setCounty(county);
    }

    public void setField(SBdb db, String field) throws SQLException, SBException {
        update(db, "field", str(field));
        setField(field);
    }

    public void setGeoDatum(SBdb db, String geoDatum) throws SQLException, SBException {
        update(db, "geo_datum", str(geoDatum));
        setGeoDatum(geoDatum);
    }

    public void setLat(SBdb db, Double lat) throws SQLException, SBException {
        // The range check runs before any write; null passes and clears the stored latitude.
        if (lat != null && (lat < -90 || lat > 90)) {
            throw new SBException("Latitude must be between -90 and 90: " + lat);
        }
        update(db, "lat_dec", lat);
        this.lat = lat;
    }

    public void setLong(SBdb db, Double lon) throws SQLException, SBException {
        // As for latitude, null clears the value and anything outside −180 to 180 is refused
        // before the database is touched.
        if (lon != null && (lon < -180 || lon > 180)) {
            throw new SBException("Longitude must be between -180 and 180: " + lon);
        }
        update(db, "long_dec", lon);
        this.lon = lon;
    }

    public void setGridX(SBdb db, double x) throws SQLException, SBException {
        // The grid coordinates are stored one column at a time, whereas the in-memory setGrid sets
        // both at once.
        update(db, "grid_x", x);
        gridX = x;
    }

    public void setGridY(SBdb db, double y) throws SQLException, SBException {
        update(db, "grid_y", y);
        gridY = y;
    }

    public void setWellUnits(SBdb db, char units) throws SQLException, SBException {
        // Stored as a one-character string, matching the chr read in the result set constructor.
        update(db, "units", "" + units);
        this.units = units;
    }

    public void setRTE(SBdb db, double rte) throws SQLException, SBException {
        update(db, "rte", rte);
        this.rte = rte;
    }

    public void setSL(SBdb db, double sl) throws SQLException, SBException {
        update(db, "sl", sl);
        this.sl = sl;
    }

    public void setSB(SBdb db, double sb) throws SQLException, SBException {
        update(db, "sb", sb);
        this.sb = sb;
    }

    public void setKicko(SBdb db, double kicko) throws SQLException, SBException {
        update(db, "kicko", kicko);
        this.kicko = kicko;
    }

    public void setTD(SBdb db, double td) throws SQLException, SBException {
        update(db, "td", td);
        this.td = td;
    }
}
