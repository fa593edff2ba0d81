package ixtenix.util;

import java.util.Comparator;

import util.SBException;

/**
 * Orders chart objects by depth (corrected depth where set), shallowest first; objects at the same
 * depth keep their y position order.
 */
public class ChartObjectCompareDepth implements Comparator<ChartObject> {

    @Override
    public int compare(ChartObject o1, ChartObject o2) {
        try {
            int c = Double.compare(o1.getDepth(), o2.getDepth());
            // Ties fall back to the objects' own compareTo.
            return c != 0 ? c : o1.compareTo(o2);
        } catch (SBException e) {
            // A Comparator can't throw checked exceptions. A failed depth lookup is rethrown
            // unchecked and ends any sort using this comparator.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
