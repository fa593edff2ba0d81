/*
 * Holds one cored interval's drilled top and base, core number and recovered flag, plus its audit
 * data and a display status that starts as NOTSTORED. Depth shifts at top and base come from the
 * well's core shift. There are two tests of sameness: same compares every field within tolerance,
 * while isFuncEquivalent compares only the depths.
 */
package model2_1;

import java.awt.Color;
import java.sql.SQLException;

import util.SortEntry;
import util.status.SbugsStatus;

/** A cored interval: top and base drilled depths (metres), core number and whether it was recovered. */
public class CoredInterval implements SbugsStatus, SortEntry, Comparable<CoredInterval> {

    private final double topDepth, baseDepth;
    private final String corenum;
    private final boolean recovered;
    /**
     * Never null: the constructor puts in an empty Audit when none is given.
     */
    final Audit audit;
    Color status = NOTSTORED;

    /**
     * A null core number is kept as an empty string, and any other number is trimmed, so equals in
     * same never meets null.
     */
    public CoredInterval(double topDepth, double baseDepth, String corenum, boolean recovered, Audit audit) {
        this.topDepth = topDepth;
        this.baseDepth = baseDepth;
        this.corenum = corenum == null ? "" : corenum.trim();
        this.recovered = recovered;
        this.audit = audit != null ? audit : new Audit();
    }

    public double getTopDepth() {
        return topDepth;
    }

    public double getBaseDepth() {
        return baseDepth;
    }

    public String getCorenum() {
        return corenum;
    }

    public boolean getRecovered() {
        return recovered;
    }

    /** The well's core shift at the top (corrected minus drilled depth); null when the well has no shifts. */
    public Float getDeltaTop(Well well) throws SQLException {
        // With no shifts the result is null, not 0. Example: drilled top 1000.0 corrected to
        // 1003.5 gives 3.5.
        return well.hasShifts() ? (float) (well.getCorrectedDepth(topDepth) - topDepth) : null;
    }

    public Float getDeltaBase(Well well) throws SQLException {
        return well.hasShifts() ? (float) (well.getCorrectedDepth(baseDepth) - baseDepth) : null;
    }

    /** Same depths, number and recovery. */
    boolean same(CoredInterval o) {
        // Depths count as equal when they differ by less than MergeStatus.SMALL. The core number
        // must match exactly after trimming.
        return Math.abs(topDepth - o.topDepth) < util.status.MergeStatus.SMALL && Math.abs(baseDepth - o.baseDepth) < util.status.MergeStatus.SMALL
                && corenum.equals(o.corenum) && recovered == o.recovered;
    }

    @Override
    public Color getStatus() {
        return status;
    }

    @Override
    public String statusString() {
        return WsWell.statusText(status);
    }

    /**
     * Sorting follows the top depth through the well's depth key, the same order as compareTo.
     */
    @Override
    public String getSortEntry() {
        return Well.depthKey(topDepth);
    }

    /** The same core: the same top and base depths. */
    @Override
    public boolean isFuncEquivalent(SortEntry second) {
        // Unlike same, the core number and recovered flag are ignored here.
        if (!(second instanceof CoredInterval)) {
            return false;
        }
        CoredInterval o = (CoredInterval) second;
        return Math.abs(topDepth - o.topDepth) < util.status.MergeStatus.SMALL && Math.abs(baseDepth - o.baseDepth) < util.status.MergeStatus.SMALL;
    }

    @Override
    public int compareTo(CoredInterval o) {
        return Double.compare(topDepth, o.topDepth);
    }

    @Override
    public String toString() {
        return "Core " + corenum;
    }
}
