/*
 * Cell editor for a Spectrum, a pair of left and right hues. While editing, the cell shows a
 * SpectrumRenderer whose "..." button opens a modal dialog seeded with the current hues. OK builds
 * a new Spectrum and commits it. Cancel keeps the old value and cancels the edit.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import ixtenix.panel.PanelWirelineLogProperties;

import rensaza.DialogSpectrum;

public class SpectrumEditor extends AbstractCellEditor
        implements TableCellEditor, ActionListener {

    private final JFrame dialogParent;
    private PanelWirelineLogProperties.Spectrum spectrum;

    //custom renderer
    final SpectrumRenderer renderer = new SpectrumRenderer();

    public SpectrumEditor(JFrame dialogParent) {
        this.dialogParent = dialogParent;
        // The editor listens to its own renderer's button, so a click in the edited cell reaches
        // actionPerformed.
        renderer.getButton().addActionListener(this);
    }

    @Override
    public Object getCellEditorValue() {
        return spectrum;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table,
            Object value, boolean isSelected, int row, int column) {
        spectrum = (PanelWirelineLogProperties.Spectrum) value;
        return renderer.getTableCellRendererComponent(table, value, isSelected, isSelected, row, column);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // spectrum's fields are read directly, so getTableCellEditorComponent must first have set
        // it to a non-null Spectrum.
        DialogSpectrum dialog = new DialogSpectrum(dialogParent, true, spectrum.sfHueLeft, spectrum.sfHueRight);
        dialog.setLocationRelativeTo(dialogParent);
        dialog.setVisible(true);
        if (dialog.isOK()) {
            // A new Spectrum is created rather than the existing object being changed, so the
            // table model's object is untouched until the value is committed.
            spectrum = new PanelWirelineLogProperties.Spectrum(dialog.getValue1(), dialog.getValue2());
            fireEditingStopped();
        } else {
            //leave spectrum unchanged
            fireEditingCanceled();
        }
    }
}
