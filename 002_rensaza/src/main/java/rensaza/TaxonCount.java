package rensaza;

import model2_1.Taxon;

/* internal class for tracking number of occurrences in wells per taxon */
class TaxonCount {
    /**
     * Holds running counts for one taxon. The filter fields below restrict which occurrences are
     * counted.
     */
    Taxon taxon;

    int nOccs;

    int nSpecTypeOccs;

    /** if set, count occurrences only with this specimen type */
    Object targetSpecType = "";

    /** if set, count occurrences only of this type */
    Taxon.OccType occType = null;

    /** if set, count occurrences only recorded in samples with this specType */
    int specType = -1;

    TaxonCount(Taxon taxon, int nOccs, int nSpecTypeOccs) {
        this.taxon = taxon;
        this.nOccs = nOccs;
        this.nSpecTypeOccs = nSpecTypeOccs;
    }
}
