package model2_1;

import java.util.ArrayList;
import java.util.List;

/**
 * How a zone panel spreads a scheme type's hierarchy levels over columns (table IGD_COLMAP): each
 * column shows a range of levels under a title. Without stored columns each level has a column.
 */
public class IGDColMap {

    private final List<int[]> hiers = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    IGDColMap() {
    }

    /** One column per hierarchy level of the type. */
    static IGDColMap defaultMap(int igdType) {
        IGDColMap map = new IGDColMap();
        // There is at least one column even when the type has no hierarchy levels. Levels are
        // numbered from 1.
        for (int h = 1; h <= Math.max(IGDIntervalZone.getNHier(igdType, true), 1); h++) {
            map.addColumn(h, h, IGDIntervalZone.getHierName(igdType, h));
        }
        return map;
    }

    void addColumn(int minHier, int maxHier, String title) {
        hiers.add(new int[]{minHier, maxHier});
        titles.add(title);
    }

    /** Number of columns; columns are numbered from 1. */
    public int getSize() {
        return hiers.size();
    }

    public int getMinhier(int column) {
        // Column 0, or a number past getSize, throws IndexOutOfBoundsException.
        return hiers.get(column - 1)[0];
    }

    public int getMaxhier(int column) {
        return hiers.get(column - 1)[1];
    }

    public String getColTitle(int column) {
        return titles.get(column - 1);
    }

    /** The column showing a level, the last one for a level below every column. */
    public int getColumn(int hier) {
        // When ranges overlap, the first matching column wins.
        for (int i = 0; i < hiers.size(); i++) {
            if (hier >= hiers.get(i)[0] && hier <= hiers.get(i)[1]) {
                return i + 1;
            }
        }
        // An unmatched level goes to the last column, or to column 1 when there are no columns.
        return Math.max(hiers.size(), 1);
    }
}
