package rensaza.io.analysis;

import java.util.Objects;

/**
 * A column of exported occurrence data: a taxon (or group, or total) with its category,
 * alpha code and the set and groups it is named by. Categories sort by their sort order, then name.
 */
public class TaxonOccurrenceCategory implements Comparable<TaxonOccurrenceCategory> {

    private final String name, catMnem, alphaCode, setName, group;
    private final int sortOrder;

    public TaxonOccurrenceCategory(String name, String catMnem, String alphaCode, String setName, String group, int sortOrder) {
        this.name = name;
        this.catMnem = catMnem;
        this.alphaCode = alphaCode;
        this.setName = setName;
        this.group = group;
        this.sortOrder = sortOrder;
    }

    public String getName() {
        return name;
    }

    public String getCatMnem() {
        return catMnem;
    }

    @Override
    public int compareTo(TaxonOccurrenceCategory o) {
        // Lower sort order comes first. Within one order, categories sort by name, and a null name
        // compares as "null".
        int c = Integer.compare(sortOrder, o.sortOrder);
        return c != 0 ? c : String.valueOf(name).compareTo(String.valueOf(o.name));
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TaxonOccurrenceCategory)) {
            return false;
        }
        TaxonOccurrenceCategory o = (TaxonOccurrenceCategory) obj;
        // compareTo can return 0 for categories this method finds unequal, for example the same
        // name and order in different sets. A TreeSet or TreeMap keyed on them keeps only one.
        return compareTo(o) == 0 && Objects.equals(catMnem, o.catMnem) && Objects.equals(alphaCode, o.alphaCode)
                && Objects.equals(setName, o.setName) && Objects.equals(group, o.group);
    }

    @Override
    public int hashCode() {
        // Name and sort order are both compared by equals, so equal categories hash alike.
        return Objects.hash(name, sortOrder);
    }
}
