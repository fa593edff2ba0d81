package rensaza.table;

import util.SB;

/**
 * Text of a depth cell: a number to a fixed number of decimal places, e.g. 1234.5 to 2 places
 * gives "1234.50". Null gives "" and any other value its toString.
 */
public class DepthRendererStringFormatter {

    public String getFormattedString(double depth, int dps) {
        return SB.floatString(depth, dps);
    }

    /**
     * Any Number, e.g. an Integer, is formatted through its double value, so a long above 2^53
     * loses its low digits.
     */
    public String getFormattedString(Object obj, int dps) {
        if (obj == null) {
            return "";
        } else if (obj instanceof Number) {
            return getFormattedString(((Number) obj).doubleValue(), dps);
        }
        return obj.toString();
    }
}
