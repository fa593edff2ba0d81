/*
 * Draws each sample's described lithology over the sample's interval in a well block, or over the
 * template samples when the block has no well. getSamples picks the samples within the block that
 * have a lithology, and getInterval gives each sample's top and base. draw lays out the
 * lithologies across the panel width by percentage, draws qualifiers as symbols across the middle
 * and may outline the interval. getObject uses the same intervals to find the sample at a point.
 */
package ixtenix.panel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.LithologyPattern;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.SBGraphics;
import ixtenix.core.WellBlock;
import ixtenix.correlation.CorrelationType;

import model2_1.Sample;
import model2_1.SampleLithologyUnit;

import util.SBException;

/**
 * The lithology described for each sample: over the sample's interval (its depth range, or half
 * way to the samples above and below) the lithologies are drawn side by side, each as wide as its
 * percentage of the sample, and qualifiers as symbols.
 */
public class PanelSampleLithology extends SBPanel {

    private final WellBlock block;
    private PanelSampleLithologyProperties p;

    PanelSampleLithology(PanelTemplate template, WellBlock block, PanelOcc occ) {
        super(template, occ != null ? occ : new PanelOcc(template.getID()));
        assert template.getType() == PanelType.SAMPLELITH;
        this.block = block;
        p = (PanelSampleLithologyProperties) template.getProperties();
    }

    /** @return the samples in the block that have a lithology, by depth */
    private List<Sample> getSamples() throws SQLException, SBException {
        List<Sample> list = new ArrayList<>();
        // Template samples stand in when the block has no well.
        for (Sample s : block.getWell() != null ? block.getWell().getSamples() : block.getTemplateSamples()) {
            // Only samples with a depth inside the block's top and base, both inclusive, and with
            // at least one lithology unit are kept.
            if (s.hasDepth() && s.getDepth() >= block.getTopDepth() && s.getDepth() <= block.getBaseDepth()
                    && !s.getLithology().isEmpty()) {
                list.add(s);
            }
        }
        return list;
    }

    /** @return the top and base depths the sample is drawn over */
    private static double[] getInterval(List<Sample> samples, int i) {
        Sample s = samples.get(i);
        // A sample with its own depth range is drawn over that range.
        if (s.hasDepthRange()) return new double[]{s.getTopDepth(), s.getBaseDepth()};
        double d = s.getDepth();
        // Otherwise the interval runs half way to each neighbour, and at either end it mirrors the
        // other half. E.g. samples at 100, 110 and 130 give 95 to 105, 105 to 120 and 120 to 140;
        // a lone sample gets a zero-height interval.
        double above = i > 0 ? (samples.get(i - 1).getDepth() + d) / 2 : d;
        double below = i < samples.size() - 1 ? (samples.get(i + 1).getDepth() + d) / 2 : d;
        if (i == 0) above = d - (below - d);
        if (i == samples.size() - 1) below = d + (d - above);
        return new double[]{above, below};
    }

    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
            EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines) {
        // drawClipped passes top, the y that scaled depths are offset from.
        return drawClipped(g, x, y, cp, bp, mode, top -> {
            List<Sample> samples = getSamples();
            for (int i = 0; i < samples.size(); i++) {
                double[] interval = getInterval(samples, i);
                float yTop = top + block.scaleDepth((float) interval[0]);
                // The height is the difference of the scaled depths, so it follows the block's
                // depth scale.
                float h = block.scaleDepth((float) interval[1]) - block.scaleDepth((float) interval[0]);
                float xPos = x;
                List<SampleLithologyUnit> quals = new ArrayList<>();
                // Qualifiers are set aside; the other units are placed left to right in list
                // order.
                for (SampleLithologyUnit u : samples.get(i).getLithology()) {
                    if (u.getDescription().isQual()) {
                        quals.add(u);
                        continue;
                    }
                    // Each unit is as wide as its share of the panel, e.g. 60% of width 20 is 12;
                    // if the shares sum below 100 the rest of the width stays empty.
                    float w = p.width * u.getPercent() / 100f;
                    LithologyPattern.draw(u.getDescription(), g, xPos, yTop, w, h, cp.greyscale, false);
                    xPos += w;
                }
                if (p.qualifiers) {
                    // Qualifiers are spaced evenly across the width at mid-height, e.g. three in
                    // width 20 sit at x + 5, x + 10 and x + 15.
                    float qx = x + p.width / (quals.size() + 1);
                    for (SampleLithologyUnit u : quals) {
                        LithologyPattern.draw(u.getDescription(), g, qx, yTop + h / 2, cp.greyscale, true, false);
                        qx += p.width / (quals.size() + 1);
                    }
                }
                if (p.outline) {
                    g.setColor(cp.foreground);
                    g.setStroke(0.1f);
                    // The outline covers the full panel width, whatever the percentages add up to.
                    g.drawRect(x, yTop, p.width, h);
                }
            }
        });
    }

    @Override
    public float getWidth(BlockProperties bp) {
        return p.width;
    }

    /** @return the sample at the point */
    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        float depth = block.getDepth(y, bp);
        try {
            List<Sample> samples = getSamples();
            for (int i = 0; i < samples.size(); i++) {
                double[] interval = getInterval(samples, i);
                // Adjacent intervals share their boundary, so a point on it returns the upper
                // sample.
                if (depth >= interval[0] && depth <= interval[1]) return samples.get(i);
            }
        } catch (SQLException | SBException e) {
            // nothing to point at
        }
        return null;
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        Object o = getObject(x, y, cp, bp, zoom);
        if (!(o instanceof Sample)) return "Sample Lithology";
        Sample s = (Sample) o;
        // The sample's text comes first, each lithology unit follows after a comma, and if the
        // lithology can't be read only the sample's text is shown.
        StringBuilder sb = new StringBuilder(s.toString(block.getProp().getUnits(), true, true, true));
        try {
            for (SampleLithologyUnit u : s.getLithology()) sb.append(", ").append(u);
        } catch (SQLException | SBException e) {
            // depth only
        }
        return sb.toString();
    }

    @Override
    public boolean hasData(BlockProperties bp) {
        try {
            // A template block with no well always reports data; a read failure counts as no data.
            return block.getWell() == null || !getSamples().isEmpty();
        } catch (SQLException | SBException e) {
            return false;
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Changes to samples or their lithology units are handled by the shared well data update.
        updateWellData(o, arg, Sample.class, SampleLithologyUnit.class);
    }

    @Override
    protected String getCaption() {
        return "Sample Lithology";
    }

    @Override
    public String toString() {
        return "Sample Lithology";
    }

    @Override
    public WellBlock getBlock() {
        return block;
    }

    @Override
    public PanelSampleLithologyProperties getProperties() {
        return p;
    }

    @Override
    Class<? extends PanelProperties> getPropertiesClass() {
        return PanelSampleLithologyProperties.class;
    }
}
