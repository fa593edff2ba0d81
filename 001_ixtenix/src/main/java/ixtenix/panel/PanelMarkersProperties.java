/*
 * Holds a markers panel's width (index 0) and whether depths are shown (any other index), in the
 * order of the names given to the base class.
 */
package ixtenix.panel;

/**
 * Properties of a seismic markers panel: its width and whether marker depths are shown.
 */
public class PanelMarkersProperties extends FieldPanelProperties {

    float width = 30f;
    boolean depths = false;

    PanelMarkersProperties(String props) {
        super(PanelType.MARKERS, new String[]{PROP_NAME_PANEL_WIDTH, PROP_NAME_DEPTHS},
                new Class<?>[]{Float.class, Boolean.class});
        decodeProperties(props);
    }

    @Override
    public Object getProperty(int nProp) {
        return nProp == 0 ? (Object) width : depths;
    }

    @Override
    boolean setField(int nProp, Object prop) {
        if (nProp == 0) {
            float w = (Float) prop;
            // Setting the width it already has returns false and changes nothing; every other call
            // returns true.
            if (w == width) return false;
            width = w;
        } else {
            depths = (Boolean) prop;
        }
        return true;
    }

    @Override
    public PanelProperties copy() {
        PanelMarkersProperties p = new PanelMarkersProperties(null);
        p.copy(this);
        return p;
    }
}
