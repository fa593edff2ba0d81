/*
 * Supplies the analyst choices for a collection editor: by default every user in the database, or
 * else a list set through restrictList, sorted in both cases.
 */
package rensaza.table;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;

import rensaza.FrameRensaza;

import model2_1.SBdb;
import model2_1.Userdef;

/**
 * Collection editor that provides the users in the SBdb, optionally restricted
 * to a given list.
 */
public class AnalystCollectionEditor extends CollectionEditor {

    private final SBdb sbdb;
    private List<Userdef> restricted;
    
    public AnalystCollectionEditor(JFrame parent, SBdb sbdb) {
        super(parent);
        this.sbdb = sbdb;
    }
    
    public void restrictList(List<Userdef> analysts){
        restricted = analysts;
    }

    @Override
    Object[] getFullList() {
        // An empty restriction is dropped, so it falls back to the full user list rather than
        // offering nothing.
        if(restricted!=null && restricted.isEmpty()){
            restricted = null;
        }
        try {
            // The database list is copied before sorting, but a restricted list is sorted in
            // place, so the caller's list is reordered. On SQLException an error dialog is shown
            // and null is returned.
            List<Userdef> users = restricted!=null? restricted:new ArrayList<>(sbdb.getUsers());
            Collections.sort(users);
            return users.toArray();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
            return null;
        }
    }

    @Override
    String getSelectionType() {
        return "Analysts";
    }

    @Override
    boolean allowNone() {
        return true;
    }
}
