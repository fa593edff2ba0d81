package util.gridreader;

import java.util.List;

/**
 * A table read by TableReader: the header row (null when read without headers) and the data rows.
 */
public class TableData {

    private final List<String> headers;
    private final List<TableRow> rows;

    /**
     * Both lists are kept as given, not copied, so later changes to them show through.
     */
    public TableData(List<String> headers, List<TableRow> rows) {
        this.headers = headers;
        this.rows = rows;
    }

    public List<String> getHeaders() {
        return headers;
    }

    public List<TableRow> getRows() {
        return rows;
    }
}
