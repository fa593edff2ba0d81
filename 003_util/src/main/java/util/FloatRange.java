package util;

/**
 * A closed range of floats; the ends may be given in either order.
 */
public class FloatRange {

    private final float min;
    private final float max;

    public FloatRange(float a, float b) {
        min = Math.min(a, b);
        max = Math.max(a, b);
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public float getSize() {
        return max - min;
    }

    public boolean isInRange(float value) {
        // Both ends are included here, unlike overlapsThisRange, where a shared end does not
        // count.
        return value >= min && value <= max;
    }

    /**
     * True when the two ranges share more than an end point.
     */
    public boolean overlapsThisRange(FloatRange r) {
        return r.min < max && min < r.max;
    }

    /**
     * The part common to both ranges; only meaningful when they overlap.
     */
    public FloatRange getOverlappingRange(FloatRange r) {
        // Without overlap the constructor reorders the ends and returns the gap: [0, 1] and [3, 4]
        // give [1, 3].
        return new FloatRange(Math.max(min, r.min), Math.min(max, r.max));
    }

    /**
     * This returns a new range and leaves this one unchanged.
     */
    public FloatRange shiftRange(float shift) {
        return new FloatRange(min + shift, max + shift);
    }

    @Override
    public String toString() {
        return min + " - " + max;
    }
}
