/*
 * Dialog that lets a user type SQL, or pick one of five prepared queries, and run it against the
 * SBdb connection. Choosing a prepared query either builds SQL from the database's table names or,
 * for the chronostrat item, takes SQL from a separate modal dialog, and writes it into the text
 * area. It also colours a row of labels, one per database type, to show which types that query
 * supports; typing in the text area greys them again. Run splits the text at semicolons and opens
 * a result dialog for each non-blank statement. The inInit and typesSet flags carry state between
 * these handlers.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import model2_1.SBdb;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

public class DialogSQLQuery extends javax.swing.JDialog {

    /**
     * Connection wrapper shared with every result dialog; supplies table names, the database type
     * and rollback.
     */
    private final SBdb db;
    /**
     * Combo box entries; each entry's index must equal the matching ITEM_ constant, because the
     * combo handler switches on the selected index.
     */
    private final String[] queries = new String[]{
        "Chronostrat/age at formation", //0
        "Age/formation/zone within 30m of TD", // 1
        "Bioevents within 30m of TD (base depth, metres)", //2
        "Bioevents within 100ft of TD (top depth, feet)", //3
        "Deepest bioevent(s) (by well selection). Default version only", //4
    };
    /**
     * Indexes into queries and into the combo box selection.
     */
    static final int ITEM_CHRONO = 0;
    static final int ITEM_TD = 1;
    static final int ITEM_EVENT_TD_M = 2;
    static final int ITEM_EVENT_TD_F = 3;
    static final int ITEM_DEEP_EVENT = 4;
    /**
     * Model behind jComboBoxQuery; it is attached in initComponents and filled in init.
     */
    DefaultComboBoxModel model = new DefaultComboBoxModel();
    /**
     * True until init finishes. Adding the first element to an empty DefaultComboBoxModel selects
     * it, and the combo box fires an action event, so this flag keeps that event from opening the
     * chronostrat dialog during construction.
     */
    boolean inInit = true;
    /**
     * True once setDBType has coloured a label, so resetDBType and the key handler can skip work
     * when nothing needs greying.
     */
    boolean typesSet = false;

    /**
     * Creates new form DialogSQLQuery
     */
    public DialogSQLQuery(java.awt.Frame parent, boolean modal, SBdb db) {
        // initComponents must run before init, which fills and reads the components it creates.
        super(parent, modal);
        this.db = db;
        initComponents();
        init();
    }

    private void init() {
        this.setTitle("StrataBugs Query");
        // Pressing Enter in the dialog triggers Run.
        getRootPane().setDefaultButton(jButtonRun);
        for (String str : queries) {
            model.addElement(str);
        }
        jComboBoxQuery.repaint();
        // show the available database types
        for (SBdb.DBType type : SBdb.DBType.values()) {
            JLabel lab = new JLabel(type.getName());
            lab.setForeground(Color.gray);
            Font f = lab.getFont();
            lab.setFont(f.deriveFont(Font.BOLD));
            jPanelDBTypes.add(lab);
        }
        ((javax.swing.border.TitledBorder) jPanelDBTypes.getBorder()).setTitle("Current database: " + db.getDBType().getName());
        // Table prefix
        if (db.getTablePrefix() != null && db.getTablePrefix().length() > 0) {
            jTextFieldTablePrefix.setText(db.getTablePrefix() + ".");
            // Oracle only
            if (db.getDBType() == db.getDBType().ORACLE) {
                try {
                    System.out.println("Altering session for table prefix...");
                    db.getDatabase().createStatement().executeUpdate("ALTER SESSION SET CURRENT_SCHEMA=" + db.getTablePrefix());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // From here on, combo box selections are acted on.
        inInit = false;
    }

    /**
     * Colours the label whose text equals dbType's name: green (0,150,0) when active and
     * compatible, red when active but not compatible, light grey when inactive. It stops at the
     * first matching label. typesSet is set even if no label matches.
     */
    private void setDBType(SBdb.DBType dbType, boolean isActive, boolean isCompatible) {
        typesSet = true;
        JLabel lab;
        for (Component comp : jPanelDBTypes.getComponents()) {
            if (comp instanceof JLabel) {
                lab = (JLabel) comp;
                if (lab.getText().equals(dbType.getName())) {
                    Color col;
                    if (isActive) {
                        if (isCompatible) {
                            col = new Color(0, 150, 0);
                        } else {
                            col = Color.red;
                        }
                    } else {
                        col = Color.lightGray;
                    }
                    lab.setForeground(col);
                    return;
                }
            }
        }
    }

    /**
     * Greys every label with light grey, which is paler than the grey init used, so after a reset
     * no type reads as current or supported.
     */
    private void resetDBType() {
        if (!typesSet) {
            return;
        }
        JLabel lab;
        for (Component comp : jPanelDBTypes.getComponents()) {
            if (comp instanceof JLabel) {
                lab = (JLabel) comp;
                lab.setForeground(Color.lightGray);
            }
        }
        typesSet = false;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jButtonClose = new javax.swing.JButton();
        jButtonRun = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextAreaSql = new javax.swing.JTextArea();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jComboBoxQuery = new javax.swing.JComboBox<String>();
        jPanelDBTypes = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        jTextFieldTablePrefix = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        jTextFieldTimeout = new javax.swing.JTextField();

        // Closing the window disposes the dialog rather than hiding it, as the Close button does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        jButtonRun.setText("Run...");
        jButtonRun.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRunActionPerformed(evt);
            }
        });

        jTextAreaSql.setColumns(20);
        jTextAreaSql.setRows(5);
        // Each typed key may clear the support colours, because edited SQL no longer matches the
        // prepared query they described.
        jTextAreaSql.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextAreaSqlKeyTyped(evt);
            }
        });
        jScrollPane1.setViewportView(jTextAreaSql);

        jLabel1.setText("Enter query to run...");

        jLabel2.setText("...or select prepared query:");

        jComboBoxQuery.setModel(model);
        jComboBoxQuery.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxQueryActionPerformed(evt);
            }
        });

        jPanelDBTypes.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Database support", javax.swing.border.TitledBorder.CENTER, javax.swing.border.TitledBorder.DEFAULT_POSITION));

        jLabel3.setText("Table name prefix (if required):");

        jTextFieldTablePrefix.setEditable(false);

        jLabel4.setText("Query timeout (seconds): ");

        // Same default that Run uses when the field is left empty.
        jTextFieldTimeout.setText("30");
        jTextFieldTimeout.setToolTipText("Use a value of zero for no timeout");
        jTextFieldTimeout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldTimeoutActionPerformed(evt);
            }
        });
        // Keystrokes in the timeout field are checked by jTextFieldTimeoutKeyTyped.
        jTextFieldTimeout.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldTimeoutKeyTyped(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanelDBTypes, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldTimeout, javax.swing.GroupLayout.PREFERRED_SIZE, 44, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonRun)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonClose))
                    .addComponent(jScrollPane1)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addGap(91, 91, 91)
                        .addComponent(jLabel2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxQuery, 0, 434, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldTablePrefix)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(11, 11, 11)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2)
                    .addComponent(jComboBoxQuery, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelDBTypes, javax.swing.GroupLayout.PREFERRED_SIZE, 51, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(jTextFieldTablePrefix, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 282, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonClose)
                    .addComponent(jButtonRun)
                    .addComponent(jLabel4)
                    .addComponent(jTextFieldTimeout, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
        this.dispose();
    }//GEN-LAST:event_jButtonCloseActionPerformed

    /**
     * Runs each statement in the text area in turn. A failing statement reports its error, and the
     * loop moves on to the next statement.
     */
    private void jButtonRunActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRunActionPerformed
        DialogSQLResults dialog;
        String query = this.jTextAreaSql.getText();
        // Only a completely empty area is refused; whitespace-only text passes here and is dropped
        // later by the trim check.
        if (query.isEmpty()) {
            JOptionPane.showMessageDialog(this, "No query entered", this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Java's split drops trailing empty pieces, so "select a; select b;" yields "select a" and
        // " select b"; an empty piece between two semicolons is skipped by the trim check below.
        String[] queries = query.split(";");
        for (String sql : queries) {
            try {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // The timeout is read again for each statement. It falls back to 30 when the field
                // is empty, and per the field's tooltip zero means no timeout.
                int queryTimeout = 30;
                if (!jTextFieldTimeout.getText().isEmpty()) {
                    queryTimeout = Integer.parseInt(jTextFieldTimeout.getText());
                }
                if (!sql.trim().isEmpty()) {
                    // The results constructor can throw SQLException, SBException and
                    // SBPermissionException, so the statement is run while the dialog is built,
                    // before it is shown.
                    dialog = new DialogSQLResults((Frame) getParent(), false, db, sql, queryTimeout);
                    // Only statements that were not updates, and whose display was not cancelled,
                    // get a visible window, placed 30 pixels up and left of this dialog so that
                    // successive windows stay apart.
                    if (!dialog.wasUpdate && !dialog.displayCancelled) {
                        dialog.setLocation(getX() - 30, getY() - 30);
                        dialog.setVisible(true);
                    }
                }
            } catch (SQLException ex) {
                // A database error is shown and the connection is rolled back before the next
                // statement runs.
                JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
                db.doRollback();
                ex.printStackTrace();
            } catch (SBException | SBPermissionException ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
            } catch (RuntimeException ex) {
                // Any other runtime failure, including a NumberFormatException from parsing the
                // timeout text, is shown with its stack trace.
                StackError.showStackError(ex.getMessage(), ex);
            } finally {
                // The wait cursor is restored after every statement, whether it succeeded or
                // failed.
                setCursor(Cursor.getDefaultCursor());
            }
        }
    }//GEN-LAST:event_jButtonRunActionPerformed

    /**
     * Fills the text area with the SQL for the chosen prepared query and colours the support
     * labels for it; the SQL is not run until Run is pressed.
     */
    private void jComboBoxQueryActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxQueryActionPerformed
        if (inInit) {
            return;
        }
        // The index is compared with the ITEM_ constants, so the order of queries must not change
        // without them.
        int selected = jComboBoxQuery.getSelectedIndex();
        try {
            switch (selected) {
                case ITEM_DEEP_EVENT:
                    // The typed text becomes the start of a LIKE pattern on the well name, e.g.
                    // "A1" matches wells whose names begin with "A1".
                    String wellName = JOptionPane.showInputDialog(this, "Well name search prefix");
                    // The depth column is top_depth or base_depth, depending on the database
                    // setting for sample tops.
                    String sampleDepthField = (db.useSampleTops() ? "top" : "base") + "_depth";
                    // The inner query finds, for each well, the greatest sample depth that has an
                    // event with interp_id 0. The outer query returns the events at that depth,
                    // with depth in feet (divided by 0.3048, so 304.8 becomes 1000) and in metres.
                    jTextAreaSql.setText("SELECT w.well_name as Well_Name, w.td as TD, "
                            + "e.ev_type as EventType, ed.name AS Event, s." + sampleDepthField + "/0.3048 as DepthF," + sampleDepthField + " as DepthM"
                            + "\nFROM "
                            + db.DBTableName("wells") + " w, "
                            + db.DBTableName("events") + " e, "
                            + db.DBTableName("eventdic") + " ed, "
                            + db.DBTableName("well_ident") + " v, "
                            + db.DBTableName("samples") + " s "
                            + "\nINNER JOIN (SELECT e.well_id as well_id, max(s." + sampleDepthField + ") as maxd "
                            + "\n    FROM " + db.DBTableName("samples") + " s, " + db.DBTableName("events") + " e "
                            + "\n    WHERE e.well_id=s.well_id and e.samp_id=s.samp_id and e.interp_id=0 "
                            + "\n    GROUP BY e.well_id ) ss ON s.well_id=ss.well_id AND s." + sampleDepthField + "=ss.maxd"
                            + "\nWHERE v.well_id=e.well_id AND v.well_code=w.well_code AND s.well_id=v.well_id AND e.samp_id=s.samp_id AND e.ev_id=ed.ev_id "
                            + "AND e.interp_id=0 "
                            + "\nAND w.well_name like '" + wellName + "%'"
                    );
                    // Marks Oracle and Access as supported and the other three types as not
                    // applicable.
                    setDBType(SBdb.DBType.ORACLE, true, true);
                    setDBType(SBdb.DBType.ACCESS, true, true);
                    setDBType(SBdb.DBType.MYSQL, false, false);
                    setDBType(SBdb.DBType.SQLITE, false, false);
                    setDBType(SBdb.DBType.MSSQLSERVER, false, false);
                    break;
                // Lists intervals whose top or base sample lies within 30 of total depth; e.g. td
                // 2500 keeps samples with base_depth of 2470 or more.
                case ITEM_TD:
                    jTextAreaSql.setText("select w.well_name as Well_Name, w.td as TD, i.upp_inf AS Interval_Upper, i.low_inf AS Interval_Lower, "
                            + "s1.base_depth as Top_Depth, s2.base_depth as Base_Depth \n"
                            + "FROM " + db.DBTableName("wells") + " w, igd i, " + db.DBTableName("well_ident") + " v, " + db.DBTableName("samples") + " s1, " + db.DBTableName("samples") + " s2 \n"
                            + "WHERE v.well_id=i.well_id and v.well_code=w.well_code and s1.well_id=v.well_id and \n"
                            + "s2.well_id=v.well_id and i.top_id=s1.samp_id and i.base_id=s2.samp_id and (s1.base_depth >= w.td-30 or s2.base_depth >= w.td-30)"
                    );
                    setDBType(SBdb.DBType.ORACLE, true, true);
                    setDBType(SBdb.DBType.ACCESS, true, true);
                    setDBType(SBdb.DBType.MYSQL, false, false);
                    setDBType(SBdb.DBType.SQLITE, false, false);
                    setDBType(SBdb.DBType.MSSQLSERVER, false, false);
                    break;
                // Events whose sample base depth is within 30 of td, in stored units.
                case ITEM_EVENT_TD_M:
                    jTextAreaSql.setText("select w.well_name as Well_Name, w.td AS TD, e.ev_type AS EventType, ed.name AS Event, s.base_depth AS Depth "
                            + "FROM " + db.DBTableName("wells") + " w, " + db.DBTableName("events") + " e, " + db.DBTableName("eventdic") + " ed, " + db.DBTableName("well_ident") + " v, " + db.DBTableName("samples") + " s "
                            + "WHERE v.well_id=e.well_id AND v.well_code=w.well_code AND s.well_id=v.well_id AND e.samp_id=s.samp_id AND e.ev_id=ed.ev_id "
                            + "AND s.base_depth >= w.td-30 ");
                    setDBType(SBdb.DBType.ORACLE, true, true);
                    setDBType(SBdb.DBType.ACCESS, true, true);
                    setDBType(SBdb.DBType.MYSQL, false, false);
                    setDBType(SBdb.DBType.SQLITE, false, false);
                    setDBType(SBdb.DBType.MSSQLSERVER, false, false);
                    break;
                // The comparison uses stored units (td 2000 keeps top_depth of 1967 or more),
                // while TD and Depth are output divided by .3048 to give feet.
                case ITEM_EVENT_TD_F:
                    jTextAreaSql.setText("select w.well_name as Well_Name, w.td/.3048 AS TD, e.ev_type AS EventType, ed.name AS Event, s.top_depth/.3048 AS Depth "
                            + "FROM " + db.DBTableName("wells") + " w, " + db.DBTableName("events") + " e, " + db.DBTableName("eventdic") + " ed, " + db.DBTableName("well_ident") + " v, " + db.DBTableName("samples") + " s "
                            + "WHERE v.well_id=e.well_id AND v.well_code=w.well_code AND s.well_id=v.well_id AND e.samp_id=s.samp_id AND e.ev_id=ed.ev_id "
                            + "AND s.top_depth >= w.td-33 ");
                    setDBType(SBdb.DBType.ORACLE, true, true);
                    setDBType(SBdb.DBType.ACCESS, true, true);
                    setDBType(SBdb.DBType.MYSQL, false, false);
                    setDBType(SBdb.DBType.SQLITE, false, false);
                    setDBType(SBdb.DBType.MSSQLSERVER, false, false);
                    break;
                // A modal sub-dialog builds the SQL; the text area changes only if it closes with
                // OK, but the support colours are set either way.
                case ITEM_CHRONO:
                    DialogSQQueryLstrat dialog = new DialogSQQueryLstrat(this, true, db);
                    dialog.setLocationRelativeTo(this);
                    dialog.setVisible(true);
                    if (dialog.isOK()) {
                        jTextAreaSql.setText(dialog.sql);
                    }
                    setDBType(SBdb.DBType.ORACLE, true, true);
                    // Access is marked active but not compatible, so its label turns red.
                    setDBType(SBdb.DBType.ACCESS, true, false);
                    setDBType(SBdb.DBType.MYSQL, false, false);
                    setDBType(SBdb.DBType.SQLITE, false, false);
                    setDBType(SBdb.DBType.MSSQLSERVER, false, false);
                    break;
            }
        } catch (Exception ex) {
            // Any failure while building a query is shown with its stack trace instead of reaching
            // the event thread.
            StackError.showStackError(ex.getMessage(), ex);
        }
    }//GEN-LAST:event_jComboBoxQueryActionPerformed

    /**
     * resetDBType also checks typesSet; testing it here avoids the call on most keystrokes.
     */
    private void jTextAreaSqlKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextAreaSqlKeyTyped
        if (typesSet) {
            resetDBType();
        }
    }//GEN-LAST:event_jTextAreaSqlKeyTyped

    private void jTextFieldTimeoutActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jTextFieldTimeoutActionPerformed
    }//GEN-LAST:event_jTextFieldTimeoutActionPerformed

    /**
     * The user hears a beep whenever SB.intFieldVal returns true for the typed key.
     */
    private void jTextFieldTimeoutKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldTimeoutKeyTyped
        if (SB.intFieldVal(jTextFieldTimeout, 3, evt, false)) {
            getToolkit().beep();
        }

    }//GEN-LAST:event_jTextFieldTimeoutKeyTyped
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonClose;
    private javax.swing.JButton jButtonRun;
    private javax.swing.JComboBox<String> jComboBoxQuery;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    /**
     * Holds the database-type labels added in init, and nothing else is added to it in this
     * dialog.
     */
    private javax.swing.JPanel jPanelDBTypes;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Its full text is what Run splits and executes.
     */
    private javax.swing.JTextArea jTextAreaSql;
    private javax.swing.JTextField jTextFieldTablePrefix;
    private javax.swing.JTextField jTextFieldTimeout;
    // End of variables declaration//GEN-END:variables
}
