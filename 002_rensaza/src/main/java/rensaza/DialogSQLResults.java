/*
 * Runs one SQL string against the database and, when it yields a result set, shows the rows in a
 * sortable table dialog that can export them to a text file. All database work happens in the
 * constructor through init. init lower-cases the SQL to choose a path: modifying keywords go
 * through executeUpdate followed by a commit-or-rollback prompt, other statements go through
 * execute, and only a select is open to users without the privilege bit. A result set is buffered
 * into rows and then copied into the table model by a Runnable that builds the components.
 * Outcomes that show no table either set wasUpdate or displayCancelled or throw SBException
 * carrying the message.
 */
package rensaza;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import rensaza.table.ColumnSortResetHandler;

import model2_1.Lastval;
import model2_1.SBdb;

import util.SBException;
import util.SBPermissionException;
import util.table.ColumnsAutoSizer;

public class DialogSQLResults extends JDialog {

    /**
     * Holds the cells as plain arrays that the outer class assigns directly; while data is null
     * the table is empty. Titles are not served through getColumnName, so postInit copies them
     * onto the table's columns.
     */
    private static class TableModelSQLResults extends AbstractTableModel {

        /**
         * One label per result column, indexed from 0.
         */
        String[] columntitles;
        /**
         * Allocated as rows by columns inside the Runnable, so every row has the same length; a
         * cell is null where rs.getString returned null for SQL NULL.
         */
        String[][] data = null;

        @Override
        public int getRowCount() {
            if (data == null) {
                return 0;
            }
            return data.length;
        }

        @Override
        public int getColumnCount() {
            if (data == null) {
                return 0;
            }
            // The width is read from row 0, which is valid because every row was allocated with
            // the same length.
            return data[0].length;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (data == null) {
                return "";
            }
            if (rowIndex > data.length) {
                return "Row index outside range";
            }
            if (columnIndex > data[0].length) {
                return "Column index outside range";
            }
            return data[rowIndex][columnIndex];
        }
    }
    private final TableModelSQLResults model = new TableModelSQLResults();
    private final SBdb db;
    /**
     * A result with more rows than this needs confirmation, and is then displayed from a new
     * thread.
     */
    private final int LARGE_TABLE_THRESHOLD = 20000;
    /**
     * Set after a modifying statement ran and was committed or rolled back; no table components
     * are built on that path.
     */
    boolean wasUpdate = false;
    /**
     * Set when the user answers No to the large-result prompt; the components are then never
     * built.
     */
    boolean displayCancelled = false;
    int columns;
    /**
     * Rows buffered from the ResultSet, each a list of strings in column order; the count is
     * needed before display for the threshold test.
     */
    List<List> rows;
    String sql;

    /**
     * Creates new form DialogSQLResults
     *
     * @param parent The parent frame
     * @param modal Whether the dialog is modal
     * @param db Database
     * @param sql SQL to execute
     * @param timeout The query timeout in seconds
     * @throws java.sql.SQLException Error with database
     * @throws util.SBException
     * @throws util.SBPermissionException No permissions
     */
    public DialogSQLResults(Frame parent, boolean modal, final SBdb db, final String sql, int timeout) throws SQLException, SBException, SBPermissionException {
        super(parent, modal);
        this.db = db;
        this.sql = sql;
        // Any exception from init escapes the constructor, so no dialog object is returned on
        // failure.
        init(timeout);
    }

    private void init(int timeout) throws SQLException, SBException, SBPermissionException {
        // try-with-resources closes the statement on every exit, including the early return after
        // an update.
        try (Statement stmt = db.getDatabase().createStatement()) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                // A failure to set the timeout is only printed, and the statement still runs.
                stmt.setQueryTimeout(timeout);    // Timout in seconds
            } catch (SQLException ex) {
                System.out.println("Error setting timeout: " + ex.toString());
            }

            // Collapsing whitespace lets keywords split by tabs or newlines match, e.g. "DELETE\n
            // FROM t" becomes "delete from t". Matching is by substring anywhere in the text, not
            // only at the start.
            final String sqlLower = sql.toLowerCase().replaceAll("\\s+", " ");
            final String[] disAllowed = new String[]{"insert ", "update ", "delete ", "drop ", "truncate ", "alter table "};
            for (final String dis : disAllowed) {
                if (sqlLower.contains(dis)) {
                    // Modifying statements require the super user privilege
                    if ((db.getUser().getPriv() & 0x40) == 0) {
                        throw new SBPermissionException(
                                "You must be a super user to use the expression '" + dis + "'.");
                    }
                    // Through executeUpdate the changes are pending, and the user decides below
                    // whether they are committed.
                    int nUpdated = stmt.executeUpdate(db.modQuery(sql));
                    // SQL over 60 characters is cut to 57 plus "...", so the prompt shows at most
                    // 60.
                    final int opt = JOptionPane.showConfirmDialog(getParent(),
                            (sql.length() > 60 ? sql.substring(0, 57) + "..." : sql) + "\n\nNumber of rows updated: " + nUpdated + "\nCommit?",
                            "StrataBugs update",
                            JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
                    if (opt == JOptionPane.YES_OPTION) {
                        db.commit();
                    } else {
                        db.doRollback();
                    }
                    // Returns before any components are built, so the dialog has no content on
                    // this path.
                    wasUpdate = true;
                    return;
                }
            }
            // Any other SQL, including a CREATE, goes through execute(). Only a plain query is
            // open to every user; anything else requires the super user privilege as above.
            if (!sqlLower.trim().startsWith("select") && (db.getUser().getPriv() & 0x40) == 0) {
                // The message names the statement's first word, e.g. "create table x" reports
                // 'create'.
                throw new SBPermissionException(
                        "You must be a super user to use the expression '" + sqlLower.trim().split(" ")[0] + "'.");
            }
            // A true result means a result set is available; false means only an update count.
            boolean queryResultType = stmt.execute(db.modQuery(sql));
            if (queryResultType) {
                // True represents a query was done...no inserts etc.
                try (ResultSet rs = stmt.getResultSet()) {
                    columns = rs.getMetaData().getColumnCount();
                    // Zero columns and zero rows are both reported by the same exception rather
                    // than an empty table.
                    if (columns == 0) {
                        throw new SBException("The query produced no results.");
                    }
                    model.columntitles = new String[columns];
                    for (int i = 0; i < columns; i++) {
                        // JDBC columns are numbered from 1, so label i+1 goes into slot i.
                        model.columntitles[i] = rs.getMetaData().getColumnLabel(i + 1);
                    }
                    rows = new LinkedList<>();
                    while (rs.next()) {
                        List<String> row = new LinkedList<>();
                        for (int i = 1; i <= columns; i++) {
                            row.add(rs.getString(i));
                        }
                        rows.add(row);
                    }
                    if (rows.isEmpty()) {
                        throw new SBException("The query produced no results.");
                    }
                }
                // Copies the buffered lists into the model's array, and only then builds the
                // components and runs postInit, which both read model.data.
                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        model.data = new String[rows.size()][columns];
                        for (int row = 0; row < rows.size(); row++) {
                            List<String> rowData = rows.get(row);
                            for (int col = 0; col < columns; col++) {
                                model.data[row][col] = rowData.get(col);
                            }
                        }
                        initComponents();
                        postInit(sql);
                    }
                };
                // For example 20001 rows triggers the prompt, while exactly 20000 is displayed
                // directly.
                if (rows.size() > LARGE_TABLE_THRESHOLD) {
                    int opt = JOptionPane.showConfirmDialog(getParent(), "The query produced " + rows.size() + " rows. Do you still want to display them?",
                            "SQL Query", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    // Only an explicit No cancels; closing the prompt returns CLOSED_OPTION, which
                    // falls to the display branch.
                    if (opt == JOptionPane.NO_OPTION) {
                        displayCancelled = true;
                    } else {
                        // On this path the constructor returns before the model is filled and the
                        // components exist.
                        new Thread(r).start();
                    }
                } else {
                    // Smaller results are built synchronously, so the dialog is complete when the
                    // constructor returns.
                    r.run();
                }
            } else {
                // If it wasn't a query, it was a DDL statement like a create statement
                int rowsUpdated = stmt.getUpdateCount();
                if (rowsUpdated == 0) {
                    throw new SBException("The query finished with no records updated.");
                }
                throw new SBException("The query updated " + rowsUpdated + " records.");
            }
        } finally {
            // Restores the cursor on every exit, whether by return, exception or normal
            // completion.
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Must run after initComponents, since it configures the components that call creates.
     */
    private void postInit(String sql) {
        setTitle("StrataBugs Query Results");
        jTextAreaQuery.setText(sql);
        Font font = jTableSQLResults.getTableHeader().getFont();
        // Keeps the header's font name and size and changes only the style to bold.
        font = new Font(font.getName(), Font.BOLD, font.getSize());
        jTableSQLResults.getTableHeader().setFont(font);
        jTableSQLResults.setRowSorter(new TableRowSorter<>(model));
        // Always reset to default sortin the column when it is clicked
        new ColumnSortResetHandler(jTableSQLResults).attach();
        // Set the column titles
        for (int i = 0; i < model.getColumnCount(); i++) {
            // Needed because the model keeps the default AbstractTableModel names (A, B, C and so
            // on); the labels are written onto the table's columns instead.
            jTableSQLResults.getColumnModel().getColumn(i).setHeaderValue(model.columntitles[i]);
        }
        // Notifies the table and the sorter that the array now holds the rows.
        model.fireTableDataChanged();
        ColumnsAutoSizer.sizeColumnsToFit(jTableSQLResults);
        getRootPane().setDefaultButton(jButtonClose);
        // Counts all rows in the model, independent of the current sort.
        jLabelNRows.setText("Number of rows selected: " + model.data.length);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jButtonClose = new JButton();
        jScrollPane1 = new JScrollPane();
        jTableSQLResults = new JTable();
        jButtonSaveAs = new JButton();
        jLabelNRows = new JLabel();
        jScrollPane2 = new JScrollPane();
        jTextAreaQuery = new JTextArea();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        // The model is attached here, which is why the Runnable fills model.data before calling
        // this method.
        jTableSQLResults.setModel(model);
        jTableSQLResults.setGridColor(new Color(204, 204, 204));
        jScrollPane1.setViewportView(jTableSQLResults);

        jButtonSaveAs.setText("Save as...");
        jButtonSaveAs.setToolTipText("Save the current list as a text file");
        jButtonSaveAs.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonSaveAsActionPerformed(evt);
            }
        });

        jLabelNRows.setText("Number of rows selected: ");

        jTextAreaQuery.setEditable(false);
        jTextAreaQuery.setBackground(new Color(204, 204, 204));
        jTextAreaQuery.setColumns(20);
        jTextAreaQuery.setRows(2);
        jScrollPane2.setViewportView(jTextAreaQuery);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelNRows, -2, 443, -2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(jButtonSaveAs)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonClose))
                    .addComponent(jScrollPane1, -1, 1253, Short.MAX_VALUE)
                    .addComponent(jScrollPane2))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jScrollPane2, -2, 46, -2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, -1, 502, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonClose)
                    .addComponent(jButtonSaveAs)
                    .addComponent(jLabelNRows))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>                        

    private void jButtonCloseActionPerformed(ActionEvent evt) {                                             
        // With DISPOSE_ON_CLOSE set, the button and the window close control both dispose the
        // dialog.
        dispose();
    }                                            

    private void jButtonSaveAsActionPerformed(ActionEvent evt) {                                              
        String[] extensions = {"txt", "csv"};
        String[] descriptions = {"TAB delimited text files", "Commas Separated Values text files"};
        // The same key is passed twice and is also the key under which the chosen path is stored
        // after a save.
        File file = SbugsIO.chooseFileToWrite(db, this, "JLISTFILE", "JLISTFILE", extensions, descriptions, null);
        // Used for the dated first line of the file.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        Date date = new Date();
        if (file != null) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                // Tab is the default; .csv switches to comma, and any other name gets ".txt"
                // appended and stays tab-delimited, e.g. "results" becomes "results.txt".
                char delim = '\t';
                String fileName = file.getPath();
                if (fileName.toLowerCase().endsWith(".txt")) {
                    // .txt - OK!
                } else if (fileName.toLowerCase().endsWith(".csv")) {
                    delim = ',';
                } else {
                    // Who knows what it is?...default to .txt
                    fileName = fileName + ".txt";
                }
                // Lines end with CRLF; the header line is followed by one blank line, and each
                // data row is preceded by its line break.
                try (FileWriter out = new FileWriter(fileName)) {
                    out.write("StrataBugs output: " + df.format(date) + "\r\n\r\n");
                    Enumeration<TableColumn> en = jTableSQLResults.getColumnModel().getColumns();
                    while (en.hasMoreElements()) {
                        TableColumn column = en.nextElement();
                        // The header line ends with a trailing delimiter after the last title,
                        // unlike the data rows. The titles follow the view's column order, which
                        // can differ from the model order if columns were dragged, and the data
                        // columns are written in the same view order.
                        out.write("" + column.getHeaderValue() + delim);
                    }
                    out.write("\r\n");
                    // Rows are written in model order, so a sort applied in the table does not
                    // change the file's row order.
                    for (String[] data : model.data) {
                        out.write("\r\n");
                        for (int col = 0; col < data.length; col++) {
                            // Maps the view position to the model column, e.g. if the third column
                            // was dragged first, view 0 maps to model 2, which keeps the cells
                            // aligned with the header.
                            final int mcol = jTableSQLResults.convertColumnIndexToModel(col);
                            // Null cells are written as empty fields.
                            out.write((col > 0 ? delim : "") + (data[mcol] != null ? data[mcol] : ""));
                        }
                    }
                    out.write("\r\n");
                }
                // Only OK stores the written path and commits; Cancel leaves the stored path
                // unchanged, though the file is already written.
                if (JOptionPane.showConfirmDialog(this, "File '" + fileName + "' written", "File Saved", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                    try {
                        Lastval.putString(db, "JLISTFILE", fileName);
                        db.commit();
                    } catch (SQLException sql) {
                        // A failure to store the path is only printed; the written file is
                        // unaffected.
                        sql.printStackTrace();
                    }
                }
            } catch (IOException ex) {
                // Shown to the user; a partially written file may remain on disk.
                JOptionPane.showMessageDialog(this, "Error writing file: " + ex.getMessage());
                ex.printStackTrace();
            } finally {
                setCursor(Cursor.getDefaultCursor());
            }
        }
    }                                             

    // Variables declaration - do not modify                     
    private JButton jButtonClose;
    private JButton jButtonSaveAs;
    private JLabel jLabelNRows;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JTable jTableSQLResults;
    private JTextArea jTextAreaQuery;
    // End of variables declaration                   
}
