/*
 * Turns each row of the workbook's first sheet into a sample of a workspace well, through
 * GenericReader's well and sample methods. Columns are found by their titles in the first row, so
 * their order in the sheet does not matter. Rows with an empty well cell are skipped. An unknown
 * sample type, or a row with neither a top nor a base depth, stops the whole read with an
 * SBException naming the row as the spreadsheet numbers it (r + 1).
 */
package model2_1;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import util.SBException;
import util.gridreader.GridReader;
import util.gridreader.GridReaderException;

/**
 * Reads a workbook's sample list (first sheet) into workspace wells: a title row naming the
 * columns Well, Top, Base, Type, Label and, optionally, Units (M or F), then one sample a row.
 */
public class SampleReaderXLS extends GenericReader {

    public SampleReaderXLS(SBdb ws, File file, Set<Integer> dataTypes) throws GridReaderException, SQLException, SBException {
        super(ws, file.getPath(), dataTypes, 'M');
        List<List<String>> rows = readRows(GridReader.getGridReader(fileName, null));
        List<String> titles = rows.isEmpty() ? List.of() : rows.get(0);
        // A negative index means no title matched; the check below requires Well and Type and at
        // least one of Top and Base, while Label and Units may be missing.
        int well = column(titles, "Well", "Well name"), top = column(titles, "Top", "Top depth");
        int base = column(titles, "Base", "Base depth"), type = column(titles, "Type", "Sample type");
        int label = column(titles, "Label"), unitsCol = column(titles, "Units");
        if (well < 0 || (top < 0 && base < 0) || type < 0) {
            throw new SBException(fileName + ": the first row must name the Well, Top or Base, and Type columns");
        }
        for (int r = 1; r < rows.size(); r++) {
            List<String> row = rows.get(r);
            if (text(row, well).isEmpty()) {
                continue;
            }
            SampleType st = SampleType.parseType(text(row, type));
            if (st == null) {
                throw new SBException("Unknown sample type '" + text(row, type) + "' on row " + (r + 1));
            }
            // units is the inherited reader field and is set again for every row, so only a Units
            // cell of "F" (any case) gives feet, and a row after a feet row falls back to metres.
            units = text(row, unitsCol).equalsIgnoreCase("F") ? 'F' : 'M';
            // A missing depth is null, and a sample may have only its top or only its base.
            Double t = num(text(row, top)), b = num(text(row, base));
            if (t == null && b == null) {
                throw new SBException("No depth on row " + (r + 1));
            }
            sample(well(text(row, well), 'W'), t, b, st, text(row, label));
        }
    }
}
