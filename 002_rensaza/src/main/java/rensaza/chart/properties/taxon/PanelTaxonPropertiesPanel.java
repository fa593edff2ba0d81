/*
 * Edits the inner occurrence panels of a taxon panel, held either in a template's editable copy or
 * in a local chart panel's properties. A list or tree of the inner panels sits above a
 * PropertiesTable. Toolbar actions add, remove, move and save. Each change goes through edited,
 * which notifies the local panel or the chart frame, and then refresh reloads the display,
 * restores a selection and resets the table. The selected inner panel becomes the table model's
 * occ, and InnerTableModel maps table rows to seven fixed rows for the inner panel's own settings,
 * followed by its properties interleaved with their title rows.
 */
package rensaza.chart.properties.taxon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.sql.SQLException;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.table.TableCellEditor;

import ixtenix.core.PanelTemplate;
import ixtenix.panel.ChartPanel;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelTaxonGroupProperties;
import ixtenix.panel.PanelTaxonOcc;
import ixtenix.panel.PanelTaxonType;

import rensaza.FrameChart;
import rensaza.FrameRensaza;
import rensaza.chart.properties.PanelPropertiesTableModelBase;
import rensaza.chart.properties.PropertiesTable;
import rensaza.table.CheckBoxEditor;
import rensaza.table.ColourChooserEditor;
import rensaza.table.CompositeStandardEditor;
import rensaza.table.EnumEditor;
import rensaza.table.FloatEditor;
import rensaza.table.IntegerEditor;
import rensaza.table.PanelTaxonOccFilterEditor;
import rensaza.table.SpecTypeCollectionEditor;

import model2_1.CompositeStandard;
import model2_1.SBdb;

import util.InvalidFieldException;
import util.SBPermissionException;

/**
 * The inner (occurrence) panels of a taxon panel, of its template or of a local panel: a list (or
 * tree) of the inner panels with buttons to add, remove and move them, and a table of the
 * selected inner panel's settings and properties. Edits of a template go to its edit copy until
 * Save stores the template; edits of a local panel redraw it at once.
 */
public class PanelTaxonPropertiesPanel extends JPanel
{
	/**
	 * Row layout: row 0 is the inner panel title, rows 1 to 5 are the settings named below, and
	 * row 6 is the Properties title, so property rows start at row 7.
	 */
	private static final int N_OCC_ROWS = 7; // title, 5 occurrence settings, properties title
	/**
	 * Indexed by row - 1 for rows 1 to 5. The order must match the switch in getValueAt and the
	 * indices passed to updateOcc and updateInnerPanelProperty.
	 */
	private static final String[] OCC_ROW_NAMES = {"Caption", "Restrict data to", "Include sub-categories",
		"Default properties", "Superimpose on panel to the left"};
	/**
	 * Classes of the setting rows in the same order. They pick each row's renderer and editor; for
	 * example, row 2 gets the filter editor.
	 */
	private static final Class<?>[] OCC_ROW_CLASSES = {String.class, PanelTaxonOcc.Filter.class, Boolean.class,
		Boolean.class, Boolean.class};

	private final JFrame parent;
	private final SBdb sbdb;
	/**
	 * Null while a local panel is shown, and then edits go straight to panel.
	 */
	private PanelTemplate templ;
	private ChartPanel panel;
	private final JListPTG list = new JListPTG(this);
	private final JTreePTG tree = new JTreePTG(this);
	/**
	 * The display in use, either the list or the tree; setTreeView switches it.
	 */
	private PanelTaxonGroupDisplay display = list;
	private final JScrollPane displayPane = new JScrollPane(list);
	private final InnerTableModel model;
	private final PropertiesTable table = new PropertiesTable();
	private final JComboBox<PanelTaxonType> jComboBoxType = new JComboBox<>(PanelTaxonType.values());
	private final JButton jButtonSave = new JButton("Save");

	public PanelTaxonPropertiesPanel(JFrame parent, SBdb sbdb)
	{
		super(new BorderLayout());
		this.parent = parent;
		this.sbdb = sbdb;
		// Created here rather than at the field, because its constructor reads the outer sbdb and
		// parent, which are only set just above.
		model = new InnerTableModel();
		table.setModel(model);

		JButton jButtonAdd = new JButton("Add");
		jButtonAdd.addActionListener(evt -> addInnerPanel());
		JButton jButtonRemove = new JButton("Remove");
		jButtonRemove.addActionListener(evt -> removeInnerPanel());
		JButton jButtonLeft = new JButton("<");
		jButtonLeft.setToolTipText("Move left");
		jButtonLeft.addActionListener(evt -> moveInnerPanel(true));
		JButton jButtonRight = new JButton(">");
		jButtonRight.setToolTipText("Move right");
		jButtonRight.addActionListener(evt -> moveInnerPanel(false));
		JToggleButton jToggleButtonTree = new JToggleButton("Tree");
		jToggleButtonTree.setToolTipText("Show the inner panels under the outer panel");
		jToggleButtonTree.addActionListener(evt -> setTreeView(jToggleButtonTree.isSelected()));
		jButtonSave.setToolTipText("Save template");
		jButtonSave.addActionListener(evt -> saveTemplate());
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		for (Component c : new Component[]{jComboBoxType, jButtonAdd, jButtonRemove, jButtonLeft, jButtonRight,
				jToggleButtonTree, jButtonSave})
		{
			toolBar.add(c);
		}

		// Both displays report selection changes. Changes raised while a display is initialising
		// are ignored, because refresh calls selectionChanged itself afterwards.
		for (PanelTaxonGroupDisplay d : new PanelTaxonGroupDisplay[]{list, tree})
		{
			d.addSelectionListener(() -> {
				if (!d.isInitialising())
				{
					selectionChanged();
				}
			});
		}
		// The display sits above the table and receives 30% of any extra height.
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, displayPane, new JScrollPane(table));
		split.setResizeWeight(0.3);
		add(toolBar, BorderLayout.NORTH);
		add(split, BorderLayout.CENTER);
		// Save starts disabled because no template has been set yet.
		updateSaveButton();
	}

	/**
	 * Shows the inner panels of a taxon panel template, or, when templ is null, of a local panel.
	 */
	public void setTemplate(PanelTemplate templ, ChartPanel panel)
	{
		this.templ = templ;
		this.panel = panel;
		// No inner panel is carried over when switching to another template or panel.
		refresh(null);
	}

	/** The properties of the taxon panel shown: the template's edit copy or the local panel's. */
	public PanelTaxonGroupProperties getPanelProperties()
	{
		// The template wins over the local panel. The result is null if neither is set or if the
		// properties are not those of a taxon group.
		PanelProperties prop = templ != null ? templ.getEditableProp() : panel != null ? panel.getProperties() : null;
		return prop instanceof PanelTaxonGroupProperties ? (PanelTaxonGroupProperties) prop : null;
	}

	/** Enables Save while the template has unsaved edits. */
	public void updateSaveButton()
	{
		jButtonSave.setEnabled(templ != null && templ.isEditing());
	}

	private void setTreeView(boolean treeView)
	{
		// The selection is read from the old display before switching, so the new display can
		// select the same inner panel.
		PanelTaxonOcc selected = display.getSelection();
		display = treeView ? tree : list;
		displayPane.setViewportView((Component) display);
		refresh(selected);
	}

	/** Reloads the display, keeping the given inner panel (or its edit copy) selected. */
	private void refresh(PanelTaxonOcc select)
	{
		// Without taxon properties only the list is reinitialised, whichever display is current.
		if (getPanelProperties() == null)
		{
			list.initData();
		}
		else
		{
			display.initData();
		}
		// After setting the selection, the table is reloaded directly for whatever the display now
		// selects.
		display.setSelection(select);
		selectionChanged();
		updateSaveButton();
	}

	private void selectionChanged()
	{
		// A null selection gives the table zero rows.
		model.occ = display.getSelection();
		model.fireTableDataChanged();
	}

	/** Tells the chart window that the template changed, and redraws a local panel. */
	private void edited(PanelTaxonOcc select)
	{
		// A local panel is redrawn through its property-change notice. For a template, a
		// FrameChart parent is told the chart may have changed, and the template's tree node is
		// updated.
		if (templ == null && panel != null)
		{
			panel.doPropertyChangeNotify();
		}
		else if (parent instanceof FrameChart)
		{
			((FrameChart) parent).fireChartMightHaveChanged();
			((FrameChart) parent).fireTreeNodeChanged(templ);
		}
		// Refresh runs in every case and selects the given inner panel, for example the one just
		// added or moved.
		refresh(select);
	}

	private void addInnerPanel()
	{
		PanelTaxonGroupProperties ptgProp = getPanelProperties();
		if (ptgProp == null)
		{
			return;
		}
		PanelTaxonType type = (PanelTaxonType) jComboBoxType.getSelectedItem();
		// A template adds the inner panel to its edit copy, while a local panel's properties add
		// it to the panel directly.
		PanelTaxonOcc occ = templ != null ? templ.addInnerPanel(type) : ptgProp.addInnerPanel(panel, type);
		edited(occ);
	}

	private void removeInnerPanel()
	{
		PanelTaxonOcc occ = display.getSelection();
		if (occ == null)
		{
			return;
		}
		try
		{
			if (templ != null)
			{
				templ.deleteInnerPanel(occ);
			}
			else if (getPanelProperties().getInnerPanels().size() == 1)
			{
				throw new InvalidFieldException("You can't remove the last inner panel!");
			}
			else
			{
				getPanelProperties().removeInnerPanel(panel, occ);
			}
		}
		catch (InvalidFieldException ife)
		{
			JOptionPane.showMessageDialog(this, ife.getMessage(), "Remove inner panel", JOptionPane.WARNING_MESSAGE);
			return;
		}
		// After a removal no inner panel is asked to stay selected.
		edited(null);
	}

	private void moveInnerPanel(boolean left)
	{
		PanelTaxonOcc occ = display.getSelection();
		if (occ == null)
		{
			return;
		}
		if (templ != null)
		{
			templ.moveInnerPanel(occ, left);
		}
		else
		{
			getPanelProperties().moveInnerPanel(panel, occ, left);
		}
		// The moved inner panel stays selected.
		edited(occ);
	}

	/** Stores the edited template, asking first when another user has saved it meanwhile. */
	private void saveTemplate()
	{
		if (templ == null || !templ.isEditing())
		{
			return;
		}
		// If the template has been refreshed, overwriting needs the user's consent; any answer but
		// Yes, including closing the dialog, cancels the save.
		if (templ.hasBeenRefreshed() && JOptionPane.showConfirmDialog(this,
				"This template has been changed by another user.\nSaving your changes will overwrite theirs.\nContinue?",
				"Save Template", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
		{
			return;
		}
		// A FrameChart parent can also veto the save.
		if (parent instanceof FrameChart && !((FrameChart) parent).checkPanelSave(templ))
		{
			return;
		}
		// The selection is read before the update so that refresh can restore it.
		PanelTaxonOcc selected = display.getSelection();
		try
		{
			templ.update(sbdb);
			// Update and commit succeed or fail together: a failure in either rolls back and shows
			// the error, and the tree update and refresh below still run.
			sbdb.commit();
		}
		catch (SBPermissionException | SQLException sql)
		{
			sbdb.doRollback();
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}
		if (parent instanceof FrameChart)
		{
			((FrameChart) parent).fireTreeNodeChanged(templ);
		}
		refresh(selected);
	}

	/**
	 * Table of the selected inner panel: its occurrence settings (caption, data restriction,
	 * sub-categories, shared default properties, superimposing) under a title, then its
	 * properties with their own title rows.
	 */
	private class InnerTableModel extends PanelPropertiesTableModelBase
	{
		/**
		 * The inner panel shown, set by selectionChanged; null means the table has no rows.
		 */
		PanelTaxonOcc occ;
		/**
		 * Editors keyed by cell class; enum editors are added on first use in getCellEditor.
		 */
		private final HashMap<Class<?>, TableCellEditor> editors = new HashMap<>();
		private final PanelTaxonOccFilterEditor filterEditor = new PanelTaxonOccFilterEditor(parent, "<not restricted>", true);

		InnerTableModel()
		{
			super(PanelTaxonPropertiesPanel.this.sbdb, PanelTaxonPropertiesPanel.this);
			editors.put(Boolean.class, new CheckBoxEditor());
			editors.put(Integer.class, new IntegerEditor(false));
			editors.put(Float.class, new FloatEditor(false));
			editors.put(Color.class, new ColourChooserEditor());
			editors.put(Integer[].class, new SpecTypeCollectionEditor(parent, sbdb));
			editors.put(CompositeStandard.class, new CompositeStandardEditor(sbdb));
			editors.put(PanelTaxonOcc.Filter.class, filterEditor);
		}

		@Override
		public PanelProperties getProperties(int row)
		{
			return occ == null ? null : occ.getProperties();
		}

		@Override
		public int getRowCount()
		{
			if (occ == null)
			{
				return 0;
			}
			// Row count is the 7 fixed rows plus the properties plus the title rows. For example,
			// 10 properties with titles at [0, 4] give 7 + 10 + 2 = 19 rows.
			int[] titles = occ.getProperties().getTitleRows();
			return N_OCC_ROWS + occ.getProperties().getnProps() + (titles == null ? 0 : titles.length);
		}

		@Override
		public int getColumnCount()
		{
			return 2;
		}

		/** Index of the properties' title at this row, or -1. */
		private int getnTitleRow(int row)
		{
			// Title positions are offsets into the property area that count titles too, so an
			// entry equal to row - 7 marks this row as a title.
			int[] titles = occ.getProperties().getTitleRows();
			if (row < N_OCC_ROWS || titles == null)
			{
				return -1;
			}
			for (int i = 0; i < titles.length; i++)
			{
				if (titles[i] == row - N_OCC_ROWS)
				{
					return i;
				}
			}
			return -1;
		}

		/** The property index of a property row (title rows before it are not counted). */
		private int toProperty(int row)
		{
			// For example, with titles at [0, 4], row 12 gives propRow 5. Both titles are at or
			// before 5, so 2 are subtracted and the row is property 3.
			int propRow = row - N_OCC_ROWS;
			int nTitles = 0;
			if (occ.getProperties().getTitleRows() != null)
			{
				for (int title : occ.getProperties().getTitleRows())
				{
					if (title <= propRow)
					{
						nTitles++;
					}
				}
			}
			return propRow - nTitles;
		}

		@Override
		public Object getValueAt(int row, int col)
		{
			if (occ == null)
			{
				return null;
			}
			if (row == 0)
			{
				// The title's value cell holds the inner panel itself.
				return col == 0 ? "Inner panel" : occ;
			}
			if (row == N_OCC_ROWS - 1)
			{
				// The Properties title has no value.
				return col == 0 ? "Properties" : null;
			}
			if (row < N_OCC_ROWS)
			{
				if (col == 0)
				{
					return OCC_ROW_NAMES[row - 1];
				}
				// The case order matches OCC_ROW_NAMES and OCC_ROW_CLASSES.
				switch (row - 1)
				{
					case 0: return occ.getCaption();
					case 1: return occ.getFilterObj();
					case 2: return occ.getIncludeSubCats();
					case 3: return occ.isDefault();
					default: return occ.isOverplot();
				}
			}
			int title = getnTitleRow(row);
			if (title > -1)
			{
				return col == 0 ? occ.getProperties().getTitleName(title) : null;
			}
			// Both columns use the same property index.
			return col == 0 ? occ.getProperties().getPropertyName(toProperty(row))
					: occ.getProperties().getProperty(toProperty(row));
		}

		@Override
		public Class<?> getCellClass(int row, int col)
		{
			// Title rows, including rows 0 and 6, report String so that no special renderer
			// applies. Because row 0 is a title, row - 1 is never negative here.
			if (col == 1 && !isTitleRow(row))
			{
				return row < N_OCC_ROWS ? OCC_ROW_CLASSES[row - 1] : occ.getProperties().getPropertyClass(toProperty(row));
			}
			return String.class;
		}

		@Override
		public boolean isCellEditable(int row, int col)
		{
			try
			{
				// Names and titles are never editable. For a template, write permission is checked
				// against the database on each call, and an SQL failure leaves the cell read-only.
				return col == 1 && !isTitleRow(row) && (templ == null || templ.canWrite(sbdb, null));
			}
			catch (SQLException sql)
			{
				sql.printStackTrace();
				return false;
			}
		}

		@Override
		public void setValueAt(Object value, int row, int col)
		{
			if (col != 1 || isTitleRow(row))
			{
				return;
			}
			PanelTaxonGroupProperties ptgProp = getPanelProperties();
			boolean occRow = row < N_OCC_ROWS;
			// Setting rows map to 0 to 4; property rows map to their property index.
			int nProp = occRow ? row - 1 : toProperty(row);
			if (!occRow)
			{
				// Only property rows are checked. A validation message cancels the edit with a
				// warning, and a list of dependent updates needs the user's Yes.
				String invalid = ptgProp.verifyInnerPanelProperty(occ, nProp, value);
				if (invalid != null)
				{
					JOptionPane.showMessageDialog(PanelTaxonPropertiesPanel.this, invalid, "Inner panel", JOptionPane.WARNING_MESSAGE);
					return;
				}
				String[] updates = ptgProp.getDependentInnerPanelPropertyUpdates(occ, nProp, value);
				if (updates != null && JOptionPane.showConfirmDialog(PanelTaxonPropertiesPanel.this,
						String.join("\n", updates) + "\nContinue?", "Inner panel", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				{
					return;
				}
			}
			// Template edits go to its edit copy. For a local panel, settings go through updateOcc
			// and properties are set on the inner panel directly.
			if (templ != null)
			{
				templ.updateInnerPanelProperty(occ, occRow, nProp, value);
			}
			else if (occRow)
			{
				ptgProp.updateOcc(panel, occ, nProp, value);
			}
			else
			{
				occ.getProperties().setProperty(nProp, value);
			}
			// Every accepted edit notifies and refreshes, keeping this inner panel selected.
			edited(occ);
		}

		@Override
		protected boolean showRow(int row)
		{
			// Setting rows and title rows always show; a property row shows only if its properties
			// say so.
			return row < N_OCC_ROWS || getnTitleRow(row) > -1 || occ.getProperties().showRow(toProperty(row));
		}

		@Override
		protected boolean isTitleRow(int row)
		{
			return row == 0 || row == N_OCC_ROWS - 1 || getnTitleRow(row) > -1;
		}

		@Override
		protected boolean isTitleInnerRow(int row)
		{
			return getnTitleRow(row) > -1;
		}

		@Override
		protected boolean isTitleButtonRow(int row)
		{
			// Inner panels have no save button in the table; the toolbar's Save stores the
			// template.
			return false;
		}

		@Override
		protected boolean allowNull(int row)
		{
			// Every setting row accepts null; a property row accepts null only if its properties
			// say so.
			return row < N_OCC_ROWS || occ.getProperties().allowNull(toProperty(row));
		}

		@Override
		protected TableCellEditor getCellEditor(int row, int column)
		{
			Class<?> c = getCellClass(row, column);
			// Each enum class gets one EnumEditor, created on first use and reused afterwards.
			if (c.isEnum())
			{
				return editors.computeIfAbsent(c, k -> new EnumEditor(new JComboBox<>(), (Class<? extends Enum>) k, null));
			}
			TableCellEditor e = editors.get(c);
			// The composite standard editor is refilled from the database each time it is
			// requested.
			if (e instanceof CompositeStandardEditor)
			{
				((CompositeStandardEditor) e).fill(sbdb);
			}
			else if (e == filterEditor)
			{
				// The filter editor gets the filter set, the discipline of the template's type or
				// of the local panel's type, and the template's project id, or 0 for a local
				// panel.
				filterEditor.setContext(getPanelProperties().getFilterSet(), templ != null ? templ.getType().getDiscipline()
						: panel.getPanelType().getDiscipline(), templ != null ? templ.getProjID() : 0);
			}
			// Null for a class with no editor, such as String, which leaves JTable's default
			// editor.
			return e;
		}
	}
}
