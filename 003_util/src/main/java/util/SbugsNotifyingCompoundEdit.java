package util;

import javax.swing.undo.CompoundEdit;

/**
 * Compound edit that notifies an observable's observers on undo and redo.
 */
public class SbugsNotifyingCompoundEdit extends CompoundEdit {

    final String presentationName;
    private final SBObservable observable;
    private final Object arg;
    
    public SbugsNotifyingCompoundEdit(String presentationName, SBObservable observable, Object arg) {
        super();
        this.presentationName = presentationName;
        this.observable = observable;
        this.arg = arg;
    }
    
    @Override
    public void redo() {
        // Observers are notified only after the contained edits are redone, so they see the new
        // state.
        super.redo();
        // A null observable skips notification. Observers run only if the changed flag is set, so
        // it is set here before notifying.
        if (observable != null) {
            observable.setChanged();
            observable.notifyObservers(arg);
        }
    }
    
    @Override
    public void undo() {
        super.undo();
        if (observable != null) {
            observable.setChanged();
            observable.notifyObservers(arg);
        }
    }
    
    @Override
    public boolean canUndo() {
        // Undo and redo are allowed whenever at least one child edit exists, whatever the current
        // state.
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
