/*
 * Draws a well's seismic markers in a fixed-width panel as coloured horizontal lines with names,
 * optionally with their depths, and resolves a pointer position to a marker for tooltips. draw,
 * getObject and hasData take markers from the block's well, or use two placeholder markers when
 * the block has no well, so templates can be previewed. Width and the depth-text flag come from
 * the PanelMarkersProperties, which setProperties can replace. update turns marker changes on the
 * block's well into a data-changed notification. fillWorkspaceWellData copies the markers inside
 * the block's depth range into a workspace well.
 */
package ixtenix.panel;

import java.awt.Color;
import java.awt.Font;
import java.sql.SQLException;
import java.util.ArrayList;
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

import model2_1.Markers;
import model2_1.SBdb;
import model2_1.SeismicMarker;
import model2_1.Well;
import model2_1.WsWell;

import util.SB;
import util.SBException;
import util.exception.StackError;

class PanelMarkers extends SBPanel {

    private final WellBlock block;
    /**
     * Read on every draw for the width and the depths flag; setProperties can swap it.
     */
    private PanelMarkersProperties p;

    public PanelMarkers(PanelTemplate template, WellBlock block, PanelOcc occ) {
        // A missing occurrence is replaced by a new one tied to the template's ID.
        super(template, occ != null ? occ : new PanelOcc(template.getID()));
        assert (template.getType() == PanelType.MARKERS);

        this.block = block;
        p = (PanelMarkersProperties) template.getProperties();
    }

    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode, EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines) {
        // An off-screen panel skips drawing but still returns its right edge, so the panels after
        // it are laid out as if it had been drawn.
        if (!g.isVisible(x, y, getWidth(bp), bp.getHeight() + getPanelHeaderHeight(cp, mode)
        )) {
            return x + getWidth(bp);
        }

        // Clips drawing to the body below the header.
        g.setClip(x, y + getPanelHeaderHeight(cp, mode), getWidth(block.getProp()), block.getHeight());

        final float topDepth, baseDepth;
        // The block's own properties use its top and base depths; any other block properties
        // supply their own min and max.
        if (bp == block.getProp()) {
            topDepth = block.getTopDepth();
            baseDepth = block.getBaseDepth();
        } else {
            topDepth = bp.getMin();
            baseDepth = bp.getMax();
        }

        try {
            final Markers markers;
            if (block.getWell() == null) {
                markers = getTemplateMarkers(block);
            } else {
                markers = block.getWell().getMarkers();
            }

            g.setStroke(0.6f);
            g.setFont(cp.font, Font.PLAIN, cp.getFontSize());

            for (SeismicMarker m : markers.getList()) {
                // Only markers within the inclusive depth range are drawn.
                if (m.getDepth() < topDepth || m.getDepth() > baseDepth) {
                    continue;
                }
                final float yPos;
                // The scaled depth is block-relative, so it is shifted by the panel's y and the
                // header height.
                yPos = block.scaleDepth((float) m.getDepth()) + y + getPanelHeaderHeight(cp, mode);
                g.setColor(m.getColour());
                g.drawLine(x, yPos, x + p.width, yPos);
                g.setColor(cp.foreground);
                g.drawString(m.getName(), x + p.width - 1, yPos - 1, p.width, 2, true);
                if (p.depths) {
                    // Depth text uses the small font size, which is restored afterwards so that
                    // the next marker's name is drawn at normal size.
                    g.setFontSize(cp.getFontSizeSmall());
                    String depthString = SB.getDepthString(m.getDepth(), block.getProp().getUnits(), 2);
                    g.drawString(depthString, x, yPos + g.stringHeight(), getWidth(bp), 0, true);
                    g.setFontSize(cp.getFontSize());
                }
            }
        } catch (Exception ex) {
            // Errors are passed to handleException instead of propagating, and the clip is still
            // reset below.
            handleException(g, x, y, cp, bp, ex);
        }
        g.setClip(null);
        return x + p.width;
    }

    @Override
    public float getWidth(BlockProperties bp) {
        return p.width;
    }

    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        // The hit tolerance shrinks as zoom grows: at zoom 2 it is 2, so a marker at 100 matches
        // depths strictly between 98 and 102. The first marker in list order that falls within it
        // is returned.
        final float b = 4 / zoom;
        float depth = block.getDepth(y, bp);
        try {
            final Markers markers;
            if (block.getWell() == null) {
                markers = getTemplateMarkers(block);
            } else {
                markers = block.getWell().getMarkers();
            }
            for (SeismicMarker m : markers.getList()) {
                if (m.getDepth() > depth - b && m.getDepth() < depth + b) {
                    return m;
                }
            }
        } catch (SQLException sqle) {
            StackError.showStackError("SQL Error", sqle);
        } catch (SBException sqle) {
            StackError.showStackError("SB Error", sqle);
        }
        return null;
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp,
            BlockProperties bp, float zoom) {
        Object o = getObject(x, y, cp, bp, zoom);
        if (o != null && o instanceof SeismicMarker) {
            SeismicMarker m = (SeismicMarker) o;
            return m.toString() + " (" + SB.getDepthString(m.getDepth(),
                    block.getProp().getUnits(), 2) + ")";
        }
        return null;
    }

    @Override
    public String toString() {
        return "Seismic Markers";
    }

    @Override
    public WellBlock getBlock() {
        return block;
    }

    @Override
    public PanelMarkersProperties getProperties() {
        return p;
    }

    @Override
    public void setProperties(PanelProperties prop) {
        if (prop instanceof PanelMarkersProperties) {
            this.p = (PanelMarkersProperties) prop;
        } else {
            throw new IllegalArgumentException("Attempt to set panel markers properties to " + prop);
        }
    }

    @Override
    protected String getCaption() {
        return "Seismic Markers";
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof Well) {
            if (o == block.getWell()) {
                // Only marker changes on this block's own well lead to a redraw; other changes on
                // that well are ignored.
                if (arg instanceof Markers || arg == Markers.class
                        || arg instanceof SeismicMarker || arg == SeismicMarker.class) {
                    setDataChanged();
                    notifyListeners();
                }
                //otherwise, this is not for us
            } else {
                assert false;
            }
        } else {
            super.update(o, arg);
        }
    }

    @Override
    public boolean hasData(BlockProperties bp) {
        if (block.getWell() != null) {
            try {
                return !block.getWell().getMarkers().getList().isEmpty();
            } catch (SQLException ex) {
                ex.printStackTrace();
                return false;
            }
        } else {
            // A block without a well shows the placeholder markers, so it always counts as having
            // data.
            return true;
        }
    }

    /**
     * Returns a set of pretend Markers for the template, for previewing.
     */
    private static Markers getTemplateMarkers(WellBlock block) throws SBException {
        // Placeholders at depths 30 and 60, built without a well.
        Markers markers = new Markers(null);
        markers.add(new SeismicMarker(30, "Blue", Color.BLUE));
        markers.add(new SeismicMarker(60, "Red", Color.RED));
        return markers;
    }

    @Override
    public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException {

        // Assumes the block has a well; markers within the inclusive top-to-base range are copied.
        WsWell wsWell = (WsWell) ws.getWell(block.getWell().getWellID());
        float topDepth = block.getTopDepth();
        float baseDepth = block.getBaseDepth();
        List<SeismicMarker> toFill = new ArrayList<>();
        for (SeismicMarker mkr : block.getWell().getMarkers().getList()) {
            if (mkr.getDepth() >= topDepth && mkr.getDepth() <= baseDepth) {
                toFill.add(mkr);
            }
        }

        if (!toFill.isEmpty()) {
            wsWell.fillMarkers(toFill);
            // The data type is recorded only when at least one marker was copied.
            dataTypes.add(24);
        }
    }
}
