/*
 * Shows one Curve of a well read-only. The constructor sets the header labels and loads the
 * depth/value trace that the table model reads. showDefinition then looks up the LogDef named by
 * the curve's abbreviation, describes it, and enables Definition... only when one exists. After
 * the modal DialogLogDef closes, showDefinition runs again so the label follows any edit. A
 * SQLException is shown through FrameRensaza.showStackError; if it comes from getTrace, the table
 * stays empty.
 */
package rensaza;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import model2_1.Curve;
import model2_1.LogDef;
import model2_1.Well;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.DepthUnits;
import util.SB;

/**
 * Dialog showing a wireline log curve of a well: its log definition, the file and column it was
 * read from, and its values by depth in the well's units. Definition... edits how curves of its
 * log definition are drawn (DialogLogDef, saved to the database).
 */
public class DialogCurve extends SBDialog {

    private final Curve curve;
    private final Well well;
    /**
     * Starts as an empty list so the model can count rows before getTrace succeeds, or if it
     * fails.
     */
    private List<Curve.CurveValue> trace = java.util.Collections.emptyList();

    /**
     * A two-column model over trace. AbstractTableModel's default isCellEditable returns false, so
     * every cell is read-only.
     */
    private final AbstractTableModel model = new AbstractTableModel() {
        @Override
        public int getRowCount() {
            return trace.size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int col) {
            // The depth header carries the well's unit abbreviation, and the value column is
            // headed by the curve's abbreviation.
            return col == 0 ? "Depth (" + DepthUnits.getUnits(well.getWellUnits()).getAbr() + ")" : curve.getAbr();
        }

        @Override
        public Object getValueAt(int row, int col) {
            Curve.CurveValue v = trace.get(row);
            // Each stored depth is converted to the well's units with two decimals at display
            // time; values are shown as returned.
            return col == 0 ? SB.getDepthString(v.getDepth(), well.getWellUnits(), 2, well.getType()) : v.getValue();
        }
    };

    public DialogCurve(Dialog parent, boolean modal, Curve curve, Well well) {
        super(parent, modal);
        this.curve = curve;
        this.well = well;
        initComponents();
        setTitle("Wireline Log : " + curve.toString(well.getWellUnits(), well.getType()));
        jLabelMnem.setText("Mnemonic: " + curve.getMnem());
        jLabelSource.setText("Source: " + curve.getFilename());
        // A null comment is shown as an empty text rather than as "null".
        jLabelComment.setText("Comment: " + (curve.getComments() == null ? "" : curve.getComments()));
        try {
            // If getTrace throws, the assignment never happens, so both trace and the definition
            // label stay unset.
            trace = curve.getTrace();
            showDefinition();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, well.getDataModel());
        }
        SB.setTableHeaderBold(jTableValues);
        getRootPane().setDefaultButton(jButtonClose);
    }

    /**
     * The definition is looked up again on each call instead of being cached, so a refresh after
     * DialogLogDef shows the saved state.
     */
    private void showDefinition() throws SQLException {
        LogDef def = well.getDataModel().getLogDef(curve.getAbr());
        jLabelLog.setText("Log: " + curve.getAbr() + (def == null ? " (no log definition)" : " - " + def.getTitle() + " (" + def.getUnits() + ")"));
        // Without a definition there is nothing to edit, so the button stays disabled.
        jButtonDefinition.setEnabled(def != null);
    }

    private void initComponents() {
        jLabelLog = new JLabel();
        jLabelMnem = new JLabel();
        jLabelSource = new JLabel();
        jLabelComment = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTableValues = new JTable(model);
        jButtonDefinition = new JButton("Definition...");
        jButtonClose = new JButton("Close");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jScrollPane1.setViewportView(jTableValues);
        jButtonDefinition.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDefinitionActionPerformed(evt);
            }
        });
        jButtonClose.addActionListener(new ActionListener() {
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
                    .add(jLabelLog)
                    .add(jLabelMnem)
                    .add(jLabelSource)
                    .add(jLabelComment)
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(jButtonDefinition)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonClose)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabelLog)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabelMnem)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabelSource)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabelComment)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButtonDefinition)
                    .add(jButtonClose))
                .addContainerGap())
        );
        pack();
    }

    /**
     * The dialog is modal, so setVisible blocks until it closes, and only then does the label
     * refresh.
     */
    private void jButtonDefinitionActionPerformed(ActionEvent evt) {
        try {
            DialogLogDef dialog = new DialogLogDef(JOptionPane.getFrameForComponent(this), true,
                    well.getDataModel().getLogDef(curve.getAbr()), well.getDataModel());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            showDefinition();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, well.getDataModel());
        }
    }

    private JButton jButtonClose;
    private JButton jButtonDefinition;
    private JLabel jLabelComment;
    private JLabel jLabelLog;
    private JLabel jLabelMnem;
    private JLabel jLabelSource;
    private JScrollPane jScrollPane1;
    private JTable jTableValues;
}
