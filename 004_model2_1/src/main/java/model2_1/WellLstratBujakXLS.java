package model2_1;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import util.SBException;
import util.gridreader.GridReader;
import util.gridreader.GridReaderException;

/**
 * Reads formation tops in columns from a workbook (first sheet) into workspace wells: a title row
 * of Well then formation names, then one well a row with the top depth of each formation found in
 * it. Each formation reaches down to the next top below it, the deepest to the well's TD column
 * when there is one (titled TD); they are added as formations of a lithostratigraphic scheme named
 * after the sheet's file, in version 0.
 */
public class WellLstratBujakXLS extends GenericReader {

    /**
     * Rows are read from the workbook's first sheet; the title row sets the column of each
     * formation for every later row.
     */
    public WellLstratBujakXLS(SBdb ws, File file, char units, Set<Integer> dataTypes) throws GridReaderException, SQLException, SBException {
        super(ws, file.getPath(), dataTypes, units);
        List<List<String>> rows = readRows(GridReader.getGridReader(fileName, null));
        if (rows.isEmpty() || !text(rows.get(0), 0).equalsIgnoreCase("Well")) {
            throw new SBException(fileName + ": the first row must start with Well and name the formations");
        }
        List<String> titles = rows.get(0);
        int td = column(titles, "TD");
        // The scheme is named after the file without its last extension: "tops.xlsx" gives "tops",
        // and "a.b.xls" gives "a.b".
        IGDScheme scheme = scheme(2, file.getName().replaceFirst("\\.[^.]*$", ""), null);
        InterpHdr hdr = interp0();
        for (int r = 1; r < rows.size(); r++) {
            List<String> row = rows.get(r);
            // A row with no well name is skipped, so blank rows between wells do no harm.
            if (text(row, 0).isEmpty()) {
                continue;
            }
            // Keyed by depth, so tops run shallow to deep whatever the column order. Two
            // formations with the same top in a row keep only the later column's name.
            TreeMap<Double, String> tops = new TreeMap<>();
            for (int c = 1; c < titles.size(); c++) {
                if (c != td && !text(row, c).isEmpty()) {
                    tops.put(num(text(row, c), "depth", r), text(titles, c));
                }
            }
            WsWell well = well(text(row, 0), 'W');
            Double end = num(text(row, td));
            for (var e : tops.entrySet()) {
                // A formation's base is the next deeper top. The deepest one ends at the TD value.
                // For example, A at 1200, B at 1500 and TD 1800 give A 1200-1500 and B 1500-1800.
                Double base = tops.higherKey(e.getKey()) != null ? tops.higherKey(e.getKey()) : end;
                // Without a TD value, the deepest formation of the row has no base and is not
                // added.
                if (base != null) {
                    zone(well, hdr, scheme, e.getValue(), 2, e.getKey(), base);
                }
            }
        }
    }
}
