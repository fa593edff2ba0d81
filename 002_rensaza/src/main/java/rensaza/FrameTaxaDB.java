/*
 * Main window of the taxonomic database. It holds a desktop pane with a fixed taxa frame and
 * on-demand internal frames for groups, composite standards, the event dictionary, genera and
 * charts, beside a split pane with a groups panel on top and a sets panel below. A project combo
 * decides which groups and sets load. Each change saves the selected project and the
 * global-project flag to Lastval and commits, and init restores both. Most menu and toolbar
 * handlers pass the work to the taxa frame or to one of the two panels. Imports and exports go
 * through a separate working SBdb that is matched against, or filled from, the live database
 * before any commit. initComponents must run before init, because init and initGroupFilterMenu use
 * the components it creates.
 */
package rensaza;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.filechooser.FileNameExtensionFilter;

import ixtenix.core.BlockTemplate;
import ixtenix.core.BlockType;

import rensaza.io.DialogCSVExporOptions;
import rensaza.uiutil.FileChooserUtils;
import rensaza.uiutil.FileOverwriteCheck;
import rensaza.uiutil.WaitCursorListenerFactory;
import rensaza.userconnect.SbugsExceptionHandler;

import model2_1.CompositeStandard;
import model2_1.CompositeStandardEvent;
import model2_1.DEXFile;
import model2_1.ImageSet;
import model2_1.InterpHdr;
import model2_1.Lastval;
import model2_1.Lithdesc;
import model2_1.Project;
import model2_1.SBEvent;
import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.SynonymScheme;
import model2_1.Taxon;
import model2_1.TxGroup;
import model2_1.TxGroupSet;
import model2_1.Well;
import model2_1.api.Discipline;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.BalloonTipStyle;
import net.java.balloontip.styles.EdgedBalloonStyle;
import net.java.balloontip.utils.TimingUtils;

import org.jdom2.Document;
import org.jdom2.JDOMException;
import org.xml.sax.SAXParseException;

import util.FilePathUtils;
import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.SbugsFileFilter;
import util.exception.StackError;
import util.gridwriter.CSVExportOptions;
import util.gridwriter.CellFormat;
import util.gridwriter.GridSheet;
import util.gridwriter.GridWriter;
import util.status.SbugsStatus;

/**
 * Passes its one SBdb handle to every panel, internal frame and dialog it creates. The commits and
 * rollbacks in these handlers therefore act on that same handle.
 */
public class FrameTaxaDB extends SBFrame {
    /**
     * The live database. Import and export never write a file straight from it: they copy data
     * through a separate SBdb working copy.
     */
    private final SBdb sbdb;
    /**
     * The owning application window. getParent returns it, and it supplies the chart manager used
     * by the project dialog, chart templates and event deletion.
     */
    final FrameRensaza parent;
    /**
     * Fixed taxa frame, added in init and never closed by closeActiveWindow. Most Taxa and Taxon
     * menu items, and the taxon toolbar buttons, hand their work to it.
     */
    private final InternalFrameTaxa frameTaxa;
    /**
     * Created the first time the Genera item is used and reused after that. It is never set back
     * to null.
     */
    private InternalFrameGenera frameGenera = null;
    /**
     * Created the first time the event dictionary is opened and never set back to null. The merge
     * and usage items refuse to act until this happens.
     */
    private InternalFrameEventDict frameEvents = null;
    /**
     * Null until the template button builds a chart frame. The last-tab-closed action disposes the
     * frame and sets this back to null, so the next click builds a new one.
     */
    private InternalFrameChart frameChart = null;
    private final JPanelSets jPanelSets;
    private final JPanelGroups jPanelGroups;
    private JFileChooser jFileChooserZip = null;
    /**
     * Model shared by the project combo. It holds two String entries first, then Project objects,
     * and getProjID and showAllProjects tell these apart by their runtime type.
     */
    private final DefaultComboBoxModel projectModel = new DefaultComboBoxModel();
    private final static String EXPORT_IMAGE_QUESTION = "Export taxon images for type specimens?";
    /**
     * Lastval keys for the selected project ID and for the show-global flag, which is stored as Y
     * or N.
     */
    private final static String LASTVAL_PROJ_STRING = "TAXADBPROJ",
        LASTVAL_PROJ_GLOBAL_STRING = "TAXADBPRGL";
    /**
     * Sentinel combo entries. Both are saved as project ID 0, and init reads 0 as Global, so a
     * saved <all> selection comes back as Global on the next start.
     */
    private final static String GLOBAL_PROJECT_OPTION = "Global", ALL_PROJECT_OPTION = "<all>";
    /**
     * Import modes passed to importFile. They are final ints with constant initialisers, which
     * lets the switch there use them as case labels.
     */
    final int IMPORT_GROUP = 1,
        IMPORT_SET = 2,
        IMPORT_LIST = 3;

    /**
     * Creates new form FrameTaxaDB
     */
    public FrameTaxaDB(FrameRensaza parent, SBdb sbdb) throws SQLException {
        // initComponents has to run first, because the panels and init use the components it
        // creates. init has to run last, so the taxa frame and both panels already exist when it
        // places them and loads their groups and sets.
        initComponents();
        this.sbdb = sbdb;
        this.parent = parent;
        this.frameTaxa = new InternalFrameTaxa(this, sbdb);
        jPanelSets = new JPanelSets(this, sbdb);
        jPanelGroups = new JPanelGroups(this, sbdb);
        init();
    }

    /**
     * Overrides the AWT accessor with a covariant return type. Callers get the owning application
     * frame, not an AWT container parent.
     */
    @Override
    public FrameRensaza getParent() {
        return parent;
    }

    /**
     * True only when the <all> String entry is selected. Selecting a Project or the Global entry
     * gives false.
     */
    boolean showAllProjects() {
        Object o = jComboBoxProject.getSelectedItem();
        if (o instanceof String) return (Objects.equals(o, ALL_PROJECT_OPTION));
        return false;
    }

    /**
     * Returns the selected Project's ID, or 0 for either String entry. Here <all> and Global both
     * read as 0, so callers that must tell them apart also call showAllProjects.
     */
    int getProjID() {
        Object o = jComboBoxProject.getSelectedItem();
        if (o instanceof Project) return ((Project)o).getID();
        return 0;
    }

    /**
     * Reads the View menu check box. Its starting state comes from Lastval in init.
     */
    boolean showGlobal() {
        return jCheckBoxMenuItemViewGlobal.isSelected();
    }

    private void init() throws SQLException {
        super.init("Taxonomic Database - StrataBugs", 
            new String[] {"48Taxa.png", "32Taxa.png", "24Taxa.png", "16Taxa.png"});
        // The groups panel goes in the top half of the left split and the sets panel in the bottom
        // half. A resize weight of 0.8 gives most extra height to the groups.
        jSplitPane2.setBottomComponent(jPanelSets);
        jSplitPane2.setTopComponent(jPanelGroups);
        // Fixed bounds are set before maximising. The frame then has normal bounds to use when it
        // is restored from the maximised state.
        setBounds(0, 0, 1000, 728);
        setExtendedState(java.awt.Frame.MAXIMIZED_BOTH);
        setMinimumSize(new Dimension(850, 420));
        jSplitPane2.setMinimumSize(new Dimension(200, 0));
        jDesktopPane.setMinimumSize(new Dimension(625, 0));
        // A proportional divider location of 0.01 pushes the left panels toward the 200-pixel
        // minimum width set just above. The 625-pixel desktop minimum limits the other side.
        jSplitPane1.setDividerLocation(0.01);
        jDesktopPane.add(frameTaxa);
        frameTaxa.setVisible(true);
        // The combo is filled before the saved project is restored. Because removeAllItems clears
        // the model's selection, the first entry added, <all>, becomes selected during the fill.
        fillProjectCombo();
        // A saved ID above 0 selects that project. If the project no longer loads, the <all> entry
        // chosen during the fill stays selected. A saved ID of 0 selects Global.
        int lastProjID = Lastval.getInt(sbdb, LASTVAL_PROJ_STRING);
        if (lastProjID > 0) {
            Project project = sbdb.getProject(lastProjID);
            if (project != null) jComboBoxProject.setSelectedItem(project);
        } else jComboBoxProject.setSelectedItem(GLOBAL_PROJECT_OPTION);
        // setSelected does not fire an ActionEvent on this item. Its action listener therefore
        // does not run here, and the groups panel's project column is not toggled at this point.
        jCheckBoxMenuItemShowProjectColumn.setSelected(false);
        String showGlobal = Lastval.getString(sbdb, LASTVAL_PROJ_GLOBAL_STRING);
        // Only a non-empty stored flag replaces the default ticked state. If the state actually
        // changes, the item's ItemListener fires and projectChange runs before the panels' first
        // load below.
        if (!showGlobal.isEmpty()) jCheckBoxMenuItemViewGlobal.setSelected(showGlobal.equals("Y"));
        // The combo listener is added after the saved selection is restored, so restoring does not
        // reload the panels or rewrite Lastval. Only SELECTED events are acted on, so each change
        // of selection runs projectChange once and not twice for the DESELECTED event.
        jComboBoxProject.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent ie) {
                if (ie.getStateChange() == ItemEvent.SELECTED) {
                    projectChange();
                }
            }
        });
        // Keeps the combo in step with the database. When the database notifies with a Project
        // argument that the combo does not yet hold, the combo is rebuilt. Other arguments, and
        // notifications from other observables, are ignored.
        sbdb.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (o != sbdb) return;
                if (arg instanceof Project) {
                    // check this is a new or newly visible project!
                    boolean found = false;
                    // Compares by identity, so only the exact Project object counts as already
                    // present. An equal but different instance is treated as new.
                    for (int i = 0; i < jComboBoxProject.getItemCount(); i++) {
                        if (jComboBoxProject.getItemAt(i) == arg) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        // The selection is saved before the refill and restored afterwards.
                        // Emptying and refilling the model can fire the combo's item listener, so
                        // groups and sets may reload during this step.
                        Object item = jComboBoxProject.getSelectedItem();
                        fillProjectCombo();
                        jComboBoxProject.setSelectedItem(item);
                    }
                }
            }
        });
        // First load of both panels, using the project and global settings restored above.
        jPanelGroups.loadGroups();
        jPanelSets.loadSets();
        // Without write permission, nine menu items for deleting, importing, exporting, inserting
        // and adding are disabled. The toolbar buttons and the set Add item are left unchanged.
        if (!SBRestrictable.canWrite(sbdb)) {
            jMenuItemDelete.setEnabled(false);
            jMenuItemImportGroup.setEnabled(false);
            jMenuItemImportSet.setEnabled(false);
            jMenuItemExportGroup.setEnabled(false);
            jMenuItemExportSet.setEnabled(false);
            jMenuItemGroupInsertWell.setEnabled(false);
            jMenuItemDeleteGroup.setEnabled(false);
            jMenuItemAddGroup.setEnabled(false);
            jMenuItemSetDelete.setEnabled(false);
        }
        // On the Mac platform, as reported by FrameRensaza.isMacPlatform, the combo is asked to
        // pop down like a native menu. The Help menu and Exit item also get different labels.
        if (FrameRensaza.isMacPlatform()) {
            jComboBoxProject.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
            jMenuHelp.setText("Help ");
            jMenuItemExit.setText("Close Taxonomic Database");
        }
        // Runs last. It fills the discipline filter submenu and relies on the button group created
        // in initComponents.
        initGroupFilterMenu();
    }

    /**
     * Makes the discipline filter items mutually exclusive. It is created in initComponents, not
     * here, so it exists before initGroupFilterMenu runs.
     */
    private ButtonGroup buttonGroupGroupDiscFilter;
    
    private void initGroupFilterMenu () {
        // Slot 0 is left null and stands for the None item; the Discipline values are copied into
        // slots 1 onward. Example: with three disciplines the array is [null, d1, d2, d3], giving
        // four menu items.
        Discipline[] disciplines = new Discipline[Discipline.values().length + 1];
        System.arraycopy(Discipline.values(), 0, disciplines, 1, Discipline.values().length);
        for (Discipline d : disciplines) {
            // A final copy for each pass, so each anonymous listener captures its own discipline
            // and not the loop variable.
            final Discipline disc = d;
            JCheckBoxMenuItem discItem = new JCheckBoxMenuItem(disc != null ? disc.getNoun() : "None");
            ActionListener filterAction = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    filterGroups(disc);
                }
            };
            // The wrapper shows a wait cursor around the filter action. setDiscFilter can query
            // the database and throw SQLException, which filterGroups reports.
            ActionListener filterActionCursorWrapper = WaitCursorListenerFactory.createListener(this, filterAction);
            discItem.addActionListener(filterActionCursorWrapper);
            buttonGroupGroupDiscFilter.add(discItem);
            jMenuGroupDiscFilter.add(discItem);
            // Only the None item starts ticked. Through the button group, selecting any other item
            // unticks it.
            discItem.setSelected(disc == null);
        }
    }

    /**
     * Clears through the combo, which empties the shared model, then adds <all> and Global ahead
     * of the projects. Because the model's selection was cleared, <all> becomes selected. If the
     * SQL load fails, only the two String entries remain and an error dialog is shown.
     */
    private void fillProjectCombo() {
        jComboBoxProject.removeAllItems();
        projectModel.addElement(ALL_PROJECT_OPTION);
        projectModel.addElement(GLOBAL_PROJECT_OPTION);
        try {
            sbdb.loadProjectCombo(projectModel, false);
        } catch(SQLException sql) {
            FrameRensaza.showStackError("SQL Error loading projects", sql, sbdb);
        }
    }

    /**
     * Runs on each new combo selection and on each change of the show-global check box.
     */
    private void projectChange() {
        try {
            // The panels reload first. If either load throws SQLException, the Lastval writes and
            // the commit below are skipped, and the previous saved settings stay as they were.
            jPanelGroups.loadGroups();
            jPanelSets.loadSets();
            Object o = jComboBoxProject.getSelectedItem();
            // Any String entry is stored as 0, so <all> and Global are saved alike. On the next
            // start, init reads 0 as Global.
            Lastval.putInt(sbdb, LASTVAL_PROJ_STRING, (o instanceof Project) ? (((Project)o).getID()) : 0);
            Lastval.putString(sbdb, LASTVAL_PROJ_GLOBAL_STRING, showGlobal() ? "Y" : "N");
            sbdb.commit();
        } catch(SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }

    /**
     * Decides whether an item from projectId should be shown. Example with project 5 selected and
     * the global box ticked: IDs 0 and 5 give true, 7 gives false. With Global selected, ID 0
     * gives true even when the box is cleared, because getProjID also returns 0.
     */
    public boolean isProjectCurrentlyVisible(int projectId) {
        if (showAllProjects()) return true;
        if (projectId == 0 && showGlobal()) return true;
        return getProjID() == projectId;
    }

    /**
     * Returns early when the ID already matches. This includes a request for 0 while <all> is
     * selected, since both String entries read as 0.
     */
    void setProject(int projID) {
        if (projID == getProjID()) return;
        try {
            // Setting the selection fires the combo listener, so the panels reload and Lastval is
            // saved. IDs of 0 or below select the Global entry.
            if (projID > 0) jComboBoxProject.setSelectedItem(sbdb.getProject(projID));
            else jComboBoxProject.setSelectedItem(GLOBAL_PROJECT_OPTION);
            // Shows a pale yellow balloon on the combo for 5000 ms, so a project change made from
            // elsewhere does not go unnoticed.
            BalloonTipStyle style = new EdgedBalloonStyle(new Color(255, 255, 204), Color.BLACK);
            BalloonTip bTip = new BalloonTip(jComboBoxProject, "Project changed", style, false);
            TimingUtils.showTimedBalloon(bTip, 5000);
        } catch(SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }

    /**
     * Matches only frames whose class is exactly InternalFrameGroup, so subclasses do not count.
     * The group is compared by identity, and the method returns null when no window shows it.
     */
    InternalFrameGroup getGroupFrame(TxGroup group) {
        JInternalFrame frames[] = jDesktopPane.getAllFrames();
        JInternalFrame frame;
        for (JInternalFrame frame1 : frames) {
            frame = frame1;
            if (frame.getClass().equals(InternalFrameGroup.class)) {
                InternalFrameGroup groupFrame = (InternalFrameGroup) frame;
                if (groupFrame.getGroup() == group) return groupFrame;
            }
        }
        return null;
    }

    /**
     * Removes and disposes the window for this group, if one is open, then validates and repaints
     * so the desktop area it covered is redrawn. Runtime exceptions are only printed to the
     * console, so callers never see them.
     */
    void removeInternalFrameGroup(TxGroup group) {
        try {
            InternalFrameGroup groupFrame = getGroupFrame(group);
            if (groupFrame != null) {
                jDesktopPane.remove(groupFrame);
                groupFrame.dispose();
                jDesktopPane.validate();
                jDesktopPane.repaint();
            }
        } catch(RuntimeException ex) {
            System.out.println("Exception removing internal group frame: " + ex.getMessage());
        }
    }

    /**
     * Deiconifies a window already open for the group, then adds a new group window, selects it,
     * titles it and places it. Returns true unless an exception is thrown.
     */
    boolean createInternalFrameGroup(TxGroup group) {
        InternalFrameGroup groupFrame = getGroupFrame(group);
        if (groupFrame != null) {
            if (groupFrame.isIcon()) try {
                groupFrame.setIcon(false);
            } catch (PropertyVetoException ex) {
                Logger.getLogger(FrameTaxaDB.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Shows the wait cursor while the frame is built and placed. It is reset at the end of the
        // method only.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JInternalFrame frame = new InternalFrameGroup(this, sbdb, group, jPanelGroups);
        jDesktopPane.add(frame);
        try {
            frame.setSelected(true);
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        frame.setTitle("Group: " + group.getName());
        // Placement counts every frame now on the desktop, including the new one, so each extra
        // window moves 24 pixels down and right. Example: 3 frames, a 400-wide taxa frame showing,
        // a 1200 by 900 desktop. Then margin is 48, x is 3+48+400=451, y is 3+48=51, width is
        // 1200/4-24=276 and height is 900*2/3-24=576.
        JInternalFrame frames[] = jDesktopPane.getAllFrames();
        int margin = (frames.length - 1) * 24;
        int xMargin = margin;
        if (frameTaxa.isShowing()) xMargin += frameTaxa.getWidth();
        int width = ((jDesktopPane.getBounds().width * 1) / 4) - 24;
        int height = ((jDesktopPane.getBounds().height * 2) / 3) - 24;
        frame.setBounds(frames.length + xMargin, frames.length + margin, width, height);
        setCursor(Cursor.getDefaultCursor());
        return true;
    }

    /**
     * Adds a ticked View menu item titled after the selected frame, so it must be called after the
     * new frame has been selected. The windows button group unticks the item that was ticked
     * before.
     */
    private void createMenu() {
        JInternalFrame frame = jDesktopPane.getSelectedFrame();
        JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(frame.getTitle(), true);
        jMenuWindows.add(menuItem);
        buttonGroupWindows.add(menuItem);
        menuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                menuItemActionPerformed(evt);
            }
        });
    }

    /**
     * Scans the View menu from the top for the first ticked JCheckBoxMenuItem, then selects every
     * frame whose title equals that item's text. When no item is ticked, it does nothing.
     */
    private void menuItemActionPerformed(ActionEvent evt) {
        JInternalFrame[] frames = jDesktopPane.getAllFrames();
        JCheckBoxMenuItem item = null;
        for (int m = 0; m < jMenuWindows.getItemCount(); m++) {
            // JMenu.getItem returns null for separators, hence this test.
            if (jMenuWindows.getItem(m) != null) {
                JMenuItem menuItem = jMenuWindows.getItem(m);
                // An exact class test. Plain JMenuItems such as Cascade and Close are skipped.
                if (menuItem.getClass() == JCheckBoxMenuItem.class) {
                    item = (JCheckBoxMenuItem) menuItem;
                    if (item.isSelected()) break;
                    else item = null;
                }
            }
        }
        if (item == null) return;
        for (JInternalFrame frame : frames) {
            if (item.getText().equals(frame.getTitle())) {
                try {
                    frame.setSelected(true);
                } catch (PropertyVetoException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Passes the chosen discipline to the groups panel; the None item passes null. A failing query
     * is shown as an error dialog.
     */
    private void filterGroups (Discipline disc) {
        try {
            jPanelGroups.setDiscFilter(disc);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("Error filtering groups", sql, sbdb);
        }
    }

    private void openGroupFrame() {
        try {
            createInternalFrameGroup(null);
            createMenu();
        } catch(Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage(),
                this.getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
    }

    /**
     * The fixed taxa frame can never be closed this way; with no selected frame nothing happens.
     */
    private void closeActiveWindow() {
        JInternalFrame frame = jDesktopPane.getSelectedFrame();
        if (frame == null || frame == frameTaxa) {
            return;
        }
        try {
            // setClosed runs the frame's closing machinery, and a listener may veto it. A veto is
            // only printed, and the frame stays open.
            frame.setClosed(true);
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jPopupMenu1 = new JPopupMenu();
        jMenuItem1 = new JMenuItem();
        buttonGroupWindows = new ButtonGroup();
        buttonGroupShowTaxa = new ButtonGroup();
        // Created here so that initGroupFilterMenu, which init calls later, can add the discipline
        // items to it.
        buttonGroupGroupDiscFilter = new ButtonGroup();
        jSeparator19 = new JSeparator();
        jPopupMenu2 = new JPopupMenu();
        jToolBar1 = new JToolBar();
        jButtonTaxonAdd = new JButton();
        jButtonTaxonSearch = new JButton();
        jButtonTaxonEdit = new JButton();
        jSeparator10 = new JSeparator();
        jButtonGroupAdd = new JButton();
        jButtonGroupEdit = new JButton();
        jSeparator11 = new JSeparator();
        jButtonCascade = new JButton();
        jButtonCloseWindow = new JButton();
        jSeparator12 = new JSeparator();
        jButtonOverlay = new JButton();
        jButtonOpenTemplate = new JButton();
        jSplitPane1 = new JSplitPane();
        jSplitPane2 = new JSplitPane();
        jDesktopPane = new JDesktopPane();
        jButtonProjects = new JButton();
        jComboBoxProject = new JComboBox<>();
        jLabelProject = new JLabel();
        filler1 = new Box.Filler(new Dimension(0, 3), new Dimension(0, 3), new Dimension(32767, 3));
        jMenuBar1 = new JMenuBar();
        jMenuFile = new JMenu();
        jMenuItemOverlays = new JMenuItem();
        jMenuItemSIPMCodes = new JMenuItem();
        jMenuItemCharts = new JMenuItem();
        jSeparator6 = new JPopupMenu.Separator();
        jMenuItemExit = new JMenuItem();
        jMenuTaxa = new JMenu();
        jMenuItemSelectTaxa = new JMenuItem();
        jMenuItemSelectTaxaFromWell = new JMenuItem();
        jMenuItemAdvancedSearch = new JMenuItem();
        jMenuItemAdvancedSearchDict = new JMenuItem();
        jMenuItemSearchCode = new JMenuItem();
        jMenuItemSelectTaxaImages = new JMenuItem();
        jMenuItemSaveList = new JMenuItem();
        jSeparator21 = new JPopupMenu.Separator();
        jMenuItemExportTaxa = new JMenuItem();
        jMenuItemImportTaxa = new JMenuItem();
        jSeparator2 = new JPopupMenu.Separator();
        jMenuItemAddTaxon = new JMenuItem();
        jMenuItemMerge = new JMenuItem();
        jMenuItemDeleteAll = new JMenuItem();
        jMenuItemFindSimilar = new JMenuItem();
        jSeparator3 = new JPopupMenu.Separator();
        jMenuTaxon = new JMenu();
        jMenuItemEditTaxon = new JMenuItem();
        jMenuItemDelete = new JMenuItem();
        jSeparator4 = new JPopupMenu.Separator();
        jMenuItemTaxonWebLookup = new JMenuItem();
        jMenuItemTaxonURL = new JMenuItem();
        jMenuItemOccurences = new JMenuItem();
        jMenuItemTaxonSearchDB = new JMenuItem();
        jSeparator16 = new JPopupMenu.Separator();
        jMenuItemImages = new JMenuItem();
        jMenuItemLinkedEvents = new JMenuItem();
        jMenuItemNumericalCodes = new JMenuItem();
        jMenuItemGroupMembership = new JMenuItem();
        jMenuItemReferenceNotes = new JMenuItem();
        jMenuItemSynonymy = new JMenuItem();
        jMenuItemEditOccTypes = new JMenuItem();
        jSeparator20 = new JPopupMenu.Separator();
        jMenuItemGenerateCodes = new JMenuItem();
        jSeparator15 = new JPopupMenu.Separator();
        jMenuItemCategories = new JMenuItem();
        jMenuItemGenera = new JMenuItem();
        jMenuGroup = new JMenu();
        jMenuItemAddGroup = new JMenuItem();
        jMenuItemImportGroup = new JMenuItem();
        jMenuItemShowNoCharts = new JMenuItem();
        jSeparator14 = new JPopupMenu.Separator();
        jMenuItemRename = new JMenuItem();
        jMenuItemEditGroup = new JMenuItem();
        jMenuItemGroupInsertWell = new JMenuItem();
        jMenuItemDeleteGroup = new JMenuItem();
        jMenuItemGroupPermissions = new JMenuItem();
        jSeparator9 = new JPopupMenu.Separator();
        jMenuItemGroupLogSheet = new JMenuItem();
        jMenuItemExportGroup = new JMenuItem();
        jMenuItemExportGroupText = new JMenuItem();
        jSeparator8 = new JPopupMenu.Separator();
        jMenuGroupDiscFilter = new JMenu();
        jSeparator18 = new JPopupMenu.Separator();
        jMenuItemGroupUsages = new JMenuItem();
        jMenuItemShowCharts = new JMenuItem();
        jMenuSet = new JMenu();
        jMenuItemSetAdd = new JMenuItem();
        jMenuItemImportSet = new JMenuItem();
        jSeparator1 = new JPopupMenu.Separator();
        jMenuItemSetEdit = new JMenuItem();
        jMenuItemSetDelete = new JMenuItem();
        jMenuItemSetsPermissions = new JMenuItem();
        jSeparator5 = new JPopupMenu.Separator();
        jMenuItemSetPrintLoggingSheet = new JMenuItem();
        jMenuItemExportSet = new JMenuItem();
        jSeparator13 = new JPopupMenu.Separator();
        jMenuItemSetShowGroups = new JMenuItem();
        jMenuItemSetUsages = new JMenuItem();
        jMenuItemSetShowCharts = new JMenuItem();
        jMenuEvents = new JMenu();
        jMenuItemEventAdd = new JMenuItem();
        jMenuItemEventDict = new JMenuItem();
        jMenuItemMergeEvents = new JMenuItem();
        jMenuItemShowEventUsage = new JMenuItem();
        jMenuItemDeleteNonOccEvents = new JMenuItem();
        jMenuItemCmpStd = new JMenuItem();
        jMenuItemCmpStdNew = new JMenuItem();
        jMenuItemCmpStdStats = new JMenuItem();
        jMenuWindows = new JMenu();
        jMenuItemCascade = new JMenuItem();
        jMenuItemCloseWindow = new JMenuItem();
        jSeparator17 = new JPopupMenu.Separator();
        jCheckBoxMenuItemViewGlobal = new JCheckBoxMenuItem();
        jCheckBoxMenuItemShowProjectColumn = new JCheckBoxMenuItem();
        jMenuHelp = new JMenu();
        jMenuItemContents = new JMenuItem();
        jSeparator7 = new JPopupMenu.Separator();
        jMenuItemHelpMenu = new JMenuItem();
        jMenuItemHelpGuide = new JMenuItem();

        jMenuItem1.setText("Item");
        jPopupMenu1.add(jMenuItem1);

        // Closing the window does nothing by default. The listener below sends the close to
        // windowClosing, which can cancel it while composite standards are unsaved.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(850, 420));
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                FrameTaxaDB.this.windowClosing(evt);
            }
        });

        jToolBar1.setBorder(null);
        jToolBar1.setFloatable(false);

        // Icons load from the class path. If a resource is not found, getResource returns null and
        // the ImageIcon constructor throws, so the frame fails to build.
        jButtonTaxonAdd.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameTaxa_AddTaxon.png"))); // NOI18N
        jButtonTaxonAdd.setToolTipText("Add new taxon");
        jButtonTaxonAdd.setBorderPainted(false);
        jButtonTaxonAdd.setMargin(new Insets(4, 4, 2, 4));
        jButtonTaxonAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonTaxonAddActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonTaxonAdd);

        jButtonTaxonSearch.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameTaxa_FindTaxon.png"))); // NOI18N
        jButtonTaxonSearch.setToolTipText("Search for taxa");
        jButtonTaxonSearch.setBorderPainted(false);
        jButtonTaxonSearch.setMargin(new Insets(4, 4, 2, 4));
        jButtonTaxonSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonTaxonSearchActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonTaxonSearch);

        jButtonTaxonEdit.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameTaxa_EditTaxon.png"))); // NOI18N
        jButtonTaxonEdit.setToolTipText("Edit selected taxon");
        jButtonTaxonEdit.setBorderPainted(false);
        jButtonTaxonEdit.setMargin(new Insets(4, 4, 2, 4));
        jButtonTaxonEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonTaxonEditActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonTaxonEdit);

        jSeparator10.setBackground(new Color(224, 225, 227));
        jSeparator10.setOrientation(SwingConstants.VERTICAL);
        jSeparator10.setMaximumSize(new Dimension(5, 30));
        jSeparator10.setMinimumSize(new Dimension(5, 10));
        jToolBar1.add(jSeparator10);

        jButtonGroupAdd.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameTaxa_AddGroup.png"))); // NOI18N
        jButtonGroupAdd.setToolTipText("Add new group");
        jButtonGroupAdd.setBorderPainted(false);
        jButtonGroupAdd.setMargin(new Insets(4, 4, 2, 4));
        jButtonGroupAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonGroupAddActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonGroupAdd);

        jButtonGroupEdit.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameTaxa_EditGroup.png"))); // NOI18N
        jButtonGroupEdit.setToolTipText("Edit a group's taxa");
        jButtonGroupEdit.setBorderPainted(false);
        jButtonGroupEdit.setMargin(new Insets(4, 4, 2, 4));
        jButtonGroupEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonGroupEditActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonGroupEdit);

        jSeparator11.setBackground(new Color(224, 225, 227));
        jSeparator11.setOrientation(SwingConstants.VERTICAL);
        jSeparator11.setMaximumSize(new Dimension(5, 30));
        jSeparator11.setMinimumSize(new Dimension(5, 10));
        jToolBar1.add(jSeparator11);

        jButtonCascade.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameInterpretations_Cascade.png"))); // NOI18N
        jButtonCascade.setToolTipText("Cascade internal windows");
        jButtonCascade.setBorderPainted(false);
        jButtonCascade.setMargin(new Insets(4, 4, 2, 4));
        jButtonCascade.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCascadeActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonCascade);

        jButtonCloseWindow.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameInterpretations_CloseWindow.png"))); // NOI18N
        jButtonCloseWindow.setToolTipText("Close active window");
        jButtonCloseWindow.setBorderPainted(false);
        jButtonCloseWindow.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCloseWindowActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonCloseWindow);

        jSeparator12.setBackground(new Color(224, 225, 227));
        jSeparator12.setOrientation(SwingConstants.VERTICAL);
        jSeparator12.setMaximumSize(new Dimension(5, 30));
        jSeparator12.setMinimumSize(new Dimension(5, 10));
        jToolBar1.add(jSeparator12);

        jButtonOverlay.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameTaxa_Overlay.png"))); // NOI18N
        jButtonOverlay.setToolTipText("Overlays...");
        jButtonOverlay.setBorderPainted(false);
        jButtonOverlay.setMargin(new Insets(4, 4, 2, 4));
        jButtonOverlay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOverlayActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonOverlay);

        jButtonOpenTemplate.setIcon(new ImageIcon(getClass().getResource("/resources/icon/openSchemeTemplate.png"))); // NOI18N
        jButtonOpenTemplate.setToolTipText("Open chart template...");
        jButtonOpenTemplate.setBorderPainted(false);
        jButtonOpenTemplate.setFocusable(false);
        jButtonOpenTemplate.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonOpenTemplate.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonOpenTemplate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOpenTemplateActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonOpenTemplate);

        jSplitPane1.setBorder(null);
        jSplitPane1.setDividerSize(10);
        // A resize weight of 0.33 gives a third of any extra width to the left panels and two
        // thirds to the desktop.
        jSplitPane1.setResizeWeight(0.33);
        jSplitPane1.setOneTouchExpandable(true);

        jSplitPane2.setBorder(null);
        jSplitPane2.setDividerSize(10);
        // Vertical split for the groups panel (top) and sets panel (bottom). init adds both.
        jSplitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPane2.setResizeWeight(0.8);
        jSplitPane2.setMinimumSize(new Dimension(0, 0));
        jSplitPane2.setOneTouchExpandable(true);
        jSplitPane1.setLeftComponent(jSplitPane2);

        jDesktopPane.setBackground(new Color(102, 102, 102));
        jSplitPane1.setRightComponent(jDesktopPane);

        jButtonProjects.setFont(jButtonProjects.getFont());
        jButtonProjects.setText("...");
        jButtonProjects.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonProjectsActionPerformed(evt);
            }
        });

        jComboBoxProject.setMaximumRowCount(30);
        // The combo shares projectModel, which fillProjectCombo changes directly.
        jComboBoxProject.setModel(projectModel);

        // Bold, and two points larger than the label's default font.
        jLabelProject.setFont(jLabelProject.getFont().deriveFont(jLabelProject.getFont().getStyle() | Font.BOLD, jLabelProject.getFont().getSize()+2));
        jLabelProject.setText("Project:");

        jMenuFile.setText("File");

        jMenuItemOverlays.setText("Overlays...");
        jMenuItemOverlays.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOverlaysActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemOverlays);

        jMenuItemSIPMCodes.setText("Numeric code dictionaries...");
        jMenuItemSIPMCodes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSIPMCodesActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemSIPMCodes);

        jMenuItemCharts.setText("Open chart template...");
        jMenuItemCharts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemChartsActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemCharts);
        jMenuFile.add(jSeparator6);

        jMenuItemExit.setText("Exit");
        jMenuItemExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemExitActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemExit);

        jMenuBar1.add(jMenuFile);

        jMenuTaxa.setText("Taxa");

        // Accelerators use the platform's menu shortcut key, which is Command on macOS and Ctrl
        // elsewhere.
        jMenuItemSelectTaxa.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        jMenuItemSelectTaxa.setText("Select taxa...");
        jMenuItemSelectTaxa.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSelectTaxaActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemSelectTaxa);

        jMenuItemSelectTaxaFromWell.setText("Select taxa from wells/outcrops...");
        jMenuItemSelectTaxaFromWell.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSelectTaxaFromWellActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemSelectTaxaFromWell);

        jMenuItemAdvancedSearch.setText("Advanced search in wells...");
        jMenuItemAdvancedSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemAdvancedSearchActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemAdvancedSearch);

        jMenuItemAdvancedSearchDict.setText("Search by date entered ...");
        jMenuItemAdvancedSearchDict.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemAdvancedSearchDictActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemAdvancedSearchDict);

        jMenuItemSearchCode.setText("Search by numeric code...");
        jMenuItemSearchCode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSearchCodeActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemSearchCode);

        jMenuItemSelectTaxaImages.setText("Select all taxa linked to images");
        jMenuItemSelectTaxaImages.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSelectTaxaImagesActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemSelectTaxaImages);

        jMenuItemSaveList.setText("Save list as...");
        jMenuItemSaveList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSaveListActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemSaveList);
        jMenuTaxa.add(jSeparator21);

        jMenuItemExportTaxa.setText("Export list (including synonymy) ...");
        jMenuItemExportTaxa.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemExportTaxaActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemExportTaxa);

        jMenuItemImportTaxa.setText("Import (synonymy) ...");
        jMenuItemImportTaxa.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemImportTaxaActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemImportTaxa);
        jMenuTaxa.add(jSeparator2);

        jMenuItemAddTaxon.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        jMenuItemAddTaxon.setText("Add...");
        jMenuItemAddTaxon.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemAddTaxonActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemAddTaxon);

        jMenuItemMerge.setText("Merge...");
        jMenuItemMerge.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMergeActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemMerge);

        jMenuItemDeleteAll.setText("Delete all non-occurring taxa...");
        jMenuItemDeleteAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemDeleteAllActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemDeleteAll);

        jMenuItemFindSimilar.setText("Find similar taxa...");
        jMenuItemFindSimilar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemFindSimilarActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemFindSimilar);
        jMenuTaxa.add(jSeparator3);

        jMenuTaxon.setText("Taxon");

        jMenuItemEditTaxon.setText("Edit...");
        jMenuItemEditTaxon.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemEditTaxonActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemEditTaxon);

        jMenuItemDelete.setText("Delete");
        jMenuItemDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemDeleteActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemDelete);
        jMenuTaxon.add(jSeparator4);

        jMenuItemTaxonWebLookup.setText("Search web...");
        jMenuItemTaxonWebLookup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemTaxonWebLookupActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemTaxonWebLookup);

        jMenuItemTaxonURL.setText("Go to URL...");
        jMenuItemTaxonURL.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemTaxonURLActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemTaxonURL);

        jMenuItemOccurences.setText("Search wells...");
        jMenuItemOccurences.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOccurencesActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemOccurences);

        jMenuItemTaxonSearchDB.setText("Search database...");
        jMenuItemTaxonSearchDB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemTaxonSearchDBActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemTaxonSearchDB);
        jMenuTaxon.add(jSeparator16);

        jMenuItemImages.setText("Images...");
        jMenuItemImages.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemImagesActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemImages);

        jMenuItemLinkedEvents.setText("Linked Events...");
        jMenuItemLinkedEvents.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemLinkedEventsActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemLinkedEvents);

        jMenuItemNumericalCodes.setText("Numeric codes...");
        jMenuItemNumericalCodes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemNumericalCodesActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemNumericalCodes);

        jMenuItemGroupMembership.setText("Group membership...");
        jMenuItemGroupMembership.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemGroupMembershipActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemGroupMembership);

        jMenuItemReferenceNotes.setText("References and Notes...");
        jMenuItemReferenceNotes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemReferenceNotesActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemReferenceNotes);

        jMenuItemSynonymy.setText("Synonymy...");
        jMenuItemSynonymy.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSynonymyActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemSynonymy);

        jMenuItemEditOccTypes.setText("Edit occurrences...");
        jMenuItemEditOccTypes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemEditOccTypesActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemEditOccTypes);
        jMenuTaxon.add(jSeparator20);

        jMenuItemGenerateCodes.setText("Generate alphanumeric codes...");
        jMenuItemGenerateCodes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemGenerateCodesActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemGenerateCodes);

        jMenuTaxa.add(jMenuTaxon);
        jMenuTaxa.add(jSeparator15);

        jMenuItemCategories.setText("Categories...");
        jMenuItemCategories.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemCategoriesActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemCategories);

        jMenuItemGenera.setText("Genera...");
        jMenuItemGenera.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemGeneraActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemGenera);

        jMenuBar1.add(jMenuTaxa);

        jMenuGroup.setText("Groups");

        jMenuItemAddGroup.setText("Add...");
        jMenuItemAddGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemAddGroupActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemAddGroup);

        jMenuItemImportGroup.setText("Import...");
        jMenuItemImportGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemImportGroupActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemImportGroup);

        jMenuItemShowNoCharts.setText("Show groups not in charts...");
        jMenuItemShowNoCharts.setToolTipText("Show groups with NO chart association (or in a set in a chart)...");
        jMenuItemShowNoCharts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemShowNoChartsActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemShowNoCharts);
        jMenuGroup.add(jSeparator14);

        jMenuItemRename.setText("Edit details...");
        jMenuItemRename.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemRenameActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemRename);

        jMenuItemEditGroup.setText("Edit taxa...");
        jMenuItemEditGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemEditGroupActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemEditGroup);

        jMenuItemGroupInsertWell.setText("Insert taxa from wells/outcrops...");
        jMenuItemGroupInsertWell.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemGroupInsertWellActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemGroupInsertWell);

        jMenuItemDeleteGroup.setText("Delete");
        jMenuItemDeleteGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemDeleteGroupActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemDeleteGroup);

        jMenuItemGroupPermissions.setText("Permissions...");
        jMenuItemGroupPermissions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemGroupPermissionsActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemGroupPermissions);
        jMenuGroup.add(jSeparator9);

        jMenuItemGroupLogSheet.setText("Print logging sheet...");
        jMenuItemGroupLogSheet.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemGroupLogSheetActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemGroupLogSheet);

        jMenuItemExportGroup.setText("Export ...");
        jMenuItemExportGroup.setToolTipText("Export the selected group as a StrataBugs file");
        jMenuItemExportGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemExportGroupActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemExportGroup);

        jMenuItemExportGroupText.setText("Export as text...");
        jMenuItemExportGroupText.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemExportGroupTextActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemExportGroupText);
        jMenuGroup.add(jSeparator8);

        jMenuGroupDiscFilter.setText("Filter by discipline");
        jMenuGroup.add(jMenuGroupDiscFilter);
        jMenuGroup.add(jSeparator18);

        jMenuItemGroupUsages.setText("Show chart panels...");
        jMenuItemGroupUsages.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemGroupUsagesActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemGroupUsages);

        jMenuItemShowCharts.setText("Show legacy charts...");
        jMenuItemShowCharts.setToolTipText("Show which charts include a reference to selected group");
        jMenuItemShowCharts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemShowChartsActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemShowCharts);

        jMenuBar1.add(jMenuGroup);

        jMenuSet.setText("Sets");

        jMenuItemSetAdd.setText("Add...");
        jMenuItemSetAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSetAddActionPerformed(evt);
            }
        });
        jMenuSet.add(jMenuItemSetAdd);

        jMenuItemImportSet.setText("Import...");
        jMenuItemImportSet.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemImportSetActionPerformed(evt);
            }
        });
        jMenuSet.add(jMenuItemImportSet);
        jMenuSet.add(jSeparator1);

        jMenuItemSetEdit.setText("Edit...");
        jMenuItemSetEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSetEditActionPerformed(evt);
            }
        });
        jMenuSet.add(jMenuItemSetEdit);

        jMenuItemSetDelete.setText("Delete");
        jMenuItemSetDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSetDeleteActionPerformed(evt);
            }
        });
        jMenuSet.add(jMenuItemSetDelete);

        jMenuItemSetsPermissions.setText("Permissions...");
        jMenuItemSetsPermissions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSetsPermissionsActionPerformed(evt);
            }
        });
        jMenuSet.add(jMenuItemSetsPermissions);
        jMenuSet.add(jSeparator5);

        jMenuItemSetPrintLoggingSheet.setText("Print logging sheet...");
        jMenuItemSetPrintLoggingSheet.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSetPrintLoggingSheetActionPerformed(evt);
            }
        });
        jMenuSet.add(jMenuItemSetPrintLoggingSheet);

        jMenuItemExportSet.setText("Export...");
        jMenuItemExportSet.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemExportSetActionPerformed(evt);
            }
        });
        jMenuSet.add(jMenuItemExportSet);
        jMenuSet.add(jSeparator13);

        // Unlike the other accelerators, this one is fixed to Shift+Ctrl on every platform.
        jMenuItemSetShowGroups.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK));
        jMenuItemSetShowGroups.setText("Show groups...");
        jMenuItemSetShowGroups.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSetShowGroupsActionPerformed(evt);
            }
        });
        jMenuSet.add(jMenuItemSetShowGroups);

        jMenuItemSetUsages.setText("Show chart panels...");
        jMenuItemSetUsages.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSetUsagesActionPerformed(evt);
            }
        });
        jMenuSet.add(jMenuItemSetUsages);

        jMenuItemSetShowCharts.setText("Show legacy charts...");
        jMenuItemSetShowCharts.setToolTipText("Disply a list of charts that reference the selected set");
        jMenuItemSetShowCharts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSetShowChartsActionPerformed(evt);
            }
        });
        jMenuSet.add(jMenuItemSetShowCharts);

        jMenuBar1.add(jMenuSet);

        jMenuEvents.setText("Events ");

        jMenuItemEventAdd.setText("Add event...");
        jMenuItemEventAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemEventAddActionPerformed(evt);
            }
        });
        jMenuEvents.add(jMenuItemEventAdd);

        jMenuItemEventDict.setText("Open event dictionary");
        jMenuItemEventDict.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemEventDictActionPerformed(evt);
            }
        });
        jMenuEvents.add(jMenuItemEventDict);

        jMenuItemMergeEvents.setText("Merge...");
        jMenuItemMergeEvents.setToolTipText("Select events linked to the same taxon before merging");
        jMenuItemMergeEvents.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMergeEventsActionPerformed(evt);
            }
        });
        jMenuEvents.add(jMenuItemMergeEvents);

        jMenuItemShowEventUsage.setText("Show usage...");
        jMenuItemShowEventUsage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemShowEventUsageActionPerformed(evt);
            }
        });
        jMenuEvents.add(jMenuItemShowEventUsage);

        jMenuItemDeleteNonOccEvents.setText("Delete all non-occurring events...");
        jMenuItemDeleteNonOccEvents.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemDeleteNonOccEventsActionPerformed(evt);
            }
        });
        jMenuEvents.add(jMenuItemDeleteNonOccEvents);

        jMenuItemCmpStd.setText("Composite standards...");
        jMenuItemCmpStd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemCmpStdActionPerformed(evt);
            }
        });
        jMenuEvents.add(jMenuItemCmpStd);

        jMenuItemCmpStdNew.setText("New composite standard...");
        jMenuItemCmpStdNew.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemCmpStdNewActionPerformed(evt);
            }
        });
        jMenuEvents.add(jMenuItemCmpStdNew);

        jMenuItemCmpStdStats.setText("Composite standard/well age statistics ...");
        jMenuItemCmpStdStats.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemCmpStdStatsActionPerformed(evt);
            }
        });
        jMenuEvents.add(jMenuItemCmpStdStats);

        jMenuBar1.add(jMenuEvents);

        jMenuWindows.setText("View");

        jMenuItemCascade.setText("Cascade windows");
        jMenuItemCascade.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemCascadeActionPerformed(evt);
            }
        });
        jMenuWindows.add(jMenuItemCascade);

        jMenuItemCloseWindow.setText("Close active window");
        jMenuItemCloseWindow.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemCloseWindowActionPerformed(evt);
            }
        });
        jMenuWindows.add(jMenuItemCloseWindow);
        jMenuWindows.add(jSeparator17);

        // Starts ticked. init may untick it from Lastval, and that fires projectChange through the
        // item listener below.
        jCheckBoxMenuItemViewGlobal.setSelected(true);
        jCheckBoxMenuItemViewGlobal.setText("Show global project");
        // Uses an ItemListener, so programmatic setSelected calls also run projectChange. Both
        // ticking and unticking trigger it.
        jCheckBoxMenuItemViewGlobal.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jCheckBoxMenuItemViewGlobalItemStateChanged(evt);
            }
        });
        jMenuWindows.add(jCheckBoxMenuItemViewGlobal);

        // Starts ticked, but init unticks it. Its ActionListener does not fire for that
        // programmatic change, so the groups panel is not told about it then.
        jCheckBoxMenuItemShowProjectColumn.setSelected(true);
        jCheckBoxMenuItemShowProjectColumn.setText("Show project column");
        jCheckBoxMenuItemShowProjectColumn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxMenuItemShowProjectColumnActionPerformed(evt);
            }
        });
        jMenuWindows.add(jCheckBoxMenuItemShowProjectColumn);

        jMenuBar1.add(jMenuWindows);

        jMenuHelp.setText("Help");

        jMenuItemContents.setText("Taxonomic Database help...");
        jMenuItemContents.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemContentsActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemContents);
        jMenuHelp.add(jSeparator7);

        jMenuItemHelpMenu.setText("Menus...");
        jMenuItemHelpMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemHelpMenuActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpMenu);

        jMenuItemHelpGuide.setText("Guide to main window...");
        jMenuItemHelpGuide.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemHelpGuideActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpGuide);

        jMenuBar1.add(jMenuHelp);

        setJMenuBar(jMenuBar1);

        // swing-layout GroupLayout. The toolbar sits at the left with a preferred width of 394.
        // The project label, combo and button are right-aligned beside it, and the outer split
        // pane fills the full width below.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(jToolBar1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 394, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 53, Short.MAX_VALUE)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(filler1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 222, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(layout.createSequentialGroup()
                        .add(jLabelProject)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jComboBoxProject, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 141, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonProjects, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 40, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        ))
                .addContainerGap())
            .add(jSplitPane1)
        );
        // The toolbar row is 32 pixels high. The split pane below grows to take all remaining
        // height.
        layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(jToolBar1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 32, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(2, 2, 2)
                        .add(filler1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(jComboBoxProject, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jLabelProject)
                            .add(jButtonProjects))))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jSplitPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 367, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jMenuItemSelectTaxaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemSelectTaxaActionPerformed
        // Same action as the search toolbar button.
        jButtonTaxonSearchActionPerformed(null);
    }//GEN-LAST:event_jMenuItemSelectTaxaActionPerformed

    private void jMenuItemCloseWindowActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemCloseWindowActionPerformed
        closeActiveWindow();
    }//GEN-LAST:event_jMenuItemCloseWindowActionPerformed

    private void jButtonCloseWindowActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCloseWindowActionPerformed
        closeActiveWindow();
    }//GEN-LAST:event_jButtonCloseWindowActionPerformed

    private void jMenuItemCascadeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemCascadeActionPerformed
        SB.cascade(jDesktopPane);
    }//GEN-LAST:event_jMenuItemCascadeActionPerformed

    private void jButtonCascadeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCascadeActionPerformed
        SB.cascade(jDesktopPane);
    }//GEN-LAST:event_jButtonCascadeActionPerformed

    private void jButtonGroupAddActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonGroupAddActionPerformed
        try {
            // Database, workspace and permission exceptions go to the database-aware error dialog.
            // Runtime exceptions go to the plain stack dialog.
            jPanelGroups.addGroup();
        } catch(SBException | SBPermissionException | SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch(RuntimeException re) {
            StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jButtonGroupAddActionPerformed

    private void jMenuItemDeleteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemDeleteActionPerformed
        frameTaxa.delete();
    }//GEN-LAST:event_jMenuItemDeleteActionPerformed

    private void jButtonTaxonEditActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonTaxonEditActionPerformed
        jMenuItemEditTaxonActionPerformed(null);
    }//GEN-LAST:event_jButtonTaxonEditActionPerformed

    private void jButtonTaxonAddActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonTaxonAddActionPerformed
        jMenuItemAddTaxonActionPerformed(null);
    }//GEN-LAST:event_jButtonTaxonAddActionPerformed

    private void jButtonTaxonSearchActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonTaxonSearchActionPerformed
        frameTaxa.search(null);
    }//GEN-LAST:event_jButtonTaxonSearchActionPerformed

    private void jMenuItemAdvancedSearchActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemAdvancedSearchActionPerformed
        frameTaxa.searchAdv();
    }//GEN-LAST:event_jMenuItemAdvancedSearchActionPerformed

    private void jMenuItemMergeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemMergeActionPerformed
        frameTaxa.merge();
    }//GEN-LAST:event_jMenuItemMergeActionPerformed

    private void jButtonProjectsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonProjectsActionPerformed
        // The project picked in the dialog is put into the combo, whose listener then reloads the
        // panels and saves the choice. Closing the dialog without a pick leaves the combo
        // unchanged.
        try {
            DialogSelectProject dialog = new DialogSelectProject(this, true, sbdb, true, parent.getChartManager());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection != null) {
                jComboBoxProject.setSelectedItem(dialog.selection);
            }
        } catch(SBException sbe) {
            StackError.showStackError("Error", sbe);
        } catch(SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }//GEN-LAST:event_jButtonProjectsActionPerformed

    private void jMenuItemCategoriesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemCategoriesActionPerformed
        try {
            DialogCategories dialog = new DialogCategories(this, true, sbdb);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch(Exception e) {
            StackError.showStackError(e.getMessage(), e);
            return;
        }
    }//GEN-LAST:event_jMenuItemCategoriesActionPerformed

    private void jMenuItemGroupMembershipActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemGroupMembershipActionPerformed
        frameTaxa.groupMembership();
    }//GEN-LAST:event_jMenuItemGroupMembershipActionPerformed

    private void jMenuItemReferenceNotesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemReferenceNotesActionPerformed
        frameTaxa.notes();
    }//GEN-LAST:event_jMenuItemReferenceNotesActionPerformed

    private void jMenuItemSynonymyActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemSynonymyActionPerformed
        frameTaxa.synonymy();
    }//GEN-LAST:event_jMenuItemSynonymyActionPerformed

    private void jMenuItemEditTaxonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemEditTaxonActionPerformed
        frameTaxa.edit();
    }//GEN-LAST:event_jMenuItemEditTaxonActionPerformed

    private void jMenuItemAddTaxonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemAddTaxonActionPerformed
        frameTaxa.add();
    }//GEN-LAST:event_jMenuItemAddTaxonActionPerformed

    /**
     * Disposes the frame only after checkComposites has confirmed that unsaved composite standards
     * may be dropped.
     */
    private void jMenuItemExitActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemExitActionPerformed
        if (checkComposites()) dispose();
    }//GEN-LAST:event_jMenuItemExitActionPerformed

    /**
     * Asks once for each open composite-standard frame whose status is not STORED. The first No
     * returns false and disposes nothing, even frames already confirmed; frames are disposed only
     * after every prompt gets Yes. Example: two unsaved frames answered Yes then No give false,
     * and both stay open.
     */
    private boolean checkComposites() {
        LinkedList<JInternalFrame> frames = new LinkedList<>();
        for (JInternalFrame frame : jDesktopPane.getAllFrames()) {
            if (frame instanceof InternalFrameCmpStd) {
                if (((InternalFrameCmpStd)frame).getStatus() != SbugsStatus.STORED) {
                    int opt = JOptionPane.showConfirmDialog(this, "Exit without saving changes to composite?",
                        getTitle(), JOptionPane.YES_NO_OPTION);
                    if (opt != JOptionPane.YES_OPTION) return false;
                    frames.add(frame);
                }
            }
        }
        for (JInternalFrame frame : frames) frame.dispose();
        return true;
    }

    private void jButtonGroupEditActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonGroupEditActionPerformed
        jPanelGroups.editGroup();
    }//GEN-LAST:event_jButtonGroupEditActionPerformed

    private void jMenuItemEditOccTypesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemEditOccTypesActionPerformed
        frameTaxa.editOccType();
    }//GEN-LAST:event_jMenuItemEditOccTypesActionPerformed

    private void jMenuItemAddGroupActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemAddGroupActionPerformed
        // Same handling as the Add group toolbar button.
        try {
            jPanelGroups.addGroup();
        } catch(SBException | SBPermissionException | SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch(RuntimeException re) {
            StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jMenuItemAddGroupActionPerformed

    private void jMenuItemEditGroupActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemEditGroupActionPerformed
        jPanelGroups.editGroup();
    }//GEN-LAST:event_jMenuItemEditGroupActionPerformed

    private void jMenuItemRenameActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemRenameActionPerformed
        jPanelGroups.editGroupHeader();
    }//GEN-LAST:event_jMenuItemRenameActionPerformed

    private void jMenuItemDeleteGroupActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemDeleteGroupActionPerformed
        jPanelGroups.deleteGroup();
    }//GEN-LAST:event_jMenuItemDeleteGroupActionPerformed

    private void jMenuItemGroupInsertWellActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemGroupInsertWellActionPerformed
        // The group comes from the active group window if there is one, otherwise from the list
        // selection. When both exist they must be the same object, or the user is told the choice
        // is ambiguous.
        TxGroup group = null;
        JInternalFrame frame = jDesktopPane.getSelectedFrame();
        if (frame != null) {
            if (frame.getClass() == InternalFrameGroup.class) {
                group = ((InternalFrameGroup)frame).getGroup();
            }
        }
        TxGroup listGroup = jPanelGroups.getSelectedGroup();
        if (group == null) group = listGroup;
        else if (group != listGroup) {
            JOptionPane.showMessageDialog(this, "Group selection ambiguous: select the same group window as group list selection.",
                getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (group == null) {
            JOptionPane.showMessageDialog(this, "Select a group", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The dialog supplies the wells, the discipline ID and the analyst. The group's name is
        // added to its title.
        DialogWellDisc dialog = new DialogWellDisc(this, true, sbdb, null, false);
        SB.centreDialog(dialog);
        dialog.setTitle(dialog.getTitle() + " Group : " + group.getName());
        dialog.setVisible(true);
        // Every chosen well is inserted before a single commit, and the group's observers are
        // notified after it. Any failure rolls back every insert made in this run.
        if (dialog.isOK) try {
            for (Well well : dialog.wells) {
                sbdb.insertGroupTaxa(group, well, dialog.discID, dialog.analyst);
            }
            sbdb.commit();
            group.notifyObservers();
        } catch (SQLException | SBException | SBPermissionException e) {
            JOptionPane.showMessageDialog(this, "Error inserting into group: " + e.getMessage(),
                getTitle(), JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            sbdb.doRollback();
        }
    }//GEN-LAST:event_jMenuItemGroupInsertWellActionPerformed

    private void jButtonOverlayActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOverlayActionPerformed
        jMenuItemOverlaysActionPerformed(null);
    }//GEN-LAST:event_jButtonOverlayActionPerformed

    private void jMenuItemSetEditActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemSetEditActionPerformed
        jPanelSets.editSet();
    }//GEN-LAST:event_jMenuItemSetEditActionPerformed

    private void jMenuItemSetDeleteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemSetDeleteActionPerformed
        jPanelSets.deleteSet();
    }//GEN-LAST:event_jMenuItemSetDeleteActionPerformed

    private void jMenuItemOpenOverlayActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemOpenOverlayActionPerformed
        
    }//GEN-LAST:event_jMenuItemOpenOverlayActionPerformed

    private void jMenuItemCmpStdActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemCmpStdActionPerformed
        try {
            // Reuses an open frame showing the same composite standard by bringing it to the
            // front. Otherwise it opens a new frame for the one chosen.
            DialogSelectCmpStd dialog = new DialogSelectCmpStd(this, true, sbdb, true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection != null) {
                JInternalFrame[] frames = jDesktopPane.getAllFrames();
                for (JInternalFrame frame : frames) {
                    if (frame instanceof InternalFrameCmpStd) {
                        InternalFrameCmpStd f = (InternalFrameCmpStd)frame;
                        if (f.getCmpStd() == dialog.selection) {
                            frame.toFront();
                            return;
                        }
                    }
                }
                // setSelected can be vetoed. The PropertyVetoException is only printed, and the
                // frame is still shown.
                InternalFrameCmpStd internalFrame = new InternalFrameCmpStd(dialog.selection, sbdb);
                jDesktopPane.add(internalFrame);
                internalFrame.setSelected(true);
                internalFrame.setVisible(true);
            }
        } catch(SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch(PropertyVetoException pve) {
            pve.printStackTrace();
        }
    }//GEN-LAST:event_jMenuItemCmpStdActionPerformed

    private void jMenuItemContentsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemContentsActionPerformed
        FrameRensaza.openHelp("taxadb.html");
    }//GEN-LAST:event_jMenuItemContentsActionPerformed

    private void jMenuItemDeleteAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemDeleteAllActionPerformed
        DialogTaxaDelete dialog = new DialogTaxaDelete(this, true, sbdb);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }//GEN-LAST:event_jMenuItemDeleteAllActionPerformed

    private void jMenuItemOccurencesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemOccurencesActionPerformed
        frameTaxa.searchWellOcc();
    }//GEN-LAST:event_jMenuItemOccurencesActionPerformed

    private void jMenuItemNumericalCodesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemNumericalCodesActionPerformed
        frameTaxa.numericCodes();
    }//GEN-LAST:event_jMenuItemNumericalCodesActionPerformed

    private void jMenuItemOverlaysActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemOverlaysActionPerformed
        try {
            // Any failure while building or showing the overlays dialog becomes an error message
            // plus a console trace.
            DialogOverlays dialog = new DialogOverlays(this, parent, true, sbdb, false);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch(Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), this.getTitle(),
                JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
            return;
        }
    }//GEN-LAST:event_jMenuItemOverlaysActionPerformed

    private void jMenuItemSelectTaxaImagesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemSelectTaxaImagesActionPerformed
        frameTaxa.searchForImages();
    }//GEN-LAST:event_jMenuItemSelectTaxaImagesActionPerformed

    private void jMenuItemHelpMenuActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemHelpMenuActionPerformed
        FrameRensaza.openHelp("taxa_menu.html");
    }//GEN-LAST:event_jMenuItemHelpMenuActionPerformed

    private void jMenuItemHelpGuideActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemHelpGuideActionPerformed
        FrameRensaza.openHelp("frametaxa_guide.html");
    }//GEN-LAST:event_jMenuItemHelpGuideActionPerformed

    private void jMenuItemEventAddActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemEventAddActionPerformed
        // If a taxon is selected in the taxa frame, the new event is filled in with it before the
        // dialog shows.
        DialogEvent dialog = new DialogEvent(this, true, sbdb, null, null);
        dialog.setLocationRelativeTo(this);
        Taxon taxon = frameTaxa.getSelectedTaxon();        
        if (taxon != null) dialog.setTaxon(taxon);
        dialog.setVisible(true);
    }//GEN-LAST:event_jMenuItemEventAddActionPerformed

    /**
     * Warns when no group is selected. Otherwise it exports that group as an archive, with -1
     * meaning no synonym scheme.
     */
    private void jMenuItemExportGroupActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemExportGroupActionPerformed
        TxGroup group = jPanelGroups.getSelectedGroup();
        if (group == null) {
            JOptionPane.showMessageDialog(this, "No group selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        export(group, null, null, -1);
    }//GEN-LAST:event_jMenuItemExportGroupActionPerformed

    /**
     * Exports one group, one set or one taxon list. The group wins if it is non-null, then the
     * set, then the list. synSch is only used for list exports and is -1 when no synonymy is
     * wanted.
     */
    private void export(TxGroup group, TxGroupSet groupSet, List<Taxon> list, int synSch) {
        // privilege bit 0x4000 forbids exporting
        if ((sbdb.getUser().getPriv() & 0x4000) > 0) {
            JOptionPane.showMessageDialog(this, "You are not allowed to export data.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The suggested file name is the group's or set's text for those exports, and a fixed
        // dictionary name for list exports.
        String fileName = (list == null) ? (group == null ? groupSet.toString() : group.toString()) : "StrataBugsTaxonDictionary";
        // Uses the same Lastval key as importFile, so both start from the last archive path used.
        // A cancelled chooser gives null and ends the export.
        File file = SbugsIO.chooseFileToWrite(sbdb, this, "JZIPFILE",
            null, new String[] {"sbg"}, new String[] {"StrataBugs SBG/XML"}, fileName);
        if (file == null) return;
        try {
            // A working SBdb built from the live one is filled with only the group, set or list
            // being exported, and that copy is what saveSBGfile writes.
            SBdb ws = new SBdb(sbdb);
            if (group != null) ws.fillTxGroup(sbdb, group.getID());
            else if (groupSet != null) ws.fillTxGroupSet(sbdb, groupSet.getID());
            else {
                ws.fillTxList(sbdb, list, synSch);
            }
            SbugsIO.saveSBGfile(sbdb, null, ws, file, this, null);
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch(SQLException | SBException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch(IOException sbe) {
            StackError.showStackError("Error writing file", sbe);
        } catch(RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    /**
     * Looks inside the archive for an XML entry named after the archive without its last
     * extension, ignoring case. Example: my.groups.sbg must contain my.groups.xml or
     * MY.GROUPS.XML. If no entry matches, it lists the archive's entries to the user and returns
     * null.
     */
    private SBdb openZipArchive(File file) {
        try {
            ZipFile zipFile = new ZipFile(file);
            try {
                String rootName = file.getName();
                rootName = rootName.substring(0, rootName.lastIndexOf('.'));
                System.out.println("File root name: " + rootName);
                ZipEntry entry = null;
                String entryName = rootName + ".xml";
                Enumeration en = zipFile.entries();
                ZipEntry e;
                while(en.hasMoreElements()) {
                    e = (ZipEntry)en.nextElement();
                    if (e.getName().equalsIgnoreCase(entryName)) {
                        entry = e;
                        break;
                    }
                }
                if (entry == null) {
                    String msg = "Zip file does not contain XML entry.\n(ensure that zip file contains an XML file of the same name)\n" +
                        "Expected: " + entryName + "\n\nContents: ";
                    en = zipFile.entries();
                    while(en.hasMoreElements()) {
                        e = (ZipEntry)en.nextElement();
                        msg += e.getName() + "\n";                        
                    }
                    JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.WARNING_MESSAGE);
                    return null;
                }
                // The entry is copied to a temporary file in 32767-byte chunks, because
                // openXMLfile parses from a File.
                File tempXML = File.createTempFile("SBUGS" + rootName, ".xml");
                FileOutputStream fos = new FileOutputStream(tempXML);
                InputStream fis = zipFile.getInputStream(entry);
                byte bytes[] = new byte[32767];
                int nBytes;
                while((nBytes = fis.read(bytes, 0, bytes.length)) > 0) fos.write(bytes, 0, nBytes);
                fis.close();
                fos.close();
                System.out.println("Opening file: " + tempXML);
                // Parsing finishes before the finally block closes the archive. This order is
                // needed because the open ZipFile is passed to the parser along with the XML.
                return openXMLfile(tempXML, zipFile);
            } catch(Exception ex) {
                StackError.showStackError(ex.getMessage(), ex);
                ex.printStackTrace();
                return null;
            } finally {
                zipFile.close();
            }
        } catch(Exception ex) {
            // The outer catch covers failures to open the archive itself. Both catches show the
            // error and return null, which importFile treats as a cancelled import.
            StackError.showStackError(ex.getMessage(), ex);
            ex.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings({"element-type-mismatch", "UseSpecificCatch"})
    private boolean hasImage(TxGroup group) {
        try {
            Collection<Taxon> groupTaxa = sbdb.getTxGroupTaxa(group);
            for (Taxon taxon : groupTaxa) {
                if (taxon.getImageType() != null) {
                    System.out.println("returning true for getImageType...");
                    return true;
                }
            }
            return false;
        } catch (SQLException | SBException sql) {
            sql.printStackTrace();
            return false;
        }
    }

    /**
     * Returns without a message when no set is selected, unlike the group export, which warns.
     */
    private void jMenuItemExportSetActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemExportSetActionPerformed
        TxGroupSet set = jPanelSets.getSelectedSet();
        if (set == null) return;
        export (null, set, null, -1);
    }//GEN-LAST:event_jMenuItemExportSetActionPerformed

    private void jMenuItemImportSetActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemImportSetActionPerformed
        importFile(IMPORT_SET);
    }//GEN-LAST:event_jMenuItemImportSetActionPerformed

    private void jMenuItemImportGroupActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemImportGroupActionPerformed
        importFile(IMPORT_GROUP);
    }//GEN-LAST:event_jMenuItemImportGroupActionPerformed

    private void jMenuItemShowChartsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemShowChartsActionPerformed
        jPanelGroups.showLegacyCharts();
    }//GEN-LAST:event_jMenuItemShowChartsActionPerformed

    private void jMenuItemSetShowChartsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemSetShowChartsActionPerformed
        jPanelSets.showLegacyCharts();
    }//GEN-LAST:event_jMenuItemSetShowChartsActionPerformed

    /**
     * Lists the groups the chart manager reports as not used in any chart. If there are none, a
     * message says so instead of opening an empty list.
     */
    private void jMenuItemShowNoChartsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemShowNoChartsActionPerformed
        try {
            List<TxGroup> groups = parent.getChartManager().getTxGroupsNotInCharts();
            if (groups.isEmpty()) {
                JOptionPane.showMessageDialog(this, "All groups are used in chart panels",
                    "Groups not in charts", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            DialogList dialog = new DialogList(this, true, "Groups Not Associated with Charts",
                sbdb, groups, false, false);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch(SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch(RuntimeException re) {
            StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jMenuItemShowNoChartsActionPerformed

    private void jMenuItemSelectTaxaFromWellActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemSelectTaxaFromWellActionPerformed
        frameTaxa.searchWell();
    }//GEN-LAST:event_jMenuItemSelectTaxaFromWellActionPerformed

    private void jMenuItemMergeEventsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemMergeEventsActionPerformed
        // frameEvents is never reset, so merging works once the dictionary has been opened, even
        // if it has been hidden since.
        if (frameEvents == null) {
            JOptionPane.showMessageDialog(this, "Show the event dictionary to select events", 
                getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        frameEvents.merge();
    }//GEN-LAST:event_jMenuItemMergeEventsActionPerformed

    private void jMenuItemEventDictActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemEventDictActionPerformed
        // Shows the wait cursor for the whole load. The finally block restores it on every path,
        // including Cancel.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            Object o = jComboBoxProject.getSelectedItem();
            Project p = null;
            // Only a real Project selection prompts. Yes restricts the load to that project, No
            // loads with null, and Cancel stops before anything is created or loaded.
            if (o instanceof Project) {
                int opt = JOptionPane.showConfirmDialog(this, "Restrict events to selected project?",
                    "Project", JOptionPane.YES_NO_CANCEL_OPTION);
                if (opt == JOptionPane.CANCEL_OPTION) return;
                if (opt == JOptionPane.YES_OPTION) p = (Project)o;
            }
            // The dictionary frame is created once and reused. Later calls show and deiconify it
            // again, and every call reloads it with the current choice.
            if (frameEvents == null) {
                frameEvents = new InternalFrameEventDict(this, sbdb);
                jDesktopPane.add(frameEvents);
                frameEvents.setVisible(true);
            } else {
                frameEvents.setVisible(true);
                frameEvents.setIcon(false);
            }
            frameEvents.load(p);
        } catch(Exception e) {
            JOptionPane.showMessageDialog(this, "Error: " + e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            return;
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jMenuItemEventDictActionPerformed

    private void jMenuItemShowEventUsageActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemShowEventUsageActionPerformed
        // Same condition as merging: the dictionary must have been opened at least once.
        if (frameEvents == null) {
            JOptionPane.showMessageDialog(this, "Show the event dictionary and select an event", 
                getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        frameEvents.eventUsage();
    }//GEN-LAST:event_jMenuItemShowEventUsageActionPerformed

    private void jMenuItemExportGroupTextActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemExportGroupTextActionPerformed
        // Same export-forbidding privilege bit as in export.
        if ((sbdb.getUser().getPriv() & 0x4000) > 0) {
            JOptionPane.showMessageDialog(this, "You are not allowed to export data.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        TxGroup group = jPanelGroups.getSelectedGroup();
        if (group == null) {
            JOptionPane.showMessageDialog(this, "No group selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        File setDir = null;
        try {
            // The remembered value is a file path. JFileChooser opens the parent folder when given
            // a file that is not a directory, and a failed read leaves null, which opens the
            // chooser's default folder.
            setDir = new File(Lastval.getString(sbdb, "GRPTXTFILE"));
        } catch(SQLException e) {}
        JFileChooser jFileChooser1 = new JFileChooser();
        jFileChooser1.setCurrentDirectory(setDir);
        SbugsFileFilter filter = new SbugsFileFilter();
        filter.addExtension("txt");
        filter.setDescription("Text files");
        jFileChooser1.addChoosableFileFilter(filter);
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        Date date = new Date();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (JFileChooser.APPROVE_OPTION == jFileChooser1.showSaveDialog(this)) {
            try {
                String fileName = jFileChooser1.getSelectedFile().getPath();
                // Adds a .txt suffix when it is absent, so report becomes report.txt, while
                // notes.TXT is kept as it is.
                if (!fileName.toLowerCase().endsWith(".txt")) fileName += ".txt";
                FileWriter out = new FileWriter(fileName);
                // Lines end with CR LF. A header holds the date as dd-MMM-yyyy and the group name,
                // then comes one line per taxon, sorted by category.
                out.write("StrataBugs output: " + df.format(date) + "\r\n\r\n");
                out.write("Group name: " + group.getName() + "\r\n\r\n");
                Collection<Taxon> c = sbdb.getTxGroupTaxa(group);
                LinkedList<Taxon> list = new LinkedList<>(c);
                Taxon.sort(list, Taxon.SortOrder.SORT_CATEGORY);
                for (Iterator<Taxon> it = list.iterator(); it.hasNext();) {
                    String text = it.next().toString();
                    out.write(text + "\r\n");
                }
                out.close();
                // The path is remembered and committed only when the user clicks OK on the
                // confirmation. Cancel keeps the file but forgets the path.
                if (JOptionPane.showConfirmDialog(this, "File '" + fileName + "' written", "File Saved", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                    Lastval.putString(sbdb, "GRPTXTFILE", fileName);
                    sbdb.commit();
                }
            } catch(SQLException | IOException ex) {
                SbugsExceptionHandler.showStackError(ex, this);
            }
        }
        setCursor(Cursor.getDefaultCursor());
    }//GEN-LAST:event_jMenuItemExportGroupTextActionPerformed

    private void jMenuItemSetShowGroupsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemSetShowGroupsActionPerformed
        jPanelSets.showGroups();
    }//GEN-LAST:event_jMenuItemSetShowGroupsActionPerformed

    private void jMenuItemSetAddActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemSetAddActionPerformed
        jPanelSets.addSet();
    }//GEN-LAST:event_jMenuItemSetAddActionPerformed

    private void jMenuItemSearchCodeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemSearchCodeActionPerformed
        frameTaxa.searchCode();
    }//GEN-LAST:event_jMenuItemSearchCodeActionPerformed

    private void jMenuItemSaveListActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemSaveListActionPerformed
        // The delimiter follows the extension. A name ending .txt uses tabs, .csv uses commas, and
        // any other name gets .txt added and uses tabs. Example: list becomes list.txt with tabs;
        // list.CSV is kept and uses commas.
        String[] extensions = {"txt", "csv"};
        String[] descriptions = {"TAB delimited text files", "Commas Separated Values text files"};
        File file = FrameRensaza.chooseFile(sbdb, this, "CSVFILE", "CSVFILE", extensions, descriptions, null);
        if (file != null) {
            try {
                char delim = '\t';
                String fileName = file.getPath();
                if (!fileName.toLowerCase().endsWith(".txt")) {
                    if (!fileName.toLowerCase().endsWith(".csv")) fileName += ".txt";
                    else delim = ',';
                }
                // The path is saved and committed before writing, so it is remembered even if the
                // write then fails.
                Lastval.putString(sbdb, "CSVFILE", fileName);
                sbdb.commit();
                frameTaxa.writeCSV(new File(fileName), delim);
                JOptionPane.showMessageDialog(this, "File '" + fileName + "' written", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            } catch(Exception ex) {
                StackError.showStackError(ex.getMessage(), ex);
                ex.printStackTrace();
                return;
            }
        }
    }//GEN-LAST:event_jMenuItemSaveListActionPerformed

    private void jMenuItemFindSimilarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemFindSimilarActionPerformed
        frameTaxa.findSimilar();
    }//GEN-LAST:event_jMenuItemFindSimilarActionPerformed

    private void jMenuItemGroupLogSheetActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemGroupLogSheetActionPerformed
        // The single selected group is put in a list, so groups and sets share
        // printLoggingSheetCodes.
        TxGroup group = jPanelGroups.getSelectedGroup();
        if (group == null) {
            JOptionPane.showMessageDialog(this, "Select a group", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        LinkedList<TxGroup> groups = new LinkedList<>();
        groups.add(group);
        printLoggingSheetCodes(groups, "Group: " + group.getName());
    }//GEN-LAST:event_jMenuItemGroupLogSheetActionPerformed

    /**
     * Steps in order: options dialog, printer dialog, sheet building, preview, then printing.
     * Cancelling the options, the printer dialog or the preview stops before anything is sent to
     * the printer.
     */
    private void printLoggingSheetCodes(LinkedList<TxGroup> groups, String sheetName) {
        DialogTaxonCodePrint dialog = new DialogTaxonCodePrint(this, true, sbdb, groups);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.isOK()) {
            PrinterJob job = PrinterJob.getPrinterJob();
            if (!job.printDialog()) return;
            // The printer's default page is where the preview starts. The preview may change it,
            // and printing uses the preview's page format.
            PageFormat pf = job.defaultPage();

            List<LoggingSheetCodes> logSheets = new LinkedList<>();
            try {
                // Builds the sheet from the groups, the dictionary and nEmpty chosen in the
                // options dialog, and the sheet title. A failure here is reported, and the preview
                // opens with whatever sheets were built.
                logSheets.add(new LoggingSheetCodes(groups, sbdb,
                        dialog.model.dict, dialog.nEmpty, sheetName));
            } catch (Exception e) {
                StackError.showStackError("Error creating logging sheet", e);
            }

            PrintJPanel printPanel = new PrintJPanel(logSheets, pf);
            DialogPrintPreview ppdialog = new DialogPrintPreview(this,
                    true, logSheets, printPanel, job, pf, sbdb);
            ppdialog.setVisible(true);
            // Nothing is printed unless the preview is confirmed.
            if (!ppdialog.isPrint) {
                return;
            }
            // Sets the page format taken from the preview, not the default page the preview
            // started with.
            job.setPrintable(printPanel, ppdialog.pf);

            try {
                // Print failures show a short message plus a console trace.
                job.print();
            } catch (Exception exp) {
                JOptionPane.showMessageDialog(this, "Problem printing");
                exp.printStackTrace();
            }
        }
    }

    private void jMenuItemAdvancedSearchDictActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemAdvancedSearchDictActionPerformed
        frameTaxa.searchAdvDict();
    }//GEN-LAST:event_jMenuItemAdvancedSearchDictActionPerformed

    private void jMenuItemSetPrintLoggingSheetActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemSetPrintLoggingSheetActionPerformed
        // Returns without a message when no set is selected.
        TxGroupSet set = jPanelSets.getSelectedSet();
        if (set == null) return;
        try {
            // The set's groups are cast to LinkedList for printLoggingSheetCodes. Any exception
            // here, including one from the cast, is reported as an error getting groups from the
            // set.
            printLoggingSheetCodes((LinkedList)set.getGroups(), "Set: " + set.getName());
        } catch (Exception e) {
            StackError.showStackError("Error getting groups from set", e);
        }
    }//GEN-LAST:event_jMenuItemSetPrintLoggingSheetActionPerformed

    private void jMenuItemSIPMCodesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemSIPMCodesActionPerformed
        try {
            DialogNumericDicts dialog = new DialogNumericDicts(this, true, sbdb);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (SQLException ex) {
            SbugsExceptionHandler.showDialogStackError(ex, this);
        }
    }//GEN-LAST:event_jMenuItemSIPMCodesActionPerformed

    private void jMenuItemCmpStdNewActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemCmpStdNewActionPerformed
        try {
            // A null composite standard opens an empty frame for creating a new one.
            InternalFrameCmpStd frame = new InternalFrameCmpStd(null, sbdb);
            jDesktopPane.add(frame);
            frame.setVisible(true);
        } catch(SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch(RuntimeException re) {
            StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jMenuItemCmpStdNewActionPerformed

    /**
     * The only way this window closes from its title bar, given DO_NOTHING_ON_CLOSE. Declining to
     * drop an unsaved composite keeps the window open.
     */
    private void windowClosing(WindowEvent evt) {//GEN-FIRST:event_windowClosing
        System.out.println("window closing");
        if (!checkComposites()) return;
        dispose();
    }//GEN-LAST:event_windowClosing

    private void jMenuItemTaxonWebLookupActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemTaxonWebLookupActionPerformed
        frameTaxa.webLookup();
    }//GEN-LAST:event_jMenuItemTaxonWebLookupActionPerformed

    private void jMenuItemTaxonSearchDBActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemTaxonSearchDBActionPerformed
        frameTaxa.searchFromList();
    }//GEN-LAST:event_jMenuItemTaxonSearchDBActionPerformed

    private void jButtonOpenTemplateActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOpenTemplateActionPerformed
        // An existing chart frame is shown again if it is hidden, or asked to open another
        // template if it is already visible.
        if (frameChart != null) {
            if (!frameChart.isVisible()) frameChart.setVisible(true);
            else frameChart.openTemplate();
            return;
        }
        // Runs when the chart's last tab closes. It disposes the frame and clears the field, so
        // the next click builds a new one.
        Action lastTabClosedAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                frameChart.dispose();
                frameChart = null;
            }
        };
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // First tries a chart restored under the TXDB context. The finally block resets the
            // cursor even if this throws.
            frameChart = InternalFrameChart.createLoadedInstance("TXDB", this, sbdb,
                parent.getChartManager(), "Scheme Chart Blocks", lastTabClosedAction);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
        // If nothing was restored, a template picker opens. Only a single selection that is a
        // BlockTemplate creates the frame, with that template as its first tab.
        if (frameChart == null) {
            DialogChartTemplates dialog = new DialogChartTemplates(this, true, sbdb,
                parent.getChartManager(), BlockType.SCHEME, null, null);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection != null && dialog.selection.size() == 1 && 
                dialog.selection.get(0) instanceof BlockTemplate) {
                BlockTemplate templ = (BlockTemplate)dialog.selection.get(0);
                frameChart = new InternalFrameChart(this, sbdb, parent.getChartManager(), "Scheme Chart Blocks", 
                    lastTabClosedAction, "TXDB");
                frameChart.addBlockTemplateTab(templ, null, null, true, null, null, 0);
            }
        }
        if (frameChart == null) return;
        // Closing the chart frame only hides it, so frameChart stays set and the next click shows
        // it again.
        frameChart.addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosing(InternalFrameEvent e) {
                System.out.println("internal frame closing");
                frameChart.setVisible(false);
            }
        });
        // Takes the right half of the desktop at full desktop height. Example: for a width of 1201
        // the frame is 600 wide at x 601, and its top is the desktop's own y offset.
        int width = jDesktopPane.getWidth() / 2;
        frameChart.reshape(jDesktopPane.getWidth() - width, jDesktopPane.getY(), width,
                jDesktopPane.getHeight());
        jDesktopPane.add(frameChart);
        frameChart.setVisible(true);
    }//GEN-LAST:event_jButtonOpenTemplateActionPerformed

    private void jCheckBoxMenuItemViewGlobalItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jCheckBoxMenuItemViewGlobalItemStateChanged
        // Runs for both ticking and unticking, and each run reloads the panels and saves the flag.
        projectChange();
    }//GEN-LAST:event_jCheckBoxMenuItemViewGlobalItemStateChanged

    private void jMenuItemGroupUsagesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemGroupUsagesActionPerformed
        jPanelGroups.showChartUsages();
    }//GEN-LAST:event_jMenuItemGroupUsagesActionPerformed

    private void jMenuItemSetUsagesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemSetUsagesActionPerformed
        jPanelSets.showChartUsages();
    }//GEN-LAST:event_jMenuItemSetUsagesActionPerformed

    private void jMenuItemTaxonURLActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemTaxonURLActionPerformed
        frameTaxa.openUrl();
    }//GEN-LAST:event_jMenuItemTaxonURLActionPerformed

    private void jMenuItemGroupPermissionsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemGroupPermissionsActionPerformed
        jPanelGroups.permissions();
    }//GEN-LAST:event_jMenuItemGroupPermissionsActionPerformed

    private void jMenuItemSetsPermissionsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemSetsPermissionsActionPerformed
        jPanelSets.permissions();
    }//GEN-LAST:event_jMenuItemSetsPermissionsActionPerformed

    private void jMenuItemChartsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemChartsActionPerformed
        jButtonOpenTemplateActionPerformed(evt);
    }//GEN-LAST:event_jMenuItemChartsActionPerformed

    private void jMenuItemGeneraActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemGeneraActionPerformed
        // Keeps a single genera frame: it is created once, then shown, raised and deiconified on
        // later use. A veto of deiconifying is only printed.
        if (frameGenera == null) {
            frameGenera = new InternalFrameGenera(this, sbdb);
            jDesktopPane.add(frameGenera);
            frameGenera.setVisible(true);
        } else {
            frameGenera.setVisible(true);
            frameGenera.moveToFront();
            try {
                frameGenera.setIcon(false);
            } catch (PropertyVetoException e) {
                e.printStackTrace();
            }
        }
    }//GEN-LAST:event_jMenuItemGeneraActionPerformed

    private void jMenuItemDeleteNonOccEventsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemDeleteNonOccEventsActionPerformed
        // Makes two passes with the same test: no composite-standard occurrences, no well
        // occurrences and zero correlation occurrences. The first pass counts the matches for the
        // prompt, and the second deletes them.
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            List<SBEvent> list = sbdb.getSBEvents(true);
            int nDeletions = 0;
            for (SBEvent event : list) {
                if (event.getCmpstdOccs().isEmpty() && event.getWellOccs().isEmpty() && event.getNcorrOccs() == 0) {
                    nDeletions++;
                }
            }
            if (nDeletions > 0) {
                int opt = JOptionPane.showConfirmDialog(this, "This will delete: " + nDeletions + " unused events from the dictionary." +
                    "\n(Events which are not in wells, Composite Standards or correlations). Continue?",
                    getTitle(), JOptionPane.YES_NO_OPTION);
                // A No answer returns before any event is deleted.
                if (opt == JOptionPane.NO_OPTION) return;
                for (SBEvent event: list) {
                    if (event.getCmpstdOccs().isEmpty() && event.getWellOccs().isEmpty() && event.getNcorrOccs() == 0) {
                        sbdb.deleteSBEvent(event);
                        // Each deleted event's correlation lines are also unloaded from the chart
                        // manager, so charts stop drawing them.
                        parent.getChartManager().unloadEventCorrelationLines(event);
                    }
                }
                // One commit covers the whole batch. A failure rolls back every deletion from this
                // run and shows an error dialog.
                sbdb.commit();
                JOptionPane.showMessageDialog(this, nDeletions + " Events deleted.",
                    getTitle(), JOptionPane.INFORMATION_MESSAGE);
            } else JOptionPane.showMessageDialog(this, "No events to delete",
                getTitle(), JOptionPane.INFORMATION_MESSAGE);
        } catch(SQLException | SBException| SBPermissionException ex) {
            sbdb.doRollback();
            FrameRensaza.showStackError("Error deleting events", ex, sbdb);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jMenuItemDeleteNonOccEventsActionPerformed

    /**
     * Shows or hides the project column of the groups panel to match the check box.
     */
    private void jCheckBoxMenuItemShowProjectColumnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxMenuItemShowProjectColumnActionPerformed
        if (jCheckBoxMenuItemShowProjectColumn.isSelected()) jPanelGroups.showProjectColumn();
        else jPanelGroups.hideProjectColumn();
    }//GEN-LAST:event_jCheckBoxMenuItemShowProjectColumnActionPerformed

    private void jMenuItemGenerateCodesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemGenerateCodesActionPerformed
        // privilege bit 0x40 marks a super user
        if ((sbdb.getUser().getPriv() & 0x40) <= 0) {
            JOptionPane.showMessageDialog(this, "You must be a super user to do this.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Three prompts come in order: whether to go on, whether to limit to taxa linked to
        // events, and whether to rename matching events.
        if (JOptionPane.showConfirmDialog(this, "This option will generate a unique code attribute for every taxon which does not currently have a code.\nProceed?",
            getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) return;
        boolean limitToEventTaxa = false;
        if (JOptionPane.showConfirmDialog(this, "Do you want to restrict it to taxa linked to events?",
            getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) limitToEventTaxa = true;
        boolean updateEventNames = false;
        if (JOptionPane.showConfirmDialog(this, "Do you want to update existing event NAMES with the new codes?",
            getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) updateEventNames = true;
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            System.out.println("Loading taxa...");
            // Loads every taxon so that each new code can be checked against all codes in the
            // database.
            sbdb.loadTaxa();
            int nUpdated = 0;
            int nEventsUpdated = 0;
            for (Taxon taxon : sbdb.getTaxa()) {
                // don't change existing codes!
                if (taxon.getAlphaCode() == null || taxon.getAlphaCode().isEmpty()) {
                    // Events are fetched for each taxon without a code, because they serve both
                    // the event-link limit and the renaming step.
                    List<SBEvent> events = sbdb.getSBEvents(taxon.getSpecID());
                    if (!limitToEventTaxa || !events.isEmpty()) {
                        // Prefix lengths start at three letters for the genus and species names
                        // and grow only when a code clashes.
                        int uqGen = 3;
                        int uqSpe = 3;
                        boolean codeUnique = false;
                        String newCode = null;
                        while(!codeUnique) {
                            // Builds the genus part, a space, then the species part. Example with
                            // no qualifiers, subgenus or subspecies: genus Alpha and species beta
                            // give Alp bet. A name shorter than the prefix is used whole.
                            newCode = "";
                            // Genus Q1 goes before the genus prefix. Genus Q2 and, when there is a
                            // subgenus, Q3 and Q4 are put in front of everything built so far.
                            if (taxon.getGenus().getQ1() != null) newCode = taxon.getGenus().getQ1().toString();
                            newCode += taxon.getGenusName().substring(0, Math.min(uqGen, taxon.getGenusName().length()));
                            if (taxon.getGenus().getQ2() != null) newCode = taxon.getGenus().getQ2() + newCode;
                            if (taxon.getGenus().getSubGenus() != null && !taxon.getGenus().getSubGenus().isEmpty()) {
                                if (taxon.getGenus().getQ3() != null) newCode = taxon.getGenus().getQ3() + newCode;
                                newCode += taxon.getGenus().getSubGenus().substring(0, Math.min(uqGen, taxon.getGenus().getSubGenus().length()));
                                if (taxon.getGenus().getQ4() != null) newCode = taxon.getGenus().getQ4() + newCode;
                            }
                            newCode += " ";
                            // Species qualifiers are appended instead: Q1 before the species
                            // prefix, Q2 after it, and Q3 and Q4 around the subspecies prefix.
                            if (taxon.getQ1() != null) newCode += taxon.getQ1();
                            newCode += taxon.getSpecies().substring(0, Math.min(uqSpe, taxon.getSpecies().length()));
                            if (taxon.getQ2() != null) newCode += taxon.getQ2();
                            if (taxon.getSubSpecies() != null && !taxon.getSubSpecies().isEmpty()) {
                                if (taxon.getQ3() != null) newCode += taxon.getQ3();
                                newCode += taxon.getSubSpecies().substring(0, Math.min(uqSpe, taxon.getSubSpecies().length()));
                                if (taxon.getQ4() != null) newCode += taxon.getQ4();
                            }
                            // A code longer than 30 characters is given up, and the taxon is left
                            // without a code.
                            if (newCode.length() > 30) {
                                newCode = null;
                                break;
                            }
                            codeUnique = true;
                            // Compares, ignoring case, with every other taxon's code. On a clash,
                            // the genus prefix grows while it is no longer than the species prefix
                            // and shorter than the genus name; otherwise the species prefix grows;
                            // otherwise the taxon is given up. Example: Alp bet clashes and 3<=3
                            // gives Alph bet; another clash, with 4>3, gives Alph beta.
                            for (Taxon t : sbdb.getTaxa()) {
                                if (t != taxon && newCode.equalsIgnoreCase(t.getAlphaCode())) {
                                    if (uqGen <= uqSpe && uqGen < taxon.getGenusName().length()) uqGen++;
                                    else if (uqSpe < taxon.getSpecies().length()) uqSpe++;
                                    else {
                                        newCode = null;
                                        break;
                                    }
                                    codeUnique = false;
                                    break;
                                }
                            }
                        }
                        if (newCode != null) {
                            System.out.println("Setting code: " + newCode + " for taxon: " + taxon.toString());
                            taxon.setAlphaCode(newCode);
                            nUpdated++;
                            if (updateEventNames) {
                                for (SBEvent event : events) {
                                    // Renames only events whose name equals the taxon's plain name
                                    // from toString(false, false, false), and gives them the new
                                    // code as their name.
                                    if (event.getName().equals(taxon.toString(false, false, false))) {
                                        System.out.println("Updating event name: " + event.toString());
                                        nEventsUpdated++;
                                        sbdb.updateSBEventName(event, newCode);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The user sees the counts and confirms before the commit. No rolls back and says to
            // restart to refresh the codes. With nothing updated, neither commit nor rollback
            // happens here.
            if (nUpdated > 0) {
                if (JOptionPane.showConfirmDialog(this, "Updated " + nUpdated + " taxon codes.\n" +
                    (nEventsUpdated > 0 ? "Updated " + nEventsUpdated + " event names.\n" : "") +
                    "Commit?", getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) sbdb.commit();
                else {
                    sbdb.doRollback();
                    JOptionPane.showMessageDialog(this, "You must close StrataBugs and reopen to refresh taxon codes",
                        getTitle(), JOptionPane.INFORMATION_MESSAGE);
                }
            }
        } catch(SQLException | SBException | SBPermissionException e) {
            // Any failure rolls back all code and event-name changes made in this run.
            sbdb.doRollback();
            FrameRensaza.showStackError(e.getMessage(), e, sbdb);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jMenuItemGenerateCodesActionPerformed

    private void jMenuItemLinkedEventsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemLinkedEventsActionPerformed
        frameTaxa.openEvents();
    }//GEN-LAST:event_jMenuItemLinkedEventsActionPerformed

    private void jMenuItemImagesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemImagesActionPerformed
        frameTaxa.showImages();
    }//GEN-LAST:event_jMenuItemImagesActionPerformed

    private void jMenuItemExportTaxaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemExportTaxaActionPerformed
        // Needs taxa already listed in the taxa frame, and exports that exact list.
        if (frameTaxa == null || frameTaxa.modelTaxa == null || frameTaxa.modelTaxa.taxa.isEmpty()) {
            JOptionPane.showMessageDialog(this, "No taxa selected for export. Select the taxa into the taxon window first",
                this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int synSch = frameTaxa.modelTaxa.synSchemeID;
        List<Taxon> list = frameTaxa.modelTaxa.taxa;
        boolean exportSynonymy = false;
        try {
            // Synonymy starts on only if some listed taxon has a preferred name in the frame's
            // scheme. No turns it off; Yes keeps the scan result, so with no synonyms a Yes still
            // exports with -1.
            for (Taxon taxon : list) {
                if (taxon.getPreferred(synSch) != null) {
                    exportSynonymy = true;
                    break;
                }
            }
            if (JOptionPane.showConfirmDialog(this, "Export synonymy?", this.getTitle(),
                    JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) exportSynonymy = false;
            export(null, null, list, (exportSynonymy ? synSch : -1));
        } catch(SQLException | SBException e) {
            sbdb.doRollback();
            FrameRensaza.showStackError(e.getMessage(), e, sbdb);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jMenuItemExportTaxaActionPerformed

    private void jMenuItemImportTaxaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemImportTaxaActionPerformed
        importFile(IMPORT_LIST);
    }//GEN-LAST:event_jMenuItemImportTaxaActionPerformed

    private void jMenuItemCmpStdStatsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemCmpStdStatsActionPerformed
        // A chain of dialogs: composite standard, then project, then version. Closing any one
        // without a choice ends quietly, and only the first selected version is used.
        try {
            DialogSelectCmpStd dialog = new DialogSelectCmpStd(this, true, sbdb, true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection == null) return;
            CompositeStandard cmpStd = dialog.selection;

            Project project = null;
            DialogSelectProject dialogProject = new DialogSelectProject(this, true, sbdb, false, null);
            dialogProject.setLocationRelativeTo(this);
            dialogProject.setVisible(true);
            if (dialogProject.getSelection() == null) return;
            project = dialogProject.getSelection();
            
            DialogSelectVersion dialogVersion = new DialogSelectVersion(this, true, sbdb, new LinkedList());
            dialogVersion.setLocationRelativeTo(this);
            dialogVersion.setVisible(true);
            if (dialogVersion.selection == null || dialogVersion.selection.isEmpty()) return;
            InterpHdr interp = dialogVersion.selection.get(0);
            
            // xls and xlsx outputs get a sheet name and an author. Other extensions get CSV
            // options, and cancelling that dialog stops.
            File outputFile = FileChooserUtils.saveAsGridDataDialog(this, null);
            if (outputFile == null) return;
            GridWriter gw = new GridWriter();
            if (FilePathUtils.isFileExtension(outputFile.getPath(), new String[]{"xls", "xlsx"})) {
                gw.getXLSOptions().setSheetName("Calculated Ages");
                gw.getXLSOptions().setAuthorName(sbdb.getUser().getName());
            } else {
                CSVExportOptions options = DialogCSVExporOptions.showNewCSVOptionsDialog(this, this);
                if (options == null) return;
                gw.setCSVOptions(options);
            }
            // Stops if the user declines to overwrite an existing file.
            if (!FileOverwriteCheck.checkForGridFileOverwriting(this, this, outputFile, gw)) return;
            
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            GridSheet gb = new GridSheet();
            // Only the header row is bold. clearFormat resets the formatting for the data rows.
            gb.setFormat(new CellFormat().setBold(true));
            gb.append("Project", "Version", "Type", "Event", "Error minus", "Cmp. Std. Age", "Error plus",
                    "Project Mean Age", "Project Median Age",
                    "Number of wells with event and depth/age curve in version");
            gb.clearFormat();
            cmpStd.loadEvents();
            // Well occurrences for this version and project are fetched once per event ID and
            // reused if an event appears in more than one row.
            HashMap<Integer, List> eventOccs = new HashMap<>();
            for (CompositeStandardEvent event : cmpStd.getEventsByCSU(true)) {
                if (eventOccs.get(event.getEvID()) == null) {
                    eventOccs.put(event.getEvID(),
                        event.getEvent().getWellOccs(interp.getInterpID(), project.getID()));
                }                
            }
            for (CompositeStandardEvent event : cmpStd.getEventsByCSU(true)) {
                gb.addRow();
                // stats holds mean age, median age and well count, in the same order as the last
                // three header columns.
                double[] stats = SBEvent.getAgeStats(sbdb, event.getType(), eventOccs.get(event.getEvID()));
                // The error bounds are turned into composite-standard ages only when they exist;
                // otherwise their cells stay empty.
                gb.append(project.getName(), interp.getDescription(), event.getType().toString(), event.getName(),
                    (event.getErrMinus() != null ? cmpStd.getAge(event.getErrMinus()) : null),
                    cmpStd.getAge(event.getCSU()),
                    (event.getErrPlus() != null ? cmpStd.getAge(event.getErrPlus()) : null));
                // The mean and median are written rounded to three decimals and the count to a
                // whole number, only when both ages are positive; otherwise two blanks and 0 are
                // written. Example: 12.34567 becomes 12346/1000 = 12.346.
                if (stats[0] > 0 && stats[1] > 0) {
                    gb.append(Math.round(stats[0] * 1000) / 1000d, Math.round(stats[1] * 1000) / 1000d,
                            Math.round(stats[2]));
                } else gb.append(null, null, 0);                
            }
            // The whole grid, header included, is written in one call.
            gw.write(outputFile, gb.getObjectArray());
            JOptionPane.showMessageDialog(this, "File " + outputFile.getName() + " written", getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (IOException | SBException | SQLException sql) {
            FrameRensaza.showStackError("Error", sql, sbdb);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jMenuItemCmpStdStatsActionPerformed
    
    /**
     * Shared import for groups, sets and taxon lists. It picks a file, parses it into a working
     * SBdb, matches its genera and taxa to the live database through dialogs, then stores the
     * chosen group, set or synonym schemes and commits.
     */
    private void importFile(int importType) {
        String importFileTypes;
        switch (importType) {
            case IMPORT_GROUP -> importFileTypes = "Group files";
            case IMPORT_SET -> importFileTypes = "Group Set files";
            default -> importFileTypes = "Taxon dictionary/synonymy files";
        }
        JFileChooser jFileChooserCommon = new JFileChooser();
        // Offers only the five import extensions, and the all-files filter is removed.
        FileNameExtensionFilter filter = new FileNameExtensionFilter(importFileTypes + " (sbg, xml, zip, dex, txt)",
            "sbg", "xml", "zip", "dex", "txt");
        jFileChooserCommon.setFileFilter(filter);
        jFileChooserCommon.setAcceptAllFileFilterUsed(false);
        File setDir = null;
        try {
            setDir = new File(Lastval.getString(sbdb, "JZIPFILE"));
        } catch(SQLException e) {}
        // Falls back to the working folder when the remembered path has no parent or its folder no
        // longer exists. Example: /imports/groups.sbg after /imports was deleted.
        if (setDir == null || setDir.getParent() == null || !setDir.getParentFile().exists()) {
            setDir = new File(".");
        }
        try {
            // Given a file path, the chooser opens in its parent folder. Any failure here is
            // ignored.
            jFileChooserCommon.setCurrentDirectory(setDir);
        } catch(Exception e) {}
        if (JFileChooser.APPROVE_OPTION == jFileChooserCommon.showOpenDialog(this)) {
            File file = jFileChooserCommon.getSelectedFile();
            try {
                // The chosen path is remembered and committed before parsing, so it is kept even
                // if the import fails.
                Lastval.putString(sbdb, "JZIPFILE", file.getPath());
                sbdb.commit();
                String fileName = file.getPath();
                // The type is the text after the last dot, in lower case, so Groups.SBG is read as
                // an sbg archive. Any other type leaves ws null, and the method returns without a
                // message.
                String fileType = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase().trim();
                SBdb ws = null;
                switch (fileType) {
                    case "dex" -> ws = openDEXfile(file);
                    case "xml" -> ws = openXMLfile(file, null);
                    case "zip", "sbg" -> ws = openZipArchive(file);
                    case "txt" -> ws = openTextfile(file);
                }
                if (ws == null) return;
                // Files that lack what the menu asked for are rejected before any matching dialog
                // opens.
                if (importType == IMPORT_SET && (ws.getTxGroupSets() == null || ws.getTxGroupSets().isEmpty())) {
                    JOptionPane.showMessageDialog(this, "No group sets found in import file",
                        getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                if (importType == IMPORT_GROUP && (ws.getTxGroups() == null || ws.getTxGroups().isEmpty())) {
                    JOptionPane.showMessageDialog(this, "No groups found in import file",
                        getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // Genus matching runs only when the file has groups and the dialog finds genera to
                // match. Cancelling it ends the import.
                if (ws.getTxGroups() != null) {
                    DialogMatchGenera dialogMatchGenera = new DialogMatchGenera(this, true, ws, sbdb, true);
                    if (dialogMatchGenera.hasGenera()) {
                        SB.centreDialog(dialogMatchGenera);
                        dialogMatchGenera.setVisible(true);
                        if (!dialogMatchGenera.isOK()) return;
                    }
                }
                // Taxon matching always runs, and cancelling it ends the import. Every early
                // return in this block skips the final commit.
                DialogMatchTaxa dialogMatchTaxa = new DialogMatchTaxa(this, true, ws, null, sbdb, true);
                SB.centreDialog(dialogMatchTaxa);
                dialogMatchTaxa.setVisible(true);
                if (!dialogMatchTaxa.isOK()) return;
                if (importType == IMPORT_SET) {
                    // Only the first set in the file is imported. Each of its groups is matched in
                    // wizard mode, and cancelling one skips the rest and the set dialog.
                    TxGroupSet set = ws.getTxGroupSets().iterator().next();
                    boolean inWizard = true;
                    for (TxGroup group : set.getGroups()) {
                        DialogMatchTxGroup dialog = new DialogMatchTxGroup(this, true, group, sbdb, getProjID(), inWizard);
                        SB.centreDialog(dialog);
                        dialog.setVisible(true);
                        if (!dialog.isOK()) inWizard = false;
                        if (!inWizard) return;
                    }
                    DialogMatchTxGroupSet dialog = new DialogMatchTxGroupSet(this, true, false, ws, sbdb, set, getProjID());
                    SB.centreDialog(dialog);
                    dialog.setVisible(true);
                    // If matching linked the set to one in the live database, the database's
                    // observers are notified with that set.
                    if (set.getLink() != null) sbdb.notifyObservers(set.getLink());
                } else if (importType == IMPORT_GROUP) {
                    TxGroup group;
                    List<TxGroup> groups = new LinkedList<>(ws.getTxGroups());
                    // With several groups in the file, the user picks one; with exactly one, it is
                    // used directly.
                    if (groups.size() > 1) {
                        DialogList dialogList = new DialogList(this, true, "Select Group", sbdb, groups, true, false);
                        SB.centreDialog(dialogList);
                        dialogList.setVisible(true);
                        if (dialogList.selection == null) return;
                        group = (TxGroup)dialogList.selection;
                    } else group = groups.get(0);
                    DialogMatchTxGroup dialog = new DialogMatchTxGroup(this, true, group, sbdb, getProjID(), false);
                    SB.centreDialog(dialog);
                    dialog.setVisible(true);
                } else { // taxon list/synonym scheme
                    // Each synonym scheme that has synonyms is offered on its own. Accepted
                    // schemes are added, and the taxa frame's scheme combo is refreshed after each
                    // one.
                    if (!ws.getSynSchemes().isEmpty()) {
                        for (SynonymScheme synSch : ws.getSynSchemes()) {
                            if (!synSch.getSynonyms().isEmpty()) {
                                int opt = JOptionPane.showConfirmDialog(this, "Import synonym scheme: " + synSch.getName() + "?",
                                    getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                                if (opt == JOptionPane.YES_OPTION) {
                                    int nUpdated = sbdb.addWsSynonymScheme(ws, synSch);
                                    if (nUpdated > 0) JOptionPane.showMessageDialog(this,
                                        "Number of synonyms added: " + nUpdated, getTitle(), JOptionPane.INFORMATION_MESSAGE);
                                    else JOptionPane.showMessageDialog(this,
                                        "No synonyms added - all synonyms were already in the database.", 
                                        getTitle(), JOptionPane.INFORMATION_MESSAGE);
                                    frameTaxa.setSynSchemeCombo();
                                }
                            }
                        }
                    }
                }
                // One commit covers everything imported. Checked failures roll it back and show an
                // error dialog.
                sbdb.commit();
            } catch(SQLException | SBException | InvalidFieldException | SBPermissionException ex) {
                sbdb.doRollback();
                FrameRensaza.showStackError("Error importing file", ex, sbdb);
            } catch(RuntimeException e) {
                StackError.showStackError("", e);
            } finally {
                setCursor(Cursor.getDefaultCursor());
            }
        }
    }
    
    /**
     * Copies the image sets of a group's taxa into the live database. It asks once, at the first
     * taxon that has images: No stops before anything is stored, and Yes stores every later taxon
     * without asking again.
     */
    void saveImages(TxGroup wsGroup) throws SQLException, SBException, FileNotFoundException, IOException, SBPermissionException {
        boolean askImageSave = false;
        for (Taxon taxon : wsGroup.getDatabase().getTxGroupTaxa(wsGroup)) {
            if (taxon.getNwsImages() != null) {
                if (!askImageSave) {
                    int opt = JOptionPane.showConfirmDialog(this, "Export images?",
                        getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (opt == JOptionPane.NO_OPTION) return;
                    askImageSave = true;
                }
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // Only taxa linked to a live taxon get images. Each set is rebuilt on the live
                // database, stored, then attached to the linked taxon; unlinked taxa get a console
                // warning.
                if (taxon.getLink() != null) {
                    for (ImageSet wsTaxonSet : taxon.getWsImageSets()) {
                        ImageSet set = new ImageSet(sbdb, wsTaxonSet);
                        set.store();
                        sbdb.addTaxonImageSet(taxon.getLink(), set);
                    }
                } else System.out.println("Warning: specID for taxon: " + taxon + " in image saving is zero!");
            }
        }
    }
    
    /**
     * Parses an XML file into a new working SBdb and returns it, or shows why and returns null.
     * zipFile is non-null when the XML was taken from an archive.
     */
    private SBdb openXMLfile(File xmlFile, ZipFile zipFile) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            Document xmlDocument = SbugsMLdocument.getXmlDocument(xmlFile);
            SBdb ws = new SBdb();
            String fileName = "";
            if(zipFile != null) {
                // For archives, the display name is the part from the last separator on, with dots
                // in front. Example: /data/groups.sbg gives .../groups.sbg.
                String temp = zipFile.getName().substring(zipFile.getName().lastIndexOf(File.separatorChar));
                if(temp.length()>0) fileName = "..."+temp;
                else fileName = zipFile.getName();
            } else if(xmlFile != null) fileName = xmlFile.getName();
            // Recoverable problems are collected here instead of stopping the parse. All are
            // logged, but at most 19 appear in the dialog, because the counter is raised before
            // the test against 20. Example: 25 problems gives 19 shown and 25 logged.
            List<SBException> exceptions = new LinkedList<SBException>();
            Logger logger = Logger.getLogger(FrameOrganiser.class.getName() + " XML File Read");
            ws.parseXMLDocument(xmlDocument, new HashSet<Integer>(), zipFile, fileName,
                0, exceptions);
            if(!exceptions.isEmpty()) {
                String msg = "The following errors were found while reading the file ...";
                int exCount = 0;
                for(SBException sb : exceptions) {
                    if(++exCount<20) msg += "\n" + sb.getMessage();
                    logger.log(Level.WARNING, sb.getMessage(), sb);
                }
                JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.WARNING_MESSAGE);
            }
            System.out.println(xmlFile + " is well-formed and valid. Contains: " +
                xmlDocument.getContentSize() + " elements.");
            // Remembers the path under a pair of Lastval keys and commits at once.
            Lastval.putString(sbdb, "WINXMLFILE", "UNXXMLFILE", xmlFile.getPath());
            sbdb.getDatabase().commit();
            return ws;
        } catch(JDOMException e) {
            JOptionPane.showMessageDialog(this, xmlFile + " is not well-formed or invalid.\n" + e.getMessage());
            e.printStackTrace();
            return null;
        } catch(IOException e) {
            JOptionPane.showMessageDialog(this, "Could not check " + xmlFile + ".\n" + e.getMessage());
            return null;
        } catch(OutOfMemoryError bounded) {
            Runtime.getRuntime().gc();
            JOptionPane.showMessageDialog(this, "Cannot read file: Memory limit for application exceeded. Total available: "
                + (Runtime.getRuntime().maxMemory() / 1024000) + "MB\nContact ExampleSoft for workaround or reduce size of import file");
            return null;
        } catch(SAXParseException ex) {
            JOptionPane.showMessageDialog(this, "Error during XML parsing: " + ex.getMessage()
                + "\nCheck that file is a Stratabugs XML file, or send to ExampleSoft for advice.",
                this.getTitle(), JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
            return null;
        } catch(Exception ex) {
            StackError.showStackError("Error during file read.", ex);
            ex.printStackTrace();
            return null;
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * The DEXFile constructor fills ws. An empty data-type set, a null Lithdesc and 0 are passed
     * as they stand, and any failure shows a dialog and returns null.
     */
    private SBdb openDEXfile(File dexFile) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            SBdb ws = new SBdb();
            Set<Integer> dataTypes = new HashSet<Integer>();
            new DEXFile(ws, sbdb.getUser(), dexFile.getPath(), dataTypes, (Lithdesc) null, 0);
            return ws;
        } catch(OutOfMemoryError bounded) {
            Runtime.getRuntime().gc();
            JOptionPane.showMessageDialog(this, "Cannot read file: Memory limit for application exceeded. Total available: "
                + (Runtime.getRuntime().maxMemory() / 1024000) + "MB\nContact ExampleSoft for workaround or reduce size of import file");
            return null;
        } catch(Exception ex) {
            StackError.showStackError("Error during file read.", ex);
            return null;
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Reads a plain taxon list into a new working SBdb. Every failure shows a dialog and returns
     * null.
     */
    private SBdb openTextfile(File textFile) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            SBdb ws = new SBdb();
            ws.parseTaxonList(textFile);
            return ws;
        } catch(IOException ioe) {
            StackError.showStackError("Error reading in taxa list file", ioe);
            return null;
        } catch(SBException | SBPermissionException | SQLException e) {
            StackError.showStackError("SQLException parsing taxon list", e);
            return null;
        } catch(RuntimeException re) {
            StackError.showStackError("", re);
            return null;
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup buttonGroupShowTaxa;
    private ButtonGroup buttonGroupWindows;
    private Box.Filler filler1;
    private JButton jButtonCascade;
    private JButton jButtonCloseWindow;
    private JButton jButtonGroupAdd;
    private JButton jButtonGroupEdit;
    private JButton jButtonOpenTemplate;
    private JButton jButtonOverlay;
    private JButton jButtonProjects;
    private JButton jButtonTaxonAdd;
    private JButton jButtonTaxonEdit;
    private JButton jButtonTaxonSearch;
    private JCheckBoxMenuItem jCheckBoxMenuItemShowProjectColumn;
    private JCheckBoxMenuItem jCheckBoxMenuItemViewGlobal;
    /**
     * A raw JComboBox, because it holds both String entries and Project objects.
     */
    private JComboBox jComboBoxProject;
    private JDesktopPane jDesktopPane;
    private JLabel jLabelProject;
    private JMenuBar jMenuBar1;
    private JMenu jMenuEvents;
    private JMenu jMenuFile;
    private JMenu jMenuGroup;
    private JMenu jMenuHelp;
    private JMenuItem jMenuItem1;
    private JMenuItem jMenuItemAddGroup;
    private JMenuItem jMenuItemAddTaxon;
    private JMenuItem jMenuItemAdvancedSearch;
    private JMenuItem jMenuItemAdvancedSearchDict;
    private JMenuItem jMenuItemCascade;
    private JMenuItem jMenuItemCategories;
    private JMenuItem jMenuItemCharts;
    private JMenuItem jMenuItemCloseWindow;
    private JMenuItem jMenuItemCmpStd;
    private JMenuItem jMenuItemCmpStdNew;
    private JMenuItem jMenuItemCmpStdStats;
    private JMenuItem jMenuItemContents;
    private JMenuItem jMenuItemDelete;
    private JMenuItem jMenuItemDeleteAll;
    private JMenuItem jMenuItemDeleteGroup;
    private JMenuItem jMenuItemDeleteNonOccEvents;
    private JMenuItem jMenuItemEditGroup;
    private JMenuItem jMenuItemEditOccTypes;
    private JMenuItem jMenuItemEditTaxon;
    private JMenuItem jMenuItemEventAdd;
    private JMenuItem jMenuItemEventDict;
    private JMenuItem jMenuItemExit;
    private JMenuItem jMenuItemExportGroup;
    private JMenuItem jMenuItemExportGroupText;
    private JMenuItem jMenuItemExportSet;
    private JMenuItem jMenuItemExportTaxa;
    private JMenuItem jMenuItemFindSimilar;
    private JMenuItem jMenuItemGenera;
    private JMenuItem jMenuItemGenerateCodes;
    private JMenuItem jMenuItemGroupInsertWell;
    private JMenuItem jMenuItemGroupLogSheet;
    private JMenuItem jMenuItemGroupMembership;
    private JMenuItem jMenuItemGroupPermissions;
    private JMenuItem jMenuItemGroupUsages;
    private JMenuItem jMenuItemHelpGuide;
    private JMenuItem jMenuItemHelpMenu;
    private JMenuItem jMenuItemImages;
    private JMenuItem jMenuItemImportGroup;
    private JMenuItem jMenuItemImportSet;
    private JMenuItem jMenuItemImportTaxa;
    private JMenuItem jMenuItemLinkedEvents;
    private JMenuItem jMenuItemMerge;
    private JMenuItem jMenuItemMergeEvents;
    private JMenuItem jMenuItemNumericalCodes;
    private JMenuItem jMenuItemOccurences;
    private JMenuItem jMenuItemOverlays;
    private JMenuItem jMenuItemReferenceNotes;
    private JMenuItem jMenuItemRename;
    private JMenuItem jMenuItemSIPMCodes;
    private JMenuItem jMenuItemSaveList;
    private JMenuItem jMenuItemSearchCode;
    private JMenuItem jMenuItemSelectTaxa;
    private JMenuItem jMenuItemSelectTaxaFromWell;
    private JMenuItem jMenuItemSelectTaxaImages;
    private JMenuItem jMenuItemSetAdd;
    private JMenuItem jMenuItemSetDelete;
    private JMenuItem jMenuItemSetEdit;
    private JMenuItem jMenuItemSetPrintLoggingSheet;
    private JMenuItem jMenuItemSetShowCharts;
    private JMenuItem jMenuItemSetShowGroups;
    private JMenuItem jMenuItemSetUsages;
    private JMenuItem jMenuItemSetsPermissions;
    private JMenuItem jMenuItemShowCharts;
    private JMenuItem jMenuItemShowEventUsage;
    private JMenuItem jMenuItemShowNoCharts;
    private JMenuItem jMenuItemSynonymy;
    private JMenuItem jMenuItemTaxonSearchDB;
    private JMenuItem jMenuItemTaxonURL;
    private JMenuItem jMenuItemTaxonWebLookup;
    private JMenu jMenuSet;
    private JMenu jMenuTaxa;
    private JMenu jMenuTaxon;
    private JMenu jMenuWindows;
    private JPopupMenu jPopupMenu1;
    private JPopupMenu jPopupMenu2;
    private JMenu jMenuGroupDiscFilter;
    private JPopupMenu.Separator jSeparator1;
    private JSeparator jSeparator10;
    private JSeparator jSeparator11;
    private JSeparator jSeparator12;
    private JPopupMenu.Separator jSeparator13;
    private JPopupMenu.Separator jSeparator14;
    private JPopupMenu.Separator jSeparator15;
    private JPopupMenu.Separator jSeparator16;
    private JPopupMenu.Separator jSeparator17;
    private JPopupMenu.Separator jSeparator18;
    private JSeparator jSeparator19;
    private JPopupMenu.Separator jSeparator2;
    private JPopupMenu.Separator jSeparator20;
    private JPopupMenu.Separator jSeparator21;
    private JPopupMenu.Separator jSeparator3;
    private JPopupMenu.Separator jSeparator4;
    private JPopupMenu.Separator jSeparator5;
    private JPopupMenu.Separator jSeparator6;
    private JPopupMenu.Separator jSeparator7;
    private JPopupMenu.Separator jSeparator8;
    private JPopupMenu.Separator jSeparator9;
    private JSplitPane jSplitPane1;
    private JSplitPane jSplitPane2;
    private JToolBar jToolBar1;
    // End of variables declaration//GEN-END:variables
}
