package rensaza;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;

import model2_1.WellInterp;

/**
 * A well panel of the samples window in a window of its own. Closing the window puts the panel
 * back as a tab of the samples window.
 */
public class FrameWellDetached extends SBFrame {

    private final FrameSamples parent;
    private final JPanelWell panel;

    public FrameWellDetached(FrameSamples parent, JPanelWell panel) {
        this.parent = parent;
        this.panel = panel;
        setIconImages(parent.getIconImages());
        setTitle();
        getContentPane().add(panel, BorderLayout.CENTER);
        // Closing is handled in windowClosing, which puts the panel back as a tab instead of
        // discarding it.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                dispose();
                parent.attachTab(FrameWellDetached.this);
            }
        });
        setSize(parent.getSize());
        setLocationRelativeTo(parent);
    }

    JPanelWell getPanel() {
        return panel;
    }

    /** Shows the well's tab title in the title bar. */
    void setTitle() {
        setTitle(panel.getTabTitle() + " - " + parent.getTitle());
    }

    /**
     * Closes the window with the panel for good (the well is no longer shown): the panel stops
     * observing the well and its interpretations.
     */
    void exit() {
        // Unlike a user close, the panel is discarded. The panel and its interpretations panel
        // stop observing the well and every interpretation, so the discarded panel receives no
        // further updates. It is then terminated and forgotten by the samples window.
        panel.well.deleteObserver(panel);
        Iterator<WellInterp> it = panel.well.getInterpIterator();
        while (it.hasNext()) {
            WellInterp interp = it.next();
            interp.deleteObserver(panel);
            interp.deleteObserver(panel.jPanelInterpretations);
        }
        panel.terminate();
        parent.wellFrames.remove(this);
        dispose();
    }
}
