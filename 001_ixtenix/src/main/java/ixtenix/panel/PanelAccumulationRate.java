package ixtenix.panel;

import java.awt.Color;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.ProjectBlock;
import ixtenix.core.SBGraphics;
import ixtenix.core.SubBlockProperties;
import ixtenix.core.WellBlock;
import ixtenix.correlation.CorrelationType;

import model2_1.LOC;
import model2_1.LOCNode;
import model2_1.LOCNodePair;
import model2_1.WellInterp;

import util.DepthUnits;
import util.DepthUtils;
import util.FloatRange;
import util.SB;
import util.SBException;

/**
 * Panel for displaying sediment accumulation rates along a well.
 * 
 */
public class PanelAccumulationRate extends SBPanel
{
    private final WellBlock block;
    private PanelAccumulationRateProperties props;
    
    /** if no AccumRate MAX set, this is how much more than the highest
        accumulation rate we will allow.*/
    private final static double INFINITE_RATE_MULTIPLIER = 2.0;
    
    /** maximum shading colour alpha value (0=transparent, 255=opaque).*/
    private final static int MAX_ALPHA = 200;
    
    /** amount of padding to leave between text and top/bottom of accum rate bands*/
    private final static float TEXT_PADDING = 1.5f;
    
    /** minimum fraction of overall panel width to dedicate to bands if text showing.*/
    private final static float MIN_BANDWIDTH_PORTION = 0.25f;
    
    
    /**
     * Create a new AccumulationRate panel based on the 
     * given PanelTemplate.
     * @param block parent block
     * @param template template to derive param from
     * @param occ optional panel occurrence populated from database.
     * @throws SQLException on database error
     * @throws SBException on unexpected error
     */
    PanelAccumulationRate(WellBlock block, PanelTemplate template,
            PanelOcc occ) throws SQLException, SBException
    {
        super(template, occ != null ? occ : new PanelOcc(template.getID()));
        assert (template.getType() == PanelType.ACCUMRATE);
        this.block = block;
        this.props = (PanelAccumulationRateProperties) template.getProperties();
    }

    
    
    /**
     * Draw the panel on the specified Graphics object.
     *
     * @param g graphics object to draw to
     * @param x x position to draw at
     * @param y y position to draw at
     * @param cp chartPorperties of chart that panel is inside.
     * @param bp block properties that this panel is part of.
     * @param mode draw mode
     * @param cLines correlations to draw.
     * @return x position after drawing the panel.
     */
    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp,
            BlockProperties bp, Chart.Mode mode, 
            EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines)
    {
        // get positions of elements
        float captionHeight = getPanelCaptionHeight(cp, mode);
        // Called only for its side effect or out of habit; its result is discarded, so the
        // sub-header height plays no part in where anything below is placed.
        getPanelSubHeaderHeight(cp, mode);       
        float subHeadingTop = captionHeight + y;
        float top = y + getPanelHeaderHeight(cp, mode);
        // The base is the header bottom plus the block's drawn height, so anything at or below it
        // would spill past the panel into whatever follows.
        float base = y + getPanelHeaderHeight(cp, mode) + block.getHeight();
        
        List<LOCNodePair> pairs = getNodePairs();      
        
        // A null list means a real well with no LOC, so nothing but the empty panel is drawn; a
        // well-less block still draws template pairs.
        if (pairs != null)
        {                        
            // find out how to scale each accum rate
            double maxAccumRate = getMaxAccumRate(pairs);
            
            
            // draw 'max accum rate' sentence in sub-header
            if ((mode == Chart.Mode.NORMAL || mode == Chart.Mode.HEADER_ONLY) 
                    && !(bp instanceof SubBlockProperties 
                    && bp.getMin() > block.getProp().getMin()))
            {
                g.setColor(cp.foreground);
                g.setFontSize(cp.getFontSize());
                char units = block.getProp().getUnits();
                // The rate is kept in metres internally and converted only for display, so a
                // foot-based well shows the same scale in its own units.
                double maxRate = maxAccumRate;
                if (units == DepthUnits.F.getChar())
                    maxRate = DepthUtils.convFromM(maxRate, DepthUnits.F.getChar());
                String maxString;
                maxString = Double.toString(SB.roundToSignificantFigures(maxRate, 3));
                String caption = "Showing accum. rate up to " + maxString 
                        + " " + DepthUnits.getUnits(units).getAbr()
                        + "/" + cp.ageFormat.getDescr();
                g.drawStringBox(caption, caption, x + TEXT_PADDING, subHeadingTop, 
                        props.getWidth() - 3.0f, getMaxSubheaderStringHeight(cp), 
                        true, false, 5, null);
            }
            
            // draw accum rate bands
            if (mode == Chart.Mode.NORMAL || mode == Chart.Mode.NO_HEADER)
            {
                // Bands are built only when the body is drawn, so header-only mode never walks the
                // pairs for geometry.
                List<AccumulationRateBand> bands 
                        = buildRateBands(pairs, maxAccumRate, bp, cp);
                // Band width has to be known before any drawing because both the bars and the text
                // position depend on it.
                float maxBandWidth = calculateMaxBandWidth(bands, g, cp);
                if (props.getPlotStyle() == 
                        PanelAccumulationRateProperties.PlotStyle.SHADING)
                    drawAccumRateSemitransparentBands(bands, g, x, top, 
                            maxBandWidth);
                else
                    drawAccumRateBands(bands, g, x, top, maxBandWidth, bp);
                
                if (props.showText())
                    drawAccumRateText(bands, g, x, top, base, cp, 
                            maxBandWidth);
            }         
        }             
        
        return x + props.getWidth();
    }

    /**
     * Update AccumulationRateProperties for this panel.
     * @param prop new properties (should be a 
     * PanelAccumulationRateProperties object).
     * @throws IllegalArgumentException if prop not of expected type.
     */
    @Override
    public void setProperties(PanelProperties prop)
    {
        // The check keeps props castable in every drawing method; a null prop also fails
        // instanceof and is rejected here.
        if (!(prop instanceof PanelAccumulationRateProperties))
            throw new IllegalArgumentException("Attempt to set " +
                    "PanelAccumulationRate properties to " + prop);
        this.props = (PanelAccumulationRateProperties) prop;
    }

    /**
     * Draw formation bands as semi-transparent shading, filling the entire
     * panel width.
     * @param bands bands to draw
     * @param g graphics to draw to
     * @param x x-pos to draw at
     * @param top panel top
     * @param maxBandWidth maximum possible width of a drawn band
     */
    private void drawAccumRateSemitransparentBands(List<AccumulationRateBand> bands, 
            SBGraphics g, float x, float top, float maxBandWidth)
    {
        Color fillColor = props.getFillColour();
        
        for(AccumulationRateBand band : bands)
        {
            int alpha;
            // The absolute value lets a negative rate shade by its magnitude rather than produce a
            // negative alpha, which Color would reject.
            double percent = Math.abs(band.percent);
            if (percent >= 1.0)
                alpha = MAX_ALPHA;
            else
                alpha = (int)Math.round((double)MAX_ALPHA * percent);
            Color c = new Color(fillColor.getRed(), fillColor.getGreen(),
                    fillColor.getBlue(), alpha);

            g.setColor(c);
            g.fillRect(x, top + band.yAxisRange.getMin(), maxBandWidth, 
                    band.yAxisRange.getMax() - band.yAxisRange.getMin());
        }
    }
    
    /**
     * Draw solid accumulation rate bands.
     * @param bands bands to darw
     * @param g graphics to draw to
     * @param x x pos to draw at
     * @param top panel top
     * @param maxBandWidth width to dedicate to drawing bands.
     * @param bp parent BlockProperties
     */
    private void drawAccumRateBands(List<AccumulationRateBand> bands, 
            SBGraphics g, float x, float top, float maxBandWidth, 
            BlockProperties bp)
    {              
        g.setColor(props.getFillColour());

        for(AccumulationRateBand band : bands)
        {
            float offset = 0.0f;
            float bandWidth;
            // Rates at or above the maximum are clamped to full width so an over-range band never
            // draws past maxBandWidth.
            if (band.percent >= 1.0)
                bandWidth = maxBandWidth;
            else
            {
                // Negative or NaN percentages are not clamped here, so they yield a zero, negative
                // or NaN width.
                bandWidth = (float)((double)maxBandWidth * band.percent);
                if (props.getPlotStyle() != 
                        PanelAccumulationRateProperties.PlotStyle.BARS_LEFT)
                    offset = (maxBandWidth - bandWidth) / 2.0f;
            }
            g.fillRect(x + offset, top + band.yAxisRange.getMin(), bandWidth, 
                    band.yAxisRange.getMax() - band.yAxisRange.getMin());
        }
    }
    
    /**
     * Draw accumulation rate text string next to each accum rate band
     * @param bands bands to get ranges and text from
     * @param g graphics to draw to
     * @param x x position panel has been drawn at
     * @param top top of panel
     * @param base base of panel
     * @param cp chart properties
     * @param maxBandWidth maximum drawing width of each band.
     */
     private void drawAccumRateText(List<AccumulationRateBand> bands,
            SBGraphics g, float x, float top, float base, ChartProperties cp, 
            float maxBandWidth)
     {
        g.setColor(cp.foreground);
        g.setFontSize(cp.getFontSize());
       
        for(AccumulationRateBand band : bands)
        {
            // The text baseline is put half a string height below the band's midpoint, so the text
            // appears vertically centred in the band.
            float textYPos = top + band.yAxisRange.getMin()
                    + (band.yAxisRange.getMax() - band.yAxisRange.getMin()) * 0.5f
                    + g.stringHeightSB() * 0.5f;
            float textXPos = x + maxBandWidth + TEXT_PADDING;
            if (props.getPlotStyle() == 
                    PanelAccumulationRateProperties.PlotStyle.SHADING)
            {
                float width = g.stringWidth(band.text);
                // With shading, bands fill the whole width, so the label is centred over the band
                // instead of placed to its right.
                textXPos = x + maxBandWidth * 0.5f - width * 0.5f;
            }
            
            // Labels whose lower half would pass the panel base are dropped rather than clipped.
            if (textYPos + g.stringHeightSB() / 2.0 < base)
                g.drawString(band.text, textXPos, textYPos);
        }
    }

    /**
     * Get the maximum accumulation rate to scale bands by
     * @param pairs LOC node pairs to scan (if auto max).
     * @return the accum rate, in same units as pairs, or 
     * converted to meters if needed.
     */
    private double getMaxAccumRate(List<LOCNodePair> pairs)
    {
        // The automatic maximum comes from data already in metres, so only a manual maximum needs
        // any unit conversion.
        if (props.useAutoAccumulationRate())
        {
            return findMaxAccumRate(pairs);
        }

        // otherwise we have a manual accum rate, 
        // just convert to m if needed
        double maxRate = props.getAccumRateMax();
        if (props.getAccumRateUnits() 
                == PanelAccumulationRateProperties.AccumRateUnits.FEET)
            maxRate = util.DepthUtils.convToM(maxRate, 
                    util.DepthUnits.F.getChar());
        // A manual maximum of zero makes every zero-rate band 0/0 = NaN and every positive band
        // clamp to 1.0 in buildRateBands.
        return maxRate;
    }

    /**
     * Find the highest accumulation rate in the specified LOCNodePairs.
     * @param pairs pairs to scan.
     * @return highest accum rate of the pairs, or 0.0 if none 
     * or no pairs have one. If there are infinite accum rates, returns 
     * INFINITE_RATE_MULTIPLIER x highest value to avoid refusing to draw chart.
     */
    private double findMaxAccumRate(List<LOCNodePair> pairs)
    {
        double maxRate = 0.0;
        boolean infPresent = false;
        for(LOCNodePair band : pairs)
        {
            double accumRate = band.getAccumRate();
            // Infinite rates are left out of the maximum, otherwise every finite band would scale
            // to zero.
            if (Double.isInfinite(accumRate))
                infPresent = true;
            else if (accumRate > maxRate)
                maxRate = accumRate;
        }
        // if an inifinite accum rate was found, but without a max 
        // accum rate specified, use INFINITE_RATE_MULTIPLIER greater than 
        // the highest val. so at least the chart is drawn.
        if (infPresent)
            maxRate *= INFINITE_RATE_MULTIPLIER;       
        return maxRate;
    }

    /**
     * Calculate maximum width of each accum rate band. If we're not using text
     * labels, or are using shading, bands get the whole panel width. If we are
     * using text, the width of the longest text is taken off, but bands keep
     * at least 25% of the panel width.
     * 
     * @param bands bands to scan for max text string width.
     * @param g Graphics context to calculate text lengths with. 
     * @param cp chart properties
     * @return maximum width of each accum rate band.
     */
    private float calculateMaxBandWidth(List<AccumulationRateBand> bands, 
            SBGraphics g, ChartProperties cp)
    {
        g.setFontSize(cp.getFontSize());

        // if we're not showing text, then band can be whole width of panel
        // (if we are using shading, bar band is entire panel width anyway).
        if (!props.showText() 
                || props.getPlotStyle() 
                        == PanelAccumulationRateProperties.PlotStyle.SHADING)
            return props.getWidth();
        
        // otherwise, need to calculate width of longest text
        
        float longestText = 0.0f;
        for(AccumulationRateBand band : bands)
        {
            float width = g.stringWidth(band.text);
            if (width > longestText)
                longestText = width;
        }
        
        // if panel width isn't being used for text, give it to bars.
        float maxBandWidth = props.getWidth() - longestText - 3.0f;
        // if text takes up more than 75% of panel width, reduce it
        // so bands have at least a 25% width
        if (maxBandWidth < MIN_BANDWIDTH_PORTION * props.getWidth())
            maxBandWidth = MIN_BANDWIDTH_PORTION * props.getWidth();
        
        return maxBandWidth;
    }

    /**
     * Build up list of accumulation bands from specified LOCNodePair list.
     * Takes into consideration which sub-block we're being drawn in, and 
     * skips any LOCNodePairs not present, and adjusts size of a LOCNodePair
     * if goes above/below block.
     * 
     * @param pairs node pairs that make up this LOC.
     * @param maxAccumRate max accum rate.
     * @param bp the BlockProperties that this panel is contained within.
     * @param cp ChartProperties used to get age format (Ga, Ma, etc.)
     * @return a list of accumulation rate bands.
     */
    private List<AccumulationRateBand> buildRateBands(List<LOCNodePair> pairs,
            double maxAccumRate, BlockProperties bp, ChartProperties cp)
    {
        List<AccumulationRateBand> bands = new ArrayList<AccumulationRateBand>();
        
        FloatRange blockYRange = getBlockYAxisRange(bp);
        FloatRange blockScaleRange = new FloatRange(bp.getMin(), bp.getMax());
        char units = block.getProp().getUnits();
        
        // loop through pairs build accum bands
        for(LOCNodePair pair : pairs)
        {
            FloatRange bandYRange;

            // skip if not on this sub-block
            if (!(bp instanceof SubBlockProperties) 
                    || bp.getScaleType() != BlockProperties.ScaleType.MD)
            {
                // convert to block y axis presentation of band start/finish
                // (as is before we've determined if visible for this subblock)
                float bandTop = block.scaleDepth((float)pair.getTopDepth(), true);
                float bandBase = block.scaleDepth((float)pair.getBaseDepth(), true);
                bandYRange = new FloatRange(bandTop, bandBase);
                // Pairs entirely outside the visible range make no band, so the band list can be
                // shorter than the pair list.
                if (!blockYRange.overlapsThisRange(bandYRange))
                    continue;
                // adjust to only show band if present on this subblock
                bandYRange = 
                        blockYRange.getOverlappingRange(bandYRange);
            }
            else
            {
                FloatRange pairDepthRange 
                        = new FloatRange((float)pair.getTopDepth(), 
                                (float)pair.getBaseDepth());
                if (!blockScaleRange.overlapsThisRange(pairDepthRange))
                    continue;
                pairDepthRange = blockScaleRange.getOverlappingRange(pairDepthRange);
                // convert to block y axis presentation of band start/finish 
                // (adjusted for block y range)
                float bandTop = block.scaleDepth(pairDepthRange.getMin(), true);
                float bandBase = block.scaleDepth(pairDepthRange.getMax(), true);
                bandYRange = new FloatRange(bandTop, bandBase);
            }
             
            // work out what percentage of max this band's accum rate represents.
            double accumRate = pair.getAccumRate();
            double percentage;
            // Infinite rates take this branch and draw at full width; the clamp also guards
            // against percentages above one from a manual maximum.
            if (accumRate > maxAccumRate)
                percentage = 1.0;
            else
                percentage = accumRate / maxAccumRate;
                
              
            String text = pair.getAccumRateString(units, cp.ageFormat);
            AccumulationRateBand band = new AccumulationRateBand(bandYRange,
                    percentage, text);
            bands.add(band);
        }
        return bands;
    }

    /**
     * Get the y axis range of this block, so we know if the top or base of this
     * section isn't part of the current block.
     * @param bp BlockProperties for this block.
     * @return the y axis range of this block.
     */
    private FloatRange getBlockYAxisRange(BlockProperties bp)
    {
        float blockTop, blockBase;
        
        // if this has an age scale then work out depths according to block's 
        // age adjustments
       if (bp.getScaleType() == BlockProperties.ScaleType.AGE)
       {
           blockTop = bp.scaleAge(bp.getMin());
           blockBase = bp.scaleAge(bp.getMax());
       }
       else
       {
           blockTop = block.scaleDepth(bp.getMin());
           blockBase = block.scaleDepth(bp.getMax());
       }
        
        return new FloatRange(blockTop, blockBase);
    }

    /**
     * Construct a list of LOCNodePairs that this block contains, either using
     * the real data in the database if available, or fixed example values if
     * there is no well.
     * @return list of LOCNodePairs that defines the properties of each branch
     * of the linear onset curve, or null if the well has no LOC.
     */
    private List<LOCNodePair> getNodePairs()
    {
        List<LOCNodePair> pairs = null;
        
        // if no well then build template location pairs
        if (block.getWell() == null)
            pairs = buildTemplateLocPairs();
        // otherwise we do have a well, get LOC if there is one.
        else if (getWellInterp() == null || getWellInterp().getLOC() == null)
            pairs = null;
        else
        {
            LOC loc = getWellInterp().getLOC();
            pairs = buildLOCNodePairList(loc);
        }
        
        return pairs;
    }

    /**
     * Construct a list of LOCNodepairs from the given LOC.
     * @param loc LOC to generate nodes from.
     * @return a list of nodes representing the specified LOC.
     */
    private List<LOCNodePair> buildLOCNodePairList(LOC loc)
    {
        List<LOCNodePair> pairs = new ArrayList<LOCNodePair>();
        LOCNode lastNode = null;
        for(LOCNode thisNode : loc.getNodes())
        {
            // ignore first node
            if (lastNode == null)
            {
                lastNode = thisNode;
                continue;
            }
            
            LOCNodePair band = new LOCNodePair(lastNode, thisNode);
            pairs.add(band);
            lastNode = thisNode;
        }   
        return pairs;
    }
    
    /**
     * Create a fixed set of LOC node pairs to use as example when
     * there is no actual data to draw.
     * @return a fixed example set of Linear Onset Curve node pairs.
     */
    private List<LOCNodePair> buildTemplateLocPairs()
    {
        List<LOCNodePair> list = new ArrayList<LOCNodePair>();
        // The ages rise with depth so every sample pair has a finite positive rate; for example 20
        // m over 39 age units.
        list.add(buildTemplatePair(0.0, 1.0, 20.0, 40));
        list.add(buildTemplatePair(20.0, 40, 30.0, 85));
        list.add(buildTemplatePair(30.0, 85, 50.0, 95));
        list.add(buildTemplatePair(50.0, 95, 60.0, 120));
        list.add(buildTemplatePair(60.0, 120, 100.0, 300));
        
        return list;
    }
    
    /**
     * Construct two LOCNode with supplied params and return 
     * them as a LOCNodePair.
     * @param topDepth top node depth
     * @param topAge top node age
     * @param baseDepth base node depth
     * @param baseAge base node age
     * @return the pair of the two constructed nodes.
     */
    private LOCNodePair buildTemplatePair(double topDepth, double topAge, 
            double baseDepth, double baseAge)
    {
        LOCNode top = new LOCNode(topDepth, topAge, 1);
        LOCNode base = new LOCNode(baseDepth, baseAge, 1);
        return new LOCNodePair(top, base);
    }

    /**
     * Get the well interp we're drawing accumulation 
     * rate for, or null if none.
     * @return the well interp we're drawing accumulation rate for, 
     * or null if none.
     */
    private WellInterp getWellInterp()
    {
        // if not a well, return null
        if (block instanceof ProjectBlock)
            return null;
        
        if (block.getWell() == null)
            return null;
        try
        {
            return block.getWell().getInterp(getInterpID(block));
        }
        catch (SBException e)
        {
            // A lookup failure is reported only on the console and is treated as no LOC, so the
            // panel draws empty instead of failing the chart.
            e.printStackTrace();
            return null;
        }   
    }

    /**
     * Get any tool tip to display.
     * @param x x position mouse is at
     * @param y y position mouse is at
     * @param cp parent ChartProperties for this panel.
     * @param bp parent BlockProperties for this panel.
     * @param zoom labelZoomRatio. ignored if chart non-linear depth/age scale.
     * @return tooltip for specified position, or null if no 
     * tooltip here for this panel.
     */
    @Override
    public String getTooltip(float x, float y, ChartProperties cp, 
            BlockProperties bp, float zoom)
    {
        // find out what depth the mouse is over
        float depth = block.getDepth(y, bp);
        char units = block.getProp().getUnits();
        
        // loop through LOC nodes to find the node pair this depth is between
        List<LOCNodePair> pairs = getNodePairs();
        if (pairs != null)
        {
            for(LOCNodePair pair : pairs)
            {
                // The top is exclusive and the base inclusive, so a depth exactly on a shared node
                // belongs to the shallower pair; a depth at the very top of the first pair gets no
                // tooltip.
                if (depth > pair.getTopDepth() && depth <= pair.getBaseDepth())
                {
                    return pair.getAccumRateString(units, cp.ageFormat);
                }
            }
        }
        
        // didn't find a tool tip
        return null;
    }

    
    /**
     * Return width of this panel.
     * @param bp parent block properties
     * @return the width.
     */
    @Override
    public float getWidth(BlockProperties bp)
    {
        return props.getWidth();
    }

    /**
     * Get any object that is at specified position.
     * Currently always returns null.
     * @param x x position mouse is at
     * @param y y position mouse is at
     * @param cp parent ChartProperties for this panel.
     * @param bp parent BlockProperties for this panel.
     * @param zoom labelZoomRatio. ignored if chart non-lineat depth/age scale.
     * @return the object for the specified position, or null if no object here
     */
    @Override
    public Object getObject(float x, float y, ChartProperties cp, 
            BlockProperties bp, float zoom)
    {
        return null;
    }

    /**
     * Get the caption for this panel.
     */
    @Override
    protected String getCaption()
    {
        return "Accumulation Rate";
    }

    @Override
    public PanelProperties getProperties()
    {
        return props;
    }

    @Override
    public ChartBlock getBlock()
    {
        return block;
    }

    
    /**
     * Class representing a single accum rate band within a well.
     */
    private class AccumulationRateBand
    {
        FloatRange yAxisRange;
        double percent;
        String text;
        
        /**
         * Create a new accum rate band
         * @param yAxisRange y axis range the band covers
         * @param percent fraction of the maximum accum rate
         * @param text label text for the band
         */
        public AccumulationRateBand(FloatRange yAxisRange, double percent, 
                String text)
        {
            this.yAxisRange = yAxisRange;
            this.percent = percent;
            this.text = text;
        }
    }

}
