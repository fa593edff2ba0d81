package ixtenix.legacy;

/**
 * Kinds of charts made by versions before chart templates, with the table each is stored in and
 * its ID column.
 */
public enum LegacyChartType {
    CHART("Chart", "SBCHARTS", "chart_id");

    private final String descr;
    /**
     * The table and ID column that hold stored charts of this kind; readable within the package
     * only.
     */
    final String tableName;
    final String idName;

    LegacyChartType(String descr, String tableName, String idName) {
        this.descr = descr;
        this.tableName = tableName;
        this.idName = idName;
    }

    @Override
    public String toString() {
        return descr;
    }
}
