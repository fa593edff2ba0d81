/*
 * Holds the three settings of a sample lithology panel as property rows 0 to 2: width, qualifiers
 * and outline, in the order of the names and classes given to the base constructor.
 */
package ixtenix.panel;

/**
 * Properties of a sample lithology panel: its width, whether qualifier lithologies are drawn,
 * and whether samples are outlined.
 */
public class PanelSampleLithologyProperties extends FieldPanelProperties {

    /**
     * Field defaults, in place before decodeProperties runs in the constructor.
     */
    float width = 20f;
    boolean qualifiers = true;
    boolean outline = true;

    PanelSampleLithologyProperties(String props) {
        super(PanelType.SAMPLELITH, new String[]{PROP_NAME_PANEL_WIDTH, "Qualifiers", "Outline samples"},
                new Class<?>[]{Float.class, Boolean.class, Boolean.class});
        decodeProperties(props);
    }

    @Override
    public Object getProperty(int nProp) {
        switch (nProp) {
            case 0: return width;
            case 1: return qualifiers;
            // Any index past 1 maps to the outline flag, so only rows 0 to 2 are meaningful.
            default: return outline;
        }
    }

    @Override
    boolean setField(int nProp, Object prop) {
        switch (nProp) {
            case 0: width = (Float) prop; break;
            case 1: qualifiers = (Boolean) prop; break;
            default: outline = (Boolean) prop;
        }
        return true;
    }

    @Override
    public PanelProperties copy() {
        // Built from a null string and then filled by copy(this), so the result takes its values
        // from this object rather than from stored text.
        PanelSampleLithologyProperties p = new PanelSampleLithologyProperties(null);
        p.copy(this);
        return p;
    }
}
