package rensaza;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Main organiser window: a menu bar, a toolbar of shortcuts, a destination-project selector and a
 * tabbed pane. It implements PropertyChangeListener.
 */
public class FrameOrganiser extends SBFrame implements PropertyChangeListener {

    /**
     * One model is shared by jComboBoxProject and jComboBoxChartProject, so both list the same
     * projects and share one selected item. Choosing a project in either box changes the other.
     * Keep the single instance if those two must stay in step.
     */
    private final DefaultComboBoxModel projectModel = new DefaultComboBoxModel();
    
    private ButtonGroup buttonGroupMenuUnits;
    private JButton jButtonDataTypes;
    private JButton jButtonExport;
    private JButton jButtonImport;
    private JButton jButtonOpenFile;
    private JButton jButtonOpenProject;
    private JButton jButtonOpenWells;
    private JButton jButtonProject;
    private JButton jButtonSaveToDatabase;
    private JButton jButtonSaveToFile;
    private JCheckBoxMenuItem jCheckBoxMenuItemAutoMatch;
    private JCheckBoxMenuItem jCheckBoxMenuItemAutoScroll;
    private JComboBox jComboBoxChartProject;
    private JComboBox jComboBoxProject;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JMenu jMenu1;
    private JMenu jMenu2;
    private JMenu jMenu3;
    private JMenu jMenuAutoMatch;
    private JMenuBar jMenuBar1;
    private JMenu jMenuFile;
    private JMenu jMenuHelp;
    private JMenuItem jMenuItem1;
    private JMenuItem jMenuItemAutoMatchSource;
    private JMenuItem jMenuItemDataTypes;
    private JMenuItem jMenuItemEPaleo;
    private JMenuItem jMenuItemExit;
    private JMenuItem jMenuItemExportProjectEvents;
    private JMenuItem jMenuItemExportWordReport;
    private JMenuItem jMenuItemExportXLSInterpretedWorkbook;
    private JMenuItem jMenuItemGuidedExport;
    private JMenuItem jMenuItemGuidedExportBHP;
    private JMenuItem jMenuItemGuidedExportSPDC;
    private JMenuItem jMenuItemGuidedImport;
    private JMenuItem jMenuItemHelpMatch;
    private JMenuItem jMenuItemHelpMenu;
    private JMenuItem jMenuItemLoadWorkspace;
    private JMenuItem jMenuItemMatchAbundance;
    private JMenuItem jMenuItemMatchAgeCurves;
    private JMenuItem jMenuItemMatchAnalysts;
    private JMenuItem jMenuItemMatchCmpStds;
    private JMenuItem jMenuItemMatchEnvSchemes;
    private JMenuItem jMenuItemMatchEvents;
    private JMenuItem jMenuItemMatchGenera;
    private JMenuItem jMenuItemMatchIGDIntervals;
    private JMenuItem jMenuItemMatchIGDSchemes;
    private JMenuItem jMenuItemMatchInterp;
    private JMenuItem jMenuItemMatchLogDef;
    private JMenuItem jMenuItemMatchSets;
    private JMenuItem jMenuItemMatchTaxa;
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

    /**
     * Builds every component, wires each control to its handler and lays out the content pane. It
     * must run before any field declared here is used, since they are all null until it assigns
     * them.
     */
    private void initComponents() {

        buttonGroupMenuUnits = new ButtonGroup();
        // This panel gets its own layout below but is not added to the frame here. It is only
        // built so it can be shown on its own.
        jPanelSaveChartsInDatabase = new JPanel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jComboBoxChartProject = new JComboBox();
        jMenuItem1 = new JMenuItem();
        jToolBar1 = new JToolBar();
        jButtonImport = new JButton();
        jButtonExport = new JButton();
        jSeparator3 = new JToolBar.Separator();
        jButtonOpenFile = new JButton();
        jButtonOpenWells = new JButton();
        jButtonOpenProject = new JButton();
        jSeparator4 = new JToolBar.Separator();
        jButtonSaveToDatabase = new JButton();
        jButtonSaveToFile = new JButton();
        jSeparator7 = new JToolBar.Separator();
        jButtonDataTypes = new JButton();
        jTabbedPane1 = new JTabbedPane();
        jLabel1 = new JLabel();
        jButtonProject = new JButton();
        jComboBoxProject = new JComboBox();
        jMenuBar1 = new JMenuBar();
        jMenuFile = new JMenu();
        jMenuItemGuidedImport = new JMenuItem();
        jMenuItemGuidedExport = new JMenuItem();
        jSeparator1 = new JPopupMenu.Separator();
        jMenuOpenFile = new JMenu();
        jMenuItemOpenCommon = new JMenuItem();
        jSeparator10 = new JPopupMenu.Separator();
        jMenuItemOpenDEX = new JMenuItem();
        jMenuItemOpenXML = new JMenuItem();
        jMenuItemOpenCSV = new JMenuItem();
        jMenuItemOpenZip = new JMenuItem();
        jMenuItemOpenBugWare = new JMenuItem();
        jMenuItemOpenBugWareDictionary = new JMenuItem();
        jMenuItemOpenChecklist = new JMenuItem();
        jMenuItemOpenRG = new JMenuItem();
        jMenuItemOpenSbugs = new JMenuItem();
        jMenuItemOpenSISSbugs = new JMenuItem();
        jMenuItemOpenGeoSci = new JMenuItem();
        jMenuItemOpenIGDXLS = new JMenuItem();
        jMenuItemOpenOWXLS = new JMenuItem();
        jMenuItemOpenSampleXLS = new JMenuItem();
        jMenuItemOpenSampleOccXLS = new JMenuItem();
        jMenuItemOpenSampleOccXLS2 = new JMenuItem();
        jMenuItemOpenWellHeaderXLS = new JMenuItem();
        jMenuItemOpenEventsBSEE = new JMenuItem();
        jMenuItemOpenEventsGoM = new JMenuItem();
        jMenuItemOpenBuakLithostrat = new JMenuItem();
        jMenuItemReadPaleoenvironmentIntervals = new JMenuItem();
        jMenuItemReadWellLithology = new JMenuItem();
        jMenuItemEPaleo = new JMenuItem();
        jSeparator12 = new JPopupMenu.Separator();
        jMenuItemOpenTSCreator = new JMenuItem();
        jMenuItemODM = new JMenuItem();
        jMenuItemPDI = new JMenuItem();
        jMenuItemOpenWells = new JMenuItem();
        jMenuItemOpenProject = new JMenuItem();
        jSeparator2 = new JPopupMenu.Separator();
        jMenuItemSaveInDatabase = new JMenuItem();
        jMenuItemSaveChartsInDatabase = new JMenuItem();
        jMenuSaveToFile = new JMenu();
        jMenuItemSaveZipFile = new JMenuItem();
        jMenuItemSaveDEX = new JMenuItem();
        jMenuItemSaveText = new JMenuItem();
        jMenu2 = new JMenu();
        jMenuItemSaveChronoBathy = new JMenuItem();
        jMenuItemSaveRanges = new JMenuItem();
        jMenuItemSampleSummaryExport = new JMenuItem();
        jMenu3 = new JMenu();
        jMenuItemGuidedExportBHP = new JMenuItem();
        jMenuItemGuidedExportSPDC = new JMenuItem();
        jMenuItemExportXLSInterpretedWorkbook = new JMenuItem();
        jMenuItemMultiWellFlatFile = new JMenuItem();
        jMenuItemExportProjectEvents = new JMenuItem();
        jMenuItemExportWordReport = new JMenuItem();
        jSeparator15 = new JPopupMenu.Separator();
        jMenuItemReplaceAll = new JMenuItem();
        jMenuItemReport = new JMenuItem();
        jSeparator6 = new JPopupMenu.Separator();
        jMenuItemExit = new JMenuItem();
        jMenuView = new JMenu();
        jMenuItemDataTypes = new JMenuItem();
        jMenuItemViewVersion = new JMenuItem();
        jMenuItemRemoveVersion = new JMenuItem();
        jMenuItemViewExclude = new JMenuItem();
        jSeparator11 = new JPopupMenu.Separator();
        jMenuItemLoadWorkspace = new JMenuItem();
        jSeparator5 = new JPopupMenu.Separator();
        jCheckBoxMenuItemAutoScroll = new JCheckBoxMenuItem();
        jMenu1 = new JMenu();
        jRadioButtonMenuItemMetres = new JRadioButtonMenuItem();
        jRadioButtonMenuItemFeet = new JRadioButtonMenuItem();
        jRadioButtonMenuItemDrilled = new JRadioButtonMenuItem();
        jMenuMatch = new JMenu();
        jMenuAutoMatch = new JMenu();
        jCheckBoxMenuItemAutoMatch = new JCheckBoxMenuItem();
        jMenuItemAutoMatchSource = new JMenuItem();
        jSeparator14 = new JPopupMenu.Separator();
        jMenuItemMatchInterp = new JMenuItem();
        jMenuItemMatchAbundance = new JMenuItem();
        jMenuItemMatchAnalysts = new JMenuItem();
        jMenuItemMatchTaxa = new JMenuItem();
        jMenuItemMatchEvents = new JMenuItem();
        jMenuItemMatchIGDIntervals = new JMenuItem();
        jMenuItemMatchEnvSchemes = new JMenuItem();
        jMenuItemMatchLogDef = new JMenuItem();
        jSeparator13 = new JPopupMenu.Separator();
        jMenuItemMatchWells = new JMenuItem();
        jSeparator9 = new JPopupMenu.Separator();
        jMenuItemMatchIGDSchemes = new JMenuItem();
        jMenuItemMatchCmpStds = new JMenuItem();
        jMenuItemMatchGenera = new JMenuItem();
        jMenuItemMatchTxGroups = new JMenuItem();
        jMenuItemMatchSets = new JMenuItem();
        jMenuItemMatchAgeCurves = new JMenuItem();
        jMenuHelp = new JMenu();
        jMenuItemOrganiserHelp = new JMenuItem();
        jSeparator8 = new JPopupMenu.Separator();
        jMenuItemHelpMenu = new JMenuItem();
        jMenuItemHelpMatch = new JMenuItem();

        // ORing BOLD into the current style keeps any style the label already has, such as italic,
        // and adds bold to it.
        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | java.awt.Font.BOLD));
        jLabel2.setText("Save all charts in database?");

        jLabel3.setText("All charts will be saved to project:");

        // This box can show up to 50 rows before it scrolls. The box in the frame header can show
        // only 30, though both use the same model.
        jComboBoxChartProject.setMaximumRowCount(50);
        jComboBoxChartProject.setModel(projectModel);

        GroupLayout jPanelSaveChartsInDatabaseLayout = new GroupLayout(jPanelSaveChartsInDatabase);
        jPanelSaveChartsInDatabase.setLayout(jPanelSaveChartsInDatabaseLayout);
        // The inner group is built with resizable false, so the two labels and the combo box are
        // stretched to one shared width. That width is set by the widest of the three.
        jPanelSaveChartsInDatabaseLayout.setHorizontalGroup(
            jPanelSaveChartsInDatabaseLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelSaveChartsInDatabaseLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelSaveChartsInDatabaseLayout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(jLabel2)
                    .add(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jComboBoxChartProject, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The vertical stack is: bold question, a fixed 18-pixel gap, the explanatory label, a
        // standard related gap, then the combo box at its preferred height. The bottom gap is 17
        // pixels and may grow.
        jPanelSaveChartsInDatabaseLayout.setVerticalGroup(
            jPanelSaveChartsInDatabaseLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelSaveChartsInDatabaseLayout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel2)
                .add(18, 18, 18)
                .add(jLabel3)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jComboBoxChartProject, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(17, Short.MAX_VALUE))
        );

        jMenuItem1.setText("jMenuItem1");

        // DISPOSE_ON_CLOSE disposes the window when the user closes it. That is what makes
        // windowClosed below fire; with DO_NOTHING_ON_CLOSE or HIDE_ON_CLOSE the windowClosed
        // handler would not run on a close click.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        // A fixed toolbar cannot be dragged out of the frame. The vertical layout below relies on
        // it staying at the top with a height of 33.
        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        // getResource returns null for a missing path, and new ImageIcon with a null URL throws
        // NullPointerException. So every icon path here must exist on the classpath or the frame
        // fails to build. The leading slash resolves the path from the classpath root rather than
        // from this package.
        jButtonImport.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameOrganiser_GuidedImport.png"))); // NOI18N
        jButtonImport.setToolTipText("Guided import");
        jButtonImport.setBorderPainted(false);
        // Toolbar buttons are not focusable, so clicking one leaves keyboard focus where it was,
        // for example in the tabbed content.
        jButtonImport.setFocusable(false);
        jButtonImport.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonImport.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonImport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonImportActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonImport);
        jButtonImport.getAccessibleContext().setAccessibleDescription("");

        jButtonExport.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameOrganiser_GuidedExport.png"))); // NOI18N
        jButtonExport.setToolTipText("Guided export");
        jButtonExport.setBorderPainted(false);
        jButtonExport.setFocusable(false);
        jButtonExport.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonExport.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonExport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonExportActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonExport);
        jButtonExport.getAccessibleContext().setAccessibleDescription("");
        // Separators split the toolbar into groups: guided import/export, open actions, save
        // actions, then data types.
        jToolBar1.add(jSeparator3);

        jButtonOpenFile.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameOrganiser_OpenFile.png"))); // NOI18N
        jButtonOpenFile.setToolTipText("Open common file type");
        jButtonOpenFile.setBorderPainted(false);
        jButtonOpenFile.setFocusable(false);
        jButtonOpenFile.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonOpenFile.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonOpenFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOpenFileActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonOpenFile);

        // This icon is loaded from the frameicon folder rather than icon, unlike the other toolbar
        // buttons.
        jButtonOpenWells.setIcon(new ImageIcon(getClass().getResource("/resources/frameicon/24Wells.png"))); // NOI18N
        jButtonOpenWells.setToolTipText("Open wells");
        jButtonOpenWells.setBorderPainted(false);
        jButtonOpenWells.setFocusable(false);
        jButtonOpenWells.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonOpenWells.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonOpenWells.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOpenWellsActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonOpenWells);

        jButtonOpenProject.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameOrganiser_OpenProject.png"))); // NOI18N
        jButtonOpenProject.setToolTipText("Open project");
        jButtonOpenProject.setBorderPainted(false);
        jButtonOpenProject.setFocusable(false);
        jButtonOpenProject.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonOpenProject.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonOpenProject.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOpenProjectActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonOpenProject);
        jToolBar1.add(jSeparator4);

        jButtonSaveToDatabase.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameOrganiser_SaveToDB.png"))); // NOI18N
        jButtonSaveToDatabase.setToolTipText("Save workspace to database");
        jButtonSaveToDatabase.setBorderPainted(false);
        jButtonSaveToDatabase.setFocusable(false);
        jButtonSaveToDatabase.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonSaveToDatabase.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonSaveToDatabase.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSaveToDatabaseActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonSaveToDatabase);

        jButtonSaveToFile.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameOrganiser_SaveToFile.png"))); // NOI18N
        jButtonSaveToFile.setToolTipText("Save workspace to a file");
        jButtonSaveToFile.setBorderPainted(false);
        jButtonSaveToFile.setFocusable(false);
        jButtonSaveToFile.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonSaveToFile.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonSaveToFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSaveToFileActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonSaveToFile);
        jToolBar1.add(jSeparator7);

        jButtonDataTypes.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameOrganiser_ViewDataTypes.png"))); // NOI18N
        jButtonDataTypes.setToolTipText("Data types");
        jButtonDataTypes.setBorderPainted(false);
        jButtonDataTypes.setFocusable(false);
        jButtonDataTypes.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonDataTypes.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonDataTypes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDataTypesActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonDataTypes);

        // The tab strip itself never takes focus, so focus goes to the components inside the tabs.
        jTabbedPane1.setFocusable(false);

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD));
        jLabel1.setText("Destination Project:");

        jButtonProject.setText("...");
        jButtonProject.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonProjectActionPerformed(evt);
            }
        });

        // Shares projectModel with jComboBoxChartProject; see the field comment.
        jComboBoxProject.setMaximumRowCount(30);
        jComboBoxProject.setModel(projectModel);
        // Not focusable, so selecting a project by mouse does not move keyboard focus off the
        // working area.
        jComboBoxProject.setFocusable(false);

        jMenuFile.setText("File");

        // getMenuShortcutKeyMask picks the platform's menu modifier, for example Command on macOS
        // and Ctrl on Windows, so this shortcut follows platform convention.
        jMenuItemGuidedImport.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        jMenuItemGuidedImport.setText("Guided import...");
        jMenuItemGuidedImport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemGuidedImportActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemGuidedImport);

        jMenuItemGuidedExport.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        jMenuItemGuidedExport.setText("Guided export...");
        jMenuItemGuidedExport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemGuidedExportActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemGuidedExport);
        jMenuFile.add(jSeparator1);

        jMenuOpenFile.setText("Open file...");

        // This accelerator uses a fixed CTRL_MASK, not the platform menu mask used by the other
        // shortcuts in this menu. Its modifier therefore stays Ctrl on every platform.
        jMenuItemOpenCommon.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
        // A font style value of 1 is Font.BOLD. It makes this entry stand out as the main choice
        // in the Open file submenu.
        jMenuItemOpenCommon.setFont(new java.awt.Font("Segoe UI", 1, 12)); // NOI18N
        jMenuItemOpenCommon.setText("Common types...");
        jMenuItemOpenCommon.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenCommonActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenCommon);
        jMenuOpenFile.add(jSeparator10);

        jMenuItemOpenDEX.setText("DEX...");
        jMenuItemOpenDEX.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenDEXActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenDEX);

        jMenuItemOpenXML.setText("XML...");
        jMenuItemOpenXML.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenXMLActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenXML);

        jMenuItemOpenCSV.setText("CSV...");
        jMenuItemOpenCSV.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenCSVActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenCSV);

        jMenuItemOpenZip.setText("SBG,Zip...");
        jMenuItemOpenZip.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenZipActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenZip);

        jMenuItemOpenBugWare.setText("BugWare...");
        jMenuItemOpenBugWare.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenBugWareActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenBugWare);

        jMenuItemOpenBugWareDictionary.setText("BugWare dictionary ...");
        jMenuItemOpenBugWareDictionary.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenBugWareDictionaryActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenBugWareDictionary);

        jMenuItemOpenChecklist.setText("Checklist data set...");
        jMenuItemOpenChecklist.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenChecklistActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenChecklist);

        jMenuItemOpenRG.setText("RG...");
        jMenuItemOpenRG.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenRGActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenRG);

        jMenuItemOpenSbugs.setText("(old) StrataBugs...");
        jMenuItemOpenSbugs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenSbugsActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenSbugs);

        jMenuItemOpenSISSbugs.setText("SIS \"StrataBugs\" files ...");
        jMenuItemOpenSISSbugs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenSISSbugsActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenSISSbugs);

        jMenuItemOpenGeoSci.setText("GeoSci...");
        jMenuItemOpenGeoSci.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenGeoSciActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenGeoSci);

        jMenuItemOpenIGDXLS.setText("XLS interpreted data workbook...");
        jMenuItemOpenIGDXLS.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenIGDXLSActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenIGDXLS);

        jMenuItemOpenOWXLS.setText("OpenWorks XLS picks...");
        jMenuItemOpenOWXLS.setActionCommand("");
        jMenuItemOpenOWXLS.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenOWXLSActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenOWXLS);

        jMenuItemOpenSampleXLS.setText("XLS Sample list...");
        jMenuItemOpenSampleXLS.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenSampleXLSActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenSampleXLS);

        jMenuItemOpenSampleOccXLS.setText("XLS Analyses: depth, type, genus, species, counts...");
        jMenuItemOpenSampleOccXLS.setToolTipText("");
        jMenuItemOpenSampleOccXLS.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenSampleOccXLSActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenSampleOccXLS);

        jMenuItemOpenSampleOccXLS2.setText("XLS Analyses: depth then taxon, count on next rows ...");
        jMenuItemOpenSampleOccXLS2.setToolTipText("Sample depth followed by one taxon/count on subsequent rows");
        jMenuItemOpenSampleOccXLS2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenSampleOccXLS2ActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenSampleOccXLS2);

        jMenuItemOpenWellHeaderXLS.setText("XLS Well headers ...");
        jMenuItemOpenWellHeaderXLS.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenWellHeaderXLSActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenWellHeaderXLS);

        jMenuItemOpenEventsBSEE.setText("XLS Well events from BSEE (MMS) ...");
        jMenuItemOpenEventsBSEE.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenEventsBSEEActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenEventsBSEE);

        jMenuItemOpenEventsGoM.setText("XLS Well events (GoM) ...");
        jMenuItemOpenEventsGoM.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenEventsGoMActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenEventsGoM);

        jMenuItemOpenBuakLithostrat.setText("XLS Formations (in columns) ...");
        jMenuItemOpenBuakLithostrat.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenBuakLithostratActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenBuakLithostrat);

        jMenuItemReadPaleoenvironmentIntervals.setText("Read CSV/XLS Palaeoenvironment intervals ...");
        jMenuItemReadPaleoenvironmentIntervals.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemReadPaleoenvironmentIntervalsActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemReadPaleoenvironmentIntervals);

        jMenuItemReadWellLithology.setText("Read CSV/XLS well lithology intervals (ODM/IC) ...");
        jMenuItemReadWellLithology.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemReadWellLithologyActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemReadWellLithology);

        jMenuItemEPaleo.setText("ePaleo file ...");
        jMenuItemEPaleo.setToolTipText("Open file which has been exported from ePaleo");
        jMenuItemEPaleo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemEPaleoActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemEPaleo);
        jMenuOpenFile.add(jSeparator12);

        jMenuItemOpenTSCreator.setText("TSCreator file...");
        jMenuItemOpenTSCreator.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenTSCreatorActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenTSCreator);

        jMenuItemODM.setText("ODM Database ...");
        jMenuItemODM.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemODMActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemODM);

        jMenuItemPDI.setText("PDI Database ...");
        jMenuItemPDI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemPDIActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemPDI);

        jMenuFile.add(jMenuOpenFile);

        jMenuItemOpenWells.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        jMenuItemOpenWells.setText("Open wells...");
        jMenuItemOpenWells.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenWellsActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemOpenWells);

        // Adding SHIFT_DOWN_MASK separates this shortcut from the plain menu-mask+O bound to Open
        // wells.
        jMenuItemOpenProject.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_DOWN_MASK));
        jMenuItemOpenProject.setText("Open project...");
        jMenuItemOpenProject.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenProjectActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemOpenProject);
        jMenuFile.add(jSeparator2);

        jMenuItemSaveInDatabase.setText("Save wells to database");
        jMenuItemSaveInDatabase.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSaveInDatabaseActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemSaveInDatabase);

        jMenuItemSaveChartsInDatabase.setText("Save charts to database");
        jMenuItemSaveChartsInDatabase.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSaveChartsInDatabaseActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemSaveChartsInDatabase);

        jMenuSaveToFile.setText("Save to file");

        // A style value of 1 is bold, marking the SBG format as the main save choice in this
        // submenu.
        jMenuItemSaveZipFile.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        jMenuItemSaveZipFile.setText("as StrataBugs SBG file...");
        jMenuItemSaveZipFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSaveZipFileActionPerformed(evt);
            }
        });
        jMenuSaveToFile.add(jMenuItemSaveZipFile);

        jMenuItemSaveDEX.setText("as DEX...");
        jMenuItemSaveDEX.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSaveDEXActionPerformed(evt);
            }
        });
        jMenuSaveToFile.add(jMenuItemSaveDEX);

        jMenuItemSaveText.setText("as text/CSV/XLS ...");
        jMenuItemSaveText.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSaveTextActionPerformed(evt);
            }
        });
        jMenuSaveToFile.add(jMenuItemSaveText);

        jMenu2.setText("Other ...");

        jMenuItemSaveChronoBathy.setText("Bathymetry by chronostratigraphic interval");
        jMenuItemSaveChronoBathy.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSaveChronoBathyActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemSaveChronoBathy);

        jMenuItemSaveRanges.setText("as summary file of well data ranges for selected data types");
        jMenuItemSaveRanges.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSaveRangesActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemSaveRanges);

        jMenuItemSampleSummaryExport.setText("Sample summary");
        jMenuItemSampleSummaryExport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSampleSummaryExportActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemSampleSummaryExport);

        // The "Other ..." submenu is nested inside "Save to file", not placed directly on the File
        // menu.
        jMenuSaveToFile.add(jMenu2);

        jMenuFile.add(jMenuSaveToFile);

        jMenu3.setText("Export other");

        jMenuItemGuidedExportBHP.setText("Events/Chrono/Biozones to XLS...");
        jMenuItemGuidedExportBHP.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemGuidedExportBHPActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItemGuidedExportBHP);

        jMenuItemGuidedExportSPDC.setText("Chrono/Sequence/Biozones/Envs to XLS (one file per well)...");
        jMenuItemGuidedExportSPDC.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemGuidedExportSPDCActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItemGuidedExportSPDC);

        jMenuItemExportXLSInterpretedWorkbook.setText("XLS interpreted data workbook...");
        jMenuItemExportXLSInterpretedWorkbook.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemExportXLSInterpretedWorkbookActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItemExportXLSInterpretedWorkbook);

        jMenuItemMultiWellFlatFile.setText("Multi-well sample analyses...");
        jMenuItemMultiWellFlatFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMultiWellFlatFileActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItemMultiWellFlatFile);

        jMenuItemExportProjectEvents.setText("Export project events to CONOP/RASC ...");
        jMenuItemExportProjectEvents.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemExportProjectEventsActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItemExportProjectEvents);

        jMenuItemExportWordReport.setText("Report in Word format ...");
        jMenuItemExportWordReport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemExportWordReportActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItemExportWordReport);

        jMenuFile.add(jMenu3);
        jMenuFile.add(jSeparator15);

        jMenuItemReplaceAll.setText("Replace all in database...");
        jMenuItemReplaceAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemReplaceAllActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemReplaceAll);

        jMenuItemReport.setText("Report...");
        jMenuItemReport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemReportActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemReport);
        jMenuFile.add(jSeparator6);

        jMenuItemExit.setText("Exit");
        jMenuItemExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemExitActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemExit);

        jMenuBar1.add(jMenuFile);

        jMenuView.setText("View");

        jMenuItemDataTypes.setText("Data types...");
        jMenuItemDataTypes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemDataTypesActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemDataTypes);

        jMenuItemViewVersion.setText("Version....");
        jMenuItemViewVersion.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemViewVersionActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemViewVersion);

        jMenuItemRemoveVersion.setText("Remove selected version tab");
        jMenuItemRemoveVersion.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemRemoveVersionActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemRemoveVersion);

        jMenuItemViewExclude.setText("Exclude selected wells");
        jMenuItemViewExclude.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemViewExcludeActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemViewExclude);
        jMenuView.add(jSeparator11);

        jMenuItemLoadWorkspace.setText("Load data from database into workspace");
        jMenuItemLoadWorkspace.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemLoadWorkspaceActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemLoadWorkspace);
        jMenuView.add(jSeparator5);

        // Starts checked, so the main table starts fitted within the frame. Its handler is only
        // called on user action, not for this initial state.
        jCheckBoxMenuItemAutoScroll.setSelected(true);
        jCheckBoxMenuItemAutoScroll.setText("Fit main table within frame");
        jCheckBoxMenuItemAutoScroll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxMenuItemAutoScrollActionPerformed(evt);
            }
        });
        jMenuView.add(jCheckBoxMenuItemAutoScroll);

        jMenu1.setText("Units");

        // Each unit item joins buttonGroupMenuUnits before it is configured. The group keeps at
        // most one of Metres, Feet and As drilled selected at a time.
        buttonGroupMenuUnits.add(jRadioButtonMenuItemMetres);
        jRadioButtonMenuItemMetres.setText("Metres");
        jRadioButtonMenuItemMetres.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonMenuItemMetresActionPerformed(evt);
            }
        });
        jMenu1.add(jRadioButtonMenuItemMetres);

        buttonGroupMenuUnits.add(jRadioButtonMenuItemFeet);
        jRadioButtonMenuItemFeet.setText("Feet");
        jRadioButtonMenuItemFeet.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonMenuItemFeetActionPerformed(evt);
            }
        });
        jMenu1.add(jRadioButtonMenuItemFeet);

        buttonGroupMenuUnits.add(jRadioButtonMenuItemDrilled);
        // As drilled is the initial selection. setSelected does not fire the action listener, so
        // jRadioButtonMenuItemDrilledActionPerformed is not called for this default.
        jRadioButtonMenuItemDrilled.setSelected(true);
        jRadioButtonMenuItemDrilled.setText("As drilled");
        jRadioButtonMenuItemDrilled.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonMenuItemDrilledActionPerformed(evt);
            }
        });
        jMenu1.add(jRadioButtonMenuItemDrilled);

        jMenuView.add(jMenu1);

        jMenuBar1.add(jMenuView);

        jMenuMatch.setText("Match");
        jMenuMatch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuMatchActionPerformed(evt);
            }
        });

        // The "[off]" in this menu label matches the initial state of jCheckBoxMenuItemAutoMatch,
        // which is not set selected here.
        jMenuAutoMatch.setText("Auto match [off]");

        jCheckBoxMenuItemAutoMatch.setText("Auto match");
        jCheckBoxMenuItemAutoMatch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxMenuItemAutoMatchActionPerformed(evt);
            }
        });
        jMenuAutoMatch.add(jCheckBoxMenuItemAutoMatch);

        jMenuItemAutoMatchSource.setText("Select data source...");
        jMenuItemAutoMatchSource.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemAutoMatchSourceActionPerformed(evt);
            }
        });
        jMenuAutoMatch.add(jMenuItemAutoMatchSource);

        jMenuMatch.add(jMenuAutoMatch);
        jMenuMatch.add(jSeparator14);

        jMenuItemMatchInterp.setText("Versions...");
        jMenuItemMatchInterp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchInterpActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchInterp);

        jMenuItemMatchAbundance.setText("Abundance...");
        jMenuItemMatchAbundance.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchAbundanceActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchAbundance);

        jMenuItemMatchAnalysts.setText("Analysts...");
        jMenuItemMatchAnalysts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchAnalystsActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchAnalysts);

        jMenuItemMatchTaxa.setText("Taxa...");
        jMenuItemMatchTaxa.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchTaxaActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchTaxa);

        jMenuItemMatchEvents.setText("Events...");
        jMenuItemMatchEvents.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchEventsActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchEvents);

        jMenuItemMatchIGDIntervals.setText("Stratigraphic interval units and picked surfaces...");
        jMenuItemMatchIGDIntervals.setToolTipText("Match occurring units and surfaces");
        jMenuItemMatchIGDIntervals.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchIGDIntervalsActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchIGDIntervals);

        jMenuItemMatchEnvSchemes.setText("Palaeoenvironment schemes...");
        jMenuItemMatchEnvSchemes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchEnvSchemesActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchEnvSchemes);

        jMenuItemMatchLogDef.setText("Wireline log headers...");
        jMenuItemMatchLogDef.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchLogDefActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchLogDef);
        jMenuMatch.add(jSeparator13);

        jMenuItemMatchWells.setText("Wells...");
        jMenuItemMatchWells.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchWellsActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchWells);
        jMenuMatch.add(jSeparator9);

        jMenuItemMatchIGDSchemes.setText("Stratigraphic schemes...");
        jMenuItemMatchIGDSchemes.setToolTipText("Import or compare entire schemes (not necessary for well data import)");
        jMenuItemMatchIGDSchemes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchIGDSchemesActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchIGDSchemes);

        jMenuItemMatchCmpStds.setText("Composite standards...");
        jMenuItemMatchCmpStds.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchCmpStdsActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchCmpStds);

        jMenuItemMatchGenera.setText("Genera...");
        jMenuItemMatchGenera.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchGeneraActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchGenera);

        jMenuItemMatchTxGroups.setText("Taxon groups...");
        jMenuItemMatchTxGroups.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchTxGroupsActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchTxGroups);

        jMenuItemMatchSets.setText("Group sets...");
        jMenuItemMatchSets.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchSetsActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchSets);

        jMenuItemMatchAgeCurves.setText("Age curves...");
        jMenuItemMatchAgeCurves.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchAgeCurvesActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchAgeCurves);

        jMenuBar1.add(jMenuMatch);

        jMenuHelp.setText("Help");

        jMenuItemOrganiserHelp.setText("Organiser help...");
        jMenuItemOrganiserHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOrganiserHelpActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemOrganiserHelp);
        jMenuHelp.add(jSeparator8);

        jMenuItemHelpMenu.setText("Menus...");
        jMenuItemHelpMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemHelpMenuActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpMenu);

        jMenuItemHelpMatch.setText("Matching data...");
        jMenuItemHelpMatch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemHelpMatchActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpMatch);

        jMenuBar1.add(jMenuHelp);

        // Installing the menu bar before pack() lets pack count the menu bar's height in the frame
        // size.
        setJMenuBar(jMenuBar1);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the tabbed pane spans the full width with a preferred width of 841. On the
        // header row, the toolbar keeps its preferred width and a gap that can grow pushes the
        // label, the 131-pixel combo and the 40-pixel "..." button to the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 841, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .add(jToolBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jLabel1)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jComboBoxProject, GroupLayout.PREFERRED_SIZE, 131, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonProject, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // Vertically, the toolbar (fixed at 33 pixels) and the baseline-aligned project row share
        // the top band. The tabbed pane fills the rest, with a preferred height of 461 and growing
        // with the frame.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jToolBar1, GroupLayout.PREFERRED_SIZE, 33, GroupLayout.PREFERRED_SIZE)
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel1)
                            .add(jButtonProject)
                            .add(jComboBoxProject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 461, Short.MAX_VALUE))
        );

        // pack sizes the frame to the preferred sizes above, so it must come after both layouts
        // and the menu bar are set.
        pack();
    }
}
