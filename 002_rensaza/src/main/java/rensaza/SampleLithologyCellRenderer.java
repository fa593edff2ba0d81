package rensaza;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import ixtenix.core.LithologyPattern;
import ixtenix.core.SBGraphics;

import model2_1.SampleLithologyUnit;

/**
 * Draws the lithology of a sample (a list of SampleLithologyUnit) as side by side patterns, each
 * as wide as its percentage of the cell.
 */
public class SampleLithologyCellRenderer extends JPanel implements TableCellRenderer {

    private List<SampleLithologyUnit> units = null;

    @Override
    @SuppressWarnings("unchecked")
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // One component renders every cell, so units are reset each call. Anything that is not a
        // List, including null, draws nothing.
        units = value instanceof List ? (List<SampleLithologyUnit>) value : null;
        // Selection is shown as 2-pixel bars above and below, since the panel background is left
        // unchanged.
        setBorder(isSelected ? BorderFactory.createMatteBorder(2, 0, 2, 0, table.getSelectionBackground()) : null);
        setToolTipText(units == null || units.isEmpty() ? null : units.toString());
        return this;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        paintUnits((Graphics2D) g, units, getWidth(), getHeight());
    }

    /**
     * Draws the units across an area of the given size in pixels, as LithologyCellRenderer draws
     * one lithology (the patterns are drawn in millimetres).
     */
    static void paintUnits(Graphics2D g, List<SampleLithologyUnit> units, int width, int height) {
        if (units == null || units.isEmpty()) {
            return;
        }
        // A copy, so the transform stays off the caller's graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        AffineTransform tnf = new AffineTransform();
        tnf.scale(0.028346456587314606, 0.028346456587314606);
        g2.transform(tnf);
        float total = 0;
        for (SampleLithologyUnit unit : units) {
            total += unit.getPercent();
        }
        float x = 0;
        // Pixel sizes are divided by 2.8346457 to give the millimetres LithologyPattern.draw
        // takes.
        float mmWidth = width / 2.8346457F;
        // Example: 30% and 50% take 30% and 50% of the width and leave 20% empty. 80% and 70%
        // (total 150) take 53% and 47%.
        for (SampleLithologyUnit unit : units) {
            // units not adding up to 100% are spread over the whole width
            float w = mmWidth * unit.getPercent() / Math.max(total, 100);
            LithologyPattern.draw(unit.getDescription(), new SBGraphics(g2, null, true, true), x, 0, w,
                    height / 2.8346457F, false, false);
            // Units are placed left to right in list order.
            x += w;
        }
        g2.dispose();
    }
}
