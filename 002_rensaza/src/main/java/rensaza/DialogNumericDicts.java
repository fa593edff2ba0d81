/*
 * Lists the dictionaries from the database, rebuilding the list from scratch after each change.
 * Add asks for a name, checks it, inserts it and commits. Delete counts the selected dictionary's
 * entries for the confirmation, then deletes and commits. Both write buttons are enabled only when
 * the database allows writing; on an SQL error the transaction is rolled back and the stack error
 * shown.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.Map;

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

/**
 * The numeric code dictionaries: taxa get a code in each (on the taxon's numeric codes, by import
 * or on logging sheets). Dictionaries are added here, and deleted with their codes.
 */
public class DialogNumericDicts extends SBDialog {

    /**
     * Longest name accepted, checked on the trimmed text: 60 characters pass, 61 are refused.
     */
    private static final int NAMELEN = 60;
    private final SBdb db;
    private final DefaultListModel<DictItem> model = new DefaultListModel<>();

    public DialogNumericDicts(Frame parent, boolean modal, SBdb db) throws SQLException {
        super(parent, modal);
        this.db = db;
        initComponents();
        setTitle("Numeric Code Dictionaries");
        load();
        jButtonAdd.setEnabled(SBRestrictable.canWrite(db));
        jButtonDelete.setEnabled(SBRestrictable.canWrite(db));
    }

    private void load() throws SQLException {
        // Clearing first makes each load a fresh copy of the database, without items left from the
        // previous one.
        model.clear();
        for (Map.Entry<Integer, String> e : db.getSIPMDicts().entrySet()) {
            // Each entry's key becomes the item's code, used later to count and delete, and its
            // value becomes the shown name.
            model.addElement(new DictItem(e.getKey(), e.getValue()));
        }
    }

    private void add() {
        String name = JOptionPane.showInputDialog(this, "Name of the new dictionary:", getTitle(), JOptionPane.QUESTION_MESSAGE);
        // Cancel gives null; a null or blank name does nothing, without a message.
        if (name == null || name.trim().isEmpty()) {
            return;
        }
        if (name.trim().length() > NAMELEN) {
            JOptionPane.showMessageDialog(this, "Name longer than " + NAMELEN + " characters", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            // Stores the trimmed name, so surrounding spaces are dropped.
            db.addSipmDict(name.trim());
            db.commit();
            // Reloads so the new dictionary appears with the code the database gave it.
            load();
        } catch (SQLException sql) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error adding dictionary", sql, db);
        }
    }

    private void delete() {
        DictItem item = jList.getSelectedValue();
        // With nothing selected the button does nothing.
        if (item == null) {
            return;
        }
        try {
            // The code count is read before asking, so the confirmation can name it.
            int n = db.getSipmDictEntries(item.code, true).size();
            if (JOptionPane.showConfirmDialog(this, "Delete dictionary '" + item + "' and its " + n + " codes?", getTitle(),
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                // Declining returns before anything is written.
                return;
            }
            // Deletes the dictionary together with its codes, as the confirmation says, and
            // commits.
            db.deleteSipmDict(item.code);
            db.commit();
            load();
        } catch (SQLException sql) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error deleting dictionary", sql, db);
        }
    }

    private void initComponents() {
        jList = new JList<>(model);
        jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scroll = new JScrollPane(jList);
        jButtonAdd = new JButton("Add...");
        jButtonDelete = new JButton("Delete");
        JButton jButtonClose = new JButton("Close");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jButtonAdd.addActionListener(evt -> add());
        jButtonDelete.addActionListener(evt -> delete());
        jButtonClose.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(scroll, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup().addComponent(jButtonAdd).addComponent(jButtonDelete)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonClose)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonAdd, jButtonDelete, jButtonClose});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(scroll, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonAdd)
                        .addComponent(jButtonDelete).addComponent(jButtonClose)));
        pack();
    }

    private JButton jButtonAdd;
    private JButton jButtonDelete;
    private JList<DictItem> jList;
}
