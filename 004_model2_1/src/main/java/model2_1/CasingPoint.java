/*
 * Holds one casing point's depth, diameter text, audit data and storage status, and orders points
 * by depth for Casing's sorted list.
 */
package model2_1;

import java.awt.Color;

import util.SortEntry;
import util.status.SbugsStatus;

/** A casing shoe: its depth (metres) and the casing diameter as written, e.g. 9 5/8". */
public class CasingPoint implements SbugsStatus, SortEntry, Comparable<CasingPoint> {

    private final double depth;
    private final String diam;
    final Audit audit;
    /**
     * Stays NOTSTORED until Casing inserts the point for a stored well or loads it from the
     * database.
     */
    Color status = NOTSTORED;

    public CasingPoint(double depth, String diam, Audit audit) {
        this.depth = depth;
        // A null diameter becomes an empty string, so getDiam and toString never return null.
        this.diam = diam == null ? "" : diam;
        this.audit = audit != null ? audit : new Audit();
    }

    public double getDepth() {
        return depth;
    }

    public String getDiam() {
        return diam;
    }

    @Override
    public Color getStatus() {
        return status;
    }

    @Override
    public String statusString() {
        return WsWell.statusText(status);
    }

    @Override
    public String getSortEntry() {
        return Well.depthKey(depth);
    }

    /** The same casing point: at the same depth. */
    @Override
    public boolean isFuncEquivalent(SortEntry second) {
        // Matches within DepthUtils.TOLERANCE, whereas compareTo compares depths exactly.
        return second instanceof CasingPoint && Math.abs(depth - ((CasingPoint) second).depth) < util.DepthUtils.TOLERANCE;
    }

    @Override
    public int compareTo(CasingPoint o) {
        return Double.compare(depth, o.depth);
    }

    @Override
    public String toString() {
        return diam;
    }
}
