/*
 * Edits one overlay record. The constructor fills the fields from the given overlay, or leaves the
 * defaults of 6 rows and 8 columns for a new one, and OK runs store. store checks the name against
 * every overlay in the database, then inserts or updates and commits. On success the overlay field
 * holds the record; on an SQL failure the work is rolled back and the field is cleared.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import model2_1.Overlay;
import model2_1.SBdb;

/**
 * Makes a new overlay (overlay null) or renames and resizes one: its name and its numbers of rows
 * and columns of cells. Committed on OK, after which overlay holds it; null when cancelled.
 */
public class DialogOverlay extends SBDialog {

    Overlay overlay = null;
    private final SBdb db;
    private final Overlay existing;
    private final JTextField jTextFieldName = new JTextField(25);
    /**
     * Both spinners allow 1 to 50 cells, and their values are Integers, which store casts.
     */
    private final JSpinner jSpinnerRows = new JSpinner(new SpinnerNumberModel(6, 1, 50, 1));
    private final JSpinner jSpinnerCols = new JSpinner(new SpinnerNumberModel(8, 1, 50, 1));

    public DialogOverlay(Frame parent, boolean modal, SBdb db, Overlay existing) {
        super(parent, modal);
        this.db = db;
        this.existing = existing;
        setTitle(existing == null ? "Overlay : New" : "Overlay : Edit");
        if (existing != null) {
            jTextFieldName.setText(existing.getName());
            jSpinnerRows.setValue(existing.getRows());
            jSpinnerCols.setValue(existing.getCols());
        }
        JLabel jLabelName = new JLabel("Name:");
        JLabel jLabelRows = new JLabel("Rows:");
        JLabel jLabelCols = new JLabel("Columns:");
        JButton jButtonOK = new JButton("OK");
        JButton jButtonCancel = new JButton("Cancel");
        jButtonOK.addActionListener(evt -> store());
        jButtonCancel.addActionListener(evt -> dispose());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabelName)
                                .addComponent(jLabelRows).addComponent(jLabelCols))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jTextFieldName)
                                .addComponent(jSpinnerRows, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jSpinnerCols, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelName)
                        .addComponent(jTextFieldName))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelRows)
                        .addComponent(jSpinnerRows))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelCols)
                        .addComponent(jSpinnerCols))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        // Enter in the form runs store, as OK does.
        getRootPane().setDefaultButton(jButtonOK);
        pack();
    }

    /**
     * The name is trimmed before it is checked and saved, so surrounding spaces never make two
     * names differ.
     */
    private void store() {
        String name = jTextFieldName.getText().trim();
        int rows = (Integer) jSpinnerRows.getValue();
        int cols = (Integer) jSpinnerCols.getValue();
        try {
            for (Overlay o : Overlay.getOverlays(db)) {
                // A clash is a case-insensitive match with another overlay, and the one being
                // edited is passed over by its exact old name. Editing "Core A" to "core a" is
                // accepted, while a new "ROCKS" beside an existing "Rocks" is not. Blanking the
                // name lets the empty-name test below report both cases with one message.
                if (o.getName().equalsIgnoreCase(name) && (existing == null || !o.getName().equals(existing.getName()))) {
                    name = "";
                }
            }
            if (name.isEmpty()) {
                JOptionPane.showMessageDialog(this, "Enter a name no other overlay has", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            // An insert returns the new record; an edit changes the given object and hands that
            // same object back as the result.
            if (existing == null) {
                overlay = Overlay.insert(db, name, rows, cols);
            } else {
                existing.update(name, rows, cols);
                overlay = existing;
            }
            // The commit comes before setOK, so a caller that sees OK finds the change stored.
            db.commit();
            setOK();
        } catch (SQLException e) {
            // The rollback undoes the insert or update, and overlay is reset so a caller does not
            // take a failed record as the result.
            db.doRollback();
            overlay = null;
            FrameRensaza.showStackError("SQL Error", e, db);
        }
    }
}
