package ixtenix.core;

import model2_1.IGDIntervalZone;

/** important, when working with WellBlocks rememebr that the depths in the block are scale dependent
	and may not be MD */
class DepthBndPair {
    /**
     * Scale dependent, so it may not be MD.
     */
    final double depth;
    final IGDIntervalZone.Boundary bnd;
    final boolean isObserved;
    /**
     * Starts true for every pair; only this flag can change after construction.
     */
    boolean scaleMinPreferred;
    final WellBlock wellBlock;
    DepthBndPair(WellBlock wellBlock, double depth, IGDIntervalZone.Boundary bnd, boolean isObserved) {
        this.wellBlock = wellBlock;
        this.scaleMinPreferred = true;
        this.depth = depth;
        this.bnd = bnd;
        this.isObserved = isObserved;
    }
}
