/*
 * Shows a LogDef cell as the text "custom" and any other value as null, with "<Default>" given to
 * the ButtonRenderer constructor. canClear(true) is set on every render.
 */
package rensaza.table;

import java.awt.Component;

import javax.swing.JTable;

import model2_1.LogDef;

public class LogDefRenderer extends ButtonRenderer {

	public LogDefRenderer() {
		super("<Default>");
	}
		
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		canClear(true);
		if (value instanceof LogDef) {
			value = "custom";
		} else {
			value = null;
		}
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}

}
