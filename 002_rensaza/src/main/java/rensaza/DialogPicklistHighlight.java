/*
 * Collects the picklist highlighting settings through three exclusive modes and two spinners, and
 * hands them back in package-visible fields. A caller fills the controls with setParams before
 * showing the dialog, and after OK reads isPercent, nSamples and nTaxa. Only the OK listener
 * writes those fields, so after Cancel or closing they keep what they held before (null and 0 if
 * never set).
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * Settings of picklist highlighting: the taxa found most often in the previous analyses of the
 * discipline are highlighted in the picklists. nSamples is how many analyses are looked back at,
 * nTaxa how many taxa are highlighted, as a number or (isPercent) a percentage of the taxa found.
 * isPercent null means highlighting is off.
 */
public class DialogPicklistHighlight extends SBDialog {

    /**
     * Null when off, otherwise true for a percentage and false for a count. Only the OK listener
     * sets it.
     */
    Boolean isPercent;
    int nSamples;
    int nTaxa;
    private final JRadioButton jRadioButtonOff = new JRadioButton("No highlighting");
    private final JRadioButton jRadioButtonNumber = new JRadioButton("Highlight a number of taxa");
    private final JRadioButton jRadioButtonPercent = new JRadioButton("Highlight a percentage of taxa");
    /**
     * Starts at 10 and steps through 1 to 1000. setParams can replace the starting value.
     */
    private final JSpinner jSpinnerSamples = new JSpinner(new SpinnerNumberModel(10, 1, 1000, 1));
    /**
     * Holds either a count of taxa or a percentage; isPercent decides which.
     */
    private final JSpinner jSpinnerTaxa = new JSpinner(new SpinnerNumberModel(20, 1, 1000, 1));

    public DialogPicklistHighlight(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle("Picklist Highlighting");
        ButtonGroup group = new ButtonGroup();
        group.add(jRadioButtonOff);
        group.add(jRadioButtonNumber);
        group.add(jRadioButtonPercent);
        JLabel jLabelSamples = new JLabel("Previous analyses:");
        JLabel jLabelTaxa = new JLabel("Most frequent taxa (number or %):");
        JButton jButtonOK = new JButton("OK");
        JButton jButtonCancel = new JButton("Cancel");
        jButtonOK.addActionListener(evt -> {
            // Off gives null; otherwise the result is whether Percent is selected, so Number gives
            // false.
            isPercent = jRadioButtonOff.isSelected() ? null : jRadioButtonPercent.isSelected();
            // The cast holds because a SpinnerNumberModel built from int arguments keeps Integer
            // values.
            nSamples = (Integer) jSpinnerSamples.getValue();
            nTaxa = (Integer) jSpinnerTaxa.getValue();
            setOK();
        });
        jButtonCancel.addActionListener(evt -> dispose());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        // The labels sit in a trailing-aligned column and the spinners in a leading-aligned
        // column, so each label lines up against its spinner.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jRadioButtonOff).addComponent(jRadioButtonNumber).addComponent(jRadioButtonPercent)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabelSamples)
                                .addComponent(jLabelTaxa))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jSpinnerSamples)
                                .addComponent(jSpinnerTaxa)))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        // Gives OK and Cancel the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jRadioButtonOff).addComponent(jRadioButtonNumber).addComponent(jRadioButtonPercent)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelSamples)
                        .addComponent(jSpinnerSamples))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelTaxa)
                        .addComponent(jSpinnerTaxa))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        pack();
    }

    /**
     * Shows settings: percent null for highlighting off.
     */
    void setParams(Boolean percent, int samples, int taxa) {
        (percent == null ? jRadioButtonOff : percent ? jRadioButtonPercent : jRadioButtonNumber).setSelected(true);
        // Values below 1 are raised to the spinners' minimum of 1, so a stored 0 or negative
        // number shows as 1. No upper bound is applied here.
        jSpinnerSamples.setValue(Math.max(1, samples));
        jSpinnerTaxa.setValue(Math.max(1, taxa));
    }
}
