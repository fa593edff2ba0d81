package ixtenix.graphics.text;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import ixtenix.graphics.DimensionF;

/**
 * Can draw or measure blocks (strings) of text with some degree of
 * customization. Layout of the text descriptions is done by using
 * {@link TextSettings}. Strings can be drawn either rotated or horizontally and
 * aligned to any of the edges, corners, and in the middles of either direction.
 * The size of a given block of text can be calculated using
 * {@link #calculateDrawnArea(String, Rectangle2D.Float, TextSettings) calculateDrawnArea}
 */
public class TextRenderer implements ITextRenderer {

    private static final boolean DEBUG = false;
    /**
     * The graphics object that is used to draw the text.
     */
    private final Graphics2D g;
    /**
     * The scale at which the graphics object is to draw the text.
     */
    private final float scale;

    private final ITextMeasurer measurer;

    /**
     * Creates a TextRenderer using the given graphics object, at the given
     * scale.
     *
     * @param g the graphics to be used
     * @param measurer the measurer used to size the text
     * @param scale the scale at which text is drawn
     */
    public TextRenderer(final Graphics2D g, final ITextMeasurer measurer, final float scale) {
        this.g = g;
        this.measurer = measurer;
        this.scale = scale;
    }

    /**
     * Gets the scale that this instance is to draw text at.
     *
     * @return the scale at which text is drawn
     */
    public float getScale() {
        return scale;
    }

    /**
     * Uses Graphics2D to rotate, and draw the specified string. Due to the
     * method being rotated the supplied x and y positions are transposed, so
     * that they can be specified with respect to the same coordinates as for
     * horizontal text.
     *
     * @param x the horizontal position of the specified string
     * @param y the vertical position of the specified string
     * @param text the string to be drawn
     */
    private void drawVerticalText(final String text, final float x, final float y) {
        AffineTransform orig = g.getTransform();
        // Rotates a quarter turn anticlockwise about the scaled draw point, so the text reads
        // bottom to top and starts at that point.
        g.rotate(-Math.PI / 2, x * getScale(), y * getScale());
        g.drawString(text, x * getScale(), y * getScale());
        // Restores the saved transform so the rotation does not affect later drawing on the same
        // graphics.
        g.setTransform(orig);
    }

    /**
     * Draws a string horizontally at the given coordinates.
     *
     * @param text the string to be drawn
     * @param x the horizontal position of the string
     * @param y the vertical position of the string
     */
    private void drawHorizontalText(final String text, final float x, final float y) {
        g.drawString(text, x * getScale(), y * getScale());
    }

    /**
     * Uses the specified TextSettings to draw a string inside the given
     * Rectangle.
     *
     * <p>
     * The calculated area that the string is drawn in is returned (this can
     * also be calculated without drawing).
     *
     * @param text the string to draw
     * @param rect the area in which to draw the string
     * @param settings the format in which to draw the string
     * @return the area that the text is drawn in
     *
     * @see
     * #calculateDrawnArea(String,Rectangle2D.Float,TextSettings)
     * calculateDrawnArea
     */
    @Override
    public Rectangle2D.Float drawString(final String text, final Rectangle2D.Float rect, final TextSettings settings) {
        return drawString(new String[]{text}, rect, settings);
    }

    /**
     * Calculates the area where the text would be drawn if
     * {@link #drawString(String, Rectangle2D.Float, TextSettings) drawString}
     * were to be used but doesn't actually draw the text.
     *
     * @param text the string to be laid out
     * @param rect the area in which the string is to be drawn
     * @param settings the formatting of the string
     * @return the area that the text would be drawn in
     * @see #drawString(String, Rectangle2D.Float, TextSettings) drawString
     */
    public Rectangle2D.Float calculateDrawnArea(final String text, final Rectangle2D.Float rect, final TextSettings settings) {
        return calculateDrawnArea(new String[]{text}, rect, settings);
    }

    /**
     * Draws a block of text that has been split into several lines of text all
     * of the same style.
     *
     * @param lines the lines that are to be drawn
     * @param rect the area which the lines are to be drawn in
     * @param settings the style for the lines
     * @return the area that the text is drawn in
     *
     * @see #drawString(String,Rectangle2D.Float,TextSettings) drawString
     */
    @Override
    public Rectangle2D.Float drawString(final String[] lines, final Rectangle2D.Float rect, final TextSettings settings) {

        // The font must be set before drawing because the ascent and line height below read the
        // metrics of the graphics' current font.
        g.setFont(settings.getFont().buildGraphicsFont(scale));

        if (settings.getTextDirection() == TextDirection.Vertical) {
            drawVerticalString(rect, settings, lines);
        } else {
            drawHorizontalString(rect, settings, lines);
        }

        return calculateDrawnArea(lines, rect, settings);
    }

    /**
     * Draws each line vertically after being rotated once.
     *
     * @param rect the area in which the text is to be drawn
     * @param settings the style of the text
     * @param lines the lines of text to be drawn
     */
    private void drawVerticalString(final Rectangle2D.Float rect, final TextSettings settings, final String[] lines) {
        // In vertical text the lines are stacked along x, so the block's total width places the
        // first line, and each line is aligned along y on its own.
        float xPos = getTextXPosition(rect, settings, measurer.calculateTextWidth(lines, settings));
        // drawString takes a baseline; for rotated text the baseline lies along x, so the ascent
        // is added to x.
        xPos += getFontAscent();
        for (String l : lines) {
            float textHeight = measurer.calculateTextHeight(l, settings);
            float yPos = getTextYPosition(rect, settings, textHeight);
            if (DEBUG) {
                drawDebugLine(xPos, yPos, xPos, yPos + textHeight, Color.BLUE);
            }
            // Drawing starts at the bottom of the line's span because the rotated text runs upward
            // from its start point.
            drawVerticalText(l, xPos, yPos + textHeight);
            xPos += getLineHeight();
        }
    }

    /**
     * Draws each line of text horizontally.
     *
     * @param rect the area in which the text is to be drawn
     * @param settings the style of the text
     * @param lines the lines of text to be drawn
     */
    private void drawHorizontalString(final Rectangle2D.Float rect, final TextSettings settings, final String[] lines) {
        float yPos = getTextYPosition(rect, settings, measurer.calculateTextHeight(lines, settings));
        // Moves from the top of the block to the first baseline, since drawString positions text
        // by its baseline.
        yPos += getFontAscent();
        for (String l : lines) {
            float textWidth = measurer.calculateTextWidth(l, settings);
            // Each line is aligned on its own width, so centred lines of different lengths each
            // sit in the middle.
            float xPos = getTextXPosition(rect, settings, textWidth);
            if (DEBUG) {
                drawDebugLine(xPos, yPos, xPos + textWidth, yPos, Color.GRAY);
            }
            drawHorizontalText(l, xPos, yPos);
            yPos += getLineHeight();
        }
    }

    /**
     * Gets the ascent of the loaded font.
     *
     * @return the font ascent
     */
    public float getFontAscent() {
        // Metrics come from the scaled font, so dividing by the scale gives values in unscaled
        // units; an ascent of 15 at scale 1.5 gives 10.
        return g.getFontMetrics().getAscent() / getScale();
    }

    /**
     * Gets the descent of the loaded font.
     *
     * @return the font descent
     */
    public float getFontDescent() {
        return g.getFontMetrics().getDescent() / getScale();
    }

    /**
     * Gets the line height of the loaded font.
     *
     * @return the line height
     */
    public float getLineHeight() {
        // Height is ascent plus descent plus leading, so adding it steps from one baseline to the
        // next.
        return g.getFontMetrics().getHeight() / getScale();
    }

    /**
     * Gets the leading of the loaded font.
     *
     * @return the font leading
     */
    public float getFontLeading() {
        return g.getFontMetrics().getLeading() / getScale();
    }

    /**
     * Gets the y-coordinate for which the top of the block of text based on its
     * vertical alignment.
     *
     * @param rect the area in which the text is to be drawn
     * @param settings the style of the text
     * @param totalHeight the height of all the lines of text
     * @return the y-coordinate for the top of the block of text
     */
    private float getTextYPosition(final Rectangle2D.Float rect, final TextSettings settings, final float totalHeight) {
        if (settings.getVerticalAlignment() == VerticalAlignment.Top) {
            return rect.y;
        } else if (settings.getVerticalAlignment() == VerticalAlignment.Middle) {
            // If the text is taller than the rect, the shift is negative and the text overflows
            // equally above and below.
            float yShift = (rect.height - totalHeight) * 0.5f;
            return rect.y + yShift;
        } else { // VerticalAlignment.Bottom
            // Any alignment other than Top or Middle, including null, is treated as Bottom.
            return rect.y + rect.height - totalHeight;
        }
    }

    /**
     * Gets the x-coordinate for which the start of the block of text based on
     * its horizontal direction and alignment.
     *
     * @param rect the area in which the text is to be drawn
     * @param settings the style of the text
     * @param textWidth the width of all the lines of text
     * @return the x-coordinate for the start of the block of text
     */
    private float getTextXPosition(final Rectangle2D.Float rect, final TextSettings settings, final float textWidth) {
        if (settings.getHorizontalAlignment() == HorizontalAlignment.Left) {
            return rect.x;
        } else if (settings.getHorizontalAlignment() == HorizontalAlignment.Centre) {
            float xShift = (rect.width - textWidth) * 0.5f;
            return rect.x + xShift;
        } else { // HorizontalAlignment.Right
            // Any alignment other than Left or Centre, including null, is treated as Right.
            return rect.x + rect.width - textWidth;
        }
    }

    /**
     * Draws a rectangle for debugging purposes.
     *
     * @param rect the rectangle to be drawn
     * @param color the color that the rectangle is to be drawn in
     */
    private void drawDebugRect(final Rectangle2D.Float rect, final Color color) {
        Color c = g.getColor();
        g.setColor(color);
        g.drawRect((int) (rect.x * getScale()), (int) (rect.y * getScale()), (int) (rect.width * getScale()), (int) (rect.height * getScale()));
        g.setColor(c);
    }

    /**
     * Draws a line for debugging purposes.
     *
     * @param x1 the x-coordinate of the start of the line
     * @param y1 the y-coordinate of the start of the line
     * @param x2 the x-coordinate of the end of the line
     * @param y2 the y-coordinate of the end of the line
     * @param color the color that the line is to be drawn in
     */
    private void drawDebugLine(final float x1, final float y1, final float x2, final float y2, final Color color) {
        Color c = g.getColor();
        g.setColor(color);
        g.drawLine((int) (x1 * getScale()), (int) (y1 * getScale()), (int) (x2 * getScale()), (int) (y2 * getScale()));
        g.setColor(c);
    }

    /**
     * Calculates the area where the text would be drawn if
     * {@link #drawString(String, Rectangle2D.Float, TextSettings) drawString}
     * were to be used but doesn't actually draw the text.
     *
     * @param text the block of text to be laid out and measured.
     * @param rect the area in which the string is to be drawn
     * @param settings the formatting of the text
     * @return the area that the text would be drawn in
     * @see #drawString(String, Rectangle2D.Float, TextSettings) drawString
     */
    public Rectangle2D.Float calculateDrawnArea(final String[] text, final Rectangle2D.Float rect, final TextSettings settings) {
        DimensionF textSize;
        // The returned area is measured by the measurer, not from the graphics metrics used to
        // draw, so the two can differ if they do not agree.
        textSize = measurer.calculateTextDimensions(text, settings);

        float width = textSize.getWidth();
        float height = textSize.getHeight();

        float x;
        if (settings.getHorizontalAlignment() == HorizontalAlignment.Left) {
            x = rect.x;
        } else if (settings.getHorizontalAlignment() == HorizontalAlignment.Centre) {
            // Same centring as when drawing: a rect 100 wide at x 0 with 40-wide text gives x = 50
            // - 20 = 30.
            x = rect.x + rect.width * 0.5f - width * 0.5f;
        } else {
            x = rect.x + rect.width - width;
        }

        float y;
        if (settings.getVerticalAlignment() == VerticalAlignment.Top) {
            y = rect.y;
        } else if (settings.getVerticalAlignment() == VerticalAlignment.Middle) {
            y = rect.y + rect.height * 0.5f - height * 0.5f;
        } else {
            y = rect.y + rect.height - height;
        }

        return new Rectangle2D.Float(x, y, width, height);
    }

}
