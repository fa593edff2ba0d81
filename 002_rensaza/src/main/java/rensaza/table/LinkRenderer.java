/*
 * Draws a table cell as a horizontal panel: the value's text label on the left, then an optional
 * disabled block-type toggle and an optional link/unlink toggle on the right. setLinked chooses
 * which toggles appear and their state, and that choice holds until the next call. A table that
 * shares one renderer therefore has to call setLinked for each row before rendering it. LinkEditor
 * gets the same link toggle through getButton, attaches its listener and reads its selected state.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import ixtenix.core.BlockType;

public class LinkRenderer extends DefaultTableCellRenderer {

	/**
	 * Plain icons are used on unselected rows and the _w variants on selected rows, chosen again
	 * on each render from isSelected.
	 */
	private static final Icon icon_linked = TableCellUtils.getIcon("link.png");
	private static final Icon icon_unlinked = TableCellUtils.getIcon("unlink.png");
	private static final Icon icon_linked_selected = TableCellUtils.getIcon("link_w.png");
	private static final Icon icon_unlinked_selected = TableCellUtils.getIcon("unlink_w.png");
	private final JPanel panel;
	private final JToggleButton button;
	private final JToggleButton blockTypeButton;
	
	private boolean displayButton = true;
	private boolean displayBlockType = false;
	
	public LinkRenderer() {
		
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		button = new JToggleButton();
		blockTypeButton = new JToggleButton();
		// Both toggles paint only their icons, with no fill, focus ring or border.
		for(JToggleButton butt : new JToggleButton[]{button, blockTypeButton}) {
			butt.setContentAreaFilled(false);
			butt.setFocusPainted(false);
			butt.setBorderPainted(false);
		}
		// Sizes are set through TableCellUtils: 19 for the link toggle and 14 for the block-type
		// toggle.
		TableCellUtils.setButtonDimensions(19, new AbstractButton[]{button});
		TableCellUtils.setButtonDimensions(14, new AbstractButton[]{blockTypeButton});
		// Disabled so it cannot be clicked. setLinked makes the disabled icons match the enabled
		// ones, so it still looks normal.
		blockTypeButton.setEnabled(false);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, 
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		JLabel oLabel = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		panel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		// Outlines the label in its own background colour, with the TableCellUtils empty border
		// inside.
		oLabel.setBorder(new CompoundBorder(new LineBorder(oLabel.getBackground()), TableCellUtils.getEmptyBorder()));
		// Reserves room only for the link toggle. For example, a 120-pixel column with a toggle of
		// preferred width 19 gives a 100-pixel label.
		Dimension d = new Dimension(table.getColumnModel().getColumn(column).getWidth() - button.getPreferredSize().width - 1,100);
		oLabel.setPreferredSize(d);
		
		// The panel is shared by every cell, so its children are removed and rebuilt on each call.
		panel.removeAll();
		panel.add(oLabel);
		
		if (displayBlockType || displayButton) {
			
			panel.add(Box.createHorizontalGlue());
			
			if (displayBlockType) {
				panel.add(blockTypeButton);
				// Follows row selection so that highlighted rows show the block type's selected
				// icon.
				blockTypeButton.setSelected(isSelected);
			}
			
			if (displayButton) {
				// In the toggle's unselected state it shows the unlink icon, and in its selected
				// state the link icon, each in the _w variant on highlighted rows.
				button.setIcon(isSelected ? icon_unlinked_selected : icon_unlinked);
				button.setSelectedIcon(isSelected ? icon_linked_selected : icon_linked);
				panel.add(button);
			}
		}
		return panel;
	}
	
	JToggleButton getButton() {
		return button;
	}
	
	public void setLinked(Boolean linked, BlockType blockType) {
		// A null linked hides the link toggle and leaves its previous selected state untouched.
		if (linked != null)
			button.setSelected(linked);
		displayButton = linked != null;
		
		if (blockType != null) {
			blockTypeButton.setIcon(blockType.getIcon());
			blockTypeButton.setSelectedIcon(blockType.getIconSelected());
			blockTypeButton.setDisabledIcon(blockType.getIcon());
			blockTypeButton.setDisabledSelectedIcon(blockType.getIconSelected());
		}
		// A null blockType hides the block-type toggle; its previous icons stay set.
		displayBlockType = blockType != null;
	}

}
