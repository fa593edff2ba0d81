package model2_1;

/**
 * Confidence in an age or a boundary: how certain an event, unit limit or surface age is. The
 * database holds it as an integer "unconfidence" from 0 (confident) to 100 (possible), so a maximum
 * unconfidence of 100 lets every value through.
 */
public enum AgeConfidence {
    CONFIDENT(0, "Confident"), PROBABLE(50, "Probable"), POSSIBLE(100, "Possible");

    private final int dbInt;
    private final String text;

    AgeConfidence(int dbInt, String text) {
        this.dbInt = dbInt;
        this.text = text;
    }

    /** The value stored in the database (0, 50 or 100). */
    public int getDBint() {
        return dbInt;
    }

    /** The confidence stored as an integer; values between levels give the less confident one. */
    public static AgeConfidence getConfidence(int dbInt) {
        // Levels are checked in declaration order (0, 50, 100) and the first at or above the value
        // wins. So 30 gives PROBABLE, below 0 gives CONFIDENT, and above 100 falls through to
        // POSSIBLE.
        for (AgeConfidence c : values()) {
            if (dbInt <= c.dbInt) {
                return c;
            }
        }
        return POSSIBLE;
    }

    /** The least confident level allowed by a maximum unconfidence, e.g. 60 gives PROBABLE. */
    public static AgeConfidence getMaxUnconfidence(int maxUnconfidence) {
        AgeConfidence result = CONFIDENT;
        for (AgeConfidence c : values()) {
            // Negative limits still give CONFIDENT, since the result starts there.
            if (c.dbInt <= maxUnconfidence) {
                result = c;
            }
        }
        return result;
    }

    /** A stroke width for drawing at this confidence: thinner the less confident. */
    public float getLighterStroke(float stroke) {
        return this == CONFIDENT ? stroke : this == PROBABLE ? stroke * 0.75f : stroke * 0.5f;
    }

    /** A colour for drawing at this confidence: paler the less confident. */
    public java.awt.Color getLighterColor(java.awt.Color c) {
        // Each channel moves toward 255 by the fraction f. Red 100 at PROBABLE gives 100 +
        // round(155 × 0.35) = 154. The result is opaque.
        float f = this == CONFIDENT ? 0f : this == PROBABLE ? 0.35f : 0.6f;
        return new java.awt.Color(c.getRed() + Math.round((255 - c.getRed()) * f),
                c.getGreen() + Math.round((255 - c.getGreen()) * f), c.getBlue() + Math.round((255 - c.getBlue()) * f));
    }

    /** The boundary style that shows this confidence. */
    public IGDIntervalZone.Boundary getBoundary() {
        return this == CONFIDENT ? IGDIntervalZone.Boundary.CONF
                : this == PROBABLE ? IGDIntervalZone.Boundary.PROB : IGDIntervalZone.Boundary.POSS;
    }

    @Override
    public String toString() {
        return text;
    }
}
