/*
 * Shows one well, or a template preview with synthetic samples when there is no well, as a
 * vertical strip of panels whose y axis can be measured depth, TVD, two-way time, subsidence or
 * age. scaleDepth turns a measured depth into a y offset, and getDepth, convDepth and convToDepth
 * map back the other way. getDataSections calls setSubBlocks to split the depth range wherever the
 * TVD list or the age model reverses, and that fills the shared subBlockProperties list, which
 * draw, getWidth, getPanelData and the disconformity code all read afterwards. setData sends the
 * same [y, depth] sections to every panel and to setDataIntervals, so panels and background zones
 * break at the same places. The block also keeps biozone panels at one per scheme when their
 * scheme is inherited, reacts to changes in the observed WellInterp and Well, answers
 * correlation-line queries for a single well, and exports sample tables as HTML.
 */
package ixtenix.core;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.core.BlockProperties.ScaleType;
import ixtenix.core.Chart.Mode;
import ixtenix.correlation.Correlation;
import ixtenix.correlation.CorrelationLine;
import ixtenix.correlation.CorrelationType;
import ixtenix.correlation.EventLine;
import ixtenix.correlation.IGDUnitLine;
import ixtenix.correlation.SurfaceLine;
import ixtenix.listener.ChartEvent;
import ixtenix.listener.ChartUpdate;
import ixtenix.panel.ChartPanel;
import ixtenix.panel.PanelBiozones;
import ixtenix.panel.PanelEvents;
import ixtenix.panel.PanelEventsProperties;
import ixtenix.panel.PanelFactory;
import ixtenix.panel.PanelSQPicks;
import ixtenix.panel.PanelType;
import ixtenix.panel.PanelWellDepthAge;
import ixtenix.panel.PanelZones;
import ixtenix.panel.PanelZonesProperties;
import ixtenix.panel.SBPanel;
import ixtenix.panel.SBPanelHTML;
import ixtenix.util.DrawZone;

import model2_1.DataType;
import model2_1.IGDInterval;
import model2_1.IGDIntervalZone;
import model2_1.IGDIntervalZone.Boundary;
import model2_1.IGDIntervalZone.BoundaryType;
import model2_1.IGDScheme;
import model2_1.IGDUnit;
import model2_1.IGDUnitBase;
import model2_1.InterpHdr;
import model2_1.LOC;
import model2_1.LithBase;
import model2_1.Project;
import model2_1.SBdb;
import model2_1.SQPick;
import model2_1.Sample;
import model2_1.SampleLithologyUnit;
import model2_1.SampleType;
import model2_1.Smpdtl;
import model2_1.TVDList;
import model2_1.TVDepth;
import model2_1.TWTDepth;
import model2_1.Well;
import model2_1.WellEvent;
import model2_1.WellInterp;
import model2_1.api.Discipline;

import util.ColourUtils;
import util.DepthUtils;
import util.SB;
import util.SBException;
import util.exception.StackError;

/**
 * Implements PanelIsDefaultListener so that blocks without a template can swap in a new default
 * panel template through defaultTemplateChanged.
 */
public class WellBlock extends ChartBlock implements PanelIsDefaultListener
{

    private static final Logger LOGGER = Logger.getLogger(WellBlock.class.getName());
    public LinkedList<SBPanel> removedPanels = new LinkedList<SBPanel>();
    /**
     * Null means the block is not split. Otherwise it holds measured-depth ranges in order from
     * top to base, with normal true for sections where the scale grows with depth and false for
     * reversed sections. setSubBlocks fills it, getDataSections clears it for MD and subsidence
     * scales, and setWell(null) also clears it.
     */
    private LinkedList<SubBlockProperties> subBlockProperties = null;
    /**
     * Horizontal space between neighbouring sub-blocks. draw, getWidth, getPanelData,
     * drawPipeArrows and setDisconformityClip all add the same gap, so changing it in one place
     * moves every one of those layouts together.
     */
    final static float SUBBLOCK_GAP = 5f;
    /**
     * Set when checkBiozonePanels() removes and recreates biozone panels. bzPanelInit clears it
     * after it reloads their data.
     */
    private boolean needsBzPanelInit = false;

    /**
     * Builds a well block on the measured-depth scale using the well's own units. The depth range
     * is not set here, so the caller must set it before drawing.
     */
    public WellBlock(Well aWell, SBdb aDB) throws SQLException, SBException
    {
        super(aDB, null);
        setWell(aWell);
        prop = new BlockProperties(ScaleType.MD);
        prop.units = aWell.getWellUnits();
    }

    /**
     * A null well means a template preview, which uses synthetic samples. Passed-in properties
     * take priority. A template without them gets the fixed 0 to 100 range, and a real well gets
     * defaults worked out from its sample depths.
     */
    public WellBlock(SBdb aDB, BlockTemplate aTemplate, Well aWell, BlockProperties aProp) throws SQLException, SBException
    {
        super(aDB, aTemplate);
        if (aWell == null)
        {
            setTemplateSamples();
        } else
        {
            setWell(aWell);
        }

        if (aProp != null)
        {
            prop = aProp;
        } else if (aWell == null)
        {
            setTemplateProperties();
        } else
        {
            prop = new BlockProperties(ScaleType.MD);
            setDefaultProperties();
        }
        getHeight();
    }

    /**
     * Template-only block: no well and no properties, so the constructor above builds template
     * samples and template properties.
     */
    WellBlock(SBdb sbdb, BlockTemplate aTemplate) throws SQLException, SBException
    {
        this(sbdb, aTemplate, null, null);
    }
    /**
     * Fixed range and scale for template previews. The synthetic samples from setTemplateSamples
     * lie between 10 and 85, so all of them fall inside 0 to 100.
     */
    final static float TEMPLATE_MIN = 0;
    final static float TEMPLATE_MAX = 100f;
    final static float TEMPLATE_SCALE = 1000;

    /**
     * calcHeight runs last so that the height matches the min, max and scale set just before it.
     */
    private void setTemplateProperties()
    {
        prop = new BlockProperties(ScaleType.MD);
        prop.setMin(TEMPLATE_MIN);
        prop.setMax(TEMPLATE_MAX);
        prop.setScale(TEMPLATE_SCALE);
        prop.calcHeight();
    }

    /**
     * Properties are required here. When a well is given, its units overwrite whatever units aProp
     * carried.
     */
    public WellBlock(Well aWell, SBdb aDB, BlockProperties aProp) throws SQLException, SBException
    {
        super(aDB, null);
        if (aProp == null)
        {
            throw new IllegalArgumentException("Properties null in WellBlock constructor");
        } else
        {
            prop = aProp;
        }
        if (aWell != null)
        {
            setWell(aWell);
            prop.units = aWell.getWellUnits();
        }
    }

    /**
     * Joins the well name and the template name with "/". It gives just one of them when the other
     * is missing, and an empty string when both are missing.
     */
    @Override
    public String toString()
    {
        String s = "";
        if (getWell() != null)
        {
            s += getWell().toString();
        }
        if (getTemplate() != null)
        {
            if (!s.isEmpty())
            {
                s += "/";
            }
            s += getTemplate().getName();
        }
        return s;
    }

    /**
     * Needs a well. The scale is picked first from the span of sample depths, because
     * getDefaultDepthBounds needs that scale to round the top and base.
     */
    public final void setDefaultProperties() throws SBException, SQLException
    {
        setScale((float) getDefaultScale(getWell().getTopSampleDepth(), getWell().getBaseSampleDepth(), getWell().getWellUnits()));
        float[] depthBnds = getDefaultDepthBounds(getWell(), getScale());
        setTopDepth(depthBnds[0]);
        setBaseDepth(depthBnds[1]);
    }

    /**
     * A template block has no well to supply TVD data, so it returns a fixed range.
     */
    @Override
    public float[] getTVDLimits(Float aScaleMin, Float aScaleMax)
    {
        if (getWell() == null)
        {
            return new float[]
                    {
                19f, 85f
                    };
        }
        return super.getTVDLimits(aScaleMin, aScaleMax);
    }

    /**
     * Without a well there is no age model, so a fixed age range is returned.
     */
    @Override
    public float[] getAgeLimits(Float aScaleMin, Float aScaleMax)
    {
        if (getWell() == null)
        {
            return new float[]
                    {
                0f, 85f
                    };
        }
        return super.getAgeLimits(aScaleMin, aScaleMax);
    }

    /**
     * Well blocks are not tied to a project.
     */
    @Override
    public Project getProject()
    {
        return null;
    }

    @Override
    public void setProject(Project p) throws SQLException, SBException
    {
        // Only trips when assertions are enabled. Otherwise the call does nothing.
        assert (false);
    }

    /**
     * Draws the block at the given origin and returns the x just past its right edge. The first
     * part gets disconformity outlines, the second lays out panels either once or per sub-block,
     * and the last strokes outlines and labels on top of the panels.
     */
    @Override
    synchronized float draw(
            SBGraphics g,
            float xOrigin,
            float yOrigin,
            ChartProperties cp,
            Mode mode,
            EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines,
            Mode vMode)
    {
        if (prop.scaleType == ScaleType.AGE)
        {
            // In age scale the LOC for the current interp is loaded first, because every
            // depth-to-age conversion below reads it. A load failure is logged and drawing carries
            // on.
            try
            {
                WellInterp wI = getWell().getInterp(getInterpID());
                if (wI != null)
                {
                    wI.loadLOC(getWell().getWellID());
                }
            } catch (SBException | SQLException sbe)
            {
                LOGGER.log(Level.SEVERE, "Error getting interp in WellBlock.draw()" + sbe.getMessage(), sbe);
                System.out.println();
            }
        }

        LinkedList<GeneralPath> disconformities = null;
        LinkedList<DisconformityText> disconformityText = null;

        // In age scale setDisconformityClip builds the gap outlines and also installs a clip that
        // leaves out the gap boxes, so panels drawn afterwards leave them empty.
        if (prop.scaleType == ScaleType.AGE)
        {
            LinkedList[] discnfs = setDisconformityClip(g, xOrigin, yOrigin, cp, mode);
            if (discnfs != null)
            {
                disconformities = discnfs[0];
                disconformityText = discnfs[1];
            }
        } else if (cp.drawDisconformities)
        {
            disconformities = new LinkedList<>();
            disconformityText = new LinkedList<>();
            getDisconformityPaths(g, xOrigin, yOrigin, cp, mode, disconformities, disconformityText);
            if (disconformities.isEmpty())
            {
                disconformities = null;
            }
            if (disconformityText.isEmpty())
            {
                disconformityText = null;
            }
        }

        float x = xOrigin;
        LinkedList<SBPanel> pipers = new LinkedList<>();
        // Sub-block layout: panels that do not pipe are drawn once at full block height on the
        // left, and piped panels are repeated for each sub-block to the right of them.
        if (subBlockProperties != null && !subBlockProperties.isEmpty())
        {
            for (SBPanel panel : getPanels())
            {
                if (!panel.pipe())
                {
                    float nextX = panel.draw(g, x, yOrigin, cp, prop, mode, cLines);
                    panel.drawFrame(g, x, yOrigin, cp, this, panel.getTemplatedCaption(cp, prop), panel.getTemplatedSubCaption(cp));
                    panel.drawSubHeader(g, x, yOrigin, cp, prop);
                    x = nextX;
                } else
                {
                    pipers.add(panel);
                }
            }
            // With no piped panels there is nothing to repeat, so the block ends after the
            // non-piped panels.
            if (pipers.isEmpty())
            {
                return x;
            }
            int i = 0;
            Float lastBase = null;
            // Each sub-block gets its height and its top y from the scaled ends of its
            // measured-depth range. x keeps growing across sub-blocks.
            for (SubBlockProperties sbp : subBlockProperties)
            {
                float sbpY = yOrigin;
                if (prop.scaleType == ScaleType.AGE)
                {
                    // Ages at the two ends use opposite sides of any disconformity at those
                    // depths. The top offset is only skipped for the first sub-block when it
                    // starts at the scale top. For example, with a scale min of 10 Ma and a first
                    // sub-block starting at 12 Ma, it is shifted down by scaleAge(12).
                    float minAge = (float) getInterp().getLOC().getAge(sbp.getMin(), sbp.normal);
                    float maxAge = (float) getInterp().getLOC().getAge(sbp.getMax(), !sbp.normal);
                    sbp.setHeight(Math.abs(prop.scaleAge(maxAge) - prop.scaleAge(minAge)));
                    if (i > 0 || minAge > prop.getMin())
                    {
                        sbpY += prop.scaleAge(Math.min(minAge, maxAge));
                    }
                } else
                {
                    // The smaller scaled end is the top because a reversed sub-block has scaled
                    // min greater than scaled max. The first sub-block always starts at yOrigin.
                    float min = scaleDepth(sbp.getMin());
                    float max = scaleDepth(sbp.getMax());
                    sbp.setHeight(Math.abs(max - min));
                    if (i > 0)
                    {
                        sbpY += Math.min(min, max);
                    }
                }
                // panelXPos records each piped panel's left x. A panel skipped for lack of data
                // takes no width, so it shares its x with the next panel.
                float[] panelXPos = new float[pipers.size()];
                for (int j = 0; j < pipers.size(); j++)
                {
                    SBPanel panel = pipers.get(j);
                    panelXPos[j] = x;
                    if (cp.drawEmptyPanels || panel.hasData(prop))
                    {
                        panel.drawBackground(g, x, yOrigin, cp, sbp, mode);
                        x += panel.getWidth(prop);
                    }
                }
                // Each correlation set is copied and trimmed to points inside this sub-block's
                // depth range, so the shared cLines map stays whole for the next sub-block.
                for (CorrelationType cType : cLines.keySet())
                {
                    if (cLines.get(cType) == null)
                    {
                        continue;
                    }
                    HashSet<CorrelationPoint> lines = new HashSet<>(cLines.get(cType));
                    Iterator<CorrelationPoint> it = lines.iterator();
                    while (it.hasNext())
                    {
                        CorrelationPoint point = it.next();
                        if (point.measuredDepth < sbp.getMin() || point.measuredDepth > sbp.getMax())
                        {
                            it.remove();
                        }
                    }
                    if (lines.isEmpty())
                    {
                        continue;
                    }

                    // Lines are drawn in runs that end at the left edge of any panel that draws
                    // its own lines, or at x after the last panel. Example with pipers A, B, C
                    // where only B draws lines: one run goes from A's x to B's x, then the next
                    // starts at C and runs to x.
                    int start = 0;
                    if (!pipers.isEmpty())
                    {
                        for (int j = 0; j < pipers.size(); j++)
                        {
                            if (pipers.get(j).drawsLines(cType) || j == pipers.size() - 1)
                            {
                                drawCorrelationLines(g, panelXPos[start], pipers.get(j).drawsLines(cType) ? panelXPos[j] : x, yOrigin, cp, mode, lines);
                                start = j + 1;
                            }
                        }
                    }
                }
                // Two passes: every panel's content first, then every frame or outline, so no
                // frame is painted over by a neighbour's content.
                for (int k = 0; k < 2; k++)
                {
                    for (int j = 0; j < pipers.size(); j++)
                    {
                        SBPanel panel = pipers.get(j);
                        if (cp.drawEmptyPanels || panel.hasData(prop))
                        {
                            switch (k)
                            {
                                case 0:
                                    panel.draw(g, panelXPos[j], yOrigin, cp, sbp, mode, cLines);
                                    break;
                                case 1:
                                    // Only the first sub-block carries captions and sub-headers,
                                    // and only when the mode shows headers. Every other case gets
                                    // a plain outline at the sub-block's own y.
                                    if (i == 0 && mode != Mode.NO_HEADER)
                                    {
                                        panel.drawFrame(g, panelXPos[j], sbpY, cp, this, sbp, panel.getTemplatedCaption(cp, prop), panel.getTemplatedSubCaption(cp));
                                        panel.drawSubHeader(g, panelXPos[j], sbpY, cp, prop);
                                    } else
                                    {
                                        panel.drawOutline(g, panelXPos[j], sbpY, cp, sbp, mode);
                                    }
                                    break;
                            }
                        }
                    }
                }
                // From the second sub-block on, a connector links it to the one before. lastBase
                // holds the previous sub-block's bottom y.
                if (i > 0)
                {
                    drawPipeArrows(sbp, subBlockProperties.get(i - 1), cp, mode, g, x, sbpY, lastBase);
                }
                x += SUBBLOCK_GAP;
                lastBase = sbpY + sbp.getHeight();
                i++;
            }
        } else
        {
            // Not split, so the inherited panel layout draws everything once.
            x = drawPanels(g, x, yOrigin, cp, mode, cLines, vMode);
        }
        if (disconformities != null)
        {
            // The age-scale clip is removed first. Otherwise the outlines, which lie on the edges
            // of the gap boxes, would be clipped away.
            if (prop.scaleType == ScaleType.AGE)
            {
                g.clearClip();
            }
            g.setColor(cp.foreground);
            g.setStroke(0.8f);
            for (GeneralPath d : disconformities)
            {
                g.drawShape(d);
            }
        }
        if (disconformityText != null)
        {
            // Disconformity labels are drawn in bold panel font, centred in their boxes by
            // drawStringBox.
            g.setFont(cp.font, Font.BOLD, cp.getFontSizePanel());
            for (DisconformityText t : disconformityText)
            {
                g.drawStringBox(t.text, (float) t.area.getX(), (float) t.area.getY(), (float) t.area.getWidth(), (float) t.area.getHeight(), false);
            }
        }
        return x;
    }

    /**
     * Draws a connector and arrowhead from the previous sub-block to this one, but only when their
     * depth ranges meet within 0.1. x is the right edge of this sub-block's piped panels, so right
     * is the middle of this sub-block and left is the middle of the previous one.
     */
    private void drawPipeArrows(SubBlockProperties sbp, SubBlockProperties lastSBP, ChartProperties cp, Mode mode, SBGraphics g, float x, float y, float lastDrawHeight)
    {
        float[] arrowX, arrowY;
        // A zero piped width leaves nothing to connect.
        if (getSubBlockWidth(false, cp) <= 0)
        {
            return;
        }
        if (Math.abs(sbp.getMin() - lastSBP.getMax()) > 0.1)
        {
            return;
        }
        g.setStroke(0.2f);
        g.setColor(Color.BLACK);
        float left = x - getSubBlockWidth(false, cp) * 1.5f - SUBBLOCK_GAP;
        float right = x - getSubBlockWidth(false, cp) / 2f;
        // The arrowhead is a triangle 5 units wide and 3 tall, centred on right.
        arrowX = new float[]
                {
            right, right + 2.5f, right - 2.5f
                };
        // When the direction changes between normal and reversed, a U shape joins the two ends
        // that meet. After a normal sub-block it runs 10 below this sub-block's bottom with the
        // arrow pointing up. After a reversed one it runs 10 above its top with the arrow pointing
        // down.
        if (sbp.normal ^ lastSBP.normal)
        {
            float start, end;
            if (lastSBP.normal)
            {
                start = y + sbp.getHeight() + getPanelHeaderHeight(cp, mode);
                end = start + 10;
                arrowY = new float[]
                        {
                    start, start + 3, start + 3
                        };
            } else
            {
                start = y + getPanelHeaderHeight(cp, mode);
                end = start - 10;
                arrowY = new float[]
                        {
                    start, start - 3, start - 3
                        };
            }
            g.drawLine(left, start, left, end);
            g.drawLine(left, end, right, end);
            g.drawLine(right, end, right, start);
        } else
        {
            float start, end, start2, end2;
            start = lastDrawHeight + cp.getPanelHeaderHeight();
            end = start + 10;
            g.drawLine(left, start, left, end);
            g.drawLine(left, end, left + (right - left) / 2f, end);

            start2 = y + getPanelHeaderHeight(cp, mode) - 10;
            end2 = start2 + 10;

            g.drawLine(left + (right - left) / 2f, end, left + (right - left) / 2f, start2);
            g.drawLine(left + (right - left) / 2f, start2, right, start2);
            g.drawLine(right, start2, right, end2);

            arrowY = new float[]
                    {
                end2, end2 - 3, end2 - 3
                    };
        }
        g.fillPolygon(arrowX, arrowY, 3);
    }

    /**
     * Rebuilds subBlockProperties from the reversal intervals in the age model (AGE) or the TVD
     * list (TVD), and leaves it null for other scales or missing data. Each reversal [start, end]
     * in measured depth becomes a reversed sub-block, with normal sub-blocks filling the space
     * between. Example: top 1000, base 2000, reversal [1200, 1300] gives (1000-1200 normal),
     * (1200-1300 reversed), (1300-2000 normal).
     */
    private void setSubBlocks()
    {
        subBlockProperties = null;
        double[][] reversals;
        switch (prop.scaleType)
        {
            case AGE:
                if (getInterp() == null || getInterp().getLOC() == null)
                {
                    return;
                }
                reversals = getInterp().getLOC().getReversals();
                break;
            case TVD:
                if (getTVDList() == null)
                {
                    return;
                }
                reversals = getTVDList().getReversals();
                break;
            default:
                return;
        }

        if (reversals != null)
        {
            subBlockProperties = new LinkedList<>();
            float top = getTopDepth();
            float base = getBaseDepth();
            for (double[] rev : reversals)
            {
                // Reversals wholly above the top or below the base are skipped. Pieces under 0.01
                // thick are not added.
                if (rev[1] < top)
                {
                    continue;
                }
                if (rev[0] > base)
                {
                    continue;
                }
                if (Math.abs(top - rev[0]) > 0.01)
                {
                    subBlockProperties.add(new SubBlockProperties(top, (float) rev[0], true));
                }
                if (Math.abs(rev[0] - rev[1]) > 0.01)
                {
                    subBlockProperties.add(new SubBlockProperties((float) rev[0], (float) rev[1], false));
                }
                top = (float) rev[1];
            }
            // The normal tail after the last reversal, unless it is thinner than 0.001.
            if (Math.abs(top - base) > 0.001)
            {
                subBlockProperties.add(new SubBlockProperties(top, base, true));
            }
            LinkedList<SubBlockProperties> newProp = new LinkedList<>();
            for (SubBlockProperties sbp : subBlockProperties)
            {
                // For a reversed sub-block the scale grows upward, so its scale maximum comes from
                // its minimum depth, and the reverse holds for its scale minimum.
                float convMax = sbp.normal ? convDepth(sbp.getMax()) : convDepth(sbp.getMin());
                float convMin = sbp.normal ? convDepth(sbp.getMin()) : convDepth(sbp.getMax());
                // Sub-blocks entirely above the scale top are dropped. The first one that starts
                // below the scale bottom ends the loop, dropping it and all later ones.
                if (convMax < prop.getMin())
                {
                    continue;
                }
                if (convMin > prop.getMax())
                {
                    break;
                }
                // Sub-blocks that cross the scale limits are trimmed. convToDepth searches only
                // inside that sub-block's range, and whether min or max moves depends on its
                // normal flag.
                if (convMin < prop.getMin())
                {
                    if (sbp.normal)
                    {
                        sbp.setMin(convToDepth(prop.getMin(), sbp));
                    } else
                    {
                        sbp.setMax(convToDepth(prop.getMin(), sbp));
                    }
                }
                if (convMax > prop.getMax())
                {
                    if (sbp.normal)
                    {
                        sbp.setMax(convToDepth(prop.getMax(), sbp));
                    } else
                    {
                        sbp.setMin(convToDepth(prop.getMax(), sbp));
                    }
                }
                if (sbp.getMin() > sbp.getMax())
                {
                    System.out.println("WARNING FOR: " + getWell() + " min is " + sbp.getMin() + " max is " + sbp.getMax());
                }
                newProp.add(sbp);
            }
            subBlockProperties = newProp;
        } else
        {
            subBlockProperties = null;
        }
    }

    /**
     * A label and the box it is centred in.
     */
    private static class DisconformityText
    {

        String text;
        Rectangle2D area;
    }

    /**
     * return array of two objects. 0 = list of paths 1 = list of Disconf text boxes
     */
    private LinkedList[] setDisconformityClip(SBGraphics g, float xOrigin, float yOrigin, ChartProperties cp, Mode mode)
    {
        // Without an age model there is nothing to draw and no clip is set, and the caller then
        // skips disconformities.
        if (getInterp() == null || getInterp().getLOC() == null)
        {
            return null;
        }
        assert (prop.scaleType == ScaleType.AGE);

        LinkedList<GeneralPath> disconformities = null;
        LinkedList<DisconformityText> disconformityText = null;
        // Each disconformity has a depth and an age gap d[0]..d[1]. Gaps wholly outside the
        // scale's age range are skipped.
        LOC.Disconformity[] discnfs = getInterp().getLOC().getDisconformities();
        if (discnfs != null)
        {
            disconformities = new LinkedList<>();
            disconformityText = new LinkedList<>();

            try
            {
                // The default left edge sits one unit left of the block so outlines cover the
                // border.
                float x1 = xOrigin - 1;
                GeneralPath path = null;

                for (LOC.Disconformity u : discnfs)
                {
                    double[] d = u.getAges();
                    if (d[1] < prop.getMin())
                    {
                        continue;
                    }
                    if (d[0] > prop.getMax())
                    {
                        continue;
                    }
                    float uDepth = (float) u.getDepth();

                    boolean foundSubBlock = true;
                    // When split, the disconformity belongs to the sub-block with the same normal
                    // flag whose range holds its depth, and x1 moves to that sub-block's left
                    // edge. Example: i = 2, width 40, gap 5 gives xOrigin + 89.
                    if (subBlockProperties != null && !subBlockProperties.isEmpty())
                    {
                        foundSubBlock = false;
                        for (int i = 0; i < subBlockProperties.size(); i++)
                        {
                            SubBlockProperties sbp = subBlockProperties.get(i);
                            if (sbp.normal != u.getNormal())
                            {
                                continue;
                            }
                            if (uDepth < sbp.getMin())
                            {
                                continue;
                            }
                            if (uDepth > sbp.getMax())
                            {
                                continue;
                            }
                            x1 = xOrigin + i * getSubBlockWidth(false, cp) + i * SUBBLOCK_GAP - 1;
                            foundSubBlock = true;
                            break;
                        }
                    }

                    // No sub-block holds the depth, so the gap lies on the boundary between two
                    // sub-blocks. Two half-lines are drawn instead of a box: one across the
                    // sub-block whose max matches the depth, and one across the next sub-block.
                    if (!foundSubBlock)
                    {

                        for (int i = 0; i < subBlockProperties.size(); i++)
                        {
                            if (Math.abs(uDepth - subBlockProperties.get(i).getMax()) < 0.1)
                            {
                                x1 += i * getSubBlockWidth(false, cp) + i * SUBBLOCK_GAP - 1;
                                break;
                            }
                        }
                        float x2 = x1 + getSubBlockWidth(false, cp) + 2;
                        float x3 = x2 + SUBBLOCK_GAP - 2;
                        float x4 = x3 + getSubBlockWidth(false, cp) + 2;
                        float y1, y2;
                        // For normal direction the younger age goes with the left sub-block. In
                        // reversed direction the ages are swapped.
                        if (u.getNormal())
                        {
                            y1 = prop.scaleAge((float) d[0]) + yOrigin + getPanelHeaderHeight(cp, mode);
                            y2 = prop.scaleAge((float) d[1]) + yOrigin + getPanelHeaderHeight(cp, mode);
                        } else
                        {
                            y2 = prop.scaleAge((float) d[0]) + yOrigin + getPanelHeaderHeight(cp, mode);
                            y1 = prop.scaleAge((float) d[1]) + yOrigin + getPanelHeaderHeight(cp, mode);
                        }

                        GeneralPath p = SBGraphics.createGeneralPath(x1, y1);
                        if (IGDIntervalZone.isUnconformableBnd(u.getBnd()))
                        {
                            g.appendUnconf(p, x1, x2, y1, false, true, true, false);
                        } else
                        {
                            SBGraphics.appendLine(p, x2, y1);
                        }
                        disconformities.add(p);
                        p = SBGraphics.createGeneralPath(x4, y2);
                        if (IGDIntervalZone.isUnconformableBnd(u.getBnd()))
                        {
                            g.appendUnconf(p, x4, x3, y2, false, true, true, false);
                        } else
                        {
                            SBGraphics.appendLine(p, x3, y2);
                        }
                        disconformities.add(p);
                    } else
                    {

                        // Found within a sub-block: a box spans the gap's ages, with its top held
                        // to the scale top. path gathers every box for the clip, and p holds each
                        // edge for the outline.
                        float x2 = x1 + getSubBlockWidth(true, cp) + 2;
                        float y1 = prop.scaleAge((float) Math.max(d[0], prop.getMin())) + yOrigin + getPanelHeaderHeight(cp, mode);
                        float y2 = prop.scaleAge((float) d[1]) + yOrigin + getPanelHeaderHeight(cp, mode);
                        if (path == null)
                        {
                            path = SBGraphics.createGeneralPath(x1, y1);
                        } else
                        {
                            SBGraphics.appendMove(path, x1, y1);
                        }
                        GeneralPath p;
                        p = SBGraphics.createGeneralPath(x1, y1);
                        // The top edge is wavy only for an unconformable boundary that starts
                        // inside the scale range, and straight when it was held to the scale top.
                        // The bottom edge follows the boundary type alone.
                        if (IGDIntervalZone.isUnconformableBnd(u.getBnd()) && !(d[0] < prop.getMin()))
                        {
                            SBGraphics.appendLine(path, x2, y1);
                            g.appendUnconf(p, x1, x2, y1, false, true, true, false);

                        } else
                        {
                            SBGraphics.appendLine(path, x2, y1);
                            SBGraphics.appendLine(p, x2, y1);
                        }

                        disconformities.add(p);
                        SBGraphics.appendLine(path, x2, y2);
                        p = SBGraphics.createGeneralPath(x2, y2);
                        if (IGDIntervalZone.isUnconformableBnd(u.getBnd()))
                        {
                            SBGraphics.appendLine(path, x1, y2);
                            g.appendUnconf(p, x2, x1, y2, false, true, true, false);
                        } else
                        {
                            SBGraphics.appendLine(path, x1, y2);
                            SBGraphics.appendLine(p, x1, y2);
                        }
                        disconformities.add(p);
                        SBGraphics.appendLine(path, x1, y1);
                        // Label text is the gap length in Ma when durations are enabled, with "? "
                        // in front for boundary code 5. The box is the gap rectangle.
                        if (cp.drawDisconfDuration || u.getBnd() == 5)
                        {
                            DisconformityText dt = new DisconformityText();
                            double length = Math.abs(d[0] - d[1]);
                            dt.text = (u.getBnd() == 5 ? "? " : "") + 
                                    (cp.drawDisconfDuration ? SB.round(length, 2) + " Ma" : "");
                            dt.area = new Rectangle2D.Float(x1, y1, x2 - x1, y2 - y1);
                            disconformityText.add(dt);
                        }
                    }
                }
                // The clip is the visible rectangle, or the block's own bounds plus a small
                // margin, minus all gap boxes, so panels drawn next leave the gaps blank.
                if (path != null)
                {
                    Area unconfArea = new Area(path);
                    Area outside;
                    if (g.visibleRect != null)
                    {
                        outside = new Area(g.visibleRect);
                    } else
                    {
                        outside = new Area(g.createRect(xOrigin - 1, yOrigin - 1, getWidth(cp) + 3, getHeight() + getPanelHeaderHeight(cp, mode) + 2));
                    }
                    outside.subtract(unconfArea);
                    g.setClip(outside);
                }
            } catch (Exception e)
            {
                StackError.showStackError("Error setting unconformities", e);
            }
        }
        // Both entries are null when the age model has no disconformities.
        return new LinkedList[]
        {
            disconformities, disconformityText
        };
    }

    /**
     * Adds one line per disconformity across the whole block width at its scaled depth, for depth
     * scales. The line is wavy when the boundary is unconformable, and a "?" box sits above
     * questionable ones.
     */
    private void getDisconformityPaths(SBGraphics g, float xOrigin, float yOrigin, ChartProperties cp, Mode mode, List<GeneralPath> disconformities, List<DisconformityText> disconformityText)
    {
        if (prop.scaleType == ScaleType.AGE)
        {
            return;
        }
        // A split block with an empty sub-block list draws nothing. A null list still goes ahead.
        if (subBlockProperties != null && subBlockProperties.isEmpty())
        {
            return;
        }
        if (getInterp() == null || getInterp().getLOC() == null)
        {
            return;
        }
        LOC.Disconformity[] discnfs = getInterp().getLOC().getDisconformities();
        if (discnfs != null)
        {
            float x1 = xOrigin - 1;
            float x2 = xOrigin + getWidth(cp) + 1;

            try
            {
                for (LOC.Disconformity u : discnfs)
                {
                    // Only disconformities inside the block's measured-depth limits are drawn.
                    float md = (float) u.getDepth();
                    if (md < getMDLimit(true))
                    {
                        continue;
                    }
                    if (md > getMDLimit(false))
                    {
                        continue;
                    }
                    // y includes the panel header height, matching where panel content starts.
                    float ypos = scaleDepth(md) + yOrigin + getPanelHeaderHeight(cp, mode);
                    GeneralPath p = SBGraphics.createGeneralPath(x1, ypos);
                    if (IGDIntervalZone.isUnconformableBnd(u.getBnd()))
                    {
                        g.appendUnconf(p, x1, x2, ypos, u.getBnd() == 5, true, true, true);
                    } else
                    {
                        SBGraphics.appendLine(p, x2, ypos);
                    }
                    disconformities.add(p);
                    if (IGDIntervalZone.isQuestionableBnd(u.getBnd()))
                    {
                        DisconformityText t = new DisconformityText();

                        // The "?" box is one and a half panel font sizes tall and sits just above
                        // the line.
                        final float textRectHeight = cp.getFontSizePanel() * 1.5f;
                        t.text = "?";
                        t.area = new Rectangle2D.Float(x1, ypos - textRectHeight, x2 - x1, textRectHeight);
                        disconformityText.add(t);
                    }
                }
            } catch (RuntimeException re)
            {
                re.printStackTrace();
            }
        }
    }

    /**
     * Return array of double arrays full of delineators for data values if multiple sub blocks or disconformities. Called from setData
     *
     * @return array of [scaled position, depth] pairs, or null
     */
    private double[][] getDataSections()
    {
        // MD and subsidence scales, blocks without a well, and multi-well blocks get no sections,
        // and any sub-blocks are cleared as well.
        if ((prop.scaleType == ScaleType.MD)
                || (prop.scaleType == ScaleType.SUBSIDENCE)
                || getWell() == null
                || getWells().size() != 1)
        {
            subBlockProperties = null;
            return null;
        }

        // Sub-blocks are rebuilt first so that sections and later drawing use the same split.
        setSubBlocks();
        LOC.Disconformity[] discnfs = null;
        if (prop.scaleType == ScaleType.AGE)
        {
            // In AGE scale a missing interp or LOC returns early, before any sections are built.
            if (getInterp() == null || getInterp().getLOC() == null)
            {
                return null;
            }
            discnfs = getInterp().getLOC().getDisconformities();
        }
        // Sections are only needed when the block is split or has disconformities. Without
        // sub-blocks, one normal sub-block covering top to base stands in so disconformities can
        // still split it.
        if ((subBlockProperties != null && !subBlockProperties.isEmpty()) || discnfs != null)
        {
            LinkedList<SubBlockProperties> sbp = subBlockProperties;
            if (sbp == null || sbp.isEmpty())
            {

                sbp = new LinkedList<>();
                sbp.add(new SubBlockProperties(getTopDepth(), getBaseDepth(), true));
            }
            LinkedList<double[]> seg = new LinkedList<>();
            // Each entry is a [scaled y, measured depth] pair. The first sub-block adds its top,
            // and in AGE scale a later normal sub-block following a normal one also adds its top.
            // Every sub-block adds its base, so outside AGE neighbouring sub-blocks share the
            // base-to-top boundary.
            for (int j = 0; j < sbp.size(); j++)
            {
                SubBlockProperties p = sbp.get(j);
                if (j == 0)
                {
                    if (prop.scaleType == ScaleType.AGE)
                    {
                        seg.add(new double[]
                                {
                            prop.scaleAge((float) getInterp().getLOC().getAge(p.getMin(), !p.normal)), p.getMin(),
                                });
                    } else
                    {
                        seg.add(new double[]
                                {
                            scaleDepth(p.getMin()), p.getMin()
                                });
                    }
                } else if ((prop.scaleType == ScaleType.AGE && p.normal && sbp.get(j - 1).normal))
                {
                    seg.add(new double[]
                            {
                        prop.scaleAge((float) getInterp().getLOC().getAge(p.getMin(), p.normal)), p.getMin(),
                            });
                }

                // A disconformity adds two entries at the same depth, one for each age, so y jumps
                // while depth stays put. Example: normal, depth 1500, ages 20 and 23 gives
                // [scaleAge(20), 1500] and [scaleAge(23), 1500]. Reversed ones list the older age
                // first.
                if (discnfs != null)
                {
                    for (LOC.Disconformity u : discnfs)
                    {
                        if (u.getNormal() != p.normal)
                        {
                            continue;
                        }
                        // Only disconformities with the same direction as the sub-block count, and
                        // the scan ends at the first one deeper than its base.
                        if (u.getDepth() > p.getMax())
                        {
                            break;
                        }
                        if (u.getDepth() < p.getMin())
                        {
                            continue;
                        }
                        if (u.getDepth() > p.getMax())
                        {
                            continue;
                        }
                        if (u.getNormal())
                        {
                            seg.add(new double[]
                                    {
                                prop.scaleAge((float) u.getAges()[0]), u.getDepth()
                                    });
                            seg.add(new double[]
                            {
                                prop.scaleAge((float) u.getAges()[1]), u.getDepth()
                            });
                        } else
                        {
                            seg.add(new double[]
                                    {
                                prop.scaleAge((float) u.getAges()[1]), u.getDepth()
                                    });
                            seg.add(new double[]
                            {
                                prop.scaleAge((float) u.getAges()[0]), u.getDepth()
                            });
                        }
                    }
                }

                // Closing entry at the sub-block's base. In AGE scale it uses the age on the
                // opposite side from the one used for the top entry.
                if (prop.scaleType == ScaleType.AGE)
                {
                    seg.add(new double[]
                            {
                        prop.scaleAge((float) getInterp().getLOC().getAge(p.getMax(), !p.normal)), p.getMax(),
                            });
                } else
                {
                    seg.add(new double[]
                            {
                        scaleDepth(p.getMax()), p.getMax()
                            });
                }
            }
            // The list is copied into an array in order, which runs top to base within each
            // sub-block.
            double[][] rtn = new double[seg.size()][];
            for (int i = 0; i < seg.size(); i++)
            {
                rtn[i] = seg.get(i);
            }
            return rtn;
        } else
        {
            return null;
        }
    }

    @Override
    synchronized void setData(ChartProperties cp) throws SBException, SQLException, IOException
    {

        if (getWell() != null)
        {
            for (SBPanel panel : getPanels())
            {
                if (panel instanceof PanelBiozones)
                {
                    break;
                }
            }
        }
        // Sections are computed once so every panel and the background intervals split at the same
        // y values.
        double[][] sections = getDataSections();
        for (SBPanel panel : getPanels())
        {
            panel.setData(cp, sections);
        }
        setDataIntervals(cp, sections);

    }

    @Override
    public void setData(ChartEvent e, ChartUpdate update) throws SBException, SQLException, IOException
    {
        // Interval-only events refresh just the background zones, using the sections that
        // prepareData stored in the update.
        if (e.getArg() == IGDInterval.class)
        {
            setDataIntervals(update.getChartProperties(), update.getDataSections());
            return;
        }

        super.setData(e, update);
        setDataIntervals(update.getChartProperties(), update.getDataSections());
    }

    /**
     * Recomputes the sections itself, which also rebuilds the sub-blocks.
     */
    synchronized void setDataIntervals(ChartProperties cp) throws SQLException, SBException
    {
        setDataIntervals(cp, getDataSections());
    }

    /**
     * With blocksOnly the width of all panels is summed, otherwise only piped panels. A panel
     * counts when it is shown (drawEmptyPanels, data, or overplots on it) and is not an overlay
     * itself. The second of two counted blank panels in a row is skipped when
     * hideAdjacentBlankPanels is set, and so is anything under 1 wide. Example: 30, blank 10,
     * blank 10, 40 with hiding gives 80.
     */
    private float getSubBlockWidth(boolean blocksOnly, ChartProperties cp)
    {
        float totalWidth = 0;
        SBPanel lastPanel = null;
        for (SBPanel panel : getPanels())
        {
            if (!blocksOnly && !panel.pipe())
            {
                continue;
            }
            List<SBPanel> op = panel.getOverplotPanels(cp);
            if ((cp.drawEmptyPanels || panel.hasData(prop) || !op.isEmpty()) && !panel.isOverplot()
                    && !(cp.hideAdjacentBlankPanels
                    && panel.getPanelType() == PanelType.BLANK
                    && lastPanel != null
                    && lastPanel.getPanelType() == PanelType.BLANK))
            {
                float width = panel.getWidth(prop);
                if (width < 1)
                {
                    continue;
                }
                totalWidth += width;
                lastPanel = panel;
            }
        }
        // A blank panel that ends up last among the counted panels is taken off again, so no blank
        // space trails the block.
        if (lastPanel != null && lastPanel.getPanelType() == PanelType.BLANK)
        {
            totalWidth -= lastPanel.getWidth(prop);

        }
        return totalWidth;
    }

    @Override
    public float getWidth(ChartProperties cp)
    {

        // Not split, or no piped panels: the plain sum. Otherwise piped width times the number of
        // sub-blocks, plus the gaps, plus the non-piped panels. Example: piped 50, 3 sub-blocks,
        // non-piped 20 gives 150 + 10 + 20 = 180.
        float width = getSubBlockWidth(true, cp);
        if (subBlockProperties != null && getNPipers() > 0)
        {
            width = getSubBlockWidth(false, cp) * subBlockProperties.size() + SUBBLOCK_GAP * (subBlockProperties.size() - 1);
            for (SBPanel p : getPanels())
            {
                if (!p.pipe())
                {
                    width += p.getWidth(prop);
                }
            }
        }
        return width;
    }

    private int getNPipers()
    {
        int pipers = 0;
        for (SBPanel p : getPanels())
        {
            if (p.pipe())
            {
                pipers++;
            }
        }
        return pipers;

    }

    /**
     * Create data section for updating
     *
     * @param update
     */
    @Override
    public void prepareData(ChartUpdate update)
    {
        // Storing the sections in the update lets setData(ChartEvent, ChartUpdate) reuse them
        // without computing them again.
        update.setDataSections(getDataSections());
    }

    /**
     * Shortcuts into the full scaleDepth: minPreferred defaults to true, and the well defaults to
     * the block's own well.
     */
    public float scaleDepth(float depth)
    {
        return scaleDepth(depth, true);
    }

    public float scaleDepth(float aDepth, Well well)
    {
        return scaleDepth(aDepth, true, well);
    }

    public float scaleDepth(float aDepth, boolean minPreferred)
    {
        return scaleDepth(aDepth, minPreferred, this.getWell());
    }

    /**
     * Converts a measured depth to a y offset in the block. AGE returns 0 when there is no age
     * model. TVD and TWT convert through the well's lists, and MD passes straight to
     * prop.scaleDepth. A SQL failure is printed and the unconverted depth is scaled instead.
     */
    float scaleDepth(float aDepth, boolean minPreferred, Well well)
    {
        float depth = aDepth;

        switch (prop.scaleType)
        {
            case AGE:
                if (getInterp(well) == null || getInterp(well).getLOC() == null)
                {
                    return 0;
                }
                // minPreferred picks between the two ages a LOC can give at one depth, for example
                // at a disconformity. Correlation points at a unit TOP pass false so they sit on
                // the younger side.
                float age = (float) getInterp(well).getLOC().getAge(depth, minPreferred);
                return prop.scaleAge(age);
            case TVD:
                try
                {
                    if (well != null)
                    {
                        if (well.getTVDlist(false) != null)
                        {
                            depth = well.getTVDlist(false).getTVDwithExtrapolation(depth).getTVDepth().floatValue();
                        }
                    }
                } catch (SQLException sql)
                {
                    sql.printStackTrace();
                }
                break;
            // Subsidence works in TVD and then shifts down so the age model's deepest point, as
            // TVD, lines up with the scale max. Example: scale max 3000, deepest LOC TVD 2500, TVD
            // 1000 gives 1500 before scaling.
            case SUBSIDENCE:
                try
                {
                    if (well != null)
                    {
                        if (well.getTVDlist(false) != null)
                        {
                            depth = well.getTVDlist(false).getTVDwithExtrapolation(depth).getTVDepth().floatValue();
                        }
                    }
                    if (getInterp(well) != null)
                    {
                        LOC loc = getInterp(well).getLOC();
                        if (loc != null)
                        {
                            float maxLOCDepth = (float) loc.getMaxDepth();
                            TVDList tvdList = well.getTVDlist(false);
                            if (tvdList != null)
                            {
                                Double depthAsTVD = tvdList.getTVDwithExtrapolation(maxLOCDepth).getTVDepth();
                                if (depthAsTVD != null)
                                {
                                    maxLOCDepth = depthAsTVD.floatValue();
                                }
                            }
                            if (prop.getMax() > maxLOCDepth)
                            {
                                float shift = prop.getMax() - maxLOCDepth;
                                depth += shift;
                            }
                        }
                    }
                } catch (SQLException sql)
                {
                    sql.printStackTrace();
                }
                break;
            case TWT:
                try
                {
                    if (well != null)
                    {
                        if (well.getTWTlist() != null)
                        {
                            depth = (float) well.getTWTlist().getTWT(depth).getTWT();
                        }
                    }
                } catch (SQLException sql)
                {
                    sql.printStackTrace();
                }
        }
        return prop.scaleDepth(depth);
    }

    /**
     * The value is already in scale units, so no well conversion is applied.
     */
    public float scaleTVD(double depth)
    {
        return prop.scaleDepth((float) depth);
    }

    public float getDepth(float yPos)
    {
        return getDepth(yPos, null);
    }

    /**
     * Inverse of scaleDepth: y back to measured depth. With a sub-block given, AGE and TVD lookups
     * only search that sub-block's depth range, because within reversed sections one age or TVD
     * maps to several depths. Outside those cases the plain scale depth is used, with NaN reported
     * as -1.
     */
    public float getDepth(float yPos, BlockProperties sbp)
    {
        if (prop.scaleType == ScaleType.AGE)
        {
            if (!(sbp instanceof SubBlockProperties))
            {
                sbp = null;
            }
            float age = prop.getAge(yPos);
            return (float) getInterp().getLOC().getDepth(age, sbp != null ? Double.valueOf(sbp.getMin()) : null, sbp != null ? Double.valueOf(sbp.getMax()) : null, true);
        } else if (prop.scaleType == ScaleType.TVD)
        {
            if (sbp instanceof SubBlockProperties && getTVDList() != null)
            {
                TVDepth depth = getTVDList().getDepth(prop.getDepth(yPos), true, new Double(sbp.getMin()), new Double(sbp.getMax()));
                if (depth != null)
                {
                    return (float) depth.getDDepth();
                }
            }
        }
        float depth = prop.getDepth(yPos);
        return Float.isNaN(depth) ? -1 : depth;
    }

    /**
     * Converts a bracket size on the chart into a depth interval at the given depth.
     *
     * @param bracketBase bracket size on the chart
     * @param mag zoom factor
     * @param inputDepth depth the bracket applies to
     * @return bracket size in depth units
     */
    public float getBracket(float bracketBase, float mag, float inputDepth)
    {
        Float scale = null;
        // Age scale: the scale at this depth's age when there are several scale sections,
        // otherwise the longest section's scale. base / scale / mag gives a span in Ma, which the
        // sedimentation rate at the depth turns into depth units.
        if (prop.scaleType == ScaleType.AGE)
        {
            if (prop.getnScaleSections() > 1)
            {
                scale = prop.getScale(getAge(inputDepth, true));
            }
            if (scale == null)
            {
                scale = prop.getScale(prop.getLongestSection());
            }
            float ma = bracketBase / scale / mag;
            return ma * (float) Math.abs(getInterp().getLOC().getSedimentationRate(inputDepth));
        }
        
        // Depth scales: the scale at the depth, or the longest section's scale when there is none.
        // Example: base 5, scale 1000, mag 2 gives 2.5.
        scale = prop.getScale(inputDepth);
        
        return bracketBase * (scale != null ? scale : prop.getScale(prop.getLongestSection())) / 1000f / mag;
    }

    @Override
    synchronized ChartPanel getPanel(float xPos, float yPos, ChartProperties cp)
    {
        // Hit-test through getPanelData, keeping just the panel.
        PanelData panelData = getPanelData(xPos, yPos, cp);
        if (panelData != null)
        {
            return panelData.panel;
        } else
        {
            return null;
        }
    }

    @Override
    Point2D.Float getPanelOrigin(SBPanel panel, float xPos, float yPos, Mode mode, float clickedX, ChartProperties cp)
    {
        // clickedX - xPos makes the click relative to the block. An origin is returned only when
        // that hit lands on the given panel.
        PanelData panelData = getPanelData(clickedX - xPos, yPos, cp);
        if (panelData != null && panelData.panel == panel)
        {
            return new Point2D.Float(xPos + panelData.xOrigin, yPos);
        } else
        {
            return null;
        }
    }

    /**
     * Result of a hit-test: the panel, its sub-block (null when not split) and its left x relative
     * to the block.
     */
    private static class PanelData
    {

        final SBPanel panel;
        final SubBlockProperties sbp;
        final float xOrigin;

        PanelData(SBPanel panel, SubBlockProperties sbp, float xOrigin)
        {
            this.panel = panel;
            this.sbp = sbp;
            this.xOrigin = xOrigin;
        }
    }

    @Override
    Object getObject(float xPos, float yPos, ChartProperties cp, float zoom)
    {
        PanelData panelData = getPanelData(xPos, yPos, cp);
        if (panelData != null)
        {
            // x is moved into the panel's own frame. The sub-block's properties are passed when
            // there is one, so the panel reads y within that range.
            return panelData.panel.getObject(xPos - panelData.xOrigin, yPos, cp, panelData.sbp != null ? panelData.sbp : prop, zoom);
        } else
        {
            return null;
        }
    }

    @Override
    String getTooltip(float xPos, float yPos, ChartProperties cp, float zoom)
    {
        PanelData panelData = getPanelData(xPos, yPos, cp);
        if (panelData != null)
        {
            // Same lookup and offsets as getObject, but asks for the tooltip.
            return panelData.panel.getTooltip(xPos - panelData.xOrigin, yPos, cp, panelData.sbp != null ? panelData.sbp : prop, zoom);
        } else
        {
            return null;
        }
    }

    /**
     * Finds the panel under a block-relative x. With more than one sub-block it first steps across
     * sub-block widths: the first is all panels wide, the rest only piped width, and a click in a
     * gap returns null. Example: first 120, piped 50, gap 5, x = 130 lands in sub-block 1 at xLeft
     * 125.
     */
    private PanelData getPanelData(float xPos, float yPos, ChartProperties cp)
    {
        float xLeft = 0;
        SubBlockProperties sbp = null;
        if (subBlockProperties != null && subBlockProperties.size() > 1)
        {
            int n = 0;
            while (xPos > xLeft + getSubBlockWidth(n == 0, cp))
            {
                xLeft += getSubBlockWidth(n == 0, cp);
                if (xPos < (xLeft + SUBBLOCK_GAP))
                {
                    return null;
                }
                xLeft += SUBBLOCK_GAP;
                n++;
            }
            sbp = subBlockProperties.get(n);
        }

        List<SBPanel> panelOrder;
        // In the first sub-block, non-piped panels come before piped ones, the same order draw
        // uses. Otherwise the plain panel list order is used.
        if (sbp != null && sbp == subBlockProperties.get(0))
        {
            panelOrder = new ArrayList<>();
            for (int i = 0; i < 2; i++)
            {
                for (SBPanel p : getPanels())
                {
                    if (i == 0 && !p.pipe() || i == 1 && p.pipe())
                    {
                        panelOrder.add(p);
                    }
                }
            }
        } else
        {
            panelOrder = panels;
        }

        for (SBPanel panel : panelOrder)
        {
            // Later sub-blocks hold only piped panels. Hidden panels and overlays take no width,
            // so they are skipped as in layout.
            if (sbp != null && sbp != subBlockProperties.get(0) && !panel.pipe())
            {
                continue;
            }
            if (!(cp.drawEmptyPanels || panel.hasData(prop)) || panel.isOverplot())
            {
                continue;
            }
            float xRight = xLeft + panel.getWidth(prop);
            if (xPos < xRight)
            {
                return new PanelData(panel, sbp, xLeft);
            }
            xLeft = xRight;
        }
        return null;
    }

    @Override
    SBPanel[] createPanels(PanelTemplate panelTemplate, PanelOcc po) throws SQLException, SBException
    {
        // Interp panels load the interp chosen by the occurrence, or the block's own interp when
        // the occurrence names none.
        assert (getTemplate() != null || panelTemplate.isVisible());

        List<SBPanel> list = new LinkedList<>();
        WellInterp wellInterp = null;
        if (panelTemplate != null && panelTemplate.getType() != null)
        {
            if (panelTemplate.getType().isInterpPanel() && getWell() != null)
            {
                getWell().loadInterps();
                wellInterp = getWell().getAddInterp(getDb().getInterp(po.getInterpID() != null ? po.getInterpID() : getInterpID()));
                getWell().loadInterp(wellInterp);
            }
            // A biozone occurrence that inherits its scheme (schID 0) becomes one scheme-0 panel
            // in multi-scheme mode. Otherwise it becomes one panel per biozone scheme of the
            // panel's discipline, or one scheme-0 panel when the interp has none. Every other case
            // gives a single panel.
            if (PanelType.isBiozonePanel(panelTemplate.getType()) && getWell() != null && po.getSchID() == 0)
            {
                PanelZonesProperties pzp = (PanelZonesProperties) panelTemplate.getProperties();
                if (pzp.isMultiScheme())
                {
                    list.add(PanelFactory.createPanel(this, panelTemplate, po, 0));
                } else
                {
                    Set<Integer> schIDs = wellInterp.getBiozoneSchemes(pzp.getDisc());
                    for (Integer schID : schIDs)
                    {
                        list.add(PanelFactory.createPanel(this, panelTemplate, po, schID));
                    }
                    if (schIDs.isEmpty())
                    {
                        list.add(PanelFactory.createPanel(this, panelTemplate, po, 0));
                    }
                }
            } else
            {
                list.add(PanelFactory.createPanel(this, panelTemplate, po));
            }
            return list.toArray(new SBPanel[list.size()]);
        } else
        {
            // A template without a type cannot be turned into panels.
            throw new SBException("Panel Template null for panel in WellBlock.createPanels for panel: " + panelTemplate);
        }
    }

    /**
     * Counts the panels createPanels would make for an occurrence, using the same rules, without
     * building any.
     */
    int getBiozonePanelCount(PanelTemplate panelTemplate, PanelOcc po) throws SQLException
    {
        int nPanels = 0;
        if (PanelType.isBiozonePanel(panelTemplate.getType()) && getWell() != null && po.getSchID() == 0)
        {
            PanelZonesProperties pzp = (PanelZonesProperties) panelTemplate.getProperties();
            if (pzp.isMultiScheme())
            {
                nPanels = 1;
            } else
            {
                WellInterp wellInterp = getWell().getAddInterp(getDb().getInterp(po.getInterpID() != null ? po.getInterpID() : getInterpID()));
                Set<Integer> schIDs = wellInterp.getBiozoneSchemes(pzp.getDisc());
                if (schIDs.isEmpty())
                {
                    nPanels = 1;
                } else
                {
                    nPanels = schIDs.size();
                }
            }
        } else
        {
            nPanels = 1;
        }
        return nPanels;
    }

    /**
     * Brings inherited single-scheme biozone panels back in line with the interp's current
     * schemes. Panels are grouped by occurrence, and a group whose scheme IDs differ from the
     * interp's set for its discipline is removed and rebuilt at the same place.
     */
    private void checkBiozonePanels() throws SQLException, SBException
    {
        if (getWell() == null)//nothing to do
        {
            return;
        }
        if (getTemplate() == null)
        {
            return;
        }

        System.out.println("Checking Biozone panels for data change...");
        LinkedList<List<PanelBiozones>> occs = new LinkedList<>();
        for (SBPanel panel : getPanels())
        {
            if (panel instanceof PanelBiozones
                    && panel.getPanelOcc().getSchID() == 0
                    && !((PanelBiozones) panel).getProperties().isMultiScheme())
            {
                // A new group starts whenever the occurrence object changes, so panels of one
                // occurrence must sit next to each other in the panel list.
                if (occs.isEmpty() || occs.getLast().get(0).getPanelOcc() != panel.getPanelOcc())
                {
                    LinkedList<PanelBiozones> l = new LinkedList<>();
                    l.add((PanelBiozones) panel);
                    occs.add(l);
                } else
                {
                    occs.getLast().add((PanelBiozones) panel);
                }
            }
        }
        WellInterp wI = getWell().getAddInterp(getDb().getInterp(getInterpID()));
        // Scheme IDs for IGD type 4, the type this class uses for biozones, grouped by discipline.
        List<IGDScheme> schemes = wI.getIGDSchemes(4);
        EnumMap<Discipline, HashSet<Integer>> discSet = new EnumMap<>(Discipline.class);
        for (IGDScheme scheme : schemes)
        {
            if (discSet.get(scheme.getDiscipline()) == null)
            {
                discSet.put(scheme.getDiscipline(), new HashSet<Integer>());
            }
            discSet.get(scheme.getDiscipline()).add(scheme.getID());
        }
        for (List<PanelBiozones> list : occs)
        {
            HashSet<Integer> schIDs = new HashSet<>();
            Discipline disc = list.get(0).getProperties().getDisc();
            for (PanelBiozones panel : list)
            {
                schIDs.add(panel.getSchID());
            }
            if (discSet.get(disc) == null || !discSet.get(disc).equals(schIDs))
            {
                // A lone scheme-0 panel for a discipline with no schemes is already correct and is
                // left as it is.
                if (discSet.get(disc) == null && schIDs.size() == 1 && schIDs.iterator().next() == 0)
                {
                    assert (!list.get(0).hasData(prop));
                } else
                {
                    // index is the position of the group's first panel, and the rebuilt panels go
                    // back in from there in order. needsBzPanelInit marks them for a data reload.
                    int index = 0;
                    for (; index < panels.size(); index++)
                    {
                        if (panels.get(index).getPanelOcc() == list.get(0).getPanelOcc())
                        {
                            break;
                        }
                    }
                    for (PanelBiozones rem : list)
                    {
                        removePanel(rem);
                        needsBzPanelInit = true;
                    }
                    SBPanel[] adding = createPanels(list.get(0).getTemplate(), list.get(0).getPanelOcc());
                    for (SBPanel add : adding)
                    {
                        addPanelAt(index++, add);
                        needsBzPanelInit = true;
                    }

                    setPropertyChanged(PanelType.MICROZONE);
                }
            }
        }
    }

    /**
     * Reloads the data of the biozone panels if they were recreated.
     */
    public void bzPanelInit(ChartProperties cp) throws SBException, SQLException, IOException
    {
        // Reloads every biozone panel without sections. The flag is cleared so later calls do
        // nothing until the next rebuild.
        if (needsBzPanelInit)
        {
            for (SBPanel panel : panels)
            {
                if (PanelType.isBiozonePanel(panel.getTemplate().getType()))
                {
                    panel.setData(cp, null);
                }
            }
            needsBzPanelInit = false;
        }
    }

    /**
     * Called to check the biozone panels of one panel occurrence after one of them changed. The Whistleblower tells the other panels this.
     *
     * @param whistleBlower the changed panel
     * @param change kind of change, 0 to 2
     */
    public void checkBiozonePanels(PanelBiozones whistleBlower, int change)
    {
        if (getWell() == null)//nothing to do
        {
            return;
        }
        if (!panels.contains(whistleBlower))
        {
            return;//not our panel
        }
        LOGGER.log(Level.CONFIG, "Well block {0} checking biozone panels for whistleblower", this);
        // guilty holds every biozone panel of the same occurrence, the whistleBlower included.
        final List<PanelBiozones> guilty = new LinkedList<>();
        for (SBPanel panel : getPanels())
        {
            if (panel instanceof PanelBiozones && panel.getPanelOcc() == whistleBlower.getPanelOcc())
            {
                guilty.add((PanelBiozones) panel);
            }
        }

        class PanelShuffler
        {

            /**
             * Keeps only the first panel of the occurrence in panel order, which may not be the
             * whistleBlower.
             */
            void removeAllButOne()
            {
                if (guilty.size() > 1)
                {
                    for (int i = 1; i < guilty.size(); i++)
                    {
                        removePanel(guilty.get(i));
                    }
                }
            }

            /**
             * Builds the set of scheme IDs of type 4 in the whistleBlower's discipline and
             * compares it with the schemes the panels show. When they differ, all panels are
             * removed and recreated at the occurrence's index in the template's panel list.
             */
            void createOnePanelPerScheme() throws SBException, SQLException
            {
                Discipline disc = whistleBlower.getProperties().getDisc();
                WellInterp wI = getWell().getAddInterp(getDb().getInterp(getInterpID()));
                List<IGDScheme> schemes = wI.getIGDSchemes(4);
                ListIterator<IGDScheme> it = schemes.listIterator();
                while (it.hasNext())
                {
                    IGDScheme scheme = it.next();
                    if (scheme.getDiscipline() != disc)
                    {
                        it.remove();
                    }
                }
                Set<Integer> schIDs = new HashSet<>();
                for (IGDScheme scheme : schemes)
                {
                    schIDs.add(scheme.getID());
                }
                Set<Integer> panelSchIDs = new HashSet<>();
                for (PanelBiozones panel : guilty)
                {
                    panelSchIDs.add(panel.getSchID());
                }
                if (!schIDs.equals(panelSchIDs))
                {
                    for (PanelBiozones rem : guilty)
                    {
                        removePanel(rem);
                    }
                    SBPanel[] adding = createPanels(getTemplate().getPanelTemplate(whistleBlower.getTemplateID()), whistleBlower.getPanelOcc());
                    int index = getTemplate().getPanels().indexOf(whistleBlower.getPanelOcc());
                    for (SBPanel add : adding)
                    {
                        addPanelAt(index++, add);
                    }
                }
            }
        }
        PanelShuffler shuffler = new PanelShuffler();
        // 0: a scheme set on the occurrence keeps one panel, and an inherited one expands to a
        // panel per scheme. 1: multi-scheme keeps one panel, otherwise one per scheme. 2: always
        // one per scheme. Failures are printed and listeners are notified anyway.
        switch (change)
        {
            case 0:
                assert (!whistleBlower.getProperties().isMultiScheme());
                //inherited, if explicitly set don't change
                if (whistleBlower.getPanelOcc().getSchID() > 0)
                {//explicitly set
                    shuffler.removeAllButOne();
                } else
                {
                    try
                    {
                        shuffler.createOnePanelPerScheme();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                if (whistleBlower.getProperties().isMultiScheme())
                {
                    assert (whistleBlower.getSchID() == 0);
                    shuffler.removeAllButOne();
                } else
                {
                    try
                    {
                        shuffler.createOnePanelPerScheme();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                try
                {
                    shuffler.createOnePanelPerScheme();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
        }
        setPropertyChanged();
        notifyListeners();
    }

    @Override
    public void update(Observable o, Object arg)
    {
        try
        {
            // Only events from the current interp are handled here. A WellInterp that is no longer
            // current has this block removed as an observer, and its event then goes on to the
            // checks below.
            if (o instanceof WellInterp)
            {
                if (o == getInterp())
                {

                    if (arg instanceof Integer && ((Integer) arg).equals(4))
                    {//biozone schemes changed
                        checkBiozonePanels();
                    } else
                    {
                        // A biozone zone change only matters when some panel expands an inherited
                        // scheme into a specific one, because the set of schemes may have changed.
                        if (arg instanceof IGDIntervalZone && ((IGDIntervalZone) arg).getIGDType() == 4)
                        {
                            for (SBPanel panel : getPanels())
                            {
                                if (!(panel instanceof PanelBiozones))
                                {
                                    continue;
                                }
                                if (panel.getPanelOcc().getSchID() == 0 && ((PanelBiozones) panel).getSchID() > 0)
                                {
                                    //may be a change in composition
                                    checkBiozonePanels();
                                    break;
                                }
                            }
                        }
                    }

                    // Integer codes 2, 3 and 4, or a zone, mark background data as changed, but
                    // only when they match the IGD type of the background intervals currently
                    // shown.
                    if (arg instanceof Integer)
                    {
                        Integer i = (Integer) arg;
                        if (i == 3 || i == 4 || i == 2)
                        {
                            if (intervals != null && !intervals.isEmpty())
                            {
                                IGDIntervalZone zone = (IGDIntervalZone) intervals.getFirst().getObject();
                                if (arg.equals(zone.getIGDType()))
                                {
                                    setDataChanged(IGDIntervalZone.class);
                                }
                            }
                        }
                    } else if (arg instanceof IGDIntervalZone)
                    {
                        IGDIntervalZone argZ = (IGDIntervalZone) arg;
                        if (intervals != null && !intervals.isEmpty())
                        {
                            IGDIntervalZone zone = (IGDIntervalZone) intervals.getFirst().getObject();
                            if (argZ.getIGDType() == zone.getIGDType())
                            {
                                setDataChanged(IGDIntervalZone.class);
                            }
                        }

                    }
                    // Interp events end here and do not reach super.update.
                    notifyListeners();
                    return;
                } else
                {
                    ((WellInterp) o).deleteWeakObserver(this);
                }
            }
            if (o == getWell())
            {
                // Lithology changes on the well are ignored. Sample and sample-detail changes mark
                // data as changed and also stop here.
                if (arg instanceof LithBase)
                {
                    return;
                } else if (arg instanceof Sample || arg == Sample.class)
                {
                    setDataChanged();
                    notifyListeners();
                    return;
                } else if (arg instanceof Smpdtl || arg == Smpdtl.class)
                {
                    setDataChanged();
                    notifyListeners();
                    return;
                }
            }
        } catch (Exception e)
        {
            // Any error is printed and the event still goes to super.update.
            e.printStackTrace();
            //carry on
        }
        super.update(o, arg);
    }

    /**
     * Measured depth to scale units: age on the min-preferred side in AGE, extrapolated TVD in
     * TVD, and unchanged otherwise. Needs the matching age model or TVD list.
     */
    private float convDepth(float depth)
    {
        switch (prop.scaleType)
        {
            case AGE:
                return (float) getInterp().getLOC().getAge(depth, true);
            case TVD:
                return getTVDList().getTVDwithExtrapolation(depth).getTVDepth().floatValue();
            default:
                return depth;
        }
    }

    /**
     * Scale value back to measured depth, searching only inside the sub-block's range. In TVD a
     * value with no match is clamped to the depth at the list's top or base TVD. A value within
     * those limits that still has no match is returned unchanged.
     */
    float convToDepth(float tvdorage, BlockProperties sbp)
    {
        switch (prop.scaleType)
        {
            case AGE:
                return (float) getInterp().getLOC().getDepth(tvdorage, new Double(sbp.getMin()), new Double(sbp.getMax()), true);
            case TVD:
                TVDepth tvdepth = getTVDList().getDepth(tvdorage, true, new Double(sbp.getMin()), new Double(sbp.getMax()));
                if (tvdepth != null)
                {
                    return (float) tvdepth.getDDepth();
                }
                if (tvdorage < getTVDList().getTopTVD())
                {
                    return (float) getTVDList().getDepth(getTVDList().getTopTVD(), true, null, null).getDDepth();
                }
                if (tvdorage > getTVDList().getBaseTVD())
                {
                    return (float) getTVDList().getDepth(getTVDList().getBaseTVD(), false, null, null).getDDepth();
                }
                return tvdorage;
            default:
                return tvdorage;
        }
    }

    /**
     * Measured depth at the scale top, taking the first match when one scale value maps to several
     * depths.
     */
    public float getTopDepth()
    {
        return getTopDepth(true, this.getWell());
    }

    public float getTopDepth(int wellID)
    {
        return getTopDepth(true, this.getWell(wellID));
    }

    /**
     * AGE: 0 without a model. A scale min younger than the model's youngest age gives the model's
     * top depth, otherwise the depth of the min age. TVD and TWT look up their lists and fall back
     * to the scale min or the list top. Other scales use the scale min as it is.
     */
    private float getTopDepth(boolean first, Well well)
    {
        if (prop.scaleType == ScaleType.AGE)
        {
            if (getInterp(well) == null || getInterp(well).getLOC() == null)
            {
                return 0;
            }
            if (prop.getMin() < getInterp(well).getLOC().getMinAge())
            {
                assert (getInterp(well).getLOC().getDepth(prop.getMin(), null, null, first) == -1);
                return (float) getInterp(well).getLOC().getMinDepth();
            }
            return (float) getInterp(well).getLOC().getDepth(prop.getMin(), null, null, first);

        } else if (prop.scaleType == ScaleType.TVD)
        {
            if (getTVDList(well) != null)
            {
                TVDepth d = getTVDList(well).getDepthWithExtrapolation(prop.getMin(), first);
                if (d != null)
                {
                    return (float) d.getDDepth();
                }
                try
                {
                    return prop.getMin();
                } catch (Exception e)
                {
                    StackError.showStackError(null, e);
                }
            }

        } else if (prop.scaleType == ScaleType.TWT)
        {
            if (getTWTList(well) != null)
            {
                TWTDepth d[] = getTWTList(well).getDepths(prop.getMin());
                if (d != null && d.length > 0)
                {
                    //bit confusing this. if propmin is the same twt as more that one point, under what should we report then. Report under the first/top point
                    return (float) d[0].getDepth();
                } else
                {
                    try
                    {
                        //if this is above the first twt measurement, just extrapolate to the top depth
                        return (float) well.getTWTlist().getTopDD();
                    } catch (Exception e)
                    {
                        StackError.showStackError(null, e);
                    }
                }

            }
        }
        return prop.getMin();
    }

    /**
     * Denotes if the top scale depth is at top of scale, basically true unless age scale.
     */
    public boolean isTopDepthScaleTop()
    {
        // In age scale this is true only when the scale min is older than the model's youngest
        // age. It is false when there is no age model.
        switch (prop.scaleType)
        {
            case AGE:
                if (getInterp() != null && getInterp().getLOC() != null)
                {
                    return prop.getMin() > getInterp(this.getWell()).getLOC().getMinAge();
                }
                return false;
            default:
                return true;
        }
    }

    float getMin()
    {
        return prop.getMin();
    }

    float getMax()
    {
        return prop.getMax();
    }

    /**
     * Only depth scales take a top depth directly. Age scale throws.
     */
    public void setTopDepth(float aTopDepth)
    {
        if (prop.scaleType == ScaleType.AGE)
        {
            throw new UnsupportedOperationException("Attempt to set wellBlock topDepth in age scale");
        } else
        {
            prop.setMin(aTopDepth);
        }
    }

    /**
     * first is true only when there is exactly one sub-block, which picks which match to take for
     * the base lookup.
     */
    public float getBaseDepth()
    {
        return getBaseDepth(subBlockProperties != null && subBlockProperties.size() == 1, this.getWell());
    }

    public float getBaseDepth(int wellID)
    {
        return getBaseDepth(subBlockProperties != null && subBlockProperties.size() == 1, this.getWell(wellID));
    }

    /**
     * Returns null when none of the block's wells has that ID.
     */
    public Well getWell(int wellID)
    {
        for (Well w : getWells())
        {
            if (w.getWellID() == wellID)
            {
                return w;
            }
        }
        return null;
    }

    /**
     * AGE: depth of the max age, or the model's deepest depth when the lookup is negative. TVD
     * falls back from a list lookup to the list's base depth, and TWT from the first matching
     * depth to the list base. Otherwise the scale max is used.
     */
    private float getBaseDepth(boolean first, Well well)
    {
        if (prop.scaleType == ScaleType.AGE)
        {
            if(getInterp(well) == null || getInterp(well).getLOC() == null)
            {
                return 0;            
            }
            float depth = (float) getInterp(well).getLOC().getDepth(prop.getMax(), null, null, first);
            if (depth < 0)
            {
                depth = (float) getInterp(well).getLOC().getMaxDepth();
            }
            return depth;
        } else if (prop.scaleType == ScaleType.TVD)
        {
            if (getTVDList(well) != null)
            {
                if(getTVDList(well) != null)
                {
                    TVDepth d = getTVDList(well).getDepthWithExtrapolation(prop.getMax(), first);
                    if (d != null)
                    {
                        return (float) d.getDDepth();
                    }
                }
                try
                {
                    if (well.getTVDlist(false) != null)
                    {
                        return (float) well.getTVDlist(false).getBaseDD();
                    }
                } catch (Exception e)
                {
                    StackError.showStackError(null, e);
                }
            }
        } else if (prop.scaleType == ScaleType.TWT && getTWTList(well) != null)
        {
            TWTDepth d[] = getTWTList(well).getDepths(prop.getMax());
            if (d != null && d.length > 0)
            {
                //bit confusing this. if propmax is the same twt as more that one point, under what should we report then. Report under the first point
                return (float) d[0].getDepth();
            } else
            {
                try
                {
                    return (float) well.getTWTlist().getBaseDD();
                } catch (Exception e)
                {
                    StackError.showStackError(null, e);
                }
            }
        }
        return prop.getMax();
    }

    public void setBaseDepth(float aBaseDepth)
    {
        if (prop.scaleType == BlockProperties.ScaleType.AGE)
        {
            // In age scale the depth is turned into the maximum age at that depth, capped at the
            // model's oldest age. Other scales store the depth as it is.
            prop.setMax((float) getInterp().getLOC().getMaxAge(new Double(aBaseDepth)));
            if (prop.getMax() > getInterp().getLOC().getMaxAge())
            {
                prop.setMax((float) getInterp().getLOC().getMaxAge());
            }
            System.out.println("setProp.max to " + prop.getMax() + " (" + aBaseDepth + ")");
        } else
        {
            prop.setMax(aBaseDepth);
        }
    }

    /**
     * Needs the current interp to have an age model.
     */
    float getAge(float depth, boolean minPref)
    {
        return (float) getInterp().getLOC().getAge(depth, minPref);
    }

    @Override
    public void setWell(Well aWell) throws SQLException, SBException
    {
        // The weak observer moves from the old interp to the new one, so update only hears from
        // the current interp. Clearing the well also drops the sub-blocks.
        if (aWell == null)
        {
            subBlockProperties = null;
        }
        if (getInterp() != null)
        {
            getInterp().deleteWeakObserver(this);
        }
        super.setWell(aWell);
        if (getInterp() != null)
        {
            getInterp().addWeakObserver(this);
        }
    }

    @Override
    public void setInterpID(int id) throws SQLException, SBException
    {
        // Before switching interp, this checks for any inherited-interp biozone panel that expands
        // an inherited scheme. Those are rebuilt after the switch, because the new interp may have
        // other schemes. Panels with a fixed interp are not affected.
        boolean checkBiozones = false;
        if (id != getInterpID() && getWell() != null)
        {
            for (SBPanel panel : getPanels())
            {
                if (panel.getPanelType().isInterpPanel())
                {
                    if (panel.getPanelOcc().getInterpID() != null)
                    {
                        //hard code interp
                        continue;
                    }
                    if (panel instanceof PanelBiozones)
                    {
                        if (panel.getPanelOcc().getSchID() == 0 && ((PanelBiozones) panel).getSchID() > 0)
                        {
                            checkBiozones = true;
                        }
                    }
                }
            }
        }
        super.setInterpID(id);
        if (checkBiozones)
        {
            checkBiozonePanels();
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType)
    {
        // Turns min and max into the new type's units before super changes the type.
        if (scaleType != prop.scaleType)
        {
            if (scaleType == ScaleType.AGE)
            {
                // From TWT to age, the bounds first go back to measured depth, using the first
                // depth for each TWT.
                if (prop.scaleType == ScaleType.TWT)
                {
                    TWTDepth[] minTWT = getTWTList().getDepths(prop.getMin());
                    if (minTWT.length > 0)
                    {
                        prop.setMin((float) minTWT[0].getDepth());
                    }
                    TWTDepth[] maxTWT = getTWTList().getDepths(prop.getMax());
                    if (maxTWT.length > 0)
                    {
                        prop.setMax((float) maxTWT[0].getDepth());
                    }
                }

                if (getWell() != null)
                {
                    try
                    {
                        LOC loc = getWell().getInterp(getInterpID()).getLOC();
                        if (loc != null)
                        {
                            // Depths become ages rounded to whole numbers and held at 0 or more,
                            // with a scale chosen for that span. Example: 20.4 and 35.6 Ma become
                            // 20 and 36. Without an age model the range becomes 0 to 0 at scale 5.
                            double min = Math.round(loc.getAge(prop.getMin(), true));
                            if (min < 0)
                            {
                                min = 0;
                            }
                            double max = Math.round(loc.getAge(prop.getMax(), true));
                            if (max < 0)
                            {
                                max = 0;
                            }
                            prop.setMin((float) min);
                            prop.setMax((float) max);
                            prop.setScale(SchemeBlock.calcIdealScale(min, max));

                        } else
                        {
                            prop.setMin(0);
                            prop.setMax(0);
                            prop.setScale(5);
                        }
                    } catch (SBException e)
                    {
                        e.printStackTrace();
                    }
                }
            } else if (prop.scaleType == ScaleType.AGE)
            {
                if (getWell() != null)
                {
                    try
                    {
                        LOC loc = getWell().getInterp(getInterpID()).getLOC();
                        if (loc != null)
                        {
                            // Leaving age scale: the model's depth range for the age range, with a
                            // default scale. Without a model, the well's sample depth span is
                            // used.
                            Point2D depthRange = loc.getDepthRange(prop.getMin(), prop.getMax());
                            prop.setMin((float) depthRange.getX());
                            prop.setMax((float) depthRange.getY());
                            prop.setScale((float) getDefaultScale(depthRange.getX(), depthRange.getY(), prop.units));
                        } else
                        {
                            prop.setMin((float) getWell().getTopSampleDepth());
                            prop.setMax((float) getWell().getBaseSampleDepth());
                            prop.setScale((float) getDefaultScale(prop.getMin(), prop.getMax(), prop.units));
                        }
                    } catch (SBException | SQLException e)
                    {
                        e.printStackTrace();
                    }
                }

            } else if (prop.scaleType == ScaleType.TWT && getTWTList() != null)
            {
                TWTDepth[] minTWT = getTWTList().getDepths(prop.getMin());
                if (minTWT.length > 0)
                {
                    prop.setMin((float) minTWT[0].getDepth());
                }
                TWTDepth[] maxTWT = getTWTList().getDepths(prop.getMax());
                if (maxTWT.length > 0)
                {
                    prop.setMax((float) maxTWT[0].getDepth());
                }
            }
            // Entering TWT: the measured-depth bounds become two-way times, and the default scale
            // is taken with metre rules.
            if (scaleType == ScaleType.TWT && getWell() != null && getTWTList() != null)
            {
                TWTDepth twtMin = getTWTList().getTWT(prop.getMin());
                TWTDepth twtMax = getTWTList().getTWT(prop.getMax());
                prop.setMin((float) twtMin.getTWT());
                prop.setMax((float) twtMax.getTWT());
                prop.setScale((float) getDefaultScale(prop.getMin(), prop.getMax(), 'M'));
            }
        }

        super.setScaleType(scaleType);
    }

    public char getWellType()
    {
        if (getWell() == null)
        {
            // 'W' is the type given when there is no well, the same type the template samples
            // carry.
            return 'W';
        }
        return getWell().getType();
    }

    void writeHTML(FileWriter out, ChartProperties cp) throws IOException, SBException
    {

        // Only panels that can write HTML take part. Each one adds its samples to the shared list
        // and returns how many it added. Panels that add none are dropped so they leave no empty
        // columns.
        LinkedList<SBPanelHTML> outPanels = new LinkedList<>();
        for (SBPanel panel : getPanels())
        {
            if (panel instanceof SBPanelHTML)
            {
                outPanels.add((SBPanelHTML) panel);
            }
        }
        LinkedList<Sample> samples = new LinkedList<>();
        Iterator it = outPanels.iterator();
        while (it.hasNext())
        {
            SBPanelHTML panel = (SBPanelHTML) it.next();
            int nSamples = panel.addSamples(samples, cp);
            if (nSamples < 1)
            {
                it.remove();
            }
        }
        // Nothing is written when no samples were gathered.
        if (samples.isEmpty())
        {
            throw new SBException("No data to export");
        }
        //header
        out.write("<head>\n");
        out.write("<style type=\"text/css\"> table.SBTable {font-family:" + cp.font + "; border-collapse:collapse; }table.SBTable td,th { border:1px solid black; }</style>");
        out.write("\n</head>\n\n");
        out.write("<body>\n");
        out.write("<table class=\"SBTable\">\n");
        // Two header rows, captions then sub-headers, and after that one row per sample index,
        // with each panel writing its own cells for that sample.
        for (int j = 0; j < 2; j++)
        {
            String row = "<tr>";
            for (SBPanelHTML p : outPanels)
            {
                switch (j)
                {
                    case 0:
                        row += p.getCaptionString();
                        break;
                    case 1:
                        row += p.getSubHeaderString();
                        break;
                }
            }
            row += "</tr>\n";
            out.write(row);
        }
        for (int i = 0; i < samples.size(); i++)
        {
            String row = "<tr>";
            for (SBPanelHTML p : outPanels)
            {
                row += p.getRowString(samples, i, cp);
            }
            row += "</tr>\n";
            out.write(row);
        }
        out.write("</table>\n");
        out.write("</body>");
    }

    @Override
    public BlockType getBlockType()
    {
        return BlockType.WELL;
    }

    public InterpHdr getVersion(int interpID)
    {
        try
        {
            // A database error gives null.
            return getDb().getInterp(interpID);
        } catch (SQLException sql)
        {
            return null;
        }
    }

    /**
     * Only filled by the template-only constructor, and null for real wells.
     */
    private LinkedList<Sample> templateSamples;

    /**
     * Five synthetic samples at 10-20, 35, 40, 50-60 and 85 give template previews something to
     * draw. The single-depth samples put their depth in the top or the second depth slot depending
     * on useSampleTops. Lithologies are looked up by ID from the database's lithology table.
     */
    private void setTemplateSamples() throws SBException, SQLException
    {
        LinkedList<Sample> tempList = new LinkedList<Sample>();
        boolean sampleTops = getDb().useSampleTops();
        Sample s1 = new Sample(getDb(), 'W', 10d, 20d, SampleType.CU, "cutting", new SampleLithologyUnit[]
                {
                    new SampleLithologyUnit(getDb().getLithdesc().getLithology(1064), 100),
                });
        tempList.add(s1);
        Sample s2 = new Sample(getDb(), 'W', sampleTops ? 35d : null, sampleTops ? null : 35d, SampleType.CO, "core", new SampleLithologyUnit[]
                {
                    new SampleLithologyUnit(getDb().getLithdesc().getLithology(1064), 50),
                    new SampleLithologyUnit(getDb().getLithdesc().getLithology(1000), 50)
                });
        tempList.add(s2);
        Sample s3 = new Sample(getDb(), 'W', sampleTops ? 40d : null, sampleTops ? null : 40d, SampleType.SC, "sidewall core", new SampleLithologyUnit[]
                {
                    new SampleLithologyUnit(getDb().getLithdesc().getLithology(1000), 100),
                });
        tempList.add(s3);
        Sample s4 = new Sample(getDb(), 'W', Double.valueOf(50d), Double.valueOf(60d), SampleType.OC, "outcrop", (SampleLithologyUnit[]) null);
        tempList.add(s4);
        Sample s5 = new Sample(getDb(), 'W', sampleTops ? 85d : null, sampleTops ? null : 85d, SampleType.LOG, "log", (SampleLithologyUnit[]) null);
        tempList.add(s5);
        templateSamples = tempList;
    }

    public LinkedList<Sample> getTemplateSamples()
    {
        return templateSamples;
    }

    /**
     * Rounds the top down, or the base up, to a multiple of 10^(floor(log10(range)) - 1) in
     * display units, then converts back to metres. Example in metres: range 2350 gives step 100,
     * top 1234 gives 1200, base 3584 gives 3600. A range below 0.0029 returns the top unchanged
     * for both.
     */
    public static double getDefaultDepthBound(boolean top, double topDepthM, double baseDepthM, char units)
    {
        double depthRange = DepthUtils.convFromM(Math.abs(baseDepthM - topDepthM), units);
        if (depthRange < .0029f)
        {
            return topDepthM;
        }
        int log = (int) Math.log10(depthRange);
        double mult = Math.pow(10, log - 1);
        log = log * 10;
        if (top)
        {
            // The int cast cuts toward zero, so a positive top always rounds down.
            return DepthUtils.convToM((int) (DepthUtils.convFromM(topDepthM, units) / mult) * mult, units);
        } else
        {
            return DepthUtils.convToM((Math.ceil(DepthUtils.convFromM(baseDepthM, units) / mult) * mult), units);
        }
    }

    /**
     * The range is banded on its value as given, and feet get their own scale values. Example:
     * 1500 gives 2000 for metres, 2400 for feet. A negative range falls into the first band.
     */
    public static double getDefaultScale(double topDepthM, double baseDepthM, char units)
    {
        double depthRange = baseDepthM - topDepthM;
        if (depthRange < 10)
        {
            return units == 'F' ? 60 : 50;
        } else if (depthRange < 100)
        {
            return units == 'F' ? 480 : 500;
        } else if (depthRange < 1000)
        {
            return units == 'F' ? 1200 : 1000;
        } else if (depthRange < 3000)
        {
            return units == 'F' ? 2400 : 2000;
        } else
        {
            return units == 'F' ? 6000 : 5000;
        }
    }

    /**
     * True when any events panel resolves to the given interp.
     */
    private boolean hasEventsPanel(int interpID)
    {
        for (SBPanel panel : getPanels())
        {
            if (panel instanceof PanelEvents)
            {
                PanelEvents pEvents = (PanelEvents) panel;
                if (pEvents.getInterpID(this) == interpID)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any picks panel resolves to the given interp.
     */
    private boolean hasPicksPanel(int interpID)
    {
        for (SBPanel panel : getPanels())
        {
            if (panel instanceof PanelSQPicks)
            {
                PanelSQPicks panelPicks = (PanelSQPicks) panel;
                if (panelPicks.getInterpID(this) == interpID)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A biozone panel on scheme 0 matches every scheme. Other zone panels only need the IGD type
     * and interp to match.
     */
    boolean hasZonesPanel(int igdType, int interpID, int schID)
    {
        for (SBPanel panel : getPanels())
        {
            if (panel instanceof PanelZones)
            {
                PanelZones panelZones = (PanelZones) panel;
                if (panelZones.getInterpID(this) == interpID && panelZones.getIGDType() == igdType)
                {
                    if (panelZones instanceof PanelBiozones)
                    {
                        PanelBiozones panelBiozones = (PanelBiozones) panelZones;
                        if (panelBiozones.getSchID() == 0 || panelBiozones.getSchID() == schID)
                        {
                            return true;
                        }
                    } else
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    Collection<CorrelationPoint> getYPos(CorrelationLine line, boolean usePanels, ChartProperties cp, int maxUnconfid, boolean ranged) throws SQLException, SBException
    {
        // Correlation points only make sense for a single well. With usePanels, a line needs a
        // panel that shows its data.
        if (getWell() == null || getWells().size() > 1)
        {
            return null;
        }
        if (usePanels)
        {
            switch (line.getCorrelationType())
            {
                case EVENT:
                    if (!hasEventsPanel(line.getInterpID()))
                    {
                        return null;
                    }
                    break;
                case SURFACE:
                    if (!hasPicksPanel(line.getInterpID()))
                    {
                        return null;
                    }
                    break;
                case CHRONO:
                    if (!hasZonesPanel(3, line.getInterpID(), 0))
                    {
                        return null;
                    }
                    break;
            }
        }
        getWell().loadInterps();
        WellInterp interp;
        try
        {
            // A missing interp means no points.
            interp = getWell().getInterp(line.getInterpID());
        } catch (SBException e)
        {
            //probably no interps
            return null;
        }
        getWell().loadInterp(interp);

        // depth of a correlation point with its boundary style
        class DepthBndPair
        {

            /**
             * bnd is only filled from the data when the line style sets no boundary of its own.
             * scaleMinPreferred is cleared for TOP points.
             */
            final double depth;
            final Boundary bnd;
            final boolean isObserved;
            boolean scaleMinPreferred = true;

            DepthBndPair(double depth, Boundary bnd, boolean isObserved)
            {
                this.depth = depth;
                this.bnd = bnd;
                this.isObserved = isObserved;
            }
        }

        ArrayList<DepthBndPair> depths = new ArrayList<>();
        Boundary bnd = line.getStyle().getBnd();
        switch (line.getCorrelationType())
        {
            case EVENT:
                EventLine eLine = (EventLine) line;
                // Events are matched on event, type and confidence up to maxUnconfid. With
                // usePanels an event must also pass the events panel checks below.
                for (WellEvent e : interp.getEvents())
                {
                    if (usePanels)
                    {
                        boolean found = false;
                        for (SBPanel panel : getPanels())
                        {
                            if (!(panel instanceof PanelEvents))
                            {
                                continue;
                            }
                            PanelEventsProperties pEp = (PanelEventsProperties) panel.getProperties();
                            if (pEp.plotEventDisc(e.getDiscIDTaxon()))
                            {
                                found = true;
                            } else if (pEp.plotEventCategory(e.getEvent().getCatMnem()))
                            {
                                found = true;
                            } else if (!pEp.plotEventType(e.getCharType()))
                            {
                                found = true;
                            }
                            if (found)
                            {
                                break;
                            }
                        }
                        if (!found)
                        {
                            continue;
                        }
                    }
                    if (e.getEvent() != eLine.getObject() || e.getTypeObj() != eLine.getEventType() || e.getConfidence().getDBint() > maxUnconfid)
                    {
                        continue;
                    }
                    depths.add(new DepthBndPair(getWell().getDepth(e.getSample(), cp.correctDepths, cp.correctCuttings), bnd == null ? e.getConfidenceAsBoundary() : null, true));
                }
                break;
            case SURFACE:
                // Every pick of the line's surface adds a point, along with its own observed flag.
                for (SQPick pick : interp.getSQPicks())
                {
                    if (pick.getSurface() != line.getObject())
                    {
                        continue;
                    }
                    depths.add(new DepthBndPair(getWell().getDepth(pick.getSample(), cp.correctDepths, cp.correctCuttings), bnd == null ? Boundary.getBnd(pick.getBndInt()) : null, pick.isObserved()));
                }

                break;
            case CHRONO:
            case LITHO:
            case BIOZONE:
                // Chrono uses IGD type 3, litho type 2, and biozone type 4 limited to the scheme
                // of the line's unit.
                List<IGDIntervalZone> igdList = null;
                switch (line.getCorrelationType())
                {
                    case CHRONO:
                        igdList = interp.getIGDList(3);
                        break;
                    case LITHO:
                        igdList = interp.getIGDList(2);
                        break;
                    case BIOZONE:
                        igdList = interp.getIGDList(4, ((IGDUnit) line.getObject()).getSchID());
                        break;
                    default:
                        assert (false);
                        break;
                }

                class IGDListSearcher
                {

                    /**
                     * TOP scans from the top for the first zone whose upper unit is the target, or
                     * whose lower unit is when ranged. BASE scans from the bottom, where the upper
                     * unit counts only when ranged or there is no lower unit, and the lower unit
                     * always counts. Questionable matches are skipped unless maxUnconfid is not 0.
                     */
                    DepthBndPair searchList(List<IGDIntervalZone> igdList, IGDUnitBase lookForMe, Boundary bnd) throws SQLException
                    {
                        BoundaryType bndType = (BoundaryType) line.getObjectType();
                        Sample sample = null;

                        switch (bndType)
                        {
                            default:
                                assert (false);
                            case TOP:
                                for (IGDIntervalZone zone : igdList)
                                {
                                    if (zone.getUppZone() == 0 && zone.getLowZone() == 0)
                                    {
                                        continue;
                                    }
                                    IGDScheme scheme = getDb().getIGDScheme(zone.getSchID());
                                    if (scheme.findUnitBase(zone.getUppZone()) == lookForMe
                                            || (ranged && zone.getLowZone() > 0 && scheme.findUnitBase(zone.getLowZone()) == lookForMe))
                                    {

                                        if (maxUnconfid != 0
                                                || (!zone.isQUzone() || zone.getUppZone() != lookForMe.getUnitID())
                                                && !(zone.getLowZone() > 0 && zone.isQLzone() && zone.getLowZone() == lookForMe.getUnitID()))
                                        {
                                            sample = zone.getTopSample();
                                            if (bnd == null)
                                            {
                                                bnd = IGDIntervalZone.Boundary.getBnd(zone.getTopBndInt());
                                            }
                                            break;
                                        }
                                    }
                                }
                                break;
                            case BASE:
                                for (int i = igdList.size() - 1; i >= 0; i--)
                                {
                                    IGDIntervalZone zone = igdList.get(i);
                                    if (zone.getUppZone() == 0 && zone.getLowZone() == 0)
                                    {
                                        continue;
                                    }
                                    IGDScheme scheme = getDb().getIGDScheme(zone.getSchID());
                                    if ((scheme.findUnitBase(zone.getUppZone()) == lookForMe && (ranged || zone.getLowZone() <= 0))
                                            || (zone.getLowZone() > 0 && scheme.findUnitBase(zone.getLowZone()) == lookForMe))
                                    {
                                        if (maxUnconfid != 0
                                                || (!zone.isQUzone() || zone.getUppZone() != lookForMe.getUnitID())
                                                && !(zone.getLowZone() > 0 && zone.isQLzone() && zone.getLowZone() == lookForMe.getUnitID()))
                                        {
                                            sample = zone.getBaseSample();
                                            if (bnd == null)
                                            {
                                                bnd = IGDIntervalZone.Boundary.getBnd(zone.getBaseBndInt());
                                            }
                                            break;
                                        }
                                    }
                                }
                                break;
                        }
                        if (sample != null && bnd != null)
                        {
                            return new DepthBndPair(getWell().getDepth(sample, cp.correctDepths, cp.correctCuttings), bnd, true);
                        }
                        return null;
                    }
                }

                IGDListSearcher searcher = new IGDListSearcher();
                DepthBndPair dbp = searcher.searchList(igdList, (IGDUnitBase) line.getObject(), bnd);
                // With no direct match, units the scheme sees as matching are tried. A point is
                // kept only when every match gives the same depth within 0.001. Different depths
                // give no point.
                if (dbp == null)
                {
                    IGDUnitBase lineUnit = (IGDUnitBase) line.getObject();
                    IGDScheme scheme = getDb().getIGDScheme(lineUnit.getSchID());
                    DepthBndPair potential = null;
                    for (IGDUnit similar : scheme.findMatchingUnits((IGDUnitBase) line.getObject(), (BoundaryType) line.getObjectType()))
                    {
                        DepthBndPair p = searcher.searchList(igdList, similar, bnd);
                        if (p != null)
                        {
                            if (potential == null || Math.abs(potential.depth - p.depth) < 0.001)
                            {
                                potential = p;
                            } else
                            {
                                potential = null;
                                break;
                            }
                        }
                    }
                    dbp = potential;
                }
                if (dbp != null)
                {
                    BoundaryType bndType = (BoundaryType) line.getObjectType();
                    if (bndType == BoundaryType.TOP)
                    {
                        // TOP points take the other side of a disconformity when scaled, so they
                        // sit with the unit they top.
                        dbp.scaleMinPreferred = false;
                    }
                    depths.add(dbp);
                }
                break;
            default:
                assert (false);
                return null;
        }
        ArrayList<CorrelationPoint> ypos = new ArrayList<>();
        for (DepthBndPair pair : depths)
        {
            // Points outside the block's measured-depth range are dropped, and the rest are
            // converted to y.
            if (pair.depth < getTopDepth() || pair.depth > getBaseDepth())
            {
                continue;
            }
            ypos.add(new CorrelationPoint(line, scaleDepth((float) pair.depth, pair.scaleMinPreferred), pair.bnd, pair.depth, pair.isObserved));
        }
        return ypos.isEmpty() ? null : ypos;
    }

    @Override
    Set<CorrelationLine> getCorrelationLines(Correlation c, ChartProperties cp) throws SQLException, SBException
    {
        // Builds the set of lines the correlation could draw through this well, for one well only.
        // When visibleOnly is set, the matching panel must exist first.
        if (getWell() == null || getWells().size() > 1)
        {
            return null;
        }
        if (c.getVisibleOnly())
        {
            switch (c.getCorrType())
            {
                case EVENT:
                    if (!hasEventsPanel(c.getInterpID()))
                    {
                        return null;
                    }
                    break;
                case SURFACE:
                    if (!hasPicksPanel(c.getInterpID()))
                    {
                        return null;
                    }
                    break;
                case CHRONO:
                    if (!hasZonesPanel(3, c.getInterpID(), 0))
                    {
                        return null;
                    }
                    break;
                case LITHO:
                    if (!hasZonesPanel(2, c.getInterpID(), 0))
                    {
                        return null;
                    }
                    break;
                case BIOZONE:
                    if (!hasZonesPanel(4, c.getInterpID(), c.getSchID()))
                    {
                        return null;
                    }
                    break;
            }
        }
        getWell().loadInterps();
        WellInterp interp;
        try
        {
            interp = getWell().getInterp(c.getInterpID());
        } catch (SBException e)
        {
            //probably no interps
            return null;
        }

        HashSet<CorrelationLine> lines = new HashSet<>();
        float topDepth = getTopDepth();
        float baseDepth = getBaseDepth();
        switch (c.getCorrType())
        {
            case EVENT:
                // Events are kept by included type, depth inside the block and confidence limit,
                // and each adds a line for its event and type.
                for (WellEvent e : interp.getEvents())
                {
                    if (!c.includesType(e.getTypeObj()))
                    {
                        continue;
                    }
                    float depth = (float) getWell().getDepth(e.getSample(), cp.correctDepths, cp.correctCuttings);
                    if (depth < topDepth || depth > baseDepth)
                    {
                        continue;
                    }
                    if (e.getConfidence().getDBint() > c.getMaxUnconfidence())
                    {
                        continue;
                    }
                    lines.add(new EventLine(e.getEvent(), e.getTypeObj(), c.getDefaultLineStyle(), c.getInterpID()));
                }
                break;
            case SURFACE:
                // Picks of included surface types inside the block each add a line for their
                // surface.
                for (SQPick p : interp.getSQPicks())
                {
                    if (!c.includesType(p.getSurfaceType()))
                    {
                        continue;
                    }
                    float depth = (float) getWell().getDepth(p.getSample(), cp.correctDepths, cp.correctCuttings);
                    if (depth < topDepth || depth > baseDepth)
                    {
                        continue;
                    }
                    lines.add(new SurfaceLine(p.getSurface(), c.getDefaultLineStyle(), c.getInterpID()));
                }
                break;
            case CHRONO:
            case LITHO:
            case BIOZONE:
                // Zones need the correlation's scheme, an upper unit, and a hierarchy equal to the
                // correlation's. TOP and BASE lines are added separately, each only when that
                // sample's depth lies inside the block.
                int igdType = DataType.getIGDType(c.getCorrType().getDataType());
                for (IGDIntervalZone zone : interp.getIGDList(igdType))
                {
                    if (zone.getSchID() != c.getSchID())
                    {
                        continue;
                    }
                    if(zone.getUppZone() == 0)
                    {
                        continue;
                    }
                    IGDScheme scheme = getDb().getIGDScheme(zone.getSchID());
                    IGDUnitBase uppZone = scheme.findUnitBase(zone.getUppZone());
                    if (uppZone.getHier() != c.getHier())
                    {
                        continue;
                    }
                    if (c.includesType(BoundaryType.TOP))
                    {
                        float depth = (float) getWell().getDepth(zone.getTopSample(), cp.correctDepths, cp.correctCuttings);
                        if (depth >= topDepth && depth <= baseDepth)
                        {
                            lines.add(new IGDUnitLine(c.getCorrType(), uppZone, BoundaryType.TOP, c.getDefaultLineStyle(), c.getInterpID()));
                        }
                    }
                    if (c.includesType(BoundaryType.BASE))
                    {
                        float depth = (float) getWell().getDepth(zone.getBaseSample(), cp.correctDepths, cp.correctCuttings);
                        if (depth >= topDepth && depth <= baseDepth)
                        {
                            lines.add(new IGDUnitLine(c.getCorrType(), uppZone, BoundaryType.BASE, c.getDefaultLineStyle(), c.getInterpID()));
                        }
                    }
                }
                break;

            default:
                assert (false);
        }
        return lines;
    }
    /**
     * Background zones for the chart's background scheme, split by sections and sorted by
     * hierarchy. Null when no background applies.
     */
    private LinkedList<DrawZone> intervals;

    /**
     * Load default background zones. Called from setData.
     */
    synchronized void setDataIntervals(ChartProperties cp, double[][] sections) throws SQLException, SBException
    {
        // Background zones are cleared when there is no background scheme, no well, no interp, or
        // more than one well. A null zone list leaves the previous intervals in place.
        if (cp.bgSchID <= 0 || getWell() == null || getInterpID() < 0 || getWells().size() > 1)
        {
            intervals = null;
            return;
        }
        final IGDScheme scheme = getWell().getDataModel().getIGDScheme(cp.bgSchID);
        WellInterp interp = getWell().getInterp(getInterpID());
        if (scheme == null || interp == null)
        {
            intervals = null;
            return;
        }
        getWell().loadInterp(interp);
        List<IGDIntervalZone> list = interp.getIGDList(scheme.getIGDType(), scheme.getID(), true);
        if(list == null)
        {
            return;
        }
        intervals = new LinkedList<>();
        for (IGDIntervalZone zone : list)
        {
            // Zones need a positive upper unit at or below the background hierarchy level, and
            // must overlap the block. Their ends are clipped to the block before scaling, while
            // the DrawZone still keeps the unclipped sample depths.
            if (zone.getUppZone() <= 0)
            {
                continue;
            }

            IGDUnitBase unit = scheme.findUnitBase(zone.getUppZone());
            if (unit == null || unit.getHier() > cp.bgHier)
            {
                continue;
            }

            double topSampleDepth = getWell().getDepth(zone.getTopSample(), cp.correctDepths, cp.correctCuttings);
            double baseSampleDepth = getWell().getDepth(zone.getBaseSample(), cp.correctDepths, cp.correctCuttings);

            if (baseSampleDepth < getTopDepth())
            {
                continue;
            }
            if (topSampleDepth > getBaseDepth())
            {
                continue;
            }

            double topDepth = Math.max(topSampleDepth, getTopDepth());
            double baseDepth = Math.min(baseSampleDepth, getBaseDepth());
            float yTop = scaleDepth((float) topDepth);
            float yBase = scaleDepth((float) baseDepth);
            Color lowColour = null;
            if (zone.getLowZone() > 0)
            {
                IGDUnitBase lowUnit = scheme.findUnitBase(zone.getLowZone());
                if (lowUnit != null)
                {
                    lowColour = ColourUtils.getLighterColour(unit.getColour(), cp.bgDensity);
                }
            }
            DrawZone i = new DrawZone(yTop,
                    yBase,
                    ColourUtils.getLighterColour(unit.getColour(), cp.bgDensity),
                    lowColour,
                    zone.getTopBndInt(), zone.getBaseBndInt(),
                    null, null, null, null,
                    topSampleDepth, baseSampleDepth);
            i.setObject(zone);
            intervals.add(i);
        }
        // Splitting by sections cuts zones at sub-block and disconformity breaks, so they follow
        // the same y jumps as the panels.
        if (sections != null)
        {
            intervals = DrawZone.divideDrawZones(intervals, sections);
        }
        // Lower hierarchy values come first. Collections.sort is stable, so zones of equal
        // hierarchy keep their depth order.
        Collections.sort(intervals, new Comparator<DrawZone>()
        {
            @Override
            public int compare(DrawZone o1, DrawZone o2)
            {
                IGDIntervalZone z1 = (IGDIntervalZone) o1.getObject();
                IGDIntervalZone z2 = (IGDIntervalZone) o2.getObject();
                try
                {
                    IGDUnitBase u1 = scheme.findUnitBase(z1.getUppZone());
                    IGDUnitBase u2 = scheme.findUnitBase(z2.getUppZone());
                    if (u1.getHier() > u2.getHier())
                    {
                        return 1;
                    } else if (u1.getHier() >= u2.getHier())
                    {
                        return 0;
                    } else
                    {
                        return -1;
                    }
                } catch (SQLException sqle)
                {
                    sqle.printStackTrace();
                    return 0;
                }

            }
        });
    }

    @Override
    List<DrawZone> getBackgroundZones()
    {
        // May be null, see setDataIntervals.
        return intervals;
    }

    @Override
    public float getHeaderHeight(ChartProperties cp)
    {
        // The tallest depth/age panel header plus the caption height, but never less than the
        // chart's standard panel header height.
        float maxHeight = 0;
        for (SBPanel panel : getPanels())
        {
            if (panel instanceof PanelWellDepthAge)
            {
                PanelWellDepthAge daPanel = (PanelWellDepthAge) panel;
                maxHeight = Math.max(daPanel.getHeaderHeight(cp), maxHeight);
            }
        }

        return Math.max(maxHeight + cp.panelCaptionHeight, cp.getPanelHeaderHeight());
    }

    @Override
    public void defaultTemplateChanged(PanelTemplate newDefault)
    {
        // Only blocks without their own template follow default changes.
        if (getTemplate() != null)
        {
            return;
        }
        ListIterator<SBPanel> it = panels.listIterator();

        while (it.hasNext())
        {
            SBPanel panel = it.next();
            // Each panel of that type built from another template is replaced in place through the
            // iterator, so its position is kept and its listener moves to the new panel. If
            // creating the new panel fails, the old one stays removed.
            if (panel.getPanelType() == newDefault.getType())
            {
                if (panel.getTemplate() != newDefault)
                {
                    System.out.println("Replacing " + newDefault.getType() + " panel");
                    panel.deleteListener(this);
                    it.remove();
                    try
                    {
                        SBPanel replacement = PanelFactory.createPanel(this, newDefault, new PanelOcc(newDefault.getID()));
                        replacement.registerListener(this);
                        it.add(replacement);
                        setPropertyChanged(replacement);
                    } catch (Exception e)
                    {
                        StackError.showStackError("Error", e);
                    }
                }
            }
        }
        notifyListeners();
    }
}
