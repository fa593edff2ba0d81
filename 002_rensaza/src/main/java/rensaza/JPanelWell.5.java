package rensaza;
import java.awt.Cursor;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import javax.swing.JOptionPane;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;
import rensaza.userconnect.SbugsExceptionHandler;
import model2_1.AnalystHeader;
import model2_1.ImageSet;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.TaxonOcc;
import model2_1.Well;
import model2_1.api.Discipline;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * Panel containing sample and Picklist info for one well 
 */
@SuppressWarnings("serial")
public class JPanelWell extends javax.swing.JPanel implements java.util.Observer {
	final FrameSamples parent;
	final Well well;
	private final SBdb sbdb;
	private Discipline discID;
	char units;
	private String analystString = null;
	private int analyNo = 0;
	private final TableModelSamples tableModelSamples = new TableModelSamples(false);
	final TableModelOccurence tableModelOcc = new TableModelOccurence();
	final TableModelAnalyses tableModelAnalyses = new TableModelAnalyses();
	private final UndoableEditSupport undoSupportOccs = new UndoableEditSupport();
	private int insertPrevLookback = 0;
	private static String insertPrevButtonLabel;

	private void jButtonAddSampleActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddSampleActionPerformed
		DialogSample dialog = new DialogSample(parent, true, sbdb, well, units, null, true);
		dialog.setVisible(true);
		if (dialog.isOK()) {
			try {
				setSelectedSample(dialog.sample);
				if (dialog.addAnalysis()) {
					AnalystHeader hdr;
					// With a single analyst header it is used directly; otherwise the user picks
					// one, and cancelling leaves hdr null so no analysis is added while the new
					// sample stays.
					if (well.getAnalystHeaders().size() == 1) {
						hdr = well.getAnalystHeaders().get(0);
					} else {
						DialogAnalystHeaders dialogAnalystHeaders = new DialogAnalystHeaders(parent, true, sbdb, well, true);
						dialogAnalystHeaders.setLocationRelativeTo(parent);
						dialogAnalystHeaders.setVisible(true);
						hdr = dialogAnalystHeaders.selection;
					}
					if (hdr != null) {
						// A new analysis starts as PREPARED with empty text fields and zero
						// counts; it is committed before observers are told so they read saved
						// data.
						Smpdtl smpdtl = dialog.sample.addDtl(well.getWellID(), hdr, Smpdtl.AnalysisType.PREPARED, "", "", "", 0.0F, 0.0F, 0.0F, 0.0F, 0, 0, 0);
						sbdb.commit();
						well.setDataChanged();
						well.notifyObservers(Smpdtl.class);
						setSmpdtl(smpdtl);
					}
				}
			} catch (Exception e) {
				StackError.showStackError("Error adding sample: ", e);
				e.printStackTrace();
			}
		}
	}//GEN-LAST:event_jButtonAddSampleActionPerformed

	private void jButtonEditSampleActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEditSampleActionPerformed
		if (jTableSamples.getSelectedRowCount() != 1) {
			JOptionPane.showMessageDialog(parent, "Select one sample to edit", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		try {
			// The view row is converted to a model index because the table may be sorted, so the
			// visible order can differ from the samples list.
			Sample sample = tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(jTableSamples.getSelectedRow()));
			DialogSample dialog = new DialogSample(parent, true, sbdb, well, units, sample, false);
			dialog.setVisible(true);
			if (dialog.isOK()) {
				jTableSamples.clearSelection();
				tableModelSamples.fireTableDataChanged();
				// The samples list is re-read after the table refresh, so the edited sample is
				// located by identity; a result of -1 (not found) skips reselection.
				int index = jTableSamples.convertRowIndexToModel(tableModelSamples.getSamples().indexOf(dialog.sample));
				if (index >= 0) {
					jTableSamples.getSelectionModel().setSelectionInterval(index, index);
				}
			}
		} catch (Exception e) {
			StackError.showStackError("Error", e);
		}
	}//GEN-LAST:event_jButtonEditSampleActionPerformed

	private void jButtonDeleteSamplesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteSamplesActionPerformed
		// first, ensure well is okay
		try {
			if (!well.canWrite(sbdb, null)) {
				JOptionPane.showMessageDialog(this, well.getDeniedReason(sbdb, "well", false), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
			return;
		}
		int selected[] = jTableSamples.getSelectedRows();
		if (selected.length == 0) {
			JOptionPane.showMessageDialog(parent, "No samples selected", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		LinkedList<Sample> samples = new LinkedList<Sample>();
		try {

			// find selected samples
			for (int i : selected) {
				// Indexes into well.getSamples() rather than the table model's list, so both lists
				// must keep the same order for the right samples to be picked.
				samples.add(well.getSamples().get(jTableSamples.convertRowIndexToModel(i)));
			}
			// check each sample for other data
			for (Sample sample : samples) {
				int dType = well.hasSampleIGD(sample);
				if (dType != 0) {
					String msg = "Can't delete sample '" + sample.toString(units) + "' because of associated interpreted data, which should be deleted first.\nData type: " + SBdb.dTypeNames[dType];
					JOptionPane.showMessageDialog(parent, msg, parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			}
			if (!samples.isEmpty()) {
				String msg = "Really delete " + (samples.size() > 1 ? "these " + samples.size() + " samples?" : "this sample?");
				int analyses = 0;
				for (Sample s : samples) {
					analyses += s.getAnalyses().size();
				}
				if (analyses > 0) {
					msg += "\n" + analyses + (analyses == 1 ? " analysis" : " analyses") + " will also be deleted.";
				}
				if (JOptionPane.showConfirmDialog(parent, msg, parent.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
					return;
				}
				// Deletion happens before the commit and observers are told about the first sample
				// only; a SQL or SBException rolls back the whole batch.
				well.deleteSamples(samples);
				well.setDataChanged();
				// The samples list is known to be non-empty here, so get(0) cannot fail.
				well.notifyObservers(samples.get(0));
				sbdb.commit();
			}
		} catch (IllegalArgumentException pe) {
			JOptionPane.showMessageDialog(this, pe.getMessage(), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
		} catch (SBPermissionException pe) {
			JOptionPane.showMessageDialog(this, pe.getMessage(), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
		} catch (SQLException | SBException e) {
			sbdb.doRollback();
			FrameRensaza.showStackError("SQL Error", e, sbdb);
		}
	}//GEN-LAST:event_jButtonDeleteSamplesActionPerformed

	private void jTableSamplesMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableSamplesMouseClicked
		if (evt.getClickCount() > 1) {
			int col = jTableSamples.getColumnModel().getColumn(jTableSamples.getSelectedColumn()).getModelIndex();
			int row = jTableSamples.getSelectedRow();
			Sample sample;
			try {
				sample = tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(row));
			} catch (Exception e) {
				StackError.showStackError("Error", e);
				return;
			}
			// Column tests use model indexes, so they keep working after the user reorders
			// columns: 11 opens the lithology dialog, 7 jumps to the analyses tab.
			if (col == 11 && sample != null) {
				try {
					DialogSampleLithology dialog = new DialogSampleLithology(parent, true, sbdb, well, sample);
					dialog.setLocationRelativeTo(jScrollPaneSamples);
					dialog.setVisible(true);
					if (dialog.isOK()) {
						tableModelSamples.fireTableDataChanged();
					}
				} catch (Exception e) {
					StackError.showStackError("Error", e);
				}
			} else if (col == 7 && sample != null) {
				// With no analyses, the add-analysis handler is run first; if the user cancels it
				// the sample still has none and the tab switch is skipped.
				if (sample.getAnalyses().isEmpty()) {
					jButtonAddSmpdtlActionPerformed(null);
					if (sample.getAnalyses().isEmpty()) {
						return; // no new analyses for this sample
					}
				} else {
					// Every analysis of the clicked sample is selected: the first match replaces
					// the selection and later ones extend it.
					List<Smpdtl> smpdtls = tableModelAnalyses.getSmpdtls();
					boolean first = true;
					int i = 0;
					for (Smpdtl dtl : smpdtls) {
						if (dtl.getSample() == sample) {
							// The loop counter is a model position but is passed to
							// convertRowIndexToModel, which expects a view row; this matches only
							// while the analyses table is unsorted.
							int index = jTableAnalyses.convertRowIndexToModel(i);
							if (first) {
								jTableAnalyses.setRowSelectionInterval(index, index);
								first = false;
							} else {
								jTableAnalyses.addRowSelectionInterval(index, index);
							}
						}
						i++;
					}
				}
				jTabbedPaneSampleData.setSelectedComponent(jPanelAnalyses);
			} else {
				jButtonEditSampleActionPerformed(null);
			}
		}
	}//GEN-LAST:event_jTableSamplesMouseClicked

	private void jButtonAddSampleSmpdtlActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddSampleSmpdtlActionPerformed
		if (addAnalysis(true)) {
			jTabbedPaneSampleData.setSelectedComponent(jPanelAnalyses);
		}
	}//GEN-LAST:event_jButtonAddSampleSmpdtlActionPerformed

	private void jTableAnalysesMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableAnalysesMouseClicked
		if (evt.getClickCount() > 1) {
			showOccurrences();
			updateOverlay();
			setPicklistHighlighting(getSmpdtl());
		}
	}//GEN-LAST:event_jTableAnalysesMouseClicked

	private void jComboBoxDisciplineActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxDisciplineActionPerformed
		Object o = jComboBoxDiscipline.getSelectedItem();
		Discipline d;
		if (o instanceof Discipline) {
			d = (Discipline) o;
		} else {
			d = null;
		}
		// Compared by reference; a non-Discipline item such as a placeholder maps to null so the
		// list is refreshed without a discipline filter.
		if (d != discID) {
			discID = d;
			refreshAnalyses();
		}
	}//GEN-LAST:event_jComboBoxDisciplineActionPerformed

	private void jComboBoxAnalystActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxAnalystActionPerformed
		String tempAnalyst = (String) jComboBoxAnalyst.getSelectedItem();
		// "<all>" is stored as an empty string so that selecting it differs from the initial null
		// and triggers a refresh.
		if ("<all>".equals(tempAnalyst)) {
			tempAnalyst = "";
		}
		if (tempAnalyst != null && !tempAnalyst.equals(analystString)) {
			try {
				analystString = tempAnalyst;
				refreshAnalyses();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(parent, "Error getting analyst", parent.getTitle(), JOptionPane.ERROR_MESSAGE);
			}
		}
	}//GEN-LAST:event_jComboBoxAnalystActionPerformed

	private void jButtonAnalystHeaderActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAnalystHeaderActionPerformed
		try {
			DialogAnalystHeaders dialog = new DialogAnalystHeaders(parent, true, sbdb, well, false);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		} catch (Exception e) {
			StackError.showStackError("Error creating dialog", e);
		}
	}//GEN-LAST:event_jButtonAnalystHeaderActionPerformed

	private void jButtonAddSmpdtlActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddSmpdtlActionPerformed
		addAnalysis(false);
	}//GEN-LAST:event_jButtonAddSmpdtlActionPerformed

	private void jButtonEditSmpdtlActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEditSmpdtlActionPerformed
		editAnalysis();
	}//GEN-LAST:event_jButtonEditSmpdtlActionPerformed

	private void jButtonDeleteSmpdtlActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteSmpdtlActionPerformed
		if (jTableAnalyses.getSelectedRowCount() < 1) {
			JOptionPane.showMessageDialog(parent, "Select one or more analyses from the list", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		try {
			if (!well.canWrite(sbdb, null)) {
				JOptionPane.showMessageDialog(this, well.getDeniedReason(sbdb, "delete analyses", "well", false), "Delete Analyses", JOptionPane.WARNING_MESSAGE);
				return;
			}
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
			return;
		}
		// mark analyses to be deleted
		LinkedList<Smpdtl> smpdtls = new LinkedList<Smpdtl>();
		int selection[] = jTableAnalyses.getSelectedRows();
		for (int i : selection) {
			Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(i));
			smpdtls.add(smpdtl);
		}
		try {
			// issue confirm message
			HashMap<String, Integer> analyMap = new HashMap<String, Integer>();
			for (Smpdtl smpdtl : smpdtls) {
				if (analyMap.get(smpdtl.getAnalyst()) == null) {
					analyMap.put(smpdtl.getAnalyst(), 1);
				} else {
					analyMap.put(smpdtl.getAnalyst(),
							analyMap.get(smpdtl.getAnalyst()) + 1);
				}
			}
			String msg;
			if (smpdtls.size() == 1) {
				msg = "Really delete this analysis?";
			} else {
				msg = "Really delete these " + smpdtls.size() + " analyses from: ";
				boolean first = true;
				for (String analyst : analyMap.keySet()) {
					if (!first) {
						msg += ", ";
					}
					msg += analyst + " (" + analyMap.get(analyst) + ")";
					first = false;
				}
				msg += "?";
			}

			int nImageSets = 0;
			int nImages = 0;
			// Only occurrences with a non-empty image set are counted, so the warning names the
			// image sets and images that go with the analyses.
			for (Smpdtl dtl : smpdtls) {
				for (TaxonOcc occ : dtl.getOccurUnsorted()) {
					ImageSet set = occ.getImageSet();
					if (set != null && set.getSize() != 0) {
						nImageSets++;
						nImages += set.getSize();
					}
				}
			}
			if (nImageSets > 0) {
				msg += "\n" + nImageSets + " image set" + (nImageSets > 1 ? "s (" : " (") + nImages + " image" + (nImages > 1 ? "s)" : ")") + " will also be deleted.";
			}
			if (JOptionPane.showConfirmDialog(parent, msg, parent.getTitle(), JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
				return;
			}
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			Sample lastSample = null;
			// Each analysis is committed on its own, so a failure part-way leaves the earlier
			// deletions in place.
			for (Smpdtl smpdtl : smpdtls) {
				// delete analyses
				Sample sample = well.getSample(smpdtl.getSample().getSampID());
				sample.deleteDtl(well.getWellID(), smpdtl.getHeader().getAnalyID(), smpdtl);
				sbdb.commit();
				lastSample = sample;
			}
			// The audit entry records only the count and the well, not which analyses were
			// removed.
			sbdb.updateAuditTrail("ANALYSES", new String[]{"DELETE " + smpdtls.size() + " from " + well.toString() + " [" + well.getWellID() + "]"});
			// lastSample is non-null here because the selection check above guarantees at least
			// one analysis.
			lastSample.notifyObservers();
			jTableAnalyses.clearSelection();
			refreshAnalyses();
			well.setDataChanged();
			well.notifyObservers(Smpdtl.class);
		} catch (SQLException | SBException | RuntimeException ex) {
			SbugsExceptionHandler.showStackError(ex, null);
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}//GEN-LAST:event_jButtonDeleteSmpdtlActionPerformed

	private void jComboBoxAnalysisNumberActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxAnalysisNumberActionPerformed
		int tempNo = 0;
		try {
			// A null or non-Integer item leaves tempNo at 0, which is treated the same as no
			// analysis-number filter.
			tempNo = (Integer) jComboBoxAnalysisNumber.getSelectedItem();
		} catch (Exception e) {
		}
		if (tempNo != analyNo) {
			try {
				analyNo = tempNo;
				refreshAnalyses();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(parent, "Error getting analyst", parent.getTitle(), JOptionPane.ERROR_MESSAGE);
			}
		}
	}//GEN-LAST:event_jComboBoxAnalysisNumberActionPerformed

	private void jTextFieldSampleFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jTextFieldSampleFocusGained
		jTextFieldSample.setSelectionStart(0);
		jTextFieldSample.setSelectionEnd(jTextFieldSample.getText().length());
	}//GEN-LAST:event_jTextFieldSampleFocusGained

	private void jButtonNextActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonNextActionPerformed
		try {
			nextOcc(true);
		} catch (SBException se) {
			JOptionPane.showMessageDialog(parent, se.getMessage(), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
		}
	}//GEN-LAST:event_jButtonNextActionPerformed

	private void jButtonPreviousActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonPreviousActionPerformed
		try {
			nextOcc(false);
		} catch (SBException se) {
			JOptionPane.showMessageDialog(parent, se.getMessage(), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
		}
	}//GEN-LAST:event_jButtonPreviousActionPerformed

	/**
	 * Moves the analyses selection one row forward or back and shows its occurrences; if that row
	 * has none, the selection returns to the starting row.
	 */
	void nextOcc(boolean forward) throws SBException {
		// Pending cell edits are committed before the selection moves, so typed values land on the
		// current analysis.
		stopCellEditor();
		int selectedRow = jTableAnalyses.getSelectedRow();
		if (selectedRow < 0) {
			throw new SBException("Make a selection from list of Analyses");
		}
		// check if next/previous selection is out of range
		if (forward) {
			selectedRow++;
		} else {
			selectedRow--;
		}
		try {
		// Used only as a range check: an out-of-range view row throws, which is turned into a user
		// message.
		jTableAnalyses.convertRowIndexToModel(selectedRow);
		} catch (Exception e) {
			throw new SBException("There is no " + (forward ? "next" : "previous") + " sample in selected data set");
		}
		// set new selection
		jTableAnalyses.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
		// check if analysis has occurrences 
		if (!showOccurrences()) {
			// restore the previous selection
			if (forward) {
				selectedRow--;
				jTableAnalyses.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
			} else {
				selectedRow++;
				jTableAnalyses.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
			}
		}
		updateComments();
		updateOverlay();
		updateTotals();
		// Moving to another analysis resets the insert-previous lookback and its button label so
		// it starts again from the nearest earlier analysis.
		jButtonOccInsertPrev.setText(insertPrevButtonLabel);
		insertPrevLookback = 0;
		for (JPanelPicklist picklist : parent.getPicklists()) {
			picklist.restorePicklist();
		}
		setPicklistHighlighting(tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(selectedRow)));
	}

	private void jCheckBoxBarrenActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxBarrenActionPerformed
		Smpdtl smpdtl = tableModelOcc.smpdtl;
		boolean clearOcc = false;
		// react only to real change
		if (jCheckBoxBarren.isSelected() != smpdtl.getBarren()) {
			// Asks only when turning barren on for an analysis that already has occurrences;
			// Cancel unchecks the box, No keeps the occurrences.
			if (!smpdtl.getBarren() && smpdtl.getNOccs() > 0) {
				int opt;
				if ((opt = JOptionPane.showConfirmDialog(parent, "Clear occurrences?",
						parent.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE)) == JOptionPane.CANCEL_OPTION) {
					jCheckBoxBarren.setSelected(false);
					return;
				}
				if (opt == JOptionPane.YES_OPTION) {
					clearOcc = true;
				}
			}
			try {
				// The returned edit is posted to the occurrence undo support so the change can be
				// undone with occurrence edits; null means nothing to undo.
				UndoableEdit e = smpdtl.setBarren(well.getWellID(), jCheckBoxBarren.isSelected(), clearOcc);
				if (e != null) {
					undoSupportOccs.postEdit(e);
				}
				well.setDataChanged();
				well.notifyObservers(smpdtl);
				smpdtl.notifyObservers();
				sbdb.commit();
			} catch (SQLException | SBException ex) {
				sbdb.doRollback();
				FrameRensaza.showStackError("Error setting barren flag", ex, sbdb);
				// After a rollback the box is reset from the stored flag so the display matches
				// the database.
				jCheckBoxBarren.setSelected(smpdtl.getBarren());
			}
		}
	}//GEN-LAST:event_jCheckBoxBarrenActionPerformed

	private javax.swing.JButton jButtonOccInsertPrev;
	private javax.swing.JCheckBox jCheckBoxBarren;
	private javax.swing.JComboBox jComboBoxAnalysisNumber;
	private javax.swing.JComboBox jComboBoxAnalyst;
	private javax.swing.JComboBox jComboBoxDiscipline;
	private javax.swing.JPanel jPanelAnalyses;
	private javax.swing.JScrollPane jScrollPaneSamples;
	private javax.swing.JTabbedPane jTabbedPaneSampleData;
	private javax.swing.JTable jTableAnalyses;
	private javax.swing.JTable jTableSamples;
	private javax.swing.JTextField jTextFieldSample;
}
