/*
 * Lets the user edit a well's time-depth list: each row holds a depth, shown in the dialog's
 * units, and a two-way time in milliseconds. The constructor fills a Double-typed model from the
 * stored list, converting only the depths from metres. Add and Delete change the model. OK checks
 * every non-empty row, converts the depths back and replaces the stored list through
 * DialogEdits.storeAndCommit. Without write access to the well, OK is disabled and shows the
 * reason as its tooltip.
 */
package rensaza;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import rensaza.uiutil.TableUtils;

import model2_1.SBdb;
import model2_1.TWTDepth;
import model2_1.Well;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.DepthUnits;
import util.DepthUtils;
import util.SB;

/**
 * Dialog which edits the time-depth list of a well: pairs of drilled depth in the given units and
 * two-way time in milliseconds. OK replaces the stored list and commits.
 */
public class DialogTWT extends SBDialog {

    private final Well well;
    private final SBdb db;
    /**
     * Unit code for the depth column only; the times are never converted.
     */
    private final char units;
    /**
     * Depths are held in display units and times in ms as stored; the model is built before
     * initComponents so the table can use it.
     */
    private final DefaultTableModel model;

    public DialogTWT(Frame parent, boolean modal, Well well, char units) throws SQLException {
        super(parent, modal);
        this.well = well;
        this.units = units;
        db = well.getDataModel();
        String abr = " (" + DepthUnits.getUnits(units).getAbr() + ")";
        // Both columns report Double, which gives numeric editing and lets the OK handler cast
        // each cell straight to Double.
        model = new DefaultTableModel(new Object[]{"Depth" + abr, "TWT (ms)"}, 0) {
            @Override
            public Class getColumnClass(int col) {
                return Double.class;
            }
        };
        // Only the depth goes through convFromM; the TWT is copied into the row unchanged.
        for (TWTDepth d : well.getTWTlist().getList()) {
            model.addRow(new Object[]{DepthUtils.convFromM(d.getDepth(), units), d.getTWT()});
        }
        initComponents();
        setTitle("Two Way Times : " + well.getWellName());
        SB.setTableHeaderBold(jTableTWT);
        // With no write access the rows can still be edited, but OK cannot store them.
        if (!well.canWrite(db, null)) {
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText(well.getDeniedReason(db, "well", false));
        }
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        jTableTWT = new JTable(model);
        jButtonAdd = new JButton("Add row");
        jButtonDelete = new JButton("Delete");
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jScrollPane1.setViewportView(jTableTWT);
        jButtonAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The blank row holds two nulls and is skipped at OK unless something is entered
                // in it.
                model.addRow(new Object[2]);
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

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(jButtonAdd, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonDelete, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonOK, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonCancel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jButtonAdd)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonDelete)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonOK)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonCancel)))
                .addContainerGap())
        );
        pack();
    }

    private void jButtonDeleteActionPerformed(ActionEvent evt) {
        // Each row selected in the table is removed from the model through removeRow.
        TableUtils.removeSelectedRows(jTableTWT, model::removeRow);
    }

    /**
     * Stores the rows, depths in metres; empty rows are left out. A row without both values or two
     * times at one depth are refused with the dialog left open.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        // Ends an open cell edit so its value is in the model before the rows are read.
        TableUtils.stopEditing(jTableTWT);
        List<TWTDepth> points = new ArrayList<>();
        for (int r = 0; r < model.getRowCount(); r++) {
            Double depth = (Double) model.getValueAt(r, 0);
            Double twt = (Double) model.getValueAt(r, 1);
            if (depth == null && twt == null) {
                continue;
            }
            // Unlike the deviation survey, both values are required here. One empty cell stops the
            // save with a warning that numbers rows from one. The dialog stays open and nothing is
            // stored.
            if (depth == null || twt == null) {
                JOptionPane.showMessageDialog(this, "Enter a depth and a time in row " + (r + 1), getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            // Depth is converted to metres and the time is passed on unchanged.
            points.add(new TWTDepth(DepthUtils.convToM(depth, units), twt));
        }
        // The lambda replaces the well's list with the collected points; setOK runs only when the
        // store and commit succeed.
        if (DialogEdits.storeAndCommit(this, db, () -> well.getTWTlist().setList(points))) {
            setOK();
        }
    }

    private JButton jButtonAdd;
    private JButton jButtonCancel;
    private JButton jButtonDelete;
    private JButton jButtonOK;
    private JScrollPane jScrollPane1;
    private JTable jTableTWT;
}
