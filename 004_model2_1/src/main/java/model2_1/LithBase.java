package model2_1;

import java.awt.Color;
import java.sql.SQLException;
import java.util.List;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import util.SBException;
import util.SbugsEdit;
import util.SortEntry;
import util.status.SbugsStatus;

/**
 * An element of a well's interpreted lithology: an interval (LithInterval) or a qualifier at a
 * depth (LithQualifier). Ordered by top depth, qualifiers before an interval at the same depth.
 */
public abstract class LithBase implements SbugsStatus, SortEntry, Comparable<LithBase> {

    protected double topDepth;
    protected Lithology lithology;
    /**
     * NOTSTORED until the element is loaded or stored; statusString shows this status.
     */
    Color status = NOTSTORED;

    LithBase(double topDepth, Lithology lithology) {
        this.topDepth = topDepth;
        this.lithology = lithology;
    }

    public double getTopDepth() {
        return topDepth;
    }

    public void setTopDepth(double topDepth) {
        this.topDepth = topDepth;
    }

    public Lithology getLithology() {
        return lithology;
    }

    public void setLithology(Lithology lithology) {
        this.lithology = lithology;
    }

    /** Stores the element for the well. Not committed. */
    abstract void store(Well well) throws SQLException;

    /** Deletes the element's row. Not committed. */
    abstract void delete(Well well) throws SQLException;

    /** A copy for another database or workspace. */
    abstract LithBase copy();

    @Override
    public Color getStatus() {
        return status;
    }

    @Override
    public String statusString() {
        return WsWell.statusText(status);
    }

    @Override
    public String getSortEntry() {
        return Well.depthKey(topDepth);
    }

    /** The same element: of the same kind at the same top depth. */
    @Override
    public boolean isFuncEquivalent(SortEntry second) {
        // Classes must match exactly, so an interval never matches a qualifier. SMALL absorbs
        // rounding in stored depths.
        return second != null && second.getClass() == getClass()
                && Math.abs(topDepth - ((LithBase) second).topDepth) < util.status.MergeStatus.SMALL;
    }

    @Override
    public int compareTo(LithBase o) {
        int c = Double.compare(topDepth, o.topDepth);
        // At equal depth a qualifier sorts before an interval. Two of the same kind at one depth
        // compare as 0.
        if (c == 0 && (this instanceof LithQualifier) != (o instanceof LithQualifier)) {
            return this instanceof LithQualifier ? -1 : 1;
        }
        return c;
    }

    @Override
    public String toString() {
        // A qualifier built empty has no lithology yet.
        return lithology != null ? lithology.getDescr() : "";
    }

    /**
     * An undoable change of a well's lithology: the old element (null: none) is replaced by the
     * new one (null: deleted), in the database too for a stored well.
     */
    static class LithEdit extends SbugsEdit {
        private final Well well;
        private final LithBase oldLith, newLith;

        LithEdit(Well well, LithBase oldLith, LithBase newLith) {
            this.well = well;
            this.oldLith = oldLith;
            this.newLith = newLith;
        }

        @Override
        public void doEdit() throws SBException, SQLException {
            replace(oldLith, newLith);
        }

        private void replace(LithBase from, LithBase to) throws SBException, SQLException {
            // The write check comes first, so a read-only well throws before any row or list
            // changes.
            well.checkWrite();
            List<LithBase> intervals = well.getLithIntervals();
            // The old row is deleted before the new one is stored. Both can share well and top
            // depth, and the interval delete matches on those alone, so storing first would lose
            // the new row.
            if (from != null) {
                if (well.isStored()) {
                    from.delete(well);
                }
                // LithBase does not override equals, so this removes this very object.
                intervals.remove(from);
            }
            if (to != null) {
                if (well.isStored()) {
                    to.store(well);
                }
                intervals.add(to);
            }
            // add appends at the end, so the list is sorted again.
            well.sortLith();
            // Reports the new element, or the removed one on a delete.
            well.changed(to != null ? to : from);
        }

        @Override
        public void undo() {
            super.undo();
            try {
                // Undo swaps the roles: the new element is removed and the old one put back.
                replace(newLith, oldLith);
            } catch (SBException | SQLException e) {
                // initCause returns Throwable, hence the cast. The cause keeps the original error
                // for the caller.
                throw (CannotUndoException) new CannotUndoException().initCause(e);
            }
        }

        @Override
        public void redo() {
            super.redo();
            try {
                replace(oldLith, newLith);
            } catch (SBException | SQLException e) {
                throw (CannotRedoException) new CannotRedoException().initCause(e);
            }
        }

        @Override
        public String getPresentationName() {
            return "Lithology";
        }
    }
}
