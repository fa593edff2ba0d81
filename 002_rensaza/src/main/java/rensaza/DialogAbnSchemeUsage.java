package rensaza;

import java.sql.SQLException;

import javax.swing.JDialog;

import model2_1.AbnScheme;
import model2_1.SBdb;

import util.SBException;

/**
 * Shows where an abundance scheme is used: how many analyst headers are recorded with it, and the
 * wells with semi-quantitative abundances recorded under it.
 */
public class DialogAbnSchemeUsage extends DialogList {

    public DialogAbnSchemeUsage(JDialog parent, boolean modal, SBdb db, AbnScheme scheme) throws SBException, SQLException {
        // The header count and the well list are both read from the database while the dialog is
        // built. Either read can throw SQLException.
        super(parent, modal, scheme + " : " + scheme.getNoccs() + " analyst headers; wells with abundances", db,
                scheme.getWellUsage(), false, false);
    }
}
