package model2_1;

/** Two successive nodes of a depth-age line and the accumulation rate between them. */
public class LOCNodePair {

    private final LOCNode top;
    private final LOCNode base;

    public LOCNodePair(LOCNode top, LOCNode base) {
        this.top = top;
        this.base = base;
    }

    public double getTopDepth() {
        return top.getDepth();
    }

    public double getBaseDepth() {
        return base.getDepth();
    }

    /** The accumulation rate in depth units per age unit, e.g. "12.50 m/Ma"; "" across a hiatus. */
    public String getAccumRateString(char units, util.AgeFormat format) {
        // The age difference is scaled to the display age unit, so the rate matches the unit named
        // by format.getDescr().
        double dt = (base.getAge() - top.getAge()) * format.getMultiplier();
        // No elapsed time would divide to infinity, so a hiatus shows blank.
        if (dt == 0) {
            return "";
        }
        double rate = util.DepthUtils.convFromM(base.getDepth() - top.getDepth(), units) / dt;
        return String.format("%.2f %s/%s", rate, units == 'F' ? "ft" : "m", format.getDescr());
    }

    /** Metres of section per million years; 0 across a hiatus (no time) is infinite, given as 0. */
    public double getAccumRate() {
        double dt = base.getAge() - top.getAge();
        // Example: top 100 m at 10 Ma, base 350 m at 30 Ma gives 250 / 20 = 12.5 m/Ma.
        return dt == 0 ? 0 : (base.getDepth() - top.getDepth()) / dt;
    }
}
