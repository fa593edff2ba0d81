/*
 * Builds a dialog that sets the depth range of each well block in a chart from a stratigraphic
 * unit or a well event chosen for each boundary. On construction it gathers the distinct wells of
 * all blocks and the interpretation headers they carry. The user then picks a version, a mode
 * (interval or event) and the top and base objects, which are kept in the fields top and base.
 * Each change to those fields calls setVersionLabel, which counts how many wells hold the chosen
 * unit or event in that version. OK walks the blocks, looks up each chosen boundary's depth in the
 * block's well and writes the pair with setScaleLimits; the chosen scheme is static, so it carries
 * over into later dialogs.
 */
package rensaza;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.WellBlock;

import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.IGDUnitBase;
import model2_1.InterpHdr;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Well;
import model2_1.WellEvent;
import model2_1.WellInterp;

import util.InvalidFieldException;
import util.SBException;
import util.exception.StackError;

/**
 * Select chart block depth range by stratigraphic interval or event.
 */
public class DialogChartBlockDepthRange extends SBDialog {

	// Listener for radio buttons:
	ChangeListener changeListener = new ChangeListener() {
		// A ChangeListener fires on many button model changes, such as armed, pressed or rollover,
		// not only on selection. The isSelected test limits the card switch to a selected button;
		// a single click can still call setCards several times, and each call shows the same card
		// again.
		@Override
		public void stateChanged(ChangeEvent changeEvent) {
			AbstractButton aButton = (AbstractButton) changeEvent.getSource();
			ButtonModel aModel = aButton.getModel();
			if (aModel.isSelected()) {
				setCards();
			}
		}
	};
	/**
	 * Used by setVersionLabel and jButtonOKActionPerformed to look up a unit's scheme and find its
	 * IGD type, and passed to the error display and to DialogList.
	 */
	private final SBdb sbdb;
	private final Chart chart;
	/**
	 * Distinct wells of all chart blocks, filled once in init. The version combo, the scheme list,
	 * the event list and the counts in the version label are all built from this set.
	 */
	private final HashSet<Well> wells = new HashSet<>();
	/**
	 * Static, so a scheme chosen in one dialog is still set when the next dialog opens; init then
	 * refills the unit combos from it.
	 */
	private static IGDScheme scheme;
	/**
	 * Each holds an IGDUnitBase (interval mode), an SBEvent (event mode) or null for an unset
	 * boundary. The item listeners and selectEvent keep both of the same kind by clearing the
	 * other one when the kinds would mix.
	 */
	private Object top, base;

	/** Constructor.
	 * @param parent Parent frame;
	 * @param modal Modal flag;
	 * @param dbIn SBdb reference;
	 * @param chartIn Chart reference.
	 */
	public DialogChartBlockDepthRange(Frame parent, boolean modal, SBdb dbIn, Chart chartIn) {
		super(parent, modal);
		sbdb = dbIn;
		chart = chartIn;
		// initComponents has to run first, because init adds cards to jPanelCard and fills combos
		// that it creates.
		initComponents();
		init();
	}

	/**
	 * Order matters here: the cards must be added before setCards shows one by name, and the
	 * version combo must be filled before setVersionLabel reads its selection.
	 */
	private void init() {
		// Card panel:
		jPanelCard.add("interval", jPanelIntervals);
		jPanelCard.add("event", jPanelEvents);
		// An empty card, shown while neither mode radio button is selected, which is the state
		// when the dialog opens.
		jPanelCard.add("none", new JPanel());
		jRadioButtonInterval.addChangeListener(changeListener);
		jRadioButtonEvent.addChangeListener(changeListener);
		setCards();
		// Dialog common:
		setTitle("Select Block Depth Ranges");
		getRootPane().setDefaultButton(jButtonOK);
		// Unique wells:
		for (ChartBlock block : chart.getBlocks()) {
			wells.addAll(block.getWells());
		}
		// Interp versions of wells:
		jComboBoxVersion.removeAllItems();
		HashSet<InterpHdr> hdrs = new HashSet<>();
		try {
			for (Well well : wells) {
				// loadInterps is called before the iterator is read. A set of headers collects
				// each version once across all wells.
				well.loadInterps();
				Iterator<WellInterp> it = well.getInterpIterator();
				while (it.hasNext()) {
					hdrs.add(it.next().getHeader());
				}
			}
		} catch (SQLException | SBException sql) {
			// On a load error the message is shown and the combo is still filled with the headers
			// gathered before the failure.
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}
		InterpHdr defaultVersion = null;
		// Items are added in HashSet iteration order, so the combo order is unspecified. The
		// header with interp ID 0 becomes the default.
		for (InterpHdr hdr : hdrs) {
			jComboBoxVersion.addItem(hdr);
			if (hdr.getInterpID() == 0) {
				defaultVersion = hdr;
			}
		}
		// defaultVersion stays null when no header has ID 0, and that null is what is passed here.
		jComboBoxVersion.setSelectedItem(defaultVersion);
		setVersionLabel();
		// The same renderer class is used for both unit combos. Each instance keeps its own combo
		// so that it can check whether that combo's popup is open.
		jComboBoxUnitTop.setRenderer(new UnitRenderer(jComboBoxUnitTop));
		jComboBoxUnitBase.setRenderer(new UnitRenderer(jComboBoxUnitBase));
		// Only runs when an earlier dialog has already picked a scheme, because the field is
		// static.
		if (scheme != null) {
			setScheme();
		}
	}

	// Set scheme for intervals:
	private void setScheme() {
		// Kept although init checks too, since jButtonSchemeActionPerformed also calls this
		// method.
		if (scheme == null) {
			return;
		}
		jTextFieldScheme.setText(scheme.toString());
		// The blank entry goes first so each combo can show no unit. The item listeners treat any
		// non-unit item as no selection and set top or base to null.
		jComboBoxUnitTop.removeAllItems();
		jComboBoxUnitTop.addItem("");
		jComboBoxUnitBase.removeAllItems();
		jComboBoxUnitBase.addItem("");
		// Both combos receive the same unit list in the order given by scheme.getUnitBases.
		for (IGDUnitBase unit : scheme.getUnitBases()) {
			jComboBoxUnitTop.addItem(unit);
			jComboBoxUnitBase.addItem(unit);
		}
	}

	// Outliner for combos:
	private static class UnitRenderer extends JLabel implements ListCellRenderer {

		private final JComboBox combo;

		UnitRenderer(JComboBox combo) {
			this.combo = combo;
			// Pins the row height at 17 pixels and keeps the label's own preferred width.
			setPreferredSize(new Dimension(getPreferredSize().width, 17));
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			String text = "";
			if (value instanceof IGDUnitBase) {
				// Indent only in the open list, so the closed combo does not show leading spaces.
				// For example, getHier 3 runs the loop for i = 1 and 2 and adds four spaces;
				// levels 1 and below add none.
				if (combo.isPopupVisible()) {
					IGDUnitBase unit = (IGDUnitBase) value;
					for (int i = 1; i < unit.getHier(); i++) {
						text += "  ";
					}
				}
			}
			// The blank first item and any other non-unit value go through toString with no
			// indent; null gives an empty string.
			text += value != null ? value.toString() : "";
			setText(text);
			// Only the selected row is opaque, so the selection background is painted only behind
			// it.
			setOpaque(isSelected);
			setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
			setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			return this;
		}
	}

	// Show cardLayout panel.
	private void setCards() {
		// buttonGroup1 allows at most one of the two mode buttons to be selected. With neither
		// selected the blank "none" card stays visible.
		String key = "none";
		if (jRadioButtonEvent.isSelected()) {
			key = "event";
		} else if (jRadioButtonInterval.isSelected()) {
			key = "interval";
		}
		((CardLayout) jPanelCard.getLayout()).show(jPanelCard, key);
	}

	// Show how many wells have the selected depth level.
	private void setVersionLabel() {
		// When no version header is selected, the label is cleared. init fills the combo before
		// the first call.
		String label = ""; // "Top 10/15, Base 9/15"
		InterpHdr hdr = (InterpHdr) jComboBoxVersion.getSelectedItem();
		if (hdr == null) {
			jLabelVersion.setText(label);
			return;
		}
		int interpID = hdr.getInterpID();
		try {
			// Pass i = 0 handles top and i = 1 handles base. A null boundary adds nothing to the
			// label, so with only a top set the result is, for example, "Top 3/5".
			for (int i = 0; i < 2; i++) {
				Object object = i == 0 ? top : base;
				int nWells = 0;
				if (object != null) {
					// Stratigraphy:
					if (object instanceof IGDUnitBase) {
						IGDUnitBase topUnit = (IGDUnitBase) object;
						// The unit's scheme gives the IGD type, which chooses which interval list
						// of the well interpretation is searched.
						int igdType = sbdb.getIGDScheme(topUnit.getSchID()).getIGDType();
						for (Well well : wells) {
							// Is there such unit on selected interPID?
							for (IGDIntervalZone zone : well.getInterp(interpID).getIGDList(igdType)) {
								// A well is counted once at its first zone whose upper zone ID
								// matches the unit ID; the break stops the scan there.
								if (zone.getUppZone() != topUnit.getUnitID()) {
									continue;
								}
								nWells++;
								break;
							}
						}
					} // Stratigraphy
					// Event:
					else if (object instanceof SBEvent) {
						SBEvent event = (SBEvent) object;
						// A single event always uses SINGLE. Otherwise the top row's radio pair
						// decides for i = 0 and the base row's pair for i = 1; when Top is not
						// selected, including when neither button is, the type is BASE.
						SBEvent.EventType evType = event.isSingle() ? SBEvent.EventType.SINGLE
								: // Single end event
								i == 0
								? //  Top
								(jRadioButtonTopEventTop.isSelected() ? SBEvent.EventType.TOP : SBEvent.EventType.BASE)//  Base
								: (jRadioButtonBaseEventTop.isSelected() ? SBEvent.EventType.TOP : SBEvent.EventType.BASE);
						// Has this well the selected event on selected interpID?
						for (Well well : wells) {
							for (WellEvent wev : well.getInterp(interpID).getEvents()) {
								// Both the event and its type are compared by reference with !=,
								// so a well counts only when it holds that same event object with
								// the chosen type.
								if ((wev.getEvent() != event) || (wev.getTypeObj() != evType)) {
									continue;
								}
								nWells++;
								break;
							}
						}
					} // end of if Event
					if (!label.isEmpty()) {
						label += ", ";
					}
					// Count of matching wells over all distinct wells, for example "Base 9/15"
					// when 9 of 15 wells have the base boundary.
					label += (i == 0 ? "Top " : "Base ") + nWells + "/" + wells.size();
				}
			}
		} catch (SQLException | SBException sql) {
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
			// After a lookup failure the label is cleared instead of showing partial counts.
			label = "";
		}
		jLabelVersion.setText(label);
	}

	/**
	 * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents

		jPanelIntervals = new javax.swing.JPanel();
		jLabel2 = new javax.swing.JLabel();
		jTextFieldScheme = new javax.swing.JTextField();
		jButtonScheme = new javax.swing.JButton();
		jComboBoxUnitTop = new javax.swing.JComboBox<>();
		jLabel3 = new javax.swing.JLabel();
		jLabel6 = new javax.swing.JLabel();
		jComboBoxUnitBase = new javax.swing.JComboBox<>();
		jPanelEvents = new javax.swing.JPanel();
		jLabel4 = new javax.swing.JLabel();
		jTextFieldEventTop = new javax.swing.JTextField();
		jButtonEventTop = new javax.swing.JButton();
		jLabel7 = new javax.swing.JLabel();
		jTextFieldEventBase = new javax.swing.JTextField();
		jButtonEventBase = new javax.swing.JButton();
		jRadioButtonTopEventTop = new javax.swing.JRadioButton();
		jRadioButtonTopEventBase = new javax.swing.JRadioButton();
		jRadioButtonBaseEventTop = new javax.swing.JRadioButton();
		jRadioButtonBaseEventBase = new javax.swing.JRadioButton();
		// buttonGroup1 holds the two mode buttons, buttonGroup2 the Top/Base pair for the top
		// event and buttonGroup3 the pair for the base event.
		buttonGroup1 = new javax.swing.ButtonGroup();
		buttonGroup2 = new javax.swing.ButtonGroup();
		buttonGroup3 = new javax.swing.ButtonGroup();
		jButtonCancel = new javax.swing.JButton();
		jButtonOK = new javax.swing.JButton();
		jLabelVersion = new javax.swing.JLabel();
		jPanelCard = new javax.swing.JPanel();
		jRadioButtonEvent = new javax.swing.JRadioButton();
		jRadioButtonInterval = new javax.swing.JRadioButton();
		jLabel5 = new javax.swing.JLabel();
		jLabel12 = new javax.swing.JLabel();
		jComboBoxVersion = new javax.swing.JComboBox<>();
		jSeparator1 = new javax.swing.JSeparator();
		jButton1 = new javax.swing.JButton();

		jLabel2.setText("Scheme:");

		// Display only; the scheme is chosen with the "..." button next to this field.
		jTextFieldScheme.setEditable(false);
		jTextFieldScheme.setBackground(new java.awt.Color(255, 255, 204));

		jButtonScheme.setText("...");
		jButtonScheme.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonSchemeActionPerformed(evt);
			}
		});

		jComboBoxUnitTop.setMaximumRowCount(15);
		jComboBoxUnitTop.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				jComboBoxUnitTopItemStateChanged(evt);
			}
		});

		jLabel3.setText("Top boundary:");

		jLabel6.setText("Base boundary:");

		jComboBoxUnitBase.setMaximumRowCount(15);
		jComboBoxUnitBase.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				jComboBoxUnitBaseItemStateChanged(evt);
			}
		});

		javax.swing.GroupLayout jPanelIntervalsLayout = new javax.swing.GroupLayout(jPanelIntervals);
		jPanelIntervals.setLayout(jPanelIntervalsLayout);
		jPanelIntervalsLayout.setHorizontalGroup(
				jPanelIntervalsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanelIntervalsLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanelIntervalsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
								.addComponent(jLabel6)
								.addComponent(jLabel2)
								.addComponent(jLabel3))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanelIntervalsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
								.addComponent(jTextFieldScheme)
								.addComponent(jComboBoxUnitTop, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(jComboBoxUnitBase, 0, 240, Short.MAX_VALUE))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButtonScheme, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
		jPanelIntervalsLayout.setVerticalGroup(
				jPanelIntervalsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanelIntervalsLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanelIntervalsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel2)
								.addComponent(jTextFieldScheme, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(jButtonScheme))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanelIntervalsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jComboBoxUnitTop, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabel3))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanelIntervalsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel6)
								.addComponent(jComboBoxUnitBase, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);

		jLabel4.setText("Top boundary:");

		jTextFieldEventTop.setEditable(false);

		jButtonEventTop.setText("...");
		jButtonEventTop.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonEventTopActionPerformed(evt);
			}
		});

		jLabel7.setText("Base boundary:");

		jTextFieldEventBase.setEditable(false);

		jButtonEventBase.setText("...");
		jButtonEventBase.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonEventBaseActionPerformed(evt);
			}
		});

		buttonGroup2.add(jRadioButtonTopEventTop);
		jRadioButtonTopEventTop.setText("Top");

		buttonGroup2.add(jRadioButtonTopEventBase);
		jRadioButtonTopEventBase.setText("Base");

		buttonGroup3.add(jRadioButtonBaseEventTop);
		jRadioButtonBaseEventTop.setText("Top");

		buttonGroup3.add(jRadioButtonBaseEventBase);
		jRadioButtonBaseEventBase.setText("Base");

		javax.swing.GroupLayout jPanelEventsLayout = new javax.swing.GroupLayout(jPanelEvents);
		jPanelEvents.setLayout(jPanelEventsLayout);
		jPanelEventsLayout.setHorizontalGroup(
				jPanelEventsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanelEventsLayout.createSequentialGroup()
						.addGroup(jPanelEventsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addGroup(jPanelEventsLayout.createSequentialGroup()
										.addGap(15, 15, 15)
										.addComponent(jLabel4)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(jPanelEventsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
												.addGroup(jPanelEventsLayout.createSequentialGroup()
														.addComponent(jRadioButtonTopEventTop)
														.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(jRadioButtonTopEventBase))
												.addGroup(jPanelEventsLayout.createSequentialGroup()
														.addComponent(jTextFieldEventTop, javax.swing.GroupLayout.DEFAULT_SIZE, 247, Short.MAX_VALUE)
														.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(jButtonEventTop, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))))
								.addGroup(jPanelEventsLayout.createSequentialGroup()
										.addContainerGap()
										.addComponent(jLabel7)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(jPanelEventsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
												.addGroup(jPanelEventsLayout.createSequentialGroup()
														.addComponent(jRadioButtonBaseEventTop)
														.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(jRadioButtonBaseEventBase)
														.addGap(0, 0, Short.MAX_VALUE))
												.addGroup(jPanelEventsLayout.createSequentialGroup()
														.addComponent(jTextFieldEventBase)
														.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(jButtonEventBase, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)))))
						.addContainerGap())
				);
		jPanelEventsLayout.setVerticalGroup(
				jPanelEventsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanelEventsLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanelEventsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel4)
								.addComponent(jTextFieldEventTop, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(jButtonEventTop))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanelEventsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jRadioButtonTopEventTop)
								.addComponent(jRadioButtonTopEventBase))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(jPanelEventsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel7)
								.addComponent(jTextFieldEventBase, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(jButtonEventBase))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanelEventsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jRadioButtonBaseEventTop)
								.addComponent(jRadioButtonBaseEventBase))
						.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);

		// Closing the window disposes the dialog, the same way the Cancel button does.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(false);

		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});

		jLabelVersion.setForeground(new java.awt.Color(51, 102, 204));
		jLabelVersion.setText("info");

		jPanelCard.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		// setCards casts this layout to CardLayout, so it must remain a CardLayout.
		jPanelCard.setLayout(new java.awt.CardLayout());

		buttonGroup1.add(jRadioButtonEvent);
		jRadioButtonEvent.setText("Event");
		jRadioButtonEvent.setFocusPainted(false);

		buttonGroup1.add(jRadioButtonInterval);
		jRadioButtonInterval.setText("Interval");
		jRadioButtonInterval.setFocusPainted(false);

		jLabel5.setText("Select range by:");

		jLabel12.setText("Version:");

		jComboBoxVersion.setMaximumRowCount(30);
		// Placeholder items from the form designer; init removes them and adds the interpretation
		// headers.
		jComboBoxVersion.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

		jButton1.setText("Help");

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(jSeparator1)
								.addComponent(jPanelCard, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
										.addGap(0, 0, Short.MAX_VALUE)
										.addComponent(jButtonOK)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jButton1)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jButtonCancel))
								.addGroup(layout.createSequentialGroup()
										.addComponent(jLabel5)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(jRadioButtonInterval)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(jRadioButtonEvent)
										.addGap(0, 0, Short.MAX_VALUE))
								.addGroup(layout.createSequentialGroup()
										.addComponent(jLabel12)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jComboBoxVersion, javax.swing.GroupLayout.PREFERRED_SIZE, 222, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(jLabelVersion, javax.swing.GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)))
						.addContainerGap())
				);

		layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] { jButton1, jButtonCancel, jButtonOK });

		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jRadioButtonInterval)
								.addComponent(jRadioButtonEvent)
								.addComponent(jLabel5))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jPanelCard, javax.swing.GroupLayout.PREFERRED_SIZE, 132, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel12)
								.addComponent(jComboBoxVersion, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabelVersion, javax.swing.GroupLayout.PREFERRED_SIZE, 15, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addGap(13, 13, 13)
						.addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jButtonCancel)
								.addComponent(jButtonOK)
								.addComponent(jButton1))
						.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);

		pack();
	}//GEN-END:initComponents

	private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
		dispose();
	}//GEN-LAST:event_jButtonCancelActionPerformed

	// Select Scheme:
	private void jButtonSchemeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSchemeActionPerformed
		// Schemes are gathered from every well for the selected version, and the set removes
		// duplicates before the list is sorted.
		HashSet<IGDScheme> schemes = new HashSet<>();
		InterpHdr hdr = (InterpHdr) jComboBoxVersion.getSelectedItem();
		if (hdr == null) {
			JOptionPane.showMessageDialog(this, "No version selected!", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// IGD types offered for schemes:
		final int[] igdTypes = {3, 2, 4};
		try {
			for (Well well : wells) {
				for (int igdType : igdTypes) {
					schemes.addAll(well.getInterp(hdr.getInterpID()).getIGDSchemes(igdType));
				}
			}
		} catch (SQLException | SBException sql) {
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}
		List<IGDScheme> list = new LinkedList<>(schemes);
		// Collections.sort relies on IGDScheme's natural ordering.
		Collections.sort(list);
		DialogList dialog = new DialogList(this, true, "Select Scheme", sbdb, list, true, false);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		// A null selection means the list dialog was closed without a choice.
		if (dialog.selection == null) {
			return;
		}
		// Picking the current scheme again leaves the combos and the chosen units as they are. A
		// different scheme refills both combos through setScheme.
		if (dialog.selection == scheme) {
			return;
		}
		scheme = (IGDScheme) dialog.selection;
		setScheme();
	}//GEN-LAST:event_jButtonSchemeActionPerformed

	private void jComboBoxUnitTopItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jComboBoxUnitTopItemStateChanged
		// Combos fire DESELECTED for the old item and SELECTED for the new one; only SELECTED is
		// handled, so each change is processed once.
		if (evt.getStateChange() != java.awt.event.ItemEvent.SELECTED) {
			return;
		}
		if (jComboBoxUnitTop.getSelectedItem() instanceof IGDUnitBase) {
			// top is assigned before the base combo is changed. That way the base listener, which
			// this call triggers, already sees a unit in top and does not set the top combo back.
			top = jComboBoxUnitTop.getSelectedItem();
			// When base holds no unit, the base is set to the same unit, so a single pick covers
			// that one interval from its top to its base.
			if (base == null || !(base instanceof IGDUnitBase)) {
				jComboBoxUnitBase.setSelectedItem(top);
			}
		} else {
			top = null;
		}
		setVersionLabel();
	}//GEN-LAST:event_jComboBoxUnitTopItemStateChanged

	private void jComboBoxUnitBaseItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jComboBoxUnitBaseItemStateChanged
		if (evt.getStateChange() != java.awt.event.ItemEvent.SELECTED) {
			return;
		}
		if (jComboBoxUnitBase.getSelectedItem() instanceof IGDUnitBase) {
			// Mirror of the top handler: base is set first, and the top combo is set to the same
			// unit only when top holds no unit.
			base = jComboBoxUnitBase.getSelectedItem();
			if (top == null || !(top instanceof IGDUnitBase)) {
				jComboBoxUnitTop.setSelectedItem(base);
			}
		} else {
			base = null;
		}
		setVersionLabel();
	}//GEN-LAST:event_jComboBoxUnitBaseItemStateChanged

	// Apply selected boundary limits to chart:
	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		// At least one boundary must be set. A missing one keeps each block's current limit on
		// that side.
		if (top == null && base == null) {
			JOptionPane.showMessageDialog(this, "No selection!", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// True when only the base can be missing, which picks the word "base" for the warning
		// below.
		final boolean tFlag = top != null; // reset top (base)?
		// Info of partial (top or base) setting:
		if (top == null || base == null) {
			JOptionPane.showMessageDialog(this, "No " + (tFlag ? "base" : "top") + " boundary seleced"
					+ ", " + (tFlag ? "base" : "top") + " depths will not be reset.", getTitle(), JOptionPane.WARNING_MESSAGE);
		}
		// The finally block restores the cursor on every exit, including the early return when no
		// version is selected.
		try { // work finally setCursor()
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Selected interp version:
			InterpHdr hdr = (InterpHdr) jComboBoxVersion.getSelectedItem();
			if (hdr == null) {
				JOptionPane.showMessageDialog(this, "No version selected!", getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			int interpID = hdr.getInterpID();
			for (ChartBlock block : chart.getBlocks()) {
				try {
					// Only WellBlocks that have wells are changed; any other block keeps its
					// limits.
					if (!(block instanceof WellBlock) || block.getWells().isEmpty()) {
						continue;
					}
					// initial limits = current
					float topDepth = block.getMDLimit(true);
					float baseDepth = block.getMDLimit(false);
					for (int i = 0; i < 2; i++) {
						Object object = i == 0 ? top : base;
						if (object == null) {
							continue;
						}
						// Stratigraphy:
						if (object instanceof IGDUnitBase) {
							IGDUnitBase unit = (IGDUnitBase) object;
							int igdType = sbdb.getIGDScheme(unit.getSchID()).getIGDType();
							// find sample with this unit:
							for (IGDIntervalZone zone : block.getWell().getInterp(interpID).getIGDList(igdType)) {
								if (zone.getUppZone() == unit.getUnitID()) {
									if (i == 0) {
										topDepth = (float) zone.getTopSample().getDepth();
									} else {
										baseDepth = (float) zone.getBaseSample().getDepth();
									}
									break;
								}
							}
						} // Stratigraphy
						// Event:
						else if (object instanceof SBEvent) {
							SBEvent event = (SBEvent) object;
							// Same type choice as in setVersionLabel: SINGLE for a single event,
							// otherwise the Top/Base radio pair of that row, and BASE when Top is
							// not selected.
							SBEvent.EventType evType = event.isSingle() ? SBEvent.EventType.SINGLE
									: // Single end event
									i == 0
									? //  Top
									(jRadioButtonTopEventTop.isSelected() ? SBEvent.EventType.TOP : SBEvent.EventType.BASE)//  Base
									: (jRadioButtonBaseEventTop.isSelected() ? SBEvent.EventType.TOP : SBEvent.EventType.BASE);
							// Has this well the selected event on selected interpID?
							for (WellEvent wev : block.getWell().getInterp(interpID).getEvents()) {
								// The first well event with this event object and type gives the
								// sample depth for that side.
								if ((wev.getEvent() != event) || (wev.getTypeObj() != evType)) {
									continue;
								}
								if (i == 0) {
									topDepth = (float) wev.getSample().getDepth();
								} else {
									baseDepth = (float) wev.getSample().getDepth();
								}
								break;
							}
						} // end of if Event
					} // end of for (i)
					// switch if reverse:
					if (topDepth > baseDepth) {
						float temp = baseDepth;
						baseDepth = topDepth;
						topDepth = temp;
					}
					// Apply:
					block.setScaleLimits(topDepth, baseDepth);
				} catch (InvalidFieldException ife) { // block.setScaleLimits
					JOptionPane.showMessageDialog(this, "Error setting limit on block " + block + ": "
							+ ife.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
				} catch (SQLException | SBException sql) { // block.getWell()
					FrameRensaza.showStackError("Error in block: " + block, sql, sbdb);
				}
			} // end of for (block)
			// Runs after all blocks have been tried, including when some of them reported errors.
			setOK();
		} catch (RuntimeException re) {
			StackError.showStackError("", re);
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	// Select event:
	private void jButtonEventTopActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEventTopActionPerformed
		// true selects the top boundary event; the base button passes false.
		selectEvent(true);
	}//GEN-LAST:event_jButtonEventTopActionPerformed

	// Select event:
	private void jButtonEventBaseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEventBaseActionPerformed
		selectEvent(false);
	}//GEN-LAST:event_jButtonEventBaseActionPerformed

	// Select event for Top (top=true) or Base (top=false).
	private void selectEvent(boolean top) {
		InterpHdr hdr = (InterpHdr) jComboBoxVersion.getSelectedItem();
		if (hdr == null) {
			JOptionPane.showMessageDialog(this, "No version selected!", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		int interpID = hdr.getInterpID();
		// Each event is listed once, even when several wells carry it.
		HashSet<SBEvent> events = new HashSet<>();
		try {
			// Unique events:
			for (Well well : wells) {
				for (WellEvent event : well.getInterp(interpID).getEvents()) {
					events.add(event.getEvent());
				}
			}
			// Select list:
			List<SBEvent> list = new LinkedList<>(events);
			Collections.sort(list);
			DialogList dialog = new DialogList(this, true, "Select Event", sbdb, list, true, false);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			if (dialog.selection == null) {
				return;
			}
			// Set radio buttons:
			SBEvent event = (SBEvent) dialog.selection;
			// Only the radio pair of the boundary being set is changed. A single event has no top
			// or base end, so its pair is disabled.
			JRadioButton[] buttons = top
					? new JRadioButton[]{jRadioButtonTopEventTop, jRadioButtonTopEventBase}
			: new JRadioButton[]{jRadioButtonBaseEventTop, jRadioButtonBaseEventBase};
			for (JRadioButton button : buttons) {
				button.setEnabled(!event.isSingle());
			}
			// Default button:
			if ((top ? buttonGroup2 : buttonGroup3).getSelection() == null && !event.isSingle()) {
				buttons[0].setSelected(true);
			}
			// Apply event:
			if (top) {
				// An interval unit left in the other boundary is cleared, so both boundaries are
				// of the same kind.
				this.top = event;
				// reset other:
				if (!(base instanceof SBEvent)) {
					base = null;
				}
			} else {
				base = event;
				// reset other:
				if (!(this.top instanceof SBEvent)) {
					this.top = null;
				}
			}
			// Text:
			jTextFieldEventTop.setText(this.top != null ? this.top.toString() : "");
			jTextFieldEventBase.setText(base != null ? base.toString() : "");
			// The count is redone for the new event and its current type buttons.
			setVersionLabel();
		} catch (SBException sql) {
			FrameRensaza.showStackError("Error", sql, sbdb);
		}
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.ButtonGroup buttonGroup1;
	private javax.swing.ButtonGroup buttonGroup2;
	private javax.swing.ButtonGroup buttonGroup3;
	private javax.swing.JButton jButton1;
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonEventBase;
	private javax.swing.JButton jButtonEventTop;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JButton jButtonScheme;
	private javax.swing.JComboBox jComboBoxUnitBase;
	private javax.swing.JComboBox jComboBoxUnitTop;
	private javax.swing.JComboBox jComboBoxVersion;
	private javax.swing.JLabel jLabel12;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JLabel jLabel6;
	private javax.swing.JLabel jLabel7;
	private javax.swing.JLabel jLabelVersion;
	private javax.swing.JPanel jPanelCard;
	private javax.swing.JPanel jPanelEvents;
	private javax.swing.JPanel jPanelIntervals;
	private javax.swing.JRadioButton jRadioButtonBaseEventBase;
	private javax.swing.JRadioButton jRadioButtonBaseEventTop;
	private javax.swing.JRadioButton jRadioButtonEvent;
	private javax.swing.JRadioButton jRadioButtonInterval;
	private javax.swing.JRadioButton jRadioButtonTopEventBase;
	private javax.swing.JRadioButton jRadioButtonTopEventTop;
	private javax.swing.JSeparator jSeparator1;
	private javax.swing.JTextField jTextFieldEventBase;
	private javax.swing.JTextField jTextFieldEventTop;
	private javax.swing.JTextField jTextFieldScheme;
	// End of variables declaration//GEN-END:variables
}
