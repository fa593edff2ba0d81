/*
 * Draws a chromatic log for a well block. getTrace takes the first curve whose abbreviation
 * matches the log name, ignoring case, or makes a sine example when the block has no well. draw
 * fills one rectangle for each pair of consecutive readings, coloured by getColour from the upper
 * reading's value. The colour range is the fixed min and max, or the trace's own extremes when the
 * range is automatic. getObject and getTooltip report the last reading that is not deeper than the
 * pointer.
 */
package ixtenix.panel;

import java.awt.Color;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.SBGraphics;
import ixtenix.core.WellBlock;
import ixtenix.correlation.CorrelationType;

import model2_1.Curve;
import model2_1.Curves;
import model2_1.SBdb;
import model2_1.WsWell;

import util.SB;
import util.SBException;

/**
 * A wireline log drawn as a band of colour: each reading colours the depths down to the next
 * reading with the hue its value takes in the spectrum between the range's ends.
 */
class PanelChromalog extends SBPanel {

    private final WellBlock block;
    private PanelChromalogProperties p;

    PanelChromalog(PanelTemplate template, WellBlock block, PanelOcc occ) {
        super(template, occ != null ? occ : new PanelOcc(template.getID()));
        assert template.getType() == PanelType.CHROMALOG;
        this.block = block;
        p = (PanelChromalogProperties) template.getProperties();
    }

    /** @return the readings of the log in depth order: the well's, or an example trace for a template */
    private List<Curve.CurveValue> getTrace() throws SQLException {
        if (block.getWell() == null) {
            List<Curve.CurveValue> trace = new ArrayList<>();
            // The example trace has one reading per depth unit from 10 to 90, with values of 75 ±
            // 60 along a sine, so between 15 and 135.
            for (int d = 10; d <= 90; d++) trace.add(new Curve.CurveValue(d, (float) (75 + 60 * Math.sin(d / 7.0))));
            return trace;
        }
        for (Curve c : block.getWell().getCurves().getCurves()) {
            // Only the first matching curve is used. With no match, the empty list makes the panel
            // draw nothing and report no data.
            if (c.getAbr().equalsIgnoreCase(p.log)) return c.getTrace();
        }
        return Collections.emptyList();
    }

    /** @return the colour of the value in the spectrum between min and max */
    Color getColour(float value, float min, float max) {
        float f;
        if (p.logScale && min > 0 && value > 0) {
            // With the log scale, a value of 10 in 1..100 gives f = (ln 10 − ln 1) / (ln 100 − ln
            // 1) = 0.5. A min or value that isn't positive falls back to the linear map.
            f = (float) ((Math.log(value) - Math.log(min)) / (Math.log(max) - Math.log(min)));
        } else {
            // Linear mapping: a value of 75 in 0..150 gives f = 0.5. A range whose max is not
            // above min gives 0, the left hue.
            f = max > min ? (value - min) / (max - min) : 0;
        }
        // Values outside the range take the colour of the nearer end.
        f = Math.max(0, Math.min(1, f));
        // f moves the hue from sfHueLeft towards sfHueRight at full saturation and brightness;
        // with the default spectrum 0 to 0.7, f = 0.5 gives hue 0.35.
        return Color.getHSBColor(p.spectrum.sfHueLeft + f * (p.spectrum.sfHueRight - p.spectrum.sfHueLeft), 1f, 1f);
    }

    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
            EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines) {
        return drawClipped(g, x, y, cp, bp, mode, top -> {
            List<Curve.CurveValue> trace = getTrace();
            float min = p.min, max = p.max;
            // The automatic range takes the extremes of the whole trace, not only the part inside
            // the block.
            if (p.autoRange && !trace.isEmpty()) {
                min = Float.MAX_VALUE;
                max = -Float.MAX_VALUE;
                for (Curve.CurveValue v : trace) {
                    min = Math.min(min, (float) v.getValue());
                    max = Math.max(max, (float) v.getValue());
                }
            }
            // The loop stops one short of the end, because each reading colours the band down to
            // the next reading; the last reading draws no band of its own.
            for (int i = 0; i < trace.size() - 1; i++) {
                Curve.CurveValue v = trace.get(i);
                double d1 = v.getDepth(), d2 = trace.get(i + 1).getDepth();
                // Bands wholly above the block top or wholly below its base are skipped; a band
                // crossing an edge is drawn whole.
                if (d2 < block.getTopDepth() || d1 > block.getBaseDepth()) continue;
                float y1 = top + block.scaleDepth((float) d1), y2 = top + block.scaleDepth((float) d2);
                // Each band is at least 0.01 high, so two readings at the same depth still draw a
                // sliver and the height is never negative.
                g.fillRect(x, y1, p.width, Math.max(y2 - y1, 0.01f), getColour((float) v.getValue(), min, max));
            }
        });
    }

    @Override
    protected String getSubHeader() {
        return p.log;
    }

    @Override
    public float getWidth(BlockProperties bp) {
        return p.width;
    }

    /** @return the reading at the depth */
    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        // Walks the trace in order and stops at the first reading deeper than the pointer, so it
        // relies on depth order; above the first reading it returns null.
        float depth = block.getDepth(y, bp);
        try {
            Curve.CurveValue last = null;
            for (Curve.CurveValue v : getTrace()) {
                if (v.getDepth() > depth) break;
                last = v;
            }
            return last;
        } catch (SQLException e) {
            return null;
        }
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        Object o = getObject(x, y, cp, bp, zoom);
        if (o instanceof Curve.CurveValue) {
            Curve.CurveValue v = (Curve.CurveValue) o;
            return p.log + " " + v.getValue() + " (" + SB.getDepthString(v.getDepth(), block.getProp().getUnits(), 2) + ")";
        }
        return p.log;
    }

    @Override
    public boolean hasData(BlockProperties bp) {
        try {
            // A database error counts as no data.
            return !getTrace().isEmpty();
        } catch (SQLException e) {
            return false;
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        updateWellData(o, arg, Curves.class, Curve.class);
    }

    @Override
    public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException {
        // Only a log that has readings is filled into the workspace well.
        if (getTrace().isEmpty()) return;
        ((WsWell) ws.getWell(block.getWell().getWellID())).fillCurves(p.log);
        // Type code 23 is recorded in dataTypes once the curve is filled.
        dataTypes.add(23);
    }

    @Override
    protected String getCaption() {
        return "Chromatic Log";
    }

    @Override
    public String toString() {
        return "Chromatic Log";
    }

    @Override
    public WellBlock getBlock() {
        return block;
    }

    @Override
    public PanelChromalogProperties getProperties() {
        return p;
    }

    @Override
    Class<? extends PanelProperties> getPropertiesClass() {
        return PanelChromalogProperties.class;
    }
}
