package util;

/**
 * Units in which depths are shown. Depths are always stored in metres; the char form is the one
 * kept in well headers and block properties.
 */
public enum DepthUnits {
    /**
     * 'M' and 'F' are the stored chars and also the first letters of the full names, which
     * toString relies on.
     */
    M('M', "m", "Metres"),
    F('F', "ft", "Feet");

    private final char c;
    private final String abr;
    private final String fullName;

    DepthUnits(char c, String abr, String fullName) {
        this.c = c;
        this.abr = abr;
        this.fullName = fullName;
    }

    public char getChar() {
        return c;
    }

    public String getAbr() {
        return abr;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * The full name, whose first letter is the unit char, so written values read back through
     * getUnits(s.charAt(0)).
     */
    @Override
    public String toString() {
        return fullName;
    }

    /**
     * Case-insensitive; any char other than F (feet) gives metres.
     */
    public static DepthUnits getUnits(char units) {
        return Character.toUpperCase(units) == F.c ? F : M;
    }

    /**
     * The other unit: feet for metres and metres for feet.
     */
    public static DepthUnits getAltUnits(DepthUnits units) {
        // Any value other than F gives feet, including null.
        return units == F ? M : F;
    }
}
