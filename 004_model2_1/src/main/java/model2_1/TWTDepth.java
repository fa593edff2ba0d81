package model2_1;

/** A point of a time-depth list: a drilled depth and its two-way time (msec). */
public class TWTDepth implements Comparable<TWTDepth> {

    private final double depth;
    private final double twt;

    public TWTDepth(double depth, double twt) {
        this.depth = depth;
        this.twt = twt;
    }

    public double getDepth() {
        return depth;
    }

    public double getTWT() {
        return twt;
    }

    @Override
    public int compareTo(TWTDepth o) {
        // Orders by depth only. setList sorts with this and then rejects equal depths.
        return Double.compare(depth, o.depth);
    }

    @Override
    public String toString() {
        return depth + " : " + twt;
    }
}
