package rensaza.sampleage;

import javax.swing.JTextField;

import rensaza.uiutil.DecimalNumberOnlyDocument;

import util.AgeFormat;

/**
 * Text fields for sample ages, age errors and isotope ratios that only take numbers: ages and
 * errors are positive, with three decimals in Ma and one in ka; ratios take up to ten decimals.
 */
public class SampleAgeTextFieldBuilder {

    /** Largest age accepted, in Ma. */
    static final double MAX_AGE_MA = 5000;

    private SampleAgeTextFieldBuilder() {
    }

    /**
     * The default unit is Ma.
     */
    public static JTextField BuildSampleAgeTextField() {
        return BuildSampleAgeTextField(AgeFormat.MA);
    }

    public static JTextField BuildSampleAgeTextField(AgeFormat ageUnits) {
        JTextField field = new JTextField();
        UpdateTextFieldDocumentForSampleAge(field, ageUnits);
        return field;
    }

    public static JTextField BuildSampleAgeErrorTextField() {
        return BuildSampleAgeErrorTextField(AgeFormat.MA);
    }

    public static JTextField BuildSampleAgeErrorTextField(AgeFormat ageUnits) {
        JTextField field = new JTextField();
        UpdateTextFieldDocumentForSampleAgeError(field, ageUnits);
        return field;
    }

    public static JTextField BuildIsotopeRatioTextField() {
        return new JTextField(new DecimalNumberOnlyDocument(), null, 0);
    }

    public static void UpdateTextFieldDocumentForSampleAge(JTextField field, AgeFormat ageUnits) {
        // Replacing the document also replaces the field's text, so a change of units leaves the
        // field empty.
        field.setDocument(ageDocument(ageUnits));
    }

    /** Errors take the same limits as ages. */
    public static void UpdateTextFieldDocumentForSampleAgeError(JTextField field, AgeFormat ageUnits) {
        field.setDocument(ageDocument(ageUnits));
    }

    private static DecimalNumberOnlyDocument ageDocument(AgeFormat ageUnits) {
        DecimalNumberOnlyDocument doc = new DecimalNumberOnlyDocument();
        doc.setAllowNegative(false);
        // Three decimals in Ma, one in any other unit.
        doc.setMaxPrecision(ageUnits == AgeFormat.MA ? 3 : 1);
        // The limit scales with the unit's multiplier, so it stays at 5000 Ma whatever unit is
        // shown.
        doc.setMaxValue(MAX_AGE_MA * ageUnits.getMultiplier());
        return doc;
    }
}
