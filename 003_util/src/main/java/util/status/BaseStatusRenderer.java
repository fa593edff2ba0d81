/*
 * Renders table cells as text from the subclass's getTextFromItem, on a background taken from the
 * cell's SbugsStatus colour, or from the table's normal or selection colour for other values. The
 * single renderer component is reused for every cell, so border, text and background are set on
 * every call.
 */
package util.status;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

public abstract class BaseStatusRenderer extends DefaultTableCellRenderer {
	private Border selectedBorder = null;

	public BaseStatusRenderer() {
		init();
	}

	private void init() {
		setOpaque(true);
	}

	public abstract String getTextFromItem(Object dbItem);

	@Override
	public Component getTableCellRendererComponent(JTable table, Object dbItem, boolean isSelected, boolean hasFocus, int row, int column) {
		if (isSelected && dbItem != null) {
			// Built once from the first table's selection colour and reused after that.
			if (selectedBorder == null) {
				selectedBorder = BorderFactory.createMatteBorder(1, 0, 1, 0, table.getSelectionBackground());
			}
			setBorder(selectedBorder);
		} else {
			setBorder(null);
		}
		setText(getTextFromItem(dbItem));
		Color c;
		if (dbItem != null && dbItem instanceof SbugsStatus) {
			c = ((SbugsStatus) dbItem).getStatus();
		} else {
			c = isSelected ? table.getSelectionBackground() : table.getBackground();
		}
		setBackground(c);
		return this;
	}
}
