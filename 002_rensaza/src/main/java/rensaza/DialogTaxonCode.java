/*
 * Edits one numeric code per code dictionary for a single taxon, in a two-column table. The
 * constructor reads every dictionary from the database into dicts and the taxon's current code for
 * it into codes at the same index, and the table model reads and writes row by row through those
 * two lists. OK checks every non-blank code against its dictionary before anything is written, and
 * stores and commits only when no code belongs to another taxon. On an SQL error it rolls back and
 * the dialog stays open.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.Taxon;

import util.SB;

/**
 * The numeric codes of a taxon, one per code dictionary; a blank code removes it. A code already
 * given to another taxon of the dictionary is refused.
 */
public class DialogTaxonCode extends SBDialog {

    private final SBdb db;
    private final Taxon taxon;
    /**
     * Parallel to codes: row i of the table is dicts.get(i) with codes.get(i).
     */
    private final List<DictItem> dicts = new ArrayList<>();
    /**
     * The code shown in each row, or null where the taxon has none in that dictionary.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final AbstractTableModel model = new AbstractTableModel() {
        @Override
        public int getRowCount() {
            return dicts.size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int col) {
            return col == 0 ? "Dictionary" : "Code";
        }

        @Override
        public Class<?> getColumnClass(int col) {
            // The Integer column class makes JTable use its numeric editor, which refuses text
            // that is not a number and hands back null for an emptied cell.
            return col == 0 ? String.class : Integer.class;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            return col == 1;
        }

        @Override
        public Object getValueAt(int row, int col) {
            return col == 0 ? dicts.get(row).name : codes.get(row);
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            // The cast holds because only column 1 is editable and its class is Integer, so the
            // value is an Integer or null.
            codes.set(row, (Integer) value);
        }
    };

    public DialogTaxonCode(Frame parent, boolean modal, SBdb db, Taxon taxon) throws SQLException {
        super(parent, modal);
        this.db = db;
        this.taxon = taxon;
        for (Map.Entry<Integer, String> e : db.getSIPMDicts().entrySet()) {
            dicts.add(new DictItem(e.getKey(), e.getValue()));
            codes.add(taxon.getSipmCode(e.getKey()));
        }
        initComponents();
        setTitle("Numeric Codes : " + taxon.toString(false, false));
        // Without write permission the codes can still be viewed, but OK stays disabled.
        jButtonOK.setEnabled(SBRestrictable.canWrite(db));
    }

    private void jButtonOKActionPerformed() {
        // A cell still being edited has not reached codes yet, so editing is stopped first to
        // check and store the value the user sees.
        if (jTable.isEditing()) {
            jTable.getCellEditor().stopCellEditing();
        }
        try {
            for (int i = 0; i < dicts.size(); i++) {
                Integer code = codes.get(i);
                // Looks up which taxon the dictionary already gives this code to; a blank code
                // skips the lookup and can never conflict.
                Integer owner = code == null ? null : db.getSipmDictEntries(dicts.get(i).code, true).get(code);
                // A code the taxon itself already holds is not a conflict, so saving unchanged
                // codes passes.
                if (owner != null && owner != taxon.getSpecID()) {
                    Taxon other = db.getTaxon(owner);
                    // If the owning taxon cannot be loaded, the message names its id instead.
                    JOptionPane.showMessageDialog(this, "Code " + code + " of " + dicts.get(i) + " is already given to "
                            + (other == null ? "taxon " + owner : other.toString()), getTitle(), JOptionPane.WARNING_MESSAGE);
                    // Returning here leaves the dialog open with nothing stored, so the user can
                    // correct the code.
                    return;
                }
            }
            // Stores run only after every row has passed the check, so a conflict in a later row
            // cannot leave earlier codes written.
            for (int i = 0; i < dicts.size(); i++) {
                taxon.storeSipmCode(dicts.get(i).code, codes.get(i));
            }
            db.commit();
            setOK();
        } catch (SQLException sql) {
            // The rollback discards any codes already stored in this pass.
            db.doRollback();
            FrameRensaza.showStackError("SQL Error storing codes", sql, db);
        }
    }

    private void initComponents() {
        jTable = new JTable(model);
        SB.setTableHeaderBold(jTable);
        JScrollPane scroll = new JScrollPane(jTable);
        jButtonOK = new JButton("OK");
        JButton jButtonCancel = new JButton("Cancel");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());
        jButtonCancel.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(scroll, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(scroll, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    private JButton jButtonOK;
    private JTable jTable;
}
