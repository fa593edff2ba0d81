/*
 * Edits a link cell by reusing a LinkRenderer as the editing component, so the cell looks the same
 * while it is being edited. Clicks on the renderer's link toggle go to the listener given to the
 * constructor. The edited value is the toggle's selected state as a Boolean.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import ixtenix.core.BlockType;

public class LinkEditor extends AbstractCellEditor implements TableCellEditor {
	
	private final LinkRenderer renderer = new LinkRenderer();

	public LinkEditor(ActionListener actionListener) {
		renderer.getButton().addActionListener(actionListener);
	}
	
	@Override
	public Object getCellEditorValue() {
		return renderer.getButton().isSelected();
	}
	
	/**
	 * The toggle state and block-type icon come from this call, not from the cell value, which is
	 * only used as label text.
	 */
	public void setLinked(Boolean linked, BlockType blockType) {
		renderer.setLinked(linked, blockType);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// Always drawn as selected and focused while editing.
		return renderer.getTableCellRendererComponent(table, value, true, true, row, column);
	}

}
