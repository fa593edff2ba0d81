/*
 * Lists every log definition from the database, sorted by abbreviation ignoring case. Each one is
 * edited through DialogLogDef, given the database so that dialog saves and commits the change. The
 * table model reads directly from the defs list and edits change those objects in place, so after
 * a confirmed edit only that row needs redrawing. An edit starts from the Edit button or from a
 * double click on a row.
 */
package rensaza;

import java.awt.Component;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.LayoutStyle;
import javax.swing.table.AbstractTableModel;

import model2_1.LogDef;
import model2_1.SBdb;

/**
 * Config | Wireline log header defaults: the default display of each wireline log (curve)
 * abbreviation, edited one at a time and saved for all users.
 */
public class DialogLogDefs extends SBDialog {

    /**
     * getValueAt's switch follows this order, and any column past 2 gives the maximum.
     */
    private static final String[] COLUMNS = {"Log", "Title", "Minimum", "Maximum"};
    private final JFrame parent;
    private final SBdb db;
    /**
     * Loaded once in the constructor; DialogLogDef changes these objects in place.
     */
    private final List<LogDef> defs = new ArrayList<>();
    /**
     * The model keeps no copy of the data; every call reads defs, so a row index is a list index.
     */
    private final AbstractTableModel model = new AbstractTableModel() {
        @Override
        public int getRowCount() {
            // No row sorter is set on the table, so view rows and model rows agree and edit can
            // index defs directly.
            return defs.size();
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
            LogDef def = defs.get(row);
            switch (col) {
                case 0:
                    return def.getAbr();
                case 1:
                    return def.getTitle();
                case 2:
                    return def.getMinval();
                default:
                    return def.getMaxval();
            }
        }
    };

    public DialogLogDefs(JFrame parent, boolean modal, SBdb db) throws SQLException {
        super(parent, modal);
        this.parent = parent;
        this.db = db;
        initComponents();
        setTitle("Wireline Log Header Defaults");
        // After the case-insensitive sort, for example, GR, Dt and caliper are listed as caliper,
        // Dt, GR.
        defs.addAll(db.getLogDefs());
        defs.sort((a, b) -> a.getAbr().compareToIgnoreCase(b.getAbr()));
    }

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable = new javax.swing.JTable(model);
        jButtonEdit = new javax.swing.JButton("Edit...");
        jButtonClose = new javax.swing.JButton("Close");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Single selection means edit always acts on exactly one row.
        jTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jTable.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                // The first click of a double click has already selected the row that edit reads.
                if (evt.getClickCount() == 2) {
                    edit();
                }
            }
        });
        jScrollPane1.setViewportView(jTable);
        jButtonEdit.addActionListener(evt -> edit());
        jButtonClose.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup().addComponent(jButtonEdit).addComponent(jButtonClose)));
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{jButtonEdit, jButtonClose});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonEdit).addComponent(jButtonClose)));
        pack();
    }

    /**
     * Edits the selected default; the log definition dialog saves it to the database when given
     * one.
     */
    private void edit() {
        int row = jTable.getSelectedRow();
        // With no selection getSelectedRow gives -1 and nothing happens.
        if (row < 0) {
            return;
        }
        // The dialog's owner is the parent frame. It gets the database, so its OK saves the
        // definition.
        DialogLogDef dialog = new DialogLogDef(parent, true, defs.get(row), db);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // Only a confirmed edit redraws; on Cancel the object was not changed.
        if (dialog.isOK()) {
            // The edited object is the one held in defs, so redrawing its row shows the new title
            // and range.
            model.fireTableRowsUpdated(row, row);
        }
    }

    private javax.swing.JButton jButtonClose;
    private javax.swing.JButton jButtonEdit;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTable;
}
