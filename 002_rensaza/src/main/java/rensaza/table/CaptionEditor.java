package rensaza.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import ixtenix.core.CaptionTemplate;

/**
 * Edits a caption text. The "..." button opens the text with a list of the caption fields
 * (CaptionTemplate), a chosen field being inserted at the caret as its display string, e.g.
 * "<Well Name>". Null is the default caption (shown as "<default>", set by the clear button) and
 * an empty text no caption.
 */
public class CaptionEditor extends ButtonEditor {

    private final Frame parent;
    private String caption;

    public CaptionEditor(Frame parent) {
        super("<default>");
        this.parent = parent;
        renderer.canClear(true);
    }

    @Override
    public Object getCellEditorValue() {
        return caption;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // A String, or null for the default caption.
        caption = (String) value;
        // The editing component is the renderer itself, so the cell keeps its look with live
        // buttons. isSelected also serves as hasFocus.
        return renderer.getTableCellRendererComponent(table, value, isSelected, isSelected, row, column);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == renderer.getClearButton()) {
            // Clearing gives null, the default caption, not the empty text that means no caption.
            caption = null;
            fireEditingStopped();
            return;
        }
        final JTextField field = new JTextField(caption, 30);
        final JComboBox<String> fields = new JComboBox<>();
        // Entry 0 is only a prompt. The listener ignores it and resets to it after each insertion,
        // so the same field can be inserted again.
        fields.addItem("Insert field...");
        for (CaptionTemplate t : CaptionTemplate.values()) {
            fields.addItem(t.toDisplayString());
        }
        fields.addActionListener(evt -> {
            if (fields.getSelectedIndex() > 0) {
                // Inserts at the caret, replacing any selected text.
                field.replaceSelection((String) fields.getSelectedItem());
                fields.setSelectedIndex(0);
                field.requestFocusInWindow();
            }
        });
        JPanel panel = new JPanel(new BorderLayout(0, 5));
        panel.add(field, BorderLayout.CENTER);
        panel.add(fields, BorderLayout.SOUTH);
        int opt = JOptionPane.showConfirmDialog(parent, panel, "Caption", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE);
        if (opt == JOptionPane.OK_OPTION) {
            // OK with an empty field stores "", which means no caption.
            caption = field.getText();
            fireEditingStopped();
        } else {
            // Cancelling, or closing the dialog, leaves the caption as it was.
            fireEditingCanceled();
        }
    }
}
