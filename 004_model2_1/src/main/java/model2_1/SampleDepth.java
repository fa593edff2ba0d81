package model2_1;

import java.sql.SQLException;

/**
 * A sample depth (metres) for a table cell, with the well's correction applied or not.
 */
public class SampleDepth {

    private final double depth;
    private final double correctedDepth;

    public SampleDepth(double depth) {
        // With no correction given, the corrected depth equals the depth, so hasCorrection() is
        // false.
        this(depth, depth);
    }

    private SampleDepth(double depth, double correctedDepth) {
        this.depth = depth;
        this.correctedDepth = correctedDepth;
    }

    /**
     * The sample's depth corrected by the well's core shifts and cutting corrections.
     */
    public static SampleDepth BuildCorrectedSampleDepth(Well well, Sample sample) throws SQLException {
        try {
            return new SampleDepth(sample.getDepth(), well.getDepth(sample, true, true));
        } catch (Exception e) {
            // SQLExceptions pass through unchanged and anything else is wrapped, so callers handle
            // only SQLException.
            if (e instanceof SQLException) {
                throw (SQLException) e;
            }
            throw new SQLException(e.getMessage(), e);
        }
    }

    public double getDepth() {
        return depth;
    }

    public double getCorrectedDepth() {
        return correctedDepth;
    }

    public boolean hasCorrection() {
        // Differences up to 0.0029 m count as none; for example, 100.000 against 100.002 reports
        // no correction.
        return Math.abs(correctedDepth - depth) > 0.0029;
    }
}
