/*
 * Edits the main lithologies and percentages of one sample in a table, with a column drawn beside
 * it. The table model, the drawing panel and total all read the same model.liths list, so each
 * change to it is followed by a table refresh and a repaint. The list starts as copies of the
 * sample's units, and Cancel discards it without touching the sample. OK first checks write
 * permission and that the percentages total at most 100. It then gives the list to the sample,
 * commits and notifies the well's observers.
 */
package rensaza;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import model2_1.Lithdesc;
import model2_1.Lithology;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.SampleLithology;
import model2_1.SampleLithologyUnit;
import model2_1.Well;

import util.SBException;

/**
 * The lithology of a sample (cuttings log): main lithologies with their percentages, which may
 * not add up to more than 100. Committed on OK.
 */
public class DialogSampleLithology extends SBDialog {

    private final SBdb db;
    private final Well well;
    private final Sample sample;
    /**
     * Holds the lithology descriptions, the list being edited and the drawing panel; the panel and
     * the button handlers read the same instance.
     */
    private final TableModelSampleLithology model = new TableModelSampleLithology();
    private final JTable jTableLith = new JTable(model);
    private final SampleLithologyPanel lithPanel = new SampleLithologyPanel();

    /**
     * Shows the lithologies being edited as the table shows them in the samples list.
     */
    class SampleLithologyPanel extends JPanel {

        /**
         * The 60-pixel width matches the fixed width the layout gives this panel.
         */
        SampleLithologyPanel() {
            setPreferredSize(new Dimension(60, 200));
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            // Draws the current model.liths over the whole panel, so it shows a change only after
            // repaint is called.
            SampleLithologyCellRenderer.paintUnits((Graphics2D) g, model.liths, getWidth(), getHeight());
        }
    }

    public DialogSampleLithology(Frame parent, boolean modal, SBdb db, Well well, Sample sample)
            throws SQLException, SBException {
        super(parent, modal);
        this.db = db;
        this.well = well;
        this.sample = sample;
        model.lithdesc = db.getLithdesc();
        model.liths = new ArrayList<>();
        // New unit objects are built, so table edits change only these copies and the sample keeps
        // its lithology until OK.
        for (SampleLithologyUnit unit : sample.getLithology()) {
            model.liths.add(new SampleLithologyUnit(unit.getDescription(), unit.getPercent()));
        }
        model.lithPanel = lithPanel;
        setTitle("Sample Lithology : " + sample.toString(well.getWellUnits()));
        initComponents();
    }

    private void initComponents() {
        JComboBox<String> jComboBoxLith = new JComboBox<>();
        // Only main lithologies are offered in the description editor.
        for (Lithology lith : model.lithdesc.getList(Lithdesc.LithType.MAIN)) {
            jComboBoxLith.addItem(lith.getDescr());
        }
        jTableLith.getColumnModel().getColumn(TableModelSampleLithology.COL_DESCR).setCellEditor(new DefaultCellEditor(jComboBoxLith));
        for (int i = 0; i < TableModelSampleLithology.colTitles.length; i++) {
            jTableLith.getColumnModel().getColumn(i).setHeaderValue(TableModelSampleLithology.colTitles[i]);
            // Preferred widths are twice the model's column widths.
            jTableLith.getColumnModel().getColumn(i).setPreferredWidth(TableModelSampleLithology.colWidths[i] * 2);
        }
        JScrollPane jScrollPane = new JScrollPane(jTableLith);
        JButton jButtonAdd = new JButton("Add");
        JButton jButtonRemove = new JButton("Remove");
        JButton jButtonOK = new JButton("OK");
        JButton jButtonCancel = new JButton("Cancel");
        jButtonAdd.addActionListener(evt -> {
            // A new row reuses the lithology stored in TableModelSampleLithology.lastCode; when
            // that gives no lithology, the first main lithology is used.
            Lithology lith = model.lithdesc.getLithology(TableModelSampleLithology.lastCode);
            if (lith == null) {
                lith = model.lithdesc.getList(Lithdesc.LithType.MAIN).get(0);
            }
            // The new row gets whatever is left up to 100, e.g. 70 already used gives 30; at 100
            // or above it gets 0.
            model.liths.add(new SampleLithologyUnit(lith, Math.max(0, 100 - total())));
            model.fireTableDataChanged();
            lithPanel.repaint();
        });
        jButtonRemove.addActionListener(evt -> {
            // With no row selected this is -1 and nothing is removed; the table has no sorter, so
            // a row index is also the list index.
            int row = jTableLith.getSelectedRow();
            if (row >= 0) {
                model.liths.remove(row);
                model.fireTableDataChanged();
                lithPanel.repaint();
            }
        });
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());
        jButtonCancel.addActionListener(evt -> dispose());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addComponent(jScrollPane, 250, 300, Short.MAX_VALUE)
                        .addComponent(lithPanel, 60, 60, 60))
                .addGroup(layout.createSequentialGroup().addComponent(jButtonAdd).addComponent(jButtonRemove)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonOK).addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonAdd, jButtonRemove, jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jScrollPane, 150, 200, Short.MAX_VALUE).addComponent(lithPanel, 150, 200, Short.MAX_VALUE))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonAdd)
                        .addComponent(jButtonRemove).addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    /**
     * Sum of the percentages in model.liths; an empty list gives 0.
     */
    private int total() {
        int total = 0;
        for (SampleLithologyUnit unit : model.liths) {
            total += unit.getPercent();
        }
        return total;
    }

    private void jButtonOKActionPerformed() {
        // Ends an open cell edit so the typed value reaches the model before the total is checked
        // and the list is saved.
        if (jTableLith.isEditing()) {
            jTableLith.getCellEditor().stopCellEditing();
        }
        try {
            if (!well.canWrite(db, null)) {
                JOptionPane.showMessageDialog(this, well.getDeniedReason(db, "well", false), getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            // For example 60 and 50 give 110 and are refused; a total of exactly 100 passes, and
            // the dialog stays open for correction.
            if (total() > 100) {
                JOptionPane.showMessageDialog(this, "The percentages add up to " + total() + " - at most 100 allowed",
                        getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            // The sample receives the edited list itself rather than a further copy.
            sample.setLithology(model.liths);
            db.commit();
            well.setDataChanged();
            well.notifyObservers(SampleLithology.class);
            setOK();
        } catch (SQLException e) {
            // After a database error the dialog stays open with its edits.
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", e, db);
        }
    }
}
