package model2_1;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import model2_1.api.Discipline;

import util.InvalidFieldException;
import util.SBException;

/**
 * Reads a BugWare data file (def, den, bwd) of one well into a workspace. Taxa are named by their
 * numeric codes, defined in the file's dictionary lines:
 * <pre>
 * WELL name
 * TAXON code [CAT:]Genus species     a dictionary entry (a dictionary file holds "code name" lines)
 * SAMPLE depth [type [lithology]]    starts a sample (type CU when not given)
 * code value                         the taxon's count or abundance in the sample
 * COMMENT text                       a biostratigraphic comment on the sample
 * EVENT code                         the taxon's primary event at the sample
 * </pre>
 * Comments, primary events (of the type given) and sample lithology are read only when asked for;
 * semi-quantitative abundances are left out when asked.
 */
public class BugWareReader extends GenericReader {

    /**
     * 1-based number of the line being read, used in error messages.
     */
    private int lineNo;

    public BugWareReader(SBdb ws, String fileName, Set<Integer> dataTypes, char discID, char units, Userdef analyst,
            boolean useBioStratComments, boolean usePrimaryEvents, char eventType, boolean useSampleLithology,
            boolean ignoreSemiQuant, boolean useSampleTops) throws SQLException, SBException, InvalidFieldException {
        super(ws, fileName, dataTypes, units);
        Discipline disc = Discipline.getDisc(discID);
        // The dictionary lines are read in a pass of their own first, so codes may be used before
        // their TAXON line.
        Map<Integer, Taxon> codes = readDictionary(ws, fileName, disc, false);
        WsWell well = null;
        Sample s = null;
        String abr = analyst(analyst == null ? null : analyst.getAbr(), analyst == null ? null : analyst.getName(), disc);
        try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
            String line;
            while ((line = in.readLine()) != null) {
                lineNo++;
                // Limit 2 keeps the rest of the line, spaces and all, in w[1].
                String[] w = line.trim().split("\\s+", 2);
                String key = w[0].toUpperCase();
                // TAXON lines were already read by readDictionary.
                if (line.trim().isEmpty() || key.equals("TAXON")) {
                    continue;
                } else if (key.equals("WELL") && w.length > 1) {
                    // Each WELL line sets the well for the lines after it. A bare WELL falls
                    // through to the checks below.
                    well = well(w[1], 'W');
                } else if (well == null) {
                    throw error("data before a WELL line");
                } else if (key.equals("SAMPLE") && w.length > 1) {
                    // Limit 3 lets the lithology description hold spaces.
                    String[] f = w[1].split("\\s+", 3);
                    SampleType type = f.length > 1 ? SampleType.parseType(f[1]) : SampleType.CU;
                    // Rejects a depth that is not a number and a sample type that is not known.
                    if (num(f[0]) == null || type == null) {
                        throw error("invalid sample '" + w[1] + "'");
                    }
                    s = sample(well, num(f[0]), type, useSampleTops);
                    Lithology lith = f.length > 2 && useSampleLithology ? ws.getLithdesc().getLithologyFromDescription(f[2]) : null;
                    if (lith != null) {
                        // The whole sample becomes a single lithology at 100.
                        s.setLithology(new java.util.ArrayList<>(Collections.singletonList(new SampleLithologyUnit(lith, 100))));
                        dataTypes.add(22);
                    }
                } else if (s == null) {
                    throw error("data before a SAMPLE line");
                } else if (key.equals("COMMENT")) {
                    // COMMENT and EVENT lines that are turned off or have no text are skipped, but
                    // they still need a sample before them.
                    if (useBioStratComments && w.length > 1) {
                        biocom(well, interp0(), disc, abr, s, null, w[1]);
                    }
                } else if (key.equals("EVENT")) {
                    if (usePrimaryEvents && w.length > 1) {
                        event(well, interp0(), code(codes, w[1]).toString(false, false),
                                SBEvent.EventType.parseType(String.valueOf(eventType)), s);
                    }
                } else if (w.length == 2) {
                    // Any other line of two fields is "code value".
                    occurrence(well, analysis(well, s, abr, disc), code(codes, w[0]), w[1], ignoreSemiQuant);
                } else {
                    throw error("cannot read '" + line + "'");
                }
            }
        } catch (IOException e) {
            throw new SBException("Error reading " + fileName + ": " + e.getMessage(), e);
        }
    }

    /**
     * The code is read as a number and cut to an int: "12.7" finds code 12.
     */
    private Taxon code(Map<Integer, Taxon> codes, String code) throws SBException {
        Double d = num(code);
        Taxon t = d == null ? null : codes.get(d.intValue());
        if (t == null) {
            throw error("unknown taxon code '" + code + "'");
        }
        return t;
    }

    private SBException error(String message) {
        return new SBException(fileName + " line " + lineNo + ": " + message);
    }

    /**
     * The taxa of a BugWare dictionary file (lines "code name") or of a data file's dictionary
     * lines ("TAXON code name"), read into the workspace, by code.
     */
    static Map<Integer, Taxon> readDictionary(SBdb ws, String fileName, Discipline disc, boolean dictionaryFile) throws SBException, SQLException {
        GenericReader reader = new GenericReader(ws, fileName, null, 'M') {
        };
        Map<Integer, Taxon> codes = new LinkedHashMap<>();
        try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
            String line;
            while ((line = in.readLine()) != null) {
                // A TAXON line has its fields shifted by one.
                int i = line.trim().toUpperCase().startsWith("TAXON ") ? 1 : 0;
                String[] w = line.trim().split("\\s+", i + 2);
                // A data file counts only TAXON lines. A dictionary file also takes "code name"
                // lines. E.g. "TAXON 12 PF:Genus species" gives code 12, category PF.
                if (w.length == i + 2 && num(w[i]) != null && (i == 1 || dictionaryFile)) {
                    // Split at the first colon only, so the name may hold more colons.
                    String[] name = w[i + 1].split(":", 2);
                    // On a repeated code the later taxon wins; the map keeps the code's first
                    // position.
                    codes.put(num(w[i]).intValue(), reader.taxon(name.length > 1 ? name[0] : null, disc,
                            name[name.length - 1]));
                }
            }
        } catch (IOException e) {
            throw new SBException("Error reading " + fileName + ": " + e.getMessage(), e);
        }
        return codes;
    }
}
