package rensaza;

import java.awt.Dialog;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import model2_1.SBdb;
import model2_1.Taxon;

/**
 * Lists the workspace taxa of a match list with the database taxa they are matched to, to clear
 * duplicates and wrong matches: Exclude takes the selected taxa out of the list, Unmatch unmatches
 * them. OK keeps the changes.
 */
public class DialogMatchTaxaEdit extends DialogMatch {

    private static final String[] colTitles = {"Cat.", "Workspace taxon", "Donor name", "", "Database taxon"};
    private static final int[] colWidths = {40, 200, 150, 16, 200};

    private final List<Taxon> taxa;

    private final AbstractTableModel model = new AbstractTableModel() {
        @Override
        public int getRowCount() {
            return taxa.size();
        }

        @Override
        public int getColumnCount() {
            return colTitles.length;
        }

        @Override
        public Class<?> getColumnClass(int col) {
            return col == 3 ? Boolean.class : Object.class;
        }

        @Override
        public Object getValueAt(int row, int col) {
            Taxon t = taxa.get(row);
            switch (col) {
                case 0:
                    return t.getCatMnem();
                case 1:
                    return t.toString(false);
                case 2:
                    return t.getDonorString();
                case 3:
                    // A taxon is matched only while it has a link.
                    return t.getLink() != null;
                default:
                    return t.getLink() != null ? t.getLink().toString(true) : "";
            }
        }
    };

    public DialogMatchTaxaEdit(Dialog parent, boolean modal, SBdb ws, List<Taxon> taxa) {
        super(parent, modal, false);
        // The caller's list is edited in place, not copied.
        this.taxa = taxa;
        // The action given to init is Exclude, which takes rows out of the list.
        init(model, "Edit Taxa List", e -> edit(false), null, null, null, null, null, null, null, null);
        javax.swing.JButton jButtonUnmatch = new javax.swing.JButton("Unmatch");
        jButtonUnmatch.addActionListener(e -> edit(true));
        addSidebarButton(jButtonUnmatch);
        setColumns(colTitles, colWidths);
    }

    /** Unmatches (unlink) or takes out of the list the taxa of the selected rows. */
    private void edit(boolean unlink) {
        List<Integer> rows = getSelectedRows();
        if (rows.isEmpty()) {
            JOptionPane.showMessageDialog(this, "No rows selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Highest row first, so removing a row never shifts one still to be removed: with rows 2
        // and 5, removing 2 first would turn the old row 5 into row 4.
        rows.sort(java.util.Collections.reverseOrder());
        for (int row : rows) {
            if (unlink) {
                taxa.get(row).setLink(null);
            } else {
                // row is an int, so this removes by index, not by value.
                taxa.remove(row);
            }
        }
        refreshSorter();
    }
}
