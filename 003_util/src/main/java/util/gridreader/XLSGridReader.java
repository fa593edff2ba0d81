/*
 * Reads one sheet of an Excel workbook through the GridReader interface using Apache POI. The
 * workbook loads in the constructor, and a sheet must be chosen by number there or by name through
 * setSheet before nextRow and getNextCell walk it. Each cell is turned into text according to its
 * type.
 */
package util.gridreader;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class XLSGridReader extends GridReader {

    private String fileName;
    /**
     * The stream behind the workbook; close shuts only this stream.
     */
    FileInputStream file;
    private final Workbook wb;
    private Sheet sheet;
    private Row row;
    /**
     * nRow is the index of the next row to load and nCol the next cell of the current row; both
     * start at 0.
     */
    private int nRow, nCol;

    XLSGridReader(String fileName, Integer sheetNumber) throws GridReaderException {

        try {
            this.fileName = fileName;
            file = new FileInputStream(fileName);
            wb = WorkbookFactory.create(file);

            // With no number the sheet stays unset until setSheet is called.
            if (sheetNumber != null) {
                sheet = wb.getSheetAt(sheetNumber);
                if (sheet == null) {
                    throw new GridReaderException("Workbook sheet number: " + sheetNumber + " not found", null);
                }
                System.out.println("Parsing workbook sheet: " + sheet.getSheetName());
            }

        } catch (IOException ioe) {
            throw new GridReaderException("Error opening file", ioe);
        }
    }
    
    XLSGridReader(String fileName) throws GridReaderException {
        this(fileName, null);
    }

    public List<String> getSheets() {

        List<String> sheets = new LinkedList<>();
        for (int i = 0; i < wb.getNumberOfSheets(); i++) {
            sheets.add(wb.getSheetName(i));
        }
        return sheets;
    }

    /**
     * A null name selects the first sheet; a name matching no sheet throws.
     */
    public void setSheet(String sheetName) throws GridReaderException {

        if (sheetName != null) {
            sheet = wb.getSheet(sheetName);
        } else {
            sheet = wb.getSheetAt(0);
        }
        if (sheet == null) {
            throw new GridReaderException("Workbook sheet: " + sheetName + " not found", null);
        }
        System.out.println("Parsing workbook sheet: " + sheet.getSheetName());
    }

    @Override
    public boolean nextRow() {

        // getLastRowNum is the last row's index, so rows 0 through it inclusive are visited. A row
        // missing from the sheet gives a null row, which getNextCell reports as empty.
        if (nRow > sheet.getLastRowNum()) {
            return false;
        } else {
            row = sheet.getRow(nRow);
            nRow++;
            nCol = 0;
            return true;
        }
    }

    /**
     * Returns null when no more cells exist
     */
    @Override
    public String getNextCell() {
        return getNextCell(true);
    }
    
    /*
     * ignoreZeros = don't report the value if it is 0
     */

    @Override
    public String getNextCell(boolean ignoreZeros) {

        // getLastCellNum is one past the last cell's index, so every cell up to it is read, and
        // gaps come back as "".
        if (row == null) {
            return null;
        } else if (nCol >= row.getLastCellNum()) {
            return null;
        } else {

            Cell cell = row.getCell(nCol);
            nCol++;

            if (cell == null) {
                return "";
            }

            switch (cell.getCellType()) {
                case BLANK:
                case ERROR:
                    return "";
                case NUMERIC:
                    // Dates are returned as milliseconds since the epoch, not as formatted text.
                    if (DateUtil.isCellDateFormatted(cell)) {
                        Date date = cell.getDateCellValue();
                        return "" + date.getTime();
                    } else {
                        double num = cell.getNumericCellValue();
                        // Magnitudes at or below 0.0001 count as zero. Larger values with a
                        // fraction print as a double, so 2.5 gives "2.5"; whole values are cast to
                        // long, so 3.0 gives "3".
                        if (Math.abs(num) > 0.0001) {
                            if (Math.abs(num - (long) num) > 0) {
                                return "" + num;
                            } else {
                                return "" + (long) num;
                            }
                        } else {
                            // The no-argument getNextCell sets ignoreZeros, so zero becomes ""
                            // there and "0" otherwise.
                            if (ignoreZeros) {
                                return "";
                            } else {
                                return "0";
                            }
                        }
                    }
                case FORMULA:
                    // look for numeric formula
                    try {
                        // A near-zero numeric result is "" whatever ignoreZeros says. If the
                        // cached result is not numeric, POI throws IllegalStateException, and the
                        // catch reads the result as a boolean, as "" for an error, or as a string.
                        double fnum = cell.getNumericCellValue();
                        if (Math.abs(fnum) > 0.0001) {
                            if (Math.abs(fnum - (long) fnum) > 0) {
                                return "" + fnum;
                            } else {
                                return "" + (long) fnum;
                            }
                        } else {
                            return "";
                        }
                    } catch (IllegalStateException e) {
                        if (cell.getCachedFormulaResultType() == CellType.BOOLEAN) {
                            return "" + cell.getBooleanCellValue();
                        } else if (cell.getCachedFormulaResultType() == CellType.ERROR) {
                            return "";
                        }
                        return cell.getStringCellValue();
                    }
                case BOOLEAN:
                    return "" + cell.getBooleanCellValue();
                case STRING:
                default:
                    // Non-breaking spaces become ordinary spaces before trimming, since trim does
                    // not remove them.
                    return cell.getStringCellValue().replace('\u00A0', ' ').trim();
            }
        }
    }

    @Override
    public void close() {
        try {
            file.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    /**
     * Only resets the row index; the next nextRow loads row 0 again.
     */
    @Override
    public void rewind() {
        nRow = 0;
    }
}
