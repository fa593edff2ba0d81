/*
 * Lists every composite standard the database returns and lets the user pick one with OK or a
 * double click, or delete one when the constructor's allowDelete flag is set. Both ways of picking
 * go through select, which only reaches setOK when a row is chosen, so an empty choice leaves the
 * dialog open. A delete must pass a write check, a chart-use check and a confirmation. Only then
 * is the row removed from the database, committed and dropped from the list model that backs the
 * list.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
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

import ixtenix.core.ChartManager;

import model2_1.CompositeStandard;
import model2_1.SBdb;

/**
 * Picks a composite standard (a double click picks it too); selection stays null when cancelled.
 * When deleting is allowed, a standard that no chart uses can be deleted here.
 */
public class DialogSelectCmpStd extends SBDialog {

    private final SBdb db;
    /**
     * Backs jList; delete removes entries from it, so the list shows the change without being
     * reloaded.
     */
    private final DefaultListModel<CompositeStandard> model = new DefaultListModel<>();
    /**
     * Read by the caller after the dialog closes; only select sets it.
     */
    CompositeStandard selection = null;

    public DialogSelectCmpStd(Frame parent, boolean modal, SBdb db, boolean allowDelete) throws SQLException {
        super(parent, modal);
        this.db = db;
        // Must run before the Delete button is hidden, since jButtonDelete is only created in
        // initComponents.
        initComponents();
        setTitle("Composite Standard : Select");
        for (CompositeStandard std : db.getCompositeStandards()) {
            model.addElement(std);
        }
        // The Delete button always exists but is shown only when allowDelete is set; while hidden
        // it cannot be clicked.
        jButtonDelete.setVisible(allowDelete);
    }

    private void initComponents() {
        jList = new JList<>(model);
        jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane = new JScrollPane(jList);
        jButtonDelete = new JButton("Delete");
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jList.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                // Any click count above one counts, so a double click picks the row that its first
                // click selected.
                if (evt.getClickCount() > 1) {
                    select();
                }
            }
        });
        jButtonDelete.addActionListener(evt -> delete());
        jButtonOK.addActionListener(evt -> select());
        jButtonCancel.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        // Delete sits at the left; the flexible unrelated gap, which can grow to Short.MAX_VALUE,
        // pushes OK and Cancel to the right edge as the dialog widens.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup().addComponent(jButtonDelete)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonOK).addComponent(jButtonCancel)));
        // Gives the three buttons one common width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonDelete, jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonDelete)
                        .addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    private void select() {
        // Null when nothing is selected; setOK is then skipped and the dialog stays open with
        // selection null.
        selection = jList.getSelectedValue();
        if (selection != null) {
            setOK();
        }
    }

    private void delete() {
        CompositeStandard std = jList.getSelectedValue();
        if (std == null) {
            return;
        }
        try {
            // The checks run in order: write permission, chart use, then the user's confirmation.
            // Each failure shows a warning, or the user answers no, and returns before anything is
            // changed.
            if (!std.canWrite(db, null)) {
                JOptionPane.showMessageDialog(this, std.getDeniedReason(db, "composite standard", false), getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            // A false result means a chart still refers to this standard's ID, so the delete is
            // refused.
            if (!ChartManager.checkDeleteCmpStd(db, std.getID())) {
                JOptionPane.showMessageDialog(this, "Composite standard is used in charts and cannot be deleted.", getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            if (JOptionPane.showConfirmDialog(this, "Really delete composite standard: " + std + "?", getTitle(),
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
            db.deleteCompositeStandard(std);
            // The commit comes before the observers are told and the list is changed, so they only
            // see a deletion that is stored in the database.
            db.commit();
            std.notifyObservers();
            // Observers are notified first and only then detached; the reverse order would leave
            // none to notify.
            std.deleteObservers();
            model.removeElement(std);
        } catch (SQLException sql) {
            // Any SQL failure in the delete or the commit rolls back the transaction, and the list
            // keeps the standard.
            db.doRollback();
            FrameRensaza.showStackError("SQL Error deleting composite standard", sql, db);
        }
    }

    private JButton jButtonCancel;
    private JButton jButtonDelete;
    private JButton jButtonOK;
    private JList<CompositeStandard> jList;
    private JScrollPane jScrollPane;
}
