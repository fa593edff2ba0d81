/*
 * Holds the core images panel settings, which are read and written by index: 0 is the width, 1 the
 * fit, and any other index the depth labels, in the order of the names given to the superclass.
 * decodeProperties runs after the field defaults are set, so values missing from the string keep
 * their defaults.
 */
package ixtenix.panel;

import ixtenix.util.ImageFit;

/**
 * Properties of a core images panel: its width, how images are fitted to their interval, and
 * whether the interval depths are shown.
 */
public class PanelCoreImagesProperties extends FieldPanelProperties {

    float width = 20f;
    ImageFit fit = ImageFit.STRETCH;
    boolean depths = false;

    PanelCoreImagesProperties(String props) {
        super(PanelType.COREIMAGES, new String[]{PROP_NAME_PANEL_WIDTH, "Image fit", PROP_NAME_DEPTHS},
                new Class<?>[]{Float.class, ImageFit.class, Boolean.class});
        decodeProperties(props);
    }

    @Override
    public Object getProperty(int nProp) {
        switch (nProp) {
            case 0: return width;
            case 1: return fit;
            default: return depths;
        }
    }

    @Override
    boolean setField(int nProp, Object prop) {
        switch (nProp) {
            case 0: width = (Float) prop; break;
            case 1: fit = (ImageFit) prop; break;
            default: depths = (Boolean) prop;
        }
        return true;
    }

    @Override
    public PanelProperties copy() {
        PanelCoreImagesProperties p = new PanelCoreImagesProperties(null);
        p.copy(this);
        return p;
    }
}
