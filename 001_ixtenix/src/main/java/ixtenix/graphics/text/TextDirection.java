package ixtenix.graphics.text;

/**
 * Direction in which text is drawn: horizontally, or rotated a quarter turn to read bottom to top.
 */
public enum TextDirection {
    /**
     * For Vertical, TextWrapper wraps along the box height and stacks lines across its width.
     */
    Horizontal, Vertical
}
