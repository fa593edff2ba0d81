/*
 * Builds the samples window: a split pane with well panels as tabs of a JTabbedPaneWell on the
 * left and, on the right, a tab pane whose first tab is a scheme chart and whose later tabs are
 * picklists. Menu and toolbar handlers mostly forward to the selected JPanelWell, the selected
 * JPanelPicklist or the parent FrameRensaza. Display choices are read from Lastval in init and
 * written back, usually with an immediate commit, when they are toggled. Each well panel's
 * analyses table model is registered as a taxon listener on every picklist from both sides: when a
 * panel is created and when a picklist is added. The session (picklist titles and groups, open
 * wells, window size, divider, selected well, per-well tab views) is written by encodeSession on
 * exit and read back by restoreSession during init.
 */
package rensaza;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

import ixtenix.core.BlockTemplate;
import ixtenix.core.BlockType;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartFactory;
import ixtenix.core.ChartProperties;
import ixtenix.core.ChartPropertiesFactory;
import ixtenix.core.ChartTemplate;
import ixtenix.core.ChartTemplateBase;
import ixtenix.core.PanelTemplate;
import ixtenix.core.SchemeBlock;
import ixtenix.panel.PanelFactory;
import ixtenix.panel.PanelType;
import ixtenix.panel.SBPanel;
import rensaza.chart.DialogChartFont;
import rensaza.samplesandinterps.TabView;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsLicense;
import rensaza.util.UserPrefsHelper;

import model2_1.AbnScheme;
import model2_1.Biocom;
import model2_1.CompositeStandard;
import model2_1.CompositeStandardEvent;
import model2_1.IGDScheme;
import model2_1.IGDUnitBase;
import model2_1.InterpHdr;
import model2_1.Lastval;
import model2_1.Project;
import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.Surface;
import model2_1.Taxon;
import model2_1.TxGroup;
import model2_1.Well;
import model2_1.WellInterp;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * This frame holds well tabs on the left and a stratigraphic schemes chart on the right of a split
 * pane. It also builds the full menu bar, with each item forwarding to its own handler method.
 * Samples window for one set of wells: well panels live as tabs in jTabbedPaneWell or in detached
 * frames, and picklists live as tabs in jTabbedPaneSchemes. Display settings are written to
 * LASTVAL and committed as soon as they change.
 */
@SuppressWarnings("serial")
public class FrameSamples extends SBFrame {

    /**
     * Each button group holds one pair of radio menu items so that only one of the pair can be
     * selected: abbreviated or full biocom names, double or continuous click, logging or browsing
     * mode, horizontal or vertical picklist layout, quantitative or semi-quantitative entry (in
     * the group named for the picklist), and well names or codes as tab titles.
     */
    private ButtonGroup buttonGroupBiocommTaxaOptions;
    private ButtonGroup buttonGroupClick;
    private ButtonGroup buttonGroupMode;
    private ButtonGroup buttonGroupPickMode;
    private ButtonGroup buttonGroupPicklist;
    private ButtonGroup buttonGroupWellTabTitles;
    /**
     * Toolbar buttons above the scheme chart: zoom in and out, chart properties, open a scheme
     * template, and open the template in the charts module.
     */
    private JButton jButtonEditSchemeChart;
    private JButton jButtonSchemePanelProperites;
    private JButton jButtonSchemeZoomIn;
    private JButton jButtonSchemeZoomOut;
    private JButton jButtonSelectSchemePanel;
    /**
     * Check-box menu items; most of them are saved to a Lastval key by their action handler and
     * restored from that key in init.
     */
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
    /**
     * The menu bar, its menus and items are all created and wired to handler methods in
     * initComponents.
     */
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
    /**
     * The radio menu items are set from Lastval or user preferences in init; the
     * cutting-corrections item is in no button group, so each click toggles it like a check box.
     */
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
    /**
     * Separators only split the menus and the toolbar into visual groups and carry no state.
     */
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
    /**
     * The left side holds the well tabs and the right side the schemes and picklist tabs; the
     * proportion of the divider is saved in the session.
     */
    private JSplitPane jSplitPane1;
    private JTabbedPane jTabbedPaneSchemes;
    private JToolBar jToolBar1;

    /**
     * Database handle shared with every dialog, panel and Lastval read or write made by this
     * frame.
     */
    final SBdb sbdb;
    /**
     * Main application frame; supplies the chart manager, the overlay frame, help pages and the
     * charts module.
     */
    final FrameRensaza parent;

    /**
     * The JPanel that holds charts in the schemes tab.
     */
    private final ChartJPanel schemeChartJPanel = new ChartJPanel(new Chart());
    /**
     * Scale factor for the scheme chart; the zoom buttons multiply or divide it by 1.5, so two
     * zoom-ins go 1, 1.5, 2.25, and setSchemeScrollPaneSize passes it to the chart panel.
     */
    private float schemeZoom = 1;

    /**
     * Mirrors the picklist tabs of jTabbedPaneSchemes; addPicklist adds to both and the remove
     * handler removes from both, so the two must change together.
     */
    private final List<JPanelPicklist> picklists = new LinkedList<>();
    /**
     * Upper bound on open picklists, checked only by the Add new picklist menu handler before it
     * prompts for a title.
     */
    static final int PICKLIST_LIMIT = 10;
    /**
     * Detached well frames; their panels are not in jTabbedPaneWell, so lookups by well ID search
     * both this list and the tabs.
     */
    List<FrameWellDetached> wellFrames = new LinkedList<>();
    /**
     * Frames showing a well's charts tab detached from its panel; filled by the detach-chart
     * handler and closed in exit.
     */
    HashSet<FrameWellChartsDetached> chartsFrames = new HashSet<>();
    /**
     * Non-modal taxon code input dialog, created on first use and reused afterwards; setNumeric
     * updates it when the entry mode changes.
     */
    DialogTaxonCodeInput dialogTaxonCodeInput = null;
    /**
     * Custom tabbed pane whose getComponentAt returns a JPanelWell, and which provides insertTab,
     * closeTabAt, closeAllTabs and removeWell for well panels.
     */
    private JTabbedPaneWell jTabbedPaneWell;

    /**
     * Value of the location column that picks this window's row in the CHTPREF_SCH scheme-chart
     * preference table.
     */
    private static final String SCH_BLK_LOC_FIELD = "SAMP";

    /**
     * Icon resources for the frame, passed to SBFrame.init from the largest size to the smallest.
     */
    private static final String[] FRAME_ICONS = {
        "48Samples.png", "32Samples.png", "24Samples.png", "16Samples.png"
    };
    private UserPrefsHelper prefs;
    /**
     * Set by the depth-range prompt in insertWell and read by its deferred task; when no prompt is
     * shown it keeps its value from the previous call.
     */
    private boolean restrictPicklistToSelectedSamples;

    /**
     * Mirrors the auto-flag caved/reworked check box; loaded from DERIVECVRW in init and updated
     * by that check box's handler.
     */
    boolean deriveCvRw = false;

    /**
     * Picklist highlighting settings, persisted under PKLHLGHT as a pipe-separated string such as
     * "true|10|20" for percent mode, 10 samples and 20 taxa.
     */
    class PicklistHighlighting {

        boolean isPercent;
        int nSamples;
        int nTaxa;

        /**
         * Fields stay unchanged when the string has fewer than three parts; a part that is not a
         * number throws NumberFormatException to the caller.
         */
        void decode(String prefs) {
            String str[] = prefs.split("\\|");
            if (str.length >= 3) {
                isPercent = Boolean.parseBoolean(str[0]);
                nSamples = Integer.parseInt(str[1]);
                nTaxa = Integer.parseInt(str[2]);
            }
        }

        /**
         * Produces the format decode reads, so a round trip keeps all three fields.
         */
        String encode() {
            return Boolean.toString(isPercent) + "|" + nSamples + "|" + nTaxa;
        }
    }

    /**
     * Null means highlighting is off; init creates it only when PKLHLGHT holds a non-empty string,
     * and the highlighting dialog replaces or clears it.
     */
    PicklistHighlighting picklistHighlighting = null;

    /**
     * Creates new form FrameSamples
     *
     * @throws java.sql.SQLException
     */
    public FrameSamples(FrameRensaza parent, SBdb sbdb, Well well, boolean restore) throws SQLException, SBException {
        // The two database-backed fields must be set before initComponents and init, which both
        // use them.
        this.parent = parent;
        this.sbdb = sbdb;
        prefs = new UserPrefsHelper(sbdb);
        // initComponents must come first, because init selects and reads the menu items it
        // creates.
        initComponents();
        init(well, restore);
    }

    /**
     * Covariant override so callers get the FrameRensaza without a cast.
     */
    @Override
    public FrameRensaza getParent() {
        return parent;
    }

    /**
     *
     * @return the selected picklist tab, or null if the selected tab is not a picklist
     */
    JPanelPicklist getSelectedPicklist() {
        // The schemes chart tab is a plain JPanel, so selecting it makes this return null.
        Component c = jTabbedPaneSchemes.getSelectedComponent();
        if (c instanceof JPanelPicklist) {
            return (JPanelPicklist) c;
        }
        return null;
    }

    /**
     * Chooses a picklist in priority order: the explicit argument, then the selected picklist tab,
     * then the only picklist if exactly one exists; with several picklists and the scheme tab
     * selected it returns null.
     */
    JPanelPicklist getSelectedPicklist(JPanelPicklist sourcePicklist) {
        if (sourcePicklist != null) {
            return sourcePicklist;
        }
        if (getSelectedPicklist() != null) {
            return getSelectedPicklist();
        }

        if (picklists.size() == 1) {
            return picklists.get(0);
        }
        return null;
    }

    /**
     * Returns the live list, so callers that remove from it change this frame's bookkeeping.
     */
    List<JPanelPicklist> getPicklists() {
        return picklists;
    }

    //re-attaches the panel of a detached well frame as a tab of this window
    void attachTab(FrameWellDetached detached) {
        // The frame is dropped from wellFrames before its panel is re-inserted, so later lookups
        // find the well only as a tab; the logging flag makes the tab follow the current click
        // mode.
        JPanelWell panel = detached.getPanel();
        wellFrames.remove(detached);
        jTabbedPaneWell.insertTab(panel, jRadioButtonMenuItemLogging.isSelected());
    }

    void setSelectedWellTab(JPanelWell wtp) {
        jTabbedPaneWell.setSelectedComponent(wtp);
    }

    /**
     * Returns an existing panel for the well if there is one, searching tabs first and detached
     * frames second, and otherwise creates a new tab; only a newly created panel receives the
     * cutting-corrections setting.
     */
    JPanelWell addWellTab(Well well) throws SQLException, SBException {
        JPanelWell wellPanel = null;
        boolean panelFound = false;
        //Check tabbed panels for this well
        for (Component c : jTabbedPaneWell.getComponents()) {
            // Every tab component is cast to JPanelWell; wells are matched by ID, not by object
            // identity.
            if (((JPanelWell) c).getWell().getWellID() == well.getWellID()) {
                //a tab already exists for this well, so just use this
                wellPanel = (JPanelWell) c;
                panelFound = true;
                break;
            }
        }
        if (!panelFound) {
            //check for detached frames
            for (FrameWellDetached detached : wellFrames) {
                if (detached.getPanel().getWell().getWellID() == well.getWellID()) {
                    //this well already has a detached frame
                    wellPanel = detached.getPanel();
                    panelFound = true;
                    break;
                }
            }
        }
        if (!panelFound) {
            wellPanel = addNewWellPanel(well);
            wellPanel.setDisplayCuttingCorrections(jRadioButtonMenuItemDisplayCuttingCorrections.isSelected());
        }
        return wellPanel;
    }

    /**
     * Update the title of the tab or detached frame showing this well, and of its detached charts frame.
     * @param well
     */
    void setWellTabTitle(Well well) {
        boolean wellTabFound = false;
        // Searches the tabs, then the detached frames, and updates the first match; the title is
        // the well name or code according to the shared JPanelWell.tabIsName flag.
        for (int i = 0; i < jTabbedPaneWell.getComponents().length; i++) {
            JPanelWell wellPanel = jTabbedPaneWell.getComponentAt(i);
            if (wellPanel.well.getWellID() == well.getWellID()) {
                jTabbedPaneWell.setTitleAt(i, JPanelWell.tabIsName ? wellPanel.well.getWellName() : wellPanel.getWell().getWellCode());
                wellTabFound = true;
                break;
            }
        }
        if (!wellTabFound) {
            for (FrameWellDetached wellFrame : wellFrames) {
                if (wellFrame.getPanel().well.getWellID() == well.getWellID()) {
                    wellFrame.setTitle();
                    break;
                }
            }
         }
        // The detached charts frame is checked whether the well sits in a tab or a detached frame,
        // as both can exist for the same well.
        for (FrameWellChartsDetached chartsFrame : chartsFrames) {
            if (chartsFrame.getPanel().parentPanel.well.getWellID() == well.getWellID()) {
                chartsFrame.setTitle();
                break;
            }
        }
    }

    /**
     * Returns the abundance scheme for the current analysis of the selected well,
     * or the default scheme if no analysis is selected
     *
     * @return
     */
    AbnScheme getAbnScheme() throws SBException, SQLException {
        // Returns null when no well tab is selected; otherwise the occurrences model's analysis
        // wins over the panel's analysis, and only when both are null is the default scheme
        // loaded.
        if (getWellPanel() != null) {
            Smpdtl smpdtl = getTableModelOcc().smpdtl;
            if (smpdtl == null) {
                smpdtl = getWellPanel().getSmpdtl();
            }
            AbnScheme abnScheme;
            if (smpdtl != null) {
                abnScheme = sbdb.getAbnScheme(getWellPanel().getWell(), smpdtl.getAnalyID(), true);
            } else {
                abnScheme = sbdb.getDefaultAbnScheme();
            }
            return abnScheme;
        }
        return null;
    }

    /**
     * Get currently selected composite standard (if any).
     *
     * @return
     */
    CompositeStandard getCompositeStandard() {
        // Both the chart and its scheme block may be absent before a scheme template is opened,
        // hence the two checks.
        if (schemeChartJPanel.chart != null && schemeChartJPanel.chart.getSchemeBlock() != null) {
            return schemeChartJPanel.chart.getSchemeBlock().getCompositeStandard();
        } else {
            return null;
        }
    }

    IGDScheme getIGDScheme() {
        if (schemeChartJPanel.chart != null && schemeChartJPanel.chart.getSchemeBlock() != null) {
            return schemeChartJPanel.chart.getSchemeBlock().getScheme();
        } else {
            return null;
        }
    }

    /**
     * Count limit for an analysis; 0 means no limit, and it is set from PICKTOTAL in init or from
     * the totaliser menu item.
     */
    private int picklistTotaliser = 0;

    /**
     * True when Quantitative is selected; false means semi-quantitative entry, stored as SEMIQUANT
     * = 1.
     */
    boolean isNumeric() {
        return jRadioButtonMenuItemQuant.isSelected();
    }

    boolean getLogging() {
        return jRadioButtonMenuItemLogging.isSelected();
    }

    /**
     * Reflects the separate-size-fractions check box.
     */
    boolean isCMF() { //grain size
        return jCheckBoxMenuItemGrainSize.isSelected();
    }

    /**
     * True when continuous click is chosen over double-click counting.
     */
    boolean isMultiClick() {
        return jRadioButtonMenuItemContinuousClick.isSelected();
    }

    int getPicklistTotaliser() {
        return picklistTotaliser;
    }

    /**
     * Audio clip opened on the first call to playOccSound and replayed on later calls.
     */
    private Clip soundClip;
    
    private AudioInputStream audioStream = null;
    
    /**
     * The palette will be a plain dialog sharing this frame but will not be
     * modal.
     */
    private DialogLithPalette lithPalette;

    //May return null - have to ensure this is checked appropriately
    TableModelOccurence getTableModelOcc() {
        // Callers must handle null, returned when no well tab is selected.
        if (getWellPanel() != null) {
            return getWellPanel().tableModelOcc;
        }
        return null;
    }

    /**
     * Expects a selected well tab, as the panel is dereferenced directly.
     */
    boolean occurrencesTabSelected() {
        return getWellPanel().occurrencesTabSelected();
    }

    /**
     * Returns null unless the selected well panel's analyses tab is showing.
     */
    List<Smpdtl> getSelectedSmpdtls() {
        if (!getWellPanel().analysesTabSelected()) {
            return null;
        }
        return getWellPanel().getSelectedSmpdtls();
    }

    /**
     * Applies the stored display settings in a fixed order: cutting corrections before the first
     * panel, then the scheme chart, entry mode, sound, count limit, picklist options, session or
     * default picklist, tab titles, click mode, totals, logging mode, highlighting, biocom names
     * and caved/reworked flagging.
     */
    private void init(Well well, boolean restore) throws SQLException, SBException {
        super.init("Samples & Interpretations - StrataBugs", FRAME_ICONS);
        SB.centreWindow(this);
        // Wait cursor for the duration of loading; the default cursor is restored at the end.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Read before the first panel is built so that panel can be given the same setting.
        jRadioButtonMenuItemDisplayCuttingCorrections.setSelected(prefs.getDisplayCuttingCorrections());
        if (well != null) {
            JPanelWell wellPanel = addNewWellPanel(well);
            wellPanel.setDisplayCuttingCorrections(jRadioButtonMenuItemDisplayCuttingCorrections.isSelected());
        }
        initSchemeChart();
        // A positive SEMIQUANT selects semi-quantitative entry, otherwise quantitative.
        boolean nText = Lastval.getInt(sbdb, "SEMIQUANT") > 0;
        jRadioButtonMenuItemQuant.setSelected(!nText);
        jRadioButtonMenuItemSemiQuant.setSelected(nText);
        boolean occSound = (Lastval.getInt(sbdb, "OCCSOUND") > 0);
        jCheckBoxMenuItemOccSound.setSelected(occSound);
        // A positive PICKTOTAL restores the count limit and shows it in the menu text, for example
        // "Count limit set to: 300".
        int pickTotal = Lastval.getInt(sbdb, "PICKTOTAL");
        if (pickTotal > 0) {
            this.picklistTotaliser = pickTotal;
            jCheckBoxMenuItemTotaliser.setText("Count limit set to: " + pickTotal);
            jCheckBoxMenuItemTotaliser.setSelected(true);
        }
        // These flags are static on Taxon, so the check boxes show whatever value is already held
        // there.
        jCheckBoxMenuItemPickAuthor.setSelected(Taxon.includeAuthorInString);
        jCheckBoxMenuItemPickCat.setSelected(Taxon.includeCategoryInString);
        jCheckBoxMenuItemPickCode.setSelected(Taxon.includeAlphaInString);
        // PICKCOL equal to JSplitPane.HORIZONTAL_SPLIT selects multiple columns, any other
        // positive value a single column, and 0 leaves the default single column.
        int orient = Lastval.getInt(sbdb, "PICKCOL");
        if (orient > 0) {
            if (orient == JSplitPane.HORIZONTAL_SPLIT) {
                jRadioButtonMenuItemPickHoriz.setSelected(true);
            } else {
                jRadioButtonMenuItemPickVert.setSelected(true);
            }
        }
        // The session is restored only when requested; when restoring is off, or restoreSession
        // returns false, one default picklist is created.
        if (!restore || !restoreSession()) {
            addPicklist(null, 0);
        }
        // Full names are selected first and switched to abbreviated genus further down when
        // BIOCOMABR is positive.
        jRadioButtonMenuItemBiocomFullName.setSelected(true);
        // A positive TABTITLES selects well codes; the static flag is set directly, since
        // selecting the radio item does not fire its action handler.
        int tabtitles = Lastval.getInt(sbdb, "TABTITLES");
        if (tabtitles > 0) {
            JPanelWell.tabIsName = false;
            jRadioButtonMenuItemWellCodes.setSelected(true);
        } else {
            jRadioButtonMenuItemWellNames.setSelected(true);
        }
        // Adjusts the Help menu text and the exit item's label on Mac platforms.
        if (FrameRensaza.isMacPlatform()) {
            jMenuHelp.setText("Help ");
            jMenuItemExit.setText("Close Samples & Interpretations");
        }
        int multiclick = Lastval.getInt(sbdb, "MULTICLICK");
        if (multiclick > 0) {
            jRadioButtonMenuItemContinuousClick.setSelected(true);
        }
        int totexcl = Lastval.getInt(sbdb, "TOTEXRWCV");
        if (totexcl > 0) {
            jCheckBoxMenuItemExcludeRwCvTotals.setSelected(true);
        }
        // Selecting the radio item does not fire its listener, so the handler is called directly
        // with a null event to apply logging mode to the open well panels.
        int logmode = Lastval.getInt(sbdb, "LOGMODE");
        if (logmode > 0) {
            jRadioButtonMenuItemLogging.setSelected(true);
            jRadioButtonMenuItemLoggingActionPerformed(null);
        }

        // An empty string means highlighting is off and picklistHighlighting stays null.
        String s = Lastval.getString(sbdb, "PKLHLGHT");
        if (!s.isEmpty()) {
            picklistHighlighting = new PicklistHighlighting();
            picklistHighlighting.decode(s);
        }
        int biocombrv = Lastval.getInt(sbdb, "BIOCOMABR");
        if (biocombrv > 0) {
            jRadioButtonMenuItemBiocomAbrGenus.setSelected(true);
        }
        // Only the value 1 turns flagging on.
        deriveCvRw = (Lastval.getInt(sbdb, "DERIVECVRW") == 1);
        jCheckBoxMenuItemAutoFlagCvRw.setSelected(deriveCvRw);
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Sets fixed chart margins and header sizes, puts the chart panel in the scroll pane with
     * click, tooltip and marquee-zoom listeners, then reloads the user's stored scheme block from
     * CHTPREF_SCH.
     */
    private void initSchemeChart() {
        ChartProperties cp = schemeChartJPanel.chart.getProperties();
        cp.margin = 5;
        cp.setPanelHeaderHeight(50);
        cp.setPanelCaptionHeight(9);
        cp.plotBlockCaptions = false;
        // 20-pixel steps for the vertical scroll bar's unit increment.
        jScrollPaneSchemeChart.getVerticalScrollBar().setUnitIncrement(20);
        jScrollPaneSchemeChart.getViewport().add(schemeChartJPanel, null);
        // Simple scroll mode repaints the whole visible area on each scroll instead of copying
        // pixels.
        jScrollPaneSchemeChart.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        schemeChartJPanel.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                schemeChartPanelMouseClicked(evt);
            }
        });
        schemeChartJPanel.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            @Override
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                schemeChartPanelMouseMoved(evt);
            }
        });
        schemeChartJPanel.registerMarqueeZoomListeners();
        // Selects the preference row for this user and this window's location; sbdb.modQuery
        // adapts the text before it is executed.
        String sql = "SELECT block_id,well_id,proj_id,interp_id,b_prop,c_prop FROM " + sbdb.DBTableName("CHTPREF_SCH") + " WHERE user_id=" + sbdb.getUserID() + " AND location=" + SB.DBString(SCH_BLK_LOC_FIELD);
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            // Only the first matching row is read.
            if (rs.next()) {
                //only the first row is used
                BlockTemplate templ = parent.getChartManager().getBlockTemplate(rs.getInt("block_id"));
                // If the stored block template is not known to the chart manager, no block is
                // added and the chart stays empty.
                if (templ != null) {
                    int wellID = rs.getInt("well_id");
                    int projID = rs.getInt("proj_id");
                    int interpID = rs.getInt("interp_id");
                    String blockProp = rs.getString("b_prop");
                    String chartProp = rs.getString("c_prop");
                    // The stored well, project and interpretation IDs and block properties rebuild
                    // the block occurrence.
                    ChartTemplate.BlockOcc blockOcc = new ChartTemplate.BlockOcc(templ.getID(), wellID, projID, interpID, blockProp, null);
                    schemeChartJPanel.chart.addBlock(ChartFactory.createBlock(sbdb, templ, blockOcc));
                    // The chart properties string stored with the block replaces the defaults set
                    // above.
                    schemeChartJPanel.chart.setProperties(new ChartProperties(chartProp, 0));
                    // Points the new scheme block at the currently selected well and
                    // interpretation before the view is refreshed.
                    setSchemeChartVersion();
                    ((JScrollPaneChart) jScrollPaneSchemeChart).refreshView();
                }
            }
        } catch (SQLException sqle) {
            FrameRensaza.showStackError("SQL Error", sqle, sbdb);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        }
    }

    /**
     * Stores the first block that has a template by deleting this user's row for the location and
     * inserting a new one, then committing; blocks without templates are skipped, and with none no
     * row is touched.
     */
    private void writeSchemeChartPref() throws SQLException {
        for (ChartBlock block : schemeChartJPanel.chart.getBlocks()) {
            if (block.getTemplate() == null) {
                continue;
            }
            //only the first block with a template is stored
            String sqlDel = "DELETE FROM " + sbdb.DBTableName("CHTPREF_SCH") + " WHERE location=" + SB.DBString(SCH_BLK_LOC_FIELD) + " AND user_id=" + sbdb.getUserID();
            // The insert writes block ID, user, location, block properties and chart properties
            // only.
            String sql = "INSERT INTO " + sbdb.DBTableName("CHTPREF_SCH") + "(block_id,user_id,location,b_prop,c_prop) "
                    + "VALUES (" + block.getTemplate().getID() + "," + sbdb.getUserID() + "," + SB.DBString(SCH_BLK_LOC_FIELD) + "," + SB.DBString(block.getProperties()) + "," + SB.DBString(schemeChartJPanel.chart.getProperties().getProperties()) + ")";
            try (Statement stmt = sbdb.getDatabase().createStatement()) {
                stmt.executeUpdate(sbdb.modQuery(sqlDel));
                stmt.executeUpdate(sbdb.modQuery(sql));
                sbdb.commit();
            }
            break;
        }
    }

    public ChartJPanel getSchemeChart() {
        return schemeChartJPanel;
    }

    //Convenience methods
    boolean isAbrBiocom() {
        return jRadioButtonMenuItemBiocomAbrGenus.isSelected();
    }

    /**
     * Returns null when no well tab is selected.
     */
    JPanelWell getWellPanel() { //should use this rather than getSelectedComponent everywhere
        return (JPanelWell) jTabbedPaneWell.getSelectedComponent();
    }

    /**
     * Acts only on double-clicks, and the kind of object under the pointer decides the action: a
     * unit adds a zone, an event adds an event, a surface adds a sequence pick, and nothing found
     * shows a message.
     */
    private void schemeChartPanelMouseClicked(java.awt.event.MouseEvent evt) {
        if (evt.getClickCount() > 1) {
            Object o = schemeChartJPanel.getObject(evt);
            if (o == null) {
                JOptionPane.showMessageDialog(this, "No unit or event found.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            } else if (o instanceof IGDUnitBase) {
                IGDUnitBase unit = (IGDUnitBase) o;
                // Each branch needs a selected interpretation version on the selected well panel
                // and stops with a message otherwise.
                WellInterp wb = getWellPanel() == null ? null : getWellPanel().getInterp();
                if (wb == null) {
                    JOptionPane.showMessageDialog(this, "No version selected.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                try {
                    // The scheme is looked up by the unit's scheme ID to obtain its type, which is
                    // passed on to addZone.
                    IGDScheme scheme = sbdb.getIGDScheme(unit.getSchID());
                    int schemeID = scheme.getIGDType();
                    // Units from type-10 schemes are refused with a hint, because sequence picks
                    // are made by double-clicking a surface.
                    if (schemeID != 10) { //sequence scheme type
                        getWellPanel().addZone(schemeID, unit, scheme);
                        schemeChartJPanel.repaint();
                    } else {
                        JOptionPane.showMessageDialog(this, "Double-click a surface to add sequence picks.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    }
                } catch (SQLException sql) {
                    FrameRensaza.showStackError("SQL Error", sql, sbdb);
                }
            } else if (o instanceof CompositeStandardEvent) {
                CompositeStandardEvent event = (CompositeStandardEvent) o;
                WellInterp wb = getWellPanel() == null ? null : getWellPanel().getInterp();
                if (wb == null) {
                    JOptionPane.showMessageDialog(this, "No version selected.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // Passes the event and its type to the selected panel's interpretation.
                getWellPanel().addEvent(event.getEvent(), event.getType());
            } else if (o instanceof Surface) {
                Surface surface = (Surface) o;
                WellInterp wb = getWellPanel() == null ? null : getWellPanel().getInterp();
                if (wb == null) {
                    JOptionPane.showMessageDialog(this, "No version selected.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // Adds a sequence pick for the clicked surface to the selected panel.
                getWellPanel().addSQPick(surface);
            } else {
                System.out.println("Some other object!");
            }
        }
    }

    /**
     * The tooltip text is recomputed on each mouse move from the object under the pointer.
     */
    private void schemeChartPanelMouseMoved(java.awt.event.MouseEvent evt) {
        schemeChartJPanel.setToolTipText(schemeChartJPanel.getTooltip(evt));
    }

    /**
     * Creates every component, wires each menu item and button to its handler method, and lays out
     * the split pane; the order items are added sets the order they appear in menus.
     */
    private void initComponents() {

        buttonGroupPicklist = new javax.swing.ButtonGroup();
        buttonGroupBiocommTaxaOptions = new javax.swing.ButtonGroup();
        buttonGroupMode = new javax.swing.ButtonGroup();
        buttonGroupPickMode = new javax.swing.ButtonGroup();
        buttonGroupWellTabTitles = new javax.swing.ButtonGroup();
        buttonGroupClick = new javax.swing.ButtonGroup();
        jSplitPane1 = new javax.swing.JSplitPane();
        jTabbedPaneWell = new JTabbedPaneWell();
        jTabbedPaneSchemes = new javax.swing.JTabbedPane();
        jPanelScheme = new javax.swing.JPanel();
        jScrollPaneSchemeChart = new JScrollPaneChart(schemeChartJPanel);
        jToolBar1 = new javax.swing.JToolBar();
        jButtonSchemeZoomIn = new javax.swing.JButton();
        jButtonSchemeZoomOut = new javax.swing.JButton();
        jSeparator19 = new javax.swing.JToolBar.Separator();
        jButtonSchemePanelProperites = new javax.swing.JButton();
        jSeparator20 = new javax.swing.JToolBar.Separator();
        jButtonSelectSchemePanel = new javax.swing.JButton();
        jButtonEditSchemeChart = new javax.swing.JButton();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenuFile = new javax.swing.JMenu();
        jMenuItemSelectWell = new javax.swing.JMenuItem();
        jMenuItemOpenProject = new javax.swing.JMenuItem();
        jSeparator4 = new javax.swing.JPopupMenu.Separator();
        jMenuItemDetachWell = new javax.swing.JMenuItem();
        jMenuItemDetachChart = new javax.swing.JMenuItem();
        jMenuItemRemoveWell = new javax.swing.JMenuItem();
        jSeparator27 = new javax.swing.JPopupMenu.Separator();
        jMenuItemSaveAsProject = new javax.swing.JMenuItem();
        jMenuItemOpenTemplateAll = new javax.swing.JMenuItem();
        jSeparator5 = new javax.swing.JPopupMenu.Separator();
        jMenuPrint = new javax.swing.JMenu();
        jMenuItemPrintChart = new javax.swing.JMenuItem();
        jMenuItemPrintScheme = new javax.swing.JMenuItem();
        jMenuItemPrintAnalyses = new javax.swing.JMenuItem();
        jMenuItemPrintImgGal = new javax.swing.JMenuItem();
        jMenu6 = new javax.swing.JMenu();
        jMenuItemExportVector = new javax.swing.JMenuItem();
        jMenuItemExportRastor = new javax.swing.JMenuItem();
        jSeparator26 = new javax.swing.JPopupMenu.Separator();
        jMenuItemChartExportSBG = new javax.swing.JMenuItem();
        jMenuItemExportHTML = new javax.swing.JMenuItem();
        jSeparator21 = new javax.swing.JPopupMenu.Separator();
        jMenuItemExportChartHelp = new javax.swing.JMenuItem();
        jMenuItemExportImgGallery = new javax.swing.JMenuItem();
        jSeparator6 = new javax.swing.JPopupMenu.Separator();
        jMenuOverlay = new javax.swing.JMenu();
        jMenuItemOpenOverlay = new javax.swing.JMenuItem();
        jMenuItemOverlayWeb = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JPopupMenu.Separator();
        jMenuItemNewOverlay = new javax.swing.JMenuItem();
        jMenuItemOverlayEdit = new javax.swing.JMenuItem();
        jMenuItemAbnSchemes = new javax.swing.JMenuItem();
        jMenuItemCreateVoiceRecognitionFile = new javax.swing.JMenuItem();
        jMenuItemParseSample = new javax.swing.JMenuItem();
        jSeparator7 = new javax.swing.JPopupMenu.Separator();
        jMenuItemExit = new javax.swing.JMenuItem();
        jMenuSample = new javax.swing.JMenu();
        jMenu2 = new javax.swing.JMenu();
        jMenuItemSampleCopy = new javax.swing.JMenuItem();
        jMenuItemSampleMove = new javax.swing.JMenuItem();
        jMenuItemAnlysesMerge = new javax.swing.JMenuItem();
        jMenuItemAnalysesWeight = new javax.swing.JMenuItem();
        jMenuItemTaxonReassign = new javax.swing.JMenuItem();
        jSeparator18 = new javax.swing.JPopupMenu.Separator();
        jMenuItemSampleGenerate = new javax.swing.JMenuItem();
        jMenuItemSampleMerge = new javax.swing.JMenuItem();
        jMenuItemSampleMergeAll = new javax.swing.JMenuItem();
        jSeparator17 = new javax.swing.JPopupMenu.Separator();
        jMenu3 = new javax.swing.JMenu();
        jRadioButtonMenuItemBiocomAbrGenus = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemBiocomFullName = new javax.swing.JRadioButtonMenuItem();
        jMenuOccurrences = new javax.swing.JMenu();
        jRadioButtonMenuItemLogging = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemBrowsing = new javax.swing.JRadioButtonMenuItem();
        jSeparator13 = new javax.swing.JPopupMenu.Separator();
        jRadioButtonMenuItemQuant = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemSemiQuant = new javax.swing.JRadioButtonMenuItem();
        jSeparator11 = new javax.swing.JPopupMenu.Separator();
        jCheckBoxMenuItemGrainSize = new javax.swing.JCheckBoxMenuItem();
        jSeparator12 = new javax.swing.JPopupMenu.Separator();
        jCheckBoxMenuItemTotaliser = new javax.swing.JCheckBoxMenuItem();
        jMenuItemMultiplier = new javax.swing.JMenuItem();
        jCheckBoxMenuItemOccSound = new javax.swing.JCheckBoxMenuItem();
        jMenuMultiClick = new javax.swing.JMenu();
        jRadioButtonMenuItemDoubleClick = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemContinuousClick = new javax.swing.JRadioButtonMenuItem();
        jCheckBoxMenuItemExcludeRwCvTotals = new javax.swing.JCheckBoxMenuItem();
        jCheckBoxMenuItemAutoFlagCvRw = new javax.swing.JCheckBoxMenuItem();
        jSeparator15 = new javax.swing.JPopupMenu.Separator();
        jMenuItemNumericCode = new javax.swing.JMenuItem();
        jMenuPicklist = new javax.swing.JMenu();
        jMenuPicklistView = new javax.swing.JMenu();
        jRadioButtonMenuItemPickHoriz = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemPickVert = new javax.swing.JRadioButtonMenuItem();
        jSeparator16 = new javax.swing.JPopupMenu.Separator();
        jCheckBoxMenuItemPickAuthor = new javax.swing.JCheckBoxMenuItem();
        jCheckBoxMenuItemPickCat = new javax.swing.JCheckBoxMenuItem();
        jCheckBoxMenuItemPickCode = new javax.swing.JCheckBoxMenuItem();
        jSeparator10 = new javax.swing.JPopupMenu.Separator();
        jMenuItemPicklistHighlighting = new javax.swing.JMenuItem();
        jSeparator28 = new javax.swing.JPopupMenu.Separator();
        jMenuItemInsertTaxa = new javax.swing.JMenuItem();
        jMenuItemInsertGroup = new javax.swing.JMenuItem();
        jMenuItemInsertWellOutcrop = new javax.swing.JMenuItem();
        jSeparator8 = new javax.swing.JPopupMenu.Separator();
        jMenuItemPicklistNew = new javax.swing.JMenuItem();
        jMenuItemPicklistEdit = new javax.swing.JMenuItem();
        jMenuItemPicklistRemove = new javax.swing.JMenuItem();
        jSeparator23 = new javax.swing.JPopupMenu.Separator();
        jMenuItemSaveAsGroup = new javax.swing.JMenuItem();
        jSeparator14 = new javax.swing.JPopupMenu.Separator();
        jMenuItemClearSelection = new javax.swing.JMenuItem();
        jMenuItemClear = new javax.swing.JMenuItem();
        jMenuView = new javax.swing.JMenu();
        jMenuItemTableOptions = new javax.swing.JMenuItem();
        jMenuItemTableDefaults = new javax.swing.JMenuItem();
        jSeparator24 = new javax.swing.JPopupMenu.Separator();
        jMenu5 = new javax.swing.JMenu();
        jRadioButtonMenuItemWellNames = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemWellCodes = new javax.swing.JRadioButtonMenuItem();
        jSeparator25 = new javax.swing.JPopupMenu.Separator();
        jMenuItemViewFilteredOccs = new javax.swing.JMenuItem();
        jRadioButtonMenuItemDisplayCuttingCorrections = new javax.swing.JRadioButtonMenuItem();
        jSeparator22 = new javax.swing.JPopupMenu.Separator();
        jMenuItemViewSelectInAllWells = new javax.swing.JMenuItem();
        jMenuHelp = new javax.swing.JMenu();
        jMenuItemHelpHome = new javax.swing.JMenuItem();
        jMenuItemHelpMenu = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JPopupMenu.Separator();
        jMenuItemHelpSamples = new javax.swing.JMenuItem();
        jMenuItemHelpAnalyses = new javax.swing.JMenuItem();
        jMenuItemHelpOccurrences = new javax.swing.JMenuItem();
        jMenuItemHelpInterp = new javax.swing.JMenuItem();
        jMenuItemHelpchart = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        jMenuItemHelpSchemes = new javax.swing.JMenuItem();
        jMenuItemHelpPicklist = new javax.swing.JMenuItem();
        jSeparator9 = new javax.swing.JPopupMenu.Separator();
        jMenuItemHelpOverlays = new javax.swing.JMenuItem();

        // Closing the window does nothing by itself; the closing listener calls exit(false) so
        // unsaved picklists can be confirmed first.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // Minimum frame size of 900 by 720 pixels.
        setMinimumSize(new java.awt.Dimension(900, 720));
        // The focus handlers are wired but their bodies are empty.
        addWindowFocusListener(new java.awt.event.WindowFocusListener() {
            @Override
            public void windowGainedFocus(java.awt.event.WindowEvent evt) {
                formWindowGainedFocus(evt);
            }
            @Override
            public void windowLostFocus(java.awt.event.WindowEvent evt) {
                formWindowLostFocus(evt);
            }
        });
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jSplitPane1.setBorder(null);
        // Resize weight 0.8 gives 80% of any extra width to the well side; a 15-pixel divider with
        // one-touch arrows.
        jSplitPane1.setDividerSize(15);
        jSplitPane1.setResizeWeight(0.8);
        jSplitPane1.setOneTouchExpandable(true);

        // Minimum sizes let the divider move only until either side reaches its minimum width.
        jTabbedPaneWell.setMinimumSize(new java.awt.Dimension(350, 600));
        // Tab changes on the well side hide other panels' property dialogs and update the scheme
        // chart's well.
        jTabbedPaneWell.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTabbedPaneWellStateChanged(evt);
            }
        });
        jSplitPane1.setLeftComponent(jTabbedPaneWell);
        jTabbedPaneWell.getAccessibleContext().setAccessibleName("well");

        jTabbedPaneSchemes.setMinimumSize(new java.awt.Dimension(385, 600));
        // Tab changes on the schemes side make a newly selected picklist notify its listeners.
        jTabbedPaneSchemes.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTabbedPaneSchemesStateChanged(evt);
            }
        });

        // A fixed, non-floatable toolbar with rollover effects.
        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        jButtonSchemeZoomIn.setIcon(new ImageIcon(getClass().getResource("/resources/icon/ZoomIn16.png")));
        jButtonSchemeZoomIn.setBorderPainted(false);
        jButtonSchemeZoomIn.setFocusable(false);
        // Zoom in multiplies schemeZoom by 1.5.
        jButtonSchemeZoomIn.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSchemeZoomInActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonSchemeZoomIn);

        jButtonSchemeZoomOut.setIcon(new ImageIcon(getClass().getResource("/resources/icon/ZoomOut16.png")));
        jButtonSchemeZoomOut.setBorderPainted(false);
        jButtonSchemeZoomOut.setFocusable(false);
        // Zoom out divides schemeZoom by 1.5.
        jButtonSchemeZoomOut.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSchemeZoomOutActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonSchemeZoomOut);
        jToolBar1.add(jSeparator19);

        jButtonSchemePanelProperites.setIcon(new ImageIcon(getClass().getResource("/resources/icon/chartProperties16.png")));
        jButtonSchemePanelProperites.setToolTipText("Change scale, header properties");
        jButtonSchemePanelProperites.setBorderPainted(false);
        jButtonSchemePanelProperites.setFocusable(false);
        // Opens the properties dialog for the first scheme block.
        jButtonSchemePanelProperites.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSchemePanelProperitesActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonSchemePanelProperites);
        jToolBar1.add(jSeparator20);

        jButtonSelectSchemePanel.setIcon(new ImageIcon(getClass().getResource("/resources/icon/openTemplate16.png")));
        jButtonSelectSchemePanel.setToolTipText("Open template...");
        jButtonSelectSchemePanel.setBorderPainted(false);
        jButtonSelectSchemePanel.setFocusable(false);
        // Opens a scheme block template, replacing the current blocks.
        jButtonSelectSchemePanel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSelectSchemePanelActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonSelectSchemePanel);

        jButtonEditSchemeChart.setIcon(new ImageIcon(getClass().getResource("/resources/icon/editChart16.png")));
        jButtonEditSchemeChart.setToolTipText("Edit template in charts module...");
        jButtonEditSchemeChart.setBorderPainted(false);
        jButtonEditSchemeChart.setFocusable(false);
        jButtonEditSchemeChart.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonEditSchemeChart.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // Opens the scheme chart's template in the charts module.
        jButtonEditSchemeChart.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditSchemeChartActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonEditSchemeChart);

        // Layout from the swing-layout library: the toolbar at a fixed height of 34 pixels above a
        // scroll pane that takes all remaining space.
        org.jdesktop.layout.GroupLayout jPanelSchemeLayout = new org.jdesktop.layout.GroupLayout(jPanelScheme);
        jPanelScheme.setLayout(jPanelSchemeLayout);
        jPanelSchemeLayout.setHorizontalGroup(
            jPanelSchemeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelSchemeLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelSchemeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jToolBar1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 253, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jScrollPaneSchemeChart, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 621, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanelSchemeLayout.setVerticalGroup(
            jPanelSchemeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelSchemeLayout.createSequentialGroup()
                .add(jToolBar1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 34, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPaneSchemeChart, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 616, Short.MAX_VALUE)
                .addContainerGap())
        );

        // The scheme panel is the first tab; picklists are appended after it by addPicklist.
        jTabbedPaneSchemes.addTab("Stratigraphic Schemes", new ImageIcon(getClass().getResource("/resources/icon/FrameSamples_SchemeTab.png")), jPanelScheme); // NOI18N

        jSplitPane1.setRightComponent(jTabbedPaneSchemes);
        jTabbedPaneSchemes.getAccessibleContext().setAccessibleName("Stratigraphic Schemes");

        jMenuFile.setText("File");

        // Accelerators use the platform menu shortcut key: Open well is shortcut+O and Open
        // project adds Shift.
        jMenuItemSelectWell.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        jMenuItemSelectWell.setText("Open well...");
        jMenuItemSelectWell.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSelectWellActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemSelectWell);

        jMenuItemOpenProject.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_DOWN_MASK));
        jMenuItemOpenProject.setText("Open project...");
        jMenuItemOpenProject.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemOpenProjectActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemOpenProject);

        jMenuFile.add(jSeparator4);

        // Moves the selected well panel into its own frame.
        jMenuItemDetachWell.setText("Detach selected well tab");
        jMenuItemDetachWell.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDetachWellActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemDetachWell);

        // Moves the selected well's charts tab into its own frame.
        jMenuItemDetachChart.setText("Detach selected well chart tab");
        jMenuItemDetachChart.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDetachChartActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemDetachChart);

        // Closes the selected well tab after removing its listener from the picklists.
        jMenuItemRemoveWell.setText("Remove selected well tab");
        jMenuItemRemoveWell.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemRemoveWellActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemRemoveWell);

        jMenuFile.add(jSeparator27);

        // Adds the open wells to a chosen project.
        jMenuItemSaveAsProject.setText("Save open wells as project...");
        jMenuItemSaveAsProject.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSaveAsProjectActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemSaveAsProject);

        // Adds a well chart template tab to every tabbed well panel.
        jMenuItemOpenTemplateAll.setText("Open chart template tab for all wells...");
        jMenuItemOpenTemplateAll.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemOpenTemplateAllActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemOpenTemplateAll);

        jMenuFile.add(jSeparator5);

        // Print submenu: chart, schemes chart, analyses logging sheets and image gallery.
        jMenuPrint.setIcon(new ImageIcon(getClass().getResource("/resources/icon/print16.png")));
        jMenuPrint.setText("Print");

        jMenuItemPrintChart.setText("Chart...");
        jMenuItemPrintChart.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPrintChartActionPerformed(evt);
            }
        });
        jMenuPrint.add(jMenuItemPrintChart);

        jMenuItemPrintScheme.setText("Schemes chart...");
        jMenuItemPrintScheme.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPrintSchemeActionPerformed(evt);
            }
        });
        jMenuPrint.add(jMenuItemPrintScheme);

        jMenuItemPrintAnalyses.setText("Analyses...");
        jMenuItemPrintAnalyses.setToolTipText("Print sample logging sheets for selected analyses");
        jMenuItemPrintAnalyses.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPrintAnalysesActionPerformed(evt);
            }
        });
        jMenuPrint.add(jMenuItemPrintAnalyses);

        jMenuItemPrintImgGal.setText("Image gallery...");
        jMenuItemPrintImgGal.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPrintImgGalActionPerformed(evt);
            }
        });
        jMenuPrint.add(jMenuItemPrintImgGal);

        jMenuFile.add(jMenuPrint);

        // Chart export submenu: vector, bitmap, native file, HTML, plus a help page.
        jMenu6.setIcon(new ImageIcon(getClass().getResource("/resources/icon/export16.png")));
        jMenu6.setText("Export chart");

        jMenuItemExportVector.setText("As PDF/vector image...");
        jMenuItemExportVector.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExportVectorActionPerformed(evt);
            }
        });
        jMenu6.add(jMenuItemExportVector);

        jMenuItemExportRastor.setText("As bitmap...");
        jMenuItemExportRastor.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExportRastorActionPerformed(evt);
            }
        });
        jMenu6.add(jMenuItemExportRastor);

        jMenu6.add(jSeparator26);

        jMenuItemChartExportSBG.setText("As StrataBugs file...");
        jMenuItemChartExportSBG.setToolTipText("");
        jMenuItemChartExportSBG.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemChartExportSBGActionPerformed(evt);
            }
        });
        jMenu6.add(jMenuItemChartExportSBG);

        jMenuItemExportHTML.setText("As HTML...");
        jMenuItemExportHTML.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExportHTMLActionPerformed(evt);
            }
        });
        jMenu6.add(jMenuItemExportHTML);

        jMenu6.add(jSeparator21);

        jMenuItemExportChartHelp.setText("Help...");
        jMenuItemExportChartHelp.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExportChartHelpActionPerformed(evt);
            }
        });
        jMenu6.add(jMenuItemExportChartHelp);

        jMenuFile.add(jMenu6);

        // Exports the image gallery to PDF for the selected well.
        jMenuItemExportImgGallery.setText("Export image gallery to PDF ...");
        jMenuItemExportImgGallery.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExportImgGalleryActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemExportImgGallery);

        jMenuFile.add(jSeparator6);

        jMenuOverlay.setText("Overlay");

        // Overlay submenu; Select uses shortcut+L.
        jMenuItemOpenOverlay.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        jMenuItemOpenOverlay.setText("Select...");
        jMenuItemOpenOverlay.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemOpenOverlayActionPerformed(evt);
            }
        });
        jMenuOverlay.add(jMenuItemOpenOverlay);

        jMenuItemOverlayWeb.setText("Select for tablet...");
        jMenuItemOverlayWeb.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemOverlayWebActionPerformed(evt);
            }
        });
        jMenuOverlay.add(jMenuItemOverlayWeb);

        jMenuOverlay.add(jSeparator2);

        jMenuItemNewOverlay.setText("Add...");
        jMenuItemNewOverlay.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemNewOverlayActionPerformed(evt);
            }
        });
        jMenuOverlay.add(jMenuItemNewOverlay);

        jMenuItemOverlayEdit.setText("Edit...");
        jMenuItemOverlayEdit.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemOverlayEditActionPerformed(evt);
            }
        });
        jMenuOverlay.add(jMenuItemOverlayEdit);

        jMenuFile.add(jMenuOverlay);

        // Opens the abundance schemes dialog.
        jMenuItemAbnSchemes.setText("Abundance Schemes...");
        jMenuItemAbnSchemes.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAbnSchemesActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemAbnSchemes);
        
        jMenuItemCreateVoiceRecognitionFile.setText("Create Voice Recognition File...");
        jMenuItemCreateVoiceRecognitionFile.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemCreateVoiceRecognitionFileActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemCreateVoiceRecognitionFile);
        
        jMenuItemParseSample.setText("Parse Sample");
        jMenuItemParseSample.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemParseSampleActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemParseSample);

        jMenuFile.add(jSeparator7);

        // Exit runs the same exit(false) path as closing the window.
        jMenuItemExit.setText("Exit");
        jMenuItemExit.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExitActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemExit);

        jMenuBar1.add(jMenuFile);

        jMenuSample.setText("Samples");

        // Analyses submenu, each item forwarding to the selected well panel.
        jMenu2.setText("Analyses");

        jMenuItemSampleCopy.setText("Copy occurrences from...");
        jMenuItemSampleCopy.setToolTipText("");
        jMenuItemSampleCopy.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSampleCopyActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemSampleCopy);

        jMenuItemSampleMove.setText("Move selected analyses to suite...");
        jMenuItemSampleMove.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSampleMoveActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemSampleMove);

        jMenuItemAnlysesMerge.setText("Merge selected analyses with suite...");
        jMenuItemAnlysesMerge.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAnlysesMergeActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemAnlysesMerge);

        jMenuItemAnalysesWeight.setText("Set sample weight for selection...");
        jMenuItemAnalysesWeight.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAnalysesWeightActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemAnalysesWeight);

        jMenuItemTaxonReassign.setText("Reassign taxon/merge occurrences...");
        jMenuItemTaxonReassign.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemTaxonReassignActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemTaxonReassign);

        jMenuSample.add(jMenu2);

        jMenuSample.add(jSeparator18);

        // Sample list items forward to the selected well panel.
        jMenuItemSampleGenerate.setText("Generate sample list...");
        jMenuItemSampleGenerate.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSampleGenerateActionPerformed(evt);
            }
        });
        jMenuSample.add(jMenuItemSampleGenerate);

        jMenuItemSampleMerge.setText("Merge selected sample pair...");
        jMenuItemSampleMerge.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSampleMergeActionPerformed(evt);
            }
        });
        jMenuSample.add(jMenuItemSampleMerge);

        jMenuItemSampleMergeAll.setText("Merge ALL single depth samples with equivalent dual depth samples ...");
        jMenuItemSampleMergeAll.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSampleMergeAllActionPerformed(evt);
            }
        });
        jMenuSample.add(jMenuItemSampleMergeAll);

        jMenuSample.add(jSeparator17);

        jMenu3.setText("Biocomm. taxon name options");

        // Abbreviated genus starts selected here, but init selects full names and only switches
        // back when BIOCOMABR is positive.
        buttonGroupBiocommTaxaOptions.add(jRadioButtonMenuItemBiocomAbrGenus);
        jRadioButtonMenuItemBiocomAbrGenus.setSelected(true);
        jRadioButtonMenuItemBiocomAbrGenus.setText("Abbreviate genus");
        jRadioButtonMenuItemBiocomAbrGenus.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemBiocomAbrGenusActionPerformed(evt);
            }
        });
        jMenu3.add(jRadioButtonMenuItemBiocomAbrGenus);

        buttonGroupBiocommTaxaOptions.add(jRadioButtonMenuItemBiocomFullName);
        jRadioButtonMenuItemBiocomFullName.setText("Use full name");
        jRadioButtonMenuItemBiocomFullName.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemBiocomFullNameActionPerformed(evt);
            }
        });
        jMenu3.add(jRadioButtonMenuItemBiocomFullName);

        jMenuSample.add(jMenu3);

        jMenuBar1.add(jMenuSample);

        jMenuOccurrences.setText("Occurrences");

        // Click-to-count mode on shortcut+M and click-to-edit on shortcut+Shift+M.
        jRadioButtonMenuItemLogging.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        buttonGroupMode.add(jRadioButtonMenuItemLogging);
        jRadioButtonMenuItemLogging.setText("Click-to-count mode");
        jRadioButtonMenuItemLogging.setToolTipText("Click to increment occurrences");
        jRadioButtonMenuItemLogging.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemLoggingActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jRadioButtonMenuItemLogging);

        jRadioButtonMenuItemBrowsing.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_DOWN_MASK));

        buttonGroupMode.add(jRadioButtonMenuItemBrowsing);
        jRadioButtonMenuItemBrowsing.setSelected(true);
        jRadioButtonMenuItemBrowsing.setText("Click-to-edit mode");
        jRadioButtonMenuItemBrowsing.setToolTipText("Click for Occurrence dialog");
        jRadioButtonMenuItemBrowsing.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemBrowsingActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jRadioButtonMenuItemBrowsing);

        jMenuOccurrences.add(jSeparator13);

        // Quantitative on shortcut+Q and semi-quantitative on shortcut+Shift+Q; both handlers run
        // setNumeric.
        jRadioButtonMenuItemQuant.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        buttonGroupPicklist.add(jRadioButtonMenuItemQuant);
        jRadioButtonMenuItemQuant.setSelected(true);
        jRadioButtonMenuItemQuant.setText("Quantitative");
        jRadioButtonMenuItemQuant.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemQuantActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jRadioButtonMenuItemQuant);

        jRadioButtonMenuItemSemiQuant.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_DOWN_MASK));

        buttonGroupPicklist.add(jRadioButtonMenuItemSemiQuant);
        jRadioButtonMenuItemSemiQuant.setText("Semi-quantitative");
        jRadioButtonMenuItemSemiQuant.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemSemiQuantActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jRadioButtonMenuItemSemiQuant);

        jMenuOccurrences.add(jSeparator11);

        // Separate size fractions on shortcut+F.
        jCheckBoxMenuItemGrainSize.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        jCheckBoxMenuItemGrainSize.setText("Separate size fractions");
        jCheckBoxMenuItemGrainSize.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemGrainSizeActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jCheckBoxMenuItemGrainSize);

        jMenuOccurrences.add(jSeparator12);

        // The totaliser item's text doubles as the display of the current count limit.
        jCheckBoxMenuItemTotaliser.setText("Set count limit");
        jCheckBoxMenuItemTotaliser.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemTotaliserActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jCheckBoxMenuItemTotaliser);

        jMenuItemMultiplier.setText("Set count multiplier button");
        jMenuItemMultiplier.setEnabled(false);
        jMenuItemMultiplier.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemMultiplierActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jMenuItemMultiplier);

        // Sound preference stored under OCCSOUND.
        jCheckBoxMenuItemOccSound.setText("Play confirmation sounds");
        jCheckBoxMenuItemOccSound.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemOccSoundActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jCheckBoxMenuItemOccSound);

        jMenuMultiClick.setText("Multi-click behaviour");

        // Double-click counting starts selected; init switches to continuous click when MULTICLICK
        // is positive.
        buttonGroupClick.add(jRadioButtonMenuItemDoubleClick);
        jRadioButtonMenuItemDoubleClick.setSelected(true);
        jRadioButtonMenuItemDoubleClick.setText("Double-click to count");
        jRadioButtonMenuItemDoubleClick.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemDoubleClickActionPerformed(evt);
            }
        });
        jMenuMultiClick.add(jRadioButtonMenuItemDoubleClick);

        buttonGroupClick.add(jRadioButtonMenuItemContinuousClick);
        jRadioButtonMenuItemContinuousClick.setText("Continuous click");
        jRadioButtonMenuItemContinuousClick.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemContinuousClickActionPerformed(evt);
            }
        });
        jMenuMultiClick.add(jRadioButtonMenuItemContinuousClick);

        jMenuOccurrences.add(jMenuMultiClick);

        // Both totals options are stored in Lastval and make every tabbed well panel update its
        // totals.
        jCheckBoxMenuItemExcludeRwCvTotals.setText("Exclude Rw/Cv from displayed totals");
        jCheckBoxMenuItemExcludeRwCvTotals.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemExcludeRwCvTotalsActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jCheckBoxMenuItemExcludeRwCvTotals);

        jCheckBoxMenuItemAutoFlagCvRw.setText("Automatically flag caved/reworked \"taxa\"");
        jCheckBoxMenuItemAutoFlagCvRw.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemAutoFlagCvRwActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jCheckBoxMenuItemAutoFlagCvRw);

        jMenuOccurrences.add(jSeparator15);

        // Opens or re-shows the non-modal logging sheet input dialog.
        jMenuItemNumericCode.setText("Input logging sheet...");
        jMenuItemNumericCode.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemNumericCodeActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jMenuItemNumericCode);

        jMenuBar1.add(jMenuOccurrences);

        jMenuPicklist.setText("Picklist");

        jMenuPicklistView.setText("View");

        // Layout choices apply only to the picklist chosen by getSelectedPicklist(null).
        buttonGroupPickMode.add(jRadioButtonMenuItemPickHoriz);
        jRadioButtonMenuItemPickHoriz.setText("Multiple columns");
        jRadioButtonMenuItemPickHoriz.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemPickHorizActionPerformed(evt);
            }
        });
        jMenuPicklistView.add(jRadioButtonMenuItemPickHoriz);

        buttonGroupPickMode.add(jRadioButtonMenuItemPickVert);
        jRadioButtonMenuItemPickVert.setSelected(true);
        jRadioButtonMenuItemPickVert.setText("Single column");
        jRadioButtonMenuItemPickVert.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemPickVertActionPerformed(evt);
            }
        });
        jMenuPicklistView.add(jRadioButtonMenuItemPickVert);

        jMenuPicklistView.add(jSeparator16);

        // The three taxon-name checks start selected, but init overwrites them from the static
        // Taxon flags.
        jCheckBoxMenuItemPickAuthor.setSelected(true);
        jCheckBoxMenuItemPickAuthor.setText("Include author in taxon names");
        jCheckBoxMenuItemPickAuthor.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemPickAuthorActionPerformed(evt);
            }
        });
        jMenuPicklistView.add(jCheckBoxMenuItemPickAuthor);

        jCheckBoxMenuItemPickCat.setSelected(true);
        jCheckBoxMenuItemPickCat.setText("Include category in taxon names");
        jCheckBoxMenuItemPickCat.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemPickCatActionPerformed(evt);
            }
        });
        jMenuPicklistView.add(jCheckBoxMenuItemPickCat);

        jCheckBoxMenuItemPickCode.setSelected(true);
        jCheckBoxMenuItemPickCode.setText("Include code in taxon names");
        jCheckBoxMenuItemPickCode.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemPickCodeActionPerformed(evt);
            }
        });
        jMenuPicklistView.add(jCheckBoxMenuItemPickCode);

        jMenuPicklist.add(jMenuPicklistView);

        jMenuPicklist.add(jSeparator10);

        // Opens the picklist highlighting dialog.
        jMenuItemPicklistHighlighting.setText("Highlighting...");
        jMenuItemPicklistHighlighting.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPicklistHighlightingActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemPicklistHighlighting);

        jMenuPicklist.add(jSeparator28);

        // Insert items add taxa to the selected picklist: individual taxa, a group, or all taxa of
        // chosen wells.
        jMenuItemInsertTaxa.setText("Insert taxa...");
        jMenuItemInsertTaxa.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemInsertTaxaActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemInsertTaxa);

        jMenuItemInsertGroup.setText("Insert group...");
        jMenuItemInsertGroup.setToolTipText("Save this list as a text file");
        jMenuItemInsertGroup.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemInsertGroupActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemInsertGroup);

        jMenuItemInsertWellOutcrop.setText("Insert well/outcrop...");
        jMenuItemInsertWellOutcrop.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemInsertWellOutcropActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemInsertWellOutcrop);

        jMenuPicklist.add(jSeparator8);

        // Picklist management: add with a unique title, rename, remove all but the last one.
        jMenuItemPicklistNew.setText("Add new...");
        jMenuItemPicklistNew.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPicklistNewActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemPicklistNew);

        jMenuItemPicklistEdit.setText("Edit title...");
        jMenuItemPicklistEdit.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPicklistEditActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemPicklistEdit);

        jMenuItemPicklistRemove.setText("Remove selected");
        jMenuItemPicklistRemove.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPicklistRemoveActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemPicklistRemove);

        jMenuPicklist.add(jSeparator23);

        // Saves the selected picklist as a taxon group.
        jMenuItemSaveAsGroup.setText("Save as group...");
        jMenuItemSaveAsGroup.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSaveAsGroupActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemSaveAsGroup);

        jMenuPicklist.add(jSeparator14);

        jMenuItemClearSelection.setText("Clear selection");
        jMenuItemClearSelection.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemClearSelectionActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemClearSelection);

        jMenuItemClear.setText("Clear");
        jMenuItemClear.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemClearActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemClear);

        jMenuBar1.add(jMenuPicklist);

        jMenuView.setText("View");

        // Table options apply to the same table in every tabbed well panel.
        jMenuItemTableOptions.setText("Table options...");
        jMenuItemTableOptions.setToolTipText("Options for all instances of selected table");
        jMenuItemTableOptions.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemTableOptionsActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemTableOptions);

        jMenuItemTableDefaults.setText("Restore table defaults");
        jMenuItemTableDefaults.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemTableDefaultsActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemTableDefaults);

        jMenuView.add(jSeparator24);

        jMenu5.setText("Well tab titles");

        // Well names start selected; init switches to codes when TABTITLES is positive.
        buttonGroupWellTabTitles.add(jRadioButtonMenuItemWellNames);
        jRadioButtonMenuItemWellNames.setSelected(true);
        jRadioButtonMenuItemWellNames.setText("Well names");
        jRadioButtonMenuItemWellNames.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemWellNamesActionPerformed(evt);
            }
        });
        jMenu5.add(jRadioButtonMenuItemWellNames);

        buttonGroupWellTabTitles.add(jRadioButtonMenuItemWellCodes);
        jRadioButtonMenuItemWellCodes.setText("Well codes");
        jRadioButtonMenuItemWellCodes.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemWellCodesActionPerformed(evt);
            }
        });
        jMenu5.add(jRadioButtonMenuItemWellCodes);

        jMenuView.add(jMenu5);

        jMenuView.add(jSeparator25);

        jMenuItemViewFilteredOccs.setText("Filtered occurrences...");
        jMenuItemViewFilteredOccs.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemViewFilteredOccsActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemViewFilteredOccs);

        // Cutting-corrections display is saved in user preferences rather than Lastval.
        jRadioButtonMenuItemDisplayCuttingCorrections.setSelected(true);
        jRadioButtonMenuItemDisplayCuttingCorrections.setText("Display core corrections for cuttings");
        jRadioButtonMenuItemDisplayCuttingCorrections.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemDisplayCuttingCorrectionsActionPerformed(evt);
            }
        });
        jMenuView.add(jRadioButtonMenuItemDisplayCuttingCorrections);

        jMenuView.add(jSeparator22);

        // Copies the selected well panel's current view to every other well tab.
        jMenuItemViewSelectInAllWells.setText("Select this tab for all open wells");
        jMenuItemViewSelectInAllWells.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemViewSelectInAllWellsActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemViewSelectInAllWells);

        jMenuBar1.add(jMenuView);

        jMenuHelp.setText("Help");

        // Help items each open one help page by file name through the parent frame.
        jMenuItemHelpHome.setText("Samples & Interpretations help...");
        jMenuItemHelpHome.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpHomeActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpHome);

        jMenuItemHelpMenu.setText("Menus...");
        jMenuItemHelpMenu.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpMenuActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpMenu);

        jMenuHelp.add(jSeparator3);

        jMenuItemHelpSamples.setText("Samples tab...");
        jMenuItemHelpSamples.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpSamplesActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpSamples);

        jMenuItemHelpAnalyses.setText("Analyses tab...");
        jMenuItemHelpAnalyses.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpAnalysesActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpAnalyses);

        jMenuItemHelpOccurrences.setText("Occurrences tab...");
        jMenuItemHelpOccurrences.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpOccurrencesActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpOccurrences);

        jMenuItemHelpInterp.setText("Interpretations tab...");
        jMenuItemHelpInterp.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpInterpActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpInterp);

        jMenuItemHelpchart.setText("Charts tab...");
        jMenuItemHelpchart.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpchartActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpchart);

        jMenuHelp.add(jSeparator1);

        jMenuItemHelpSchemes.setText("Stratigraphic schemes...");
        jMenuItemHelpSchemes.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpSchemesActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpSchemes);

        jMenuItemHelpPicklist.setText("Picklist...");
        jMenuItemHelpPicklist.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpPicklistActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpPicklist);

        jMenuHelp.add(jSeparator9);

        jMenuItemHelpOverlays.setText("Overlays...");
        jMenuItemHelpOverlays.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpOverlaysActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpOverlays);

        jMenuBar1.add(jMenuHelp);

        setJMenuBar(jMenuBar1);

        // The split pane fills the whole content pane in both directions.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jSplitPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 1011, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jSplitPane1)
        );

        jSplitPane1.setRightComponent(jTabbedPaneSchemes);
        jSplitPane1.setLeftComponent(jTabbedPaneWell);

        // Sizes the frame to its components' preferred sizes, within the minimum set above.
        pack();

    }

    /**
     * Zoom out divides the scale by 1.5, for example 1 becomes about 0.667, then resizes and
     * repaints the chart panel.
     */
    private void jButtonSchemeZoomOutActionPerformed(ActionEvent evt) {
        schemeZoom /= 1.5;
        setSchemeScrollPaneSize();
    }

    /**
     * Zoom in multiplies the scale by 1.5, for example 1.5 becomes 2.25.
     */
    private void jButtonSchemeZoomInActionPerformed(ActionEvent evt) {
        schemeZoom *= 1.5;
        setSchemeScrollPaneSize();
    }

    /**
     * Edits the chart properties together with the first scheme block found; when none exists
     * nothing happens, and after OK the view is refreshed and the preference row rewritten.
     */
    private void jButtonSchemePanelProperitesActionPerformed(ActionEvent evt)  {
        // assume only one Scheme block, or we don't know which to open
        SchemeBlock block = null;
        for (ChartBlock b : schemeChartJPanel.chart.getBlocks()) {
            if (b instanceof SchemeBlock) {
                    block = (SchemeBlock) b;
                    break;
            }
        }
        if(block != null) {
            // The dialog receives the chart's live properties object and the block, so accepted
            // changes apply to them directly.
            DialogChartFont dialog = new DialogChartFont(this,
                    true, schemeChartJPanel.chart.getProperties(), sbdb, block,
                    false, true, true,false);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                ((JScrollPaneChart) jScrollPaneSchemeChart).refreshView();
                try {
                    writeSchemeChartPref();
                } catch (SQLException sql) {
                    FrameRensaza.showStackError("SQL Error", sql, sbdb);
                }
            }
        }
    }

    /**
     * Asks for confirmation when more than one scheme block exists or the scheme block has no
     * template, then lets the user pick one scheme block template.
     */
    private void jButtonSelectSchemePanelActionPerformed(ActionEvent evt) {
        // Picking a new template clears every block, so the prompt appears when more than one
        // scheme block exists or the only one has no template, as something beyond the template's
        // own panels would be lost.
        if(schemeChartJPanel.chart.getnBlocks(BlockType.SCHEME) > 1 || (schemeChartJPanel.chart.getSchemeBlock() != null
                && schemeChartJPanel.chart.getSchemeBlock().getTemplate() == null)) {
            int opt = JOptionPane.showConfirmDialog(this,
                    "Panels not belonging to scheme template will be lost. Continue?",
                    getTitle(), JOptionPane.YES_NO_OPTION);
            if(opt != JOptionPane.YES_OPTION) return;
        }
        // Lists only scheme block templates.
        DialogChartTemplates dialog = new DialogChartTemplates(this, true, sbdb, parent.getChartManager(),
                BlockType.SCHEME, null, null);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // The chart changes only when exactly one block template is chosen; the version update,
        // view refresh and preference write run either way.
        if(dialog.selection != null && dialog.selection.size() == 1 && dialog.selection.get(0) instanceof BlockTemplate) {
            BlockTemplate templ = (BlockTemplate) dialog.selection.get(0);
            ChartTemplate.BlockOcc bOcc;
            // An empty chart gets a null occurrence; otherwise the new block reuses the properties
            // of the block at index 0 with zero well, project and interpretation IDs.
            if (schemeChartJPanel.chart.getBlocks().isEmpty())
                bOcc = null;
            else
                // inherit properties from first block (at index 0)
                bOcc = new ChartTemplate.BlockOcc(templ.getID(), 0, 0, 0,
                    schemeChartJPanel.chart.getBlocks().get(0).getProperties(), null);
            setSchemeBlock(templ, bOcc);
        }
        setSchemeChartVersion();
        ((JScrollPaneChart) jScrollPaneSchemeChart).refreshView();
        try {
            writeSchemeChartPref();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }

    /**
     * Removes the chart's blocks in order and adds a block built from the template; meeting a
     * scheme block that already uses this same template instance shows a message and returns,
     * leaving blocks not yet reached in place.
     */
    private void setSchemeBlock(BlockTemplate templ, ChartTemplate.BlockOcc occ) {
        // allows only one scheme block
        // clear existing scheme block
        for (ChartBlock b : schemeChartJPanel.chart.getBlocks()) {
            if (b instanceof SchemeBlock) {
                if (b.getTemplate() != null) {
                    if(b.getTemplate() == templ) {
                        JOptionPane.showMessageDialog(this, "This template is already open.",
                                getTitle(), JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                }
            }
            // Every block reached is removed, not only scheme blocks.
            schemeChartJPanel.chart.removeBlock(b);
        }
        try {
            // Creation errors are reported in a dialog and leave the chart without the new block.
            schemeChartJPanel.chart.addBlock(ChartFactory.createBlock(sbdb, templ, occ));
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        }
    }

    /**
     * Add scheme to chart tab and scroll vertically to the oldest dating.
     * If the upper or lower age limit of the scheme panel(s) extend beyond
     * the chart limit, prompt to extend the limits.
     * @param scheme
     * @throws SQLException
     * @throws SBException
     */
    void addChartScheme(IGDScheme scheme) throws SQLException, SBException {
        // Collects one panel template per required panel type, puts them into an untemplated
        // scheme block, offers to widen the block's age range, then scrolls to the scheme's origin
        // and shows the scheme tab.
        List<PanelTemplate> panels = new ArrayList<>();
        PanelType type = PanelType.getSchemeType(scheme.getIGDType());
        int schemeID = scheme.getID();
        PanelType pTypes[];
        // A sequence scheme needs two panels, one for the sequence and one for its surfaces; other
        // scheme types need one.
        if(type == PanelType.SEQUENCE) pTypes = new PanelType[]{PanelType.SEQUENCE, PanelType.SURFACE};
        else pTypes = new PanelType[]{type};
        for(PanelType pType: pTypes) {
            boolean schemeAdded = false;
            ArrayList<PanelTemplate> candidates = new ArrayList<>();
            // scan panel templates for match to format and scheme
            for (PanelTemplate panel : parent.getChartManager().getPanels(pType, 0 /*global only*/, true)) {
                int panelSchemeID = panel.getProperties().getIGDSchemeID();
                if (panelSchemeID == schemeID) {
                    // found existing, add to candidates
                    candidates.add(panel);
                }
            }
            // choose candidate template
            if (candidates.size() > 0) {
                // One candidate is taken as is; several are offered in a list, and cancelling that
                // list adds nothing but still counts as found, so no new template is offered.
                if (candidates.size() == 1) {
                    // only one option so accept
                    panels.add(candidates.get(0));
                } else {
                    // pick from multiple options
                    DialogList dialog = new DialogList(this, true, "Select Panel Template", sbdb, candidates, true, false);
                    dialog.setLocationRelativeTo(this);
                    dialog.setVisible(true);
                    if (dialog.selection != null) {
                        panels.add((PanelTemplate) dialog.selection);
                    }
                }
                schemeAdded = true;
            }
            if (!schemeAdded) {
                // check can create Scheme Panel global resource 
                if (!SBRestrictable.canWrite(sbdb)) {
                    JOptionPane.showMessageDialog(this, "No global panel template for scheme '" + scheme +
                                    "'.\nYou do not have permission to create one.",
                            getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                }
                int opt = JOptionPane.showConfirmDialog(this,
                        "No global panel template for scheme '" + scheme + "'.\nDo you want to create one?",
                        getTitle(), JOptionPane.YES_NO_OPTION);
                // A new global template named after the scheme is created only if the user agrees;
                // declining leaves that type without a panel.
                if (opt == JOptionPane.YES_OPTION) {
                    // create new scheme panel template
                    String comments = "Samples & Interpretations";
                    try {
                        panels.add(parent.getChartManager().addPanelTemplate(pType, scheme.toString(), comments, 0 /*global*/,
                                        null /*default format*/, scheme, true));
                    } catch (SBPermissionException pe) {
                        JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                }
            }
        }
        // The target is the first scheme block without a template.
        SchemeBlock untemplated = null;
        // get untemplated scheme block if it exists
        for(ChartBlock block: schemeChartJPanel.chart.getBlocks()) {
            if(block instanceof SchemeBlock && block.getTemplate() == null) {
                untemplated = (SchemeBlock) block;
                break;
            }
        }
        // If none exists, a new one is created, copying the properties of the last templated
        // scheme block found, or defaults when there is none, and added to the chart.
        if(untemplated == null) {
            for(ChartBlock existing: schemeChartJPanel.chart.getBlocks()) {
            if (existing instanceof SchemeBlock && existing.getTemplate() != null) {
                // copy properties from existing scheme block
                untemplated = new SchemeBlock(existing.getProp());
            }
            }
            if(untemplated == null) untemplated = new SchemeBlock();
            schemeChartJPanel.chart.addBlock(untemplated);
        }
        // Drops each chosen template that the target block already plots, matched by template ID,
        // with a warning per template.
        ListIterator<PanelTemplate> lit = panels.listIterator();
        while(lit.hasNext()) {
            PanelTemplate templ = lit.next();
            for (SBPanel p : untemplated.getPanels()) {
                if (p.getTemplateID().intValue() == templ.getID()) {
                    JOptionPane.showMessageDialog(this, "'" + templ.getName() + "' is already plotted.", getTitle(),
                            JOptionPane.WARNING_MESSAGE);
                    lit.remove();
                    break;
                }
            }
        }
        // Nothing left to add ends the method here, though a block created above stays in the
        // chart.
        if(panels.isEmpty()) return;
        // check min/max age are consistent with existing range
        float minAge = (float) scheme.getMinAge();
        float maxAge = (float) scheme.getMaxAge();
        // The prompt appears only when the scheme's range reaches past the block's current limits,
        // and offers the union of both ranges unless the block has no range yet. If the user
        // declines, the panels are still added with the old limits. For example, block limits
        // 10-50 Ma and a scheme of 5-40 Ma give the prompt "Expand age range to 5.0 - 50.0 Ma?".
        if(untemplated.getProp().getMin() > minAge || untemplated.getProp().getMax() < maxAge) {
            // A block whose maximum does not exceed its minimum has no usable range yet, so the
            // offer is the scheme's own range.
            if(untemplated.getProp().getMax() > untemplated.getProp().getMin()) {
                minAge = Math.min(minAge, untemplated.getProp().getMin());
                maxAge = Math.max(maxAge, untemplated.getProp().getMax());
            }
            int opt = JOptionPane.showConfirmDialog(this, "Expand age range to "+minAge+" - "+maxAge+" Ma?", "Plot Schemes", JOptionPane.YES_NO_OPTION);
            if(opt == JOptionPane.YES_OPTION) {
                untemplated.getProp().setLimits(minAge, maxAge);
            }
        }
        try {
            for (PanelTemplate templ : panels) {
                // Each template becomes a panel of the block, then the chart reloads its data.
                untemplated.addPanel(PanelFactory.createPanel(untemplated, templ, null));
            }
            schemeChartJPanel.chart.setData();
        } catch (SQLException|SBException sql) {
            FrameRensaza.showStackError("Error", sql, sbdb);
        } catch (IOException e) {
            StackError.showStackError("Error", e);
        }
        // update panel location in chart
        schemeChartJPanel.chart.calcChartSize();
        setSchemeScrollPaneSize();
        // scroll to oldest panel
        Point2D p = schemeChartJPanel.chart.getSchemeOrigin(scheme);
        Point p2=schemeChartJPanel.getPosition(p);
        Rectangle visible = schemeChartJPanel.getVisibleRect();
        Rectangle r = new Rectangle(p2.x, p2.y, visible.width, visible.height);
        schemeChartJPanel.scrollRectToVisible(r);
        jTabbedPaneSchemes.setSelectedComponent(jPanelScheme);
    }

    /**
     * Applies schemeZoom to the chart panel, then revalidates so the scroll pane sees the new size
     * and repaints.
     */
    private void setSchemeScrollPaneSize(){
        schemeChartJPanel.setSize(schemeZoom);
        schemeChartJPanel.revalidate();
        schemeChartJPanel.repaint();
    }

    /**
     * Gathers the table pairs that match the selected table's model from every tabbed well panel
     * and opens one options dialog for all of them; it does nothing when no table is selected or
     * none match.
     */
    private void jMenuItemTableOptionsActionPerformed(ActionEvent evt) {
        TableModelSB model = getWellPanel().getSelectedTable();
        LinkedList<TablePair> tables =new LinkedList<>();
        if (model != null) {
            for(JPanelWell wellPanel: getWellPanels()) {
                LinkedList<TablePair> tablePairs = wellPanel.getTablePair(model);
                if (tablePairs != null && !tablePairs.isEmpty())
                    tables.addAll(tablePairs);
            }
        }
        if (tables.isEmpty()) {
            return;
        }
        DialogTableOptions dialog = new DialogTableOptions(this, true, tables);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * Replaces the chosen picklist's taxa with all taxa of the wells picked in a dialog,
     * optionally limited to the selected depth range of the current well.
     */
    void insertWell(JPanelPicklist list) {
        final JPanelPicklist picklist = getSelectedPicklist(list);
        Well well = null;
        JPanelWell wellPanel = getWellPanel();
        if (wellPanel != null) {
            well = wellPanel.getWell();
        }
        // The current well, if any, is passed to the dialog for preselection.
        final DialogWellDisc dialog = new DialogWellDisc(this, true, sbdb, well, false);
        dialog.setLocationRelativeTo(this);
        dialog.setAlwaysOnTop(true);
        dialog.setVisible(true);
        if(dialog.isOK) {
            // The depth prompt appears only when the current well is among the chosen wells and a
            // top or base sample is selected.
            if (well != null && dialog.wells.contains(well)) {
                try {
                    Sample topSample = getWellPanel().getSelectedTopSample();
                    Sample baseSample = getWellPanel().getSelectedBaseSample();
                    // A base sample identical to the top sample is dropped, so a single selected
                    // sample limits only the top.
                    if(baseSample == topSample) baseSample = null;
                    if (topSample != null | baseSample != null) {
                        // The prompt lists the limits, for example "Restrict to depth range:  >=
                        // 1200.0 <= 1500.0?" with depths in the panel's units.
                        int opt = JOptionPane.showConfirmDialog(this,
                                "Restrict to depth range: " +
                                        (topSample != null ? " >= " + topSample.getDepth(getWellPanel().units) : "") +
                                        (baseSample != null ? " <= " + baseSample.getDepth(getWellPanel().units) : "") + "?",
                                getTitle(), JOptionPane.YES_NO_OPTION);
                        // Only an explicit No clears the restriction; Yes or closing the prompt
                        // sets it.
                        if (opt == JOptionPane.NO_OPTION) {
                            baseSample = null;
                            topSample = null;
                            restrictPicklistToSelectedSamples = false;
                        } else restrictPicklistToSelectedSamples = true;
                    }
                } catch (SBException|SQLException sbe) {
                    sbe.printStackTrace();
                }
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The taxa are loaded in a later event-queue task, so this handler returns and the
            // wait cursor can appear first; the finally block restores the cursor.
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<Taxon> wellTaxa = new LinkedList<>();
                        for(Well well: dialog.wells) {
                            // The depth limits are re-read from the selected panel and applied
                            // only to the current well; other wells get all their taxa.
                            if (getWellPanel() != null && getWellPanel().getWell() == well && restrictPicklistToSelectedSamples) {
                                Sample topSample = getWellPanel().getSelectedTopSample();
                                Sample baseSample = getWellPanel().getSelectedBaseSample();
                                if (baseSample == topSample) baseSample = null;
                                wellTaxa.addAll(sbdb.getWellTaxa(well, dialog.discID, dialog.analyst, topSample, baseSample));
                            } else wellTaxa.addAll(sbdb.getWellTaxa(well, dialog.discID, dialog.analyst));
                        }
                        picklist.setTaxa(wellTaxa);
                        // A picklist tied to a group is retitled "Picklist" when the selected tab
                        // still carries the group's name, as its contents are no longer that
                        // group.
                        if (picklist.getGroupID() > 0) {
                            TxGroup group = sbdb.getTxGroup(picklist.getGroupID());
                            if (group != null && (jTabbedPaneSchemes.getTitleAt(jTabbedPaneSchemes.getSelectedIndex()).equals(group.getName())))
                                jTabbedPaneSchemes.setTitleAt(jTabbedPaneSchemes.getSelectedIndex(), "Picklist");
                        }
                    } catch (Exception e) {
                        StackError.showStackError("Error inserting into picklist", e);
                    } finally {
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                }
            });
        }
        // Toggling always-on-top brings this frame back to the front after the dialog closes.
        setAlwaysOnTop(true);
        setAlwaysOnTop(false);
    }

    private void jMenuItemInsertWellOutcropActionPerformed(ActionEvent evt) {
        insertWell(null);
    }

    /**
     * Every picklist tab whose group ID matches receives the group's name as its title.
     */
    void setPicklistGroupTitle(TxGroup group) {
        // set title of all picklists with same group ID to group name
        Component component[] = jTabbedPaneSchemes.getComponents();
        for(int i=0; i<component.length; i++) {
            if (component[i] instanceof JPanelPicklist) {
                JPanelPicklist pl = (JPanelPicklist) component[i];
                if (pl.getGroupID() == group.getID()) {
                    jTabbedPaneSchemes.setTitleAt(i, group.getName());
                }
            }
        }
    }

    private void jMenuItemInsertGroupActionPerformed(ActionEvent evt) {
        if(getSelectedPicklist() != null) {
            getSelectedPicklist().insertGroup();
        } else
            JOptionPane.showMessageDialog(this, "Select a picklist", "Add to Picklist",
                    JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Finds the caller's tab by identity and retitles it; an unknown caller leaves all titles
     * unchanged.
     */
    void renamePicklist(JPanelPicklist caller, String name) {
        Component component[] = jTabbedPaneSchemes.getComponents();
        for(int i=0; i<component.length; i++) {
            if (component[i] instanceof JPanelPicklist) {
                JPanelPicklist pl = (JPanelPicklist) component[i];
                if (pl == caller) {
                    jTabbedPaneSchemes.setTitleAt(i, name);
                    return;
                }
            }
        }
    }

    /**
     * Needs a selected picklist tab and warns otherwise.
     */
    private void jMenuItemInsertTaxaActionPerformed(ActionEvent evt) {
        JPanelPicklist picklist = getSelectedPicklist();
        if (picklist == null) {
            JOptionPane.showMessageDialog(this, "No picklist selected!", "Add to picklist", JOptionPane.WARNING_MESSAGE);
            return;
        }
        picklist.addTaxonPick();
    }

    /** Close the frame, asking about unsaved picklists unless forced */
    void exit(final boolean force) {
        int nUnsaved = 0;
        for (JPanelPicklist picklist : picklists)
            if (picklist.isUnsaved()) nUnsaved++;
        if (!force && nUnsaved > 0) {
            // The message agrees in number, for example "2 picklists are unsaved. Exit without
            // saving?".
            String msg = nUnsaved + (nUnsaved > 1 ? " picklists are" : " picklist is") +
                    " unsaved. Exit without saving?";
            if (JOptionPane.showConfirmDialog(this, msg, "Exit", JOptionPane.YES_NO_OPTION) !=
                    JOptionPane.YES_OPTION)
                return;
        }
        for(FrameWellChartsDetached chartsFrame: chartsFrames) {
            chartsFrame.exit();
        }
        for(FrameWellDetached frame: wellFrames) {
            frame.dispose();
        }
        if (getWellPanel() != null)
            getWellPanel().putTableColumnWidths();
        // Wells shown only in detached frames are not in the tabs, so they are not written into
        // the session.
        encodeSession();
        dispose();
    }

    private void jMenuItemExitActionPerformed(ActionEvent evt) {
        exit(false);
    }

    /**
     * Returns a new list of the tabbed well panels only; detached panels are not included.
     */
    private LinkedList<JPanelWell> getWellPanels() {
        LinkedList<JPanelWell> wellPanels=new LinkedList<>();
        for(Component c: jTabbedPaneWell.getComponents()) {
            if(c instanceof JPanelWell)
                wellPanels.add((JPanelWell) c);
        }
        return wellPanels;
    }

    /** Update properties for chart block templates */
    void updateChartProperties(final int blockTemplateID, final ChartProperties updatedProperties) {
        // Every well panel is updated later on the event thread, as its tabs and charts are Swing
        // components. An error stops the remaining panels from being updated, which is why the
        // messages warn that some tabs may be left unchanged.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    for(JPanelWell wellPanel: getWellPanels()) {
                        wellPanel.updateChartProperties(blockTemplateID, updatedProperties);
                    }
                } catch (SQLException sql) {
                    FrameRensaza.showStackError("SQL Error - some tabs may not be updated", sql, sbdb);
                } catch (SBException|IOException sbe) {
                    StackError.showStackError("Error - some tabs may not be updated", sbe);
                }
            }
        };
        SwingUtilities.invokeLater(task);
    }

    /**
     * Shows a notice and then the parse sample dialog.
     */
    private void jMenuItemParseSampleActionPerformed(ActionEvent evt) {
        JOptionPane.showMessageDialog(this, "Not implemented - dialog for illustration only.\n" +
                "We have work in progress that can be completed if it will be of use, contact Northwind Labs for details.",
                getTitle(), JOptionPane.WARNING_MESSAGE);
        DialogParseSample dialog= new DialogParseSample(this, true);
        dialog.setVisible(true);
    }

    private void jMenuItemClearActionPerformed(ActionEvent evt) {
        // Clearing acts on the selected picklist tab and does nothing when the scheme tab is
        // selected.
        if(getSelectedPicklist() != null) getSelectedPicklist().clear();
    }

    private void jMenuItemClearSelectionActionPerformed(ActionEvent evt) {
        if(getSelectedPicklist() != null) getSelectedPicklist().clearSelection();
    }

    private void jMenuItemSaveAsGroupActionPerformed(ActionEvent evt) {
        if(getSelectedPicklist() == null) {
            JOptionPane.showMessageDialog(this, "Select a picklist", "Save as group", JOptionPane.WARNING_MESSAGE);
            return;
        }
        getSelectedPicklist().saveAsGroup();
    }

    /**
     * Needs a selected well tab.
     */
    private void jMenuItemPrintChartActionPerformed(ActionEvent evt) {
        getWellPanel().printChart();
    }

    /**
     * Checks the licence first and closes the window when it has lapsed; then Yes clears existing
     * wells, No keeps them, and Cancel or closing the prompt aborts before the well dialog.
     */
    private void jMenuItemSelectWellActionPerformed(ActionEvent evt) {
        try {
            if (!SbugsLicense.checkRLMlicense()) {
                JOptionPane.showMessageDialog(this, "StrataBugs licence no longer available.", 
                        "StrataBugs", JOptionPane.ERROR_MESSAGE);
                dispose();
                return;
            }
            int opt = JOptionPane.showConfirmDialog(this, "Clear existing wells?", "Open Well",
                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION)
                return;
            DialogSelectWell dialog = new DialogSelectWell(this, true, sbdb, true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection != null) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                if (opt == JOptionPane.YES_OPTION) {
                    // Before the tabs are closed, each panel's chart and overlay server are
                    // released and all picklist listeners are removed, so closed panels no longer
                    // receive taxon changes.
                    for (JPanelWell wellPanel : getWellPanels()) {
                        wellPanel.removeChart();
                        wellPanel.closeOverlayServer();
                    }
                    removeAllPicklistListeners();
                    jTabbedPaneWell.closeAllTabs();
                }
                // addWellTab reuses a panel already open for a well, so choosing an open well adds
                // no duplicate.
                for (Well well : dialog.selection) {
                    addWellTab(well);
                }
                // New panels pick up the selected picklist's current taxon selection.
                if (getSelectedPicklist() != null)
                    getSelectedPicklist().notifyTaxonSelectionListeners();
            }
        } catch (Exception e) {
            StackError.showStackError("Error opening well tab", e);
        } finally {
            // The finally block resets the cursor on every exit path, including the early returns.
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void formWindowGainedFocus(WindowEvent evt) {
    }

    private void formWindowLostFocus(WindowEvent evt) {
    }

    /**
     * The panel's analyses model is removed from the picklists' listeners before its tab closes.
     */
    private void jMenuItemRemoveWellActionPerformed(ActionEvent evt) {
        Component c=jTabbedPaneWell.getSelectedComponent();
        if(c instanceof JPanelWell)
            removeTaxonSelectionListener(((JPanelWell)c).tableModelAnalyses);
        jTabbedPaneWell.closeTabAt(jTabbedPaneWell.getSelectedIndex(), false);
    }


    /**
     * Looks for the well in the tabs first and then in detached frames, where the panel's chart
     * and overlay server are released and the frame closed; the window is disposed once a removal
     * leaves no tabs.
     */
    public void removeWell(Well well) {
        boolean removed = jTabbedPaneWell.removeWell(well);
        if (!removed) {
            for (FrameWellDetached wellFrame : wellFrames) {
                if (wellFrame.getPanel().well.getWellID() == well.getWellID()) {
                    JPanelWell panel = wellFrame.getPanel();
                    panel.removeChart();
                    panel.closeOverlayServer();
                    wellFrame.exit();
                    jTabbedPaneWell.remove(panel);
                    removed = true;
                    break;
                }
            }
        }
        if (removed && jTabbedPaneWell.getTabCount() == 0)
            this.dispose();
    }

    /**
     * At least one tab must remain, so detaching is refused when only one well tab exists.
     */
    private void jMenuItemDetachWellActionPerformed(ActionEvent evt) {
        if (getWellPanels().size() == 1) {
            JOptionPane.showMessageDialog(this,
                    "Cannot detach - there is only one well tab.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        JPanelWell panel = (JPanelWell) jTabbedPaneWell.getSelectedComponent();
        // The same panel object moves into the new frame, so its picklist listener registrations
        // stay in place.
        jTabbedPaneWell.remove(panel);
        FrameWellDetached frame = new FrameWellDetached(this, panel);
        frame.setVisible(true);
        wellFrames.add(frame);
    }

    private void formWindowClosing(WindowEvent evt) {
        exit(false);
    }

    private void jRadioButtonMenuItemQuantActionPerformed(ActionEvent evt) {
        setNumeric();
    }

    private void jRadioButtonMenuItemSemiQuantActionPerformed(ActionEvent evt) {
        setNumeric();
    }

    /**
     * Updates every picklist's controls and the code input dialog, then stores SEMIQUANT as 0 for
     * quantitative or 1 for semi-quantitative and commits; errors are only printed.
     */
    private void setNumeric() {
        for (JPanelPicklist picklist : picklists) {
            picklist.setControls(this.isCMF(), this.isNumeric());
        }
        if (dialogTaxonCodeInput != null)
            dialogTaxonCodeInput.setNumeric();
        try { // update LASTVAL
            Lastval.putInt(this.sbdb, "SEMIQUANT", this.isNumeric() ? 0 : 1);
            this.sbdb.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the size-fraction setting to the overlay frame, every picklist and every tabbed well
     * panel; it is not saved to Lastval.
     */
    private void jCheckBoxMenuItemGrainSizeActionPerformed(ActionEvent evt) {
        if (parent.getFrameOverlay() != null)
            parent.getFrameOverlay().setCMF(this.isCMF());
        for (JPanelPicklist picklist : picklists) {
            picklist.setControls(this.isCMF(), this.isNumeric());
        }
        for (JPanelWell wellPanel : getWellPanels())
            wellPanel.setCMF(this.isCMF());
    }

    private void jMenuItemOpenOverlayActionPerformed(ActionEvent evt) {
        this.getWellPanel().openOverlay();
    }

    /**
     * Sends the count limit to the overlay frame when one exists.
     */
    void setOverlayTotaliser() {
        if (parent.getFrameOverlay() != null)
            parent.getFrameOverlay().jPanelOverlay.setTotaliser(picklistTotaliser);
    }

    /**
     * Only one overlay frame can exist, held by the parent frame, so a second one is refused.
     */
    private void jMenuItemNewOverlayActionPerformed(ActionEvent evt) {
        if (parent.getFrameOverlay() != null) {
            JOptionPane.showMessageDialog(this, "An overlay is currently in use.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            DialogOverlay dialog = new DialogOverlay(this, true, this.sbdb, null);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.overlay != null) {
                // The overlay is built for the selected panel's well and analysis, and its edits
                // join that panel's occurrence undo manager.
                FrameOverlay frameOverlay = new FrameOverlay(parent.getAltGC(), parent, this.sbdb, this.getWellPanel().well, this.getWellPanel().getSmpdtl(),
                        dialog.overlay, this.isCMF(), this);
                frameOverlay.setDesignMode();
                parent.setFrameOverlay(frameOverlay);
                frameOverlay.getUndoSupport().addUndoableEditListener(this.getWellPanel().undoManagerOccs);
                setOverlayTotaliser();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Error creating overlay frame: " + e.getMessage(), this.getTitle(), JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }

    /**
     * Hides block property dialogs of every tab except the selected one, then points the scheme
     * chart at the newly selected well.
     */
    private void jTabbedPaneWellStateChanged(ChangeEvent evt) {
        for (Component c : jTabbedPaneWell.getComponents())
            if (c != jTabbedPaneWell.getSelectedComponent())
                ((JPanelWell) c).hideBlockPropertiesDialog();
        setSchemeChartVersion();
    }

    /**
     * Needs an existing overlay frame; a non-null result from the dialog means changes were made,
     * so the overlay is shown and repainted.
     */
    private void jMenuItemOverlayEditActionPerformed(ActionEvent evt) {
        if (parent.getFrameOverlay() == null) {
            JOptionPane.showMessageDialog(this, "No overlay currently selected.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            DialogOverlay dialog = new DialogOverlay(this, true, this.sbdb, parent.getFrameOverlay().getOverlay());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.overlay != null) {
                // changes have been made
                parent.getFrameOverlay().setVisible(true);
                parent.getFrameOverlay().repaint();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Error: " + e.getMessage(), this.getTitle(), JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }

    private void jMenuItemHelpMenuActionPerformed(ActionEvent evt) {
        parent.openHelp("samples_menu.html");
    }

    private void jMenuItemHelpSamplesActionPerformed(ActionEvent evt) {
        parent.openHelp("samples_samplestab.html");
    }

    private void jMenuItemHelpAnalysesActionPerformed(ActionEvent evt) {
        parent.openHelp("samples_analysestab.html");
    }

    private void jMenuItemHelpOccurrencesActionPerformed(ActionEvent evt) {
        parent.openHelp("samples_occurrencestab.html");
    }

    private void jMenuItemHelpInterpActionPerformed(ActionEvent evt) {
        parent.openHelp("samples_interpretationstab.html");
    }

    private void jMenuItemHelpchartActionPerformed(ActionEvent evt) {
        parent.openHelp("samples_chartstab.html");
    }

    private void jMenuItemHelpSchemesActionPerformed(ActionEvent evt) {
        parent.openHelp("samples_schemestab.html");
    }

    private void jMenuItemHelpPicklistActionPerformed(ActionEvent evt) {
        parent.openHelp("samples_picklisttab.html");
    }

    /**
     * With no limit set, prompts for one with 100 suggested; otherwise the click clears the limit,
     * and both paths store PICKTOTAL and update the overlay and the selected panel's count text.
     */
    private void jCheckBoxMenuItemTotaliserActionPerformed(ActionEvent evt) {
        if (picklistTotaliser == 0) {
            String text = JOptionPane.showInputDialog(this, "Enter analysis total", 100);
            if (text != null) {
                try {
                    // Entering 250 gives picklistTotaliser 250, menu text "Count limit set to:
                    // 250" and PICKTOTAL 250; text that is not a number resets the item and
                    // returns early.
                    picklistTotaliser = Integer.parseInt(text);
                    jCheckBoxMenuItemTotaliser.setText("Count limit set to: " + picklistTotaliser);
                    if (parent.getFrameOverlay() != null)
                        parent.getFrameOverlay().jPanelOverlay.setTotaliser(picklistTotaliser);
                    Lastval.putInt(this.sbdb, "PICKTOTAL", picklistTotaliser);
                    this.sbdb.commit();
                } catch (Exception ex) {
                    jCheckBoxMenuItemTotaliser.setSelected(false);
                    jCheckBoxMenuItemTotaliser.setText("Set count limit");
                    return;
                }
            } else {
                // Cancelling the prompt only deselects the item and leaves the limit at 0.
                jCheckBoxMenuItemTotaliser.setSelected(false);
            }
            this.getWellPanel().setNTaxaText();
        } else {
            picklistTotaliser = 0;
            jCheckBoxMenuItemTotaliser.setSelected(false);
            jCheckBoxMenuItemTotaliser.setText("Set count limit");
            if (parent.getFrameOverlay() != null)
                parent.getFrameOverlay().jPanelOverlay.setTotaliser(0);
            ((JPanelWell) jTabbedPaneWell.getSelectedComponent()).setNTaxaText();
            try {
                Lastval.putInt(this.sbdb, "PICKTOTAL", 0);
                this.sbdb.commit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Yes clears the existing tabs, No keeps them, Cancel or closing aborts before the project
     * dialog.
     */
    private void jMenuItemOpenProjectActionPerformed(ActionEvent evt) {
        try {
            int opt = JOptionPane.showConfirmDialog(this, "Clear existing wells?", "Open project", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION)
                return;
            DialogSelectProject dialog = new DialogSelectProject(this, true, sbdb, false, null);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection != null) {
                if (opt == JOptionPane.YES_OPTION)
                    jTabbedPaneWell.removeAll();
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // Each project well goes through addWellTab, so wells already open are reused.
                for (Iterator<Well> it = sbdb.getWellIterator(dialog.selection.getID()); it.hasNext(); )
                    this.addWellTab(it.next());
                setCursor(Cursor.getDefaultCursor());
            }
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        } catch (java.sql.SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, this.sbdb);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    private void jMenuItemAbnSchemesActionPerformed(ActionEvent evt) {
        DialogAbnSchemes dialog;
        try {
            dialog = new DialogAbnSchemes(this, true, this.sbdb);
            SB.centreDialog(dialog);
            dialog.setVisible(true);
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(this, "Exception loading schemes: " + ex.getMessage(), this.getTitle(), JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }

    private void jMenuItemCreateVoiceRecognitionFileActionPerformed(ActionEvent evt) {
        JOptionPane.showMessageDialog(this, "Not implemented.\nWe have work in progress that can be completed if it will be of use, contact ExampleCorp for details.", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
    }

    private void jMenuItemMultiplierActionPerformed(ActionEvent evt) {
        JOptionPane.showMessageDialog(this, "Not implemented.", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
    }

    private void jMenuItemHelpHomeActionPerformed(ActionEvent evt) {
        parent.openHelp("samples.html");
    }

    /**
     * Needs a selection of analyses and a confirmed print dialog; builds one logging sheet per
     * analysis, applies the stored sheet options, and prints only if the preview dialog confirms.
     */
    private void jMenuItemPrintAnalysesActionPerformed(ActionEvent evt) {
        JPanelWell panel = (JPanelWell) jTabbedPaneWell.getSelectedComponent();
        List<Smpdtl> smpdtls = panel.getSelectedSmpdtls();
        if (smpdtls == null || smpdtls.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Select one or more analyses", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        PrinterJob job = PrinterJob.getPrinterJob();
        boolean ok = job.printDialog();
        if (!ok)
            return;
        PageFormat pf = job.defaultPage();

        try {
            List<LoggingSheet> logSheets = new LinkedList<>();
            for (Smpdtl smpdtl : smpdtls) {
                LoggingSheet logSheet = new LoggingSheet(panel.getWell(), smpdtl, this.sbdb.getUser(), panel.units);
                logSheets.add(logSheet);
                if (panel.getInterp() == null)
                    continue;
                // The first biostrat comment matching the analysis's discipline, sample (as top)
                // and analyst string is copied onto its sheet.
                for (Biocom comment : panel.getInterp().getComments()) {
                    if (comment.getDiscID() == smpdtl.getDiscID() && comment.getTopID() == smpdtl.getSample().getSampID() &&
                            comment.getAnalystString().equals(smpdtl.getAnalyst())) {
                        logSheet.setBSComment(comment.getText());
                        break;
                    }
                }
            }
            // Sheet options from LOGSHTPREF are applied before preview so the preview shows them.
            decodeLogSheetPrefs(logSheets);
            PrintJPanel printPanel = new PrintJPanel(logSheets, pf);
            DialogPrintPreview dialog = new DialogPrintPreview(this, true, logSheets, printPanel, job, pf, this.sbdb);
            dialog.setVisible(true);
            if (!dialog.isPrint)
                return;
            // Printing uses the page format returned by the preview dialog, which may differ from
            // the default page.
            job.setPrintable(printPanel, dialog.pf);

            try {
                job.print();
            } catch (Exception exp) {
                JOptionPane.showMessageDialog(this, "Problem printing");
                exp.printStackTrace();
            }
        } catch (SQLException | SBException sql) {
            sql.printStackTrace();
        }
    }

    private void jMenuItemViewFilteredOccsActionPerformed(ActionEvent evt) {
        if (getWellPanel().getWell() == null) {
            JOptionPane.showMessageDialog(this, "No well panel selected.", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        DialogTaxonWellOccFiltered dialog = new DialogTaxonWellOccFiltered(this, true, getWellPanel().getWell(), getWellPanel().units);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * A false return from detachChartTab means the charts tab is already detached; on success the
     * new frame is recorded so exit can close it.
     */
    private void jMenuItemDetachChartActionPerformed(ActionEvent evt) {
        JPanelWell panel = (JPanelWell) jTabbedPaneWell.getSelectedComponent();
        if (panel == null || !(panel instanceof JPanelWell))
            JOptionPane.showMessageDialog(this, "No well panel selected.", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
        else {
            if (!panel.detachChartTab())
                JOptionPane.showMessageDialog(this, "Chart tab already detached for this well", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            else
                chartsFrames.add(panel.chartsFrameDetached);
        }
    }

    private void jMenuItemHelpOverlaysActionPerformed(ActionEvent evt) {
        parent.openHelp("howtouseoverlays.html");
    }

    /**
     * Sets the static Taxon flag, which affects every picklist, stores TAXONAUTH as 1 or 0 with a
     * commit, and repaints all picklists.
     */
    private void jCheckBoxMenuItemPickAuthorActionPerformed(ActionEvent evt) {
        Taxon.includeAuthorInString = jCheckBoxMenuItemPickAuthor.isSelected();
        try {
            Lastval.putInt(this.sbdb, "TAXONAUTH", Taxon.includeAuthorInString ? 1 : 0);
            this.sbdb.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (JPanelPicklist list : picklists)
            list.repaintList();
    }

    /**
     * Same pattern for categories, stored under TAXONCAT.
     */
    private void jCheckBoxMenuItemPickCatActionPerformed(ActionEvent evt) {
        Taxon.includeCategoryInString = jCheckBoxMenuItemPickCat.isSelected();
        try {
            Lastval.putInt(this.sbdb, "TAXONCAT", Taxon.includeCategoryInString ? 1 : 0);
            this.sbdb.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (JPanelPicklist list : picklists)
            list.repaintList();
    }

    /**
     * Both mode items call setLogging, which updates every tabbed panel's occurrences table.
     */
    private void jRadioButtonMenuItemLoggingActionPerformed(ActionEvent evt) {
        setLogging(true);
    }

    private void jRadioButtonMenuItemBrowsingActionPerformed(ActionEvent evt) {
        setLogging(false);
    }

    /**
     * Layout 1 shows multiple columns and layout 0 a single column, for one picklist only.
     */
    private void jRadioButtonMenuItemPickHorizActionPerformed(ActionEvent evt) {
        JPanelPicklist picklist = this.getSelectedPicklist(null);
        if (picklist != null)
            picklist.setListLayout(1);
    }

    private void jRadioButtonMenuItemPickVertActionPerformed(ActionEvent evt) {
        JPanelPicklist picklist = this.getSelectedPicklist(null);
        if (picklist != null)
            picklist.setListLayout(0);
    }

    private void jRadioButtonMenuItemWellNamesActionPerformed(ActionEvent evt) {
        setWellTabTitles(true);
    }

    private void jRadioButtonMenuItemWellCodesActionPerformed(ActionEvent evt) {
        setWellTabTitles(false);
    }

    /**
     * The false flag prints the gallery, while the export menu passes true.
     */
    private void jMenuItemPrintImgGalActionPerformed(ActionEvent evt) {
        JPanelWell panel = (JPanelWell) jTabbedPaneWell.getSelectedComponent();
        try {
            panel.exportImageGallery(this, false);
        } catch (Exception e) {
            SbugsExceptionHandler.showStackError(e);
        }
    }

    /**
     * true gives vector or PDF output and false a bitmap, both from the selected well panel's
     * chart.
     */
    private void jMenuItemExportVectorActionPerformed(ActionEvent evt) {
        JPanelWell panel = (JPanelWell) jTabbedPaneWell.getSelectedComponent();
        panel.saveChart(true);
    }

    private void jMenuItemExportRastorActionPerformed(ActionEvent evt) {
        JPanelWell panel = (JPanelWell) jTabbedPaneWell.getSelectedComponent();
        panel.saveChart(false);
    }

    private void jMenuItemExportChartHelpActionPerformed(ActionEvent evt) {
        parent.openHelp("charts_export.html");
    }

    /**
     * The demo-licence flag is passed to the chart printer.
     */
    private void jMenuItemPrintSchemeActionPerformed(ActionEvent evt) {
        Chart chart = schemeChartJPanel.chart;
        if (chart == null) {
            JOptionPane.showMessageDialog(this, "Scheme chart not created", this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        ChartExporter.printChart(chart, this, sbdb, SbugsLicense.isDemoLicense());
    }

    /**
     * Same pattern for taxon codes, stored under TAXONALPHA.
     */
    private void jCheckBoxMenuItemPickCodeActionPerformed(ActionEvent evt) {
        Taxon.includeAlphaInString = jCheckBoxMenuItemPickCode.isSelected();
        try {
            Lastval.putInt(this.sbdb, "TAXONALPHA", Taxon.includeAlphaInString ? 1 : 0);
            this.sbdb.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (JPanelPicklist list : picklists)
            list.repaintList();
    }

    /**
     * Creates the dialog on first use; later, a hidden dialog reloads its dictionary before being
     * shown, and a visible one is left alone.
     */
    private void jMenuItemNumericCodeActionPerformed(ActionEvent evt) {
        if (dialogTaxonCodeInput == null) {
            dialogTaxonCodeInput = new DialogTaxonCodeInput(this, false, sbdb);
            dialogTaxonCodeInput.setLocationRelativeTo(jTabbedPaneSchemes);
            dialogTaxonCodeInput.setVisible(true);
        } else if (!dialogTaxonCodeInput.isVisible()) {
            dialogTaxonCodeInput.refreshDict();
            dialogTaxonCodeInput.setVisible(true);
        }
    }

    /**
     * Refuses once PICKLIST_LIMIT picklists are open, then prompts until the title is non-empty
     * and unused, or the user cancels.
     */
    private void jMenuItemPicklistNewActionPerformed(ActionEvent evt) {
        if (picklists.size() == PICKLIST_LIMIT) {
            JOptionPane.showMessageDialog(this, "You cannot open any more picklists.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        String s = null;
        while (true) {
            s = JOptionPane.showInputDialog(this, "Enter picklist title: ", "New picklist", JOptionPane.QUESTION_MESSAGE);
            if (s == null)
                return;
            if (!s.isEmpty()) {
                if (s.length() > 25)
                    s = s.substring(0, 24);
                boolean found = false;
                // The comparison covers every tab title, including the schemes tab.
                for (int i = 0; i < jTabbedPaneSchemes.getComponentCount(); i++)
                    if (s.equals(jTabbedPaneSchemes.getTitleAt(i))) {
                        JOptionPane.showMessageDialog(this, "That title is in use.", "New picklist", JOptionPane.WARNING_MESSAGE);
                        found = true;
                    }
                if (!found)
                    break;
            }
        }
        this.addPicklist(s, 0);
    }

    /**
     * Needs a selected picklist and refuses to remove the last one; listeners are removed before
     * the picklist leaves both the tab pane and the list.
     */
    private void jMenuItemPicklistRemoveActionPerformed(ActionEvent evt) {
        JPanelPicklist picklist = getSelectedPicklist();
        if (picklist == null) {
            JOptionPane.showMessageDialog(this, "Select a picklist", "Remove picklist", JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (picklists.size() == 1) {
            JOptionPane.showMessageDialog(this, "You cannot remove the last picklist", "Remove picklist", JOptionPane.WARNING_MESSAGE);
            return;
        }
        picklist.removeAllTaxonSelectionListeners();
        jTabbedPaneSchemes.remove(picklist);
        picklists.remove(picklist);
    }

    /**
     * Prompts until a non-empty title not used by any tab is entered, or the user cancels, then
     * retitles the selected picklist's tab.
     */
    private void jMenuItemPicklistEditActionPerformed(ActionEvent evt){//GEN-FIRST:event_jMenuItemPicklistEditActionPerformed
        JPanelPicklist picklist = this.getSelectedPicklist();
        if( picklist == null )
        {
            JOptionPane.showMessageDialog(this, "Select a picklist", "Edit picklist", JOptionPane.WARNING_MESSAGE);
            return;
        }

        String picklistName = null;
        
        do
        {
            String input = JOptionPane.showInputDialog(this, "Enter new picklist title: ", "Edit title", JOptionPane.QUESTION_MESSAGE);
            if( input == null)
                return;
            else if( ! input.isEmpty() )
            {
                if (input.length() > 25) 
                    input = input.substring(0, 24);

                boolean found = false;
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
        
        // Finds the picklist's tab index by identity.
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

    /**
     * Restores default widths, column setup and order for every table pair of the selected panel's
     * selected table.
     */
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

    /**
     * Stores OCCSOUND as 1 or 0; playOccSounds reads the check box directly.
     */
    private void jCheckBoxMenuItemOccSoundActionPerformed(ActionEvent evt) {
        try 
        {
            Lastval.putInt(sbdb, "OCCSOUND", this.jCheckBoxMenuItemOccSound.isSelected() ? 1 : 0);
            sbdb.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    /**
     * Needs write permission; after a project is chosen or created, the open wells are added to
     * it, first offering to drop project wells that are not open.
     */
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

                // A project that already lists exactly the open wells is left unchanged with a
                // message.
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
                    
                    // For project wells not open, Yes removes them from the project and commits,
                    // No keeps them, and Cancel or closing aborts.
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

                // The open wells are added and committed whether or not other wells were removed.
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

    /**
     * MULTICLICK is stored as 1 for continuous click; isMultiClick reads the radio item itself.
     */
    private void jRadioButtonMenuItemContinuousClickActionPerformed(ActionEvent evt) {
        try 
        {
            Lastval.putInt(this.sbdb, "MULTICLICK", 1);
            this.sbdb.commit();
        } catch (SQLException ex) {
            FrameRensaza.showStackError("SQL Error", ex, sbdb);
        }
    }

    /**
     * MULTICLICK is stored as 0 for double-click counting.
     */
    private void jRadioButtonMenuItemDoubleClickActionPerformed(ActionEvent evt) {
        try 
        {
            Lastval.putInt(this.sbdb, "MULTICLICK", 0);
            this.sbdb.commit();
        } catch (SQLException ex) {
            FrameRensaza.showStackError("SQL Error", ex, sbdb);
        }    
    }

    /**
     * Stores TOTEXRWCV as 1 or 0, commits, and makes every tabbed panel recompute its totals.
     */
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

    /**
     * Read by well panels when totals are computed.
     */
    boolean getTotExRwCv()
    {
        return this.jCheckBoxMenuItemExcludeRwCvTotals.isSelected();
    }

    /**
     * Opens in the charts module the template of the last block that has one; nothing happens when
     * no block has a template.
     */
    private void jButtonEditSchemeChartActionPerformed(ActionEvent evt) {
        BlockTemplate templ = null;
        
        Chart chart = ((JScrollPaneChart)this.jScrollPaneSchemeChart).getChart();
        if( chart == null ) return;
        for( ChartBlock block : chart.getBlocks() )
        {
            if( block.getTemplate() != null )
                templ = block.getTemplate();
        }
        
        if( templ == null) return;
        
        this.parent.openCharts(templ);
    }

    /**
     * Opens the highlighting dialog with the stored settings, or with off, 10 samples and 20 taxa
     * when none are stored.
     */
    private void jMenuItemPicklistHighlightingActionPerformed(ActionEvent evt) {

        DialogPicklistHighlight dialog = new DialogPicklistHighlight(this, true);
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
                // A null percent choice turns highlighting off: the setting is cleared, PKLHLGHT
                // emptied and the selected panel's highlighting removed.
                if( dialog.isPercent == null)
                {
                    picklistHighlighting = null;
                    Lastval.putString(sbdb, "PKLHLGHT", "");
                    wellPanel.clearPicklistHighlighting();
                }
                else
                {
                    // Otherwise the settings are stored and applied to the selected well panel
                    // only.
                    picklistHighlighting =  new PicklistHighlighting();
                    picklistHighlighting.isPercent = dialog.isPercent;
                    picklistHighlighting.nSamples = dialog.nSamples;
                    picklistHighlighting.nTaxa = dialog.nTaxa;
                    Lastval.putString(sbdb, "PKLHLGHT", picklistHighlighting.encode() );
                    
                    // applies to this well panel 
                    wellPanel.setPicklistHighlighting(null);
                }

                // One commit covers either branch, and an SQL error rolls back.
                sbdb.commit();
            }
            catch(SQLException sqle)
            {
                FrameRensaza.showStackError(sqle.getMessage(), sqle, sbdb);
                sbdb.doRollback();
            }
        }
            
    }

    private void jMenuItemChartExportSBGActionPerformed(ActionEvent evt) {
        this.getWellPanel().exportChartSBG();
    }

    /**
     * Adds the chosen well chart templates as tabs on every tabbed well panel.
     */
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

        // With several wells, shared chart, header and key properties and a background scheme ID
        // are chosen once; with one well, nulls and 0 are passed instead.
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

            if( ! dialog2.isOK() ) return;

            chartProp = cp.getProperties();
            hdrProp = cp.getHeader();
            keyProp = cp.getKey();
            schID = cp.bgSchID;
        }

        // add this chart template to all wells
        boolean someWereIllegal = false;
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

    /**
     * Sample and analyses items forward to the selected well panel.
     */
    private void jMenuItemSampleMergeActionPerformed(ActionEvent evt) {
        JPanelWell panel = (JPanelWell) this.jTabbedPaneWell.getSelectedComponent();
        panel.mergeSamples();
    }

    private void jMenuItemSampleGenerateActionPerformed(ActionEvent evt) {
        this.getWellPanel().sampleGenerate();
    }

    private void jMenuItemTaxonReassignActionPerformed(ActionEvent evt) {
       JPanelWell panel = (JPanelWell)this.jTabbedPaneWell.getSelectedComponent();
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

    /**
     * Applies the setting to every tab first, then saves it in user preferences.
     */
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

    /**
     * Stores BIOCOMABR as 1 for abbreviated genus or 0 for full names, rolling back on error.
     */
    private void updateBiocomAbrPref()
    {
        try
        {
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
        if( pane.getSelectedComponent() == null || ! (pane.getSelectedComponent() instanceof JPanelPicklist))
            return;

        JPanelPicklist picklist = (JPanelPicklist)pane.getSelectedComponent();
        picklist.notifyTaxonSelectionListeners();
    }                                                  

     private void jMenuItemViewSelectInAllWellsActionPerformed(ActionEvent evt) {
       selectCurrentViewForAllWells();
    }                                                  

    /**
     * Confirms before merging, as the merge compares every pair of samples; No or closing the
     * prompt stops.
     */
    private void jMenuItemSampleMergeAllActionPerformed(ActionEvent evt) {
        JPanelWell panel = (JPanelWell) this.jTabbedPaneWell.getSelectedComponent();

        String msg = "This will compare all pairs of samples in section: " +
                panel.well.toString() +
                "\nand merge all single depth entries " +
                "where possible with a sample with a top and base depth.\n" +
                "Warning: this can take a long time to run on a large list.\n" +
                "Continue?";
        int opt = JOptionPane.showConfirmDialog(this, msg, this.getTitle(), JOptionPane.YES_NO_OPTION);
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

    /**
     * Updates deriveCvRw, stores DERIVECVRW as 1 or 0, commits, and makes every tabbed panel
     * recompute its totals.
     */
    private void jCheckBoxMenuItemAutoFlagCvRwActionPerformed(ActionEvent evt) {
        try
        {
            deriveCvRw = this.jCheckBoxMenuItemAutoFlagCvRw.isSelected();
            Lastval.putInt(sbdb, "DERIVECVRW", deriveCvRw ? 1 : 0 );
            sbdb.commit();
            for(JPanelWell wellPanel : getWellPanels() )
            {
                wellPanel.updateTotExRwCv();
            }
        }
        catch( SQLException ex ) {
            FrameRensaza.showStackError("SQL Error", ex, sbdb);
        }     
    }

    /**
     * Reads the selected tab's view and applies it to every other tab; detached panels are not
     * touched.
     */
    private void selectCurrentViewForAllWells()
    {
        JPanelWell wellPanel = this.jTabbedPaneWell.
                getComponentAt(this.jTabbedPaneWell.getSelectedIndex());

        TabView currentView = wellPanel.getCurrentView();

        // update all other JPanelWell tabs
        for(int i=0;i<this.jTabbedPaneWell.getComponentCount(); ++i)
        {
            JPanelWell p = this.jTabbedPaneWell.getComponentAt(i);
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

    /**
     * Creates a picklist, registers every tabbed and detached panel's analyses model as its
     * listener, optionally fills it from a taxon group, and appends and selects its tab.
     */
    private void addPicklist(String tabTitle, int groupID)
    {
        if( tabTitle == null) tabTitle = "Picklist";
        JPanelPicklist picklist = new JPanelPicklist(this, sbdb);
        picklist.setControls(isCMF(), isNumeric() );

        for(JPanelWell wellPanel : this.getWellPanels() )
        {
            picklist.addTaxonChangedListener(wellPanel.tableModelAnalyses);
        }

        for(FrameWellDetached frame : this.wellFrames )
        {
            picklist.addTaxonChangedListener(frame.getPanel().tableModelAnalyses);
        }

        // A groupID of 0 gives an empty picklist; a failed group lookup is reported but the
        // picklist is still added.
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
        jTabbedPaneSchemes.setSelectedComponent(picklist);
        this.picklists.add(picklist);
    }

    /**
     * Does nothing if the flag already matches; otherwise retitles every tab and stores TABTITLES
     * as 0 for names or 1 for codes, ignoring SQL errors.
     */
    private void setWellTabTitles(boolean toName)
    {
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
            Lastval.putInt(this.sbdb, "TABTITLES", toName ? 0 : 1);
            this.sbdb.commit();
        }
        catch(SQLException e) {}
    }

    /**
     * Switches every tabbed panel's occurrences model to logging or editing mode, refreshes its
     * table, and stores LOGMODE as 1 or 0.
     */
    void setLogging(boolean logging)
    {
        for(JPanelWell wellPanel : getWellPanels() )
        {
            wellPanel.tableModelOcc.setLogging(logging, wellPanel.getOccTable());
            wellPanel.tableModelOcc.fireTableDataChanged();
        }
        try
        {
            Lastval.putInt(sbdb, "LOGMODE", (logging ? 1 : 0) );
        }
        catch(SQLException ex)
        {
            System.out.println("Error from FrameSamples.setLogging: ");
            ex.printStackTrace();
        }
    }
    
    /**
     * Reads LOGSHTPREF as pipe-separated integers in fixed order: codes, small font, comments,
     * images, well code, italics, sort, biostrat comments, semi-quantitative, specimen type;
     * fields beyond the string keep their defaults.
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

        // A non-numeric field stops parsing at that field, keeping values parsed before it;
        // "1|0|1" sets codes on, small font off and comments on, leaving sort at 3.
        try {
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
     * Writes SMPSESSION as "picklists|wells|gui|selected well", for example "Picklist 0,Forams
     * 12,|101,205,|1200 800,0.8|205", then stores each tabbed well's view under SMPSS plus its
     * well ID.
     */
    private void encodeSession() {
        //Save picklist session, format: 
        // pickList title<space>group ID,(repeated) 
        String pLists = "";
        for (int i=0; i < jTabbedPaneSchemes.getComponentCount(); i++ ) {
            Component c = jTabbedPaneSchemes.getComponent(i);
            if ( c instanceof JPanelPicklist ) {
                JPanelPicklist picklist = (JPanelPicklist) c;
                // Each picklist entry is its title, a space and its group ID, with 0 stored for an
                // unsaved picklist so it is not restored as that group.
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
            // Stops adding wells once the ID list exceeds 200 characters, so later wells are left
            // out.
            if ( wells.length() > 200 ) break;
        }
        String gui = "";
        
        // "1" marks a maximised window; otherwise width and height are stored separated by a
        // space.
        if ( getExtendedState() == MAXIMIZED_BOTH ) gui += "1";
        else {
            Dimension size = getSize();
            gui += size.width + " " + size.height;
        }

        // Divider position as a fraction of the pane width, rounded to three places: (785 + 15) /
        // 1000 gives 0.8.
        gui += "," + SB.round(((double)jSplitPane1.getDividerLocation() + jSplitPane1.getDividerSize() ) / jSplitPane1.getWidth(), 3);
        
        String wellTab = "";
        
        JPanelWell selectedWellPanel = getWellPanel();
        if ( selectedWellPanel != null )
            wellTab += selectedWellPanel.getWell().getWellID();

        String params = pLists + "|" + wells + "|" + gui + "|" + wellTab;
        
        try {
            Lastval.putString( sbdb, "SMPSESSION", params );
        
            // Older SMPSS entries are deleted first, so only views of the wells open now remain.
            Lastval.deleteLike( sbdb, "SMPSS" );
        
            for ( String tabView : wellTabViews ) {
                String[] s = tabView.split("\\|"); 
                Lastval.putString( sbdb, "SMPSS"+s[0], s[1] ); 
            }
            
            sbdb.commit();
        } catch ( SQLException sql ) { SbugsExceptionHandler.showStackError( sql ); }
        
    }

    /**
     * Returns false when nothing is stored or restoring fails; picklists are added first, then
     * wells, window size, divider, selected tab and per-well views.
     */
    private boolean restoreSession() {
        
        try {
            String params = Lastval.getString( sbdb, "SMPSESSION" );
            if ( params.isEmpty() ) return false;

            String[] tok = params.split("\\|");
				
    //Picklist(s)...
            if ( tok.length > 0 ) {
                String pLists = tok[0];

                StringTokenizer pListsTok = new StringTokenizer( pLists, "," );
                while ( pListsTok.hasMoreTokens() ) {
                    // The last space-separated word is the group ID and the words before it the
                    // title, so "Forams 12" gives "Forams" with group 12, and a one-word entry
                    // gives "Picklist" with group 0.
                    String[] s = pListsTok.nextToken().split(" ");
                    String title = "";
                    int groupID = 0;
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
                            // A well that cannot be loaded with an IllegalStateException is
                            // skipped with a printed warning.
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
                    // "1" maximises the window; otherwise the width and height are read from two
                    // space-separated tokens.
                    if ( size.equals("1") ) setExtendedState( JFrame.MAXIMIZED_BOTH );
                    else {
                        StringTokenizer sizeTok = new StringTokenizer( size );
                        int width = Integer.parseInt( sizeTok.nextToken() );
                        int height = Integer.parseInt( sizeTok.nextToken() );
                        setSize( width, height );
                    }
                }
                if ( GUITok.hasMoreTokens() ) {
                    // The divider fraction is applied in a later event-queue task so the split
                    // pane has a width by then.
                    final double dividerLocation = Double.parseDouble( GUITok.nextToken() );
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
                // Selects the stored well's tab, then restores each panel's view.
                int selectedWellID = Integer.parseInt(wellIDString);

                for ( JPanelWell wellPanel : getWellPanels() ) {

                    if ( wellPanel.getWell().getWellID() == selectedWellID )
                        setSelectedWellTab( wellPanel );
                    
                    // Encoded tab view of the well panel, stored under SMPSS<well ID> or SMPSS-<well ID>
                    String key = "SMPSS" + wellPanel.getWell().getWellID();

                    String tabViewString = Lastval.getString( sbdb, key );
                    if ( tabViewString.isEmpty() ) {
                        key = "SMPSS-" + wellPanel.getWell().getWellID();    
                        tabViewString = Lastval.getString( sbdb, key );
                    }
                    
                    if ( !tabViewString.isEmpty() ) {
                        // A view string that cannot be decoded yields null and leaves the panel's
                        // view unchanged.
                        TabView view = TabView.createDecodedTabView(tabViewString);
                        if (view != null )
                            wellPanel.applyView( view );
                    }
                }
            }

            // Panels built by addNewWellPanel here have not been given the cutting-corrections
            // setting, so it is applied to all tabs now.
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
        return jCheckBoxMenuItemOccSound.isSelected();
    }
    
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
            soundClip.setFramePosition(1);
            soundClip.loop(0);
        } catch ( Exception ex ) { ex.printStackTrace(); }
    }
    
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
        ChartBlock block = schemeChartJPanel.chart.getBlockSingle();
        if ( block != null && block instanceof SchemeBlock ) {
            SchemeBlock sBlock = (SchemeBlock) block;
            sBlock.setWellInterp( well, interpID );
            sBlock.notifyListeners();
        }
    }
    
    /**
     * Passes a null interpretation ID when the selected panel has no interpretation; with no tab
     * selected it does nothing.
     */
    private void setSchemeChartVersion() {
        if ( getWellPanel() != null ) {
            Integer interpID = getWellPanel().getInterp() != null ? getWellPanel().getInterp().getHeader().getInterpID() : null;
            setSchemeChartVersion( getWellPanel().well, interpID );
        }
    }
    
    /** 
     * Set the version across all tabs, except the parameter-specified tab.
     */
    void setTabVersion( JPanelWell sender, InterpHdr header ) throws SQLException, SBException {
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
     * Creates the non-modal palette on first use and reuses it, repositioning it next to the
     * requesting panel each time; if creation fails it stays null and the next call tries again.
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
        return ( lithPalette != null && lithPalette.isVisible() ) 
            ? lithPalette
            : null;
    }

    
    /** 
     * Remove the tab of the specified chart template from all well panels
     * with the given well ID, main and detached.
     */
    void removeChartTemplateTab( ChartTemplateBase templ, int wellID ) {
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
        JPanelWell wellPanel = new JPanelWell( this, sbdb, well );
        addNewPanelAsListenerToPicklists( wellPanel );
        jTabbedPaneWell.insertTab( wellPanel, jRadioButtonMenuItemLogging.isSelected() );
        return wellPanel;
    }
    
    //Register the well panel's analyses table model as taxon listener on all picklists.
    private void addNewPanelAsListenerToPicklists( JPanelWell panel ) {
        for ( JPanelPicklist picklist : getPicklists() ) {
            picklist.addTaxonChangedListener( panel.tableModelAnalyses );
        }
    }
}
