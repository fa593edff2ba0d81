package ixtenix.panel;

import ixtenix.core.BlockProperties;

/**
 * Properties of a scale panel: which scale it shows (the block's when none is set), an optional
 * second scale beside it, the units and datum of depths, ticks, and the well markers (TD, sea
 * bed, rotary table, sea level) drawn across it.
 */
public class PanelScaleProperties extends FieldPanelProperties {

    /** The scales a scale panel can show; their names start with '_' as they are stored. */
    public enum ScaleType {
        /**
         * toString(true) gives the short name, and the plain toString gives the description.
         */
        _MD("MD", "Measured depth"), _TVD("TVD", "True vertical depth"), _AGE("Age", "Age"), _TWT("TWT", "Two-way time");

        private final String abr;
        private final String descr;

        private ScaleType(String abr, String descr) {
            this.abr = abr;
            this.descr = descr;
        }

        public String toString(boolean abbreviated) {
            return abbreviated ? abr : descr;
        }

        @Override
        public String toString() {
            return descr;
        }
    }

    /** The datum depths are measured from: the well's own, or the chart's. */
    public enum DatumType {
        WELL("Well datum"), CHART("Chart datum");

        private final String descr;

        private DatumType(String descr) {
            this.descr = descr;
        }

        @Override
        public String toString() {
            return descr;
        }
    }

    float width = 12f;
    /** null for the block's scale */
    ScaleType primaryType;
    boolean alternative = false;
    /** null for the block's scale */
    ScaleType alternativeType;
    boolean alternativeUnits = false;
    DatumType datum = DatumType.WELL;
    boolean showDatum = false;
    boolean showTicks = true;
    boolean TD = true;
    boolean seaBed = false;
    boolean showRotaryTableDepth = false;
    boolean showSeaLevelDepth = false;

    PanelScaleProperties(String props) {
        // Property indices follow this name order. getProperty, setField, allowNull, showRow and
        // hasShowRowDependencies all depend on it.
        super(PanelType.SCALE, new String[]{PROP_NAME_PANEL_WIDTH, "Scale", "Second scale", "Second scale type",
            "Alternative units", "Datum", "Show datum", "Ticks", "TD", "Sea bed", "Rotary table", "Sea level"},
                new Class<?>[]{Float.class, ScaleType.class, Boolean.class, ScaleType.class, Boolean.class, DatumType.class,
                    Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class});
        decodeProperties(props);
    }

    /** @return the scale panel scale of a block scale; subsidence is a depth */
    public static ScaleType getScaleType(BlockProperties.ScaleType type) {
        // SUBSIDENCE maps to _TVD and has no way back, so a round trip gives TVD. MD and any
        // unlisted scale give _MD.
        switch (type) {
            case TVD:
            case SUBSIDENCE: return ScaleType._TVD;
            case AGE: return ScaleType._AGE;
            case TWT: return ScaleType._TWT;
            default: return ScaleType._MD;
        }
    }

    public static BlockProperties.ScaleType getScaleType(ScaleType type) {
        // A null type, meaning the block's scale, throws NullPointerException in the switch, so
        // callers must resolve it first.
        switch (type) {
            case _TVD: return BlockProperties.ScaleType.TVD;
            case _AGE: return BlockProperties.ScaleType.AGE;
            case _TWT: return BlockProperties.ScaleType.TWT;
            default: return BlockProperties.ScaleType.MD;
        }
    }

    @Override
    public Object getProperty(int nProp) {
        switch (nProp) {
            case 0: return width;
            case 1: return primaryType;
            case 2: return alternative;
            case 3: return alternativeType;
            case 4: return alternativeUnits;
            case 5: return datum;
            case 6: return showDatum;
            case 7: return showTicks;
            case 8: return TD;
            case 9: return seaBed;
            case 10: return showRotaryTableDepth;
            // Index 11 and any higher index return the sea level flag.
            default: return showSeaLevelDepth;
        }
    }

    @Override
    boolean setField(int nProp, Object prop) {
        switch (nProp) {
            case 0: width = (Float) prop; break;
            case 1: primaryType = (ScaleType) prop; break;
            case 2: alternative = (Boolean) prop; break;
            case 3: alternativeType = (ScaleType) prop; break;
            case 4: alternativeUnits = (Boolean) prop; break;
            case 5: datum = (DatumType) prop; break;
            case 6: showDatum = (Boolean) prop; break;
            case 7: showTicks = (Boolean) prop; break;
            case 8: TD = (Boolean) prop; break;
            case 9: seaBed = (Boolean) prop; break;
            case 10: showRotaryTableDepth = (Boolean) prop; break;
            default: showSeaLevelDepth = (Boolean) prop;
        }
        return true;
    }

    @Override
    public boolean allowNull(int iProp) {
        // Only the two scale types may be null, which means the block's scale.
        return iProp == 1 || iProp == 3;
    }

    @Override
    public boolean showRow(int iProp) {
        // The second scale type row is hidden while the second scale is off.
        return iProp != 3 || alternative;
    }

    @Override
    public boolean hasShowRowDependencies(int iProp) {
        // Toggling "Second scale" (index 2) changes which rows are shown.
        return iProp == 2;
    }

    @Override
    public PanelProperties copy() {
        PanelScaleProperties p = new PanelScaleProperties(null);
        p.copy(this);
        return p;
    }
}
