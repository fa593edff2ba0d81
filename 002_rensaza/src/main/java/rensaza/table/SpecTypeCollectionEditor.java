/*
 * Collection cell editor for a set of spec sub-types that the cell stores as Integer IDs but the
 * user sees as names. When editing starts, each ID is turned into a name through SBdb. The base
 * editor offers the names from getFullList and allows an empty choice. getCellEditorValue maps the
 * chosen names back to IDs and returns null for an empty set.
 */
package rensaza.table;

import java.awt.Component;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JTable;

import model2_1.SBdb;

public class SpecTypeCollectionEditor extends CollectionEditor {

    private final SBdb sbdb;

    public SpecTypeCollectionEditor(JFrame frame, SBdb sbdb) {
        super(frame);
        this.sbdb = sbdb;
    }

    @Override
    Object[] getFullList() {
        try {
            // Drains the database iterator into a list. An SQLException yields null instead of an
            // array.
            Iterator<String> specTypeIterator = sbdb.getSpecTypeIterator();
            ArrayList<String> specTypes = new ArrayList<>();
            while (specTypeIterator.hasNext()) {
                specTypes.add(specTypeIterator.next());
            }
            return specTypes.toArray();
        } catch (SQLException ex) {
            return null;
        }
    }

    //override to convert sub-type IDs to names
    @Override
    public Component getTableCellEditorComponent(JTable table,
            Object value, boolean isSelected, int row, int column) {
        if (value != null) {
            collection = new HashSet();
            for (Object o : (Collection) value) {
                try {
                    // Each element must be an Integer. A failed lookup keeps the raw ID in the set
                    // so it still appears, and duplicate names collapse in the HashSet.
                    collection.add(sbdb.getSpecType((Integer) o));
                } catch (SQLException sql) {
                    sql.printStackTrace();
                    collection.add(o);
                }
            }
        }

        return renderer.getTableCellRendererComponent(table, collection, isSelected, isSelected, row, column);
    }

    @Override
    String getSelectionType() {
        return "sub-types";
    }

    @Override
    boolean allowNone() {
        return true;
    }

    //override to convert sub-type names back to IDs
    @Override
    public Object getCellEditorValue() {
        HashSet<Integer> specTypes = new HashSet<>();
        if (collection != null) {
            try {
                for (Object o : collection) {
                    // If any lookup throws, the loop stops, and only the IDs converted before the
                    // failure are kept.
                    int id = sbdb.getSpecType(o.toString());
                    specTypes.add(id);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // An empty selection is stored as null rather than as an empty set.
        if (specTypes.isEmpty()) {
            return null;
        }
        return specTypes;
    }
}
