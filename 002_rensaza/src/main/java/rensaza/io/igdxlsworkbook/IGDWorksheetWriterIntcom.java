/*
 * Writes the interpretation comments worksheet, one row per comment of the well interpretation; it
 * keeps no state and uses no SampleFormatter.
 */
package rensaza.io.igdxlsworkbook;

import model2_1.IGDInterval;
import model2_1.Intcom;
import model2_1.Well;
import model2_1.WellInterp;

import util.gridwriter.GridSheet;

/**
 * Interpretation comments: Well, Top, Base (sample depths in metres), Type, Comment.
 */
public class IGDWorksheetWriterIntcom implements IXLSWorksheetWriter {

    @Override
    public String getName() {
        return "Interp Comments";
    }

    @Override
    public boolean hasDataToWrite(Well well, WellInterp interp) {
        return !interp.getIntcoms().isEmpty();
    }

    @Override
    public void writeHeader(GridSheet sheet) {
        sheet.addRow("Well", "Top", "Base", "Type", "Comment");
    }

    @Override
    public void writeData(GridSheet sheet, Well well, WellInterp interp) {
        for (Intcom c : interp.getIntcoms()) {
            // Top and base are the samples' raw depths, not converted to the workbook's units, and
            // are empty when a sample is missing. A type of 0 or less gives an empty Type cell
            // instead of an IGD name.
            sheet.addRow(well.getWellName(), c.getTopSample() != null ? c.getTopSample().getDepth() : null,
                    c.getBaseSample() != null ? c.getBaseSample().getDepth() : null,
                    c.getIGDType() > 0 ? IGDInterval.getIGDName(c.getIGDType()) : "", c.getComments());
        }
    }
}
