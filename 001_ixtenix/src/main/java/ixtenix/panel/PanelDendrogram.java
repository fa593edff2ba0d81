/*
 * Clusters the analysed samples of the parent taxon group and draws the result beside them.
 * setData has getData turn each usable sample into a row of per-taxon values, records which parent
 * sample each row came from, and has cluster build a binary tree from the rows. draw, getObject
 * and getText all read that tree and the row-to-sample map. A constrained tree is drawn with each
 * join at its running sum of squares. An unconstrained tree is cut by split into clusters, which
 * are painted in hues taken from the spectrum.
 */
package ixtenix.panel;

import java.awt.Color;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.SBGraphics;

import model2_1.Smpdtl;
import model2_1.TaxonOcc;

import util.SBException;

/**
 * A cluster analysis of the analysed samples of a taxon panel by their taxa. Samples are compared
 * by the (transformed) counts of the taxa that pass the panel's filters and grouped by Ward's
 * incremental sum of squares. Depth constrained, only neighbouring samples merge (CONISS) and the
 * dendrogram is drawn against the total dispersion, shaded below the cutoff; unconstrained, the
 * samples are marked in the colours of the clusters the tree splits into.
 */
public class PanelDendrogram extends PanelTaxonBase {

    /** A cluster: the samples it holds (by index) and where it joins. */
    static class Cluster {
        /**
         * first and last are the lowest and highest member row. A leaf has no children and zero
         * dispersion. sum holds each taxon's total over the members, so a member mean is sum
         * divided by the member count.
         */
        final int first, last;
        final List<Integer> members = new ArrayList<>();
        final Cluster left, right;
        final double dispersion;
        final double[] sum;

        Cluster(int sample, double[] data) {
            first = last = sample;
            members.add(sample);
            left = right = null;
            dispersion = 0;
            sum = data.clone();
        }

        Cluster(Cluster a, Cluster b, double dispersion) {
            first = Math.min(a.first, b.first);
            last = Math.max(a.last, b.last);
            members.addAll(a.members);
            members.addAll(b.members);
            left = a;
            right = b;
            this.dispersion = dispersion;
            sum = a.sum.clone();
            // The merged sum is the element-wise sum of both parts, built on a copy so that
            // neither child is changed.
            for (int i = 0; i < sum.length; i++) sum[i] += b.sum[i];
        }

        /** @return the increase of the sum of squares when the two clusters merge */
        static double cost(Cluster a, Cluster b) {
            double na = a.members.size(), nb = b.members.size(), d = 0;
            for (int i = 0; i < a.sum.length; i++) {
                double diff = a.sum[i] / na - b.sum[i] / nb;
                d += diff * diff;
            }
            // This is Ward's increase: the squared distance between the two means times
            // na·nb/(na+nb). Example: single samples [0,0] and [2,0] give 4 × 1/2 = 2.
            return d * na * nb / (na + nb);
        }
    }

    /** indexes into the parent's samples of the samples clustered */
    private int[] samples = new int[0];
    /**
     * Null when no sample was usable.
     */
    private Cluster root;

    PanelDendrogram(PanelTaxonGroup parent, PanelTaxonOcc occ) {
        super(parent, occ);
    }

    PanelDendrogram(PanelTaxonGroup parent, PanelTaxonOcc occ, PanelTaxonOcc.Filter forEachFilter) {
        super(parent, occ, forEachFilter);
    }

    private PanelDendrogramProperties p() {
        return (PanelDendrogramProperties) getPanelTaxonOcc().getProperties();
    }

    @Override
    PanelTaxonPropertiesBase getPanelTaxonProperties() {
        return p();
    }

    /** @return the data of each analysed sample: one value per taxon used, transformed as the properties say */
    private double[][] getData(List<Integer> used) throws SQLException {
        PanelDendrogramProperties p = p();
        List<Map<Integer, Double>> counts = new ArrayList<>();
        // Each species ID gets its column in the order it is first met across all samples.
        LinkedHashMap<Integer, Integer> taxa = new LinkedHashMap<>();
        for (int i = 0; i < parent.getnSamples(); i++) {
            Smpdtl smpdtl = parent.plotSmpdtl[i];
            // Empty slots are skipped, and so are barren samples when excluded, so row numbers
            // differ from parent indexes; used keeps the mapping.
            if (smpdtl == null || (p.excludeBarren && smpdtl.getBarren())) continue;
            Map<Integer, Double> c = new LinkedHashMap<>();
            for (TaxonOcc occ : smpdtl.getOccurUnsorted()) {
                if (!useOcc(occ)) continue;
                double n = occ.getTotalCount(p.useSplits ? smpdtl.getCoarse() : 0, p.useSplits ? smpdtl.getMedium() : 0,
                        p.useSplits ? smpdtl.getFine() : 0);
                // Samples at or below the weight threshold keep their raw counts.
                if (p.normaliseWeight && smpdtl.getWeight() > 0.0029f) n *= p.normalWeight / smpdtl.getWeight();
                int specID = occ.getTaxon().getSpecID();
                // Several occurrences of one species in a sample add into a single value.
                c.merge(specID, n, Double::sum);
                taxa.putIfAbsent(specID, taxa.size());
            }
            counts.add(c);
            used.add(i);
        }
        double[][] data = new double[counts.size()][taxa.size()];
        for (int s = 0; s < data.length; s++) {
            double total = 0;
            for (Map.Entry<Integer, Double> e : counts.get(s).entrySet()) {
                // Taxa that a sample lacks stay at 0, so a sample with no usable taxa still gets a
                // row of zeros.
                data[s][taxa.get(e.getKey())] = e.getValue();
                total += e.getValue();
            }
            for (int t = 0; t < data[s].length; t++) {
                // total is the raw sum, taken before this loop. Example: counts [3, 1] become
                // [0.75, 0.25] as proportions, and then [0.866, 0.5] with SQRT. NRMLISESAMPS
                // divides each value by √4 = 2 instead.
                if ((p.convertToProportions || p.inputData == PanelDendrogramProperties.InputData.PERCENTAGE) && total > 0) {
                    data[s][t] /= total;
                }
                switch (p.transformation) {
                    case SQRT: data[s][t] = Math.sqrt(data[s][t]); break;
                    case NRMLISESAMPS: data[s][t] = total > 0 ? data[s][t] / Math.sqrt(total) : 0; break;
                    default:
                }
            }
        }
        if (p.transformation == PanelDendrogramProperties.Transformation.STDISEVARS) {
            // Each taxon column becomes z-scores using the population variance, and a column with
            // no variance becomes all zeros.
            for (int t = 0; t < taxa.size(); t++) {
                double mean = 0, var = 0;
                for (double[] row : data) mean += row[t] / data.length;
                for (double[] row : data) var += (row[t] - mean) * (row[t] - mean) / data.length;
                for (double[] row : data) row[t] = var > 0 ? (row[t] - mean) / Math.sqrt(var) : 0;
            }
        }
        return data;
    }

    /** Clusters the samples: only neighbours when constrained, else any two. */
    static Cluster cluster(double[][] data, boolean constrained) {
        List<Cluster> clusters = new ArrayList<>();
        for (int i = 0; i < data.length; i++) clusters.add(new Cluster(i, data[i]));
        // No rows gives no tree, and a single row gives one leaf as the root.
        if (clusters.isEmpty()) return null;
        double total = 0;
        while (clusters.size() > 1) {
            int bestA = 0, bestB = 1;
            double best = Double.MAX_VALUE;
            for (int a = 0; a < clusters.size(); a++) {
                // When constrained, b only reaches a+1, so just list neighbours are compared. A
                // merge replaces its left part in place, so the list stays in row order and each
                // cluster stays contiguous.
                for (int b = a + 1; b < (constrained ? Math.min(a + 2, clusters.size()) : clusters.size()); b++) {
                    double cost = Cluster.cost(clusters.get(a), clusters.get(b));
                    // Because the comparison is strict, the first pair found wins when costs tie.
                    if (cost < best) {
                        best = cost;
                        bestA = a;
                        bestB = b;
                    }
                }
            }
            // Each join stores the running total rather than its own cost, so heights never
            // decrease toward the root. Example in one dimension, constrained, values 0, 1, 5: 0
            // and 1 join at 0.5, and then {0,1} with 5 costs 4.5² × 2/3 = 13.5, so the root sits
            // at 14.
            total += best;
            Cluster merged = new Cluster(clusters.get(bestA), clusters.get(bestB), total);
            // bestB is always above bestA, so removing bestB first leaves bestA's index valid.
            clusters.remove(bestB);
            clusters.set(bestA, merged);
        }
        return clusters.get(0);
    }

    /** @return the clusters the tree splits into, at most n */
    static List<Cluster> split(Cluster root, int n) {
        List<Cluster> list = new ArrayList<>();
        list.add(root);
        while (list.size() < n) {
            Cluster highest = null;
            // The cluster with children and the highest join is split into its two parts until n
            // clusters exist or only leaves remain. New parts are appended, and this order numbers
            // and colours the clusters.
            for (Cluster c : list) if (c.left != null && (highest == null || c.dispersion > highest.dispersion)) highest = c;
            if (highest == null) break;
            list.remove(highest);
            list.add(highest.left);
            list.add(highest.right);
        }
        return list;
    }

    @Override
    void setData(ChartProperties cp, double[][] sampleDepths) throws SQLException, SBException {
        List<Integer> used = new ArrayList<>();
        double[][] data = getData(used);
        samples = new int[used.size()];
        // samples[row] is the parent sample index of each data row and is used for every position
        // lookup.
        for (int i = 0; i < samples.length; i++) samples[i] = used.get(i);
        root = cluster(data, p().constrained);
    }

    /** @return the y (below the data top) of a cluster: its sample, or the middle of its two parts */
    private float clusterY(Cluster c) {
        if (c.left == null) return parent.getSamplePosition(samples[c.first]);
        return (clusterY(c.left) + clusterY(c.right)) / 2;
    }

    @Override
    float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode, int specTop,
            int specBase, Integer keyTrackSearch, HashSet<ChartBlock.CorrelationPoint> beeCorrelationLines,
            List<String> geoList, float geoWidth) throws SBException {
        PanelDendrogramProperties p = p();
        float top = y + getPanelHeaderHeight(cp, mode);
        if (mode != Chart.Mode.NO_HEADER) {
            drawSubHeader(g, x, x + getWidth(bp), y, cp, bp, p.constrained ? "Total sum of squares" : "Clusters");
        }
        if (root == null) return x + getWidth(bp);
        g.setColor(cp.foreground);
        g.setStroke(0.15f);
        if (p.constrained) {
            // The root's dispersion maps onto the panel width less one unit at each side. Example:
            // width 22 and a root of 14 give about 1.43 per unit. A zero root puts every join at
            // the left edge.
            float scale = root.dispersion > 0 ? (float) ((p.panelWidth - 2) / root.dispersion) : 0;
            if (p.drawShading) {
                // The cutoff is a fraction of the root's dispersion, and shading goes first so the
                // tree lines are drawn over it.
                shade(g, root, x + 1, top, scale, p.shadingCutoff * root.dispersion, p.shadingColour);
            }
            g.setColor(cp.foreground);
            drawTree(g, root, x + 1, top, scale);
        } else {
            List<Cluster> clusters = split(root, p.maxClusterColours);
            float h = p.clusterSymbolHeight / 10f;
            for (int i = 0; i < clusters.size(); i++) {
                // Hues are spread evenly from the left to the right hue, so with 3 clusters f is
                // 0, 0.5 and 1. A lone cluster takes the left hue.
                float f = clusters.size() > 1 ? i / (float) (clusters.size() - 1) : 0;
                Color c = Color.getHSBColor(p.spectrum.sfHueLeft + f * (p.spectrum.sfHueRight - p.spectrum.sfHueLeft),
                        p.unconstrainedColourSaturation, 1f);
                for (int s : clusters.get(i).members) {
                    g.fillRect(x + 1, top + parent.getSamplePosition(samples[s]) - h / 2, p.panelWidth - 2, h, c);
                }
            }
        }
        return x + getWidth(bp);
    }

    /** Draws the joins of the tree, the leaves at the left. */
    private void drawTree(SBGraphics g, Cluster c, float x, float top, float scale) {
        if (c.left == null) return;
        // Each child runs from its own join to this one, starting at x for a leaf since a leaf's
        // dispersion is 0, and a vertical line links both children at this join.
        float xc = x + (float) c.dispersion * scale;
        float yl = top + clusterY(c.left), yr = top + clusterY(c.right);
        float xl = x + (float) c.left.dispersion * scale, xr = x + (float) c.right.dispersion * scale;
        g.drawLine(xl, yl, xc, yl);
        g.drawLine(xr, yr, xc, yr);
        g.drawLine(xc, yl, xc, yr);
        drawTree(g, c.left, x, top, scale);
        drawTree(g, c.right, x, top, scale);
    }

    /** Shades the parts of the tree that join below the cutoff. */
    private void shade(SBGraphics g, Cluster c, float x, float top, float scale, double cutoff, Color colour) {
        if (c.left == null) return;
        // The first subtree joined at or below the cutoff fills one box from the leaves to its
        // join, across its first to last sample, and its own subtrees are not visited.
        if (c.dispersion <= cutoff) {
            float ya = top + parent.getSamplePosition(samples[c.first]), yb = top + parent.getSamplePosition(samples[c.last]);
            g.fillRect(x, Math.min(ya, yb), (float) c.dispersion * scale, Math.abs(yb - ya), colour);
            return;
        }
        shade(g, c.left, x, top, scale, cutoff, colour);
        shade(g, c.right, x, top, scale, cutoff, colour);
    }

    @Override
    int getnKeyTracks() {
        return 0;
    }

    @Override
    float getWidth(BlockProperties bp) {
        return p().panelWidth;
    }

    /** @return the sample (analysis) nearest the point */
    @Override
    Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        for (int s : samples) {
            // Returns the first clustered sample within 2/zoom of y, and since samples holds
            // parent indexes the result is the parent's analysis.
            if (Math.abs(parent.getSamplePosition(s) - y) < 2 / zoom) return parent.plotSmpdtl[s];
        }
        return null;
    }

    @Override
    String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        Object o = getObject(x, y, cp, bp, zoom);
        return o != null ? ((Smpdtl) o).getSample().toString(getBlock().getProp().getUnits(), true, true, true) : "Dendrogram";
    }

    @Override
    String getDataProps() {
        return getPanelTaxonOcc().getPropertiesString();
    }

    /** @return the cluster number of the sample, as written to a text file */
    @Override
    String getText(int nSample, String delim) {
        if (root == null) return "";
        // The tree is split again on each call, as in draw, so numbers follow the colour order,
        // and an unclustered sample gets an empty string.
        List<Cluster> clusters = split(root, p().maxClusterColours);
        for (int i = 0; i < clusters.size(); i++) {
            for (int s : clusters.get(i).members) if (samples[s] == nSample) return "" + (i + 1);
        }
        return "";
    }

    @Override
    String getTextTitle(String delim) {
        return "Cluster";
    }

    @Override
    public void update(Observable o, Object arg) {
        setDataChanged();
        notifyListeners();
    }
}
