/*
 * Holds the settings of a stratigraphic scheme panel and turns them into property rows and a
 * stored string. The constructor sizes one ColumnWidth per hierarchy of the scheme's type and
 * shows only the hierarchies with units in the age range. It then lets a '|'-separated string
 * override those defaults; getPrefs writes that string back in the same positional order. The
 * string leaves out the scheme and puts the west-labels flag at position 10, so its positions
 * differ from the row numbers used by getProperty and setProperty. copy takes a deep copy of every
 * ColumnWidth, so edits to a copy never reach its source.
 */
package ixtenix.panel.panelIGDScheme;

import java.util.Arrays;
import java.util.Objects;

import ixtenix.core.ChartProperties;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelType;

import model2_1.DataType;
import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.IGDUnitBase;

/**
 * Properties of a stratigraphic scheme panel: the scheme, one column per hierarchy (each shown or
 * not, with its width), the boundary age (Ma) and alphabetic key columns, and how units are
 * coloured and labelled. Also used for the label columns beside a lithostratigraphy panel.
 * Rows 0 to 9 are named below, rows 10 on are the hierarchy columns, and the last row is the
 * unit comments flag.
 */
public class PanelIGDSchemeProperties extends PanelProperties {

    /**
     * Indexed by the PROP_ constants 0 to 9, so the order here must match them.
     */
    private static final String[] propNames = {"Scheme", "Use abbrs.", "Colours", "Span empty hierarchies",
        "Boundary ages (Ma)", "Alphabetic key", "Font size", "Vertical text", "Show well intervals", "Hide overflow"};
    /**
     * Hierarchy rows run from PROP_HIER_MIN to PROP_HIER_MIN + nHier - 1, and the comments row is
     * the one after them.
     */
    private static final int PROP_SCH = 0, PROP_ABR = 1, PROP_COLOURS = 2, PROP_SPAN = 3, PROP_MA = 4, PROP_KEY = 5,
            PROP_FONT = 6, PROP_VERT = 7, PROP_INTERVALS = 8, PROP_OVERFLOW = 9, PROP_HIER_MIN = 10;
    private static final float DEFAULT_COL_WIDTH = 20f;
    private static final float DEFAULT_MA_WIDTH = 15f;
    private static final float DEFAULT_KEY_WIDTH = 40f;

    public IGDScheme scheme;
    /** width used when no column is shown */
    float columnWidth = DEFAULT_COL_WIDTH;
    /** one column per hierarchy */
    public ColumnWidth[] hierWidths;
    boolean useAbrs = false;
    public boolean colours = true;
    public boolean spanEmptyHiers = true;
    private ColumnWidth maWidth = new ColumnWidth(DEFAULT_MA_WIDTH, false);
    private ColumnWidth keyWidth = new ColumnWidth(DEFAULT_KEY_WIDTH, false);
    ChartProperties.FontSize fontSize = ChartProperties.FontSize.PANEL;
    boolean vertPref = false;
    boolean showWellIntervals = false;
    private boolean hideOverflow = true;
    private boolean comments = false;
    /** lithostratigraphy labels: whether they are the west ones, laid out from the left */
    public boolean lithostratIsWest = true;

    /**
     * Default columns show the hierarchies that have units between the ages (all of them when
     * the range is empty); props, as written by getPrefs, override them.
     */
    public PanelIGDSchemeProperties(IGDScheme scheme, float minAge, float maxAge, String props) {
        // A null scheme leaves the panel type null. IGD type 26 maps to MAGNETOSCHEME instead of
        // going through getSchemeType.
        super(scheme == null ? null : scheme.getIGDType() == 26 ? PanelType.MAGNETOSCHEME : PanelType.getSchemeType(scheme.getIGDType()));
        this.scheme = scheme;
        // without a scheme they are the label columns of a lithostratigraphy panel not yet given one
        int nHier = IGDIntervalZone.getNHier(scheme != null ? scheme.getIGDType() : 2, true);
        hierWidths = new ColumnWidth[nHier];
        boolean[] used = new boolean[nHier];
        // A unit marks its hierarchy as used when it overlaps the open range. For example, with
        // ages 10 to 20, a unit from 15 to 25 counts (25 > 10 and 15 < 20), but one from 20 to 30
        // does not. Units whose hierarchy is above nHier are skipped.
        if (scheme != null && maxAge > minAge) {
            for (IGDUnitBase unit : scheme.getUnitBases()) {
                if (unit.getLage() > minAge && unit.getUage() < maxAge && unit.getHier() <= nHier) used[unit.getHier() - 1] = true;
            }
        } else {
            // Also reached when maxAge equals minAge, as in createCopy's 0, 0, so every column
            // starts out shown.
            Arrays.fill(used, true);
        }
        for (int i = 0; i < nHier; i++) {
            hierWidths[i] = new ColumnWidth(DEFAULT_COL_WIDTH, used[i]);
        }
        // A null or empty string keeps the defaults worked out above.
        if (props != null && !props.isEmpty()) decode(props);
    }

    public PanelIGDSchemeProperties(IGDScheme scheme, float minAge, float maxAge) {
        this(scheme, minAge, maxAge, null);
    }

    public static PanelIGDSchemeProperties createCopy(PanelIGDSchemeProperties rhs) {
        // The 0, 0 range only builds placeholder columns, because copy replaces the array with
        // rhs's. Passing rhs.scheme gives the new object the same panel type, which copy cannot
        // change.
        PanelIGDSchemeProperties p = new PanelIGDSchemeProperties(rhs.scheme, 0, 0, null);
        p.copy(rhs);
        return p;
    }

    /**
     * Fields are read by position and an empty field keeps the current value. Fields 11 on are
     * hierarchy widths, and fields beyond the number of hierarchies are ignored. A bad number or
     * font name throws a subclass of IllegalArgumentException, which ends decoding there: earlier
     * fields stay set and later ones keep their defaults.
     */
    private void decode(String props) {
        String[] s = props.split("\\|");
        try {
            for (int i = 0; i < s.length; i++) {
                if (s[i].isEmpty()) continue;
                switch (i) {
                    case 0: useAbrs = flag(s[i]); break;
                    case 1: colours = flag(s[i]); break;
                    case 2: spanEmptyHiers = flag(s[i]); break;
                    case 3: maWidth = width(s[i], DEFAULT_MA_WIDTH); break;
                    case 4: keyWidth = width(s[i], DEFAULT_KEY_WIDTH); break;
                    case 5: fontSize = ChartProperties.FontSize.valueOf(s[i]); break;
                    case 6: vertPref = flag(s[i]); break;
                    case 7: showWellIntervals = flag(s[i]); break;
                    case 8: hideOverflow = flag(s[i]); break;
                    case 9: comments = flag(s[i]); break;
                    case 10: lithostratIsWest = flag(s[i]); break;
                    default:
                        if (i - 11 < hierWidths.length) hierWidths[i - 11] = width(s[i], DEFAULT_COL_WIDTH);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any number other than 1 reads as false. Text that is not a number throws
     * NumberFormatException, which stops decode.
     */
    private static boolean flag(String s) {
        return Integer.parseInt(s) == 1;
    }

    /** a stored width: positive when shown, else the negated width to show it with */
    private static ColumnWidth width(String s, float def) {
        // Positive means shown: "25" gives a shown column of width 25. Zero or negative means
        // hidden, and "-25" keeps 25 as the width the column returns with.
        float w = Float.parseFloat(s);
        return w > 0 ? new ColumnWidth(w, true) : new ColumnWidth(-w, def, false);
    }

    private static String width(ColumnWidth w) {
        // Concatenation writes the float as, for example, "20.0", which Float.parseFloat reads
        // back. The sign carries the shown state, so decode restores it.
        return "" + (w.show() ? w.width() : -defaultWidth(w));
    }

    private static float defaultWidth(ColumnWidth w) {
        // the width a hidden column is shown with again
        ColumnWidth c = new ColumnWidth(w);
        c.showColumn(true);
        return c.width();
    }

    @Override
    public String getPrefs() {
        return getPrefs('|');
    }

    /** @param separator between the values: ',' when the properties are kept inside another panel's */
    public String getPrefs(char separator) {
        // Positions 0 to 10 here match the cases in decode. Each value, including the last, is
        // followed by the separator; String.split drops the trailing empty field this leaves.
        StringBuilder sb = new StringBuilder();
        Object[] values = {useAbrs ? 1 : 0, colours ? 1 : 0, spanEmptyHiers ? 1 : 0, width(maWidth), width(keyWidth),
            fontSize.name(), vertPref ? 1 : 0, showWellIntervals ? 1 : 0, hideOverflow ? 1 : 0, comments ? 1 : 0,
            lithostratIsWest ? 1 : 0};
        for (Object v : values) sb.append(v).append(separator);
        for (ColumnWidth w : hierWidths) sb.append(width(w)).append(separator);
        return sb.toString();
    }

    @Override
    public String getPropertiesString() {
        return getPrefs();
    }

    // ------------------------------------------------------------------ layout

    public IGDScheme getScheme() {
        return scheme;
    }

    public int nHier() {
        return hierWidths.length;
    }

    public int getMaxHier() {
        return hierWidths.length;
    }

    /** @param i hierarchy index from 0 */
    public boolean plotHier(int i) {
        // Hierarchy h (counted from 1) is at index h - 1.
        return hierWidths[i].show();
    }

    public float hierWidth(int i) {
        return hierWidths[i].width();
    }

    /** @return the width of the hierarchy columns shown that have data (all shown when colHasData is null) */
    public float getColumnsWidth(boolean[] colHasData) {
        // With widths 20, 30 and 25 and the second hidden, a null colHasData gives 45. With
        // colHasData {true, true, false} it gives 20.
        float w = 0;
        for (int i = 0; i < hierWidths.length; i++) {
            if (plotHier(i) && (colHasData == null || colHasData[i])) w += hierWidth(i);
        }
        return w;
    }

    /** @return the width of the hierarchy columns, the age scale and the key */
    public float getWidth() {
        // A hidden age scale or key adds nothing to the width.
        return getColumnsWidth(null) + (includeMaScale() ? getMaWidth() : 0) + (key() ? getKeyWidth() : 0);
    }

    public boolean spanEmptyHiers() {
        return spanEmptyHiers;
    }

    public boolean includeMaScale() {
        return maWidth.show();
    }

    public float getMaWidth() {
        return maWidth.width();
    }

    public boolean key() {
        return keyWidth.show();
    }

    public float getKeyWidth() {
        return keyWidth.width();
    }

    public boolean useAbrs() {
        return useAbrs;
    }

    public boolean plotComments() {
        return comments;
    }

    public boolean getHideOverflow() {
        return hideOverflow;
    }

    // ------------------------------------------------------------------ property rows

    @Override
    public int getnProps() {
        // For example, 3 hierarchies give 14 rows, the last one (13) being the comments flag.
        return PROP_HIER_MIN + hierWidths.length + 1;
    }

    @Override
    public String getPropertyName(int nProp) {
        if (nProp < PROP_HIER_MIN) return propNames[nProp];
        if (nProp - PROP_HIER_MIN < hierWidths.length) {
            // getHierName counts hierarchies from 1, hence the + 1.
            return IGDIntervalZone.getHierName(scheme != null ? scheme.getIGDType() : 2, nProp - PROP_HIER_MIN + 1);
        }
        return PROP_NAME_COMMENTS;
    }

    @Override
    public Object getProperty(int nProp) {
        switch (nProp) {
            case PROP_SCH: return scheme;
            case PROP_ABR: return useAbrs;
            case PROP_COLOURS: return colours;
            case PROP_SPAN: return spanEmptyHiers;
            case PROP_MA: return maWidth;
            case PROP_KEY: return keyWidth;
            case PROP_FONT: return fontSize;
            case PROP_VERT: return vertPref;
            case PROP_INTERVALS: return showWellIntervals;
            case PROP_OVERFLOW: return hideOverflow;
            default:
                // Any row past the hierarchies reads the comments flag.
                if (nProp - PROP_HIER_MIN < hierWidths.length) return hierWidths[nProp - PROP_HIER_MIN];
                return comments;
        }
    }

    @Override
    public Class<?> getPropertyClass(int nProp) {
        switch (nProp) {
            case PROP_SCH: return IGDScheme.class;
            case PROP_MA:
            case PROP_KEY: return ColumnWidth.class;
            case PROP_FONT: return ChartProperties.FontSize.class;
            default:
                // The lower bound matters because the Boolean rows 1 to 3 and 7 to 9 also fall
                // through to default and must not be taken as columns.
                if (nProp >= PROP_HIER_MIN && nProp - PROP_HIER_MIN < hierWidths.length) return ColumnWidth.class;
                return Boolean.class;
        }
    }

    /** A null age scale or key width hides that column. */
    @Override
    public boolean setProperty(int nProp, Object prop) {
        // An unchanged value returns false without assigning anything, so callers can tell whether
        // something changed. This check comes first, so setting a null scheme over a null scheme
        // returns false instead of throwing.
        if (Objects.equals(getProperty(nProp), prop)) return false;
        switch (nProp) {
            case PROP_SCH:
                if (prop == null) throw new IllegalArgumentException("Attempt to set null scheme for a scheme panel");
                scheme = (IGDScheme) prop;
                break;
            case PROP_ABR: useAbrs = (Boolean) prop; break;
            case PROP_COLOURS: colours = (Boolean) prop; break;
            case PROP_SPAN: spanEmptyHiers = (Boolean) prop; break;
            // Null keeps the current width but hides the column, so showing it again restores that
            // width.
            case PROP_MA: maWidth = prop != null ? (ColumnWidth) prop : new ColumnWidth(maWidth.width(), false); break;
            case PROP_KEY: keyWidth = prop != null ? (ColumnWidth) prop : new ColumnWidth(keyWidth.width(), false); break;
            case PROP_FONT: fontSize = (ChartProperties.FontSize) prop; break;
            case PROP_VERT: vertPref = (Boolean) prop; break;
            case PROP_INTERVALS: showWellIntervals = (Boolean) prop; break;
            case PROP_OVERFLOW: hideOverflow = (Boolean) prop; break;
            default:
                // Rows past the hierarchies set the comments flag.
                if (nProp - PROP_HIER_MIN < hierWidths.length) hierWidths[nProp - PROP_HIER_MIN] = (ColumnWidth) prop;
                else comments = (Boolean) prop;
        }
        return true;
    }

    @Override
    public boolean allowNull(int iProp) {
        return iProp == PROP_MA || iProp == PROP_KEY;
    }

    @Override
    public PanelProperties copy() {
        return createCopy(this);
    }

    @Override
    public void copy(PanelProperties pp) {
        if (!(pp instanceof PanelIGDSchemeProperties)) {
            throw new IllegalArgumentException("PanelIGDSchemeProperties cannot copy " + pp);
        }
        PanelIGDSchemeProperties rhs = (PanelIGDSchemeProperties) pp;
        scheme = rhs.scheme;
        columnWidth = rhs.columnWidth;
        // The array is resized to rhs's length, so copying from a scheme type with a different
        // number of hierarchies changes the column count.
        hierWidths = new ColumnWidth[rhs.hierWidths.length];
        for (int i = 0; i < hierWidths.length; i++) hierWidths[i] = new ColumnWidth(rhs.hierWidths[i]);
        useAbrs = rhs.useAbrs;
        colours = rhs.colours;
        spanEmptyHiers = rhs.spanEmptyHiers;
        maWidth = new ColumnWidth(rhs.maWidth);
        keyWidth = new ColumnWidth(rhs.keyWidth);
        fontSize = rhs.fontSize;
        vertPref = rhs.vertPref;
        showWellIntervals = rhs.showWellIntervals;
        hideOverflow = rhs.hideOverflow;
        comments = rhs.comments;
        lithostratIsWest = rhs.lithostratIsWest;
    }

    @Override
    public boolean isSimilarTo(PanelProperties comp) {
        if (!(comp instanceof PanelIGDSchemeProperties)) return false;
        PanelIGDSchemeProperties rhs = (PanelIGDSchemeProperties) comp;
        // Different row counts mean different numbers of hierarchies, so the rows cannot be
        // compared one by one.
        if (rhs.getnProps() != getnProps()) return false;
        for (int i = 0; i < getnProps(); i++) {
            Object a = getProperty(i), b = rhs.getProperty(i);
            // Column widths are compared with isSimilarTo and every other row with equals,
            // including the scheme in row 0.
            if (a instanceof ColumnWidth ? !((ColumnWidth) a).isSimilarTo((ColumnWidth) b) : !Objects.equals(a, b)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(scheme, useAbrs, colours, spanEmptyHiers, fontSize, vertPref, showWellIntervals);
    }

    @Override
    public DataType getDataType() {
        // The panel type is null when the object was built without a scheme.
        if (getPanelType() == null) return null;
        return PanelType.getDataType(getPanelType());
    }

    @Override
    public int getIGDSchemeID() {
        // 0 stands for no scheme.
        return scheme != null ? scheme.getID() : 0;
    }
}
