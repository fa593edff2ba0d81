package util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class NumberUtils {

    private NumberUtils() {
    }

    /**
     * Null for null, blank or unparseable text.
     */
    public static Double tryParseDouble(String s) {
        try {
            // Double.valueOf also accepts "NaN", "Infinity" and a trailing 'd' or 'f', so these
            // parse instead of giving null.
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Gives null for null, blank or unparseable text, like tryParseDouble.
     */
    public static Float tryParseFloat(String s) {
        try {
            return s == null ? null : Float.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Rounds half up to the given number of decimal places; null stays null.
     */
    public static Double roundValue(Double value, int places) {
        return value == null ? null : SB.round(value, places);
    }

    public static Float roundValue(Float value, int places) {
        // The float is rounded as a double, so 2.675f, which widens to 2.67499995..., rounds to
        // 2.67.
        return value == null ? null : (float) SB.round(value, places);
    }

    /**
     * True when all values are the same (also for an empty array).
     */
    public static boolean allEqual(float[] values) {
        for (float v : values) {
            // NaN never equals itself, so any array holding NaN, even one with a single element,
            // gives false.
            if (v != values[0]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rounds to the given number of significant digits: up when direction is positive, down when
     * negative, to the nearest otherwise. For example (47, 1, 1) gives 50 and (123, 2, 1) gives 130.
     */
    public static double significantDigitRounder(double value, int digits, int direction) {
        // Zero, NaN and infinities are returned unchanged. BigDecimal cannot hold NaN or infinity.
        if (value == 0 || Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // CEILING and FLOOR go toward positive and negative infinity, so "up" for a negative value
        // moves toward zero: (-47, 1, 1) gives -40.
        RoundingMode mode = direction > 0 ? RoundingMode.CEILING
                : direction < 0 ? RoundingMode.FLOOR : RoundingMode.HALF_UP;
        // new BigDecimal(double) takes the exact binary value, so 0.15 to one digit gives 0.1. A
        // digits value of 0 means no rounding.
        return new BigDecimal(value).round(new MathContext(digits, mode)).doubleValue();
    }
}
