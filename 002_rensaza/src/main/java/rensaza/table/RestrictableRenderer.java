/*
 * Draws a cell as a label, plus an icon button on the right when the value is an SBRestrictable
 * whose icon string resolves through IconFactory. The panel and button are shared by every cell
 * and rebuilt on each call.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import rensaza.IconFactory;

import model2_1.SBRestrictable;

public class RestrictableRenderer extends DefaultTableCellRenderer {

	private final JPanel panel = new JPanel();
	private final JButton button;
	
	public RestrictableRenderer() {
		super();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		button = new JButton();
		button.setContentAreaFilled(false);
		button.setFocusPainted(false);
		button.setBorderPainted(false);
		// Minimum, maximum and preferred width are all 19, so BoxLayout keeps the button that
		// width. The maximum height of 100 lets it stretch to the row height.
		button.setMaximumSize(new Dimension(19,100));
		button.setMinimumSize(new Dimension(19,100));
		button.setPreferredSize(new Dimension(19,10));
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		JLabel oLabel = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		panel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		oLabel.setBorder(new CompoundBorder(new LineBorder(oLabel.getBackground()), TableCellUtils.getEmptyBorder()));
		// Reserves the button's width even when no icon is shown. For example, a 150-pixel column
		// gives a 130-pixel label.
		Dimension d = new Dimension(table.getColumnModel().getColumn(column).getWidth() - button.getPreferredSize().width - 1,100);
		oLabel.setPreferredSize(d);
		panel.removeAll();
		panel.add(oLabel);
		// For any other value, or when no icon is found, only the label is shown.
		if (value instanceof SBRestrictable) {
			Icon icon = IconFactory.getIcon(((SBRestrictable) value).getIconString());
			if (icon != null) {
				panel.add(Box.createHorizontalGlue());
				button.setIcon(icon);
				panel.add(button);
			}
		}
		return panel;
	}
	
	
}
