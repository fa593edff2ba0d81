/*
 * Holds the alignment, direction and font of a block of text, fixed once constructed, for text
 * measurers, renderers and wrappers to read.
 */
package ixtenix.graphics.text;

/**
 * How a block of text is drawn: alignment in its box, direction and font.
 */
public class TextSettings {
    private final HorizontalAlignment horizontalAlignment;
    private final VerticalAlignment verticalAlignment;
    /**
     * TextWrapper measures lines along the box height when this is Vertical, and along the width
     * otherwise.
     */
    private final TextDirection textDirection;
    /**
     * TextWrapper divides the box's cross size by this font's line height to get how many lines it
     * keeps.
     */
    private final SBFont font;

    public TextSettings(HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment,
            TextDirection textDirection, SBFont font) {
        this.horizontalAlignment = horizontalAlignment;
        this.verticalAlignment = verticalAlignment;
        this.textDirection = textDirection;
        this.font = font;
    }

    public HorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public VerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public TextDirection getTextDirection() {
        return textDirection;
    }

    public SBFont getFont() {
        return font;
    }
}
