package model2_1;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import model2_1.api.Discipline;

import util.SBException;
import util.gridreader.GridReader;
import util.gridreader.GridReaderException;

/**
 * Reads a grid of analyses (CSV or a workbook sheet, as laid out in the CSV import dialog) into a
 * workspace well named after the file: one sample a row from the start row on, its depths, type,
 * analyst, label and comments in the columns given (-1: none), and one taxon a column from the
 * first to the last taxon column, named in the title row, its category in the category row (-1:
 * none). Cells hold counts or abundances (see GenericReader.occurrence). Rows and columns count
 * from 0. Sample types the file names that are not known are kept in the workspace's donor sample
 * types, with their samples, for matching; till then their samples take the default type.
 */
public class CSVReader extends GenericReader {

    public CSVReader(SBdb ws, GridReader gr, Set<Integer> dataTypes, char discID, char units, String analyst, int titleRow,
            int catRow, int startRow, int colTop, int colBase, int colType, int colAnalyst, int colComments, int colLabel,
            int colTaxa, int colTaxaEnd, boolean isBiocom, boolean isWell, boolean setEmptyAsBarren, boolean createEmptySmpdtl,
            SampleType sampleType) throws GridReaderException, SQLException, SBException {
        super(ws, gr.getFileName(), dataTypes, units);
        Discipline disc = Discipline.getDisc(discID);
        List<List<String>> rows = readRows(gr);
        // Checked first, as the taxon columns come from it. The message counts rows from 1.
        if (titleRow < 0 || titleRow >= rows.size()) {
            throw new SBException("No title row " + (titleRow + 1) + " in " + fileName);
        }
        List<String> titles = rows.get(titleRow);
        List<String> cats = catRow >= 0 && catRow < rows.size() ? rows.get(catRow) : null;
        // A negative end means up to the last title column. Larger ends are cut to the title row.
        int lastTaxon = colTaxaEnd < 0 ? titles.size() - 1 : Math.min(colTaxaEnd, titles.size() - 1);
        // Indexed by column; columns without a taxon stay null.
        Taxon[] taxa = new Taxon[lastTaxon + 1];
        // A negative colTaxa skips the loop, so no taxa are read.
        for (int c = Math.max(colTaxa, 0); colTaxa >= 0 && c <= lastTaxon; c++) {
            if (!text(titles, c).isEmpty()) {
                taxa[c] = taxon(text(cats, c), disc, text(titles, c));
            }
        }
        // Only the last extension is dropped: "A-1.data.csv" gives well "A-1.data".
        String name = new File(fileName).getName().replaceFirst("\\.[^.]*$", "");
        WsWell well = well(name, isWell ? 'W' : 'O');
        InterpHdr hdr = isBiocom ? interp0() : null;
        HashMap<String, List<Sample>> donorTypes = new HashMap<>();
        for (int r = Math.max(startRow, 0); r < rows.size(); r++) {
            List<String> row = rows.get(r);
            Double top = colTop >= 0 ? num(text(row, colTop)) : null;
            Double base = colBase >= 0 ? num(text(row, colBase)) : null;
            // Rows with no depth are skipped. Depth text that is not a number is an error.
            if (top == null && base == null) {
                if (!text(row, colTop).isEmpty() || !text(row, colBase).isEmpty()) {
                    throw new SBException("Invalid depth on row " + (r + 1) + " of " + fileName);
                }
                continue;
            }
            // An empty type cell takes the default. A name that cannot be parsed gives null.
            SampleType type = text(row, colType).isEmpty() ? sampleType : SampleType.parseType(text(row, colType));
            Sample s = sample(well, top, base, type == null ? sampleType : type, text(row, colLabel));
            if (type == null) {
                // Samples of an unknown type are grouped under the name given in the file, while
                // keeping the default type.
                donorTypes.computeIfAbsent(text(row, colType), t -> new ArrayList<>()).add(s);
            }
            // A row's own analyst overrides the one passed in.
            String abr = analyst(text(row, colAnalyst).isEmpty() ? analyst : text(row, colAnalyst), null, disc);
            if (isBiocom) {
                if (!text(row, colComments).isEmpty()) {
                    biocom(well, hdr, disc, abr, s, null, text(row, colComments));
                }
                continue;
            }
            Smpdtl dtl = null;
            for (int c = Math.max(colTaxa, 0); colTaxa >= 0 && c <= lastTaxon; c++) {
                if (taxa[c] != null && !text(row, c).isEmpty()) {
                    // One analysis a row, made at its first non-empty taxon cell.
                    dtl = dtl == null ? analysis(well, s, abr, disc, text(row, colComments)) : dtl;
                    occurrence(well, dtl, taxa[c], text(row, c), false);
                }
            }
            // A row with no taxon values gets an analysis only when asked. Setting barren also
            // makes one.
            if (dtl == null && (createEmptySmpdtl || setEmptyAsBarren)) {
                dtl = analysis(well, s, abr, disc, text(row, colComments));
                if (setEmptyAsBarren) {
                    dtl.setBarren(well.getWellID(), true, false);
                }
            }
        }
        // Replaces earlier donor types. It is null, not empty, when every type was known.
        ws.setDonorSampleTypes(donorTypes.isEmpty() ? null : donorTypes);
    }
}
