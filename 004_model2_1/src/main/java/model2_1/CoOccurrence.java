package model2_1;

/**
 * Occurrences of two taxa in the same analysis (e.g. a donor and a target taxon to be merged).
 */
public class CoOccurrence {

    public final TaxonOcc donor;
    public final TaxonOcc target;
    private final String text;

    /**
     * @param text where the two occur: well, sample and analyst
     */
    public CoOccurrence(String text, TaxonOcc donor, TaxonOcc target) {
        // toString returns this text, so a list of co-occurrences shows where each pair occurs.
        this.text = text;
        this.donor = donor;
        this.target = target;
    }

    @Override
    public String toString() {
        return text;
    }
}
