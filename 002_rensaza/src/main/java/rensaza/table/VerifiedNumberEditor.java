package rensaza.table;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.InputVerifier;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

import util.NumberUtils;

/**
 * Text field editor for numbers whose edit can only be stopped when the verifier set by a
 * subclass accepts the text (the verifier also marks the field). The value is a Double when a
 * Double was edited, otherwise a Float.
 */
public class VerifiedNumberEditor extends DefaultCellEditor {

    private InputVerifier verifier;
    private boolean doubleValue;

    public VerifiedNumberEditor() {
        super(new JTextField());
    }

    public void setVerifier(InputVerifier verifier) {
        this.verifier = verifier;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Decided afresh for each edit from the value being edited, so one editor serves both
        // Float and Double cells.
        doubleValue = value instanceof Double;
        JTextField field = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // Clears any red border left by a refused earlier edit. The line is the field's own
        // colour, so it matches the width of the verifier's border.
        field.setBorder(new CompoundBorder(new LineBorder(field.getBackground()), TableCellUtils.getEmptyBorder()));
        return field;
    }

    /**
     * Refused (editing goes on) while the text fails verification.
     */
    @Override
    public boolean stopCellEditing() {
        // Without a verifier, editing can always stop.
        if (verifier != null && !verifier.verify(editorComponent)) {
            return false;
        }
        return super.stopCellEditing();
    }

    @Override
    public Object getCellEditorValue() {
        String text = ((JTextField) editorComponent).getText();
        if (doubleValue) {
            return NumberUtils.tryParseDouble(text);
        }
        return NumberUtils.tryParseFloat(text);
    }
}
