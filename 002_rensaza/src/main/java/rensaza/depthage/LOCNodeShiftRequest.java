package rensaza.depthage;

/**
 * A request to move the depth-age node at a depth and age (metres, Ma) to a new depth and age.
 */
public class LOCNodeShiftRequest {

    private final double depth;
    private final double age;
    private final int boundary;
    private final double newAge;
    private final double newDepth;

    /**
     * depth and age locate the existing node, and newDepth and newAge are where it moves to. The
     * constructor takes newAge before newDepth, unlike the order of the first pair.
     */
    public LOCNodeShiftRequest(double depth, double age, int boundary, double newAge, double newDepth) {
        this.depth = depth;
        this.age = age;
        this.boundary = boundary;
        this.newAge = newAge;
        this.newDepth = newDepth;
    }

    public double getDepth() {
        return depth;
    }

    public double getAge() {
        return age;
    }

    public int getBoundary() {
        return boundary;
    }

    public double getNewAge() {
        return newAge;
    }

    public double getNewDepth() {
        return newDepth;
    }
}
