package ixtenix.listener;

import ixtenix.core.ChartProperties;

/**
 * What a data update hands down a chart's node path: the chart properties and the depth sections
 * that the nodes on the way prepare for the node that loads the data.
 */
public class ChartUpdate {
    private final ChartProperties chartProperties;
    /**
     * Null until a node on the path sets it; the setter stores the array as given, not a copy.
     */
    private double[][] dataSections;

    public ChartUpdate(ChartProperties chartProperties) {
        this.chartProperties = chartProperties;
    }

    public ChartProperties getChartProperties() {
        return chartProperties;
    }

    public double[][] getDataSections() {
        return dataSections;
    }

    public void setDataSections(double[][] dataSections) {
        this.dataSections = dataSections;
    }
}
