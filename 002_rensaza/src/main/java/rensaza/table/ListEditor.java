/*
 * Lets a button-style cell editor pick one object from the list set by setList, through a modal
 * DialogList. getTableCellEditorComponent seeds selection with the cell's value. The renderer's
 * main button opens the dialog, and its clear button sets null. Each path ends editing with either
 * stop, which keeps selection, or cancel, which leaves the table's value unchanged. setList has to
 * be called before the button is clicked, because the list is read without a null check.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;

import rensaza.DialogList;

public class ListEditor extends ButtonEditor implements AllowNullEditor {

	private final JFrame parent;
	private final String listDialogTitle;
	private List list;
	private Object selection;
	private final ListCellRenderer cellRenderer;
	
	public ListEditor(JFrame parent, String listDialogTitle) {
		this.parent = parent;
		this.listDialogTitle = listDialogTitle;
		// Without a renderer argument, null is passed on to DialogList as the cell renderer.
		this.cellRenderer = null;
	}
	
	public ListEditor(JFrame parent, String listDialogTitle, ListCellRenderer cellRenderer) {
		this.parent = parent;
		this.listDialogTitle = listDialogTitle;
		this.cellRenderer = cellRenderer;
	}

	public Object getCellEditorValue() {
		return selection;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == renderer.getButton()) {
			// With an empty list the user is told so and editing is cancelled instead of showing
			// an empty dialog; because of the cancel, the table keeps its old value.
			if(list.isEmpty()) {
				JOptionPane.showMessageDialog(parent, "There are no items to choose.","Selection",JOptionPane.INFORMATION_MESSAGE);
				selection = null;
				fireEditingCanceled();
				return;
			}
			DialogList dialog = new DialogList(parent, true, listDialogTitle, null, list, true, false, cellRenderer);
			dialog.setLocationRelativeTo(renderer);
			dialog.setVisible(true);
			// The dialog is modal, so setVisible returns only after it closes. A null selection
			// means the user closed it without choosing, which cancels.
			if (dialog.getSelection() != null) {
				selection = dialog.getSelection(); 
				fireEditingStopped();
			} else {
				fireEditingCanceled();
			}
		} else if (e.getSource() == renderer.getClearButton()) {
			selection = null;
			fireEditingStopped();
		}
	}
	
	public void setList(List list) {
		this.list = list;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// Seeding with the current value means a stop without a new choice returns the original
		// value.
		selection = value;
		return renderer.getTableCellRendererComponent(table,value, isSelected, isSelected, row, column);
	}

	@Override
	public void allowNullValue(boolean canClear) {
		// Decides whether the renderer offers the clear button that sets the value to null.
		renderer.canClear(canClear);
		
	}

}
