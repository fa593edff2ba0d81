package rensaza.overlay;

import java.awt.Rectangle;

/**
 * Cell with the image across the upper half, the taxon name below it and the count in the bottom
 * fifth.
 */
public class CellLayoutImageTop implements ICellLayout {

    @Override
    public Rectangle getImageArea(Rectangle cell) {
        // A cell 100 high: image 50, taxon from y+50 for 30, count 20 from y+80.
        return new Rectangle(cell.x, cell.y, cell.width, cell.height / 2);
    }

    @Override
    public Rectangle getTaxonArea(Rectangle cell) {
        int h = cell.height / 2;
        return new Rectangle(cell.x, cell.y + h, cell.width, cell.height - h - cell.height / 5);
    }

    @Override
    public Rectangle getCountArea(Rectangle cell) {
        int h = cell.height / 5;
        return new Rectangle(cell.x, cell.y + cell.height - h, cell.width, h);
    }
}
