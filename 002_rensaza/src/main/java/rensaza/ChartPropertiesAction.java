/*
 * A Swing action labelled "Chart properties" that hands each activation to its ChartActions
 * target, so a menu item, button or key binding can share one action.
 */
package rensaza;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens the properties of a chart window's chart.
 */
public class ChartPropertiesAction extends AbstractAction {

    private final ChartActions target;

    public ChartPropertiesAction(ChartActions target) {
        super("Chart properties");
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        target.chartProperties();
    }
}
