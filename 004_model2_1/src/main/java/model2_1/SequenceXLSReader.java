package model2_1;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import util.InvalidFieldException;
import util.SBException;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;

/**
 * Reads sequence schemes (IGD type 10) from a workbook into a workspace: one scheme a sheet, named
 * after the sheet, with a title row naming Name, Type (e.g. sequence, systems tract), Top age and
 * Base age and optionally Hier, then one unit a row. Appending types adds each unit's type to its
 * name, so that units of one name and different types stay apart.
 */
public class SequenceXLSReader {

    public static void read(SBdb ws, File file, boolean appendTypes) throws SQLException, SBException, IOException, InvalidFormatException {
        // Every sheet becomes its own scheme, named after the sheet.
        for (String sheet : GenericReader.sheets(file)) {
            List<List<String>> rows = GenericReader.readSheet(file.getPath(), sheet);
            List<String> t = rows.isEmpty() ? List.of() : rows.get(0);
            int name = GenericReader.column(t, "Name", "Unit"), type = GenericReader.column(t, "Type");
            int top = GenericReader.column(t, "Top age", "Top"), base = GenericReader.column(t, "Base age", "Base");
            int hier = GenericReader.column(t, "Hier");
            if (name < 0 || top < 0 || base < 0) {
                throw new SBException(sheet + ": the first row must name the Name, Top age and Base age columns");
            }
            // Every sheet's scheme is made as IGD type 10, depositional.
            IGDScheme scheme = new IGDScheme(ws, 10, sheet, null, IGDScheme.SequenceType.DEPOSITIONAL, 0);
            scheme.storeDetails(); // gives the workspace scheme its own ID
            for (int r = 1; r < rows.size(); r++) {
                List<String> row = rows.get(r);
                String unit = GenericReader.text(row, name);
                if (unit.isEmpty()) {
                    continue;
                }
                if (appendTypes && !GenericReader.text(row, type).isEmpty()) {
                    // For example, unit "S1" with type "sequence" becomes "S1 sequence". A blank
                    // type leaves the name unchanged.
                    unit += " " + GenericReader.text(row, type);
                }
                // A missing or non-numeric Hier gives level 1. A fractional level is truncated, so
                // 2.7 gives 2.
                Double h = GenericReader.num(GenericReader.text(row, hier));
                try {
                    scheme.addUnit(GenericReader.unitBuilder(scheme, unit, h == null ? 1 : h.intValue(),
                            GenericReader.num(GenericReader.text(row, top), "top age", r),
                            GenericReader.num(GenericReader.text(row, base), "base age", r)));
                } catch (InvalidFieldException e) {
                    // r + 1 is the sheet row number, counting the title as row 1.
                    throw new SBException(sheet + " row " + (r + 1) + ": " + e.getMessage(), e);
                }
            }
            // The scheme is added only after all its rows are read. A bad row stops the import
            // with this sheet's scheme not added, while schemes from earlier sheets stay added.
            ws.addIGDScheme(scheme);
        }
    }
}
