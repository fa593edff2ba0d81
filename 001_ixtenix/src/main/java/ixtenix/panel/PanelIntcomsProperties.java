/*
 * Holds the settings of an interval comments panel, which drawCommentColumn reads for zone and
 * palaeoenvironment comment columns as well. Indices 0 to 4 of getProperty and setField follow the
 * order of the name and class arrays passed to the base class, and TextAlignment's descriptions
 * are what its toString shows.
 */
package ixtenix.panel;

import ixtenix.core.ChartProperties;

/**
 * Properties of an interval comments panel (and of the comments columns of zone and
 * palaeoenvironment panels): width, font size, whether text shrinks to fit its interval,
 * whether interval depths are shown, and how the text is aligned.
 */
public class PanelIntcomsProperties extends FieldPanelProperties {

    public enum TextAlignment {
        LEFT("Left"), CENTRE("Centre"), RIGHT("Right");

        private final String descr;

        private TextAlignment(String descr) {
            this.descr = descr;
        }

        @Override
        public String toString() {
            // The description, not the constant name, is what the enum shows as text.
            return descr;
        }
    }

    float panelWidth = 40f;
    ChartProperties.FontSize fontSize = ChartProperties.FontSize.SMALL;
    boolean shrinkText = true;
    boolean showDepths = false;
    TextAlignment alignment = TextAlignment.LEFT;

    PanelIntcomsProperties(String props) {
        super(PanelType.INTCOM, new String[]{PROP_NAME_PANEL_WIDTH, PROP_NAME_FONTSIZE, "Shrink text to fit", PROP_NAME_DEPTHS, "Alignment"},
                new Class<?>[]{Float.class, ChartProperties.FontSize.class, Boolean.class, Boolean.class, TextAlignment.class});
        decodeProperties(props);
    }

    @Override
    public Object getProperty(int nProp) {
        switch (nProp) {
            case 0: return panelWidth;
            case 1: return fontSize;
            case 2: return shrinkText;
            case 3: return showDepths;
            // Index 4 and any higher index map to the alignment.
            default: return alignment;
        }
    }

    @Override
    boolean setField(int nProp, Object prop) {
        switch (nProp) {
            case 0: panelWidth = (Float) prop; break;
            case 1: fontSize = (ChartProperties.FontSize) prop; break;
            case 2: shrinkText = (Boolean) prop; break;
            case 3: showDepths = (Boolean) prop; break;
            // Every change is reported as made, even when the value is the same.
            default: alignment = (TextAlignment) prop;
        }
        return true;
    }

    @Override
    public PanelProperties copy() {
        // Starts from an instance built with no encoded properties, then takes this one's values
        // through the inherited copy.
        PanelIntcomsProperties p = new PanelIntcomsProperties(null);
        p.copy(this);
        return p;
    }
}
