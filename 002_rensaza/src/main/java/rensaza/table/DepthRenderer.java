/*
 * Passes each value and the renderer's fixed place count to a DepthRendererStringFormatter and
 * right-aligns the text.
 */
package rensaza.table;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Right-aligned depth cells with a fixed number of decimal places (2 unless given).
 */
public class DepthRenderer extends DefaultTableCellRenderer {

    private final int dps;
    private final DepthRendererStringFormatter formatter = new DepthRendererStringFormatter();

    public DepthRenderer() {
        this(2);
    }

    public DepthRenderer(int dps) {
        this.dps = dps;
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    public void setValue(Object value) {
        // With dps 2, 1234.5 shows "1234.50", null shows "", and any other object shows its
        // toString.
        setText(formatter.getFormattedString(value, dps));
    }
}
