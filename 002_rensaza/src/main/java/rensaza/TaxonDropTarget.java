package rensaza;

import java.awt.datatransfer.Transferable;

/**
 * A component that takes taxa dropped on it through TaxonTransferHandler (e.g. into a search box).
 */
public interface TaxonDropTarget {

    /**
     * Receives the dropped data as it was transferred.
     */
    void acceptTransfer(Transferable transferable);
}
