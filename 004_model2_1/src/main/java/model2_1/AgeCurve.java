package model2_1;

import java.awt.geom.Point2D;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A curve of some quantity against age (table AGE_CURVE, its points in AGE_TRACE), e.g. a sea
 * level or isotope curve, drawn beside a scheme. It may hang from a chronostratigraphic scheme.
 */
public class AgeCurve implements Comparable<AgeCurve> {

    private final SBdb db;
    private int curveID;
    private String title;
    private String units;
    private int schID;
    /** Points as (age, value), in age order. */
    private final List<Point2D.Double> points = new ArrayList<>();
    private AgeCurve link;

    public AgeCurve(SBdb db, int curveID, String title, String units, int schID) {
        this.db = db;
        this.curveID = curveID;
        this.title = title;
        this.units = units;
        this.schID = schID;
    }

    public int getCurveID() {
        return curveID;
    }

    public String getTitle() {
        return title;
    }

    public String getUnits() {
        return units;
    }

    public int getSchID() {
        return schID;
    }

    /** Sets the title, units and scheme (a scheme ID of 0 or less for none), stored by store(). */
    public void update(String title, String units, int schID) {
        this.title = title;
        this.units = units;
        this.schID = schID;
    }

    /** Adds a point of the curve. */
    public void addPoint(double age, double value) {
        points.add(new Point2D.Double(age, value));
        // Re-sorting after every add keeps getYoungest and getOldest on the first and last point.
        // The sort is stable, so equal ages keep their insertion order.
        Collections.sort(points, (a, b) -> Double.compare(a.x, b.x));
    }

    /** The points as (x = age, y = value), youngest first. */
    public List<Point2D.Double> getPoints() {
        return Collections.unmodifiableList(points);
    }

    public double getYoungest() {
        // An empty curve reports 0 for both its youngest and oldest age.
        return points.isEmpty() ? 0 : points.get(0).x;
    }

    public double getOldest() {
        return points.isEmpty() ? 0 : points.get(points.size() - 1).x;
    }

    public AgeCurve getLink() {
        return link;
    }

    public void setLink(AgeCurve link) {
        this.link = link;
    }

    static List<AgeCurve> loadAll(SBdb db) throws SQLException {
        Map<Integer, AgeCurve> map = new LinkedHashMap<>();
        try (Statement stmt = db.getDatabase().createStatement()) {
            try (ResultSet rs = stmt.executeQuery(db.modQuery("SELECT curve_id,title,units,sch_id FROM "
                    + db.DBTableName("AGE_CURVE") + " ORDER BY title"))) {
                while (rs.next()) {
                    map.put(rs.getInt(1), new AgeCurve(db, rs.getInt(1), rs.getString(2), rs.getString(3), rs.getInt(4)));
                }
            }
            // Trace rows for curves not loaded are skipped. Sorting is done once per curve after
            // all points are read.
            try (ResultSet rs = stmt.executeQuery(db.modQuery("SELECT curve_id,age,val FROM " + db.DBTableName("AGE_TRACE")))) {
                while (rs.next()) {
                    AgeCurve c = map.get(rs.getInt(1));
                    if (c != null) {
                        c.points.add(new Point2D.Double(rs.getDouble(2), rs.getDouble(3)));
                    }
                }
            }
        }
        for (AgeCurve c : map.values()) {
            Collections.sort(c.points, (a, b) -> Double.compare(a.x, b.x));
        }
        return new ArrayList<>(map.values());
    }

    /** A copy of this (workspace) curve for a database, not yet stored there. */
    public AgeCurve copyToDatabase(SBdb ws, SBdb dbase) {
        // ID 0 and no scheme, so store() in the target database assigns a fresh ID.
        AgeCurve c = new AgeCurve(dbase, 0, title, units, 0);
        c.points.addAll(points);
        return c;
    }

    /** Stores the curve and its points (not committed): a new curve is given its ID. */
    public void store() throws SQLException {
        // An ID of 0 or less marks a new curve. It gets an ID even when not connected, but only a
        // connected database is written.
        if (curveID <= 0) {
            curveID = IGDScheme.nextID(db, "AGE_CURVE", "curve_id", null);
            if (db.isConnected()) {
                IGDScheme.update(db, "INSERT INTO " + db.DBTableName("AGE_CURVE") + " (curve_id,title,units,sch_id) VALUES (?,?,?,?)",
                        curveID, title, units, schID > 0 ? schID : null);
            }
        } else if (db.isConnected()) {
            IGDScheme.update(db, "UPDATE " + db.DBTableName("AGE_CURVE") + " SET title=?,units=?,sch_id=? WHERE curve_id=?",
                    title, units, schID > 0 ? schID : null, curveID);
            // Old points are deleted before all current points are reinserted below.
            IGDScheme.update(db, "DELETE FROM " + db.DBTableName("AGE_TRACE") + " WHERE curve_id=?", curveID);
        }
        if (db.isConnected()) {
            for (Point2D.Double p : points) {
                IGDScheme.update(db, "INSERT INTO " + db.DBTableName("AGE_TRACE") + " (curve_id,age,val) VALUES (?,?,?)", curveID,
                        p.x, p.y);
            }
        }
    }

    @Override
    public int compareTo(AgeCurve o) {
        // String.valueOf lets a null title compare as "null" instead of throwing.
        return String.valueOf(title).compareToIgnoreCase(String.valueOf(o.title));
    }

    @Override
    public String toString() {
        return title;
    }
}
