/*
 * Cursor-style interface for reading a spreadsheet-like file one row and one cell at a time, plus
 * a factory that picks the Excel or text reader.
 */
package util.gridreader;

public abstract class GridReader {

    public abstract boolean nextRow() throws GridReaderException;

    public abstract String getNextCell() throws GridReaderException;

    public abstract String getNextCell(boolean ignoreZeros) throws GridReaderException;

    public abstract void close();

    public abstract String getFileName();
    
    public abstract void rewind() throws GridReaderException;

    /**
     * Names ending in .xls or .xlsx, in any case, open as a workbook on the named sheet, or the
     * first sheet when the name is null. Any other name is read as delimited text and the sheet
     * name is ignored.
     */
    public static GridReader getGridReader(String fileName, String workSheetName) throws GridReaderException {
        if (fileName.toLowerCase().endsWith(".xls") || fileName.toLowerCase().endsWith(".xlsx")) {
            XLSGridReader r = new XLSGridReader(fileName);
            r.setSheet(workSheetName);
            return r;
        } else {
            return new CSVGridReader(fileName);
        }
    }
}
