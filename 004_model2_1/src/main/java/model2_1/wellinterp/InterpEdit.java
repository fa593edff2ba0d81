package model2_1.wellinterp;

import java.sql.SQLException;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import model2_1.WellInterp;

/**
 * An undoable change to one item of a well interpretation. Undo and redo write the database
 * change (not committed); doCommitAndNotify then commits it and tells the interpretation's
 * observers, with getNotifier() as the argument.
 */
public abstract class InterpEdit<T extends InterpItem> extends AbstractUndoableEdit {

    protected final WellInterp interp;
    protected final String name;
    protected T before;
    protected T after;

    protected InterpEdit(WellInterp interp, String name, T before, T after) {
        this.interp = interp;
        this.name = name;
        this.before = before;
        this.after = after;
    }

    /** Replaces the current item (after a redo, the "after" item; else "before") by the other. */
    protected abstract T swap(T current, T replacement) throws SQLException;

    @Override
    public void undo() throws CannotUndoException {
        // super.undo comes first, so a disallowed undo throws before any database change.
        super.undo();
        try {
            // swap returns the item now in place, which may be a different object. It becomes
            // "before" for the next redo.
            T restored = swap(after, before);
            before = restored;
        } catch (SQLException e) {
            throw new CannotUndoException();
        }
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        try {
            // The returned item becomes "after", so the next undo swaps out the object actually in
            // place.
            after = swap(before, after);
        } catch (SQLException e) {
            throw new CannotRedoException();
        }
    }

    @Override
    public String getPresentationName() {
        return name;
    }

    /** The item now in the interpretation (or the deleted one), for observers. */
    public Object getNotifier() {
        // After a delete, "after" is null, so the deleted "before" item is given.
        return after != null ? after : before;
    }

    public void doCommitAndNotify() throws SQLException {
        // The commit comes first, so observers see the committed state.
        interp.getDatabase().commit();
        interp.notifyObservers(getNotifier());
    }
}
