/*
 * Shows a new group set's name, description and ordered flag for editing beside a list of the
 * groups it will hold, and creates the set on OK. OK rejects a blank name or one already used in
 * the project, then adds the set, fills it through update, and commits. A permission or SQL error
 * rolls back and leaves the dialog open. The layout uses the org.jdesktop.layout GroupLayout,
 * whose method names differ from the Swing one.
 */
package rensaza;

import java.awt.Window;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;

import model2_1.SBdb;
import model2_1.TxGroup;
import model2_1.TxGroupSet;

import util.SBException;
import util.SBPermissionException;

/**
 * Adds a group set of a project to the database, of the groups given: its name, description and
 * order flag are shown for editing. After OK, set is the new set (stored and committed).
 */
public class DialogSet extends SBDialog {

    /**
     * Null until OK has added the set; read by the caller afterwards.
     */
    TxGroupSet set;
    private final SBdb db;
    private final int projID;
    /**
     * Held as given and passed to update on OK; the dialog only lists them.
     */
    private final List<TxGroup> groups;
    private final JTextField jTextFieldName = new JTextField(30);
    private final JTextField jTextFieldDescr = new JTextField(30);
    private final JCheckBox jCheckBoxOrdered = new JCheckBox("Ordered (groups shown in the order listed)");

    public DialogSet(Window parent, boolean modal, SBdb db, String name, String descr, int projID, boolean ordered,
            List<TxGroup> groups) throws SQLException, SBException {
        super(parent, modal);
        this.db = db;
        this.projID = projID;
        this.groups = groups;
        // The project is named in the title only for a positive projID.
        setTitle("Group Set : Add" + (projID > 0 ? " to " + db.getProject(projID) : ""));
        jTextFieldName.setText(name);
        jTextFieldDescr.setText(descr);
        jCheckBoxOrdered.setSelected(ordered);
        JLabel jLabelName = new JLabel("Name:");
        JLabel jLabelDescr = new JLabel("Description:");
        // The list only shows the groups; its selection is never read.
        JScrollPane jScrollPane = new JScrollPane(new JList(groups.toArray()));
        JButton jButtonOK = new JButton("OK");
        jButtonOK.addActionListener(e -> OK());
        JButton jButtonCancel = new JButton("Cancel");
        jButtonCancel.addActionListener(e -> dispose());
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // This GroupLayout spells these setAutocreateGaps and setAutocreateContainerGaps and uses
        // add in place of addComponent and addGroup.
        layout.setAutocreateGaps(true);
        layout.setAutocreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING).add(jLabelName).add(jLabelDescr))
                        .add(layout.createParallelGroup(GroupLayout.LEADING).add(jTextFieldName).add(jTextFieldDescr)))
                .add(jCheckBoxOrdered).add(jScrollPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .add(GroupLayout.TRAILING, layout.createSequentialGroup().add(jButtonOK).add(jButtonCancel)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelName).add(jTextFieldName))
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelDescr).add(jTextFieldDescr))
                .add(jCheckBoxOrdered).add(jScrollPane, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButtonOK).add(jButtonCancel)));
        pack();
    }

    private void OK() {
        String name = jTextFieldName.getText().trim();
        try {
            // The name is trimmed first, so '  ' counts as blank; the duplicate check looks the
            // name up within projID only.
            if (name.isEmpty() || db.getTxGroupSet(name, projID) != null) {
                JOptionPane.showMessageDialog(this, name.isEmpty() ? "Name blank" : "The set " + name + " exists already", getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            // The set is created first and then filled by update with the groups, ordered flag and
            // description; commit comes only after both, so a failure in either is rolled back
            // together.
            set = db.addTxGroupSet(name, jTextFieldDescr.getText().trim(), projID);
            set.update(name, projID, groups, jCheckBoxOrdered.isSelected(), jTextFieldDescr.getText().trim());
            db.commit();
            setOK();
        } catch (SBPermissionException pe) {
            db.doRollback();
            JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException ex) {
            // Other SQL errors roll back too and are shown with their stack trace.
            db.doRollback();
            FrameRensaza.showStackError("Error adding set", ex, db);
        }
    }
}
