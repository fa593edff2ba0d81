/*
 * Checks how MatchData pairs workspace items with database items. Entries come in the order of
 * their sort text. A pair is made only where the workspace item is functionally equivalent to the
 * database item; otherwise each item gets an entry of its own.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

public class MatchDataTest {

    /** A workspace or database item; a workspace item is equivalent to the one it links to. */
    static class Item implements SortEntry {
        final String name;
        Item link;

        Item(String name) {
            this.name = name;
        }

        @Override
        public String getSortEntry() {
            // A linked item sorts under the linked item's name, so "B renamed" linked to b sorts
            // as b.
            return link != null ? link.name : name;
        }

        @Override
        public boolean isFuncEquivalent(SortEntry e) {
            // A linked item is equivalent only to that very object, and an unlinked item to any
            // unlinked item of the same name.
            return link != null ? link == e : e instanceof Item && name.equals(((Item) e).name) && ((Item) e).link == null;
        }
    }

    @Test
    public void pairsWorkspaceItemsWithTheirDatabaseItems() throws Exception {
        Item dbA = new Item("a"), dbB = new Item("b"), dbD = new Item("d");
        Item wsB = new Item("B renamed"), wsC = new Item("c"), wsA = new Item("a");
        wsB.link = dbB;
        MatchData<Item> data = new MatchData<>();
        data.init(Arrays.asList(wsC, wsB, wsA), Arrays.asList(dbD, dbB, dbA));

        // In sort order a and b are paired, c is only in the workspace and d is only in the
        // database: four entries.
        assertEquals(4, data.size());
        assertPair(data.get(0), wsA, dbA);
        assertPair(data.get(1), wsB, dbB);
        assertPair(data.get(2), wsC, null);
        assertPair(data.get(3), null, dbD);
        // Past the last entry get returns null rather than throwing.
        assertNull(data.get(4));
    }

    @Test
    public void sameSortEntryIsNotEnoughToPair() throws Exception {
        Item db = new Item("x"), ws = new Item("x"), other = new Item("y");
        ws.link = other;
        MatchData<Item> data = new MatchData<>();
        data.init(Arrays.asList(ws), Arrays.asList(db));
        // Both sort as x, but ws links to another object, so they stay apart as two entries, the
        // database one first.
        assertEquals(2, data.size());
        assertPair(data.get(0), null, db);
        assertPair(data.get(1), ws, null);

        // A null workspace list leaves just the database entries.
        data.init(null, Arrays.asList(db));
        assertEquals(1, data.size());
        assertPair(data.get(0), null, db);
    }

    private static void assertPair(MatchData.MatchPair<Item> pair, Item ws, Item db) {
        assertSame(ws, pair.getWs());
        assertSame(db, pair.getDb());
    }
}
