/*
 * Shows the wells and outcrops of the project chosen in a combo box and launches per-well editors,
 * project membership changes, deletions, a KML export, a project map and sub-database creation.
 * The constructor stores the database handle and the owning frame, builds the widgets, then
 * attaches the list and combo models and fills them from the database. The list is refilled when
 * the combo selection changes, when a loaded well notifies with a WellHeader, and after wells are
 * added to or removed from the project. The frame registers itself as observer on each project and
 * well it loads, so model changes come back through update. Non-modal per-well editors are kept in
 * lists and shown again when the same Well object is picked, while single-well editors are modal
 * and built anew on each click.
 */
package rensaza;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

import ixtenix.core.ChartTemplate;

import rensaza.userconnect.SbugsLicense;

import model2_1.Lastval;
import model2_1.Project;
import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.Well;
import model2_1.WellHeader;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SBException;
import util.SBPermissionException;
import util.SbugsFileFilter;
import util.exception.StackError;

public class FrameWells extends SBFrame implements Observer {
    
    /**
     * Database handle behind every query, commit and rollback here; it is also handed to the
     * dialogs and to the error reporters.
     */
    private final SBdb sbdb;
        
    /**
     * Owning main frame. It supplies the chart manager, takes the current project through
     * setProject, opens wells in the samples module and holds the samples frame.
     */
    final FrameRensaza parent;
    
    /**
     * Backing model of the well list. It holds Well objects, which every handler casts back to
     * Well, and init attaches it to the list.
     */
    private final DefaultListModel listModelWells = new DefaultListModel();
    /**
     * Backing model of the project combo, filled through sbdb.loadProjectCombo. Handlers check
     * instanceof Project before casting, because an entry may be something else.
     */
    private final DefaultComboBoxModel comboBoxModelProjects = new DefaultComboBoxModel();
    
    /**
     * Open editors for cores, casing, markers, lithology and curves, one list per kind. Each is
     * looked up by Well identity (==), not equals, to reuse a dialog for the same well. Nothing in
     * this class removes entries, so a closed dialog is found again and shown again.
     */
    private final List<DialogCores> coreDialogs = new LinkedList<>();
    private final List<DialogCasing> casingDialogs = new LinkedList<>();
    private final List<DialogMarkers> markersDialogs = new LinkedList<>();
    private final List<DialogIntLith> lithologyDialogs = new LinkedList<>();
    private final List<DialogCurves> curvesDialogs = new LinkedList<>();
    
    /**
     * Project map window. It is created on the first click of Project Map and then reused, with
     * its project switched to the current selection.
     */
    FrameProjectLocation frameProjectLocation = null;
  
    /**
     * Creates new form FrameWells
     * @param parent
     * @param sbdb
     * @throws java.sql.SQLException
     * @throws util.SBException
     */
    public FrameWells(FrameRensaza parent, SBdb sbdb) throws SQLException, SBException {
        
        // Stored before initComponents and init, because init already reads the database through
        // loadList and loadProjects.
        this.sbdb = sbdb;
                
        this.parent = parent;
                
        // Must run before init: init sets models on the list and combo that this call creates.
        initComponents();
        init();
        
    }
    
    final void init() throws SQLException, SBException {
               
        // Gives the shared SBFrame setup the window title and the names of the frame icon
        // resources.
        super.init("Wells & Outcrops - StrataBugs",new String[]{"48Wells.png","32Wells.png","24Wells.png","16Wells.png"});
        
        // Fills the well list from the combo's current selection, then attaches the model to the
        // list.
        loadList();
        jListWells.setModel(listModelWells);
        jListWells.repaint();
        
        // The project model is filled and only then attached to the combo.
        loadProjects();
        jComboBoxProject.setModel(comboBoxModelProjects);
        jComboBoxProject.repaint();
        
    }
    
    /**
     * Reloads the well list when the selected project or a well header changes.
     * @param obs
     * @param obj
     */
    @Override
    public void update(Observable obs, Object obj) {        
        try {
            // Exact class comparison, so only an object whose runtime class is Project takes this
            // branch. Notifications from projects other than the one now selected in the combo are
            // ignored, even though loadList registers on every project it reads.
            if(obs.getClass()==Project.class) {
                if(obs == jComboBoxProject.getSelectedItem()) {
                    // For a selected project with ID 0 the change is only reported on standard
                    // output and the list is not reloaded.
                    if(((Project)obs).getID()==0) {
                        System.out.println("Project ID is 0");
                    }
                    else {
                        loadList();
                    }
                    jListWells.repaint();
                }
            }    
            else if(obs instanceof Well && obj instanceof WellHeader) {
                // Any header change on an observed well reloads the whole list from the selected
                // project. If the combo holds no Project at that moment, the reload leaves the
                // list empty.
                loadList();
                jListWells.repaint();
            }
        }
        catch (SQLException sql) {
            // SQL failures go to the main frame's error dialog, which also receives the database
            // handle; SBException goes to the generic stack dialog.
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
        catch (SBException sbe) {
            StackError.showStackError("Error", sbe);                
        }
    }
    
    private void updateProjectList() throws SQLException {
        // The selection is saved first, because removeAllElements drops it. setSelectedItem then
        // picks the entry equal to the saved one in the refilled model, and it also fires the
        // combo's action listener, which reloads the well list.
        Object selection = jComboBoxProject.getSelectedItem();
        comboBoxModelProjects.removeAllElements();
        // Same refill call as loadProjects, with the same true flag.
        sbdb.loadProjectCombo(comboBoxModelProjects, true);
        jComboBoxProject.setSelectedItem(selection);
    }
    
    /**
     * Fills wells list according to project selected
     * @throws java.sql.SQLException
     * @throws util.SBException
     */
    private void loadList() throws SQLException, SBException {
        
        // Cleared up front, so when no Project is selected the list ends up empty rather than
        // stale.
        listModelWells.clear();
        
        // An entry that is not a Project, or no selection at all, counts as no project.
        Project project = jComboBoxProject.getSelectedItem() instanceof Project ? 
                (Project)jComboBoxProject.getSelectedItem() : null;
        
        if(project != null) {
            
            // Observable.addObserver skips an observer that is already registered, so reloading
            // the same project does not stack registrations. The same holds for the wells below.
            project.addObserver(this);
            
            // Walks the project's wells in the order the database iterator yields them. Each well
            // is added to the model and observed so that header changes reach update.
            Iterator<Well> it = sbdb.getWellIterator(project.getID());
            
            while(it.hasNext()) {
                Well w = it.next();
                listModelWells.addElement(w);
                w.addObserver(this);
            }
            
            // With exactly one well it is selected at once, so buttons that need a selection work
            // without a click. With zero or several wells nothing is selected, since clearing the
            // model also cleared the selection.
            if(listModelWells.getSize()==1) {
                jListWells.setSelectedIndex(0);
            }
            
        }
        
    }
        
    /**
     * Fills wells list with the given wells
     * @param selection 
     */
    private void loadList(List<Well> selection) {
        
        // Shows exactly the given wells, whatever the combo holds. The combo and project observers
        // are left alone, and only the wells are observed.
        listModelWells.clear();
        
        for(Well well : selection) {
            listModelWells.addElement(well);
            well.addObserver(this);
        }
        
        // Same single-entry auto-selection rule as the project-based loader.
        if(listModelWells.getSize()==1) {
            jListWells.setSelectedIndex(0);
        }
        
    }
        
    /**
     * Fills combo project list
     */
    void loadProjects() throws SQLException, SBException {
        // Unlike updateProjectList, this does not restore the earlier selection. It relies on what
        // loadProjectCombo leaves selected.
        comboBoxModelProjects.removeAllElements();
        sbdb.loadProjectCombo(comboBoxModelProjects, true);
    }
    
    /**
     * 
     * @return true if wells are selected in listWells, false otherwise
     */
    private boolean checkSelection() {        
        // getSelectedValue returns null only when nothing is selected. The warning is shown here,
        // and callers return as soon as this gives false.
        if(jListWells.getSelectedValue()==null) {
            JOptionPane.showMessageDialog(this, "Select well/outcrop(s)", getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }        
        return true;
    }
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {

        jButton2 = new JButton();
        jScrollPane1 = new JScrollPane();
        jListWells = new JList();
        jComboBoxProject = new JComboBox();
        jLabel1 = new JLabel();
        jButtonProjects = new JButton();
        jSeparator3 = new JSeparator();
        jSeparator2 = new JSeparator();
        jButtonMarkers = new JButton();
        jButtonHelp = new JButton();
        jButtonMap = new JButton();
        jButtonEdit = new JButton();
        jButtonAdd = new JButton();
        jButtonClose = new JButton();
        jButtonSelect = new JButton();
        jButtonTVD = new JButton();
        jButtonRemove = new JButton();
        jButtonCores = new JButton();
        jSeparator1 = new JSeparator();
        jButtonSamples = new JButton();
        jButtonTWT = new JButton();
        jButtonDelete = new JButton();
        jButtonCasing = new JButton();
        jButtonLithology = new JButton();
        jButtonWireline = new JButton();
        jButtonProjectLocation = new JButton();
        jSeparator4 = new JSeparator();
        jButtonCreateDatabase = new JButton();
        jButtonPermissions = new JButton();
        jButtonWellProjects = new JButton();

        // Generated layout code. It creates every widget, wires each to its handler method and
        // arranges them with the swing-layout GroupLayout.
        jButton2.setText("jButton2");

        // The closing listener below runs first and hides the frame through the Close handler.
        // Afterwards the DISPOSE_ON_CLOSE default frees the native window, while this object and
        // its dialog lists stay in place.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // The frame cannot be shrunk below 400 by 630 pixels.
        setMinimumSize(new Dimension(400, 630));
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jListWells.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        // A double click opens the selected wells in the samples module, through
        // jListWellsMouseClicked.
        jListWells.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jListWellsMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jListWells);

        // Up to 40 projects are listed in the drop-down before it scrolls.
        jComboBoxProject.setMaximumRowCount(40);
        // A look-and-feel hint given as a client property; look-and-feels that do not know the key
        // ignore it.
        jComboBoxProject.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        jComboBoxProject.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxProjectActionPerformed(evt);
            }
        });

        jLabel1.setText("Project :");

        jButtonProjects.setText("...");
        jButtonProjects.setToolTipText("Open project selector");
        // A size hint for the small "..." button, likewise ignored by look-and-feels that do not
        // read it.
        jButtonProjects.putClientProperty("JComponent.sizeVariant", "small");
        jButtonProjects.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonProjectsActionPerformed(evt);
            }
        });

        jButtonMarkers.setText("Markers...");
        jButtonMarkers.setToolTipText("Edit seismic markers for selected well");
        jButtonMarkers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonMarkersActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help...");
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonMap.setText("Map...");
        jButtonMap.setToolTipText("Export well/outcrop positions to map file");
        jButtonMap.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonMapActionPerformed(evt);
            }
        });

        jButtonEdit.setText("Edit..");
        jButtonEdit.setToolTipText("Edit selected well/outcrop");
        jButtonEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonEditActionPerformed(evt);
            }
        });

        jButtonAdd.setText("Add...");
        jButtonAdd.setToolTipText("Add a new well or outcrop to database");
        jButtonAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAddActionPerformed(evt);
            }
        });

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        jButtonSelect.setText("Select...");
        jButtonSelect.setToolTipText("Select well/outcrop");
        jButtonSelect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSelectActionPerformed(evt);
            }
        });

        jButtonTVD.setText("Dev.Surv...");
        jButtonTVD.setToolTipText("Edit deviation surveys for selected well");
        jButtonTVD.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonTVDActionPerformed(evt);
            }
        });

        jButtonRemove.setText("Remove");
        jButtonRemove.setToolTipText("Remove selected well/outcrop(s) from project");
        jButtonRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonRemoveActionPerformed(evt);
            }
        });

        jButtonCores.setText("Cores...");
        jButtonCores.setToolTipText("Edit cored intervals for selected well");
        jButtonCores.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCoresActionPerformed(evt);
            }
        });

        // The icon is loaded from the classpath. The resource must be present, since ImageIcon
        // throws on the null URL that getResource returns for a missing file.
        jButtonSamples.setIcon(new ImageIcon(getClass().getResource("/resources/frameicon/16Samples.png")));
        jButtonSamples.setText("Samples...");
        jButtonSamples.setToolTipText("Open selected well in Samples module");
        jButtonSamples.setIconTextGap(3);
        jButtonSamples.setMargin(new Insets(2, 7, 2, 7));
        // A button style hint given as a client property, with no effect under look-and-feels that
        // ignore it.
        jButtonSamples.putClientProperty("JButton.buttonType", "textured");
        jButtonSamples.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSamplesActionPerformed(evt);
            }
        });

        jButtonTWT.setText("TWT...");
        jButtonTWT.setToolTipText("Edit two way times for selected well");
        jButtonTWT.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonTWTActionPerformed(evt);
            }
        });

        jButtonDelete.setText("Delete");
        jButtonDelete.setToolTipText("Delete selected well/outcrop");
        jButtonDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        jButtonCasing.setText("Casing...");
        jButtonCasing.setToolTipText("Edit casing points for selected well");
        jButtonCasing.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCasingActionPerformed(evt);
            }
        });

        jButtonLithology.setText("Lithology...");
        jButtonLithology.setToolTipText("Edit interval lithology for selected well");
        jButtonLithology.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonLithologyActionPerformed(evt);
            }
        });

        jButtonWireline.setText("Wirelines...");
        jButtonWireline.setToolTipText("Edit wireline log data for selected well");
        jButtonWireline.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonWirelineActionPerformed(evt);
            }
        });

        jButtonProjectLocation.setIcon(new ImageIcon(getClass().getResource("/resources/frameicon/16Map.png")));
        jButtonProjectLocation.setText("Project Map");
        // An HTML tooltip, so the text breaks onto two lines.
        jButtonProjectLocation.setToolTipText("<html>Plot a plan view of this project<br>\n(requires deviation surveys)</html>");
        jButtonProjectLocation.setIconTextGap(2);
        jButtonProjectLocation.setMargin(new Insets(2, 4, 2, 4));
        jButtonProjectLocation.putClientProperty("JButton.buttonType", "textured");
        jButtonProjectLocation.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonProjectLocationActionPerformed(evt);
            }
        });

        jButtonCreateDatabase.setText("Create DB...");
        jButtonCreateDatabase.setToolTipText("New sub-set database from selected wells");
        jButtonCreateDatabase.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCreateDatabaseActionPerformed(evt);
            }
        });

        jButtonPermissions.setText("Permissions...");
        jButtonPermissions.setToolTipText("Set access permissions for selected well.");
        jButtonPermissions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonPermissionsActionPerformed(evt);
            }
        });

        jButtonWellProjects.setText("Projects...");
        jButtonWellProjects.setToolTipText("Show project membership of selected wells");
        jButtonWellProjects.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonWellProjectsActionPerformed(evt);
            }
        });

        // Horizontally, the label, combo and "..." button sit in a row above the scrolling list,
        // with a column of buttons to their right. The combo and list stretch, and the buttons
        // keep to the column width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jComboBoxProject, 0, 195, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonProjects, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE))
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 275, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(jButtonHelp, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonEdit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonAdd, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonClose, GroupLayout.DEFAULT_SIZE, 89, Short.MAX_VALUE)
                    .add(jButtonSelect, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonRemove, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonDelete, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonPermissions, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(2, layout.createParallelGroup(GroupLayout.LEADING, false)
                        .add(jButtonProjectLocation, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jSeparator2)
                        .add(jSeparator4)
                        .add(jButtonMarkers, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonLithology, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonWireline, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jSeparator3)
                        .add(jButtonCreateDatabase, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonMap, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonTVD, 0, 0, Short.MAX_VALUE)
                        .add(jButtonCores, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jSeparator1)
                        .add(jButtonSamples, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonTWT, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonCasing, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(jButtonWellProjects, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Gives all listed buttons and separators the same width, that of the widest, so the
        // right-hand column lines up.
        layout.linkSize(new Component[] {jButtonAdd, jButtonCasing, jButtonClose, jButtonCores, jButtonCreateDatabase, jButtonDelete, jButtonEdit, jButtonHelp, jButtonLithology, jButtonMap, jButtonMarkers, jButtonPermissions, jButtonProjectLocation, jButtonRemove, jButtonSamples, jButtonSelect, jButtonTVD, jButtonTWT, jButtonWireline, jSeparator1, jSeparator2, jSeparator3, jSeparator4}, GroupLayout.HORIZONTAL);

        // Vertically, the project row sits on top with the list and the button stack side by side
        // below it. The flexible gap before the Projects button takes up any extra height, and the
        // list stretches to the stack's height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(2, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jComboBoxProject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jButtonProjects))
                .add(9, 9, 9)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(jButtonSelect)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonAdd)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonEdit)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonDelete)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonRemove)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonPermissions)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonWellProjects)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonCores)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonCasing)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonTVD)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonTWT)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonMarkers)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonLithology)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonWireline)
                        .add(3, 3, 3)
                        .add(jSeparator3, GroupLayout.PREFERRED_SIZE, 9, GroupLayout.PREFERRED_SIZE)
                        .add(1, 1, 1)
                        .add(jButtonSamples)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jSeparator2, GroupLayout.PREFERRED_SIZE, 6, GroupLayout.PREFERRED_SIZE)
                        .add(1, 1, 1)
                        .add(jButtonProjectLocation)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonMap)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jSeparator4, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonCreateDatabase)
                        .add(18, 18, 18)
                        .add(jButtonHelp)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonClose))
                    .add(jScrollPane1))
                .addContainerGap())
        );

        // Gives the per-well data editor buttons one common height.
        layout.linkSize(new Component[] {jButtonCasing, jButtonCores, jButtonLithology, jButtonMarkers, jButtonTVD, jButtonTWT, jButtonWireline}, GroupLayout.VERTICAL);

        // Sizes the frame to the preferred sizes of its layout.
        pack();
    }// </editor-fold>//GEN-END:initComponents
    
    private void jButtonProjectsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonProjectsActionPerformed
               
        try {
                        
            // The dialog is modal, so setVisible below blocks until it closes. The selection is
            // read only after that.
            DialogSelectProject dialogProjects = 
                    new DialogSelectProject(this, true, sbdb, true, parent.getChartManager());
            
            // Opens the dialog 25 pixels right of and below this frame's top-left corner.
            java.awt.Point p = getLocation();
            dialogProjects.setLocation(p.x + 25, p.y + 25);
            dialogProjects.setVisible(true);
            
            // The combo is rebuilt from the database after the dialog closes and keeps its current
            // choice if that project is still listed.
            updateProjectList();
            
            // A project left in the dialog's selection becomes both the combo's choice and the
            // main frame's current project.
            if(dialogProjects.selection != null) {
                jComboBoxProject.setSelectedItem(dialogProjects.selection);
                parent.setProject(dialogProjects.selection);
            }
            
        }
        catch (SQLException | SBException sql) {
            // Both exception types go to the same error dialog.
            FrameRensaza.showStackError("Error",sql,sbdb);
        }  
        
    }//GEN-LAST:event_jButtonProjectsActionPerformed
    
    private void jButtonSamplesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSamplesActionPerformed
        
        // Each selected well is opened in the samples module in turn. A failure on one well is
        // reported and the loop goes on with the next.
        if(!checkSelection()) {
            return;
        }
        
        java.awt.Point p = null;
        
        for(Object obj : jListWells.getSelectedValues()) {
            
            Well well = (Well)obj;
                        
            try {
                // Passes the true flag through unchanged for each well.
                parent.addSamplesWell(well, true);
            }
            catch(SBException sbe) {
                StackError.showStackError("Error", sbe);
            }
            catch (SQLException sql) {
                FrameRensaza.showStackError("SQL Error",sql,sbdb);
            }
        
        }
    }//GEN-LAST:event_jButtonSamplesActionPerformed
    
    private void jButtonMarkersActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonMarkersActionPerformed
        
        if(!checkSelection()) {
            return;
        }
        
        // New marker dialogs cascade from 130 pixels right of this frame, each one 25 pixels
        // further down and right. With the frame at (100, 50), the first new dialog goes to (255,
        // 75) and the second to (280, 100). A reused dialog does not move the cascade.
        int x = getLocation().x + 130;
        int y = getLocation().y;

        for(Object obj : jListWells.getSelectedValues()) {
            Well well = (Well)obj;
            
            boolean createDialog = true;
            // A dialog is reused only when its well is the very same object. It then stops the
            // search, so each well has at most one marker dialog.
            for(DialogMarkers d : markersDialogs) {
                if(d.getWell()==well) {
                    createDialog = false;
                    if(!d.isVisible()) {
                        // A hidden dialog gets testMaster before it is shown again, while a dialog
                        // already visible is just brought up by setVisible.
                        d.testMaster();
                    }
                    d.setVisible(true);
                    break;
                }
            }
            
            if(createDialog) {
                try {
                    
                    // Non-modal, so the loop carries on and every selected well can have its
                    // dialog open at once.
                    DialogMarkers dialogMarkers = new DialogMarkers(this, false, well);

                    x += 25;
                    y += 25;
                    dialogMarkers.setLocation(x, y);

                    dialogMarkers.setVisible(true);
                    // The dialog is recorded only after it was built and shown. When construction
                    // throws, nothing is kept, the error is reported and the next well is tried.
                    markersDialogs.add(dialogMarkers);

                }
                catch (SQLException sql) {
                    FrameRensaza.showStackError("SQL Error",sql,sbdb);
                }
            }
        }       
        
    }//GEN-LAST:event_jButtonMarkersActionPerformed
    
    private void jButtonTWTActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonTWTActionPerformed
        
        // TWT editing works on exactly one well, so this checks the selection itself instead of
        // calling checkSelection: first for none, then for more than one.
        if(jListWells.getSelectedValue()==null) {
            JOptionPane.showMessageDialog(this, "Select well", getTitle(), 
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        if(jListWells.getSelectedValues().length>1) {
            JOptionPane.showMessageDialog(this, "Select one well only", getTitle(), 
                    JOptionPane.WARNING_MESSAGE);
            return;        
        }
                
        Well well = (Well)jListWells.getSelectedValue();

        try {
            // Modal editor for the well, passed the units reported by the well.
            DialogTWT dialog = new DialogTWT(this, true, well, well.getWellUnits());
            // Centred with the shared helper before it is shown.
            util.SB.centreDialog(dialog);
            dialog.setVisible(true);
        }    
        catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error",sql,sbdb);
        }
        
    }//GEN-LAST:event_jButtonTWTActionPerformed
    
    private void jButtonTVDActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonTVDActionPerformed
        
        // Same one-well rule as the TWT handler.
        if(jListWells.getSelectedValue()==null) {
            JOptionPane.showMessageDialog(this, "Select well", getTitle(), 
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        if(jListWells.getSelectedValues().length>1) {
            JOptionPane.showMessageDialog(this, "Select one well only", getTitle(), 
                    JOptionPane.WARNING_MESSAGE);
            return;        
        }
                
        Well well = (Well)jListWells.getSelectedValue();

        try {
            // Modal deviation survey editor, built with the well and its units.
            DialogTVD dialog = new DialogTVD(this, true, well, well.getWellUnits());
            util.SB.centreDialog(dialog);
            dialog.setVisible(true);
        }    
        catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error",sql,sbdb);
        }
        
    }//GEN-LAST:event_jButtonTVDActionPerformed
    
    private void jButtonCasingActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCasingActionPerformed
        
        if(!checkSelection()) {
            return;
        }
        
        // Same cascade as the marker dialogs: 130 pixels right of the frame, then 25 pixels per
        // new dialog.
        int x = getLocation().x + 130;
        int y = getLocation().y;
        
        for(Object obj : jListWells.getSelectedValues()) {
            
            Well well = (Well)obj;

            boolean createDialog = true;
            
            // The try covers both reuse and creation, so an SQL error on either path is reported
            // and the loop goes on with the next well.
            try {
                
                for(DialogCasing d : casingDialogs) {
                    if(d.getWell()==well) {
                        createDialog = false;
                        // On reuse, getCasing(true) runs on the well and the dialog is
                        // re-registered through setObserver, both before the dialog is shown. A
                        // hidden dialog also gets testMaster first.
                        well.getCasing(true);
                        d.setObserver();
                        if(!d.isVisible()) {
                            d.testMaster();
                        }
                        d.setVisible(true);
                        break;
                    }
                }
                if(createDialog) {

                    // Non-modal; it is added to casingDialogs only once it is shown.
                    DialogCasing dialogCasing = new DialogCasing(this, false, well); 

                    x += 25;
                    y += 25;
                    dialogCasing.setLocation(x, y);

                    dialogCasing.setVisible(true);
                    casingDialogs.add(dialogCasing);

                }
                
            }
            catch (SQLException sql) {
                FrameRensaza.showStackError("SQL Error",sql,sbdb);
            }
        }    
        
    }//GEN-LAST:event_jButtonCasingActionPerformed
    private void jButtonCoresActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCoresActionPerformed
        
        if(!checkSelection()) {
            return;
        }
        
        for(Object obj : jListWells.getSelectedValues()) {
            
            Well well = (Well)obj;
        
            boolean createDialog = true;
            // Reuse follows the same rule as the marker dialogs: same Well object, testMaster only
            // when hidden.
            for(DialogCores d : coreDialogs) {
                if(d.getWell()==well) {
                    createDialog = false;
                    if(!d.isVisible()) {
                        d.testMaster();
                    }
                    d.setVisible(true);
                    break;
                }
            }
            
            if(createDialog) {
                
                try {
                    
                    DialogCores dialogCores = new DialogCores(this, false, well);
                    
                    // New core dialogs are centred on this frame instead of cascading, so several
                    // new ones open on top of each other.
                    dialogCores.setLocationRelativeTo(this);
                    dialogCores.setVisible(true);
                    coreDialogs.add(dialogCores);
                    
                }
                catch(Exception e) {
                    
                    // Any exception from building or showing the dialog is reported in a message
                    // box and printed to the console, and the loop goes on with the next well.
                    JOptionPane.showMessageDialog(this, "Error: "+e.getMessage(), getTitle(), 
                            JOptionPane.ERROR_MESSAGE);
                    
                    System.out.println("Exception in dialog creation: "+e);
                    e.printStackTrace();
                    
                }
            }        
        }
    }//GEN-LAST:event_jButtonCoresActionPerformed
    private void jButtonRemoveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveActionPerformed

        // The database-wide write check comes before any selection or project checks.
        if (!SBRestrictable.canWrite(sbdb)) {
            JOptionPane.showMessageDialog(this, SBRestrictable.getDeniedReason(false), 
                    "Remove Wells", JOptionPane.WARNING_MESSAGE);
            return;
        }

        try {

            // Index 0 of the combo counts as no project. Only later entries can have wells
            // removed, and for index 0 the else branch just shows a notice.
            if (jComboBoxProject.getSelectedIndex() > 0) {

                if (jListWells.getSelectedValue() == null) {

                    JOptionPane.showMessageDialog(this, "Select well/outcrop(s) to remove from project", 
                            getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;

                }

                // The cast relies on every entry after index 0 being a Project.
                Project project = (Project) jComboBoxProject.getSelectedItem();

                for (Object obj : jListWells.getSelectedValuesList()) {

                    Well well = (Well)obj;

                    // Finds this project's charts that contain the well and its chart tabs. If
                    // either list is non-empty the user must choose before the well is removed.
                    List<Integer> chartIDs = parent.getChartManager().searchChartMember(well.getWellID(), project.getID());

                    List<String[]> tabs = parent.getChartManager().getTabs(well.getWellID(), project.getID());

                    if (!chartIDs.isEmpty() || !tabs.isEmpty()) {

                        // The chart count is pluralised: 1 gives "1 project chart." and 3 gives "3
                        // project charts."
                        String msg = "Well '" + well.getWellName() + "' occurs in " + chartIDs.size()
                                + (" project chart" + (chartIDs.size() == 1 ? "" : "s")) + ".";

                        if (!chartIDs.isEmpty()) {
                            msg
                                    += "\nRemoving the well from the project will remove it from these chart templates, and delete templates in which it was the only well.";
                        }

                        if (!tabs.isEmpty()) {
                            msg += "\n\nThere are also " + tabs.size()
                                    + " chart tabs associated with this well/project."
                                    + "\nThese will be deleted if you continue (this may also affect other users).";
                        }

                        String showCharts = "Show charts...";
                        String delete = "Remove well";
                        String cancel = "Cancel";

                        // A custom option pane with three button labels. getValue later returns
                        // the String of the button that was pressed.
                        @SuppressWarnings("UnusedAssignment")
                        JOptionPane pane = new JOptionPane(
                                msg,
                                JOptionPane.ERROR_MESSAGE,
                                JOptionPane.YES_NO_CANCEL_OPTION,
                                null,
                                new Object[]{showCharts, delete, cancel},
                                obj);

                        // createDialog gives a modal dialog, so setVisible blocks until a button
                        // is pressed or the window is closed.
                        JDialog dialog = pane.createDialog(this, "Remove Well");

                        dialog.setVisible(true);

                        // Closing the dialog window leaves the value null.
                        Object val = pane.getValue();

                        // Cancelling or closing ends the whole handler, skipping this well, all
                        // later wells and the commit below.
                        if (val == null || val.equals(cancel)) {
                            return;
                        }

                        // Comparing by identity works because getValue returns the very option
                        // String that was passed in.
                        if (val == delete) {

                            int[] results = null;
                            int tabResults;

                            try {
                                // The wait cursor is restored in finally, even if the chart
                                // manager throws.
                                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                                // Takes the well out of this project's charts first, then deletes
                                // the tabs for the well and project. The three counts returned are
                                // reported below.
                                results = parent.getChartManager().deleteWell(well.getWellID(), project.getID());
                                tabResults = parent.getChartManager().deleteTabs(well.getWellID(), project.getID());
                            }
                            finally {
                                setCursor(Cursor.getDefaultCursor());
                            }

                            // Index 0 counts removed well blocks, index 1 updated scheme blocks
                            // and index 2 deleted charts, as the labels show.
                            String resultMsg = "Well blocks removed: "+results[0];
                            resultMsg += "\nScheme blocks updated: "+results[1];
                            resultMsg += "\nCharts deleted: "+results[2];
                            // The tab count is added only when tabs were actually deleted.
                            if(tabResults>0) {
                                resultMsg += "\nTabs deleted: "+tabResults;
                            }

                            JOptionPane.showMessageDialog(
                                    this, 
                                    resultMsg,
                                    well.getWellName(),
                                    JOptionPane.INFORMATION_MESSAGE
                            );

                        }
                        else if (val == showCharts) {                           
                            
                            List<ChartTemplate> templates = new LinkedList<>();
                            
                            for(int id : chartIDs) {
                                templates.add(parent.getChartManager().getChartTemplate(id));
                            }

                            DialogList dialogList = new DialogList(this, true, 
                                    "Chart Templates in Project With Well: "+well, 
                                    sbdb, templates, false, false);

                            dialogList.setLocationRelativeTo(this);
                            dialogList.setVisible(true);

                            return;
                            
                        }

                    }

                    // Reached when the well has no charts or tabs in the project, or after the
                    // user chose to remove it from them.
                    sbdb.removeWellFromProject(well, project.getID());

                }

                // One commit covers every well removed in the loop. The list is then reloaded from
                // the project.
                sbdb.commit();
                loadList();

            }
            else {
                // With index 0 selected nothing is removed; the user only sees this notice.
                JOptionPane.showMessageDialog(this, "No project selected. (default list refreshed when StrataBugs restarted)", 
                        getTitle(), JOptionPane.INFORMATION_MESSAGE);
            }

        }
        catch (SBPermissionException pe) {
            // A permission failure is shown as a plain warning, not a stack trace.
            JOptionPane.showMessageDialog(this, pe.getMessage(), 
                    getTitle(), JOptionPane.WARNING_MESSAGE);
        }
        catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("Error", sql, sbdb);
        }
        catch(RuntimeException re) {
            StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jButtonRemoveActionPerformed
    
    private void jListWellsMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jListWellsMouseClicked
        
        // Any click count above one counts as a double click and runs the Samples handler. The
        // null event is fine because that handler does not read it.
        if(evt.getClickCount()>1) {
            
            jButtonSamplesActionPerformed(null);
            
        }
        
    }//GEN-LAST:event_jListWellsMouseClicked
    
    private void jComboBoxProjectActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxProjectActionPerformed
        
        try {
            
            // Runs on user picks and also on programmatic changes of selection, such as
            // setSelectedItem or setSelectedIndex elsewhere in this class.
            Object o = jComboBoxProject.getSelectedItem();
            
            if(o != null) {
                if(o instanceof Project) {
                
                    Project project = (Project)o;
                    // The list is reloaded before the main frame is told the new project.
                    // Non-Project entries leave both the list and the main frame as they were.
                    loadList();
                    parent.setProject(project);

                }
            }
        }
        catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error",sql,sbdb);
        }
        catch (SBException sbe) {
            StackError.showStackError("Error",sbe);
        }

    }//GEN-LAST:event_jComboBoxProjectActionPerformed
    
    private void jButtonSelectActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSelectActionPerformed
        
        // Without a valid licence the user gets an error and the frame is hidden through the Close
        // handler. No well dialog opens.
        if(!SbugsLicense.checkRLMlicense()) {                       

            JOptionPane.showMessageDialog(this, "StrataBugs licence no longer available.", 
                    "StrataBugs", JOptionPane.ERROR_MESSAGE);

            jButtonCloseActionPerformed(evt);            
            return;

        }
                      
        // Modal well picker. Its selection field holds the chosen wells once it closes.
        DialogSelectWell dialog = new DialogSelectWell(this, true, sbdb, true);
        dialog.setVisible(true);
        
        try {
            if(dialog.selection != null) {
                
                if(jComboBoxProject.getSelectedItem() instanceof Project) {
                    
                    Project project = (Project)jComboBoxProject.getSelectedItem();
                    
                    // ask becomes true when the user may write and at least one chosen well is not
                    // in the project. With three wells where the second is not a member, the loop
                    // sets ask at the second and stops. Without write rights the wells are simply
                    // shown.
                    boolean ask = false;
                    
                    if(SBRestrictable.canWrite(sbdb)) {
                        
                        for(Well well : dialog.selection) {
                            if(!well.getHeader().isProjectMember(project.getID())) {
                                ask = true;
                                break;
                            }
                        }
                        
                    }
                    
                    if(!ask) {
                        // The combo is switched to index 0 first, which fires its action listener,
                        // and only then is the list filled. Doing it the other way round would let
                        // the listener's reload overwrite the chosen wells.
                        jComboBoxProject.setSelectedIndex(0);
                        loadList(dialog.selection);
                    }
                    else {
                        if(JOptionPane.showConfirmDialog(this, "Add selected wells to project?", getTitle(), 
                                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                            
                            // Adds every chosen well to the project and commits. The list is then
                            // reloaded from the project, so it shows all its wells, not just the
                            // chosen ones.
                            sbdb.addWellsToProject(dialog.selection, project.getID());
                            
                            sbdb.commit();
                            loadList();
                            
                        }
                        else {
                            // Declining leaves membership unchanged and shows the chosen wells
                            // outside any project, in the same order as above.
                            jComboBoxProject.setSelectedIndex(0);
                            loadList(dialog.selection);
                        }
                        
                    }
                                   
                }
                else {
                    
                    // With no Project selected, the list just shows the chosen wells.
                    loadList(dialog.selection);
                    
                }
                
            }
        }
        catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), 
                    getTitle(), JOptionPane.WARNING_MESSAGE);
        }
        catch (SQLException sql) {
            // The transaction is rolled back before the SQL error is shown, so a partial addition
            // is not left pending.
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error",sql,sbdb);
        }
        catch (SBException sbe) {
            StackError.showStackError("Error",sbe);
        }
        
    }//GEN-LAST:event_jButtonSelectActionPerformed
    
    private void jButtonDeleteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
        
        // A selection is needed before permissions are checked. Then write access to the database
        // as a whole is needed.
        if(jListWells.getSelectedValue()==null) {
            JOptionPane.showMessageDialog(this, "Select well/outcrop(s) to delete", getTitle(), 
                    JOptionPane.WARNING_MESSAGE);
            return;        
        }
        
        if (!SBRestrictable.canWrite(sbdb)) {
            JOptionPane.showMessageDialog(this, 
                    SBRestrictable.getDeniedReason(false), "Delete Wells", JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        try {
            
            // The wait cursor is set for the whole loop, and the outer finally restores it on
            // every exit path.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        
            // Stays true until the user answers All. From then on the remaining wells are deleted
            // without asking.
            boolean confirmWell = true;
            
            for(Object obj : jListWells.getSelectedValuesList()) {
                
                Well well = (Well)obj;

                try {
                    
                    // Write rights are checked per well. A well that may not be written is skipped
                    // with a message and the others still go through.
                    if(!well.canWrite(sbdb, null)) {
                        JOptionPane.showMessageDialog(this, well.getDeniedReason(sbdb, "well", false), 
                                "Delete Wells", JOptionPane.WARNING_MESSAGE);
                        continue;
                    }
                    
                }
                catch (SQLException sql) {
                    // An SQL error during the check ends the handler. Wells deleted earlier in the
                    // loop stay deleted, since each was committed on its own.
                    FrameRensaza.showStackError("SQL Error",sql,sbdb);
                    return;
                }
                  
                if(confirmWell) {

                    // Button indices are 0 Yes, 1 No, 2 All and 3 Cancel. showOptionDialog returns
                    // -1 when the dialog is closed without a choice.
                    String[] options = new String[]{"Yes","No","All","Cancel"};

                    int opt = JOptionPane.showOptionDialog(this, 
                            "Permanently delete well: "+well.getWellName()+"?", 
                            getTitle(), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, 
                            null, options, options[0]);

                    // Closing or Cancel stops the loop and keeps the remaining wells. Earlier
                    // deletions were already committed.
                    if(opt==-1 || opt==3) {
                        break;
                    }                

                    // No skips just this well.
                    if(opt==1) {
                        continue;
                    }

                    // All deletes this well and turns off the prompt for the rest.
                    if(opt==2) {
                        confirmWell = false;
                    }

                }
              
                try {  
                    
                    // A null project searches every chart, not just one project's, since deletion
                    // removes the well everywhere.
                    List<Integer> charts = parent.getChartManager().searchChartMember(well.getWellID(), null);

                    if(!charts.isEmpty()) {

                        // For example, 2 charts give "occurs in 2 charts."
                        String msg = "This well: "+well.getWellName()+" occurs in "+charts.size()+" chart"+(charts.size()==1 ? "":"s")+".\n";
                        msg += "Deleting the well will remove it from chart templates, and delete templates in which it was the only well.";

                        String showCharts = "Show charts...";
                        String delete = "Delete well";
                        String cancel = "Cancel";
                        
                        @SuppressWarnings("UnusedAssignment")
                        JOptionPane pane = new JOptionPane(
                            msg, 
                            JOptionPane.ERROR_MESSAGE, 
                            JOptionPane.YES_NO_CANCEL_OPTION,
                            null,
                            new Object[]{showCharts, delete, cancel},
                            obj
                        );
                        
                        JDialog dialog = pane.createDialog(this, "Delete Well");
                                            
                        dialog.setVisible(true);
                        
                        Object val = pane.getValue();
                                                
                        // Cancelling or closing the dialog ends the whole handler, and this well
                        // and all later ones are kept.
                        if(val == null || val.equals(cancel)) {
                            return;
                        }
                        
                        // The well is taken out of all chart templates first, and then the code
                        // goes on to delete the well itself below.
                        if(val == delete) {
                            
                            int[] results = null;

                            try {
                                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                                results = parent.getChartManager().deleteWell(well.getWellID(), null);
                            }
                            finally {
                                setCursor(Cursor.getDefaultCursor());
                            }
                            
                            String resultMsg = "Well blocks removed: "+results[0];
                            resultMsg += "\nScheme blocks updated: "+results[1];
                            resultMsg += "\nCharts deleted: "+results[2];

                            // Reports the three counts from deleteWell, labelled like the project
                            // removal report.
                            JOptionPane.showMessageDialog(
                                    this, 
                                    resultMsg,
                                    getTitle(),
                                    JOptionPane.INFORMATION_MESSAGE
                            );
                            
                        }
                        else if(val==showCharts) {

                            List<ChartTemplate> templates = new LinkedList<>();
                            
                            for(int id : charts) {
                                templates.add(parent.getChartManager().getChartTemplate(id));
                            }

                            DialogList dialogList = new DialogList(this, true, "Chart Templates with well: "+well, 
                                    sbdb, templates, false, false);

                            dialogList.setLocationRelativeTo(this);
                            dialogList.setVisible(true);

                            return;
                            
                        }

                    }
                    else {
                        
                        //check to see if there are any other well blocks linked to this well
                        
                        List<Integer> blockTemplatesWithChildren = parent.getChartManager().searchBlockTemplateChildren(well.getWellID());

                        // When no chart lists the well but searchBlockTemplateChildren finds
                        // entries for it, deleteWell still runs for all charts, without a prompt
                        // or a report.
                        if(!blockTemplatesWithChildren.isEmpty()) {
                            parent.getChartManager().deleteWell(well.getWellID(), null);
                        }
                                                
                    }

                }
                catch (SQLException sql) {
                    FrameRensaza.showStackError("SQL Error",sql,sbdb);
                    return;
                }
                catch (SBPermissionException pe) {
                    // Charts the user may not change keep the well, so it is not deleted.
                    JOptionPane.showMessageDialog(this, pe.getMessage(), 
                            getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                }
                catch (SBException sbe) {
                    // An SBException here is reported, but unlike the other failures it does not
                    // stop this well from being deleted below.
                    FrameRensaza.showStackError("Error",sbe, sbdb);
                }

                // The well is removed from an open samples frame before any database deletion.
                if(parent.samplesFrame != null) {
                    parent.samplesFrame.removeWell(well);
                }
                
                try {
                    
                    //notify listeners that the well is about to be deleted
                    
                    parent.getChartManager().fireWellWillBeDeleted(well.getWellID());
                }
                catch(RuntimeException re) {
                    // A listener failure stops the whole handler before the well is deleted. Its
                    // cause, if any, is printed to the console.
                    StackError.showStackError("", re);
                    if(re.getCause()!=null) {
                        System.out.println("CAUSE:");
                        re.getCause().printStackTrace();
                    }
                    return;
                }

                try {                        
                    // Each well is deleted and committed on its own. It leaves the list only once
                    // the commit has succeeded.
                    sbdb.deleteWell(well);
                    sbdb.commit();
                    listModelWells.removeElement(well);
                }
                catch (SBPermissionException pe) {
                    JOptionPane.showMessageDialog(this, pe.getMessage(), 
                            getTitle(), JOptionPane.WARNING_MESSAGE);
                }
                catch (SQLException | SBException sql) {
                    // A failed deletion is rolled back, and the loop goes on with the next well.
                    sbdb.doRollback();
                    FrameRensaza.showStackError("Error",sql,sbdb);
                }
                
            }
       
        }
        finally {
            setCursor(Cursor.getDefaultCursor());        
        }    
        
    }//GEN-LAST:event_jButtonDeleteActionPerformed
    
    private void jButtonEditActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonEditActionPerformed
        
        Well well;
        
        // Assigns and tests in one step. With several wells selected, getSelectedValue gives the
        // first of them.
        if((well = (Well)jListWells.getSelectedValue()) == null) {
            JOptionPane.showMessageDialog(this, "Select a well to edit", getTitle(), 
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        try {
            
            // Modal editor for the existing well. The list is not reloaded here; update reloads it
            // when the well notifies with a WellHeader.
            DialogWell dialog = new DialogWell(this, true, sbdb, well);
            dialog.setVisible(true);
            
        }
        catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error",sql,sbdb);
        }
        
    }//GEN-LAST:event_jButtonEditActionPerformed
    
    private void jButtonAddActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddActionPerformed
        
        
        // Same licence gate as Select: without a licence the frame is hidden and nothing is added.
        if(!SbugsLicense.checkRLMlicense()) {                       

            JOptionPane.showMessageDialog(this, "StrataBugs licence no longer available.", 
                    "StrataBugs", JOptionPane.ERROR_MESSAGE);

            jButtonCloseActionPerformed(evt);            
            return;

        }
                
        try {
            
            // A null well asks the dialog for a new one. Once the modal dialog closes, isOK and
            // the created well are read from it.
            DialogWell dialog = new DialogWell(this, true, sbdb, null);
            dialog.setVisible(true);
            
            if(dialog.isOK) {
                if(jComboBoxProject.getSelectedItem() instanceof Project) {
                    if(JOptionPane.showConfirmDialog(this, "Add well to project?", getTitle(), 
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                        Project project = (Project)jComboBoxProject.getSelectedItem();

                        // Yes adds the new well to the selected project and commits. The reload
                        // then brings the well in as a project member.
                        sbdb.addWellToProject(dialog.well, project.getID());
                        sbdb.commit();
                        loadList();

                    }
                    else {
                        // No switches the combo to index 0 and reloads, then appends the new well
                        // to whatever that reload left in the list.
                        jComboBoxProject.setSelectedIndex(0);
                        loadList();
                        listModelWells.addElement(dialog.well);
                    }
                }
                else {
                    // With no Project selected, the new well is just appended to the current list.
                    listModelWells.addElement(dialog.well);
                }
                // Selects the new well and scrolls the list so it is visible.
                jListWells.setSelectedValue(dialog.well, true);
            }
            
        }
        catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), 
                    getTitle(), JOptionPane.WARNING_MESSAGE);
        }
        catch (SQLException sql) {
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error",sql,sbdb);
        }
        catch (SBException sbe) {
            StackError.showStackError("Error",sbe);
        }
        
    }//GEN-LAST:event_jButtonAddActionPerformed
    
    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        
        // Closing the window goes through the same path as the Close button.
        jButtonCloseActionPerformed(null);
        
    }//GEN-LAST:event_formWindowClosing
    
    private void jButtonCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
        
        // Only hides the frame. The open per-well dialogs and the project map are not closed here.
        setVisible(false);
        
    }//GEN-LAST:event_jButtonCloseActionPerformed
    
    private void jButtonMapActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonMapActionPerformed
                        
        // The chooser offers only the KML filter, because the all-files filter is turned off
        // below.
        JFileChooser jFileChooser1 = new JFileChooser();
        
        SbugsFileFilter filter = new SbugsFileFilter();
        filter.addExtension("kml");
        filter.setDescription("KML files");
        jFileChooser1.setFileFilter(filter);
        jFileChooser1.setAcceptAllFileFilterUsed(false);
        
        File setDir = null;
        try {
            // Starts from the last KML path saved under the WINKMLFILE and UNXKMLFILE keys. A read
            // error is ignored, and the fallback below applies.
            setDir = new File(Lastval.getString(sbdb, "WINKMLFILE", 
                    "UNXKMLFILE"));
        }
        catch(SQLException e) {}
        
        // Falls back to the working directory when the saved path has no parent or its parent
        // folder no longer exists.
        if(setDir == null || setDir.getParent() == null || !setDir.getParentFile().exists()) {
            setDir=new java.io.File(".");
        }
        
        try {
            // The saved value is a file path. JFileChooser opens that file's parent folder when
            // given a non-directory, and any failure here is ignored.
            jFileChooser1.setCurrentDirectory(setDir);
        }
        catch(Exception e) {}

        // 0 is JFileChooser.APPROVE_OPTION; a cancelled dialog writes nothing.
        if(0 == jFileChooser1.showSaveDialog(this)) {

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            try {
                
                String fileName = jFileChooser1.getSelectedFile().getName();
                // Takes the text after the last dot, in lower case. "wells.KML" gives "kml" and is
                // kept as it is. "wells" has no dot, so the whole name is compared and ".kml" is
                // added. "wells.txt" becomes "wells.txt.kml".
                String fileType = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase().trim(); 
                
                String filePath = jFileChooser1.getSelectedFile().getPath();
                
                if(!fileType.toLowerCase().equals("kml")) {
                    filePath+=".kml";
                }
                
                // Overwrites any existing file, and try-with-resources closes it even when the
                // write fails.
                try (BufferedWriter out = new BufferedWriter(new FileWriter(filePath, false))) {
                
                    // Each written line ends in CR LF.
                    String eol = "\r\n";

                    out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+eol+
                    "<kml xmlns=\"http://www.opengis.net/kml/2.2\">"+eol+
                    "<Document>"+eol);

                    // Gives writeWellLocations either the selected Project or null.
                    Project project = jComboBoxProject.getSelectedItem() instanceof Project ? 
                        (Project)jComboBoxProject.getSelectedItem() : null;

                    sbdb.writeWellLocations(project, out, eol);

                    // Closes the Document and kml elements opened above, after the well locations
                    // have been written between them.
                    out.write("</Document>"+eol+
                    "</kml>"+eol);
                
                }
                
                // Saves the path for the next export and commits, because the value is stored in
                // the database.
                Lastval.putString(sbdb, "WINKMLFILE", "UNXKMLFILE", filePath);
                sbdb.commit();
                
                // Fixed install path of an external globe viewer. When that file exists, it is
                // started with the new KML file as its argument; otherwise the user is told the
                // file was created.
                String geExe = "C:\\Program Files\\Google\\Google Earth\\client\\googleearth.exe";
                
                if(new File(geExe).exists()) {
                    Runtime.getRuntime().exec("\"" + geExe + "\" \""+filePath+"\"");
                }
                else {
                    JOptionPane.showMessageDialog(this, 
                            "File created but Google Earth not found.\nAlternatively, you can import the file into Google Maps, after creating a new map.", 
                            getTitle(), JOptionPane.INFORMATION_MESSAGE);
                }
            }
            catch(Exception ex) {
                // Any failure in writing, saving the path or launching is reported in one stack
                // dialog.
                StackError.showStackError("Error during file write: ", ex);
            }

            // The cursor is reset after the try, once the catch has dealt with any exception.
            setCursor(Cursor.getDefaultCursor());
            
        }
        
    }//GEN-LAST:event_jButtonMapActionPerformed

    private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        
        // Opens this window's help page through the main frame's helper.
        FrameRensaza.openHelp("framewells.html");
        
    }//GEN-LAST:event_jButtonHelpActionPerformed

    private void jButtonLithologyActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonLithologyActionPerformed
        
        if(!checkSelection()) {
            return;
        }
        
        // New lithology dialogs cascade from 180 pixels right of the frame, 25 pixels further for
        // each new one.
        int x = getLocation().x + 180;
        int y = getLocation().y;
        
        for(Object obj : jListWells.getSelectedValues()) {
            
            Well well = (Well)obj;
            
            boolean createDialog = true;
            
            try {
                
                for(DialogIntLith d : lithologyDialogs) {
                    if(d.getWell()==well) {
                        createDialog = false;
                        // A reused dialog reloads its list with initList(true) before it is shown,
                        // whether or not it was visible.
                        d.initList(true);
                        d.setVisible(true);
                        break;
                    }
                }

                if(createDialog) {
                    
                    // Unlike the other per-well editors, this one also gets the database handle.
                    DialogIntLith dialog = new DialogIntLith(this, false, sbdb, well);  
                    
                    x += 25;
                    y += 25;
                    dialog.setLocation(x, y);
                   
                    dialog.setVisible(true);
                    lithologyDialogs.add(dialog);
                    
                }
            
            }
            catch(SBException sbe) {
                StackError.showStackError("Error",sbe);
            }
            catch (SQLException sql) {
                FrameRensaza.showStackError("SQL Error",sql,sbdb);
            }
            
        }
        
    }//GEN-LAST:event_jButtonLithologyActionPerformed
    private void jButtonWirelineActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonWirelineActionPerformed
        
        if(!checkSelection()) {
            return;
        }
                
        for(Object obj : jListWells.getSelectedValues()) {
            
            Well well = (Well)obj;
                                    
            boolean createDialog = true;
            
            try {
                
                // A reused curves dialog is only shown again, without any reload.
                for(DialogCurves d : curvesDialogs) {
                    if(d.getWell()==well) {
                        createDialog = false;
                        d.setVisible(true);
                        break;
                    }
                }
                
                if(createDialog) {
                    
                    DialogCurves dialog = new DialogCurves(this, false, well);
                    // New curves dialogs are centred on this frame, so several open in the same
                    // place.
                    dialog.setLocationRelativeTo(this);
                    dialog.setVisible(true);
                    
                    curvesDialogs.add(dialog);
                    
                }
                
            }
            catch(SQLException sql) {
                FrameRensaza.showStackError("SQL Error",sql,sbdb);
                
            }
            
        }
        
    }//GEN-LAST:event_jButtonWirelineActionPerformed

    private void jButtonProjectLocationActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonProjectLocationActionPerformed
                
        // The project map needs a Project selected in the combo.
        Project project = jComboBoxProject.getSelectedItem() instanceof Project ? 
                (Project)jComboBoxProject.getSelectedItem() : null;
                
        if(project == null) {
            JOptionPane.showMessageDialog(this, "Select a project", getTitle(), 
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        
        try {
                        
            boolean hastvd = false;

            // Scans the project's wells and stops at the first one with a non-empty deviation
            // survey list. If none has one, the map is not opened.
            Iterator<Well> it = sbdb.getWellIterator(project.getID());
            
            while(it.hasNext()) {
                
                Well well = it.next();
                                
                if(well.getTVDlist(false) != null && !well.getTVDlist(false).getList().isEmpty()) {
                    hastvd = true;
                    break;
                }
                
            }
            
            if(!hastvd) {
                
                JOptionPane.showMessageDialog(this, "There are no deviation surveys in this project.", 
                        getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
                
            }
            
            // An existing map window is retargeted to the current project, retitled, shown and
            // taken out of the minimised state with Frame.NORMAL.
            if(frameProjectLocation != null) {
                
                frameProjectLocation.setProject(project);
                frameProjectLocation.setTitle("Project Map : "+project.getName());
                frameProjectLocation.setVisible(true);
                frameProjectLocation.setExtendedState(Frame.NORMAL);
                
                return;
                
            }

            // The first map window is built for the project, shown, and then centred on this
            // frame.
            frameProjectLocation = new FrameProjectLocation(parent, sbdb, project);
            frameProjectLocation.setVisible(true);
            frameProjectLocation.setLocationRelativeTo(this);
            
        }
        catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error",sql,sbdb);
        }       
        catch (SBException sbe) {
            StackError.showStackError("Error",sbe);
        }
        
    }//GEN-LAST:event_jButtonProjectLocationActionPerformed

    private void jButtonCreateDatabaseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCreateDatabaseActionPerformed
                
        // privilege bit that forbids exporting data
        if((sbdb.getUser().getPriv() & 0x4000) > 0) { 
            // Users with this privilege bit set get this warning and no dialog.
            JOptionPane.showMessageDialog(this, "You are not allowed to export data.", 
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        // A sub-set database needs a Project selected in the combo.
        Project project = jComboBoxProject.getSelectedItem() instanceof Project ? 
                (Project)jComboBoxProject.getSelectedItem() : null;
        
        if(project == null) {
            JOptionPane.showMessageDialog(this, "Select a project", getTitle(), 
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        
        // Modal dialog, built with the chart manager and the chosen project.
        DialogCreateDatabase dialog = new DialogCreateDatabase(this, true, sbdb, parent.getChartManager(), project);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);      
        
    }//GEN-LAST:event_jButtonCreateDatabaseActionPerformed

    private void jButtonPermissionsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonPermissionsActionPerformed
        
        if(!checkSelection()) {
            return;
        }
        
        if(jListWells.getSelectedIndices().length>1) {
            JOptionPane.showMessageDialog(this, "Select one well from the list", getTitle(), 
                    JOptionPane.INFORMATION_MESSAGE);            
        }
        
        try {
                        
            // getSelectedValue gives the first selected well. Its permissions are edited in a
            // modal dialog.
            Well well = (Well)jListWells.getSelectedValue();
            DialogPermissions dialog = new DialogPermissions(this, true, sbdb, well, null);

            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            
        }
        catch(SBException sbe) {
            // An SBException is shown as a plain warning with its toString text; SQL errors get
            // the full error dialog.
            JOptionPane.showMessageDialog(this, sbe.toString(), getTitle(), 
                    JOptionPane.WARNING_MESSAGE);
        }
        catch(SQLException sql) {
            FrameRensaza.showStackError("SQL Error",sql,sbdb);
        }
        
    }//GEN-LAST:event_jButtonPermissionsActionPerformed

    private void jButtonWellProjectsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonWellProjectsActionPerformed
        
        if(!checkSelection()) {
            return;
        }
        
        // Takes every selected well, not just the first.
        List<Well> wells = jListWells.getSelectedValuesList();
        
        try {

            // The table model is built from the wells and the database. setupTable then gets the
            // dialog's table before the dialog is shown.
            TableModelProjectMembership tableModel = new TableModelProjectMembership(wells, sbdb);
            DialogTable dialog = new DialogTable(this, true, tableModel, "Project Membership", false);

            tableModel.setupTable(dialog.getTable());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);

        }
        catch(SQLException | SBException sql) {
            // Both exception types go to the same error dialog, under the SQL error title.
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
        catch(RuntimeException re) {
            StackError.showStackError("", re);
        }        
        
    }//GEN-LAST:event_jButtonWellProjectsActionPerformed
            
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButton2;
    private JButton jButtonAdd;
    private JButton jButtonCasing;
    private JButton jButtonClose;
    private JButton jButtonCores;
    private JButton jButtonCreateDatabase;
    private JButton jButtonDelete;
    private JButton jButtonEdit;
    private JButton jButtonHelp;
    private JButton jButtonLithology;
    private JButton jButtonMap;
    private JButton jButtonMarkers;
    private JButton jButtonPermissions;
    private JButton jButtonProjectLocation;
    private JButton jButtonProjects;
    private JButton jButtonRemove;
    private JButton jButtonSamples;
    private JButton jButtonSelect;
    private JButton jButtonTVD;
    private JButton jButtonTWT;
    private JButton jButtonWellProjects;
    private JButton jButtonWireline;
    /**
     * Project chooser; its selection decides which wells the list loads.
     */
    private JComboBox jComboBoxProject;
    private JLabel jLabel1;
    /**
     * Lists Well objects from listModelWells and allows several to be selected.
     */
    private JList jListWells;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JSeparator jSeparator4;
    // End of variables declaration//GEN-END:variables
    
}
