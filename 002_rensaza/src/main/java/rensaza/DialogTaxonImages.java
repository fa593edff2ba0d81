/*
 * Shows the images of a taxon's occurrences as a read-only table. The constructor gives the table
 * model the database and the rows returned by getTaxonImages for the taxon's spec id, builds the
 * table, then sets each column's header and preferred width from the model's static arrays.
 * Double-clicking a selected row opens a modal image-set overview for that row's image set. Close
 * only disposes the dialog, and nothing is written.
 */
package rensaza;

import java.awt.Window;
import java.sql.SQLException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;

import model2_1.SBdb;
import model2_1.Taxon;

import util.SBException;

/**
 * Lists the images of a taxon's occurrences in all wells (well, depth, analysis, caption and a
 * thumbnail of the first image of each set, marked when the image shows a type specimen). A
 * double click opens the image set.
 */
public class DialogTaxonImages extends SBDialog {

    private final SBdb db;
    private final TableModelTaxonImage model = new TableModelTaxonImage();

    public DialogTaxonImages(Window parent, boolean modal, SBdb db, Taxon taxon) throws SQLException, SBException {
        super(parent, modal);
        this.db = db;
        // The model keeps the database as well as its rows.
        model.db = db;
        model.data = db.getTaxonImages(taxon.getSpecID());
        initComponents();
        setTitle("Images : " + taxon.toString(false, false));
        // Relies on colTitles and colWidth each having one entry per table column, in column
        // order.
        for (int i = 0; i < TableModelTaxonImage.colTitles.length; i++) {
            jTable.getColumnModel().getColumn(i).setHeaderValue(TableModelTaxonImage.colTitles[i]);
            jTable.getColumnModel().getColumn(i).setPreferredWidth(TableModelTaxonImage.colWidth[i]);
        }
        getRootPane().setDefaultButton(jButtonClose);
    }

    private void initComponents() {
        jTable = new JTable(model);
        // Each row is as tall as the thumbnail size, so the thumbnail fits in its row.
        jTable.setRowHeight(TableModelTaxonImage.IMAGE_SIZE);
        jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane = new JScrollPane(jTable);
        jButtonClose = new JButton("Close");

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        jButtonClose.addActionListener(evt -> dispose());
        jTable.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                // A double click outside any row leaves no selection (-1), and nothing opens.
                if (evt.getClickCount() == 2 && jTable.getSelectedRow() >= 0) {
                    showImageSet(jTable.getSelectedRow());
                }
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 700, Short.MAX_VALUE)
                .addComponent(jButtonClose));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButtonClose));
        pack();
    }

    private void showImageSet(int row) {
        DialogImageSetOverview dialog = new DialogImageSetOverview(this, true,
                model.data.get(jTable.convertRowIndexToModel(row)).imageSet, db, false);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    private JButton jButtonClose;
    private JScrollPane jScrollPane;
    private JTable jTable;
}
