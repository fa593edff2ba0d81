package rensaza;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import model2_1.SBdb;

/**
 * Shows a list of objects. When selectable, OK returns the selected item(s), otherwise the list
 * is only shown with a Close button. After a modal dialog closes, selection holds the first
 * selected item and selected all of them (in list order), both null when it was cancelled or only
 * shown. With single selection OK needs an item; with multiple selection it may return none.
 */
public class DialogList extends SBDialog {

    private final DefaultListModel<Object> model = new DefaultListModel<>();
    private final boolean selectable;
    private final boolean multiple;

    /**
     * Public so callers can read them after a modal dialog closes. They stay null on Cancel, on
     * Close and on closing the window.
     */
    public Object selection = null;
    public List<Object> selected = null;

    /**
     * @param db the connection the items come from; may be null, the items are shown as they are
     * @param list the items in the order shown, with their toString unless a renderer is given
     * @param selectable whether items can be chosen (OK and Cancel) or only seen (Close)
     * @param multiple whether several items can be chosen
     */
    public DialogList(Window parent, boolean modal, String title, SBdb db, Collection<?> list, boolean selectable, boolean multiple) {
        this(parent, modal, title, db, list, selectable, multiple, null);
    }

    public DialogList(Window parent, boolean modal, String title, SBdb db, Collection<?> list, boolean selectable, boolean multiple,
            ListCellRenderer renderer) {
        super(parent, modal);
        this.selectable = selectable;
        this.multiple = multiple;
        // Items are shown in the collection's iteration order.
        for (Object o : list) {
            model.addElement(o);
        }
        initComponents();
        setTitle(title);
        if (renderer != null) {
            jList.setCellRenderer(renderer);
        }
        // With single selection, OK always returns exactly one item.
        jList.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        jButtonOK.setVisible(selectable);
        jButtonCancel.setText(selectable ? "Cancel" : "Close");
        // Enter chooses when the list is selectable, and otherwise closes it.
        getRootPane().setDefaultButton(selectable ? jButtonOK : jButtonCancel);
    }

    /**
     * Selects the given items that are in the list (matched with equals).
     */
    public void setSelectedItems(List<?> items) {
        // Items not in the list are skipped, and each one found maps to the first equal element.
        // An empty or fully unmatched list clears any existing selection.
        List<Integer> indices = new ArrayList<>();
        for (Object o : items) {
            int i = model.indexOf(o);
            if (i >= 0) {
                indices.add(i);
            }
        }
        int[] ind = new int[indices.size()];
        for (int i = 0; i < ind.length; i++) {
            ind[i] = indices.get(i);
        }
        jList.setSelectedIndices(ind);
        if (ind.length > 0) {
            // Scrolls to the first matched item in the given order, which may not be the first in
            // list order.
            jList.ensureIndexIsVisible(ind[0]);
        }
    }

    public Object getSelection() {
        return selection;
    }

    private void initComponents() {
        jList = new JList<>(model);
        jScrollPane = new JScrollPane(jList);
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());
        jButtonCancel.addActionListener(evt -> dispose());
        jList.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                // A double click on an item chooses it, as OK does.
                if (selectable && evt.getClickCount() == 2 && jList.getSelectedIndex() >= 0) {
                    jButtonOKActionPerformed();
                }
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonCancel, jButtonOK});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        pack();
    }

    private void jButtonOKActionPerformed() {
        List<Object> values = jList.getSelectedValuesList();
        // With multiple selection, an empty choice is still accepted as OK. selected is then empty
        // and selection null, so callers must use isOK to tell it from Cancel.
        if (values.isEmpty() && !multiple) {
            JOptionPane.showMessageDialog(this, "Nothing selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        selected = values;
        selection = values.isEmpty() ? null : values.get(0);
        setOK();
    }

    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JList<Object> jList;
    private JScrollPane jScrollPane;
}
