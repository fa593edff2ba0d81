/*
 * Searches the names of every unit in every scheme the database returns, listing each match in a
 * read-only, sortable table. The search text is split at semicolons into upper-case terms, and a
 * unit is listed if its upper-cased name contains any of them. The constructor runs a search at
 * once when given non-blank names. Search and Enter run it again, and each run clears the earlier
 * results.
 */
package rensaza;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import rensaza.uiutil.FormLayout;

import model2_1.IGDInterval;
import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.IGDUnitBase;
import model2_1.SBdb;

import util.SB;

/**
 * Finds the units of every scheme whose names contain any of the search terms (separated by
 * semicolons, any case), and lists each with its scheme, level and ages.
 */
public class DialogSearchUnit extends SBDialog {

    private final SBdb db;
    /**
     * Cells refuse editing, so the table only displays results.
     */
    private final DefaultTableModel model = new DefaultTableModel(
            new Object[]{"Unit", "Level", "Scheme", "Scheme type", "Youngest (Ma)", "Oldest (Ma)"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    /** @param names terms to search for at the start, separated by semicolons (may be null) */
    public DialogSearchUnit(Window parent, boolean modal, SBdb db, String names) {
        super(parent, modal);
        this.db = db;
        initComponents();
        setTitle("Find Unit");
        // Null or blank names leave the table empty until the user searches.
        if (names != null && !names.trim().isEmpty()) {
            jTextFieldSearch.setText(names);
            search();
        }
    }

    private void initComponents() {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        jTextFieldSearch = new JTextField(30);
        jTextFieldSearch.setToolTipText("Part of a unit name; separate several with ';'");
        jButtonSearch = new JButton("Search");
        jTable = new JTable(model);
        // Lets the user sort the results by clicking a column title.
        jTable.setAutoCreateRowSorter(true);
        SB.setTableHeaderBold(jTable);
        jButtonClose = new JButton("Close");
        jLabelFound = new JLabel(" ");
        jButtonSearch.addActionListener(e -> search());
        jButtonClose.addActionListener(e -> dispose());
        getRootPane().setDefaultButton(jButtonSearch);
        FormLayout.layout(getContentPane(), new Component[][]{
            {new JLabel("Unit name:"), jTextFieldSearch, jButtonSearch},
            {new JScrollPane(jTable)},
            {jLabelFound}}, jButtonClose);
        pack();
    }

    /** Lists the units matching the terms of the search field. */
    void search() {
        // Earlier results are cleared even when no term is given.
        model.setRowCount(0);
        List<String> terms = new ArrayList<>();
        // For example "gr; ;Lime" gives the terms GR and LIME; blank pieces are dropped.
        for (String t : jTextFieldSearch.getText().split(";")) {
            if (!t.trim().isEmpty()) {
                terms.add(t.trim().toUpperCase());
            }
        }
        if (terms.isEmpty()) {
            jLabelFound.setText("Enter part of a unit name");
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            for (IGDScheme scheme : db.getIGDSchemes()) {
                for (IGDUnitBase unit : scheme.getUnitBases()) {
                    // String.valueOf turns a null name into text, so the upper-casing cannot
                    // throw.
                    String name = String.valueOf(unit.getName()).toUpperCase();
                    // A unit matching several terms still gives one row.
                    if (terms.stream().anyMatch(name::contains)) {
                        model.addRow(new Object[]{unit.getName(), IGDIntervalZone.getHierName(scheme.getIGDType(), unit.getHier()),
                            scheme, IGDInterval.getIGDName(scheme.getIGDType()), unit.getUage(), unit.getLage()});
                    }
                }
            }
            // Updated only when the scan completes; after an SQL error the rows found so far stay
            // without a count.
            jLabelFound.setText(model.getRowCount() + " units found");
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } finally {
            // Restores the cursor even when the scan fails.
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Created in initComponents, which the constructor calls before it sets or searches the field.
     */
    private JButton jButtonClose;
    private JButton jButtonSearch;
    private JLabel jLabelFound;
    private JTable jTable;
    private JTextField jTextFieldSearch;
}
