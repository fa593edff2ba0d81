package rensaza.controls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;

/**
 * A button group of EnumRadioButtons read and set by enum value.
 */
public class EnumButtonGroup<E extends Enum<E>> extends ButtonGroup {

    private final List<EnumRadioButton<E>> enumButtons;

    @SafeVarargs
    public EnumButtonGroup(EnumRadioButton<E>... buttons) {
        // The buttons are copied into a new list, so changing the passed array later has no effect
        // here.
        enumButtons = new ArrayList<>(Arrays.asList(buttons));
        for (EnumRadioButton<E> b : buttons) {
            add(b);
        }
    }

    /**
     * Selects the button of the value; null, or a value without a button, clears the selection.
     */
    public void setSelection(E value) {
        for (EnumRadioButton<E> b : enumButtons) {
            // The first button with that value is selected, and the group deselects the others.
            if (b.getValue() == value) {
                b.setSelected(true);
                return;
            }
        }
        clearSelection();
    }

    /**
     * The value of the selected button, or null when none is selected.
     */
    public E getSelectedValue() {
        // A button group allows at most one selected button, so the first one found is the
        // selection.
        for (EnumRadioButton<E> b : enumButtons) {
            if (b.isSelected()) {
                return b.getValue();
            }
        }
        return null;
    }
}
