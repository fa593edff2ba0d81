package rensaza;

import java.awt.Color;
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
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import ixtenix.core.Chart;
import ixtenix.core.ChartManager;
import model2_1.CompositeStandard;
import model2_1.InterpHdr;
import model2_1.Lastval;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Source;
import model2_1.TxGroup;
import model2_1.TxGroupSet;
import model2_1.Well;
import model2_1.WsWell;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

@SuppressWarnings("serial")
public class FrameOrganiser extends SBFrame implements PropertyChangeListener {

    private final FrameRensaza parent;
    private final SBdb db;
    private ChartManager wsCM;
    private SBdb ws;
    
    final Set<Integer> dataTypes = new HashSet<>();
    
    private boolean inWizard;
    
    private Source autoMatchSource;
    private JFileChooser jFileChooserXLS;

    HashMap<Integer,Chart> chartPreviews = new HashMap<>();

    private JFileChooser jFileChooserZIP;
    private JCheckBoxMenuItem jCheckBoxMenuItemAutoMatch;

    private JComboBox jComboBoxProject;
    private JMenuItem jMenuItemMatchAnalysts;
    private JTabbedPane jTabbedPane1;
    
    private boolean openCommon() {
        File file = SbugsIO.chooseFileToOpen(db, this, "WINFILE", "Biostratigraphy files (sbg,dat,txt,csv,xls,dex,xml,zip)", "sbg","dat","txt","csv","xls","xlsx","dex","xml","zip");
        if (file == null) {
            return false;
        }
        
        return openCommon(file);
    }
    
    private boolean openCommon(File file) {
        String fileName = file.getPath();
        // The type is the text after the last dot, lowercased and trimmed. A name with no dot
        // yields the whole path, which falls through to the unsupported message.
        String fileType = fileName.substring(fileName.lastIndexOf('.')+1).toLowerCase().trim();

        switch (fileType) {
            case "dex":
                return openDEXfile(file);

            case "xml":
                return openXMLfile(file, null);

            case "zip":
            // sbg files are opened as zip archives, the same as zip.
            case "sbg":
                return openZipArchive(file);

            case "csv":
            case "xls":
            case "xlsx":
                return openCSVfile(file);

            case "txt":
            case "dat":
                return openSbugsFile(file);
                
            default:
                JOptionPane.showMessageDialog(this, "File type not supported for file: "+file, getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return false;
        }
    }
    
    private void jButtonOpenFileActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }

        openCommon();

    }

    private void jButtonOpenWellsActionPerformed(ActionEvent evt) {
        jMenuItemOpenWellsActionPerformed(evt);
    }

    private void jButtonOpenProjectActionPerformed(ActionEvent evt) {
        jMenuItemOpenProjectActionPerformed(evt);
    }

    private void jButtonExportActionPerformed(ActionEvent evt) {
        export();
    }

    private void jMenuItemGuidedImportActionPerformed(ActionEvent evt) {
        importFile();
    }

    private void jMenuItemGuidedExportActionPerformed(ActionEvent evt) {
        export();
    }

    private void jButtonImportActionPerformed(ActionEvent evt) {
        importFile();
    }

    private void jButtonSaveToFileActionPerformed(ActionEvent evt) {
        if (!allowExport()) {
            return;
        }

        saveCommon();
    }

    private void jMenuItemSaveZipFileActionPerformed(ActionEvent evt) {
        if (!allowExport()) {
            return;
        }
        // The chooser is created lazily on first use.
        if (jFileChooserZIP == null) {
            setupZIPFileChooser();
        }
        if (JFileChooser.APPROVE_OPTION == jFileChooserZIP.showSaveDialog(this)) {
            File file = jFileChooserZIP.getSelectedFile();
            // Declining to overwrite returns with no save; the cursor is reset on that path.
            if (file.exists() && JOptionPane.showConfirmDialog(this, "Overwrite file?", "Confirm File Overwrite", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                setCursor(Cursor.getDefaultCursor());
                return;
            }
            saveZipFile(file);
        }
    }

    private void saveZipFile(File file) {
            try {
                // Permission, database, I/O and runtime failures each get their own dialog, and
                // none of them is rethrown.
                SbugsIO.saveSBGfile(db, null, ws, file, this, dataTypes);
            } catch (SBPermissionException pe) {
                JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
            } catch (SQLException | SBException sql) {
                FrameRensaza.showStackError("SQL Error", sql, db);
            } catch (IOException ioe) {
                StackError.showStackError("Error writing file", ioe);
            } catch (RuntimeException re) {
                StackError.showStackError("", re);
            }
    }

    private void jMenuItemViewExcludeActionPerformed(ActionEvent evt) {
        // Guards against a non-organiser tab and against an empty selection, so the cast and the
        // loop below never run without at least one row.
        if (!(jTabbedPane1.getSelectedComponent() instanceof JPanelOrganiser) || ((JPanelOrganiser)jTabbedPane1.getSelectedComponent()).getJtableOrg().getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "No wells selected", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        JPanelOrganiser panel = (JPanelOrganiser)jTabbedPane1.getSelectedComponent();

        try {
            int[] selection=panel.getJtableOrg().getSelectedRows();

            // Wells are collected first and deleted afterwards; deleting inside the selection loop
            // would shift model rows, and the later view indexes would then map to the wrong
            // wells.
            List<Well> toExclude = new LinkedList<>();
            for (int i=0;i<selection.length;i++) {
                // Selected rows are view indexes, so they go through convertRowIndexToModel before
                // indexing wsWells; with sorting or filtering on, the raw index would pick another
                // well.
                Well well = panel.model.wsWells.get(panel.getJtableOrg().convertRowIndexToModel(selection[i]));
                toExclude.add(well);
            }

            // Order per well: the chart manager and chart previews drop the well before the
            // workspace deletes it, and the panel stops observing the linked well last.
            for (Well well : toExclude) {
                System.out.println("Excluding well: "+well);
                if (wsCM != null) {
                    wsCM.deleteWell(well.getWellID(),null);
                }
                for (Chart chart : chartPreviews.values()) {
                    chart.wellDeleted(well.getWellID());
                }
                ws.deleteWell(well);
                // The cast assumes every well in the panel model is a WsWell; only wells with a
                // link have an observer to remove.
                if (((WsWell)well).getLink() != null) {
                    ((WsWell)well).getLink().deleteObserver(panel);
                }
            }

            //remove previews of charts whose templates are gone
            HashSet<Integer> gone=new HashSet<>();
            // Dead chart IDs are gathered into a separate set and removed afterwards, because
            // removing from chartPreviews while iterating its key set would throw a
            // ConcurrentModificationException.
            for (Integer chartID : chartPreviews.keySet()) {
                // wsCM is dereferenced here with no null check, unlike the guarded deleteWell call
                // above.
                if (wsCM.getChartTemplate(chartID) == null) {
                    gone.add(chartID);
                }
            }
            for (Integer g : gone) {
                chartPreviews.remove(g);
            }

            refreshView();

        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    private void jRadioButtonMenuItemMetresActionPerformed(ActionEvent evt) {
        setUnits();
    }

    private void jRadioButtonMenuItemFeetActionPerformed(ActionEvent evt) {
        setUnits();
    }

    private void jRadioButtonMenuItemDrilledActionPerformed(ActionEvent evt) {
        setUnits();
    }
    
    private boolean checkWsEmpty() {
        try {
            // A workspace counts as empty when it has no users; a size of zero or less lets the
            // load go ahead.
            if (ws.getUsers().size() <= 0) {
                return true;
            } else {
                JOptionPane.showMessageDialog(this, "You cannot load from database into a non-empty workspace.\nOpen a new Organiser window.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
            // On an SQL error the check answers true, so the load is still attempted after the
            // error has been shown.
            return true;
        }
    }

    private void jMenuItemLoadWorkspaceActionPerformed(ActionEvent evt) {
        
        if (!checkWsEmpty()) {
            return;
        }

        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Only wells that have a link to a database well are filled; unlinked wells are
            // skipped with no fill and no audit.
            for (Iterator<Well> it=ws.getWellIterator();it.hasNext();) {
                WsWell wsWell=(WsWell)it.next();
                if (wsWell.getLink() != null) {
                    System.out.print("Filling well: "+wsWell+"...");
                    wsWell.fillData(dataTypes);
                    System.out.println("Filled well: "+wsWell);
                    // Each well is filled once for the base data and then once per version tab, so
                    // the cost grows with the number of JPanelOrganiser tabs times the number of
                    // linked wells.
                    for (Component comp : jTabbedPane1.getComponents()) {
                        if (comp instanceof JPanelOrganiser) {
                            JPanelOrganiser panel = (JPanelOrganiser)comp;
                            // A panel with no hdr is a non-version data tab; it is refreshed but
                            // gets no interpretation fill.
                            if (panel.hdr != null) {
                                if (panel.hdr.getLink() == null) {
                                    // unlinked workspace version: link it to the database default version
                                    System.out.println("Auto-assigning default version to default version in workspace");
                                    // Linking happens inside the well loop, but only the first
                                    // linked well finds the link null, so every later well reuses
                                    // the same database version.
                                    panel.hdr.setLink(db.getInterp(0));
                                }
                                System.out.println("Filling interp: "+panel.hdr.getDescription()+" for well: "+wsWell);
                                wsWell.fillData(dataTypes, panel.hdr);
                                System.out.println("Filled interp: "+panel.hdr.getDescription()+" for well: "+wsWell);
                            }
                            // The refresh runs for each panel after every well, so the tables
                            // update while the load is still going.
                            panel.refreshView(false);
                        }
                    }
                    // The audit fill runs after all panels have been filled for this well.
                    wsWell.getHeader().fillAuditWorkspace(db, ws);
                }
            }

            // Dictionary tabs are set up once, only after every well has loaded, so their trees
            // show the complete workspace.
            for (Component comp : jTabbedPane1.getComponents()) {
                if (comp instanceof JPanelOrganiserDict) {
                    ((JPanelOrganiserDict)comp).initTreeData(wsCM, ws);
                }
            }

        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
            pe.printStackTrace();
            // Any failure ends wizard mode so that later match steps no longer run as part of a
            // wizard sequence.
            inWizard=false;
            return;
        } catch (SQLException | SBException sql) {
            inWizard=false;
            FrameRensaza.showStackError("Error", sql, db);
            return;
        } catch (RuntimeException re) {
            inWizard=false;
            StackError.showStackError("", re);
            return;
        } finally {
            // The finally block restores the cursor on every path, including the early returns
            // from the catch blocks.
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void jMenuItemMatchInterpActionPerformed(ActionEvent evt) {
        matchInterps();
    }

    void matchInterps() {
        try {
            DialogMatchInterp dialog = new DialogMatchInterp(this, true, ws, db, wsCM, inWizard);

            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);

            // Cancelling the dialog ends wizard mode; the tab titles are still refreshed
            // afterwards either way.
            if (!dialog.isOK()) {
                inWizard=false;
            }

            // tabIndex counts every tab, not only organiser tabs, so it always matches the
            // JTabbedPane index passed to setTitleAt.
            int tabIndex=0;

            for (Component comp : jTabbedPane1.getComponents()) {
                if (comp instanceof JPanelOrganiser) {
                    JPanelOrganiser panel = (JPanelOrganiser)comp;
                    panel.setName();
                    jTabbedPane1.setTitleAt(tabIndex, panel.getName());
                }
                tabIndex++;
            }

            refreshView(InterpHdr.class);
            
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    private void jMenuItemMatchEventsActionPerformed(ActionEvent evt) {
        matchEvents();
    }

    void matchEvents() {
        try {
            // The empty check is skipped inside the wizard, so the dialog still opens as one step
            // of the sequence.
            if (!inWizard && !ws.hasEvents()) {
                JOptionPane.showMessageDialog(this, "There are no events in the workspace", "Match Events", JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // Events can only be matched after their taxa: any event whose taxon has no link stops
            // the step. Events with no taxon at all are allowed through.
            for (SBEvent e : ws.getSBEvents(false)) {
                //every event taxon must be matched before the events
                if (e.getTaxon() != null && e.getTaxon().getLink() == null) {
                    JOptionPane.showMessageDialog(this, "You must match all event taxa first.", getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }

            DialogMatchEvents dialog = new DialogMatchEvents(this, true, ws, db, inWizard);

            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);

            if (!dialog.isOK()) {
                inWizard=false;
            }

            // The refresh is skipped while the wizard is still running.
            if (!inWizard) {
                refreshView(SBEvent.class);
            }
            
        } catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("Error", sql, db);
        }
    }

    private void jMenuItemRemoveVersionActionPerformed(ActionEvent evt) {
        
        if (!(jTabbedPane1.getSelectedComponent() instanceof JPanelOrganiser)) {
            JOptionPane.showMessageDialog(this, "Select a version tab", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        JPanelOrganiser panel=(JPanelOrganiser)jTabbedPane1.getSelectedComponent();
        
        if (panel.hdr==null) {
            JOptionPane.showMessageDialog(this, "You cannot remove non-version data tab", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // The limit of 2 assumes one non-version tab plus one version tab, so the last version tab
        // can never be removed.
        if (jTabbedPane1.getComponents().length <= 2) {
            JOptionPane.showMessageDialog(this, "You cannot remove the only version tab", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        // The interpretation is removed from the workspace before its tab is removed.
        ws.removeInterp(panel.hdr);
        jTabbedPane1.remove(panel);
    }

    private void jButtonDataTypesActionPerformed(ActionEvent evt) {
        jMenuItemDataTypesActionPerformed(evt);
    }

    private void jButtonSaveToDatabaseActionPerformed(ActionEvent evt) {
        saveAllInDatabase();
    }

    private void jMenuItemOpenZipActionPerformed(ActionEvent evt) {

        if (!checkClear(true)) {
            return;
        }

        setupZIPFileChooser();

        if (JFileChooser.APPROVE_OPTION == jFileChooserZIP.showOpenDialog(this)) {
            openZipArchive(jFileChooserZIP.getSelectedFile());
        }
    }

    private void jMenuItemOrganiserHelpActionPerformed(ActionEvent evt) {
        FrameRensaza.openHelp("organiser.html");
    }

    private void jMenuItemHelpMenuActionPerformed(ActionEvent evt) {
        FrameRensaza.openHelp("organiser_menu.html");
    }

    private void jMenuItemHelpMatchActionPerformed(ActionEvent evt) {
        FrameRensaza.openHelp("matchdialogs.html");
    }

    private void jMenuItemOpenBugWareActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        
        openBugWarefile();
    }

    private void jMenuItemOpenChecklistActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        
        openChecklistfile();
    }

    private void jMenuItemOpenRGActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        
        openRGFile();
    }

    private void jMenuItemOpenSbugsActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        openSbugsFile(null);
    }

    private void jMenuItemReplaceAllActionPerformed(ActionEvent evt) {
        saveInDatabase(true);
    }

    private void jMenuMatchActionPerformed(ActionEvent evt) {
        // Opening the Match menu colours the analysts item yellow.
        jMenuItemMatchAnalysts.setForeground(Color.YELLOW);
    }

    private void jMenuItemOpenTSCreatorActionPerformed(ActionEvent evt) {
        openTSCCreatorFile();
    }

    private void jMenuItemOpenIGDXLSActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        
        setupXLSFileChooser();

        if (JFileChooser.APPROVE_OPTION == jFileChooserXLS.showOpenDialog(this)) {
            // type 1: IGD spreadsheet
            openXLSFile(jFileChooserXLS.getSelectedFile(), 1);
        }
    }

    private void jMenuItemOpenOWXLSActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        
        setupXLSFileChooser();

        if (JFileChooser.APPROVE_OPTION == jFileChooserXLS.showOpenDialog(this)) {
            // type 2: OW spreadsheet
            openXLSFile(jFileChooserXLS.getSelectedFile(), 2);
        }
    }

    private void jMenuItemODMActionPerformed(ActionEvent evt) {

        // The well prompt is offered only when no wells are loaded. Cancel or closing the dialog
        // abandons the import; No carries on without wells.
        if (ws.getnLoadedWells()==0) {
            int opt=JOptionPane.showConfirmDialog(this, "Do you want to pre-select StrataBugs wells to enable sample matching?", "ODM Import", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION) {
                return;
            } else if (opt == JOptionPane.YES_OPTION) {
                jMenuItemOpenWellsActionPerformed(null);
            }
        }

        try {
            DialogODM dialog = new DialogODM(this, true, ws, db, dataTypes);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            refreshView();
        } catch (SQLException | SBException e) {
            FrameRensaza.showStackError("Error", e, db);
        }
    }

    private void jMenuItemOpenSampleXLSActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        
        setupXLSFileChooser();

        if (JFileChooser.APPROVE_OPTION == jFileChooserXLS.showOpenDialog(this)) {
            // type 3: sample spreadsheet
            openXLSFile(jFileChooserXLS.getSelectedFile(), 3);
        }
    }

    private void jMenuItemOpenSISSbugsActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        
        openSISSbugsFile();
    }

    private void jMenuItemOpenSampleOccXLSActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        
        setupXLSFileChooser();

        if (JFileChooser.APPROVE_OPTION == jFileChooserXLS.showOpenDialog(this)) {
            // type 4: sample occurrence spreadsheet
            openXLSFile(jFileChooserXLS.getSelectedFile(), 4);
        }
    }

    private void jMenuItemMatchCmpStdsActionPerformed(ActionEvent evt) {
        try {
            CompositeStandard cmpStd;
            
            // With more than one item the user picks from a list, and a null selection cancels.
            // With one item or fewer, getFirst on the copied list is used, and it throws
            // NoSuchElementException when the list is empty.
            if (ws.getCompositeStandards().size() > 1) {

                // The raw LinkedList copy is passed to the dialog as is; the selection comes back
                // as an Object and is cast.
                DialogList dialogSel = new DialogList(this, true, "Select Composite Standard", db, new LinkedList(ws.getCompositeStandards()), true, false);
                dialogSel.setLocationRelativeTo(this);
                dialogSel.setVisible(true);

                if (dialogSel.selection == null) {
                    return;
                }

                cmpStd=(CompositeStandard)dialogSel.selection;

            } else {
                cmpStd=(CompositeStandard)new LinkedList<>(ws.getCompositeStandards()).getFirst();
            }
            matchCmpStd(cmpStd);
            if (!inWizard) {
                refreshView(CompositeStandard.class);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("Error", sql, db);
        }
    }

    private void jMenuItemMatchTxGroupsActionPerformed(ActionEvent evt) {
        try {
            TxGroup group;
            // The same selection rule as for composite standards: an empty set of groups makes
            // getFirst throw.
            if (ws.getTxGroups().size() > 1) {

                DialogList dialogSel = new DialogList(this, true, "Select Taxon Group", db, new LinkedList(ws.getTxGroups()), true, false);
                dialogSel.setLocationRelativeTo(this);
                dialogSel.setVisible(true);

                if (dialogSel.selection == null) {
                    return;
                }

                group=(TxGroup)dialogSel.selection;

            } else {
                group=(TxGroup)new LinkedList<>(ws.getTxGroups()).getFirst();
            }

            matchTxGroup(group);
            if (!inWizard) {
                refreshView(TxGroup.class);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("Error", sql, db);
        }
    }

    private void jButtonProjectActionPerformed(ActionEvent evt) {
        try {
            DialogSelectProject dialog = new DialogSelectProject(this, true, db, true, parent.getChartManager());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection!=null) {
                jComboBoxProject.setSelectedItem(dialog.selection);
            }
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    private void jMenuItemSaveChartsInDatabaseActionPerformed(ActionEvent evt) {
        saveChartsInDatabase();
    }

    private void jMenuItemAutoMatchSourceActionPerformed(ActionEvent evt) {
        try {
            DialogSource dialog=new DialogSource(this, true, db);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                // Picking a source also switches auto-match on and stores it through the checkbox
                // handler.
                autoMatchSource = dialog.selection;
                jCheckBoxMenuItemAutoMatch.setSelected(true);
                jCheckBoxMenuItemAutoMatchActionPerformed(evt);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
        setSourceMenuText();
    }

    private void jCheckBoxMenuItemAutoMatchActionPerformed(ActionEvent evt) {
        try {
            // Stored value: the source ID when checked with a source, "NOSOURCE" when checked
            // without one, and "N" when unchecked. It is committed at once so it persists.
            Lastval.putString(db,"AUTOMATCH",jCheckBoxMenuItemAutoMatch.isSelected()?(autoMatchSource!=null?autoMatchSource.getID():"NOSOURCE"):"N");
            db.commit();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
        // The source is cleared after the value has been stored, so unchecking saves "N" rather
        // than the old ID.
        if (!jCheckBoxMenuItemAutoMatch.isSelected()) {
            autoMatchSource=null;
        }
        setSourceMenuText();
    }

    private void jMenuItemMatchSetsActionPerformed(ActionEvent evt) {
        try {
            TxGroupSet grpSet;
            // The same selection rule applies; an empty set makes getFirst throw.
            if (ws.getTxGroupSets().size() > 1) {

                DialogList dialogSel = new DialogList(this, true, "Select Group Set", db, new LinkedList(ws.getTxGroupSets()), true, false);
                dialogSel.setLocationRelativeTo(this);
                dialogSel.setVisible(true);

                if (dialogSel.selection == null) {
                    return;
                }

                grpSet=(TxGroupSet)dialogSel.selection;

            } else {
                grpSet=(TxGroupSet)new LinkedList<>(ws.getTxGroupSets()).getFirst();
            }

            matchTxGroupSet(grpSet);
            if (!inWizard) {
                refreshView(TxGroupSet.class);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("Error", sql, db);
        }
    }

    private void jMenuItemMatchLogDefActionPerformed(ActionEvent evt) {
        try {
            if (ws.getLogDefs().isEmpty()) {
                JOptionPane.showMessageDialog(this, "There are no wireline log headers to match.", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }

            matchLogDefs();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    private void jMenuItemMatchGeneraActionPerformed(ActionEvent evt) {
        matchGenera();
    }

    private void jMenuItemMatchAgeCurvesActionPerformed(ActionEvent evt) {
        try {
            if (ws.getAgeCurves().isEmpty()) {
                JOptionPane.showMessageDialog(this, "There are no age curves to match.", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }

            matchAgeCurves();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }
}
