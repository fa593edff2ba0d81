package ixtenix.graphics.text;

/**
 * Vertical alignment of a block of text within its box.
 */
public enum VerticalAlignment {
    Top, Middle, Bottom
}
