/*
 * Lists the stored database connections sorted by name and lets the user add, edit or delete them.
 * The connections are read once in the constructor into sbConns, and loadList re-sorts that list
 * and copies it into the list model after every change. Add and Edit both go through edit, which
 * hands the same sbConns list to a modal DialogConnection and reloads only when that dialog
 * reports OK. Delete removes the stored entry first and then the in-memory one.
 */
package rensaza.userconnect;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;

import rensaza.FrameRensaza;
import rensaza.SBDialog;

import util.exception.StackError;

/**
 * Adds, edits and deletes the stored database connections.
 */
public class DialogConnectionManager extends SBDialog {

    /**
     * Starts as an empty list so that, when reading the stored connections fails, the dialog still
     * opens and simply shows no entries.
     */
    private List<ConnectionParameters> sbConns = new ArrayList<>();
    /**
     * Backs jListConns and is rebuilt from sbConns by loadList, so an entry changed only here
     * would be lost at the next reload.
     */
    private final DefaultListModel<ConnectionParameters> modelConns = new DefaultListModel<>();

    public DialogConnectionManager(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setTitle("Manage Connections");
        try {
            sbConns = ConnectionParameters.getConnections();
        } catch (BackingStoreException ex) {
            StackError.showStackError("Error reading connections", ex);
        }
        // Reached on the error path too, where sbConns is still the empty starting list.
        loadList();
    }

    private void loadList() {
        // Sorts sbConns in place, ignoring case, so "beta" comes before "Gamma"; the model is then
        // cleared and refilled so the visible order matches the list.
        sbConns.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        modelConns.clear();
        for (ConnectionParameters p : sbConns) {
            modelConns.addElement(p);
        }
    }

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jListConns = new javax.swing.JList<>(modelConns);
        jButtonAdd = new javax.swing.JButton("Add...");
        jButtonEdit = new javax.swing.JButton("Edit...");
        jButtonDelete = new javax.swing.JButton("Delete");
        jButtonClose = new javax.swing.JButton("Close");
        jButtonHelp = new javax.swing.JButton("Help");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jListConns.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jListConns.setVisibleRowCount(10);
        jListConns.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                // A double click with no selection opens nothing; with a row selected it behaves
                // like Edit.
                if (evt.getClickCount() == 2 && jListConns.getSelectedValue() != null) {
                    edit(jListConns.getSelectedValue());
                }
            }
        });
        jScrollPane1.setViewportView(jListConns);
        // Passing null opens DialogConnection for a new connection.
        jButtonAdd.addActionListener(evt -> edit(null));
        jButtonEdit.addActionListener(evt -> {
            if (jListConns.getSelectedValue() != null) {
                edit(jListConns.getSelectedValue());
            }
        });
        jButtonDelete.addActionListener(evt -> delete());
        jButtonClose.addActionListener(evt -> dispose());
        jButtonHelp.addActionListener(evt -> FrameRensaza.openHelp("howtologin.html"));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jButtonAdd).addComponent(jButtonEdit).addComponent(jButtonDelete)
                        .addComponent(jButtonHelp).addComponent(jButtonClose)));
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{jButtonAdd, jButtonEdit, jButtonDelete, jButtonHelp, jButtonClose});
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonAdd).addComponent(jButtonEdit).addComponent(jButtonDelete)
                        .addGap(18, 18, Short.MAX_VALUE)
                        .addComponent(jButtonHelp).addComponent(jButtonClose)));
        pack();
    }

    private void edit(ConnectionParameters p) {
        // The dialog is modal and gets the shared sbConns list, so whatever it does to that list
        // is done by the time setVisible returns below.
        DialogConnection dialog = new DialogConnection(this, true, sbConns, p);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.isOK()) {
            // Reloading re-sorts because a new or renamed connection can land anywhere; the saved
            // entry is then selected and scrolled into view.
            loadList();
            jListConns.setSelectedValue(dialog.parameters, true);
        }
    }

    private void delete() {
        ConnectionParameters p = jListConns.getSelectedValue();
        if (p == null) {
            return;
        }
        if (JOptionPane.showConfirmDialog(this, "Delete connection: " + p.getName() + "?", getTitle(),
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            // The stored entry is removed before the in-memory one, so if the backing store fails,
            // the list and the view stay unchanged and the error is shown.
            p.remove();
            sbConns.remove(p);
            loadList();
        } catch (BackingStoreException ex) {
            StackError.showStackError(ex.getMessage(), ex);
        }
    }

    private javax.swing.JButton jButtonAdd;
    private javax.swing.JButton jButtonClose;
    private javax.swing.JButton jButtonDelete;
    private javax.swing.JButton jButtonEdit;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JList<ConnectionParameters> jListConns;
    private javax.swing.JScrollPane jScrollPane1;
}
