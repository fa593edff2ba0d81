package ixtenix.core;

import java.awt.Color;

import model2_1.Lithology;

/**
 * Draws lithologies: interval lithologies as areas in their colour, qualifiers (accessories) as
 * symbols and stringers as thin bands. The lithology fill patterns are art that isn't available, so
 * a pattern is drawn as its plain colour (a blank placeholder); monochrome drawing uses white.
 */
public class LithologyPattern {

    /** Height of a stringer band, in mm. */
    private static final float STRINGER_HEIGHT = 0.8f;
    /** Size of a qualifier symbol whose lithology gives none, in mm. */
    private static final float SYMBOL_SIZE = 2f;

    private LithologyPattern() {
    }

    private static Color fill(Lithology lith, boolean monochrome) {
        // Monochrome drawing is always white, whatever the lithology's colour. A missing lithology
        // or colour is also white.
        if (monochrome || lith == null || lith.getBackColour() == null) {
            return Color.WHITE;
        }
        return lith.getBackColour();
    }

    /** Fills the rectangle with the lithology. */
    public static void draw(Lithology lith, SBGraphics g, float x, float y, float width, float height,
            boolean monochrome, boolean noPattern) {
        g.fillRect(x, y, width, height, fill(lith, monochrome));
    }

    /**
     * Draws the lithology in the polygon. With an outline colour, the polygon is filled and
     * outlined in that colour; without, only the pattern is drawn over the fill the caller made.
     */
    public static void draw(Lithology lith, SBGraphics g, float[] xPoints, float[] yPoints, int n,
            boolean monochrome, Color outline, boolean noPattern) {
        // By default the polygon is filled only when an outline colour is given.
        draw(lith, g, xPoints, yPoints, n, monochrome, outline, noPattern, outline != null);
    }

    /**
     * @param fill whether the polygon is filled with the lithology's colour
     */
    public static void draw(Lithology lith, SBGraphics g, float[] xPoints, float[] yPoints, int n,
            boolean monochrome, Color outline, boolean noPattern, boolean fill) {
        if (fill) {
            g.fillPolygon(xPoints, yPoints, n, fill(lith, monochrome));
        }
        if (outline != null) {
            // The caller's colour is restored after outlining. The stroke is left at 0.1 mm.
            Color c = g.getColor();
            g.setColor(outline);
            g.setStroke(0.1f);
            g.drawPolyline(xPoints, yPoints, n, false);
            g.setColor(c);
        }
    }

    /**
     * Draws a qualifier's symbol: a circle as wide as the lithology's symbol width, centred on x
     * and hanging from y, or centred on y.
     */
    public static void draw(Lithology lith, SBGraphics g, float x, float y, boolean monochrome,
            boolean centreY, boolean noPattern) {
        // Without a lithology or a positive width, the symbol is 2 mm.
        float size = lith != null && lith.getWidth() > 0 ? lith.getWidth() : SYMBOL_SIZE;
        // For a 2 mm symbol at y = 10, the top is 9 when centred and 10 when hanging.
        float top = centreY ? y - size / 2 : y;
        g.fillEllipse(x - size / 2, top, size, size, fill(lith, monochrome));
        g.setStroke(0.1f);
        // The outline uses the graphics' current colour, not the fill colour.
        g.drawEllipse(x - size / 2, top, size, size);
    }

    /** Draws a stringer: a thin band of the lithology from x, width wide, hanging from y. */
    public static void drawStringer(Lithology lith, SBGraphics g, float x, float y, float width,
            boolean monochrome, boolean centreY, boolean noPattern) {
        // The band is 0.8 mm high. Centred on y = 5, its top is 4.6.
        float top = centreY ? y - STRINGER_HEIGHT / 2 : y;
        g.fillRect(x, top, width, STRINGER_HEIGHT, fill(lith, monochrome));
        g.setStroke(0.1f);
        g.drawRect(x, top, width, STRINGER_HEIGHT);
    }
}
