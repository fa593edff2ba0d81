package model2_1;

import java.util.Comparator;
import java.util.List;

/** Orders lists of wells. */
public class WellManager {

    /** The orders wells can be put in: by name, by code, north to south or west to east. */
    public enum WELLSORT {
        /**
         * The label is what shows when a constant is turned into text.
         */
        NAME("Name"), CODE("Code"), NORTH_SOUTH("North to south"), WEST_EAST("West to east");

        private final String label;

        WELLSORT(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    private WellManager() {
    }

    /** Sorts wells in place; wells without a location go last in the location orders. */
    public static void sortWells(List<Well> wells, WELLSORT order) {
        // A null order leaves the list as it is.
        if (order == null) {
            return;
        }
        Comparator<Well> c;
        switch (order) {
            case CODE:
                c = Comparator.comparing(Well::getWellCode);
                break;
            case NORTH_SOUTH:
                // Reversed, so the largest latitude (the northernmost well) comes first. Wells
                // whose latitude is null go after all others.
                c = Comparator.comparing((Well w) -> w.getHeader().getLat_dec(), Comparator.nullsLast(Comparator.reverseOrder()));
                break;
            case WEST_EAST:
                c = Comparator.comparing((Well w) -> w.getHeader().getLong_dec(), Comparator.nullsLast(Comparator.naturalOrder()));
                break;
            default:
                // NAME uses the wells' natural order.
                c = Comparator.naturalOrder();
        }
        wells.sort(c);
    }
}
