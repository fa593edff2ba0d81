package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import javax.swing.GroupLayout;
import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import ixtenix.core.PanelTemplate;

import rensaza.table.ColumnSortResetHandler;

import model2_1.SBChart;
import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.TxGroup;
import model2_1.TxGroupSet;
import model2_1.api.Discipline;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;
import util.table.ColorRenderer;

/**
 * Panel listing taxon groups in a table.
 */
public class JPanelGroups extends JPanel implements Observer {
	
	/**
	 * Inner class representing a row in the groups panel table.
	 */
	private class PanelGroupsTableRow {

		/** Group at this row */
		private TxGroup group;

		/** Project at this row */
		private String projectName;

		/**
         * Initialise an entry in the table for a discipline's groups.
         * @param group to report
         */
		public PanelGroupsTableRow(TxGroup group, String projectName) {
			super();
			this.group = group;
			this.projectName = projectName;
		}

		public TxGroup getGroup() {
			return group;
		}

		public String getProjectName() {
			return projectName;
		}
	}

	/**
	 * Table model displaying taxon groups.
	 */
	private class PanelGroupsTableModel extends AbstractTableModel {

		List<PanelGroupsTableRow> rows;

		public PanelGroupsTableModel() {
			super();
			rows = new ArrayList<>();
		}

		@Override
		public int getColumnCount() {
			return COL_TITLES.length;
		}

		@Override
		public Object getValueAt(int row, int col){
			//map the row in our table to a row in the result set
			PanelGroupsTableRow r = rows.get(row);
			// ArrayList.get throws for an index out of range instead of returning null, so this
			// check only covers a null element stored in rows.
			if (r==null)
				return null;

			switch(col){
			case COL_NAME:
				return r.getGroup();
			case COL_PROJECT:
				return r.getProjectName();
			case COL_COLOUR:
				return r.getGroup().getColour();
			}
			return null;
		}

		@Override
		public Class getColumnClass(int col){
			switch(col){
			case COL_NAME:
				return TxGroup.class;
			case COL_PROJECT:
				return String.class;
			case COL_COLOUR:
				return Color.class;
			}
			return null;
		}

		@Override
		public int getRowCount(){
			return rows.size();
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex){
			switch(columnIndex){
			case COL_NAME:
			case COL_PROJECT:
				return false;
			case COL_COLOUR:
				return true;
			}
			return false;
		}		

		@Override
		public void setValueAt(Object obj, int row, int col){
			//map the row in our table to a row in the result set
			PanelGroupsTableRow r = rows.get(row);
			if (r==null)
				return;

			switch(col){
			case COL_COLOUR:
				try {
					// Only the colour column is editable, so this branch is the only path that
					// writes. The colour is set on the group before commit; when permission is
					// denied the dialog is shown and nothing is committed.
					r.getGroup().setColour((Color)obj);
					sbdb.commit();
				} catch (SBPermissionException pe){
					JOptionPane.showMessageDialog(parent, pe.getMessage(), "Permission Error", JOptionPane.WARNING_MESSAGE);
				} catch(SQLException sql){
					FrameRensaza.showStackError("SQL Error saving colour", sql, sbdb);
				}
				break;
			}
		}

		/** Set up the title strings of the table header. */
		void setColumnTitles(){				
			TableColumnModel columnModel = jTableGroup.getColumnModel();
			// The shown columns, by their model index: the project column may be hidden.
			for (int i=0;i<columnModel.getColumnCount();i++){
				int col = columnModel.getColumn(i).getModelIndex();
				String suffix = "";
				// The name header gets the lower-case discipline adjective as a suffix when a
				// filter is set, for example "Group (x)" for an adjective of "X"; with no filter
				// the plain title is used.
				if (col == COL_NAME && discFilter != null){
					suffix = " (" + discFilter.getAdj().toLowerCase() + ")";
				}
				columnModel.getColumn(i).setHeaderValue(COL_TITLES[col] + suffix);
			}
		}

		/** 
		 * Set up the table's columns for layout, sizing and rendering.
		 * @param jTableGroup for the table
		 */
		void setupTable(JTable jTableGroup){
			this.setColumnTitles();
			TableColumnModel columnModel = jTableGroup.getColumnModel();
			for (int i=0;i<this.getColumnCount();i++){
				columnModel.getColumn(i).setPreferredWidth(COL_WIDTHS[i]);
			}
			// Max and min are both set to the preferred width, so the colour column stays fixed at
			// 50 pixels while the other columns take up any resizing.
			columnModel.getColumn(COL_COLOUR).setMaxWidth(COL_WIDTHS[COL_COLOUR]);
			columnModel.getColumn(COL_COLOUR).setMinWidth(COL_WIDTHS[COL_COLOUR]);

			SB.setTableHeaderBold(jTableGroup);

			jTableGroup.setDefaultRenderer(Color.class, new ColorRenderer(true));

			jTableGroup.setDefaultRenderer(TxGroup.class, new DefaultTableCellRenderer() {

				@Override
				public Component getTableCellRendererComponent(JTable table, 
						Object value, boolean isSelected, boolean hasFocus, int row, int column) {

					if (value instanceof TxGroup) {
						TxGroup g = (TxGroup)value;										
						try {
							// A positive project id means a project group, anything else a global
							// group; read-only status picks the locked or unlocked icon. If the
							// permission check throws, no icon is shown and the row still renders.
							if (g.getProjID() > 0) {
								setIcon(g.isReadOnly() ? IconFactory.getIconProjectLocked() : IconFactory.getIconProjectUnlocked());
							} else {
								setIcon(g.isReadOnly() ? IconFactory.getIconGlobalLocked() : IconFactory.getIconGlobalUnlocked());
							}
						} catch (SBException sbe){
							sbe.printStackTrace();
							setIcon(null);
						}
					} else {
						setIcon(null);									
					}

					return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				}

			});

		}

		public int getRowIndexOf(TxGroup group){
			for (int i = 0; i < rows.size(); i++){
				PanelGroupsTableRow row = rows.get(i);
				// Objects.equals is used, so a null group matches a row whose group is null, and
				// otherwise TxGroup.equals decides.
				if (Objects.equals(group, row.group))
					return i;
			}
			// Returns -1 when the group is not in the current rows, for example when it was
			// filtered out by discipline or project.
			return -1;
		}
	}

	static class TxGroupComparator implements Comparator<TxGroup> {
		@Override
		public int compare(TxGroup o1, TxGroup o2) {
			// we want global groups first
			if (o1.getProjID() == 0 && o2.getProjID() == 0)
				return o1.compareTo(o2);
			else if (o1.getProjID() == 0)
				return -1;
			else if (o2.getProjID() == 0)
				return 1;
			else 
				return o1.compareTo(o2);
		}		
	}

  private static final String[] COL_TITLES = {
		"Group",
		"Project",
		"Colour"
	};

	private static final int[] COL_WIDTHS = {
		130, //name
		75, //project 
		50  //colour
	};

	private static final int COL_NAME = 0;
	private static final int COL_PROJECT = 1;
	private static final int COL_COLOUR = 2;

	private final SBdb sbdb;
	private final FrameTaxaDB parent;
	private final PanelGroupsTableModel modelGroup = new PanelGroupsTableModel();

	//sort the panelGroup table by Discipline
	private Discipline discFilter;
	private TableColumn projectColumn; // for project col

	/**
     * Creates new form JPanelGroups
	 * @param db database to manage
	 * @throws java.sql.SQLException exception
     */
    public JPanelGroups(FrameTaxaDB parent, SBdb db) throws SQLException {
        initComponents();
		this.parent = parent;
		this.sbdb = db;
		init();
    }
    
	private void init() throws SQLException{
		modelGroup.setupTable(jTableGroup);
		jTableGroup.setRowSorter(new TableRowSorter<>(modelGroup));
		new ColumnSortResetHandler(jTableGroup).attach();

		// Must run after setupTable, because the widths and header titles are applied to all three
		// columns by index before one of them is taken out of the view.
		hideProjectColumn(); // hidden by default
		sbdb.addObserver(this);
		if (!SBRestrictable.canWrite(sbdb)){
			// Delete is disabled when the database cannot be written; the other actions make their
			// own checks.
			jMenuItemGroupDelete.setEnabled(false);
		}
	}

	/** Hide project column */
	public void hideProjectColumn(){
		// The removed TableColumn is kept in projectColumn so showProjectColumn can add the same
		// object back. Calling this twice in a row would look up view column 1, which is then the
		// colour column, and remove that instead.
		projectColumn = jTableGroup.getColumnModel().getColumn(COL_PROJECT);
		jTableGroup.getColumnModel().removeColumn(projectColumn);
	}

	/** Show project column */
	public void showProjectColumn(){
		jTableGroup.getColumnModel().addColumn(projectColumn);
		// removeColumn leaves the view with two columns, so addColumn appends the project column
		// at view index 2; moving it to COL_PROJECT (1) puts it back between name and colour.
		// Calling this without a prior hide adds the same column a second time.
		jTableGroup.moveColumn(jTableGroup.getColumnCount()-1, COL_PROJECT);
	}

	/**
	 * Load taxon group records and populate the table.
	 * Can be called when the disc used for filtering has been changed, or one
	 * of the project dropdowns has changed.
	 */
	void loadGroups() throws SQLException {

		//set filtering options first
		List<TxGroup> groups = new ArrayList<>();

		// first load all the groups
		if (parent.showAllProjects()){
			groups.addAll(sbdb.getTxGroups());
		} else {
			groups.addAll(sbdb.getTxGroups(parent.getProjID(), parent.showGlobal()));
		}

		//only get groups related to the specified discipline				
		if (discFilter != null){		
			//create a list of components qualifying for our selected discipline
			ListIterator<TxGroup> it = groups.listIterator();
			while (it.hasNext()){
				TxGroup group = it.next();
				// Disciplines are compared by identity, so groups are kept only when getDiscipline
				// returns the same instance as discFilter.
				if (group.getDiscipline(sbdb) != discFilter)
					it.remove();
			}
		}

		// Global groups (project id 0) sort before project groups; within each of those two sets
		// the TxGroup natural order applies.
		Collections.sort(groups, new TxGroupComparator());

		// Rows are rebuilt from scratch on every load, so any selection tied to old row indexes is
		// no longer valid until fireTableDataChanged.
		modelGroup.rows.clear();

		for (TxGroup g : groups){
			// calculate here to avoid in renderer
			int projectId = g.getProjID();
			String projectName = "Global";
			// Project names are looked up once here, not in the renderer, so painting never
			// queries the database; a project id of 0 or below is shown as "Global".
			if (projectId > 0) { // not global
				projectName = sbdb.getProject(g.getProjID()).getName();
			}
			
			modelGroup.rows.add(new PanelGroupsTableRow(g, projectName));
		}

		//repaint
		modelGroup.fireTableDataChanged();
	}

	/**
	 * Handle change signalled by observable.		  
	 */
	@Override
	public void update(Observable obs, Object obj){

		//check it's an object we're interested in handling
		if (!(obs == sbdb && obj instanceof TxGroup))
			return;

		TxGroup group = (TxGroup)obj;

		//abort if this group's project is not currently visible
		if (!parent.isProjectCurrentlyVisible(group.getProjID()))
			return;

		//current groups, and the current discipline filter, may have changed						
		try {
			loadGroups();

			int index = -1;
			if (obj instanceof TxGroup)
				index = modelGroup.getRowIndexOf((TxGroup)obj);

			if (index >= 0){
				// getRowIndexOf returns a model index, and setRowSelectionInterval takes a view
				// index, so the conversion is needed whenever the sorter has reordered rows.
				index = jTableGroup.convertRowIndexToView(index);
				jTableGroup.setRowSelectionInterval(index, index);
			}

			modelGroup.fireTableDataChanged();

		} catch (SQLException sql){
			FrameRensaza.showStackError("SQL Error loading groups", sql, sbdb);
		}
	}

	/** Get the current view row of a specified object 
	 * (only taxon groups are found) */
	private int getRowOf(Object o){
		int modelIndex = -1;
		if (o instanceof TxGroup)
			modelIndex = modelGroup.getRowIndexOf((TxGroup)o);

		if ( modelIndex >= 0)
			return jTableGroup.convertRowIndexToView(modelIndex);

		return -1;
	}

	/** 
	 * @return the taxon group currently selected in the table
	 */
	TxGroup getSelectedGroup(){
		if (jTableGroup.getSelectedRowCount()!=1)
			return null;
		// The selected row is a view index; with the row sorter attached it has to be converted to
		// a model index before indexing rows, or a sorted table returns the wrong group.
		return modelGroup.rows.get(jTableGroup.convertRowIndexToModel(jTableGroup.getSelectedRow())).getGroup();
	}

	/** Edit the colour of a group.
	 * 
	 */
	void editGroupColour(){
		
		if (jTableGroup.getSelectedRowCount()!=1){
			JOptionPane.showMessageDialog(this,"Select one group to edit", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}

		TxGroup group = getSelectedGroup();

		try {
			//show color dialogue
			Color colour = JColorChooser.showDialog(this, "Select Group Colour", group.getColour());

			if ( (colour != null) && (!colour.equals(group.getColour())) ){
				group.setColour(colour);
				sbdb.commit();
				// With one row selected, the selected view row is passed as a model row;
				// fireTableDataChanged follows anyway, and selectGroup restores the selection that
				// the full refresh clears.
				modelGroup.fireTableRowsUpdated(jTableGroup.getSelectedRow(), jTableGroup.getSelectedRow());
				modelGroup.fireTableDataChanged();
				selectGroup(group);
			}								

		} catch (SQLException | SBPermissionException sql){
			FrameRensaza.showStackError("SQL Error saving group colour", sql, sbdb);
			return;
		}
	}

	/**
	 * For the selected group, find all in charts that belong to current database
	 * and have panels with this group.
	 */
	void showLegacyCharts(){
		if (jTableGroup.getSelectedRowCount()!=1){
			JOptionPane.showMessageDialog(this, "Select one group", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}

		TxGroup group = getSelectedGroup();

		List<SBChart> groupCharts = new LinkedList<>();

		try {
			parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			List<SBChart> charts = new LinkedList<>();

			// "%" is passed as the pattern that loads every chart in this database, and every
			// chart's data is then loaded, so the time grows with the number of charts; the wait
			// cursor covers this.
			SBChart.load(sbdb, charts, "%"); //all charts in this database

			//load chart data, and get charts which include this group
			for (SBChart chart : charts){
				chart.loadData();
				if (chart.hasGroup(group.getID()))
					groupCharts.add(chart);
			}

		} catch (SQLException sql){
			FrameRensaza.showStackError("SQL Error", sql, sbdb);

		} catch (SBException sbe){
			StackError.showStackError("Error", sbe);

		} finally {
			// Cursors are reset in finally, so an exception during loading still leaves the normal
			// cursor.
			this.setCursor(Cursor.getDefaultCursor());
			parent.setCursor(Cursor.getDefaultCursor());
		}

		// If loading failed partway through, only the charts found before the failure are listed.
		if (!groupCharts.isEmpty()){
			//show DialogList box with charts containing this group
			DialogList dialog = new DialogList(parent, true, "Charts containing group: " + group.toString(), sbdb, groupCharts, false, false);
			dialog.setVisible(true);
			return;
		} else {
			JOptionPane.showMessageDialog(parent, "Group does not appear in any charts.", group.getName(),  JOptionPane.INFORMATION_MESSAGE);
		}						
	}

	/**
	 * Attempt to delete the selected group. User is warned if it belongs to
	 * sets or charts.
	 */
	void deleteGroup(){
		if (jTableGroup.getSelectedRowCount()!=1){
			JOptionPane.showMessageDialog(this, "Select one group to delete", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		TxGroup group = getSelectedGroup();

		try {
			// Deletion is refused before any other check when the user cannot write the group.
			if (!group.canWrite(sbdb, null)){
				JOptionPane.showMessageDialog(this, group.getDeniedReason(sbdb, "group", false),
						parent.getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}

			//cannot be deleted if the group belongs to any sets
			List<String> sets = group.getSets();
			// A group still in any set cannot be deleted; the set names are listed so the user can
			// remove it from them first.
			if (!sets.isEmpty()){				
				JOptionPane.showMessageDialog(this,"Group belongs to sets - remove group from the following set(s) first. "
						,parent.getTitle(),JOptionPane.ERROR_MESSAGE);

				DialogList dialog = new DialogList((Frame)null,true,group.toString(),sbdb,sets,false,false);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
				return;
			}

			// cannot be deleted if used in charts in this database
			if (!parent.parent.getChartManager().checkDeleteTxGroup(group.getID())){
				JOptionPane.showMessageDialog(this, "Group is used in charts and cannot be deleted.", "Delete Group", JOptionPane.WARNING_MESSAGE);
				return;
			}

			if (JOptionPane.showConfirmDialog(this, "Really delete group: " + group.getName() + "?",
					parent.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
				return;

			int opt = JOptionPane.showConfirmDialog(this, "Check legacy charts for this group?",
					parent.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

			// Cancel or closing the dialog abandons the delete; No skips the legacy chart scan and
			// goes straight to deleting.
			if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION)
				return;

			if (opt == JOptionPane.YES_OPTION){

				//find charts using this group and show for user confirmation								
				this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				List<SBChart> groupCharts = new LinkedList<>();
				List<SBChart> charts = new LinkedList<>();

				SBChart.load(sbdb, charts, "%"); //all charts in this database

				//load chart data, and get charts which include this taxon group
				for (SBChart chart : charts){
					chart.loadData();
					if (chart.hasGroup(group.getID()))
						groupCharts.add(chart);
				}

				// Finding any legacy chart that uses the group ends the delete after listing them;
				// deletion only goes ahead when none are found and the user confirms.
				if (!groupCharts.isEmpty()){
					//show DialogList box with charts containing this group
					DialogList dialog = new DialogList((Frame)null, true, "Charts containing group: " + group.toString(), sbdb, groupCharts, false, false);
					dialog.setLocationRelativeTo(this);
					dialog.setVisible(true);
					return;

				} else if (JOptionPane.showConfirmDialog(this, "Group not linked to charts.\nContinue to delete?",
						parent.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
					return;
			}

			sbdb.deleteTxGroup(group);
			sbdb.commit();
			// The selection is cleared because the deleted group's row no longer refers to a
			// stored group.
			jTableGroup.clearSelection();
			jTableGroup.repaint();

			//remove any internal frame for the deleted group
			parent.removeInternalFrameGroup(group);

		} catch (SQLException | SBPermissionException | SBException sbe){
			// Any database, permission or model failure during the delete is rolled back, so a
			// failed deleteTxGroup does not leave uncommitted changes.
			sbdb.doRollback();
			FrameRensaza.showStackError("SQL Error", sbe, sbdb);

		} catch (RuntimeException re){
			StackError.showStackError("", re);

		} finally {
			this.setCursor(Cursor.getDefaultCursor());
		}
	}	

	/**
	 * Edit permissions for the selected group
	 */
	void permissions(){
		if (jTableGroup.getSelectedRowCount()!=1){
			JOptionPane.showMessageDialog(this, "Select one group", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		TxGroup group = getSelectedGroup();
		try {
			DialogPermissions dialog = new DialogPermissions(parent, true, sbdb, group, null);
			dialog.setLocationRelativeTo(parent);
			dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
			dialog.setVisible(true);			
		} catch (SQLException | SBException sql){
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}
	}

	/**
	 * Add a new taxon group
	 * @throws java.sql.SQLException exception
	 * @throws util.SBException exception
	 * @throws util.SBPermissionException exception
	 */
	void addGroup() throws SQLException, SBException, SBPermissionException {		
		//open dialog
		DialogTxGroup dialog;
		try {
			dialog = new DialogTxGroup(parent, true, null, sbdb, parent.getProjID() > 0 ? sbdb.getProject(parent.getProjID()) : null);
		} catch (SQLException sql){
			FrameRensaza.showStackError("Error opening dialog", sql,sbdb);
			return;
		}
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);

		if (!dialog.isOK())
			return;

		//check group name is currently allowed
		String reason;
		// A non-null reason means the name is refused, and the reason text is shown as given.
		if ((reason = sbdb.isTxGroupNameAllowed(dialog.name, dialog.projID)) != null){
			JOptionPane.showMessageDialog(this, reason, parent.getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		// Switches the visible project first so the new group can show up in the table after
		// commit; if it still cannot be selected, its frame is opened instead.
		if (!parent.isProjectCurrentlyVisible(dialog.projID))
			parent.setProject(dialog.projID); // set so new group will show in table

		// The new group is committed only after its colour is set, so it is stored with the colour
		// chosen in the dialog.
		TxGroup group = sbdb.addTxGroup(dialog.name, null, 0, dialog.projID);
		group.setColour(dialog.colour);
		sbdb.commit();

		//open the group window if the group is not in the table
		if ( !selectGroup(group) )
			openGroup(group);					
	}

	/**
	 * Set the selected row of the table containing a taxon group
	 * @param group to select
	 * @return true if the group was found in a row of the table
	 */
	private boolean selectGroup(TxGroup group){
		int index = getRowOf(group);
		if (index < 0) return false;

		jTableGroup.setRowSelectionInterval(index,index);
		jTableGroup.scrollRectToVisible(jTableGroup.getCellRect(index, 0, true));
		jTableGroup.repaint();
		return true;
	}

	/**
	 *  Open the internal frame for the selected group
	 */
	void editGroup() {

		if (jTableGroup.getSelectedRowCount()!=1){
			JOptionPane.showMessageDialog(this,"Select one group to edit",parent.getTitle(),JOptionPane.WARNING_MESSAGE);
			return;
		}

		TxGroup group = getSelectedGroup();
		openGroup(group);
	}

	/**
	 * Open an internal frame for a group
	 * @param group to show
	 */
	private void openGroup(TxGroup group){
		//open the group window if it doesn't exist already
		try {
			InternalFrameGroup frame;
			if ( (frame = parent.getGroupFrame(group)) != null){
				frame.setVisible(true);
				// An existing frame for the group is reused and moved to 50,50 rather than a
				// second one being created.
				frame.setLocation(50, 50);
				return;
			}

			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			parent.createInternalFrameGroup(group);

		} catch (RuntimeException re){
			StackError.showStackError("", re);

		} finally {
			this.setCursor(Cursor.getDefaultCursor());
		}
	}	

	/**
	 * Edit the group name
	 */
	void editGroupHeader(){
		if (jTableGroup.getSelectedRowCount()!=1){
			JOptionPane.showMessageDialog(this,"Select one group to edit",parent.getTitle(),JOptionPane.WARNING_MESSAGE);
			return;
		}

		TxGroup group = getSelectedGroup();

		try {
			//open dialog with group name
			DialogTxGroup dialog = new DialogTxGroup(parent, true, group, sbdb, group.getProjID() > 0 ? sbdb.getProject(group.getProjID()) : null);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);

			if (!dialog.isOK()) return;

			String reason = "A group with that name already exists";
			// The name check is skipped when only the letter case changes, so a group can be
			// renamed to a different case of its own name. The default reason text is never shown,
			// because reason is always reassigned before the message appears.
			if ( !dialog.name.equalsIgnoreCase(group.getName()) && (reason = sbdb.isTxGroupNameAllowed(dialog.name, dialog.projID)) != null) {
				JOptionPane.showMessageDialog(this, reason, "Edit group", JOptionPane.WARNING_MESSAGE);
				return;
			}			

			//is it ok for the group to change projects?
			boolean projChange = dialog.projID != group.getProjID();

			// Moving a group to a project is blocked if it belongs to another project's group
			// sets, because a group and its local sets must share one project. Moving a group to
			// global (id 0) skips these checks.
			if (projChange && dialog.projID > 0){ //moving to a local project from either global or other local project
				//can't move project if group belongs to local project group sets
				//because they must belong to the same project
				List<TxGroupSet> memberSets = new ArrayList<>();
				for (TxGroupSet set : sbdb.getTxGroupSets(group)){
					if (set.getProjID() > 0 && set.getProjID() != dialog.projID){						
						memberSets.add(set);
					}
				}
				if (!memberSets.isEmpty()){
					String msg = "You cannot change the project because this group belongs to project "
							+ "group set" + (memberSets.size() > 1 ? "s:" : ":");
					for (TxGroupSet set : memberSets){
						msg += "\n" + set.getName();
					}
					JOptionPane.showMessageDialog(this, msg, "Edit group", JOptionPane.WARNING_MESSAGE);
					return;
				}
				//or if it's used in charts
				if (!parent.parent.getChartManager().checkTxGroupProjChange(group.getID(), dialog.projID)){
					JOptionPane.showMessageDialog(this,
							"You cannot change the project because this group is used in project charts", "Edit group", JOptionPane.WARNING_MESSAGE);
					return;
				}
			}

			//update the values...
			group.updateDetails(dialog.name, dialog.colour, dialog.projID, dialog.descr);
			sbdb.commit();
						
			// need to set project filter to ensure group gets removed from table after
			// project change
			if (projChange && !parent.isProjectCurrentlyVisible(group.getProjID()))
				parent.setProject(group.getProjID());
			else if (projChange)
				loadGroups();

			modelGroup.fireTableDataChanged();
			selectGroup(group);

		} catch (SBPermissionException | SBException | SQLException sql){
			FrameRensaza.showStackError("SQL Error updating group name", sql, sbdb);
		
		} catch (RuntimeException re){
			StackError.showStackError("", re);
		}
	}

	/**
	 * Set the selected group for the group panel. May be called even when the
	 * table is not visible, so must check if the group exists in the table.
	 * @param group the group to select
	 */
	void setSelectedGroup(TxGroup group){				
		// Returns early when the group is already the single selected one; getSelectedGroup gives
		// null for no or multiple selections, so passing null returns without changing anything in
		// that case.
		if (this.getSelectedGroup() == group)
			return;			
		//find the group in the groups grid and select it
		for (int row = 0; row < modelGroup.getRowCount(); row++){							
			// getValueAt on the JTable takes view coordinates, so row is used as a view index and
			// COL_NAME as a view column; both stay consistent only while the name column is first
			// in the view. Groups are matched by identity, not equals.
			if (jTableGroup.getValueAt(row, COL_NAME) == group)
				jTableGroup.setRowSelectionInterval(row, row);
		}								
	}

	/** 
	 * Show which chart panels use this taxon group.
	 */
	void showChartUsages(){
		if (jTableGroup.getSelectedRowCount()!=1){
			JOptionPane.showMessageDialog(this, "Select one group", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		TxGroup group = getSelectedGroup();

		try {
			List<PanelTemplate> panels = parent.parent.getChartManager().getTxGroupPanels(group.getID());

			if (panels.isEmpty()) {
				JOptionPane.showMessageDialog(parent, "This group is not used in any chart panels.", "Group Usage", JOptionPane.WARNING_MESSAGE);
				return;
			}

			TableModelPanelTemplates model = new TableModelPanelTemplates(sbdb, parent.parent.getChartManager());
			model.setTemplates(panels);
			
			DialogTable dialog = new DialogTable(parent, true, model, "Chart Panels Using Group : " + group.getName(), false);
			model.setupTable(dialog.getTable());
			dialog.setLocationRelativeTo(parent);
			dialog.setVisible(true);
			
		} catch (SQLException sql){
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
			
		} catch (SBException sbe){
			StackError.showStackError("Error", sbe);
			
		} catch (RuntimeException re){
			StackError.showStackError("", re);
		}
	}	

	/**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPopupMenuGroups = new JPopupMenu();
        jMenuItemGroupEdit = new JMenuItem();
        jMenuItemColour = new JMenuItem();
        jSeparator1 = new JPopupMenu.Separator();
        jMenuItemGroupDelete = new JMenuItem();
        jMenuItemGroupPermissions = new JMenuItem();
        jSeparator2 = new JPopupMenu.Separator();
        jMenuItemGroupUsages = new JMenuItem();
        jMenuItemShowCharts = new JMenuItem();
        jScrollPane1 = new JScrollPane();
        jTableGroup = new JTable();

        jMenuItemGroupEdit.setText("Edit details...");
        jMenuItemGroupEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemGroupEditActionPerformed(evt);
            }
        });
        jPopupMenuGroups.add(jMenuItemGroupEdit);

        jMenuItemColour.setText("Edit group colour");
        jMenuItemColour.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemColourActionPerformed(evt);
            }
        });
        jPopupMenuGroups.add(jMenuItemColour);
        jPopupMenuGroups.add(jSeparator1);

        jMenuItemGroupDelete.setText("Delete");
        jMenuItemGroupDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemGroupDeleteActionPerformed(evt);
            }
        });
        jPopupMenuGroups.add(jMenuItemGroupDelete);

        jMenuItemGroupPermissions.setText("Permissions...");
        jMenuItemGroupPermissions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemGroupPermissionsActionPerformed(evt);
            }
        });
        jPopupMenuGroups.add(jMenuItemGroupPermissions);
        jPopupMenuGroups.add(jSeparator2);

        jMenuItemGroupUsages.setText("Show chart panels...");
        jMenuItemGroupUsages.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemGroupUsagesActionPerformed(evt);
            }
        });
        jPopupMenuGroups.add(jMenuItemGroupUsages);

        jMenuItemShowCharts.setText("Show legacy charts...");
        jMenuItemShowCharts.setToolTipText("Show which charts include a reference to selected group");
        jMenuItemShowCharts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemShowChartsActionPerformed(evt);
            }
        });
        jPopupMenuGroups.add(jMenuItemShowCharts);

        setMaximumSize(new Dimension(600, 32767));
        setMinimumSize(new Dimension(0, 200));
        setPreferredSize(new Dimension(100, 436));

        jScrollPane1.setPreferredSize(new Dimension(100, 402));

        jTableGroup.setModel(modelGroup);
        jTableGroup.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jTableGroup.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                jTableGroupMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                jTableGroupMouseReleased(evt);
            }
            public void mouseClicked(MouseEvent evt) {
                jTableGroupMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTableGroup);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 80, 32767)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 425, 32767)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    private void jTableGroupMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jTableGroupMouseClicked
		// Any click count above one, such as a double click, opens the group's frame.
		if (evt.getClickCount()>1)
            editGroup();
    }//GEN-LAST:event_jTableGroupMouseClicked

    private void jMenuItemGroupEditActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemGroupEditActionPerformed
		editGroupHeader();
    }//GEN-LAST:event_jMenuItemGroupEditActionPerformed

    private void jTableGroupMouseReleased(MouseEvent evt) {//GEN-FIRST:event_jTableGroupMouseReleased
        evaluatePopup(evt);
    }//GEN-LAST:event_jTableGroupMouseReleased

    private void jTableGroupMousePressed(MouseEvent evt) {//GEN-FIRST:event_jTableGroupMousePressed
        evaluatePopup(evt);
    }//GEN-LAST:event_jTableGroupMousePressed

	private void evaluatePopup(MouseEvent evt){
		if (evt.isPopupTrigger()){
            //show the popup menu for the table
            int rowNumber = jTableGroup.rowAtPoint(evt.getPoint());
            // Right-clicking selects the row under the pointer first, so the menu actions work on
            // that row. rowAtPoint gives -1 below the last row; setSelectionInterval(-1, -1) then
            // clears the selection, so the menu actions report that no group is selected.
            jTableGroup.getSelectionModel().setSelectionInterval(rowNumber,rowNumber);
            Point mousePoint = evt.getPoint();
            jPopupMenuGroups.show(evt.getComponent(), (int)mousePoint.getX(), (int)mousePoint.getY());
        }
	}

    private void jMenuItemColourActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemColourActionPerformed
		editGroupColour();
    }//GEN-LAST:event_jMenuItemColourActionPerformed

    private void jMenuItemGroupDeleteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemGroupDeleteActionPerformed
		deleteGroup();
    }//GEN-LAST:event_jMenuItemGroupDeleteActionPerformed

    private void jMenuItemGroupPermissionsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemGroupPermissionsActionPerformed
		permissions();
    }//GEN-LAST:event_jMenuItemGroupPermissionsActionPerformed

    private void jMenuItemGroupUsagesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemGroupUsagesActionPerformed
		showChartUsages();
    }//GEN-LAST:event_jMenuItemGroupUsagesActionPerformed

    private void jMenuItemShowChartsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemShowChartsActionPerformed
		showLegacyCharts();
    }//GEN-LAST:event_jMenuItemShowChartsActionPerformed

	/**
	 * Change the discipline for filtering displayed components and update the table
	 * @param discFilter the discipline on which to filter (the discipline adjective is used)
	 * @throws SQLException
	 */
	public void setDiscFilter(Discipline discFilter) throws SQLException {

		//don't set if nothing has changed
		if (discFilter != this.discFilter){
			this.discFilter = discFilter;
			this.loadGroups();
			// Titles are set after loading, because a failed load throws before this line and
			// leaves the header unchanged.
			modelGroup.setColumnTitles();
		}
	}

        
       // Variables declaration - do not modify//GEN-BEGIN:variables
    private JMenuItem jMenuItemColour;
    private JMenuItem jMenuItemGroupDelete;
    private JMenuItem jMenuItemGroupEdit;
    private JMenuItem jMenuItemGroupPermissions;
    private JMenuItem jMenuItemGroupUsages;
    private JMenuItem jMenuItemShowCharts;
    private JPopupMenu jPopupMenuGroups;
    private JScrollPane jScrollPane1;
    private JPopupMenu.Separator jSeparator1;
    private JPopupMenu.Separator jSeparator2;
    private JTable jTableGroup;
    // End of variables declaration//GEN-END:variables
}
