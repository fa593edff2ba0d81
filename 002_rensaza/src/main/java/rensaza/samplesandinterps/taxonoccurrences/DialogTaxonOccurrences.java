/*
 * Shows one table row per occurrence of the analysis's taxon in a modal dialog. Because the dialog
 * is modal, the caller can read getChanges once setVisible returns. OK ends any open cell edit,
 * then buildChanges compares the edited rows with the original occurrences. If that throws a
 * SQLException, an error is shown and the dialog stays open. Cancel or closing the window leaves
 * changes null.
 */
package rensaza.samplesandinterps.taxonoccurrences;

import java.awt.Component;
import java.awt.Window;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import rensaza.TaxonOccurrenceChanges;
import rensaza.table.AnalysisTaxonTotal;
import rensaza.uiutil.ComboboxItem;

import model2_1.AbnScheme;
import model2_1.TaxonOcc;

/**
 * Edits the counts or abundance of a taxon's occurrences in one analysis, one row per occurrence
 * (one in-situ row when there is none yet). Blanking a row deletes its occurrence. After OK,
 * changes holds what to store; it stays null when cancelled.
 */
public class DialogTaxonOccurrences extends JDialog {

    private final AnalysisTaxonTotal total;
    private final TaxonOccurrencesTableModel model;
    private TaxonOccurrenceChanges changes = null;

    public DialogTaxonOccurrences(Window parent, AnalysisTaxonTotal total) {
        super(parent, ModalityType.APPLICATION_MODAL);
        this.total = total;
        AbnScheme scheme = total.getAbundanceScheme();
        // These flags shape the model's columns, so the subjective column may be missing, which is
        // why its index is checked against 0 below.
        model = new TaxonOccurrencesTableModel(total.getAnalysis().hasSplitCountData(), scheme != null, false);
        model.setAbundanceScheme(scheme);
        List<TaxonOccurrencesTableRow> rows = new ArrayList<>();
        if (total.getOccurences() == null || total.isEmptyOccurrences()) {
            // A single blank row lets a first occurrence be entered; buildChanges treats this case
            // as an addition.
            rows.add(new TaxonOccurrencesTableRow(false, false, false, false, null, null, null, null));
        } else {
            for (TaxonOcc occ : total.getOccurences()) {
                // An occurrence outside the count shows "+"; a count of 0 shows blank, and a row
                // left all blank is deleted.
                String abund = occ.getSubAbund() != null && !occ.getSubAbund().isEmpty() ? occ.getSubAbund()
                        : occ.isOutsideCount() ? "+" : null;
                // A non-empty subjective abundance wins and blanks the counts. Otherwise an
                // occurrence outside the count shows "+", and only in-count occurrences show their
                // counts. For example, counts 0/12/3 show as blank/12/3.
                rows.add(new TaxonOccurrencesTableRow(occ.getReworked(), occ.getQuestionable(), occ.getCaved(), occ.isMarker(), abund,
                        abund == null ? count(occ.getCoarse()) : null, abund == null ? count(occ.getMedium()) : null,
                        abund == null ? count(occ.getFine()) : null));
            }
        }
        model.setRows(rows);
        initComponents();
        setTitle(total.getTaxon().toString(false, false));
        if (scheme != null && model.getSubjectiveColumnIndex() >= 0) {
            // The abundance is picked from a combo that offers an empty entry, "+" and each class
            // of the scheme in order.
            JComboBox<ComboboxItem<String>> combo = new JComboBox<>();
            combo.addItem(new ComboboxItem<>(null, ""));
            combo.addItem(new ComboboxItem<>("+", "+"));
            for (int i = 0; i < scheme.getNClasses(); i++) {
                combo.addItem(new ComboboxItem<>(scheme.getEntry(i), scheme.getEntry(i)));
            }
            jTable.getColumnModel().getColumn(model.getSubjectiveColumnIndex()).setCellEditor(new DefaultCellEditor(combo));
        }
    }

    /**
     * Maps 0 to null so empty counts show blank; buildChanges maps null back to 0.
     */
    private static Integer count(int n) {
        return n == 0 ? null : n;
    }

    public TaxonOccurrenceChanges getChanges() {
        return changes;
    }

    /** Compares the rows with the occurrences: blanked rows are deletions, changed rows updates. */
    TaxonOccurrenceChanges buildChanges() throws SQLException {
        TaxonOccurrenceChanges c = new TaxonOccurrenceChanges();
        // Mirrors the constructor: with no occurrences, the table holds only the blank row at
        // index 0.
        if (total.getOccurences() == null || total.isEmptyOccurrences()) {
            TaxonOccurrencesTableRow r = model.rows.get(0);
            if (!r.isDeleted()) {
                TaxonOcc.Builder b = new TaxonOcc.Builder(total.getAnalysis().getDatabase(), total.getTaxon(), false, false, 0);
                // A subjective value other than blank or "+" is stored as the abundance. Otherwise
                // the counts are stored with blanks as 0. For example, blank/5/2 gives count(0, 5,
                // 2), and "+" alone gives three zeros.
                if (r.subjective != null && !r.subjective.isEmpty() && !"+".equals(r.subjective)) {
                    b.subjAbund(r.subjective);
                } else {
                    b.count(r.coarse == null ? 0 : r.coarse, r.medium == null ? 0 : r.medium, r.fine == null ? 0 : r.fine);
                }
                c.addAddition(b);
            }
            return c;
        }
        for (TaxonOcc occ : total.getOccurences()) {
            // The model matches rows to occurrences; an occurrence with no row is left as it is.
            TaxonOccurrencesTableRow r = model.getCorrespondingRow(occ);
            if (r == null) {
                continue;
            }
            // Deletion is checked first, so a blanked row is deleted and never also updated.
            if (r.isDeleted()) {
                c.addDeletion(occ);
            } else if (r.hasChanged(occ)) {
                c.addUpdate(r.buildCountUpdate(occ));
            }
        }
        return c;
    }

    private void initComponents() {
        jTable = new JTable(model);
        // Ends an edit when focus leaves the table, so a value typed just before pressing a button
        // is kept.
        jTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        JScrollPane scroll = new JScrollPane(jTable);
        JButton jButtonOK = new JButton("OK");
        JButton jButtonCancel = new JButton("Cancel");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jButtonOK.addActionListener(evt -> {
            // An edit still open here would be missing from the model rows that buildChanges
            // reads.
            if (jTable.isEditing()) {
                jTable.getCellEditor().stopCellEditing();
            }
            try {
                // changes is set only when buildChanges succeeds, so a failure leaves it null.
                changes = buildChanges();
                dispose();
            } catch (SQLException sql) {
                util.exception.StackError.showStackError("Error reading occurrences", sql);
            }
        });
        jButtonCancel.addActionListener(evt -> dispose());
        getRootPane().setDefaultButton(jButtonOK);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(scroll, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
        // Gives both buttons the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(scroll, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    /**
     * Created in initComponents, which the constructor runs before it installs the abundance combo
     * editor on this table.
     */
    private JTable jTable;
}
