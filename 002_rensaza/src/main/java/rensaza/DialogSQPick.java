/*
 * Adds or edits one sequence-stratigraphic pick of a well interpretation. The constructor fills
 * the surfaces table from the scheme, then selects the pick's surface (or the given one) and
 * copies the pick's settings into the fields. The "..." button opens DialogSelectSample to change
 * the current sample. OK checks that a surface and a sample are chosen and that no other pick in
 * the interpretation uses that surface. It then builds an SQPick.Builder, replaces any old pick
 * with a new one, commits and notifies the interpretation's observers. The well's write permission
 * decides whether OK is enabled.
 */
package rensaza;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import rensaza.uiutil.FormLayout;

import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.SBdb;
import model2_1.SQPick;
import model2_1.Sample;
import model2_1.Surface;
import model2_1.Well;
import model2_1.WellInterp;

import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * Adds or edits the pick of a surface of a sequence scheme in a well interpretation: the surface,
 * the sample it is picked at, the boundary style, whether it is questionable or observed, and the
 * name and qualifier it was given. OK stores and commits it; getPick() then gives the pick.
 */
public class DialogSQPick extends SBDialog {

    private final SBdb db;
    private final Well well;
    private final WellInterp wellInterp;
    private final char units;
    private final TableModelSurfaces model;
    /**
     * The pick being edited, replaced on OK by the newly stored pick. After a cancelled add it
     * stays null.
     */
    private SQPick pick;
    /**
     * The current sample. It is changed only by selectSample() and is required by OK.
     */
    private Sample sample;

    /**
     * @param pick the pick to edit, or null to add one
     * @param sample the sample of a new pick (or null)
     * @param surface the surface of a new pick (or null)
     */
    public DialogSQPick(Window parent, boolean modal, SBdb db, IGDScheme scheme, Well well, WellInterp wellInterp, char units,
            SQPick pick, Sample sample, Surface surface) throws SQLException, SBException {
        super(parent, modal);
        this.db = db;
        this.well = well;
        this.wellInterp = wellInterp;
        this.units = units;
        this.pick = pick;
        // When editing, the pick's own sample is used and the sample argument is ignored.
        this.sample = pick != null ? pick.getSample() : sample;
        model = new TableModelSurfaces(scheme);
        model.setScheme(scheme);
        initComponents();
        setTitle("Sequence Stratigraphic Pick : " + well + (pick == null ? " : Add" : " : Edit"));
        Surface selected = pick != null ? pick.getSurface() : surface;
        int row = selected != null ? model.getIndexOf(selected) : -1;
        // A surface row is selected only for a non-negative index. Otherwise the table starts with
        // nothing selected.
        if (row >= 0) {
            jTableSurfaces.setRowSelectionInterval(row, row);
        }
        if (pick != null) {
            jComboBoxBnd.setSelectedItem(pick.getBnd());
            jCheckBoxQuestionable.setSelected(pick.isQuestionable());
            jCheckBoxObserved.setSelected(pick.isObserved());
            jTextFieldInfName.setText(pick.getInfName());
            // A questionable pick shows an empty qualifier, so OK stores no qualifier unless one
            // is typed again.
            jTextFieldQualifier.setText(pick.isQuestionable() ? "" : pick.getQualifier());
        }
        jTextFieldSample.setText(this.sample != null ? this.sample.toString(units) : "");
        // Permission is checked once, at opening. Without it, the fields stay usable but OK is
        // disabled, and its tooltip gives the reason.
        if (!well.canWrite(db, null)) {
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText(well.getDeniedReason(db, "well", false));
        }
        getRootPane().setDefaultButton(jButtonOK);
    }

    public SQPick getPick() {
        return pick;
    }

    private void initComponents() {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        jTableSurfaces = new JTable(model);
        jTableSurfaces.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        model.setupTable(jTableSurfaces);
        jTextFieldSample = new JTextField(16);
        jTextFieldSample.setEditable(false);
        jButtonSample = new JButton("...");
        jComboBoxBnd = new JComboBox<>(IGDIntervalZone.Boundary.values());
        // These defaults, boundary CONF and Observed ticked, apply only to a new pick. The
        // constructor overwrites them when editing.
        jComboBoxBnd.setSelectedItem(IGDIntervalZone.Boundary.CONF);
        jCheckBoxQuestionable = new JCheckBox("Questionable");
        jCheckBoxObserved = new JCheckBox("Observed", true);
        jTextFieldInfName = new JTextField(16);
        jTextFieldQualifier = new JTextField(4);
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");
        jButtonSample.addActionListener(e -> selectSample());
        jButtonOK.addActionListener(this::jButtonOKActionPerformed);
        jButtonCancel.addActionListener(e -> dispose());
        FormLayout.layout(getContentPane(), new Component[][]{
            {new JScrollPane(jTableSurfaces)},
            {new JLabel("Sample:"), jTextFieldSample, jButtonSample, new JLabel("Boundary:"), jComboBoxBnd},
            {new JLabel("Name given:"), jTextFieldInfName, null, new JLabel("Qualifier:"), jTextFieldQualifier},
            {null, jCheckBoxQuestionable, null, null, jCheckBoxObserved}}, jButtonOK, jButtonCancel);
        pack();
    }

    private void selectSample() {
        try {
            DialogSelectSample dialog = new DialogSelectSample(this, true, db, well, sample, units);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // The sample changes only when the chooser ends with OK and a selection. Cancelling
            // keeps the previous one.
            if (dialog.isOK() && dialog.selection != null) {
                sample = dialog.selection;
                jTextFieldSample.setText(sample.toString(units));
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        }
    }

    private void jButtonOKActionPerformed(ActionEvent evt) {
        int row = jTableSurfaces.getSelectedRow();
        // The view row is converted to a model row, so a sorted table still takes the right
        // surface from the scheme's list.
        Surface surface = row >= 0 ? model.getScheme().getSurfaces().get(jTableSurfaces.convertRowIndexToModel(row)) : null;
        // The checks run in order: a surface first, then a sample, then the duplicate test below.
        // Only the first failing message is shown.
        String msg = surface == null ? "Select a surface" : sample == null ? "Select a sample" : null;
        for (SQPick p : wellInterp.getSQPicks()) {
            // Skipping the edited pick lets it keep its own surface. Surfaces are compared by
            // identity, not equals.
            if (msg == null && p != pick && p.getSurface() == surface) {
                msg = "'" + surface + "' is already picked in the well";
            }
        }
        if (msg != null) {
            JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Blank name and qualifier fields become null after trimming, so spaces alone are never
        // stored.
        SQPick.Builder b = new SQPick.Builder(db, surface, sample, ((IGDIntervalZone.Boundary) jComboBoxBnd.getSelectedItem()).getBndInt())
                .questionable(jCheckBoxQuestionable.isSelected()).observed(jCheckBoxObserved.isSelected())
                .informalName(jTextFieldInfName.getText().trim().isEmpty() ? null : jTextFieldInfName.getText().trim())
                .qualifier(jTextFieldQualifier.getText().trim().isEmpty() ? null : jTextFieldQualifier.getText().trim());
        try {
            if (pick != null) {
                // An edit is done as a delete followed by an add, both before the commit. If
                // addSQPick fails, the rollback is called before anything is committed.
                wellInterp.delete(Collections.singletonList(pick), well.getWellID());
            }
            pick = wellInterp.addSQPick(well, b);
            db.commit();
            // Observers are told only after the commit, and setOK() marks the dialog as accepted.
            wellInterp.notifyObservers(pick);
            setOK();
        } catch (InvalidFieldException | SBPermissionException e) {
            db.doRollback();
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JButton jButtonSample;
    private JCheckBox jCheckBoxObserved;
    private JCheckBox jCheckBoxQuestionable;
    private JComboBox<IGDIntervalZone.Boundary> jComboBoxBnd;
    private JTable jTableSurfaces;
    private JTextField jTextFieldInfName;
    private JTextField jTextFieldQualifier;
    private JTextField jTextFieldSample;
}
