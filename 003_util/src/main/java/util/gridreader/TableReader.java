/*
 * Loads a whole CSV or Excel file into memory as rows of strings, optionally wrapped as table data
 * with or without a header row. Excel files are read from their first sheet. Other files go
 * through CSVReader with this reader's delimiter, which defaults to comma, so delimiter guessing
 * never happens here.
 */
package util.gridreader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class TableReader {

    private char delimiter = ',';

    public TableData readTableData(File file) throws FileNotFoundException, IOException, GridReaderException {

        List<List<String>> data = readTabularData(file);
        return buildTableDataWithHeaders(data);
    }

    public TableData readTableDataWithoutHeaders(File file) throws FileNotFoundException, IOException, GridReaderException {

        List<List<String>> data = readTabularData(file);
        return buildTableDataWithoutHeaders(data);
    }

    /**
     * The extension, in any case, picks the reader. The Excel reader is closed in finally even
     * when reading fails, and the text reader by try-with-resources.
     */
    public List<List<String>> readTabularData(File file) throws FileNotFoundException, IOException, GridReaderException {

        List<List<String>> data = null;
        if (file.getName().toLowerCase().endsWith(".xls") || file.getName().toLowerCase().endsWith(".xlsx")) {

            // read Excel file
            XLSGridReader r = null;
            try {
                r = new XLSGridReader(file.getPath());
                r.setSheet(null);
                data = readXLSData(r);
            } finally {
                if (r != null) r.close();
            }

        } else {

            // read CSV file            
            try (FileReader r = new FileReader(file)) {
                data = readCSVTableData(r);
            }
        }
        return data;
    }

    public List<List<String>> readCSVTableData(Reader r) throws IOException {

        return readCSV(new CSVReader(delimiter), r);
    }

    private List<List<String>> readCSV(CSVReader csvReader, Reader r) throws IOException {

        List<List<String>> data = csvReader.readData(r);

        return data;
    }

    /**
     * The first row becomes the header list and every later row a data row, so a header-only file
     * gives no data rows; an empty file returns null.
     */
    private TableData buildTableDataWithHeaders(List<List<String>> data) {

        if (data.isEmpty()) {
            return null;
        }

        List<TableRow> rows = new ArrayList<>();
        for (int i = 1; i < data.size(); i++) {
            rows.add(new TableRow(data.get(i)));
        }

        return new TableData(data.get(0), rows);
    }
    
    /**
     * Like the header variant, but every row, the first included, becomes data and null is passed
     * in place of headers.
     */
    private TableData buildTableDataWithoutHeaders(List<List<String>> data) {

        if (data.isEmpty()) {
            return null;
        }

        List<TableRow> rows = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            rows.add(new TableRow(data.get(i)));
        }

        return new TableData(null, rows);
    }

    /**
     * The default getNextCell reports numeric zero cells as empty strings, and rows missing from
     * the sheet come back as empty lists.
     */
    private List<List<String>> readXLSData(XLSGridReader r) {

        List<List<String>> data = new ArrayList<>();

        while (r.nextRow()) {
            List<String> row = new ArrayList<>();
            String cell;
            while ((cell = r.getNextCell()) != null) {
                row.add(cell);
            }
            data.add(row);
        }

        return data;
    }

    public char getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(char delimiter) {
        this.delimiter = delimiter;
    }
}
