/*
 * Reads a delimited grid through GridReader, checks the Well and Depth header rows, and creates
 * the well. It then makes one sample for each non-empty depth cell, and for each taxon row adds an
 * occurrence to that sample's analysis wherever the row has a value.
 */
package model2_1;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import model2_1.api.Discipline;

import util.SBException;
import util.gridreader.GridReader;
import util.gridreader.GridReaderException;

/**
 * Reads a checklist (chk: delimited text) of one well into a workspace: samples in columns, taxa
 * in rows.
 * <pre>
 * Well, name
 * Depth, depth1, depth2, ...
 * Type, type1, type2, ...          (optional; else the sample type given)
 * [CAT:]Genus species, value1, value2, ...
 * </pre>
 */
public class ChecklistReader extends GenericReader {

    public ChecklistReader(SBdb ws, String fileName, Set<Integer> dataTypes, char discID, char units, Userdef analyst,
            String sampleType, boolean useSampleTops) throws IOException, SQLException, SBException {
        super(ws, fileName, dataTypes, units);
        Discipline disc = Discipline.getDisc(discID);
        List<List<String>> rows;
        // A GridReaderException is rethrown as an IOException that keeps the message and the
        // cause.
        try {
            rows = readRows(GridReader.getGridReader(fileName, null));
        } catch (GridReaderException e) {
            throw new IOException(e.getMessage(), e);
        }
        // The labels are compared without regard to case, so "well" and "DEPTH" are accepted.
        if (rows.size() < 2 || !text(rows.get(0), 0).equalsIgnoreCase("Well") || !text(rows.get(1), 0).equalsIgnoreCase("Depth")) {
            throw new SBException(fileName + " is not a checklist: it must start with a Well and a Depth row");
        }
        WsWell well = well(text(rows.get(0), 1), 'W');
        String abr = analyst(analyst == null ? null : analyst.getAbr(), analyst == null ? null : analyst.getName(), disc);
        List<String> depths = rows.get(1);
        // The Type row is optional and is recognised only by its label in the third row. Taxon
        // rows therefore start at row 3 when it is present and at row 2 when it is not.
        boolean types = rows.size() > 2 && text(rows.get(2), 0).equalsIgnoreCase("Type");
        // Indexed by column. Column 0 holds the row labels, and columns with an empty depth cell
        // stay null so that the taxon loop skips them.
        Sample[] samples = new Sample[depths.size()];
        for (int c = 1; c < depths.size(); c++) {
            if (!text(depths, c).isEmpty()) {
                String type = types ? text(rows.get(2), c) : sampleType;
                SampleType st = SampleType.parseType(type);
                // An unknown type aborts the whole read instead of skipping the column.
                if (st == null) {
                    throw new SBException("Unknown sample type '" + type + "' in " + fileName);
                }
                samples[c] = sample(well, num(text(depths, c), "depth", 1), st, useSampleTops);
            }
        }
        for (int r = types ? 3 : 2; r < rows.size(); r++) {
            List<String> row = rows.get(r);
            if (text(row, 0).isEmpty()) {
                continue;
            }
            // Only the first colon splits the name: "CAT:Genus species" gives category "CAT" and
            // name "Genus species", and a name without a colon has no category.
            String[] name = text(row, 0).split(":", 2);
            Taxon taxon = taxon(name.length > 1 ? name[0] : null, disc, name[name.length - 1]);
            // The loop is bounded by the Depth row's width, so values in columns beyond it are
            // ignored.
            for (int c = 1; c < samples.length; c++) {
                if (samples[c] != null && !text(row, c).isEmpty()) {
                    occurrence(well, analysis(well, samples[c], abr, disc), taxon, text(row, c), false);
                }
            }
        }
    }
}
