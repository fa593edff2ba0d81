/*
 * Base for edits that perform their own change through doEdit. A flag alternates between the
 * undoable and redoable states, and a new edit starts undoable.
 */
package util;

import java.sql.SQLException;

import javax.swing.undo.AbstractUndoableEdit;

public abstract class SbugsEdit extends AbstractUndoableEdit{
        
        private boolean undo = true;
    
        /**
         * Performs the edit.
         */
        public abstract void doEdit() throws SBException, SQLException;

        @Override
        public void undo() {
            // Only flips the flag; any actual reversal is left to subclasses that override this.
            undo = false;

        }
        
        @Override
        public void redo() {
            undo = true;
            
        }


        @Override
        public boolean canUndo() {
            return undo;
        }

        @Override
        public boolean canRedo() {
            return !undo;
        }

        
        
    }
