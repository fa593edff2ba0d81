/*
 * Edits one version description. On OK a new version is added with an id taken from
 * db.nextControl. An edited version is first checked against the other versions' descriptions and
 * for blankness, and then updated. Both paths commit. A failed check shows a warning and keeps the
 * dialog open, while an SQLException rolls back and shows the stack trace.
 */
package rensaza;

import java.awt.Dialog;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;

import model2_1.InterpHdr;
import model2_1.SBdb;

import util.InvalidFieldException;

/**
 * Adds a database version (interpHdr null) or edits the description of one. After OK (isOK) the
 * version is stored and committed, and interpHdr is it.
 */
public class DialogVersionHeader extends JDialog {

    /**
     * Stays false after Cancel, closing the window or any failure.
     */
    boolean isOK = false;
    /**
     * Starts as the version being edited, or null; after a successful add it holds the new
     * version.
     */
    InterpHdr interpHdr;
    private final SBdb db;
    private final JTextField jTextFieldDescription = new JTextField(30);

    public DialogVersionHeader(Dialog parent, boolean modal, SBdb db, InterpHdr interpHdr) {
        super(parent, modal);
        this.db = db;
        this.interpHdr = interpHdr;
        setTitle(interpHdr == null ? "Add Version" : "Edit Version");
        if (interpHdr != null) {
            jTextFieldDescription.setText(interpHdr.getDescription());
        }
        JLabel jLabel = new JLabel("Description:");
        JButton jButtonOK = new JButton("OK");
        jButtonOK.addActionListener(e -> OK());
        JButton jButtonCancel = new JButton("Cancel");
        jButtonCancel.addActionListener(e -> dispose());
        getRootPane().setDefaultButton(jButtonOK);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutocreateGaps(true);
        layout.setAutocreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup().add(jLabel).add(jTextFieldDescription))
                .add(GroupLayout.TRAILING, layout.createSequentialGroup().add(jButtonOK).add(jButtonCancel)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel).add(jTextFieldDescription))
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButtonOK).add(jButtonCancel)));
        pack();
    }

    /**
     * Commits and closes only when no exception was thrown. Otherwise the dialog stays open for
     * another try.
     */
    private void OK() {
        String description = jTextFieldDescription.getText().trim();
        try {
            if (interpHdr == null) {
                // The id from db.nextControl is passed straight to addInterp.
                interpHdr = db.addInterp(description, db.nextControl("INTERP", "interp_id"));
            } else {
                for (InterpHdr other : db.getInterps()) {
                    // The match ignores case, so a description typed as "Final" clashes with an
                    // existing "FINAL". The version being edited is skipped by object identity.
                    if (other != interpHdr && other.getDescription().equalsIgnoreCase(description)) {
                        throw new InvalidFieldException("The version '" + description + "' already exists.");
                    }
                }
                // This runs after the duplicate loop, so a blank description matching another
                // version's blank one is reported as a duplicate.
                if (description.isEmpty()) {
                    throw new InvalidFieldException("A version needs a description.");
                }
                interpHdr.update(description);
            }
            // Reached only after the add or update returned without throwing.
            db.commit();
            isOK = true;
            dispose();
        } catch (InvalidFieldException ife) {
            JOptionPane.showMessageDialog(this, ife.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            // Rolls back the uncommitted add or update before the error is shown.
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }
}
