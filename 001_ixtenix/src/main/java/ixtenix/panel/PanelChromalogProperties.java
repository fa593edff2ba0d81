package ixtenix.panel;

/**
 * Properties of a chromatic log panel: the wireline log (by abbreviation) shown as colours, the
 * width, the value range mapped onto the colour spectrum (the log's own range when automatic),
 * whether values are mapped logarithmically, and the spectrum.
 */
public class PanelChromalogProperties extends FieldPanelProperties {

    String log = "GR";
    float width = 10f;
    boolean autoRange = true;
    float min = 0f;
    float max = 150f;
    /**
     * When true, colours follow log(value), but only where min and the value are positive.
     */
    boolean logScale = false;
    PanelWirelineLogProperties.Spectrum spectrum = new PanelWirelineLogProperties.Spectrum(0f, 0.7f);

    PanelChromalogProperties(String props) {
        // The row order fixes the indexes: 0 log, 1 width, 2 automatic range, 3 minimum, 4
        // maximum, 5 logarithmic, 6 spectrum.
        super(PanelType.CHROMALOG, new String[]{"Log", PROP_NAME_PANEL_WIDTH, "Automatic range", "Minimum", "Maximum",
            "Logarithmic", "Spectrum"},
                new Class<?>[]{String.class, Float.class, Boolean.class, Float.class, Float.class, Boolean.class,
                    PanelWirelineLogProperties.Spectrum.class});
        decodeProperties(props);
    }

    @Override
    public Object getProperty(int nProp) {
        switch (nProp) {
            case 0: return log;
            case 1: return width;
            case 2: return autoRange;
            case 3: return min;
            case 4: return max;
            case 5: return logScale;
            default: return spectrum;
        }
    }

    @Override
    boolean setField(int nProp, Object prop) {
        switch (nProp) {
            // The log is stored trimmed, so " GR " becomes "GR".
            case 0: log = ((String) prop).trim(); break;
            case 1: width = (Float) prop; break;
            case 2: autoRange = (Boolean) prop; break;
            // Minimum and maximum accept numbers or their text; text that isn't a number throws
            // NumberFormatException.
            case 3: min = Float.parseFloat(prop.toString()); break;
            case 4: max = Float.parseFloat(prop.toString()); break;
            case 5: logScale = (Boolean) prop; break;
            default: spectrum = (PanelWirelineLogProperties.Spectrum) prop;
        }
        return true;
    }

    /** The fixed range only matters when the range isn't automatic. */
    @Override
    public boolean showRow(int iProp) {
        return (iProp != 3 && iProp != 4) || !autoRange;
    }

    @Override
    public boolean hasShowRowDependencies(int iProp) {
        // Switching the automatic range shows or hides the minimum and maximum rows.
        return iProp == 2;
    }

    @Override
    public PanelProperties copy() {
        PanelChromalogProperties p = new PanelChromalogProperties(null);
        p.copy(this);
        return p;
    }
}
