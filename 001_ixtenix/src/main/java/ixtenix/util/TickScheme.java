package ixtenix.util;

/**
 * Works out where a scale's labels and tick marks go: a round label interval that leaves labels at
 * least MIN_LABEL_SPACING mm apart at the chart scale, minor ticks between labels, the first label
 * at or below the start value, and the decimals the labels need.
 */
public class TickScheme {

    /** Smallest distance between two labels, in mm. */
    static final float MIN_LABEL_SPACING = 15f;
    private static final float METRES_PER_FOOT = 0.3048f;

    private float start;
    private float labelInterval = 1;
    private float tickInterval = 0.2f;
    private int precision;

    /**
     * For a depth (or time) scale of 1:scale, with values in metres and labels in the given units.
     *
     * @param min the smallest value shown, in metres
     * @param scale the scale denominator (mm of chart for scale/1000 m)
     * @param units 'F' or 'f' for labels in feet, anything else for metres
     */
    public void calcScaleLabels(float min, float scale, char units) {
        boolean feet = units == 'F' || units == 'f';
        // For example, 1:1000 in feet: 15 mm of chart is 15 m, or 49.2 ft. That rounds up to 50
        // ft, which is 15.24 m.
        float perUnit = feet ? METRES_PER_FOOT : 1f;
        // metres per mm of chart is scale/1000
        calc(min / perUnit, MIN_LABEL_SPACING * scale / 1000f / perUnit);
        // The values go back to metres, so callers always get metres. The precision stays in label
        // units.
        start *= perUnit;
        labelInterval *= perUnit;
        tickInterval *= perUnit;
    }

    /**
     * For an age scale.
     *
     * @param min the youngest age shown, in Ma
     * @param ageScale mm of chart per Ma
     */
    public void calcScaleLabels(float min, float ageScale) {
        // For example, 2 mm per Ma needs at least 7.5 Ma between labels, which rounds up to 10.
        calc(min, MIN_LABEL_SPACING / ageScale);
    }

    /**
     * For an age scale ending at max; the label interval is made small enough to give at least
     * two labels over the range.
     */
    public void calcScaleLabels(float min, float ageScale, float max) {
        calcScaleLabels(min, ageScale);
        float range = max - min;
        // An empty or reversed range keeps the first interval. The 0.001 floor bounds the loop.
        // Each calc also resets start, ticks and precision.
        while (range > 0 && labelInterval > range / 2 && labelInterval > 0.001f) {
            calc(min, nextSmaller(labelInterval));
        }
    }

    /** Sets the smallest round interval of at least minInterval, and the values that go with it. */
    private void calc(float min, float minInterval) {
        // NaN, zero, negative and infinite spacings fall back to an interval of 1.
        if (!(minInterval > 0) || Float.isInfinite(minInterval)) {
            minInterval = 1;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(minInterval)));
        double mantissa = minInterval / magnitude;
        int step;
        // The 0.0001 slack keeps float error just above 1, 2 or 5 from moving up a step. A
        // mantissa above 5 becomes 1 of the next power of ten.
        if (mantissa <= 1.0001) step = 1;
        else if (mantissa <= 2.0001) step = 2;
        else if (mantissa <= 5.0001) step = 5;
        else {
            step = 1;
            magnitude *= 10;
        }
        labelInterval = (float) (step * magnitude);
        // 2 gets four ticks of 0.5. 1 and 5 get five ticks, 0.2 and 1.
        tickInterval = labelInterval / (step == 2 ? 4 : 5);
        // the decimals of the label interval: 0.5 needs one, 50 none
        precision = Math.max(0, (int) -Math.floor(Math.log10(labelInterval) + 0.0001));
        // The smallest label multiple at or above min: min 12 with interval 5 gives 15. The slack
        // keeps a min that is already a multiple, such as 10, from moving to 15.
        start = (float) (Math.ceil(min / labelInterval - 0.0001) * labelInterval);
    }

    /** @return the next round interval below the given one (5 to 2, 2 to 1, 1 to 0.5) */
    private static float nextSmaller(float interval) {
        double magnitude = Math.pow(10, Math.floor(Math.log10(interval) + 0.0001));
        double mantissa = interval / magnitude;
        // Thresholds just under 5 and 2 absorb float error in the mantissa.
        if (mantissa > 4.999) return (float) (2 * magnitude);
        if (mantissa > 1.999) return (float) magnitude;
        return (float) (0.5 * magnitude);
    }

    /** @return the first label value, at or just past the start of the scale */
    public float getStart() {
        return start;
    }

    public float getLabelInterval() {
        return labelInterval;
    }

    public float getTickInterval() {
        return tickInterval;
    }

    /** @return the number of decimals the labels need */
    public int getPrecision() {
        return precision;
    }
}
