/*
 * Finds taxa entered more than once and merges one group at a time. findDuplicates runs on open
 * and after each merge: it reloads the taxa, groups them by upper-cased name text, keeps groups of
 * two or more sorted by ID, and orders the groups by the first entry's name. The table model reads
 * straight from that duplicates list. merge opens the merge dialog for the selected group, with
 * the lowest-ID taxon as the target, then rebuilds the list so that a merged group drops out.
 */
package rensaza;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.table.AbstractTableModel;

import rensaza.userconnect.SbugsSession;

import model2_1.SBdb;
import model2_1.Taxon;

import util.exception.StackError;

/**
 * Tools | Auto merge taxa: finds taxa that appear more than once under the same name and merges
 * each chosen set into its first (oldest) entry through the merge taxa dialog.
 */
public class DialogAutoMergeTaxa extends SBDialog {

    private final SBdb db;
    /**
     * Each inner list holds at least two taxa in ascending spec ID order; table row i is
     * duplicates.get(i).
     */
    private final List<List<Taxon>> duplicates = new ArrayList<>();
    private final AbstractTableModel model = new AbstractTableModel() {
        @Override
        public int getRowCount() {
            return duplicates.size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int col) {
            return col == 0 ? "Taxon" : "Entries";
        }

        @Override
        public Object getValueAt(int row, int col) {
            // Column 0 shows the group's first entry and column 1 its size, for example 3 for a
            // name entered three times.
            return col == 0 ? duplicates.get(row).get(0).toString() : duplicates.get(row).size();
        }
    };

    public DialogAutoMergeTaxa(Frame parent, boolean modal, SBdb db) {
        super(parent, modal);
        this.db = db;
        initComponents();
        setTitle("Auto Merge Taxa");
        findDuplicates();
    }

    /**
     * Groups the taxa by name, ignoring case; a group of two or more
     * is a duplicate, ordered by taxon ID so the oldest entry is kept.
     */
    private void findDuplicates() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // db.loadTaxa runs before getTaxa on every call, including the call after each merge.
            db.loadTaxa();
            Map<String, List<Taxon>> byName = new LinkedHashMap<>();
            for (Taxon taxon : db.getTaxa()) {
                // Names are compared as the find-duplicates search of the taxa window does.
                String key = taxon.toString(false, false).toUpperCase();
                // A LinkedHashMap keeps first-seen order, but the groups are sorted by name
                // afterwards anyway.
                byName.computeIfAbsent(key, k -> new ArrayList<>()).add(taxon);
            }
            duplicates.clear();
            for (List<Taxon> list : byName.values()) {
                if (list.size() > 1) {
                    // Integer.compare cannot overflow the way subtraction could; the smallest ID
                    // comes first and becomes the merge target.
                    list.sort((a, b) -> Integer.compare(a.getSpecID(), b.getSpecID()));
                    duplicates.add(list);
                }
            }
            duplicates.sort((a, b) -> a.get(0).toString().compareToIgnoreCase(b.get(0).toString()));
            model.fireTableDataChanged();
            jLabelInfo.setText(duplicates.size() + " taxa with duplicate entries. Select and merge:");
        } catch (Exception ex) {
            StackError.showStackError("Error finding duplicate taxa", ex);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void initComponents() {
        jLabelInfo = new javax.swing.JLabel(" ");
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable = new javax.swing.JTable(model);
        jButtonMerge = new javax.swing.JButton("Merge...");
        jButtonClose = new javax.swing.JButton("Close");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Single selection means merge always acts on exactly one group.
        jTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jTable.getColumnModel().getColumn(0).setPreferredWidth(300);
        jScrollPane1.setViewportView(jTable);
        jButtonMerge.addActionListener(evt -> merge());
        jButtonClose.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabelInfo)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonMerge).addComponent(jButtonClose)));
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{jButtonMerge, jButtonClose});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jLabelInfo)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonMerge).addComponent(jButtonClose)));
        pack();
    }

    private void merge() {
        int row = jTable.getSelectedRow();
        // Without a selected row, Merge does nothing.
        if (row < 0) {
            return;
        }
        List<Taxon> taxa = duplicates.get(row);
        try {
            // The group's first taxon, the one with the lowest ID, is passed as the taxon to merge
            // into, together with the current session's chart manager.
            DialogMergeTaxa dialog = new DialogMergeTaxa(this, true, db, taxa, taxa.get(0), SbugsSession.getSession().getChartManager());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
        // The list is rebuilt whether the merge dialog was completed, cancelled or failed with an
        // SQLException.
        findDuplicates();
    }

    private javax.swing.JButton jButtonClose;
    private javax.swing.JButton jButtonMerge;
    private javax.swing.JLabel jLabelInfo;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTable;
}
