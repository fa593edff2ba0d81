package model2_1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

import util.SBException;

/** The grain sizes of a well (SBGS) in depth order; dirty once edited and not yet stored. */
public class GrainSizeList extends ArrayList<GrainSizeDepth> {

    private boolean dirty;

    public GrainSizeList() {
    }

    /** A copy, for editing or drawing. */
    public GrainSizeList(GrainSizeList from) {
        super(from);
    }

    /** Reads the well's grain sizes from the database (a workspace keeps what it holds). */
    public void load(SBdb db, int wellID) throws SQLException {
        // Without a connection the list keeps its contents and its dirty flag.
        if (!db.isConnected()) {
            return;
        }
        // The list is cleared first, so reloading does not duplicate entries.
        clear();
        String sql = "SELECT depth,grain_size FROM " + db.DBTableName("SBGS") + " WHERE well_id=? ORDER BY depth";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            p.setInt(1, wellID);
            try (ResultSet rs = p.executeQuery()) {
                while (rs.next()) {
                    add(new GrainSizeDepth(rs.getDouble(1), rs.getFloat(2)));
                }
            }
        }
        dirty = false;
    }

    public void setDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** Stores these grain sizes as the well's (replacing the stored ones; not committed). */
    public void store(Well well) throws SQLException, SBException {
        well.checkWrite();
        // Sorted before storing, so the list is in depth order even when only memory is updated.
        Collections.sort(this);
        // Database rows are replaced only for a stored well. Otherwise only the well's list in
        // memory changes.
        if (well.isStored()) {
            SBdb db = well.db;
            IGDScheme.update(db, "DELETE FROM " + db.DBTableName("SBGS") + " WHERE well_id=?", well.wellID);
            String sql = "INSERT INTO " + db.DBTableName("SBGS") + " (well_id,depth,grain_size) VALUES (?,?,?)";
            try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                for (GrainSizeDepth g : this) {
                    p.setInt(1, well.wellID);
                    p.setDouble(2, g.getDepth());
                    p.setFloat(3, g.getGrainSize());
                    p.executeUpdate();
                }
            }
        }
        // Copies into the well's own list only when this list is a copy. Clearing the well's own
        // list first would empty this one too.
        if (well.getGrainSize() != this) {
            well.getGrainSize().clear();
            well.getGrainSize().addAll(this);
        }
        dirty = false;
        well.changed(this);
    }
}
