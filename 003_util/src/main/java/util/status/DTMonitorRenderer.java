/*
 * Draws a DTMonitor cell as two side-by-side labels: the left shows the monitor's own status text
 * on its status colour, the right shows the linked monitor's text on the table background. One
 * panel is returned for every cell, so each call resets borders, colours and text.
 */
package util.status;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class DTMonitorRenderer extends JPanel implements TableCellRenderer {

	private final JLabel jLabelWs = new JLabel();
	private final JLabel jLabelDb = new JLabel();
	private Border selectedBorder; // used when table is selected
	private Border wsBorder; // used to show the boundary of the WS and DB halves

	public DTMonitorRenderer() {
		setLayout(new GridLayout(1, 2));
		add(jLabelWs);
		add(jLabelDb);
		jLabelDb.setOpaque(true);
		jLabelWs.setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object dbItem, boolean isSelected, boolean hasFocus, int row, int column) {

		if (isSelected && dbItem != null) {
			if (selectedBorder == null) {
				selectedBorder = BorderFactory.createMatteBorder(1, 0, 1, 0, table.getSelectionBackground());
			}
			setBorder(selectedBorder);
		} else {
			setBorder(null);
		}

		// The database half is always reset to table colours; getDbStatus is not used for its
		// background.
		jLabelDb.setBackground(table.getBackground());
		jLabelDb.setForeground(table.getForeground());

		if (dbItem != null) {
			if (dbItem instanceof DTMonitor) {
				DTMonitor monitor = (DTMonitor) dbItem;
				jLabelWs.setBackground(monitor.getStatus());
				jLabelWs.setText(monitor.statusString());
				jLabelDb.setText(monitor.dbStatusString());

			} else {
				// With assertions disabled, other types show their toString in the left half.
				assert (false); // this should never happen - just catching programming errors during development
				jLabelWs.setText(dbItem.toString());
				jLabelDb.setText("");
			}
		} else {
			jLabelWs.setBackground(table.getBackground());
			jLabelWs.setText("");
			jLabelDb.setText("");
		}

		// A 2-pixel right edge in the grid colour marks the split; it is created once from the
		// first table seen.
		if (wsBorder == null) {
			wsBorder = BorderFactory.createMatteBorder(0, 0, 0, 2, table.getGridColor());
		}
		jLabelWs.setBorder(wsBorder);

		return this;
	}

}
