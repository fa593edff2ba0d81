package rensaza.overlay;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * Finds the largest size of a font family and style at which a text fits an area.
 */
public class FontSizeFinder {

    private final String family;
    private final int style;

    public FontSizeFinder(String family, int style) {
        this.family = family;
        this.style = style;
    }

    /** Width and height of the text drawn in the font. */
    public Dimension calculateTextDimension(Graphics2D g, String text, Font font) {
        FontMetrics fm = g.getFontMetrics(font);
        return new Dimension(fm.stringWidth(text == null ? "" : text), fm.getHeight());
    }

    /**
     * The largest size, at most maxSize, at which the text fits the area; 1 when none does.
     */
    public int findFontSize(Graphics2D g, String text, Dimension area, int maxSize) {
        // A maxSize below 1 is treated as 1.
        int low = 1;
        int high = Math.max(1, maxSize);
        // binary search for the last size that fits
        while (low < high) {
            // Rounding mid up makes low = mid always move forward. Rounding down would loop
            // forever once high = low + 1. For maxSize 12, the first size tried is 7.
            int mid = (low + high + 1) / 2;
            Dimension d = calculateTextDimension(g, text, new Font(family, style, mid));
            if (d.width <= area.width && d.height <= area.height) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }
}
