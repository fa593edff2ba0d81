/*
 * Builds the charts tab of a well panel and keeps its tabs in step with the well, the chosen
 * version and the chart manager. The constructor fills the version box, adds the well's own chart
 * as tab 0, registers for chart manager events and reopens the template tabs saved in CHTPREF_CHT
 * and CHTPREF_BLK. Tab 0 always holds the well chart: none of the shown ways of closing tabs
 * touches it, and template lookups scan from index 1. Picking a version loads it into the well and
 * pushes it to every tab through setInterp, with settingVersion keeping that call from firing the
 * listener again. Toolbar actions, and the chart manager's delete and rename callbacks, work on
 * the selected tab or on the tabs showing a given template.
 */
package rensaza;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

import ixtenix.core.BlockType;
import ixtenix.core.Chart;
import ixtenix.core.ChartContainer;
import ixtenix.core.ChartFactory;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartProperties;
import ixtenix.core.ChartTemplate;
import ixtenix.core.ChartTemplateBase;
import ixtenix.core.TemplateDescr;
import ixtenix.core.WellBlock;
import ixtenix.panel.PanelTaxon;

import rensaza.chart.DialogChartFont;
import rensaza.chart.component.SbugsUndoManager;
import rensaza.chart.properties.BlockPropertiesTableModel;
import rensaza.chart.properties.PropertiesTable;
import rensaza.userconnect.SbugsLicense;

import model2_1.InterpHdr;
import model2_1.SBdb;
import model2_1.Taxon;
import model2_1.WellInterp;

import util.SB;
import util.SBException;
import util.exception.StackError;

/**
 * Charts tab of a well panel: the well's own chart, made from the data it has (first tab), and a
 * tab for each chart or block template opened for the well, which stay open for the user between
 * sessions (CHTPREF_CHT, CHTPREF_BLK). Charts show a version of the well's interpretation, chosen
 * here or in the interpretations tab, and may be edited in place (undoable per tab).
 */
@SuppressWarnings("serial")
public class JPanelCharts extends JPanel implements ChartActions, ChartContainer, DragGestureListener {

    final FrameSamples parent;
    final JPanelWell parentPanel;
    final SBdb sbdb;
    private final ChartManager chartManager;
    /**
     * Set to the dragged taxon only while dragGestureRecognized starts a drag, and null at every
     * other time.
     */
    private Taxon txDragOrigin;
    private final ChartJPanelAHD ahdPanel;
    private final JTabbedPane jTabbedPaneChart = new JTabbedPane();
    private final JComboBox<InterpHdr> jComboBoxVersion = new JComboBox<>();
    private final JLabel jLabelInfo = new JLabel(" ");
    private final JLabel jLabelChartSize = new JLabel(" ");
    private final JButton jButtonOpen = new JButton("Open template...");
    private final JButton jButtonUndo = new JButton("Undo");
    private final JButton jButtonRedo = new JButton("Redo");
    private final JPopupMenu jPopupMenu = new JPopupMenu();
    private final JMenuItem jMenuItemGoToAnalysis = new JMenuItem("Go to analysis");
    /**
     * The object under the mouse when the popup last opened, so the menu action can read it after
     * the event is gone.
     */
    private Object popupObject;
    /**
     * Created on first use by showBlockPropertiesDialog together with blockModel, so both stay
     * null until the Block button is first used on a template tab.
     */
    private JDialog blockPropertiesDialog;
    private BlockPropertiesTableModel blockModel;
    /**
     * True while setInterp sets the combo box itself, so the item listener does not load the
     * version a second time.
     */
    private boolean settingVersion = false;

    /** Changes the version of the well's charts (and the well panel's) as one is chosen. */
    class JPanelChartsVersionItemListener implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent evt) {
            // Selecting a new item also fires a DESELECTED event for the old one; only the
            // SELECTED event goes on.
            if (settingVersion || evt.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            try {
                // Fetches the interpretation for the header, or adds it to the well, then loads
                // it. The well panel is told before this panel redraws, and it is passed this
                // listener.
                WellInterp interp = parentPanel.well.getAddInterp((InterpHdr) evt.getItem());
                parentPanel.well.loadInterp(interp);
                parentPanel.setVersion(interp, this);
                setInterp(interp);
            } catch (SQLException | SBException e) {
                FrameRensaza.showStackError("Error loading version", e, sbdb);
            }
        }
    }

    public JPanelCharts(FrameSamples parent, JPanelWell parentPanel, SBdb sbdb) throws SQLException {
        super(new BorderLayout());
        this.parent = parent;
        this.parentPanel = parentPanel;
        this.sbdb = sbdb;
        this.chartManager = parent.getParent().getChartManager();
        // Every version in the database is offered, whether or not the well has an interpretation
        // for it.
        for (InterpHdr hdr : sbdb.getInterps()) {
            jComboBoxVersion.addItem(hdr);
        }
        // The current version is selected before the listener is added, so this first selection
        // loads nothing.
        if (getInterp() != null) {
            jComboBoxVersion.setSelectedItem(getInterp().getHeader());
        }
        // Added after the initial selection; adding it earlier would make the constructor load the
        // version again.
        jComboBoxVersion.addItemListener(new JPanelChartsVersionItemListener());
        ahdPanel = new ChartJPanelAHD(this);
        initComponents();
        addTab("Well", ahdPanel);
        // From here on the chart manager's delete and rename callbacks reach this panel, including
        // while loadTabs runs.
        chartManager.addChartListener(this);
        // Each tab it opens becomes the selected one, so loadTabs ends by selecting the well tab
        // again.
        loadTabs();
    }

    private void initComponents() {
        JToolBar jToolBar = new JToolBar();
        jToolBar.setFloatable(false);
        JButton jButtonZoomIn = new JButton("+");
        JButton jButtonZoomOut = new JButton("-");
        JButton jButtonProperties = new JButton("Properties...");
        JButton jButtonBlock = new JButton("Block...");
        JButton jButtonClose = new JButton("Close tab");
        jButtonOpen.addActionListener(evt -> openTemplate());
        jButtonZoomIn.addActionListener(evt -> zoom(true));
        jButtonZoomOut.addActionListener(evt -> zoom(false));
        jButtonProperties.addActionListener(evt -> chartProperties());
        jButtonBlock.addActionListener(evt -> showBlockPropertiesDialog());
        jButtonClose.addActionListener(evt -> closeTab());
        jButtonUndo.addActionListener(evt -> undoRedo(true));
        jButtonRedo.addActionListener(evt -> undoRedo(false));
        for (Component c : new Component[]{jButtonOpen, jButtonClose, new JLabel(" Version: "), jComboBoxVersion, jButtonZoomIn,
            jButtonZoomOut, jButtonProperties, jButtonBlock, jButtonUndo, jButtonRedo}) {
            jToolBar.add(c);
        }
        JPanel status = new JPanel(new FlowLayout(FlowLayout.LEFT));
        status.add(jLabelChartSize);
        status.add(jLabelInfo);
        // Runs for every tab switch. It refreshes the size and undo hints and, if the block dialog
        // exists, points it at the new tab's block.
        jTabbedPaneChart.addChangeListener(evt -> {
            setChartSizeLabel();
            setUndoTooltips();
            // the well's own chart (first tab) has no block template to show properties of
            if (blockModel != null && getChart() != null && jTabbedPaneChart.getSelectedIndex() > 0) {
                blockModel.setBlock(getChart().getBlockSingle());
                blockModel.fireTableDataChanged();
            }
            // Skipped while the panel is hidden, for example while loadTabs adds tabs during
            // construction; stateChanged then runs only once the tab can be seen.
            if (isShowing()) {
                stateChanged();
            }
        });
        jMenuItemGoToAnalysis.addActionListener(evt -> {
            if (popupObject instanceof PanelTaxon.PanelTaxonObject) {
                parentPanel.setSmpdtl(((PanelTaxon.PanelTaxonObject) popupObject).getSmpdtl());
            }
        });
        jPopupMenu.add(jMenuItemGoToAnalysis);
        add(jToolBar, BorderLayout.NORTH);
        add(jTabbedPaneChart, BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);
    }

    WellInterp getInterp() {
        return parentPanel.getInterp();
    }

    char getUnits() {
        return parentPanel.units;
    }

    /** The frame the charts are shown in: the samples window, or a detached window. */
    JFrame getParentFrame() {
        return parent.getParentFrame(this);
    }

    public Taxon getTxDragOrigin() {
        return txDragOrigin;
    }

    void setJLabelInfoText(String text) {
        // An empty or null text becomes one space, so the label keeps its height and the status
        // bar does not shrink.
        jLabelInfo.setText(text == null || text.isEmpty() ? " " : text);
    }

    void setJLabelInfoColour(Color colour) {
        jLabelInfo.setForeground(colour);
    }

    /** Shows the size of the chart shown, in millimetres. */
    void setChartSizeLabel() {
        Chart chart = getChart();
        // Sizes are rounded to whole millimetres, e.g. 210.4 by 297.6 gives "210 x 298 mm".
        jLabelChartSize.setText(chart == null ? " " : Math.round(chart.getMMwidth()) + " x " + Math.round(chart.getMMheight()) + " mm");
    }

    void setUndoTooltips() {
        // With no tab or no undo manager the tooltips are cleared, not left over from the last
        // tab.
        UndoManager manager = getScrollPane() == null ? null : getScrollPane().getUndoManager();
        jButtonUndo.setToolTipText(manager == null ? null : manager.getUndoPresentationName());
        jButtonRedo.setToolTipText(manager == null ? null : manager.getRedoPresentationName());
    }

    private JScrollPaneChart getScrollPane() {
        return (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
    }

    private Chart getChart() {
        return getScrollPane() == null ? null : getScrollPane().getChart();
    }

    private void addTab(String title, InteractiveChartJPanel chartPanel) {
        JScrollPaneChart scrollPane = new JScrollPaneChart(chartPanel);
        scrollPane.setBorder(null);
        scrollPane.registerDragRecognizer(this);
        jTabbedPaneChart.addTab(title, scrollPane);
        // Selecting the new tab fires the change listener, which updates the size label and undo
        // tooltips for it.
        jTabbedPaneChart.setSelectedComponent(scrollPane);
        scrollPane.refreshView();
    }

    /** Opens the tabs of the templates the user has open for the well. */
    private void loadTabs() {
        // The two tables are read in turn: chart templates first, then block templates. Block rows
        // also carry sch_id.
        for (String table : new String[]{"CHTPREF_CHT", "CHTPREF_BLK"}) {
            String id = table.equals("CHTPREF_CHT") ? "chart_id" : "block_id";
            // Only the id column is read from chart rows; block rows also read sch_id as column 2.
            try (PreparedStatement ps = sbdb.getDatabase().prepareStatement("SELECT " + id + (id.equals("block_id") ? ",sch_id" : "")
                    + " FROM " + sbdb.DBTableName(table) + " WHERE user_id=? AND well_id=?")) {
                ps.setInt(1, sbdb.getUserID());
                ps.setInt(2, parentPanel.well.getWellID());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        // A template id that the chart manager no longer knows gives null, and
                        // that row is skipped without an error.
                        ChartTemplateBase templ = id.equals("chart_id") ? chartManager.getChartTemplate(rs.getInt(1))
                                : chartManager.getBlockTemplate(rs.getInt(1));
                        if (templ != null) {
                            // Chart templates get 0 as their sch_id. Tabs restored here are not
                            // saved again because addTemplateTab writes no preference row.
                            addTemplateTab(templ, null, null, null, id.equals("block_id") ? rs.getInt(2) : 0);
                        }
                    }
                }
            } catch (SQLException | SBException | IOException e) {
                FrameRensaza.showStackError("Error opening chart tabs", e, sbdb);
            }
        }
        // Each added tab was selected in turn, so the well tab is selected again at the end.
        jTabbedPaneChart.setSelectedIndex(0);
    }

    /**
     * Opens a tab of a chart or well block template for the well, kept open for the user; false
     * when the template belongs to a project the well is not a member of.
     */
    boolean addChartTemplateTab(ChartTemplateBase templ, String chartProp, String hdrProp, String keyProp, int schID)
            throws SQLException {
        // A project id of 0 or less means the template belongs to no project and is open to any
        // well.
        if (templ.getProjID() > 0 && !parentPanel.well.getHeader().isProjectMember(templ.getProjID())) {
            return false;
        }
        // The preference row is inserted only when a new tab was opened. Asking again for an open
        // template just selects its tab.
        if (findTab(templ) == null) {
            try {
                addTemplateTab(templ, chartProp, hdrProp, keyProp, schID);
            } catch (SBException | IOException e) {
                StackError.showStackError("Error opening chart", e);
                // Returns true so the caller shows the error already given, not the
                // project-membership warning.
                return true;
            }
            boolean chart = templ instanceof ChartTemplate;
            // Block preferences also store sch_id, so the column list and number of parameters
            // differ by template kind.
            try (PreparedStatement ps = sbdb.getDatabase().prepareStatement("INSERT INTO " + sbdb.DBTableName(chart ? "CHTPREF_CHT"
                    : "CHTPREF_BLK") + (chart ? " (chart_id,user_id,well_id) VALUES (?,?,?)" : " (block_id,user_id,well_id,sch_id) VALUES (?,?,?,?)"))) {
                ps.setInt(1, templ.getID());
                ps.setInt(2, sbdb.getUserID());
                ps.setInt(3, parentPanel.well.getWellID());
                if (!chart) {
                    ps.setInt(4, schID);
                }
                ps.executeUpdate();
            }
            // The commit runs only after the tab opened and the row was inserted; an SQLException
            // from the insert reaches the caller uncommitted.
            sbdb.commit();
        }
        // Selects the tab found for the template, whether just created or already open.
        jTabbedPaneChart.setSelectedComponent(findTab(templ));
        return true;
    }

    private void addTemplateTab(ChartTemplateBase templ, String chartProp, String hdrProp, String keyProp, int schID)
            throws SQLException, SBException, IOException {
        WellInterp interp = getInterp();
        // Builds the chart for this well and the current interpretation id, or 0 when the well has
        // none.
        Chart chart = ChartFactory.createChart(templ, chartManager, sbdb, parentPanel.well.getWellID(), 0,
                interp == null ? 0 : interp.getInterpID(), null, chartProp, hdrProp, keyProp, schID);
        // Data is loaded before the tab is added, so addTab's refreshView draws a chart that
        // already has its data.
        chart.setData();
        addTab(templ.toString(), new InteractiveChartJPanel(chart, this, new SbugsUndoManager(), new UndoableEditSupport()));
    }

    /** The tab showing a template, or null. */
    private JScrollPaneChart findTab(TemplateDescr templ) {
        // Only chart and block templates have tabs; any other template description, such as a
        // panel template, gives null.
        if (!(templ instanceof ChartTemplateBase)) {
            return null;
        }
        int id = ((ChartTemplateBase) templ).getID();
        // Starts at 1: tab 0 is the well's own chart and shows no template.
        for (int i = 1; i < jTabbedPaneChart.getTabCount(); i++) {
            JScrollPaneChart pane = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
            Chart chart = pane.getChart();
            // A template tab shows either a chart template or a single block whose template is
            // read from that block.
            ChartTemplateBase shown = chart.getTemplate() != null ? chart.getTemplate() : chart.getBlockSingle().getTemplate();
            // Chart and block templates are told apart by kind as well as id, so chart template 5
            // and block template 5 are two different tabs.
            if (shown != null && shown.getID() == id && (shown instanceof ChartTemplate) == (templ instanceof ChartTemplate)) {
                return pane;
            }
        }
        return null;
    }

    /** Closes the tab of a template and forgets it for the well. */
    void removeTab(ChartTemplateBase templ) {
        JScrollPaneChart pane = findTab(templ);
        if (pane == null) {
            return;
        }
        // The tab goes first. If the delete fails, the error is shown but the row stays and the
        // tab comes back the next time the tabs are loaded.
        jTabbedPaneChart.remove(pane);
        boolean chart = templ instanceof ChartTemplate;
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement("DELETE FROM " + sbdb.DBTableName(chart ? "CHTPREF_CHT"
                : "CHTPREF_BLK") + " WHERE " + (chart ? "chart_id" : "block_id") + "=? AND user_id=? AND well_id=?")) {
            ps.setInt(1, templ.getID());
            ps.setInt(2, sbdb.getUserID());
            ps.setInt(3, parentPanel.well.getWellID());
            ps.executeUpdate();
            sbdb.commit();
        } catch (SQLException e) {
            FrameRensaza.showStackError("SQL Error", e, sbdb);
        }
    }

    private void closeTab() {
        Chart chart = getChart();
        // The well tab (index 0) cannot be closed; the button only beeps there.
        if (chart == null || jTabbedPaneChart.getSelectedIndex() == 0) {
            getToolkit().beep();
            return;
        }
        // Works out which template the tab shows the same way findTab does, so removeTab finds
        // this same tab.
        removeTab(chart.getTemplate() != null ? chart.getTemplate() : chart.getBlockSingle().getTemplate());
    }

    void openTemplate() {
        DialogChartTemplates dialog = new DialogChartTemplates(getParentFrame(), true, sbdb, chartManager, BlockType.WELL,
                null, parentPanel.well);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // selection is null when the dialog was cancelled.
        if (dialog.selection == null) {
            return;
        }
        try {
            for (ChartTemplateBase templ : dialog.selection) {
                // False means the well is outside the template's project; each such template is
                // warned about and the rest still open.
                if (!addChartTemplateTab(templ, null, null, null, 0)) {
                    javax.swing.JOptionPane.showMessageDialog(this, "The well is not a member of the project of " + templ,
                            parent.getTitle(), javax.swing.JOptionPane.WARNING_MESSAGE);
                }
            }
        } catch (SQLException e) {
            FrameRensaza.showStackError("SQL Error", e, sbdb);
        }
    }

    Integer getSelectedBlockTemplateID() {
        Chart chart = getChart();
        // Reads the first block's template. Null when there is no tab, the chart has no blocks, or
        // that block has no template.
        return chart == null || chart.getBlocks().isEmpty() || chart.getBlocks().get(0).getTemplate() == null ? null
                : chart.getBlocks().get(0).getTemplate().getID();
    }

    Integer getSelectedChartTemplateID() {
        Chart chart = getChart();
        return chart == null || chart.getTemplate() == null ? null : chart.getTemplate().getID();
    }

    /** Shows the tab of a block template (chartID null) or chart template. */
    void selectTemplateTab(Integer blockID, Integer chartID) {
        for (int i = 1; i < jTabbedPaneChart.getTabCount(); i++) {
            Chart chart = ((JScrollPaneChart) jTabbedPaneChart.getComponentAt(i)).getChart();
            // With a chart id, only chart-template tabs match; otherwise only tabs without a chart
            // template whose single block has the block id.
            if (chartID != null ? chart.getTemplate() != null && chart.getTemplate().getID() == chartID
                    : chart.getTemplate() == null && chart.getBlockSingle().getTemplate() != null
                    && chart.getBlockSingle().getTemplate().getID() == blockID) {
                // The loop does not stop at a match, so if several tabs match, the last one is
                // selected.
                jTabbedPaneChart.setSelectedIndex(i);
            }
        }
    }

    /** Shows the version in every chart. */
    void setInterp(WellInterp interp) {
        // The flag is set around setSelectedItem so the item listener ignores the change this call
        // makes.
        settingVersion = true;
        jComboBoxVersion.setSelectedItem(interp.getHeader());
        settingVersion = false;
        // Starts at 0, so the well chart shows the version too. A failing tab is reported and the
        // loop goes on with the rest.
        for (int i = 0; i < jTabbedPaneChart.getTabCount(); i++) {
            JScrollPaneChart pane = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
            try {
                pane.setVersion(interp.getInterpID());
                pane.getChart().setData();
                pane.refreshView();
            } catch (SQLException | SBException | IOException e) {
                FrameRensaza.showStackError("Error showing version", e, sbdb);
            }
        }
    }

    /** Brings the chart shown up to date, as the tab is shown. */
    void stateChanged() {
        if (getChart() == null) {
            return;
        }
        if (jTabbedPaneChart.getSelectedIndex() == 0) {
            // Properties are decoded before initChart once the chart has blocks, and again after
            // if initChart left them undecoded, e.g. when the chart had no blocks before it.
            if (!ahdPanel.ahdChartPropertiesDecoded && !ahdPanel.chart.getBlocks().isEmpty()) {
                ahdPanel.decodeProperties();
            }
            // Rebuilds the well chart each time tab 0 is shown, so it reflects the data the well
            // has by then.
            ahdPanel.initChart(true, null);
            if (!ahdPanel.ahdChartPropertiesDecoded) {
                ahdPanel.decodeProperties();
            }
        }
        // Runs for template tabs too, which need only a redraw and a new size.
        getScrollPane().refreshView();
        setChartSizeLabel();
    }

    /** Hints at opening templates the first time the tab is shown with none. */
    void initHintSequence() {
        // Shows only when hints are on, only the well tab is open, and the Open button is on
        // screen for the balloon to attach to.
        if (parent.getParent().showHints() && jTabbedPaneChart.getTabCount() == 1 && jButtonOpen.isShowing()) {
            HintSequence.showTimedBalloon(jButtonOpen, "Open chart or block templates for the well here",
                    net.java.balloontip.BalloonTip.Orientation.LEFT_BELOW, net.java.balloontip.BalloonTip.AttachLocation.SOUTH);
        }
    }

    @Override
    public void zoom(boolean in) {
        if (getScrollPane() != null) {
            getScrollPane().zoom(in);
            setChartSizeLabel();
        }
    }

    @Override
    public void undoRedo(boolean undo) {
        UndoManager manager = getScrollPane() == null ? null : getScrollPane().getUndoManager();
        // Beeps when there is no tab, no undo manager, or nothing to undo or redo in the chosen
        // direction.
        if (manager == null || (undo ? !manager.canUndo() : !manager.canRedo())) {
            getToolkit().beep();
            return;
        }
        if (undo) {
            manager.undo();
        } else {
            manager.redo();
        }
        // Repaints after the edit and updates the tooltips, since the next edit to undo or redo
        // has changed.
        getScrollPane().repaint();
        setUndoTooltips();
    }

    /**
     * Properties of the chart shown: of the well's own chart its depths, scale and panels, of a
     * template's chart its fonts and layout.
     */
    @Override
    public void chartProperties() {
        Chart chart = getChart();
        if (chart == null) {
            return;
        }
        try {
            // The well tab (index 0) gets the depth and panel dialog; template tabs get the font
            // and layout dialog.
            if (jTabbedPaneChart.getSelectedIndex() == 0) {
                // A well chart with no blocks has no WellBlock to pass the dialog, so nothing is
                // shown.
                if (chart.getBlocks().isEmpty()) {
                    return;
                }
                DialogAHDchart dialog = new DialogAHDchart(getParentFrame(), true, sbdb, (WellBlock) chart.getBlockSingle(),
                        chart.getProperties(), getInterp(), chartManager);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                if (!dialog.isOK()) {
                    return;
                }
                // Panels removed in the dialog are passed to the well chart panel before the chart
                // is rebuilt.
                ahdPanel.putRemovedPanels(dialog.removedPanels);
                // OR keeps ahdDepthsSet true once any dialog has set depths; a later dialog cannot
                // clear it.
                ahdPanel.ahdDepthsSet |= dialog.ahdDepthsSet;
                // A panel reset rebuilds the chart; otherwise only its data is reloaded with the
                // new properties. Either way the properties are then encoded.
                if (dialog.resetPanels) {
                    ahdPanel.resetChart();
                } else {
                    chart.setData();
                }
                ahdPanel.encodeProperties();
            } else {
                DialogChartFont dialog = new DialogChartFont(getParentFrame(), true, chart.getProperties(), sbdb, null, true, true,
                        true, false);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                if (!dialog.isOK()) {
                    return;
                }
                // The dialog changed the chart's properties in place, so reloading data is enough
                // to apply them.
                chart.setData();
            }
            getScrollPane().refreshView();
            setChartSizeLabel();
        } catch (SQLException | SBException | IOException e) {
            FrameRensaza.showStackError("Error", e, sbdb);
        }
    }

    /** The properties of the block of the chart shown, in a window beside the charts. */
    private void showBlockPropertiesDialog() {
        Chart chart = getChart();
        // Only template tabs with a single block have block properties; the well tab is refused.
        if (chart == null || chart.getBlockSingle() == null || jTabbedPaneChart.getSelectedIndex() == 0) {
            return;
        }
        // One non-modal dialog is reused across tabs; later calls only point its model at the
        // current block.
        if (blockPropertiesDialog == null) {
            blockModel = new BlockPropertiesTableModel(getParentFrame(), sbdb);
            PropertiesTable table = new PropertiesTable();
            table.setModel(blockModel);
            // Each edit in the table redraws whichever tab is selected when the event fires.
            blockModel.addTableModelListener(evt -> {
                if (getScrollPane() != null) {
                    getScrollPane().refreshView();
                }
            });
            blockPropertiesDialog = new JDialog(getParentFrame(), "Block Properties", false);
            blockPropertiesDialog.getContentPane().add(new JScrollPane(table));
            blockPropertiesDialog.setSize(350, 450);
            blockPropertiesDialog.setLocationRelativeTo(this);
        }
        // Set each time it opens, since the selected tab may have changed while the dialog was
        // hidden.
        blockModel.setBlock(chart.getBlockSingle());
        blockModel.fireTableDataChanged();
        blockPropertiesDialog.setVisible(true);
    }

    void hideBlockPropertiesDialog() {
        if (blockPropertiesDialog != null) {
            blockPropertiesDialog.setVisible(false);
        }
    }

    /** Popup of a chart: an occurrence's analysis can be shown in the well panel. */
    void showPopup(MouseEvent evt) {
        // Events that are not a popup trigger on this platform are ignored, so this can be called
        // from both press and release.
        if (!evt.isPopupTrigger() || getScrollPane() == null) {
            return;
        }
        popupObject = getScrollPane().getObject(evt);
        // The menu opens only over a taxon occurrence that has analysis details to go to.
        if (popupObject instanceof PanelTaxon.PanelTaxonObject && ((PanelTaxon.PanelTaxonObject) popupObject).getSmpdtl() != null) {
            jPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }

    void printChart() {
        if (getChart() != null) {
            ChartExporter.printChart(getChart(), getParentFrame(), sbdb, SbugsLicense.isDemoLicense());
        }
    }

    void saveChart(boolean vector) throws SBException {
        if (getChart() != null) {
            ChartExporter.saveChart(getChart(), vector, getParentFrame(), sbdb, SbugsLicense.isDemoLicense());
        }
    }

    /** Writes the chart shown as an HTML table, one row per sample. */
    void writeHTMLChart() {
        if (getChart() == null) {
            return;
        }
        File file = SbugsIO.chooseFileToWrite(sbdb, this, "WINHTMLCHT", "UNXHTMLCHT", new String[]{"html"},
                new String[]{"HTML files"},
                SB.makeFileName(parentPanel.well.getWellCode()));
        if (file == null) {
            return;
        }
        try (FileWriter out = new FileWriter(file)) {
            getChart().writeHTML(out);
        } catch (IOException | SBException e) {
            StackError.showStackError("Error writing file", e);
        }
    }

    /** Writes the chart shown with its templates and the well's data as a workspace file (.sbg). */
    void writeSBGChart() {
        Chart chart = getChart();
        if (chart == null) {
            return;
        }
        File file = SbugsIO.chooseFileToWrite(sbdb, this, "WINSBGCHT", "UNXSBGCHT", new String[]{"sbg"},
                new String[]{"Workspace files"},
                SB.makeFileName(parentPanel.well.getWellCode()));
        if (file == null) {
            return;
        }
        try {
            // The chart, its templates and its data types are copied into a new workspace database
            // made from this one, which is then saved as the file.
            SBdb ws = new SBdb(sbdb);
            ChartManager wsCM = new ChartManager(ws);
            java.util.Set<Integer> dataTypes = new java.util.HashSet<>();
            // Fills dataTypes with the kinds of data the copied chart uses, which saveSBGfile then
            // writes.
            ChartManager.copyToWs(chartManager, wsCM, chart, dataTypes);
            SbugsIO.saveSBGfile(sbdb, wsCM, ws, file, getParentFrame(), dataTypes);
        } catch (Exception e) {
            StackError.showStackError("Error writing file", e);
        }
    }

    /** Gives the chart blocks showing a block template new properties. */
    void updateChartProperties(int blockTemplateID, ChartProperties updatedProperties) throws SQLException, SBException, IOException {
        for (int i = 1; i < jTabbedPaneChart.getTabCount(); i++) {
            JScrollPaneChart pane = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
            Chart chart = pane.getChart();
            // Only tabs of a bare block template (no chart template) with the given block id get
            // the properties.
            if (chart.getTemplate() == null && chart.getBlockSingle().getTemplate() != null
                    && chart.getBlockSingle().getTemplate().getID() == blockTemplateID) {
                chart.setProperties(updatedProperties);
                chart.setData();
                pane.refreshView();
            }
        }
    }

    /** Stops the charts panel; called before the well panel goes. */
    void terminate() {
        hideBlockPropertiesDialog();
        // Every tab, including the well tab, is told to stop.
        for (int i = 0; i < jTabbedPaneChart.getTabCount(); i++) {
            ((JScrollPaneChart) jTabbedPaneChart.getComponentAt(i)).terminate();
        }
    }

    /** Drags a taxon of a chart, e.g. to a picklist. */
    @Override
    public void dragGestureRecognized(DragGestureEvent dge) {
        JScrollPaneChart pane = getScrollPane();
        // With Alt held the gesture is left to the chart for its own use and no drag starts.
        if (pane == null || pane.altKeyDown()) {
            return;
        }
        Object o = pane.getObject(dge);
        if (o instanceof PanelTaxon.PanelTaxonObject && ((PanelTaxon.PanelTaxonObject) o).getTaxon() != null) {
            txDragOrigin = ((PanelTaxon.PanelTaxonObject) o).getTaxon();
            // A move gesture is shown with the copy cursor; for any other action null lets the
            // drag source pick its default cursor.
            dge.startDrag(dge.getDragAction() == DnDConstants.ACTION_MOVE ? DragSource.DefaultCopyDrop : null,
                    new TaxonTransferHandler(sbdb, null).createTransferable(this));
        }
        // Cleared whether or not a drag started, so getTxDragOrigin only gives a taxon during
        // startDrag.
        txDragOrigin = null;
    }

    @Override
    public void chartWillBeDeleted(int chartTemplateID) {
        closeTabs(chartTemplateID, true);
    }

    @Override
    public void blockWillBeDeleted(int blockTemplateID, boolean fromRefresh) {
        closeTabs(blockTemplateID, false);
    }

    @Override
    public void templateWellBlockRemovedFromChart(int chartTemplateID) {
        closeTabs(chartTemplateID, true);
    }

    private void closeTabs(int id, boolean chartTemplate) {
        // Goes backwards so removing a tab does not shift the tabs still to be checked; it stops
        // before tab 0. Unlike removeTab it writes nothing to the database.
        for (int i = jTabbedPaneChart.getTabCount() - 1; i > 0; i--) {
            Chart chart = ((JScrollPaneChart) jTabbedPaneChart.getComponentAt(i)).getChart();
            // For block deletions only bare block tabs count; a chart template's tab is never
            // closed by a block id.
            ChartTemplateBase templ = chartTemplate ? chart.getTemplate() : chart.getTemplate() == null ? chart.getBlockSingle().getTemplate() : null;
            if (templ != null && templ.getID() == id) {
                jTabbedPaneChart.removeTabAt(i);
            }
        }
    }

    @Override
    public void wellWillBeDeleted(int wellID) {
    }

    @Override
    public void panelTemplateWillBeDeleted(int panelTemplateID) {
    }

    @Override
    public void templateDescrUpdated(TemplateDescr template) {
        JScrollPaneChart pane = findTab(template);
        if (pane != null) {
            // Only the title changes; the chart in the tab is left as it is.
            jTabbedPaneChart.setTitleAt(jTabbedPaneChart.indexOfComponent(pane), template.toString());
        }
    }

    @Override
    public void templateAdded(TemplateDescr template) {
    }

    @Override
    public void corrTemplateWillBeDeleted(int corrID) {
    }

    @Override
    public void wellWillbeRemovedFromProject(int wellID, int projID) {
    }
}
