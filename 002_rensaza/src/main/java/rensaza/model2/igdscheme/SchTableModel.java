/*
 * Abstract base for scheme unit tables: it holds the scheme type, the row builders and the surface
 * builders, while subclasses supply the row factory and the table setup.
 */
package rensaza.model2.igdscheme;

import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import model2_1.IGDUnitBase;
import model2_1.SBdb;
import model2_1.Surface;

abstract class SchTableModel extends AbstractTableModel {
	final int igdType;

	SchTableModel(int igdType) {
		this.igdType = igdType;
	}

	abstract void setupTable(JTable jTableScheme, JComboBox hierComboBox);

	abstract IGDUnitBase.Builder newBuilder(SBdb sbdb);

	LinkedList<IGDUnitBase.Builder> scheme = new LinkedList<IGDUnitBase.Builder>();
	/**
	 * This list is not created here, so it stays null until it is assigned.
	 */
	LinkedList<Surface.Builder> surfaces;
}
