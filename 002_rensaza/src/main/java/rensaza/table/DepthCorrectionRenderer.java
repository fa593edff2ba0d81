package rensaza.table;

import java.awt.Color;

/**
 * Depth correction cells (corrected minus measured depth, in display units): drawn in red like
 * CorrectedDepthRenderer, with the sign shown, e.g. "+1.50" or "-0.25". Null is empty; any other
 * value, such as an error message, shows as text.
 */
public class DepthCorrectionRenderer extends DepthRenderer {

    public DepthCorrectionRenderer() {
        super(2);
        // Set once, so every unselected cell is drawn in red.
        setForeground(Color.RED);
    }

    @Override
    public void setValue(Object value) {
        super.setValue(value);
        // Only positive values gain "+". Negative ones already carry "-", and 0 gets no sign.
        if (value instanceof Number && ((Number) value).doubleValue() > 0) {
            setText("+" + getText());
        }
    }
}
