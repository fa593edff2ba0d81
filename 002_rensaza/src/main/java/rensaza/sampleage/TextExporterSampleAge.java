package rensaza.sampleage;

import java.util.List;

import model2_1.Sample;

import util.AgeFormat;
import util.AgeUtils;
import util.DepthUnits;
import util.SBException;
import util.gridwriter.CellFormat;
import util.gridwriter.GridSheet;

/**
 * Returns tabular text data to write to clipboard or file.
 */
public class TextExporterSampleAge {

    /**
     * Return table data for selected interp ID as object array,
     * the units (age and depth) used should be specified.
     * The output array is arranged with the depth in the same position
     * (column) as the original table. Top depth is assigned first column,
     * base depth to second.
     * @param samples samples to generate output for.
     * @param interpId interp ID to generate output for.
     * @param units Depth units to express depth values in.
     * @param ageUnits Age units to express age values in.
     * @return The data as an object array.
     */
    public Object[][] getSampleAgeData(List<Sample> samples, int interpId, DepthUnits units, AgeFormat ageUnits) {
        GridSheet gb = new GridSheet();
        // Sample depth getters take the unit character, while the headers use the abbreviation.
        char unitChar = units.getChar();

        CellFormat bold = new CellFormat().setBold(true);

        // Add column headings
        gb.setFormat(bold);
        gb.appendString("Top Depth (%s)", units.getAbr());
        gb.appendString("Base Depth (%s)", units.getAbr());
        gb.append("Label");
        gb.append("Type");
        gb.appendString("Age (%s)", ageUnits.getDescr());
        gb.appendString("Positive Error (%s)", ageUnits.getDescr());
        gb.appendString("Negative Error (%s)", ageUnits.getDescr());
        gb.append("Isotope Ratio");

        gb.clearFormat();

        // Add data from samples:
        for (Sample s : samples) {
            gb.addRow();

            // Each depth cell is always filled, with an empty string if there is no value or the
            // conversion fails, so the later columns stay aligned with the headings.
            if (s.hasTopDepth()) {
                try {
                    gb.append(s.getTopDepth(unitChar));
                } catch (SBException ex) {
                    System.out.println(ex.toString());
                    gb.append("");
                }
            } else {
                gb.append("");
            }

            if (s.hasBaseDepth()) {
                try {
                    gb.append(s.getBaseDepth(unitChar));
                } catch (SBException ex) {
                    System.out.println(ex.toString());
                    gb.append("");
                }
            } else {
                gb.append("");
            }

            gb.append(s.getLabel());
            gb.append(s.getTypeString());
            // Age values are stored in Ma and converted to the requested units; the isotope ratio
            // has no unit and is written as is.
            gb.append(AgeUtils.convertFromMa(s.getAge(interpId), ageUnits));
            gb.append(AgeUtils.convertFromMa(s.getAgeErrorPlus(interpId), ageUnits));
            gb.append(AgeUtils.convertFromMa(s.getAgeErrorMinus(interpId), ageUnits));
            gb.append(s.getRatio(interpId));
        }
        return gb.getObjectArray();
    }

}
