/*
 * Accepts file-list drops and passes each dropped file, in order, to the import action it was
 * given.
 */
package rensaza;

import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.List;

import javax.swing.TransferHandler;

import util.exception.StackError;

/**
 * Lets files be dropped on the organiser: each dropped file is handed to the import action.
 */
class OrganiserTransferHandler extends TransferHandler {

    /** What to do with a dropped file. */
    interface FileImportAction {

        void importFile(File file);
    }

    private final FileImportAction action;

    OrganiserTransferHandler(FileImportAction action) {
        this.action = action;
    }

    @Override
    public boolean canImport(TransferSupport support) {
        return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
    }

    @Override
    public boolean importData(TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }
        try {
            @SuppressWarnings("unchecked")
            List<File> files = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            for (File file : files) {
                // An exception from any file stops the remaining ones. Files already imported stay
                // imported, the error is shown and the drop reports failure.
                action.importFile(file);
            }
            return true;
        } catch (Exception ex) {
            StackError.showStackError("Error reading dropped file", ex);
            return false;
        }
    }
}
