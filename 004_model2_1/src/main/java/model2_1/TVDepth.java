package model2_1;

/**
 * A point of a deviation survey: a drilled (measured) depth and its true vertical depth, which
 * is null where it is not known.
 */
public class TVDepth implements Comparable<TVDepth> {

    private final double dDepth;
    /**
     * Null only for a depth outside a survey or not yet given. TVDList never keeps a point with a
     * null TVD.
     */
    private final Double tvDepth;

    public TVDepth(double dDepth, Double tvDepth) {
        this.dDepth = dDepth;
        this.tvDepth = tvDepth;
    }

    public double getDDepth() {
        return dDepth;
    }

    public Double getTVDepth() {
        return tvDepth;
    }

    @Override
    public int compareTo(TVDepth o) {
        // Orders by drilled depth only, so two points at one depth compare as equal whatever their
        // TVDs.
        return Double.compare(dDepth, o.dDepth);
    }

    @Override
    public String toString() {
        return dDepth + " : " + tvDepth;
    }
}
