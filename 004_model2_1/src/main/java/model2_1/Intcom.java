/*
 * Holds one interpretation comment of a well: free text against a depth interval of one column
 * type, built from a Builder whose base depth equals its top until baseDepth is called. The
 * constructor passes the text to IGDInterval and marks the comment stored only when a database is
 * given and connected. Sort entries order comments by top depth, then base depth, type and text.
 */
package model2_1;

import util.status.SbugsStatus;

/**
 * An interpretation comment of a well (table INTCMMNTS): free text against a depth interval of
 * one interpretation type's column (2, 3, 4, 5, 10, 26).
 */
public class Intcom extends IGDInterval {

    private final int igdType;
    private final double topDepth;
    private final double baseDepth;
    int comID;

    Intcom(SBdb db, int wellID, int interpID, int comID, Builder b, Audit audit) {
        super(db, wellID, interpID, null, null, b.comments, audit);
        this.comID = comID;
        this.igdType = b.igdType;
        this.topDepth = b.topDepth;
        this.baseDepth = b.baseDepth;
        this.status = db != null && db.isConnected() ? SbugsStatus.STORED : SbugsStatus.NOTSTORED;
    }

    @Override
    public int getIGDType() {
        return igdType;
    }

    /** Top depth, metres. */
    public double getTopDepth() {
        return topDepth;
    }

    public double getBaseDepth() {
        return baseDepth;
    }

    @Override
    public String getSortEntry() {
        // Adding 100000 keeps depths above -100000 positive, so the zero-padded fixed-width text
        // sorts in numeric order; e.g. a top of 25.5 becomes "00100025.500".
        return String.format("%012.3f %012.3f %d %s", topDepth + 100000, baseDepth + 100000, igdType, comments);
    }

    @Override
    public String toString() {
        return comments;
    }

    /** The values of a comment being made. */
    public static class Builder {
        final SBdb db;
        final int igdType;
        double topDepth;
        double baseDepth;
        String comments;

        public Builder(SBdb db, int igdType, double topDepth) {
            this.db = db;
            this.igdType = igdType;
            this.topDepth = topDepth;
            // With no call to baseDepth, the comment covers a single depth.
            this.baseDepth = topDepth;
        }

        public Builder baseDepth(double baseDepth) {
            this.baseDepth = baseDepth;
            return this;
        }

        public Builder comments(String comments) {
            this.comments = comments;
            return this;
        }

        public int getIGDType() {
            return igdType;
        }

        public double getTopDepth() {
            return topDepth;
        }

        public double getBaseDepth() {
            return baseDepth;
        }

        public String getComments() {
            return comments;
        }

        @Override
        public String toString() {
            return comments;
        }
    }
}
