package model2_1;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import util.InvalidFieldException;
import util.SBException;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;

/**
 * Reads the units of lithostratigraphic, chronostratigraphic or biozone schemes from a workbook:
 * one scheme a sheet, named after the sheet, with a title row naming Name, Hier, Top age and Base
 * age (ages not needed for lithostratigraphy) and optionally Abbreviation, then one unit a row.
 */
public class IGDSchemeXLSReader {

    /** The units of the first sheet, as builders of units of the IGD type. */
    public static List<IGDUnitBase.Builder> read(SBdb db, File file, int igdType) throws SQLException, SBException, IOException,
            InvalidFormatException {
        // A scheme with an empty name, built only so units() can read the scheme type and make
        // builders of the right kind. It is never stored or added to the workspace.
        IGDScheme scheme = new IGDScheme(db, igdType, "", null, null, 0);
        return units(scheme, GenericReader.readSheet(file.getPath(), null));
    }

    /** Reads the schemes of the sheets (all, or the first only) into a workspace. */
    public static void read(SBdb ws, File file, int igdType, boolean allSheets) throws SQLException, SBException, IOException, InvalidFormatException {
        for (String sheet : GenericReader.sheets(file)) {
            IGDScheme scheme = new IGDScheme(ws, igdType, sheet, null, null, 0);
            // storeDetails runs before any addUnit call, so the scheme already has its ID when its
            // units are added.
            scheme.storeDetails(); // gives the workspace scheme its own ID
            for (IGDUnitBase.Builder b : units(scheme, GenericReader.readSheet(file.getPath(), sheet))) {
                try {
                    scheme.addUnit(b);
                } catch (InvalidFieldException e) {
                    // Prefixing the sheet name tells the user which sheet held the invalid unit.
                    throw new SBException(sheet + ": " + e.getMessage(), e);
                }
            }
            // Reached only when every unit of the sheet was added without error.
            ws.addIGDScheme(scheme);
            // When allSheets is false, only the first sheet is read. A file with no sheets reads
            // nothing.
            if (!allSheets) {
                return;
            }
        }
    }

    static List<IGDUnitBase.Builder> units(IGDScheme scheme, List<List<String>> rows) throws SBException {
        // With no rows at all the title row is empty, so the check below reports the missing
        // columns instead of failing on get(0).
        List<String> t = rows.isEmpty() ? List.of() : rows.get(0);
        // Each column may carry any of the given headings, e.g. "Name" or "Unit".
        int name = GenericReader.column(t, "Name", "Unit"), hier = GenericReader.column(t, "Hier");
        int top = GenericReader.column(t, "Top age", "Top"), base = GenericReader.column(t, "Base age", "Base");
        int abr = GenericReader.column(t, "Abbreviation", "Abr");
        // Type 2 schemes are lithostratigraphic and need no age columns. Hier and Abbreviation are
        // optional for every type.
        if (name < 0 || (scheme.getIGDType() != 2 && (top < 0 || base < 0))) {
            throw new SBException("The first row must name the Name" + (scheme.getIGDType() != 2 ? ", Top age and Base age" : "")
                    + " columns");
        }
        List<IGDUnitBase.Builder> list = new ArrayList<>();
        // Row 0 is the title row, so units start at row 1.
        for (int r = 1; r < rows.size(); r++) {
            List<String> row = rows.get(r);
            // Rows with no name are skipped, so blank lines between units are allowed.
            if (GenericReader.text(row, name).isEmpty()) {
                continue;
            }
            // When num yields null the unit gets level 1. Otherwise the value is truncated, so 2.9
            // becomes level 2.
            Double h = GenericReader.num(GenericReader.text(row, hier));
            IGDUnitBase.Builder b = GenericReader.unitBuilder(scheme, GenericReader.text(row, name), h == null ? 1 : h.intValue(),
                    scheme.getIGDType() == 2 ? null : GenericReader.num(GenericReader.text(row, top), "top age", r),
                    scheme.getIGDType() == 2 ? null : GenericReader.num(GenericReader.text(row, base), "base age", r));
            // Only these two builder kinds take an abbreviation. Other kinds leave the column
            // unused.
            if (b instanceof LithostratUnit.Builder && !GenericReader.text(row, abr).isEmpty()) {
                ((LithostratUnit.Builder) b).abr(GenericReader.text(row, abr));
            } else if (b instanceof IGDUnit.Builder && !GenericReader.text(row, abr).isEmpty()) {
                ((IGDUnit.Builder) b).abr(GenericReader.text(row, abr));
            }
            list.add(b);
        }
        return list;
    }
}
