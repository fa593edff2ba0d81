/*
 * Collects a name, optional comments and a project for a template. Callers set up the project
 * choice with setProject or restrictProjectToGlobal before showing the dialog; both rebuild the
 * list through loadProjects, which clears it and adds Global, then the projects unless restricted.
 * Only a successful OK writes the three package fields. Until then name and comments stay null and
 * projID 0, whatever text was passed to the constructor.
 */
package rensaza;

import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import rensaza.userconnect.SbugsSession;

import model2_1.Project;

/**
 * Name, comments and project of a chart, block, panel or correlation template, for a new
 * template or to describe an existing one. The project list is filled by setProject or
 * restrictProjectToGlobal; "Global" (project 0) makes the template available to all projects.
 * After OK the fields name, comments and projID hold the entries.
 */
public class DialogChartDesc extends SBDialog {

    private static final String GLOBAL = "Global";

    String name;
    String comments;
    int projID;

    private final DefaultComboBoxModel<Object> projectModel = new DefaultComboBoxModel<>();
    private final JTextField jTextFieldName = new JTextField(30);
    private final JTextArea jTextAreaComments = new JTextArea(4, 30);
    private final JComboBox<Object> jComboBoxProject = new JComboBox<>(projectModel);

    public DialogChartDesc(Frame parent, String title, String name, String comments, boolean modal) {
        super(parent, modal);
        setTitle(title);
        jTextFieldName.setText(name);
        jTextAreaComments.setText(comments);
        jTextAreaComments.setLineWrap(true);
        // Without a later setProject or restrictProjectToGlobal call, the combo holds only this
        // entry and stays enabled, so OK gives project 0.
        projectModel.addElement(GLOBAL);
        initComponents();
    }

    /** Offers every project, with the given one (0 for global) selected. */
    public void setProject(int projID) throws SQLException {
        loadProjects(false);
        Project project = SbugsSession.getDb().getProject(projID);
        // An ID with no project, such as 0, selects Global instead.
        jComboBoxProject.setSelectedItem(project != null ? project : GLOBAL);
    }

    /** Offers only "Global". */
    public void restrictProjectToGlobal() throws SQLException {
        loadProjects(true);
    }

    private void loadProjects(boolean globalOnly) throws SQLException {
        // Cleared first, so repeated calls, or the Global entry added by the constructor, are not
        // duplicated.
        projectModel.removeAllElements();
        projectModel.addElement(GLOBAL);
        if (!globalOnly) {
            SbugsSession.getDb().loadProjectCombo(projectModel, false);
        }
        // With only Global offered the combo is disabled, so the template can only be global.
        jComboBoxProject.setEnabled(!globalOnly);
    }

    private void initComponents() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JLabel jLabelName = new JLabel("Name:");
        JLabel jLabelComments = new JLabel("Comments:");
        JLabel jLabelProject = new JLabel("Project:");
        JScrollPane jScrollPane = new JScrollPane(jTextAreaComments);
        JButton jButtonOK = new JButton("OK");
        JButton jButtonCancel = new JButton("Cancel");
        jButtonOK.addActionListener(evt -> ok());
        jButtonCancel.addActionListener(evt -> dispose());
        // Enter triggers OK, which still refuses a blank name.
        getRootPane().setDefaultButton(jButtonOK);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(jLabelName).addComponent(jLabelComments).addComponent(jLabelProject))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jTextFieldName).addComponent(jScrollPane).addComponent(jComboBoxProject)))
                .addGroup(layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelName).addComponent(jTextFieldName))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jLabelComments).addComponent(jScrollPane))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelProject).addComponent(jComboBoxProject))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jButtonOK).addComponent(jButtonCancel)));
        // Gives OK and Cancel the same size in both directions.
        layout.linkSize(jButtonOK, jButtonCancel);
        pack();
    }

    private void ok() {
        // A name of only spaces counts as blank; the dialog stays open and no field is set.
        if (jTextFieldName.getText().trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please enter a name.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        name = jTextFieldName.getText().trim();
        // Blank comments are stored as null rather than as an empty string; the text is trimmed
        // either way.
        comments = jTextAreaComments.getText().trim().isEmpty() ? null : jTextAreaComments.getText().trim();
        Object project = jComboBoxProject.getSelectedItem();
        // Any selection that is not a Project, that is the Global string, gives 0.
        projID = project instanceof Project ? ((Project) project).getID() : 0;
        setOK();
    }
}
