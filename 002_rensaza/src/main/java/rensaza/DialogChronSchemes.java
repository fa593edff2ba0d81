/*
 * Manages the stored magnetostratigraphy schemes in a single-selection list. refresh reloads the
 * list from db.getIGDSchemes in sorted order. It runs at start, after the editor closes and after
 * a deletion, so the list follows the database. Adding and editing go through DialogIGDScheme.
 * Deletion is checked against write permission, well use and chart use, confirmed and committed
 * here. Without write access Add and Delete are disabled, but Edit still opens the editor.
 */
package rensaza;

import java.awt.Component;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import ixtenix.core.ChartManager;

import rensaza.model2.igdscheme.DialogIGDScheme;
import rensaza.uiutil.FormLayout;

import model2_1.IGDScheme;
import model2_1.SBRestrictable;
import model2_1.SBdb;

import util.SBException;
import util.exception.StackError;

/**
 * The magnetostratigraphy schemes (chrons of normal and reversed polarity, interpretation type
 * 26): lists them and adds, edits and deletes them with the scheme editor.
 */
public class DialogChronSchemes extends SBDialog {

    /**
     * Interpretation type passed both to the scheme query and to the editor, so new schemes get
     * the same type the list shows.
     */
    private static final int CHRON_TYPE = 26;
    private final SBdb db;
    private final DefaultListModel<IGDScheme> model = new DefaultListModel<>();

    public DialogChronSchemes(FrameInterpretations parent, boolean modal, SBdb db) throws SQLException {
        super(parent, modal);
        this.db = db;
        initComponents();
        setTitle("Magnetostratigraphy Schemes");
        refresh();
        // Checked once, when the dialog opens.
        if (!SBRestrictable.canWrite(db)) {
            jButtonAdd.setEnabled(false);
            jButtonDelete.setEnabled(false);
        }
    }

    private void refresh() throws SQLException {
        model.clear();
        // Sorting a new ArrayList leaves the collection returned by the database untouched; the
        // order comes from IGDScheme's natural ordering.
        List<IGDScheme> schemes = new ArrayList<>(db.getIGDSchemes(CHRON_TYPE));
        Collections.sort(schemes);
        for (IGDScheme s : schemes) {
            model.addElement(s);
        }
    }

    private void initComponents() {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        jList = new JList<>(model);
        // Single selection, so Edit and Delete act on one scheme.
        jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jList.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                // A double click with nothing selected passes null, which opens the editor as for
                // Add.
                if (evt.getClickCount() > 1) {
                    edit(jList.getSelectedValue());
                }
            }
        });
        jButtonAdd = new JButton("Add...");
        jButtonEdit = new JButton("Edit...");
        jButtonDelete = new JButton("Delete");
        jButtonClose = new JButton("Close");
        jButtonAdd.addActionListener(e -> edit(null));
        jButtonEdit.addActionListener(e -> {
            if (jList.getSelectedValue() == null) {
                JOptionPane.showMessageDialog(this, "Select a scheme", getTitle(), JOptionPane.WARNING_MESSAGE);
            } else {
                edit(jList.getSelectedValue());
            }
        });
        jButtonDelete.addActionListener(e -> delete());
        jButtonClose.addActionListener(e -> dispose());
        FormLayout.layout(getContentPane(), new Component[][]{{new JScrollPane(jList)}},
                jButtonAdd, jButtonEdit, jButtonDelete, jButtonClose);
        pack();
    }

    /** Adds (null) or edits a scheme in the scheme editor. */
    private void edit(IGDScheme scheme) {
        try {
            DialogIGDScheme dialog = new DialogIGDScheme(this, true, db, scheme, CHRON_TYPE, null);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // The list is reloaded however the editor was closed, before anything is selected.
            refresh();
            // The new scheme is found by equals among the freshly loaded entries and scrolled into
            // view.
            if (dialog.isOK() && dialog.getSchemeAdded() != null) {
                jList.setSelectedValue(dialog.getSchemeAdded(), true);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        }
    }

    /** Deletes a scheme that is not used in wells or charts. */
    private void delete() {
        IGDScheme scheme = jList.getSelectedValue();
        if (scheme == null) {
            JOptionPane.showMessageDialog(this, "Select a scheme", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            // The tests run in order and the first that applies gives the reason: no write
            // permission, then any occurrences in wells, then use in charts. A null reason means
            // the scheme may be deleted.
            String reason = !scheme.canWrite(db, null) ? scheme.getDeniedReason(db, "scheme", false)
                    : scheme.getNoccs() > 0 ? "'" + scheme + "' is used in wells."
                    : !ChartManager.checkDeleteIGDScheme(db, scheme.getID()) ? "'" + scheme + "' is used in charts." : null;
            if (reason != null) {
                JOptionPane.showMessageDialog(this, "You can't delete this scheme: " + reason, getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            if (JOptionPane.showConfirmDialog(this, "Really delete scheme: " + scheme + "?", getTitle(), JOptionPane.YES_NO_OPTION)
                    != JOptionPane.YES_OPTION) {
                return;
            }
            // Runs only after the checks and the user's Yes. An SQL or program error rolls the
            // deletion back, and the list is not reloaded.
            db.deleteIGDScheme(scheme);
            db.commit();
            refresh();
        } catch (SQLException sql) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException sbe) {
            db.doRollback();
            StackError.showStackError("Error", sbe);
        }
    }

    private JButton jButtonAdd;
    private JButton jButtonClose;
    private JButton jButtonDelete;
    private JButton jButtonEdit;
    private JList<IGDScheme> jList;
}
