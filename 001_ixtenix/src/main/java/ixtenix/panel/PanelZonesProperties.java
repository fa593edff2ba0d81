package ixtenix.panel;

import java.util.Arrays;
import ixtenix.core.ChartProperties;

import model2_1.DataType;
import model2_1.IGDIntervalZone;
import model2_1.api.Discipline;

/**
 * Properties of a zones panel (chronostratigraphy, lithostratigraphy or biozones): column width,
 * how zones are labelled and coloured, boundary depths, disconformities, the comments column,
 * whether all biozone schemes share one panel, and which hierarchies are plotted (a column of
 * the interpretation is plotted when any of its hierarchies is).
 */
public class PanelZonesProperties extends FieldPanelProperties {

    /**
     * NAMES and CLASSES are parallel: row i of both must match case i of getProperty and setField,
     * and the hierarchy rows start at NAMES.length (11).
     */
    private static final String[] NAMES = {PROP_NAME_PANEL_WIDTH, PROP_NAME_ABRS, PROP_NAME_COLOURS, "Boundary depths",
        "Vertical text", PROP_NAME_FONTSIZE, "Bold", "Upper case", "Disconformities", PROP_NAME_COMMENTS, "All schemes in one panel"};
    private static final Class<?>[] CLASSES = {Float.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class,
        ChartProperties.FontSizeExtended.class, Boolean.class, Boolean.class, Boolean.class, ColumnWidth.class, Boolean.class};

    float columnWidth = 20f;
    boolean useAbrs = false;
    boolean useColours = true;
    boolean drawBndDepths = false;
    boolean vertPref = false;
    ChartProperties.FontSizeExtended fontSize = ChartProperties.FontSizeExtended.PANEL;
    boolean boldFont = false;
    boolean uppercase = false;
    boolean disconformities = false;
    ColumnWidth commentsCol = new ColumnWidth(30f, false);
    boolean multiScheme = false;
    /** one per hierarchy of the zones' interpretation type */
    private final boolean[] plotHier;

    PanelZonesProperties(String props, PanelType type) {
        super(type, names(type), classes(type));
        // plotHier is sized before decodeProperties runs, so stored hierarchy rows can be set
        // through setField; every hierarchy is plotted until the props say otherwise.
        plotHier = new boolean[nHier(type)];
        Arrays.fill(plotHier, true);
        decodeProperties(props);
    }

    private static int nHier(PanelType type) {
        return IGDIntervalZone.getNHier(DataType.getIGDType(PanelType.getDataType(type)), true);
    }

    private static String[] names(PanelType type) {
        String[] names = Arrays.copyOf(NAMES, NAMES.length + nHier(type));
        int igdType = DataType.getIGDType(PanelType.getDataType(type));
        // Hierarchy numbers start at 1, so row 11 is named after hierarchy 1, row 12 after
        // hierarchy 2, and so on.
        for (int i = NAMES.length; i < names.length; i++) names[i] = IGDIntervalZone.getHierName(igdType, i - NAMES.length + 1);
        return names;
    }

    private static Class<?>[] classes(PanelType type) {
        Class<?>[] classes = Arrays.copyOf(CLASSES, CLASSES.length + nHier(type));
        Arrays.fill(classes, CLASSES.length, classes.length, Boolean.class);
        return classes;
    }

    /** @return the discipline of biozone panels, else null */
    public Discipline getDisc() {
        return getPanelType().getDiscipline();
    }

    public boolean isMultiScheme() {
        return multiScheme;
    }

    /** @return how the scheme of a panel with no scheme of its own is chosen */
    public String getForEachString(boolean asValue) {
        String s = multiScheme ? "All schemes" : "Each scheme";
        return asValue ? "<" + s + ">" : s;
    }

    /** @return whether a column holding the hierarchies minHier to maxHier (from 1) is plotted */
    public boolean plotColumn(int minHier, int maxHier) {
        // Hierarchies below 1 or beyond plotHier.length are skipped. For example, minHier 0 and
        // maxHier 9 with 3 hierarchies checks only 1 to 3.
        for (int h = minHier; h <= maxHier && h <= plotHier.length; h++) {
            if (h >= 1 && plotHier[h - 1]) return true;
        }
        return false;
    }

    @Override
    public Object getProperty(int nProp) {
        switch (nProp) {
            case 0: return columnWidth;
            case 1: return useAbrs;
            case 2: return useColours;
            case 3: return drawBndDepths;
            case 4: return vertPref;
            case 5: return fontSize;
            case 6: return boldFont;
            case 7: return uppercase;
            case 8: return disconformities;
            case 9: return commentsCol;
            case 10: return multiScheme;
            // Row 11 maps to plotHier[0]; a row past the last hierarchy throws
            // ArrayIndexOutOfBoundsException.
            default: return plotHier[nProp - NAMES.length];
        }
    }

    @Override
    boolean setField(int nProp, Object prop) {
        switch (nProp) {
            case 0: columnWidth = (Float) prop; break;
            case 1: useAbrs = (Boolean) prop; break;
            case 2: useColours = (Boolean) prop; break;
            case 3: drawBndDepths = (Boolean) prop; break;
            case 4: vertPref = (Boolean) prop; break;
            case 5: fontSize = (ChartProperties.FontSizeExtended) prop; break;
            case 6: boldFont = (Boolean) prop; break;
            case 7: uppercase = (Boolean) prop; break;
            case 8: disconformities = (Boolean) prop; break;
            case 9: commentsCol = (ColumnWidth) prop; break;
            case 10: multiScheme = (Boolean) prop; break;
            // Same mapping as getProperty: row 11 sets plotHier[0].
            default: plotHier[nProp - NAMES.length] = (Boolean) prop;
        }
        return true;
    }

    @Override
    public boolean showRow(int iProp) {
        // only biozone panels can show several schemes
        return iProp != 10 || PanelType.isBiozonePanel(getPanelType());
    }

    @Override
    public DataType getDataType() {
        return PanelType.getDataType(getPanelType());
    }

    @Override
    public PanelProperties copy() {
        // Built with null props for the same panel type, so plotHier has the right length before
        // copy fills it.
        PanelZonesProperties p = new PanelZonesProperties(null, getPanelType());
        p.copy(this);
        return p;
    }
}
