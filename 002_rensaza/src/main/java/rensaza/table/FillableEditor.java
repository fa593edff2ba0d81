package rensaza.table;

import model2_1.SBdb;

/**
 * Something that can fill itself using data from a Sbdb, eg. a combobox that
 * needs to regather the list of items when the database changes.
 *
 *
 */
public interface FillableEditor {

    /**
     * Implementations clear and reload their items, so this can be called again after the database
     * changes.
     */
    public void fill(SBdb sbdb);
}
