/*
 * Lets the user set or clear the reworked and caved flags of several taxon occurrences in one
 * step, or leave either flag as it is on each occurrence. The constructor builds two three-choice
 * combos with OK and Cancel. OK first checks that the well can be written, then rewrites each
 * occurrence through smpdtl.updateOcc and commits the whole batch once. A failure in any update
 * rolls back the batch and reports the error, so the occurrences are either all changed or none
 * are.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import model2_1.SBdb;
import model2_1.Smpdtl;
import model2_1.TaxonOcc;
import model2_1.Well;

import util.SBException;

/**
 * Sets or clears the reworked and caved flags of the selected occurrences of an analysis, or
 * leaves either unchanged. Committed on OK, after which isOK is set.
 */
public class DialogSetRwCv extends SBDialog {

    /**
     * The order carries meaning: choice treats index 0 as unchanged and index 1 as yes, so
     * reordering these labels changes what each selection does.
     */
    private static final String[] CHOICES = {"Unchanged", "Yes", "No"};
    /**
     * Becomes true only after the commit succeeds; it stays false on Cancel, on a write denial and
     * on any error.
     */
    boolean isOK = false;
    private final SBdb db;
    private final List<TaxonOcc> occs;
    private final Well well;
    private final Smpdtl smpdtl;
    private final JComboBox<String> jComboBoxReworked = new JComboBox<>(CHOICES);
    private final JComboBox<String> jComboBoxCaved = new JComboBox<>(CHOICES);

    public DialogSetRwCv(Frame parent, boolean modal, SBdb db, List<TaxonOcc> occs, Well well, Smpdtl smpdtl) {
        super(parent, modal);
        this.db = db;
        this.occs = occs;
        this.well = well;
        this.smpdtl = smpdtl;
        // With one occurrence the title reads "Reworked/Caved : 1 occurrence", and with three it
        // reads "Reworked/Caved : 3 occurrences".
        setTitle("Reworked/Caved : " + occs.size() + " occurrence" + (occs.size() == 1 ? "" : "s"));
        JLabel jLabelReworked = new JLabel("Reworked:");
        JLabel jLabelCaved = new JLabel("Caved:");
        JButton jButtonOK = new JButton("OK");
        JButton jButtonCancel = new JButton("Cancel");
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());
        jButtonCancel.addActionListener(evt -> dispose());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabelReworked)
                                .addComponent(jLabelCaved))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jComboBoxReworked)
                                .addComponent(jComboBoxCaved)))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        // Gives OK and Cancel the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelReworked)
                        .addComponent(jComboBoxReworked))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelCaved)
                        .addComponent(jComboBoxCaved))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        getRootPane().setDefaultButton(jButtonOK);
        pack();
    }

    /** The flag chosen in a combo, or the current one when unchanged. */
    private static boolean choice(JComboBox<String> combo, boolean current) {
        // Index 0 returns the occurrence's own current flag, index 1 gives true and index 2 gives
        // false. Because this is called once per occurrence, "Unchanged" keeps occurrences that
        // differ still differing.
        return combo.getSelectedIndex() == 0 ? current : combo.getSelectedIndex() == 1;
    }

    private void jButtonOKActionPerformed() {
        try {
            // Checked before any update, so a denied well leaves the database untouched and the
            // dialog open with a warning.
            if (!well.canWrite(db, null)) {
                JOptionPane.showMessageDialog(this, well.getDeniedReason(db, "well", false), getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            // Every field except the two flags is read back from the occurrence and passed
            // unchanged, so only reworked and caved can differ from what is stored.
            for (TaxonOcc occ : occs) {
                smpdtl.updateOcc(well.getWellID(), occ, choice(jComboBoxReworked, occ.getReworked()), occ.getQuestionable(),
                        occ.getSpecType(), choice(jComboBoxCaved, occ.getCaved()), occ.isMarker(), occ.getCoarse(),
                        occ.getMedium(), occ.getFine(), occ.getSubAbund(), occ.getPreservation(), occ.getColour(),
                        occ.getComment(), occ.getImageSet(false));
            }
            // A single commit after the loop, together with the rollback below, makes the batch
            // all-or-nothing.
            db.commit();
            isOK = true;
            setOK();
        } catch (SQLException | SBException | IOException e) {
            // Undoes any occurrences already updated earlier in this batch before the error is
            // shown.
            db.doRollback();
            FrameRensaza.showStackError("Error setting reworked/caved", e, db);
        }
    }
}
