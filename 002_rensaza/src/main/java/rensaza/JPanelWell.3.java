package rensaza;
import java.awt.Cursor;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.undo.UndoManager;
import rensaza.uiutil.TableUtils;
import rensaza.userconnect.SbugsExceptionHandler;
import model2_1.AnalystHeader;
import model2_1.Biocom;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.SampleLithology;
import model2_1.Smpdtl;
import model2_1.Well;
import model2_1.WellHeader;
import model2_1.WellInterp;
import model2_1.api.Discipline;
import util.SBException;
import util.exception.StackError;

/***
 * RENSAZA FORAMS SOFTWARE
 * 
 * THIS IS THE 'MAIN' PANEL INTERFACE TO ENTER, EDIT AND VIEW MICROFOSSIL DATA
 * BY AN INDIVIDUAL ANALYST ('SMPDTL'), AND TO GROUP AND COMPARE THE RESULTS BY
 * MULTIPLE ANALYSTS AN DENOMINATOR COMBO BOX.
 */
@SuppressWarnings("serial")
public class JPanelWell extends JPanel implements Observer  {
	final FrameSamples parent;
	final Well well;
	private final SBdb sbdb;
	char units; //F or M
	private String analystString = null; //currently selected analyst code
	private int analyNo = 0; //currently selected analysis number
	private final TableModelSamples tableModelSamples = new TableModelSamples(false);
	final TableModelOccurence tableModelOcc = new TableModelOccurence();
	final TableModelAnalyses tableModelAnalyses = new TableModelAnalyses();
	private final DefaultComboBoxModel comboModelAnalyst = new DefaultComboBoxModel<>();
	private final DefaultComboBoxModel comboModelAnalyNo = new DefaultComboBoxModel<>();
	final UndoManager undoManagerOccs;
	final JPanelWellInterp jPanelInterpretations;
	private int insertPrevLookback = 0;
	private static String insertPrevButtonLabel;
	private JButton jButtonDeleteOccurences;
	private JButton jButtonOccComment;
	private JButton jButtonOccEdit;
	private JButton jButtonOccEvent;
	private JButton jButtonOccInsertPrev;
	private JCheckBox jCheckBoxBarren;
	private JComboBox jComboBoxAnalysisNumber;
	private JComboBox jComboBoxAnalyst;
	private JLabel jLabelNtaxa;
	private JLabel jLabelNtaxaInSitu;
	private JLabel jLabelNtaxaTotal;
	private JLabel jLabelnAnalyses;
	private JPanel jPanelAnalyses;
	private JPanel jPanelOccurences;
	private JTabbedPane jTabbedPaneSampleData;
	private JTable jTableAnalyses;
	private JTable jTableOccurrences;
	private JTable jTableSamples;
	private JTextField jTextFieldAnalyst;
	private JTextField jTextFieldDiscipline;
	private JTextField jTextFieldSample;

	/**
	 * ********************* GET, UPDATE AND SET ***********************
	 */
	private void doUpdate(Observable obs, Object arg) {
		final JPanelWell thisPanel = this;
		// Only notifications from this panel's own well are handled here; another well of the same
		// class can reach this observer and is ignored.
		if (obs instanceof Well && obs == well) {
			if (arg instanceof WellInterp) {
				//skip
			} else if (arg instanceof WellHeader) {
				parent.setWellTabTitle(well);
			} else if (arg instanceof AnalystHeader) {
				AnalystHeader hdr = (AnalystHeader) arg;
				if(comboModelAnalyNo.getIndexOf(hdr.getAnalyNumber()) < 0) {
					comboModelAnalyNo.addElement(hdr.getAnalyNumber());
					jComboBoxAnalysisNumber.repaint();
				}
				try {
					if(comboModelAnalyst.getIndexOf(hdr.getAnalyst()) < 0) { //new analyst, add them to combo list of analysts
						comboModelAnalyst.addElement(hdr.getAnalyst());
						jComboBoxAnalyst.repaint();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (arg instanceof Smpdtl) {
				// When the occurrences tab shows the changed analysis, only its table is redrawn;
				// otherwise the analyses list is re-read, so edits to an analysis not on screen
				// still appear in it.
				if (jTabbedPaneSampleData.getSelectedComponent() == jPanelOccurences
						&& (Smpdtl) arg == tableModelOcc.smpdtl) {
					tableModelOcc.fireTableDataChanged();
				} else {
					refreshAnalyses();
				}
			} else if (arg instanceof Sample || arg == Sample.class) {
				tableModelSamples.fireTableDataChanged();
				refreshAnalyses();
				try {
					setSampleLabel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (arg == SampleLithology.class) {
				tableModelSamples.fireTableDataChanged();
			} else { //Assume change in well, update all tables
				tableModelSamples.fireTableDataChanged();
				refreshAnalyses();
				try {
					setSampleLabel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (obs instanceof Smpdtl && obs == tableModelOcc.smpdtl) {
			tableModelOcc.fireTableDataChanged();
			Smpdtl smpdtl = tableModelOcc.smpdtl;
			try {
				jTextFieldAnalyst.setText(smpdtl.getAnalyst() + "/" + smpdtl.getHeader().getAnalyNumber());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (jCheckBoxBarren.isSelected() != smpdtl.getBarren()) {
				jCheckBoxBarren.setSelected(smpdtl.getBarren());
			}
			setNTaxaText(smpdtl);
			updateTotals();
			// The analyses list is re-read only while its tab is visible, which keeps occurrence
			// edits from reloading it each time.
			if (jTabbedPaneSampleData.getSelectedComponent() == jPanelAnalyses) {
				refreshAnalyses();
			}
		} else if (obs instanceof Sample) { //Update of samples
			refreshAnalyses();
		} else if (obs instanceof WellInterp && obs == jPanelInterpretations.getInterp()) {
			if (arg instanceof Biocom) {
				updateComments();
			}
		}
	}

/*****
 * ANALYSES VIEW TOTALS
 */


	void setNTaxaText() {
		setNTaxaText(getSmpdtl());
	}

	void setNTaxaText(Smpdtl smpdtl) {
		if (smpdtl != null) {
			String text = "<html><b>Taxa: </b>" + smpdtl.getNOccs() + "</html>";
			jLabelNtaxa.setText(text);

			//show the in situ count only when it differs from the taxa count
			int inSitu;
			// The assignment inside the condition keeps the in situ count for the label text
			// below.
			if ((inSitu = smpdtl.getNOccs(true)) != smpdtl.getNOccs()) {
				text = "<html><b>In situ: </b>" + inSitu + "</html>";
				jLabelNtaxaInSitu.setVisible(true);
				jLabelNtaxaInSitu.setText(text);
			} else {
				jLabelNtaxaInSitu.setVisible(false);
			}
			text = "<html><b>Total: </b>" + smpdtl.getTotalCount(parent.getTotExRwCv());
			// The totaliser is appended only when positive, e.g. a total of 240 with totaliser 300
			// reads "Total: 240/300".
			if (parent.getPicklistTotaliser() > 0) {
				text += "/" + parent.getPicklistTotaliser();
			}
			text += "</html>";
			jLabelNtaxaTotal.setText(text);
		}
	}

	void updateTotExRwCv() {
		setNTaxaText();
		updateTotals();
		tableModelAnalyses.setTotExRwCv(parent.getTotExRwCv());
	}

	/**
	 * ************** WELL REFRESH FROM DATABASE ****************
	 */
	//refresh the entire well, it's headers and analysis data
	private void refresh() {
		// The panel must observe the well before tables are filled, so changes made while loading
		// reach this panel.
		well.addObserver(this);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			tableModelSamples.setSamples(well, this);
			// A null discipline char, null analyst and analysis number 0 ask for every analysis in
			// the well, matching the "<all>" entries the combos are reset to next.
			tableModelAnalyses.setSmpdtls(well.getAnalyses('\0', null, 0), this);
			fillAnalystCombo();
		} catch (Exception e) {
			StackError.showStackError("Error loading samples", e);
		}
		// The tables are refreshed even when loading failed, so they show whatever was set before
		// the error.
		tableModelSamples.fireTableDataChanged();
		tableModelAnalyses.fireTableDataChanged();
		try {
			jPanelInterpretations.fillBioSchemeCombo();
		} catch (Exception e) {
			StackError.showStackError("Error loading samples", e);
		}
		setCursor(Cursor.getDefaultCursor());
	}

	void setUnits(char units) {
		// Only a change to 'M' or 'F' is acted on; any other char, or the units already in force,
		// leaves the tables and their column titles as they are.
		if (units == 'M' && this.units != 'M' || units == 'F' && this.units != 'F') {
			this.units = units;
			tableModelSamples.setUnits(units);
			TableUtils.updateTableColumnNames(jTableSamples);
			tableModelSamples.fireTableDataChanged();
			tableModelAnalyses.units = units;
			TableUtils.updateTableColumnNames(jTableAnalyses);
			tableModelAnalyses.fireTableDataChanged();
			jPanelInterpretations.setUnits(units);
		}
	}

	void setBarren(boolean barren) {
		jCheckBoxBarren.setSelected(barren);
	}

	private void fillAnalystCombo() throws SQLException, SBException {
		comboModelAnalyst.removeAllElements();
		// Index 0 of both combos is always "<all>"; the loop below adds each analyst and number
		// just once, whatever number of headers share them.
		comboModelAnalyst.addElement("<all>");
		comboModelAnalyNo.removeAllElements();
		comboModelAnalyNo.addElement("<all>");
		List<AnalystHeader> hdrs = well.getAnalystHeaders();
		for (AnalystHeader hdr : hdrs) {
			if (comboModelAnalyst.getIndexOf(hdr.getAnalyst()) < 0) {
				comboModelAnalyst.addElement(hdr.getAnalyst());
			}
			if (comboModelAnalyNo.getIndexOf(hdr.getAnalyNumber()) < 0) {
				comboModelAnalyNo.addElement(hdr.getAnalyNumber());
			}
		}
		jComboBoxAnalyst.updateUI();
		jComboBoxAnalyst.setSelectedIndex(0);
		jComboBoxAnalysisNumber.setSelectedIndex(0);
		// Zero and the empty string stand for "<all>"; addAnalysis treats either as no filter and
		// asks for a header in a dialog.
		analyNo = 0;
		analystString = "";
	}

	/**
	 * ***** ADD AN ANALYSIS ******
	 */
	boolean addAnalysis(boolean fromSampleTab) {
		try {
			if (!well.canWrite(sbdb, null)) {
				JOptionPane.showMessageDialog(this, well.getDeniedReason(sbdb, "add analyses", "well", false), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
			return false;
		}
		try {
			//determine if sample is selected in samples tab, else open dialog
			Sample sample = null;
			List<Sample> samples = null;
			// From the analyses tab, a single selected analysis supplies the sample; otherwise the
			// samples table decides: none selected opens a dialog, one gives one sample, several
			// fill the list.
			if (!fromSampleTab && jTableAnalyses.getSelectedRowCount() == 1) {
				Smpdtl smpdtl = (Smpdtl) tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
				sample = smpdtl.getSample();
			} else if (jTableSamples.getSelectedRowCount() < 1) { //no samples selected, show select sample dialog
				DialogSelectSample samplesDialog = new DialogSelectSample(parent, true, sbdb, well, null, units);
				samplesDialog.setLocationRelativeTo(this);
				samplesDialog.setVisible(true);
				if (!samplesDialog.isOK()) {
					return false;
				}
				sample = samplesDialog.selection;
			} else if (jTableSamples.getSelectedRowCount() == 1) {
				sample = (Sample) tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(jTableSamples.getSelectedRow()));
			} else { //multiple selected
				samples = new LinkedList<>();
				int selection[] = jTableSamples.getSelectedRows();
				for (int index = 0; index < selection.length; index++) {
					samples.add((Sample) tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(selection[index])));
				}
			}

			//determine if analyst and discipline is selected in analyses tab, else open dialog
			Discipline currentDiscID = getDiscipline();
			AnalystHeader analyHdr;
			// A header is looked up without a dialog only when discipline, analyst and analysis
			// number are all set to specific values, not "<all>".
			if (currentDiscID != null && analystString != null && analystString.length() != 0 && analyNo != 0) {
				analyHdr = well.getAnalystHeader(analystString, currentDiscID.getChar(), analyNo, true);
			} else {
				DialogAnalystHeaders dialogAnalystHeaders = new DialogAnalystHeaders(parent, true, sbdb, well, true);
				dialogAnalystHeaders.setLocationRelativeTo(parent);
				dialogAnalystHeaders.setVisible(true);
				if (dialogAnalystHeaders.selection == null) {
					return false;
				}
				analyHdr = dialogAnalystHeaders.selection;
			}

			if (samples == null) { // open analysis dialog for single sample
				DialogAnalysis dialog = new DialogAnalysis(parent, true, sbdb, well, sample, null, analyHdr, units);
				dialog.setLocationRelativeTo(parent);
				dialog.setVisible(true);
				if (dialog.isOK()) {
					tableModelSamples.fireTableDataChanged(); // refresh the samples table
					setSelectedSample(sample);
					setSelectedAnalysis(sample, dialog.smpdtl);
					return true;
				} else {
					return false;
				}

			} else { //more than one sample selected
				for (Sample toAdd : samples) {
					// Samples that already hold an analysis for this header are skipped, so the
					// header never gets a second analysis in the same sample.
					if (toAdd.getAnalysis(analyHdr.getAnalyID()) == null) {
						 toAdd.addDtl(well.getWellID(), analyHdr, Smpdtl.AnalysisType.PREPARED, "", "", "", 0f, 0f, 0f, 0f, 0, 0, 0);
						 sample = toAdd; //remember the last sample that got a new analysis
					}
				}
				// Sample is still null here only if no sample received a new analysis.
				if(sample == null) { //all analyses exist
					JOptionPane.showMessageDialog(parent, "Analyses already exist - no new analyses added", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
					return false;
				} else {
					// All new analyses are committed together; an SQL or SB error rolls them all
					// back in the catch below.
					sbdb.commit();
					sample.notifyObservers();
					well.setDataChanged();
					well.notifyObservers(Smpdtl.class);
					tableModelSamples.fireTableDataChanged();
					return true;
				}
			}
		} catch (SQLException | SBException ex) {
			sbdb.doRollback();
			FrameRensaza.showStackError("Error adding analyses", ex, sbdb);
			return false;
		} catch (RuntimeException re) {
			StackError.showStackError("", re);
			return false;
		}
	}

	void editAnalysis() {
		if (jTableAnalyses.getSelectedRowCount() != 1) {
			JOptionPane.showMessageDialog(this, "Select one analysis from the list", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		Smpdtl smpdtl = (Smpdtl) tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
		Sample sample = smpdtl.getSample();
		try {
			DialogAnalysis dialog = new DialogAnalysis(parent, true, sbdb, well, sample, smpdtl, smpdtl.getHeader(), units);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			// The dialog may return a new analysis object; selection follows it and is skipped
			// when it is absent from the list.
			int index = jTableAnalyses.convertRowIndexToView(
					tableModelAnalyses.getSmpdtls().indexOf(dialog.smpdtl));
			if (index >= 0) {
				jTableAnalyses.getSelectionModel().setSelectionInterval(index, index);
			}
		} catch (SQLException | SBException | RuntimeException ex) {
			SbugsExceptionHandler.showStackError(ex, null);
		}
	}

	WellInterp getInterp() {
		return jPanelInterpretations.getInterp();
	}

	void selectDefaultVersion() {
		jPanelInterpretations.loadDefaultVersion();
	}

	Well getWell() {
		return well;
	}

	/**
	 * *** FILL THE SAMPLE AND ANALYSIS TABLE MODELS *****
	 */
	/**
	 * Get the list of samples for the currently selected well, and populate the
	 * table model. This method is called in several contexts when the table
	 * needs to be re-filled. THe current selection is preserved
	 */
	private void refreshAnalyses() {
		try {
			Smpdtl selected = null;
			// The selected analysis is taken before the model is replaced, because a view row
			// index means nothing after the reload.
			if (jTableAnalyses.getSelectedRow() >= 0) {
				selected = (Smpdtl) tableModelAnalyses.getSmpdtls().get(
						jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
			}
			tableModelAnalyses.setSmpdtls(well.getAnalyses(getDiscID(), analystString, analyNo), this);
			tableModelAnalyses.fireTableDataChanged();
			if (tableModelOcc.smpdtl != null) {
				// The occurrences table is cleared if its analysis no longer passes the current
				// filters, so unsaved occurrences for it are dropped.
				if (tableModelAnalyses.getSmpdtls().indexOf(tableModelOcc.smpdtl) < 0) { //current occ table is no longer present
					tableModelOcc.smpdtl = null;
					tableModelOcc.unsaved = null;
				}
			}
			tableModelOcc.fireTableDataChanged();
			jLabelnAnalyses.setText(tableModelAnalyses.getSmpdtls().size() + " Analyses");
			if (selected != null) {
				int index = tableModelAnalyses.getSmpdtls().indexOf(selected);
				if (index >= 0) {
					jTableAnalyses.setRowSelectionInterval(
							jTableAnalyses.convertRowIndexToView(index),
							jTableAnalyses.convertRowIndexToView(index));
				}
			}
		} catch (SQLException | SBException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * ** DETERMINE IF COARSE/FINE COLUMNS SHOULD BE SHOWN FOR THIS DISCIPLINE
	 * AND ADAPT ***
	 */
	private void setSplits(Smpdtl smpdtl) {
		TableColumnModel columns = jTableOccurrences.getColumnModel();
		// Model columns 8 to 11 hold coarse, medium, fine and aggregate counts; each is mapped to
		// its view index because the user may reorder columns.
		TableColumn coarseCol = columns.getColumn(jTableOccurrences.convertColumnIndexToView(8));
		TableColumn mediumCol = columns.getColumn(jTableOccurrences.convertColumnIndexToView(9));
		TableColumn fineCol = columns.getColumn(jTableOccurrences.convertColumnIndexToView(10));
		TableColumn aggCol = columns.getColumn(jTableOccurrences.convertColumnIndexToView(11));
		// Split columns appear when the frame asks for them or the analysis already has split
		// counts; otherwise they are squeezed to zero width rather than removed, and medium
		// becomes the single "Counts" column.
		if (parent.isCMF() || (smpdtl != null && smpdtl.hasSplitCountData())) {
			int maxwidth = columns.getColumn(9).getMaxWidth();
			coarseCol.setMaxWidth(maxwidth);
			coarseCol.setMinWidth(15);
			coarseCol.setPreferredWidth(tableModelOcc.getDefaultColumnWidths()[8]);
			coarseCol.setResizable(true);
			fineCol.setMaxWidth(maxwidth);
			fineCol.setMinWidth(15);
			fineCol.setPreferredWidth(tableModelOcc.getDefaultColumnWidths()[10]);
			fineCol.setResizable(true);
			aggCol.setMinWidth(15);
			aggCol.setMaxWidth(maxwidth);
			aggCol.setPreferredWidth(tableModelOcc.getDefaultColumnWidths()[11]);
			aggCol.setResizable(true);
			mediumCol.setHeaderValue(TableModelOccurence.columnTitles[9]);
		} else { //no split counts, hide coarse/fine/aggregate columns
			coarseCol.setMinWidth(0);
			coarseCol.setMaxWidth(0);
			coarseCol.setResizable(false);
			fineCol.setMinWidth(0);
			fineCol.setMaxWidth(0);
			fineCol.setResizable(false);
			aggCol.setMinWidth(0);
			aggCol.setMaxWidth(0);
			aggCol.setResizable(false);
			mediumCol.setHeaderValue("Counts");
		}
	}


	/**
	 * **** GET THE OCCURRENCES FOR THE CURRENTLY SELECTED ANALYSIS *****
	 * @return false if the user cancels or loading the analysis fails,
	 * otherwise true
	 */
	private boolean showOccurrences() {
		if (tableModelAnalyses.getRowCount() > 0) {
			int row = jTableAnalyses.getSelectedRow();
			// With nothing selected, the first row is selected and shown.
			if (row < 0) {
				row = 0;
				jTableAnalyses.setRowSelectionInterval(row, row);
			}
			Smpdtl smpdtl = (Smpdtl) tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(row));
			// Switching to a different analysis asks before dropping unsaved occurrences and
			// resets the insert-previous lookback and its button label.
			if (tableModelOcc.smpdtl != null && smpdtl != tableModelOcc.smpdtl) {
				if (tableModelOcc.unsaved != null && !tableModelOcc.unsaved.isEmpty()) {
					String msg = "You will lose all unsaved occurrences in analysis '"
							+ tableModelOcc.smpdtl.getSample().toString(well.getWellUnits(), true, false)
							+ " " + tableModelOcc.smpdtl.getHeader()
							+ " " + SBdb.getDiscAbr(tableModelOcc.smpdtl.getDiscID()) + "'"
							+ "\nContinue?";
					if (JOptionPane.showConfirmDialog(parent, msg, parent.getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
						return false;
					}
					tableModelOcc.unsaved = null;
				}
				jButtonOccInsertPrev.setText(insertPrevButtonLabel);
				insertPrevLookback = 0;
			}
			try {
				smpdtl.load(well.getWellID());
				jTextFieldDiscipline.setText(SBdb.getDiscAbr(smpdtl.getDiscID()));
				jTextFieldSample.setText(smpdtl.getSample().toString(units));
				jTextFieldAnalyst.setText(smpdtl.getAnalyst() + "/" + smpdtl.getHeader().getAnalyNumber());
				jCheckBoxBarren.setSelected(smpdtl.getBarren());
				tableModelOcc.smpdtl = smpdtl;
				tableModelOcc.well = well;
				setSplits(smpdtl);
				tableModelOcc.fireTableDataChanged();
				jTabbedPaneSampleData.setSelectedComponent(jPanelOccurences);
				setNTaxaText(smpdtl);
				updateTotals();
				// A weak observer lets the analysis fire changes to this panel without the
				// analysis keeping the panel alive.
				smpdtl.addWeakObserver(this);
				//set abundance schemes for all picklists
				for (JPanelPicklist picklist : parent.getPicklists()) {
					picklist.setAbnScheme();
					picklist.resetSampleTotalMessage(); //refresh the message itself
				}
				parent.setOverlayTotaliser();
				updateComments();
				// Undo history is for the previous analysis, so it is cleared once the new one is
				// loaded.
				undoManagerOccs.discardAllEdits();
				setUndoTooltips();
				boolean enableOccButtons = true;
				// Occurrence edit buttons are disabled for disciplines the database connection is
				// restricted on.
				if (sbdb.restrictedToDiscID(smpdtl.getDiscID())) {
					enableOccButtons = false;
				}
				jButtonOccComment.setEnabled(enableOccButtons);
				jButtonOccEdit.setEnabled(enableOccButtons);
				jButtonOccEvent.setEnabled(enableOccButtons);
				jButtonDeleteOccurences.setEnabled(enableOccButtons);
				return true;

			} catch (SQLException ex) {
				FrameRensaza.showStackError("SQL Error", ex, sbdb);
			} catch (SBException ex) {
				StackError.showStackError("Error", ex);
			}
			return false;
		} else { //no analyses
			jTextFieldDiscipline.setText("");
			jTextFieldSample.setText("No analyses");
			jTextFieldAnalyst.setText("");
			jLabelNtaxa.setText("");
			jCheckBoxBarren.setSelected(false);
			tableModelOcc.smpdtl = null;
			tableModelOcc.fireTableDataChanged();
			setNTaxaText(null);
			// Only the first picklist has its total message reset when there are no analyses.
			JPanelPicklist picklist = parent.getPicklists().get(0);
			if (picklist != null) {
				picklist.resetSampleTotalMessage(); //refresh the message itself
			}
			return true;
		}

	}

}
