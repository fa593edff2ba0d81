/*
 * Holds the settings for a lithostratigraphic scheme column, saves them to a single pipe-separated
 * preference string and restores them from it, and exposes them as numbered property rows for an
 * editor. The constructor parses fields in the same order that getPrefs writes them. Each label
 * side is a nested PanelIGDSchemeProperties whose own preferences are embedded in one outer field,
 * comma-separated. Rows run as follows: eight base rows, one plotting toggle per hierarchy level,
 * then for West and then East a show toggle followed by that label's per-level column widths.
 * getProperty, setProperty, getPropertyName, getPropertyClass and showRow all decode this one
 * layout, so a change to it must be made in each of them.
 */
package ixtenix.panel;

import java.sql.SQLException;
import java.util.Objects;

import ixtenix.panel.panelIGDScheme.PanelIGDSchemeProperties;

import model2_1.DataType;
import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;

public class PanelLithostratSchemeProperties extends PanelProperties {

    /**
     * Display names for rows 0 to 7, indexed by the PROP_ constants below.
     */
    private static final String[] propNames = new String[]{
        "Scheme",
        "Width",
        "Use abbrs.",
        "Key",
        "Lithology",
        "Colour",
        "West label",
        "East label"
    };
    /**
     * Names returned for the two label toggle rows, PROP_W_LABEL_COL_MIN and PROP_E_LABEL_COL_MIN.
     */
    private static final String[] propNames2 = new String[]{"West", "East"};

    public static final int PROP_SCH = 0;
    public static final int PROP_WIDTH = 1;
    public static final int PROP_ABR = 2;
    public static final int PROP_KEY = 3;
    public static final int PROP_LITH = 4;
    public static final int PROP_COLOUR = 5;
    public static final int PROP_W_LABEL = 6;
    public static final int PROP_E_LABEL = 7;
    /**
     * First plotting-toggle row; row PROP_COLWIDTH_MIN + k maps to plotCols[k].
     */
    public static final int PROP_COLWIDTH_MIN = 8; // Column's plotted

    /**
     * With N = IGDIntervalZone.getNHier(2, true), the West toggle follows the N plotting rows and
     * its N width rows follow it; the East toggle comes after those, hence the extra + 1.
     */
    public static final int PROP_W_LABEL_COL_MIN = PROP_COLWIDTH_MIN + IGDIntervalZone.getNHier(2, true);
    public static final int PROP_E_LABEL_COL_MIN = PROP_W_LABEL_COL_MIN + IGDIntervalZone.getNHier(2, true) + 1;

    /**
     * A single section title, placed at the West toggle row.
     */
    private static final int[] titleRows = new int[]{PROP_W_LABEL_COL_MIN};
    private static final String[] titleNames = new String[]{"Label Columns"};
//DEFAULT PROPS
    private static final float DEFAULT_KEY_WIDTH = 30;
    IGDScheme scheme;
    float columnWidth = 100;

    boolean useAbrs = false;
    boolean lithology = true;
    boolean colours = true;
    /**
     * Width and visibility of the key, read through key() and getKeyWidth().
     */
    ColumnWidth keyWidth = new ColumnWidth(DEFAULT_KEY_WIDTH, false);
    /**
     * Plotting flag per hierarchy level, index 0 for level 1; the constructor sizes it to 4, and
     * copy() takes the length of the source's array.
     */
    boolean[] plotCols;

    //Optional labels   
    PanelIGDSchemeProperties labelWest;
    /**
     * labelWest and labelEast are the label columns beside the scheme; null means that side is
     * hidden, and showRow then hides its width rows.
     */
    PanelIGDSchemeProperties labelEast;
    /**
     * Header text for the west and east labels, saved as preference fields 5 and 6.
     */
    String W = "W";
    String E = "E";

    protected PanelLithostratSchemeProperties() {
        super(PanelType.LITHOSCHEME);
    }

    /**
     * Every level starts plotted and the scheme's units are loaded up front; a null or empty
     * string keeps the field defaults and, given a scheme, adds a default West label only.
     */
    public PanelLithostratSchemeProperties(IGDScheme scheme, String props) throws SQLException {
        super(PanelType.LITHOSCHEME);

        if (scheme != null) {
            assert (scheme.getIGDType() == 2);
            this.scheme = scheme;
            scheme.loadUnits();
        }

        plotCols = new boolean[4];
        for (int i = 0; i < plotCols.length; i++) {
            plotCols[i] = true;
        }

        if (props == null || props.isEmpty()) {
            if (scheme != null) {
                initLabel(true, null);
            }
        } else {
            // Field order matches getPrefs()
            String[] s = props.split("\\|");
            // Fields past the end of the string keep their defaults, so a shorter string still
            // loads; String.split drops trailing empty fields.
            for (int i = 0; i < s.length; i++) {
                switch (i) {
                    case 0:
                        useAbrs = Integer.parseInt(s[i]) == 1;
                        break;
                    case 1:
                        columnWidth = Float.parseFloat(s[i]);
                        break;
                    case 2:
                        keyWidth = new ColumnWidth(Float.parseFloat(s[i]), DEFAULT_KEY_WIDTH, true);
                        break;
                    case 3:
                        lithology = Integer.parseInt(s[i]) == 1;
                        break;
                    case 4:
                        colours = Integer.parseInt(s[i]) == 1;
                        break;
                    case 5:
                        W = s[i];
                        break;
                    case 6:
                        E = s[i];
                        break;
                    // An empty field means no label was saved for that side, so none is created.
                    case 7:
                        if (!s[i].isEmpty()) {
                            initLabel(true, s[i]);
                        }
                        break;
                    case 8:
                        if (!s[i].isEmpty()) {
                            initLabel(false, s[i]);
                        }
                        break;
                    // getPrefs writes fields 9 to 11 empty, and they are ignored here.
                    case 9:
                    case 10:
                    case 11:
                        break;
                    default:
                        // Plot flags start at field 12; for example, field 14 gives pc = 14 - (8 +
                        // 4) = 2, which is the third level.
                        int pc = i - (PROP_COLWIDTH_MIN + 4);
                        plotCols[pc] = Integer.parseInt(s[i]) == 1;
                        break;
                }
            }
        }
    }

    /**
     * Creates one side's label column, either fresh or from saved preferences, drawing from this
     * panel's scheme.
     */
    private void initLabel(boolean west, String propsToCopy) throws SQLException {

        // Commas let the label's preferences sit inside one field of the pipe-delimited outer
        // string; restoring the pipes lets PanelIGDSchemeProperties parse them in its own format.
        if (propsToCopy != null) {
            //Label props are stored comma separated
            propsToCopy = propsToCopy.replace(',', '|');
        }

        PanelIGDSchemeProperties label = new PanelIGDSchemeProperties(
                scheme,
                0, //width set later
                0, //min/maxdepth
                propsToCopy != null ? propsToCopy : null);

        // These overrides run for fresh and restored labels alike, so spanEmptyHiers, colours and
        // properties 4 and 5 are reset to these values every time.
        label.spanEmptyHiers = false;
        label.colours = false;
        label.setProperty(4, new ColumnWidth(10f, false));
        label.setProperty(5, new ColumnWidth(10f, false));

        // Only a fresh label gets every hierarchy width set to 10 and shown; a restored label
        // keeps its saved widths.
        if (propsToCopy == null) {
            for (int i = 10; i < 10 + IGDIntervalZone.getNHier(2, true); i++) {
                label.setProperty(i, new ColumnWidth(10f, true));
            }
        }

        if (west) {
            label.lithostratIsWest = true;
            labelWest = label;

        } else {
            label.lithostratIsWest = false;
            labelEast = label;
        }
    }

    /**
     * Adds the widths of any labels that are present to the scheme column; for example, 100 with a
     * 40-wide West label and no East label gives 140.
     */
    float calcWidth() {
        return columnWidth
                + (labelWest == null ? 0 : labelWest.getWidth())
                + (labelEast == null ? 0 : labelEast.getWidth());
    }

    public static PanelLithostratSchemeProperties createCopy(final PanelLithostratSchemeProperties rhs) {
        PanelLithostratSchemeProperties p = new PanelLithostratSchemeProperties();
        p.copy(rhs);
        return p;
    }

    public boolean key() {
        return keyWidth.show();
    }

    public float getKeyWidth() {
        return keyWidth.width();
    }

    /**
     * hier is 1-based, so level 1 reads plotCols[0].
     */
    public boolean plotHier(int hier) {
        return plotCols[hier - 1];
    }

    public int nHier() {
        return plotCols.length;
    }

    public IGDScheme getScheme() {
        return scheme;
    }

    @Override
    public int getIGDSchemeID() {
        if (scheme != null) {
            return scheme.getID();
        }
        return 0;
    }

    @Override
    public String getPrefs() {

        String string = new String();
        // Sized past the last index written; slots left unwritten stay null and are emitted as
        // empty fields below.
        String[] props = new String[PROP_E_LABEL_COL_MIN + plotCols.length + 3];
        int propNo = 0;
        props[propNo++] = "" + (useAbrs ? 1 : 0);
        props[propNo++] = "" + columnWidth;
        props[propNo++] = "" + keyWidth.width();
        props[propNo++] = "" + (lithology ? 1 : 0);
        props[propNo++] = "" + (colours ? 1 : 0);
        props[propNo++] = W;
        props[propNo++] = E;
        // Label preferences are written comma-separated so that their separators don't split the
        // outer string.
        props[propNo++] = (labelWest != null ? labelWest.getPrefs(',') : "");
        props[propNo++] = (labelEast != null ? labelEast.getPrefs(',') : "");

        // Fields 9 to 11 are left empty; the constructor skips them and reads the plot flags from
        // field 12.
        propNo++;
        propNo++;
        propNo++;

        for (boolean plot : plotCols) {
            props[propNo++] = "" + (plot ? 1 : 0);
        }

        // Every field, including the last, is followed by a pipe; for example, with useAbrs false
        // and columnWidth 100 the string starts 0|100.0|.
        for (String prop : props) {
            string += (prop != null ? prop : "") + "|";
        }
        return string;
    }

    public int getMaxHier() {
        return plotCols.length;
    }

    //PROPERTY METHODS
    @Override
    public int getnProps() {
        // 8 base rows, one plot row per level, 2 label toggles and two sets of per-level width
        // rows; with plotCols of length 4 this is 8 + 4 + 2 + 8 = 22.
        return propNames.length + plotCols.length + propNames2.length + plotCols.length * 2;
    }

    @Override
    public String getPropertyName(int nProp) {
        if (nProp < propNames.length) {
            return propNames[nProp];
        }

        // Shifts the row number so that 0 is the first plotting row.
        nProp -= PROP_COLWIDTH_MIN;
        int nHier = IGDIntervalZone.getNHier(2, true);
        if (nProp < nHier) {
            return IGDIntervalZone.getHierName(2, nProp + 1);
        } else {
            nProp -= nHier;
            boolean west = true;
            // After the plotting rows are removed, 0 is the West toggle and 1 to N are its widths;
            // anything past N belongs to East, where subtracting N + 1 makes 0 the East toggle.
            // For example, row PROP_E_LABEL_COL_MIN becomes N + 1 and then 0, giving "East".
            if (nProp > nHier) {
                nProp -= nHier + 1;
                west = false;
            }
            if (nProp == 0) {
                return propNames2[west ? 0 : 1];
            } else {
                // Width rows are indented under their toggle and named by their 1-based level.
                return "   " + IGDIntervalZone.getHierName(2, nProp);
            }
        }
    }

    @Override
    public int[] getTitleRows() {
        return titleRows;
    }

    @Override
    public String getTitleName(int titleNo) {
        if (titleNo >= 0 && titleNo <= titleNames.length - 1) {
            return titleNames[titleNo];
        }
        return null;
    }

    @Override
    public Object getProperty(int nProp) {
        switch (nProp) {
            case PROP_SCH:
                return scheme;
            case PROP_WIDTH:
                return (int) columnWidth;
            case PROP_ABR:
                return useAbrs;
            case PROP_KEY:
                return keyWidth;
            case PROP_LITH:
                return lithology;
            case PROP_COLOUR:
                return colours;
            case PROP_W_LABEL:
                return W;
            case PROP_E_LABEL:
                return E;
            default:
                // The toggle rows report whether that side's label currently exists.
                if (nProp == PROP_W_LABEL_COL_MIN) {
                    return labelWest != null;
                }
                if (nProp == PROP_E_LABEL_COL_MIN) {
                    return labelEast != null;
                }
                if (nProp >= PROP_COLWIDTH_MIN && nProp < (PROP_COLWIDTH_MIN + plotCols.length)) {
                    return plotCols[nProp - PROP_COLWIDTH_MIN];
                }

                if (nProp > PROP_W_LABEL_COL_MIN && nProp < PROP_E_LABEL_COL_MIN) {
                    // Width row k after the toggle reads hierWidths[k - 1]; with the label absent
                    // it yields false instead of a ColumnWidth.
                    return labelWest != null ? labelWest.hierWidths[nProp - PROP_W_LABEL_COL_MIN - 1] : false;
                }
                if (nProp > PROP_E_LABEL_COL_MIN) {
                    return labelEast != null ? labelEast.hierWidths[nProp - PROP_E_LABEL_COL_MIN - 1] : false;
                }
                assert false;
                return true;

        }
    }

    @Override
    public boolean setProperty(int nProp, Object prop) {

        // Treats the call as a no-op when old and new are both null, or both non-null and equal,
        // and then returns false without changing anything. The width is returned as an Integer,
        // so a Float value never compares equal here and setPanelWidth judges it instead.
        if (!(prop == null ^ getProperty(nProp) == null)) {
            if (getProperty(nProp) == null || getProperty(nProp).equals(prop)) {
                return false;
            }
        }

        switch (nProp) {
            case PROP_SCH:
                IGDScheme sch = (IGDScheme) prop;
                if (sch == null) {
                    throw new IllegalArgumentException("Attempt to set null scheme for PanelLithostratSchemeProperties");
                }
                if (sch.getIGDType() != 2) {
                    throw new IllegalArgumentException("Attempt to set wrong scheme type for PanelLithostratSchemeProperties");
                }
                scheme = sch;

                //update the scheme on the IGD panels
                if (labelWest != null) {
                    labelWest.scheme = sch;
                }
                if (labelEast != null) {
                    labelEast.scheme = sch;
                }
                break;
            case PROP_WIDTH:
                // Accepts any value whose toString parses as a float, and reports whether the
                // width actually changed.
                return setPanelWidth(Float.parseFloat(prop.toString()));
            case PROP_ABR:
                useAbrs = (Boolean) prop;
                break;
            case PROP_KEY:
                keyWidth = (ColumnWidth) prop;
                break;
            case PROP_LITH:
                lithology = (Boolean) prop;
                break;
            case PROP_COLOUR:
                colours = (Boolean) prop;
                break;
            case PROP_W_LABEL:
                if (prop == null) {
                    W = "";
                } else {
                    W = ((String) prop).trim();
                }
                break;
            case PROP_E_LABEL:
                if (prop == null) {
                    E = "";
                } else {
                    E = ((String) prop).trim();
                }
                break;
            default:
                if (nProp == PROP_W_LABEL_COL_MIN || nProp == PROP_E_LABEL_COL_MIN) {
                    boolean show = (Boolean) prop;
                    boolean isWest = nProp == PROP_W_LABEL_COL_MIN;
                    // Showing keeps an existing label with its settings and creates a fresh one
                    // only if none exists; hiding discards the label, so re-showing it starts from
                    // defaults.
                    if (show) {
                        if ((isWest ? labelWest : labelEast) == null) {
                            try {
                                initLabel(isWest, null);
                            } catch (SQLException sql) {
                                // On a database failure this side stays without a label, yet true
                                // is still returned.
                                sql.printStackTrace();
                            }
                        }
                    } else if (isWest) {
                        labelWest = null;
                    } else {
                        labelEast = null;
                    }
                } else if (nProp >= PROP_COLWIDTH_MIN && nProp < PROP_COLWIDTH_MIN + plotCols.length) {
                    plotCols[nProp - PROP_COLWIDTH_MIN] = (Boolean) prop;
                } else if (nProp > PROP_W_LABEL_COL_MIN && nProp < PROP_E_LABEL_COL_MIN) {
                    if (labelWest != null) {
                        // A width set while that side has no label is dropped; showRow hides those
                        // rows in that state.
                        labelWest.hierWidths[nProp - PROP_W_LABEL_COL_MIN - 1] = (ColumnWidth) prop;
                    }
                } else if (nProp > PROP_E_LABEL_COL_MIN) {
                    if (labelEast != null) {
                        labelEast.hierWidths[nProp - PROP_E_LABEL_COL_MIN - 1] = (ColumnWidth) prop;
                    }
                } else {
                    assert false;
                }
        }
        return true;
    }

    private boolean setPanelWidth(float panelWidth) {
        // Only changes in the whole-number part count: starting from 100.0, setting 100.7 compares
        // 100 with 100 and is ignored, while 101 is stored. Negative widths are refused.
        if (panelWidth >= 0 && Math.abs((int) columnWidth - (int) panelWidth) > 0) {
            columnWidth = panelWidth;
            return true;
        }
        return false;
    }

    //Overrides default properties behaviour in showing every ROW
    @Override
    public boolean showRow(int row) {
        // A label's width rows are shown only while that label exists; all other rows, the toggles
        // included, are always shown.
        if (row > PROP_W_LABEL_COL_MIN && row < PROP_E_LABEL_COL_MIN) {
            return labelWest != null;
        } else if (row > PROP_E_LABEL_COL_MIN) {
            return labelEast != null;
        } else {
            return true;
        }
    }

    @Override
    public boolean hasShowRowDependencies(int nProp) {
        // Toggling a label changes which rows showRow reveals, so row visibility has to be
        // re-evaluated after these rows change.
        return (nProp == PROP_E_LABEL_COL_MIN || nProp == PROP_W_LABEL_COL_MIN);
    }

    //COPY & EQUALS    
    @Override
    public PanelProperties copy() {
        return createCopy(this);
    }

    @Override
    public String getPropertiesString() {
        return getPrefs();
    }

    @Override
    public void copy(PanelProperties pp) {
        if (!(pp instanceof PanelLithostratSchemeProperties)) {
            throw new IllegalArgumentException("PanelLithostratSchemeProperties cannot copy " + pp);
        }

        PanelLithostratSchemeProperties rhs = (PanelLithostratSchemeProperties) pp;

        // Plot flags go into a new array so the two objects don't share it.
        this.plotCols = new boolean[rhs.plotCols.length];
        System.arraycopy(rhs.plotCols, 0, plotCols, 0, plotCols.length);

        // Labels are copied before the base properties, so setting the scheme below also reaches
        // these new label copies.
        labelWest = rhs.labelWest != null ? PanelIGDSchemeProperties.createCopy(rhs.labelWest) : null;
        labelEast = rhs.labelEast != null ? PanelIGDSchemeProperties.createCopy(rhs.labelEast) : null;

        // Only rows 0 to 7 go through setProperty, because the label copies above already carry
        // the toggles and widths; ColumnWidth values are duplicated so the key width isn't shared
        // with rhs.
        for (int i = 0; i < PROP_COLWIDTH_MIN; i++) {
            Object property = rhs.getProperty(i);
            if (property instanceof ColumnWidth) {
                property = new ColumnWidth((ColumnWidth) property);
            }
            switch (i) {
                // The scheme passes through setProperty like every other row, so its null and type
                // checks apply.
                case PROP_SCH:         //Pass the scheme along too
                default:
                    this.setProperty(i, property);
            }
        }
    }

    @Override
    public Class<?> getPropertyClass(int nProp) {

        switch (nProp) {
            case PROP_SCH:
                return IGDScheme.class;
            case PROP_WIDTH:
                return Integer.class;
            case PROP_KEY:
                return ColumnWidth.class;
            case PROP_ABR:
            case PROP_LITH:
            case PROP_COLOUR:
                return Boolean.class;
            case PROP_W_LABEL:
            case PROP_E_LABEL:
                return String.class;
            default:
                if (nProp > PROP_W_LABEL_COL_MIN && nProp < PROP_E_LABEL_COL_MIN) {
                    return ColumnWidth.class;
                } else if (nProp > PROP_E_LABEL_COL_MIN) {
                    return ColumnWidth.class;
                }
                // The remaining rows, namely the plotting flags and the two label toggles, are
                // boolean.
                return Boolean.class;
        }
    }

    @Override
    public DataType getDataType() {
        return DataType.LITHOSTRAT;
    }

    /**                                                                                     
     * Returns true if the content is similar to the given PanelProperties.  Column widths  
     * are compared for similarity, all other properties for equality.  To check for simple 
     * equality use {@link #equals(Object)} instead.                                        
     *                                                                                      
     * @param comp Panel properties to test same against.                                   
     * @return Whether the panel properties are similar.  PanelProperties must be of same   
     * type.                                                                               
     */
    @Override
    public boolean isSimilarTo(PanelProperties comp) {
        if (!(comp instanceof PanelLithostratSchemeProperties)) {
            return false;
        }

        // Row-by-row comparison runs only when equals fails, and every row takes part, label
        // widths included.
        if (equals(comp)) {
            return true;
        } else {

            PanelLithostratSchemeProperties rhs = (PanelLithostratSchemeProperties) comp;

            if (rhs.getnProps() != this.getnProps()) {
                return false;
            }
            for (int i = 0; i < getnProps(); i++) {
                Object iProp1 = getProperty(i);
                Object iProp2 = rhs.getProperty(i);
                // ColumnWidth values only need to satisfy ColumnWidth.isSimilarTo; every other
                // value must be equal.
                if (iProp1 instanceof ColumnWidth) {
                    if (!((ColumnWidth) iProp1).isSimilarTo((ColumnWidth) iProp2)) {
                        return false;
                    }
                } else if (!Objects.equals(iProp1, iProp2)) {
                    return false;
                }
            }
            return true;
        }
    }
}
