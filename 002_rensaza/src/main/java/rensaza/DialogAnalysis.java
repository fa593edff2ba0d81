/*
 * Holds the analysis's values in two field arrays whose order links each field to its label and to
 * Smpdtl's getters: four float fields (weight, coarse, medium and fine weight) and three int
 * fields (fields of view, proximal, distal). When editing, the constructor loads the stored
 * analysis and fills the fields, showing zero as blank. On OK the well's write permission is
 * checked, blanks are parsed as zero, and either sample.addDtl creates the analysis or
 * smpdtl.update changes it. After the commit the sample, the analysis and the well are notified.
 * Any failure rolls back, and setOK is then not called.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import model2_1.AnalystHeader;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.Well;

import util.SBException;

/**
 * Adds an analysis of a sample under an analyst suite (smpdtl null) or edits one: what was done
 * with the sample, its weights, the counts of fields of view and of proximal and distal specimens,
 * notes and source. Committed on OK; afterwards smpdtl holds the analysis.
 */
public class DialogAnalysis extends SBDialog {

    /**
     * Package-visible so the caller can read the analysis after OK; for a new analysis it stays
     * null until addDtl returns one.
     */
    Smpdtl smpdtl;
    private final SBdb db;
    private final Well well;
    private final Sample sample;
    private final AnalystHeader hdr;
    /**
     * Items are added in AnalysisType.values() order, so the selected index equals the enum
     * ordinal; both the constructor and the OK handler depend on this.
     */
    private final JComboBox<String> jComboBoxType = new JComboBox<>();
    /**
     * Index 0 to 3 are weight, coarse, medium and fine weight, in the same order as the labels and
     * as the floats and f arrays.
     */
    private final JTextField[] jTextFieldFloats = {new JTextField(8), new JTextField(8), new JTextField(8), new JTextField(8)};
    /**
     * Index 0 to 2 are fields of view, proximal and distal, which pair with labels 4 to 6.
     */
    private final JTextField[] jTextFieldInts = {new JTextField(8), new JTextField(8), new JTextField(8)};
    private final JTextField jTextFieldSource = new JTextField(25);
    private final JTextArea jTextAreaNotes = new JTextArea(4, 25);

    public DialogAnalysis(Frame parent, boolean modal, SBdb db, Well well, Sample sample, Smpdtl smpdtl, AnalystHeader hdr,
            char units) throws SQLException, SBException {
        super(parent, modal);
        this.db = db;
        this.well = well;
        this.sample = sample;
        this.smpdtl = smpdtl;
        this.hdr = hdr;
        for (Smpdtl.AnalysisType type : Smpdtl.AnalysisType.values()) {
            jComboBoxType.addItem(type.getString());
        }
        // The title shows the sample formatted in the given units, followed by the suite.
        setTitle((smpdtl == null ? "Analysis : Add : " : "Analysis : Edit : ") + sample.toString(units) + " " + hdr);
        initComponents();
        if (smpdtl != null) {
            // shows the analysis as stored
            smpdtl.load(well.getWellID());
            // The stored type is shown through its ordinal, which is valid because of the combo's
            // fill order.
            jComboBoxType.setSelectedIndex(smpdtl.getAnalysisType().ordinal());
            float[] floats = {smpdtl.getWeight(), smpdtl.getCoarse(), smpdtl.getMedium(), smpdtl.getFine()};
            int[] ints = {smpdtl.getFOV(), smpdtl.getProximal(), smpdtl.getDistal()};
            for (int i = 0; i < floats.length; i++) {
                // A stored zero is shown blank and parseFloat reads a blank back as zero, so zero
                // is kept when the form is saved unchanged; an entered 0 is saved but shows blank
                // next time.
                jTextFieldFloats[i].setText(floats[i] == 0 ? "" : String.valueOf(floats[i]));
            }
            for (int i = 0; i < ints.length; i++) {
                jTextFieldInts[i].setText(ints[i] == 0 ? "" : String.valueOf(ints[i]));
            }
            jTextFieldSource.setText(smpdtl.getSource());
            jTextAreaNotes.setText(smpdtl.getNotes());
        }
    }

    private void initComponents() {
        // Labels 0 to 3 pair with the float fields and 4 to 6 with the int fields; the loop below
        // switches at i < 4.
        String[] names = {"Weight:", "Coarse weight:", "Medium weight:", "Fine weight:", "Fields of view:", "Proximal:",
            "Distal:"};
        JLabel[] labels = new JLabel[names.length];
        for (int i = 0; i < names.length; i++) {
            labels[i] = new JLabel(names[i]);
        }
        JLabel jLabelType = new JLabel("Analysis:");
        JLabel jLabelSource = new JLabel("Source:");
        JLabel jLabelNotes = new JLabel("Notes:");
        JScrollPane jScrollPaneNotes = new JScrollPane(jTextAreaNotes);
        JButton jButtonOK = new JButton("OK");
        JButton jButtonCancel = new JButton("Cancel");
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());
        jButtonCancel.addActionListener(evt -> dispose());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        // The label column is trailing-aligned so each label ends beside its field; each row is a
        // baseline-aligned pair.
        GroupLayout.ParallelGroup labelColumn = layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabelType);
        GroupLayout.ParallelGroup fieldColumn = layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jComboBoxType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        GroupLayout.SequentialGroup rows = layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelType)
                        .addComponent(jComboBoxType));
        for (int i = 0; i < labels.length; i++) {
            // For example, i = 5 picks jTextFieldInts[1], the proximal count, beside the
            // "Proximal:" label.
            JTextField field = i < 4 ? jTextFieldFloats[i] : jTextFieldInts[i - 4];
            labelColumn.addComponent(labels[i]);
            fieldColumn.addComponent(field, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
            rows.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(labels[i]).addComponent(field));
        }
        labelColumn.addComponent(jLabelSource).addComponent(jLabelNotes);
        fieldColumn.addComponent(jTextFieldSource).addComponent(jScrollPaneNotes);
        rows.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelSource)
                .addComponent(jTextFieldSource))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabelNotes)
                        .addComponent(jScrollPaneNotes))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK)
                        .addComponent(jButtonCancel));
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addGroup(labelColumn).addGroup(fieldColumn))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        layout.setVerticalGroup(rows);
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});
        getRootPane().setDefaultButton(jButtonOK);
        pack();
    }

    /**
     * Trims the text, returns 0 for a blank and otherwise uses Float.parseFloat; text such as
     * "1,5" throws an SBException quoting the text, which the OK handler shows as a warning.
     */
    private static float parseFloat(JTextField field) throws SBException {
        String text = field.getText().trim();
        try {
            return text.isEmpty() ? 0 : Float.parseFloat(text);
        } catch (NumberFormatException e) {
            throw new SBException("Not a number: '" + text + "'", e);
        }
    }

    /**
     * Like parseFloat, but "2.0" or a value outside the int range is rejected as not a whole
     * number.
     */
    private static int parseInt(JTextField field) throws SBException {
        String text = field.getText().trim();
        try {
            return text.isEmpty() ? 0 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new SBException("Not a whole number: '" + text + "'", e);
        }
    }

    private void jButtonOKActionPerformed() {
        try {
            // Permission is checked before any parsing or writing, so a denied user gets the
            // reason and nothing is changed.
            if (!well.canWrite(db, null)) {
                JOptionPane.showMessageDialog(this, well.getDeniedReason(db, "well", false), getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            // Turns the combo index back into the enum through the shared ordinal order.
            Smpdtl.AnalysisType type = Smpdtl.AnalysisType.values()[jComboBoxType.getSelectedIndex()];
            float[] f = new float[4];
            for (int i = 0; i < f.length; i++) {
                f[i] = parseFloat(jTextFieldFloats[i]);
            }
            int[] n = new int[3];
            for (int i = 0; i < n.length; i++) {
                n[i] = parseInt(jTextFieldInts[i]);
            }
            String notes = jTextAreaNotes.getText().trim();
            String source = jTextFieldSource.getText().trim();
            if (smpdtl == null) {
                smpdtl = sample.addDtl(well.getWellID(), hdr, type, notes, source, "", f[0], f[1], f[2], f[3], n[0], n[1], n[2]);
            } else {
                smpdtl.update(well.getWellID(), type, notes, source, f[0], f[1], f[2], f[3], n[0], n[1], n[2]);
            }
            // Notifications are sent only after the commit succeeds; the well is marked changed
            // before it is notified with the analysis as the argument.
            db.commit();
            sample.notifyObservers();
            smpdtl.notifyObservers();
            well.setDataChanged();
            well.notifyObservers(smpdtl);
            setOK();
        } catch (SBException e) {
            db.doRollback();
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException e) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", e, db);
        }
    }
}
