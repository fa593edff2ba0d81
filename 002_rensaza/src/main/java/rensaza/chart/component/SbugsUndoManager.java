/*
 * Extends Swing's UndoManager so that after each undo or redo, an edit that is an InterpEdit is
 * committed and its listeners notified. A SQLException from that commit is shown through
 * SbugsExceptionHandler rather than thrown.
 */
package rensaza.chart.component;

import java.sql.SQLException;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import rensaza.userconnect.SbugsExceptionHandler;

import model2_1.wellinterp.InterpEdit;

public class SbugsUndoManager extends UndoManager {

   @Override
   public synchronized void undo() throws CannotUndoException {
      // The edit is captured before super.undo() moves the undo position, because afterwards
      // editToBeUndone() would return the previous edit.
      UndoableEdit edit = editToBeUndone();
      super.undo();
      doInterpEditCommitAndNotify(edit);
   }
   
   @Override
   public synchronized void redo() throws CannotRedoException {
      UndoableEdit edit = editToBeRedone();
      super.redo();
      doInterpEditCommitAndNotify(edit);
   }
   
   private void doInterpEditCommitAndNotify(UndoableEdit edit) {
      if (edit instanceof InterpEdit) {
         InterpEdit interpEdit = (InterpEdit) edit;
         try {
            interpEdit.doCommitAndNotify();
         } catch (SQLException e) {
            SbugsExceptionHandler.showStackError(e);
         }
      }
   }
}
