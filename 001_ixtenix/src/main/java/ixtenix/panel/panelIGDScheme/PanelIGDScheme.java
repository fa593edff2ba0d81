/*
 * Draws a stratigraphic scheme as a set of columns inside a scheme block, with one column per
 * hierarchy level and one rectangle per unit, plus an optional strip of boundary ages and an
 * optional alphabetic key. draw() adds column dividers, then hands the body to drawUnitsAge when
 * the block has an age scale, or to drawUnitsDepth for other scales, and finally draws the column
 * headers. Both drawing paths turn units into SchemeUnitRenderingInfo records and pass them, with
 * a map from 1-based hierarchy to column range, to a SchemeUnitRenderer. The per-hierarchy
 * colHasData flags decide which columns take space. calcWidth recomputes them, and the cached
 * width is rebuilt lazily whenever refreshWidth is set. getUnit repeats the left-to-right column
 * layout so tooltips and object lookup can map a point back to a unit.
 */
package ixtenix.panel.panelIGDScheme;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.SBGraphics;
import ixtenix.core.SchemeBlock;
import ixtenix.correlation.CorrelationType;
import ixtenix.graphics.DimensionF;
import ixtenix.graphics.text.CopyToLegendTruncationHandler;
import ixtenix.graphics.text.HorizontalAlignment;
import ixtenix.graphics.text.SBFont;
import ixtenix.graphics.text.TextDirection;
import ixtenix.graphics.text.TextSettings;
import ixtenix.graphics.text.VerticalAlignment;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.SBPanel;

import model2_1.AgeConfidence;
import model2_1.Chron;
import model2_1.IGDInterval;
import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.IGDUnit;
import model2_1.IGDUnitBase;
import model2_1.LithostratUnit;
import model2_1.WellInterp;

import util.ColourUtils;
import util.DoubleRange;
import util.FloatRange;
import util.SB;
import util.SBException;
import util.exception.StackError;

/**
 * Panel representing a stratigraphic scheme
 *
 */
public class PanelIGDScheme extends SBPanel {

    // Padding for drawing unit backgrounds around text
    private static final float EXPANDED_ZONE_PADDING = 0.1f;
    // Padding around text inside units and labels
    private static final float EXPANDED_ZONE_HORIZONTAL_PADDING = 1f;
    // Number of times to attempt to shrink text to fit into a rectangle
    private static final int MAX_FONT_SHRINK_ITERATIONS = 4;
    // Padding around text
    private static final float TEXT_PADDING = 0.5f;
    // Maximum amount by which text may be shrunk
    private static final float MAX_FONT_SHRINK_AMOUNT = 1.5f;

    /**
     * Owning block; it supplies the age limits, the age-to-position scaling, the well and the
     * interpretation that the drawing methods read.
     */
    final private SchemeBlock block;
    /**
     * Panel settings. setProperties can replace them, and then marks the cached width as stale.
     */
    private PanelIGDSchemeProperties p;
    /**
     * When true, the next getWidth call recomputes the width through calcWidth. It starts true so
     * the first call computes it; setData and getWidth clear it.
     */
    boolean refreshWidth = true;
    /**
     * Cached total width. draw() reads this field directly for its return value and for the key
     * divider, so it is only meaningful after getWidth or setData has run.
     */
    private float width;
    /**
     * One flag per hierarchy level, indexed by hierarchy minus one. It stays null after the
     * scheme-based constructor until setColHasData runs, and the plotHier helpers treat null as
     * every level having data.
     */
    private boolean[] colHasData;

    /**
     * Creates a scheme panel from a template.
     *
     * @param template template of PanelIGDScheme
     * @param block The parent SchemeBlock to which this panel belongs
     * @param occ Occurrence of template
     * @throws SQLException
     */
    public PanelIGDScheme(PanelTemplate template, SchemeBlock block, PanelOcc occ) throws SQLException {
        // Uses the given occurrence if there is one, otherwise builds one from the template ID, so
        // the superclass always receives a PanelOcc.
        super(template, occ != null ? occ : new PanelOcc(template.getID()));
        this.block = block;
        // The template's properties must be PanelIGDSchemeProperties; any other type fails this
        // cast with a ClassCastException.
        p = (PanelIGDSchemeProperties) template.getProperties();
        // Needs block to be set (done just above) because setColHasData reads the block's scale
        // type and age range.
        setColHasData();
    }

    /**
     * Creates a scheme panel for the specified scheme.
     *
     * @param scheme
     * @param block schemeBlock that the PanelIGDScheme is to be added to
     * @throws SQLException
     */
    public PanelIGDScheme(IGDScheme scheme, SchemeBlock block) throws SQLException {
        // Rejects a null scheme before loadUnits would be called on it.
        if (scheme == null) {
            throw new IllegalArgumentException("Attempt to construct scheme panel with null scheme");
        }
        this.block = block;
        // Units are loaded before the properties are built from the scheme and from the block's
        // min and max. colHasData is not computed here, so it stays null until calcWidth runs.
        scheme.loadUnits();
        p = new PanelIGDSchemeProperties(scheme, block.getProp().getMin(), block.getProp().getMax());
    }

    /**
     * Rebuilds colHasData from scratch. On non-age scales every level counts as having data; on an
     * age scale a level counts only if at least one of its units overlaps the block's range.
     */
    private void setColHasData() {
        int maxHier = IGDIntervalZone.getNHier(p.scheme.getIGDType(), true);
        // The properties hold one width per hierarchy level. If the scheme type now reports a
        // different level count, the widths no longer line up with the columns, so this fails
        // fast.
        if (maxHier != p.hierWidths.length) {
            throw new IllegalStateException("Scheme has changed in PanelIGDScheme");
        }
        colHasData = new boolean[maxHier];
        // Depth and other non-age scales show every level, because which units are visible there
        // depends on the depth mapping done later in drawUnitsDepth.
        if (block.getProp().getScaleType() != BlockProperties.ScaleType.AGE) {
            for (int i = 0; i < colHasData.length; i++) {
                colHasData[i] = true;
            }
            return;
        }
        for (IGDUnitBase unit : p.scheme.getUnitBases()) {
            // Strict overlap with a 1e-6 margin, so a unit that only touches the block edge does
            // not mark its column. For example, with block min 10 and max 20, a unit with lower
            // age 10 and upper age 5 gives 10 > 10.000001, which is false, so it is ignored.
            if (unit.getLage() > block.getProp().getMin() + 1e-6 && unit.getUage() < block.getProp().getMax() - 1e-6) {
                // getHier() is treated as 1-based here, so hierarchy 1 sets index 0.
                colHasData[unit.getHier() - 1] = true;
            }
        }
    }

    @Override
    public String toString() {
        // Fallback text used while there are no properties or no scheme.
        String strg = "Stratigraphic Scheme";
        if (p != null && p.getScheme() != null) {
            // Gives "<IGD type name> scheme - <scheme text>" when a scheme is present.
            strg = IGDInterval.getIGDName(p.getScheme().getIGDType()) + " scheme";
            strg = strg + " - " + p.getScheme().toString();
        }
        return strg;
    }

    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        // Returns the unit under the point, or null when nothing is hit or the scale is not age.
        return getUnit(x, y, bp);
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        // Prefers the unit's own description, formatted with the chart's age format, and otherwise
        // falls back to the panel description from toString().
        IGDUnitBase unit = getUnit(x, y, bp);
        if (unit != null) {
            return unit.toString(true, cp.ageFormat);
        }
        return toString();
    }

    /**
     * Find the IGD unit corresponding to an x,y position on the panel
     *
     * @param x
     * @param y
     * @param bp
     * @return
     */
    IGDUnitBase getUnit(float x, float y, BlockProperties bp) {
        // getUnit works in panel-relative coordinates: it adds no x or y offset and no header
        // height, so callers must pass coordinates in that frame.
        if (p.getScheme() == null) {
            return null;
        }
        // Hit testing exists only for age-scaled blocks; on a depth scale this method always
        // returns null.
        if (block.getProp().getScaleType() == BlockProperties.ScaleType.AGE) {

            for (IGDUnitBase unit : p.getScheme().getUnitBases()) {
                // A unit is a candidate only if it overlaps the given block range and its column
                // is actually plotted.
                if (unit.getLage() > bp.getMin() && unit.getUage() < bp.getMax()
                        && plotHier(unit.getHier() - 1)) {
                    // The indent is the sum of the widths of the plotted columns left of this
                    // unit's hierarchy. For example, for hierarchy 3 with columns 1 and 2 plotted
                    // at widths 5 and 8, the indent is 13. This layout always runs left to right.
                    int indent = 0;
                    for (int i = 0; i < unit.getHier() - 1; i++) {
                        if (plotHier(i)) {
                            indent += p.hierWidth(i);
                        }
                    }
                    float xLeft = indent;
                    // Both ages are clamped to the block range before scaling, so units that run
                    // past the block's top or base are cut at the block edge.
                    float yTop = bp.scaleAge((float) Math.max(unit.getUage(), bp.getMin()));
                    float yBot = bp.scaleAge((float) Math.min(unit.getLage(), bp.getMax()));

                    // The bounds are inclusive on every side, so on a shared edge the first
                    // matching unit in getUnitBases order is returned.
                    if (x >= xLeft && x <= (xLeft + p.hierWidth(unit.getHier() - 1)) && y >= yTop && y <= yBot) {
                        return unit;
                    }
                }
            }
        }
        return null;
    }

    public IGDScheme getScheme() {
        return p.getScheme();
    }

    void removeMaScale() {
        // Clear the Ma scale property
        p.setProperty(4, null);
    }

    @Override
    public ChartBlock getBlock() {
        return block;
    }

    @Override
    public void drawBackground(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode) {
        // Only age-scaled blocks get a separate background pass; on a depth scale the whole column
        // is drawn in draw().
        if (bp.getScaleType() != BlockProperties.ScaleType.AGE) {
            return;
        }

        try {
            // This call passes y without adding the header height, unlike draw(). Any exception is
            // reported through handleException and does not propagate.
            drawUnitsAge(g, x, y, bp, cp, mode, true, false, true, block, p, this.getWidth(bp), this.colHasData);
        } catch (Exception ex) {
            handleException(g, x, y, cp, bp, ex);
        }

    }

    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode, EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines) {
        // Dividers and headers use the chart's foreground colour.
        g.setColor(cp.foreground);
        // Draw vertical lines for actual divisions (ie non-blank, depending on spanEmptyHiers property).
        float total = 0f;
        // Places a divider after each plotted column, at the running total of column widths. When
        // spanEmptyHiers is on, null is passed instead of the block properties.
        for (int i = 0; i < p.nHier(); i++) {
            if (plotHier(i)) {
                total += p.hierWidth(i);
                drawColumnDivider(g, x + total, y, y + getPanelHeaderHeight(cp, mode), true, cp, p.spanEmptyHiers() ? null : bp, mode);
            }
        }
        // On an age scale with both the Ma strip and the key enabled, one more divider marks the
        // start of the key column, measured back from the right edge using the cached width.
        if (bp.getScaleType() == BlockProperties.ScaleType.AGE && p.includeMaScale() && p.key()) {
            float xpos = x + width - p.getKeyWidth();
            drawColumnDivider(g, xpos, y, y + getPanelHeaderHeight(cp, mode), true, cp, p.spanEmptyHiers() ? null : bp, mode);
        }

        // First pass: the body is drawn for NORMAL and NO_HEADER and skipped for HEADER_ONLY.
        switch (mode) {
            case NORMAL:
            case NO_HEADER:
                if (p.getScheme() != null) {
                    // Thin stroke used for the unit outlines drawn below.
                    g.setStroke(0.1f);
                    try {
                        if (bp.getScaleType() == BlockProperties.ScaleType.AGE) {
                            // The body starts below the header, so the header height is added to
                            // y.
                            drawUnitsAge(g, x, y + getPanelHeaderHeight(cp, mode), bp, cp, mode, true, true, true, block, p, this.getWidth(bp), this.colHasData);
                            // Subheaders only exist for the age layout, where the Ma strip and the
                            // key columns appear.
                            drawSubheaders(g, x, y, cp, bp, mode);
                        } else {
                            // For non-age scales, units are placed by depth through the
                            // interpretation.
                            drawUnitsDepth(g, x, y + getPanelHeaderHeight(cp, mode), cp, bp);
                        }
                    } catch (Exception e) {
                        // On failure the error is drawn in place of the body, and the method
                        // returns without drawing column headers.
                        handleException(g, x, y, cp, bp, e);
                        return x + width;
                    }
                }
                break;
            case HEADER_ONLY:
                break;
            default:
                assert false;
        }

        // Second pass: headers are drawn for NORMAL and HEADER_ONLY and skipped for NO_HEADER.
        switch (mode) {
            case NORMAL:
            case HEADER_ONLY:

                drawColHeaders(g, x, y, cp, bp, mode);
                break;
            case NO_HEADER:
                break;
            default:
                assert false;
        }
        // The next panel starts at the right edge given by the cached width.
        return x + width;
    }

    /**
     * Draw units with a given height in age units.
     *
     * @param g
     * @param x
     * @param y
     * @param bp
     * @param cp
     * @param mode Chart mode
     * @param vertical
     * @param foreground
     * @param background
     * @param block
     * @param p
     * @param panelWidth
     * @param colHasData
     * @return
     * @throws SQLException
     */
    public static List<RenderingSummary<IGDUnitBase>> drawUnitsAge(SBGraphics g, float x, float y, BlockProperties bp,
            ChartProperties cp, Chart.Mode mode, boolean vertical, boolean foreground, boolean background,
            SchemeBlock block, PanelIGDSchemeProperties p, float panelWidth, boolean[] colHasData) throws SQLException, SBException {

        // The scheme's full unit list; buildAgeZones2 filters it down to the units visible in the
        // block.
        List<IGDUnitBase> igdUnits = p.getScheme().getUnitBases();
        // Build the rendering ranges of the units visible in the block
        List<SchemeUnitRenderingInfo> zones = buildAgeZones2(igdUnits, block, p, x, y, vertical, bp, colHasData);

        // Boundary ages are collected only when the Ma strip is on. Otherwise the set stays null,
        // and both later uses are guarded by includeMaScale, so it is never dereferenced in that
        // case.
        TreeSet<BoundaryAge> boundaryAges = null;
        if (p.includeMaScale()) {
            boundaryAges = getBoundaryAges(block, igdUnits);
        }
        // Maps each 1-based hierarchy level to the range it takes across the columns (y in the
        // horizontal layout, x in the vertical one).
        Map<Integer, FloatRange> hierBounds = new HashMap<>();
        // Without a foreground nothing is rendered: the method returns an empty list after
        // building the zones, which still loads the well interpretation.
        if (!foreground) {
            return new ArrayList<>();
        }
        SchemeUnitRenderer r = new SchemeUnitRenderer();
        // The renderer's font uses the current font name at the scaled font size from the
        // properties.
        r.getTextPrefs().setFont(new SBFont(g.getFont().getName(), Font.PLAIN, cp.getFontSize(p.fontSize)));
        // The truncation handler is built from the graphics' text measurer and the chart
        // properties.
        r.getTextPrefs().setTruncationHandler(new CopyToLegendTruncationHandler(g.getTextMeasurer(), cp));
        r.setSpanEmptyHiers(p.spanEmptyHiers);

        // Text direction follows the vertical-text preference in the properties.
        if (p.vertPref) {
            r.getTextPrefs().setTextDirection(TextDirection.Vertical);
        } else {
            r.getTextPrefs().setTextDirection(TextDirection.Horizontal);
        }
        Rectangle2D.Float chartBounds;
        List<RenderingSummary<IGDUnitBase>> renderedObjects;
        // Horizontal layout: age runs along x, and the hierarchy columns are stacked down the y
        // axis.
        if (!vertical) {
            FloatRange xRange = new FloatRange(x + getXPos(block.getAgeLimit(true), bp),
                    x + getXPos(block.getAgeLimit(false), bp));
            // Unit rows start below the Ma strip (only when there are boundary ages) and below the
            // key strip.
            float yMin = y;
            if (p.includeMaScale() && !boundaryAges.isEmpty()) {
                yMin += p.getMaWidth();
            }
            if (p.key()) {
                yMin += p.getKeyWidth();
            }
            float yStart = yMin;
            float yHighest = yMin;
            // Stacks the plotted levels that have data from the top down, in hierarchy order. For
            // example, with yMin 4, level 1 of width 3, level 2 without data and level 3 of width
            // 5, the ranges are 1→[4,7] and 3→[7,12], and yHighest is 12. colHasData is indexed
            // directly here, so it must not be null in this branch.
            for (int i = 0; i < p.nHier(); i++) {
                if (p.plotHier(i) && colHasData[i]) {
                    float yEnd = yStart + p.hierWidth(i);
                    hierBounds.put(i + 1, new FloatRange(yStart, yEnd));
                    yStart = yEnd;
                    yHighest = Math.max(yHighest, yEnd);
                }
            }
            // The chart bounds span the block's age range along x and the stacked columns along y.
            chartBounds = new Rectangle2D.Float(xRange.getMin(), yMin, xRange.getSize(), yHighest - yMin);
            // When overflow is hidden, the clip keeps unit text inside the chart bounds.
            if (p.getHideOverflow()) {
                g.setClip(chartBounds.x, chartBounds.y, chartBounds.width, chartBounds.height);
            }
            // The renderer is only called when there is at least one zone.
            if (!zones.isEmpty()) {
                renderedObjects = r.drawSchemeUnitsHierHorizontal(g, zones, chartBounds, hierBounds);
            } else {
                renderedObjects = new ArrayList<>();
            }
            // The clip is cleared before the boundary ages and the key are drawn, so those extras
            // fall outside it.
            if (p.getHideOverflow()) {
                g.clearClip();
            }
        } else {
            // Vertical drawing of units

            FloatRange yRange = new FloatRange(y + block.scaleAge(block.getAgeLimit(true)),
                    y + block.scaleAge(block.getAgeLimit(false)));
            // Vertical layout: age runs down y and the levels sit side by side. A null colHasData
            // is accepted here and treated as all levels having data.
            float xStart = x;
            float xHighest = x;
            // When lithostratIsWest is false the deepest level is placed at the left and level 1
            // at the right; otherwise level 1 is at the left. For example, with widths [5,8]
            // starting at x=0, the first case gives 2→[0,8] and 1→[8,13].
            if (!p.lithostratIsWest) {
                for (int i = p.nHier() - 1; i >= 0; i--) {
                    if (p.plotHier(i) && (colHasData == null || colHasData[i])) {
                        float xEnd = xStart + p.hierWidth(i);
                        hierBounds.put(i + 1, new FloatRange(xStart, xEnd));
                        xStart = xEnd;
                        xHighest = Math.max(xHighest, xEnd);
                    }
                }
            } else {
                for (int i = 0; i < p.nHier(); i++) {
                    if (p.plotHier(i) && (colHasData == null || colHasData[i])) {
                        float xEnd = xStart + p.hierWidth(i);
                        hierBounds.put(i + 1, new FloatRange(xStart, xEnd));
                        xStart = xEnd;
                        xHighest = Math.max(xHighest, xEnd);
                    }
                }
            }
            // Width runs from x to the right edge of the last placed level; height covers the
            // block's age range.
            chartBounds = new Rectangle2D.Float(x, yRange.getMin(), xHighest - x, yRange.getSize());
            if (p.getHideOverflow()) {
                g.setClip(chartBounds.x, chartBounds.y, chartBounds.width, chartBounds.height);
            }
            // Colour the renderer uses when a unit has no colour of its own.
            r.setFallbackColour(cp.background);
            if (!zones.isEmpty()) {
                renderedObjects = r.drawSchemeUnitsHierVertical(g, zones, chartBounds, hierBounds);
            } else {
                renderedObjects = new ArrayList<>();
            }
            if (p.getHideOverflow()) {
                g.clearClip();
            }

        }
        // foreground is always true at this point because of the early return above. The boundary
        // ages are drawn starting at the right edge of the unit columns.
        if (foreground && p.includeMaScale()) {
            drawBoundaryAges(g, cp, p, boundaryAges, chartBounds.x + chartBounds.width, x, y, bp, vertical, block);
        }
        // The key is drawn last, against the full panel width.
        if (p.key()) {
            drawKeyColumn(g, cp, p, vertical, colHasData, bp, block, x, y, background, foreground, panelWidth);
        }
        // Returns what the renderer reports having drawn, or an empty list when there were no
        // zones.
        return renderedObjects;

    }

    /**
     * One boundary age for the Ma strip, flagged when it was derived. The ordering lets a TreeSet
     * merge equal ages while keeping a derived and a non-derived copy of the same age side by
     * side.
     */
    static class BoundaryAge implements Comparable<BoundaryAge> {

        /**
         * Age of the boundary, in the same units as the block's age limits.
         */
        final float bndAge;
        /**
         * True when this boundary's age is derived; such labels are shown in parentheses.
         */
        final boolean derived;

        BoundaryAge(float bndAge, boolean derived) {
            this.bndAge = bndAge;
            this.derived = derived;
        }

        @Override
        public int compareTo(BoundaryAge comp) {
            // Ages within 1e-6 of each other count as the same age. With the same flag they
            // compare equal, so a TreeSet keeps only one; with different flags the non-derived one
            // sorts first. For example, (66.0, derived) and (66.0000001, not derived) order the
            // non-derived one first.
            if (Math.abs(bndAge - comp.bndAge) < 1e-6) {
                if (derived != comp.derived) {
                    return derived ? 1 : -1;
                } else {
                    return 0;
                }
            } else {
                // Ages further apart than the tolerance use plain float ordering, youngest first.
                return ((Float) bndAge).compareTo(comp.bndAge);
            }
        }
    }

    /**
     * Sort a list of UnitZones by their x position, then y position, then name.
     *
     * @param zones
     */
    private static void sortZones(List<UnitZone> zones, SBGraphics g, ChartProperties cp, PanelIGDSchemeProperties p) {
        // Sorts by left edge, then top edge, then name compared in upper case, so names differing
        // only by letter case tie.
        Collections.sort(zones, new Comparator<UnitZone>() {
            @Override
            public int compare(UnitZone a, UnitZone b) {
                int result = Float.compare(a.rect.x, b.rect.x);
                result = (result != 0) ? result : Float.compare(a.rect.y, b.rect.y);
                result = (result != 0) ? result : a.name.toUpperCase().compareTo(b.name.toUpperCase());
                return result;
            }
        });
    }

    /**
     * Determines whether the zone's text would fit at the minimum font size.
     * This requires expanding the zone above and below it to fit the text
     * vertically. However, this is not possible if the zone is too short. For
     * large enough zones, the expanded rect is given by the line height + 1 +
     * padding.
     *
     * @param z
     * @param g
     * @param cp
     * @param p
     * @return
     */
    private static boolean shouldExpandZone(UnitZone z, SBGraphics g, ChartProperties cp, PanelIGDSchemeProperties p) {
        // The smallest size the text can reach is the configured size minus
        // MAX_FONT_SHRINK_AMOUNT, so the test asks whether even that size would fail to fit.
        float minimumPossibleFontSize = cp.getFontSize(p.fontSize) - MAX_FONT_SHRINK_AMOUNT;
        SBFont f = new SBFont(g.getFont().getName(), g.getFont().getStyle(), minimumPossibleFontSize);
        TextSettings ts = new TextSettings(HorizontalAlignment.Centre, VerticalAlignment.Middle,
                TextDirection.Horizontal, f);

        // Measures the name on one horizontal line, centred, at that minimum size.
        DimensionF textSize = g.getTextMeasurer().calculateTextDimensions(z.name, ts);

        // The text does not fit when either of its dimensions exceeds the zone's size less one
        // unit of padding.
        boolean doesntFitInZone = ((z.rect.height - EXPANDED_ZONE_HORIZONTAL_PADDING) < (textSize.getHeight()))
                || ((z.rect.width - EXPANDED_ZONE_HORIZONTAL_PADDING) < (textSize.getWidth()));

        // The height test always passes, because calculateExpandedZoneHeight adds 1.1 to its
        // input. So only width decides: the text must be narrower than the zone width minus 3. For
        // example, with a zone width of 20, a text width of 16 passes and 18 does not.
        boolean willFitInExpandedZone = (textSize.getHeight() < calculateExpandedZoneHeight(textSize.getHeight()))
                && (textSize.getWidth() < (z.rect.width - EXPANDED_ZONE_HORIZONTAL_PADDING - 2f * EXPANDED_ZONE_HORIZONTAL_PADDING));

        return doesntFitInZone && willFitInExpandedZone;
    }

    /**
     * Draw a unit's interval in age representation.
     *
     * @param g
     * @param z
     * @param foreground
     * @param background
     * @param lastX
     * @param cp
     * @param p
     * @return
     */
    private static float drawUnitZone(SBGraphics g, UnitZone z, boolean foreground, boolean background,
            float lastX, ChartProperties cp, PanelIGDSchemeProperties p) {

        // Path of unit's shape
        GeneralPath path = null;
        // Rect in which to draw text
        Rectangle2D.Float stringRect = null;
        // Corners of unit's shape
        Point2D.Float[] points = null;
        // Whether to draw this zone expanded above and below its boundaries
        boolean expandZone = false;

        /* If we need to expand the zone for it to fit the text being used,
         draw the zone outline and fill extended above and below its original
         boundaries, with the text in the expanded area */
        // Check if the zone needs to be expanded
        if (shouldExpandZone(z, g, cp, p)) {
            // Expanded zones are drawn as an eight-point outline that bulges above and below the
            // unit's own rectangle.
            expandZone = true;

            // The expanded height is one line of text at the minimum font size plus padding. For
            // example, a line height of 3 gives 4.1.
            float minimumPossibleFontSize = cp.getFontSize(p.fontSize) - MAX_FONT_SHRINK_AMOUNT;
            SBFont f = new SBFont(g.getFont().getName(), g.getFont().getStyle(), minimumPossibleFontSize);
            float lineHeight = g.getTextMeasurer().calculateHorizontalLineHeight(f);
            float expandedHeight = calculateExpandedZoneHeight(lineHeight);

            // Calculate padding to expand zone above and below
            float verticalPadding = (float) (((expandedHeight - z.rect.height) / 2.0));

            // Draw the zone with new boundaries above and below
            points = new Point2D.Float[8];
            {
                // The outline keeps the four original corners and adds top and bottom edges moved
                // out by verticalPadding and inset by 1 at each side. For example, a rect at
                // (0,10) of size 20×2 expanded to 4.1 gives padding 1.05, so the top edge runs
                // from x=1 to x=19 at y=8.95.
                points[0] = new Point2D.Float(z.rect.x, z.rect.y);
                points[1] = new Point2D.Float(z.rect.x + EXPANDED_ZONE_HORIZONTAL_PADDING, z.rect.y - verticalPadding);
                points[2] = new Point2D.Float(z.rect.x + z.rect.width - EXPANDED_ZONE_HORIZONTAL_PADDING, z.rect.y - verticalPadding);
                points[3] = new Point2D.Float(z.rect.x + z.rect.width, z.rect.y);
                points[4] = new Point2D.Float((z.rect.x + z.rect.width), (z.rect.y + z.rect.height));
                points[5] = new Point2D.Float((z.rect.x + z.rect.width - EXPANDED_ZONE_HORIZONTAL_PADDING), (z.rect.y + z.rect.height + verticalPadding));
                points[6] = new Point2D.Float((z.rect.x + EXPANDED_ZONE_HORIZONTAL_PADDING), (z.rect.y + z.rect.height + verticalPadding));
                points[7] = new Point2D.Float(z.rect.x, z.rect.y + z.rect.height);
            }

            // Expanded rect in which to draw text
            if (z.labelArea != null) {
                // The label area grows by the same vertical padding and shrinks by 1 at each side,
                // so the text sits in the bulge.
                stringRect = new Rectangle2D.Float(z.labelArea.x + EXPANDED_ZONE_HORIZONTAL_PADDING,
                        z.labelArea.y - verticalPadding,
                        z.labelArea.width - 2f * EXPANDED_ZONE_HORIZONTAL_PADDING,
                        z.labelArea.height + 2f * verticalPadding);
            } else {
                stringRect = new Rectangle2D.Float(z.rect.x + EXPANDED_ZONE_HORIZONTAL_PADDING,
                        z.rect.y - verticalPadding,
                        z.rect.width - 2f * EXPANDED_ZONE_HORIZONTAL_PADDING,
                        z.rect.height + 2f * verticalPadding);
            }
        } else {
            // Zones that are not expanded are drawn as a plain four-corner rectangle.
            points = new Point2D.Float[4];
            {
                points[0] = new Point2D.Float(z.rect.x, z.rect.y);
                points[1] = new Point2D.Float(z.rect.x + z.rect.width, z.rect.y);
                points[2] = new Point2D.Float(z.rect.x + z.rect.width, z.rect.y + z.rect.height);
                points[3] = new Point2D.Float(z.rect.x, z.rect.y + z.rect.height);
            }

            // Rect in which to draw text
            if (z.labelArea != null) {
                // A span label area from the properties takes precedence over the unit's own
                // rectangle for placing the text.
                stringRect = new Rectangle2D.Float(z.labelArea.x, z.labelArea.y, z.labelArea.width, z.labelArea.height);
            } else {
                stringRect = new Rectangle2D.Float(z.rect.x, z.rect.y, z.rect.width, z.rect.height);
            }
        }

        // Draw unit background
        if (background) {
            // The background pass fills only the original rectangle; the bulge of an expanded zone
            // is filled in the foreground pass.
            g.setColor(z.background);
            g.fillRect(z.rect.x, z.rect.y, z.rect.width, z.rect.height);

            // Draw interval in age representation
            if (z.drawInterval) {
                // Well interval marker: a red strip one tenth of the column width wide, set 0.15
                // in from the zone's right edge.
                float boxWid = p.columnWidth / 10.0f;
                g.setColor(Color.RED);
                g.fillRect(z.rect.x + z.rect.width - boxWid - 0.15f, z.rect.y, boxWid, z.rect.height);
            }
        }

        if (foreground) {
            // Draw the unit's boundaries and text, and the background fill for
            // units that needed to be expanded
            if (expandZone) {
                // Builds a closed path through all eight points and fills it with the unit colour,
                // covering the bulge above and below.
                path = SBGraphics.createGeneralPath(points[0].x, points[0].y);
                for (int i = 1; i < points.length; i++) {
                    SBGraphics.appendLine(path, points[i].x, points[i].y);
                }
                path.closePath();
                g.fillShape(path, z.background);
            }

            // Outline in the foreground colour: consecutive segments, then the closing segment
            // from the last point back to the first.
            g.setColor(cp.foreground);
            g.setStroke(0.2f);
            for (int i = 0; i < points.length - 1; i++) {
                g.drawLine(new Line2D.Float(points[i], points[i + 1]));
            }
            g.drawLine(new Line2D.Float(points[points.length - 1], points[0]));

            // Draw interval in age representation
            if (z.drawInterval) {
                // Outlines the interval strip over the fill drawn in the background pass.
                float boxWid = p.columnWidth / 10.0f;
                g.setColor(cp.foreground);
                g.setStroke(0.1f);
                g.drawRect(z.rect.x + z.rect.width - boxWid - 0.15f, z.rect.y, boxWid, z.rect.height);
            }

            // Put text inside the expanded rectangle if the zone is expanded
            drawZoneString(g, z.name, stringRect, cp, p, z.background);
        }
        // Reports the furthest right edge drawn so far, which callers use to place the next
        // element.
        lastX = Math.max(lastX, z.rect.x + z.rect.width);
        return lastX;
    }

    /**
     * Calculates an expanded zone's height so that the text fits into
     * the zone once it is expanded.
     * @param lineHeight
     * @return
     */
    private static float calculateExpandedZoneHeight(float lineHeight) {
        // Line height plus TEXT_PADDING on both sides plus EXPANDED_ZONE_PADDING. For example, a
        // line height of 3 gives 3 + 1 + 0.1 = 4.1.
        return lineHeight + TEXT_PADDING * 2f + EXPANDED_ZONE_PADDING;
    }

    // Pre-scale bounding rectangles for colStrat units at top and bottom of block
    private static List<UnitZone> buildAgeZones(List<IGDUnitBase> igdUnits, float panelWidth, SchemeBlock block,
            PanelIGDSchemeProperties p, float x, float y, boolean vertical, BlockProperties bp, boolean[] colHasData) throws SBException {
        // Pre-fetch list of IGDIntervalZones for the block's well, if any
        List<IGDIntervalZone> wellList = null;
        // When the block has a well, its interpretation is loaded so the well's interval zones for
        // this scheme can mark units.
        if (block.getWell() != null) {
            WellInterp wellInterp = block.getWell().getInterp(block.getInterpID());
            try {
                block.getWell().loadInterp(wellInterp);
            } catch (SQLException ex) {
                // A load failure is logged and the method carries on with whatever getIGDList
                // returns.
                Logger.getLogger(PanelIGDScheme.class.getName()).log(
                        Level.SEVERE, null, ex);
            }
            wellList = wellInterp.getIGDList(p.getScheme().getIGDType(),
                    p.getScheme().getID());
        }

        List<UnitZone> zones = new ArrayList<>();
        // Builds one UnitZone per unit that overlaps the block's age window and sits in a plotted
        // level.
        for (IGDUnitBase unit : igdUnits) {
            double uAge = unit.getUage();
            double lAge = unit.getLage();
            if (unit instanceof LithostratUnit) {

                // Lithostratigraphic units take their ages from getAge: indices 0 and 3 when
                // lithostratIsWest is set, 1 and 2 otherwise.
                uAge = ((LithostratUnit) unit).getAge(p.lithostratIsWest ? 0 : 1);
                lAge = ((LithostratUnit) unit).getAge(p.lithostratIsWest ? 3 : 2);

            }

            // Strict overlap with the block's age limits, so a unit that only touches the window
            // edge is dropped.
            if (((float) lAge) > block.getAgeLimit(true) && ((float) uAge) < block.getAgeLimit(false)
                    && plotHier(unit.getHier() - 1, colHasData, p)) {
                float hierIndent = getHierIndent(p, panelWidth, unit, colHasData);
                UnitZone zone = new UnitZone();
                if (vertical) {
                    zone.rect = getVerticalAgeRect(uAge, lAge, x, y, unit, hierIndent, block, bp, p, colHasData);
                } else {
                    zone.rect = getHorizontalAgeRect(uAge, lAge, x, y, unit, hierIndent, bp, p, colHasData);
                }
                zone.background = unit.getColour();

                // With colours off every unit is white. With colours on, Chron units whose
                // hierarchy is below the level count returned by getNHier(26, true) are also white
                // unless empty levels are spanned.
                if (!p.colours) {
                    zone.background = Color.white;

                } else if (!p.spanEmptyHiers && unit instanceof Chron && ((Chron) unit).getHier()
                        < IGDIntervalZone.getNHier(26, true)) {
                    zone.background = Color.white;
                    //We have 'grey' Chron subunits invisible.
                }
                // With abbreviations on, Chron units below hierarchy 1 get an empty name, so no
                // text is drawn for them; other units use their abbreviation and fall back to the
                // full name when it is null or empty.
                if (p.useAbrs()) {
                    if (unit instanceof Chron) {
                        zone.name = unit.getHier() > 1 ? "" : unit.getName();
                    } else {
                        zone.name = unit.getAbr() == null || unit.getAbr().isEmpty() ? unit.getName() : unit.getAbr();
                    }
                } else {
                    zone.name = unit.getName();
                }
                zone.drawInterval = false;
                // Only the vertical layout marks well intervals: a zone is flagged when any of the
                // well's interval zones names this unit as its upper or lower zone.
                if (vertical && wellList != null && p.showWellIntervals) {
                    for (IGDIntervalZone intervalZone : wellList) {
                        if (intervalZone.getUppZone() == unit.getUnitID() || intervalZone.getLowZone() == unit.getUnitID()) {
                            zone.drawInterval = true;
                            break;
                        }
                    }
                }
                // Deal with spanned hierarchy for empty zones
                if (p.spanEmptyHiers()) {
                    float tw = p.hierWidth(unit.getHier() - 1);
                    DoubleRange thisAgeRange = new DoubleRange(lAge, uAge);
                    // Check all lower hierarchy levels for any overlapping ages
                    hierLoop:
                    for (int h = unit.getHier() + 1; h <= p.getMaxHier(); h++) {
                        if (plotHier(h - 1, colHasData, p)) {
                            for (IGDUnit comp : p.getScheme().getUnitsX()) {
                                if (comp.getHier() == h) {
                                    DoubleRange compRange = new DoubleRange(comp.getLage(), comp.getUage());
                                    if (thisAgeRange.overlapsThisRange(compRange)) {
                                        break hierLoop;
                                    }
                                }

                            }
                            tw += p.hierWidth(h - 1);
                        }
                    }
                    // Only the cross-column dimension is widened: width in the vertical layout,
                    // height in the horizontal one.
                    zone.labelArea = new Rectangle2D.Float(zone.rect.x, zone.rect.y,
                            vertical ? tw : zone.rect.width,
                            vertical ? zone.rect.height : tw);

                }
                zones.add(zone);
            }
        }
        return zones;
    }

    private static List<SchemeUnitRenderingInfo> buildAgeZones2(List<IGDUnitBase> igdUnits, SchemeBlock block,
            PanelIGDSchemeProperties p, float x, float y, boolean vertical, BlockProperties bp, boolean[] colHasData) throws SBException {
        // Pre-fetch list of IGDIntervalZones for the block's well, if any
        List<IGDIntervalZone> wellList = null;
        // Same well loading as buildAgeZones: an SQL failure is logged and does not stop the
        // build.
        if (block.getWell() != null) {
            WellInterp wellInterp = block.getWell().getInterp(block.getInterpID());
            try {
                block.getWell().loadInterp(wellInterp);
            } catch (SQLException ex) {
                Logger.getLogger(PanelIGDScheme.class.getName()).log(
                        Level.SEVERE, null, ex);
            }
            wellList = wellInterp.getIGDList(p.getScheme().getIGDType(),
                    p.getScheme().getID());
        }

        List<SchemeUnitRenderingInfo> zones = new ArrayList<>();
        for (IGDUnitBase unit : igdUnits) {
            double uAge = unit.getUage();
            double lAge = unit.getLage();
            if (unit instanceof LithostratUnit) {

                uAge = ((LithostratUnit) unit).getAge(p.lithostratIsWest ? 0 : 1);
                lAge = ((LithostratUnit) unit).getAge(p.lithostratIsWest ? 3 : 2);

            }

            // Same visibility rule as buildAgeZones: strict overlap with the block age window and
            // a plotted level.
            if (((float) lAge) > block.getAgeLimit(true) && ((float) uAge) < block.getAgeLimit(false)
                    && plotHier(unit.getHier() - 1, colHasData, p)) {
                FloatRange range;
                if (vertical) {
                    // Vertical range: both ages are clamped to the block range, then scaled and
                    // offset by y.
                    float upperAge = y + block.scaleValue((float) Math.max(uAge, bp.getMin()), BlockProperties.ScaleType.AGE);
                    float lowerAge = y + block.scaleValue((float) Math.min(lAge, bp.getMax()), BlockProperties.ScaleType.AGE);
                    range = new FloatRange(upperAge, lowerAge);
                } else {

                    // maxW is the x position of the far end of the block, which depends on whether
                    // age runs left to right.
                    float maxW = getXPos(bp.getAgeLeftToRight() ? bp.getMax() : bp.getMin(), bp);
                    float x1 = getXPos((float) uAge, bp);
                    float x2 = getXPos((float) lAge, bp);
                    // Swapping makes x1 ≤ x2 whichever way age runs along x.
                    if (x1 > x2) {
                        float temp = x1;
                        x1 = x2;
                        x2 = temp;
                    }
                    // The span is clipped to [0, maxW], so units that run past the block end are
                    // cut at the edge.
                    if (x1 < 0) {
                        x1 = 0f;
                    }
                    if (x2 > maxW) {
                        x2 = maxW;
                    }

                    range = new FloatRange(x + x1, x + x2);
                }

                // Colour rules match buildAgeZones: all white when colours are off, and
                // low-hierarchy Chron units white unless empty levels are spanned.
                Color background = unit.getColour();
                if (!p.colours) {
                    background = Color.white;
                } else if (!p.spanEmptyHiers && unit instanceof Chron && ((Chron) unit).getHier()
                        < IGDIntervalZone.getNHier(26, true)) {
                    background = Color.white;
                    //We have 'grey' Chron subunits invisible.
                }
                String name;
                if (p.useAbrs()) {
                    if (unit instanceof Chron) {
                        name = unit.getHier() > 1 ? "" : unit.getName();
                    } else {
                        name = unit.getAbr() == null || unit.getAbr().isEmpty() ? unit.getName() : unit.getAbr();
                    }
                } else {
                    name = unit.getName();
                }
                // When comments are enabled, a unit's non-empty comment goes on a new line under
                // its name.
                if (unit instanceof IGDUnit && p.plotComments()
                        && ((IGDUnit) unit).getComments() != null
                        && !((IGDUnit) unit).getComments().isEmpty()) {
                    name = name + "\n" + ((IGDUnit) unit).getComments();
                }
                boolean drawInterval = false;
                if (vertical && wellList != null && p.showWellIntervals) {
                    for (IGDIntervalZone intervalZone : wellList) {
                        if (intervalZone.getUppZone() == unit.getUnitID() || intervalZone.getLowZone() == unit.getUnitID()) {
                            drawInterval = true;
                            break;
                        }
                    }
                }

                // Each record carries the range along the age axis, the 1-based hierarchy, the
                // label, the fill colour, the interval flag and the unit itself.
                zones.add(new SchemeUnitRenderingInfo(range, unit.getHier(), name, background, drawInterval, unit));
            }
        }
        return zones;
    }

    private static void drawKeyColumn(SBGraphics g, ChartProperties cp, PanelIGDSchemeProperties p, boolean vertical, boolean[] colHasData, BlockProperties bp, SchemeBlock block, float x, float y, boolean background, boolean foreground, float panelWidth) {
        float maxW = 0;
        if (!vertical) {
            // maxW is only needed in the horizontal layout, where the key boxes share the block's
            // length.
            maxW = getXPos(bp.getAgeLeftToRight() ? bp.getMax() : bp.getMin(), bp);
        }
        // Draw key column
        if (p.key()) {
            // The list returned by getUnitsX is itself sorted and then pruned here.
            List<IGDUnit> unitsX = p.getScheme().getUnitsX();
            // Sort in alphabetical order (by abr or name depending on setting)
            Comparator<IGDUnit> comparator = new Comparator<IGDUnit>() {
                @Override
                public int compare(IGDUnit o1, IGDUnit o2) {
                    // With abbreviations on, a null abbreviation is treated as an empty string, so
                    // such units sort first.
                    if (p.useAbrs()) {
                        String a1 = o1.getAbr() == null ? "" : o1.getAbr();
                        String a2 = o2.getAbr() == null ? "" : o2.getAbr();
                        return a1.compareTo(a2);
                    } else {
                        return o1.getName().compareTo(o2.getName());
                    }
                }
            };
            Collections.sort(unitsX, comparator);
            // Remove units not in displayed hierarchy
            ListIterator lit = unitsX.listIterator();
            while (lit.hasNext()) {
                IGDUnit u = (IGDUnit) lit.next();

                // Removes units in hidden levels and units lying wholly above the block's min or
                // wholly below its max; units that overlap or touch the range stay.
                if (!plotHier(u.getHier() - 1, colHasData, p)) {
                    lit.remove();
                } else if (u.getLage() < bp.getMin() || u.getUage() > bp.getMax()) {
                    // And units beyond top and bottom of block
                    lit.remove();
                }
            }
            float ypos = y;
            float fontSize = cp.getFontSizePanel();
            float xpos, boxHeight, boxWidth;
            // Vertical key: boxes stack down the right edge of the panel, each at most twice the
            // font size tall and otherwise an equal share of the block's scaled age span.
            if (vertical) {
                xpos = x + panelWidth - p.getKeyWidth();
                boxHeight = Math.min(fontSize * 2, (block.scaleValue(y + bp.getMax(),
                        BlockProperties.ScaleType.AGE) - block.scaleValue(y + bp.getMin(),
                                        BlockProperties.ScaleType.AGE)) / unitsX.size());
                boxWidth = p.getKeyWidth();
            } else {
                // Horizontal key: boxes run along x from the panel start, each at most twice the
                // font size wide. For example, with a font size of 3, maxW 60 and 40 units, each
                // box is min(6, 1.5) = 1.5 wide.
                xpos = x;
                boxWidth = Math.min(fontSize * 2, maxW / unitsX.size());
                boxHeight = p.getKeyWidth();

            }
            for (IGDUnit unit : unitsX) {
                // Each box is filled with the unit colour in the background pass and outlined in
                // the foreground pass.
                if (background) {
                    g.setColor(unit.getColour());
                    g.fillRect(xpos, ypos, boxWidth, boxHeight);
                }
                if (foreground) {
                    g.setColor(cp.foreground);
                    g.drawRect(xpos, ypos, boxWidth, boxHeight);
                    // The label is the abbreviation or the name followed by "upper - lower" ages,
                    // each passed through roundToSignificantFigures with 4.
                    String s = p.useAbrs() ? unit.getAbr() : unit.getName();
                    s += " " + SB.roundToSignificantFigures(unit.getUage(), 4) + " - "
                            + SB.roundToSignificantFigures(unit.getLage(), 4);
                    // Text switches to the background colour when the unit colour is close to the
                    // foreground colour, so it stays readable.
                    if (ColourUtils.isSimilarColour(unit.getColour(), cp.foreground)) {
                        g.setColor(cp.background);
                    }
                    // The text is inset by TEXT_PADDING and drawString shrinks the font step by
                    // step until it fits.
                    drawString(g, s, xpos + TEXT_PADDING, ypos + TEXT_PADDING, boxWidth - 1f, boxHeight - 1f, cp.font, Font.PLAIN, fontSize);
                    // Restores the foreground colour for the outline of the next box.
                    if (!g.getColor().equals(cp.foreground)) {
                        g.setColor(cp.foreground);
                    }
                }
                if (vertical) {

                    ypos += boxHeight;
                } else {
                    xpos += boxWidth;
                }
            }
        }

    }

    /**
     * Collects the unit top and base ages to label in the Ma strip. Each is kept when it lies
     * within the block age limits (inclusive) and is not an interpolated percentage boundary.
     */
    private static TreeSet<BoundaryAge> getBoundaryAges(SchemeBlock block, List<IGDUnitBase> igdUnits) {
        TreeSet<BoundaryAge> boundaryAges = new TreeSet<>();
        for (IGDUnitBase unit : igdUnits) {

            // % age boundaries that are interpolated are not drawn as boundaries on blocks
            IGDUnit u = null;
            if (unit instanceof IGDUnit) {
                u = (IGDUnit) unit;
            }
            // An upper boundary is dropped only when its age is derived, its percentage is
            // strictly between 0 and 100, and its confidence is not CONFIDENT. For example, a
            // derived boundary at 50% with PROBABLE confidence is dropped, while one at 0% is kept
            // and flagged as derived.
            if ((u == null || !u.isAgeDerived(true) || u.getAgePercent(true) == 0
                    || u.getAgePercent(true) == 100 || u.getConfidence(true) == AgeConfidence.CONFIDENT)
                    && unit.getUage() >= block.getAgeLimit(true)
                    && unit.getUage() <= block.getAgeLimit(false)) {
                // The TreeSet merges this age with an equal age that has the same derived flag.
                boundaryAges.add(new BoundaryAge((float) unit.getUage(),
                        u != null && u.isAgeDerived(true)));
            }
            // The same rule applied to the lower boundary.
            if ((u == null || !u.isAgeDerived(false) || u.getAgePercent(false) == 0
                    || u.getAgePercent(false) == 100 || u.getConfidence(false) == AgeConfidence.CONFIDENT)
                    && unit.getLage() >= block.getAgeLimit(true)
                    && unit.getLage() <= block.getAgeLimit(false)) {
                boundaryAges.add(new BoundaryAge((float) unit.getLage(),
                        u != null && u.isAgeDerived(false)));
            }

        }
        return boundaryAges;
    }

    static float drawBoundaryAges(SBGraphics g, ChartProperties cp, PanelIGDSchemeProperties p, TreeSet<BoundaryAge> boundaryAges, float lastX, float x, float y, BlockProperties bp, boolean vertical, SchemeBlock block) {
        float maxW = 0;
        if (!vertical) {
            // In the horizontal layout maxW is the far end of the block and bounds where the
            // labels can go.
            maxW = getXPos(bp.getAgeLeftToRight() ? bp.getMax() : bp.getMin(), bp);
        }
        // Labels use the small font size, which also sets their spacing below.
        g.setFont(cp.font, Font.PLAIN, cp.getFontSizeSmall());
        // Draw interpolated ages scale
        if (p.includeMaScale() && !boundaryAges.isEmpty()) {
            // Of two consecutive boundaries within 1e-6, only the non-derived one is kept. Since a
            // non-derived age sorts before a derived one of the same age, the usual case removes
            // the derived entry through the iterator. Resetting last to null keeps a third
            // near-equal age from pairing with an entry already matched.
            List<BoundaryAge> toBeRemoved = new LinkedList<>();
            Iterator<BoundaryAge> bndIt = boundaryAges.iterator();
            BoundaryAge last = null;
            while (bndIt.hasNext()) {
                BoundaryAge age = bndIt.next();
                if (last != null && Math.abs(last.bndAge - age.bndAge) < 1e-6) {
                    if (age.derived) {
                        bndIt.remove();
                    } else {
                        toBeRemoved.add(last);
                    }
                    last = null;
                } else {
                    last = age;
                }
            }
            // Entries chosen for removal in the else branch are removed only after the walk, so
            // the iteration is not disturbed.
            boundaryAges.removeAll(toBeRemoved);

            bndIt = boundaryAges.iterator();
            int i = 0;
            // Arrays are sized after de-duplication, so they match the set exactly.
            float[] agePosition = new float[boundaryAges.size()];
            String[] ageString = new String[boundaryAges.size()];
            while (bndIt.hasNext()) {
                BoundaryAge age = bndIt.next();

                Float yAge = age.bndAge;
                // True position of the boundary along the age axis, in y for the vertical layout
                // and in x for the horizontal one.
                agePosition[i] = vertical ? y + bp.scaleAge(yAge)
                        : x + getXPos(yAge, bp);
                // Derived ages are shown in parentheses.
                ageString[i] = (age.derived ? "(" : "") + cp.ageFormat.toAgeString(yAge, 2, false) + (age.derived ? ")" : "");
                i++;
            }

            // moveSamplePositions adjusts only the copy, within the range from hPosition to
            // lPosition, so labels can be placed apart while agePosition keeps the true positions;
            // the leader lines join the two.
            float[] movedPositions = new float[agePosition.length];
            System.arraycopy(agePosition, 0, movedPositions, 0, agePosition.length);
            // In the vertical layout the movable range is the block's scaled span pulled in by one
            // text height at each end, so labels do not run past the block edges.
            float hPosition = vertical
                    ? y + block.scaleValue(bp.getMin(), BlockProperties.ScaleType.AGE) + g.stringHeightSB()
                    : x;
            float lPosition = vertical
                    ? y + block.scaleValue(bp.getMax(), BlockProperties.ScaleType.AGE) - g.stringHeightSB()
                    : x + maxW;
            moveSamplePositions(boundaryAges.size(), movedPositions, cp.getFontSizeSmall(), hPosition, lPosition);
            float xLeft = lastX;
            for (int j = 0; j < agePosition.length; j++) {
                if (vertical) {

                    // Vertical leader: a 0.5 stub at the true age, a slanted segment to the moved
                    // position, another 0.5 stub, then the label starting 1.7 from the column edge
                    // and centred on its line.
                    g.drawLine(xLeft, agePosition[j], xLeft + 0.5f, agePosition[j]);
                    g.drawLine(xLeft + 0.5f, agePosition[j], xLeft + 1.0f, movedPositions[j]);
                    g.drawLine(xLeft + 1.0f, movedPositions[j], xLeft + 1.5f, movedPositions[j]);
                    g.drawString(ageString[j], xLeft + 1.7f, movedPositions[j] + g.stringHeightSB() / 2f);
                } else {
                    // maBase is the bottom of the Ma strip, below the key strip when there is one;
                    // horizontal leaders rise from it, and the labels are written vertically above
                    // them.
                    float maBase = y + p.getMaWidth() + (p.key() ? p.getKeyWidth() : 0);
                    g.drawLine(agePosition[j], maBase, agePosition[j], maBase - 0.5f);
                    g.drawLine(agePosition[j], maBase - 0.5f, movedPositions[j], maBase - 1f);
                    g.drawLine(movedPositions[j], maBase - 1f, movedPositions[j], maBase - 1.5f);
                    g.drawStringVertical(ageString[j], movedPositions[j] + g.stringHeightSB() / 2f, maBase - 2f);

                }
            }
            // The Ma strip's width is added to lastX only when labels were drawn, so callers get
            // the edge after the strip.
            lastX += p.getMaWidth();
            // Without a key strip, a line along the top of the panel closes off the Ma strip in
            // the horizontal layout.
            if (!vertical && !p.key()) {
                g.drawLine(x, y, x + maxW, y);
            }
        }
        return lastX;

    }

    /**
     * Draw a unit's string for a unit drawn in age representation mode
     * @param g
     * @param name
     * @param stringRect
     * @param cp
     * @param p
     * @param backgroundColor 
     */
    static void drawZoneString(SBGraphics g, String name, Rectangle2D.Float stringRect,
            ChartProperties cp, PanelIGDSchemeProperties p, Color backgroundColor) {
        // Text is drawn in the background colour when the fill is close to the foreground colour,
        // for contrast.
        Color textColour = cp.foreground;

        if (ColourUtils.isSimilarColour(backgroundColor,
                cp.foreground)) {
            textColour = cp.background;
        }
        g.setColor(textColour);
        g.setFont(cp.font, Font.PLAIN, cp.getFontSizePanel());
        // Empty names draw nothing. Otherwise the text is attempted when a chart key exists or
        // when the label rect is visible.
        if (!name.isEmpty() && (cp.key != null

                || g.isVisible(stringRect.x, stringRect.y, stringRect.width,
                        stringRect.height))) {

            // The first attempt is at the configured scaled size with a single iteration, inside
            // the label rect inset by TEXT_PADDING on every side.
            g.setFontSize(cp.getFontSize(p.fontSize));
            float pad = TEXT_PADDING;

            Rectangle2D.Float stringBox = new Rectangle2D.Float(stringRect.x + pad, stringRect.y + pad,
                    stringRect.width - 2 * pad, stringRect.height - 2 * pad);
            if (!g.drawStringBox(name, name, stringBox.x, stringBox.y,
                    stringBox.width, stringBox.height, p.vertPref, true, 1, backgroundColor)) {
                // Try newline instead of overwriting whitespace
                if (name.indexOf(" ") > 0) {
                    g.setFontSize(cp.getFontSize(p.fontSize));
                    int spaceIndex = name.lastIndexOf(" ");
                    String splitName = name.substring(0, spaceIndex) + "\n" + name.substring(spaceIndex + 1);
                    if (g.drawStringBox(splitName, null, stringBox.x, stringBox.y,
                            stringBox.width, stringBox.height,
                            p.vertPref, true, MAX_FONT_SHRINK_ITERATIONS, backgroundColor)) {
                        return;
                    }
                    g.setFontSize(cp.getFontSize(p.fontSize));
                    if (g.drawStringBox(name, null, stringBox.x, stringBox.y,
                            stringBox.width, stringBox.height,
                            p.vertPref, true, MAX_FONT_SHRINK_ITERATIONS, backgroundColor)) {
                        return;
                    }
                } else {
                    g.setFontSize(cp.getFontSize(p.fontSize));
                    if (g.drawStringBox(name, null, stringBox.x, stringBox.y,
                            stringBox.width, stringBox.height,
                            p.vertPref, true, MAX_FONT_SHRINK_ITERATIONS, backgroundColor)) {
                        return;
                    }
                }
                // If still not drawn, try alphabetic key if used
                if (cp.getKeyData() != null) {
                    int textNo = cp.getKeyData().putText(name);
                    g.drawString("*" + (cp.keyIsVisible() ? textNo : ""), stringBox.x,
                            stringBox.y + stringBox.height / 2 +
                                    g.stringHeightSB() / 2f,
                            stringBox.width, 0, true);
                }
            }
        }
    }

    static Rectangle2D.Float getVerticalAgeRect(double uAge, double lAge, float x, float y, IGDUnitBase unit,
            float hierIndent, SchemeBlock block, BlockProperties bp, PanelIGDSchemeProperties p, boolean[] colHasData) {
        Rectangle2D.Float rect = new Rectangle2D.Float();
        // Rects are inset by 0.01 at each side, so neighbouring columns do not share an edge.
        rect.x = x + hierIndent + .01f;
        // Both ages are clamped to the block range before scaling, so the height covers only the
        // visible part.
        rect.y = y + block.scaleValue((float) Math.max(uAge, bp.getMin()), BlockProperties.ScaleType.AGE);
        float lowerAge = y + block.scaleValue((float) Math.min(lAge, bp.getMax()), BlockProperties.ScaleType.AGE);
        rect.height = lowerAge - rect.y;
        // When empty levels are spanned, the rect runs from its indent to the right edge of all
        // data columns. For example, with a total column width of 30 and an indent of 13, the
        // width is 30 − 13 − 0.02 = 16.98.
        if (p.spanEmptyHiers()) {
            rect.width = p.getColumnsWidth(colHasData) - hierIndent - .02f;
        } else {
            rect.width = p.hierWidth(unit.getHier() - 1) - .02f;
        }
        return rect;
    }

    static Rectangle2D.Float getHorizontalAgeRect(double uAge, double lAge, float x, float y, IGDUnitBase unit, float hierIndent, BlockProperties bp, PanelIGDSchemeProperties p, boolean[] colHasData) {
        Rectangle2D.Float rect = new Rectangle2D.Float();

        // Same swap and clamp as buildAgeZones2, giving a span along x between 0 and maxW.
        float maxW = getXPos(bp.getAgeLeftToRight() ? bp.getMax() : bp.getMin(), bp);
        float x1 = getXPos((float) uAge, bp);
        float x2 = getXPos((float) lAge, bp);
        if (x1 > x2) {
            float temp = x1;
            x1 = x2;
            x2 = temp;
        }
        if (x1 < 0) {
            x1 = 0f;
        }
        if (x2 > maxW) {
            x2 = maxW;
        }

        rect.x = x + x1;
        rect.width = x2 - x1;

        // The rect sits below the key strip and the Ma strip when they are enabled, then moves
        // down by the level's indent.
        rect.y = y + hierIndent
                + (p.key() ? p.getKeyWidth() : 0)
                + (p.includeMaScale() ? p.getMaWidth() : 0);
        // With spanning, the height runs from the indent to the bottom of all data columns;
        // otherwise it is the level's own width.
        if (p.spanEmptyHiers()) {
            rect.height = p.getColumnsWidth(colHasData) - hierIndent;
        } else {
            rect.height = p.hierWidth(unit.getHier() - 1);
        }
        return rect;
    }

    /**
     * Offset of a level's column from the panel start. When lithostratIsWest is set, it adds up
     * the shallower plotted widths from the left. Otherwise it starts at panelWidth minus the
     * level's own width and subtracts them. For example, with panelWidth 30 and widths [5,8,10],
     * level 3 gives 13 when lithostratIsWest is set and 30 − 10 − 5 − 8 = 7 when it is not.
     */
    static float getHierIndent(PanelIGDSchemeProperties p, float panelWidth, IGDUnitBase unit, boolean[] colHasData) {
        float hierIndent = p.lithostratIsWest ? 0 : panelWidth - p.hierWidth(unit.getHier() - 1);
        for (int i = 0; i < unit.getHier() - 1; i++) {
            if (plotHier(i, colHasData, p)) {
                if (p.lithostratIsWest) {
                    hierIndent += p.hierWidth(i);
                } else {
                    hierIndent -= p.hierWidth(i);
                }
            }
        }
        return hierIndent;
    }

    static float drawUnitsAgeOld(SBGraphics g, float x, float ytop, BlockProperties bp, ChartProperties cp,
            Chart.Mode mode, boolean vertical, boolean foreground, boolean background, SchemeBlock block,
            PanelIGDSchemeProperties p, float panelWidth, boolean[] colHasData) throws SQLException, SBException {
        // A null mode means no header, so y is used as given.
        float y = mode != null ? ytop + getPanelHeaderHeight(cp, mode, block) : ytop;
        float lastX = x;
        float maxW = 0;
        if (!vertical) {
            maxW = getXPos(bp.getAgeLeftToRight() ? bp.getMax() : bp.getMin(), bp);
        }

        g.setColor(cp.foreground);
        g.setFont(cp.font, Font.PLAIN, cp.getFontSizePanel());
        // Local copy of the boundary-age ordering: equal ages merge unless their derived flags
        // differ, in which case the non-derived one comes first.
        class BoundaryAge implements Comparable<BoundaryAge> {

            final float bndAge;
            final boolean derived;

            BoundaryAge(float bndAge, boolean derived) {
                this.bndAge = bndAge;
                this.derived = derived;
            }

            @Override
            public int compareTo(BoundaryAge comp) {
                if (Math.abs(bndAge - comp.bndAge) < 1e-6) {
                    if (derived != comp.derived) {
                        return derived ? 1 : -1;
                    } else {
                        return 0;
                    }
                } else {
                    return ((Float) bndAge).compareTo(comp.bndAge);
                }
            }
        }
        TreeSet<BoundaryAge> boundaryAges = new TreeSet<>();

        // Pre-fetch list of IGDIntervalZones for the block's well, if any
        List<IGDIntervalZone> wellList = null;
        if (block.getWell() != null) {
            WellInterp wellInterp = block.getWell().getInterp(block.getInterpID());
            wellList = wellInterp.getIGDList(p.getScheme().getIGDType(), p.getScheme().getID());
        }
        // Keeps each unit together with the rect that will hold its label, so text and outlines
        // can be drawn after every fill is done and no fill covers earlier text.
        class UnitForeground {

            final IGDUnitBase unit;
            final Rectangle2D.Float stringRect;

            UnitForeground(IGDUnitBase unit, Rectangle2D.Float stringRect) {
                this.unit = unit;
                this.stringRect = stringRect;
            }

            /**
             * Same colour rules as the zone builders: white when colours are off, and white for
             * low-hierarchy Chron units unless empty levels are spanned.
             */
            Color getUnitColour() {
                if (!p.colours) {
                    return Color.white;
                } else if (!p.spanEmptyHiers && unit instanceof Chron && ((Chron) unit).getHier()
                        < IGDIntervalZone.getNHier(26, true)) {
                    return Color.white;
                    //We have 'grey' Chron subunits invisible.
                } else {
                    return unit.getColour();
                }
            }
        }
        List<UnitForeground> foregrounds = new LinkedList<>();
        List<IGDUnitBase> igdUnits = p.getScheme().getUnitBases();
        // Sorts the scheme's unit list in place by hierarchy, then upper age, then lower age, then
        // upper-case name, so fills are drawn one level at a time.
        Collections.sort(igdUnits, new Comparator<IGDUnitBase>() {
            @Override
            public int compare(IGDUnitBase a, IGDUnitBase b) {
                int result = Integer.compare(a.getHier(), b.getHier());
                result = (result != 0) ? result : Double.compare(a.getUage(), b.getUage());
                result = (result != 0) ? result : Double.compare(a.getLage(), b.getLage());
                result = (result != 0) ? result : a.getName().toUpperCase().compareTo(b.getName().toUpperCase());
                return result;
            }

        });
        // Total width of the columns that have data; spanned rects reach out to this edge.
        float totalWidth = p.getColumnsWidth(colHasData);
        Iterator it = igdUnits.iterator();
        while (it.hasNext()) {
            IGDUnitBase unit = (IGDUnitBase) it.next();
            float xLeft, yTop, w1, h1;
            double uAge = unit.getUage();
            double lAge = unit.getLage();
            if (unit instanceof LithostratUnit) {

                uAge = ((LithostratUnit) unit).getAge(p.lithostratIsWest ? 0 : 1);
                lAge = ((LithostratUnit) unit).getAge(p.lithostratIsWest ? 3 : 2);

            }

            // Units whose upper and lower ages differ by less than 0.001 have no visible thickness
            // and are skipped entirely, including their boundary ages.
            if (Math.abs(uAge - lAge) < .001) {
            } // Skip zero-thickness units (eg empty subunits)
            else if (((float) lAge) > block.getAgeLimit(true) && ((float) uAge) < block.getAgeLimit(false)
                    && plotHier(unit.getHier() - 1, colHasData, p)) {
                // The same indent calculation as getHierIndent, written inline.
                float hierIndent = p.lithostratIsWest ? 0 : panelWidth - p.hierWidth(unit.getHier() - 1);
                for (int i = 0; i < unit.getHier() - 1; i++) {
                    if (plotHier(i, colHasData, p)) {
                        if (p.lithostratIsWest) {
                            hierIndent += p.hierWidth(i);
                        } else {
                            hierIndent -= p.hierWidth(i);
                        }
                    }
                }
                if (vertical) {
                    // Vertical rect without the 0.01 inset that getVerticalAgeRect applies.
                    xLeft = x + hierIndent;
                    yTop = y + block.scaleValue((float) Math.max(uAge, bp.getMin()), BlockProperties.ScaleType.AGE);
                    float yBot = y + block.scaleValue((float) Math.min(lAge, bp.getMax()), BlockProperties.ScaleType.AGE);

                    h1 = yBot - yTop;
                    w1 = p.spanEmptyHiers() ? totalWidth - hierIndent : p.hierWidth(unit.getHier() - 1);
                } else {

                    float x1 = getXPos((float) uAge, bp);
                    float x2 = getXPos((float) lAge, bp);
                    if (x1 > x2) {
                        float temp = x1;
                        x1 = x2;
                        x2 = temp;
                    }
                    if (x1 < 0) {
                        x1 = 0f;
                    }
                    if (x2 > maxW) {
                        x2 = maxW;
                    }
                    w1 = x2 - x1;
                    xLeft = x1 + x;
                    yTop = y + hierIndent
                            + (p.key() ? p.getKeyWidth() : 0)
                            + (p.includeMaScale() ? p.getMaWidth() : 0);
                    h1 = p.spanEmptyHiers() ? totalWidth - hierIndent : p.hierWidth(unit.getHier() - 1);
                }
                // With spanning, the label width grows across each deeper plotted level until one
                // holds a unit whose ages lie inside this unit's range. This is a containment
                // test, where buildAgeZones tests for overlap.
                float tw = p.hierWidth(unit.getHier() - 1);
                // Deal with spanned hierarchy for empty zones
                if (p.spanEmptyHiers()) {
                    // Check all lower hierarchy levels for any contained units
                    hierLoop:
                    for (int h = unit.getHier() + 1; h <= p.getMaxHier(); h++) {
                        if (plotHier(h - 1, colHasData, p)) {
                            for (IGDUnit comp : p.getScheme().getUnitsX()) {
                                if (comp.getHier() == h && comp.getUage() >= uAge && comp.getLage() <= lAge) {
                                    break hierLoop;
                                }
                            }
                            tw += p.hierWidth(h - 1);
                        }
                    }
                }
                UnitForeground f;
                // The label rect uses the spanned size across the columns and the fill size along
                // the age axis.
                foregrounds.add(f = new UnitForeground(unit, new Rectangle2D.Float(xLeft, yTop, vertical ? tw : w1, vertical ? h1 : tw)));
                if (background) {
                    g.setColor(f.getUnitColour());
                    g.fillRect(xLeft, yTop, w1, h1);
                }

                // The first of the well's interval zones that names this unit draws a red strip at
                // the right of the label rect; the break stops any second strip.
                if (vertical && wellList != null && p.showWellIntervals) {
                    for (IGDIntervalZone zone : wellList) {
                        if ((zone.getUppZone() != unit.getUnitID())
                                && (zone.getLowZone() != unit.getUnitID())) {
                            continue;
                        }
                        // Draw interval in age representation
                        float xRight = xLeft + tw;
                        float boxWid = p.columnWidth / (float) 10;
                        if (background) {
                            g.setColor(Color.RED);
                            g.fillRect(xRight - boxWid - 0.15f, yTop, boxWid, h1);
                            g.setColor(cp.foreground);
                        }
                        if (foreground) {
                            g.drawRect(xRight - boxWid - 0.15f, yTop, boxWid, h1);
                        }
                        break;
                    }
                }

                // % age boundaries that are interpolated are not drawn as boundaries on blocks
                IGDUnit u = null;
                if (unit instanceof IGDUnit) {
                    u = (IGDUnit) unit;
                }

                // Boundary ages are gathered during the fill loop using the same
                // interpolated-percentage rule as getBoundaryAges.
                if ((u == null || !u.isAgeDerived(true) || u.getAgePercent(true) == 0
                        || u.getAgePercent(true) == 100 || u.getConfidence(true) == AgeConfidence.CONFIDENT)
                        && unit.getUage() >= block.getAgeLimit(true)
                        && unit.getUage() <= block.getAgeLimit(false)) {
                    boundaryAges.add(new BoundaryAge((float) unit.getUage(), u != null && u.isAgeDerived(true)));
                }
                if ((u == null || !u.isAgeDerived(false) || u.getAgePercent(false) == 0
                        || u.getAgePercent(false) == 100 || u.getConfidence(false) == AgeConfidence.CONFIDENT)
                        && unit.getLage() >= block.getAgeLimit(true)
                        && unit.getLage() <= block.getAgeLimit(false)) {
                    boundaryAges.add(new BoundaryAge((float) unit.getLage(), u != null && u.isAgeDerived(false)));
                }
                // lastX tracks the right edge of the widest drawn column; the Ma strip starts
                // there.
                lastX = Math.max(lastX, xLeft + p.hierWidth(unit.getHier() - 1));

            } else {
                // Skip unit, not visible in age range.
            }
        } // end loop (each unit)
        if (foreground) {
            g.setStroke(.2f);
            for (UnitForeground f : foregrounds) {
                // Label text switches to the background colour on dark fills.
                if (ColourUtils.isSimilarColour(f.getUnitColour(), cp.foreground)) {
                    g.setColor(cp.background);
                } else {
                    g.setColor(cp.foreground);
                }

                String name;
                if (p.useAbrs()) {
                    if (f.unit instanceof Chron) {
                        name = f.unit.getHier() > 1 ? "" : f.unit.getName();
                    } else {
                        name = f.unit.getAbr() == null || f.unit.getAbr().isEmpty() ? f.unit.getName() : f.unit.getAbr();
                    }
                } else {
                    name = f.unit.getName();
                }

                // A labelled block lets a successful retry jump straight to the outline drawing.
                drawText:
                if (!name.isEmpty() && (cp.key != null
                        || g.isVisible(f.stringRect.x, f.stringRect.y, f.stringRect.width, f.stringRect.height))) {

                    g.setFontSize(cp.getFontSize(p.fontSize));
                    float pad = TEXT_PADDING;

                    Rectangle2D.Float stringBox = new Rectangle2D.Float(f.stringRect.x + pad, f.stringRect.y + pad,
                            f.stringRect.width - 2 * pad, f.stringRect.height - 2 * pad);
                    if (!g.drawStringBox(name, name, stringBox.x, stringBox.y,
                            stringBox.width, stringBox.height, p.vertPref, true, 1, f.getUnitColour())) {
                        // Try newline instead of overwriting whitespace
                        if (name.indexOf(" ") > 0) {
                            g.setFontSize(cp.getFontSize(p.fontSize));
                            int spaceIndex = name.lastIndexOf(" ");
                            String splitName = name.substring(0, spaceIndex) + "\n" + name.substring(spaceIndex + 1);
                            if (g.drawStringBox(splitName, null, stringBox.x, stringBox.y,
                                    stringBox.width, stringBox.height, p.vertPref, true, MAX_FONT_SHRINK_ITERATIONS, f.getUnitColour())) {
                                break drawText;
                            }
                        } else {
                            if (g.drawStringBox(name, null, stringBox.x, stringBox.y,
                                    stringBox.width, stringBox.height, p.vertPref, true, MAX_FONT_SHRINK_ITERATIONS, f.getUnitColour())) {
                                break drawText;
                            }
                        }
                        // If still not drawn, try alphabetic key if used
                        if (cp.getKeyData() != null) {
                            int textNo = cp.getKeyData().putText(name);
                            g.drawString("*" + (cp.keyIsVisible() ? textNo : ""), stringBox.x,
                                    stringBox.y + stringBox.height / 2
                                    + g.stringHeightSB() / 2f,
                                    stringBox.width, 0, true);
                        }
                    }
                }

                if (!g.getColor().equals(cp.foreground)) {
                    g.setColor(cp.foreground);
                }
                g.setColor(cp.foreground);
                // If either boundary of a unit is less than CONFIDENT, its top and base are drawn
                // in a style set by their confidence and its sides as plain lines; otherwise a
                // solid rectangle is drawn.
                if (f.unit instanceof IGDUnit) {
                    if (((IGDUnit) f.unit).getConfidence(true) != AgeConfidence.CONFIDENT
                            || ((IGDUnit) f.unit).getConfidence(false) != AgeConfidence.CONFIDENT) {
                        drawBoundary(((IGDUnit) f.unit).getConfidence(true),
                                f.stringRect.x, f.stringRect.x + f.stringRect.width,
                                f.stringRect.y, g, .15f);
                        drawBoundary(((IGDUnit) f.unit).getConfidence(false),
                                f.stringRect.x, f.stringRect.x + f.stringRect.width,
                                f.stringRect.y + f.stringRect.height, g, .15f);
                        g.drawLine(f.stringRect.x, f.stringRect.y, f.stringRect.x,
                                f.stringRect.y + f.stringRect.height);
                        g.drawLine(f.stringRect.x + f.stringRect.width, f.stringRect.y,
                                f.stringRect.x + f.stringRect.width,
                                f.stringRect.y + f.stringRect.height);
                    } else {
                        g.drawRect(f.stringRect.x, f.stringRect.y, f.stringRect.width,
                                f.stringRect.height);
                    }
                } else {
                    g.drawRect(f.stringRect.x, f.stringRect.y, f.stringRect.width,
                            f.stringRect.height);
                }
            }

            g.setFont(cp.font, Font.PLAIN, cp.getFontSizeSmall());
            // Draw interpolated ages scale
            if (p.includeMaScale() && !boundaryAges.isEmpty()) {
                List<BoundaryAge> toBeRemoved = new LinkedList<>();
                Iterator<BoundaryAge> bndIt = boundaryAges.iterator();
                BoundaryAge last = null;
                while (bndIt.hasNext()) {
                    BoundaryAge age = bndIt.next();
                    if (last != null && Math.abs(last.bndAge - age.bndAge) < 1e-6) {
                        if (age.derived) {
                            bndIt.remove();
                        } else {
                            toBeRemoved.add(last);
                        }
                        last = null;
                    } else {
                        last = age;
                    }
                }
                boundaryAges.removeAll(toBeRemoved);

                bndIt = boundaryAges.iterator();
                int i = 0;
                float[] agePosition = new float[boundaryAges.size()];
                String[] ageString = new String[boundaryAges.size()];
                while (bndIt.hasNext()) {
                    BoundaryAge age = bndIt.next();

                    Float yAge = age.bndAge;
                    agePosition[i] = vertical ? y + bp.scaleAge(yAge)
                            : x + getXPos(yAge, bp);
                    ageString[i] = (age.derived ? "(" : "") + cp.ageFormat.toAgeString(yAge, 2, false) + (age.derived ? ")" : "");
                    i++;
                }

                float[] movedPositions = new float[agePosition.length];
                System.arraycopy(agePosition, 0, movedPositions, 0, agePosition.length);
                float hPosition = vertical
                        ? y + block.scaleValue(bp.getMin(), BlockProperties.ScaleType.AGE) + g.stringHeightSB()
                        : x;
                float lPosition = vertical
                        ? y + block.scaleValue(bp.getMax(), BlockProperties.ScaleType.AGE) - g.stringHeightSB()
                        : x + maxW;
                moveSamplePositions(boundaryAges.size(), movedPositions, cp.getFontSizeSmall(), hPosition, lPosition);
                float xLeft = lastX;
                for (int j = 0; j < agePosition.length; j++) {
                    if (vertical) {

                        g.drawLine(xLeft, agePosition[j], xLeft + 0.5f, agePosition[j]);
                        g.drawLine(xLeft + 0.5f, agePosition[j], xLeft + 1.0f, movedPositions[j]);
                        g.drawLine(xLeft + 1.0f, movedPositions[j], xLeft + 1.5f, movedPositions[j]);
                        g.drawString(ageString[j], xLeft + 1.7f, movedPositions[j] + g.stringHeightSB() / 2f);
                    } else {
                        float maBase = y + p.getMaWidth() + (p.key() ? p.getKeyWidth() : 0);
                        g.drawLine(agePosition[j], maBase, agePosition[j], maBase - 0.5f);
                        g.drawLine(agePosition[j], maBase - 0.5f, movedPositions[j], maBase - 1f);
                        g.drawLine(movedPositions[j], maBase - 1f, movedPositions[j], maBase - 1.5f);
                        g.drawStringVertical(ageString[j], movedPositions[j] + g.stringHeightSB() / 2f, maBase - 2f);

                    }
                }
                lastX += p.getMaWidth();
                if (!vertical && !p.key()) {
                    g.drawLine(x, y, x + maxW, y);
                }
            }
        } // end block for foreground

        if (p.key()) {
            List<IGDUnit> unitsX = p.getScheme().getUnitsX();
            // Sort in alphabetical order (by abr or name depending on setting)
            Comparator<IGDUnit> comparator = new Comparator<IGDUnit>() {
                @Override
                public int compare(IGDUnit o1, IGDUnit o2) {
                    if (p.useAbrs()) {
                        // Here abbreviations are compared directly, without replacing null by an
                        // empty string.
                        return o1.getAbr().compareTo(o2.getAbr());
                    } else {
                        return o1.getName().compareTo(o2.getName());
                    }
                }

            };
            Collections.sort(unitsX, comparator);
            // Remove units not in displayed hierarchy
            ListIterator lit = unitsX.listIterator();
            while (lit.hasNext()) {
                IGDUnit u = (IGDUnit) lit.next();

                if (!plotHier(u.getHier() - 1, colHasData, p)) {
                    lit.remove();
                } else if (u.getLage() < bp.getMin() || u.getUage() > bp.getMax()) {
                    // And units beyond top and bottom of block
                    lit.remove();
                }
            }
            float ypos = y;
            float fontSize = cp.getFontSizePanel();
            float xpos, boxHeight, boxWidth;
            // Key layout matches drawKeyColumn: boxes stack along the right edge in the vertical
            // layout and along the top in the horizontal one.
            if (vertical) {
                xpos = x + panelWidth - p.getKeyWidth();
                boxHeight = Math.min(fontSize * 2, (block.scaleValue(y + bp.getMax(), BlockProperties.ScaleType.AGE)
                        - block.scaleValue(y + bp.getMin(), BlockProperties.ScaleType.AGE)) / unitsX.size());
                boxWidth = p.getKeyWidth();
            } else {
                xpos = x;
                boxWidth = Math.min(fontSize * 2, maxW / unitsX.size());
                boxHeight = p.getKeyWidth();

            }
            for (IGDUnit unit : unitsX) {
                if (background) {
                    g.setColor(unit.getColour());
                    g.fillRect(xpos, ypos, boxWidth, boxHeight);
                }
                if (foreground) {
                    g.setColor(cp.foreground);
                    g.drawRect(xpos, ypos, boxWidth, boxHeight);
                    String s = p.useAbrs() ? unit.getAbr() : unit.getName();
                    s += " " + SB.roundToSignificantFigures(unit.getUage(), 4) + " - "
                            + SB.roundToSignificantFigures(unit.getLage(), 4);
                    if (ColourUtils.isSimilarColour(unit.getColour(), cp.foreground)) {
                        g.setColor(cp.background);
                    }
                    drawString(g, s, xpos + TEXT_PADDING, ypos + TEXT_PADDING, boxWidth - 1, boxHeight - 1, cp.font, Font.PLAIN, fontSize);
                    if (!g.getColor().equals(cp.foreground)) {
                        g.setColor(cp.foreground);
                    }
                }
                if (vertical) {

                    ypos += boxHeight;
                } else {
                    xpos += boxWidth;
                }
            }
        }

        return lastX;
    }

    private float drawUnitsDepth(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp) throws SQLException, SBException {
        // Depth drawing needs an interpretation with a LOC, which maps ages to depths; without one
        // nothing is drawn and x is returned unchanged.
        if (block.getInterp() != null && block.getInterp().getLOC() != null) {
            List<SchemeUnitRenderingInfo> zones = new ArrayList<>();
            // One list of depth points per hierarchy level; levels that are not plotted keep a
            // null entry and are skipped later.
            LinkedList<DepthPoint>[] points = new LinkedList[p.getMaxHier()];
            double minAge = block.getAgeLimit(true);
            double maxAge = block.getAgeLimit(false);

            for (int i = 0; i < p.getMaxHier(); i++) {
                if (p.plotHier(i)) {
                    points[i] = new LinkedList<>();
                }
            }

            for (IGDUnit unit : p.getScheme().getUnits()) {
                if (!p.plotHier(unit.getHier() - 1)) {
                    continue; // Skip hierarchy not being shown
                }

                LinkedList list = points[unit.getHier() - 1];
                // A unit covering the whole age window has no boundary inside it, so it gets a
                // single point at the lowest drawable depth (the smaller of the LOC's maximum
                // depth and the block maximum), with the unit above that point.
                if (unit.getUage() <= minAge && unit.getLage() >= maxAge) {
                    list.add(new DepthPoint(Math.min(block.getInterp().getLOC().getMaxDepth(),
                            bp.getMax()), unit, null));
                } else {
                    // The two boundary ages are handled in order, upper then lower; upperAge flips
                    // after each one, including when no depths are found, so the second pass
                    // always means the lower boundary.
                    boolean upperAge = true;
                    for (double bndAge : new double[]{unit.getUage(), unit.getLage()}) {
                        // Only boundaries strictly inside the age window are placed.
                        if (bndAge > minAge && bndAge < maxAge) {
                            Boolean ageIncreasing = null;
                            // One age can map to several depths, for example where a section
                            // repeats; each depth in the block range gets a point.
                            double[] depths = block.getInterp().getLOC().getDepths(bndAge);
                            if (depths == null) {
                                upperAge = !upperAge;
                                continue; //Age out of range.
                            }
                            for (double depth : depths) {
                                if (depth < bp.getMin() || depth > bp.getMax()) {
                                    continue;
                                }
                                // The direction of age with depth is read from the LOC at the
                                // first depth and then flipped for each further depth of the same
                                // age, assuming consecutive crossings run in opposite directions.
                                if (ageIncreasing == null) {
                                    ageIncreasing = block.getInterp().getLOC().isAgeIncreasing(depth);
                                } else {
                                    ageIncreasing = !ageIncreasing;
                                }
                                DepthPoint point = null;
                                // Reuses an existing point within 1e-5 depth, so the lower
                                // boundary of one unit and the upper boundary of the next share a
                                // single point.
                                for (Object o : list) {
                                    DepthPoint dp = (DepthPoint) o;
                                    if (Math.abs(dp.depth - depth) < 1e-5) {
                                        point = dp;
                                        break;
                                    }
                                }

                                if (point == null) {
                                    point = new DepthPoint(depth);
                                    list.add(point);
                                }
                                // When age increases with depth, a unit's upper boundary has the
                                // unit below the point and its lower boundary has it above. For
                                // example, a unit spanning 10–20 Ma whose ages map to depths 100
                                // and 200 sets below at 100 and above at 200; the assignment is
                                // reversed where age decreases with depth.
                                if (upperAge) {

                                    if (ageIncreasing) {
                                        point.setBelow(unit);
                                    } else {
                                        point.setAbove(unit);
                                    }
                                } else {
                                    if (ageIncreasing) {
                                        point.setAbove(unit);
                                    } else {
                                        point.setBelow(unit);
                                    }
                                }
                            }

                        }
                        upperAge = !upperAge;
                    }
                }
            }

            for (int i = 0; i < p.getMaxHier(); i++) {
                if (points[i] != null) {
                    // Points are sorted by increasing depth, using DepthPoint's ordering.
                    Collections.sort(points[i]);
                }
            }

            float fontSize = cp.getFontSizePanel();
            g.setFontSize(fontSize);
            g.setColor(cp.foreground);
            float xpos = x;
            for (int i = 0; i < p.getMaxHier(); i++) {

                LinkedList<DepthPoint> list = points[i];
                // Levels that are not plotted take no width at all.
                if (list == null) {

                } else if (list.isEmpty()) {
                    // A plotted level without points still takes its column width.
                    xpos += p.hierWidth(i);
                } else {
                    // If the deepest point still has a unit below it, a closing point is added at
                    // the lowest drawable depth, so that unit gets a zone too.
                    if (list.getLast().below != null) {
                        // Any units that go below the lowest defined point...
                        DepthPoint depthPoint = new DepthPoint(Math.min(block.getInterp().
                                getLOC().getMaxDepth(), bp.getMax()), list.getLast().
                                getBelow(), null);
                        list.add(depthPoint);
                    }
                    // Start of first zone: top of block, or the minimum age if that lies lower.
                    double blockMinAge = block.getInterp().getLOC().getAge(bp.getMin(), true);
                    float lastY;
                    {
                        if (minAge > blockMinAge) {
                            lastY = y + block.scaleValue((float) minAge, BlockProperties.ScaleType.AGE);
                        } else {
                            lastY = y + block.scaleValue(bp.getMin(), bp.getScaleType());
                        }
                    }
                    DepthPoint lastPoint = null;
                    // Each point with a unit above it closes a zone that runs from the previous
                    // point (or the start y) down to this point.
                    for (DepthPoint point : list) {
                        float ypos = block.scaleValue((float) point.depth, BlockProperties.ScaleType.MD) + y;
                        if (point.getAbove() != null) {
                            String name;
                            if (p.useAbrs() && point.getAbove().getAbr() != null && !point.getAbove().getAbr().isEmpty()) {
                                name = point.getAbove().getAbr();
                            } else {
                                name = point.getAbove().getName();
                            }
                            // When the unit below the previous point is not the unit above this
                            // one, the label names both as "below - above", marking the interval
                            // between them.
                            if (lastPoint != null && lastPoint.getBelow() != null && lastPoint.getBelow() != point.getAbove()) {

                                String addition;
                                if (p.useAbrs() && lastPoint.getBelow().getAbr() != null && !lastPoint.getBelow().getAbr().isEmpty()) {
                                    addition = lastPoint.getBelow().getAbr();
                                } else {
                                    addition = lastPoint.getBelow().getName();
                                }
                                name = addition + " - " + name;
                            }

                            // Depth zones carry no well interval flag.
                            SchemeUnitRenderingInfo info = new SchemeUnitRenderingInfo(new FloatRange(lastY, ypos), i + 1, name, point.getAbove().getColour(), point.getAbove());
                            zones.add(info);
                        }
                        // The next zone starts at this point, whether or not this point closed a
                        // zone.
                        lastY = ypos;
                        lastPoint = point;
                    }
                    xpos += p.hierWidth(i);
                }
            }


            SchemeUnitRenderer r = new SchemeUnitRenderer();

            // Vertical extent of the block in its own scale type.
            FloatRange yRange = new FloatRange(y + block.scaleValue(bp.getMin(), bp.getScaleType()),
                    y + block.scaleValue(bp.getMax(), bp.getScaleType()));
            Map<Integer, FloatRange> hierBounds = new HashMap<>();
            float xStart = x;
            float xHighest = x;
            // Columns are laid out left to right in hierarchy order, whatever lithostratIsWest
            // says. colHasData must not be null here.
            for (int i = 0; i < p.nHier(); i++) {
                if (p.plotHier(i) && colHasData[i]) {
                    float xEnd = xStart + p.hierWidth(i);
                    hierBounds.put(i + 1, new FloatRange(xStart, xEnd));
                    xStart = xEnd;
                    xHighest = Math.max(xHighest, xEnd);
                }
            }
            Rectangle2D.Float chartBounds = new Rectangle2D.Float(x, yRange.getMin(),
                    xHighest - x, yRange.getSize());

            if (p.getHideOverflow()) {
                g.setClip(chartBounds.x, chartBounds.y, chartBounds.width, chartBounds.height);
            }
            r.getTextPrefs().setFont(new SBFont(g.getFont().getName(), Font.PLAIN, cp.getFontSize(p.fontSize)));
            r.getTextPrefs().setTruncationHandler(new CopyToLegendTruncationHandler(g.getTextMeasurer(), cp));
            // No text direction is set on this renderer, so it keeps its default.
            r.setFallbackColour(cp.background);
            r.setSpanEmptyHiers(p.spanEmptyHiers);

            r.drawSchemeUnitsHierVertical(g, zones, chartBounds, hierBounds);
            if (p.getHideOverflow()) {
                g.clearClip();
            }

            // Returns the start x plus the widths of all plotted levels.
            return xpos;
        } else {

            return x;
        }
    }

    /**
     * A depth at which one unit of a level ends and another begins; above and below are the units
     * on either side, and either may be null.
     */
    class DepthPoint implements Comparable {

        double depth;
        private IGDUnit above;
        private IGDUnit below;

        DepthPoint(double depth) {
            this.depth = depth;
        }

        DepthPoint(double depth, IGDUnit above, IGDUnit below) {
            this.depth = depth;
            this.above = above;
            this.below = below;
        }

        void setAbove(IGDUnit above) throws SBException {
            this.above = above;
        }

        void setBelow(IGDUnit below) throws SBException {
            this.below = below;
        }

        IGDUnit getAbove() {
            return above;
        }

        IGDUnit getBelow() {
            return below;
        }

        @Override
        public int compareTo(Object o) {
            // Orders points by increasing depth; equal depths compare as 0.
            DepthPoint comp = (DepthPoint) o;
            if (comp.depth < this.depth) {
                return 1;
            }
            if (comp.depth > this.depth) {
                return -1;
            }
            return 0;
        }

    }

    @Override
    public float drawHorz(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp) {
        try {
            // Horizontal age drawing with no mode, so no header offset is applied. SQL and scheme
            // errors are shown through StackError, and other exceptions propagate.
            drawUnitsAge(g, x, y, bp, cp, null, false, true, true, block, p, this.getWidth(bp), colHasData);
        } catch (SQLException sql) {
            StackError.showStackError("SQL Error", sql);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        }

        // Returns the cached width rather than the edge reached while drawing.
        return getWidth(bp);
    }

    /**
     * Draws the string in the rectangle, shrinking the font until it fits.
     *
     * @param g
     * @param string
     * @param x
     * @param y
     * @param width
     * @param height
     * @param fontName
     * @param fontStyle
     * @param fontSize
     * @return false if the font size is below 1, otherwise true.
     */
    static boolean drawString(SBGraphics g, String string, float x, float y, float width,
            float height, String fontName, int fontStyle, float fontSize) {
        // Recursive shrink: each size tries both drawStringBox variants, then retries 0.5 smaller
        // until the size drops below 1. For example, a start of 3 tries 3, 2.5, 2, 1.5 and 1, then
        // stops at 0.5.
        if (fontSize < 1) {
            return false;
        }
        g.setFont(fontName, fontStyle, fontSize);

        if (!g.drawStringBox(string, x, y, width, height, false)) {
            if (!g.drawStringBox(string, x, y, width, height, true)) {
                // The result of the recursive call is not checked, so the method returns true
                // whenever the starting size was at least 1.
                drawString(g, string, x, y, width, height, fontName, fontStyle, fontSize - 0.5f);
            }

        }
        return true;
    }

    @Override
    protected String getCaption() {
        // The occurrence's own caption takes precedence over the scheme's text.
        if (getPanelOcc() != null && getPanelOcc().getCaption() != null) {
            return getPanelOcc().getCaption();
        }
        return p.getScheme().toString();
    }

    private void drawColHeaders(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode) {
        float total = 0f;
        float fontSize = cp.getFontSizeHeader();
        g.setFont(cp.font, Font.PLAIN, fontSize);
        // Each plotted level gets its hierarchy name written vertically, centred in its column and
        // ending one header font size above the bottom of the header.
        for (int i = 0; i < p.getMaxHier(); i++) {
            if (plotHier(i)) {
                float xpos = x + total;
                g.drawStringVertical(IGDIntervalZone.getHierName(p.getScheme().getIGDType(), i + 1),
                        xpos + p.hierWidth(i) / 2f + g.stringHeightSB() / 2f,
                        y + getPanelHeaderHeight(cp, mode) - fontSize);
                total += p.hierWidth(i);
            }
        }
    }

    private void drawSubheaders(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode) {
        // With no header shown, the subheaders are skipped as well.
        if (mode == Chart.Mode.NO_HEADER) {
            return;
        }
        float fontSize = cp.getFontSize();
        g.setFont(cp.font, Font.PLAIN, fontSize);
        // The Ma title is centred in the strip that follows the data columns.
        if (p.includeMaScale()) {
            g.drawStringVertical(
                "Boundary ages (Ma)",
                x + p.getColumnsWidth(colHasData) + p.getMaWidth() / 2f + fontSize / 2f,
                y + getPanelHeaderHeight(cp, mode) - cp.getFontSizeHeader()
            );
        }
        // The key title is centred in the key column, which comes after the Ma strip when there is
        // one.
        if (p.key()) {
            g.drawStringVertical(
                "Alphabetic Key",
                x
                    + p.getColumnsWidth(colHasData)
                    + (p.includeMaScale() ? p.getMaWidth() : 0)
                    + p.getKeyWidth() / 2f
                    + g.stringHeightSB() / 2f,
                y + getPanelHeaderHeight(cp, mode) - cp.getFontSizeHeader()
            );
        }
    }

    @Override
    public float getWidth(BlockProperties bp) {
        // Lazy width: recomputed only when refreshWidth is set, which is initially and after
        // setProperties.
        if (refreshWidth) {
            width = calcWidth(bp);
            refreshWidth = false;
        }
        return width;
    }

    @Override
    public void setData(ChartProperties c, double[][] sections) {
        // Uses the block's own properties, not any passed in, and clears the refresh flag.
        width = calcWidth(block.getProp());
        refreshWidth = false;
    }

    float calcWidth(BlockProperties bp) {
        // colHasData is refreshed on every width calculation, so a block range change shows up
        // after the next calcWidth.
        setColHasData();
        float w = p.getColumnsWidth(colHasData);
        // The Ma strip and the key take width only on an age scale.
        if (bp.getScaleType() == BlockProperties.ScaleType.AGE) {
            if (p.includeMaScale()) {
                w += p.getMaWidth();
            }
            if (p.key()) {
                w += p.getKeyWidth();
            }
        }
        // A width under 1, as when no level has data, falls back to the base column width, so the
        // panel never collapses.
        if (w < 1) {
            return p.columnWidth;
        }
        return w;
    }

    /**
     * Should given hierarchy number be plotted?
     *
     * @param i
     * @return
     */
    private boolean plotHier(int i) {
        // A level is drawn only if the properties enable it and it has data, or if the flags have
        // not been computed yet.
        return p.plotHier(i) && (colHasData == null || colHasData[i]);
    }

    private static boolean plotHier(int i, boolean[] colHasData, PanelIGDSchemeProperties p) {
        return p.plotHier(i) && (colHasData == null || colHasData[i]);
    }

    @Override
    public PanelIGDSchemeProperties getProperties() {
        return p;
    }

    @Override
    public void setProperties(PanelProperties p) {
        // New properties mark the width as stale; colHasData is rebuilt on the next calcWidth.
        if (p instanceof PanelIGDSchemeProperties) {
            this.p = (PanelIGDSchemeProperties) p;
            refreshWidth = true;
        } else {
            throw new IllegalArgumentException("Wrong type of properties for PanelIGDScheme");
        }
    }

    /**
     * Draw a horizontal boundary line, styled according to the age confidence.
     *
     * @param type
     * @param leftX
     * @param rightX
     * @param ypos
     * @param g
     * @param stroke
     */
    static void drawBoundary(AgeConfidence type, float leftX, float rightX, float ypos, SBGraphics g, float stroke) {
        // CONFIDENT draws a solid line, PROBABLE uses dashes of 2.5 and POSSIBLE dashes of 1;
        // other values draw nothing. The stroke is always reset to a plain line afterwards.
        switch (type) {
            case CONFIDENT:
                g.setStroke(stroke);
                g.drawLine(leftX, ypos, rightX, ypos);
                break;
            case PROBABLE:
                g.setDashStroke(stroke, 2.5f);
                g.drawLine(leftX, ypos, rightX, ypos);
                break;
            case POSSIBLE:
                g.setDashStroke(stroke, 1);
                g.drawLine(leftX, ypos, rightX, ypos);
                break;
            default:
        }
        g.setStroke(stroke); // reset to original.
    }

    @Override
    public Set<Integer> getVisibleSchemes(int igdType) {
        // Reports this panel's scheme ID only when the requested IGD type matches the scheme's
        // type.
        if (getScheme().getIGDType() == igdType) {
            return new HashSet<>(Arrays.asList(getScheme().getID()));
        } else {
            return Collections.emptySet();
        }
    }

    @Override
    public boolean drawsLines(CorrelationType corrType) {
        // Returns true for every correlation type.
        return true;
    }

    @Override
    public boolean hasData(BlockProperties bp) {
        // True when at least one level had data at the last setColHasData; an all-false array
        // returns false.
        for (boolean b : colHasData) {
            if (b) {
                return true;
            }
        }
        return false;
    }

}
