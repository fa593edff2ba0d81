/*
 * Writes a worksheet of one discipline's comments from a well interpretation. hasDataToWrite
 * checks the comment list for the discipline's character, writeHeader adds the title row, and
 * writeData adds one row per comment. Each row's depth comes from the shared SampleFormatter,
 * using the comment's top sample.
 */
package rensaza.io.igdxlsworkbook;

import model2_1.Biocom;
import model2_1.Well;
import model2_1.WellInterp;
import model2_1.api.Discipline;

import util.gridwriter.GridSheet;

/**
 * Biostratigraphic comments of one discipline: Well, Depth, Analyst, Comment.
 */
public class IGDWorksheetWriterBiocom implements IXLSWorksheetWriter {

    private final String name;
    private final Discipline disc;
    private final SampleFormatter formatter;

    public IGDWorksheetWriterBiocom(String name, Discipline disc, SampleFormatter formatter) {
        this.name = name;
        this.disc = disc;
        this.formatter = formatter;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasDataToWrite(Well well, WellInterp interp) {
        return !interp.getComments(disc.getChar()).isEmpty();
    }

    @Override
    public void writeHeader(GridSheet sheet) {
        sheet.addRow("Well", "Depth", "Analyst", "Comment");
    }

    @Override
    public void writeData(GridSheet sheet, Well well, WellInterp interp) throws Exception {
        // Each comment is placed at its top sample only; a null top sample leaves the depth cell
        // empty, because SampleFormatter returns null for it.
        for (Biocom b : interp.getComments(disc.getChar())) {
            sheet.addRow(well.getWellName(), formatter.getDepth(well, b.getTopSample()), b.getAnalystString(), b.getText());
        }
    }
}
