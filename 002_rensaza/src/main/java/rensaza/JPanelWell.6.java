package rensaza;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsLicense;

import model2_1.AbnScheme;
import model2_1.ImageSet;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.Well;
import model2_1.WellInterp;
import util.SBException;
import util.SBPrivilegeException;
import util.exception.StackError;

public class JPanelWell extends JPanel 
        implements Observer {

    final FrameSamples parent;
    final Well well;
    private final SBdb sbdb;
    char units;
    
    final TableModelOccurence tableModelOcc = new TableModelOccurence();
    final TableModelAnalyses tableModelAnalyses = new TableModelAnalyses();
    final UndoManager undoManagerOccs;
    private final UndoableEditSupport undoSupportOccs = new UndoableEditSupport();
    private final JPanelCharts jPanelCharts;
    
    private JButton jButtonOccEvent;
    private JPanel jPanelAnalyses;
    private JPanel jPanelOccurences;
    private JScrollPane jScrollPaneOccurences;
    private JTabbedPane jTabbedPaneSampleData;
    private JTable jTableAnalyses;
    private JTable jTableOccurrences;

    private void jButtonDeleteOccurencesActionPerformed(ActionEvent evt) {
        stopCellEditor();
        if (jTableOccurrences.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(parent, "No occurrences selected.", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            if (!well.canWrite(sbdb, null)) {
                JOptionPane.showMessageDialog(this, well.getDeniedReason(sbdb, "delete occurrences", "well", false),
                        "Delete Occurrences", JOptionPane.WARNING_MESSAGE);
                return;
            }
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql);
            return;
        }

        // Deletion is all or nothing. If any selected row is unsaved, the method beeps and deletes
        // none of them.
        final int[] selection = jTableOccurrences.getSelectedRows();
        for (int i : selection) {
            if (!tableModelOcc.getSaved(jTableOccurrences.convertRowIndexToModel(i))) {
                getToolkit().beep();
                return;
            }
        }

        final Smpdtl smpdtl = tableModelOcc.smpdtl;
        String msg = "Really delete " + (selection.length > 1 ? "these " + selection.length + " " : "this ") +
                "occurrence" + (selection.length > 1 ? "s?" : "?");
        int nImageSets = 0;
        int nImages = 0;

        // Image sets are counted before the confirmation so the dialog can warn about them. Their
        // deletion is not reversed by undo.
        try {
            for (int i : selection) {
                final ImageSet set = smpdtl.getOccur(jTableOccurrences.convertRowIndexToModel(i)).getImageSet();
                if (set != null && set.getSize() != 0) {
                    nImageSets++;
                    nImages += set.getSize();
                }
            }
            if (nImageSets > 0) {
                msg += "\n" + nImageSets + " image set" + (nImageSets > 1 ? "s (" : " (")
                        + nImages + " image" + (nImages > 1 ? "s)" : ")") + " will also be deleted.";
                msg += "\nImage sets may not be restored by undo actions.";
            }
            final int opt = JOptionPane.showConfirmDialog(parent, msg, parent.getTitle(),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (opt != JOptionPane.YES_OPTION) {
                return;
            }

            final LinkedList<TaxonOcc> toDelete = new LinkedList<>();
            for (int i : selection) {
                toDelete.add(smpdtl.getOccur(jTableOccurrences.convertRowIndexToModel(i)));
            }
            // The delete is posted to the undo manager before the commit. If the commit throws,
            // the catch rolls back but does not remove the posted edit.
            undoSupportOccs.postEdit(smpdtl.deleteOccs(well.getWellID(), toDelete));
            sbdb.commit();
            well.setDataChanged();
        } catch (SBPrivilegeException ex) {
            JOptionPane.showMessageDialog(parent, ex.getMessage(), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        } catch (SQLException | SBException ex) {
            sbdb.doRollback();
            FrameRensaza.showStackError("Error", ex, sbdb);
            return;
        }
        // Observers are notified only after a successful commit. Every error path returns before
        // this point.
        well.notifyObservers(smpdtl);
        jTableOccurrences.clearSelection();
    }   

    private void jButtonOccEventActionPerformed(ActionEvent evt) {
        stopCellEditor();

        if (jTableOccurrences.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(parent,
                    "Select an occurrence to create a well event from", parent.getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        final int selection = jTableOccurrences.getSelectedRow();
        if (!tableModelOcc.getSaved(jTableOccurrences.convertRowIndexToModel(selection))) {
            JOptionPane.showMessageDialog(parent, "Cannot create event for unsaved occurrence",
                    parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        final WellInterp wellInterp = getInterp();
        if (wellInterp == null) {
            JOptionPane.showMessageDialog(parent, "Select a version", parent.getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The earlier getSelectedRowCount check already returns when no row is selected, so this
        // branch is reached only if that check is bypassed.
        if (selection < 0) {
            JOptionPane.showMessageDialog(parent, "Select an occurrence", parent.getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            try {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // The analysis comes from the selected analyses row, not from
                // tableModelOcc.smpdtl. If no analyses row is selected, getSelectedRow returns -1
                // and the lookup throws, which the catch below reports.
                final Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
                if (smpdtl != null) {
                    // The occurrence is taken from the unsorted list by model index, so this
                    // assumes the model rows follow getOccurUnsorted order.
                    final Taxon taxon = smpdtl.getOccurUnsorted().get(jTableOccurrences.convertRowIndexToModel(selection)).getTaxon();
                    final List<SBEvent> list = sbdb.getSBEvents(taxon.getSpecID());
                    final SBEvent event;
                    // An empty or null event list offers to create a dictionary event. Cancelling
                    // either dialog leaves without creating a well event, and the finally block
                    // still restores the cursor.
                    if (list == null || list.isEmpty()) {
                        final int opt = JOptionPane.showConfirmDialog(parent, "There are no events available in the event dictionary for selected taxon.\nDo you want to add it to the dictionary?",
                                parent.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (opt != JOptionPane.YES_OPTION) {
                            return;
                        }
                        DialogEvent dialogEvent = new DialogEvent(parent, true, sbdb, null, null);
                        dialogEvent.setTaxon(taxon);
                        dialogEvent.setLocation(jButtonOccEvent.getLocationOnScreen());
                        dialogEvent.setVisible(true);
                        if (dialogEvent.sbEvent == null) {
                            return;
                        }
                        event = dialogEvent.sbEvent;
                    } else {
                        DialogSelectEvent dialog = new DialogSelectEvent(parent, true, sbdb, list);
                        dialog.setLocation(jButtonOccEvent.getLocationOnScreen());
                        dialog.setVisible(true);
                        if (dialog.selection == null) {
                            return;
                        }
                        event = dialog.selection;
                    }
                    final DialogWellEvent dialog = new DialogWellEvent(parent, true, sbdb, well,
                            wellInterp, units, null, smpdtl.getSample(), event, null);
                    dialog.setSmpdtl(smpdtl.getDiscID(), smpdtl.getAnalyst());
                    dialog.setLocation(jButtonOccEvent.getLocationOnScreen());
                    dialog.setVisible(true);
                }
            } catch (final Exception e) {
                StackError.showStackError("Error opening dialog", e);
            } finally {
                setCursor(Cursor.getDefaultCursor());

            }
        }
    }

    private void jTableOccurrencesMouseClicked(MouseEvent evt) {
        // In multi-click mode, any click count above 1 is handled as an edit click. Otherwise only
        // an exact double-click counts. A single click falls through to the row-selection code at
        // the end.
        if (parent.isMultiClick() && evt.getClickCount() > 1 || !parent.isMultiClick() && evt.getClickCount() == 2) {
            try {
                final int selectedRow = jTableOccurrences.getSelectedRow();
                if (selectedRow < 0) {
                    return;
                }
                final Object o = tableModelOcc.getOcc(jTableOccurrences.convertRowIndexToModel(selectedRow));
                if (o == null) {
                    return;
                }
                boolean saved = true;
                if (!tableModelOcc.getSaved(jTableOccurrences.convertRowIndexToModel(selectedRow))) {
                    saved = false;
                }

                // double-click in column 2 pops up taxon images
                if (jTableOccurrences.convertColumnIndexToModel(jTableOccurrences.getSelectedColumn()) == 2) {
                    jButtonTaxonImageActionPerformed(null);
                    return;
                }

                // With logging on, a double-click changes the data directly. With logging off, it
                // only opens the edit dialog, and that happens only for saved rows.
                if (parent.getLogging()) {
                    if (!well.canWrite(sbdb, null)) {
                        return;
                    }
                    TaxonOcc newFss = null;
                    if (parent.isNumeric()) {
                        // The totaliser is checked before any insert or increment. Once the sample
                        // total reaches the limit, every click only beeps, and the message dialog
                        // appears only while JPanelPicklist reports that it should be shown.
                        if (parent.getPicklistTotaliser() > 0) {
                            final int total = tableModelOcc.smpdtl.getTotalCount();
                            if (total >= parent.getPicklistTotaliser()) {
                                getToolkit().beep();
                                if (JPanelPicklist.getSampleTotalMessage()) {
                                    JOptionPane.showMessageDialog(this, "Total count reached", "Samples",
                                            JOptionPane.INFORMATION_MESSAGE);
                                    JPanelPicklist.setSampleTotalMessage();
                                }
                                return;
                            }
                        }

                        // logging enabled and numeric data allowed
                        final int sizeFraction = parent.getPicklists().get(0).getSelectedSizeFraction();

                        // if this is not previously recorded AND doubleclick or left click:
                        if (!saved) {
                            // Not-yet-saved rows hold a TaxonOcc.Builder rather than a TaxonOcc,
                            // so the cast depends on getSaved() having returned false for this
                            // row.
                            final TaxonOcc.Builder occBuilder = (TaxonOcc.Builder) o;
                            // The builder is taken out of the unsaved list before insertion, so
                            // the same pick-list row is not shown both as unsaved and as a stored
                            // occurrence.
                            tableModelOcc.unsaved.remove(occBuilder);

                            if (evt.getButton() == MouseEvent.BUTTON1) {
                                // Size fraction 1 sets a coarse count, 2 the main count, and 3 a
                                // fine count of 1. Any other value, including 0, inserts with zero
                                // count and zero abundance.
                                switch (sizeFraction) {
                                    // - add new fss with occ of 1:
                                    case 1:
                                        occBuilder.coarse(1);
                                        break;
                                    case 2:
                                        occBuilder.count(1);
                                        break;
                                    case 3:
                                        occBuilder.fine(1);
                                        break;
                                    default: // 0 = any size fraction:
                                        // leave at zero count and zero abundance
                                        break;
                                }
                            }
                            Smpdtl.OccAddDelete edit = tableModelOcc.smpdtl.insertOccurrence(occBuilder, well.getWellID());
                            newFss = edit.getOccurrence();
                            undoSupportOccs.postEdit(edit);
                        } else {
                            // - this fss is already in the well
                            final TaxonOcc fss = (TaxonOcc) o;
                            // A right or middle click decrements. It is refused when the abundance
                            // is "+", or when no size fraction is chosen and the medium count is
                            // already 0, so a count never goes below zero.
                            if (evt.getButton() != MouseEvent.BUTTON1
                                    && (fss.getSubAbund(true).equals("+") || sizeFraction == 0
                                    && fss.getMedium() == 0)) {
                                getToolkit().beep();
                                return;
                            }
                            undoSupportOccs.postEdit(tableModelOcc.smpdtl.incrementOcc(well.getWellID(),
                                    tableModelOcc.smpdtl.getSample().getSampID(), fss, sizeFraction,
                                    // positive for left-click, negative for right-click
                                    (evt.getButton() == MouseEvent.BUTTON1 ? 1 : -1), true));
                        }
                    } else if (!saved) {
                        // logging enabled, semi-numeric:
                        // this is not previously recorded
                        final TaxonOcc.Builder occBuilder = (TaxonOcc.Builder) o;
                        tableModelOcc.unsaved.remove(occBuilder);

                        // Only with a positive abundance scheme ID does a new semi-quantitative
                        // occurrence start at the scheme's first entry. Otherwise it is inserted
                        // with no subjective abundance.
                        if (tableModelOcc.smpdtl.getHeader().getAbnSchID() > 0) {
                            occBuilder.subjAbund(sbdb.getAbnScheme(
                                    tableModelOcc.smpdtl.getHeader().getAbnSchID(), false).getEntry(0));
                        }

                        final Smpdtl.OccAddDelete addition = tableModelOcc.smpdtl.insertOccurrence((TaxonOcc.Builder) o, well.getWellID());
                        undoSupportOccs.postEdit(addition);
                        newFss = addition.getOccurrence();
                        // This converts the list index with convertRowIndexToModel, but the
                        // selection is set again after commit using convertRowIndexToView, and
                        // that later selection is the one that remains.
                        int select = jTableOccurrences.convertRowIndexToModel(
                                tableModelOcc.smpdtl.getOccurUnsorted().indexOf(newFss));
                        jTableOccurrences.setRowSelectionInterval(select, select);
                    } else {
                        // this fss is already in the well
                        final TaxonOcc fss = (TaxonOcc) o;
                        if (tableModelOcc.smpdtl.getHeader().getAbnSchID() <= 0) {
                            JOptionPane.showMessageDialog(parent,
                                    "You must set an abundance scheme for this analyst suite\n"
                                    + "before recording semi-quantitative data.",
                                    "Edit abundance", JOptionPane.WARNING_MESSAGE);
                            return;
                        }
                        final AbnScheme sch = sbdb.getAbnScheme(tableModelOcc.smpdtl.getHeader().getAbnSchID(), true);

                        // Quantitative counts and semi-quantitative classes are not mixed. If the
                        // user declines to drop the counts, nothing changes.
                        if (fss.getTotalCount() > 0 && JOptionPane.showConfirmDialog(parent,
                                "You can't mix semi-quantitative and quantitative abundance.\n"
                                + "Delete quantitative data?",
                                "Edit abundance", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                            return;
                        }
                        // Stepping down is refused at an empty or "+" abundance, and stepping up
                        // is refused at the scheme's last class (index getNClasses() - 1), so the
                        // class index stays within the scheme.
                        if (evt.getButton() != MouseEvent.BUTTON1
                                && (fss.getSubAbund().isEmpty() || fss.getSubAbund(true).equals("+"))) {
                            getToolkit().beep();
                            return;
                        } else if (evt.getButton() == MouseEvent.BUTTON1
                                && fss.getSubAbund().equals(sch.getEntry(sch.getNClasses() - 1))) {
                            getToolkit().beep();
                            return;
                        }

                        undoSupportOccs.postEdit(tableModelOcc.smpdtl.incrementOcc(well.getWellID(),
                                tableModelOcc.smpdtl.getSample().getSampID(), fss, 0,
                                // positive for left-click, negative for right-click or middle
                                (evt.getButton() == MouseEvent.BUTTON1 ? 1 : -1), false));
                    }
                    // The commit runs after the undoable edit is posted. On an SQL or SB exception
                    // the catch below rolls the database back, but the posted edit stays in the
                    // undo history.
                    sbdb.commit();
                    tableModelOcc.smpdtl.notifyObservers(); // trigger a paint
                    // select the new row:
                    if (!saved && newFss != null) {
                        final int select = jTableOccurrences.convertRowIndexToView(
                                tableModelOcc.smpdtl.getIndexOfOccur(newFss));
                        jTableOccurrences.setRowSelectionInterval(select, select);
                    } else {
                        final int select = jTableOccurrences.convertRowIndexToView(
                                tableModelOcc.smpdtl.getIndexOfOccur((TaxonOcc) o));
                        jTableOccurrences.setRowSelectionInterval(select, select);
                    }

                    if (parent.playOccSounds()) {
                        parent.playOccSound();
                    }
                } else {

                // logging not enabled - open the edit occurrence dialog
                    if (!saved) {
                        System.out.println("Didn't edit unsaved occ");
                        return;
                    }
                    editOccurrence((TaxonOcc) o);
                }
            } catch (SQLException | SBException e) {
                sbdb.doRollback();
                FrameRensaza.showStackError("Error", e, sbdb);
            } catch (RuntimeException re) {
                StackError.showStackError("", re);
            }
            return;
        }
        // row selection by single click BUT don't change selection if ctrl or shift key down
        if (!evt.isShiftDown() && !evt.isControlDown()) {
            final int row = jTableOccurrences.rowAtPoint(evt.getPoint());
            if (row < 0) {
                return;
            }
            jTableOccurrences.changeSelection(row, jTableOccurrences.getSelectedColumn(), false, false);
        }
    }

    private void editOccurrence(final TaxonOcc fss) throws SQLException, SBException {
        stopCellEditor();
        // ask user to edit taxon or notes, and add or delete images
        final DialogOccurrence dialog = new DialogOccurrence(parent, true, sbdb, well,
                tableModelOcc.smpdtl, fss, null, false, false, false, false,
                parent.isCMF());
        dialog.setLocationRelativeTo(jScrollPaneOccurences);
        // Edits made in the dialog are routed to this panel's occurrence undo manager, so they can
        // be undone alongside the click edits.
        dialog.undoSupport.addUndoableEditListener(undoManagerOccs);
        dialog.setVisible(true);

    }

    private void jTabbedPaneSampleDataMouseClicked(MouseEvent evt) {
        if (jTabbedPaneSampleData.getSelectedComponent() == jPanelOccurences) {
            // When the occurrence tab cannot be shown, the selection moves back to the analyses
            // tab. The overlay is updated in both cases.
            if (!showOccurrences()) {
                    jTabbedPaneSampleData.setSelectedComponent(jPanelAnalyses);
            }
            updateOverlay();
        }
    }

    private void jTabbedPaneSampleDataStateChanged(ChangeEvent evt) {
        // The licence is rechecked on every tab change. If it is unavailable, the frame exits
        // before any other tab handling.
        if (!SbugsLicense.checkRLMlicense()) {
            JOptionPane.showMessageDialog(parent,
                    "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
            parent.exit(false);
            return;
        }
        stopCellEditor();
        // The charts tab refreshes its state and hints when it is selected. Leaving the tab closes
        // its block-properties dialog.
        if (jTabbedPaneSampleData.getSelectedComponent() == jPanelCharts) {
            jPanelCharts.stateChanged();
            jPanelCharts.initHintSequence();
        } else if (jPanelCharts != null) {
            jPanelCharts.hideBlockPropertiesDialog();
            if (parent.getWellPanel().getInterp() == null) {
            }
        }
    }

    /**
     * changes chart scales into metres, if possible
     *
     * @param evt ActionEvent
     */
    private void jRadioButtonMetresActionPerformed(ActionEvent evt) {
        // Nothing happens if the scale is already in metres, which avoids needless rescaling.
        if (units != 'M') {
            setUnits('M');
        }
    }

    /**
     * changes chart scales into feet, if possible
     *
     * @param evt
     */
    private void jRadioButtonFeetActionPerformed(ActionEvent evt) {
        if (units != 'F') {
            setUnits('F');
        }
    }

    /**
     * action for edit occurrence button
     *
     * @param evt
     */
    private void jButtonOccEditActionPerformed(ActionEvent evt) {
        try {
            int selectedRow = jTableOccurrences.getSelectedRow();
            if (selectedRow < 0) {
                return;
            }
            // Editing needs exactly one row. A multi-row selection is refused instead of editing
            // only the lead row.
            if (jTableOccurrences.getSelectedRowCount() != 1) {
                JOptionPane.showMessageDialog(parent, "Select one row in the table.",
                        parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            if (!tableModelOcc.getSaved(jTableOccurrences.convertRowIndexToModel(selectedRow))) {
                getToolkit().beep();
                return;
            }

            final TaxonOcc fss = tableModelOcc.smpdtl.getOccur(jTableOccurrences.convertRowIndexToModel(selectedRow));
            if (fss != null) {
                editOccurrence(fss);
            }
        } catch (SQLException | SBException sql) {
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }

    }

    private void jTableSamplesKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            jButtonDeleteSamplesActionPerformed(null);
        }
    }
    private void jTableAnalysesKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            jButtonDeleteSmpdtlActionPerformed(null);
        }
    }    private void jTableOccurrencesKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            jButtonDeleteOccurencesActionPerformed(null);
        }
    }

    private void jButtonOccCommentActionPerformed(ActionEvent evt) {
        editBiocomOcc(true);
    } 

}
