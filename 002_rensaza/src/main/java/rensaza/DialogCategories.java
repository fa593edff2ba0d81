/*
 * Lists the taxon categories through a TableModelCategories model and opens DialogCategory to add
 * or edit one. After each edit dialog closes, the model is reloaded from the database and the
 * table redrawn. If the edit changed an abbreviation, this dialog is disposed instead and the
 * program exits through the parent frame's owner.
 */
package rensaza;

import java.awt.Component;
import java.sql.SQLException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import model2_1.Category;
import model2_1.SBdb;

/**
 * Lists the taxon categories with their colours and numbers of genera; categories are added and
 * edited through DialogCategory. Changing an abbreviation closes the program, as that dialog warns.
 */
public class DialogCategories extends SBDialog {

    private final FrameTaxaDB parent;
    private final SBdb db;
    private final TableModelCategories model = new TableModelCategories();

    public DialogCategories(FrameTaxaDB parent, boolean modal, SBdb db) throws SQLException {
        super(parent, modal);
        this.parent = parent;
        this.db = db;
        // The model is filled before initComponents builds the table on it, and setupTable runs
        // only once the table exists.
        model.setCats(db);
        initComponents();
        setTitle("Categories");
        model.setupTable(jTable);
        // Add is enabled only when the current user's privilege mask has bit 0x400 set; Edit stays
        // available.
        jButtonAdd.setEnabled((db.getUser().getPriv() & 0x400) != 0);
    }

    private void edit(Category cat) {
        // A null category opens the dialog for a new category; otherwise it edits the given one.
        DialogCategory dialog = cat == null ? new DialogCategory(this, true, db, null, null, null) : new DialogCategory(this, true, db, cat);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // The return skips reloading categories into a program that is shutting down.
        if (dialog.changedMnem) {
            dispose();
            parent.getParent().exit();
            return;
        }
        try {
            // Reloaded even when the edit was cancelled; if loading fails the error is shown and
            // the table redraws whatever the model still holds.
            model.setCats(db);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error loading categories", sql, db);
        }
        model.fireTableDataChanged();
    }

    private void initComponents() {
        jTable = new JTable(model);
        jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scroll = new JScrollPane(jTable);
        jButtonAdd = new JButton("Add...");
        JButton jButtonEdit = new JButton("Edit...");
        JButton jButtonClose = new JButton("Close");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jButtonAdd.addActionListener(evt -> edit(null));
        jButtonEdit.addActionListener(evt -> {
            if (jTable.getSelectedRow() >= 0) {
                // With single selection and no sorter, the selected row is the position in the
                // model's category list.
                edit(model.catList.get(jTable.getSelectedRow()));
            }
        });
        jButtonClose.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(scroll, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup().addComponent(jButtonAdd).addComponent(jButtonEdit)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonClose)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonAdd, jButtonEdit, jButtonClose});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(scroll, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonAdd)
                        .addComponent(jButtonEdit).addComponent(jButtonClose)));
        pack();
    }

    private JButton jButtonAdd;
    private JTable jTable;
}
