/*
 * Wraps one lithology reference for drag and drop inside the JVM, under the MIME type defined by
 * LithologyTransferHandler. The flavor list is empty if building the DataFlavor fails. Support
 * checks and data retrieval compare only the MIME type.
 */
package rensaza;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import model2_1.Lithology;

public class LithologyTransfer implements Transferable {

    Lithology lithology;
    private DataFlavor flavors[];

    LithologyTransfer(Lithology lithology) {
        this.lithology = lithology;
        try {
            // Building a DataFlavor from this MIME type loads the class named in it, which can
            // throw ClassNotFoundException.
            flavors = new DataFlavor[]{new DataFlavor(LithologyTransferHandler.lithologyMimeType)};
        } catch (ClassNotFoundException e) {
            System.out.println("Error setting up data flavor array in LithologyTransfer");
            flavors = new DataFlavor[0];
        }
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Checks the MIME type alone, so it answers true even when the flavors array is empty.
        if (flavor.isMimeTypeEqual(LithologyTransferHandler.lithologyMimeType)) {
            return true;
        }
        return false;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (flavor.isMimeTypeEqual(LithologyTransferHandler.lithologyMimeType)) {
            return lithology;
        }
        // Other flavours get null instead of an UnsupportedFlavorException.
        return null;
    }
}
