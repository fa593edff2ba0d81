/*
 * Holds one core picture between two drilled depths for a well, and loads, stores and deletes its
 * COREIMAGE row together with its SBImage. load reads a well's rows in top-depth order and builds
 * each picture. store writes the picture before the row, and delete removes the row before the
 * picture, so a row only exists while its picture does.
 */
package model2_1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** A picture of the core between two drilled depths (COREIMAGE, the picture in SBIMAGE). */
public class CoreImage implements Comparable<CoreImage> {

    private final Well well;
    private final float topDepth, baseDepth;
    private final SBImage image;

    CoreImage(Well well, float topDepth, float baseDepth, SBImage image) {
        this.well = well;
        this.topDepth = topDepth;
        this.baseDepth = baseDepth;
        this.image = image;
    }

    /**
     * The rows are copied into arrays first, so the query's statement and result set are closed
     * before SBImage.load is called on the same db.
     */
    static List<CoreImage> load(Well well) throws SQLException {
        SBdb db = well.db;
        List<CoreImage> list = new ArrayList<>();
        List<float[]> rows = new ArrayList<>();
        String sql = "SELECT image_id,top_depth,base_depth FROM " + db.DBTableName("COREIMAGE") + " WHERE well_id=? ORDER BY top_depth";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            p.setInt(1, well.wellID);
            try (ResultSet rs = p.executeQuery()) {
                while (rs.next()) {
                    rows.add(new float[]{rs.getInt(1), rs.getFloat(2), rs.getFloat(3)});
                }
            }
        }
        for (float[] r : rows) {
            list.add(new CoreImage(well, r[1], r[2], SBImage.load(db, (int) r[0])));
        }
        return list;
    }

    /** Stores the picture and this row. */
    void store() throws SQLException {
        SBdb db = well.db;
        // The picture is stored first because its returned ID is the image_id this row points to.
        int imageID = image.store();
        String sql = "INSERT INTO " + db.DBTableName("COREIMAGE") + " (well_id,image_id,top_depth,base_depth) VALUES (?,?,?,?)";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            p.setInt(1, well.wellID);
            p.setInt(2, imageID);
            p.setFloat(3, topDepth);
            p.setFloat(4, baseDepth);
            p.executeUpdate();
        }
    }

    /** Deletes this row and its picture. */
    void delete() throws SQLException {
        // The row is found by well and picture ID, so it needs the picture's stored ID; the
        // picture is deleted after the row that refers to it.
        SBdb db = well.db;
        String sql = "DELETE FROM " + db.DBTableName("COREIMAGE") + " WHERE well_id=? AND image_id=?";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            p.setInt(1, well.wellID);
            p.setInt(2, image.getID());
            p.executeUpdate();
        }
        image.delete();
    }

    public float getTopDepth() {
        return topDepth;
    }

    public float getBaseDepth() {
        return baseDepth;
    }

    public SBImage getImage() {
        return image;
    }

    /**
     * Orders by top depth only, the same order load reads them in.
     */
    @Override
    public int compareTo(CoreImage o) {
        return Float.compare(topDepth, o.topDepth);
    }
}
