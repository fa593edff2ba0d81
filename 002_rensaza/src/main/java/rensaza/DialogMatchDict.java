package rensaza;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.AbstractTableModel;

/**
 * Base of the match dialogs for one dictionary item (a scheme, group, set or standard): the
 * workspace item is named at the top beside a combo of database items (dbModel) to link it to,
 * with an Add button that copies it into the database; the table below matches their entries.
 */
public abstract class DialogMatchDict extends DialogMatch {

    /**
     * Database items offered for the workspace item; the selection in it is the link being made.
     */
    final DefaultComboBoxModel dbModel = new DefaultComboBoxModel();
    private final JLabel jLabelDonor = new JLabel();

    DialogMatchDict(Frame parent, boolean modal, boolean inWizard) {
        super(parent, modal, inWizard);
    }

    DialogMatchDict(Dialog parent, boolean modal, boolean inWizard) {
        super(parent, modal, inWizard);
    }

    void init(AbstractTableModel model, String title, String donorName) {
        // The base layout is built first; the header below then goes above its table.
        super.init(model, title, null, null, null, null, null, null, null, null, null);
        JComboBox jComboBoxDb = new JComboBox(dbModel);
        // JComboBox fires this on a choice by the user and also when the selection is set through
        // dbModel in code.
        jComboBoxDb.addActionListener(e -> comboModelActionPerformed());
        JButton jButtonAdd = new JButton("Add");
        jButtonAdd.setToolTipText("Add the workspace item to the database");
        jButtonAdd.addActionListener(e -> add());
        JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT));
        header.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
        header.add(new JLabel("Workspace:"));
        header.add(jLabelDonor);
        header.add(new JLabel("   Database:"));
        header.add(jComboBoxDb);
        header.add(jButtonAdd);
        getContentPane().add(header, BorderLayout.NORTH);
        // The label is set last; updateDonorName lets a subclass rename the workspace item later
        // while the dialog is open.
        updateDonorName(donorName);
    }

    void updateDonorName(String name) {
        jLabelDonor.setText(name);
    }

    /** The database item chosen in the combo has changed. */
    abstract void comboModelActionPerformed();

    /** Copies the workspace item into the database. */
    abstract void add();
}
