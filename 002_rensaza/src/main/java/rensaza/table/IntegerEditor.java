package rensaza.table;

import java.awt.Color;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

/**
 * Integer editor accepting whole numbers within a range; other text gets a red border and the
 * edit cannot be stopped.
 */
public class IntegerEditor extends VerifiedNumberEditor {

    /**
     * Any integer, or only zero and above.
     */
    public IntegerEditor(boolean allowNegative) {
        // Without negatives the range is 0 to Integer.MAX_VALUE.
        this(allowNegative ? Integer.MIN_VALUE : 0, Integer.MAX_VALUE);
    }

    /**
     * Integers from min to max inclusive.
     */
    public IntegerEditor(final int min, final int max) {
        setVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent input) {
                JTextField field = (JTextField) input;
                boolean verified;
                try {
                    // Surrounding spaces are allowed. Empty text and numbers outside int, e.g.
                    // "3000000000", are refused.
                    int i = Integer.parseInt(field.getText().trim());
                    verified = i >= min && i <= max;
                } catch (NumberFormatException e) {
                    verified = false;
                }
                // When valid the line takes the background colour, so the border keeps its width
                // and the text does not shift when it turns red.
                field.setBorder(new CompoundBorder(new LineBorder(verified ? field.getBackground() : Color.RED), TableCellUtils.getEmptyBorder()));
                return verified;
            }
        });
    }

    @Override
    public Object getCellEditorValue() {
        try {
            // Always an Integer or null, not the Float or Double that super returns.
            return Integer.valueOf(((JTextField) editorComponent).getText().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
