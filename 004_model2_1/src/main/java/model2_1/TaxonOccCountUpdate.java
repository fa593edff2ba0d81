package model2_1;

/**
 * New counts (coarse, medium, fine) or a new abundance for an occurrence, to be stored by
 * {@link Smpdtl#updateOcc}.
 */
public class TaxonOccCountUpdate {

    private final TaxonOcc original;
    private final int coarse;
    private final int medium;
    private final int fine;
    private final String abund;

    public TaxonOccCountUpdate(TaxonOcc original, int coarse, int medium, int fine, String abund) {
        this.original = original;
        this.coarse = coarse;
        this.medium = medium;
        this.fine = fine;
        this.abund = abund;
    }

    /**
     * The occurrence as it was before the update; the new counts and abundance are held alongside
     * it, not written into it.
     */
    public TaxonOcc getOriginal() {
        return original;
    }

    public int getCoarse() {
        return coarse;
    }

    public int getMedium() {
        return medium;
    }

    public int getFine() {
        return fine;
    }

    public String getAbund() {
        return abund;
    }
}
