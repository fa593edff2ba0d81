/*
 * Holds how a sequences panel is shown: width and visibility of the pick, units and
 * disconformities columns, flags for depths, tracts, sub units and unit-column depth labels, and a
 * scheme. Settings are saved as a pipe-separated string that getPrefs writes, decode reads back by
 * position and encode stores with Lastval before committing. Property access by the PROP_ indices
 * (getProperty, setProperty, getPropertyClass, getPropertyName) drives copy and isSimilarTo, and
 * getnProps limits that range to the first four indices for every panel type other than SQPICK.
 * setProperty will not hide a column while the other two are hidden.
 */
package ixtenix.panel;

import java.util.Objects;

import model2_1.DataType;
import model2_1.IGDScheme;
import model2_1.Lastval;
import model2_1.SBdb;

/**
 * Stores information about how to show a sequences panel.
 */
public class PanelSequencesProperties extends PanelProperties {

    //////////////////////// visual properties /////////////
    /**
     * Width of the boundary lines
     */
    public static final float bndStroke = 0.3f;
    /**
     * Default column width (e.g. for units column or surface column)
     */
    private static final float DEFAULT_COL_WIDTH = 40f;
    /**
     * Width of surface column, and whether it is drawn
     */
    private ColumnWidth columnWidth = new ColumnWidth(DEFAULT_COL_WIDTH, true);
    /**
     * Whether to draw depths beside surfaces
     */
    private boolean drawDepths = false;
    /**
     * Whether to shade systems tracts
     */
    private boolean drawTracts = true;
    /**
     * Width of units column, and whether it is drawn
     */
    private ColumnWidth unitsColumn = new ColumnWidth(DEFAULT_COL_WIDTH, false);
    /**
     * Width of disconformabilities column, and whether it is drawn
     */
    private ColumnWidth disconfColumn = new ColumnWidth(DEFAULT_COL_WIDTH, false);
    /**
     * Whether to draw the subUnits, or just the major Units
     */
    boolean subUnits = true;
    /**
     * Whether to draw the depth labels on the units column
     */
    private boolean drawUnitColDepthLabels = false;
    /**
     * The scheme that should be used to populate the drop down list.
     */
    private IGDScheme scheme;

    /**
     * Leaves every field at its default; createCopy calls it and then fills the fields through
     * copy.
     */
    private PanelSequencesProperties(PanelType panelType) {
        super(panelType);
    }

    /**
     * Initialises properties from an encoded preferences string
     *
     * @param props encoded properties, may be null
     * @param scheme scheme to use
     * @param panelType type of panel
     */
    PanelSequencesProperties(String props, IGDScheme scheme, final PanelType panelType) {
        // When props is null the field defaults stay, so a null preference string gives the
        // default layout.
        super(panelType);
        if (props != null)
            decode(props);
        // The scheme is assigned after decode because the encoded string never holds a scheme.
        this.scheme = scheme;
    }

    /**
     * The copy gets the same panel type and its values go through setProperty, so the
     * column-visibility rule there also applies to copies.
     */
    public static PanelSequencesProperties createCopy(PanelSequencesProperties rhs) {
        PanelSequencesProperties p = new PanelSequencesProperties(rhs.getPanelType());
        p.copy(rhs);
        return p;
    }

    public boolean isDrawPicks() {
        return columnWidth.show();
    }

    public float getColumnWidth() {
        return columnWidth.width();
    }

    public float getUnitsColWidth() {
        return unitsColumn.width();
    }

    public float getDisconfColumnWidth() {
        return disconfColumn.width();
    }

    public boolean getDrawUnitColDepthLabels() {
        return drawUnitColDepthLabels;
    }

    public boolean getDrawSubUnits() {
        return subUnits;
    }

    public boolean isDrawUnits() {
        return unitsColumn.show();
    }

    public boolean isDrawDepths() {
        return drawDepths;
    }

    public boolean isDrawTracts() {
        return drawTracts;
    }

    public boolean isDrawDisconf() {
        return disconfColumn.show();
    }

    public IGDScheme getScheme() {
        return scheme;
    }

    /**
     * Saves the string from getPrefs under the key "SQPPANPREF" and commits; any exception is
     * printed and not rethrown, so the caller is not told whether the save worked.
     */
    public void encode(SBdb sbdb) {
        final String string = getPrefs();
        try {
            Lastval.putString(sbdb, "SQPPANPREF", string);
            sbdb.commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPrefs() {
        // Writes seven fields in a fixed order: pick width, units width, depths, tracts,
        // disconformities width, sub units, unit labels. Booleans become 1 or 0, and every field
        // is followed by a pipe, so the string ends with one; column visibility and the scheme are
        // not written.
        String string = new String();
        String[] props = new String[7];
        props[0] = "" + columnWidth.width();
        props[1] = "" + unitsColumn.width();
        props[2] = "" + (drawDepths?1:0);
        props[3] = "" + (drawTracts?1:0);
        props[4] = "" + disconfColumn.width();
        props[5] = "" + (subUnits?1:0);
        props[6] = "" + (drawUnitColDepthLabels?1:0);

        for (String prop: props) {
            string = string + prop + "|";
        }
        return string;
    }

    private void decode(String params) {
        // split drops trailing empty strings, so the trailing pipe from getPrefs still gives seven
        // fields.
        String s[] = params.split("\\|");
        try {
            // The index of each field picks its target. Fields past index 6 are ignored, and a
            // shorter string leaves the later fields at their defaults.
            for (int i = 0; i < s.length; i++) {
                switch (i) {
                case 0:
                    // Each column is rebuilt from the stored number, DEFAULT_COL_WIDTH and true,
                    // because the string holds no visibility flag.
                    columnWidth = new ColumnWidth(Float.parseFloat(s[i]), DEFAULT_COL_WIDTH, true);
                    break;
                case 1:
                    unitsColumn = new ColumnWidth(Float.parseFloat(s[i]), DEFAULT_COL_WIDTH, true);
                    break;
                case 2: drawDepths = Integer.parseInt(s[i]) == 1; break;
                case 3: drawTracts = Integer.parseInt(s[i]) == 1; break;
                case 4: disconfColumn = new ColumnWidth(Float.parseFloat(s[i]), DEFAULT_COL_WIDTH, true); break;
                case 5: subUnits = Integer.parseInt(s[i]) == 1; break;
                case 6: drawUnitColDepthLabels = Integer.parseInt(s[i]) == 1; break;
                }
            }
        }
        catch (NumberFormatException | ArrayIndexOutOfBoundsException nfe) {
            // A bad number ends decoding at that field; fields decoded before it keep their new
            // values and the rest keep their defaults.
            nfe.printStackTrace();
        }
    }

    /**
     * Sets the width of picks panel if panel had no units graph
     *
     * @return if panel width has changed
     */
    public boolean setPanelWidth(float panelWidth) {
        // Only the integer parts are compared, and they must differ by more than 1. Example: 40.7
        // against 42.3 compares 40 with 42, so the width becomes 42 and true is returned; 40.7
        // against 41.9 compares 40 with 41 and returns false.
        if (Math.abs((int)(columnWidth.width()) - (int) panelWidth) > 1) { //compare widths as whole numbers
            columnWidth.setWidth((int) panelWidth);
            return true;
        } else
            return false;
    }

    /**
     * Entries follow the PROP_ indices 0 to 7. The first four are the ones used by panel types
     * other than SQPICK.
     */
    private static final String[] propNames = {"Scheme",
                                      "Picks column",
                                      "Systems tracts",
                                      "Show depths",
                                      "Units column",
                                      "Disconformities",
                                      "Sub units column",
                                      "Draw depth labels on units column"};
    public static final int PROP_SCH = 0;
    public static final int PROP_PICK_WIDTH = 1;
    public static final int PROP_TRACTS = 2;
    public static final int PROP_DEPTHS = 3;
    public static final int PROP_UNITS = 4;
    public static final int PROP_DISCONF = 5;
    public static final int PROP_SUBUNITS = 6;
    public static final int PROP_UNIT_LABELS = 7;

    @Override
    public int getnProps() {
        // Other panel types get 8 - 4 = 4 properties, indices PROP_SCH to PROP_DEPTHS.
        if (this.getPanelType() == PanelType.SQPICK)
            return propNames.length;
        else
            return propNames.length - 4; //remove properties from SQPicks that aren't in surfaces
    }

    @Override
    public String getPropertyName(int nProp) {
        // Surface panels show other labels for the column width and depths entries; any other
        // index falls through to propNames.
        if (this.getPanelType() == PanelType.SURFACE) {
            switch (nProp) {
            case PROP_PICK_WIDTH:
                return "Surfaces column width";
            case PROP_DEPTHS:
                return "Ages";
            }
        }
        return propNames[nProp];
    }

    @Override
    public Object getProperty(int nProp) {
        switch (nProp) {
        // Column widths are returned as the stored objects themselves, so a caller that changes
        // one changes this instance; copy wraps them in new ColumnWidth objects for that reason.
        case PROP_PICK_WIDTH:
            return columnWidth;
        case PROP_UNITS:
            return unitsColumn;
        case PROP_SUBUNITS:
            return subUnits;
        case PROP_DEPTHS:
            return drawDepths;
        case PROP_UNIT_LABELS:
            return drawUnitColDepthLabels;
        case PROP_TRACTS:
            return drawTracts;
        case PROP_DISCONF:
            return disconfColumn;
        case PROP_SCH:
            return scheme;
        }
        throw new IllegalArgumentException("No property at: " + nProp);
    }

    @Override
    public boolean setProperty(int nProp, Object prop) {

        // A change is found when exactly one of the old and new values is null, or when they are
        // unequal by equals; if nothing changed, false is returned and no field is set. An unknown
        // index makes getProperty throw before the switch is reached.
        if (getProperty(nProp) == null ^ prop == null
            || (getProperty(nProp) != null && !getProperty(nProp).equals(prop))) {
            switch (nProp) {
            case PROP_SCH:
                scheme = (IGDScheme) prop;
                break;
            case PROP_PICK_WIDTH:
                ColumnWidth tempW = (ColumnWidth) prop;
                // The new pick column is applied only if it is shown or units or disconformities
                // is shown, so at least one of the three columns stays visible; if it is refused,
                // true is still returned.
                if (tempW.show() || unitsColumn.show() || disconfColumn.show())
                    columnWidth = (ColumnWidth) prop;
                break;
            case PROP_TRACTS:
                drawTracts = (Boolean) prop;
                break;
            case PROP_DEPTHS:
                drawDepths = (Boolean) prop;
                break;
            case PROP_UNITS:
                tempW = (ColumnWidth) prop;
                // The same rule as for the pick column, checked against the pick and
                // disconformities columns.
                if (tempW.show() || columnWidth.show() || disconfColumn.show())
                    unitsColumn = (ColumnWidth) prop;
                break;
            case PROP_SUBUNITS:
                subUnits = (Boolean) prop;
                break;
            case PROP_UNIT_LABELS:
                drawUnitColDepthLabels = (Boolean) prop;
                break;
            case PROP_DISCONF:
                tempW = (ColumnWidth) prop;
                // The same rule again, checked against the units and pick columns.
                if (tempW.show() || unitsColumn.show() || columnWidth.show())
                    disconfColumn = (ColumnWidth) prop;
                break;
            default:
                throw new IllegalArgumentException("No property at: " + nProp);
            }
            return true;
        }
        return false;
    }

    @Override
    public PanelProperties copy() {
        return PanelSequencesProperties.createCopy(this);
    }

    @Override
    public String getPropertiesString() {
        return getPrefs();
    }

    @Override
    public void copy(PanelProperties pp) {
        if (!(pp instanceof PanelSequencesProperties))
            throw new IllegalArgumentException("PanelSequencesProperties cannot copy " + pp);
        PanelSequencesProperties rhs = (PanelSequencesProperties) pp;
        // Column widths are copied as new objects so the two instances do not share mutable
        // state.
        // Only getnProps() properties are copied, so surface panels skip the units-related ones.
        for (int i = 0; i < getnProps(); i++) {
            switch (i) {
            // Example: this shows only the pick column and rhs shows only units. At index 1 hiding
            // picks is refused, because the units and disconformities columns of this are still
            // hidden. At index 4 units becomes visible, and the final call then hides the pick
            // column.
            case PROP_PICK_WIDTH:
            case PROP_UNITS:
            case PROP_DISCONF:
                setProperty(i, new ColumnWidth((ColumnWidth) rhs.getProperty(i)));
                break;
            default:
                setProperty(i, rhs.getProperty(i));
            }
        }
        // The pick column is set again, now that the other columns match rhs
        setProperty(PROP_PICK_WIDTH, new ColumnWidth(rhs.columnWidth));
    }

    @Override
    public Class<?> getPropertyClass(int nProp) {
        switch (nProp) {
            case PROP_SCH: return IGDScheme.class;
            case PROP_PICK_WIDTH: //no break
            case PROP_UNITS: //no break
            case PROP_DISCONF: //no break
                return ColumnWidth.class;
            case PROP_DEPTHS: //no break
            case PROP_SUBUNITS: //no break
            case PROP_TRACTS: //no break
            case PROP_UNIT_LABELS: //no break
                return Boolean.class;
        }
        throw new IllegalArgumentException("No property at: " + nProp);
    }

    @Override
    public int hashCode() {
        // Each field, the scheme included, is combined with the factor 37. Objects.hashCode lets a
        // null column or scheme count as 0.
        int hash = 7;
        hash = 37 * hash + Objects.hashCode(this.columnWidth);
        hash = 37 * hash + (this.drawDepths ? 1 : 0);
        hash = 37 * hash + (this.drawTracts ? 1 : 0);
        hash = 37 * hash + (this.subUnits ? 1 : 0);
        hash = 37 * hash + (this.drawUnitColDepthLabels ? 1 : 0);
        hash = 37 * hash + Objects.hashCode(this.unitsColumn);
        hash = 37 * hash + Objects.hashCode(this.disconfColumn);
        hash = 37 * hash + Objects.hashCode(this.scheme);
        return hash;
    }

    /**
     * Equals except for columns that are hidden<br />
     *
     * drawPicks = true @ column width = 24mm is equivelant to draWPicks = true @ column width = 86mm
     *
     * @see #equals(java.lang.Object)
     */
    @Override
    public boolean isSimilarTo(PanelProperties comp) {
        // When equals holds there is nothing more to check; otherwise the properties are compared
        // one by one below.
        if (!(comp instanceof PanelSequencesProperties))
            return false;
        if (this.equals((PanelSequencesProperties) comp))
            return true;
        PanelSequencesProperties rhs = (PanelSequencesProperties)comp;
        // Only indices below getnProps are compared, so surface panels ignore the units,
        // disconformities, sub units and unit label settings.
        for (int i = 0; i < getnProps(); i++) {
            switch (i) {
            case PROP_PICK_WIDTH:
                // Column widths use ColumnWidth.isSimilarTo, so a hidden column is matched as the
                // class comment describes, while the scheme and flags below must be equal.
                if (!columnWidth.isSimilarTo(rhs.columnWidth))
                    return false;
                break;
            case PROP_UNITS:
                if (!unitsColumn.isSimilarTo(rhs.unitsColumn))
                    return false;
                break;
            case PROP_DISCONF:
                if (!disconfColumn.isSimilarTo(rhs.disconfColumn))
                    return false;
                break;
            default:
                Object iProp1 = getProperty(i);
                Object iProp2 = rhs.getProperty(i);
                if (!Objects.equals(iProp1,iProp2))
                    return false;
            }
        }
        return true;
    }

    @Override
    public DataType getDataType() {
        return DataType.SEQUENCE;
    }

    @Override
    public int getIGDSchemeID() {
        // Returns 0 when no scheme is set.
        if (scheme != null)
            return scheme.getID();
        else
            return 0;
    }

}
