package rensaza;
import java.awt.Component;
import java.awt.Cursor;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import ixtenix.core.ChartManager;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsLicense;
import model2_1.DEXFile;
import model2_1.InterpHdr;
import model2_1.Lastval;
import model2_1.SBdb;
import model2_1.WsWell;
import util.SBException;
import util.exception.StackError;

public class FrameOrganiser extends SBFrame implements PropertyChangeListener {
	
    private static final Logger log = Logger.getLogger(FrameOrganiser.class.getName());

    private final FrameRensaza parent;
    private final SBdb db;
    private ChartManager wsCM;
    private SBdb ws;

    /** Units to export. */
    private char units = 'D';
    
    final Set<Integer> dataTypes = new HashSet<>();
    
    /** flag so that each child dialog knows that it's part of a sequence of
     * wizard pages - if any page is cancelled at any stage the wizard is
     * cancelled
     */
    private boolean inWizard;

    private javax.swing.JTabbedPane jTabbedPane1;

    /**
     * Returns true if any selected data type is 10 to 13.
     */
    private boolean hasIGDZoneDataTypes() {
        for (Integer columnType : dataTypes) {
            switch (columnType) {
                case 10:
                case 11:
                case 12:
                case 13:
                    return true;
            }
        }
        return false;
    }
    
    /**
     * Returns true if any selected data type is 2, 4, 6, 8 or 15.
     */
    private boolean hasEnvDataType() {
        for (Integer columnType : dataTypes) {
            switch (columnType) {
                case 2:
                case 4:
                case 6:
                case 8:
                case 15:
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns true if any selected data type is 3, 5, 7 or 9.
     */
    boolean hasCommentDataTypes() {
        for (Integer columnType : dataTypes) {
            switch (columnType) {
                    case 3:
                    case 5:
                    case 7:
                    case 9:
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns true as soon as one data type is an interp type. A type that makes the check throw
     * is reported and skipped, and the loop goes on.
     */
    private boolean hasIGDDataTypes() {
        for (Integer columnType : dataTypes) {
            try {
                if (!SBdb.isInterpDataType(columnType)) {
                    continue;
                }
                return true;
            } catch (SBException sbe) {
                StackError.showStackError("Error", sbe);
            }
        }
        return false;
    }

    /**
     * Runs the export wizard: choose wells or a project, choose data types, choose versions if
     * needed, load the workspace, then save. Any step that clears inWizard cancels the rest, and
     * the wait cursor is reset on each early return.
     */
    void export() {
        if (!SbugsLicense.checkRLMlicense()) {
            JOptionPane.showMessageDialog(this, "StrataBugs licence no longer available.", 
                    "StrataBugs", JOptionPane.ERROR_MESSAGE);
            jMenuItemExitActionPerformed(null);
            return;
        }
        //TODO should this ask for permission to continue
        if (!checkClear(false)) {
            return;
        }
        if (!allowExport()) {
            return;
        }
        inWizard = true;
        boolean selectByProject = false;
        try {
            if (db.getnProjects() > 1) {
                DialogWellProjectSelection dialog = new DialogWellProjectSelection(this, true);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                if (!dialog.isOK()) {
                    inWizard = false;
                    return;
                }
                selectByProject = dialog.selectByProject;
            }
        } catch (Exception se) {
            StackError.showStackError(se.toString(), se);
            inWizard = false;
            return;
        }
        // The open actions below and the data type step report a cancel only by clearing inWizard,
        // so inWizard is checked after each of them rather than relying on a return value.
        if (selectByProject) {
            this.jButtonOpenProjectActionPerformed(null);
        } else {
            this.jButtonOpenWellsActionPerformed(null);
        }
        if (!inWizard) {
            return;
        }
        setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        this.jMenuItemDataTypesActionPerformed(null);
        if (!inWizard) {
            setCursor(java.awt.Cursor.getDefaultCursor());
            return;
        }

        /* if there are interp data types, then only ask for the versions if there are multiple versions */
        if (hasIGDDataTypes()) {
            boolean found = false;

            // This label lets the inner loop stop the scan of every tab as soon as one well with a
            // second version is found.
            tabs:
            for (Component comp : jTabbedPane1.getComponents()) {
                if (comp instanceof JPanelOrganiser) {
                    JPanelOrganiser panel = (JPanelOrganiser) comp;
                    for (WsWell well : panel.model.wsWells) {
		// Interps are loaded before the iterator is read so the count reflects the database. A
		// well with no link is skipped, and a load failure is reported but does not stop the scan.
		if (well.getLink() != null) {
		    try {
			well.getLink().loadInterps();
		    } 
		    catch (SQLException | SBException ex) {
			SbugsExceptionHandler.showStackError("Error loading interps", ex);
		    }
		} else {
		    continue;
		}
                        Iterator it = well.getLink().getInterpIterator();
                        // This takes one element and then checks for another, so found becomes
                        // true only when there are at least two interps, without counting all of
                        // them.
                        if (it.hasNext()) {
                            it.next();
                            if (it.hasNext()) {
                                found = true;
                                break tabs;
                            }
                        }
                    }
                }
            }

            try {
                if (found) {
                    DialogSelectVersion dialog = new DialogSelectVersion(this, true, db, false, ws.getWellIterator());
                    dialog.setLocationRelativeTo(this);
                    dialog.setTitle("Select Version(s) to Export");
                    dialog.setVisible(true);
                    if (dialog.selection != null) {
                        // Panels that already show an interp are gathered first and removed
                        // afterwards, because removing them while walking getComponents() would
                        // change the tab list during the walk.
                        List<Component> toRemove = new LinkedList<>();
                        for (Component comp : jTabbedPane1.getComponents()) {
                            if (comp instanceof JPanelOrganiser) {
                                JPanelOrganiser p = (JPanelOrganiser) comp;
                                if (p.hasInterp()) {
                                    toRemove.add(comp);
                                }
                            }
                        }
                        for (Component comp : toRemove) {
                            jTabbedPane1.remove(comp);
                        }
                        for (InterpHdr hdr : dialog.selection) {
                            // The header from the dialog is swapped for the one that ws.fillInterp
                            // returns before the panel is built.
                            hdr = ws.fillInterp(hdr);
                            JPanelOrganiser panel = new JPanelOrganiser(this, ws, db, hdr);
                            this.jTabbedPane1.add(panel);
                            panel.refreshView(true);
                        }
                    } else {
                        // A null selection means the version dialog was cancelled, which ends the
                        // wizard.
                        inWizard = false;
                    }
                } else {
                    JPanelOrganiser panel = new JPanelOrganiser(this, ws, db, db.getInterp(0));
                    this.jTabbedPane1.add(panel);
                    panel.refreshView(true);
                }
            } catch (Exception e) {
                inWizard = false;
                StackError.showStackError("Error showing version selector: ", e);
            }
            if (!inWizard) {
                setCursor(java.awt.Cursor.getDefaultCursor());
                return;
            }
        }
        this.jMenuItemLoadWorkspaceActionPerformed(null);
        if (!inWizard) {
            setCursor(java.awt.Cursor.getDefaultCursor());
            return;
        }
        //save file
        this.jButtonSaveToFileActionPerformed(null);
        setCursor(java.awt.Cursor.getDefaultCursor());

        //finish
        inWizard = false;
    }

    /** save the workspace and add the blank and Dictionary tabs to the workspace */
    private void setWorkspace(SBdb ws) {
        this.ws = ws;
        jTabbedPane1.removeAll();
        jTabbedPane1.addTab("Dictionaries", new JPanelOrganiserDict(this, false));
        jTabbedPane1.addTab("Charts & Templates", new JPanelOrganiserDict(this, true));
        //add the Wells Table
        JPanelOrganiser panel = new JPanelOrganiser(FrameOrganiser.this, ws, db, null);
        jTabbedPane1.add(panel);
    }

    private boolean openZipArchive(java.io.File file) {
        try {
            setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
            List<SBException> exceptions = new LinkedList<>();
            Logger  logger = Logger.getLogger(FrameOrganiser.class.getName() + " XML File Read");
            wsCM = SbugsIO.parseFile(file, parent, ws, 0, dataTypes, exceptions);
            if (!exceptions.isEmpty()) {
                String msg = "The following errors were found while reading the file ...";
                int exCount = 0;
                for (SBException sb : exceptions) {
                    // Only the first 19 messages go into the dialog so it stays a readable size.
                    // Every exception is still logged in full.
                    if (++exCount < 20) {
                        msg += "\n" + sb.getMessage();
                    }
                    logger.log(Level.WARNING, sb.getMessage(), sb);
                }
                JOptionPane.showMessageDialog(this, msg,
                        getTitle(), JOptionPane.WARNING_MESSAGE);
            }
            checkVersionPanels();
            refreshView();
            finishFileOpen();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
            return false;
        } catch (IOException | ParseException ioe) {
            // The message names the temp directory because problems writing there also show up as
            // IOException.
            StackError.showStackError("Error opening or parsing file: " + file.getPath() +
                    " - check write access to: " + System.getProperty("java.io.tmpdir"), ioe);
            return false;
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
            return false;
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
            return false;
        } finally {
            setCursor(java.awt.Cursor.getDefaultCursor());
        }
        return true;
    }

    /**
     * Warns that data types 14, 16 and 26 will be dropped, or otherwise that DEX is an older
     * format, and lets the user stop. For example, with 14 and 26 selected the message reads
     * "Sequence picks and Two way time cannot be exported...".
     */
    private void exportDEX(java.io.File file) {
        String msg = "";
        if (dataTypes.contains(14)) {
            msg += "Sequence picks";
        }
        if (dataTypes.contains(16)) {
            if (!msg.isEmpty()) {
                msg += " and ";
            }
            msg += "Events";
        }
        if (dataTypes.contains(26)) {
            if (!msg.isEmpty()) {
                msg += " and ";
            }
            msg += "Two way time";
        }
        if (!msg.isEmpty()) {
            msg = msg + " cannot be exported to DEX and will be ignored. Please use SBG (xml) format.";
        } else {
            msg += "The DEX format has been superceded by the SBG format. Please only use DEX to export to v1.8 or earlier.";
        }
        if (JOptionPane.showConfirmDialog(this, msg + "\nContinue?",
                getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == 1) {
            return;
        }
        try {
            // The check is case-insensitive, so "a.DEX" is kept as it is, while "a" becomes
            // "a.dex".
            if (!file.getName().toLowerCase().endsWith("dex")) {
                file = new File(file.getPath() + ".dex");
            }
            try (FileWriter out = new FileWriter(file)) {
                // If no version is chosen, interp 0 is used.
                int interpID = 0;
                if (inWizard) {
                    HashSet<Integer> interpIDs = new HashSet<>();
                    for (int i = 0; i < jTabbedPane1.getTabCount(); i++) {
                        Component tab = jTabbedPane1.getComponentAt(i);
                        if (tab instanceof JPanelOrganiser) {
                            // Panels with an interp id of -1 or less show no version and are left
                            // out of the count.
                            if (((JPanelOrganiser) tab).getInterpID() > -1) {
                                interpIDs.add(((JPanelOrganiser) tab).getInterpID());
                            }
                        }
                    }
                    // DEX can hold only one version, so when more than one distinct version is
                    // open the user must pick one. Only the first header in the selection is used.
                    if (interpIDs.size() > 1) {
                        String msg2 = "DEX file can only write one version. Please select a version to export.";
                        JOptionPane.showMessageDialog(this, msg2, this.getTitle(),
                                JOptionPane.ERROR_MESSAGE);
                        DialogSelectVersion dialog = new DialogSelectVersion(this, true, ws, true, ws.getWellIterator());
                        dialog.setLocationRelativeTo(this);
                        dialog.setVisible(true);
                        if (dialog.selection == null) {
                            inWizard = false;
                            return;
                        }
                        interpID = dialog.selection.get(0).getInterpID();
                    }
                } else {
                    // Outside the wizard, the version comes from the selected tab. If that tab is
                    // not a version panel, interpID stays 0.
                    if (this.jTabbedPane1.getSelectedComponent() instanceof JPanelOrganiser) {
                        JPanelOrganiser panel = (JPanelOrganiser) jTabbedPane1.getSelectedComponent();
                        interpID = panel.getInterpID();
                    }
                }
                @SuppressWarnings("unused")
				DEXFile outDb = new DEXFile(out, ws, db, dataTypes, units, interpID, false, 0);
                out.flush();
            }
            // The path is saved and committed only after the writer has closed without error.
            Lastval.putString(db, "WINDEXFILE", "UNXDEXFILE", file.getPath());
            JOptionPane.showMessageDialog(this, "File : '" + file.getPath() + "' written",
                    "Write DEX", JOptionPane.INFORMATION_MESSAGE);
            db.commit();
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "File error: " + ex.getMessage());
        } catch (SBException ex) {
            JOptionPane.showMessageDialog(this, "SB Error : " + ex.getMessage(),
                    "SB Error", JOptionPane.ERROR_MESSAGE);
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(this, "SQL Error : " + ex.getMessage(),
                    "SQL Error", JOptionPane.ERROR_MESSAGE);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    /**
     * Returns false, after telling the user, at the first selected data type of 2, 4, 6 or 8,
     * since these cannot be exported to CSV. The order in which such types are reported follows
     * the HashSet's iteration order.
     */
    private boolean checkCSVexport() {
        Iterator<Integer> it = dataTypes.iterator();
        while (it.hasNext()) {
            int dType = it.next();
            switch (dType) {
                case 2:
                case 4:
                case 6:
                case 8:
                    String suppMsg = "\n(Use File | Export other | Multi-well Analyses, Or Save As... from the Analyses tab in Samples & Interpretations)";
                    String msg = "Sorry, data type " + SBdb.dTypeNames[dType] + " is not currently supported";
                    JOptionPane.showMessageDialog(this, msg + suppMsg,
                            "Data type not supported", JOptionPane.WARNING_MESSAGE);
                    return false;
            }
        }
        return true;
    }
    
    /**
     * If a tab already shows this header, that tab is selected instead of adding a duplicate. The
     * check compares by identity against each panel's hdr.getLink().
     */
    private void viewVersion(InterpHdr hdr) throws SQLException, SBException {
        boolean toAdd = true;
        for (Component comp : jTabbedPane1.getComponents()) {
            if (comp instanceof JPanelOrganiser) {
                JPanelOrganiser panel = (JPanelOrganiser) comp;
                if (panel.hdr != null && panel.hdr.getLink() == hdr) {
                    JOptionPane.showMessageDialog(this, "Selected version: " + hdr + " is already displayed",
                            getTitle(), JOptionPane.WARNING_MESSAGE);
                    jTabbedPane1.setSelectedComponent(comp);
                    toAdd = false;
                    break;
                }
            }
        }
        if (toAdd) {
            hdr = ws.fillInterp(hdr);
            JPanelOrganiser panel = new JPanelOrganiser(this, ws, db, hdr);
            jTabbedPane1.add(panel);
            panel.refreshView(true);
            jTabbedPane1.setSelectedComponent(panel);
        }
    }
}
