/*
 * Lets the user edit the list of chart depth scales held in the database. The constructor builds
 * the controls and then hands the list model to db.getChartScales, so the JList bound to that
 * model shows what is stored. Add and Remove change only the model, and nothing reaches the
 * database until OK. There save writes the whole list and commits; on an SQL error it rolls back
 * and leaves the dialog open. Cancel and closing the window discard the edits.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import model2_1.SBdb;

/**
 * Config | Depth scales: the list of depth scales (e.g. 500 for 1:500) offered for charts, kept
 * for all users.
 */
public class DialogChartScales extends SBDialog {

    private final SBdb db;
    /**
     * Holds each scale as its decimal string; add keeps it in ascending numeric order, and save
     * writes it in that order.
     */
    private final DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>();

    public DialogChartScales(Frame parent, boolean modal, SBdb db) throws SQLException {
        super(parent, modal);
        this.db = db;
        initComponents();
        setTitle("Depth Scales");
        db.getChartScales(model);
    }

    private void initComponents() {
        jLabel1 = new javax.swing.JLabel("Scales (1:n):");
        jScrollPane1 = new javax.swing.JScrollPane();
        // Bound to the model, so adds and removals show at once.
        jListScales = new javax.swing.JList<>(model);
        jButtonAdd = new javax.swing.JButton("Add...");
        jButtonRemove = new javax.swing.JButton("Remove");
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        jListScales.setVisibleRowCount(10);
        jScrollPane1.setViewportView(jListScales);
        jButtonAdd.addActionListener(evt -> add());
        jButtonRemove.addActionListener(evt -> {
            // Every selected entry is removed; with none selected nothing changes.
            for (String s : jListScales.getSelectedValuesList()) {
                model.removeElement(s);
            }
        });
        jButtonOK.addActionListener(evt -> save());
        jButtonCancel.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabel1)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jButtonAdd).addComponent(jButtonRemove)
                                .addComponent(jButtonOK).addComponent(jButtonCancel))));
        // Gives all four buttons the width of the widest.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{jButtonAdd, jButtonRemove, jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jScrollPane1)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(jButtonAdd).addComponent(jButtonRemove)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, 30, Short.MAX_VALUE)
                                .addComponent(jButtonOK).addComponent(jButtonCancel))));
        pack();
    }

    /**
     * Adds a whole positive scale, kept in ascending order without repeats.
     */
    private void add() {
        String s = JOptionPane.showInputDialog(this, "New scale, e.g. 500 for 1:500", getTitle(), JOptionPane.QUESTION_MESSAGE);
        if (s == null) {
            return;
        }
        int scale;
        try {
            // Parsing the trimmed text turns "0500" into 500, so the duplicate test below compares
            // the normalized string "500". Text that is not a whole number, or is beyond the int
            // range such as 3000000000, falls to 0 and gets the warning.
            scale = Integer.parseInt(s.trim());
        } catch (NumberFormatException ex) {
            scale = 0;
        }
        if (scale <= 0) {
            JOptionPane.showMessageDialog(this, "Enter a whole number above zero", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // A scale already in the list is dropped without a message.
        if (model.getIndexOf(Integer.toString(scale)) >= 0) {
            return;
        }
        // Linear search for the first entry not below the new one. With 100, 500, 1000 and a new
        // 250, pos stops at 1 and 250 goes between 100 and 500; a scale above all of them goes at
        // the end.
        int pos = 0;
        while (pos < model.getSize() && Integer.parseInt(model.getElementAt(pos)) < scale) {
            pos++;
        }
        model.insertElementAt(Integer.toString(scale), pos);
    }

    private void save() {
        // An empty list is refused, so the stored list keeps at least one scale.
        if (model.getSize() == 0) {
            JOptionPane.showMessageDialog(this, "Keep at least one scale", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        List<String> scales = new ArrayList<>();
        for (int i = 0; i < model.getSize(); i++) {
            scales.add(model.getElementAt(i));
        }
        try {
            db.setChartScales(scales);
            db.commit();
            // Reached only after the commit succeeds.
            setOK();
        } catch (SQLException sql) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    private javax.swing.JButton jButtonAdd;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonRemove;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JList<String> jListScales;
    private javax.swing.JScrollPane jScrollPane1;
}
