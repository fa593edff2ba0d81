package ixtenix.panel.panelIGDScheme;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * What was drawn where: the object, the area it took on the chart, and the origin of the panel
 * it was drawn in, for finding the object at a point in the panel.
 */
public class RenderingSummary<T> {

    private final T object;
    private final Rectangle2D.Float drawnAreaOfChart;
    /**
     * The panel origin in chart coordinates. It is subtracted from the chart area to get panel
     * coordinates.
     */
    private final Point2D.Float panelOffset;

    public RenderingSummary(T object, Rectangle2D.Float drawnAreaOfChart, Point2D.Float panelOffset) {
        this.object = object;
        this.drawnAreaOfChart = drawnAreaOfChart;
        this.panelOffset = panelOffset;
    }

    public T getObject() {
        return object;
    }

    public Rectangle2D.Float getDrawnAreaOfChart() {
        return drawnAreaOfChart;
    }

    public Point2D.Float getPanelOffset() {
        return panelOffset;
    }

    /** @return the drawn area relative to the panel origin */
    public Rectangle2D.Float getDrawnAreaOfPanel() {
        // For example, a label area at chart x 120 in a panel whose origin is at chart x 100 gives
        // panel x 20. Width and height are unchanged.
        return new Rectangle2D.Float(drawnAreaOfChart.x - panelOffset.x, drawnAreaOfChart.y - panelOffset.y,
                drawnAreaOfChart.width, drawnAreaOfChart.height);
    }
}
