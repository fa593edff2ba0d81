package ixtenix.graphics.text;

import java.awt.Font;

import ixtenix.core.SBGraphics;

/**
 * A representation of a font that can be transformed into a font usable in a
 * graphics environment.
 *
 */
public class SBFont {

    private final String name;
    private final int style;
    private final float size;

    /**
     * Creates a font with the specified name, style and point size.
     *
     * @param name the font name
     * @param style the font style constants. Values constants (defined in the
     * {@link java.awt.Font java.awt.Font} class) are: PLAIN, BOLD, ITALIC
     * @param size the point size of the font
     */
    public SBFont(String name, final int style, final float size) {
        this.name = name;
        this.style = style;
        this.size = size;
    }

    /**
     * Returns a new font with the old name and style; the old instance is left unchanged, as every
     * field is final.
     */
    public static SBFont setFontSize(SBFont oldFont, final float size) {
        return new SBFont(oldFont.name, oldFont.style, size);
    }

    public Font buildGraphicsFont(final float scale) {
        // The scaled size is cut to a whole point by the int cast, so 10f at scale 1.5 gives a
        // 15-point font and 10f at scale 1.25 gives 12, not 12.5.
        return new Font(name, style, (int) (size * scale));
    }

    public float getSize() {
        return size;
    }

    public SBFont resizeFont(final float newSize) {
        return new SBFont(name, style, newSize);
    }

    /**
     * Takes the name and style from the font currently set on the graphics, and only the size from
     * the argument.
     */
    public static SBFont buildFontFromGraphics(final SBGraphics g, final float size) {
        return new SBFont(g.getFont().getFontName(), g.getFont().getStyle(), size);
    }

}
