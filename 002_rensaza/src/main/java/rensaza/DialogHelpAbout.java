/*
 * Builds a read-only About text and shows it above a Close button. The text draws on the parent
 * frame's title, the program version, the licence and user held by the database object, the
 * session's connection name, and the Java and operating system properties. parent must not be
 * null, because its title is read for both the dialog title and the text.
 */
package rensaza;

import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

import rensaza.userconnect.Rensaza;
import rensaza.userconnect.SbugsSession;

import model2_1.SBdb;

/**
 * Help | About: program version, licensee and licence expiry, the connected database and the
 * Java runtime.
 */
public class DialogHelpAbout extends SBDialog {

    public DialogHelpAbout(Frame parent, boolean modal, SBdb sbdb, String expiration) {
        super(parent, modal);
        initComponents();
        setTitle("About " + parent.getTitle());
        // The expiry text is shown exactly as passed in; it is not formatted here.
        String text = parent.getTitle() + " " + Rensaza.APP_VERSION + "\n\n"
                + "Licensed to: " + sbdb.licence.getCompany() + ", " + sbdb.licence.getLocation() + "\n"
                + "Licence expires: " + expiration + "\n\n"
                + "Connection: " + SbugsSession.getConnectionName() + " (" + sbdb.getDBType() + ")\n"
                + "User: " + sbdb.getUser().getNameID() + "\n\n"
                + "Java: " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")\n"
                + "OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version");
        jTextArea.setText(text);
        getRootPane().setDefaultButton(jButtonClose);
        // Centres the dialog on the parent frame.
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        jTextArea = new javax.swing.JTextArea(12, 40);
        jButtonClose = new javax.swing.JButton("Close");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        jTextArea.setEditable(false);
        // A non-opaque text area takes the dialog's background, so the text reads as a label
        // rather than an input field.
        jTextArea.setOpaque(false);
        jButtonClose.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(jTextArea).addComponent(jButtonClose));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jTextArea)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButtonClose));
        pack();
    }

    private javax.swing.JButton jButtonClose;
    private javax.swing.JTextArea jTextArea;
}
