package rensaza;

import java.awt.Rectangle;

import javax.swing.JViewport;

/**
 * Sizing of chart panels in their scroll panes.
 */
final class GUI {

    private GUI() {
    }

    /**
     * Gives a chart panel a new zoom and the matching size and lays its scroll pane out again.
     * When the panel sits in a viewport, the point at the centre of the view stays at the centre:
     * its position is scaled by the ratio of the new zoom to the panel's zoom before the call (for
     * a zoom step that is the increment, for a plain resize 1).
     */
    static void setScrollPaneSize(ChartJPanel panel, float zoom, float increment) {
        // With a panel zoom of 1 and a new zoom of 1.5, the ratio is 1.5. A panel not yet zoomed
        // (zoom 0 or less) uses the increment.
        float ratio = panel.zoom > 0 ? zoom / panel.zoom : increment;
        panel.setSize(zoom);
        panel.revalidate();
        if (panel.getParent() instanceof JViewport) {
            JViewport viewport = (JViewport) panel.getParent();
            Rectangle view = viewport.getViewRect();
            // Example: a view at x 200 and 400 wide has its centre at 400; with ratio 2 the centre
            // moves to 800, so x becomes 800 - 200 = 600. Values below 0 are clamped to 0.
            int x = Math.max(0, (int) ((view.x + view.width / 2f) * ratio - view.width / 2f));
            int y = Math.max(0, (int) ((view.y + view.height / 2f) * ratio - view.height / 2f));
            // The viewport must know the panel's new size before scrolling, or the target
            // rectangle would be clipped to the old size.
            viewport.validate();
            panel.scrollRectToVisible(new Rectangle(x, y, view.width, view.height));
        }
        panel.repaint();
    }
}
