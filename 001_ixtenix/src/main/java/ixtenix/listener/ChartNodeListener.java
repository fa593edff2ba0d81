package ixtenix.listener;

/**
 * Receives the events that chart nodes (blocks, panels, correlations) raise when they change.
 */
public interface ChartNodeListener {
    /**
     * Called with each event a chart node raises when it changes.
     */
    void onChartEvent(ChartEvent e);
}
