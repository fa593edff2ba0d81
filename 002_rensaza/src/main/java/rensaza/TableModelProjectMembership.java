/*
 * Swing table model that builds a grid of wells against projects. Each well is a row whose column
 * 0 holds the well's name, followed by one Boolean column per distinct project that any well
 * belongs to. The constructor fetches each such project once from SBdb into a TreeMap keyed by
 * project ID. getValueAt and setupTable both walk the keys in ascending order, so column n always
 * refers to the n-th smallest project ID.
 */
package rensaza;

import java.sql.SQLException;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import model2_1.Project;
import model2_1.SBdb;
import model2_1.Well;

import util.SB;
import util.SBException;

public class TableModelProjectMembership extends AbstractTableModel {
    private final SBdb sbdb;
    private final List<Well> wells;
    private final TreeMap<Integer, Project> projects = new TreeMap<>();

    public TableModelProjectMembership(List<Well> wells, SBdb sbdb) throws SQLException, SBException {
	this.wells = wells;
	this.sbdb = sbdb;
	init();
    }

    private void init() throws SQLException, SBException {
	for (Well well : wells) {
	    for (Integer projID : well.getHeader().getProjIDs()) {
		// The check fetches each project only once: wells in projects {3, 7} and {7} cause two
		// lookups, not three.
		if (projects.get(projID) == null) {
		    projects.put(projID, sbdb.getProject(projID.intValue()));
		}
	    }
	}
    }

    @Override
    public int getRowCount() {
	return wells.size();
    }

    @Override
    public int getColumnCount() {
	// The extra column is the well-name column at index 0.
	return projects.size() + 1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
	if (columnIndex == 0) {
	    return wells.get(rowIndex).toString();
	}
	// The key is found by a linear walk: with keys 3 and 7, column 2 stops at the second key and
	// gives projID 7.
	int index = 0;
	Integer projID = null;
	for (Integer key : projects.navigableKeySet()) {
	    if (++index == columnIndex) {
		projID = key;
		break;
	    }
	}
	if (projID == null) {
	    return null;
	}
	return wells.get(rowIndex).getHeader().isProjectMember(projID);
    }

    void setupTable(JTable table) {
	table.getColumnModel().getColumn(0).setHeaderValue("Well");
	int index = 0;
	for (Integer key : projects.navigableKeySet()) {
	    index++;
	    table.getColumnModel().getColumn(index).setHeaderValue(projects.get(key).getName());
	}
	SB.setTableHeaderBold(table);
    }

    /**
     * Boolean columns make JTable draw membership as check boxes.
     */
    @Override
    public Class getColumnClass(int col) {
	switch (col) {
	case 0:
	    return String.class;
	default:
	    return Boolean.class;
	}
    }
}
