/*
 * Presents the projects stored in the database in a list and lets the user pick, add, rename or
 * delete one, or view information about it. The list model is filled from SBdb.loadProjectList and
 * refilled after every rename or delete; each database change ends in a commit, or in a rollback
 * on failure. OK, a double-click and a successful Add store a Project in selection and close the
 * dialog, and callers read it through getProject or getSelection. Delete goes through ChartManager
 * to count, check and remove the templates that belong to the project, so the Delete button is
 * hidden when no ChartManager is supplied.
 */
package rensaza;

import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;

import ixtenix.core.ChartManager;

import model2_1.Project;
import model2_1.SBRestrictable;
import model2_1.SBdb;

import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

@SuppressWarnings("serial")
public class DialogSelectProject extends javax.swing.JDialog {

	/**
	 * The database handle behind every list load, update, commit and rollback in this dialog.
	 */
	private final SBdb sbdb;
	/**
	 * Null when the JDialog constructor is used. The Delete handler dereferences it, which is why
	 * init hides Delete in that case.
	 */
	private final ChartManager chartManager;
	/**
	 * The raw list model shared with jListProjects. SBdb.loadProjectList fills it directly, and
	 * the list shows whatever it holds.
	 */
	private final DefaultListModel model = new DefaultListModel();
	/**
	 * The project handed back to the caller. It starts as null, and OK, Add and a successful Edit
	 * set it.
	 */
	Project selection = null;
	/**
	 * When false, Add stays disabled. The JDialog constructor always sets it to true.
	 */
	private final boolean allowAdd;
	
	/**
	 * Creates new form DialogSelectProject
	 */
	public DialogSelectProject(Frame parent, boolean modal, SBdb sbdb, boolean allowAdd, ChartManager chartManager) throws SQLException, SBException {
		super(parent, modal);
		this.sbdb = sbdb;
		this.chartManager = chartManager;
		this.allowAdd = allowAdd;
		// The fields are assigned before initComponents and init because init reads sbdb, allowAdd
		// and chartManager.
		initComponents();
		init();
	}

	/**
	 * Creates new form DialogSelectProject
	 */
	public DialogSelectProject(JDialog parent, boolean modal, SBdb sbdb) throws SQLException, SBException {
		super(parent, modal);
		this.sbdb = sbdb;
		this.allowAdd = true;
		// Passing no ChartManager here means init will hide the Delete button.
		chartManager = null;
		initComponents();
		init();
	}

	private void update() throws SQLException, SBException {
		// The current selection is captured before model.clear() discards it, so it can be
		// restored after the reload.
		Object pSelection = jListProjects.getSelectedValue();
		model.clear();
		sbdb.loadProjectList(model);
		jListProjects.repaint();
		// setSelectedValue matches the old object against the reloaded entries by equals and
		// scrolls to it. Nothing is selected if no entry matches.
		if (pSelection != null)
			jListProjects.setSelectedValue(pSelection, true);
	}

	/**
	 * Loads the project list once and sets up the buttons. Without write permission Add, Edit and
	 * Delete are all disabled, whatever allowAdd or the ChartManager would otherwise allow.
	 */
	private void init() throws SQLException, SBException {
		setTitle("Project : Select");
		sbdb.loadProjectList(model);
		getRootPane().setDefaultButton(jButtonClose);
		// updateUI makes the list refresh after the model was filled outside the usual add calls.
		jListProjects.updateUI();
		if (!allowAdd)
			jButtonAdd.setEnabled(false);
		if (chartManager == null)
			jButtonDelete.setVisible(false);
		if (!SBRestrictable.canWrite(sbdb)) {
			jButtonAdd.setEnabled(false);
			jButtonEdit.setEnabled(false);
			jButtonDelete.setEnabled(false);
		}
	}

	public Project getProject() {
		return selection;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jButtonAdd = new javax.swing.JButton();
		jButtonEdit = new javax.swing.JButton();
		jButtonDelete = new javax.swing.JButton();
		jButtonClose = new javax.swing.JButton();
		jScrollPane1 = new javax.swing.JScrollPane();
		jListProjects = new JList<>();
		jButtonOK = new javax.swing.JButton();
		jButtonHelp = new javax.swing.JButton();
		jButton1 = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// Keeps the dialog at least 300 by 300 pixels, so the button column and list never
		// collapse.
		setMinimumSize(new java.awt.Dimension(300, 300));

		jButtonAdd.setFont(jButtonAdd.getFont());
		jButtonAdd.setText("Add...");
		jButtonAdd.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonAddActionPerformed(evt);
			}
		});

		jButtonEdit.setFont(jButtonEdit.getFont());
		jButtonEdit.setText("Edit...");
		jButtonEdit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonEditActionPerformed(evt);
			}
		});

		jButtonDelete.setFont(jButtonDelete.getFont());
		jButtonDelete.setText("Delete");
		jButtonDelete.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonDeleteActionPerformed(evt);
			}
		});

		jButtonClose.setFont(jButtonClose.getFont());
		jButtonClose.setText("Cancel");
		jButtonClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCloseActionPerformed(evt);
			}
		});

		jListProjects.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 2));
		jListProjects.setModel(model);
		// A mouse listener, not a selection listener, catches double-clicks, which are treated as
		// OK.
		jListProjects.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				jListProjectsMouseClicked(evt);
			}
		});
		jScrollPane1.setViewportView(jListProjects);

		jButtonOK.setFont(jButtonOK.getFont());
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});

		jButtonHelp.setFont(jButtonHelp.getFont());
		jButtonHelp.setText("Help");
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonHelpActionPerformed(evt);
			}
		});

		jButton1.setText("About...");
		jButton1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});

		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				org.jdesktop.layout.GroupLayout.TRAILING,
				layout.createSequentialGroup()
						.addContainerGap()
						.add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 175, Short.MAX_VALUE)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
								.add(org.jdesktop.layout.GroupLayout.TRAILING,
										jButtonDelete, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 92,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.add(org.jdesktop.layout.GroupLayout.TRAILING,
										jButtonAdd, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 94,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.add(org.jdesktop.layout.GroupLayout.TRAILING, layout
										.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
										.add(jButtonHelp, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 94,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.add(jButtonClose, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 94,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.add(jButton1)
										.add(jButtonOK, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 94,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
								.add(org.jdesktop.layout.GroupLayout.TRAILING,
										jButtonEdit, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 94,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addContainerGap()));
		// Gives all seven buttons the same width, so the button column lines up.
		layout.linkSize(new java.awt.Component[] { jButton1, jButtonAdd, jButtonClose,
				jButtonDelete, jButtonEdit, jButtonHelp, jButtonOK },
				org.jdesktop.layout.GroupLayout.HORIZONTAL);

		layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				layout.createSequentialGroup()
						.addContainerGap()
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
								.add(org.jdesktop.layout.GroupLayout.LEADING,
										jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 251, Short.MAX_VALUE)
								.add(layout.createSequentialGroup()
										.add(jButtonAdd)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(jButtonEdit)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(jButtonDelete)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(jButton1)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.add(jButtonOK)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(jButtonHelp)
										.add(7, 7, 7)
										.add(jButtonClose))).addContainerGap()));

		pack();
	}// </editor-fold>//GEN-END:initComponents

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jButtonOKActionPerformed
		// Reads the highlighted list entry as the result. With nothing highlighted it reports an
		// error, keeps the dialog open and leaves selection null.
		selection = (Project) jListProjects.getSelectedValue();
		if (selection == null) {
			JOptionPane.showMessageDialog(this, "No project selected", getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		dispose();
	}// GEN-LAST:event_jButtonOKActionPerformed

	private void jListProjectsMouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_jListProjectsMouseClicked
		// A double-click reuses the OK logic. It passes null because the handler never reads its
		// event.
		if (evt.getClickCount() > 1)
			jButtonOKActionPerformed(null);
	}// GEN-LAST:event_jListProjectsMouseClicked

	private void jButtonEditActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jButtonEditActionPerformed
		try {
			// Renames the selected project. The name is trimmed, and a blank, unchanged or
			// cancelled entry quietly does nothing.
			Project project = (Project) jListProjects.getSelectedValue();
			if (project == null) {
				JOptionPane.showMessageDialog(this, "No project selected", getTitle(), JOptionPane.ERROR_MESSAGE);
				return;
			}
			String name = (String) JOptionPane.showInputDialog(this, "New name of project: ", "Project : Edit",
							JOptionPane.QUESTION_MESSAGE, null, null, project.getName());
			if (name == null)
				return;
			name = name.trim();
			if (name.isEmpty())
				return;
			if (name.equals(project.getName()))
				return;
			// The check runs on the trimmed text, so "  Alpha  " becomes "Alpha" (5 characters)
			// and passes, while a 61-character name is rejected.
			if (name.length() > 60) {
				JOptionPane.showMessageDialog(this, "Name must be less than 60 characters", getTitle(), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// The project is updated and committed, then the list is reloaded so the new name
			// shows. The renamed project is stored as selection and highlighted again.
			project.update(sbdb, name);
			sbdb.commit();
			selection = project;
			model.clear();
			sbdb.loadProjectList(model);
			jListProjects.repaint();
			jListProjects.setSelectedValue(selection, true);
		} catch (SBPermissionException pe) {
			JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
		} catch (SQLException sql) {
			// A SQL failure rolls back the rename before the error is shown. A permission failure
			// only shows its message.
			sbdb.doRollback();
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}
	}// GEN-LAST:event_jButtonEditActionPerformed

	private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jButtonAddActionPerformed
		// Asks for a new project name and applies the same trim, blank and length checks as Edit.
		String name = JOptionPane.showInputDialog(this, "Name of new project: ", "Project : Add", JOptionPane.QUESTION_MESSAGE);
		if (name == null)
			return;
		name = name.trim();
		if (name.isEmpty())
			return;
		if (name.length() > 60) {
			JOptionPane.showMessageDialog(this, "Name must be less than 60 characters", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		try {
			// A successful add commits, makes the new project the result and closes the dialog, so
			// the caller receives it without pressing OK.
			selection = sbdb.addProject(name);
			sbdb.commit();
			dispose();
		} catch (InvalidFieldException | SBPermissionException e) {
			// Validation and permission errors leave the dialog open so the user can try again.
			JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
		} catch (SQLException sql) {
			sbdb.doRollback();
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}
	}// GEN-LAST:event_jButtonAddActionPerformed

	private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jButtonDeleteActionPerformed
		// Deletes the selected project in stages: ChartManager may veto the deletion; the
		// dependent items are counted and shown in a confirmation; an optional second dialog asks
		// what to do with them; then the rows are removed, committed and the list reloaded.
		Project project = (Project) jListProjects.getSelectedValue();
		if (project == null) {
			JOptionPane.showMessageDialog(this, "No project selected", getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		try {
			try {
				// checkProjectDelete signals a veto by throwing InvalidFieldException. Its message
				// is shown and nothing is deleted.
				chartManager.checkProjectDelete(project.getID());
			} catch (InvalidFieldException ife) {
				JOptionPane.showMessageDialog(this, "Can't delete project:\n" + ife.getMessage(),
						getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			int nGroups = sbdb.getTxGroups(project.getID(), false).size();
			int nSets = sbdb.getTxGroupSets(project.getID(), false).size();
			// Each count asks ChartManager for the rows in the named table and id column that
			// belong to this project.
			int nCharts = chartManager.getnElements("CHART", "chart_id", project.getID());
			int nBlocks = chartManager.getnElements("CHTBLOCK", "block_id", project.getID());
			int nPanels = chartManager.getnElements("CHTPANL", "panel_id", project.getID());
			int nCorr = chartManager.getnElements("CHARTCORR", "corrsch_id", project.getID());

			// The basic prompt states that the project's wells are kept. The list of contents is
			// added only when at least one count is non-zero.
			String delMsg = "Delete project: '" + project + "'?\n(This will not delete the project's wells.)";
			if (nGroups > 0 || nSets > 0 || nCharts > 0 || nBlocks > 0 || nPanels > 0 || nCorr > 0) {
				delMsg += "\n\n'" + project + "' also contains: ";
				// Each line is added only for a non-zero count and made plural above one: 1 gives
				// "1 taxon group", 3 gives "3 taxon groups".
				delMsg += nGroups > 0 ? "\n" + nGroups + " taxon group" + (nGroups > 1 ? "s" : "") : "";
				delMsg += nSets > 0 ? "\n" + nSets + " group set" + (nSets > 1 ? "s" : "") : "";
				delMsg += nCharts > 0 ? "\n" + nCharts + " chart template" + (nCharts > 1 ? "s" : "") : "";
				delMsg += nBlocks > 0 ? "\n" + nBlocks + " block template" + (nBlocks > 1 ? "s" : "") : "";
				delMsg += nPanels > 0 ? "\n" + nPanels + " panel template" + (nPanels > 1 ? "s" : "") : "";
				delMsg += nCorr > 0 ? "\n" + nCorr + " correlation template" + (nCorr > 1 ? "s" : "") : "";
				delMsg += "\n\nThese items can be deleted or made global.\nIf you continue, you will be given an option for each.";
			}
			int iret = JOptionPane.showConfirmDialog(this, delMsg, getTitle(), JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			// Any answer other than Yes, including closing the prompt, stops here with nothing
			// changed.
			if (iret != JOptionPane.YES_OPTION)
				return;

			// Only when something depends on the project does the user get the per-item choice of
			// deleting it or making it global.
			if (nGroups > 0 || nSets > 0 || nCharts > 0 || nBlocks > 0 || nPanels > 0 || nCorr > 0) {
				DialogDeleteProject dialog = new DialogDeleteProject(this, true, nGroups, nSets, nCharts, nBlocks, nPanels, nCorr);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
				// If the per-item dialog is not confirmed, the whole deletion is abandoned before
				// any row is touched.
				if (!dialog.isOK())
					return;
				/*
				 * delete selected templates from the database, then the
				 * project, then the templates from the model
				 */
				try {
					// Template rows go first, then the project row, and only then are the
					// in-memory ChartManager entries removed, so the model changes only after both
					// database steps have succeeded.
					chartManager.deleteProjectDB(project.getID(), dialog.deletePanels, dialog.deleteBlocks, dialog.deleteCharts, dialog.deleteCorr);
					// A null Boolean from the per-item dialog counts as false, so those groups or
					// sets are not deleted.
					sbdb.deleteProject(project.getID(), dialog.deleteGroups != null ? dialog.deleteGroups : false, dialog.deleteSets != null ? dialog.deleteSets : false);
					chartManager.deleteProjectModel(project.getID(), dialog.deletePanels, dialog.deleteBlocks, dialog.deleteCharts, dialog.deleteCorr);
				} catch (InvalidFieldException | SBException e) {
					// Any failure in the three steps rolls back the database changes and returns
					// without committing or reloading the list.
					sbdb.doRollback();
					JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
					return;
				} catch (RuntimeException re) {
					sbdb.doRollback();
					StackError.showStackError("Error deleting: ", re);
					return;
				}
			} else
				// no templates or groups
				sbdb.deleteProject(project.getID(), false, false);
			// One commit after the deletion steps makes the template and project deletions
			// permanent together. update then reloads the list without the deleted project.
			sbdb.commit();
			update();
		} catch (SBPermissionException pe) {
			JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
		} catch (SQLException | SBException sql) {
			// Database or model errors that reach here roll back whatever was still pending before
			// the stack error is shown.
			sbdb.doRollback();
			FrameRensaza.showStackError("Error", sql, sbdb);
		}
	}// GEN-LAST:event_jButtonDeleteActionPerformed

	private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jButtonCloseActionPerformed
		// Cancel closes without clearing selection, so it stays null unless an earlier Edit stored
		// the renamed project.
		dispose();
	}// GEN-LAST:event_jButtonCloseActionPerformed

	private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jButtonHelpActionPerformed
		// Opens the help page at the anchor for the projects section.
		FrameRensaza.openHelp("howtoaddawell.html#projects");
	}// GEN-LAST:event_jButtonHelpActionPerformed

	private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jButton1ActionPerformed
		// Shows database information for the selected project in a modal child dialog centred on
		// this one.
		Project project = (Project) jListProjects.getSelectedValue();
		if (project == null) {
			JOptionPane.showMessageDialog(this, "No project selected", getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}
	DialogDBInfo dialog = new DialogDBInfo(this, true, sbdb, project.getID());
	dialog.setLocationRelativeTo(this);
	dialog.setVisible(true);
	}// GEN-LAST:event_jButton1ActionPerformed

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButton1;
	private javax.swing.JButton jButtonAdd;
	private javax.swing.JButton jButtonClose;
	private javax.swing.JButton jButtonDelete;
	private javax.swing.JButton jButtonEdit;
	private javax.swing.JButton jButtonHelp;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JList jListProjects;
	private javax.swing.JScrollPane jScrollPane1;

	// End of variables declaration//GEN-END:variables

	public Project getSelection() {
		// Returns the same field as getProject.
		return selection;
	}
}
