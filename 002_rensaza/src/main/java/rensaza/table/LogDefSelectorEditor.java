/*
 * Edits a LogDef cell in one of two modes. When the cell is empty, the button lists every stored
 * LogDef to pick from; otherwise it opens DialogLogDef on the current value. The clear button sets
 * null. getCellEditorValue returns the logDef field as it stands after these paths.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JTable;

import rensaza.DialogList;
import rensaza.DialogLogDef;

import model2_1.LogDef;
import model2_1.SBdb;

public class LogDefSelectorEditor extends ButtonEditor implements AllowNullEditor {
	
	private LogDef logDef;
	private final JFrame parent;
	private final SBdb sbdb;
	

	public LogDefSelectorEditor(JFrame parent, SBdb dbconnect) {
		this.parent = parent;
		this.sbdb = dbconnect;
	}

	@Override
	public Object getCellEditorValue() {
		return logDef;
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// The cast expects either null or a LogDef.
		logDef = (LogDef) value;
		return renderer.getTableCellRendererComponent(table,value, isSelected, isSelected, row, column);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == renderer.getButton()) {
			if (logDef==null) {
				try {
					DialogList dialog= new DialogList(parent, true, "Select Log Title", null, new ArrayList<LogDef>(sbdb.getLogDefs()), true, false);
					dialog.setLocationRelativeTo(renderer);
					dialog.setVisible(true);
					if (dialog.getSelection() != null) {
						// The picked entry is wrapped in a new LogDef before it becomes the value.
						logDef=new LogDef((LogDef) dialog.getSelection());
						fireEditingStopped();
					} else {
						fireEditingCanceled();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					fireEditingCanceled();
				}
			} else {

				// Here the dialog receives the held object itself, not a new LogDef as in the pick
				// path above.
				DialogLogDef dialog= new DialogLogDef(parent, true, logDef, null);
				dialog.setLocationRelativeTo(renderer);
				dialog.setVisible(true);
				if (dialog.isOK())
					fireEditingStopped();
				else 
					fireEditingCanceled();

			}
		} else if (e.getSource() == renderer.getClearButton()) {
			logDef = null;
			fireEditingStopped();
		}
	}

	@Override
	public void allowNullValue(boolean allowNull) {
		renderer.canClear(allowNull);
	}
	
}
