/*
 * Numeric cell editor whose verifier accepts any text Float.valueOf can parse and, when negatives
 * are not allowed, rejects values below zero. An invalid value gets a red outline around the
 * field.
 */
package rensaza.table;

import java.awt.Color;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

/**
 * A simple numeric editor that accepts Float values, optionally rejecting
 * negative ones.
 *
 *
 *
 *
 */
public class FloatEditor extends VerifiedNumberEditor {

    public FloatEditor(final boolean allowNegative) {
        super();

        this.setVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent input) {

                boolean verified = true;

                // The component being verified must be a JTextField.
                String text = ((JTextField) input).getText();

                try {
                    // For example, with allowNegative false, "-0.5" fails but "-0" passes, because
                    // -0.0f < 0 is false; empty text throws and fails.
                    Float f = Float.valueOf(text);

                    if (!allowNegative && f < 0) {
                        verified = false;
                    }

                } catch (NumberFormatException e) {
                    verified = false;
                }

                //set the border - this bit highlights the field
                JTextField field = (JTextField) editorComponent;
                // When the value is valid, the outline uses the field's own background colour, so
                // the spacing stays the same and only the red shows.
                field.setBorder(new CompoundBorder(new LineBorder((verified) ? field.getBackground() : Color.RED), TableCellUtils.getEmptyBorder()));
                return verified;
            }
        });
    }
}
