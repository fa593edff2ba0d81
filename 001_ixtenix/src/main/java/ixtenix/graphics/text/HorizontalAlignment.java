package ixtenix.graphics.text;

/**
 * Horizontal alignment of a block of text within its box.
 */
public enum HorizontalAlignment {
    /**
     * Places the text within the box passed to ITextRenderer.drawString.
     */
    Left, Centre, Right
}
