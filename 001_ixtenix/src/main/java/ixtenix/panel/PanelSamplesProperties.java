/*
 * Maps the settings of a samples panel to property rows. Rows 0 to 4 are the five drawing flags,
 * and each row from NBASIC on is the show flag of the sample type with that ordinal, so the row
 * count grows with SampleType. names() and classes() build the row labels and types in the same
 * layout that getProperty and setField index.
 */
package ixtenix.panel;

import java.util.Arrays;

import model2_1.SampleType;

/**
 * Properties of a samples panel (and of the samples column of taxon panels): whether sample
 * type symbols, depths, labels, unshifted depths and depth ranges are drawn, then which sample
 * types are shown, one row per type.
 */
public class PanelSamplesProperties extends FieldPanelProperties {

    /**
     * Number of fixed rows before the per-type rows.
     */
    private static final int NBASIC = 5;

    private boolean symbols = true;
    private boolean depths = true;
    private boolean labels = false;
    private boolean unshifted = false;
    private boolean range = false;
    /**
     * Indexed by SampleType ordinal and filled with true in the constructor, so each type is shown
     * unless stored properties turn it off.
     */
    private final boolean[] showType = new boolean[SampleType.values().length];

    PanelSamplesProperties() {
        super(PanelType.SAMPLES, names(), classes());
        Arrays.fill(showType, true);
    }

    PanelSamplesProperties(String props) {
        this();
        decodeProperties(props);
    }

    PanelSamplesProperties(PanelSamplesProperties rhs) {
        this();
        copy(rhs);
    }

    private static String[] names() {
        // copyOf pads the five fixed names with nulls, then each type fills its slot at NBASIC
        // plus its ordinal.
        String[] names = Arrays.copyOf(new String[]{"Symbols", PROP_NAME_DEPTHS, "Labels", "Unshifted depths", "Depth ranges"},
                NBASIC + SampleType.values().length);
        for (SampleType t : SampleType.values()) names[NBASIC + t.ordinal()] = "Show " + t.getShortName();
        return names;
    }

    private static Class<?>[] classes() {
        Class<?>[] classes = new Class<?>[NBASIC + SampleType.values().length];
        // Every row, fixed and per-type, is a Boolean.
        Arrays.fill(classes, Boolean.class);
        return classes;
    }

    public boolean drawSymbols() {
        return symbols;
    }

    public boolean isDrawDepths() {
        return depths;
    }

    public boolean drawLabels() {
        return labels;
    }

    public boolean drawUnshifted() {
        return unshifted;
    }

    public boolean drawRange() {
        return range;
    }

    public boolean showType(SampleType type) {
        return showType[type.ordinal()];
    }

    @Override
    public Object getProperty(int nProp) {
        switch (nProp) {
            case 0: return symbols;
            case 1: return depths;
            case 2: return labels;
            case 3: return unshifted;
            case 4: return range;
            // Row 5 maps to the type with ordinal 0, and so on.
            default: return showType[nProp - NBASIC];
        }
    }

    @Override
    boolean setField(int nProp, Object prop) {
        // Every row is Boolean, so one unboxing serves all cases.
        boolean b = (Boolean) prop;
        switch (nProp) {
            case 0: symbols = b; break;
            case 1: depths = b; break;
            case 2: labels = b; break;
            case 3: unshifted = b; break;
            case 4: range = b; break;
            default: showType[nProp - NBASIC] = b;
        }
        return true;
    }

    @Override
    public PanelProperties copy() {
        // The copy constructor starts from the defaults and then copies rhs over them.
        return new PanelSamplesProperties(this);
    }
}
