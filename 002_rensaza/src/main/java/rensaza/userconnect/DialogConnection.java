/*
 * Builds a modal-capable Swing dialog that creates or edits one ConnectionParameters entry and
 * saves it into a caller-supplied list. The constructors store the list and the entry (null means
 * a new entry), build the widgets, then fill them from the entry and set which controls are
 * enabled. On OK the handler checks the form, copies each field into the entry (creating one if
 * needed), writes it to the backing store with put, swaps it into the shared list in place of any
 * same-named entry, and calls setOK. The radio buttons and driver combo keep the controls' enabled
 * state matched to the chosen connection type.
 */
package rensaza.userconnect;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.BackingStoreException;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import rensaza.FrameRensaza;
import rensaza.SBDialog;

/**
 * Connection parameters dialog for RensaZa.
 *
 */
public class DialogConnection extends SBDialog {

    /**
     * Caller's list, changed in place on a successful OK: the first entry whose name matches
     * ignoring case is removed and the edited entry is appended, so the caller sees the result
     * without a return value.
     */
    private final List<ConnectionParameters> sbConns;
    /**
     * Package-private so the caller can read it after the dialog closes; null in Add mode until OK
     * creates it, and it is the same object that gets put into sbConns.
     */
    ConnectionParameters parameters;

    /**
     * Creates new form DialogConnection
     *
     * @param parent frame
     * @param modal
     * @param sbConns
     * @param parms
     */
    public DialogConnection(Frame parent, boolean modal, List<ConnectionParameters> sbConns, ConnectionParameters parms) {
        // Both fields are assigned before initComponents and init run, because init reads
        // parameters to pick the title and fill the widgets.
        super(parent, modal);
        this.sbConns = sbConns;
        this.parameters = parms;
        initComponents();
        init();
    }

    /**
     * Same build order as the Frame constructor, for a dialog opened from another dialog.
     */
    public DialogConnection(JDialog parent, boolean modal, List<ConnectionParameters> sbConns, ConnectionParameters parms) {
        super(parent, modal);
        this.sbConns = sbConns;
        this.parameters = parms;
        initComponents();
        init();
    }

    private void init() {
        // A null entry gives the title suffix "Add"; otherwise the entry's current name is shown.
        setTitle("v2.1 StrataBugs Connection : " + (parameters == null ? "Add" : parameters.getName()));

        // make enter same as ok button
        getRootPane().setDefaultButton(jButtonOK);

        // With no entry every widget keeps its initial value: name "SBUGS2-1", port "0", no radio
        // button selected and the driver combo disabled.
        if (parameters != null) {
            // name
            jTextFieldName.setText(parameters.getName());
            // database string
            jTextAreaDSN.setText(parameters.getHostName());
            // sbodbcName
            jTextFieldSbchartODBC.setText(parameters.getSbchartODBC());
            // instance
            jTextFieldSchema.setText(parameters.getInstanceName());
            // master login
            if (parameters.isSingle) {
                // Login name and password are shown only for a single-login entry; otherwise both
                // boxes stay empty.
                jTextFieldLoginName.setText(parameters.getUID());
                jPasswordField.setText(parameters.getPWD());
            }
            // driver
            if (parameters.getDriverName().equalsIgnoreCase("odbc")) {
                jRadioButtonODBC.setSelected(true);
                // setSelected does not fire the action listener, so the handler is called directly
                // with a null event to apply the ODBC enabled state; the handler never reads the
                // event.
                jRadioButtonODBCActionPerformed(null);

            } else {
                jRadioButtonJDBC.setSelected(true);
                // Selecting the driver also runs the combo's action handler, which enables the
                // file, autoserver and integrated-security controls to suit that driver.
                jComboBoxJDBCdriver.setSelectedItem(parameters.getDriverName());
                // Applied after the driver is selected so the labels, DSN button and legacy-charts
                // field switch to JDBC mode.
                jRadioButtonJDBCActionPerformed(null);
                // For h2 the File button stays enabled so a database file can be chosen.
                if (parameters.getDriverName().equalsIgnoreCase("h2")) {
                    jButtonFile.setEnabled(true);
                }
            }
            // The check boxes and port are restored whatever the driver; the port is written as
            // decimal text, for example 9092 becomes "9092".
            jCheckBoxSQLintSec.setSelected(parameters.SQLServerIntegratedSecurity);
            jCheckBoxAutoServer.setSelected(parameters.autoServer);
            jTextFieldAutoServerPort.setText("" + parameters.autoServerPort);
            jCheckBoxBackup.setSelected(parameters.backupPrompt);
        }

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Every widget is created first; the layout code below only arranges these instances, and
        // the fields must exist before the listeners added here can reach them.
        buttonGroup1 = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jTextFieldLoginName = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        jPasswordField = new javax.swing.JPasswordField();
        jLabel2 = new javax.swing.JLabel();
        jTextFieldName = new javax.swing.JTextField();
        jButtonCancel = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jButtonHelp = new javax.swing.JButton();
        jLabel5 = new javax.swing.JLabel();
        jLabelDSN = new javax.swing.JLabel();
        jButtonFile = new javax.swing.JButton();
        jLabelSchema = new javax.swing.JLabel();
        jTextFieldSchema = new javax.swing.JTextField();
        jRadioButtonODBC = new javax.swing.JRadioButton();
        jRadioButtonJDBC = new javax.swing.JRadioButton();
        jComboBoxJDBCdriver = new javax.swing.JComboBox<String>();
        jButtonDSN = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jTextFieldSbchartODBC = new javax.swing.JTextField();
        jLabelSbchartODBC = new javax.swing.JLabel();
        jButtonDSN1 = new javax.swing.JButton();
        jCheckBoxSQLintSec = new javax.swing.JCheckBox();
        jCheckBoxAutoServer = new javax.swing.JCheckBox();
        jTextFieldAutoServerPort = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        jCheckBoxBackup = new javax.swing.JCheckBox();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextAreaDSN = new javax.swing.JTextArea();

        // Closing the window disposes the dialog without running the OK handler, so nothing is
        // saved.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        // Both titled panels use the same blue title colour, RGB 51, 102, 204.
        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Single Login Details", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(51, 102, 204)));

        jLabel1.setText("<html>If all users connect to the database using the same<br> credentials, you may enter them here:</html>");

        jLabel3.setText("Login Name:");

        jLabel4.setText("Password:");

        // Login panel layout: the explanatory label spans the width, with the two field labels
        // right-aligned in a column beside their input boxes.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel4)
                            .addComponent(jLabel3))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jPasswordField)
                            .addComponent(jTextFieldLoginName))))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(jTextFieldLoginName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(8, 8, 8)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel4)
                    .addComponent(jPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel2.setText("Connection name:");

        // Default name shown in Add mode; init overwrites it when an entry is edited.
        jTextFieldName.setText("SBUGS2-1");
        jTextFieldName.setToolTipText("Enter a recognisable name for the data source.");

        // Each button's listener only forwards to its named handler method below.
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel5.setText("Connection type:");

        jLabelDSN.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelDSN.setText("Data source/file name:");

        // The File button's tooltip names .mdb files, but the handler also offers .db files for
        // h2.
        jButtonFile.setText("File...");
        jButtonFile.setToolTipText("Select a .mdb file");
        jButtonFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonFileActionPerformed(evt);
            }
        });

        jLabelSchema.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelSchema.setText("Schema/prefix:");

        // Both radio buttons share buttonGroup1, so selecting one clears the other.
        buttonGroup1.add(jRadioButtonODBC);
        jRadioButtonODBC.setText("odbc");
        jRadioButtonODBC.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonODBCActionPerformed(evt);
            }
        });

        buttonGroup1.add(jRadioButtonJDBC);
        jRadioButtonJDBC.setText("jdbc:");
        jRadioButtonJDBC.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonJDBCActionPerformed(evt);
            }
        });

        // Driver names offered for JDBC; the last entry is a single space, which matches none of
        // the names the handlers test, so choosing it disables the file, autoserver, port and
        // integrated-security controls.
        jComboBoxJDBCdriver.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "h2", "sqlserver", "oracle", "oracle oci", "postgresql", "mysql", "sqlite", "ucanaccess", " " }));
        // Disabled until the JDBC radio button enables it.
        jComboBoxJDBCdriver.setEnabled(false);
        jComboBoxJDBCdriver.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxJDBCdriverActionPerformed(evt);
            }
        });

        jButtonDSN.setText("ODBC...");
        jButtonDSN.setToolTipText("Shortcut to your computer's ODBC Data Source Administrator");
        jButtonDSN.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDSNActionPerformed(evt);
            }
        });

        // Legacy charts panel holds its own ODBC name field and a second ODBC administrator
        // button.
        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Legacy charts connection", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(51, 102, 204)));

        jTextFieldSbchartODBC.setToolTipText("Enter a recognisable name for the data source.");

        jLabelSbchartODBC.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelSbchartODBC.setText("ODBC name:");

        jButtonDSN1.setText("ODBC...");
        jButtonDSN1.setToolTipText("Shortcut to your computer's ODBC Data Source Administrator");
        jButtonDSN1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDSN1ActionPerformed(evt);
            }
        });

        // The ODBC button is laid out as a separate trailing group, so it sits at the right edge
        // of the panel beside the name field.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelSbchartODBC)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jTextFieldSbchartODBC, GroupLayout.PREFERRED_SIZE, 223, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                    .addContainerGap(249, Short.MAX_VALUE)
                    .addComponent(jButtonDSN1, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap()))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldSbchartODBC, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelSbchartODBC))
                .addContainerGap())
            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addGap(9, 9, 9)
                    .addComponent(jButtonDSN1, GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE)
                    .addContainerGap()))
        );

        jCheckBoxSQLintSec.setText("Use Integrated Security (SQL Server only)");

        jCheckBoxAutoServer.setText("Autoserver mode (h2)");
        jCheckBoxAutoServer.setToolTipText("Use for shared h2 databases");

        // Initial port "0" matches the OK handler's fallback when the text cannot be parsed.
        jTextFieldAutoServerPort.setText("0");
        jTextFieldAutoServerPort.setToolTipText("Port number on which to start autoserver (leave 0 for default port). May need to be set for firewall.");
        // Every typed key is passed to the port filter before it reaches the field.
        jTextFieldAutoServerPort.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldAutoServerPortKeyTyped(evt);
            }
        });

        jLabel6.setText("Port:");

        jCheckBoxBackup.setText("Prompt for backup");

        // The data source area wraps long text over several lines; the OK handler strips line
        // breaks before saving.
        jTextAreaDSN.setColumns(20);
        jTextAreaDSN.setLineWrap(true);
        jTextAreaDSN.setRows(5);
        jScrollPane1.setViewportView(jTextAreaDSN);

        // Main layout: a single right-aligned column of label and field rows, with the two panels
        // spanning the full width below.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 35, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(jLabel2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextFieldName, GroupLayout.PREFERRED_SIZE, 190, GroupLayout.PREFERRED_SIZE))
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(jButtonOK)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonHelp)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonCancel))
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(jButtonDSN)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonFile))
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(jLabelSchema)
                                    .addComponent(jLabelDSN))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(jScrollPane1)
                                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addComponent(jLabel5)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jRadioButtonODBC)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jRadioButtonJDBC)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jComboBoxJDBCdriver, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)))
                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(jCheckBoxSQLintSec, GroupLayout.PREFERRED_SIZE, 267, GroupLayout.PREFERRED_SIZE)
                                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                .addComponent(jCheckBoxBackup, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                                    .addComponent(jCheckBoxAutoServer)
                                                    .addGap(18, 18, 18)
                                                    .addComponent(jLabel6)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(jTextFieldAutoServerPort, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)))))
                                    .addComponent(jTextFieldSchema, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE))))))
                .addContainerGap())
        );

        // OK, Help and Cancel are given one shared width so the button row lines up.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] {jButtonCancel, jButtonHelp, jButtonOK});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jTextFieldName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(7, 7, 7)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(jRadioButtonODBC)
                    .addComponent(jRadioButtonJDBC)
                    .addComponent(jComboBoxJDBCdriver, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelDSN)
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonDSN, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonFile))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelSchema)
                    .addComponent(jTextFieldSchema, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxSQLintSec)
                .addGap(6, 6, 6)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jTextFieldAutoServerPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel6))
                    .addComponent(jCheckBoxAutoServer))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxBackup)
                .addGap(18, 18, 18)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonHelp)
                    .addComponent(jButtonOK))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the dialog to the preferred sizes of its layout; it cannot be resized afterwards.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Checks the form, copies it into parameters, then saves. Each early return keeps the dialog
     * open with nothing written to the store or the list, but fields copied before that check are
     * already changed on parameters.
     */
    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed

        // Add mode: the new entry is created here, so parameters is non-null even if a later check
        // fails.
        if (parameters == null) {
            parameters = new ConnectionParameters();
        }

        // The previous name is kept in oldName before the new name overwrites it; a new or unnamed
        // entry leaves oldName unchanged.
        if (parameters.getName() != null && parameters.getName().length() > 0) {
            parameters.oldName = parameters.getName();
        }

        // The trimmed name is checked for "/" and "."; for example "prod.db" is rejected and focus
        // returns to the name field.
        String name = jTextFieldName.getText().trim();
        if ((name.contains("/") || name.contains("."))) {
            JOptionPane.showMessageDialog(this, "Connection name cannot contain the following characters:\n\\ .", getTitle(), JOptionPane.WARNING_MESSAGE);
            jTextFieldName.requestFocus();
            return;
        }
        // name
        parameters.setName(jTextFieldName.getText().trim());

        // Checked after setName, so a blank name has already been stored on the entry when this
        // warning is shown.
        if (parameters.getName().length() == 0) {
            JOptionPane.showMessageDialog(this, "Connection name is blank", getTitle(), JOptionPane.WARNING_MESSAGE);
            jTextFieldName.requestFocusInWindow();
            return;
        }

        // database string
        parameters.setHostName(jTextAreaDSN.getText().replaceAll("\n", "").replaceAll("\r", ""));

        // An empty data source, file or server string stops the save.
        if (parameters.getHostName().length() == 0) {
            JOptionPane.showMessageDialog(this, "Server/Data Source name is blank", getTitle(), JOptionPane.WARNING_MESSAGE);
            jTextAreaDSN.requestFocusInWindow();
            return;
        }

        // sbodbc name
        parameters.setSbchartODBC(jTextFieldSbchartODBC.getText());

        // instance name
        parameters.setInstanceName(jTextFieldSchema.getText());

        // driver name
        if (jRadioButtonODBC.isSelected()) {
            // ODBC leaves backupPrompt as it was, since the backup check box is read only in the
            // JDBC branch.
            parameters.setDriverName("odbc");
        } else {
            // For JDBC the combo's text is used as the driver name, so the single-space entry is
            // saved as " ".
            parameters.setDriverName(jComboBoxJDBCdriver.getSelectedItem().toString());
            // Every JDBC driver except h2 needs a database or schema name; an h2 entry may leave
            // it empty.
            if (parameters.getInstanceName().isEmpty() && !parameters.getDriverName().equalsIgnoreCase("h2")) {
                JOptionPane.showMessageDialog(this, "No database name specifed", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            // Only h2 keeps the backup check box value; every other JDBC driver stores false.
            if (parameters.getDriverName().equalsIgnoreCase("h2")) {
                parameters.backupPrompt = jCheckBoxBackup.isSelected();
            } else {
                // backup prompt only applies to h2 connections
                parameters.backupPrompt = false;
            }
        }

        // master login
        parameters.setUID(jTextFieldLoginName.getText());

        // The password is rebuilt into a String one char at a time from the field's char array.
        char[] passwordChars = jPasswordField.getPassword();
        String pwd = "";
        for (int i = 0; i < passwordChars.length; i++) {
            pwd += passwordChars[i];
        }
        parameters.setPwd(pwd);

        // The entry counts as a single login when either the login name or the password is
        // non-empty; for example a name with a blank password still counts.
        parameters.isSingle = !jTextFieldLoginName.getText().isEmpty() || jPasswordField.getPassword().length != 0;

        // Stored whatever driver is chosen, even though the check box is enabled only for
        // sqlserver.
        parameters.SQLServerIntegratedSecurity = jCheckBoxSQLintSec.isSelected();

        // autoserver
        parameters.autoServer = jCheckBoxAutoServer.isSelected();
        // A blank or non-numeric port, such as "" or "abc", is saved as 0.
        try {
            parameters.autoServerPort = Integer.parseInt(jTextFieldAutoServerPort.getText());
        } catch (NumberFormatException e) {
            parameters.autoServerPort = 0;
        }

        // The store is written before the list is changed, so a BackingStoreException leaves
        // sbConns untouched and the dialog open after the error is shown.
        try {
            // write backing store
            parameters.put(parameters.isSingle);

            // remove existing entry
            for (Iterator<ConnectionParameters> it = sbConns.iterator(); it.hasNext();) {
                ConnectionParameters p = it.next();
                if (p.getName().equalsIgnoreCase(parameters.getName())) {
                    it.remove();
                    break;
                }
            }
            // add modified
            sbConns.add(parameters);

            // Reached only after both the store write and the list update have finished.
            setOK();

        } catch (BackingStoreException ex) {
            util.exception.StackError.showStackError(ex.getMessage(), ex);
        }
    }//GEN-LAST:event_jButtonOKActionPerformed

    /**
     * Cancel disposes the dialog without reading the form; parameters and sbConns keep whatever
     * values they held.
     */
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        // Opens the login help page through the main frame's static helper.
        FrameRensaza.openHelp("howtologin.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    /**
     * Chooses a starting file and filter from the current connection type and puts the chosen path
     * into the data source area.
     */
    private void jButtonFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonFileActionPerformed

        // JDBC with h2 filters for .db files, ODBC filters for .mdb files, and any other JDBC
        // driver leaves the filter null.
        util.SbugsFileFilter filter = null;
        if (jRadioButtonJDBC.isSelected()) {
            String type = jComboBoxJDBCdriver.getSelectedItem().toString();
            if (type != null && type.equalsIgnoreCase("h2")) {
                filter = new util.SbugsFileFilter("db", "H2 databases (*.db)");
            }
        } else {
            filter = new util.SbugsFileFilter("mdb", "Access Files (*.mdb)");
        }
        JFileChooser jFileChooser = new JFileChooser();
        // Starts at the path already typed if that file exists; an empty or missing path falls
        // back to the working directory from user.dir.
        if (jTextAreaDSN.getText().length() > 0) {
            File file = new File(jTextAreaDSN.getText());
            if (file.exists()) {
                jFileChooser.setSelectedFile(file);
            } else {
                jFileChooser.setSelectedFile(new File(System.getProperty("user.dir")));
            }
        } else {
            jFileChooser.setSelectedFile(new File(System.getProperty("user.dir")));
        }

        jFileChooser.setFileFilter(filter);

        // The selected file is read only when the chooser was approved, so Cancel leaves the field
        // as it was.
        if (jFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION && jFileChooser.getSelectedFile() != null) {
            File file = jFileChooser.getSelectedFile();
            String filePath = file.getPath();
            // Both suffixes are six characters long, so "/data/strat.mv.db" or "/data/strat.h2.db"
            // becomes "/data/strat".
            if (filePath.endsWith(".mv.db") || filePath.endsWith(".h2.db")) {
                filePath = filePath.substring(0, filePath.length() - 6);
            }
            jTextAreaDSN.setText(filePath);
        }
    }//GEN-LAST:event_jButtonFileActionPerformed

    /**
     * Opens the Windows ODBC Data Source Administrator through cmd.exe; only a failure to start
     * the process is reported, not the tool's own result.
     */
    private void jButtonDSNActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDSNActionPerformed
        try {
            String[] cmd = {"cmd.exe", "/c", "odbcad32.exe"};
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ex) {
            // On failure the user sees the error message and then a second message with a manual
            // route to the administrator.
            javax.swing.JOptionPane.showMessageDialog(this, "Error: " + ex.getMessage(), "Error trying to invoke runtime :", javax.swing.JOptionPane.ERROR_MESSAGE);
            javax.swing.JOptionPane.showMessageDialog(this, "Cannot run this from here. Use Windows control panel | Administrative Tools | Data Sources...");
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jButtonDSNActionPerformed

    /**
     * ODBC mode: the driver combo is disabled, the labels read as data source and prefix, both
     * file and DSN buttons are enabled, and the legacy charts field is greyed out.
     */
    private void jRadioButtonODBCActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonODBCActionPerformed
        jComboBoxJDBCdriver.setEnabled(false);
        jLabelDSN.setText("Data Source/file name:");
        jLabelSchema.setText("Schema/prefix:");
        jButtonFile.setEnabled(true);
        jButtonDSN.setEnabled(true);
        // legacy charts
        jTextFieldSbchartODBC.setEnabled(false);
        jLabelSbchartODBC.setEnabled(false);
    }//GEN-LAST:event_jRadioButtonODBCActionPerformed

    /**
     * JDBC mode: the labels change to server string and database.schema, the combo is enabled, and
     * the DSN button is disabled because ODBC data sources do not apply.
     */
    private void jRadioButtonJDBCActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonJDBCActionPerformed
        jComboBoxJDBCdriver.setEnabled(true);
        jLabelDSN.setText("Server string:");
        jLabelSchema.setText("Database.schema name:");
        // Enabled whatever the driver; picking a driver in the combo then sets it again to true
        // only for h2.
        jButtonFile.setEnabled(true);
        jButtonDSN.setEnabled(false);
        // legacy charts
        jTextFieldSbchartODBC.setEnabled(true);
        jLabelSbchartODBC.setEnabled(true);
    }//GEN-LAST:event_jRadioButtonJDBCActionPerformed

    /**
     * Runs when a driver is selected, either by the user or from init, and sets which
     * driver-specific controls can be used.
     */
    private void jComboBoxJDBCdriverActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxJDBCdriverActionPerformed
        String type = jComboBoxJDBCdriver.getSelectedItem().toString();
        if (type != null) {
            // h2 enables file choosing, autoserver mode and the port; sqlserver enables integrated
            // security; every other entry disables all four.
            jButtonFile.setEnabled(type.equalsIgnoreCase("h2"));
            jCheckBoxAutoServer.setEnabled(type.equalsIgnoreCase("h2"));
            jTextFieldAutoServerPort.setEnabled(type.equalsIgnoreCase("h2"));
            jCheckBoxSQLintSec.setEnabled(type.equalsIgnoreCase("sqlserver"));
        } else {
            // Here only the File button is disabled; the autoserver, port and integrated-security
            // controls keep their previous state.
            jButtonFile.setEnabled(false);
        }
    }//GEN-LAST:event_jComboBoxJDBCdriverActionPerformed

    /**
     * Same launcher as the DSN button, reached from the legacy charts panel.
     */
    private void jButtonDSN1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDSN1ActionPerformed
        try {
            String[] cmd = {"cmd.exe", "/c", "odbcad32.exe"};
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ex) {
            javax.swing.JOptionPane.showMessageDialog(this, "Error: " + ex.getMessage(), "Error trying to invoke runtime :", javax.swing.JOptionPane.ERROR_MESSAGE);
            javax.swing.JOptionPane.showMessageDialog(this, "Cannot run this from here. Use Windows control panel | Administrative Tools | Data Sources...");
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jButtonDSN1ActionPerformed

    /**
     * Each key typed into the port field goes through util.SB.intFieldVal, called with the field,
     * 5, the key event and false.
     */
    private void jTextFieldAutoServerPortKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldAutoServerPortKeyTyped
        // A true result from the helper makes the toolkit beep; this handler takes no other action
        // on the key.
        if (util.SB.intFieldVal(jTextFieldAutoServerPort, 5, evt, false)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldAutoServerPortKeyTyped
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonDSN;
    /**
     * ODBC button inside the legacy charts panel.
     */
    private javax.swing.JButton jButtonDSN1;
    /**
     * Enabled by the radio and combo handlers; used to pick a .mdb or h2 database file.
     */
    private javax.swing.JButton jButtonFile;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JCheckBox jCheckBoxAutoServer;
    private javax.swing.JCheckBox jCheckBoxBackup;
    private javax.swing.JCheckBox jCheckBoxSQLintSec;
    /**
     * Driver names for JDBC mode; the selected text is saved as the driver name.
     */
    private javax.swing.JComboBox<String> jComboBoxJDBCdriver;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabelDSN;
    private javax.swing.JLabel jLabelSbchartODBC;
    private javax.swing.JLabel jLabelSchema;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPasswordField jPasswordField;
    private javax.swing.JRadioButton jRadioButtonJDBC;
    private javax.swing.JRadioButton jRadioButtonODBC;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Holds the ODBC data source, file path or JDBC server string; line breaks are removed on
     * save.
     */
    private javax.swing.JTextArea jTextAreaDSN;
    /**
     * Autoserver port as text; parsed on OK, with 0 used when it cannot be parsed.
     */
    private javax.swing.JTextField jTextFieldAutoServerPort;
    private javax.swing.JTextField jTextFieldLoginName;
    private javax.swing.JTextField jTextFieldName;
    private javax.swing.JTextField jTextFieldSbchartODBC;
    private javax.swing.JTextField jTextFieldSchema;
    // End of variables declaration//GEN-END:variables
}
