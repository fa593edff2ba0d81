package model2_1;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.SBException;

/**
 * A palaeobathymetry profile of a well worked out from its samples' palaeoenvironment analyses
 * (proximal and distal environment classes): at each sample with such data, the mean class
 * (bath), a smoothed mean over it and its neighbours (bavg), the deepest class (blw) and how many
 * taxa support it (bno). Classes are given 0-based, as panel column positions.
 */
public class IPSBathy {

    /** The profile at one sample depth. */
    public static class IPSBathyDepth {
        private final double depth;
        private final double bath;
        private double bavg;
        private final float blw;
        private final int bno;

        IPSBathyDepth(double depth, double bath, float blw, int bno) {
            this.depth = depth;
            this.bath = bath;
            // bavg equals bath until load replaces it with the smoothed mean.
            this.bavg = bath;
            this.blw = blw;
            this.bno = bno;
        }

        public double getDepth() {
            return depth;
        }

        public double getBath() {
            return bath;
        }

        public double getBavg() {
            return bavg;
        }

        public float getBlw() {
            return blw;
        }

        public int getBno() {
            return bno;
        }
    }

    private final List<IPSBathyDepth> depths;

    private IPSBathy(List<IPSBathyDepth> depths) {
        this.depths = depths;
    }

    public List<IPSBathyDepth> get() {
        return Collections.unmodifiableList(depths);
    }

    /** Works the profile out from the well's samples. */
    public static IPSBathy load(Well well) throws SQLException, SBException {
        List<IPSBathyDepth> list = new ArrayList<>();
        for (Sample sample : well.getSamples()) {
            double sum = 0;
            int n = 0;
            int deepest = 0;
            int taxa = 0;
            for (Smpdtl dtl : sample.getAnalyses()) {
                // An analysis is counted only when both classes are above 0.
                if (dtl.getProximal() > 0 && dtl.getDistal() > 0) {
                    // For example, proximal 2 and distal 5 give 3.5.
                    sum += (dtl.getProximal() + dtl.getDistal()) / 2.0;
                    n++;
                    deepest = Math.max(deepest, Math.max(dtl.getProximal(), dtl.getDistal()));
                    // The taxa count is summed over every counted analysis of the sample.
                    taxa += dtl.getOccurUnsorted().size();
                }
            }
            // Samples without a counted analysis get no entry, so the smoothing below runs over
            // neighbouring entries, not neighbouring samples.
            if (n > 0) {
                // Subtracting 1 turns the 1-based classes into 0-based ones, e.g. a mean of 3.5
                // becomes 2.5 and a deepest class of 5 becomes 4.
                list.add(new IPSBathyDepth(well.getDepth(sample, false, false), sum / n - 1, deepest - 1, taxa));
            }
        }
        for (int i = 0; i < list.size(); i++) {
            double sum = 0;
            int n = 0;
            // The window is the entry and its neighbours, shrinking to two at the ends. It reads
            // bath, not bavg, so earlier results do not feed later ones. For example, baths 1, 2,
            // 6 give bavg 1.5, 3, 4.
            for (int j = Math.max(0, i - 1); j <= Math.min(list.size() - 1, i + 1); j++) {
                sum += list.get(j).bath;
                n++;
            }
            list.get(i).bavg = sum / n;
        }
        return new IPSBathy(list);
    }
}
