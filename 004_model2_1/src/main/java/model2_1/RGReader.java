/*
 * Builds one workspace well from a delimited grid: the first row names the well and sets its
 * discipline and depth units, the second row gives a taxon for each column from the third on, and
 * each later row is one sample. Each non-blank cell becomes an occurrence of its column's taxon.
 * The GenericReader helpers do the storing, and checked failures are rethrown as
 * IllegalStateException.
 */
package model2_1;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import model2_1.api.Discipline;

import util.SBException;
import util.gridreader.GridReader;
import util.gridreader.GridReaderException;

/**
 * Reads an RG file (rg, dat: delimited text) of one well into a workspace, one sample a row:
 * <pre>
 * Well, name, Discipline, M|N|P|A, Units, M|F
 * Depth, Type, [CAT:]Genus species, ...
 * depth, type, value, ...
 * </pre>
 * The analyses are those of analyst RG. Errors are reported as runtime exceptions.
 */
public class RGReader extends GenericReader {

    public RGReader(String fileName, Set<Integer> dataTypes, SBdb ws) {
        super(ws, fileName, dataTypes, 'M');
        try {
            List<List<String>> rows = readRows(GridReader.getGridReader(fileName, null));
            if (rows.size() < 2 || !text(rows.get(0), 0).equalsIgnoreCase("Well")) {
                throw new SBException(fileName + " is not an RG file: it must start with a Well row");
            }
            List<String> head = rows.get(0);
            Discipline disc = Discipline.MICRO;
            // Reads the head as key/value pairs from column 2, so "Discipline, N, Units, F" is
            // read at c=2 and c=4. An unknown discipline letter keeps MICRO, and any Units value
            // but F gives metres.
            for (int c = 2; c + 1 < head.size(); c += 2) {
                if (text(head, c).equalsIgnoreCase("Discipline") && Discipline.getDisc(text(head, c + 1).charAt(0)) != null) {
                    disc = Discipline.getDisc(text(head, c + 1).charAt(0));
                } else if (text(head, c).equalsIgnoreCase("Units")) {
                    units = text(head, c + 1).equalsIgnoreCase("F") ? 'F' : 'M';
                }
            }
            WsWell well = well(text(head, 1), 'W');
            String abr = analyst("RG", null, disc);
            List<String> titles = rows.get(1);
            Taxon[] taxa = new Taxon[titles.size()];
            // "CAT:Genus species" splits into category CAT and the name; without a colon the whole
            // cell is the name and the category is null. A blank title leaves the taxon null, so
            // that column's cells are skipped.
            for (int c = 2; c < titles.size(); c++) {
                String[] name = text(titles, c).split(":", 2);
                taxa[c] = name[0].isEmpty() ? null : taxon(name.length > 1 ? name[0] : null, disc, name[name.length - 1]);
            }
            for (int r = 2; r < rows.size(); r++) {
                List<String> row = rows.get(r);
                // Rows with a blank depth are skipped. Errors give row numbers from 1, so index r
                // is reported as row r+1.
                if (text(row, 0).isEmpty()) {
                    continue;
                }
                SampleType type = SampleType.parseType(text(row, 1));
                if (type == null) {
                    throw new SBException("Unknown sample type '" + text(row, 1) + "' on row " + (r + 1));
                }
                Sample s = sample(well, null, num(text(row, 0), "depth", r), type, null);
                for (int c = 2; c < taxa.length; c++) {
                    if (taxa[c] != null && !text(row, c).isEmpty()) {
                        occurrence(well, analysis(well, s, abr, disc), taxa[c], text(row, c), false);
                    }
                }
            }
        } catch (SBException | SQLException | GridReaderException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
