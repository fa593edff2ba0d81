/*
 * Lets the user pick a code dictionary and a code range, then lists the taxa those codes point to.
 * The constructor fills the combo with one DictItem per entry of getSIPMDicts. search copies the
 * chosen dictionary's code-to-ID map into a TreeMap so it walks codes in ascending order, looks up
 * the taxon for each code in range, and keeps each taxon once. The Search handler parses the
 * range, orders its ends, and stores a non-empty result in selection before setOK.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import model2_1.SBdb;
import model2_1.Taxon;

/**
 * Finds the taxa with numeric codes from one code to another (or one code) in a code dictionary.
 * selection holds them after Search; it stays null when cancelled.
 */
public class DialogSelectTaxaCode extends SBDialog {

    private final SBdb db;
    private final DefaultComboBoxModel<DictItem> dictModel = new DefaultComboBoxModel<>();
    List<Taxon> selection = null;

    public DialogSelectTaxaCode(Frame parent, boolean modal, SBdb db) {
        super(parent, modal);
        this.db = db;
        initComponents();
        setTitle("Taxa : Search by Numeric Code");
        try {
            // Each dictionary becomes a DictItem holding its key, which the Search handler later
            // passes to search as the dictionary ID.
            for (Map.Entry<Integer, String> e : db.getSIPMDicts().entrySet()) {
                dictModel.addElement(new DictItem(e.getKey(), e.getValue()));
            }
        } catch (SQLException sql) {
            // On failure the combo stays empty, and Search then reports that there are no code
            // dictionaries.
            FrameRensaza.showStackError("SQL Error loading dictionaries", sql, db);
        }
    }

    /** The taxa with codes from..to in the dictionary, in code order. */
    List<Taxon> search(int dictID, int from, int to) throws SQLException {
        List<Taxon> list = new ArrayList<>();
        // The TreeMap sorts by code, so results come in code order whatever order the entries
        // arrive in. Example: entries 12→A, 5→B, 9→A with range 5..10 visit 5 (B) and 9 (A), skip
        // 12, and give [B, A].
        for (Map.Entry<Integer, Integer> e : new TreeMap<>(db.getSipmDictEntries(dictID, true)).entrySet()) {
            // The taxon is looked up only for codes inside the inclusive range; a code whose
            // lookup gives null is skipped.
            Taxon taxon = e.getKey() >= from && e.getKey() <= to ? db.getTaxon(e.getValue()) : null;
            // Several codes can name the same taxon; contains, which compares by equals, keeps
            // only the first, the one at the lowest code, at the cost of a linear scan per code.
            if (taxon != null && !list.contains(taxon)) {
                list.add(taxon);
            }
        }
        return list;
    }

    private void jButtonSearchActionPerformed() {
        DictItem dict = (DictItem) dictModel.getSelectedItem();
        // The selected item is null only when no dictionary was loaded.
        if (dict == null) {
            JOptionPane.showMessageDialog(this, "There are no code dictionaries", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int from, to;
        try {
            // From must be a whole number; an empty or non-numeric entry throws and shows the
            // warning.
            from = Integer.parseInt(jTextFieldFrom.getText().trim());
            // A blank To means a single code: From 42 with To blank searches 42..42.
            to = jTextFieldTo.getText().trim().isEmpty() ? from : Integer.parseInt(jTextFieldTo.getText().trim());
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, "Enter whole numbers", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            // min and max accept a range typed backwards: From 20, To 10 searches 10..20.
            List<Taxon> list = search(dict.code, Math.min(from, to), Math.max(from, to));
            if (list.isEmpty()) {
                JOptionPane.showMessageDialog(this, "No taxa found", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            selection = list;
            setOK();
        } catch (SQLException sql) {
            // Errors are reported and the dialog stays open.
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    /**
     * Only the two code fields are members, since the handler reads their text; the dictionary
     * combo is read through dictModel.
     */
    private void initComponents() {
        JLabel jLabelDict = new JLabel("Dictionary:");
        JLabel jLabelFrom = new JLabel("Code from:");
        JLabel jLabelTo = new JLabel("to:");
        JComboBox<DictItem> jComboBoxDict = new JComboBox<>(dictModel);
        jTextFieldFrom = new JTextField(8);
        jTextFieldTo = new JTextField(8);
        JButton jButtonSearch = new JButton("Search");
        JButton jButtonCancel = new JButton("Cancel");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        jButtonSearch.addActionListener(evt -> jButtonSearchActionPerformed());
        jButtonCancel.addActionListener(evt -> dispose());
        getRootPane().setDefaultButton(jButtonSearch);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        // Horizontally: the labels in a right-aligned column, the combo above a row of From, the
        // to label and To, and the buttons at the right edge.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabelDict).addComponent(jLabelFrom))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jComboBoxDict)
                                .addGroup(layout.createSequentialGroup().addComponent(jTextFieldFrom).addComponent(jLabelTo).addComponent(jTextFieldTo))))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonSearch).addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonSearch, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelDict).addComponent(jComboBoxDict))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelFrom).addComponent(jTextFieldFrom)
                        .addComponent(jLabelTo).addComponent(jTextFieldTo))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonSearch).addComponent(jButtonCancel)));
        // Packed here, before the constructor has loaded the dictionaries into the combo.
        pack();
    }

    /**
     * Read by the Search handler as the two ends of the range.
     */
    private JTextField jTextFieldFrom;
    private JTextField jTextFieldTo;
}
