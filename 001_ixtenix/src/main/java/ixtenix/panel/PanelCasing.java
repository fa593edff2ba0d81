/*
 * Draws the casing strings of a well block. getPoints gives the casing points in their natural
 * sort order: the well's, or two example strings when the block has no well. draw spaces the
 * strings inward from both edges, so each later string sits inside the earlier ones. Each string
 * is two vertical lines from the block's top depth down to its shoe, stopped at the block base. A
 * triangle and a label are drawn only when the shoe lies within the block. update and
 * fillWorkspaceWellData tie the panel to the well's casing data.
 */
package ixtenix.panel;

import java.awt.Font;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.SBGraphics;
import ixtenix.core.WellBlock;
import ixtenix.correlation.CorrelationType;

import model2_1.Audit;
import model2_1.Casing;
import model2_1.CasingPoint;
import model2_1.SBdb;
import model2_1.WsWell;

import util.SB;
import util.SBException;

/**
 * The casing strings of a well: each string runs down from the top of the well to its shoe,
 * drawn as a triangle at the shoe depth with the diameter (and depth) beside it. Wider strings
 * are drawn outside narrower ones.
 */
class PanelCasing extends SBPanel {

    private final WellBlock block;
    private PanelCasingProperties p;

    PanelCasing(PanelTemplate template, WellBlock block, PanelOcc occ) {
        super(template, occ != null ? occ : new PanelOcc(template.getID()));
        assert template.getType() == PanelType.CASING;
        this.block = block;
        p = (PanelCasingProperties) template.getProperties();
    }

    /** @return the casing points by depth: the well's, or two examples for a template */
    private List<CasingPoint> getPoints() throws SQLException {
        List<CasingPoint> list;
        if (block.getWell() != null) {
            // The well's list is copied before sorting, so the well's own list is not reordered.
            list = new ArrayList<>(block.getWell().getCasing().getList());
        } else {
            list = new ArrayList<>();
            // These example strings are for a template with no well, with shoes at depths 25 and
            // 70.
            list.add(new CasingPoint(25, "13 3/8\"", new Audit()));
            list.add(new CasingPoint(70, "9 5/8\"", new Audit()));
        }
        Collections.sort(list);
        return list;
    }

    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
            EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines) {
        return drawClipped(g, x, y, cp, bp, mode, top -> {
            List<CasingPoint> points = getPoints();
            // step divides half the width into one more part than there are strings. With 2
            // strings and width 12, step = 2, so the lines sit 2 and 10 from the left edge, then 4
            // and 8.
            float step = p.width / (2f * (points.size() + 1));
            g.setColor(cp.foreground);
            g.setFont(cp.font, Font.PLAIN, cp.getFontSizeSmall());
            for (int i = 0; i < points.size(); i++) {
                CasingPoint c = points.get(i);
                // the shallowest (widest) string is outermost
                float left = x + step * (i + 1), right = x + p.width - step * (i + 1);
                // A shoe below the block base is drawn at the base, so that string's lines run to
                // the bottom of the block.
                float shoe = top + block.scaleDepth((float) Math.min(c.getDepth(), block.getBaseDepth()));
                float from = top + block.scaleDepth(block.getTopDepth());
                // A shoe above the block top leaves nothing to draw.
                if (shoe < from) continue;
                g.setStroke(0.3f);
                g.drawLine(left, from, left, shoe);
                g.drawLine(right, from, right, shoe);
                // Only a shoe within the block gets the triangle and label; one cut off at the
                // base gets neither.
                if (c.getDepth() <= block.getBaseDepth()) {
                    // Triangles are at most 1.5 wide and never wider than the gap between strings.
                    // They point outward: the left one to the left and the right one to the right.
                    float s = Math.min(step, 1.5f);
                    g.fillPolygon(new float[]{left, left - s, left}, new float[]{shoe - s, shoe, shoe}, 3, cp.foreground);
                    g.fillPolygon(new float[]{right, right + s, right}, new float[]{shoe - s, shoe, shoe}, 3, cp.foreground);
                    // The label is the diameter, the depth, both joined by a space, or empty when
                    // neither flag is set; an empty label draws nothing.
                    String label = (p.diameters ? c.getDiam() : "")
                            + (p.depths ? (p.diameters ? " " : "") + SB.getDepthString(c.getDepth(), block.getProp().getUnits(), 1) : "");
                    if (!label.isEmpty()) g.drawString(label, left + 0.5f, shoe - 0.5f, right - left - 1f, 1, true);
                }
            }
        });
    }

    @Override
    public float getWidth(BlockProperties bp) {
        return p.width;
    }

    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        try {
            for (CasingPoint c : getPoints()) {
                // A shoe counts as hit within 2/zoom of y, which is 2 units on screen at any zoom;
                // the first match in sort order is returned.
                if (Math.abs(block.scaleDepth((float) c.getDepth()) - y) < 2 / zoom) return c;
            }
        } catch (SQLException e) {
            // no casing to point at
        }
        return null;
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        Object o = getObject(x, y, cp, bp, zoom);
        if (o instanceof CasingPoint) {
            CasingPoint c = (CasingPoint) o;
            return "Casing " + c.getDiam() + " (" + SB.getDepthString(c.getDepth(), block.getProp().getUnits(), 2) + ")";
        }
        return "Casing";
    }

    @Override
    public boolean hasData(BlockProperties bp) {
        try {
            // A block with no well counts as having data, so the example strings show. A database
            // error counts as no data.
            return block.getWell() == null || !block.getWell().getCasing().getList().isEmpty();
        } catch (SQLException e) {
            return false;
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        updateWellData(o, arg, Casing.class, CasingPoint.class);
    }

    @Override
    public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException {
        // Only a well with casing is filled, and getWell() is dereferenced here, so the block must
        // have a well.
        if (block.getWell().getCasing().getList().isEmpty()) return;
        ((WsWell) ws.getWell(block.getWell().getWellID())).fillData(Collections.singleton(20));
        // The same type code 20 is passed to fillData and added to dataTypes, so the two must
        // change together.
        dataTypes.add(20);
    }

    @Override
    protected String getCaption() {
        return "Casing";
    }

    @Override
    public String toString() {
        return "Casing";
    }

    @Override
    public WellBlock getBlock() {
        return block;
    }

    @Override
    public PanelCasingProperties getProperties() {
        return p;
    }

    @Override
    Class<? extends PanelProperties> getPropertiesClass() {
        return PanelCasingProperties.class;
    }
}
