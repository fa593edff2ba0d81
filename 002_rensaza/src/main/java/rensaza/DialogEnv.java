/*
 * The constructor takes the samples from the interval being edited, or else from the arguments. It
 * fills the scheme list from the database, selects the interval's or the interpretation's scheme,
 * and fills the five class lists from that scheme. The sample buttons replace topSample or
 * baseSample through DialogSelectSample and redisplay both. OK validates the choices and checks
 * write permission. It then replaces an edited interval by deleting it and adding a new one,
 * commits both together and notifies the interpretation's observers; an SQL error rolls back and
 * reloads the interpretation. Delete goes through DialogEdits.confirmAndDelete.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.Collections;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import model2_1.EnvScheme;
import model2_1.IGDIntervalEnv;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Well;
import model2_1.WellInterp;

import util.SBException;

/**
 * Adds a palaeoenvironment interval to a well interpretation (env null, optionally with its top
 * and base samples) or edits one: the environment scheme, the classes at the upper and lower end
 * of the interval (each a proximal and a distal limit), a qualifier class and comments. Stored
 * and committed on OK; Delete removes an existing interval.
 */
public class DialogEnv extends SBDialog {

    private final SBdb db;
    private final Well well;
    private final WellInterp interp;
    private final char units;
    private final IGDIntervalEnv env;
    /**
     * Not final, because chooseSample replaces these; baseSample may stay null through to storing.
     */
    private Sample topSample;
    private Sample baseSample;
    private final JTextField jTextFieldTop = new JTextField(20);
    private final JTextField jTextFieldBase = new JTextField(20);
    private final JComboBox<EnvScheme> jComboBoxScheme = new JComboBox<>();
    // upper proximal, upper distal, lower proximal, lower distal, qualifier
    private final JComboBox<?>[] jComboBoxClasses = {new JComboBox<>(), new JComboBox<>(), new JComboBox<>(),
        new JComboBox<>(), new JComboBox<>()};
    private final JTextField jTextFieldComments = new JTextField(25);
    private final JButton jButtonDelete = new JButton("Delete");

    public DialogEnv(Frame parent, boolean modal, SBdb db, Well well, WellInterp interp, char units, IGDIntervalEnv env,
            Sample topSample, Sample baseSample) throws SQLException {
        super(parent, modal);
        this.db = db;
        this.well = well;
        this.interp = interp;
        this.units = units;
        this.env = env;
        // An edited interval's own samples take precedence over the samples passed in.
        this.topSample = env != null ? env.getTopSample() : topSample;
        this.baseSample = env != null ? env.getBaseSample() : baseSample;
        for (EnvScheme scheme : db.getEnvSchemes()) {
            jComboBoxScheme.addItem(scheme);
        }
        // The schemes are added before initComponents registers the combo's listener, so filling
        // the list runs no fillClasses.
        initComponents();
        EnvScheme scheme = env != null ? env.getScheme() : interp.getEnvScheme();
        if (scheme != null) {
            jComboBoxScheme.setSelectedItem(scheme);
        }
        // Called directly so the class lists are filled before the saved classes are selected
        // below, whether or not a scheme was selected above.
        fillClasses();
        if (env != null) {
            setTitle("Palaeoenvironment : Edit - " + interp.getHeader());
            int[] classes = {env.getUp(), env.getUd(), env.getLp(), env.getLd(), env.getQual()};
            for (int i = 0; i < classes.length; i++) {
                // item 0 is blank, so an item's index is its class
                jComboBoxClasses[i].setSelectedIndex(Math.min(classes[i], jComboBoxClasses[i].getItemCount() - 1));
            }
            jTextFieldComments.setText(env.getComments());
        } else {
            setTitle("Palaeoenvironment : Add - " + interp.getHeader());
            // A new interval has nothing to delete, so its Delete button is hidden.
            jButtonDelete.setVisible(false);
        }
        showSamples();
    }

    private void fillClasses() {
        EnvScheme scheme = (EnvScheme) jComboBoxScheme.getSelectedItem();
        for (JComboBox<?> combo : jComboBoxClasses) {
            if (scheme != null) {
                scheme.fillCombo(combo, 0, true);
            } else {
                combo.removeAllItems();
            }
        }
    }

    private void showSamples() {
        // Samples are shown in the dialog's depth units; the fields are read-only and set only
        // here.
        jTextFieldTop.setText(topSample == null ? "" : topSample.toString(units));
        jTextFieldBase.setText(baseSample == null ? "" : baseSample.toString(units));
    }

    private void initComponents() {
        jTextFieldTop.setEditable(false);
        jTextFieldBase.setEditable(false);
        JButton jButtonTop = new JButton("...");
        JButton jButtonBase = new JButton("...");
        JButton jButtonOK = new JButton("OK");
        JButton jButtonCancel = new JButton("Cancel");
        jComboBoxScheme.addActionListener(evt -> fillClasses());
        jButtonTop.addActionListener(evt -> chooseSample(true, jButtonTop));
        jButtonBase.addActionListener(evt -> chooseSample(false, jButtonBase));
        jButtonOK.addActionListener(evt -> store());
        jButtonDelete.addActionListener(evt -> delete());
        jButtonCancel.addActionListener(evt -> dispose());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        String[] names = {"Top sample:", "Base sample:", "Scheme:", "Upper proximal:", "Upper distal:", "Lower proximal:",
            "Lower distal:", "Qualifier:", "Comments:"};
        Component[][] rows = {{jTextFieldTop, jButtonTop}, {jTextFieldBase, jButtonBase}, {jComboBoxScheme},
            {jComboBoxClasses[0]}, {jComboBoxClasses[1]}, {jComboBoxClasses[2]}, {jComboBoxClasses[3]}, {jComboBoxClasses[4]},
            {jTextFieldComments}};
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        GroupLayout.ParallelGroup labelColumn = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
        GroupLayout.ParallelGroup fieldColumn = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
        for (int i = 0; i < names.length; i++) {
            JLabel label = new JLabel(names[i]);
            labelColumn.addComponent(label);
            GroupLayout.SequentialGroup h = layout.createSequentialGroup();
            GroupLayout.ParallelGroup v = layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(label);
            for (Component c : rows[i]) {
                h.addComponent(c);
                v.addComponent(c);
            }
            fieldColumn.addGroup(h);
            vertical.addGroup(v);
        }
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addGroup(labelColumn).addGroup(fieldColumn))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonDelete)
                        .addComponent(jButtonOK).addComponent(jButtonCancel)));
        layout.setVerticalGroup(vertical.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonDelete)
                        .addComponent(jButtonOK).addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonDelete, jButtonOK, jButtonCancel});
        getRootPane().setDefaultButton(jButtonOK);
        pack();
    }

    private void chooseSample(boolean top, Component near) {
        try {
            // The current top or base is passed in. A null result leaves both samples as they
            // were.
            Sample s = DialogSelectSample.choose(this, near, db, well, top ? topSample : baseSample, units);
            if (s != null) {
                if (top) {
                    topSample = s;
                } else {
                    baseSample = s;
                }
                showSamples();
            }
        } catch (SQLException | SBException e) {
            FrameRensaza.showStackError("Error", e, db);
        }
    }

    private void store() {
        EnvScheme scheme = (EnvScheme) jComboBoxScheme.getSelectedItem();
        int[] classes = new int[jComboBoxClasses.length];
        for (int i = 0; i < classes.length; i++) {
            // getSelectedIndex gives -1 when nothing is selected; max turns that into 0, the blank
            // item, meaning unset.
            classes[i] = Math.max(0, jComboBoxClasses[i].getSelectedIndex());
        }
        // The base sample may be left empty; only the top sample, the scheme and the upper
        // proximal class are required.
        if (topSample == null || scheme == null || classes[0] == 0) {
            JOptionPane.showMessageDialog(this, "Select a top sample, a scheme and at least the upper proximal class",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // an unset limit takes the class given before it
        classes[1] = classes[1] == 0 ? classes[0] : classes[1];
        classes[2] = classes[2] == 0 ? classes[0] : classes[2];
        classes[3] = classes[3] == 0 ? classes[2] : classes[3];
        try {
            // Checked before any change, so a refusal has nothing to roll back.
            if (!well.canWrite(db, null)) {
                JOptionPane.showMessageDialog(this, well.getDeniedReason(db, "well", false), getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            if (env != null) {
                // An edit is a delete followed by an add in one transaction. The commit below
                // makes both take effect, or the rollback undoes both.
                interp.deleteEnvs(Collections.singletonList(env), well.getWellID());
            }
            IGDIntervalEnv stored = interp.addEnv(topSample, baseSample, scheme.getID(),
                    new int[]{classes[0], classes[1], classes[2], classes[3]}, classes[4], jTextFieldComments.getText().trim());
            db.commit();
            // Observers are given the newly added interval, not the one deleted for an edit.
            interp.notifyObservers(stored);
            setOK();
        } catch (SQLException e) {
            // Only SQLException is caught here; rollback also reloads interp so its data matches
            // the database again.
            rollback();
            FrameRensaza.showStackError("SQL Error", e, db);
        }
    }

    /** Undoes what was stored and reloads the interpretation's data to match the database. */
    private void rollback() {
        DialogEdits.rollback(db, interp);
    }

    private void delete() {
        // The interval is passed as the deleted item for observers. Delete is visible only when
        // editing, so env is set here.
        DialogEdits.confirmAndDelete(this, "Delete this interval?", db, interp, env,
                () -> interp.deleteEnvs(Collections.singletonList(env), well.getWellID()));
    }
}
