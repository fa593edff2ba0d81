package model2_1;

import java.util.Comparator;

/**
 * Orders composite standard events being edited by their position (CSU), youngest first, or
 * oldest first when descending; ties by event name and type.
 */
public class EventCompareCSU implements Comparator<CompositeStandardEvent.Builder> {

    private final boolean descending;

    public EventCompareCSU(boolean descending) {
        this.descending = descending;
    }

    @Override
    public int compare(CompositeStandardEvent.Builder a, CompositeStandardEvent.Builder b) {
        int c = Double.compare(a.getCSU(), b.getCSU());
        if (c == 0) {
            c = String.valueOf(a.getEvent()).compareToIgnoreCase(String.valueOf(b.getEvent()));
        }
        // Types are compared only when both are set, so a null type ties instead of throwing.
        if (c == 0 && a.getType() != null && b.getType() != null) {
            c = a.getType().compareTo(b.getType());
        }
        // Negating the combined result reverses all three keys at once. None of the comparisons
        // used can return Integer.MIN_VALUE.
        return descending ? -c : c;
    }
}
