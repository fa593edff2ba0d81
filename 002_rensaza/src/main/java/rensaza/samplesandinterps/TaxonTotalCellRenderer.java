/*
 * Draws the taxon-total column right-aligned, like the editor's label. It turns an
 * AnalysisTaxonTotal into its total string and hands that string to the default renderer.
 */
package rensaza.samplesandinterps;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import rensaza.table.AnalysisTaxonTotal;

/**
 * Shows an analysis's total for the current taxon: "+", its abundance or its count.
 */
public class TaxonTotalCellRenderer extends DefaultTableCellRenderer {

    public TaxonTotalCellRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        // Any other value, including null, is passed on as null, which the default renderer shows
        // as an empty cell.
        String text = value instanceof AnalysisTaxonTotal ? ((AnalysisTaxonTotal) value).getTotalStringValue() : null;
        return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
    }
}
