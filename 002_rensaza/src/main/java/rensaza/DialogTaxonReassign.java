/*
 * Moves a taxon's occurrences in one well's analyses to another taxon. Select opens
 * DialogSelectTaxa and takes the first chosen taxon as target, shown in a read-only field.
 * Reassign refuses a missing or identical target, runs the static reassign, commits, then notifies
 * each changed analysis and the well, reports how many analyses changed, sets isOK and closes. The
 * static reassign writes to the database but does not commit, so its caller decides when to commit
 * or roll back.
 */
package rensaza;

import java.awt.Component;
import java.awt.Window;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import model2_1.SBdb;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.Well;

import util.SBException;

/**
 * Reassigns every occurrence of a taxon in the analyses of a well to another taxon, e.g. after a
 * misidentification. Where the target taxon already occurs with the same flags in an analysis the
 * counts are added to it. Committed on OK, after which isOK is set and target holds the taxon.
 */
public class DialogTaxonReassign extends SBDialog {

    /**
     * Set only after a successful commit; the caller reads it together with target.
     */
    boolean isOK = false;
    /**
     * Keeps the last taxon chosen, even when the reassignment then fails.
     */
    Taxon target = null;
    private final SBdb db;
    private final Well well;
    private final Taxon taxon;
    private final JTextField jTextFieldTarget = new JTextField(30);

    public DialogTaxonReassign(Window parent, boolean modal, SBdb db, Well well, Taxon taxon) throws SQLException {
        super(parent, modal);
        this.db = db;
        this.well = well;
        this.taxon = taxon;
        setTitle("Reassign Taxon : " + well.getWellName());
        JLabel jLabelFrom = new JLabel("Reassign the occurrences of " + taxon + " to:");
        // Read-only, so the target can only come from the Select dialog.
        jTextFieldTarget.setEditable(false);
        JButton jButtonSelect = new JButton("Select...");
        JButton jButtonOK = new JButton("Reassign");
        JButton jButtonCancel = new JButton("Cancel");
        jButtonSelect.addActionListener(evt -> selectTarget());
        jButtonOK.addActionListener(evt -> reassign());
        jButtonCancel.addActionListener(evt -> dispose());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabelFrom)
                .addGroup(layout.createSequentialGroup().addComponent(jTextFieldTarget).addComponent(jButtonSelect))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jLabelFrom)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jTextFieldTarget)
                        .addComponent(jButtonSelect))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        pack();
    }

    private void selectTarget() {
        try {
            DialogSelectTaxa dialog = new DialogSelectTaxa(this, true, db, true, taxon);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // Cancelling or choosing nothing keeps the previous target; only the first of several
            // chosen taxa is used.
            if (dialog.selection != null && !dialog.selection.isEmpty()) {
                target = dialog.selection.get(0);
                jTextFieldTarget.setText(target.toString());
            }
        } catch (SQLException e) {
            FrameRensaza.showStackError("SQL Error", e, db);
        }
    }

    private void reassign() {
        // Spec ids are compared, so picking the same taxon again is refused like having no target.
        if (target == null || target.getSpecID() == taxon.getSpecID()) {
            JOptionPane.showMessageDialog(this, "Select another taxon to reassign to", getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            List<Smpdtl> changed = reassign(well, taxon, target);
            // Observers are notified only after the commit, so they see stored data.
            db.commit();
            for (Smpdtl dtl : changed) {
                dtl.notifyObservers();
            }
            well.setDataChanged();
            well.notifyObservers(Smpdtl.class);
            // The count is of analyses, not occurrences; it can be 0 when the taxon does not occur
            // in the well, and the dialog still closes with isOK set.
            JOptionPane.showMessageDialog(this, "Reassigned in " + changed.size() + " analyses", getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            isOK = true;
            setOK();
        } catch (SQLException | SBException | IOException e) {
            db.doRollback();
            FrameRensaza.showStackError("Error reassigning taxon", e, db);
        }
    }

    /**
     * Moves the occurrences of a taxon in the well's analyses to the target taxon, adding the counts
     * to an occurrence of the target with the same flags; not committed. Returns the analyses
     * changed.
     */
    static List<Smpdtl> reassign(Well well, Taxon taxon, Taxon target) throws SQLException, SBException, IOException {
        List<Smpdtl> changed = new ArrayList<>();
        for (Smpdtl dtl : well.getAnalyses('\0', null, 0)) {
            // Each analysis is loaded before its occurrences are read.
            dtl.load(well.getWellID());
            // Iterates over a copy because the loop deletes and inserts occurrences in the same
            // analysis it is walking through.
            for (TaxonOcc occ : new ArrayList<>(dtl.getOccurUnsorted())) {
                if (occ.getSpecID() != taxon.getSpecID()) {
                    continue;
                }
                // Looks for an occurrence of the target with the same reworked value, questionable
                // flag (passed as '?' when set, otherwise 'P') and spec type.
                TaxonOcc existing = dtl.getFss(target, occ.getReworked(), occ.getQuestionable() ? '?' : 'P', occ.getSpecType());
                // The moved occurrence is deleted before its counts are inserted or merged.
                dtl.deleteOcc(well.getWellID(), occ);
                if (existing == null) {
                    // With no matching target occurrence, a new one gets the moved occurrence's
                    // flags, counts and other fields unchanged.
                    dtl.insertOccurrence(new TaxonOcc.Builder(well.getDataModel(), target, occ.getReworked(),
                            occ.getQuestionable(), occ.getSpecType()).count(occ.getCoarse(), occ.getMedium(), occ.getFine())
                            .subjAbund(occ.getSubAbund()).caved(occ.getCaved()).marker(occ.isMarker())
                            .preservation(occ.getPreservation()).colour(occ.getColour()).comment(occ.getComment())
                            .imageSet(occ.getImageSet(false)), well.getWellID());
                } else {
                    // Merging keeps the existing occurrence's flags and fields, marks it if either
                    // is a marker, and adds the counts: existing coarse 3 plus moved coarse 2
                    // gives 5. Its subjective abundance is replaced by the moved one only when
                    // empty. The moved occurrence's preservation, colour, comment and image set
                    // are dropped.
                    dtl.updateOcc(well.getWellID(), existing, existing.getReworked(), existing.getQuestionable(),
                            existing.getSpecType(), existing.getCaved(), existing.isMarker() || occ.isMarker(),
                            existing.getCoarse() + occ.getCoarse(), existing.getMedium() + occ.getMedium(),
                            existing.getFine() + occ.getFine(),
                            existing.getSubAbund().isEmpty() ? occ.getSubAbund() : existing.getSubAbund(),
                            existing.getPreservation(), existing.getColour(), existing.getComment(), existing.getImageSet(false));
                }
                // An analysis holding the taxon several times, with different flags, is still
                // listed once.
                if (!changed.contains(dtl)) {
                    changed.add(dtl);
                }
            }
        }
        return changed;
    }
}
