/*
 * Shows the events to merge in a single-selection list; the chosen one is kept and every other
 * listed event is folded into it through mergeEvent. For each use table, mergeEvent first drops
 * the donor's rows that would duplicate the target's and then repoints the rest. All database
 * changes of one merge run in one transaction, committed once after the last donor. Only after
 * that commit are the charts told to merge correlation lines and observers notified of each donor.
 * mergeEvent is static and leaves committing to its caller, so a taxon merge can reuse it inside
 * its own transaction.
 */
package rensaza;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import ixtenix.core.ChartManager;

import model2_1.SBEvent;
import model2_1.SBdb;

import util.SBException;
import util.SBPermissionException;

/**
 * Merges dictionary events (of one taxon and one type) into the one chosen to keep: their picks in
 * wells, composite standards and correlation lines move to it, and the others are deleted. Where
 * the kept event is already picked in the same place, the other pick is dropped.
 */
public class DialogMergeEvents extends SBDialog {

    /** The tables holding event uses, each with the columns that with ev_id make a use unique. */
    private static final String[][] USE_TABLES = {
        {"EVENTS", "well_id", "interp_id", "ev_type"},
        {"CMPSTDEV", "std_id", "ev_type"},
        {"CHTLN_EV", "corrsch_id", "ev_type"}};

    private final SBdb db;
    private final ChartManager chartManager;
    private final DefaultListModel<SBEvent> model = new DefaultListModel<>();
    /**
     * True only once a merge has been committed and the charts updated; it stays false on cancel
     * or error.
     */
    boolean isOK = false;

    public DialogMergeEvents(Frame parent, boolean modal, List<SBEvent> events, SBdb db, ChartManager chartManager) {
        super(parent, modal);
        this.db = db;
        this.chartManager = chartManager;
        for (SBEvent event : events) {
            model.addElement(event);
        }
        initComponents();
        setTitle("Merge Events");
        // Preselects the first event; on an empty list JList ignores the index, and merge then
        // reports that nothing is selected.
        jList.setSelectedIndex(0);
    }

    /** Moves the uses of an event to another and deletes it (not committed). */
    static void mergeEvent(SBdb db, SBEvent donor, SBEvent target) throws SQLException, SBException, SBPermissionException {
        for (String[] t : USE_TABLES) {
            String table = db.DBTableName(t[0]);
            // Builds the match of the key columns between the outer row and alias k; for CMPSTDEV
            // it reads " AND k.std_id=T.std_id AND k.ev_type=T.ev_type", T being the table name as
            // DBTableName returns it.
            StringBuilder same = new StringBuilder();
            for (int i = 1; i < t.length; i++) {
                same.append(" AND k.").append(t[i]).append('=').append(table).append('.').append(t[i]);
            }
            // Deleting first matters: a donor row whose key columns already appear on a target row
            // would become a duplicate once repointed, so it is dropped and the target's pick
            // stands.
            db.update("DELETE FROM " + table + " WHERE ev_id=? AND EXISTS (SELECT 1 FROM " + table + " k WHERE k.ev_id=?" + same + ")",
                    donor.getEvID(), target.getEvID());
            // The remaining donor rows now have no twin on the target and take its ev_id.
            db.update("UPDATE " + table + " SET ev_id=? WHERE ev_id=?", target.getEvID(), donor.getEvID());
        }
        // With no uses left in the three tables, the donor event itself is deleted.
        db.deleteSBEvent(donor);
    }

    private void merge() {
        SBEvent target = jList.getSelectedValue();
        if (target == null) {
            JOptionPane.showMessageDialog(this, "Select the event to keep", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The count excludes the kept event: with three listed, the question names 2 event(s).
        if (JOptionPane.showConfirmDialog(this, "Merge " + (model.size() - 1) + " event(s) into '" + target + "'?", getTitle(),
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            for (int i = 0; i < model.size(); i++) {
                // Compared by reference, so the kept event is skipped only as the very object held
                // in the list.
                if (model.get(i) != target) {
                    mergeEvent(db, model.get(i), target);
                }
            }
            // One commit covers every donor; an exception from any of them rolls all of them back
            // in the catches below.
            db.commit();
            for (int i = 0; i < model.size(); i++) {
                if (model.get(i) != target) {
                    // Chart and observer updates follow the commit, so they only reflect merges
                    // that are stored.
                    chartManager.mergeEventCorrelationLines(model.get(i), target);
                    db.notifyObservers(model.get(i));
                }
            }
            isOK = true;
            setOK();
        } catch (SBPermissionException pe) {
            db.doRollback();
            JOptionPane.showMessageDialog(this, pe.getMessage(), "Permission Error", JOptionPane.WARNING_MESSAGE);
        } catch (SQLException | SBException e) {
            db.doRollback();
            FrameRensaza.showStackError("Error merging events", e, db);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void initComponents() {
        jList = new JList<>(model);
        jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scroll = new JScrollPane(jList);
        JLabel jLabel = new JLabel("Select the event to keep:");
        JButton jButtonMerge = new JButton("Merge");
        JButton jButtonCancel = new JButton("Cancel");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jButtonMerge.addActionListener(evt -> merge());
        jButtonCancel.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabel)
                .addComponent(scroll, GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonMerge).addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonMerge, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jLabel)
                .addComponent(scroll, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonMerge).addComponent(jButtonCancel)));
        pack();
    }

    private JList<SBEvent> jList;
}
