package rensaza.io.analysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

import model2_1.TaxonOcc;

/**
 * Stores and groups occurrence data in a manner suitable for export.
 *
 */
public class OccurrenceCollection {

    /*
     * Maps a combination of analysis and taxon to all occurrences of that
     * taxon in that analysis.
     */
    private final Map<OccurrenceGroup, List<TaxonOcc>> collection;
    /*
     * Maps each analysis to a list of all occurrences belonging to that summary
     * in a given analysis. 
     */
    private final Map<AnalysisOccurrenceCategory, List<TaxonOcc>> analysisTotalOccurrences;

    /*
     * Lists all analyses within the collection.
     */
    private final SortedSet<AnalysisOccurrenceCategory> analysisCategories;
    
    /*
     * List all taxa within the collection
     */
    private final SortedSet<TaxonOccurrenceCategory> taxonCategories;

    /**
     * Constructs a new empty OccurrenceCollection.
     */
    public OccurrenceCollection() {
        // Group keys are hashed; the category sets are TreeSets, so both category types must be
        // Comparable and their ordering sets the export row and column order.
        collection = new HashMap<>();
        analysisTotalOccurrences = new HashMap<>();
        analysisCategories = new TreeSet<>();
        taxonCategories = new TreeSet<>();
    }
    
    /**
     * Returns the live set, not a copy; changes by the caller alter the collection.
     */
    public SortedSet<AnalysisOccurrenceCategory> getAnalysisCategories() {
        return analysisCategories;
    }
    
    public SortedSet<TaxonOccurrenceCategory> getTaxonCategories() {
        return taxonCategories;
    }
    
    /**
     * Adds an occurrence to the collection.
     * @param analysisCategory
     * @param taxonCategory
     * @param occ 
     */
    public void addOccurrence(AnalysisOccurrenceCategory analysisCategory, TaxonOccurrenceCategory taxonCategory, 
            TaxonOcc occ) {
        OccurrenceGroup g = new OccurrenceGroup(analysisCategory, taxonCategory);
        // Registering the categories here means a category with an occurrence is always listed,
        // even when empty analyses are not added up front.
        analysisCategories.add(analysisCategory);
        taxonCategories.add(taxonCategory);
        // The first occurrence for an analysis and taxon pair creates its list; later ones append
        // in arrival order.
        if(!collection.containsKey(g)) {
            collection.put(g, new ArrayList<TaxonOcc>());
        }
        collection.get(g).add(occ);
    }
    
    public void addAnalysisCategoryToSet(AnalysisOccurrenceCategory analysisCategory) {
        analysisCategories.add(analysisCategory);
    }
    
    /**
     * Package-private, unlike addAnalysisCategoryToSet.
     */
    void addTaxonCategoryToSet(TaxonOccurrenceCategory taxonCat) {
        taxonCategories.add(taxonCat);
    }
    
    /**
     * Sets the occurrences which are summed to form a total occurrence of an 
     * analysis.
     * @param analysisCategory
     * @param occurrences 
     */
    public void setAnalysisTotalOccurrences(AnalysisOccurrenceCategory analysisCategory, List<TaxonOcc> occurrences) {
        // Replaces any list built by addAnalysisTotalOccurrences for this analysis, and keeps the
        // caller's list, not a copy.
        analysisTotalOccurrences.put(analysisCategory, occurrences);
    }
    
    /**
     * Adds an occurrence as part of the total occurrence for the
     * analysis.
     * @param analysisCategory
     * @param occurrence 
     */
    public void addAnalysisTotalOccurrences(AnalysisOccurrenceCategory analysisCategory, TaxonOcc occurrence) {
        if (!analysisTotalOccurrences.containsKey(analysisCategory)) {
            analysisTotalOccurrences.put(analysisCategory, new ArrayList<TaxonOcc>());
        }
        analysisTotalOccurrences.get(analysisCategory).add(occurrence);
    }
    
    /**
     * Returns all occurrences which make up the total occurrence for an analysis.
     * @param analysisCategory
     * @return 
     */
    public List<TaxonOcc> getAnalysisTotalOccurrences(AnalysisOccurrenceCategory analysisCategory) {
        // For an analysis with no counted occurrences a new empty list is returned; adding to it
        // does not change the collection.
        if (analysisTotalOccurrences.containsKey(analysisCategory)) {
            return analysisTotalOccurrences.get(analysisCategory);
        }
        return new ArrayList<>();
    }
    
    /**
     * Returns a list of occurrences associated with a specific analysis and taxon
     * combination.
     * @param analysisCategory
     * @param taxonCategory
     * @return 
     */
    public List<TaxonOcc> getOccurrences(AnalysisOccurrenceCategory analysisCategory, TaxonOccurrenceCategory taxonCategory) {
        // A fresh key finds the stored list because OccurrenceGroup compares by its two
        // categories, not by identity.
        OccurrenceGroup g = new OccurrenceGroup(analysisCategory, taxonCategory);
        if (collection.containsKey(g)) {
            return collection.get(g);
        }
        // An analysis and taxon pair with no occurrences gives a new empty list, never null.
        return new ArrayList<>();
    }
    
    /**
     * Represents a mapping from a combination of taxon and analysis to a list of
     * one or more taxon occurrences.
     */
    static class OccurrenceGroup {

        private TaxonOccurrenceCategory taxonCategory;
        private AnalysisOccurrenceCategory analysisCategory;
        
        public OccurrenceGroup(AnalysisOccurrenceCategory analysisCategory, TaxonOccurrenceCategory taxonCategory) {
            this.taxonCategory = taxonCategory;
            this.analysisCategory = analysisCategory;
        }

        /**
         * Hash and equality use both categories, so the categories' own equals and hashCode decide
         * which occurrences share a list.
         */
        @Override
        public int hashCode() {
            int hash = 3;
            hash = 97 * hash + Objects.hashCode(this.taxonCategory);
            hash = 97 * hash + Objects.hashCode(this.analysisCategory);
            return hash;
        }
 
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final OccurrenceGroup other = (OccurrenceGroup) obj;
            if (!Objects.equals(this.taxonCategory, other.taxonCategory)) {
                return false;
            }
            if (!Objects.equals(this.analysisCategory, other.analysisCategory)) {
                return false;
            }
            return true;
        }

        public TaxonOccurrenceCategory getTaxonCategory() {
            return taxonCategory;
        }

        public AnalysisOccurrenceCategory getAnalysisCategory() {
            return analysisCategory;
        }
        
    }
}
