package util.gridwriter;

import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Simple writer of data to CSV format using an external library.  Enhanced
 * functions include the handling of nested commas etc.
 * 
 */
public class CSVWriter {

    private char delimiter;
    /**
     * Each row ends with CRLF whatever the platform line separator is.
     */
    private final String newline = "\r\n";
    private NumberFormat nf;
    private SimpleDateFormat dateFormat;
    /**
     * Integer values use this separate formatter so that they never gain the fractional digits
     * forced by the options' minimum.
     */
    private NumberFormat integerNumberFormat;

    public CSVWriter() {
        dateFormat = new SimpleDateFormat(CellDataFormat.DefaultDateTimeFormat().getFormatString());
        setIntegerNumberFormat();
        setOptions(new CSVExportOptions(',', '.', 2, 6));
    }

    public CSVWriter(CSVExportOptions options) {
        dateFormat = new SimpleDateFormat(CellDataFormat.DefaultDateTimeFormat().getFormatString());
        setIntegerNumberFormat();
        setOptions(options);
    }

    /**
     * Only the delimiter and number format are taken from the options; the date format is fixed at
     * construction and is not changed here.
     */
    public void setOptions(CSVExportOptions options) {
        this.delimiter = options.getColumnDelimiter();
        this.nf = options.buildNumberFormat();
    }

    private void setIntegerNumberFormat() {
        integerNumberFormat = NumberFormat.getInstance();
        integerNumberFormat.setGroupingUsed(false);
    }

    public void writeCSVData(Writer writer, Object[][] data) throws IOException {
        for (Object[] row : data) {
            writeCSVRow(writer, row);
        }
    }

    public void writeCSVRow(Writer writer, Object[] row) throws IOException {
        List<String> modifiedRow = new ArrayList<String>();

        // Loop over the individual data objects
        for (Object obj : row) {
            String cell = getStringFromObject(obj);

            // If the cell contains quotes themselves, or contains a delimiter
            // then we need to take special action
            if (cell.contains("\"") || cell.contains(Character.toString(delimiter))
                    || cell.contains("\n") || cell.contains("\r")) {
                
                // Replace all double quotes by two double quotes (we're going to
                // surround our string in quotes, so strings containing double
                // quotes should have the double quotes within themselves
                // escaped by doubling them)
                modifiedRow.add("\"" + cell.replaceAll("\"", "\"\"") + "\"");
            } else {
                modifiedRow.add(cell);
            }
        }

        // An empty row produces a line that holds only the newline.
        writer.write(StringUtils.join(modifiedRow.toArray(new String[modifiedRow.size()]), delimiter) + newline);
    }

    /**
     * A null value becomes an empty cell. Other Number types such as Byte, BigInteger and
     * BigDecimal go through the decimal formatter rather than the integer one.
     */
    private String getStringFromObject(Object o) {
        if (o == null) {
            return "";
        }

        if ((o instanceof Short)
                || (o instanceof Integer)
                || (o instanceof Long)) {

            // Create a special number formatter for integers
            return integerNumberFormat.format(o);
        } else if (o instanceof Number) {

            // The NumberFormat will take care of general number formatting.
            return nf.format(o);
        } else if (o instanceof Date) {
            return dateFormat.format((Date)o);
        } else if (o instanceof Calendar) {
            return dateFormat.format(((Calendar)o).getTime());
        } else if (o instanceof GridCell) {
            GridCell cell = (GridCell)o;
            if ((cell.getFormat() != null)
                    && (cell.getFormat().getDataFormat() != null)) {

                CellDataFormat dataFormat = cell.getFormat().getDataFormat();
                boolean isDateFormat = Arrays.asList(CellDataFormat.DATE_FORMATS).
                        contains(dataFormat);
                // A date format on a value that is not a date, or a fixed format when nf is not a
                // DecimalFormat, falls through to plain formatting of the value below.
                if (isDateFormat
                        && ((cell.getValue() instanceof Date)
                            || (cell.getValue() instanceof Calendar))) {

                    // Create a date format based on the cell's format
                    SimpleDateFormat dateFormat = new SimpleDateFormat(cell.getFormat().getDataFormat().getFormatString());
                    if (cell.getValue() instanceof Calendar) {
                        return dateFormat.format(((Calendar) cell.getValue()).getTime());
                    }
                    return dateFormat.format((Date) cell.getValue());
                } else if ((cell.getValue() instanceof Number)
                        && (nf instanceof DecimalFormat)
                        && ((dataFormat == CellDataFormat.Fixed2DP)
                            || (dataFormat == CellDataFormat.Fixed3DP))) {

                    // Get the current number symbols from our number format
                    DecimalFormatSymbols dfs = ((DecimalFormat)nf).getDecimalFormatSymbols();
                    
                    DecimalFormat decimalFormat = new DecimalFormat(dataFormat.getFormatString(), dfs);
                    return decimalFormat.format(cell.getValue());
                }
            }
            // Recurses on the unwrapped value, so a GridCell nested inside a GridCell is also
            // unwrapped. Percent3DP has no branch of its own and is formatted as a plain number.
            return getStringFromObject(cell.getValue());
        }
        return o.toString();
    }
}
