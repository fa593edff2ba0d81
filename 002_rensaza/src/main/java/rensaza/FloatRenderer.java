package rensaza;

import java.awt.Color;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Right-aligned numbers shown in full (no grouping and no rounding to three decimals as the
 * default number renderer does), e.g. 1234.5678 as "1234.5678"; null is empty.
 */
public class FloatRenderer extends DefaultTableCellRenderer {

    public FloatRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    /**
     * @param background the unselected background
     */
    public FloatRenderer(Color background) {
        // this() keeps the right alignment, and the background is set on top of it.
        this();
        setBackground(background);
    }

    @Override
    public void setValue(Object value) {
        // The value is shown as its own toString(). For example, a Double 1.0E-5 stays in exponent
        // form, as Double.toString gives it.
        setText(value == null ? "" : value.toString());
    }
}
