package model2_1;

import javax.swing.JComboBox;

/**
 * Helpers for the category combos that SBdb.fillCatCombo fills.
 */
public class Categories {

    private Categories() {
    }

    /** The mnemonic of the combo's selected category, or "" when none is selected. */
    public static String getCatmnem(JComboBox combo) {
        Object o = combo.getSelectedItem();
        // Any selection that is not a Category, including null, gives "".
        return o instanceof Category ? ((Category) o).getMnem() : "";
    }
}
