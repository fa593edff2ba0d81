/*
 * Builds a workspace from one well's dat file inside the constructor, reading line by line after
 * the superclass constructor runs and the analyst abbreviation and discipline are resolved once. A
 * WELL: line sets the current well, and TAXA: and DATA: lines switch section. Taxon lines fill a
 * map from index token to taxon, and each data line adds a sample with one occurrence per
 * index=value pair. Malformed lines fail with an SBException naming the file and line number, and
 * read errors are wrapped the same way.
 */
package model2_1;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import model2_1.api.Discipline;

import util.SBException;

/**
 * Reads a GeoSci data file (dat) of one well into a workspace: a numbered taxon list, then one
 * sample a line with index=value pairs.
 * <pre>
 * WELL: name
 * TAXA:
 * 1 [CAT:]Genus species
 * DATA:
 * depth type 1=value 2=value ...
 * </pre>
 */
public class GeoSciReader extends GenericReader {

    public GeoSciReader(SBdb ws, String fileName, Set<Integer> dataTypes, char discID, char units, Userdef analyst,
            boolean useSampleTops) throws SQLException, SBException {
        super(ws, fileName, dataTypes, units);
        Discipline disc = Discipline.getDisc(discID);
        String abr = analyst(analyst == null ? null : analyst.getAbr(), analyst == null ? null : analyst.getName(), disc);
        Map<String, Taxon> taxa = new HashMap<>();
        WsWell well = null;
        String section = "";
        int lineNo = 0;
        try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
            String line;
            while ((line = in.readLine()) != null) {
                lineNo++;
                // Trimming first lets whitespace-only lines be skipped and lets indented headers
                // still match.
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                if (line.toUpperCase().startsWith("WELL:")) {
                    well = well(line.substring(5), 'W');
                } else if (line.equalsIgnoreCase("TAXA:") || line.equalsIgnoreCase("DATA:")) {
                    section = line.toUpperCase();
                } else if (section.equals("TAXA:")) {
                    // Limit 2 keeps spaces in the name, so "3 PLK:Globigerina bulloides" gives
                    // index "3", category "PLK" and name "Globigerina bulloides"; without a colon
                    // the category is null.
                    String[] w = line.split("\\s+", 2);
                    String[] name = w.length > 1 ? w[1].split(":", 2) : null;
                    if (name == null) {
                        throw new SBException(fileName + " line " + lineNo + ": no taxon name");
                    }
                    // A repeated index replaces the earlier taxon for all later data lines.
                    taxa.put(w[0], taxon(name.length > 1 ? name[0] : null, disc, name[name.length - 1]));
                } else if (section.equals("DATA:") && well != null) {
                    String[] w = line.split("\\s+");
                    SampleType type = w.length > 1 ? SampleType.parseType(w[1]) : null;
                    if (num(w[0]) == null || type == null) {
                        throw new SBException(fileName + " line " + lineNo + ": invalid sample '" + line + "'");
                    }
                    Sample s = sample(well, num(w[0]), type, useSampleTops);
                    for (int i = 2; i < w.length; i++) {
                        // "12=5" gives index "12" and value "5"; a bare "12" has no value and is
                        // rejected below.
                        String[] pair = w[i].split("=", 2);
                        Taxon t = taxa.get(pair[0]);
                        if (t == null || pair.length < 2) {
                            throw new SBException(fileName + " line " + lineNo + ": unknown taxon index in '" + w[i] + "'");
                        }
                        occurrence(well, analysis(well, s, abr, disc), t, pair[1], false);
                    }
                } else {
                    throw new SBException(fileName + " line " + lineNo + ": cannot read '" + line + "'");
                }
            }
        } catch (IOException e) {
            throw new SBException("Error reading " + fileName + ": " + e.getMessage(), e);
        }
    }
}
