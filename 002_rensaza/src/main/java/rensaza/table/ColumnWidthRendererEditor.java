/*
 * Uses one class as both renderer and editor for ColumnWidth cells, each drawn as a Row holding a
 * check box and a width field. The renderer fills renderRow from the value, while
 * getTableCellEditorComponent keeps the value in original and fills editRow. When the edit stops,
 * getCellEditorValue builds the result from original plus what editRow shows.
 */
package rensaza.table;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import ixtenix.panel.PanelProperties;

/**
 * Renders and edits a column width: a "show" check box and the width. Unticking hides the column
 * and ticking shows it again at its last width; a typed positive whole number sets the width of a
 * shown column, other text leaves it as it was.
 */
public class ColumnWidthRendererEditor extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {

    /**
     * Painting and editing use separate rows, so repainting other cells does not overwrite the
     * text being edited.
     */
    private final Row renderRow = new Row();
    private final Row editRow = new Row();
    /**
     * Set on each edit start and read when the edit ends; null means the cell had no value.
     */
    private PanelProperties.ColumnWidth original;

    private static class Row extends JPanel {
        final JCheckBox show = new JCheckBox("show");
        final JTextField width = new JTextField(4);

        Row() {
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            show.setOpaque(false);
            add(show);
            add(width);
        }

        void set(JTable table, Object value, boolean isSelected) {
            PanelProperties.ColumnWidth cw = (PanelProperties.ColumnWidth) value;
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            show.setSelected(cw != null && cw.show());
            // A hidden column shows an empty width field; a shown one shows its width through an
            // int cast.
            width.setText(cw != null && cw.show() ? Integer.toString((int) cw.width()) : "");
            width.setEnabled(show.isSelected());
        }
    }

    public ColumnWidthRendererEditor() {
        // Ticking the box, or pressing Enter in the width field, ends the edit at once.
        editRow.show.addActionListener(e -> stopCellEditing());
        editRow.width.addActionListener(e -> stopCellEditing());
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        renderRow.set(table, value, isSelected);
        return renderRow;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        original = (PanelProperties.ColumnWidth) value;
        // The edit row is always drawn with the selection background.
        editRow.set(table, value, true);
        return editRow;
    }

    @Override
    public Object getCellEditorValue() {
        // With no original value the result starts hidden with width 0. showColumn and setWidth
        // act on this new object, not on original.
        PanelProperties.ColumnWidth cw = original == null ? new PanelProperties.ColumnWidth(0, false)
                : new PanelProperties.ColumnWidth(original);
        // Only the show flag changes on unticking, so the old width comes back when the box is
        // ticked again.
        cw.showColumn(editRow.show.isSelected());
        if (cw.show()) {
            try {
                // From a width of 150, typing "200" gives 200, while "0", "-5" or "abc" keep 150.
                int w = Integer.parseInt(editRow.width.getText().trim());
                if (w > 0) {
                    cw.setWidth(w);
                }
            } catch (NumberFormatException e) {
                // keep the width it had
            }
        }
        return cw;
    }
}
