/*
 * Draws a chart block's scale column, with a primary scale (depth, TVD, age or two-way time) on
 * the left and an optional distinct alternative scale on the right, each p.width wide. draw works
 * out the block's top and clips to the data area, then marks scale-section changes, draws each
 * scale through drawScale, and overlays seabed, TD, rotary-table and sea-level accents. getScale
 * chooses which scale types are drawable through canPlot, and getWidth, the headers and draw all
 * use it to decide whether there is a second column. drawScale recomputes the shared TickScheme
 * and the deviation-survey fields before drawing ticks, and the tick and label colouring reads
 * those fields within the same call. drawHorz draws a horizontal age axis only when either scale
 * is age.
 */
package ixtenix.panel;

import java.awt.Color;
import java.awt.Font;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;

import ixtenix.core.BlockProperties;
import ixtenix.core.BlockTemplate;
import ixtenix.core.Chart.Mode;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartBlock.CorrelationPoint;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.ProjectBlock;
import ixtenix.core.SBGraphics;
import ixtenix.core.WellBlock;
import ixtenix.correlation.CorrelationType;
import ixtenix.panel.PanelScaleProperties.ScaleType;
import ixtenix.util.ChartDatumOffsetCalculator;
import ixtenix.util.TickScheme;

import model2_1.WellHeader;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

import util.ColourUtils;
import util.DepthUnits;
import util.DepthUtils;
import util.FloatRange;
import util.SB;
import util.SBException;

public class PanelScale extends SBPanel {

    private final ChartBlock block;
    /**
     * Shared by drawScale and drawHorz: each calcScaleLabels call overwrites its start, intervals
     * and precision, so these readings are valid only until the next calculation.
     */
    private final TickScheme scheme = new TickScheme();
    /**
     * Replaced by setProperties; width is the width of one scale column.
     */
    private PanelScaleProperties p;
    /**
     * Pixel y range, not depth, where the deviation survey overlaps the plotted range; rebuilt by
     * calculateDevSurveyRange for each scale drawn, and null unless a TVD scale has one matching
     * position at each end.
     */
    private FloatRange surveyRange = null;
    /**
     * True unless the current TVD scale found survey limits; calculateTickAndLabelColour then
     * lightens every TVD tick and label.
     */
    private boolean noDeviationSurvey;

    /**
     * With no occurrence given, a new PanelOcc keyed by the template id is created, so this
     * constructor always passes a non-null occurrence to the superclass.
     */
    public PanelScale(PanelTemplate template, ChartBlock block, PanelOcc occ) {
        super(template, (occ != null) ? occ : new PanelOcc(template.getID()));
        assert template.getType() == PanelType.SCALE;
        this.block = block;
        this.p = (PanelScaleProperties) template.getProperties();
    }

    /**
     * Takes no template or occurrence; the caption and header code here checks getPanelOcc() for
     * null before reading its orientation.
     */
    public PanelScale(ChartBlock block, PanelScaleProperties p) {
        this.block = block;
        this.p = p;
    }

    /**
     * Returns x advanced by p.width, including when the panel is off-screen, so later panels keep
     * the same layout.
     */
    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Mode mode, EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines) {

        //get the starting point of the block
        float blockShift = 0;
        // When bp is a separate range rather than the block's own properties, the displayed top
        // (min for normal orientation, max otherwise) is converted to a pixel offset that pushes
        // the whole column down.
        if (bp != block.getProp()) {
            float topValue = (bp.getNormal()) ? bp.getMin() : bp.getMax();
            blockShift = block.scaleValue(topValue, bp.getScaleType());
        }
        // Starts below the caption so the visibility test covers the header plus the data height.
        float topY = blockShift + y + cp.panelCaptionHeight;
        // skip if not visible
        if (!g.isVisible(x, topY, getWidth(block.getProp()), bp.getHeight() + block.getPanelHeaderHeight(cp, mode) - cp.panelCaptionHeight)) {
            return x + p.width;
        }
        // Moves topY from below the caption to below the whole panel header, the top of the data
        // area used for the clip.
        topY += block.getPanelHeaderHeight(cp, mode) - cp.panelCaptionHeight;

        // The clip is cleared in the finally block so a failed scale draw cannot leave it in
        // place.
        g.setClip(x, topY, getWidth(block.getProp()), bp.getHeight());

        g.setStroke(0.15F);
        // for scale changes ...
        drawScaleChanges(g, x, y, cp, mode, bp);

        g.setFont(cp.font, Font.PLAIN, cp.getFontSize());
        g.setColor(cp.foreground);

        // Any exception, including a SQLException from getScale, is printed and stops drawing the
        // remaining scales and extras.
        try {
            ScaleType scale1;
            if ((scale1 = getScale(true)) != null) {
                drawScale(scale1, true, g, cp, bp, mode, x, y);
            }
            ScaleType scale2 = getScale(false);
            // With onLeft false, drawScale adds p.width again, so for x = 100 and p.width = 20 the
            // right scale's baseline sits at 140, the panel's right edge, with ticks and labels
            // pointing left.
            if (scale2 != null && scale2 != scale1) {
                drawScale(scale2, false, g, cp, bp, mode, x + p.width, y);
            }
            drawExtras(g, x, y, cp, mode, bp);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            g.setClip(null);
        }

        return x + p.width;
    }

    /**
     * Each header is centred over its own column: the left over x..x+p.width and the right over
     * the next p.width.
     */
    @Override
    public void drawSubHeader(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp) {
        Pair<String, String> headers = getHeaders(cp, bp);
        g.setColor(cp.foreground);
        g.setFont(cp.font, Font.PLAIN, cp.getFontSize());
        if (headers.getLeft() != null) {
            drawSubHeader(g, x, x + p.width, y, cp, bp, headers.getLeft());
        }
        if (headers.getRight() != null) {
            drawSubHeader(g, x + p.width, x + 2 * p.width, y, cp, bp, headers.getRight());
        }
    }

    /**
     * With vertical captions the templated caption and sub-caption are used; if the caption is
     * missing or empty, headers come from the plottable scales, and if neither scale can be
     * plotted the configured or block scale name is still shown. Exceptions are printed and the
     * pair may then hold nulls.
     */
    private Pair<String, String> getHeaders(ChartProperties cp, BlockProperties bp) {
        String header1 = null;
        String header2 = null;
        try {
            if (getPanelOcc() != null && getPanelOcc().getCapOrient() == BlockTemplate.CaptionOrientation.VERT) {
                header1 = getTemplatedCaption(cp, bp);
                ScaleType scale2 = getScale(false);
                // A second header is produced only when a distinct secondary scale exists,
                // matching the second column in draw.
                if (scale2 != null && scale2 != getScale(true)) {
                    header2 = getTemplatedSubCaption(cp);
                }
            }

            if (header1 == null || header1.isEmpty()) {
                ScaleType scale1;
                if ((scale1 = getScale(true)) != null) {
                    header1 = getSubHeaderString(scale1, cp);
                }
                ScaleType scale2 = getScale(false);
                if (scale2 != null && scale2 != scale1) {
                    header2 = getSubHeaderString(scale2, cp);
                }
                if (header1 == null && header2 == null) {
                    if (p.primaryType == null) {
                        header1 = PanelScaleProperties.getScaleType(block.getProp().getScaleType()).toString();
                    } else {
                        header1 = p.primaryType.toString();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ImmutablePair(header1, header2);
    }

    /**
     * Space for the name is the block header height, minus the caption height when the caption
     * sits on top or there is no occurrence; below 55 the abbreviated name is used, e.g. header 70
     * and caption 20 leave 50, so it is abbreviated.
     */
    private String getSubHeaderString(ScaleType scale, ChartProperties cp) {
        String header;
        // lose the panel caption height for top or no caption
        float headerHeight = getBlock().getHeaderHeight(cp);
        if (getPanelOcc() == null || getPanelOcc().getCapOrient() == BlockTemplate.CaptionOrientation.TOP) {
            headerHeight -= getPanelCaptionHeight(cp, Mode.NORMAL, true);
        }
        boolean abbrev = headerHeight < 55;
        header = scale.toString(abbrev);

        // Age scales, and all scales when there is no well, keep the bare name without units.
        if (block.getWell() != null && scale != PanelScaleProperties.ScaleType._AGE) {
            if (scale == PanelScaleProperties.ScaleType._TWT) {
                header += " (msec)";
            } else {
                // The name is replaced but the units and datum suffix below are still appended.
                if (block.getWell().getType() == 'O') {
                    header = "Elevation";
                }
                String datumSuffix = "";
                if ((p.showDatum) && block.getWell() != null) {
                    // if this datum is not the well datum, then the well must have one...
                    if (p.datum != PanelScaleProperties.DatumType.WELL && cp.getChartDatum() != ChartProperties.ChartDatum.NONE) {
                        switch (cp.getChartDatum()) {
                            case SL:
                                datumSuffix = " BSL";
                                break;
                            case SB:
                                datumSuffix = " BSB";
                                break;
                            default:
                                datumSuffix = " BRT";
                                break;
                        }
                    } else if (scale == PanelScaleProperties.ScaleType._TVD && block.getTVDList() != null
                            && block.getTVDList().isIsTVDSS()) {
                        // TVDSS is being plotted
                        datumSuffix = " BSL";
                    } else {
                        // Otherwise the well header's datum code decides: 2 gives BSL, 3 gives
                        // BSB, any other value BRT.
                        WellHeader h = block.getWell().getHeader();
                        switch (h.getDatum()) {
                            case 2:
                                datumSuffix = " BSL";
                                break;
                            case 3:
                                datumSuffix = " BSB";
                                break;
                            default:
                                datumSuffix = " BRT";
                                break;
                        }
                    }
                }
                // Only 'M' or 'm' count as metres; any other unit character is shown as feet, e.g.
                // metres with suffix " BSL" gives " (m BSL)".
                switch (getUnits()) {
                    case 'M':
                    case 'm':
                        header += " (m" + datumSuffix + ")";
                        break;
                    default:
                        header += " (ft" + datumSuffix + ")";
                        break;
                }
            }
        }

        return header;
    }

    private void drawScale(ScaleType type, boolean onLeft, SBGraphics g, ChartProperties cp, BlockProperties bp,
                           Mode mode, float x, float y) {
        //Get the Ymin and Ymax from the block properties if they exist -
        // if relative depth mode is on this gives the minimum and maximum used by the panel
        Float bpMin = null, bpMax = null;
        if (bp != block.getProp()) {
            bpMin = bp.getMin();
            bpMax = bp.getMax();
        }

        // step 1: determine min, max
        float min, max;
        switch (type) {
        // With assertions disabled an unexpected type falls through and is drawn as MD.
        default:
            assert false;
            // same as _MD
            case _MD:
                min = (bpMin != null) ? bpMin : block.getMDLimit(true);
                max = (bpMax != null) ? bpMax : block.getMDLimit(false);
                // Limits are moved into chart-datum terms so labels read from that datum;
                // calcYPosOfShiftedValue subtracts the same shift when positioning.
                min += getChartDatumShift(cp, type);
                max += getChartDatumShift(cp, type);
                scheme.calcScaleLabels(min, block.getScale(), getUnits());// use min scale
                break;
            case _TVD:
                float[] tvdLimits = block.getTVDLimits(bpMin, bpMax);
                max = tvdLimits[1] + getChartDatumShift(cp, type);
                min = tvdLimits[0] + getChartDatumShift(cp, type);
                scheme.calcScaleLabels(min, block.getScale(), getUnits());
                break;
            case _AGE: {
                float[] ageLimits = block.getAgeLimits(bpMin, bpMax);
                min = ageLimits[0];
                max = ageLimits[1];
                // Age labelling is computed from the max rather than a unit character.
                scheme.calcScaleLabels(min, block.getAgeScale(), max);
                break;
            }
            case _TWT: {
                float[] twtLimits = block.getTWTLimits(bpMin, bpMax);
                min = twtLimits[0];
                max = twtLimits[1];
                // Two-way time always uses 'M' as its unit character, whatever the panel's units.
                scheme.calcScaleLabels(min, block.getScale(), 'M');
                break;
            }
        }

        // step 2: draw ticks

        // determine start of scale markings
        float value = scheme.getStart();

        // Starting one tick interval before the first label lets the first loop fill minor ticks
        // between the top of the range and the first label.
        value -= scheme.getTickInterval();

        // calc base of column base
        float left = onLeft ? x : x + p.width;

        // Used by drawScaleLabels as the minimum vertical gap between labels.
        float h = g.stringHeight();
        // Tolerance so a label landing exactly on max is not lost to float rounding.
        final float SMALL = 0.000001f;
        // TD in the units of this scale
        Float TD = null;

        // TD is stored as MD, so it is converted into this scale's type to stop labelling beyond
        // it.
        if (block.getWell() != null && p.TD) {
            float td = (float) block.getWell().getHeader().getTD();
            TD = block.convertValueToScaleType(td,
                    BlockProperties.ScaleType.MD,
                    PanelScaleProperties.getScaleType(type))[0];
        }

        // Pixel y of the data area's top; block offsets from scaleValuePlus are added to it.
        float colTop = y + getPanelHeaderHeight(cp, mode);

        //get the deviation survey MD limits for TVD plots
        calculateDevSurveyRange(type, colTop, cp, bpMin, bpMax);

        // draw tick marks
        if (p.showTicks) {
            // draw ticks above first drawn label
            // as scaling may not start at start scale entirely
            while (value > min) {
                if (value < max) {    // bodge for too big differences (can be opposite sides of scheme.getPrecision())
                    drawTicksForValue(type, colTop, value, cp, left, onLeft, g, 1);
                }
                // avoid endless loops with too low scheme.getPrecision()
                if (scheme.getTickInterval() < 0.0001) {
                    break;
                }
                value -= scheme.getTickInterval();
            }
        }

        // determine max width of labels to know where to start
        ArrayList<TickLabel> labels = new ArrayList<>();
        value = scheme.getStart();
        // Passed to DepthUtils.convFromM as the well type; 'W' is used when the block has no well.
        char wellType = (block.getWell() != null) ? block.getWell().getType() : 'W';
        float yPreviousLabel = -1;

        final float limit = max + SMALL;
        float maxLabelWidth = 0f;
        float nextValue;
        // Each label value gets a major tick of length 2, one label per plotted position, then
        // minor ticks of length 1 up to the next label value.
        while (value <= limit) {

            // pick well units
            String labelText = getLabelText(type, value, wellType);

            // draw major tick mark
            drawTicksForValue(type, colTop, value, cp, left, onLeft, g, 2);

            // calc text position
            float[] ypos = calcYPosOfShiftedValue(type, colTop, value, cp);
            // scaleValuePlus can return several positions for one value, and each position gets
            // its own label.
            for (int i = 0; i < ypos.length; i++) {

                TickLabel label = new TickLabel(labelText, ypos[i], value);
                // A zero label at a zero start is kept only if it lies more than 0.4 string
                // heights below the column top, e.g. with string height 10 it needs ypos > colTop
                // + 4, otherwise it would be clipped.
                boolean add = (Math.abs(scheme.getStart()) < 0.0001 && Math.abs(value) < 0.0001) ? g.stringHeight() * 0.4 < ypos[i] - colTop : true;
                if (add) {
                    labels.add(label);
                    maxLabelWidth = Math.max(maxLabelWidth, g.stringWidth(labelText));
                }

            }
            nextValue = value + scheme.getLabelInterval();

            if (TD != null) {
                // The label for the current value is already queued; with TD 2450 and interval
                // 100, labelling stops after 2400 because 2500 exceeds TD, and the minor ticks
                // after 2400 are not drawn. Subsidence blocks ignore TD here.
                if (nextValue > TD && block.getProp().getScaleType() != BlockProperties.ScaleType.SUBSIDENCE) {
                    break;
                }
            }

            // draw intermediate tick marks
            if (p.showTicks) {
                // Without showTicks the value jumps straight to nextValue.
                value += scheme.getTickInterval();
                while (value < nextValue && value <= max) {
                    drawTicksForValue(type, colTop, value, cp, left, onLeft, g, 1);
                    value += scheme.getTickInterval();
                }
            }
            // Resetting to nextValue discards any rounding drift from adding the tick interval
            // repeatedly.
            value = nextValue;
        }

        // step 3: draw labels

        drawScaleLabels(labels, type, left, onLeft, maxLabelWidth, g, yPreviousLabel, h, bp, cp);

    }

    /**
     * Resets both fields on every call, so a non-TVD scale leaves no range behind; the colour
     * methods only consult them for TVD.
     */
    private void calculateDevSurveyRange(ScaleType type, float colTop, ChartProperties cp, Float bpMin, Float bpMax) {
        surveyRange = null;
        noDeviationSurvey = true;
        if (type == PanelScaleProperties.ScaleType._TVD) {
            Float highlightFrom = null;
            Float highlightTo = null;
            PanelScaleProperties.ScaleType highlightScale = PanelScaleProperties.ScaleType._MD;
            // Project blocks supply survey limits already in TVD; they are clipped to the full TVD
            // limits, ordered with min and max because the limits may be reversed.
            if (block instanceof ProjectBlock) {
                FloatRange devSurveyTVDRange = block.getDeviationSurveyTVDLimits();
                if (devSurveyTVDRange != null) {
                    noDeviationSurvey = false;
                    float[] tvdLimits = block.getTVDLimits(null, null); //get the full TVD limits
                    float minTVD = Math.min(tvdLimits[0], tvdLimits[1]);
                    highlightFrom = Math.max(minTVD, devSurveyTVDRange.getMin());
                    float maxTVD = Math.max(tvdLimits[1], tvdLimits[0]);
                    highlightTo = Math.min(maxTVD, devSurveyTVDRange.getMax());
                }
            } else {
                // Other blocks supply the survey in MD; both it and the displayed MD range are
                // shifted by the same datum shift, which is taken for the TVD type here, and then
                // intersected.
                FloatRange devSurveyMDRange = block.getDeviationSurveyDDLimits();
                if (devSurveyMDRange != null) {
                    noDeviationSurvey = false;
                    // get the limits of the depth scale
                    float mdMin = (bpMin != null) ? bpMin : block.getMDLimit(true);
                    float mdMax = (bpMax != null) ? bpMax : block.getMDLimit(false);
                    //include the chart datum shift in the well range
                    FloatRange mdRange = new FloatRange(mdMin, mdMax);
                    mdRange = mdRange.shiftRange(getChartDatumShift(cp, type));
                    devSurveyMDRange = devSurveyMDRange.shiftRange(getChartDatumShift(cp, type));

                    //find the overlap between the well range and the survey range
                    highlightFrom = Math.max(mdRange.getMin(), devSurveyMDRange.getMin());
                    highlightTo = Math.min(mdRange.getMax(), devSurveyMDRange.getMax());
                }
            }
            // Both ends are positioned with highlightScale, which stays _MD in both branches.
            if (highlightFrom != null && highlightTo != null) {
                float[] yPosStart = calcYPosOfShiftedValue(highlightScale, colTop, highlightFrom, cp);
                float[] yPosEnd = calcYPosOfShiftedValue(highlightScale, colTop, highlightTo, cp);
                // If either end maps to several positions, surveyRange stays null and every TVD
                // tick is drawn lighter.
                if (yPosStart.length == 1 && yPosEnd.length == 1) {
                    surveyRange = new FloatRange(yPosStart[0], yPosEnd[0]);
                }
            }
        }
    }

    /**
     * Age and time values are printed as they are; depth values are converted from metres into the
     * panel's units with the scheme's precision.
     */
    private String getLabelText(ScaleType type, float value, char wellType) {
        String buffer = "";
        switch (type) {
        case _AGE:
        case _TWT:
            buffer = SB.floatString(value, scheme.getPrecision());
            break;
        default:
            buffer = SB.floatString(DepthUtils.convFromM(value, getUnits(),
                    wellType), scheme.getPrecision());
            break;
        }
        return buffer;
    }

    /**
     * Ticks are tickSize long and point into the panel: rightwards from a left baseline, leftwards
     * from a right one. Colour is reset for each position because TVD colour depends on y.
     */
    private void drawTicksForValue(ScaleType type, float colTop, float value, ChartProperties cp, float left, boolean onLeft,
                                   SBGraphics g, int tickSize) {

        float[] ypos = calcYPosOfShiftedValue(type, colTop, value, cp);

        float x1 = left;
        float x2 = left + ((onLeft) ? 1 * tickSize : -1 * tickSize);
        for (int i = 0; i < ypos.length; i++) {
            updateGraphicsColourForTicksAndLabels(g, type, ypos[i], cp);
            g.drawLine(x1, ypos[i], x2, ypos[i]);
        }
    }

    /**
     * Labels are sorted by y so each is compared only with the last one drawn and skipped if
     * within h of it. On the left, text is right-aligned in a column of maxLabelWidth starting 2
     * past the baseline, e.g. left 100, max width 30, label width 18 gives textPos 114; on the
     * right, text ends 2 before the baseline.
     */
    private void drawScaleLabels(ArrayList<TickLabel> labels, ScaleType type, float left, boolean onLeft, float maxLabelWidth, SBGraphics g, float yPreviousLabel, float h, BlockProperties bp, ChartProperties cp) {
        Collections.sort(labels);
        float x2 = left + ((onLeft) ? 2 : -2);
        for (TickLabel label : labels) {
            float textPos = (onLeft) ? x2 + maxLabelWidth - g.stringWidth(label.label) : x2 - g.stringWidth(label.label);
            boolean enoughSpace = (Math.abs(label.ypos - yPreviousLabel) > h) ? true : false;
            if (enoughSpace) {
                updateGraphicsColourForTicksAndLabels(g, type, label.ypos, cp);
                g.drawString(label.label, textPos, label.ypos + g.stringHeightSB() / 2, getWidth(bp) - 2, 1, true); // labels can be large...
                yPreviousLabel = label.ypos;
            }
        }
    }

    private void updateGraphicsColourForTicksAndLabels(SBGraphics g, ScaleType type, float yPos, ChartProperties cp) {
        Color c = calculateTickAndLabelColour(type, yPos, cp);
        // Reference comparison: the colour is set only when a different Color object is returned.
        if (g.getColor() != c) {
            g.setColor(c);
        }
    }

    /**
     * TVD ticks and labels outside the survey's pixel range, or with no survey, use a lighter
     * foreground; all other scales use the foreground.
     */
    private Color calculateTickAndLabelColour(ScaleType type, float yPos, ChartProperties cp) {
        if (type == PanelScaleProperties.ScaleType._TVD) {
            if (noDeviationSurvey || surveyRange == null || !surveyRange.isInRange(yPos)) {
                return ColourUtils.getLighterColour(cp.foreground);
            } else {
                return cp.foreground;
            }
        } else {
            return cp.foreground;
        }
    }

    /**
     * Subtracts the datum shift that drawScale added, so for a shift of 25 the label 1025 is
     * placed at the block's raw value 1000.
     */
    private float[] calcYPosOfShiftedValue(ScaleType type, float colTop, float value, ChartProperties cp) {
        return calcPlotPosition(colTop, value - getChartDatumShift(cp, type), type);
    }

    /**
     * A non-zero shift needs a well and a CHART datum, and only MD and TVD scales have one; every
     * other case returns 0.
     */
    private float getChartDatumShift(ChartProperties cp, ScaleType scaleType) {
        ChartDatumOffsetCalculator calculator = new ChartDatumOffsetCalculator();
        if (block.getWell() != null && p.datum == PanelScaleProperties.DatumType.CHART) {
            switch (scaleType) {
            case _MD:
                return calculator.calculateMDOffset(cp.getChartDatum(), block.getWell().getHeader());
                case _TVD:
                    return calculator.calculateTVDOffset(cp.getChartDatum(), block.getWell().getHeader(), block.getTVDList());
            default:
                // unsupported scale type
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * The block returns offsets from the top of the data area, so colTop is added to each position
     * in place.
     */
    private float[] calcPlotPosition(float colTop, float value, ScaleType scale) {
        float[] yPos = block.scaleValuePlus(value, PanelScaleProperties.getScaleType(scale));
        for (int i = 0; i < yPos.length; i++) {
            yPos[i] += colTop;
        }
        return yPos;
    }

    /**
     * Ordered by screen y only; value is carried but ignored by compareTo.
     */
    private static class TickLabel implements Comparable<TickLabel> {

        final String label;
        final float ypos, value;

        TickLabel(String label, float ypos, float value) {
            this.label = label;
            this.ypos = ypos;
            this.value = value;
        }

        @Override
        public int compareTo(TickLabel o) {
            if (ypos < o.ypos) {
                return -1;
            } else if (ypos > o.ypos) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Returns the panel width without drawing unless either scale is age; a SQLException likewise
     * returns the width. Ticks grow upward from y + p.width along the age axis.
     */
    @Override
    public float drawHorz(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp) {
        try {
            if (getScale(true) != PanelScaleProperties.ScaleType._AGE && getScale(false) != PanelScaleProperties.ScaleType._AGE) {
                return getWidth(bp);
            }

        } catch (SQLException sql) {
            sql.printStackTrace();
            return getWidth(bp);
        }
        // Clip width is the x position of the far age end, depending on age direction; height is
        // one column width.
        g.setClip(x, y, getXPos(bp.getAgeLeftToRight() ? bp.getMax() : bp.getMin(), bp), p.width);
        g.setColor(cp.foreground);
        // ignore units
        float minAge = block.getAgeLimit(true);
        float maxAge = block.getAgeLimit(false);

        g.setFont(cp.font, Font.PLAIN, cp.getFontSize());
        scheme.calcScaleLabels(minAge, block.getAgeScale());
        // determine start of scale markings
        float age = scheme.getStart();
        age -= scheme.getTickInterval();
        // draw tick marks
        float nextDepth;
        final float SMALL = 0.000001f;
        float y1 = y + p.width, y2;
        float h = g.stringHeightSB();
        // Minor ticks from one interval before the first label back to minAge.
        while (age > minAge) {
            if (age < maxAge) {    // bodge for too big differences (can be opposite sides of scheme.getPrecision())
                float xpos = x + getXPos(age, bp);
                y2 = y1 - 1;
                g.drawLine(xpos, y1, xpos, y2);
            }
            age -= scheme.getTickInterval();
        }

        // draw labels with major and intermediate tick marks
        age = scheme.getStart();
        Float xPreviousLabel = null;
        while (age <= maxAge + SMALL) {
            String buffer = SB.floatString(age, scheme.getPrecision());
            float xpos = x + getXPos(age, bp);
            y2 = y1 - 2;
            g.drawLine(xpos, y1, xpos, y2);

            float ypos = y2;
            // only draw label if enough room from last label
            boolean enoughSpace = (xPreviousLabel == null
                                   || (bp.getAgeLeftToRight() && xpos > xPreviousLabel + h)
                                   || (!bp.getAgeLeftToRight() && xpos < xPreviousLabel)
                                   );
            if (enoughSpace) {
                // Drawn vertically, shifted by half the string height so it centres on the tick.
                g.drawStringVertical(buffer, xpos + h / 2, ypos);
                xPreviousLabel = xpos;
            }

            // intermediate tick marks
            nextDepth = age + scheme.getLabelInterval();
            age += scheme.getTickInterval();
            while (age < nextDepth && age <= maxAge) {
                xpos = x + getXPos(age, bp);
                y2 = y1 - 1;
                g.drawLine(xpos, y1, xpos, y2);
                age += scheme.getTickInterval();
            }
        }

        g.setClip(null);
        drawHorzOutline(g, x, y, cp, bp);

        return getWidth(bp);

    }

    /**
     * Depths come from the well header; a WellBlock without a well uses fixed depths; any other
     * block without a well draws no accents.
     */
    private void drawExtras(SBGraphics g, float x, float y, ChartProperties cp, Mode mode, BlockProperties bp) {
        float seabed, rotaryTable, seaLevel;
        double tdepth;
        boolean showSB = true;

        if (block.getWell() != null) {
            seabed = block.getWell().getHeader().getSBDepth();
            rotaryTable = block.getWell().getHeader().getRTDepth();
            seaLevel = block.getWell().getHeader().getSLDepth();
            tdepth = block.getWell().getHeader().getTD();
            // A seabed value of zero or less hides the SB accent.
            if (block.getWell().getHeader().getSB() <= 0) {
                showSB = false;
            }
        } else if (block instanceof WellBlock) {
            seabed = 30;
            rotaryTable = 10;
            seaLevel = 20;
            tdepth = 90;
        } else {
            return;
        }
        float sb, td;

        // Marker y uses the same frame as colTop in drawScale: y, plus the scaled MD, plus header
        // height.
        if (p.seaBed && showSB) {
            sb = y + block.scaleValue(seabed, BlockProperties.ScaleType.MD) + getPanelHeaderHeight(cp, mode);
            drawAccent(g, x, sb, "SB", cp, bp);
        }
        // TD is shown only when strictly below the top MD limit and not past the bottom limit
        // beyond tolerance.
        if (p.TD && tdepth > block.getMDLimit(true) && DepthUtils.ltOrEqWithinTolerance(tdepth, block.getMDLimit(false))) {
            td = block.scaleValue((float) tdepth, BlockProperties.ScaleType.MD) + getPanelHeaderHeight(cp, mode) + y;
            drawAccent(g, x, td, "TD", cp, bp);
        }
        if (p.showRotaryTableDepth) {
            float rt = y + block.scaleValue(rotaryTable, BlockProperties.ScaleType.MD)
                       + getPanelHeaderHeight(cp, mode);
            drawAccent(g, x, rt, "RT", cp, bp);
        }
        if (p.showSeaLevelDepth) {
            float sl = y + block.scaleValue(seaLevel, BlockProperties.ScaleType.MD) + getPanelHeaderHeight(cp, mode);
            drawAccent(g, x, sl, "SL", cp, bp);
        }

    }

    /**
     * Draws a full-width line in the accent colour with a bold label right-aligned near the right
     * edge; all labels align by the width of "TD", and with a double-width panel they end near 1.5
     * p.width, e.g. p.width 20 gives x + 30 - width("TD") - 1.
     */
    private void drawAccent(SBGraphics g, float x, float accentPos, String text, ChartProperties cp, BlockProperties bp) {
        g.setColor(cp.accent);
        g.setStroke(0.2F);
        g.drawLine(x, accentPos, x + getWidth(bp), accentPos);
        g.setFont(cp.font, Font.BOLD, cp.getFontSizePanel());
        g.drawString(text, x + ((getWidth(bp) > p.width) ? p.width * 1.5f : getWidth(bp)) - g.stringWidth("TD") - 1, accentPos - 1);
    }

    /**
     * At each boundary between scale sections with different scales, draws a line across the
     * panel, a zigzag above and below the centre, and each section's scale as an integer.
     */
    private void drawScaleChanges(SBGraphics g, float x, float y, ChartProperties cp, Mode mode, BlockProperties bp) {
        //draw scale changes
        if (block.getProp().getnScaleSections() == 1) {
            return;
        }
        g.setColor(cp.accent);
        g.setFontSize(cp.getFontSizeTiny());

        float centre = x + getWidth(block.getProp()) / 2;
        float symbolSize = 4;
        float bigWiggleHeight = (float) 4 / 3;
        float smallWiggleHeight = (float) 4 / 9;

        for (int i = 1; i < block.getProp().getnScaleSections(); i++) {
            float aboveScale = block.getProp().getScale(i - 1);
            float belowScale = block.getProp().getScale(i);
            // Adjacent sections with equal scales need no marker.
            if (Math.abs(aboveScale - belowScale) == 0) {
                continue;
            }
            // for a transitional scale we want a line..
            float ypos = y + getPanelHeaderHeight(cp, mode)
                         + block.scaleValue(block.getProp().getMin(i), block.getProp().getScaleType());
            g.drawLine(x, ypos, x + getWidth(bp), ypos);

            //decide whether to make the above the big wiggles or belows...
            boolean biggerWigglesAbove;
            // Age scales compare the other way round, so the larger zigzag side flips for age
            // blocks.
            if (block.getProp().getScaleType() == BlockProperties.ScaleType.AGE) {
                biggerWigglesAbove = aboveScale > belowScale;
            } else {
                biggerWigglesAbove = aboveScale < belowScale;
            }
            // draw symbol x above
            float aypos = ypos;
            boolean onTheLeft = true;
            while (aypos > ypos - symbolSize) {
                // Each segment swaps between centre-1 and centre+1 and climbs 4/3 (about three
                // segments) or 4/9 (about nine) until it covers symbolSize.
                g.drawLine(centre - 1 * ((onTheLeft) ? 1 : -1), aypos, centre - 1 * ((onTheLeft) ? -1 : 1), aypos -= (biggerWigglesAbove ? bigWiggleHeight : smallWiggleHeight));
                onTheLeft = !onTheLeft;
            }
            String scaleAboveString = "" + new Float(aboveScale).intValue();
            g.drawStringVertical(scaleAboveString, x + p.width - 1, ypos - 1);

            // draw symbol x below
            float bypos = ypos;
            onTheLeft = true;

            while (bypos < ypos + symbolSize) {
                g.drawLine(centre - 1 * ((onTheLeft) ? 1 : -1), bypos, centre - 1 * ((onTheLeft) ? -1 : 1), bypos += (biggerWigglesAbove ? smallWiggleHeight : bigWiggleHeight));
                onTheLeft = !onTheLeft;
            }
            String scaleBelowString = "" + new Float(belowScale).intValue();
            // Offsetting by the string width makes the lower label sit below the line instead of
            // running up over it.
            g.drawStringVertical(scaleBelowString, x + p.width - 1, ypos + g.stringWidth(scaleBelowString) + 1);
        }
    }

    /**
     * The primary type, or the block's scale type when unset, is returned if plottable; otherwise,
     * and for secondary requests, the alternative is returned only when enabled, different and
     * plottable. So a primary _TVD that cannot be drawn with alternative _MD makes both calls
     * return _MD, which callers collapse to one column.
     */
    private ScaleType getScale(boolean primary) throws SQLException {
        //get the enum
        ScaleType scale = p.primaryType;
        // default to block properties (allowing for deleted wells)
        if (scale == null) {
            scale = PanelScaleProperties.getScaleType(block.getProp().getScaleType());
        }

        // check this can be plotted then
        if (primary && canPlot(scale)) {
            return scale;
        }

        // if no alternative, do nothing!
        if (!p.alternative) {
            return null;
        }

        ScaleType scale2 = p.alternativeType;

        if (scale2 == null) {
            scale2 = PanelScaleProperties.getScaleType(block.getProp().getScaleType());
        }

        // return the scale if different from primary and allow plotting
        return (scale2 != scale && canPlot(scale2)) ? scale2 : null;
    }

    /**
     * A WellBlock whose well is gone accepts any type. Otherwise the answer depends on the target
     * type and the block's own scale type, and cases that break out fall through to the MD checks
     * at the end.
     */
    private boolean canPlot(ScaleType type) throws SQLException {
        if (block instanceof WellBlock && block.getWell() == null) {
            // if deleted well...
            return true;
        }

        switch (type) {
        // With assertions disabled an unknown type is checked as MD.
        default:
            assert false;
            // same as _MD
            case _MD:
                // checked below
                break;

            case _TVD:
                // check we can plot TVD
                switch (block.getProp().getScaleType()) {
                case AGE:
                    // test we can workout TVD from age
                    return (block.getWell() != null && (block.getInterp().getLOC() != null));
                case TVD:
                    return block.getWell() != null;
                case TWT:
                    // check we can workout TVD from TWT
                    return block.getWell() != null && (block.getTWTList() != null);
                case MD:
                    break;
                case SUBSIDENCE:
                    // subsidence doesn't need a well in a section panel
                    return true;
                default:
                    assert false;
                    break;
                }
                // can fall back onto MD
                return block.getWell() != null;
            case _AGE:
                // check we can plot AGE
                switch (block.getProp().getScaleType()) {
                case TVD:
                case SUBSIDENCE:
                    // age from TVD needs the TVD list
                    return (block.getWell() != null && (block.getTVDList() != null));
                case TWT:
                    // check if have the deviation survey needed for TWD->TVD->AGE
                    return (block.getWell() != null && block.getTWTList() != null);
                case AGE:
                    // project section panel so anything
                    return true;
                case MD:
                    break;
                default:
                    assert false;
                    break;
                }
                // can fall back onto MD
                return block.getWell() != null && (block.getInterp().getLOC() != null);
            case _TWT:
                // check we can plot TWT
                switch (block.getProp().getScaleType()) {
                case AGE:
                    return (block.getWell() != null && (block.getInterp().getLOC() != null));
                case TVD:
                case MD:
                    break;
                case TWT:
                    return (block.getWell() != null && (block.getTWTList() != null));
                case SUBSIDENCE:
                    // subsidence doesn't need a well in a section or correlation panel
                    return true;
                default:
                    assert false;
                    break;
                }
                //list of deviation values used to calculate TWT
                return (block.getWell() != null && (block.getTVDList() != null));
        }
        // MD needs a well, plus LOC data on age blocks or a TWT list on time blocks.
        if (block.getWell() != null) {
            switch (block.getProp().getScaleType()) {
            case AGE:
                return block.getInterp().getLOC() != null;
            case TWT:
                return block.getTWTList() != null;
            case TVD:
                return true;
            default:
                return true;
            }
        }
        return false;
    }

    /**
     * Doubles when a distinct secondary scale exists, e.g. p.width 20 gives 40; on a SQLException
     * the double width is assumed.
     */
    @Override
    public float getWidth(BlockProperties bp) {
        try {
            return p.width * ((getScale(false) != null && getScale(false) != getScale(true)) ? 2 : 1);

        } catch (SQLException sql) {
            sql.printStackTrace();
        }
        return p.width * 2;
    }

    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        return null;
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        return null;
    }

    /**
     * A caption is shown only for top orientation or when there is no occurrence.
     */
    @Override
    protected String getCaption() {
        if (getPanelOcc() != null && getPanelOcc().getCapOrient() != BlockTemplate.CaptionOrientation.TOP) {
            return "";
        }
        return "Scale";
    }

    /**
     * Rejects any other properties type with IllegalArgumentException, leaving p unchanged.
     */
    @Override
    public void setProperties(PanelProperties pp) {
        if (pp instanceof PanelScaleProperties) {
            this.p = (PanelScaleProperties) pp;
        } else {
            throw new IllegalArgumentException("PanelScale cannot set properties to " + pp);
        }
    }

    @Override
    public ChartBlock getBlock() {
        return block;
    }

    /**
     * Loads LOC data only when an age scale is configured and the block has an interpretation;
     * canPlot checks that LOC for age conversions.
     */
    @Override
    public void setData(ChartProperties cp, double[][] sections) throws SQLException, SBException {
        // load LOC for age scales
        if (p.primaryType == PanelScaleProperties.ScaleType._AGE
            || (p.alternative && p.alternativeType == PanelScaleProperties.ScaleType._AGE)) {
            if (block.getInterp() != null) {
                block.getInterp().loadLOC(block.getWellID());
            }
        }
    }

    /**
     * True if either scale can be plotted.
     */
    @Override
    public boolean hasData(BlockProperties bp) {
        try {
            if (getScale(true) != null) {
                return true;
            }

            return (getScale(false) != null);
        } catch (SQLException sql) {
            sql.printStackTrace();
            return true; //if will get exceptions if wells have been deleted.
        }

    }

    @Override
    public String toString() {
        return "Scale Panel";
    }

    @Override
    public PanelScaleProperties getProperties() {
        return p;
    }

    /**
     * True only when an MD scale is shown on a block whose own scale type is not MD.
     */
    @Override
    public boolean pipe() {
        try {

            boolean hasMD = getScale(true) == ScaleType._MD || getScale(false) == ScaleType._MD;
            // return true if there is a md scale and the block is not an md scale block
            return hasMD && block.getProp().getScaleType() != BlockProperties.ScaleType.MD;

        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the block's units, swapped to their alternative when alternativeUnits is set;
     * getLabelText and the header units use this character.
     */
    private char getUnits() {
        DepthUnits units = DepthUnits.getUnits(block.getProp().getUnits());
        if (p.alternativeUnits) {
            units = DepthUnits.getAltUnits(units);
        }
        return units.getChar();
    }
}
