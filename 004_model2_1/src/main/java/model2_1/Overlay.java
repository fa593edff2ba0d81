package model2_1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import util.SBObservable;

/**
 * A grid of taxa laid out like a picking tray, for counting by clicking cells (OVERLAY row, its
 * cells the OVERLAYMBR rows). Cells can be selected; observers are told of selection changes.
 */
public class Overlay extends SBObservable {

    private final SBdb db;
    private final int overlayID;
    private String name;
    private int rows;
    private int cols;
    private int[][] specIDs;
    private boolean[][] selection;

    private Overlay(SBdb db, int overlayID, String name, int rows, int cols) {
        this.db = db;
        this.overlayID = overlayID;
        this.name = name;
        this.rows = rows;
        this.cols = cols;
        // Cells hold a taxon ID, with 0 for an empty cell; the selection has the same rows x cols
        // shape.
        this.specIDs = new int[rows][cols];
        this.selection = new boolean[rows][cols];
    }

    /** All overlays, in name order, without their cells (see load). */
    public static List<Overlay> getOverlays(SBdb db) throws SQLException {
        List<Overlay> list = new ArrayList<>();
        String sql = "SELECT overlay_id,name,nrows,ncols FROM " + db.DBTableName("OVERLAY") + " ORDER BY name";
        try (Statement stmt = db.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(db.modQuery(sql))) {
            while (rs.next()) {
                list.add(new Overlay(db, rs.getInt("overlay_id"), rs.getString("name"), rs.getInt("nrows"),
                        rs.getInt("ncols")));
            }
        }
        return list;
    }

    /** Stores a new empty overlay (not committed). */
    public static Overlay insert(SBdb db, String name, int rows, int cols) throws SQLException {
        // The ID comes from nextControl before the row is inserted, so the object and its row
        // share it.
        Overlay overlay = new Overlay(db, db.nextControl("OVERLAY", "overlay_id"), name, rows, cols);
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery("INSERT INTO " + db.DBTableName("OVERLAY")
                + " (overlay_id,name,nrows,ncols) VALUES (?,?,?,?)"))) {
            pStmt.setInt(1, overlay.overlayID);
            pStmt.setString(2, name);
            pStmt.setInt(3, rows);
            pStmt.setInt(4, cols);
            pStmt.executeUpdate();
        }
        return overlay;
    }

    /**
     * Renames and resizes the overlay (not committed); cells outside the new size are dropped and
     * the selection is cleared.
     */
    public void update(String name, int rows, int cols) throws SQLException {
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery("UPDATE " + db.DBTableName("OVERLAY")
                + " SET name=?,nrows=?,ncols=? WHERE overlay_id=?"))) {
            pStmt.setString(1, name);
            pStmt.setInt(2, rows);
            pStmt.setInt(3, cols);
            pStmt.setInt(4, overlayID);
            pStmt.executeUpdate();
        }
        // Drops the cells outside the new size. Indices are zero-based, so shrinking 5x4 to 3x4
        // deletes rows 3 and 4.
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery("DELETE FROM " + db.DBTableName("OVERLAYMBR")
                + " WHERE overlay_id=? AND (row_no>=? OR col_no>=?)"))) {
            pStmt.setInt(1, overlayID);
            pStmt.setInt(2, rows);
            pStmt.setInt(3, cols);
            pStmt.executeUpdate();
        }
        this.name = name;
        this.rows = rows;
        this.cols = cols;
        // Rebuilds both arrays at the new size, which also clears the selection.
        load();
    }

    /** Reads the taxa of the cells; the selection is cleared. */
    public void load() throws SQLException {
        specIDs = new int[rows][cols];
        selection = new boolean[rows][cols];
        String sql = "SELECT row_no,col_no,spec_id FROM " + db.DBTableName("OVERLAYMBR") + " WHERE overlay_id=?";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setInt(1, overlayID);
            try (ResultSet rs = pStmt.executeQuery()) {
                while (rs.next()) {
                    int row = rs.getInt("row_no");
                    int col = rs.getInt("col_no");
                    // Skips stored cells outside the grid instead of indexing past the arrays.
                    if (row < rows && col < cols) {
                        specIDs[row][col] = rs.getInt("spec_id");
                    }
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    public int getRows() {
        return rows;
    }

    public int getCols() {
        return cols;
    }

    /** The taxon ID of a cell; 0 for an empty cell. */
    public int getSpecID(int row, int col) {
        return specIDs[row][col];
    }

    /** The taxon of a cell, or null for an empty cell. */
    public Taxon getTaxon(int row, int col) throws SQLException {
        // Any ID of 0 or below counts as an empty cell.
        return specIDs[row][col] > 0 ? db.getTaxon(specIDs[row][col]) : null;
    }

    /** Puts a taxon (ID 0: none) in a cell and stores the cell (not committed). */
    public void setSpecID(int row, int col, int specID) throws SQLException {
        // The old cell row is deleted before the insert, so a cell has at most one row. An ID of 0
        // or below leaves the cell empty.
        String sql = "DELETE FROM " + db.DBTableName("OVERLAYMBR") + " WHERE overlay_id=? AND row_no=? AND col_no=?";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setInt(1, overlayID);
            pStmt.setInt(2, row);
            pStmt.setInt(3, col);
            pStmt.executeUpdate();
        }
        if (specID > 0) {
            sql = "INSERT INTO " + db.DBTableName("OVERLAYMBR") + " (overlay_id,row_no,col_no,spec_id) VALUES (?,?,?,?)";
            try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                pStmt.setInt(1, overlayID);
                pStmt.setInt(2, row);
                pStmt.setInt(3, col);
                pStmt.setInt(4, specID);
                pStmt.executeUpdate();
            }
        }
        // The array changes only after both statements succeed. On an SQLException it keeps its
        // old value.
        specIDs[row][col] = specID;
    }

    /** Deletes the overlay and its cells (not committed). */
    public void delete() throws SQLException {
        // Cells go first, then the overlay row, so no cell row outlives its overlay.
        for (String table : new String[]{"OVERLAYMBR", "OVERLAY"}) {
            try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery("DELETE FROM " + db.DBTableName(table)
                    + " WHERE overlay_id=?"))) {
                pStmt.setInt(1, overlayID);
                pStmt.executeUpdate();
            }
        }
    }

    public boolean getSelection(int row, int col) {
        return selection[row][col];
    }

    public void setSelection(int row, int col, boolean selected) {
        selection[row][col] = selected;
    }

    public void clearSelection() {
        // Allocates a new array. An array got earlier from setSelectionArray is no longer used.
        selection = new boolean[rows][cols];
    }

    public boolean[][] getSelectionArrayCopy() {
        // Each row is cloned so that callers cannot change the live selection through the copy.
        boolean[][] copy = new boolean[rows][];
        for (int r = 0; r < rows; r++) {
            copy[r] = selection[r].clone();
        }
        return copy;
    }

    public void setSelectionArray(boolean[][] selection) {
        // Keeps the caller's array itself, not a copy. It must be rows x cols, or getSelection may
        // go out of bounds.
        this.selection = selection;
    }

    /** Tells the observers that the overlay (its selection) changed. */
    @Override
    public void notifyObservers(Object arg) {
        // Marks the overlay changed before passing the call on, so that each call counts as a
        // change.
        setChanged();
        super.notifyObservers(arg);
    }

    @Override
    public String toString() {
        return name;
    }
}
