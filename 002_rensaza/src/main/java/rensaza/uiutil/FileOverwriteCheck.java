package rensaza.uiutil;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;

import util.FilePathUtils;
import util.gridreader.GridReader;
import util.gridreader.GridReaderException;
import util.gridreader.XLSGridReader;
import util.gridwriter.GridWriter;
import util.gridwriter.XLSExportOptions;

/**
 * Asks before an export writes over an existing file. Each check returns true when the export may
 * go on.
 */
public class FileOverwriteCheck {

    private FileOverwriteCheck() {
    }

    /**
     * A missing file may be written; an existing one only when the user agrees to replace it.
     */
    public static boolean checkForFileOverwrite(File file, Component parent) {
        if (!file.exists()) {
            return true;
        }
        return JOptionPane.showConfirmDialog(parent, "The file " + file.getName() + " already exists.\nDo you want to replace it?",
                "File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
    }

    /**
     * As checkForFileOverwrite, but an existing Excel workbook can also keep its other sheets: the
     * data then goes to the sheet named in the writer's XLS options, and if the workbook already
     * has that sheet the user chooses to replace it or to add the rows below its data. The choices
     * are set on the writer's options.
     *
     * @param parent component the questions are shown over
     * @param owner window that shows the wait cursor while the workbook is read
     */
    public static boolean checkForGridFileOverwriting(Component parent, Window owner, File file, GridWriter gw) {
        if (!file.exists()) {
            return true;
        }
        // Only .xls and .xlsx workbooks get the sheet choices; other files get the plain question.
        if (!FilePathUtils.isFileExtension(file.getPath(), new String[]{"xls", "xlsx"})) {
            return checkForFileOverwrite(file, parent);
        }
        XLSExportOptions options = gw.getXLSOptions();
        String sheetName = options.getSheetName();
        Object[] choices = {"Add sheet", "Replace file", "Cancel"};
        int opt = JOptionPane.showOptionDialog(parent, "The workbook " + file.getName() + " already exists.\n"
                + "Add the data to it as sheet '" + sheetName + "', or replace the file?", "File Exists",
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]);
        // Index 1 is "Replace file" and 0 is "Add sheet".
        if (opt == 1) {
            options.setAppendSheetToWorkbook(false);
            return true;
        } else if (opt != 0) {
            return false;
        }
        options.setAppendSheetToWorkbook(true);
        List<String> sheets;
        // The finally puts the cursor back even when reading fails.
        owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            XLSGridReader reader = (XLSGridReader) GridReader.getGridReader(file.getPath(), null);
            sheets = reader.getSheets();
            reader.close();
        } catch (GridReaderException ex) {
            JOptionPane.showMessageDialog(parent, "Cannot read the workbook " + file.getName() + ":\n" + ex.getMessage(),
                    "File Exists", JOptionPane.ERROR_MESSAGE);
            return false;
        } finally {
            owner.setCursor(Cursor.getDefaultCursor());
        }
        // When the workbook has no sheet of that name, the sheet is added with no further
        // question.
        if (sheets.contains(sheetName)) {
            Object[] sheetChoices = {"Replace sheet", "Add to sheet", "Cancel"};
            opt = JOptionPane.showOptionDialog(parent, "The workbook already has a sheet '" + sheetName + "'.\n"
                    + "Replace it, or add the data below its rows?", "Sheet Exists",
                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, sheetChoices, sheetChoices[0]);
            // 0 replaces the sheet and 1 adds below its rows; Cancel or closing stops the export.
            if (opt != 0 && opt != 1) {
                return false;
            }
            options.setOverwriteSheet(opt == 0);
        }
        return true;
    }
}
