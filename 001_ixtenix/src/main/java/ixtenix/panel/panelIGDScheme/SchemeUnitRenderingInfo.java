package ixtenix.panel.panelIGDScheme;

import java.awt.Color;

import model2_1.IGDUnitBase;

import util.FloatRange;

/**
 * A scheme unit to draw: its extent along the age (or depth) axis, its hierarchy (which gives its
 * column), label and fill, and whether the well's interval zones use it.
 */
public class SchemeUnitRenderingInfo {

    /**
     * The hierarchy is the key into the renderer's hierarchy bounds. A unit whose hierarchy is
     * missing from them is skipped.
     */
    final FloatRange range;
    final int hier;
    final String name;
    final Color background;
    final boolean drawInterval;
    final IGDUnitBase unit;

    public SchemeUnitRenderingInfo(FloatRange range, int hier, String name, Color background, boolean drawInterval,
            IGDUnitBase unit) {
        this.range = range;
        this.hier = hier;
        this.name = name;
        this.background = background;
        this.drawInterval = drawInterval;
        this.unit = unit;
    }

    /**
     * Leaves drawInterval false, so the unit gets no interval strip.
     */
    public SchemeUnitRenderingInfo(FloatRange range, int hier, String name, Color background, IGDUnitBase unit) {
        this(range, hier, name, background, false, unit);
    }
}
