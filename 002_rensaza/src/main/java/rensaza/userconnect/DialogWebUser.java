/*
 * Shows a user's ID, name and discipline as read-only fields, and takes an optional web-site
 * address that getUrl returns trimmed, or null when blank. The constructor builds the form through
 * initComponents and then fills the three fields from the User passed in. OK calls setOK from the
 * dialog base class. Cancel and closing the window both dispose it. A caller builds the dialog,
 * shows it, and then reads getUrl.
 */
package rensaza.userconnect;

import java.awt.Component;
import java.awt.Window;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

import rensaza.SBDialog;

import model2_1.api.User;

/**
 * Confirms the details sent when a user ID is claimed in the online user register, with an
 * optional web site of the user.
 */
public class DialogWebUser extends SBDialog {

    /**
     * The parent and modal flag go straight to the dialog base class; user must be non-null, since
     * its getters are called unguarded.
     */
    public DialogWebUser(Window parent, boolean modal, User user) {
        super(parent, modal);
        // Must run before the setText calls below, because the text fields are only created here.
        initComponents();
        setTitle("Claim user ID");
        // Pressing Enter anywhere in the dialog clicks OK.
        getRootPane().setDefaultButton(jButtonOK);
        jTextFieldID.setText(user.getAbr());
        jTextFieldName.setText(user.getName());
        // A user with no discipline shows an empty field instead of the text "null".
        jTextFieldDiscipline.setText(user.getDiscipline() == null ? "" : user.getDiscipline().toString());
    }

    /**
     * The web site entered, or null when left blank.
     */
    public String getUrl() {
        // Trimming makes an entry of only spaces count as blank, so "   " becomes "" and the
        // method returns null.
        String url = jTextFieldUrl.getText().trim();
        return url.isEmpty() ? null : url;
    }

    private void initComponents() {
        jLabel1 = new javax.swing.JLabel("User ID:");
        // The numbers are column counts, which set each field's preferred width; the ID field is
        // the narrowest at 6 columns.
        jTextFieldID = new javax.swing.JTextField(6);
        jLabel2 = new javax.swing.JLabel("Name:");
        jTextFieldName = new javax.swing.JTextField(25);
        jLabel3 = new javax.swing.JLabel("Discipline:");
        jTextFieldDiscipline = new javax.swing.JTextField(15);
        jLabel4 = new javax.swing.JLabel("Web site (optional):");
        jTextFieldUrl = new javax.swing.JTextField(25);
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");

        // Closing the window from its title bar disposes it just as Cancel does, without calling
        // setOK.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        // The ID, name and discipline fields only display the user's details; the web-site field
        // is the only one the user can edit.
        jTextFieldID.setEditable(false);
        jTextFieldName.setEditable(false);
        jTextFieldDiscipline.setEditable(false);
        jButtonOK.addActionListener(evt -> setOK());
        jButtonCancel.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        // Labels are right-aligned in one column and fields left-aligned in a second column. Each
        // field is held at its preferred size (minimum = preferred = maximum), and the buttons sit
        // together at the trailing edge below.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(jLabel1).addComponent(jLabel2).addComponent(jLabel3).addComponent(jLabel4))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jTextFieldID, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jTextFieldName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jTextFieldDiscipline, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jTextFieldUrl, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonOK).addComponent(jButtonCancel)));
        // Gives OK and Cancel the same width, that of the wider of the two.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{jButtonCancel, jButtonOK});
        // Each label shares a baseline with its field, row by row, and an unrelated-sized gap
        // separates the last row from the buttons.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel1).addComponent(jTextFieldID))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel2).addComponent(jTextFieldName))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel3).addComponent(jTextFieldDiscipline))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel4).addComponent(jTextFieldUrl))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)));
        // Sizes the dialog to the preferred sizes laid out above; since it is not resizable, it
        // keeps that size.
        pack();
    }

    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JTextField jTextFieldDiscipline;
    private javax.swing.JTextField jTextFieldID;
    private javax.swing.JTextField jTextFieldName;
    private javax.swing.JTextField jTextFieldUrl;
}
