/*
 * Asks for a factor and an offset for a linear change of composite standard units. OK parses both
 * fields, and only when both are numbers sets isOK and closes; the caller then calls reFactor for
 * each value to convert. Cancel or closing the window leaves isOK false.
 */
package rensaza;

import java.awt.Component;
import java.awt.Dialog;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Changes the units of a composite standard: each CSU value becomes value x factor + offset.
 * The caller applies reFactor to the header range and to every event when isOK is set.
 */
public class DialogCmpStdUnits extends JDialog {

    /**
     * Read by the caller after the modal dialog returns; true only after both fields have parsed.
     */
    boolean isOK = false;
    /**
     * With the defaults 1 and 0, reFactor returns its input unchanged.
     */
    private double factor = 1;
    private double offset = 0;

    public DialogCmpStdUnits(Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setTitle("Composite Standard : Modify Units");
        // Enter in either field presses OK.
        getRootPane().setDefaultButton(jButtonOK);
    }

    /** The value in the new units. */
    double reFactor(double value) {
        // With factor 0.5 and offset 100, a CSU of 40 becomes 120.
        return value * factor + offset;
    }

    private void initComponents() {
        jLabelInfo = new JLabel("New CSU = CSU x factor + offset");
        jLabelFactor = new JLabel("Factor:");
        jLabelOffset = new JLabel("Offset:");
        jTextFieldFactor = new JTextField("1", 10);
        jTextFieldOffset = new JTextField("0", 10);
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());
        jButtonCancel.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabelInfo)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabelFactor).addComponent(jLabelOffset))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jTextFieldFactor).addComponent(jTextFieldOffset)))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
        // OK and Cancel share one width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jLabelInfo)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelFactor).addComponent(jTextFieldFactor))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelOffset).addComponent(jTextFieldOffset))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    private void jButtonOKActionPerformed() {
        try {
            // Double.parseDouble accepts forms such as "1e3" but not a decimal comma, so "2,5"
            // gets the warning. Factor is stored before offset is parsed, so a bad offset leaves
            // the new factor in place with isOK still false.
            factor = Double.parseDouble(jTextFieldFactor.getText().trim());
            offset = Double.parseDouble(jTextFieldOffset.getText().trim());
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, "Enter numbers for the factor and offset", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        isOK = true;
        // On a modal dialog this returns control to the caller of setVisible, which then reads
        // isOK.
        dispose();
    }

    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JLabel jLabelFactor;
    private JLabel jLabelInfo;
    private JLabel jLabelOffset;
    private JTextField jTextFieldFactor;
    private JTextField jTextFieldOffset;
}
