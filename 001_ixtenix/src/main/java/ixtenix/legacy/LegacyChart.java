/*
 * Holds one legacy chart's ID, name, type and well name, fixed once constructed;
 * LegacyChartConverter loads charts by this name and keeps the one whose ID matches.
 */
package ixtenix.legacy;

/**
 * A chart made by a version before chart templates, as found by a search.
 */
public class LegacyChart {
    private final int ID;
    private final String name;
    private final LegacyChartType type;
    private final String wellName;

    public LegacyChart(int ID, String name, LegacyChartType type, String wellName) {
        this.ID = ID;
        this.name = name;
        this.type = type;
        this.wellName = wellName;
    }

    public int getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public LegacyChartType getType() {
        return type;
    }

    public String getWellName() {
        return wellName;
    }

    @Override
    public String toString() {
        // For example, a chart named Core showing well A prints as "Core (A)".
        return name + " (" + wellName + ")";
    }
}
