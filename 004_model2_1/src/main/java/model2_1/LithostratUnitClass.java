package model2_1;

import java.awt.Color;
import java.awt.geom.Line2D;

/**
 * A lithostratigraphic unit as drawn on a scheme: a quadrilateral whose corners are given by four
 * ages and four horizontal positions (0 top left, 1 top right, 2 base right, 3 base left), with a
 * boundary style for its top and base. Implemented by stored units and by their builders.
 */
public interface LithostratUnitClass {

    String getName();

    String getAbr();

    int getHier();

    Color getColour();

    Lithology getLithology();

    /** Age of corner i (0-3). */
    double getAge(int i);

    /** Horizontal position of corner i, as a fraction 0-1 of the scheme width. */
    float getX(int i);

    IGDIntervalZone.Boundary getUBnd();

    IGDIntervalZone.Boundary getLBnd();

    /** The top (upper) or base line of the unit, in (x, age) coordinates. */
    default Line2D getLine(boolean upper) {
        // Both lines run from the left to the right corner, 0 to 1 at the top and 3 to 2 at the
        // base, with x as the horizontal and age as the vertical coordinate.
        return upper ? new Line2D.Double(getX(0), getAge(0), getX(1), getAge(1))
                : new Line2D.Double(getX(3), getAge(3), getX(2), getAge(2));
    }
}
