package rensaza.overlay;

import java.awt.Rectangle;

/**
 * Cell with the image on the left 40%, the taxon name to its right and the count under the name
 * in the bottom quarter.
 */
public class CellLayoutImageLeft implements ICellLayout {

    @Override
    public Rectangle getImageArea(Rectangle cell) {
        // Integer division: a cell 100 wide gives an image 40 wide.
        return new Rectangle(cell.x, cell.y, cell.width * 2 / 5, cell.height);
    }

    @Override
    public Rectangle getTaxonArea(Rectangle cell) {
        // Taxon and count share the column right of the image, e.g. x+40, width 60.
        int w = cell.width * 2 / 5;
        return new Rectangle(cell.x + w, cell.y, cell.width - w, cell.height * 3 / 4);
    }

    @Override
    public Rectangle getCountArea(Rectangle cell) {
        int w = cell.width * 2 / 5;
        int h = cell.height / 4;
        return new Rectangle(cell.x + w, cell.y + cell.height - h, cell.width - w, h);
    }
}
