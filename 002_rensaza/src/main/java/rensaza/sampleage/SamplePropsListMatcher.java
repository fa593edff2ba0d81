package rensaza.sampleage;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model2_1.ISampleProps;

public class SamplePropsListMatcher {

    private final SamplePropsMatcher matcher = new SamplePropsMatcher();

    /**
     * Compare two ISampleProps lists, and compile a list of map entries
     * showing which pairs of samples from each list are considered to be
     * equivalent. Each LHS item is paired with the first still unused
     * matching RHS item (or null). RHS items left unmatched are added
     * with a null key.
     *
     * @param LHS
     * @param RHS
     * @return List by Map Entry (pairs)
     */
    List<Map.Entry<ISampleProps, ISampleProps>> matchLists(List<? extends ISampleProps> LHS, List<? extends ISampleProps> RHS) {
        // A copy is taken so that matched RHS items can be removed without changing the caller's
        // list.
        List<Map.Entry<ISampleProps, ISampleProps>> result = new ArrayList<>();
        List<? extends ISampleProps> rhsUnused = new ArrayList<>(RHS);

        // Matching is greedy and follows list order, so an earlier LHS item can take an RHS item
        // that a later one also matches. The result lists LHS items in order, then any RHS items
        // left over.
        for (ISampleProps a : LHS) {
            ISampleProps match = null;
            for (ISampleProps b : rhsUnused) {
                if (matcher.match(a, b)) {
                    match = b;
                    break;
                }
            }
            if (match != null) {
                // Each RHS item is used at most once, so duplicates on the right pair off with
                // duplicates on the left one by one.
                rhsUnused.remove(match);
            }
            result.add(new AbstractMap.SimpleEntry<>(a, match));
        }

        for (ISampleProps b : rhsUnused) {
            result.add(new AbstractMap.SimpleEntry<ISampleProps, ISampleProps>(null, b));
        }

        return result;
    }

}
