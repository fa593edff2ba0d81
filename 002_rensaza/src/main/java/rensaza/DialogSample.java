/*
 * Adds a sample to a well, or edits one, from typed top and base depths, a sample type and an
 * optional label. The constructor fills the fields from an existing sample, with depths shown in
 * the dialog's units. For a new sample in an outcrop well it preselects the OC type. On OK, the
 * write permission, the label length, the builder and any clash with another sample of the well
 * are checked. Then the sample is added or updated, the change is committed and the well's
 * observers are notified. A failure rolls back and keeps the dialog open.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import model2_1.SBdb;
import model2_1.Sample;
import model2_1.SampleType;
import model2_1.Well;

import util.DepthUnits;
import util.DepthUtils;
import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;

/**
 * Adds a sample to a well (sample null) or edits one: top and base depth in the given units (at
 * least one), type and label. OK stores and commits it; afterwards sample holds the sample, and
 * addAnalysis() tells whether the user asked for an analysis to be added to a new sample.
 */
public class DialogSample extends SBDialog {

    /**
     * The label limit, tested on the trimmed text: 30 characters pass and 31 are rejected.
     */
    private static final int LABELEN = 30;
    /**
     * Package-visible so the caller can read it after OK. For an add it then holds the sample
     * returned by the well.
     */
    Sample sample;
    private final SBdb db;
    private final Well well;
    /**
     * Depth unit code, used both to display depths and to convert typed ones to metres.
     */
    private final char units;
    private final JTextField jTextFieldTop = new JTextField(10);
    private final JTextField jTextFieldBase = new JTextField(10);
    private final JComboBox<SampleType> jComboBoxType = new JComboBox<>(SampleType.values());
    private final JTextField jTextFieldLabel = new JTextField(15);
    private final JCheckBox jCheckBoxAddAnalysis = new JCheckBox("Add an analysis to the new sample");

    /**
     * @param showAddAnalysis offer to add an analysis to a new sample
     */
    public DialogSample(Frame parent, boolean modal, SBdb db, Well well, char units, Sample sample, boolean showAddAnalysis) {
        super(parent, modal);
        this.db = db;
        this.well = well;
        this.units = units;
        this.sample = sample;
        setTitle(sample == null ? "Sample : Add" : "Sample : Edit");
        initComponents();
        // The checkbox appears only for a new sample when the caller asks for it. addAnalysis()
        // also checks visibility, so a hidden box never reports true.
        jCheckBoxAddAnalysis.setVisible(sample == null && showAddAnalysis);
        try {
            if (sample != null) {
                // A depth the sample lacks is shown as an empty field. Present depths are rounded
                // to the precision of the sample's type.
                jTextFieldTop.setText(sample.hasTopDepth() ? depthString(sample.getTopDepth(units), sample) : "");
                jTextFieldBase.setText(sample.hasBaseDepth() ? depthString(sample.getBaseDepth(units), sample) : "");
                jComboBoxType.setSelectedItem(sample.getType());
                jTextFieldLabel.setText(sample.getLabel());
            } else if (well.getType() == DepthUtils.OUTCROP) {
                jComboBoxType.setSelectedItem(SampleType.OC);
            }
        } catch (SBException e) {
            FrameRensaza.showStackError("Error", e, db);
        }
        setLocationRelativeTo(parent);
    }

    private static String depthString(double depth, Sample sample) {
        return SB.floatString(depth, sample.getType().getPrecision());
    }

    boolean addAnalysis() {
        return jCheckBoxAddAnalysis.isVisible() && jCheckBoxAddAnalysis.isSelected();
    }

    private void initComponents() {
        // Both depth fields show the unit abbreviation after them. The leading space separates it
        // from the field.
        String abr = " " + DepthUnits.getUnits(units).getAbr();
        JLabel jLabelTop = new JLabel("Top depth:");
        JLabel jLabelBase = new JLabel("Base depth:");
        JLabel jLabelType = new JLabel("Type:");
        JLabel jLabelLabel = new JLabel("Label:");
        JLabel jLabelTopUnits = new JLabel(abr);
        JLabel jLabelBaseUnits = new JLabel(abr);
        JButton jButtonOK = new JButton("OK");
        JButton jButtonCancel = new JButton("Cancel");
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());
        jButtonCancel.addActionListener(evt -> dispose());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabelTop)
                                .addComponent(jLabelBase).addComponent(jLabelType).addComponent(jLabelLabel))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup().addComponent(jTextFieldTop).addComponent(jLabelTopUnits))
                                .addGroup(layout.createSequentialGroup().addComponent(jTextFieldBase).addComponent(jLabelBaseUnits))
                                .addComponent(jComboBoxType).addComponent(jTextFieldLabel)))
                .addComponent(jCheckBoxAddAnalysis)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelTop)
                        .addComponent(jTextFieldTop).addComponent(jLabelTopUnits))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelBase)
                        .addComponent(jTextFieldBase).addComponent(jLabelBaseUnits))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelType)
                        .addComponent(jComboBoxType))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelLabel)
                        .addComponent(jTextFieldLabel))
                .addComponent(jCheckBoxAddAnalysis)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        getRootPane().setDefaultButton(jButtonOK);
        pack();
    }

    /** The depth typed in a field, in metres; null when empty. */
    private Double getDepth(JTextField field) throws SBException {
        String text = field.getText().trim();
        // A blank field means that depth is absent, which passes null into the builder.
        if (text.isEmpty()) {
            return null;
        }
        try {
            // DialogEdits converts the text using the dialog's units and the well. A parse failure
            // becomes an SBException that quotes the typed text, and OK shows it as a warning.
            return DialogEdits.depthInMetres(field, units, well);
        } catch (NumberFormatException e) {
            throw new SBException("Invalid depth: '" + text + "'", e);
        }
    }

    private void jButtonOKActionPerformed() {
        try {
            // Permission is checked when OK is pressed rather than by disabling the button. A
            // refused user sees the reason and the dialog stays open.
            if (!well.canWrite(db, null)) {
                JOptionPane.showMessageDialog(this, well.getDeniedReason(db, "well", false), getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            String label = jTextFieldLabel.getText().trim();
            if (label.length() > LABELEN) {
                throw new SBException("The label is longer than " + LABELEN + " characters");
            }
            // Either depth may be null here. verify() runs before the lookup, so an invalid
            // combination fails before the well is searched.
            Sample.Builder builder = new Sample.Builder().topDepth(getDepth(jTextFieldTop)).baseDepth(getDepth(jTextFieldBase))
                    .type((SampleType) jComboBoxType.getSelectedItem()).label(label.isEmpty() ? null : label);
            builder.verify();
            Sample existing = well.getSample(builder);
            // Finding the sample being edited is allowed, so saving an edit with unchanged values
            // raises no error.
            if (existing != null && existing != sample) {
                throw new SBException("The well already has this sample: " + existing.toString(units));
            }
            if (sample == null) {
                // A new sample takes its depths, type and label from the builder and the well's
                // type. The object returned by addSampleCopy becomes the dialog's sample.
                sample = well.addSampleCopy(null, new Sample(db, well.getType(), builder.getTopDepth(),
                        builder.getBaseDepth(), builder.getType(), builder.getLabel(), null));
            } else {
                well.updateSample(sample, builder);
            }
            // The commit comes before setDataChanged and the notification, so observers react to
            // stored data.
            db.commit();
            well.setDataChanged();
            well.notifyObservers(sample);
            setOK();
        } catch (InvalidFieldException | SBException | SBPermissionException e) {
            // Input, permission and builder errors are shown as warnings. Any changes started are
            // rolled back and the dialog stays open for correction.
            db.doRollback();
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException e) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", e, db);
        }
    }
}
