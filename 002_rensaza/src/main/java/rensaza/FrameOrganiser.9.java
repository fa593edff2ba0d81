package rensaza;
import java.awt.Component;
import java.awt.Cursor;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import ixtenix.core.ChartManager;
import rensaza.io.OrganiserExportHelper;
import rensaza.userconnect.SbugsExceptionHandler;
import model2_1.CompositeStandard;
import model2_1.CompositeStandardEvent;
import model2_1.EnvScheme;
import model2_1.Genus;
import model2_1.InterpHdr;
import model2_1.Lastval;
import model2_1.PDIReader;
import model2_1.Project;
import model2_1.SBdb;
import model2_1.Taxon;
import model2_1.TxGroup;
import model2_1.TxGroupSet;
import model2_1.Well;
import model2_1.WellEPaleoReader;
import model2_1.WsWell;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

public class FrameOrganiser extends SBFrame implements PropertyChangeListener {

    private final SBdb db;
    private ChartManager wsCM;
    private SBdb ws;
    private char units = 'D';
    private Project project;
    final Set<Integer> dataTypes = new HashSet<>();
    private boolean inWizard;
    boolean isSavingData = false;
    // GUI components
    private JFileChooser jFileChooserCSV;
    private JFileChooser jFileChooserXLS;
    private JComboBox jComboBoxProject;
    private JRadioButtonMenuItem jRadioButtonMenuItemFeet;
    private JRadioButtonMenuItem jRadioButtonMenuItemMetres;
    private JTabbedPane jTabbedPane1;
    // Exporter
    private OrganiserExportHelper exporter;

    private void jMenuItemPDIActionPerformed(java.awt.event.ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }

        JFileChooser fileChooser = new JFileChooser(new File("D:\\sbugs\\clients\\Data\\Paleo-Data\\"));
        fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Access database files (mdb, accdb)", "mdb", "accdb");
        fileChooser.setFileFilter(filter);
        fileChooser.setAcceptAllFileFilterUsed(false);
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File accDB = fileChooser.getSelectedFile();
            // The chooser can return a typed name that does not exist, so it is checked before
            // reading.
            if (!accDB.exists()) {
                System.out.println("Looking for: " + accDB);
                JOptionPane.showMessageDialog(this, "Cannot find database in selected folder", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            try {
                // Read data from ACCDB into workspace
                new PDIReader(ws, dataTypes, accDB.getAbsolutePath());
                refreshView();
            } catch (Exception ex) {
                StackError.showStackError(ex.toString(), ex);
            }
        }
    }

    private void jMenuItemOpenBuakLithostratActionPerformed(final java.awt.event.ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        setupXLSFileChooser();
        if (JFileChooser.APPROVE_OPTION == jFileChooserXLS.showOpenDialog(this)) {
            openXLSFile(jFileChooserXLS.getSelectedFile(), 9);
        }
    }

    private void jMenuItemEPaleoActionPerformed(java.awt.event.ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        setupCSVFileChooser();
        try {
            if (JFileChooser.APPROVE_OPTION == jFileChooserCSV.showOpenDialog(this)) {
                Lastval.putString(db, "WINCSVFILE", "UNXCSVFILE", jFileChooserCSV.getSelectedFile().getPath());
                db.getDatabase().commit();
                // Types are cleared before reading so the reader fills in only the ones found in
                // this file.
                dataTypes.clear();
                DialogList dialog = new DialogList(this, true, "Select environment scheme", db, db.getEnvSchemes(), true, false);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                // A null selection means the scheme dialog was cancelled, so nothing is read. The
                // finally block still refreshes the view and resets the cursor.
                if (dialog.getSelection() != null) {
                    WellEPaleoReader reader = new WellEPaleoReader(ws, jFileChooserCSV.getSelectedFile(), 'F', dataTypes, (EnvScheme) dialog.getSelection());
                    // Each interp found in the file gets its own version view.
                    for (InterpHdr interp : reader.interpMap.values()) {
                        viewVersion(interp);
                    }
                }
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (Exception ex) {
            StackError.showStackError("Error during file read", ex);
            ex.printStackTrace();
        } finally {
            try {
                refreshView();
            } catch (Exception e) {
                StackError.showStackError("Error", e);
            }
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void jMenuItemOpenBugWareDictionaryActionPerformed(java.awt.event.ActionEvent evt) {
        File bugFile = SbugsIO.chooseFileToOpen(db, this, "WINBUGWDIC", "BugWare dictionaries", "mas");
        if (bugFile == null) {
            return;
        }
        try {
            // A workspace that already holds taxa is replaced after confirmation, so the parse
            // below starts empty.
            if (ws.getTaxa().size() > 0) {
                if (JOptionPane.showConfirmDialog(this, "There are data in the workspace which will be discarded.\nDo you want to continue?", "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
                    return;
                }
                ws = new SBdb();
            }
            // Select dictionary
            HashMap<Integer, String> dicts = db.getSIPMDicts();
            List<String> dictString = new LinkedList<>(dicts.values());
            DialogList dialogList = new DialogList(this, true, "Select Dictionary", db, dictString, true, false);
            dialogList.setLocationRelativeTo(this);
            dialogList.setVisible(true);
            if (dialogList.selection == null) {
                return;
            }
            // Locate dictionary ID from String
            int dictID = -1;
            for (Map.Entry<Integer, String> entry : dicts.entrySet()) {
                if (entry.getValue() == dialogList.selection) {
                    dictID = entry.getKey();
                    break;
                }
            }
            if (dictID < 0) {
                throw new SBException("Dictionary ID is invalid");
            }

            HashMap<Taxon, Integer> numericCodes = ws.parseBugWareDictionary(bugFile);
            DialogMatchTaxa dialogMatchTaxa = new DialogMatchTaxa(this, true, ws, wsCM, db, true);
            SB.centreDialog(dialogMatchTaxa);
            dialogMatchTaxa.setVisible(true);
            // Nothing in the database is touched until matching is confirmed.
            if (!dialogMatchTaxa.isOK()) {
                return;
            }
            // Replace existing SIPM codes from this dictionary
            HashMap<Integer, Integer> existingDictEntries = db.getSipmDictEntries(dictID, true);
            if (existingDictEntries.size() > 0) {
                if (JOptionPane.showConfirmDialog(this, "Warning: you will be changing numeric codes for " + existingDictEntries.size() + " dictionary entries.\nDo you want to continue?", "Confirm Overwrite", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
                    return;
                }
            }
            // All entries of the dictionary are cleared before the new codes are stored. Declining
            // the commit below rolls back both the clear and the stores.
            db.clearSipmDict(dictID);

            int nCodesUpdated = 0;
            for (Taxon taxon : ws.getTaxa()) {
                // Only linked taxa get a code. The code comes from the parsed map, so a taxon
                // missing from it passes null.
                if (taxon.getLink() != null) {
                    taxon.getLink().storeSipmCode(dictID, numericCodes.get(taxon));
                    nCodesUpdated++;
                }
            }
            if (nCodesUpdated > 0) {
                if (JOptionPane.showConfirmDialog(this, nCodesUpdated + " codes updated. Commit?", "Confirm Commit", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
                    db.doRollback();
                    return;
                }
                db.commit();
            }
        } catch (SBPermissionException | SBException | SQLException | IOException ex) {
            SbugsExceptionHandler.showStackError("Error loading dictionary file", ex);
        }
    }

    private void guidedExportSPDC() throws SQLException, SBException {
        // inWizard is the abort flag for the guided flow. Each step below sets it false on cancel
        // or error, and this method checks it after every step before doing more.
        inWizard = true;
        selectWellsByProjectOrSelectorAndLoadIntoWS();
        if (!inWizard) {
            return;
        }
        // A LinkedHashSet keeps the insertion order 10, 14, 11, 15 for the exporter, while the
        // shared dataTypes set is a plain HashSet and keeps no order.
        Set<Integer> exporterDataTypes = new LinkedHashSet<>();
        exporterDataTypes.add(10);
        exporterDataTypes.add(14);
        exporterDataTypes.add(11);
        exporterDataTypes.add(15);

        // dataTypes is shared frame state used by the loaders, so it is replaced here before the
        // interps and the workspace are loaded.
        dataTypes.clear();
        dataTypes.addAll(exporterDataTypes);

        // For wells with multiple interps, determine which interps to export
        slectAndLoadInterpForExportWells();
        if (!inWizard) {
            return;
        }

        // The interp ID comes from whichever tab is selected after loading. openInterpTabs selects
        // each new tab in turn, so this is the last one opened.
        exporter.writeSPDCSummaryWorkbooks(getWorkspaceWells(), getSelectedInterpretation().getInterpID(), exporterDataTypes);
    }

    private void guidedExportBHP() {
        inWizard = true;
        selectWellsByProjectOrSelectorAndLoadIntoWS();
        if (!inWizard) {
            return;
        }
        dataTypes.clear();
        dataTypes.add(16);
        dataTypes.add(11);
        dataTypes.add(10);

        // For wells with multiple interps, determine which interps to export
        slectAndLoadInterpForExportWells();
        if (!inWizard) {
            return;
        }
        exporter.writeBHPSummaryWorkbook(getWorkspaceWells(), getSelectedInterpretation().getInterpID(), dataTypes);
    }

    private void exportXLSInterpretedDataWorkbook() {
        inWizard = true;
        selectWellsByProjectOrSelectorAndLoadIntoWS();
        if (!inWizard) {
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        this.dataTypes.clear();
        dataTypes.add(16);
        dataTypes.add(12);
        dataTypes.add(14);
        dataTypes.add(11);
        dataTypes.add(10);
        dataTypes.add(18);
        dataTypes.add(9);
        dataTypes.add(3);
        dataTypes.add(5);
        dataTypes.add(7);

        slectAndLoadInterpForExportWells();
        if (!inWizard) {
            return;
        }
        exporter.writeIGDXLSWorkbook(getWorkspaceWells(), getSelectedInterpretation().getInterpID());
    }

    private void exportMultiWellFlatFile() {
        inWizard = true;
        // project is cleared first so a name left over from an earlier flow cannot reach the
        // export; it is set again only if a project is opened below.
        project = null;
        selectWellsByProjectOrSelectorAndLoadIntoWS();
        if (!inWizard) {
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        dataTypes.clear();
        dataTypes.add(1);
        dataTypes.add(8);
        dataTypes.add(4);
        dataTypes.add(6);
        dataTypes.add(2);
        // This flow loads the workspace directly, with no interp selection step.
        jMenuItemLoadWorkspaceActionPerformed(null);
        if (!inWizard) {
            return;
        }
        String projectName = null;
        if (project != null) {
            projectName = project.getName();
        }
        exporter.writeMultiWellFlatFile(getWorkspaceWells(), projectName);
    }

    /**
     * Asks project-or-wells only when there is more than one project; otherwise wells are picked
     * one by one. Any cancel or error sets inWizard to false.
     */
    private void selectWellsByProjectOrSelectorAndLoadIntoWS() {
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
        // Select wells by either project or well
        if (selectByProject) {
            // Cleared before opening so that a still-null project afterwards means the user chose
            // nothing.
            project = null;
            jButtonOpenProjectActionPerformed(null);
            if (project == null) {
                inWizard = false;
            }
        } else {
            jButtonOpenWellsActionPerformed(null);
        }
    }

    private void slectAndLoadInterpForExportWells() {
        // Interp tabs are set up only when the chosen data types need them. The workspace load at
        // the end runs in every case unless the wizard was aborted.
        if (hasIGDDataTypes()) {
            try {
                // If some well has more than one interp the user picks which to export, and all
                // existing interp tabs are replaced by that choice. A null choice aborts the
                // wizard.
                if (doCurrentWellsHaveNonDefaultInterp()) {
                    List<InterpHdr> exportInterps = getExportInterpsViaDialog();
                    if (exportInterps != null) {
                        removeAllInterpTabs();
                        openInterpTabs(exportInterps.toArray(new InterpHdr[exportInterps.size()]));
                    } else {
                        inWizard = false;
                    }
                } else {
                    // With at most one interp per well, the interp with ID 0 is opened without
                    // asking.
                    openInterpTabs(db.getInterp(0));
                }
            } catch (Exception e) {
                inWizard = false;
                StackError.showStackError("Error showing version selector: ", e);
            }
            if (!inWizard) {
                return;
            }
        }

        jMenuItemLoadWorkspaceActionPerformed(null);
    }

    /**
     * Returns true as soon as one linked well has two or more interps, found by stepping the
     * iterator twice. A load error is reported and the check goes on with whatever interps are
     * present.
     */
    private boolean doCurrentWellsHaveNonDefaultInterp() {
        // Load interps for linked wells and check whether any has more than one interp
        boolean found = false;
        for (Component comp : jTabbedPane1.getComponents()) {
            if (comp instanceof JPanelOrganiser) {
                JPanelOrganiser panel = (JPanelOrganiser) comp;
                for (WsWell well : panel.model.wsWells) {
                    if (well.getLink() != null) {
                        try {
                            well.getLink().loadInterps();
                        } catch (SQLException | SBException ex) {
                            SbugsExceptionHandler.showStackError("Error loading interps", ex);
                        }
                        Iterator it = well.getLink().getInterpIterator();
                        if (it.hasNext()) {
                            it.next();
                            if (it.hasNext()) {
                                found = true;
                                return found;
                            }
                        }
                    }
                }
            }
        }
        return found;
    }

    private void removeAllInterpTabs() {
        // Tabs are collected first and removed afterwards, so the component array being walked is
        // not changed during the loop.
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
    }

    private List<InterpHdr> getExportInterpsViaDialog() throws SQLException {
        DialogSelectVersion dialog = new DialogSelectVersion(this, true, db, true, ws.getWellIterator());
        dialog.setLocationRelativeTo(this);
        dialog.setTitle("Select Version to Export");
        dialog.setVisible(true);
        return dialog.selection;
    }

    private void openInterpTabs(InterpHdr... headers) throws SQLException, SBException {
        for (InterpHdr hdr : headers) {
            // The header returned by fillInterp is the one the panel is given, in place of the one
            // passed in.
            hdr = ws.fillInterp(hdr);
            JPanelOrganiser panel = new JPanelOrganiser(this, ws, db, hdr);
            jTabbedPane1.add(panel);
            panel.refreshView(true);
            jTabbedPane1.setSelectedComponent(panel);
        }
    }

    /**
     * Panels with a null header are skipped, and the set drops duplicate headers.
     */
    private Set<InterpHdr> getOpenInterpretations() {
        Set<InterpHdr> interpHeaders = new HashSet<>();
        for (int i = 0; i < jTabbedPane1.getTabCount(); i++) {
            Component c = jTabbedPane1.getComponent(i);
            if (c instanceof JPanelOrganiser) {
                JPanelOrganiser p = (JPanelOrganiser) c;
                if (p.hdr != null) {
                    interpHeaders.add(p.hdr);
                }
            }
        }
        return interpHeaders;
    }

    /**
     * Returns null when the selected tab is not an organiser panel; the export callers then
     * dereference this result.
     */
    private InterpHdr getSelectedInterpretation() {
        Component comp = jTabbedPane1.getSelectedComponent();
        if (!(comp instanceof JPanelOrganiser)) {
            return null;
        }
        JPanelOrganiser panel = (JPanelOrganiser) comp;
        return panel.hdr;
    }

    private List<Well> getWorkspaceWells() {
        List<Well> wells = new ArrayList<>();
        for (Iterator<Well> it = ws.getWellIterator(); it.hasNext();) {
            wells.add(it.next());
        }
        return wells;
    }

    /**
     * When the match dialog is not OK the wizard is aborted. The genus view is refreshed only
     * outside a wizard run or after such an abort.
     */
    void matchGenera() {
        if (ws.getIndependentGenera().isEmpty()) {
            JOptionPane.showMessageDialog(this, "There are no independent genera in the workspace.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Match genera in workspace
        DialogMatchGenera dialogMatchGenera = new DialogMatchGenera(this, true, ws, db, inWizard);
        SB.centreDialog(dialogMatchGenera);
        dialogMatchGenera.setVisible(true);
        if (!dialogMatchGenera.isOK()) {
            inWizard = false;
        }
        if (!inWizard) {
            refreshView(Genus.class);
        }
    }

    void matchCmpStd(CompositeStandard cmpStd) {
        try {
            // Every event must already be linked before the composite standard can be matched; a
            // single unlinked event stops it with a warning.
            for (CompositeStandardEvent ev : cmpStd.getEvents()) {
                if (ev.getEvent().getLink() == null) {
                    JOptionPane.showMessageDialog(this, "You must match events first.", "Match Composite Standard", JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
            DialogMatchCmpStd dialog = new DialogMatchCmpStd(this, true, cmpStd, db, inWizard);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (!dialog.isOK()) {
                inWizard = false;
            }
        } catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("Error", sql, db);
        }
        if (!inWizard) {
            refreshView(CompositeStandard.class);
        }
    }

    private int getProjID() {
        // 0 stands for "no project" when the combo selection is not a Project.
        return (jComboBoxProject.getSelectedItem() instanceof Project) ? ((Project) jComboBoxProject.getSelectedItem()).getID() : 0;
    }

    void matchTxGroup(TxGroup group) {
        // Check all taxa in this group are matched
        try {
            // All taxa, then all genera, in the group must be linked before the group dialog
            // opens.
            for (Taxon taxon : ws.getTxGroupTaxa(group)) {
                if (taxon.getLink() == null) {
                    JOptionPane.showMessageDialog(this, "You must match all taxa from this group first.", "Match Group", JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
            for (Genus genus : ws.getTxGroupGenera(group)) {
                if (genus.getLink() == null) {
                    JOptionPane.showMessageDialog(this, "You must match all genera from this group first.", "Match Group", JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
            DialogMatchTxGroup dialog = new DialogMatchTxGroup(this, true, group, db, getProjID(), inWizard);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (!dialog.isOK()) {
                inWizard = false;
            }
        } catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("Error", sql, db);
        }
        if (!inWizard) {
            refreshView(TxGroup.class);
        }
    }

    void matchTxGroupSet(TxGroupSet txGroupSet) {
        try {
            DialogMatchTxGroupSet dialog = new DialogMatchTxGroupSet(this, true, inWizard, ws, db, txGroupSet, getProjID());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (!dialog.isOK()) {
                inWizard = false;
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
        if (!inWizard) {
            refreshView(TxGroupSet.class);
        }
    }

    void setUnits() {
        char newUnits;
        if (jRadioButtonMenuItemMetres.isSelected()) {
            newUnits = 'M';
        } else if (jRadioButtonMenuItemFeet.isSelected()) {
            newUnits = 'F';
        } else {
            newUnits = 'D';
        }
        // Each panel is told the new units before the view refresh, and nothing is redone when the
        // choice is unchanged. 'D' is used when neither metres nor feet is selected.
        if (newUnits != units) {
            for (Component comp : jTabbedPane1.getComponents()) {
                if (comp instanceof JPanelOrganiser) {
                    JPanelOrganiser panel = (JPanelOrganiser) comp;
                    panel.setUnits(newUnits); // store units in each panel
                }
            }
            units = newUnits;
            refreshView();
        }
    }

    boolean checkClear(boolean queryMoreSources) {
        try {
            if (isSavingData) {
                JOptionPane.showMessageDialog(this, "Please wait until data saving operation has completed", getTitle(), JOptionPane.WARNING_MESSAGE);
                return false;
            }
            // An empty workspace with no chart data skips the prompt and just gets a fresh
            // workspace built from db, so callers proceed as if the user had agreed to clear.
            if (ws.getnLoadedWells() <= 0 && (wsCM == null || !wsCM.hasDataLoaded())) {
                // assume no data
                setWorkspace(new SBdb(db));
            } else {
                int option = JOptionPane.showConfirmDialog(this, "Clear data from workspace?", getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                // Closing the dialog counts as cancel. NO is accepted only when the caller allows
                // adding data from more sources; otherwise it also aborts.
                if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION
                        || option == JOptionPane.NO_OPTION && !queryMoreSources) {
                    return false;
                }
                // NO here means "keep the current data and add to it", which needs a second
                // explicit YES before going on.
                if (queryMoreSources && option == JOptionPane.NO_OPTION) {
                    // Warn about adding data from other sources
                    int option2 = JOptionPane.showConfirmDialog(this, "You must ONLY add data from the same data source, or the results will be unpredictable.\nAre you sure you want to continue?", getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (option2 != JOptionPane.YES_OPTION) {
                        return false;
                    }
                }
                if (option == JOptionPane.YES_OPTION) {
                    // Panels are detached as observers of each linked well, and of that well's
                    // interp for the panel's header, before the workspace is replaced. This keeps
                    // the old wells from notifying panels that now show the new workspace.
                    for (Iterator<Well> it = ws.getWellIterator(); it.hasNext();) {
                        WsWell well = (WsWell) it.next();
                        if (well.getLink() != null) {
                            for (Component comp : jTabbedPane1.getComponents()) {
                                if (comp instanceof JPanelOrganiser) {
                                    JPanelOrganiser panel = (JPanelOrganiser) comp;
                                    well.getLink().deleteObserver(panel);
                                    if (panel.hdr != null) {
                                        well.getAddInterp(panel.hdr).deleteObserver(panel);
                                    }
                                }
                            }
                        }
                    }
                    setWorkspace(new SBdb(db));
                    refreshView();
                }
            }
            // Every successful path clears the current project, whether the workspace was reset or
            // kept.
            project = null;
            return true;
        } catch (SQLException e) {
            FrameRensaza.showStackError("Error", e, db);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
        // Reached only after an exception has been reported, so callers treat an error the same as
        // a cancel.
        return false;
    }

    /**
     * True if any selected type is 2, 4, 6 or 8.
     */
    private boolean hasFssDataTypes() {
        for (Integer columnType : this.dataTypes) {
            switch (columnType) {
                case 2:
                case 4:
                case 6:
                case 8:
                    return true;
                default:
                    continue;
            }
        }
        return false;
    }
}
