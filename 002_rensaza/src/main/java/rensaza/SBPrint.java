package rensaza;

import java.awt.Graphics;

/**
 * A printable document of pages, e.g. a logging sheet or an image gallery, as previewed by
 * PrintJPanel and printed through it.
 */
public abstract class SBPrint {

    /**
     * Draws a page into the area at x, y of the given size (printer units).
     */
    abstract void draw(Graphics g, int x, int y, int width, int height, int page);

    /**
     * Number of pages the document takes on pages of the given size; drawing relies on it having
     * been called first.
     */
    abstract int getnPages(int height, int width);
}
