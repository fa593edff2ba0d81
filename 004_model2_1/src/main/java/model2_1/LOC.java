package model2_1;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import util.AgeFormat;
import util.DepthUtils;

/**
 * A well interpretation's depth-age line, or line of correlation (table LOC with its nodes in
 * LOCNODE): nodes of depth and age, ordered by depth, between which age is interpolated linearly.
 * Two nodes at one depth make a disconformity (a gap in time); stretches where age decreases with
 * depth are reversals (repeated section). The line may be built against a composite standard.
 */
public class LOC {

    /** A gap in time at a depth: the ages above and below, and the boundary style. */
    public static class Disconformity {
        private final double depth;
        private final double[] ages;
        private final int bnd;
        private final boolean normal;

        Disconformity(double depth, double upperAge, double lowerAge, int bnd) {
            this.depth = depth;
            // The ages are stored youngest first, whichever way they come. For example, upper 10
            // and lower 12, or upper 12 and lower 10, both give {10, 12}. Only the first is
            // normal.
            this.ages = new double[]{Math.min(upperAge, lowerAge), Math.max(upperAge, lowerAge)};
            this.bnd = bnd;
            this.normal = lowerAge >= upperAge;
        }

        public double getDepth() {
            return depth;
        }

        /** {youngest, oldest} age of the gap. */
        public double[] getAges() {
            return ages;
        }

        public int getBnd() {
            return bnd;
        }

        /** Whether the gap lies in section where age increases with depth. */
        public boolean getNormal() {
            return normal;
        }
    }

    /**
     * Depths or ages closer than this count as equal.
     */
    private static final double SMALL = 1e-6;

    private final SBdb db;
    private final int wellID;
    private final int interpID;
    private int stdID;
    private Color colour;
    private float lineWidth;
    private final List<LOCNode> nodes = new ArrayList<>();
    private String conflictReason;

    public LOC(SBdb db, int wellID, int interpID, int stdID, Color colour, float lineWidth) {
        this.db = db;
        this.wellID = wellID;
        this.interpID = interpID;
        this.stdID = stdID;
        // A null colour becomes black.
        this.colour = colour != null ? colour : Color.black;
        this.lineWidth = lineWidth;
    }

    public int getWellID() {
        return wellID;
    }

    public int getInterpID() {
        return interpID;
    }

    /** The composite standard the line was built against, 0 for none. */
    public int getStdID() {
        return stdID;
    }

    public Color getColour() {
        return colour;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public String getConflictReason() {
        return conflictReason;
    }

    void setConflictReason(String reason) {
        this.conflictReason = reason;
    }

    // ---- nodes

    /** Adds a node; sort keeps the nodes in depth order (else it goes at the end). */
    public void addNode(double depth, double age, int bnd, boolean sort) {
        nodes.add(new LOCNode(depth, age, bnd));
        if (sort) {
            sortNodes();
        }
    }

    void setNodes(List<LOCNode> list) {
        nodes.clear();
        nodes.addAll(list);
        sortNodes();
    }

    /**
     * Sorts by depth; at one depth the node continuing the line from above comes first (a
     * disconformity keeps the upper age above the lower one).
     */
    private void sortNodes() {
        // Collections.sort is stable, so nodes at one depth keep the order they were added in. The
        // upper node of a disconformity must therefore be added first.
        Collections.sort(nodes, (a, b) -> Double.compare(a.getDepth(), b.getDepth()));
    }

    public List<LOCNode> getNodes() {
        return Collections.unmodifiableList(nodes);
    }

    public Iterator<LOCNode> getNodeIterator() {
        return getNodes().iterator();
    }

    public LOCNode getNode(int i) {
        return nodes.get(i);
    }

    public int getSize() {
        return nodes.size();
    }

    public double getMinDepth() {
        // An empty line gives 0.
        return nodes.isEmpty() ? 0 : nodes.get(0).getDepth();
    }

    public double getMaxDepth() {
        return nodes.isEmpty() ? 0 : nodes.get(nodes.size() - 1).getDepth();
    }

    public double getMinAge() {
        double min = Double.MAX_VALUE;
        for (LOCNode n : nodes) {
            min = Math.min(min, n.getAge());
        }
        return nodes.isEmpty() ? 0 : min;
    }

    public double getMaxAge() {
        // The maximum starts at 0, so an empty line gives 0.
        double max = 0;
        for (LOCNode n : nodes) {
            max = Math.max(max, n.getAge());
        }
        return max;
    }

    /** The oldest age of the line above a depth (the whole line when null). */
    public double getMaxAge(Double depth) {
        if (depth == null) {
            return getMaxAge();
        }
        double max = 0;
        for (LOCNode n : nodes) {
            if (n.getDepth() <= depth) {
                max = Math.max(max, n.getAge());
            }
        }
        // The interpolated age at the depth counts too, so a depth between nodes is covered. The
        // -1 returned off the line never raises the result.
        double atDepth = getAge(depth, false);
        return Math.max(max, atDepth);
    }

    // ---- depth to age

    /**
     * The age at a depth, interpolated between the nodes around it. At a disconformity the age
     * above it is given. Beyond the ends the end segments are extended when extrapolate is set,
     * else -1 is returned; -1 also when the line has fewer than two nodes.
     */
    public double getAge(double depth, boolean extrapolate) {
        if (nodes.size() < 2) {
            // A single node gives its age only at its own depth.
            return nodes.size() == 1 && Math.abs(nodes.get(0).getDepth() - depth) < SMALL ? nodes.get(0).getAge() : -1;
        }
        LOCNode first = nodes.get(0);
        LOCNode last = nodes.get(nodes.size() - 1);
        // Depths within SMALL of the ends count as inside the line.
        if (depth < first.getDepth() - SMALL || depth > last.getDepth() + SMALL) {
            if (!extrapolate) {
                return -1;
            }
            // Extrapolation uses the nearest end segment that has some thickness, passing over
            // zero-thickness pairs at a disconformity.
            return depth < first.getDepth() ? interpolate(segmentFrom(0), depth) : interpolate(segmentFrom(nodes.size() - 2), depth);
        }
        for (int i = 0; i < nodes.size() - 1; i++) {
            LOCNode a = nodes.get(i);
            LOCNode b = nodes.get(i + 1);
            // Zero-thickness pairs are skipped, and the first match wins. For example, with nodes
            // (100 m, 10 Ma), (200 m, 20 Ma), (200 m, 25 Ma), (300 m, 30 Ma), depth 200 gives 20
            // and depth 250 gives 27.5.
            if (depth >= a.getDepth() - SMALL && depth <= b.getDepth() + SMALL && b.getDepth() - a.getDepth() > SMALL) {
                return interpolate(new LOCNode[]{a, b}, depth);
            }
        }
        // This is reached when no segment spans any depth, i.e. every node lies within SMALL of
        // one depth.
        return last.getAge();
    }

    public double getAge(float depth, boolean extrapolate) {
        return getAge((double) depth, extrapolate);
    }

    /** The first segment from node i that spans some depth. */
    private LOCNode[] segmentFrom(int i) {
        if (i == 0) {
            for (int j = 1; j < nodes.size(); j++) {
                if (nodes.get(j).getDepth() - nodes.get(0).getDepth() > SMALL) {
                    return new LOCNode[]{nodes.get(j - 1), nodes.get(j)};
                }
            }
        } else {
            for (int j = nodes.size() - 2; j >= 0; j--) {
                if (nodes.get(nodes.size() - 1).getDepth() - nodes.get(j).getDepth() > SMALL) {
                    return new LOCNode[]{nodes.get(j), nodes.get(j + 1)};
                }
            }
        }
        // This fallback is used when every node lies at one depth. interpolate then returns the
        // first node's age.
        return new LOCNode[]{nodes.get(i), nodes.get(i + 1)};
    }

    private static double interpolate(LOCNode[] seg, double depth) {
        double dd = seg[1].getDepth() - seg[0].getDepth();
        // This guards the division for a zero-thickness segment.
        if (Math.abs(dd) < SMALL) {
            return seg[0].getAge();
        }
        return seg[0].getAge() + (depth - seg[0].getDepth()) / dd * (seg[1].getAge() - seg[0].getAge());
    }

    /** The ages at two depths, as floats {at minDepth, at maxDepth} (extrapolated). */
    public float[] getAgeLimits(float minDepth, float maxDepth) {
        return new float[]{(float) getAge(minDepth, true), (float) getAge(maxDepth, true)};
    }

    /** The youngest (x) and oldest (y) age of the line between two depths. */
    public Point2D getAgeRange(double topDepth, double baseDepth) {
        // Nodes strictly inside the interval count too, so a reversal can widen the range beyond
        // the ends.
        double min = Math.min(getAge(topDepth, true), getAge(baseDepth, true));
        double max = Math.max(getAge(topDepth, true), getAge(baseDepth, true));
        for (LOCNode n : nodes) {
            if (n.getDepth() > topDepth && n.getDepth() < baseDepth) {
                min = Math.min(min, n.getAge());
                max = Math.max(max, n.getAge());
            }
        }
        return new Point2D.Double(min, max);
    }

    /** Metres of section per million years at a depth (negative where age decreases downwards). */
    public double getSedimentationRate(double depth) {
        for (int i = 0; i < nodes.size() - 1; i++) {
            LOCNode a = nodes.get(i);
            LOCNode b = nodes.get(i + 1);
            // Unlike getAge, there is no tolerance here. At a node shared by two segments the
            // upper segment is used, and off the line the rate is 0.
            if (depth >= a.getDepth() && depth <= b.getDepth() && b.getDepth() - a.getDepth() > SMALL) {
                return new LOCNodePair(a, b).getAccumRate();
            }
        }
        return 0;
    }

    /** Whether age increases downwards at a depth. */
    public boolean isAgeIncreasing(double depth) {
        // A rate of 0, including off the line, counts as increasing.
        return getSedimentationRate(depth) >= 0;
    }

    /** The accumulation rate from a node to the next, in the given depth units per age unit. */
    public String getRateString(LOCNode node, char units, AgeFormat format) {
        int i = nodes.indexOf(node);
        if (i < 0 || i >= nodes.size() - 1) {
            return "";
        }
        LOCNode next = nodes.get(i + 1);
        // A zero age step gives an empty string rather than a division by 0.
        double dt = (next.getAge() - node.getAge()) * format.getMultiplier();
        if (Math.abs(dt) < SMALL) {
            return "";
        }
        double rate = DepthUtils.convFromM(next.getDepth() - node.getDepth(), units) / dt;
        // Any unit other than F is labelled m.
        return String.format("%.2f %s/%s", rate, units == 'F' ? "ft" : "m", format.getDescr());
    }

    /** Ka for a line spanning less than a million years, else Ma. */
    public AgeFormat getAgeFormatIdeal() {
        // An empty line gives Ma.
        return getMaxAge() - getMinAge() < 1 && !nodes.isEmpty() ? AgeFormat.KA : AgeFormat.MA;
    }

    // ---- age to depth

    /** Every depth where the line passes an age, shallowest first. */
    public double[] getDepths(double age) {
        List<Double> depths = new ArrayList<>();
        for (int i = 0; i < nodes.size() - 1; i++) {
            LOCNode a = nodes.get(i);
            LOCNode b = nodes.get(i + 1);
            double lo = Math.min(a.getAge(), b.getAge());
            double hi = Math.max(a.getAge(), b.getAge());
            // Segments whose ages do not span the age, and zero-thickness pairs, are skipped.
            if (age < lo - SMALL || age > hi + SMALL || b.getDepth() - a.getDepth() < SMALL) {
                continue;
            }
            // A flat segment gives its top depth.
            double d = Math.abs(b.getAge() - a.getAge()) < SMALL ? a.getDepth()
                    : a.getDepth() + (age - a.getAge()) / (b.getAge() - a.getAge()) * (b.getDepth() - a.getDepth());
            // An age met at a node shared by two segments is listed once. For example, with nodes
            // (100, 10), (200, 20), (300, 15), age 20 gives only 200, and age 17 gives 170 and
            // 260.
            if (depths.isEmpty() || Math.abs(depths.get(depths.size() - 1) - d) > SMALL) {
                depths.add(d);
            }
        }
        double[] result = new double[depths.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = depths.get(i);
        }
        return result;
    }

    /**
     * The first (shallowest) or last depth where the line passes an age, between optional depth
     * limits; -1 when it does not.
     */
    public double getDepth(double age, Double minDepth, Double maxDepth, boolean first) {
        double found = -1;
        for (double d : getDepths(age)) {
            // A null limit leaves that side open. The limits allow SMALL of tolerance.
            if ((minDepth != null && d < minDepth - SMALL) || (maxDepth != null && d > maxDepth + SMALL)) {
                continue;
            }
            if (first) {
                return d;
            }
            found = d;
        }
        return found;
    }

    /** The depths (x = shallower, y = deeper) between which the line spans two ages. */
    public Point2D getDepthRange(float minAge, float maxAge) {
        double top = getDepth(minAge, null, null, true);
        double base = getDepth(maxAge, null, null, false);
        // An age the line never passes falls back to the line's top or base depth.
        return new Point2D.Double(top < 0 ? getMinDepth() : top, base < 0 ? getMaxDepth() : base);
    }

    // ---- gaps and reversals

    /** The gaps in time: nodes at the same depth with different ages. Null when there are none. */
    public Disconformity[] getDisconformities() {
        List<Disconformity> list = new ArrayList<>();
        for (int i = 0; i < nodes.size() - 1; i++) {
            LOCNode a = nodes.get(i);
            LOCNode b = nodes.get(i + 1);
            if (Math.abs(b.getDepth() - a.getDepth()) < SMALL && Math.abs(b.getAge() - a.getAge()) > SMALL) {
                // The boundary style comes from the lower node when it is above 0, else from the
                // upper node.
                list.add(new Disconformity(a.getDepth(), a.getAge(), b.getAge(), b.getBnd() > 0 ? b.getBnd() : a.getBnd()));
            }
        }
        // This returns null rather than an empty array.
        return list.isEmpty() ? null : list.toArray(new Disconformity[0]);
    }

    /** The depth ranges {top, base} where age decreases downwards. Null when there are none. */
    public double[][] getReversals() {
        List<double[]> list = new ArrayList<>();
        double[] current = null;
        for (int i = 0; i < nodes.size() - 1; i++) {
            LOCNode a = nodes.get(i);
            LOCNode b = nodes.get(i + 1);
            // A zero-thickness pair neither starts nor ends a range, so a reversal carries on
            // across a disconformity.
            if (b.getDepth() - a.getDepth() < SMALL) {
                continue;
            }
            if (b.getAge() < a.getAge() - SMALL) {
                if (current == null) {
                    current = new double[]{a.getDepth(), b.getDepth()};
                    list.add(current);
                } else {
                    // Consecutive reversing segments merge into one range.
                    current[1] = b.getDepth();
                }
            } else {
                // Any segment where age does not decrease ends the current range.
                current = null;
            }
        }
        return list.isEmpty() ? null : list.toArray(new double[0][]);
    }
}
