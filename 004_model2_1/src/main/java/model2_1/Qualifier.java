package model2_1;

import java.util.ArrayList;
import java.util.List;

/**
 * The qualifiers (none, one or more) in one qualifier field of a taxon name; the field index is 0 to 7:
 * genus before/after, sub-genus before/after, species before/after, sub-species before/after.
 */
public class Qualifier {

    private final int index;
    private final List<TaxonQual> quals = new ArrayList<>();

    public Qualifier(int index) {
        this.index = index;
    }

    public Qualifier(int index, TaxonQual qual) {
        this(index);
        addQual(qual);
    }

    /**
     * The qualifier field as stored, e.g. "? gr.".
     */
    static Qualifier parse(int index, String text) {
        Qualifier q = new Qualifier(index);
        if (text != null) {
            // Words are split on any run of whitespace. Words that TaxonQual.parse does not know
            // are dropped without error.
            for (String word : text.trim().split("\\s+")) {
                TaxonQual tq = TaxonQual.parse(word);
                if (tq != null) {
                    q.addQual(tq);
                }
            }
        }
        return q;
    }

    /**
     * Adds a qualifier allowed in the field and not there yet; false if it is not.
     */
    public boolean addQual(TaxonQual qual) {
        // Null, qualifiers not allowed for this field, and repeats are refused. Adding order is
        // kept and shows in toString.
        if (qual == null || !qual.use(index) || quals.contains(qual)) {
            return false;
        }
        quals.add(qual);
        return true;
    }

    public boolean hasQual(TaxonQual qual) {
        return quals.contains(qual);
    }

    public boolean hasQuals() {
        return !quals.isEmpty();
    }

    /**
     * The one qualifier of the field, or null if it has none or several.
     */
    public TaxonQual getSingle() {
        return quals.size() == 1 ? quals.get(0) : null;
    }

    public Qualifier copy() {
        Qualifier q = new Qualifier(index);
        q.quals.addAll(quals);
        return q;
    }

    @Override
    public boolean equals(Object o) {
        // Order does not matter. With no repeats allowed, equal size plus containsAll means the
        // same set.
        return o instanceof Qualifier && ((Qualifier) o).index == index && ((Qualifier) o).quals.size() == quals.size()
                && ((Qualifier) o).quals.containsAll(quals);
    }

    @Override
    public int hashCode() {
        // The hash is a sum, so it does not depend on order, matching equals. For index 2 and
        // ordinals 1 and 3 it is 2 + 31 + 93 = 126.
        int h = index;
        for (TaxonQual q : quals) {
            h += 31 * q.ordinal();
        }
        return h;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (TaxonQual q : quals) {
            // Qualifiers are joined by single spaces, with no leading space.
            sb.append(sb.length() > 0 ? " " : "").append(q);
        }
        return sb.toString();
    }
}
