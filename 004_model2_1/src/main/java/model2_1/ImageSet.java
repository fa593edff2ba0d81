package model2_1;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import util.SBException;

/**
 * An ordered set of images, e.g. of one taxon occurrence (IMAGE_SET row, its images the
 * IMAGE_SETMBR rows in image_no order). Images inserted or removed change the set in memory; store
 * writes the changes. Until then clearImages drops the images added and restoreDeletedImages
 * brings the removed ones back.
 */
public class ImageSet {

    private final SBdb db;
    private int imageSetID;
    /**
     * Only the loading constructor sets this. New and copied sets keep false.
     */
    private boolean unreferenced;
    private final List<SBImage> images = new ArrayList<>();
    private final List<SBImage> added = new ArrayList<>();
    private final List<SBImage> deleted = new ArrayList<>();

    /** A new, empty set. */
    public ImageSet(SBdb db) {
        this.db = db;
    }

    /** The stored set with this ID, or a new empty set for 0. */
    public ImageSet(SBdb db, int imageSetID) throws SQLException, SBException {
        // An ID of 0 or below leaves a new, empty set.
        this(db);
        if (imageSetID > 0) {
            this.imageSetID = imageSetID;
            String sql = "SELECT image_id FROM " + db.DBTableName("IMAGE_SETMBR") + " WHERE image_set_id=? ORDER BY image_no";
            // The IDs are gathered first, so the statement is closed before any image is loaded.
            List<Integer> ids = new ArrayList<>();
            try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                pStmt.setInt(1, imageSetID);
                try (ResultSet rs = pStmt.executeQuery()) {
                    while (rs.next()) {
                        ids.add(rs.getInt(1));
                    }
                }
            }
            for (int id : ids) {
                SBImage image = SBImage.load(db, id);
                // One missing image fails the whole load rather than leaving a gap.
                if (image == null) {
                    throw new SBException("Image " + id + " of image set " + imageSetID + " not found");
                }
                images.add(image);
            }
            sql = "SELECT count(*) FROM " + db.DBTableName("TAXONOCC") + " WHERE image_set_id=?";
            try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                pStmt.setInt(1, imageSetID);
                try (ResultSet rs = pStmt.executeQuery()) {
                    // An empty count result leaves the set counted as referenced.
                    unreferenced = rs.next() && rs.getInt(1) == 0;
                }
            }
        }
    }

    /** A copy of another database's (or workspace's) set for db, to be stored there. */
    public ImageSet(SBdb db, ImageSet set) {
        this(db);
        // Every copy is marked as added and the set ID stays 0, so store writes a new set and new
        // images.
        for (SBImage image : set.images) {
            SBImage copy = new SBImage(db, image);
            images.add(copy);
            added.add(copy);
        }
    }

    /**
     * Deletes the stored set and its images (not committed); the set becomes new and empty. A set
     * that a taxon occurrence refers to is not deleted.
     */
    public void delete() throws SQLException, SBException {
        // A set that was never stored is only cleared in memory.
        if (imageSetID > 0) {
            String sql = "SELECT count(*) FROM " + db.DBTableName("TAXONOCC") + " WHERE image_set_id=?";
            try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                pStmt.setInt(1, imageSetID);
                try (ResultSet rs = pStmt.executeQuery()) {
                    if (rs.next() && rs.getInt(1) > 0) {
                        throw new SBException("Image set " + imageSetID + " is used by an occurrence");
                    }
                }
            }
            // Images with ID 0 were never stored, so there is nothing to delete for them.
            for (SBImage image : images) {
                if (image.getID() > 0) {
                    image.delete();
                }
            }
            // Removed images are held only when they had been stored, since removeImage forgets
            // unstored ones.
            for (SBImage image : deleted) {
                image.delete();
            }
            // Member rows are deleted before the set row they belong to.
            for (String table : new String[]{"IMAGE_SETMBR", "IMAGE_SET"}) {
                sql = "DELETE FROM " + db.DBTableName(table) + " WHERE image_set_id=?";
                try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                    pStmt.setInt(1, imageSetID);
                    pStmt.executeUpdate();
                }
            }
            imageSetID = 0;
        }
        images.clear();
        added.clear();
        deleted.clear();
    }

    /** The set's ID; 0 until it is stored. */
    public int getID() {
        return imageSetID;
    }

    /** Whether the set was stored when read but no taxon occurrence referred to it. */
    public boolean isUnreferenced() {
        return unreferenced;
    }

    public int getSize() {
        return images.size();
    }

    /** The image at a zero-based index, or null beyond the end. */
    public SBImage getImage(int i) {
        return i >= 0 && i < images.size() ? images.get(i) : null;
    }

    /** Inserts an image at a zero-based index (at most the end) and returns that index. */
    public int insert(int i, SBImage image) {
        // The index is clamped, e.g. -3 becomes 0, and 10 on a four-image set becomes 4.
        int index = Math.max(0, Math.min(i, images.size()));
        images.add(index, image);
        added.add(image);
        return index;
    }

    /** Removes the image at a zero-based index; store deletes it. */
    public void removeImage(int i) {
        // An index out of range throws here.
        SBImage image = images.remove(i);
        // An image added since the last store is simply forgotten. A stored one is kept so that
        // store deletes it.
        if (!added.remove(image)) {
            deleted.add(image);
        }
    }

    public boolean hasDeletedImages() {
        return !deleted.isEmpty();
    }

    /** Puts the removed images back, at the end. */
    public void restoreDeletedImages() {
        images.addAll(deleted);
        deleted.clear();
    }

    /** Drops the images added since the last store and releases the pictures read into memory. */
    public void clearImages() {
        // This removes every entry equal to an added image.
        images.removeAll(added);
        added.clear();
        for (SBImage image : images) {
            image.clear();
        }
    }

    /**
     * Writes the set (not committed): new images and the set row, the order of its images, and
     * deletes the removed ones. An emptied set's row is deleted and its ID becomes 0.
     */
    public void store() throws SQLException, SBException, IOException {
        // Without a connection nothing is written, and the added and deleted lists are kept.
        if (!db.isConnected()) {
            return;
        }
        // A set row is made only when there are images, so an empty new set never gets a row.
        if (imageSetID == 0 && !images.isEmpty()) {
            imageSetID = db.nextControl("IMAGE_SET", "image_set_id");
            String sql = "INSERT INTO " + db.DBTableName("IMAGE_SET") + " (image_set_id) VALUES (?)";
            try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                pStmt.setInt(1, imageSetID);
                pStmt.executeUpdate();
            }
        }
        if (imageSetID == 0) {
            return;
        }
        // All member rows are rewritten, so image_no always follows the list order, 1-based.
        String sql = "DELETE FROM " + db.DBTableName("IMAGE_SETMBR") + " WHERE image_set_id=?";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setInt(1, imageSetID);
            pStmt.executeUpdate();
        }
        for (SBImage image : deleted) {
            image.delete();
        }
        deleted.clear();
        sql = "INSERT INTO " + db.DBTableName("IMAGE_SETMBR") + " (image_set_id,image_id,image_no) VALUES (?,?,?)";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            for (int i = 0; i < images.size(); i++) {
                pStmt.setInt(1, imageSetID);
                // Storing an image gives its ID, and new images are written at this point.
                pStmt.setInt(2, images.get(i).store());
                pStmt.setInt(3, i + 1);
                pStmt.executeUpdate();
            }
        }
        added.clear();
        // The member rows are already gone, so only the set row is left to delete.
        if (images.isEmpty()) {
            sql = "DELETE FROM " + db.DBTableName("IMAGE_SET") + " WHERE image_set_id=?";
            try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                pStmt.setInt(1, imageSetID);
                pStmt.executeUpdate();
            }
            imageSetID = 0;
        }
    }
}
