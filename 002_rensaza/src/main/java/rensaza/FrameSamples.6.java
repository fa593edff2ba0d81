package rensaza;

import java.awt.Component;
import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartTemplateBase;
import ixtenix.core.SchemeBlock;
import rensaza.samplesandinterps.TabView;
import rensaza.userconnect.SbugsExceptionHandler;
import model2_1.InterpHdr;
import model2_1.Lastval;
import model2_1.SBdb;
import model2_1.Well;

import util.SB;
import util.SBException;
import util.exception.StackError;

@SuppressWarnings("serial")
public class FrameSamples extends SBFrame {

    final SBdb sbdb;
		private final ChartJPanel schemeChartJPanel = new ChartJPanel( new Chart() );
    
    private JTabbedPaneWell jTabbedPaneWell;
    List<FrameWellDetached> wellFrames = new LinkedList<>();
    HashSet<FrameWellChartsDetached> chartsFrames = new HashSet<>();
    
    /**
     * Reads the "LOGSHTPREF" value and applies it to every given sheet. An empty value leaves the
     * sheets untouched, and an SQL error is reported and also leaves them untouched.
     */
    private void decodeLogSheetPrefs(List<LoggingSheet> logSheets) {
        System.out.println( "Decoding Logging sheet properties..." );

        String params;
        try { params = Lastval.getString( sbdb, "LOGSHTPREF" );
        } catch (SQLException sql) { 
            FrameRensaza.showStackError( "SQL Error", sql, sbdb ); 
            return; 
        }
        
        if ( params.isEmpty() ) {
            System.out.println( "No LoggingSheet parameters to decode" );
            return;
        }
        
        // These are the defaults for any field the stored value does not supply.
        boolean wellCode = false;
        boolean images = false;
        boolean comments = true;
        boolean italics = true;       
        boolean smallFont = true;
        boolean useCodes = false;
        boolean bsComments = false;
        boolean semiQuant = false;
        boolean specType = true;
        int sort = 3;

        try {
            // The value is a list of integers separated by pipes, and position decides the
            // meaning. "1" is true and any other number is false, except index 6, which is the
            // sort value. Fields past index 9 are ignored. With "1|0", only useCodes and smallFont
            // change.
            String[] s = params.split("\\|");
            for (int i=0; i<s.length; i++ ) {
                switch (i) {
                    case 0: useCodes = Integer.parseInt(s[i])==1; break;
                    case 1: smallFont = (Integer.parseInt(s[i])==1); break;
                    case 2: comments = (Integer.parseInt(s[i])==1); break;
                    case 3: images = (Integer.parseInt(s[i])==1); break;
                    case 4: wellCode = (Integer.parseInt(s[i])==1); break;
                    case 5: italics = (Integer.parseInt(s[i])==1); break;
                    case 6: sort = Integer.parseInt(s[i]); break;
                    case 7: bsComments = (Integer.parseInt(s[i])==1); break;
                    case 8: semiQuant = (Integer.parseInt(s[i])==1); break;
                    case 9: specType = (Integer.parseInt(s[i])==1); break;
                }
            }
        } catch (NumberFormatException nfe) { nfe.printStackTrace(); }

        for ( LoggingSheet logSheet : logSheets ) {
            logSheet.setProperties( wellCode, comments, images, italics, smallFont, useCodes, sort, bsComments, semiQuant, specType );
        }
    }
    
    /**
     * Writes the session to "SMPSESSION" as picklists|wells|gui|selectedWell, plus one "SMPSS<well
     * ID>" entry per well holding its encoded tab view. restoreSession reads back this same
     * layout.
     */
    private void encodeSession() {
        //Save picklist session, format: 
        // pickList title<space>group ID,(repeated) 
        String pLists = "";
        for (int i=0; i < jTabbedPaneSchemes.getComponentCount(); i++ ) {
            Component c = jTabbedPaneSchemes.getComponent(i);
            if ( c instanceof JPanelPicklist ) {
                JPanelPicklist picklist = (JPanelPicklist) c;
                // Each entry is "title groupID,". An unsaved picklist stores group 0. The title
                // may contain spaces, because restore treats only the last space-separated word as
                // the ID.
                pLists += jTabbedPaneSchemes.getTitleAt(i) + " " + 
                    (!picklist.isUnsaved() ? picklist.getGroupID() : 0) + ",";
            }
        }
        //well panels...
        String wells = "";
        List<String> wellTabViews = new LinkedList<>();
        for ( JPanelWell wellPanel : getWellPanels() ) {
            wells += wellPanel.getWell().getWellID() + ",";
            wellTabViews.add( 
                wellPanel.getWell().getWellID() + "|" + wellPanel.getCurrentView().encode() );
            // The check runs after appending, so the well that pushes the list past 200 characters
            // is still kept, in both the well list and the tab views.
            if ( wells.length() > 200 ) break;
        }
        String gui = "";
        
        // "1" means maximized. Otherwise the value is "width height".
        if ( getExtendedState() == MAXIMIZED_BOTH ) gui += "1";
        else {
            Dimension size = getSize();
            gui += size.width + " " + size.height;
        }

        // The divider position is stored as a fraction of the split pane width, rounded to 3
        // places. For example, location 297 plus divider size 3 over width 1000 gives 0.3.
        gui += "," + SB.round(((double)jSplitPane1.getDividerLocation() + jSplitPane1.getDividerSize() ) / jSplitPane1.getWidth(), 3);
        
        String wellTab = "";
        
        JPanelWell selectedWellPanel = getWellPanel();
        if ( selectedWellPanel != null )
            wellTab += selectedWellPanel.getWell().getWellID();

        String params = pLists + "|" + wells + "|" + gui + "|" + wellTab;
        
        try {
            Lastval.putString( sbdb, "SMPSESSION", params );
        
            // Old "SMPSS" rows are removed first, so views of wells no longer open do not carry
            // over to the next restore.
            Lastval.deleteLike( sbdb, "SMPSS" );
        
            for ( String tabView : wellTabViews ) {
                String[] s = tabView.split("\\|"); 
                Lastval.putString( sbdb, "SMPSS"+s[0], s[1] ); 
            }
            
            // A single commit covers the session string and all the tab-view rows together.
            sbdb.commit();
        } catch ( SQLException sql ) { SbugsExceptionHandler.showStackError( sql ); }
        
    }

    /**
     * Rebuilds picklists, well tabs, window size, divider and the selected tab from "SMPSESSION".
     * Returns false if nothing is stored or any step fails. Steps already done by then are not
     * undone.
     */
    private boolean restoreSession() {
        
        try {
            String params = Lastval.getString( sbdb, "SMPSESSION" );
            if ( params.isEmpty() ) return false;

            // split drops trailing empty fields. With no selected well the array therefore has
            // length 3, and the tab-selection step is skipped.
            String[] tok = params.split("\\|");
				
    //Picklist(s)...
            if ( tok.length > 0 ) {
                String pLists = tok[0];

                StringTokenizer pListsTok = new StringTokenizer( pLists, "," );
                while ( pListsTok.hasMoreTokens() ) {
                    String[] s = pListsTok.nextToken().split(" ");
                    String title = "";
                    int groupID = 0;
                    // Everything before the last word is the title, and the last word is the group
                    // ID. A single-word entry gets ID 0 and an empty title, which becomes
                    // "Picklist".
                    if ( s.length > 1 ) {
                        for ( int i=0; i< s.length - 1; i++ ) title += s[i] + " ";
                        try { groupID = Integer.parseInt( s[s.length-1] ); } catch ( NumberFormatException nfe ) { nfe.printStackTrace(); }
                    }
                    title = title.trim();
                    addPicklist( title.isEmpty() ? "Picklist" : title, groupID );
                }
            }
        
    //Well panels...
            if ( tok.length > 1 ) {
                String wells = tok[1];
                if ( !wells.isEmpty() ) {
                    StringTokenizer wellsTok = new StringTokenizer( wells, "," );
                    while ( wellsTok.hasMoreTokens() ) {
                        try { 
                            Well well = sbdb.getWell( Integer.parseInt( wellsTok.nextToken() ) );
                            addNewWellPanel( well );
                        } catch ( IllegalStateException e ) { System.out.println("WARNING: " + e.getMessage()); }
                    }
                }
            }

    //GUI params...
            if ( tok.length > 2 ) {
                StringTokenizer GUITok = new StringTokenizer( tok[2], "," );
                if ( GUITok.hasMoreTokens() ) {
                    String size = GUITok.nextToken();
                    // "1" restores the maximized state. Otherwise the value must hold two
                    // integers. A missing height throws NoSuchElementException, which makes the
                    // restore return false.
                    if ( size.equals("1") ) setExtendedState( JFrame.MAXIMIZED_BOTH );
                    else {
                        StringTokenizer sizeTok = new StringTokenizer( size );
                        int width = Integer.parseInt( sizeTok.nextToken() );
                        int height = Integer.parseInt( sizeTok.nextToken() );
                        setSize( width, height );
                    }
                }
                if ( GUITok.hasMoreTokens() ) {
                    final double dividerLocation = Double.parseDouble( GUITok.nextToken() );
                    // The fractional divider location depends on the pane's current size, so it is
                    // applied later on the event thread, after the frame has been sized and laid
                    // out.
                    SwingUtilities.invokeLater( new Runnable() {
                        @Override
                        public void run() {
                            jSplitPane1.setDividerLocation( dividerLocation );
                            jSplitPane1.revalidate();
                        }
                    } ) ;
                }
            }
            
                //Current (selected) (well pane) tab...
            if ( tok.length > 3 ) {
                String wellIDString = tok[3];
                // An ID that is not a number throws a RuntimeException, which is reported, and the
                // method returns false.
                int selectedWellID = Integer.parseInt(wellIDString);

                for ( JPanelWell wellPanel : getWellPanels() ) {

                    if ( wellPanel.getWell().getWellID() == selectedWellID )
                        setSelectedWellTab( wellPanel );
                    
                    // Encoded tab view of the well panel, stored under SMPSS<well ID> or SMPSS-<well ID>
                    String key = "SMPSS" + wellPanel.getWell().getWellID();

                    // The plain "SMPSS<id>" key is tried first. If it is empty, "SMPSS-<id>" is
                    // tried next.
                    String tabViewString = Lastval.getString( sbdb, key );
                    if ( tabViewString.isEmpty() ) {
                        key = "SMPSS-" + wellPanel.getWell().getWellID();    
                        tabViewString = Lastval.getString( sbdb, key );
                    }
                    
                    if ( !tabViewString.isEmpty() ) {
                        TabView view = TabView.createDecodedTabView(tabViewString);
                        // A view string that does not decode to a view is ignored, and the panel
                        // keeps its current view.
                        if (view != null )
                            wellPanel.applyView( view );
                    }
                }
            }

            // This runs only if every step above succeeded.
            updateDisplayWellCuttingCorrections();
 
        } 
        catch ( NoSuchElementException nse ) { nse.printStackTrace(); return false; }
        catch ( SBException sbe ) { StackError.showStackError( "Error restoring session", sbe ); return false; }
        catch ( SQLException sql ) { FrameRensaza.showStackError( "SQL Error restoring session", sql, sbdb ); return false; }
        catch ( RuntimeException re ) { StackError.showStackError( "", re ); return false; }
        
        return true;
    }
    
    /** Return true if auto-sounding option is checked */
    boolean playOccSounds() {
        // This is read to decide whether picking an occurrence should play the sound.
        return jCheckBoxMenuItemOccSound.isSelected();
    }
    
    private AudioInputStream audioStream = null;

    private ButtonGroup buttonGroupBiocommTaxaOptions;
    private ButtonGroup buttonGroupClick;
    private ButtonGroup buttonGroupMode;
    private ButtonGroup buttonGroupPickMode;
    private ButtonGroup buttonGroupPicklist;
    private ButtonGroup buttonGroupWellTabTitles;
    private JButton jButtonEditSchemeChart;
    private JButton jButtonSchemePanelProperites;
    private JButton jButtonSchemeZoomIn;
    private JButton jButtonSchemeZoomOut;
    private JButton jButtonSelectSchemePanel;
    private JCheckBoxMenuItem jCheckBoxMenuItemAutoFlagCvRw;
    private JCheckBoxMenuItem jCheckBoxMenuItemExcludeRwCvTotals;
    private JCheckBoxMenuItem jCheckBoxMenuItemGrainSize;
    private JCheckBoxMenuItem jCheckBoxMenuItemOccSound;
    private JCheckBoxMenuItem jCheckBoxMenuItemPickAuthor;
    private JCheckBoxMenuItem jCheckBoxMenuItemPickCat;
    private JCheckBoxMenuItem jCheckBoxMenuItemPickCode;
    private JCheckBoxMenuItem jCheckBoxMenuItemTotaliser;
    private JMenu jMenu2;
    private JMenu jMenu3;
    private JMenu jMenu5;
    private JMenu jMenu6;
    private JMenuBar jMenuBar1;
    private JMenu jMenuFile;
    private JMenu jMenuHelp;
    private JMenuItem jMenuItemAbnSchemes;
    private JMenuItem jMenuItemAnalysesWeight;
    private JMenuItem jMenuItemAnlysesMerge;
    private JMenuItem jMenuItemChartExportSBG;
    private JMenuItem jMenuItemClear;
    private JMenuItem jMenuItemClearSelection;
    private JMenuItem jMenuItemCreateVoiceRecognitionFile;
    private JMenuItem jMenuItemDetachChart;
    private JMenuItem jMenuItemDetachWell;
    private JMenuItem jMenuItemExit;
    private JMenuItem jMenuItemExportChartHelp;
    private JMenuItem jMenuItemExportHTML;
    private JMenuItem jMenuItemExportImgGallery;
    private JMenuItem jMenuItemExportRastor;
    private JMenuItem jMenuItemExportVector;
    private JMenuItem jMenuItemHelpAnalyses;
    private JMenuItem jMenuItemHelpHome;
    private JMenuItem jMenuItemHelpInterp;
    private JMenuItem jMenuItemHelpMenu;
    private JMenuItem jMenuItemHelpOccurrences;
    private JMenuItem jMenuItemHelpOverlays;
    private JMenuItem jMenuItemHelpPicklist;
    private JMenuItem jMenuItemHelpSamples;
    private JMenuItem jMenuItemHelpSchemes;
    private JMenuItem jMenuItemHelpchart;
    private JMenuItem jMenuItemInsertGroup;
    private JMenuItem jMenuItemInsertTaxa;
    private JMenuItem jMenuItemInsertWellOutcrop;
    private JMenuItem jMenuItemMultiplier;
    private JMenuItem jMenuItemNewOverlay;
    private JMenuItem jMenuItemNumericCode;
    private JMenuItem jMenuItemOpenOverlay;
    private JMenuItem jMenuItemOpenProject;
    private JMenuItem jMenuItemOpenTemplateAll;
    private JMenuItem jMenuItemOverlayEdit;
    private JMenuItem jMenuItemOverlayWeb;
    private JMenuItem jMenuItemParseSample;
    private JMenuItem jMenuItemPicklistEdit;
    private JMenuItem jMenuItemPicklistHighlighting;
    private JMenuItem jMenuItemPicklistNew;
    private JMenuItem jMenuItemPicklistRemove;
    private JMenuItem jMenuItemPrintAnalyses;
    private JMenuItem jMenuItemPrintChart;
    private JMenuItem jMenuItemPrintImgGal;
    private JMenuItem jMenuItemPrintScheme;
    private JMenuItem jMenuItemRemoveWell;
    private JMenuItem jMenuItemSampleCopy;
    private JMenuItem jMenuItemSampleGenerate;
    private JMenuItem jMenuItemSampleMerge;
    private JMenuItem jMenuItemSampleMergeAll;
    private JMenuItem jMenuItemSampleMove;
    private JMenuItem jMenuItemSaveAsGroup;
    private JMenuItem jMenuItemSaveAsProject;
    private JMenuItem jMenuItemSelectWell;
    private JMenuItem jMenuItemTableDefaults;
    private JMenuItem jMenuItemTableOptions;
    private JMenuItem jMenuItemTaxonReassign;
    private JMenuItem jMenuItemViewFilteredOccs;
    private JMenuItem jMenuItemViewSelectInAllWells;
    private JMenu jMenuMultiClick;
    private JMenu jMenuOccurrences;
    private JMenu jMenuOverlay;
    private JMenu jMenuPicklist;
    private JMenu jMenuPicklistView;
    private JMenu jMenuPrint;
    private JMenu jMenuSample;
    private JMenu jMenuView;
    private JPanel jPanelScheme;
    private JRadioButtonMenuItem jRadioButtonMenuItemBiocomAbrGenus;
    private JRadioButtonMenuItem jRadioButtonMenuItemBiocomFullName;
    private JRadioButtonMenuItem jRadioButtonMenuItemBrowsing;
    private JRadioButtonMenuItem jRadioButtonMenuItemContinuousClick;
    private JRadioButtonMenuItem jRadioButtonMenuItemDisplayCuttingCorrections;
    private JRadioButtonMenuItem jRadioButtonMenuItemDoubleClick;
    private JRadioButtonMenuItem jRadioButtonMenuItemLogging;
    private JRadioButtonMenuItem jRadioButtonMenuItemPickHoriz;
    private JRadioButtonMenuItem jRadioButtonMenuItemPickVert;
    private JRadioButtonMenuItem jRadioButtonMenuItemQuant;
    private JRadioButtonMenuItem jRadioButtonMenuItemSemiQuant;
    private JRadioButtonMenuItem jRadioButtonMenuItemWellCodes;
    private JRadioButtonMenuItem jRadioButtonMenuItemWellNames;
    private JScrollPane jScrollPaneSchemeChart;
    private JPopupMenu.Separator jSeparator1;
    private JPopupMenu.Separator jSeparator10;
    private JPopupMenu.Separator jSeparator11;
    private JPopupMenu.Separator jSeparator12;
    private JPopupMenu.Separator jSeparator13;
    private JPopupMenu.Separator jSeparator14;
    private JPopupMenu.Separator jSeparator15;
    private JPopupMenu.Separator jSeparator16;
    private JPopupMenu.Separator jSeparator17;
    private JPopupMenu.Separator jSeparator18;
    private JToolBar.Separator jSeparator19;
    private JPopupMenu.Separator jSeparator2;
    private JToolBar.Separator jSeparator20;
    private JPopupMenu.Separator jSeparator21;
    private JPopupMenu.Separator jSeparator22;
    private JPopupMenu.Separator jSeparator23;
    private JPopupMenu.Separator jSeparator24;
    private JPopupMenu.Separator jSeparator25;
    private JPopupMenu.Separator jSeparator26;
    private JPopupMenu.Separator jSeparator27;
    private JPopupMenu.Separator jSeparator28;
    private JPopupMenu.Separator jSeparator3;
    private JPopupMenu.Separator jSeparator4;
    private JPopupMenu.Separator jSeparator5;
    private JPopupMenu.Separator jSeparator6;
    private JPopupMenu.Separator jSeparator7;
    private JPopupMenu.Separator jSeparator8;
    private JPopupMenu.Separator jSeparator9;
    private JSplitPane jSplitPane1;
    private JTabbedPane jTabbedPaneSchemes;
    private JToolBar jToolBar1;
    
    /**
     * The clip is created on first use and then reused for every later play.
     */
    private Clip soundClip;
    
    /** Plays the "swat" sound */
    void playOccSound() {
        try { 
            if ( soundClip == null ) {
                InputStream audioInputStream = getClass().getResourceAsStream ( "/resources/wav/Swat.wav" );
                InputStream bufferedIn = new BufferedInputStream( audioInputStream );
                audioStream = AudioSystem.getAudioInputStream( bufferedIn );
                soundClip = AudioSystem.getClip();
                soundClip.open( audioStream );
            }
            // Rewinds the clip so each call replays it from near the start, even if it was played
            // before.
            soundClip.setFramePosition(1);
            // loop(0) plays the clip once with no repeats.
            soundClip.loop(0);
        } catch ( Exception ex ) { ex.printStackTrace(); }
    }
    
    /**
     * Listens for clip line events. On START, it waits until the clip stops running, then plays it
     * once more.
     */
    private class SbugsLineListener 
    implements LineListener {

        @Override
        public void update(LineEvent event) {
            if ( event.getType()==LineEvent.Type.START ) {
                while ( soundClip.isRunning() );
                soundClip.loop(0);
            }
        }
    }

 //******************************************************************************   
    
    void setSchemeChartVersion( Well well, Integer interpID ) {
        System.out.println( "Setting scheme chart version: " + well + " / " + interpID ); 
        // Only a single scheme block is updated. Any other block type, or no block, is left alone.
        ChartBlock block = schemeChartJPanel.chart.getBlockSingle();
        if ( block != null && block instanceof SchemeBlock ) {
            SchemeBlock sBlock = (SchemeBlock) block;
            sBlock.setWellInterp( well, interpID );
            // Listeners are notified so that charts showing the block redraw with the new well and
            // interpretation.
            sBlock.notifyListeners();
        }
    }
    
    private void setSchemeChartVersion() {
        if ( getWellPanel() != null ) {
            // interpID is null when the selected panel has no interpretation. The scheme is still
            // set for the well.
            Integer interpID = getWellPanel().getInterp() != null ? getWellPanel().getInterp().getHeader().getInterpID() : null;
            setSchemeChartVersion( getWellPanel().well, interpID );
        }
    }
    
    /** 
     * Set the version across all tabs, except the parameter-specified tab.
     */
    void setTabVersion( JPanelWell sender, InterpHdr header ) throws SQLException, SBException {
        // The sender is skipped because it already shows this version. Every tab is cast to
        // JPanelWell, so each one must be a well panel.
        for ( Component c : jTabbedPaneWell.getComponents() ) {
            if ( c == sender ) continue;
            ( (JPanelWell)c ).setVersion( header );
        }
    }
    
    
    /**
     * Lookup the parent frame of the panel. If not the main frame, it will be
     * a detached well or well charts frame.
     */
    JFrame getParentFrame( JPanelCharts jPanelCharts ) {
        // Detached chart frames are matched on the charts panel itself, while detached well frames
        // are matched on the panel's parent well panel. Anything unmatched belongs to this frame.
        for ( FrameWellChartsDetached frameChart : chartsFrames ) {
            if ( frameChart.getPanel() == jPanelCharts )
                return frameChart;
        }
        for ( FrameWellDetached frameWell : wellFrames ) {
            if ( frameWell.getPanel() == jPanelCharts.parentPanel )
                return frameWell;
        }
        return  this;
    }
    
    /**
     * The palette will be a plain dialog sharing this frame but will not be
     * modal.
     */
    private DialogLithPalette lithPalette;
    /**
     * The palette is created once and then only moved next to the origin and shown again. If
     * creation fails, the field stays null, so the next call tries again.
     */
    void showLithPalette( JPanelCharts origin ) {
        if ( lithPalette == null ) {
            try {
                lithPalette = new DialogLithPalette( this, false, sbdb );
                lithPalette.setLocationRelativeTo( origin );
                lithPalette.setVisible( true );
            }
            catch ( SQLException | SBException ex ) { 
                SbugsExceptionHandler.showStackError( ex );
            }
        }
        else {
            lithPalette.setLocationRelativeTo( origin );
            lithPalette.setVisible( true );
        }
            
    }
    
    /** 
     * Return the lith palette dialog if it exists and is visible.
     */
    DialogLithPalette getLithPalette() {
        // A hidden palette is reported as null, as if it did not exist.
        return ( lithPalette != null && lithPalette.isVisible() ) 
            ? lithPalette
            : null;
    }

    
    /** 
     * Remove the tab of the specified chart template from all well panels
     * with the given well ID, main and detached.
     */
    void removeChartTemplateTab( ChartTemplateBase templ, int wellID ) {
        // The same well may be open in several panels, so every match is updated, not just the
        // first one.
        for ( JPanelWell wellPanel : getWellPanels() ) {
            if ( wellPanel.getWell().getWellID() == wellID )
                wellPanel.removeTab( templ );
        }
        for ( FrameWellDetached detached : wellFrames ) {
            if ( detached.getPanel().getWell().getWellID() == wellID )
                detached.getPanel().removeTab( templ );
        }
    }

    
    /** Remove all listeners from all picklists */
    private void removeAllPicklistListeners() {
        for ( JPanelPicklist picklist : getPicklists() ) {
            picklist.removeAllTaxonSelectionListeners();
        }
    }

     /** Remove the specified listener from all picklists */
    private void removeTaxonSelectionListener( ITaxonSelectionChangedListener listener ) {
        for ( JPanelPicklist picklist : getPicklists() ) {
            picklist.removeTaxonSelectionListener( listener );
        }
    }
    
    /** Create a new tab with a new well. */
    private JPanelWell addNewWellPanel( Well well ) throws SQLException, SBException {
        // The panel is registered on the picklists before it is inserted, so it receives taxon
        // selections from the moment it appears. The Logging radio item decides which mode the new
        // tab starts in.
        JPanelWell wellPanel = new JPanelWell( this, sbdb, well );
        addNewPanelAsListenerToPicklists( wellPanel );
        jTabbedPaneWell.insertTab( wellPanel, jRadioButtonMenuItemLogging.isSelected() );
        return wellPanel;
    }
    
    //Register the well panel's analyses table model as taxon listener on all picklists.
    private void addNewPanelAsListenerToPicklists( JPanelWell panel ) {
        // Only picklists that exist now are covered. Picklists added later must register the panel
        // themselves.
        for ( JPanelPicklist picklist : getPicklists() ) {
            picklist.addTaxonChangedListener( panel.tableModelAnalyses );
        }
    }

    
}
