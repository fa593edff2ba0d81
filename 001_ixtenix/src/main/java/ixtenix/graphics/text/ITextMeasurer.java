package ixtenix.graphics.text;

import java.text.AttributedString;

import ixtenix.graphics.DimensionF;

/**
 * Measures text as it would be drawn. Sizes are in the drawing's direction: for vertical text the
 * width is taken across the lines and the height along them.
 */
public interface ITextMeasurer {

    /** @return the distance from one baseline to the next for horizontal lines in this font */
    float calculateHorizontalLineHeight(SBFont font);

    /**
     * For vertical text this runs across the line; TextWrapper measures a vertical line's length
     * with calculateTextHeight instead.
     */
    float calculateTextWidth(String text, TextSettings settings);

    /** @return the width of a block of lines */
    float calculateTextWidth(String[] lines, TextSettings settings);

    float calculateTextHeight(String text, TextSettings settings);

    /** Attributed text (italic names, say) in the settings' font where it sets none of its own. */
    float calculateTextHeight(AttributedString text, TextSettings settings);

    /** @return the height of a block of lines */
    float calculateTextHeight(String[] lines, TextSettings settings);

    /**
     * Both sizes together, following the same direction rule as the separate calls.
     */
    DimensionF calculateTextDimensions(String text, TextSettings settings);

    DimensionF calculateTextDimensions(String[] lines, TextSettings settings);
}
