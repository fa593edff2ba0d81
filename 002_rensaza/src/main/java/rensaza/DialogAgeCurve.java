/*
 * Lets the user edit an age curve's title, units and scheme. The scheme is held as an ID that only
 * the chooser dialog changes. OK passes the trimmed values to the curve, stores it and commits; on
 * an SQL error it rolls back and keeps the dialog open. The title must not be empty.
 */
package rensaza;

import java.awt.Dialog;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;

import model2_1.AgeCurve;
import model2_1.IGDScheme;
import model2_1.SBdb;

import util.SBException;

/**
 * Edits an age curve's title, units and scheme; OK stores the curve (and its points) in the
 * database and commits.
 */
public class DialogAgeCurve extends SBDialog {

    private final AgeCurve curve;
    private final SBdb db;
    /**
     * ID of the chosen scheme; zero or less means none.
     */
    private int schID;
    private final JTextField jTextFieldTitle = new JTextField(25);
    private final JTextField jTextFieldUnits = new JTextField(10);
    private final JTextField jTextFieldScheme = new JTextField(25);

    public DialogAgeCurve(Dialog parent, boolean modal, AgeCurve curve, SBdb db) throws SQLException, SBException {
        super(parent, modal);
        this.curve = curve;
        this.db = db;
        setTitle("Age Curve");
        jTextFieldTitle.setText(curve.getTitle());
        jTextFieldUnits.setText(curve.getUnits());
        schID = curve.getSchID();
        // The scheme is looked up only for a positive ID; with no scheme, or none found, the field
        // stays blank.
        IGDScheme scheme = schID > 0 ? db.getIGDScheme(schID) : null;
        jTextFieldScheme.setText(scheme != null ? scheme.toString() : "");
        // Read-only, so the scheme can change only through the "..." chooser and the text always
        // matches schID.
        jTextFieldScheme.setEditable(false);
        JLabel jLabelTitle = new JLabel("Title:");
        JLabel jLabelUnits = new JLabel("Units:");
        JLabel jLabelScheme = new JLabel("Scheme:");
        JButton jButtonScheme = new JButton("...");
        jButtonScheme.addActionListener(e -> selectScheme());
        JButton jButtonOK = new JButton("OK");
        jButtonOK.addActionListener(e -> OK());
        JButton jButtonCancel = new JButton("Cancel");
        jButtonCancel.addActionListener(e -> dispose());
        // Enter runs OK.
        getRootPane().setDefaultButton(jButtonOK);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutocreateGaps(true);
        layout.setAutocreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING).add(jLabelTitle).add(jLabelUnits).add(jLabelScheme))
                        .add(layout.createParallelGroup(GroupLayout.LEADING).add(jTextFieldTitle).add(jTextFieldUnits)
                                .add(layout.createSequentialGroup().add(jTextFieldScheme).add(jButtonScheme))))
                .add(GroupLayout.TRAILING, layout.createSequentialGroup().add(jButtonOK).add(jButtonCancel)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelTitle).add(jTextFieldTitle))
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelUnits).add(jTextFieldUnits))
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelScheme).add(jTextFieldScheme).add(jButtonScheme))
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButtonOK).add(jButtonCancel)));
        pack();
    }

    private void selectScheme() {
        try {
            DialogSelectIGDScheme dialog = new DialogSelectIGDScheme(this, true, db);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // When the chooser leaves its scheme null, the current choice stays.
            if (dialog.scheme != null) {
                schID = dialog.scheme.getID();
                jTextFieldScheme.setText(dialog.scheme.toString());
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    private void OK() {
        // Only the title is required; the units may be blank.
        if (jTextFieldTitle.getText().trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Enter a title", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            // The curve is updated, stored and then committed, in that order; a failure at any
            // step is rolled back.
            curve.update(jTextFieldTitle.getText().trim(), jTextFieldUnits.getText().trim(), schID);
            curve.store();
            db.commit();
            setOK();
        } catch (SQLException sql) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }
}
