package ixtenix.graphics.text;

import java.awt.geom.Rectangle2D;

/**
 * Draws text laid out by TextSettings within a box.
 */
public interface ITextRenderer {

    /** @return the area the text was drawn in */
    Rectangle2D.Float drawString(String text, Rectangle2D.Float rect, TextSettings settings);

    /** @return the area the lines were drawn in */
    Rectangle2D.Float drawString(String[] lines, Rectangle2D.Float rect, TextSettings settings);
}
