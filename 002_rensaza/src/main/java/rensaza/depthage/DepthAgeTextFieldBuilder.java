package rensaza.depthage;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

import rensaza.uiutil.DecimalCellEditor;
import rensaza.uiutil.DecimalNumberOnlyDocument;

import util.AgeFormat;

/**
 * Cell editors for the depth and age of depth-age (LOC) nodes: text fields that only take
 * numbers with the precision the node table shows.
 */
public class DepthAgeTextFieldBuilder {

    /** Largest age accepted, in Ma. */
    static final double MAX_AGE_MA = 5000;

    /**
     * Holds only static factories, so it is never instantiated.
     */
    private DepthAgeTextFieldBuilder() {
    }

    /** Ages are positive, three decimals in Ma, whole numbers in other units. */
    public static DefaultCellEditor BuildNodeAgeCellEditor(AgeFormat ageFormat) {
        DecimalNumberOnlyDocument doc = new DecimalNumberOnlyDocument();
        // Negative ages are refused as they are typed.
        doc.setAllowNegative(false);
        doc.setMaxPrecision(ageFormat == AgeFormat.MA ? SnapToEventTableRow.NODE_AGE_PRECISION_MA
                : SnapToEventTableRow.NODE_AGE_PRECISION_KA);
        // The cap is scaled into the unit ages are typed in, so the same 5000 Ma limit applies in
        // every age format.
        doc.setMaxValue(MAX_AGE_MA * ageFormat.getMultiplier());
        return new DecimalCellEditor(new JTextField(doc, null, 0));
    }

    /** Depths in the table's units ('M' or 'F'), two decimals, may be negative (above datum). */
    public static DefaultCellEditor BuildNodeDepthCellEditor(char units) {
        DecimalNumberOnlyDocument doc = new DecimalNumberOnlyDocument();
        doc.setMaxPrecision(2);
        return new DecimalCellEditor(new JTextField(doc, null, 0));
    }
}
