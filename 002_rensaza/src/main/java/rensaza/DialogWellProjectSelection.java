/*
 * A modal question with two radio buttons, where "Select wells" starts selected. OK copies whether
 * the project button is chosen into selectByProject before setOK. Cancel only disposes, so the
 * field keeps its false value.
 */
package rensaza;

import java.awt.Frame;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import org.jdesktop.layout.GroupLayout;

/**
 * Asks whether the wells to export are chosen as a project or one by one; selectByProject holds
 * the answer after OK.
 */
public class DialogWellProjectSelection extends SBDialog {

    /**
     * Read by the caller once the dialog closes. False means either wells one by one or a cancel.
     */
    boolean selectByProject = false;
    private final JRadioButton jRadioButtonProject = new JRadioButton("Select a project");
    private final JRadioButton jRadioButtonWells = new JRadioButton("Select wells", true);

    public DialogWellProjectSelection(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle("Select Wells");
        // The group keeps exactly one of the two buttons selected.
        ButtonGroup group = new ButtonGroup();
        group.add(jRadioButtonProject);
        group.add(jRadioButtonWells);
        JLabel jLabel = new JLabel("Choose the wells to export by:");
        JButton jButtonOK = new JButton("OK");
        jButtonOK.addActionListener(e -> {
            // Read at OK time, not when a button is clicked, so only the final choice counts.
            selectByProject = jRadioButtonProject.isSelected();
            setOK();
        });
        JButton jButtonCancel = new JButton("Cancel");
        jButtonCancel.addActionListener(e -> dispose());
        getRootPane().setDefaultButton(jButtonOK);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutocreateGaps(true);
        layout.setAutocreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(jLabel).add(jRadioButtonWells).add(jRadioButtonProject)
                .add(GroupLayout.TRAILING, layout.createSequentialGroup().add(jButtonOK).add(jButtonCancel)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .add(jLabel).add(jRadioButtonWells).add(jRadioButtonProject)
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButtonOK).add(jButtonCancel)));
        pack();
    }
}
