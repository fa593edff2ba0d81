/*
 * Collects the settings of the organiser report in a dialog whose file field starts at the last
 * report file stored in the user preferences. It has three section check boxes, all ticked at
 * first. OK refuses a blank file, stores the trimmed path as the new last file and then calls
 * setOK. The caller reads the choices afterwards through getSelectedSettings, which returns them
 * as a ReportGenerator.Settings.
 */
package rensaza.io;

import java.awt.Frame;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;

import rensaza.SBDialog;
import rensaza.util.UserPrefsHelper;

import model2_1.SBdb;
import model2_1.Well;

/**
 * Options of the organiser report of the loaded wells: the file, and which sections it has.
 */
public class DialogOrganiserReport extends SBDialog {

    private final UserPrefsHelper prefs;
    private final JTextField jTextFieldFile = new JTextField(30);
    private final JCheckBox jCheckBoxHeader = new JCheckBox("Well headers", true);
    private final JCheckBox jCheckBoxSamples = new JCheckBox("Samples and analyses", true);
    private final JCheckBox jCheckBoxInterps = new JCheckBox("Interpretations", true);

    public DialogOrganiserReport(Frame parent, boolean modal, SBdb db, List<Well> wells) {
        super(parent, modal);
        setTitle("Organiser Report - " + wells.size() + " well(s)");
        prefs = new UserPrefsHelper(db);
        // With no stored file the field starts empty, which the OK check rejects until a file is
        // chosen or typed.
        File last = prefs.getLastOrganiserReportFile();
        jTextFieldFile.setText(last != null ? last.getPath() : "");
        JLabel jLabelFile = new JLabel("File:");
        JButton jButtonFile = new JButton("...");
        // The chooser opens at the typed path; an approved choice replaces the field text, and a
        // cancelled one leaves it as it was.
        jButtonFile.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(jTextFieldFile.getText());
            if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                jTextFieldFile.setText(chooser.getSelectedFile().getPath());
            }
        });
        JButton jButtonOK = new JButton("OK");
        jButtonOK.addActionListener(e -> {
            // The text is trimmed before the check, so a field of only spaces counts as blank; the
            // dialog then stays open with a warning, and nothing is stored.
            if (jTextFieldFile.getText().trim().isEmpty()) {
                JOptionPane.showMessageDialog(this, "Choose the report file", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            // The last file is stored before setOK, so it is remembered even if the report later
            // fails to write.
            prefs.setLastOrganiserReportFile(new File(jTextFieldFile.getText().trim()));
            setOK();
        });
        JButton jButtonCancel = new JButton("Cancel");
        jButtonCancel.addActionListener(e -> dispose());
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutocreateGaps(true);
        layout.setAutocreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup().add(jLabelFile).add(jTextFieldFile).add(jButtonFile))
                .add(jCheckBoxHeader).add(jCheckBoxSamples).add(jCheckBoxInterps)
                .add(GroupLayout.TRAILING, layout.createSequentialGroup().add(jButtonOK).add(jButtonCancel)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelFile).add(jTextFieldFile).add(jButtonFile))
                .add(jCheckBoxHeader).add(jCheckBoxSamples).add(jCheckBoxInterps)
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButtonOK).add(jButtonCancel)));
    }

    /**
     * Builds a new Settings from the controls as they are at the time of the call, so it gives the
     * user's choice only once OK has passed. The path is trimmed the same way as when stored: "
     * r.txt " becomes "r.txt".
     */
    public ReportGenerator.Settings getSelectedSettings() {
        ReportGenerator.Settings settings = new ReportGenerator.Settings();
        settings.file = new File(jTextFieldFile.getText().trim());
        settings.header = jCheckBoxHeader.isSelected();
        settings.samples = jCheckBoxSamples.isSelected();
        settings.interps = jCheckBoxInterps.isSelected();
        return settings;
    }
}
