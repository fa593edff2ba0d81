/*
 * Keeps a well's seismic markers in a list that load fills from WELLSMARK in depth order and add
 * re-sorts after each insertion. add and delete run well.checkWrite, then change the WELLSMARK
 * rows only when the well is stored, and only then update the list. After a change they notify
 * this object's observers and then the well, passing the marker.
 */
package model2_1;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.SBException;
import util.SBObservable;

/** The seismic markers of a well (WELLSMARK), in depth order. */
public class Markers extends SBObservable {

    /**
     * May be null; add then skips the write check and storage, but load and delete dereference it
     * and need a well.
     */
    private final Well well;
    private final List<SeismicMarker> list = new ArrayList<>();

    /** Markers of a well; a null well holds markers that are only shown (chart templates). */
    public Markers(Well well) {
        this.well = well;
    }

    void load() throws SQLException {
        SBdb db = well.db;
        // Clearing first makes a repeated load replace the list rather than append to it.
        list.clear();
        String sql = "SELECT depth,name,colour FROM " + db.DBTableName("WELLSMARK") + " WHERE well_id=? ORDER BY depth";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            p.setInt(1, well.wellID);
            try (ResultSet rs = p.executeQuery()) {
                while (rs.next()) {
                    // The colour column holds the int from Color.getRGB; new Color(int) reads its
                    // RGB bits and makes the colour opaque.
                    SeismicMarker m = new SeismicMarker(rs.getDouble(1), rs.getString(2), new Color(rs.getInt(3)));
                    m.status = SeismicMarker.STORED;
                    list.add(m);
                }
            }
        }
    }

    public List<SeismicMarker> getList() {
        // A read-only view, so changes go through add and delete, which notify observers.
        return Collections.unmodifiableList(list);
    }

    /** Adds a marker (stored for a database well; not committed); names are unique in a well. */
    public void add(SeismicMarker marker) throws SBException {
        // The duplicate check runs before any write, so a rejected name leaves the database
        // unchanged; case is ignored, so "Top" clashes with "TOP".
        for (SeismicMarker m : list) {
            if (m.getName().equalsIgnoreCase(marker.getName())) {
                throw new SBException("The well already has a marker " + m.getName());
            }
        }
        if (well != null) {
            try {
                well.checkWrite();
            } catch (SQLException e) {
                // Wrapped so that add declares only SBException.
                throw new SBException(e.getMessage(), e);
            }
            if (well.isStored()) {
                SBdb db = well.db;
                String sql = "INSERT INTO " + db.DBTableName("WELLSMARK") + " (well_id,depth,name,colour) VALUES (?,?,?,?)";
                try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                    p.setInt(1, well.wellID);
                    p.setDouble(2, marker.getDepth());
                    p.setString(3, marker.getName());
                    p.setInt(4, marker.getColour().getRGB());
                    p.executeUpdate();
                } catch (SQLException e) {
                    throw new SBException("Error storing marker " + marker + ": " + e.getMessage(), e);
                }
                // Set only after the insert succeeded; a marker of an unstored well keeps its
                // status.
                marker.status = SeismicMarker.STORED;
            }
        }
        list.add(marker);
        // Sorting again after appending keeps the list ordered without finding the insertion
        // point.
        Collections.sort(list);
        setChanged();
        notifyObservers(marker);
        if (well != null) {
            well.changed(marker);
        }
    }

    /** Deletes a marker (from the database too; not committed). */
    public void delete(SeismicMarker marker) throws SQLException, SBException {
        well.checkWrite();
        if (well.isStored()) {
            SBdb db = well.db;
            String sql = "DELETE FROM " + db.DBTableName("WELLSMARK") + " WHERE well_id=? AND name=?";
            try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                p.setInt(1, well.wellID);
                p.setString(2, marker.getName());
                p.executeUpdate();
            }
        }
        list.remove(marker);
        setChanged();
        notifyObservers(marker);
        well.changed(marker);
    }
}
