package model2_1;

import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import model2_1.api.Discipline;

import util.SBException;
import util.gridreader.GridReader;
import util.gridreader.GridReaderException;
import util.gridreader.XLSUtils;

/**
 * Reads an interpreted data workbook (the sheets the organiser's IGD workbook export writes) into
 * workspace wells, version 0; each sheet has a title row, then one item a row:
 * <pre>
 * Micro/Nanno/Paly Comments: Well, Depth, Analyst, Comment
 * Events:                    Well, Depth, Type, Event
 * zone sheets:               Well, Top, Base, Scheme, Unit [, Hier] [, Discipline]
 * </pre>
 * Zone sheets are named after their level (Eon ... Sub Age, Super Zone, Zone, Sub Zone, Group,
 * Formation, Member, Bed) or their kind (Chronostratigraphy, Biozone, Lithostratigraphy, whose
 * rows give the Hier). Other sheets are left out.
 */
public class IGDXLSReader extends GenericReader {

    private static final List<String> CHRONO = Arrays.asList("Eon", "Era", "Period", "Sub Period", "Epoch", "Sub Epoch", "Age", "Sub Age");
    private static final List<String> BIO = Arrays.asList("Super Zone", "Zone", "Sub Zone");
    private static final List<String> LITHO = Arrays.asList("Group", "Formation", "Member", "Bed");

    public IGDXLSReader(SBdb ws, File file, Set<Integer> dataTypes, char units) throws GridReaderException, SQLException, SBException,
            java.io.IOException, org.apache.poi.openxml4j.exceptions.InvalidFormatException {
        super(ws, file.getPath(), dataTypes, units);
        InterpHdr hdr = interp0();
        for (String sheet : XLSUtils.readWorksheetNames(file)) {
            List<List<String>> rows = readRows(GridReader.getGridReader(fileName, sheet));
            // An empty sheet gets an empty title row, and the row loops below then do nothing.
            List<String> t = rows.isEmpty() ? List.of() : rows.get(0);
            // Level sheets and kind sheets map to the same type: 3 for chronostratigraphy, 4 for
            // biozones, 2 for lithostratigraphy. Any other name gives 0, and that sheet is left
            // out.
            int igdType = CHRONO.contains(sheet) || sheet.equals("Chronostratigraphy") ? 3
                    : BIO.contains(sheet) || sheet.equals("Biozone") ? 4 : LITHO.contains(sheet) || sheet.equals("Lithostratigraphy") ? 2 : 0;
            // This is the 1-based position of the sheet in its level list, e.g. Period 3, Zone 2,
            // Bed 4. The lists share no names, so at most one index is 0 or more. Kind sheets and
            // other sheets give -1 + 1 = 0, and each row then supplies its own Hier.
            int hier = Math.max(CHRONO.indexOf(sheet), Math.max(BIO.indexOf(sheet), LITHO.indexOf(sheet))) + 1;
            if (sheet.equals("Events")) {
                events(rows, column(t, "Well"), column(t, "Depth"), column(t, "Event"), column(t, "Type"));
            } else if (sheet.endsWith(" Comments")) {
                // Any comments sheet not starting with Micro or Nanno is read as palynology.
                Discipline disc = sheet.startsWith("Micro") ? Discipline.MICRO : sheet.startsWith("Nanno") ? Discipline.NANNO : Discipline.PALY;
                for (int r = 1; r < rows.size(); r++) {
                    List<String> row = rows.get(r);
                    // Rows with no well name are skipped. The well is always column 0 and is not
                    // looked up by title.
                    if (!text(row, 0).isEmpty()) {
                        WsWell well = well(text(row, 0), 'W');
                        biocom(well, hdr, disc, analyst(text(row, 2), null, disc),
                                at(well, num(text(row, 1), "depth", r)), null, text(row, 3));
                    }
                }
            } else if (igdType > 0) {
                // Only Hier and Discipline are found by title. Well, Top, Base, Scheme and Unit
                // are taken from columns 0 to 4.
                int hierCol = column(t, "Hier"), discCol = column(t, "Discipline");
                for (int r = 1; r < rows.size(); r++) {
                    List<String> row = rows.get(r);
                    if (text(row, 0).isEmpty()) {
                        continue;
                    }
                    // Only the first character of the Discipline cell counts. An empty cell gives
                    // no discipline.
                    Discipline disc = text(row, discCol).isEmpty() ? null : Discipline.getDisc(text(row, discCol).charAt(0));
                    // The cast truncates a fractional level, e.g. 2.9 becomes 2.
                    int h = hier > 0 ? hier : (int) num(text(row, hierCol), "hierarchy level", r);
                    zone(well(text(row, 0), 'W'), hdr, scheme(igdType, text(row, 3), disc), text(row, 4), h,
                            num(text(row, 1), "top depth", r), num(text(row, 2), "base depth", r));
                }
            }
        }
    }
}
