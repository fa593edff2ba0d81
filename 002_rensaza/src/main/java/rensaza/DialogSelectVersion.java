/*
 * A dialog that lists version headers (InterpHdr) and lets the user pick one or more, either from
 * every version in the database or only from versions used by a given set of wells. Two radio
 * buttons choose the source, and each one refills the shared list model through loadList. Add and
 * Edit open DialogVersionHeader and then reload the list, Delete removes a version from the
 * database and commits, and Show wells opens a DialogList. OK copies the selected rows into
 * selection and disposes, while Cancel or closing the window disposes with selection left null.
 * InterpHdr.setDisplayDefault is switched on in init and off in dispose, so this global flag lasts
 * exactly as long as the dialog is open.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import model2_1.InterpHdr;
import model2_1.SBdb;
import model2_1.Well;
import model2_1.WellInterp;
import model2_1.WsWell;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SBException;
import util.exception.StackError;

/** Select a version */
public class DialogSelectVersion extends JDialog {

	/**
	 * Database used to list, delete and commit versions, and to roll back after a failed load or a
	 * failed delete.
	 */
	private final SBdb db;
	/**
	 * Raw model behind jListVersion holding InterpHdr objects; loadList clears and refills it, and
	 * Delete removes single entries from it.
	 */
	DefaultListModel model = new DefaultListModel();
	/**
	 * Stays null unless OK (or a double-click) runs with at least one row selected, so after a
	 * modal dialog returns a null value means nothing was chosen.
	 */
	List<InterpHdr> selection = null;
	/**
	 * Wells used when the "Selected well(s) only" button is on; may be null when a List
	 * constructor was given null, and init then disables that button.
	 */
	List<Well> project = null;

	/** constructor - creates dialog */
	public DialogSelectVersion(Frame parent, boolean modal, SBdb db, boolean singleSelection, Iterator<Well> wells) throws SQLException {
		// Copies the iterator into a list because loadList walks the wells again each time the
		// wells radio button is chosen, and an iterator can be read only once.
		super(parent, modal);
		this.db = db;
		this.project = new LinkedList<Well>();
		while (wells.hasNext()) {
			this.project.add(wells.next());
		}
		// Places the dialog 25 pixels right of and below the parent's top-left corner; the other
		// two constructors leave the location unset.
		setLocation(parent.getLocation().x + 25, parent.getLocation().y + 25);
		// initComponents must run before init, since init selects radio buttons and sets the
		// list's selection mode on components that initComponents creates.
		initComponents();
		init(singleSelection);
	}

	public DialogSelectVersion(Dialog parent, boolean modal, SBdb db, List<Well> wells) throws SQLException {
		super(parent, modal);
		this.db = db;
		// Keeps the caller's list itself rather than a copy, and always uses single selection.
		this.project = wells;
		initComponents();
		init(true);
	}
	
	public DialogSelectVersion(Frame parent, boolean modal, SBdb db, List<Well> wells) throws SQLException {
		super(parent, modal);
		this.db = db;
		// Same as the Dialog-parent constructor but owned by a Frame; the caller's list is kept
		// and single selection is forced.
		this.project = wells;
		initComponents();
		init(true);
	}

	private void init(boolean singleSelection) throws SQLException {
		// With no wells to restrict by, the wells option is disabled and the dialog falls back to
		// listing all versions.
		if (project != null && project.size() > 0) {
			jRadioButtonWells.setSelected(true);
		} else {
			jRadioButtonWells.setEnabled(false);
			jRadioButtonAll.setSelected(true);
		}
		// setSelected does not fire the radio buttons' ActionListeners, so the list has to be
		// filled explicitly here.
		loadList();
		if (singleSelection) { jListVersion.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); }
		setTitle("Version : Select");
		// Makes Enter act as OK.
		this.getRootPane().setDefaultButton(jButtonOK);
		InterpHdr.setDisplayDefault(true);
	}

	private void loadList() throws SQLException {
		model.clear();
		// The radio button state alone decides the source: the whole database when "All versions"
		// is on, otherwise the project wells.
		if (jRadioButtonAll.isSelected()) {
			List interps = db.getInterps();
			for (int i = 0; i < interps.size(); i++) {
				// getInterps returns a raw List, so each element is cast to InterpHdr.
				InterpHdr interp = (InterpHdr)interps.get(i);
				model.addElement(interp);
			}
		}
		else {
			try {
				Iterator<Well> it = project.iterator();
				while (it.hasNext()) {
					Well well = it.next();
					// A WsWell that has a link is swapped for the well it links to, and that
					// well's versions are loaded instead.
					if (well instanceof WsWell && ((WsWell)well).getLink() != null) {
						well = ((WsWell)well).getLink();
					}
					well.loadInterps();
					Iterator<WellInterp> iit = well.getInterpIterator();
					while (iit.hasNext()) {
						WellInterp wellInterp = iit.next();
						// Several wells can share a version, so contains (which compares with
						// equals) keeps each header only once; for example, two wells that both
						// use version A give a single row A.
						if (! model.contains(wellInterp.getHeader())) {
							model.addElement(wellInterp.getHeader());
						}
					}
				}
			} catch (Exception e) {
				// On any failure the error is shown and the database rolled back, and the list
				// keeps whatever rows were added before the failure.
				StackError.showStackError("Error", e);
				db.doRollback();
			}
		}
		// Add and Edit are usable only while all versions are shown; Delete and Show wells stay
		// enabled in both modes.
		jButtonAdd.setEnabled(jRadioButtonAll.isSelected());
		jButtonEdit.setEnabled(jRadioButtonAll.isSelected());
	}

	private void initComponents() {
		buttonGroupVersion = new ButtonGroup();
		jButtonShowWells = new JButton();
		jButtonDelete = new JButton();
		jButtonEdit = new JButton();
		jButtonAdd = new JButton();
		jScrollPane1 = new JScrollPane();
		jListVersion = new JList();
		jButtonCancel = new JButton();
		jButtonHelp = new JButton();
		jButtonOK = new JButton();
		jPanel1 = new JPanel();
		jRadioButtonAll = new JRadioButton();
		jRadioButtonWells = new JRadioButton();

		// Closing the window calls the overridden dispose, so the display flag is reset and
		// selection stays null just as with Cancel.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new Dimension(370, 300));
		// Forces the dialog to be modal whatever modal value was passed to the constructor.
		setModal(true);
		jButtonShowWells.setText("<html>Show wells<br> & templates...</html>");
		jButtonShowWells.setMargin(new Insets(2, 8, 2, 8));
		jButtonShowWells.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonShowWellsActionPerformed(evt);
			}
		});

		jButtonDelete.setText("Delete...");
		jButtonDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonDeleteActionPerformed(evt);
			}
		});

		jButtonEdit.setText("Edit...");
		jButtonEdit.setToolTipText("(only enabled when all versions are showing)");
		jButtonEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonEditActionPerformed(evt);
			}
		});

		jButtonAdd.setText("Add... ");
		jButtonAdd.setToolTipText("(only enabled when all versions are showing)");
		jButtonAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonAddActionPerformed(evt);
			}
		});

		jListVersion.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		jListVersion.setModel(model);
		// Routes double-clicks in the list to the OK handler.
		jListVersion.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				jListVersionMouseClicked(evt);
			}
		});
		jScrollPane1.setViewportView(jListVersion);
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});

		jButtonHelp.setText("Help");
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonHelpActionPerformed(evt);
			}
		});

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});

		jPanel1.setBorder(BorderFactory.createTitledBorder(
				null, "Restrict display", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
				null, new Color(51, 102, 204)));
		// Grouping the two radio buttons makes them mutually exclusive.
		buttonGroupVersion.add(jRadioButtonAll);
		jRadioButtonAll.setText("All versions");
		jRadioButtonAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonAllActionPerformed(evt);
			}
		});

		buttonGroupVersion.add(jRadioButtonWells);
		jRadioButtonWells.setText("Selected well(s) only");
		jRadioButtonWells.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonWellsActionPerformed(evt);
			}
		});

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel1Layout.createSequentialGroup()
						.addContainerGap()
						.add(jRadioButtonAll)
						.addPreferredGap(LayoutStyle.UNRELATED)
						.add(jRadioButtonWells)
						.addContainerGap(50, Short.MAX_VALUE))
		);
		jPanel1Layout.setVerticalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
						.add(jRadioButtonAll)
						.add(jRadioButtonWells))
		);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(layout.createParallelGroup(GroupLayout.LEADING)
								.add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(layout.createSequentialGroup()
										.add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(layout.createParallelGroup(GroupLayout.LEADING)
												.add(layout.createParallelGroup(GroupLayout.TRAILING, false)
														.add(jButtonCancel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.add(jButtonHelp, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.add(jButtonOK, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
														.add(jButtonEdit, GroupLayout.DEFAULT_SIZE, 85, Short.MAX_VALUE)
														.add(jButtonAdd, GroupLayout.DEFAULT_SIZE, 85, Short.MAX_VALUE)
														.add(jButtonDelete, GroupLayout.DEFAULT_SIZE, 85, Short.MAX_VALUE)
														.add(jButtonShowWells))
														.addContainerGap())))
		);
		// Gives all seven side buttons the same width.
		layout.linkSize(new Component[] {jButtonAdd, jButtonCancel, jButtonDelete, jButtonEdit, jButtonHelp, jButtonOK, jButtonShowWells}, GroupLayout.HORIZONTAL);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.add(9, 9, 9)
						.add(layout.createParallelGroup(GroupLayout.TRAILING)
								.add(layout.createSequentialGroup()
										.add(jButtonAdd)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(jButtonEdit)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(jButtonDelete)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(jButtonShowWells, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.RELATED, 91, Short.MAX_VALUE)
										.add(jButtonOK)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(jButtonHelp)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(jButtonCancel))
										.add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 296, Short.MAX_VALUE))
										.addContainerGap())
		);
		pack();
	}

	private void jButtonDeleteActionPerformed(ActionEvent evt) {
		InterpHdr interp;
		// getSelectedValue returns only the first selected row, so in multi-selection mode only
		// that version is deleted.
		if ((interp = (InterpHdr)jListVersion.getSelectedValue()) == null) {
			JOptionPane.showMessageDialog(this, "No version selected", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			// Interp ID 0 is the Default Version, which can never be deleted here.
			if (interp.getInterpID() == 0) {
				JOptionPane.showMessageDialog(this, "You can't delete the Default Version.", getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			// A version without a connected database is treated as a workspace version and is
			// refused.
			if (interp.getDatabase() == null || !interp.getDatabase().isConnected()) {
				JOptionPane.showMessageDialog(this, "You can't delete a workspace version, use Remove Selected Version tab in Organiser instead.", getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			// The wells found here only change the confirmation text: with 3 wells the user is
			// warned that data in 3 well/outcrops will go too, and with none a milder prompt is
			// shown.
			List wellList = interp.findWells();
			String msg = "No well/outcrop data for version '"+interp+"'. Continue to delete?";
			if (wellList.size() > 0) {
				msg = "Warning: Version is used for data in "+wellList.size()+" well/outcrops.\nDo you want to delete version and ALL these data?";
			}
			if (JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
				return;
			}
			// canDeleteInterp decides whether the version is free of chart usage; if not, nothing
			// is deleted and the chart usage message is shown instead.
			if (db.canDeleteInterp(interp.getInterpID())) {
				// The wait cursor is always restored by the finally block, including on the early
				// returns above.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				db.deleteInterp(interp.getInterpID());
				model.removeElement(interp);
				jListVersion.repaint();
				db.commit();
				if (wellList.size() > 0) {
					JOptionPane.showMessageDialog(this, "Version: "+interp+" deleted.", getTitle(), JOptionPane.WARNING_MESSAGE);
				}
			} else {
				JOptionPane.showMessageDialog(this, "Can't delete the selected version as it is being used in one or more charts.\r\n" +
						db.interpChartUsageMessage(interp.getInterpID()), "Can't delete selected version", JOptionPane.WARNING_MESSAGE);
			}
		} catch (SQLException sql) {
			// Only SQL errors roll back the database; SBException and runtime errors are reported
			// without a rollback.
			db.doRollback();
			FrameRensaza.showStackError("SQL Error", sql, db);
			return;
		} catch (SBException sbe) {
			StackError.showStackError("Error", sbe);
			return;
		} catch (RuntimeException re) {
			StackError.showStackError("", re);
			return;
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	private void jListVersionMouseClicked(MouseEvent evt) {
		// Any click count above one counts as a double-click and behaves like OK, with no event
		// passed.
		if (evt.getClickCount() > 1) {
			// double-click
			jButtonOKActionPerformed(null);
		}
	}

	private void jButtonShowWellsActionPerformed(ActionEvent evt) {
		InterpHdr interp;
		if ((interp = (InterpHdr)jListVersion.getSelectedValue()) == null) {
			JOptionPane.showMessageDialog(this, "No version selected", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			// Workspace versions (no connected database) are rejected here just as in Delete and
			// Edit.
			if (interp.getDatabase() == null || !interp.getDatabase().isConnected()) {
				JOptionPane.showMessageDialog(this, "You can't perform this operation on the workspace version.", getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			List wellList = interp.findWells();
			List charts = interp.findChartComponents();
			if (!charts.isEmpty()) {
				// Chart components are appended to the list that findWells returned, so DialogList
				// shows wells and charts together in one list.
				wellList.addAll(charts);
			}
			// The list dialog is opened non-modal, so this dialog stays usable while it is shown.
			DialogList dialog = new DialogList(this, false, "Wells : "+interp.toString(), db, wellList, true, false);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		} catch (Exception e) {
			StackError.showStackError("Error", e);
		}
	}

	private void jButtonEditActionPerformed(ActionEvent evt) {
		InterpHdr interp = (InterpHdr)jListVersion.getSelectedValue();
		if (interp == null) {
			JOptionPane.showMessageDialog(this, "No version selected", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		else if (interp.getDatabase() == null || !interp.getDatabase().isConnected()) {
			JOptionPane.showMessageDialog(this, "You can't perform this operation on the workspace version.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// 0x40 is the super-user privilege bit
		else if (interp.getInterpID() == 0 && (db.getUser().getPriv() & 0x40) == 0) {
			JOptionPane.showMessageDialog(this, "You must be a super-user to edit the Default Version","Edit Default Version", JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			// After the header dialog closes with OK, the list is reloaded and the edited header
			// is selected and scrolled into view.
			DialogVersionHeader dialog = new DialogVersionHeader(this, true, db, interp);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			if (dialog.isOK) {
				loadList();
				jListVersion.setSelectedValue(dialog.interpHdr, true);
			}
		} catch (Exception e) {
			StackError.showStackError("Error", e);
		}

	}

	private void jButtonCancelActionPerformed(ActionEvent evt) {
		dispose();
	}

	private void jButtonOKActionPerformed(ActionEvent evt) {
		// Returns every selected row in index order; in single-selection mode this is at most one
		// row.
		Object[] rows = jListVersion.getSelectedValues();
		if (rows.length == 0) {
			JOptionPane.showMessageDialog(this, "No version selected", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		selection = new LinkedList<InterpHdr>();
		for (Object row : rows) {
			selection.add((InterpHdr)row);
		}
		// Disposing closes the dialog, so a modal caller resumes and can read selection.
		dispose();
	}

	private void jButtonAddActionPerformed(ActionEvent evt) {
		try {
			// A null header tells DialogVersionHeader to create a new version rather than edit an
			// existing one.
			DialogVersionHeader dialog = new DialogVersionHeader(this, true, db, (InterpHdr)null);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			if (dialog.isOK) {
				loadList();
				// Selects the newly created header after the reload, relying on the reloaded list
				// holding an equal object.
				jListVersion.setSelectedValue(dialog.interpHdr, true);
			}
		} catch (Exception e) {
			StackError.showStackError("Error", e);
		}
	}

	/**
	 * @see java.awt.Window#dispose()
	 */
	@Override
	public void dispose() {
		// Resets the global display flag set in init before the window is released.
		InterpHdr.setDisplayDefault(false);
		super.dispose();
	}

	private void jRadioButtonWellsActionPerformed(ActionEvent evt) {
		try {
			// Both radio buttons share this reload path; any error is only shown, so the list may
			// stay partly filled.
			loadList();
		} catch (Exception e) {
			StackError.showStackError("Error", e);
		}
	}

	private void jRadioButtonAllActionPerformed(ActionEvent evt) {
		try {
			loadList();
		} catch (Exception e) {
			StackError.showStackError("Error", e);
		}
	}

	private void jButtonHelpActionPerformed(ActionEvent evt) {
		// Opens the help page that describes versions.
		FrameRensaza.openHelp("howtouseversions.html");
	}

	// Variables declaration - do not modify
	private ButtonGroup buttonGroupVersion;
	private JButton jButtonAdd;
	private JButton jButtonCancel;
	private JButton jButtonDelete;
	private JButton jButtonEdit;
	private JButton jButtonHelp;
	private JButton jButtonOK;
	private JButton jButtonShowWells;
	/**
	 * Shows the InterpHdr rows held in model; single or multiple selection is fixed by init.
	 */
	private JList jListVersion;
	private JPanel jPanel1;
	/**
	 * Chosen by init when there are no wells, and it is the only mode in which Add and Edit are
	 * enabled.
	 */
	private JRadioButton jRadioButtonAll;
	private JRadioButton jRadioButtonWells;
	private JScrollPane jScrollPane1;
	// End of variables declaration
}
