/*
 * Button cell editor that picks an IGDScheme through two modal dialogs: first an IGD type, then a
 * scheme of that type loaded from the database. The scheme field holds the value being edited. It
 * is set from the cell when editing starts, then replaced by the dialog's choice or by null. A
 * selection commits through fireEditingStopped. Cancelling either dialog, or any exception,
 * cancels the edit. The clear button commits null.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JTable;

import rensaza.DialogSelectIGDType;
import rensaza.DialogSelectScheme;

import model2_1.IGDScheme;
import model2_1.SBdb;

public class SchemeButtonEditor extends ButtonEditor {

    private final JFrame parent;
    private final SBdb sbdb;
    private IGDScheme scheme;

    public SchemeButtonEditor(JFrame parent, SBdb sbdb) {
        super();
        this.parent = parent;
        this.sbdb = sbdb;
    }

    @Override
    public Object getCellEditorValue() {
        return scheme;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table,
            Object value, boolean isSelected, int row, int column) {
        scheme = (IGDScheme) value;
        // isSelected is also passed as hasFocus, so the editor looks like a focused cell only when
        // it is selected.
        return renderer.getTableCellRendererComponent(table, value, isSelected, isSelected, row, column);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == renderer.getButton()) {
            DialogSelectIGDType typeDialog = new DialogSelectIGDType(parent, true, false, false, false, false);
            typeDialog.setLocationRelativeTo(parent);
            typeDialog.setVisible(true);
            //check not cancelled
            if (!typeDialog.isOK()) {
                // scheme is nulled before cancelling. After a cancel the table does not read the
                // editor value, so the cell keeps its old scheme.
                scheme = null;
                fireEditingCanceled();
                return;
            }
            try {
                DialogSelectScheme dialog = new DialogSelectScheme(parent, true, sbdb, typeDialog.getIgdType());
                dialog.setLocationRelativeTo(parent);
                dialog.setVisible(true);
                if (dialog.getSelection() != null) {
                    scheme = dialog.getSelection();
                    fireEditingStopped();
                } else {
                    scheme = null;
                    fireEditingCanceled();
                }
            } catch (Exception ex) {
                scheme = null;
                ex.printStackTrace();
                fireEditingCanceled();
            }
        } else if (e.getSource() == renderer.getClearButton()) {
            // Unlike cancel, clearing commits null as the new cell value.
            scheme = null;
            fireEditingStopped();
        }
    }
}
