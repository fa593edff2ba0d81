package rensaza;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import ixtenix.core.ChartManager;

import model2_1.AbnScheme;
import model2_1.AgeCurve;
import model2_1.CompositeStandard;
import model2_1.IGDScheme;
import model2_1.LogDef;
import model2_1.SBdb;
import model2_1.TSCreatorReader;
import model2_1.Taxon;
import model2_1.Userdef;
import model2_1.Well;
import model2_1.WsWell;
import util.InvalidFieldException;
import util.SBException;
import util.exception.StackError;

/**
 * Organiser window that matches workspace contents (ws) against the database (db); inWizard is
 * cleared whenever a match dialog is not confirmed, which ends the wizard sequence and lets the
 * view refresh.
 */
public class FrameOrganiser extends SBFrame implements PropertyChangeListener {

    private final FrameRensaza parent;
    private final SBdb db;
    private ChartManager wsCM;
    private SBdb ws;
    private boolean inWizard;
    /**
     * Tracks the table resize mode toggled by the auto-scroll menu item; starts true to match
     * AUTO_RESIZE_SUBSEQUENT_COLUMNS.
     */
    private boolean autoResize = true;

    private JTabbedPane jTabbedPane1;

    /**
     * Reads the schemes and event lists from a TSCreator file and matches the selected
     * scheme and events with the database
     */
    private void openTSCCreatorFile() {
        File file = SbugsIO.chooseFileToOpen(db, this, "WINTSCFIL", "TSCreator data files", "jar",
                "txt");
        if (file == null) {
            return;
        }
        try {
            TSCreatorReader reader = new TSCreatorReader(ws, file.getPath());
            // A file with no readable scheme lists stops here, before the selection dialog is
            // shown.
            if (reader.getLists().isEmpty()) {
                JOptionPane.showMessageDialog(this, "Unable to read any schemes from file",
                        this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            } else {
                DialogTSCreator dialog = new DialogTSCreator(this, true, db, ws, reader);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                // Cancelling the selection dialog abandons the import, so neither events nor
                // scheme are stored.
                if (!dialog.isOK) {
                    return;
                }
                TSCreatorReader.TSCScheme scheme = dialog.getScheme();
                // now get the events and create the standard
                if (dialog.getEventList() != null) {
                    TSCreatorReader.TSCEventList events = dialog.getEventList();
                    if (events.needsFilter()) {
                        int opt =
                                JOptionPane.showConfirmDialog(this,
                                        "Do you want to filter the * * and [ ] contents from the TSC events?",
                                        this.getTitle(), JOptionPane.YES_NO_OPTION,
                                        JOptionPane.QUESTION_MESSAGE);
                        // Names are filtered only when the user answers Yes; closing the prompt
                        // counts as No.
                        if (opt == JOptionPane.YES_OPTION) {
                            events.filterNames();
                        }
                    }
                    // remove blank events
                    events.removeBlankEvents();
                    events.getEvents(ws);
                    DialogMatchEvents dialogMatchEvents = new DialogMatchEvents(
                            this, true, ws, db, true);
                    dialogMatchEvents.setLocationRelativeTo(this);
                    dialogMatchEvents.setVisible(true);
                    // The composite standard is built only after the events are matched; a
                    // cancelled match skips it.
                    if (dialogMatchEvents.isOK()) {
                        List<SBException> exceptions = new LinkedList<>();
                        // Events that cannot be added are collected in this list instead of
                        // aborting the build, so the remaining events still form the standard.
                        CompositeStandard std = events.getCompositeStandard(exceptions);
                        // show exceptions
                        if (exceptions.size() > 0) {
                            DialogList dialogl = new DialogList(this, true,
                                    "Events not added to composite", db, exceptions, false, false);
                            dialogl.setLocationRelativeTo(this);
                            dialogl.setVisible(true);
                        }
                        DialogMatchCmpStd matchdialog = new DialogMatchCmpStd(this, true, std, db,
                                inWizard);
                        matchdialog.setLocationRelativeTo(this);
                        matchdialog.setVisible(true);
                    }

                }
                // The scheme is handled independently of the events, so it can still be stored
                // when no event list was chosen or the event match was cancelled.
                if (dialog.useScheme()) {
                    IGDScheme igdScheme = scheme.getScheme(ws);
                    // A type of zero or less means the scheme type could not be determined, and
                    // the scheme is not added to the workspace.
                    if (igdScheme.getIGDType() > 0) {
                        ws.addIGDScheme(igdScheme);
                        DialogMatchIGDScheme dialogMatchScheme = new DialogMatchIGDScheme(this,
                                true, igdScheme, db, false);
                        dialogMatchScheme.setLocationRelativeTo(this);
                        dialogMatchScheme.setVisible(true);
                    } else {
                        JOptionPane.showMessageDialog(this,
                                "Cannot determine scheme type - scheme not stored.",
                                this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    }
                }

            }
        }
        catch (IOException ioe) {
            StackError.showStackError("Error reading file", ioe);
        }
        catch (SQLException | SBException | InvalidFieldException e) {
            StackError.showStackError("Error", e);
        }
        catch (RuntimeException re) {
            // Runtime failures from the reader or dialogs are reported rather than left to the
            // Swing event thread.
            StackError.showStackError("", re);
        }
    }

    private void jMenuItemMatchWellsActionPerformed(ActionEvent evt) {
        try {
            DialogMatchWells dialog = new DialogMatchWells(this, true, ws, db);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // The view is refreshed whether or not the dialog was confirmed; only the wizard flag
            // depends on it.
            if (!dialog.isOK()) {
                inWizard = false;
            }
            // now update the organiser view
            this.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
            refreshView();
        }
        catch (Exception e) {
            StackError.showStackError("Error matching wells", e);
        }
        finally {
            // The cursor is reset in finally, so an exception during refresh does not leave the
            // wait cursor showing.
            this.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
        }
    }

    private void jCheckBoxMenuItemAutoScrollActionPerformed(ActionEvent evt) {
        Component[] comps = jTabbedPane1.getComponents();
        for (Component comp : comps) {
            if (comp instanceof JPanelOrganiser) {
                JPanelOrganiser panel = (JPanelOrganiser) comp;
                // The mode is toggled once per organiser panel, so with several panels their modes
                // alternate and the flag ends up reflecting only the last panel.
                if (autoResize) {
                    panel.getJtableOrg().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                    autoResize = false;
                } else {
                    panel.getJtableOrg().setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
                    autoResize = true;
                }
            }
        }
    }

    /**
     * Matches the Analysts from the Workspace to UserDefs using DialogMatchAnalysts
     */
    private void jMenuItemMatchAnalystsActionPerformed(ActionEvent evt) {
        matchAnalysts();
    }

    void matchAnalysts() {
        // open dialog to match with database
        try {
            // In wizard mode the dialog opens even with no analysts, so the wizard can step
            // through every stage.
            if (!inWizard && (ws.getUsers() == null || ws.getUsers().isEmpty())) {
                JOptionPane.showMessageDialog(this, "There are no analysts in the workspace",
                        "Match Analysts", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            DialogMatchAnalysts dialog = new DialogMatchAnalysts(this, true, ws, db, inWizard);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (!dialog.isOK()) {
                inWizard = false;
            }
        }
        catch (SQLException e) {
            // A SQL failure still falls through to the refresh below when not in the wizard.
            FrameRensaza.showStackError("Error opening Match Personnel dialog", e, db);
        }
        // update view
        if (!inWizard) {
            refreshView(Userdef.class);
        }
    }

    void matchLogDefs() {
        try {
            DialogMatchLogdef dialog = new DialogMatchLogdef(this, true, ws, db, inWizard);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (!dialog.isOK()) {
                inWizard = false;
            }
        }
        catch (SQLException e) {
            FrameRensaza.showStackError("Error opening Dialog", e, db);
        }
        // update view
        if (!inWizard) {
            refreshView(LogDef.class);
        }
    }

    void matchAgeCurves() {
        try {
            // This dialog is owned by the parent frame rather than by this organiser.
            DialogMatchAgeCurves dialog = new DialogMatchAgeCurves(parent, true, ws, db, inWizard);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (!dialog.isOK()) {
                inWizard = false;
            }
        }
        catch (SQLException e) {
            FrameRensaza.showStackError("Error opening Dialog", e, db);
        }
        // update view
        if (!inWizard) {
            refreshView(AgeCurve.class);
        }
    }

    private void jMenuItemMatchTaxaActionPerformed(ActionEvent evt) {
        matchTaxa(evt);
    }

    void matchTaxa(ActionEvent evt) {
        if (!inWizard && !ws.hasTaxa()) {
            JOptionPane.showMessageDialog(this, "There are no taxa in the workspace",
                    "Match Taxa", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            DialogMatchTaxa dialog = new DialogMatchTaxa(this, true, ws, wsCM, db, inWizard);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (!dialog.isOK()) {
                inWizard = false;
            }
            // Sample status is recalculated only for menu-driven calls (non-null evt); wizard
            // calls pass null and skip it.
            if (evt != null) {
                Iterator<Well> it = ws.getWellIterator();
                while (it.hasNext()) {
                    // The cast assumes every well in the workspace is a WsWell.
                    WsWell w = (WsWell) it.next();
                    w.updateSampleStatus(true);
                }
            }
        }
        catch (SQLException | SBException e) {
            StackError.showStackError("Error opening Match Taxa dialog", e);
        }
        // update view
        if (!inWizard) {
            refreshView(Taxon.class);
        }
    }

    /**
     * Matches abundance schemes from the workspace to abundance schemes in the database
     */
    private void jMenuItemMatchAbundanceActionPerformed(ActionEvent evt) {
        try {
            if (ws.getAbnSchemes().isEmpty()) {
                JOptionPane.showMessageDialog(this,
                        "There are no abundance schemes in the workspace",
                        "Match Abundance", JOptionPane.WARNING_MESSAGE);
                return;
            }
            AbnScheme scheme;
            // With more than one scheme the user must pick one; with exactly one it is used
            // directly.
            if (ws.getAbnSchemes().size() > 1) {
                DialogSelectAbnScheme dialogSel = new DialogSelectAbnScheme(this, true, ws);
                dialogSel.setLocationRelativeTo(this);
                dialogSel.setVisible(true);
                // A null selection means the selection dialog was cancelled, and nothing is
                // matched.
                if (dialogSel.scheme == null) {
                    return;
                }
                scheme = dialogSel.scheme;
            } else {
                scheme = (AbnScheme) ws.getAbnSchemes().get(0);
            }
            matchAbnScheme(scheme);
        }
        catch (Exception e) {
            StackError.showStackError("Error opening Match abundance dialog.", e);
        }

        // update the well table
        if (!inWizard) {
            // The refresh has its own handler so that a failure there is reported separately from
            // a matching error.
            try {
                refreshView();
            }
            catch (Exception e) {
                StackError.showStackError("Error matching abundance", e);
            }

        }
    }

    /**
     * Checks all analysts from the workspace are matched with userdefs in database before allowing
     * the user to save details in the database.
     */
    private boolean checkAnalystsMatched() throws SQLException {
        Iterator<Userdef> users = ws.getUsers().iterator();
        while (users.hasNext()) {
            Userdef user = users.next();
            // A null link marks an analyst not yet matched to a database Userdef; the first one
            // found stops the check with a warning.
            if (user.getLink() == null) {
                JOptionPane.showMessageDialog(this,
                        "Analysts not matched. Use Match | Analysts", this.getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Check for wells and/or charts loaded and save each in the database
     */
    private void saveAllInDatabase() {
        // Wells and charts are saved independently; either step is skipped when it has nothing
        // loaded.
        if (ws.getnLoadedWells() > 0) {
            saveInDatabase(false);
        }
        if (wsCM != null && wsCM.hasDataLoaded()) {
            saveChartsInDatabase();
        }

    }

}
