/*
 * write drives the export: openWorkbook supplies a fresh or loaded workbook, the named sheet is
 * replaced, reused or created and made active, writeData fills rows below any existing ones, then
 * the author is recorded and the whole workbook is written over the output file. writeData unwraps
 * GridCell values, stores each value through setValue and takes styles from getStyle, which builds
 * one per format and caches it for the rest of that write. setFill handles the colour model of
 * each file type. The options object is read during every write, so setOptions must come before
 * write to take effect.
 */
package util.gridwriter;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ooxml.POIXMLProperties;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.util.HSSFColor;

/**
 * Writes a data grid to an Excel workbook: .xls (97-2003) or .xlsx by the file's extension.
 * Values keep their type (numbers, dates, booleans, text); GridCell values carry their format
 * and comment. The options choose the sheet name, whether an existing workbook gets the sheet
 * added (replacing or extending a sheet of the same name), column auto-sizing, the author and
 * streamed output for large .xlsx files.
 */
public class XLSGridWriter {

    /**
     * Default options until setOptions replaces them; the object is kept by reference, so later
     * changes to it affect the next write.
     */
    private XLSExportOptions options = new XLSExportOptions();

    public void setOptions(XLSExportOptions options) {
        this.options = options;
    }

    public XLSExportOptions getOptions() {
        return options;
    }

    public void write(File outputFile, Object[][] data) throws IOException {
        // Only a name ending in .xls (any case) gives the 97-2003 format; every other name,
        // including one without an extension, is written as .xlsx, e.g. data.XLS is .xls and
        // data.csv is .xlsx.
        boolean xlsx = !outputFile.getName().toLowerCase().endsWith(".xls");
        Workbook wb = openWorkbook(outputFile, xlsx);
        try {
            Sheet sheet = wb.getSheet(options.getSheetName());
            // With overwrite set, the old sheet is removed and a new one is created under the same
            // name at the end of the sheet list; otherwise an existing sheet is reused and the
            // rows are appended to it.
            if (sheet != null && options.getOverwriteSheet()) {
                wb.removeSheetAt(wb.getSheetIndex(sheet));
                sheet = null;
            }
            if (sheet == null) {
                sheet = wb.createSheet(options.getSheetName());
            }
            // The written sheet becomes the active one, so it is the sheet shown when the file is
            // opened.
            wb.setActiveSheet(wb.getSheetIndex(sheet));
            writeData(wb, sheet, data);
            // The author goes into the document properties of the workbook's actual class, which
            // for an appended file follows the file's content rather than its name.
            if (xlsx && wb instanceof XSSFWorkbook) {
                POIXMLProperties.CoreProperties props = ((XSSFWorkbook) wb).getProperties().getCoreProperties();
                props.setCreator(options.getAuthorName());
            } else if (wb instanceof HSSFWorkbook) {
                ((HSSFWorkbook) wb).createInformationProperties();
                ((HSSFWorkbook) wb).getSummaryInformation().setAuthor(options.getAuthorName());
            }
            // When appending, the original file was read fully and its input stream closed in
            // openWorkbook, so the same file can be overwritten here.
            try (FileOutputStream out = new FileOutputStream(outputFile)) {
                wb.write(out);
            }
        } finally {
            // A streamed workbook keeps flushed rows in temporary files; dispose removes them, and
            // being in finally it runs even when writing fails.
            if (wb instanceof SXSSFWorkbook) {
                ((SXSSFWorkbook) wb).dispose();
            }
            wb.close();
        }
    }

    /**
     * A new workbook, or the existing file read into memory when the sheet is to be added to it.
     */
    private Workbook openWorkbook(File file, boolean xlsx) throws IOException {
        // An existing file is loaded only when appending is enabled; otherwise it is replaced by a
        // new workbook holding just this sheet.
        if (options.getAppendSheetToWorkbook() && file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                return WorkbookFactory.create(in);
            }
        }
        if (!xlsx) {
            return new HSSFWorkbook();
        }
        // The streamed workbook keeps at most 100 rows in memory and flushes older ones to disk,
        // trading access to already written rows for low memory on large exports.
        return options.getEnableBufferedOutput() ? new SXSSFWorkbook(100) : new XSSFWorkbook();
    }

    private void writeData(Workbook wb, Sheet sheet, Object[][] data) {
        Map<CellFormat, CellStyle> styles = new HashMap<>();
        CreationHelper helper = wb.getCreationHelper();
        Drawing<?> drawing = null;
        // New rows go below any existing ones, e.g. a reused sheet with rows 0 to 9 gets data from
        // row 10; an empty sheet starts at 0 without depending on what getLastRowNum gives for it.
        int firstRow = sheet.getPhysicalNumberOfRows() == 0 ? 0 : sheet.getLastRowNum() + 1;
        int ncol = 0;
        for (int r = 0; r < data.length; r++) {
            Row row = sheet.createRow(firstRow + r);
            // Rows may differ in length, so the widest row sets how many columns are auto-sized.
            ncol = Math.max(ncol, data[r].length);
            for (int c = 0; c < data[r].length; c++) {
                Object value = data[r][c];
                CellFormat format = null;
                String comment = null;
                // A GridCell is unwrapped so the cell stores its inner value, while its format and
                // comment drive the style and the note.
                if (value instanceof GridCell) {
                    format = ((GridCell) value).getFormat();
                    comment = ((GridCell) value).getComment();
                    value = ((GridCell) value).getValue();
                }
                Cell cell = row.createCell(c);
                setValue(cell, value);
                CellStyle style = getStyle(wb, styles, format, value);
                if (style != null) {
                    cell.setCellStyle(style);
                }
                if (comment != null) {
                    // The drawing is created once per write, on the first comment, and shared by
                    // all later comments.
                    if (drawing == null) {
                        drawing = sheet.createDrawingPatriarch();
                    }
                    // The note box starts at the cell, and col2 and row2 put its far corner three
                    // columns right and four rows down.
                    ClientAnchor anchor = helper.createClientAnchor();
                    anchor.setCol1(c);
                    anchor.setCol2(c + 3);
                    anchor.setRow1(row.getRowNum());
                    anchor.setRow2(row.getRowNum() + 4);
                    Comment cm = drawing.createCellComment(anchor);
                    cm.setString(helper.createRichTextString(comment));
                    cm.setAuthor(options.getAuthorName());
                    cell.setCellComment(cm);
                }
            }
        }
        if (options.getAutosizeColumns()) {
            // A streamed sheet measures only columns it tracks, so all columns are tracked before
            // auto-sizing.
            if (sheet instanceof SXSSFSheet) {
                ((SXSSFSheet) sheet).trackAllColumnsForAutoSizing();
            }
            for (int c = 0; c < ncol; c++) {
                sheet.autoSizeColumn(c);
            }
        }
    }

    /**
     * Numbers of any class become doubles, as spreadsheet cells hold doubles, so a long above 2^53
     * loses precision; null leaves a blank cell and any other type is written as its toString
     * text.
     */
    private static void setValue(Cell cell, Object value) {
        if (value == null) {
            cell.setBlank();
        } else if (value instanceof Number) {
            cell.setCellValue(((Number) value).doubleValue());
        } else if (value instanceof Date) {
            cell.setCellValue((Date) value);
        } else if (value instanceof Calendar) {
            cell.setCellValue((Calendar) value);
        } else if (value instanceof Boolean) {
            cell.setCellValue((Boolean) value);
        } else {
            cell.setCellValue(value.toString());
        }
    }

    /**
     * One style per distinct format; dates without a format get the default date-time format so
     * they show as dates.
     */
    private CellStyle getStyle(Workbook wb, Map<CellFormat, CellStyle> styles, CellFormat format, Object value) {
        // Cells without a format and with a non-date value keep the default style; dates always
        // get a style, since without a date format Excel shows the bare serial number.
        if (format == null) {
            if (!(value instanceof Date || value instanceof Calendar)) {
                return null;
            }
            format = new CellFormat().setDataFormat(CellDataFormat.DefaultDateTimeFormat());
        }
        // Within one write, a format equal to a cached one reuses its style instead of adding a
        // new style per cell, which keeps the workbook's style count down.
        CellStyle style = styles.get(format);
        if (style != null) {
            return style;
        }
        style = wb.createCellStyle();
        if (format.getDataFormat() != null) {
            style.setDataFormat(wb.createDataFormat().getFormat(format.getDataFormat().getFormatString()));
        }
        if (format.getFillColour() != null) {
            setFill(wb, style, format.getFillColour());
        }
        int border = format.getBorder();
        // The border value is a bit set: each flag present adds a thin line on that side, e.g.
        // BORDER_TOP | BORDER_LEFT draws the top and left edges only.
        if ((border & CellFormat.BORDER_TOP) != 0) style.setBorderTop(BorderStyle.THIN);
        if ((border & CellFormat.BORDER_BOTTOM) != 0) style.setBorderBottom(BorderStyle.THIN);
        if ((border & CellFormat.BORDER_LEFT) != 0) style.setBorderLeft(BorderStyle.THIN);
        if ((border & CellFormat.BORDER_RIGHT) != 0) style.setBorderRight(BorderStyle.THIN);
        style.setRotation(format.getTextRotation());
        style.setAlignment(format.getAlignment());
        style.setVerticalAlignment(format.getVerticalAlignment());
        style.setWrapText(format.getWrap());
        // Bold needs its own font object, and each new bold style creates one.
        if (format.getBold()) {
            Font font = wb.createFont();
            font.setBold(true);
            style.setFont(font);
        }
        styles.put(format, style);
        return style;
    }

    private static void setFill(Workbook wb, CellStyle style, Color colour) {
        if (style instanceof XSSFCellStyle) {
            ((XSSFCellStyle) style).setFillForegroundColor(new XSSFColor(colour, null));
        } else if (style instanceof HSSFCellStyle) {
            // .xls has a fixed palette: the nearest palette colour is used
            HSSFColor c = ((HSSFWorkbook) wb).getCustomPalette().findSimilarColor(
                    colour.getRed(), colour.getGreen(), colour.getBlue());
            style.setFillForegroundColor(c.getIndex());
        }
        // A fill colour shows only with a fill pattern, so a solid foreground pattern is set for
        // both file types.
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
    }
}
