/*
 * Edits a PanelTaxonOcc.Filter cell through DialogPanelTaxonFilter. setContext supplies the outer
 * group-set filter, the discipline and the project ID that the dialog needs. It has to be called
 * before the button is used, because disc is read to build the dialog's "All ..." label.
 * Confirming takes the dialog's filter, and the clear button sets null.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JTable;

import ixtenix.panel.PanelTaxonOcc;

import rensaza.chart.DialogPanelTaxonFilter;

import model2_1.TxGroupSet;
import model2_1.api.Discipline;

public class PanelTaxonOccFilterEditor extends ButtonEditor implements AllowNullEditor {
	
	private final JFrame parent;
	private PanelTaxonOcc.Filter filter;
	private TxGroupSet outerFilter;
	private Discipline disc;
	private int projID;
	/**
	 * Fixed at construction and passed to the dialog as its last argument.
	 */
	private final boolean innerPanel;
	
	public PanelTaxonOccFilterEditor(JFrame parent, String type, boolean inner) {
		super(type);
		this.parent = parent;
		innerPanel=inner;
	}

	public Object getCellEditorValue() {
		return filter;
	}

	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == renderer.getButton()) {
			// The dialog starts from the current filter, with "All " plus the discipline's noun as
			// its label.
			DialogPanelTaxonFilter dialog = new DialogPanelTaxonFilter(parent, true, filter, "All "+disc.getNoun(), outerFilter, disc, projID, innerPanel);
			dialog.setLocationRelativeTo(renderer);
			dialog.setVisible(true);
			if ( dialog.isOK()) {
				filter = dialog.getSelectedFilter();
				fireEditingStopped();
			} else {
				fireEditingCanceled();
			}
		} else if (e.getSource() == renderer.getClearButton()) {
			filter = null;
			fireEditingStopped();
		}
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		// The cast expects either null or a PanelTaxonOcc.Filter.
		filter = (PanelTaxonOcc.Filter) value;
		return renderer.getTableCellRendererComponent(table,value, isSelected, isSelected, row, column);
	}

	@Override
	public void allowNullValue(boolean canClear) {
		renderer.canClear(canClear);
	}
	
	public void setContext(TxGroupSet txfilter, Discipline disc, int projID){
		this.outerFilter=txfilter;
		this.disc=disc;
		this.projID=projID;
	}

}
