/*
 * Draws a Spectrum as a strip of 12 coloured blocks with a "..." button at the right edge.
 * getTableCellRendererComponent computes the hues and background into fields, and paintComponent
 * draws from them. One instance serves every cell, so those fields always describe the last cell
 * rendered.
 */
package rensaza.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import ixtenix.panel.PanelWirelineLogProperties;

public class SpectrumRenderer extends JPanel implements TableCellRenderer {

    /**
     * Null means the value was not a Spectrum, so only the background is painted.
     */
    private Color[] hues;
    
    private final JButton button;
    
    private Color backgroundColour = Color.WHITE; //needed when a cell is selected

    public SpectrumRenderer() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        button = new JButton("...");
        TableCellUtils.setButtonDimensions(new AbstractButton[]{button});

        // The glue pushes the button to the right. The colour strip is not a child component; it
        // is painted into the free space to the left.
        add(Box.createHorizontalGlue());
        add(button);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        if (value instanceof PanelWirelineLogProperties.Spectrum) {
            PanelWirelineLogProperties.Spectrum spectrum = (PanelWirelineLogProperties.Spectrum) value;
            
            //build 12 colours
            hues = new Color[12];
            //create 12 hues
            for (int i = 0; i < hues.length; i++) {
                // The hues step evenly from the lower hue toward the higher one and never reach
                // the higher one. With left 0.0 and right 0.6, the steps are 0.0, 0.05, … 0.55.
                float huePrecise = Math.min(spectrum.sfHueRight, spectrum.sfHueLeft) + Math.abs(spectrum.sfHueRight - spectrum.sfHueLeft) / 12f * i;
                hues[i] = Color.getHSBColor(huePrecise, 1f, 1f);
            }
            //reverse if the right hue is lower than the left
            if (spectrum.sfHueRight < spectrum.sfHueLeft) {
                List<Color> list = Arrays.asList(hues);
                Collections.reverse(list);
                // Arrays.asList is backed by hues, so the reverse already reorders the array;
                // toArray returns that same order.
                hues = list.toArray(new Color[12]);
            }
            
        } else {
            hues = null;
        }
        
        backgroundColour = isSelected ? table.getSelectionBackground() : table.getBackground();

        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {

        g.setColor(backgroundColour);
        g.fillRect(0, 0, getWidth(), getHeight());
        
        if (hues == null) {
            return;
        }
        
        // Example: a width of 200 and a button 17 wide leave 183. That gives 12 sections of 15, a
        // leftover of 3, and a margin of 1 after integer division.
        int thisWidth = getWidth() - button.getWidth();
        int sectionWidth = thisWidth / 12;
        //split the leftover width into a margin
        int margin = thisWidth - sectionWidth * 12;
        margin /= 2;

        for (int i = 0; i < 12; i++) {
            g.setColor(hues[i]);

            // The margin both offsets the strip from the left and insets it at the top and bottom.
            g.fillRect(margin + i * sectionWidth, margin, sectionWidth, getHeight() - margin * 2);
        }

    }

    JButton getButton() {
        return button;
    }
}
