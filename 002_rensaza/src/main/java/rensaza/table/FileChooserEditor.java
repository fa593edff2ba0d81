/*
 * Holds the edited File in file between getTableCellEditorComponent and getCellEditorValue, while
 * actionPerformed handles the renderer's buttons.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTable;

/**
 * Edits a File cell with a file chooser opened from the "..." button; the clear button sets null.
 */
public class FileChooserEditor extends ButtonEditor {

    /**
     * One chooser is kept for the editor's life instead of a new one per edit.
     */
    private final JFileChooser chooser = new JFileChooser();
    private File file;

    @Override
    public Object getCellEditorValue() {
        return file;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The cell value must be a File or null, or the cast fails.
        file = (File) value;
        return renderer.getTableCellRendererComponent(table, value, isSelected, isSelected, row, column);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The clear button ends the edit at once with null, without opening the chooser.
        if (e.getSource() == renderer.getClearButton()) {
            file = null;
            fireEditingStopped();
            return;
        }
        // The chooser opens on the file the cell already holds.
        chooser.setSelectedFile(file);
        if (chooser.showOpenDialog(renderer) == JFileChooser.APPROVE_OPTION) {
            file = chooser.getSelectedFile();
            fireEditingStopped();
        } else {
            // Closing the chooser without approving cancels the edit, so the cell keeps its old
            // file.
            fireEditingCanceled();
        }
    }
}
