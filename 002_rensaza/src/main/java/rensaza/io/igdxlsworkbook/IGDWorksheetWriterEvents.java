/*
 * Writes the well events worksheet. The sheet is skipped when the interpretation has no events;
 * otherwise each event from getEventsByDepth becomes a row, with its depth converted by the
 * SampleFormatter.
 */
package rensaza.io.igdxlsworkbook;

import model2_1.Well;
import model2_1.WellEvent;
import model2_1.WellInterp;

import util.gridwriter.GridSheet;

/**
 * Well events in depth order: Well, Depth, Type (T, B or S), Event.
 */
public class IGDWorksheetWriterEvents implements IXLSWorksheetWriter {

    private final SampleFormatter formatter;

    public IGDWorksheetWriterEvents(SampleFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public String getName() {
        return "Events";
    }

    @Override
    public boolean hasDataToWrite(Well well, WellInterp interp) {
        return !interp.getEvents().isEmpty();
    }

    @Override
    public void writeHeader(GridSheet sheet) {
        sheet.addRow("Well", "Depth", "Type", "Event");
    }

    @Override
    public void writeData(GridSheet sheet, Well well, WellInterp interp) throws Exception {
        for (WellEvent e : interp.getEventsByDepth()) {
            // The character type is written as a one-character string, so the cell holds text.
            sheet.addRow(well.getWellName(), formatter.getDepth(well, e.getSample()), String.valueOf(e.getCharType()),
                    e.getEvent().toString());
        }
    }
}
