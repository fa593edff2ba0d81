/*
 * DialogList shows the workspace's abundance schemes. Once setVisible(true) returns, which for a
 * modal dialog is after it closes, the list's selection is copied into scheme.
 */
package rensaza;

import java.awt.Frame;
import java.sql.SQLException;

import model2_1.AbnScheme;
import model2_1.SBdb;

/**
 * Picks one of the workspace's abundance schemes; scheme stays null after Cancel.
 */
public class DialogSelectAbnScheme extends DialogList {

    AbnScheme scheme = null;

    public DialogSelectAbnScheme(Frame parent, boolean modal, SBdb ws) throws SQLException {
        super(parent, modal, "Select Abundance Scheme", ws, ws.getAbnSchemes(), true, false);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            scheme = (AbnScheme) selection;
        }
    }
}
