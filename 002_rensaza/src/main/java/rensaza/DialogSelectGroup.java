/*
 * Lets the user pick one or more TxGroup entries, filtered by project, and optionally create a new
 * one. The constructors build the widgets, then init fills the project combo, attaches its
 * listener to fillGroups and fills the list. Changing project reloads groups from the database
 * and, in multi-selection mode, reloads the set combo. Choosing a set in that combo adds and
 * selects the set's groups through selectSetGroups. OK or a double-click stores the first selected
 * group in selection and, in multi mode, all selected groups in multiSelection before disposing;
 * Cancel disposes without touching either field.
 */
package rensaza;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import rensaza.list.RestrictableProjectListCellRenderer;

import model2_1.Project;
import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.TxGroup;
import model2_1.TxGroupSet;

import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

public class DialogSelectGroup extends JDialog {
	private final SBdb db;
	private final DefaultListModel model = new DefaultListModel();
	private final DefaultComboBoxModel projectModel = new DefaultComboBoxModel();
	private final DefaultComboBoxModel setModel = new DefaultComboBoxModel();
	private boolean nameCleared = false;
	/**
	 * Set by OK to the first selected group; stays null unless an OK with a selection has run.
	 */
	TxGroup selection;
	/**
	 * Non-null only in multi-selection mode; fillGroups rebuilds the set combo only when it is
	 * non-null.
	 */
	List<TxGroup> multiSelection = null;

	// special projects
	private static final String PROJ_ALL = "<all>";
	/**
	 * These markers sit ahead of the real projects in projectModel; getProj tells them apart by
	 * reference, so the same constant objects must be the ones added.
	 */
	private static final String PROJ_GLOBAL = "Global";
	/**
	 * Always the first entry of the set combo; selectSetGroups treats any String selection, which
	 * can only be this marker, as no set chosen.
	 */
	private static final String SET_ANY = "<any>";

	// constants
	private static final int NAME_LEN = 30;

	/**
	 * initComponents must run before init, because init configures the list, combos and buttons it
	 * creates; the SQLException comes from the database loads in init.
	 */
	public DialogSelectGroup(Frame parent, boolean modal, SBdb db,
			TxGroup preselect, boolean allowAdd, boolean isMultiSelection)
			throws SQLException {
		super(parent, modal);
		this.db = db;
		initComponents();
		init(preselect, allowAdd, isMultiSelection);
	}

	/**
	 * Single-selection variant with a dialog owner and no preselected group.
	 */
	public DialogSelectGroup(JDialog parent, boolean modal, SBdb db,
			boolean allowAdd) throws SQLException {
		super(parent, modal);
		this.db = db;
		initComponents();
		init(null, allowAdd, false);
	}

	private void init(TxGroup preselect, boolean allowAdd,
			boolean isMultiSelection) throws SQLException {

		// get projects and groups
		setTitle("Group : Select");
		projectModel.addElement(PROJ_ALL);
		projectModel.addElement(PROJ_GLOBAL);

		// Real projects are appended after the two markers; the item listener is attached only
		// afterwards, so this loading triggers no fillGroups call.
		db.loadProjectCombo(projectModel, false);
		jComboBoxProject.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
					try {
						fillGroups();
					} catch (SQLException sql) {
						FrameRensaza.showStackError("SQL Error", sql, db);
					}
				}
			}
		});

		setModel.addElement(SET_ANY);

		// Choosing a set selects several groups, which needs multi-selection; in single mode the
		// set combo is disabled and keeps only SET_ANY.
		if (isMultiSelection) {
			jComboBoxSet.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
						try {
							selectSetGroups();
						} catch (SQLException sql) {
							FrameRensaza.showStackError("SQL Error", sql, db);
						}
					}
				}
			});
		} else {
			jComboBoxSet.setEnabled(false);
		}

		jListGroups.setCellRenderer(new RestrictableProjectListCellRenderer());
		jListGroups
				.setSelectionMode(isMultiSelection ? DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION
						: DefaultListSelectionModel.SINGLE_SELECTION);
		// Created before fillGroups runs below, so the first fill also loads the set combo.
		if (isMultiSelection) {
			multiSelection = new LinkedList();
		}

		fillGroups();
		if (preselect != null) {
			// Matched by equals against the loaded groups; if the preselected group is outside the
			// current project filter, nothing is selected.
			jListGroups.setSelectedValue(preselect, true);
		}
		jListGroups.repaint();

		// Hiding the button and packing again lets the layout shrink; with adding allowed but no
		// write permission the button stays visible but disabled, with the denial reason as
		// tooltip.
		if (!allowAdd) {
			jButtonAdd.setVisible(false);
			pack();
		} else if (!SBRestrictable.canWrite(db)) {
			jButtonAdd.setEnabled(false);
			jButtonAdd.setToolTipText(SBRestrictable.getDeniedReason(false));
		}
		getRootPane().setDefaultButton(jButtonOK);
	}

	/**
	 * Maps the project combo to the filter the database calls use: null for the all marker, 0 for
	 * the Global marker, otherwise the project's ID. For example, choosing Global passes 0 to
	 * getTxGroups.
	 */
	private Integer getProj() {
		Object o = jComboBoxProject.getSelectedItem();
		if (o == PROJ_ALL) {
			return null;
		}
		if (o == PROJ_GLOBAL) {
			return 0;
		}
		return ((Project) o).getID();
	}

	/**
	 * Reloads the group list for the current project, sorted by TxGroup's natural order, and
	 * reselects the earlier selection if it is still present. In multi mode it also rebuilds the
	 * set combo, where the all filter (null) asks for the sets of project 0, the same as Global.
	 */
	private void fillGroups() throws SQLException {
		Object selected = jListGroups.getSelectedValue();
		model.clear();
		LinkedList<TxGroup> groups = new LinkedList(db.getTxGroups(getProj(),
				false));
		Collections.sort(groups);
		for (TxGroup group : groups) {
			model.addElement(group);
		}
		if (selected != null) {
			jListGroups.setSelectedValue(selected, true);
		}

		if (multiSelection != null) {
			// removeAllElements clears the combo selection, and DefaultComboBoxModel selects the
			// first element added to an empty model, so SET_ANY ends up selected and
			// selectSetGroups ignores it.
			setModel.removeAllElements();
			setModel.addElement(SET_ANY);
			Integer projId = getProj();
			for (TxGroupSet set : db.getTxGroupSets(projId == null ? 0
					: projId, false)) {
				setModel.addElement(set);
			}
		}
	}

	/**
	 * Adds the chosen set's groups to the list when they are missing, for example groups outside
	 * the current filter. It then selects exactly those groups, replacing any earlier selection.
	 */
	private void selectSetGroups() throws SQLException {
		Object selected = jComboBoxSet.getSelectedItem();
		if (selected instanceof String) {
			return;
		}
		List<TxGroup> groups = ((TxGroupSet) selected).getGroups();
		for (int i = 0; i < groups.size(); i++) {
			// indexOf uses equals, so groups already listed are not added twice, and the second
			// loop finds an index for every group.
			if (model.indexOf(groups.get(i)) < 0) {
				model.addElement(groups.get(i));
			}
		}
		int[] ind = new int[groups.size()];
		for (int i = 0; i < groups.size(); i++) {
			ind[i] = model.indexOf(groups.get(i));
		}
		jListGroups.setSelectedIndices(ind);
	}

	private void initComponents() {
		jScrollPane1 = new JScrollPane();
		jListGroups = new JList();
		jLabel1 = new JLabel();
		jButtonAdd = new JButton();
		jButtonOK = new JButton();
		jButtonCancel = new JButton();
		jComboBoxProject = new JComboBox();
		jComboBoxSet = new JComboBox();
		jLabel2 = new JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new Dimension(400, 300));
		jListGroups.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		jListGroups.setModel(model);
		jListGroups
				.setToolTipText("Select a group name if you want to overwrite or add to it");
		jListGroups.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				jListGroupsMouseClicked(evt);
			}
		});
		jScrollPane1.setViewportView(jListGroups);
		jLabel1.setText("Project:");
		jButtonAdd.setText("New group...");
		jButtonAdd.setToolTipText("Add new group to list");
		jButtonAdd.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonAddActionPerformed(evt);
			}
		});
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});
		jComboBoxProject.setMaximumRowCount(30);
		jComboBoxProject.setModel(projectModel);
		jComboBoxSet.setModel(setModel);
		jLabel2.setText("Set:");

		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(
				getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout
						.createSequentialGroup()
						.addContainerGap()
						.add(layout
								.createParallelGroup(
										org.jdesktop.layout.GroupLayout.LEADING)
								.add(jScrollPane1)
								.add(org.jdesktop.layout.GroupLayout.TRAILING,
										layout
										.createSequentialGroup()
										.add(layout
												.createParallelGroup(
														org.jdesktop.layout.GroupLayout.TRAILING)
												.add(layout.createSequentialGroup()
														.add(18, 18, 18)
														.add(jLabel2)
														.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
														.add(jComboBoxSet, 0, 273, Short.MAX_VALUE))
												.add(layout.createSequentialGroup()
														.add(jLabel1)
														.addPreferredGap(
																org.jdesktop.layout.LayoutStyle.RELATED)
														.add(jComboBoxProject, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
										.add(18, 18, 18).add(jButtonAdd)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(jButtonOK)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(jButtonCancel))).addContainerGap()));
		layout.linkSize(new Component[] { jButtonCancel, jButtonOK },
				org.jdesktop.layout.GroupLayout.HORIZONTAL);
		layout.setVerticalGroup(layout
				.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout
						.createSequentialGroup()
						.add(10, 10, 10)
						.add(jScrollPane1,
								org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
								219, Short.MAX_VALUE)
						.addPreferredGap(
								org.jdesktop.layout.LayoutStyle.UNRELATED)
						.add(layout
								.createParallelGroup(
										org.jdesktop.layout.GroupLayout.BASELINE)
								.add(jButtonOK).add(jButtonCancel)
								.add(jButtonAdd).add(jLabel1)
								.add(jComboBoxProject,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(layout
								.createParallelGroup(
										org.jdesktop.layout.GroupLayout.BASELINE)
								.add(jComboBoxSet,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.add(jLabel2)).addContainerGap()));
		pack();
	}

	private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
		dispose();
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
		// getSelectedValue returns the first selected item, so in multi mode selection holds the
		// lowest-index selected group.
		selection = (TxGroup) jListGroups.getSelectedValue();
		if (selection == null) {
			JOptionPane.showMessageDialog(this, "No group selected",
					getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		} else if (multiSelection != null) {
			// multiSelection starts empty from init and is filled only here, after the check above
			// has confirmed there is a selection.
			multiSelection.addAll(jListGroups.getSelectedValuesList());
		}
		dispose();
	}

	/**
	 * Prompts for a name, checks it with isTxGroupNameAllowed, creates the group in the current
	 * project and appends it, selected, to the list. A null from the input dialog means it was
	 * cancelled, while an empty string gets a message.
	 */
	private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {
		String groupName = JOptionPane.showInputDialog(this, "Group name: ");
		// input dialog was cancelled
		if (groupName == null) {
			return;
		}
		if (groupName.length() == 0) {
			JOptionPane.showMessageDialog(this, "Enter a group name",
					getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// With the all filter the new group goes to project 0, the same as Global.
		int projID = (getProj() == null) ? 0 : getProj();
		try {
			String reason;
			if ((reason = db.isTxGroupNameAllowed(groupName, projID)) != null) {
				JOptionPane.showMessageDialog(this, reason, getTitle(),
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			TxGroup group = db.addTxGroup(groupName, null, -1, projID);

			// add new group to list and select
			model.addElement(group);
			// The new group sits at the end of the list unsorted until the next fillGroups call
			// re-sorts it.
			jListGroups.setSelectedValue(group, true);
		} catch (SBPermissionException pe) {
			JOptionPane.showMessageDialog(this, pe.getMessage(),
					"Permission Error", JOptionPane.WARNING_MESSAGE);
		} catch (SQLException sql) {
			db.doRollback();
			FrameRensaza.showStackError("SQL Error", sql, db);
		} catch (SBException sbe) {
			db.doRollback();
			StackError.showStackError("Error", sbe);
		}
	}

	private void jListGroupsMouseClicked(java.awt.event.MouseEvent evt) {
		// A double-click acts like OK, which ignores its event argument, so null is passed.
		if (evt.getClickCount() > 1) {
			jButtonOKActionPerformed(null);
		}
	}

	// Variables declaration
	private JButton jButtonAdd;
	private JButton jButtonCancel;
	private JButton jButtonOK;
	private JComboBox jComboBoxProject;
	private JComboBox jComboBoxSet;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JList jListGroups;
	private JScrollPane jScrollPane1;
}
