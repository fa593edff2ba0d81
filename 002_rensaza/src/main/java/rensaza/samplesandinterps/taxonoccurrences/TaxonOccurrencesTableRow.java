/*
 * Holds the editable state of one occurrence line: four flags, an abundance code, and three
 * nullable counts. hasChanged compares the row with a stored TaxonOcc, and buildCountUpdate
 * converts it into a TaxonOccCountUpdate, treating missing counts as zero.
 */
package rensaza.samplesandinterps.taxonoccurrences;

import java.sql.SQLException;

import model2_1.TaxonOcc;
import model2_1.TaxonOccCountUpdate;

public class TaxonOccurrencesTableRow {

    boolean reworked, questionable, caved, marker;
    String subjective;
    Integer coarse, medium, fine;

    public TaxonOccurrencesTableRow(boolean reworked, boolean questionable, boolean caved, boolean marker,
            String subjective, Integer coarse, Integer medium, Integer fine) {
        this.reworked = reworked;
        this.questionable = questionable;
        this.caved = caved;
        this.marker = marker;
        this.subjective = subjective;
        this.coarse = coarse;
        this.medium = medium;
        this.fine = fine;
    }

    /**
     * A row counts as deleted when it has no non-blank code and all three counts are null; a row
     * whose counts are all 0 is not deleted.
     */
    boolean isDeleted() {
        return !hasSubjCount() && coarse == null && medium == null && fine == null;
    }

    /**
     * When exactly one side has a code, the row has changed. When both have codes, the strings are
     * compared. When neither has one, the counts are compared with null read as 0, so a null count
     * equals a stored 0.
     */
    boolean hasChanged(TaxonOcc occ) {
        if (occ.getSubAbund() != null && !occ.getSubAbund().isEmpty()) {
            if (!hasSubjCount()) {
                return true;
            }
            return !occ.getSubAbund().equals(subjective);
        } else {
            if (hasSubjCount()) {
                return true;
            }
            return getCoarseCount() != occ.getCoarse()
                    || getMediumCount() != occ.getMedium()
                    || getFineCount() != occ.getFine();
        }
    }

    TaxonOccCountUpdate buildCountUpdate(TaxonOcc occ) throws SQLException {
        return new TaxonOccCountUpdate(occ, getCoarseCount(), getMediumCount(), getFineCount(), getSubOcc());
    }

    /**
     * Trims before testing, so a code made only of spaces counts as absent.
     */
    private boolean hasSubjCount() {
        return subjective != null && !subjective.trim().isEmpty();
    }

    private int getCoarseCount() {
        return coarse == null ? 0 : coarse;
    }

    private int getMediumCount() {
        return medium == null ? 0 : medium;
    }

    private int getFineCount() {
        return fine == null ? 0 : fine;
    }

    /**
     * "+" yields null like an empty code, so the update carries no code, and the counts, null read
     * as 0, go with it.
     */
    private String getSubOcc() {
        if (subjective == null || subjective.isEmpty()) {
            return null;
        } else if ("+".equals(subjective)) {
            return null;
        } else {
            return subjective;
        }
    }
}
