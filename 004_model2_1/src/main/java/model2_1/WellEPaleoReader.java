package model2_1;

import java.io.File;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import util.InvalidFieldException;
import util.SBException;
import util.gridreader.GridReader;
import util.gridreader.GridReaderException;

/**
 * Reads ePaleo palaeoenvironment intervals (CSV, or a workbook's first sheet) into workspace wells:
 * a title row naming Well, Interpretation, Top, Base, Environment and optionally Comments, then one
 * interval a row. The environment is a term of the scheme given (or "term - term"). Each
 * interpretation named becomes a workspace version (kept in interpMap by name).
 */
public class WellEPaleoReader extends GenericReader {

    /** The versions the file's intervals were read into, by interpretation name. */
    public final Map<String, InterpHdr> interpMap = new LinkedHashMap<>();

    public WellEPaleoReader(SBdb ws, File file, char units, Set<Integer> dataTypes, EnvScheme scheme)
            throws GridReaderException, SQLException, SBException {
        super(ws, file.getPath(), dataTypes, units);
        EnvScheme wsScheme = envScheme(scheme);
        List<List<String>> rows = readRows(GridReader.getGridReader(fileName, null));
        // An empty file gives an empty title row, so every column is missing and the check below
        // reports it instead of failing on an index.
        List<String> t = rows.isEmpty() ? List.of() : rows.get(0);
        int well = column(t, "Well"), interp = column(t, "Interpretation"), top = column(t, "Top"), base = column(t, "Base");
        int env = column(t, "Environment"), comments = column(t, "Comments");
        // Only these four columns are required; Interpretation and Comments may be absent.
        if (well < 0 || top < 0 || base < 0 || env < 0) {
            throw new SBException(fileName + ": the first row must name the Well, Top, Base and Environment columns");
        }
        // Row 0 is the title row, so intervals start at row 1.
        for (int r = 1; r < rows.size(); r++) {
            List<String> row = rows.get(r);
            // Rows with a blank well are skipped.
            if (!text(row, well).isEmpty()) {
                environment(well(text(row, well), 'W'), version(text(row, interp)), wsScheme, text(row, env),
                        num(text(row, top), "top depth", r), num(text(row, base), "base depth", r), text(row, comments));
            }
        }
    }

    /** The workspace version of an interpretation name (version 0 for none), added when missing. */
    private InterpHdr version(String name) throws SQLException, SBException {
        InterpHdr hdr = interpMap.get(name);
        if (hdr == null) {
            // Names match ignoring case, and with no break the last matching version wins.
            for (InterpHdr h : ws.getInterps()) {
                if (h.getDescription().equalsIgnoreCase(name)) {
                    hdr = h;
                }
            }
        }
        // A blank name with no matching version maps to version 0 rather than creating a version.
        if (hdr == null && name.isEmpty()) {
            hdr = interp0();
        } else if (hdr == null) {
            // A new version takes one more than the highest existing id, and at least 1; ids 0 and
            // 3 give 4.
            int id = 1;
            for (InterpHdr h : ws.getInterps()) {
                id = Math.max(id, h.getInterpID() + 1);
            }
            try {
                hdr = ws.addInterp(name, id);
            } catch (InvalidFieldException e) {
                throw new SBException(e.getMessage(), e);
            }
        }
        // Cached under the exact name, so later rows with the same name skip the workspace lookup.
        interpMap.put(name, hdr);
        return hdr;
    }
}
