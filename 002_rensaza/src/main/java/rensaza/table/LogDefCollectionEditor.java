/*
 * Fills CollectionEditor with the log default abbreviations from the database, sorted
 * alphabetically. The choice is labelled "Wireline Log Defaults", allows none, and passes "<all
 * available>" to the superclass.
 */
package rensaza.table;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JFrame;

import rensaza.FrameRensaza;

import model2_1.SBdb;

public class LogDefCollectionEditor extends CollectionEditor {
	
	private final SBdb sbdb;
	
	public LogDefCollectionEditor(JFrame parent, SBdb dbconnect) {
		super(parent, "<all available>");
		this.sbdb = dbconnect;
	}
	

	@Override
	Object[] getFullList() {
		try {
			ArrayList<String> defs = new ArrayList<String>(sbdb.getLogDefAbrs());
			Collections.sort(defs);
			return defs.toArray();
		} catch (SQLException sql) {
			// On a database error the error is shown and null is returned instead of a list.
			FrameRensaza.showStackError("SQL Error", sql,sbdb);
			return null;
		}
	}

	@Override
	boolean allowNone() {
		return true;
	}

	@Override
	String getSelectionType() {
		return "Wireline Log Defaults";
	}

}
