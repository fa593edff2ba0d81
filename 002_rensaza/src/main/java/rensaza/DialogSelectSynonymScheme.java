/*
 * Lists the database's synonymy schemes and returns the one chosen with OK in selection; users
 * with write access can also add a new scheme by name. addScheme checks the name, inserts and
 * commits it, then adds it to the list model and selects it, so OK can take it at once. An SQL
 * failure while adding rolls back and leaves the list unchanged.
 */
package rensaza;

import java.awt.Component;
import java.awt.Dialog;
import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.SynonymScheme;

import util.SBException;

/**
 * Picks a synonymy scheme; New adds one. selection stays null when cancelled.
 */
public class DialogSelectSynonymScheme extends SBDialog {

    private final SBdb db;
    private final DefaultListModel<SynonymScheme> model = new DefaultListModel<>();
    /**
     * Null until OK is pressed with a row selected; the caller reads it after the dialog closes.
     */
    SynonymScheme selection = null;

    public DialogSelectSynonymScheme(Dialog parent, boolean modal, SBdb db) throws SQLException, SBException {
        super(parent, modal);
        this.db = db;
        initComponents();
        setTitle("Synonymy Scheme : Select");
        for (SynonymScheme scheme : db.getSynSchemes()) {
            model.addElement(scheme);
        }
        // New is disabled, not hidden, when the database is not writable.
        jButtonNew.setEnabled(SBRestrictable.canWrite(db));
        // Runs after initComponents has packed, so the dialog's final size is known when it is
        // centred on the parent.
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        jList = new JList<>(model);
        jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane = new JScrollPane(jList);
        jButtonNew = new JButton("New...");
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jButtonNew.addActionListener(evt -> addScheme());
        jButtonOK.addActionListener(evt -> {
            selection = jList.getSelectedValue();
            // OK with no row selected does nothing and keeps the dialog open.
            if (selection != null) {
                setOK();
            }
        });
        jButtonCancel.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup().addComponent(jButtonNew)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonOK).addComponent(jButtonCancel)));
        // The three buttons share one width; the flexible gap above keeps New at the left and OK
        // and Cancel at the right.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonNew, jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonNew)
                        .addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    private void addScheme() {
        String name = JOptionPane.showInputDialog(this, "Name of the new scheme:", getTitle(), JOptionPane.QUESTION_MESSAGE);
        // Null means the input dialog was cancelled; blank names are rejected without a message.
        if (name == null || name.trim().isEmpty()) {
            return;
        }
        // Compares the listed names with the trimmed input, ignoring case: with "Main" listed,
        // typing " main " is refused.
        for (int i = 0; i < model.size(); i++) {
            if (model.get(i).getName().equalsIgnoreCase(name.trim())) {
                JOptionPane.showMessageDialog(this, "A scheme with that name already exists", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        try {
            SynonymScheme scheme = db.addSynSch(name.trim());
            // The commit comes before the list changes, so the list only shows schemes stored in
            // the database.
            db.commit();
            model.addElement(scheme);
            // Selects the new scheme and scrolls to it; the user still presses OK to return it.
            jList.setSelectedValue(scheme, true);
        } catch (SQLException sql) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error adding scheme", sql, db);
        }
    }

    private JButton jButtonCancel;
    private JButton jButtonNew;
    private JButton jButtonOK;
    private JList<SynonymScheme> jList;
    private JScrollPane jScrollPane;
}
