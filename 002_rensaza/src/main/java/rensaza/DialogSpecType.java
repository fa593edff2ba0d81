/*
 * Lists the species types stored in the database and lets a user with write access add new ones.
 * The list model is filled once from db's species-type iterator. Add... checks the new name's
 * length and whether it is already listed, then stores and commits it. Only after the commit is
 * the name appended to the list.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import model2_1.SBRestrictable;
import model2_1.SBdb;

/**
 * Lists the species types an occurrence can be recorded as (besides in-situ, reworked, caved and
 * questionable), and adds new ones.
 */
public class DialogSpecType extends SBDialog {

    /**
     * The longest name accepted, counted in characters after trimming.
     */
    private static final int NAMELEN = 30;
    private final SBdb db;
    private final DefaultListModel<String> model = new DefaultListModel<>();

    public DialogSpecType(Frame parent, boolean modal, SBdb db) throws SQLException {
        super(parent, modal);
        this.db = db;
        // Must run before the list is filled and the button state is set, because it creates the
        // button that the last step uses.
        initComponents();
        setTitle("Species Types");
        for (Iterator<String> it = db.getSpecTypeIterator(); it.hasNext();) {
            model.addElement(it.next());
        }
        // Write permission is checked only once, when the dialog opens.
        jButtonAdd.setEnabled(SBRestrictable.canWrite(db));
    }

    private void initComponents() {
        jList = new JList<>(model);
        jScrollPane = new JScrollPane(jList);
        jButtonAdd = new JButton("Add...");
        jButtonClose = new JButton("Close");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jButtonAdd.addActionListener(evt -> add());
        jButtonClose.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup().addComponent(jButtonAdd)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonClose)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonAdd, jButtonClose});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonAdd).addComponent(jButtonClose)));
        pack();
    }

    private void add() {
        String name = JOptionPane.showInputDialog(this, "New species type:", getTitle(), JOptionPane.QUESTION_MESSAGE);
        // Cancelling or entering a blank name does nothing.
        if (name == null || name.trim().isEmpty()) {
            return;
        }
        name = name.trim();
        // The duplicate check uses exact, case-sensitive equality with the listed names, so
        // "Spore" is accepted even when "spore" is listed.
        if (name.length() > NAMELEN || model.contains(name)) {
            // When a name is both too long and already listed, the length message is the one
            // shown.
            JOptionPane.showMessageDialog(this, name.length() > NAMELEN ? "Name longer than " + NAMELEN + " characters"
                    : "Species type already exists", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            db.addSpecType(name);
            db.commit();
            // Appended only after the commit, so the list never shows a type that failed to store.
            model.addElement(name);
        } catch (SQLException sql) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error adding species type", sql, db);
        }
    }

    private JButton jButtonAdd;
    private JButton jButtonClose;
    private JList<String> jList;
    private JScrollPane jScrollPane;
}
