/*
 * Links a template tree, one tab per open chart and a shared properties table around the
 * ChartManager taken from the parent frame. The window registers itself as the manager's chart
 * listener, so the ChartContainer callbacks at the end close tabs and refresh the tree when
 * templates, wells or panels change elsewhere. Each tab holds a JScrollPaneChart whose Chart is
 * either built from a ChartTemplate or holds the single block of a BlockTemplate; openTemplate,
 * getPanes, updateTabTitle and saveChart tell the two apart by whether getTemplate is null. Chart
 * edits end in setSelectedChartChanged, which resizes, repaints and retitles the tab, and
 * showProperties swaps the one table between block, panel and correlation models.
 */
package rensaza;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultTreeCellRenderer;

import ixtenix.core.BlockProperties;
import ixtenix.core.BlockTemplate;
import ixtenix.core.BlockType;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartContainer;
import ixtenix.core.ChartFactory;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartTemplate;
import ixtenix.core.ChartTemplateBase;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.TemplateDescr;
import ixtenix.core.TemplateFactory;
import ixtenix.core.TreeModelChart;
import ixtenix.core.WellBlock;
import ixtenix.correlation.CorrStdOcc;
import ixtenix.correlation.CorrTemplateOcc;
import ixtenix.correlation.Correlation;
import ixtenix.correlation.CorrelationStandard;
import ixtenix.correlation.CorrelationTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.panel.ChartPanel;
import ixtenix.panel.PanelType;
import ixtenix.panel.SBPanel;

import rensaza.chart.DialogBlockList;
import rensaza.chart.DialogChartFont;
import rensaza.chart.properties.BlockPropertiesTableModel;
import rensaza.chart.properties.CorrelationPropertiesTableModel;
import rensaza.chart.properties.PanelPropertiesTableModel;
import rensaza.chart.properties.PropertiesTable;
import rensaza.chart.properties.taxon.PanelTaxonPropertiesPanel;
import rensaza.userconnect.SbugsLicense;

import model2_1.DataType;
import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.Project;
import model2_1.SBdb;
import model2_1.Well;

import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * The charts module: chart, block, panel and correlation templates, and the charts made from them.
 * The explorer tree lists the block and correlation templates of the chosen project (and the
 * global ones), or, per block type, the panel templates; chart templates are opened from the
 * template search. Each open chart has a tab. A click on a chart shows the properties of the block
 * or panel under it, and a panel template chosen in the tree shows its properties; a taxon panel
 * also shows its inner panels. Changes to a chart's blocks and correlations are kept in its
 * template by Save; panel template changes are saved from the properties table.
 */
public class FrameChart extends SBFrame implements ChartContainer {

    /**
     * MODES[i] and MODE_TYPES[i] belong together by index. The mode combo's selected index picks
     * the block type, for example index 2, "Scheme block panels", gives BlockType.SCHEME, while
     * index 0 gives null for the template view.
     */
    private static final String[] MODES = {"Templates", "Well block panels", "Scheme block panels", "Project block panels"};
    private static final BlockType[] MODE_TYPES = {null, BlockType.WELL, BlockType.SCHEME, BlockType.PROJECT};
    /**
     * The first project combo entry. It is not a Project, so it maps to project ID 0.
     */
    private static final String GLOBAL = "<Global>";

    final SBdb sbdb;
    private final ChartManager chartManager;
    private final TreeModelChart treeModel;
    final JTree jTreeTemplates;
    final JTabbedPane jTabbedPaneCharts = new JTabbedPane();
    final PropertiesTable jTableProperties = new PropertiesTable();
    final BlockPropertiesTableModel blockModel;
    final PanelPropertiesTableModel panelModel;
    final CorrelationPropertiesTableModel corrModel;
    final PanelTaxonPropertiesPanel taxonPanel;
    private final JComboBox<Object> jComboBoxProject = new JComboBox<>(new DefaultComboBoxModel<>());
    private final JComboBox<String> jComboBoxMode = new JComboBox<>(MODES);

    /**
     * The property models, the taxon panel and the tree model must exist before initComponents
     * places them. Registering with the manager and loading projects come last, once the widgets
     * exist.
     */
    public FrameChart(FrameRensaza parent, SBdb sbdb) {
        this.sbdb = sbdb;
        this.chartManager = parent.getChartManager();
        treeModel = new TreeModelChart(chartManager);
        jTreeTemplates = new JTree(treeModel);
        blockModel = new BlockPropertiesTableModel(this, sbdb);
        panelModel = new PanelPropertiesTableModel(this, sbdb);
        corrModel = new CorrelationPropertiesTableModel(this, sbdb);
        taxonPanel = new PanelTaxonPropertiesPanel(this, sbdb);
        initComponents();
        init("Charts", new String[]{"48Charts.png", "32Charts.png", "24Charts.png", "16Charts.png"});
        chartManager.addChartListener(this);
        loadProjects();
    }

    private void initComponents() {
        // Closing only hides the window, so open charts and their tabs survive until it is shown
        // again.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }
        });
        jTreeTemplates.setRootVisible(false);
        jTreeTemplates.setShowsRootHandles(true);
        jTreeTemplates.setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                    boolean leaf, int row, boolean hasFocus) {
                // The tree model's text for the node is passed as the value, so the default
                // renderer shows that text rather than the node's toString.
                return super.getTreeCellRendererComponent(tree, treeModel.convertValueToText(value), sel, expanded, leaf,
                        row, hasFocus);
            }
        });
        jTreeTemplates.addTreeSelectionListener(evt -> treeSelectionChanged());
        jTreeTemplates.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Object node = getTreeSelection();
                // A double click opens only block templates; chart templates are opened through
                // Open....
                if (e.getClickCount() == 2 && node instanceof BlockTemplate) {
                    openTemplate((BlockTemplate) node);
                }
            }
        });
        jComboBoxProject.addActionListener(evt -> {
            Object p = jComboBoxProject.getSelectedItem();
            // The global entry, or anything else that is not a Project, gives project ID 0.
            treeModel.setProjID(p instanceof Project ? ((Project) p).getID() : 0);
        });
        jComboBoxMode.addActionListener(evt -> treeModel.setMode(MODE_TYPES[jComboBoxMode.getSelectedIndex()]));
        // Switching tabs clears the properties, because they described an object of the previously
        // selected chart.
        jTabbedPaneCharts.addChangeListener(evt -> showProperties(null));

        JPanel treePanel = new JPanel(new BorderLayout());
        JPanel combos = new JPanel(new BorderLayout());
        combos.add(jComboBoxProject, BorderLayout.NORTH);
        combos.add(jComboBoxMode, BorderLayout.SOUTH);
        treePanel.add(combos, BorderLayout.NORTH);
        treePanel.add(new JScrollPane(jTreeTemplates), BorderLayout.CENTER);
        // The properties table is on top and the taxon editor below; the editor stays hidden until
        // a taxon panel template is shown.
        JSplitPane properties = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(jTableProperties), taxonPanel);
        properties.setResizeWeight(0.5);
        taxonPanel.setVisible(false);
        JSplitPane right = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, jTabbedPaneCharts, properties);
        // Weight 1.0 gives every extra width to the charts, not to the properties column.
        right.setResizeWeight(1.0);
        right.setDividerLocation(700);
        JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel, right);
        main.setDividerLocation(250);
        getContentPane().add(main, BorderLayout.CENTER);

        JMenuBar menuBar = new JMenuBar();
        JMenu template = new JMenu("Template");
        addItem(template, "Open...", KeyEvent.VK_O, evt -> openTemplate());
        addItem(template, "New chart template...", 0, evt -> newChartTemplate());
        addItem(template, "New block template...", 0, evt -> newBlockTemplate());
        addItem(template, "New panel template...", 0, evt -> newPanelTemplate());
        addItem(template, "New correlation template...", 0, evt -> newCorrTemplate());
        addItem(template, "Delete template", 0, evt -> deleteTemplate());
        template.addSeparator();
        addItem(template, "Close window", KeyEvent.VK_W, evt -> setVisible(false));
        JMenu chart = new JMenu("Chart");
        addItem(chart, "Save", KeyEvent.VK_S, evt -> saveChart());
        addItem(chart, "Close chart", 0, evt -> closeChart(getSelectedPane()));
        chart.addSeparator();
        addItem(chart, "Plot well...", 0, evt -> plotWell());
        addItem(chart, "Add selected block template...", 0, evt -> addBlocks());
        addItem(chart, "Add selected panel template to block", 0, evt -> addPanelToBlock());
        addItem(chart, "Add selected correlation template", 0, evt -> addCorrelation());
        addItem(chart, "Correlation properties...", 0, evt -> selectCorrelation());
        addItem(chart, "Blocks...", 0, evt -> blockList());
        addItem(chart, "Block depth range...", 0, evt -> depthRange());
        addItem(chart, "Chart properties...", KeyEvent.VK_P, evt -> chartProperties());
        chart.addSeparator();
        addItem(chart, "Print...", 0, evt -> {
            if (getSelectedChart() != null) {
                ChartExporter.printChart(getSelectedChart(), this, sbdb, SbugsLicense.isDemoLicense());
            }
        });
        addItem(chart, "Export vector image (PDF, SVG)...", 0, evt -> export(true));
        addItem(chart, "Export image (PNG)...", 0, evt -> export(false));
        JMenu view = new JMenu("View");
        addItem(view, "Zoom in", KeyEvent.VK_EQUALS, evt -> zoom(true));
        addItem(view, "Zoom out", KeyEvent.VK_MINUS, evt -> zoom(false));
        addItem(view, "Fit to window", KeyEvent.VK_0, evt -> {
            if (getSelectedPane() != null) {
                getSelectedPane().fitToScreen();
            }
        });
        for (JMenu m : new JMenu[]{template, chart, view}) {
            menuBar.add(m);
        }
        setJMenuBar(menuBar);
        setSize(1200, 800);
    }

    private static void addItem(JMenu menu, String text, int key, ActionListener action) {
        JMenuItem item = new JMenuItem(text);
        // Key 0 means no shortcut; any other key becomes Ctrl+key.
        if (key != 0) {
            item.setAccelerator(KeyStroke.getKeyStroke(key, java.awt.event.InputEvent.CTRL_DOWN_MASK));
        }
        item.addActionListener(action);
        menu.add(item);
    }

    private void loadProjects() {
        DefaultComboBoxModel<Object> model = (DefaultComboBoxModel<Object>) jComboBoxProject.getModel();
        // GLOBAL goes in first, so it is the starting selection; if loading fails, it is the only
        // entry.
        model.addElement(GLOBAL);
        try {
            sbdb.loadProjectCombo(model, false);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("Error loading projects", sql, sbdb);
        }
    }

    public ChartManager getChartManager() {
        return chartManager;
    }

    JScrollPaneChart getSelectedPane() {
        // Tabs are only added by addChartTab, so every tab component is a JScrollPaneChart. The
        // result is null when no tab is open.
        return (JScrollPaneChart) jTabbedPaneCharts.getSelectedComponent();
    }

    /** The chart of the selected tab, or null. */
    public Chart getSelectedChart() {
        return getSelectedPane() == null ? null : getSelectedPane().getChart();
    }

    Object getTreeSelection() {
        // Null when nothing in the tree is selected.
        return jTreeTemplates.getSelectionPath() == null ? null : jTreeTemplates.getSelectionPath().getLastPathComponent();
    }

    /** The selected chart's blocks or correlations were changed: its view and tab title follow. */
    public void setSelectedChartChanged() {
        JScrollPaneChart sPane = getSelectedPane();
        if (sPane != null) {
            // The size is recomputed before the view is refreshed. The title is updated last so
            // its " *" reflects the new state.
            sPane.getChart().calcChartSize();
            sPane.refreshView();
            sPane.repaint();
            updateTabTitle(sPane);
        }
    }

    /** A property of the selected chart, its blocks or panels may have changed. */
    public void fireChartMightHaveChanged() {
        setSelectedChartChanged();
    }

    public void fireTreeNodeChanged(Object node) {
        treeModel.fireTreeNodeChanged(node);
    }

    public void firePropertiesTableDataChanged() {
        ((AbstractTableModel) jTableProperties.getModel()).fireTableDataChanged();
    }

    /** The save button of a taxon panel template follows whether it has unsaved edits. */
    public void firePanelTaxonSaveButtonChange(PanelTemplate templ) {
        if (templ != null && PanelType.isTaxonPanel(templ.getType())) {
            taxonPanel.updateSaveButton();
        }
    }

    /**
     * Asks before saving a panel template that other block templates also use, since they all
     * change with it.
     */
    public boolean checkPanelSave(PanelTemplate templ) {
        try {
            // The usage count is reset and then counted again against the manager. With 0 or 1
            // usages the save goes ahead without asking; with 3, for example, the user must
            // confirm.
            templ.resetNusages();
            int n = templ.getNusages(chartManager);
            return n <= 1 || JOptionPane.showConfirmDialog(this, "'" + templ.getName() + "' is used in " + n
                    + " block templates, which will all change.\nSave the panel template?", "Save Template",
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
        } catch (SQLException sql) {
            // A failure to count counts as a refusal to save.
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
            return false;
        }
    }

    /**
     * A chart-template chart has unsaved changes when it no longer equals its template. A
     * single-block chart has them when its block has local changes. A chart with neither has none.
     */
    private static boolean hasUnsavedChanges(Chart chart) {
        if (chart.getTemplate() != null) {
            return !chart.equalsTemplate();
        }
        ChartBlock block = chart.getBlockSingle();
        return block != null && block.hasLocalChanges();
    }

    private void updateTabTitle(JScrollPaneChart sPane) {
        int index = jTabbedPaneCharts.indexOfComponent(sPane);
        if (index >= 0) {
            Chart chart = sPane.getChart();
            // The title comes from the chart template, else from the single block's template, else
            // it is "Chart". A " *" is appended while there are unsaved changes.
            String name = chart.getTemplate() != null ? chart.getTemplate().getName()
                    : chart.getBlockSingle() != null && chart.getBlockSingle().getTemplate() != null
                    ? chart.getBlockSingle().getTemplate().getName() : "Chart";
            jTabbedPaneCharts.setTitleAt(index, hasUnsavedChanges(chart) ? name + " *" : name);
        }
    }

    /** Opens a chart or block template in a new tab, or shows its tab when it is open already. */
    void openTemplate(ChartTemplateBase template) {
        // An open tab matches when it shows the same chart template object, or, for a block
        // template, when it is a template-less chart whose single block uses that template. Both
        // tests compare by identity.
        for (Component c : jTabbedPaneCharts.getComponents()) {
            Chart chart = ((JScrollPaneChart) c).getChart();
            if (chart.getTemplate() == template || (template instanceof BlockTemplate && chart.getTemplate() == null
                    && chart.getBlockSingle() != null && chart.getBlockSingle().getTemplate() == template)) {
                jTabbedPaneCharts.setSelectedComponent(c);
                return;
            }
        }
        try {
            // Block templates get a chart built with zero and null arguments; plotWell later gives
            // its well blocks a well.
            Chart chart = template instanceof ChartTemplate ? ChartFactory.createChart((ChartTemplate) template, sbdb, chartManager)
                    : ChartFactory.createChart(template, chartManager, sbdb, 0, 0, 0, null, null, null, null, 0);
            // Data is loaded before the tab is added, so the first refreshView draws a filled
            // chart.
            chart.setData();
            addChartTab(chart);
        } catch (SQLException | SBException | IOException | RuntimeException e) {
            FrameRensaza.showStackError("Error opening chart", e, sbdb);
        }
    }

    private void addChartTab(Chart chart) {
        // Each view gets its own listener bound to its own pane, so a click is handled by the
        // chart it landed on.
        final ChartJPanel view = new ChartJPanel(chart);
        final JScrollPaneChart sPane = new JScrollPaneChart(view);
        sPane.setBorder(null);
        view.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                chartClicked(sPane, e);
            }
        });
        // The tab starts untitled. updateTabTitle then names it once the pane is in the tabbed
        // pane, because it looks up the tab's index.
        jTabbedPaneCharts.addTab("", sPane);
        jTabbedPaneCharts.setSelectedComponent(sPane);
        sPane.refreshView();
        updateTabTitle(sPane);
    }

    /** Selects the block under the mouse and shows the properties of its panel or of the block. */
    private void chartClicked(JScrollPaneChart sPane, MouseEvent e) {
        // A click outside every block is ignored and keeps the current selection and properties.
        ChartBlock block = sPane.getSelectedBlock(e);
        if (block == null) {
            return;
        }
        sPane.getChart().setSelectedBlock(block);
        ChartPanel panel = sPane.getSelectedPanel(e);
        // The panel under the mouse is shown in preference to its block.
        showProperties(panel != null ? panel : block);
        sPane.repaint();
    }

    /**
     * Shows the properties of a chart block, a chart panel, a panel template or a correlation, or
     * an empty table for null.
     */
    void showProperties(Object o) {
        // Each branch sets the model for its kind of object. Null or any other object leaves model
        // null, which clears the table below.
        AbstractTableModel model = null;
        PanelTemplate templ = null;
        ChartPanel panel = null;
        if (o instanceof ChartBlock) {
            blockModel.setBlock((ChartBlock) o);
            model = blockModel;
        } else if (o instanceof ChartPanel || o instanceof PanelTemplate) {
            panel = o instanceof ChartPanel ? (ChartPanel) o : null;
            templ = panel != null ? panel.getTemplate() : (PanelTemplate) o;
            panelModel.setTemplate(templ, panel);
            model = panelModel;
        } else if (o instanceof Correlation) {
            corrModel.setCorrelation((Correlation) o);
            model = corrModel;
        }
        // Called for every object, null included, so the panel marks on the chart follow whatever
        // is now shown.
        selectPanels(templ, panel);
        boolean taxon = templ != null && PanelType.isTaxonPanel(templ.getType());
        if (taxon) {
            taxonPanel.setTemplate(templ, panel);
        }
        // shown is true only when the editor goes from hidden to visible, so the divider is
        // centred once and later user moves are kept.
        boolean shown = taxon && !taxonPanel.isVisible();
        taxonPanel.setVisible(taxon);
        if (shown) {
            // the split pane was laid out with the editor hidden, its divider at the bottom
            ((JSplitPane) taxonPanel.getParent()).setDividerLocation(0.5);
        }
        if (model == null) {
            jTableProperties.setModel(new javax.swing.table.DefaultTableModel());
        } else {
            jTableProperties.setModel(model);
            // The model objects are reused with a new target, so the table is told to reload their
            // data after it is attached.
            model.fireTableDataChanged();
        }
    }

    /**
     * Marks the selected chart's panels of the panel template whose properties are shown, so that
     * they are drawn with its edits in progress; a clicked panel is also selected itself.
     */
    private void selectPanels(PanelTemplate templ, ChartPanel panel) {
        Chart chart = getSelectedChart();
        if (chart == null) {
            return;
        }
        // A clicked panel is selected in every block by setSelectedPanel. A template chosen in the
        // tree marks its panels in every block by setSelectedPanels.
        for (ChartBlock block : chart.getBlocks()) {
            if (panel != null) {
                block.setSelectedPanel(panel);
            } else {
                block.setSelectedPanels(templ);
            }
            for (SBPanel p : block.getPanels()) {
                if (templ != null && p.getTemplate() == templ) {
                    // Every panel of the shown template draws with the editing properties, so
                    // unsaved edits are visible on the chart.
                    p.useEditingProperties();
                }
            }
        }
        // The chart was found above, so the selected pane is not null.
        getSelectedPane().repaint();
    }

    private void treeSelectionChanged() {
        Object node = getTreeSelection();
        // Only panel template nodes show their properties; selecting any other node leaves the
        // table as it is.
        if (node instanceof PanelTemplate) {
            showProperties(node);
        }
    }

    private void openTemplate() {
        DialogChartTemplates dialog = new DialogChartTemplates(this, true, sbdb, chartManager);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // Several templates may be chosen. Each is opened, or its existing tab selected, in turn,
        // so the last one ends up as the selected tab.
        if (dialog.selection != null) {
            for (ChartTemplateBase t : dialog.selection) {
                openTemplate(t);
            }
        }
    }

    private int getProjectID() {
        Object p = jComboBoxProject.getSelectedItem();
        return p instanceof Project ? ((Project) p).getID() : 0;
    }

    /** The name, comments and project of a new template, or null when cancelled. */
    private DialogChartDesc describeNew(String what) {
        DialogChartDesc dialog = new DialogChartDesc(this, "Template : Add : " + what, "New " + what, null, true);
        try {
            // The new template's project starts as the one chosen above the tree, 0 for global.
            dialog.setProject(getProjectID());
        } catch (SQLException sql) {
            FrameRensaza.showStackError("Error loading projects", sql, sbdb);
            return null;
        }
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // The dialog itself is returned, so callers read its name, comments and projID fields.
        return dialog.isOK() ? dialog : null;
    }

    private void newChartTemplate() {
        DialogChartDesc dialog = describeNew("chart");
        if (dialog == null) {
            return;
        }
        try {
            ChartTemplate template = new ChartTemplate(chartManager, 0, dialog.name, dialog.comments, dialog.projID,
                    null, 0, null, null, null, 0);
            chartManager.addChartTemplate(template);
            // The commit comes before opening, so the new tab shows a stored template.
            sbdb.commit();
            openTemplate(template);
        } catch (InvalidFieldException ife) {
            sbdb.doRollback();
            JOptionPane.showMessageDialog(this, ife.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException | SBException e) {
            sbdb.doRollback();
            FrameRensaza.showStackError("Error", e, sbdb);
        }
    }

    private void newBlockTemplate() {
        BlockType type = (BlockType) JOptionPane.showInputDialog(this, "Block type:", "New block template",
                JOptionPane.QUESTION_MESSAGE, null, BlockType.values(), BlockType.WELL);
        // A cancelled type choice gives null and skips the description dialog.
        DialogChartDesc dialog = type == null ? null : describeNew(type.getShortDescr() + " block");
        if (dialog == null) {
            return;
        }
        try {
            BlockTemplate template = TemplateFactory.newBlockTemplate(chartManager, type, dialog.name, dialog.comments,
                    dialog.projID);
            chartManager.addBlockTemplate(template);
            sbdb.commit();
            // The tree is refreshed to list the new block template; it is not opened in a tab.
            treeModel.fireTreeStructureChanged();
        } catch (InvalidFieldException ife) {
            sbdb.doRollback();
            JOptionPane.showMessageDialog(this, ife.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException | SBException e) {
            sbdb.doRollback();
            FrameRensaza.showStackError("Error", e, sbdb);
        }
    }

    /** A panel template of the panel type selected in the tree (panel view). */
    private void newPanelTemplate() {
        Object node = getTreeSelection();
        // The type comes from a selected panel-type node, or from the type of a selected panel
        // template. Any other selection gives null and the message below.
        PanelType type = node instanceof PanelType ? (PanelType) node
                : node instanceof PanelTemplate ? ((PanelTemplate) node).getType() : null;
        if (type == null) {
            JOptionPane.showMessageDialog(this, "Select a panel type in the panel view of the tree.", getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        DialogChartDesc dialog = describeNew(type + " panel");
        if (dialog == null) {
            return;
        }
        try {
            // The builders of these types need a scheme: one of the database's of that kind is chosen
            List<?> schemes = type == PanelType.CMPSTD ? sbdb.getCompositeStandards()
                    : type == PanelType.BIOSCHEME || type == PanelType.CHRONOSCHEME ? sbdb.getIGDSchemes(PanelType.getDataType(type))
                    : type == PanelType.SEQUENCE || type == PanelType.SURFACE ? sbdb.getIGDSchemes(10)
                    : type == PanelType.MAGNETOSCHEME ? sbdb.getIGDSchemes(26) : null;
            Object scheme = schemes == null ? null : JOptionPane.showInputDialog(this, "Scheme:", "New panel template",
                    JOptionPane.QUESTION_MESSAGE, null, schemes.toArray(), null);
            // Cancelling the scheme choice stops here, so the description already entered is
            // discarded and nothing is stored.
            if (schemes != null && scheme == null) {
                return;
            }
            PanelTemplate template = chartManager.addPanelTemplate(type, dialog.name, dialog.comments, dialog.projID,
                    null, scheme, true);
            sbdb.commit();
            treeModel.fireTreeStructureChanged();
            // The new template's properties are shown at once so it can be edited.
            showProperties(template);
        } catch (SQLException | SBException | SBPermissionException e) {
            sbdb.doRollback();
            FrameRensaza.showStackError("Error", e, sbdb);
        }
    }

    private void newCorrTemplate() {
        // The first correlation type is preselected.
        CorrelationType type = (CorrelationType) JOptionPane.showInputDialog(this, "Correlation type:",
                "New correlation template", JOptionPane.QUESTION_MESSAGE, null, CorrelationType.values(),
                CorrelationType.values()[0]);
        DialogChartDesc dialog = type == null ? null : describeNew(type + " correlation");
        if (dialog == null) {
            return;
        }
        try {
            chartManager.addCorrTemplate(type, dialog.name, dialog.comments, dialog.projID);
            treeModel.fireTreeStructureChanged();
        } catch (InvalidFieldException ife) {
            sbdb.doRollback();
            JOptionPane.showMessageDialog(this, ife.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            sbdb.doRollback();
            FrameRensaza.showStackError("Error", sql, sbdb);
        }
    }

    /** Deletes the template selected in the tree, after asking. */
    private void deleteTemplate() {
        Object node = getTreeSelection();
        // Only TemplateDescr nodes can be deleted; any other selection returns silently, as does
        // any answer but Yes.
        if (!(node instanceof TemplateDescr) || JOptionPane.showConfirmDialog(this, "Delete template '" + node + "'?",
                "Delete Template", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            // Panel templates are deleted by ID and correlation templates by object. Every other
            // template, chart or block, goes through deleteTemplate as a ChartTemplateBase.
            if (node instanceof PanelTemplate) {
                chartManager.deletePanelTemplate(((PanelTemplate) node).getID());
            } else if (node instanceof CorrelationTemplate) {
                chartManager.deleteCorrTemplate((CorrelationTemplate) node);
            } else {
                chartManager.deleteTemplate((ChartTemplateBase) node);
            }
            sbdb.commit();
            treeModel.fireTreeStructureChanged();
            // The properties are cleared because they may have shown the deleted template.
            showProperties(null);
        } catch (SQLException | SBException | SBPermissionException e) {
            sbdb.doRollback();
            FrameRensaza.showStackError("Error deleting template", e, sbdb);
        }
    }

    /** Stores the selected chart's changes in its chart template, or its block's in its block template. */
    void saveChart() {
        Chart chart = getSelectedChart();
        if (chart == null) {
            return;
        }
        try {
            // A chart-template chart is stored as a whole. A single-block chart is stored only
            // when its block has local changes; otherwise nothing is stored and only the title is
            // refreshed.
            if (chart.getTemplate() != null) {
                chartManager.updateChartTemplate(chart);
                sbdb.commit();
            } else if (chart.getBlockSingle() != null && chart.getBlockSingle().hasLocalChanges()) {
                chartManager.updateBlockTemplate(chart.getBlockSingle());
            }
            updateTabTitle(getSelectedPane());
        } catch (SQLException | SBException | IOException | SBPermissionException | RuntimeException e) {
            sbdb.doRollback();
            FrameRensaza.showStackError("Error saving chart", e, sbdb);
        }
    }

    /** Closes a chart's tab, asking first when it has unsaved changes. */
    void closeChart(JScrollPaneChart sPane) {
        if (sPane == null) {
            return;
        }
        // The user is asked only when there are unsaved changes, and any answer but Yes keeps the
        // tab.
        if (hasUnsavedChanges(sPane.getChart()) && JOptionPane.showConfirmDialog(this,
                "Close the chart without saving its changes?", "Close chart", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        removeTab(sPane);
    }

    private void removeTab(JScrollPaneChart sPane) {
        // The tab is removed before the pane and then the chart are terminated.
        jTabbedPaneCharts.remove(sPane);
        sPane.terminate();
        sPane.getChart().terminate();
    }

    /** Plots a chosen well in the selected chart's well blocks that have none. */
    private void plotWell() {
        if (getSelectedChart() == null) {
            return;
        }
        DialogSelectWell dialog = new DialogSelectWell(this, true, sbdb, false);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.getSelected() != null) {
            // The selection is cast to Well for the overload below.
            plotWell(getSelectedChart(), (Well) dialog.getSelected());
        }
    }

    /**
     * The chart's well blocks without a well get the well, at its default scale and depth range
     * (taken from its samples).
     */
    void plotWell(Chart chart, Well well) {
        try {
            // The templated blocks are reset to the chosen well with fresh properties. A well
            // block that then has a well gets its default properties before the data is reloaded.
            chart.resetTemplatedBlocks(well.getWellID(), 0, new BlockProperties(), sbdb);
            WellBlock block = chart.getWellBlock();
            if (block != null && block.getWell() != null) {
                block.setDefaultProperties();
            }
            chart.setData();
            setSelectedChartChanged();
        } catch (SQLException | SBException | IOException e) {
            FrameRensaza.showStackError("Error plotting well", e, sbdb);
        }
    }

    /**
     * Adds blocks of the block template selected in the tree to the selected chart template's
     * chart: a scheme block, or blocks for the chosen wells (in the chosen order), for no well, or
     * for a project.
     */
    private void addBlocks() {
        Chart chart = getSelectedChart();
        Object node = getTreeSelection();
        // Blocks can only be added to the chart of a chart template, not to a single-block chart.
        if (chart == null || chart.getTemplate() == null || !(node instanceof BlockTemplate)) {
            JOptionPane.showMessageDialog(this, "Select a chart template's chart and a block template in the tree.",
                    getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        BlockTemplate templ = (BlockTemplate) node;
        try {
            // A scheme block is made straight from its template without a dialog. Other types ask
            // for wells or a project, limited by the chart template's project.
            if (templ.getType() == BlockType.SCHEME) {
                chart.addBlock(ChartFactory.createBlock(sbdb, templ));
            } else {
                Project chartProject = sbdb.getProject(chart.getTemplate().getProjID());
                DialogChartBlockImport dialog = new DialogChartBlockImport(this, true, sbdb, templ.getType(), chartProject, true);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                if (!dialog.isOK()) {
                    return;
                }
                Object o = dialog.getObject();
                // A List result holds wells: one block is made for each, then the blocks are
                // arranged in the dialog's order. Otherwise a Project gives a project block, and
                // anything else gives a block with project ID 0.
                if (o instanceof List) {
                    for (Object well : (List<?>) o) {
                        chart.addBlock(ChartFactory.createBlock(templ, sbdb, ((Well) well).getWellID(), 0, 0, null, null));
                    }
                    chart.organiseBlocks(dialog.getOrder());
                } else {
                    chart.addBlock(ChartFactory.createBlock(templ, sbdb, 0, o instanceof Project ? ((Project) o).getID() : 0,
                            0, null, null));
                }
            }
            chart.setData();
            setSelectedChartChanged();
        } catch (SQLException | SBException | IOException e) {
            FrameRensaza.showStackError("Error adding blocks", e, sbdb);
        }
    }

    /** Adds the panel template selected in the tree to the block template of the selected block. */
    private void addPanelToBlock() {
        Chart chart = getSelectedChart();
        Object node = getTreeSelection();
        // A single-block chart uses its only block; a chart-template chart uses its selected
        // block.
        ChartBlock block = chart == null ? null : chart.getBlockSingle() != null ? chart.getBlockSingle() : chart.getSelectedBlock();
        if (block == null || block.getTemplate() == null || !(node instanceof PanelTemplate)) {
            JOptionPane.showMessageDialog(this, "Select a block in the chart and a panel template in the tree.",
                    getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        PanelTemplate panel = (PanelTemplate) node;
        BlockTemplate templ = block.getTemplate();
        // Compatibility is checked before anything is written. For example, a panel type that
        // canPlot rejects for the block's type is refused with a warning.
        if (!panel.getType().canPlot(templ.getType())) {
            JOptionPane.showMessageDialog(this, "A " + panel.getType() + " panel cannot be plotted in a "
                    + templ.getType().getShortDescr() + " block.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            // The new panel occurrence is appended to a copy of the template's panels, and the
            // whole list is written back.
            List<PanelOcc> occs = new ArrayList<>(templ.getPanels());
            occs.add(new PanelOcc(panel.getID()));
            templ.updatePanels(sbdb, BlockTemplate.createPanelOccUpdates(occs));
            sbdb.commit();
            // Observers are notified only after the commit; then the chart reloads so the new
            // panel appears.
            templ.notifyObservers();
            chart.setData();
            setSelectedChartChanged();
        } catch (SQLException | SBException | SBPermissionException | IOException e) {
            sbdb.doRollback();
            FrameRensaza.showStackError("Error adding panel", e, sbdb);
        }
    }

    /**
     * Adds the correlation template or standard correlation selected in the tree to the selected
     * chart, with the first block's version; a standard one takes every line type, and one of
     * zones the chart's first scheme of its kind at the default level.
     */
    private void addCorrelation() {
        Chart chart = getSelectedChart();
        Object node = getTreeSelection();
        if (chart == null || !(node instanceof CorrelationTemplate || node instanceof CorrelationStandard)
                || chart.getBlocks().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Select a chart and a correlation template in the tree.", getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The correlation uses the first block's interpretation; the empty-blocks test above
        // guarantees that block exists.
        int interpID = chart.getBlocks().get(0).getInterpID();
        try {
            Correlation corr;
            if (node instanceof CorrelationTemplate) {
                CorrelationTemplate templ = (CorrelationTemplate) node;
                corr = Correlation.createCorrelation(templ, new CorrTemplateOcc(templ.getID(), interpID, true, null, null, 0, false));
            } else {
                CorrelationStandard std = (CorrelationStandard) node;
                int schID = 0, hier = 0;
                // Standard correlations of a unit type need a scheme: the chart's first IGD scheme
                // of that type. If there is none, a message is shown and nothing is added.
                if (CorrelationType.isUnitType(std.type)) {
                    int igdType = DataType.getIGDType(std.type.getDataType());
                    IGDScheme scheme = chart.getIGDSchemes(igdType, interpID, true, sbdb).stream().findFirst().orElse(null);
                    if (scheme == null) {
                        JOptionPane.showMessageDialog(this, "The chart shows no " + std.type.toShortString() + ".", getTitle(),
                                JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    schID = scheme.getID();
                    // The hierarchy level is the default one for that IGD type.
                    hier = IGDIntervalZone.getDefaultHier(igdType);
                }
                corr = Correlation.createCorrelation(new CorrStdOcc(std.type, std.scope, CorrelationType.getDataTypes(std.type), true,
                        null, interpID, schID, hier, 0, false), sbdb);
            }
            chart.addCorrelation(corr);
            chart.setData(corr);
            setSelectedChartChanged();
            // The new correlation's properties are shown at once so it can be adjusted.
            showProperties(corr);
        } catch (SQLException | SBException e) {
            FrameRensaza.showStackError("Error adding correlation", e, sbdb);
        }
    }

    private void selectCorrelation() {
        Chart chart = getSelectedChart();
        // A chart without correlations does nothing, so the list is never empty.
        if (chart == null || !chart.hasCorrelations()) {
            return;
        }
        Object corr = JOptionPane.showInputDialog(this, "Correlation:", "Correlation properties",
                JOptionPane.QUESTION_MESSAGE, null, chart.getCorrelations().toArray(), null);
        if (corr != null) {
            chart.setSelectedCorrelation((Correlation) corr);
            showProperties(corr);
        }
    }

    private void blockList() {
        // The block list only applies to the charts of chart templates.
        if (getSelectedChart() == null || getSelectedChart().getTemplate() == null) {
            return;
        }
        DialogBlockList dialog = new DialogBlockList(this, true);
        dialog.updateBlockList();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    private void depthRange() {
        if (getSelectedChart() == null) {
            return;
        }
        DialogChartBlockDepthRange dialog = new DialogChartBlockDepthRange(this, true, sbdb, getSelectedChart());
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // The chart is refreshed whether or not the dialog was confirmed.
        setSelectedChartChanged();
    }

    private void export(boolean vector) {
        try {
            // The demo-license flag is passed on to the exporter, as it is for printing.
            ChartExporter.saveChart(getSelectedChart(), vector, this, sbdb, SbugsLicense.isDemoLicense());
        } catch (SBException e) {
            StackError.showStackError("Error", e);
        }
    }

    private void zoom(boolean in) {
        if (getSelectedPane() != null) {
            getSelectedPane().zoom(in);
        }
    }

    /** Chart properties (fonts, header, key, scales) of the selected chart. */
    private void chartProperties() {
        Chart chart = getSelectedChart();
        if (chart == null) {
            return;
        }
        try {
            // A single-block chart is always treated as writable here; a chart template asks its
            // own canWrite.
            boolean canWrite = chart.getTemplate() == null || chart.getTemplate().canWrite(sbdb, null);
            DialogChartFont dialog = new DialogChartFont(this, true, chart.getProperties(), sbdb,
                    chart.getTemplate() == null ? chart.getBlockSingle() : null, true, true, canWrite, false);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                chart.setData();
                setSelectedChartChanged();
            }
        } catch (SQLException | SBException | IOException e) {
            FrameRensaza.showStackError("Error", e, sbdb);
        }
    }

    /** The tabs showing a chart template, or a block template alone. */
    private List<JScrollPaneChart> getPanes(Integer chartID, Integer blockID) {
        // A null chartID or blockID means that kind of tab is not matched. Tabs are matched by
        // template ID, not by object.
        List<JScrollPaneChart> panes = new ArrayList<>();
        for (Component c : jTabbedPaneCharts.getComponents()) {
            Chart chart = ((JScrollPaneChart) c).getChart();
            // The Integer arguments are unboxed by ==, so IDs are compared by value.
            if (chartID != null && chart.getTemplate() != null && chart.getTemplate().getID() == chartID
                    || blockID != null && chart.getTemplate() == null && chart.getBlockSingle() != null
                    && chart.getBlockSingle().getTemplate() != null && chart.getBlockSingle().getTemplate().getID() == blockID) {
                panes.add((JScrollPaneChart) c);
            }
        }
        return panes;
    }

    @Override
    public void chartWillBeDeleted(int chartTemplateID) {
        // Tabs of the deleted template are closed without asking about unsaved changes.
        getPanes(chartTemplateID, null).forEach(this::removeTab);
    }

    @Override
    public void blockWillBeDeleted(int blockTemplateID, boolean fromRefresh) {
        // Matching single-block tabs are closed and the tree is rebuilt without the template.
        getPanes(null, blockTemplateID).forEach(this::removeTab);
        treeModel.fireTreeStructureChanged();
    }

    @Override
    public void wellWillBeDeleted(int wellID) {
        // Every open chart is told, whatever template it comes from.
        for (Component c : jTabbedPaneCharts.getComponents()) {
            ((JScrollPaneChart) c).getChart().wellDeleted(wellID);
        }
    }

    /** Told to the windows that plot a chart template for their well; this window saved it. */
    @Override
    public void templateWellBlockRemovedFromChart(int chartTemplateID) {
    }

    @Override
    public void panelTemplateWillBeDeleted(int panelTemplateID) {
        // The properties are cleared only when they show the template being deleted.
        if (panelModel.getPanelTemplate() != null && panelModel.getPanelTemplate().getID() == panelTemplateID) {
            showProperties(null);
        }
        treeModel.fireTreeStructureChanged();
    }

    @Override
    public void templateDescrUpdated(TemplateDescr template) {
        // Every tab is retitled, because the renamed template may be shown in any of them.
        for (Component c : jTabbedPaneCharts.getComponents()) {
            updateTabTitle((JScrollPaneChart) c);
        }
        treeModel.fireTreeStructureChanged();
    }

    @Override
    public void templateAdded(TemplateDescr template) {
        treeModel.fireTreeStructureChanged();
    }

    @Override
    public void corrTemplateWillBeDeleted(int corrID) {
        treeModel.fireTreeStructureChanged();
    }

    @Override
    public void wellWillbeRemovedFromProject(int wellID, int projID) {
    }
}
