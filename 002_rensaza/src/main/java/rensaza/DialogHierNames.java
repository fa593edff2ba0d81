/*
 * Lists one table row per hierarchy level of each scheme type in TYPES, showing its default name
 * and current label, and lets only the label be edited. On OK it writes each type's labels back,
 * commits, and reloads them. The constructor and save walk TYPES and their levels in the same
 * order, so a row's position alone ties it to its type and level. Rows are never added, removed or
 * sorted after construction, which keeps those positions valid.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

import model2_1.IGDIntervalZone;
import model2_1.SBdb;

/**
 * Config | Hierarchy level labels: the names shown for the hierarchy levels of the scheme types
 * that have them, for all users. A label left blank falls back to the default name.
 */
public class DialogHierNames extends SBDialog {

    /** The IGD types with hierarchy levels. */
    private static final int[] TYPES = {2, 3, 4, 10, 26};
    /**
     * Runs parallel to TYPES: entry t is the name shown for TYPES[t].
     */
    private static final String[] TYPE_NAMES = {"Lithostratigraphy", "Chronostratigraphy", "Biozones", "Sequences", "Chrons"};
    private final SBdb db;
    /**
     * Only column 3, the Label column, can be edited.
     */
    private final DefaultTableModel model = new DefaultTableModel(new Object[]{"Scheme type", "Level", "Default", "Label"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return column == 3;
        }
    };

    public DialogHierNames(Frame parent, boolean modal, SBdb db) {
        super(parent, modal);
        this.db = db;
        initComponents();
        setTitle("Hierarchy Level Labels");
        for (int t = 0; t < TYPES.length; t++) {
            // Levels start at 1. For example, a type with 3 levels gives rows for levels 1, 2 and
            // 3.
            for (int hier = 1; hier <= IGDIntervalZone.getNHier(TYPES[t], false); hier++) {
                model.addRow(new Object[]{TYPE_NAMES[t], hier, IGDIntervalZone.getDefaultHierName(TYPES[t], hier, false),
                    IGDIntervalZone.getHierName(TYPES[t], hier)});
            }
        }
    }

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable = new javax.swing.JTable(model);
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jTable.getColumnModel().getColumn(0).setPreferredWidth(140);
        jTable.getColumnModel().getColumn(1).setPreferredWidth(40);
        jTable.getColumnModel().getColumn(2).setPreferredWidth(120);
        jTable.getColumnModel().getColumn(3).setPreferredWidth(160);
        jScrollPane1.setViewportView(jTable);
        jButtonOK.addActionListener(evt -> save());
        jButtonCancel.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    private void save() {
        // Commits an edit still in progress, so text typed but not yet confirmed is saved rather
        // than lost.
        if (jTable.isEditing()) {
            jTable.getCellEditor().stopCellEditing();
        }
        try {
            // The row index runs across all types, so each type's rows start right after the
            // previous type's. For example, if the first type has 4 levels, the second type starts
            // at row 4.
            int row = 0;
            for (int type : TYPES) {
                String[] names = new String[IGDIntervalZone.getNHier(type, false)];
                for (int hier = 0; hier < names.length; hier++) {
                    // names[0] holds level 1, because the constructor's rows start at level 1.
                    // Trimming turns a label of only spaces into an empty one.
                    names[hier] = model.getValueAt(row++, 3).toString().trim();
                }
                IGDIntervalZone.setHierNames(db, type, names);
            }
            // Committing once after every type has been written means a failure on any type rolls
            // back all the uncommitted label changes.
            db.commit();
            // Reloads the labels so later getHierName calls return the saved ones.
            IGDIntervalZone.loadHierNames(db);
            setOK();
        } catch (SQLException sql) {
            // After an error the dialog stays open with the user's edits still in the table.
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTable;
}
