package rensaza.table;

import javax.swing.JComboBox;

public class EnumEditor extends ComboEditor {

    /**
     * @param nullValue the display value to use for null, pass null to 
     * remove null from list
     *
     */
    public EnumEditor(JComboBox combo, Class<? extends Enum> c, String nullValue) {
        //careful calling super(...) before an init method
        super(combo);
        init(combo, c, nullValue);

    }

    /**
     * The null display string goes first, and getCellEditorValue maps any String back to null.
     * Popup height is capped only for lists shorter than 12, so that every item fits without
     * scrolling.
     */
    private void init(JComboBox combo, Class<? extends Enum> c, String nullValue) {
        if (nullValue != null) {
            combo.addItem(nullValue);
        }
        Enum[] enumConstants = c.getEnumConstants();
        for (Enum e : enumConstants) {
            combo.addItem(e);
        }

        combo.setFocusable(false);
        combo.putClientProperty("JComboBox.isPopDown", true);

        //fix the size of the combo box popup to be small
        if (enumConstants.length < 12) {
            // For example, 4 constants plus a null entry give 5 visible rows.
            combo.setMaximumRowCount(enumConstants.length + (nullValue != null ? 1 : 0));
        }

    }

    @Override
    public Object getCellEditorValue() {
        Object o = ((JComboBox) getComponent()).getSelectedItem();
        if (o instanceof String) {
            return null;
        } else {
            return o;
        }
    }
}
