package model2_1;

import java.awt.Color;

import util.status.MergeStatus;
import util.status.SbugsStatus;

/**
 * A palaeoenvironment interval of a well interpretation (table IGD_ENV): between a top and a base
 * sample, the classes of an environment scheme (1-based) at its upper and lower end, each as a
 * proximal and a distal limit, and an optional qualifier class.
 */
public class IGDIntervalEnv extends IGDInterval {

    private final EnvScheme scheme;
    private int up;
    private int ud;
    private int lp;
    private int ld;
    private int qual;
    int envID;

    private IGDIntervalEnv link;

    /**
     * classes needs at least four entries in the order up, ud, lp, ld. The values are copied, so
     * later changes to the array have no effect.
     */
    IGDIntervalEnv(SBdb db, int wellID, int interpID, int envID, Sample top, Sample base, EnvScheme scheme, int[] classes,
            int qual, String comments, Audit audit) {
        super(db, wellID, interpID, top, base, comments, audit);
        this.envID = envID;
        this.scheme = scheme;
        this.up = classes[0];
        this.ud = classes[1];
        this.lp = classes[2];
        this.ld = classes[3];
        this.qual = qual;
    }

    @Override
    public int getIGDType() {
        // Always 5, the palaeoenvironment type.
        return 5;
    }

    /** The environment scheme. */
    public int getSchID() {
        // Gives 0 when there is no scheme.
        return scheme != null ? scheme.getID() : 0;
    }

    public EnvScheme getScheme() {
        return scheme;
    }

    /** Upper proximal class. */
    public int getUp() {
        return up;
    }

    /** Upper distal class. */
    public int getUd() {
        return ud;
    }

    /** Lower proximal class. */
    public int getLp() {
        return lp;
    }

    /** Lower distal class. */
    public int getLd() {
        return ld;
    }

    /** Qualifier class, 0 for none. */
    public int getQual() {
        return qual;
    }

    /** The classes as {up, ud, lp, ld}. */
    int[] getClasses() {
        // Each call returns a new array, so changing it does not alter the interval.
        return new int[]{up, ud, lp, ld};
    }

    void setSamples(Sample top, Sample base) {
        this.topSample = top;
        this.baseSample = base;
    }

    /** Colour of the upper proximal class. */
    public Color getColour() {
        return scheme != null ? scheme.getColour(up) : null;
    }

    /** Colour of the upper distal class. */
    public Color getColourDistal() {
        return scheme != null ? scheme.getColour(ud) : null;
    }

    public IGDIntervalEnv getLink() {
        return link;
    }

    /** Links a workspace interval to a database interval and compares them. */
    public void setLink(IGDIntervalEnv link) {
        // With no link the interval is not stored and carries no conflict.
        this.link = link;
        if (link == null) {
            status = SbugsStatus.NOTSTORED;
            conflictReason = null;
            return;
        }
        MergeStatus ms = new MergeStatus(SbugsStatus.STORED);
        // Only the toString texts, the class terms, are compared. Samples and comments play no
        // part.
        ms.compareStringField("Environment", toString(), link.toString(), false);
        status = ms.getStatus();
        conflictReason = ms.getConflicts().isEmpty() ? null : "Environment differs";
    }

    @Override
    public String getSortEntry() {
        // The key is the top depth, then the base depth, then the class text.
        return depthKey(topSample) + depthKey(baseSample) + " " + toString();
    }

    /** The terms of the classes, e.g. "Inner shelf - Middle shelf". */
    @Override
    public String toString() {
        if (scheme == null) {
            // Without a scheme the raw numbers are shown. For example, up 2, ud 3, lp 4 and ld 4
            // give "2-3 / 4-4".
            return up + "-" + ud + " / " + lp + "-" + ld;
        }
        // The distal term is added only when it differs from the proximal one. Identical upper and
        // lower texts are shown once.
        String u = scheme.getTerm(up) + (ud != up ? "-" + scheme.getTerm(ud) : "");
        String l = scheme.getTerm(lp) + (ld != lp ? "-" + scheme.getTerm(ld) : "");
        return u.equals(l) ? u : u + " / " + l;
    }
}
