/*
 * Holds the settings of a vertical section panel as six indexed properties (scheme, width,
 * automatic section, maximum section, interpretation and event labels) whose order is the same in
 * the name and class arrays, getProperty and setField. PanelWellVS reads the fields directly: the
 * maximum section applies only while automatic section is off, and this class hides that row in
 * the same case. Log definitions are held beside the properties, not as one of them, and are
 * reported as null when empty.
 */
package ixtenix.panel;

import java.util.HashMap;
import java.util.LinkedHashMap;

import model2_1.IGDScheme;
import model2_1.SBdb;

/**
 * Properties of a vertical section panel: the width, the horizontal displacement shown across it
 * (the well's own when automatic), which interpretation is shown along the well path (the zones
 * of a scheme), how events are labelled, and the wireline log definitions kept with the panel.
 */
public class PanelWellVSProperties extends FieldPanelProperties {

    /** How events are labelled along the well path. */
    public enum EventLabelStyle {
        /**
         * toString gives the description, not the constant name.
         */
        NONE("No events"), NAME("Names"), ABBREVIATION("Abbreviations");

        private final String descr;

        private EventLabelStyle(String descr) {
            this.descr = descr;
        }

        @Override
        public String toString() {
            return descr;
        }
    }

    /** The interpretation shown behind the well path. */
    public enum VSInterpretationType {
        /**
         * Only ZONES makes the panel shade anything behind the path.
         */
        NONE("None"), ZONES("Zones of the scheme");

        private final String descr;

        private VSInterpretationType(String descr) {
            this.descr = descr;
        }

        @Override
        public String toString() {
            return descr;
        }
    }

    IGDScheme scheme;
    float width = 40f;
    boolean autoSection = true;
    /**
     * Used by PanelWellVS only while autoSection is false.
     */
    float maxSection = 1000f;
    VSInterpretationType interpretation = VSInterpretationType.NONE;
    EventLabelStyle eventLabels = EventLabelStyle.NONE;
    private final LinkedHashMap<String, String> logDefs;

    PanelWellVSProperties(SBdb sbdb, String props, IGDScheme scheme, LinkedHashMap<String, String> logDefs) {
        super(PanelType.VS, new String[]{"Scheme", PROP_NAME_PANEL_WIDTH, "Automatic section", "Maximum section",
            "Interpretation", "Event labels"},
                new Class<?>[]{IGDScheme.class, Float.class, Boolean.class, Float.class, VSInterpretationType.class,
                    EventLabelStyle.class});
        this.scheme = scheme;
        // A null map is replaced by an empty one, so getLogDefs and copy never meet null.
        this.logDefs = logDefs != null ? logDefs : new LinkedHashMap<String, String>();
        decodeProperties(props);
    }

    @Override
    public HashMap<String, String> getLogDefs() {
        // An empty map is reported as null.
        return logDefs.isEmpty() ? null : logDefs;
    }

    @Override
    public int getIGDSchemeID() {
        // Reports 0 when no scheme is set.
        return scheme != null ? scheme.getID() : 0;
    }

    @Override
    public boolean allowNull(int iProp) {
        // Only the scheme (index 0) may be null.
        return iProp == 0;
    }

    @Override
    public Object getProperty(int nProp) {
        switch (nProp) {
            case 0: return scheme;
            case 1: return width;
            case 2: return autoSection;
            case 3: return maxSection;
            case 4: return interpretation;
            default: return eventLabels;
        }
    }

    @Override
    boolean setField(int nProp, Object prop) {
        switch (nProp) {
            case 0: scheme = (IGDScheme) prop; break;
            // Must be a Float; other values fail the cast.
            case 1: width = (Float) prop; break;
            case 2: autoSection = (Boolean) prop; break;
            case 3: maxSection = (Float) prop; break;
            case 4: interpretation = (VSInterpretationType) prop; break;
            // Index 5, and any other index not listed, sets the event label style.
            default: eventLabels = (EventLabelStyle) prop;
        }
        return true;
    }

    /** The maximum section is checked as a width too. */
    @Override
    boolean isWidthRow(int nProp) {
        // Both the panel width and the maximum section go through the width check.
        return nProp == 1 || nProp == 3;
    }

    @Override
    public boolean showRow(int iProp) {
        // The maximum section row (index 3) is hidden while automatic section is on; every other
        // row always shows.
        return iProp != 3 || !autoSection;
    }

    @Override
    public boolean hasShowRowDependencies(int iProp) {
        // Automatic section (index 2) is the only row that showRow depends on.
        return iProp == 2;
    }

    @Override
    public PanelProperties copy() {
        // Gives the copy its own map of log definitions but shares the scheme; the other values
        // come from copy(this).
        PanelWellVSProperties p = new PanelWellVSProperties(null, null, scheme, new LinkedHashMap<>(logDefs));
        p.copy(this);
        return p;
    }
}
