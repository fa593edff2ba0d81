package rensaza.overlay;

import java.awt.Rectangle;

/**
 * Cell without an image: the taxon name takes the upper three quarters, the count the bottom
 * quarter.
 */
public class CellLayoutNoImage implements ICellLayout {

    @Override
    public Rectangle getImageArea(Rectangle cell) {
        // Zero size, placed at the cell's top-left corner.
        return new Rectangle(cell.x, cell.y, 0, 0);
    }

    @Override
    public Rectangle getTaxonArea(Rectangle cell) {
        // With odd heights the rounding can leave a one-pixel gap above the count area, e.g. 81
        // gives 60 and 20.
        return new Rectangle(cell.x, cell.y, cell.width, cell.height * 3 / 4);
    }

    @Override
    public Rectangle getCountArea(Rectangle cell) {
        int h = cell.height / 4;
        return new Rectangle(cell.x, cell.y + cell.height - h, cell.width, h);
    }
}
