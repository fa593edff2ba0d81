/*
 * Keeps two rows, width (0) and border (1), in plain fields and handles each row itself, without a
 * row table; any index other than 0 is treated as the border row.
 */
package ixtenix.panel;

/**
 * Properties of a blank spacer panel: its width and whether it has a border.
 */
public class PanelBlankProperties extends PanelProperties {

    private static final String[] propNames = {PROP_NAME_PANEL_WIDTH, "Border"};

    float width = 10f;
    boolean border = false;

    PanelBlankProperties(String props) {
        super(PanelType.BLANK);
        decodeProperties(props);
    }

    @Override
    public int getnProps() {
        return propNames.length;
    }

    @Override
    public String getPropertyName(int nProp) {
        return propNames[nProp];
    }

    @Override
    public Object getProperty(int nProp) {
        return nProp == 0 ? (Object) width : border;
    }

    @Override
    public Class<?> getPropertyClass(int nProp) {
        return nProp == 0 ? Float.class : Boolean.class;
    }

    @Override
    public boolean setProperty(int nProp, Object prop) {
        if (nProp == 0) {
            // The width is parsed from its text, so Numbers and numeric strings are both accepted.
            // A value below 1, or equal to the current width, leaves the width unchanged and
            // returns false.
            float w = Float.parseFloat(prop.toString());
            if (w < 1 || w == width) return false;
            width = w;
        } else {
            // prop must be a non-null Boolean, since it is unboxed for the comparison.
            if (border == (Boolean) prop) return false;
            border = (Boolean) prop;
        }
        return true;
    }

    @Override
    public String getPrefs() {
        return encodeProperties();
    }

    @Override
    public String getPropertiesString() {
        return getPrefs();
    }

    @Override
    public PanelProperties copy() {
        PanelBlankProperties p = new PanelBlankProperties(null);
        p.copy(this);
        return p;
    }

    @Override
    public void copy(PanelProperties rhs) {
        // No class check is made here, unlike in FieldPanelProperties.copy.
        copyProperties(rhs);
    }

    @Override
    public boolean isSimilarTo(PanelProperties cmpProps) {
        // Similar means the same border and widths that differ by less than
        // SIMILAR_WIDTH_TOLERANCE.
        return cmpProps instanceof PanelBlankProperties && border == ((PanelBlankProperties) cmpProps).border
                && Math.abs(width - ((PanelBlankProperties) cmpProps).width) < SIMILAR_WIDTH_TOLERANCE;
    }

    @Override
    public int hashCode() {
        // The hash uses the exact width, so two similar panels can still hash differently.
        return java.util.Objects.hash(width, border);
    }
}
