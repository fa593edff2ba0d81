package rensaza.uiutil;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Builds text fields and documents that refuse unwanted input as it is typed or pasted.
 */
public class TextFieldUtils {

    private TextFieldUtils() {
    }

    /**
     * A document holding only a whole number no larger than max in magnitude, with a leading '-'
     * only when negatives are allowed; e.g. with max 99, "100" and "1.5" cannot be typed.
     */
    public static Document buildIntegerDocument(final boolean allowNegative, final long max) {
        return new PlainDocument() {
            @Override
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                if (str == null) {
                    return;
                }
                // The text as it would read after the insert: "12" with "5" at offset 1 gives
                // "152". The whole text is checked, not just the inserted piece.
                String text = getText(0, offs) + str + getText(offs, getLength() - offs);
                // A lone '-' must be let through, or no negative number could be started.
                if (allowNegative && text.equals("-")) {
                    super.insertString(offs, str, a);
                    return;
                }
                if (!text.matches(allowNegative ? "-?\\d+" : "\\d+")) {
                    return;
                }
                try {
                    // NumberFormatException here means more digits than a long holds, and that is
                    // refused like a value above max.
                    if (Math.abs(Long.parseLong(text)) > max) {
                        return;
                    }
                } catch (NumberFormatException e) {
                    return;
                }
                super.insertString(offs, str, a);
            }
        };
    }

    /**
     * A text field holding at most maxLength characters; of a longer insert only the part that
     * fits is kept.
     */
    public static JTextField buildLimitedLengthTextField(final int maxLength) {
        JTextField field = new JTextField();
        field.setDocument(new PlainDocument() {
            @Override
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                if (str == null) {
                    return;
                }
                // room is zero or less when the field is full. With maxLength 5 and "abc" present,
                // pasting "xyz12" keeps "xy".
                int room = maxLength - getLength();
                if (room > 0) {
                    super.insertString(offs, str.length() > room ? str.substring(0, room) : str, a);
                }
            }
        });
        return field;
    }
}
