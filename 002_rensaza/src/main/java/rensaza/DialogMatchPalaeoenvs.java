/*
 * Shows one well's palaeoenvironment intervals in a modal table: workspace intervals on the left,
 * database intervals on the right, paired row by row. From there the user can copy unmatched
 * workspace intervals into the linked database interpretation, exclude workspace intervals, or
 * delete database intervals. The constructor stores the well, header and units and builds the
 * widgets. init then finds both interpretations, checks that every workspace scheme is linked, and
 * fills the MatchData. After each save, exclude or delete, the MatchData is rebuilt from the two
 * interpretations' interval lists and the sorter is refreshed. Rows the user selects are view
 * rows, so they are mapped through the sorter before model.data is indexed.
 */
package rensaza;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;
import rensaza.table.SampleRenderer;
import rensaza.table.SampleStatusRenderer;

import model2_1.EnvScheme;
import model2_1.IGDIntervalEnv;
import model2_1.InterpHdr;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Well;
import model2_1.WellInterp;
import model2_1.WsWell;

import util.MatchData;
import util.MatchData.MatchPair;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;
import util.table.TableSorter;

public class DialogMatchPalaeoenvs extends JDialog {

    /**
     * Each row is one MatchPair from data. Columns 0 to 2 show the workspace side (getWs), column
     * 3 the conflict reason, column 4 the arrow, and columns 5 to 7 the database side (getDb). The
     * COL_ constants index colTitles and colWidths. getColumnCount uses colTitles.length, so
     * colWidths needs at least as many entries or setUpTable fails with an index error.
     */
    class TableModelMatchPalaeoenvs extends AbstractTableModel {

        static final int COL_DONOR_TOP = 0;
        static final int COL_DONOR_BASE = 1;
        static final int COL_DONOR_ENV = 2;

        static final int COL_CONFLICT = 3;
        static final int COL_ARROW = 4;

        static final int COL_HOST_TOP = 5;
        static final int COL_HOST_BASE = 6;
        static final int COL_HOST_ENV = 7;

        String[] colTitles = { "Top", "Base", "Environment", "Conflict", "", "Top", "Base", "Environment" };
        int[] colWidths = { 30, 30, 100, 100, 16, 30, 30, 100 };
        /**
         * The 'M' default is replaced by the constructor before setUpTable creates the sample
         * renderers, so those renderers always get the caller's units.
         */
        char units = 'M';
        /**
         * Rebuilt by init(wsEnvs, dbEnvs) at start-up and after every save, exclude or delete.
         * Either list may be null when that interpretation is not loaded.
         */
        MatchData data = new MatchData();

        public int getRowCount() {
            return data.size();
        }

        public int getColumnCount() {
            return colTitles.length;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {

            // A missing pair gives an empty cell. The side of the pair that is absent gives null
            // in its own columns.
            MatchPair pair = data.get(rowIndex);
            if (pair == null) return "";
            IGDIntervalEnv ws = (IGDIntervalEnv) pair.getWs();
            IGDIntervalEnv db = (IGDIntervalEnv) pair.getDb();

            // An exception from any interval getter is printed, and its message is returned as the
            // cell value, so one bad row does not stop the table from painting.
            try {
                switch (columnIndex) {
                    case COL_DONOR_TOP:
                        return ws != null ? ws.getTopSample() : null;
                    case COL_DONOR_BASE:
                        return ws != null ? ws.getBaseSample() : null;
                    case COL_DONOR_ENV:
                        return ws != null ? new StringStatus(ws.toString(), ws.getStatus()) : null;
                    case COL_CONFLICT:
                        return ws != null ? new StringStatus(ws.getConflictReason(), ws.getStatus()) : null;
                    // The arrow is true only when both sides exist and the workspace interval's
                    // status is Sample.STORED. For example, ws STORED with db present gives true,
                    // and ws STORED with db null gives false. ArrowCellRenderer draws it, because
                    // the column class is Boolean.
                    case COL_ARROW:
                        return new Boolean(ws != null && db != null && ws.getStatus() == Sample.STORED);

                    case COL_HOST_TOP:
                        return db != null ? db.getTopSample() : null;
                    case COL_HOST_BASE:
                        return db != null ? db.getBaseSample() : null;
                    case COL_HOST_ENV:
                        return db != null ? db.toString() : null;
                    default:
                }
                return "";

            } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }
        }

        /**
         * The JTable uses these classes to pick default renderers for the columns that have no
         * explicit renderer. StringStatus gets SbugsStatusRenderer and Boolean gets
         * ArrowCellRenderer, as registered in setUpTable.
         */
        @Override
        public Class getColumnClass(int c) {

            switch (c) {
                case COL_DONOR_TOP:
                case COL_DONOR_BASE:
                    return Sample.class;
                case COL_DONOR_ENV:
                    return StringStatus.class;
                case COL_ARROW:
                    return Boolean.class;
                case COL_HOST_TOP:
                case COL_HOST_BASE:
                    return Sample.class;
                case COL_CONFLICT:
                default:
                    return String.class;
            }
        }

        /**
         * Must run after the table's model is set to the sorter, so that the column model already
         * holds the eight columns that the loop and the COL_ indices address.
         */
        void setUpTable(JTable table) {

            SB.setTableHeaderBold(table);

			//set column header, width and alignment
            TableColumnModel columnModel = table.getTableHeader().getColumnModel();
            // The loop count comes from the table's column model, and each column i reads
            // colTitles[i] and colWidths[i].
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                columnModel.getColumn(i).setHeaderValue(colTitles[i]);
                columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
            }
            // Caps the arrow column at 16 pixels so that resizing widens the data columns instead.
            columnModel.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);

            // Per-column renderers override the class defaults. The workspace samples use the
            // status-aware renderer, while the database samples at 142 use the plain
            // SampleRenderer.
            columnModel.getColumn(COL_DONOR_TOP).setCellRenderer(new SampleStatusRenderer(units));
            columnModel.getColumn(COL_DONOR_BASE).setCellRenderer(new SampleStatusRenderer(units));

            columnModel.getColumn(COL_HOST_TOP).setCellRenderer(new SampleRenderer(units));
            columnModel.getColumn(COL_HOST_BASE).setCellRenderer(new SampleRenderer(units));

            table.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
            table.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());

            // Reordering is disabled because the COL_ indices used on the column model are view
            // positions; they match the model columns only while columns stay in their original
            // order.
            table.getTableHeader().setReorderingAllowed(false);
        }
    }

    /**
     * The table shows the sorter, not the model. View row numbers therefore have to go through
     * sorter.getIndexOf before model.data is indexed.
     */
    TableModelMatchPalaeoenvs model = new TableModelMatchPalaeoenvs();
    TableSorter sorter = new TableSorter(model);
    /**
     * The workspace well. Its getLink() is the matched database well, which may be null.
     */
    WsWell well = null;
    Image backgroundImage;
    /**
     * Identifies the interpretation in the workspace well. hdr.getLink() identifies the matching
     * database interpretation.
     */
    InterpHdr hdr;
    /**
     * Null unless the workspace well already had this interpretation loaded when init ran.
     */
    WellInterp wsInterp;
    /**
     * Null unless both the well and the header are linked and the database well had that
     * interpretation loaded.
     */
    WellInterp dbInterp;
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonClose;
	private javax.swing.JButton jButtonDelete;
	private javax.swing.JButton jButtonExclude;
	private javax.swing.JButton jButtonSave;
	private javax.swing.JButton jButtonSaveSelected;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JTable jTableMatchPalaeoenvs;
	// End of variables declaration//GEN-END:variables

    public DialogMatchPalaeoenvs(Frame parent, boolean modal, WsWell well, char units, InterpHdr hdr) throws SBException, SQLException {
        // units is stored before initComponents and init so that setUpTable sees it.
        // initComponents must come first because init configures the table it creates. An
        // SBException from the scheme check ends construction, so no dialog is obtained.
        super(parent, modal);
        this.well = well;
        this.hdr = hdr;
        model.units = units;

        initComponents();
        init();
    }

    private void init() throws SBException, SQLException {

        setTitle("Match Palaeoenvironments");
        getRootPane().setDefaultButton(jButtonClose);

        // The interpretation is taken only if it is already loaded, and nothing here loads it.
        // Without it, the workspace side of every row is empty.
        if (well.hasInterpLoaded(hdr.getInterpID())) {
            wsInterp = well.getInterp(hdr.getInterpID());
        }

        // Called after wsInterp is assigned, because checkLinks only validates when wsInterp is
        // non-null.
        checkLinks();

        // Both the database well and the database header are needed to look up the database
        // interpretation. If either is missing, dbInterp stays null and Save later refuses with a
        // message.
        if (well.getLink() != null && hdr.getLink() != null) {
            if (well.getLink().hasInterpLoaded(hdr.getLink().getInterpID())) {
                dbInterp = well.getLink().getInterp(hdr.getLink().getInterpID());
            }
        }

        // A null list is passed for any side that is not loaded.
        model.data.init(wsInterp != null ? wsInterp.getEnvs() : null,
                dbInterp != null ? dbInterp.getEnvs() : null);
        model.setUpTable(jTableMatchPalaeoenvs);
        // Header clicks sort the view. reallocateIndexes builds the sorter's row mapping for the
        // freshly filled data.
        sorter.addMouseListenerToHeaderInTable(jTableMatchPalaeoenvs);
        sorter.reallocateIndexes();
        // Assigned after initComponents, but before the dialog is shown, so the panel's
        // paintComponent reads it at paint time.
        backgroundImage = DialogMatch.getBackgroundImage();
    }

    /**
     * Throws when any workspace interval's scheme has no linked database scheme. The check only
     * runs when the well is linked to a database well and the workspace interpretation is loaded.
     */
    private void checkLinks() throws SBException, SQLException {

        if (well != null && well.getLink() != null && wsInterp != null) {
            // This loop reads wsInterp, which is null when the interpretation was not loaded, so
            // the check is skipped then.
            for (IGDIntervalEnv env : wsInterp.getEnvs()) {
                // The scheme returned by getEnvScheme is dereferenced directly, so every
                // interval's scheme ID is expected to resolve in the workspace data model.
                if (well.getDataModel().getEnvScheme(env.getSchID()).getLink() == null) {
                    throw new SBException("Cannot open dialog - Palaeoenvironment Schemes not Matched");
                }
            }
        }
    }

	/** This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
    @SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The panel first paints normally, then draws backgroundImage stretched over its full
        // width and height.
        jPanel1 = new javax.swing.JPanel() {

            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
            }
        }
        ;
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableMatchPalaeoenvs = new javax.swing.JTable();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jButtonExclude = new javax.swing.JButton();
        jButtonDelete = new javax.swing.JButton();
        jButtonClose = new javax.swing.JButton();
        jButtonSave = new javax.swing.JButton();
        jButtonSaveSelected = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(500, 250));
        // This makes the dialog modal whatever modal value the constructor passed to super.
        setModal(true);

        // The sorter, not the model, becomes the table model, which is why view and model row
        // numbers differ.
        jTableMatchPalaeoenvs.setModel(sorter);
        jScrollPane1.setViewportView(jTableMatchPalaeoenvs);

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD, jLabel1.getFont().getSize()+2));
        jLabel1.setForeground(new java.awt.Color(255, 255, 255));
        jLabel1.setText("Workspace...");

        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | java.awt.Font.BOLD, jLabel2.getFont().getSize()+2));
        jLabel2.setText("...Database");

        jButtonExclude.setText("Exclude");
        jButtonExclude.setToolTipText("Exclude selected sample from workspace");
        jButtonExclude.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonExcludeActionPerformed(evt);
            }
        });

        jButtonDelete.setText("Delete");
        jButtonDelete.setToolTipText("Delete selected data from database");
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

        jButtonSave.setText("Save");
        jButtonSave.setToolTipText("Save new intervals from workspace into database");
        jButtonSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveActionPerformed(evt);
            }
        });

        jButtonSaveSelected.setText("Save selected");
        jButtonSaveSelected.setToolTipText("Save new intervals from workspace into database");
        jButtonSaveSelected.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveSelectedActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 327, Short.MAX_VALUE)
                        .addComponent(jLabel2))
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 506, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                    .addComponent(jButtonClose, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonExclude, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonDelete, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonSave, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonSaveSelected, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jButtonExclude)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonDelete)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonSave)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonSaveSelected)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 115, Short.MAX_VALUE)
                        .addComponent(jButtonClose))
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 278, Short.MAX_VALUE))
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
            .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * dispose releases the dialog. It is also the default button, set in init.
     */
    private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed

        dispose();
    }//GEN-LAST:event_jButtonCloseActionPerformed

    private void jButtonExcludeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonExcludeActionPerformed

        // false means the workspace side of each selected row is removed from wsInterp.
        deleteIntervals(false);
    }//GEN-LAST:event_jButtonExcludeActionPerformed

    private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed

        // true means the database side of each selected row is deleted from dbInterp and
        // committed.
        deleteIntervals(true);
    }//GEN-LAST:event_jButtonDeleteActionPerformed

    private void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSaveActionPerformed

        // Every row is taken in model order. saveSelection skips any pair that is already matched
        // or has no workspace interval.
        List<MatchPair> selection = new LinkedList<MatchPair>();

        for (int row = 0; row < model.data.size(); row++) {
            selection.add(model.data.get(row));
        }

        saveSelection(selection);
    }//GEN-LAST:event_jButtonSaveActionPerformed

    private void jButtonSaveSelectedActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSaveSelectedActionPerformed

        int[] selectedRows = jTableMatchPalaeoenvs.getSelectedRows();

        if (selectedRows.length == 0) {
            JOptionPane.showMessageDialog(this,
                    "Make a selection of rows to save",
                    getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        List<MatchPair> selection = new LinkedList<MatchPair>();

        for (int i = 0; i < selectedRows.length; i++) {
            selection.add(model.data.get(sorter.getIndexOf(selectedRows[i])));
        }

        saveSelection(selection);
    }//GEN-LAST:event_jButtonSaveSelectedActionPerformed

    /**
     * Stores the workspace intervals of the given pairs that have no database partner into
     * dbInterp. For each such interval, it checks that the scheme exists in the workspace and is
     * linked to a database scheme. It also makes sure the top and base samples exist in the
     * database well, offering to create copies. A failed check or a "No" answer stops the loop and
     * stores nothing, but the closing commit still runs.
     */
    private void saveSelection(List<MatchPair> selection) {

        if (well.getLink() == null) {
            JOptionPane.showMessageDialog(this,
                    "No linked well - use Match | Wells from main menu.",
                    getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        if (dbInterp == null) {
            JOptionPane.showMessageDialog(this,
                    "Version not linked - use Match | Versions from main menu.",
                    getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        if (selection.isEmpty()) {
            return;
        }

        // When true, the database well's observers are told that samples changed, after the table
        // refresh.
        boolean samplesCreated = false;
        // Created lazily on the first sample copy, shared by all later copies, and closed in
        // finally.
        Statement stmt = null;
        // Set to the first entry of dbInterp.getEnvs() after storing. It is used only for the
        // observer notification in finally.
        IGDIntervalEnv added = null;

        try {
            Well dbWell = well.getLink();

            // A null argument is passed both for the permission check and for the denied-reason
            // text.
            if (!dbWell.canWrite(dbWell.getDataModel(), null)) {
                JOptionPane.showMessageDialog(this,
                        dbWell.getDeniedReason(null, null, false),
                        getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }

            SBdb wsDB = well.getDataModel();
            IGDIntervalEnv ws, db;
            // Reset to true at the start of each pair and set false only just before a break. So
            // it is false after the loop only when a check failed or the user declined. A
            // selection where every pair is skipped leaves it true, with wsZones empty.
            boolean doStore = false;

            List<IGDIntervalEnv> wsZones = new LinkedList<IGDIntervalEnv>();
            Iterator it = selection.iterator();

            while (it.hasNext()) {

                MatchPair pair = (MatchPair) it.next();
                doStore = true;
                ws = (IGDIntervalEnv) pair.getWs();
                db = (IGDIntervalEnv) pair.getDb();

                // Only unmatched workspace intervals are stored. Rows with no workspace side, or
                // already paired with a database interval, are skipped.
                if (ws == null || db != null) {
                    continue;
                }

                //check scheme link
                EnvScheme wsScheme = wsDB.getEnvScheme(ws.getSchID());

                if (wsScheme == null) {
                    JOptionPane.showMessageDialog(this,
                            "Scheme for Interval: " + ws.toString() + " not found in workspace. Use Match | Paleovironments from menu.");
                    doStore = false;
                    break;
                }

                // The workspace scheme must be linked to a database scheme, or the interval could
                // not be placed in the database scheme.
                EnvScheme dbScheme = wsScheme.getLink();
                if (dbScheme == null) {
                    JOptionPane.showMessageDialog(this,
                            "Interval: " + ws.toString() + " scheme not found in database. Use Match | Paleovironments from menu.");
                    doStore = false;
                    break;
                }

                //check samples
                Sample topSample = dbWell.getSample(ws.getTopSample().getTopDepth(),
                        ws.getTopSample().getBaseDepth(),
                        ws.getTopSample().getType());
                if (topSample == null) {
                    int opt = JOptionPane.showConfirmDialog(this,
                            "Sample: " + ws.getTopSample() + " does not exist: create it?",
                            getTitle(),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);

                    if (opt == JOptionPane.YES_OPTION) {
                        if (stmt == null) {
                            stmt = dbWell.getDataModel().getDatabase().createStatement();
                        }

                        topSample = dbWell.addSampleCopy(stmt, ws.getTopSample());
                        samplesCreated = true;
                    } else {
                        doStore = false;
                        break;
                    }
                }

                Sample baseSample = dbWell.getSample(ws.getBaseSample().getTopDepth(),
                        ws.getBaseSample().getBaseDepth(),
                        ws.getBaseSample().getType());
                if (baseSample == null) {
                    int opt = JOptionPane.showConfirmDialog(this,
                            "Sample: " + ws.getBaseSample() + " does not exist: create it?",
                            getTitle(),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);

                    if (opt == JOptionPane.YES_OPTION) {
                        if (stmt == null) {
                            stmt = dbWell.getDataModel().getDatabase().createStatement();
                        }

                        // Same as the top sample: declining creation stops the whole save, not
                        // just this interval.
                        baseSample = dbWell.addSampleCopy(stmt, ws.getBaseSample());
                        samplesCreated = true;
                    } else {
                        doStore = false;
                        break;
                    }
                }
                wsZones.add(ws);
            }

            // All collected intervals are stored in one call, and only if no check failed.
            if (doStore) {
                dbInterp.storeEnvs(wsZones, dbWell.getWellID());
                added = dbInterp.getEnvs().get(0);
            }
            // Commits the database model whether or not intervals were stored, which keeps any
            // sample copies already made.
            well.getLink().getDataModel().commit();
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SBException sbe) {
            well.getLink().getDataModel().doRollback();
            StackError.showStackError("Error", sbe);
        } catch (SQLException sql) {
            well.getLink().getDataModel().doRollback();
            FrameRensaza.showStackError("SQL Error", sql, well.getLink().getDataModel());
        } catch (RuntimeException re) {
            // A runtime error is reported without a rollback.
            StackError.showStackError("", re);
        } finally {
            // Runs on every path, including an early return after the permission check. It closes
            // the statement and rebuilds the table from both interpretations, so the view shows
            // whatever was actually stored. Observers are notified only after the refresh. Any
            // error here is only printed.
            try {
                if (stmt != null) {
                    stmt.close();
                }

                model.data.init(wsInterp != null ? wsInterp.getEnvs() : null,
                        dbInterp != null ? dbInterp.getEnvs() : null);

                sorter.reallocateIndexes();
                sorter.fireTableDataChanged();

                if (added != null) {
                    dbInterp.notifyObservers(added);
                }
                if (samplesCreated) {
                    well.getLink().notifyObservers(Sample.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the selected rows' intervals from one side. With fromDatabase true it removes the
     * database side from dbInterp after confirmation, then commits. With fromDatabase false it
     * removes the workspace side from wsInterp, then recomputes the workspace statuses. Rows with
     * no interval on the chosen side are skipped.
     */
    private void deleteIntervals(boolean fromDatabase) {

        // Exclude works without a database well; only Delete needs one.
        if (fromDatabase && well.getLink() == null) {
            JOptionPane.showMessageDialog(this,
                    "No well data - use Exclude to remove from workspace",
                    getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        if (jTableMatchPalaeoenvs.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this,
                    "No intervals selected",
                    getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        int[] selected = jTableMatchPalaeoenvs.getSelectedRows();
        LinkedList<IGDIntervalEnv> toRemove = new LinkedList<IGDIntervalEnv>();

        IGDIntervalEnv envInterval;

        // Each view row is mapped to its model row before the pair is read.
        for (int i : selected) {
            if (fromDatabase) {
                envInterval = (IGDIntervalEnv) model.data.get(sorter.getIndexOf(i)).getDb();
            } else {
                envInterval = (IGDIntervalEnv) model.data.get(sorter.getIndexOf(i)).getWs();
            }

            if (envInterval != null) {
                toRemove.add(envInterval);
            }
        }

        // Only database deletion asks for confirmation, and only when there is something to
        // remove. For example, one interval gives "Really delete this interval?" and three give
        // "Really delete these 3 intervals?". With nothing to remove, deleteEnvs is still called,
        // and the message reports 0.
        if (fromDatabase && toRemove.size() > 0) {
            String msg = "Really delete ";
            msg += toRemove.size() == 1 ? "this interval" : ("these " + toRemove.size() + " interval");
            msg += toRemove.size() == 1 ? "?" : "s?";

            if (JOptionPane.showConfirmDialog(this,
                    msg,
                    getTitle(),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                return;
            }
        }

        try {

            // Chooses the well and interpretation for the chosen side. The same deleteEnvs call
            // serves both Delete and Exclude.
            Well deleteWell = fromDatabase ? well.getLink() : well;
            WellInterp deleteInterp = fromDatabase ? dbInterp : wsInterp;

            deleteInterp.deleteEnvs(toRemove, deleteWell.getWellID());

            String text = fromDatabase ? "deleted" : "excluded";
            // The count message appears before the commit. A failed commit then also reaches the
            // error message and rollback below.
            JOptionPane.showMessageDialog(this,
                    "Intervals " + text + ": " + toRemove.size(),
                    getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);

            if (fromDatabase) {
                deleteWell.getDataModel().commit();
                // Observers of the database interpretation are notified with the value 5 after the
                // commit.
                deleteInterp.notifyObservers(Integer.valueOf(5));
            } else {
                // After exclusion, the workspace interval statuses are recomputed against the
                // database header, or against null when no database interpretation is loaded.
                well.updateEnvStatus(wsInterp,
                        dbInterp != null ? dbInterp.getHeader() : null,
                        model.units,
                        true);
            }

            // Rebuilt from both interpretations so that the removed intervals disappear and the
            // other rows are re-paired.
            model.data.init(wsInterp != null ? wsInterp.getEnvs() : null, dbInterp != null ? dbInterp.getEnvs() : null);
            sorter.reallocateIndexes();
            sorter.fireTableDataChanged();

        } catch (Exception e) {
            JOptionPane.showMessageDialog(this,
                    "Error " + (fromDatabase ? "deleting" : "excluding") + " : " + e.getMessage(),
                    getTitle(),
                    JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();

            // Only a database deletion is rolled back. An exclusion touches no database model
            // here.
            if (fromDatabase) {
                well.getLink().getDataModel().doRollback();
            }
        }
    }
}
