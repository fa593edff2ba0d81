/*
 * Lets a table cell choose an interpretation header from the database in a combo box, and returns
 * the chosen header's ID as the cell value. Each combo entry is a ComboboxItem that pairs a label
 * with an InterpHdr. An "Inherited" entry with a null value normally comes first and maps to a
 * null cell value. The list is loaded at construction and rebuilt by restrictCombo, which keeps
 * only the headers in the given collection. allowNullValue later adds or removes the null entry,
 * so calling restrictCombo again brings it back.
 */
package rensaza.table;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;

import rensaza.FrameRensaza;
import rensaza.uiutil.ComboboxItem;

import model2_1.InterpHdr;
import model2_1.SBdb;

public class InterpEditor extends ComboEditor implements AllowNullEditor {
	
	public static final String INHERIT="Inherited";
	private final SBdb sbdb;
	
	public InterpEditor(SBdb dbconnect) {
		super(new JComboBox());
		this.sbdb=dbconnect;
		addDefaultValues(null);
	}
	
	/**
	 * Clears the combo and refills it: first the null-valued INHERIT entry, then every header from
	 * the database in sorted order, filtered by restriction only when restriction is not null. If
	 * getInterps throws, the error is shown and the combo holds only the INHERIT entry.
	 */
	private void addDefaultValues(Collection<InterpHdr> restriction) {
		JComboBox combo = (JComboBox) editorComponent;
		combo.removeAllItems();
		addComboItem(INHERIT, null);
		try {
			List<InterpHdr> interps = sbdb.getInterps();
			Collections.sort(interps);
			for(InterpHdr hdr: interps){
				if(restriction == null || restriction.contains(hdr))
					addComboItem(hdr.toString(),hdr);
			}
		}catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}
	}

	@Override
	public void allowNullValue(boolean includeNull) {
		if (includeNull) {
			// Inserts the null entry only when index 0 is not already null-valued, so repeated
			// calls with true never duplicate it.
			if (((JComboBox)editorComponent).getItemCount() == 0 || getValueAt(0) != null)
				insertComboItemAt(0, INHERIT, null);
		} else {
			// Removes index 0 only when it holds the null entry, so a real header is never
			// dropped.
			if(((JComboBox)editorComponent).getItemCount() > 0 && getValueAt(0) == null)
					((JComboBox)editorComponent).removeItemAt(0);
		}
	}
	
	public void restrictCombo(Collection<InterpHdr> hdrs){
		addDefaultValues(hdrs);
	}

	/**
	 * The table receives the header's interp ID, not the header itself; INHERIT or no selection
	 * both give null.
	 */
	public Object getCellEditorValue() {
		InterpHdr hdr = getSelectedValue();
		if (hdr==null) return null;
		return hdr.getInterpID();
	}
	
	private InterpHdr getSelectedValue() {
		JComboBox combo = (JComboBox) editorComponent;
		return getValueAt(combo.getSelectedIndex());
	}
	
	@SuppressWarnings("unchecked")
	private InterpHdr getValueAt(int index) {	
		JComboBox combo = (JComboBox) editorComponent;
		ComboboxItem<InterpHdr> item = (ComboboxItem<InterpHdr>) combo.getItemAt(index);
		// With the default combo model, getItemAt returns null for an index out of range, such as
		// -1 when nothing is selected, so this also yields null.
		if (item == null) return null;
		return item.getValue();
	}
	
	private void addComboItem(String label, InterpHdr value) {
		JComboBox combo = ((JComboBox) editorComponent);
		combo.addItem(new ComboboxItem<InterpHdr>(value,label));
	}
	
	private void insertComboItemAt(int index, String label, InterpHdr value) {
		JComboBox combo = ((JComboBox) editorComponent);
		combo.insertItemAt(new ComboboxItem<InterpHdr>(value,label), index);	
	}

}
