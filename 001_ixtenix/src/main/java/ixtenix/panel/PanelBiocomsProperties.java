/*
 * Holds the settings of a biocoms panel: its width, flags for drawing samples, analyst names and
 * occurrence comments, analyst and discipline filters, a colour per discipline, the
 * alternate-colour flag and the font size. Editors reach each setting by an index from 0 to 13
 * through getProperty, setProperty and getPropertyClass, in the order of propNames.
 * getPropertiesString writes the settings as pipe-separated fields, and the (String, Collection)
 * constructor reads them back; those field positions differ from the property indices. A null
 * analyst list or discipline set means no filter.
 */
package ixtenix.panel;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import ixtenix.core.ChartProperties;

import model2_1.Userdef;
import model2_1.api.Discipline;

import util.ColourUtils;

/**
 * Panel displays samples (to show extents of the lines draw)
 * and a line for each comm (from top to base).
 * Optionally, the analyst's name is drawn above the lines (and Above the point at the rhs of the
 * line should they match).
 * Lines are draw in colour (if selected) if analyst is in colour list.
 * Lines may also be drawn with an 'alternate' colour (grey).
 * ----
 * If analyst list is null, display all analystData
 * If empty just draw lines
 */
class PanelBiocomsProperties extends PanelProperties {

    /**
     * Names are indexed by the PROP_ constants below; getnProps returns the array length, 14,
     * which bounds the loops in copy and isSimilarTo.
     */
    private static final String[] propNames =
            new String[]{
        "Panel width",
        "Show sample",
        "Show analyst", "Analyst colours",
        "Analysts",
        "Disciplines", "Use colours",
        Discipline.MICRO.getAbr(false) + " colour",
        Discipline.NANNO.getAbr(false) + " colour",
        Discipline.PALY.getAbr(false) + " colour",
        Discipline.MACRO.getAbr(false) + " colour",
        "Alternate colours",
        "Font size",
        "Occurrence comments",};
    /**
     * drawn width of pane
     */
    public static final int PROP_WIDTH = 0;
    public static final int PROP_DRAW_SAMPLES = 1;
    public static final int PROP_DRAW_ANALYSTS = 2;
    public static final int PROP_ANALY_COLOUR = 3;
    public static final int PROP_ANALYSTS = 4;
    public static final int PROP_DISCS = 5;
    public static final int PROP_COLOURS = 6;
    public static final int PROP_COL_M = 7;
    public static final int PROP_COL_N = 8;
    public static final int PROP_COL_P = 9;
    public static final int PROP_COL_A = 10;
    public static final int PROP_ALTCOLOURS = 11;
    public static final int PROP_FONTSIZE = 12;
    public static final int PROP_OCC_COMMENTS = 13;
    /**
     * width of panel
     */
	float panelWidth = 70;
    /**
     * show samples
     */
    boolean drawSamples = true;
    /**
     * draw analyst name on top
     */
    boolean drawAnalyst = true;
    /**
     * use specified colour if analyst matches
     */
    private boolean useAnalystColours = true;
    /**
     * analysts to draw
     */
    private List<String> analysts = null;
    /**
     * disciplines to draw
     */
    private Set<Discipline> discs = null;
    /**
     * use grey for unmatched analysts
     */
    private boolean useAltColour = true;
    /**
     * Written to the properties string by enum name and read back with valueOf.
     */
    private ChartProperties.FontSize fontSize = ChartProperties.FontSize.SMALL;
    /**
     * Alternate colour - default to grey
     */
    private static final Color altColour = new Color(110, 110, 110);
    /**
     * Exposed as property 6 but stored as field 7 of the properties string.
     */
    boolean useColours = false;
    /**
     * Both constructors give every Discipline an entry, so hashCode and getPropertiesString can
     * read every key without a null check.
     */
    EnumMap<Discipline, Color> colours = new EnumMap<>(Discipline.class);
	/**
     * Draw small black line under sample to indicate presence of occurrence comment
     */
    boolean occComments;

    /**
     * Every discipline starts with its own getColour(), and analysts and discs start as null, so
     * nothing is filtered.
     */
    PanelBiocomsProperties() {
        super(PanelType.BIOCOMS);
        //default colours
        for (Discipline disc : Discipline.values()) {
            colours.put(disc, disc.getColour());
        }
        occComments = false;
    }

    /**
     * Builds a default instance and overwrites it field by field through copy(PanelProperties).
     */
    public static PanelBiocomsProperties createCopy(PanelBiocomsProperties rhs) {
        PanelBiocomsProperties p = new PanelBiocomsProperties();
        p.copy(rhs);
        return p;
    }

    /**
     * A null or empty analyst collection leaves analysts null, meaning every analyst is shown; a
     * non-empty one is copied in the given order, unsorted.
     */
    PanelBiocomsProperties(String prop, Collection<String> analysts) {
        super(PanelType.BIOCOMS);
        //default colours
        for (Discipline disc : Discipline.values()) {
            colours.put(disc, disc.getColour());
        }
        this.occComments = false;
        if (analysts != null && !analysts.isEmpty()) {
            this.analysts = new LinkedList<>(analysts);
        }
        //        import props
        if (prop == null) {
            return;
        }
        // String.split drops trailing empty strings, so the closing "|" adds no field; a shorter
        // string leaves the later settings at their defaults.
        String s[] = prop.split("\\|");
        // field positions follow the layout written by getPropertiesString()
        for (int i = 0; i < s.length; i++) {
            switch (i) {
                case 0:
                    // Routed through setPanelWidth, so a stored width of 10 or less is ignored and
                    // the default 70 stays.
                    setPanelWidth(Float.parseFloat(s[i]));
                    break;
                case 1:
                    // A flag field that is not an integer makes Integer.parseInt throw
                    // NumberFormatException out of the constructor.
                    this.drawSamples = Integer.parseInt(s[i]) == 1;
                    break;
                case 2:
                    this.drawAnalyst = Integer.parseInt(s[i]) == 1;
                    break;
                case 3:
                    this.useAnalystColours = Integer.parseInt(s[i]) == 1;
                    break;
                case 4:
                    this.useAltColour = Integer.parseInt(s[i]) == 1;
                    break;
                case 5:
                    try {
                        this.fontSize = ChartProperties.FontSize.valueOf(s[i]);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        this.fontSize = ChartProperties.FontSize.SMALL;
                    }
                    break;
				case 6:
					// An empty field, as written when discs is null, leaves discs null so every
					// discipline is drawn.
					if (!s[i].isEmpty()) {
						String[] discStrings = s[i].split("\\,");
						discs = new HashSet<>();
						for (String ds : discStrings) {
							discs.add(Discipline.getDisc(ds));
						}
					}
					break;
                case 7:
                    this.useColours = Integer.parseInt(s[i]) == 1;
                    break;
                case 12:
                    this.occComments = Integer.parseInt(s[i]) == 1;
                    break;
                // Fields 8 to 11 hold a discipline character followed by a colour string; the
                // first character picks the discipline and the rest goes to ColourUtils.
                default:
                    //discipline colours
                    Discipline disc = Discipline.getDisc(s[i].charAt(0));
					// An unknown discipline character skips the field and keeps that discipline's
					// default colour.
					if (disc == null) {
						break;
					}
                    colours.put(disc, ColourUtils.getColour(s[i].substring(1)));
                    break;
            }
        }
    }

    /**
     * Null discs means no filter, so every discipline is used.
     */
    public boolean useDisc(Discipline discID) {
        if (this.getDiscs() == null) {
            return true;
        }
        return this.getDiscs().contains(discID);
    }

    /**
     * Matches by exact string against the stored analyst abbreviations.
     */
    public boolean useAnalyst(String analyst) {
        if (this.getAnalysts() == null) {
            return true;
        }
        return this.getAnalysts().contains(analyst);
    }

    @Override
    public int getnProps() {
        return propNames.length;
    }

    @Override
    public String getPropertyName(int nProp) {
        return PanelBiocomsProperties.propNames[nProp];
    }

    @Override
    public Object getProperty(int nProp) {
        switch (nProp) {
            case PROP_WIDTH:
                // The float width is truncated, so 70.6 reads back as 70.
                return (int) getPanelWidth();
            case PROP_DRAW_SAMPLES:
                return drawSamples();
            case PROP_DRAW_ANALYSTS:
                return drawAnalyst();
            case PROP_ANALY_COLOUR:
                return useAnalystColours();
            case PROP_ANALYSTS:
                return getAnalysts();
            case PROP_DISCS:
                return getDiscs();
            case PROP_COLOURS:
                return this.useColours;
            case PROP_COL_M:
            case PROP_COL_N:
            case PROP_COL_P:
            case PROP_COL_A:
                // getColDisc maps indices 7 to 10 to MICRO, NANNO, PALY and MACRO.
                return this.colours.get(getColDisc(nProp));
            case PROP_ALTCOLOURS:
                return useAltColour();
            case PROP_FONTSIZE:
                return getFontSize();
            case PROP_OCC_COMMENTS:
                return occComments;
            default:
                throw new IllegalArgumentException("No property at: " + nProp);
        }
    }

    @Override
    public Class<?> getPropertyClass(int nProp) {
        switch (nProp) {
            case PROP_WIDTH:
                return Integer.class;
            case PROP_DRAW_SAMPLES:
            case PROP_DRAW_ANALYSTS:
            case PROP_ANALY_COLOUR:
            case PROP_COLOURS:
            case PROP_OCC_COMMENTS:
            case PROP_ALTCOLOURS:
                return Boolean.class;
            case PROP_ANALYSTS:
                return Userdef[].class;
            case PROP_DISCS:
                return Discipline[].class;
            case PROP_COL_M:
            case PROP_COL_N:
            case PROP_COL_P:
            case PROP_COL_A:
                return Color.class;
            case PROP_FONTSIZE:
                return ChartProperties.FontSize.class;
            default:
                throw new IllegalArgumentException("No property at: " + nProp);
        }
    }

    /**
     * Returns false when the value was already set or a width change was rejected; otherwise
     * applies the value and returns true.
     */
    @Override
    public boolean setProperty(int nProp, Object prop) {
        // When both values are null, or both are non-null and equal, nothing changes; when exactly
        // one of them is null, the switch runs.
        if (!(getProperty(nProp) == null ^ prop == null)) {
            if (getProperty(nProp) == null || getProperty(nProp).equals(prop)) {
                return false;
            }
        } //quick filter
        switch (nProp) {
            case PROP_WIDTH:
                if (prop instanceof Float) {
                    return setPanelWidth((Float) prop);
                } else {
                    // copy passes the Integer from getProperty, so Integer 80 becomes "80" and
                    // then 80.0f.
                    return setPanelWidth(Float.parseFloat(prop.toString()));
                }
            case PROP_DRAW_SAMPLES:
                drawSamples = (Boolean) prop;
                break;
            case PROP_DRAW_ANALYSTS:
                drawAnalyst = (Boolean) prop;
                break;
            case PROP_ANALY_COLOUR:
                useAnalystColours = (Boolean) prop;
                break;
            case PROP_ANALYSTS:
                // Only Userdef elements count and their abbreviations are stored, sorted; a
                // collection of plain strings therefore ends up as null.
                if (prop instanceof Collection) {
                    analysts = new LinkedList<>();
                    for (Object o : (Collection) prop) {
                        if (o instanceof Userdef) {
                            analysts.add(((Userdef) o).getAbr());
                        }
                    }
                    Collections.sort(analysts);
                    if (analysts.isEmpty()) {
                        analysts = null;
                    }
                } else {
                    this.analysts = null;
                }
                break;
            case PROP_DISCS:
                if (prop instanceof Set) {
                    discs = new HashSet<>((Set) prop);
					// An empty set and a set holding every discipline both become null, which
					// useDisc treats as no filter.
					if (discs.isEmpty() || discs.size() == Discipline.values().length) {
                        discs = null;
                    }
                } else {
                    discs = null;
                }
                break;
            case PROP_COLOURS:
                this.useColours = (Boolean) prop;
                break;
            case PROP_COL_M:
            case PROP_COL_N:
            case PROP_COL_P:
            case PROP_COL_A:
                this.colours.put(getColDisc(nProp), (Color) prop);
                break;
            case PROP_ALTCOLOURS:
                this.useAltColour = (Boolean) prop;
                break;
            case PROP_FONTSIZE:
                fontSize = (ChartProperties.FontSize) prop;
                break;
            case PROP_OCC_COMMENTS:
                occComments = (Boolean) prop;
                break;
            default:
                throw new IllegalArgumentException("No property at: " + nProp);
        }
        return true;
    }

    /**
     * Mixes every field, including each discipline's colour, with multiplier 67.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 67 * hash + Float.floatToIntBits(this.panelWidth);
        hash = 67 * hash + (this.drawSamples ? 1 : 0);
        hash = 67 * hash + (this.drawAnalyst ? 1 : 0);
        hash = 67 * hash + (this.useAnalystColours ? 1 : 0);
        hash = 67 * hash + (this.analysts != null ? this.analysts.hashCode() : 0);
        hash = 67 * hash + (this.discs != null ? this.discs.hashCode() : 0);
        hash = 67 * hash + (this.useAltColour ? 1 : 0);
        hash = 67 * hash + (this.fontSize != null ? this.fontSize.hashCode() : 0);
        hash = 67 * hash + (this.useColours ? 1 : 0);
        hash = 67 * hash + (this.occComments ? 1 : 0);
        for (Discipline disc : Discipline.values()) {
            hash = 67 * hash + this.colours.get(disc).hashCode();
        }
        return hash;
    }

    /**
     * Looser than equals: widths may differ by up to 3 and discipline colours are ignored; every
     * other property must match by Objects.equals.
     */
    @Override
    public boolean isSimilarTo(PanelProperties comp) {
        if (!(comp instanceof PanelBiocomsProperties)) {
            return false;
        }
        if (equals(comp)) {
            return true;
        }
        PanelBiocomsProperties rhs = (PanelBiocomsProperties) comp;
        //test individual properties
        for (int i = 0; i < getnProps(); i++) {
            Object iProp1 = getProperty(i);
            Object iProp2 = rhs.getProperty(i);
            switch (i) {
                case PROP_WIDTH:
					// Compares the float fields, so 70 and 73 are similar but 70 and 73.5 are not.
					if (Math.abs(this.panelWidth - rhs.panelWidth) > 3) {
                        return false;
                    }
                    break;
                case PROP_COL_M:
                case PROP_COL_N:
                case PROP_COL_P:
                case PROP_COL_A:
                    //ignore colours
                    break;
                default:
                    if (!Objects.equals(iProp1, iProp2)) {
                        return false;
                    }
                    break;
            }
        }
        return true;
    }

    @Override
    public PanelProperties copy() {
        return createCopy(this);
    }

    /**
     * Produces 13 fields, each followed by "|", for example "70.0|1|1|1|1|SMALL||0|" then four
     * colour fields and "0|" for occurrence comments; the constructor parses this layout.
     */
    @Override
    public String getPropertiesString() {
        String props[] = new String[13];
        props[0] = "" + getPanelWidth();
        props[1] = "" + (drawSamples() ? 1 : 0);
        props[2] = "" + (drawAnalyst() ? 1 : 0);
        props[3] = "" + (useAnalystColours() ? 1 : 0);
        props[4] = "" + (useAltColour() ? 1 : 0);
        props[5] = "" + getFontSize().name();
        String disc = "";
        if (this.getDiscs() != null) {
            for (Discipline d : getDiscs()) {
                if (!disc.isEmpty()) {
                    disc += ",";
                }
                // Discipline characters are joined with commas, which the constructor splits apart
                // again.
                disc += d.getChar();
            }
        }
        props[6] = disc;
        props[7] = "" + (this.useColours ? 1 : 0);
        // Colour fields fill slots 8 onward, one per Discipline value in enum order.
        int i = 8;
        for (Discipline d : Discipline.values()) {
            props[i++] = d.getChar() + ColourUtils.getColourString(this.colours.get(d));
        }
        props[12] = "" + (occComments ? 1 : 0);
        String string = "";
        for (String prop : props) {
            string += prop + "|";
        }
        return string;
    }

    /**
     * Walks every property index; analysts, discs and colours are copied directly, and the rest go
     * through setProperty.
     */
    @Override
    public void copy(PanelProperties pp) {
        if (!(pp instanceof PanelBiocomsProperties)) {
            throw new IllegalArgumentException("PanelBiocomsProperties cannot copy " + pp);
        }
        PanelBiocomsProperties rhs = (PanelBiocomsProperties) pp;
        for (int i = 0; i < getnProps(); i++) {
            switch (i) {
                case PROP_ANALYSTS:
					// Assigned directly because setProperty keeps only Userdef elements and would
					// turn a list of abbreviation strings into null.
					this.analysts = rhs.getAnalysts() != null ? new LinkedList<>(rhs.getAnalysts()) : null;
                    break;
                case PROP_DISCS:
					this.discs = rhs.getDiscs() != null ? new HashSet<>(rhs.getDiscs()) : null;
                    break;
                case PROP_COL_M:
                case PROP_COL_N:
                case PROP_COL_P:
                case PROP_COL_A:
                    this.colours.put(getColDisc(i), rhs.colours.get(getColDisc(i)));
                    break;
                default:
                    // The width passes through setPanelWidth, so a source width within one integer
                    // unit of this one, or of 10 or less, leaves this width unchanged.
                    setProperty(i, rhs.getProperty(i));
                    break;
            }
        }
    }

    /**
     * Only indices 7 to 10 are valid here.
     */
    private Discipline getColDisc(int prop) {
        switch (prop) {
            case PROP_COL_M:
                return Discipline.MICRO;
            case PROP_COL_N:
                return Discipline.NANNO;
            case PROP_COL_P:
                return Discipline.PALY;
            case PROP_COL_A:
                return Discipline.MACRO;
        }
        // Any other index trips the assertion when assertions are enabled; otherwise MACRO is
        // returned.
        assert (false);
        return Discipline.MACRO;
    }

    /**
     * An empty list is replaced by null before it is returned, so callers see null for no analyst
     * filter.
     */
    @Override
    public List<String> getAnalystList() {
        if (this.analysts != null && this.analysts.isEmpty()) {
            this.analysts = null;
        }
        return this.analysts;
    }

    public float getPanelWidth() {
        return panelWidth;
    }

    /**
     * Accepts only widths above 10 whose integer part differs from the current one by more than 1:
     * from 70, 71.9 is rejected and 72 is accepted.
     */
    private boolean setPanelWidth(float panelWidth) {
        if (panelWidth > 10 && Math.abs((int) this.panelWidth - (int) panelWidth) > 1) {
            this.panelWidth = panelWidth;
            return true;
        }
        return false;
    }

    /**
     * Shared by all instances: the fixed grey (110, 110, 110).
     */
    public static Color getAltColour() {
        return altColour;
    }

    public boolean drawSamples() {
        return drawSamples;
    }

    public boolean drawAnalyst() {
        return drawAnalyst;
    }

    public boolean useAnalystColours() {
        return useAnalystColours;
    }

    public List<String> getAnalysts() {
        return analysts;
    }

    public Set<Discipline> getDiscs() {
        return discs;
    }

    public boolean useAltColour() {
        return useAltColour;
    }

    public ChartProperties.FontSize getFontSize() {
        return fontSize;
    }

    /**
     * Fills only the first six slots, in the same order and format as getPropertiesString.
     */
    @Override
    public String getPrefs() {
        String string = new String();
        String props[] = new String[11];
        props[0] = "" + getPanelWidth();
        props[1] = "" + (drawSamples() ? 1 : 0);
        props[2] = "" + (drawAnalyst() ? 1 : 0);
        props[3] = "" + (useAnalystColours() ? 1 : 0);
        props[4] = "" + (useAltColour() ? 1 : 0);
        props[5] = "" + getFontSize().name();
        for (String prop : props) {
            string += prop + "|";
        }
        return string;
    }
}
