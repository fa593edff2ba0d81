package rensaza.uiutil;

/**
 * A combo box entry holding a value under a display label; the combo shows the label.
 */
public class ComboboxItem<T> {

    private final T value;
    private final String label;

    public ComboboxItem(T value, String label) {
        this.value = value;
        this.label = label;
    }

    public T getValue() {
        return value;
    }

    /**
     * JComboBox shows toString. equals is not overridden, so selecting an item needs the same
     * instance.
     */
    @Override
    public String toString() {
        return label;
    }
}
