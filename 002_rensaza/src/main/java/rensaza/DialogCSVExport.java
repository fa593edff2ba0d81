/*
 * Turns a list of a well's analyses into a grid and writes it with GridWriter, which chooses CSV
 * or Excel from the target path. The constructor only stores the selection and lays out the
 * options. save calls buildSheet, which first loads every analysis and gathers its taxa. It then
 * passes them, with the check-box choices, to OccurrenceCollator and reads the grouped rows and
 * taxon columns back from the resulting OccurrenceCollection. Errors from the database, the model
 * or the file are shown and leave the dialog open.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import rensaza.io.JPanelCSVOptions;
import rensaza.io.analysis.AnalysisOccurrenceCategory;
import rensaza.io.analysis.OccurrenceCollator;
import rensaza.io.analysis.OccurrenceCollection;
import rensaza.io.analysis.TaxonOccurrenceCategory;

import model2_1.SBdb;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.Well;
import model2_1.api.Discipline;

import util.DepthUnits;
import util.SBException;
import util.gridwriter.GridSheet;
import util.gridwriter.GridWriter;

/**
 * Writes analyses of a well to a CSV or Excel file (by the file's extension): one row per
 * analysis (or per sample, combined) with its sample, and one column per taxon holding its counts
 * or abundances, then the total count. The discipline, analyst and suite the analyses were chosen
 * by are written above the table.
 */
public class DialogCSVExport extends SBDialog {

    private final SBdb db;
    private final List<Smpdtl> smpdtls;
    private final Well well;
    private final char units;
    private final Discipline disc;
    /**
     * An analystID or analyNo above 0 names a single analyst or suite; 0 or less means all, which
     * is how the header row and the collator's multiple-suite flag both read them.
     */
    private final int analystID;
    private final int analyNo;
    private final String path;
    private final JComboBox<String> jComboBoxValues = new JComboBox<>(new String[]{"Counts and abundances", "Presence (1)"});
    private final JCheckBox jCheckBoxAuthor = new JCheckBox("Authors in taxon names");
    private final JCheckBox jCheckBoxQuestionable = new JCheckBox("Questionable occurrences in their own columns");
    private final JCheckBox jCheckBoxCombine = new JCheckBox("Combine the analyses of each sample");
    private final JCheckBox jCheckBoxHidePrepared = new JCheckBox("Leave out prepared (not analysed) analyses");
    private final JPanelCSVOptions jPanelCSVOptions = new JPanelCSVOptions();

    public DialogCSVExport(Frame parent, boolean modal, SBdb db, List<Smpdtl> smpdtls, Well well, char units, Discipline disc,
            int analystID, int analyNo, String path) {
        super(parent, modal);
        this.db = db;
        this.smpdtls = smpdtls;
        this.well = well;
        this.units = units;
        this.disc = disc;
        this.analystID = analystID;
        this.analyNo = analyNo;
        this.path = path;
        setTitle("Analyses : Export");
        // Counts the analyses passed in, before the collator leaves out any prepared ones.
        JLabel jLabelFile = new JLabel(smpdtls.size() + " analyses to " + path);
        JLabel jLabelValues = new JLabel("Values:");
        JButton jButtonOK = new JButton("Save");
        JButton jButtonCancel = new JButton("Cancel");
        jButtonOK.addActionListener(evt -> save());
        jButtonCancel.addActionListener(evt -> dispose());
        // CSV options apply only to text output, so they are greyed out for a path ending .xls or
        // .xlsx in any letter case, where an Excel file is written.
        jPanelCSVOptions.setEnabled(!path.toLowerCase().endsWith(".xls") && !path.toLowerCase().endsWith(".xlsx"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabelFile)
                .addGroup(layout.createSequentialGroup().addComponent(jLabelValues).addComponent(jComboBoxValues,
                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addComponent(jCheckBoxAuthor).addComponent(jCheckBoxQuestionable).addComponent(jCheckBoxCombine)
                .addComponent(jCheckBoxHidePrepared).addComponent(jPanelCSVOptions)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jLabelFile)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelValues)
                        .addComponent(jComboBoxValues))
                .addComponent(jCheckBoxAuthor).addComponent(jCheckBoxQuestionable).addComponent(jCheckBoxCombine)
                .addComponent(jCheckBoxHidePrepared).addComponent(jPanelCSVOptions)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        pack();
    }

    /** The analyses as a grid: what they were chosen by, a row of titles, then a row each. */
    GridSheet buildSheet() throws SQLException, SBException {
        // Distinct taxa in the order first met, walking the analyses in list order and each
        // analysis's occurrences in sorted order; the same list is given to the collator twice.
        List<Taxon> taxa = new ArrayList<>();
        for (Smpdtl dtl : smpdtls) {
            // Each analysis is loaded for this well before its occurrences are read.
            dtl.load(well.getWellID());
            for (TaxonOcc occ : dtl.getOccurSorted()) {
                if (!taxa.contains(occ.getTaxon())) {
                    taxa.add(occ.getTaxon());
                }
            }
        }
        OccurrenceCollator collator = new OccurrenceCollator();
        collator.setUnits(units);
        // A suite number of 0 means analyses from all suites were chosen, so the collator is told
        // that several suite numbers may appear.
        collator.setHasMultipleSuiteNos(analyNo == 0);
        collator.setUseAuthorInTaxaTiles(jCheckBoxAuthor.isSelected());
        collator.setSeparateQuestionableTaxa(jCheckBoxQuestionable.isSelected());
        collator.setCombineSampleAnalysis(jCheckBoxCombine.isSelected());
        collator.setHidePreparedAnalysis(jCheckBoxHidePrepared.isSelected());
        OccurrenceCollection data = collator.collectOccurrenceData(well, smpdtls, db, taxa, taxa, null, 0);
        boolean presence = jComboBoxValues.getSelectedIndex() == 1;

        GridSheet sheet = new GridSheet();
        // The first row records the selection: for example no discipline, analyst 0 and suite 3
        // give Discipline All, Analyst All, Suite 3.
        sheet.addRow("Well", well.getWellName(), "Discipline", disc == null ? "All" : disc.getNoun(), "Analyst",
                analystID > 0 ? db.getUser(analystID).getAbr() : "All", "Suite", analyNo > 0 ? String.valueOf(analyNo) : "All");
        String abr = DepthUnits.getUnits(units).getAbr();
        // Seven fixed titles, then one per taxon category, then Total; every data row below
        // appends its cells in the same order, so the columns line up.
        sheet.addRow("Depth (" + abr + ")", "Top (" + abr + ")", "Base (" + abr + ")", "Type", "Label", "Analysis", "Status");
        for (TaxonOccurrenceCategory t : data.getTaxonCategories()) {
            sheet.append(t.getName());
        }
        sheet.append("Total");
        for (AnalysisOccurrenceCategory a : data.getAnalysisCategories()) {
            sheet.addRow(a.getDepth(), a.getTop(), a.getBase(), a.getSampleType(), a.getLabel(), a.getAnalysis(), a.getStatus());
            for (TaxonOccurrenceCategory t : data.getTaxonCategories()) {
                String value = "";
                // Several occurrences of one taxon in an analysis are joined with single spaces,
                // so two occurrences give "a b" built from their abundance strings.
                for (TaxonOcc occ : data.getOccurrences(a, t)) {
                    value += (value.isEmpty() ? "" : " ") + (presence ? "1" : occ.toAbnString());
                }
                // In presence mode a joined "1 1" collapses to a single "1"; a taxon absent from
                // the analysis stays an empty cell in either mode.
                sheet.append(presence && !value.isEmpty() ? "1" : value);
            }
            int total = 0;
            // The total adds up every total count of the analysis whatever the Values choice, so
            // it is still a count in presence mode.
            for (TaxonOcc occ : data.getAnalysisTotalOccurrences(a)) {
                total += occ.getTotalCount();
            }
            sheet.append(total);
        }
        return sheet;
    }

    private void save() {
        try {
            GridWriter writer = new GridWriter();
            writer.setCSVOptions(jPanelCSVOptions.getSelectedOptions());
            // The sheet name only matters for Excel output.
            writer.getXLSOptions().setSheetName(well.getWellName());
            writer.write(new File(path), buildSheet().getObjectArray());
            JOptionPane.showMessageDialog(this, "File written", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            setOK();
        } catch (SQLException | SBException | IOException e) {
            // The dialog is not closed, so the options can be changed and the save retried.
            FrameRensaza.showStackError("Error writing file", e, db);
        }
    }
}
