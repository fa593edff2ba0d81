/*
 * The constructor prefills targets for each candidate scheme, mapping every class to the scheme's
 * class of the same abbreviation, and then selects all candidates. Highlighting a candidate shows
 * its classes with the count of abundances recorded under each, and the model is handed that
 * candidate's own targets array. Merge performs, for each selected candidate, the class renames,
 * the move of analyst headers and the scheme deletion inside one transaction, committed once at
 * the end or rolled back on any failure.
 */
package rensaza;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;

import rensaza.uiutil.FormLayout;

import model2_1.AbnScheme;
import model2_1.SBdb;

import util.SBException;
import util.SBPermissionException;

/**
 * Merges abundance schemes that have the same classes as a scheme into it: the analyst headers
 * of each chosen scheme are moved to the scheme, the abundances recorded with each of its classes
 * become the class chosen for it (by default the class of the same abbreviation), and the merged
 * scheme is deleted. isOK is set when the merge has been committed.
 */
public class DialogMergeAbn extends JDialog {

    /**
     * Set only after a successful commit, just before the dialog closes.
     */
    boolean isOK = false;

    private final SBdb db;
    private final AbnScheme scheme;
    private final EditAbnTableModel model = new EditAbnTableModel();
    /** The class of the scheme chosen for each class of each matching scheme. */
    private final Map<AbnScheme, String[]> targets = new HashMap<>();

    public DialogMergeAbn(JDialog parent, boolean modal, SBdb db, AbnScheme scheme, List<AbnScheme> matches) throws SQLException {
        super(parent, modal);
        this.db = db;
        this.scheme = scheme;
        for (AbnScheme donor : matches) {
            String[] t = new String[donor.getNClasses()];
            for (int i = 0; i < t.length; i++) {
                // Defaults each class to the scheme's class found for the same abbreviation.
                t[i] = scheme.getClassName(donor.getEntry(i));
            }
            targets.put(donor, t);
        }
        initComponents(matches);
        setTitle("Merge Abundance Schemes into : " + scheme);
        // Every candidate starts selected, so pressing Merge without changes merges all of them.
        jListDonors.setSelectionInterval(0, matches.size() - 1);
    }

    private void initComponents(List<AbnScheme> matches) throws SQLException {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        jListDonors = new JList<>(matches.toArray(new AbnScheme[0]));
        jListDonors.addListSelectionListener(e -> {
            try {
                // The lead selection, the row last clicked, is shown; with nothing selected the
                // table is emptied.
                show(jListDonors.getSelectedIndex() >= 0 ? jListDonors.getModel().getElementAt(jListDonors.getLeadSelectionIndex()) : null);
            } catch (SQLException sql) {
                FrameRensaza.showStackError("SQL Error", sql, db);
            }
        });
        jTable = new JTable(model);
        JComboBox<String> combo = new JComboBox<>();
        // The combo offers the scheme's classes for choosing each target.
        scheme.fillCombo(combo, false);
        model.setupTable(jTable, combo);
        jButtonOK = new JButton("Merge");
        jButtonCancel = new JButton("Cancel");
        jButtonOK.addActionListener(this::jButtonOKActionPerformed);
        jButtonCancel.addActionListener(e -> dispose());
        FormLayout.layout(getContentPane(), new Component[][]{
            {new JLabel("Schemes to merge into '" + scheme + "':")},
            {new JScrollPane(jListDonors)},
            {new JLabel("Classes of the highlighted scheme, and the class each becomes:")},
            {new JScrollPane(jTable)}}, jButtonOK, jButtonCancel);
        pack();
    }

    /** Shows a matching scheme's classes with the number of abundances recorded with each. */
    private void show(AbnScheme donor) throws SQLException {
        // An open edit is stopped before the rows are replaced underneath it.
        if (jTable.isEditing()) {
            jTable.getCellEditor().stopCellEditing();
        }
        // With no candidate the size is 0, so the loop never touches the null donor.
        model.setSize(donor != null ? donor.getNClasses() : 0);
        for (int i = 0; i < model.nRows; i++) {
            model.donorMin[i] = donor.getLowBound(i);
            model.donorAbr[i] = donor.getEntry(i);
            model.occs[i] = count(donor, donor.getEntry(i));
        }
        if (donor != null) {
            // When the table is emptied, targetDesc keeps the previous array, but no rows show it.
            model.targetDesc = targets.get(donor);
        }
        model.fireTableDataChanged();
    }

    /**
     * Restricts a query to abundances whose analyst header belongs to the scheme given by the last
     * parameter.
     */
    private static final String HEADERS = " AND analy_id IN (SELECT analy_id FROM %s WHERE abnsch_id=?)";

    private int count(AbnScheme donor, String abr) throws SQLException {
        try (PreparedStatement ps = db.getDatabase().prepareStatement("SELECT COUNT(*) FROM " + db.DBTableName("TAXONOCC")
                + " WHERE UPPER(subj_abund)=?" + String.format(HEADERS, db.DBTableName("ANALY_HDR")))) {
            // Matching ignores case on both sides: the column is upper-cased in SQL and the
            // abbreviation in Java.
            ps.setString(1, abr.toUpperCase());
            ps.setInt(2, donor.getID());
            try (ResultSet rs = ps.executeQuery()) {
                // COUNT(*) returns a row even when nothing matches, so the 0 here is only a
                // fallback.
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    private void jButtonOKActionPerformed(ActionEvent evt) {
        if (jTable.isEditing()) {
            jTable.getCellEditor().stopCellEditing();
        }
        // Only the selected candidates are merged; the others keep their own scheme and headers.
        List<AbnScheme> donors = jListDonors.getSelectedValuesList();
        if (donors.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Select the schemes to merge", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        String taxonOcc = db.DBTableName("TAXONOCC");
        String headers = String.format(HEADERS, db.DBTableName("ANALY_HDR"));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            for (AbnScheme donor : donors) {
                String[] t = targets.get(donor);
                // abundances move to their new classes through a marked value, so that a class
                // moved onto an abbreviation still to be moved is not moved twice
                for (int i = 0; i < donor.getNClasses(); i++) {
                    // Turns the chosen class name into its abbreviation in the scheme; an empty
                    // result means nothing is moved.
                    String abr = scheme.getAbr(t[i]);
                    // Classes whose target abbreviation equals their own, case ignored, need no
                    // update. Example: donor classes A and B mapped to B and A; without the mark,
                    // A→B then B→A would leave everything at A, but with it A becomes ~B, B
                    // becomes ~A, and stripping then gives B and A.
                    if (!abr.isEmpty() && !abr.equalsIgnoreCase(donor.getEntry(i))) {
                        db.update("UPDATE " + taxonOcc + " SET subj_abund=? WHERE UPPER(subj_abund)=?" + headers, "~" + abr,
                                donor.getEntry(i).toUpperCase(), donor.getID());
                    }
                }
                // SUBSTRING from position 2 drops the first character, here the mark, for every
                // marked value under this candidate's headers.
                db.update("UPDATE " + taxonOcc + " SET subj_abund=SUBSTRING(subj_abund,2) WHERE subj_abund LIKE '~%'" + headers,
                        donor.getID());
                // Headers move only after their abundances are renamed, because both abundance
                // updates find their rows through the candidate's scheme ID.
                db.update("UPDATE " + db.DBTableName("ANALY_HDR") + " SET abnsch_id=? WHERE abnsch_id=?", scheme.getID(), donor.getID());
                // Deleted last, once its headers point at the scheme.
                db.deleteAbnScheme(donor);
            }
            // One commit for all candidates, so a failure on any of them rolls back the whole
            // merge.
            db.commit();
            isOK = true;
            dispose();
        } catch (SQLException sql) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBPermissionException | SBException pe) {
            db.doRollback();
            // Permission and rule errors are shown as plain warnings, and the dialog stays open.
            JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JList<AbnScheme> jListDonors;
    private JTable jTable;
}
