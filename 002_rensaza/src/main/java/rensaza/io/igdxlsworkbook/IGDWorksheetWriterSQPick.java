/*
 * Writes the sequence stratigraphic picks worksheet. Nothing is written for a well whose
 * interpretation has no picks; otherwise each pick becomes a row with its sample depth in the
 * formatter's units and the pick's text form as the surface.
 */
package rensaza.io.igdxlsworkbook;

import model2_1.SQPick;
import model2_1.Well;
import model2_1.WellInterp;

import util.gridwriter.GridSheet;

/**
 * Sequence stratigraphic picks: Well, Depth, Surface.
 */
public class IGDWorksheetWriterSQPick implements IXLSWorksheetWriter {

    private final SampleFormatter formatter;

    public IGDWorksheetWriterSQPick(SampleFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public String getName() {
        return "SQ Picks";
    }

    @Override
    public boolean hasDataToWrite(Well well, WellInterp interp) {
        return !interp.getSQPicks().isEmpty();
    }

    @Override
    public void writeHeader(GridSheet sheet) {
        sheet.addRow("Well", "Depth", "Surface");
    }

    @Override
    public void writeData(GridSheet sheet, Well well, WellInterp interp) throws Exception {
        for (SQPick p : interp.getSQPicks()) {
            // A pick without a sample gets an empty depth cell, because SampleFormatter returns
            // null for it.
            sheet.addRow(well.getWellName(), formatter.getDepth(well, p.getSample()), p.toString());
        }
    }
}
