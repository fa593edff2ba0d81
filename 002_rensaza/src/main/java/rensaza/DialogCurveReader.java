/*
 * Chooses which non-depth columns of a LogFile to read as curves of a well, along with the units
 * and an optional depth range. Three arrays sized to the file's column count hold the per-column
 * choices, with index 0 (the depth) unused, and table row r maps to index r + 1. The constructor
 * preselects every column whose mnemonic has a LogDef. The table model reads and writes the arrays
 * directly. OK validates the choices, sets units and depthFilter, and calls setOK, after which the
 * caller reads these package-private fields.
 */
package rensaza;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

import model2_1.LogDef;
import model2_1.LogFile;
import model2_1.Well;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.DepthUtils;
import util.DoubleRange;
import util.SB;

/**
 * Dialog choosing which columns of a wireline log file are read as curves of a well, the log
 * definition each is drawn with (at first the one whose abbreviation is the column's mnemonic,
 * and then the column is chosen),
 * a comment, the depth units of the file and an optional depth range. The arrays are indexed by
 * file column (column 0 is the depth) and read by the caller after OK.
 */
public class DialogCurveReader extends SBDialog {

    /**
     * The LogDef for each file column; it is null wherever no definition matched and none has been
     * picked.
     */
    LogDef[] logDef;
    /**
     * True where a column is to be read. It starts true only where a definition was found.
     */
    boolean[] getCurve;
    /**
     * The comment for each data column; it starts as an empty string for every index from 1.
     */
    String[] comment;
    /**
     * Starts as the well's units. OK overwrites it with 'F' or 'M' from the radio buttons.
     */
    char units;
    /** In metres; null reads all depths. */
    DoubleRange depthFilter = null;

    private final Well well;
    private final LogFile logFile;

    private final AbstractTableModel model = new AbstractTableModel() {
        private final String[] titles = {"Read", "Mnemonic", "Log definition", "Comment"};

        @Override
        public int getRowCount() {
            // There is one row fewer than there are file columns, because column 0 is not listed.
            // A file holding only a depth column gives an empty table.
            return logDef.length - 1;
        }

        @Override
        public int getColumnCount() {
            return titles.length;
        }

        @Override
        public String getColumnName(int col) {
            return titles[col];
        }

        @Override
        public Class getColumnClass(int col) {
            // Declaring Boolean makes JTable draw column 0 as check boxes. The LogDef column uses
            // the combo box editor set in the constructor.
            return col == 0 ? Boolean.class : col == 2 ? LogDef.class : String.class;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // The mnemonic comes from the file and cannot be edited; every other column can.
            return col != 1;
        }

        @Override
        public Object getValueAt(int row, int col) {
            int i = row + 1;
            switch (col) {
                case 0:
                    return getCurve[i];
                case 1:
                    return logFile.getColumns().get(i);
                case 2:
                    return logDef[i];
                default:
                    return comment[i];
            }
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            int i = row + 1;
            switch (col) {
                case 0:
                    // The mnemonic column never reaches this method, because isCellEditable
                    // rejects it.
                    getCurve[i] = (Boolean) value;
                    break;
                case 2:
                    logDef[i] = (LogDef) value;
                    break;
                case 3:
                    comment[i] = (String) value;
                    break;
            }
        }
    };

    public DialogCurveReader(Dialog parent, boolean modal, Well well, LogFile logFile) throws SQLException {
        super(parent, modal);
        this.well = well;
        this.logFile = logFile;
        // n counts the depth column as well, so for example four file columns give arrays of
        // length 4 and three table rows.
        int n = logFile.getColumns().size();
        logDef = new LogDef[n];
        getCurve = new boolean[n];
        comment = new String[n];
        // Starts at 1 to skip the depth column. Example: for columns DEPT, GR and XYZ where only
        // GR has a definition, getCurve ends as {false, true, false} and logDef[2] stays null.
        for (int i = 1; i < n; i++) {
            logDef[i] = well.getDataModel().getLogDef(logFile.getColumns().get(i));
            getCurve[i] = logDef[i] != null;
            comment[i] = "";
        }
        units = well.getWellUnits();
        initComponents();
        setTitle("Read Wireline Logs : " + well.getWellName());
        jLabelFile.setText("File: " + logFile.getPath());
        (units == 'F' ? jRadioButtonFeet : jRadioButtonMetres).setSelected(true);
        SB.setTableHeaderBold(jTableColumns);
        // Every row shares one combo box listing all the database's log definitions, so any
        // definition can replace the preselected one.
        jTableColumns.getColumnModel().getColumn(2).setCellEditor(
                new DefaultCellEditor(new JComboBox(well.getDataModel().getLogDefs().toArray())));
        if (well.getDataModel().getLogDefs().isEmpty()) {
            jLabelFile.setText(jLabelFile.getText() + " (the database has no log definitions)");
        }
    }

    private void initComponents() {
        jLabelFile = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTableColumns = new JTable(model);
        buttonGroupUnits = new ButtonGroup();
        jRadioButtonMetres = new JRadioButton("Metres");
        jRadioButtonFeet = new JRadioButton("Feet");
        jLabelRange = new JLabel("Depth range (optional):");
        jTextFieldFrom = new JTextField(8);
        jLabelTo = new JLabel("to");
        jTextFieldTo = new JTextField(8);
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jScrollPane1.setViewportView(jTableColumns);
        buttonGroupUnits.add(jRadioButtonMetres);
        buttonGroupUnits.add(jRadioButtonFeet);
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabelFile)
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jRadioButtonMetres)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jRadioButtonFeet)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(jLabelRange)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jTextFieldFrom, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabelTo)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jTextFieldTo, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(jButtonOK)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonCancel)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabelFile)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jRadioButtonMetres)
                    .add(jRadioButtonFeet)
                    .add(jLabelRange)
                    .add(jTextFieldFrom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabelTo)
                    .add(jTextFieldTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButtonOK)
                    .add(jButtonCancel))
                .addContainerGap())
        );
        pack();
    }

    /**
     * Needs at least one column chosen, a log definition for each chosen column, and a depth
     * range given by both ends or neither; otherwise the dialog stays open.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        // Commits a cell edit still in progress, so a just-picked definition or tick reaches the
        // arrays before they are checked.
        if (jTableColumns.isEditing()) {
            jTableColumns.getCellEditor().stopCellEditing();
        }
        boolean any = false;
        // The first chosen column without a definition stops the check and is named in the
        // warning. any records whether at least one column is chosen.
        for (int i = 1; i < logDef.length; i++) {
            if (getCurve[i] && logDef[i] == null) {
                JOptionPane.showMessageDialog(this, "Select a log definition for " + logFile.getColumns().get(i),
                        getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            any |= getCurve[i];
        }
        if (!any) {
            JOptionPane.showMessageDialog(this, "Select the curves to read", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // units is set before the range is parsed, because convToM needs it.
        units = jRadioButtonFeet.isSelected() ? 'F' : 'M';
        String from = jTextFieldFrom.getText().trim(), to = jTextFieldTo.getText().trim();
        // With both fields blank, no range is built. If only one is filled, parseDouble("") throws
        // NumberFormatException, which shows the "both or neither" warning.
        if (!from.isEmpty() || !to.isEmpty()) {
            try {
                // Both ends are converted to metres with the chosen units and the well type, and
                // are passed in the order they were typed.
                depthFilter = new DoubleRange(DepthUtils.convToM(Double.parseDouble(from), units, well.getType()),
                        DepthUtils.convToM(Double.parseDouble(to), units, well.getType()));
            } catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(this, "Enter both depths of the range, or neither", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        setOK();
    }

    private ButtonGroup buttonGroupUnits;
    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JLabel jLabelFile;
    private JLabel jLabelRange;
    private JLabel jLabelTo;
    private JRadioButton jRadioButtonFeet;
    private JRadioButton jRadioButtonMetres;
    private JScrollPane jScrollPane1;
    private JTable jTableColumns;
    private JTextField jTextFieldFrom;
    private JTextField jTextFieldTo;
}
