package rensaza;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Undoes or redoes the last edit of a chart window's chart.
 */
public class UndoRedoAction extends AbstractAction {

    private final boolean undo;
    private final ChartActions target;

    public UndoRedoAction(boolean undo, ChartActions target) {
        // The flag picks undo when true and redo when false. It also sets the action's text.
        super(undo ? "Undo" : "Redo");
        this.undo = undo;
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Every call goes to the target, which decides what is undone or redone.
        target.undoRedo(undo);
    }
}
