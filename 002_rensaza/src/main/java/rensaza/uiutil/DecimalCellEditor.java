package rensaza.uiutil;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.border.Border;

import util.NumberUtils;

/**
 * Text field editor for decimal numbers: the edit only stops when the text is empty (no value) or
 * a number, e.g. "-" or "." is refused; a refused text gets a red border. The value is the text.
 */
public class DecimalCellEditor extends DefaultCellEditor {

    private final Border border;

    public DecimalCellEditor(JTextField textField) {
        super(textField);
        // The field's own border, put back once the text is accepted.
        border = textField.getBorder();
    }

    @Override
    public boolean stopCellEditing() {
        JTextField field = (JTextField) getComponent();
        String text = field.getText().trim();
        // Surrounding spaces are ignored; any text for which tryParseDouble gives null keeps the
        // editor open.
        if (!text.isEmpty() && NumberUtils.tryParseDouble(text) == null) {
            field.setBorder(BorderFactory.createLineBorder(Color.RED));
            return false;
        }
        field.setBorder(border);
        return super.stopCellEditing();
    }
}
