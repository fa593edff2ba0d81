/*
 * Draws a well's interval comments as a column: each comment within the block's depth range gets a
 * bracket down its interval and wrapped text beside it. draw gets the comments of the block's
 * interpretation, or for a template block with no well a single placeholder comment, and passes
 * them to the static drawCommentColumn, which other panels can call with their own iterators.
 * getObject and getTooltip find the comment at a point by depth. update redraws the panel when the
 * well interpretation reports an interval comment change.
 */
package ixtenix.panel;

import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.SBGraphics;
import ixtenix.core.WellBlock;
import ixtenix.correlation.CorrelationType;
import ixtenix.graphics.text.HorizontalAlignment;
import ixtenix.graphics.text.SBFont;
import ixtenix.graphics.text.TextLayoutPreferences;
import ixtenix.graphics.text.VerticalAlignment;

import model2_1.Intcom;
import model2_1.WellInterp;

import util.SB;
import util.SBException;

/**
 * The interval comments of a well's interpretation: each comment is written beside a bracket
 * spanning its depth interval. The comments columns of zone and palaeoenvironment panels are
 * drawn the same way (drawCommentColumn).
 */
class PanelIntcoms extends SBPanel {

    /** interval comments made for no particular interpretation type */
    private static final int IGD_TYPE = 0;

    private final WellBlock block;
    private PanelIntcomsProperties p;

    PanelIntcoms(PanelTemplate template, WellBlock block, PanelOcc occ) {
        // When no occurrence is given, a new one is made from the template's ID.
        super(template, occ != null ? occ : new PanelOcc(template.getID()));
        assert template.getType() == PanelType.INTCOM;
        this.block = block;
        // The properties are read from the template once; drawCommentColumn and getWidth read them
        // through p.
        p = (PanelIntcomsProperties) template.getProperties();
    }

    private List<Intcom> getIntcoms() throws SBException {
        // An empty list results when the block has no well or the well has no interpretation for
        // the block's interpretation ID.
        if (block.getWell() == null) return Collections.emptyList();
        WellInterp interp = block.getWell().getInterp(getInterpID(block));
        return interp != null ? interp.getIntcoms(IGD_TYPE) : Collections.<Intcom>emptyList();
    }

    /**
     * Draws comments (Intcom or Intcom.Builder objects) from x, topY being the top of the block's
     * data area: a bracket over each interval and the text beside it.
     */
    static void drawCommentColumn(Iterator it, SBGraphics g, WellBlock block, ChartProperties cp, BlockProperties bp,
            PanelIntcomsProperties ip, float x, float topY) {
        float size = cp.getFontSize(ip.fontSize);
        HorizontalAlignment align = ip.alignment == PanelIntcomsProperties.TextAlignment.CENTRE ? HorizontalAlignment.Centre
                : ip.alignment == PanelIntcomsProperties.TextAlignment.RIGHT ? HorizontalAlignment.Right : HorizontalAlignment.Left;
        // Each box's text is laid out from its top, wrapped to its width and truncated when it
        // still doesn't fit.
        TextLayoutPreferences prefs = new TextLayoutPreferences().setHorizontalAlignment(align)
                .setVerticalAlignment(VerticalAlignment.Top).setFont(new SBFont(cp.font, Font.PLAIN, size)).wrapText().truncateText();
        // With shrinking on, the font may get as small as the chart's tiny size.
        if (ip.shrinkText) prefs.minFontSize(cp.getFontSizeTiny());
        g.setColor(cp.foreground);
        g.setStroke(0.1f);
        while (it.hasNext()) {
            // Any item that isn't an Intcom is cast to an Intcom.Builder, so the iterator must
            // hold only these two types.
            Object o = it.next();
            double top, base;
            String text;
            if (o instanceof Intcom) {
                top = ((Intcom) o).getTopDepth();
                base = ((Intcom) o).getBaseDepth();
                text = ((Intcom) o).getComments();
            } else {
                top = ((Intcom.Builder) o).getTopDepth();
                base = ((Intcom.Builder) o).getBaseDepth();
                text = ((Intcom.Builder) o).getComments();
            }
            // Comments wholly above or below the block's depth range are skipped; one that
            // overlaps it is clamped in the next two lines, e.g. 950 to 1100 in a block of 1000 to
            // 2000 is drawn from 1000 to 1100.
            if (base < bp.getMin() || top > bp.getMax()) continue;
            float yTop = topY + block.scaleDepth((float) Math.max(top, bp.getMin()));
            float yBase = topY + block.scaleDepth((float) Math.min(base, bp.getMax()));
            // The bracket is a tick at the top, a vertical line down the interval and a tick at
            // the base, spanning x + 0.5 to x + 1.5.
            g.drawLine(x + 0.5f, yTop, x + 1.5f, yTop);
            g.drawLine(x + 0.5f, yTop, x + 0.5f, yBase);
            g.drawLine(x + 0.5f, yBase, x + 1.5f, yBase);
            if (ip.showDepths) {
                char units = block.getProp().getUnits();
                // The unclamped top and base are written, so a clamped comment still shows its
                // full interval; the base is left out when it equals the top.
                text = SB.getDepthString(top, units, 2) + (base > top ? " - " + SB.getDepthString(base, units, 2) : "") + "\n"
                        + (text != null ? text : "");
            }
            // With depths off, a comment with no text gets only its bracket; with depths on the
            // text is never empty.
            if (text == null || text.isEmpty()) continue;
            // The box is at least 1.5 font sizes tall so that a thin or zero-height interval still
            // has room for a line; it starts 2 units right of x and ends 0.5 short of the panel
            // width.
            float h = Math.max(yBase - yTop, size * 1.5f);
            g.drawStringWithinBox(text, new Rectangle2D.Float(x + 2f, yTop, ip.panelWidth - 2.5f, h), prefs);
        }
    }

    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
            EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines) {
        // drawClipped passes top, which drawCommentColumn takes as the top of the data area.
        return drawClipped(g, x, y, cp, bp, mode, top -> {
            Iterator<?> it;
            if (block.getWell() == null) {
                // A template block has no well, so one sample comment is shown from the first to
                // the fourth template sample; this needs at least four template samples.
                Intcom.Builder b = new Intcom.Builder(getDb(), IGD_TYPE, block.getTemplateSamples().get(0).getDepth())
                        .baseDepth(block.getTemplateSamples().get(3).getDepth())
                        .comments("You can enter interval comments in the Samples & Interpretations module.");
                it = Collections.singletonList(b).iterator();
            } else {
                it = getIntcoms().iterator();
            }
            drawCommentColumn(it, g, block, cp, bp, p, x, top);
        });
    }

    @Override
    public float getWidth(BlockProperties bp) {
        return p.panelWidth;
    }

    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        float depth = block.getDepth(y, bp);
        try {
            for (Intcom c : getIntcoms()) {
                // Each interval is widened by 2 / zoom at both ends, so the pick area narrows as
                // the zoom grows; the first match in list order is returned.
                if (depth >= c.getTopDepth() - 2 / zoom && depth <= c.getBaseDepth() + 2 / zoom) return c;
            }
        } catch (SBException e) {
            // nothing to point at
        }
        return null;
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        Object o = getObject(x, y, cp, bp, zoom);
        return o != null ? o.toString() : "Interval Comments";
    }

    @Override
    public boolean hasData(BlockProperties bp) {
        try {
            // A template block with no well always reports data so that its placeholder is drawn;
            // a read failure counts as no data.
            return block.getWell() == null || !getIntcoms().isEmpty();
        } catch (SBException e) {
            return false;
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only interpretation notices carrying an interval comment or the Intcom class redraw this
        // panel; all others go to the base class.
        if (o instanceof WellInterp && (arg instanceof Intcom || arg == Intcom.class)) {
            setDataChanged();
            notifyListeners();
        } else {
            super.update(o, arg);
        }
    }

    @Override
    protected String getCaption() {
        return "Interval Comments";
    }

    @Override
    public String toString() {
        return "Interval Comments";
    }

    @Override
    public WellBlock getBlock() {
        return block;
    }

    @Override
    public PanelIntcomsProperties getProperties() {
        return p;
    }

    @Override
    Class<? extends PanelProperties> getPropertiesClass() {
        return PanelIntcomsProperties.class;
    }
}
