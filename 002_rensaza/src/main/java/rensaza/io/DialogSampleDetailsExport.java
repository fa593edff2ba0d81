/*
 * Gathers the settings of the sample summary export in a dialog and hands them back one getter at
 * a time after OK. The constructor fills the file field from the last stored sample details file,
 * picks the units from the caller's char, and lists the open versions, preferring the selected
 * one. OK demands a non-blank path, stores getOutputFile (the path with its extension settled) as
 * the last file and calls setOK. The getters read the live controls, so their values are those
 * shown when they are called.
 */
package rensaza.io;

import java.awt.Frame;
import java.io.File;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;

import rensaza.SBDialog;
import rensaza.uiutil.FileChooserUtils;
import rensaza.util.UserPrefsHelper;

import model2_1.InterpHdr;
import model2_1.SBdb;
import model2_1.Well;

import util.FilePathUtils;
import util.gridwriter.CSVExportOptions;

/**
 * Options of the sample summary export: output file (xlsx, xls or csv, with the CSV options),
 * depth units, whether log samples are left out, and whether each sample's stratigraphy in a
 * chosen version is added.
 */
public class DialogSampleDetailsExport extends SBDialog {

    private final UserPrefsHelper prefs;
    private final JTextField jTextFieldFile = new JTextField(30);
    /**
     * The order matters: index 0 is Metres and index 1 is Feet, and both the constructor and
     * getSelectedUnits rely on it.
     */
    private final JComboBox jComboBoxUnits = new JComboBox(new String[]{"Metres", "Feet"});
    private final JComboBox jComboBoxVersion = new JComboBox();
    private final JCheckBox jCheckBoxIgnoreLog = new JCheckBox("Leave out log samples", true);
    private final JCheckBox jCheckBoxStrat = new JCheckBox("Add the stratigraphy of the version", true);
    private final JPanelCSVOptions jPanelCSV = new JPanelCSVOptions();

    public DialogSampleDetailsExport(Frame parent, boolean modal, SBdb db, char units, List<Well> wells, InterpHdr selected,
            Set<InterpHdr> open) {
        super(parent, modal);
        setTitle("Sample Summary");
        prefs = new UserPrefsHelper(db);
        File last = prefs.getLastSampleDetailsFile();
        jTextFieldFile.setText(last != null ? last.getPath() : "");
        // Only 'F' selects Feet; any other char, such as 'M', leaves Metres selected.
        jComboBoxUnits.setSelectedIndex(units == 'F' ? 1 : 0);
        for (InterpHdr hdr : open) {
            jComboBoxVersion.addItem(hdr);
        }
        // Adding the first version already selects it, so a null selected keeps the first open
        // version. A selected version that is not among the open ones leaves the selection
        // unchanged, because the list is not editable.
        if (selected != null) {
            jComboBoxVersion.setSelectedItem(selected);
        }
        // With no open version there is no stratigraphy to add, so the box is cleared and greyed
        // out, and getSelectedInterpId then gives null.
        jCheckBoxStrat.setSelected(jComboBoxVersion.getItemCount() > 0);
        jCheckBoxStrat.setEnabled(jComboBoxVersion.getItemCount() > 0);
        JLabel jLabelFile = new JLabel("File:");
        JLabel jLabelUnits = new JLabel("Depth units:");
        JLabel jLabelVersion = new JLabel("Version:");
        JButton jButtonFile = new JButton("...");
        jButtonFile.addActionListener(e -> {
            // An empty field passes null, so the chooser opens without a starting path; a
            // cancelled chooser returns null and the field is kept.
            File file = FileChooserUtils.saveAsGridDataDialog(this, jTextFieldFile.getText().isEmpty() ? null : jTextFieldFile.getText());
            if (file != null) {
                jTextFieldFile.setText(file.getPath());
            }
        });
        JButton jButtonOK = new JButton("OK");
        jButtonOK.addActionListener(e -> {
            // A field of only spaces counts as blank. The dialog stays open with a warning, and
            // nothing is stored.
            if (jTextFieldFile.getText().trim().isEmpty()) {
                JOptionPane.showMessageDialog(this, "Choose the output file", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            // The stored file is the adjusted one, so a typed "summary" is remembered as
            // "summary.xlsx".
            prefs.setLastSampleDetailsFile(getOutputFile());
            setOK();
        });
        JButton jButtonCancel = new JButton("Cancel");
        jButtonCancel.addActionListener(e -> dispose());
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutocreateGaps(true);
        layout.setAutocreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING).add(jLabelFile).add(jLabelUnits).add(jLabelVersion))
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                .add(layout.createSequentialGroup().add(jTextFieldFile).add(jButtonFile))
                                .add(jComboBoxUnits).add(jComboBoxVersion)))
                .add(jCheckBoxIgnoreLog).add(jCheckBoxStrat).add(jPanelCSV)
                .add(GroupLayout.TRAILING, layout.createSequentialGroup().add(jButtonOK).add(jButtonCancel)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelFile).add(jTextFieldFile).add(jButtonFile))
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelUnits).add(jComboBoxUnits))
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelVersion).add(jComboBoxVersion))
                .add(jCheckBoxIgnoreLog).add(jCheckBoxStrat).add(jPanelCSV)
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButtonOK).add(jButtonCancel)));
        pack();
    }

    /** The output file, with the extension xlsx when it has none of xlsx, xls and csv. */
    public File getOutputFile() {
        // The path is trimmed first so that trailing spaces cannot hide the extension. " a.csv "
        // stays "a.csv", while "a.txt" becomes "a.txt.xlsx".
        String path = jTextFieldFile.getText().trim();
        if (!FilePathUtils.isFileExtension(path, new String[]{"xlsx", "xls", "csv"})) {
            path += ".xlsx";
        }
        return new File(path);
    }

    /**
     * The CSV panel's options are returned whatever the file type, even when the output is a
     * workbook.
     */
    public CSVExportOptions getCSVSettings() {
        return jPanelCSV.getSelectedOptions();
    }

    public boolean getIgnoreLogSamples() {
        return jCheckBoxIgnoreLog.isSelected();
    }

    public boolean getIncludeAnalysisData() {
        return jCheckBoxStrat.isSelected();
    }

    public char getSelectedUnits() {
        // Index 1 maps back to 'F', and index 0 to 'M'; it never returns 'D'.
        return jComboBoxUnits.getSelectedIndex() == 1 ? 'F' : 'M';
    }

    /** The ID of the version chosen, or null when the stratigraphy is not added. */
    public Integer getSelectedInterpId() {
        // Both a chosen version and a ticked box are needed. Either one missing gives null; for
        // example, a ticked box with an empty list gives null.
        InterpHdr hdr = (InterpHdr) jComboBoxVersion.getSelectedItem();
        return hdr != null && jCheckBoxStrat.isSelected() ? hdr.getInterpID() : null;
    }
}
