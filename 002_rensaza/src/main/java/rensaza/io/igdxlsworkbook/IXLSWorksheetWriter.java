package rensaza.io.igdxlsworkbook;

import model2_1.Well;
import model2_1.WellInterp;

import util.gridwriter.GridSheet;

/**
 * Writes one worksheet of the interpreted data workbook: a title row, then a row for each item of
 * a well's interpretation.
 */
public interface IXLSWorksheetWriter {

    /** The sheet name. */
    String getName();

    boolean hasDataToWrite(Well well, WellInterp interp) throws Exception;

    void writeHeader(GridSheet sheet);

    void writeData(GridSheet sheet, Well well, WellInterp interp) throws Exception;
}
