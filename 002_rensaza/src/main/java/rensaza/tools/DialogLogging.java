/*
 * Lets the user pick a logging level and shows the log file path read-only. The constructor builds
 * the controls, then reads the current level and file from SBLogger to fill them. OK writes the
 * chosen level back to SBLogger and then calls setOK, while Cancel or closing the window disposes
 * of the dialog with the level unchanged.
 */
package rensaza.tools;

import java.awt.Component;
import java.awt.Frame;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

import rensaza.SBDialog;

/**
 * Chooses how much the program writes to its log, and shows where the log file is.
 */
public class DialogLogging extends SBDialog {

    /**
     * Ordered from the fewest messages to all of them, so each later entry logs at least what the
     * one before logs.
     */
    private static final Level[] LEVELS = {Level.SEVERE, Level.WARNING, Level.INFO, Level.CONFIG, Level.FINE, Level.FINER, Level.ALL};

    public DialogLogging(Frame parent, boolean modal) {
        super(parent, modal);
        // initComponents must come first, because the lines after it use fields it creates.
        initComponents();
        setTitle("Logging");
        // Pressing Enter acts as OK.
        getRootPane().setDefaultButton(jButtonOK);
        // The combo box cannot be edited, so a current level that is not in LEVELS leaves the
        // first entry, SEVERE, selected.
        jComboBoxLevel.setSelectedItem(SBLogger.getLevel());
        jTextFieldFile.setText(SBLogger.getLogFile().getPath());
    }

    private void initComponents() {
        jLabel1 = new javax.swing.JLabel("Logging level:");
        jComboBoxLevel = new javax.swing.JComboBox<>(LEVELS);
        jLabel2 = new javax.swing.JLabel("Log file:");
        jTextFieldFile = new javax.swing.JTextField(30);
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        // The path can be selected and copied but not changed.
        jTextFieldFile.setEditable(false);
        jButtonOK.addActionListener(evt -> {
            // The level is only applied on OK, so browsing the combo box has no effect until then.
            SBLogger.setLevel((Level) jComboBoxLevel.getSelectedItem());
            setOK();
        });
        jButtonCancel.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabel1).addComponent(jLabel2))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jComboBoxLevel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jTextFieldFile)))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
        // Both buttons get the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{jButtonCancel, jButtonOK});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel1).addComponent(jComboBoxLevel))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel2).addComponent(jTextFieldFile))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)));
        // The dialog is sized to its contents, and setResizable(false) keeps it at that size.
        pack();
    }

    /**
     * The controls are created in initComponents and are null until it runs.
     */
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JComboBox<Level> jComboBoxLevel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JTextField jTextFieldFile;
}
