package rensaza.list;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import rensaza.IconFactory;

import model2_1.TxGroup;

import util.SBException;

/**
 * Taxon groups shown with the project or global icon, locked when the group is read-only, as in
 * the group table. If the read-only check fails no icon is shown.
 */
public class RestrictableProjectListCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        setIcon(null);
        if (value instanceof TxGroup) {
            TxGroup g = (TxGroup) value;
            try {
                if (g.getProjID() > 0) {
                    setIcon(g.isReadOnly() ? IconFactory.getIconProjectLocked() : IconFactory.getIconProjectUnlocked());
                } else {
                    setIcon(g.isReadOnly() ? IconFactory.getIconGlobalLocked() : IconFactory.getIconGlobalUnlocked());
                }
            } catch (SBException sbe) {
                sbe.printStackTrace();
            }
        }
        return this;
    }
}
