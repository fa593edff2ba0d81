/*
 * Edits a cell whose value is a Correlation. Opening the editor reads the current datum into a
 * two-slot array. Both renderer buttons lead to actionPerformed. The clear button stops editing
 * with a null value. The "..." button lists the correlation's lines and accepts one or two of
 * them. It cancels when the correlation has no lines, nothing is picked, or more than two are
 * picked.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import ixtenix.correlation.Correlation;
import ixtenix.correlation.CorrelationLine;

import rensaza.DialogList;

/**
 * Chooses the chart datum from the lines of a template correlation (the cell value): one line, or
 * two for a primary and a secondary datum. The value is {primary, secondary or null}; the clear
 * button gives null, which clears the datum.
 */
public class ChartDatumEditor extends ButtonEditor {

    private final JFrame parent;
    private Correlation correlation;
    private CorrelationLine[] datum;

    public ChartDatumEditor(JFrame parent) {
        this.parent = parent;
        renderer.canClear(true);
    }

    @Override
    public Object getCellEditorValue() {
        return datum;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        correlation = (Correlation) value;
        // A correlation without a datum starts as null, so the list opens with no line selected.
        datum = correlation.hasDatum() ? new CorrelationLine[]{correlation.getDatumPrimary(), correlation.getDatumSecondary()} : null;
        return renderer.getTableCellRendererComponent(table, value, isSelected, isSelected, row, column);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == renderer.getClearButton()) {
            datum = null;
            fireEditingStopped();
            return;
        }
        List<CorrelationLine> lines = new ArrayList<>(correlation.getLines());
        if (lines.isEmpty()) {
            JOptionPane.showMessageDialog(parent, "The correlation has no lines.", "Chart Datum", JOptionPane.INFORMATION_MESSAGE);
            fireEditingCanceled();
            return;
        }
        DialogList dialog = new DialogList(parent, true, "Select Datum (one or two lines)", null, lines, true, true);
        if (datum != null) {
            List<CorrelationLine> current = new ArrayList<>();
            // The secondary slot may be null and is skipped, so only real lines are preselected.
            for (CorrelationLine line : datum) {
                if (line != null) {
                    current.add(line);
                }
            }
            dialog.setSelectedItems(current);
        }
        dialog.setLocationRelativeTo(renderer);
        dialog.setVisible(true);
        // Closing the list without picking a line cancels the edit and keeps the old datum.
        if (dialog.selected == null || dialog.selected.isEmpty()) {
            fireEditingCanceled();
        } else if (dialog.selected.size() > 2) {
            JOptionPane.showMessageDialog(parent, "Select one or two lines.", "Chart Datum", JOptionPane.WARNING_MESSAGE);
            fireEditingCanceled();
        } else {
            // The first selected item becomes the primary datum and the second, if any, the
            // secondary one. For example, picking only A gives {A, null}.
            datum = new CorrelationLine[]{(CorrelationLine) dialog.selected.get(0),
                dialog.selected.size() > 1 ? (CorrelationLine) dialog.selected.get(1) : null};
            fireEditingStopped();
        }
    }
}
