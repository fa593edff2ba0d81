package rensaza.samplesandinterps;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

import rensaza.table.AnalysisTaxonTotal;
import rensaza.samplesandinterps.taxonoccurrences.DialogTaxonOccurrences;

/**
 * Edits an analysis's total for a taxon (on a double click): the taxon's occurrences in the
 * analysis are edited in a dialog, and the value handed to the table is the TaxonOccurrenceChanges
 * to store, or null when cancelled.
 */
public class TaxonTotalCellEditor extends AbstractCellEditor implements TableCellEditor {

    private final JLabel label = new JLabel();
    private Object value = null;

    public TaxonTotalCellEditor() {
        label.setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        // Keyboard and programmatic edits start at once, but a mouse edit needs a double click, so
        // a single click only selects the cell.
        return !(e instanceof MouseEvent) || ((MouseEvent) e).getClickCount() >= 2;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object cell, boolean isSelected, int row, int column) {
        // Cleared first so that the changes from an earlier edit are never handed back for this
        // one.
        value = null;
        if (!(cell instanceof AnalysisTaxonTotal)) {
            // Cancelling is deferred until the table has finished starting the edit with the
            // returned label.
            SwingUtilities.invokeLater(this::cancelCellEditing);
            return label;
        }
        AnalysisTaxonTotal total = (AnalysisTaxonTotal) cell;
        label.setText(total.getTotalStringValue());
        // The dialog opens only after the label is in the cell. It is modal, so setVisible blocks
        // until OK or Cancel. value is set before stopCellEditing so that the table reads it
        // through getCellEditorValue.
        SwingUtilities.invokeLater(() -> {
            DialogTaxonOccurrences dialog = new DialogTaxonOccurrences(SwingUtilities.getWindowAncestor(table), total);
            dialog.setLocationRelativeTo(table);
            dialog.setVisible(true);
            value = dialog.getChanges();
            if (value != null) {
                stopCellEditing();
            } else {
                cancelCellEditing();
            }
        });
        return label;
    }

    @Override
    public Object getCellEditorValue() {
        return value;
    }
}
