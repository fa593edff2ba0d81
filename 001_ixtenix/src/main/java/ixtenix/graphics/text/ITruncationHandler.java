package ixtenix.graphics.text;

import ixtenix.graphics.DimensionF;

/**
 * Decides what is drawn of a text that doesn't fit its area.
 */
public interface ITruncationHandler {

    /**
     * @param text the whole text
     * @param area the space for it
     * @param settings how it is drawn
     * @return the lines to draw in its place
     */
    String[] truncate(String text, DimensionF area, TextSettings settings);
}
