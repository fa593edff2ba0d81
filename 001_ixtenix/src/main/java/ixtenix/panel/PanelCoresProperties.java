package ixtenix.panel;

/**
 * Properties of a cored intervals panel: its width, whether interval depths are shown, whether
 * cores are drawn at their shifted depths even when the chart doesn't correct depths, and the
 * core shift graph column.
 */
public class PanelCoresProperties extends FieldPanelProperties {

    /**
     * Defaults used when the property string doesn't set a value.
     */
    float width = 15f;
    boolean depths = false;
    boolean alwaysShowShifts = false;
    ColumnWidth coreShiftColumn = new ColumnWidth(30f, false);

    PanelCoresProperties(String props) {
        // The order of the names and classes fixes the indexes used by getProperty and setField.
        super(PanelType.CORES, new String[]{PROP_NAME_PANEL_WIDTH, PROP_NAME_DEPTHS, "Always show shifts", "Core shift column"},
                new Class<?>[]{Float.class, Boolean.class, Boolean.class, ColumnWidth.class});
        decodeProperties(props);
    }

    @Override
    public Object getProperty(int nProp) {
        switch (nProp) {
            case 0: return width;
            case 1: return depths;
            case 2: return alwaysShowShifts;
            // Index 3 and any higher index map to the core shift column.
            default: return coreShiftColumn;
        }
    }

    @Override
    boolean setField(int nProp, Object prop) {
        switch (nProp) {
            // A value of the wrong class throws ClassCastException. Every setting reports a
            // change.
            case 0: width = (Float) prop; break;
            case 1: depths = (Boolean) prop; break;
            case 2: alwaysShowShifts = (Boolean) prop; break;
            default: coreShiftColumn = (ColumnWidth) prop;
        }
        return true;
    }

    @Override
    public PanelProperties copy() {
        // Built from a null property string with defaults, then the fields are copied from this.
        PanelCoresProperties p = new PanelCoresProperties(null);
        p.copy(this);
        return p;
    }
}
