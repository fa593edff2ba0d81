/*
 * Lists the stored database connections in a combo box and returns the chosen one through
 * getParms. The constructor builds the widgets first; init then reads the silent-login flag and
 * the connections from the preferences and preselects the connection that was used last. loadCombo
 * refills the model and calls connectionChanged, which enables the login fields only for
 * connections that do not hold their own login. New and Edit open a modal DialogConnection on the
 * shared list and reload the combo when it reports OK. OK copies a typed login into the chosen
 * connection where one is needed, stores the chosen name and the silent flag, and sets the result.
 */
package rensaza.userconnect;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import rensaza.FrameRensaza;
import rensaza.SBDialog;

import util.exception.StackError;

/**
 * Chooses the database connection to open. The connection used last is selected from the start,
 * so getParms() gives it even when the dialog is never shown (silent login); Cancel gives null.
 */
public class DialogConnect extends SBDialog {

    /**
     * Passed to the edit dialog; after an accepted edit it is sorted again and reloaded into the
     * combo.
     */
    private List<ConnectionParameters> sbConns = new ArrayList<>();
    private final DefaultComboBoxModel<ConnectionParameters> modelConns = new DefaultComboBoxModel<>();
    /**
     * Holds the preselected connection after init, the chosen one after OK, and null after Cancel
     * or closing the window.
     */
    private ConnectionParameters parms;

    public DialogConnect(Frame parent, boolean modal) {
        super(parent, modal);
        // The widgets must exist before init fills them from the preferences.
        initComponents();
        init();
    }

    private void init() {
        setTitle("v" + SbugsLicense.getVersion() + " Connect");
        getRootPane().setDefaultButton(jButtonOK);
        jCheckBoxSilent.setSelected(RegistryPreferencesGetter.getSilentLogin());
        try {
            sbConns = ConnectionParameters.getConnections();
        } catch (BackingStoreException ex) {
            // On failure the list stays empty, so the combo is empty, the details label is blank
            // and getParms gives null.
            StackError.showStackError("Error reading connections", ex);
        }
        // With no stored name, or no match, DefaultComboBoxModel keeps the first added element
        // selected, which is the first connection in name order.
        loadCombo(RegistryPreferencesGetter.getPreferences().get(ConnectionParameters.PREFKEY_LASTDSN, null));
        // Read here rather than on OK so a silent login, which never shows the dialog, still gets
        // a connection.
        parms = (ConnectionParameters) modelConns.getSelectedItem();
    }

    private void loadCombo(String selectName) {
        modelConns.removeAllElements();
        for (ConnectionParameters p : sbConns) {
            modelConns.addElement(p);
            // Compared ignoring case, which matches the case-insensitive sort of the list.
            if (p.getName().equalsIgnoreCase(selectName)) {
                modelConns.setSelectedItem(p);
            }
        }
        // Called directly so the field states and details match the selection even when the list
        // is empty.
        connectionChanged();
    }

    private void connectionChanged() {
        ConnectionParameters p = (ConnectionParameters) modelConns.getSelectedItem();
        // A connection marked isSingle carries its own login, so the fields are disabled; with
        // nothing selected they are disabled too.
        boolean askLogin = p != null && !p.isSingle;
        jTextFieldLogin.setEnabled(askLogin);
        jPasswordField.setEnabled(askLogin);
        jButtonEdit.setEnabled(p != null);
        // A single space keeps the label's height in the layout when there is nothing to show.
        jLabelDetails.setText(p == null ? " " : p.getDriverName() + ": " + p.getHostName());
    }

    public ConnectionParameters getParms() {
        return parms;
    }

    private void initComponents() {
        jLabel1 = new javax.swing.JLabel("Connection:");
        jComboBoxConn = new javax.swing.JComboBox<>(modelConns);
        jLabelDetails = new javax.swing.JLabel(" ");
        jLabel2 = new javax.swing.JLabel("Login name:");
        jTextFieldLogin = new javax.swing.JTextField(15);
        jLabel3 = new javax.swing.JLabel("Password:");
        jPasswordField = new javax.swing.JPasswordField(15);
        jCheckBoxSilent = new javax.swing.JCheckBox("Connect without asking next time");
        jButtonNew = new javax.swing.JButton("New...");
        jButtonEdit = new javax.swing.JButton("Edit...");
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");
        jButtonHelp = new javax.swing.JButton("Help");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                // Closing from the title bar counts as Cancel.
                parms = null;
            }
        });
        // Each selection change updates the login fields and the details line.
        jComboBoxConn.addActionListener(evt -> connectionChanged());
        jButtonNew.addActionListener(evt -> editConnection(null));
        jButtonEdit.addActionListener(evt -> editConnection((ConnectionParameters) modelConns.getSelectedItem()));
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());
        jButtonCancel.addActionListener(evt -> {
            parms = null;
            dispose();
        });
        jButtonHelp.addActionListener(evt -> FrameRensaza.openHelp("howtologin.html"));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(jLabel1).addComponent(jLabel2).addComponent(jLabel3))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(jComboBoxConn, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jButtonNew).addComponent(jButtonEdit))
                                .addComponent(jLabelDetails)
                                .addComponent(jTextFieldLogin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jCheckBoxSilent)))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonOK).addComponent(jButtonHelp).addComponent(jButtonCancel)));
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{jButtonCancel, jButtonHelp, jButtonOK});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel1).addComponent(jComboBoxConn).addComponent(jButtonNew).addComponent(jButtonEdit))
                .addComponent(jLabelDetails)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel2).addComponent(jTextFieldLogin))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel3).addComponent(jPasswordField))
                .addComponent(jCheckBoxSilent)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jButtonOK).addComponent(jButtonHelp).addComponent(jButtonCancel)));
        pack();
    }

    private void editConnection(ConnectionParameters p) {
        // A null p opens the dialog for a new connection; the dialog is modal, so setVisible
        // returns only after it closes.
        DialogConnection dialog = new DialogConnection(this, true, sbConns, p);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.isOK()) {
            // Uses the same case-insensitive name order as getConnections, so new or renamed
            // entries land in their place.
            sbConns.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            // Selects the new or edited connection again by its name, which may have changed.
            loadCombo(dialog.parameters.getName());
        }
    }

    private void jButtonOKActionPerformed() {
        ConnectionParameters p = (ConnectionParameters) modelConns.getSelectedItem();
        if (p == null) {
            JOptionPane.showMessageDialog(this, "Select a connection, or add one with New...", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The typed login goes into the connection object only; it is not written to the
        // preferences here.
        if (!p.isSingle) {
            p.setUID(jTextFieldLogin.getText());
            p.setPwd(new String(jPasswordField.getPassword()));
        }
        // Stores the name under the last-used key, so the next start preselects this connection.
        RegistryPreferencesGetter.getPreferences().put(ConnectionParameters.PREFKEY_LASTDSN, p.getName());
        RegistryPreferencesGetter.putSilent(jCheckBoxSilent.isSelected());
        parms = p;
        setOK();
    }

    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonEdit;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonNew;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JCheckBox jCheckBoxSilent;
    private javax.swing.JComboBox<ConnectionParameters> jComboBoxConn;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabelDetails;
    private javax.swing.JPasswordField jPasswordField;
    private javax.swing.JTextField jTextFieldLogin;
}
