/*
 * Collects a group's name, project and colour, plus the description when an existing group is
 * edited. The constructor fills the project combo with the global entry and then the database's
 * projects, and preselects the project it was given. For an existing group it copies that group's
 * values into the fields. OK rejects a blank or over-long name; otherwise it copies the field
 * values into the package fields and calls setOK.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import model2_1.Project;
import model2_1.SBdb;
import model2_1.TxGroup;

import util.SBException;

/**
 * The name, project (or global) and colour of a new group (group null), and those and the description
 * of an existing one. The values are read from the fields after OK; the caller checks and stores them.
 */
public class DialogTxGroup extends SBDialog {

    /**
     * Upper limit on the trimmed name's length, checked on OK: a 60-character name passes and a
     * 61-character one is refused.
     */
    private static final int NAMELEN = 60;
    /**
     * A plain string, not a Project, so choosing it makes OK store projID 0.
     */
    private static final String GLOBAL = "Global";
    /**
     * Filled by the constructor after initComponents has built the combo on it, so the combo shows
     * every entry added later.
     */
    private final DefaultComboBoxModel<Object> projectModel = new DefaultComboBoxModel<>();

    /**
     * These four fields are set only by a valid OK. After Cancel or closing the window they keep
     * their defaults: null, null, null and 0.
     */
    String name;
    String descr;
    Color colour;
    int projID;

    public DialogTxGroup(Frame parent, boolean modal, TxGroup group, SBdb db, Project project) throws SQLException, SBException {
        super(parent, modal);
        initComponents();
        setTitle(group == null ? "Group : Add" : "Group : Edit");
        // Added before the projects, so the global entry is the first in the list.
        projectModel.addElement(GLOBAL);
        db.loadProjectCombo(projectModel, false);
        // With no project given, the dialog opens on the global entry.
        projectModel.setSelectedItem(project != null ? project : GLOBAL);
        // A new group's description field stays disabled and empty, so OK reads an empty string
        // for it.
        jTextFieldDescr.setEnabled(group != null);
        if (group != null) {
            jTextFieldName.setText(group.getName());
            jTextFieldDescr.setText(group.getDescr());
            jTextFieldColour.setBackground(group.getColour());
            // A group the user cannot write can be looked at only.
            jButtonOK.setEnabled(!group.isReadOnly());
        }
        // Pressing Enter runs the same name check as clicking OK.
        getRootPane().setDefaultButton(jButtonOK);
    }

    private void initComponents() {
        jLabelName = new JLabel("Name:");
        jLabelProject = new JLabel("Project:");
        jLabelColour = new JLabel("Colour:");
        jLabelDescr = new JLabel("Description:");
        jTextFieldName = new JTextField(30);
        jTextFieldDescr = new JTextField(30);
        jTextFieldColour = new JTextField(6);
        // The colour field is only a swatch: its background holds the colour, black for a new
        // group, and OK reads that background.
        jTextFieldColour.setEditable(false);
        jTextFieldColour.setBackground(Color.BLACK);
        jComboBoxProject = new JComboBox<>(projectModel);
        jButtonColour = new JButton("...");
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        jButtonColour.addActionListener(evt -> {
            // The chooser opens on the current swatch colour and returns null when the user
            // cancels, which keeps the old colour.
            Color c = JColorChooser.showDialog(this, "Group Colour", jTextFieldColour.getBackground());
            if (c != null) {
                jTextFieldColour.setBackground(c);
            }
        });
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());
        jButtonCancel.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabelName)
                                .addComponent(jLabelProject).addComponent(jLabelColour).addComponent(jLabelDescr))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jTextFieldName)
                                .addComponent(jComboBoxProject)
                                .addGroup(layout.createSequentialGroup().addComponent(jTextFieldColour, GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jButtonColour))
                                .addComponent(jTextFieldDescr)))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
        // Gives OK and Cancel the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelName).addComponent(jTextFieldName))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelProject).addComponent(jComboBoxProject))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelColour)
                        .addComponent(jTextFieldColour).addComponent(jButtonColour))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelDescr).addComponent(jTextFieldDescr))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    /**
     * Validates the trimmed name, then hands the values to the caller. On a failed check the
     * dialog stays open with the message shown.
     */
    private void jButtonOKActionPerformed() {
        String text = jTextFieldName.getText().trim();
        if (text.isEmpty() || text.length() > NAMELEN) {
            // One check covers both failures, and the message names whichever one happened.
            JOptionPane.showMessageDialog(this, text.isEmpty() ? "Name blank" : "Name longer than " + NAMELEN + " characters",
                    getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        name = text;
        descr = jTextFieldDescr.getText().trim();
        colour = jTextFieldColour.getBackground();
        Object o = jComboBoxProject.getSelectedItem();
        // Any selection that is not a Project, which in practice is the global entry, gives 0.
        projID = o instanceof Project ? ((Project) o).getID() : 0;
        // Reached only after the name passed both tests.
        setOK();
    }

    private JButton jButtonCancel;
    private JButton jButtonColour;
    private JButton jButtonOK;
    private JComboBox<Object> jComboBoxProject;
    private JLabel jLabelColour;
    private JLabel jLabelDescr;
    private JLabel jLabelName;
    private JLabel jLabelProject;
    private JTextField jTextFieldColour;
    private JTextField jTextFieldDescr;
    private JTextField jTextFieldName;
}
