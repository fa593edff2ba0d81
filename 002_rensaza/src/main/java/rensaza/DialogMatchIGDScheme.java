/*
 * Lets the user match a workspace IGDScheme to a database scheme of the same IGD type. Its units,
 * and for type 10 also its surfaces, appear in sortable tables that pair each workspace item with
 * a database item. Both table models share one scheme object, and the chosen database scheme is
 * stored on it as its link, which every action reads. Constructors must run initComponents before
 * init, because init fills widgets that initComponents creates. Add, update and delete act on the
 * selected tab, write through the database, then rebuild that table; closing can restore the link
 * held at opening.
 */
package rensaza;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

import rensaza.model2.igdscheme.DialogIGDScheme;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.HelpUtils;

import model2_1.IGDScheme;
import model2_1.IGDUnit;
import model2_1.IGDUnitBase;
import model2_1.SBdb;
import model2_1.Surface;

import util.InvalidFieldException;
import util.SBException;
import util.exception.StackError;
import util.status.SbugsStatus;
import util.table.TableSorter;

/**
 * The OK button ends the dialog through the inherited setOK. Closing the window goes through
 * formWindowClosing, which disposes it without calling setOK.
 */
public class DialogMatchIGDScheme extends SBDialog {
	/**
	 * Units table model. Its scheme field is the workspace scheme, and model.scheme is the
	 * reference that all handlers use to read and change the link.
	 */
	private final TableModelMatchIGDSchemeUnits model = new TableModelMatchIGDSchemeUnits();
	/**
	 * Surfaces table model. It holds the same scheme object as model, so a link set through either
	 * model is seen by both.
	 */
	private final TableModelMatchIGDSchemeSurfaces surfaceModel = new TableModelMatchIGDSchemeSurfaces();
	/**
	 * Tables are shown through these sorters, so a selected table row is a view index. It must be
	 * mapped with getIndexOf before reading model data.
	 */
	private final TableSorter sorter = new TableSorter(model);
	private final TableSorter surfaceSorter = new TableSorter(surfaceModel);
	/**
	 * Assigned in init, after initComponents has built the panel whose paintComponent draws it
	 * stretched to the panel size.
	 */
	private Image backgroundImage;
	private final SBdb db;
	/**
	 * When true, the OK button reads "Continue" and refuses to close while unlinked. Closing the
	 * window first asks whether to exit the guided import.
	 */
	private final boolean inWizard;
	/**
	 * Link captured in init before the automatic match by name. A match made on opening therefore
	 * counts as a change when the window is closed.
	 */
	private IGDScheme origLink;
	/**
	 * Labels for the add and update buttons, swapped by jTabbedPane1StateChanged and set in init
	 * when the surfaces tab is removed.
	 */
	private static final String UNIT_ADD = "Add units";
	private static final String UNIT_UPDATE = "Update units";
	private static final String SURFACE_ADD = "Add surfaces";
	private static final String SURFACE_UPDATE = "Update surfaces";
	
	/**
	 * The scheme goes into both models before init, which reads it for the title, the combo and
	 * both tables. SQL or SB errors raised while loading database schemes leave the constructor.
	 */
	public DialogMatchIGDScheme(Frame parent, boolean modal, IGDScheme scheme, SBdb db, boolean inWizard) throws SQLException, SBException {
		super(parent, modal);
		model.scheme = scheme;
		surfaceModel.scheme = scheme;
		this.db = db;
		this.inWizard = inWizard;
		initComponents();
		init(); 
	}
        
        /**
         * Same setup as the Frame constructor, for a dialog owner; the steps must stay in the same
         * order.
         */
        public DialogMatchIGDScheme(Dialog parent, boolean modal, IGDScheme scheme, SBdb db, boolean inWizard) throws SQLException, SBException {
		super(parent, modal);
		model.scheme = scheme;
		surfaceModel.scheme= scheme;
		this.db = db;
		this.inWizard = inWizard;
		initComponents();
		init(); 
	}

    /**
     * Fills the widgets from the workspace scheme. It offers every database scheme of the same
     * type, links one with the same name if none is linked, then loads the units table and, for
     * type 10 only, the surfaces table.
     */
    private void init() throws SQLException, SBException {
        setTitle("Match Stratigraphic Scheme : " + model.scheme.toString());
        getRootPane().setDefaultButton(jButtonOK);
        backgroundImage = DialogMatch.getBackgroundImage();
        jTextFieldScheme.setText(model.scheme.toString());
        // A plain "<Select>" entry goes first. Choosing it makes the combo handler unlink, since
        // it is not an IGDScheme.
        jComboBoxDb.removeAllItems();
        jComboBoxDb.insertItemAt("<Select>", 0);
        // Must come before the automatic linking below, so that cancel can restore the link the
        // scheme had before the dialog opened.
        origLink = model.scheme.getLink();
        // The schemes are copied into a new list, so sorting by IGDScheme's natural order does not
        // reorder the list db returned.
        List<IGDScheme> list = new LinkedList<>(db.getIGDSchemes(model.scheme.getIGDType()));
        Collections.sort(list);
        for(IGDScheme igd : list) {
            jComboBoxDb.addItem(igd);
        }
        // set up units table
        sorter.addMouseListenerToHeaderInTable(jTableMatchUnits);
        // Only when unlinked: look up a database scheme with the same name and type, and if one
        // exists, link it and show it as selected.
        if(model.scheme.getLink() == null) {
        	IGDScheme dbScheme = db.getIGDScheme(model.scheme.getName(), model.scheme.getIGDType());
        	if(dbScheme != null) {
        		model.scheme.setLink(dbScheme);
        		jComboBoxDb.setSelectedItem(model.scheme.getLink());
                // Occurrence counts are cached here so that the Delete handler can read them with
                // getNoccs(false) without going back to the database.
                for(IGDUnit unit : model.scheme.getLink().getUnits()) {
                    unit.getNoccs(true); // cache in memory
                }
                // Surfaces exist only for type 10, so only then are their counts cached as well.
                if(model.scheme.getIGDType() == 10) {
                    for(Surface surface : model.scheme.getLink().getSurfaces()) {
                        surface.getNoccs(true); // cache in memory
                    }
                }
        	}
        }
        model.setUpTable(jTableMatchUnits, model.scheme.getIGDType(), null);
        // Pairs the workspace unit bases with those of the linked scheme, or with null when no
        // database scheme matched.
        model.initData(model.scheme.getUnitBases(), model.scheme.getLink() != null ? model.scheme.getLink().getUnitBases() : null);
        sorter.fireTableDataChanged();
        sorter.reallocateIndexes(); // so order of cols is updated
        
        // hide surfaces tab if not needed (not Strat)
        if(model.scheme.getIGDType() != 10) {
            jScrollPaneSurfaces.setEnabled(false);
            jTabbedPane1.remove(jScrollPaneSurfaces);
            
            // put "units" as default command
            jButtonAddUnits.setText(UNIT_ADD);
            jButtonUpdate.setText(UNIT_UPDATE);
        // otherwise init surfaces table
        } else {
            // Selecting the surfaces tab changes the selection away from the default units tab.
            // This fires jTabbedPane1StateChanged, which sets the surface labels on the buttons.
            jTabbedPane1.setSelectedComponent(jScrollPaneSurfaces);
            surfaceModel.setUpTable(jTableMatchSurfaces);
            // Same pairing as for units, but for surfaces; the database side is null when the
            // scheme is unlinked.
            surfaceModel.data.init(model.scheme.getSurfaces(), model.scheme.getLink() != null ? model.scheme.getLink().getSurfaces() : null);
            surfaceSorter.fireTableDataChanged();
            surfaceSorter.reallocateIndexes(); // so order of cols is updated
            surfaceSorter.addMouseListenerToHeaderInTable(jTableMatchSurfaces);
        }
            
        // Overrides the "Continue" text set in initComponents unless the dialog runs inside the
        // wizard.
        jButtonOK.setText(inWizard ? "Continue" : "Close");
    }
    
    /**
     * Creates every widget and routes each listener to its handler method. It lays out the tabbed
     * tables beside a column of equal-width buttons, then packs the window. It reads no scheme
     * data.
     */
    private void initComponents() {                          

        // Anonymous panel subclass that paints backgroundImage over the panel after the default
        // painting.
        jPanel1 = new javax.swing.JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
            }
        };
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jButtonOK = new javax.swing.JButton();
        jButtonDraw = new javax.swing.JButton();
        jButtonDelete = new javax.swing.JButton();
        jComboBoxDb = new javax.swing.JComboBox<>();
        jTextFieldScheme = new javax.swing.JTextField();
        jButtonAddUnits = new javax.swing.JButton();
        jButtonUpdate = new javax.swing.JButton();
        jButtonEdit = new javax.swing.JButton();
        jButtonAddScheme = new javax.swing.JButton();
        jButtonHelp = new javax.swing.JButton();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableMatchUnits = new javax.swing.JTable();
        jScrollPaneSurfaces = new javax.swing.JScrollPane();
        jTableMatchSurfaces = new javax.swing.JTable();

        // The window does not close by itself. formWindowClosing decides and calls dispose itself,
        // unless the wizard prompt is declined.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(800, 400));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jPanel1.setMinimumSize(new java.awt.Dimension(600, 300));

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD, jLabel1.getFont().getSize()+2));
        jLabel1.setForeground(new java.awt.Color(255, 255, 255));
        jLabel1.setText("Workspace:");

        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | java.awt.Font.BOLD, jLabel2.getFont().getSize()+2));
        jLabel2.setText("Database:");

        jButtonOK.setText("Continue");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonDraw.setText("Draw...");
        jButtonDraw.setToolTipText("Plot both schemes for comparison");
        jButtonDraw.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDrawActionPerformed(evt);
            }
        });

        jButtonDelete.setText("Delete");
        jButtonDelete.setToolTipText("Delete selected units/surfaces from database scheme");
        jButtonDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        jComboBoxDb.setMaximumRowCount(30);
        jComboBoxDb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxDbActionPerformed(evt);
            }
        });

        jTextFieldScheme.setEditable(false);

        // Initial labels name surfaces. init or the tab-change handler replaces them before the
        // user sees them.
        jButtonAddUnits.setText("Add surfaces");
        jButtonAddUnits.setToolTipText("Add selected units/surfaces from workspace to database scheme");
        jButtonAddUnits.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddUnitsActionPerformed(evt);
            }
        });

        jButtonUpdate.setText("Update surfaces");
        jButtonUpdate.setToolTipText("Update units/surfaces in database from matching selected units/surfaces in workspace");
        jButtonUpdate.setMargin(new java.awt.Insets(2, 8, 2, 8));
        jButtonUpdate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonUpdateActionPerformed(evt);
            }
        });

        jButtonEdit.setText("Edit scheme...");
        jButtonEdit.setToolTipText("Edit database scheme");
        jButtonEdit.setMargin(new java.awt.Insets(2, 8, 2, 8));
        jButtonEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditActionPerformed(evt);
            }
        });

        jButtonAddScheme.setText("Add scheme...");
        jButtonAddScheme.setToolTipText("Add workspace scheme to database");
        jButtonAddScheme.setMargin(new java.awt.Insets(2, 8, 2, 8));
        jButtonAddScheme.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddSchemeActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jTabbedPane1.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTabbedPane1StateChanged(evt);
            }
        });

        jTableMatchUnits.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // Each table shows its sorter, not its model directly, which is why handlers translate
        // rows with getIndexOf.
        jTableMatchUnits.setModel(sorter);
        jScrollPane1.setViewportView(jTableMatchUnits);

        jTabbedPane1.addTab("Units", jScrollPane1);

        jTableMatchSurfaces.setModel(surfaceSorter);
        jScrollPaneSurfaces.setViewportView(jTableMatchSurfaces);

        jTabbedPane1.addTab("Surfaces", jScrollPaneSurfaces);

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldScheme, javax.swing.GroupLayout.DEFAULT_SIZE, 243, Short.MAX_VALUE)
                        .addGap(18, 18, 18)
                        .addComponent(jLabel2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxDb, 0, 238, Short.MAX_VALUE))
                    .addComponent(jTabbedPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 670, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                        .addComponent(jButtonHelp, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonOK, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                        .addComponent(jButtonAddScheme)
                        .addComponent(jButtonDelete, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonUpdate, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonAddUnits, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonDraw, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonEdit)))
                .addContainerGap())
        );

        // All eight buttons get one common width, the widest of them.
        jPanel1Layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonAddScheme, jButtonAddUnits, jButtonDelete, jButtonDraw, jButtonEdit, jButtonHelp, jButtonOK, jButtonUpdate});

        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jTextFieldScheme, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jComboBoxDb, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addGap(30, 30, 30)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addComponent(jButtonAddScheme)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonEdit)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonDraw)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonAddUnits)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonUpdate)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonDelete)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonHelp)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonOK))
                    .addComponent(jTabbedPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 490, Short.MAX_VALUE))
                .addContainerGap())
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        pack();
    }

    /**
     * Runs when a database scheme is chosen, including the "<Select>" entry. It loads the chosen
     * scheme's units, sets or clears the link, rebuilds the units table and, for type 10, the
     * surfaces table. It also caches the occurrence counts that Delete reads later.
     */
    private void jComboBoxDbActionPerformed(java.awt.event.ActionEvent evt) {                                            
        try {
            Object obj = jComboBoxDb.getSelectedItem();
            IGDScheme dbScheme;
            if(obj instanceof IGDScheme) {
                dbScheme = (IGDScheme)obj;
                // Units are loaded before the link is set and before initData reads getUnitBases
                // from the chosen scheme.
                dbScheme.loadUnits();
            } else {
                dbScheme = null;
            }
            // The link is set even when dbScheme is null, so choosing "<Select>" unlinks the
            // workspace scheme.
            model.scheme.setLink(dbScheme);
            model.initData(model.scheme.getUnitBases(), dbScheme != null ? dbScheme.getUnitBases() : null);
            if(dbScheme != null) {
                for(IGDUnit unit : dbScheme.getUnits()) {
                    unit.getNoccs(true); // cache in memory
                }
            }
            sorter.reallocateIndexes();
            sorter.fireTableDataChanged();
            
            if(model.scheme.getIGDType() == 10) {
                surfaceModel.data.init(model.scheme.getSurfaces(), dbScheme != null ? dbScheme.getSurfaces() : null);
                if(dbScheme != null) {
                    for(Surface surface : dbScheme.getSurfaces()) {
                        surface.getNoccs(true); // cache in memory
                    }
                }
                surfaceSorter.reallocateIndexes();
                surfaceSorter.fireTableDataChanged();
            }
        } catch (SBException | SQLException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
    }                                           

    /**
     * Inside the wizard, an unlinked scheme blocks continuing, with a warning. Otherwise OK is
     * accepted with or without a link.
     */
    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {                                          
        if(inWizard && model.scheme.getLink() == null) {
            JOptionPane.showMessageDialog(this, "You must match this scheme.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        setOK();
    }                                         

    /**
     * In the wizard, answering anything but yes keeps the dialog open. Otherwise, if the link
     * differs by identity from origLink, the user may restore it. Example: opened unlinked and
     * auto-matched by name, origLink is null and the link is set, so the question is asked. The
     * dialog is disposed whichever answer is given.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {                                   
        if(inWizard) {
            int opt = JOptionPane.showConfirmDialog(this, "Exit guided import?", getTitle(), JOptionPane.YES_NO_OPTION);
            if(opt != JOptionPane.YES_OPTION) return;            
        }
        if(model.scheme.getLink() != origLink) {
            int opt = JOptionPane.showConfirmDialog(this, "Cancel match?", getTitle(), JOptionPane.YES_NO_OPTION);
            if(opt == JOptionPane.YES_OPTION) {
                cancel();
            }
        }
        dispose();
    }                                  

    /**
     * Restores the link captured in init. A failure is reported without a parent window and leaves
     * the link as it was.
     */
    private void cancel() {
        try {
            model.scheme.setLink(origLink);
        } catch (SQLException ex) {
            SbugsExceptionHandler.showStackError(ex);
        }
    }
    
    /**
     * Deletes selected database units or surfaces, depending on the selected tab. Items that occur
     * anywhere are kept and only totalled for a warning. The rest are deleted after confirmation,
     * with a commit per item, and the tab's table is then rebuilt.
     */
    private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {                                              
        // The tab is identified by comparing the selected component with the units scroll pane.
        boolean units = jTabbedPane1.getSelectedComponent() == jScrollPane1;
        String unitsString = units ? "units" : "surfaces";
        if((units ? jTableMatchUnits : jTableMatchSurfaces).getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "No "+unitsString+" selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Row indexes are view positions. Each one goes through the sorter's getIndexOf before
        // model data is read.
        int[] selected = (units ? jTableMatchUnits : jTableMatchSurfaces).getSelectedRows();
        LinkedList<Object> toRemove = new LinkedList<>();
        int nOccs=0,nCorrLines=0;
        for(int i : selected) {
            Object unit;
            // For units the model is read with false. For surfaces the database item of the pair
            // is taken with getDb.
            if(units)
                unit = model.getData(sorter.getIndexOf(i), false);
            else
                unit = surfaceModel.data.get(surfaceSorter.getIndexOf(i)).getDb();
            // Per-item counts, reset for each selected row, so one blocked item does not block the
            // others.
            int thisOccs = 0;
            int thisCorrLines = 0;
            try {
                // These counts come from the in-memory cache filled when the scheme was linked. If
                // a count cannot be read, the item is skipped and not deleted.
                if(unit instanceof IGDUnitBase) thisOccs += ((IGDUnitBase)unit).getNoccs(false);
                else if(unit instanceof Surface) {
                    thisOccs += ((Surface)unit).getNoccs(false);
                    thisCorrLines += ((Surface)unit).getNCorrLines(false);
                }
            } catch(Exception e) {
                // count unknown, so it is not deleted
                unit = null;
            }
            // Any occurrence or correlation line blocks the item. Example: three rows selected,
            // one with 2 occurrences and one with 1 correlation line, leave one item to delete and
            // report nOccs 2 and nCorrLines 1.
            if(thisOccs > 0 || thisCorrLines > 0) {
                // just for reporting
                nOccs += thisOccs;
                nCorrLines += thisCorrLines;
                unit = null; // so's it don't try to delete it
            }
            if(unit != null) {
                toRemove.add(unit);
            }
        }
        // Shown before the confirmation whenever something was held back. Deletion of the
        // remaining items still goes ahead.
        if(nOccs > 0 || nCorrLines > 0) {
            JOptionPane.showMessageDialog(this, "Some "+unitsString+" cannot be deleted because they occur in " + 
                (units ? "interpreted intervals." : "picks.") + "\nand " + nCorrLines + " correlation line templates.", getTitle(), JOptionPane.WARNING_MESSAGE);
        }
        if(toRemove.size() > 0) {
            String msg = "Really delete "+(toRemove.size() == 1 ? "this " + (units ? "unit" : "surface") : "these "+unitsString)+"? (no occurrence in database)";
            // Declining returns before any database change or table refresh.
            if(JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) return; // CANCEL
            // Counts deleted units and surfaces alike, for the report below.
            int nUnits = 0;
            try {
                for(Object unit : toRemove) {
                    if(unit instanceof IGDUnitBase) {
                        model.scheme.getLink().deleteUnit((IGDUnitBase)unit);
                        nUnits++;
                    } else if (unit instanceof Surface) {
                        model.scheme.getLink().deleteSurface((Surface)unit);
                        nUnits++;
                    }
                    // A commit follows each item. A later SQLException rolls back only uncommitted
                    // work, ends the loop, and leaves earlier deletions stored and counted in
                    // nUnits.
                    model.scheme.getLink().getDatabase().commit();
                }
            } catch (java.sql.SQLException sql) {
                model.scheme.getLink().getDatabase().doRollback();
                SbugsExceptionHandler.showStackError("SQL Error deleting units", sql, this);
            }
            // Shown after an error as well, reporting how many items were deleted before it.
            JOptionPane.showMessageDialog(this, (units ? "Units" : "Surfaces") + " deleted: " + nUnits, getTitle(), JOptionPane.INFORMATION_MESSAGE);
            // refresh data
            try {
                // Only the table for the selected tab is relinked and rebuilt. Observers of the
                // database scheme are then told it changed.
                refreshSchemeLinksAndTable(units);
                model.scheme.getLink().notifyObservers();
            } catch (SQLException | SBException | RuntimeException ex) {
                SbugsExceptionHandler.showStackError(ex, this);
            }
        }
    }                                             

    /**
     * Copies selected workspace units or surfaces into the linked database scheme. It needs a link
     * and requires every selected item to be unstored. Each item is committed or rolled back on
     * its own, and the tab's table is refreshed afterwards.
     */
    private void jButtonAddUnitsActionPerformed(java.awt.event.ActionEvent evt) {                                                
        if(model.scheme.getLink() == null) {
            JOptionPane.showMessageDialog(this, "Select a database scheme", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        boolean units = jTabbedPane1.getSelectedComponent() == jScrollPane1;
        if((units ? jTableMatchUnits : jTableMatchSurfaces).getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "No "+(units ? "units" : "surfaces")+" selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        int[] selected = (units ? jTableMatchUnits : jTableMatchSurfaces).getSelectedRows();
        LinkedList<SbugsStatus> toAdd = new LinkedList<>();
        for(int i : selected) {
            Object data;
            // The true flag reads the workspace side for units, matching getWs for surfaces. Rows
            // with no workspace item give null and are skipped.
            if(units) data = model.getData(sorter.getIndexOf(i), true);
            else data = surfaceModel.data.get(surfaceSorter.getIndexOf(i)).getWs();
            if(data != null) toAdd.add((SbugsStatus)data);
        }
        // All items are checked before any write. One item with another status aborts the whole
        // add with a warning and nothing stored.
        for(SbugsStatus unit : toAdd) {
            if(unit.getStatus() != IGDUnit.NOTSTORED) {
                JOptionPane.showMessageDialog(this, "You can only add "+ (units ? "units" : "surfaces") + " which are new and do not conflict " +
                        "with the database scheme units", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        try {
            for(Object unit : toAdd) {
                try {
                    if(unit instanceof IGDUnitBase) {
                        IGDUnitBase wsUnit = (IGDUnitBase)unit;
                        // The unit is copied into the linked scheme's database. checkNewUnit can
                        // reject it with an InvalidFieldException, which is reported, and the loop
                        // then moves on to the next item.
                        IGDUnitBase.Builder copy = IGDUnitBase.Builder.copyOf(wsUnit, model.scheme.getLink().getDatabase());
                        model.scheme.getLink().checkNewUnit(copy);
                        model.scheme.getLink().addUnit(copy);
                    } else { // Surface
                        Surface surface = (Surface)unit;
                        // Surfaces are copied against db and added without a separate check step.
                        surfaceModel.scheme.getLink().addSurface(Surface.Builder.copyOf(db, surface));
                    }
                } catch (InvalidFieldException e) {
                    JOptionPane.showMessageDialog(this, "Cannot add '" + unit + "':\n" + e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
                    continue;
                } catch (SQLException | SBException sql) {
                    db.doRollback();
                    SbugsExceptionHandler.showStackError("Error", sql, this);
                    continue;
                }
                // A commit after each successful item means earlier additions stay stored even if
                // a later one fails.
                db.commit();
            }
            // Runs once after the loop, so statuses and table rows reflect everything that was
            // stored.
            refreshSchemeLinksAndTable(units);
            model.scheme.getLink().notifyObservers();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }                                               

    /**
     * Relinks workspace items to the database scheme and recomputes their status. It then reloads
     * the paired rows and resets the sorter indexes before firing the change, for units or
     * surfaces only. It needs a non-null link, because getLink() is dereferenced.
     */
    private void refreshSchemeLinksAndTable(final boolean units) throws SQLException, SBException {
        // relink the scheme, then refresh data and sorter indexes
        if(units){
            model.scheme.linkUnits();
            model.scheme.updateStatus();
            model.initData(model.scheme.getUnitBases(), model.scheme.getLink().getUnitBases());
            sorter.reallocateIndexes();
            sorter.fireTableDataChanged();
        } else {
            surfaceModel.scheme.linkSurfaces();
            surfaceModel.scheme.updateStatus();
            // model.scheme and surfaceModel.scheme are the same object, so reading the scheme
            // through either model gives the same data.
            surfaceModel.data.init(model.scheme.getSurfaces(), model.scheme.getLink().getSurfaces());
            surfaceSorter.reallocateIndexes();
            surfaceSorter.fireTableDataChanged();
        }
    }
    
    /**
     * Opens the linked database scheme in a modal editor. On OK, only the units table is rebuilt
     * and statuses are recomputed, because unit names or colours may have changed.
     */
    private void jButtonEditActionPerformed(java.awt.event.ActionEvent evt) {                                            
        if (model.scheme.getLink() == null) {
            JOptionPane.showMessageDialog(this, "No scheme selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            DialogIGDScheme dialog = new DialogIGDScheme(this, true, db, model.scheme.getLink(), model.scheme.getLink().getIGDType(), null);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                // update scheme links and table in case schemes unit names and colours have changed
                model.initData(model.scheme.getUnitBases(), model.scheme.getLink().getUnitBases());
                model.scheme.updateStatus();
                sorter.reallocateIndexes();
                sorter.fireTableDataChanged();
            }
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        } catch (SQLException sql) {
            // An SQL error rolls back the database before the error is shown.
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }                                           

    /**
     * Collects the workspace items of the selected rows and hands them to a modal DialogIGDScheme
     * on the linked scheme. Units also pass all workspace unit bases. The selected tab's table is
     * refreshed only when that dialog ends with OK.
     */
    private void jButtonUpdateActionPerformed(java.awt.event.ActionEvent evt) {                                              
        boolean units = jTabbedPane1.getSelectedComponent() == jScrollPane1;
        if((units ? jTableMatchUnits : jTableMatchSurfaces).getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "No "+(units ? "units" : "surfaces")+" selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        int[] selected = (units ? jTableMatchUnits : jTableMatchSurfaces).getSelectedRows();
        // Raw list holding either IGDUnitBase or Surface objects, depending on the tab. Rows
        // without a workspace item are left out.
        LinkedList toUpdate = new LinkedList();
        for(int i : selected) {
            if(units) {
                IGDUnitBase unit = model.getData(sorter.getIndexOf(i), true);
                if(unit != null){
                    toUpdate.add(unit);
                }
            } else {
                Surface surface = surfaceModel.data.get(surfaceSorter.getIndexOf(i)).getWs();
                if(surface != null){
                    toUpdate.add(surface);
                }
            }
        }
        
        try {
            DialogIGDScheme dialog = new DialogIGDScheme(this, true, db, model.scheme.getLink(), model.scheme.getLink().getIGDType(), null);
            dialog.setLocationRelativeTo(this);
            if(units) dialog.setUpdateUnits(toUpdate, model.scheme.getUnitBases());
            else dialog.setUpdateSurfaces(toUpdate);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                refreshSchemeLinksAndTable(units);
            }
        } catch (SQLException | SBException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        } 
    }                                             

    /**
     * Opens a non-modal window drawing the workspace scheme and its database link side by side. A
     * link is required.
     */
    private void jButtonDrawActionPerformed(java.awt.event.ActionEvent evt) {                                            
        if(model.scheme.getLink() == null) {
            JOptionPane.showMessageDialog(this, "Select a database scheme", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            DialogDrawIGDScheme dialog = new DialogDrawIGDScheme(this, false, model.scheme, model.scheme.getLink(), db);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (SQLException | SBException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
    }                                           

    /**
     * Lets the user store the workspace scheme itself in the database. On OK, the added scheme
     * becomes the link and is appended to the combo and selected.
     */
    private void jButtonAddSchemeActionPerformed(java.awt.event.ActionEvent evt) {                                                 
        try {
            DialogIGDScheme dialog = new DialogIGDScheme(this, true, db, model.scheme, model.scheme.getIGDType(), null);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if(dialog.isOK()) {
                model.scheme.setLink(dialog.getSchemeAdded());
                jComboBoxDb.addItem(model.scheme.getLink());
                // setSelectedItem fires the combo's action event. The combo handler then loads the
                // new scheme's units and rebuilds the tables against it.
                jComboBoxDb.setSelectedItem(model.scheme.getLink());
            }
        } catch (SQLException | SBException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
    }                                                

    /**
     * Opens the help page for this dialog by file name.
     */
    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {                                            
        HelpUtils.openHelp("dialogmatchigdscheme.html");
    }                                           

    /**
     * Relabels the add and update buttons for the tab now shown. Any tab other than surfaces gets
     * the unit labels, and the surfaces tab gets the surface labels.
     */
    private void jTabbedPane1StateChanged(javax.swing.event.ChangeEvent evt) {                                          
        // Writes a line to standard output on each tab change.
        System.out.println("Component state changed");
        if(jTabbedPane1.getSelectedComponent() == jScrollPaneSurfaces){
            jButtonAddUnits.setText(SURFACE_ADD);
            jButtonUpdate.setText(SURFACE_UPDATE);
        } else{
            jButtonAddUnits.setText(UNIT_ADD);
            jButtonUpdate.setText(UNIT_UPDATE);
        }
    }                                         

    // Variables declaration - do not modify                     
    private javax.swing.JButton jButtonAddScheme;
    private javax.swing.JButton jButtonAddUnits;
    private javax.swing.JButton jButtonDelete;
    private javax.swing.JButton jButtonDraw;
    private javax.swing.JButton jButtonEdit;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonUpdate;
    /**
     * Raw-typed combo holding the "<Select>" string first, followed by IGDScheme items, so
     * handlers test entries with instanceof.
     */
    private javax.swing.JComboBox jComboBoxDb;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    /**
     * Units tab. Handlers compare the selected tab against this pane to choose between units and
     * surfaces.
     */
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Surfaces tab. It is removed from the tabbed pane in init for any type other than 10.
     */
    private javax.swing.JScrollPane jScrollPaneSurfaces;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JTable jTableMatchSurfaces;
    private javax.swing.JTable jTableMatchUnits;
    private javax.swing.JTextField jTextFieldScheme;
    // End of variables declaration                   
}
