/*
 * Binds a zoom direction to a ChartActions target. The name comes from the constructor, and each
 * action event calls target.zoom(in).
 */
package rensaza;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Zooms a chart window's chart in or out.
 */
public class ZoomAction extends AbstractAction {

    private final boolean in;
    private final ChartActions target;

    public ZoomAction(boolean in, ChartActions target) {
        super(in ? "Zoom in" : "Zoom out");
        this.in = in;
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        target.zoom(in);
    }
}
