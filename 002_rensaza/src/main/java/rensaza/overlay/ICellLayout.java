package rensaza.overlay;

import java.awt.Rectangle;

/**
 * Splits the padded area of an overlay cell into the areas its image, taxon name and count are
 * drawn in.
 */
public interface ICellLayout {

    /**
     * May be zero-sized, as in CellLayoutNoImage.
     */
    Rectangle getImageArea(Rectangle cell);

    Rectangle getTaxonArea(Rectangle cell);

    Rectangle getCountArea(Rectangle cell);
}
