package model2_1;

/**
 * A node of a well's depth-age line (LOC, table LOCNODE): a depth (metres), an age (Ma) and the
 * boundary style of the line at the node (see IGDIntervalZone.bnds; 4 and 5 are unconformities).
 */
public class LOCNode implements Comparable<LOCNode> {

    private final double depth;
    private final double age;
    private final int bnd;

    public LOCNode(double depth, double age, int bnd) {
        this.depth = depth;
        this.age = age;
        this.bnd = bnd;
    }

    public double getDepth() {
        return depth;
    }

    public double getAge() {
        return age;
    }

    public int getBnd() {
        return bnd;
    }

    /** The name of the node's boundary style. */
    public String getBoundaryType() {
        return IGDIntervalZone.getBoundary(bnd);
    }

    /** Nodes sort by depth, then age. */
    @Override
    public int compareTo(LOCNode o) {
        // Nodes at the same depth, as at a hiatus, then sort by age, the younger (smaller Ma)
        // first; Double.compare also gives NaN a fixed place.
        int c = Double.compare(depth, o.depth);
        return c != 0 ? c : Double.compare(age, o.age);
    }

    @Override
    public String toString() {
        return depth + " m, " + age + " Ma";
    }
}
