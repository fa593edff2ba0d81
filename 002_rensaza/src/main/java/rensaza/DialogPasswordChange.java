/*
 * Sets a new password for the login of the given connection. The constructor asks the database how
 * many days the current password has left and shows that, or a plain prompt when asking fails. OK
 * checks that the two entries agree and contain no double quote. It then issues ALTER USER for the
 * login named in the connection metadata, in Oracle's form or in the other form with the password
 * bound as a parameter. After a change it stores the password in the session's parameters and
 * marks the dialog OK; an SQL failure is shown and the dialog stays open.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import rensaza.userconnect.SbugsSession;

import model2_1.SBdb;

/**
 * Changes the password of the database login of the open connection, offered when an Oracle
 * password is about to expire. On an h2 database the same is done with h2's own syntax.
 */
public class DialogPasswordChange extends SBDialog {

    private final SBdb sbdb;

    public DialogPasswordChange(Frame parent, boolean modal, SBdb sbdb) {
        super(parent, modal);
        this.sbdb = sbdb;
        initComponents();
        setTitle("Change Database Password");
        getRootPane().setDefaultButton(jButtonOK);
        try {
            // Any exception, not only SQLException, falls back to the plain prompt, so a database
            // that cannot report expiry still opens the dialog.
            int days = sbdb.getDaysToPwExpiry();
            jLabelInfo.setText("Your database password expires in " + days + " day(s).");
        } catch (Exception ex) {
            jLabelInfo.setText("Enter a new database password.");
        }
    }

    private void initComponents() {
        jLabelInfo = new javax.swing.JLabel(" ");
        jLabel1 = new javax.swing.JLabel("New password:");
        jPasswordFieldNew = new javax.swing.JPasswordField(15);
        jLabel2 = new javax.swing.JLabel("Confirm password:");
        jPasswordFieldConfirm = new javax.swing.JPasswordField(15);
        jButtonOK = new javax.swing.JButton("OK");
        // Not now just closes the dialog, and the old password stays in force.
        jButtonCancel = new javax.swing.JButton("Not now");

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
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabel1).addComponent(jLabel2))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jPasswordFieldNew, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jPasswordFieldConfirm, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{jButtonCancel, jButtonOK});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jLabelInfo)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel1).addComponent(jPasswordFieldNew))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel2).addComponent(jPasswordFieldConfirm))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    private void jButtonOKActionPerformed() {
        String pwd = new String(jPasswordFieldNew.getPassword());
        // Double quotes are refused because the Oracle statement puts the password between double
        // quotes, where one would end the literal early.
        if (pwd.isEmpty() || pwd.contains("\"")) {
            JOptionPane.showMessageDialog(this, "Enter a password (without double quotes)", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (!pwd.equals(new String(jPasswordFieldConfirm.getPassword()))) {
            JOptionPane.showMessageDialog(this, "The passwords do not match", getTitle(), JOptionPane.WARNING_MESSAGE);
            // Only the confirmation is cleared, so the user retypes it against the kept new
            // password.
            jPasswordFieldConfirm.setText("");
            return;
        }
        try {
            // Quotes are stripped from the login name because both statements write it inside
            // double quotes too.
            String user = sbdb.getDatabase().getMetaData().getUserName().replace("\"", "");
            if (sbdb.getDBType() == SBdb.DBType.ORACLE) {
                // Oracle takes no bind variable in ALTER USER, hence the quoted literal.
                try (Statement stmt = sbdb.getDatabase().createStatement()) {
                    stmt.executeUpdate("ALTER USER \"" + user + "\" IDENTIFIED BY \"" + pwd + "\"");
                }
            } else {
                // Here the password is a bound parameter, while the login name is still part of
                // the statement text.
                try (PreparedStatement stmt = sbdb.getDatabase().prepareStatement("ALTER USER \"" + user + "\" SET PASSWORD ?")) {
                    stmt.setString(1, pwd);
                    stmt.executeUpdate();
                }
            }
            // Later reconnections of this session use the new password.
            if (SbugsSession.getSession() != null && SbugsSession.getSession().getParameters() != null) {
                SbugsSession.getSession().getParameters().setPwd(pwd);
            }
            // Stored connection settings are not changed here, hence the reminder.
            JOptionPane.showMessageDialog(this, "Password changed.\nUpdate any login stored in the connection settings.",
                    getTitle(), JOptionPane.INFORMATION_MESSAGE);
            setOK();
        } catch (SQLException ex) {
            // setOK is skipped, so the user can correct the entry and press OK again.
            JOptionPane.showMessageDialog(this, "Password not changed: " + ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }

    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabelInfo;
    private javax.swing.JPasswordField jPasswordFieldConfirm;
    private javax.swing.JPasswordField jPasswordFieldNew;
}
