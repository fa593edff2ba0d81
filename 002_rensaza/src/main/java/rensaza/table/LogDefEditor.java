/*
 * Edits a cell whose value is either a custom LogDef or an abbreviation string that names a stored
 * default. The button opens DialogLogDef on a new LogDef, built either from the custom value or
 * from the stored default for the abbreviation. Confirming makes that LogDef the cell value, and
 * the clear button sets null.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.JFrame;
import javax.swing.JTable;

import rensaza.DialogLogDef;

import model2_1.LogDef;
import model2_1.SBdb;

public class LogDefEditor extends ButtonEditor implements AllowNullEditor {

	private final JFrame parent;
	private final SBdb sbdb;
	private LogDef logDef;
	private String abr;
	
	public LogDefEditor(JFrame parent, SBdb sbdb) {
		this.sbdb = sbdb;
		this.parent=parent;
	}

	public Object getCellEditorValue() {
		return logDef;
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == renderer.getButton()) {
			LogDef def;
			// With no custom definition yet, starts from the stored default for abr. On
			// SQLException the trace is printed and editing is cancelled.
			if (logDef==null) {
				try {
					def = new LogDef(sbdb.getLogDef(abr));
				} catch (SQLException sql) {
					sql.printStackTrace();
					fireEditingCanceled();
					return;
				}
			} else {
				def = logDef;
			}
			DialogLogDef dialog= new DialogLogDef(parent, true, def, null);
			dialog.setLocationRelativeTo(renderer);
			dialog.setVisible(true);
			// Only a confirmed dialog adopts def; cancelling leaves logDef as it was.
			if (dialog.isOK()) {
				logDef=def;
				fireEditingStopped();
			} else {
				fireEditingCanceled();
			}
		} else if (e.getSource() == renderer.getClearButton()) {
			logDef = null;
			fireEditingStopped();
		}
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// Works on a new LogDef built from the value rather than on the table's own object.
		if (value instanceof LogDef) {
			logDef = new LogDef((LogDef) value);
			abr = null;
		} else {
			abr = value.toString();
			logDef = null;
			// A non-LogDef value is passed to the renderer as null, so the abbreviation text is
			// not shown in the editor.
			value=null;
		}
		return renderer.getTableCellRendererComponent(table,value, isSelected, isSelected, row, column);
	}

	@Override
	public void allowNullValue(boolean canClear) {
		renderer.canClear(canClear);
	}

}
