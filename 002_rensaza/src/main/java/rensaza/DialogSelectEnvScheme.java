/*
 * Wraps DialogList to list the workspace's environment schemes and expose the chosen one, typed,
 * as scheme.
 */
package rensaza;

import java.awt.Frame;
import java.sql.SQLException;

import model2_1.EnvScheme;
import model2_1.SBdb;

/**
 * Picks one of the workspace's palaeoenvironment schemes; scheme stays null after Cancel.
 */
public class DialogSelectEnvScheme extends DialogList {

    EnvScheme scheme = null;

    public DialogSelectEnvScheme(Frame parent, boolean modal, SBdb ws) throws SQLException {
        super(parent, modal, "Select Palaeoenvironment Scheme", ws, ws.getEnvSchemes(), true, false);
    }

    @Override
    public void setVisible(boolean visible) {
        // When the dialog is modal this call blocks until it closes, so the base class's selection
        // is read afterwards.
        super.setVisible(visible);
        if (visible) {
            scheme = (EnvScheme) selection;
        }
    }
}
