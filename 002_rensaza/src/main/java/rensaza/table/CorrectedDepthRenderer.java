package rensaza.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import model2_1.SampleDepth;

import util.DepthUtils;

public class CorrectedDepthRenderer extends DefaultTableCellRenderer {

    private final static Color BACKGROUND_COLOUR = new Color(220, 220, 220);
    private final static Color CORRECTED_DEPTH_TEXT_COLOUR = Color.red;
    private final static Color UNCORRECTED_DEPTH_TEXT_COLOUR = Color.BLACK;

    private Border selectedBorder = null;
    private DepthRendererStringFormatter stringFormatter = new DepthRendererStringFormatter();
    private char units = 'M';

    /**
     * Constructs a DefaultTableCellRenderer.
     *
     * @param units the default depth units
     */
    public CorrectedDepthRenderer(char units) {
        this.units = units;
        init();
    }

    public void setUnits(char units) {
        this.units = units;
    }

    private void init() {
        setHorizontalAlignment(SwingConstants.LEADING);
        setBackground(BACKGROUND_COLOUR);
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object obj,
            boolean isSelected, boolean hasFocus, int row, int column) {

        // Both branches set a border so that row height does not fall back to the font height. The
        // selected border is created once, using the first table's selection colour.
        if (isSelected) {
            /*
             * The border is set to maintain the table's row height. 
             * Otherwise row height is fixed to the font height
             */
            if (selectedBorder == null) {
                selectedBorder = BorderFactory.createMatteBorder(2, 0, 2, 0, table.getSelectionBackground());
            }
            setBorder(selectedBorder);
        } else {

            /*
             * Setting the border to a non-null value ensures that the table's 
             * row height is maintained.
             */
            setBorder(new LineBorder(BACKGROUND_COLOUR, 3));
        }

        // A corrected depth is drawn in red and an uncorrected one in black. The value is stored
        // in metres and shown in the current units to 2 decimal places.
        if (obj instanceof SampleDepth) {
            SampleDepth depth = (SampleDepth) obj;

            if (depth.hasCorrection()) {
                setForeground(CORRECTED_DEPTH_TEXT_COLOUR);
            } else {
                setForeground(UNCORRECTED_DEPTH_TEXT_COLOUR);
            }

            //convert the depth from metres to the display units
            double depthInDisplayUnits = DepthUtils.convFromM(depth.getCorrectedDepth(), units);
            setText(stringFormatter.getFormattedString(depthInDisplayUnits, 2));

        } else {
            setText(stringFormatter.getFormattedString(obj, 2));
        }

        return this;
    }
}
