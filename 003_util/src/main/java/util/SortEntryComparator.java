package util;

import java.util.Comparator;

/**
 * Compares 2 SortEntry objects to allow sorting.  Implementation of the 
 * compare() function from the Comparator interface.
 */
public class SortEntryComparator implements Comparator<SortEntry>{

    @Override
    public int compare(SortEntry t1, SortEntry t2) {
        // Case-insensitive, so "abc" and "ABC" compare equal. A null sort entry throws.
        return t1.getSortEntry().compareToIgnoreCase(t2.getSortEntry());
    }
    
}
