/*
 * Collection editor offering every Discipline constant, plus a trailing null when
 * allowNullValue(true) was called. It is labelled "Disciplines" and allows an empty selection.
 */
package rensaza.table;

import javax.swing.JFrame;

import model2_1.api.Discipline;

public class DisciplineCollectionEditor extends CollectionEditor implements AllowNullEditor {

    public DisciplineCollectionEditor(JFrame frame) {
        super(frame);
    }

    @Override
    Object[] getFullList() {
        if (!includeNull) {
            return Discipline.values();
        }
        //append a null

        Object[] arr = new Object[Discipline.values().length + 1];
        // With four disciplines, for example, the array has five slots: indices 0 to 3 hold the
        // constants and index 4 stays null.
        System.arraycopy(Discipline.values(), 0, arr, 0, arr.length - 1);
        arr[arr.length - 1] = null;
        return arr;
    }

    @Override
    String getSelectionType() {
        return "Disciplines";
    }
    /**
     * Read on each getFullList call, so a change applies to the next list built.
     */
    private boolean includeNull = false;

    @Override
    public void allowNullValue(boolean allowNull) {
        this.includeNull = allowNull;
    }

    @Override
    boolean allowNone() {
        return true;
    }
}
