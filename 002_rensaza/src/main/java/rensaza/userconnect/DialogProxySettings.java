/*
 * Shows a modal form for proxy host, port, login name and password, filled from any settings
 * passed in, and builds a new ProxySettings only when OK passes validation. The settings field is
 * never set from the constructor argument, so it stays null until OK. After Cancel or closing the
 * window, getProxySettings therefore also returns null, and the inherited isOK flag tells that
 * case apart from a blank host.
 */
package rensaza.userconnect;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import rensaza.SBDialog;

import org.apache.commons.lang3.StringUtils;

/**
 * Edits the proxy used for the web services. After OK, getProxySettings() gives the new
 * settings, or null when the host was left blank (no proxy).
 */
public class DialogProxySettings extends SBDialog {

    /**
     * Result of the last accepted OK; null before OK and when the host was left blank.
     */
    private ProxySettings settings;

    public DialogProxySettings(Frame parent, ProxySettings settings) {
        super(parent, true);
        initComponents();
        setTitle("Proxy Settings");
        // Pressing Enter in any field triggers OK.
        getRootPane().setDefaultButton(jButtonOK);
        // A null argument leaves every field empty, which on OK gives no proxy.
        if (settings != null) {
            jTextFieldHost.setText(settings.getProxyHost());
            jTextFieldPort.setText(settings.getProxyPort());
            jTextFieldUser.setText(settings.getProxyUser());
            jPasswordField.setText(settings.getProxyPassword());
        }
    }

    /**
     * Returns the object built by OK, which is a fresh instance and not the one passed to the
     * constructor.
     */
    public ProxySettings getProxySettings() {
        return settings;
    }

    private void initComponents() {
        jLabel1 = new javax.swing.JLabel("Proxy host:");
        jTextFieldHost = new javax.swing.JTextField(20);
        jLabel2 = new javax.swing.JLabel("Port:");
        jTextFieldPort = new javax.swing.JTextField(6);
        jLabel3 = new javax.swing.JLabel("Login name:");
        jTextFieldUser = new javax.swing.JTextField(15);
        jLabel4 = new javax.swing.JLabel("Password:");
        jPasswordField = new javax.swing.JPasswordField(15);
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
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(jLabel1).addComponent(jLabel2).addComponent(jLabel3).addComponent(jLabel4))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jTextFieldHost, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jTextFieldPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jTextFieldUser, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonOK).addComponent(jButtonCancel)));
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{jButtonCancel, jButtonOK});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel1).addComponent(jTextFieldHost))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel2).addComponent(jTextFieldPort))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel3).addComponent(jTextFieldUser))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel4).addComponent(jPasswordField))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    private void jButtonOKActionPerformed() {
        // Both fields are trimmed, so a host made only of spaces counts as blank.
        String host = jTextFieldHost.getText().trim();
        String port = jTextFieldPort.getText().trim();
        // A blank host means no proxy: the port is not checked and whatever is in the other fields
        // is dropped.
        if (host.isEmpty()) {
            settings = null;
            setOK();
            return;
        }
        // Accepts one to five digits, such as "8080" or "3128"; an empty port, "80a" or "123456"
        // keeps the dialog open with the focus on the port field.
        if (!port.matches("\\d{1,5}")) {
            JOptionPane.showMessageDialog(this, "Enter the proxy port number", getTitle(), JOptionPane.WARNING_MESSAGE);
            jTextFieldPort.requestFocusInWindow();
            return;
        }
        settings = new ProxySettings();
        settings.setProxyHost(host);
        settings.setProxyPort(port);
        // A blank login name becomes null, while the password is kept as typed, so an empty field
        // gives an empty string.
        settings.setProxyUser(StringUtils.stripToNull(jTextFieldUser.getText()));
        settings.setProxyPassword(new String(jPasswordField.getPassword()));
        setOK();
    }

    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPasswordField jPasswordField;
    private javax.swing.JTextField jTextFieldHost;
    private javax.swing.JTextField jTextFieldPort;
    private javax.swing.JTextField jTextFieldUser;
}
