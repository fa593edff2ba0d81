/*
 * A Swing dialog that lists the cored intervals of one well in a table backed by a
 * TableModelCores. It lets the user delete selected rows here and opens other dialogs to add,
 * edit, view images, view shifts and match against a master table. The constructor must run
 * initComponents before init, because init configures the table columns, radio buttons and Delete
 * button that initComponents creates. After setup the dialog registers as an observer of the
 * model's cores list, and update redraws the table when the well's cores list notifies it. The
 * Metres and Feet radio buttons store 'M' or 'F' in the model's shared units field, which is also
 * passed to the child dialogs.
 */
package rensaza;

import java.awt.Color;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumnModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SBPermissionException;

/**
* Dialog which manages core entries for a well. The table data is provided
* by a TableModelCores. Deletion is handled here; adding and editing,
* images, shifts and matching against the master cores table are handled
* by separate dialogs.
*/
public class DialogCores extends javax.swing.JDialog implements Observer
{
    /**
     * Shared by the table and every handler, which read its cores list, units character, titles
     * and widths directly. Its well is set in init, after the JTable has already been bound to it.
     */
    private final TableModelCores model = new TableModelCores();
    /**
     * Fixed at construction and used for the title, the write check, deletion, rollback and every
     * child dialog.
     */
    private final model2_1.Well well;
    private javax.swing.ButtonGroup buttonGroupDepthUnits;
    private javax.swing.JButton jButtonAdd;
    private javax.swing.JButton jButtonClose;
    private javax.swing.JButton jButtonDelete;
    private javax.swing.JButton jButtonEdit;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonImages;
    private javax.swing.JButton jButtonMatch;
    private javax.swing.JButton jButtonShifts;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JRadioButton jRadioButtonFeet;
    private javax.swing.JRadioButton jRadioButtonMetres;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JTable jTableCores;

    /**
    * Creates dialog to edit entries in the 'cores' table 
    * @param parent owner of the dialog
    * @param modal true if a modal dialog is to be created
    * @param w Well whose cores are to be managed
    */
    public DialogCores(java.awt.Frame parent, boolean modal, model2_1.Well w)
        throws java.sql.SQLException, util.SBException
    {
        // The well is stored before init runs, because init reads its name, cores, data model and
        // permissions.
        super(parent, modal);
        this.well = w;
        initComponents();
        init();
    }

    /**
    * Update method called via the Observable cores list of the well.
    * Forces redraw.
    */
    public void update(Observable obs, Object obj)
    {
        // Only a notification from the well's own cores list triggers a redraw; any other
        // Observable is ignored. Exceptions are printed and swallowed, so a failed redraw never
        // reaches the object that sent the notification.
        try {
            if(obs == well.getCores()) model.fireTableDataChanged();
        } catch(Exception e) {
            System.out.println("Exception in update method: " + e);
        }
    }
    
    /** Returns the well which we're managing cores for */
    public model2_1.Well getWell()
    {
        return well;
    }

    /** Initialise the dialog */
    private void init() throws java.sql.SQLException, util.SBException
    {
        // set the font to bold
        util.SB.setTableHeaderBold(jTableCores);
        // Setting the model in initComponents makes the JTable create one column per model column.
        // This loop therefore expects the titles and widths arrays to hold at least getColumnCount
        // entries.
        TableColumnModel columnModel = jTableCores.getTableHeader().getColumnModel();
        for(int i = 0; i < model.getColumnCount(); ++i) {
            columnModel.getColumn(i).setHeaderValue(model.titles[i]);
            columnModel.getColumn(i).setWidth(model.widths[i]);
        }

        // For example, a well named "A-1" gives the title "Cores: A-1".
        this.setTitle("Cores: " + well.getWellName());
        jTableCores.repaint();
        
        // The well is set before units is read, so the radio button shows the units the model
        // holds once it has its well. 'F' selects Feet, and any other value selects Metres.
        model.setWell(well);
        buttonGroupDepthUnits.setSelected((model.units == 'F') ?
            jRadioButtonFeet.getModel() : jRadioButtonMetres.getModel(), true);
        // This runs before the observer is registered on the next line, so any cores changes made
        // by the master update here do not call update on this dialog.
        testMaster();
        model.cores.addObserver(this);
        
        // Pressing Enter in the dialog activates Close.
        this.getRootPane().setDefaultButton(jButtonClose);
        // Only Delete is disabled for a read-only well. If deletion is still refused later, the
        // handler reports it through SBPermissionException.
        if(!well.canWrite(well.getDataModel(), null)) jButtonDelete.setEnabled(false);
    }

    /**
     * Builds every widget and wires each one to its handler. It then lays out a titled depth-units
     * panel above the table, with a column of buttons to the right. Closing the window disposes
     * the dialog, and the minimum size is 550 by 335.
     */
    private void initComponents() {
        buttonGroupDepthUnits = new ButtonGroup();
        jButtonAdd = new javax.swing.JButton();
        jButtonEdit = new javax.swing.JButton();
        jButtonDelete = new javax.swing.JButton();
        jButtonClose = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableCores = new javax.swing.JTable();
        jButtonImages = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        jButtonHelp = new javax.swing.JButton();
        jButtonShifts = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jRadioButtonMetres = new javax.swing.JRadioButton();
        jRadioButtonFeet = new javax.swing.JRadioButton();
        jButtonMatch = new javax.swing.JButton();

        GroupLayout layout;

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(550, 335));
        jButtonAdd.setText("Add...");
        jButtonAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddActionPerformed(evt);
            }
        });

        jButtonEdit.setText("Edit...");
        jButtonEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditActionPerformed(evt);
            }
        });

        jButtonDelete.setText("Delete");
        jButtonDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        // Attaching the model here creates the table's columns, whose headers and widths init
        // replaces later. No row sorter is set, so a view row index equals the model row index.
        jTableCores.setModel(model);
        jTableCores.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableCoresMouseClicked(evt);
            }
        });

        jScrollPane1.setViewportView(jTableCores);

        jButtonImages.setText("Images...");
        jButtonImages.setMargin(new java.awt.Insets(2, 12, 2, 12));
        jButtonImages.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonImagesActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonShifts.setText("Shifts...");
        jButtonShifts.setToolTipText("Show core shifts/corrections");
        jButtonShifts.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonShiftsActionPerformed(evt);
            }
        });

        // Titled "Depth units", with the title drawn in a blue colour.
        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Depth units", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(51, 102, 204)));
        buttonGroupDepthUnits.add(jRadioButtonMetres);
        jRadioButtonMetres.setText("Metres");
        jRadioButtonMetres.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMetresActionPerformed(evt);
            }
        });

        buttonGroupDepthUnits.add(jRadioButtonFeet);
        jRadioButtonFeet.setText("Feet");
        jRadioButtonFeet.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonFeetActionPerformed(evt);
            }
        });

        layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(layout);
        // Metres and Feet sit side by side. The trailing gap is at least 292 and grows with the
        // panel.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jRadioButtonMetres)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jRadioButtonFeet)
                .addContainerGap(292, Short.MAX_VALUE))
        );
        // Both radio buttons are fixed at a height of 16, with a gap below that can range from 0
        // to 8.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jRadioButtonMetres, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                    .add(jRadioButtonFeet, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE))
                .add(0, 8, Short.MAX_VALUE))
        );

        jButtonMatch.setText("Match...");
        jButtonMatch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMatchActionPerformed(evt);
            }
        });

        layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The left column holds the units panel and the table, which can shrink to zero width and
        // grows with the dialog. The buttons sit in a non-resizable parallel group, so each one
        // stretches to the width of the widest. Match is outside that group and keeps its
        // preferred width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(layout.createSequentialGroup()
                        .add(14, 14, 14)
                        .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)))
                .add(10, 10, 10)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                        .add(GroupLayout.TRAILING, jButtonAdd, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(GroupLayout.TRAILING, jButtonEdit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(GroupLayout.TRAILING, jButtonDelete, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(GroupLayout.TRAILING, jSeparator1)
                        .add(GroupLayout.TRAILING, jButtonClose, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(GroupLayout.TRAILING, jButtonShifts, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(GroupLayout.TRAILING, jButtonImages, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonHelp, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(jButtonMatch))
                .addContainerGap())
        );
        // Add, Edit, Delete and Match stack at the top. A gap that can grow pushes the separator,
        // Images, Shifts, Help and Close toward the bottom, and an 18-pixel gap separates Shifts
        // from Help.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(16, 16, 16)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jButtonAdd)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonEdit)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonDelete)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonMatch)
                        .addPreferredGap(LayoutStyle.RELATED, 8, Short.MAX_VALUE)
                        .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonImages)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonShifts)
                        .add(18, 18, 18)
                        .add(jButtonHelp)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonClose)))
                .addContainerGap())
        );
        // Sizes the dialog to its preferred layout, but never below the minimum size set above.
        pack();
    }

    private void jTableCoresMouseClicked(java.awt.event.MouseEvent evt)//GEN-FIRST:event_jTableCoresMouseClicked
    {//GEN-HEADEREND:event_jTableCoresMouseClicked
        // A double-click opens the editor for the selected row. The event argument is null, which
        // the edit handler never reads.
        if (evt.getClickCount() > 1) jButtonEditActionPerformed(null);
    }//GEN-LAST:event_jTableCoresMouseClicked

    private void jButtonEditActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonEditActionPerformed
    {//GEN-HEADEREND:event_jButtonEditActionPerformed
        int row;
        model2_1.CoredInterval p;
        DialogCoredInterval pp;

        // getSelectedRow returns -1 when nothing is selected. When several rows are selected, only
        // the first is edited.
        if ((row = jTableCores.getSelectedRow()) < 0) {
            JOptionPane.showMessageDialog(this, "No cores selected",
                this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // The view row is used directly as the index into the cores list, which is valid because
        // the table has no sorter.
        p = model.cores.getCore(row);

        try {
            // The current units are passed on so the editor shows depths in the units the table
            // uses. Any exception, including a runtime one, produces an error message and a stack
            // trace.
            pp = new DialogCoredInterval(this,  true, well, p, model.units);
            // Offsets the editor 20 pixels right and 20 pixels down from this dialog's top-left
            // corner.
            pp.setLocation(this.getLocation().x+20, this.getLocation().y+20);
            pp.setVisible(true);        // modal
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Error constructing cores dialog",
                this.getTitle(), JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }//GEN-LAST:event_jButtonEditActionPerformed

    private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonAddActionPerformed
    {//GEN-HEADEREND:event_jButtonAddActionPerformed
        DialogCoredInterval pp;

// blank entry, for new data input
        try {
            // A null interval asks the editor for a blank new entry. Being modal, the editor
            // blocks here until it is closed.
            pp  = new DialogCoredInterval(this, true, well, null, model.units);
            pp.setLocationRelativeTo(this);
            pp.setVisible(true);        // modal
        } catch (util.SBException sbe) {
            // SBException and SQLException are reported through different helpers; the SQL path
            // also receives the well's data model.
            util.exception.StackError.showStackError("Error opening cores dialog", sbe);
        } catch (java.sql.SQLException sql) {
            FrameRensaza.showStackError("SQL Error opening cores dialog", sql, well.getDataModel());
        }
    }//GEN-LAST:event_jButtonAddActionPerformed

    private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonDeleteActionPerformed
    {//GEN-HEADEREND:event_jButtonDeleteActionPerformed
        int option;
        String msg;

        // Exits early with a message so that an empty selection never reaches the confirmation
        // step.
        if (jTableCores.getSelectedRow() < 0) {
            JOptionPane.showMessageDialog(this, "No cores selected",
               this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        try {
// cored intervals to be deleted
            LinkedList<model2_1.CoredInterval> toDelete = new LinkedList<>();

            // collect the selected cores
            for(int r: jTableCores.getSelectedRows()) {
                // Each selected row index is mapped to its CoredInterval before anything is
                // deleted, so indices cannot shift partway through.
                model2_1.CoredInterval p = model.cores.getCore(r);
                toDelete.add(p);
            }
            // Nothing is collected if the selection is empty, so no confirmation is shown.
            if(toDelete.size() <= 0) return;
            // take confirmation
            msg =  "Really delete " +
               ((toDelete.size() == 1) ?  "this cored interval?" :
                    "these " + toDelete.size() + " cored intervals?");
            option = JOptionPane.showConfirmDialog(this, msg,
                this.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Any answer other than Yes, including closing the box, cancels without changes.
            if(option != JOptionPane.YES_OPTION) return;
            // All selected intervals are deleted in one call on the well.
            well.deleteCoredIntervals(toDelete);
            // The selection is cleared before observers redraw the table, so no selected index
            // points past the now shorter list.
            jTableCores.clearSelection();       // avoid out of bounds errors
// flag model for update
            model.cores.notifyObservers();
            // The well is marked changed before notifying its observers, and the first deleted
            // interval is passed as the notification argument.
            well.setDataChanged();
            well.notifyObservers(toDelete.get(0));  // force redisplay
        } catch(SBPermissionException pe) {
            // A permission refusal is shown as a warning, and no rollback is done.
            JOptionPane.showMessageDialog(this, pe.getMessage(), this.getTitle(),
                JOptionPane.WARNING_MESSAGE);
        } catch(java.sql.SQLException|util.SBException sql) {
            // For SQL or SB errors, the data model is rolled back before the error is shown.
            well.getDataModel().doRollback();
            FrameRensaza.showStackError("Error", sql, well.getDataModel());
        } catch(RuntimeException re) {
            // Any other runtime error is shown with an empty title and no rollback.
            util.exception.StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jButtonDeleteActionPerformed

    private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonCloseActionPerformed
    {//GEN-HEADEREND:event_jButtonCloseActionPerformed
        // Disposes the dialog, which matches the behaviour set for closing the window.
        this.dispose();
    }//GEN-LAST:event_jButtonCloseActionPerformed

    private void jButtonImagesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonImagesActionPerformed
    {//GEN-HEADEREND:event_jButtonImagesActionPerformed
            DialogCoreImages pp;

        try {
            // The non-modal images dialog is owned by this dialog's Frame owner, so this method
            // returns as soon as it is shown.
            pp = new DialogCoreImages( (java.awt.Frame) this.getParent(), false, well);
            pp.setLocationRelativeTo(this);
            pp.setVisible(true);
        } catch (util.SBException sbe) {
            util.exception.StackError.showStackError("Error", sbe);
        } catch (java.sql.SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, well.getDataModel());
        }
    }//GEN-LAST:event_jButtonImagesActionPerformed

    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonHelpActionPerformed
    {//GEN-HEADEREND:event_jButtonHelpActionPerformed
        // open help by HTML page
        FrameRensaza.openHelp("dialogcores.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    private void jButtonShiftsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonShiftsActionPerformed
    {//GEN-HEADEREND:event_jButtonShiftsActionPerformed
            DialogCoreShifts ds;

        try {
            // The shifts dialog is modal and receives the table's current units.
            ds = new DialogCoreShifts(this, true, well, model.units);
            java.awt.GraphicsEnvironment ge = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment();
            java.awt.Rectangle r = ge.getMaximumWindowBounds();
            // The dialog is placed to the right if it fits there, otherwise centred over this one.
            // For example, with a usable width of 1920, x = 100 and width = 550, the free space is
            // 1270. A 600-wide shifts dialog then goes at x = 650 with the same y.
            if( (r.width - this.getX() - this.getWidth()) >  ds.getWidth()) {
                ds.setLocation(this.getX() + this.getWidth(), this.getY());
            } else {
                ds.setLocationRelativeTo(this);
            }
            ds.setVisible(true);
            // Because the shifts dialog is modal, this redraw runs only after it closes, picking
            // up any changes made there.
            model.fireTableDataChanged();           // check for possible updates
        } catch (java.sql.SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, well.getDataModel());
        }
    }//GEN-LAST:event_jButtonShiftsActionPerformed

    /**
    * Hides the Match button if there is no master cores table; otherwise
    * updates the cores from the master table and warns if they differ.
    * Errors are reported in a message dialog.
    */
    public void testMaster()
    {
        try {
            // Without a master cores table, Match is hidden and the cores are left untouched.
            if(!well.getDataModel().hasCoresMaster()) {
                jButtonMatch.setVisible(false);
                return;
            }
            // A false result means the master table differs from the well's cores. Because this
            // runs from the constructor before the dialog is shown, messages are attached to the
            // owner instead.
            if(!well.getCores().updateFromMaster(well.getWellID(), well.getWellCode())) {
                JOptionPane.showMessageDialog(this.getParent(),
                    "Master cores table is different: use Match for comparison",
                    "Cores",
                    JOptionPane.WARNING_MESSAGE);
            }
        } catch (util.SBException|java.sql.SQLException|SBPermissionException e) {
            // An error here is only shown as a warning with a stack trace, and construction of the
            // dialog continues.
            JOptionPane.showMessageDialog(this.getParent(),
                "Error from cores_master update: " + e.getMessage(),
                "Coes",
                JOptionPane.WARNING_MESSAGE);
            e.printStackTrace();
        }
    }


    private void jRadioButtonMetresActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jRadioButtonMetresActionPerformed
    {//GEN-HEADEREND:event_jRadioButtonMetresActionPerformed
        // 'M' is the value init treats as Metres.
        setModelUnits('M');
    }//GEN-LAST:event_jRadioButtonMetresActionPerformed

    private void jRadioButtonFeetActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jRadioButtonFeetActionPerformed
    {//GEN-HEADEREND:event_jRadioButtonFeetActionPerformed
        // 'F' is the only value init maps to the Feet button.
        setModelUnits('F');
    }//GEN-LAST:event_jRadioButtonFeetActionPerformed

    private void jButtonMatchActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonMatchActionPerformed
    {//GEN-HEADEREND:event_jButtonMatchActionPerformed
            DialogMatchCores dc;

            try {
                // Builds a workspace over the well's data model, loads the well's interps, and
                // adds the well to that workspace. The match dialog then uses that workspace and
                // the well's own units, not the table's units.
                model2_1.SBdb ws = new model2_1.SBdb(well.getDataModel());
                well.loadInterps();
                model2_1.WsWell wsWell = ws.addWellToWorkspace(well);
                dc = new DialogMatchCores(this, false, ws, wsWell, well.getWellUnits());
                dc.setLocationRelativeTo(this);
                // load runs before setVisible, so the dialog's data is in place when it first
                // appears.
                dc.load();
                dc.setVisible(true);
                // The match dialog is non-modal, so this redraw runs immediately after it opens,
                // not after matching ends.
                model.fireTableDataChanged();           // check for possible updates
            } catch (util.SBException|java.sql.SQLException se) {
                util.exception.StackError.showStackError(se);
            }
    }//GEN-LAST:event_jButtonMatchActionPerformed

    /**
     * Redraws only when the units change. For example, with units at 'M', choosing Feet stores 'F'
     * and redraws the table, while choosing Feet again does nothing.
     */
    private void setModelUnits(char c)
    {
        if(model.units != c) {
            model.units = c;
            model.fireTableDataChanged();
        }
    }
}
