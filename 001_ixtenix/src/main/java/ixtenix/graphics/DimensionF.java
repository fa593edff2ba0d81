package ixtenix.graphics;

/**
 * A width and height in floating point (chart millimetres).
 */
public class DimensionF {
    private final float width;
    private final float height;

    public DimensionF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * @return whether this size fits within the other one in both directions
     */
    public boolean fitsInside(DimensionF other) {
        // Both bounds are inclusive, so an equal size fits. No tolerance is allowed for
        // floating-point rounding.
        return width <= other.width && height <= other.height;
    }

    @Override
    public String toString() {
        return width + " x " + height;
    }
}
