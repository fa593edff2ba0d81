/*
 * Lists the taxa to merge in a table with their usage counts and preselects the offered target. On
 * Merge it refuses if a restricted user can't reach any listed taxon, asks for confirmation, then
 * calls the static merge. That method handles the donors in list order inside one transaction: it
 * gets each donor's chart merge from the chart manager, merges or relinks its events, adds the
 * target to its groups, and folds shared occurrences in addCoOccurrences. It then deletes all
 * donors and commits. Only after the commit are the recorded chart merges applied and listeners of
 * donors and target notified; on error it rolls back and rethrows.
 */
package rensaza;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import ixtenix.core.ChartManager;

import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Taxon;
import model2_1.TxGroup;

import util.SB;
import util.SBException;
import util.SBPermissionException;

/**
 * Merges taxa into the one chosen to keep. The others' occurrences (counts added where both
 * occur alike in one analysis), chart panels and group memberships pass to it; their events are
 * merged into its events of the same name and type, or else linked to it; then they are deleted.
 */
public class DialogMergeTaxa extends SBDialog {

    /**
     * Column headers; each column after the first reads the entry at its index minus one in that
     * row's counts array.
     */
    private static final String[] TITLES = {"Taxon", "Occurrences", "Wells", "Groups", "Events"};
    private final SBdb db;
    private final ChartManager chartManager;
    private final List<Taxon> taxa;
    /**
     * One array per taxon, in the order of taxa, holding the values of columns 1 to 4.
     */
    private final List<int[]> counts = new ArrayList<>();
    private final AbstractTableModel model = new AbstractTableModel() {
        @Override
        public int getRowCount() {
            return taxa.size();
        }

        @Override
        public int getColumnCount() {
            return TITLES.length;
        }

        @Override
        public String getColumnName(int col) {
            return TITLES[col];
        }

        @Override
        public Object getValueAt(int row, int col) {
            // Column 0 shows the taxon; column 3, for example, shows counts.get(row)[2], the value
            // from checkGroupOcc.
            return col == 0 ? taxa.get(row).toString() : counts.get(row)[col - 1];
        }
    };

    public DialogMergeTaxa(Window parent, boolean modal, SBdb db, List<Taxon> taxa, ChartManager chartManager) throws SQLException {
        this(parent, modal, db, taxa, null, chartManager);
    }

    /**
     * @param target the taxon offered to keep, or null for the first
     */
    public DialogMergeTaxa(Window parent, boolean modal, SBdb db, List<Taxon> taxa, Taxon target, ChartManager chartManager)
            throws SQLException {
        super(parent, modal);
        this.db = db;
        this.chartManager = chartManager;
        // Copied so the table rows stay aligned with counts even if the caller's list changes
        // later.
        this.taxa = new ArrayList<>(taxa);
        for (Taxon t : this.taxa) {
            // Computed once on opening; the four values follow TITLES from its second entry on.
            counts.add(new int[]{t.checkOcc(false), t.checkOcc(true), t.checkGroupOcc(), db.getSBEvents(t.getSpecID()).size()});
        }
        initComponents();
        setTitle("Merge Taxa");
        // indexOf gives -1 for a target not in the list, which falls back to row 0; with no taxa
        // there is no row 0 and JTable rejects the interval, so at least one taxon must be passed.
        int row = target == null ? 0 : Math.max(this.taxa.indexOf(target), 0);
        jTable.setRowSelectionInterval(row, row);
    }

    /** Merges the donors into the target and deletes them; committed, or rolled back on error. */
    static void merge(SBdb db, ChartManager chartManager, List<Taxon> donors, Taxon target)
            throws SQLException, SBException, SBPermissionException {
        // The linked map keeps donors in processing order, so the updates after the commit run in
        // that same order.
        Map<Taxon, ChartManager.TaxonMerge> merges = new LinkedHashMap<>();
        List<Integer> specIDs = new ArrayList<>();
        try {
            for (Taxon donor : donors) {
                // Called with null here; the returned value is kept and passed back with the same
                // donor and target after the commit.
                merges.put(donor, chartManager.mergeTaxa(donor, target, null));
                // Re-read for each donor, so events relinked from an earlier donor count as the
                // target's for later ones: if donors A and B both have X and the target has none,
                // A's X is relinked and B's X is then merged into it.
                List<SBEvent> targetEvents = db.getSBEvents(target.getSpecID());
                for (SBEvent event : db.getSBEvents(donor.getSpecID())) {
                    SBEvent same = null;
                    for (SBEvent t : targetEvents) {
                        // Names match ignoring case, and only with the same isSingle; if several
                        // target events match, the last one found wins.
                        if (t.getName().equalsIgnoreCase(event.getName()) && t.isSingle() == event.isSingle()) {
                            same = t;
                        }
                    }
                    if (same != null) {
                        // Moves the donor event's uses onto the target's like event and deletes
                        // the donor event, inside this same transaction.
                        DialogMergeEvents.mergeEvent(db, event, same);
                    } else {
                        // No twin: the event keeps its name, abbreviation, description and flags
                        // but now belongs to the target.
                        db.updateSBEvent(event, new SBEvent.Builder().name(event.getName()).taxon(target).abr(event.getAbr())
                                .desc(event.getEvDesc()).isSingle(event.isSingle()).isGenerate(event.isGenerate()));
                    }
                }
                for (TxGroup group : donor.getGroups()) {
                    // The target joins every group the donor belonged to.
                    group.addTaxa(Collections.singletonList(target));
                }
                // Runs before deleteSpecies, so the shared occurrences are already summed into the
                // target's rows.
                addCoOccurrences(db, donor, target);
                specIDs.add(donor.getSpecID());
            }
            // All donors are deleted in one call, once every donor's data has been moved.
            db.deleteSpecies(specIDs, false, target, false);
            db.commit();
        } catch (SQLException | SBException | SBPermissionException e) {
            // Rolls back the whole merge, every donor included, then rethrows so the dialog can
            // report it; callers need not roll back again.
            db.doRollback();
            throw e;
        }
        // Charts already loaded take the merge once it is stored.
        for (Map.Entry<Taxon, ChartManager.TaxonMerge> e : merges.entrySet()) {
            chartManager.mergeTaxa(e.getKey(), target, e.getValue());
            e.getKey().notifyListeners();
        }
        target.notifyListeners();
    }

    /**
     * Where donor and target occur in the same analysis as the same occurrence type, adds the
     * donor's counts to the target's occurrence and deletes the donor's (not committed).
     */
    private static void addCoOccurrences(SBdb db, Taxon donor, Taxon target) throws SQLException {
        // The six columns that, with spec_id, identify an occurrence; used as the WHERE keys of
        // both statements below.
        String keys = "well_id=? AND samp_id=? AND analy_id=? AND reworked=? AND ident_type=? AND spectype_id=?";
        String table = db.DBTableName("TAXONOCC");
        List<Object[]> rows = new ArrayList<>();
        // The self-join returns the donor's rows (alias d) whose six key columns match a target
        // row (alias t); donor rows without such a match are left untouched here.
        try (PreparedStatement ps = db.getDatabase().prepareStatement(db.modQuery("SELECT d.well_id,d.samp_id,d.analy_id,"
                + "d.reworked,d.ident_type,d.spectype_id,d.coarse,d.medium,d.fine FROM " + table + " d, " + table + " t WHERE "
                + "d.spec_id=? AND t.spec_id=? AND t.well_id=d.well_id AND t.samp_id=d.samp_id AND t.analy_id=d.analy_id "
                + "AND t.reworked=d.reworked AND t.ident_type=d.ident_type AND t.spectype_id=d.spectype_id"))) {
            ps.setInt(1, donor.getSpecID());
            ps.setInt(2, target.getSpecID());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Columns 1 to 6 hold the keys, and 7 to 9 the coarse, medium and fine counts.
                    Object[] row = new Object[9];
                    for (int i = 0; i < 9; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    // All rows are read and the result set closed before any update touches the
                    // same table.
                    rows.add(row);
                }
            }
        }
        // Each matched row gets its own pair of statements, closed after use.
        for (Object[] row : rows) {
            try (PreparedStatement up = db.getDatabase().prepareStatement(db.modQuery("UPDATE " + table
                    + " SET coarse=coarse+?,medium=medium+?,fine=fine+? WHERE spec_id=? AND " + keys));
                    PreparedStatement del = db.getDatabase().prepareStatement(db.modQuery("DELETE FROM " + table
                            + " WHERE spec_id=? AND " + keys))) {
                // Update parameters are 1–3 the donor's counts, 4 the target's spec_id and 5–10
                // the keys; delete parameters are 1 the donor's spec_id and 2–7 the keys.
                for (int i = 0; i < 3; i++) {
                    up.setObject(i + 1, row[6 + i]);
                }
                up.setInt(4, target.getSpecID());
                del.setInt(1, donor.getSpecID());
                for (int i = 0; i < 6; i++) {
                    up.setObject(5 + i, row[i]);
                    del.setObject(2 + i, row[i]);
                }
                // The target row is increased first: a target row with coarse 2 and a donor row
                // with coarse 3 leave coarse 5, and the donor row is then removed.
                up.executeUpdate();
                del.executeUpdate();
            }
        }
    }

    private void jButtonMergeActionPerformed() {
        int row = jTable.getSelectedRow();
        if (row < 0) {
            JOptionPane.showMessageDialog(this, "Select the taxon to keep", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Taxon target = taxa.get(row);
        List<Taxon> donors = new ArrayList<>(taxa);
        // Removes the target by equality, leaving the others in table order.
        donors.remove(target);
        // Checks every listed taxon, the target included, and stops before asking if any is
        // refused.
        for (Taxon t : taxa) {
            if (db.restrictedToDiscID(t.getDisc())) {
                JOptionPane.showMessageDialog(this, "As a restricted user you can't merge taxon '" + t + "'", getTitle(),
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }
        // Singular or plural by count: one donor gives "Merge 1 taxon into ...".
        if (JOptionPane.showConfirmDialog(this, "Merge " + donors.size() + (donors.size() == 1 ? " taxon" : " taxa") + " into '"
                + target + "'?\nThe merged taxa are deleted.", getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // merge has already rolled back on failure, so the catches below only report.
            merge(db, chartManager, donors, target);
            setOK();
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), "Permission Error", JOptionPane.WARNING_MESSAGE);
        } catch (SQLException | SBException e) {
            FrameRensaza.showStackError("Error merging taxa", e, db);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void initComponents() {
        jTable = new JTable(model);
        jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        SB.setTableHeaderBold(jTable);
        jTable.getColumnModel().getColumn(0).setPreferredWidth(300);
        JScrollPane scroll = new JScrollPane(jTable);
        JLabel jLabel = new JLabel("Select the taxon to keep:");
        JButton jButtonMerge = new JButton("Merge");
        JButton jButtonCancel = new JButton("Cancel");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jButtonMerge.addActionListener(evt -> jButtonMergeActionPerformed());
        jButtonCancel.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabel)
                .addComponent(scroll, GroupLayout.DEFAULT_SIZE, 550, Short.MAX_VALUE)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonMerge).addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonMerge, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jLabel)
                .addComponent(scroll, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonMerge).addComponent(jButtonCancel)));
        pack();
    }

    private JTable jTable;
}
