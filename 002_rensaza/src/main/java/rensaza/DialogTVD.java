/*
 * Lets the user edit a well's deviation survey as a two-column table of drilled depth and TVD,
 * shown in the dialog's units. The constructor reads the stored list, converts each depth from
 * metres, and fills a Double-typed model before the components are built on it. Add and Delete
 * change only that model. OK turns the rows back into metres and passes them, with the TVDSS
 * checkbox, to DialogEdits.storeAndCommit. Without write access to the well, OK is disabled and
 * its tooltip gives the reason.
 */
package rensaza;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import rensaza.uiutil.TableUtils;

import model2_1.SBdb;
import model2_1.TVDList;
import model2_1.TVDepth;
import model2_1.Well;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.DepthUnits;
import util.DepthUtils;
import util.SB;

/**
 * Dialog which edits the deviation survey of a well: pairs of drilled (measured) depth and true
 * vertical depth in the given units, and whether the TVDs are below sea level. OK replaces the
 * stored survey and commits.
 */
public class DialogTVD extends SBDialog {

    private final Well well;
    private final SBdb db;
    /**
     * Unit code used for both the load and store conversions, so a value that is not edited goes
     * out in the same unit it came in.
     */
    private final char units;
    /**
     * Holds values in display units, not metres; it must exist before initComponents, which builds
     * the JTable on it.
     */
    private final DefaultTableModel model;

    public DialogTVD(Frame parent, boolean modal, Well well, char units) throws SQLException {
        super(parent, modal);
        this.well = well;
        this.units = units;
        db = well.getDataModel();
        String abr = " (" + DepthUnits.getUnits(units).getAbr() + ")";
        // Each header is the column name followed by the unit abbreviation in brackets, and every
        // column reports Double, so the table edits numbers and the OK handler can cast cells
        // straight to Double.
        model = new DefaultTableModel(new Object[]{"MD" + abr, "TVD" + abr}, 0) {
            @Override
            public Class getColumnClass(int col) {
                return Double.class;
            }
        };
        // The same call is made again inside the store lambda, so OK replaces the points of the
        // list the well hands out at that moment.
        TVDList list = well.getTVDlist(false);
        for (TVDepth d : list.getList()) {
            model.addRow(new Object[]{DepthUtils.convFromM(d.getDDepth(), units), DepthUtils.convFromM(d.getTVDepth(), units)});
        }
        // The checkbox is only created here, so its stored TVDSS state can only be set after this
        // call.
        initComponents();
        jCheckBoxTVDSS.setSelected(list.isIsTVDSS());
        setTitle("Deviation Survey : " + well.getWellName());
        SB.setTableHeaderBold(jTableTVD);
        // Only OK is disabled; the table can still be edited and Cancel still closes.
        if (!well.canWrite(db, null)) {
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText(well.getDeniedReason(db, "well", false));
        }
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        jTableTVD = new JTable(model);
        jCheckBoxTVDSS = new JCheckBox("TVD below sea level (TVDSS)");
        jButtonAdd = new JButton("Add row");
        jButtonDelete = new JButton("Delete");
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jScrollPane1.setViewportView(jTableTVD);
        jButtonAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // A new row is two nulls, and the OK handler skips it if it stays blank.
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
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                    .add(jCheckBoxTVDSS))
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
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jCheckBoxTVDSS)
                .addContainerGap())
        );
        pack();
    }

    private void jButtonDeleteActionPerformed(ActionEvent evt) {
        // TableUtils finds the selected rows and deletes each one through the model's removeRow.
        TableUtils.removeSelectedRows(jTableTVD, model::removeRow);
    }

    /**
     * Stores the rows in metres; empty rows are left out. A row without a drilled depth, a
     * missing TVD or two points at one depth are refused with the dialog left open.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        // Ends any edit still in progress so that a value typed but not yet confirmed is read by
        // the loop below.
        TableUtils.stopEditing(jTableTVD);
        List<TVDepth> points = new ArrayList<>();
        for (int r = 0; r < model.getRowCount(); r++) {
            Double md = (Double) model.getValueAt(r, 0);
            Double tvd = (Double) model.getValueAt(r, 1);
            if (md == null && tvd == null) {
                continue;
            }
            // Only a missing MD stops the save. Rows are numbered from one in the message, so
            // model row 0 is reported as row 1. Returning here leaves the dialog open with nothing
            // stored.
            if (md == null) {
                JOptionPane.showMessageDialog(this, "Enter a measured depth in row " + (r + 1), getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            // A missing TVD is stored as null rather than refused; any value present is converted
            // to metres with the dialog's units.
            points.add(new TVDepth(DepthUtils.convToM(md, units), tvd == null ? null : DepthUtils.convToM(tvd, units)));
        }
        // setOK runs only when storeAndCommit reports success, so a failed store keeps the dialog
        // and its rows open for another try.
        if (DialogEdits.storeAndCommit(this, db, () -> well.getTVDlist(false).setList(points, jCheckBoxTVDSS.isSelected()))) {
            setOK();
        }
    }

    private JButton jButtonAdd;
    private JButton jButtonCancel;
    private JButton jButtonDelete;
    private JButton jButtonOK;
    private JCheckBox jCheckBoxTVDSS;
    private JScrollPane jScrollPane1;
    private JTable jTableTVD;
}
