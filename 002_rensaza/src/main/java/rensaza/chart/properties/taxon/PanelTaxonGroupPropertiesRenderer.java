/*
 * One JPanel instance serves as both the list and the tree cell renderer. Each call reconfigures
 * its label, its link button and an optional overplot button for the given value, then returns
 * itself for Swing to paint. Values may come wrapped in tree nodes or arrive as raw list elements.
 * The group properties show a fixed caption, occurrence panels take their caption and icons from
 * the outer panel's current group properties, and anything else shows a dash. Because the same
 * instance is reused for every cell, each branch resets whatever an earlier cell may have changed.
 */
package rensaza.chart.properties.taxon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import ixtenix.panel.PanelTaxonGroupProperties;
import ixtenix.panel.PanelTaxonOcc;

import rensaza.IconFactory;

import util.ColourUtils;

/**
 * Renderer for labels on the occurrences of a taxon.
 */
class PanelTaxonGroupPropertiesRenderer extends JPanel implements
		ListCellRenderer, TreeCellRenderer
{
	/**
	 * This panel is asked for its group properties at every paint, so captions follow the
	 * properties it currently holds.
	 */
	private final PanelTaxonPropertiesPanel outer;

	private final JLabel label = new JLabel();
	private final JButton linkButton = new JButton();
	/**
	 * This button is a child of the panel only while an overplot panel is being rendered.
	 */
	private final JButton overplotButton = new JButton();

	private final Color treeBackgroundNonSelectionColour;
	/**
	 * The selection colour is lightened by 0.2, the same amount JListPTG applies to its list
	 * selection background.
	 */
	private final Color treeBackgroundSelectionColour;

	PanelTaxonGroupPropertiesRenderer(PanelTaxonPropertiesPanel outer)
	{
		// Set up the layout
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		setOpaque(true);
		setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));

		for (final JButton b : new JButton[] { linkButton, overplotButton })
		{
			// The minimum, maximum and preferred widths are all 20, so each button keeps a fixed
			// 20-pixel column whatever its height.
			b.setMaximumSize(new Dimension(20, 100));
			b.setMinimumSize(new Dimension(20, 100));
			b.setPreferredSize(new Dimension(20, 10));
			b.setContentAreaFilled(false);
			b.setBorderPainted(false);
		}

		linkButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				System.out.println("Action listened");
			}
		});
		overplotButton.setIcon(IconFactory.getIcon("/resources/panelicon/", "pt_overplot"));
		add(label);
		// The glue takes up the spare width, pushing the link button to the right edge.
		add(Box.createHorizontalGlue());
		add(linkButton);

		// Indicate selection of a tree node with the colours of the Swing UI
		// default tree renderer.
		final DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();
		treeBackgroundNonSelectionColour = defaultRenderer.getBackgroundNonSelectionColor();
		treeBackgroundSelectionColour =ColourUtils.getLighterColour(defaultRenderer.getBackgroundSelectionColor(), 0.2f);
		
		this.outer = outer;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus)
	{
		initForValue(value);
		// List cells use the list's own selection colours, which JListPTG has already lightened.
		setForeground(isSelected ? list.getSelectionForeground() : list
				.getForeground());
		setBackground(isSelected ? list.getSelectionBackground() : list
				.getBackground());
		return this;
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean isSelected, boolean expanded, boolean leaf, int row,
			boolean hasFocus)
	{
		initForValue(value);
		// Only the background changes for tree cells, and the foreground is left as it is.
		setBackground(isSelected ? treeBackgroundSelectionColour : treeBackgroundNonSelectionColour);
		return this;
	}

	private void initForValue(Object node)
	{
		// Tree cells hold their value in a node; list cells hold it directly.
		final Object value = node instanceof DefaultMutableTreeNode
				? ((DefaultMutableTreeNode) node).getUserObject() : node;
		if (value instanceof PanelTaxonGroupProperties)
		{
			label.setText("Outer panel");
			label.setIcon(null);
			// Removing a component that is not a child does nothing, so this reset holds whatever
			// the previous cell showed.
			remove(overplotButton);
			linkButton.setIcon(null);
		}
		else if (value instanceof PanelTaxonOcc)
		{
			final PanelTaxonOcc occ =(PanelTaxonOcc) value;
			final PanelTaxonGroupProperties ptgProp = outer.getPanelProperties();
			// A non-zero style means bold or italic, which is reset to a plain font derived from
			// the panel's font.
			if (label.getFont().getStyle() != 0)
			{
				label.setFont(getFont().deriveFont(Font.PLAIN));
			}

			label.setText(ptgProp.getOccCaption(occ));
			// Overplot panels get no label icon, and the overplot button appears beside the label
			// instead.
			label.setIcon(occ.isOverplot() ? null : occ.getIcon());
			// The link button shows a lock icon only for panels that are not
			// overplots, have other panels like them and are not the overplot base.
			linkButton.setIcon(occ.isOverplot() || !ptgProp.hasOtherPanelsLike(occ)
					|| PanelTaxonGroupProperties.isOverplotBase(
							ptgProp.getInnerPanels(), occ) ? null
					: (occ.isDefault() ? IconFactory
							.getLockedIcon() : IconFactory
							.getUnlockedIcon()));
			if (occ.isOverplot())
			{
				// Checking index 0 means the button is added only once, placed before the label,
				// and never moved.
				if (getComponent(0) != overplotButton)
				{
					add(overplotButton, 0);
				}
			}
			else remove(overplotButton);
		}
		else
		{
			label.setText("-");
			label.setIcon(null);
			remove(overplotButton);
			linkButton.setIcon(null);
		}
	}
}
