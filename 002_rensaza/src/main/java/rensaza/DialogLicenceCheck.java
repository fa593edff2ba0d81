/*
 * Shows why no licence could be checked out and this computer's host IDs, both in read-only text
 * components whose text can still be selected and copied; Close or Enter disposes it.
 */
package rensaza;

import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

/**
 * Tells why the licence checkout failed and shows this machine's host IDs, which a licence is
 * issued for; the IDs can be selected and copied.
 */
public class DialogLicenceCheck extends SBDialog {

    public DialogLicenceCheck(Frame parent, boolean modal, String message, String hostIDs) {
        super(parent, modal);
        initComponents();
        setTitle("Licence");
        jTextAreaMessage.setText(message);
        // A null host ID string shows as empty; surrounding whitespace is trimmed.
        jTextFieldHostIDs.setText(hostIDs == null ? "" : hostIDs.trim());
        // Puts the caret at the start so a long list of IDs is shown from its beginning.
        jTextFieldHostIDs.setCaretPosition(0);
        getRootPane().setDefaultButton(jButtonClose);
    }

    private void initComponents() {
        jLabel1 = new javax.swing.JLabel("No valid licence could be checked out:");
        jTextAreaMessage = new javax.swing.JTextArea(4, 40);
        jScrollPane1 = new javax.swing.JScrollPane(jTextAreaMessage);
        jLabel2 = new javax.swing.JLabel("Host IDs of this computer (send these when requesting a licence):");
        jTextFieldHostIDs = new javax.swing.JTextField(40);
        jButtonClose = new javax.swing.JButton("Close");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Fixed size: the message wraps inside its 4-row, 40-column scrolling area.
        setResizable(false);
        jTextAreaMessage.setEditable(false);
        jTextAreaMessage.setLineWrap(true);
        jTextAreaMessage.setWrapStyleWord(true);
        jTextFieldHostIDs.setEditable(false);
        jButtonClose.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        // A single column, with the Close button at the trailing edge.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabel1).addComponent(jScrollPane1).addComponent(jLabel2).addComponent(jTextFieldHostIDs)
                .addComponent(jButtonClose, GroupLayout.Alignment.TRAILING));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jLabel1).addComponent(jScrollPane1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel2)
                .addComponent(jTextFieldHostIDs, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButtonClose));
        pack();
    }

    private javax.swing.JButton jButtonClose;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jTextAreaMessage;
    private javax.swing.JTextField jTextFieldHostIDs;
}
