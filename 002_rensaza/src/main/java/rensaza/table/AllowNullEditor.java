package rensaza.table;

/**
 * An editor that can offer null (no value) as a choice, e.g. through a clear button or a null
 * combo entry. Property tables set it per row before the editor is returned.
 */
public interface AllowNullEditor {

    /**
     * True offers null as a choice and false withholds it. It is set for each row before editing.
     */
    void allowNullValue(boolean allowNull);
}
