/*
 * Exports the palette's selected lithology and accepts drops on an InteractiveChartJPanel point
 * that lies on a PanelIntLith. canImport finds that panel, converts the drop point to a y offset
 * from the panel origin, rejects points above it and then decides by the lithology's cmp code.
 * importData repeats that check, then either inserts a qualifier at the drop point or inserts an
 * interval at the depth for that y, posting each returned edit to undoSupport. Exceptions are
 * printed and give false.
 */
package rensaza;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.undo.UndoableEditSupport;

import ixtenix.panel.ChartPanel;
import ixtenix.panel.PanelIntLith;

import model2_1.Lithology;

/*
 * A lithology is dragged as a local object reference, using a data flavour
 * that says the lithology is being dragged inside a JVM.
 */
public class LithologyTransferHandler extends TransferHandler {

    /**
     * The class parameter must name Lithology so that getTransferData yields Lithology instances
     * for the casts below.
     */
    static String lithologyMimeType = "application/x-java-jvm-local-objectref;class=model2_1.Lithology";
    /**
     * Each edit made by importData is posted here for any registered undo listeners.
     */
    UndoableEditSupport undoSupport = new UndoableEditSupport();

    @Override
    public int getSourceActions(JComponent c) {
        // Only linking is offered, matching the ACTION_LINK gesture in LithologyJPanel.
        return LINK;
    }

    /**
     * @param c JComponent
     */
    @Override
    protected Transferable createTransferable(JComponent c) {
        // Returns null when the source is not the palette or nothing has been selected.
        if (c instanceof LithologyJPanel) {
            LithologyJPanel panel = (LithologyJPanel) c;
            if (panel.selected.getLithology() != null) {
                return new LithologyTransfer(panel.selected.getLithology());
            }
        }
        return null;
    }

    @Override
    public boolean canImport(TransferHandler.TransferSupport info) {
        PanelIntLith panel = getPanelIntLith(info);
        if (panel == null) {
            return false;
        }
        try {
            Object o = info.getTransferable().getTransferData(new DataFlavor(lithologyMimeType));
            if (!(o instanceof Lithology)) {
                return false;
            }
            Lithology lith = (Lithology) o;
            // getPanelIntLith returned a panel, which it does only for an InteractiveChartJPanel
            // target, so this cast holds.
            InteractiveChartJPanel chartJPanel = (InteractiveChartJPanel) info.getComponent();
            Point2D point = chartJPanel.getPoint(info.getDropLocation().getDropPoint());
            Point2D.Float panelOrigin = chartJPanel.chart.getPanelOrigin(panel, true,
                    chartJPanel.getMode(true), (float) point.getX(), chartJPanel.getMode(false));
            // Offset below the panel origin: a drop at y 250 over an origin at y 200 gives 50,
            // while anything above the origin is negative and refused.
            float ypos = (float) (point.getY() - panelOrigin.getY());
            if (ypos < 0) {
                return false;
            }
            // Codes 'A', 'S' and 'Y' are accepted anywhere at or below the origin, 'N' only where
            // the panel allows a new interval, and any other code trips the assertion when
            // assertions are enabled and is refused.
            switch (lith.getCmp()) {
                case 'A':
                case 'S':
                    return true;
                case 'Y':
                    return true;
                case 'N':
                    return panel.canInsertInterval(ypos);
                default:
                    assert false;
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport info) {
        // Rechecks so a position canImport would refuse is never applied.
        if (!canImport(info)) {
            return false;
        }

        PanelIntLith panelIntLith = getPanelIntLith(info);
        if (panelIntLith == null) {
            return false;
        }
        try {
            Object o = info.getTransferable().getTransferData(new DataFlavor(lithologyMimeType));
            if (!(o instanceof Lithology)) {
                return false;
            }
            Lithology lith = (Lithology) o;
            InteractiveChartJPanel chartJPanel = (InteractiveChartJPanel) info.getComponent();
            Point2D point = chartJPanel.getPoint(info.getDropLocation().getDropPoint());
            Point2D.Float panelOrigin = chartJPanel.chart.getPanelOrigin(panelIntLith, true,
                    chartJPanel.getMode(true), (float) point.getX(), chartJPanel.getMode(false));
            float ypos = (float) (point.getY() - panelOrigin.getY());
            // qualifiers go at the drop point, other lithologies insert an interval
            if (lith.isQual()) {
                // The qualifier's x is taken relative to the panel origin, like ypos.
                float xpos = (float) (point.getX() - panelOrigin.getX());
                undoSupport.postEdit(panelIntLith.insertQualifier(lith, xpos, ypos));
            } else {
                // The panel's block turns the y offset into a well depth for the new interval.
                double depth = panelIntLith.getBlock().getDepth(ypos);
                undoSupport.postEdit(panelIntLith.getBlock().getWell().insertInterval(lith, depth));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Finds the chart panel under the drop point and returns it only if it is a PanelIntLith; any
     * other target gives null.
     */
    private PanelIntLith getPanelIntLith(TransferHandler.TransferSupport info) {
        Component target = info.getComponent();
        if (target instanceof InteractiveChartJPanel) {
            ChartJPanel chartPanel = (ChartJPanel) target;
            ChartPanel panel = chartPanel.chart.getSelectedPanel(chartPanel.getPoint(info.getDropLocation().
                    getDropPoint()), chartPanel.getMode(false));
            if (panel instanceof PanelIntLith) {
                return (PanelIntLith) panel;
            }
        }
        return null;
    }
}
