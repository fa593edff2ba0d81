/*
 * Renders count cells as text, leaves them blank for null or zero, and always uses black text. The
 * background is pale cyan when the renderer is editable and pale yellow otherwise.
 */
package rensaza.table;

import java.awt.Color;

import javax.swing.table.DefaultTableCellRenderer;

public class CountRenderer extends DefaultTableCellRenderer {

    private final Color editableColour;
    private final Color nonEditColour;

    /**
     * Fixed at construction; it only selects the background colour.
     */
    boolean editable;

    public CountRenderer(boolean editable) {
        super();
        this.editable = editable;

        editableColour = new Color(235, 255, 255);
        nonEditColour = new Color(255, 255, 204);
    }

    @Override
    public void setValue(Object value) {
        // The test compares string forms, so an Integer 0 renders blank but a Double 0.0 shows as
        // "0.0".
        if (value == null || value.toString().equals("0")) {
            this.setText("");
        } else {
            this.setText("" + value);
        }

        if (editable) {

            this.setBackground(editableColour);
        } else {
            this.setBackground(nonEditColour);
        }

        this.setForeground(Color.black);
    }
}
