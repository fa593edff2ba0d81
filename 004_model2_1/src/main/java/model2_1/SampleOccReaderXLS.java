package model2_1;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import model2_1.api.Discipline;

import util.SBException;
import util.gridreader.GridReader;
import util.gridreader.GridReaderException;

/**
 * Reads analyses of one well from a workbook (first sheet; the well is named after the file).
 * Mode 1: a title row, then one occurrence a row: depth, sample type, genus, species, count (or
 * abundance); a blank type takes the sample type given. Mode 2: a row with a depth (and optional
 * type) starts a sample, and the rows after it name a taxon with its count, until the next depth.
 */
public class SampleOccReaderXLS extends GenericReader {

    public SampleOccReaderXLS(int mode, SBdb ws, File file, Set<Integer> dataTypes, Userdef analyst, char discID, char units,
            String sampleType) throws GridReaderException, SQLException, SBException {
        super(ws, file.getPath(), dataTypes, units);
        Discipline disc = Discipline.getDisc(discID);
        String abr = analyst(analyst == null ? null : analyst.getAbr(), analyst == null ? null : analyst.getName(), disc);
        // Only the last extension is dropped, so "A-1.xlsx" gives well "A-1".
        WsWell well = well(file.getName().replaceFirst("\\.[^.]*$", ""), 'W');
        List<List<String>> rows = readRows(GridReader.getGridReader(fileName, null));
        Sample s = null;
        // Mode 1 skips its title row; mode 2 has none.
        for (int r = mode == 1 ? 1 : 0; r < rows.size(); r++) {
            List<String> row = rows.get(r);
            // In both modes, rows with an empty first cell are ignored.
            if (text(row, 0).isEmpty()) {
                continue;
            }
            // In mode 2 a numeric first cell starts a new sample, and any other text is a taxon of
            // the current one.
            if (mode == 1 || num(text(row, 0)) != null) {
                String type = text(row, 1).isEmpty() ? sampleType : text(row, 1);
                SampleType st = SampleType.parseType(type);
                if (st == null) {
                    // Adding 1 gives the row number as the workbook shows it, counting from 1.
                    throw new SBException("Unknown sample type '" + type + "' on row " + (r + 1));
                }
                s = sample(well, null, num(text(row, 0), "depth", r), st, null);
                if (mode == 1) {
                    Taxon t = taxon(null, disc, text(row, 2) + " " + text(row, 3));
                    occurrence(well, analysis(well, s, abr, disc), t, text(row, 4), false);
                }
            } else if (s == null) {
                // A taxon row needs a sample above it to belong to.
                throw new SBException("Taxon before the first depth on row " + (r + 1));
            } else {
                occurrence(well, analysis(well, s, abr, disc), taxon(null, disc, text(row, 0)), text(row, 1), false);
            }
        }
    }
}
