package ixtenix.panel;

import java.util.Objects;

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
    public boolean setProperty(int nProp, Object prop) {
        if (Objects.equals(getProperty(nProp), prop)) return false;
        if (nProp == 0) {
            Float w = width(prop);
            if (w == null || w == width) return false;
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
