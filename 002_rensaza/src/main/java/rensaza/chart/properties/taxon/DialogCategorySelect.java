/*
 * Lets the user pick one or several taxon categories from an offered list, with a check box that
 * swaps in a list of every category. Call setCategories before setSelectedCategories, because the
 * latter checks the wanted categories against the offered list. Each refill of the list keeps the
 * current selection for any categories still listed. OK copies the list's selection into the
 * result that getCategories returns; Cancel and closing only dispose, so the result keeps its
 * earlier value, which is an empty list until OK has been pressed.
 */
package rensaza.chart.properties.taxon;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import rensaza.SBDialog;

import model2_1.Category;

/**
 * Selects taxon categories from a list (e.g. those of one discipline), with the choice of showing
 * all categories instead. After OK getCategories() gives the selected ones.
 */
public class DialogCategorySelect extends SBDialog {

    /**
     * Backing model of the JList, refilled by fillList from either categories or allCategories.
     */
    private final DefaultListModel<Category> model = new DefaultListModel<>();
    private List<Category> categories = new ArrayList<>();
    private List<Category> allCategories = new ArrayList<>();
    /**
     * Result of the last OK; it starts empty and each OK replaces it rather than adding to it.
     */
    private List<Category> selected = new ArrayList<>();

    public DialogCategorySelect(Frame parent, boolean modal, boolean multiple) {
        super(parent, modal);
        initComponents();
        setTitle(multiple ? "Categories : Select" : "Category : Select");
        // In single mode only one category can be selected, so getCategories then holds at most
        // one.
        jList.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        // Pressing Enter in the dialog activates OK.
        getRootPane().setDefaultButton(jButtonOK);
    }

    /**
     * @param categories the categories offered
     * @param allCategories every category, shown when "Show all categories" is ticked
     */
    public void setCategories(List<Category> categories, List<Category> allCategories) {
        // Both lists are kept by reference; nothing is copied.
        this.categories = categories;
        this.allCategories = allCategories;
        fillList();
    }

    /**
     * Selects these categories; any not among the offered ones makes the list show all.
     */
    public void setSelectedCategories(List<Category> selection) {
        // A wanted category outside the offered list ticks the box and refills the list, so it can
        // be selected. For example, offering A and B and asking for C shows every category.
        if (!categories.containsAll(selection)) {
            jCheckBoxAll.setSelected(true);
            fillList();
        }
        List<Integer> indices = new ArrayList<>();
        for (Category cat : selection) {
            // Categories missing from the shown list are skipped; the lookup relies on Category
            // equality.
            if (model.indexOf(cat) >= 0) {
                indices.add(model.indexOf(cat));
            }
        }
        // Replaces any selection that fillList restored instead of adding to it.
        jList.setSelectedIndices(indices.stream().mapToInt(Integer::intValue).toArray());
    }

    public List<Category> getCategories() {
        return selected;
    }

    private void fillList() {
        // The selection is read before clearing, because clearing the model empties it.
        List<Category> keep = jList.getSelectedValuesList();
        model.clear();
        for (Category cat : jCheckBoxAll.isSelected() ? allCategories : categories) {
            model.addElement(cat);
        }
        // Reselects the kept categories that are still listed after the switch; the rest drop out
        // of the selection.
        for (Category cat : keep) {
            int i = model.indexOf(cat);
            if (i >= 0) {
                jList.addSelectionInterval(i, i);
            }
        }
    }

    private void initComponents() {
        jList = new JList<>(model);
        jScrollPane = new JScrollPane(jList);
        jCheckBoxAll = new JCheckBox("Show all categories");
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Ticking or unticking the box refills the list at once.
        jCheckBoxAll.addActionListener(evt -> fillList());
        jButtonOK.addActionListener(evt -> {
            // The selection is captured only when OK is pressed.
            selected = jList.getSelectedValuesList();
            setOK();
        });
        jButtonCancel.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                .addComponent(jCheckBoxAll)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
        // OK and Cancel are given the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonCancel, jButtonOK});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addComponent(jCheckBoxAll)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JCheckBox jCheckBoxAll;
    private JList<Category> jList;
    private JScrollPane jScrollPane;
}
