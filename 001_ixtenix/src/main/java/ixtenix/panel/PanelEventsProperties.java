/*
 * Holds the display and filter settings of an events panel and exposes them as 25 numbered rows,
 * whose indices are the PROP_ constants and whose labels are PROP_NAMES. A property editor can
 * read and write each row through getProperty, setProperty, getPropertyClass, showRow and
 * allowNull. The settings are saved as one pipe-delimited string: getPrefs writes the first ten
 * fields, getPropertiesString appends fourteen more, and the string constructor reads them back by
 * position. getColor, plotEventDisc, plotEventCategory and plotEventType answer per-event
 * questions from the current settings.
 */
package ixtenix.panel;

import java.awt.Color;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import ixtenix.core.ChartProperties;

import model2_1.AgeConfidence;
import model2_1.Category;
import model2_1.CompositeStandard;
import model2_1.SBdb;
import model2_1.api.Discipline;

import util.ColourUtils;

public class PanelEventsProperties extends PanelProperties {

    /**
     * Row labels; the position of each entry is its row index, so this order must match the PROP_
     * constants below and the ranges used in getPropertyClass and getProperty.
     */
    private static final String[] PROP_NAMES = new String[]{
        "Composite Standard",
        "Events NOT in Composite",
        "Panel width",
        "Single column",
        "Show depths",
        "Show Age from Composite",
        "Type",
        "Disciplines",
        "Categories",
        "Use colours",
        Discipline.MICRO.getAbr(false) + " colour",
        Discipline.NANNO.getAbr(false) + " colour",
        Discipline.PALY.getAbr(false) + " colour",
        Discipline.MACRO.getAbr(false) + " colour",
        "No discipline colour",
        "Filter by well events",
        "Font size",
        "Minimum confidence",
        "Maximum confidence",
        "Confidence colours",
        "Use abbrs.",
        "Show names",
        "Show top events",
        "Show base events",
        "Show single events"
    };
    public static final int PROP_STD = 0;
    public static final int PROP_CMPSTD_EXCL = 1;
    public static final int PROP_WIDTH = 2;
    public static final int PROP_SINGLE = 3;
    public static final int PROP_DEPTHS = 4;
    public static final int PROP_CMPSTDAGE = 5;
    public static final int PROP_TYPE = 6;
    public static final int PROP_DISC = 7;
    public static final int PROP_CATS = 8;
    public static final int PROP_COLOURS = 9;
    public static final int PROP_COL_M = 10;
    public static final int PROP_COL_N = 11;
    public static final int PROP_COL_P = 12;
    public static final int PROP_COL_A = 13;
    public static final int PROP_COL_NULL = 14;
    public static final int PROP_FILTER = 15;
    public static final int PROP_FONT_SIZE = 16;
    public static final int PROP_MIN_CONF = 17;
    public static final int PROP_MAX_CONF = 18;
    public static final int PROP_CONF = 19;
    public static final int PROP_ABR = 20;
    public static final int PROP_EVENTNAME = 21;
    public static final int PROP_TOPS = 22;
    public static final int PROP_BASES = 23;
    public static final int PROP_SINGLES = 24;
    /**
     * Sized to match the row count, so rows given no text below stay null and getToolTipText
     * returns null for them.
     */
    private static final String[] TOOLTIP_TEXT = new String[PROP_NAMES.length];

    static {
        TOOLTIP_TEXT[PROP_CMPSTD_EXCL] = "Check this box to exclude the Composite Standard events from the panel.";
        TOOLTIP_TEXT[PROP_EVENTNAME] = "Check this box to concatenate the abbr. and the event name if abbr. is selected.";
        TOOLTIP_TEXT[PROP_CMPSTDAGE] = "Show age of event in composite standard. Must have composite std selected";
        TOOLTIP_TEXT[PROP_CATS] = "Select categories of taxa to include in the panel. If selected, ONLY events linked to taxa can be plotted.";
    }
    private CompositeStandard std;
    private boolean cmpStdExclude = false;
    float panelWidth = 70f;
    boolean singleColumn = false, showDepths = true, showCmpStdAge = false, showType = true;
    boolean abrs = false;
    /**
     * Starts as the opposite of abrs, so names are shown by default because abbreviations are off.
     */
    boolean eventNames = !abrs;
    ChartProperties.FontSize fontSize = ChartProperties.FontSize.TINY;
    private boolean useColours = false;
    private Color col_M = Color.black, col_N = Color.blue, col_P = Color.red, col_A = Color.green, col_null = Color.lightGray;
    /**
     * A null set means no discipline filter: plotEventDisc then accepts every discipline,
     * including null.
     */
    private Set<Discipline> discs = null;
    /**
     * A null array means no category filter. A non-null but empty array rejects every event in
     * plotEventCategory.
     */
    private Category[] filter_cat = null;
    private boolean filter;
    boolean confidence;
    boolean showTops = true, showBases = true, showSingles = true;
    /**
     * Stored as database integers taken from AgeConfidence.getDBint. They are exposed through the
     * confidence rows only after conversion by AgeConfidence.
     */
    int maxUnconfidence = 100;
    int minUnconfidence = 0;

    /**
     * Used only by createCopy, which fills every field through copy; unlike the string
     * constructor, it loads no events.
     */
    private PanelEventsProperties(PanelType type) {
        super(type);
    }

    public static PanelEventsProperties createCopy(PanelEventsProperties rhs) {
        PanelEventsProperties p = new PanelEventsProperties(rhs.getPanelType());
        p.copy(rhs);
        return p;
    }

    @Override
    public PanelProperties copy() {
        return createCopy(this);
    }

    /**
     * Rows holding the discipline set and the category array are copied as new containers so the
     * two objects share no mutable collection. Every other row passes through getProperty and then
     * setProperty in index order, so its conversions apply. For example, a width of 72.6 is read
     * as the int 72 and stored as 72.0. Abbreviations are set before the event-name flag, so the
     * name rule in setProperty sees the copied abrs value.
     */
    @Override
    public void copy(PanelProperties pp) {
        if (!(pp instanceof PanelEventsProperties)) {
            throw new IllegalArgumentException("PanelEventsProperties cannot copy " + pp);
        }
        PanelEventsProperties rhs = (PanelEventsProperties) pp;
        for (int i = 0; i < getnProps(); i++) {
            switch (i) {
                case PROP_DISC:
                    discs = rhs.discs != null ? new HashSet<>(rhs.discs) : null;
                    break;
                case PROP_CATS:
                    filter_cat = rhs.filter_cat != null ? rhs.filter_cat.clone() : null;
                    break;
                default:
                    setProperty(i, rhs.getProperty(i));
            }
        }
    }

    @Override
    public String getPrefs() {
        // Writes ten fields, each followed by a pipe, which become constructor indices 0 to 9.
        // With the defaults the result is 70.0|0|1|0,255,0|0,0,0|0,0,255|255,0,0|192,192,192|0|1|
        // and the colours appear in the order A, M, N, P, null.
        String s = new String();
        String[] p = new String[10];
        p[0] = "" + panelWidth;
        p[1] = "" + (singleColumn ? 1 : 0);
        p[2] = "" + (showDepths ? 1 : 0);
        p[3] = "" + col_A.getRed() + "," + col_A.getGreen() + "," + col_A.getBlue();
        p[4] = "" + col_M.getRed() + "," + col_M.getGreen() + "," + col_M.getBlue();
        p[5] = "" + col_N.getRed() + "," + col_N.getGreen() + "," + col_N.getBlue();
        p[6] = "" + col_P.getRed() + "," + col_P.getGreen() + "," + col_P.getBlue();
        p[7] = "" + col_null.getRed() + "," + col_null.getGreen() + "," + col_null.getBlue();
        p[8] = "" + (useColours ? 1 : 0);
        p[9] = "" + (showType ? 1 : 0);
        for (String str : p) {
            s += str + "|";
        }
        return s;
    }

    @Override
    public String getToolTipText(int nProp) {
        // Only indices past the end return null; a negative index reaches the array access and
        // throws.
        if (nProp >= TOOLTIP_TEXT.length) {
            return null;
        }
        return TOOLTIP_TEXT[nProp];
    }

    /**
     * Reads a string made by getPropertiesString, where field position selects the setting, so the
     * order in that writer and in this switch must stay in step. Fields missing from a shorter
     * string keep their declared defaults.
     */
    public PanelEventsProperties(String props, SBdb sbdb, CompositeStandard std, PanelType panelType) throws SQLException {
        super(panelType);
        this.std = std;
        // Events of the standard are loaded before anything else, even when props is null.
        if (std != null) {
            std.loadEvents();
        }
        if (props == null) {
            return; // rely on defaults
        }
        // String.split drops trailing empty strings, so the final pipe written by the serialisers
        // adds no extra field.
        String[] s = props.split("\\|");
        // One try surrounds the whole loop. The first non-numeric integer or float field stops
        // parsing, fields already read keep their new values and the rest keep their defaults.
        try {
            for (int i = 0; i < s.length; i++) {
                switch (i) {
                    case 0:
                        panelWidth = Float.parseFloat(s[i]);
                        break;
                    case 1:
                        singleColumn = Integer.parseInt(s[i]) == 1;
                        break;
                    case 2:
                        showDepths = Integer.parseInt(s[i]) == 1;
                        break;
                    case 3:
                        col_A = ColourUtils.getColour(s[i]);
                        break;
                    case 4:
                        col_M = ColourUtils.getColour(s[i]);
                        break;
                    case 5:
                        col_N = ColourUtils.getColour(s[i]);
                        break;
                    case 6:
                        col_P = ColourUtils.getColour(s[i]);
                        break;
                    case 7:
                        col_null = ColourUtils.getColour(s[i]);
                        break;
                    case 8:
                        useColours = Integer.parseInt(s[i]) == 1;
                        break;
                    case 9:
                        showType = Integer.parseInt(s[i]) == 1;
                        break;
                    // Each discipline character is passed to Discipline.getDisc. An empty field
                    // leaves discs null, which means no discipline filter.
                    case 10:
                        if (!s[i].isEmpty()) {
                            String[] t = s[i].split(",");
                            discs = new HashSet<>();
                            for (String t1 : t) {
                                discs.add(Discipline.getDisc(t1));
                            }
                        }
                        break;
                    case 11:
                        if (!s[i].isEmpty()) {
                            filter = (Integer.parseInt(s[i]) == 1);
                        }
                        break;
                    case 12:
                        if (!s[i].isEmpty()) {
                            try {
                                fontSize = ChartProperties.FontSize.valueOf(s[i]);
                            } catch (IllegalArgumentException e) {
                                // An unknown font-size name keeps the TINY default and parsing
                                // continues with the next field.
                                System.out.println("Exception parsing: " + s[i] + " : " + e.toString());
                            }
                        }
                        break;
                    case 13:
                        confidence = Integer.parseInt(s[i]) == 1;
                        break;
                    case 14:
                        maxUnconfidence = Integer.parseInt(s[i]);
                        break;
                    // Setting abrs here also resets eventNames to !abrs. Field 18 is read later,
                    // so a saved event-name flag still overrides that reset.
                    case 15:
                        abrs = Integer.parseInt(s[i]) == 1;
                        eventNames = !abrs;
                        break;
                    case 16:
                        minUnconfidence = Integer.parseInt(s[i]);
                        break;
                    case 17:
                        cmpStdExclude = Integer.parseInt(s[i]) == 1;
                        break;
                    case 18:
                        eventNames = Integer.parseInt(s[i]) == 1;
                        break;
                    case 19:
                        showCmpStdAge = Integer.parseInt(s[i]) == 1;
                        break;
                    // Mnemonics are looked up through sbdb. When a lookup fails while the database
                    // is not connected, a category is added with the mnemonic as its name, the
                    // MICRO discipline and black. Unresolved entries are dropped, so the array can
                    // end up empty, and an empty array filters out every event.
                    case 20:
                        if (!s[i].isEmpty()) {
                            String[] catString = s[i].split(",");
                            List<Category> filterCatTemp = new LinkedList<>();
                            for (int j = 0; j < catString.length; j++) {
                                Category cat = sbdb.getCategory(catString[j]);
                                if (cat == null && !sbdb.isConnected()) {
                                    cat = sbdb.addCategory(catString[j], Discipline.MICRO, catString[j], Color.BLACK);
                                }
                                if (cat != null) {
                                    filterCatTemp.add(cat);
                                }
                            }
                            filter_cat = new Category[filterCatTemp.size()];
                            for (int j = 0; j < filterCatTemp.size(); j++) {
                                filter_cat[j] = filterCatTemp.get(j);
                            }
                        }
                        break;
                    case 21:
                        showTops = Integer.parseInt(s[i]) == 1;
                        break;
                    case 22:
                        showBases = Integer.parseInt(s[i]) == 1;
                        break;
                    case 23:
                        showSingles = Integer.parseInt(s[i]) == 1;
                        break;
                }
            }
        } catch (NumberFormatException e) {
            //ignore
        }
    }

    /**
     * Maps each discipline to its colour row: MICRO to M, NANNO to N, PALY to P and MACRO to A. A
     * null discipline, or any constant not listed, gets the no-discipline colour.
     */
    public Color getColor(Discipline discID) {
        if (discID == null) {
            return col_null;
        }
        switch (discID) {
            case MICRO:
                return col_M;
            case NANNO:
                return col_N;
            case PALY:
                return col_P;
            case MACRO:
                return col_A;
        }
        assert (false);
        return col_null;
    }

    /**
     * Passes every discipline, null included, while discs is null. Otherwise only members of the
     * set pass, and null passes only if the set holds a null entry.
     */
    public boolean plotEventDisc(Discipline discID) {
        return discs == null || discs.contains(discID);
    }

    /**
     * The event mnemonic is upper-cased before the prefix test but the category mnemonic is not.
     * For example, "abc12" becomes "ABC12" and matches a category "ABC" but not "abc". A null or
     * empty mnemonic fails only when a filter is set.
     */
    public boolean plotEventCategory(String mnem) {
        if (filter_cat == null) {
            return true;
        }
        if (mnem == null || mnem.isEmpty()) {
            return false;
        }
        for (Category cat : filter_cat) {
            if (cat != null && mnem.toUpperCase().startsWith(cat.getMnem())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 'F' is governed by the tops flag and 'L' by the bases flag; any other character is treated
     * as a single event.
     */
    public boolean plotEventType(char eventType) {
        switch (eventType) {
            case 'F':
                return showTops;
            case 'L':
                return showBases;
        }
        return showSingles;
    }

    @Override
    public int getnProps() {
        return PROP_NAMES.length;
    }

    /**
     * The composite-age row is shown only on EVENT panels and the well-event filter row only on
     * CMPSTD panels. Every other row is always shown.
     */
    @Override
    public boolean showRow(int row) {
        switch (row) {
            case PROP_CMPSTDAGE:
                return getPanelType() == PanelType.EVENT;
            case PROP_FILTER:
                return getPanelType() == PanelType.CMPSTD;
        }
        return true;
    }

    /**
     * On CMPSTD panels the depths row is labelled "Show ages"; every other row uses PROP_NAMES.
     */
    @Override
    public String getPropertyName(int nProp) {
        switch (nProp) {
            case PROP_DEPTHS:
                switch (getPanelType()) {
                    case CMPSTD:
                        return "Show ages";
                }
        }
        return PROP_NAMES[nProp];
    }

    /**
     * Width is returned as an int, truncating any fraction, so 70.9 reads as 70. The two
     * confidence rows convert the stored integers through AgeConfidence: the minimum row uses
     * maxUnconfidence and the maximum row uses minUnconfidence.
     */
    @Override
    public Object getProperty(int nProp) {
        switch (nProp) {
            case PROP_STD:
                return std;
            case PROP_CMPSTD_EXCL:
                return cmpStdExclude;
            case PROP_WIDTH:
                return (int) panelWidth;
            case PROP_SINGLE:
                return singleColumn;
            case PROP_DEPTHS:
                return showDepths;
            case PROP_CMPSTDAGE:
                return showCmpStdAge;
            case PROP_TYPE:
                return showType;
            case PROP_COLOURS:
                return useColours;
            case PROP_COL_M:
                return col_M;
            case PROP_COL_N:
                return col_N;
            case PROP_COL_P:
                return col_P;
            case PROP_COL_A:
                return col_A;
            case PROP_COL_NULL:
                return col_null;
            case PROP_DISC:
                return discs;
            case PROP_FILTER:
                return filter;
            case PROP_CONF:
                return confidence;
            case PROP_MIN_CONF:
                return AgeConfidence.getMaxUnconfidence(maxUnconfidence);
            case PROP_MAX_CONF:
                return AgeConfidence.getConfidence(minUnconfidence);
            case PROP_FONT_SIZE:
                return fontSize;
            case PROP_ABR:
                return abrs;
            case PROP_CATS:
                return filter_cat;
            case PROP_EVENTNAME:
                return eventNames;
            case PROP_TOPS:
                return showTops;
            case PROP_BASES:
                return showBases;
            case PROP_SINGLES:
                return showSingles;
        }

        assert (false);
        return null;
    }

    /**
     * Tells the editor what kind of value each row holds. The discipline row is declared as
     * Discipline[], but getProperty returns the Set held in discs, and setProperty accepts only a
     * Set for it.
     */
    @Override
    public Class<?> getPropertyClass(int nProp) {
        switch (nProp) {
            case PROP_STD:
                return CompositeStandard.class;
            case PROP_CMPSTD_EXCL:
            case PROP_SINGLE:
            case PROP_DEPTHS:
            case PROP_TYPE:
            case PROP_COLOURS:
            case PROP_FILTER:
            case PROP_CONF:
            case PROP_ABR:
            case PROP_EVENTNAME:
            case PROP_CMPSTDAGE:
            case PROP_TOPS:
            case PROP_BASES:
            case PROP_SINGLES:
                return Boolean.class;
            case PROP_WIDTH:
                return Integer.class;
            case PROP_DISC:
                return Discipline[].class;
            case PROP_CATS:
                return Category[].class;
            case PROP_COL_M:
            case PROP_COL_N:
            case PROP_COL_P:
            case PROP_COL_A:
            case PROP_COL_NULL:
                return Color.class;
            case PROP_FONT_SIZE:
                return ChartProperties.FontSize.class;
            case PROP_MAX_CONF:
            case PROP_MIN_CONF:
                return AgeConfidence.class;
        }

        assert (false);
        return null;
    }

    @Override
    public boolean setProperty(int nProp, Object prop) {
        // Decides whether to skip the update. When exactly one of the old and new values is null,
        // it goes ahead. When both are null, or the old value equals the new one, it returns false
        // and nothing changes. The equals test sees Integer 70 and Integer 70 as equal, so setting
        // an unchanged width is a no-op.
        if (!(getProperty(nProp) == null ^ prop == null)) {
            if (getProperty(nProp) == null || getProperty(nProp).equals(prop)) {
                return false;
            }
        }
        switch (nProp) {
            case PROP_STD:
                std = (CompositeStandard) prop;
                break;
            case PROP_CMPSTD_EXCL:
                cmpStdExclude = (Boolean) prop;
                break;
            case PROP_WIDTH:
                // The value is parsed from its text form as an int, so an Integer or "70" works,
                // while "70.5" throws NumberFormatException.
                panelWidth = new Integer(Integer.parseInt(prop.toString())).floatValue();
                break;
            case PROP_SINGLE:
                singleColumn = (Boolean) prop;
                break;
            case PROP_DEPTHS:
                showDepths = (Boolean) prop;
                break;
            case PROP_CMPSTDAGE:
                showCmpStdAge = (Boolean) prop;
                break;
            case PROP_TYPE:
                showType = (Boolean) prop;
                break;
            case PROP_COLOURS:
                useColours = (Boolean) prop;
                break;
            case PROP_DISC:
                // A Set that holds one more element than the count of Discipline constants,
                // meaning every discipline plus the null entry, collapses to null, which means no
                // filter. An empty set or a non-Set value also gives null. Elements that are not
                // Discipline values are stored as null entries.
                if ((prop instanceof Set) && !((Set) prop).isEmpty()) {
                    Set set = (Set) prop;
                    if (set.size() != Discipline.values().length + 1) {
                        discs = new HashSet<>();
                        for (Iterator it = set.iterator(); it.hasNext();) {
                            Object o = it.next();
                            if (!(o instanceof Discipline)) {
                                o = null;
                            }
                            discs.add((Discipline) o);
                        }
                    } else {
                        discs = null;
                    }
                } else {
                    discs = null;
                }
                break;
            case PROP_COL_M:
                col_M = (Color) prop;
                break;
            case PROP_COL_N:
                col_N = (Color) prop;
                break;
            case PROP_COL_P:
                col_P = (Color) prop;
                break;
            case PROP_COL_A:
                col_A = (Color) prop;
                break;
            case PROP_COL_NULL:
                col_null = (Color) prop;
                break;
            case PROP_FILTER:
                filter = (Boolean) prop;
                break;
            case PROP_FONT_SIZE:
                fontSize = (ChartProperties.FontSize) prop;
                break;
            // The minimum row writes maxUnconfidence and the maximum row writes minUnconfidence,
            // mirroring the reads in getProperty.
            case PROP_MIN_CONF:
                maxUnconfidence = ((AgeConfidence) prop).getDBint();
                break;
            case PROP_MAX_CONF:
                minUnconfidence = ((AgeConfidence) prop).getDBint();
                break;
            case PROP_CONF:
                confidence = (Boolean) prop;
                break;
            // Turning abbreviations off forces event names on. Turning them on leaves the name
            // flag as it was.
            case PROP_ABR:
                abrs = (Boolean) prop;
                if (!abrs) {
                    eventNames = true;
                }
                break;
            case PROP_CATS:
                filter_cat = prop != null ? ((Category[]) prop).clone() : null;
                break;
            // The stored flag can be false only while abbreviations are on; with abbreviations off
            // it is forced back to true.
            case PROP_EVENTNAME:
                eventNames = (Boolean) prop;
                if (!abrs) {
                    eventNames = true;
                }
                break;
            case PROP_TOPS:
                showTops = (Boolean) prop;
                break;
            case PROP_BASES:
                showBases = (Boolean) prop;
                break;
            case PROP_SINGLES:
                showSingles = (Boolean) prop;
                break;
            default:
                assert (false);
        }
        return true;
    }

    @Override
    public String getPropertiesString() {
        String s = getPrefs();
        String[] p = new String[14];
        String discString = "";
        if (discs != null) {
            for (Discipline d : discs) {
                if (!discString.isEmpty()) {
                    discString += ",";
                }
                // A null entry in the set is written as the text "null", so the no-discipline
                // choice is kept in the saved string.
                if (d != null) {
                    discString += d.getChar();
                } else {
                    discString += "null";
                }
            }
        }
        p[0] = "" + discString;
        p[1] = "" + (filter ? 1 : 0);
        p[2] = "" + fontSize.name();
        p[3] = "" + (confidence ? 1 : 0);
        p[4] = "" + maxUnconfidence;
        p[5] = "" + (abrs ? 1 : 0);
        p[6] = "" + minUnconfidence;
        p[7] = "" + (cmpStdExclude ? 1 : 0);
        p[8] = "" + (eventNames ? 1 : 0);
        p[9] = "" + (showCmpStdAge ? 1 : 0);
        String catString = "";
        if (filter_cat != null) {
            for (Category cat : filter_cat) {
                if (!catString.isEmpty()) {
                    catString += ",";
                }
                catString += cat.getMnem();
            }
        }
        p[10] = catString;
        p[11] = "" + (showTops ? 1 : 0);
        p[12] = "" + (showBases ? 1 : 0);
        p[13] = "" + (showSingles ? 1 : 0);
        for (String str : p) {
            s += str + "|";
        }
        return s;
    }

    /**
     * The standard row is the only one that can return early, for EVENT panels. For other panel
     * types it falls through into the discipline case and reaches the same final true. Every other
     * row rejects null.
     */
    @Override
    public boolean allowNull(int nProp) {
        switch (nProp) {
            case PROP_STD:
                if (getPanelType() == PanelType.EVENT) {
                    return true;
                }
            case PROP_DISC:
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 29 * hash + (this.std != null ? this.std.hashCode() : 0);
        hash = 29 * hash + Float.floatToIntBits(this.panelWidth);
        hash = 29 * hash + (this.singleColumn ? 1 : 0);
        hash = 29 * hash + (this.showDepths ? 1 : 0);
        hash = 29 * hash + (this.showType ? 1 : 0);
        hash = 29 * hash + (this.useColours ? 1 : 0);
        hash = 29 * hash + (this.col_M != null ? this.col_M.hashCode() : 0);
        hash = 29 * hash + (this.col_N != null ? this.col_N.hashCode() : 0);
        hash = 29 * hash + (this.col_P != null ? this.col_P.hashCode() : 0);
        hash = 29 * hash + (this.col_A != null ? this.col_A.hashCode() : 0);
        hash = 29 * hash + (this.col_null != null ? this.col_null.hashCode() : 0);
        hash = 29 * hash + (this.discs != null ? this.discs.hashCode() : 0);
        hash = 29 * hash + (this.filter ? 1 : 0);
        hash = 29 * hash + (this.confidence ? 1 : 0);
        hash = 29 * hash + (this.abrs ? 1 : 0);
        hash = 29 * hash + this.maxUnconfidence;
        hash = 29 * hash + this.minUnconfidence;
        hash = 29 * hash + this.fontSize.hashCode();
        hash = 29 * hash + (this.cmpStdExclude ? 1 : 0);
        hash = 29 * hash + (this.eventNames ? 1 : 0);
        hash = 29 * hash + (this.showCmpStdAge ? 1 : 0);
        hash = 29 * hash + (this.filter_cat != null ? this.filter_cat.hashCode() : 0);
        hash = 29 * hash + (this.showTops ? 1 : 0);
        hash = 29 * hash + (this.showBases ? 1 : 0);
        hash = 29 * hash + (this.showSingles ? 1 : 0);
        return hash;
    }

    /**
     * Counts two property sets as similar when every row matches except that widths may differ by
     * up to 3, so 70 and 73 match but 70 and 73.5 do not. The four discipline colours are ignored,
     * though the no-discipline colour is still compared. Rows are compared with
     * Objects.deepEquals, so category arrays match element by element.
     */
    @Override
    public boolean isSimilarTo(PanelProperties comp) {
        if (!(comp instanceof PanelEventsProperties)) {
            return false;
        }
        if (this.equals(comp)) {
            return true;
        }
        PanelEventsProperties rhs = (PanelEventsProperties) comp;
        for (int i = 0; i < getnProps(); i++) {
            Object iProp1 = getProperty(i);
            Object iProp2 = rhs.getProperty(i);
            switch (i) {
                case PROP_WIDTH:
                    // Compares the float fields directly rather than the truncated ints from
                    // getProperty, so fractional widths count.
                    if (Math.abs(this.panelWidth - rhs.panelWidth) > 3f) {
                        return false;
                    }
                    break;
                case PROP_COL_M:
                case PROP_COL_N:
                case PROP_COL_P:
                case PROP_COL_A:
                    break;
                default:
                    if (!Objects.deepEquals(iProp1, iProp2)) {
                        return false;
                    }
            }
        }
        return true;
    }

    public boolean singleColumn() {
        return singleColumn;
    }

    public boolean showType() {
        return showType;
    }

    public boolean showDepths() {
        return showDepths;
    }

    public boolean showCmpStdAge() {
        return showCmpStdAge;
    }

    public float panelWidth() {
        return panelWidth;
    }

    public boolean useColours() {
        return useColours;
    }

    public boolean filter() {
        return filter;
    }

    public boolean showTops() {
        return showTops;
    }

    public boolean showBases() {
        return showBases;
    }

    public boolean showSingles() {
        return showSingles;
    }

    public CompositeStandard getCmpStd() {
        return std;
    }

    public boolean cmpStdExclude() {
        return cmpStdExclude;
    }

    @Override
    public int getCmpStdID() {
        if (std != null) {
            return std.getStdID();
        }
        return super.getCmpStdID();
    }
}
