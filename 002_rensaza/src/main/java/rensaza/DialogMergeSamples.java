/*
 * Offers three exclusive depth choices, defaulting to the full range, plus a type and label
 * prefilled from the first sample. On Merge it decides which sample survives (into) and which is
 * absorbed (from), and builds the new depths, type and label. It then asks the well to move the
 * absorbed sample's data across and to update the survivor, and commits both steps together.
 * Observers of the well are told only after the commit; any failure rolls back and leaves the
 * dialog open.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import model2_1.SBdb;
import model2_1.Sample;
import model2_1.SampleType;
import model2_1.Well;

import util.SBException;
import util.SBPermissionException;

/**
 * Merges two contiguous samples of a well into one, with the analyses, lithology and ages of both:
 * the merged sample keeps the depths of the upper or of the lower sample, or spans from the top of
 * the upper to the base of the lower; its type and label are chosen here. Committed on OK.
 */
public class DialogMergeSamples extends SBDialog {

    private final SBdb db;
    private final Well well;
    private final Sample upper;
    private final Sample lower;
    private final JRadioButton jRadioButtonUpper = new JRadioButton();
    private final JRadioButton jRadioButtonLower = new JRadioButton();
    private final JRadioButton jRadioButtonRange = new JRadioButton();
    private final JComboBox<SampleType> jComboBoxType = new JComboBox<>(SampleType.values());
    private final JTextField jTextFieldLabel = new JTextField(15);

    /**
     * Expects sample1 to be the upper and sample2 the lower sample; units only shape the texts of
     * the depth buttons.
     */
    public DialogMergeSamples(Frame parent, boolean modal, SBdb db, char units, Well well, Sample sample1, Sample sample2) {
        super(parent, modal);
        this.db = db;
        this.well = well;
        this.upper = sample1;
        this.lower = sample2;
        setTitle("Samples : Merge");
        jRadioButtonUpper.setText("Keep depths of " + sample1.toString(units));
        jRadioButtonLower.setText("Keep depths of " + sample2.toString(units));
        jRadioButtonRange.setText("Range from the top of the upper to the base of the lower sample");
        // Range is the default choice; the ButtonGroup keeps exactly one of the three selected.
        jRadioButtonRange.setSelected(true);
        jComboBoxType.setSelectedItem(sample1.getType());
        jTextFieldLabel.setText(sample1.getLabel());
        initComponents();
    }

    private void initComponents() {
        ButtonGroup group = new ButtonGroup();
        group.add(jRadioButtonUpper);
        group.add(jRadioButtonLower);
        group.add(jRadioButtonRange);
        JLabel jLabelType = new JLabel("Type:");
        JLabel jLabelLabel = new JLabel("Label:");
        JButton jButtonOK = new JButton("Merge");
        JButton jButtonCancel = new JButton("Cancel");
        jButtonOK.addActionListener(evt -> merge());
        jButtonCancel.addActionListener(evt -> dispose());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jRadioButtonUpper).addComponent(jRadioButtonLower).addComponent(jRadioButtonRange)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabelType)
                                .addComponent(jLabelLabel))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jComboBoxType,
                                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jTextFieldLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jRadioButtonUpper).addComponent(jRadioButtonLower).addComponent(jRadioButtonRange)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelType)
                        .addComponent(jComboBoxType))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelLabel)
                        .addComponent(jTextFieldLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        pack();
    }

    private void merge() {
        // the upper sample is kept unless the lower one's depths are
        Sample into = jRadioButtonLower.isSelected() ? lower : upper;
        // The other sample is the one absorbed: with the lower sample's depths kept, into is the
        // lower and from the upper; with either other choice the upper survives.
        Sample from = into == upper ? lower : upper;
        // The builder starts from the survivor's own depths, read before the merge changes
        // anything, which is already the result for both "Keep depths" choices.
        Sample.Builder builder = new Sample.Builder().topDepth(into.getTopDepth()).baseDepth(into.getBaseDepth());
        if (jRadioButtonRange.isSelected()) {
            // For the range, the top comes from the upper sample and the base from the lower, each
            // falling back to that sample's other depth when missing: upper 100–110 and lower
            // 110–125 give 100–125, and a lower sample with only a top at 125 gives the same base.
            builder.topDepth(upper.hasTopDepth() ? upper.getTopDepth() : upper.getBaseDepth())
                    .baseDepth(lower.hasBaseDepth() ? lower.getBaseDepth() : lower.getTopDepth());
        }
        String label = jTextFieldLabel.getText().trim();
        // A label that trims to nothing is passed as null.
        builder.type((SampleType) jComboBoxType.getSelectedItem()).label(label.isEmpty() ? null : label);
        try {
            // The absorbed sample's data go to the survivor first, then the survivor takes the new
            // depths, type and label; both stay uncommitted until the commit below.
            well.mergeSamples(from, into);
            well.updateSample(into, builder);
            db.commit();
            // The well is flagged as changed and its observers notified only once the commit has
            // succeeded.
            well.setDataChanged();
            well.notifyObservers(into);
            setOK();
        } catch (SBException | SBPermissionException e) {
            // The rollback undoes both steps, and the dialog stays open for another try.
            db.doRollback();
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException e) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", e, db);
        }
    }
}
