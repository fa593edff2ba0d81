/*
 * Prepares the printing of a logging sheet by numeric code. The constructor fills the combo with
 * all code dictionaries and loads the codes of the groups' taxa for the selected one into the
 * shared table model, and each later change of selection reloads it. OK writes every row's code
 * under model.dict, commits, copies the spinner into nEmpty and closes with setOK, which leaves
 * the caller the model and nEmpty to read. On an SQL error it rolls back and keeps the dialog
 * open.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import model2_1.SBdb;
import model2_1.TxGroup;

import util.SBException;

/**
 * Before a logging sheet by numeric code is printed: chooses the code dictionary, shows (and lets
 * the user fill in) the codes of the groups' taxa, and sets how many empty lines follow. OK stores
 * the codes; the dictionary is then model.dict and the empty lines nEmpty.
 */
public class DialogTaxonCodePrint extends SBDialog {

    private final SBdb db;
    private final LinkedList<TxGroup> groups;
    private final DefaultComboBoxModel<DictItem> dictModel = new DefaultComboBoxModel<>();
    /**
     * Package-visible so the caller can read the chosen dictionary and the taxa after the dialog
     * closes.
     */
    final TableModelCodes model = new TableModelCodes();
    /**
     * Also the spinner's starting value, because initComponents reads it when building the
     * spinner.
     */
    int nEmpty = 10;

    public DialogTaxonCodePrint(Frame parent, boolean modal, SBdb db, LinkedList<TxGroup> groups) {
        super(parent, modal);
        this.db = db;
        this.groups = groups;
        // Components are built before the dictionaries are loaded; the combo shares dictModel, so
        // elements added afterwards appear in it.
        initComponents();
        setTitle("Print Logging Sheet");
        try {
            for (Map.Entry<Integer, String> e : db.getSIPMDicts().entrySet()) {
                dictModel.addElement(new DictItem(e.getKey(), e.getValue()));
            }
        } catch (SQLException sql) {
            // After this error the combo may be empty or partly filled, but the dialog still
            // opens.
            FrameRensaza.showStackError("SQL Error loading dictionaries", sql, db);
        }
        // Adding the first element to the empty combo model selects it, so this call loads the
        // codes of the first dictionary.
        setDict();
        // The listener is attached only after filling and the first load, so filling the combo
        // does not start extra loads.
        jComboBoxDict.addActionListener(evt -> setDict());
    }

    private void setDict() {
        DictItem dict = (DictItem) dictModel.getSelectedItem();
        // No dictionary is selected when none could be loaded; the model is then left unloaded,
        // which OK detects through model.taxa being null.
        if (dict == null) {
            return;
        }
        try {
            model.setData(dict.code, groups, db);
            // Tells the table to redraw all rows, since the model's data was replaced.
            model.fireTableDataChanged();
        } catch (SQLException | SBException e) {
            FrameRensaza.showStackError("Error loading codes", e, db);
        }
    }

    private void jButtonOKActionPerformed() {
        if (model.taxa == null) {
            JOptionPane.showMessageDialog(this, "There are no code dictionaries", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Ends a cell edit in progress so that its value is in the model before storing.
        if (jTable.isEditing()) {
            jTable.getCellEditor().stopCellEditing();
        }
        try {
            for (TableModelCodes.TableItem item : model.taxa) {
                // Every row's code is written under the current dictionary, changed or not.
                item.taxon.storeSipmCode(model.dict, item.code);
            }
            db.commit();
            // nEmpty changes only after a successful commit, so Cancel or a failed store keeps its
            // earlier value.
            nEmpty = (Integer) jSpinnerEmpty.getValue();
            setOK();
        } catch (SQLException sql) {
            db.doRollback();
            // The message suggests a duplicate code, because here nothing checks for duplicates
            // before storing and the database error is the only sign.
            FrameRensaza.showStackError("SQL Error storing codes (a code may be given twice)", sql, db);
        }
    }

    private void initComponents() {
        JLabel jLabelDict = new JLabel("Dictionary:");
        JLabel jLabelEmpty = new JLabel("Empty lines:");
        jComboBoxDict = new JComboBox<>(dictModel);
        jTable = new JTable(model);
        // Lets the model configure the table it backs.
        model.initTable(jTable);
        JScrollPane scroll = new JScrollPane(jTable);
        // Empty lines may range from 0 to 100 in steps of 1.
        jSpinnerEmpty = new JSpinner(new SpinnerNumberModel(nEmpty, 0, 100, 1));
        JButton jButtonOK = new JButton("OK");
        JButton jButtonCancel = new JButton("Cancel");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());
        jButtonCancel.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addComponent(jLabelDict).addComponent(jComboBoxDict))
                .addComponent(scroll, GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup().addComponent(jLabelEmpty)
                        .addComponent(jSpinnerEmpty, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE).addComponent(jButtonOK).addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelDict).addComponent(jComboBoxDict))
                .addComponent(scroll, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelEmpty).addComponent(jSpinnerEmpty)
                        .addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    private JComboBox<DictItem> jComboBoxDict;
    private JSpinner jSpinnerEmpty;
    private JTable jTable;
}
