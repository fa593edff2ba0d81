/*
 * Holds the palaeoenvironments panel settings as twelve indexed properties, 0 to 11, in the order
 * of the names and classes passed to the superclass, and getProperty and setField must keep that
 * order. The analyst filter is a sorted list of abbreviations, with null meaning every analyst,
 * and useAnalyst applies it. Only the scheme and the analyst list may be null.
 */
package ixtenix.panel;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import model2_1.EnvScheme;
import model2_1.Userdef;

/**
 * Properties of a palaeoenvironments panel: the environment scheme, column width, whether the
 * classes are drawn as separate columns or stacked in one, which of the intervals, analyses and
 * bathymetry are drawn and how, the comments column, and the analysts whose analyses are shown
 * (null for all).
 */
public class PanelEnvProperties extends FieldPanelProperties {

    EnvScheme scheme;
    float columnWidth = 10f;
    boolean stackColumns = false;
    boolean drawIntervals = true;
    boolean drawAnalyses = true;
    boolean drawIPSBathy = false;
    boolean drawQualifiers = true;
    boolean drawAllClasses = false;
    ColumnWidth commentsCol = new ColumnWidth(30f, false);
    float analyWidth = 0.5f;
    Color analyColour = Color.BLUE;
    private List<String> analysts;

    PanelEnvProperties(String props, EnvScheme scheme, Collection<String> analysts) {
        super(PanelType.ENV, new String[]{"Scheme", PROP_NAME_PANEL_WIDTH, "Stack columns", "Intervals", "Analyses",
            "Bathymetry", "Qualifiers", "All classes", PROP_NAME_COMMENTS, "Analysis line width", "Analysis colour", "Analysts"},
                new Class<?>[]{EnvScheme.class, Float.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class,
                    Boolean.class, Boolean.class, ColumnWidth.class, Float.class, Color.class, Userdef[].class});
        this.scheme = scheme;
        // An empty or null collection leaves the filter off, while a given one is copied.
        // decodeProperties runs afterwards, so the property string can replace both values.
        if (analysts != null && !analysts.isEmpty()) this.analysts = new LinkedList<>(analysts);
        decodeProperties(props);
    }

    /** @return whether the analyst's analyses are shown */
    boolean useAnalyst(String analyst) {
        return analysts == null || analysts.contains(analyst);
    }

    @Override
    public Collection getAnalystList() {
        // This may be null when no filter is set.
        return analysts;
    }

    @Override
    public int getEnvSchID() {
        // 0 stands for no scheme.
        return scheme != null ? scheme.getID() : 0;
    }

    @Override
    public boolean allowNull(int iProp) {
        return iProp == 0 || iProp == 11;
    }

    @Override
    public Object getProperty(int nProp) {
        switch (nProp) {
            case 0: return scheme;
            case 1: return columnWidth;
            case 2: return stackColumns;
            case 3: return drawIntervals;
            case 4: return drawAnalyses;
            case 5: return drawIPSBathy;
            case 6: return drawQualifiers;
            case 7: return drawAllClasses;
            case 8: return commentsCol;
            case 9: return analyWidth;
            case 10: return analyColour;
            default: return analysts;
        }
    }

    @Override
    boolean setField(int nProp, Object prop) {
        switch (nProp) {
            case 0: scheme = (EnvScheme) prop; break;
            case 1: columnWidth = (Float) prop; break;
            case 2: stackColumns = (Boolean) prop; break;
            case 3: drawIntervals = (Boolean) prop; break;
            case 4: drawAnalyses = (Boolean) prop; break;
            case 5: drawIPSBathy = (Boolean) prop; break;
            case 6: drawQualifiers = (Boolean) prop; break;
            case 7: drawAllClasses = (Boolean) prop; break;
            case 8: commentsCol = (ColumnWidth) prop; break;
            // Parsing the string form accepts both a Float and a numeric string.
            case 9: analyWidth = Float.parseFloat(prop.toString()); break;
            case 10: analyColour = (Color) prop; break;
            default:
                // analysts come as Userdefs from the editor, or as their abbreviations when copied
                List<String> list = new LinkedList<>();
                if (prop instanceof Collection) {
                    // Anything that is not a collection leaves the list empty, and an empty list
                    // clears the filter.
                    for (Object o : (Collection) prop) list.add(o instanceof Userdef ? ((Userdef) o).getAbr() : o.toString());
                }
                // Sorting makes the same analysts compare equal in any order. Example: [B, A] when
                // [A, B] is set returns false, the only case where setField reports no change.
                Collections.sort(list);
                List<String> newList = list.isEmpty() ? null : list;
                if (Objects.equals(newList, analysts)) return false;
                analysts = newList;
        }
        return true;
    }

    @Override
    public PanelProperties copy() {
        // The scheme is passed straight through, and the analysts start as null here.
        PanelEnvProperties p = new PanelEnvProperties(null, scheme, null);
        p.copy(this);
        return p;
    }
}
