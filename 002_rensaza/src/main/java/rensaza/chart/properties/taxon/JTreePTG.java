/*
 * Shows the occurrence panels of the parent's group properties as a two-level tree, with a root
 * node holding the group properties and one leaf per inner panel. initData rebuilds the whole
 * model, raising isSettingList so that listeners can ask isInitialising and ignore selection
 * events caused by the rebuild. Selection is single. getSelection and setSelection translate
 * between tree rows or nodes and PanelTaxonOcc objects, and they match panels by identity or by a
 * copy relation in either direction.
 */
package rensaza.chart.properties.taxon;

import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import ixtenix.panel.PanelTaxonGroupProperties;
import ixtenix.panel.PanelTaxonOcc;

/**
 * Tree of occurrence property panels for a particular taxon.
 */
class JTreePTG extends JTree implements PanelTaxonGroupDisplay
{
	/**
	 * Panel that contains this tree.
	 */
	private final PanelTaxonPropertiesPanel parentComponent;

	/**
	 * Boolean lock used by methods that change the contents of the tree to indicate that a change is in progress.
	 */
	private boolean isSettingList;

	/**
	 * Create a tree containing occurrence panels.
	 * 
	 * @param parentComponent Taxon properties panel that will contain this tree.
	 */
	JTreePTG(PanelTaxonPropertiesPanel parentComponent)
	{
		// The root shows only a text node until initData installs a model built from the group
		// properties.
		super(new DefaultMutableTreeNode("No tree nodes yet"));
		this.parentComponent = parentComponent;
		init();
	}

	private void init()
	{
		// With single selection, getSelectionPath names the one selected node that getSelection
		// reads.
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setCellRenderer(new PanelTaxonGroupPropertiesRenderer(parentComponent));
	}

	@Override
	public void initData()
	{
		isSettingList = true;
		// Replacing the model drops the current selection and fires selection events, which fall
		// inside the raised flag.
		setModel(new DefaultTreeModel(createNodes(parentComponent.getPanelProperties())));
		isSettingList = false;
	}

	private static TreeNode createNodes(PanelTaxonGroupProperties root)
	{
		final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(root, true);
		for (final PanelTaxonOcc p : root.getInnerPanels())
		{
			// Leaves do not allow children, so the tree never grows deeper than root plus one
			// level.
			rootNode.add(new DefaultMutableTreeNode(p, false));
		}
		return rootNode;
	}

	@Override
	public boolean isInitialising()
	{
		return isSettingList;
	}

	@Override
	public void addSelectionListener(PanelTaxonGroupDisplaySelectionListener listener)
	{
		addTreeSelectionListener(new TreeSelectionListener()
		{
			@Override
			public void valueChanged(TreeSelectionEvent e)
			{
				listener.valueChanged();
			}
		});
	}

	@Override
	public void setSelectedAtLocationOfEvent(MouseEvent evt)
	{
		// The row is -1 when the click is not on any row.
		final int row = getRowForLocation(evt.getX(), evt.getY());
		setSelectionRow(row);
	}

	@Override
	public PanelTaxonOcc getSelection()
	{
		final TreePath selectionPath = getSelectionPath();
		if (selectionPath == null)
		{
			return null;
		}

		final Object node = selectionPath.getLastPathComponent();
		if (node instanceof DefaultMutableTreeNode)
		{
			// The root's user object is the group properties, so selecting the root yields null
			// here.
			final Object obj =((DefaultMutableTreeNode) node).getUserObject();
			if (obj instanceof PanelTaxonOcc)
			{
				return(PanelTaxonOcc) obj;
			}
		}
		return null;
	}

	@Override
	public void setSelection(PanelTaxonOcc toSelect)
	{
		if (toSelect == null)
		{
			setSelectionPath(null);
			return;
		}

		final Object root = getModel().getRoot();
		// Only the root's direct children are scanned, because createNodes builds no deeper
		// levels.
		final int nLeaves = getModel().getChildCount(root);
		for (int i = 0; i < nLeaves; i++)
		{
			final PanelTaxonOcc occ =(PanelTaxonOcc)((DefaultMutableTreeNode) getModel().getChild(root, i)).getUserObject();
			if (occ == toSelect ||occ.wasCopiedFrom(toSelect) ||toSelect.wasCopiedFrom(occ))
			{
				// The root is row 0, so leaf i sits at row i + 1 while the root is shown and
				// expanded; for example, the third leaf (i = 2) is row 3.
				setSelectionRow(i + 1);
				return;
			}
		}
		// Clears the selection when no leaf matches.
		setSelectionPath(null);
	}

	@Override
	public void setSelectedValue(Object anObject)
	{
		// Arguments of any other type are ignored.
		if (anObject instanceof PanelTaxonOcc)
		{
			setSelection((PanelTaxonOcc) anObject);
		}
	}
}
