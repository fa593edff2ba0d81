/*
 * Builds a Word report of a list of wells and saves it to a file the user picks. The constructor
 * only lays out a title field and two buttons, and Write runs write(). write() asks for the file,
 * then writes a bold title. For each well it adds a bold name heading and a country and version
 * line. For each chosen data type that yields rows, it adds a bold type heading and a table. The
 * helpers text and fill put styled paragraphs and table cells into the document being built.
 */
package rensaza.organiser;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.jdesktop.layout.GroupLayout;

import rensaza.DialogExportText;
import rensaza.FrameRensaza;
import rensaza.SBDialog;
import rensaza.uiutil.FileChooserUtils;

import model2_1.InterpHdr;
import model2_1.SBdb;
import model2_1.Well;
import model2_1.WellHeader;
import model2_1.WellInterp;

import util.SBException;

/**
 * Writes a Word (docx) report of the loaded wells in a version: for each well a heading, its
 * header details, and a table of its data for each interpretation data type loaded.
 */
public class DialogExportWord extends SBDialog {

    private final SBdb db;
    private final Set<Integer> dataTypes;
    /**
     * The wells in report order; each gets its own heading and country line even when none of its
     * data types yields rows.
     */
    private final List<Well> wells;
    private final InterpHdr hdr;
    /**
     * Depth unit for the table headings and rows; 'D' means each well's own unit is used instead.
     */
    private final char units;
    /**
     * Its text is both the report's first heading and the name passed to the save dialog.
     */
    private final JTextField jTextFieldTitle = new JTextField("Well report", 30);

    public DialogExportWord(Frame parent, boolean modal, SBdb db, Set<Integer> dataTypes, List<Well> wells, InterpHdr hdr, char units) {
        super(parent, modal);
        this.db = db;
        this.dataTypes = dataTypes;
        this.wells = wells;
        this.hdr = hdr;
        this.units = units;
        setTitle("Report in Word Format - " + hdr);
        JLabel jLabelTitle = new JLabel("Report title:");
        JButton jButtonOK = new JButton("Write...");
        jButtonOK.addActionListener(e -> write());
        JButton jButtonCancel = new JButton("Cancel");
        jButtonCancel.addActionListener(e -> dispose());
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutocreateGaps(true);
        layout.setAutocreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup().add(jLabelTitle).add(jTextFieldTitle))
                .add(GroupLayout.TRAILING, layout.createSequentialGroup().add(jButtonOK).add(jButtonCancel)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelTitle).add(jTextFieldTitle))
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButtonOK).add(jButtonCancel)));
        pack();
    }

    private void write() {
        File file = FileChooserUtils.saveAsDialogWithFilters(this, null, jTextFieldTitle.getText(),
                new FileNameExtensionFilter("Word document (*.docx)", "docx"));
        // A cancelled save dialog leaves the dialog open and writes nothing.
        if (file == null) {
            return;
        }
        // The document and the output stream are both closed when the block ends, whether it
        // succeeds or throws.
        try (XWPFDocument doc = new XWPFDocument(); FileOutputStream out = new FileOutputStream(file)) {
            text(doc, jTextFieldTitle.getText(), 16);
            for (Well well : wells) {
                text(doc, well.getWellName() + " (" + well.getWellCode() + ")", 14);
                WellHeader h = well.getHeader();
                doc.createParagraph().createRun().setText("Country: " + h.getCountry() + "   Version: " + hdr);
                WellInterp interp = well.getInterp(hdr.getInterpID());
                // With units 'D' each well is reported in its own units; any other value applies
                // to all wells alike.
                char u = units == 'D' ? well.getWellUnits() : units;
                for (int dType : dataTypes) {
                    // A well with no interpretation for this version, or a data type that is not
                    // interpretation data, gives no rows, so that type is left out of this well's
                    // section just like an empty one.
                    List<Object[]> rows = interp == null || !SBdb.isInterpDataType(dType) ? null
                            : DialogExportText.interpRows(well, interp, dType, u);
                    if (rows == null || rows.isEmpty()) {
                        continue;
                    }
                    text(doc, SBdb.dTypeNames[dType], 12);
                    // A new table already holds one row, which takes the column titles; each data
                    // row then comes from createRow.
                    XWPFTable table = doc.createTable();
                    fill(table.getRow(0), "Top (" + u + ")", "Base", "Item", "Details");
                    for (Object[] row : rows) {
                        fill(table.createRow(), row);
                    }
                }
            }
            doc.write(out);
            JOptionPane.showMessageDialog(this, "File " + file.getName() + " written", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            // The dialog closes only after a successful write; on an error it stays open once the
            // error has been shown.
            dispose();
        } catch (IOException | SQLException | SBException ex) {
            FrameRensaza.showStackError("Error writing report", ex, db);
        }
    }

    private static void text(XWPFDocument doc, String text, int size) {
        XWPFRun run = doc.createParagraph().createRun();
        run.setBold(true);
        run.setFontSize(size);
        run.setText(text);
    }

    /**
     * Writes the values in order into the row, reusing the cells it already has and appending new
     * ones past them; a null value becomes an empty cell.
     */
    private static void fill(XWPFTableRow row, Object... cells) {
        for (int i = 0; i < cells.length; i++) {
            (i < row.getTableCells().size() ? row.getCell(i) : row.addNewTableCell()).setText(cells[i] != null ? cells[i].toString() : "");
        }
    }
}
