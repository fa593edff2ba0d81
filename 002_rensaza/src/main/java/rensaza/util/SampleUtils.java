package rensaza.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import model2_1.Sample;

public class SampleUtils {

    /**
     * Returns the sample whose depth is closest to the given depth. It returns null for a null or
     * empty list, and also when the depth lies exactly midway between a sample above and one
     * below.
     */
    public static Sample findNearestSample(double depth, List<Sample> samples) {
        if (samples == null || samples.isEmpty()) {
            return null;
        }
        // sort in depth order as they might not be
        List<Sample> localSamples = new ArrayList<>(samples);
        Collections.sort(localSamples, new Comparator<Sample>() {
            @Override
            public int compare(Sample o1, Sample o2) {
                return Double.compare(o1.getDepth(), o2.getDepth());
            }
        });
        Sample closest = null;
        Double closestDistance = null;
        for (Sample s : localSamples) {
            double distance = Math.abs(depth - s.getDepth());
            // Samples at or below the seek depth always replace closest, because in ascending
            // order each is nearer than the last. Only the first deeper sample needs a comparison.
            if (s.getDepth() > depth) {
                // first sample gratter than current depth
                if (closestDistance == null) {
                    // first sample on the list and it is grater than seek depth, select immediately
                    closestDistance = distance;
                    closest = s;
                } else if (distance < closestDistance) {
                    // this sample is closer than the last sample, pick this one
                    closestDistance = distance;
                    closest = s;
                } else if (distance == closestDistance) {
                    // distance to this sample and to the last sample is the same
                    // seek sample is in the middle of them
                    // do not return either, both must be used
                    closest = null;
                }
                // in any cases sample is found or not break from the loop
                // no other sample gratter than current depth will be less
                break;
            }
            // this sample is closer than last one, remember it
            closestDistance = distance;
            // Reached only for samples with depth at or below the seek depth. An exact match
            // therefore stays chosen only until a deeper sample is compared against it.
            closest = s;
        }
        return closest;
    }

}
