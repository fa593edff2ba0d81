/*
 * Renders table cells as text. A Sample is formatted by its own toString using the current units
 * and the showUnits/showLabels flags, which are both false after construction. Any other value
 * uses its toString, and null shows an empty cell. Changes to the flags or units take effect on
 * the next render.
 */
package rensaza.table;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableCellRenderer;

import model2_1.Sample;

import org.apache.commons.lang3.StringUtils;

public class SampleRenderer extends DefaultTableCellRenderer {

    private char units;
    private boolean showUnits;
    private boolean showLabels;

    public SampleRenderer(char units) {
        this.units = units;
        this.showLabels = false;
        this.showUnits = false;
        init();
    }

    private void init() {
        this.setHorizontalAlignment(JLabel.LEADING);
        // Opaque so the renderer paints its background colour for every cell.
        this.setOpaque(true);
    }

    public void setUnits(char units) {
        this.units = units;
    }

    public boolean getShowUnits() {
        return showUnits;
    }

    public void setShowUnits(boolean showUnits) {
        this.showUnits = showUnits;
    }

    public boolean getShowLabels() {
        return showLabels;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    @Override
    public void setValue(Object value) {
        if (value == null) {
            setText("");
            return;
        }
        if (value instanceof Sample) {
            Sample sample = (Sample) value;
            // stripToEmpty trims leading and trailing whitespace and turns a null result into "".
            setText(StringUtils.stripToEmpty(sample.toString(units, showUnits, showLabels, true)));
        } else {
            setText(StringUtils.stripToEmpty(value.toString()));
        }
    }
}
