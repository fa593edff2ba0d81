package util;

/**
 * Conversions between stored depths (metres) and display units. Outcrop sections (type 'O')
 * store their depths negated, so they are shown as elevations.
 */
public class DepthUtils {

    /**
     * One foot is 0.3048 m, so 3.048 m is shown as 10 ft and 10 ft is stored as 3.048 m.
     */
    public static final double FEET_TO_METRES = 0.3048;
    /** Depths closer than this (in metres) count as equal. */
    public static final double TOLERANCE = 0.001;
    public static final char OUTCROP = 'O';

    private DepthUtils() {
    }

    public static double convFromM(double depth, char units) {
        return DepthUnits.getUnits(units) == DepthUnits.F ? depth / FEET_TO_METRES : depth;
    }

    /**
     * The float is widened to double for the conversion and narrowed again, so the result carries
     * only float precision.
     */
    public static float convFromM(float depth, char units) {
        return (float) convFromM((double) depth, units);
    }

    public static double convToM(double depth, char units) {
        return DepthUnits.getUnits(units) == DepthUnits.F ? depth * FEET_TO_METRES : depth;
    }

    public static float convToM(float depth, char units) {
        return (float) convToM((double) depth, units);
    }

    /**
     * As convFromM(depth, units), with the sign flipped for outcrop sections.
     */
    public static double convFromM(double depth, char units, char sectionType) {
        // For example, -3.048 stored for an outcrop in 'F' shows as 10.
        return convFromM(depth, units) * getSectionTypeConversion(sectionType);
    }

    public static double convToM(double depth, char units, char sectionType) {
        // The sign flip is its own inverse, so this undoes convFromM for the same units and
        // section type.
        return convToM(depth, units) * getSectionTypeConversion(sectionType);
    }

    /**
     * -1 for outcrops (depths stored negated), 1 for every other section type.
     */
    public static float getSectionTypeConversion(char sectionType) {
        return sectionType == OUTCROP ? -1f : 1f;
    }

    /**
     * 1.0005 counts as less than or equal to 1.0, because it is within TOLERANCE.
     */
    public static boolean ltOrEqWithinTolerance(double d1, double d2) {
        return d1 < d2 + TOLERANCE;
    }

    /**
     * 0.9995 counts as greater than or equal to 1.0.
     */
    public static boolean gtOrEqWithinTolerance(double d1, double d2) {
        return d1 > d2 - TOLERANCE;
    }

    /**
     * Reads a depth given in the given units and returns it in metres.
     */
    public static double parseDepthString(String s, char units) throws SBException {
        try {
            // Only NumberFormatException is turned into SBException. Blank text gives SBException,
            // but a null s fails before parsing.
            return convToM(Double.parseDouble(s.trim()), units);
        } catch (NumberFormatException e) {
            throw new SBException("Invalid depth: '" + s.trim() + "'", e);
        }
    }
}
