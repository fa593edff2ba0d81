/*
 * Holds the qualifiers, accessories and stringers placed at single depths in a well, stored in
 * table SBQLITH with depth, lithology code, x position and alignment. Builder is the checked way
 * to make a new one: it rejects a main or null lithology and clamps the x position to 0-100. load
 * reads a well's rows in depth order and marks them STORED; store inserts a row, and delete
 * removes one by well, depth and lithology code, so several qualifiers may share a depth if their
 * lithologies differ.
 */
package model2_1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import util.SBException;

/**
 * A qualifier, accessory or stringer of interpreted lithology at a depth (SBQLITH). Its x
 * position is the percent across the lithology column of a qualifier or accessory symbol, or a
 * stringer's width in percent, which is aligned left, centre or right.
 */
public class LithQualifier extends LithBase {

    /** How a stringer is aligned in the column. */
    public enum AlignmentType {
        LEFT('L'), CENTRE('C'), RIGHT('R');

        private final char code;

        AlignmentType(char code) {
            this.code = code;
        }

        /**
         * The match ignores case and falls back to LEFT, so 'r' gives RIGHT and 'x' gives LEFT.
         */
        static AlignmentType get(char code) {
            for (AlignmentType t : values()) {
                if (t.code == Character.toUpperCase(code)) {
                    return t;
                }
            }
            return LEFT;
        }
    }

    /** A new qualifier at a depth. */
    public static class Builder {
        private final double depth;
        private final Lithology qual;
        /**
         * 50 places the symbol in the middle of the column unless xPos is called.
         */
        private float xPos = 50f;

        public Builder(SBdb db, double depth, Lithology qual) {
            this.depth = depth;
            this.qual = qual;
        }

        public Builder xPos(float xPos) {
            this.xPos = xPos;
            return this;
        }

        LithQualifier build(Well well) throws SBException {
            // Only non-main lithologies (component type other than 'N') may become qualifiers.
            if (qual == null || !qual.isQual()) {
                throw new SBException("Not a qualifier: " + qual);
            }
            LithQualifier q = new LithQualifier(well.db);
            q.setTopDepth(depth);
            q.setLithology(qual);
            // Clamps the position into 0-100, so 120 becomes 100 and -5 becomes 0.
            q.setXpos(Math.max(0, Math.min(100, xPos)));
            return q;
        }
    }

    private float xpos = 50f;
    /**
     * 'C' is also what load uses for a null or empty alignment column.
     */
    private char alignment = 'C';

    /** An empty qualifier of database (or workspace) db. */
    public LithQualifier(SBdb db) {
        // Starts at depth 0 with no lithology; callers set both afterwards, as build and load do.
        super(0, null);
    }

    static List<LithQualifier> load(Well well) throws SQLException, SBException {
        SBdb db = well.db;
        List<LithQualifier> list = new ArrayList<>();
        String sql = "SELECT depth,lith_id,xpos,alignment FROM " + db.DBTableName("SBQLITH") + " WHERE well_id=? ORDER BY depth";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            p.setInt(1, well.wellID);
            try (ResultSet rs = p.executeQuery()) {
                while (rs.next()) {
                    LithQualifier q = new LithQualifier(db);
                    q.topDepth = rs.getDouble(1);
                    q.lithology = db.getLithdesc().getLithology(rs.getInt(2));
                    q.xpos = rs.getFloat(3);
                    // Keeps the stored first character as it is, so a lowercase 'c' stays 'c' in
                    // getAlignment, while getAlignmentType still reads it as CENTRE.
                    q.alignment = rs.getString(4) == null || rs.getString(4).isEmpty() ? 'C' : rs.getString(4).charAt(0);
                    q.status = STORED;
                    list.add(q);
                }
            }
        }
        return list;
    }

    /** 'Q' qualifier, 'A' accessory or 'S' stringer. */
    public char getType() {
        // With no lithology the type is 'Q', and component code 'Y' is also reported as 'Q'; any
        // other code, such as 'A' or 'S', is returned unchanged.
        return lithology == null ? 'Q' : lithology.getCmp() == 'Y' ? 'Q' : lithology.getCmp();
    }

    public float getXpos() {
        return xpos;
    }

    public void setXpos(float xpos) {
        this.xpos = xpos;
    }

    /** 'L', 'C' or 'R'. */
    public char getAlignment() {
        return alignment;
    }

    public void setAlignment(char alignment) {
        // Normalises through AlignmentType, so 'r' is stored as 'R' and an unknown character as
        // 'L'.
        this.alignment = AlignmentType.get(alignment).code;
    }

    public AlignmentType getAlignmentType() {
        return AlignmentType.get(alignment);
    }

    public String getAlignmentString() {
        // Any alignment that is not CENTRE or RIGHT reads as "Left", in line with AlignmentType's
        // fallback.
        switch (getAlignmentType()) {
            case CENTRE:
                return "Centre";
            case RIGHT:
                return "Right";
            default:
                return "Left";
        }
    }

    @Override
    void store(Well well) throws SQLException {
        SBdb db = well.db;
        String sql = "INSERT INTO " + db.DBTableName("SBQLITH") + " (well_id,depth,lith_id,xpos,alignment," + Audit.sqlFieldString()
                + ") VALUES (?,?,?,?,?," + Audit.INSERT_PARAMS + ")";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            p.setInt(1, well.wellID);
            p.setDouble(2, topDepth);
            p.setInt(3, lithology.getLithID());
            p.setFloat(4, xpos);
            p.setString(5, "" + alignment);
            // The audit values start at parameter 6, after the five qualifier columns.
            new Audit().setInsert(db, p, 6);
            p.executeUpdate();
        }
        status = STORED;
    }

    @Override
    void delete(Well well) throws SQLException {
        SBdb db = well.db;
        // The lithology code is part of the key, so only the row of this qualifier goes, even when
        // others share its depth.
        String sql = "DELETE FROM " + db.DBTableName("SBQLITH") + " WHERE well_id=? AND depth=? AND lith_id=?";
        try (PreparedStatement p = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            p.setInt(1, well.wellID);
            p.setDouble(2, topDepth);
            p.setInt(3, lithology.getLithID());
            p.executeUpdate();
        }
    }

    @Override
    LithBase copy() {
        // Position and alignment are copied but status is not, so the copy is NOTSTORED and gets
        // its own row when stored.
        LithQualifier q = new LithQualifier(null);
        q.topDepth = topDepth;
        q.lithology = lithology;
        q.xpos = xpos;
        q.alignment = alignment;
        return q;
    }
}
