package util.gridwriter;

/**
 * Represents data formats that are user friendly to differentiate between
 * formatting types.
 * 
 */
public enum CellDataFormat {
    /**
     * Patterns are SimpleDateFormat or DecimalFormat strings, depending on the constant.
     */
    DateTime("yyyy-MM-dd HH:mm:ss"),
    Date("yyyy-MM-dd"),
    Time("HH:mm:ss"),
    Fixed2DP("0.00"),
    Fixed3DP("0.000"),
    Percent3DP("0.000%");

    /**
     * Public and mutable, so code that changes this array alters which formats CSVWriter treats as
     * dates.
     */
    public static CellDataFormat[] DATE_FORMATS = new CellDataFormat[]{DateTime, Date, Time};

    /**
     * Get the default format used for writing dates and times.
     * @return 
     */
    public static CellDataFormat DefaultDateTimeFormat() {
        return DateTime;
    }

    private final String formatString;

    CellDataFormat(String formatString) {
        this.formatString = formatString;
    }

    public String getFormatString() {
        return formatString;
    }

}
