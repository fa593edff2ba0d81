/*
 * Finds taxa that are not used and deletes the ones the user picks. find fills the list model from
 * findTaxa and selects every entry; it runs when the dialog opens and each time the group checkbox
 * is toggled. delete removes the selected species, then the genera found unused among their genus
 * IDs, and commits once before notifying each taxon's listeners. Delete is disabled when the
 * database cannot be written.
 */
package rensaza;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import model2_1.Genus;
import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.Taxon;

import util.SBException;
import util.SBPermissionException;

/**
 * Lists the taxa that occur in no sample and are linked to no event (nor, unless asked, in a
 * group), and deletes those chosen, with the genera left without species.
 */
public class DialogTaxaDelete extends SBDialog {

    private final SBdb db;
    /**
     * Shared by find, which refills it, and the JList, which shows it and supplies the selection.
     */
    private final DefaultListModel<Taxon> model = new DefaultListModel<>();

    public DialogTaxaDelete(Frame parent, boolean modal, SBdb db) {
        super(parent, modal);
        this.db = db;
        initComponents();
        setTitle("Delete Non-occurring Taxa");
        jButtonDelete.setEnabled(SBRestrictable.canWrite(db));
        find();
    }

    /** The taxa that may be deleted: unused, and in no group unless group members are included. */
    List<Taxon> findTaxa(boolean includeGroupMembers) throws SQLException {
        List<Taxon> list = new ArrayList<>();
        for (Taxon taxon : db.getTaxa()) {
            // A taxon is kept only if its discipline is not restricted, checkOcc(false) is 0, and
            // it has no events. The group test is skipped when group members are included.
            if (!db.restrictedToDiscID(taxon.getDisc()) && taxon.checkOcc(false) == 0 && !taxon.hasEvents()
                    && (includeGroupMembers || taxon.checkGroupOcc() == 0)) {
                list.add(taxon);
            }
        }
        // Sorted by genus, so the list groups species of one genus together.
        Taxon.sort(list, Taxon.SortOrder.SORT_GENUS);
        return list;
    }

    private void find() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            model.clear();
            for (Taxon taxon : findTaxa(jCheckBoxGroups.isSelected())) {
                model.addElement(taxon);
            }
            // Selects every found taxon, so pressing Delete right away acts on all of them.
            jList.setSelectionInterval(0, model.size() - 1);
            jLabelCount.setText(model.size() + " taxa do not occur in samples");
        } catch (SQLException sql) {
            // model.clear has already run, so after an error the list is empty while the count
            // label keeps its previous text.
            FrameRensaza.showStackError("SQL Error finding taxa", sql, db);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void delete() {
        List<Taxon> taxa = jList.getSelectedValuesList();
        // With nothing selected the method returns without a message.
        if (taxa.isEmpty()) {
            return;
        }
        if (JOptionPane.showConfirmDialog(this, "Delete " + taxa.size() + " selected taxa?", getTitle(),
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            List<Integer> specIDs = new ArrayList<>();
            // A set, so a genus shared by several chosen taxa is passed once.
            HashSet<Integer> genIDs = new HashSet<>();
            for (Taxon taxon : taxa) {
                specIDs.add(taxon.getSpecID());
                genIDs.add(taxon.getGenID());
            }
            db.deleteSpecies(specIDs, false, null, false);
            // This is asked after the species are deleted, so the result reflects the database
            // without them.
            java.util.Set<Genus> genera = db.getUnusedGenera(genIDs);
            db.deleteGenera(genera);
            // One commit covers both the species and the genera; the rollback below undoes both
            // when either step fails.
            db.commit();
            for (Taxon taxon : taxa) {
                // Listeners are told only after the commit, so they never see a deletion that was
                // later rolled back.
                taxon.notifyListeners();
            }
            JOptionPane.showMessageDialog(this, taxa.size() + " taxa and " + genera.size() + " genera deleted.", getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            setOK();
        } catch (SBPermissionException pe) {
            // A permission failure shows its message only; SQL and SB errors roll back and show
            // the stack.
            JOptionPane.showMessageDialog(this, pe.getMessage(), "Permission Error", JOptionPane.WARNING_MESSAGE);
        } catch (SQLException | SBException e) {
            db.doRollback();
            FrameRensaza.showStackError("Error deleting taxa", e, db);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void initComponents() {
        jList = new JList<>(model);
        JScrollPane scroll = new JScrollPane(jList);
        jLabelCount = new JLabel(" ");
        jCheckBoxGroups = new JCheckBox("Include taxa that are members of groups");
        jButtonDelete = new JButton("Delete");
        JButton jButtonClose = new JButton("Close");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Toggling the box reruns the search at once, which replaces the list and its selection.
        jCheckBoxGroups.addActionListener(evt -> find());
        jButtonDelete.addActionListener(evt -> delete());
        jButtonClose.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabelCount)
                .addComponent(scroll, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                .addComponent(jCheckBoxGroups)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonDelete).addComponent(jButtonClose)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonDelete, jButtonClose});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jLabelCount)
                .addComponent(scroll, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addComponent(jCheckBoxGroups)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonDelete).addComponent(jButtonClose)));
        pack();
    }

    private JButton jButtonDelete;
    private JCheckBox jCheckBoxGroups;
    private JLabel jLabelCount;
    private JList<Taxon> jList;
}
