/*
 * Holds the settings of a depth/age panel as 26 indexed properties, and each index means the same
 * thing in NAMES, CLASSES, getProperty, setField, allowNull and showRow, so all six must stay in
 * step when a property is added or moved. The constructor first sets the four references it is
 * given, then calls decodeProperties, so values read from the stored string replace the field
 * defaults. Only the first four properties may be null. The ID getters return 0, not null, for an
 * unset reference. Some rows show only while the flag they depend on is set.
 */
package ixtenix.panel;

import ixtenix.core.BlockTemplate;
import ixtenix.core.SchemeBlock;

import model2_1.CompositeStandard;
import model2_1.EnvScheme;
import model2_1.IGDScheme;
import model2_1.SBdb;
import model2_1.WellManager;

/**
 * Properties of a depth/age (or subsidence) panel: the scheme block drawn in its header, the
 * composite standard, stratigraphic and environment schemes it uses, and which of the curves,
 * sample ages, events, occurrences, zones, sequence picks and rates it draws, and how.
 */
public class PanelWellDepthAgeProperties extends FieldPanelProperties {

    /**
     * Display names by property index, from 0 (scheme block) to 25 (well order).
     */
    private static final String[] NAMES = {"Scheme block", "Composite standard", "Scheme", "Environment scheme",
        "Curves", "Alternative curves", "Sample ages", "Age error bars", "Depth error bars", "Events",
        "Event abbreviations", "Event qualifiers", "Event comments", "Event lines", "Event confidence",
        "Category colours", "Occurrences", "Include caved and reworked", "Zones", "Zone shading", "Sequence picks",
        "Accumulation rates", "Symbol size", "Restrict ages to curve", "Extra age", "Well order"};
    /**
     * Expected value class for each index in NAMES: four reference types, then Booleans, with
     * Float at 22 and 24 and the sort enum at 25.
     */
    private static final Class<?>[] CLASSES = {BlockTemplate.class, CompositeStandard.class, IGDScheme.class,
        EnvScheme.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class,
        Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class,
        Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Float.class, Boolean.class,
        Float.class, WellManager.WELLSORT.class};

    /**
     * Kept as the template of the scheme block, not the block itself; it is null when no block is
     * given.
     */
    BlockTemplate sBlockTempl;
    private CompositeStandard cmpStd;
    private IGDScheme scheme;
    private EnvScheme envScheme;
    boolean drawLOCs = true;
    boolean drawLOCAlternatives = false;
    boolean drawSampleAges = true;
    boolean drawAgeErrorBars = false;
    boolean drawDepthErrorBars = false;
    boolean drawEvents = true;
    boolean drawEventAbbreviations = false;
    boolean drawEventQualifiers = false;
    boolean drawEventComments = false;
    boolean drawEventLines = false;
    boolean useEvConf = false;
    boolean useCatColours = false;
    boolean drawOccs = false;
    boolean includeCvRw = false;
    boolean drawZones = false;
    boolean drawShading = true;
    boolean drawSQPicks = false;
    boolean drawRates = false;
    /**
     * Symbol size (index 22); setField accepts either a Float or numeric text here.
     */
    float symbolSize = 1.5f;
    boolean restrictAgeRangeToCurve = false;
    /**
     * Extra age (index 24); it is only shown as a row while restrictAgeRangeToCurve is set.
     */
    float extraAge = 1f;
    WellManager.WELLSORT wellSort = WellManager.WELLSORT.NAME;

    PanelWellDepthAgeProperties(SBdb sbdb, PanelType type, SchemeBlock mbrBlock, CompositeStandard cmpStd,
            IGDScheme scheme, EnvScheme envScheme, String props) {
        super(type, NAMES, CLASSES);
        // A null block leaves the template null, which getBlockMbrTemplateID reports as 0.
        this.sBlockTempl = mbrBlock != null ? mbrBlock.getTemplate() : null;
        this.cmpStd = cmpStd;
        this.scheme = scheme;
        this.envScheme = envScheme;
        // Runs after the field initialisers, so the defaults above apply only to properties the
        // string doesn't set.
        decodeProperties(props);
    }

    public CompositeStandard getCmpStd() {
        return cmpStd;
    }

    public IGDScheme getScheme() {
        return scheme;
    }

    public EnvScheme getEnvScheme() {
        return envScheme;
    }

    @Override
    public int getCmpStdID() {
        // Reports 0 when no composite standard is set.
        return cmpStd != null ? cmpStd.getID() : 0;
    }

    @Override
    public int getIGDSchemeID() {
        return scheme != null ? scheme.getID() : 0;
    }

    @Override
    public int getEnvSchID() {
        return envScheme != null ? envScheme.getID() : 0;
    }

    @Override
    public int getBlockMbrTemplateID() {
        return sBlockTempl != null ? sBlockTempl.getID() : 0;
    }

    @Override
    public boolean allowNull(int iProp) {
        // Only the four reference properties (indices 0 to 3) may be null; every other property is
        // a flag, a number or the sort order.
        return iProp < 4;
    }

    @Override
    public Object getProperty(int nProp) {
        switch (nProp) {
            case 0: return sBlockTempl;
            case 1: return cmpStd;
            case 2: return scheme;
            case 3: return envScheme;
            case 4: return drawLOCs;
            case 5: return drawLOCAlternatives;
            case 6: return drawSampleAges;
            case 7: return drawAgeErrorBars;
            case 8: return drawDepthErrorBars;
            case 9: return drawEvents;
            case 10: return drawEventAbbreviations;
            case 11: return drawEventQualifiers;
            case 12: return drawEventComments;
            case 13: return drawEventLines;
            case 14: return useEvConf;
            case 15: return useCatColours;
            case 16: return drawOccs;
            case 17: return includeCvRw;
            case 18: return drawZones;
            case 19: return drawShading;
            case 20: return drawSQPicks;
            case 21: return drawRates;
            case 22: return symbolSize;
            case 23: return restrictAgeRangeToCurve;
            case 24: return extraAge;
            // Index 25, and any index above it, gives the well order.
            default: return wellSort;
        }
    }

    @Override
    boolean setField(int nProp, Object prop) {
        switch (nProp) {
            case 0: sBlockTempl = (BlockTemplate) prop; break;
            case 1: cmpStd = (CompositeStandard) prop; break;
            case 2: scheme = (IGDScheme) prop; break;
            case 3: envScheme = (EnvScheme) prop; break;
            case 4: drawLOCs = (Boolean) prop; break;
            case 5: drawLOCAlternatives = (Boolean) prop; break;
            case 6: drawSampleAges = (Boolean) prop; break;
            case 7: drawAgeErrorBars = (Boolean) prop; break;
            case 8: drawDepthErrorBars = (Boolean) prop; break;
            case 9: drawEvents = (Boolean) prop; break;
            case 10: drawEventAbbreviations = (Boolean) prop; break;
            case 11: drawEventQualifiers = (Boolean) prop; break;
            case 12: drawEventComments = (Boolean) prop; break;
            case 13: drawEventLines = (Boolean) prop; break;
            case 14: useEvConf = (Boolean) prop; break;
            case 15: useCatColours = (Boolean) prop; break;
            case 16: drawOccs = (Boolean) prop; break;
            case 17: includeCvRw = (Boolean) prop; break;
            case 18: drawZones = (Boolean) prop; break;
            case 19: drawShading = (Boolean) prop; break;
            case 20: drawSQPicks = (Boolean) prop; break;
            case 21: drawRates = (Boolean) prop; break;
            // Parsing from the text form accepts a Float or a string such as "2.5"; text that is
            // not a number throws NumberFormatException.
            case 22: symbolSize = Float.parseFloat(prop.toString()); break;
            case 23: restrictAgeRangeToCurve = (Boolean) prop; break;
            case 24: extraAge = Float.parseFloat(prop.toString()); break;
            // Index 25, and any other index not listed, sets the well order.
            default: wellSort = (WellManager.WELLSORT) prop;
        }
        // Every index is accepted, so this always reports success.
        return true;
    }

    @Override
    public boolean showRow(int iProp) {
        switch (iProp) {
            // The six event detail rows (abbreviations to category colours) show only while events
            // are drawn (index 9).
            case 10: case 11: case 12: case 13: case 14: case 15: return drawEvents;
            case 19: return drawZones;
            // Extra age shows only while ages are restricted to the curve (index 23).
            case 24: return restrictAgeRangeToCurve;
            default: return true;
        }
    }

    @Override
    public boolean hasShowRowDependencies(int iProp) {
        // The three rows whose values decide visibility in showRow: events (9), zones (18) and
        // restrict ages (23); both methods must change together.
        return iProp == 9 || iProp == 18 || iProp == 23;
    }

    @Override
    public PanelProperties copy() {
        // Only the composite standard and the two schemes go to the constructor; the block
        // template and every flag and number come over through copy(this).
        PanelWellDepthAgeProperties p = new PanelWellDepthAgeProperties(null, getPanelType(), null, cmpStd, scheme, envScheme, null);
        p.copy(this);
        return p;
    }
}
