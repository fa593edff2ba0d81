/*
 * Lists every occurrence of a taxon across the wells and lets the user pick one. The constructor
 * fills the table model from loadOccurrences, sets up its columns, a row sorter, row heights and a
 * count label. loadOccurrences reads the distinct well, sample and analysis ids that hold the
 * taxon, then for each loads the well, finds that sample's analysis and keeps every occurrence of
 * the taxon in it. select maps the selected view row to the model, stores its item and well, and
 * closes with setOK; Close leaves both fields null.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.TableRowSorter;

import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.Well;

import util.SBException;

/**
 * Lists every occurrence of a taxon in the wells. Choosing one (Show sample, or a double click)
 * leaves it in selectedItem, with its well, for the samples window to open.
 */
public class DialogTaxonWellOcc extends SBDialog {

    private final TableModelTaxonWellOcc model = new TableModelTaxonWellOcc();
    /**
     * Null unless a row was chosen; the caller reads it together with well.
     */
    TaxonWellOccItem selectedItem = null;
    Well well = null;

    public DialogTaxonWellOcc(Frame parent, boolean modal, SBdb db, Taxon taxon) throws SQLException, SBException {
        super(parent, modal);
        initComponents();
        setTitle("Occurrences : " + taxon.toString(false, false));
        model.occs = loadOccurrences(db, taxon);
        model.fireTableDataChanged();
        model.setupTable(jTable);
        jTable.setRowSorter(new TableRowSorter<>(model));
        model.setRowHeight(jTable);
        // Counts items, which can be more than the distinct keys when an analysis holds the taxon
        // several times.
        jLabelCount.setText(model.occs.size() + " occurrences");
    }

    /** The occurrences of a taxon in the wells, with their wells, samples and analyses. */
    static List<TaxonWellOccItem> loadOccurrences(SBdb db, Taxon taxon) throws SQLException, SBException {
        List<int[]> keys = new ArrayList<>();
        // DISTINCT lets each analysis be visited once, however many occurrence rows of the taxon
        // it has.
        String sql = "SELECT DISTINCT well_id,samp_id,analy_id FROM " + db.DBTableName("TAXONOCC") + " WHERE spec_id=?";
        try (PreparedStatement ps = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            ps.setInt(1, taxon.getSpecID());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    keys.add(new int[]{rs.getInt(1), rs.getInt(2), rs.getInt(3)});
                }
            }
        }
        List<TaxonWellOccItem> list = new ArrayList<>();
        for (int[] key : keys) {
            Well well = db.getWell(key[0]);
            for (Sample sample : well.getSamples()) {
                // Only the sample whose id matches the key yields its analysis; every other sample
                // of the well is skipped.
                Smpdtl smpdtl = sample.getSampID() == key[1] ? sample.getAnalysis(key[2]) : null;
                if (smpdtl == null) {
                    continue;
                }
                for (TaxonOcc occ : smpdtl.getOccurUnsorted()) {
                    // An analysis holds the occurrences of all taxa, so only those of this taxon
                    // are kept.
                    if (occ.getSpecID() == taxon.getSpecID()) {
                        TaxonWellOccItem item = new TaxonWellOccItem();
                        item.well = well;
                        item.sample = sample;
                        item.smpdtl = smpdtl;
                        item.occ = occ;
                        list.add(item);
                    }
                }
            }
        }
        return list;
    }

    private void select() {
        int row = jTable.getSelectedRow();
        // Without a selected row nothing happens and the dialog stays open.
        if (row < 0) {
            return;
        }
        // The row sorter can reorder rows, so the view index is converted before indexing
        // model.occs.
        selectedItem = model.occs.get(jTable.convertRowIndexToModel(row));
        well = selectedItem.well;
        setOK();
    }

    private void initComponents() {
        jTable = new JTable(model);
        jTable.setAutoCreateColumnsFromModel(true);
        JScrollPane scroll = new JScrollPane(jTable);
        jLabelCount = new JLabel(" ");
        JButton jButtonShow = new JButton("Show sample");
        JButton jButtonClose = new JButton("Close");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // Any click count above one selects, so a triple click acts like a double click.
                if (evt.getClickCount() > 1) {
                    select();
                }
            }
        });
        jButtonShow.addActionListener(evt -> select());
        jButtonClose.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(scroll, GroupLayout.DEFAULT_SIZE, 900, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup().addComponent(jLabelCount)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonShow).addComponent(jButtonClose)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonShow, jButtonClose});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(scroll, GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelCount)
                        .addComponent(jButtonShow).addComponent(jButtonClose)));
        pack();
    }

    private JLabel jLabelCount;
    private JTable jTable;
}
