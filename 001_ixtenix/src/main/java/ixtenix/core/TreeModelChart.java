package ixtenix.core;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import ixtenix.correlation.CorrelationStandard;
import ixtenix.correlation.CorrelationTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.panel.PanelType;

import util.SB;
import util.SBException;

/**
 * Implements a TreeModel intended solely for use in the GUI explorer tree.
 * In template mode the first level (child of the root) is the template category strings,
 * followed by BlockType / CorrelationType objects and then their templates.
 * In panel-centric mode the root holds the BlockType, whose children are PanelType objects.
 * The  children of the PanelTypes must be PanelTemplate objects.
 *
 */
public class TreeModelChart implements TreeModel {

	private final ChartManager root;
	/**
	 * Null until set; passed to every template query when building children.
	 */
	private Integer projID;  //current project ID
	private final ChartManager.TemplateComparator comparator = new ChartManager.TemplateComparator();
	private boolean includeGlobal = true;

	/**
	 * Children are matched to these strings with ==, so they must be these exact instances, not
	 * equal copies.
	 */
	private static final String[] TEMPLATE_STRINGS = {"Block Templates", "Correlation Templates"};
	private static final int BLOCKS_INDEX = 0;
	private static final int CORR_INDEX = 1;
	/** if non-null we are in panel centric mode */
	BlockType blockType;

	/**
	 * Creates new instance with supplied DB manager
	 */
	public TreeModelChart(ChartManager root) {
		this.root = root;
	}

	/** Sets the blockType; non-null makes the tree panel-centric, null returns to template mode */
	public void setMode(BlockType blockType) {
		// Switching modes changes the whole tree, so listeners are told to rebuild from the root.
		if (blockType == this.blockType) return;
		this.blockType = blockType;
		fireTreeStructureChanged();
	}
	/**
	 * sets current project id
	 * @return true if the tree sstructure changes as a result.
	 */
	public boolean setProjID(Integer projID) {
		if (SB.equal(this.projID, projID)) return false;
		this.projID = projID;
		fireTreeStructureChanged(); //project ID is used when getting children
		return true;
	}

	/**
	 * Returns the root
	 */
	@Override
	public Object getRoot() {
		return root;
	}
	/**
	 * Returns the child at index depending on the current mode
	 */
	@Override
	public Object getChild(Object parent, int index) {
		if (blockType == null) {
			// Template mode levels: root, then category strings, then BlockType or
			// CorrelationType, then templates.
			if (parent == root) return TEMPLATE_STRINGS[index];
			if (parent instanceof String) {
				if (parent == TEMPLATE_STRINGS[BLOCKS_INDEX]) return  BlockType.values()[index];
				assert parent == TEMPLATE_STRINGS[CORR_INDEX];
				return CorrelationType.values()[index];
			} else if (parent instanceof BlockType) {
				try {
						return root.getBlocks((BlockType) parent, projID, includeGlobal, comparator).get(index);
				} catch (SQLException e) {
						e.printStackTrace();
						// On a database error the message string stands in as the node, so the
						// tree still shows something.
						return e.getMessage();
				}
			} else if (parent instanceof CorrelationType) {
				CorrelationStandard[] corrStds = ChartManager.corrStds.get((CorrelationType) parent);
				// Correlation children list the fixed standards first, then templates; with 3
				// standards, index 5 maps to template 2.
				if (index < corrStds.length) {
					return corrStds[index];
				} else {
					try {
						return root.getCorrTemplates((CorrelationType) parent, projID, includeGlobal, comparator).get(index - corrStds.length);
					} catch (SQLException e) {
						e.printStackTrace();
						return e.getMessage();
					}
				}
			}
		} else {
			// In panel-centric mode the root has a single child, the chosen block type.
			if (parent == root) return blockType;
			if (parent instanceof BlockType) {
				return PanelType.getPanelTypes(blockType).get(index);
			} else if (parent instanceof PanelType) {
				try {
					return root.getPanels((PanelType)parent, projID, includeGlobal, comparator).get(index);
				} catch (SQLException | SBException e) {
					e.printStackTrace();
					return e.getMessage();
				}
			}
		}
		// Fallback label for a parent this model does not know.
		return "Object" + index;
	}

	/** @return number of children of parent */
	@Override
	public int getChildCount(Object parent) {
		if (parent == root) {
			//Difference in return values for panel-centric mode and block template model
			if (blockType != null) return 1; //panel centric
			else return TEMPLATE_STRINGS.length; //a list of BlockType and CorrelationType
		} else if (parent instanceof String) {
			assert blockType == null;
			if (parent == TEMPLATE_STRINGS[BLOCKS_INDEX]) return  BlockType.values().length;
			else if (parent == TEMPLATE_STRINGS[CORR_INDEX]) return  CorrelationType.values().length;
		} else if (parent instanceof BlockType) {
			// In panel-centric mode BlockType children are panel types, not block templates.
			if (blockType != null) return PanelType.getnPanels(blockType);
			try {
				return root.getBlocks((BlockType)parent, projID, includeGlobal).size();
			} catch (Exception e) {
				// Reports one child on error to match getChild, which then returns the error
				// message.
				return 1;
			}
		} else if (parent instanceof PanelType) {
			try {
				return root.getPanels((PanelType)parent, projID, includeGlobal).size();
			} catch (Exception e) {
				return 1;
			}
		} else if (parent instanceof CorrelationType) {
			// The count uses the shared standard length, not the length of this type's standards
			// array; getChild and getIndexOfChild depend on those agreeing.
			int nstd = ChartManager.CORR_STD_LENGTH;
			try {
				return nstd + root.getCorrTemplates((CorrelationType)parent, projID, includeGlobal).size();
			} catch (Exception e) {
				e.printStackTrace();
				return nstd;
			}
		}
		return 0;
	}

	@Override
	public boolean isLeaf(Object node) {
		// Only grouping nodes can have children; templates and standards are always leaves.
		return !(
						(node instanceof PanelType)
						|| (node instanceof ChartManager)
						|| (node instanceof BlockType)
						|| (node instanceof String)
						|| (node instanceof CorrelationType)

		);
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		// Under the root, a BlockType child is only possible in panel-centric mode and a String
		// only in template mode.
		if (parent == root) {
			if (child instanceof BlockType) {
				assert blockType != null;
				return 0;
			} else if (child instanceof String) { //Only really used when blocktype is null.
				for (int i = 0; i < TEMPLATE_STRINGS.length; i++) {
					if (TEMPLATE_STRINGS[i].equals(child)) return i;
				}

			}
			assert false;
		} else if (parent instanceof String){
			assert blockType == null;
			if (child instanceof BlockType) {
					assert parent == TEMPLATE_STRINGS[BLOCKS_INDEX];
					return ((BlockType) child).ordinal();
			} else {
					assert parent == TEMPLATE_STRINGS[CORR_INDEX];
					return ((CorrelationType) child).ordinal();
			}
		} else if (parent instanceof CorrelationType) {
				// A standard's index is its place in its own type's array; templates come after
				// all standards.
				if (child instanceof CorrelationStandard) {
					CorrelationStandard corrStd = (CorrelationStandard) child;
					return Arrays.asList(ChartManager.corrStds.get(corrStd.type)).indexOf(corrStd);
				} else {
					try {
						// A template not in the list gives -1.
						int i = root.getCorrTemplates((CorrelationType) parent, projID, includeGlobal, comparator).indexOf(child);
						return i < 0 ? -1 : i + ChartManager.CORR_STD_LENGTH;
					} catch (SQLException sql) {
						sql.printStackTrace();
						return -1;
					}
				}
		} else if (parent instanceof BlockType && child instanceof BlockTemplate) {
			try {
				return root.getBlocks((BlockType) parent, projID, includeGlobal, comparator).indexOf((BlockTemplate) child);
			} catch (SQLException sql) {
				return -1;
			}
		} else if (parent instanceof BlockType && child instanceof  PanelType) {
			//get index of panel in blockType not in PanelType overall
			return PanelType.getPanelTypes(blockType).indexOf(child);
		} else if (parent instanceof PanelType && child instanceof PanelTemplate) {
			try {
				return root.getPanels((PanelType) parent, projID, includeGlobal, comparator).indexOf((PanelTemplate) child);
			} catch (SQLException | SBException sql) {
				sql.printStackTrace();
				return -1;
			}
		}
		return -1;
	}

	private final List<TreeModelListener> treeModelListeners = new ArrayList<>();

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		treeModelListeners.add(l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		treeModelListeners.remove(l);
	}

	/**
	 * fire that the tree structure has changed.
	 */
	public void fireTreeStructureChanged() {

		// The event always starts at the root, so listeners reload the whole tree.
		TreeModelEvent e = new TreeModelEvent(this, new Object[]{root});
		for (TreeModelListener tml : treeModelListeners) {
			tml.treeStructureChanged(e);
		}

	}

	/** fire that the node has been changed */
	public void fireTreeNodeChanged(Object changedNode) {
		TreeModelEvent e = new TreeModelEvent(this, getPath(changedNode));
		for (TreeModelListener tml : treeModelListeners) {
			tml.treeNodesChanged(e);
		}
	}

	/** inform listener that the node has been inserted or removed */
	public void templateInsertedOrRemoved(TemplateDescr node, boolean inserted) {
		// Nodes with no type have no place in the tree.
		if (node.getType() == null) return; 
		
		//determine if this is in the tree
		if (node instanceof PanelTemplate) {
			//only if this panel is in the current block type
			if (blockType == null || !((PanelTemplate) node).getType().canPlot(blockType)) return;
		} else if ((node instanceof BlockTemplate || node instanceof CorrelationTemplate)  && blockType != null) {
			return;
		}

		//must be in tree, so fire the event model
		int index = getIndexOfChild(node.getType(), node);
		// A negative index means the node is not in the current list, so no event is sent.
		if (index < 0) return;
		TreePath pathToParent;
		if (node.getType() == null) {
			pathToParent = getPath(root);
		} else {
			pathToParent = getPath(node.getType());
		}
		TreeModelEvent e = new TreeModelEvent(this, pathToParent, new int[]{index}, new Object[] {node});
		for (TreeModelListener tml : treeModelListeners) {
			if (inserted) {
				tml.treeNodesInserted(e);
			} else {
				tml.treeNodesRemoved(e);
			}
		}
	}


	/** climbs up the tree using getParent, constructs TreePath*/
	public TreePath getPath(Object node) {
		List list = new LinkedList();
		// getParent returns null above the root, which ends the climb.
		while (node != null) {
			list.add(node);
			node = getParent(node);
		}
		Collections.reverse(list);
		return new TreePath(list.toArray());
	}

	/** climbs up the tree and returns parent */
	private Object getParent(Object child) {
		if (child instanceof PanelTemplate) {
			return ((PanelTemplate) child).getType();
		} else if (child instanceof BlockTemplate) {
			return ((BlockTemplate) child).getType();
		} else if (child instanceof PanelType) {
			// A panel type's parent is the current block type, which is only non-null in
			// panel-centric mode.
			return blockType;
		} else if (child instanceof BlockType) {
			if (blockType != null) return root;
			return TEMPLATE_STRINGS[BLOCKS_INDEX];
		} else if (child instanceof CorrelationStandard) {
			return ((CorrelationStandard) child).type;
		} else if (child instanceof CorrelationType) {
			return TEMPLATE_STRINGS[CORR_INDEX];
		} else if (child instanceof CorrelationTemplate) {
			return ((CorrelationTemplate) child).getType();
		} else if (child instanceof String) {
			return root;
		} else {
			return null;
		}
	}

	/** prevents block type (in panel-centric mode) only from collapsing */
	public boolean allowCollapse(TreePath path) {
		// In panel-centric mode the single block type node stays expanded.
		return blockType == null || path.getLastPathComponent() != blockType;
	}

	/** returns customized text - adds " Panel Types" or " Templates" onto block type names */
	public String convertValueToText(Object o) {
		if (o instanceof BlockType) {
			if (blockType != null)
				return o.toString() + " Panel Types";
			else
				return o.toString() + " Templates";
		} else return o.toString();
	}

	/** set this comparator's sort order, does not fire structureChanged*/
	public void setComparatorSort(ChartManager.TemplateComparator.Sort sort) {
		comparator.setSort(sort);
	}

	/** set show global, does not fire structure changed
	 * @return true if showGlobal changed
	 */
	public boolean setShowGlobal(boolean showGlobal) {
		// The caller decides whether to refresh the tree when this returns true.
		if (showGlobal != includeGlobal) {
			includeGlobal = showGlobal;
			return true;
		} else {
			return false;
		}
	}
	public boolean isShowingGlobal() {
		return includeGlobal;
	}

}
