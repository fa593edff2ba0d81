/*
 * Lets the user choose how many days to check the licence out for or, when the current licence is
 * already roaming, return it early. The roaming state is read once in the constructor. It decides
 * both the spinner range and the value that OK passes to SbugsLicense.roamLicense. A failure to
 * start that process is reported and the dialog stays open.
 */
package rensaza.userconnect;

import java.awt.Component;
import java.awt.Frame;
import java.io.IOException;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;

import rensaza.SBDialog;

import util.SBException;

/**
 * Checks a roaming licence out from the licence server for a number of days, or returns a
 * roaming licence early. The checkout is done by a separate process after the licence of this
 * session has been checked in, so on OK the program must exit.
 */
public class DialogRLMRoam extends SBDialog {

    /**
     * Fixed at construction; it is not read again while the dialog is open.
     */
    private final boolean roaming;

    public DialogRLMRoam(Frame parent, boolean modal) throws SBException {
        super(parent, modal);
        roaming = SbugsLicense.isRoaming();
        // In roaming mode the spinner is disabled, so its upper bound only has to be valid, and 1
        // keeps it valid.
        int maxDays = roaming ? 1 : SbugsLicense.getMaxRoamDays();
        initComponents(maxDays);
        setTitle("Licence Roaming");
        if (roaming) {
            jLabelInfo.setText("<html>This is a roaming licence, expiring: " + SbugsLicense.getExpiration()
                    + "<br>OK returns it to the licence server and closes the program.</html>");
            // The days value is ignored in this mode, because OK sends a return instead.
            jSpinnerDays.setEnabled(false);
        } else {
            jLabelInfo.setText("<html>Check out this licence from the server to use it away from the network"
                    + "<br>(at most " + maxDays + " days). OK closes the program.</html>");
        }
    }

    private void initComponents(int maxDays) {
        jLabelInfo = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel("Number of days:");
        // SpinnerNumberModel rejects a maximum below the starting value of 1, so Math.max keeps
        // the range valid: a maximum of 0 from the licence gives the range 1 to 1, and 14 gives 1
        // to 14.
        jSpinnerDays = new javax.swing.JSpinner(new SpinnerNumberModel(1, 1, Math.max(1, maxDays), 1));
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());
        jButtonCancel.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabelInfo)
                .addGroup(layout.createSequentialGroup().addComponent(jLabel1)
                        .addComponent(jSpinnerDays, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonOK).addComponent(jButtonCancel)));
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{jButtonCancel, jButtonOK});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jLabelInfo)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel1).addComponent(jSpinnerDays))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    private void jButtonOKActionPerformed() {
        // RLM takes a negative roam time as the early return of a roaming licence.
        String nDays = roaming ? "-1" : jSpinnerDays.getValue().toString();
        try {
            SbugsLicense.roamLicense(nDays);
            // Reached only once the process has started; an IOException skips it and keeps the
            // dialog open for another try or for Cancel.
            setOK();
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "Cannot start the licence roaming process: " + ex.getMessage(),
                    getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }

    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabelInfo;
    private javax.swing.JSpinner jSpinnerDays;
}
