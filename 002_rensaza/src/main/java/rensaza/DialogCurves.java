/*
 * Shows the log curves of one well in a sortable table, and lets the user import, edit, delete or
 * export them. TableModelCurves reads rows straight from the well's shared Curves collection. The
 * TableSorter wraps that model and is what the JTable displays, so any selected row index must go
 * through sorter.getIndexOf before indexing the curves list. The dialog observes Curves and
 * refreshes the sorter whenever that collection reports a change. Read and Delete commit to the
 * well's data model and announce the change with a DataChangedEvent. On SQL errors they roll back
 * instead.
 */
package rensaza;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.table.AbstractTableModel;

import model2_1.Curve;
import model2_1.Curves;
import model2_1.Lastval;
import model2_1.LogFile;
import model2_1.SBdb;
import model2_1.Well;
import model2_1.WellInterp;

import util.DepthUtils;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.SbugsFileFilter;
import util.events.DataChangedEvent;
import util.exception.StackError;
import util.table.TableSorter;

/**
 * Dialog for viewing and editing of wireline log curves
 *
 */
public class DialogCurves
    extends JDialog
    implements Observer {

    /**
     * Header texts, one per table column, in column order. The COL_* constants and the widths
     * array use the same positions.
     */
    private static final String[] titles = {
        "Abr.",
        "Type",
        "Mnemonic",
        "Top",
        "Base",
        "Source",
        "Comment"
    };

    /**
     * Preferred widths, matched by index to titles. It must have at least as many entries as
     * titles, or setupTable fails.
     */
    private static final int[] widths = {
        30, 60, 30, 20, 20, 80, 80};

    /**
     * Read-only table model over the enclosing dialog's curves. It does not override
     * isCellEditable, so AbstractTableModel reports every cell as not editable.
     */
    private class TableModelCurves
        extends AbstractTableModel {
        public TableModelCurves() {
            super();
        }

        public int getColumnCount() {
            return titles.length;
        }

        public int getRowCount() {
            // curves is assigned only after initComponents has bound the table to the sorter. Any
            // row count asked for before then sees null, so zero rows is returned instead of a
            // NullPointerException.
            if (curves == null) {
                return 0;
            }
            return curves.getSize();
        }

        /**
         * Column positions used by getValueAt, matching the order of titles.
         */
        static final int COL_ABR = 0;
        static final int COL_TYPE = 1;
        static final int COL_MNEM = 2;
        static final int COL_TOP = 3;
        static final int COL_BASE = 4;
        static final int COL_SOURCE = 5;
        static final int COL_COMMENT = 6;

        public Object getValueAt(int row, int col) {
            // row is a model index, not a view index. Callers in this dialog convert view rows
            // with sorter.getIndexOf first.
            Curve curve = curves.getCurves().get(row);

            switch (col) {
            case COL_ABR:
                return curve.getAbr();
            case COL_TYPE:
                // Looks up the display title of the curve's log definition by its abbreviation.
                // Any failure, such as an unknown abbreviation, is shown as the exception message
                // in the cell so that painting the table does not fail.
                try {
                    return well.getDataModel().getLogDef(curve.getAbr()).getTitle();
                }
                catch (Exception ex) {
                    return ex.getMessage();
                }
            case COL_MNEM:
                return curve.getMnem();
            case COL_TOP:
                // An unset top depth shows as an empty cell. Otherwise it is formatted with the
                // well's units and type.
                if (curve.getTopDepth() != null) {
                    return SB.getDepthString(curve.getTopDepth(), well.
                                             getWellUnits(), 2,
                                             well.getType());
                }
                return "";
            case COL_BASE:
                // Same handling as the top depth: null gives an empty cell.
                if (curve.getBaseDepth() != null) {
                    return SB.getDepthString(curve.getBaseDepth(), well.
                                             getWellUnits(), 2,
                                             well.getType());
                }
                return "";
            case COL_SOURCE:
                return curve.getFilename();
            case COL_COMMENT:
                return curve.getComments();

            default:
                return "";
            }
        }

        /**
         * Deliberately does nothing. Since no cell is editable, the table never calls this during
         * editing, and all changes go through the Edit dialog instead.
         */
        public void setValueAt(Object obj, int row, int col) {
            switch (col) {
            default:
                // No action
            }

        }

        /**
         * Every column reports String, so the JTable uses its plain object renderer for all cells.
         */
        public Class getColumnClass(int c) {
            switch (c) {
            default:
                return String.class;
            }
        }

        /**
         * Must run after the table has created its columns from this model's column count, because
         * it reads each column by index up to titles.length.
         */
        void setupTable(JTable jTable) {
            SB.setTableHeaderBold(jTable);

            for (int i = 0; i < titles.length; i++) {
                jTable.getColumnModel().getColumn(i).setHeaderValue(titles[i]);
                jTable.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
            }

        }

    }

    /**
     * The underlying model. Field initialisers run before the constructor body, so both this and
     * the sorter exist by the time initComponents sets the table's model.
     */
    private final TableModelCurves model = new TableModelCurves();

    /**
     * The table's real model. It reorders rows when a header is clicked, and reallocateIndexes
     * must be called after the number of curves changes.
     */
    private final TableSorter sorter = new TableSorter(model);

    // Private fields
    private final Well well;

    /**
     * The same Curves object the well returns, shared with the rest of the program. Row counts and
     * values are always read live from it.
     */
    private final Curves curves;

    /**
     * Cached result of parsing the last imported file. It is kept between Read clicks so a second
     * import of the same path reuses the curve setup held in the LogFile. It is cleared when a
     * different path is chosen.
     */
    private LogFile logFile = null;

    /** Creates new form DialogCurves */
    public DialogCurves(Frame parent, boolean modal, Well well) throws SQLException {

        // Order matters here. initComponents builds the table bound to the sorter, and the well
        // and its curves are set next. Only then can init size the columns and register as an
        // observer. SQLException from init reaches the caller.
        super(parent, modal);
        initComponents(); // NetBeans Visual Editor initialisation
        this.well = well;
        curves = well.getCurves();
        init(well);
    }

    private void init(Well well) throws SQLException {

        // Headers and widths are applied here, not at construction, because the table's columns
        // only exist after initComponents has given it the sorter.
        model.setupTable(jTableCurves);
        setTitle("Wireline Logs : " + well.getWellName());
        getRootPane().setDefaultButton(jButtonClose);
        sorter.addMouseListenerToHeaderInTable(jTableCurves);
        // Builds the sorter's row mapping for the current curves before the first display.
        sorter.reallocateIndexes();
        sorter.fireTableDataChanged();

        // Without write permission, only Read and Delete are disabled. Edit, Save as, Help and
        // Close stay usable.
        if (!well.canWrite(well.getDataModel(), null)) {
            jButtonRead.setEnabled(false);
            jButtonDelete.setEnabled(false);
        }

        // From here on, any change the Curves collection notifies triggers update, which refreshes
        // the table.
        curves.addObserver(this);

    }

    /**
     * @inherited
     */
    public void update(Observable obs, Object obj) {
        // Observer.update cannot throw checked exceptions, so failures are printed to the console
        // and the dialog stays open.
        try {
            // The notification is acted on only when it comes from the well's current Curves
            // object, compared by identity.
            if (obs == well.getCurves()) {
                sorter.reallocateIndexes();
                sorter.fireTableDataChanged();
            }
        }
        catch (Exception e) {
            System.out.println("Exception in update method: " + e); /*debug*/
        }
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    //GEN-BEGIN:initComponents
    private void initComponents() {jSeparator1 = new JSeparator();jScrollPane1 = new JScrollPane();jTableCurves = new JTable();jButtonClose = new JButton();jButtonRead = new JButton();jButtonDelete = new JButton();jButtonHelp = new JButton();jButtonEdit = new JButton();jSeparator2 = new JSeparator();jButtonSaveAs = new JButton();setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);setMinimumSize(new Dimension(550, 250));jTableCurves.setModel(sorter);jScrollPane1.setViewportView(jTableCurves);jButtonClose.setText("Close");jButtonClose.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {jButtonCloseActionPerformed(evt);}});jButtonRead.setText("Read...");jButtonRead.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {jButtonReadActionPerformed(evt);}});jButtonDelete.setText("Delete");jButtonDelete.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {jButtonDeleteActionPerformed(evt);}});jButtonHelp.setText("Help");jButtonHelp.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {jButtonHelpActionPerformed(evt);}});jButtonEdit.setText("Edit...");jButtonEdit.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {jButtonEditActionPerformed(evt);}});jButtonSaveAs.setText("Save as...");jButtonSaveAs.setToolTipText("Save selected curve in age scale");jButtonSaveAs.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {jButtonSaveAsActionPerformed(evt);}});GroupLayout layout = new GroupLayout(getContentPane());getContentPane().setLayout(layout);layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 629, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jButtonClose, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE).addComponent(jButtonHelp, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jSeparator2).addComponent(jButtonDelete, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jButtonEdit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jButtonRead).addComponent(jButtonSaveAs)).addContainerGap()));layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] {jButtonClose, jButtonDelete, jButtonEdit, jButtonHelp, jButtonRead, jButtonSaveAs, jSeparator2});layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 335, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addComponent(jButtonRead).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonEdit).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonDelete).addGap(18, 18, 18).addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonSaveAs).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jButtonHelp).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonClose))).addContainerGap()));pack();}//GEN-END:initComponents

    private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
        // The window is set to DISPOSE_ON_CLOSE, so Close acts just like closing the window from
        // its frame.
        dispose();
    }//GEN-LAST:event_jButtonCloseActionPerformed

    private void jButtonReadActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonReadActionPerformed
        new SbugsFileFilter();
        final JFileChooser jFileChooser = new JFileChooser();
        // The last import location is read from Lastval under two keys. If that read fails, setDir
        // stays null, and a null current directory makes JFileChooser start in the user's default
        // directory.
        File setDir = null;
        try {
            setDir = new File(Lastval.getString(well.getDataModel(), "WINLOGIMP", "UNXLOGIMP"));
        }
        catch (SQLException ex) {
        }
        jFileChooser.setCurrentDirectory(setDir);
        final SbugsFileFilter filter = new SbugsFileFilter();
        filter.addExtension("txt");
        int returnVal = jFileChooser.showOpenDialog(this);
        // Cancelling the chooser ends the handler with no change at all.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = jFileChooser.getSelectedFile();
            try {
                // The chosen path is remembered and committed before the file is parsed, so it is
                // kept even if reading later fails.
                Lastval.putString(well.getDataModel(), "WINLOGIMP", "UNXLOGIMP", file.getPath());
                well.getDataModel().commit();

                // if we've previously read the file, there may be a
                // stored list of curves definitions. In this case,
                // don't reauthor the LogFile
                if (logFile != null && !file.getPath().equals(logFile.getPath())) {
                    // reuse of a log file object for another file
                    // TODO: ideally, we should actually check that the
                    // file is still same, with same contents,
                    // otherwise we will end up specifying the
                    // curve data that is different to that
                    // displayed in the DialogCurveReader
                    logFile = null;
                }
                // Only a freshly parsed file is checked for warnings. A format error takes
                // precedence, and the unread-columns warning appears only when there was no format
                // error.
                if (logFile == null) {
                    logFile = new LogFile(file);
                    // warn if there are suspicious log values
                    if (logFile.hasformatException()) {
                        JOptionPane.showMessageDialog(this, "Warning: there were errors encountered during file read. Check for missing or suspicious log values.",
                                                      getTitle(),
                                                      JOptionPane.WARNING_MESSAGE);
                    }
                    // warn if there are unrecognized columns
                    else if (logFile.hasUnreadColumns()) {
                        JOptionPane.showMessageDialog(this,
                            "Warning: the following columns could not be read because the format is not supported:\n" +
                                                      logFile.getUnreadColumns(),
                                                      getTitle(),
                                                      JOptionPane.WARNING_MESSAGE);
                    }
                }
                // Modal, so this call blocks until the user closes the reader. Its public fields
                // are then read as the user's choices.
                DialogCurveReader dialog = new DialogCurveReader(this, true,
                    well, logFile);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                // logDef, getCurve and comment are parallel arrays indexed by the same i. The
                // position i is also passed to the Curve constructor along with its definition.
                if (dialog.isOK()) {
                    List<Curve> newCurves = new ArrayList<Curve>();
                    for (int i = 0; i < dialog.logDef.length; i++) {
                        if (dialog.getCurve[i]) {
                            // The wait cursor is set per selected curve, and the finally block
                            // below restores the default cursor however the handler ends.
                            this.setCursor(Cursor.getPredefinedCursor(Cursor.
                                WAIT_CURSOR));
                            Curve curve = new Curve(well.getDataModel(), logFile,
                                dialog.units, dialog.logDef[i], i,
                                dialog.depthFilter, well.getType(),
                                dialog.comment[i]);
                            // A null top depth means no values were read for this curve; adding
                            // stops here, but curves already added are still committed and
                            // announced below.
                            if (curve.getTopDepth() == null) {
                                JOptionPane.showMessageDialog(this,
                                    "Could not read any data from file for curve: " +
                                    dialog.logDef[i]);
                                break;
                            }
                            // Yes adds the overlapping curve anyway, No skips just this curve, and
                            // Cancel stops the whole loop. Closing the prompt returns neither NO
                            // nor CANCEL, so the curve is then added as for Yes.
                            if (curves.checkOverlap(curve)) {
                                int opt = JOptionPane.
                                    showConfirmDialog(this,
                                    "The curve:" + dialog.logDef[i].getAbr() +
                                    " overlaps other curves in the database." +
                                    " Continue to add curve (not recommended)?",
                                    "Curves overlap",
                                    JOptionPane.YES_NO_CANCEL_OPTION);
                                if (opt == JOptionPane.CANCEL_OPTION) {
                                    break;
                                } else if (opt == JOptionPane.NO_OPTION) {
                                    continue;
                                }
                            }
                            // The curve goes into the well, and the well's Curves may notify this
                            // dialog. It is also collected in newCurves for the single event sent
                            // after the loop.
                            well.addCurve(curve);
                            newCurves.add(curve);
                        }
                    }
                    // The table is refreshed and the data model committed even when no curve was
                    // added, for example when the first selected curve had no data.
                    sorter.reallocateIndexes();
                    sorter.fireTableDataChanged();
                    well.getDataModel().commit();
                    // Listeners hear about additions only when at least one curve was added. All
                    // new curves go in one Addition event.
                    if (newCurves.size() > 0) {
                        well.setDataChanged();
                        well.notifyObservers(new DataChangedEvent(DataChangedEvent.ChangeType.
                            Addition, Curve.class, newCurves));
                    }
                }
            }
            catch (SBPermissionException pe) {
                JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(),
                                              JOptionPane.WARNING_MESSAGE);
            }
            catch (FileNotFoundException fnf) {
                JOptionPane.showMessageDialog(this, "File not found", getTitle(),
                                              JOptionPane.WARNING_MESSAGE);
            }
            catch (IOException ioe) {
                // After the stack trace, the raw file is opened in a preview dialog so the user
                // can see why it could not be parsed.
                StackError.showStackError("Problem reading file", ioe);
                DialogFilePreview dialog = new DialogFilePreview(this, true,
                    file.getPath());
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
            }
            catch (SBException sql) {
                // Database failures roll back the data model so that partly added curves are not
                // left uncommitted. Permission errors only show their message.
                well.getDataModel().doRollback();
                FrameRensaza.showStackError("SQL Error", sql,
                                           well.getDataModel());
            }
            catch (SQLException sql) {
                well.getDataModel().doRollback();
                FrameRensaza.showStackError("SQL Error", sql,
                                           well.getDataModel());
            }
            finally {
                this.setCursor(Cursor.getDefaultCursor());
            }
        }
    }//GEN-LAST:event_jButtonReadActionPerformed

    private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
        // getSelectedRow returns -1 when nothing is selected.
        if (jTableCurves.getSelectedRow() < 0) {
            JOptionPane.showMessageDialog(this, "No curves selected", getTitle(),
                                          JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Selected rows are view indices. Each is mapped through the sorter to the model index
            // in the curves list. All curves are collected before anything is deleted, so later
            // indices are not shifted by earlier removals.
            int[] selection = jTableCurves.getSelectedRows();
            LinkedList<Curve> toDelete = new LinkedList<Curve>();
            for (int i = 0; i < selection.length; i++) {
                toDelete.add( curves.getCurves().get(sorter.getIndexOf(
                    selection[i])));
            }
            // The prompt matches the count: one curve gives "Really delete this curve?", and three
            // give "Really delete these 3 curves?".
            int opt = JOptionPane.showConfirmDialog(this,
                "Really delete " +
                (toDelete.size() == 1 ? "this curve?" :
                 "these " + toDelete.size() + " curves?"), getTitle(),
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Any answer other than Yes returns here, and the finally block still restores the
            // cursor.
            if (opt != JOptionPane.OK_OPTION) {
                return;
            }
            // The commit follows the deletion, and the Deletion event carries the same list that
            // was removed. The table refresh comes last so the sorter's mapping matches the
            // shortened list.
            well.deleteCurves(toDelete);
            well.getDataModel().commit();
            well.setDataChanged();
            well.notifyObservers(new DataChangedEvent(DataChangedEvent.ChangeType.
                Deletion, Curve.class, toDelete));
            sorter.reallocateIndexes();
            sorter.fireTableDataChanged();
        }
        catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(),
                                          JOptionPane.WARNING_MESSAGE);
        }
        catch (SQLException sql) {
            well.getDataModel().doRollback();
            FrameRensaza.showStackError("SQL Error", sql,
                                       well.getDataModel());
        }
        finally {
            this.setCursor(Cursor.getDefaultCursor());
        }

    }//GEN-LAST:event_jButtonDeleteActionPerformed

    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        FrameRensaza.openHelp("howtowireline.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    private void jButtonEditActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEditActionPerformed
        if (jTableCurves.getSelectedRow() < 0) {
            JOptionPane.showMessageDialog(this, "No curves selected", getTitle(),
                                          JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Only the first selected row is edited. JTable.getSelectedRow returns the lowest selected
        // view index, and it is mapped to the model through the sorter.
        Curve curve = curves.getCurves().get(sorter.getIndexOf(jTableCurves.
            getSelectedRow()));
        DialogCurve dialog = new DialogCurve(this, true, curve,
            well);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // The edit dialog is modal, so this runs after it closes and repaints the table with any
        // changed values.
        model.fireTableDataChanged();

    }//GEN-LAST:event_jButtonEditActionPerformed


    private void jButtonSaveAsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSaveAsActionPerformed
        if (jTableCurves.getSelectedRow() < 0) {
            JOptionPane.showMessageDialog(this, "No curves selected", getTitle(),
                                          JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The export uses the first selected curve only, mapped from view to model index.
        Curve curve = curves.getCurves().get(sorter.getIndexOf(jTableCurves.
            getSelectedRow()));


        try {
            // Check that there is a depth/age curve to which these data can
            // be written
            SBdb db = well.getDataModel();
            // Interpretations are loaded and then counted by walking the iterator, because only
            // the count decides whether the user must choose a version.
            well.loadInterps();
            WellInterp wellInterp;
            Iterator it = well.getInterpIterator();
            int nInterps = 0;
            while (it.hasNext()) {
                nInterps++;
                it.next();
            }

            // With more than one interpretation, the user picks one in a modal dialog. Only the
            // first selected version is used, and an empty or missing selection ends the export
            // quietly.
            if (nInterps > 1) {
                // for multiple interpretations, request which version:
                final List<Well> wells = new ArrayList<Well>();
                wells.add(well);
                DialogSelectVersion dialog = new DialogSelectVersion(this, true, db, wells);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                //@todo: support multiple selection
                if (dialog.selection == null || dialog.selection.isEmpty()) {
                    return;
                }
                wellInterp = well.getInterp(dialog.selection.get(0).getInterpID());
            }
            else {
                // Single interp available, so use this
                wellInterp = well.getInterp(0);
            }
            if (wellInterp == null) {
                JOptionPane.showMessageDialog(this,
                	"There is no are no data for this version, for this well.",
                                              getTitle(), JOptionPane.INFORMATION_MESSAGE);
               return;
            }
            wellInterp.loadLOC(well.getWellID());
            // The depth/age curve needs at least two points before ages can be looked up. For a
            // single point or none, the user is told and nothing is written.
            if (wellInterp.getLOC() == null || wellInterp.getLOC().getSize() < 2) {
               JOptionPane.showMessageDialog(this,
                  "There is no depth/age curve selected for version: " +
                  wellInterp.toString() + ", for this well.",
                  getTitle(), JOptionPane.INFORMATION_MESSAGE);
               return;
            }

            boolean valueFound = false;
            // The trace is scanned until one depth gives an age above zero. If none does, the file
            // chooser is never shown.
            for (Curve.CurveValue v : curve.getTrace()) {
               double age = wellInterp.getLOC().getAge(v.getDepth(), false);
               if (age > 0) {
                  valueFound = true;
                  break;
               }

            }
            if (!valueFound) {
               JOptionPane.showMessageDialog(this,
                  "The log curve depth values to not intersect the depth/age curve.",
                                             getTitle(), JOptionPane.INFORMATION_MESSAGE);
              return;
           }
           // Offer to save the age curve
            File file = SbugsIO.chooseFileToWrite(well.getDataModel(), this,
                                                  "LOGAGE", "LOGAGE",
                                                  new String[]{"txt", "csv"},
                                                   new String[]{"Text files", "Comma Separated Value files"},
                                                   SB.makeFileName(
                                                  well.getWellCode()) + "_" + curve.getAbr());
            if (file != null) {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               try {
                    char delim = '\t';
                    String fileName = file.getPath();
                    // The extension chooses the delimiter. "logs.csv" gives commas, "logs.txt"
                    // keeps tabs, and "logs" or "logs.dat" become "logs.txt" or "logs.dat.txt"
                    // with tabs. The comparison ignores case.
                    if (!fileName.toLowerCase().endsWith(".txt")) {
                        if (fileName.toLowerCase().endsWith(".csv")) {
                            delim = ',';
                        }
                        else {
                            fileName += ".txt";
                        }
                    }
                    // try-with-resources closes the writer before the confirmation below is shown,
                    // even if a write fails.
                    try (FileWriter out = new FileWriter(fileName)) {
                        // Lines end in CRLF. A title line comes first, then a header naming the
                        // age column, the curve abbreviation and the depth column.
                        out.write("StrataBugs wireline curve on age scale\r\n");
                        out.write("Age" + delim + curve.getAbr() + delim +
                                  "Depth\r\n");

                        for (Curve.CurveValue v : curve.getTrace()) {
                            // Each trace value is converted to age again here. Only values whose
                            // age is zero or more are written. The age goes through SB.floatString
                            // with 2, and the depth through DepthUtils.convFromM with the well's
                            // units.
                            double age = wellInterp.getLOC().getAge(v.getDepth(), false);
                            if (age >= 0) {
                                out.write(SB.floatString(age, 2) + delim +
                                          v.getValue() + delim +
                                          DepthUtils.convFromM(v.getDepth(), well.getWellUnits()) + "\r\n");
                            }
                        }

                        // A blank line ends the file.
                        out.write("\r\n");
                    }
                // The file name is remembered under LOGAGE only when the user presses OK on this
                // notice. A failure to store it is printed and not shown to the user.
                if (JOptionPane.showConfirmDialog(this,
                            "File '" + fileName + "' written",
                            "File Saved", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                        try {
                            Lastval.putString(db, "LOGAGE", fileName);
                            db.commit();
                        }
                        catch (java.sql.SQLException sql) {
                            sql.printStackTrace();
                        }
                    }
                }
                catch (java.io.IOException ex) {
                    JOptionPane.showMessageDialog(this, "Error writing file: " + ex.getMessage());
                    ex.printStackTrace();
                }
                finally {
                    this.setCursor(Cursor.getDefaultCursor());
                }
            }
        }
        catch (java.sql.SQLException sql) {
        	// Database errors from loading interpretations or depth/age curves are shown without
        	// rollback, since this handler commits only the remembered file name.
        	FrameRensaza.showStackError("SQL Error", sql,
                well.getDataModel());
        }
        catch (util.SBException sql) {
            FrameRensaza.showStackError("SQL Error", sql,
                well.getDataModel());
        }

    }//GEN-LAST:event_jButtonSaveAsActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonClose;
    private javax.swing.JButton jButtonDelete;
    private javax.swing.JButton jButtonEdit;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonRead;
    private javax.swing.JButton jButtonSaveAs;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    /**
     * This table displays the sorter, not the model, so its row indices are view positions. Every
     * lookup into curves converts them with sorter.getIndexOf.
     */
    private javax.swing.JTable jTableCurves;
    // End of variables declaration//GEN-END:variables


    Well getWell() {
        // Returns the well given at construction. The field is final, so the same well is returned
        // for the dialog's whole life.
        return well;
    }
}
