/*
 * Collection editor offering every constant of the given enum class, labelled "event types" for
 * SBEvent.EventType and "types" otherwise; it does not allow an empty selection.
 */
package rensaza.table;

import javax.swing.JFrame;

import model2_1.SBEvent;

public class EnumCollectionEditor extends CollectionEditor {

    private final Class<? extends Enum> c;

    public EnumCollectionEditor(JFrame parent, Class<? extends Enum> c) {
        super(parent);
        this.c = c;
    }

    @Override
    Object[] getFullList() {
        // Constants come back in declaration order.
        return c.getEnumConstants();
    }

    @Override
    String getSelectionType() {
        if (c == SBEvent.EventType.class) {
            return "event types";
        } else {
            return "types";
        }
    }

    @Override
    boolean allowNone() {
        return false;
    }
}
