package util;

/**
 * A closed range of doubles; the ends may be given in either order.
 */
public class DoubleRange {

    private final double min;
    private final double max;

    /**
     * The ends are ordered once here, so overlap tests don't depend on the order given.
     */
    public DoubleRange(double a, double b) {
        min = Math.min(a, b);
        max = Math.max(a, b);
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    /**
     * True when the two ranges share more than an end point.
     */
    public boolean overlapsThisRange(DoubleRange r) {
        // [0, 1] and [1, 2] touch but do not overlap.
        return r.min < max && min < r.max;
    }
}
