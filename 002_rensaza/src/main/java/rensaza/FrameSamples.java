package rensaza;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import javax.sound.sampled.Clip;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;

import ixtenix.core.BlockTemplate;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartFactory;
import ixtenix.core.ChartProperties;
import ixtenix.core.ChartTemplate;
import rensaza.util.UserPrefsHelper;

import model2_1.AbnScheme;
import model2_1.CompositeStandard;
import model2_1.CompositeStandardEvent;
import model2_1.IGDScheme;
import model2_1.IGDUnitBase;
import model2_1.Lastval;
import model2_1.SBdb;
import model2_1.Smpdtl;
import model2_1.Surface;
import model2_1.Taxon;
import model2_1.Well;
import model2_1.WellInterp;

import util.SB;
import util.SBException;
import util.exception.StackError;

public class FrameSamples extends SBFrame {

    private JCheckBoxMenuItem jCheckBoxMenuItemAutoFlagCvRw;
    private JCheckBoxMenuItem jCheckBoxMenuItemExcludeRwCvTotals;
    private JCheckBoxMenuItem jCheckBoxMenuItemGrainSize;
    private JCheckBoxMenuItem jCheckBoxMenuItemOccSound;
    private JCheckBoxMenuItem jCheckBoxMenuItemPickAuthor;
    private JCheckBoxMenuItem jCheckBoxMenuItemPickCat;
    private JCheckBoxMenuItem jCheckBoxMenuItemPickCode;
    private JCheckBoxMenuItem jCheckBoxMenuItemTotaliser;
    private JMenu jMenuHelp;
    private JMenuItem jMenuItemExit;
    private JRadioButtonMenuItem jRadioButtonMenuItemBiocomAbrGenus;
    private JRadioButtonMenuItem jRadioButtonMenuItemBiocomFullName;
    private JRadioButtonMenuItem jRadioButtonMenuItemContinuousClick;
    private JRadioButtonMenuItem jRadioButtonMenuItemDisplayCuttingCorrections;
    private JRadioButtonMenuItem jRadioButtonMenuItemLogging;
    private JRadioButtonMenuItem jRadioButtonMenuItemPickHoriz;
    private JRadioButtonMenuItem jRadioButtonMenuItemPickVert;
    private JRadioButtonMenuItem jRadioButtonMenuItemQuant;
    private JRadioButtonMenuItem jRadioButtonMenuItemSemiQuant;
    private JRadioButtonMenuItem jRadioButtonMenuItemWellCodes;
    private JRadioButtonMenuItem jRadioButtonMenuItemWellNames;
    private JScrollPane jScrollPaneSchemeChart;
    private JTabbedPane jTabbedPaneSchemes;

    final SBdb sbdb;
    final FrameRensaza parent;

    private final ChartJPanel schemeChartJPanel = new ChartJPanel(new Chart());
    private float schemeZoom = 1;

    private final List<JPanelPicklist> picklists = new LinkedList<>();
    static final int PICKLIST_LIMIT = 10;
    List<FrameWellDetached> wellFrames = new LinkedList<>();
    HashSet<FrameWellChartsDetached> chartsFrames = new HashSet<>();
    DialogTaxonCodeInput dialogTaxonCodeInput = null;
    private JTabbedPaneWell jTabbedPaneWell;

    private static final String SCH_BLK_LOC_FIELD = "SAMP";

    private static final String[] FRAME_ICONS = {
        "48Samples.png", "32Samples.png", "24Samples.png", "16Samples.png"
    };
    private UserPrefsHelper prefs;
    private boolean restrictPicklistToSelectedSamples;

    boolean deriveCvRw = false;

    class PicklistHighlighting {

        boolean isPercent;
        int nSamples;
        int nTaxa;

        /**
         * Expects "isPercent|nSamples|nTaxa", for example "true|5|3". With fewer than three fields
         * the previous values are kept; a non-numeric count throws NumberFormatException.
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
         * Produces the same pipe-separated form that decode reads, for example "false|10|2".
         */
        String encode() {
            return Boolean.toString(isPercent) + "|" + nSamples + "|" + nTaxa;
        }
    }

    PicklistHighlighting picklistHighlighting = null;

    /**
     * Creates new form FrameSamples
     *
     * @throws java.sql.SQLException
     */
    public FrameSamples(FrameRensaza parent, SBdb sbdb, Well well, boolean restore) throws SQLException, SBException {
        this.parent = parent;
        this.sbdb = sbdb;
        prefs = new UserPrefsHelper(sbdb);
        initComponents();
        init(well, restore);
    }

    @Override
    public FrameRensaza getParent() {
        return parent;
    }

    /**
     *
     * @return the selected picklist tab, or null if the selected tab is not a picklist
     */
    JPanelPicklist getSelectedPicklist() {
        Component c = jTabbedPaneSchemes.getSelectedComponent();
        if (c instanceof JPanelPicklist) {
            return (JPanelPicklist) c;
        }
        return null;
    }

    /**
     * Picks the picklist to act on in this order: the one passed in, then the selected tab, then
     * the only picklist if there is exactly one. Otherwise it returns null, so with several
     * picklists and a non-picklist tab selected the caller gets nothing.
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

    List<JPanelPicklist> getPicklists() {
        return picklists;
    }

    //re-attaches the panel of a detached well frame as a tab of this window
    void attachTab(FrameWellDetached detached) {
        JPanelWell panel = detached.getPanel();
        // The frame is removed from wellFrames before the tab is inserted, so addWellTab will not
        // find the well in both places.
        wellFrames.remove(detached);
        jTabbedPaneWell.insertTab(panel, jRadioButtonMenuItemLogging.isSelected());
    }

    void setSelectedWellTab(JPanelWell wtp) {
        jTabbedPaneWell.setSelectedComponent(wtp);
    }

    JPanelWell addWellTab(Well well) throws SQLException, SBException {
        JPanelWell wellPanel = null;
        boolean panelFound = false;
        //Check tabbed panels for this well
        for (Component c : jTabbedPaneWell.getComponents()) {
            // Every component of jTabbedPaneWell is cast to JPanelWell, so only well panels may be
            // added to it.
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
        // A new panel is created only when the well is in neither a tab nor a detached frame,
        // which keeps one panel per well id.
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
        // Tabs are searched first; detached frames are checked only when no tab matches, because a
        // well is shown in one place only.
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
        // Charts frames are checked whatever happened above, since a charts frame can be detached
        // while its well is still in a tab.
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
        // Returns null when no well tab is selected. The analysis shown in the occurrence table
        // takes priority over the panel's selected analysis.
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

    private int picklistTotaliser = 0;

    boolean isNumeric() {
        return jRadioButtonMenuItemQuant.isSelected();
    }

    boolean getLogging() {
        return jRadioButtonMenuItemLogging.isSelected();
    }

    boolean isCMF() { //grain size
        return jCheckBoxMenuItemGrainSize.isSelected();
    }

    boolean isMultiClick() {
        return jRadioButtonMenuItemContinuousClick.isSelected();
    }

    int getPicklistTotaliser() {
        return picklistTotaliser;
    }

    private Clip soundClip;

    //May return null - have to ensure this is checked appropriately
    TableModelOccurence getTableModelOcc() {
        if (getWellPanel() != null) {
            return getWellPanel().tableModelOcc;
        }
        return null;
    }

    /**
     * This throws NullPointerException when no well tab is selected.
     */
    boolean occurrencesTabSelected() {
        return getWellPanel().occurrencesTabSelected();
    }

    List<Smpdtl> getSelectedSmpdtls() {
        // Returns null, not an empty list, when the analyses tab is not the active one.
        if (!getWellPanel().analysesTabSelected()) {
            return null;
        }
        return getWellPanel().getSelectedSmpdtls();
    }

    private void init(Well well, boolean restore) throws SQLException, SBException {
        super.init("Samples & Interpretations - StrataBugs", FRAME_ICONS);
        SB.centreWindow(this);
        // The wait cursor is reset only at the end; an exception thrown in between leaves it
        // showing.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        jRadioButtonMenuItemDisplayCuttingCorrections.setSelected(prefs.getDisplayCuttingCorrections());
        if (well != null) {
            JPanelWell wellPanel = addNewWellPanel(well);
            wellPanel.setDisplayCuttingCorrections(jRadioButtonMenuItemDisplayCuttingCorrections.isSelected());
        }
        initSchemeChart();
        // Lastval integers act as flags: any positive value means on, so zero or a missing setting
        // leaves the default choice.
        boolean nText = Lastval.getInt(sbdb, "SEMIQUANT") > 0;
        jRadioButtonMenuItemQuant.setSelected(!nText);
        jRadioButtonMenuItemSemiQuant.setSelected(nText);
        boolean occSound = (Lastval.getInt(sbdb, "OCCSOUND") > 0);
        jCheckBoxMenuItemOccSound.setSelected(occSound);
        int pickTotal = Lastval.getInt(sbdb, "PICKTOTAL");
        if (pickTotal > 0) {
            this.picklistTotaliser = pickTotal;
            jCheckBoxMenuItemTotaliser.setText("Count limit set to: " + pickTotal);
            jCheckBoxMenuItemTotaliser.setSelected(true);
        }
        jCheckBoxMenuItemPickAuthor.setSelected(Taxon.includeAuthorInString);
        jCheckBoxMenuItemPickCat.setSelected(Taxon.includeCategoryInString);
        jCheckBoxMenuItemPickCode.setSelected(Taxon.includeAlphaInString);
        int orient = Lastval.getInt(sbdb, "PICKCOL");
        // PICKCOL holds a JSplitPane orientation; only HORIZONTAL_SPLIT selects horizontal, any
        // other positive value selects vertical, and zero keeps the form's default.
        if (orient > 0) {
            if (orient == JSplitPane.HORIZONTAL_SPLIT) {
                jRadioButtonMenuItemPickHoriz.setSelected(true);
            } else {
                jRadioButtonMenuItemPickVert.setSelected(true);
            }
        }
        // restoreSession is only attempted when restore is true; if it is skipped or returns
        // false, one empty picklist is added so the frame always has at least one.
        if (!restore || !restoreSession()) {
            addPicklist(null, 0);
        }
        jRadioButtonMenuItemBiocomFullName.setSelected(true);
        int tabtitles = Lastval.getInt(sbdb, "TABTITLES");
        // JPanelWell.tabIsName is static, so this choice applies to well tabs in every frame, not
        // just this one.
        if (tabtitles > 0) {
            JPanelWell.tabIsName = false;
            jRadioButtonMenuItemWellCodes.setSelected(true);
        } else {
            jRadioButtonMenuItemWellNames.setSelected(true);
        }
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
        int logmode = Lastval.getInt(sbdb, "LOGMODE");
        // The handler is called directly because setSelected does not fire the action, and logging
        // mode needs its side effects applied at start-up.
        if (logmode > 0) {
            jRadioButtonMenuItemLogging.setSelected(true);
            jRadioButtonMenuItemLoggingActionPerformed(null);
        }

        String s = Lastval.getString(sbdb, "PKLHLGHT");
        // An empty PKLHLGHT leaves picklistHighlighting null, so callers must treat null as no
        // highlighting.
        if (!s.isEmpty()) {
            picklistHighlighting = new PicklistHighlighting();
            picklistHighlighting.decode(s);
        }
        int biocombrv = Lastval.getInt(sbdb, "BIOCOMABR");
        if (biocombrv > 0) {
            jRadioButtonMenuItemBiocomAbrGenus.setSelected(true);
        }
        // Unlike the other flags, DERIVECVRW must equal exactly 1; a value of 2 leaves deriveCvRw
        // false.
        deriveCvRw = (Lastval.getInt(sbdb, "DERIVECVRW") == 1);
        jCheckBoxMenuItemAutoFlagCvRw.setSelected(deriveCvRw);
        setCursor(Cursor.getDefaultCursor());
    }

    private void initSchemeChart() {
        ChartProperties cp = schemeChartJPanel.chart.getProperties();
        cp.margin = 5;
        cp.setPanelHeaderHeight(50);
        cp.setPanelCaptionHeight(9);
        cp.plotBlockCaptions = false;
        jScrollPaneSchemeChart.getVerticalScrollBar().setUnitIncrement(20);
        jScrollPaneSchemeChart.getViewport().add(schemeChartJPanel, null);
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
        // Only the first row returned is used; a user with several stored rows for this location
        // gets just one scheme block restored, and which one depends on the database's row order.
        String sql = "SELECT block_id,well_id,proj_id,interp_id,b_prop,c_prop FROM " + sbdb.DBTableName("CHTPREF_SCH") + " WHERE user_id=" + sbdb.getUserID() + " AND location=" + SB.DBString(SCH_BLK_LOC_FIELD);
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            if (rs.next()) {
                //only the first row is used
                BlockTemplate templ = parent.getChartManager().getBlockTemplate(rs.getInt("block_id"));
                // A block template id that no longer resolves leaves the scheme chart empty rather
                // than failing, so stale preferences are ignored silently.
                if (templ != null) {
                    int wellID = rs.getInt("well_id");
                    int projID = rs.getInt("proj_id");
                    int interpID = rs.getInt("interp_id");
                    String blockProp = rs.getString("b_prop");
                    String chartProp = rs.getString("c_prop");
                    ChartTemplate.BlockOcc blockOcc = new ChartTemplate.BlockOcc(templ.getID(), wellID, projID, interpID, blockProp, null);
                    schemeChartJPanel.chart.addBlock(ChartFactory.createBlock(sbdb, templ, blockOcc));
                    // The chart properties are replaced after the block is added, so the stored
                    // layout overrides the margins and header sizes set a few lines above.
                    schemeChartJPanel.chart.setProperties(new ChartProperties(chartProp, 0));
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

    private void writeSchemeChartPref() throws SQLException {
        // Blocks without a template are skipped because only a template id can be stored; if no
        // block has one, nothing is deleted and the old preference row is kept.
        for (ChartBlock block : schemeChartJPanel.chart.getBlocks()) {
            if (block.getTemplate() == null) {
                continue;
            }
            //only the first block with a template is stored
            String sqlDel = "DELETE FROM " + sbdb.DBTableName("CHTPREF_SCH") + " WHERE location=" + SB.DBString(SCH_BLK_LOC_FIELD) + " AND user_id=" + sbdb.getUserID();
            String sql = "INSERT INTO " + sbdb.DBTableName("CHTPREF_SCH") + "(block_id,user_id,location,b_prop,c_prop) "
                    + "VALUES (" + block.getTemplate().getID() + "," + sbdb.getUserID() + "," + SB.DBString(SCH_BLK_LOC_FIELD) + "," + SB.DBString(block.getProperties()) + "," + SB.DBString(schemeChartJPanel.chart.getProperties().getProperties()) + ")";
            try (Statement stmt = sbdb.getDatabase().createStatement()) {
                stmt.executeUpdate(sbdb.modQuery(sqlDel));
                stmt.executeUpdate(sbdb.modQuery(sql));
                sbdb.commit();
            }
            // Only the first block with a template is written, matching the single row read back
            // in initSchemeChart.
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

    JPanelWell getWellPanel() { //should use this rather than getSelectedComponent everywhere
        return (JPanelWell) jTabbedPaneWell.getSelectedComponent();
    }

    private void schemeChartPanelMouseClicked(java.awt.event.MouseEvent evt) {
        // Only double-clicks act; a single click is left to the chart's own listeners such as
        // marquee zoom.
        if (evt.getClickCount() > 1) {
            Object o = schemeChartJPanel.getObject(evt);
            if (o == null) {
                JOptionPane.showMessageDialog(this, "No unit or event found.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            } else if (o instanceof IGDUnitBase) {
                IGDUnitBase unit = (IGDUnitBase) o;
                // Every branch that adds a pick needs an interpretation version on the selected
                // well panel, and each one stops with a message if there is none.
                WellInterp wb = getWellPanel().getInterp();
                if (wb == null) {
                    JOptionPane.showMessageDialog(this, "No version selected.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                try {
                    IGDScheme scheme = sbdb.getIGDScheme(unit.getSchID());
                    int schemeID = scheme.getIGDType();
                    // IGD type 10 is a sequence scheme; its units cannot be added as zones, and
                    // picks come from surfaces instead.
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
                WellInterp wb = getWellPanel().getInterp();
                if (wb == null) {
                    JOptionPane.showMessageDialog(this, "No version selected.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                getWellPanel().addEvent(event.getEvent(), event.getType());
            } else if (o instanceof Surface) {
                Surface surface = (Surface) o;
                WellInterp wb = getWellPanel().getInterp();
                if (wb == null) {
                    JOptionPane.showMessageDialog(this, "No version selected.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                getWellPanel().addSQPick(surface);
            } else {
                System.out.println("Some other object!");
            }
        }
    }

    private void schemeChartPanelMouseMoved(java.awt.event.MouseEvent evt) {
        // The tooltip is recomputed on every mouse move so it follows whatever unit or event is
        // under the cursor.
        schemeChartJPanel.setToolTipText(schemeChartJPanel.getTooltip(evt));
    }
}
