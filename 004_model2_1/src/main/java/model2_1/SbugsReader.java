package model2_1;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Set;

import model2_1.api.Discipline;

import util.SBException;

/**
 * Reads an old text file of the program (txt, dat) of sample analyses into a workspace. Lines are
 * keywords or data, blank lines and lines starting with '#' are skipped:
 * <pre>
 * WELL name          starts the well the following data belong to
 * UNITS M|F          depth units of the following wells (default metres)
 * DISC M|N|P|A       discipline of the following data (default micro)
 * depth type count Genus species ...   an occurrence: sample depth, sample type (CU, SC, CO, ...),
 *                    count or abundance, taxon name (a category mnemonic may precede it as "CAT:")
 * </pre>
 * The analyses are those of the analyst given.
 */
public class SbugsReader extends GenericReader {

    protected final String analyst;
    protected WsWell well;
    protected Discipline disc = Discipline.MICRO;
    /**
     * Blank and '#' lines are counted too, so error messages give the line number as it appears in
     * the file.
     */
    private int lineNo;

    public SbugsReader(String fileName, SBdb ws, Set<Integer> dataTypes, String analyst) throws SBException {
        super(ws, fileName, dataTypes, 'M');
        this.analyst = analyst;
        try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
            String line;
            while ((line = in.readLine()) != null) {
                lineNo++;
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    parseLine(line);
                }
            }
        } catch (IOException e) {
            // A read failure carries no line number. A database failure carries the line being
            // parsed when it happened.
            throw new SBException("Error reading " + fileName + ": " + e.getMessage(), e);
        } catch (SQLException e) {
            throw new SBException("Error reading " + fileName + " at line " + lineNo + ": " + e.getMessage(), e);
        }
    }

    protected void parseLine(String line) throws SBException, SQLException {
        // The limit of 4 keeps the whole taxon name, spaces included (e.g. "Genus species"), in
        // the last field.
        String[] w = line.split("\\s+", 4);
        String key = w[0].toUpperCase();
        if (key.equals("WELL") && w.length > 1) {
            // The rest of the trimmed line after the four-letter keyword is used, so a well name
            // with spaces stays whole.
            well = well(line.substring(4).trim(), 'W');
        } else if (key.equals("UNITS") && w.length > 1) {
            // Any value not starting with F or f means metres. The setting holds for the samples
            // read after it.
            units = Character.toUpperCase(w[1].charAt(0)) == 'F' ? 'F' : 'M';
        } else if (key.equals("DISC") && w.length > 1 && Discipline.getDisc(w[1].charAt(0)) != null) {
            disc = Discipline.getDisc(w[1].charAt(0));
        } else if (w.length == 4 && num(w[0]) != null) {
            if (well == null) {
                throw error("data before a WELL line");
            }
            // The arguments are reordered: the taxon (w[3]) comes before the value (w[2]).
            addOccurrence(well, num(w[0]), w[1], w[3], w[2]);
        } else {
            throw error("cannot read '" + line + "'");
        }
    }

    /** Adds an occurrence "[CAT:]Genus species" with a count or abundance at a sample of the well. */
    protected void addOccurrence(WsWell well, double depth, String type, String taxonName, String value) throws SBException, SQLException {
        SampleType st = SampleType.parseType(type);
        if (st == null) {
            throw error("unknown sample type '" + type + "'");
        }
        String cat = null;
        if (taxonName.contains(":")) {
            // Only the first colon splits the text: "ABC:Genus species" gives category "ABC" and
            // taxon "Genus species".
            cat = taxonName.substring(0, taxonName.indexOf(':'));
            taxonName = taxonName.substring(taxonName.indexOf(':') + 1);
        }
        // The single depth is passed in the base position with no top, the same argument order
        // SampleReaderXLS uses for top and base.
        Sample s = sample(well, null, depth, st, null);
        Smpdtl dtl = analysis(well, s, analyst(analyst, null, disc), disc);
        occurrence(well, dtl, taxon(cat, disc, taxonName), value, false);
    }

    protected SBException error(String message) {
        return new SBException(fileName + " line " + lineNo + ": " + message);
    }
}
