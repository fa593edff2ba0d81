/*
 * Keeps three rows in fields: width (0), show diameters (1) and show depths (2), in the order of
 * the names given to the superclass. getProperty and setField follow that order, and PanelCasing
 * reads the two flags when it builds shoe labels.
 */
package ixtenix.panel;

/**
 * Properties of a casing panel: its width and whether the shoe diameters and depths are shown.
 */
public class PanelCasingProperties extends FieldPanelProperties {

    float width = 12f;
    boolean diameters = true;
    boolean depths = false;

    PanelCasingProperties(String props) {
        super(PanelType.CASING, new String[]{PROP_NAME_PANEL_WIDTH, "Show diameters", PROP_NAME_DEPTHS},
                new Class<?>[]{Float.class, Boolean.class, Boolean.class});
        decodeProperties(props);
    }

    @Override
    public Object getProperty(int nProp) {
        switch (nProp) {
            case 0: return width;
            case 1: return diameters;
            default: return depths;
        }
    }

    @Override
    boolean setField(int nProp, Object prop) {
        switch (nProp) {
            // setProperty has already turned the width into a Float of at least 1.
            case 0: width = (Float) prop; break;
            case 1: diameters = (Boolean) prop; break;
            default: depths = (Boolean) prop;
        }
        // Always true, because setProperty calls this only for a value that differs.
        return true;
    }

    @Override
    public PanelProperties copy() {
        PanelCasingProperties p = new PanelCasingProperties(null);
        p.copy(this);
        return p;
    }
}
