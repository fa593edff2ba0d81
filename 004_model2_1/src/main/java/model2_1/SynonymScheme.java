package model2_1;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A synonymy scheme (SYNSCH): in each scheme a taxon may have a preferred term (SYNONYMY). A scheme read
 * into a workspace holds its synonyms (junior synonym to preferred term) in memory.
 */
public class SynonymScheme {

    private final int schID;
    private final String name;
    /**
     * getSynonyms returns this map itself, so changes made through it change the scheme. Insertion
     * order is kept.
     */
    private final Map<Taxon, Taxon> synonyms = new LinkedHashMap<>();

    public SynonymScheme(int schID, String name) {
        this.schID = schID;
        this.name = name;
    }

    public int getSchID() {
        return schID;
    }

    public String getName() {
        return name;
    }

    /**
     * The workspace scheme's synonyms: each junior synonym with its preferred term.
     */
    public Map<Taxon, Taxon> getSynonyms() {
        return synonyms;
    }

    @Override
    public String toString() {
        return name;
    }
}
