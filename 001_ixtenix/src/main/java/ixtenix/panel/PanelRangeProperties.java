/*
 * Holds the settings of a range panel, which PanelRange reads directly: the composite standard and
 * taxon group set, the column width, order, event selection, naming and font size. Indices 0 to 7
 * of getProperty and setField follow the order of the name and class arrays given to the base
 * class. The standard and group set come in through the constructor, and copy passes the same two
 * objects to the new instance.
 */
package ixtenix.panel;

import ixtenix.core.ChartProperties;

import model2_1.CompositeStandard;
import model2_1.SBdb;
import model2_1.TxGroupSet;

/**
 * Properties of a stratigraphic range panel: the composite standard whose events give the
 * ranges, the taxon groups shown (all when none), the column width, the order of the ranges,
 * which ranges are shown, and how they are named.
 */
public class PanelRangeProperties extends FieldPanelProperties {

    /** Order of the range columns. */
    public enum RangeSort {
        BASE("Oldest first"), TOP("Youngest first"), NAME("Name");

        private final String descr;

        private RangeSort(String descr) {
            this.descr = descr;
        }

        @Override
        public String toString() {
            return descr;
        }
    }

    /** Which events make the ranges shown. */
    public enum EventSelection {
        ALL("All events"), RANGES("Tops and bases"), TOPS("Tops"), BASES("Bases");

        private final String descr;

        private EventSelection(String descr) {
            this.descr = descr;
        }

        @Override
        public String toString() {
            return descr;
        }
    }

    /**
     * The source of the events; setField never sets it to null, though the constructor can.
     */
    CompositeStandard cmpStd;
    /**
     * Null means events of all taxon groups are shown.
     */
    TxGroupSet groupSet;
    float columnWidth = 4f;
    RangeSort sort = RangeSort.BASE;
    EventSelection selection = EventSelection.ALL;
    boolean names = true;
    boolean abrs = false;
    ChartProperties.FontSize fontSize = ChartProperties.FontSize.SMALL;

    PanelRangeProperties(SBdb sbdb, String props, CompositeStandard cmpStd, TxGroupSet groupSet) {
        super(PanelType.RANGE, new String[]{PROP_NAME_CMPSTD, PROP_NAME_TXSET, "Column width", "Order", "Events", "Names",
            PROP_NAME_ABRS, PROP_NAME_FONTSIZE},
                new Class<?>[]{CompositeStandard.class, TxGroupSet.class, Float.class, RangeSort.class, EventSelection.class,
                    Boolean.class, Boolean.class, ChartProperties.FontSize.class});
        // The two objects are assigned before decodeProperties runs on the encoded string.
        this.cmpStd = cmpStd;
        this.groupSet = groupSet;
        decodeProperties(props);
    }

    @Override
    public int getCmpStdID() {
        // 0 stands for no standard.
        return cmpStd != null ? cmpStd.getID() : 0;
    }

    @Override
    public int getGrpSetID() {
        // 0 stands for no group set.
        return groupSet != null ? groupSet.getID() : 0;
    }

    @Override
    public boolean allowNull(int iProp) {
        // Only the group set (row 1) may be null.
        return iProp == 1;
    }

    @Override
    public Object getProperty(int nProp) {
        switch (nProp) {
            case 0: return cmpStd;
            case 1: return groupSet;
            case 2: return columnWidth;
            case 3: return sort;
            case 4: return selection;
            case 5: return names;
            case 6: return abrs;
            default: return fontSize;
        }
    }

    @Override
    boolean setField(int nProp, Object prop) {
        switch (nProp) {
            case 0:
                // A null standard is refused: false is returned and the current one kept.
                if (prop == null) return false;
                cmpStd = (CompositeStandard) prop;
                break;
            case 1: groupSet = (TxGroupSet) prop; break;
            case 2: columnWidth = (Float) prop; break;
            case 3: sort = (RangeSort) prop; break;
            case 4: selection = (EventSelection) prop; break;
            case 5: names = (Boolean) prop; break;
            case 6: abrs = (Boolean) prop; break;
            default: fontSize = (ChartProperties.FontSize) prop;
        }
        return true;
    }

    @Override
    boolean isWidthRow(int nProp) {
        // Row 2, the column width, is the width row.
        return nProp == 2;
    }

    @Override
    public PanelProperties copy() {
        // The new properties share this standard and group set; their other values come from the
        // inherited copy.
        PanelRangeProperties p = new PanelRangeProperties(null, null, cmpStd, groupSet);
        p.copy(this);
        return p;
    }
}
