package util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rows of a match table: each row pairs a workspace item with the database item it stands for.
 * Both lists are sorted by their sort entries and merged; a workspace item is paired with a
 * database item when it is functionally equivalent to it (workspace items compare through their
 * links). Items without a partner get a row of their own with the other side null.
 */
public class MatchData<T extends SortEntry> {

    /**
     * One row of the match table; either side may be null.
     */
    public static class MatchPair<T> {

        private final T ws;
        private final T db;

        public MatchPair(T ws, T db) {
            this.ws = ws;
            this.db = db;
        }

        public T getWs() {
            return ws;
        }

        public T getDb() {
            return db;
        }
    }

    private final List<MatchPair<T>> pairs = new ArrayList<>();

    /**
     * Rebuilds the rows from the workspace and database lists; a null list counts as empty.
     */
    public void init(Collection<? extends T> wsList, Collection<? extends T> dbList) throws SBException, SQLException {
        // Rows are rebuilt from scratch and appear in merge order.
        pairs.clear();
        List<T> ws = sorted(wsList);
        List<T> db = sorted(dbList);
        // Marks database items already paired, so each is matched at most once and later passed
        // over without a row.
        boolean[] used = new boolean[db.size()];
        SortEntryComparator cmp = new SortEntryComparator();
        int j = 0;
        for (T w : ws) {
            // database items that sort before this one have no workspace partner
            while (j < db.size() && (used[j] || cmp.compare(db.get(j), w) < 0 && !w.isFuncEquivalent(db.get(j)))) {
                if (!used[j]) {
                    pairs.add(new MatchPair<T>(null, db.get(j)));
                }
                j++;
            }
            // look for a partner among the database items with the same sort entry
            int match = -1;
            // The item at j is always tried, even when its sort entry differs from w's; after
            // that, only items with w's sort entry are tried.
            for (int k = j; k < db.size() && (k == j || cmp.compare(db.get(k), w) == 0); k++) {
                if (!used[k] && w.isFuncEquivalent(db.get(k))) {
                    match = k;
                    break;
                }
            }
            if (match >= 0) {
                used[match] = true;
                pairs.add(new MatchPair<T>(w, db.get(match)));
            } else {
                // With no equivalent item, the workspace item gets a row of its own.
                pairs.add(new MatchPair<T>(w, null));
            }
        }
        // Database items left after the last workspace item get rows of their own.
        for (; j < db.size(); j++) {
            if (!used[j]) {
                pairs.add(new MatchPair<T>(null, db.get(j)));
            }
        }
    }

    private List<T> sorted(Collection<? extends T> list) {
        // The lists are copied before sorting, so the caller's collections are not reordered.
        List<T> l = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
        l.sort(new SortEntryComparator());
        return l;
    }

    /**
     * The row at the index, or null when there is no such row.
     */
    public MatchPair<T> get(int index) {
        // An index out of range gives null rather than throwing.
        return index >= 0 && index < pairs.size() ? pairs.get(index) : null;
    }

    public int size() {
        return pairs.size();
    }
}
