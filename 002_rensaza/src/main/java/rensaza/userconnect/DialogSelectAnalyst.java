/*
 * Shows every user returned by db.getUsers in a sortable table of ID, name, discipline and
 * privilege level, and opens DialogUserdef to add or edit a person. The table model reads straight
 * from the users list, which load refills in ID order and then announces with
 * fireTableDataChanged. Row indexes are converted between the view and that list because the user
 * can re-sort the table. The select flag, fixed at construction, decides whether a double click or
 * Select returns a person in selectedUser or opens the person for editing.
 */
package rensaza.userconnect;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.table.AbstractTableModel;

import rensaza.FrameRensaza;
import rensaza.SBDialog;

import model2_1.SBdb;
import model2_1.Userdef;

/**
 * The personnel list: users and analysts of the database, which can be added and edited. In
 * select mode, Select (or a double click) puts the chosen person in selectedUser.
 */
public class DialogSelectAnalyst extends SBDialog {

    /**
     * Header texts, in the order that getValueAt returns the columns.
     */
    private static final String[] COLUMNS = {"ID", "Name", "Discipline", "Level"};
    private final SBdb db;
    private final boolean select;
    /**
     * Shared with the table model and changed only by load, which must fire a table event after
     * each change so the view and its sorter stay in step.
     */
    private final List<Userdef> users = new ArrayList<>();
    /** The person chosen in select mode, or null. */
    public Userdef selectedUser = null;

    /**
     * Reads rows directly from users and keeps no copy of its own.
     */
    private final AbstractTableModel model = new AbstractTableModel() {
        @Override
        public int getRowCount() {
            return users.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int col) {
            return COLUMNS[col];
        }

        @Override
        public Object getValueAt(int row, int col) {
            Userdef u = users.get(row);
            switch (col) {
                case 0:
                    return u.getAbr();
                case 1:
                    return u.getName();
                case 2:
                    return u.getDiscipline();
                default:
                    // Column 3, the last one, shows the privilege mask as text through level.
                    return level(u.getPriv());
            }
        }
    };

    /**
     * Throws SQLException when the first load fails, so construction fails and no dialog is
     * returned.
     */
    public DialogSelectAnalyst(Frame parent, boolean modal, SBdb db, boolean select) throws SQLException {
        super(parent, modal);
        this.db = db;
        this.select = select;
        initComponents();
        init();
    }

    /**
     * Works like the Frame constructor, for opening the dialog from another dialog.
     */
    public DialogSelectAnalyst(Dialog parent, boolean modal, SBdb db, boolean select) throws SQLException {
        super(parent, modal);
        this.db = db;
        this.select = select;
        initComponents();
        init();
    }

    private void init() throws SQLException {
        setTitle(select ? "Select Analyst" : "Personnel");
        // Outside select mode the Select button is hidden and Close keeps its label.
        jButtonSelect.setVisible(select);
        jButtonClose.setText(select ? "Cancel" : "Close");
        if (select) {
            getRootPane().setDefaultButton(jButtonSelect);
        }
        load();
    }

    private void load() throws SQLException {
        users.clear();
        users.addAll(db.getUsers());
        // Sorts by ID with case-sensitive String.compareTo, which gives the model order the table
        // sorter starts from.
        users.sort((a, b) -> a.getAbr().compareTo(b.getAbr()));
        model.fireTableDataChanged();
    }

    /**
     * The privilege level of a mask, tested from the highest level down because higher masks
     * hold the lower bits.
     */
    static String level(int priv) {
        // For example, 0x43 has bit 0x40 set and gives Super user; 0x402 lacks 0x40 but has 0x400
        // and gives Key user; 3 gives User; and 0 gives Non-user.
        if ((priv & 0x40) > 0) {
            return "Super user";
        } else if ((priv & 0x400) > 0) {
            return "Key user";
        } else if ((priv & 2) > 0) {
            return "User";
        } else if ((priv & 1) > 0) {
            return "Read only";
        }
        return "Non-user";
    }

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable = new javax.swing.JTable(model);
        jButtonSelect = new javax.swing.JButton("Select");
        jButtonAdd = new javax.swing.JButton("Add...");
        jButtonEdit = new javax.swing.JButton("Edit...");
        jButtonHelp = new javax.swing.JButton("Help");
        jButtonClose = new javax.swing.JButton("Close");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // With the row sorter on, the view order can differ from users, so getSelected and edit
        // convert row indexes in both directions.
        jTable.setAutoCreateRowSorter(true);
        jTable.getColumnModel().getColumn(0).setPreferredWidth(50);
        jTable.getColumnModel().getColumn(1).setPreferredWidth(200);
        jTable.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                if (evt.getClickCount() == 2) {
                    if (select) {
                        selectUser();
                    } else {
                        // With no row selected this passes null, which opens DialogUserdef just as
                        // Add does.
                        edit(getSelected());
                    }
                }
            }
        });
        jScrollPane1.setViewportView(jTable);
        jButtonSelect.addActionListener(evt -> selectUser());
        jButtonAdd.addActionListener(evt -> edit(null));
        jButtonEdit.addActionListener(evt -> {
            if (getSelected() != null) {
                edit(getSelected());
            }
        });
        jButtonHelp.addActionListener(evt -> FrameRensaza.openHelp("dialoguserdef.html"));
        jButtonClose.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonSelect).addComponent(jButtonAdd).addComponent(jButtonEdit)
                        .addComponent(jButtonHelp).addComponent(jButtonClose)));
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{jButtonSelect, jButtonAdd, jButtonEdit, jButtonHelp, jButtonClose});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jButtonSelect).addComponent(jButtonAdd).addComponent(jButtonEdit)
                        .addComponent(jButtonHelp).addComponent(jButtonClose)));
        pack();
    }

    private Userdef getSelected() {
        int row = jTable.getSelectedRow();
        // Converts the view row to its index in users; for example, after sorting by Name, view
        // row 0 may be entry 4 of users.
        return row < 0 ? null : users.get(jTable.convertRowIndexToModel(row));
    }

    private void selectUser() {
        // selectedUser is set even when it is null, but setOK runs only when a row is selected, so
        // Select with no row leaves the dialog open.
        selectedUser = getSelected();
        if (selectedUser != null) {
            setOK();
        }
    }

    private void edit(Userdef user) {
        DialogUserdef dialog = new DialogUserdef(this, true, db, user);
        dialog.setVisible(true);
        if (dialog.isOK()) {
            try {
                // Reloads from the database to pick up the saved or new person, then finds that
                // person and selects the matching row in view order.
                load();
                // indexOf finds the edited person in the freshly loaded list through Userdef
                // equality; a result of -1 leaves no row selected.
                int row = users.indexOf(dialog.getUser());
                if (row >= 0) {
                    row = jTable.convertRowIndexToView(row);
                    jTable.setRowSelectionInterval(row, row);
                }
            } catch (SQLException sql) {
                // A reload failure is reported with this dialog as the parent.
                SbugsExceptionHandler.showStackError("SQL Error", sql, this);
            }
        }
    }

    private javax.swing.JButton jButtonAdd;
    private javax.swing.JButton jButtonClose;
    private javax.swing.JButton jButtonEdit;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonSelect;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTable;
}
