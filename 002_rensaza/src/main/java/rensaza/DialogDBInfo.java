/*
 * Builds a dialog listing record counts per data type, either for the whole database or for one
 * project. init asks the SBdb for the file size and a comma-separated string of counts. It pairs
 * each token by position with a label from TABLES or PROJECT_TABLES and fills the shared
 * TableModelInfo. InfoRenderer then blanks zero counts, so the spacer rows init inserts look
 * empty. initComponents must run before init, because init writes into the label, button and table
 * it creates.
 */
package rensaza;

import java.awt.Color;
import java.awt.Cursor;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import model2_1.SBdb;

import util.SB;

/**
 * Shows detailed database statistics
 */
public class DialogDBInfo extends javax.swing.JDialog {

    /**
     * Labels for database-wide counts; init maps token i of getDatabaseInfo to TABLES[i], so this
     * order must match the order of values that call returns.
     */
    private static final String[] TABLES = {"Wells", "Projects", "Samples", "Analyses",
        "Occurrences", "Images", "Versions",
        "Depth/Age Curves", "Stratigraphic Intervals", "Environment Intervals",
        "Events", "Biostratigraphic Comments", "Sequence Picks", "Interval Comments",
        "Faults", "Wireline Log Curves", "Users/analysts",
        "Species", "Genera", "Categories", "Taxon Groups", "Stratigraphic Schemes",
        "Composite Standards", "Palaeoenvironment Schemes", "Age Curves",
        "Charts", "Block Templates", "Panel Templates", "Correlation Templates"};
    /**
     * After each of these labels init adds an empty row with count 0, which renders as a blank
     * separator; an entry that does not exactly equal a TABLES entry adds no gap.
     */
    private static final String[] BLANK_AFTER = {"Images", "Wireline Log Curves", "Taxon Groups", "Age Curves"};
    /**
     * Labels for per-project counts, matched by position to the tokens of getProjectInfo.
     */
    private static final String[] PROJECT_TABLES = {"Wells", "Taxon Groups", "Group Sets", "Charts",
        "Block Templates", "Panel Templates", "Correlation Templates"};
    /**
     * Created at field initialization, so it already exists when initComponents binds it to
     * jTableInfo.
     */
    private final TableModelInfo model = new TableModelInfo();
    private final SBdb db;

    public DialogDBInfo(java.awt.Frame parent, boolean modal, SBdb db) {
        super(parent, modal);
        this.db = db;
        initComponents();
        // A null project id selects whole-database mode.
        init(null);
    }

    public DialogDBInfo(java.awt.Dialog parent, boolean modal, SBdb db, Integer projID) {
        super(parent, modal);
        this.db = db;
        initComponents();
        init(projID);
    }

    /**
     * A null projID gives database statistics using TABLES plus spacer rows; a non-null one gives
     * project statistics using PROJECT_TABLES without spacers.
     */
    private void init(Integer projID) {
        setTitle(projID != null ? "Project Statistics" : "Database Statistics");
        getRootPane().setDefaultButton(jButtonClose);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // fill model items
        model.items = new LinkedList<InfoItem>();
        try {
            double size = db.getFileSize();
            // A size of zero or less hides the label instead of showing a meaningless figure.
            if (size > 0) {
                // Turns the label red when the size is above 1800, close to the 2.0 GB limit shown
                // in the text; for example, 1850.5 gives "Access file size: 1850.5 MB  (2.0 GB
                // limit)" in red.
                if (size > 1800) {
                    jLabelFileSize.setForeground(Color.red);
                }
                jLabelFileSize.setText(jLabelFileSize.getText() + " " + size + " MB  (2.0 GB limit)");
            } else {
                jLabelFileSize.setVisible(false);
            }
            String info = projID != null ? db.getProjectInfo(projID) : db.getDatabaseInfo();
            // Each token must be a plain integer, because Integer.parseInt throws
            // NumberFormatException on anything else, including a token padded with spaces.
            String[] tokens = info.split(",");
            // Only checked when assertions are enabled; otherwise more tokens than labels throws
            // ArrayIndexOutOfBoundsException, and fewer tokens leaves the trailing labels unused.
            assert tokens.length == (projID != null ? PROJECT_TABLES.length : TABLES.length);
            for (int i = 0; i < tokens.length; i++) {
                model.items.add(new InfoItem(projID != null ? PROJECT_TABLES[i] : TABLES[i], Integer.parseInt(tokens[i])));
                if (projID == null) {
                    for (String blank : BLANK_AFTER) {
                        // "Images" is TABLES[5], so the row for index 5 is followed by a blank
                        // row; with four spacers the database view has 29 + 4 = 33 rows.
                        if (TABLES[i].equals(blank)) {
                            model.items.add(new InfoItem("", 0));
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // The table keeps any rows added before the failure, and the dialog still finishes its
            // layout.
            FrameRensaza.showStackError("Error getting database info", e, db);
        }
        SB.setTableHeaderBold(jTableInfo);
        TableColumnModel columnModel = jTableInfo.getTableHeader().getColumnModel();
        // Column 0 gets the title "Data type" and width 100, column 1 gets "No. records" and width
        // 30.
        for (int i = 0; i < model.getColumnCount(); i++) {
            columnModel.getColumn(i).setHeaderValue(TableModelInfo.titles[i]);
            columnModel.getColumn(i).setWidth(TableModelInfo.widths[i]);
        }
        // Only the count column uses InfoRenderer, so zero counts and spacer rows show no number.
        columnModel.getColumn(1).setCellRenderer(new InfoRenderer());
        setCursor(Cursor.getDefaultCursor());
        // Packs again after the label text, label visibility and rows have changed.
        pack();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabelFileSize = new javax.swing.JLabel();
        jButtonClose = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableInfo = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(250, 300));

        jLabelFileSize.setText("Access file size:");

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        // The model's items are still null here, so the table starts with no rows until init fills
        // them.
        jTableInfo.setModel(model);
        jScrollPane1.setViewportView(jTableInfo);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 298, Short.MAX_VALUE)
                .addComponent(jLabelFileSize)
                .addComponent(jButtonClose, javax.swing.GroupLayout.Alignment.TRAILING))
                .addContainerGap())
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelFileSize)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 460, Short.MAX_VALUE)
                .addGap(11, 11, 11)
                .addComponent(jButtonClose)
                .addContainerGap())
                );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
        dispose();
    }//GEN-LAST:event_jButtonCloseActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonClose;
    private javax.swing.JLabel jLabelFileSize;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTableInfo;

    // End of variables declaration//GEN-END:variables

    private static class InfoItem {

        String name;
        int number;

        InfoItem(String name, int number) {
            this.name = name;
            this.number = number;
        }
    }

    /**
     * Renders record counts, leaving zero counts blank
     */
    private static class InfoRenderer extends DefaultTableCellRenderer {

        @Override
        protected void setValue(Object value) {
            // Compares against " 0" because getValueAt prefixes every value with a space; this
            // blanks real zero counts as well as spacer rows.
            if (value.toString().equals(" 0")) {
                setText("");
            } else {
                setText("" + value);
            }
        }
    }

    /**
     * TableModel for the statistics JTable
     */
    private static class TableModelInfo extends AbstractTableModel {

        /**
         * Null until init assigns a list; both getRowCount and getValueAt check for null before
         * using it.
         */
        List<InfoItem> items;
        static String[] titles = new String[]{"Data type", "No. records"};
        /**
         * Column widths in pixels, indexed the same way as titles.
         */
        static int[] widths = new int[]{100, 30};

        @Override
        public int getRowCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (items == null) {
                return null;
            }
            switch (columnIndex) {
                case 0:
                    // The leading space pads the text away from the cell edge, and InfoRenderer's
                    // " 0" test depends on it.
                    return " " + items.get(rowIndex).name;
                case 1:
                    return " " + items.get(rowIndex).number;
            }
            return null;
        }
    }
}
