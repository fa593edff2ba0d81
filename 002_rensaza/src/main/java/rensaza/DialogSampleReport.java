/*
 * Writes a given list of samples of a well to the file path it was opened with. Save calls
 * buildSheet, which reads the check boxes at that moment to choose the columns, then passes the
 * grid to a GridWriter with the CSV options chosen in the panel. A failure shows an error with its
 * stack trace, and the dialog stays open. Nothing is written to the database.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import rensaza.io.JPanelCSVOptions;

import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.Well;

import util.DepthUnits;
import util.SBException;
import util.gridwriter.GridSheet;
import util.gridwriter.GridWriter;

/**
 * Writes samples of a well to a CSV file: depths in the well's units, type and label, and on
 * request the number and names of their analyses and their lithology, with the delimiter and
 * decimal separator chosen.
 */
public class DialogSampleReport extends SBDialog {

    private final Well well;
    private final String path;
    private final SBdb db;
    /**
     * Written in the order given, one row per sample.
     */
    private final List<Sample> samples;
    private final JPanelCSVOptions jPanelCSVOptions = new JPanelCSVOptions();
    /**
     * Analyses start checked and Lithology unchecked.
     */
    private final JCheckBox jCheckBoxAnalyses = new JCheckBox("Analyses", true);
    private final JCheckBox jCheckBoxLithology = new JCheckBox("Lithology");

    public DialogSampleReport(Frame parent, boolean modal, Well well, String path, SBdb db, List<Sample> samples) {
        super(parent, modal);
        this.well = well;
        this.path = path;
        this.db = db;
        this.samples = samples;
        setTitle("Samples : Save As CSV");
        JLabel jLabelFile = new JLabel(samples.size() + " samples to " + path);
        JButton jButtonOK = new JButton("Save");
        JButton jButtonCancel = new JButton("Cancel");
        jButtonOK.addActionListener(evt -> save());
        jButtonCancel.addActionListener(evt -> dispose());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabelFile).addComponent(jCheckBoxAnalyses).addComponent(jCheckBoxLithology)
                .addComponent(jPanelCSVOptions)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jLabelFile).addComponent(jCheckBoxAnalyses).addComponent(jCheckBoxLithology)
                .addComponent(jPanelCSVOptions)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        pack();
    }

    /** The samples as a grid, one row each after a row of titles. */
    GridSheet buildSheet() throws SQLException, SBException {
        // Depths are given in the well's units, and their abbreviation goes into the two depth
        // titles.
        char units = well.getWellUnits();
        String abr = DepthUnits.getUnits(units).getAbr();
        GridSheet sheet = new GridSheet();
        sheet.append("Top Depth (" + abr + ")", "Base Depth (" + abr + ")", "Type", "Label");
        // Optional titles are added under the same check-box tests as the row values, so each
        // value sits under its title.
        if (jCheckBoxAnalyses.isSelected()) {
            sheet.append("No. Analyses", "Analyses");
        }
        if (jCheckBoxLithology.isSelected()) {
            sheet.append("Lithology");
        }
        for (Sample sample : samples) {
            sheet.addRow();
            // addRow starts a new row, and later appends fill it from left to right.
            sheet.append(sample.getTopDepth(units), sample.getBaseDepth(units), sample.getTypeString(), sample.getLabel());
            if (jCheckBoxAnalyses.isSelected()) {
                String analyses = "";
                // Analysis headers are joined by single spaces; a sample with no analyses gets 0
                // and an empty text.
                for (Smpdtl dtl : sample.getAnalyses()) {
                    analyses += (analyses.isEmpty() ? "" : " ") + dtl.getHeader();
                }
                sheet.append(sample.getAnalyses().size(), analyses);
            }
            if (jCheckBoxLithology.isSelected()) {
                String lith = sample.getLithology().toString();
                // Drops the first and last characters of the lithology's text form.
                sheet.append(lith.substring(1, lith.length() - 1));
            }
        }
        return sheet;
    }

    private void save() {
        try {
            GridWriter writer = new GridWriter();
            writer.setCSVOptions(jPanelCSVOptions.getSelectedOptions());
            // The sheet is built here, so the check boxes as they are when Save is clicked decide
            // the columns.
            writer.write(new File(path), buildSheet().getObjectArray());
            JOptionPane.showMessageDialog(this, samples.size() + " samples written", getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            setOK();
        } catch (SQLException | SBException | IOException e) {
            FrameRensaza.showStackError("Error writing file", e, db);
        }
    }
}
