/*
 * Fills the date fields with the last 30 days up to today. search parses both dates strictly,
 * stretches the end to the last millisecond of that day, and turns an optional user abbreviation
 * into its ID. It then runs one parameterised query on the audit trail table and fills a
 * read-only, header-sortable grid. Each row shows the time, the user's abbreviation (or the raw ID
 * when no user matches), the table and the message.
 */
package rensaza;

import java.awt.Cursor;
import java.awt.Frame;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

import model2_1.SBdb;
import model2_1.Userdef;

/**
 * Tools | Audit trail: the changes recorded in the audit trail table (deletions and other changes
 * that leave no audit columns behind) in a date range, optionally for one user, newest first.
 */
public class DialogAuditTrail extends SBDialog {

    /**
     * Used both to fill the default dates and to parse what is entered, so the defaults always
     * parse.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private final SBdb db;
    /**
     * No cell is editable, so the grid only displays the recorded changes.
     */
    private final DefaultTableModel model = new DefaultTableModel(new Object[]{"Date", "User", "Table", "Change"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    public DialogAuditTrail(Frame parent, boolean modal, SBdb db) {
        super(parent, modal);
        this.db = db;
        initComponents();
        setTitle("Audit Trail");
        getRootPane().setDefaultButton(jButtonSearch);
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
        // The L keeps the product in long arithmetic: 30 × 24 × 3600 × 1000 = 2,592,000,000 would
        // overflow int, whose maximum is 2,147,483,647.
        jTextFieldFrom.setText(df.format(new Date(System.currentTimeMillis() - 30L * 24 * 3600 * 1000)));
        jTextFieldTo.setText(df.format(new Date()));
    }

    private void initComponents() {
        jLabel1 = new javax.swing.JLabel("From (yyyy-mm-dd):");
        jTextFieldFrom = new javax.swing.JTextField(10);
        jLabel2 = new javax.swing.JLabel("To:");
        jTextFieldTo = new javax.swing.JTextField(10);
        jLabel3 = new javax.swing.JLabel("User ID (blank for all):");
        jTextFieldUser = new javax.swing.JTextField(5);
        jButtonSearch = new javax.swing.JButton("Search");
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable = new javax.swing.JTable(model);
        jButtonClose = new javax.swing.JButton("Close");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jTable.setAutoCreateRowSorter(true);
        jScrollPane1.setViewportView(jTable);
        jButtonSearch.addActionListener(evt -> search());
        jButtonClose.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1).addComponent(jTextFieldFrom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel2).addComponent(jTextFieldTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel3).addComponent(jTextFieldUser, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jButtonSearch))
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
                .addComponent(jButtonClose, GroupLayout.Alignment.TRAILING));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel1).addComponent(jTextFieldFrom).addComponent(jLabel2).addComponent(jTextFieldTo)
                        .addComponent(jLabel3).addComponent(jTextFieldUser).addComponent(jButtonSearch))
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButtonClose));
        pack();
    }

    private void search() {
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
        // With strict parsing, a day that does not exist, such as the 30th of February, is
        // rejected instead of rolling into the next month.
        df.setLenient(false);
        Timestamp from, to;
        try {
            // Both dates parse to local midnight; adding 86,400,000 − 1 ms moves the end to
            // 23:59:59.999 of that day, and BETWEEN is inclusive at both ends.
            from = new Timestamp(df.parse(jTextFieldFrom.getText().trim()).getTime());
            // The whole of the last day is included.
            to = new Timestamp(df.parse(jTextFieldTo.getText().trim()).getTime() + 24L * 3600 * 1000 - 1);
        } catch (ParseException ex) {
            JOptionPane.showMessageDialog(this, "Enter dates as yyyy-mm-dd", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The wait cursor is reset in finally, including on the early return for an unknown user.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            Integer userID = null;
            String abr = jTextFieldUser.getText().trim();
            if (!abr.isEmpty()) {
                // The entered abbreviation is upper-cased before the lookup.
                Userdef user = db.getUser(abr.toUpperCase());
                if (user == null) {
                    JOptionPane.showMessageDialog(this, "No user with ID: " + abr, getTitle(), JOptionPane.WARNING_MESSAGE);
                    // An unknown user stops the search before the table is cleared, so the
                    // previous results stay visible.
                    return;
                }
                userID = user.getUsrID();
            }
            model.setRowCount(0);
            // Dates and user ID are bound as parameters; only the table name from DBTableName is
            // added to the text, and the user clause and its third parameter appear together.
            String sql = "SELECT updated,user_id,tbl,msg FROM " + db.DBTableName("AUDIT_TRAIL")
                    + " WHERE updated BETWEEN ? AND ?" + (userID != null ? " AND user_id=?" : "") + " ORDER BY updated DESC";
            try (PreparedStatement stmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                stmt.setTimestamp(1, from);
                stmt.setTimestamp(2, to);
                if (userID != null) {
                    stmt.setInt(3, userID);
                }
                // The result set is closed when try-with-resources closes its statement, as JDBC
                // requires.
                ResultSet rs = stmt.executeQuery();
                SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                while (rs.next()) {
                    // Each row's user is looked up by ID; when no user matches, the raw user_id
                    // text is shown.
                    Userdef user = db.getUser(rs.getInt("user_id"));
                    model.addRow(new Object[]{time.format(rs.getTimestamp("updated")),
                        user != null ? user.getAbr() : rs.getString("user_id"), rs.getString("tbl"), rs.getString("msg")});
                }
            }
            // An empty result is reported so it is not taken for a failed search.
            if (model.getRowCount() == 0) {
                JOptionPane.showMessageDialog(this, "No changes recorded in that period", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (SQLException ex) {
            FrameRensaza.showStackError("SQL Error", ex, db);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private javax.swing.JButton jButtonClose;
    private javax.swing.JButton jButtonSearch;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTable;
    private javax.swing.JTextField jTextFieldFrom;
    private javax.swing.JTextField jTextFieldTo;
    private javax.swing.JTextField jTextFieldUser;
}
