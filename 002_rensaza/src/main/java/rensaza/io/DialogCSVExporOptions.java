package rensaza.io;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JOptionPane;

import util.gridwriter.CSVExportOptions;

/**
 * Asks for the column delimiter and decimal separator of a CSV export.
 */
public class DialogCSVExporOptions {

    private DialogCSVExporOptions() {
    }

    /** The options chosen, or null when cancelled. */
    public static CSVExportOptions showNewCSVOptionsDialog(Window owner, Component parent) {
        JPanelCSVOptions panel = new JPanelCSVOptions();
        // The dialog is placed over the parent when one is given, otherwise over the owner.
        int opt = JOptionPane.showConfirmDialog(parent != null ? parent : owner, panel, "CSV Options",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // Closing the window counts as cancel, so it also gives null.
        return opt == JOptionPane.OK_OPTION ? panel.getSelectedOptions() : null;
    }
}
