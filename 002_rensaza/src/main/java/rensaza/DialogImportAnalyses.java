/*
 * Collects import settings from a form and hands them back through package-private fields.
 * Construction takes two steps. First a constructor fills the analyst list from db.getUsers and
 * preselects db.getUser. Then initComponents lays out the four labelled combo boxes, the option
 * components passed in, and the OK and Cancel buttons. OK copies each control's state into the
 * fields, sets isOK and disposes, so a caller reading the fields after the modal dialog returns
 * has to check isOK first.
 */
package rensaza;

import java.awt.Frame;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;

import org.jdesktop.layout.GroupLayout;

import model2_1.SBdb;
import model2_1.SampleType;
import model2_1.Userdef;
import model2_1.api.Discipline;

/**
 * Asks for the parameters of analyses read from a file: discipline, depth units, analyst and the
 * default sample type, and whether the data is from a well, whether samples without occurrences
 * are barren and whether they get empty analyses. After OK (isOK), the choices are in the fields.
 * The checklist and BugWare reader dialogs add their own options below the common ones.
 */
public class DialogImportAnalyses extends JDialog {

    /**
     * isOK stays false on Cancel or when the window is closed, and the other fields then keep
     * their defaults.
     */
    boolean isOK = false;
    char discID;
    /**
     * units is 'M' for metres or 'F' for feet, set by OK from the units combo.
     */
    char units;
    Userdef analyst;
    String sampleType;
    boolean isWell = true;
    boolean setEmptyAsBarren = false;
    boolean createEmptySmpdtl = false;

    private final JComboBox jComboBoxDisc = new JComboBox(Discipline.values());
    private final JComboBox jComboBoxUnits = new JComboBox(new String[]{"Metres", "Feet"});
    private final JComboBox jComboBoxAnalyst = new JComboBox();
    private final JComboBox jComboBoxType = new JComboBox(SampleType.values());
    private final JCheckBox jCheckBoxOutcrop = new JCheckBox("Outcrop section (not a well)");
    private final JCheckBox jCheckBoxBarren = new JCheckBox("Samples with no occurrences are barren");
    private final JCheckBox jCheckBoxEmpty = new JCheckBox("Add empty analyses for samples with no occurrences");

    public DialogImportAnalyses(Frame parent, boolean modal, SBdb db, SBdb ws) {
        // The public form shows this class's three checkboxes as its options.
        this(parent, modal, db, "Import Analyses");
        initComponents(jCheckBoxOutcrop, jCheckBoxBarren, jCheckBoxEmpty);
    }

    /** For the reader dialogs, which call initComponents with their own options. */
    DialogImportAnalyses(Frame parent, boolean modal, SBdb db, String title) {
        // A dialog made by this constructor shows nothing until initComponents is called.
        super(parent, modal);
        setTitle(title);
        try {
            for (Userdef user : db.getUsers()) {
                jComboBoxAnalyst.addItem(user);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error loading personnel", sql, db);
        }
        // If the current user is not among the loaded users, the uneditable combo keeps its
        // current selection: the first user, or none if loading failed.
        jComboBoxAnalyst.setSelectedItem(db.getUser());
    }

    /**
     * Labels share one column and fields another, and each labelled row is aligned on its
     * baseline. Each option then takes a full-width row of its own in the order given, and the
     * buttons sit right-aligned at the bottom.
     */
    final void initComponents(JComponent... options) {
        JButton jButtonOK = new JButton("OK");
        jButtonOK.addActionListener(e -> OK());
        JButton jButtonCancel = new JButton("Cancel");
        jButtonCancel.addActionListener(e -> dispose());
        getRootPane().setDefaultButton(jButtonOK);
        List<JComponent[]> rows = new ArrayList<>();
        rows.add(new JComponent[]{new JLabel("Discipline:"), jComboBoxDisc});
        rows.add(new JComponent[]{new JLabel("Depth units:"), jComboBoxUnits});
        rows.add(new JComponent[]{new JLabel("Analyst:"), jComboBoxAnalyst});
        rows.add(new JComponent[]{new JLabel("Sample type:"), jComboBoxType});

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutocreateGaps(true);
        layout.setAutocreateContainerGaps(true);
        GroupLayout.ParallelGroup labels = layout.createParallelGroup(GroupLayout.LEADING);
        GroupLayout.ParallelGroup fields = layout.createParallelGroup(GroupLayout.LEADING);
        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
        for (JComponent[] row : rows) {
            labels.add(row[0]);
            fields.add(row[1]);
            vertical.add(layout.createParallelGroup(GroupLayout.BASELINE).add(row[0]).add(row[1]));
        }
        GroupLayout.ParallelGroup horizontal = layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup().add(labels).add(fields));
        for (JComponent option : options) {
            horizontal.add(option);
            vertical.add(option);
        }
        horizontal.add(GroupLayout.TRAILING, layout.createSequentialGroup().add(jButtonOK).add(jButtonCancel));
        vertical.add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButtonOK).add(jButtonCancel));
        layout.setHorizontalGroup(horizontal);
        layout.setVerticalGroup(vertical);
        pack();
    }

    /** Reads the choices into the fields and closes. */
    void OK() {
        discID = ((Discipline) jComboBoxDisc.getSelectedItem()).getChar();
        // Index 1 is "Feet", so choosing Feet gives 'F' and any other choice gives 'M'.
        units = jComboBoxUnits.getSelectedIndex() == 1 ? 'F' : 'M';
        analyst = (Userdef) jComboBoxAnalyst.getSelectedItem();
        sampleType = ((SampleType) jComboBoxType.getSelectedItem()).getAbr();
        // The checkboxes are read even when a reader dialog laid out other options. Left
        // unselected there, they give isWell true and both flags false.
        isWell = !jCheckBoxOutcrop.isSelected();
        setEmptyAsBarren = jCheckBoxBarren.isSelected();
        createEmptySmpdtl = jCheckBoxEmpty.isSelected();
        isOK = true;
        dispose();
    }
}
