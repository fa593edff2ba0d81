package rensaza.uiutil;

import javax.swing.JComboBox;

/**
 * A combo box of the constants of an enum, filled by init.
 */
public class EnumCombo extends JComboBox<Object> {

    public void init(Class<? extends Enum> c) {
        // Cleared first, so calling init again replaces the items.
        removeAllItems();
        // In declaration order.
        for (Enum e : c.getEnumConstants()) {
            addItem(e);
        }
    }
}
