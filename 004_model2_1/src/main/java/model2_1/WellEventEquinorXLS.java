package model2_1;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import util.SBException;
import util.gridreader.GridReader;
import util.gridreader.GridReaderException;

/**
 * Reads a well events workbook (GoM, first sheet) into workspace wells: a title row naming Well,
 * Depth, Event and Type (T, B or S), then one event a row, in version 0.
 */
public class WellEventEquinorXLS extends GenericReader {

    /**
     * The title row must name the Well, Depth, Event and Type columns.
     */
    public WellEventEquinorXLS(SBdb ws, File file, char units, Set<Integer> dataTypes) throws GridReaderException, SQLException, SBException {
        super(ws, file.getPath(), dataTypes, units);
        List<List<String>> rows = readRows(GridReader.getGridReader(fileName, null));
        List<String> t = rows.isEmpty() ? List.of() : rows.get(0);
        // Unlike the BSEE reader, this one passes a Type column, so each row's T, B or S sets its
        // event type.
        events(rows, column(t, "Well"), column(t, "Depth"), column(t, "Event"), column(t, "Type"));
    }
}
