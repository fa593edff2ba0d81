package rensaza;

import java.awt.Window;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;

import model2_1.SBdb;
import model2_1.Well;
import model2_1.WellHeader;
import model2_1.WsWell;

import util.SBException;

/**
 * Adds a database well (well null), edits a database well's header, or (for a workspace well)
 * adds the database well it stands for: the database's well of the same code when the user takes
 * it, else a new well of the header entered. After OK (isOK) well is the database well, stored
 * and committed.
 */
public class DialogWell extends SBDialog {

    boolean isOK = false;
    Well well;
    private final SBdb db;
    private final JTextField jTextFieldName = new JTextField(25);
    private final JTextField jTextFieldCode = new JTextField(15);
    private final JTextField jTextFieldOper = new JTextField(25);
    private final JTextField jTextFieldCountry = new JTextField(25);
    private final JTextField jTextFieldField = new JTextField(25);
    private final JComboBox jComboBoxType = new JComboBox(new String[]{"Well", "Outcrop"});
    private final JComboBox jComboBoxUnits = new JComboBox(new String[]{"Metres", "Feet"});
    private final JTextField jTextFieldTD = new JTextField(10);
    private final JTextField jTextFieldRTE = new JTextField(10);

    public DialogWell(Window parent, boolean modal, SBdb db, Well well) throws SQLException {
        super(parent, modal);
        this.db = db;
        this.well = well;
        setTitle(well == null || well instanceof WsWell ? "Add Well" : "Edit Well");
        if (well != null) {
            WellHeader h = well.getHeader();
            jTextFieldName.setText(well.getWellName());
            jTextFieldCode.setText(well.getWellCode());
            jTextFieldCode.setEditable(well instanceof WsWell);
            jTextFieldOper.setText(h.getOper());
            jTextFieldCountry.setText(h.getCountry());
            jTextFieldField.setText(h.getField());
            jComboBoxType.setSelectedIndex(h.getType() == 'O' ? 1 : 0);
            jComboBoxUnits.setSelectedIndex(h.getWellUnits() == 'F' ? 1 : 0);
            jTextFieldTD.setText(String.valueOf(h.getTD()));
            jTextFieldRTE.setText(String.valueOf(h.getRTE()));
        }
        initComponents();
    }

    private void initComponents() {
        String[] labels = {"Name:", "Code:", "Operator:", "Country:", "Field:", "Type:", "Depth units:", "TD:", "RTE:"};
        JComponent[] fields = {jTextFieldName, jTextFieldCode, jTextFieldOper, jTextFieldCountry, jTextFieldField, jComboBoxType,
            jComboBoxUnits, jTextFieldTD, jTextFieldRTE};
        JButton jButtonOK = new JButton("OK");
        jButtonOK.addActionListener(e -> OK());
        JButton jButtonCancel = new JButton("Cancel");
        jButtonCancel.addActionListener(e -> dispose());
        getRootPane().setDefaultButton(jButtonOK);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutocreateGaps(true);
        layout.setAutocreateContainerGaps(true);
        GroupLayout.ParallelGroup labelGroup = layout.createParallelGroup(GroupLayout.LEADING);
        GroupLayout.ParallelGroup fieldGroup = layout.createParallelGroup(GroupLayout.LEADING);
        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
        for (int i = 0; i < labels.length; i++) {
            JLabel label = new JLabel(labels[i]);
            labelGroup.add(label);
            fieldGroup.add(fields[i]);
            vertical.add(layout.createParallelGroup(GroupLayout.BASELINE).add(label).add(fields[i]));
        }
        vertical.add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButtonOK).add(jButtonCancel));
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup().add(labelGroup).add(fieldGroup))
                .add(GroupLayout.TRAILING, layout.createSequentialGroup().add(jButtonOK).add(jButtonCancel)));
        layout.setVerticalGroup(vertical);
        pack();
    }

    private void OK() {
        String name = jTextFieldName.getText().trim(), code = jTextFieldCode.getText().trim();
        if (name.isEmpty() || code.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Enter the well's name and code", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        char type = jComboBoxType.getSelectedIndex() == 1 ? 'O' : 'W';
        char units = jComboBoxUnits.getSelectedIndex() == 1 ? 'F' : 'M';
        try {
            double td = Double.parseDouble(jTextFieldTD.getText().trim().isEmpty() ? "0" : jTextFieldTD.getText().trim());
            double rte = Double.parseDouble(jTextFieldRTE.getText().trim().isEmpty() ? "0" : jTextFieldRTE.getText().trim());
            if (well != null && !(well instanceof WsWell)) {
                WellHeader h = well.getHeader();
                h.setOper(db, jTextFieldOper.getText().trim());
                h.setCountry(db, jTextFieldCountry.getText().trim());
                h.setField(db, jTextFieldField.getText().trim());
                h.setType(db, type);
                h.setWellUnits(db, units);
                h.setTD(db, td);
                h.setRTE(db, rte);
            } else {
                Well existing = db.getWell(code);
                if (existing != null && JOptionPane.showConfirmDialog(this, "The database has a well of the code " + code + ": "
                        + existing + ".\nUse it?", getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    well = existing;
                } else if (existing != null) {
                    return;
                } else {
                    WellHeader h = new WellHeader(name, code, type, units);
                    h.setOper(jTextFieldOper.getText().trim());
                    h.setCountry(jTextFieldCountry.getText().trim());
                    h.setField(jTextFieldField.getText().trim());
                    h.setTD(td);
                    h.setRTE(rte);
                    well = db.addWell(code, h);
                }
            }
            db.commit();
            isOK = true;
            dispose();
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, "Enter numbers for TD and RTE", getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException | SBException ex) {
            db.doRollback();
            FrameRensaza.showStackError("Error saving well", ex, db);
        }
    }
}
