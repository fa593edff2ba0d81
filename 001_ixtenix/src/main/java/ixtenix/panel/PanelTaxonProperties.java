/*
 * Holds the data-filter, grouping, plotting and header settings of a taxon occurrence panel and
 * serves them to a property editor as a numbered table of rows, keyed by the PROP_* constants. The
 * string constructor decodes a pipe-delimited record field by field, and getPropertiesString
 * writes the same field positions back out. setProperty changes one row at a time and also adjusts
 * any settings that conflict with the new value. verify reconciles the whole combination against a
 * well, either throwing or correcting. horzScale is derived from maxWidth and cutoff, so every
 * path that changes either of those calls setScale afterwards.
 */
package ixtenix.panel;

import java.awt.Color;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.JSlider;

import ixtenix.core.Chart;

import model2_1.AnalystHeader;
import model2_1.CompositeStandard;
import model2_1.IGDScheme;
import model2_1.SBdb;
import model2_1.TaxonOcc;
import model2_1.TxGroup;
import model2_1.Well;
import model2_1.api.Discipline;

import util.ColourUtils;
import util.SB;
import util.SBException;

public class PanelTaxonProperties extends PanelTaxonPropertiesBase {

    /**
     * Each grouping carries its display adjective, which toString also returns, a flag for whether
     * the grouping has colours, and a fixed set of curve names. The curve names are null for
     * species, categories, groups, genera and sub-types, so for those groupings the names are not
     * fixed here.
     */
    public enum Group {
        SPEC ("species", false, null),
        CAT ("categories", true, null),
        GROUP ("groups", true, null),
        GENUS ("genera", false, null),
        SITU ("situation", true, new String[] {"In-situ", "Rw"}),
        SUBTYPE ("sub-type", false, null),
        CONF ("confidence", true, new String[] {"Confident", "Questionable"}),
        CV ("caving", true, new String[] {"Not Caved", "Caved"}),
        TOTAL ("panel total", false, new String[] {"Total count"});

        private final String trackAdj;
        private final boolean hasColours;
        private final String[] curveNames;
        private Group (String trackAdj, boolean hasColours, String[] curveNames) {
            this.trackAdj = trackAdj;
            this.hasColours = hasColours;
            this.curveNames = curveNames;
        }
        String getTrackAdj() {return trackAdj;}
        boolean hasColours() {return hasColours;}
        @Override
        public String toString() {return trackAdj;}
        String[] getCurveNames() {return curveNames;}
    }

    /**
     * Species grouping is the default. showRow shows the header category, code, author,
     * highlight-group and occurrence-comment rows only while the grouping is SPEC, and diversity
     * calculations are refused or reset for it.
     */
    Group group = Group.SPEC;

    /**
     * groupNames gives fixed labels for each sub-group. NONE has a single label and SUBTYPE has
     * null, so a caller cannot assume the array exists.
     */
    public enum SubGroup {
        NONE("none", new String[] {"No subgroups"}),
        SITU("situation", new String[] {"In-Situ", "Reworked"}),
        CONF ("confidence", new String[] {"Confident", "Questionable"}),
        CMF("size fraction", new String[] {"Coarse", "Medium", "Fine"}),
        SUBTYPE ("sub-type", null);

        String[] groupNames;
        String descr;
        private SubGroup(String descr, String[] groupNames) {
            this.descr = descr;
            this.groupNames = groupNames;
        }
        String[] getGroupNames() {return groupNames;}
        @Override
        public String toString() {return descr;}
    }

    /**
     * Forced back to NONE by a semi-quantitative abundance style, by richness or diversity
     * calculations, and by verify whenever doCorrections is set.
     */
    SubGroup subgroup = SubGroup.NONE;

    /**
     * MULTI stacks curves in one track. Both setProperty and verify move the panel off MULTI when
     * it conflicts with centring, number plots or a Shannon calculation.
     */
    public enum Track {SINGLE ("individual columns"), MULTI ("stacked curves");
        String name;
        private Track (String name) {
            this.name = name;
        }
        @Override
        public String toString() {return name;}
    }

    Track track_style = Track.SINGLE;

    /**
     * isRelative is set for both relative styles: it switches the cutoff label to "%" and caps the
     * cutoff at 100. isDiversity is set for SHANNON, FISHER and COSINETHETA, and these fall back
     * to ABS when the panel groups by species or stacks tracks.
     */
    public enum Calc {
        ABS ("absolute", false, false), RELATIVE ("relative (inner)", true, false),
        RICHNESS ("species richness", false, false),
        SHANNON ("Shannon diversity", false, true),
        FISHER ("Fisher's alpha diversity", false, true),
        RELATIVE_OUTER ("relative (outer)", true, false),
        COSINETHETA("cosine theta similarity", false, true);

        String name;
        final boolean isRelative;
        final boolean isDiversity;
        private Calc (String name, boolean isRelative, boolean isDiversity) {
            this.name = name;
            this.isRelative = isRelative;
            this.isDiversity = isDiversity;
        }
        @Override
        public String toString() {return name;}
    }

    Calc calc_style = Calc.ABS;

    /**
     * SORTAGE is reset to SORTDOWNHOLE when the grouping leaves SPEC or when a relative
     * calculation is chosen.
     */
    Sort sortType = Sort.SORTDOWNHOLE;

    /**
     * getIntegerEquivalent exposes the number given to each constant. SORTALPHA and SORTALPHASPEC
     * share 3, and SORTAGE and SORTCUSTOM share -1, so the number alone cannot tell those pairs
     * apart.
     */
    public enum Sort {
        SORTDOWNHOLE ("first downhole occurrence", 0),
        SORTUPHOLE ("first uphole occurrence", 1),
        SORTALPHA ("alphabetical", 3),
        SORTALPHASPEC ("alphabetical (species)", 3),
        SORTAGE ("event age", -1),
        SORTCUSTOM ("custom order", -1);

        private final String name;
        private final int integerEquivalent;
        private Sort (String name, int integerEquivalent) {
            this.name = name;
            this.integerEquivalent = integerEquivalent;
        }
        @Override
        public String toString(){return name;}
        public int getIntegerEquivalent() {return integerEquivalent;}
    }

    /**
     * NUMBERS forces abundance labels on and a single track. CURVE, SAWTOOTH and STICKNDOT turn
     * off suite colouring in verify, and getPrefs writes CURVE out as the sawtooth label.
     */
    public enum Plot {
        HIST ("histogram"),
        SAWTOOTH ("sawtooth"),
        NUMBERS ("numbers/labels only"),
        CURVE ("curve"),
        STICKNDOT("sawtooth, stick and dot");
        String name;
        private Plot (String name) {this.name = name;}
        @Override
        public String toString() {return name;}
    }

    /**
     * CENTRE is forced for presence/absence and semi-quantitative abundance. It is replaced by
     * LEFT when switching to stacked tracks, to curves, or back to a quantitative style, and
     * getPrefs writes it as LEFT.
     */
    public enum Justify {
        LEFT ("left"),
        RIGHT ("right"),
        CENTRE ("centre");
        String name;
        private Justify (String name) {this.name = name;}
        @Override
        public String toString() {return name;}
    }

    Plot plot_style = Plot.HIST;
    Justify justify = Justify.LEFT;
    boolean stratRange = false;
    boolean sawtoothEnhanced = false;
    /**
     * Stored in tenths: getProperty divides by 10 for the slider, and setSawtoothEnhancement
     * multiplies by 10, so the default of 5 appears as 0.5.
     */
    int sawtoothEnhancement = 5;
    /**
     * Default histogram height, restored whenever a semi-quantitative abundance style is chosen.
     * setProperty only accepts heights from HIST_HEIGHT_MIN to HIST_HEIGHT_MAX inclusive.
     */
    public static final float HIST_HEIGHT = 2.5f;
    static final float HIST_HEIGHT_MAX = 8f;
    static final float HIST_HEIGHT_MIN = .25f;
    float hist_height = HIST_HEIGHT;
    boolean histHeightSampleRange = false;
    
    boolean onlyIncludeTaxaLinkedToEvents = false;
    
    boolean highlightMarkers = false;

    /**
     * setSemiQuant is true for SEMIQ and PA. A true value makes setProperty reset grouping and
     * style rows, and makes verify reject sub-groups.
     */
    public enum Abundance {
        Q("quantitative", false),
        SEMIQ("semi-quantitative", true),
        MIX("quant/semi-quant", false),
        PA("presence/absence", true);
        private final String description;
        private final boolean setSemiQuant;
        Abundance(String description, boolean setSemiQuant) {
            this.description = description; 
            this.setSemiQuant = setSemiQuant;
        }
        @Override
        public String toString() {return description;}
        public boolean setSemiQuant() {return setSemiQuant;}
    }

    Abundance abn_style = Abundance.MIX;

    boolean showImages = true;
    boolean filterMkrImages = true;
    /**
     * Kept as a float but exposed as an Integer row: getProperty truncates it, and setProperty
     * clamps new values to 20–150 and ignores changes under 1.
     */
    float imageWidth = 35;
    float imagePadding = 6;

    /**
     * The scale limit that maps onto maxWidth. With the defaults, horzScale = 40 / 100 = 0.4.
     * Changing cutoff or maxWidth without calling setScale leaves horzScale stale.
     */
    float cutoff = 100;
    float maxWidth = 40f;
    float horzScale = maxWidth/cutoff;
    /**
     * Not part of horzScale, so changing it never needs setScale. setProperty keeps it at 3 or
     * above.
     */
    float minWidth = 4f;
    /**
     * setProperty accepts only 20 to 200 inclusive, after the value passes through SB.round with
     * 1.
     */
    float sawtoothCutoff = 20f;
    boolean showFlags = true;
    boolean showOccComments = false;
    int occCommentsMaxLength = 10;
    boolean showAbundance = true;
    Color colour = Color.RED;
    boolean inheritFilterColour = true;
    boolean colourSuites = false;
    boolean colourLabels = false;
    boolean grid = true;
    boolean clearEmptyTracks = true;
    boolean hdr_cat = true;
    boolean hdr_alphacodes = false;
    boolean hdr_author = false;
    boolean hdr_italics = true;
    /**
     * Persisted only as a 1/0 flag. The string constructor binds the standard passed to it when
     * the flag is 1, so the record itself never names which standard.
     */
    CompositeStandard cmpStd;
    /**
     * Not written by getPropertiesString or getPrefs, so after a round trip through the string it
     * starts as null. While it is null, showRow hides the scheme-abbreviation row.
     */
    IGDScheme hdrScheme;
    boolean schAbrs = true;
    /**
     * Also absent from the property string. The highlight-colour row is shown only while this is
     * non-null and the grouping is SPEC.
     */
    TxGroup highlightGroup;
    Color highlightColour = Color.RED;
    boolean hdr_key = true;
    boolean drawEvents = false;

    /**
     * Section indices passed as the second argument of InvalidTaxonFieldException by verify,
     * pointing to where the offending setting lives.
     */
    static final int TAB_DATA = 0;
    static final int TAB_ABN = 1;
    static final int TAB_GROUP = 2;
    static final int TAB_STYLE = 3;
    static final int TAB_OPTIONS = 4;
    static final int TAB_HDR = 5;

    /**
     * Row numbers of the property table. Each one equals the index of its label in propNames and
     * is the switch key in getProperty, setProperty, showRow and getPropertyClass. They are not
     * the field positions in the pipe-delimited record; for example PROP_ABN is 6, but abundance
     * is field 4 there.
     */
    public static final int PROP_RW = 0;
    public static final int PROP_CV = 1;
    public static final int PROP_Q = 2;
    public static final int PROP_EXCL_GRP = 3;
    public static final int PROP_SUBTYPES = 4;
    public static final int PROP_MIN_COUNT = 5;
    public static final int PROP_ABN = 6;
    public static final int PROP_SPLITS = 7;
    public static final int PROP_NORMAL = 8;
    public static final int PROP_NORMAL_WEIGHT = 9;
    public static final int PROP_GROUP = 10;
    public static final int PROP_SUBGROUP = 11;
    public static final int PROP_TRACKSTYLE = 12;
    public static final int PROP_CALCSTYLE = 13;
    public static final int PROP_CURVESTYLE = 14;
    public static final int PROP_HIST_HEIGHT = 15;
    public static final int PROP_HIST_SAMPLE_RANGE = 16;
    public static final int PROP_SAW_ENHANCED = 17;
    public static final int PROP_SAW_ENHANCEMENT = 18;
    public static final int PROP_SAWTOOTH_CUTOFF = 19;
    public static final int PROP_STRATRANGE = 20;
    public static final int PROP_JUSTIFY = 21;
    public static final int PROP_CUTOFF = 22;
    public static final int PROP_MAX_WIDTH = 23;
    public static final int PROP_MIN_WIDTH = 24;
    public static final int PROP_SORT = 25;
    public static final int PROP_COLOUR = 26;
    public static final int PROP_COLOUR_INHERIT = 27;
    public static final int PROP_COLOUR_SUITES = 28;
    public static final int PROP_LABELS = 29;
    public static final int PROP_FLAGS = 30;
    public static final int PROP_OCC_COMMENTS = 31;
    public static final int PROP_OCC_COMMENTS_MAX = 32;
    public static final int PROP_COLOUR_LABELS = 33;
    public static final int PROP_EMPTYTRACKS = 34;
    public static final int PROP_GRID = 35;
    public static final int PROP_HIGHLIGHT_MARKERS = 36;
    public static final int PROP_IMAGES = 37;
    public static final int PROP_IMAGE_MKRS = 38;
    public static final int PROP_IMAGE_WIDTH = 39;
    public static final int PROP_HDR_CAT = 40;
    public static final int PROP_HDR_ALPHACODE = 41;
    public static final int PROP_HDR_AUTHOR = 42;
    public static final int PROP_HDR_ITALICS = 43;
    public static final int PROP_HDR_GROUP = 44;
    public static final int PROP_HDR_GROUPCOLOUR = 45;
    public static final int PROP_HDR_STD = 46;
    public static final int PROP_HDR_SCHEME = 47;
    public static final int PROP_HDR_SCHABRS = 48;
    public static final int PROP_HDR_KEY = 49;
    public static final int PROP_EVENTS = 50;
    public static final int PROP_ONLY_SHOW_EVENT_LINKED_TAXA = 51;

    /**
     * 52 labels, in PROP_* order, so the row number doubles as the array index. getnProps returns
     * this length, so adding a row needs a label here at the matching index.
     */
    private static final String[] propNames = {"Situation (In-situ/Rw)",
        "Caving",
        "Identification (Positive/?)",
        "Exclude group",
        "Include sub-types",
        "Minimum count",
        "Abundance",
        "Split factors",
        "Normalise weights",
        "Normal weight (g)",
        "Group data by",
        "Sub-group data by",
        "Plot type",
        "Calculation style",
        "Curve style",
        "Histogram height",
        "Histogram height is sample top-base depth range",
        "Sawtooth enhanced",
        "by",
        "Max. Sawtooth vertical span",
        "Stratigraphic range",
        "Justify",
        "Scale limit",
        "Default column width (mm)",
        "Min column width (mm)",
        "Sorting",
        "Default colour",
        "Inherit colours",
        "Use analyst suite colours",
        "Abundance labels",
        "Flags for Rw, Cv, ? etc",
        "Occurrence comments",
        "..with length less than",
        "Colour labels and flags",
        "Hide empty columns",
        "Grid",
        "Highlight Markers",
        "Images column",
        "Markers only",
        "Column width",
        "Category",
        "Use codes",
        "Author",
        "Use Italics",
        "Highlight group",
        "Highlight group colour",
        "Age from composite",
        "Unit from scheme",
        "Scheme abbreviations",
        "Explanatory text",
        "Events",
        "Show only taxa linked to events"};

    /**
     * Row numbers paired by position with titleNames: row 0 with "Data", 7 with "Abundance", 12
     * with "Grouping", and so on. The two arrays must keep the same length and order.
     */
    private static final int[] titleRows = {0, 7, 12, 15, 26, 30, 43, 47, 57};
    private static final String[] titleNames = {"Data", "Abundance",
        "Grouping", "Style", "Horizontal scale", "Options", "Images column", "Header", "Interpretations"};

    /* Class constructors */
    @Override
        public PanelTaxonPropertiesBase createCopy() {
        // Goes through the private copy constructor, so the base-class state is copied by
        // super(rhs) and horzScale is recomputed rather than copied.
        return new PanelTaxonProperties(this);
    }

    /**
     * Field i of the record is decoded by case i. Missing trailing fields keep their defaults,
     * fields past 48 are ignored, and field 3 has no case. A malformed number throws
     * NumberFormatException, and an unknown enum name throws IllegalArgumentException from
     * valueOf. With null props nothing is parsed, and horzScale keeps its initial value of 0.4.
     */
    PanelTaxonProperties(String props, CompositeStandard std) {
        if (props != null) {
            // The pipe is escaped because split takes a regular expression. String.split drops
            // trailing empty strings, so the final "|" written by getPropertiesString adds no
            // token. The empty field 3 sits in the middle of the record, so it is kept and simply
            // matched by no case.
            String[] splits = props.split("\\|");
            for (int i = 0; i < splits.length; ++i) {
                switch (i) {
                    case 0:
                        // Tri-state decoding: 1 means no filter (null), 2 means true, and any
                        // other value means false. For example, "0|1|2" gives includeRw false,
                        // includeCv null and includeQ true.
                        int rwInt = Integer.parseInt(splits[i]);
                        includeRw = rwInt == 1 ? null : rwInt == 2;
                        break;
                    case 1:
                        int cvInt = Integer.parseInt(splits[i]);
                        includeCv = cvInt == 1 ? null : cvInt == 2;
                        break;
                    case 2:
                        int qInt = Integer.parseInt(splits[i]);
                        includeQ = qInt == 1 ? null : qInt == 2;
                        break;
                    case 4:
                        abn_style = Abundance.valueOf(splits[i]);
                        break;
                    case 5:
                        useSplits = Integer.parseInt(splits[i]) == 1;
                        break;
                    case 6:
                        normaliseWeight = Integer.parseInt(splits[i])== 1;
                        break;
                    case 7:
                        normalWeight = Float.parseFloat(splits[i]);
                        break;
                    case 8:
                        group = Group.valueOf(splits[i]);
                        break;
                    case 9:
                        subgroup = SubGroup.valueOf(splits[i]);
                        break;
                    case 10:
                        track_style = Track.valueOf(splits[i]);
                        break;
                    case 11:
                        calc_style = Calc.valueOf(splits[i]);
                        break;
                    case 12:
                        plot_style = Plot.valueOf(splits[i]);
                        break;
                    case 13:
                        sawtoothEnhanced = Integer.valueOf(splits[i]) == 1;
                        break;
                    case 14:
                        sawtoothEnhancement = Integer.valueOf(splits[i]);
                        break;
                    case 15:
                       stratRange = (Integer.valueOf(splits[i]) == 1);
                        break;
                    case 16:
                        justify = Justify.valueOf(splits[i]);
                        break;
                    case 17:
                        cutoff = Float.parseFloat(splits[i]);
                        break;
                    case 18:
                        maxWidth = Float.parseFloat(splits[i]);
                       break;
                    case 19:
                        minWidth = Float.parseFloat(splits[i]);
                        break;
                    case 20:                        
                        sortType = Sort.valueOf(splits[i]);
                        break;
                    case 21:
                        // Reads the text produced by ColourUtils.getColourString in
                        // getPropertiesString, so the two must stay in the same format.
                        colour = ColourUtils.getColour(splits[i]);
                        break;
                        case 22:
                            inheritFilterColour = Integer.parseInt(splits[i]) == 1;
                        break;
                        case 23:
                            colourSuites = Integer.parseInt(splits[i]) == 1;
                            break;
                        case 24:
                            colourLabels = Integer.parseInt(splits[i]) == 1;
                            break;
                        case 25:
                            showFlags = Integer.parseInt(splits[i]) == 1;
                            break;   //25
                        case 26:
                            showAbundance = Integer.parseInt(splits[i]) == 1;
                            break;   //26
                        case 27:
                            clearEmptyTracks = Integer.parseInt(splits[i]) == 1;
                            break;   //27
                        case 28:
                            grid = Integer.parseInt(splits[i]) == 1;
                            break;   //28
                        case 29:
                            showImages = Integer.parseInt(splits[i]) == 1;
                            break;   //29
                        case 30:
                            filterMkrImages = Integer.parseInt(splits[i]) == 1;
                            break;
                        case 31:
                            imageWidth = Float.parseFloat(splits[i]);
                            break;   //31
                        case 32:
                            hdr_cat = Integer.parseInt(splits[i]) == 1;
                            break;   //32
                        case 33:
                            hdr_author = Integer.parseInt(splits[i]) == 1;
                            break;   //33
                        case 34:
                            highlightColour = ColourUtils.getColour(splits[i]);
                            break;
                        case 35:
                            schAbrs = Integer.parseInt(splits[i]) == 1;
                            break;
                        case 36:
                            drawEvents = Integer.parseInt(splits[i]) == 1;
                            break;
                        case 37:
                            // The flag decides whether the caller's standard is kept: "1" stores
                            // std, and any other number leaves cmpStd null.
                            cmpStd = Integer.parseInt(splits[i]) == 1 ? std : null;
                            break;
                            case 38:
                            thresholdCount = Integer.parseInt(splits[i]);
                            break;
                        case 39:
                            hdr_key = Integer.parseInt(splits[i]) == 1;
                            break;
                        case 40:
                            hist_height = Float.parseFloat(splits[i]);
                            break;
                        case 41:
                            sawtoothCutoff = Float.parseFloat(splits[i]);
                            break;
                        case 42:
                            hdr_italics = Integer.parseInt(splits[i]) == 1;
                        break;
                        case 43:
                            histHeightSampleRange = Integer.parseInt(splits[i]) == 1;
                            break;
                        case 44:
                            hdr_alphacodes = Integer.parseInt(splits[i]) == 1;
                            break;
                        case 45:
                            onlyIncludeTaxaLinkedToEvents = Integer.parseInt(splits[i]) == 1;
                            break;
                        case 46:
                            showOccComments =Integer.parseInt(splits[i]) == 1;
                            break;
                        case 47:
                            occCommentsMaxLength = Integer.parseInt(splits[i]);
                            break;
                        case 48:
                            highlightMarkers= Integer.parseInt(splits[i]) == 1;
                            break;
                        default:
                            break;
                }
            }
            // Runs after the loop because horzScale needs both cutoff (field 17) and maxWidth
            // (field 18) to be parsed first.
            setScale();
        }
    }
    
    /**
     * Field-by-field copy. Object fields such as colour, cmpStd, hdrScheme and highlightGroup are
     * assigned as references, so the copy shares those instances with rhs.
     */
    private PanelTaxonProperties(PanelTaxonProperties rhs) {
    super(rhs);
    sortType = rhs.sortType;
    group = rhs.group;
    track_style = rhs.track_style;
    calc_style = rhs.calc_style;
    plot_style = rhs.plot_style;
    justify = rhs.justify;
    cutoff = rhs.cutoff;
    maxWidth = rhs.maxWidth;
    minWidth = rhs.minWidth;
    colour = rhs.colour;
    colourLabels = rhs.colourLabels;
    colourSuites = rhs.colourSuites;
    inheritFilterColour = rhs.inheritFilterColour;
    abn_style = rhs.abn_style;
    showFlags = rhs.showFlags;
    showOccComments = rhs.showOccComments;
    occCommentsMaxLength = rhs.occCommentsMaxLength;
    subgroup = rhs.subgroup;
    hdr_cat = rhs.hdr_cat;
    hdr_alphacodes = rhs.hdr_alphacodes;
    hdr_author = rhs.hdr_author;
    hdr_italics = rhs.hdr_italics;
    hdr_key = rhs.hdr_key;
    hdrScheme = rhs.hdrScheme;
    cmpStd = rhs.cmpStd;
    schAbrs = rhs.schAbrs;
    grid = rhs.grid;
    showImages = rhs.showImages;
    filterMkrImages = rhs.filterMkrImages;
    imageWidth = rhs.imageWidth;
    clearEmptyTracks = rhs.clearEmptyTracks;
    highlightColour = rhs.highlightColour;
    highlightGroup = rhs.highlightGroup;
    showAbundance = rhs.showAbundance;
    stratRange = rhs.stratRange;
    hist_height = rhs.hist_height;
    histHeightSampleRange = rhs.histHeightSampleRange;
    sawtoothEnhanced = rhs.sawtoothEnhanced;
    sawtoothEnhancement = rhs.sawtoothEnhancement;
    drawEvents = rhs.drawEvents;
    sawtoothCutoff = rhs.sawtoothCutoff;
    onlyIncludeTaxaLinkedToEvents = rhs.onlyIncludeTaxaLinkedToEvents;
    highlightMarkers = rhs.highlightMarkers;
    setScale();
}
    
    /**
     * Recomputes the horizontal scale from the current fields: maxWidth 40 and cutoff 50 give 0.8.
     */
    final void setScale() {
         horzScale = maxWidth/cutoff;
    }

    PanelTaxonProperties(SBdb sbdb, Discipline discID, LinkedList<Chart.ChartPref> props, Well well, PanelTaxonGroup parent) throws SQLException, SBException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public String getPrefs() {
    // Builds a shorter 20-field preference record. Abundance and plot style are written with
    // toString display text, while justification uses name(). CURVE is saved as the sawtooth label
    // and CENTRE as LEFT. Slot 16 is always empty.
    String string = new String();
    String[] props = new String[20];
    
    // Colours are written as comma-separated red, green and blue components, for example "255,0,0"
    // for the default red.
    props[0] = colour.getRed()+","+colour.getGreen()+","+colour.getBlue();
    props[1] =  ""+abn_style.toString();
    props[2] =  ""+(plot_style == Plot.CURVE?Plot.SAWTOOTH.toString():plot_style.toString());
    props[3] =  ""+(hdr_cat?1:0);
    props[4] =  ""+(hdr_author?1:0);
    props[5] =  ""+(grid?1:0);
    props[6] =  ""+(showImages?1:0);
    props[7] =  ""+(filterMkrImages?1:0);
    props[8] =  ""+imageWidth;
    props[9] =  ""+(clearEmptyTracks?1:0);
    props[10] =  highlightColour.getRed()+","+highlightColour.getGreen()+","+highlightColour.getBlue();
    props[11] =  ""+(colourSuites?1:0);
    props[12] =  ""+(colourLabels?1:0);
    props[13] =  ""+(showAbundance?1:0);
    props[14] =  ""+(stratRange?1:0);
    props[15] = ""+(justify == Justify.CENTRE?Justify.LEFT.name():justify.name());
    props[16] = "";
    props[17] = ""+(inheritFilterColour?1:0);
    props[18] = ""+(hdr_italics?1:0);
    props[19] = ""+(hdr_alphacodes?1:0);
    
    // Every slot, including the last, is followed by "|", so the result always ends with a pipe.
    for (String prop : props) string += prop+"|";
    return string;
    }

    /* Other methods */
    final void verify(Well well, boolean doCorrections, PanelTaxonGroup outerPanel)
            throws InvalidTaxonFieldException, SQLException, SBException {
        // Brings the settings into a consistent combination for the given well. With doCorrections
        // false, the first conflict found throws InvalidTaxonFieldException with the relevant
        // section index. With doCorrections true, conflicting values are rewritten instead. Some
        // rewrites, such as the presence/absence defaults, the track-style reset and forcing
        // abundance labels for number plots, happen either way.
        if (abn_style == Abundance.SEMIQ) {
            LinkedList<AnalystHeader> notSet = new LinkedList<AnalystHeader>();
            Set<Integer> schemeIDs = new HashSet<Integer>();
            for (AnalystHeader header : (List<AnalystHeader>) (List) well.getAnalystHeaders()) {
            }
            // The message lists each suite on its own line and adds the plural "s" when more than
            // one is missing. Correction falls back to MIX, which has setSemiQuant false, so the
            // semi-quantitative block below is then skipped.
            if (notSet.size() > 0) {
                if (!doCorrections) {
                    String msg = "All analysis suites must have an abundance scheme set to plot semi-quant data.\n";
                    msg += "Abundance scheme not set for suite"+ (notSet.size() > 1 ? "s:\n" : ":\n");
                    for (AnalystHeader ah : notSet) {msg += ah.toString()+"\n";}
                    msg += "\nSet abundance schemes or use quantitative abundance.\n";
                    throw new InvalidTaxonFieldException(msg, TAB_ABN);
                }
                else {abn_style = Abundance.MIX;}
            }
            // if not grouping by species, all schemes must be the same

            if (group != Group.SPEC && schemeIDs.size() > 1) {
                // More than one distinct scheme ID is acceptable only under species grouping.
                // Correction moves the grouping back to SPEC rather than touching the suites.
                if (!doCorrections) {
                    throw new InvalidTaxonFieldException(
                            "All analysis suites must use the same abundance scheme\nwhen grouping is not by species.", TAB_GROUP);
                }
                else {group = Group.SPEC;}
            }
        }
        // Applies to SEMIQ and PA, which cannot be sub-grouped.
        if (abn_style.setSemiQuant) {
            if (subgroup != SubGroup.NONE) {
                if (!doCorrections) {
                    throw new InvalidTaxonFieldException("Sub-grouping is not supported for "+abn_style.toString()+ " diagrams.",
                            TAB_GROUP);
                }
                else subgroup = SubGroup.NONE;
            }
        // A number plot is swapped for a histogram only when correcting. Without doCorrections it
        // passes this block unchanged.
        if (plot_style == Plot.NUMBERS && doCorrections) plot_style = Plot.HIST;  
        }
        // Presence/absence always gets a centred, single-track, absolute histogram, whatever
        // doCorrections says.
        if (abn_style == Abundance.PA) {
            plot_style = Plot.HIST;
            calc_style = Calc.ABS;
            track_style = Track.SINGLE;
            justify = Justify.CENTRE;
        }
        // Stacked tracks cannot be centred, cannot show numbers and cannot carry a Shannon
        // calculation, so the track style drops to SINGLE without any exception.
        if  ((justify == Justify.CENTRE || plot_style == Plot.NUMBERS || calc_style == Calc.SHANNON) && track_style == Track.MULTI)
            track_style = Track.SINGLE;
        if (plot_style == Plot.NUMBERS) showAbundance = true; // always show abundance with numbers
        // This block checks only SHANNON. FISHER and COSINETHETA are kept off species grouping by
        // setProperty when the grouping row changes.
        if (calc_style == Calc.SHANNON) {
            if (subgroup != SubGroup.NONE) {
                if (!doCorrections) {
                    throw new InvalidTaxonFieldException("You cannot use sub-groups in diversity calculation",TAB_STYLE);
                }
                else subgroup = SubGroup.NONE;
            }
            // Correction keeps the species grouping and drops the calculation to ABS instead.
            if (group == Group.SPEC) {
                if (!doCorrections) {
                    throw new InvalidTaxonFieldException("You cannot calculate diversity for species",TAB_GROUP);
                }
                else {calc_style = Calc.ABS;}
            }
        }
        // Size-fraction sub-groups allow only absolute or relative calculations. useSplits is
        // cleared whenever this sub-group is active, even when no exception or correction is
        // involved.
        if (subgroup == SubGroup.CMF) {
            if (calc_style == Calc.RICHNESS || calc_style == Calc.SHANNON) {
                if (!doCorrections) {
                    throw new InvalidTaxonFieldException(
                            "You cannot sub-group by size fraction and use species richness or diversity calculations.\n"
                            +"Choose absolute or relative abundance calculation.", TAB_STYLE);
                }
                else {
                    calc_style = Calc.ABS;
                }
            }
            useSplits = false;
        }
        // Suite colouring is turned off for the three line-style plots.
        if ((plot_style == Plot.CURVE || plot_style == Plot.SAWTOOTH || plot_style == Plot.STICKNDOT)) {
            colourSuites = false;
        }
        // Enhancement is meaningful only for sawtooth and stick-and-dot plots, matching showRow,
        // which hides the enhancement rows for every other plot.
        if (plot_style != Plot.SAWTOOTH && plot_style != Plot.STICKNDOT) sawtoothEnhanced = false;
    }

    @Override
    public String toString() {
        return "Panel Taxon Properties";
    }
    
    @Override
    public String getPropertiesString() { 

        String props = "";
        
        // 49 fields, where position i is read back by case i of the string constructor. The filter
        // fields use the tri-state code null→1, true→2 and false→0, so an unfiltered includeRw
        // writes "1".
        String[] data = new String[49];

        data[0] = ""+(includeRw == null ? 1 : (includeRw ? 2 : 0));
        data[1] = ""+(includeCv == null ? 1 : (includeCv ? 2 : 0));
        data[2] = ""+(includeQ == null ? 1 : (includeQ ? 2 : 0));
        // Placeholder that keeps later positions aligned. The constructor has no case for it.
        data[3] = "";
        data[4] = abn_style.name();
        data[5] = ""+(useSplits?1:0);
        data[6] = ""+(normaliseWeight?1:0);
        data[7] = ""+normalWeight;
        data[8] = group.name();
        data[9] = subgroup.name();
        data[10] = track_style.name();
        data[11] = calc_style.name();
        data[12] = plot_style.name();
        data[13] = ""+(sawtoothEnhanced?1:0);
        data[14] = ""+sawtoothEnhancement;
        data[15] = ""+(stratRange?1:0);
        data[16] = justify.name();
        data[17] = ""+cutoff;
        data[18] = ""+maxWidth;
        data[19] = ""+minWidth;
        data[20] = sortType.name();
        data[21] = ColourUtils.getColourString(colour);
        data[22] = ""+(inheritFilterColour?1:0);
        data[23] =  ""+(colourSuites?1:0);
        data[24] =  ""+(colourLabels?1:0);
        data[25] = ""+(showFlags?1:0);
        data[26] = ""+(showAbundance?1:0);
        data[27] = ""+(clearEmptyTracks?1:0);
        data[28] = ""+(grid?1:0);
        data[29] = ""+(showImages?1:0);
        data[30] = ""+(filterMkrImages?1:0);
        data[31] = ""+imageWidth;
        data[32] = ""+(hdr_cat?1:0);
        data[33] = ""+(hdr_author?1:0);
        data[34] = ""+ColourUtils.getColourString(highlightColour);
        data[35] = ""+(schAbrs?1:0);
        data[36] = ""+(drawEvents?1:0);
        // Only whether a composite standard is set is recorded, not which one.
        data[37] = ""+(cmpStd != null ? 1 : 0);
        data[38] = ""+thresholdCount;
        data[39] = ""+(hdr_key?1:0);
        data[40] = ""+hist_height;
        data[41] = ""+sawtoothCutoff;
        data[42] = ""+(hdr_italics?1:0);
        data[43] = ""+(histHeightSampleRange?1:0);
        data[44] = ""+(hdr_alphacodes?1:0);
        data[45] = ""+(onlyIncludeTaxaLinkedToEvents?1:0);
        data[46] = ""+(showOccComments?1:0);
        data[47] = ""+occCommentsMaxLength;
        data[48] = ""+(highlightMarkers?1:0);
        
        // Each field is followed by "|". The trailing separator is harmless because String.split
        // in the constructor discards the trailing empty token.
        for (String string: data) {
            props += string+"|";
        }

        return props;
    }

    /**
     * The row count is the label count, 52, rather than the number of PROP_* constants.
     */
    @Override
    public int getnProps() {return propNames.length;}

    @Override
    public String getPropertyName(int nProp) {
        // Only the cutoff label depends on other state. With RELATIVE or RELATIVE_OUTER it reads
        // "Scale limit (%)"; every other calculation, diversity ones included, gets " (counts)".
        switch (nProp) {
            case PROP_CUTOFF:
                switch (calc_style) {
                    case RELATIVE: case RELATIVE_OUTER:
                        return propNames[nProp]+" (%)";
                    case ABS: default:
                        return propNames[nProp]+" (counts)";
                }
            default: return propNames[nProp];
        }

    }

    @Override
    public int[] getTitleRows() {return titleRows;}

    @Override
    public String getTitleName(int titleNo) {
        // Any index outside 0 to 8 returns null, so a caller can probe without range checks.
        if (titleNo >= 0 && titleNo <= titleNames.length - 1) return titleNames[titleNo];
        else return null;
    }

    @Override
    public Object getProperty(int nProp) {
        // Returns each row in the form its editor expects, which is not always the stored form.
        // The tri-state filters become enums, the enhancement becomes a tenths float, and the
        // image width becomes an int. setProperty compares against these converted values when
        // deciding whether anything changed.
        switch (nProp) {
            case PROP_RW:
                // null means no filter. Otherwise true maps to the qualifying constant (RW, CAVED,
                // Q) and false to its opposite.
                return includeRw == null ? null : (includeRw  ? TaxonOcc.Situation.RW : TaxonOcc.Situation.INSITU);
            case PROP_CV:
                return includeCv == null ? null : (includeCv  ? TaxonOcc.Caving.CAVED: TaxonOcc.Caving.NOTCAVED);
            case PROP_Q:
                return includeQ == null ? null : (includeQ  ? TaxonOcc.Identification.Q : TaxonOcc.Identification.POSITIVE);
            case PROP_EXCL_GRP:
                return exclGroup;
            case PROP_SUBTYPES : return subTypes;
            case PROP_MIN_COUNT : return thresholdCount;
            case PROP_ABN : return abn_style;
            case PROP_SPLITS : return useSplits;
            case PROP_NORMAL : return normaliseWeight;
            case PROP_NORMAL_WEIGHT : return normalWeight;
            case PROP_GROUP: return group;
            case PROP_SUBGROUP : return subgroup;
            case PROP_TRACKSTYLE: return track_style;
            case PROP_CALCSTYLE: return calc_style;
            case PROP_CURVESTYLE: return plot_style;
            case PROP_HIST_HEIGHT: return hist_height;
            case PROP_HIST_SAMPLE_RANGE: return histHeightSampleRange;
            case PROP_SAW_ENHANCED: return sawtoothEnhanced;
            // Integer tenths become a float: a stored 7 is shown as 0.7f.
            case PROP_SAW_ENHANCEMENT: return sawtoothEnhancement/10.0f;
            case PROP_SAWTOOTH_CUTOFF:return sawtoothCutoff;
            case PROP_STRATRANGE: return stratRange;
            case PROP_JUSTIFY: return justify;
            case PROP_SORT: return sortType;
            case PROP_CUTOFF: return cutoff;
            case PROP_MAX_WIDTH: return maxWidth;
            case PROP_MIN_WIDTH: return minWidth;
            case PROP_COLOUR: return colour;
            case PROP_COLOUR_INHERIT: return inheritFilterColour;
            case PROP_COLOUR_SUITES: return colourSuites;
            case PROP_COLOUR_LABELS: return colourLabels;
            case PROP_LABELS: return showAbundance;
            case PROP_FLAGS: return showFlags;
            case PROP_OCC_COMMENTS: return showOccComments;
            case PROP_OCC_COMMENTS_MAX: return occCommentsMaxLength;
            case PROP_EMPTYTRACKS: return clearEmptyTracks;
            case PROP_GRID: return grid;
            case PROP_HIGHLIGHT_MARKERS: return highlightMarkers;
            case PROP_IMAGES: return showImages;
            case PROP_IMAGE_MKRS: return filterMkrImages;
            // The cast truncates, so a width of 35.9 is reported as 35.
            case PROP_IMAGE_WIDTH: return (int) imageWidth;
            case PROP_HDR_CAT: return hdr_cat;
            case PROP_HDR_ALPHACODE: return hdr_alphacodes;
            case PROP_HDR_AUTHOR: return hdr_author;
            case PROP_HDR_ITALICS: return hdr_italics;
            case PROP_HDR_GROUP: return highlightGroup;
            case PROP_HDR_GROUPCOLOUR: return highlightColour;
            case PROP_EVENTS:
                return drawEvents;
                case PROP_HDR_STD: return cmpStd;
                case PROP_HDR_SCHEME: return hdrScheme;
                case PROP_HDR_SCHABRS: return schAbrs;
                case PROP_HDR_KEY: return hdr_key;
                case PROP_ONLY_SHOW_EVENT_LINKED_TAXA:
                    return onlyIncludeTaxaLinkedToEvents;
                // Unknown rows return null, and setProperty's change test treats that as
                // "currently null".
                default: return null;
        }
    }

    @Override
    public boolean showRow(int row) {
        // Hides rows whose setting has no effect under the current values. For example, the
        // normal-weight row appears only while weight normalisation is on, and the histogram rows
        // only for HIST plots.
        switch (row) {
            case PROP_NORMAL_WEIGHT:
                return normaliseWeight;
            case PROP_HIST_HEIGHT: case PROP_HIST_SAMPLE_RANGE:
                return plot_style == Plot.HIST;
            case PROP_SAW_ENHANCED:
                return plot_style == Plot.SAWTOOTH || plot_style == Plot.STICKNDOT;
            case PROP_SAW_ENHANCEMENT:
                return (plot_style == Plot.SAWTOOTH || plot_style == Plot.STICKNDOT) && sawtoothEnhanced;
            case PROP_HDR_CAT :
            case PROP_HDR_ALPHACODE :
            case PROP_HDR_AUTHOR:
            case PROP_HDR_GROUP:
                return group == Group.SPEC;
            case PROP_HDR_GROUPCOLOUR:
                return highlightGroup != null && group == Group.SPEC;
            case PROP_SAWTOOTH_CUTOFF:
                return plot_style == Plot.SAWTOOTH || plot_style == Plot.STICKNDOT;
            case PROP_OCC_COMMENTS_MAX:
                return group == Group.SPEC && showOccComments;
            case PROP_OCC_COMMENTS:
                return group == Group.SPEC;
            case PROP_COLOUR_LABELS:
                return showAbundance || showFlags;
            case PROP_HDR_SCHABRS:
                return hdrScheme != null;
            case PROP_IMAGE_MKRS:
            case PROP_IMAGE_WIDTH:
                return showImages;
            case PROP_HIGHLIGHT_MARKERS:
             // Highlighting markers is offered only for single-track species panels.
             return group == Group.SPEC && track_style == Track.SINGLE;
                default: return true;
        }
    }

    @Override
    public boolean hasShowRowDependencies(int nProp) {
        // Returns true for rows whose value feeds some showRow test, such as PROP_NORMAL gating
        // PROP_NORMAL_WEIGHT or PROP_IMAGES gating the image width and marker rows. Returns false
        // otherwise.
        switch (nProp) {
            case PROP_NORMAL:
            case PROP_GROUP:
            case PROP_CURVESTYLE:
            case PROP_SAW_ENHANCED:
            case PROP_SAWTOOTH_CUTOFF:
            case PROP_LABELS:
            case PROP_FLAGS:
            case PROP_OCC_COMMENTS:
            case PROP_IMAGES:
            case PROP_HDR_GROUP:
            case PROP_HDR_SCHEME:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean setProperty(int nProp, Object prop) {
        // The XOR catches the case where exactly one side is null, and equals handles the rest. An
        // unchanged value returns false without writing anything. For example, with a stored
        // enhancement of 5, getProperty gives 0.5f, so passing 0.5f is treated as no change.
        if (((getProperty(nProp) == null) ^ (prop == null))
                || (getProperty(nProp) != null && !getProperty(nProp).equals(prop))) {
            switch (nProp) {
                case PROP_RW: TaxonOcc.Situation s = (TaxonOcc.Situation) prop;
                    // A null enum clears the filter. Otherwise the enum's isQualified() result
                    // becomes the tri-state flag.
                    includeRw = s != null ? s.isQualified() : null; break;
                case PROP_CV: TaxonOcc.Caving c = (TaxonOcc.Caving) prop;
                    includeCv = c != null ? c.isQualified() : null;break;
                case PROP_Q: TaxonOcc.Identification q = (TaxonOcc.Identification) prop;
                    includeQ = q != null ? q.isQualified() : null;break;
                case PROP_EXCL_GRP:
                    exclGroup = (TxGroup) prop; break;
                case PROP_SUBTYPES: subTypes = (Set<Integer>) prop; break;
                // Accepts an Integer directly or parses the text of any other object. A null prop
                // reaches Integer.parseInt(""), which throws NumberFormatException.
                case PROP_MIN_COUNT: thresholdCount = prop instanceof Integer ?
                        (int) prop : Integer.parseInt(prop != null  ? prop.toString() : "") ; break;
                // Choosing SEMIQ or PA resets sub-grouping, splits, track, calculation, plot,
                // justification and histogram height together, so that verify finds no
                // semi-quantitative conflict. A quantitative choice only undoes the centring.
                case PROP_ABN: abn_style = (Abundance) prop;
                    if (abn_style.setSemiQuant) {
                        subgroup = SubGroup.NONE;
                        useSplits = false;
                        track_style = Track.SINGLE;
                        calc_style = Calc.ABS;
                        plot_style = Plot.HIST;
                        justify = Justify.CENTRE;
                        hist_height = HIST_HEIGHT;
                    }
                    else if (justify == Justify.CENTRE) justify = Justify.LEFT;
                    break;
                case PROP_SPLITS: useSplits = (boolean) prop; break;
                case PROP_NORMAL: normaliseWeight = (boolean) prop; break;
                case PROP_NORMAL_WEIGHT:
                    float f;
                    if (prop instanceof Float) f = (float) prop;
                    else f = Float.parseFloat(prop.toString()); // handle integer types
                    // Weights under 0.1, or within 0.1 of the current value, are refused and
                    // report no change.
                    if (f < .1 || Math.abs(f - normalWeight) < .1) return false;
                    normalWeight = f;
                    break;
                case PROP_GROUP:
                    group = (Group) prop;
                    // Diversity calculations are not allowed for species, so they fall back to
                    // ABS. Age sorting is kept only for species grouping.
                    if (group == Group.SPEC && calc_style.isDiversity) {
                        calc_style = Calc.ABS;
                    }
                    if (group != Group.SPEC && sortType == Sort.SORTAGE) sortType = Sort.SORTDOWNHOLE;
                    break;
                case PROP_SUBGROUP: subgroup = (SubGroup) prop; break;
                case PROP_TRACKSTYLE: track_style = (Track) prop;
                // Stacking drops diversity calculations, centring and number plots, the same
                // combinations verify rejects for MULTI.
                if (track_style == Track.MULTI) {
                    if (calc_style.isDiversity) calc_style = Calc.ABS;
                    if (justify == Justify.CENTRE) justify = Justify.LEFT;
                    if (plot_style == Plot.NUMBERS) plot_style = Plot.SAWTOOTH;
                }
                break;
                case PROP_CALCSTYLE: calc_style = (Calc) prop;
                    // Richness and diversity cannot be split into sub-groups. Any calculation
                    // other than ABS moves a semi-quantitative abundance style to Q.
                    if (calc_style.isDiversity || calc_style == Calc.RICHNESS) {
                        subgroup = SubGroup.NONE;
                    }
                    if (calc_style != Calc.ABS && abn_style.setSemiQuant) abn_style = Abundance.Q;
                    if (calc_style.isRelative && sortType == Sort.SORTAGE) sortType = Sort.SORTDOWNHOLE;
                    break;
                case PROP_CURVESTYLE: plot_style = (Plot) prop;
                    // Numbers need a single track and visible labels. Curves cannot be centred, so
                    // CENTRE becomes LEFT.
                    if (plot_style == Plot.NUMBERS) {
                        showAbundance = true;
                        track_style = Track.SINGLE;
                    }   
                    else if (plot_style == Plot.CURVE && justify == Justify.CENTRE) {
                        justify = Justify.LEFT;
                    }
                    break;
                case PROP_HIST_HEIGHT:
                    // The value passes through SB.round with 1 and must then fall within 0.25 to 8
                    // inclusive. A value outside that range is refused, and the stored height is
                    // left as it was.
                    float histHeight = (float) SB.round(prop instanceof Float ?
                            (float) prop : Float.parseFloat(prop.toString()), 1);
                    if (!(histHeight >= HIST_HEIGHT_MIN && histHeight <= HIST_HEIGHT_MAX)) return false;
                    hist_height = histHeight;
                    break;
                case PROP_HIST_SAMPLE_RANGE: histHeightSampleRange = (boolean) prop; break;
                case PROP_SAW_ENHANCED: sawtoothEnhanced = (boolean) prop; break;
                case PROP_SAW_ENHANCEMENT:
                    // Returns setSawtoothEnhancement's own accept or reject result, bypassing the
                    // shared return at the end of the method.
                    return setSawtoothEnhancement(prop instanceof Float ? (Float) prop : Float.parseFloat(prop.toString()));
                case PROP_SAWTOOTH_CUTOFF:
                    float sawCut = (float) SB.round(prop instanceof Float ?
                        (float) prop : Float.parseFloat(prop.toString()), 1);
                    // Sawtooth spans outside 20–200 are refused rather than clamped.
                    if (!(sawCut >= 20f && sawCut <= 200f)) return false;
                    sawtoothCutoff = sawCut;
                    break;
                case PROP_STRATRANGE: stratRange = (boolean) prop; break;
                case PROP_JUSTIFY: justify = (Justify) prop; break;
                case PROP_SORT: sortType = (Sort) prop; break;
                case PROP_CUTOFF:
                    // Values below 5 are raised to 5, except for COSINETHETA. Relative
                    // calculations are capped at 100, so 150 becomes 100 and an absolute 2 becomes
                    // 5. A result within 0.1 of the current cutoff counts as no change, and
                    // horzScale is refreshed after a real one.
                    float cOff = prop instanceof Float ? (Float) prop : Float.parseFloat(prop.toString());
                    if (cOff < 5f && calc_style != Calc.COSINETHETA) cOff = 5F;
                    else if (calc_style.isRelative && cOff > 100f) cOff = 100f;
                    if (Math.abs(cutoff - cOff) < .1) return false;
                    cutoff = cOff;
                    setScale();
                    break;
                case PROP_MAX_WIDTH:
                    float mWidth = prop instanceof Float ? (Float) prop : Float.parseFloat(prop.toString());
                    // Widths below 3 are raised to 3. The new maxWidth changes horzScale, so
                    // setScale follows.
                    if (mWidth < 3F) mWidth = 3F;
                    if (Math.abs(mWidth - maxWidth) < .1) return false;
                    maxWidth = mWidth;
                    setScale();
                    break;
                case PROP_MIN_WIDTH:
                    float colWidth = prop instanceof Float ? (Float) prop : Float.parseFloat(prop.toString());
                    // The minimum column width has the same floor of 3 and the same 0.1 no-change
                    // tolerance, but it does not touch horzScale.
                    if (colWidth < 3F) colWidth = 3F;
                    if (Math.abs(colWidth - minWidth) < .1) return false;
                    minWidth = colWidth;
                    break;
                case PROP_COLOUR: colour = (Color) prop; break;
                case PROP_COLOUR_INHERIT: inheritFilterColour = (boolean) prop; break;
                case PROP_COLOUR_SUITES: colourSuites = (boolean) prop; break;
                case PROP_LABELS: showAbundance = (boolean) prop; break;
                case PROP_FLAGS: showFlags = (boolean) prop; break;
                case PROP_OCC_COMMENTS: showOccComments = (boolean) prop; break;
                case PROP_OCC_COMMENTS_MAX: occCommentsMaxLength = prop instanceof Integer ?
                    (int) prop : Integer.parseInt(prop != null ? prop.toString() : "") ; break;    
                case PROP_COLOUR_LABELS: colourLabels = (boolean) prop; break;
                case PROP_EMPTYTRACKS: clearEmptyTracks = (boolean) prop; break;
                case PROP_GRID: grid = (boolean) prop; break;
                case PROP_HIGHLIGHT_MARKERS: highlightMarkers = (boolean) prop; break;
                case PROP_IMAGES: showImages = (boolean) prop; break;
                case PROP_IMAGE_MKRS: filterMkrImages = (boolean) prop; break;
                case PROP_IMAGE_WIDTH: 
                    // Clamped to the 20–150 range. A change of less than 1 is ignored, which
                    // matches the integer form getProperty reports.
                    float imgWidth = prop instanceof Float ? (Float) prop : Float.parseFloat(prop.toString());
                    if (imgWidth < 20F) imgWidth = 20F;
                    else if (imgWidth > 150f) imgWidth = 150f;
                    if (Math.abs(imgWidth - imageWidth) < 1F) return false;
                    imageWidth = imgWidth;
                    break;
                case PROP_HDR_CAT: hdr_cat = (boolean) prop; break;
                case PROP_HDR_ALPHACODE: hdr_alphacodes = (boolean) prop; break;
                case PROP_HDR_AUTHOR: hdr_author = (boolean) prop; break;
                case PROP_HDR_ITALICS: hdr_italics = (boolean) prop; break;
                case PROP_HDR_GROUP: highlightGroup = (TxGroup) prop; break;
                case PROP_HDR_GROUPCOLOUR: highlightColour = (Color) prop; break;
                case PROP_EVENTS:
                    drawEvents = (boolean) prop;
                    break;
                case PROP_HDR_STD: cmpStd = (CompositeStandard) prop; break;
                case PROP_HDR_SCHEME: hdrScheme = (IGDScheme) prop; break;
                case PROP_HDR_SCHABRS: schAbrs = (boolean) prop; break;
                case PROP_HDR_KEY: hdr_key = (boolean) prop; break;
                case PROP_ONLY_SHOW_EVENT_LINKED_TAXA:
                    onlyIncludeTaxaLinkedToEvents = (boolean) prop;
                    break;
                default: break;
            }
        }
        else return false;
        // Reached after any row other than the enhancement passed the change test. Rows with their
        // own validation have already returned false if they refused the value.
        return true;
    }

    /**
     * The slider float is scaled to tenths and truncated: 0.55 becomes 5 and is accepted, while
     * 0.15 becomes 1 and is refused. Only 2 to 10 are stored.
     */
    private boolean setSawtoothEnhancement(float enhancement) {
        int i = (int) (enhancement*10);
        if (i < 2 || i > 10) return false;
        else {
            sawtoothEnhancement = i;
            return true;
        }
    }

    /**
     * Tells the editor which kind of control to use for each row. The enhancement row is a
     * JSlider. Image width, minimum count and comment length are Integers, which matches the int
     * values getProperty returns for them.
     */
    @Override
    public Class<?> getPropertyClass(int nProp) {
        switch (nProp) {
            case PROP_RW : return TaxonOcc.Situation.class;
            case PROP_CV : return TaxonOcc.Caving.class;
            case PROP_Q : return TaxonOcc.Identification.class;
            case PROP_EXCL_GRP : case PROP_HDR_GROUP: return TxGroup.class;
            case PROP_SUBTYPES : return Integer[].class;
            case PROP_MIN_COUNT: case PROP_OCC_COMMENTS_MAX: case PROP_IMAGE_WIDTH: return Integer.class;
            case PROP_ABN : return Abundance.class;
            case PROP_GROUP: return Group.class;
            case PROP_SPLITS: case PROP_NORMAL: case PROP_STRATRANGE: case PROP_OCC_COMMENTS: case PROP_COLOUR_INHERIT: case PROP_COLOUR_SUITES:
            case PROP_LABELS: case PROP_FLAGS: case PROP_COLOUR_LABELS: case PROP_EMPTYTRACKS: case PROP_GRID: case PROP_IMAGES: case PROP_IMAGE_MKRS: case PROP_HDR_CAT:
            case PROP_HDR_ALPHACODE: case PROP_HDR_AUTHOR: case PROP_HDR_ITALICS: case PROP_HDR_SCHABRS: case PROP_HDR_KEY: case PROP_HIGHLIGHT_MARKERS:
            case PROP_SAW_ENHANCED: case PROP_HIST_SAMPLE_RANGE: case PROP_ONLY_SHOW_EVENT_LINKED_TAXA: case PROP_EVENTS:
                return Boolean.class;
            case PROP_NORMAL_WEIGHT: case PROP_CUTOFF: case PROP_MAX_WIDTH: case PROP_MIN_WIDTH: case PROP_HIST_HEIGHT: case PROP_SAWTOOTH_CUTOFF:
                return Float.class;
            case PROP_SUBGROUP : return SubGroup.class;
            case PROP_TRACKSTYLE: return Track.class;
            case PROP_CALCSTYLE: return Calc.class;
            case PROP_CURVESTYLE: return Plot.class;
            case PROP_JUSTIFY: return Justify.class;
            case PROP_SORT: return Sort.class;
            case PROP_COLOUR: case PROP_HDR_GROUPCOLOUR : return Color.class;
            case PROP_HDR_STD: return CompositeStandard.class;
            case PROP_HDR_SCHEME: return IGDScheme.class;
            case PROP_SAW_ENHANCEMENT: return JSlider.class;
            default: return null;
        }
    }

    /**
     * The highlight group's ID, or null when no group is highlighted.
     */
    @Override
    public Integer getFilterGrpID() {
        return highlightGroup != null ? highlightGroup.getID() : null;
    }

    @Override
    Integer getStdID() {
        return cmpStd != null ? cmpStd.getStdID() : null;
    }

    @Override
    public Integer getSchID() {
        return hdrScheme != null ? hdrScheme.getID() : null;
    }

    @Override
    public PanelProperties copy() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void copy(PanelProperties pp) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Compares every panel field after the base-class check. Floats are compared with !=, scheme,
     * standard and highlight group by reference identity, and colours with equals.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PanelTaxonProperties)) return false;
        PanelTaxonProperties rhs = (PanelTaxonProperties) o;
        if (!super.equals(rhs))  return false;
        if (sortType != rhs.sortType) return false;
        if (group != rhs.group) return false;
        if (track_style != rhs.track_style) return false;
        if (calc_style != rhs.calc_style) return false;
        if (plot_style != rhs.plot_style) return false;
        if (justify != rhs.justify) return false;
        if (cutoff != rhs.cutoff) return false;
        if (maxWidth != rhs.maxWidth) return false;
        if (minWidth != rhs.minWidth) return false;
        if (!colour.equals(rhs.colour)) return false;
        if (colourLabels != rhs.colourLabels) return false;
        if (colourSuites != rhs.colourSuites) return false;
        if (inheritFilterColour != rhs.inheritFilterColour) return false;
        if (abn_style != rhs.abn_style) return false;
        if (showFlags != rhs.showFlags) return false;
        if (subgroup != rhs.subgroup) return false;
        if (hdr_cat != rhs.hdr_cat) return false;
        if (hdr_alphacodes != rhs.hdr_alphacodes) return false;
        if (hdr_author != rhs.hdr_author) return false;
        if (hdr_italics != rhs.hdr_italics) return false;
        if (hdr_key != rhs.hdr_key) return false;
        if (hdrScheme != rhs.hdrScheme) return false;
        if (cmpStd != rhs.cmpStd) return false;
        if (schAbrs != rhs.schAbrs) return false;
        if (grid != rhs.grid) return false;
        if (showImages != rhs.showImages) return false;
        if (filterMkrImages != rhs.filterMkrImages) return false;
        if (imageWidth != rhs.imageWidth) return false;
        if (clearEmptyTracks != rhs.clearEmptyTracks) return false;
        if (!highlightColour.equals(rhs.highlightColour)) return false;
        if (highlightGroup != rhs.highlightGroup) return false;
        if (showAbundance != rhs.showAbundance) return false;
        if (stratRange != rhs.stratRange) return false;
        if (sawtoothEnhanced != rhs.sawtoothEnhanced) return false;
        if (sawtoothEnhancement != rhs.sawtoothEnhancement) return false;
        if (sawtoothCutoff != rhs.sawtoothCutoff) return false;
        if (hist_height != rhs.hist_height) return false;
        if (histHeightSampleRange != rhs.histHeightSampleRange) return false;
        if (onlyIncludeTaxaLinkedToEvents != rhs.onlyIncludeTaxaLinkedToEvents) return false;
        if (showOccComments != rhs.showOccComments) return false;
        if (occCommentsMaxLength != rhs.occCommentsMaxLength) return false;
        if (highlightMarkers != rhs.highlightMarkers) return false;
        return drawEvents == rhs.drawEvents;
    }
    
    /**
     * Mixes the superclass hash with multiplier 41 and each field with 37. Nullable objects
     * contribute 0, and floats contribute their raw bits through floatToIntBits.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 41 * hash + super.hashCode();
        hash = 37 * hash + (this.group != null ? this.group.hashCode() : 0);
        hash = 37 * hash + (this.subgroup != null ? this.subgroup.hashCode() : 0);
        hash = 37 * hash + (this.track_style != null ? this.track_style.hashCode() : 0);
        hash = 37 * hash + (this.calc_style != null ? this.calc_style.hashCode() : 0);
        hash = 37 * hash + this.sortType.hashCode();        
        hash = 37 * hash + (this.plot_style != null ? this.plot_style.hashCode() : 0);
        hash = 37 * hash + (this.justify != null ? this.justify.hashCode() : 0);
        hash = 37 * hash + (this.stratRange ? 1 : 0);
        hash = 37 * hash + (this.sawtoothEnhanced ? 1 : 0);
        hash = 37 * hash + this.sawtoothEnhancement;
        hash = 37 * hash + Float.floatToIntBits(this.sawtoothCutoff);
        hash = 37 * hash + (this.abn_style != null ? this.abn_style.hashCode() : 0);
        hash = 37 * hash + (this.showImages ? 1 : 0);
        hash = 37 * hash + (this.filterMkrImages ? 1 : 0);
        hash = 37 * hash + Float.floatToIntBits(this.imageWidth);
        hash = 37 * hash + Float.floatToIntBits(this.cutoff);
        hash = 37 * hash + Float.floatToIntBits(this.maxWidth);
        hash = 37 * hash + Float.floatToIntBits(this.minWidth);
        hash = 37 * hash + Float.floatToIntBits(this.hist_height);
        hash = 37 * hash + (this.showFlags ? 1 : 0);
        hash = 37 * hash + (this.showAbundance ? 1 : 0);
        hash = 37 * hash + (this.colour != null ? this.colour.hashCode() : 0);
        hash = 37 * hash + (this.colourSuites ? 1 : 0);
        hash = 37 * hash + (this.colourLabels ? 1 : 0);
        hash = 37 * hash + (this.inheritFilterColour ? 1 : 0);
        hash = 37 * hash + (this.grid ? 1 : 0);
        hash = 37 * hash + (this.clearEmptyTracks ? 1 : 0);
        hash = 37 * hash + (this.hdr_cat ? 1 : 0);
        hash = 37 * hash + (this.hdr_author ? 1 : 0);
        hash = 37 * hash + (this.hdr_key ? 1 : 0);
        hash = 37 * hash + (this.cmpStd != null ? this.cmpStd.hashCode() : 0);
         hash = 37 * hash + (this.hdrScheme != null ? this.hdrScheme.hashCode() : 0);
        hash = 37 * hash + (this.schAbrs ? 1 : 0);
        hash = 37 * hash + (this.highlightGroup != null ? this.highlightGroup.hashCode() : 0);
        hash = 37 * hash + (this.highlightColour != null ? this.highlightColour.hashCode() : 0);
        hash = 37 * hash + (this.drawEvents? 1 : 0);
        hash = 37 * hash + (this.hdr_italics ? 1 : 0);
        hash = 37 * hash + (this.histHeightSampleRange ? 1 : 0);
        hash = 37 * hash + (this.hdr_alphacodes ? 1 : 0);
        hash = 37 * hash + (this.onlyIncludeTaxaLinkedToEvents ? 1 : 0);
        hash = 37 * hash + (this.showOccComments ? 1 : 0);
        hash = 37 * hash + this.occCommentsMaxLength;
        hash = 37 * hash + (this.highlightMarkers ? 1 : 0);
                
        return hash;
    }

    /**
     * Looser than equals. Histogram height may differ by up to 0.5, maximum width by 5, minimum
     * width by 2 and image width by 3. The two colour rows and italics are ignored, and every
     * other row must match through getProperty. For example, maxWidth 40 against 44 is similar,
     * but 40 against 46 is not.
     */
    @Override
    public boolean isSimilarTo(PanelProperties comp) {
        if (!(comp instanceof PanelTaxonProperties)) return false;
        if (equals(comp)) return true;
        PanelTaxonProperties rhs = (PanelTaxonProperties) comp;
        for (int i = 0; i <  getnProps(); i++) {
            switch (i) {
                case PROP_HIST_HEIGHT:
                    if (Math.abs(hist_height - rhs.hist_height) > .5) return false;
                    break;
                case PROP_COLOUR: case PROP_HDR_GROUPCOLOUR: case PROP_HDR_ITALICS:
                    break;
                case PROP_MAX_WIDTH :
                    if (Math.abs(maxWidth - rhs.maxWidth) > 5F) return false;
                    break;
                case PROP_MIN_WIDTH :
                    if (Math.abs(minWidth - rhs.minWidth) > 2F) return false;
                    break;
                case PROP_IMAGE_WIDTH :
                    if (Math.abs(imageWidth - rhs.imageWidth) > 3F) return false;
                    break;
                default :
                    if (!Objects.equals(getProperty(i), rhs.getProperty(i)))  return false;
                    break;
            }
        }
        return true;
    }
    
    /**
     * True for the first six rows (situation, caving, identification, excluded group, sub-types
     * and minimum count) and for grouping, sorting, track style and empty-column hiding.
     */
    public static boolean isOverplotRow (int row) {
        return row <= PROP_MIN_COUNT
         || row == PROP_GROUP
         || row ==  PROP_SORT
        || row == PROP_TRACKSTYLE
        || row == PROP_EMPTYTRACKS;
                
    }
}
