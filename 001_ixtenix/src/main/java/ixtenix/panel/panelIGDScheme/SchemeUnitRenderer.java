/*
 * Fills and outlines one box per scheme unit and labels it inside the box. One side of the box is
 * the unit's hierarchy column (or row) and the other is the unit's range. Both public methods
 * share one private draw routine, which differs only in the axis the hierarchy lies on. The result
 * lists each unit whose label took some space, with the label's area and the chart origin, so a
 * later lookup can find the unit at a point.
 */
package ixtenix.panel.panelIGDScheme;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ixtenix.core.SBGraphics;
import ixtenix.graphics.text.HorizontalAlignment;
import ixtenix.graphics.text.TextLayoutPreferences;
import ixtenix.graphics.text.VerticalAlignment;

import model2_1.IGDUnitBase;

import util.ColourUtils;
import util.FloatRange;

/**
 * Draws the units of a scheme as boxes in hierarchy columns (or rows, for a horizontal chart),
 * filled with their colours and labelled with their names.
 */
public class SchemeUnitRenderer {

    /**
     * Shared by every box drawn and handed out by the getter, so a caller's changes hold for all
     * later draws.
     */
    private final TextLayoutPreferences textPrefs = new TextLayoutPreferences()
            .setHorizontalAlignment(HorizontalAlignment.Centre).setVerticalAlignment(VerticalAlignment.Middle)
            .wrapText().truncateText();
    /**
     * False by default: each box stays within its own hierarchy's bounds.
     */
    private boolean spanEmptyHiers;
    private Color fallbackColour = Color.WHITE;

    public TextLayoutPreferences getTextPrefs() {
        return textPrefs;
    }

    /** @param spanEmptyHiers whether a unit's box reaches across the lower hierarchies that have no unit beside it */
    public void setSpanEmptyHiers(boolean spanEmptyHiers) {
        this.spanEmptyHiers = spanEmptyHiers;
    }

    /** @param colour the fill of units without a colour */
    public void setFallbackColour(Color colour) {
        this.fallbackColour = colour;
    }

    public List<RenderingSummary<IGDUnitBase>> drawSchemeUnitsHierVertical(SBGraphics g,
            List<SchemeUnitRenderingInfo> zones, Rectangle2D.Float chartBounds, Map<Integer, FloatRange> hierBounds) {
        return draw(g, zones, chartBounds, hierBounds, true);
    }

    public List<RenderingSummary<IGDUnitBase>> drawSchemeUnitsHierHorizontal(SBGraphics g,
            List<SchemeUnitRenderingInfo> zones, Rectangle2D.Float chartBounds, Map<Integer, FloatRange> hierBounds) {
        return draw(g, zones, chartBounds, hierBounds, false);
    }

    private List<RenderingSummary<IGDUnitBase>> draw(SBGraphics g, List<SchemeUnitRenderingInfo> zones,
            Rectangle2D.Float chartBounds, Map<Integer, FloatRange> hierBounds, boolean vertical) {
        List<RenderingSummary<IGDUnitBase>> drawn = new ArrayList<>();
        // One offset object, the chart origin, serves every summary returned, and RenderingSummary
        // subtracts it to give panel coordinates.
        Point2D.Float offset = new Point2D.Float(chartBounds.x, chartBounds.y);
        // The colour in force on entry is used for outlines and labels, and is put back after each
        // box.
        Color foreground = g.getColor();
        for (SchemeUnitRenderingInfo z : zones) {
            FloatRange across = hierBounds.get(z.hier);
            // A unit whose hierarchy has no bounds is neither drawn nor returned.
            if (across == null) continue;
            float acrossMax = spanEmptyHiers ? spanTo(z, zones, hierBounds, across) : across.getMax();
            Rectangle2D.Float box = vertical
                    ? new Rectangle2D.Float(across.getMin(), z.range.getMin(), acrossMax - across.getMin(), z.range.getSize())
                    : new Rectangle2D.Float(z.range.getMin(), across.getMin(), z.range.getSize(), acrossMax - across.getMin());
            Color fill = z.background != null ? z.background : fallbackColour;
            g.fillRect(box.x, box.y, box.width, box.height, fill);
            if (z.drawInterval) {
                // A tenth of the hierarchy's own width, not of the spanned box: a column from 0 to
                // 20 gives a strip 2 wide.
                float w = (across.getMax() - across.getMin()) / 10f;
                g.fillRect(across.getMax() - w - 0.15f, box.y, w, box.height, Color.RED);
            }
            g.setColor(foreground);
            g.setStroke(0.2f);
            g.drawRect(box.x, box.y, box.width, box.height);
            if (z.name != null && !z.name.isEmpty()) {
                // When the fill is close to the foreground, the label takes the fallback colour so
                // it stands apart from the fill.
                g.setColor(ColourUtils.isSimilarColour(fill, foreground) ? fallbackColour : foreground);
                Rectangle2D.Float area = g.drawStringWithinBox(z.name, box, textPrefs);
                g.setColor(foreground);
                // The summary holds the label's area, not the box. A unit with no name, or whose
                // label took no space, is left out.
                if (area.width > 0 && area.height > 0) drawn.add(new RenderingSummary<>(z.unit, area, offset));
            }
        }
        return drawn;
    }

    /** @return the far edge of the lower hierarchy columns that have no unit overlapping the zone */
    private static float spanTo(SchemeUnitRenderingInfo z, List<SchemeUnitRenderingInfo> zones,
            Map<Integer, FloatRange> hierBounds, FloatRange across) {
        float max = across.getMax();
        // Walks the following hierarchy numbers in order and stops at the first one without
        // bounds. A unit in a later hierarchy blocks the span only if its range overlaps this one
        // by more than a shared edge. Example: this unit is in hierarchy 1 at 0 to 10; hierarchy 2
        // (10 to 20) has nothing overlapping, but hierarchy 3 (20 to 30) does, so the box ends at
        // 20.
        for (int h = z.hier + 1; hierBounds.containsKey(h); h++) {
            for (SchemeUnitRenderingInfo o : zones) {
                if (o.hier == h && o.range.getMax() > z.range.getMin() && o.range.getMin() < z.range.getMax()) {
                    return max;
                }
            }
            max = hierBounds.get(h).getMax();
        }
        return max;
    }
}
