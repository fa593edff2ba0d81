/*
 * Hands out two cursors, each built on first request and cached in a static field for later calls.
 * The getters are synchronized, so concurrent first calls build only one instance. The zoom cursor
 * is painted into a transparent image sized by the toolkit and turned into a custom cursor with
 * its hotspot at the lens centre.
 */
package util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

/**
 * Cursors drawn in code: a four-way arrow for dragging and a magnifier for marquee zoom. Where
 * the platform has no custom cursors, the nearest predefined cursor is given.
 */
public class CursorFactory {

    private static Cursor dragMoveCursor;
    private static Cursor marqueeZoomCursor;

    private CursorFactory() {
    }

    public static synchronized Cursor getDragMoveCursor() {
        if (dragMoveCursor == null) {
            dragMoveCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
        }
        return dragMoveCursor;
    }

    public static synchronized Cursor getMarqueeZoomCursor() {
        if (marqueeZoomCursor == null) {
            marqueeZoomCursor = createMarqueeZoomCursor();
        }
        return marqueeZoomCursor;
    }

    private static Cursor createMarqueeZoomCursor() {
        if (GraphicsEnvironment.isHeadless()) {
            return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
        }
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension d = tk.getBestCursorSize(32, 32);
        if (d.width < 16 || d.height < 16) {
            return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
        }
        BufferedImage img = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Lens radius is five sixteenths of the smaller side: a 32 by 32 size gives r = 10, a lens
        // spanning 2 to 22 and a handle ending at 2 + 3r = 32.
        int r = Math.min(d.width, d.height) * 5 / 16;
        g.setColor(Color.WHITE);
        // Wide white strokes go under narrower black ones, outlining the shape so it shows on both
        // dark and light backgrounds.
        g.setStroke(new BasicStroke(4f));
        g.drawOval(2, 2, 2 * r, 2 * r);
        g.drawLine(2 + 2 * r - r / 3, 2 + 2 * r - r / 3, 2 + 3 * r, 2 + 3 * r);
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(2f));
        g.drawOval(2, 2, 2 * r, 2 * r);
        g.drawLine(2 + 2 * r - r / 3, 2 + 2 * r - r / 3, 2 + 3 * r, 2 + 3 * r);
        // The plus sign is centred on the lens centre (2 + r, 2 + r).
        g.drawLine(2 + r / 2, 2 + r, 2 + 3 * r / 2, 2 + r);
        g.drawLine(2 + r, 2 + r / 2, 2 + r, 2 + 3 * r / 2);
        g.dispose();
        // The hotspot at the lens centre, (12, 12) for a 32 pixel cursor, makes that point the
        // zoom anchor.
        return tk.createCustomCursor(img, new Point(2 + r, 2 + r), "Marquee zoom");
    }
}
