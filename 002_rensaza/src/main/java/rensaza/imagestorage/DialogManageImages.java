/*
 * Shows the database's image storage setting as two grouped radio buttons and, on OK, writes the
 * choice back. The constructor reads db.storeImage() to preselect a button and tests one bit of
 * the user's privileges to decide whether editing is enabled. save compares the selection with the
 * stored flag, writes and commits only when they differ, and rolls back on an SQL error.
 */
package rensaza.imagestorage;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import rensaza.FrameRensaza;
import rensaza.SBDialog;

import model2_1.SBdb;

/**
 * Config | Image storage: whether images added from now on are stored in the database or only
 * linked to their files. A system-wide setting, changed by super-users only.
 */
public class DialogManageImages extends SBDialog {

    private final SBdb db;

    public DialogManageImages(Frame parent, boolean modal, SBdb db) throws SQLException {
        super(parent, modal);
        this.db = db;
        initComponents();
        setTitle("Image Storage");
        // One button is selected from the start, so the choice in save is always between store and
        // link.
        if (db.storeImage()) {
            jRadioButtonStore.setSelected(true);
        } else {
            jRadioButtonLink.setSelected(true);
        }
        // superUser comes from a single bit of getPriv(); without it both buttons and OK are
        // disabled while Cancel stays usable.
        boolean superUser = (db.getUser().getPriv() & 0x40) != 0;
        jRadioButtonStore.setEnabled(superUser);
        jRadioButtonLink.setEnabled(superUser);
        jButtonOK.setEnabled(superUser);
        if (!superUser) {
            jButtonOK.setToolTipText("Only super-users can change this setting");
        }
    }

    private void initComponents() {
        jLabel1 = new javax.swing.JLabel("New images (taxon and core images):");
        jRadioButtonStore = new javax.swing.JRadioButton("Store the image in the database");
        jRadioButtonLink = new javax.swing.JRadioButton("Link to the image file only");
        // The group makes the two buttons exclusive; a local is enough since nothing reads it
        // later.
        ButtonGroup group = new ButtonGroup();
        group.add(jRadioButtonStore);
        group.add(jRadioButtonLink);
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        jButtonOK.addActionListener(evt -> save());
        jButtonCancel.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabel1).addComponent(jRadioButtonStore).addComponent(jRadioButtonLink)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
        // Gives OK and Cancel the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jLabel1).addComponent(jRadioButtonStore).addComponent(jRadioButtonLink)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    private void save() {
        try {
            // An unchanged choice skips the write and commit, but OK still succeeds.
            if (jRadioButtonStore.isSelected() != db.storeImage()) {
                db.setStoreImage(jRadioButtonStore.isSelected());
                db.commit();
            }
            setOK();
        } catch (SQLException sql) {
            // Undoes any partial change before reporting; setOK is not reached, so the dialog
            // stays open.
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JRadioButton jRadioButtonLink;
    private javax.swing.JRadioButton jRadioButtonStore;
}
