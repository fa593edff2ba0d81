package util.gridwriter;

/**
 * Options available when writing data to an Excel file.
 * 
 */
public class XLSExportOptions {

    /**
     * The name of the sheet within the workbook to which the data will be 
     * written
     */
    private String sheetName = "new sheet";

    /**
     * Toggles whether the data will be written to a new sheet within the workbook, or
     * to the currently active sheet.
     */
    private boolean appendSheetToWorkbook = false;

    /**
     * Toggles whether the sheet to be written to will be cleared if it already exists, or
     * if the data will be appended to the existing data
     */
    private boolean overwriteSheet = false;

    /** Toggles whether an auto-sizing function should be run on the columns 
     * prior to saving. This can be time consuming if the data set is large.
     */
    private boolean autosizeColumns = true;

    /**
     * The name of the person writing the file.
     */
    private String authorName = "StrataBugs";
    
    /** 
     * Option to turn on buffered output, for writing very large data sets.
     */
    private boolean enableBufferedOutput = false;

    /**
     * Empty (default) constructor, allowing all options to be set individually.
     */
    public XLSExportOptions() {
    }

    public String getSheetName() {
        return sheetName;
    }

    /**
     * The cleaning happens only in this setter, so the default "new sheet" is stored without it.
     */
    public XLSExportOptions setSheetName(String sheetName) {

        // Ensure that the sheet name doesn't contains illegal characters: 
        //   * \ / ? : [ and ] are not allowed
        sheetName = sheetName.replaceAll("[*\\\\/\\[\\]\\?\\:]", "-");

        this.sheetName = sheetName;
        return this;
    }

    public boolean getAppendSheetToWorkbook() {
        return appendSheetToWorkbook;
    }

    public XLSExportOptions setAppendSheetToWorkbook(boolean appendSheetToWorkbook) {
        this.appendSheetToWorkbook = appendSheetToWorkbook;
        return this;
    }

    public boolean getOverwriteSheet() {
        return overwriteSheet;
    }

    public XLSExportOptions setOverwriteSheet(boolean overwriteSheet) {
        this.overwriteSheet = overwriteSheet;
        return this;
    }

    public boolean getAutosizeColumns() {
        return autosizeColumns;
    }

    public XLSExportOptions setAutoSizeColumns(boolean autosizeColumns) {
        this.autosizeColumns = autosizeColumns;
        return this;
    }

    public String getAuthorName() {
        return authorName;
    }

    /**
     * Unlike the other setters, this one and setEnableBufferedOutput do not return this, so they
     * cannot be chained.
     */
    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }
    
    public boolean getEnableBufferedOutput() {
        return enableBufferedOutput;
    }
    
    /** 
     * Option to turn on buffered output.
     * @param value 
     */
    public void setEnableBufferedOutput(boolean value) {
        this.enableBufferedOutput = value;
    }
}
