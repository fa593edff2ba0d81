package model2_1.wellinterp;

import java.util.Collections;
import java.util.List;

/**
 * A read-only view of one list of a well interpretation's items, e.g. the picks of one scheme,
 * for tables to show without being able to change the list.
 */
public class InterpListViewer<T extends InterpItem> {

    private final List<T> list;

    public InterpListViewer(List<T> list) {
        // The list is wrapped, not copied, so later changes made by its owner show through here,
        // while any change made through this view throws UnsupportedOperationException.
        this.list = Collections.unmodifiableList(list);
    }

    public T get(int index) {
        return list.get(index);
    }

    public int size() {
        return list.size();
    }

    public List<T> getList() {
        return list;
    }
}
