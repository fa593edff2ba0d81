package rensaza;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The charts tab of a well panel in a window of its own. Closing the window puts the charts back
 * as a tab of the well panel.
 */
public class FrameWellChartsDetached extends SBFrame {

    private final JPanelWell parentPanel;
    private final JPanelCharts panel;

    public FrameWellChartsDetached(JPanelWell parentPanel, JPanelCharts panel) {
        this.parentPanel = parentPanel;
        this.panel = panel;
        setIconImages(parentPanel.parent.getIconImages());
        setTitle();
        getContentPane().add(panel, BorderLayout.CENTER);
        // Closing is handled in windowClosing: the window is disposed, dropped from the list of
        // chart windows, and the charts go back to a tab.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                dispose();
                // Removed from the list before the tab is re-added, so the list holds only open
                // windows.
                parentPanel.parent.chartsFrames.remove(FrameWellChartsDetached.this);
                parentPanel.addChartTab();
            }
        });
        setSize(parentPanel.getSize());
    }

    JPanelCharts getPanel() {
        return panel;
    }

    /** Shows the well's tab title in the title bar. */
    void setTitle() {
        setTitle(parentPanel.getTabTitle() + " - Charts");
    }

    /** Closes the window as the samples window closes. */
    void exit() {
        // Closes the block properties dialog with the window; unlike a user close, the charts do
        // not go back to a tab.
        panel.hideBlockPropertiesDialog();
        dispose();
    }
}
