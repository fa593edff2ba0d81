/*
 * Shows a dialog that creates, updates or deletes one biostratigraphic comment on a well
 * interpretation. The constructor stores the well, interpretation, units and samples. Then init
 * fills the analyst list, loads the fields from an existing Biocom or from the static last-used
 * analyst and discipline, and disables OK when the user may not write the well. The sample and
 * analyst buttons open selection dialogs that update topSample, baseSample and the analyst combo.
 * OK checks the fields, hands the change to WellInterp, commits the database, then posts the
 * returned edit to undoSupport and remembers the analyst and discipline for the next dialog.
 */
package rensaza;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.undo.UndoableEditSupport;

import rensaza.userconnect.DialogSelectAnalyst;

import model2_1.AnalystHeader;
import model2_1.Biocom;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Well;
import model2_1.WellInterp;
import model2_1.api.Discipline;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.exception.StackError;

/**
 * A dialog for editing or creating Biocom objects
 */
public class DialogBiocom extends SBDialog {
	/**
	 * Context passed in by the caller and never reassigned; well supplies the analyst headers, the
	 * well ID and the write-permission check.
	 */
	private final Well well;
	private final WellInterp wellInterp;
	/**
	 * Unit code passed to Sample.toString so the depth text matches the caller's display units.
	 */
	private final char units;
	private final SBdb db;
	/**
	 * Null selects "add" mode in init and jButtonOKActionPerformed; non-null selects edit or
	 * delete of this object.
	 */
	private final Biocom biocom;
	/**
	 * Mutable because the sample buttons replace it; a null baseSample means the range is the top
	 * sample alone.
	 */
	private Sample topSample;
	private Sample baseSample;
	private final DefaultComboBoxModel comboModelDiscipline = new DefaultComboBoxModel<Discipline>(Discipline.values()); // all disciplines
	private final DefaultComboBoxModel comboModelAnalyst = new DefaultComboBoxModel<String>(); // only analysts from header paragraphs for this well
	/**
	 * Static, so they are shared by every instance of the dialog; they are set only after a
	 * successful OK and are used as defaults when a new comment is added.
	 */
	private static String lastAnalystAbr = null;
	private static Discipline lastDisc = null;
	private static final int MAXLEN = 240; // actual bcom_text field width
	private static final int DSLEN = 50; // actual bcom_source field width

	/**
	 * Package-visible so the owner can register undo listeners; each successful OK posts exactly
	 * one edit here.
	 */
	final UndoableEditSupport undoSupport = new UndoableEditSupport(); // for undo and redo
	/**
	 * Result of the last WellInterp add, update or delete; it stays null when nothing was changed,
	 * and that blocks the commit and the post.
	 */
	WellInterp.BiocomEdit edit = null;

	/**
	 * Creates dialog that works on behalf of WellInterp.
	 *
	 * @param parent the calling frame
	 * @param modal - changes behaviour of dialog wrt other windows
	 * @param db - database connection
	 * @param well - well
	 * @param biocom - object being edited or null
	 * @param topSample  - initial value
	 * @param baseSample  - initial value
	 */
	public DialogBiocom(java.awt.Frame parent,
			boolean modal,
			SBdb db,
			Well well,
			WellInterp wellInterp,
			char units,
			Biocom biocom,
			Sample topSample,  // initial value
			Sample baseSample)  throws SQLException, SBException  {  // initial value 
		// initComponents must run before init, because init writes into the combos and text fields
		// it creates.
		super(parent, modal);
		initComponents();
		this.db = db;
		this.biocom = biocom;
		this.topSample = topSample;
		// Passing the same sample for top and base leaves baseSample null, which means "top sample
		// only" throughout the dialog.
		if (baseSample != topSample) {
			this.baseSample = baseSample;
		}
		this.well = well;
		this.wellInterp = wellInterp;
		this.units = units;
		init();
	}

	private void init() throws SQLException, SBException {
		// Filled first so that the selections made below find their entries in the model.
		fillAnalystCombo();

		if (biocom == null) { // New comment
			setTitle("Biostratigraphic Comment : Add - " + wellInterp.getHeader().toString());
			// A remembered analyst is always in the model, because fillAnalystCombo appends it if
			// missing.
			if (lastAnalystAbr != null) {
				comboModelAnalyst.setSelectedItem(lastAnalystAbr);
			}
			if (lastDisc != null) {
				jComboBoxDisc.setSelectedItem(lastDisc);
			} else {
				// With no remembered discipline, the default comes from the logged-in user.
				jComboBoxDisc.setSelectedItem(db.getUser().getDiscipline());
			}

		} else { // Existing comment
			setTitle("Biostratigraphic Comment : Edit - " + wellInterp.getHeader().toString());
			// In edit mode the stored samples replace any samples the constructor received.
			topSample = biocom.getTopSample();
			baseSample = biocom.getBaseSample();

			// The comment's analyst may not appear in any header paragraph of this well, so it is
			// added to make the selection below possible.
			if (comboModelAnalyst.getIndexOf(biocom.getAnalystString()) < 0) {
				comboModelAnalyst.addElement(biocom.getAnalystString());
			}
			jComboBoxAnalyst.setSelectedItem(biocom.getAnalystString());

			jComboBoxDisc.setSelectedItem(Discipline.getDisc(biocom.getDiscID()));
			jTextFieldDataSource.setText(biocom.getSource());
			jTextAreaComment.setText(biocom.getText());
			// Puts the caret after the last character so that typing continues the existing text.
			jTextAreaComment.setCaretPosition(biocom.getText().length());
		}

		if (topSample != null) {
			jTextFieldTopSample.setText(topSample.toString(units));
		}
		if (baseSample != null) {
			jTextFieldBaseSample.setText(baseSample.toString(units));
		}

		jTextAreaComment.requestFocusInWindow(); // just start with cursor in text area as well as setting focus policy
		initFocus();

		// Without write permission, OK is disabled and shows the denial reason as its tooltip, and
		// Enter falls to Cancel so that it cannot try a save.
		if (!well.canWrite(db, null)) {
			jButtonOK.setEnabled(false);
			jButtonOK.setToolTipText(well.getDeniedReason(db, "well", false));
			getRootPane().setDefaultButton(jButtonCancel);
		} else {
			getRootPane().setDefaultButton(jButtonOK);
		}
	}

	private void initFocus() {
		// Tab order starts in the comment and goes to the buttons before the pickers; the list
		// order is handed straight to the traversal policy.
		List<Component> focusOrder = new LinkedList<>();
		focusOrder.add(jTextAreaComment);
		focusOrder.add(jButtonOK);
		focusOrder.add(jButtonHelp);
		focusOrder.add(jButtonCancel);
		focusOrder.add(jComboBoxDisc);
		focusOrder.add(jComboBoxAnalyst);
		focusOrder.add(jButtonAnalyst);
		focusOrder.add(jButtonTopSample);
		focusOrder.add(jButtonBaseSample);
		focusOrder.add(jTextFieldDataSource);
		SbugsFocusTraversalPolicy focusPolicy = new SbugsFocusTraversalPolicy(focusOrder);
		setFocusTraversalPolicy(focusPolicy);
	}

	/**
	 * Rebuilds the analyst model from the well's analyst headers, with a leading empty entry that
	 * counts as "no analyst" and is rejected by OK. Duplicates are skipped with getIndexOf, so an
	 * abbreviation found in several headers appears once, in first-seen order.
	 */
	private void fillAnalystCombo() throws SQLException, SBException {
		Iterator<AnalystHeader> itr = well.getAnalystHeaderIterator();

		comboModelAnalyst.removeAllElements();
		comboModelAnalyst.addElement("");
		while (itr.hasNext()) {
			AnalystHeader hdr = itr.next();
			String abr = hdr.getAnalyst();
			if (comboModelAnalyst.getIndexOf(abr) < 0) {
				comboModelAnalyst.addElement(abr);
			}
		}
		if (lastAnalystAbr != null) {  // last selected analyst may not be in well header paragraphs
			if (comboModelAnalyst.getIndexOf(lastAnalystAbr) < 0) {
				comboModelAnalyst.addElement(lastAnalystAbr);
			}
		}
		jComboBoxAnalyst.repaint();
		// Selects the empty entry; init then overrides it when it has a remembered or stored
		// analyst.
		jComboBoxAnalyst.setSelectedIndex(0); // need this for some reason
	}

	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		jScrollPaneComment = new JScrollPane();
		jTextAreaComment = new JTextArea();
		jComboBoxAnalyst = new JComboBox<String>();
		jLabel2 = new JLabel();
		jComboBoxDisc = new JComboBox<Discipline>();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		jTextFieldTopSample = new JTextField();
		jTextFieldBaseSample = new JTextField();
		jButtonBaseSample = new JButton();
		jButtonTopSample = new JButton();
		jButtonAnalyst = new JButton();
		jLabel5 = new JLabel();
		jTextFieldDataSource = new JTextField();
		jButtonCancel = new JButton();
		jButtonOK = new JButton();
		jButtonHelp = new JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// Minimum size keeps the sample fields and the button row visible when the dialog shrinks.
		setMinimumSize(new Dimension(425, 350));

		jTextAreaComment.setColumns(20);
		jTextAreaComment.setFont(jTextAreaComment.getFont());
		jTextAreaComment.setLineWrap(true);
		jTextAreaComment.setRows(5);
		jTextAreaComment.setWrapStyleWord(true);
		// Key events are checked as they are typed so the comment cannot pass the MAXLEN column
		// width.
		jTextAreaComment.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyTyped(java.awt.event.KeyEvent evt) {
				jTextAreaCommentKeyTyped(evt);
			}
		});
		jScrollPaneComment.setViewportView(jTextAreaComment);

		jComboBoxAnalyst.setModel(comboModelAnalyst);
		jComboBoxAnalyst.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

		jLabel2.setText("Analyst:");

		jComboBoxDisc.setModel(comboModelDiscipline);
		jComboBoxDisc.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

		jLabel3.setText("To sample:");

		jLabel4.setText("From sample:");

		// Read-only with a tinted background: samples can only be changed through the "..."
		// buttons, which keep the topSample and baseSample fields in step with the text.
		jTextFieldTopSample.setEditable(false);
		jTextFieldTopSample.setBackground(new java.awt.Color(255, 255, 204));

		jTextFieldBaseSample.setEditable(false);
		jTextFieldBaseSample.setBackground(new java.awt.Color(255, 255, 204));

		jButtonBaseSample.setText("...");
		jButtonBaseSample.setToolTipText("Select base sample - to clear depth range, select the same sample as top");
		jButtonBaseSample.putClientProperty("JComponent.sizeVariant", "small");
		jButtonBaseSample.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonBaseSampleActionPerformed(evt);
			}
		});

		jButtonTopSample.setText("...");
		jButtonTopSample.setToolTipText("Select top sample");
		jButtonTopSample.putClientProperty("JComponent.sizeVariant", "small");
		jButtonTopSample.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonTopSampleActionPerformed(evt);
			}
		});

		jButtonAnalyst.setText("...");
		jButtonAnalyst.setToolTipText("Select analyst");
		jButtonAnalyst.putClientProperty("JComponent.sizeVariant", "small");
		jButtonAnalyst.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonAnalystActionPerformed(evt);
			}
		});

		jLabel5.setText("Data source:");

		jTextFieldDataSource.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyTyped(java.awt.event.KeyEvent evt) {
				jTextFieldDataSourceKeyTyped(evt);
			}
		});

		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});

		jButtonOK.setText("OK");
		jButtonOK.setToolTipText("Press using CTRL + ENTER keys");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});

		jButtonHelp.setText("Help");
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonHelpActionPerformed(evt);
			}
		});

		// In the vertical layout, the "From sample:" label sits beside the top-sample field and
		// "To sample:" beside the base-sample field.
		GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
				.add(jLabel5)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jTextFieldDataSource, GroupLayout.PREFERRED_SIZE, 164, GroupLayout.PREFERRED_SIZE)
				.add(0, 0, Short.MAX_VALUE))
				.add(layout.createSequentialGroup()
				.add(jScrollPaneComment)
				.addContainerGap())
				.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
				.add(0, 0, Short.MAX_VALUE)
				.add(jButtonOK)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jButtonHelp)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jButtonCancel)
				.add(11, 11, 11))
				.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
				.add(layout.createParallelGroup(GroupLayout.LEADING, false)
				.add(layout.createSequentialGroup()
				.add(jLabel2)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jComboBoxAnalyst, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jButtonAnalyst, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
				.add(jComboBoxDisc, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
				.add(18, 18, 18)
				.add(layout.createParallelGroup(GroupLayout.TRAILING)
				.add(jLabel4)
				.add(jLabel3))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.LEADING, false)
				.add(jTextFieldBaseSample)
				.add(jTextFieldTopSample, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.LEADING)
				.add(jButtonBaseSample, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
				.add(jButtonTopSample, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(15, Short.MAX_VALUE)))));
		// Gives OK, Help and Cancel the same width.
		layout.linkSize(new Component[]{jButtonCancel, jButtonHelp, jButtonOK}, GroupLayout.HORIZONTAL);

		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
				.add(jTextFieldTopSample, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(jLabel4)
				.add(jButtonTopSample))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
				.add(jLabel3)
				.add(jTextFieldBaseSample, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(jButtonBaseSample)))
				.add(layout.createSequentialGroup()
				.add(jComboBoxDisc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
				.add(jLabel2)
				.add(jComboBoxAnalyst, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(jButtonAnalyst))))
				.add(19, 19, 19)
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
				.add(jLabel5)
				.add(jTextFieldDataSource, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(jScrollPaneComment, GroupLayout.DEFAULT_SIZE, 165, Short.MAX_VALUE)
				.add(11, 11, 11)
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
				.add(jButtonCancel)
				.add(jButtonOK)
				.add(jButtonHelp))
				.addContainerGap()));

		pack();
	}// </editor-fold>                        

	/**
	 * Opens the analyst picker and, when a user is chosen, adds the abbreviation if it is absent
	 * and selects it. The insertion point is before the first entry that sorts after it; for
	 * example, with "", "ABC", "XYZ" and a new "MNO", the loop stops at "XYZ" (pos 2). If no entry
	 * sorts after it, pos equals the size and the abbreviation is appended.
	 */
	private void jButtonAnalystActionPerformed(ActionEvent evt) {
		DialogSelectAnalyst dialog;

		try {
			dialog = new DialogSelectAnalyst(this, true, db, true);

		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
			return;
		}

		// Blocks until the picker closes; selectedUser stays null on cancel, and then the combo is
		// left untouched.
		dialog.setVisible(true);

		if (dialog.selectedUser != null) {
			if (comboModelAnalyst.getIndexOf(dialog.selectedUser.getAbr()) < 0) {
				int pos;
				for (pos = 0; pos < comboModelAnalyst.getSize(); pos++) {
					String abr = (String) comboModelAnalyst.getElementAt(pos);
					if (dialog.selectedUser.getAbr().compareTo(abr) < 0) {
						break;
					}
				}
				comboModelAnalyst.insertElementAt(dialog.selectedUser.getAbr(), pos);
				jComboBoxAnalyst.repaint();
			}

			jComboBoxAnalyst.setSelectedItem(dialog.selectedUser.getAbr());
		}
	}

	/**
	 * Picks the base sample, starting the picker at the current base, or at the top when no base
	 * is set.
	 */
	private void jButtonBaseSampleActionPerformed(ActionEvent evt) {
		try {
			DialogSelectSample dialog = new DialogSelectSample(this, true, db, well, baseSample != null ? baseSample : topSample, units, false);
			dialog.setLocation(jButtonBaseSample.getLocationOnScreen());
			dialog.setVisible(true);
			if (dialog.isOK()) {
				baseSample = dialog.selection;
				// Choosing the top sample again clears the range back to top-only, as the button
				// tooltip tells the user; the field is blanked to match.
				if (baseSample != null && baseSample == topSample) {
					// a null base sample means to use the top sample
					baseSample = null;
					jTextFieldBaseSample.setText(null);
				} else {
					jTextFieldBaseSample.setText(baseSample.toString(units));
				}
			}
		} catch (SBException sbe) {
			StackError.showStackError("Error", sbe);
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
		} catch (RuntimeException re) {
			StackError.showStackError("", re);
		}
	}

	/**
	 * Picks the top sample, starting at the current top, or at the base when no top is set. It
	 * does not clear baseSample when the new top equals it; OK handles that case.
	 */
	private void jButtonTopSampleActionPerformed(ActionEvent evt) {

		try {
			DialogSelectSample dialog = new DialogSelectSample(this, true, db, well, topSample != null ? topSample : baseSample, units, false);
			dialog.setLocation(jButtonTopSample.getLocationOnScreen());
			dialog.setVisible(true);
			if (dialog.isOK()) {
				topSample = dialog.selection;
				jTextFieldTopSample.setText(topSample.toString(units));
			}
		} catch (SBException sbe) {
			StackError.showStackError("Error", sbe);
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
		} catch (RuntimeException re) {
			StackError.showStackError("", re);
		}
	}

	/**
	 * Checks in order: top sample present, analyst selected and found in the database, comment not
	 * empty, comment within MAXLEN. Each failure shows a warning and returns without closing. The
	 * first check that fails stops the handler, so the user sees only one message at a time.
	 */
	private void jButtonOKActionPerformed(ActionEvent evt) {
		if (topSample == null) {
			JOptionPane.showMessageDialog(this, "Select a top sample", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Applied again here because the top button can make the top equal the existing base.
		if (baseSample == topSample) {
			baseSample = null; // use only top sample
		}

		int analyst;
		String analy = (String) jComboBoxAnalyst.getSelectedItem();
		if (analy == null || analy.length() == 0) {
			JOptionPane.showMessageDialog(this, "Select an analyst", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		} else {
			try {
				// Turns the selected abbreviation into the numeric user ID that the Builder needs.
				analyst = db.getUserID(analy);
			} catch (SQLException sql) {
				FrameRensaza.showStackError("SQL Error getting analyst", sql, db);
				return;
			}
		}

		String dataSource = jTextFieldDataSource.getText();
		String comment = jTextAreaComment.getText();
		if (comment.isEmpty()) {
			JOptionPane.showMessageDialog(this, "Enter a comment", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Text pasted or set through addText does not pass through the key listener, so the length
		// is checked again here.
		if (comment.length() > MAXLEN) {
			JOptionPane.showMessageDialog(this,
					"Comment is too long to store in database."
					+ " The total length must be " + MAXLEN + " characters or less.",
					getTitle(),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		Discipline discID = (Discipline) jComboBoxDisc.getSelectedItem();

		try {
			if (biocom == null) { // New entry
				// The earlier isEmpty check lets whitespace-only text through; for a new comment
				// such text adds nothing, so edit stays null and the dialog stays open.
				if (!comment.trim().isEmpty()) { // can't add empty comment
					edit = wellInterp.addBiocom(new Biocom.Builder(db, discID, analyst, topSample, comment)
							.source(dataSource)
							.baseSample(baseSample),
							well.getWellID());
				}
			} else if (comment.trim().isEmpty()
					&& JOptionPane.showConfirmDialog(this, "Delete this comment?", getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				edit = wellInterp.deleteBiocom(biocom, well.getWellID());
			} else { // updating existing entry
				edit = wellInterp.updateBiocom(
						biocom,
						new Biocom.Builder(db, discID, analyst, topSample, comment)
						.source(dataSource)
						.baseSample(baseSample),
						well.getWellID());
			}
			// The commit happens only when WellInterp returned an edit, so nothing is committed
			// when no change was made.
			if (edit != null) {
				db.commit();
			}
		} catch (InvalidFieldException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
		} catch (SBException sbe) {
			StackError.showStackError("Error", sbe);
		} catch (RuntimeException re) {
			StackError.showStackError("", re);
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
		}
		// Only after a real change is the edit posted for undo, the analyst and discipline
		// remembered as defaults, and the dialog marked OK.
		if (edit != null) {
			undoSupport.postEdit(edit);
			lastAnalystAbr = jComboBoxAnalyst.getSelectedItem().toString(); // make default for next time
			lastDisc = (Discipline) jComboBoxDisc.getSelectedItem(); // make default for next time
			setOK();
		}
	}

	private void jButtonCancelActionPerformed(ActionEvent evt) {
		dispose();
	}

	private void jButtonHelpActionPerformed(ActionEvent evt) {
		FrameRensaza.openHelp("dialogbiocom.html");
	}

	// mimic the maxlen(): attribute by limiting the size of the string as it is typed
	private void jTextAreaCommentKeyTyped(java.awt.event.KeyEvent evt) {
		// When SB.lenField reports true for this keystroke, the dialog beeps.
		if (SB.lenField(jTextAreaComment, MAXLEN, evt)) {
			getToolkit().beep();
		}
	}

	/**
	 * Same treatment as the comment area, limited to the DSLEN width of the source column.
	 */
	private void jTextFieldDataSourceKeyTyped(java.awt.event.KeyEvent evt) {
		if (SB.lenField(jTextFieldDataSource, DSLEN, evt)) {
			getToolkit().beep();
		}
	}

	/**
	 * Add some text to the end of the existing text. Limit the text to the max
	 * allowed length. Called from parent form
	 *
	 * @param text to be added
	 */
	void addText(String text) {
		// Blank or whitespace-only text adds nothing, which avoids a trailing ", " separator.
		if (text.trim().length() == 0) {
			return;
		}

		String existingText = jTextAreaComment.getText();
		// A non-empty comment gets ", " before the new text; for example "shale" plus "pyrite"
		// gives "shale, pyrite".
		if (existingText.length() > 0) {
			existingText = existingText + ", ";
		}
		existingText = existingText + text;
		// Long results are cut with substring(0, MAXLEN - 1), so the text set here holds at most
		// MAXLEN - 1 characters.
		if (existingText.length() > MAXLEN) {
			existingText = existingText.substring(0, MAXLEN - 1);
		}
		jTextAreaComment.setText(existingText);
		jTextAreaComment.repaint();
	}

	/**
	 * For use by the parent form.
	 *
	 * @param analyst String to show
	 */
	void setAnalyst(String analyst) {
		// Selecting a value that is not in the model leaves the combo unchanged when the combo is
		// not editable.
		jComboBoxAnalyst.setSelectedItem(analyst);
	}

	/**
	 * For use by the parent form.
	 *
	 * @param disc the Discipline to set
	 */
	void setDiscipline(Discipline disc) {
		jComboBoxDisc.setSelectedItem(disc);
	}

	// Variables declaration - do not modify
	private JButton jButtonAnalyst;
	private JButton jButtonBaseSample;
	private JButton jButtonCancel;
	private JButton jButtonHelp;
	private JButton jButtonOK;
	private JButton jButtonTopSample;
	private JComboBox jComboBoxAnalyst;
	private JComboBox jComboBoxDisc;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JScrollPane jScrollPaneComment;
	private JTextArea jTextAreaComment;
	private JTextField jTextFieldBaseSample;
	private JTextField jTextFieldDataSource;
	private JTextField jTextFieldTopSample;
	// End of variables declaration                   
}
