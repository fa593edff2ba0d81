/*
 * Renders a well-log column. For each log definition it draws the matching well curve, scaled
 * across a fixed column width, as a line, a fill, symbols or tadpoles. These can sit over a
 * lithology or a colour-banded spectral fill, with stacked trace headers and depth and value
 * grids. setData must run before drawing: it resolves the definitions into defs and rebuilds the
 * cached spectral-fill bands and azimuth pairings that the draw methods read. Drawing goes through
 * one private draw method in two passes: drawBackground paints guides, grid, lithology or spectral
 * fill and trace fills, and draw paints lines, symbols and headers. The well is observed, so curve
 * changes mark the panel's data changed and notify listeners.
 */
package ixtenix.panel;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.sql.SQLException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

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
import model2_1.LithBase;
import model2_1.LithInterval;
import model2_1.LogDef;
import model2_1.SBdb;
import model2_1.WsWell;

import util.SB;
import util.SBException;
import util.events.DataChangedEvent;

/**
 * Implements Observer so the watched well can push change events to update. The properties object
 * p comes from the template, and its columnWidth is the width every draw method and getWidth use.
 */
public class PanelWirelineLog extends SBPanel implements Observer {

    private static final Logger LOGGER = Logger.getLogger(PanelWirelineLog.class.getName());
    /**
     * Number of hue classes in the spectral fill: a precise hue h is snapped down to
     * floor(h*12)/12, so 0.4 becomes 4/12.
     */
    public static final int SF_DIVISIONS=12;

    private final WellBlock block;
    private PanelWirelineLogProperties p;
    /**
     * Vertical step between stacked trace headers; each drawn header moves the next one up by this
     * amount.
     */
    private final float traceHdrHeight = 10.0f;
    /**
     * Stroke width used when a definition has a zero pen width and for depth guides, and passed to
     * setStroke as the dotted-stroke width.
     */
    private final float defaultWeight = 0.1f;
    private final float dotWeight = 0.1f;

    /**
     * Lithology intervals drawn behind the traces; rebuilt by initLithology on each background
     * draw with lithology on, or pointing at the shared template list.
     */
    private List<LithBase> lithList;
    /**
     * Resolved log definitions in draw order, filled by setData; while null, draw paints nothing
     * and only reports its width.
     */
    private List<LogDef> defs;
    /**
     * Template lithology loaded once from the database and shared by every instance whose block
     * has no well.
     */
    private static LinkedList<LithBase> TEMPLATE_LITH;
    /**
     * Cached colour bands of the spectral fill; null means not built yet, and initSpectralFill
     * builds only from that state.
     */
    private List<SpectralFillInterval> spectralFill;

    /**
     * Per-abbreviation tadpole samples pairing a curve's values with azimuths, built by
     * initAzimuth and read by drawTraceSymbols.
     */
    private HashMap<String, List<DependentCurve>> azimuthCurves;

    /**
     * Create a Wireline Logs Panel
     *
     * @param template The panel template
     * @param block The block containing this chart panel (NB, contains well)
     * @param occ The panel occurrence, a new one is created if null
     */
    public PanelWirelineLog(PanelTemplate template, WellBlock block, PanelOcc occ) throws SBException, SQLException {

        // A missing occurrence is replaced by a fresh one for the template's ID before the base
        // class sees it; the template's properties must be a PanelWirelineLogProperties or the
        // cast throws.
        super(template, (occ!=null?occ:new PanelOcc(template.getID())));
                this.block = block;
        p = (PanelWirelineLogProperties) template.getProperties();
        
        init();

    }

    private void init() {

        // Registers for well change events so update can react to curve edits; a block without a
        // well is never observed.
        if (block.getWell() != null) {
            block.getWell().addWeakObserver(this);
        }

    }


    private void initLithology() {

        // Fills lithList. From a well, only its LithInterval entries are kept; without one, the
        // static template list is loaded on first use and reused later. Database errors are
        // printed rather than thrown.
        try {
            if (block.getWell() != null) {
                lithList = new LinkedList<LithBase>();
                for (LithBase interval : block.getWell().getLithIntervals()) {
                    if (interval instanceof LithInterval) {
                        lithList.add(interval);
                    }
                }
            } else {
                if (TEMPLATE_LITH == null) {
                    // TEMPLATE_LITH is assigned before the loader fills it, so from then on it is
                    // non-null and later instances skip loading and share this same list object.
                    PanelIntLith.initTemplateLithology(getDb(), TEMPLATE_LITH = new LinkedList<LithBase>(), null);
                }
                lithList = TEMPLATE_LITH;
            }
        } catch (SQLException | SBException sql) {
            sql.printStackTrace();
        }
    }

    /**
     * One depth band of the spectral fill with a single colour; baseDepth is mutable because
     * following samples of the same hue class push the band's base down.
     */
    private static class SpectralFillInterval {

        final double topDepth;
        double baseDepth;
        final Color colour;

        SpectralFillInterval(double top, double base, Color c) {
            this.topDepth = top;
            this.baseDepth = base;
            this.colour = c;
        }

        private float getTopDepth() {
            return (float) topDepth;
        }

        private float getBaseDepth() {
            return (float) baseDepth;
        }
    }

    /**
     * Builds spectralFill from the curves named by spectralFillLogAbr. Each usable sample's value
     * is scaled between the definition's min and max into a hue between the spectrum's left and
     * right hues, then snapped to a hue class. Runs of samples with the same class merge into one
     * band.
     */
    private void initSpectralFill() {

        
        // Guards against rebuilding; setData sets spectralFill to null first to force a fresh
        // build.
        if (spectralFill != null) {
            return;
        }

        if (p.spectralFillLogAbr == null || p.spectralFillLogAbr.isEmpty()) {
            return;
        }

        spectralFill = new LinkedList<>();

        if (block.getWell() != null) {
            try {
                LinkedList<Curve> traces = new LinkedList<>();
                // A well may hold several curves with the same abbreviation; all are collected and
                // handled in list order.
                List<Curve> wellTraces = block.getWell().getCurves().getCurves();
                for (Curve wellTrace : wellTraces) {
                    if (wellTrace.getAbr().equals(p.spectralFillLogAbr)) {
                        traces.add(wellTrace);
                    }
                }
                LogDef logDef;
                // A definition configured in the panel properties overrides the database one for
                // the same abbreviation.
                if (p.defs != null && p.defs.containsKey(p.spectralFillLogAbr) && p.defs.get(p.spectralFillLogAbr) != null) {
                    logDef = p.defs.get(p.spectralFillLogAbr);
                } else {
                    logDef = getDb().getLogDef(p.spectralFillLogAbr);
                }

                // With no definition the method returns leaving spectralFill as an empty list, so
                // drawSpectralFill paints nothing and getSubCaption shows no fill caption.
                if (logDef == null) {
                    LOGGER.log(Level.CONFIG, "Can't find log definition for Abr: {0}", p.spectralFillLogAbr);
                    return;
                }

                float minVal = logDef.getMinval();
                float maxVal = logDef.getMaxval();
                // A reversed range is swapped so the clamp below works; a definition with min 150
                // and max 0 is treated as 0 to 150.
                if (minVal > maxVal) {
                    float f = minVal;
                    minVal = maxVal;
                    maxVal = f;
                }
                // On a log scale the range is converted to decades; sample values are converted
                // the same way below, so they map linearly in log space.
                if (logDef.isAsLog()) {
                    minVal = (float) Math.log10(minVal);
                    maxVal = (float) Math.log10(maxVal);
                }
                LOGGER.log(Level.CONFIG, "Fill min/max values are: {0},{1}", new Object[]{minVal, maxVal});

                for (Curve curve : traces) {

                    boolean first = true;
                    double lastDepth = 0d;
                    // The band being extended for the current curve; it is reset per curve, so
                    // bands from different curves are never merged.
                    SpectralFillInterval interval = null;
                    // Sentinel outside the 0 to 1 hue range, so the first classified sample of
                    // each curve always opens a new band.
                    float hue = 999f;
                    
                    for (Curve.CurveValue value : curve.getTrace()) {

                        // Samples at or below -999 are skipped and do not move lastDepth.
                        if (value.getValue() <= -999d) {
                            continue;
                        }

                        boolean overlap = false;
                        // Depths already inside a band from an earlier curve are skipped, so a
                        // later curve with the same abbreviation only fills gaps.
                        for (SpectralFillInterval existing : spectralFill) {
                            if (value.getDepth() >= existing.getTopDepth() && value.getDepth() <= existing.getBaseDepth()) {
                                overlap = true;
                                break;
                            }
                        }
                        if (overlap) {
                            continue;
                        }

                        // The first usable sample only fixes where the first band starts; it is
                        // not classified itself.
                        if (first) {
                            lastDepth = value.getDepth();
                            first = false;
                            continue;
                        }
                        
                        float val = (float) value.getValue();
                        if (logDef.isAsLog()) {
                            val = (float) Math.log10(val);
                        }
                        
                        // Values are clamped into the range, so out-of-range readings take the end
                        // hues.
                        if (val < minVal) {
                            val = minVal;
                        }
                        if (val > maxVal) {
                            val = maxVal;
                        }
                        
                        // Linear map from value to hue: with a range of 0 to 150, left hue 0 and
                        // right hue 0.8, a value of 75 gives 0.4.
                        float huePrecise = (val - minVal) * (p.spectrum.sfHueRight - p.spectrum.sfHueLeft) / (maxVal - minVal) + p.spectrum.sfHueLeft;

                        
                        if (huePrecise < 0f) {
                            huePrecise = 1f - huePrecise;
                        }
                        
                        if (huePrecise < 0f || huePrecise > 1f) {
                            continue;
                        }
                        
                        // Truncates to a multiple of 1/12: 0.4 × 12 = 4.8, truncated to 4, gives
                        // 4/12 ≈ 0.333.
                        float hueClass = ((int)(huePrecise*(float)SF_DIVISIONS))/(float)SF_DIVISIONS;
                        
                        if (hueClass != hue) {
                            
                            // A change of class opens a band from the previous boundary depth down
                            // to this sample, coloured at full saturation and brightness.
                            interval = new SpectralFillInterval(lastDepth, value.getDepth(), Color.getHSBColor(hueClass,1f,1f));
                            spectralFill.add(interval); 
                            hue = hueClass;
                            lastDepth = value.getDepth();
                            
                        } else {
                            
                            // The same class moves the current band's base, and the next boundary,
                            // down to this sample's depth.
                            if (interval!= null) {
                                interval.baseDepth = value.getDepth();                            
                                lastDepth = value.getDepth();
                            }
                        }
                    }
                }
            } catch (SQLException sql) {
                // On a database error the partial list is discarded so drawing skips the fill; the
                // next setData tries again.
                spectralFill = null;
                sql.printStackTrace();
            }
        } else {
          // Without a well, a fixed set of eight ten-unit bands from depth 10 to 90 with preset
          // hues is used.
          spectralFill.add(new SpectralFillInterval(10d, 20d, Color.getHSBColor(0.5f, 1f, 1f)));
          spectralFill.add(new SpectralFillInterval(20d, 30d, Color.getHSBColor(0.1f, 1f, 1f)));
          spectralFill.add(new SpectralFillInterval(30d, 40d, Color.getHSBColor(0.8f, 1f, 1f)));
          spectralFill.add(new SpectralFillInterval(40d, 50d, Color.getHSBColor(0.9f, 1f, 1f)));  
          spectralFill.add(new SpectralFillInterval(50d, 60d, Color.getHSBColor(0.5f, 1f, 1f)));
          spectralFill.add(new SpectralFillInterval(60d, 70d, Color.getHSBColor(0.1f, 1f, 1f)));
          spectralFill.add(new SpectralFillInterval(70d, 80d, Color.getHSBColor(0.8f, 1f, 1f)));
          spectralFill.add(new SpectralFillInterval(80d, 90d, Color.getHSBColor(0.9f, 1f, 1f)));
        }
        LOGGER.log(Level.CONFIG, "Created: {0} spectral fill intervals", spectralFill.size());
    }

 
    /**
     * One tadpole sample: depth and value from the value curve plus the azimuth matched at that
     * depth, or null when none matched.
     */
    private static class DependentCurve {

        final double depth;
        double value;
        Double dependent;

        DependentCurve(double depth, double value, Double dependent) {
            this.depth = depth;
            this.value = value;
            this.dependent = dependent;
        }

        private float getTopDepth() {
            return (float) depth;
        }
        
        private float getValue() {
            return (float) value;
        }

        private Float getDependent() {
            return (dependent==null?null:dependent.floatValue());
        }
    }
    
    /**
     * Builds azimuthCurves by pairing each tadpole definition (trace style 3 or 4 with symbol 7)
     * with an azimuth abbreviation: the n-th tadpole definition met uses the n-th entry of the
     * comma-separated azimuthAbr. It does nothing without configured definitions, an abbreviation
     * list and a well.
     */
    private void initAzimuth() throws SQLException {

        if (p.defs == null || p.defs.isEmpty()) {
            return;
        }

        if (p.azimuthAbr == null || p.azimuthAbr.isEmpty()) {
            return;
        }
        
        if (block.getWell() == null) {
            return;
        }
        
        int logDefEntryIndex = 0;
        // Example: an azimuthAbr of "A,B" gives the first tadpole definition its azimuths from
        // curves named A and the second from curves named B.
        String[] abrs = p.azimuthAbr.split(",");
        List<Curve> wellTraces = block.getWell().getCurves().getCurves();
        
        for (Map.Entry<String, LogDef> entry : p.getDefs().entrySet()) {
            
            // The data model's definition is looked up first, but the configured one replaces it
            // when the entry has a value.
            LogDef logDef = block.getWell().getDataModel().getLogDef(entry.getKey());
            if (entry.getValue() != null) {
                logDef = entry.getValue();
            }
            if (logDef == null) {
                continue;
            }
            
            if ((logDef.getTraceStyle()==3 || logDef.getTraceStyle()==4)&& logDef.getSymbol()==7) {
                
                // Once the listed abbreviations run out, the loop ends, and later tadpole
                // definitions get no list; drawTraceSymbols then draws them as heads without
                // tails.
                if (logDefEntryIndex >= abrs.length) {
                    break;
                }
                
                LinkedList tadpoleCurve = new LinkedList<DependentCurve>();
                
                if (azimuthCurves == null) {
                    azimuthCurves = new HashMap<>();
                }
                // The list is stored before it is filled; an entry for the same abbreviation from
                // an earlier call is replaced, while other entries remain.
                azimuthCurves.put(logDef.getAbr(), tadpoleCurve);
                
                LinkedList<Curve> azTraces = new LinkedList<>();
                for (Curve wellTrace : wellTraces) {
                    if (wellTrace.getAbr().equals(abrs[logDefEntryIndex])) {
                        azTraces.add(wellTrace);
                    }
                }
                // The index advances once per tadpole definition, even when no curve has that
                // azimuth abbreviation.
                logDefEntryIndex++;
               
                for (Curve wellTrace : wellTraces) {
                    if (wellTrace.getAbr().equals(logDef.getAbr())) {
                        // Every sample of every curve with this definition's abbreviation is
                        // appended, so the list follows the well's curve order and then sample
                        // order.
                        Iterator<Curve.CurveValue> it = wellTrace.getTrace().iterator();
                        while (it.hasNext()) {
                            Curve.CurveValue val = it.next();
                            DependentCurve d = null;
                            
                            // Each value sample rescans the azimuth curves from their start. The
                            // first sample within 0.0029 depth units is paired. A curve's scan
                            // stops once its depth passes the value depth, which relies on depths
                            // increasing.
                            for (Curve azCurve : azTraces) {
                                for (Curve.CurveValue azVal : azCurve.getTrace()) {
                                    if (Math.abs(val.getDepth() - azVal.getDepth()) < .0029f) {
                                        d = new DependentCurve(val.getDepth(), val.getValue(), azVal.getValue());
                       
                                        break;
                                    }
                                    if (azVal.getDepth() > val.getDepth()) {
                                        break;
                                    }
                                }
                                if (d != null) {
                                    break;
                                }
                            }
                            // Unmatched samples are kept with a null azimuth, which drawSymbol
                            // renders as a head with no tail.
                            if (d == null) {
                                d = new DependentCurve(val.getDepth(), val.getValue(), null);
                            }
                            tadpoleCurve.add(d);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Get list of trace curves
     *
     * @return The list of traces
     * @throws java.sql.SQLException
     */
    public List<Curve> getTraces() throws SQLException {
        // Returns every well curve when no definitions are configured, otherwise only curves whose
        // abbreviation is a configured key; the block must have a well.
        LinkedList<Curve> traces = new LinkedList();
        List<Curve> wellTraces = block.getWell().getCurves().getCurves();
        for (Curve wellTrace : wellTraces) {
            if (p.defs != null && !p.defs.containsKey(wellTrace.getAbr())) {
                continue;
            }
            traces.add(wellTrace);
        }
        return traces;
    }
    
    /**
     * set column width
     *
     * @param width new column width
     */
    public void setColumnWidth(float width) {
        // Widths below 10 are raised to 10, so 4 becomes 10; the value is written into the
        // properties, so getWidth and all drawing pick it up.
        p.columnWidth = (width > 10f ? width : 10f);
    }

    /**
     * Returns the width of a panel column
     *
     * @return The column width
     */
    public float getColumnWidth() {
        return p.columnWidth;
    }



    @Override
    public PanelWirelineLogProperties getProperties() {
        return p;
    }

    @Override
    public void setProperties(PanelProperties p) {
        // Also rejects null, since instanceof is false for null, leaving the previous properties
        // in place.
        if (!(p instanceof PanelWirelineLogProperties)) {
            throw new IllegalArgumentException("Attempt to set PanelWirelineLogProperties to " + p);
        }
        this.p = (PanelWirelineLogProperties) p;
    }

    @Override
    public WellBlock getBlock() {
        return block;
    }

    /**
     * Draw a trace
     *
     * @param g input graphics
     * @param curve the trace curve to draw
     * @param x The x-coordinate of the left edge of the trace column
     * @param y The y-coordinate of the top of the block
     * @param cp Chart properties
     * @param mode The current chart mode
     * @param def The trace definition
     * @param wellBlock The current well block
     * @param topDepth The drawing interval top depth
     * @param baseDepth The drawing interval base depth
     * @param shift The depth shift applied to the trace
     * @param mirrored When true, flip drawing horizontally
     * @throws SQLException
     */
    void drawTraceLine(SBGraphics g, Curve curve, float x, float y, ChartProperties cp, Chart.Mode mode, LogDef def, WellBlock wellBlock, float topDepth, float baseDepth, double shift, boolean mirrored) throws SQLException {

        
        // Builds a polyline in xPoints/yPoints sample by sample and draws it whenever the trace
        // crosses a column edge. A value past the right edge is shown one column width to the
        // left, and a value past the left edge one width to the right. So a crossing starts a
        // wrapped run at the opposite edge, and the arrays hold one spare slot for the edge point
        // added at a crossing.
        int size = curve.getTrace().size();
        float[] xPoints = new float[size + 1];
        float[] yPoints = new float[size + 1];
        boolean onRightWrap = false;
        boolean onLeftWrap = false;

        // When wrap is off, crossings are still tracked and the trace up to each edge is drawn,
        // but runs lying in a wrapped region are not drawn.
        boolean wrap = def.getWrapTrace();
        boolean finished = false;
        boolean logScale = def.isAsLog();
        
        Iterator<Curve.CurveValue> it = curve.getTrace().iterator();
        int i = 0;

        int penStyle = def.getPenStyle();
        float weight = def.getPenWidth();
        // Starts with the normal stroke for the pen style; wrapped runs switch to the wrapping
        // variant and then back.
        setStroke(g, penStyle, false, weight, defaultWeight);
        
        while (it.hasNext() && !finished) {

            Curve.CurveValue val = it.next();
            
            // Samples above the drawing interval are skipped; the depth shift moves the whole
            // trace before the comparison.
            if (val.getDepth()+shift<topDepth) {
                continue;
            }        
                     
            // On a log scale negative values are dropped; zero passes, and scaleValue places it at
            // the left edge.
            if ((logScale && val.getValue()<0d)) continue;

            // Screen y is the block top plus the panel header height plus the scaled, shifted
            // depth.
            float depth = y + getPanelHeaderHeight(cp, mode) +wellBlock.scaleDepth((float)val.getDepth()+(float)shift);
            // Mirrored drawing swaps min and max, so the scale runs right to left.
            float value = x + scaleValue(val.getValue(), mirrored?def.getMaxval():def.getMinval(),mirrored?def.getMinval():def.getMaxval(), logScale, p.columnWidth);

            /* recalculate last point if it goes below block and exit loop */
            if (val.getDepth()+shift > baseDepth) {

                // With an earlier point, x is interpolated where the segment meets baseDepth. A
                // wrapped previous x is first shifted back by one width into the same unwrapped
                // frame as value. From (x+10, 100) to (x+30, 140) with the base at 120, this gives
                // x+20 at 120.
                if (i != 0) {
                    float xval = xPoints[i - 1];
                    if (onLeftWrap) {
                        xval += p.columnWidth;
                    } else if (onRightWrap) {
                        xval -= p.columnWidth;
                    }
                    float blockDepth = y + getPanelHeaderHeight(cp, mode) + wellBlock.scaleDepth(baseDepth);
                    value = ((value - xval) / (depth - yPoints[i - 1])) * (blockDepth - yPoints[i - 1]) + xval;
                    depth = blockDepth;
                }
                // The first sample below the interval still adds its clipped point, then ends the
                // loop.
                finished = true;
            }

            /**
             * several different possibilities:
             *
             * 1. new point is to the right of panel
             *
             * a. not in a right wrap, new wrap. b. not left wrap, draw to new
             * right wrap. b. right or left wrap, draw to x+width and recalc y
             * pos
             *
             *
             * 2. new point is to left of panel
             *
             * a. not in left wrap, new wrap. b. not right wrap, draw to new
             * left wrap. c. right or left wrap, draw, and recalc y pos
             *
             *
             * 3. new point is inside panel
             *
             * continue wrap, draw to point
             */
            if (value > x + p.columnWidth) { /* case 1 */

                // Entering a right wrap ends the run so far at the right edge, at the interpolated
                // depth where the segment meets it, then restarts from the left edge.
                if (!onRightWrap) {
                    if (i != 0) {
                        if (onLeftWrap) { /* close off previous left-wrap first */

                            // Coming straight from a left wrap, the previous x is still in
                            // left-wrap frame, so value plus one width puts both ends in that
                            // frame before interpolating.
                            xPoints[i] = x + p.columnWidth;
                            yPoints[i] = ((depth - yPoints[i - 1]) / (value + p.columnWidth - xPoints[i - 1])) * (x + p.columnWidth - xPoints[i - 1]) + yPoints[i - 1];

                            /* redraw parent polyline */
                            if (wrap) {
                            
                                setStroke(g, penStyle, true, weight, defaultWeight);
                                g.drawPolyline(xPoints, yPoints, i + 1, true);
                                setStroke(g, penStyle, false, weight, defaultWeight);
                             
                            }
                            onLeftWrap = false; /* no longer in wrap */

                            /* plot connector to trace on other side */
                            Point2D.Float p1 = new Point2D.Float(x, yPoints[i]);
                            // The connector spans the column from left to right edge at the
                            // crossing, and its right end's depth is interpolated again so the new
                            // run starts where it meets the right edge.
                            yPoints[i] = ((depth - yPoints[i]) / (value - x)) * (x + p.columnWidth - x) + yPoints[i];
                            Point2D.Float p2 = new Point2D.Float(x + p.columnWidth, yPoints[i]);
                            g.drawLine(p1.x, p1.y, p2.x, p2.y);
                            
                           
                        } else { /* not in wrap, recalculate ypos, and draw polyline to x+width */

                            xPoints[i] = x + p.columnWidth;
                            // Interpolated depth at the right edge: with width 30, going from
                            // (x+20, 100) to a value of x+40 at 120 crosses x+30 at depth 110; the
                            // wrapped run then starts at (x, 110) and goes to (x+10, 120).
                            yPoints[i] = ((depth - yPoints[i - 1]) / (value - xPoints[i - 1])) * (x + p.columnWidth - xPoints[i - 1]) + yPoints[i - 1];
                            g.drawPolyline(xPoints, yPoints, i + 1, true);
                        }
                    }
                    /* start a new wrap */
                    onRightWrap = true;
                    // The new run starts at the crossing depth, or at this sample's depth when
                    // nothing has been plotted yet.
                    xPoints[0] = x;
                    yPoints[0] = (i == 0 ? depth : yPoints[i]);
                    i = 1;
                }
                // Shifted one width left and held at the right edge if still outside, so values
                // more than two widths off are pinned to the edge.
                value -= p.columnWidth;
                xPoints[i] = (value > x + p.columnWidth ? x + p.columnWidth : value);
                yPoints[i] = depth;
                ++i;

            } else if (value < x) { /* case 2 */

                // Mirror of the right-wrap case for leaving through the left edge: the run ends at
                // x and the wrapped run restarts from the right edge.
                if (!onLeftWrap) {
                    if (i != 0) {
                        if (onRightWrap) { /* close off previous right-wrap first */

                            xPoints[i] = x;
                            // The previous point is in right-wrap frame, so adding one width gives
                            // its real x before the crossing with the left edge is interpolated.
                            yPoints[i] = ((depth - yPoints[i - 1]) / ((xPoints[i - 1] - value) + p.columnWidth)) * (xPoints[i - 1] + p.columnWidth - (x + p.columnWidth)) + yPoints[i - 1];

                            /* redraw parent polyline */
                            if (wrap) {
                                setStroke(g, penStyle, true, weight, defaultWeight);
                                g.drawPolyline(xPoints, yPoints, i + 1, true);
                                setStroke(g, penStyle, false, weight, defaultWeight);

                            }
                            onRightWrap = false; /* no longer in wrap */

                            /* plot connector to trace on other side */
                            Point2D.Float p1 = new Point2D.Float(x + p.columnWidth, yPoints[i]);
                            yPoints[i] = ((depth - yPoints[i]) / ((x + p.columnWidth) - value)) * (x + p.columnWidth - x) + yPoints[i];
                            Point2D.Float p2 = new Point2D.Float(x, yPoints[i]);
                            g.drawLine(p1.x, p1.y, p2.x, p2.y);
                        } else { /* recalculate ypos, and draw polyline */

                            xPoints[i] = x;
                            yPoints[i] = ((depth - yPoints[i - 1]) / (xPoints[i - 1] - value)) * (xPoints[i - 1] - x) + yPoints[i - 1];
                            g.drawPolyline(xPoints, yPoints, i + 1, true);

                        }
                    }
                    /* start a new wrap */
                    onLeftWrap = true;
                    xPoints[0] = x + p.columnWidth;
                    yPoints[0] = (i == 0 ? depth : yPoints[i]);
                    i = 1;
                }
                // Shifted one width right and held at the left edge if still below it.
                value += p.columnWidth;
                xPoints[i] = (value < x ? x : value);
                yPoints[i] = depth;
                ++i;

            } else { /* case 3 */

                
                /* need to close off any wrap we're in */
                if (onRightWrap) { /* coming out of a right wrap */

                    // Coming back inside closes the open wrap at the edge it wraps against, draws
                    // that run, and restarts a normal run from the opposite edge at the crossing
                    // depth.
                    onRightWrap = false;

                    xPoints[i] = x;
                    yPoints[i] = ((depth - yPoints[i - 1]) / (xPoints[i - 1] + p.columnWidth - value)) * (xPoints[i - 1] - x) + yPoints[i - 1];

                    /* redraw parent polyline */
                    if (wrap) {
                        setStroke(g, penStyle, true, weight, defaultWeight);
                        g.drawPolyline(xPoints, yPoints, i + 1, true);
                        setStroke(g, penStyle, false, weight, defaultWeight);

                    }

                    xPoints[0] = x + p.columnWidth;
                    yPoints[0] = yPoints[i];
                    i = 1;
                }

                if (onLeftWrap) { /* coming out of a left wrap */

                    onLeftWrap = false;

                    xPoints[i] = x + p.columnWidth;
                    yPoints[i] = ((depth - yPoints[i - 1]) / (value + p.columnWidth - xPoints[i - 1])) * (x + p.columnWidth - xPoints[i - 1]) + yPoints[i - 1];

                    /* redraw parent polyline */
                    if (wrap) {
                        setStroke(g, penStyle, true, weight, defaultWeight);
                        g.drawPolyline(xPoints, yPoints, i + 1, true);
                        setStroke(g, penStyle, false, weight, defaultWeight);

                    }

                    xPoints[0] = x;
                    yPoints[0] = yPoints[i];
                    i = 1;
                }

                xPoints[i] = value;
                if (!wrap) {
                    if (xPoints[i] < x) {
                        xPoints[i] = x;
                    } else if (xPoints[i] > x + p.columnWidth) {
                        xPoints[i] = x + p.columnWidth;
                    }
                }
                yPoints[i] = depth;
                ++i;
            }
        }

        /* Trace doesn't wrap, draw the polyline */
        if (!(onLeftWrap || onRightWrap)) {
            setStroke(g, penStyle, false, weight, defaultWeight);
        } else {
            setStroke(g, penStyle, true, weight, defaultWeight);
        }
        if (wrap || !(onLeftWrap || onRightWrap)) {
            g.drawPolyline(xPoints, yPoints, i, true);
        }
    }

    /**
     * Draw a filled trace
     */
    private void drawTraceFilled(SBGraphics g, Chart.Mode mode, Curve curve,float x, 
    float y, float minval, float maxval, boolean logScale, ChartProperties cp, boolean fillLeft, Color fillColour, boolean wrap, float topDepth, float baseDepth, float blockHeight) throws SQLException {

        // Fills between the trace and the left edge (fillLeft) or the right edge. Each polygon
        // starts at the fill edge at the first sample's depth and is closed back to it with extra
        // vertices, hence the ten spare slots. Wraps are handled as in drawTraceLine, but each run
        // is filled as a polygon and the step across the column at a crossing as a triangle.
        final int size = curve.getTrace().size() + 10;
        boolean onLeftWrap = false, onRightWrap = false;
        boolean finished = false;

        g.setColor(fillColour);
        
        float[] xPoints = new float[size], yPoints = new float[size];
        
        ListIterator<Curve.CurveValue> it = curve.getTrace().listIterator();
        int i = 0;
        boolean first = true;

        while (it.hasNext() && !finished) {

            Curve.CurveValue val = it.next();
            
            // Uses the panel's own log shift and the constructor's block, where drawTraceLine
            // receives both as arguments.
            if (val.getDepth()+ p.logShift<topDepth) {
                continue;
            }

            if ((logScale && val.getValue()<0d)) continue;
          
            float depth = y + getPanelHeaderHeight(cp,mode) + block.scaleDepth((float)val.getDepth()+(float)p.logShift);
            float value = x + scaleValue(val.getValue(), minval, maxval, logScale, p.columnWidth);

            /* recalculate last point if it goes below block and exit loop */
            if (val.getDepth()+ p.logShift > baseDepth) {
                if (i != 0) {
                    float xval = xPoints[i - 1];
                    if (onLeftWrap) {
                        xval += p.columnWidth;
                    } else if (onRightWrap) {
                        xval -= p.columnWidth;
                    }
                    // The clip depth here comes from blockHeight rather than from scaling
                    // baseDepth.
                    float blockDepth = y + getPanelHeaderHeight(cp, mode) + blockHeight;
                    value = ((value - xval) / (depth - yPoints[i - 1])) * (blockDepth - yPoints[i - 1]) + xval;
                    depth = blockDepth;
                }
                finished = true;
            }

            /**
             * several different possibilities:
             *
             * 1. new point is to the right of panel
             *
             * a. not in a right wrap, new wrap. b. not left wrap, draw to new
             * right wrap. b. right or left wrap, draw to x+width and recalc y
             * pos
             *
             *
             * 2. new point is to left of panel
             *
             * a. not in left wrap, new wrap. b. not right wrap, draw to new
             * left wrap. c. right or left wrap, draw, and recalc y pos
             *
             *
             * 3. new point is inside panel
             *
             * continue wrap, draw to point
             *
             *
             */
            if (first) {

                // The first plotted sample adds an anchor at its depth: on the fill edge when its
                // value is inside or left of the column, on the right edge when it is past the
                // right edge.
                yPoints[0] = depth;
                if ((value > x && value < x + p.columnWidth) || value < x) {
                    if (fillLeft) {
                        xPoints[0] = x;
                    } else {
                        xPoints[0] = x + p.columnWidth;
                    }
                } else if (value > x + p.columnWidth) {
                    xPoints[0] = x + p.columnWidth;
                }
                ++i;
                first = false;
            }

            // Without wrap, the wrap branches are skipped and the point is clamped to the column
            // edges below.
            if (wrap) {
                if (value > x + p.columnWidth) { /* case 1 */

                    if (!onRightWrap) {
                        if (i != 0) {
                            if (onLeftWrap) {

                                xPoints[i] = x + p.columnWidth;
                                yPoints[i] = ((depth - yPoints[i - 1]) / (value + p.columnWidth - xPoints[i - 1])) * (x + p.columnWidth - xPoints[i - 1]) + yPoints[i - 1];

                                /* close off polygon */
                                if (fillLeft) {
                                    // Filling left, the left-wrap run already ends at the crossing
                                    // and is filled as it is; filling right, two more vertices
                                    // along the right edge, back to the run's first depth, close
                                    // it.
                                    g.fillPolygon(xPoints, yPoints, i + 1);
                                } else {
                                    xPoints[i + 1] = x + p.columnWidth;
                                    yPoints[i + 1] = yPoints[i];
                                    xPoints[i + 2] = x + p.columnWidth;
                                    yPoints[i + 2] = yPoints[0];
                                    g.fillPolygon(xPoints, yPoints, i + 3, fillColour);
                                }
                                
                                onLeftWrap = false;

                                Point2D.Float p1 = new Point2D.Float(x, yPoints[i]);
                                yPoints[i] = ((depth - yPoints[i]) / (value - x)) * (x + p.columnWidth - x) + yPoints[i];
                                Point2D.Float p2 = new Point2D.Float(x + p.columnWidth, yPoints[i]);

                                
                                // Triangle filling the step across the column at the crossing, on
                                // the side being filled.
                                float[] triX = {p1.x,p2.x,(fillLeft?p1.x:p2.x)}, triY = {p1.y,p2.y,(fillLeft?p2.y:p1.y)};
                                g.fillPolygon(triX,triY,3);
                                
                          /* just fill to x+width, and recalculate ypos */
                            } else {

                                xPoints[i] = x + p.columnWidth;
                                yPoints[i] = ((depth - yPoints[i - 1]) / (value - xPoints[i - 1])) * (x + p.columnWidth - xPoints[i - 1]) + yPoints[i - 1];

                                /* close off, and fill polygon */
                                if (fillLeft) {
                                    xPoints[i + 1] = x;
                                    yPoints[i + 1] = yPoints[i];
                                    g.fillPolygon(xPoints, yPoints, i + 2);
                                } else {
                                    xPoints[i + 1] = x + p.columnWidth;
                                    yPoints[i + 1] = yPoints[0];
                                    g.fillPolygon(xPoints, yPoints, i + 2, fillColour);
                                }
                                
                            }
                        }

                        onRightWrap = true;
                        xPoints[0] = x;
                        yPoints[0] = (i == 0 ? depth : yPoints[i]);
                        i = 1;
                    } 
                    // continue skips the shared point append at the bottom, because the wrapped
                    // point is stored here.
                    value -= p.columnWidth;
                    xPoints[i] = (value > x + p.columnWidth ? x + p.columnWidth : value);
                    yPoints[i] = depth;
                    ++i;
                    continue;

                } else if (value < x) { /* case 2 */

                    if (!onLeftWrap) {
                        if (i != 0) {
                            if (onRightWrap) { /* close off previous right-wrap first */

                                xPoints[i] = x;
                                yPoints[i] = ((depth - yPoints[i - 1]) / ((xPoints[i - 1] - value) + p.columnWidth)) * (xPoints[i - 1] + p.columnWidth - (x + p.columnWidth)) + yPoints[i - 1];

                                // The right-wrap run is closed along the right edge back to its
                                // first depth when filling left, or filled as it stands when
                                // filling right.
                                if (fillLeft) {
                                    xPoints[i + 1] = x + p.columnWidth;
                                    yPoints[i + 1] = yPoints[i];
                                    xPoints[i + 2] = x + p.columnWidth;
                                    yPoints[i + 2] = yPoints[0];
                                    g.fillPolygon(xPoints, yPoints, i + 3);
                                } else {
                                    g.fillPolygon(xPoints, yPoints, i + 1, fillColour);
                                }
                                
                                onRightWrap = false; /* no longer in wrap */

                                /* plot connector to trace on other side */
                                Point2D.Float p1 = new Point2D.Float(x + p.columnWidth, yPoints[i]);
                                yPoints[i] = ((depth - yPoints[i]) / ((x + p.columnWidth) - value)) * (x + p.columnWidth - x) + yPoints[i];
                                Point2D.Float p2 = new Point2D.Float(x, yPoints[i]);
                               
                                
                                float[] triX = {p1.x,p2.x,(fillLeft?p2.x:p1.x)}, triY = {p1.y,p2.y,(fillLeft?p1.y:p2.y)};
                                g.fillPolygon(triX,triY,3);

                            } else { /* recalculate ypos, and draw polyline */

                                xPoints[i] = x;
                                yPoints[i] = ((depth - yPoints[i - 1]) / (xPoints[i - 1] - value)) * (xPoints[i - 1] - x) + yPoints[i - 1];

                                // The run ending at the left edge closes straight up that edge
                                // when filling left, or along the right edge, back to its first
                                // depth, when filling right.
                                if (fillLeft) {
                                    xPoints[i + 1] = x;
                                    yPoints[i + 1] = yPoints[0];
                                    g.fillPolygon(xPoints, yPoints, i + 2);
                                } else {
                                    xPoints[i + 1] = x + p.columnWidth;
                                    yPoints[i + 1] = yPoints[i];
                                    xPoints[i + 2] = x + p.columnWidth;
                                    yPoints[i + 2] = yPoints[0];
                                    g.fillPolygon(xPoints, yPoints, i + 3, fillColour);
                                }
                            }
                        }

                        /* start a new wrap */
                        onLeftWrap = true;
                        xPoints[0] = x + p.columnWidth;
                        yPoints[0] = (i == 0 ? depth : yPoints[i]);
                        i = 1;
                    }
                    value += p.columnWidth;
                    xPoints[i] = (value < x ? x : value);
                    yPoints[i] = depth;
                    ++i;
                    continue;

                } else { /* case 3 */

                    /* need to close off any wrap we're in */
                    if (onRightWrap) { /* coming out of a right wrap */
                        onRightWrap = false;

                        xPoints[i] = x;
                        yPoints[i] = ((depth - yPoints[i - 1]) / (xPoints[i - 1] + p.columnWidth - value)) * (xPoints[i - 1] - x) + yPoints[i - 1];

                        if (fillLeft) {
                            xPoints[i + 1] = x + p.columnWidth;
                            yPoints[i + 1] = yPoints[i];
                            xPoints[i + 2] = x + p.columnWidth;
                            yPoints[i + 2] = yPoints[0];
                            g.fillPolygon(xPoints, yPoints, i + 3);
                        } else {
                            g.fillPolygon(xPoints, yPoints, i + 1, fillColour);
                        }

                        // After a right wrap, the new run starts with two points at the crossing
                        // depth, one on the fill edge and one on the right edge.
                        if (fillLeft) {
                            xPoints[0] = x;
                        } else {
                            xPoints[0] = x + p.columnWidth;
                        }
                        yPoints[0] = yPoints[i];
                        xPoints[1] = x + p.columnWidth;
                        yPoints[1] = yPoints[i];

                        i = 2;
                    }

                    if (onLeftWrap) { /* coming out of a left wrap */

                        onLeftWrap = false;

                        xPoints[i] = x + p.columnWidth;
                        yPoints[i] = ((depth - yPoints[i - 1]) / (value + p.columnWidth - xPoints[i - 1])) * (x + p.columnWidth - xPoints[i - 1]) + yPoints[i - 1];

                        // Closing a left wrap: filling left fills the run as it stands, filling
                        // right adds two vertices along the left edge back to the run's first
                        // depth.
                        if (fillLeft) {
                            g.fillPolygon(xPoints, yPoints, i + 1);
                        } else {
                            xPoints[i + 1] = x;
                            yPoints[i + 1] = yPoints[i];
                            xPoints[i + 2] = x;
                            yPoints[i + 2] = yPoints[0];
                            g.fillPolygon(xPoints, yPoints, i + 3, fillColour);
                        }

                        xPoints[0] = x;
                        yPoints[0] = yPoints[i];

                        i = 1;
                    }
                }

            }

            xPoints[i] = value;
            // Only unwrapped traces are clamped, so with wrap off an out-of-range sample sits on
            // the edge.
            if (!wrap) {
                if (xPoints[i] < x) {
                    xPoints[i] = x;
                } else if (xPoints[i] > x + p.columnWidth) {
                    xPoints[i] = x + p.columnWidth;
                }
            }
            yPoints[i] = depth;
            ++i;
        }

        // The last polygon is closed with two vertices at the last and first depths; while a wrap
        // is still open, they sit on the edge opposite the fill side.
        if (i > 0) {

            yPoints[i] = yPoints[i - 1];
            yPoints[i + 1] = yPoints[0];

            if (!(onLeftWrap || onRightWrap)) {
                xPoints[i] = (fillLeft ? x : x + p.columnWidth);
                xPoints[i + 1] = (fillLeft ? x : x + p.columnWidth);
                g.fillPolygon(xPoints, yPoints, i + 2);

            } else if (onLeftWrap || onRightWrap) {
                xPoints[i] = (fillLeft ? x + p.columnWidth : x);
                xPoints[i + 1] = (fillLeft ? x + p.columnWidth : x);
                g.fillPolygon(xPoints, yPoints, i + 2, fillColour);

            }

        }
    }

    /**
     * Draw a single trace
     *
     * The 'background' flag separates the fill pass from the line pass, so
     * mirroring only flips the trace fill direction and not the lithology or
     * background.
     *
     * @param g Graphics context
     * @param def The trace definition
     * @param curve The trace curve
     * @param cp Chart properties
     * @param mode The chart mode
     * @param x current x-pos, changes each trace
     * @param y y-pos
     * @param lineColour The line colour
     * @param bp Settings for the current block
     * @param mirror When true, flip drawing horizontally
     * @param background When true, draw the filled background pass
     */
    private void drawTrace(SBGraphics g, LogDef def, Curve curve, ChartProperties cp, Chart.Mode mode, float x, float y, 
    Color lineColour, BlockProperties bp, boolean mirror, boolean background) throws SQLException {

        // Dispatches on trace style: 0 line, 1 and 2 fill to the left or right edge plus a line, 3
        // symbols, 4 line and symbols. Fills run only in the background pass; lines and symbols
        // only in the foreground pass.
        g.setColor(lineColour);

        int style = def.getTraceStyle();
        
        /* if mirror flip filled traces */
        if (mirror) {
           // Mirroring swaps the fill side: style 1 (fill left) becomes 2 (fill right) and the
           // other way round; other styles keep their number.
           switch (style) {
               case 1: style = 2; break;
               case 2: style = 1; break;
           } 
        }
        
                
        float topDepth, baseDepth;
        // The block's own properties use the block's depth range; any other block properties
        // supply their own min and max.
        if (bp == block.getProp()) {
            topDepth = block.getTopDepth();
            baseDepth = block.getBaseDepth();
        } else {
            topDepth = bp.getMin();
            baseDepth = bp.getMax();
        }

        switch (style) {
            case 0:
                if (!background) {
                    drawTraceLine(g, curve, x, y, cp, mode, def, block,topDepth,baseDepth,p.logShift,mirror);
                }
                break;
            case 1:
                if (background) {
                    // The fill is painted only when lithology or a spectral fill is on, or when
                    // the fill colour differs from the chart background.
                    if (p.drawLithology || p.spectralFillLogAbr != null || !def.getBackColour().equals(cp.background)) {
                        // Mirroring passes max and min swapped, so the fill scale runs right to
                        // left.
                        drawTraceFilled(g, mode, curve, x, y, (!mirror?def.getMinval():def.getMaxval()), (!mirror?def.getMaxval():def.getMinval()), def.isAsLog(), cp, true, def.getBackColour(),def.getWrapTrace(),topDepth, baseDepth, bp.getHeight());
                    }
                } else {
                    // The line over a fill is skipped when it would be the same colour as the
                    // fill.
                    if (!def.getLineColour().equals(def.getBackColour())) {
                        g.setColor(def.getLineColour());
                        drawTraceLine(g, curve, x, y, cp, mode, def, block,topDepth, baseDepth,p.logShift,mirror);
                    }
                }
                break;
            case 2:
                if (background) {
                    if (p.drawLithology || p.spectralFillLogAbr != null || !def.getBackColour().equals(cp.background)) {
                        drawTraceFilled(g, mode, curve, x, y, (!mirror?def.getMinval():def.getMaxval()), (!mirror?def.getMaxval():def.getMinval()), def.isAsLog(), cp, false, def.getBackColour(),def.getWrapTrace(),topDepth, baseDepth, bp.getHeight());
                    }
                } else {
                    if (!def.getLineColour().equals(def.getBackColour())) {
                        g.setColor(def.getLineColour());
                        drawTraceLine(g, curve, x, y, cp, mode, def, block,topDepth, baseDepth,p.logShift,mirror);
                    }
                }
                break;
            case 3:
                if (!background) {
                    drawTraceSymbols(g, curve, x, y, cp, mode, def, topDepth, baseDepth,mirror);
                }
                break;
            case 4:
                if (!background) {
                    drawTraceLine(g, curve, x, y, cp, mode, def, block,topDepth, baseDepth,p.logShift,mirror);
                    drawTraceSymbols(g, curve, x, y, cp, mode, def, topDepth, baseDepth,mirror);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Draws one symbol per sample inside the depth interval. A sample within a third of the symbol
     * size (about 0.43) in y of the last accepted one is skipped, and lastY moves on even when the
     * symbol falls outside the column. Both loops stop at the first sample below baseDepth,
     * relying on increasing depth.
     */
    private void drawTraceSymbols(SBGraphics g, Curve curve, float x, float y, ChartProperties cp, Chart.Mode mode, LogDef logDef, float topDepth, float baseDepth, boolean mirrored) throws SQLException {

        g.setColor(logDef.getLineColour());
        g.setStroke(logDef.getPenWidth());
        
        ListIterator<Curve.CurveValue> it = curve.getTrace().listIterator();
        Float lastY = null;
        final float symbolSize = 1.3f;
        
        final int symbol = logDef.getSymbol();
        
        /* special azimuth stuff here */
        if (symbol==7 && azimuthCurves !=null && azimuthCurves.get(curve.getAbr())!=null) {

            // Tadpole path: uses the pairs from initAzimuth and passes each sample's azimuth,
            // which may be null, to drawSymbol.
            List<DependentCurve> list = azimuthCurves.get(curve.getAbr());
            Iterator<DependentCurve> dit = list.iterator();
            
            while (dit.hasNext()) {
            
                DependentCurve dc = dit.next();

                if (dc.getTopDepth()+p.logShift<topDepth) {
                    continue;
                }        

                if (dc.getTopDepth()+p.logShift>baseDepth) {
                    break;
                }

                float yPos = y + getPanelHeaderHeight(cp, mode) + block.scaleDepth(dc.getTopDepth()+(float)p.logShift);
                float xPos = x + scaleValue(dc.getValue(), mirrored?logDef.getMaxval():logDef.getMinval(),mirrored?logDef.getMinval():logDef.getMaxval(), logDef.isAsLog(), p.columnWidth);

                if (lastY != null && Math.abs(lastY - yPos) < (symbolSize / 3f)) {
                    continue;
                }
                
                // Symbols are drawn only strictly inside the column, so values on or past an edge
                // are left out instead of wrapped.
                if (xPos > x && xPos < x + p.columnWidth) {
                    drawSymbol(g, xPos, yPos, symbol, symbolSize,dc.getDependent());
                }

                lastY = yPos;
            }
            // Returns so the same curve's samples are not drawn again by the plain loop below.
            return;
        }        
        
        while (it.hasNext()) {

            Curve.CurveValue val = it.next();

            if (val.getDepth()+p.logShift<topDepth) {
                continue;
            }        
                      
            if (val.getDepth()+p.logShift>baseDepth) {
                break;
            }
            
            float yPos = y + getPanelHeaderHeight(cp, mode) + block.scaleDepth((float)val.getDepth()+(float)p.logShift);
            float xPos = x + scaleValue(val.getValue(), mirrored?logDef.getMaxval():logDef.getMinval(),mirrored?logDef.getMinval():logDef.getMaxval(), logDef.isAsLog(), p.columnWidth);

            if (lastY != null && Math.abs(lastY - yPos) < (symbolSize / 3f)) {
                continue;
            }
            
            if (xPos > x && xPos < x + p.columnWidth) {
                drawSymbol(g, xPos, yPos, symbol, symbolSize,null);
            }

            lastY = yPos;
        }
    }

    /**
     * Draw a symbol
     *
     * @param g The graphics context
     * @param xPos The x-position
     * @param yPos The y-position
     * @param symbol The symbol id
     * @param symbolSize The symbol size
     * @param azimuth The tadpole azimuth in degrees, may be null
     */
    public static void drawSymbol(SBGraphics g, float xPos, float yPos, int symbol, float symbolSize,Float azimuth) {

        // Symbol codes: 0 triangle, 1 circle, 2 square, 3 diamond, 4 cross, 5 plus, 6 cross and
        // plus, 7 tadpole; other codes draw nothing. Sizes are half-widths around (xPos, yPos).
        switch (symbol) {
            case 0:
                float[] x = {xPos, xPos + symbolSize, xPos - symbolSize};
                float[] y = {yPos - symbolSize, yPos + symbolSize, yPos + symbolSize};
                g.fillPolygon(x,y,3);
                break;
            case 7: // tadpole
                
                if (azimuth!=null) {

                    // The tail is twice the size long: azimuth 90 gives 0 radians and a tail
                    // pointing right, while azimuth 0 gives −90° and a negative y offset.
                    double rads = Math.toRadians(azimuth-90.0); // rotate so zero azimuth points up
                    float yLen = (float)(Math.sin(rads)*symbolSize*2f);
                    float xLen = (float)(Math.cos(rads)*symbolSize*2f);
                    g.drawLine(xPos, yPos, xPos + xLen, yPos + yLen);
                }
                // There is no break here: after the tail, the code falls through to case 1 to draw
                // the head as a circle of three quarters the size; with a null azimuth only the
                // head is drawn.
                symbolSize *= .75; // smaller head, tail stays at full length

            case 1:
                // just circle with symbolSize as radius
                g.fillEllipse(xPos - symbolSize, yPos - symbolSize, symbolSize * 2f, symbolSize * 2f, null);
                break;
            case 2:
                g.fillRect(xPos - symbolSize, yPos - symbolSize, symbolSize * 2f, symbolSize * 2f);
                break;
            case 3:
                float[] xv = {xPos, xPos + symbolSize, xPos, xPos - symbolSize};
                float[] yv = {yPos - symbolSize, yPos, yPos + symbolSize, yPos};
                g.fillPolygon(xv, yv, 4);
                break;
            case 4:
                g.drawLine(xPos - symbolSize, yPos - symbolSize, xPos + symbolSize, yPos + symbolSize);
                g.drawLine(xPos + symbolSize, yPos - symbolSize, xPos - symbolSize, yPos + symbolSize);
                break;
            case 5:
                g.drawLine(xPos - symbolSize, yPos, xPos + symbolSize, yPos);
                g.drawLine(xPos, yPos - symbolSize, xPos, yPos + symbolSize);
                break;
            case 6:
                g.drawLine(xPos - symbolSize, yPos - symbolSize, xPos + symbolSize, yPos + symbolSize);
                g.drawLine(xPos + symbolSize, yPos - symbolSize, xPos - symbolSize, yPos + symbolSize);
                g.drawLine(xPos - symbolSize, yPos, xPos + symbolSize, yPos );
                g.drawLine(xPos, yPos - symbolSize, xPos, yPos + symbolSize);
                break;
            default:
                break;
        }
    }

    @Override
    public void drawBackground(SBGraphics g, float x, float y, ChartProperties p, BlockProperties bp, Chart.Mode mode) {
        // Background pass: correlation lines are not passed and the returned edge is ignored.
        draw(g, x, y, p, bp, mode, null, true);
    }

    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode, EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines) {
        // Foreground pass through the same private draw.
        return draw(g,x,y,cp,bp,mode,cLines,false);
    }
    
    /**
     * Draw whole panel
     *
     * @param g The graphics object
     * @param x x-coordinate of top left of panel
     * @param y y-coordinate of top left of panel
     * @param cp Overall chart property settings
     * @param bp Settings for the current block we are drawing
     * @param mode The chart mode
     * @param cLines Correlation lines sets
     * @param background When true, draw the background pass
     * @return The x-coordinate of the right edge of the panel
     */
    private float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode, EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines,boolean background) {
        
         // True for the block's own properties, or for a section whose min lies within 0.01 of the
         // block top; only such sections get headers, and their visibility test starts at y.
         boolean firstOrOnly = (bp == block.getProp()) 
                 || (Math.abs(bp.getMin()-block.getTopDepth())<0.01);

        /* only draw if we can see the block clip rect, saves CPU! */
        if (!g.isVisible(x, firstOrOnly?y:block.scaleDepth(bp.getNormal()?bp.getMin():bp.getMax()) + y, getWidth(bp), bp.getHeight() + getPanelHeaderHeight(cp, mode))) {
            return x + getWidth(bp);
        }

        // setData must have run; without resolved definitions the panel only reserves its width.
        if (defs == null) {
            return x + getWidth(bp);
        }

        // Headers stack upward: the first sits one header step above the bottom of the panel
        // header, and each header drawn moves the next up by traceHdrHeight.
        float hdrYpos = y + getPanelHeaderHeight(cp, mode)-traceHdrHeight;
        
        /* depth guides */
        if (p.drawDepthGuides && background) {
            drawDepthGuides(g, x, y, cp, bp, mode);
        }
        
        /* now draw actual traces */
        try {
            
           if (p.drawVerticalGrid && background) {
             // With no grid abbreviation and exactly one definition, that definition's scale
             // drives the grid; with several definitions and no abbreviation, no grid is drawn.
             String abr = p.gridAbr;
             if (abr.isEmpty()) {
                 if (defs.size()==1) {
                    LogDef def = defs.iterator().next();
                    abr = def.getAbr();
                 }
             }
             if (!abr.isEmpty()) {
                for (LogDef def : defs) {
                    if (def.getAbr().equals(abr)) {
                        drawVerticalGrid(g, x, y, cp, mode, bp, def.getMinval(), def.getMaxval(), def.isAsLog());
                    }
                }
            }
           }
        
           // Same choice of depth interval as in drawTrace.
           float topDepth, baseDepth;
           if (bp == block.getProp()) {
                topDepth = block.getTopDepth();
                baseDepth = block.getBaseDepth();
            } else {
                topDepth = bp.getMin();
                baseDepth = bp.getMax();
            }
            
           if (background) {

             // Lithology wins over spectral fill when both are set; lithology intervals are
             // reloaded on every background draw.
             if (p.drawLithology) {

                initLithology();
                PanelIntLith.drawLithology(g, x, y, cp, bp, mode, lithList, p.columnWidth, 0f, block, false, null,topDepth, baseDepth, block);
                
            } else if (p.spectralFillLogAbr != null) {
 
                drawSpectralFill(g,x,y,cp,bp,mode,p.columnWidth, block, topDepth, baseDepth, block);
            } 
            
          }
                                    
                     
            for (LogDef def : defs) {
             
                // A missing line colour falls back to the chart foreground, and a zero pen width
                // to defaultWeight.
                Color lineColour = (def.getLineColour() != null ? def.getLineColour() : cp.foreground);
                g.setColor(lineColour);
                float weight = (def.getPenWidth() != 0 ? def.getPenWidth() : defaultWeight);
                g.setStroke(weight);
                
                // Records whether the well had a matching curve, for the hide-empty-headers rule.
                boolean found = false;
                
                if (block.getWell() != null) {
                    
                    // Every well curve with the definition's abbreviation is drawn; with mirror
                    // on, each is drawn a second time with the scale reversed.
                    for (Curve trace : block.getWell().getCurves().getCurves()) {

                        if (trace.getAbr().equals(def.getAbr())) {
                            found=true;
                            drawTrace(g, def, trace, cp, mode, x, y, lineColour,bp,false,background);
                            if (p.mirror) {
                                drawTrace(g, def, trace, cp, mode, x, y, lineColour,bp,true,background);
                            }
                        }
                    }
                }

                /* draw the trace header */
                if (!background && mode != Chart.Mode.NO_HEADER) {

                    // Headers appear only on the first section of a split block.
                    if (bp == block.getProp() || Math.abs(bp.getMin()-block.getTopDepth())<0.01) {

                        /* don't draw headers if well doesn't have curve (only for WsWell) */
                        if (!p.hideEmptyTraceHeaders || found || block.getWell() == null) {

                        
                            // With hideEmptyTraceHeaders set, a definition with no matching curve
                            // gets no header, except when the block has no well.
                            float minval = def.getMinval();
                            float maxval = def.getMaxval();
                            String tracetitle = def.getTitle();
                            String units = def.getUnits();

                            Color hdrColour = def.getLineColour();
                            g.setColor(hdrColour);

                            // Fill styles show a 1.5-unit bar in the fill colour under the title;
                            // other styles show a line.
                            if (def.getTraceStyle() == 1 || def.getTraceStyle() == 2) {
                                g.fillRect(x, hdrYpos, p.columnWidth, 1.5f, def.getBackColour());
                            } else {
                                g.drawLine(x, hdrYpos, x + p.columnWidth, hdrYpos);
                            }

                            g.setFont(cp.font, 0, cp.getFontSizePanel());
                            g.setColor(cp.foreground);

                            float fontTiny = cp.getFontSizeSmall();
                            // The title is drawn 1.75 small-font heights above the header line,
                            // and the units half a small-font height above it.
                            g.drawString(tracetitle, x, hdrYpos - (fontTiny*1.75f), getWidth(bp), 0, true);
                            g.setFont(cp.font, 0, fontTiny);
                            g.drawString(units, x, hdrYpos - fontTiny / 2f, getWidth(bp), 0, true);

                            // The scale ends use the fewest decimals that represent both values,
                            // from getLogDp; with mirror on, each end shows both values, e.g.
                            // 0/150 at the left and 150/0 at the right.
                            int dp = getLogDp(minval, maxval);
                            String minstrg = SB.floatString(minval, dp).trim();
                            String maxstrg = SB.floatString(maxval, dp).trim();
                            if (p.mirror) {
                                String minTmp = minstrg;
                                minstrg+="/"+maxstrg;
                                maxstrg = maxstrg =maxstrg+"/"+minTmp;
                            }
                            g.drawString(minstrg, x + .8f, hdrYpos - (fontTiny / 2f));
                            g.drawString(maxstrg, (x + p.columnWidth) - g.stringWidth(maxstrg) - .8f, hdrYpos - fontTiny / 2f);
                            
                            hdrYpos-=traceHdrHeight;
                        }
                    }
                }
            }

        } catch (SQLException | RuntimeException e) {
            // Database and runtime failures during drawing go to handleException instead of
            // propagating.
            handleException(g, x, y, cp, bp, e);
        }

        // Returns the right edge, x plus the column width.
        return x + p.columnWidth;
    }

    @Override
    public void setData(ChartProperties cp, double[][] sections) throws SQLException {


        if (defs != null) {
            defs.clear();
        }

        // Definitions come from the first source available. First, configured entries, where a
        // null value is looked up in the database by its key and dropped if unknown. Next, one per
        // distinct definition of the well's curves, and last the template list.
        if (p.defs != null && !p.defs.isEmpty()) {
            
            defs = new LinkedList<>();
            for (Map.Entry<String, LogDef> entry : p.getDefs().entrySet()) {
                if (entry.getValue() != null) {
                    defs.add(entry.getValue());
                } else {
                    LogDef ld = getDb().getLogDef(entry.getKey());
                    if (ld != null) {
                        defs.add(ld);
                    } 
                }
            }

        } else if (block.getWell() != null) {
            
            defs = new LinkedList<>();
            List<Curve> wellTraces = block.getWell().getCurves().getCurves();
            for (Curve wellTrace : wellTraces) {
                LogDef logDef = getDb().getLogDef(wellTrace.getAbr());
                // Several curves may share one definition; the contains check keeps a single copy.
                if (logDef != null && !defs.contains(logDef)) {
                    defs.add(logDef);
                }
            }
            
        } else {
            defs = getTemplateDefs();
        }

        if (defs != null) {
            // Sorted in place; draw follows this order, which sets the order traces are painted
            // and headers stacked, the first definition nearest the column.
            Collections.sort(defs, Collections.reverseOrder()); // reverse of natural order
        }
        
        if (p.spectralFillLogAbr!=null) {
            // Cleared first because initSpectralFill does nothing while a list exists.
            spectralFill = null;
            initSpectralFill();
        }
        
        // Azimuth pairs are rebuilt on every call; entries are replaced per abbreviation.
        if (p.azimuthAbr!=null) {
            initAzimuth();
        }
    
    }

    /**
     * Calculate number of decimal places on guide values
     */
    private int getLogDp(float minval, float maxval) {

        // Starting decimals: 2 − log10(|value|) for each end, with 0 treated as 100, floored at 0
        // and truncated. So 0.2 gives 2 − (−0.699) = 2.699, hence 2, while 0 and 150 both give 0.
        int dp = (int) Math.max(Math.max(0.0, 2 - Math.log10(Math.abs(minval) > 0 ? Math.abs(minval) : 100.0))
                , (int) Math.max(0.0, 2 - Math.log10(Math.abs(maxval) > 0 ? Math.abs(maxval) : 100.0)));

        float minvalParsed = Float.parseFloat(SB.floatString(minval, dp).trim());
        float maxvalParsed = Float.parseFloat(SB.floatString(maxval, dp).trim());

        // Adds decimals while either end, formatted with SB.floatString and parsed back, is off by
        // more than 0.009, stopping at 5.
        while (((Math.abs(minvalParsed - minval) > 0.009) || (Math.abs(maxvalParsed - maxval) > 0.009)) && (dp < 5)) {
            dp++;
            minvalParsed = Float.parseFloat(SB.floatString(minval, dp).trim());
            maxvalParsed = Float.parseFloat(SB.floatString(maxval, dp).trim());
        }

        return dp;
    }

    @Override
    protected String getCaption() {
        return "Wireline Logs";
    }

    @Override
    protected String getSubCaption() {
        String subCaption = null;
        // Lithology takes priority; the fill caption appears only once spectral bands exist;
        // otherwise there is no subcaption.
        if (p.drawLithology) {
             subCaption="with Lithology";
        } else if (p.spectralFillLogAbr!=null && spectralFill !=null && !spectralFill.isEmpty()) {
               subCaption="colour fill: "+p.spectralFillLogAbr;
        }
        return subCaption;
    }

    private List<LogDef> getTemplateDefs() {

        // Returns a new empty list, so a block with no well and no configured definitions draws no
        // traces.
        LinkedList<LogDef> list = new LinkedList<>();
        
        return list;

    }

    private void drawDepthGuides(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode) {

        // Draws light-grey horizontal lines across the column at multiples of depthGuideInterval
        // within the section.
        g.setColor(Color.LIGHT_GRAY);
        g.setStroke(defaultWeight);

        int startDepth = p.depthGuideInterval;
        float topDepth = (bp == block.getProp()) ? (block.getTopDepth()):bp.getMin();

        // Steps to the first multiple at or below the top in drawing order, starting from one
        // interval: with interval 50 and top 1230 the first guide is at 1250.
        while (startDepth < topDepth) {
            startDepth += p.depthGuideInterval;
        }

        float hdr = y + getPanelHeaderHeight(cp, mode);
        float yPos = hdr + block.scaleDepth(startDepth);
        float baseDepth = block.getBaseDepth();

        // Stops at the bottom of the section's height or at the block base depth, whichever comes
        // first.
        while ((yPos < hdr + bp.getHeight()) && (startDepth < baseDepth)) {

            g.drawLine(x, yPos, x + p.columnWidth, yPos);
            startDepth += p.depthGuideInterval;
            yPos = hdr + block.scaleDepth(startDepth);
        }
    }

    private void drawVerticalGrid(SBGraphics g, float x, float y, ChartProperties cp, Chart.Mode mode, BlockProperties bp, float minval, float maxval, boolean aslog) {

        // Draws vertical lines over the section's height at regular value steps of the
        // definition's scale, or at decade-based steps on a log scale.
        float top = y + getPanelHeaderHeight(cp, mode);
        float base = top + bp.getHeight();
        float right = x + p.columnWidth;

        if (!aslog) {

            float scaleWidth = Math.abs(maxval - minval);
            // A near-zero-width scale gives no usable step, so nothing is drawn.
            if (scaleWidth < 0.0001) {
                return;
            }
            // The step and xScale both carry the sign of maxval − minval, so step × xScale is
            // positive. For 0 to 150 in a 30-wide column: step 50, 3 intervals, xScale 0.2, lines
            // at x, x+10, x+20 and x+30.
            float intervalWidth = sign(maxval - minval) * CalcGridInterval(maxval, minval);
            int nInts = (int) Math.floor(scaleWidth / Math.abs(intervalWidth));
            float xScale = p.columnWidth / (sign(maxval - minval) * scaleWidth);

            // A scale spanning zero draws outward from the zero line in both directions: −15 to 15
            // in 30 units gives step 5, zero at x+15 and lines every 5 units, with those outside
            // the column skipped by InRange.
            if (maxval > 0 && minval < 0) {

                float xMid = x + ((-minval) * xScale);

                g.drawLine(xMid, top, xMid, base);

                for (int i = 0; i < nInts + 1; i++) {
                    float xval = intervalWidth * i;

                    float x1 = xMid + (xval * xScale);
                    float x2 = xMid - (xval * xScale);

                    if (InRange(x1, x, right)) {
                        g.drawLine(x1, top, x1, base);
                    }
                    if (InRange(x2, x, right)) {
                        g.drawLine(x2, top, x2, base);
                    }
                }
            } else {

                for (int i = 0; i < nInts + 1; i++) {

                    float xval = intervalWidth * i;
                    float x1 = x + (xval * xScale);

                    if (InRange(x1, x, right)) {
                        g.drawLine(x1, top, x1, base);
                    }
                }

            }
        } else { /* log scale,intervals are 10-fold */

            // log10 of zero is infinite, so a zero minimum draws nothing.
            if (minval == 0) {
                return;
            }
            if (Math.abs(maxval - minval) < 0.0001) {
                return;
            }

            float logmin = (float) Math.log10(minval);
            float logmax = (float) Math.log10(maxval);
            float xScale = p.columnWidth / (logmax - logmin);

            int nIter = 0, intVal = 0;
            float xInc;

            // The first step is one unit of the minimum's leading digit: 0.2 gives 0.1, and 20
            // gives 10.
            if (logmin < 0) {
                while (intVal <= 0) {
                    nIter++;
                    intVal = (int) (minval * Math.pow(10, nIter));
                }
                xInc = (float) (1 / Math.pow(10, nIter));
            } else {
                intVal = 1;
                while (intVal > 0) {
                    nIter++;
                    intVal = (int) (minval / Math.pow(10, nIter));
                }
                xInc = (float) Math.pow(10, (nIter - 1));
            }

            float logVal = minval;

            // Each line is drawn after its step, so the first is one step past minval and the last
            // is the first value at or past maxval. Once the value reaches ten steps, the step
            // grows tenfold: 20 to 2000 draws 30, 40 … 100, then 200 … 1000, then 2000.
            while (logVal < maxval) {
                logVal += xInc;
                float x1 = (float) (x + (xScale * (Math.log10(logVal) - logmin)));
                g.drawLine(x1, top, x1, base);

                if ((int) (logVal / (xInc * 10)) > 0) {
                    xInc = xInc * 10;
                }
            }

        }
    }

    /**
     * returns -1 if x is negative, otherwise +1
     */
    private float sign(float x) {
        float t = 1;
        if (x < 0) {
            t = -1;
        }
        return t;
    }

    /**
     * Choose a grid interval suited to the width of the given range
     */
    float CalcGridInterval(float xmin, float xmax) {
        // Picks the narrowest bracket that holds the range width, since each later test overrides
        // the earlier ones: width 150 gives 50, 30 gives 5, 0.5 gives 0.25, above 20000 gives
        // 2000. Only the absolute difference is used, so argument order does not matter.
        float xWidth = Math.abs(xmax - xmin);

        float dx = 2000;
        if (xWidth <= 20000) {
            dx = 1000;
        }
        if (xWidth <= 1000) {
            dx = 200;
        }
        if (xWidth <= 600) {
            dx = 150;
        }
        if (xWidth <= 500) {
            dx = 100;
        }
        if (xWidth <= 300) {
            dx = 50;
        }
        if (xWidth <= 100) {
            dx = 20;
        }
        if (xWidth <= 60) {
            dx = 15;
        }
        if (xWidth <= 50) {
            dx = 10;
        }
        if (xWidth <= 30) {
            dx = 5;
        }
        if (xWidth <= 10) {
            dx = 2;
        }
        if (xWidth <= 6) {
            dx = 1.5f;
        }
        if (xWidth <= 5) {
            dx = 1;
        }
        if (xWidth <= 3) {
            dx = 0.5f;
        }
        if (xWidth <= 1) {
            dx = 0.25f;
        }

        return dx;
    }


    boolean InRange(float xval, float x1, float x2) {
        // Inclusive range test that accepts the bounds in either order.
        boolean isOK = false;
        float xmin = Math.min(x1, x2);
        float xmax = Math.max(x1, x2);
        if ((xval <= xmax) && (xval >= xmin)) {
            isOK = true;
        }

        return isOK;
    }

    @Override
    public float getWidth(BlockProperties bp) {
        // The width is the same for every section.
        return p.columnWidth;
    }

    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        return "Wireline Log Panel";
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {

        // Depths outside the block range yield no tooltip; otherwise the depth is formatted in the
        // block's units, with 2 passed as the last argument.
        float depth = block.getDepth(y, bp);
        
        if (depth < block.getTopDepth() || depth > block.getBaseDepth()) {
            return null;
        }
        
        return SB.getDepthString(depth, block.getProp().getUnits(), 2);
    }

    static void setStroke(SBGraphics g, int style, boolean wrapping,float weight, float dotWeigh) {
        
     // Normal strokes: style 0 solid at weight, 1 dotted at the dot weight, 2 dashed. Wrapping
     // strokes: 0 and 2 become dotted and 1 dashed. Unknown styles leave the current stroke.
     if (!wrapping) {   
        switch (style) {
            case 0:
                g.setStroke(weight);
                return;
            case 1:
                g.setDotStroke(dotWeigh);
                break;
            case 2:
                g.setDashStroke(weight);
                return;
            default:  
                break;
        }
     } else {
        switch (style) {
            case 0:  
            case 2:
                g.setDotStroke(dotWeigh);
                return;
            case 1:
                g.setDashStroke(weight);
            default:
                break;
        }
     }
    }

    static float scaleValue(double value, float minVal, float maxVal, boolean logScale, float colWidth) {

        // Maps a value to an offset from the column's left edge. When minVal < maxVal it is (value
        // − minVal) × colWidth / |maxVal − minVal|; otherwise (minVal − value) × the same scale,
        // so passing max first reverses the axis. For 0 to 150 in 30 units, 75 lands at 15;
        // reversed as (150, 0), 30 lands at 24.
        float lhs = minVal;
        boolean leftRightIncrease = minVal<maxVal ? true: false; 
        
        float scale;
        double retval;
        
        if (!logScale) {
            
            float range = Math.max(minVal, maxVal) - Math.min(minVal, maxVal);
            scale = colWidth/range;
        
            retval = value * scale;
        
        } else {
            // On a log scale the same is done in decades, and a value whose log is infinite or NaN
            // returns 0, the left edge. For 0.2 to 2000 in 40 units: 4 decades, scale 10, so 20
            // lands at (1.301 + 0.699) × 10 = 20.
            Double logVal = Math.log10(value);
            
            if (logVal.isInfinite() || logVal.isNaN()) {
                return 0f;
            }
   
            float logMinVal = (float) Math.log10(minVal);
            float logMaxVal = (float) Math.log10(maxVal);
            float range = Math.max(logMinVal, logMaxVal) - Math.min(logMinVal, logMaxVal);
            scale = colWidth/range;
        
            retval = (float) Math.log10(value) * scale;
            
            lhs = (float) Math.log10(lhs);
        }
        
        if (leftRightIncrease) {
            retval += ((0f - lhs) * scale);
        } else {
            retval = lhs * scale - retval;  
        }
        
        return (float) retval;
    }

    @Override
    public String toString() {
        // Appends the configured abbreviations, giving e.g. "Wireline Logs - A, B"; there is no
        // suffix when p.defs is null.
        String string = "Wireline Logs";
        if (p != null && p.defs != null) {
            string += " - ";
            boolean first=true;
            for (String def : p.getDefs().keySet()) {
                if (!first) string+=", ";
                first=false;
                string+=def;
            }
        }
        return string;
    }

       
    @Override
    public boolean hasData(BlockProperties bp) {
        
        // no well data for templates
        if (block.getWell() == null) {
            // A block without a well always reports data.
            return true;
        }

        
        try {
            // With lithology drawn, any lithology interval counts, whatever its depth.
            if (p.drawLithology) {
                if (block.getWell() != null) {
                    if (!block.getWell().getLithIntervals().isEmpty()) {
                        return true;
                    }
                }
            }
        } catch (SQLException sql) {
            sql.printStackTrace();
        }

        
        boolean hasOne = false;
        if (defs != null && !defs.isEmpty()) {
            
            HashSet<String> abrs = new HashSet<>();
            for (LogDef def : defs) {
                abrs.add(def.getAbr());
            }
            
            // If the resolved definitions do not match the configured keys exactly, any well curve
            // overlapping the block counts; otherwise at least one resolved definition needs an
            // overlapping curve.
            if (p.defs == null || !abrs.equals(p.defs.keySet())) {
                return  checkCurveRange(null, bp);
            }
             
            for (LogDef def : defs) {
                // The assignment inside the test keeps the result and stops at the first hit.
                if (hasOne = checkCurveRange(def, bp)) {
                    break;
                }
            }
        }
        return hasOne;
    }
        
    private boolean checkCurveRange(LogDef def, BlockProperties bp) {
        
        // A curve counts when its top is not below the block base and its base not above the block
        // top: block 1000–2000 and curve 1900–2500 overlap. Curves with an unknown end are
        // ignored, and a null def matches any curve.
        boolean hasOne = false;
        try {
            
            List<Curve> curves = (block.getWell().getCurves().getCurves());
            
            for (Curve wellTrace : curves) {
                
                if (def!=null) {
                    if (!wellTrace.getAbr().equals(def.getAbr())) continue;               
                } 
                
                if (wellTrace.getTopDepth() == null) continue;
                if (wellTrace.getBaseDepth()== null) continue;
                
                if (!(wellTrace.getTopDepth() <= block.getBaseDepth())) continue;
                if (!(wellTrace.getBaseDepth() >= block.getTopDepth())) continue;
                
                hasOne = true;
                break;
            }
        
        } catch (SQLException sql) {
            sql.printStackTrace();
        }
     
        return hasOne;
            
    }

    @Override
    public Float getDataBound(boolean upper) {
        
        // With upper set, returns the shallowest top depth over the curves of the resolved
        // definitions, otherwise the deepest base; null when there are no definitions or no known
        // depths, or on a database error.
        if (defs != null && !defs.isEmpty()) {
          
            Double bound=null;
            try {
                
                List<Curve> curves = (block.getWell().getCurves().getCurves());
                
                for (LogDef def : defs) {

                    for (Curve wellTrace : curves) {

                        if (wellTrace.getAbr().equals(def.getAbr())) {

                            Double depth = upper?wellTrace.getTopDepth():wellTrace.getBaseDepth();
                            if (depth == null) {
                                continue;
                            }
                            double val = depth;

                            if (bound == null || (upper?val<bound:val>bound)) {
                                bound = val;
                            }
                        }
                    }
                }
            } catch (SQLException sql) {
                sql.printStackTrace();
                return null;
            }
            return (bound!= null?(float)(double)bound:null);
        }
        return null;

    }

    @Override
    public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException {
        // The workspace well must be a WsWell or the cast throws.
        WsWell wsWell = (WsWell)(Object)ws.getWell(block.getWell().getWellID());
         
        // Requests curve data for every resolved definition, so setData must have run first.
        for (LogDef def : defs) {
            wsWell.fillCurves(def.getAbr());
        }
        
        // Data-type codes are added only when traces exist, and for lithology only when a
        // lithology list could be built.
        if (!getTraces().isEmpty()) {
            dataTypes.add(23);
        }
        
        if (p.drawLithology) {
            initLithology();
            if (lithList != null) {
                wsWell.fillLithology(lithList);
                dataTypes.add(21);
            }
        }
    }

    private void drawSpectralFill(SBGraphics g,float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode, float columnWidth, WellBlock wellBlock, float topDepth, float baseDepth, ChartBlock block) {

        // Paints each cached band as a full-width rectangle clipped to topDepth and baseDepth.
        // Bands wholly above the top, or outside the visible area, are skipped, and drawing stops
        // at the first band starting below the base. The previous colour is restored afterwards.
        if (spectralFill == null) {
            return;
        }

        Color origColor = g.getColor();
        float colTop = y + getPanelHeaderHeight(cp, mode, block);

        for (SpectralFillInterval interval : spectralFill) {

            if (interval.getTopDepth() > baseDepth) {
                break;
            }
            
            
            float yTop = colTop + wellBlock.scaleDepth(interval.getTopDepth());
            
                        
            if (interval.getTopDepth()<topDepth) {
                
                if (interval.getBaseDepth()< topDepth) {                                        
                    continue;
                }
                
                yTop =  colTop + wellBlock.scaleDepth(topDepth);
            }
                        
            float yBase = colTop + wellBlock.scaleDepth(interval.getBaseDepth());
            
            if (interval.getBaseDepth()> baseDepth) {
                 yBase =  colTop + wellBlock.scaleDepth(baseDepth);
            }
            
            // Keeps the rectangle's height positive if the depth scale runs upward.
            if (yTop>yBase) {
                float temp = yTop;
                yTop = yBase;
                yBase=temp;
            }
            
            float[] xPoints = {x, x + columnWidth, x + columnWidth, x};
            float[] yPoints = {yTop, yTop, yBase, yBase};
            
            if (!g.isVisible(xPoints[0], yPoints[0], xPoints[1]-xPoints[0], yPoints[2]-yPoints[1])) {
                continue;
            }

            g.setColor(interval.colour);
            g.fillPolygon(xPoints, yPoints, xPoints.length, interval.colour);       

        }

        g.setColor(origColor);

    }

    @Override
    public void update(Observable o, Object arg) {
        // Only curve change events from the observed well mark the panel changed and notify
        // listeners; cached definitions, spectral bands and azimuth pairs are rebuilt only when
        // setData runs.
        if (o == block.getWell() && arg instanceof DataChangedEvent) {
            if (((DataChangedEvent)arg).getChangeClass() == Curve.class) {
             LOGGER.log(Level.CONFIG, "Wireline panel recieved curve data changed event from well: {0}", ((DataChangedEvent)arg).getDescription());
             setDataChanged(); 
             notifyListeners();
            }
        }
    }
  }
