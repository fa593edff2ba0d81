/*
 * Edits a well's core shifts in a table backed by TableModelCoreShift, which is loaded from the
 * well in the chosen units before the controls are built. Add parses the depth and shift fields
 * and inserts a new point, Delete removes the selected rows, and both redraw the table with
 * fireTableDataChanged. OK ends any cell edit and hands model.coreshift.store to
 * DialogEdits.storeAndCommit. The dialog closes as OK only when that returns true. Without write
 * permission on the well, OK is disabled and its tooltip gives the reason.
 */
package rensaza;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import rensaza.uiutil.TableUtils;

import model2_1.SBdb;
import model2_1.Well;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.DepthUnits;
import util.DepthUtils;
import util.SB;

/**
 * Dialog which edits the core shifts of a well: the depth corrections at depths, shown in the
 * given units. Depths and shifts are edited in the table; a point is added from the depth and
 * shift typed below it. The changes are made to a copy and stored, replacing the well's shifts,
 * on OK.
 */
public class DialogCoreShifts extends SBDialog {

    /**
     * Its coreshift list holds the points being edited; the well's stored shifts change only when
     * that list is stored on OK.
     */
    private final TableModelCoreShift model = new TableModelCoreShift();
    private final Well well;
    private final SBdb db;

    public DialogCoreShifts(Dialog parent, boolean modal, Well well, char units) throws SQLException {
        super(parent, modal);
        this.well = well;
        // The well's data model is the database used for the permission check and the store.
        db = well.getDataModel();
        // Loaded before initComponents, so the table is built on a filled model.
        model.load(well, units);
        initComponents();
        setTitle("Core Shifts : " + well.getWellName());
        // The label beside the input fields shows the abbreviation of the chosen units.
        jLabelUnits.setText(DepthUnits.getUnits(units).getAbr());
        SB.setTableHeaderBold(jTableShifts);
        // Header titles and widths come from the model's static arrays, one entry per column.
        for (int i = 0; i < model.getColumnCount(); i++) {
            jTableShifts.getColumnModel().getColumn(i).setHeaderValue(TableModelCoreShift.titles[i]);
            jTableShifts.getColumnModel().getColumn(i).setPreferredWidth(TableModelCoreShift.widths[i]);
        }
        // Cancel and editing stay available; only storing is blocked.
        if (!well.canWrite(db, null)) {
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText(well.getDeniedReason(db, "well", false));
        }
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        // Cells edited here change the model's copy directly.
        jTableShifts = new JTable(model);
        jLabelDepth = new JLabel("Depth:");
        jTextFieldDepth = new JTextField(8);
        jLabelShift = new JLabel("Shift:");
        jTextFieldShift = new JTextField(8);
        jLabelUnits = new JLabel();
        jButtonAdd = new JButton("Add");
        jButtonDelete = new JButton("Delete");
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jScrollPane1.setViewportView(jTableShifts);
        jButtonAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAddActionPerformed(evt);
            }
        });
        jButtonDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });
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

        // Uses the swing-layout GroupLayout, whose add and addPreferredGap take constants such as
        // GroupLayout.LEADING and LayoutStyle.RELATED.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jLabelDepth)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jTextFieldDepth, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(jLabelShift)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jTextFieldShift, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabelUnits)))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(jButtonAdd, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonDelete, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonOK, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonCancel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Add is placed in the button column but on the row of the input fields, while Delete, OK
        // and Cancel sit beside the table.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jButtonDelete)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonOK)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonCancel)))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelDepth)
                    .add(jTextFieldDepth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabelShift)
                    .add(jTextFieldShift, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabelUnits)
                    .add(jButtonAdd))
                .addContainerGap())
        );
        pack();
    }

    private void jButtonAddActionPerformed(ActionEvent evt) {
        try {
            // The depth goes through DialogEdits.depthInMetres with the dialog's units and the
            // well, and the shift is parsed and converted with DepthUtils.convToM.
            // Float.parseFloat throws NumberFormatException on an empty or non-numeric shift,
            // which is caught below.
            double depth = DialogEdits.depthInMetres(jTextFieldDepth, model.units, well);
            float shift = DepthUtils.convToM(Float.parseFloat(jTextFieldShift.getText().trim()), model.units);
            // The number is given again when the shifts are stored.
            model.coreshift.add(0, depth, shift);
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, "Enter a depth and a shift", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Reached only when the point was added, so a bad entry stays in the fields to be
        // corrected.
        model.fireTableDataChanged();
        jTextFieldDepth.setText("");
        jTextFieldShift.setText("");
    }

    private void jButtonDeleteActionPerformed(ActionEvent evt) {
        // Each selected row is passed to coreshift.remove, and the table is redrawn afterwards.
        TableUtils.removeSelectedRows(jTableShifts, model.coreshift::remove);
        model.fireTableDataChanged();
    }

    private void jButtonOKActionPerformed(ActionEvent evt) {
        // Without this, a value still being typed in a cell stays in the cell editor and is not
        // stored.
        TableUtils.stopEditing(jTableShifts);
        // On false the dialog stays open with the edits kept, so the user can retry or cancel.
        if (DialogEdits.storeAndCommit(this, db, () -> model.coreshift.store(well))) {
            setOK();
        }
    }

    private JButton jButtonAdd;
    private JButton jButtonCancel;
    private JButton jButtonDelete;
    private JButton jButtonOK;
    private JLabel jLabelDepth;
    private JLabel jLabelShift;
    private JLabel jLabelUnits;
    private JScrollPane jScrollPane1;
    private JTable jTableShifts;
    private JTextField jTextFieldDepth;
    private JTextField jTextFieldShift;
}
