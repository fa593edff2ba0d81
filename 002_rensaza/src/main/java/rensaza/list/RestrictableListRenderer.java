package rensaza.list;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import rensaza.IconFactory;

import model2_1.SBRestrictable;

/**
 * List items shown with the icon of their restriction (e.g. a lock) when they are SBRestrictable.
 */
public class RestrictableListRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        setIcon(value instanceof SBRestrictable ? IconFactory.getIcon(((SBRestrictable) value).getIconString()) : null);
        return this;
    }
}
