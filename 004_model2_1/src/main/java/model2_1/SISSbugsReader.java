package model2_1;

import java.sql.SQLException;
import java.util.Set;

import util.SBException;

/**
 * Reads an export of the SIS system in the old text layout (see SbugsReader), where
 * data lines are tab separated and name their well, so one file may hold several wells:
 * <pre>
 * well &lt;TAB&gt; depth &lt;TAB&gt; type &lt;TAB&gt; taxon &lt;TAB&gt; count
 * </pre>
 */
public class SISSbugsReader extends SbugsReader {

    public SISSbugsReader(String fileName, SBdb ws, Set<Integer> dataTypes, String analyst) throws SBException {
        super(fileName, ws, dataTypes, analyst);
    }

    @Override
    protected void parseLine(String line) throws SBException, SQLException {
        String[] f = line.split("\t");
        // Only a line with at least five tab fields, where num gives a depth for the second field,
        // is read as a well data line. Any other line goes to the old layout.
        if (f.length >= 5 && num(f[1]) != null) {
            addOccurrence(well(f[0], 'W'), num(f[1]), f[2].trim(), f[3].trim(), f[4].trim());
        } else {
            super.parseLine(line);
        }
    }
}
