package rensaza;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;
import rensaza.userconnect.SbugsExceptionHandler;

import model2_1.AbnScheme;
import model2_1.AnalystHeader;
import model2_1.Biocom;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.Well;
import model2_1.WellInterp;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.SbugsCompoundEdit;
import util.exception.StackError;

public class JPanelWell extends JPanel implements Observer {

    final FrameSamples parent;
    final Well well;
    private final SBdb sbdb;
    FrameWellChartsDetached chartsFrameDetached = null;
    /**
     * Preferred units to show.
     */
    char units;
    private Biocom biocom;
    private OverlayWebServer overlayServer = null;
    final TableModelOccurence tableModelOcc = new TableModelOccurence();
    final TableModelAnalyses tableModelAnalyses = new TableModelAnalyses();
    final UndoManager undoManagerOccs;
    private final UndoableEditSupport undoSupportOccs = new UndoableEditSupport();
    final JPanelWellInterp jPanelInterpretations;
    private final JPanelCharts jPanelCharts;

    /**
     * Routes the shared undo and redo key bindings to whichever tab is showing; on any other tab
     * the key press does nothing.
     */
    private class UndoAction extends AbstractAction {
        private boolean undo;
        UndoAction(final boolean undo) {
            super();
            this.undo = undo;
        }
        @Override
        public void actionPerformed(final ActionEvent e) {
            if (jTabbedPaneSampleData.getSelectedComponent() == jPanelCharts) {
                new UndoRedoAction(undo, jPanelCharts).actionPerformed(e);
            } else if (jTabbedPaneSampleData.getSelectedComponent() == jPanelOccurences) {
                new UndoOccsAction(undo).actionPerformed(e);
            }
        }
    };

    void mergeAllSamples() {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            boolean merged = true;
            int nMerged = 0;
            // Each successful merge changes the sample list, so the scan breaks out and restarts
            // from a fresh well.getSamples(); the loop ends only after a full pass with no merge,
            // so nMerged counts every merge across passes.
            while (merged) {
                merged = false;
                final List<Sample> samples = well.getSamples();
                for (int i=0; i < samples.size() - 1; i++) {
                    final Sample sample1 = samples.get(i);
                    final Sample sample2 = samples.get(i + 1);
                    // Make this a parameter - within 0.0029 on level
                    if (sample1.getType() == sample2.getType()) {  // One extract per type for now
                        // A sample with no top depth is folded into the preceding sample of the
                        // same type when their base depths differ by less than 0.0029; the
                        // surviving sample is sample1, which is why observers are told about
                        // sample1.
                        if ((sample2.getTopDepth() == null)
                            && (sample1.getTopDepth() != null) &&
                            (Math.abs(sample1.getBaseDepth().doubleValue() - sample2.getBaseDepth().doubleValue()) <
                            0.0029f)) {
                            // A non-null reason means the pair conflicts; it is skipped silently
                            // and the scan moves on to the next adjacent pair.
                            final String reason = well.mergeSampleCheckConflicts(sample1.getSampID(), sample2.getSampID());
                            if (reason == null) {
                                well.mergeSamples(sample2, sample1);
                                well.notifyObservers(sample1);
                                // Each merge is committed on its own, so an exception part way
                                // through leaves the earlier merges in place while the dialog
                                // reports nothing.
                                well.getDataModel().commit();
                                merged = true;
                                ++nMerged;
                                break;
                            }
                        } else if ((sample1.getBaseDepth() == null)
                            && (sample2.getBaseDepth() != null) &&
                            (Math.abs(sample1.getTopDepth().doubleValue() - sample2.getTopDepth().doubleValue()) <
                            0.0029f)) {
                            final String reason = well.mergeSampleCheckConflicts(sample1.getSampID(), sample2.getSampID());
                            if (reason == null) {
                                well.mergeSamples(sample1, sample2);
                                well.notifyObservers(sample2);
                                well.getDataModel().commit();
                                merged = true;
                                ++nMerged;
                                break;
                             }
                        }
                    }
                }
            }
            // Reached also when no pair qualified, so the message can read "0 sample(s) merged.".
            JOptionPane.showMessageDialog(parent, nMerged + " sample(s) merged.", "Sample merge", JOptionPane.INFORMATION_MESSAGE);
        } catch (final SQLException | SBException | SBPermissionException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, null);
        } finally {
            // Runs on success and on failure so the wait cursor is never left showing.
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Table rows are view indexes, so each is converted to the model index before looking up the
     * analysis; this keeps the right rows under sorting or filtering.
     */
    List<Smpdtl> getSelectedSmpdtls() {
        final List<Smpdtl> smpdtls = tableModelAnalyses.getSmpdtls();
        final List<Smpdtl> selected = new LinkedList<>();
        for(final int row : jTableAnalyses.getSelectedRows()) {
            selected.add(smpdtls.get(jTableAnalyses.convertRowIndexToModel(row)));
        }
        return selected;
    }

    /**
     * Only one overlay frame may exist at a time; it is held by the top-level frame, so a second
     * request only shows a warning.
     */
    void openOverlay() {
        try {
            Smpdtl smpdtl = null;
            // With no single selected analysis the overlay opens with a null analysis.
            if (jTableAnalyses.getSelectedRowCount() == 1) {
                smpdtl = tableModelAnalyses.getSmpdtls().get(
                    jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
            }
            if (parent.parent.getFrameOverlay() == null) {
                final DialogOverlays dialog = new DialogOverlays(parent, parent.parent, true, sbdb, true);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                // A null selection means the dialog was cancelled, and nothing is created.
                if (dialog.selection == null) {
                    return;
                }
                dialog.selection.load();
                final FrameOverlay frameOverlay = new FrameOverlay(
                    parent.getParent().getAltGC(), parent.getParent(),
                    sbdb, well, smpdtl, dialog.selection, parent.isCMF(),
                    parent);
                parent.parent.setFrameOverlay(frameOverlay);
                parent.parent.getFrameOverlay().setExtendedState(Frame.MAXIMIZED_BOTH);
                // Edits made in the overlay join this panel's occurrence undo history.
                frameOverlay.getUndoSupport().addUndoableEditListener(undoManagerOccs);
                parent.setOverlayTotaliser();
            } else {
                JOptionPane.showMessageDialog(
                    this, "An overlay is already in use - close before reopening", "Close Overlay",
                    JOptionPane.WARNING_MESSAGE);
            }
        } catch (final Exception e) {
           StackError.showStackError("Error", e);
        }
    }

    void openOverlayBrowser() {
        try {
            // Only one overlay server is kept; restarting closes the old one first, and declining
            // leaves it running unchanged.
            if (overlayServer != null) {
                if (JOptionPane.showConfirmDialog(parent, "An overlay server is already in use - restart?"
                    , parent.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE
                    ) != JOptionPane.YES_OPTION) {
                    return;
                }
                overlayServer.close();
                overlayServer = null;
            }
            final DialogOverlays dialog = new DialogOverlays(parent, parent.parent, true, sbdb, true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection != null) {
                dialog.selection.load();
            } else {
                return;
            }
            final DialogOverlayWeb dialogWeb = new DialogOverlayWeb(parent, true, sbdb, dialog.selection);
            dialogWeb.setLocationRelativeTo(this);
            dialogWeb.setVisible(true);
            // Cancelling the web dialog leaves no server running, because any earlier one was
            // already closed above.
            if (!dialogWeb.isOk) {
                return;
            }
            overlayServer = new OverlayWebServer(
                dialogWeb.portNo, dialogWeb.textSize, dialogWeb.useSounds, sbdb, parent, this, dialog.selection);
            JOptionPane.showMessageDialog(parent, "Server started, use the following address in your browser:\n"
                + "http://" + dialogWeb.myIp +  ":" + dialogWeb.portNo,
                "StrataBugs overlay server", JOptionPane.INFORMATION_MESSAGE);
            // Browser edits feed the same occurrence undo history as the overlay frame.
            overlayServer.getUndoSupport().addUndoableEditListener(undoManagerOccs);
        } catch (final Exception ex) {
            JOptionPane.showMessageDialog(parent, ex.getMessage(), parent.getTitle(), JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }

    /**
     * Safe to call repeatedly; it does nothing when no server is running.
     */
    void closeOverlayServer() {
        if (overlayServer == null) {
            return;
        }
        overlayServer.close();
        overlayServer = null;
    }

    private void updateOverlay() {
        if (parent.parent.getFrameOverlay() == null) {
            return;
        }
        // With several rows selected only the lead selected row is shown; with none the overlay is
        // cleared.
        if (jTableAnalyses.getSelectedRow() >= 0) {
            final Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(
                jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
            parent.parent.getFrameOverlay().setSmpdtl(well, smpdtl);
            // Registers this panel so later changes to the analysis call update() again.
            smpdtl.addWeakObserver(this);
        } else {
            parent.parent.getFrameOverlay().setSmpdtl(well, null);
        }
    }

    /**
     * Shows the comment whose top sample and analyst match the current analysis; otherwise a grey,
     * read-only prompt is shown.
     */
    private void updateComments() {
        String comment = "Double-click to add a biostratigraphic comment...";
        Color foreground = Color.GRAY;
        jTextAreaComments.setEditable(false);
        try {
            final Smpdtl smpdtl = tableModelOcc.smpdtl;
            final WellInterp interp = jPanelInterpretations.getInterp();
            if (interp == null) {
                comment = "No interpretation loaded";
            } else if (smpdtl != null) {
                final char occDiscID = smpdtl.getDiscID();
                final Iterator<Biocom> it = interp.getComments(occDiscID).iterator();
                biocom = null;
                while (it.hasNext()) {
                    final Biocom b = it.next();
                    // Both tests compare references, so only the same Sample and analyst objects
                    // match, not equal copies.
                    if (b.getTopSample() == smpdtl.getSample() &&
                        b.getAnalyst() == smpdtl.getHeader().getAnalystUsrid()) {
                        biocom = b;
                        break;
                    }
                }
                if (biocom != null) {
                    comment = biocom.getText();
                    foreground = Color.BLACK;
                    jTextAreaComments.setEditable(true);
                }
            }
        } catch (final Exception e) {
            // Any failure leaves the default prompt text in place rather than interrupting the
            // panel.
            e.printStackTrace();
        }
        jTextAreaComments.setText(comment);
        jTextAreaComments.setForeground(foreground);
    }

    void sampleWeight() {
        if (jTableAnalyses.getSelectedRowCount() < 1) {
            JOptionPane.showMessageDialog(
                this, "Select at least one sample analysis.", parent.getTitle(),
                JOptionPane.WARNING_MESSAGE);
            return;
        }
        final int[] selection = jTableAnalyses.getSelectedRows();
        final String weightString = JOptionPane.showInputDialog(parent, "Enter sample weight for all selected analyses: ");
        // A cancelled or empty input makes no change; text that is not a number throws
        // NumberFormatException, which the handler below does not catch.
        if ((weightString == null) || (weightString.length() == 0)) {
            return;
        }
        try {
            Smpdtl last = null;
            final float weight = Float.parseFloat(weightString);
            for (int i=0; i < selection.length; i++) {
                final Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(
                    jTableAnalyses.convertRowIndexToModel(selection[i]));
                smpdtl.setWeight(sbdb, well.getWellID(), weight);
                last = smpdtl;
            }
            if (last != null) {
                // just need one to update the properties frame
                last.notifyObservers();
            }
            // One commit covers every selected analysis, so a failure on any of them rolls all of
            // them back.
            sbdb.commit();
        } catch (SQLException | SBException ex) {
            sbdb.doRollback();
            FrameRensaza.showStackError("Error", ex, sbdb);
        }
    }

    void sampleCopy() {
        if (jTableAnalyses.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(
                this, "Select a sample analysis to copy into", parent.getTitle(),
                JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Unsaved occurrence rows that are not empty are discarded before copying into the
        // analysis.
        if (tableModelOcc.unsaved != null) {
            if (!tableModelOcc.unsaved.isEmpty()) {
                tableModelOcc.unsaved = null;
            }
        }
        final Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(
            jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
        // A load failure is reported, but the copy dialog still opens.
        try {
            smpdtl.load(well.getWellID());
        } catch (final SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (final SBException sbe) {
            StackError.showStackError("Error", sbe);
        }
        final String smpdtlStrg = smpdtl.getSample().toString(units) + " " + smpdtl.getHeader().toString();
        try {
            final DialogSampleCopy dialog = new DialogSampleCopy(
                parent, true, sbdb, well, smpdtl.getDiscID(), smpdtlStrg, smpdtl.getNOccs() == 0);
            SB.centreDialog(dialog);
            dialog.setVisible(true);
            if (dialog.isOK) {
                doSampleCopy(dialog.smpdtlFrom, smpdtl
                    , dialog.getKeepAbundance(), dialog.getIgnoreQs(), dialog.getKeepComments(), dialog.getTaxa());
            }
        } catch (final SQLException sql) {
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }

    /**
     * abnOpt 3 adds the copied taxa as unsaved rows in the occurrence table; every other value
     * inserts them into the database as one undoable edit, and values 2 and 3 both reset abundance
     * to "+" with zero counts.
     */
    private void doSampleCopy(final Smpdtl smpdtlFrom, final Smpdtl smpdtl
        , final int abnOpt, final boolean ignoreQ, final boolean keepComments, final List<Taxon> taxaToCopy) {
        try {
            showOccurrences();
            final int abnSchID = smpdtlFrom.getHeader().getAbnSchID();
            AbnScheme abn = null;
            if (abnSchID > 0) {
                abn = sbdb.getAbnScheme(abnSchID, false);
            }
            SbugsCompoundEdit edit = null;
            if (abnOpt != 3) {  // ie not unsaved
                edit = new SbugsCompoundEdit("copy occurrences");
            }
            for (final TaxonOcc fss : smpdtlFrom.getOccurUnsorted()) {
                if (taxaToCopy.contains(fss.getTaxon())) {
                    if (abnOpt == 3) {
                        // In unsaved mode a taxon already held by the target, or already pending
                        // as an unsaved row, is skipped; when ignoreQ is set only the taxon has to
                        // match.
                        boolean duplicate = false;
                        for (final TaxonOcc occ : smpdtl.getOccurUnsorted()) {
                            if ((occ.getTaxon() == fss.getTaxon()) && (ignoreQ ||
                                ((fss.getReworked() == occ.getReworked()) &&
                                (fss.getQuestionable() == occ.getQuestionable()) &&
                                (fss.getSpecType() == occ.getSpecType())))) {
                                duplicate = true;
                                break;
                            }
                        }
                        if (duplicate) {
                            continue;
                        }
                        if (tableModelOcc.hasUnsaved(fss.getTaxon(), fss.getQuestionable()
                            , fss.getReworked(), fss.getSpecType())) {
                            continue;
                        }
                    }
                    String subj;
                    int coarse;
                    int medium;
                    int fine;
                    switch (abnOpt) {
                    case 2:
                    case 3: // unsaved
                        subj = "+";
                        coarse = 0;
                        medium = 0;
                        fine = 0;
                        break;
                    default:
                        subj = fss.getSubAbund();
                        coarse = fss.getCoarse();
                        medium = fss.getMedium();
                        fine = fss.getFine();
                        break;
                    }
                    // With ignoreQ the reworked and questionable flags are cleared, and caved and
                    // marker are not copied.
                    final TaxonOcc.Builder builder = new TaxonOcc.Builder(sbdb, fss.getTaxon()
                            , ignoreQ ? false : fss.getReworked(), ignoreQ ? false : fss.getQuestionable()
                            , fss.getSpecType());
                    if (!ignoreQ) {
                        builder.caved(fss.getCaved());
                        builder.marker(fss.isMarker());
                    }
                    if (keepComments) {
                        builder.preservation(fss.getPreservation());
                        builder.colour(fss.getColour());
                        builder.comment(fss.getComment());
                    }
                    if (abnOpt == 3) {  // unsaved
                        tableModelOcc.addUnsaved(builder);
                        tableModelOcc.fireTableDataChanged();
                    } else {
                        builder.count(coarse, medium, fine).subjAbund(subj);
                        // edit is never null here, because it is created for every abnOpt except
                        // 3.
                        edit.addEdit(smpdtl.insertOccurrence(builder, well.getWellID()));
                    }
                }
            }
            // Commits even in unsaved mode, where nothing new has been written by this method.
            sbdb.commit();
            if (edit != null) {
                // The compound edit is ended before posting so it undoes as a single step.
                edit.end();
                undoSupportOccs.postEdit(edit);
            }
            smpdtl.notifyObservers();
            well.setDataChanged();
            well.notifyObservers(smpdtl);
        } catch (final SQLException sql) {
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (final SBException sbe) {
            sbdb.doRollback();
            StackError.showStackError("Error", sbe);
        } catch (final RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    void sampleGenerate() {
        try {
            final DialogSampleGenerate dialog = new DialogSampleGenerate(
                    parent, true, sbdb, well, units);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.addAnalyses && !dialog.generated.isEmpty()) {
                AnalystHeader hdr;
                // With exactly one analyst header it is used directly; otherwise the user picks
                // one, and cancelling adds nothing.
                if (well.getAnalystHeaders().size() == 1) {
                    hdr = well.getAnalystHeaders().get(0);
                } else {
                    final DialogAnalystHeaders dialogAnalystHeaders = new DialogAnalystHeaders(
                        parent, true, sbdb, well, true);
                    dialogAnalystHeaders.setLocationRelativeTo(parent);
                    dialogAnalystHeaders.setVisible(true);
                    hdr = dialogAnalystHeaders.selection;
                }
                if (hdr != null) {
                    int added = 0;
                    for (final Sample sample : dialog.generated) {
                        // Each generated sample receives an empty PREPARED analysis with zero
                        // weights and counts.
                        sample.addDtl(well.getWellID()
                            , hdr, Smpdtl.AnalysisType.PREPARED, "", "", "", 0.f, 0.f, 0.f, 0.f, 0, 0, 0);
                        ++added;
                    }
                    if (added > 0) {
                        sbdb.commit();
                        well.setDataChanged();
                        well.notifyObservers(Smpdtl.class);
                        JOptionPane.showMessageDialog(this, added + " analyses added", "Generate samples",
                            JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        } catch (final SQLException | SBException sql) {
            FrameRensaza.showStackError("Error", sql, sbdb);
        }
    }

    /**
     * The same keys serve both the charts and occurrence tabs; UndoAction chooses the target when
     * the key is pressed.
     */
    private void initKeyBindings() {
        //Undo with menu-shortcut Z, redo with menu-shortcut shift Z
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
            KeyStroke.getKeyStroke(KeyEvent.VK_Z
                    , Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "undo");
        // UndoAction(true) undoes and UndoAction(false) redoes.
        getActionMap().put("undo", new UndoAction(true));
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
            KeyStroke.getKeyStroke(KeyEvent.VK_Z
                    , Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
                    | KeyEvent.SHIFT_DOWN_MASK), "redo");
        getActionMap().put("redo", new UndoAction(false));
    }

    void addChartTab() {
        // Puts the charts back at tab index 4, so the tabs in front of it must already be present.
        jTabbedPaneSampleData.insertTab(
            "Charts", IconFactory.getIcon("FrameSamples_ChartTab.png")
            , jPanelCharts, null, 4);
        jPanelCharts.hideBlockPropertiesDialog();
        chartsFrameDetached = null;
    }

    /**
     * Returns true only when the charts are newly detached; if a detached frame already exists it
     * is just shown again.
     */
    boolean detachChartTab() {
        boolean ret = false;
        if (chartsFrameDetached == null) {
            // Charts state is refreshed and the block properties dialog hidden before the panel
            // moves into its own frame.
            jPanelCharts.stateChanged();
            jPanelCharts.hideBlockPropertiesDialog();
            chartsFrameDetached = new FrameWellChartsDetached(this, jPanelCharts);
            remove(jPanelCharts);
            ret = true;
        }
        chartsFrameDetached.setLocationRelativeTo(this);
        chartsFrameDetached.setVisible(true);
        return ret;
    }

    /**
     * Observers may fire from any thread; Swing work is always done on the event dispatch thread,
     * with a hand-off through invokeLater when needed.
     */
    @Override
    public void update(final Observable observable, final Object arg) {
        if (SwingUtilities.isEventDispatchThread()) {
            doUpdate(observable, arg);
        } else {
            final Observable obs = observable;
            final Object value = arg;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    doUpdate(obs, value);
                }
            });
        }
    }

    private JTabbedPane jTabbedPaneSampleData;
    private JTable jTableAnalyses;
    private JTextArea jTextAreaComments;

}
