package ixtenix.panel;

import java.awt.Color;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;
import java.util.Set;

import ixtenix.core.BlockProperties;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.SBGraphics;
import ixtenix.core.SubBlockProperties;
import ixtenix.util.ChartImage;
import ixtenix.util.ChartObject;

import model2_1.AbnScheme;
import model2_1.AnalystHeader;
import model2_1.CompositeStandardEvent;
import model2_1.Sample;
import model2_1.WellEvent;

import util.ColourUtils;
import util.SBException;

/**
 * A taxon panel showing abundance data for taxa, drawn as tracks of curves.
 */
public class PanelTaxon extends PanelTaxonBase implements Observer {
    // -------------------------------------
    // Fields for storing everything we need to draw the chart
    // -------------------------------------
    private int nTracks;                            // Number of tracks across
    private int nCurves;                            // Number of curves per track
    private float[][][] curveData;                      // Section depth, track number, curve value
    private boolean[][] curveHasOutsideCount;           // Section depth, curve number
    private String[][] curveLabels;                 // Section depth, curve number
    private Color[] analystColours;
    private boolean[][] markerData;             // Section depth, track number
    Color[][] colours;                          // Colours structure (track or sample, curve)
    private List<TaxonTrack> tracks = new ArrayList<>();
    private LinkedList<ChartImage> images;          // List of images at various depths
    private ChartObject[][] events;                   // Track, events

    private final HashMap<AbnScheme, Set<AnalystHeader>> semiQuantSuites = new HashMap<>();

    List<Integer> specTypes = null;

    private void drawEvents(SBGraphics g, float x, float y, int nTrack, float trackWidth, ChartProperties cp,
            BlockProperties bp, HashSet<ChartBlock.CorrelationPoint> cLines) {
        ChartObject[] evs = events[nTrack];
        if (evs == null) {
            return;
        }
        g.setColor(cp.foreground);
        float arrowHeight = 0.8F;
        float indent = 1.0F;
        for (ChartObject co : evs) {
            // The whole-block properties draw every event. A sub-block draws only events whose
            // correlation depth lies inside its min and max.
            if (bp == getBlock().getProp() || co.getCorrDepth() >= bp.getMin() && co.getCorrDepth() <= bp.getMax()) {
                // On a composite standard event track, only that event is drawn in full colour
                boolean eventIsTrackEvent = true;
                // On a composite standard event track, other events are drawn lighter. Only the
                // event matching both the event and the type keeps full colour. Events are assumed
                // to wrap a WellEvent.
                if (tracks.get(nTrack).object instanceof CompositeStandardEvent) {
                    eventIsTrackEvent = false;
                    CompositeStandardEvent cse = (CompositeStandardEvent) tracks.get(nTrack).object;
                    WellEvent wellEvent = (WellEvent) co.getO();
                    if (wellEvent.getEvent() == cse.getEvent() && wellEvent.getTypeObj() == cse.getType()) {
                        eventIsTrackEvent = true;
                    }
                }
                // Use the colour of the first correlation line through this event
                boolean correlating = false;
                // The matched correlation colour replaces the foreground until the end of this
                // event's drawing. The foreground is restored afterwards, so later events do not
                // inherit the colour.
                if (cLines != null) {
                    for (ChartBlock.CorrelationPoint corrP : cLines) {
                        if (corrP.line.getObject() == ((WellEvent) co.getO()).getEvent()
                                && corrP.line.getObjectType() == ((WellEvent) co.getO()).getTypeObj()) {
                            g.setColor(corrP.line.getColour());
                            correlating = true;
                            break;
                        }
                    }
                }
                // With right justification the arrow sits at the track's left edge and points
                // rightward. Otherwise it sits at the right edge and points leftward.
                boolean left = p().justify == PanelTaxonProperties.Justify.RIGHT;
                float xPos = left ? x + 0.1F : x + trackWidth - 0.1F;
                float[] xP = new float[3];
                float[] yP = new float[3];
                yP[0] = y + co.getyPos();
                WellEvent ev = (WellEvent) co.getO();
                // BASE points the arrow upward from the depth and TOP points it downward. SINGLE
                // centres it on the depth. Other types leave the triangle's y values at zero.
                switch (ev.getTypeObj()) {
                    case BASE:
                        yP[1] = yP[0] - arrowHeight;
                        yP[2] = yP[0];
                        break;
                    case TOP:
                        yP[1] = yP[0] + arrowHeight;
                        yP[2] = yP[0];
                        break;
                    case SINGLE:
                        yP[1] = yP[0] - arrowHeight / 2.0F;
                        yP[2] = yP[0] + arrowHeight / 2.0F;
                        break;
                    default:
                        break;
                }
                float lineStart = xPos;
                xPos = left ? xPos + indent : xPos - indent;
                g.drawLine(lineStart, yP[0], xPos, yP[0]);
                xP[1] = xPos;
                xP[0] = xPos;
                xPos = left ? xPos + 2.0F : xPos - 2.0F;
                xP[2] = xPos;
                g.fillPolygon(xP, yP, 3,
                        eventIsTrackEvent ? g.getColor() : ColourUtils.getLighterColour(g.getColor(), 0.2F));
                if (!co.getPlotName().isEmpty()) {
                    float stringPos = yP[0];
                    switch (ev.getTypeObj()) {
                        case TOP:
                            // For TOP events the label is shifted down one text height. For SINGLE
                            // events it is shifted half a height, so the label stays beside the
                            // arrow.
                            stringPos += g.stringHeightSB();
                            break;
                        case SINGLE:
                            stringPos += g.stringHeightSB() / 2.0F;
                            break;
                        default:
                            break;
                    }
                    switch (p().justify) {
                        case LEFT:
                        case CENTRE:
                            xPos -= g.stringWidth(co.getPlotName()) + 0.2F;
                            break;
                        case RIGHT:
                            xPos += 0.2F;
                            break;
                        default:
                            break;
                    }
                    g.drawString(co.getPlotName(), xPos, stringPos);
                }
                if (correlating) {
                    g.setColor(cp.foreground);
                }
            }
        }
    }

    private void drawStratigraphicRange(SBGraphics g, BlockProperties bp, float xpos, float y, int nTrack,
            float trackWidth, int firstSample, int lastSample) {
        TaxonTrack track = tracks.get(nTrack);
        if (track.nSampleTop != null && track.nSampleBase != null) {
            // Range lies entirely outside the samples of this block
            if (track.nSampleBase.intValue() > -1 && track.nSampleBase.intValue() < firstSample
                    || track.nSampleTop.intValue() > -1 && track.nSampleTop.intValue() >= lastSample) {
                return;
            }
            boolean firstOrOnlySubBlock = true;
            // A sub-block other than the first, judged by its min differing from the block top by
            // more than 0.01, is offset by the scaled depth of its own start.
            if (bp instanceof SubBlockProperties && Math.abs(getBlock().getTopDepth() - bp.getMin()) > 0.01) {
                firstOrOnlySubBlock = false;
            }
            float yTop;
            // A top inside this block starts at its sample. Otherwise the bar starts at the
            // block's top edge.
            if (track.nSampleTop.intValue() >= 0 && track.nSampleTop.intValue() >= firstSample) {
                yTop = y + parent.getSamplePosition(track.nSampleTop);
            } else {
                yTop = y + (firstOrOnlySubBlock ? 0.0F
                        : getBlock().scaleDepth(((SubBlockProperties) bp).getNormal() ? bp.getMin() : bp.getMax()));
            }
            float yBase;
            if (track.nSampleBase.intValue() >= 0 && track.nSampleBase.intValue() < lastSample) {
                yBase = y + parent.getSamplePosition(track.nSampleBase);
            } else {
                yBase = y + bp.getHeight() + (firstOrOnlySubBlock ? 0.0F
                        : getBlock().scaleDepth(((SubBlockProperties) bp).getNormal() ? bp.getMin() : bp.getMax()));
            }
            g.setStroke(0.1F);
            // Ranges shorter than 0.01 are not drawn.
            if (Math.abs(yTop - yBase) > 0.01) {
                float barWidth = 0.35F;
                float arrowWidth = 0.8F;
                float arrowHeight = 2.0F;
                if (p().justify == PanelTaxonProperties.Justify.CENTRE) {
                    float centre = xpos + trackWidth / 2.0F;
                    g.fillRect(centre - barWidth / 2.0F, yTop, barWidth, yBase - yTop, Color.WHITE);
                    float[] x = {centre - barWidth, centre + barWidth, centre + barWidth + arrowWidth / 2.0F,
                        centre - barWidth - arrowWidth / 2.0F};
                    // A negative sample index means the range extends past the data. An open arrow
                    // is drawn at the top only in the first sub-block, and at the base only in the
                    // last one or the whole block.
                    if (track.nSampleTop.intValue() < 0 && firstOrOnlySubBlock) {
                        float[] ypos = {y, y, y + arrowHeight, y + arrowHeight};
                        g.fillPolygon(x, ypos, 4, Color.WHITE);
                    }
                    if (track.nSampleBase.intValue() < 0
                            && (bp == getBlock().getProp() || Math.abs(getBlock().getBaseDepth() - bp.getMax()) < 0.01)) {
                        float[] ypos = {yBase, yBase, yBase - arrowHeight, yBase - arrowHeight};
                        g.fillPolygon(x, ypos, 4, Color.WHITE);
                    }
                } else {
                    g.drawRect(xpos, yTop, barWidth, yBase - yTop);
                    if (track.nSampleTop.intValue() < 0 && firstOrOnlySubBlock) {
                        float[] x = {xpos, xpos + barWidth, xpos + barWidth + arrowWidth, xpos};
                        float[] ypos = {y, y, y + arrowHeight, y + arrowHeight};
                        g.fillPolygon(x, ypos, 4, Color.WHITE);
                    }
                    if (track.nSampleBase.intValue() < 0
                            && (bp == getBlock().getProp() || Math.abs(getBlock().getBaseDepth() - bp.getMax()) < 0.01)) {
                        float[] x = {xpos, xpos + barWidth + arrowWidth, xpos + barWidth, xpos};
                        float[] ypos = {yBase - arrowHeight, yBase - arrowHeight, yBase, yBase};
                        g.fillPolygon(x, ypos, 4, Color.WHITE);
                    }
                }
            }
        }
    }

    private void drawScaleTicks(SBGraphics g, BlockProperties bp, ChartProperties cp, float xLeft, float ypos,
            float trackWidth) {
        // Ticks are drawn only for non-numeric plots that are not semi-quantitative. Overplotted
        // panels skip them so the scale is not drawn twice.
        if (p().plot_style != PanelTaxonProperties.Plot.NUMBERS && !p().abn_style.setSemiQuant()) {
            if (isOverplot()) {
                return;
            }
            float tickInt;
            // Empty loop: multiplies the tick interval by 10 until it is at least one chart unit,
            // so ticks never crowd closer than 1.0. For example, maxWidth 2 and cutoff 50 give
            // 0.04, then 0.4, then 4.0. A zero or negative start value would never reach 1 and
            // would loop forever.
            for (tickInt = p().maxWidth / p().cutoff; tickInt < 1.0F; tickInt *= 10.0F) {
            }
            // Draws a tick at the top and bottom of the track, longer every 5th and 10th tick
            class TickDraw {
                void drawTick(int i, float xpos) {
                    if (i % 10 == 0) {
                        g.drawLine(xpos, ypos, xpos, ypos + 1.0F);
                        g.drawLine(xpos, ypos + bp.getHeight(), xpos, ypos + bp.getHeight() - 1.0F);
                    } else if (i % 5 == 0) {
                        g.drawLine(xpos, ypos, xpos, ypos + 0.75F);
                        g.drawLine(xpos, ypos + bp.getHeight(), xpos, ypos + bp.getHeight() - 0.75F);
                    } else {
                        g.drawLine(xpos, ypos, xpos, ypos + 0.5F);
                        g.drawLine(xpos, ypos + bp.getHeight(), xpos, ypos + bp.getHeight() - 0.5F);
                    }
                }
            }
            TickDraw tickDraw = new TickDraw();
            int i = 1;
            switch (p().justify) {
                // The default case asserts and then falls through to LEFT, so with assertions off
                // an unknown justification is drawn as LEFT.
                default:
                    assert false;
                case LEFT:
                    for (float xpos = xLeft + tickInt; xpos < xLeft + trackWidth; xpos += tickInt) {
                        tickDraw.drawTick(i, xpos);
                        i++;
                    }
                    break;
                case CENTRE:
                    for (float xpos = xLeft + tickInt + trackWidth / 2.0F; xpos < xLeft + trackWidth; xpos += tickInt) {
                        tickDraw.drawTick(i, xpos);
                        i++;
                    }
                    // The counter restarts so the left half counts its 5th and 10th ticks outward
                    // from the centre, as the right half does.
                    i = 1;
                    for (float xpos = xLeft + trackWidth / 2.0F - tickInt; xpos > xLeft; xpos -= tickInt) {
                        tickDraw.drawTick(i, xpos);
                        i++;
                    }
                    break;
                case RIGHT:
                    for (float xpos = xLeft + trackWidth - tickInt; xpos > xLeft; xpos -= tickInt) {
                        tickDraw.drawTick(i, xpos);
                        i++;
                    }
                    break;
            }
            // Label the scale limit
            if (nTracks == 1 && (!isOverplot() || !parent.overplotDataMatches(this)) && (p().group
                    == PanelTaxonProperties.Group.TOTAL || p().track_style != PanelTaxonProperties.Track.SINGLE)) {
                g.setFontSize(cp.getFontSizeTiny());
                // The label gives the data value at the full track width. For example, width 20 at
                // horzScale 0.5 gives 40.
                int limit = Math.round(trackWidth / p().horzScale);
                String limitString = "" + limit;
                float yPos2 = ypos + g.stringHeightSB() + 0.2F;
                switch (p().justify) {
                    case LEFT:
                    case CENTRE:
                        break;
                    case RIGHT:
                        g.drawString(limitString, xLeft + 0.2F, yPos2);
                        return;
                    default:
                        assert false;
                        break;
                }
                g.drawString(limitString, xLeft + trackWidth - g.stringWidth(limitString) - 0.2F, yPos2);
            }
        }
    }

    @Override
    public float getWidth(BlockProperties bp) {
        // Returns the width of this panel
        float width = 0;
        // Image width counts only when images are shown and some exist.
        if (p().showImages && images != null && !images.isEmpty()) {
            width += p().imageWidth;
        }
        width += getTracksWidth();
        return width;
    }

    private float getTracksWidth() {
        float width = 0;
        for (TaxonTrack track : tracks) {
            width += track.width;
        }
        return width;
    }

    void setDefaultDepthRange() {
        // If depths are set to empty then set them to whole well plus/minus 20
        try {
            // Pads the sample depth range by 20 at each end, read in 'M' units. A well without
            // samples spans 0 to its TD instead. On SQLException the depths keep their old values.
            if (getBlock().getWell().getSamples().size()>0) {
                getBlock().setTopDepth((float) ((Sample) getBlock().getWell().getSamples().get(0)).getDepth('M') - 20);
                getBlock().setBaseDepth((float) ((Sample) getBlock().getWell().getSamples().get(getBlock().getWell().getSamples().size() - 1)).getDepth('M') + 20);
            } else {
                getBlock().setTopDepth(0);
                getBlock().setBaseDepth((float) getBlock().getWell().getTD());
            }
        } catch (SQLException se) {
            System.out.println("Warning: top or base sample has null depth");
        }
        getBlock().getHeight();
    }


    /**
     * Sets the data to be shown in the chart. If the well is empty then creates fake data.
     */
    @Override
    void setData(ChartProperties cp, double[][] sections) throws SQLException, SBException {
        // All data loading locks the parent, so concurrent loads of panels sharing it cannot
        // interleave.
        synchronized (parent) {
            if (getBlock().getWell()!=null) {
                getBlock().getWell().loadAnalyses();
            }
            p().setScale();
            // Derived state is cleared before reloading, so stale suites or events never survive a
            // group change.
            specTypes = null;
            semiQuantSuites.clear(); 
            events = null;
            if (getBlock().getWell() == null) {
                setDataTemplate(cp);
            } else {                
                // Observers are weak, so registering on every load does not keep this panel alive.
                initObservation();

                switch (p().group) {
                    case CAT:
                        setDataCat(cp);
                        break;
                    case GENUS:
                        setDataGenus(cp);
                        break;
                    case GROUP:
                        setDataGroup(cp);
                        break;          
                    case SITU:
                    case CONF:
                    case CV:
                        setDataBoolean(cp);
                        break;
                    case SPEC:
                        setDataSpecies(cp);
                        break;
                    case SUBTYPE:
                        setDataSubType(cp);
                        break;
                    case TOTAL:
                        setDataTotal(cp);
                        break;
                    default:
                        assert false;
                }
            }
           
            // Images are loaded only for real wells. Otherwise any old images are dropped, which
            // also removes their width.
            if (p().showImages && getBlock().getWell() != null) {
                setDataImages(cp, sections);
            } else {
                images = null;
            }
        } // End of synchronised
    }

   private void initObservation() {
        if (getFilterGroup() != null) {
            getFilterGroup().addWeakObserver(this);
        }
        if (p().highlightGroup != null) {
            p().highlightGroup.addWeakObserver(this);
        }
        if (getFilterSet() != null) {
            getFilterSet().addWeakObserver(this);
        }
        if (p().track_style == PanelTaxonProperties.Track.SINGLE
                && (p().group == PanelTaxonProperties.Group.SPEC || p().group == PanelTaxonProperties.Group.GROUP)) {
            if (p().cmpStd != null) {
                p().cmpStd.addWeakObserver(this);
            }
            if (p().hdrScheme != null) {
                p().hdrScheme.addWeakObserver(this);
            }
        }
   }

    /**
     * Used if well is null (empty well)
     */
    private void setDataTemplate(ChartProperties cp) throws SBException, SQLException {
        // Templates are only for empty wells, where no well is set.
        if (getBlock().getWell() != null) {
            return;     // No template for regular wells
        }
        int n = getNTemplateTracks(p(), getPanelTaxonOcc());
        String[] subgroups = getSubgroups();
        int m = subgroups.length;
        events = null;

        if (!isOverplot()) {
            // Create tracks
            tracks.clear();
            if (p().track_style == PanelTaxonProperties.Track.MULTI) {
                nCurves = n;
                nTracks = 1;
                String[] curveNames = new String[n];
                for (int i = 0; i < n; i++) {
                    String tString = (p().group == PanelTaxonProperties.Group.SPEC && p().hdr_cat ? "CAT " : "") + getTemplateNames(p(), getPanelTaxonOcc())[i];
                    // The fifth template name gets a sample author suffix when authors are shown.
                    if (p().hdr_author && i == 4) {
                        tString += " (author 2014)";
                    }
                    curveNames[i] = tString;
                }
                TaxonTrack track = new TaxonTrack(null, "Species", curveNames, null, null);
                tracks.add(track);
            } else {
                nCurves = m;
                nTracks = n;
                for (int nTaxon = 0; nTaxon < getNTemplateTracks(p(), getPanelTaxonOcc()); nTaxon++) {
                    tracks.add(new TaxonTrack(null, (p().group == PanelTaxonProperties.Group.SPEC && p().hdr_cat ? "CAT " : "")
                            + (p().group == PanelTaxonProperties.Group.SPEC && p().hdr_alphacodes
                                    ? getTemplateTaxonAlphacodes(p(), getPanelTaxonOcc())[nTaxon]
                                    : getTemplateNames(p(), getPanelTaxonOcc())[nTaxon])
                            + (p().group == PanelTaxonProperties.Group.SPEC && p().hdr_author && nTaxon == 4 ? " (author 2014)" : ""), null, null, null));
                }
            }
        } else {
            // An overplot shares the host panel's tracks instead of building its own.
            tracks = parent.getOverplotTracks(this);      // Get tracks from the overplot
            nTracks = tracks.size();
            nCurves = m;
        }
        float[][][] sampleData = new float[parent.getnSamples()][n][m];    // Sample, taxon, subgroup
        AbnScheme abnSchemes[] = new AbnScheme[parent.getnSamples()];
        float sampleTotal[] = new float[parent.getnSamples()];
        Color[] tcColours = getTemplateColours(p(), getPanelTaxonOcc());
        // With colourSuites, colours are indexed by sample, using each sample's analyst colour.
        // Otherwise they are indexed by track.
        if (p().colourSuites) {
            colours = new Color[parent.getnSamples()][nCurves];
        } else {
            colours = new Color[nTracks][nCurves]; 
        }
        curveData = new float[parent.getnSamples()][nTracks][nCurves];
        curveHasOutsideCount = new boolean[parent.getnSamples()][nCurves];
        curveLabels = new String[parent.getnSamples()][n];
        // If markers are needed, make it all false, then set a marker on the second track at the middle sample

        if (p().group == PanelTaxonProperties.Group.SPEC && p().track_style == PanelTaxonProperties.Track.SINGLE) {
            markerData = new boolean[parent.getnSamples()][nTracks];
            // Marks the middle sample of the second track, so SPEC single-track templates need at
            // least two tracks or this index is out of range. For example, with 7 samples the
            // marker goes on sample 3.
            markerData[(int) Math.floor(parent.getnSamples() * 0.5)][1] = true;
        }

        float maxValue = p().hist_height / p().horzScale;
        for (int nSample = 0; nSample < parent.getnSamples(); nSample++) {
            for (int i = 0; i < getNTemplateTracks(p(), getPanelTaxonOcc()); i++) {
                int j = i;
                // Folds the track index into the 8 rows of template data, so track 10 reuses row
                // 2.
                while (j >= 8) {
                    j -= 8;
                }
                switch (p().abn_style) {    // Makes criteria jump up according to scale
                    case Q:                 // Arbitrary steps, only used for the template
                    case SEMIQ: {
                        float count = getTemplateData()[j][nSample];
                        // Maps a count to a step from 1 to 5. A count of 50 or more maps to step
                        // 0, so it draws nothing. For example, count 7 gives step 3, or three
                        // fifths of maxValue.
                        int index = count < 2 ? 1 : count < 5 ? 2 : count < 10 ? 3 : count < 25 ? 4 : count < 50 ? 5 : 0;
                        sampleData[nSample][i][0] = (maxValue/5) * index;        // 5 is max
                        break;
                    }
                    case MIX:
                        sampleData[nSample][i][0] = getTemplateData()[j][nSample];
                        break;
                    case PA:
                        sampleData[nSample][i][0] = (getTemplateData()[j][nSample] > 0 ? 5 : 0);
                        break;
                    default:
                        assert false;
                }
                if (p().track_style == PanelTaxonProperties.Track.MULTI) {  // Multiple species on one track
                    if (!p().colourSuites) {    // If !colourSuites, object colours only
                        // All rows share one template colour array, so changing it affects every
                        // track.
                        colours[0] = tcColours;     // all tracks same colours
                    }
                } else if (nTracks > 0) { // Single species, multiple samples on track
                    if (!p().colourSuites && nTracks > 0) {
                        fillColourArray(tcColours[i] != null ? tcColours[i] : p().colour, colours[i]);
                    }
                    // Each sample with a nonzero value extends the track's data range.
                    if (sampleData[nSample][i][0] > 0) {
                        tracks.get(i).setDataRange(nSample, null);
                    }
                }
            }
            if (p().colourSuites) {
                fillColourArray(analystColours[nSample], colours[nSample]);
            }
        }
        
        // Cosine-theta plots get random placeholder curve values
        if (p().calc_style == PanelTaxonProperties.Calc.COSINETHETA) {
            // Starts at the second-to-last sample, so the last sample keeps zero in every track.
            for (int nSample = parent.getnSamples() - 2; nSample >= 0; nSample--) {
                for (int nTrack = 0; nTrack < nTracks; nTrack++) {
                    curveData[nSample][nTrack][0] = (float) Math.random();
                }
            }
        }
        
        // Now set the curve data if it exists
        copySampleData(sampleData, null, m, cp, sampleTotal, null);
    }
}
