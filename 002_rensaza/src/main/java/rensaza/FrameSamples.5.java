package rensaza;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

import ixtenix.core.BlockTemplate;
import ixtenix.core.BlockType;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.ChartPropertiesFactory;
import ixtenix.core.ChartTemplateBase;

import rensaza.chart.DialogChartFont;
import rensaza.samplesandinterps.TabView;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.UserPrefsHelper;
import model2_1.Lastval;
import model2_1.Project;
import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.TxGroup;
import model2_1.Well;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

public class FrameSamples  extends SBFrame 
{
    final SBdb sbdb;
    final FrameRensaza parent;
    private final List<JPanelPicklist> picklists = new LinkedList<JPanelPicklist>();
    List<FrameWellDetached> wellFrames = new LinkedList<FrameWellDetached>();

    private JTabbedPaneWell jTabbedPaneWell;
    
    private UserPrefsHelper prefs;
    boolean deriveCvRw = false;

    class PicklistHighlighting
    {
        boolean isPercent;
        int nSamples;
        int nTaxa;
        
        void decode(String strval)
        {
            // Fields are filled only when the value splits into at least three '|'-separated
            // parts; a shorter value leaves the defaults (false, 0, 0). A non-numeric second or
            // third part makes parseInt throw NumberFormatException, and the fields assigned
            // before it keep their new values.
            String[] toks = strval.split("\\|");
            if( toks.length >=3 )
            {
                isPercent = Boolean.parseBoolean(toks[0]);
                nSamples = Integer.parseInt(toks[1]);
                nTaxa = Integer.parseInt(toks[2]);
            }
        }
        
        String encode()
        {
            // Gives the form decode() reads back, e.g. isPercent=true, nSamples=10, nTaxa=20 gives
            // "true|10|20". The fields are never separated by anything but '|', so none of them
            // may contain that character.
            return Boolean.toString(isPercent) + "|" + nSamples + "|" + nTaxa;
        }
    }

    /**
     * Null means highlighting is off. The dialog then opens with a null percent mode and counts 10
     * and 20, and "PKLHLGHT" is stored as an empty string.
     */
    PicklistHighlighting picklistHighlighting = null;

    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemAutoFlagCvRw;
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemExcludeRwCvTotals;
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemOccSound;
    private javax.swing.JMenuItem jMenuItemPicklistHighlighting;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemBiocomAbrGenus;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemDisplayCuttingCorrections;
    private javax.swing.JScrollPane jScrollPaneSchemeChart;
    private javax.swing.JTabbedPane jTabbedPaneSchemes;

    private void jMenuItemPicklistEditActionPerformed(ActionEvent evt){//GEN-FIRST:event_jMenuItemPicklistEditActionPerformed
        JPanelPicklist picklist = this.getSelectedPicklist();
        if( picklist == null )
        {
            JOptionPane.showMessageDialog(this, "Select a picklist", "Edit picklist", JOptionPane.WARNING_MESSAGE);
            return;
        }

        String picklistName = null;
        
        // The prompt repeats until the user enters a title that is not empty and not already in
        // use. Cancel or closing the dialog (null) leaves the tab title unchanged.
        do
        {
            String input = JOptionPane.showInputDialog(this, "Enter new picklist title: ", "Edit title", JOptionPane.QUESTION_MESSAGE);
            if( input == null)
                return;
            else if( ! input.isEmpty() )
            {
                // Titles longer than 25 characters are cut to their first 24. A title of exactly
                // 25 characters is kept as it is.
                if (input.length() > 25) 
                    input = input.substring(0, 24);

                boolean found = false;
                // Every tab is checked, including the one being renamed, so typing its current
                // title again counts as in use.
                for( int i=0; i<this.jTabbedPaneSchemes.getComponentCount(); ++i )
                {
                    if( input.equals(this.jTabbedPaneSchemes.getTitleAt(i)) )
                    {
                        JOptionPane.showMessageDialog(this, "That title is in use.", "Edit title", JOptionPane.WARNING_MESSAGE);
                        found = true;
                    }
                }
                
                if( !found ) picklistName = input;
            }
        } while( picklistName == null );
        
        // If the picklist is not found among the tabs, index stays 0 and the first tab gets
        // renamed.
        int index = 0;
        for( int i=0; i<this.jTabbedPaneSchemes.getComponentCount(); ++i )
        {
            if( this.jTabbedPaneSchemes.getComponentAt(i) == picklist )
            {
                index = i;
                break;
            }
        }
        
        this.jTabbedPaneSchemes.setTitleAt(index, picklistName);
    }//GEN-LAST:event_jMenuItemPicklistEditActionPerformed

    private void jMenuItemTableDefaultsActionPerformed(ActionEvent evt) {
        LinkedList<TablePair> tablePairs = 
                this.getWellPanel().getTablePair(this.getWellPanel().getSelectedTable());

        for(TablePair pair : tablePairs)
        {
            pair.model.setDefaultColumnWidths();
            pair.model.setupColumns(pair.table);
            pair.model.resetColumnOrder(pair.table);
        }
    }

    private void jMenuItemOverlayWebActionPerformed(ActionEvent evt) {
        this.getWellPanel().openOverlayBrowser();
    }


    private void jMenuItemExportHTMLActionPerformed(ActionEvent evt) {
        this.getWellPanel().exportChartHTML();
    }

    private void jCheckBoxMenuItemOccSoundActionPerformed(ActionEvent evt) {
        try 
        {
            Lastval.putInt(sbdb, "OCCSOUND", this.jCheckBoxMenuItemOccSound.isSelected() ? 1 : 0);
            sbdb.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    private void jMenuItemSaveAsProjectActionPerformed(ActionEvent evt) {
        if (!SBRestrictable.canWrite(sbdb)) {
            JOptionPane.showMessageDialog(this,
                    SBRestrictable.getDeniedReason(false),
                    "Save as Project", JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            // show dialog to select a current project or create a new one
            DialogSelectProject dialog = new DialogSelectProject(
                    this, true, sbdb, true, parent.getChartManager());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);

            if( dialog.selection != null )
            {
                Project project = dialog.selection;

                // get a list of the open wells
                LinkedList<Well> wells = new LinkedList<Well>();
                for (JPanelWell p : getWellPanels()) {
                    wells.add(p.well);
                }

                // A project with no wells skips the comparison and removal steps and just gets the
                // open wells added.
                if( sbdb.getnWells(project.getID()) > 0 )
                {
                    if( sbdb.projectEquals(wells, project.getID()) )
                    {
                        JOptionPane.showMessageDialog(this, 
                                "The project's wells list is the same as the open wells", 
                                this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    
                    // see if project contains wells not in open list
                    LinkedList<Well> projectWells = new LinkedList<Well>();
                    for(Iterator<Well> wellIterator = sbdb.getWellIterator(project.getID());
                            wellIterator.hasNext(); ) 
                    {
                        Well well = wellIterator.next();
                        if( ! wells.contains(well) )
                            projectWells.add(well);
                    }
                    
                    // Wells that are in the project but not open are listed for the user. Cancel
                    // or closing the dialog aborts before anything is written. No keeps the extra
                    // wells, and the open wells are still added below.
                    if( !projectWells.isEmpty() )
                    {
                        String msg = "Project '"+project.getName()+"' also contains wells: ";
                        for(Well w : projectWells ) msg += "\n" + w;
                        msg += "\n\nDo you want to remove these wells from the project?";
                        int opt = JOptionPane.showConfirmDialog(this, msg, this.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
                        if( opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION )
                            return;
                        else if( opt == JOptionPane.YES_OPTION )
                        {
                            // The removals are committed on their own, before the add below. An
                            // SQL error here stops the whole save, so no wells are added.
                            try 
                            {
                                for(Well w : projectWells)
                                {
                                    sbdb.removeWellFromProject(w, project.getID());
                                }
                                sbdb.commit();
                            }
                            catch( SQLException sql ) {
                                FrameRensaza.showStackError("SQL Error", sql, sbdb);
                                return;
                            }
                        }
                    }
                }

                // This runs with every open well, including wells the project may already hold.
                // The commit makes the project's membership final for this save.
                sbdb.addWellsToProject(wells, project.getID());
                sbdb.commit();
            }
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), this.getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
        catch( SBException sbe )
        {
            StackError.showStackError("Error", sbe);
        }
    }

    private void jRadioButtonMenuItemContinuousClickActionPerformed(ActionEvent evt) {
        try 
        {
            Lastval.putInt(this.sbdb, "MULTICLICK", 1);
            this.sbdb.commit();
        } catch (SQLException ex) {
            FrameRensaza.showStackError("SQL Error", ex, sbdb);
        }
    }

    private void jRadioButtonMenuItemDoubleClickActionPerformed(ActionEvent evt) {
        try 
        {
            Lastval.putInt(this.sbdb, "MULTICLICK", 0);
            this.sbdb.commit();
        } catch (SQLException ex) {
            FrameRensaza.showStackError("SQL Error", ex, sbdb);
        }    
    }

    private void jCheckBoxMenuItemExcludeRwCvTotalsActionPerformed(ActionEvent evt) {
        try 
        {
            Lastval.putInt(this.sbdb, "TOTEXRWCV", this.jCheckBoxMenuItemExcludeRwCvTotals.isSelected() ? 1 : 0);
            sbdb.commit();
            for(JPanelWell wellPanel : getWellPanels() )
            {
                wellPanel.updateTotExRwCv();
            }
        } catch (SQLException ex) {
            FrameRensaza.showStackError("SQL Error", ex, sbdb);
        }    
    }

    boolean getTotExRwCv()
    {
        return this.jCheckBoxMenuItemExcludeRwCvTotals.isSelected();
    }

    private void jButtonEditSchemeChartActionPerformed(ActionEvent evt) {
        BlockTemplate templ = null;
        
        // Assumes the scheme chart scroll pane is a JScrollPaneChart; any other type throws
        // ClassCastException.
        Chart chart = ((JScrollPaneChart)this.jScrollPaneSchemeChart).getChart();
        if( chart == null ) return;
        // The last block that has a template wins; earlier templates are overwritten.
        for( ChartBlock block : chart.getBlocks() )
        {
            if( block.getTemplate() != null )
                templ = block.getTemplate();
        }
        
        if( templ == null) return;
        
        this.parent.openCharts(templ);
    }

    private void jMenuItemPicklistHighlightingActionPerformed(ActionEvent evt) {

        DialogPicklistHighlight dialog = new DialogPicklistHighlight(this, true);
        // The settings saved earlier prefill the dialog. With none saved, the null percent mode
        // means highlighting starts off.
        if( picklistHighlighting != null)
            dialog.setParams(picklistHighlighting.isPercent, picklistHighlighting.nSamples, picklistHighlighting.nTaxa);
        else
            dialog.setParams((Boolean)null, 10, 20);

        dialog.setLocationRelativeTo(this.jMenuItemPicklistHighlighting);
        dialog.setVisible(true);
        if( dialog.isOK() )
        {
            try
            {
                // get the current JPanelWell
                Component c = this.jTabbedPaneWell.getSelectedComponent();
                JPanelWell wellPanel = (JPanelWell)c;
                // A null percent mode from the dialog turns highlighting off. The stored value is
                // cleared to an empty string and the panel's highlighting is removed.
                if( dialog.isPercent == null)
                {
                    picklistHighlighting = null;
                    Lastval.putString(sbdb, "PKLHLGHT", "");
                    wellPanel.clearPicklistHighlighting();
                }
                else
                {
                    // The settings are stored encoded as "percent|samples|taxa" so decode() can
                    // restore them later.
                    picklistHighlighting =  new PicklistHighlighting();
                    picklistHighlighting.isPercent = dialog.isPercent;
                    picklistHighlighting.nSamples = dialog.nSamples;
                    picklistHighlighting.nTaxa = dialog.nTaxa;
                    Lastval.putString(sbdb, "PKLHLGHT", picklistHighlighting.encode() );
                    
                    // applies to this well panel 
                    wellPanel.setPicklistHighlighting(null);
                }

                sbdb.commit();
            }
            catch(SQLException sqle)
            {
                FrameRensaza.showStackError(sqle.getMessage(), sqle, sbdb);
                // The database is rolled back only after the error is shown, so nothing written in
                // this attempt stays half-done.
                sbdb.doRollback();
            }
        }
            
    }

    private void jMenuItemChartExportSBGActionPerformed(ActionEvent evt) {
        this.getWellPanel().exportChartSBG();
    }

    private void jMenuItemOpenTemplateAllActionPerformed(ActionEvent evt) {
        
        DialogChartTemplates dialog = new DialogChartTemplates(this, true, sbdb, parent.getChartManager(), 
                BlockType.WELL, Boolean.FALSE, null); 
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if( dialog.selection == null )
        {
            return;
        }

        String chartProp = null;
        String hdrProp = null;
        String keyProp = null;
        int schID = 0;

        // Properties are asked for only when more than one well is open. With a single well the
        // values stay null and schID stays 0.
        if( this.getWellPanels().size() > 1)
        {
            // show popup to pick properties to use for all wells
            ChartProperties cp =
                ChartPropertiesFactory.newInstance( this.sbdb );

            DialogChartFont dialog2 = new DialogChartFont(
                    this, true, cp, this.sbdb, null, false,
                    true,true,true);
            dialog2.setLocationRelativeTo(this);
            dialog2.setVisible(true);

            // Cancelling the properties dialog aborts before any tab is added.
            if( ! dialog2.isOK() ) return;

            chartProp = cp.getProperties();
            hdrProp = cp.getHeader();
            keyProp = cp.getKey();
            schID = cp.bgSchID;
        }

        // add this chart template to all wells
        boolean someWereIllegal = false;
        // The finally block always restores the default cursor, even when an SQLException stops
        // the loop partway through.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try
        {
            for(JPanelWell wellPanel : this.getWellPanels() )
            {
                for(ChartTemplateBase templ : dialog.selection)
                {
                    // if the well is not a member of the template project,
                    //  addChartTemplateTab() will return false and we'll continue anyway
                    someWereIllegal |= ! wellPanel.addChartTemplateTab(templ, chartProp, hdrProp, keyProp, schID);
                }
            }
        }
        catch(SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
        finally
        {
            this.setCursor(Cursor.getDefaultCursor());
        }

        // After an SQL error the message is still shown, and it can say "Tabs opened." even when
        // the loop did not finish.
        if( someWereIllegal )
        {
            JOptionPane.showMessageDialog(this, "Some tabs were not added because " + 
                    "the well was not a member of the template's project.",
                        this.getTitle(), JOptionPane.WARNING_MESSAGE);
        }
        else
            JOptionPane.showMessageDialog(this, "Tabs opened.",
                    this.getTitle(), JOptionPane.WARNING_MESSAGE);
    }

    private void jMenuItemSampleMergeActionPerformed(ActionEvent evt) {
        JPanelWell panel = (JPanelWell) this.jTabbedPaneWell.getSelectedComponent();
        panel.mergeSamples();
    }

    private void jMenuItemSampleGenerateActionPerformed(ActionEvent evt) {
        this.getWellPanel().sampleGenerate();
    }

    private void jMenuItemTaxonReassignActionPerformed(ActionEvent evt) {
       JPanelWell panel = (JPanelWell)this.jTabbedPaneWell.getSelectedComponent();
       // The cast on the line above runs first, so a selected component of any other type fails
       // there. The instanceof check only matters for a null selection.
       if( panel == null || ! ( panel instanceof JPanelWell))
       {
           JOptionPane.showMessageDialog(this, "No well panel selected.", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
           return;
       }
       panel.reassignTaxon();
    }

    private void jMenuItemAnalysesWeightActionPerformed(ActionEvent evt) {
        JPanelWell panel = (JPanelWell)this.jTabbedPaneWell.getSelectedComponent();
        panel.sampleWeight();
    }

    private void jMenuItemAnlysesMergeActionPerformed(ActionEvent evt) {
        JPanelWell panel = (JPanelWell) this.jTabbedPaneWell.getSelectedComponent();
        panel.mergeAnalyses();
    }

    private void jMenuItemSampleMoveActionPerformed(ActionEvent evt) {
        JPanelWell panel = (JPanelWell) this.jTabbedPaneWell.getSelectedComponent();
        panel.moveAnalyses();
    }

    private void jMenuItemSampleCopyActionPerformed(ActionEvent evt) {
        this.getWellPanel().sampleCopy();
    }

    private void jRadioButtonMenuItemDisplayCuttingCorrectionsActionPerformed(ActionEvent evt) {
        updateDisplayWellCuttingCorrections();

        // in user preferences, so NOT specific to open section
        prefs.setDisplayCuttingCorrections(this.jRadioButtonMenuItemDisplayCuttingCorrections.isSelected());
    }

    private void jRadioButtonMenuItemBiocomAbrGenusActionPerformed(ActionEvent evt) {
        updateBiocomAbrPref();
    }

    private void jRadioButtonMenuItemBiocomFullNameActionPerformed(ActionEvent evt) {
        updateBiocomAbrPref();
    }

    private void updateBiocomAbrPref()
    {
        try
        {
            // The same value is written whichever Biocom radio item fires, because it depends only
            // on the selection state of the abbreviated-genus item.
            Lastval.putInt(sbdb, "BIOCOMABR", this.jRadioButtonMenuItemBiocomAbrGenus.isSelected() ? 1 : 0 );
            sbdb.commit();
        }
        catch(SQLException sqle)
        {
            SbugsExceptionHandler.showStackError(sqle);
            sbdb.doRollback();
        }
    }

    // handle events from the picklists
    private void jTabbedPaneSchemesStateChanged(ChangeEvent evt) {
        if( evt.getSource() == null || ! (evt.getSource() instanceof JTabbedPane) )
            return;

        JTabbedPane pane = (JTabbedPane)evt.getSource();
        // Only a picklist tab's selection is passed on to the taxon listeners; any other kind of
        // tab is ignored.
        if( pane.getSelectedComponent() == null || ! (pane.getSelectedComponent() instanceof JPanelPicklist))
            return;

        JPanelPicklist picklist = (JPanelPicklist)pane.getSelectedComponent();
        picklist.notifyTaxonSelectionListeners();
    }                                                  

     private void jMenuItemViewSelectInAllWellsActionPerformed(ActionEvent evt) {
       selectCurrentViewForAllWells();
    }                                                  

    private void jMenuItemSampleMergeAllActionPerformed(ActionEvent evt) {
        JPanelWell panel = (JPanelWell) this.jTabbedPaneWell.getSelectedComponent();

        String msg = "This will compare all pairs of samples in section: " +
                panel.well.toString() +
                "\nand merge all single depth entries " +
                "where possible with a sample with a top and base depth.\n" +
                "Warning: this can take a long time to run on a large list.\n" +
                "Continue?";
        int opt = JOptionPane.showConfirmDialog(this, msg, this.getTitle(), JOptionPane.YES_NO_OPTION);
        // Only No or closing the dialog cancels, because YES_NO_OPTION offers no other answer.
        if( opt == JOptionPane.NO_OPTION || opt == JOptionPane.CLOSED_OPTION )
            return;

        panel.mergeAllSamples();
    }

    private void jMenuItemExportImgGalleryActionPerformed(ActionEvent evt) {
        JPanelWell panel = (JPanelWell) this.jTabbedPaneWell.getSelectedComponent();

        try
        {
            panel.exportImageGallery(this, true);
        }
        catch(Exception e)
        {
            SbugsExceptionHandler.showStackError(e);
        }

    }

    private void jCheckBoxMenuItemAutoFlagCvRwActionPerformed(ActionEvent evt) {
        try
        {
            deriveCvRw = this.jCheckBoxMenuItemAutoFlagCvRw.isSelected();
            Lastval.putInt(sbdb, "DERIVECVRW", deriveCvRw ? 1 : 0 );
            sbdb.commit();
            // Panels are refreshed only after a successful commit. On an SQL error the flag is
            // already changed in memory but the panels keep their old state.
            for(JPanelWell wellPanel : getWellPanels() )
            {
                wellPanel.updateTotExRwCv();
            }
        }
        catch( SQLException ex ) {
            FrameRensaza.showStackError("SQL Error", ex, sbdb);
        }     
    }

    private void selectCurrentViewForAllWells()
    {
        // Requires a selected well tab. With no selection, getSelectedIndex is -1 and
        // getComponentAt throws.
        JPanelWell wellPanel = (JPanelWell)this.jTabbedPaneWell.
                getComponentAt(this.jTabbedPaneWell.getSelectedIndex());

        TabView currentView = wellPanel.getCurrentView();

        // update all other JPanelWell tabs
        for(int i=0;i<this.jTabbedPaneWell.getComponentCount(); ++i)
        {
            JPanelWell p = (JPanelWell)this.jTabbedPaneWell.getComponentAt(i);
            // The source panel is skipped, and every other tab is cast to JPanelWell, so each tab
            // in jTabbedPaneWell has to be one.
            if( p == wellPanel ) continue;
            p.applyView(currentView);
        }
    }

    // apply the setting to all well panels
    private void updateDisplayWellCuttingCorrections()
    {
        for(int i=0;i<this.jTabbedPaneWell.getComponentCount(); ++i)
        {
            Component c = this.jTabbedPaneWell.getComponentAt(i);
            JPanelWell wellPanel = (JPanelWell)c;
            wellPanel.setDisplayCuttingCorrections(this.jRadioButtonMenuItemDisplayCuttingCorrections.isSelected());            
        }
    }

    private void addPicklist(String tabTitle, int groupID)
    {
        // A null title falls back to "Picklist". Titles are not checked for duplicates here,
        // unlike when a picklist is edited.
        if( tabTitle == null) tabTitle = "Picklist";
        JPanelPicklist picklist = new JPanelPicklist(this, sbdb);
        picklist.setControls(isCMF(), isNumeric() );

        // The new picklist is wired to the analyses models of both the tabbed well panels and the
        // detached well frames, so taxon changes reach every open well.
        for(JPanelWell wellPanel : this.getWellPanels() )
        {
            picklist.addTaxonChangedListener(wellPanel.tableModelAnalyses);
        }

        for(FrameWellDetached frame : this.wellFrames )
        {
            picklist.addTaxonChangedListener(frame.getPanel().tableModelAnalyses);
        }

        // Group IDs of 0 or below create an empty picklist. A failed lookup is reported and the
        // picklist is still added, without taxa.
        if( groupID > 0 )
        {
            try 
            {
                TxGroup group = sbdb.getTxGroup(groupID);
                if( group != null )
                {
                    picklist.setTaxa(sbdb.getTxGroupTaxa(group));
                    picklist.setGroup(group);
                }
            }
            catch( Exception e)
            {
                StackError.showStackError("Error setting group for picklist", e);
            }
        }

        jTabbedPaneSchemes.addTab(tabTitle,
                IconFactory.getIcon("FrameSamples_PicklistTab.png"), picklist);
        // Selecting the new tab fires a state change, so the picklist's taxon listeners are
        // notified at once.
        jTabbedPaneSchemes.setSelectedComponent(picklist);
        this.picklists.add(picklist);
    }

    private void setWellTabTitles(boolean toName)
    {
        // Nothing happens if the shared flag already matches, so titles are not reset and nothing
        // is written to the database.
        if( toName == JPanelWell.tabIsName ) return;
        JPanelWell.tabIsName = toName;
        for(int i=0;i<this.jTabbedPaneWell.getComponentCount(); ++i)
        {
            Component c = this.jTabbedPaneWell.getComponentAt(i);
            JPanelWell wellPanel = (JPanelWell)c;
            this.jTabbedPaneWell.setTitleAt(i, wellPanel.getTabTitle() );
        }
        try
        {
            // Stored inverted: 0 means titles show the well name and 1 means they don't.
            Lastval.putInt(this.sbdb, "TABTITLES", toName ? 0 : 1);
            this.sbdb.commit();
        }
        catch(SQLException e) {}
    }

    void setLogging(boolean logging)
    {
        for(JPanelWell wellPanel : getWellPanels() )
        {
            wellPanel.tableModelOcc.setLogging(logging, wellPanel.getOccTable());
            wellPanel.tableModelOcc.fireTableDataChanged();
        }
        try
        {
            // No commit follows this write, so the "LOGMODE" value persists only when a later
            // commit on sbdb includes it.
            Lastval.putInt(sbdb, "LOGMODE", (logging ? 1 : 0) );
        }
        catch(SQLException ex)
        {
            System.out.println("Error from FrameSamples.setLogging: ");
            ex.printStackTrace();
        }
    }
}
