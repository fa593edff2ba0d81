/*
 * Edits a working list of lithology rows that is kept apart from the well. The constructor gives
 * the table model the well's units and type, the lithology descriptions, and combo boxes of
 * lithologies and of Left/Centre/Right alignment. initList then copies the well's rows into
 * model.list, which the table shows and the buttons change in place. Save checks each row, sorts
 * the list, stores it in the well, commits and reloads from the well, so the table then shows what
 * was saved.
 */
package rensaza;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import rensaza.uiutil.TableUtils;

import model2_1.LithBase;
import model2_1.LithInterval;
import model2_1.LithQualifier;
import model2_1.SBdb;
import model2_1.Well;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SBException;

/**
 * Dialog which edits the interpreted lithology of a well: its intervals and qualifiers, edited in
 * a table (TableModelIntLith) holding a copy of the well's lithology. Save replaces the well's
 * lithology with the table's and commits; Close drops unsaved changes.
 */
public class DialogIntLith extends JDialog {

    /**
     * The model owns the list the table shows, and every edit and button here works on model.list.
     */
    private final TableModelIntLith model = new TableModelIntLith();
    private final SBdb sbdb;
    private final Well well;

    public DialogIntLith(Frame parent, boolean modal, SBdb sbdb, Well well) throws SQLException, SBException {
        super(parent, modal);
        this.sbdb = sbdb;
        this.well = well;
        model.units = well.getWellUnits();
        model.type = well.getType();
        model.lithdesc = sbdb.getLithdesc();
        model.intervalComboBox = sbdb.getLithologyCombo(false);
        model.alignmentComboBox = new JComboBox(new String[]{"Left", "Centre", "Right"});
        // The copy is made before the table exists, so no redraw is asked for. setupTable runs
        // after initComponents because it needs the created table.
        initList(false);
        initComponents();
        model.setupTable(jTableLith);
        setTitle("Interpreted Lithology : " + well.getWellName());
        // Without write permission, Save is disabled and its tooltip gives the reason, while the
        // other buttons still edit the working copy.
        if (!well.canWrite(sbdb, null)) {
            jButtonSave.setEnabled(false);
            jButtonSave.setToolTipText(well.getDeniedReason(sbdb, "well", false));
        }
    }

    public Well getWell() {
        return well;
    }

    /**
     * Fills the table with a copy of the well's intervals and qualifiers, dropping unsaved
     * changes; reload redraws the table (once it is shown).
     */
    public void initList(boolean reload) throws SQLException, SBException {
        // New objects are built so that table edits change only the copies until Save.
        List<LithBase> list = new ArrayList<>();
        for (LithBase b : well.getLithIntervals()) {
            if (b instanceof LithInterval) {
                list.add(new LithInterval(sbdb, b.getTopDepth(), ((LithInterval) b).getBaseDepth(), b.getLithology()));
            } else {
                LithQualifier q = new LithQualifier(sbdb);
                q.setTopDepth(b.getTopDepth());
                q.setLithology(b.getLithology());
                q.setXpos(((LithQualifier) b).getXpos());
                q.setAlignment(((LithQualifier) b).getAlignment());
                list.add(q);
            }
        }
        model.list = list;
        if (reload) {
            model.fireTableDataChanged();
        }
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        jTableLith = new JTable(model);
        jButtonAddInterval = new JButton("Add interval");
        jButtonAddQualifier = new JButton("Add qualifier");
        jButtonDelete = new JButton("Delete");
        jButtonSave = new JButton("Save");
        jButtonClose = new JButton("Close");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jTableLith.setRowHeight(20);
        jScrollPane1.setViewportView(jTableLith);
        jButtonAddInterval.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // A new interval starts at the base of the deepest one, with no thickness yet.
                double top = 0;
                for (LithBase b : model.list) {
                    if (b instanceof LithInterval) {
                        top = Math.max(top, ((LithInterval) b).getBaseDepth());
                    }
                }
                addRow(new LithInterval(sbdb, top, top, null));
            }
        });
        jButtonAddQualifier.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                LithQualifier q = new LithQualifier(sbdb);
                int row = jTableLith.getSelectedRow();
                // Without a selected row the qualifier starts at depth 0. It has no lithology yet,
                // so Save stops at it until one is chosen.
                q.setTopDepth(row >= 0 ? model.list.get(row).getTopDepth() : 0);
                addRow(q);
            }
        });
        jButtonDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Each selected row is passed to model.list's remove, and then the whole table is
                // redrawn.
                TableUtils.removeSelectedRows(jTableLith, model.list::remove);
                model.fireTableDataChanged();
            }
        });
        jButtonSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSaveActionPerformed(evt);
            }
        });
        jButtonClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(jButtonAddInterval, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonAddQualifier, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonDelete, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonSave, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonClose, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jButtonAddInterval)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonAddQualifier)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonDelete)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonSave)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonClose)))
                .addContainerGap())
        );
        pack();
    }

    private void addRow(LithBase lith) {
        // New rows go at the end and are selected so they can be edited at once; the list is put
        // in order only at Save.
        model.list.add(lith);
        model.fireTableDataChanged();
        int row = model.list.size() - 1;
        jTableLith.getSelectionModel().setSelectionInterval(row, row);
    }

    /**
     * Every row needs a lithology, and an interval a base not above its top; the first row
     * failing leaves the dialog open with that row selected.
     */
    private void jButtonSaveActionPerformed(ActionEvent evt) {
        // Finishing the open cell edit first puts its value into the list, so the checks see it.
        TableUtils.stopEditing(jTableLith);
        for (int r = 0; r < model.list.size(); r++) {
            LithBase b = model.list.get(r);
            // Rows are reported 1-based: an interval in the third row with top 120 and base 100
            // gives "Base is above top in row 3".
            String msg = b.getLithology() == null ? "Select a lithology"
                    : b instanceof LithInterval && ((LithInterval) b).getBaseDepth() < b.getTopDepth() ? "Base is above top" : null;
            if (msg != null) {
                jTableLith.getSelectionModel().setSelectionInterval(r, r);
                JOptionPane.showMessageDialog(this, msg + " in row " + (r + 1), getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        try {
            // The list is sorted in its natural order before the well takes it.
            Collections.sort(model.list);
            well.setLithIntervals(model.list);
            sbdb.commit();
            // Reloading rebuilds the table from the well, so the rows are again copies of what was
            // just stored.
            initList(true);
        } catch (SQLException | SBException sql) {
            // On failure the database change is rolled back and the table keeps the user's rows,
            // so Save can be tried again.
            sbdb.doRollback();
            FrameRensaza.showStackError("Error", sql, sbdb);
        }
    }

    private JButton jButtonAddInterval;
    private JButton jButtonAddQualifier;
    private JButton jButtonClose;
    private JButton jButtonDelete;
    private JButton jButtonSave;
    private JScrollPane jScrollPane1;
    private JTable jTableLith;
}
