package ixtenix.panel;

import java.awt.Font;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.LocationBlock;
import ixtenix.core.SBGraphics;
import ixtenix.correlation.CorrelationType;

import model2_1.Well;

/**
 * A location map of a project's wells: each well with a position is marked at its longitude and
 * latitude and named. Sizes are in metres on the ground; the location block scales them.
 */
public class PanelProjectLocation extends SBPanel {

    /**
     * Approximate metres in one degree of latitude, and in one degree of longitude at the equator.
     */
    private static final double METRES_PER_DEGREE = 111320;
    /** margin round the wells, in metres */
    private static final double MARGIN = 2000;

    private final LocationBlock block;
    private final List<Well> wells = new ArrayList<>();
    private double minLong, maxLong, minLat, maxLat;

    public PanelProjectLocation(LocationBlock block, List<Well> wells) {
        this.block = block;
        // Bounds start at opposite extremes so the first located well sets all four.
        minLong = minLat = Double.MAX_VALUE;
        maxLong = maxLat = -Double.MAX_VALUE;
        for (Well w : wells) {
            // Wells missing either coordinate are left off the map and cannot be picked.
            if (w.getHeader().getLat_dec() == null || w.getHeader().getLong_dec() == null) continue;
            this.wells.add(w);
            minLong = Math.min(minLong, w.getHeader().getLong_dec());
            maxLong = Math.max(maxLong, w.getHeader().getLong_dec());
            minLat = Math.min(minLat, w.getHeader().getLat_dec());
            maxLat = Math.max(maxLat, w.getHeader().getLat_dec());
        }
        // With no located wells all bounds are 0. east and south then give just MARGIN, and the
        // map is 4000 by 4000 metres.
        if (this.wells.isEmpty()) minLong = maxLong = minLat = maxLat = 0;
    }

    /** @return the east-west distance of the longitude from the west of the map, in metres */
    private double east(double longitude) {
        // A degree of longitude shrinks with the cosine of the map's mid-latitude. At 60° it is
        // 111320 × 0.5 = 55660 m.
        return (longitude - minLong) * METRES_PER_DEGREE * Math.cos(Math.toRadians((minLat + maxLat) / 2)) + MARGIN;
    }

    /** @return the distance of the latitude from the north of the map, in metres */
    private double south(double latitude) {
        // Measured down from the northernmost well because y grows downwards.
        return (maxLat - latitude) * METRES_PER_DEGREE + MARGIN;
    }

    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
            EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines) {
        float w = block.scale(getWidth(bp)), h = block.scale(getHeight(bp));
        g.setColor(cp.foreground);
        g.setStroke(0.2f);
        g.drawRect(x, y, w, h);
        g.setFont(cp.font, Font.PLAIN, cp.getFontSizeSmall());
        for (Well well : wells) {
            float px = x + block.scale((float) east(well.getHeader().getLong_dec()));
            float py = y + block.scale((float) south(well.getHeader().getLat_dec()));
            g.fillEllipse(px - 0.6f, py - 0.6f, 1.2f, 1.2f, cp.foreground);
            g.drawString(well.getWellName(), px + 1, py + g.stringHeightSB() / 2);
        }
        return x + w;
    }

    /** @return the map's height in metres */
    public float getHeight(BlockProperties bp) {
        // The latitude span plus a margin on each side. A 0.1° span gives 11132 + 4000 = 15132 m.
        return (float) (south(minLat) + MARGIN);
    }

    /** @return the map's width in metres */
    @Override
    public float getWidth(BlockProperties bp) {
        return (float) (east(maxLong) + MARGIN);
    }

    /** @return the well marked near the point (in scaled map units) */
    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        for (Well well : wells) {
            // Positions here are relative to the panel's origin, whereas draw adds its x and y.
            float px = block.scale((float) east(well.getHeader().getLong_dec()));
            float py = block.scale((float) south(well.getHeader().getLat_dec()));
            // A well is hit within a square of ±2/zoom around its mark. The first such well in
            // list order wins.
            if (Math.abs(px - x) < 2 / zoom && Math.abs(py - y) < 2 / zoom) return well;
        }
        return null;
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        Object o = getObject(x, y, cp, bp, zoom);
        return o != null ? ((Well) o).getWellName() : null;
    }

    @Override
    protected String getCaption() {
        return "Location";
    }

    @Override
    public ChartBlock getBlock() {
        return block;
    }

    @Override
    public PanelProperties getProperties() {
        // This panel has no editable properties.
        return null;
    }
}
