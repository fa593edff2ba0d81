package ixtenix.core;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Map;

import ixtenix.correlation.CorrLineStyle;
import ixtenix.graphics.DimensionF;
import ixtenix.graphics.text.HorizontalAlignment;
import ixtenix.graphics.text.ITextMeasurer;
import ixtenix.graphics.text.SBFont;
import ixtenix.graphics.text.TextDirection;
import ixtenix.graphics.text.TextLayoutPreferences;
import ixtenix.graphics.text.TextRenderer;
import ixtenix.graphics.text.TextSettings;
import ixtenix.graphics.text.TextWrapper;
import ixtenix.graphics.text.VerticalAlignment;

/**
 * The drawing surface of charts. Callers work in millimetres; the underlying Graphics2D works in
 * hundredths of a millimetre, so every coordinate and size is multiplied by SCALE on the way
 * down. Shapes made here (paths, rectangles, areas) and the visible rectangle are in those device
 * units. Font sizes are in mm too. Text is measured with the Java2D font metrics of the graphics
 * drawn on.
 */
public class SBGraphics {

    /** Graphics units per millimetre. */
    public static final float SCALE = 100f;
    /** Each step of font shrinking makes the font this much smaller. */
    private static final float SHRINK = 0.9f;
    /**
     * Identity transform with antialiasing and fractional metrics. Measurements taken with it
     * don't depend on any graphics, so they can differ slightly from those taken with the graphics
     * drawn on.
     */
    private static final FontRenderContext DEFAULT_FRC = new FontRenderContext(null, true, true);
    private static final String DEFAULT_FONT = "Arial";
    /** Wavelength and height of the waves of unconformities, in mm. */
    private static final float WAVE_LENGTH = 2f;
    private static final float WAVE_HEIGHT = 0.6f;

    private final Graphics2D g;
    private final Shape originalClip;
    /** Part of the chart on screen, in device units; null when all of it is. */
    Rectangle visibleRect;
    private Color colour = Color.BLACK;
    private boolean greyscale;
    /**
     * Measures with the graphics drawn on, so wrapping and fitting agree with what gets drawn.
     */
    private final ITextMeasurer measurer = new FontMeasurer();
    private final TextRenderer renderer;

    /**
     * @param g the graphics to draw on, scaled so that one unit is a hundredth of a millimetre
     * @param visibleRect the part of the chart that is on screen, in those units; null for all
     * @param antialias whether shapes are antialiased
     * @param fractionalMetrics whether text is laid out with fractional metrics
     */
    public SBGraphics(Graphics2D g, Rectangle visibleRect, boolean antialias, boolean fractionalMetrics) {
        this.g = g;
        this.visibleRect = visibleRect;
        // Every later clip is taken within this one, and clearing the clip goes back to it.
        this.originalClip = g.getClip();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                antialias ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                antialias ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                fractionalMetrics ? RenderingHints.VALUE_FRACTIONALMETRICS_ON : RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        // Font's constructor takes only whole sizes, so the font is made at size 1 and derived to
        // 3 mm, which is 300 device units.
        g.setFont(new Font(DEFAULT_FONT, Font.PLAIN, 1).deriveFont(3f * SCALE));
        g.setColor(colour);
        g.setStroke(new BasicStroke(0.1f * SCALE));
        renderer = new TextRenderer(g, measurer, SCALE);
    }

    /**
     * Converts millimetres to device units: 2.5 mm is 250.
     */
    private static float s(float mm) {
        return mm * SCALE;
    }

    // ------------------------------------------------------------------ paths and shapes

    /** @return a new path (device units) starting at the point */
    public static GeneralPath createGeneralPath(float x, float y) {
        GeneralPath p = new GeneralPath();
        p.moveTo(s(x), s(y));
        return p;
    }

    public static void appendLine(GeneralPath p, float x, float y) {
        p.lineTo(s(x), s(y));
    }

    /** Adds a line from (x1, y1) to (x2, y2), moving to its start if the path isn't there. */
    public static void appendLine(GeneralPath p, float x1, float y1, float x2, float y2) {
        Point2D current = p.getCurrentPoint();
        // A new subpath starts only when the path is not already within 0.01 device units of the
        // start. Continuing the path keeps the segments joined under the stroke's join.
        if (current == null || Math.abs(current.getX() - s(x1)) > 0.01 || Math.abs(current.getY() - s(y1)) > 0.01) {
            p.moveTo(s(x1), s(y1));
        }
        p.lineTo(s(x2), s(y2));
    }

    public static void appendMove(GeneralPath p, float x, float y) {
        p.moveTo(s(x), s(y));
    }

    /** @return the rectangle in device units, for areas and clips */
    public Rectangle createRect(float x, float y, float width, float height) {
        return getRectangle(x, y, width, height);
    }

    public Rectangle getRectangle(float x, float y, float width, float height) {
        // Each value is rounded on its own, so the right edge can be one unit off. For example, an
        // x and a width of 0.004 mm each round to 0, although their end at 0.8 units rounds to 1.
        return new Rectangle(Math.round(s(x)), Math.round(s(y)), Math.round(s(width)), Math.round(s(height)));
    }

    /** @return the area of the polygon through the first n points */
    public Area pointsToArea(float[] xPoints, float[] yPoints, int n) {
        return new Area(polygon(xPoints, yPoints, n, true));
    }

    private static GeneralPath polygon(float[] xPoints, float[] yPoints, int n, boolean close) {
        GeneralPath p = new GeneralPath();
        for (int i = 0; i < n; i++) {
            if (i == 0) {
                p.moveTo(s(xPoints[i]), s(yPoints[i]));
            } else {
                p.lineTo(s(xPoints[i]), s(yPoints[i]));
            }
        }
        if (close && n > 0) {
            p.closePath();
        }
        return p;
    }

    /** Unconformity along a horizontal line; see the sloping form. */
    public Shape appendUnconf(GeneralPath p, float x1, float x2, float y, boolean fill,
            boolean flatStart, boolean flatEnd, boolean forceUp) {
        return appendUnconf(p, x1, x2, y, y, fill, flatStart, flatEnd, forceUp);
    }

    /**
     * Adds a wavy unconformity line from (x1, y1) to (x2, y2) to the path, which should be at the
     * start point. Waves alternate above and below the line, or all bulge upwards (scallops) when
     * forceUp is set; flat ends leave half a wave straight at that end.
     *
     * @param fill whether the area between the waves and the straight line is wanted for filling
     * @return with fill, the closed area between waves and line; else the wavy line on its own
     * (device units)
     */
    public Shape appendUnconf(GeneralPath p, float x1, float x2, float y1, float y2, boolean fill,
            boolean flatStart, boolean flatEnd, boolean forceUp) {
        float dx = x2 - x1, dy = y2 - y1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        GeneralPath wave = createGeneralPath(x1, y1);
        // A zero-length line adds only a move to its start. With fill, the area is then a closed
        // path of no size at that point.
        if (len > 0) {
            float ux = dx / len, uy = dy / len;
            // normal pointing up the page for a line drawn left to right
            float nx = uy, ny = -ux;
            // A flat end is half a wave long but at most a quarter of the line, so both ends
            // together leave at least half the line for waves. A 3 mm line gets 0.75 mm flat at
            // each end.
            float start = flatStart ? Math.min(WAVE_LENGTH / 2, len / 4) : 0;
            float end = len - (flatEnd ? Math.min(WAVE_LENGTH / 2, len / 4) : 0);
            // There is at least one wave, however short the line, and the step stretches the waves
            // so a whole number of them fill the wavy part. At 10 mm with no flat ends that is 5
            // waves of 2 mm; at 5 mm, round(2.5) = 3 waves of about 1.67 mm.
            int n = Math.max(1, Math.round((end - start) / WAVE_LENGTH));
            float step = (end - start) / n;
            // The flat lead-in is a straight line before the first wave.
            if (start > 0) {
                appendLine(wave, x1 + ux * start, y1 + uy * start);
            }
            for (int i = 0; i < n; i++) {
                float mid = start + step * (i + 0.5f);
                float to = start + step * (i + 1);
                // Even waves bulge to the normal's side and odd ones to the other side; forceUp
                // puts every wave on the normal's side.
                float side = (forceUp || i % 2 == 0) ? 1 : -1;
                // a quadratic's peak is half way to its control point
                wave.quadTo(s(x1 + ux * mid + nx * side * 2 * WAVE_HEIGHT), s(y1 + uy * mid + ny * side * 2 * WAVE_HEIGHT),
                        s(x1 + ux * to), s(y1 + uy * to));
            }
            if (end < len) {
                appendLine(wave, x2, y2);
            }
        }
        // In a connected append, the wave's opening move becomes a line from the path's current
        // point, so the wavy line continues the path rather than starting a new subpath.
        p.append(wave, true);
        if (!fill) {
            return wave;
        }
        GeneralPath area = (GeneralPath) wave.clone();
        // The area closes back along the straight line to the start, so it lies between the waves
        // and that line.
        area.lineTo(s(x1), s(y1));
        area.closePath();
        return area;
    }

    /**
     * Adds a boundary segment of the given code to the path: an unconformity (4) is wavy, every
     * other code a straight line; dotted and dashed codes are drawn through the stroke.
     *
     * @return a shape to fill for the segment, or null
     */
    public Shape appendBnd(GeneralPath p, int bnd, float x1, float x2, float y1, float y2) {
        Point2D current = p.getCurrentPoint();
        // Puts the path at the segment's start, which the wavy form needs.
        if (current == null || Math.abs(current.getX() - s(x1)) > 0.01 || Math.abs(current.getY() - s(y1)) > 0.01) {
            p.moveTo(s(x1), s(y1));
        }
        // Boundary code 4 gets flat half waves at both ends and is never filled; this method
        // always returns null.
        if (bnd == 4) {
            appendUnconf(p, x1, x2, y1, y2, false, true, true, false);
        } else {
            p.lineTo(s(x2), s(y2));
        }
        return null;
    }

    /**
     * Clips the line (in any units) to the rectangle, in place.
     *
     * @return false if no part of the line is inside
     */
    public boolean clipLine(Line2D.Float line, float xmin, float ymin, float xmax, float ymax) {
        // Parametric clipping: the point at t is the start plus t times (dx, dy), for t from 0 to
        // 1. Each pair p, q stands for one edge (left, right, top, bottom), and the point is
        // inside that edge while t times p is at most q. A line from x 0 to 10 with xmax 5 gives
        // t1 = 5 / 10 = 0.5.
        float dx = line.x2 - line.x1, dy = line.y2 - line.y1;
        float[] p = {-dx, dx, -dy, dy};
        float[] q = {line.x1 - xmin, xmax - line.x1, line.y1 - ymin, ymax - line.y1};
        float t0 = 0, t1 = 1;
        for (int i = 0; i < 4; i++) {
            // Parallel to this edge: the line is wholly outside if it starts outside, else this
            // edge doesn't limit it.
            if (p[i] == 0) {
                if (q[i] < 0) return false;
            } else {
                float t = q[i] / p[i];
                // Negative p means the line enters through this edge, so the visible part starts
                // no earlier than t. If that start would come after the end, nothing is inside.
                if (p[i] < 0) {
                    if (t > t1) return false;
                    t0 = Math.max(t0, t);
                } else {
                    // Positive p means the line leaves through this edge, so the visible part ends
                    // no later than t.
                    if (t < t0) return false;
                    t1 = Math.min(t1, t);
                }
            }
        }
        float x1 = line.x1, y1 = line.y1;
        // A line wholly inside keeps t0 = 0 and t1 = 1 and comes back unchanged.
        line.setLine(x1 + t0 * dx, y1 + t0 * dy, x1 + t1 * dx, y1 + t1 * dy);
        return true;
    }

    // ------------------------------------------------------------------ state

    /** In greyscale, colours are drawn as greys of the same brightness. */
    public void setGreyscale(boolean greyscale) {
        // This affects colours set afterwards; the colour already on the graphics stays as it is.
        this.greyscale = greyscale;
    }

    private Color shown(Color c) {
        if (!greyscale || c == null) {
            return c;
        }
        // Weighted luma of 0.299 red, 0.587 green and 0.114 blue, with alpha kept: pure red (255,
        // 0, 0) becomes grey 76.
        int grey = Math.round(0.299f * c.getRed() + 0.587f * c.getGreen() + 0.114f * c.getBlue());
        return new Color(grey, grey, grey, c.getAlpha());
    }

    public void setColor(Color c) {
        // Null is ignored, and the previous colour stays.
        if (c == null) {
            return;
        }
        // The colour is stored as given, so getColor returns it even in greyscale; only the
        // graphics gets the grey.
        colour = c;
        g.setColor(shown(c));
    }

    public Color getColor() {
        return colour;
    }

    /** Sets black or white, whichever stands out on the given colour. */
    public void setColorContrastingBW(Color c) {
        // Uses the same weights in integers, giving 0 to 255, and a brightness of 128 or more gets
        // black. Mid grey (128, 128, 128) gives 128, so black.
        int brightness = (c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114) / 1000;
        setColor(brightness < 128 ? Color.WHITE : Color.BLACK);
    }

    public void setGradientPaint(Color c1, float x1, float y1, Color c2, float x2, float y2) {
        g.setPaint(new GradientPaint(s(x1), s(y1), shown(c1), s(x2), s(y2), shown(c2)));
    }

    public void setStroke(float width) {
        // Butt caps and mitred joins, so line ends stop exactly at their points.
        g.setStroke(new BasicStroke(s(width), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
    }

    public void setStroke(float width, int cap, int join) {
        g.setStroke(new BasicStroke(s(width), cap, join));
    }

    public void setStroke(BasicStroke stroke) {
        g.setStroke(stroke);
    }

    public BasicStroke getStroke() {
        return (BasicStroke) g.getStroke();
    }

    /** Dashes of 1.5 mm. */
    public void setDashStroke(float width) {
        setDashStroke(width, 1.5f);
    }

    /** @param dash the length of dashes and gaps, in mm */
    public void setDashStroke(float width, float dash) {
        // Dashes and gaps are equal, 10 is the usual BasicStroke miter limit, and each line starts
        // with a dash.
        g.setStroke(new BasicStroke(s(width), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                new float[]{s(dash), s(dash)}, 0));
    }

    /** Round dots as wide as the line. */
    public void setDotStroke(float width) {
        // The 0.01-unit dash with round caps leaves a dot as wide as the line. The gap is two
        // widths, so dots are two widths apart centre to centre and one width apart edge to edge.
        // For 0.2 mm: 20-unit dots every 40 units.
        g.setStroke(new BasicStroke(s(width), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f,
                new float[]{0.01f, s(width) * 2}, 0));
    }

    public void rotate(double theta, float x, float y) {
        g.rotate(theta, s(x), s(y));
    }

    // ------------------------------------------------------------------ clip and visibility

    public void setClip(float x, float y, float width, float height) {
        setClip(rect(x, y, width, height));
    }

    /** @param shape in device units; null clears the clip */
    public void setClip(Shape shape) {
        if (shape == null) {
            clearClip();
            return;
        }
        // Restarts from the clip the graphics came with, so each clip replaces the last one rather
        // than narrowing it, and never reaches beyond the original.
        g.setClip(originalClip);
        g.clip(shape);
    }

    public void clearClip() {
        g.setClip(originalClip);
    }

    public boolean isVisible(float x, float y, float width, float height) {
        if (visibleRect == null) {
            return true;
        }
        // A zero width or height counts as one device unit, so lines and points still test visible
        // where they cross the visible rectangle.
        return visibleRect.intersects(s(x), s(y), Math.max(s(width), 1), Math.max(s(height), 1));
    }

    public boolean isVisible(Rectangle2D.Float r) {
        return isVisible(r.x, r.y, r.width, r.height);
    }

    // ------------------------------------------------------------------ lines and areas

    public void drawLine(float x1, float y1, float x2, float y2) {
        g.draw(new Line2D.Float(s(x1), s(y1), s(x2), s(y2)));
    }

    public void drawLine(Line2D.Float line) {
        drawLine(line.x1, line.y1, line.x2, line.y2);
    }

    private static Rectangle2D.Float rect(float x, float y, float width, float height) {
        // Not rounded, unlike getRectangle, so shapes keep fractions of a device unit.
        return new Rectangle2D.Float(s(x), s(y), s(width), s(height));
    }

    public void drawRect(float x, float y, float width, float height) {
        g.draw(rect(x, y, width, height));
    }

    public void fillRect(float x, float y, float width, float height) {
        g.fill(rect(x, y, width, height));
    }

    /** Fills in the given colour, keeping the current one. */
    public void fillRect(float x, float y, float width, float height, Color c) {
        fillShape(rect(x, y, width, height), c);
    }

    /** Fills with a gradient from the top colour at the top to the bottom colour at the bottom. */
    public void paintRect(float x, float y, float width, float height, Color top, Color bottom) {
        Paint p = g.getPaint();
        // The gradient runs only vertically and x plays no part. The previous paint, which may
        // itself be a gradient, is restored afterwards.
        g.setPaint(new GradientPaint(0, s(y), shown(top), 0, s(y + height), shown(bottom)));
        g.fill(rect(x, y, width, height));
        g.setPaint(p);
    }

    /** @param open false to join the last point back to the first */
    public void drawPolyline(float[] xPoints, float[] yPoints, int n, boolean open) {
        g.draw(polygon(xPoints, yPoints, n, !open));
    }

    public void fillPolygon(float[] xPoints, float[] yPoints, int n) {
        g.fill(polygon(xPoints, yPoints, n, true));
    }

    public void fillPolygon(float[] xPoints, float[] yPoints, int n, Color c) {
        fillShape(polygon(xPoints, yPoints, n, true), c);
    }

    public void drawEllipse(float x, float y, float width, float height) {
        g.draw(new java.awt.geom.Ellipse2D.Float(s(x), s(y), s(width), s(height)));
    }

    /** @param c the fill colour; null for the current colour */
    public void fillEllipse(float x, float y, float width, float height, Color c) {
        fillShape(new java.awt.geom.Ellipse2D.Float(s(x), s(y), s(width), s(height)), c);
    }

    /** @param shape in device units */
    public void drawShape(Shape shape) {
        g.draw(shape);
    }

    /**
     * @param shape in device units
     * @param c the fill colour, kept only for this fill; null for the current colour
     */
    public void fillShape(Shape shape, Color c) {
        if (c == null) {
            g.fill(shape);
            return;
        }
        Paint p = g.getPaint();
        // Setting a colour as the paint also sets the graphics colour, so restoring the old paint
        // restores both.
        g.setPaint(shown(c));
        g.fill(shape);
        g.setPaint(p);
    }

    public void drawImage(Image image, float x, float y, float width, float height) {
        // With a null observer, an image still loading is drawn as far as it has loaded.
        g.drawImage(image, Math.round(s(x)), Math.round(s(y)), Math.round(s(width)), Math.round(s(height)), null);
    }

    // ------------------------------------------------------------------ fonts and measuring

    /** @return the current font, sized in device units */
    public Font getFont() {
        return g.getFont();
    }

    /** @param font a font as returned by getFont */
    public void setFont(Font font) {
        g.setFont(font);
    }

    /** @param size in mm */
    public void setFont(String name, int style, float size) {
        // Made at size 1 and derived, since the constructor takes only whole sizes.
        g.setFont(new Font(name, style, 1).deriveFont(s(size)));
    }

    public void setFontSize(float size) {
        g.setFont(g.getFont().deriveFont(s(size)));
    }

    public void setFontStyle(int style) {
        // deriveFont with an int changes the style and keeps the size; a float would set the size
        // instead.
        g.setFont(g.getFont().deriveFont(style));
    }

    private float getFontSize() {
        // Converts device units back to mm: a 300-unit font is 3 mm.
        return g.getFont().getSize2D() / SCALE;
    }

    /** @return the width of the text in the current font, in mm */
    public float stringWidth(String text) {
        return width(text, g.getFont(), g.getFontRenderContext());
    }

    public float stringWidth(AttributedString text) {
        AttributedCharacterIterator it = styled(text);
        // A TextLayout can't be built on empty text, so empty text is 0 wide here.
        if (it.getEndIndex() == it.getBeginIndex()) {
            return 0;
        }
        return new TextLayout(it, g.getFontRenderContext()).getAdvance() / SCALE;
    }

    /** @return the width of the text in the default font at the size given in mm */
    public static float stringWidth(String text, float size) {
        return stringWidthWithFontMetrics(text, DEFAULT_FONT, Font.PLAIN, size);
    }

    public static float stringWidthWithFontMetrics(String text, String fontName, int style, float size) {
        return width(text, new Font(fontName, style, 1).deriveFont(s(size)), DEFAULT_FRC);
    }

    /** @return the line height of the font at the size given in mm */
    public static float fontHeightWithFontMetrics(String fontName, int style, float size) {
        LineMetrics lm = new Font(fontName, style, 1).deriveFont(s(size)).getLineMetrics("Xg", DEFAULT_FRC);
        return (lm.getAscent() + lm.getDescent() + lm.getLeading()) / SCALE;
    }

    private static float width(String text, Font font, FontRenderContext frc) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        return (float) font.getStringBounds(text, frc).getWidth() / SCALE;
    }

    /** @return the distance between baselines of lines in the current font, in mm */
    public float stringHeight() {
        // FontMetrics heights are whole device units, so this comes in steps of 0.01 mm.
        return g.getFontMetrics().getHeight() / SCALE;
    }

    /** @return the height of capitals in the current font (ascent less descent), in mm; used to centre text on a point */
    public float stringHeightSB() {
        LineMetrics lm = g.getFont().getLineMetrics("X", g.getFontRenderContext());
        // Ascent less descent of the capital X. Putting the baseline half of this below a point
        // centres capitals on the point.
        return (lm.getAscent() - lm.getDescent()) / SCALE;
    }

    public ITextMeasurer getTextMeasurer() {
        return measurer;
    }

    public float calculateLineHeight(SBFont font) {
        return measurer.calculateHorizontalLineHeight(font);
    }

    public float calculateLineHeight(TextLayoutPreferences prefs) {
        return calculateLineHeight(prefs.getFont());
    }

    public DimensionF measureText(String text, TextLayoutPreferences prefs) {
        return measurer.calculateTextDimensions(text, prefs.buildSettings());
    }

    public DimensionF measureText(String[] lines, TextLayoutPreferences prefs) {
        return measurer.calculateTextDimensions(lines, prefs.buildSettings());
    }

    /** @return the text broken into lines of at most maxWidth mm */
    public String[] wrapHorizontalText(String text, float maxWidth, TextLayoutPreferences prefs) {
        TextSettings settings = new TextSettings(prefs.getHorizontalAlignment(), prefs.getVerticalAlignment(),
                TextDirection.Horizontal, prefs.getFont());
        return new TextWrapper(measurer).wrapText(text, maxWidth, settings);
    }

    /**
     * Attributed text in the current font: its family, size and style are added where the text
     * sets none of its own.
     */
    private AttributedCharacterIterator styled(AttributedString text) {
        // The copy carries the text's own attributes, and the caller's text is left unchanged.
        AttributedString copy = new AttributedString(text.getIterator());
        AttributedCharacterIterator it = text.getIterator();
        Font f = g.getFont();
        for (int i = it.getBeginIndex(); i < it.getEndIndex(); i++) {
            it.setIndex(i);
            Map<AttributedCharacterIterator.Attribute, Object> atts = it.getAttributes();
            // The size is always the current font's, even where the text sets its own. Family,
            // weight and posture are added only where the text has none.
            copy.addAttribute(TextAttribute.SIZE, f.getSize2D(), i, i + 1);
            // A FONT attribute already fixes the family, so the current family isn't added over
            // it.
            if (!atts.containsKey(TextAttribute.FAMILY) && !atts.containsKey(TextAttribute.FONT)) {
                copy.addAttribute(TextAttribute.FAMILY, f.getFamily(), i, i + 1);
            }
            if (f.isBold() && !atts.containsKey(TextAttribute.WEIGHT)) {
                copy.addAttribute(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD, i, i + 1);
            }
            if (f.isItalic() && !atts.containsKey(TextAttribute.POSTURE)) {
                copy.addAttribute(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE, i, i + 1);
            }
        }
        return copy.getIterator();
    }

    // ------------------------------------------------------------------ plain text

    /** Draws the text with its baseline at y. */
    public void drawString(String text, float x, float y) {
        if (text == null || text.isEmpty()) {
            return;
        }
        g.drawString(text, s(x), s(y));
    }

    /**
     * Draws the text with its baseline at y in maxWidth: alignment 0 centres it in maxWidth from x,
     * 1 starts it at x, 2 ends it at x. Text that doesn't fit is cut short when truncate is set,
     * else not drawn.
     *
     * @return whether the whole text was drawn
     */
    public boolean drawString(String text, float x, float y, float maxWidth, int alignment, boolean truncate) {
        // Null and empty text measure 0 and so always fit, and then nothing is drawn.
        boolean fits = stringWidth(text) <= maxWidth;
        if (!fits && !truncate) {
            return false;
        }
        String t = fits ? text : cut(text, maxWidth);
        float w = stringWidth(t);
        // Any alignment other than 0 or 2 starts at x. The cut text is measured again so that
        // centring and right alignment use its own width.
        drawString(t, alignment == 0 ? x + (maxWidth - w) / 2 : alignment == 2 ? x - w : x, y);
        // This is false whenever the text was cut, even though part of it was drawn.
        return fits;
    }

    /** @return the text cut short, with "..." where there is room, to fit maxWidth in the current font */
    private String cut(String text, float maxWidth) {
        String t = text;
        // Drops one character at a time until the rest plus the ellipsis fits. If not even one
        // character fits, the result is empty rather than a lone ellipsis.
        while (!t.isEmpty() && stringWidth(t + "...") > maxWidth) {
            t = t.substring(0, t.length() - 1);
        }
        return t.isEmpty() ? "" : t + "...";
    }

    /**
     * Draws attributed text from x with its baseline at y.
     *
     * @return whether it fitted in maxWidth; if not, it is cut to fit when truncate is set, else
     * not drawn
     */
    public boolean drawString(AttributedString text, float x, float y, float maxWidth, boolean truncate) {
        AttributedCharacterIterator it = styled(text);
        int n = it.getEndIndex() - it.getBeginIndex();
        if (n == 0) {
            return true;
        }
        // The width is measured in the current font, as the text will be drawn.
        if (stringWidth(text) <= maxWidth) {
            g.drawString(it, s(x), s(y));
            return true;
        }
        if (truncate) {
            // Attributed text is cut character by character from its end, with no ellipsis.
            // AttributedString iterators start at index 0.
            while (n > 0 && stringWidth(new AttributedString(text.getIterator(), 0, n)) > maxWidth) {
                n--;
            }
            if (n > 0) {
                g.drawString(styled(new AttributedString(text.getIterator(), 0, n)), s(x), s(y));
            }
        }
        return false;
    }

    /** Draws the text along the line between the points, centred on it and just above it. */
    public void drawString(String text, Point2D.Float from, Point2D.Float to) {
        if (text == null || text.isEmpty()) {
            return;
        }
        AffineTransform t = g.getTransform();
        // Rotates about the line's midpoint by the line's angle, so the text reads from the first
        // point towards the second. For a line drawn right to left, the text is upside down.
        g.rotate(Math.atan2(to.y - from.y, to.x - from.x), s((from.x + to.x) / 2), s((from.y + to.y) / 2));
        g.drawString(text, s((from.x + to.x) / 2) - s(stringWidth(text)) / 2, s((from.y + to.y) / 2) - s(0.3f));
        // rotate adds to the current transform, so the transform is put back to leave later
        // drawing unturned.
        g.setTransform(t);
    }

    /**
     * Draws the text rotated to read upwards, starting at y, with its baseline at x (so the
     * letters lie to the left of x).
     */
    public void drawStringVertical(String text, float x, float y) {
        if (text == null || text.isEmpty()) {
            return;
        }
        AffineTransform t = g.getTransform();
        // A quarter turn anticlockwise on screen about (x, y), so the baseline runs up the page
        // from there.
        g.rotate(-Math.PI / 2, s(x), s(y));
        g.drawString(text, s(x), s(y));
        g.setTransform(t);
    }

    /**
     * Draws the text upwards from y within maxLength.
     *
     * @param centreX x is the centre of the letters rather than their baseline
     * @param centreY the text is centred in the length above y rather than starting at y
     * @param truncate a text too long is cut to fit rather than not drawn
     * @return whether the whole text was drawn
     */
    public boolean drawStringVertical(String text, float x, float y, float maxLength, boolean centreX,
            boolean centreY, boolean truncate) {
        // Null draws nothing and counts as drawn. Empty text passes on to the drawing, which skips
        // it.
        if (text == null) {
            return true;
        }
        boolean fits = stringWidth(text) <= maxLength;
        if (!fits && !truncate) {
            return false;
        }
        String t = fits ? text : cut(text, maxLength);
        // Moving the baseline right by half the capital height puts the middle of the letters on
        // x.
        float baseX = centreX ? x + stringHeightSB() / 2 : x;
        // Half the spare length goes below the text: with maxLength 20 and a 12 mm text, the text
        // starts 4 mm above y.
        float startY = centreY ? y - (maxLength - stringWidth(t)) / 2 : y;
        drawStringVertical(t, baseX, startY);
        return fits;
    }

    /**
     * Draws attributed text upwards from y if it fits maxLength.
     *
     * @param centreX x is the centre of the letters rather than their baseline
     * @return whether it fitted and was drawn
     */
    public boolean drawStringVertical(AttributedString text, float x, float y, float maxLength, boolean centreX) {
        AttributedCharacterIterator it = styled(text);
        if (it.getEndIndex() == it.getBeginIndex()) {
            return true;
        }
        if (stringWidth(text) > maxLength) {
            return false;
        }
        float baseX = centreX ? x + stringHeightSB() / 2 : x;
        AffineTransform t = g.getTransform();
        g.rotate(-Math.PI / 2, s(baseX), s(y));
        g.drawString(it, s(baseX), s(y));
        g.setTransform(t);
        return true;
    }

    /**
     * Draws the text centred in the box, on one line (or on its own line breaks) or, when breaks
     * are allowed, wrapped at spaces and within words.
     *
     * @return whether it fitted and was drawn
     */
    public boolean drawStringBox(String text, float x, float y, float width, float height, boolean allowBreaks) {
        TextSettings settings = new TextSettings(HorizontalAlignment.Centre, VerticalAlignment.Middle,
                TextDirection.Horizontal, currentFont());
        return drawLinesIfFit(text, new Rectangle2D.Float(x, y, width, height), settings, allowBreaks, null);
    }

    /**
     * Draws the text centred in the box in the preferred direction, trying the other direction if
     * allowed, the alternative text, and up to shrinkSteps smaller fonts until one fits.
     *
     * @param alternative a text to try when the text doesn't fit, or null
     * @param vertical whether vertical text is preferred
     * @param otherDirection whether the other direction may be tried
     * @param background a colour to fill behind the drawn text, or null
     * @return whether the text was drawn
     */
    public boolean drawStringBox(String text, String alternative, float x, float y, float width, float height,
            boolean vertical, boolean otherDirection, int shrinkSteps, Color background) {
        Rectangle2D.Float box = new Rectangle2D.Float(x, y, width, height);
        Font f = g.getFont();
        TextDirection preferred = vertical ? TextDirection.Vertical : TextDirection.Horizontal;
        TextDirection other = vertical ? TextDirection.Horizontal : TextDirection.Vertical;
        // The tries go in this order: at each font size, the text before the alternative, and the
        // preferred direction before the other. shrinkSteps 0 tries the current size only; 2 tries
        // 100%, 90% and 81%.
        for (int step = 0; step <= shrinkSteps; step++) {
            for (String t : new String[]{text, alternative}) {
                if (t == null || (t == alternative && t.equals(text))) {
                    continue;
                }
                for (TextDirection d : otherDirection ? new TextDirection[]{preferred, other} : new TextDirection[]{preferred}) {
                    TextSettings settings = new TextSettings(HorizontalAlignment.Centre, VerticalAlignment.Middle, d, currentFont());
                    if (drawLinesIfFit(t, box, settings, false, background)) {
                        // The caller's font is put back whether or not the text was drawn.
                        g.setFont(f);
                        return true;
                    }
                }
            }
            // Each step shrinks the size reached so far, so the steps compound.
            setFontSize(getFontSize() * SHRINK);
        }
        g.setFont(f);
        return false;
    }

    private SBFont currentFont() {
        Font f = g.getFont();
        return new SBFont(f.getName(), f.getStyle(), getFontSize());
    }

    private boolean drawLinesIfFit(String text, Rectangle2D.Float box, TextSettings settings, boolean wrap, Color background) {
        if (text == null) {
            return false;
        }
        String[] lines;
        if (wrap) {
            boolean vertical = settings.getTextDirection() == TextDirection.Vertical;
            lines = new TextWrapper(measurer).wrapText(text, vertical ? box.height : box.width, settings);
        } else {
            // Without wrapping, the text is split only at its own line breaks.
            lines = text.split("\n");
        }
        // The whole block must fit the box in both width and height, or nothing is drawn.
        if (!measurer.calculateTextDimensions(lines, settings).fitsInside(new DimensionF(box.width, box.height))) {
            return false;
        }
        if (background != null) {
            // The background goes first, over the area the renderer will draw in, so the text lies
            // on top of it.
            fillRect(renderer.calculateDrawnArea(lines, box, settings), background);
        }
        renderLinesWithinBox(lines, box, settings);
        return true;
    }

    private void fillRect(Rectangle2D.Float r, Color c) {
        fillRect(r.x, r.y, r.width, r.height, c);
    }

    /**
     * Draws a label on a line: near its left or right end or at its middle as aligned, and above,
     * below or across it; a label across the line gets the background colour behind it.
     */
    public void drawHorizontalLineLabel(String text, HorizontalAlignment alignment, CorrLineStyle.LabelPosition position,
            float weight, Line2D.Float line, Color background) {
        if (text == null || text.isEmpty()) {
            return;
        }
        final float pad = 0.5f;
        float w = stringWidth(text);
        float left = Math.min(line.x1, line.x2), right = Math.max(line.x1, line.x2);
        float x;
        if (alignment == HorizontalAlignment.Left) {
            // Left and right labels keep pad from the line's ends, but a label wider than the line
            // reaches past them.
            x = left + pad;
        } else if (alignment == HorizontalAlignment.Right) {
            x = right - w - pad;
        } else {
            x = (left + right) / 2 - w / 2;
        }
        float centreX = x + w / 2;
        // This is the line's height under the label's centre, found by linear interpolation. A
        // vertical line uses its first y rather than dividing by zero.
        float yLine = line.x2 == line.x1 ? line.y1 : line.y1 + (line.y2 - line.y1) * (centreX - line.x1) / (line.x2 - line.x1);
        float h = stringHeightSB();
        float baseline;
        if (position == CorrLineStyle.LabelPosition.BELOW) {
            // Below: the tops of the capitals sit pad under the line's lower edge, which is half
            // the weight below its centre.
            baseline = yLine + weight / 2 + pad + h;
        } else if (position == CorrLineStyle.LabelPosition.THROUGH) {
            // Through: the capitals are centred on the line, with a pad of background around them.
            baseline = yLine + h / 2;
            fillRect(x - pad, yLine - h / 2 - pad, w + 2 * pad, h + 2 * pad, background);
        } else {
            // Above, the default: the baseline sits pad over the line's upper edge.
            baseline = yLine - weight / 2 - pad;
        }
        drawString(text, x, baseline);
    }

    // ------------------------------------------------------------------ laid out text

    public Rectangle2D.Float calculateRenderArea(String text, Rectangle2D.Float box, TextSettings settings) {
        return renderer.calculateDrawnArea(text, box, settings);
    }

    public Rectangle2D.Float calculateRenderArea(String[] lines, Rectangle2D.Float box, TextSettings settings) {
        return renderer.calculateDrawnArea(lines, box, settings);
    }

    /** Draws the text as it is laid out by the settings, keeping the current font. */
    public Rectangle2D.Float renderLinesWithinBox(String text, Rectangle2D.Float box, TextSettings settings) {
        return renderLinesWithinBox(new String[]{text}, box, settings);
    }

    public Rectangle2D.Float renderLinesWithinBox(String[] lines, Rectangle2D.Float box, TextSettings settings) {
        // The caller's font is put back even if drawing fails, since the renderer draws on the
        // same graphics.
        Font f = g.getFont();
        try {
            return renderer.drawString(lines, box, settings);
        } finally {
            g.setFont(f);
        }
    }

    /**
     * The lines of text at the given font: wrapped to the box when the preferences wrap, else on
     * the text's own line breaks.
     */
    private String[] layout(String text, Rectangle2D.Float box, TextLayoutPreferences prefs, TextSettings settings) {
        if (prefs.getWrapText()) {
            boolean vertical = settings.getTextDirection() == TextDirection.Vertical;
            TextWrapper w = new TextWrapper(measurer);
            // These lines are broken without adding hyphens.
            w.setHyphenateText(false);
            return w.wrapText(text, vertical ? box.height : box.width, settings);
        }
        return text.split("\n");
    }

    /** @return the settings of the largest font, down to the preferences' minimum, at which the text fits; null if none */
    private TextSettings fittingSettings(String text, Rectangle2D.Float box, TextLayoutPreferences prefs) {
        SBFont font = prefs.getFont();
        float size = font.getSize();
        DimensionF space = new DimensionF(box.width, box.height);
        // Each try shrinks the font by 10%, never below the minimum, and the minimum itself is
        // tried once: 10 mm with a minimum of 8 tries 10, 9, 8.1 and 8. A font already at or under
        // the minimum is tried once at its own size.
        while (true) {
            TextSettings settings = settings(prefs, font.resizeFont(size));
            if (measurer.calculateTextDimensions(layout(text, box, prefs, settings), settings).fitsInside(space)) {
                return settings;
            }
            if (size <= prefs.getMinFontSize()) {
                return null;
            }
            size = Math.max(size * SHRINK, prefs.getMinFontSize());
        }
    }

    private static TextSettings settings(TextLayoutPreferences prefs, SBFont font) {
        return new TextSettings(prefs.getHorizontalAlignment(), prefs.getVerticalAlignment(), prefs.getTextDirection(), font);
    }

    public boolean willStringFitWithinBox(String text, Rectangle2D.Float box, TextLayoutPreferences prefs) {
        // Null text counts as fitting, and it draws nothing.
        return text == null || fittingSettings(text, box, prefs) != null;
    }

    /**
     * Draws the text in the box as the preferences say: wrapped or not, shrunk down to the
     * minimum font size to fit, and then truncated (through the truncation handler if there is
     * one), hidden, or drawn overflowing.
     *
     * @return the area drawn in; an empty rectangle at the box's corner if nothing was drawn
     */
    public Rectangle2D.Float drawStringWithinBox(String text, Rectangle2D.Float box, TextLayoutPreferences prefs) {
        Rectangle2D.Float nothing = new Rectangle2D.Float(box.x, box.y, 0, 0);
        if (text == null || text.isEmpty()) {
            return nothing;
        }
        TextSettings settings = fittingSettings(text, box, prefs);
        if (settings != null) {
            return renderLinesWithinBox(layout(text, box, prefs, settings), box, settings);
        }
        // The fallback font is the minimum size, or the preferred size if that is already smaller.
        settings = settings(prefs, prefs.getFont().resizeFont(Math.min(prefs.getMinFontSize(), prefs.getFont().getSize())));
        if (prefs.shouldTruncate()) {
            DimensionF space = new DimensionF(box.width, box.height);
            String[] lines;
            if (prefs.hasTruncationHandler()) {
                lines = prefs.getTruncationHandler().truncate(text, space, settings);
            } else {
                TextWrapper w = new TextWrapper(measurer);
                w.setHyphenateText(false);
                // Unwrapped text is truncated into one line's height (measured across the width
                // when vertical), so it ends up on a single line.
                if (!prefs.getWrapText()) {
                    float lineHeight = measurer.calculateHorizontalLineHeight(settings.getFont());
                    space = settings.getTextDirection() == TextDirection.Vertical
                            ? new DimensionF(Math.min(lineHeight, box.width), box.height)
                            : new DimensionF(box.width, Math.min(lineHeight, box.height));
                }
                lines = w.wrapTextAndTruncate(text, space, settings);
            }
            // If truncation leaves no lines, nothing is drawn.
            if (lines.length == 0) {
                return nothing;
            }
            return renderLinesWithinBox(lines, box, settings);
        }
        if (prefs.shouldHideIfOverflow()) {
            return nothing;
        }
        // Text that is neither truncated nor hidden is drawn at the fallback size even though it
        // overflows the box.
        return renderLinesWithinBox(layout(text, box, prefs, settings), box, settings);
    }

    // ------------------------------------------------------------------ measuring

    /**
     * Measures text with the metrics of the graphics drawn on, at the drawing scale.
     */
    private class FontMeasurer implements ITextMeasurer {

        /** The font as the text renderer draws it. */
        private Font font(SBFont f) {
            return f.buildGraphicsFont(SCALE);
        }

        private float width(String text, SBFont f) {
            return SBGraphics.width(text, font(f), g.getFontRenderContext());
        }

        @Override
        public float calculateHorizontalLineHeight(SBFont f) {
            // Metrics come from the graphics drawn on, so they follow its fractional-metrics and
            // antialiasing hints.
            FontMetrics fm = g.getFontMetrics(font(f));
            return fm.getHeight() / SCALE;
        }

        private boolean vertical(TextSettings settings) {
            return settings.getTextDirection() == TextDirection.Vertical;
        }

        private float longest(String[] lines, SBFont f) {
            float max = 0;
            for (String l : lines) {
                max = Math.max(max, width(l, f));
            }
            return max;
        }

        @Override
        public float calculateTextWidth(String text, TextSettings settings) {
            return calculateTextWidth(new String[]{text}, settings);
        }

        @Override
        public float calculateTextWidth(String[] lines, TextSettings settings) {
            // Vertical lines stand side by side, so the width is one line height per line and the
            // height is the longest line.
            return vertical(settings) ? lines.length * calculateHorizontalLineHeight(settings.getFont())
                    : longest(lines, settings.getFont());
        }

        @Override
        public float calculateTextHeight(String text, TextSettings settings) {
            return calculateTextHeight(new String[]{text}, settings);
        }

        @Override
        public float calculateTextHeight(AttributedString text, TextSettings settings) {
            // Horizontal attributed text is one line high, whatever its attributes.
            if (!vertical(settings)) {
                return calculateHorizontalLineHeight(settings.getFont());
            }
            AttributedString copy = new AttributedString(text.getIterator());
            Font f = font(settings.getFont());
            // Empty text is caught before a TextLayout is built, since TextLayout doesn't accept
            // it.
            int n = text.getIterator().getEndIndex() - text.getIterator().getBeginIndex();
            if (n == 0) {
                return 0;
            }
            // Applied to the whole text, these replace any size or family it sets, so the text is
            // measured in the settings' font.
            copy.addAttribute(TextAttribute.SIZE, f.getSize2D());
            copy.addAttribute(TextAttribute.FAMILY, f.getFamily());
            return new TextLayout(copy.getIterator(), g.getFontRenderContext()).getAdvance() / SCALE;
        }

        @Override
        public float calculateTextHeight(String[] lines, TextSettings settings) {
            return vertical(settings) ? longest(lines, settings.getFont())
                    : lines.length * calculateHorizontalLineHeight(settings.getFont());
        }

        @Override
        public DimensionF calculateTextDimensions(String text, TextSettings settings) {
            return calculateTextDimensions(new String[]{text}, settings);
        }

        @Override
        public DimensionF calculateTextDimensions(String[] lines, TextSettings settings) {
            return new DimensionF(calculateTextWidth(lines, settings), calculateTextHeight(lines, settings));
        }
    }
}
