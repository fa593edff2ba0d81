/*
 * Wraps one row of string values with bounds-checked access and number parsing through a
 * NumberFormat, by default that of the default locale.
 */
package util.gridreader;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;

public class TableRow {
    
    private final List<String> values;
    private NumberFormat nf;
    
    public TableRow(List<String> rowValues) {
        values = rowValues;
        nf = NumberFormat.getNumberInstance();
    }
    
    protected void setNumberFormat(NumberFormat nf) {
        this.nf = nf;
    }
    
    /**
     * Returns null for a negative or too-large column instead of throwing.
     */
    public String get(int col) {
        if (values.size() <= col || col < 0) {
            return null;
        } else {
            return values.get(col);
        }
    }
    
    /**
     * Null when the column is missing or its text does not begin with a number. NumberFormat
     * parses a leading number and ignores the rest, so "12kg" gives 12.0.
     */
    public Double getDouble(int col) {
        String strValue = get(col);
        Double value = null;
        if (strValue != null) {
            try {
                value = nf.parse(strValue).doubleValue();
            } catch(ParseException ex) {
                value = null;
            }
        }
        return value;
    }
    
    public Float getFloat(int col) {
        String strValue = get(col);
        Float value = null;
        if (strValue != null) {
            try {
                value = nf.parse(strValue).floatValue();
            } catch(ParseException ex) {
                value = null;
            }
        }
        return value;
    }

    public int size() {
        return values.size();
    }
}
