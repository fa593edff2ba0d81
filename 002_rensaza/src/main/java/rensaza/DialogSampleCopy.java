/*
 * Lets the user choose another analysis of the well, in one discipline, to copy taxon occurrences
 * from, and how to copy them. The analyses are listed when the dialog is built. Selecting one
 * loads it, lists its taxa once each and selects them all. The caller reads the choices through
 * getKeepAbundance(), getIgnoreQs(), getKeepComments() and getTaxa() once isOK is true. When the
 * target analysis is not empty, only the unsaved-occurrence mode can be chosen.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import model2_1.SBdb;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.Well;

import util.SBException;

/**
 * Chooses an analysis of the well (same discipline) to copy occurrences from, the taxa to copy and
 * how: with their abundances and counts (1), as present "+" (2) or as unsaved occurrences to be
 * counted (3). An analysis that already has occurrences can only take unsaved copies, which skip
 * taxa it holds. After OK, isOK is set and smpdtlFrom holds the analysis chosen.
 */
public class DialogSampleCopy extends SBDialog {

    /**
     * Set only by OK, after both an analysis and at least one taxon are selected.
     */
    boolean isOK = false;
    /**
     * Stays null until OK succeeds.
     */
    Smpdtl smpdtlFrom = null;
    private final Well well;
    private final DefaultListModel<Smpdtl> analysesModel = new DefaultListModel<>();
    private final DefaultListModel<Taxon> taxaModel = new DefaultListModel<>();
    private final JList<Smpdtl> jListAnalyses = new JList<>(analysesModel);
    private final JList<Taxon> jListTaxa = new JList<>(taxaModel);
    private final JRadioButton jRadioButtonKeep = new JRadioButton("Copy abundances and counts");
    private final JRadioButton jRadioButtonPresent = new JRadioButton("Set abundance to present (+)");
    private final JRadioButton jRadioButtonUnsaved = new JRadioButton("Add as unsaved occurrences");
    private final JCheckBox jCheckBoxIgnoreQs = new JCheckBox("Ignore qualifiers (?, reworked, caved, marker)");
    private final JCheckBox jCheckBoxComments = new JCheckBox("Copy preservation, colour and comments");

    /**
     * The target text is only shown in the heading. targetEmpty decides which copy modes are
     * allowed.
     */
    public DialogSampleCopy(Frame parent, boolean modal, SBdb db, Well well, char discID, String target, boolean targetEmpty)
            throws SQLException {
        super(parent, modal);
        this.well = well;
        setTitle("Copy Occurrences");
        try {
            for (Smpdtl dtl : well.getAnalyses(discID, null, 0)) {
                analysesModel.addElement(dtl);
            }
        } catch (SBException e) {
            // An SBException is rethrown as an SQLException with the same message and cause, so
            // the constructor declares only SQLException.
            throw new SQLException(e.getMessage(), e);
        }
        initComponents(target);
        // For a target that already has occurrences, the first two modes are disabled and mode 3
        // is preselected.
        jRadioButtonKeep.setEnabled(targetEmpty);
        jRadioButtonPresent.setEnabled(targetEmpty);
        (targetEmpty ? jRadioButtonKeep : jRadioButtonUnsaved).setSelected(true);
    }

    int getKeepAbundance() {
        // Returns 1 for Keep, 2 for Present, and otherwise 3, which is the Unsaved mode.
        return jRadioButtonKeep.isSelected() ? 1 : jRadioButtonPresent.isSelected() ? 2 : 3;
    }

    boolean getIgnoreQs() {
        return jCheckBoxIgnoreQs.isSelected();
    }

    boolean getKeepComments() {
        return jCheckBoxComments.isSelected();
    }

    List<Taxon> getTaxa() {
        // Returns the selected taxa in list order, which is the order of the analysis's sorted
        // occurrences.
        return jListTaxa.getSelectedValuesList();
    }

    private void initComponents(String target) {
        JLabel jLabelTarget = new JLabel("Copy into: " + target);
        JLabel jLabelFrom = new JLabel("Copy from:");
        JLabel jLabelTaxa = new JLabel("Taxa:");
        JScrollPane jScrollPaneAnalyses = new JScrollPane(jListAnalyses);
        JScrollPane jScrollPaneTaxa = new JScrollPane(jListTaxa);
        ButtonGroup group = new ButtonGroup();
        group.add(jRadioButtonKeep);
        group.add(jRadioButtonPresent);
        group.add(jRadioButtonUnsaved);
        JButton jButtonAll = new JButton("Select all");
        JButton jButtonOK = new JButton("OK");
        JButton jButtonCancel = new JButton("Cancel");
        jListAnalyses.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListAnalyses.addListSelectionListener(evt -> {
            // The analysis is loaded only once the selection has settled, not on each intermediate
            // change while the user drags.
            if (!evt.getValueIsAdjusting()) {
                fillTaxa();
            }
        });
        jButtonAll.addActionListener(evt -> jListTaxa.setSelectionInterval(0, taxaModel.getSize() - 1));
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());
        jButtonCancel.addActionListener(evt -> dispose());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabelTarget)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabelFrom)
                                .addComponent(jScrollPaneAnalyses, 250, 250, Short.MAX_VALUE))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabelTaxa)
                                .addComponent(jScrollPaneTaxa, 250, 250, Short.MAX_VALUE).addComponent(jButtonAll)))
                .addComponent(jRadioButtonKeep).addComponent(jRadioButtonPresent).addComponent(jRadioButtonUnsaved)
                .addComponent(jCheckBoxIgnoreQs).addComponent(jCheckBoxComments)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jLabelTarget)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelFrom)
                        .addComponent(jLabelTaxa))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jScrollPaneAnalyses, 200, 250, Short.MAX_VALUE)
                        .addComponent(jScrollPaneTaxa, 200, 250, Short.MAX_VALUE))
                .addComponent(jButtonAll)
                .addComponent(jRadioButtonKeep).addComponent(jRadioButtonPresent).addComponent(jRadioButtonUnsaved)
                .addComponent(jCheckBoxIgnoreQs).addComponent(jCheckBoxComments)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        pack();
    }

    /** Lists the taxa of the chosen analysis, all selected. */
    private void fillTaxa() {
        // The list is cleared first, so a deselection or a failed load leaves no taxa from the
        // previous analysis.
        taxaModel.clear();
        Smpdtl dtl = jListAnalyses.getSelectedValue();
        if (dtl == null) {
            return;
        }
        try {
            // The chosen analysis is loaded each time it is selected, using the well's id. On
            // failure the error is shown and the taxa list stays empty.
            dtl.load(well.getWellID());
        } catch (SQLException | SBException e) {
            FrameRensaza.showStackError("Error loading analysis", e, dtl.getDatabase());
            return;
        }
        for (TaxonOcc occ : dtl.getOccurSorted()) {
            // A taxon can appear in several occurrences, so each one is added only once.
            // contains() compares with equals.
            if (!taxaModel.contains(occ.getTaxon())) {
                taxaModel.addElement(occ.getTaxon());
            }
        }
        if (!taxaModel.isEmpty()) {
            // All taxa are preselected, so OK by default copies everything. The range 0..size-1
            // covers the whole list.
            jListTaxa.setSelectionInterval(0, taxaModel.getSize() - 1);
        }
    }

    private void jButtonOKActionPerformed() {
        // Both an analysis and at least one taxon are required. Otherwise the user is told and the
        // dialog stays open.
        if (jListAnalyses.getSelectedValue() == null || jListTaxa.isSelectionEmpty()) {
            JOptionPane.showMessageDialog(this, "Select an analysis and the taxa to copy", getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The result fields are set before setOK(), so they are ready when the caller resumes.
        smpdtlFrom = jListAnalyses.getSelectedValue();
        isOK = true;
        setOK();
    }
}
