/*
 * Represents a biostratigraphic comment as an interval between a top and a base sample of one well
 * interpretation, carrying a discipline, an analyst ID and a source besides the text held by the
 * superclass. A Builder gathers and checks the values, and the package-private constructor turns
 * it into a comment. When no base sample is given, the top sample serves as both ends. Sorting
 * keys and display both go through the text and the top sample.
 */
package model2_1;

import java.sql.SQLException;

import model2_1.api.Discipline;

import util.InvalidFieldException;
import util.status.SbugsStatus;

/**
 * A biostratigraphic comment of a well interpretation (table BCMMNTS): text of a discipline and an
 * analyst at a sample, or over a sample range.
 */
public class Biocom extends IGDInterval implements SbugsSampleObject {

    private final Discipline disc;
    private final int analyst;
    private final String source;
    int comID;

    /**
     * The base falls back to the top sample, so a comment at one sample is an interval whose top
     * and base are the same sample. The status is STORED only when a connected database is given,
     * and NOTSTORED otherwise.
     */
    Biocom(SBdb db, int wellID, int interpID, int comID, Builder b, Audit audit) {
        super(db, wellID, interpID, b.topSample, b.baseSample != null ? b.baseSample : b.topSample, b.text, audit);
        this.comID = comID;
        this.disc = b.disc;
        this.analyst = b.analyst;
        this.source = b.source;
        this.status = db != null && db.isConnected() ? SbugsStatus.STORED : SbugsStatus.NOTSTORED;
    }

    @Override
    public int getIGDType() {
        return 19;
    }

    public Discipline getDiscipline() {
        return disc;
    }

    public char getDiscID() {
        // Returns a blank in place of a discipline character when the comment has no discipline.
        return disc != null ? disc.getChar() : ' ';
    }

    /** The analyst's user ID, 0 when unknown. */
    public int getAnalyst() {
        return analyst;
    }

    /** The analyst's abbreviation, or "". */
    public String getAnalystString() throws SQLException, util.SBException {
        // The user lookup is skipped when the analyst ID is 0 or there is no database, and an
        // empty string is returned then. The lookup itself can throw SQLException or SBException.
        Userdef u = analyst != 0 && db != null ? db.getUser(analyst) : null;
        return u != null ? u.getAbr() : "";
    }

    public String getSource() {
        return source;
    }

    public String getText() {
        return comments;
    }

    /** The ID of the comment's top sample. */
    public int getTopID() {
        return sampID(topSample);
    }

    /** The sample the comment is at (its top sample). */
    public Sample getSample() {
        return topSample;
    }

    @Override
    public String getSortEntry() {
        // Sorts by the top sample's depth key first, then by the discipline character, then by the
        // text.
        return depthKey(topSample) + " " + getDiscID() + " " + comments;
    }

    @Override
    public String toString() {
        return comments;
    }

    /** The values of a comment being made or changed. */
    public static class Builder {
        final SBdb db;
        Discipline disc;
        int analyst;
        Sample topSample;
        Sample baseSample;
        String text;
        String source;

        public Builder(SBdb db, Discipline disc, int analyst, Sample topSample, String text) {
            this.db = db;
            this.disc = disc;
            this.analyst = analyst;
            this.topSample = topSample;
            this.text = text;
        }

        public static Builder copyOf(Biocom b, SBdb db) {
            // The text is copied from the inherited comments field, and the base sample from the
            // inherited base sample field.
            return new Builder(db, b.disc, b.analyst, b.topSample, b.comments).baseSample(b.baseSample).source(b.source);
        }

        public Builder baseSample(Sample baseSample) {
            this.baseSample = baseSample;
            return this;
        }

        public Builder source(String source) {
            this.source = source;
            return this;
        }

        /** Adds a line to the text. */
        public Builder appendComment(String comment) {
            // A null or empty text is replaced by the new line; otherwise the line is joined with
            // a newline, so "A" then "B" gives "A\nB".
            text = text == null || text.isEmpty() ? comment : text + "\n" + comment;
            return this;
        }

        public Discipline getDiscipline() {
            return disc;
        }

        public char getDiscID() {
            return disc != null ? disc.getChar() : ' ';
        }

        public int getAnalyst() {
            return analyst;
        }

        public Sample getTopSample() {
            return topSample;
        }

        public Sample getBaseSample() {
            // Mirrors the constructor's rule: with no base sample set, the top sample is the base.
            return baseSample != null ? baseSample : topSample;
        }

        public String getText() {
            return text;
        }

        /**
         * Checks run in the order sample, discipline, text, and the first failure is thrown. Text
         * made only of whitespace counts as empty.
         */
        void validate() throws InvalidFieldException {
            if (topSample == null) {
                throw new InvalidFieldException("A comment needs a sample.");
            }
            if (disc == null) {
                throw new InvalidFieldException("A comment needs a discipline.");
            }
            if (text == null || text.trim().isEmpty()) {
                throw new InvalidFieldException("The comment is empty.");
            }
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
