/*
 * Puts a tool bar over an overlay panel and turns clicks on taxa into count changes for the
 * analysis currently set. The constructor links the panel's click events to taxonClicked and its
 * selection events to the samples window's well panel. setSmpdtl then swaps the analysis: it moves
 * the observer registration, refills the abundance list from that analysis's scheme and updates
 * the label. taxonClicked reads the flag boxes and picks a counting path in a fixed order: outside
 * the count, then quantitative, then semi-quantitative. Observer updates only repaint the panel,
 * and closing the window removes the registration on the current analysis.
 */
package rensaza;

import java.awt.BorderLayout;
import java.awt.GraphicsConfiguration;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.undo.UndoableEditSupport;

import rensaza.overlay.OverlayJPanel;
import rensaza.overlay.SizeFactor;
import rensaza.overlay.TaxonCountManager;

import model2_1.AbnScheme;
import model2_1.Overlay;
import model2_1.SBdb;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.Well;

import util.SBException;

/**
 * Window of an overlay, shown on the second screen when there is one. In count mode a double
 * click on a taxon counts it in the analysis selected in the samples window (a left click adds, a
 * right click takes away; in semi-quantitative mode the abundance chosen is set), with the flags
 * and size fraction chosen in the tool bar. In design mode taxa are dropped into cells and cells
 * moved. Counts are posted to the undo support, which the well panel listens to.
 */
public class FrameOverlay extends SBFrame implements OverlayJPanel.TaxonClickListener, Observer {

    final OverlayJPanel jPanelOverlay;
    private final SBdb db;
    private final Overlay overlay;
    private final FrameSamples frameSamples;
    private final TaxonCountManager countManager;
    private Smpdtl smpdtl;
    private final JToggleButton jToggleButtonDesign = new JToggleButton("Design");
    private final JComboBox<SizeFactor> jComboBoxSize = new JComboBox<>(SizeFactor.values());
    private final JComboBox<String> jComboBoxAbundance = new JComboBox<>();
    private final JCheckBox jCheckBoxReworked = new JCheckBox("Reworked");
    private final JCheckBox jCheckBoxQuestionable = new JCheckBox("?");
    private final JCheckBox jCheckBoxCaved = new JCheckBox("Caved");
    private final JCheckBox jCheckBoxMarker = new JCheckBox("Marker");
    private final JCheckBox jCheckBoxOutside = new JCheckBox("Outside count");
    private final JLabel jLabelAnalysis = new JLabel();

    public FrameOverlay(GraphicsConfiguration gc, FrameRensaza parent, SBdb db, Well well, Smpdtl smpdtl, Overlay overlay,
            boolean cmf, FrameSamples frameSamples) {
        this.db = db;
        this.overlay = overlay;
        this.frameSamples = frameSamples;
        // The manager and panel get the starting analysis here, but the observer registration and
        // abundance list come only from the setSmpdtl call further down.
        countManager = new TaxonCountManager(db, well, smpdtl);
        jPanelOverlay = new OverlayJPanel(db, overlay, smpdtl);
        jPanelOverlay.addTaxonClickListener(this);
        jPanelOverlay.addTaxonSelectionListener(taxon -> {
            JPanelWell panel = frameSamples.getWellPanel();
            // A null taxon, a missing well panel or a well panel with no analysis in its
            // occurrence table is ignored, so clearing the selection never reaches
            // setSelectedTaxon.
            if (taxon != null && panel != null && panel.tableModelOcc.smpdtl != null) {
                panel.setSelectedTaxon(taxon);
            }
        });
        setIconImages(parent.getIconImages());
        setTitle("Overlay : " + overlay);
        initComponents();
        setCMF(cmf);
        // setCMF already resets the size to MEDIUM when cmf is false; setting it here makes every
        // window start on MEDIUM whatever cmf is.
        jComboBoxSize.setSelectedItem(SizeFactor.MEDIUM);
        setSmpdtl(well, smpdtl);
        // With a screen configuration the window takes that screen's whole bounds; without one it
        // is 900 by 700 and centred on the samples window.
        if (gc != null) {
            setBounds(gc.getBounds());
        } else {
            setSize(900, 700);
            setLocationRelativeTo(frameSamples);
        }
    }

    private void initComponents() {
        JToolBar jToolBar = new JToolBar();
        jToolBar.setFloatable(false);
        jToggleButtonDesign.setToolTipText("Design the overlay: drop taxa into cells and move cells");
        // The toggle is the inverse of count mode: selected means design, so the panel leaves
        // count mode.
        jToggleButtonDesign.addActionListener(evt -> jPanelOverlay.setCountMode(!jToggleButtonDesign.isSelected()));
        JCheckBox jCheckBoxImages = new JCheckBox("Images", true);
        JCheckBox jCheckBoxCodes = new JCheckBox("Codes");
        jCheckBoxImages.addActionListener(evt -> jPanelOverlay.setShowImages(jCheckBoxImages.isSelected()));
        jCheckBoxCodes.addActionListener(evt -> jPanelOverlay.setUseCodes(jCheckBoxCodes.isSelected()));
        for (javax.swing.JComponent c : new javax.swing.JComponent[]{jToggleButtonDesign, jComboBoxSize, jComboBoxAbundance,
            jCheckBoxReworked, jCheckBoxQuestionable, jCheckBoxCaved, jCheckBoxMarker, jCheckBoxOutside, jCheckBoxImages,
            jCheckBoxCodes}) {
            jToolBar.add(c);
        }
        jToolBar.addSeparator();
        jToolBar.add(jLabelAnalysis);
        getContentPane().add(jToolBar, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(jPanelOverlay), BorderLayout.CENTER);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Closing disposes the window, so windowClosed fires and removes this window as an
        // observer of the analysis held at that moment.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                if (smpdtl != null) {
                    smpdtl.deleteObserver(FrameOverlay.this);
                }
            }
        });
    }

    UndoableEditSupport getUndoSupport() {
        return countManager.getUndoSupport();
    }

    Overlay getOverlay() {
        return overlay;
    }

    /** Opens the overlay for filling it with taxa. */
    void setDesignMode() {
        jToggleButtonDesign.setSelected(true);
        jPanelOverlay.setCountMode(false);
    }

    /** Whether counts are split into coarse, medium and fine fractions. */
    void setCMF(boolean cmf) {
        jComboBoxSize.setVisible(cmf);
        // The size box is reset while hidden so quantitative counts made without fractions are
        // stored as MEDIUM.
        if (!cmf) {
            jComboBoxSize.setSelectedItem(SizeFactor.MEDIUM);
        }
    }

    /** The analysis counted in (null: none). */
    void setSmpdtl(Well well, Smpdtl smpdtl) {
        // The old analysis stops notifying this window before the new one is registered at the end
        // of the method.
        if (this.smpdtl != null) {
            this.smpdtl.deleteObserver(this);
        }
        this.smpdtl = smpdtl;
        countManager.setSmpdtl(well, smpdtl);
        jPanelOverlay.setSmpdtl(smpdtl);
        jLabelAnalysis.setText(smpdtl == null ? "No analysis selected" : well.getWellName() + " " + smpdtl);
        jComboBoxAbundance.removeAllItems();
        try {
            // The scheme is found through the analysis header's abundance scheme id. With no
            // analysis, the scheme stays null and the loop adds nothing, so the list is empty and
            // semi-quantitative clicks beep. If the query fails, the error is shown and the method
            // carries on with the list empty.
            AbnScheme scheme = smpdtl == null ? null : db.getAbnScheme(smpdtl.getHeader().getAbnSchID(), false);
            for (int i = 0; scheme != null && i < scheme.getNClasses(); i++) {
                jComboBoxAbundance.addItem(scheme.getEntry(i));
            }
        } catch (SQLException e) {
            FrameRensaza.showStackError("SQL Error", e, db);
        }
        // The abundance box is shown only when the samples window is not in numeric mode.
        jComboBoxAbundance.setVisible(!frameSamples.isNumeric());
        if (smpdtl != null) {
            smpdtl.addWeakObserver(this);
        }
    }

    /** The counted analysis changed: shows its counts. */
    @Override
    public void update(Observable o, Object arg) {
        jPanelOverlay.repaint();
    }

    @Override
    public void taxonClicked(Taxon taxon, boolean leftButton) {
        // Without an analysis, a click only shows a hint and changes nothing.
        if (smpdtl == null) {
            JOptionPane.showMessageDialog(this, "Select an analysis in the samples window", getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        boolean rw = jCheckBoxReworked.isSelected();
        boolean q = jCheckBoxQuestionable.isSelected();
        boolean cv = jCheckBoxCaved.isSelected();
        boolean mkr = jCheckBoxMarker.isSelected();
        try {
            // The outside-count box takes priority over the mode and ignores the mouse button, so
            // left and right clicks both call addOutsideTheCountOcc.
            if (jCheckBoxOutside.isSelected()) {
                countManager.addOutsideTheCountOcc(taxon, rw, q, mkr, cv);
            } else if (frameSamples.isNumeric()) {
                int totaliser = frameSamples.getPicklistTotaliser();
                // Example: with a totaliser of 300 and a total count of 300, a left click beeps
                // and adds nothing, while a right click still subtracts. A totaliser of 0 or less
                // means there is no limit.
                if (leftButton && totaliser > 0 && smpdtl.getTotalCount() >= totaliser) {
                    getToolkit().beep();
                    return;
                }
                // A left click passes +1 and a right click passes -1 for the chosen size fraction.
                countManager.addQuantitativeCount(taxon, (SizeFactor) jComboBoxSize.getSelectedItem(), leftButton ? 1 : -1,
                        rw, q, mkr, cv);
            } else if (leftButton && jComboBoxAbundance.getSelectedItem() != null) {
                countManager.setSemiQuantCount(taxon, rw, q, mkr, cv, (String) jComboBoxAbundance.getSelectedItem());
            } else {
                getToolkit().beep();
                return;
            }
            // The sound plays only after a successful change, because the beep paths return before
            // reaching it.
            if (frameSamples.playOccSounds()) {
                frameSamples.playOccSound();
            }
        } catch (SQLException | SBException e) {
            // The database is rolled back before the error is shown, so a partly applied count is
            // not left pending.
            db.doRollback();
            FrameRensaza.showStackError("Error counting " + taxon, e, db);
        }
    }
}
