/*
 * Edits a category filter that the cell stores as a Category array, with null meaning no filter.
 * The array is copied into filter_cat when editing starts. The button opens DialogCategorySelect
 * preselected with it and, if confirmed, replaces filter_cat with the chosen categories; the clear
 * button empties it. getCellEditorValue turns filter_cat back into an array, or null.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JFrame;
import javax.swing.JTable;

import rensaza.FrameRensaza;
import rensaza.chart.properties.taxon.DialogCategorySelect;
import rensaza.userconnect.SbugsSession;

import model2_1.Category;
import model2_1.SBdb;
import model2_1.api.Discipline;

public class PanelEventsCatFilterEditor extends ButtonEditor implements AllowNullEditor {
	
	private final JFrame parent;
	private Discipline disc;
	private SBdb sbdb;
	/**
	 * A working list reused across edits and refilled each time editing starts.
	 */
	private List<Category> filter_cat = new LinkedList<Category>();
	
	public PanelEventsCatFilterEditor(JFrame parent, String nullText) {
		super(nullText);
		this.parent = parent;
		// The database connection is taken from the session once, at construction.
		sbdb = SbugsSession.getDb();
		
	}

	public Object getCellEditorValue() {
		// An empty filter is returned as null rather than a zero-length array, so clearing and
		// choosing nothing look the same to the table.
		if (filter_cat.isEmpty()) return null;
		Category[] cats = new Category[filter_cat.size()];
		int i=0;
		for (Category cat : filter_cat) cats[i++]=cat;
		return cats;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == renderer.getButton()) {
			DialogCategorySelect dialog=null;
			try {
				List<Category> categoryList = sbdb.getCategoryList();
				// When disc is set, only categories of that discipline are kept, compared by
				// identity.
				if (disc != null) {
					ListIterator<Category> it = categoryList.listIterator();
					while (it.hasNext()) {
						Category cat = it.next();
						if (cat.getDisc() != disc) it.remove();
					}
				}
				dialog = new DialogCategorySelect(parent, true, true);
				dialog.setLocationRelativeTo(renderer);
				// The dialog gets the filtered list plus a second, unfiltered list from a new
				// getCategoryList call.
				dialog.setCategories(categoryList, sbdb.getCategoryList());
				if (filter_cat != null && !filter_cat.isEmpty()) {
					// Passes a separate list, so the dialog does not receive filter_cat itself.
					List<Category> originalSelection = new LinkedList<Category>(filter_cat);
					dialog.setSelectedCategories(originalSelection);
				}
				dialog.setVisible(true);
				if (dialog.isOK()) {
					filter_cat.clear();
					filter_cat.addAll(dialog.getCategories());
					fireEditingStopped();
				} else {
					fireEditingCanceled();
				}
			} catch (SQLException sql) {
				FrameRensaza.showStackError("SQL Error", sql,sbdb);
			} finally {
				// Disposes the dialog on every path once it was created, including after an
				// exception.
				if (dialog != null) {
					dialog.dispose();
				}
			}
		} else if (e.getSource() == renderer.getClearButton()) {
			filter_cat.clear();
			fireEditingStopped();
		}
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {

		// The cast expects either null or a Category array.
		Category[] cats = (Category[]) value;
		filter_cat.clear();
		if (cats != null) {
			for (Category cat : cats) filter_cat.add(cat);
		}
		return renderer.getTableCellRendererComponent(table,value, isSelected, isSelected, row, column);
	}
	
	@Override
	public void allowNullValue(boolean canClear) {
		renderer.canClear(canClear);
	}

}
