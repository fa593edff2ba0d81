/*
 * Provides a Swing dialog that searches, lists, opens and deletes stored chart and block templates
 * through a ChartManager and an SBdb connection. The constructors fix an optional block-type
 * restriction, a three-state charts flag and an optional well, then build the components and fill
 * the type and project combos. A search reads the criteria from the search panel, runs block
 * and/or chart queries, sorts the results and hands them to the inner table model. Open copies the
 * chosen rows into the public selection list and disposes the dialog, so a caller reads that list
 * after a modal dialog returns. Static fields carry the last type, project and advanced-panel
 * state between instances, and the last name text is stored in the database under "TEMPLSRCH".
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;

import ixtenix.core.BlockType;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartTemplateBase;

import rensaza.table.ColumnSortResetHandler;
import rensaza.table.DateRenderer;
import rensaza.userconnect.DialogSelectAnalyst;

import model2_1.Lastval;
import model2_1.Project;
import model2_1.SBdb;
import model2_1.Userdef;
import model2_1.Well;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * Dialog to allow user to search for & open/delete chart templates & templates for blocks etc.
 *
 */
public class DialogChartTemplates extends JDialog
{
	/**
	 * Limit passed to SB.lenField from the name field's key handler; the handler beeps when
	 * lenField returns true.
	 */
	private static final int NAMELEN = 150;
	
	/**
	 * Table model over the current result list. It reads the outer sbdb to turn project and user
	 * IDs into display values, and the outer colNames and colWidths arrays to set up headers.
	 */
	private class TableModelBlockTemplates extends AbstractTableModel
	{
		/**
		 * Column indexes into colNames and colWidths, so the order here must match the order of
		 * those two arrays.
		 */
		private static final int COL_DESCR     = 0;
		private static final int COL_TYPE      = 1;
		private static final int COL_PROJECT   = 2;
		private static final int COL_NMBRS     = 3;
		private static final int COL_COMMENTS  = 4;
		private static final int COL_MODIFIED  = 5;
		private static final int COL_MODIFIER  = 6;
		
		/**
		 * Current rows, replaced whole by a search or by the list constructors and shrunk in place
		 * by delete. Null until the first search, which the accessors treat as an empty table.
		 */
		private List<ChartTemplateBase> templs;
		
		@Override
		public int getRowCount()
		{
			// Null gives zero rows, so a table shown before any search is empty rather than
			// failing.
			if (templs == null)
				return 0;
			else
				return templs.size();
		}

		@Override
		public int getColumnCount()
		{
			return colNames.length;
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			// Returns an empty cell when no result list has been set.
			if (templs == null)
				return null;
			
			switch (columnIndex)
			{
			case COL_DESCR:
				return templs.get(rowIndex).getName();
			case COL_TYPE:
				return templs.get(rowIndex).getTypeString();
			case COL_PROJECT:
			{
				// A project ID of 0 or below shows the text "Global"; a positive ID shows whatever
				// sbdb.getProject returns for it. A SQL failure prints the trace and leaves the
				// cell blank rather than stopping the repaint.
				try
				{
					int projID = templs.get(rowIndex).getProjID();
					if (projID <= 0)
					{
						return "Global";
					}
					else
						return sbdb.getProject(projID);
				}
				catch (SQLException e)
				{
					e.printStackTrace();
					return null;
				}
			}
			case COL_NMBRS:
				return templs.get(rowIndex).getnMbrs();
			case COL_COMMENTS:
				return templs.get(rowIndex).getComments();
			case COL_MODIFIED:
				return templs.get(rowIndex).getModified();
			case COL_MODIFIER:
			{
				// Only positive user IDs are looked up; 0 or a negative ID gives a blank cell. Any
				// exception from the lookup or from getAbr also gives a blank cell.
				int userID = templs.get(rowIndex).getModifier();
				if (userID > 0)
				{
					try
					{
						return sbdb.getUser(userID).getAbr();
					}
					catch (Exception e)
					{
						return null;
					}
				}
				else
					return null;
			}
			}
			
			// Reached only for a column index that no case above handles.
			return null;
		}
		
		/**
		 * Applies header names and preferred widths by position, so colNames and colWidths must
		 * each have at least getColumnCount() entries. Called once from init after the table has
		 * been given this model.
		 */
		void setupTable(JTable t)
		{
			for (int i = 0; i < colNames.length; i++)
			{
				t.getColumnModel().getColumn(i).setHeaderValue(colNames[i]);
				t.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
			}
		
			SB.setTableHeaderBold(t);
			
			// Show date in correct format
			t.getColumnModel().getColumn(COL_MODIFIED).setCellRenderer(new DateRenderer());
		}
		
		/**
		 * Reporting Integer and Date lets the TableRowSorter order Members numerically and
		 * Modified chronologically; the other columns fall back to the superclass class and are
		 * sorted as text.
		 */
		@Override
	    public Class<?> getColumnClass(int col)
		{
			switch (col)
			{
			case COL_NMBRS:
				return Integer.class;
			case COL_MODIFIED:
				return Date.class;
			default:
				return super.getColumnClass(col);
			}
		}
	}
	
	/**
	 * Type and project chosen when Open was last pressed. They are static, so every later dialog
	 * in the same JVM starts with them, provided they are still present in the combos.
	 */
	private static Object lastType = null;
	private static Object lastProject = null;
	/**
	 * Sentinel combo entries. Search and Clear compare them by reference, which works because
	 * these same instances are added to the combo models.
	 */
	private static final String CHART_STRING = "Chart";
	private static final String ALL_STRING = "All types";
	private static final String PROJ_ALL = "All";
	private static final String PROJ_GLOBAL = "Global";
	/**
	 * Header text for each column, indexed by the COL_ constants; its length sets the column
	 * count.
	 */
	private static final String[] colNames = { "Name", "Type", "Project", "Members", "Comments", "Modified", "By" };
	/**
	 * Preferred column widths, also indexed by the COL_ constants.
	 */
	private static final int[]	  colWidths = {80,14,20,15,30,20,5 };
	
	
	/**
	 * Type entries: the "Chart" and "All types" strings plus BlockType values, mixed in one model.
	 */
	private final DefaultComboBoxModel typeModel = new DefaultComboBoxModel();
	/**
	 * Project entries: the "All" and "Global" strings plus Project objects.
	 */
	private final DefaultComboBoxModel projectModel = new DefaultComboBoxModel();
	private final TableModelBlockTemplates model = new TableModelBlockTemplates();

	private final ChartManager chartManager;
	private final SBdb sbdb;
	/**
	 * When non-null, block searches always use this type whatever the combo shows, and the type
	 * combo offers only this block type.
	 */
	private final BlockType restrictToBlockType;
	/**
	 * Three-state flag: null leaves "Chart" out of the type combo; non-null offers it, and
	 * Boolean.FALSE also sets the third argument of searchCharts to true.
	 */
	private final Boolean charts;
	private final Well well;
	/**
	 * Static so the advanced panel reopens as it was; updated only after a search saves its
	 * defaults successfully.
	 */
	private static boolean showingMore = false;
	
	/**
	 * Set by the well picker, cleared by the Clear button; its ID is passed only to chart
	 * searches.
	 */
	private Well advSearchWell; // Well (if any) set in advanced search
	/**
	 * Stays null unless Open is pressed with at least one row selected; then it holds the chosen
	 * templates in view order.
	 */
	public List<ChartTemplateBase> selection; // List of selected items to view 
	
	/**
	 * Creates new form DialogChartTemplates showing all templates and charts.
	 */
	public DialogChartTemplates(Frame parent, boolean modal,
								SBdb db, ChartManager chartManager)
	{
		super(parent, modal);
		this.chartManager = chartManager;
		sbdb = db;
		// Unrestricted form: all block types, charts offered, and every project listed.
		restrictToBlockType = null;
		charts = true;
		well = null;
		// initComponents must run first because init reads and configures the components it
		// creates.
		initComponents();
		init();
	}

	/**
	 * Creates new form DialogChartTemplates.
	 * @param db The database connection.
	 * @param chartManager The chart and template manager.
	 * @param restrictBlockType Block type to restrict the dialog
	 * to or {@code null} to show all templates.
	 * @param charts Whether to show charts in list. If {@code null}
	 * charts are not offered at all.
	 * @param well Well whose projects are offered in the project list,
	 * or {@code null} for all projects.
	 */
	public DialogChartTemplates(Frame parent, boolean modal,
								SBdb db, ChartManager chartManager,
								BlockType restrictBlockType, Boolean charts, Well well)
	{
		super(parent, modal);
		this.chartManager = chartManager;
		sbdb = db;
		restrictToBlockType = restrictBlockType;
		this.charts = charts;
		this.well = well;
		initComponents();
		init();
	}
	
	/**
	 * Creates new form DialogChartTemplates.
	 * @param db The database connection.
	 * @param chartManager The chart and template manager.
	 * @param restrictBlockType Block type to restrict the dialog
	 * to or {@code null} to show all templates.
	 * @param charts Whether to show charts in list. If {@code null}
	 * charts are not offered at all.
	 * @param well Well whose projects are offered in the project list,
	 * or {@code null} for all projects.
	 */
	public DialogChartTemplates(Dialog parent, boolean modal,
								SBdb db, ChartManager chartManager,
								BlockType restrictBlockType, Boolean charts, Well well)
	{
		super(parent, modal);
		this.chartManager = chartManager;
		sbdb = db;
		restrictToBlockType = restrictBlockType;
		this.charts = charts;
		this.well = well;
		initComponents();
		init();
	}

	/**
	 * Shows a prepared list of templates instead of a search; the search panel is hidden once
	 * init(templates) runs.
	 */
	public DialogChartTemplates(Frame parent, boolean modal, SBdb db, 
			ChartManager chartManager, List<ChartTemplateBase> templates)
	{
		super(parent, modal);
		this.chartManager = chartManager;
		sbdb = db;
		restrictToBlockType = null;
		charts = true;
		well = null;
		initComponents();
		init();
		// Runs after init so the combos and table are already configured before the list is
		// installed and the search panel is hidden.
		init(templates);
	}
	
	public DialogChartTemplates(Dialog parent, boolean modal, SBdb db, 
			ChartManager chartManager, List<ChartTemplateBase> templates)
	{
		super(parent, modal);
		this.chartManager = chartManager;
		sbdb = db;
		restrictToBlockType = null;
		charts = true;
		well = null;
		initComponents();
		init();
		init(templates);
	}
	
	/**
	 * Shared setup for every constructor: fills the combos, configures the table, sorter and
	 * selection mode, restores the advanced panel, then restores the saved name text.
	 */
	private void init()
	{
		// The panel is still visible at this point in every constructor, because init(templates)
		// hides it only afterwards.
		if (jPanelSearch.isVisible())
		{
			initTypeCombo();
			initProjectCombo();
		}
		model.setupTable(jTableBlocks);
		// The sorter reorders view rows, so any code reading model.templs from a selected row must
		// go through convertRowIndexToModel.
		jTableBlocks.setRowSorter(new TableRowSorter<>(model));
		new ColumnSortResetHandler(jTableBlocks).attach();
		setTitle("Template Manager");
		// Makes Enter in the dialog trigger Open.
		getRootPane().setDefaultButton(jButtonOpen);
		// Scheme blocks, or well blocks without charts, allow only single selection
		if (restrictToBlockType == BlockType.SCHEME
		|| (restrictToBlockType == BlockType.WELL && charts == null))
			jTableBlocks.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		else
			jTableBlocks.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Replaces the selected state given in initComponents with the remembered static state
		// before enableMore shows or hides the advanced panel.
		jToggleButtonAdv.setSelected(showingMore);
		enableMore();
		SB.initSBDateFormatter(jFormattedTextFieldDateTo, null);
		SB.initSBDateFormatter(jFormattedTextFieldDateFrom, null);
		// Syncs the well filters with whichever type the combo ended up selecting.
		enableAdvCharts();
		try
		{
			// Restores the name text from the last successful search; a null or empty stored value
			// leaves the default text in place.
			String defaults = Lastval.getString(sbdb, "TEMPLSRCH");
			if (defaults != null && !defaults.isEmpty())
				jTextFieldName.setText(defaults);
		}
		catch (SQLException sql)
		{
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}
	}
	
	private void init(List<ChartTemplateBase> templates)
	{
		// The caller's list is used directly, so deleting rows removes entries from that same
		// list.
		model.templs = templates;
		model.fireTableDataChanged();
		jPanelSearch.setVisible(false);
	}
	
	/**
	 * Builds the type list. Example: restricted to SCHEME with charts non-null gives "Chart" and
	 * SCHEME, two entries, so "All types" goes in front; with charts null there is one entry and
	 * no "All types" is added.
	 */
	private void initTypeCombo()
	{
		if (charts != null)
			typeModel.addElement(CHART_STRING);
		for (BlockType t : BlockType.values())
		{
			if (restrictToBlockType == null || restrictToBlockType == t)
				typeModel.addElement(t);
		}

		// "All types" is added only when there is more than one choice, so a single-type dialog
		// offers just that type.
		if (typeModel.getSize() > 1)
			typeModel.insertElementAt(ALL_STRING, 0);

		// Restores the type from the last Open. Otherwise the first entry is selected, which is
		// "All types" whenever there is more than one choice.
		if (lastType != null)
			jComboBoxType.setSelectedItem(lastType);
		else
			jComboBoxType.setSelectedIndex(0);
	}

	/**
	 * Builds the project list. It starts with "All" and "Global"; without a well every project is
	 * loaded, and with a well only the well's projects are added and "All" is removed.
	 */
	@SuppressWarnings("unchecked")
	private void initProjectCombo()
	{
		projectModel.addElement(PROJ_ALL);
		projectModel.addElement(PROJ_GLOBAL);
		try
		{
			if (well == null)
				sbdb.loadProjectCombo(projectModel, false);
			else
			{
				// Only add projects which this well belongs to
				for (Integer i : well.getHeader().getProjIDs())
				{
					projectModel.addElement(sbdb.getProject(i));
				}
				// Removing the selected "All" lets DefaultComboBoxModel move the selection to the
				// next entry, "Global", so a well-bound dialog never searches across all projects.
				projectModel.removeElement(PROJ_ALL);
			}
		}
		catch (SQLException sql)
		{
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}
		// The last project is restored only if it is still in the list. For example, "All" is
		// skipped for a well-bound dialog, and so is a project the well does not belong to.
		if (lastProject != null && projectModel.getIndexOf(lastProject) > -1)
			jComboBoxProject.setSelectedItem(lastProject);
	}
	
	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jTableBlocks = new JTable();
        jButtonClose = new JButton();
        jButtonOpen = new JButton();
        jButtonDelete = new JButton();
        jPanelSearch = new JPanel();
        jLabel1 = new JLabel();
        jComboBoxType = new JComboBox<>();
        jTextFieldName = new JTextField();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jComboBoxProject = new JComboBox<>();
        jLabel7 = new JLabel();
        jToggleButtonAdv = new JToggleButton();
        jToggleButtonClear = new JToggleButton();
        jButtonSearch = new JButton();
        jPanelAdvanced = new JPanel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jTextFieldAnalyst = new JTextField();
        jButtonAnalyst = new JButton();
        jLabelWells = new JLabel();
        jTextFieldWells = new JTextField();
        jButtonWells = new JButton();
        jCheckBoxSingleWell = new JCheckBox();
        jCheckBoxMultiWell = new JCheckBox();
        jFormattedTextFieldDateFrom = new JFormattedTextField();
        jFormattedTextFieldDateTo = new JFormattedTextField();
        jButtonClearWell = new JButton();
        // Thin strip with a fixed height of 3 that the layout places between the search panel and
        // the table as spacing.
        filler1 = new Box.Filler(new Dimension(0, 3), new Dimension(0, 3), new Dimension(32767, 3));

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Minimum window size of 490 by 250 pixels, set before pack so resizing cannot go below
        // it.
        setMinimumSize(new Dimension(490, 250));

        jTableBlocks.setModel(model);
        jTableBlocks.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jTableBlocksMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTableBlocks);

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        jButtonOpen.setText("Open...");
        jButtonOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOpenActionPerformed(evt);
            }
        });

        jButtonDelete.setText("Delete selected");
        jButtonDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        jLabel1.setText("Type:");

        jComboBoxType.setModel(typeModel);
        jComboBoxType.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        jComboBoxType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxTypeActionPerformed(evt);
            }
        });

        // Default name text, also restored by Clear.
        jTextFieldName.setText("%");
        jTextFieldName.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jTextFieldNameFocusGained(evt);
            }
        });
        jTextFieldName.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextFieldNameKeyTyped(evt);
            }
        });

        jLabel2.setText("Name:");

        jLabel3.setText("Project:");

        jComboBoxProject.setMaximumRowCount(30);
        jComboBoxProject.setModel(projectModel);
        jComboBoxProject.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

        jLabel7.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel7.setText("Well:");

        // This initial state is replaced in init by the remembered showingMore value.
        jToggleButtonAdv.setSelected(true);
        jToggleButtonAdv.setText("Show more options");
        jToggleButtonAdv.setFocusable(false);
        jToggleButtonAdv.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jToggleButtonAdvActionPerformed(evt);
            }
        });

        jToggleButtonClear.setText("Clear");
        jToggleButtonClear.setToolTipText("Clear search fields");
        jToggleButtonClear.setFocusable(false);
        jToggleButtonClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jToggleButtonClearActionPerformed(evt);
            }
        });

        jButtonSearch.setText("Search");
        jButtonSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSearchActionPerformed(evt);
            }
        });

        jPanelAdvanced.setBorder(BorderFactory.createTitledBorder(null, "Advanced Search", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(51, 102, 204)));

        jLabel4.setText("Created or modified between");

        jLabel5.setText("and");

        jLabel6.setText("by:");

        jButtonAnalyst.setText("...");
        jButtonAnalyst.putClientProperty("JComponent.sizeVariant", "small");
        jButtonAnalyst.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAnalystActionPerformed(evt);
            }
        });

        jLabelWells.setText("Containing well:");

        // Read-only; only the well picker and its Clear button change this text, keeping it in
        // step with advSearchWell.
        jTextFieldWells.setEditable(false);

        jButtonWells.setText("...");
        jButtonWells.putClientProperty("JComponent.sizeVariant", "small");
        jButtonWells.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonWellsActionPerformed(evt);
            }
        });

        // Both well-type boxes start checked, which search treats as no single/multi-well filter.
        jCheckBoxSingleWell.setSelected(true);
        jCheckBoxSingleWell.setText("Single-well");

        jCheckBoxMultiWell.setSelected(true);
        jCheckBoxMultiWell.setText("Multi-well");

        jFormattedTextFieldDateFrom.setFormatterFactory(new DefaultFormatterFactory(new DateFormatter(new SimpleDateFormat("dd-MMM-yy"))));
        jFormattedTextFieldDateFrom.setToolTipText("");
        // Filling in a start date triggers an automatic end date when focus leaves this field.
        jFormattedTextFieldDateFrom.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jFormattedTextFieldDateFromFocusLost(evt);
            }
        });

        jFormattedTextFieldDateTo.setFormatterFactory(new DefaultFormatterFactory(new DateFormatter(new SimpleDateFormat("dd-MMM-yy"))));

        jButtonClearWell.setText("Clear");
        jButtonClearWell.setMargin(new Insets(2, 12, 2, 12));
        jButtonClearWell.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonClearWellActionPerformed(evt);
            }
        });

        GroupLayout jPanelAdvancedLayout = new GroupLayout(jPanelAdvanced);
        jPanelAdvanced.setLayout(jPanelAdvancedLayout);
        jPanelAdvancedLayout.setHorizontalGroup(
            jPanelAdvancedLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelAdvancedLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelAdvancedLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(jPanelAdvancedLayout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jFormattedTextFieldDateFrom, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel5)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jFormattedTextFieldDateTo, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel6))
                    .addGroup(jPanelAdvancedLayout.createSequentialGroup()
                        .addComponent(jLabelWells)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelAdvancedLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanelAdvancedLayout.createSequentialGroup()
                                .addComponent(jCheckBoxSingleWell)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jCheckBoxMultiWell))
                            .addComponent(jTextFieldWells))))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelAdvancedLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelAdvancedLayout.createSequentialGroup()
                        .addComponent(jTextFieldAnalyst, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonAnalyst, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(jPanelAdvancedLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonWells, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonClearWell)))
                .addContainerGap())
        );
        jPanelAdvancedLayout.setVerticalGroup(
            jPanelAdvancedLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelAdvancedLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelAdvancedLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(jLabel5)
                    .addComponent(jFormattedTextFieldDateFrom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jFormattedTextFieldDateTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel6)
                    .addComponent(jTextFieldAnalyst, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonAnalyst))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelAdvancedLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelWells)
                    .addComponent(jTextFieldWells, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonWells)
                    .addComponent(jButtonClearWell))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelAdvancedLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxSingleWell)
                    .addComponent(jCheckBoxMultiWell))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout jPanelSearchLayout = new GroupLayout(jPanelSearch);
        jPanelSearch.setLayout(jPanelSearchLayout);
        jPanelSearchLayout.setHorizontalGroup(
            jPanelSearchLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelSearchLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelSearchLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelSearchLayout.createSequentialGroup()
                        .addGroup(jPanelSearchLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addGroup(GroupLayout.Alignment.LEADING, jPanelSearchLayout.createSequentialGroup()
                                .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jToggleButtonAdv, GroupLayout.DEFAULT_SIZE, 164, Short.MAX_VALUE))
                            .addGroup(GroupLayout.Alignment.LEADING, jPanelSearchLayout.createSequentialGroup()
                                .addGroup(jPanelSearchLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(jLabel2)
                                    .addComponent(jLabel1)
                                    .addComponent(jLabel3))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanelSearchLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jTextFieldName, GroupLayout.Alignment.TRAILING)
                                    .addComponent(jComboBoxType, GroupLayout.Alignment.TRAILING, 0, 163, Short.MAX_VALUE)
                                    .addComponent(jComboBoxProject, GroupLayout.Alignment.TRAILING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                        .addGap(18, 18, 18)
                        .addComponent(jToggleButtonClear)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonSearch))
                    .addComponent(jPanelAdvanced, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelSearchLayout.setVerticalGroup(
            jPanelSearchLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelSearchLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelSearchLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelSearchLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jTextFieldName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelSearchLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxProject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelSearchLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel7)
                    .addComponent(jToggleButtonAdv)
                    .addComponent(jToggleButtonClear)
                    .addComponent(jButtonSearch))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 16, Short.MAX_VALUE)
                .addComponent(jPanelAdvanced, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanelSearch, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(209, 209, 209)
                        .addComponent(filler1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(148, 148, 148))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jButtonDelete)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jButtonOpen)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonClose))
                            .addComponent(jScrollPane1))
                        .addGap(13, 13, 13))))
        );

        // Gives Open and Close the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonClose, jButtonOpen});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jPanelSearch, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(filler1, GroupLayout.PREFERRED_SIZE, 9, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 316, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonClose)
                    .addComponent(jButtonOpen)
                    .addComponent(jButtonDelete))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
		// Closing leaves selection null, which tells the caller nothing was chosen.
		dispose();
    }//GEN-LAST:event_jButtonCloseActionPerformed

    private void jButtonOpenActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOpenActionPerformed
		// With no row selected, a warning is shown and the dialog stays open with selection
		// unchanged.
		if (jTableBlocks.getSelectedRowCount() == 0)
		{
			JOptionPane.showMessageDialog(this, "Select a template", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Each view row is mapped through the sorter to its model index; without this a sorted
		// table would return the wrong templates.
		selection = new LinkedList<>();
		for (int i : jTableBlocks.getSelectedRows())
			selection.add(model.templs.get(jTableBlocks.convertRowIndexToModel(i)));
		// Type and project are remembered only when Open is pressed, never on Close or a plain
		// search.
		lastType = jComboBoxType.getSelectedItem();
		lastProject = jComboBoxProject.getSelectedItem();
		dispose();
    }//GEN-LAST:event_jButtonOpenActionPerformed

    private void jButtonSearchActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSearchActionPerformed
		// An end date without a start date is rejected. The reverse case is handled by the start
		// field's focus handler, which fills in today as the end date.
		if (jFormattedTextFieldDateTo.getValue() != null
			&& jFormattedTextFieldDateFrom.getValue() == null)
		{
			JOptionPane.showMessageDialog(this, "Select a start date or clear the end date",
				getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The analyst text is upper-cased and trimmed before lookup. An unknown abbreviation or a
		// SQL error stops the search before any query runs.
		Userdef user = null;
		if (!jTextFieldAnalyst.getText().isEmpty())
		{
			String text = jTextFieldAnalyst.getText().toUpperCase().trim();
			try
			{
				user = sbdb.getUser(text);
			}
			catch (SQLException sql)
			{
				FrameRensaza.showStackError("SQL Error", sql, sbdb);
				return;
			}
			if (user == null)
			{
				JOptionPane.showMessageDialog(this, "Unrecognised analyst", getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		// null means no filter. Only one box checked gives true (multi) or false (single). Both
		// checked or neither checked both give null, as does a hidden advanced panel.
		Boolean multiWell = null; // Don't bother filtering if both allowed
		if (jToggleButtonAdv.isSelected() && (jCheckBoxMultiWell.isSelected() ^ jCheckBoxSingleWell.isSelected()))
			multiWell = jCheckBoxMultiWell.isSelected();
		try
		{
			Object typeItem = jComboBoxType.getSelectedItem();
			List<ChartTemplateBase> found = new LinkedList<>();
			Object pItem = jComboBoxProject.getSelectedItem();
			// null projID means every project, 0 means global templates only, and a positive value
			// means one project. The reference test on PROJ_GLOBAL matches the exact string added
			// to the combo.
			Integer projID = null;
			if (pItem instanceof Project)
				projID = ((Project) pItem).getID();
			else if (pItem == PROJ_GLOBAL)
				projID = 0;
			// "All types" runs both the block and the chart query and concatenates the results; a
			// BlockType runs only the block query and "Chart" runs only the chart query.
			if (typeItem instanceof BlockType || typeItem == ALL_STRING)
			{
				// The constructor's type restriction overrides the combo. Otherwise "All types"
				// passes null and a chosen BlockType is passed as is. The date range and analyst
				// ID apply to both queries, but the well and multi-well filters apply only to
				// charts.
				found.addAll(chartManager.searchBlocks(restrictToBlockType != null ? restrictToBlockType :
								typeItem == ALL_STRING ? null : (BlockType)typeItem, jTextFieldName.getText(),
								projID, (Date)jFormattedTextFieldDateFrom.getValue(), (Date)jFormattedTextFieldDateTo.getValue(),
								user != null ? user.getUsrID() : null));
			}
			if (typeItem == CHART_STRING || typeItem == ALL_STRING)
			{
				// The third argument is true only when charts is Boolean.FALSE. The well ID comes
				// from the advanced-search pick and is null when none is set.
				found.addAll(chartManager.searchCharts(jTextFieldName.getText(), projID, charts != null && !charts,
								(Date)jFormattedTextFieldDateFrom.getValue(), (Date)jFormattedTextFieldDateTo.getValue(),
								user != null ? user.getUsrID() : null, advSearchWell != null ? advSearchWell.getWellID() : null,
								multiWell));
			}
			// Block and chart results are merged, then put in ChartTemplateBase's natural order
			// before replacing the table contents.
			Collections.sort(found);
			model.templs = found;
			model.fireTableDataChanged();
		}
		catch (RuntimeException e)
		{
			// Runtime and SQL failures are reported and the previous results stay in the table.
			StackError.showStackError("Error from search", e);
		}
		catch (SQLException sql)
		{
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}
		// The name text and panel state are saved even when the search failed; early returns above
		// skip this.
		saveDefaults();
    }//GEN-LAST:event_jButtonSearchActionPerformed

    private void jTextFieldNameKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldNameKeyTyped
		// Runs on every typed key so input beyond the 150 limit is signalled with a beep.
		if (SB.lenField(jTextFieldName, NAMELEN, evt))
			getToolkit().beep();
    }//GEN-LAST:event_jTextFieldNameKeyTyped

    private void jTextFieldNameFocusGained(FocusEvent evt) {//GEN-FIRST:event_jTextFieldNameFocusGained
		// Moves the caret to the start of the name field whenever it gains focus.
		jTextFieldName.setCaretPosition(0);
    }//GEN-LAST:event_jTextFieldNameFocusGained

    private void jButtonDeleteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
		// Silently does nothing with no selection; otherwise asks for confirmation, naming the
		// item's type for one row or giving the count for several.
		int rowCount = jTableBlocks.getSelectedRowCount();
		if (rowCount == 0)
			return;
		String msg = "Really delete ";
		if (rowCount == 1)
			msg += "this " + model.templs.get(jTableBlocks.convertRowIndexToModel(jTableBlocks.getSelectedRow()))
								.getTypeDescr() + "?";
		else
			msg += "these " + rowCount + " charts/templates?";
		int opt = JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION);
		if (opt != JOptionPane.YES_OPTION)
			return;
		List<ChartTemplateBase> toKill = new LinkedList<>();
		// The targets are collected before any removal, because removing from templs would shift
		// the model indexes of the remaining selected rows.
		for (int i : jTableBlocks.getSelectedRows())
			toKill.add(model.templs.get(jTableBlocks.convertRowIndexToModel(i)));
		// Each template is deleted and committed on its own, so earlier deletions stay committed
		// if a later one fails. A SQL error rolls back only the current one; a permission or SB
		// error shows its message and the loop goes on to the next template.
		for (ChartTemplateBase template : toKill)
		{
			try
			{
				chartManager.deleteTemplate(template);
				model.templs.remove(template);
				sbdb.commit();
			}
			catch (SBPermissionException | SBException sbe)
			{
				JOptionPane.showMessageDialog(this, sbe.getMessage(),
					getTitle(), JOptionPane.WARNING_MESSAGE);
			}
			catch (SQLException sql)
			{
				sbdb.doRollback();
				FrameRensaza.showStackError("SQL Error", sql, sbdb);
			}
		}
		// A single refresh after the loop updates the table for every row removed.
		model.fireTableDataChanged();
    }//GEN-LAST:event_jButtonDeleteActionPerformed

    private void jTableBlocksMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jTableBlocksMouseClicked
		// A double click acts like Open on the rows selected at that moment; the handler does not
		// use the null event.
		if (evt.getClickCount() > 1)
			jButtonOpenActionPerformed(null);
    }//GEN-LAST:event_jTableBlocksMouseClicked

    private void jToggleButtonAdvActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jToggleButtonAdvActionPerformed
		// Shows or hides the advanced panel; the state is remembered only when a later search
		// saves its defaults.
		enableMore();
    }//GEN-LAST:event_jToggleButtonAdvActionPerformed

    private void jFormattedTextFieldDateFromFocusLost(FocusEvent evt) {//GEN-FIRST:event_jFormattedTextFieldDateFromFocusLost
		// When a start date is entered and no end date is set, today becomes the end date, so the
		// range is complete before a search.
		if (jFormattedTextFieldDateFrom.getValue() != null && jFormattedTextFieldDateTo.getValue() == null)
			jFormattedTextFieldDateTo.setValue(new java.util.Date());
    }//GEN-LAST:event_jFormattedTextFieldDateFromFocusLost

    private void jButtonAnalystActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAnalystActionPerformed
		try
		{
			// Modal picker. If a user is chosen, their abbreviation goes into the analyst field,
			// where search looks it up again by text.
			DialogSelectAnalyst dialog = new DialogSelectAnalyst(this, true, sbdb, true);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			if (dialog.selectedUser != null)
				jTextFieldAnalyst.setText(dialog.selectedUser.getAbr());
		}
		catch (SQLException sql)
		{
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}
    }//GEN-LAST:event_jButtonAnalystActionPerformed

    private void jComboBoxTypeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxTypeActionPerformed
		// Picking a type re-evaluates which chart-only filters are usable.
		enableAdvCharts();
    }//GEN-LAST:event_jComboBoxTypeActionPerformed

    private void jButtonWellsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonWellsActionPerformed
		// Modal well picker; only the first selected well is used as the chart filter.
		DialogSelectWell dialog = new DialogSelectWell(this,
			true, sbdb, false, null);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		// A null selection means the picker was cancelled, leaving any earlier well in place.
		if (dialog.selection != null)
		{
			advSearchWell = dialog.selection.get(0);
			jTextFieldWells.setText(advSearchWell.getWellName());
		}
    }//GEN-LAST:event_jButtonWellsActionPerformed

    private void jButtonClearWellActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonClearWellActionPerformed
		// Clears the field and the well it shows together, so the next chart search has no well
		// filter.
		advSearchWell = null;
		jTextFieldWells.setText("");
    }//GEN-LAST:event_jButtonClearWellActionPerformed

    /**
     * Resets only the name, type and project; dates, analyst and the well filter keep their
     * values. An entry that is absent from a combo, such as "All types" in a single-type dialog,
     * leaves that combo's selection unchanged.
     */
    private void jToggleButtonClearActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jToggleButtonClearActionPerformed
		jTextFieldName.setText("%");
		jTextFieldName.setCaretPosition(0);
		jComboBoxType.setSelectedItem(ALL_STRING);
		jComboBoxProject.setSelectedItem(PROJ_ALL);
    }//GEN-LAST:event_jToggleButtonClearActionPerformed

	private void enableMore()
	{
		// Repacking after the visibility change lets the dialog grow or shrink to fit the panel;
		// the button label then names the opposite action.
		jPanelAdvanced.setVisible(jToggleButtonAdv.isSelected());
		pack();
		jToggleButtonAdv.setText(jToggleButtonAdv.isSelected() ? "Show fewer options" : "Show more options");
	}
	
	private void enableAdvCharts()
	{
		// The well and single/multi-well filters apply only to chart queries, so they are disabled
		// when a specific BlockType is selected and enabled for "Chart" and "All types".
		boolean enable = !(jComboBoxType.getSelectedItem() instanceof BlockType);
		jTextFieldWells.setEnabled(enable);
		jButtonWells.setEnabled(enable);
		jLabelWells.setEnabled(enable);
		jCheckBoxMultiWell.setEnabled(enable);
		jCheckBoxSingleWell.setEnabled(enable);
	}
	
	/**
	 * Stores the last search values for next time dialog is open
	 */
	private void saveDefaults()
	{
		// Only the trimmed name text is stored in the database. The advanced-panel flag lives in a
		// static field and is set only if the commit succeeds, so a failed save leaves both
		// unchanged.
		String lastval = jTextFieldName.getText().trim();
		try
		{
			Lastval.putString(sbdb, "TEMPLSRCH", lastval);
			sbdb.commit();
			showingMore = jToggleButtonAdv.isSelected();
		}
		catch (SQLException e)
		{
			// Doesn't matter that much - just means user's selections not saved
			System.out.println("Failed to save search defaults for templates dialog");
		}
	}
	
	// Variables declaration - do not modify//GEN-BEGIN:variables
    private Box.Filler filler1;
    private JButton jButtonAnalyst;
    private JButton jButtonClearWell;
    private JButton jButtonClose;
    private JButton jButtonDelete;
    private JButton jButtonOpen;
    private JButton jButtonSearch;
    private JButton jButtonWells;
    private JCheckBox jCheckBoxMultiWell;
    private JCheckBox jCheckBoxSingleWell;
    private JComboBox jComboBoxProject;
    private JComboBox jComboBoxType;
    private JFormattedTextField jFormattedTextFieldDateFrom;
    private JFormattedTextField jFormattedTextFieldDateTo;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabelWells;
    private JPanel jPanelAdvanced;
    private JPanel jPanelSearch;
    private JScrollPane jScrollPane1;
    private JTable jTableBlocks;
    /**
     * Free text holding an analyst abbreviation; search upper-cases it and resolves it through
     * sbdb.getUser.
     */
    private JTextField jTextFieldAnalyst;
    private JTextField jTextFieldName;
    private JTextField jTextFieldWells;
    private JToggleButton jToggleButtonAdv;
    private JToggleButton jToggleButtonClear;
    // End of variables declaration//GEN-END:variables
}
