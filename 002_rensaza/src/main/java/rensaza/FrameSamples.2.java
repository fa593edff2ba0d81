package rensaza;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import ixtenix.core.Chart;

/**
 * This frame holds well tabs on the left and a stratigraphic schemes chart on the right of a split
 * pane. It also builds the full menu bar, with each item forwarding to its own handler method.
 */
@SuppressWarnings("serial")
public class FrameSamples extends SBFrame {

    /**
     * The JPanel that holds charts in the schemes tab.
     */
    private final ChartJPanel schemeChartJPanel = new ChartJPanel(new Chart());

    /**
     * This method builds every component, wires each listener to a same-named handler, and sets
     * the default selections. It then lays out the split pane and packs the frame. Handlers
     * receive the original event unchanged.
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
        // schemeChartJPanel must already exist here. Field initializers run before any constructor
        // body, so it is set before this method can be called.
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

        // Closing the window does nothing by itself. formWindowClosing decides whether and how the
        // frame goes away, so any exit checks must live in that handler.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // The 900 px minimum width leaves room for both pane minimums plus the divider (350 + 385
        // + 15 = 750).
        setMinimumSize(new java.awt.Dimension(900, 720));
        // Focus gain and loss are forwarded to formWindowGainedFocus and formWindowLostFocus,
        // which receive the original WindowEvent.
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
        jSplitPane1.setDividerSize(15);
        // 80% of any extra width goes to the well tabs on the left and 20% to the schemes tab. For
        // example, widening the frame by 100 px gives 80 px to the left and 20 px to the right.
        jSplitPane1.setResizeWeight(0.8);
        // One-touch arrows on the 15 px divider let the user collapse either side entirely.
        jSplitPane1.setOneTouchExpandable(true);

        // Together with the 600 px minimum of the schemes tabs, this keeps the split pane from
        // collapsing either side below a usable height.
        jTabbedPaneWell.setMinimumSize(new java.awt.Dimension(350, 600));
        // Changing the selected well tab calls jTabbedPaneWellStateChanged. Adding or removing
        // tabs can also fire this event, not just user clicks.
        jTabbedPaneWell.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTabbedPaneWellStateChanged(evt);
            }
        });
        jSplitPane1.setLeftComponent(jTabbedPaneWell);
        // Accessible names identify the two tab panes for assistive technology. They are
        // independent of the visible tab titles.
        jTabbedPaneWell.getAccessibleContext().setAccessibleName("well");

        jTabbedPaneSchemes.setMinimumSize(new java.awt.Dimension(385, 600));
        // Changing the selected schemes tab calls jTabbedPaneSchemesStateChanged. It can also fire
        // when tabs are added.
        jTabbedPaneSchemes.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTabbedPaneSchemesStateChanged(evt);
            }
        });

        // A fixed, non-floatable toolbar matches the layout below, which reserves a 34 px high row
        // for it.
        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        // getResource returns null when the icon is not on the classpath, and constructing an
        // ImageIcon from null fails. Every icon path used in this method must therefore ship with
        // the application.
        jButtonSchemeZoomIn.setIcon(new ImageIcon(getClass().getResource("/resources/icon/ZoomIn16.png")));
        jButtonSchemeZoomIn.setBorderPainted(false);
        // Toolbar buttons do not take keyboard focus. Clicking them leaves focus on whatever
        // component had it, such as the chart or a table.
        jButtonSchemeZoomIn.setFocusable(false);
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
        jButtonEditSchemeChart.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditSchemeChartActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonEditSchemeChart);

        org.jdesktop.layout.GroupLayout jPanelSchemeLayout = new org.jdesktop.layout.GroupLayout(jPanelScheme);
        jPanelScheme.setLayout(jPanelSchemeLayout);
        // Horizontally, the toolbar keeps its preferred width (253 px), while the chart scroll
        // pane starts at 621 px and may grow without limit as the panel widens.
        jPanelSchemeLayout.setHorizontalGroup(
            jPanelSchemeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelSchemeLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelSchemeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jToolBar1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 253, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jScrollPaneSchemeChart, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 621, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertically, the toolbar is fixed at 34 px and the chart scroll pane takes all remaining
        // height, starting from 616 px.
        jPanelSchemeLayout.setVerticalGroup(
            jPanelSchemeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelSchemeLayout.createSequentialGroup()
                .add(jToolBar1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 34, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPaneSchemeChart, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 616, Short.MAX_VALUE)
                .addContainerGap())
        );

        // The schemes panel is the only tab added to jTabbedPaneSchemes in this method.
        jTabbedPaneSchemes.addTab("Stratigraphic Schemes", new ImageIcon(getClass().getResource("/resources/icon/FrameSamples_SchemeTab.png")), jPanelScheme); // NOI18N

        jSplitPane1.setRightComponent(jTabbedPaneSchemes);
        jTabbedPaneSchemes.getAccessibleContext().setAccessibleName("Stratigraphic Schemes");

        jMenuFile.setText("File");

        // getMenuShortcutKeyMask gives the platform's menu modifier (Ctrl on Windows and Linux,
        // Command on macOS). The same letter with Shift added is given to the sibling action, for
        // example Open project.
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

        jMenuItemDetachWell.setText("Detach selected well tab");
        jMenuItemDetachWell.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDetachWellActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemDetachWell);

        jMenuItemDetachChart.setText("Detach selected well chart tab");
        jMenuItemDetachChart.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDetachChartActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemDetachChart);

        jMenuItemRemoveWell.setText("Remove selected well tab");
        jMenuItemRemoveWell.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemRemoveWellActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemRemoveWell);

        jMenuFile.add(jSeparator27);

        jMenuItemSaveAsProject.setText("Save open wells as project...");
        jMenuItemSaveAsProject.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSaveAsProjectActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemSaveAsProject);

        jMenuItemOpenTemplateAll.setText("Open chart template tab for all wells...");
        jMenuItemOpenTemplateAll.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemOpenTemplateAllActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemOpenTemplateAll);

        jMenuFile.add(jSeparator5);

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

        // Each ButtonGroup keeps its radio items mutually exclusive. One item per group is
        // selected here so the initial state is defined before any handler runs.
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

        // The M shortcut selects counting mode and Shift+M selects editing mode. Both items share
        // buttonGroupMode, so exactly one mode is active.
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
        // The editing mode is selected at start, so clicks open the Occurrence dialog rather than
        // incrementing counts.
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

        // Q and Shift+Q switch between quantitative and semi-quantitative entry. Quantitative is
        // selected at start.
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

        jCheckBoxMenuItemTotaliser.setText("Set count limit");
        jCheckBoxMenuItemTotaliser.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemTotaliserActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jCheckBoxMenuItemTotaliser);

        jMenuItemMultiplier.setText("Set count multiplier button");
        // The multiplier item starts disabled. Only code that enables it makes it usable; the "Set
        // count limit" item sits next to it in the menu.
        jMenuItemMultiplier.setEnabled(false);
        jMenuItemMultiplier.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemMultiplierActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jMenuItemMultiplier);

        jCheckBoxMenuItemOccSound.setText("Play confirmation sounds");
        jCheckBoxMenuItemOccSound.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemOccSoundActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jCheckBoxMenuItemOccSound);

        jMenuMultiClick.setText("Multi-click behaviour");

        buttonGroupClick.add(jRadioButtonMenuItemDoubleClick);
        // Double-click counting is the default multi-click behaviour.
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
        // The picklist view starts in single-column mode.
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

        // All three name-part options start selected, so taxon names in the picklist initially
        // show author, category and code.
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

        jMenuItemPicklistHighlighting.setText("Highlighting...");
        jMenuItemPicklistHighlighting.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPicklistHighlightingActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemPicklistHighlighting);

        jMenuPicklist.add(jSeparator28);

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

        buttonGroupWellTabTitles.add(jRadioButtonMenuItemWellNames);
        // Well tabs start titled by well name rather than code.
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

        // This radio item belongs to no ButtonGroup, so clicking it again clears it and it behaves
        // like an on/off toggle. It starts switched on.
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

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The split pane fills the whole content pane. It starts 1011 px wide and stretches with
        // the frame.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jSplitPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 1011, Short.MAX_VALUE)
        );
        // The split pane is aligned to the trailing edge and sized to its own preferences
        // vertically.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jSplitPane1)
        );

        jSplitPane1.setRightComponent(jTabbedPaneSchemes);
        jSplitPane1.setLeftComponent(jTabbedPaneWell);

        // pack sizes the frame to the preferred sizes of its contents, but never below the minimum
        // set above.
        pack();

    }

    private JTabbedPaneWell jTabbedPaneWell;
    private javax.swing.ButtonGroup buttonGroupBiocommTaxaOptions;
    private javax.swing.ButtonGroup buttonGroupClick;
    private javax.swing.ButtonGroup buttonGroupMode;
    private javax.swing.ButtonGroup buttonGroupPickMode;
    private javax.swing.ButtonGroup buttonGroupPicklist;
    private javax.swing.ButtonGroup buttonGroupWellTabTitles;
    private javax.swing.JButton jButtonEditSchemeChart;
    private javax.swing.JButton jButtonSchemePanelProperites;
    private javax.swing.JButton jButtonSchemeZoomIn;
    private javax.swing.JButton jButtonSchemeZoomOut;
    private javax.swing.JButton jButtonSelectSchemePanel;
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemAutoFlagCvRw;
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemExcludeRwCvTotals;
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemGrainSize;
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemOccSound;
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemPickAuthor;
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemPickCat;
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemPickCode;
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemTotaliser;
    private javax.swing.JMenu jMenu2;
    private javax.swing.JMenu jMenu3;
    private javax.swing.JMenu jMenu5;
    private javax.swing.JMenu jMenu6;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JMenu jMenuFile;
    private javax.swing.JMenu jMenuHelp;
    private javax.swing.JMenuItem jMenuItemAbnSchemes;
    private javax.swing.JMenuItem jMenuItemAnalysesWeight;
    private javax.swing.JMenuItem jMenuItemAnlysesMerge;
    private javax.swing.JMenuItem jMenuItemChartExportSBG;
    private javax.swing.JMenuItem jMenuItemClear;
    private javax.swing.JMenuItem jMenuItemClearSelection;
    private javax.swing.JMenuItem jMenuItemCreateVoiceRecognitionFile;
    private javax.swing.JMenuItem jMenuItemDetachChart;
    private javax.swing.JMenuItem jMenuItemDetachWell;
    private javax.swing.JMenuItem jMenuItemExit;
    private javax.swing.JMenuItem jMenuItemExportChartHelp;
    private javax.swing.JMenuItem jMenuItemExportHTML;
    private javax.swing.JMenuItem jMenuItemExportImgGallery;
    private javax.swing.JMenuItem jMenuItemExportRastor;
    private javax.swing.JMenuItem jMenuItemExportVector;
    private javax.swing.JMenuItem jMenuItemHelpAnalyses;
    private javax.swing.JMenuItem jMenuItemHelpHome;
    private javax.swing.JMenuItem jMenuItemHelpInterp;
    private javax.swing.JMenuItem jMenuItemHelpMenu;
    private javax.swing.JMenuItem jMenuItemHelpOccurrences;
    private javax.swing.JMenuItem jMenuItemHelpOverlays;
    private javax.swing.JMenuItem jMenuItemHelpPicklist;
    private javax.swing.JMenuItem jMenuItemHelpSamples;
    private javax.swing.JMenuItem jMenuItemHelpSchemes;
    private javax.swing.JMenuItem jMenuItemHelpchart;
    private javax.swing.JMenuItem jMenuItemInsertGroup;
    private javax.swing.JMenuItem jMenuItemInsertTaxa;
    private javax.swing.JMenuItem jMenuItemInsertWellOutcrop;
    private javax.swing.JMenuItem jMenuItemMultiplier;
    private javax.swing.JMenuItem jMenuItemNewOverlay;
    private javax.swing.JMenuItem jMenuItemNumericCode;
    private javax.swing.JMenuItem jMenuItemOpenOverlay;
    private javax.swing.JMenuItem jMenuItemOpenProject;
    private javax.swing.JMenuItem jMenuItemOpenTemplateAll;
    private javax.swing.JMenuItem jMenuItemOverlayEdit;
    private javax.swing.JMenuItem jMenuItemOverlayWeb;
    private javax.swing.JMenuItem jMenuItemParseSample;
    private javax.swing.JMenuItem jMenuItemPicklistEdit;
    private javax.swing.JMenuItem jMenuItemPicklistHighlighting;
    private javax.swing.JMenuItem jMenuItemPicklistNew;
    private javax.swing.JMenuItem jMenuItemPicklistRemove;
    private javax.swing.JMenuItem jMenuItemPrintAnalyses;
    private javax.swing.JMenuItem jMenuItemPrintChart;
    private javax.swing.JMenuItem jMenuItemPrintImgGal;
    private javax.swing.JMenuItem jMenuItemPrintScheme;
    private javax.swing.JMenuItem jMenuItemRemoveWell;
    private javax.swing.JMenuItem jMenuItemSampleCopy;
    private javax.swing.JMenuItem jMenuItemSampleGenerate;
    private javax.swing.JMenuItem jMenuItemSampleMerge;
    private javax.swing.JMenuItem jMenuItemSampleMergeAll;
    private javax.swing.JMenuItem jMenuItemSampleMove;
    private javax.swing.JMenuItem jMenuItemSaveAsGroup;
    private javax.swing.JMenuItem jMenuItemSaveAsProject;
    private javax.swing.JMenuItem jMenuItemSelectWell;
    private javax.swing.JMenuItem jMenuItemTableDefaults;
    private javax.swing.JMenuItem jMenuItemTableOptions;
    private javax.swing.JMenuItem jMenuItemTaxonReassign;
    private javax.swing.JMenuItem jMenuItemViewFilteredOccs;
    private javax.swing.JMenuItem jMenuItemViewSelectInAllWells;
}
