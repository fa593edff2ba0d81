/*
 * Lets a user who may change a restrictable object either leave it open or lock it to chosen
 * users, then saves that choice. The constructor checks write access with obj.canWrite, lists
 * every user sorted by abbreviation, preselects those whose IDs are in the object's access list
 * and shows the stored access mode. The list is enabled only while Locked is selected. On OK the
 * mode and the selected user IDs go to setPermissions and are committed; an SQL failure is rolled
 * back and shown.
 */
package rensaza;

import java.awt.Component;
import java.awt.Window;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.Userdef;

import util.SBException;

/**
 * Sets who may change an object (well, scheme, group...): every user who may write, or, when
 * locked, only the users selected in the list (super users always may). Only a user who may
 * change the object may change its permissions.
 */
public class DialogPermissions extends SBDialog {

    private final SBdb db;
    private final SBRestrictable obj;
    /**
     * Backs jListUsers. Rows are added in sorted order, so a row's index is its position in that
     * sorted list, which is what the preselection relies on.
     */
    private final DefaultListModel<Userdef> model = new DefaultListModel<>();

    /**
     * @param stmt statement the object's access list is read through, or null
     * @throws SBException when the user may not change the object
     */
    public DialogPermissions(Window parent, boolean modal, SBdb db, SBRestrictable obj, Statement stmt)
            throws SQLException, SBException {
        super(parent, modal);
        this.db = db;
        this.obj = obj;
        // The check runs before any component is built, so a user who may not write gets the
        // exception and never sees a dialog with content.
        if (!obj.canWrite(db, stmt)) {
            throw new SBException(obj.getDeniedReason(db, "change the permissions of", "item", true));
        }
        initComponents();
        setTitle("Permissions : " + obj);
        // The users are copied into a new list, so sorting it leaves the collection returned by
        // db.getUsers in its own order.
        List<Userdef> users = new ArrayList<>(db.getUsers());
        users.sort(Comparator.comparing(Userdef::getAbr));
        Set<Integer> acl = obj.getACL(db);
        List<Integer> selected = new ArrayList<>();
        for (Userdef user : users) {
            if (acl.contains(user.getUsrID())) {
                // model.size() read before addElement is the index the user is about to get. For
                // example, with sorted users A, B and C where only B is in the access list, index
                // 1 is recorded.
                selected.add(model.size());
            }
            model.addElement(user);
        }
        // The collected indices are turned into an int array and selected in one call.
        jListUsers.setSelectedIndices(selected.stream().mapToInt(Integer::intValue).toArray());
        // Any non-zero access mode shows as locked, but OK only ever stores 1 or 0.
        jRadioButtonLocked.setSelected(obj.getAcm() != 0);
        // The list's enabled state is set here by hand. setSelected does not fire the radio
        // buttons' action listeners, so those listeners cannot keep the list in step during setup.
        jListUsers.setEnabled(jRadioButtonLocked.isSelected());
        getRootPane().setDefaultButton(jButtonOK);
    }

    private void initComponents() {
        // Open starts selected. The constructor switches to Locked afterwards when the stored mode
        // requires it.
        jRadioButtonOpen = new JRadioButton("All users who may add data can change it", true);
        jRadioButtonLocked = new JRadioButton("Locked: only these users (and super users) can change it");
        buttonGroup = new ButtonGroup();
        buttonGroup.add(jRadioButtonOpen);
        buttonGroup.add(jRadioButtonLocked);
        jLabelUsers = new JLabel("Users:");
        jListUsers = new JList<>(model);
        jListUsers.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jScrollPane = new JScrollPane(jListUsers);
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // These listeners only enable or disable the list and leave its selection alone. An open
        // object can therefore still show stale selected rows.
        jRadioButtonOpen.addActionListener(evt -> jListUsers.setEnabled(false));
        jRadioButtonLocked.addActionListener(evt -> jListUsers.setEnabled(true));
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());
        jButtonCancel.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jRadioButtonOpen)
                .addComponent(jRadioButtonLocked)
                .addComponent(jLabelUsers)
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
        // Gives OK and Cancel the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonCancel, jButtonOK});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jRadioButtonOpen)
                .addComponent(jRadioButtonLocked)
                .addComponent(jLabelUsers)
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    /**
     * An open object keeps no access list.
     */
    private void jButtonOKActionPerformed() {
        boolean locked = jRadioButtonLocked.isSelected();
        List<Integer> users = new ArrayList<>();
        // When the object is open, rows still selected in the disabled list are ignored, so users
        // stays empty.
        if (locked) {
            for (Userdef user : jListUsers.getSelectedValuesList()) {
                users.add(user.getUsrID());
            }
        }
        try {
            // Mode 1 means locked and 0 means open. The commit runs only if setPermissions did not
            // throw.
            obj.setPermissions(db, locked ? 1 : 0, users);
            db.commit();
            setOK();
        } catch (SQLException sql) {
            // Undoes whatever setPermissions wrote before it failed. The dialog is not marked OK,
            // so the user can try again or cancel.
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    private ButtonGroup buttonGroup;
    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JLabel jLabelUsers;
    private JList<Userdef> jListUsers;
    private JRadioButton jRadioButtonLocked;
    private JRadioButton jRadioButtonOpen;
    private JScrollPane jScrollPane;
}
