package rensaza.controls;

import javax.swing.JRadioButton;

/**
 * A radio button standing for one constant of an enum, grouped by EnumButtonGroup.
 */
public class EnumRadioButton<E extends Enum<E>> extends JRadioButton {

    /**
     * The enum constant this button stands for; it is fixed when the button is made.
     */
    private final E value;

    public EnumRadioButton(E value) {
        this.value = value;
    }

    public E getValue() {
        return value;
    }
}
