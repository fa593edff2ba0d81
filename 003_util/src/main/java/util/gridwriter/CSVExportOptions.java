/*
 * Holds the column delimiter and number settings for CSV output, defaulting to a comma delimiter,
 * a '.' decimal separator and 2 to 6 fraction digits. Setters return the same instance so calls
 * can be chained. CSVWriter reads the delimiter and calls buildNumberFormat, which copies the
 * current values into a new NumberFormat, so later setter calls don't change a format already
 * built.
 */
package util.gridwriter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

/**
 * Options available when writing data to a CSV file.
 * 
 */
public class CSVExportOptions {

    /**
     * Only this and the two digit limits feed buildNumberFormat; the delimiter is read directly by
     * CSVWriter.
     */
    private char decimalSeparator;
    private char columnDelimiter;
    private int minFractionalDigits;
    private int maxFractionalDigits;

    /**
     * Empty constructor which will set options to defaults.
     */
    public CSVExportOptions() {
        decimalSeparator = '.';
        columnDelimiter = ',';
        minFractionalDigits = 2;
        maxFractionalDigits = 6;
    }

    /**
     * Constructor to allow quick initialisation with specific settings for those
     * most often used.
     * @param columnDelimiter
     * @param decimalSeparator
     * @param minFractionalDigits
     * @param maxFractionalDigits
     */
    public CSVExportOptions(char columnDelimiter, char decimalSeparator, int minFractionalDigits, int maxFractionalDigits) {
        this.decimalSeparator = decimalSeparator;
        this.columnDelimiter = columnDelimiter;
        this.minFractionalDigits = minFractionalDigits;
        this.maxFractionalDigits = maxFractionalDigits;
    }    

    public char getDecimalSeparator() {
        return decimalSeparator;
    }

    public char getColumnDelimiter() {
        return columnDelimiter;
    }

    public int getMinFractionalDigits() {
        return minFractionalDigits;
    }

    public int getMaxFractionalDigits() {
        return maxFractionalDigits;
    }

    public CSVExportOptions setDecimalSeparator(char decimalSeparator) {
        this.decimalSeparator = decimalSeparator;
        return this;
    }

    public CSVExportOptions setColumnDelimiter(char columnDelimiter) {
        this.columnDelimiter = columnDelimiter;
        return this;
    }

    public CSVExportOptions setMinFractionalDigits(int minFractionalDigits) {
        this.minFractionalDigits = minFractionalDigits;
        return this;
    }

    public CSVExportOptions setMaxFractionalDigits(int maxFractionalDigits) {
        this.maxFractionalDigits = maxFractionalDigits;
        return this;
    }

    /**
     * Starts from the default-locale NumberFormat and applies the settings only when it is a
     * DecimalFormat; otherwise it is returned untouched. With the defaults, 1234.5 becomes
     * "1234.50" and 0.1234567 becomes "0.123457".
     */
    public NumberFormat buildNumberFormat() {
        NumberFormat nf = NumberFormat.getInstance();
        if (nf instanceof DecimalFormat) {
            DecimalFormat df = (DecimalFormat)nf;

            // Takes the locale's symbols and replaces just the decimal separator, so the other
            // symbols stay as the locale defines them.
            DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance();
            dfs.setDecimalSeparator(decimalSeparator);
            df.setDecimalFormatSymbols(dfs);

            df.setMinimumFractionDigits(minFractionalDigits);
            df.setMaximumFractionDigits(maxFractionalDigits);

            // Grouping is turned off so that no thousands separator, such as the comma in English
            // locales, can clash with the column delimiter.
            df.setGroupingUsed(false);
        }
        return nf;
    }
}
