/*
 * Lists the distinct, non-empty wireline log file paths stored in the SBLOGTRC table and rewrites
 * a chosen leading part of them in every row that uses them. load() fills the list model that the
 * JList shows. Picking a path copies it into the Replace field. The Replace button runs
 * replaceLogPath(), commits, reports the number of rows changed and reloads, so the list then
 * shows the new paths. On an SQL error the dialog calls the database rollback and shows the error
 * instead of the count.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import model2_1.SBdb;

/**
 * Tools | Change chart external wireline log paths: the legacy (SBChart) charts read wireline
 * logs from external files (log_file of their SBLOGTRC log trace rows); when those files move, the
 * start of their paths is replaced here in all charts at once.
 */
public class DialogSBChartLogPath extends SBDialog {

    /**
     * Supplies the connection, the real table name, the query adjustment through modQuery, and the
     * commit and rollback calls used by replace().
     */
    private final SBdb db;
    /**
     * Shared by load(), which refills it, and by the JList built in initComponents(), so the list
     * shows whatever load() last read.
     */
    private final DefaultListModel<String> model = new DefaultListModel<>();

    /**
     * The list is built before load() runs. An SQLException from the first query leaves the
     * constructor, so no dialog is returned.
     */
    public DialogSBChartLogPath(Frame parent, boolean modal, SBdb db) throws SQLException {
        super(parent, modal);
        this.db = db;
        initComponents();
        setTitle("Chart Wireline Log Paths");
        load();
    }

    private void load() throws SQLException {
        model.clear();
        // DISTINCT and ORDER BY give each path once, in sorted order. NULL paths are dropped in
        // SQL, and empty ones are dropped in the loop below.
        String sql = "SELECT DISTINCT log_file FROM " + db.DBTableName("SBLOGTRC") + " WHERE log_file IS NOT NULL ORDER BY log_file";
        try (PreparedStatement stmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                // An empty string passes IS NOT NULL, so it is filtered here. It could never match
                // a non-empty Replace text anyway.
                if (!rs.getString(1).isEmpty()) {
                    model.addElement(rs.getString(1));
                }
            }
        }
    }

    private void initComponents() {
        jLabel1 = new javax.swing.JLabel("Log file paths used by charts:");
        jScrollPane1 = new javax.swing.JScrollPane();
        jListPaths = new javax.swing.JList<>(model);
        jLabel2 = new javax.swing.JLabel("Replace:");
        jTextFieldFrom = new javax.swing.JTextField(30);
        jLabel3 = new javax.swing.JLabel("With:");
        jTextFieldTo = new javax.swing.JTextField(30);
        jButtonReplace = new javax.swing.JButton("Replace");
        jButtonClose = new javax.swing.JButton("Close");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jListPaths.setVisibleRowCount(10);
        // Selecting a path puts the whole path into Replace, so the user can shorten it to the
        // leading directory to change. When nothing is selected, the field is left unchanged.
        jListPaths.addListSelectionListener(evt -> {
            if (jListPaths.getSelectedValue() != null) {
                jTextFieldFrom.setText(jListPaths.getSelectedValue());
            }
        });
        jScrollPane1.setViewportView(jListPaths);
        jButtonReplace.addActionListener(evt -> replace());
        jButtonClose.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabel1)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabel2).addComponent(jLabel3))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jTextFieldFrom).addComponent(jTextFieldTo)))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonReplace).addComponent(jButtonClose)));
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{jButtonReplace, jButtonClose});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel2).addComponent(jTextFieldFrom))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel3).addComponent(jTextFieldTo))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonReplace).addComponent(jButtonClose)));
        pack();
    }

    private void replace() {
        String from = jTextFieldFrom.getText();
        // An empty prefix would match every path, because every string starts with "". That would
        // put the With text in front of all of them, so nothing is done.
        if (from.isEmpty()) {
            return;
        }
        try {
            // The With text may be empty, which removes the prefix from each matching path.
            int n = replaceLogPath(from, jTextFieldTo.getText());
            // The commit comes only after every matching row has been updated, so the count shown
            // is of changes already stored.
            db.commit();
            JOptionPane.showMessageDialog(this, "Number of chart logs updated: " + n, getTitle(), JOptionPane.INFORMATION_MESSAGE);
            // Reloading after the commit refreshes the list. The Replace field keeps the old
            // prefix.
            load();
        } catch (SQLException sql) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    /**
     * Replaces the leading text from by to in every panel log path that starts with it, and
     * returns the number of panels changed.
     */
    private int replaceLogPath(String from, String to) throws SQLException {
        // Counts rows changed. Each row is keyed by chart, panel and trace, so a path used by
        // three traces adds 3.
        int n = 0;
        // Every row with a path is read, and the prefix is tested in Java rather than with SQL
        // LIKE. Characters such as % or _ in the prefix are therefore matched literally, and case
        // matters.
        String select = "SELECT chart_id,panel_no,trace_no,log_file FROM " + db.DBTableName("SBLOGTRC") + " WHERE log_file IS NOT NULL";
        String update = "UPDATE " + db.DBTableName("SBLOGTRC") + " SET log_file=? WHERE chart_id=? AND panel_no=? AND trace_no=?";
        // The update statement is prepared once and reused for each matching row. Its four
        // parameters are set again each time.
        try (PreparedStatement sStmt = db.getDatabase().prepareStatement(db.modQuery(select));
                PreparedStatement uStmt = db.getDatabase().prepareStatement(db.modQuery(update))) {
            ResultSet rs = sStmt.executeQuery();
            while (rs.next()) {
                String path = rs.getString("log_file");
                // Only the start of the path is matched. Example: from "C:\logs\" and to
                // "D:\data\" turn "C:\logs\w1.las" into "D:\data\w1.las", while "E:\C:\logs\x" is
                // left alone.
                if (path.startsWith(from)) {
                    uStmt.setString(1, to + path.substring(from.length()));
                    uStmt.setInt(2, rs.getInt("chart_id"));
                    uStmt.setInt(3, rs.getInt("panel_no"));
                    uStmt.setInt(4, rs.getInt("trace_no"));
                    // executeUpdate returns the number of rows with that chart, panel and trace
                    // key, and that number is added to the total.
                    n += uStmt.executeUpdate();
                }
            }
        }
        return n;
    }

    private javax.swing.JButton jButtonClose;
    private javax.swing.JButton jButtonReplace;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JList<String> jListPaths;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextField jTextFieldFrom;
    private javax.swing.JTextField jTextFieldTo;
}
