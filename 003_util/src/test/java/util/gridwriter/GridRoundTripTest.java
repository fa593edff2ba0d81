/*
 * Writes grids with GridWriter to CSV, XLSX and XLS files in a temporary folder and reads them
 * back through GridReader, comparing the cell text. CSV cells holding a comma or a line break are
 * quoted, and a boolean formula result in a workbook is read back. TableReader splits the header
 * row from the data rows. Writing a workbook either adds a sheet to an existing file or replaces
 * the file.
 */
package util.gridwriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import util.gridreader.GridReader;
import util.gridreader.TableData;
import util.gridreader.TableReader;
import util.gridreader.XLSUtils;

public class GridRoundTripTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Object[][] grid() {
        // addRow with no values starts an empty row that the following appends fill, so the third
        // row reads B-2, 0.25, 3.
        GridSheet sheet = new GridSheet();
        sheet.addRow("Well", "Depth", "Count");
        sheet.addRow("A-1", 1234.5, 7);
        sheet.addRow();
        // The formatting applies to the two appended cells; the tests below compare only the
        // values read back.
        sheet.appendFormatted(new CellFormat().setBold(true).setDataFormat(CellDataFormat.Fixed2DP)
                .setFillColour(java.awt.Color.YELLOW).setBorder(CellFormat.BORDER_ALL), "B-2", 0.25);
        // Only the cell's value 3 is read back; its note does not show among the cells read.
        sheet.append(new GridCell(3, null, "note"));
        return sheet.getObjectArray();
    }

    @Test
    public void csvRoundTrip() throws Exception {
        // In CSV the depth comes back as 1234.50, while the workbook round trips give 1234.5.
        assertEquals("[[Well, Depth, Count], [A-1, 1234.50, 7], [B-2, 0.25, 3]]", writeAndRead("grid.csv"));
    }

    @Test
    public void csvCellsHoldingTheDelimiterReadBackWhole() throws Exception {
        File file = new File(tmp.getRoot(), "taxa.csv");
        // Both cells contain commas, one starting with one, yet each must come back whole as one
        // cell.
        new GridWriter().write(file, new Object[][]{{"Taxon", "Note"}, {"Globigerina sp., cf.", ",rare"}});
        assertEquals("[[Taxon, Note], [Globigerina sp., cf., ,rare]]", read(file));
    }

    @Test
    public void csvCellsHoldingALineBreakAreQuoted() throws Exception {
        File file = new File(tmp.getRoot(), "notes.csv");
        new GridWriter().write(file, new Object[][]{{"A-1", "first line\nsecond line"}});
        // The line break stays inside the quotes, and the row ends with CRLF.
        assertEquals("A-1,\"first line\nsecond line\"\r\n", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void workbookFormulaWithATrueOrFalseResultIsRead() throws Exception {
        File file = new File(tmp.getRoot(), "formula.xlsx");
        try (Workbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Row row = wb.createSheet().createRow(0);
            row.createCell(0).setCellValue("A-1");
            row.createCell(1).setCellFormula("2>1");
            // Evaluating before writing stores the formula's result in the file, and the reader
            // returns it as true.
            wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
            wb.write(out);
        }
        assertEquals("[[A-1, true]]", read(file));
    }

    @Test
    public void tableReaderSplitsHeadersFromRows() throws Exception {
        File file = new File(tmp.getRoot(), "table.csv");
        new GridWriter().write(file, grid());
        // The first row becomes the headers and the other two the data rows; column 1 of the
        // second data row is the 0.25 written.
        TableData table = new TableReader().readTableData(file);
        assertEquals("[Well, Depth, Count]", table.getHeaders().toString());
        assertEquals(2, table.getRows().size());
        assertEquals(0.25, table.getRows().get(1).getDouble(1), 0);
    }

    @Test
    public void xlsxAndXlsRoundTrip() throws Exception {
        String expected = "[[Well, Depth, Count], [A-1, 1234.5, 7], [B-2, 0.25, 3]]";
        assertEquals(expected, writeAndRead("grid.xlsx"));
        assertEquals(expected, writeAndRead("grid.xls"));
    }

    @Test
    public void sheetIsAddedToAnExistingWorkbook() throws Exception {
        File file = new File(tmp.getRoot(), "book.xlsx");
        GridWriter gw = new GridWriter();
        gw.getXLSOptions().setSheetName("First");
        gw.write(file, grid());
        // A colon is not allowed in a sheet name and is written as a hyphen. With appending on,
        // the sheet already in the file is kept.
        gw.getXLSOptions().setSheetName("Second: ages").setAppendSheetToWorkbook(true);
        gw.write(file, new Object[][]{{"x"}});
        assertEquals("[First, Second- ages]", XLSUtils.readWorksheetNames(file).toString());
        // With appending off the file is written anew, so the first sheet is gone.
        gw.getXLSOptions().setAppendSheetToWorkbook(false);
        gw.write(file, new Object[][]{{"x"}});
        assertFalse(XLSUtils.readWorksheetNames(file).contains("First"));
    }

    private String writeAndRead(String name) throws Exception {
        File file = new File(tmp.getRoot(), name);
        new GridWriter().write(file, grid());
        return read(file);
    }

    private static String read(File file) throws Exception {
        GridReader reader = GridReader.getGridReader(file.getPath(), null);
        List<List<String>> rows = new ArrayList<>();
        try {
            // Each row is read cell by cell until getNextCell returns null, giving a list of
            // string lists whose text the tests compare.
            while (reader.nextRow()) {
                List<String> row = new ArrayList<>();
                String cell;
                while ((cell = reader.getNextCell()) != null) {
                    row.add(cell);
                }
                rows.add(row);
            }
        } finally {
            // Closing in finally releases the file even when reading throws.
            reader.close();
        }
        return rows.toString();
    }
}
