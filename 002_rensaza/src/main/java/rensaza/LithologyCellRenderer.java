/*
 * Paints a lithology pattern filling the panel, both as a JTable cell renderer and as a standalone
 * swatch. For table use the same instance is returned for every cell, with its lithology field
 * reset before each paint. Selected cells get a 2-pixel top and bottom border in the table's
 * selection colour, built once and reused.
 */
package rensaza;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

import ixtenix.core.LithologyPattern;
import ixtenix.core.SBGraphics;

import model2_1.Lithology;

public class LithologyCellRenderer extends JPanel implements TableCellRenderer {

    Lithology lithology = null;
    Border selectedBorder = null;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object object,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // A null value is allowed and leaves the cell blank, since paintComponent skips drawing.
        lithology = (Lithology) object;

        if (isSelected) {
            if (selectedBorder == null) {
                selectedBorder = BorderFactory.createMatteBorder(2, 0, 2, 0,
                    table.getSelectionBackground());
            }
            setBorder(selectedBorder);
        } else {
            setBorder(null);
        }
        return this;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (lithology != null) {
            AffineTransform tnf = new AffineTransform();
            tnf.scale(0.028346456587314606, 0.028346456587314606);
            // Transforms a copy of the Graphics, so the scaling never reaches the panel's own
            // Graphics; the copy is disposed after drawing.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.transform(tnf);
            boolean monochrome = false;
            boolean drawOutline = false;
            boolean noPattern = false;
            LithologyPattern.draw(lithology, new SBGraphics(g2, null,
                    true, true), 0, 0,
                    this.getWidth() / 2.8346457F,
                    this.getHeight() / 2.8346457F, monochrome, noPattern);
            g2.dispose();
        }
    }
}
