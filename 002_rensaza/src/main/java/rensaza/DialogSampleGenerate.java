/*
 * Collects a depth range, an interval and a sample type, then creates one sample per step down a
 * well and commits them all together. Clicking Generate runs generate, which checks write
 * permission, parses the three fields, counts the steps and caps them at MAX_SAMPLES. It then
 * converts each depth to metres, adds each sample the well lacks, commits and notifies the well's
 * observers. Any failure goes through rollback, which undoes the database work and takes the added
 * samples back out of the well's list. Callers read generated and addAnalyses once the dialog has
 * closed.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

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
import util.SBException;
import util.SBPermissionException;

/**
 * Generates samples of a well at a regular interval between two depths (given in the well
 * panel's units): single depths, or ranges one interval long. Depths that already have a sample of
 * the type are skipped. Single depths are stored as tops or bases as the database's sample depth
 * preference says. The samples are committed; afterwards generated holds them and addAnalyses
 * whether the user asked for an analysis to be added to each.
 */
public class DialogSampleGenerate extends SBDialog {

    /** Most samples generated at once. */
    static final int MAX_SAMPLES = 10000;
    /**
     * Set only after a successful commit, so it stays false after Cancel or a failed run.
     */
    boolean addAnalyses = false;
    /**
     * Samples added during the current run, as returned by addSampleCopy. rollback removes them
     * from the well's list and empties this list.
     */
    List<Sample> generated = new ArrayList<>();
    private final SBdb db;
    private final Well well;
    /**
     * Code of the units the depths are typed in; it gives the unit labels and the conversion to
     * metres in generate.
     */
    private final char units;
    private final JTextField jTextFieldFrom = new JTextField(10);
    private final JTextField jTextFieldTo = new JTextField(10);
    private final JTextField jTextFieldInterval = new JTextField(10);
    private final JComboBox<SampleType> jComboBoxType = new JComboBox<>(SampleType.values());
    private final JCheckBox jCheckBoxRanges = new JCheckBox("Sample ranges (top to base one interval apart)");
    private final JCheckBox jCheckBoxAddAnalyses = new JCheckBox("Add an analysis to each new sample");

    public DialogSampleGenerate(Frame parent, boolean modal, SBdb db, Well well, char units) {
        super(parent, modal);
        this.db = db;
        this.well = well;
        this.units = units;
        setTitle("Samples : Generate");
        initComponents();
        // Outcrop wells start with the OC type selected; the user can still pick another.
        if (well.getType() == DepthUtils.OUTCROP) {
            jComboBoxType.setSelectedItem(SampleType.OC);
        }
    }

    private void initComponents() {
        // The same abbreviation labels all three numeric fields, so the interval is read in the
        // same units as the depths.
        String abr = DepthUnits.getUnits(units).getAbr();
        JLabel jLabelFrom = new JLabel("From depth:");
        JLabel jLabelTo = new JLabel("To depth:");
        JLabel jLabelInterval = new JLabel("Interval:");
        JLabel jLabelType = new JLabel("Type:");
        JLabel[] unitLabels = {new JLabel(abr), new JLabel(abr), new JLabel(abr)};
        JButton jButtonOK = new JButton("Generate");
        JButton jButtonCancel = new JButton("Cancel");
        // The dialog closes only through setOK after a successful run, so after an error the user
        // can correct the fields and try again.
        jButtonOK.addActionListener(evt -> generate());
        jButtonCancel.addActionListener(evt -> dispose());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabelFrom)
                                .addComponent(jLabelTo).addComponent(jLabelInterval).addComponent(jLabelType))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jTextFieldFrom)
                                .addComponent(jTextFieldTo).addComponent(jTextFieldInterval).addComponent(jComboBoxType))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(unitLabels[0])
                                .addComponent(unitLabels[1]).addComponent(unitLabels[2])))
                .addComponent(jCheckBoxRanges).addComponent(jCheckBoxAddAnalyses)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelFrom)
                        .addComponent(jTextFieldFrom).addComponent(unitLabels[0]))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelTo)
                        .addComponent(jTextFieldTo).addComponent(unitLabels[1]))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelInterval)
                        .addComponent(jTextFieldInterval).addComponent(unitLabels[2]))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelType)
                        .addComponent(jComboBoxType))
                .addComponent(jCheckBoxRanges).addComponent(jCheckBoxAddAnalyses)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        getRootPane().setDefaultButton(jButtonOK);
        pack();
    }

    /**
     * Surrounding blanks are ignored. Text that is not a number, including an empty field, becomes
     * an SBException that names the field, so generate shows it as a warning rather than a stack
     * trace.
     */
    private double parse(JTextField field, String name) throws SBException {
        try {
            return Double.parseDouble(field.getText().trim());
        } catch (NumberFormatException e) {
            throw new SBException("Invalid " + name + ": '" + field.getText().trim() + "'", e);
        }
    }

    private void generate() {
        try {
            // Checked before anything is parsed or written, so a refusal needs no rollback.
            if (!well.canWrite(db, null)) {
                JOptionPane.showMessageDialog(this, well.getDeniedReason(db, "well", false), getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            double from = parse(jTextFieldFrom, "from depth");
            double to = parse(jTextFieldTo, "to depth");
            double interval = parse(jTextFieldInterval, "interval");
            // An equal from and to depth is allowed. For single depths it gives one sample; for
            // ranges last lies one interval above from, so n comes out 0 and nothing is added.
            if (interval <= 0 || to < from) {
                throw new SBException("The interval must be positive and the from depth above the to depth");
            }
            boolean ranges = jCheckBoxRanges.isSelected();
            // a range needs a whole interval below its top
            double last = ranges ? to - interval : to;
            // Counts steps from from to last inclusive, e.g. from 100, to 110, interval 2.5 gives
            // 10/2.5 = 4, so 5 depths (100 to 110); with ranges last is 107.5, giving 4 ranges.
            // The 1e-6 keeps the final step when the division rounds just below a whole number, as
            // 0.3/0.1 does in double arithmetic.
            long n = (long) Math.floor((last - from) / interval + 1e-6) + 1;
            // The limit is checked before any sample is created.
            if (n > MAX_SAMPLES) {
                throw new SBException("Too many samples (" + n + "), at most " + MAX_SAMPLES);
            }
            SampleType type = (SampleType) jComboBoxType.getSelectedItem();
            for (long i = 0; i < n; i++) {
                // Each depth is computed from from and i rather than by repeated addition, so
                // rounding errors do not build up; conversion to metres also takes the well type.
                double top = DepthUtils.convToM(from + i * interval, units, well.getType());
                double base = DepthUtils.convToM(from + (i + 1) * interval, units, well.getType());
                // Three cases: a range stores top and base; a single depth stores only a top when
                // the database prefers sample tops, otherwise only a base equal to the computed
                // depth. base is used only for ranges.
                Double t = ranges || db.useSampleTops() ? top : null;
                Double b = ranges ? base : db.useSampleTops() ? null : top;
                // A sample with the same top, base and type already on the well is left alone, so
                // running the dialog twice over the same depths adds nothing the second time.
                if (well.getSample(t, b, type) == null) {
                    generated.add(well.addSampleCopy(null, new Sample(db, well.getType(), t, b, type, null, null)));
                }
            }
            // One commit after the whole loop, so a failure partway through rolls back every
            // sample of the run.
            db.commit();
            addAnalyses = jCheckBoxAddAnalyses.isSelected();
            // Marks the well changed and notifies its observers with Sample.class, so views of its
            // samples can refresh.
            well.setDataChanged();
            well.notifyObservers(Sample.class);
            JOptionPane.showMessageDialog(this, generated.size() + " samples generated", getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            setOK();
        } catch (SBException | SBPermissionException e) {
            // Empties generated as well, so a retry counts only its own samples.
            rollback();
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException e) {
            rollback();
            FrameRensaza.showStackError("SQL Error", e, db);
        }
    }

    /** Drops what was added so far, from the database and from the well's list. */
    private void rollback() {
        // The database is rolled back first. A failure reading the well's samples is only printed,
        // so generated is still cleared.
        db.doRollback();
        try {
            well.getSamples().removeAll(generated);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        generated.clear();
    }
}
