/*
 * A dialog with one radio button for each kind of filter. Its lists are filled from the session
 * database: the discipline's categories, the project's group sets (sorted), and the groups of the
 * outer group set or, without one, of the project. The constructor shows only the options that
 * suit a whole panel or an inner panel, and setFromFilter then selects the option and item
 * matching the filter passed in. On OK, jButtonOKActionPerformed turns the chosen option into a
 * PanelTaxonOcc.Filter, or null for the first option, and closes through setOK. Callers check
 * isOK, then read getSelectedFilter.
 */
package rensaza.chart;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import ixtenix.panel.PanelTaxonOcc;

import rensaza.FrameRensaza;
import rensaza.SBDialog;
import rensaza.userconnect.SbugsSession;

import model2_1.Category;
import model2_1.SBdb;
import model2_1.Taxon;
import model2_1.TxGroup;
import model2_1.TxGroupSet;
import model2_1.api.Discipline;

/**
 * Chooses the taxa a taxon panel plots. The filter of a whole taxon panel restricts it to a group
 * set or to categories; the filter of one of its inner panels to a category (optionally with its
 * sub-categories), a group (of the panel's group set when it has one), or one panel for each
 * category or each group; an inner panel's single taxon filter (set elsewhere) can be kept. The
 * first choice, no filter, gives null.
 */
public class DialogPanelTaxonFilter extends SBDialog {

    /**
     * Taken from SbugsSession when the dialog is made, not passed in.
     */
    private final SBdb sbdb;
    private final boolean innerPanel;
    private final TxGroupSet outerFilter;
    /**
     * Starts as the filter passed in, so after Cancel or closing the window getSelectedFilter
     * returns that same filter.
     */
    private PanelTaxonOcc.Filter selectedFilter;
    /**
     * Set only when the incoming filter holds a Taxon, so OK can hand back that same object.
     */
    private Taxon taxon;

    /**
     * @param allText text of the no filter choice, e.g. "All Microfossils"
     * @param outerFilter group set of the whole panel, which gives the groups of an inner panel
     * @param disc the panel's discipline, whose categories are offered
     * @param projID project whose group sets and groups are offered
     * @param innerPanel whether the filter is an inner panel's
     */
    public DialogPanelTaxonFilter(Frame parent, boolean modal, PanelTaxonOcc.Filter filter, String allText,
            TxGroupSet outerFilter, Discipline disc, int projID, boolean innerPanel) {
        super(parent, modal);
        this.sbdb = SbugsSession.getDb();
        this.innerPanel = innerPanel;
        this.outerFilter = outerFilter;
        this.selectedFilter = filter;
        // The components must exist before the text, lists and visibility below are set.
        initComponents();
        setTitle("Taxon Filter");
        jRadioButtonAll.setText(allText);
        try {
            for (Category cat : sbdb.getCategoryList()) {
                // A null discipline offers every category; otherwise only categories whose getDisc
                // is the same object as disc are offered.
                if (disc == null || cat.getDisc() == disc) {
                    jComboBoxCategory.addItem(cat);
                    // listModelCategories follows the JList's order, so setFromFilter can turn
                    // categories back into list indices.
                    listModelCategories.add(cat);
                }
            }
            jListCategories.setListData(listModelCategories.toArray(new Category[0]));
            // Sorted as a new list, so the list returned by the database is not reordered. Sorting
            // relies on TxGroupSet's natural ordering.
            List<TxGroupSet> sets = new ArrayList<>(sbdb.getTxGroupSets(projID, true));
            Collections.sort(sets);
            for (TxGroupSet set : sets) {
                jComboBoxSet.addItem(set);
            }
            // With an outer group set, only its groups are offered, since an inner panel can only
            // filter within them. Groups are not sorted.
            List<TxGroup> groups = new LinkedList<>(outerFilter != null ? outerFilter.getGroups() : sbdb.getTxGroups(projID, true));
            for (TxGroup group : groups) {
                jComboBoxGroup.addItem(group);
            }
        } catch (SQLException sql) {
            // After an error the dialog still opens, with whatever items were added before the
            // failure.
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
        // The whole panel is filtered by a group set or categories, an inner panel by the rest.
        jRadioButtonSet.setVisible(!innerPanel);
        jComboBoxSet.setVisible(!innerPanel);
        // Besides these options, "all" is shown in both modes, and the taxon option only when
        // setFromFilter finds a taxon filter.
        jRadioButtonCategories.setVisible(!innerPanel);
        jScrollPaneCategories.setVisible(!innerPanel);
        for (Component c : new Component[]{jRadioButtonCategory, jComboBoxCategory, jCheckBoxSubCats, jRadioButtonGroup,
            jComboBoxGroup, jRadioButtonForEachCat, jRadioButtonForEachGroup}) {
            c.setVisible(innerPanel);
        }
        // One panel for each group needs an outer group set to take the groups from. Without one
        // it is shown disabled.
        jRadioButtonForEachGroup.setEnabled(outerFilter != null);
        // Adding the first item to a combo box selects it and fires its action listener, which
        // selects that combo's radio button. setFromFilter runs after the lists are filled so that
        // it sets the final choice; each of its branches selects a button, with "all" as the
        // fallback.
        setFromFilter(filter);
        // Packed again after the visibility changes, so hidden options take no space in the
        // GroupLayout.
        pack();
        // Enter presses OK.
        getRootPane().setDefaultButton(jButtonOK);
    }

    public PanelTaxonOcc.Filter getSelectedFilter() {
        return selectedFilter;
    }

    private void setFromFilter(PanelTaxonOcc.Filter filter) {
        // No filter at all falls through to the "all" option below.
        Object o = filter == null ? null : filter.getFilter();
        // Ticked when there is no filter; otherwise it follows the filter's own includeSubCats.
        jCheckBoxSubCats.setSelected(filter == null || filter.includeSubCats());
        if (o instanceof TxGroupSet) {
            jRadioButtonSet.setSelected(true);
            // If the item is not among the combo's items, the combo's selection stays as it was,
            // but the radio button still shows this option.
            jComboBoxSet.setSelectedItem(o);
        } else if (o instanceof Category[]) {
            jRadioButtonCategories.setSelected(true);
            List<Integer> indices = new ArrayList<>();
            for (Category cat : (Category[]) o) {
                // Categories missing from the list, such as those of another discipline, are left
                // out of the selection.
                if (listModelCategories.indexOf(cat) >= 0) {
                    indices.add(listModelCategories.indexOf(cat));
                }
            }
            jListCategories.setSelectedIndices(indices.stream().mapToInt(Integer::intValue).toArray());
        } else if (o instanceof Category) {
            jRadioButtonCategory.setSelected(true);
            jComboBoxCategory.setSelectedItem(o);
        } else if (o instanceof TxGroup) {
            jRadioButtonGroup.setSelected(true);
            jComboBoxGroup.setSelectedItem(o);
        } else if (o instanceof Taxon) {
            taxon = (Taxon) o;
            // The taxon's name goes on the button, because this option has no list to pick from.
            jRadioButtonTaxon.setText("Taxon: " + taxon.toString(false, false));
            jRadioButtonTaxon.setVisible(true);
            jRadioButtonTaxon.setSelected(true);
        } else if (o == PanelTaxonOcc.Filter.FOR_EACH_CAT) {
            jRadioButtonForEachCat.setSelected(true);
        } else if (o == PanelTaxonOcc.Filter.FOR_EACH_GROUP) {
            jRadioButtonForEachGroup.setSelected(true);
        } else {
            jRadioButtonAll.setSelected(true);
        }
    }

    private void initComponents() {
        buttonGroup = new ButtonGroup();
        jRadioButtonAll = new JRadioButton();
        jRadioButtonSet = new JRadioButton("Group set:");
        jRadioButtonCategories = new JRadioButton("Categories:");
        jRadioButtonCategory = new JRadioButton("Category:");
        jRadioButtonGroup = new JRadioButton("Group:");
        jRadioButtonTaxon = new JRadioButton("Taxon:");
        jRadioButtonForEachCat = new JRadioButton("One panel for each category");
        jRadioButtonForEachGroup = new JRadioButton("One panel for each group of the group set");
        for (JRadioButton b : new JRadioButton[]{jRadioButtonAll, jRadioButtonSet, jRadioButtonCategories, jRadioButtonCategory,
            jRadioButtonGroup, jRadioButtonTaxon, jRadioButtonForEachCat, jRadioButtonForEachGroup}) {
            // The ButtonGroup keeps the options exclusive, so jButtonOKActionPerformed finds at
            // most one selected.
            buttonGroup.add(b);
        }
        jComboBoxSet = new JComboBox<>();
        jComboBoxCategory = new JComboBox<>();
        jComboBoxGroup = new JComboBox<>();
        jListCategories = new JList<>();
        jListCategories.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jListCategories.setVisibleRowCount(6);
        jScrollPaneCategories = new JScrollPane(jListCategories);
        jCheckBoxSubCats = new JCheckBox("Include sub-categories");
        // Hidden until setFromFilter meets a taxon filter, since this dialog cannot pick a taxon
        // itself.
        jRadioButtonTaxon.setVisible(false);
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");

        // Closing the window works like Cancel: setOK is not called, so isOK stays false.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Choosing from a list also picks its option.
        jComboBoxSet.addActionListener(evt -> jRadioButtonSet.setSelected(true));
        jComboBoxCategory.addActionListener(evt -> jRadioButtonCategory.setSelected(true));
        jComboBoxGroup.addActionListener(evt -> jRadioButtonGroup.setSelected(true));
        // This also fires when setFromFilter sets the list's selection, which selects the same
        // option again.
        jListCategories.addListSelectionListener(evt -> jRadioButtonCategories.setSelected(true));
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());
        // Cancel closes without setOK, leaving isOK false and selectedFilter as it was passed in.
        jButtonCancel.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        // The category list starts at 300 pixels wide and may grow without limit. The OK and
        // Cancel row is aligned to the right.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jRadioButtonAll)
                .addGroup(layout.createSequentialGroup().addComponent(jRadioButtonSet).addComponent(jComboBoxSet))
                .addComponent(jRadioButtonCategories)
                .addComponent(jScrollPaneCategories, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup().addComponent(jRadioButtonCategory).addComponent(jComboBoxCategory).addComponent(jCheckBoxSubCats))
                .addGroup(layout.createSequentialGroup().addComponent(jRadioButtonGroup).addComponent(jComboBoxGroup))
                .addComponent(jRadioButtonTaxon)
                .addComponent(jRadioButtonForEachCat)
                .addComponent(jRadioButtonForEachGroup)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
        // Gives OK and Cancel the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonCancel, jButtonOK});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jRadioButtonAll)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jRadioButtonSet).addComponent(jComboBoxSet))
                .addComponent(jRadioButtonCategories)
                .addComponent(jScrollPaneCategories)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jRadioButtonCategory)
                        .addComponent(jComboBoxCategory).addComponent(jCheckBoxSubCats))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jRadioButtonGroup).addComponent(jComboBoxGroup))
                .addComponent(jRadioButtonTaxon)
                .addComponent(jRadioButtonForEachCat)
                .addComponent(jRadioButtonForEachGroup)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)));
        // This first pack sizes the full layout. The constructor packs again once options are
        // hidden.
        pack();
    }

    /**
     * The chosen option needs its item: a group set, at least one category, a category or a
     * group.
     */
    private void jButtonOKActionPerformed() {
        // Each branch reads the item of one option. Only the "all" option (or no selection)
        // reaches the else branch, which closes with a null filter.
        Object o = null;
        if (jRadioButtonSet.isSelected()) {
            o = jComboBoxSet.getSelectedItem();
        } else if (jRadioButtonCategories.isSelected()) {
            List<Category> cats = jListCategories.getSelectedValuesList();
            // A categories choice with nothing selected becomes null, which triggers the warning
            // below.
            o = cats.isEmpty() ? null : cats.toArray(new Category[0]);
        } else if (jRadioButtonCategory.isSelected()) {
            o = jComboBoxCategory.getSelectedItem();
        } else if (jRadioButtonGroup.isSelected()) {
            o = jComboBoxGroup.getSelectedItem();
        } else if (jRadioButtonTaxon.isSelected()) {
            // Reachable only when a taxon was set, so o is not null here.
            o = taxon;
        } else if (jRadioButtonForEachCat.isSelected()) {
            o = PanelTaxonOcc.Filter.FOR_EACH_CAT;
        } else if (jRadioButtonForEachGroup.isSelected()) {
            o = PanelTaxonOcc.Filter.FOR_EACH_GROUP;
        } else {
            selectedFilter = null;
            setOK();
            return;
        }
        // A combo with no items gives a null item, so the warning appears and the dialog stays
        // open for another choice.
        if (o == null) {
            JOptionPane.showMessageDialog(this, "Nothing selected for the chosen filter", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Sub-categories only apply to an inner panel's category; the whole panel's filter keeps them.
        selectedFilter = new PanelTaxonOcc.Filter(o, !innerPanel || jCheckBoxSubCats.isSelected());
        setOK();
    }

    /**
     * Field initialisers run before the constructor body, so this list exists when the constructor
     * fills it.
     */
    private final List<Category> listModelCategories = new ArrayList<>();
    private ButtonGroup buttonGroup;
    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JCheckBox jCheckBoxSubCats;
    private JComboBox<Category> jComboBoxCategory;
    private JComboBox<TxGroup> jComboBoxGroup;
    private JComboBox<TxGroupSet> jComboBoxSet;
    private JList<Category> jListCategories;
    private JRadioButton jRadioButtonAll;
    private JRadioButton jRadioButtonCategories;
    private JRadioButton jRadioButtonCategory;
    private JRadioButton jRadioButtonForEachCat;
    private JRadioButton jRadioButtonForEachGroup;
    private JRadioButton jRadioButtonGroup;
    private JRadioButton jRadioButtonSet;
    private JRadioButton jRadioButtonTaxon;
    private JScrollPane jScrollPaneCategories;
}
