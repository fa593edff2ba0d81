/*
 * Holds how one kind of log, keyed by its abbreviation, is drawn: title, units, value range, scale
 * and wrap flags, colours, pen and symbol. A definition is built from a LOGDEF row, from another
 * definition or from a property string. loadAll reads every row in abbreviation order, and
 * storeUpdate writes all fields but the abbreviation back to the row with that abbreviation.
 * getProperties and the string constructor turn the 13 fields into a ';'-separated string and
 * back, and equals compares those strings. A workspace definition may point through link to the
 * database definition it stands for.
 */
package model2_1;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;


/**
 * How a kind of wireline log is drawn (LOGDEF row, by abbreviation such as GR): title, units,
 * value range and scale, trace colours, pen and symbol. Charts keep their own copies as property
 * strings (getProperties, the abbreviation first).
 */
public class LogDef {

    /**
     * The separator is not escaped, so a title or units containing ';' would not read back into
     * the same fields.
     */
    private static final String SEP = ";";

    private String abr;
    private String title;
    private String units = "";
    /**
     * Only maxval has an initial value here; minval starts at 0, so the default range is 0 to 100.
     */
    private float minval, maxval = 100f;
    private boolean asLog, wrapTrace;
    private Color lineColour = Color.BLACK, backColour = Color.WHITE;
    private float penWidth = 0.2f;
    private int penStyle, traceStyle, symbol;
    /** For a workspace definition, the database definition it stands for. */
    private LogDef link;

    /** A copy (without link). */
    public LogDef(LogDef d) {
        // The link is left null; the Color objects are shared, which is harmless since Color is
        // immutable.
        abr = d.abr;
        title = d.title;
        units = d.units;
        minval = d.minval;
        maxval = d.maxval;
        asLog = d.asLog;
        wrapTrace = d.wrapTrace;
        lineColour = d.lineColour;
        backColour = d.backColour;
        penWidth = d.penWidth;
        penStyle = d.penStyle;
        traceStyle = d.traceStyle;
        symbol = d.symbol;
    }

    /** A definition read from a property string written by getProperties. */
    public LogDef(String properties) {
        // The -1 limit keeps trailing empty fields, so "GR;" gives an empty title rather than
        // falling back to "GR".
        String[] f = properties.split(SEP, -1);
        abr = f[0];
        // A bare "GR" gives title "GR", with every other field at its default.
        title = f.length > 1 ? f[1] : abr;
        // Strings with fewer than 13 fields keep the defaults for everything after the title; with
        // 13 or more, a field that does not parse throws NumberFormatException.
        if (f.length >= 13) {
            units = f[2];
            minval = Float.parseFloat(f[3]);
            maxval = Float.parseFloat(f[4]);
            asLog = Boolean.parseBoolean(f[5]);
            wrapTrace = Boolean.parseBoolean(f[6]);
            // The true flag keeps the alpha byte that getProperties wrote through getRGB.
            lineColour = new Color(Integer.parseInt(f[7]), true);
            backColour = new Color(Integer.parseInt(f[8]), true);
            penWidth = Float.parseFloat(f[9]);
            penStyle = Integer.parseInt(f[10]);
            traceStyle = Integer.parseInt(f[11]);
            symbol = Integer.parseInt(f[12]);
        }
    }

    LogDef(ResultSet rs) throws SQLException {
        abr = rs.getString("abr");
        title = rs.getString("title");
        // A null units column becomes "", so getProperties and the units column never carry null
        // units.
        units = rs.getString("units") == null ? "" : rs.getString("units");
        minval = rs.getFloat("minval");
        maxval = rs.getFloat("maxval");
        // Only "Y" sets a flag; any other value, or null, clears it.
        asLog = "Y".equals(rs.getString("aslog"));
        wrapTrace = "Y".equals(rs.getString("wrap"));
        lineColour = new Color(rs.getInt("line_colour"), true);
        backColour = new Color(rs.getInt("back_colour"), true);
        penWidth = rs.getFloat("pen_width");
        penStyle = rs.getInt("pen_style");
        traceStyle = rs.getInt("trace_style");
        symbol = rs.getInt("symbol");
    }

    static List<LogDef> loadAll(SBdb db) throws SQLException {
        List<LogDef> list = new ArrayList<>();
        try (Statement stmt = db.getDatabase().createStatement();
                ResultSet rs = stmt.executeQuery(db.modQuery("SELECT * FROM " + db.DBTableName("LOGDEF") + " ORDER BY abr"))) {
            while (rs.next()) {
                list.add(new LogDef(rs));
            }
        }
        return list;
    }

    /** Stores the changed fields of a stored definition. Not committed. */
    void storeUpdate(SBdb db) throws SQLException {
        // The abbreviation is the key and is not written, so after update has renamed a definition
        // this statement looks for the row under the new abbreviation.
        String sql = "UPDATE " + db.DBTableName("LOGDEF")
                + " SET title=?,units=?,minval=?,maxval=?,aslog=?,wrap=?,line_colour=?,back_colour=?,pen_width=?,pen_style=?,trace_style=?,symbol=?"
                + " WHERE abr=?";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            p.setString(1, title);
            p.setString(2, units);
            p.setFloat(3, minval);
            p.setFloat(4, maxval);
            p.setString(5, asLog ? "Y" : "N");
            p.setString(6, wrapTrace ? "Y" : "N");
            // Colours are stored as ARGB ints with alpha, the form the ResultSet constructor reads
            // back with alpha.
            p.setInt(7, lineColour.getRGB());
            p.setInt(8, backColour.getRGB());
            p.setFloat(9, penWidth);
            p.setInt(10, penStyle);
            p.setInt(11, traceStyle);
            p.setInt(12, symbol);
            p.setString(13, abr);
            p.executeUpdate();
        }
    }

    /** The definition as a property string: its fields in order, the abbreviation first. */
    public String getProperties() {
        // The field order matches the indices the string constructor reads; numbers use Java's
        // default text, such as "100.0", and flags are "true" or "false".
        return abr + SEP + title + SEP + units + SEP + minval + SEP + maxval + SEP + asLog + SEP + wrapTrace + SEP
                + lineColour.getRGB() + SEP + backColour.getRGB() + SEP + penWidth + SEP + penStyle + SEP + traceStyle + SEP + symbol;
    }

    /** Renames the definition (as when a workspace copy takes its database definition's names). */
    public void update(String abr, String title) {
        this.abr = abr;
        this.title = title;
    }

    public LogDef getLink() {
        return link;
    }

    public void setLink(LogDef link) {
        this.link = link;
    }

    public String getAbr() {
        return abr;
    }

    public String getTitle() {
        return title;
    }

    public String getUnits() {
        return units;
    }

    public float getMinval() {
        return minval;
    }

    public float getMaxval() {
        return maxval;
    }

    /** Whether values are drawn on a logarithmic scale. */
    public boolean isAsLog() {
        return asLog;
    }

    /** Whether values beyond the range wrap back into the column. */
    public boolean getWrapTrace() {
        return wrapTrace;
    }

    public Color getLineColour() {
        return lineColour;
    }

    public Color getBackColour() {
        return backColour;
    }

    public float getPenWidth() {
        return penWidth;
    }

    public int getPenStyle() {
        return penStyle;
    }

    public int getTraceStyle() {
        return traceStyle;
    }

    public int getSymbol() {
        return symbol;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnits(String units) {
        // null is stored as "", as when a definition is read from the database.
        this.units = units == null ? "" : units;
    }

    public void setMinval(float minval) {
        this.minval = minval;
    }

    public void setMaxval(float maxval) {
        this.maxval = maxval;
    }

    public void setAsLog(boolean asLog) {
        this.asLog = asLog;
    }

    public void setWrapTrace(boolean wrapTrace) {
        this.wrapTrace = wrapTrace;
    }

    public void setLineColour(Color lineColour) {
        this.lineColour = lineColour;
    }

    public void setBackColour(Color backColour) {
        this.backColour = backColour;
    }

    public void setPenWidth(float penWidth) {
        this.penWidth = penWidth;
    }

    @Override
    public boolean equals(Object o) {
        // Two definitions are equal when all 13 drawing fields match; the link takes no part.
        return o instanceof LogDef && getProperties().equals(((LogDef) o).getProperties());
    }

    @Override
    public int hashCode() {
        // Uses only abr and title, which are both in the property string, so definitions that are
        // equal always have the same hash.
        return Objects.hash(abr, title);
    }

    @Override
    public String toString() {
        // Gives the title, which may be null for a row with no title.
        return title;
    }
}
