package rensaza;

import javax.swing.JList;

/**
 * A list of taxa (or taxon list members) that can be dragged out with TaxonTransferHandler.
 * Whether a drag from it may move its items, not only copy them, is fixed when it is made.
 */
public class SBList<E> extends JList<E> {

    /** Read by TaxonTransferHandler: false turns a move dropped on a group into a copy. */
    final boolean supportTransferMove;

    public SBList(boolean supportTransferMove) {
        // Uses JList's no-argument constructor, so the list starts with an empty model.
        this.supportTransferMove = supportTransferMove;
    }
}
