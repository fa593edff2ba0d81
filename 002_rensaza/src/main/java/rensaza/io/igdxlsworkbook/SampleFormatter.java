package rensaza.io.igdxlsworkbook;

import java.sql.SQLException;

import model2_1.Sample;
import model2_1.Well;

/**
 * Gives the depths of samples in the workbook's units ('M' or 'F'), without core-shift corrections.
 */
public class SampleFormatter {

    private final char units;

    public SampleFormatter(char units) {
        this.units = units;
    }

    public Double getDepth(Well well, Sample sample) throws SQLException {
        return sample == null ? null : well.getDepth(sample, units, false, false);
    }
}
