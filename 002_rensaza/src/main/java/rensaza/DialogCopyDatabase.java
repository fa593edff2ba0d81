/*
 * Copies the data of the open database into a second one, running on a SwingWorker so the window
 * keeps repainting. copy first calls getFilledTables to find which shared tables already hold rows
 * in the target, and asks whether to replace or skip them. It then disables the buttons and
 * closing and runs copyTables in the background; progress lines reach the text area through
 * publish and process. Table and column lists come from getColumns on both databases, matched by
 * upper-case name, and copyTable moves each table's rows in batches. When the worker ends, done
 * reports success or the error and re-enables Close only.
 */
package rensaza;

import java.awt.Cursor;
import java.awt.Frame;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;

import model2_1.SBdb;

/**
 * Tools | Copy/Move to new database: copies every table of the open database into the tables of
 * the same name in another database of the program, made from the empty template. Target tables that
 * already hold rows (such as the template's first user and settings) are emptied first when the
 * user agrees, and left alone otherwise. Only columns present in both are copied.
 */
public class DialogCopyDatabase extends SBDialog {

    /**
     * Rows per executeBatch call: 1234 rows are sent as 500, 500 and a last 234.
     */
    private static final int BATCH = 500;
    private final SBdb db;
    private final SBdb newDB;

    public DialogCopyDatabase(Frame parent, boolean modal, SBdb db, SBdb newDB) {
        super(parent, modal);
        this.db = db;
        this.newDB = newDB;
        initComponents();
        setTitle("Copy Database");
        jTextArea.setText("Copy all data into the database of the chosen connection.\n");
    }

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextArea = new javax.swing.JTextArea(18, 60);
        jButtonCopy = new javax.swing.JButton("Copy");
        jButtonClose = new javax.swing.JButton("Close");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jTextArea.setEditable(false);
        jScrollPane1.setViewportView(jTextArea);
        jButtonCopy.addActionListener(evt -> copy());
        jButtonClose.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(jScrollPane1)
                .addGroup(layout.createSequentialGroup().addComponent(jButtonCopy).addComponent(jButtonClose)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonCopy).addComponent(jButtonClose)));
        pack();
    }

    private void copy() {
        boolean replace;
        try {
            List<String> filled = getFilledTables();
            // With no filled tables there is nothing to ask, and replace then has no effect.
            replace = filled.isEmpty();
            if (!filled.isEmpty()) {
                int opt = JOptionPane.showConfirmDialog(this, "These tables of the new database already hold data:\n"
                        + String.join(", ", filled) + "\nReplace it with the data of this database?\n(No skips those tables.)",
                        getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                // Cancel, or closing the question, stops before anything is changed.
                if (opt != JOptionPane.YES_OPTION && opt != JOptionPane.NO_OPTION) {
                    return;
                }
                replace = opt == JOptionPane.YES_OPTION;
            }
        } catch (SQLException ex) {
            FrameRensaza.showStackError("SQL Error", ex, db);
            return;
        }
        final boolean replaceData = replace;
        // The target connection stays open until the copy ends.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // Copy stays disabled after the run, so each dialog copies once; done re-enables only
        // Close.
        jButtonCopy.setEnabled(false);
        jButtonClose.setEnabled(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new SwingWorker<Void, String>() {
            @Override
            protected Void doInBackground() throws Exception {
                // this::publish fits Progress because SwingWorker.publish takes String varargs
                // here; this runs off the event thread.
                copyTables(this::publish, replaceData);
                return null;
            }

            @Override
            protected void process(List<String> lines) {
                for (String line : lines) {
                    jTextArea.append(line + "\n");
                }
            }

            @Override
            protected void done() {
                try {
                    get();
                    jTextArea.append("...done\n");
                } catch (Exception ex) {
                    jTextArea.append("Copy stopped by error: " + (ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage()) + "\n");
                }
                setCursor(Cursor.getDefaultCursor());
                setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
                jButtonClose.setEnabled(true);
            }
        }.execute();
    }

    /**
     * Lets copyTables report lines without depending on SwingWorker.
     */
    interface Progress {
        void publish(String... lines);
    }

    /**
     * The tables of both databases that hold rows in the new one.
     */
    List<String> getFilledTables() throws SQLException {
        // Only tables present in both databases are counted, in the order of the target's
        // metadata.
        List<String> filled = new ArrayList<>();
        Map<String, List<String>> source = getColumns(db);
        try (Statement stmt = newDB.getDatabase().createStatement()) {
            for (String table : getColumns(newDB).keySet()) {
                if (source.containsKey(table)) {
                    // One COUNT query per table; the table names come from the metadata,
                    // upper-cased and unquoted in the SQL.
                    try (ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM " + table)) {
                        rs.next();
                        if (rs.getInt(1) > 0) {
                            filled.add(table);
                        }
                    }
                }
            }
        }
        return filled;
    }

    /**
     * Copies table by table and commits the target at the end; on an error the target is rolled
     * back. Tables holding rows in the target are emptied first when replace is set, and skipped
     * otherwise.
     */
    void copyTables(Progress progress, boolean replace) throws SQLException {
        Connection to = newDB.getDatabase();
        // The integrity switch is H2 syntax, so other target types copy with their constraints
        // active.
        boolean h2 = newDB.getDBType() == SBdb.DBType.H2;
        try (Statement stmt = to.createStatement()) {
            // Rows are copied table by table, so references between tables are checked only
            // once all are in.
            if (h2) {
                stmt.execute("SET REFERENTIAL_INTEGRITY FALSE");
            }
            Map<String, List<String>> source = getColumns(db);
            Map<String, List<String>> target = getColumns(newDB);
            // Tables are copied in the order the source metadata lists them, which the
            // LinkedHashMap keeps.
            for (Map.Entry<String, List<String>> e : source.entrySet()) {
                String table = e.getKey();
                if (!target.containsKey(table)) {
                    progress.publish("Skipped " + table + ": not in the new database");
                    continue;
                }
                // The count is taken again here rather than reused from getFilledTables.
                try (ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM " + table)) {
                    rs.next();
                    if (rs.getInt(1) > 0) {
                        if (!replace) {
                            progress.publish("Skipped " + table + ": already holds data");
                            continue;
                        }
                        stmt.executeUpdate("DELETE FROM " + table);
                    }
                }
                // Copy of the source list, so retainAll does not change the map. The kept columns
                // stay in source order, and copyTable uses that order for both SELECT and INSERT;
                // for example, source A,B,C and target C,A give A,C.
                List<String> columns = new ArrayList<>(e.getValue());
                columns.retainAll(target.get(table));
                progress.publish("Copied " + table + ": " + copyTable(table, columns) + " rows");
            }
            // One commit for all tables after the last is copied; integrity checks are turned back
            // on only after it.
            newDB.commit();
            if (h2) {
                stmt.execute("SET REFERENTIAL_INTEGRITY TRUE");
            }
        } catch (SQLException ex) {
            // Rethrown so the worker's done reports it.
            newDB.doRollback();
            throw ex;
        }
    }

    private int copyTable(String table, List<String> columns) throws SQLException {
        String cols = String.join(",", columns);
        // One placeholder per column: three columns give "?,?,?".
        String marks = String.join(",", java.util.Collections.nCopies(columns.size(), "?"));
        int n = 0;
        try (Statement stmt = db.getDatabase().createStatement();
                PreparedStatement insert = newDB.getDatabase().prepareStatement(
                        "INSERT INTO " + table + " (" + cols + ") VALUES (" + marks + ")")) {
            // Closed together with its statement at the end of the try.
            ResultSet rs = stmt.executeQuery("SELECT " + cols + " FROM " + table);
            while (rs.next()) {
                for (int i = 1; i <= columns.size(); i++) {
                    // The SELECT and INSERT list the same columns in the same order, so parameter
                    // i takes source column i; values pass through getObject and setObject.
                    insert.setObject(i, rs.getObject(i));
                }
                insert.addBatch();
                if (++n % BATCH == 0) {
                    insert.executeBatch();
                }
            }
            // Sends the rows after the last full batch.
            insert.executeBatch();
        }
        // Counts the rows added, which is reported as the copied row count.
        return n;
    }

    /**
     * The tables of a database's schema with their column names, upper case.
     */
    private static Map<String, List<String>> getColumns(SBdb sbdb) throws SQLException {
        Map<String, List<String>> tables = new LinkedHashMap<>();
        // Only objects of type TABLE in the database's schema are listed, so views are left out.
        try (ResultSet rs = sbdb.getDatabase().getMetaData().getTables(null, sbdb.getSchema(), "%", new String[]{"TABLE"})) {
            while (rs.next()) {
                // Upper-casing lets names match between databases that report them in different
                // case.
                tables.put(rs.getString("TABLE_NAME").toUpperCase(), new ArrayList<>());
            }
        }
        try (ResultSet rs = sbdb.getDatabase().getMetaData().getColumns(null, sbdb.getSchema(), "%", "%")) {
            while (rs.next()) {
                List<String> columns = tables.get(rs.getString("TABLE_NAME").toUpperCase());
                // Columns of objects not in the table list, such as views, are skipped.
                if (columns != null) {
                    columns.add(rs.getString("COLUMN_NAME").toUpperCase());
                }
            }
        }
        return tables;
    }

    private javax.swing.JButton jButtonClose;
    private javax.swing.JButton jButtonCopy;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jTextArea;
}
