package ixtenix.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.SBGraphics;
import ixtenix.correlation.CorrelationType;
import ixtenix.util.ChartObject;
import ixtenix.util.DrawingUtils;

import model2_1.IGDIntervalZone;
import model2_1.SBdb;
import model2_1.SQPick;
import model2_1.Sample;
import model2_1.Surface;

import util.ColourUtils;
import util.DepthUtils;
import util.SB;
import util.SBException;

/**
 * Base for sequence panels that draw picks or surfaces as boundary lines with labels and shade the
 * systems tracts between them. Subclasses supply the data model through getDataModel and the order
 * of chartObjects.
 */
public abstract class PanelSequences extends SBPanelHTML {

    PanelSequencesProperties p;
    /**
     * List of bounding surfaces in the block, to be drawn with
     * subclass-specific draw method
     */
    List<ChartObject> chartObjects = new LinkedList<>();
    /**
     * Proportion of bag to span with lasting surfaces e.g. 0.7 spans 70 % of
     * bag
     */
    private static final float LSTW = 0.7f;

    /**
     * The constructor leaves p null; setProperties must run before any drawing method, because
     * they all read p.getColumnWidth().
     */
    PanelSequences(PanelTemplate template, PanelOcc occ) {
        super(template, occ);
    }

    @Override
    public PanelSequencesProperties getProperties() {
        return this.p;
    }

    /**
     * Use <dl><dt><b>NEVER</b></dt><dd>setProperties(properties) - this will
     * make the panel's properties independant from prefs for all blocks of this
     * panel type</dd></dl><dl><dt><b>DO</b></dt><dd>
     * panel.getProperties().copy(template.getProperties())</dd></dl>
     */
    @Override
    public void setProperties(PanelProperties p) {
        // Any other properties class is rejected here, so p is always either null or a
        // PanelSequencesProperties.
        if (p instanceof PanelSequencesProperties) {
            this.p = (PanelSequencesProperties) p;
        } else { //wrong properties class
            throw new IllegalArgumentException("Wrong type of properties for PanelSequences");
        }
    }

    /**
     * Draws all picks in bag
     */
    void drawBoundaries(SBGraphics g, float x, float y, ChartProperties cp, Chart.Mode mode, List<ChartObject> chartObjects, BlockProperties bp) throws SBException,
            SQLException {
        // lastY starts at the top of the block body, so the first boundary's heightAbove is
        // measured from just below the panel header.
        float lastY = y + getPanelHeaderHeight(cp, mode);
        //figure out how much space is between last pick and bottom of graph
        //to be used for zone labels
        float blockEndY = y + getPanelHeaderHeight(cp, mode) + bp.getHeight();
        // Objects are taken in list order, and each one's gap is measured to the next in the list,
        // so the list must be sorted by yPos for the label spacing to hold.
        for (int i = 0; i < chartObjects.size(); i++) {
            ChartObject obj = chartObjects.get(i);
            Surface.SurfaceType type;
            int bnd;
            String name;
            String depthString;
            // Each of the three accepted object kinds maps onto the same type, bnd, name and depth
            // text. Any other kind throws, so the whole draw aborts on one foreign object.
            if (obj.getO() instanceof SQPick) {
                SQPick pick = (SQPick) obj.getO();
                type = pick.getSurfaceType();
                bnd = pick.getBndInt();
                name = pick.getName();
                if (pick.isQuestionable()) {
                    name = "?" + name;
                }
                // A correlated depth takes precedence over the sample depth. It is converted from
                // metres into the block's units and then rounded for that sample type.
                depthString = Sample.roundSampleDepth(DepthUtils.convFromM(obj.getCorrDepth() != null ? obj.getCorrDepth().doubleValue() : pick.getSample().getDepth(), getBlock().getProp().getUnits()),
                                                      pick.getSample().getType());
            } else if (obj.getO() instanceof Surface) {
                Surface surface = (Surface) obj.getO();
                type = surface.getType();
                // Surfaces have no boundary code of their own, so they always use 3.
                bnd = 3; //show in correlation
                name = surface.toString(true);
                // Surfaces label with their age to two decimals rather than a depth.
                depthString = SB.floatString(surface.getAge(), 2);
            } else if (obj.getO() instanceof PanelSQPicks.PseudoPick) {
                PanelSQPicks.PseudoPick pp = (PanelSQPicks.PseudoPick) (obj.getO());
                type = pp.type;
                bnd = pp.bnd;
                name = pp.surfaceName;
                depthString = Sample.roundSampleDepth(pp.getSample());
            } else {
                throw new SBException("Unexpected ChartObject type in PanelSequences");
            }
            float yPick = obj.getyPos() + y + getPanelHeaderHeight(cp, mode);
            // A type outside these cases leaves the colour from the previous iteration in place.
            switch (type) {
                case MFS:
                    g.setColor(getHstColour());
                    break;
                case SB:
                case CC:
                    g.setColor(getLstColour());
                    break;
                case TS:
                    g.setColor(getTstColour());
                    break;
            }
            // Unconformable boundaries are split at LSTW. For a 40 wide column the first part runs
            // 0–28 and the second 28–40, each with its own end flags. MFS lines are always drawn
            // straight.
            if ((IGDIntervalZone.isUnconformableBnd(bnd) && type != Surface.SurfaceType.MFS)) {
                DrawingUtils.drawUnconfBoundary(bnd, x, x + (p.getColumnWidth() * LSTW), yPick, g, PanelSequencesProperties.bndStroke, true, false, true);
                DrawingUtils.drawUnconfBoundary(bnd, x + (p.getColumnWidth() * LSTW), x + p.getColumnWidth(), yPick, g, PanelSequencesProperties.bndStroke,
                                                false, true, false);
            } else {
                DrawingUtils.drawBoundary(bnd, x, x + p.getColumnWidth(), yPick, g, PanelSequencesProperties.bndStroke);
            }
            //work out distance above and below
            float heightBelow = 0; //height of space below zone for label drawing
            if (i + 1 < chartObjects.size()) { //there is another CO below
                ChartObject next = chartObjects.get(i + 1);
                float yNext = next.getyPos() + y + getPanelHeaderHeight(cp, mode);
                heightBelow = Math.abs(yNext - yPick);
            } else { //there isn't
                // The last boundary measures its space down to the bottom of the block instead of
                // to a next pick.
                heightBelow = Math.abs(blockEndY - yPick);
            }
            float heightAbove = Math.abs(yPick - lastY); //for label drawing
            drawBoundaryLabel(g, cp, yPick, heightAbove, heightBelow, obj, name, x, depthString);
            lastY = yPick;
            // Each boundary kind is registered with the key only when a visible key asks for
            // boundaries.
            if (cp.key != null && cp.key.bndKey && cp.keyIsVisible()) {
                cp.getKeyData().putBnd(IGDIntervalZone.Boundary.getBnd(bnd));
            }
        }
    }

    private void drawBoundaryLabel(SBGraphics g,
                                   ChartProperties cp,
                                   float yPick, float heightAbove, float heightBelow,
                                   ChartObject obj, String name, float x, String depthString) {
        g.setColor(cp.foreground);
        float padding = 0.3f;
        //work out if label can be drawn above pick or if zone depth is too small
        if (heightAbove > cp.getFontSize()) {
            g.setFont(cp.font, (obj.getO() instanceof Surface) ? Font.BOLD : Font.PLAIN, cp.getFontSize());
            //draw pick name
            g.drawString(name,
                         x + p.getColumnWidth() - g.stringWidth(name) - padding,
                         yPick - 0.90000004f);
            //draw depth/age within zone
            if (p.isDrawDepths() && ((obj.getO() instanceof Surface) ? (((Surface) obj.getO()).getType() != Surface.SurfaceType.TS) : true)) { //don't add tst ages
                if (shouldDrawZoneDepthLabel(cp, heightBelow)) {
                    float depthLabelSize = getZoneDepthLabelSize(cp, heightBelow);
                    g.setFont(cp.font, Font.PLAIN, depthLabelSize);
                    g.drawString(depthString, x + padding, yPick + depthLabelSize + padding);
                }
            }
        } else { //draw a key reference instead
            int key = cp.getKeyData().putText(name + " " + depthString);
            // When the key is hidden the text drawn is a bare "*", but it is still placed by the
            // width of "*" plus the key number.
            g.drawString("*" + (cp.keyIsVisible() ? key : ""), x + p.getColumnWidth() - g.stringWidth("*" + key),
                         yPick + cp.getFontSizeSmall() + padding);
        }
    }

    /**
     * Decides on whether to draw a depth label within a zone, depending on available space
     *
     * @param heightBelow Distance from a pick to the pick below.
     * @return true if there is room for the depth label
     */
    protected boolean shouldDrawZoneDepthLabel(ChartProperties cp, float heightBelow) {
        // There must be more than two extra-small lines of space below before the depth label is
        // drawn. Subclasses may override this.
        return heightBelow > cp.getFontSizeXS() * 2;
    }

    /**
     * @return the font size of the depth label within a zone
     */
    protected float getZoneDepthLabelSize(ChartProperties cp, float heightBelow) {
        return cp.getFontSizeXS();
    }

    /**
     * Convenience method for determining the type of tract between 2 pick labels
     *
     * @param o1 Upper pick
     * @param o2 Lower pick
     * @return colour of tract, null if none
     */
    Color getTractType(ChartObject o1, ChartObject o2) throws SBException,
            SQLException {
        // If either end is missing there is no tract, and the result is null.
        if (o1 != null && o2 != null) {
            Surface.SurfaceType s1type, s2type;
            // Only o1's type is checked. o2 is cast to the same class, so a mixed pair throws
            // ClassCastException.
            if (o1.getO() instanceof SQPick) {
                s1type = ((SQPick) o1.getO()).getSurface().getType();
                s2type = ((SQPick) o2.getO()).getSurface().getType();
            } else if (o1.getO() instanceof Surface) {
                s1type = ((Surface) o1.getO()).getType();
                s2type = ((Surface) o2.getO()).getType();
            } else {
                throw new SBException("Unexpected item in bagging area");
            }
            return getTractType(s1type, s2type);
        } else
            return null;
    }

    /**
     * Convenience method for determining the type of tract between 2 pick labels based on the surface types of
     * the upper and lower surfaces
     */
    Color getTractType(final Surface.SurfaceType s1type, final Surface.SurfaceType s2type) throws SBException,
            SQLException {
        Color colour = null;
        if (s1type == Surface.SurfaceType.MFS && s2type == Surface.SurfaceType.MFS) {
            colour = getHstColour();
        } else if (Surface.SurfaceType.isSBorCC(s1type) && Surface.SurfaceType.isSBorCC(s2type)) {
            colour = getLstColour();
        } else if (Surface.SurfaceType.isSBorCC(s1type) && s2type == Surface.SurfaceType.TS) {
            colour = getTstColour();
        } else if (s2type == Surface.SurfaceType.MFS && !Surface.SurfaceType.isSBorCC(s1type) //sb hst is ambiguous
                || s2type == Surface.SurfaceType.TS && s1type != Surface.SurfaceType.MFS // mfs tst is ambiguous
                || Surface.SurfaceType.isSBorCC(s2type) && Surface.SurfaceType.isSBorCC(s1type)) {
            colour = null;
        } else if (s2type == Surface.SurfaceType.MFS) {
            colour = getHstColour();
        } else if (s2type == Surface.SurfaceType.TS) {
            colour = getTstColour();
        } else if (s1type == Surface.SurfaceType.TS) {
            colour = getLstColour();
        } else if (s1type == Surface.SurfaceType.MFS) {
            colour = getTstColour();
        }
        return colour;
    }

    /**
     * Draws a filled polygon in between 2 picks. Must all be drawn prior to drawing any
     * depth lines. Can draw an unconformity between the two picks.
     */
    void drawPolygon(SBGraphics g,
                     float x, float lastY, float thisY,
                     Surface.SurfaceType lastType, Surface.SurfaceType thisType,
                     int lastMag, int thisMag,
                     int lastBnd, int thisBnd,
                     Color tractColour,
                     boolean reachedEnd, boolean lastPickInAnotherSubBlock) {
        final GeneralPath path = SBGraphics.createGeneralPath(x + p.getColumnWidth(), lastY);
        SBGraphics.appendLine(path, x + p.getColumnWidth(), thisY);
        // An MFS pulls the inner edge left in proportion to its magnitude out of 100. With width
        // 40 and mag 50 the edge is at x+28-14 = x+14. At the end of the block the edge stays at
        // the LSTW line.
        float thisX = thisType == Surface.SurfaceType.MFS && !reachedEnd
                ? x + (p.getColumnWidth() * LSTW) - ((float) thisMag / 100f) * (p.getColumnWidth() * LSTW)
                : x + (p.getColumnWidth() * LSTW);
        if (!reachedEnd && IGDIntervalZone.isUnconformableBnd(thisBnd)) {
            // bnd 5 selects a distinct unconformity style. The flag for this pick being an MFS is
            // passed as an end flag.
            g.appendUnconf(path, x + p.getColumnWidth(), thisX, thisY, (thisBnd == 5), true, (thisType == Surface.SurfaceType.MFS), false);
        } else {
            SBGraphics.appendLine(path, thisX, thisY);
        }
        // An MFS above that belongs to another sub-block does not indent, so its polygon edge
        // starts at LSTW.
        float lastX = lastType == Surface.SurfaceType.MFS && !lastPickInAnotherSubBlock
                ? x + (p.getColumnWidth() * LSTW) - ((float) lastMag / 100f) * (p.getColumnWidth() * LSTW)
                : x + (p.getColumnWidth() * LSTW);
        SBGraphics.appendLine(path, lastX, lastY);
        if (IGDIntervalZone.isUnconformableBnd(lastBnd)) {
            g.appendUnconf(path, lastX, x + p.getColumnWidth(), lastY, (lastBnd == 5), (lastType == Surface.SurfaceType.MFS), true, false);
        } else {
            SBGraphics.appendLine(path, lastX, lastY);
        }
        // The tract colour is blended at alpha 85 of 255 and then flattened to an opaque colour,
        // presumably so overlaps do not darken. tractColour must be non-null.
        Color shade = new Color(tractColour.getRed(), tractColour.getGreen(), tractColour.getBlue(), 85);
        shade = ColourUtils.removeAlpha(shade);
        g.fillShape(path, shade);
    }

    abstract SBdb getDataModel();

    public Color getHstColour() throws SQLException {
        return getDataModel().getHstColour();
    }

    public Color getTstColour() throws SQLException {
        return getDataModel().getTstColour();
    }

    public Color getLstColour() throws SQLException {
        return getDataModel().getLstColour();
    }

    /**
     * Only draw lines if correlating by surface
     */
    @Override
    public boolean drawsLines(CorrelationType corrType) {
        // Correlation lines are drawn only for surface correlation.
        return corrType == CorrelationType.SURFACE;
    }
}
