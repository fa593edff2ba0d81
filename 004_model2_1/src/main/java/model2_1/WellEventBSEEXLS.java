package model2_1;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import util.SBException;
import util.gridreader.GridReader;
import util.gridreader.GridReaderException;

/**
 * Reads a BSEE (formerly MMS) palaeontological report workbook (first sheet) into workspace
 * wells: a title row naming WELL_NAME, TOP_MD and TAXON (the columns of the published tables), then
 * one event a row; each is the top of its taxon at the depth, in version 0.
 */
public class WellEventBSEEXLS extends GenericReader {

    /**
     * Expects the first sheet to hold a title row, and then one event in each row.
     */
    public WellEventBSEEXLS(SBdb ws, File file, char units, Set<Integer> dataTypes) throws GridReaderException, SQLException, SBException {
        super(ws, file.getPath(), dataTypes, units);
        // An empty sheet gives no rows, so every column lookup runs against an empty title row.
        List<List<String>> rows = readRows(GridReader.getGridReader(fileName, null));
        List<String> t = rows.isEmpty() ? List.of() : rows.get(0);
        // Column titles are searched in the order given, and the second name is another title the
        // column may have. The -1 passes no Type column.
        events(rows, column(t, "WELL_NAME", "Well Name"), column(t, "TOP_MD", "Top MD"), column(t, "TAXON", "Taxa"), -1);
    }
}
