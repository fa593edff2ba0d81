/*
 * Provides an internal window for creating or editing a composite standard: a list of events plus
 * a name, an age range, top and base CSU, an age-scale flag and a parent scheme. Edits go into one
 * TableModelCmpStd, which the table and a JPanelCmpStdHeader share. The stored CompositeStandard
 * changes only when save() validates the model and then either updates the standard or creates one
 * through SBdb and commits. After each edit, import or save, refreshStatus compares the model with
 * the stored standard and sets a status text and colour, and close() and save() read that colour
 * back as the frame's state. The frame also observes the standard, so changes made elsewhere
 * reload it when there are no pending edits.
 */
package rensaza;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JOptionPane;
import javax.swing.table.TableRowSorter;

import rensaza.table.ColumnSortResetHandler;

import model2_1.CompositeStandard;
import model2_1.CompositeStandardEvent;
import model2_1.IGDScheme;
import model2_1.SBEvent;
import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.Taxon;

import util.InvalidFieldException;
import util.SBPermissionException;
import util.exception.StackError;
import util.status.SbugsStatus;
import util.table.ColumnHeaderToolTips;

public class InternalFrameCmpStd extends javax.swing.JInternalFrame implements
PropertyChangeListener, Observer{
    
    /**
     * Holds the working copy of every editable value; the header panel, the table and the status
     * check all use this one instance. It is initialised before the constructor body runs, so
     * initComponents can attach it to the table.
     */
    private final TableModelCmpStd model = new TableModelCmpStd();
    private final JPanelCmpStdHeader panelHdr;
    
    private final SBdb sbdb;
    /**
     * Null while a new standard has not yet been saved; save() assigns it from
     * addCompositeStandard, and later saves then take the update path.
     */
    private CompositeStandard std;

    /** Creates new form InternalFrameCmpStd */
    public InternalFrameCmpStd(CompositeStandard std, SBdb sbdb) throws SQLException {
        // A null std means a new standard and skips this check; an existing standard must come
        // from a connected database.
        if(std != null && !std.getDatabase().isConnected())
             throw new IllegalArgumentException("Attempt edit workspace composite with internal frame");
        this.sbdb = sbdb;
        this.std = std;
        // The header panel is built before initComponents and init, because init adds it into
        // jPanelHeader.
        panelHdr = new JPanelCmpStdHeader(this, model, sbdb, std);
        initComponents();
        init();
    }
    
    private void init() throws SQLException{
        // Replaces the generated GroupLayout of jPanelHeader so the header panel fills the whole
        // area.
        jPanelHeader.setLayout(new BorderLayout());
        jPanelHeader.add(panelHdr);
        // The model configures the table itself and is told whether the database has event error
        // ranges.
        model.setupTable(jTableCmpStd,
                sbdb.hasEventErrRange());
        // Each property change from the model reaches propertyChange below, which re-evaluates the
        // status.
        model.addPropertyChangeListener(this);
        // Rows can be sorted by column, so view rows may differ from model rows; deleteEvents
        // converts indices for that reason.
        jTableCmpStd.setRowSorter(new TableRowSorter<>(model));
        new ColumnSortResetHandler(jTableCmpStd).attach();
        jTableCmpStd.getTableHeader().addMouseMotionListener(
                ColumnHeaderToolTips.createColumnHeaderToolTips(TableModelCmpStd.tooltips,
                jTableCmpStd));
    
        // Events are loaded and copied into the model before the frame starts observing, so the
        // status check a few lines down compares the model against the loaded standard.
        if(std != null){
            std.loadEvents();
            loadModelStd();
            std.addObserver(this);
        }else
            setTitle("New Composite Standard");

        refreshStatus();
        jTableCmpStd.setDragEnabled(true);
        jTableCmpStd.setTransferHandler(new TaxonTransferHandler(sbdb, null));
        // With the table's own drop target removed, drops go to the frame's handler set on the
        // next line, while the table can still start drags.
        jTableCmpStd.setDropTarget(null);
        //handles drops onto the frame itself
        setTransferHandler(new TaxonTransferHandler(sbdb, null));
        
        model.fireTableDataChanged();
        
        // Because && binds tighter than ||, this reads as an existing standard the user may not
        // write, or a new standard while writing is not permitted. In either case Save is disabled
        // and its tooltip gives the denied reason.
        if(std != null && !std.canWrite(sbdb, null) || std == null && !SBRestrictable.canWrite(sbdb)){
            jButtonSave.setEnabled(false);
            jButtonSave.setToolTipText(
                    std != null ? std.getDeniedReason(sbdb, "composite standard", false) :
                    SBRestrictable.getDeniedReason(false));
        }
}
    
    private void loadModelStd(){
        // The model receives builder copies of the stored events, so table edits never touch std
        // until save() pushes them back.
        model.cmpStd.clear();
        for(CompositeStandardEvent event: std.getEvents())
            model.cmpStd.add(CompositeStandardEvent.Builder.copyOf(event).event(event.getEvent()));
        
        IGDScheme parentScheme = null;
        // A parent scheme id of zero or less means there is no parent; if the lookup fails, the
        // error is reported and the parent stays null.
        if(std.getParentSchID() > 0)
            try{
                parentScheme = sbdb.getIGDScheme(std.getParentSchID());
            }catch(SQLException sql){
                FrameRensaza.showStackError("SQL Error", sql, sbdb);
            }
        
        model.updateFields(std.getName(), std.getMinAge(), std.getMaxAge(),
                std.getTopCSU(), std.getBaseCSU(), std.isAgeScale(), parentScheme);

        try {
            // Runs after updateFields so the header shows the values just loaded into the model.
            panelHdr.setFields();
        } catch (SQLException sqle) {
            StackError.showStackError(sqle);
        }
        setTitle("Editing Composite Standard: " + std.getName());
    }

    @Override
    public void update(Observable obs, Object obj) {
        //avoid reacting to our own changes
        if(obs == std){
            // std.equals compares the stored standard with the model's working values; when they
            // match, for instance after this frame's own save, nothing is done.
            if(!std.equals(
                    model.stdName,
                    model.minAge,
                    model.maxAge,
                    model.topCSU,
                    model.baseCSU,
                    model.isAgeScale,
                    model.cmpStd)){
                // Only a frame whose status reads Saved has no pending edits, so only then is it
                // reloaded; otherwise the user is warned and this frame's edits are kept.
                if(jTextFieldStatus.getText().equalsIgnoreCase("Saved")){
                    loadModelStd();
                    model.fireTableDataChanged();
                }else
                    JOptionPane.showMessageDialog(rootPane, "Warning: you have edited the "
                            + "Composite Standard that you have already modified in the underlying "
                            + "window.\nClose this window without saving, to discard your previous "
                            + "changes.");
            }
        }
    }
    
    /**
     * Handles three cases. Without a std the status is Unsaved. If the model equals std it is
     * Saved. Otherwise validation decides between Invalid and Modified. The Save font is bold only
     * for Unsaved and Modified.
     */
    private void refreshStatus(){
        System.out.println("Refreshing composite status...");
        if(std == null){
            jTextFieldStatus.setText("Unsaved");
            jTextFieldStatus.setBackground(SbugsStatus.NOTSTORED);
            jButtonSave.setFont(new java.awt.Font("Tahoma", 1, 11));
        }
        else if(std.equals(
                    model.stdName,
                    model.minAge,
                    model.maxAge,
                    model.topCSU,
                    model.baseCSU,
                    model.isAgeScale,
                    model.cmpStd)){
            jTextFieldStatus.setText("Saved");
            jTextFieldStatus.setBackground(SbugsStatus.STORED);
            jButtonSave.setFont(new java.awt.Font("Tahoma", 0, 11));
        }
        else{
            // Runs the same three checks as save(), in the same order, so Invalid here means Save
            // would show a warning instead of storing.
            boolean valid = true;
            try{
                panelHdr.validateFields(sbdb, std);
                model.validateCSU();
                CompositeStandard.validateBuilders(model.cmpStd, sbdb);
            }catch(InvalidFieldException e){
                valid = false;
            }
            if(!valid){
                jTextFieldStatus.setText("Invalid");
                jTextFieldStatus.setBackground(SbugsStatus.CONFLICT);
                jButtonSave.setFont(new java.awt.Font("Tahoma", 0, 11));
                return;
            }
            
            jTextFieldStatus.setText("Modified");
            jTextFieldStatus.setBackground(SbugsStatus.PARTSTORED);
            jButtonSave.setFont(new java.awt.Font("Tahoma", 1, 11));
            
        }
    }
    
    /**
     * Returns null for a new standard that has not been saved yet.
     */
    public CompositeStandard getCmpStd() {
        return std;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPopupMenuEvents = new javax.swing.JPopupMenu();
        jMenuItemDelete = new javax.swing.JMenuItem();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableCmpStd = new javax.swing.JTable();
        jPanelHeader = new javax.swing.JPanel();
        jTextFieldStatus = new javax.swing.JTextField();
        jButtonSave = new javax.swing.JButton();

        jMenuItemDelete.setText("Remove");
        jMenuItemDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDeleteActionPerformed(evt);
            }
        });
        jPopupMenuEvents.add(jMenuItemDelete);

        setClosable(true);
        // Closing is not automatic: the closing event goes to close(), which decides whether and
        // when to dispose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setIconifiable(true);
        setResizable(true);
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/InternalFrameRangeChart.png"))); // NOI18N
        setMinimumSize(new java.awt.Dimension(560, 300));
        setPreferredSize(new java.awt.Dimension(550, 443));
        addInternalFrameListener(new javax.swing.event.InternalFrameListener() {
            public void internalFrameActivated(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameClosed(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameClosing(javax.swing.event.InternalFrameEvent evt) {
                internalFrameClosingEvent(evt);
            }
            public void internalFrameDeactivated(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameDeiconified(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameIconified(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameOpened(javax.swing.event.InternalFrameEvent evt) {
            }
        });

        jTableCmpStd.setModel(model);
        // Press and release both go to evaluatePopup, since the popup trigger fires on press on
        // some platforms and on release on others.
        jTableCmpStd.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jTableCmpStdMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jTableCmpStdMouseReleased(evt);
            }
        });
        jTableCmpStd.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jTableCmpStdKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(jTableCmpStd);

        jPanelHeader.setPreferredSize(new java.awt.Dimension(544, 102));

        javax.swing.GroupLayout jPanelHeaderLayout = new javax.swing.GroupLayout(jPanelHeader);
        jPanelHeader.setLayout(jPanelHeaderLayout);
        jPanelHeaderLayout.setHorizontalGroup(
            jPanelHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jPanelHeaderLayout.setVerticalGroup(
            jPanelHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 142, Short.MAX_VALUE)
        );

        jTextFieldStatus.setEditable(false);
        jTextFieldStatus.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        jTextFieldStatus.setText("status");

        jButtonSave.setText("Save");
        jButtonSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 534, Short.MAX_VALUE)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jTextFieldStatus, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonSave, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            .addComponent(jPanelHeader, javax.swing.GroupLayout.DEFAULT_SIZE, 534, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jPanelHeader, javax.swing.GroupLayout.PREFERRED_SIZE, 142, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 226, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldStatus, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonSave))
                .addGap(6, 6, 6))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The status refresh after save turns it to Saved on success, or leaves it Modified or Invalid
     * when save reported a problem.
     */
    private void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSaveActionPerformed
        save();
        refreshStatus();
    }//GEN-LAST:event_jButtonSaveActionPerformed
    
    private void internalFrameClosingEvent(javax.swing.event.InternalFrameEvent evt) {//GEN-FIRST:event_internalFrameClosingEvent
        close();
    }//GEN-LAST:event_internalFrameClosingEvent
    
    void close(){
        // The background colour is compared by identity with the SbugsStatus constant, which
        // matches because refreshStatus only assigns those constants. Any other status prompts
        // first; Cancel or dismissing the dialog returns without disposing.
        if(jTextFieldStatus.getBackground() != SbugsStatus.STORED){
            int opt = JOptionPane.showConfirmDialog(this, "Do you want to save changes?",
                    getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
            if(opt == JOptionPane.YES_OPTION){
                save();
                refreshStatus();
                // After YES, save may fail validation or hit a SQL error and leave std unchanged,
                // or still null for a new standard. The frame is disposed only when its status
                // reads STORED after the save, otherwise it stays open so the edits are not lost.
                if(getStatus() != SbugsStatus.STORED)
                    return;
            }else if(opt == JOptionPane.NO_OPTION)
                dispose();
            else
                return;
        }
        // Reached directly when the status was already STORED. It is also reached after a
        // successful YES, and after NO, where dispose may run a second time.
        dispose();
    }
    
    private void jTableCmpStdKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTableCmpStdKeyPressed
        if(evt.getKeyCode() == KeyEvent.VK_DELETE)
            deleteEvents();
    }//GEN-LAST:event_jTableCmpStdKeyPressed
    
    private void jTableCmpStdMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableCmpStdMousePressed
        evaluatePopup(evt);
    }//GEN-LAST:event_jTableCmpStdMousePressed
    
    private void jTableCmpStdMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableCmpStdMouseReleased
        evaluatePopup(evt);
    }//GEN-LAST:event_jTableCmpStdMouseReleased
    
    private void jMenuItemDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemDeleteActionPerformed
        deleteEvents();
    }//GEN-LAST:event_jMenuItemDeleteActionPerformed
    
    private void evaluatePopup(MouseEvent evt){
        // Selects the row under the pointer before showing the menu, so Remove acts on that row
        // through deleteEvents.
        if(evt.isPopupTrigger()){
            int rowNumber = jTableCmpStd.rowAtPoint(evt.getPoint());
            jTableCmpStd.getSelectionModel().setSelectionInterval(
                    rowNumber, rowNumber);
            jPopupMenuEvents.show(evt.getComponent(), (int)evt.getPoint().getX(),
                    (int)evt.getPoint().getY());
        }
    }
    
    private void save(){
        // Nothing is written when the model already matches the stored standard.
        Color status =  jTextFieldStatus.getBackground();
        if(status == SbugsStatus.STORED) return;
        
        try{
            // Validation runs before any write; an InvalidFieldException stops here and leaves std
            // as it was.
            panelHdr.validateFields(sbdb, std);
            model.validateCSU();
            CompositeStandard.validateBuilders(model.cmpStd, sbdb);
            
            if(std != null)
                std.update(model.stdName,
                        model.minAge,
                        model.maxAge,
                        model.topCSU,
                        model.baseCSU,
                        model.isAgeScale,
                        model.cmpStd,
                        model.getParentSchID());
            else{
                // Called only on the create path, before the model's values are passed to
                // addCompositeStandard.
                panelHdr.setModelAge();
                std = sbdb.addCompositeStandard(  model.stdName,
                            model.minAge,
                            model.maxAge,
                            model.topCSU,
                            model.baseCSU,
                            model.isAgeScale,
                            model.cmpStd,
                            null,                       
                            model.getParentSchID());
                setTitle("Editing Composite: " + std.getName());
            }
            // One commit covers both the update path and the create path; an SQLException from
            // either is rolled back in the last catch.
            sbdb.commit();
            // Observers of std, this frame among them through update(), are told of the change;
            // since the model now matches std, this frame does not reload itself.
            if(std != null) std.notifyObservers();
            panelHdr.setFields();
        }
        catch(InvalidFieldException | SBPermissionException e){
            // Validation and permission failures only show a warning and do not roll back.
            JOptionPane.showMessageDialog(this, e.getMessage(),
                    getTitle(), JOptionPane.WARNING_MESSAGE);
        }
        catch(SQLException sql){
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Any model edit re-runs the status check, so the status follows each change.
        refreshStatus();
    }

    boolean importTaxa(Collection<Taxon> taxa) {
        try{
            // The dictionary size is read before and after the import to count events the import
            // created in the dictionary. For example, 10 before, 12 after and 3 added gives "2
            // events added to dictionary" followed by "3 events added to composite".
            int nBefore = sbdb.getSBEvents(false).size();
            int nAdded = model.importTaxa(taxa, sbdb);
            int nAfter = sbdb.getSBEvents(false).size();
            model.fireTableDataChanged();


            String msg = nAdded + (nAdded == 1? " event" : " events") + " added";
            if(nBefore != nAfter){
                int nDict = nAfter - nBefore;
                msg = nDict + (nDict == 1? " event" : " events") +  " added to dictionary\n" +
                    msg + " to composite";

            }
            JOptionPane.showMessageDialog(this,
                    msg, getTitle(), JOptionPane.WARNING_MESSAGE);

            refreshStatus();
            return true;
        }catch(SBPermissionException pe){
            JOptionPane.showMessageDialog(this, pe.getMessage(),
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return false;
        }catch(SQLException sql){
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
            return false;
        }
    }
    
    boolean importEvents(Collection<SBEvent> events){
        int nAdded = 0;
        for(SBEvent event: events){
            // This overload returns a count that is summed, whereas the builder overload used
            // below returns a boolean that counts as one when true.
            nAdded += model.importEvent(event);
        }
        model.fireTableDataChanged();
        
        String msg = nAdded + (nAdded == 1? " event" : " events") + " added";
        JOptionPane.showMessageDialog(this,
                msg, getTitle(), JOptionPane.WARNING_MESSAGE);

        refreshStatus();
        return true;
    }
    
    boolean importCmpStdEvents(Collection<CompositeStandardEvent.Builder> events){
        int nAdded = 0;
        for(CompositeStandardEvent.Builder event: events){
            if(model.importEvent(event))
                nAdded ++;
        }
        model.fireTableDataChanged();
        
        String msg = nAdded + (nAdded == 1? " event" : " events") + " added";
        JOptionPane.showMessageDialog(this,
                msg, getTitle(), JOptionPane.WARNING_MESSAGE);
        
        refreshStatus();
        return true;
    }
    
    private void deleteEvents(){
        int[] selection = jTableCmpStd.getSelectedRows();
        if(selection.length == 0){
                JOptionPane.showMessageDialog(this,
                            "No row(s) selected",getTitle(),
                            JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Builders are collected first and removed afterwards, because removing by index inside
        // the first loop would shift the positions of the later selected rows.
        List<CompositeStandardEvent.Builder> toRemove = new LinkedList<>();
        for(int i = 0; i < selection.length; i++)
            toRemove.add(model.cmpStd.get(jTableCmpStd.convertRowIndexToModel(selection[i])));
        for(CompositeStandardEvent.Builder event: toRemove)
            model.cmpStd.remove(event);
    
        refreshStatus();
        model.fireTableDataChanged();
    }
    
    /**
     * Callers compare the returned colour with the SbugsStatus constants, for example STORED when
     * nothing is pending.
     */
    public Color getStatus(){
        return jTextFieldStatus.getBackground();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonSave;
    private javax.swing.JMenuItem jMenuItemDelete;
    private javax.swing.JPanel jPanelHeader;
    private javax.swing.JPopupMenu jPopupMenuEvents;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTableCmpStd;
    private javax.swing.JTextField jTextFieldStatus;
    // End of variables declaration//GEN-END:variables
}
