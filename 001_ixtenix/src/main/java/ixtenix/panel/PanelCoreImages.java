/*
 * Draws a well's core photographs, each placed over its top-to-base depth interval and sized by
 * the fit setting. The image list is read afresh from the well by draw, getObject, hasData and the
 * workspace export. An empty list stands in when the block has no well, which is how a template
 * ends up showing only a placeholder box. getObject finds the image under a point by its depth,
 * and the tooltip gives that image's interval.
 */
package ixtenix.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.sql.SQLException;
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

import model2_1.CoreImage;
import model2_1.SBdb;
import model2_1.WsWell;

import util.SB;
import util.SBException;

/**
 * Photographs of the cores of a well, each drawn over the depth interval it covers, fitted to
 * that interval as the properties say. A template shows grey boxes where images would be.
 */
class PanelCoreImages extends SBPanel {

    private final WellBlock block;
    private PanelCoreImagesProperties p;

    PanelCoreImages(PanelTemplate template, WellBlock block, PanelOcc occ) {
        super(template, occ != null ? occ : new PanelOcc(template.getID()));
        assert template.getType() == PanelType.COREIMAGES;
        this.block = block;
        p = (PanelCoreImagesProperties) template.getProperties();
    }

    private List<CoreImage> getImages() throws SQLException, SBException {
        // With no well the list is empty, so callers need no separate null check.
        return block.getWell() != null ? block.getWell().getCoreImages() : Collections.<CoreImage>emptyList();
    }

    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
            EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines) {
        return drawClipped(g, x, y, cp, bp, mode, top -> {
            if (block.getWell() == null) {
                // A template shows one grey box over the fixed depths 30 to 40.
                g.fillRect(x + 1, top + block.scaleDepth(30), p.width - 2, block.scaleDepth(40) - block.scaleDepth(30), Color.LIGHT_GRAY);
            }
            g.setFont(cp.font, Font.PLAIN, cp.getFontSizeSmall());
            for (CoreImage ci : getImages()) {
                // Images wholly outside the block's depth range are skipped, while partly
                // overlapping ones are still drawn.
                if (ci.getBaseDepth() < block.getTopDepth() || ci.getTopDepth() > block.getBaseDepth()) continue;
                float yTop = top + block.scaleDepth(ci.getTopDepth());
                float h = block.scaleDepth(ci.getBaseDepth()) - block.scaleDepth(ci.getTopDepth());
                Image image = ci.getImage().getImage().getImage();
                float iw = image.getWidth(null), ih = image.getHeight(null);
                // Example with panel width 20 and a 100×400 image over an interval 50 high: WIDTH
                // keeps the width at 20 and draws 80 high, past the interval. HEIGHT draws 12.5
                // wide and 50 high, offset 3.75 to centre it. Other fits stretch the image to 20
                // by 50. AWT reports a height of -1 while an image is unloaded, and then the panel
                // width and interval height are used.
                float w = p.width, dh = h;
                switch (p.fit) {
                    case WIDTH:
                        dh = ih > 0 ? w * ih / iw : h;
                        break;
                    case HEIGHT:
                        w = ih > 0 ? Math.min(p.width, h * iw / ih) : p.width;
                        break;
                    default:
                }
                g.drawImage(image, x + (p.width - w) / 2, yTop, w, dh);
                g.setColor(cp.foreground);
                g.setStroke(0.1f);
                // The outline always marks the full interval at panel width, whatever size the
                // picture was drawn at.
                g.drawRect(x, yTop, p.width, h);
                if (p.depths) {
                    g.drawString(SB.getDepthString(ci.getTopDepth(), block.getProp().getUnits(), 2), x + 0.5f,
                            yTop + g.stringHeight(), p.width - 1, 1, true);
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
        float depth = block.getDepth(y, bp);
        try {
            for (CoreImage ci : getImages()) {
                // Bounds are inclusive, so at a depth shared by two images the one listed first is
                // returned.
                if (depth >= ci.getTopDepth() && depth <= ci.getBaseDepth()) return ci;
            }
        } catch (SQLException | SBException e) {
            // nothing to point at
        }
        return null;
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        Object o = getObject(x, y, cp, bp, zoom);
        if (o instanceof CoreImage) {
            CoreImage ci = (CoreImage) o;
            return "Core image (" + SB.getDepthString(ci.getTopDepth(), block.getProp().getUnits(), 2) + " - "
                    + SB.getDepthString(ci.getBaseDepth(), block.getProp().getUnits(), 2) + ")";
        }
        return "Core Images";
    }

    @Override
    public boolean hasData(BlockProperties bp) {
        try {
            // A template with no well reports data so that its placeholder shows, while a read
            // error counts as no data.
            return block.getWell() == null || !getImages().isEmpty();
        } catch (SQLException | SBException e) {
            return false;
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        updateWellData(o, arg, CoreImage.class);
    }

    @Override
    public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException {
        List<CoreImage> images = getImages();
        // Nothing is written or recorded when there are no images, and that also covers a block
        // with no well.
        if (images.isEmpty()) return;
        ((WsWell) ws.getWell(block.getWell().getWellID())).fillCores(Collections.emptyList(), images, false);
        // The type code is recorded only after the images have been filled into the workspace
        // well, which gets an empty core list.
        dataTypes.add(19);
    }

    @Override
    protected String getCaption() {
        return "Core Images";
    }

    @Override
    public String toString() {
        return "Core Images";
    }

    @Override
    public WellBlock getBlock() {
        return block;
    }

    @Override
    public PanelCoreImagesProperties getProperties() {
        return p;
    }

    @Override
    Class<? extends PanelProperties> getPropertiesClass() {
        return PanelCoreImagesProperties.class;
    }
}
