/*
 * Adds or edits one cored interval of a well. The constructor fills the fields from the given
 * interval, formatted from metres into the display units, and disables OK when the well cannot be
 * written. jButtonOKActionPerformed turns both depths back into metres and checks them against
 * each other and against every other interval in the well's Cores. It then removes the original
 * interval if there is one, adds a freshly built interval and commits. Finally it notifies the
 * Cores and the Well observers; database or model errors are rolled back.
 */
package rensaza;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import model2_1.CoredInterval;
import model2_1.Cores;
import model2_1.SBdb;
import model2_1.Well;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.DepthUnits;
import util.SB;
import util.SBException;
import util.SBPermissionException;

/**
 * Dialog that adds a cored interval to a well when no interval is given, or edits the given one.
 * Depths are typed in the given units and stored in metres. On OK the interval is written (an
 * edit replaces the original) and committed.
 */
public class DialogCoredInterval extends SBDialog {

    /**
     * Supplies the data model, the Cores list, the write-permission check and the well type passed
     * to every depth conversion.
     */
    private final Well well;
    private final SBdb db;
    private final Cores cores;
    /** Null in add mode. */
    private final CoredInterval original;
    /**
     * Unit code used both to label the fields (via DepthUnits) and to format and parse the depths,
     * so displayed and typed values share one scale.
     */
    private final char units;

    /**
     * Passing null as core selects add mode and leaves the fields empty. initComponents must run
     * before the labels and fields are filled, since it creates them.
     */
    public DialogCoredInterval(Dialog parent, boolean modal, Well well, CoredInterval core, char units)
            throws SQLException, SBException {
        super(parent, modal);
        this.well = well;
        this.original = core;
        this.units = units;
        db = well.getDataModel();
        cores = well.getCores();
        initComponents();
        jLabelUnits1.setText(DepthUnits.getUnits(units).getAbr());
        jLabelUnits2.setText(DepthUnits.getUnits(units).getAbr());
        if (core == null) {
            setTitle("Cored Interval : Add");
        } else {
            setTitle("Cored Interval : Edit");
            // Depths are shown with two decimals, and the well type goes along with the unit
            // conversion.
            jTextFieldTop.setText(SB.getDepthString(core.getTopDepth(), units, 2, well.getType()));
            jTextFieldBase.setText(SB.getDepthString(core.getBaseDepth(), units, 2, well.getType()));
            jTextFieldNumber.setText(core.getCorenum());
            jCheckBoxRecovered.setSelected(core.getRecovered());
        }
        // Without write access OK is disabled and its tooltip gives the reason.
        if (!well.canWrite(db, null)) {
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText(well.getDeniedReason(db, "well", false));
            // Enter then triggers Cancel instead of a disabled OK.
            getRootPane().setDefaultButton(jButtonCancel);
        } else {
            getRootPane().setDefaultButton(jButtonOK);
        }
    }

    private void initComponents() {
        jLabelTop = new JLabel("Top depth:");
        jLabelBase = new JLabel("Base depth:");
        jLabelNumber = new JLabel("Core number:");
        jTextFieldTop = new JTextField();
        jTextFieldBase = new JTextField();
        jTextFieldNumber = new JTextField();
        jLabelUnits1 = new JLabel();
        jLabelUnits2 = new JLabel();
        // The Recovered box starts ticked, so an added interval counts as recovered unless it is
        // cleared.
        jCheckBoxRecovered = new JCheckBox("Recovered", true);
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        jLabelTop.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelBase.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelNumber.setHorizontalAlignment(SwingConstants.TRAILING);
        // A single key filter serves both depth fields. When SB.floatFieldVal returns true for a
        // typed key, the dialog beeps.
        KeyAdapter depthKeys = new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                if (SB.floatFieldVal((JTextField) evt.getSource(), 10, evt, true)) {
                    getToolkit().beep();
                }
            }
        };
        jTextFieldTop.addKeyListener(depthKeys);
        jTextFieldBase.addKeyListener(depthKeys);
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });
        // Cancel disposes without calling setOK.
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
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabelTop)
                    .add(jLabelBase)
                    .add(jLabelNumber))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(jTextFieldTop, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
                            .add(jTextFieldBase)
                            .add(jTextFieldNumber))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabelUnits1)
                            .add(jLabelUnits2)))
                    .add(jCheckBoxRecovered)
                    .add(layout.createSequentialGroup()
                        .add(jButtonOK)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonCancel)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelTop)
                    .add(jTextFieldTop, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabelUnits1))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelBase)
                    .add(jTextFieldBase, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabelUnits2))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelNumber)
                    .add(jTextFieldNumber, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jCheckBoxRecovered)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButtonOK)
                    .add(jButtonCancel))
                .addContainerGap())
        );
        // Since the dialog is not resizable, the packed preferred size is its final size.
        pack();
    }

    /**
     * Validates both depths, top not below base and no overlap with the well's other cored
     * intervals, each failure leaving the dialog open; then stores the interval. An edit is a
     * delete and an add in one transaction.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        double top, base;
        try {
            // A NumberFormatException from either conversion stops here with one warning, before
            // anything is compared or written.
            top = DialogEdits.depthInMetres(jTextFieldTop, units, well);
            base = DialogEdits.depthInMetres(jTextFieldBase, units, well);
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, "Enter a top and a base depth", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Equal depths pass, so a zero-length interval such as 1500.00 to 1500.00 is accepted.
        if (top > base) {
            JOptionPane.showMessageDialog(this, "Top depth cannot be greater than base depth", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The original interval is skipped by identity, so an edit may overlap its own old extent,
        // for example when moving a base from 1510 to 1512.
        for (CoredInterval ci : cores.getList()) {
            if (ci == original) {
                continue;
            }
            try {
                // Checked in hundredths of a metre, as for core images.
                SB.checkOverlap((int) (top * 100), (int) (base * 100), (int) (ci.getTopDepth() * 100), (int) (ci.getBaseDepth() * 100));
            } catch (SBException ex) {
                // The first clash stops the loop, and the message names that interval through its
                // toString.
                JOptionPane.showMessageDialog(this, "Top/Base depths overlap " + ci, getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        try {
            // The delete comes before the add, and both lie in the transaction that db.commit
            // closes. A SQLException or SBException from either is rolled back below, so an edit
            // never leaves both intervals or neither.
            if (original != null) {
                cores.delete(Collections.singletonList(original));
            }
            // A new object is built even in edit mode, so the original object itself is never
            // altered.
            CoredInterval core = new CoredInterval(top, base, jTextFieldNumber.getText(), jCheckBoxRecovered.isSelected(), null);
            cores.add(core);
            db.commit();
            // Cores.add only flags the change: DialogCores observes the list and redraws.
            cores.notifyObservers();
            // The well is marked changed before its observers are notified, and they receive the
            // new interval as the argument.
            well.setDataChanged();
            well.notifyObservers(core);
            // setOK is reached only after the commit and all notifications have succeeded.
            setOK();
        } catch (SBPermissionException pe) {
            // A permission failure only shows its message, and no rollback is made on this path.
            JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException | SBException sql) {
            db.doRollback();
            FrameRensaza.showStackError("Error", sql, db);
        }
    }

    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JCheckBox jCheckBoxRecovered;
    private JLabel jLabelBase;
    private JLabel jLabelNumber;
    private JLabel jLabelTop;
    private JLabel jLabelUnits1;
    private JLabel jLabelUnits2;
    private JTextField jTextFieldBase;
    private JTextField jTextFieldNumber;
    private JTextField jTextFieldTop;
}
