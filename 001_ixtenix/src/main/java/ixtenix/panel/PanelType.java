/*
 * Describes every kind of panel that can be placed in a well, project or scheme block. Each
 * constant stores its display name, which block kinds may hold it, an icon loaded once at class
 * initialisation and optional help-page and caption settings. canPlot answers the block-kind
 * question for one constant, and getnPanels and getPanelTypes scan all constants in declaration
 * order to count or list the matches. The static helpers group constants into taxon, biozone,
 * analyst and scheme-dependent sets and map them to and from disciplines, data types and integer
 * scheme codes.
 */
package ixtenix.panel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import ixtenix.core.BlockType;
import ixtenix.core.TemplateType;

import model2_1.DataType;
import model2_1.api.Discipline;

/**
 * Combined descriptor for panel/template block tree icon and plotting.
 */
public enum PanelType implements TemplateType {

    // WELL PANELS
    SCALE("Scale", true, true, true, false, false, "Scale.png", null,true,false,false,true),
    SAMPLES("Samples", true, false, false, false, true, "samples.png", null,true,false,false,true),
    MICRO(Discipline.MICRO.getNoun(), true, true, false, true, true, "micro.png", "dialogpaneltaxon.html",false,false,false,false),
    NANNO(Discipline.NANNO.getNoun(), true, true, false, true, true, "nanno.png", "dialogpaneltaxon.html",false,false,false,false),
    PALY(Discipline.PALY.getNoun(), true, true, false, true, true, "paly.png", "dialogpaneltaxon.html",false,false,false,false),
    MACRO(Discipline.MACRO.getNoun(), true, true, false, true, true, "macro.png", "dialogpaneltaxon.html",false,false,false,false),
    BIOCOMS("Biostratigraphic Comments", true, false, false, true, false, "Biocoms.png", null,true,false,false,true),
    EVENT("Events", true, false, false, true, false, "Events.png", null,true,false,false,true),
    SQPICK("Sequence Picks", true, false, false, true, false, "Sequence.png", null,false,true,false,false),
    CHRONOZONE("Chronostratigraphy", true, false, false, true, false, "Zone.png", null,false,true,false,false),
    LITHOZONE("Lithostratigraphy", true, false, false, true, false, "Zone.png", null,false,true,false,false),
    /**
     * The label is built from the discipline's abbreviation, so it depends on Discipline being
     * usable when this enum initialises.
     */
    MICROZONE("Biozone (" + Discipline.MICRO.getAbr(true) + ")", true, false, false, true, false, "Zone.png", null,false,true,true,false),
    NANNOZONE("Biozone (" + Discipline.NANNO.getAbr(true) + ")", true, false, false, true, false, "Zone.png", null,false,true,true,false),
    PALYZONE("Biozone (" + Discipline.PALY.getAbr(true) + ")", true, false, false, true, false, "Zone.png", null,false,true,true,false),
    MACROZONE("Biozone (" + Discipline.MACRO.getAbr(true) + ")", true, false, false, true, false, "Zone.png", null,false,true,true,false),
    ENV("Palaeoenvironments", true, false, false, true, false, "env.png", null,false,false,false,false),
    INTCOM("Interval Comments", true, false, false, true, false, "intcoms.png", null,true,false,false,false),
    WLOG("Wireline Logs", true, false, false, false, false, "curve.png", "howtowireline.html#panel",false,false,false,false),
    INTLITH("Interpreted Lithology", true, false, false, false, true, "intLith.png", null,true,false,false,true),
    SAMPLELITH("Sample Lithology", true, false, false, false, true, "SampleLith.png", null,true,false,false,true),
    DEPTHAGE("Depth/Age", true, false, false, true, true, "depthAge.png", null,false,false,false,false),
    ACCUMRATE("Accumulation Rate", true, false, false, true, true, "depthAge.png", null,false,false,false,false),
    /**
     * The only entry that is plottable in project blocks but not in well blocks.
     */
    SUBSIDENCE("Subsidence", false, true,false, false, false, "depthAge.png", null,false,false,false,false),
    VS("Vertical Section", true, false, false, true, true, "vs.png", "dialogtvdoffsetchart.html",true,false,false,false),
    CASING("Casing", true, false, false, false, true, "casing.png", null,true,false,false,true),
    CORES("Cored Intervals", true, false, false, false, true, "cores.png", null,false,false,false,true),
    COREIMAGES("Core Images", true, false, false, false, true, "coreImages.png", null,true,false,false,true),
    MARKERS("Seismic Markers", true, false, false, false, true, "markers.png", null,true,false,false,true),
    CHROMALOG("Chromatic Log", true, false, false, false, false, "curve.png", null,false,false,false,false),
    //SCHEME PANEL
    CHRONOSCHEME("Chronostratigraphy Scheme", false, false, true, false, false, "Zone.png", null,false,true,false,false),
    LITHOSCHEME("Lithostratigraphy Scheme", false, false, true, false, false, "Zone.png", null,false,true,false,false),
    BIOSCHEME("Biozone Scheme", false, false, true, false, false, "Zone.png", null,false,true,false,false),
    SURFACE("Surfaces", false, false, true, false, false, "Sequence.png", null,false,true,false,false),
    SEQUENCE("Sequences", false, false, true, false, false, "Zone.png", null,false,true,false,false),
    CMPSTD("Composite Standard", false, false, true, false, false, "Events.png", null,true,false,false,false),
    RANGE("Stratigraphic Range", false, false, true, false, false, "range.png", "rangechart.html",false,false,false,false),
    AGECURVE("Age Curve", false, false, true, false, false, "curve.png", null,false,false,false,false),
    MAGNETOSCHEME("Magnetostratigraphy", false, false, true, false, false, "chron.png", "magnetostrat.html",false,true,false,false),
    //BLANK PANEL
    BLANK("Blank", true, true, true, false, false, "blank.png", null,true,false,false,false);
    /**
     * Icon file names are resolved on the classpath under this folder.
     */
    private static final String ICON_ROOT = "/resources/panelicon/";
    
    private final String name;
    private final boolean wellBlock;
    private final boolean projectBlock;
    private final boolean schemeBlock;
    private final ImageIcon icon;
    private final boolean isInterp;
    private final boolean wellObserver;
    private final String html;
    
    // template PANEL PREFERENCES
    public final boolean allowCaptionOrientationChange;
    public final boolean allowExtendedCaption;
    /**
     * Set only on the four biozone entries, which matches what canOverplot accepts.
     */
    public final boolean allowOverplot;
    
    //default caption preference
    public final boolean captionPreference;

    private PanelType(String name, boolean wellBlock, boolean projectBlock, boolean schemeBlock, 
            boolean isInterp, boolean wellObserver, String iconLocation, String html,
            boolean allowCaptionOrientationChange, boolean allowExtendedCaption, boolean allowOverplot, boolean captionPreference) {
        this.name = name;
        this.wellBlock = wellBlock;
        this.projectBlock = projectBlock;
        this.schemeBlock = schemeBlock;
        this.isInterp = isInterp;
        this.wellObserver = wellObserver;
        ImageIcon imageIcon;
        // Any exception while loading the icon leaves it null. Without the catch, a bad icon would
        // fail enum initialisation and make the whole type unusable.
        try {
            imageIcon = new ImageIcon(PanelType.class.getResource(ICON_ROOT + iconLocation));
        }
        catch (Exception e) {
            imageIcon = null;
        }
        this.icon = imageIcon;
        this.html = html;
        this.allowCaptionOrientationChange = allowCaptionOrientationChange;
        this.allowExtendedCaption = allowExtendedCaption;
        this.allowOverplot = allowOverplot;
        this.captionPreference = captionPreference;
    }

    /**
     * Returns the bare display name, so lists and trees that show these constants show the label,
     * not the constant name.
     */
    @Override
    public String toString() {
        return name;
    }
    
    /**
     * Chooses the flag for the given block kind. Only WELL, PROJECT and SCHEME are handled, and
     * any other kind throws.
     */
    public boolean canPlot(BlockType type){
        boolean ret = false;
        switch(type){
            case WELL:
                ret = this.wellBlock;
                break;
            case PROJECT:
                ret = this.projectBlock;
                break;
            case SCHEME:
                ret = this.schemeBlock;
                break;
            default:
                throw new IllegalArgumentException("Unexpected block type: " + type);
        }
        return ret;
    }

    /**
     * Counts the constants for which canPlot returns true for the block kind. For example, PROJECT
     * gives 7: SCALE, the four taxon panels, SUBSIDENCE and BLANK.
     */
    public static int getnPanels(BlockType type){
        int nPanels = 0;
        for(PanelType t : values()){
            if(t.canPlot(type)) {
                ++nPanels;
            }
        }
        return nPanels;
    }
    
    public boolean isInterpPanel() {
        return isInterp;
    }
    
    public boolean isWellObserver() {
        return wellObserver;
    }
    
    public static boolean isTaxonPanel(PanelType t) {
        return t == MICRO || t == NANNO || t == PALY || t == MACRO;
    }
    
    public static boolean isBiozonePanel(PanelType t) {
        return t == MICROZONE || t == NANNOZONE || t == PALYZONE || t == MACROZONE;
    }
    
    /**
     * These are the four taxon panels plus the comment and palaeoenvironment panels.
     */
    public static boolean isAnalystPanel(PanelType t) {
        switch (t) {
            case BIOCOMS:
            case ENV:
            case MICRO:
            case NANNO:
            case PALY:
            case MACRO:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Raw-typed lazy cache for the well list. The project and scheme caches are declared further
     * down but, like this one, start as null.
     */
    private static ArrayList wellPanels = null;
    /**
     * The first call for a block kind builds and stores the list, and later calls return that same
     * list object. A change a caller makes to the returned list is therefore seen by every later
     * caller.
     */
    public static List<PanelType> getPanelTypes(BlockType type){
        ArrayList<PanelType> list;
        switch(type){
            case WELL:
                if(wellPanels != null) { // look up
                    return wellPanels;
                }
                wellPanels = list = new ArrayList<PanelType>();
                break;
            case PROJECT:
                if(projectPanels != null) { // look up
                    return projectPanels;
                }
                projectPanels = list = new ArrayList<PanelType>();
                break;
            case SCHEME:
                if(schemePanels != null) { // look up
                    return schemePanels;
                }
                schemePanels = list = new ArrayList<PanelType>();
                break;
            default:
                throw new IllegalStateException("Unexpected block type: " + type);
        }
        // Filling follows declaration order, so the list order matches the order of the enum
        // constants.
        for(PanelType t : values()){
            if(t.canPlot(type)) {
                list.add(t);
            }
        }
        return list;
    }
    
    private static ArrayList schemePanels = null;
    
    public Icon getIcon() {
        return this.icon;
    }

    private static ArrayList projectPanels = null;

    /**
     * Taxon and biozone panels of one discipline map to the same Discipline, for example PALY and
     * PALYZONE both give PALY. Every other panel gives null.
     */
    public Discipline getDiscipline() {
        switch (this) {
            case MICRO:
            case MICROZONE:
                return Discipline.MICRO;
            case NANNO:
            case NANNOZONE:
                return Discipline.NANNO;
            case PALY:
            case PALYZONE:
                return Discipline.PALY;
            case MACRO:
            case MACROZONE:
                return Discipline.MACRO;
            default:
                return null;
        }
    }
    
    public String getHtml() {
        // The check runs only when assertions are enabled. A plain page or a page with an anchor
        // passes, such as "howtowireline.html#panel".
        assert html == null || html.endsWith(".html") || html.contains(".html#");
        return html;
    }
    
    /**
     * Inverse of getDiscipline for taxon panels; a discipline outside the four handled fails the
     * assertion when assertions are on, and otherwise returns null.
     */
    public static PanelType getDiscType(Discipline d) {
        switch (d) {
            case MICRO:
                return MICRO;
            case PALY:
                return PALY;
            case NANNO:
                return NANNO;
            case MACRO:
                return MACRO;
            default:
                assert false;
                return null;
        }
    }
    
    /**
     * Gives the biozone panel for a discipline, mirroring getDiscType. An unhandled discipline
     * trips the assertion or returns null.
     */
    public static PanelType getBiozoneType(Discipline d) {
        switch (d) {
            case MICRO:
                return MICROZONE;
            case PALY:
                return PALYZONE;
            case NANNO:
                return NANNOZONE;
            case MACRO:
                return MACROZONE;
            default:
                assert false;
                return null;
        }
    }
    
    /**
     * These are the nine scheme-only entries. SCALE and BLANK can also be plotted in scheme blocks
     * but fall through to false.
     */
    public static boolean requiresScheme(PanelType type) {
        switch (type) {
            case CHRONOSCHEME:
            case LITHOSCHEME:
            case BIOSCHEME:
            case CMPSTD:
            case SURFACE:
            case SEQUENCE:
            case MAGNETOSCHEME:
            case RANGE:
            case AGECURVE:
                return true;
        }
        return false;
    }

    /**
     * Pairs each biozone, chronostratigraphy and lithostratigraphy panel, in its well or scheme
     * form, with its data type. Every other panel gives null.
     */
    public static DataType getDataType(PanelType type) {
        switch (type) {
            case MICROZONE:
            case NANNOZONE:
            case PALYZONE:
            case MACROZONE:
            case BIOSCHEME:
                return DataType.BIOZONE;
            case CHRONOSCHEME:
            case CHRONOZONE:
                return DataType.CHRONOSTRAT;
            case LITHOSCHEME:
            case LITHOZONE:
                return DataType.LITHOSTRAT;
        }
        return null;
    }

    /**
     * Only the integer codes 2, 3, 4 and 10 map to a scheme panel, and any other code returns
     * null.
     */
    public static PanelType getSchemeType(int igdType) {
        switch (igdType) {
            case 2:
                return LITHOSCHEME;
            case 3:
                return CHRONOSCHEME;
            case 4:
                return BIOSCHEME;
            case 10:
                return SEQUENCE;
        }
        return null;
    }

    @Override
    public String getNoun() {
        return name + " Panel";
    }

    /**
     * True only when both panels are biozone panels, in either order. For example, NANNOZONE over
     * MICROZONE is allowed, but a biozone over CHRONOZONE is not.
     */
    public static boolean canOverplot(PanelType under, PanelType over) {
        return isBiozonePanel(under) && isBiozonePanel(over);
    }
}
