/*
 * Gathers the wells or outcrops, the discipline, the analyst and optionally a group for a taxa
 * query. The constructor fills the discipline combo with a wildcard entry and then every
 * Discipline, and the group combo with a no-group entry and then the database's groups. Wells are
 * added through DialogSelectWell and removed by selection. Every change to the wells or the
 * discipline rebuilds the analyst combo from the sorted union of the listed wells' analysts. OK
 * needs at least one well and copies the choices into the package fields, mapping the placeholder
 * entries to null.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import model2_1.SBdb;
import model2_1.TxGroup;
import model2_1.Well;
import model2_1.api.Discipline;

import util.SBException;

/**
 * Chooses wells/outcrops, a discipline and an analyst whose taxa are taken (e.g. into a list or a
 * group); optionally a group whose members are left out. After OK (isOK) the choices are in wells,
 * discID and analyst (null: any) and set (null: none).
 */
public class DialogWellDisc extends JDialog {

    /**
     * Placeholder for discipline and analyst. OK turns it into null.
     */
    private static final String ANY = "<any>";
    /**
     * Placeholder for the group. Not being a TxGroup, it becomes null on OK.
     */
    private static final String NONE = "<none>";
    private final SBdb db;
    /**
     * The listed wells, kept free of duplicates by the contains check in addWells.
     */
    private final DefaultListModel<Well> wellModel = new DefaultListModel<>();
    private final DefaultComboBoxModel<Object> discModel = new DefaultComboBoxModel<>();
    private final DefaultComboBoxModel<String> analystModel = new DefaultComboBoxModel<>();
    private final DefaultComboBoxModel<Object> groupModel = new DefaultComboBoxModel<>();

    /**
     * Stays false after Cancel or closing the window; the remaining fields are then left null.
     */
    boolean isOK = false;
    List<Well> wells;
    Discipline discID;
    String analyst;
    TxGroup set;

    /**
     * @param well a well to start with, or null
     * @param showGroup whether a group to leave out can be chosen
     */
    public DialogWellDisc(Frame parent, boolean modal, SBdb db, Well well, boolean showGroup) {
        super(parent, modal);
        this.db = db;
        // Must run first, because it creates jLabelGroup and jComboBoxGroup, whose visibility is
        // set below.
        initComponents();
        setTitle("Select Wells/Outcrops");
        // As the first element added to an empty DefaultComboBoxModel, ANY becomes the selection,
        // so the dialog opens with any discipline.
        discModel.addElement(ANY);
        for (Discipline d : Discipline.values()) {
            discModel.addElement(d);
        }
        if (well != null) {
            wellModel.addElement(well);
        }
        groupModel.addElement(NONE);
        try {
            for (TxGroup g : db.getTxGroups()) {
                groupModel.addElement(g);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error loading groups", sql, db);
        }
        // Hidden rather than removed, so the group stays NONE and OK returns a null set.
        jLabelGroup.setVisible(showGroup);
        jComboBoxGroup.setVisible(showGroup);
        // Runs after the starting well is added, so that well's analysts are offered.
        fillAnalysts();
        pack();
    }

    /** The analysts of the chosen discipline in the chosen wells. */
    private void fillAnalysts() {
        // Kept so the user's choice survives the rebuild when it is still offered.
        Object selected = analystModel.getSelectedItem();
        analystModel.removeAllElements();
        analystModel.addElement(ANY);
        // The TreeSet sorts the names and drops repeats, so an analyst found in two wells appears
        // once.
        TreeSet<String> analysts = new TreeSet<>();
        Object disc = discModel.getSelectedItem();
        try {
            for (int i = 0; i < wellModel.size(); i++) {
                // The ANY entry is passed as a null discipline.
                analysts.addAll(wellModel.get(i).getAnalysts(disc instanceof Discipline ? (Discipline) disc : null));
            }
        } catch (SQLException | SBException e) {
            FrameRensaza.showStackError("Error loading analysts", e, db);
        }
        for (String a : analysts) {
            analystModel.addElement(a);
        }
        // If the chosen analyst is no longer offered, for example after the only well with that
        // analyst is removed, the selection falls back to ANY.
        analystModel.setSelectedItem(selected != null && analysts.contains(selected) ? selected : ANY);
    }

    private void addWells() {
        DialogSelectWell dialog = new DialogSelectWell(this, true, db, true);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // A null selection means the user chose nothing, and the list is left as it was.
        if (dialog.selection != null) {
            for (Well w : dialog.selection) {
                // Wells already listed, as judged by Well equality, are not added again.
                if (!wellModel.contains(w)) {
                    wellModel.addElement(w);
                }
            }
            // New wells can add analysts, so the combo is rebuilt.
            fillAnalysts();
        }
    }

    private void initComponents() {
        jListWells = new JList<>(wellModel);
        JScrollPane scroll = new JScrollPane(jListWells);
        JLabel jLabelWells = new JLabel("Wells/outcrops:");
        JLabel jLabelDisc = new JLabel("Discipline:");
        JLabel jLabelAnalyst = new JLabel("Analyst:");
        jLabelGroup = new JLabel("Leave out taxa of group:");
        jComboBoxDisc = new JComboBox<>(discModel);
        jComboBoxAnalyst = new JComboBox<>(analystModel);
        jComboBoxGroup = new JComboBox<>(groupModel);
        JButton jButtonAdd = new JButton("Add...");
        JButton jButtonRemove = new JButton("Remove");
        JButton jButtonOK = new JButton("OK");
        JButton jButtonCancel = new JButton("Cancel");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jComboBoxDisc.addActionListener(evt -> fillAnalysts());
        jButtonAdd.addActionListener(evt -> addWells());
        jButtonRemove.addActionListener(evt -> {
            for (Well w : jListWells.getSelectedValuesList()) {
                wellModel.removeElement(w);
            }
            // Removing wells can remove analysts, so the combo is rebuilt.
            fillAnalysts();
        });
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());
        jButtonCancel.addActionListener(evt -> dispose());
        getRootPane().setDefaultButton(jButtonOK);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabelWells)
                .addGroup(layout.createSequentialGroup().addComponent(scroll, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jButtonAdd).addComponent(jButtonRemove)))
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabelDisc)
                                .addComponent(jLabelAnalyst).addComponent(jLabelGroup))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jComboBoxDisc)
                                .addComponent(jComboBoxAnalyst).addComponent(jComboBoxGroup)))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
        // Gives all four buttons the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonAdd, jButtonRemove, jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jLabelWells)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(scroll, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup().addComponent(jButtonAdd).addComponent(jButtonRemove)))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelDisc).addComponent(jComboBoxDisc))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelAnalyst).addComponent(jComboBoxAnalyst))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelGroup).addComponent(jComboBoxGroup))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)));
    }

    private void jButtonOKActionPerformed() {
        // With no wells there is nothing to take taxa from, so OK is refused and the dialog stays
        // open.
        if (wellModel.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Add a well or outcrop", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Collections.list copies the elements into a new list, so it does not change with the
        // list model.
        wells = Collections.list(wellModel.elements());
        Object disc = discModel.getSelectedItem();
        discID = disc instanceof Discipline ? (Discipline) disc : null;
        Object a = analystModel.getSelectedItem();
        // The ANY entry, or no selection at all, means any analyst, returned as null.
        analyst = a == null || ANY.equals(a) ? null : a.toString();
        Object g = groupModel.getSelectedItem();
        set = g instanceof TxGroup ? (TxGroup) g : null;
        isOK = true;
        dispose();
    }

    private JComboBox<String> jComboBoxAnalyst;
    private JComboBox<Object> jComboBoxDisc;
    private JComboBox<Object> jComboBoxGroup;
    private JLabel jLabelGroup;
    private JList<Well> jListWells;
}
