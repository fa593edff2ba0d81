/*
 * The constructor fills the type choices with four fixed kinds followed by the database's species
 * types, then loads the taxon's occurrences into a sortable table. Apply rewrites each selected
 * occurrence through its sample detail. It passes back every value the occurrence already holds
 * except the reworked, questionable, caved and species-type settings, and commits once after all
 * rows. On any failure the transaction is rolled back and the table reloaded, so it shows what the
 * database holds.
 */
package rensaza;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableRowSorter;

import model2_1.SBdb;
import model2_1.Taxon;
import model2_1.TaxonOcc;

import util.SBException;

/**
 * Changes the occurrence type of chosen occurrences of a taxon in the wells: in-situ, reworked,
 * caved, questionable or one of the species types. Counts, abundance, comments and images stay.
 */
public class DialogEditOccurrences extends SBDialog {

    /**
     * The four fixed types. Any other entry in the combo is a species type name, looked up in the
     * database on apply.
     */
    private static final String INSITU = "In-situ", REWORKED = "Reworked", CAVED = "Caved", QUESTIONABLE = "Questionable";
    private final SBdb db;
    private final Taxon taxon;
    private final TableModelTaxonWellOcc model = new TableModelTaxonWellOcc();
    private final DefaultComboBoxModel<String> typeModel = new DefaultComboBoxModel<>();

    public DialogEditOccurrences(Frame parent, boolean modal, SBdb db, Taxon taxon) throws SQLException, SBException {
        super(parent, modal);
        this.db = db;
        this.taxon = taxon;
        initComponents();
        setTitle("Occurrence Types : " + taxon.toString(false, false));
        for (String type : new String[]{INSITU, REWORKED, CAVED, QUESTIONABLE}) {
            typeModel.addElement(type);
        }
        for (Iterator<String> it = db.getSpecTypeIterator(); it.hasNext();) {
            typeModel.addElement(it.next());
        }
        load();
        model.setupTable(jTable);
        // With sorting, view rows no longer match list positions, so apply converts each selected
        // row before reading occs.
        jTable.setRowSorter(new TableRowSorter<>(model));
    }

    private void load() throws SQLException, SBException {
        // Replaces the whole list; fireTableDataChanged makes the table and its sorter redraw from
        // it.
        model.occs = DialogTaxonWellOcc.loadOccurrences(db, taxon);
        model.fireTableDataChanged();
    }

    /** Gives the selected occurrences the chosen type; all are committed together, or none. */
    private void apply() {
        int[] rows = jTable.getSelectedRows();
        if (rows.length == 0) {
            JOptionPane.showMessageDialog(this, "Select occurrences", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        String type = (String) typeModel.getSelectedItem();
        // Stays 0 for the four fixed types; only a species type name is turned into an id.
        int specType = 0;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            if (!type.equals(INSITU) && !type.equals(REWORKED) && !type.equals(CAVED) && !type.equals(QUESTIONABLE)) {
                specType = db.getSpecType(type);
            }
            for (int row : rows) {
                TaxonWellOccItem item = model.occs.get(jTable.convertRowIndexToModel(row));
                TaxonOcc occ = item.occ;
                // For a fixed type exactly one of the three flags is true; a species type sets
                // none and passes its id instead. For example, Caved gives false, false, 0, true.
                // The marker flag, counts, abundance, preservation, colour, comment and images are
                // passed back as read from the occurrence.
                item.smpdtl.updateOcc(item.well.getWellID(), occ, type.equals(REWORKED), type.equals(QUESTIONABLE), specType,
                        type.equals(CAVED), occ.isMarker(), occ.getCoarse(), occ.getMedium(), occ.getFine(), occ.getSubAbund(),
                        occ.getPreservation(), occ.getColour(), occ.getComment(), occ.getImageSet(false));
            }
            // One commit after the loop, so if a row fails part way the rollback leaves every
            // selected row unchanged.
            db.commit();
            // Redraws from the same list without reading it again from the database.
            model.fireTableDataChanged();
        } catch (SQLException | SBException | IOException e) {
            db.doRollback();
            FrameRensaza.showStackError("Error changing occurrences", e, db);
            try {
                // Reloading after the rollback makes the table match the database again. A second
                // failure is only reported.
                load();
            } catch (SQLException | SBException e2) {
                FrameRensaza.showStackError("Error loading occurrences", e2, db);
            }
        } finally {
            // Restores the cursor whether the change succeeded or failed.
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void initComponents() {
        jTable = new JTable(model);
        JScrollPane scroll = new JScrollPane(jTable);
        JLabel jLabelType = new JLabel("Change selected occurrences to:");
        JComboBox<String> jComboBoxType = new JComboBox<>(typeModel);
        JButton jButtonApply = new JButton("Apply");
        JButton jButtonClose = new JButton("Close");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jButtonApply.addActionListener(evt -> apply());
        jButtonClose.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(scroll, GroupLayout.DEFAULT_SIZE, 900, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup().addComponent(jLabelType)
                        .addComponent(jComboBoxType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jButtonApply).addGap(0, 0, Short.MAX_VALUE).addComponent(jButtonClose)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonApply, jButtonClose});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(scroll, GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelType)
                        .addComponent(jComboBoxType).addComponent(jButtonApply).addComponent(jButtonClose)));
        pack();
    }

    /**
     * Created in initComponents, which the constructor runs before setupTable and the sorter use
     * it.
     */
    private JTable jTable;
}
