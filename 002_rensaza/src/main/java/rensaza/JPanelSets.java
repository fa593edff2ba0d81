/*
 * Lists taxon group sets in a sortable, single-selection table, and lets the user add, edit,
 * delete and inspect them through a popup menu, a double click or package-level calls from the
 * owning window. The table model reads from the sets list, which loadSets refills from the
 * database using the window's project choice and filter flags. Add and edit open the inner
 * DialogSet, check for a duplicate name, write the set and commit, then either switch the window
 * to the set's project or reload, and finally select the set. The panel also observes the database
 * and reloads when a set of a visible project is announced. SQL failures after a write attempt are
 * rolled back and reported in an error dialog.
 */
package rensaza;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import ixtenix.core.PanelTemplate;

import rensaza.table.ColumnSortResetHandler;

import model2_1.Project;
import model2_1.SBChart;
import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.TxGroup;
import model2_1.TxGroupSet;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * Panel listing the sets of taxon groups of the project shown in the taxonomic database window,
 * with adding, editing (name, project, groups and their order), deleting and the chart uses of a
 * set.
 */
public class JPanelSets extends JPanel implements Observer {

    /**
     * The table has one column per title, and the constructor sets one preferred width per
     * COL_WIDTHS entry, so COL_WIDTHS must have no more entries than COL_TITLES.
     */
    private static final String[] COL_TITLES = {"Group Set", "Project"};
    private static final int[] COL_WIDTHS = {130, 75};

    private final SBdb sbdb;
    private final FrameTaxaDB parent;
    /**
     * Rows in model order, sorted by the sets' natural order at load time; once the user sorts a
     * column, view rows differ from these indices, so every lookup goes through the table's row
     * index conversion.
     */
    private final List<TxGroupSet> sets = new ArrayList<>();
    private final AbstractTableModel modelSets = new AbstractTableModel() {
        @Override
        public int getRowCount() {
            return sets.size();
        }

        @Override
        public int getColumnCount() {
            return COL_TITLES.length;
        }

        @Override
        public String getColumnName(int col) {
            return COL_TITLES[col];
        }

        @Override
        public Object getValueAt(int row, int col) {
            TxGroupSet set = sets.get(row);
            if (col == 0) {
                return set.getName();
            }
            try {
                Project p = set.getProjID() > 0 ? sbdb.getProject(set.getProjID()) : null;
                return p == null ? "Global" : p.getName();
            } catch (SQLException sql) {
                return sql.getMessage();
            }
        }
    };

    public JPanelSets(FrameTaxaDB parent, SBdb db) throws SQLException {
        // Rows are not loaded here, so the table stays empty until loadSets is called. Registering
        // with sbdb makes update run on database notifications.
        this.parent = parent;
        this.sbdb = db;
        initComponents();
        SB.setTableHeaderBold(jTableSets);
        for (int i = 0; i < COL_WIDTHS.length; i++) {
            jTableSets.getColumnModel().getColumn(i).setPreferredWidth(COL_WIDTHS[i]);
        }
        // With a sorter in place, convertRowIndexToModel and convertRowIndexToView in
        // getSelectedSet and selectSet map between sorted view rows and the sets list.
        jTableSets.setRowSorter(new TableRowSorter<>(modelSets));
        new ColumnSortResetHandler(jTableSets).attach();
        sbdb.addObserver(this);
    }

    /** Reloads the list when the database announces a set of a project shown, and selects that set. */
    @Override
    public void update(Observable obs, Object obj) {
        // Returns for notifications from another observable, for arguments that are not sets, and
        // for sets whose project the window does not show. The cast runs only after instanceof has
        // passed, because || stops at the first true operand.
        if (!(obs == sbdb && obj instanceof TxGroupSet) || !parent.isProjectCurrentlyVisible(((TxGroupSet) obj).getProjID())) {
            return;
        }
        try {
            // Reload comes first because selectSet finds the set by indexOf in the fresh list;
            // nothing is selected if the reloaded list holds no equal set.
            loadSets();
            selectSet((TxGroupSet) obj);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error loading sets", sql, sbdb);
        }
    }

    /** Loads the sets of the selected project (all, or global ones too, as the window says). */
    void loadSets() throws SQLException {
        sets.clear();
        // showAllProjects overrides the project filter; otherwise the window's project is used,
        // with its showGlobal flag passed on. fireTableDataChanged makes the JTable drop its
        // current selection.
        sets.addAll(parent.showAllProjects() ? sbdb.getTxGroupSets() : sbdb.getTxGroupSets(parent.getProjID(), parent.showGlobal()));
        Collections.sort(sets);
        modelSets.fireTableDataChanged();
    }

    TxGroupSet getSelectedSet() {
        // Null unless exactly one row is selected; with single selection the usual null case is no
        // selection. The view row is converted to a model index before indexing sets.
        if (jTableSets.getSelectedRowCount() != 1) {
            return null;
        }
        return sets.get(jTableSets.convertRowIndexToModel(jTableSets.getSelectedRow()));
    }

    private TxGroupSet getSelectedSet(String message) {
        // Warns the user with the given message when nothing usable is selected; callers simply
        // return on null.
        TxGroupSet set = getSelectedSet();
        if (set == null) {
            JOptionPane.showMessageDialog(this, message, parent.getTitle(), JOptionPane.WARNING_MESSAGE);
        }
        return set;
    }

    private void selectSet(TxGroupSet set) {
        // Does nothing if the set is not in the loaded list, for example when its project is
        // filtered out; the model index is converted to a view index because sorting may reorder
        // rows.
        int index = sets.indexOf(set);
        if (index >= 0) {
            index = jTableSets.convertRowIndexToView(index);
            jTableSets.setRowSelectionInterval(index, index);
        }
    }

    /** Adds a set, its details and groups given in the set dialog. */
    void addSet() {
        try {
            DialogSet dialog = new DialogSet(null, parent.getProjID());
            dialog.setVisible(true);
            if (!dialog.isOK()) {
                return;
            }
            // Names are unique per project: for example name "Birds" with projID 3 is rejected if
            // getTxGroupSet("Birds", 3) finds a set. The check runs before any write, so a
            // duplicate leaves the database untouched.
            if (sbdb.getTxGroupSet(dialog.name, dialog.projID) != null) {
                JOptionPane.showMessageDialog(this, "A set with that name already exists", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            TxGroupSet set = sbdb.addTxGroupSet(dialog.name, dialog.descr, dialog.projID);
            // addTxGroupSet is not given the groups or the order flag, so update stores them right
            // away; both writes share the single commit below, and the rollback in the
            // SQLException handler discards both.
            set.update(dialog.name, dialog.projID, dialog.groups, dialog.ordered, dialog.descr);
            sbdb.commit();
            // If the window is not showing the set's project, it is switched to that project
            // instead of reloading here.
            if (!parent.isProjectCurrentlyVisible(dialog.projID)) {
                parent.setProject(dialog.projID);
            } else {
                loadSets();
            }
            selectSet(set);
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), "Permission Error", JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            // Rollback precedes the error dialog so that no partly written set stays pending on
            // the connection.
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error adding set", sql, sbdb);
        }
    }

    /**
     * Edits the selected set. A set may only move to a project that all its groups are global or
     * in, and not while project charts use it elsewhere.
     */
    void editSet() {
        TxGroupSet set = getSelectedSet("Select one set to edit");
        if (set == null) {
            return;
        }
        try {
            // Prefilled with the set's current name, description, order flag, groups and project.
            DialogSet dialog = new DialogSet(set, set.getProjID());
            dialog.setVisible(true);
            if (!dialog.isOK()) {
                return;
            }
            TxGroupSet other = sbdb.getTxGroupSet(dialog.name, dialog.projID);
            // A match that is this very set, compared by reference, is allowed, so an edit that
            // keeps the name passes.
            if (other != null && other != set) {
                JOptionPane.showMessageDialog(this, "A set with that name already exists", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            // The chart check runs only when the project really changes to a real project. For
            // example, a set moved from project 2 to 5 needs checkTxGroupSetProjChange(id, 5) to
            // pass, while a move to Global (0) skips the check.
            if (dialog.projID != set.getProjID() && dialog.projID > 0
                    && !parent.parent.getChartManager().checkTxGroupSetProjChange(set.getID(), dialog.projID)) {
                JOptionPane.showMessageDialog(this, "You cannot change the project because this set is used in project charts",
                        parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            set.update(dialog.name, dialog.projID, dialog.groups, dialog.ordered, dialog.descr);
            sbdb.commit();
            // This panel observes the database, not the set, so it does not rely on this
            // notification and reloads itself below.
            set.notifyObservers();
            if (!parent.isProjectCurrentlyVisible(dialog.projID)) {
                parent.setProject(dialog.projID);
            } else {
                loadSets();
            }
            selectSet(set);
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), "Permission Error", JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error updating set", sql, sbdb);
        }
    }

    /** Deletes the selected set (not its groups) unless charts use it. */
    void deleteSet() {
        TxGroupSet set = getSelectedSet("Select one set to delete");
        if (set == null) {
            return;
        }
        try {
            // Chart use is checked before the confirmation so the user is never asked to confirm a
            // delete that would be refused.
            if (!parent.parent.getChartManager().checkDeleteTxGroupSet(set.getID())) {
                JOptionPane.showMessageDialog(this, "Set is used in charts and cannot be deleted.", "Delete Set", JOptionPane.WARNING_MESSAGE);
                return;
            }
            if (JOptionPane.showConfirmDialog(this, "Really delete set: " + set.getName() + "?", parent.getTitle(),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                return;
            }
            sbdb.deleteTxGroupSet(set);
            sbdb.commit();
            loadSets();
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), "Permission Error", JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error deleting set", sql, sbdb);
        }
    }

    /** Lists the set's groups, in its order. */
    void showGroups() {
        TxGroupSet set = getSelectedSet("Select one set");
        if (set == null) {
            return;
        }
        // Opens a modal list of the set's groups in the order getGroups returns them.
        DialogList dialog = new DialogList(parent, true, "Groups in set: " + set.getName(), sbdb, set.getGroups(), false, false);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /** Lists the legacy charts of this database with panels of the selected set. */
    void showLegacyCharts() {
        TxGroupSet set = getSelectedSet("Select one set");
        if (set == null) {
            return;
        }
        // Collects matching charts. The break after the first matching panel adds each chart at
        // most once, even when several of its panels use the set.
        List<SBChart> setCharts = new LinkedList<>();
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            List<SBChart> charts = new LinkedList<>();
            // Loads the charts with the "%" pattern, then loads each chart's data to read its
            // panels, so the wait cursor covers one data load per chart.
            SBChart.load(sbdb, charts, "%");
            for (SBChart chart : charts) {
                chart.loadData();
                for (SBChart.Panel panel : chart.getPanels()) {
                    if (panel.setID == set.getID()) {
                        setCharts.add(chart);
                        break;
                    }
                }
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        } finally {
            // In finally, the default cursor comes back even when loading fails.
            setCursor(Cursor.getDefaultCursor());
        }
        if (setCharts.isEmpty()) {
            JOptionPane.showMessageDialog(parent, "Set does not appear in any charts.", set.getName(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        DialogList dialog = new DialogList(parent, true, "Charts containing set: " + set.getName(), sbdb, setCharts, false, false);
        dialog.setVisible(true);
    }

    /** Shows which chart panels use the selected set. */
    void showChartUsages() {
        TxGroupSet set = getSelectedSet("Select one set");
        if (set == null) {
            return;
        }
        try {
            // Panels come from the chart manager by set ID; an empty list ends with a notice and
            // no table.
            List<PanelTemplate> panels = parent.parent.getChartManager().getTxGroupSetPanels(set.getID());
            if (panels.isEmpty()) {
                JOptionPane.showMessageDialog(parent, "This set is not used in any chart panels.", "Set Usage", JOptionPane.WARNING_MESSAGE);
                return;
            }
            TableModelPanelTemplates model = new TableModelPanelTemplates(sbdb, parent.parent.getChartManager());
            model.setTemplates(panels);
            DialogTable dialog = new DialogTable(parent, true, model, "Chart Panels Using Set : " + set.getName(), false);
            // setupTable is called only after the dialog exists, because it configures the
            // dialog's own table.
            model.setupTable(dialog.getTable());
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        }
    }

    /** Sets are not restricted themselves: the permissions of each of the set's groups are edited in turn. */
    void permissions() {
        TxGroupSet set = getSelectedSet("Select one set");
        if (set == null) {
            return;
        }
        try {
            // Opens one dialog per group, in set order, each waiting for the user before the next.
            // A set with no groups shows nothing, and an exception skips the remaining groups.
            for (TxGroup group : set.getGroups()) {
                DialogPermissions dialog = new DialogPermissions(parent, true, sbdb, group, null);
                dialog.setLocationRelativeTo(parent);
                // The modality type is set before setVisible, because it must be in place when the
                // dialog is shown.
                dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
                dialog.setVisible(true);
            }
        } catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }

    private void initComponents() {
        jTableSets = new JTable(modelSets);
        // Single selection keeps getSelectedRowCount at 0 or 1 for the popup and toolbar actions.
        jTableSets.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane = new JScrollPane(jTableSets);
        jPopupMenu = new JPopupMenu();
        // Labels and actions are parallel arrays, so a new item needs its action at the same
        // index.
        String[] items = {"Edit...", "Show groups...", "Delete"};
        Runnable[] actions = {this::editSet, this::showGroups, this::deleteSet};
        for (int i = 0; i < items.length; i++) {
            JMenuItem item = new JMenuItem(items[i]);
            // The action is copied into a loop-local variable so the lambda captures a fixed value
            // rather than the loop counter.
            Runnable action = actions[i];
            item.addActionListener(evt -> action.run());
            // Item 2 (Delete) is enabled only when the database allows writing, while Edit and
            // Show groups stay enabled.
            item.setEnabled(i != 2 || SBRestrictable.canWrite(sbdb));
            jPopupMenu.add(item);
        }
        jTableSets.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                // Checked on both press and release because platforms raise the popup trigger on
                // different events.
                popup(evt);
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                popup(evt);
            }

            @Override
            public void mouseClicked(MouseEvent evt) {
                // Double click opens the editor for the selected row.
                if (evt.getClickCount() > 1) {
                    editSet();
                }
            }
        });
        setMinimumSize(new Dimension(0, 100));
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout.createSequentialGroup().addContainerGap()
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE).addContainerGap());
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE).addContainerGap());
    }

    private void popup(MouseEvent evt) {
        if (evt.isPopupTrigger()) {
            // The clicked view row is selected before the menu opens, so the menu actions work on
            // that row through getSelectedSet.
            int row = jTableSets.rowAtPoint(evt.getPoint());
            jTableSets.getSelectionModel().setSelectionInterval(row, row);
            Point p = evt.getPoint();
            jPopupMenu.show(evt.getComponent(), p.x, p.y);
        }
    }

    private JPopupMenu jPopupMenu;
    private JScrollPane jScrollPane;
    private JTable jTableSets;

    /**
     * A set's name, project, description, order flag and groups. Groups must be global or of the
     * set's project.
     */
    private class DialogSet extends SBDialog {

        /**
         * First combo entry, a plain string rather than a Project, so the OK handler maps it to
         * projID 0 through the instanceof test.
         */
        private static final String GLOBAL = "Global";
        private final DefaultComboBoxModel<Object> projectModel = new DefaultComboBoxModel<>();
        private final DefaultListModel<TxGroup> groupModel = new DefaultListModel<>();
        /**
         * Results read by the caller after isOK. descr and ordered are assigned only once all
         * validation passes.
         */
        String name;
        String descr;
        int projID;
        boolean ordered;
        List<TxGroup> groups;

        DialogSet(TxGroupSet set, int projID) throws SQLException {
            // Components are created before initComponents, which lays them out. A projID of 0 or
            // less selects GLOBAL. A null set means add mode, with empty fields and no groups.
            super(parent, true);
            setTitle(set == null ? "Group Set : Add" : "Group Set : Edit");
            jTextFieldName = new JTextField(30);
            jTextFieldDescr = new JTextField(30);
            jComboBoxProject = new JComboBox<>(projectModel);
            jCheckBoxOrdered = new JCheckBox("Ordered (groups shown in the order listed)");
            jListGroups = new JList<>(groupModel);
            projectModel.addElement(GLOBAL);
            sbdb.loadProjectCombo(projectModel, false);
            projectModel.setSelectedItem(projID > 0 ? sbdb.getProject(projID) : GLOBAL);
            if (set != null) {
                jTextFieldName.setText(set.getName());
                jTextFieldDescr.setText(set.getDescr());
                jCheckBoxOrdered.setSelected(set.isOrdered());
                for (TxGroup g : set.getGroups()) {
                    groupModel.addElement(g);
                }
            }
            initComponents();
            setLocationRelativeTo(JPanelSets.this);
        }

        private void initComponents() {
            JScrollPane scroll = new JScrollPane(jListGroups);
            JLabel jLabelName = new JLabel("Name:");
            JLabel jLabelProject = new JLabel("Project:");
            JLabel jLabelDescr = new JLabel("Description:");
            JLabel jLabelGroups = new JLabel("Groups:");
            JButton jButtonAdd = new JButton("Add...");
            JButton jButtonRemove = new JButton("Remove");
            JButton jButtonUp = new JButton("Up");
            JButton jButtonDown = new JButton("Down");
            JButton jButtonOK = new JButton("OK");
            JButton jButtonCancel = new JButton("Cancel");
            jButtonAdd.addActionListener(evt -> addGroups());
            jButtonRemove.addActionListener(evt -> {
                // Removes every selected group, since the list allows several to be selected.
                for (TxGroup g : jListGroups.getSelectedValuesList()) {
                    groupModel.removeElement(g);
                }
            });
            // Up and Down move the selected group one place, and move ignores a step past either
            // end.
            jButtonUp.addActionListener(evt -> move(-1));
            jButtonDown.addActionListener(evt -> move(1));
            jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());
            jButtonCancel.addActionListener(evt -> dispose());
            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            getRootPane().setDefaultButton(jButtonOK);

            GroupLayout layout = new GroupLayout(getContentPane());
            getContentPane().setLayout(layout);
            layout.setAutoCreateContainerGaps(true);
            layout.setAutoCreateGaps(true);
            layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabelName)
                                    .addComponent(jLabelProject).addComponent(jLabelDescr).addComponent(jLabelGroups))
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jTextFieldName)
                                    .addComponent(jComboBoxProject).addComponent(jTextFieldDescr).addComponent(jCheckBoxOrdered)
                                    .addGroup(layout.createSequentialGroup().addComponent(scroll, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jButtonAdd)
                                                    .addComponent(jButtonRemove).addComponent(jButtonUp).addComponent(jButtonDown)))))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
            layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonAdd, jButtonRemove, jButtonUp, jButtonDown, jButtonOK, jButtonCancel});
            layout.setVerticalGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelName).addComponent(jTextFieldName))
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelProject).addComponent(jComboBoxProject))
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelDescr).addComponent(jTextFieldDescr))
                    .addComponent(jCheckBoxOrdered)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabelGroups)
                            .addComponent(scroll, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup().addComponent(jButtonAdd).addComponent(jButtonRemove)
                                    .addComponent(jButtonUp).addComponent(jButtonDown)))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)));
            pack();
        }

        private void addGroups() {
            try {
                // multiSelection stays null when the user picks nothing. Groups already listed are
                // skipped, so each group appears once, as far as contains decides equality.
                DialogSelectGroup dialog = new DialogSelectGroup(parent, true, sbdb, null, false, true);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                if (dialog.multiSelection != null) {
                    for (TxGroup g : dialog.multiSelection) {
                        if (!groupModel.contains(g)) {
                            groupModel.addElement(g);
                        }
                    }
                }
            } catch (SQLException sql) {
                FrameRensaza.showStackError("SQL Error", sql, sbdb);
            }
        }

        private void move(int step) {
            // Only the first selected index is moved. For example, with 4 groups and index 3
            // selected, step +1 gives 4 ≥ 4 and nothing moves; with index 1 and step −1, the group
            // is removed and reinserted at 0, and the selection follows it.
            int i = jListGroups.getSelectedIndex();
            if (i < 0 || i + step < 0 || i + step >= groupModel.size()) {
                return;
            }
            TxGroup g = groupModel.remove(i);
            groupModel.add(i + step, g);
            jListGroups.setSelectedIndex(i + step);
        }

        private void jButtonOKActionPerformed() {
            // Validation runs in a fixed order: the name must not be blank, then every group must
            // be global or belong to the chosen project. On a failure the dialog stays open.
            name = jTextFieldName.getText().trim();
            if (name.isEmpty()) {
                JOptionPane.showMessageDialog(this, "Name blank", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            Object o = jComboBoxProject.getSelectedItem();
            // Any selection that is not a Project, which here means GLOBAL, gives projID 0.
            projID = o instanceof Project ? ((Project) o).getID() : 0;
            groups = Collections.list(groupModel.elements());
            for (TxGroup g : groups) {
                // For example, with project 3 chosen, a group with projID 5 is rejected, while
                // groups with projID 0 or 3 pass.
                if (g.getProjID() > 0 && g.getProjID() != projID) {
                    JOptionPane.showMessageDialog(this, "Group " + g.getName() + " belongs to another project", getTitle(),
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
            descr = jTextFieldDescr.getText().trim();
            ordered = jCheckBoxOrdered.isSelected();
            setOK();
        }

        private JCheckBox jCheckBoxOrdered;
        private JComboBox<Object> jComboBoxProject;
        private JList<TxGroup> jListGroups;
        private JTextField jTextFieldDescr;
        private JTextField jTextFieldName;
    }
}
