/*
 * Collects how an age curve is drawn: the colour comes from a colour chooser, the style from a
 * combo box and the width from a spinner. The opener reads colour, style and lineWidth after the
 * dialog closes. Style and width are copied from the controls only on OK, while colour changes as
 * soon as a colour is picked.
 */
package rensaza;

import java.awt.Color;
import java.awt.Dialog;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.jdesktop.layout.GroupLayout;

/**
 * Chooses how an age curve is drawn: its colour, line style (0 solid, 1 dashed, 2 dotted) and
 * line width. It opens with the colour given (black when null); after OK the choices are in
 * colour, style and lineWidth.
 */
public class DialogAgeCurveProperties extends SBDialog {

    /**
     * Picking a colour sets this field at once, so it holds the last colour picked even if the
     * dialog is then cancelled.
     */
    Color colour;
    int style = 0;
    /**
     * Style and width keep these defaults unless OK is pressed.
     */
    float lineWidth = 0.1f;

    private final JButton jButtonColour = new JButton("    ");
    /**
     * The position of an item gives the style code: 0 Solid, 1 Dashed, 2 Dotted.
     */
    private final JComboBox jComboBoxStyle = new JComboBox(new String[]{"Solid", "Dashed", "Dotted"});
    /**
     * The width runs from 0.1 to 5.0 in steps of 0.1 and always opens at 0.1, whatever width the
     * curve had before.
     */
    private final JSpinner jSpinnerWidth = new JSpinner(new SpinnerNumberModel(0.1, 0.1, 5.0, 0.1));

    public DialogAgeCurveProperties(Dialog parent, boolean modal, Color colour) {
        super(parent, modal);
        this.colour = colour != null ? colour : Color.black;
        setTitle("Age Curve Properties");
        // The button has no text, so its background shows the current colour.
        jButtonColour.setBackground(this.colour);
        jButtonColour.addActionListener(e -> {
            // showDialog returns null when the chooser is cancelled, which keeps the current
            // colour.
            Color c = JColorChooser.showDialog(this, "Curve colour", this.colour);
            if (c != null) {
                this.colour = c;
                jButtonColour.setBackground(c);
            }
        });
        JLabel jLabelColour = new JLabel("Colour:");
        JLabel jLabelStyle = new JLabel("Line style:");
        JLabel jLabelWidth = new JLabel("Line width:");
        JButton jButtonOK = new JButton("OK");
        jButtonOK.addActionListener(e -> {
            style = jComboBoxStyle.getSelectedIndex();
            // The spinner holds a Double; it is read as a Number and narrowed to float.
            lineWidth = ((Number) jSpinnerWidth.getValue()).floatValue();
            setOK();
        });
        JButton jButtonCancel = new JButton("Cancel");
        jButtonCancel.addActionListener(e -> dispose());
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutocreateGaps(true);
        layout.setAutocreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING).add(jLabelColour).add(jLabelStyle).add(jLabelWidth))
                        .add(layout.createParallelGroup(GroupLayout.LEADING).add(jButtonColour).add(jComboBoxStyle).add(jSpinnerWidth)))
                .add(GroupLayout.TRAILING, layout.createSequentialGroup().add(jButtonOK).add(jButtonCancel)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelColour).add(jButtonColour))
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelStyle).add(jComboBoxStyle))
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelWidth).add(jSpinnerWidth))
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButtonOK).add(jButtonCancel)));
        pack();
    }
}
