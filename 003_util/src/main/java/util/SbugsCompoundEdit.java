/*
 * Groups undoable edits under one presentation name and can replay them. doEdits closes the group
 * and then runs each contained edit in insertion order, descending into nested groups. Undo and
 * redo are offered whenever the group holds at least one edit.
 */
package util;

import java.sql.SQLException;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

public class SbugsCompoundEdit extends CompoundEdit {

    final String presentationName;
    
    public SbugsCompoundEdit(String presentationName) {
        super();
        this.presentationName = presentationName;
    }
    
    
    
    public void doEdits() throws SBException, SQLException {
        // Close the edit before performing the contained edits
        end();
        for (UndoableEdit edit : edits) {
            
            // Edits of any other type are skipped, and an exception from one edit stops the
            // remaining edits from running.
            if (edit instanceof SbugsEdit) {
                ((SbugsEdit)edit).doEdit();
            } else if (edit instanceof SbugsCompoundEdit){
                ((SbugsCompoundEdit)edit).doEdits();
            }
        }
       
    }
    
    @Override
    public boolean canUndo() {
        // Unlike CompoundEdit, this does not wait for end(); an empty group reports false.
        if (edits.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public boolean canRedo() {
        if (edits.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getPresentationName() {
        return this.presentationName;
    }

    @Override
    public String getUndoPresentationName() {
        return "Undo " + presentationName;
    }

    @Override
    public String getRedoPresentationName() {
        return "Redo " + presentationName;
    }
    
    
    
}
