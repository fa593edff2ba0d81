package rensaza;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import ixtenix.core.Chart;
import ixtenix.core.ChartFactory;
import ixtenix.core.ChartManager;
import rensaza.userconnect.SbugsExceptionHandler;

import model2_1.AbnScheme;
import model2_1.EnvScheme;
import model2_1.IGDScheme;
import model2_1.InterpHdr;
import model2_1.Project;
import model2_1.SBdb;
import model2_1.Well;
import model2_1.WsWell;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

public class FrameOrganiser extends SBFrame implements PropertyChangeListener {

    private final SBdb db; //live db link
    private ChartManager wsCM; //chart manager for this workspace
    private SBdb ws; //workspace database
    /**
     * Depth units code; it is passed to zone status updates and text export, and starts as 'D'.
     */
    private char units = 'D';
    private Project project; //linked project (if any)
    /**
     * Data type codes loaded into the workspace; code 1 means samples.
     */
    final Set<Integer> dataTypes = new HashSet<>();
    //to flag when loading from SBDB wizard
    private boolean inWizard;

    private JFileChooser jFileChooserDEX;
    private JFileChooser jFileChooserCSV;
    private JFileChooser jFileChooserXML;

    /**
     * Map of Chart object in workspace for preview
     */
    HashMap<Integer, Chart> chartPreviews = new HashMap<>();

    private JMenuItem jMenuItemMatchTxGroups;
    private JMenuItem jMenuItemMatchWells;
    private JMenuItem jMenuItemMultiWellFlatFile;
    private JMenuItem jMenuItemODM;
    private JMenuItem jMenuItemOpenBuakLithostrat;
    private JMenuItem jMenuItemOpenBugWare;
    private JMenuItem jMenuItemOpenBugWareDictionary;
    private JMenuItem jMenuItemOpenCSV;
    private JMenuItem jMenuItemOpenChecklist;
    private JMenuItem jMenuItemOpenCommon;
    private JMenuItem jMenuItemOpenDEX;
    private JMenuItem jMenuItemOpenEventsBSEE;
    private JMenuItem jMenuItemOpenEventsGoM;
    private JMenuItem jMenuItemOpenGeoSci;
    private JMenuItem jMenuItemOpenIGDXLS;
    private JMenuItem jMenuItemOpenOWXLS;
    private JMenuItem jMenuItemOpenProject;
    private JMenuItem jMenuItemOpenRG;
    private JMenuItem jMenuItemOpenSISSbugs;
    private JMenuItem jMenuItemOpenSampleOccXLS;
    private JMenuItem jMenuItemOpenSampleOccXLS2;

    private JMenuItem jMenuItemOpenSampleXLS;
    private JMenuItem jMenuItemOpenSbugs;
    private JMenuItem jMenuItemOpenTSCreator;
    private JMenuItem jMenuItemOpenWellHeaderXLS;
    private JMenuItem jMenuItemOpenWells;
    private JMenuItem jMenuItemOpenXML;
    private JMenuItem jMenuItemOpenZip;
    private JMenuItem jMenuItemOrganiserHelp;
    private JMenuItem jMenuItemPDI;
    private JMenuItem jMenuItemReadPaleoenvironmentIntervals;
    private JMenuItem jMenuItemReadWellLithology;
    private JMenuItem jMenuItemRemoveVersion;
    private JMenuItem jMenuItemReplaceAll;
    private JMenuItem jMenuItemReport;
    private JMenuItem jMenuItemSampleSummaryExport;
    private JMenuItem jMenuItemSaveChartsInDatabase;
    private JMenuItem jMenuItemSaveChronoBathy;
    private JMenuItem jMenuItemSaveDEX;
    private JMenuItem jMenuItemSaveInDatabase;
    private JMenuItem jMenuItemSaveRanges;
    private JMenuItem jMenuItemSaveText;
    private JMenuItem jMenuItemSaveZipFile;
    private JMenuItem jMenuItemViewExclude;
    private JMenuItem jMenuItemViewVersion;
    private JMenu jMenuMatch;
    private JMenu jMenuOpenFile;
    private JMenu jMenuSaveToFile;
    private JMenu jMenuView;
    private JPanel jPanelSaveChartsInDatabase;
    private JRadioButtonMenuItem jRadioButtonMenuItemDrilled;
    private JRadioButtonMenuItem jRadioButtonMenuItemFeet;
    private JRadioButtonMenuItem jRadioButtonMenuItemMetres;
    private JPopupMenu.Separator jSeparator1;
    private JPopupMenu.Separator jSeparator10;
    private JPopupMenu.Separator jSeparator11;
    private JPopupMenu.Separator jSeparator12;
    private JPopupMenu.Separator jSeparator13;
    private JPopupMenu.Separator jSeparator14;
    private JPopupMenu.Separator jSeparator15;
    private JPopupMenu.Separator jSeparator2;
    private JToolBar.Separator jSeparator3;
    private JToolBar.Separator jSeparator4;
    private JPopupMenu.Separator jSeparator5;
    private JPopupMenu.Separator jSeparator6;
    private JToolBar.Separator jSeparator7;
    private JPopupMenu.Separator jSeparator8;
    private JPopupMenu.Separator jSeparator9;
    private JTabbedPane jTabbedPane1;
    private JToolBar jToolBar1;

    void previewChart(int chartTemplateID) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            // Charts are built once per template ID and cached; later previews reuse the cached
            // chart and only refresh its data through setData.
            if (chartPreviews.get(chartTemplateID) == null) {
                chartPreviews.put(chartTemplateID, ChartFactory.createChart(
                        wsCM.getChartTemplate(chartTemplateID), ws, wsCM));
            }
            Chart chart = chartPreviews.get(chartTemplateID);
            chart.setData();
            JScrollPaneChart scrollPane = new JScrollPaneChart(new ChartJPanel(chart));
            scrollPane.refreshView();
            JDialog preview = new JDialog(this, false);
            preview.add(scrollPane);
            preview.setPreferredSize(getSize());
            preview.setTitle("Preview : " + wsCM.getChartTemplate(chartTemplateID).getName());
            preview.pack();
            preview.setLocationRelativeTo(this);
            preview.setVisible(true);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException | IOException sbe) {
            StackError.showStackError("Error", sbe);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    void excludePanel(int panelID) {
        if (wsCM != null) {
            try {
                wsCM.deletePanelTemplate(panelID);
                // A panel template removed from the chart manager changes every template, so each
                // cached preview chart is rebuilt from its template before the view is refreshed.
                for (Chart chart : chartPreviews.values()) {
                    chart.updateFromTemplate(ws);
                }
                refreshView();
            } catch (SBPermissionException pe) {
                JOptionPane.showMessageDialog(this, "Unexpected permission exception:\n" + pe.getMessage(),
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            } catch (SQLException | SBException | IOException e) {
                FrameRensaza.showStackError("Error", e, db);
            } catch (RuntimeException re) {
                StackError.showStackError("", re);
            }
        }
    }

    private void jMenuItemSaveInDatabaseActionPerformed(ActionEvent evt) {
        saveInDatabase(false);
    }

    private void jMenuItemViewVersionActionPerformed(ActionEvent evt) {
        try {
            DialogSelectVersion dialog = new DialogSelectVersion(this, true, db, false, ws.getWellIterator());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection != null) {
                for (InterpHdr hdr : dialog.selection) {
                    viewVersion(hdr);
                }
            }
        } catch (Exception e) {
            // Any failure here also ends wizard mode, so later match steps refresh immediately.
            inWizard = false;
            StackError.showStackError("Error showing version selector: ", e);
        }
    }

    private void jMenuItemMatchIGDIntervalsActionPerformed(ActionEvent evt) {
        try {
            DialogMatchIGD dialog = new DialogMatchIGD(this, true, ws, db);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // A cancelled dialog ends wizard mode, which makes the refresh below run at once
            // rather than waiting for the wizard.
            if (!dialog.isOK()) {
                inWizard = false;
            }
        } catch (Exception e) {
            StackError.showStackError("Error opening Match Interpreted Geological Intervals dialog.", e);
        }
        if (!inWizard) {
            try {
                refreshView(IGDScheme.class);
            } catch (Exception e) {
                StackError.showStackError("Error matching IGD: ", e);
            }
        }
        // Runs whether or not the dialog was accepted: every zone status in every well is
        // recomputed for each workspace interpretation in the current units.
        try {
            Iterator<Well> it = ws.getWellIterator();
            while (it.hasNext()) {
                WsWell well = (WsWell) it.next();
                for (InterpHdr hdr : ws.getInterps()) {
                    well.updateAllZonesStatus(well.getAddInterp(hdr), hdr.getLink(), units, false);
                }
            }
        } catch (SQLException | SBException ex) {
            SbugsExceptionHandler.showStackError(ex);
        }
    }

    private void jMenuItemMatchEnvSchemesActionPerformed(ActionEvent evt) {
        try {
            if (ws.getEnvSchemes().isEmpty()) {
                JOptionPane.showMessageDialog(this, "There are no palaeoenvironment schemes in the workspace",
                        "Match Palaeoenvironments", JOptionPane.WARNING_MESSAGE);
                return;
            }
            EnvScheme scheme;
            // The selection dialog is shown only when there are several schemes; a single scheme
            // is matched straight away, and closing the dialog without a choice aborts.
            if (ws.getEnvSchemes().size() > 1) {
                DialogSelectEnvScheme dialogSel = new DialogSelectEnvScheme(this, true, ws);
                dialogSel.setLocationRelativeTo(this);
                dialogSel.setVisible(true);
                if (dialogSel.scheme == null) {
                    return;
                }
                scheme = dialogSel.scheme;
            } else {
                scheme = ws.getEnvSchemes().get(0);
            }
            matchEnvScheme(scheme);
        } catch (Exception e) {
            StackError.showStackError("Error opening dialog.", e);
            e.printStackTrace();
        } finally {
            // In the finally block so the view is also refreshed after an early return or an
            // error, unless a wizard will refresh it later.
            if (!inWizard) {
                try {
                    refreshView();
                } catch (Exception e) {
                    StackError.showStackError("Error refreshing: ", e);
                }
            }
        }
    }

    void matchAbnScheme(AbnScheme scheme) {
        try {
            DialogMatchAbundance dialog = new DialogMatchAbundance(this, true, ws, db, scheme, inWizard);
            // The dialog is built before the check so it can report whether the scheme has
            // semi-quantitative items; when it has none, nothing is shown and no refresh happens.
            if (!dialog.hasAbundance()) {
                JOptionPane.showMessageDialog(this,
                        "There are no semi-quantitative abundance items to be matched in this scheme",
                        getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // Cancelling ends wizard mode and skips the refresh; the next menu action will refresh
            // normally.
            if (!dialog.isOK()) {
                inWizard = false;
                return;
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error loading database abundance schemes", sql, db);
        }
        // Inside a wizard, refreshing is left until the wizard finishes so the view is not rebuilt
        // after every matching step.
        if (!inWizard) {
            refreshView(AbnScheme.class);
        }
    }

    void matchEnvScheme(EnvScheme scheme) {
        try {
            DialogMatchEnvScheme dialog = new DialogMatchEnvScheme(this, true, scheme, ws, db, inWizard);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (!dialog.isOK()) {
                inWizard = false;
                return;
            }
            if (!inWizard) {
                refreshView(EnvScheme.class);
            }
        } catch (SQLException | SBException e) {
            FrameRensaza.showStackError("SQL", e, db);
        }
    }

    private void jMenuItemMatchIGDSchemesActionPerformed(ActionEvent evt) {
        try {
            DialogSelectIGDScheme dialog = new DialogSelectIGDScheme(this, true, ws);
            // The dialog model is checked before showing, so an empty workspace gets a message
            // instead of an empty list.
            if (dialog.model.isEmpty()) {
                JOptionPane.showMessageDialog(this, "There are no schemes in the workspace",
                    "Match Units", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.scheme != null) {
                matchIGDScheme(dialog.scheme);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("Error", sql, db);
        }

    }

    void matchIGDScheme(IGDScheme scheme) {
        try {
            DialogMatchIGDScheme schemeDialog = new DialogMatchIGDScheme(this, true, scheme, db, inWizard);
            schemeDialog.setLocationRelativeTo(this);
            schemeDialog.setVisible(true);
            // Unlike the other match methods, cancelling here still refreshes, because inWizard
            // has just been cleared.
            if (!schemeDialog.isOK()) {
                inWizard = false;
            }
            if (!inWizard) {
                refreshView(IGDScheme.class);
            }
        } catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("Error", sql, db);
        }

    }

    private void jMenuItemDataTypesActionPerformed(ActionEvent evt) {
        DialogDataTypes dialog = new DialogDataTypes(this, true, dataTypes);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        try {
            if (!dialog.isOK()) {
                inWizard = false;
                return;
            }
            // Returning here when the sets are equal avoids unloading and reloading every well for
            // nothing.
            if (dialog.newDTypes.equals(dataTypes)) {
                return; //no change
            }
            Iterator<Well> it = ws.getWellIterator();
            while (it.hasNext()) {
                WsWell wsWell = (WsWell) it.next();
                boolean shouldUnloadSamples = false;
                // Walks the old set while the new set is only read; dataTypes is replaced after
                // every well has been processed, so each well sees the same old set.
                for (int dType : dataTypes) {
                    if (dialog.newDTypes.contains(dType)) {
                        continue;
                    }
                    if (dType == 1) {
                        shouldUnloadSamples = true;
                    } else if (SBdb.isInterpDataType(dType)) {
                        for (Component comp : jTabbedPane1.getComponents()) {
                            if (comp instanceof JPanelOrganiser) {
                                JPanelOrganiser panel = (JPanelOrganiser) comp;
                                wsWell.unloadData(dType, panel.getInterpID());
                            }
                        }
                    } else {
                        wsWell.unloadData(dType, 0);
                    }
                }
                // Samples (type 1) are unloaded once per well after the loop, and only when type 1
                // was in the old set and is missing from the new one.
                if (shouldUnloadSamples) {
                    wsWell.unloadData(1, 0);
                }
                wsWell.updateStatus();
            }
            // Cleared and refilled in place rather than reassigned, because the field is final and
            // the same set object is handed to dialogs elsewhere.
            dataTypes.clear();
            dataTypes.addAll(dialog.newDTypes);
            //retain samples if there are any in the workspace
            if (!dataTypes.contains(1)) {
                it = ws.getWellIterator();
                while (it.hasNext()) {
                    WsWell wsWell = (WsWell) it.next();
                    if (!wsWell.getSamples().isEmpty()) {
                        dataTypes.add(1);
                        break;
                    }
                }
            }
            for (Component comp : jTabbedPane1.getComponents()) {
                if (comp instanceof JPanelOrganiser) {
                    JPanelOrganiser panel = (JPanelOrganiser) comp;
                    panel.refreshView(true);
                } else if (comp instanceof JPanelOrganiserDict) {
                    ((JPanelOrganiserDict) comp).initTreeData(wsCM, ws);
                }
            }
        } catch (SQLException | SBException sql) {
            inWizard = false;
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (RuntimeException re) {
            inWizard = false;
            StackError.showStackError("", re);
        }
    }

    private void jMenuItemOpenWellsActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        try {
            DialogSelectWell dialog = new DialogSelectWell(this, true, db, true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection != null) {
                for (Well well : dialog.selection) {
                    // Each selected well is expected to come from the live database, the same one
                    // addWsWell's wells are linked to.
                    assert db == dialog.dataModel;
                    addWsWell(well);
                }
                refreshView();
            } else {
                // Cancelling the well selection ends wizard mode so the next step does not assume
                // wells were loaded.
                inWizard = false;
            }
        } catch (Exception e) {
            StackError.showStackError("SQL Error: ", e);
        }
    }

    void addWsWell(Well well) throws SQLException, SBException {
        // Interpretations are loaded before the duplicate check, so this runs even when the well
        // is already in the workspace.
        well.loadInterps();
        Iterator<Well> itw = ws.getWellIterator();
        boolean found = false;
        while (itw.hasNext()) {
            WsWell wsWell = (WsWell) itw.next();
            // Matches on object identity against each workspace well's link, so a well is added
            // only once even when a project and a manual selection both contain it.
            if (well == wsWell.getLink()) {
                found = true;
                break;
            }
        }
        if (!found) {
            ws.addWellToWorkspace(well);
        }
    }

    private void jMenuItemOpenProjectActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        try {
            DialogSelectProject dialog = new DialogSelectProject(this, true, db, false, null);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection != null) {
                // The selected project stays linked after its wells are added; saveCommon later
                // uses its name as the default file name.
                project = dialog.selection;
                Iterator<Well> itw = db.getWellIterator(project.getID());
                while (itw.hasNext()) {
                    addWsWell(itw.next());
                }
                refreshView();
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    private void jMenuItemOpenXMLActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        setupXMLFileChooser();
        if (JFileChooser.APPROVE_OPTION == jFileChooserXML.showOpenDialog(this)) {
            openXMLfile(jFileChooserXML.getSelectedFile(), null);
        }
    }

    private void jMenuItemOpenCSVActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        setupCSVFileChooser();
        if (JFileChooser.APPROVE_OPTION == jFileChooserCSV.showOpenDialog(this)) {
            openCSVfile(jFileChooserCSV.getSelectedFile());
        }
    }

    private void saveCommon() {
        String defaultFileName = null;
        if (project != null) {
            defaultFileName = project.getName();
        } else {
            try {
                // A default file name is offered only when exactly one well is loaded; with none
                // or several, the chooser starts with no name.
                if (1 == ws.getnLoadedWells()) {
                    Well well = ws.getWellIterator().next();
                    defaultFileName = SB.makeFileName(well.getWellCode());
                }
            } catch (Exception ex) {
                System.out.println("Exception from getting default well in saveCommon: " + ex.toString());
                ex.printStackTrace();
            }
        }
        String[] extensions = {"sbg", "zip", "dex"};
        String[] descriptions = {"StrataBugs XML/SBG", "StrataBugs XML/ZIP files", "DEX"};
        File file = SbugsIO.chooseFileToWrite(db, this, "WINFILE", "UNXFILE", extensions, descriptions, defaultFileName);
        if (file == null) {
            return;
        }
        // Takes the text after the last dot; with no dot, lastIndexOf gives -1 and the whole name
        // is used, so such a file falls through to the DEX branch.
        String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        // Both "zip" and "sbg" go to the zip writer, compared case-insensitively; any other
        // extension, including an empty one from a trailing dot, is written as DEX.
        if (extension.equalsIgnoreCase("zip") || extension.equalsIgnoreCase("sbg")) {
            saveZipFile(file);
        } else {
            exportDEX(file);
        }
    }

    private void jMenuItemSaveDEXActionPerformed(ActionEvent evt) {
        if (!allowExport()) {
            return;
        }
        setupDEXFileChooser();
        // The wait cursor is set before the save dialog and reset on every exit path, including a
        // declined overwrite.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (JFileChooser.APPROVE_OPTION == jFileChooserDEX.showSaveDialog(this)) {
            // Confirmation is asked only for an existing file; answering anything other than Yes
            // cancels the export.
            if (jFileChooserDEX.getSelectedFile().exists()
                    && JOptionPane.showConfirmDialog(this, "Overwrite file?",
                            "Confirm File Overwrite", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                setCursor(Cursor.getDefaultCursor());
                return;
            }
            exportDEX(jFileChooserDEX.getSelectedFile());
        }
        setCursor(Cursor.getDefaultCursor());
    }

    private boolean allowExport() {
        //privilege bit set means export is denied
        if ((db.getUser().getPriv() & 0x4000) > 0) {
            JOptionPane.showMessageDialog(this,
                    "You are not allowed to export data.\n(See config | Personnel for privilege options)",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    private void jMenuItemSaveTextActionPerformed(ActionEvent evt) {
        if (!allowExport()) {
            return;
        }
        try {
            if (ws.getUsers().isEmpty()) {
                // With no workspace users loaded yet, the workspace is loaded first, before the
                // CSV export checks.
                jMenuItemLoadWorkspaceActionPerformed(null);
            }
            if (!checkCSVexport()) {
                return;
            }
            Component comp = jTabbedPane1.getSelectedComponent();
            // Export works from the selected tab's interpretation header, so a dictionary tab or
            // any other non-well tab is refused.
            if (!(comp instanceof JPanelOrganiser)) {
                JOptionPane.showMessageDialog(this, "Select a well data panel to export",
                        getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            JPanelOrganiser panel = (JPanelOrganiser) comp;
            List<Well> wells = new LinkedList<>();
            Iterator<Well> it = ws.getWellIterator();
            while (it.hasNext()) {
                wells.add(it.next());
            }
            Set<InterpHdr> interpHeaders = getOpenInterpretations();
            // Only interpreted data can be exported here, so with no open interpretations the user
            // is stopped before the dialog opens.
            if (interpHeaders.isEmpty()) {
                JOptionPane.showMessageDialog(this, "You can only export interpreted data with this method. "
                        + "Select a version with some interpreted data.",
                        getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            DialogExportText dialog = new DialogExportText(this, true, db, dataTypes, wells,
                    panel.hdr, units, interpHeaders);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    private void jMenuItemOpenCommonActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        openCommon();
    }

}
