/*
 * Keeps a text field's content a float within min and max. Each verify call parses the text and
 * records an in-range value as the new fallback; otherwise it writes the fallback back into the
 * field.
 */
package util;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * InputVerifier class: Ensures that the value entered in a JTextField is a
 * float within a specified range.
 */
public class SbugsInputVerifier extends InputVerifier {

    private final float MIN_VALUE;
    private final float MAX_VALUE;
    private float initialValue;

    public SbugsInputVerifier(float min, float max, float initialValue) {
        this.MIN_VALUE = min;
        this.MAX_VALUE = max;

        // An out-of-range starting value falls back to min, so the fallback is always within
        // range.
        if (initialValue < MIN_VALUE || initialValue > MAX_VALUE) {
            this.initialValue = min;
        } else {
            this.initialValue = initialValue;
        }
    }

    @Override
    public boolean verify(JComponent input) {
        JTextField field = (JTextField) input;
        boolean valid = false;
        float scale = 0;
        try {
            scale = Float.parseFloat(field.getText());
            // Both bounds are inclusive, and NaN fails both comparisons, so it is rejected.
            if (scale >= MIN_VALUE && scale <= MAX_VALUE) {
                this.initialValue = scale;
                valid = true;
            }
        } catch (NumberFormatException e) {
            valid = false;
        }
        if (!valid) {
            // For example, with a range of 0 to 10 and a last good value of 5, the text "12" or
            // "abc" is replaced by "5.0".
            field.setText("" + initialValue);
        }
        // Returns true even after rejecting input, so focus is never held in the field; the
        // correction is made by replacing the text instead.
        return true;
    }
}
