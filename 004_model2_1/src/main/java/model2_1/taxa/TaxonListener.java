package model2_1.taxa;

import model2_1.Taxon;

/**
 * Told of changes of a taxon it is registered with.
 */
public interface TaxonListener {

    void onTaxonDetailsUpdated(Taxon taxon);

    /**
     * Told when the taxon it is registered with is deleted.
     */
    void onTaxonDelete(Taxon taxon);
}
