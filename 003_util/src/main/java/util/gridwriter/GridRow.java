/*
 * Holds one row's GridCells in order, plus a height factor that defaults to 1. GridSheet reads the
 * package-visible cells list directly.
 */
package util.gridwriter;

import java.util.ArrayList;
import java.util.List;

public class GridRow {

    List<GridCell> cells;
    private short heightFactor = 1;

    public GridRow() {
        cells = new ArrayList<GridCell>();
    }

    public void add(GridCell cell) {
        cells.add(cell);
    }

    public GridCell get(int i) {
        return cells.get(i);
    }

    public int size() {
        return cells.size();
    }

    public GridRow setHeightFactor(short h) {
        heightFactor = h;
        return this;
    }

    public short getHeightFactor() {
        return heightFactor;
    }
}
