/*
 * Shows a value as centred text over a bar whose filled width is the value's fraction of the panel
 * width, for use as a percentage display.
 */
package rensaza.table.cell.renderer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class PercentagePanel extends javax.swing.JPanel {
    private Object value = null;
    private Color fillColour = new Color(173,216,230);

    /** Creates new form PercentagePanel */
    public PercentagePanel() {
        initComponents();
    }

    /**
     * The % suffix makes DecimalFormat multiply by 100, so 0.256 shows as 25.6 %.
     */
    NumberFormat formatter = new DecimalFormat("0.# %");

    public void setColour(Color c) {
        fillColour = c;
    }

    public void setTextColour(Color c) {
        jLabelPercentage.setForeground(c);
    }
    
    public void setValue(Object value) {
        this.value = value;
        if (value == null) {
            setText("");
            return;
        }

        else if (value instanceof Number) {
            Number n = (Number) value;
            // Values under 0.001 would round to 0 % with one decimal place, so they get a fixed
            // label instead; zero and negatives show no text.
            if (n.floatValue() <= 0f) {
                setText("");
            } else if (n.floatValue() < 0.001f) {
                setText("< 0.1 %");
            } else {
                setText(formatter.format(value));
            }
        } else {
            setText(value.toString());
        }

        invalidate();
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        // Non-numeric values get text only, with no bar.
        if (value instanceof Number) {
            float f = ((Number) value).floatValue();
            // Clamped to 0..1 so a value such as 1.5 fills the full width while its text still
            // reads 150 %; with a 200-pixel width, 0.256 fills 51 pixels.
            if (f > 1) f = 1;
            else if (f < 0f) f = 0f;
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(fillColour);
            g2.fillRect(0, 0, (int) (getWidth() * f), getHeight());
        }
    }

    private void setText(String text) {
        jLabelPercentage.setText(text);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jLabelPercentage = new javax.swing.JLabel();

        setLayout(new java.awt.BorderLayout());

        jLabelPercentage.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelPercentage.setText("jLabel1");
        add(jLabelPercentage, java.awt.BorderLayout.CENTER);

    }

    private javax.swing.JLabel jLabelPercentage;

}
