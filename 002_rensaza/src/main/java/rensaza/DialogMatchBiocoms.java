/*
 * Shows the biostratigraphic comments of one workspace well interpretation next to those of its
 * linked database interpretation, and lets the user exclude workspace comments, delete database
 * comments or save workspace comments to the database. The constructor builds the Swing form, then
 * init loads both interpretations, fills the match model with their comments for one discipline
 * and sets up the table columns. The table's model is a TableSorter wrapped around
 * TableModelMatchBiocom. Selected table rows therefore go through the sorter before they reach
 * model.data. Each handler reuses the wsInterp and dbInterp fields loaded by init, rebuilds
 * model.data afterwards, and commits or rolls back the database data model depending on success.
 */
package rensaza;

import java.awt.Image;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;

import model2_1.Biocom;
import model2_1.InterpHdr;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Userdef;
import model2_1.Well;
import model2_1.WellInterp;
import model2_1.WsWell;

import util.MatchData;
import util.SB;
import util.SBException;
import util.exception.StackError;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;
import util.table.TableSorter;

public class DialogMatchBiocoms extends JDialog {

    /**
     * Workspace well being matched; its getLink() is the database well, and a null link blocks
     * Save and Delete but not Exclude.
     */
    WsWell wsWell = null;
    /**
     * Holds the comment pairs in data and the units passed to updateAllBCMStatus; the table sees
     * it only through sorter.
     */
    TableModelMatchBiocom model = new TableModelMatchBiocom();
    TableSorter sorter = new TableSorter(model);
    /**
     * Interpretation header: its own interpID selects the workspace interpretation, and the header
     * returned by getLink() selects the database one.
     */
    InterpHdr hdr;
    /**
     * Discipline code passed to getComments, getAnalyses and storeComments, so only comments of
     * this discipline are listed and saved.
     */
    char discID;
    Image backgroundImage;
    /**
     * Set once in init and left null when the interpretation is not loaded; every refresh then
     * passes null comments for that side to model.data.init.
     */
    WellInterp wsInterp = null;
    WellInterp dbInterp = null;

    /** Creates new form DialogMatchBiocoms */
    public DialogMatchBiocoms(java.awt.Frame parent, boolean modal, SBdb ws, SBdb db, WsWell well, char discID, char units, InterpHdr hdr) throws SBException, SQLException {
        // The ws and db arguments are not kept; units must be on the model before init so status
        // and display use them.
        super(parent, modal);
        this.wsWell = well;
        this.hdr = hdr;
        this.discID = discID;
        model.units = units;
        // initComponents must run before init, because init configures jTableMatchBioComs, which
        // only exists after the form is built.
        initComponents();
        init();
    }

    private void init() throws SBException, SQLException {
        // The image is drawn by jPanel1's paintComponent, so it must be set before the dialog is
        // first shown.
        backgroundImage = backgroundImage = DialogMatch.getBackgroundImage();
        setTitle("Match Biostratigraphic Comments");
        // Runs before any interpretation is loaded, so an unmatched analyst makes the constructor
        // throw and the dialog is never created.
        checkLinks();
        int interpID = hdr.getInterpID();
        // The workspace interpretation is only used if already loaded; it is not loaded here.
        if (wsWell.hasInterpLoaded(interpID)) {
            wsInterp = wsWell.getInterp(interpID);
        }
        // A database side exists only when both the well and the header are linked; otherwise
        // dbInterp stays null and every row has only a workspace side.
        if ((wsWell.getLink() != null) && (hdr.getLink() != null)) {
            wsWell.getLink().loadInterps();
            int dbInterpID = hdr.getLink().getInterpID();
            if (wsWell.getLink().hasInterpLoaded(dbInterpID)) {
                dbInterp = wsWell.getLink().getInterp(dbInterpID);
                // The matching interpretation is loaded in full before its comments are read for
                // model.data.init below.
                wsWell.getLink().loadInterp(dbInterp);
            }
        }
        model.data.init(wsInterp != null ? wsInterp.getComments(discID) : null,
                dbInterp != null ? dbInterp.getComments(discID) : null);
        SB.setTableHeaderBold(jTableMatchBioComs);
        TableColumnModel cm = jTableMatchBioComs.getTableHeader().getColumnModel();
        // Caps column 4 at its listed width so it cannot widen when the dialog grows, while the
        // loop below still sets its preferred width.
        cm.getColumn(4).setMaxWidth(TableModelMatchBiocom.colWidths[4]);
        for (int i = 0; i < model.getColumnCount(); i++) {
            cm.getColumn(i).setHeaderValue(TableModelMatchBiocom.colTitles[i]);
            cm.getColumn(i).setPreferredWidth(TableModelMatchBiocom.colWidths[i]);
        }
        // The first two columns use the status renderer directly; other StringStatus and Boolean
        // columns get renderers by class, with Boolean cells drawn as arrows.
        cm.getColumn(0).setCellRenderer(new SbugsStatusRenderer());
        cm.getColumn(1).setCellRenderer(new SbugsStatusRenderer());
        jTableMatchBioComs.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
        jTableMatchBioComs.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
        sorter.addMouseListenerToHeaderInTable(jTableMatchBioComs);
        // Sorter indexes must be rebuilt after model.data changes, or view rows would map to stale
        // model rows; the same pair of calls follows every refresh below.
        sorter.reallocateIndexes();
        sorter.fireTableDataChanged();
        jTableMatchBioComs.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Only applies when the well is linked and the workspace well has analyses for this
     * discipline; then every workspace user must have a database link, and the first unlinked one
     * aborts with SBException.
     */
    private void checkLinks() throws SQLException, SBException {
        if (wsWell.getLink() != null) {
            SBdb ws = wsWell.getDataModel();
            if (!wsWell.getAnalyses(discID, null, 0).isEmpty()) {
                for (Userdef u : ws.getUsers())
                    if (u.getLink() == null)
                        throw new SBException("Cannot open dialog, analysts not Matched");
            }
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */

// <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents()
    {
        // Panel that paints the background image stretched to its current size after the default
        // painting, so the image lies under the table and buttons.
        jPanel1 = new JPanel()
        {
            protected void paintComponent(java.awt.Graphics g)
            {
                super.paintComponent(g);
                g.drawImage(backgroundImage, 0, 0, this.getWidth(), this.getHeight(), this);
            }
        };
        jScrollPane1 = new JScrollPane();
        jTableMatchBioComs = new JTable();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jButtonExclude = new JButton();
        jButtonDelete = new JButton();
        jButtonClose = new JButton();
        jButtonSave = new JButton();

        // Closing the window disposes the dialog; setModal(true) below makes it modal even when
        // the constructor received false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(500, 500));
        setModal(true);
        // The table is bound to the sorter, not to the model directly, so clicking a header
        // reorders rows without changing model.data.
        jTableMatchBioComs.setModel(sorter);
        jScrollPane1.setViewportView(jTableMatchBioComs);

        // Both headings are bold and two points larger than the default font; the workspace one is
        // white and left-aligned, the database one right-aligned above the table.
        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD, jLabel1.getFont().getSize()+2));
        jLabel1.setForeground(new java.awt.Color(255, 255, 255));
        jLabel1.setText("Workspace...");

        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | java.awt.Font.BOLD, jLabel2.getFont().getSize()+2));
        jLabel2.setText("...Database");

        jButtonExclude.setText("Exclude");
        jButtonExclude.setToolTipText("Exclude selected data from workspace");
        jButtonExclude.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonExcludeActionPerformed(evt);
            }
        });

        jButtonDelete.setText("Delete");
        jButtonDelete.setToolTipText("Delete selected data from database");
        jButtonDelete.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonDeleteActionPerformed(evt);
            }
        });

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonCloseActionPerformed(evt);
            }
        });

        jButtonSave.setText("Save");
        jButtonSave.setToolTipText("Save all unsaved comments to the database");
        jButtonSave.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonSaveActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Horizontally the headings and table share the left column and the four buttons share one
        // width to its right.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabel2))
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 717, Short.MAX_VALUE))
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jButtonClose, GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE)
                    .addComponent(jButtonSave, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonDelete, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonExclude, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertically the 376-pixel preferred gap pushes Close to the bottom while Exclude, Delete
        // and Save stay at the top.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jButtonExclude)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonDelete)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonSave)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 376, Short.MAX_VALUE)
                        .addComponent(jButtonClose))
                    .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE))
                .addContainerGap())
        );
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonCloseActionPerformed
    {//GEN-HEADEREND:event_jButtonCloseActionPerformed
        dispose();
    }//GEN-LAST:event_jButtonCloseActionPerformed

    /**
     * Exclude removes workspace comments only, so no database link is needed.
     */
    private void jButtonExcludeActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonExcludeActionPerformed
    {//GEN-HEADEREND:event_jButtonExcludeActionPerformed
        deleteBiocom(false);
    }//GEN-LAST:event_jButtonExcludeActionPerformed

    private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonDeleteActionPerformed
    {//GEN-HEADEREND:event_jButtonDeleteActionPerformed
        deleteBiocom(true);
    }//GEN-LAST:event_jButtonDeleteActionPerformed

    /**
     * Writes the workspace comments into the linked database interpretation, first copying any
     * sample a new comment refers to that the database well lacks.
     */
    private void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonSaveActionPerformed
    {//GEN-HEADEREND:event_jButtonSaveActionPerformed
        // Both a linked well and a linked database interpretation are required; without either,
        // nothing is written.
        if (wsWell.getLink() == null) {
            JOptionPane.showMessageDialog(this, "No linked well - use Match | " +
                    "Wells from main menu.",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (dbInterp == null) {
            JOptionPane.showMessageDialog(this, "Version not linked - use Match | " +
                    "Versions from main menu.",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            Well dbWell = wsWell.getLink();
            SBdb wsDB = wsWell.getDataModel();
            boolean doStore = true;
            Sample sampleAdded = null;
            Statement stmt = null;
            // Only rows with a workspace comment but no database comment need checks. For rows
            // [ws+db, ws only, db only], the first skips all checks, the second has its samples
            // and analyst checked, and the third is skipped by the null test.
            for (int row = 0; row < model.data.size(); row++) {
                MatchData.MatchPair pair = model.data.get(row);
                Biocom ws = (Biocom) pair.getWs();
                Biocom db = (Biocom) pair.getDb();
                if (ws == null)
                    continue;
                if (db == null) { // add it: match samples first
                    // A database sample matches on top depth, base depth and type; a missing one
                    // is offered for creation, and answering No stops the loop and cancels the
                    // store.
                    Sample topSample = dbWell.getSample(
                            ws.getTopSample().getTopDepth(),
                            ws.getTopSample().getBaseDepth(),
                            ws.getTopSample().getType());
                    if (topSample == null) {
                        int opt = JOptionPane.showConfirmDialog(this, "Sample: "
                                + ws.getTopSample() + " does not exist: " +
                                "create it?", getTitle(), JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE);
                        if (opt != JOptionPane.YES_OPTION) {
                            doStore = false;
                            break;
                        }
                        // One Statement is created lazily and shared by all sample copies in this
                        // save; it is closed after the loop.
                        if (stmt == null)
                            stmt = dbWell.getDataModel().getDatabase().createStatement();
                        sampleAdded = dbWell.addSampleCopy(stmt, ws.getTopSample());
                    }
                    // The base sample is optional; when present it gets the same lookup and copy
                    // as the top sample.
                    if (ws.getBaseSample() != null) {
                        Sample baseSample = dbWell.getSample(
                            ws.getBaseSample().getTopDepth(),
                            ws.getBaseSample().getBaseDepth(),
                            ws.getBaseSample().getType());
                        if (baseSample == null) {
                            int opt = JOptionPane.showConfirmDialog(this, "Sample: "
                                    + ws.getBaseSample() + " does not exist: " +
                                    "create it?", getTitle(), JOptionPane.YES_NO_OPTION,
                                    JOptionPane.QUESTION_MESSAGE);
                            if (opt != JOptionPane.YES_OPTION) {
                                doStore = false;
                                break;
                            }
                            if (stmt == null)
                                stmt = dbWell.getDataModel().getDatabase().createStatement();
                            sampleAdded = dbWell.addSampleCopy(stmt, ws.getBaseSample());
                        }
                    }
                    // match analysis then: user and sample should now be matched...
                    int analystID = 0;
                    // A positive analyst ID must name a workspace user that has a database link;
                    // otherwise the loop stops and nothing is stored.
                    if (ws.getAnalyst() > 0) {
                        Userdef wsUser = wsDB.getUser(ws.getAnalyst());
                        if (wsUser == null) {
                            JOptionPane.showMessageDialog(this, "Cannot save: " +
                                    "analyst used does not exist in workspace.");
                            doStore = false;
                            break;
                        }
                        if (wsUser.getLink() == null) {
                            JOptionPane.showMessageDialog(this, "Cannot save: " +
                                    "analyst is not matched: " + wsUser.getAbr());
                            doStore = false;
                            break;
                        }
                        analystID = wsUser.getLink().getUsrID();
                    }
                }
            }
            if (stmt != null)
                stmt.close();
            // storeComments runs only if no row stopped the loop; status, table refresh and commit
            // below run in either case.
            if (doStore)
                dbInterp.storeComments(wsInterp, wsWell.getLink().getWellID(), discID);
            // sampleAdded holds the most recently copied sample, which is passed to the database
            // well's observers.
            if (sampleAdded != null) {
                dbWell.notifyObservers(sampleAdded);
            }
            // Recomputes match status for the well's comments against the database header so the
            // status columns reflect the save.
            wsWell.updateAllBCMStatus(wsInterp, dbInterp != null
                    ? dbInterp.getHeader() : null, model.units, true);
            model.data.init(wsInterp != null ? wsInterp.getComments(discID) : null,
                    dbInterp != null ? dbInterp.getComments(discID) : null);
            sorter.reallocateIndexes();
            sorter.fireTableDataChanged();
            // Commit comes after the table refresh, and observers of dbInterp are notified with
            // the same code used after a database delete.
            wsWell.getLink().getDataModel().commit();
            dbInterp.notifyObservers(Integer.valueOf(19));
        }
        catch (Exception e){
            // Any exception, including a failure inside storeComments or a sample copy, rolls back
            // the database data model before the error is shown.
            wsWell.getLink().getDataModel().doRollback();
            StackError.showStackError("Error saving comment", e);
            e.printStackTrace();
        }
    }//GEN-LAST:event_jButtonSaveActionPerformed

    /**
     * fromDatabase picks the side: true deletes database comments of the selected rows and
     * commits, false excludes the workspace comments and recomputes status.
     */
    private void deleteBiocom(boolean fromDatabase) {
        if (fromDatabase && wsWell.getLink() == null) {
            JOptionPane.showMessageDialog(this, "No well data - " +
                    "use Exclude to remove from workspace",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (jTableMatchBioComs.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "No rows selected",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Selected indexes are view rows; sorter.getIndexOf maps each to its model.data row, and
        // rows with nothing on the chosen side are skipped.
        int selected[] = jTableMatchBioComs.getSelectedRows();
        LinkedList<Biocom> toRemove = new LinkedList<Biocom>();
        for (int i : selected) {
            Biocom biocom;
            if (fromDatabase) {
                biocom = (Biocom) model.data.get(sorter.getIndexOf(i)).getDb();
            } else {
                biocom = (Biocom) model.data.get(sorter.getIndexOf(i)).getWs();
            }
            if (biocom != null) {
                toRemove.add(biocom);
            }
        }
        // Only database deletes ask for confirmation. One comment gives "Really delete this
        // comment?", three give "Really delete these 3 comments?".
        if (fromDatabase && toRemove.size() > 0) {
            String msg = "Really delete ";
            msg += (toRemove.size() == 1 ? "this comment" :
                    "these " + toRemove.size() + " comment");
            msg += (toRemove.size() == 1 ? "?" : "s?");
            if (JOptionPane.showConfirmDialog(this, msg, getTitle(),
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
                        != JOptionPane.YES_OPTION) {
                return;
            }
        }
        try {
            // The target well and interpretation ID come from the database link for deletes and
            // from the workspace well and header for excludes.
            Well deleteFromWell = fromDatabase ? wsWell.getLink() : wsWell;
            int deleteFromInterpID = fromDatabase ? hdr.getLink().
                    getInterpID() : hdr.getInterpID();
            WellInterp deleteFromWellInterp = deleteFromWell.getInterp(deleteFromInterpID);
            // With no matching comments, toRemove is empty, deleteBiocoms still runs and the
            // message reports 0.
            deleteFromWellInterp.deleteBiocoms(toRemove, deleteFromWell.getWellID());
            String text = fromDatabase ? "deleted" : "excluded";
            JOptionPane.showMessageDialog(this, "Comments " + text + ": " +
                toRemove.size(), getTitle(), JOptionPane.INFORMATION_MESSAGE);
            // Database deletes are committed and announced to observers; workspace excludes are
            // not committed, only re-statused against the database header.
            if (fromDatabase) {
                deleteFromWell.getDataModel().commit();
                deleteFromWellInterp.notifyObservers(Integer.valueOf(19));
            } else {
                wsWell.updateAllBCMStatus(wsInterp, dbInterp != null
                        ? dbInterp.getHeader() : null, model.units, true);
            }
            // Rebuilds the pairs from the interpretations loaded in init, so removed comments
            // disappear from the table.
            model.data.init(wsInterp != null ? wsInterp.getComments(discID) : null,
                    dbInterp != null ? dbInterp.getComments(discID) : null);
            sorter.reallocateIndexes();
            sorter.fireTableDataChanged();
        }
        catch (SQLException sql) {
            // Rollback applies only to the database side, because excludes never write to the
            // database model.
            if (fromDatabase) {
                wsWell.getLink().getDataModel().doRollback();
            }
            FrameRensaza.showStackError("SQL Error " + (fromDatabase ?
                    "deleting" : "excluding"), sql, wsWell.getLink().getDataModel());
        }
        catch (SBException sbe) {
            if (fromDatabase) {
                wsWell.getLink().getDataModel().doRollback();
            }
            StackError.showStackError("Error " + (fromDatabase ? "deleting"
                    : "excluding"), sbe);
        }
        catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonClose;
    private JButton jButtonDelete;
    private JButton jButtonExclude;
    private JButton jButtonSave;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    /**
     * Table created by initComponents and given headers, widths and renderers later in init.
     */
    private JTable jTableMatchBioComs;
    // End of variables declaration//GEN-END:variables

}
