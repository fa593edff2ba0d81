package rensaza.table;

/**
 * A renderer that can be drawn disabled, e.g. when the combo it stands for cannot be edited.
 */
public interface AbledRenderer {

    /**
     * False draws the renderer disabled; true draws it normally again.
     */
    void setEnabled(boolean enabled);
}
