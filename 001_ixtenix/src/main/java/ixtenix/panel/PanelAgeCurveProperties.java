/*
 * Holds the seven rows of an age curve panel in fields, indexed 0 to 6 in the order of the names
 * passed to the superclass. getProperty and setField must keep that same order. The curve comes
 * from the constructor argument, and the other rows are read from the props string.
 */
package ixtenix.panel;

import java.awt.Color;
import model2_1.AgeCurve;

/**
 * Properties of an age curve panel: the curve (a value against age, such as sea level or
 * isotopes), the width, the value range across the width (the curve's own when automatic), the
 * colour, and how much the curve is smoothed.
 */
public class PanelAgeCurveProperties extends FieldPanelProperties {

    /** Running means over this many points either side. */
    public enum Smoothing {
        /**
         * halfWidth counts the points on each side, so a full window holds 2 × halfWidth + 1
         * points: 3 for LIGHT and 7 for HEAVY, fewer near the ends of the curve.
         */
        NONE("None", 0), LIGHT("Light", 1), HEAVY("Heavy", 3);

        private final String descr;
        final int halfWidth;

        private Smoothing(String descr, int halfWidth) {
            this.descr = descr;
            this.halfWidth = halfWidth;
        }

        @Override
        public String toString() {
            return descr;
        }
    }

    AgeCurve ageCurve;
    float width = 30f;
    boolean autoRange = true;
    float min = 0f;
    float max = 100f;
    Color colour = Color.BLUE;
    Smoothing smoothing = Smoothing.NONE;

    PanelAgeCurveProperties(AgeCurve ageCurve, String props) {
        super(PanelType.AGECURVE, new String[]{"Age curve", PROP_NAME_PANEL_WIDTH, "Automatic range", "Minimum", "Maximum",
            "Colour", "Smoothing"},
                new Class<?>[]{AgeCurve.class, Float.class, Boolean.class, Float.class, Float.class, Color.class, Smoothing.class});
        this.ageCurve = ageCurve;
        // The field initializers have already run here, since Java runs them right after the
        // superclass constructor returns.
        decodeProperties(props);
    }

    @Override
    public int getAgeCurveID() {
        // 0 stands for no curve.
        return ageCurve != null ? ageCurve.getCurveID() : 0;
    }

    @Override
    public Object getProperty(int nProp) {
        switch (nProp) {
            case 0: return ageCurve;
            case 1: return width;
            case 2: return autoRange;
            case 3: return min;
            case 4: return max;
            case 5: return colour;
            // Any index past 5 returns smoothing.
            default: return smoothing;
        }
    }

    @Override
    boolean setField(int nProp, Object prop) {
        switch (nProp) {
            case 0: ageCurve = (AgeCurve) prop; break;
            // setProperty has already turned a width row into a Float of at least 1, so the cast
            // holds.
            case 1: width = (Float) prop; break;
            case 2: autoRange = (Boolean) prop; break;
            // Minimum and maximum are parsed from text, so both a Number and a numeric String
            // work; a non-numeric string throws NumberFormatException.
            case 3: min = Float.parseFloat(prop.toString()); break;
            case 4: max = Float.parseFloat(prop.toString()); break;
            case 5: colour = (Color) prop; break;
            default: smoothing = (Smoothing) prop;
        }
        // Always reports a change, because setProperty calls this only with a value that differs.
        return true;
    }

    @Override
    public boolean showRow(int iProp) {
        // Rows 3 and 4 (minimum and maximum) are hidden while automatic range is on.
        return (iProp != 3 && iProp != 4) || !autoRange;
    }

    @Override
    public boolean hasShowRowDependencies(int iProp) {
        // Only row 2 changes which rows are shown.
        return iProp == 2;
    }

    @Override
    public PanelProperties copy() {
        // The copy is built with the same curve and null props, then copy(this) fills every row
        // from this object.
        PanelAgeCurveProperties p = new PanelAgeCurveProperties(ageCurve, null);
        p.copy(this);
        return p;
    }
}
