/*
 * Holds the settings of an interpreted lithology panel in fields whose indices 0 to 3 follow the
 * name and class arrays given to the base class. getProperty and setField map each index to its
 * field, and showRow hides the Dunham scale row while no grain size column is shown.
 */
package ixtenix.panel;

/**
 * Properties of an interpreted lithology panel: its width, whether lithology qualifiers are
 * drawn, and the grain size column with its scale (Dunham or Wentworth).
 */
public class PanelIntLithProperties extends FieldPanelProperties {

    float width = 20f;
    boolean drawQualifiers = true;
    ColumnWidth grainSizeColumn = new ColumnWidth(20f, false);
    boolean dunham = false;

    PanelIntLithProperties(String props) {
        super(PanelType.INTLITH, new String[]{PROP_NAME_PANEL_WIDTH, "Qualifiers", "Grain size column", "Dunham scale"},
                new Class<?>[]{Float.class, Boolean.class, ColumnWidth.class, Boolean.class});
        decodeProperties(props);
    }

    @Override
    public Object getProperty(int nProp) {
        switch (nProp) {
            case 0: return width;
            case 1: return drawQualifiers;
            case 2: return grainSizeColumn;
            default: return dunham;
        }
    }

    @Override
    boolean setField(int nProp, Object prop) {
        switch (nProp) {
            case 0: width = (Float) prop; break;
            case 1: drawQualifiers = (Boolean) prop; break;
            case 2: grainSizeColumn = (ColumnWidth) prop; break;
            default: dunham = (Boolean) prop;
        }
        return true;
    }

    @Override
    public boolean showRow(int iProp) {
        // Only row 3, the Dunham scale, can be hidden; it shows exactly when the grain size column
        // is shown.
        return iProp != 3 || grainSizeColumn.show();
    }

    @Override
    public boolean hasShowRowDependencies(int iProp) {
        // Row 2, the grain size column, is the only row whose value decides whether another row
        // (row 3) is shown.
        return iProp == 2;
    }

    @Override
    public PanelProperties copy() {
        // Starts from an instance built with no encoded properties, then takes this one's values
        // through the inherited copy.
        PanelIntLithProperties p = new PanelIntLithProperties(null);
        p.copy(this);
        return p;
    }
}
