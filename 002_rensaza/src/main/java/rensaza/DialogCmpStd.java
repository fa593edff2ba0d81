/*
 * Lets the user build or edit a composite standard: a list of events, each with a CSU value, plus
 * header values such as name, age range, top and base CSU and parent scheme, and then writes the
 * result to the database. The table model is shared with the header panel and holds both the
 * cached header values and a list of event builders that all the buttons edit locally. Nothing
 * reaches the database until OK validates the header and CSUs, adds or updates the standard, and
 * commits; Cancel only asks before discarding a changed event list. A null standard means add
 * mode, and a non-null one means edit mode, which copies its events into the model first. The
 * constructors must set the final fields before initComponents creates the widgets, and init then
 * needs those widgets.
 */
package rensaza;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableRowSorter;

import rensaza.table.ColumnSortResetHandler;

import model2_1.Audit;
import model2_1.CompositeStandard;
import model2_1.CompositeStandardEvent;
import model2_1.EventCompareCSU;
import model2_1.IGDScheme;
import model2_1.LOC;
import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.Taxon;
import model2_1.TxGroup;
import model2_1.WellEvent;
import model2_1.WellInterp;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;
import util.table.ColumnHeaderToolTips;
import util.table.SbugsTable;

/**
 * Dialog for adding or editing a composite standard in the database
 *
 */
public class DialogCmpStd extends SBDialog {

    /**
     * Database that every write and commit goes to; in edit mode it can differ from
     * cmpStd.getDatabase() when the standard comes from a disconnected workspace database.
     */
    private final SBdb db;
    /**
     * Model for jTableCmpStd.
     */
    private final TableModelCmpStd model = new TableModelCmpStd();
    /**
     * Shares the same model as the table, so header edits and table edits meet in one object;
     * created before initComponents because init places it into jPanelHeader.
     */
    private final JPanelCmpStdHeader panelHdr;
    /**
     * Composite standard previously stored in the database.
     */
    private final CompositeStandard cmpStd; // edit mode only
    /**
     * Timestamp of composite standard record when first opened.
     */
    private final Date cmpStdUpdated;
    /**
     * Composite standard added or updated to be accessed after close.
     */
    CompositeStandard cmpStdAdded = null;
    private ButtonGroup buttonGroup1;
    private JButton jButtonAdd;
    private JButton jButtonCancel;
    private JButton jButtonDelete;
    private JButton jButtonEdit;
    private JButton jButtonHelp;
    private JButton jButtonInsertGroup;
    private JButton jButtonModify;
    private JButton jButtonOK;
    private JButton jButtonSaveAsGroup;
    private JPanel jPanelHeader;
    private JScrollPane jScrollPane1;
    private JTable jTableCmpStd;
    
    /**
     * Creates new form DialogCmpStd
     * @param parent Frame
     * @param modal boolean
     * @param db SBdb
     * @param std CompositeStandard
     * @throws SQLException
     * @throws SBException
     */
    public DialogCmpStd(Frame parent, boolean modal, SBdb db, CompositeStandard std)
            throws SQLException, SBException {
        super(parent, modal);
        // A null std means add mode; cmpStdUpdated then stays null, which turns off the overwrite
        // check in the OK handler.
        if (std != null) { // edit existing
            // Events are loaded before the audit timestamp is read, so the timestamp matches the
            // state the dialog starts from.
            std.loadEvents();
            cmpStdUpdated = std.getAudit().getUpdated();
        } else {
            cmpStdUpdated = null;
        }
        this.cmpStd = std;
        // The header panel is given the model and the original standard before any widget exists;
        // initComponents and init must run after this assignment.
        this.panelHdr = new JPanelCmpStdHeader(
                this, model, db, std);
        this.db = db;
        initComponents();
        // init depends on jTableCmpStd and jPanelHeader, so it has to follow initComponents.
        init();
    }

    /**
     * Creates new form DialogCmpStd
     * @param parent JDialog
     * @param modal boolean
     * @param db SBdb
     * @param std CompositeStandard
     * @throws SQLException
     * @throws SBException
     */
    public DialogCmpStd(JDialog parent, boolean modal, SBdb db, CompositeStandard std)
            throws SQLException, SBException {
        // Same steps as the Frame constructor, only with a dialog parent; changes to one
        // constructor should be made in both.
        super(parent, modal);
        if (std != null) { // edit existing
            std.loadEvents();
            cmpStdUpdated = std.getAudit().getUpdated();
        } else {
            cmpStdUpdated = null;
        }
        this.cmpStd = std;
        this.panelHdr = new JPanelCmpStdHeader(
                this, model, db, std);
        this.db = db;
        initComponents();
        init();
    }
    
    /**
     * Wires the table to the model, fills the model from the edited standard, and enables or
     * disables the buttons that write to the database according to permissions.
     */
    private void init() throws SQLException, SBException {
        // Only checked when assertions are enabled; otherwise a disconnected database shows up
        // later as a failing call.
        assert db.isConnected();
        // The table's column setup is told whether this database has event error ranges.
        model.setupTable(jTableCmpStd, db.hasEventErrRange());
        this.getRootPane().setDefaultButton(jButtonOK);
        // With a sorter, view rows and model rows can differ, so every handler below converts
        // indices with convertRowIndexToModel or convertRowIndexToView before touching
        // model.cmpStd.
        final TableRowSorter<TableModelCmpStd> sorter
                = new TableRowSorter<>(model);
        jTableCmpStd.setRowSorter(sorter);
        new ColumnSortResetHandler(jTableCmpStd).attach();
        jTableCmpStd.getTableHeader().addMouseMotionListener(
                ColumnHeaderToolTips.createColumnHeaderToolTips(
                TableModelCmpStd.tooltips, jTableCmpStd));
        
        // Header panel
        jPanelHeader.setLayout(new BorderLayout());
        // Replaces the placeholder GroupLayout that initComponents gave jPanelHeader, so the
        // shared header panel sits at the top.
        jPanelHeader.add(panelHdr, BorderLayout.NORTH);
        
        if (cmpStd != null) {
            // copy input composite standard events into the table model
            cmpStd.loadEvents();
            // Must deep copy events in case local copy modified/canceled
            for (CompositeStandardEvent event : cmpStd.getEvents()) {
                // Builders are deep copies, so edits and deletions in the dialog leave the stored
                // standard untouched until OK; Cancel relies on this when it compares the two.
                CompositeStandardEvent.Builder copy = CompositeStandardEvent.Builder.copyOf(event);
                // When the source database is connected, the copy keeps the same event object.
                if (cmpStd.getDatabase().isConnected()) {
                    copy.event(event.getEvent());
                } else {
                    // Link to database
                    if (event.getEvent().getLink() == null) {
                        // An event of a disconnected workspace composite must have a link into the
                        // target database; without one the constructor fails and the dialog is
                        // never shown.
                        throw new IllegalStateException("Unlinked event in workspace composite: " + event.getEvent());
                    }
                    // The event is swapped for its linked database event, and the audit is rebuilt
                    // against db from the workspace database's audit.
                    copy.event(event.getEvent().getLink());
                    copy.audit(new Audit(db, cmpStd.getDatabase(), event.getAudit()));
                }
                // Builders are appended in the stored order of cmpStd.getEvents(), so model order
                // starts out matching the original list.
                model.cmpStd.add(copy);
            }
            setTitle("Composite Standard : Edit");
            IGDScheme parentScheme = null;
            // A parent scheme is only looked up for positive ids; if the lookup throws, the error
            // is shown and the dialog continues with a null parent scheme.
            if (cmpStd.getParentSchID() > 0) {
                try {
                    parentScheme = db.getIGDScheme(cmpStd.getParentSchID());
                } catch (SQLException sql) {
                    FrameRensaza.showStackError("SQL Error", sql, db);
                }
            }
            // update cached header field values
            model.updateFields(
                cmpStd.getName(), 
                cmpStd.getMinAge(), cmpStd.getMaxAge(), 
                cmpStd.getTopCSU(), cmpStd.getBaseCSU(), 
                cmpStd.isAgeScale(), parentScheme);
            // setFields copies the cached model values into the header widgets, so it has to
            // follow updateFields.
            this.panelHdr.setFields();
            // If existing cmpStd cannot be modified, disable OK and display reason
            if (!cmpStd.canWrite(db, null)) {
                this.jButtonOK.setEnabled(false);
                // When the OK button is disabled here, the block below disables it again and
                // replaces this tooltip with the denied reason.
                this.jButtonOK.setToolTipText("This is a read-only Composite Standard");
            }
        } else {
            // Create a new standard
            setTitle("Composite Standard : Add");
        }
        // One refresh after all builders are added, instead of one per event.
        model.fireTableDataChanged();
        // Edit mode checks the write permission of this particular standard; add mode checks the
        // general write permission for the database.
        if ((cmpStd != null && ! cmpStd.canWrite(db, null)) 
                || (cmpStd == null && ! SBRestrictable.canWrite(db))) {
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText( (cmpStd != null)
                    ? cmpStd.getDeniedReason(db, "composite standard", false)
                    : SBRestrictable.getDeniedReason(false) );
        }
        // Inserting a group is governed by the general write permission in both modes, so it can
        // be off even when OK is enabled.
        if (! SBRestrictable.canWrite(db)) { 
            jButtonInsertGroup.setEnabled(false); 
        }
    }

    /**
     * This method is called from within the constructor to initialize the
     * form.
     */ @SuppressWarnings("unchecked")
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        jScrollPane1 = new JScrollPane();
        // The table is built over the model here, and setModel below sets the same model again.
        jTableCmpStd = new SbugsTable(model);
        jButtonAdd = new JButton();
        jButtonDelete = new JButton();
        jButtonEdit = new JButton();
        jButtonOK = new JButton();
        jButtonHelp = new JButton();
        jButtonCancel = new JButton();
        jButtonModify = new JButton();
        jButtonInsertGroup = new JButton();
        jButtonSaveAsGroup = new JButton();
        jPanelHeader = new JPanel();

        // Closing the window disposes it directly, without the discard prompt that the Cancel
        // button shows.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(585, 400));

        jTableCmpStd.setModel(model);
        // A double click anywhere in the table opens the editor for the selected row.
        jTableCmpStd.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jTableCmpStdMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTableCmpStd);

        jButtonAdd.setText("Add event...");
        jButtonAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAddActionPerformed(evt);
            }
        });

        jButtonDelete.setText("Delete");
        jButtonDelete.setMargin(new Insets(2, 8, 2, 8));
        jButtonDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        jButtonEdit.setText("Edit event...");
        jButtonEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonEditActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonModify.setText("Modify...");
        jButtonModify.setToolTipText("Adjust all CSU values");
        jButtonModify.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonModifyActionPerformed(evt);
            }
        });

        jButtonInsertGroup.setText("Insert group...");
        jButtonInsertGroup.setToolTipText("Insert a top/base event for all the taxa in a group");
        jButtonInsertGroup.setMargin(new Insets(2, 8, 2, 8));
        jButtonInsertGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonInsertGroupActionPerformed(evt);
            }
        });

        jButtonSaveAsGroup.setText("Save as group...");
        jButtonSaveAsGroup.setToolTipText("Create a group from selected event linked taxa");
        jButtonSaveAsGroup.setMargin(new Insets(2, 8, 2, 8));
        jButtonSaveAsGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSaveAsGroupActionPerformed(evt);
            }
        });

        // Only a placeholder with a height of 100; init swaps this layout for a BorderLayout that
        // holds the header panel.
        GroupLayout jPanelHeaderLayout = new GroupLayout(jPanelHeader);
        jPanelHeader.setLayout(jPanelHeaderLayout);
        jPanelHeaderLayout.setHorizontalGroup(
            jPanelHeaderLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 0, Short.MAX_VALUE)
        );
        jPanelHeaderLayout.setVerticalGroup(
            jPanelHeaderLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 100, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 734, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                        .add(GroupLayout.TRAILING, jButtonHelp, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(GroupLayout.TRAILING, jButtonCancel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonOK, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE))
                    .add(jButtonAdd, 0, 0, Short.MAX_VALUE)
                    .add(jButtonEdit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonDelete, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonModify, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonInsertGroup, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                    .add(jButtonSaveAsGroup, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
            .add(GroupLayout.TRAILING, jPanelHeader, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // All action buttons get one shared width, so the column of buttons lines up.
        layout.linkSize(new Component[] {jButtonAdd, jButtonCancel, jButtonDelete, jButtonEdit, jButtonHelp, jButtonInsertGroup, jButtonModify, jButtonOK, jButtonSaveAsGroup}, GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(jPanelHeader, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(jButtonAdd)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonEdit)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonDelete)
                        .add(18, 18, 18)
                        .add(jButtonModify)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonInsertGroup)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonSaveAsGroup)
                        .addPreferredGap(LayoutStyle.RELATED, 130, Short.MAX_VALUE)
                        .add(jButtonOK)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonHelp)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonCancel))
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 391, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Sizes the dialog to the preferred sizes, but never below the 585 by 400 minimum set
        // above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * In add mode any event at all counts as a change; in edit mode the builders are compared with
     * the stored events through equalsCompositeEvents. Only the event list is compared, so header
     * edits alone close the dialog without a prompt.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        if ( ( cmpStd == null && ! model.cmpStd.isEmpty() ) || 
            ( cmpStd != null && ! cmpStd.equalsCompositeEvents(model.cmpStd) ) ) {
            int ok = JOptionPane.showConfirmDialog(this,
                    "Discard changes to event list?", getTitle(), JOptionPane.YES_NO_OPTION);
            // OK_OPTION and YES_OPTION share the value 0 in JOptionPane, so a Yes answer passes
            // this test and reaches dispose.
            if (ok != JOptionPane.OK_OPTION) { 
                return; 
            }
        }
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        FrameRensaza.openHelp("howtousecmpstds.html#dialogcmpstd");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    /**
     * Runs the stale-data check, then validation, then the add or update, then the commit; each
     * failure leaves the dialog open so the user can correct and retry.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        // Check stored composite standard modification time
        // to ensure no unintentional overwrites of data saved 
        // during data refresh task while dialog is opened to fix.
        if (cmpStdUpdated != null
            && cmpStd.getAudit().getUpdated().after(cmpStdUpdated)) {
            int opt = JOptionPane.showConfirmDialog(this,
                    "Data refresh task has detected changes in the composite standard since you opened this dialog.\n"
                    + "If you continue, you will overwrite these changes.\nAre you sure you want to continue?",
                    this.getTitle(), JOptionPane.YES_NO_OPTION);
            if (opt != JOptionPane.YES_OPTION) return;
        }
        try {
            // Header fields are validated before the CSU values; the first InvalidFieldException
            // is shown as a warning and nothing is written.
            panelHdr.validateFields(db, cmpStd);
            model.validateCSU();
        } catch (InvalidFieldException ife) {
            JOptionPane.showMessageDialog(this,
                    ife.getMessage(), this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // isAgeScale may have been changed from its cached value 
        // in fields update. Use quick check
        boolean isAgeScale = panelHdr.isAgeScale();
        try {
            // Add the standard and events to db
            if (cmpStd != null) {
                // A standard from a different, disconnected database is added to db as a new
                // standard that carries over its audit, and it is reported through cmpStdAdded.
                // Otherwise the stored standard is updated in place and cmpStdAdded stays null.
                if (cmpStd.getDatabase() != db 
                    && !cmpStd.getDatabase().isConnected()) {
                    // Add a linked standard to db
                    cmpStdAdded = db.addCompositeStandard(model.stdName, model.minAge, model.maxAge,
                        model.topCSU, model.baseCSU, isAgeScale,
                        model.cmpStd, new Audit(db, cmpStd.getDatabase(), cmpStd.getAudit()),
                        model.getParentSchID());
                } else {
                    // Update the current linked standard
                    cmpStd.update(model.stdName, model.minAge, model.maxAge,
                        model.topCSU, model.baseCSU, isAgeScale,
                        model.cmpStd, model.getParentSchID());
                }
            } else {
                // Add an unlinked standard to db
                cmpStdAdded = db.addCompositeStandard(model.stdName, model.minAge, model.maxAge,
                        model.topCSU, model.baseCSU, isAgeScale,
                        model.cmpStd, null, model.getParentSchID());
            }
            // commit changes and dispose of dialog
            db.commit();
            // Observers are notified only for an edited standard; a newly added one is reached
            // through cmpStdAdded.
            if (cmpStd != null) {
                cmpStd.notifyObservers();
            }
            setOK();
        } catch (IllegalStateException |
                InvalidFieldException | SBPermissionException ife) {
            JOptionPane.showMessageDialog(this,
                    ife.getMessage(), this.getTitle(), JOptionPane.WARNING_MESSAGE);
            ife.printStackTrace();
        } catch (SBException | SQLException sql) {
            // Database failures roll back the whole transaction before the error is shown, so a
            // partial add or update is not left behind.
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }//GEN-LAST:event_jButtonOKActionPerformed

    /**
     * Opens the event editor with a null builder to create a new event; on OK the builder is
     * added, the list is sorted again, and the new row is selected.
     */
    private void jButtonAddActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddActionPerformed
        try {
            DialogCmpStdEvent dialog = new DialogCmpStdEvent(this, true, 
                    db, null, panelHdr.isAgeScale());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                model.cmpStd.add(dialog.builder);
                // Sorting by CSU happens before the refresh, so indexOf below finds the builder's
                // final model position, which is then converted to its view row.
                Collections.sort(model.cmpStd, new EventCompareCSU(false));
                model.fireTableDataChanged();
                int index = jTableCmpStd.convertRowIndexToView(
                        model.cmpStd.indexOf(dialog.builder));
                jTableCmpStd.getSelectionModel().setSelectionInterval(index, index);
            }
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jButtonAddActionPerformed

    /**
     * Only one selected row can be edited; zero or several rows produce a warning.
     */
    private void jButtonEditActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonEditActionPerformed
        if (jTableCmpStd.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this,
                    "Select one row to edit",
                    this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        int selectedRow = jTableCmpStd.getSelectedRow();
        // The selected view row is converted to its model index, so the correct builder is edited
        // even when the table is sorted.
        CompositeStandardEvent.Builder toEdit = model.cmpStd.get(
                 jTableCmpStd.convertRowIndexToModel(selectedRow));
        int index;
        try {
            DialogCmpStdEvent dialog =
                    new DialogCmpStdEvent(this, true, db, toEdit, panelHdr.isAgeScale());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                // A changed CSU can move the event, so the list is sorted again and the selection
                // follows the edited builder to its new view row.
                Collections.sort(model.cmpStd, new EventCompareCSU(false));
                index = jTableCmpStd.convertRowIndexToView(
                        model.cmpStd.indexOf(dialog.builder));             
            } else {
                // On cancel the selection stays on the same view row.
                index = selectedRow;
            }
            // The table is refreshed whether or not the edit was confirmed.
            model.fireTableDataChanged();
            jTableCmpStd.getSelectionModel().setSelectionInterval(index, index);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jButtonEditActionPerformed

    private void jTableCmpStdMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jTableCmpStdMouseClicked
        if (evt.getClickCount() > 1) {
            // The edit handler never reads its event argument, so passing null is enough.
            jButtonEditActionPerformed(null);
        }
    }//GEN-LAST:event_jTableCmpStdMouseClicked

    /**
     * Removes every selected row from the local list; nothing reaches the database until OK.
     */
    private void jButtonDeleteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
        int[] selection = jTableCmpStd.getSelectedRows();
        if (selection.length == 0) {
            JOptionPane.showMessageDialog(this,
                    "No row(s) selected",
                    this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Instead of deleting rows directly, build a list of
        // CompositeStandardEvents to be removed.
        List<CompositeStandardEvent.Builder> toRemove = new LinkedList<>();
        // Adjusted selection indices to rows in TableModel
        for (int i = 0; i < selection.length; i++) {
            // Builders are collected before any removal, because removing by index would shift the
            // later indices. For example, with model rows 1 and 3 selected, removing row 1 first
            // would move the old row 3 to index 2.
            toRemove.add(model.cmpStd.get(
                    jTableCmpStd.convertRowIndexToModel(selection[i])));
        }
        for (CompositeStandardEvent.Builder event : toRemove) {
            // Removes the first element equal to the builder.
            model.cmpStd.remove(event);
        }
        model.fireTableDataChanged();
    }//GEN-LAST:event_jButtonDeleteActionPerformed

    /**
     * Rescales every CSU, both the header top and base and each event's CSU, through the units
     * dialog's reFactor.
     */
    private void jButtonModifyActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonModifyActionPerformed
        DialogCmpStdUnits dialog = new DialogCmpStdUnits(this, true);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.isOK) {
            // Set new values of top and base CSU fields
            String topString = panelHdr.getTopCSUString();
            String baseString = panelHdr.getBaseCSUString();
            // The header top and base are only rescaled when both text fields hold text; the event
            // CSUs below are rescaled either way.
            if ( ! (topString.isEmpty() || baseString.isEmpty())) {
                double top = Double.parseDouble(topString);
                top = dialog.reFactor(top);
                double base = Double.parseDouble(baseString);
                base = dialog.reFactor(base);
                // Only top and base change; name, ages, age-scale flag and parent scheme are
                // passed back unchanged from the cache.
                model.updateFields(model.stdName, model.minAge, model.maxAge,
                        top, base, model.isAgeScale, model.getParentScheme());
                try {
                    panelHdr.setFields();
                } catch (SQLException sqle) {
                    StackError.showStackError(sqle);
                }
            }
            // Each builder's CSU is rescaled in place, so the sort order stays the same whenever
            // reFactor keeps the order of values.
            for (CompositeStandardEvent.Builder event : model.cmpStd) {
                event.csu(dialog.reFactor(event.getCSU()));
            }
            model.fireTableDataChanged();
        }
    }//GEN-LAST:event_jButtonModifyActionPerformed

    /**
     * Adds top or base events for every taxon of a chosen group through importTaxa, which returns
     * how many events were actually added.
     */
    private void jButtonInsertGroupActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonInsertGroupActionPerformed
        try {
            DialogSelectGroup dialog = new DialogSelectGroup(this, true, db, true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection != null) {
                // Shown only while the taxa are fetched and imported; the finally block restores
                // the cursor in every outcome, including a cancelled selection.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                TxGroup group = dialog.selection;
                LinkedList<Taxon> taxa = new LinkedList<>(
                        db.getTxGroupTaxa(group));
                // The result count decides which message is shown; a count of 0 means nothing new
                // was added.
                int nAdded = model.importTaxa(taxa, db);
                model.fireTableDataChanged();
                if (nAdded > 0) {
                    JOptionPane.showMessageDialog(this,
                            "Number of events added: " + nAdded,
                            this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(this,
                            "No new events added.",
                            this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                }
            }
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this,
                    pe.getMessage(), this.getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jButtonInsertGroupActionPerformed

    /**
     * Adds the taxa of the listed events to a chosen group and commits at once, unlike event
     * edits, which wait for OK.
     */
    private void jButtonSaveAsGroupActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSaveAsGroupActionPerformed
        boolean restrict = false;
        int[] selection = jTableCmpStd.getSelectedRows();
        // The question is only asked when some but not all rows are selected; Cancel or closing
        // the prompt aborts, and No uses every event.
        if (jTableCmpStd.getSelectedRowCount() > 0
            && jTableCmpStd.getSelectedRowCount() < jTableCmpStd.getRowCount()) {
            int opt = JOptionPane.showConfirmDialog(this,
                "Restrict to selected events only?",
                this.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE);
            if (opt == JOptionPane.CANCEL_OPTION
                || opt == JOptionPane.CLOSED_OPTION) {
                return;
            } else if (opt == JOptionPane.YES_OPTION) {
                restrict = true;
            }
        }
        try {
            DialogSelectGroup dialog = new DialogSelectGroup(this, true, db, true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection != null) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                TxGroup group = dialog.selection;
                List<Taxon> toAdd = new LinkedList<>();
                // Walks the list in model order. When restricted, each model row is kept only if
                // some selected view row converts to it, which costs rows times selected rows
                // checks.
                for (int i = 0; i < model.getRowCount(); i++) {
                    CompositeStandardEvent.Builder ev = model.cmpStd.get(i);
                    if (restrict) {
                        boolean selected = false;
                        for (int ind = 0; ind < selection.length; ind++) {
                            // For each modelIndex, findFirst 1 matching viewIndex
                            if (i == jTableCmpStd.convertRowIndexToModel(selection[ind])) {
                                selected = true;
                                break;
                            }
                        }
                        if (!selected) continue;  
                    }
                    Taxon taxon;
                    // Events without a taxon are skipped, and so are taxa already collected or
                    // already members of the group, so several events for one taxon add it once.
                    if ((taxon = ev.getEvent().getTaxon()) != null
                        && !toAdd.contains(taxon) 
                        && !group.isMember(taxon.getSpecID(), 0 ) ) {
                        toAdd.add(taxon);
                    }
                }
                if (toAdd.isEmpty()) {
                    // Could have less than selected events if 
                    // multiple top/base events per taxa in selection,  
                    // or events for previously added taxa in group.
                    JOptionPane.showMessageDialog(this,
                            "No new taxa added to group: " + group.toString(),
                            this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                } else {
                    // Add taxa to the group and notify its observers
                    group.addTaxa(toAdd);
                    // Group observers are notified before the commit, and the message reports how
                    // many distinct taxa were added.
                    group.notifyObservers();
                    db.commit();
                    JOptionPane.showMessageDialog(this,
                            "Number of taxa added: " + toAdd.size(),
                            this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                }
            }
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this,
                    pe.getMessage(), this.getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jButtonSaveAsGroupActionPerformed

    /**
     * Intializes existing composite events by copying the sample and type from
     * the events table in the well interpretation.
     *
     * @param interp Well interpretation of which to copy events
     * @throws SQLException
     */
    void loadWellEvents(WellInterp interp) throws SQLException {
        // Fills the dialog from a well interpretation: the name comes from its header, and each
        // well event becomes a builder whose CSU is the LOC age at the sample depth.
        this.panelHdr.setNameField(interp.getHeader().toString());
        LOC loc = interp.getLOC();
        Double minAge = null;
        Double maxAge = null;
        for (WellEvent event : interp.getEvents()) {
            // 0.0 marks that no age was found; it also remains the value when the interpretation
            // has no LOC.
            double csu = 0.0;
            if (loc != null) {
                csu = loc.getAge(
                        event.getSample().getDepth(), false);
                // The age range is built only from LOC ages, and it is updated before the depth
                // fallback below, so a zero or negative age still counts toward minAge.
                if (minAge == null || csu < minAge) {
                    minAge = csu;
                }
                if (maxAge == null || csu > maxAge) {
                    maxAge = csu;
                }
            }
            // With no LOC or a non-positive age, the depth itself becomes the CSU; for example, a
            // sample at depth 1500 with no LOC gets CSU 1500.
            if (csu <= 0.0) { // copy Depth as CSU for simplification
                csu = event.getSample().getDepth();
            }
            CompositeStandardEvent.Builder csEvent =
                    new CompositeStandardEvent.Builder()
                    .event(event.getEvent())
                    .csu(csu).type(event.getTypeObj());
            model.cmpStd.add(csEvent);
        }
        // Builders are added in the interpretation's event order and are not sorted here.
        model.fireTableDataChanged();
        // minAge and maxAge stay null when there is no LOC or no events, so the model's cached
        // ages are left as they were.
        if (minAge != null) {
            model.minAge = SB.round(minAge, 2);
        }
        if (maxAge != null) {
            model.maxAge = SB.round(maxAge, 2);
        }
        // Pushes the new ages and other cached values into the header widgets after the model has
        // been updated.
        this.panelHdr.setFields();
    }
}
