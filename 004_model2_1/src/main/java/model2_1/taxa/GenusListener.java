package model2_1.taxa;

import java.util.Collection;

import model2_1.Genus;

/**
 * Told of changes of a genus it is registered with.
 */
public interface GenusListener {

    void onGenusDetailsUpdated(Genus genus);

    /**
     * Gets the species added and the species removed by one change.
     */
    void onGenusSpeciesListUpdated(Genus genus, Collection<Integer> speciesAdded, Collection<Integer> speciesRemoved);

    void onGenusDelete(Genus genus);
}
