/*
 * Shows a taxon's ID after it has been added or updated. Two static flags, one for each kind, are
 * cleared when the user ticks "Do not show again" and presses OK.
 */
package rensaza;

import java.awt.Dialog;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

/**
 * Tells the user a taxon was added (or updated) and its ID. Ticking "Do not show again" turns the
 * message off for the rest of the session, separately for adding and updating.
 */
public class DialogTaxonAdded extends SBDialog {

    /**
     * Static and package-visible, so they are shared by all instances while the class is loaded;
     * nothing here sets them back to true.
     */
    static boolean showAdded = true;
    static boolean showUpdated = true;

    /**
     * Picks which of the two static flags OK clears.
     */
    private final boolean updated;

    public DialogTaxonAdded(Dialog parent, boolean modal, int specID, boolean updated) {
        super(parent, modal);
        this.updated = updated;
        initComponents();
        setTitle(updated ? "Taxon updated" : "Taxon added");
        jLabelMessage.setText((updated ? "Taxon updated, ID: " : "Taxon added, ID: ") + specID);
        // Enter presses OK, which is the only button.
        getRootPane().setDefaultButton(jButtonOK);
    }

    private void initComponents() {
        jLabelMessage = new JLabel();
        jCheckBoxDontShow = new JCheckBox("Do not show this message again");
        jButtonOK = new JButton("OK");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabelMessage)
                .addComponent(jCheckBoxDontShow)
                .addComponent(jButtonOK, GroupLayout.Alignment.TRAILING));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jLabelMessage)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxDontShow)
                .addComponent(jButtonOK));
        pack();
    }

    private void jButtonOKActionPerformed() {
        // Unticked, both flags stay as they are. Ticked, only this kind's flag is cleared: an
        // update dialog clears showUpdated and leaves showAdded true. Closing the window instead
        // of pressing OK changes neither flag.
        if (jCheckBoxDontShow.isSelected()) {
            if (updated) {
                showUpdated = false;
            } else {
                showAdded = false;
            }
        }
        setOK();
    }

    private JButton jButtonOK;
    private JCheckBox jCheckBoxDontShow;
    private JLabel jLabelMessage;
}
