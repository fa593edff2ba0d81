/*
 * Reserves a stretch of the chart of configured width and draws no data in it. draw returns x
 * advanced by that width; object lookups, tooltips and the caption all return null. The frame is
 * drawn when the border flag is set or the panel's occurrence is selected, and the outline only
 * when the border flag is set.
 */
package ixtenix.panel;

import java.util.EnumMap;
import java.util.HashSet;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.SBGraphics;
import ixtenix.correlation.CorrelationType;

/**
 * Panel causes no interpretation, doesn't need occurrence
 */
class PanelBlank extends SBPanel {

    private final ChartBlock block;
    private PanelBlankProperties p;

    /**
     * When no occurrence is given, a new PanelOcc is built from the template ID; the cast relies
     * on a BLANK template carrying PanelBlankProperties.
     */
    PanelBlank(PanelTemplate template, ChartBlock block, PanelOcc occ) {
        super(template, occ != null ? occ : new PanelOcc(template.getID()));
//        occ can be null if panel is only in template
        assert (template.getType() == PanelType.BLANK);
        this.block = block;
        p = (PanelBlankProperties) template.getProperties();
    }

    /**
     * Used without a template; its properties come from PanelBlankProperties(null) rather than
     * from a template.
     */
    public PanelBlank(ChartBlock block) {
        this.block = block;
        this.p = new PanelBlankProperties(null);
    }

    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties p, BlockProperties bp, Chart.Mode mode,
            EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines) {
        // The parameter p is the chart's properties, so this.p is needed to reach the panel's
        // width.
        return x + this.p.width;
    }

    @Override
    public float getWidth(BlockProperties bp) {
        return p.width;
    }

    @Override
    public void setProperties(PanelProperties pp) {
        // Rejecting other property types keeps the field p always a PanelBlankProperties.
        if (!(pp instanceof PanelBlankProperties)) {
            throw new IllegalArgumentException("Can't set PanelBlankProperties to " + pp);
        }
        this.p = (PanelBlankProperties) pp;
    }

    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        return null;
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        return null;
    }

    @Override
    protected String getCaption() {
        return null;
    }

    @Override
    public ChartBlock getBlock() {
        return block;
    }

    @Override
    public PanelBlankProperties getProperties() {
        return p;
    }

    @Override
    public void drawFrame(SBGraphics g, float x, float y, ChartProperties cp, ChartBlock block, BlockProperties bp,
            String caption, String subCaption) {
        // Selection shows the frame even when the border is turned off.
        if (p.border || isPanelOccSelected()) {
            super.drawFrame(g, x, y, cp, block, bp, caption, subCaption);
        }
    }

    @Override
    public void drawOutline(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode) {
        if (p.border) {
            super.drawOutline(g, x, y, cp, bp, mode);
        }
    }
}
