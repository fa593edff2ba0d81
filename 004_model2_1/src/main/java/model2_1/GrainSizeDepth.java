/*
 * Pairs a depth in metres with a grain size in mm; both can be changed, and instances sort by
 * depth.
 */
package model2_1;

/** A grain size (mm) at a depth (metres). */
public class GrainSizeDepth implements Comparable<GrainSizeDepth> {

    private double depth;
    private float grainSize;

    public GrainSizeDepth(double depth, float grainSize) {
        this.depth = depth;
        this.grainSize = grainSize;
    }

    public double getDepth() {
        return depth;
    }

    public void setDepth(double depth) {
        this.depth = depth;
    }

    public float getGrainSize() {
        return grainSize;
    }

    public void setGrainSize(float grainSize) {
        this.grainSize = grainSize;
    }

    /**
     * Only depth is compared, so two entries at one depth order as equal whatever their grain
     * sizes.
     */
    @Override
    public int compareTo(GrainSizeDepth o) {
        return Double.compare(depth, o.depth);
    }
}
