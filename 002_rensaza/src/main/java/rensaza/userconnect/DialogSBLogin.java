/*
 * Asks for the user ID and password for the connection named in parms, with any stored ID and the
 * remembered "log in without asking" choice filled in. OK first checks the ID locally and then
 * calls sbdb.login. On success it writes the ID and the upper-cased password into parms, saves the
 * checkbox choice and, when that choice is ticked, stores the login through parms. A refused
 * login, or any SQL, program or preference error, is shown and leaves the dialog open for another
 * try.
 */
package rensaza.userconnect;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.prefs.BackingStoreException;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import rensaza.FrameRensaza;
import rensaza.SBDialog;

import model2_1.SBdb;

import util.SB;
import util.SBException;

/**
 * Program login (user ID and password) on an open database connection. OK logs in through
 * SBdb.login; a refused login keeps the dialog open.
 */
public class DialogSBLogin extends SBDialog {

    /**
     * The largest number of characters the password field accepts; it is passed to SB.lenField on
     * every keystroke.
     */
    private static final int PASSLEN = 9;
    /**
     * Supplies the name shown in the title and receives the ID and password after a successful
     * login.
     */
    private final ConnectionParameters parms;
    private final SBdb sbdb;

    public DialogSBLogin(Frame parent, boolean modal, ConnectionParameters parms, SBdb sbdb) {
        super(parent, modal);
        this.parms = parms;
        this.sbdb = sbdb;
        initComponents();
        setTitle("Login : " + parms.getName());
        getRootPane().setDefaultButton(jButtonOK);
        // With no stored ID the field is left empty rather than set to null.
        if (parms.getSbUID() != null) {
            jTextFieldID.setText(parms.getSbUID());
        }
        // The checkbox starts from the choice saved by the last successful login.
        jCheckBoxRemember.setSelected(RegistryPreferencesGetter.getSilentSBLogin());
    }

    private void initComponents() {
        jLabel1 = new javax.swing.JLabel("User ID:");
        jTextFieldID = new javax.swing.JTextField(8);
        jLabel2 = new javax.swing.JLabel("Password:");
        jPasswordField = new javax.swing.JPasswordField(8);
        jCheckBoxRemember = new javax.swing.JCheckBox("Log in without asking next time");
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");
        jButtonHelp = new javax.swing.JButton("Help");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        jTextFieldID.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyTyped(java.awt.event.KeyEvent evt) {
                // The toolkit beeps whenever SB.uCaseField returns true for the typed key; 5 is
                // passed to it along with the ID field.
                if (SB.uCaseField(jTextFieldID, 5, evt)) {
                    getToolkit().beep();
                }
            }
        });
        jPasswordField.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyTyped(java.awt.event.KeyEvent evt) {
                if (SB.lenField(jPasswordField, PASSLEN, evt)) {
                    getToolkit().beep();
                }
            }
        });
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());
        jButtonCancel.addActionListener(evt -> dispose());
        jButtonHelp.addActionListener(evt -> FrameRensaza.openHelp("howtologin.html"));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(jLabel1).addComponent(jLabel2))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jTextFieldID, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addComponent(jCheckBoxRemember)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonOK).addComponent(jButtonHelp).addComponent(jButtonCancel)));
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{jButtonCancel, jButtonHelp, jButtonOK});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel1).addComponent(jTextFieldID))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel2).addComponent(jPasswordField))
                .addComponent(jCheckBoxRemember)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jButtonOK).addComponent(jButtonHelp).addComponent(jButtonCancel)));
        pack();
    }

    private void jButtonOKActionPerformed() {
        // Only the ID is trimmed; the password keeps any spaces.
        String id = jTextFieldID.getText().trim();
        // Passwords are kept upper-cased, as DialogUserdef stores them.
        String pwd = new String(jPasswordField.getPassword()).toUpperCase();
        // An empty ID is caught before any database call, but an empty password is still sent to
        // sbdb.login.
        if (id.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Enter your user ID", getTitle(), JOptionPane.WARNING_MESSAGE);
            jTextFieldID.requestFocusInWindow();
            return;
        }
        try {
            if (!sbdb.login(id, pwd)) {
                JOptionPane.showMessageDialog(this, "Invalid user ID or password", getTitle(), JOptionPane.WARNING_MESSAGE);
                // Only the password is cleared, so the user can retype it while keeping the ID.
                jPasswordField.setText("");
                jPasswordField.requestFocusInWindow();
                return;
            }
            // parms is updated only after sbdb.login accepts the pair, so a refused attempt leaves
            // the stored values as they were.
            parms.setSbUID(id);
            parms.setSbPwd(pwd);
            // The choice is saved whether the box is ticked or not, but putSbLogin runs only when
            // it is ticked; this method writes no login when it is unticked.
            RegistryPreferencesGetter.putSilentSBLogin(jCheckBoxRemember.isSelected());
            if (jCheckBoxRemember.isSelected()) {
                parms.putSbLogin();
            }
            setOK();
        } catch (SQLException | SBException | BackingStoreException ex) {
            JOptionPane.showMessageDialog(this, "Login error: " + ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }

    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JCheckBox jCheckBoxRemember;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPasswordField jPasswordField;
    private javax.swing.JTextField jTextFieldID;
}
