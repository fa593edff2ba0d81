/*
 * Shows a dialog for adding a new category or editing an existing one, each with a discipline, a
 * name, an abbreviation and a display colour. Each constructor builds the widgets through
 * initComponents and then calls init, which chooses add or edit mode from whether a Category was
 * passed and fills in the fields. Key listeners limit what can be typed, and the colour button
 * stores its pick as the colour field's background. OK validates the inputs, writes through the
 * SBdb instance, commits and closes. The package-visible fields catAdded and changedMnem hold the
 * outcome once the dialog has closed.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import model2_1.Category;
import model2_1.SBdb;
import model2_1.api.Discipline;

import org.jdesktop.layout.GroupLayout;

import util.SB;

public class DialogCategory extends JDialog {

    /**
     * Length limits handed to the SB key filters, for the name field and the abbreviation field
     * respectively.
     */
    private static final int NAMELEN = 30;
    private static final int ABBLEN = 5;
    private final SBdb db;
    /**
     * The category being edited, or null in add mode. init sets it, and OK uses it both to spot an
     * abbreviation change and to exclude the edited category from the duplicate check.
     */
    Category original = null;
    /**
     * Result of a successful add, taken from db.addCategory. It stays null after an edit, a cancel
     * or a failed save.
     */
    Category catAdded = null;
    /**
     * Combo model holding every Discipline constant, so the selected item read in OK can be cast
     * straight to Discipline.
     */
    DefaultComboBoxModel model = new DefaultComboBoxModel(Discipline.values());
    /**
     * Becomes true once the user confirms, in the OK handler, changing an existing category's
     * abbreviation.
     */
    boolean changedMnem = false;

    /**
     * Opens in edit mode when cat is non-null. A null cat falls into add mode with empty fields.
     */
    public DialogCategory(JDialog parent, boolean modal, SBdb db, Category cat) {
        super(parent, modal);
        this.db = db;
        initComponents();
        init(cat, null, null, null);
    }

    /**
     * Opens in add mode with the given values filled in. A null argument leaves that field at its
     * default; for example, a null discID keeps the model's first Discipline selected.
     */
    public DialogCategory(JDialog parent, boolean modal, SBdb db, String name, String abr, Discipline discID) {
        super(parent, modal);
        this.db = db;
        initComponents();
        init(null, name, abr, discID);
    }

    /**
     * Must run after initComponents because it writes into the widgets that method creates. In add
     * mode the colour field keeps the black background set in initComponents.
     */
    private void init(Category cat, String name, String abr, Discipline discID) {
        if (cat == null) { // adding
            setTitle("Category : Add");
            if (name != null) {
                jTextFieldName.setText(name);
            }
            if (abr != null) {
                jTextFieldAbb.setText(abr);
            }
            if (discID != null) {
                jComboBoxDiscipline.setSelectedItem(discID);
            }
        } else { // editing
            setTitle("Category : Edit");
            original = cat;
            jTextFieldAbb.setText(cat.getMnem());
            jTextFieldName.setText(cat.getName());
            jComboBoxDiscipline.setSelectedItem(cat.getDisc());
            jTextFieldColour.setBackground(cat.getColour());
        }
        // OK needs privilege bit 0x400
        if ((db.getUser().getPriv() & 0x400) == 0) {
            jButtonOK.setEnabled(false);
        }
        // Makes Enter in the dialog press OK.
        getRootPane().setDefaultButton(jButtonOK);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jLabel1 = new JLabel();
        jComboBoxDiscipline = new JComboBox<>();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jTextFieldName = new JTextField();
        jTextFieldAbb = new JTextField();
        jSeparator1 = new JSeparator();
        jButtonCancel = new JButton();
        jButtonHelp = new JButton();
        jButtonOK = new JButton();
        jLabel6 = new JLabel();
        jTextFieldColour = new JTextField();
        jButtonColour = new JButton();

        // Closing the window disposes it without saving, the same as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        jLabel1.setText("Discipline:");

        jComboBoxDiscipline.setModel(model);

        jLabel2.setText("Category name:");

        jLabel3.setText("Abbreviation:");

        // The filters run on keyTyped, so each one sees a character before the field inserts it.
        jTextFieldName.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextFieldNameKeyTyped(evt);
            }
        });

        jTextFieldAbb.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextFieldAbbKeyTyped(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jLabel6.setText("Colour:");

        // Starts black for a new category. The background of this non-editable field is the only
        // place the chosen colour is kept, and OK reads it from here.
        jTextFieldColour.setBackground(new Color(0, 0, 0));
        jTextFieldColour.setEditable(false);
        jTextFieldColour.setToolTipText("Colour displayed on multi-analyst sample charts");

        jButtonColour.setText("...");
        jButtonColour.setToolTipText("Open colour chooser");
        jButtonColour.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonColourActionPerformed(evt);
            }
        });

        // Labels sit right-aligned in one column and inputs in a second. The abbreviation row
        // shares its line with the colour swatch and the colour button, and OK, Help and Cancel
        // sit right-aligned under a separator.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 330, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jButtonOK)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonHelp)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonCancel))
                    .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(jLabel1)
                            .add(jLabel2)
                            .add(jLabel3))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(jTextFieldName, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 248, Short.MAX_VALUE)
                            .add(jComboBoxDiscipline, 0, 248, Short.MAX_VALUE)
                            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                                .add(jTextFieldAbb, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                .add(jLabel6)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jTextFieldColour, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 81, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jButtonColour, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 31, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))))
                .addContainerGap())
        );

        // Gives OK, Help and Cancel one common width.
        layout.linkSize(new Component[] {jButtonCancel, jButtonHelp, jButtonOK}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jComboBoxDiscipline, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(jTextFieldName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(jTextFieldAbb, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jButtonColour)
                    .add(jTextFieldColour, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel6))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jButtonCancel)
                    .add(jButtonHelp)
                    .add(jButtonOK))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>

    /**
     * Beeps whenever SB.uCaseField returns true for the typed key, with ABBLEN as the limit it is
     * given.
     */
    private void jTextFieldAbbKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldAbbKeyTyped
        if (SB.uCaseField(jTextFieldAbb, ABBLEN, evt)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldAbbKeyTyped

    /**
     * Beeps whenever SB.lenField returns true for the typed key, with NAMELEN as the limit it is
     * given.
     */
    private void jTextFieldNameKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldNameKeyTyped
        if (SB.lenField(jTextFieldName, NAMELEN, evt)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldNameKeyTyped

    /**
     * Discards the inputs; nothing reaches the database before OK succeeds.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * Checks run in a fixed order: blank abbreviation, abbreviation shorter than 2 characters,
     * confirmation of a changed abbreviation in edit mode, blank name, abbreviation already in
     * use, then missing parent category. Each failure shows a message and returns with the dialog
     * still open. Changes are written and committed only when every check passes.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        Category cat;
        String description;
        String abr = jTextFieldAbb.getText();
        if (abr.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Abbreviation blank", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // abr is non-empty at this point, so this check only rejects single-character
        // abbreviations.
        if (abr.length() < 2) {
            JOptionPane.showMessageDialog(this, "Abbreviation must be at least 2 characters", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        } else if (original != null && !original.getMnem().equals(abr)) {
            String msg =
                    "Changing the category abbreviation is not advised.\n"
                    + "You should use existing categories if possible, or create a new category.\n"
                    + "After this operation the control panel and all open modules will be closed.\n"
                    + "You should not continue if other users are currently logged in to your database.\n"
                    + "Do you want to continue?";
            if (JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                changedMnem = true;
            } else {
                return;
            }
        }
        description = jTextFieldName.getText();
        if (description.length() == 0) {
            JOptionPane.showMessageDialog(this, "Name blank", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            // The test below compares by reference, so an edit that keeps its abbreviation passes
            // only if getCategory returns the same object as original. In add mode original is
            // null, so any match counts as a duplicate.
            cat = db.getCategory(abr);
            if (cat != null && cat != original) {
                JOptionPane.showMessageDialog(this, "Category already exists", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            } else if (abr.length() > 2) {
                Category higher = db.getCategory(abr.substring(0, 2));
                if (higher == null) {
                    JOptionPane.showMessageDialog(this, 
                            "Categories with more than two characters must be sub-categories.\n"
                            + "Enter a higher level category.",
                            getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
            }       
            Discipline discID = (Discipline) jComboBoxDiscipline.getSelectedItem();
            if (original != null) {
                // updateCategory receives the original object together with the new values.
                // setCatColour is keyed by abr, which may be the new abbreviation.
                db.updateCategory(original, abr, discID, description, jTextFieldColour.getBackground());
                db.setCatColour(abr, jTextFieldColour.getBackground());
            } else {
                catAdded = db.addCategory(abr, discID, description, jTextFieldColour.getBackground());
            }
            // Commits only after the writes succeed, then closes. On an SQLException the
            // transaction is rolled back and the dialog stays open, so the user can retry or
            // cancel.
            db.commit();
            dispose();
        } catch (SQLException se) {
            db.doRollback();
            FrameRensaza.showStackError("Error saving cateogry", se, db);
        }
    }//GEN-LAST:event_jButtonOKActionPerformed

    private void jButtonColourActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonColourActionPerformed
        // showDialog returns null when the chooser is cancelled, so the previous colour is kept.
        Color colour = JColorChooser.showDialog(this, "Colour : Select", jTextFieldColour.getBackground());
        if (colour != null) {
            jTextFieldColour.setBackground(colour);
        }
    }//GEN-LAST:event_jButtonColourActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonCancel;
    private JButton jButtonColour;
    private JButton jButtonHelp;
    private JButton jButtonOK;
    private JComboBox jComboBoxDiscipline;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel6;
    private JSeparator jSeparator1;
    private JTextField jTextFieldAbb;
    private JTextField jTextFieldColour;
    private JTextField jTextFieldName;
    // End of variables declaration//GEN-END:variables
}
