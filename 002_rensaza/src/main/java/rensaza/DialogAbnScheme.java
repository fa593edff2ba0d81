/*
 * Adds or edits an abundance scheme by editing a working copy in the table model, so nothing in
 * the database changes until OK. OK first checks the name, the classes and that no other stored
 * scheme has the same name. When a class in use may be removed, it asks the user to confirm. It
 * then rebuilds the classes of the database scheme, or of a new one, from the copy, stores it and
 * commits. Any SQL failure is rolled back and reported.
 */
package rensaza;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import rensaza.uiutil.FormLayout;

import model2_1.AbnScheme;
import model2_1.SBRestrictable;
import model2_1.SBdb;

import util.SB;

/**
 * Adds or edits an abundance scheme: its name and its classes, each with an abbreviation, the
 * lowest count that falls in it, the count it stands for and a description. Given a scheme that
 * is not one of the database's (e.g. read from a file), it adds a copy of it. After OK,
 * origScheme is the stored scheme.
 */
public class DialogAbnScheme extends SBDialog {

    /** The database scheme edited or added. */
    AbnScheme origScheme;

    private final SBdb db;
    /**
     * The scheme passed in, left untouched until OK; all editing goes to model.scheme.
     */
    private final AbnScheme scheme;
    /**
     * True only when the scheme passed in is one of the database's schemes; it chooses between
     * updating that object and adding a new scheme.
     */
    private final boolean edit;
    private final AbnSchemeTableModel model = new AbnSchemeTableModel();

    public DialogAbnScheme(JDialog parent, boolean modal, SBdb db, AbnScheme scheme) {
        super(parent, modal);
        this.db = db;
        this.scheme = scheme;
        boolean inDb = false;
        try {
            // If the lookup fails, the error is reported and inDb stays false, so the dialog
            // treats the scheme as new.
            inDb = scheme != null && db.getAbnSchemes().contains(scheme);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
        edit = inDb;
        model.parent = this;
        // The working copy has ID 0 and copies every class of the given scheme, so Cancel leaves
        // the original as it was.
        model.scheme = new AbnScheme(db, 0, scheme != null ? scheme.getName() : "");
        if (scheme != null) {
            for (int i = 0; i < scheme.getNClasses(); i++) {
                model.scheme.addClass(scheme.getEntry(i), scheme.getClassName(i), scheme.getLowBound(i), scheme.getOutputValue(i));
            }
        }
        initComponents();
        setTitle("Abundance Scheme : " + (edit ? "Edit" : "Add"));
        jTextFieldName.setText(model.scheme.getName());
        // Without write access the dialog can still be viewed, but OK is disabled and its tooltip
        // gives the reason.
        if (!SBRestrictable.canWrite(db)) {
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText(SBRestrictable.getDeniedReason(false));
        }
    }

    private void initComponents() {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        jTextFieldName = new JTextField(25);
        jTable = new JTable(model);
        for (int i = 0; i < AbnSchemeTableModel.titles.length; i++) {
            jTable.getColumnModel().getColumn(i).setHeaderValue(AbnSchemeTableModel.titles[i]);
            jTable.getColumnModel().getColumn(i).setPreferredWidth(AbnSchemeTableModel.widths[i]);
        }
        SB.setTableHeaderBold(jTable);
        jButtonAdd = new JButton("Add class");
        jButtonDelete = new JButton("Delete class");
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");
        jButtonAdd.addActionListener(e -> {
            int n = model.scheme.getNClasses();
            // A new class starts one above the last class's lowest count, so it passes the
            // rising-count check, e.g. after a class at 10 it gets 11. The first class starts at
            // 1.
            model.scheme.addClass("", "", n > 0 ? model.scheme.getLowBound(n - 1) + 1 : 1, 0);
            model.fireTableDataChanged();
        });
        jButtonDelete.addActionListener(e -> {
            // Nothing is deleted when no row is selected.
            if (jTable.getSelectedRow() >= 0) {
                model.scheme.removeClass(jTable.getSelectedRow());
                model.fireTableDataChanged();
            }
        });
        jButtonOK.addActionListener(this::jButtonOKActionPerformed);
        jButtonCancel.addActionListener(e -> dispose());
        FormLayout.layout(getContentPane(), new Component[][]{
            {new JLabel("Name:"), jTextFieldName},
            {new JScrollPane(jTable)},
            {jButtonAdd, jButtonDelete}}, jButtonOK, jButtonCancel);
        pack();
    }

    /** Checks the name and classes, then stores the scheme and commits. */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        // Ends any edit in progress so the value being typed reaches the model before it is
        // checked.
        if (jTable.isEditing()) {
            jTable.getCellEditor().stopCellEditing();
        }
        AbnScheme work = model.scheme;
        String name = jTextFieldName.getText().trim();
        // Checks stop at the first failure: the name, at least one class, then for each class a
        // non-blank abbreviation and strictly rising lowest counts. For example, counts of 1, 5, 5
        // fail at the third class.
        String msg = name.isEmpty() ? "Enter a name" : work.getNClasses() == 0 ? "Add the classes of the scheme" : null;
        for (int i = 0; i < work.getNClasses() && msg == null; i++) {
            if (work.getEntry(i).trim().isEmpty()) {
                msg = "Every class needs an abbreviation";
            } else if (i > 0 && work.getLowBound(i) <= work.getLowBound(i - 1)) {
                msg = "The lowest counts of the classes must rise from class to class";
            }
        }
        try {
            for (AbnScheme other : db.getAbnSchemes()) {
                // Names are compared without regard to case; the scheme being edited is skipped by
                // identity, so it can keep its own name.
                if (msg == null && other != scheme && other.getName().equalsIgnoreCase(name)) {
                    msg = "A scheme of that name already exists";
                }
            }
            if (msg != null) {
                JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            // Only when editing a scheme that has recorded uses: each old abbreviation missing
            // from the new classes asks for confirmation, and a No ends OK before anything is
            // stored.
            if (edit && scheme.getNoccs() > 0) {
                for (int i = 0; i < scheme.getNClasses(); i++) {
                    if (work.getIndex(scheme.getEntry(i)) < 0 && JOptionPane.showConfirmDialog(this, "'" + scheme.getEntry(i)
                            + "' is no longer in the scheme, but abundances may be recorded with it. Continue?", getTitle(),
                            JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
            }
            // Editing reuses the database's own scheme object; adding creates one with a new ID
            // from db.nextControl.
            origScheme = edit ? scheme : new AbnScheme(db, db.nextControl("ABNSCHME", "scheme_id"), name);
            origScheme.setName(name);
            // The stored classes are cleared and rebuilt from the working copy, so deletions and
            // reordering carry over.
            while (origScheme.getNClasses() > 0) {
                origScheme.removeClass(0);
            }
            for (int i = 0; i < work.getNClasses(); i++) {
                origScheme.addClass(work.getEntry(i), work.getClassName(i), work.getLowBound(i), work.getOutputValue(i));
            }
            origScheme.store();
            db.commit();
            // An edited scheme notifies its observers; a new scheme joins the database's list only
            // after the commit succeeds.
            if (edit) {
                origScheme.notifyObservers(origScheme);
            } else {
                db.getAbnSchemes().add(origScheme);
            }
            setOK();
        } catch (SQLException sql) {
            // The transaction is rolled back and the dialog stays open, so the user can try again
            // or cancel.
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    private JButton jButtonAdd;
    private JButton jButtonCancel;
    private JButton jButtonDelete;
    private JButton jButtonOK;
    private JTable jTable;
    private JTextField jTextFieldName;
}
