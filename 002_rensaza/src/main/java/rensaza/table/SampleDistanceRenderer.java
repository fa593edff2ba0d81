/*
 * Renders a SampleDistance cell as a panel: the signed distance and sample text sit on the east
 * side, and an arrow icon may sit on the west side. The units character is used both to convert
 * the distance and to format the sample text. setUnits changes it for later renders only. Any
 * other value, including null, falls back to a plain text label. The background shows the
 * selection colour when the row is selected, a pale highlight for non-zero distances spanning
 * multiple nodes, and white otherwise.
 */
package rensaza.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import util.DepthUnits;
import util.DepthUtils;
import util.ImageUtils;

public class SampleDistanceRenderer implements TableCellRenderer {

    /**
     * These two colours are used only by the fallback label; the SampleDistance path takes its
     * selection colours from the table instead.
     */
    private static final Color SELECTED_BG_COLOUR = new Color(51, 153, 255);
    private static final Color SELECTED_FG_COLOUR = Color.WHITE;
    /**
     * Marks unselected cells where sd.getMultipleNodes() is true and the distance is non-zero.
     */
    private static Color HIGHLIGHT_COLOUR = new Color(255, 255, 204);

    private char units;

    public SampleDistanceRenderer(char units) {
        this.units = units;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The instanceof check alone already rejects null, so every non-SampleDistance value goes
        // to the simple label.
        if (value == null || !(value instanceof SampleDistance)) {
            return buildSimpleLabelForObject(value, isSelected);
        }
        SampleDistance sd = (SampleDistance) value;

        //panel
        JPanel p = new JPanel(new BorderLayout());

        //label
        JLabel label = new JLabel(getCellText(sd), JLabel.LEFT);
        // A JLabel is not opaque by default, so the panel's background, set further down, supplies
        // the visible fill; only the foreground change shows directly.
        if (isSelected) {
            label.setBackground(table.getSelectionBackground());
            label.setForeground(table.getSelectionForeground());
        }
        label.setBorder(new EmptyBorder(0, 0, 0, 10));
        p.add(label, BorderLayout.EAST);

        //arrow
        ImageIcon icon = null;
        // The sign picks the icon: 1.5 gives the down arrow, -0.2 the up arrow, and 0.0 gives no
        // icon and no west component.
        if (sd.getDistance() > 0.0) {
            icon = new ImageIcon(getClass().getResource("/resources/icon/arrow_down.gif"), "Down arrow");
        } else if (sd.getDistance() < 0.0) {
            icon = new ImageIcon(getClass().getResource("/resources/icon/arrow_up.gif"), "Up arrow");
        }
        if (icon != null) {
            if (isSelected) {
                // On a selected row, black pixels are turned white so the arrow stays visible on
                // the selection colour. The icon is first copied into an ARGB image so its pixels
                // can be edited.
                BufferedImage bi = ImageUtils.convertIconToIntARGBBufferedImage(icon);
                ImageUtils.replaceColourInImage(bi, Color.BLACK, Color.WHITE);
                icon = new ImageIcon(bi);
            }
            JLabel iconLabel = new JLabel(icon, JLabel.RIGHT);
            iconLabel.setBorder(new EmptyBorder(0, 10, 0, 0));
            p.add(iconLabel, BorderLayout.WEST);
        }

        //set background
        if (isSelected) {
            p.setBackground(table.getSelectionBackground());
        } else if (sd.getMultipleNodes() && sd.getDistance() != 0.0) {
            p.setBackground(HIGHLIGHT_COLOUR);
        } else {
            p.setBackground(Color.WHITE);
        }

        return p;
    }

    private String getCellText(SampleDistance sd) {
        if (sd.SingleSampleFound()) {
            //[+/-]x.xx[unit] [sample]
            String text = "";
            // A zero distance drops the distance part, leaving only "[sample]". Otherwise the
            // converted value uses the "+#.##;-#.##" pattern, so 1.234 becomes "+1.23" and -0.5
            // becomes "-0.5", followed by the unit abbreviation and a space.
            if (sd.getDistance() != 0.0) {
                DecimalFormat df = new DecimalFormat("+#.##;-#.##");
                double detph = DepthUtils.convFromM(sd.getDistance(), units);
                text = text + df.format(detph) + DepthUnits.getUnits(units).getAbr() + " "; //char of unit
            }
            text = text + "[" + sd.getSample().toString(units, true, true, false) + "]";
            return text;
        } else {
            // Used whenever SingleSampleFound() is false, whatever the distance.
            return "Between two samples";
        }
    }

    /**
     * Return a simple label. Reverse video if the row is selected.
     */
    private Component buildSimpleLabelForObject(Object value, boolean selected) {
        // The label starts empty, so a null value renders as a blank cell.
        JLabel label = new JLabel("");

        // Set the background to a selected cell background.
        if (selected) {
            label.setBackground(SELECTED_BG_COLOUR);
            label.setForeground(SELECTED_FG_COLOUR);
        }

        if (value != null) {
            label.setText(value.toString());
        }

        return label;
    }

    public char getUnits() {
        return units;
    }

    public void setUnits(char units) {
        this.units = units;
    }
}
