package rensaza;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;

import model2_1.ImageSet;
import model2_1.SBdb;
import model2_1.Taxon;
import model2_1.TxGroup;
import model2_1.TxGroupSet;

import util.MatchData;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;
import util.table.ColorRenderer;

public class DialogMatchTxGroupSet extends DialogMatchDict {

	private final SBdb ws;
	private final SBdb db;
	private final TxGroupSet wsSet;

	private static class TableModelMatchSet extends AbstractTableModel {
		public int getRowCount() {
			if (data == null) {
				return 0;
			}
			return data.size();
		}

		public int getColumnCount() {
			return colTitles.length;
		}

		/**
		 * A null pair gives an empty cell; donor columns are null when a row has no workspace
		 * group, and host counts are empty without a database group.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			final MatchData.MatchPair pair = data.get(rowIndex);
			if (pair == null) {
				return "";
			}
			final TxGroup ws = (TxGroup) pair.getWs();
			final TxGroup db = (TxGroup) pair.getDb();
			try {
				switch (columnIndex) {
					// The arrow shows linked only when both sides of the pair are present.
					case COL_ARROW:
						return (db != null && ws != null) ? TableModelSB.linked
								: TableModelSB.unlinked;
					case COL_DONOR_GROUP:
						// A linked workspace group shows its database group's name, otherwise its
						// own name.
						return ws == null ? null
								: new StringStatus(ws.getLink() != null ? ws.getLink().getName()
										: ws.getName(), ws.getStatus());
					case COL_DONOR_TAXA:
						return ws == null ? null : new StringStatus("" + ws.getSpecSize(), ws.getStatus());
					case COL_DONOR_GENERA:
						return ws == null ? null : new StringStatus("" + ws.getGenSize(), ws.getStatus());
					case COL_HOST_GROUP:
						return db;
					case COL_HOST_TAXA:
						return db != null ? "" + db.getSpecSize() : "";
					case COL_HOST_GENERA:
						return db != null ? "" + db.getGenSize() : "";
					default:
						return "";
				}
			} catch (Exception e) {
				// Errors while reading a cell are printed and shown as the cell text instead of
				// breaking table painting.
				e.printStackTrace();
				return e.getMessage();
			}
		}

		public Class getColumnClass(int c) {
			switch (c) {
				case COL_ARROW:
					// Boolean is the type ArrowCellRenderer is registered for in setUpTable.
					return Boolean.class;
				case COL_DONOR_GROUP:
				case COL_DONOR_TAXA:
				case COL_DONOR_GENERA:
					return StringStatus.class;
				case COL_HOST_GROUP:
					return TxGroup.class;
				default:
					return String.class;
			}
		}

		/**
		 * Set the column widths and labels from the defined constants
		 */
		void setUpTable(JTable table) {
			SB.setTableHeaderBold(table);
			final TableColumnModel columnModel = table.getTableHeader().getColumnModel();
			// column widths and labels
			for (int i = 0; i < columnModel.getColumnCount(); i++) {
				columnModel.getColumn(i).setHeaderValue(colTitles[i]);
				columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
			}
			// The arrow column is capped at its preferred width.
			columnModel.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);

			table.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
			table.setDefaultRenderer(Color.class, new ColorRenderer(true));
			table.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
		}

		final static int COL_DONOR_GROUP = 0;
		final static int COL_DONOR_TAXA = 1;
		final static int COL_DONOR_GENERA = 2;
		final static int COL_ARROW = 3;
		final static int COL_HOST_GROUP = 4;
		final static int COL_HOST_TAXA = 5;
		final static int COL_HOST_GENERA = 6;
		// Names of Columns
		final static String[] colTitles = { "Group", "No. Taxa", "No. Genera", "", "Group", "No. Taxa",
				"No. Genera" };

		final static int[] colWidths = { 120, 20, 20, 16, 120, 20, 20 };
		private MatchData data;

	}

	private final TableModelMatchSet model = new TableModelMatchSet();

	private final int projID;

	static final String SAVE_IMAGE_QUESTION = "Do you want to save the images in the "
			+ "import file as new linked images?\nNote: if taxa are already linked to the "
			+ "same images then they will be duplicated";

	/**
	 * Creates new form DialogMatchTxGroupSet
	 * 
	 * @param parent
	 * @param modal
	 * @param ws
	 * @param db
	 * @param set
	 */
	public DialogMatchTxGroupSet(java.awt.Frame parent, boolean modal, boolean inWizard, SBdb ws,
			SBdb db, TxGroupSet set, int projID) throws SQLException {
		super(parent, modal, inWizard);
		this.ws = ws;
		this.db = db;
		this.wsSet = set;
		this.projID = projID;
		init();
	}

	boolean inStartup = true;

	/** This method is called from within the constructor to initialize the form. */
	private void init() throws SQLException {
		super.init(model, "Match Group Set", wsSet.getName());
		// match table initialised
		model.setUpTable(jTableMatch);
		// match combo init
		dbModel.addElement("<Select>");

		List<TxGroupSet> dbSets = db.getTxGroupSets(projID, true);
		Collections.sort(dbSets);

		for (TxGroupSet gs : dbSets) {
			dbModel.addElement(gs);
		}
		// An existing link wins; otherwise a database set with the same name in this project is
		// linked automatically and selected.
		if (wsSet.getLink() != null) {
			dbModel.setSelectedItem(wsSet.getLink());
		} else {
			TxGroupSet match = db.getTxGroupSet(wsSet.getName(), projID);
			if (match != null) {
				wsSet.setLink(match);
				dbModel.setSelectedItem(match);
			}
		}
		initData();
		// sidebar buttons
		JButton jButtonExclude = new JButton("Exclude");
		jButtonExclude.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonExcludeActionPerformed(e);
			}
		});
		addSidebarButton(jButtonExclude);
		JButton jButtonMatchGroup = new JButton("Match Group");
		jButtonMatchGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonMatchGroupActionPerformed();
			}
		});
		addSidebarButton(jButtonMatchGroup);
		JButton jButtonSave = new JButton("Save");
		jButtonSave.setToolTipText("Save all new groups to database set");
		jButtonSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveGroups();
			}

		});
		addSidebarButton(jButtonSave);
		jTableMatch.getTableHeader().setReorderingAllowed(false);
		// Cleared last so combo events fired during setup are ignored by
		// comboModelActionPerformed.
		inStartup = false;
	}

	/**
	 * presents the data in the table
	 */
	private void initData() {
		if (wsSet == null) {
			return;
		}
		try {
			model.data = new MatchData();
			// Pairs workspace groups with the linked set's groups, or with nothing when no set is
			// linked.
			model.data.init(wsSet.getGroups(), wsSet.getLink() != null ? wsSet.getLink()
					.getGroups() : null);
			// set the status of the workspace groups
			for (int i = 0; i < model.data.size(); i++) {
				MatchData.MatchPair pair = model.data.get(i);
				// Rows that hold only a database group have no workspace group to update.
				TxGroup ws = (TxGroup) pair.getWs();
				if (ws != null) {
					ws.updateStatus();
				}
			}
			model.fireTableDataChanged();
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
		} catch (SBException sbe) {
			StackError.showStackError("Error", sbe);
		} catch (RuntimeException re) {
			StackError.showStackError("", re);
		}
	}

	/**
	 * @return the link tag in the help restricted to the the page name not a
	 *         full URL
	 */
	String getHelpPage() {
		return "dialogmatchset.html";
	}

	/**
	 * Called when the database set selection changes; ignored while the dialog
	 * is being set up.
	 */
	void comboModelActionPerformed() {
		// Setting the selected item while the combo is filled in init() would otherwise relink the
		// workspace set and rebuild the data before setup finishes.
		if (inStartup) {
			return;
		}
		TxGroupSet selected = dbModel.getSelectedItem() instanceof TxGroupSet ?
				(TxGroupSet) dbModel.getSelectedItem() : null;
		// check if dbSet is have actually changed
		if (wsSet.getLink() != selected) {
			wsSet.setLink(selected);
		}
		initData();

	}

	/**
	 * Displays DialogMatchTxGroup
	 */
	private void jButtonMatchGroupActionPerformed() {
		if (jTableMatch.getSelectedRowCount() != 1) {
			JOptionPane.showMessageDialog(this, "Select one row of the table to match", getTitle(),
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		final MatchData.MatchPair pair = model.data.get(jTableMatch.getSelectedRow());
		if (pair.getWs() == null) {
			JOptionPane.showMessageDialog(this, "Select a workspace group", getTitle(),
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			// check all taxa matched
			final TxGroup wsGroup = (TxGroup) pair.getWs();
			// The group dialog opens only once every taxon in the workspace group is linked to a
			// database taxon; the first unlinked one stops it with a warning.
			for (Taxon taxon : ws.getTxGroupTaxa(wsGroup)) {
				if (taxon.getLink() == null) {
					JOptionPane.showMessageDialog(this,
							"You must match all workspace taxa from this group first.", getTitle(),
							JOptionPane.WARNING_MESSAGE);
					return;
				}
			}
			DialogMatchTxGroup dialog = new DialogMatchTxGroup(this, true, wsGroup, db, projID,
					false);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			// The table is rebuilt after the dialog closes whatever the user chose there.
			if (wsGroup != null) {
				initData();
			}
			model.fireTableDataChanged();
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
		} catch (SBException sbe) {
			StackError.showStackError("Error", sbe);
		} catch (RuntimeException re) {
			StackError.showStackError("", re);
		}
	}

	/**
	 * adds all the linked db groups of the ws groups to a set and then Displays
	 * DialogSet
	 */
	void add() {
		// check groups linked
		try {
			List<TxGroup> dbGroups = new ArrayList<TxGroup>();
			for (TxGroup group : wsSet.getGroups()) {
				// Stops at the first unlinked group, so the set dialog is only shown when every
				// workspace group maps to a database group.
				if (group.getLink() == null) {
					JOptionPane.showMessageDialog(this,
							"All groups must be matched! Use 'Save' to add new groups", getTitle(),
							JOptionPane.WARNING_MESSAGE);
					return;
				} else {
					dbGroups.add(group.getLink());
				}
			}
			// all groups exist in db then display dialog with entire content
			// created from ws Groups
			DialogSet dialog = new DialogSet(this, true, db, wsSet.getName(), wsSet.getDescr(),
					projID, wsSet.isOrdered(), dbGroups);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			if (dialog.isOK()) {
				// set returned so add it to the combo and select it
				dbModel.addElement(dialog.set);
				dbModel.setSelectedItem(dialog.set);
			}
		} catch (SQLException | SBException sql) {
			FrameRensaza.showStackError("Error", sql, db);

		}
	}

	/**
	 * Remove the groups of the selected rows from the workspace set
	 */
	private void jButtonExcludeActionPerformed(ActionEvent evt) {
		int[] selected = jTableMatch.getSelectedRows();
		LinkedList<TxGroup> toRemove = new LinkedList<TxGroup>();
		// create a list of the ws groups to remove
		for (int i : selected) {
			TxGroup wsGroup = (TxGroup) model.data.get(i).getWs();
			if (wsGroup != null) {
				toRemove.add(wsGroup);
			}
		}
		try {
			// Groups are gathered first and removed afterwards, because the row indices refer to
			// the current match data.
			for (TxGroup wsGroup : toRemove) {
				wsSet.removeGroup(wsGroup.getID());
			}
			initData();
		} catch (SBException sbe) {
			StackError.showStackError("Error", sbe);
		}
	}

	/**
	 * If row selected open match group dialog
	 */
	void jTableMouseDoubleClick() {
		jButtonMatchGroupActionPerformed();
	}

	/**
	 * In the wizard a database set must be linked. Updates the status of the
	 * workspace set and closes.
	 */
	void OK() {
		// In the wizard a linked database set is required before closing; outside the wizard OK
		// succeeds with no link and only refreshes the workspace set status.
		if (inWizard && wsSet.getLink() == null) {
			JOptionPane.showMessageDialog(this, "No database set selected/added", getTitle(),
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			wsSet.updateStatus();
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error updating status", sql, db);
		}
		setOK();
	}

	/**
	 * When the close is hit update the status.
	 */
	@Override
	void closeWindow() {
		// this is required to be run when the close is hit so the final valule of
		// matched, not matched etc can be registered.
		try {
			wsSet.updateStatus();
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error updating status", sql, db);
		}
		super.closeWindow();
	}

	void saveGroups() {
		if (wsSet.getLink() == null) {
			JOptionPane.showMessageDialog(this, "No database set selected/added", getTitle(),
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			for (TxGroup group : wsSet.getGroups()) {
				if (group.getLink() == null) {
					// check all the taxa are matched in this group are matched.
					for (Taxon taxon : ws.getTxGroupTaxa(group)) {
						if (taxon.getLink() == null) {
							JOptionPane.showMessageDialog(this,
									"Groups cannot be saved because there " + "are unmatched taxa.",
									getTitle(), JOptionPane.WARNING_MESSAGE);
							return;
						}
					}
				}
			}
			// Runs only after every unlinked group has passed the taxa check above, so each
			// unlinked group here is added to the database as a new group and linked to it; the
			// copy is committed at once, as the group dialog's add does.
			for (TxGroup group : wsSet.getGroups()) {
				if (group.getLink() == null) {
					db.copyToDatabase(ws, group, projID);
					db.commit();
				}
			}
			// Adds each workspace group's linked database group to the linked set's own group
			// list, skipping ones already present so none is listed twice, then writes the whole
			// list back with the set's existing name, project, order flag and description.
			List<TxGroup> dbGroups = wsSet.getLink().getGroups();
			for (TxGroup group : wsSet.getGroups()) {
				if (!dbGroups.contains(group.getLink())) {
					dbGroups.add(group.getLink());
				}
			}
			wsSet.getLink().update(wsSet.getLink().getName(), wsSet.getLink().getProjID(), dbGroups,
					wsSet.getLink().isOrdered(), wsSet.getLink().getDescr());
			db.commit();
			wsSet.updateStatus();
		} catch (SBPermissionException pe) {
			JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(),
					JOptionPane.WARNING_MESSAGE);
		} catch (SQLException | SBException e) {
			// A permission failure only shows a warning, while any other failure (SQL, or a new
			// group's name already in use) rolls back the database before reporting.
			db.doRollback();
			FrameRensaza.showStackError("Error", e, db);
		}
	}

	private void saveImages() throws SQLException, SBException, IOException,
			SBPermissionException {
		boolean askImageSave = false;

		// The user is asked once, at the first taxon with workspace images; a refusal stops the
		// whole save, and a yes covers all later taxa.
		for (Taxon wsTaxon : ws.getTaxa()) {
			if (wsTaxon.getNwsImages() != null) { // ask if images should be saved
				if (!askImageSave) {
					int opt = JOptionPane.showConfirmDialog(this, SAVE_IMAGE_QUESTION, getTitle(),
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (opt != JOptionPane.YES_OPTION) {
						return;
					}
					askImageSave = true;
				}
				Taxon dbTaxon = wsTaxon.getLink();
				for (ImageSet wsImageSet : wsTaxon.getWsImageSets()) {
					// Each workspace image set is copied into the database, stored, then attached
					// to the linked database taxon.
					ImageSet newSet = new ImageSet(db, wsImageSet);
					newSet.store();
					db.addTaxonImageSet(dbTaxon, newSet);
				}
			}
		}
	}

}
