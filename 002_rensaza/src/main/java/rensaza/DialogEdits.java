package rensaza;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import model2_1.SBdb;
import model2_1.Well;
import model2_1.WellInterp;

import util.DepthUtils;
import util.SBException;

/**
 * Steps shared by the dialogs that edit a well's lists and interpretation: reading a typed depth,
 * storing with a commit or a rollback, and deleting after the user has confirmed.
 */
final class DialogEdits {

    /** Changes the database; the change is committed (or rolled back) by the caller. */
    interface Store {
        void store() throws SQLException, SBException;
    }

    /** Deletes one item from the database. */
    interface Delete<T> {
        void delete(T item) throws SQLException, SBException;
    }

    /** Deletes from an interpretation. */
    interface InterpDelete {
        void delete() throws SQLException;
    }

    private DialogEdits() {
    }

    /**
     * The depth typed in the field, in the given units, converted to metres.
     *
     * @throws NumberFormatException when the field does not hold a number
     */
    static double depthInMetres(JTextField field, char units, Well well) {
        // Surrounding blanks are ignored. An empty field also throws NumberFormatException.
        return DepthUtils.convToM(Double.parseDouble(field.getText().trim()), units, well.getType());
    }

    /**
     * Stores and commits. When the store is refused (SBException) the change is rolled back and the
     * reason shown as a warning; an SQL error is rolled back and shown with its stack.
     *
     * @return whether the change was committed
     */
    static boolean storeAndCommit(JDialog dialog, SBdb db, Store store) {
        try {
            store.store();
            db.commit();
            return true;
        } catch (SBException sbe) {
            // The rollback happens before the modal message, so nothing uncommitted is left
            // pending while the user reads it.
            db.doRollback();
            JOptionPane.showMessageDialog(dialog, sbe.getMessage(), dialog.getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
        return false;
    }

    /**
     * Deletes the items of the table's selected rows (the rows showing list) once the user has
     * confirmed, and commits. one and many name the items, e.g. "marker" and "markers".
     */
    static <T> void deleteSelected(JDialog dialog, JTable table, List<T> list, String one, String many, SBdb db,
            Delete<T> delete) {
        // A negative index means no row is selected.
        if (table.getSelectedRow() < 0) {
            JOptionPane.showMessageDialog(dialog, "No " + many + " selected", dialog.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Collected before deleting, as each delete shortens the list.
        List<T> toDelete = new ArrayList<>();
        // Row indices index the list directly, so the table must show the list in the same order,
        // unsorted.
        for (int r : table.getSelectedRows()) {
            toDelete.add(list.get(r));
        }
        if (JOptionPane.showConfirmDialog(dialog, "Really delete " + (toDelete.size() == 1 ? "this " + one + "?"
                : "these " + toDelete.size() + " " + many + "?"), dialog.getTitle(), JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            table.clearSelection();
            for (T item : toDelete) {
                delete.delete(item);
            }
            db.commit();
        } catch (SQLException | SBException sql) {
            db.doRollback();
            FrameRensaza.showStackError("Error", sql, db);
        }
    }

    /** Undoes what was stored and reloads the interpretation's data to match the database. */
    static void rollback(SBdb db, WellInterp interp) {
        db.doRollback();
        try {
            // The reload brings the in-memory data back to the database after a partial change. A
            // failure here is only printed, since the rollback has already been done.
            interp.load();
        } catch (SQLException | SBException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the question; on yes deletes from the interpretation, commits, tells the
     * interpretation's observers of the deleted item and closes the dialog as confirmed.
     */
    static void confirmAndDelete(SBDialog dialog, String question, SBdb db, WellInterp interp, Object deleted,
            InterpDelete delete) {
        if (JOptionPane.showConfirmDialog(dialog, question, dialog.getTitle(), JOptionPane.YES_NO_OPTION)
                != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            delete.delete();
            db.commit();
            // Observers are told only after the commit, so they never see a change that could
            // still be rolled back.
            interp.notifyObservers(deleted);
            dialog.setOK();
        } catch (SQLException e) {
            rollback(db, interp);
            FrameRensaza.showStackError("SQL Error", e, db);
        }
    }
}
