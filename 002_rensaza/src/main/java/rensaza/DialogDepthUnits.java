/*
 * The dialog builds its two exclusive radio buttons and then selects one from the units it was
 * given. The caller reads getUnits once the dialog has closed. OK calls setOK and Cancel only
 * disposes. getUnits reports whichever button is selected however the dialog was closed, so after
 * Cancel it gives the choice as it was left.
 */
package rensaza;

import java.awt.Frame;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import org.jdesktop.layout.GroupLayout;

/**
 * Asks for the depth units of the file being read: metres or feet. It opens with the units given
 * (metres for anything but 'F'); getUnits gives the choice, 'M' or 'F'.
 */
public class DialogDepthUnits extends SBDialog {

    private final JRadioButton jRadioButtonMetres = new JRadioButton("Metres");
    private final JRadioButton jRadioButtonFeet = new JRadioButton("Feet");

    public DialogDepthUnits(Frame parent, boolean modal, char units) {
        super(parent, modal);
        initComponents();
        // Both buttons are set after initComponents has put them in one group, so exactly one ends
        // up selected. Any char other than 'F', such as 'M' or a lowercase 'f', gives metres.
        jRadioButtonFeet.setSelected(units == 'F');
        jRadioButtonMetres.setSelected(units != 'F');
    }

    public char getUnits() {
        // Feet is tested and metres is the fallback, the same rule the constructor uses.
        return jRadioButtonFeet.isSelected() ? 'F' : 'M';
    }

    private void initComponents() {
        setTitle("Depth Units");
        ButtonGroup group = new ButtonGroup();
        group.add(jRadioButtonMetres);
        group.add(jRadioButtonFeet);
        JLabel jLabel = new JLabel("Depths in the file are in:");
        JButton jButtonOK = new JButton("OK");
        jButtonOK.addActionListener(e -> setOK());
        JButton jButtonCancel = new JButton("Cancel");
        jButtonCancel.addActionListener(e -> dispose());
        // Pressing Enter triggers OK rather than Cancel.
        getRootPane().setDefaultButton(jButtonOK);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutocreateGaps(true);
        layout.setAutocreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(jLabel).add(jRadioButtonMetres).add(jRadioButtonFeet)
                .add(GroupLayout.TRAILING, layout.createSequentialGroup().add(jButtonOK).add(jButtonCancel)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .add(jLabel).add(jRadioButtonMetres).add(jRadioButtonFeet)
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButtonOK).add(jButtonCancel)));
        pack();
    }
}
